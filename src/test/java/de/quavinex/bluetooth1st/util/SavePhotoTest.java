/*
 * Writes a blank JPEG into a temporary folder and checks the two text fields SavePhoto keeps in
 * the EXIF user comment. The fields are read back trimmed, a second write replaces both, and a
 * photo never written to reads as two empty strings.
 */
package de.quavinex.bluetooth1st.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class SavePhotoTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String newJpeg() throws Exception {
		File file = folder.newFile("photo.jpg");
		// A 64 by 48 all-black RGB image; the test relies on a freshly written file carrying no
		// user comment.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
		return file.getPath();
	}

	@Test
	public void photoCommentReadsBackAndIsReplacedByTheNextOne() throws Exception {
		String path = newJpeg();

		// The spaces around both fields are gone on reading, so writing or reading trims each
		// field.
		assertTrue(SavePhoto.writeJpgExifUserComment(path, " 12@34 ", " dusty "));
		assertArrayEquals(new String[]{"12@34", "dusty"}, SavePhoto.readJpgExifUserComment(path));

		assertTrue(SavePhoto.writeJpgExifUserComment(path, "12@34", "cleaned #2"));
		assertArrayEquals(new String[]{"12@34", "cleaned #2"}, SavePhoto.readJpgExifUserComment(path));
	}

	@Test
	public void photoWithoutCommentReadsAsEmpty() throws Exception {
		assertArrayEquals(new String[]{"", ""}, SavePhoto.readJpgExifUserComment(newJpeg()));
	}
}
