/*
 * Robolectric tests open MemoryActivity through the start menu's MEMORY button and follow each of
 * its buttons: the report list, the photos button, database management and the CLEAN wipe. Report
 * and other files are written into the app's directories first, so each test can see afterwards
 * which ones a screen listed, opened or deleted. The wipe is a chain of dialogs checked in order:
 * the typed word, a folder question, the system folder picker, whose result is fed back with
 * receiveResult and a tree URI from PickedFolder, a last warning, the completion message and a
 * final OK that quits. The refusal tests break this chain at the word and at the folder, and then
 * check that the report file survives.
 */
package de.quavinex.bluetooth1st.activity;

import static de.quavinex.bluetooth1st.StartApp.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.StartApp;
import de.quavinex.bluetooth1st.adapter.FileOption;
import de.quavinex.bluetooth1st.db.DefaultRepository;
import de.quavinex.bluetooth1st.util.Util;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;

/** Start → MEMORY: stored reports, photos, DB management and wiping all app data. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = StartApp.SCREEN)
public class MemoryActivityTest {

	/**
	 * Reads the intent the start menu started and builds MemoryActivity from it, so the screen
	 * runs as the app would open it.
	 */
	private MemoryActivity openMemory() throws Exception {
		StartMenuActivity start = StartApp.launch();
		start.findViewById(R.id.button_memory).performClick();
		Intent intent = shadowOf(start).getNextStartedActivity();
		assertEquals(MemoryActivity.class.getName(), intent.getComponent().getClassName());
		// Clears the application's record of started activities, so later checks see only what
		// MemoryActivity itself starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return Robolectric.buildActivity(MemoryActivity.class, intent).setup().get();
	}

	@Test
	public void storedReportsAreListedNewestFirstAndOpenAsPdf() throws Exception {
		MemoryActivity memory = openMemory();
		// Two PDF reports and one text file; the text file must not be listed, so the list holds
		// two entries.
		File older = new File(Util.getReportDirectory(), "Report_00001_00010_1.pdf");
		File newer = new File(Util.getReportDirectory(), "Report_00001_00010_2.pdf");
		FileUtils.writeStringToFile(older, "%PDF-1.4", StandardCharsets.US_ASCII);
		FileUtils.writeStringToFile(newer, "%PDF-1.4", StandardCharsets.US_ASCII);
		FileUtils.writeStringToFile(new File(Util.getReportDirectory(), "notes.txt"), "x", StandardCharsets.US_ASCII);
		// The older report is dated a minute back, so newest-first order puts the other report at
		// position 0.
		older.setLastModified(System.currentTimeMillis() - 60000);

		memory.findViewById(R.id.button_protocol).performClick();
		ShadowActivity.IntentForResult started = shadowOf(memory).getNextStartedActivityForResult();
		assertEquals(906, started.requestCode);
		FilesActivity files = Robolectric.buildActivity(FilesActivity.class, started.intent).setup().get();
		ListView list = files.findViewById(R.id.file_list);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(newer.getName(), ((FileOption) list.getAdapter().getItem(0)).getName());

		// Position 1 is the older report, because the list is sorted newest first.
		list.performItemClick(null, 1, 1);
		Intent view = shadowOf(files).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		// The PDF is handed to the viewer as a content URI of the app's file provider, with the
		// file name at the end of its path.
		assertEquals("de.quavinex.bluetooth1st.sft.provider", view.getData().getAuthority());
		assertTrue(view.getData().getPath().endsWith(older.getName()));
	}

	@Test
	public void photosButtonOnlyShowsTheToDoToast() throws Exception {
		MemoryActivity memory = openMemory();
		// The button shows only a toast; the null check confirms that no screen is started.
		memory.findViewById(R.id.button_camera).performClick();
		assertEquals("ToDo - implement list of pictures", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(memory).getNextStartedActivity());
	}

	@Test
	public void databaseButtonOpensDbManagement() throws Exception {
		MemoryActivity memory = openMemory();
		memory.findViewById(R.id.button_db).performClick();
		Intent intent = shadowOf(memory).getNextStartedActivity();
		assertEquals(DatabaseActivity.class.getName(), intent.getComponent().getClassName());
		DatabaseActivity db = Robolectric.buildActivity(DatabaseActivity.class, intent).setup().get();
		// Database management opens with its reset button both enabled and visible.
		assertTrue(db.findViewById(R.id.button_reset).isEnabled());
		assertEquals(View.VISIBLE, db.findViewById(R.id.button_reset).getVisibility());
	}

	@Test
	public void cleanWipesTheAppDataResetsTheDbClearsThePreferencesAndQuits() throws Exception {
		MemoryActivity memory = openMemory();
		File report = new File(Util.getReportDirectory(), "Report_00001_00010_1.pdf");
		FileUtils.writeStringToFile(report, "%PDF-1.4", StandardCharsets.US_ASCII);
		// The documents base directory, which the folder picker is later pointed at; both files
		// below are written into it.
		File documents = Util.getApplicationDirectoryBase(null);
		File oldExport = new File(documents, "pcdrdata_2024_01_01_10_00_00_x.sqlite3");
		File otherFile = new File(documents, "letter.txt");
		FileUtils.writeStringToFile(oldExport, "x", StandardCharsets.US_ASCII);
		FileUtils.writeStringToFile(otherFile, "x", StandardCharsets.US_ASCII);
		// A second customer is added beside the seed's 00001, giving two rows, so a count of one
		// after the wipe shows the database was reset.
		SQLiteDatabase db = DefaultRepository.getInstance(memory).getWritableDatabase();
		db.execSQL("INSERT INTO tblCustomer (CustomerNumber, Name) VALUES (?, ?)", new Object[]{"00002", "Smith"});
		// The repository is closed before DatabaseActivityTest.customers reads the database file
		// on its own.
		DefaultRepository.getInstance(memory).close();
		assertEquals(2, DatabaseActivityTest.customers(new File(Util.getDatabaseDirectory(), DefaultRepository.PRIMARY_DATABASE_NAME)));
		// Preferences are non-empty beforehand, so an empty map afterwards shows that the wipe
		// cleared them.
		assertFalse(prefs().getAll().isEmpty());

		typeCleanAndPick(memory, "CLEAN");
		// the user is asked for the folder (Documents), picks it and allows access
		StartApp.answerDialog(R.id.dialog_buttonPositive);
		// The folder picker is started for a result with ACTION_OPEN_DOCUMENT_TREE, and the
		// documents directory is returned as the chosen tree.
		ShadowActivity.IntentForResult picker = shadowOf(memory).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
		shadowOf(memory).receiveResult(picker.intent, Activity.RESULT_OK,
				new Intent().setData(PickedFolder.treeUri(documents)));
		StartApp.idle();
		// the last warning names the folder: OK starts the wipe
		StartApp.answerDialog(R.id.dialog_buttonPositive);
		// Waits until the screen's description shows the done message; the assertion repeats the
		// check with the description as its message.
		String done = memory.getString(R.string.clean_ok);
		StartApp.waitFor(() -> StartApp.describe(memory).contains(done));
		assertTrue(StartApp.describe(memory), StartApp.describe(memory).contains(done));

		// The report and the file named like an old export are deleted, but letter.txt stays, so
		// the wipe picks files by name instead of emptying the folder.
		assertFalse(report.exists());
		assertFalse(oldExport.exists());
		assertTrue(otherFile.exists());
		assertEquals(1, DatabaseActivityTest.customers(new File(Util.getDatabaseDirectory(), DefaultRepository.PRIMARY_DATABASE_NAME)));
		assertTrue(prefs().getAll().toString(), prefs().getAll().isEmpty());
		// The OK on the done message sets the quit-after-clean flag and finishes the screen.
		StartApp.answerDialog(R.id.dialog_buttonPositive);
		assertTrue(SafetyTestApplication.isQuitAfterClean());
		assertTrue(memory.isFinishing());
	}

	@Test
	public void anyWordButCleanIsRefused() throws Exception {
		MemoryActivity memory = openMemory();
		File report = new File(Util.getReportDirectory(), "Report_00001_00010_1.pdf");
		FileUtils.writeStringToFile(report, "%PDF-1.4", StandardCharsets.US_ASCII);

		// A word other than CLEAN gets an error toast, starts no folder picker and deletes
		// nothing.
		typeCleanAndPick(memory, "clear");

		assertEquals(memory.getString(R.string.setting_val_err), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(memory).getNextStartedActivityForResult());
		assertTrue(report.exists());
	}

	@Test
	public void aFolderOtherThanTheOneNamedIsRefused() throws Exception {
		MemoryActivity memory = openMemory();
		File report = new File(Util.getReportDirectory(), "Report_00001_00010_1.pdf");
		FileUtils.writeStringToFile(report, "%PDF-1.4", StandardCharsets.US_ASCII);

		typeCleanAndPick(memory, "CLEAN");
		StartApp.answerDialog(R.id.dialog_buttonPositive);
		ShadowActivity.IntentForResult picker = shadowOf(memory).getNextStartedActivityForResult();
		// Downloads is picked instead of the folder the dialog asked for.
		File download = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		download.mkdirs();
		shadowOf(memory).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(PickedFolder.treeUri(download)));
		StartApp.idle();

		// The wrong-folder text is matched on its first ten characters with markup tags removed,
		// as the description holds the displayed text.
		assertTrue(StartApp.describe(memory).contains(memory.getString(R.string.strWrongFolderSelected)
				.replaceAll("<[^>]*>", "").substring(0, 10)));
		StartApp.answerDialog(R.id.dialog_buttonPositive);
		assertTrue(report.exists());
		// After the refusal the report is still there and the quit flag stays unset.
		assertFalse(SafetyTestApplication.isQuitAfterClean());
	}

	/** CLEAN button, the word typed into its dialog, OK. */
	private static void typeCleanAndPick(MemoryActivity memory, String word) {
		// Opens the CLEAN dialog, types the word and confirms, which leads on to the folder
		// question or to the refusal toast.
		memory.findViewById(R.id.button_clean).performClick();
		StartApp.idle();
		StartApp.typeInDialog(word);
		StartApp.answerDialog(R.id.dialog_buttonPositive);
	}
}
