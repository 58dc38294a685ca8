/*
 * STAND-IN for the FTDI D2xx USB driver (com.ftdi.j2xx), which no registry serves: the driver of a
 * USB tester, a device. It has no USB of its own: it lists the USB testers attached to it and opens
 * them as FT_Device, which only moves bytes between the app and the attached tester. It answers
 * nothing itself.
 *
 * Hook for a stand-in tester:
 *   D2xxManager.attachDevice(description, fromDevice, toDevice)
 *     fromDevice  the bytes the tester sends to the app (FT_Device.getQueueStatus/read take them
 *                 with available()/read())
 *     toDevice    the bytes the app sends to the tester (FT_Device.write writes and flushes them)
 *   D2xxManager.detachAllDevices() empties the list.
 * Devices are listed in the order attached; a device's index is its position. Closing an FT_Device
 * leaves the streams open, so the device can be opened again.
 * A tester that talks over one InputStream/OutputStream pair plugs in over Bluetooth the same way:
 * Robolectric's ShadowBluetoothSocket offers such a pair (getInputStreamFeeder: what the tester
 * sends; getOutputStreamSink: what the app sent).
 */
package com.ftdi.j2xx;

import android.content.Context;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class D2xxManager {

	public static class D2xxException extends Exception {
		public D2xxException(String message) {
			super(message);
		}
	}

	/** One entry of the device list. */
	public static class FtDeviceInfoListNode {
		public String description;
	}

	private static final class AttachedDevice {
		final String description;
		final InputStream fromDevice;
		final OutputStream toDevice;

		AttachedDevice(String description, InputStream fromDevice, OutputStream toDevice) {
			this.description = description;
			this.fromDevice = fromDevice;
			this.toDevice = toDevice;
		}
	}

	private static final List<AttachedDevice> attached = new ArrayList<>();
	private static D2xxManager instance = null;

	/** The list as of the last createDeviceInfoList. */
	private List<AttachedDevice> deviceList = new ArrayList<>();

	public static synchronized void attachDevice(String description, InputStream fromDevice, OutputStream toDevice) {
		attached.add(new AttachedDevice(description, fromDevice, toDevice));
	}

	public static synchronized void detachAllDevices() {
		attached.clear();
	}

	public static synchronized D2xxManager getInstance(Context context) throws D2xxException {
		if (instance == null) {
			instance = new D2xxManager();
		}
		return instance;
	}

	public int createDeviceInfoList(Context context) {
		synchronized (D2xxManager.class) {
			deviceList = new ArrayList<>(attached);
		}
		return deviceList.size();
	}

	public int getDeviceInfoList(int numDevs, FtDeviceInfoListNode[] deviceList) {
		int n = Math.min(Math.min(numDevs, deviceList.length), this.deviceList.size());
		for (int i = 0; i < n; i++) {
			deviceList[i] = new FtDeviceInfoListNode();
			deviceList[i].description = this.deviceList.get(i).description;
		}
		return n;
	}

	/** Returns null when no device has this index. */
	public FT_Device openByIndex(Context context, int index) {
		if (index < 0 || index >= deviceList.size()) {
			return null;
		}
		AttachedDevice device = deviceList.get(index);
		return new FT_Device(device.fromDevice, device.toDevice);
	}
}
