/*
 * Checks that choosing a TesterStandIn in the device list ends with the tester detected, once over
 * Bluetooth and once over the FTDI USB path. startApp runs before each test: it grants
 * permissions, sets up the start menu, clears FTDI devices and makes a new tester. Each test then
 * builds TesterDevicesActivity, taps the list's single row through choose and waits for the screen
 * to finish. assertDetected reads the result intent and the meter type, serial number and device
 * name held statically in SafetyTestApplication. Only the Bluetooth test has to announce the
 * device and idle the main looper before the list is read.
 */
package de.quavinex.bluetooth1st.bluetooth.tester;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.ftdi.j2xx.D2xxManager;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.StartApp;
import de.quavinex.bluetooth1st.activity.SafetyTestApplication;
import de.quavinex.bluetooth1st.activity.StartMenuActivity;
import de.quavinex.bluetooth1st.activity.TesterDevicesActivity;
import de.quavinex.bluetooth1st.enumerate.MeterType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Properties;

import standin.TesterStandIn;

/**
 * Choosing a tester in the device list connects it and runs DeviceDetection to its end: the app
 * then holds the model and serial number the tester reported.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceDetectionTest {

	/**
	 * A new tester is made for each test in startApp; assertDetected compares its serial number
	 * with the one the app stored.
	 */
	private TesterStandIn tester;

	@Before
	public void startApp() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
				Manifest.permission.BLUETOOTH_CONNECT);
		Robolectric.buildActivity(StartMenuActivity.class).setup();
		// Done before any plugInUsb, so the USB list's single-row check in choose can only see the
		// tester this test plugs in.
		D2xxManager.detachAllDevices();
		tester = new TesterStandIn(new Properties());
	}

	@Test
	public void bluetoothTesterIsDetected() throws Exception {
		// Pairing comes before the screen is built, so the bonded device is already in the adapter
		// when the list is set up.
		TesterStandInPairing.pairBluetooth(tester);
		TesterDevicesActivity screen = Robolectric.buildActivity(TesterDevicesActivity.class).setup().get();
		// announce only broadcasts while discovery runs, so it has to follow setup; idling the
		// main looper then delivers ACTION_FOUND before choose counts the rows.
		TesterStandInPairing.announce(screen);
		shadowOf(Looper.getMainLooper()).idle();

		choose(screen, R.id.bluetooth_devices_list_view);
		assertDetected(screen);
	}

	@Test
	public void usbTesterIsDetected() throws Exception {
		// The tester is plugged in before the screen is built, and this path has no announce step.
		TesterStandInPairing.plugInUsb(tester);
		TesterDevicesActivity screen = Robolectric.buildActivity(TesterDevicesActivity.class).setup().get();

		choose(screen, R.id.usb_devices_list_view);
		assertDetected(screen);
	}

	/** Taps the first entry of the list and waits for the detection to close the screen. */
	private static void choose(Activity screen, int listId) throws Exception {
		ListView list = screen.findViewById(listId);
		// Exactly one row is required, so the tap at index 0 is known to hit the tester.
		assertEquals(1, list.getAdapter().getCount());
		// The row is built straight from the adapter with a null convertView, so a new view is
		// made, and the click goes to the name view inside that row.
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.bluetooth_device_name).performClick();
		// assertDetected checks isFinishing again, so a wait that ends without the screen
		// finishing still fails the test.
		StartApp.waitFor(screen::isFinishing);
	}

	private void assertDetected(Activity screen) {
		assertTrue(screen.isFinishing());
		// false is the default when the extra is missing, so a result without testerDeviceSelected
		// fails here.
		assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("testerDeviceSelected", false));
		// Both the Bluetooth and the USB path expect METERTYPE_1ST for this tester.
		assertEquals(MeterType.METERTYPE_1ST, SafetyTestApplication.getSelectedMeterType());
		assertEquals(tester.getSerialNumber(), SafetyTestApplication.getLastDeviceSN());
		// the chosen tester is named by its model and serial number
		assertTrue(SafetyTestApplication.getTesterDevice().getName().endsWith(
				SafetyTestApplication.getLastDeviceTypeDscr() + "\n" + tester.getSerialNumber()));
	}
}
