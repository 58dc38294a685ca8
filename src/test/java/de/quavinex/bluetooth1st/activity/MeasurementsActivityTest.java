/*
 * Runs whole tests on the measurement screen under Robolectric with native graphics, driven
 * through MeasurementFlow: open the settings of appliance 00010, open the measurement screen, let
 * readings arrive, then save, reset, make the PDF or press END. Results are checked in
 * tblResultsHeader, tblResults and tblIDNumbers and in files under the documents and report
 * directories. The hook MeasurementFlow.beforePlay is set before the settings are opened and
 * applies a change on the start screen, such as export options, AutoPDF or the backup counter. The
 * seed already holds one test of the appliance, so the test saved here is TestNumber 2.
 */
package de.quavinex.bluetooth1st.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.StartApp;
import de.quavinex.bluetooth1st.pdf.GenerateReportActivity;
import de.quavinex.bluetooth1st.util.Util;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** The measurement screen: the test sequence, the result screen, saving, PDF and END. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = StartApp.SCREEN)
public class MeasurementsActivityTest {

	/** A whole demo test of appliance 00010, saved with its JSON export. */
	@Test
	public void demoRunIsSavedWithJsonExport() throws Exception {
		// Turns the JSON export on in Setup, so saving the test writes measurements.json.
		MeasurementFlow.beforePlay = start -> MeasurementFlow.setupOptions(start, R.id.button_json);
		MeasurementsActivity m = MeasurementFlow.openMeasurements(MeasurementFlow.openMeasurementSettings(false));
		// Waits until the first step shows a reading judged OK before taking the screenshot.
		StartApp.waitFor(() -> MeasurementFlow.indicatorOk(m));
		StartApp.screenshot(m, new File("target/measurement-demo.png"));
		MeasurementFlow.runToResult(m);
		StartApp.screenshot(m, new File("target/measurement-result.png"));

		List<String> header = MeasurementFlow.rows(m, "SELECT TestNumber, TestResult, TesterSerialNumber, ProcedureName"
				+ " FROM tblResultsHeader WHERE CustomerNumber='00001' AND IDNumber='00010' ORDER BY TestNumber");
		// Two rows: the seed's earlier test and this one; ORDER BY TestNumber puts the new test at
		// index 1.
		assertEquals(2, header.size());
		// A demo run is saved with DEMO as the tester serial number; the trailing pipe leaves
		// ProcedureName unchecked.
		assertTrue(header.get(1), header.get(1).startsWith("2|OK|DEMO|"));
		List<String> results = MeasurementFlow.rows(m, "SELECT FunctionName, Result, OK FROM tblResults"
				+ " WHERE IDNumber='00010' AND TestNumber=2 ORDER BY ResultNumber");
		// rows joins the columns with '|'. If no S3PRSL row exists, orElse returns the whole list
		// as text, so the next assertion fails and shows that list instead of throwing.
		String rpe = results.stream().filter(r -> r.startsWith("S3PRSL|")).findFirst().orElse(results.toString());
		// Accepts 0,000 to 0,099 Ohm, with a decimal comma and three decimals.
		assertTrue(rpe, rpe.matches("S3PRSL\\|0,0\\d\\d Ohm\\|OK"));
		List<String> appliance = MeasurementFlow.rows(m, "SELECT TestNumber, TestResult, LastTest FROM tblIDNumbers"
				+ " WHERE IDNumber='00010'");
		// LastTest is stored as an ISO date and must begin with today's date.
		assertTrue(appliance.get(0), appliance.get(0).startsWith("2|OK|" + new SimpleDateFormat("yyyy-MM-dd").format(new Date())));

		File json = new File(Util.getDirectoryDocuments(""), "measurements.json");
		JSONObject o = new JSONObject(new String(Files.readAllBytes(json.toPath()), "UTF-8"));
		assertEquals("00010", o.getJSONObject("appliance").getString("idNumber"));
		assertTrue(o.getJSONObject("test").getBoolean("passed"));
		JSONObject measured = o.getJSONObject("measurements");
		// "S3PRSL|" is 7 characters, so for "S3PRSL|0,042 Ohm|OK" substring(7, 12) gives "0,042",
		// which parses as 0.042 once the comma becomes a point.
		assertEquals(Double.parseDouble(rpe.substring(7, 12).replace(',', '.')),
				measured.getJSONObject("protectiveConductorResistance").getDouble("value"), 1e-9);
		// the appliance's cable carries the RPE reading; the extension-lead entry stays empty for it
		assertEquals(measured.getJSONObject("protectiveConductorResistance").getDouble("value"),
				measured.getJSONObject("protectiveConductorResistanceCable").getDouble("value"), 1e-9);
		// isNull is true for a JSON null and also when the key is absent.
		assertTrue(measured.getJSONObject("protectiveConductorResistanceExtensionLead").isNull("value"));
		assertFalse(o.getJSONObject("appliance").getBoolean("differentialCurrentLimit10mA"));
	}

