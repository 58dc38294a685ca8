/*
 * Sizes views and text for the current display. Image views get a drawable's intrinsic size times
 * the shared schema scale and an optional factor, while text sizes scale with screen height
 * against Constants.BASE_SCREEN_HEIGHT. The public overloads find the view in the activity or in a
 * base view and pass it, with defaults filled in, to one private method. That method writes width,
 * height and margins into the view's linear, frame or relative layout params. The schema scale
 * comes from a UIItemsDimensions reference taken when the class loads.
 */
package de.quavinex.bluetooth1st.util;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.activity.SafetyTestApplication;
import de.quavinex.bluetooth1st.list_items.UIItemsDimensions;

public class SizeAdjuster {

	/**
	 * The reference is taken once at class load; adjustWebViewSize instead fetches it anew on each
	 * call.
	 */
	private static UIItemsDimensions dim = SafetyTestApplication.getUiItemsDimensions();

	public static void adjustImageSize(Activity a, int viewResId, int drawableResId) {
		adjustImageSize(a, viewResId, drawableResId, 1.0, -1.0, -1.0);
	}

	public static void adjustImageSize(Activity a, int viewResId, int drawableResId, boolean ajustToWidth) {
		// Passing false sends -2 as the horizontal position, which keeps the existing width and
		// sets only the height.
		if (ajustToWidth)
			adjustImageSize(a, viewResId, drawableResId, 1.0, -1.0, -1.0);
		else
			adjustImageSize(a, viewResId, drawableResId, 1.0, -2.0, -1.0);
	}

	public static void adjustImageSize(Activity a, View baseView, int viewResId, int drawableResId) {
		adjustImageSize(a, baseView, viewResId, drawableResId, 1.0, -1.0, -1.0);
	}

	public static void adjustImageSize(Activity a, int viewResId, int drawableResId, double sizeFactor) {
		adjustImageSize(a, viewResId, drawableResId, sizeFactor, -1.0, -1.0);
	}

	public static void adjustImageSize(Activity a, View baseView, int viewResId, int drawableResId, double sizeFactor) {
		adjustImageSize(a, baseView, viewResId, drawableResId, sizeFactor, -1.0, -1.0);
	}

	public static void adjustImageSize(Activity a, int viewResId, int drawableResId, double horizontalPosition, double verticalPosition) {
		View view = a.findViewById(viewResId);
		adjustImageSize(a, view, drawableResId, 1.0, horizontalPosition, verticalPosition);
	}

	public static void adjustImageSize(Activity a, View baseView, int viewResId, int drawableResId, double horizontalPosition, double verticalPosition) {
		View view = baseView.findViewById(viewResId);
		adjustImageSize(a, view, drawableResId, 1.0, horizontalPosition, verticalPosition);
	}

	public static void adjustImageSize(Activity a, int viewResId, int drawableResId, double sizeFactor, double horizontalPosition, double verticalPosition) {
		View view = a.findViewById(viewResId);
		adjustImageSize(a, view, drawableResId, sizeFactor, horizontalPosition, verticalPosition);
	}

	public static void adjustImageSize(Activity a, View baseView, int viewResId, int drawableResId, double sizeFactor, double horizontalPosition, double verticalPosition) {
		View view = baseView.findViewById(viewResId);
		adjustImageSize(a, view, drawableResId, sizeFactor, horizontalPosition, verticalPosition);
	}

	/**
	 * The position values select a mode for each axis. Below -1 leaves that dimension alone; from
	 * -1 up to just below 0 sets only the size; 0 or more also sets a margin equal to that
	 * fraction of the scaled image width. E.g. a 100 px drawable, schema scale 1.5 and factor 1
	 * give width 150, and horizontalPosition 0.2 gives leftMargin 30.
	 */
	private static void adjustImageSize(Activity a, View view, int drawableResId, double sizeFactor, double horizontalPosition, double verticalPosition) {
		Drawable drawable = a.getResources().getDrawable(drawableResId);
		int origImageWidth = drawable.getIntrinsicWidth();
		int origImageHeight = drawable.getIntrinsicHeight();

		double imageWidth = origImageWidth * dim.getSchemaScale() * sizeFactor;
		double imageHeight = origImageHeight * dim.getSchemaScale() * sizeFactor;

		// Linear and frame params are matched by type; every other params type is cast as
		// RelativeLayout params.
		ViewGroup.LayoutParams p2 = view.getLayoutParams();
		if (p2 instanceof LinearLayout.LayoutParams) {
			LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) view.getLayoutParams();

			if (horizontalPosition >= -1.0) params.width = (int) imageWidth;
			if (verticalPosition >= -1.0) params.height = (int) imageHeight;

			if (horizontalPosition >= 0.0) params.leftMargin = (int) (imageWidth * horizontalPosition);
			if (verticalPosition >= 0.0) params.topMargin = (int) (imageWidth * verticalPosition);

			view.setLayoutParams(params);

		} else if (p2 instanceof FrameLayout.LayoutParams) {
			FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) view.getLayoutParams();

