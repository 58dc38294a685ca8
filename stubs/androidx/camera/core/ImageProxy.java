/*
 * STAND-IN for CameraX's ImageProxy (androidx.camera, the camera: a device): one camera frame
 * handed to an ImageAnalysis.Analyzer. The camera delivers no further frame to the analyzer until
 * the last one is closed.
 */
package androidx.camera.core;

import android.media.Image;

public interface ImageProxy {
	Image getImage();

	ImageInfo getImageInfo();

	void close();
}
