/*
 * Checks the tester licence path against a local licence server. @Before writes that server's URL
 * into the spec file in the app directory and sets a tester serial with option bytes that enable
 * only RCD; @After stops the server and removes the file. The tests show that a refusal from the
 * server leaves the option bytes unchanged, both from device detection and from the key screen's
 * play button, and that without the spec file the sync reports -1.
 */
package de.quavinex.bluetooth1st.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.StartApp;
import de.quavinex.bluetooth1st.bluetooth.tester.DeviceDetection;
import de.quavinex.bluetooth1st.list_items.DevkeyListItem;
import de.quavinex.bluetooth1st.util.Constants;
import de.quavinex.bluetooth1st.util.Util;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;

import standin.LicenseServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class DevKeyActivityTest {

	/** A tester with only the RCD option and no validity months. */
	private static final byte[] OPTIONS = {0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

	/**
	 * Started fresh before each test and stopped after it.
	 */
	private LicenseServerStandIn server;
	private File spec;

	@Before
	public void licenceServerAndTester() throws Exception {
		server = new LicenseServerStandIn();
		// The spec file holds the licence server's URL on one line; deleting it makes
		// syncLicenseServer return -1.
		spec = new File(Util.getApplicationDirectoryPath(""), DevKeyActivity.fnameSpecLicenseServer);
		FileUtils.writeStringToFile(spec, server.getUrl() + "\n", StandardCharsets.UTF_8);

		SafetyTestApplication.setLastDeviceSN("12345678");
		SafetyTestApplication.setDevOptionBytes(RuntimeEnvironment.getApplication(), OPTIONS);
	}

	@After
	public void stop() {
		server.stop();
		spec.delete();
	}

	@Test
	public void deviceDetectionGetsTheLicenceServersRefusal() {
		final long opt = SafetyTestApplication.getDevOptionsLong();

		// Even though the server answers, device detection reports -1 and clears
		// lastLicenseCheckOK.
		assertEquals(-1, DeviceDetection.trySyncLicenseServer(RuntimeEnvironment.getApplication(), true));
		assertFalse(DeviceDetection.lastLicenseCheckOK);
		assertEquals(opt, SafetyTestApplication.getDevOptionsLong());
		// the server answered: a refusal, not a missing server
		assertEquals(0, DevKeyActivity.syncLicenseServer("12345678", opt, null));

		spec.delete();
		// With the spec file gone, the same call now gives -1 instead of 0.
		assertEquals(-1, DevKeyActivity.syncLicenseServer("12345678", opt, null));
	}

	@Test
	public void screenShowsTheOptionsAndRefusesAWrongKey() throws Exception {
		Robolectric.buildActivity(StartMenuActivity.class).setup();
		final DevKeyActivity activity = Robolectric.buildActivity(DevKeyActivity.class).setup().get();
		final long opt = SafetyTestApplication.getDevOptionsLong();

		final ListView lv = activity.findViewById(R.id.devkey_list);
		// Item 0 is the RCD option, which is on; the last item carries the key status.
		final DevkeyListItem rcd = (DevkeyListItem) lv.getAdapter().getItem(0);
		assertEquals("RCD", rcd.getTxtTitle());
		assertEquals(activity.getString(R.string.devkey_opt_on), rcd.getTxtOldKey());
		final DevkeyListItem status = (DevkeyListItem) lv.getAdapter().getItem(lv.getAdapter().getCount() - 1);
		assertEquals(activity.getString(R.string.devkey_status_not_active), status.getTxtNewKey());
		assertEquals(Constants.devkeyValueSignErr, status.getTxtFlg());

		// the key typed into the key dialog
		activity.findViewById(R.id.button_devkey).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The key dialog's EditText is found in the wrapper dialog's view tree once the main
		// looper has run.
		final EditText input = StartApp.findEditText(activity.getAlertWrapperDialog().getWindow().getDecorView());
		input.setText("0123-4567-89AB-CDEF");
		activity.getAlertWrapperButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("0123-4567-89AB-CDEF", ((TextView) activity.findViewById(R.id.text_devkey)).getText().toString());

		activity.findViewById(R.id.button_play).performClick();
		final TextView tvStatus = activity.findViewById(R.id.text_status);
		final String refused = activity.getString(R.string.devkey_refused);
		// Play contacts the server off the main thread, so the test polls until the refusal text
		// appears.
		StartApp.waitFor(() -> tvStatus.getText().toString().contains(refused));

		assertTrue(tvStatus.getText().toString().contains(refused));
		assertEquals(opt, SafetyTestApplication.getDevOptionsLong());
		// After a refusal every list item's new value equals its old one.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			final DevkeyListItem item = (DevkeyListItem) lv.getAdapter().getItem(i);
			assertEquals(item.getTxtOldKey(), item.getTxtNewKey());
		}
	}
}
