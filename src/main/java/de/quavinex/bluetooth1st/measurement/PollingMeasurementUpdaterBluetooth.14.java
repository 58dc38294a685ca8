package de.quavinex.bluetooth1st.measurement;

import android.content.DialogInterface;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.activity.MeasurementsActivity;
import de.quavinex.bluetooth1st.activity.SafetyTestApplication;
import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAdapter;
import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAsyncMessage;
import de.quavinex.bluetooth1st.bluetooth.messages.Message_IDN;
import de.quavinex.bluetooth1st.bluetooth.messages.Message_REM;
import de.quavinex.bluetooth1st.bluetooth.messages.Message_WAIT_FOR_INPUT;
import de.quavinex.bluetooth1st.bluetooth.messages.ThreadBlockingMessageWrapper;
import de.quavinex.bluetooth1st.util.AlertBuilderMod;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.Util;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Rebuilds a lost Bluetooth link and brings the device back to a known state (autosend off, same
 * IDN, stopped) before measurements go on.
 */
public class PollingMeasurementUpdaterBluetooth implements PollingMeasurementUpdater, Runnable {
	private MeasurementsActivity measurementsActivity;
	private final AtomicBoolean stopProcessing;
	final Object dialogWaitObject;

	/**
	 * Keeps retrying until the link and reinit succeed (true) or the user cancels or the dialog
	 * cannot be shown (false, with stopProcessing set). A dialog dismissed without pressing a
	 * button sets neither flag, so the loop just asks again.
	 */
	public boolean autoReconnect() {
		LogDump.d("autoReconnect()");
		LogDump.i("PMUB autoReconnect()");
		ConnectionAdapter.CloseConnectionAdapter();

		// the first two attempts run silently, later ones ask the user
		for(int nRetry=0;;) {
			// One-element arrays let the dialog listeners on the UI thread write results that this
			// thread reads after wait() returns.
			final boolean[] reconnectOK = {false};
			final boolean[] abort = {false};

			// nRetry is only incremented in the silent branch, so once it reaches 2 every later
			// attempt goes through the dialog.
			if (nRetry > 1) {
				LogDump.i("PMUB autoReconnect with dialog");
				measurementsActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						LogDump.i("PMUB autoReconnect with question");

						AlertBuilderMod builder = new AlertBuilderMod(measurementsActivity);
						builder.setMessage(measurementsActivity.getString(R.string.error_no_connection) + "\n" + measurementsActivity.getString(R.string.error_no_connection_check));
						builder.setCancelable(true);
						builder.setPositiveButton(measurementsActivity.getString(R.string.strRETRY),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										LogDump.i("PMUB [OK]");
										reconnectOK[0] = true;
									}
								});
						builder.setNegativeButton(measurementsActivity.getString(R.string.strCANCEL),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										LogDump.i("PMUB [CANCEL]");
										abort[0] = true;
									}
								});
						// The dismiss listener is the single wake-up path for both buttons,
						// because each button press also dismisses the dialog.
						builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								LogDump.i("PMUB DLG END");
								synchronized (dialogWaitObject) {
									dialogWaitObject.notify();
								}
							}
						});
						// If the dialog cannot be shown, nothing would ever dismiss it, so this
						// path aborts and wakes the waiting thread itself.
						if (!measurementsActivity.showAlertDialog(builder)) {
							LogDump.i("PMUB measurementsActivity.showAlertDialog err");
							abort[0] = true;
							LogDump.d("PMUB DLG END ?? dialogWaitObject = "+dialogWaitObject);
							synchronized (dialogWaitObject) {
								dialogWaitObject.notify();
							}
						}
					}
				});
				LogDump.d("autoReconnect wait for connection");
				synchronized (dialogWaitObject) {
					try {
						dialogWaitObject.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				LogDump.d("autoReconnect after wait for connection");

				if(reconnectOK[0]) {
					LogDump.d("autoReconnect reconnectOK[0]");
					measurementsActivity.showSpinner(true);
					LogDump.i("PMUB autoReconnect -> CloseConnectionAdapter");
					ConnectionAdapter.CloseConnectionAdapter();
					LogDump.i("PMUB autoReconnect -> OpenConnectionAdapter");
					if(ConnectionAdapter.OpenConnectionAdapter()) {
						LogDump.i("PMUB autoReconnect OpenConnectionAdapter OK");
						LogDump.i("PMUB autoReconnect do autoReinit");
						if(!autoReinit()) {
							measurementsActivity.hideSpinner();
							LogDump.i("end PMUB autoReconnect cannot read or wrong IDN - try again");
							continue;
						}
						measurementsActivity.hideSpinner();
						LogDump.i("end PMUB autoReconnect reconnection OK");
						return true;
					}
					measurementsActivity.hideSpinner();
					LogDump.i("end PMUB autoReconnect OpenConnectionAdapter failed - try again");
					continue;
				} else if(abort[0]) {
					LogDump.i("end PMUB autoReconnect aborted");
					stopProcessing.compareAndSet(false,true);
					LogDump.d("end autoReconnect()");
					return false;
				}
			} else {
				LogDump.i("PMUB autoReconnect in hidden mode");
				nRetry++;
				measurementsActivity.showSpinner(true);
				LogDump.i("PMUB autoReconnect hidden -> CloseConnectionAdapter");
				ConnectionAdapter.CloseConnectionAdapter();
				LogDump.i("PMUB autoReconnect hidden -> OpenConnectionAdapter");
				if(ConnectionAdapter.OpenConnectionAdapter()) {
					LogDump.i("PMUB autoReconnect OpenConnectionAdapter OK");
					LogDump.i("PMUB autoReconnect connect OK, do autoReinit");
					if(!autoReinit()) {
						LogDump.i("end PMUB autoReconnect cannot read or wrong IDN - try again");
						measurementsActivity.hideSpinner();
						continue;
					}
					measurementsActivity.hideSpinner();
					LogDump.i("end PMUB autoReconnect reconnection OK");
					return true;
				}
				measurementsActivity.hideSpinner();
				LogDump.i("end PMUB autoReconnect OpenConnectionAdapter failed - try again");
			}
		}
	}

	/**
	 * Returns false as soon as the connection drops. A reply timeout is only fatal when no
	 * matching IDN is read in two tries.
	 */
	private boolean autoReinit() {
		//step 1 - turn autosend mode off
		LogDump.d("PMUB autoReinit turn autosend OFF");
		// Up to three rounds. A timed-out REM is ignored. If input still arrives after REM,
		// autosend is treated as still on, and the round repeats after 100 ms. After three rounds
		// the code moves on to the IDN step either way.
		for(int nLoop=0;nLoop<3;nLoop++) {
			Message_REM msg;
			ThreadBlockingMessageWrapper msgw;
			msg = new Message_REM();
			msgw = new ThreadBlockingMessageWrapper(msg);
			LogDump.i("PMUB autoReinit sending message " + msgw.getCmdText());
			ConnectionAdapter.AddMessageToSendQueue(msgw);
			try {
				msgw.await();
			} catch (InterruptedException e) {
			}
			LogDump.d("PMUB autoReinit after await");
			if (!ConnectionAdapter.IsConnected()) {
				LogDump.e("end PMUB autoReinit ConnectionAdapter_IsConnected=false");
				return false;
			}
			if (msgw.getTimeoutErr()) {
				LogDump.w("PMUB autoReinit ignoring non answered REM");
			} else {
				final Message_WAIT_FOR_INPUT msg2;
				ThreadBlockingMessageWrapper msgw2;
				msg2 = new Message_WAIT_FOR_INPUT();
				msgw2 = new ThreadBlockingMessageWrapper(msg2);
				LogDump.i("PMUB autoReinit sending message WAIT_FOR_INPUT (null)");
				ConnectionAdapter.AddMessageToSendQueue(msgw2);
				try {
					msgw2.await();
				} catch (InterruptedException e) {
				}
				LogDump.d("PMUB autoReinit after await");
				if (!ConnectionAdapter.IsConnected()) {
					LogDump.e("end PMUB autoReinit ConnectionAdapter_IsConnected=false");
					return false;
				}
				// Both a timeout and an empty reply mean the device sent nothing unasked, so
				// autosend is off.
				if (msgw2.getTimeoutErr()) {
					LogDump.i("PMUB autoReinit - no incoming data detected - autosend is OFF");
					break;
				}
				if (!msg2.getIsData()) {
					LogDump.i("PMUB autoReinit - no incoming data detected - autosend is OFF");
					break;
				}
				LogDump.i("PMUB autoReinit autosend mode - some data detected");
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {}
			}
		}

		//step 2 - read IDN string
		LogDump.d("PMUB autoReinit read IDN");
		for(int nLoop=0;nLoop<2;nLoop++) {
			final String[] sIDN = {null};
			Message_IDN msg;
			ThreadBlockingMessageWrapper msgw;
			msg = new Message_IDN() {
				@Override
				public void onReplyMessage(byte[] replyMessage) {
					// Builds a spaced hex dump for the log. For example, the bytes 0x41 0x0D give
					// " 41 0D".
					String rhex = "";
					for (int i = 0; i < replyMessage.length; i++) {
						rhex += String.format(" %02X",replyMessage[i]);
					}
					LogDump.d("PMUB autoReinit IDN(hex) =" + rhex);
					sIDN[0] = Util.fixReplyStringIDN(replyMessage);
					LogDump.d("PMUB autoReinit IDN=<"+sIDN[0]+">");
					// Stores the command prefix info taken from the raw reply before the reply is
					// checked against the last IDN.
					SafetyTestApplication.setConnectedDeviceCmdPrefixInfo(replyMessage);
				}
			};
			msgw = new ThreadBlockingMessageWrapper(msg);
			LogDump.i("PMUB autoReinit sending message " + msgw.getCmdText());
			ConnectionAdapter.AddMessageToSendQueue(msgw);
			try {
				msgw.await();
			} catch (InterruptedException e) {
			}
			LogDump.d("PMUB autoReinit after await");
			if (!ConnectionAdapter.IsConnected()) {
				LogDump.e("end PMUB autoReinit ConnectionAdapter_IsConnected=false");
				return false;
			}
			if (msgw.getTimeoutErr() || sIDN[0]==null) {
				LogDump.w("PMUB autoReinit timeout, retry");
				continue;
			}
			// compare the IDN up to 10 characters past ", OPT ", or the whole IDN
			int endchar = SafetyTestApplication.getLastDeviceIDN().indexOf(", OPT ");
			// An index below 10 includes -1 (marker not found). For example, a marker at index 12
			// compares the first 22 characters.
			if (endchar < 10)
				endchar = SafetyTestApplication.getLastDeviceIDN().length();
			else
				endchar += 10;
			// An empty last IDN (endchar 0) or a reply shorter than endchar counts as a different
			// device.
			if (endchar<1 || endchar>sIDN[0].length() || !sIDN[0].substring(0, endchar).equals(SafetyTestApplication.getLastDeviceIDN().substring(0, endchar))) {
				LogDump.w("PMUB autoReinit different IDN, retry");
				continue;
			}

			// send REM again, then stop the device
			for(int nLoop2=0;nLoop2<2;nLoop2++) {
				ConnectionAsyncMessage msg3 = null;
				if (nLoop2 == 0) {
					msg3 = new Message_REM();
				}
				if (nLoop2 == 1) {
					//stop the device
					msg3 = prepare_Message_STOP();
				}
				ThreadBlockingMessageWrapper msgw3;
				msgw3 = new ThreadBlockingMessageWrapper(msg3);
				LogDump.i("PMUB autoReinit sending additional message " + msgw3.getCmdText());
				ConnectionAdapter.AddMessageToSendQueue(msgw3);
				try {
					msgw3.await();
				} catch (InterruptedException e) {
				}
				LogDump.d("PMUB autoReinit after await");
				if (!ConnectionAdapter.IsConnected()) {
					LogDump.e("end PMUB autoReinit ConnectionAdapter_IsConnected=false");
					return false;
				}
			}

			LogDump.d("end autoReinit()");
			return true;
		}
		LogDump.e("end PMUB autoReinit err can't retry");
		return false;
	}

	class GetMeasurementMEBret {
		public GetMeasurementMEBstat stat=GetMeasurementMEBstat.MEB_STAT_NoValue;
		public double val;
		public GetMeasurementMEBret(GetMeasurementMEBstat ss) {
			stat=ss;
			val=0.0;
		}
		public GetMeasurementMEBret(GetMeasurementMEBstat ss,double v) {
			stat=ss;
			val=v;
		}
	}

	/**
	 * Paces a loop to a fixed period measured from the previous mark rather than from the call.
	 */
	static class MeasureSleepClass {
		long t0=System.currentTimeMillis();
		public void init() {
			t0=System.currentTimeMillis();
		}
		public void sleep(long lms) {
			// For example, init(), then 30 ms of work, then sleep(200) sleeps 170 ms. A remainder
			// of 50 ms or less is not slept.
			long dt = (t0+lms)-System.currentTimeMillis();
			if(dt>50) {
				try {
					Thread.sleep(dt);
				} catch (Exception e) {
				}
			}
			// The mark is taken after sleeping, so the next period starts from now.
			t0=System.currentTimeMillis();
		}
	}

	enum ProbeRpeModeLED {
		PROBE_RPE,
		NOT_RPE,
		CONT_RPE,
	}

	private enum GetMeasurementMEBstat {
		MEB_STAT_OK,
		MEB_STAT_ERR,
		MEB_STAT_NoValue,
		MEB_STAT_OL,
		MEB_STAT_LO,
		MEB_STAT_RCDWaitForSwitch,
		MEB_STAT_RCDWaitForTrigger,
		MEB_STAT_OpenRCD,
		MEB_STAT_ErrModuleRCD,
		MEB_STAT_MainsOverload,
		MEB_STAT_RSLAutoImpulseErr,
		MEB_STAT_DevInternalErr;
		/**
		 * OL and LO count as values (over and under range), so they are not errors.
		 */
		public boolean isValue() {
			return this.equals(MEB_STAT_OK)||this.equals(MEB_STAT_OL)||this.equals(MEB_STAT_LO);
		}
		public boolean isNoValue() {
			return this.equals(MEB_STAT_NoValue);
		}
		public boolean isSimpleMesERR() {
			return !isNoValue()&&!isValue();
		}
		public boolean isRCD() {
			return this.equals(MEB_STAT_RCDWaitForSwitch)||
					this.equals(MEB_STAT_RCDWaitForTrigger)||
					this.equals(MEB_STAT_OpenRCD);
		}
		public boolean isErr() {
			// Unlike isSimpleMesERR, this leaves out the RCD waiting and open states.
			return !isNoValue()&&!isValue()&&!isRCD();
		}
	}

	private enum stepRCD { stepINIT,stepTESTON,stepBREAK,stepTESTOFF,stepSTOP }

	enum measurement_Funk_subStepSE3 { stepSE3_MEASURE_ISO_0,stepSE3_MEASURE_ISO_1,stepSE3_MEASURE_ISO_2,stepSE3_MEASURE_ISO_3,
																		 stepSE3_MEASURE_IAT3_0,stepSE3_MEASURE_IAT3_1,stepSE3_MEASURE_IAT3_2,stepSE3_MEASURE_IAT3_3,
																		 stepSE3_MEASURE_NETZ_0,stepSE3_MEASURE_NETZ_1,stepSE3_MEASURE_NETZ_2,stepSE3_MEASURE_NETZ_3 }
	enum measurement_Funk_stepSE3 { stepSE3_INIT_KK,stepSE3_CHECK_EA,stepSE3_PREPARE,stepSE3_MEASURE}

	enum SocketsSE3Status { SE3stat_TAS,SE3stat_SOK,SE3stat_SOKw,SE3stat_OK,SE3stat_F,SE3stat_MSG,SE3stat_STOP }

	enum measurement_Funk_stepEMB { stepEMB_U,stepEMB_I,stepEMB_P,stepEMB_It,stepEMB_Id }
}
