/*
 * STAND-IN for CameraX's CameraSelector (androidx.camera, the camera: a device). The camera
 * stand-in (ProcessCameraProvider) has one camera, so the selector only names it.
 */
package androidx.camera.core;

public final class CameraSelector {

	public static final CameraSelector DEFAULT_BACK_CAMERA = new CameraSelector();

	private CameraSelector() {
	}
}
