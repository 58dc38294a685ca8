/*
 * Detects which measuring instrument is on the Bluetooth link and loads its identity, calibration
 * date and option bytes into SafetyTestApplication. DetectDevice reopens the connection, runs
 * DetectMeterDevice up to twice, and then shows a status dialog that blocks until dismissed.
 * DetectMeterDevice first drains unsolicited data and then loops over IDN requests. The IDN reply
 * callback parses serial, firmware and options, may schedule a CDA command and may compute a
 * validity month; the loop then syncs options with the license server, sends OPT/TYP when they
 * changed, and checks the protective earth voltages. Every command goes through
 * SendCmdMessageAndWaitForResult, which blocks the calling thread, and static fields carry state
 * between the callback, the loop and later calls.
 */
package de.quavinex.bluetooth1st.bluetooth.tester;

import android.content.Context;
import android.content.DialogInterface;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.activity.DevKeyActivity;
import de.quavinex.bluetooth1st.activity.FullScreenActivity;
import de.quavinex.bluetooth1st.activity.SafetyTestApplication;
import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAdapter;
import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAsyncMessage;
import de.quavinex.bluetooth1st.bluetooth.messages.GetMeasurementValues_MNS3_Message;
import de.quavinex.bluetooth1st.bluetooth.messages.GetMeasurementValues_UM0_Message;
import de.quavinex.bluetooth1st.bluetooth.messages.GetMeasurementValues_UM1_Message;
import de.quavinex.bluetooth1st.bluetooth.messages.GetMeasurementValues_UMA_Message;
import de.quavinex.bluetooth1st.bluetooth.messages.Message_CDA;
import de.quavinex.bluetooth1st.bluetooth.messages.Message_IDN;
import de.quavinex.bluetooth1st.bluetooth.messages.Message_OPT;
import de.quavinex.bluetooth1st.bluetooth.messages.Message_REM;
import de.quavinex.bluetooth1st.bluetooth.messages.Message_SE3_CMD;
import de.quavinex.bluetooth1st.bluetooth.messages.Message_TYP;
import de.quavinex.bluetooth1st.bluetooth.messages.Message_WAIT_FOR_INPUT;
import de.quavinex.bluetooth1st.bluetooth.messages.ThreadBlockingMessageWrapper;
import de.quavinex.bluetooth1st.enumerate.MeterType;
import de.quavinex.bluetooth1st.util.AlertBuilderMod;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All members are static, so only one detection should run at a time; the flags below are shared
 * by the detection loop, the IDN callback and the helper methods.
 */
public class DeviceDetection
{

	//region Used Methods

	private static boolean detectedBTN;


	/**
	 * Set by prepareAutoValidityMonth or by a license sync that changed options. When it is true
	 * after an IDN pass, the loop sends OPT (and TYP) and re-reads IDN; it is cleared at the start
	 * of each IDN pass.
	 */
	static boolean bMustSaveOptions;

	/**
	 * Makes prepareAutoValidityMonth run at most once per DetectMeterDevice call, even when IDN is
	 * answered several times; it is reset just before the IDN loop.
	 */
	static boolean wasValidityMonthChecked;


	/**
	 * Reports whether the last autosend probe saw data flagged as BTN; detectionMessage uses it
	 * for a one-time hint.
	 */
	public static boolean getDetectedBTN()
	{
		return DeviceDetection.detectedBTN;
	}


	/**
	 * Sends one command and blocks until it is answered or times out, with up to three attempts.
	 * Returns false when the link drops, or when three attempts of a retry-flagged message all
	 * time out. A timeout on a message without that flag still returns true, so callers must check
	 * the message's own result, for example getValue() being null. Callers read state written by
	 * the message's reply callback right after this returns.
	 */
	private static boolean SendCmdMessageAndWaitForResult(final ConnectionAsyncMessage cmd_msg) throws InterruptedException
	{
		boolean rc;
		LogDump.d("DeviceDetection SendCmdMessageAndWaitForResult");
		for (int nerr = 0; nerr < 3; nerr++)
		{
			if (!ConnectionAdapter.IsConnected())
			{
				rc = false;
				break;
			}

			// A new wrapper is built for each attempt around the same command object, and each
			// wrapper is awaited once.
			final ThreadBlockingMessageWrapper msg = new ThreadBlockingMessageWrapper(cmd_msg);
			LogDump.i("SendCmdMessageAndWaitForResult sending message <" + msg.getCmdText() + ">");

			// Later attempts switch the command to its retry timeout before it is queued again.
			if (nerr > 0)
			{
				cmd_msg.setRetryTimeout();
			}
			ConnectionAdapter.AddMessageToSendQueue(msg);

			msg.await();

			if (!ConnectionAdapter.IsConnected())
			{
				rc = false;
				break;
			}
			// The timeout flag is read from the wrapper, but before a retry the command's own flag
			// is cleared.
			if (msg.getTimeoutErr())
			{
				if (msg.getTimeoutErr() && cmd_msg.getShouldRetryAndExit())
				{
					LogDump.i("SendCmdMessageAndWaitForResult timeout - retry");
					cmd_msg.clearTimeoutErr();
					continue;
				}

				LogDump.i("SendCmdMessageAndWaitForResult timeout - no RetryAndExit - ignoring");
			}

			LogDump.d("DeviceDetection SendCmdMessageAndWaitForResult OK");
			return true;
		}
		// Reached when the link dropped (break) or after three retry-flagged timeouts; both return
		// false.
		LogDump.e("SendCmdMessageAndWaitForResult err no answer");

		LogDump.d("DeviceDetection SendCmdMessageAndWaitForResult");
		rc = false;
		return rc;
	}


