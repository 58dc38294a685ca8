/*
 * REPLACEMENT for ML Kit's BarcodeScanning (com.google.mlkit.vision.barcode): makes the ZXing-based
 * BarcodeScanner.
 */
package com.google.mlkit.vision.barcode;

public class BarcodeScanning {

	private BarcodeScanning() {
	}

	public static BarcodeScanner getClient(BarcodeScannerOptions options) {
		return new BarcodeScanner(options.formats);
	}
}
