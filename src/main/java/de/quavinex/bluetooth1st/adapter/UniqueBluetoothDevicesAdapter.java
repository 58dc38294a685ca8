/*
 * Feeds a list view with Bluetooth devices and drops duplicates by address. add and remove wrap
 * each raw device in UniqueBluetoothDevice, check a companion HashSet, and only then change the
 * ArrayAdapter's own list, so the set and the list stay in step while items change through these
 * methods. getView shows each device's name and tags the row's text view with its address.
 */
package de.quavinex.bluetooth1st.adapter;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class UniqueBluetoothDevicesAdapter extends ArrayAdapter<UniqueBluetoothDevice>
{
    /**
     * Mirrors the adapter's items for constant-time duplicate checks and must be changed together
     * with the ArrayAdapter list.
     */
    Set<UniqueBluetoothDevice> devicesAddressesSet = new HashSet<UniqueBluetoothDevice>();

    int textViewResourceId;
    Activity context;

    public UniqueBluetoothDevicesAdapter(Activity context, int textViewResourceId)
    {
        super(context, textViewResourceId);
        this.textViewResourceId = textViewResourceId;
        this.context = context;
    }


    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            // Rows are inflated from the resource passed to the constructor, which must contain a
            // TextView with id android.R.id.text1.
            view = inflater.inflate(textViewResourceId, parent, false);
        }

        UniqueBluetoothDevice bluetoothDevice = super.getItem(position);
        if (bluetoothDevice == null) {
            return null;
        }


        TextView nameTextView = (TextView) view.findViewById(android.R.id.text1);
        // The address is kept as the view tag, so code holding only the row view can still tell
        // which device it shows.
        nameTextView.setTag(bluetoothDevice.getPhysicalAdress());
        nameTextView.setText(bluetoothDevice.getName());

        return view;
    }

    public void add(BluetoothDevice bluetoothDevice)
    {
        UniqueBluetoothDevice uniqueBluetoothDevice = new UniqueBluetoothDevice(bluetoothDevice);

        // A device that arrives again with the same address is ignored and triggers no refresh.
        if (devicesAddressesSet.contains(uniqueBluetoothDevice))
        {
            return;
        }
        devicesAddressesSet.add(uniqueBluetoothDevice);
        super.add(uniqueBluetoothDevice);
        notifyDataSetChanged();
    }

    public void remove(BluetoothDevice bluetoothDevice)
    {
        UniqueBluetoothDevice uniqueBluetoothDevice = new UniqueBluetoothDevice(bluetoothDevice);

        if (devicesAddressesSet.contains(uniqueBluetoothDevice))
        {
            devicesAddressesSet.remove(uniqueBluetoothDevice);
            // ArrayAdapter.remove matches by equals, so this fresh wrapper with the same address
            // removes the stored one.
            super.remove(uniqueBluetoothDevice);
            notifyDataSetChanged();
        }
    }

    public void addAllDevices(Collection<BluetoothDevice> bluetoothDevices)
    {
        for (BluetoothDevice bluetoothDevice : bluetoothDevices)
        {
            // Each element goes through the single add, so duplicates inside the collection are
            // filtered too, and notifyDataSetChanged fires once per newly added device.
            add(bluetoothDevice);
        }
    }
}