	/**
	 * Runs the whole detection on an already open connection. Returns OK, NOT_FOUND, ERR (link
	 * lost) or ERR_PE_INVALID_CHECK_ANSWER. The other PE results are only stored with
	 * setLastDevicePE, and the method still returns OK. It blocks for seconds through sleeps and
	 * command waits.
	 */
	public static DeviceDetectionStatus DetectMeterDevice(final Context context) throws InterruptedException
	{
		LogDump.d("DeviceDetection DetectMeterDevice");

		// The license-check memory is cleared so the first trySyncLicenseServer of this detection
		// reaches the server.
		lastLicenseCheckSN = "";
		lastLicenseCheckTime = 0;
		lastLicenseCheckOK = false;


		// Everything known about the previous instrument is reset first, so a failed detection
		// leaves no stale type, serial, firmware, options or calibration date behind.
		DeviceDetection.detectedBTN = false;
		SafetyTestApplication.setConnectedMeterType(MeterType.METERTYPE_NONE);
		SafetyTestApplication.setDevOptionBytes(context, null);
		SafetyTestApplication.setLastDeviceSN("");
		SafetyTestApplication.setLastDeviceFW("");
		SafetyTestApplication.setLastDeviceTypeDscr("");
		SafetyTestApplication.setLastDeviceERR("");
		SafetyTestApplication.setCalibrationRpe_curr(0.0);
		SafetyTestApplication.setSelectedDeviceCalibrationDate(null);
		SafetyTestApplication.resetRpe10A_used();

		// One-element arrays let the anonymous IDN callback write flags that the loop reads
		// afterwards, because captured locals must be final.
		final boolean[] fBrokenConnection = {false};

		int ntries;
		boolean must_send_OPT_TYP;


		// While this is true, each 1ST pass sends TYP before the license sync; only a successful
		// options send clears it.
		must_send_OPT_TYP = true;
		{
			LogDump.i("DetectMeterDevice checking autosend mode");
			// Autosend probe of up to three rounds. Each round waits for unsolicited input and
			// then sends REM. A round with no data ends the probe. A round with data waits 100 ms
			// and repeats, so a device that keeps streaming is probed three times and detection
			// then goes on anyway.
			for (ntries = 0; ntries < 3; ntries++)
			{
				boolean fAnyData;
				final Message_WAIT_FOR_INPUT msg = new Message_WAIT_FOR_INPUT();

				fAnyData = false;
				if (SendCmdMessageAndWaitForResult(msg) && msg.getIsData())
				{
					LogDump.i("DetectMeterDevice checking autosend mode - some data detected");
					// Apart from the reset at the start of detection, detectedBTN is only changed
					// here.
					if (msg.getIsBTN())
					{
						DeviceDetection.detectedBTN = true;
					}
					fAnyData = true;
				}

				// A lost link here or after REM marks the connection broken. The IDN loop's
				// condition then skips it entirely, and the method returns ERR.
				if (!ConnectionAdapter.IsConnected())
				{
					LogDump.i("DeviceDetection DetectMeterDevice broken connection 1");
					fBrokenConnection[0] = true;
					break;
				}

				if (SendCmdMessageAndWaitForResult(new Message_REM()))	// may never have answer, so it doesn't matter if does not reply ok
				{
					LogDump.i("DetectMeterDevice checking autosend mode - REM answered OK");
				}
				else
				{
					LogDump.i("DetectMeterDevice checking autosend mode - ignoring non answered REM");
				}

				if (!ConnectionAdapter.IsConnected())
				{
					LogDump.i("DeviceDetection DetectMeterDevice broken connection 2");
					fBrokenConnection[0] = true;
					break;
				}

				if (!fAnyData)
				{
					LogDump.i("DetectMeterDevice checking autosend mode - no data detected - OK");
					break;
				}

				Thread.sleep(100);  // wait a little to make sure no autosend data still pending...
			}
		}

		LogDump.d("DetectMeterDevice sending IDN");

		final boolean[] devNameOK;

		devNameOK = new boolean[]{false};

		// CDA state. It stays NONE until the IDN callback finds a 1ST-family device without a
		// calibration date, then MUST_SEND until the loop sends CDA, then WAS_SENT, so CDA is sent
		// at most once per detection.
		final SEND_CLD_STATE[] sCLD = {SEND_CLD_STATE.SCLD_NONE};

		Thread.sleep(300);  // wait a little to make sure no autosend data still pending...

		wasValidityMonthChecked = false;

		// array so the reply callback can adjust the retry counter
		final int[] idnTries = {0};

		// At most two normal IDN passes. The callback decrements idnTries to grant an extra pass
		// for CDA, and a successful options send resets it to 0. Example: at 0 the callback sets
		// −1, continue makes it 0, and that pass sends CDA and a second IDN.
		for (idnTries[0] = 0; (idnTries[0] < 2) && !fBrokenConnection[0]; idnTries[0]++)
		{
			if (!ConnectionAdapter.IsConnected())
			{
				LogDump.i("DeviceDetection DetectMeterDevice broken connection 3");
				fBrokenConnection[0] = true;
				break;
			}

			// CDA goes out before IDN in the pass after the callback scheduled it; its result is
			// ignored, and the following IDN reply decides.
			if (sCLD[0] == SEND_CLD_STATE.SCLD_MUST_SEND)
			{
				sCLD[0] = SEND_CLD_STATE.SCLD_WAS_SENT;

				SendCmdMessageAndWaitForResult(new Message_CDA(Util.getDateNow(true)));
			}

			// Reset on every pass, so a failed IDN does not reuse values from the previous pass.
			SafetyTestApplication.clearLastDeviceInfo();
			devNameOK[0] = false;
			bMustSaveOptions = false;


			SendCmdMessageAndWaitForResult(new Message_IDN()
			{

				// Logs the reply as hex, normalises it with fixReplyStringIDN and sets the meter
				// type; the rest runs only if that type is accepted. It then fills in the
				// calibration date, serial, firmware and option bytes, and on the first accepted
				// reply prepares the validity month.
				public void onReplyMessage(final byte[] fullText)
				{
					if (!ConnectionAdapter.IsConnected())
					{
						LogDump.i("DeviceDetection DetectMeterDevice broken connection 4");
						fBrokenConnection[0] = true;
						return;
					}
					int i;
					String strDev_SN, strDev_FW, text, line;

					strDev_SN = "";
					strDev_FW = "";

					line = "";
					for (i = 0; i < fullText.length; i++)
					{
						line += String.format(" %02X", fullText[i]);
					}
					LogDump.d("Bluetooth IDN(hex) =" + line);

					final String txt = Util.fixReplyStringIDN(fullText);

					LogDump.d("Bluetooth IDN=<" + txt + ">");
					SafetyTestApplication.setLastDeviceIDN(txt);
					SafetyTestApplication.setConnectedMeterType(txt);
					LogDump.d("Bluetooth LastMeterType=" + SafetyTestApplication.getConnectedMeterType());

					// devNameOK is what the loop reads after the send returns; false makes the
					// loop retry IDN.
					devNameOK[0] = SafetyTestApplication.isConnectedMeterTypeOK();

					final Date cal;

					// Only accepted types that carry a calibration date are parsed; all others
					// store null.
					if (devNameOK[0] && SafetyTestApplication.isConnectedMeterTypeHasCalibrationDate())
					{
						cal = getIdnCalibrationDate(txt);
					}
					else
					{
						cal = null;
					}

					SafetyTestApplication.setSelectedDeviceCalibrationDate(cal);


					// A first 1ST-family reply without a calibration date is rejected: the pass is
					// marked failed, CDA is scheduled, and the counter is decremented so the retry
					// does not use up an IDN attempt. The command prefix info is stored before CDA
					// is sent.
					if (devNameOK[0] && SafetyTestApplication.isConnectedMeterTypeFamily1ST() && cal == null && sCLD[0] == SEND_CLD_STATE.SCLD_NONE)
					{
						devNameOK[0] = false;
						sCLD[0] = SEND_CLD_STATE.SCLD_MUST_SEND;

						SafetyTestApplication.setConnectedDeviceCmdPrefixInfo(fullText);

						// force send CDA
						idnTries[0]--;
					}

					if (devNameOK[0])
					{
						SafetyTestApplication.setLastDeviceTypeDscr(context.getString(SafetyTestApplication.getConnectedMeterType().rDscrDev));

						SafetyTestApplication.ChangedSelectedMeterType(context, SafetyTestApplication.getConnectedMeterType());


						// SE3 replies are ';'-separated: field 4 is the serial and field 9 the
						// firmware, and each is "-" when the reply is shorter.
						if (SafetyTestApplication.isSelectedMeterTypeSE3())
						{
							String[] parts;

							parts = txt.split(";");
							strDev_SN = "-";
							strDev_FW = "-";
							if (parts.length > 4) strDev_SN = parts[4];
							if (parts.length > 9) strDev_FW = parts[9];
						}
						else if (devNameOK[0])
						{
							// Example for "M, SN 1234, FW 2.1 b". text becomes ", SN 1234, FW 2.1
							// b", and the serial after ", SN " is cut at the next space or comma,
							// giving "1234". No " V" is found, so the firmware after ", FW" is
							// "2.1 b"; it has no comma, and cutting at the first space gives
							// "2.1".
							int pos1, pos2;

							pos1 = txt.indexOf(",");
							// text keeps the reply from its first comma on. A comma at index 0, or
							// no comma at all, leaves text empty, so no firmware is found and
							// strDev_FW stays "".
							if (pos1 >= 1)
							{
								text = txt.substring(pos1);
							}
							else
							{
								text = "";
							}

							pos1 = txt.indexOf(", SN ");
							if (pos1 >= 1)
							{
								pos1 += ", SN ".length();
								if (pos1 < txt.length())
								{
									strDev_SN = txt.substring(pos1).trim();
									final Pattern p = Pattern.compile("[ ,]");
									final Matcher m = p.matcher(strDev_SN);
									if (m.find())
									{
										pos1 = m.start();
										if (pos1 == 0)
										{
											LogDump.d("Bluetooth IDN cannot find SN 3");
										}
										else
										{
											strDev_SN = strDev_SN.substring(0, pos1).trim();
										}
									}
									else
									{
										LogDump.d("Bluetooth IDN cannot find SN 2");
									}
								}
								else
								{
									LogDump.d("Bluetooth IDN cannot find SN 1");
								}
							}
							else
							{
								LogDump.d("Bluetooth IDN cannot find SN 1");
							}
							// A serial that cannot be parsed falls back to the localized unknown
							// string, which then also serves as the key for saved options.
							if (strDev_SN.isEmpty())
							{
								strDev_SN = context.getString(R.string.unknown);
							}
							LogDump.d("Bluetooth LastDeviceSN=<" + strDev_SN + ">");
							// " V" is tried first and ", FW" only if it is absent; either way the
							// value ends at the next comma and then at its first space.
							pos1 = text.indexOf(" V");
							if (pos1 >= 0)
							{
								pos1 += " V".length();
								strDev_FW = text.substring(pos1).trim();
								pos2 = strDev_FW.indexOf(",");
								if (pos2 >= 0)
								{
									strDev_FW = strDev_FW.substring(0, pos2).trim();
								}
							}
							else
							{
								pos1 = text.indexOf(", FW");
								if (pos1 >= 0)
								{
									pos1 += ", FW".length();
									strDev_FW = text.substring(pos1).trim();
									pos2 = strDev_FW.indexOf(",");
									if (pos2 >= 0)
									{
										strDev_FW = strDev_FW.substring(0, pos2).trim();
									}
								}
							}
							pos1 = strDev_FW.indexOf(" ");
							if (pos1 > 0)
							{
								strDev_FW = strDev_FW.substring(0, pos1);
							}
							LogDump.d("Bluetooth LastDeviceFW=<" + strDev_FW + ">");
						}

						SafetyTestApplication.setLastDeviceSN(strDev_SN);
						SafetyTestApplication.setLastDeviceFW(strDev_FW);
						// The serial is stored here; for non-1ST families the saved options are
						// looked up under this same serial just below.
						SafetyTestApplication.saveSharedPreferencesSN(context, strDev_SN);

						//  lese gespeicherte oder defaultwerte

						if (!SafetyTestApplication.isSelectedMeterTypeFamily1ST())
						{
							final long savedOptions;

							savedOptions = SafetyTestApplication.readSharedPreferencesOptionsSN(context, strDev_SN);
							// -1 means nothing is stored for this serial, so the default option
							// bytes are loaded.
							if (savedOptions == -1)
							{
								SafetyTestApplication.setDevOptionBytesDefSE3EMB(context);
							}
							else
							{
								SafetyTestApplication.setDevOptionBytesLong(context, savedOptions);
							}
						}
						else
						{
							int pos;
							// 1ST-family options come from the reply itself. The 8 raw bytes after
							// "OPT " are copied from fullText at the index found in txt, so this
							// relies on fixReplyStringIDN keeping character positions equal to
							// byte offsets. Example: length 30 with "OPT " at 16 gives pos 20 <
							// 22, and bytes 20 to 27 are copied.
							pos = txt.indexOf("OPT ");
							if (pos >= 0)
							{
								pos += "OPT ".length();
								if (pos < txt.length() - 8)
								{
									final byte[] alterOpt = new byte[8];
									System.arraycopy(fullText, pos, alterOpt, 0, alterOpt.length);
									SafetyTestApplication.setDevOptionBytes(context, alterOpt);
								}
							}
						}
					}
					// bMustSaveOptions is cleared before prepareAutoValidityMonth, so within this
					// reply only that call can set it; the license sync in the loop may add to it
					// afterwards.
					if (devNameOK[0])
					{
						bMustSaveOptions = false;

						// Runs for the first accepted reply only, not again after CDA or after IDN
						// is re-read.
						if (!wasValidityMonthChecked)
						{
							wasValidityMonthChecked = true;

							prepareAutoValidityMonth();
						}

						SafetyTestApplication.setConnectedDeviceCmdPrefixInfo(fullText);
					}
				}


				// Records a timeout text as the last device error; the loop treats the pass like
				// any rejected IDN.
				public void onMessageTimeout()
				{
					SafetyTestApplication.setLastDeviceERR(context.getString(R.string.communicationTimeout));
				}

			});

			if (!ConnectionAdapter.IsConnected())
			{
				LogDump.i("DeviceDetection DetectMeterDevice broken connection 5");
				fBrokenConnection[0] = true;
				break;
			}

			// For a rejected or missing IDN, the loop waits 500 ms only while another normal
			// attempt remains. continue then advances idnTries, and the loop condition ends the
			// loop when attempts run out.
			if (!devNameOK[0])
			{
				if (idnTries[0] < 1)
				{
					LogDump.d("DeviceDetection Bluetooth IDN must retry");
					Thread.sleep(500);
				}
				else
				{
					LogDump.d("DeviceDetection Bluetooth IDN not answered in retries");
				}
				continue;
			}

			if (SafetyTestApplication.isSelectedMeterTypeFamily1ST())
			{
				// A failed TYP restarts the pass with a new IDN and counts as an attempt.
				if (must_send_OPT_TYP && SafetyTestApplication.isSelectedMeterTypeDisplayBoardUsingCmdTYP())
				{
					if (!SendCmdMessageAndWaitForResult(new Message_TYP(SafetyTestApplication.getDevOptionsBytes())))
					{
						LogDump.e("DeviceDetection err send typ");
						must_send_OPT_TYP = true;
						continue;
					}
				}
			}

			// Only a sync that changed options (return value 1) sets bMustSaveOptions; 0 and −1
			// leave the value from the callback unchanged.
			bMustSaveOptions |= (trySyncLicenseServer(context, false) > 0);

			// Changed options are sent, the counter is reset to give two fresh IDN attempts, and
			// IDN is read again. This does not normally repeat forever: the validity month is
			// prepared only once, and a second sync for the same serial within 60 seconds returns
			// 0. A failed send counts as a failed attempt.
			if (bMustSaveOptions)
			{
				if (!SendOptionsToDevice(context))
				{
					must_send_OPT_TYP = true;
					continue;
				}
				bMustSaveOptions = false;
				idnTries[0] = 0;
				must_send_OPT_TYP = false;
				continue;
			}

			// Starts as OK; the PE checks below may overwrite this stored status without changing
			// what this method returns.
			SafetyTestApplication.setLastDevicePE(DeviceDetectionStatus.DETECT_DEVICE_STATUS_OK);

			if (SafetyTestApplication.isSelectedMeterTypeCheckU0())
			{
				final GetMeasurementValues_UMA_Message msg_a = new GetMeasurementValues_UMA_Message();
				final GetMeasurementValues_UM0_Message msg0 = new GetMeasurementValues_UM0_Message();
				final GetMeasurementValues_UM1_Message msg1 = new GetMeasurementValues_UM1_Message();
				final GetMeasurementValues_MNS3_Message msgHD = new GetMeasurementValues_MNS3_Message();
				Double U0_a, U_0, U_1, U_hd;


				// For 1ST/1LT, up to four rounds one second apart read UMA, UM0 and UM1. A missing
				// value retries the round, and the first complete set ends the loop, stored as OK
				// or as >30 V. If all four rounds fail, k is 4 and the method returns
				// INVALID_CHECK_ANSWER.
				if (SafetyTestApplication.isSelectedMeterTypeCheckU0_1ST() ||
						SafetyTestApplication.isSelectedMeterTypeCheckU0_1LT())
				{
					int k;

					for (k = 0; k < 4; k++)
					{
						Thread.sleep(1000);

						if (SendCmdMessageAndWaitForResult(msg_a))
						{
							U0_a = msg_a.getValue();
						}
						else
						{
							U0_a = null;
						}
						if (U0_a == null)
						{
							LogDump.w("DeviceDetection err UMA");
							continue;
						}
						if (SendCmdMessageAndWaitForResult(msg0))
						{
							U_0 = msg0.getValue();
						}
						else
						{
							U_0 = null;
						}
						if (U_0 == null)
						{
							LogDump.w("DeviceDetection err UM0");
							continue;
						}
						if (SendCmdMessageAndWaitForResult(msg1))
						{
							U_1 = msg1.getValue();
						}
						else
						{
							U_1 = null;
						}
						if (U_1 == null)
						{
							LogDump.w("DeviceDetection err UM1");
							continue;
						}
						// Example: U0_a = 230, U_0 = 5 and U_1 = 228. U_0 < 30 holds, but U_0 >
						// 200 does not; U_1 > 200 holds, so PE counts as OK.
						if (((U_0 < 30.0 || U_1 < 30.0) && U_0 > U0_a - 30.0) || U_1 > U0_a - 30.0)
						{
							LogDump.w("DeviceDetection PE OK");
							break;
						}

						LogDump.w("DeviceDetection err >30V");
						SafetyTestApplication.setLastDevicePE(DeviceDetectionStatus.DETECT_DEVICE_STATUS_ERR_PE_LARGER_THEN_30V);
						break;
					}
					if (k >= 4)
					{
						LogDump.e("DeviceDetection err mains-check");
						return DeviceDetectionStatus.DETECT_DEVICE_STATUS_ERR_PE_INVALID_CHECK_ANSWER;
					}
				}
				else if (SafetyTestApplication.isSelectedMeterTypeCheckU0_3HD())
				{
					// For 3HD the scheme is the same, but the reference is U3[0] from MNS3; UMA is
					// still sent, and only its success matters. A passing check with U_1 above 30
					// V stores TURN_THE_POWER_PLUG instead of leaving OK.
					int k;

					for (k = 0; k < 4; k++)
					{
						Thread.sleep(1000);

						if (SendCmdMessageAndWaitForResult(msgHD))
						{
							U_hd = msgHD.getU3()[0];
						}
						else
						{
							U_hd = null;
						}
						if (U_hd == null)
						{
							LogDump.w("DeviceDetection err UMA");
							continue;
						}

						if (!SendCmdMessageAndWaitForResult(msg_a))
						{
							LogDump.w("DeviceDetection err UMA");
							continue;
						}
						if (SendCmdMessageAndWaitForResult(msg0))
						{
							U_0 = msg0.getValue();
						}
						else
						{
							U_0 = null;
						}
						if (U_0 == null)
						{
							LogDump.w("DeviceDetection err UM0");
							continue;
						}
						if (SendCmdMessageAndWaitForResult(msg1))
						{
							U_1 = msg1.getValue();
						}
						else
						{
							U_1 = null;
						}
						if (U_1 == null)
						{
							LogDump.w("DeviceDetection err UM1");
							continue;
						}
						if (((U_0 < 30.0 || U_1 < 30.0) && U_0 > U_hd - 30.0) || U_1 > U_hd - 30.0)
						{
							if (U_1 > 30.0)
							{
								LogDump.w("DeviceDetection err >30V turn plug");
								SafetyTestApplication.setLastDevicePE(DeviceDetectionStatus.DETECT_DEVICE_STATUS_ERR_PE_TURN_THE_POWER_PLUG);
							}
							break;
						}

						LogDump.w("DeviceDetection err >30V");
						SafetyTestApplication.setLastDevicePE(DeviceDetectionStatus.DETECT_DEVICE_STATUS_ERR_PE_LARGER_THEN_30V);
						break;
					}
					if (k >= 4)
					{
						LogDump.e("DeviceDetection err mains-check");
						return DeviceDetectionStatus.DETECT_DEVICE_STATUS_ERR_PE_INVALID_CHECK_ANSWER;
					}
				}
			}
			else
			{
				// For an SE3 without a voltage check, a failed remote-mode command is only logged.
				if (SafetyTestApplication.isSelectedMeterTypeSE3())
				{
					// switch the SE3 to remote mode
					if (!SendCmdMessageAndWaitForResult(new Message_SE3_CMD("TAS!RON")))
					{
						LogDump.e("DeviceDetection err setting remote mode - ignoring");
					}
				}
			}


			// A complete pass ends the loop with devNameOK still true.
			LogDump.d("DeviceDetection Bluetooth IDN OK");
			break;
		}

		// A broken link outranks an accepted IDN; otherwise devNameOK from the last pass decides
		// between OK and NOT_FOUND.
		if (fBrokenConnection[0])
		{
			LogDump.i("DeviceDetection DetectMeterDevice = broken connection");
			return DeviceDetectionStatus.DETECT_DEVICE_STATUS_ERR;
		}

		if (devNameOK[0])
		{
			LogDump.i("DeviceDetection DetectMeterDevice = OK");
			return DeviceDetectionStatus.DETECT_DEVICE_STATUS_OK;
		}

		LogDump.i("DeviceDetection DetectMeterDevice = not found");
		return DeviceDetectionStatus.DETECT_DEVICE_STATUS_NOT_FOUND;
	}

