/*
 * Shows each MeasurementSettingType as a row with a name, an icon scaled by the shared UI
 * dimensions, and a marker coloured from the MeasurementSettingResult given to the constructor.
 * Rows of editable types use the normal line background and forward clicks to the listener set
 * through setOnClickListener. Other types use a disabled background and ignore clicks. The result
 * object is read on every bind, so notifying the adapter after it changes updates the colours.
 */
package de.quavinex.bluetooth1st.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.activity.SafetyTestApplication;
import de.quavinex.bluetooth1st.enumerate.MeasurementSettingType;
import de.quavinex.bluetooth1st.list_items.MeasurementSettingResult;
import de.quavinex.bluetooth1st.list_items.MeasurementSettingResultItem;
import de.quavinex.bluetooth1st.list_items.UIItemsDimensions;
import de.quavinex.bluetooth1st.util.SizeAdjuster;

/**
 * Adapter for showing measurements in a list.
 * 
 */

public class MeasurementSettingsListAdapter extends ArrayAdapter<MeasurementSettingType> {
    
    private int textViewResourceId;
    
    private Activity context;
    
    private AdapterOnClickListener<MeasurementSettingType> onClickListener;
    
    /**
     * Looked up by type with get; a null entry means no value is set for that type.
     */
    private MeasurementSettingResult result;
    
    /**
     * Fetched once when the class is loaded and shared by every instance. It supplies the row
     * height and the icon scale.
     */
    private static final UIItemsDimensions dim = SafetyTestApplication.getUiItemsDimensions();

    /**
     * Constructor.
     * 
     * @param context            the instance of the measurement settings activity
     * @param textViewResourceId the layout resource id for one list item
     * @param result             the result reference
     */
    public MeasurementSettingsListAdapter(Activity context, int textViewResourceId, MeasurementSettingResult result) {
        super(context, textViewResourceId);
        this.textViewResourceId = textViewResourceId;
        this.context = context;
        this.result = result;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        
        final MeasurementSettingType type = this.getItem(position);
        
        if (convertView == null) {
            convertView = context.getLayoutInflater().inflate(textViewResourceId, parent, false);
        }
        
        // A new listener is attached on every bind, so a recycled row forwards the type it now
        // shows rather than the one it was made for. The field is read at click time, so a
        // listener set after binding still works.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null && type.isEditableNotech()) {
                    onClickListener.onClick(type);
                }
            }
        });
        
        ViewGroup.LayoutParams lp = convertView.getLayoutParams(); 
        lp.height = dim.getSettingListRowHeight();
        convertView.setLayoutParams(lp);

        TextView tv = (TextView) convertView.findViewById(R.id.list_item_description_value);
        tv.setText(context.getString(type.getListNameStringResource()));
        SizeAdjuster.adjustTextSize(context, convertView, R.id.list_item_description_value, 30);
        
        FrameLayout frameLayout = (FrameLayout) convertView.findViewById(R.id.list_item_description_layout);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.list_item_sel);
        
        if (type.isEditableNotech()) {
            frameLayout.setBackgroundResource(R.drawable.mes_list_line_l);
            MeasurementSettingResultItem item = result.get(type);
            if (item != null) {
                // LEER_VOLT counts as set only when its single result is an Integer above zero: 5
                // highlights it, while 0 or a non-Integer leaves it white. Any other editable type
                // is highlighted as soon as a result item exists.
                if ((!type.equals(MeasurementSettingType.LEER_VOLT)) ||
                    ((item.getSingleResult() instanceof Integer) && (((Integer)item.getSingleResult()).intValue() > 0))) {
                    imageView.setBackgroundColor(context.getResources().getColor(R.color.safetytest_setting_on));
                    tv.setBackgroundColor(context.getResources().getColor(R.color.safetytest_light_light_blue));
                } else {
                    imageView.setBackgroundColor(Color.WHITE);
                    tv.setBackgroundColor(Color.WHITE);
                }
                    
            } else {
                imageView.setBackgroundColor(Color.WHITE);
                tv.setBackgroundColor(Color.WHITE);
            }
        } else {
            frameLayout.setBackgroundResource(R.drawable.mes_list_line_l_disabled);
            // Non-editable types only check whether a result exists, and use gray instead of light
            // blue for the text background.
            if (result.get(type) != null) {
                imageView.setBackgroundColor(context.getResources().getColor(R.color.safetytest_setting_on));
                tv.setBackgroundColor(context.getResources().getColor(R.color.safetytest_light_light_gray));
            } else {
                imageView.setBackgroundColor(Color.WHITE);
                tv.setBackgroundColor(Color.WHITE);
            }
        }
        
        Drawable d = context.getResources().getDrawable(type.getIconDrawableId());
        int w = d.getIntrinsicWidth();
        int h = d.getIntrinsicHeight();
        
        ImageView image = (ImageView) convertView.findViewById(R.id.list_item_description_image);
        image.setImageDrawable(d);
        ViewGroup.LayoutParams lpI = image.getLayoutParams();
        // The icon keeps its aspect ratio by multiplying its intrinsic size by the schema scale,
        // truncated by the int cast. For example, 100x50 with scale 0.5 gives 50x25.
        lpI.height= (int) (h * dim.getSchemaScale());
        lpI.width = (int) (w * dim.getSchemaScale());
        image.setLayoutParams(lpI);

        return convertView;
    }     

    /**
     * Set onclick listener for list item.
     * 
     * @param onClickListener the onclick listener
     */
    public void setOnClickListener(AdapterOnClickListener<MeasurementSettingType> onClickListener) {
        this.onClickListener = onClickListener;
    }
}
