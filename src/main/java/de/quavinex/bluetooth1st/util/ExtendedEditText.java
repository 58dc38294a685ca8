package de.quavinex.bluetooth1st.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The value field of the appliance settings list items (appliance_settings_list_item_textfield
 * and _intfield); the code reads it as a TextView.
 */
public class ExtendedEditText extends EditText {

	public ExtendedEditText(Context context) {
		super(context);
	}

	public ExtendedEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExtendedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