	/**
	 * Memory of the last license sync, which trySyncLicenseServer uses to skip repeats;
	 * DetectMeterDevice clears it.
	 */
	static private String lastLicenseCheckSN = "";
	static private long lastLicenseCheckTime;
	/**
	 * True only when the last server call returned a positive value; it is set false before the
	 * call, so it stays false if the call ends with an exception.
	 */
	static public boolean lastLicenseCheckOK;

	/**
	 * Returns 1 when the server reports options different from the current ones; these are applied
	 * and saved. Returns 0 when nothing changed, when emulation is active, or when the same serial
	 * was checked within 60 seconds and fForce is false. Returns −1 when the server result is zero
	 * or negative. Example: opt 0x10 and server 0x30 gives options 0x30, saved, result 1.
	 */
	public static int trySyncLicenseServer(final Context context, boolean fForce)
	{
		if (SafetyTestApplication.getEmul_1ST_to_Any())
		{
			// param activated, NO DEBEMOS MAS CONTRSTAR EL SERVIDOR...
			return 0;
		}
		long remote_result;
		final String sn = DevKeyActivity.fixSNfromSE3(SafetyTestApplication.getLastDeviceSN());
		final long opt = SafetyTestApplication.getDevOptionsLong();
		final Date cal = SafetyTestApplication.getSelectedDeviceCalibrationDate();

		final long currentTime = new Date().getTime();
		// With lastLicenseCheckTime at 0 the difference is the whole epoch time, far above 60
		// seconds, so the first call always goes through.
		long tmDeltaSecs = TimeUnit.MILLISECONDS.toSeconds(currentTime - lastLicenseCheckTime);

		// Null-aware comparison: a null serial matches only a null stored one.
		final boolean fSameSN = (sn == null) ? (lastLicenseCheckSN == null) : sn.equals(lastLicenseCheckSN);

		if (!fForce && fSameSN && tmDeltaSecs <= 60)
		{
			// not too fast consecutive calls, except if force
			return 0;
		}

		// Time and serial are recorded before the server call, so even a failed call blocks
		// repeats for 60 seconds.
		lastLicenseCheckTime = currentTime;
		lastLicenseCheckSN = sn;
		lastLicenseCheckOK = false;

		remote_result = DevKeyActivity.syncLicenseServer(sn, opt, cal);
		lastLicenseCheckOK = (remote_result > 0);

		if (remote_result > 0)
		{
			if (remote_result != opt)
			{
				SafetyTestApplication.setDevOptionBytesLong(context, remote_result);

				// save the synced options
				SafetyTestApplication.saveSharedPreferencesOptionsSN(context);
				return 1;
			}
		}
		else
		{
			return -1;
		}

		return 0;
	}


