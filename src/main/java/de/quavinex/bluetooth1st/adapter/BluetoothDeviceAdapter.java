/*
 * Lists discovered Bluetooth devices as one clickable text row each and passes the clicked device
 * to the listener. The adapter keeps its own devices list next to ArrayAdapter's internal list.
 * add() appends to both so that positions match, and getView reads from the devices field.
 * containsDevice checks by address and transport, while add() skips entries that equals() already
 * finds in the list.
 */
package de.quavinex.bluetooth1st.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.bluetooth.BluetoothDeviceExt;
import de.quavinex.bluetooth1st.util.SizeAdjuster;

import java.util.ArrayList;

public class BluetoothDeviceAdapter extends ArrayAdapter<BluetoothDeviceExt> {

    /**
     * Public and separate from ArrayAdapter's storage. Anything changed here directly without
     * add() falls out of step with getCount().
     */
    public ArrayList<BluetoothDeviceExt> devices = new ArrayList<>();
    Activity context;
    int textViewResourceId;
    AdapterOnClickListener<BluetoothDeviceExt> listener;


    public BluetoothDeviceAdapter(Activity context, int textViewResourceId, AdapterOnClickListener<BluetoothDeviceExt> listener) {
        super(context, textViewResourceId);
        this.textViewResourceId = textViewResourceId;
        this.context = context;
        this.listener = listener;
    }

    /**
     * Two entries match only when both the address and the BLE flag are equal. The same address
     * seen over Classic BT and over BLE counts as two devices.
     */
    public boolean containsDevice(BluetoothDeviceExt device) {
        String address = device.btDevice().getAddress();
        for (BluetoothDeviceExt btDev : devices) {
            if (address.equals(btDev.btDevice().getAddress()) && device.isBLE() == btDev.isBLE()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            v = inflater.inflate(textViewResourceId, parent, false);
            // Text size is adjusted once, at inflation. Recycled views keep the size.
            SizeAdjuster.adjustTextSize(context, v, R.id.bluetooth_device_name, 30);
        }
        BluetoothDeviceExt device = devices.get(position);

        TextView nameView = (TextView) v.findViewById(R.id.bluetooth_device_name);
        // The device is stored as the view's tag so the click handler reads the device currently
        // shown in this row, even after the view is recycled for another position.
        nameView.setTag(device);
        nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BluetoothDeviceExt clicked = (BluetoothDeviceExt) view.getTag();
                if(clicked != null && listener != null)
                    listener.onClick(clicked);
            }
        });
        String name = device.btDevice().getName() + " " + (device.isBLE() ? "BLE" : "Classic BT");
        name += " " + device.btDevice().getAddress();

        nameView.setText(name);

        return v;
    }

    @Override
    public void add(BluetoothDeviceExt device) {
        // The duplicate check uses BluetoothDeviceExt.equals, not the address-and-BLE rule of
        // containsDevice. Both lists are appended together and the list view is refreshed.
        if(devices.contains(device))
            return;

        super.add(device);
        devices.add(device);
        notifyDataSetChanged();
    }


}
