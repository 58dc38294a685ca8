/*
 * Shows one row per key entry, with title, old key, new key and a flag text, and colours the new
 * key and flag by comparing them. addItem wraps the four strings in a DevkeyListItem and appends
 * it to the adapter.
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
import de.quavinex.bluetooth1st.list_items.DevkeyListItem;
import de.quavinex.bluetooth1st.list_items.UIItemsDimensions;
import de.quavinex.bluetooth1st.util.SizeAdjuster;

public class DevkeyListAdapter extends ArrayAdapter<DevkeyListItem> {
	private Activity context;	
	private static final int viewResourceId = R.layout.devkey_list_item;
	private static final UIItemsDimensions dim = SafetyTestApplication.getUiItemsDimensions();
	
	private AdapterOnClickListener<DevkeyListItem> onClickListener;

	public DevkeyListAdapter(Activity ctx) {
		super(ctx, viewResourceId);
		context = ctx;
	}

	@Override	
	public View getView(int position, View convertView, ViewGroup parent) {
		DevkeyListItem item = getItem(position);
		View view;
		// Only a newly inflated row gets the fixed height; recycled rows already have it.
		if (convertView == null) {
			view = context.getLayoutInflater().inflate(viewResourceId, parent, false);
			ViewGroup.LayoutParams params = view.getLayoutParams();
			params.height = dim.getSettingsAplicationItemHeigth();
			view.setLayoutParams(params);

		} else {
			view = convertView;
		}

		TextView tfn = (TextView) view.findViewById(R.id.list_item_title);
		tfn.setText(item.getTxtTitle());
		SizeAdjuster.adjustTextSize(context, view, R.id.list_item_title, 30);

		TextView told = (TextView) view.findViewById(R.id.list_item_old);
		told.setText(item.getTxtOldKey());
		SizeAdjuster.adjustTextSize(context, view, R.id.list_item_old, 30);

		String flg = item.getTxtFlg();
		// The checks run in order, so a flag containing "!" is red even when the old and new keys
		// are equal. Equal keys with any other flag give black, "▼" gives orange, and anything
		// else gives dark green.
		int color;
		if (flg.contains("!"))
			color = Color.RED;
		else if (item.getTxtOldKey().equals(item.getTxtNewKey()))
			color = Color.BLACK;
		else if (flg.equals("▼"))
			color = 0xFFFFA000; // orange
		else
			color = 0xFF009000; // dark green
		
		TextView tnew = (TextView) view.findViewById(R.id.list_item_new);
		tnew.setText(item.getTxtNewKey());
		SizeAdjuster.adjustTextSize(context, view, R.id.list_item_new, 30);
		// Both the new key and the flag use the colour, and it is reset on each call so recycled
		// rows never keep an old one.
		tnew.setTextColor(color);

		TextView tflg = (TextView) view.findViewById(R.id.list_item_flg);
		tflg.setText(flg);
		SizeAdjuster.adjustTextSize(context, view, R.id.list_item_flg, 40);
		tflg.setTextColor(color);

		return view;
	}

	/**
	 * Stores the listener in onClickListener, replacing any earlier one.
	 */
	public void setOnClickListener(AdapterOnClickListener<DevkeyListItem> onclicklistener) {
		onClickListener = onclicklistener;
	}

	public void addItem(String file, String name, String key, String flg) {
		DevkeyListItem item = new DevkeyListItem();
		item.setDevkeyData(file, name, key, flg);
		add(item);
	}
}
