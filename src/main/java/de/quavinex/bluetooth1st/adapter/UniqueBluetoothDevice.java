/*
 * Wraps a BluetoothDevice and copies its name and address once, in the constructor, so getName
 * keeps returning the name read at that moment. Equality and hashing depend only on the address,
 * which lets a HashSet treat two wrappers of the same device as one entry.
 */
package de.quavinex.bluetooth1st.adapter;

import android.bluetooth.BluetoothDevice;

public class UniqueBluetoothDevice
{
    private BluetoothDevice bluetoothDevice;
    private String name;
    private String physicalAdress;

    public UniqueBluetoothDevice(BluetoothDevice bluetoothDevice)
    {
        this.bluetoothDevice = bluetoothDevice;
        this.name = bluetoothDevice.getName();
        this.physicalAdress = bluetoothDevice.getAddress();
    }

    public String getName()
    {
        return name;
    }

    public String getPhysicalAdress()
    {
        return physicalAdress;
    }

    public BluetoothDevice getBluetoothDevice() {
        return this.bluetoothDevice;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if ((obj == null) || (getClass() != obj.getClass()))
        {
            return false;
        }

        UniqueBluetoothDevice other = (UniqueBluetoothDevice) obj;
        // Only the addresses are compared, so two wrappers with different names but the same
        // address are equal, matching hashCode below.
        if (this.physicalAdress.equals(other.physicalAdress))
        {
            return true;
        }

        return false;
    }

    @Override
    public int hashCode()
    {
        return this.physicalAdress.hashCode();
    }
}
