/*
 * Robolectric tests open PhotosActivity the way its callers do: the list of picture names is put
 * into SafetyTestApplication, then the activity is built with a title extra. The activity adds to
 * and removes from that same list object, so each test checks the list it passed in. The first
 * test plays the camera app by writing a JPEG through the EXTRA_OUTPUT URI and returning
 * RESULT_OK. It then comments, views and deletes that photo through the buttons of its list row.
 * The second test starts with a list too long to take another name, so no camera opens.
 */
package de.quavinex.bluetooth1st.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.StartApp;
import de.quavinex.bluetooth1st.util.SavePhoto;
import de.quavinex.bluetooth1st.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = StartApp.SCREEN)
public class PhotosActivityTest {

	/** The photo list as its callers open it: the list handed over through the application. */
	private static PhotosActivity openPhotos(Activity caller, ArrayList<String> pictures) {
		// The list must be set before the activity is built, because this is how the list reaches
		// it.
		SafetyTestApplication.setPhotosActivityListOfPictures(pictures);
		Intent intent = new Intent(caller, PhotosActivity.class).putExtra("title", "Photos 00010");
		return Robolectric.buildActivity(PhotosActivity.class, intent).setup().get();
	}

	/** The camera's picture is saved to the list, gets a comment, opens zoomed and is deleted. */
	@Test
	public void capturedPhotoIsSavedCommentedViewedAndDeleted() throws Exception {
		StartMenuActivity start = StartApp.launch();
		ArrayList<String> pictures = new ArrayList<>();
		PhotosActivity photos = openPhotos(start, pictures);

		// the camera opens at once; as a camera app it writes its JPEG through the URI and returns OK
		ShadowActivity.IntentForResult camera = shadowOf(photos).getNextStartedActivityForResult();
		// The camera is started at once, for a result, with ACTION_IMAGE_CAPTURE.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (OutputStream out = photos.getContentResolver().openOutputStream(output)) {
			// A blank 400 by 300 JPEG stands for the camera's picture, written to the URI the
			// activity passed as EXTRA_OUTPUT.
			ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", out);
		}
		// No result data is passed, since the picture already reached the activity through the
		// output URI.
		shadowOf(photos).receiveResult(camera.intent, Activity.RESULT_OK, null);

		assertEquals(1, pictures.size());
		// The saved name begins with the last customer number and the last ID number, each
		// followed by a dash.
		String prefix = SafetyTestApplication.getLastCustomerNumber() + "-" + SafetyTestApplication.getLastIDNumber() + "-";
		assertTrue(pictures.get(0).startsWith(prefix));
		File photo = new File(Util.getPicturesDirectoryPath(), pictures.get(0));
		assertTrue(photo.exists());

		ListView list = photos.findViewById(R.id.photo_list);
		// Row 0 is built from the adapter, so its edit, image and delete buttons can be clicked.
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.button_edit).performClick();
		StartApp.typeInDialog("cable damaged");
		StartApp.answerDialog(R.id.dialog_buttonPositive);
		// Element 1 of the EXIF user comment holds the text typed into the edit dialog.
		assertEquals("cable damaged", SavePhoto.readJpgExifUserComment(photo.getPath())[1]);

		row.findViewById(R.id.list_image).performClick();
		// Clicking the image starts the zoomed view, which is built from that intent and must show
		// a drawable rather than finish.
		PhotoViewActivity view = Robolectric.buildActivity(PhotoViewActivity.class, shadowOf(photos).getNextStartedActivity())
				.setup().get();
		assertFalse(view.isFinishing());
		assertNotNull(((ImageView) view.findViewById(R.id.imageView)).getDrawable());

		// Delete followed by confirm removes the name from the list and the file from disk.
		row.findViewById(R.id.button_del).performClick();
		StartApp.answerDialog(R.id.dialog_buttonPositive);
		assertTrue(pictures.isEmpty());
		assertFalse(photo.exists());
	}

	/** Once the list of names would pass 500 characters, no camera opens. */
	@Test
	public void fullListOpensNoCamera() throws Exception {
		StartMenuActivity start = StartApp.launch();
		ArrayList<String> pictures = new ArrayList<>();
		for (int i = 0; i < 19; i++)
			pictures.add(String.format("00001-00010-2024_03_%02d.jpg", i + 1));	// 19 x 25 characters and 18 separators: 493

		PhotosActivity photos = openPhotos(start, pictures);

		// This is null when nothing was started, so the assertion accepts either no activity or
		// one that is not the camera.
		Intent last = shadowOf(photos).getNextStartedActivity();	// the latest started, if any
		assertFalse(last != null && MediaStore.ACTION_IMAGE_CAPTURE.equals(last.getAction()));
		// The too-many-pictures toast is shown and the list keeps its 19 names.
		assertEquals(photos.getString(R.string.tooManyPictures), ShadowToast.getTextOfLatestToast());
		assertEquals(19, pictures.size());
	}
}