	/** RESET repeats the step: its readings start over. */
	@Test
	public void resetRepeatsTheStep() throws Exception {
		MeasurementsActivity m = MeasurementFlow.openMeasurements(MeasurementFlow.openMeasurementSettings(false));
		TextView title = m.findViewById(R.id.measurements_top_panel_title);
		TextView max = m.findViewById(R.id.value_result_val_max);
		StartApp.waitFor(() -> MeasurementFlow.indicatorOk(m));
		String rpe = title.getText().toString();
		// Max holds the highest reading of the step so far, shown with a decimal comma.
		assertTrue(max.getText().toString(), max.getText().toString().matches("Max: 0,0\\d\\d Ω"));
		m.findViewById(R.id.button_reset).performClick();
		StartApp.idle();
		assertEquals(rpe, title.getText().toString());
		// Right after RESET the maximum is cleared to "---", while the title shows that the step
		// has not changed.
		assertEquals("Max: ---", max.getText().toString());
		// New readings then arrive for the same step.
		StartApp.waitFor(() -> MeasurementFlow.indicatorOk(m));
		assertEquals(rpe, title.getText().toString());
	}

	/** In manual mode each reading is typed into the app's value dialog, checked, and saved. */
	@Test
	public void manualValuesAreTypedInAndSaved() throws Exception {
		// true opens the settings in manual mode, so readings come from the value dialog instead
		// of a tester.
		MeasurementsActivity m = MeasurementFlow.openMeasurements(MeasurementFlow.openMeasurementSettings(true));
		StartApp.waitFor(MeasurementFlow::dialogShown);
		assertTrue(MeasurementFlow.dialogMessage(), MeasurementFlow.dialogMessage().contains("Ω"));
		// 100000 is rejected: the error toast appears and the dialog stays open for another entry.
		StartApp.typeInDialog("100000");
		StartApp.answerDialog(R.id.dialog_buttonPositive);
		assertEquals(m.getString(R.string.setting_val_err), ShadowToast.getTextOfLatestToast());
		assertTrue(MeasurementFlow.dialogShown());
		// The value is typed with a decimal comma and is later shown with three decimals as 0,150.
		StartApp.typeInDialog("0,15");
		StartApp.answerDialog(R.id.dialog_buttonPositive);
		TextView title = m.findViewById(R.id.measurements_top_panel_title);
		String rpe = title.getText().toString();
		StartApp.waitFor(() -> MeasurementFlow.indicatorOk(m) && m.findViewById(R.id.button_play).isEnabled());
		assertEquals("0,150 Ω", ((TextView) m.findViewById(R.id.value_result_val)).getText().toString());
		m.findViewById(R.id.button_play).performClick();
		// A changed title marks that PLAY has moved on to the next step.
		StartApp.waitFor(() -> !title.getText().toString().equals(rpe));
		MeasurementFlow.stopAndSave(m);
		List<String> results = MeasurementFlow.rows(m, "SELECT FunctionName, Result, OK FROM tblResults WHERE TestNumber=2");
		assertTrue(results.toString(), results.contains("S3PRSL|0,150 Ohm|OK"));
		assertEquals("F|SN123", MeasurementFlow.rows(m, "SELECT TestResult, TesterSerialNumber FROM tblResultsHeader WHERE TestNumber=2").get(0));
	}

	/** PROTOCOL makes the PDF of this test; with the PDF made the test screen closes. */
	@Test
	public void protocolMakesThePdfOfThisTest() throws Exception {
		MeasurementsActivity m = MeasurementFlow.openMeasurements(MeasurementFlow.openMeasurementSettings(false));
		// The test is saved first, so a test row exists for the PDF to describe.
		MeasurementFlow.stopAndSave(m);
		m.findViewById(R.id.button_protocol).performClick();
		StartApp.idle();
		Intent pdf = shadowOf(m).getNextStartedActivity();
		GenerateReportActivity report = Robolectric.buildActivity(GenerateReportActivity.class, pdf).setup().get();
		String name = ((EditText) report.findViewById(R.id.edit_text_save_pdf_filename)).getText().toString();
		// The proposed file name begins with customer number, appliance number and the date with
		// underscores.
		assertTrue(name, name.startsWith("00001-00010-" + new SimpleDateFormat("yyyy_MM_dd").format(new Date())));
		report.findViewById(R.id.button_protocol).performClick();
		StartApp.waitFor(report::isFinishing);
		assertTrue(new File(Util.getReportDirectory(), name).exists());
		// The header of test 2 stores the PDF's file name in Protocol.
		assertEquals(name, MeasurementFlow.rows(m, "SELECT Protocol FROM tblResultsHeader WHERE TestNumber=2").get(0));
		// Robolectric does not pass results between activities built separately, so the report's
		// result code and intent are delivered to the measurement screen by hand.
		shadowOf(m).receiveResult(pdf, shadowOf(report).getResultCode(), shadowOf(report).getResultIntent());
		StartApp.idle();
		assertTrue(m.isFinishing());
	}

