/*
 * Robolectric tests of the tester list that Setup's BLUETOOTH opens: demo mode, manual entry of a
 * device type and serial number, refusal of a blank type, a USB rescan, and the filtering of
 * Bluetooth discovery results. openList clicks the button, checks which activity was started and
 * builds it from that intent. handBack passes the list's result code and result intent to Setup,
 * which then sets the mode flags and its Bluetooth text. Steps that post work are followed by
 * StartApp.idle, so the assertions see the finished screen.
 */
package de.quavinex.bluetooth1st.activity;

import static de.quavinex.bluetooth1st.StartApp.openSetup;
import static de.quavinex.bluetooth1st.StartApp.prefs;
import static de.quavinex.bluetooth1st.StartApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.StartApp;
import de.quavinex.bluetooth1st.bluetooth.tester.TesterStandInPairing;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Properties;

import standin.TesterStandIn;

/**
 * The tester list (demo, manual entry, rescan; connecting a tester over
 * Bluetooth and USB, are in bluetooth/tester/DeviceDetectionTest), opened from Setup's BLUETOOTH.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = StartApp.SCREEN)
public class TesterDevicesActivityTest {

	/** The demo button hands btTest back; Setup shows DEMO. */
	@Test
	public void demoModeIsChosenAndShownInSetup() throws Exception {
		SetupActivity setup = openSetup();
		TesterDevicesActivity list = openList(setup);

		// Choosing demo finishes the list straight away, so the result can be handed back without
		// further input.
		list.findViewById(R.id.bt_demo_show_layout).performClick();
		handBack(setup, list);

		assertTrue(SafetyTestApplication.getDemoMode());
		assertFalse(SafetyTestApplication.getManualMode());
		assertEquals("DEMO", text(setup, R.id.setup_text_bluetooth));
	}

	/** Manual entry asks the device type, then its serial number; both are kept for the next time. */
	@Test
	public void manualEntryStoresTypeAndSerialNumber() throws Exception {
		SetupActivity setup = openSetup();
		TesterDevicesActivity list = openList(setup);

		// Manual entry opens two dialogs in turn; typeAndOk always fills the latest dialog, so the
		// first call answers the type and the second the serial number.
		list.findViewById(R.id.bt_manual_show_layout).performClick();
		StartApp.idle();
		typeAndOk("Insulation meter 500");
		typeAndOk("SN-4711");
		// The result intent marks manual mode with btManual set to true.
		assertTrue(shadowOf(list).getResultIntent().getBooleanExtra("btManual", false));
		handBack(setup, list);

		assertTrue(SafetyTestApplication.getManualMode());
		assertEquals(setup.getString(R.string.setup_bt_manual), text(setup, R.id.setup_text_bluetooth));
		// Both values are kept in the preferences under ManualDevType and ManualDevSN, for the
		// next time the dialog is used.
		assertEquals("Insulation meter 500", prefs().getString("ManualDevType", null));
		assertEquals("SN-4711", prefs().getString("ManualDevSN", null));
	}

	/** An empty type is refused and the dialog stays. */
	@Test
	public void manualEntryRefusesAnEmptyType() throws Exception {
		TesterDevicesActivity list = openList(openSetup());

		list.findViewById(R.id.bt_manual_show_layout).performClick();
		StartApp.idle();
		// A type made only of spaces counts as empty.
		typeAndOk("  ");

		// The refusal shows the setting_val_err toast, the dialog stays open and the list does not
		// finish.
		assertEquals(list.getString(R.string.setting_val_err), ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(list.isFinishing());
	}

	/** A tester plugged in while the list is open shows after a rescan, and stays after another. */
	@Test
	public void rescanFindsATesterPluggedInLater() throws Exception {
		TesterDevicesActivity list = openList(openSetup());
		ListView usb = list.findViewById(R.id.usb_devices_list_view);
		// No USB tester is listed before one is plugged in.
		assertEquals(0, usb.getAdapter().getCount());

		// The USB tester is plugged in after the list has already opened, so only the rescan can
		// find it.
		TesterStandInPairing.plugInUsb(new TesterStandIn(new Properties()));
		list.findViewById(R.id.bt_restart_discovery).performClick();
		StartApp.idle();

		assertEquals(1, usb.getAdapter().getCount());
		// The row shows the USB description of the tester that was plugged in.
		assertEquals(TesterStandInPairing.USB_DESCRIPTION, text(usb.getAdapter().getView(0, null, usb), R.id.bluetooth_device_name));

		list.findViewById(R.id.bt_restart_discovery).performClick();
		StartApp.idle();
		// A second rescan finds the same tester again and still shows one row, not two.
		assertEquals(1, usb.getAdapter().getCount());
	}

	/** Bluetooth discovery lists only devices whose names a tester has. */
	@Test
	public void discoveryListsOnlyTesterNames() throws Exception {
		TesterDevicesActivity list = openList(openSetup());

		// Two devices answer the discovery, but only the second has a tester name.
		found(list, "00:1B:35:00:00:01", "Headset 300");
		found(list, "00:1B:35:00:00:02", "ML PAT tester");
		ListView bt = list.findViewById(R.id.bluetooth_devices_list_view);

		assertEquals(1, bt.getAdapter().getCount());
		// contains is used because the row text may hold more than the device name.
		assertTrue(text(bt.getAdapter().getView(0, null, bt), R.id.bluetooth_device_name).contains("ML PAT tester"));
	}

	/** BLUETOOTH in Setup: the tester list. */
	private static TesterDevicesActivity openList(SetupActivity setup) {
		setup.findViewById(R.id.button_bluetooth).performClick();
		Intent intent = shadowOf(setup).getNextStartedActivity();
		assertEquals(TesterDevicesActivity.class.getName(), intent.getComponent().getClassName());
		TesterDevicesActivity list = Robolectric.buildActivity(TesterDevicesActivity.class, intent).setup().get();
		StartApp.idle();
		return list;
	}

	private static void handBack(SetupActivity setup, TesterDevicesActivity list) {
		assertTrue(list.isFinishing());
		// The list's own intent serves as the request, and its result code and result intent are
		// delivered to Setup as if the list had returned.
		shadowOf(setup).receiveResult(list.getIntent(), shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		StartApp.idle();
	}

	private static void typeAndOk(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(0)).setText(text);
		StartApp.answerDialog(R.id.dialog_buttonPositive);
	}

	/** A Bluetooth device answers the discovery. */
	private static void found(Context context, String address, String name) {
		// getRemoteDevice makes a device object for the address, and the shadow gives it the name
		// that the name filter checks.
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		shadowOf(device).setName(name);
		// The ACTION_FOUND broadcast carries the device in EXTRA_DEVICE, the form a discovery
		// result takes, and the open list receives it.
		context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		StartApp.idle();
	}
}
