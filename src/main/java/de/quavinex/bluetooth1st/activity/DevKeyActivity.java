package de.quavinex.bluetooth1st.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.adapter.DevkeyListAdapter;
import de.quavinex.bluetooth1st.bluetooth.tester.DevActivation;
import de.quavinex.bluetooth1st.bluetooth.tester.DevOptions;
import de.quavinex.bluetooth1st.bluetooth.tester.DeviceDetection;
import de.quavinex.bluetooth1st.util.AlertBuilderMod;
import de.quavinex.bluetooth1st.util.AlertWrapper;
import de.quavinex.bluetooth1st.util.Constants;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.SizeAdjuster;
import de.quavinex.bluetooth1st.util.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The device key screen. It lists the connected tester's options as they were when the screen
 * opened and as they are now: the labelled feature bits, the remote version, the software version,
 * the validity months and the activation status. A key typed or scanned goes to the licence server
 * together with the tester's SN, options and calibration date. The app makes and checks no key: only
 * options the server answers are handed to the tester (OPT, and TYP where its display board uses
 * it), and the tester's reply decides whether they are kept.
 */
public class DevKeyActivity extends FullScreenActivity {

	/**
	 * File in the app folder whose first line is the URL of the licence server, for example
	 * "https://licence.example/check". Without it no server is asked, and every check is refused.
	 */
	public static final String fnameSpecLicenseServer = "SpecLicenseServer.txt";

	private static final AlertWrapper mAlertWrapper = new AlertWrapper();

	/** The options as they were when the screen opened. */
	private DevOptions oldOptions;
	private String sDevKey = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogDump.i("=== onCreate " + ((savedInstanceState == null) ? "NEW" : "reopen"));

		if (checkCrash()) {
			finish();
			return;
		}

		alertWrapperInit(this, mAlertWrapper);
		setContentView(R.layout.activity_devkey);
		adjustItems();

		oldOptions = new DevOptions();
		oldOptions.setOptionBytes(SafetyTestApplication.getDevOptionsBytes(), SafetyTestApplication.getSelectedDevOptions().geteMeterType());

		// DatabaseActivity hands on a key received from the portal.
		String sKey = getIntent().getStringExtra("TestAndSmileActivationKey");
		setDevKey((sKey == null) ? "" : sKey.trim());

