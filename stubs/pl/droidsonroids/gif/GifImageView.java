/*
 * STAND-IN for pl.droidsonroids.gif.GifImageView (android-gif-drawable). The library is served, but
 * its decoder is native code built for Android devices only, which does not load on the JVM that
 * Robolectric runs; every image set on the real view goes through it. This stand-in is a plain
 * ImageView: it shows the first (only) frame of the image, which is what the app's placeholder
 * schematics are.
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

	public GifImageView(Context context) {
		super(context);
	}

	public GifImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GifImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
