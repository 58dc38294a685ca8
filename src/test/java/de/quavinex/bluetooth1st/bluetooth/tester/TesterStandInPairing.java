package de.quavinex.bluetooth1st.bluetooth.tester;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.activity.StartMenuActivity;
import de.quavinex.bluetooth1st.activity.TesterDevicesActivity;
import de.quavinex.bluetooth1st.util.Constants;
import standin.TesterStandIn;

/**
 * Connects the stand-in tester (stubs/standin/TesterStandIn) to the app under Robolectric, through
 * the host's Bluetooth or through the FTDI USB stand-in.
 * Robolectric hands every RFCOMM socket out of one static slot (ShadowBluetoothDevice), so one
 * stand-in at a time can be paired over Bluetooth: each socket put there leads to the tester, and
 * once the app uses it (or drops it) the next one is put in place for the next connection.
 */
public class TesterStandInPairing {

	public static final String BT_NAME = "TESTER 1ST";
	public static final String BT_ADDRESS = "00:1B:35:00:00:42";
	public static final String USB_DESCRIPTION = "TESTER 1ST USB";

	private static BluetoothDevice pairedDevice = null;

	/**
	 * Switches Bluetooth on and bonds the stand-in as BT_NAME (a name the app's device list takes),
	 * a device of no particular class.
	 * Returns the bonded device.
	 */
	public static BluetoothDevice pairBluetooth(TesterStandIn tester) throws IOException {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = adapter.getRemoteDevice(BT_ADDRESS);
		shadowOf(device).setName(BT_NAME);
		shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
		shadowOf(device).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
				ReflectionHelpers.ClassParameter.from(int.class, BluetoothClass.Device.Major.UNCATEGORIZED)));
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
		pairedDevice = device;
		offerSocket(device, tester);
		return device;
	}

	/**
	 * While discovery runs, reports the paired stand-in as found, as a device answers an inquiry:
	 * call it once the device list (TesterDevicesActivity) is shown, then idle the main looper.
	 */
	public static void announce(Context context) {
		if (pairedDevice == null || !BluetoothAdapter.getDefaultAdapter().isDiscovering())
			return;
		Intent found = new Intent(BluetoothDevice.ACTION_FOUND);
		found.putExtra(BluetoothDevice.EXTRA_DEVICE, pairedDevice);
		context.sendBroadcast(found);
	}

	/**
	 * Connects the stand-in as a user does from the start screen: pairs it, PLAY, the device list,
	 * a tap on the tester, its detection, and the list's result handed back to the start screen
	 * (which then starts the measurement menu).
	 */
	public static void connectBluetooth(StartMenuActivity start, TesterStandIn tester) throws Exception {
		pairBluetooth(tester);
		start.findViewById(R.id.button_play).performClick();
		ShadowActivity.IntentForResult play = shadowOf(start).getNextStartedActivityForResult();
		TesterDevicesActivity list = Robolectric.buildActivity(TesterDevicesActivity.class, play.intent).setup().get();
		announce(list);
		shadowOf(Looper.getMainLooper()).idle();
		ListView devices = list.findViewById(R.id.bluetooth_devices_list_view);
		devices.getAdapter().getView(0, null, devices).findViewById(R.id.bluetooth_device_name).performClick();
		for (long end = System.currentTimeMillis() + 60000; !list.isFinishing() && System.currentTimeMillis() < end; ) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(start).receiveResult(play.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Plugs the stand-in into the FTDI USB stand-in as USB_DESCRIPTION. */
	public static void plugInUsb(TesterStandIn tester) {
		tester.plugInUsb(USB_DESCRIPTION);
	}

	/**
	 * Puts a new socket into Robolectric's slot and attaches the tester to its streams. When the app
	 * first sends on it, or closes it, the next socket takes its place.
	 */
	private static void offerSocket(final BluetoothDevice device, final TesterStandIn tester) throws IOException {
		ShadowBluetoothDevice.reset();
		BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.fromString(Constants.UUID_BT_SPP));
		ShadowBluetoothSocket shadow = shadowOf(socket);
		final AtomicBoolean used = new AtomicBoolean(false);
		InputStream fromApp = new FilterInputStream(shadow.getOutputStreamSink()) {
			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				try {
					int n = super.read(b, off, len);
					next();
					return n;
				} catch (IOException e) {
					next();
					throw e;
				}
			}

			private void next() throws IOException {
				if (!used.getAndSet(true) && device == pairedDevice)
					offerSocket(device, tester);
			}
		};
		tester.attach(fromApp, shadow.getInputStreamFeeder());
	}
}
