/*
 * REPLACEMENT for ML Kit's Barcode (com.google.mlkit.vision.barcode.common): one barcode read by
 * the ZXing-based BarcodeScanner. The FORMAT_* values are this replacement's own bit flags.
 */
package com.google.mlkit.vision.barcode.common;

public class Barcode {

	public static final int FORMAT_CODE_128 = 1;
	public static final int FORMAT_CODE_39 = 1 << 1;
	public static final int FORMAT_CODE_93 = 1 << 2;
	public static final int FORMAT_EAN_8 = 1 << 3;
	public static final int FORMAT_EAN_13 = 1 << 4;
	public static final int FORMAT_UPC_A = 1 << 5;
	public static final int FORMAT_UPC_E = 1 << 6;
	public static final int FORMAT_QR_CODE = 1 << 7;
	public static final int FORMAT_PDF417 = 1 << 8;
	public static final int FORMAT_DATA_MATRIX = 1 << 9;

	private final String rawValue;

	public Barcode(String rawValue) {
		this.rawValue = rawValue;
	}

	public String getRawValue() {
		return rawValue;
	}
}