	/**
	 * Writes the current option bytes to a 1ST-family device (OPT, then TYP for display boards
	 * that use it) and saves them under the serial; other families are only saved locally. Returns
	 * false without saving if a send fails.
	 */
	public static boolean SendOptionsToDevice(Context context) throws InterruptedException
	{
		if (SafetyTestApplication.isSelectedMeterTypeFamily1ST())
		{
			final Message_OPT msg = new Message_OPT(SafetyTestApplication.getDevOptionsBytes());

			if (!SendCmdMessageAndWaitForResult(msg))
			{
				LogDump.e("DeviceDetection err send opt/typ");
				return false;
			}

			if (SafetyTestApplication.isSelectedMeterTypeDisplayBoardUsingCmdTYP())
			{
				final Message_TYP msgT = new Message_TYP(SafetyTestApplication.getDevOptionsBytes());
				if (!SendCmdMessageAndWaitForResult(msgT))
				{
					LogDump.e("DeviceDetection err send opt/typ");
					return false;
				}
			}
		}

		SafetyTestApplication.saveSharedPreferencesOptionsSN(context);
		return true;
	}


	/**
	 * Takes the text after ", CLD " (or else ", CL ") up to the next comma and parses it with
	 * Util.parseDateTime; any exception is swallowed. A reply without a parsable date yields 1 Jan
	 * 2000 instead of null.
	 */
	public static Date getIdnCalibrationDate(final String txt)
	{
		Date date;
		Date result;
		String keyCalibrationString;

		date = null;
		result = null;

		try
		{
			int calStart, calEnd;

			calStart = txt.indexOf(keyCalibrationString = ", CLD ");
			if (calStart < 1)
			{
				calStart = txt.indexOf(keyCalibrationString = ", CL ");
			}
			if (calStart >= 1)
			{
				calEnd = calStart + keyCalibrationString.length() + 8;
				if (calEnd > txt.length())
				{
					calEnd = txt.length();
				}
			}

			final String subTxt = txt.substring(calStart + keyCalibrationString.length());
			calEnd = subTxt.indexOf(",");
			String[] parts = {
					(calEnd > 0 ?
							subTxt.substring(0, calEnd)
							:
							subTxt
					)};
			date = Util.parseDateTime(parts[0]);
		}
		catch (Exception ignored)
		{
		}

		// If SpecEmulCD.txt exists in the application directory and its first line is "#D"
		// followed by 10 characters, those characters are parsed and replace the date taken from
		// the reply.
		final File spec = new File(Util.getApplicationDirectoryPath(""), "SpecEmulCD.txt");

		if (date == null)
		{
			result = Util.dateFrom_DD_MO_YYYY(1, 1, 2000);
		}
		else if (spec.exists())
		{
			try {
				BufferedReader br = new BufferedReader(new FileReader(spec));

				String line;
				line = br.readLine();
				br.close();
				if (line != null && line.startsWith("#D") && line.length() == 12) {
					//extract the datetime from the line
					result = Util.parseDateTime(line.substring(2));
				}
			} catch (Exception e) {
				// skip
			}
		}
		else
		{
			result = date;
		}

		return result;
	}


