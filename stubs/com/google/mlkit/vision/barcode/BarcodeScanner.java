/*
 * REPLACEMENT for ML Kit's BarcodeScanner (com.google.mlkit.vision.barcode): ML Kit's decoder is
 * native code that does not load on the JVM, so this one hands the decoding on to ZXing
 * (com.google.zxing:core). It reads the luminance plane of the image (YUV_420_888 or any format
 * whose first plane is the luminance) on a background thread and finds every barcode of the
 * formats the options ask for. The returned Task (play-services-tasks) gives the list, empty when
 * no barcode is found.
 */
package com.google.mlkit.vision.barcode;

import android.media.Image;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class BarcodeScanner {

	private static final int[] FORMATS = {
			Barcode.FORMAT_CODE_128, Barcode.FORMAT_CODE_39, Barcode.FORMAT_CODE_93, Barcode.FORMAT_EAN_8,
			Barcode.FORMAT_EAN_13, Barcode.FORMAT_UPC_A, Barcode.FORMAT_UPC_E, Barcode.FORMAT_QR_CODE,
			Barcode.FORMAT_PDF417, Barcode.FORMAT_DATA_MATRIX };
	private static final BarcodeFormat[] ZXING_FORMATS = {
			BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.EAN_8,
			BarcodeFormat.EAN_13, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.QR_CODE,
			BarcodeFormat.PDF_417, BarcodeFormat.DATA_MATRIX };

	private static final Executor decoder = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "barcode decoder");
		t.setDaemon(true);
		return t;
	});

	private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);

	BarcodeScanner(int formats) {
		List<BarcodeFormat> possibleFormats = new ArrayList<>();
		for (int i = 0; i < FORMATS.length; i++) {
			if ((formats & FORMATS[i]) != 0) {
				possibleFormats.add(ZXING_FORMATS[i]);
			}
		}
		hints.put(DecodeHintType.POSSIBLE_FORMATS, possibleFormats);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
	}

	public Task<List<Barcode>> process(InputImage image) {
		TaskCompletionSource<List<Barcode>> barcodes = new TaskCompletionSource<>();
		decoder.execute(() -> {
			try {
				barcodes.setResult(decode(image.getMediaImage()));
			} catch (RuntimeException e) {
				barcodes.setException(e);
			}
		});
		return barcodes.getTask();
	}

	private List<Barcode> decode(Image image) {
		int width = image.getWidth();
		int height = image.getHeight();
		Image.Plane plane = image.getPlanes()[0];
		ByteBuffer buffer = plane.getBuffer();
		int rowStride = plane.getRowStride();
		int pixelStride = plane.getPixelStride();
		byte[] luminance = new byte[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				luminance[y * width + x] = buffer.get(y * rowStride + x * pixelStride);
			}
		}

		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
				new PlanarYUVLuminanceSource(luminance, width, height, 0, 0, width, height, false)));
		List<Barcode> barcodes = new ArrayList<>();
		Result[] results;
		try {
			results = new GenericMultipleBarcodeReader(new MultiFormatReader()).decodeMultiple(bitmap, hints);
		} catch (NotFoundException e) {
			return barcodes;
		}
		for (Result result : results) {
			barcodes.add(new Barcode(result.getText()));
		}
		return barcodes;
	}

	/** Holds no native detector: nothing to release. */
	public void close() {
	}
}
