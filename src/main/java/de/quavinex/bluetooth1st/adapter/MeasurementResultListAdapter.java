/*
 * Binds measurement result items to list rows, each showing a title as either an image or text,
 * the measured value and a validation checkbox icon. Image sizes, text sizes and the row height
 * are scaled to the screen. Items are held by the ArrayAdapter base class and replaced all at once
 * through setList.
 */
package de.quavinex.bluetooth1st.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.list_items.MeasurementsResultListItem;
import de.quavinex.bluetooth1st.util.Constants;
import de.quavinex.bluetooth1st.util.SizeAdjuster;

import java.util.List;

/**
 * Adapter for measurements result list items.
 */

public class MeasurementResultListAdapter extends ArrayAdapter<MeasurementsResultListItem> {

    int textViewResourceId;

    Activity context;

    /**
     * Constructor.
     *
     * @param context            the instance of the measurement settings activity
     * @param textViewResourceId the layout resource id for one list item
     */
    public MeasurementResultListAdapter(Activity context, int textViewResourceId) {
        super(context, textViewResourceId);
        this.textViewResourceId = textViewResourceId;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflates only when there is no recycled row. Everything below is set on every bind, so a
        // reused row carries nothing over.
        if (convertView == null) {
            convertView = context.getLayoutInflater().inflate(textViewResourceId, parent, false);
        }
        
        TextView descriptionText    = (TextView) convertView.findViewById(R.id.list_item_description_text);
        TextView descriptionValue   = (TextView) convertView.findViewById(R.id.list_item_description_value);
        ImageView descriptionImage  = (ImageView) convertView.findViewById(R.id.list_item_description_image);
        ImageView imageValidation   = (ImageView) convertView.findViewById(R.id.image_validation);

        // Resize images and text so they are readable in the list
        SizeAdjuster.adjustImageSize(context, convertView, R.id.list_item_description_image, R.drawable.list_icon_eye, (double)1/2);
        SizeAdjuster.adjustImageSize(context, convertView, R.id.image_validation, R.drawable.checkbox_ok, (double)1/2);
        SizeAdjuster.adjustTextSize(context, convertView, R.id.list_item_description_text, 20);
        SizeAdjuster.adjustTextSize(context, convertView, R.id.list_item_description_value, 30);

        MeasurementsResultListItem item = getItem(position);
        
        
        // A drawable title wins over a string title. Each branch sets the visibility of both
        // views, so a recycled row does not keep the layout of its previous item.
        if (item.getTitleDrawableResourceId() != null) {
            descriptionImage.setImageResource(item.getTitleDrawableResourceId());
            descriptionImage.setVisibility(View.VISIBLE);
            descriptionText.setVisibility(View.GONE);
        } else {
            if (item.getTitleStringResourceId() != null) {
                descriptionImage.setVisibility(View.GONE);
                descriptionText.setVisibility(View.VISIBLE);
                descriptionText.setText(context.getString(item.getTitleStringResourceId()));
            } else {
                // With no title resource at all, the text view is shown empty rather than keeping
                // a previous item's text.
                descriptionImage.setVisibility(View.GONE);
                descriptionText.setVisibility(View.VISIBLE);
                descriptionText.setText("");
            }
        }

        // An empty checkbox marks a measurement type with an empty limit string. The null check
        // comes first, so getIsMeasurement is never called on a missing type. Any other item shows
        // the fail or ok icon from getIsOk.
        if((item.getMeasurementDatabaseDataType() != null) && (item.getMeasurementDatabaseDataType().getIsMeasurement()) && (item.getLimitString().isEmpty())) {
            imageValidation.setImageResource(R.drawable.checkbox_empty);
        } else {
            if (!item.getIsOk()) {
                imageValidation.setImageResource(R.drawable.checkbox_f);
            } else {
                imageValidation.setImageResource(R.drawable.checkbox_ok);
            }
        }

        descriptionValue.setText(item.getMeasuredValString());

        LinearLayout ll = (LinearLayout) convertView.findViewById(R.id.measurements_result_list_item);

        AbsListView.LayoutParams lp = (AbsListView.LayoutParams) ll.getLayoutParams();
        // The height is 90 scaled by the screen height over Constants.BASE_SCREEN_HEIGHT.
        // Multiplying first keeps precision in integer division. A screen exactly that tall gives
        // 90 pixels; one twice as tall gives 180.
        lp.height = (90 * context.getResources().getDisplayMetrics().heightPixels) / Constants.BASE_SCREEN_HEIGHT;

        ll.setLayoutParams(lp);

        return convertView;
    }

    /**
     * Set list item with new data.
     *
     * @param results list of results to be added
     */
    public void setList(List<MeasurementsResultListItem> results) {
        // Replaces the whole content: clear, then addAll, then notifyDataSetChanged so the list
        // redraws.
        super.clear();
        super.addAll(results);
        notifyDataSetChanged();
    }
}