	/**
	 * Fills an unset validity month for auto-validity types, but only when the device's
	 * calibration date is before the end of the auto-validity month. On success it writes the
	 * byte, zeroes the test master software version field, and sets bMustSaveOptions so the
	 * detection loop sends OPT.
	 */
	static private void prepareAutoValidityMonth()
	{
		long playMonths;
		int validityMonth;

		// Cleared first, so an early return never leaves an older request to send options.
		bMustSaveOptions = false;

		if (!SafetyTestApplication.isSelectedMeterTypeAutoValidityMonth())
		{
			LogDump.i("prepareValidity other type");
			return;
		}

		final DevOptions od;

		od = SafetyTestApplication.getSelectedDevOptions();

		if (!od.isOptionBytesValid())
		{
			LogDump.e("prepareValidity no def");
			return;
		}

		//region No procedemos si el equipo tiene valor en Validity.
		validityMonth = Util.BYTE(od.optionFieldValidityMonth.getValue());

		// 0 and 255 both mean unset; any other value is kept as it is.
		if (!(validityMonth == 0 || validityMonth == 255))
		{
			// already has some valid value
			LogDump.i("prepareValidity exists");
			return;
		}
		//endregion

		if (Util.isSelectedDeviceCalibratedBeforeEndOfAutoValidityMonth())
		{
			final Date cal = SafetyTestApplication.getSelectedDeviceCalibrationDate();

			if (cal != null)
			{
				final long calBase = Util.calendarEndOfAutoValidityMonth().getTime().getTime();
				if (cal.getTime() < calBase)
				{
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(cal);

					final Calendar dc = Util.calendarBaseForValidityMonth();

					if (calendar != null && calendar.getTime().getTime() >= dc.getTime().getTime())
					{
						// calibration date at or after the base date
						playMonths = Util.calculateMonthsPassedFromBase() + 12;
						// For a calibration at or after the base date, the value is months since
						// the base plus 12, capped at 254 because 255 means unset. Example: 245
						// gives 257, which becomes 254.
						if (playMonths >= 255)
						{
							playMonths = 254;
						}
						LogDump.i("prepareValidity 2020+1");
					}
					else
					{
						Calendar inyRefV;
						final Calendar effRefV;

						// For an older calibration, the reference is the later of
						// calculateValidityDate(now, 2) and the cutoff from
						// CalculateCutoffFromCalibration, counted in months from the base.
						effRefV = Util.calculateValidityDate(Calendar.getInstance(), 2);

						inyRefV = DevActivation.CalculateCutoffFromCalibration();
						if (inyRefV == null)
						{
							inyRefV = Util.calculateValidityDate(inyRefV, 0);
						}

						// use the later of both dates
						if (inyRefV.getTime().getTime() < effRefV.getTime().getTime())
						{
							playMonths = Util.calculateMonthsPassedFromBase(effRefV);
							LogDump.i("prepareValidity use calMin " + playMonths);
						}
						else
						{
							playMonths = Util.calculateMonthsPassedFromBase(inyRefV);
							LogDump.i("prepareValidity use calCalib " + playMonths);
						}

						// only if valid, else mark inactive
						if (playMonths >= 255 || playMonths <= 2)
						{
							// Values of 2 or less, or 255 and above, become 2, which the log calls
							// inactive. Examples: 1 becomes 2, 300 becomes 2, 40 stays 40.
							playMonths = 2;
							LogDump.i("prepareValidity set inactive");
						}

						// check if the system date is plausible, else mark inactive
						final Date dateNow;

						dateNow = Util.getDateNow(true);

						final long deltaMillis;
						final long MAX_DELTA_BETWEEN_DEVICES_DAYS = +2;
						final long DEFAULT_ACTUALITY_DAYS_1ST = 365;

						// Plausibility check: today's date may be at most 2 days before and at
						// most 365 days after this fixed reference time; otherwise the month is
						// forced to 2.
						final Date BUILD_DATE = new Date(1738695032251L);

						deltaMillis = dateNow.getTime() - BUILD_DATE.getTime();

						long millisDays;
						millisDays = TimeUnit.MILLISECONDS.toDays(deltaMillis);
						if (millisDays < -MAX_DELTA_BETWEEN_DEVICES_DAYS || millisDays > DEFAULT_ACTUALITY_DAYS_1ST)
						{
							LogDump.e("prepareValidity err sys date inactive");
							playMonths = 2;
						}
						// must update OPT with the CALCULATED ValidityMonth
					}


					// Only a nonzero month is written; it is truncated to one byte, which the
					// ranges above keep below 255.
					if (playMonths != 0x00)
					{
						od.optionFieldValidityMonth.setValue((byte) playMonths);
						od.optionFieldTestMasterSoftwareVersion.setValue(0L);

						bMustSaveOptions = true;	// => this will send OPT
						LogDump.i("prepareValidity OK " + playMonths);
					}
				}
			}
		}
	}

