/*
 * REPLACEMENT for ML Kit's InputImage (com.google.mlkit.vision.common): ML Kit's decoder is native
 * code that does not load on the JVM, so its barcode scanner is replaced by one that hands the
 * decoding on to ZXing (see BarcodeScanner). This holds the camera image to decode.
 */
package com.google.mlkit.vision.common;

import android.media.Image;

public class InputImage {

	private final Image mediaImage;

	private InputImage(Image mediaImage) {
		this.mediaImage = mediaImage;
	}

	/**
	 * The image must stay open until its processing has completed. The rotation is not needed:
	 * the decoder tries 1D barcodes turned, and 2D barcodes are read at any angle.
	 */
	public static InputImage fromMediaImage(Image image, int rotationDegrees) {
		return new InputImage(image);
	}

	public Image getMediaImage() {
		return mediaImage;
	}
}