		ImageButton button = findViewById(R.id.button_devkey);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LogDump.i("[DEVKEY]");
				askDevKey();
			}
		});

		LinearLayout layoutDevkey = findViewById(R.id.layout_devkey);
		layoutDevkey.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LogDump.i("[DEVKEY]");
				askDevKey();
			}
		});

		button = findViewById(R.id.button_barcode);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LogDump.i("[BARCODE]");
				Intent intent = new Intent(DevKeyActivity.this, BarcodeScannerActivity.class);
				startActivityForResult(intent, Constants.BARCODE_SCAN_REQUEST_CODE);
			}
		});

		button = findViewById(R.id.button_play);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LogDump.i("[PLAY]");
				sendDevKey();
			}
		});

		setStatus("");
		showOptions();
	}

	private void adjustItems() {
		SizeAdjuster.adjustImageSize(this, R.id.button_devkey, R.drawable.button_devkey);
		SizeAdjuster.adjustImageSize(this, R.id.button_barcode, R.drawable.button_barcode);
		SizeAdjuster.adjustImageSize(this, R.id.button_play, R.drawable.button_play);
		SizeAdjuster.adjustTextSize(this, R.id.text_view_devkey, 40);
		SizeAdjuster.adjustTextSize(this, R.id.text_devkey, 40);
		SizeAdjuster.adjustTextSize(this, R.id.text_status, 30);

		// the header row of the list (devkey_list_header)
		TextView tv = findViewById(R.id.list_item_title_h);
		tv.setText(R.string.devkey_header_option);
		tv = findViewById(R.id.list_item_old_h);
		tv.setText(R.string.devkey_header_old);
		tv = findViewById(R.id.list_item_new_h);
		tv.setText(R.string.devkey_header_new);
		tv = findViewById(R.id.list_item_flg_h);
		tv.setText("");
		SizeAdjuster.adjustTextSize(this, R.id.list_item_title_h, 30);
		SizeAdjuster.adjustTextSize(this, R.id.list_item_old_h, 30);
		SizeAdjuster.adjustTextSize(this, R.id.list_item_new_h, 30);
		SizeAdjuster.adjustTextSize(this, R.id.list_item_flg_h, 30);
	}

	private void setDevKey(String sKey) {
		sDevKey = sKey;
		TextView tv = findViewById(R.id.text_devkey);
		tv.setText(sDevKey);
	}

	private void setStatus(String sMsg) {
		String sTxt = SafetyTestApplication.getLastDeviceTypeDscr() + " SN " + SafetyTestApplication.getLastDeviceSN();
		if (!sMsg.isEmpty()) {
			sTxt += "\n" + sMsg;
		}
		TextView tv = findViewById(R.id.text_status);
		tv.setText(sTxt);
	}

	/**
	 * One row per labelled feature bit, then the remote version, the software version, the
	 * validity and the activation status, each old against new with its sign.
	 */
	private void showOptions() {
		final DevOptions newOptions = SafetyTestApplication.getSelectedDevOptions();
		final DevkeyListAdapter adapter = new DevkeyListAdapter(this);

		final long oldBits = oldOptions.optionFieldDeviceOption.getValue();
		final long newBits = newOptions.optionFieldDeviceOption.getValue();
		for (DevOptions.optionType optT : DevOptions.optionType.values()) {
			// Only bits a key carries, and only those with a label.
			if (optT.iBit < 0 || optT.sInfo.isEmpty()) {
				continue;
			}
			final int iOld = ((oldBits & (1 << optT.iBit)) != 0) ? 1 : 0;
			final int iNew = ((newBits & (1 << optT.iBit)) != 0) ? 1 : 0;
			adapter.addItem(optT.sInfo, getOnOff(iOld), getOnOff(iNew), getSign(iOld, iNew, true));
		}

		final long lOldRem = oldOptions.optionFieldRemoteMasterSoftwareVersion.getValue();
		final long lNewRem = newOptions.optionFieldRemoteMasterSoftwareVersion.getValue();
		adapter.addItem(getString(R.string.devkey_remote_version), "" + lOldRem, "" + lNewRem, getSign(lOldRem, lNewRem, false));

		adapter.addItem(getString(R.string.devkey_software_version),
				oldOptions.getTestMasterSoftwareVersionStr(this), newOptions.getTestMasterSoftwareVersionStr(this),
				getSign(oldOptions.getTestMasterSoftwareVersion(), newOptions.getTestMasterSoftwareVersion(), true));

		adapter.addItem(getString(R.string.devkey_validity), getValidityText(oldOptions), getValidityText(newOptions),
				getSign(getValidityMonth(oldOptions), getValidityMonth(newOptions), true));

		final DevActivation.DeviceActiveInfo daiOld = getActiveInfo(oldOptions);
		final DevActivation.DeviceActiveInfo daiNew = getActiveInfo(newOptions);
		adapter.addItem(getString(R.string.devkey_status), getActiveText(daiOld), getActiveText(daiNew),
				daiNew.isOK_or_GRATIS() ?
						getSign(daiOld.getDevDetStat().ordinal(), daiNew.getDevDetStat().ordinal(), true)
						:
						Constants.devkeyValueSignErr);

		ListView lv = findViewById(R.id.devkey_list);
		lv.setAdapter(adapter);
	}

	private String getOnOff(int iOn) {
		return getString((iOn != 0) ? R.string.devkey_opt_on : R.string.devkey_opt_off);
	}

	/**
	 * Empty when unchanged; for ordered values the better or worse sign, else the changed sign.
	 */
	private static String getSign(long lOld, long lNew, boolean bOrdered) {
		if (lOld == lNew) {
			return "";
		}
		if (!bOrdered) {
			return Constants.devkeyValueSignChanged;
		}
		return (lNew > lOld) ? Constants.devkeyValueSignBetter : Constants.devkeyValueSignWorse;
	}

	/**
	 * The validity month, or -1 when none is set (0 and 0xff).
	 */
	private static int getValidityMonth(DevOptions devOptions) {
		return (DevActivation.CalculateCutoffDateFromValidityMonths(devOptions) == null) ?
				-1 : Util.BYTE(devOptions.optionFieldValidityMonth.getValue());
	}

	private static String getValidityText(DevOptions devOptions) {
		final Date cutoffDate = DevActivation.CalculateCutoffDateFromValidityMonths(devOptions);
		return (cutoffDate == null) ? "-" : Util.formatDateTime(cutoffDate, Util.FormatDateTimeMode.DATE);
	}

	/**
	 * Like DevActivation.CheckDeviceActive, but for the given options.
	 */
	private static DevActivation.DeviceActiveInfo getActiveInfo(DevOptions devOptions) {
		if (!devOptions.isOptionBytesValid()) {
			return new DevActivation.DeviceActiveInfo(DevActivation.DeviceActivationStatus.DETECT_DEVICE_STATUS_NO_DEV, 0);
		}
		return DevActivation.CheckCutoffDateActive(devOptions, true);
	}

	private String getActiveText(DevActivation.DeviceActiveInfo dai) {
		switch (dai.getDevDetStat()) {
			case DETECT_DEVICE_STATUS_NO_DEV:
				return getString(R.string.devkey_status_no_dev);
			case DETECT_DEVICE_STATUS_NOT_ACTIVE:
				return getString(R.string.devkey_status_not_active);
			case DETECT_DEVICE_STATUS_GRATIS_DAYS:
				return getString(R.string.devkey_status_gratis_days).replace("#", "" + dai.getDaysLeft());
			case DETECT_DEVICE_STATUS_ACTIVE_DAYS:
				return getString(R.string.devkey_status_active_days).replace("#", "" + dai.getDaysLeft());
			default:
				return getString(R.string.devkey_status_ok);
		}
	}

	private void askDevKey() {
		final AlertBuilderMod alert = new AlertBuilderMod(this);
		alert.setTitle(getString(R.string.setup_devkey));
		alert.setCancelable(true);

		final EditText input = new EditText(DevKeyActivity.this);
		input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		input.append(sDevKey);
		input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		input.setSelectAllOnFocus(true);
		alert.addView(input);

		alert.setNegativeButton(getString(R.string.strCANCEL), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				LogDump.i("[CANCEL]");
			}
		});
		alert.setPositiveButton(getString(R.string.strOK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				LogDump.i("[OK]");
				setDevKey(Util.getFixInputText(input));
			}
		});
		mAlertWrapper.start(alert);
	}

	/**
	 * Asks the licence server with the key. Options it answers go to the tester; they are kept only
	 * when the tester takes them, else the old ones are set back.
	 */
	private void sendDevKey() {
		Util.hideKeyboard(this);

		if (sDevKey.isEmpty()) {
			Util.makeLogToast(this, getString(R.string.devkey_enter_key), Toast.LENGTH_SHORT).show();
			return;
		}

		final String sKey = sDevKey;
		final String sn = fixSNfromSE3(SafetyTestApplication.getLastDeviceSN());
		final long opt = SafetyTestApplication.getDevOptionsLong();
		final Date cal = SafetyTestApplication.getSelectedDeviceCalibrationDate();
		// The array is reused by DevOptions, so the old bytes are copied.
		final byte[] oldBytes = (SafetyTestApplication.getDevOptionsBytes() == null) ? null : SafetyTestApplication.getDevOptionsBytes().clone();

		showSpinner(false);
		new Thread() {
			@Override
			public void run() {
				final int msgId;
				final long remote_result = askLicenseServer(sn, opt, cal, sKey);

				if (remote_result <= 0) {
					msgId = R.string.devkey_refused;
				} else if (remote_result == opt) {
					msgId = R.string.devkey_unchanged;
				} else {
					boolean bSent;
					SafetyTestApplication.setDevOptionBytesLong(DevKeyActivity.this, remote_result);
					try {
						bSent = DeviceDetection.SendOptionsToDevice(DevKeyActivity.this);
					} catch (InterruptedException e) {
						bSent = false;
					}
					if (bSent) {
						msgId = R.string.devkey_accepted;
					} else {
						SafetyTestApplication.setDevOptionBytes(DevKeyActivity.this, oldBytes);
						msgId = R.string.devkey_refused_tester;
					}
				}
				LogDump.i("DevKey result=" + remote_result + " <" + getString(msgId) + ">");

				hideSpinner();
				runOnUiThread(new Runnable() {
					public void run() {
						showOptions();
						setStatus(getString(msgId));

						AlertBuilderMod alert = new AlertBuilderMod(DevKeyActivity.this);
						alert.setMessage(getString(msgId));
						alert.setPositiveButton(getString(R.string.strOK), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								LogDump.i("[OK]");
							}
						});
						mAlertWrapper.start(alert);
					}
				});
			}
		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == Constants.BARCODE_SCAN_REQUEST_CODE && resultCode == RESULT_OK
				&& data != null && data.getStringExtra(Constants.Extra_Barcode) != null) {
			LogDump.i("Barcode scan successful");
			setDevKey(Util.fixTextWhitespace(data.getStringExtra(Constants.Extra_Barcode), true));
		}
	}

	/**
	 * The SN the licence server knows a tester by. The SE3 reports its SN as a raw field of its IDN
	 * reply ("-" when it has none): only its letters and digits count, as for the options stored per
	 * SN. Other testers' SNs pass unchanged.
	 */
	public static String fixSNfromSE3(String sn) {
		if (sn == null || !SafetyTestApplication.isSelectedMeterTypeSE3()) {
			return sn;
		}
		return Util.fixTextAlphaNumOnly(sn);
	}

	/**
	 * Asks the licence server for the tester's options. Returns the options it answered (> 0), 0
	 * when it refused, and -1 when no server could be asked (no URL in fnameSpecLicenseServer, no SN,
	 * no connection).
	 */
	public static long syncLicenseServer(String sn, long options, Date calibration) {
		return askLicenseServer(sn, options, calibration, null);
	}

	/**
	 * GET URL?sn=..&opt=..&cal=..[&key=..] with opt as 8 hex digits and cal as yyyy-MM-dd (empty
	 * when unknown). The server grants by answering 200 with the options as hex digits in the first
	 * line; any other answer refuses.
	 */
	private static long askLicenseServer(String sn, long options, Date calibration, String key) {
		final String sUrlServer = readLicenseServerUrl();
		if (sUrlServer.isEmpty() || sn == null || sn.isEmpty()) {
			LogDump.i("syncLicenseServer no server or no SN");
			return -1;
		}

		HttpURLConnection urlConnection = null;
		try {
			String sUrl = sUrlServer + "?sn=" + URLEncoder.encode(sn, "UTF-8")
					+ "&opt=" + String.format("%08X", options & 0xffffffffL)
					+ "&cal=" + ((calibration == null) ? "" : new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calibration));
			LogDump.i("syncLicenseServer url:<" + sUrl + ">");
			if (key != null) {
				sUrl += "&key=" + URLEncoder.encode(key, "UTF-8");
			}

			urlConnection = (HttpURLConnection) new URL(sUrl).openConnection();
			urlConnection.setConnectTimeout(5000);
			urlConnection.setReadTimeout(5000);

			final int responseCode = urlConnection.getResponseCode();
			if (responseCode != HttpURLConnection.HTTP_OK) {
				LogDump.i("syncLicenseServer refused HttpStatusCode=" + responseCode);
				return 0;
			}

			final BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
			final String line = br.readLine();
			br.close();
			try {
				final long result = Long.parseLong(line.trim(), 16);
				LogDump.i("syncLicenseServer answered " + String.format("%08X", result));
				return (result > 0) ? result : 0;
			} catch (Exception e) {
				LogDump.i("syncLicenseServer refused, no options");
				return 0;
			}
		} catch (Exception e) {
			LogDump.ex("syncLicenseServer err", e);
			return -1;
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
	}

	private static String readLicenseServerUrl() {
		final File spec = new File(Util.getApplicationDirectoryPath(""), fnameSpecLicenseServer);
		if (!spec.exists()) {
			return "";
		}
		try {
			final BufferedReader br = new BufferedReader(new FileReader(spec));
			final String line = br.readLine();
			br.close();
			return (line == null) ? "" : line.trim();
		} catch (Exception e) {
			LogDump.ex("syncLicenseServer err reading " + fnameSpecLicenseServer, e);
			return "";
		}
	}
}