	//endregion

	//region Used Methods Special

	static enum SEND_CLD_STATE
	{
		/**
		 * States only move forward: NONE to MUST_SEND in the IDN callback, and MUST_SEND to
		 * WAS_SENT in the loop.
		 */
		SCLD_NONE, SCLD_MUST_SEND, SCLD_WAS_SENT
	}

	/**
	 * isErr is true for ERR and the three PE statuses. NOT_FOUND is not an error by this test, so
	 * DetectDevice checks for it separately.
	 */
	public static enum DeviceDetectionStatus
	{
		DETECT_DEVICE_STATUS_OK, DETECT_DEVICE_STATUS_NOT_FOUND, DETECT_DEVICE_STATUS_ERR,
		DETECT_DEVICE_STATUS_ERR_PE_TURN_THE_POWER_PLUG, DETECT_DEVICE_STATUS_ERR_PE_LARGER_THEN_30V, DETECT_DEVICE_STATUS_ERR_PE_INVALID_CHECK_ANSWER;

		public boolean isErr()
		{
			return (!this.equals(DeviceDetectionStatus.DETECT_DEVICE_STATUS_OK) &&
					!this.equals(DeviceDetectionStatus.DETECT_DEVICE_STATUS_NOT_FOUND));
		}

		/**
		 * Only the two statuses stored through setLastDevicePE count as PE errors;
		 * INVALID_CHECK_ANSWER does not.
		 */
		public boolean isPE_Err()
		{
			return (
					this.equals(DeviceDetectionStatus.DETECT_DEVICE_STATUS_ERR_PE_TURN_THE_POWER_PLUG) ||
					this.equals(DeviceDetectionStatus.DETECT_DEVICE_STATUS_ERR_PE_LARGER_THEN_30V)
					);
		}
	}

