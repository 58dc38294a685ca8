package de.quavinex.bluetooth1st.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.StartApp;
import de.quavinex.bluetooth1st.bluetooth.tester.TesterStandInPairing;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Properties;

import standin.TesterStandIn;

/**
 * The test sequence of appliance 00010 (VDE 0701-0702 repeat test,
 * protection class I) run with the stand-in tester connected over Bluetooth
 * (PollingMeasurementUpdaterBluetooth with ConnectionAdapter), and saved.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = StartApp.SCREEN)
public class MeasurementsActivityTesterTest {

	/** A tester with these readings (key, value, ...; see the stand-in's header). */
	private static TesterStandIn tester(String... readings) {
		Properties p = new Properties();
		for (int i = 0; i < readings.length; i += 2) p.setProperty(readings[i], readings[i + 1]);
		return new TesterStandIn(p);
	}

	/** Start, options tapped in Setup, the tester connected, login, customer 00001, appliance 00010: its measurement settings. */
	private static MeasurementSettingsActivity openSettings(TesterStandIn tester, int... setupOptions) throws Exception {
		StartMenuActivity start = StartApp.launch();
		if (setupOptions.length > 0) MeasurementFlow.setupOptions(start, setupOptions);
		TesterStandInPairing.connectBluetooth(start, tester);
		return MeasurementFlow.openMeasurementSettings(MeasurementFlow.login(start));
	}

	/** To the result screen, answering the app's question on the way. */
	private static void runToResult(MeasurementsActivity m) throws Exception {
		MeasurementFlow.runToResult(m, question -> answer(m, question));
	}

	/** The only question of a run: the test leads were never calibrated. OK. */
	private static void answer(MeasurementsActivity m, String question) {
		assertTrue(question, question.contains(m.getString(R.string.setup_info_calibrpe_notDone)));
		StartApp.answerDialog(R.id.dialog_buttonPositive);
	}

	/** FunctionName|Result|OK of each result of the test just saved (test 2: the seed holds test 1). */
	private static List<String> results(MeasurementsActivity m) {
		return MeasurementFlow.rows(m, "SELECT FunctionName, Result, OK FROM tblResults WHERE IDNumber='00010' AND TestNumber=2"
				+ " ORDER BY ResultNumber");
	}

	private static String header(MeasurementsActivity m) {
		return MeasurementFlow.rows(m, "SELECT TestResult, TesterSerialNumber FROM tblResultsHeader WHERE IDNumber='00010'"
				+ " AND TestNumber=2").get(0);
	}

	/**
	 * The whole sequence with the tester; the results hold its readings. On the way the
	 * check before the mains steps ends with STP then MON (sendStpMon), and the polarity reversal
	 * sends UP1 between the two function tests (umpolung).
	 */
	@Test
	public void testerRunIsSavedWithItsReadings() throws Exception {
		TesterStandIn tester = tester("RSL", "0.234", "MN_U", "229.0", "MN_I", "0.700", "MN_P", "160", "MN_ID", "0.080");
		MeasurementsActivity m = MeasurementFlow.openMeasurements(openSettings(tester));
		runToResult(m);

		assertEquals("OK|" + tester.getSerialNumber(), header(m));
		List<String> results = results(m);
		for (String r : new String[] {"S3PRSL|0,234 Ohm|OK", "S3PRISO|> 20,00 MOhm|OK", "S3PIDIFF|0,08 mA|OK",
				"S3PU|229 V|OK", "S3PI|0,7 A|OK", "S3PP|160 W|OK"})
			assertTrue(r + " in " + results, results.contains(r));

		String sent = String.join(" ", tester.getCommandsReceived());
		int mains = sent.indexOf("MNS");
		assertTrue(sent, sent.substring(0, mains).endsWith("STP MON "));
		int reversed = sent.indexOf("UP1");
		assertTrue(sent, reversed > mains && sent.indexOf("MNS", reversed) > reversed);
	}

	/**
	 * A protective conductor resistance over the limit fails that step and the test. A
	 * professional user (Setup) may go on after a failed step: the visual check starts all OK.
	 */
	@Test
	public void readingOverTheLimitFailsTheTest() throws Exception {
		TesterStandIn tester = tester("RSL", "0.900");
		MeasurementsSichtActivity sicht = MeasurementFlow.openVisualCheck(openSettings(tester, R.id.button_anwender));
		sicht.findViewById(R.id.button_play).performClick();
		StartApp.idle();
		MeasurementsActivity m = MeasurementFlow.next(sicht, MeasurementsActivity.class);
		TextView value = m.findViewById(R.id.value_result_val);
		View play = m.findViewById(R.id.button_play);
		StartApp.waitFor(() -> {
			if (MeasurementFlow.dialogShown()) answer(m, MeasurementFlow.dialogMessage());
			return value.getText().toString().equals("0,900 Ω") && play.isEnabled();
		});
		ImageView indicator = m.findViewById(R.id.measurements_top_panel_indicator);
		assertEquals(R.drawable.checkbox_f, shadowOf(indicator.getDrawable()).getCreatedFromResId());
		play.performClick();
		StartApp.idle();
		// not again: on to the next step
		assertTrue(MeasurementFlow.dialogMessage(), MeasurementFlow.dialogMessage().contains(m.getString(R.string.qstRepeatAtError)));
		StartApp.answerDialog(R.id.dialog_buttonNegative);
		runToResult(m);

		assertEquals("F|" + tester.getSerialNumber(), header(m));
		List<String> results = results(m);
		assertTrue(results.toString(), results.contains("S3PRSL|0,900 Ohm|F"));
		assertTrue(results.toString(), results.contains("S3PRISO|> 20,00 MOhm|OK"));
	}

	/**
	 * The extra-low voltage test (a setting of the appliance) adds the output voltage step: mains
	 * on (MON), then the larger of the AC and DC readings (USO, USD) is the result.
	 */
	@Test
	public void extraLowVoltageTestTakesTheLargerOutputVoltage() throws Exception {
		TesterStandIn tester = tester("USO", "11.5", "USD", "16.3");
		MeasurementSettingsActivity settings = openSettings(tester);
		MeasurementFlow.tapSetting(settings, settings.getString(R.string.setting_elvtest));
		MeasurementsActivity m = MeasurementFlow.openMeasurements(settings);
		runToResult(m);

		List<String> results = results(m);
		assertTrue(results.toString(), results.contains("S3PUPRB|16,3 V|OK"));
		String sent = String.join(" ", tester.getCommandsReceived());
		assertTrue(sent, sent.contains("MON USO USD"));
	}
}
