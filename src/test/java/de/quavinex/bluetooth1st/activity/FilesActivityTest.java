/*
 * Drives the file-list screen under Robolectric and checks what a tap on a listed entry leads to.
 * Each test first writes its file into one of the app's document folders, so the list built during
 * setup() already contains it. Depending on the extras, the tap either sends the file by mail or
 * hands the chosen path back to the caller. The shared tap helper finds the row by its FileOption
 * name and runs the main looper. The last test builds two screens in turn to show that an
 * extension filter given to one start does not carry into the next.
 */
package de.quavinex.bluetooth1st.activity;

import static de.quavinex.bluetooth1st.StartApp.installMailApp;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.StartApp;
import de.quavinex.bluetooth1st.adapter.FileOption;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.Util;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipInputStream;

/** What a tap on a file does; opening a stored PDF is in MemoryActivityTest. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = StartApp.SCREEN)
public class FilesActivityTest {

	/** Taps the file of that name in the list. */
	private static void tap(FilesActivity files, String name) {
		ListView list = files.findViewById(R.id.file_list);
		// Walks the adapter from the top and compares names exactly, so if two rows had the same
		// name, the first one would be tapped.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((FileOption) list.getAdapter().getItem(i)).getName().equals(name)) {
				// No row view is passed; the position also serves as the item id.
				list.performItemClick(null, i, i);
				// Lets the click handler's posted work run before the caller looks at started
				// activities or the result.
				StartApp.idle();
				return;
			}
		}
		// A missing row usually means the extension or prefix extras filtered the file out.
		throw new AssertionError(name + " not listed");
	}

	/** Another file (here a DB export, as the DB screen lists them) goes by e-mail to the company address. */
	@Test
	public void otherFileIsSentByEmailToTheCompanyAddress() throws Exception {
		StartMenuActivity start = StartApp.launch();
		// The ".sqlite3" ending is what lets the file pass the extension list given below.
		File export = new File(Util.getDirectoryDocuments(null), "pcdrdata_2024_03_15_10_00_00_x.sqlite3");
		// The two bytes "db" are read back later through the attached Uri, proving that the
		// attachment is this file.
		FileUtils.writeStringToFile(export, "db", StandardCharsets.US_ASCII);
		// fileAction is set here, so a tap sends the file; chosenPathIsReturnedAsFileSel leaves
		// fileAction out and gets a result instead.
		Intent intent = new Intent(start, FilesActivity.class)	// as DatabaseActivity.ShowDbFiles builds it
				.putExtra("fileStartDir", Util.getDirectoryDocumentsPath(null))
				.putStringArrayListExtra("fileExt", new ArrayList<>(Arrays.asList(".sqlite3")))
				.putExtra("title", start.getString(R.string.select_file_expDB))
				.putExtra("fileFixedDir", true).putExtra("fileAction", true).putExtra("reversedTimeOrder", true);
		// setup() runs create, start and resume, so the list is filled before the tap.
		FilesActivity files = Robolectric.buildActivity(FilesActivity.class, intent).setup().get();

		tap(files, export.getName());

		// The started intent wraps the real send intent in EXTRA_INTENT, the way
		// Intent.createChooser builds it.
		Intent send = shadowOf(files).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		assertArrayEquals(new String[]{"info@example.com"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
		ArrayList<Uri> attached = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		// Exactly one Uri is attached for the one tapped file.
		assertEquals(1, attached.size());
		try (InputStream in = files.getContentResolver().openInputStream(attached.get(0))) {
			assertEquals("db", new String(in.readAllBytes(), StandardCharsets.US_ASCII));
		}
	}

	/** A log dump (Setup, debug, open log) is zipped with the day's logs and sent to support. */
	@Test
	public void logDumpIsZippedAndSentToSupport() throws Exception {
		StartMenuActivity start = StartApp.launch();
		installMailApp();
		// Writes the pending dump to the Log folder; the test needs exactly one file with the
		// "apptdump_" prefix there.
		LogDump.flushDump();
		File[] dumps = Util.getDirectoryDocuments("Log").listFiles((dir, name) -> name.startsWith("apptdump_"));
		assertEquals(1, dumps.length);
		// The fileBeg prefix list narrows the ".txt" files down to dumps only.
		Intent intent = new Intent(start, FilesActivity.class)	// as SetupActivity's debug dialog builds it
				.putExtra("fileStartDir", Util.getDirectoryDocumentsPath("Log"))
				.putStringArrayListExtra("fileExt", new ArrayList<>(Arrays.asList(".txt")))
				.putStringArrayListExtra("fileBeg", new ArrayList<>(Arrays.asList("apptdump_")))
				.putExtra("title", start.getString(R.string.setup_debug_title))
				.putExtra("fileFixedDir", true).putExtra("fileAction", true).putExtra("reversedTimeOrder", true);
		FilesActivity files = Robolectric.buildActivity(FilesActivity.class, intent).setup().get();

		tap(files, dumps[0].getName());

		// Here the started intent is the ACTION_SEND itself and is checked directly, not
		// unwrapped.
		Intent mail = shadowOf(files).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[]{"support@vendor.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		Uri zip = mail.getParcelableExtra(Intent.EXTRA_STREAM);
		try (ZipInputStream in = new ZipInputStream(files.getContentResolver().openInputStream(zip))) {
			// Only the first zip entry is checked, and it must carry the dump file's own name.
			assertEquals(dumps[0].getName(), in.getNextEntry().getName());
		}
	}

	/** Without the file action the chosen path goes back to the caller (the logo import's old-storage chooser). */
	@Test
	public void chosenPathIsReturnedAsFileSel() throws Exception {
		StartMenuActivity start = StartApp.launch();
		File logo = new File(Util.getDirectoryDocuments("Download"), "logo.png");
		FileUtils.writeStringToFile(logo, "png", StandardCharsets.US_ASCII);
		// Without fileAction, the tap ends the screen with a result instead of sending.
		Intent intent = new Intent(start, FilesActivity.class)	// as GenerateReportActivity.doImportLogo builds it
				.putExtra("fileStartDir", logo.getParent())
				.putStringArrayListExtra("fileExt", new ArrayList<>(Arrays.asList(".png")))
				.putStringArrayListExtra("fileBeg", new ArrayList<>(Arrays.asList("logo.png", "signature.png")))
				.putExtra("title", start.getString(R.string.select_file_logo) + " (*.png)")
				.putExtra("reversedTimeOrder", true);
		FilesActivity files = Robolectric.buildActivity(FilesActivity.class, intent).setup().get();

		tap(files, "logo.png");

		assertTrue(files.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(files).getResultCode());
		// The result carries the absolute path of the tapped file under the "fileSel" key.
		assertEquals(logo.getAbsolutePath(), shadowOf(files).getResultIntent().getStringExtra("fileSel"));
	}

	/** A list opened without an extension list shows every file, whatever the list before it filtered. */
	@Test
	public void withoutExtensionsEveryFileIsListed() throws Exception {
		StartMenuActivity start = StartApp.launch();
		File notes = new File(Util.getDirectoryDocuments("Download"), "notes.txt");
		FileUtils.writeStringToFile(notes, "txt", StandardCharsets.US_ASCII);
		Intent intent = new Intent(start, FilesActivity.class).putExtra("fileStartDir", notes.getParent());
		// The first screen gets its ".png" filter on a copy, so the shared intent keeps no fileExt
		// extra.
		Robolectric.buildActivity(FilesActivity.class, new Intent(intent)
				.putStringArrayListExtra("fileExt", new ArrayList<>(Arrays.asList(".png")))).setup();

		// The second screen, opened without fileExt, must list notes.txt; tap throws if it does
		// not, which is this test's only check.
		tap(Robolectric.buildActivity(FilesActivity.class, intent).setup().get(), "notes.txt");
	}
}
