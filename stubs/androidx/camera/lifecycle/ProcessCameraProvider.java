/*
 * STAND-IN for CameraX's ProcessCameraProvider (androidx.camera, the camera: a device). Under
 * Robolectric no camera delivers frames, so this one camera films a still image:
 *
 *   the system property "camera.image" names an image file (PNG, JPEG, BMP or GIF), read at each
 *   bindToLifecycle, e.g. mvn test -Dcamera.image=/path/barcode.png.
 *
 * Unset or unreadable, there is no camera: bindToLifecycle throws IllegalArgumentException. Bound,
 * a thread hands each ImageAnalysis a YUV_420_888 frame of the image (the luminance of its pixels,
 * grey chroma) about every FRAME_INTERVAL_MS while the lifecycle owner is started, the next one
 * only once the last is closed, until unbindAll or the owner is destroyed. Preview shows nothing.
 */
package androidx.camera.lifecycle;

import android.content.Context;
import android.graphics.ImageFormat;
import android.media.Image;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.UseCase;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;

public final class ProcessCameraProvider {

	public static final String IMAGE_PROPERTY = "camera.image";
	private static final long FRAME_INTERVAL_MS = 100;

	private static final ProcessCameraProvider instance = new ProcessCameraProvider();

	/** The thread delivering frames, null while nothing is bound. */
	private Thread camera = null;

	private ProcessCameraProvider() {
	}

	public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
		return Futures.immediateFuture(instance);
	}

	public synchronized void unbindAll() {
		if (camera != null) {
			camera.interrupt();
			camera = null;
		}
	}

	public synchronized void bindToLifecycle(LifecycleOwner lifecycleOwner, CameraSelector cameraSelector, UseCase... useCases) {
		String path = System.getProperty(IMAGE_PROPERTY);
		if (path == null) {
			throw new IllegalArgumentException("No camera: system property " + IMAGE_PROPERTY + " names no image file");
		}
		BufferedImage picture;
		try {
			picture = ImageIO.read(new File(path));
		} catch (IOException e) {
			picture = null;
		}
		if (picture == null) {
			throw new IllegalArgumentException("No camera: cannot read image " + path);
		}
		final int width = picture.getWidth();
		final int height = picture.getHeight();
		final byte[] luminance = new byte[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int rgb = picture.getRGB(x, y);
				int r = (rgb >> 16) & 0xff, g = (rgb >> 8) & 0xff, b = rgb & 0xff;
				luminance[y * width + x] = (byte) ((299 * r + 587 * g + 114 * b) / 1000);
			}
		}

		unbindAll();
		camera = new Thread(() -> {
			try {
				while (true) {
					Lifecycle.State state = lifecycleOwner.getLifecycle().getCurrentState();
					if (state == Lifecycle.State.DESTROYED) {
						return;
					}
					if (state.isAtLeast(Lifecycle.State.STARTED)) {
						for (UseCase useCase : useCases) {
							if (useCase instanceof ImageAnalysis) {
								Frame frame = new Frame(width, height, luminance);
								if (((ImageAnalysis) useCase).deliverFrame(frame)) {
									frame.closed.await();
								}
							}
						}
					}
					Thread.sleep(FRAME_INTERVAL_MS);
				}
			} catch (InterruptedException e) {
				// unbound
			}
		}, "camera stand-in");
		camera.setDaemon(true);
		camera.start();
	}

	/** One frame, as an ImageProxy around a YUV_420_888 Image. */
	private static final class Frame implements ImageProxy, ImageInfo {
		final CountDownLatch closed = new CountDownLatch(1);
		private final Image image;

		Frame(int width, int height, byte[] luminance) {
			int chromaWidth = (width + 1) / 2;
			byte[] chroma = new byte[chromaWidth * ((height + 1) / 2)];
			Arrays.fill(chroma, (byte) 128);
			Image.Plane[] planes = {
					new Plane(luminance, width), new Plane(chroma, chromaWidth), new Plane(chroma, chromaWidth) };
			long timestamp = System.nanoTime();
			image = new Image() {
				@Override
				public int getFormat() {
					return ImageFormat.YUV_420_888;
				}

				@Override
				public int getWidth() {
					return width;
				}

				@Override
				public int getHeight() {
					return height;
				}

				@Override
				public long getTimestamp() {
					return timestamp;
				}

				@Override
				public int getTransform() {
					return 0;
				}

				@Override
				public int getScalingMode() {
					return 0;
				}

				@Override
				public Image.Plane[] getPlanes() {
					return planes;
				}

				@Override
				public void close() {
				}
			};
		}

		@Override
		public Image getImage() {
			return image;
		}

		@Override
		public ImageInfo getImageInfo() {
			return this;
		}

		@Override
		public int getRotationDegrees() {
			return 0;
		}

		@Override
		public void close() {
			closed.countDown();
		}
	}

	private static final class Plane extends Image.Plane {
		private final byte[] data;
		private final int rowStride;

		Plane(byte[] data, int rowStride) {
			this.data = data;
			this.rowStride = rowStride;
		}

		@Override
		public int getRowStride() {
			return rowStride;
		}

		@Override
		public int getPixelStride() {
			return 1;
		}

		@Override
		public ByteBuffer getBuffer() {
			return ByteBuffer.wrap(data).asReadOnlyBuffer();
		}
	}
}
