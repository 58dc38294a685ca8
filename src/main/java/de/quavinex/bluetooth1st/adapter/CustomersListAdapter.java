/*
 * Shows customers as list rows with customer number, name and appliance count, and marks selected
 * rows by their background colour. addCustomers and addItem wrap each CustomerData in a new
 * unselected CustomersListItem and append it to the adapter.
 */
package de.quavinex.bluetooth1st.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.activity.SafetyTestApplication;
import de.quavinex.bluetooth1st.db.CustomerData;
import de.quavinex.bluetooth1st.list_items.CustomersListItem;
import de.quavinex.bluetooth1st.list_items.UIItemsDimensions;
import de.quavinex.bluetooth1st.util.SizeAdjuster;

import java.util.List;

public class CustomersListAdapter extends ArrayAdapter<CustomersListItem> {


	private Activity context;
	private static final int viewResourceId = R.layout.customers_list_item;
	private static final UIItemsDimensions dim = SafetyTestApplication.getUiItemsDimensions();
	
	public CustomersListAdapter(Activity ctx) {
		super(ctx, viewResourceId);
		context = ctx;
	}

	@Override	
	public View getView(int position, View convertView, ViewGroup parent) {
		
		CustomersListItem item = getItem(position);
		View view;
		
		// Recycled rows keep their earlier height, so the height is set only on new inflation.
		if (convertView == null) {
			view = context.getLayoutInflater().inflate(viewResourceId,
					parent, false);
			ViewGroup.LayoutParams params = view.getLayoutParams();
			params.height = dim.getSettingsAplicationItemHeigth();
			view.setLayoutParams(params);
		} else {
			view = convertView;
		}
		
		CustomerData cd = item.getCustomerData();
		
		TextView idc = (TextView) view.findViewById(R.id.list_item_idc);		
		idc.setText(cd.getCustomerNumber());
		SizeAdjuster.adjustTextSize(context, view, R.id.list_item_idc, 30);
		
		TextView name = (TextView) view.findViewById(R.id.list_item_name);
		name.setText(cd.getCustomerName());
		SizeAdjuster.adjustTextSize(context, view, R.id.list_item_name, 30);
		
		TextView devicesNum = (TextView) view.findViewById(R.id.list_item_num);
		devicesNum.setText(cd.getNumOfAppliancesStr());
		SizeAdjuster.adjustTextSize(context, view, R.id.list_item_num, 30);
		
		// The background is set on every call, because a recycled row still carries the previous
		// item's colour.
		if (item.getSelected())
			view.setBackgroundColor(context.getResources().getColor(R.color.safetytest_deep_blue));
		else
			view.setBackgroundColor(Color.WHITE);
			
		return view;
	}

	/**
	 * Appends in list order; existing items are kept, so entries already shown appear again.
	 */
	public void addCustomers(List<CustomerData> cl) {
		for (CustomerData cd : cl) {
			addItem(cd);
		}
	}
	
	public void addItem(CustomerData cd) {
		CustomersListItem item = new CustomersListItem();
		item.setCustomerData(cd); 
		item.setSelected(false);
		add(item);
	}
}
