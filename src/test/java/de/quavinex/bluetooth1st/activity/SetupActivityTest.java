package de.quavinex.bluetooth1st.activity;

import static de.quavinex.bluetooth1st.StartApp.fillDialog;
import static de.quavinex.bluetooth1st.StartApp.openSetup;
import static de.quavinex.bluetooth1st.StartApp.prefs;
import static de.quavinex.bluetooth1st.StartApp.text;
import static de.quavinex.bluetooth1st.StartApp.texts;
import static de.quavinex.bluetooth1st.StartApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.StartApp;
import de.quavinex.bluetooth1st.bluetooth.tester.TesterStandInPairing;
import de.quavinex.bluetooth1st.enumerate.Languages;
import de.quavinex.bluetooth1st.enumerate.ProcedureNameType;
import de.quavinex.bluetooth1st.list_items.DevkeyListItem;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.Util;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import standin.TesterStandIn;

/** Start → SETUP: the settings (the own company data is in CompanySettingsActivityTest). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = StartApp.SCREEN)
public class SetupActivityTest {

	@Test
	public void userLevelTogglesBetweenStandardAndExpert() throws Exception {
		assertToggle(R.id.button_anwender, R.id.setup_text_anwender, "AnwenderStandard", true,
				R.string.setup_anwender_standard, R.string.setup_anwender_profi);
	}

	@Test
	public void testRunTogglesBetweenAutomaticAndStepByStep() throws Exception {
		assertToggle(R.id.button_ablauf, R.id.setup_text_ablauf, "AblaufAuto", true,
				R.string.setup_ablauf_auto, R.string.setup_ablauf_schrittweise);
	}

	/** The tester chosen in the list is detected; Setup names it by model and serial number. */
	@Test
	public void theTesterChosenShowsWithModelAndSerialNumber() throws Exception {
		TesterStandIn tester = new TesterStandIn(new Properties());
		TesterStandInPairing.pairBluetooth(tester);
		SetupActivity setup = openSetup();

		setup.findViewById(R.id.button_bluetooth).performClick();
		connect(setup, openList(setup));

		assertEquals("BT: " + SafetyTestApplication.getLastDeviceTypeDscr() + "\n" + tester.getSerialNumber(),
				text(setup, R.id.setup_text_bluetooth));
	}

	/** Each language chosen is stored, and Setup and the start screen show their texts in it. */
	@Test
	public void eachLanguageIsStoredAndShownInSetupAndOnTheStartScreen() throws Exception {
		StartMenuActivity start = StartApp.launch();
		String[][] shown = {	// language, Setup's text for LANG, the start screen's caption under PLAY
				{"GER", "Sprache", "Messungen"}, {"ENG", "Language", "Measurements"}, {"CZE", "Jazyk", "Měření"},
				{"POL", "Język", "Pomiary"}, {"FRE", "Langue", "Mesures"}, {"ITA", "Lingua", "Misure"}};
		for (String[] language : shown) {
			SetupActivity setup = openSetup(start);
			setup.findViewById(R.id.button_lang).performClick();
			choose(Languages.valueOf(language[0]).ordinal());

			assertEquals(language[0], prefs().getString("CurrLanguage", null));
			assertEquals(Languages.valueOf(language[0]).sDsc, text(setup, R.id.setup_text_lang));
			assertEquals(language[1], text(setup, R.id.setup_info));
			shadowOf(start).receiveResult(setup.getIntent(), Activity.RESULT_OK, null);
			StartApp.idle();
			assertEquals(language[2], text(start, R.id.startmenu_text_test));
		}
	}

	/** The orientation chosen is stored and the screen turns at once. */
	@Test
	public void orientationIsStoredAndApplied() throws Exception {
		SetupActivity setup = openSetup();

		setup.findViewById(R.id.button_orient).performClick();
		choose(1);	// landscape reversed

		assertEquals("LNDR", prefs().getString("CurrOrientation", null));
		assertEquals(setup.getString(R.string.setup_orientation_landscape_rev), text(setup, R.id.setup_text_orient));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, setup.getRequestedOrientation());
	}

	/** Logging off writes Log/DUMPOFF, on removes it; the log list shows the app's log files. */
	@Test
	public void debugLogSwitchesOffAndOnAndItsFilesAreListed() throws Exception {
		SetupActivity setup = openSetup();
		File dumpOff = new File(Util.getDirectoryDocuments("Log"), "DUMPOFF");

		setup.findViewById(R.id.button_debug).performClick();
		StartApp.answerDialog(R.id.dialog_buttonNegative);	// logging off
		assertTrue(dumpOff.exists());
		assertFalse(LogDump.getDumpOn());
		assertEquals(setup.getString(R.string.strLogOFF), text(setup, R.id.setup_text_debug));

		setup.findViewById(R.id.button_debug).performClick();
		StartApp.answerDialog(R.id.dialog_buttonNegative);	// logging on
		assertFalse(dumpOff.exists());
		assertTrue(LogDump.getDumpOn());

		setup.findViewById(R.id.button_debug).performClick();
		StartApp.answerDialog(R.id.dialog_buttonPositive);	// open the logs
		ShadowActivity.IntentForResult started = shadowOf(setup).getNextStartedActivityForResult();
		assertEquals(906, started.requestCode);
		FilesActivity files = Robolectric.buildActivity(FilesActivity.class, started.intent).setup().get();
		ListView list = files.findViewById(R.id.file_list);
		assertTrue(list.getAdapter().getCount() > 0);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			String shown = texts(list.getAdapter().getView(i, null, list));
			assertTrue(shown, shown.contains("apptdump_"));
		}
	}

	/** With the EuP groups defined but no tester activated for them, the grid stays locked. */
	@Test
	public void euPGridIsLockedWithoutAnActivatedTester() throws Exception {
		StartApp.storage();
		writeEupDefinitions();
		SetupActivity setup = openSetup();

		assertEquals(EupDevGroupSelActivity.EupDevGroupStatus.NGS_ON, EupDevGroupSelActivity.currEupDevGroupStatus);
		assertFalse(setup.findViewById(R.id.button_eup_grid).isEnabled());
		assertEquals(setup.getString(R.string.strEupGridOFF), text(setup, R.id.setup_text_eup_grid));
		assertFalse(SafetyTestApplication.useEupDevGroups());
	}

	/**
	 * CALIB offers only a real tester (no demo, no manual entry); with the tester connected the
	 * calibration runs, and its values and the tester's serial number are stored.
	 */
	@Test
	public void rpeCalibrationRunsWithTheTesterAndStoresItsValues() throws Exception {
		TesterStandIn tester = new TesterStandIn(new Properties());
		TesterStandInPairing.pairBluetooth(tester);
		SetupActivity setup = openSetup();

		setup.findViewById(R.id.button_calibrpe).performClick();
		TesterDevicesActivity list = openList(setup);
		assertEquals(View.INVISIBLE, list.findViewById(R.id.bt_demo_show_layout).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.bt_manual_show_layout).getVisibility());
		connect(setup, list);
		assertTrue(StartApp.describe(setup).contains(setup.getString(R.string.setup_info_calibrpe_ask)));
		StartApp.answerDialog(R.id.dialog_buttonPositive);

		ShadowActivity.IntentForResult started = shadowOf(setup).getNextStartedActivityForResult();
		assertEquals(909, started.requestCode);
		assertEquals(ProcedureNameType.prcCalibrateRpe, SafetyTestApplication.getLastProcedureNameType());
		MeasurementsActivity calibration = Robolectric.buildActivity(MeasurementsActivity.class, started.intent).setup().get();
		String complete = calibration.getString(R.string.calibration_complete);
		long[] lastPlay = {0};
		waitFor(() -> {
			if (StartApp.describe(calibration).contains(complete)) return true;
			View play = calibration.findViewById(R.id.button_play);
			if (play.isShown() && play.isEnabled() && System.currentTimeMillis() - lastPlay[0] > 1500) {
				play.performClick();
				lastPlay[0] = System.currentTimeMillis();
			}
			return false;
		});
		StartApp.answerDialog(R.id.dialog_buttonPositive);
		assertTrue(calibration.isFinishing());
		shadowOf(setup).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		StartApp.idle();

		assertEquals(tester.getSerialNumber(), prefs().getString("CalibrateRpe_SN", null));
		assertEquals(0.120, Double.longBitsToDouble(prefs().getLong("CalibrateRpe_RSL200", 0)), 0.0005);
		String info = text(setup, R.id.setup_info);
		assertTrue(info, info.startsWith(setup.getString(R.string.setup_info_calibrpe_last)) && info.contains(tester.getSerialNumber()));
	}

	/** Logged in, the button logs out (login stays on); then it turns login off, then on again. */
	@Test
	public void loginLogsOutThenTurnsOffAndOn() throws Exception {
		StartMenuActivity start = StartApp.launch();
		start.findViewById(R.id.button_play).performClick();
		Intent devices = shadowOf(start).getNextStartedActivity();
		TesterDevicesActivity list = Robolectric.buildActivity(TesterDevicesActivity.class, devices).setup().get();
		list.findViewById(R.id.bt_demo_show_layout).performClick();
		shadowOf(start).receiveResult(devices, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		StartApp.idle();
		((EditText) ShadowDialog.getLatestDialog().findViewById(0)).setText("Anna");
		StartApp.answerDialog(R.id.dialog_buttonPositive);
		StartApp.answerDialog(R.id.dialog_buttonNegative);	// don't remember
		SetupActivity setup = openSetup(start);
		assertEquals("Anna", text(setup, R.id.setup_text_login));

		setup.findViewById(R.id.button_login).performClick();
		assertFalse(SafetyTestApplication.getLoginOK());
		assertTrue(prefs().getBoolean("LoginON", false));
		assertEquals(setup.getString(R.string.strLoginON), text(setup, R.id.setup_text_login));

		setup.findViewById(R.id.button_login).performClick();
		assertFalse(prefs().getBoolean("LoginON", true));
		assertEquals(setup.getString(R.string.strLoginOFF), text(setup, R.id.setup_text_login));

		setup.findViewById(R.id.button_login).performClick();
		assertTrue(prefs().getBoolean("LoginON", false));
	}

	@Test
	public void autoPdfTogglesOnAndOff() throws Exception {
		assertToggle(R.id.button_autopdf, R.id.setup_text_autopdf, "AutoPDF", false,
				R.string.strAutopdfOFF, R.string.strAutopdfON);
	}

	@Test
	public void polarityCheckTogglesOffAndOn() throws Exception {
		assertToggle(R.id.button_polarity, R.id.setup_text_polarity, "PolarityON", true,
				R.string.strPolON, R.string.strPolOFF);
	}

	/**
	 * Registering (the upload over SMB is in DbSyncActivityTest): an empty name is refused; the cloud
	 * refuses to register the phone, and no name is stored.
	 */
	@Test
	public void registeringRefusesAnEmptyNameAndTheCloud() throws Exception {
		SetupActivity setup = openSetup();
		setup.findViewById(R.id.button_register).performClick();
		fillDialog(" ");
		assertEquals(setup.getString(R.string.setting_val_err), ShadowToast.getTextOfLatestToast());
		fillDialog("Tablet 7");
		ShadowActivity.IntentForResult started = shadowOf(setup).getNextStartedActivityForResult();
		assertEquals(911, started.requestCode);
		DbSyncActivity sync = Robolectric.buildActivity(DbSyncActivity.class, started.intent).setup().get();
		StartApp.idle();
		StartApp.answerDialog(R.id.dialog_buttonPositive);	// only the demo DB can be synced
		sync.findViewById(R.id.layout_cloud).performClick();
		fillDialog("https://sync.example/app/", "123456_anna", "secret");
		StartApp.answerDialog(R.id.dialog_buttonNegative);	// don't save the login data

		sync.findViewById(R.id.layout_play).performClick();
		TextView status = sync.findViewById(R.id.text_status);
		String refused = sync.getString(R.string.sync_cant_register_cloud);
		waitFor(() -> status.getText().toString().contains(refused) || StartApp.describe(sync).contains(refused));

		assertEquals("", prefs().getString("RegisteredName", ""));
	}

	/** DEVKEY with no tester connected: the tester list, then the device key screen with its options. */
	@Test
	public void deviceKeyOpensForTheConnectedTester() throws Exception {
		TesterStandIn tester = new TesterStandIn(new Properties());
		TesterStandInPairing.pairBluetooth(tester);
		SetupActivity setup = openSetup();

		setup.findViewById(R.id.button_devkey).performClick();
		connect(setup, openList(setup));

		Intent devKey = shadowOf(setup).getNextStartedActivity();
		assertEquals(DevKeyActivity.class.getName(), devKey.getComponent().getClassName());
		DevKeyActivity screen = Robolectric.buildActivity(DevKeyActivity.class, devKey).setup().get();
		assertTrue(StartApp.describe(screen).contains(tester.getSerialNumber()));
		ListView options = screen.findViewById(R.id.devkey_list);
		assertEquals("RCD", ((DevkeyListItem) options.getAdapter().getItem(0)).getTxtTitle());
		// the label names the software version and the cutoff date the tester's options give
		assertEquals(SafetyTestApplication.getActivationInfo(setup), text(setup, R.id.setup_text_devkey));
	}

	@Test
	public void jsonExportTogglesOnAndOff() throws Exception {
		assertToggle(R.id.button_json, R.id.setup_text_json, "JsonOn", false,
				R.string.strJsonOFF, R.string.strJsonON);
	}

	/** The three ID options are stored together on OK. */
	@Test
	public void idOptionsAreStoredOnOk() throws Exception {
		SetupActivity setup = openSetup();

		setup.findViewById(R.id.button_idopt).performClick();
		StartApp.idle();
		for (CheckBox box : views(CheckBox.class)) box.performClick();
		views(EditText.class).get(0).setText("8");
		StartApp.answerDialog(R.id.dialog_buttonPositive);

		assertTrue(prefs().getBoolean("UniqueIdOn", false));
		assertTrue(prefs().getBoolean("LastDigBarcodeOn", false));
		assertEquals(8, prefs().getInt("FixedIdLength", 0));
		String label = text(setup, R.id.setup_text_idopt);
		assertTrue(label, label.contains(setup.getString(R.string.strIdUniqueON)) && label.endsWith("L=8"));
	}

	/** A fixed ID length outside 1-100 is refused, and nothing is stored. */
	@Test
	public void fixedIdLengthOutsideItsRangeIsRefused() throws Exception {
		SetupActivity setup = openSetup();

		setup.findViewById(R.id.button_idopt).performClick();
		StartApp.idle();
		views(CheckBox.class).get(0).performClick();	// unique IDs
		views(CheckBox.class).get(2).performClick();	// fixed length
		views(EditText.class).get(0).setText("101");
		StartApp.answerDialog(R.id.dialog_buttonPositive);

		assertEquals(setup.getString(R.string.setting_val_err), ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(prefs().getBoolean("UniqueIdOn", false));
		assertEquals(0, prefs().getInt("FixedIdLength", 0));
	}

	/** A tap on the button switches the setting from its first value and back; each state shows its label. */
	private static void assertToggle(int button, int label, String key, boolean first, int firstText, int secondText)
			throws Exception {
		SetupActivity setup = openSetup();
		assertEquals(setup.getString(firstText), text(setup, label));

		setup.findViewById(button).performClick();
		assertEquals(!first, prefs().getBoolean(key, first));
		assertEquals(setup.getString(secondText), text(setup, label));

		setup.findViewById(button).performClick();
		assertEquals(first, prefs().getBoolean(key, !first));
		assertEquals(setup.getString(firstText), text(setup, label));
	}

	/** The tester list Setup opened (request 1). */
	private static TesterDevicesActivity openList(SetupActivity setup) {
		Intent intent = shadowOf(setup).peekNextStartedActivityForResult().intent;
		assertEquals(TesterDevicesActivity.class.getName(), intent.getComponent().getClassName());
		TesterDevicesActivity list = Robolectric.buildActivity(TesterDevicesActivity.class, intent).setup().get();
		TesterStandInPairing.announce(list);
		StartApp.idle();
		return list;
	}

	/** Taps the paired stand-in in the list, waits for its detection, and hands the result back to Setup. */
	private static void connect(SetupActivity setup, TesterDevicesActivity list) throws Exception {
		ShadowActivity.IntentForResult started = shadowOf(setup).getNextStartedActivityForResult();
		assertEquals(1, started.requestCode);
		ListView bt = list.findViewById(R.id.bluetooth_devices_list_view);
		bt.getAdapter().getView(0, null, bt).findViewById(R.id.bluetooth_device_name).performClick();
		waitFor(list::isFinishing);
		shadowOf(setup).receiveResult(started.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		StartApp.idle();
	}

	/** Picks the entry at the position in the choice list of the dialog shown. */
	private static void choose(int position) {
		StartApp.idle();
		ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		StartApp.idle();
	}

	/** The views of the type in the dialog shown, in their order. */
	private static <T extends View> List<T> views(Class<T> type) {
		List<T> found = new ArrayList<>();
		collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), type, found);
		return found;
	}

	private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
		if (type.isInstance(view)) found.add(type.cast(view));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), type, found);
	}

	/**
	 * EuP/eup.def with all 16 groups defined as unused (no name): a file the app reads as valid
	 * (16 group lines of 16 types each, 39 columns).
	 */
	private static void writeEupDefinitions() throws Exception {
		StringBuilder def = new StringBuilder();
		for (int group = 1; group <= 16; group++) {
			for (int type = 0; type <= 16; type++) {
				def.append(group == 1 && type == 0 ? "#START#" : "").append('\t')
						.append(group).append(".1").append(type > 0 ? "." + type : "");
				for (int col = 2; col < 39; col++) def.append('\t');
				def.append("\r\n");
			}
		}
		FileUtils.writeStringToFile(new File(Util.getEupDirectory(), "eup.def"), def.toString(), StandardCharsets.UTF_16LE);
	}
}
