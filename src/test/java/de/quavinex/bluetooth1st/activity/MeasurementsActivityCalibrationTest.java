package de.quavinex.bluetooth1st.activity;

import static de.quavinex.bluetooth1st.StartApp.openSetup;
import static de.quavinex.bluetooth1st.StartApp.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.StartApp;
import de.quavinex.bluetooth1st.bluetooth.tester.TesterStandInPairing;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Properties;

import standin.TesterStandIn;

/**
 * The RPE calibration run on the measurement screen, started from Setup (CALIB). A class of
 * its own: the tester it connects stays connected for the rest of the process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = StartApp.SCREEN)
public class MeasurementsActivityCalibrationTest {

	/** With the stand-in tester on USB the calibration runs and stores its results in the preferences. */
	@Test
	public void calibrationRunStoresTheResults() throws Exception {
		TesterStandIn tester = new TesterStandIn(new Properties());
		StartMenuActivity start = StartApp.launch();
		TesterStandInPairing.plugInUsb(tester);
		SetupActivity setup = openSetup(start);
		setup.findViewById(R.id.button_calibrpe).performClick();
		StartApp.idle();
		Intent devices = MeasurementFlow.nextOwnScreen(setup);
		TesterDevicesActivity list = Robolectric.buildActivity(TesterDevicesActivity.class, devices).setup().get();
		StartApp.idle();
		ListView usb = list.findViewById(R.id.usb_devices_list_view);
		usb.getAdapter().getView(0, null, usb).findViewById(R.id.bluetooth_device_name).performClick();
		StartApp.waitFor(list::isFinishing);
		shadowOf(setup).receiveResult(devices, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		StartApp.idle();
		assertTrue(MeasurementFlow.dialogMessage().contains(setup.getString(R.string.setup_info_calibrpe_ask)));
		StartApp.answerDialog(R.id.dialog_buttonPositive);
		MeasurementsActivity m = MeasurementFlow.next(setup, MeasurementsActivity.class);
		// each step: the probe on the contact shown, the reading, PLAY
		StartApp.waitFor(() -> {
			if (m.findViewById(R.id.button_play).isShown() && m.findViewById(R.id.button_play).isEnabled())
				m.findViewById(R.id.button_play).performClick();
			return MeasurementFlow.dialogShown();
		});
		assertTrue(MeasurementFlow.dialogMessage().contains(m.getString(R.string.calibration_complete)));
		StartApp.answerDialog(R.id.dialog_buttonPositive);
		assertTrue(m.isFinishing());
		SharedPreferences prefs = prefs();
		assertEquals(tester.getSerialNumber(), prefs.getString("CalibrateRpe_SN", ""));
		// the stand-in's test lead and extension socket read 0.120 Ohm; no 10 A option: not measured
		assertEquals(0.12, Double.longBitsToDouble(prefs.getLong("CalibrateRpe_RSL200", 0)), 1e-9);
		assertEquals(0.12, Double.longBitsToDouble(prefs.getLong("CalibrateRpe_RSV200", 0)), 1e-9);
		assertEquals(-10, Double.longBitsToDouble(prefs.getLong("CalibrateRpe_RSL10A", 0)), 1e-9);
	}

	/** In demo mode (and manual mode) there is no tester to calibrate: neither is offered, nothing starts. */
	@Test
	public void calibrationRefusesDemoAndManual() throws Exception {
		MeasurementFlow.openMeasurementMenu(false);
		assertTrue(SafetyTestApplication.getDemoMode());
		SetupActivity setup = openSetup(StartMenuActivity.myActivity);
		setup.findViewById(R.id.button_calibrpe).performClick();
		StartApp.idle();
		Intent devices = MeasurementFlow.nextOwnScreen(setup);
		TesterDevicesActivity tester = Robolectric.buildActivity(TesterDevicesActivity.class, devices).setup().get();
		assertFalse(tester.findViewById(R.id.bt_demo_show_layout).isShown());
		assertFalse(tester.findViewById(R.id.bt_manual_show_layout).isShown());
		// no tester to pick: the user goes back
		tester.onBackPressed();
		shadowOf(setup).receiveResult(devices, shadowOf(tester).getResultCode(), shadowOf(tester).getResultIntent());
		StartApp.idle();
		assertEquals(setup.getString(R.string.select_device), MeasurementFlow.dialogMessage().trim());
		assertNull(MeasurementFlow.nextOwnScreen(setup));
		assertFalse(prefs().contains("CalibrateRpe_RSL200"));
	}
}
