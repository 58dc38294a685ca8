package de.quavinex.bluetooth1st.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.StartApp;
import de.quavinex.bluetooth1st.db.ApplianceData;
import de.quavinex.bluetooth1st.db.ApplianceDataSource;
import de.quavinex.bluetooth1st.db.DefaultRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** The test options of the appliance before a test (demo mode, seed appliance 00010). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = StartApp.SCREEN)
public class MeasurementSettingsActivityTest {

	/** Options changed by tap and by dialog are saved to the appliance on PLAY. */
	@Test
	public void optionsAreSavedToTheAppliance() throws Exception {
		MeasurementSettingsActivity settings = MeasurementFlow.openMeasurementSettings(false);
		// the seed's last test is from 2024: no warning
		assertNull(MeasurementFlow.dialogMessage());
		MeasurementFlow.tapSetting(settings, "Class II parts");
		MeasurementFlow.tapSetting(settings, "Cable length");
		MeasurementFlow.chooseInDialog("2,5 qmm");
		MeasurementFlow.chooseInDialog("20 m");
		MeasurementFlow.openVisualCheck(settings);
		assertEquals("X|20 m|2,5 qmm", MeasurementFlow.rows(settings,
				"SELECT IsolatedParts, CableLength, CableCrossection FROM tblIDNumbers WHERE IDNumber='00010'").get(0));
	}

	/** SELV/PELV needs class II parts and switches them on; Back asks to save the change. */
	@Test
	public void selvSwitchesClassIIPartsOnAndBackAsksToSave() throws Exception {
		MeasurementSettingsActivity settings = MeasurementFlow.openMeasurementSettings(false);
		MeasurementFlow.tapSetting(settings, "SELV / PELV");
		settings.onBackPressed();
		StartApp.idle();
		assertTrue(MeasurementFlow.dialogMessage(), MeasurementFlow.dialogMessage().contains(settings.getString(R.string.qst_save_changes)));
		StartApp.answerDialog(R.id.dialog_buttonPositive);
		assertTrue(settings.isFinishing());
		assertEquals("X|SELV", MeasurementFlow.rows(settings,
				"SELECT IsolatedParts, ELV FROM tblIDNumbers WHERE IDNumber='00010'").get(0));
	}

	/** TEST MODE switches the VDE 0701-0702 test to repair; the saved test is a repair. */
	@Test
	public void testModeSwitchesToRepair() throws Exception {
		MeasurementSettingsActivity settings = MeasurementFlow.openMeasurementSettings(false);
		TextView norm = settings.findViewById(R.id.settings_list_top_norm);
		assertEquals(settings.getString(R.string.norm_07012schedule), norm.getText().toString());
		settings.findViewById(R.id.button_testmode).performClick();
		StartApp.idle();
		assertEquals(settings.getString(R.string.norm_07012repair), norm.getText().toString());
		assertTrue(MeasurementFlow.dialogMessage().contains(settings.getString(R.string.testModeMsgRepair)));
		StartApp.answerDialog(R.id.dialog_buttonPositive);
		MeasurementsActivity m = MeasurementFlow.openMeasurements(settings);
		MeasurementFlow.stopAndSave(m);
		String procedure = MeasurementFlow.rows(m, "SELECT ProcedureName FROM tblResultsHeader WHERE TestNumber=2").get(0);
		assertEquals(SafetyTestApplication.TestType701.TestType701_repair, SafetyTestApplication.TestType701.findTestMode(procedure));
	}

	/** A last result OK of today is shown, with a warning; NO leaves the test. */
	@Test
	public void recentOkTestWarns() throws Exception {
		MeasurementFlow.beforePlay = start -> {
			// a test of this appliance passed today
			ApplianceDataSource ds = new ApplianceDataSource(start, DefaultRepository.getInstance(start));
			ds.open();
			ApplianceData a = ds.getFoundApplianceData("00001", "00010");
			a.setLastTest(new Date());
			a.setTestResult("OK");
			ds.saveApplianceData(a);
			ds.close();
		};
		MeasurementSettingsActivity settings = MeasurementFlow.openMeasurementSettings(false);
		String today = new SimpleDateFormat("dd.MM.yyyy").format(new Date());
		String info = ((TextView) settings.findViewById(R.id.measurement_setting_top_panel_info)).getText().toString();
		assertTrue(info, info.contains(today) && info.contains("OK"));
		String warning = MeasurementFlow.dialogMessage();
		assertTrue(warning, warning != null && warning.contains(today));
		StartApp.answerDialog(R.id.dialog_buttonNegative);
		assertTrue(settings.isFinishing());
	}
}
