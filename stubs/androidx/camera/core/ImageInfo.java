/*
 * STAND-IN for CameraX's ImageInfo (androidx.camera, the camera: a device): facts of one frame.
 */
package androidx.camera.core;

public interface ImageInfo {
	int getRotationDegrees();
}