			if (horizontalPosition >= -1.0) params.width = (int) imageWidth;
			if (verticalPosition >= -1.0) params.height = (int) imageHeight;

			if (horizontalPosition >= 0.0) params.leftMargin = (int) (imageWidth * horizontalPosition);
			if (verticalPosition >= 0.0) params.topMargin = (int) (imageWidth * verticalPosition);

			view.setLayoutParams(params);

		} else {
			RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) view.getLayoutParams();

			if (horizontalPosition >= -1.0) params.width = (int) imageWidth;
			if (verticalPosition >= -1.0) params.height = (int) imageHeight;

			if (horizontalPosition >= 0.0) params.leftMargin = (int) (imageWidth * horizontalPosition);
			if (verticalPosition >= 0.0) params.topMargin = (int) (imageWidth * verticalPosition);

			view.setLayoutParams(params);
		}
	}

	public static void adjustTextSize(Activity a, TextView view, int baseSize) {
		DisplayMetrics metrics = a.getResources().getDisplayMetrics();
		int scrHeight = metrics.heightPixels;
		// The pixel size grows in proportion to screen height; e.g. with a base height of 800,
		// baseSize 24 on a 1200 px tall screen gives 36 px.
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseSize * scrHeight / Constants.BASE_SCREEN_HEIGHT);
	}

	public static void adjustTextSize(Activity a, int viewResId, int baseSize) {
		TextView view = (TextView) a.findViewById(viewResId);
		adjustTextSize(a, view, baseSize);
	}

	public static void adjustTextSize(Activity a, View baseView, int viewResId, int baseSize) {
		TextView view = (TextView) baseView.findViewById(viewResId);
		adjustTextSize(a, view, baseSize);
	}


	/**
	 * Caps the target's text at targetFontFactor times the source text size in pixels and never
	 * enlarges it; e.g. a 40 px source and factor 0.8 shrink anything above 32 px to 32.
	 */
	public static void adjustMaxFontToText(Activity a, int viewResId, int srcViewResId, double targetFontFactor) {
		TextView srcView = (TextView) a.findViewById(srcViewResId);
		double srcSize = srcView.getTextSize();
		double maxSize = srcSize * targetFontFactor;

		TextView view = (TextView) a.findViewById(viewResId);

		double currSize = view.getTextSize();
		if (currSize > maxSize)
			view.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) maxSize);
	}

	public static void adjustButtonTextSize(Activity a, int buttonResId, int baseSize) {
		DisplayMetrics metrics = a.getResources().getDisplayMetrics();
		int scrHeight = metrics.heightPixels;
		Button b = (Button) a.findViewById(buttonResId);
		// Same height-based formula as adjustTextSize, applied to a button.
		b.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseSize * scrHeight / Constants.BASE_SCREEN_HEIGHT);
	}

	public static void adjustWebViewSize(Activity a) {
		// The width is 0.463 of the drawable's intrinsic width, truncated to int, times the schema
		// scale; e.g. a 1000 px drawable and scale 1.2 give 463 * 1.2, stored as 555. Only the
		// width of the credits view changes.
		int schemaSize = a.getResources().getDrawable(R.drawable.scheme_washmaschine).getIntrinsicWidth();
		double schemaWidthFactor = 0.463;
		double schemaElementsSize = (int) (schemaSize * schemaWidthFactor);
		double size = schemaElementsSize * SafetyTestApplication.getUiItemsDimensions().getSchemaScale();
		View view = a.findViewById(R.id.menu_credits_info);
		ViewGroup.LayoutParams p = view.getLayoutParams();
		if (p instanceof LinearLayout.LayoutParams) {
			LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) view.getLayoutParams();

			params.width = (int) size;
			view.setLayoutParams(params);

		} else if (p instanceof FrameLayout.LayoutParams) {
			FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) view.getLayoutParams();

			params.width = (int) size;
			view.setLayoutParams(params);

		} else {
			RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) view.getLayoutParams();

			params.width = (int) size;
			view.setLayoutParams(params);
		}
	}
}
