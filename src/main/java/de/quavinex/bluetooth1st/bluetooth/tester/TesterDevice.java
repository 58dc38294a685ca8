/*
 * Holds the link to one tester, either a USB device or a Bluetooth device, and builds a display
 * name for it from the last device type and serial number seen by the application.
 */
package de.quavinex.bluetooth1st.bluetooth.tester;

import de.quavinex.bluetooth1st.activity.SafetyTestApplication;
import de.quavinex.bluetooth1st.bluetooth.BluetoothDeviceExt;

@SuppressWarnings({"SpellCheckingInspection"})
public class TesterDevice {

    private FtdiUsbDevice ftdiUsbDevice = null;
    private BluetoothDeviceExt bluetoothDeviceExt = null;

    public TesterDevice(FtdiUsbDevice ftdiUsbDevice) {
        this.ftdiUsbDevice = ftdiUsbDevice;
        this.bluetoothDeviceExt = null;
    }

    public TesterDevice(BluetoothDeviceExt bluetoothDeviceExt) {
        this.ftdiUsbDevice = null;
        this.bluetoothDeviceExt = bluetoothDeviceExt;
    }

    // The setters do not clear the other link, so both links can be set; getName then prefers
    // Bluetooth.
    public void setFtdiUsbDevice(FtdiUsbDevice ftdiUsbDevice) {
        this.ftdiUsbDevice = ftdiUsbDevice;
    }
    public FtdiUsbDevice getFtdiUsbDevice() {
        return this.ftdiUsbDevice;
    }

    public void setBluetoothDeviceExt(BluetoothDeviceExt bluetoothDeviceExt) {
        this.bluetoothDeviceExt = bluetoothDeviceExt;
    }
    public BluetoothDeviceExt getBluetoothDeviceExt() {
        return this.bluetoothDeviceExt;
    }

    // Uses the last type description with the serial number on a second line, or the link's own
    // device name when the description is empty. The prefix names the link: Bluetooth is checked
    // first, as BLE or BT, then USB. With neither link the result is empty.
    public String getName() {
        String sName = SafetyTestApplication.getLastDeviceTypeDscr();
        if (!sName.isEmpty()) {
            sName += ("\n" + SafetyTestApplication.getLastDeviceSN());
        }
        if (null != bluetoothDeviceExt) {
            if (bluetoothDeviceExt.isBLE()) {
                return "BLE: " + (sName.isEmpty()? bluetoothDeviceExt.btDevice().getName() : sName);
            } else {
                return "BT: "  + (sName.isEmpty()? bluetoothDeviceExt.btDevice().getName() : sName);
            }
        }
        if (null != ftdiUsbDevice) {
            return "USB: " + (sName.isEmpty()? ftdiUsbDevice.getName() : sName);
        }
        return "";
    }
}
