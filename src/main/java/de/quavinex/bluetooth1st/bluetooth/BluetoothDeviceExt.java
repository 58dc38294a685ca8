/*
 * Pairs a BluetoothDevice with a boolean isBLE flag; both are set once in the constructor and read
 * back through accessor methods.
 */
package de.quavinex.bluetooth1st.bluetooth;

import android.bluetooth.BluetoothDevice;

public class BluetoothDeviceExt {

    public BluetoothDevice btDevice() { return this.btDevice; }
    BluetoothDevice btDevice;

    public boolean isBLE() { return isBLE; }
    boolean isBLE;

    public BluetoothDeviceExt(BluetoothDevice btDevice, boolean isBLE) {
        this.btDevice = btDevice;
        this.isBLE = isBLE;
    }
}
