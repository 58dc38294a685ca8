/*
 * Shows one row per question text in a visual-inspection checklist and pairs row i of the question
 * list with item i of the MeasurementsSichtList. Tapping a row flips that item's OK flag. Tapping
 * the remove frame deletes the question and the item at the same index, but only at positions of
 * sichtListSize0 or more. After each change the adapter redraws its rows and asks the activity to
 * recompute its result indicator. Both lists are the caller's own objects and are edited in place.
 */
package de.quavinex.bluetooth1st.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.activity.SafetyTestApplication;
import de.quavinex.bluetooth1st.activity.VisualInspectionActivity;
import de.quavinex.bluetooth1st.list_items.ApplianceSettingItem;
import de.quavinex.bluetooth1st.list_items.MeasurementsSichtList;
import de.quavinex.bluetooth1st.list_items.MeasurementsSichtListItem;
import de.quavinex.bluetooth1st.list_items.UIItemsDimensions;
import de.quavinex.bluetooth1st.util.SizeAdjuster;

import java.util.ArrayList;

public class VisualInspectionListAdapter extends ArrayAdapter<ApplianceSettingItem> {

    private static final int viewResourceId = R.layout.visual_inspection_list_item;

    private static final UIItemsDimensions dim = SafetyTestApplication.getUiItemsDimensions();

    private VisualInspectionActivity activity;
    /**
     * Number of leading rows that cannot be removed; rows at smaller positions hide the remove
     * frame and ignore its clicks.
     */
    private int sichtListSize0;

    ArrayList<String> listQst;
    MeasurementsSichtList sichtList;

    public VisualInspectionListAdapter(VisualInspectionActivity activity,ArrayList<String> textOfQuestion, MeasurementsSichtList sichtList, int sichtList_size0) {
        super(activity, R.layout.visual_inspection_list_item);

        this.activity = activity;
        this.listQst = textOfQuestion; // should be the question list
        this.sichtList = sichtList;
        this.sichtListSize0 = sichtList_size0;

    }

    /**
     * There is a single view type, so every row is treated as the same layout.
     */
    @Override
    public int getItemViewType(int i)
    {
        return 0;
    }

    @Override
    public int getViewTypeCount()
    {
        return 1;
    }

    @Override
    public int getCount()
    {
        // The row count comes from the question list, so the item list must be at least as long,
        // or get(position) below fails.
        return this.listQst.size();
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        final View v;
        LayoutInflater inflater = activity.getLayoutInflater();
        // A new row is inflated on every call, so the listeners set below always capture this
        // call's position.
        v = inflater.inflate(R.layout.visual_inspection_list_item, parent, false);

        ViewGroup.LayoutParams params = v.getLayoutParams();
        // Fixed row height, taken from the application's shared dimension settings.
        params.height = dim.getSettingsAplicationItemHeigth();
        v.setLayoutParams(params);

        setListener(position,v);

        FrameLayout fl = (FrameLayout)v.findViewById(R.id.frame_remove);
        if (fl != null) {

            fl.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Fixed rows are protected here as well as by hiding the frame further down.
                    if (position < VisualInspectionListAdapter.this.sichtListSize0) return;

                    // Removing from both lists at the same position keeps the index pairing. Later
                    // rows shift down by one, and notifyDataSetChanged rebuilds them so their
                    // listeners get the new positions.
                    VisualInspectionListAdapter.this.listQst.remove(position);
                    VisualInspectionListAdapter.this.sichtList.removeItemList(position);

                    notifyDataSetChanged();
                    VisualInspectionListAdapter.this.activity.updateResultIndicator();
                }
            });
        }

        TextView text = (TextView) v.findViewById(R.id.list_item_description_value);
        text.setEllipsize(TextUtils.TruncateAt.END);
        SizeAdjuster.adjustTextSize(this.activity,v,R.id.list_item_description_value,30);
        text.setText(this.listQst.get(position));

        SizeAdjuster.adjustImageSize(activity, v, R.id.image_validation, R.drawable.checkbox_ok,.5);
        SizeAdjuster.adjustImageSize(activity, v, R.id.image_remove, R.drawable.checkbox_remove,.7);

        // The item list may hold null entries; such rows keep the layout's default image and
        // ignore row taps.
        MeasurementsSichtListItem sightItem = this.sichtList.getItemList().get(position);
        if (sightItem != null) {

            ImageView iv = (ImageView) v.findViewById(R.id.image_validation);
            iv.setImageResource(sightItem.getIsOk() ? R.drawable.checkbox_ok : R.drawable.checkbox_f);
        }

        FrameLayout fl_rem = (FrameLayout)v.findViewById(R.id.frame_remove);
        // Example: with sichtListSize0 = 3, rows 0 to 2 hide the remove control and rows from 3
        // onward show it.
        fl_rem.setVisibility((position < this.sichtListSize0) ? View.GONE : View.VISIBLE);

        return v;
    }

    private void setListener(final int position,final View v)
    {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The item is looked up when the tap happens, so the flag that gets toggled
                // belongs to whatever item sits at that index at that moment.
                MeasurementsSichtListItem sightItem = VisualInspectionListAdapter.this.sichtList.getItemList().get(position);
                if (sightItem == null) return;

                // Flipping the flag, instead of setting it, lets a second tap undo the first.
                sightItem.setIsOk(!sightItem.getIsOk());
                notifyDataSetChanged();
                VisualInspectionListAdapter.this.activity.updateResultIndicator();
            }
        });
    }
}
