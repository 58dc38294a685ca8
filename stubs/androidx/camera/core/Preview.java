/*
 * STAND-IN for CameraX's Preview (androidx.camera, the camera: a device). The camera stand-in
 * hands its frames to the analysis only; the preview surface shows nothing.
 */
package androidx.camera.core;

public final class Preview extends UseCase {

	/** Where the preview would be shown (PreviewView.getSurfaceProvider). */
	public interface SurfaceProvider {
	}

	public static final class Builder {
		public Preview build() {
			return new Preview();
		}
	}

	private SurfaceProvider surfaceProvider = null;

	private Preview() {
	}

	public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
		this.surfaceProvider = surfaceProvider;
	}
}
