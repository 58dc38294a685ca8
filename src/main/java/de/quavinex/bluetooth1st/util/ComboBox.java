package de.quavinex.bluetooth1st.util;

import android.content.Context;
import android.database.Cursor;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;

/**
 * ComboBox
 * This class is a combination of a AutoCompleteTextView and push button for
 * manual opening of the drop down box.
 */

public class ComboBox extends LinearLayout
{

	// textbox for user input
	private AutoCompleteTextView _text;
	// button which just opens up the auto complete for manual selection
	private ImageButton _button;

	/**
	 * Both constructors build the same child views.
	 */
	public ComboBox(Context context)
	{
		super(context);
		createChildControls(context);
	}

	/**
	 * Used when the view is inflated from a layout.
	 */
	public ComboBox(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		createChildControls(context);
	}

	private void createChildControls(Context context)
	{
		// Create child widget and position properly

		this.setOrientation(HORIZONTAL);

		// Set the layout parameters for the combo box itself:
		LayoutParams params =
				new LayoutParams(LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT);
		// The box fills its parent's width, and its height wraps the content.
		this.setLayoutParams(params);

		// Create the child AutoCompleteTextView the dropdown button:
		_text = new AutoCompleteTextView(context);
		_text.setSingleLine();
		_text.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
				| InputType.TYPE_TEXT_FLAG_AUTO_CORRECT
				| InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
		// Must follow setInputType so this raw value is the type reported to the keyboard. It does
		// not change the key listener that setInputType set up.
		_text.setRawInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
				| InputType.TYPE_TEXT_FLAG_AUTO_CORRECT
				| InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);

		// Weight 1 gives the text field all width the button does not need.
		this.addView(_text,
				new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT, 1.0f));

		_button = new ImageButton(context);
		_button.setImageResource(android.R.drawable.arrow_down_float);
		_button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// Opens the list whatever has been typed.
				_text.showDropDown();
			}
		});

		this.addView(_button, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 
	 * @param cursor
	 *            database cursor
	 * @param columnName
	 *            name of the data base column that contains suggestions
	 */
	public void setSuggestionSource(Cursor cursor, String columnName)
	{
		String[] from = { columnName };
		int[] to = new int[] { android.R.id.text1 };

		// A CursorAdapter needs an "_id" column in the cursor. Each row shows columnName in text1.
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(getContext(),
				android.R.layout.simple_dropdown_item_1line, cursor, from, to);
		// Choosing a row writes this column's value into the text field.
		adapter.setStringConversionColumn(cursor.getColumnIndex(columnName));

		_text.setAdapter(adapter);
	}

	/**
	 * Return combo boxes text
	 * 
	 * @return combo box's current text
	 */
	public String getText()
	{
		return _text.getText().toString();
	}

	/**
	 * Set combo boxes text
	 * 
	 * @param text
	 *            text to set
	 */
	public void setText(String text)
	{
		_text.setText(text);
	}
}
