package de.quavinex.bluetooth1st.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.bluetooth.tester.FtdiUsbDevice;
import de.quavinex.bluetooth1st.util.SizeAdjuster;

import java.util.ArrayList;

/**
 * Adapter for showing fdti usb devices in a list.
 * 
 */
public class FtdiUsbDevicesAdapter extends ArrayAdapter<FtdiUsbDevice> {

	/**
	 * This is a separate copy of the items. It serves the duplicate check in add and the lookup in
	 * getView, so it must grow in step with the superclass list.
	 */
	ArrayList<FtdiUsbDevice> devices = new ArrayList<FtdiUsbDevice>();

	int textViewResourceId;

	Activity context;

	AdapterOnClickListener<FtdiUsbDevice> listener;

	/**
	 * Constructor.
	 * 
	 * @param context		the activity that displays the list of usb devices
	 * @param textViewResourceId	the layout resource id for one list item
	 * @param listener		a click listener for one list item
	 */
	public FtdiUsbDevicesAdapter(Activity context, int textViewResourceId, AdapterOnClickListener<FtdiUsbDevice> listener) {
		super(context, textViewResourceId);
		this.textViewResourceId = textViewResourceId;
		this.context = context;
		this.listener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        
		if (convertView == null) {
			convertView = context.getLayoutInflater().inflate(textViewResourceId, parent, false);

            // The text size is set only when a row is inflated; recycled rows keep the size they
            // already have.
            SizeAdjuster.adjustTextSize(context, convertView, R.id.bluetooth_device_name, 30);
		}

		final FtdiUsbDevice device = devices.get(position);
        
        TextView name = (TextView) convertView.findViewById(R.id.bluetooth_device_name);
        // The tag is rewritten on every bind, so a recycled row reports the device it currently
        // shows rather than the one it was created for.
        name.setTag(device);

        name.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	FtdiUsbDevice clicked = (FtdiUsbDevice)v.getTag();
            	// The listener may be null; clicks are then ignored.
            	if (clicked != null && listener != null) {
            		listener.onClick(clicked);
            	}
            }
        });
        
        name.setText(device.getName());

		return convertView;
	}

	/**
	 * Overwritten add-method to check for duplicates. If the new device
	 * is contained in the list it won't be added.
	 * 
	 * @param usbDevice	the usb device to add to the list
	 */
	@Override
	public void add(FtdiUsbDevice usbDevice) {
		// Duplicates are judged by FtdiUsbDevice.equals. A device equal to one already listed is
		// silently ignored.
		if (devices.contains(usbDevice)) {
			return;
		}
		// Both lists are updated together so that the count the superclass reports matches the
		// indexes getView reads from devices.
		super.add(usbDevice);
		devices.add(usbDevice);

		notifyDataSetChanged();
	}

	/**
	 * Clears both lists together, so a new detection can add the same devices again.
	 */
	@Override
	public void clear() {
		devices.clear();
		super.clear();
	}

}