	/**
	 * Detect device connected with the application and prepare your internal SafetyTestApplication.
	 * According of the status return, there is differents messages or events.
	 *
	 * @param activity Used for showing/hiding the spinner and for showing the status message.
	 * @return The status of the detection.
	 */
	public static DeviceDetectionStatus DetectDevice(final FullScreenActivity activity)
	{
		// Each of the up to two attempts closes and reopens the connection, so every detection
		// starts on a newly opened link.
		DeviceDetectionStatus devStat;
		int maxTries = 2;

		LogDump.i("DetectDevice");

		activity.showSpinner(true);

		devStat = DeviceDetection.DeviceDetectionStatus.DETECT_DEVICE_STATUS_NOT_FOUND;

		// retry to make detection 2 times
		for (int tries = 0; tries < maxTries; tries++)
		{
			if (tries > 0)
			{
				LogDump.w("detectDevice retry");
			}

			try
			{
				ConnectionAdapter.CloseConnectionAdapter();

				if (ConnectionAdapter.OpenConnectionAdapter())
				{
					devStat = DeviceDetection.DetectMeterDevice(activity);
				}
				else
				{
					devStat = DeviceDetection.DeviceDetectionStatus.DETECT_DEVICE_STATUS_ERR;
				}
			}
			catch (Exception ex)
			{
				// After an exception devStat keeps the previous attempt's value (NOT_FOUND on the
				// first attempt), so it is retried like a miss.
				LogDump.ex("detectDevice err", ex);
				ex.printStackTrace();
			}

			LogDump.d("detectDevice ret=" + devStat);

			// retry if not found or on error
			if (devStat == DeviceDetection.DeviceDetectionStatus.DETECT_DEVICE_STATUS_NOT_FOUND || devStat.isErr())
			{
				// NOT_FOUND and every error status retry; OK stops the loop.
				continue;
			}

			break;
		}

		// Any final status other than OK leaves the connection closed.
		if (!devStat.equals(DeviceDetection.DeviceDetectionStatus.DETECT_DEVICE_STATUS_OK))
		{
			ConnectionAdapter.CloseConnectionAdapter();
		}

		activity.hideSpinner();

		// show the message status

		detectionMessage(activity, devStat);

		LogDump.d("ActivationInfo = " + SafetyTestApplication.getActivationInfo(activity));

		return devStat;
	}