	/** With AutoPDF on, END makes the PDF first. */
	@Test
	public void endMakesThePdfWithAutoPdfOn() throws Exception {
		MeasurementFlow.beforePlay = start -> MeasurementFlow.setupOptions(start, R.id.button_autopdf);
		MeasurementsActivity m = MeasurementFlow.openMeasurements(MeasurementFlow.openMeasurementSettings(false));
		MeasurementFlow.stopAndSave(m);
		m.findViewById(R.id.button_end).performClick();
		StartApp.idle();
		Intent pdf = shadowOf(m).getNextStartedActivity();
		assertEquals(GenerateReportActivity.class.getName(), pdf.getComponent().getClassName());
		assertTrue(pdf.getBooleanExtra("AutoPDF", false));
		// END waits for the report screen's result instead of closing at once.
		assertFalse(m.isFinishing());
		// the report screen is left without a PDF: the test screen closes all the same
		shadowOf(m).receiveResult(pdf, Activity.RESULT_CANCELED, null);
		StartApp.idle();
		// A cancelled report still closes the test screen.
		assertTrue(m.isFinishing());
	}

	/** END closes the test; the 20th saved test backs the database up to AutoBackup. */
	@Test
	public void endBacksUpEveryTwentiethTest() throws Exception {
		// 19 tests were saved since the last backup
		MeasurementFlow.beforePlay = start -> SafetyTestApplication.saveProfileNumberOfTestsBeforeSafeBackup(start, 19);
		MeasurementsActivity m = MeasurementFlow.openMeasurements(MeasurementFlow.openMeasurementSettings(false));
		MeasurementFlow.stopAndSave(m);
		m.findViewById(R.id.button_end).performClick();
		StartApp.waitFor(m::isFinishing);
		// Backups are found by their file-name prefix in the AutoBackup folder.
		File[] backups = Util.getDirectoryDocuments("AutoBackup").listFiles((dir, n) -> n.startsWith("pcdrdata_autoBackup_"));
		assertEquals(1, backups.length);
		// The counter starts at 19, the save makes it 20, the backup runs and the count is reset
		// to 0.
		assertEquals(0, SafetyTestApplication.readProfileNumberOfTestsBeforeSafeBackup(m));
	}

	/** A single measurement (demo) ends on PLAY without saving anything. */
	@Test
	public void singleMeasurementEndsWithoutSaving() throws Exception {
		MeasurementMenuActivity menu = MeasurementFlow.openMeasurementMenu(false);
		menu.findViewById(R.id.button_single).performClick();
		StartApp.idle();
		// protective conductor resistance, then its first parameter
		MeasurementFlow.chooseInDialogAt(0);
		// The second dialog offers the test's parameters; index 0 picks the first.
		MeasurementFlow.chooseInDialogAt(0);
		MeasurementsActivity m = MeasurementFlow.next(menu, MeasurementsActivity.class);
		StartApp.waitFor(() -> m.findViewById(R.id.button_play).isEnabled());
		m.findViewById(R.id.button_play).performClick();
		StartApp.waitFor(m::isFinishing);
		// Only the seed's header row remains, so the single measurement saved nothing.
		assertEquals(1, MeasurementFlow.rows(m, "SELECT * FROM tblResultsHeader").size());
	}

	/** The screen made again from its saved state during a test keeps the 10 A choice. */
	@Test
	public void aRecreatedScreenKeepsThe10AChoice() throws Exception {
		MeasurementsActivity m = MeasurementFlow.openMeasurements(MeasurementFlow.openMeasurementSettings(false));
		// Turns on the 10 A option for the RPE step.
		m.findViewById(R.id.button_10a).performClick();
		// A non-null bundle makes onCreate take its restore path; the 10 A choice must still be
		// set after this second screen is created.
		Robolectric.buildActivity(MeasurementsActivity.class, m.getIntent()).setup(new Bundle());
		assertTrue(SafetyTestApplication.getRpe10A());
	}
}
