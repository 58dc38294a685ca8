package de.quavinex.bluetooth1st.util;

import android.text.InputType;
import android.text.method.NumberKeyListener;

/**
 * Key listener for typed numbers. NUM_MODE_VAL takes a measured value: digits with '.' or ','
 * as the decimal separator (the reader turns ',' into '.'). NUM_MODE_DATE takes a date written
 * as dd.MM.yyyy: digits and '.'.
 */
public class MyDigitsKeyListener extends NumberKeyListener {

	public enum numMode {
		NUM_MODE_VAL, NUM_MODE_DATE
	}

	private static final char[] CHARS_VAL = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '.', ',' };
	private static final char[] CHARS_DATE = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '.' };

	private final numMode mode;

	public MyDigitsKeyListener(numMode mode) {
		this.mode = mode;
	}

	@Override
	protected char[] getAcceptedChars() {
		return (mode == numMode.NUM_MODE_DATE) ? CHARS_DATE : CHARS_VAL;
	}

	@Override
	public int getInputType() {
		if (mode == numMode.NUM_MODE_DATE) {
			return InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE;
		}
		return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
	}
}