	/**
	 * Show advice message based on {@link DeviceDetectionStatus} given.
	 *
	 * @param devStat The status as a previous result of {@link DeviceDetection#DetectDevice(FullScreenActivity)}
	 */
	private static void detectionMessage(final FullScreenActivity activity, final DeviceDetectionStatus devStat)
	{
		// Builds at most one dialog text. For OK it adds the active-days notice and the BTN hint,
		// each at most once per flag kept in SafetyTestApplication. For any other status it uses
		// an error text, and NOT_FOUND and ERR share the no-connection message.
		String errMsg = "";


		if (devStat.equals(DeviceDetection.DeviceDetectionStatus.DETECT_DEVICE_STATUS_OK))
		{
			final DevActivation.DeviceActiveInfo dai = DevActivation.CheckCutoffDateActive(SafetyTestApplication.getSelectedDevOptions(), false);

			if (dai.getDevDetStat().equals(DevActivation.DeviceActivationStatus.DETECT_DEVICE_STATUS_ACTIVE_DAYS))
			{
				if (!SafetyTestApplication.getDisplayedMsg_ACTIVE_DAYS())
				{
					SafetyTestApplication.setDisplayedMsg_ACTIVE_DAYS();
					errMsg += activity.getString(R.string.devActiveDays).replace("#", "" + dai.getDaysLeft());
				}
			}

			if (getDetectedBTN())
			{
				if (!SafetyTestApplication.getDisplayedMsgBTN())
				{
					if (errMsg.length() > 0)
					{
						errMsg += "\n";
					}

					errMsg += activity.getString(R.string.hintDisableBTN);

					SafetyTestApplication.setDisplayedMsgBTN();
				}
			}
		}
		else
		{
			if (devStat.equals(DeviceDetection.DeviceDetectionStatus.DETECT_DEVICE_STATUS_ERR_PE_INVALID_CHECK_ANSWER))
			{
				errMsg = activity.getString(R.string.error_mainsCheck_errAnswer);
			}
			else
			{
				errMsg = activity.getString(R.string.error_no_connection) + "\n" +
						activity.getString(R.string.error_no_connection_check);
			}
		}

		// =========================================================
		// Show the error message
		if (errMsg.length() > 0)
		{
			// The calling thread waits on dlgWait until the dialog is dismissed, fails to start or
			// throws; every path sets dlgDone and notifies. The dialog is shown on the UI thread,
			// so this method must be called from another thread or the wait never ends.
			final Object dlgWait = new Object();
			final boolean[] dlgDone = {false};


			final String sMsg = errMsg;

			activity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					AlertBuilderMod alert;

					boolean fStarted;


					try
					{
						alert = new AlertBuilderMod(activity);
						alert.setMessage(sMsg);
						alert.setOnDismissListener(new DialogInterface.OnDismissListener()
						{
							@Override
							public void onDismiss(DialogInterface dialog)
							{
								LogDump.i("DLG END");
								synchronized (dlgWait)
								{
									dlgDone[0] = true;
									dlgWait.notify();
								}
							}
						});
						fStarted = activity.alertWrapperStart(alert);
						if (!fStarted)
						{
							synchronized (dlgWait)
							{
								dlgDone[0] = true;
								dlgWait.notify();
							}
						}
					}
					catch (Exception ex)
					{
						synchronized (dlgWait)
						{
							dlgDone[0] = true;
							dlgWait.notify();
						}
					}

				}
			});

			synchronized (dlgWait)
			{
				try
				{
					// dlgDone is re-checked under the lock, so a notify that came before wait() is
					// not lost and spurious wakeups go back to waiting; an interrupt ends the wait
					// early.
					while (!dlgDone[0])
					{
						dlgWait.wait();
					}
				}
				catch (InterruptedException igndd)
				{
					igndd.printStackTrace();
				}
			}
		}
	}


	//endregion
}
