/*
 * Drives BarcodeScannerActivity under Robolectric with a camera image read from a PNG. cameraFilms
 * renders the digits as a Code 128 barcode, writes it to a temporary file, puts its path under
 * ProcessCameraProvider.IMAGE_PROPERTY and grants the camera permission. Each test then waits
 * until the decoded value reaches the result intent's "Barcode" extra. The property is JVM-wide,
 * so noCamera clears it after every test. cameraFilms must run before the activity is built, and
 * again before Retry when the filmed value is to change.
 */
package de.quavinex.bluetooth1st.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.widget.TextView;

import androidx.camera.lifecycle.ProcessCameraProvider;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.StartApp;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class BarcodeScannerActivityTest {

	/**
	 * Holds the generated PNG files; JUnit deletes the folder after each test, so a path set as
	 * the property is only valid within one test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void noCamera() {
		// Without this, the next test would start with the last image path still set.
		System.clearProperty(ProcessCameraProvider.IMAGE_PROPERTY);
	}

	/** The camera films a Code 128 barcode of the digits. */
	private void cameraFilms(String digits) throws Exception {
		// The image below takes its size from bars, not from these requested numbers, so matrix
		// and image always match.
		BitMatrix bars = new Code128Writer().encode(digits, BarcodeFormat.CODE_128, 400, 120);
		BufferedImage image = new BufferedImage(bars.getWidth(), bars.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < bars.getHeight(); y++) {
			for (int x = 0; x < bars.getWidth(); x++) {
				// A set module becomes black and an unset one white, giving dark bars on a light
				// ground.
				image.setRGB(x, y, bars.get(x, y) ? 0x000000 : 0xFFFFFF);
			}
		}
		// Naming the file after the digits keeps the two images of the retry test apart; newFile
		// throws if the same digits are filmed twice in one test.
		File file = folder.newFile(digits + ".png");
		ImageIO.write(image, "png", file);
		// The path goes into a JVM-wide system property under this key, which is why noCamera must
		// clear it.
		System.setProperty(ProcessCameraProvider.IMAGE_PROPERTY, file.getPath());
		// The permission is granted before the activity is built, so setup() runs with the camera
		// already allowed.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
	}

	@Test
	public void code128InTheCameraImageIsHandedBackAsBarcodeExtra() throws Exception {
		cameraFilms("4012345678901");

		BarcodeScannerActivity activity = Robolectric.buildActivity(BarcodeScannerActivity.class).setup().get();
		// Accept does nothing until the same value has been read in enough frames.
		long end = System.currentTimeMillis() + 10000;
		// Polls for up to 10 seconds. Each pass sleeps 50 ms so background work can run, drains
		// the main looper's queued tasks, then clicks Accept. The loop ends as soon as Accept
		// finishes the activity.
		while (!activity.isFinishing() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			activity.onAcceptButtonClick(null);
		}

		// Fails if the deadline passed before Accept took effect.
		assertTrue(activity.isFinishing());
		assertEquals("4012345678901", shadowOf(activity).getResultIntent().getStringExtra("Barcode"));
	}

	/** Retry (wired in the layout) drops the value read and scans again; Accept then hands back the new reading. */
	@Test
	public void retryScansAgainAndAcceptHandsBackTheNewReading() throws Exception {
		cameraFilms("4012345678901");
		BarcodeScannerActivity activity = Robolectric.buildActivity(BarcodeScannerActivity.class).setup().get();
		TextView shown = activity.findViewById(R.id.bottomText);
		// The first reading must be on screen before the image is switched.
		StartApp.waitFor(() -> shown.getText().toString().equals("4012345678901"));

		// The new image is set before Retry, so the rescan can only see the second barcode.
		cameraFilms("4000000000006");
		activity.findViewById(R.id.retryButton).performClick();
		// Right after Retry, the dropped value is replaced at once by the placeholder text.
		assertEquals("---", shown.getText().toString());
		StartApp.waitFor(() -> shown.getText().toString().equals("4000000000006"));
		activity.findViewById(R.id.acceptButton).performClick();

		assertTrue(activity.isFinishing());
		assertEquals("4000000000006", shadowOf(activity).getResultIntent().getStringExtra("Barcode"));
	}
}
