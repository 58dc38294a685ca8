/*
 * STAND-IN for CameraX's ImageAnalysis (androidx.camera, the camera: a device). The camera
 * stand-in (ProcessCameraProvider) hands each frame to deliverFrame, which runs the analyzer on
 * its executor.
 */
package androidx.camera.core;

import java.util.concurrent.Executor;

public final class ImageAnalysis extends UseCase {

	public interface Analyzer {
		void analyze(ImageProxy image);
	}

	public static final class Builder {
		public ImageAnalysis build() {
			return new ImageAnalysis();
		}
	}

	private Executor executor = null;
	private Analyzer analyzer = null;

	private ImageAnalysis() {
	}

	public synchronized void setAnalyzer(Executor executor, Analyzer analyzer) {
		this.executor = executor;
		this.analyzer = analyzer;
	}

	/** For the camera stand-in: runs the analyzer on the frame; false (frame not taken) without an analyzer. */
	public boolean deliverFrame(ImageProxy image) {
		final Executor executor;
		final Analyzer analyzer;
		synchronized (this) {
			executor = this.executor;
			analyzer = this.analyzer;
		}
		if (analyzer == null) {
			return false;
		}
		executor.execute(() -> analyzer.analyze(image));
		return true;
	}
}
