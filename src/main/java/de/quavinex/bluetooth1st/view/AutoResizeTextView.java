/*
 * Resizing happens during layout: setTextSize, a new text or a new view size mark the view as
 * needing it, and onLayout then passes the width and height inside the compound padding to
 * resizeText. resizeText steps down from maxTextSize until fits reports that a StaticLayout of the
 * text fits both the height and the line limit, or until the 6 sp floor is reached.
 */
package de.quavinex.bluetooth1st.view;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text until it fits the view. The size set in the layout or with
 * setTextSize is the largest size used; each new text or view size starts from it again.
 */
public class AutoResizeTextView extends TextView {

	private static final float MIN_TEXT_SIZE_SP = 6;

	private float maxTextSize;
	private boolean needsResize = true;

	public AutoResizeTextView(Context context) {
		this(context, null);
	}

	public AutoResizeTextView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.textViewStyle);
	}

	public AutoResizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// getTextSize is in pixels, so maxTextSize and every size tried below are pixels.
		maxTextSize = getTextSize();
	}

	@Override
	public void setTextSize(int unit, float size) {
		super.setTextSize(unit, size);
		maxTextSize = getTextSize();
		needsResize = true;
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		needsResize = true;
		requestLayout();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw || h != oldh)
			needsResize = true;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed || needsResize) {
			resizeText(right - left - getCompoundPaddingLeft() - getCompoundPaddingRight(),
					bottom - top - getCompoundPaddingTop() - getCompoundPaddingBottom());
		}
	}

	private void resizeText(int width, int height) {
		CharSequence text = getText();
		if (text == null || text.length() == 0 || width <= 0 || height <= 0 || maxTextSize <= 0)
			return;
		// Cleared only once a measurement runs; the early return above keeps the flag set so a
		// later layout tries again.
		needsResize = false;
		float minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
				getResources().getDisplayMetrics());
		// A copy, so trying sizes never changes the paint the view draws with.
		TextPaint paint = new TextPaint(getPaint());
		float size = maxTextSize;
		// Steps of one pixel, clamped at the floor: with a floor of 6.5 px, 7.5 goes to 6.5 and
		// the loop ends there.
		while (size > minTextSize && !fits(text, paint, size, width, height))
			size = Math.max(minTextSize, size - 1);
		// Calls the superclass directly because the override would make the shrunk size the new
		// maximum.
		if (size != getTextSize())
			super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	private boolean fits(CharSequence text, TextPaint paint, float size, int width, int height) {
		paint.setTextSize(size);
		StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, width)
				.setAlignment(Layout.Alignment.ALIGN_NORMAL)
				.setLineSpacing(getLineSpacingExtra(), getLineSpacingMultiplier())
				.setIncludePad(getIncludeFontPadding())
				.build();
		int maxLines = getMaxLines();
		// A negative maxLines counts as no line limit.
		return layout.getHeight() <= height && (maxLines < 0 || layout.getLineCount() <= maxLines);
	}
}
