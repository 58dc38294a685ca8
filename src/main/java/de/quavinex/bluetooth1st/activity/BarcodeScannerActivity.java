/*
 * Scans barcodes with the back camera and hands a confirmed value back to the calling activity.
 * Once camera permission is granted, bindCameraUseCases binds a preview and an ML Kit analyzer
 * that feeds every frame to processImageProxy. processImageProxy only accepts a value after it has
 * kept reading the same one for a while, and then unbinds the camera, beeps and shows the value.
 * Accept returns that value as the result, and Retry clears the recognition fields and rebinds the
 * camera. Recognition state is shared between the frame callbacks and the buttons, so a value can
 * only be accepted after the callbacks have locked it in.
 */
package de.quavinex.bluetooth1st.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.Image;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;

import de.quavinex.bluetooth1st.databinding.ActivityBarcodeScannerBinding;
import de.quavinex.bluetooth1st.util.LogDump;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BarcodeScannerActivity extends AppCompatActivity {
    private static final String TAG = "BarcodeScannerActivity";
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 1;

    private ActivityBarcodeScannerBinding binding;

    /**
     * Null while scanning; once set, processImageProxy ignores all further frames and the Accept
     * button becomes active, until Retry clears it.
     */
    private String recognizedBarcodeStable = null;
    /**
     * Set by pauseCamera so that resumeCamera rebinds only a camera that was actually unbound.
     */
    private boolean scanningPaused = false;

    /**
     * Value being tracked across frames, how many frames have shown it, when it was first seen,
     * and whether the next matching frame should lock it.
     */
    private String lastRecognizedBarcode = "";
    private int recognizedBarcodeNum = 0;
    private long firstRecognizedBarcodeT0 = 0;
    private boolean recognizedBarcodeWaitFinalScan = false;

    /**
     * Created on the first bind and reused when Retry rebinds, so the scanner and the single
     * analysis thread are not recreated on each resume; onDestroy releases them.
     */
    private BarcodeScanner barcodeScanner = null;
    private ExecutorService analysisExecutor = null;
    private ToneGenerator toneGen = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityBarcodeScannerBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Request camera permission
        if (hasCameraPermission()) {
            // Without the permission the camera is bound only later, from
            // onRequestPermissionsResult.
            bindCameraUseCases();
        } else {
            requestPermission();
        }
    }

    private boolean hasCameraPermission() {
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If the permission is denied or the request is cancelled (empty grantResults), only a
        // toast is shown and the screen stays open without a camera.
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            bindCameraUseCases();
        } else {
            Toast.makeText(this, "Camera permission required", Toast.LENGTH_LONG).show();
        }
    }

    private void bindCameraUseCases() {
        ProcessCameraProvider cameraProvider;
        try {
            // get() blocks until the provider is ready; if it fails, nothing is bound and the
            // screen shows no camera.
            cameraProvider = ProcessCameraProvider.getInstance(this).get();
        } catch (Exception ex) {
            LogDump.ex("bindCameraUseCases1", ex);
            return;
        }

        // Camera preview
        Preview preview = new Preview.Builder().build();
        preview.setSurfaceProvider(binding.cameraView.getSurfaceProvider());

        // Image analysis for barcode scanning
        BarcodeScannerOptions options = new BarcodeScannerOptions.Builder()
                .setBarcodeFormats(
                        Barcode.FORMAT_CODE_128,
                        Barcode.FORMAT_CODE_39,
                        Barcode.FORMAT_CODE_93,
                        Barcode.FORMAT_EAN_8,
                        Barcode.FORMAT_EAN_13,
                        Barcode.FORMAT_UPC_A,
                        Barcode.FORMAT_UPC_E,
                        Barcode.FORMAT_QR_CODE,
                        Barcode.FORMAT_PDF417,
                        Barcode.FORMAT_DATA_MATRIX
                )
                .build();
        // The formats are limited to the listed linear and 2D types, so codes in other formats are
        // never reported.
        if (null == barcodeScanner) {
            barcodeScanner = BarcodeScanning.getClient(options);
        }
        if (null == analysisExecutor) {
            analysisExecutor = Executors.newSingleThreadExecutor();
        }

        ImageAnalysis imageAnalysis = new ImageAnalysis.Builder().build();
        imageAnalysis.setAnalyzer(analysisExecutor, imageProxy -> processImageProxy(barcodeScanner, imageProxy));

        CameraSelector cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;

        try {
            // Unbinding first lets this method also serve as the rebind path after pauseCamera,
            // without binding the use cases twice.
            cameraProvider.unbindAll();
            cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageAnalysis);
        } catch (IllegalStateException | IllegalArgumentException ex) {
            LogDump.ex("bindCameraUseCases2", ex);
        }
    }

    public void onAcceptButtonClick(View view) {
        // Taps are ignored until a barcode has been locked, so the caller only ever gets a value
        // that passed the stability check.
        if (null != recognizedBarcodeStable) {
            LogDump.i("Accept barcodeValue=<"+recognizedBarcodeStable +">");
            Intent returnIntent = new Intent();
            returnIntent.putExtra("Barcode", recognizedBarcodeStable);  // Pass the barcode
            setResult(RESULT_OK, returnIntent);  // Set result to OK
            finish();  // Finish activity and return result
        }
    }

    public void onRetryButtonClick(View view) {
        // Clears every tracking field so the next frame starts a new recognition from count 1.
        lastRecognizedBarcode = "";
        recognizedBarcodeNum = 0;
        firstRecognizedBarcodeT0 = 0;
        recognizedBarcodeWaitFinalScan = false;
        recognizedBarcodeStable = null;

        binding.bottomText.setText("---");
        resumeCamera();
    }

    private void processImageProxy(@NonNull BarcodeScanner barcodeScanner, @NonNull ImageProxy imageProxy) {
        Image mediaImage = imageProxy.getImage();
        // Frames without a backing image are skipped, and their proxy is never closed here.
        if (null == mediaImage) {
            return;
        }
        InputImage image = InputImage.fromMediaImage(mediaImage, imageProxy.getImageInfo().getRotationDegrees());

        // Process the image for barcodes
        barcodeScanner.process(image)
                .addOnSuccessListener(new OnSuccessListener<List<Barcode>>() {
                    @Override
                    public void onSuccess(List<Barcode> barcodes) {
                        // Without an executor, these Task listeners run on the main thread, so the
                        // tracking fields and the view are only changed there. Only the first
                        // barcode in the frame is tracked.
                        if (barcodes == null || barcodes.isEmpty()) {
                            return;
                        }
                        String barcodeValue = barcodes.get(0).getRawValue(); // Get the first barcode
                        if (null == barcodeValue || barcodeValue.isEmpty()) {
                            return;
                        }
                        if (null != recognizedBarcodeStable) {  // stable barcode still present; wait for retry or accept
                            return;
                        }
                        // A new or different value restarts tracking. For example, if A is seen at
                        // 0 ms and then B appears, B becomes the tracked value with count 1 and a
                        // new start time.
                        if (0 == recognizedBarcodeNum || !lastRecognizedBarcode.equals(barcodeValue)) {
                            recognizedBarcodeNum = 1;
                            firstRecognizedBarcodeT0 = System.currentTimeMillis();
                            recognizedBarcodeWaitFinalScan = false;
                            lastRecognizedBarcode = barcodeValue;
                            LogDump.i("processImageProxy barcodeValue0=<"+ barcodeValue +">");
                        } else {
                            // The flag was set on an earlier matching frame, so locking needs one
                            // more frame after the thresholds are met.
                            if (recognizedBarcodeWaitFinalScan) {
                                LogDump.i("processImageProxy barcode stable <"+ barcodeValue +">");
                                pauseCamera();
                                playBeepSound();
                                binding.bottomText.setText(barcodeValue);
                                recognizedBarcodeStable = barcodeValue;
                                return;
                            }
                            LogDump.i("processImageProxy barcodeValue=<"+ barcodeValue +">");
                            ++recognizedBarcodeNum;

                            final int barcodeMaxT = 600;
                            final int barcodeMaxN = 2;
                            // Both limits must hold. Example: A is seen at 0 ms (n=1), again at
                            // 300 ms (n=2, too early) and at 650 ms (n=3, flag set), and a further
                            // A at 700 ms locks it.
                            if ((System.currentTimeMillis()-firstRecognizedBarcodeT0 >= barcodeMaxT) && (recognizedBarcodeNum >= barcodeMaxN)) {
                                recognizedBarcodeWaitFinalScan = true;
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        LogDump.ex("processImageProxy", e);
                    }
                })
                .addOnCompleteListener(task -> {
                    // Close the image proxy after processing
                    mediaImage.close();
                    // The analyzer is not sent another frame until this proxy is closed, so
                    // closing it on completion, whether the scan succeeded or failed, keeps frames
                    // coming.
                    imageProxy.close(); // Close the image proxy
                });
    }

    private void pauseCamera () {
        // Setting the flag before looking up the provider means Retry will still try to rebind
        // even if the lookup below fails.
        scanningPaused = true;

        ProcessCameraProvider cameraProvider;
        try {
            cameraProvider = ProcessCameraProvider.getInstance(this).get();
        } catch (Exception ex) {
            LogDump.ex("pauseCamera", ex);
            return;
        }

        cameraProvider.unbindAll();
    }

    private void resumeCamera () {
        if (scanningPaused) {
            scanningPaused = false;
            bindCameraUseCases();
        }
    }

    private void playBeepSound() {
        // The generator is built once at full volume on the notification stream and reused for
        // every later beep.
        int percentAudioStream = 100;
        // Play a short beep sound
        if (null == toneGen) {
            toneGen = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, percentAudioStream);
        }
        toneGen.startTone(ToneGenerator.TONE_PROP_BEEP);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each resource is released only if it was actually created, since the permission may
        // never have been granted.
        if (null != barcodeScanner) {
            barcodeScanner.close();
        }
        if (null != analysisExecutor) {
            analysisExecutor.shutdown();
        }
        if (null != toneGen) {
            toneGen.release();
        }
    }
}
