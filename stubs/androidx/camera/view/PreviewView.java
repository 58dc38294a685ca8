/*
 * STAND-IN for CameraX's PreviewView (androidx.camera, the camera: a device): the view in the
 * layout that would show the camera preview. The camera stand-in shows nothing in it.
 */
package androidx.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.camera.core.Preview;

public class PreviewView extends FrameLayout {

	private final Preview.SurfaceProvider surfaceProvider = new Preview.SurfaceProvider() {
	};

	public PreviewView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Preview.SurfaceProvider getSurfaceProvider() {
		return surfaceProvider;
	}
}
