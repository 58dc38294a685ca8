/*
 * Exercises DatabaseActivity's import, export, reset and sync on real SQLite files. openDatabase
 * reaches the screen by building each activity from the intent the previous one started. It can
 * first connect a new TesterStandIn over Bluetooth, which is what enables import and export. The
 * tests use several files: the held database in Util.getDatabaseDirectory, copies in the public
 * Downloads folder, backups from Util.getDirectoryDocuments("AutoBackup") and exports in the
 * documents directory. Small helpers insert or list customers in these files directly. Picker and
 * list results go back through the shadow activity, matched by request code.
 */
package de.quavinex.bluetooth1st.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.StartApp;
import de.quavinex.bluetooth1st.bluetooth.tester.TesterStandInPairing;
import de.quavinex.bluetooth1st.db.DefaultRepository;
import de.quavinex.bluetooth1st.util.CompanyInfoUtils;
import de.quavinex.bluetooth1st.util.Util;

import androidx.core.content.FileProvider;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Objects;
import java.util.Properties;

import standin.TesterStandIn;

/**
 * Start → MEMORY → DATABASE: import, export, reset and sync of the DB. No tester has been
 * activated on a fresh install, so import and export stay disabled (the licence is in force); they
 * open once the stand-in tester is connected and the app has given it its automatic validity month.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = StartApp.SCREEN)
public class DatabaseActivityTest {

	/** Start → MEMORY → DATABASE. */
	static DatabaseActivity openDatabase() throws Exception {
		return openDatabase(StartApp.launch());
	}

	/** Start, the stand-in tester (a new one) connected over Bluetooth, → MEMORY → DATABASE. */
	static DatabaseActivity openDatabaseWithTester() throws Exception {
		StartMenuActivity start = StartApp.launch();
		// The connection is made on the start screen, since openDatabase carries on from that same
		// activity.
		TesterStandInPairing.connectBluetooth(start, new TesterStandIn(new Properties()));
		return openDatabase(start);
	}

	private static DatabaseActivity openDatabase(StartMenuActivity start) {
		// Clearing first drops intents started while launching or connecting, so the next started
		// activity read is MEMORY.
		shadowOf(start).clearNextStartedActivities();
		start.findViewById(R.id.button_memory).performClick();
		Intent intent = shadowOf(start).getNextStartedActivity();
		MemoryActivity memory = Robolectric.buildActivity(MemoryActivity.class, intent).setup().get();
		memory.findViewById(R.id.button_db).performClick();
		intent = shadowOf(memory).getNextStartedActivity();
		assertEquals(DatabaseActivity.class.getName(), intent.getComponent().getClassName());
		// Intents queued application-wide are dropped, so later lookups in a test see only what
		// DatabaseActivity starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return Robolectric.buildActivity(DatabaseActivity.class, intent).setup().get();
	}

	@Test
	public void importAndExportAreDisabledWithoutAnActivatedTester() throws Exception {
		DatabaseActivity db = openDatabase();
		for (int id : new int[]{R.id.button_import, R.id.button_export}) {
			View button = db.findViewById(id);
			assertEquals(View.VISIBLE, button.getVisibility());
			assertFalse(button.isEnabled());
		}
	}

	/** A pcdrdata*.sqlite3 file picked (904) replaces the data, once the data held is backed up. */
	@Test
	public void aPickedDbFileIsImportedAfterABackupOfTheDataHeld() throws Exception {
		DatabaseActivity db = openDatabaseWithTester();
		File held = new File(Util.getDatabaseDirectory(), DefaultRepository.PRIMARY_DATABASE_NAME);
		File picked = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "pcdrdata_office.sqlite3");
		// The copy is made before either file changes; the copy then gains 00003 and the held file
		// 00002, so afterwards each can be told apart by its second customer.
		FileUtils.copyFile(held, picked);
		addCustomer(picked, "00003", "Jones");
		addCustomer(held, "00002", "Smith");

		pick(db, picked);
		// The confirmation names the picked file; the positive button then starts the import.
		assertTrue(StartApp.describe(db).contains(picked.getName()));
		StartApp.answerDialog(R.id.dialog_buttonPositive);

		File[] backups = Util.getDirectoryDocuments("AutoBackup").listFiles();
		// Exactly one backup exists and holds the data from before the import (00001, 00002),
		// while the held database now matches the picked file (00001, 00003).
		assertEquals(1, backups.length);
		assertEquals("00001|00002|", customerNumbers(backups[0]));
		assertEquals("00001|00003|", customerNumbers(held));
		assertTrue(StartApp.describe(db).contains(db.getString(R.string.importDbOK)));
	}

	/** A file of another name, or one named right that isn't the app's DB, is refused. */
	@Test
	public void aFileOfAnotherNameOrNotADbIsRefused() throws Exception {
		DatabaseActivity db = openDatabaseWithTester();
		File held = new File(Util.getDatabaseDirectory(), DefaultRepository.PRIMARY_DATABASE_NAME);
		File download = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		File otherName = new File(download, "office.sqlite3");
		FileUtils.copyFile(held, otherName);
		addCustomer(otherName, "00003", "Jones");
		File notADb = new File(download, "pcdrdata_notes.sqlite3");
		FileUtils.writeStringToFile(notADb, "00003;Jones", "UTF-8");

		// Both files are tried in turn. Resetting toasts first ensures the illegal-file toast
		// comes from this pick, and the import question must never appear.
		for (File file : new File[]{otherName, notADb}) {
			ShadowToast.reset();
			pick(db, file);
			assertEquals(db.getString(R.string.illegalFile), ShadowToast.getTextOfLatestToast());
			assertFalse(StartApp.describe(db).contains(db.getString(R.string.qst_db_import)));
		}
		// The held data is untouched: only the seed customer remains.
		assertEquals("00001|", customerNumbers(held));
	}

	/** EXPORT writes the DB to Documents, lists the exports (907), and a tap mails one to the company. */
	@Test
	public void theExportedDbIsListedAndMailedToTheCompany() throws Exception {
		DatabaseActivity db = openDatabaseWithTester();
		// The ANDROID_ID set here is expected at the end of the export file name.
		Settings.Secure.putString(db.getContentResolver(), Settings.Secure.ANDROID_ID, "5b2f0c1d9e8a7364");	// the device's
		// The company email preference becomes the mail's only recipient.
		PreferenceManager.getDefaultSharedPreferences(db).edit()
				.putString(CompanyInfoUtils.KEY_COMPANYINFO_EMAIL, "office@company.example").commit();

		assertTrue(db.findViewById(R.id.button_export).isEnabled());
		db.findViewById(R.id.button_export).performClick();
		StartApp.idle();
		// In the export dialog, the negative button is the one that exports.
		StartApp.answerDialog(R.id.dialog_buttonNegative);	// EXPORT

		File[] exported = Util.getDirectoryDocuments(null).listFiles((dir, name) -> name.endsWith(".sqlite3"));
		assertEquals(1, exported.length);
		// The name must be pcdrdata_, a four-digit group, five underscore-and-two-digit groups, an
		// underscore and the ANDROID_ID set above, with the .sqlite3 suffix.
		assertTrue(exported[0].getName(), exported[0].getName().matches("pcdrdata_\\d{4}(_\\d\\d){5}_5b2f0c1d9e8a7364\\.sqlite3"));
		assertEquals("00001|", customerNumbers(exported[0]));
		// The export list is started for a result with code 907, and its intent is used to build
		// FilesActivity, which must show the single export.
		ShadowActivity.IntentForResult list = shadowOf(db).getNextStartedActivityForResult();
		assertEquals(907, list.requestCode);
		FilesActivity files = Robolectric.buildActivity(FilesActivity.class, list.intent).setup().get();
		ListView shown = files.findViewById(R.id.file_list);
		assertEquals(1, shown.getAdapter().getCount());

		// Tapping the row starts an intent that carries the mail wrapped in its EXTRA_INTENT.
		shown.performItemClick(shown.getAdapter().getView(0, null, shown), 0, 0);

		Intent mail = shadowOf(files).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
		assertArrayEquals(new String[]{"office@company.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		ArrayList<Uri> attached = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		// The attachment is read back through the content resolver and must equal the exported
		// file byte for byte.
		try (InputStream in = files.getContentResolver().openInputStream(attached.get(0))) {
			assertArrayEquals(FileUtils.readFileToByteArray(exported[0]), IOUtils.toByteArray(in));
		}
	}

	@Test
	public void resetBacksTheDataUpThenRestoresTheSeed() throws Exception {
		DatabaseActivity db = openDatabase();
		// A second customer is written straight through the shared repository, which is then
		// closed. 00002 is also recorded as the last customer number, so the reset can be seen
		// clearing it.
		DefaultRepository.getInstance(db).getWritableDatabase()
				.execSQL("INSERT INTO tblCustomer (CustomerNumber, Name) VALUES (?, ?)", new Object[]{"00002", "Smith"});
		DefaultRepository.getInstance(db).close();
		SafetyTestApplication.setLastCustomerNumber(db, "00002");

		db.findViewById(R.id.button_reset).performClick();
		StartApp.idle();
		StartApp.answerDialog(R.id.dialog_buttonPositive);

		File[] backups = Util.getDirectoryDocuments("AutoBackup").listFiles();
		assertEquals(1, backups.length);
		// The backup keeps both customers, while the held database is back to the single seed
		// customer.
		assertEquals(2, customers(backups[0]));
		assertEquals(1, customers(new File(Util.getDatabaseDirectory(), DefaultRepository.PRIMARY_DATABASE_NAME)));
		String shown = StartApp.describe(db);
		assertTrue(shown, shown.contains(backups[0].getName()));
		assertTrue(shown, shown.contains(db.getString(R.string.resetDbOK)));
		// Reset also empties the last customer number.
		assertEquals("", SafetyTestApplication.getLastCustomerNumber());
	}

	@Test
	public void theSeedDataIsResetWithoutABackup() throws Exception {
		DatabaseActivity db = openDatabase();

		db.findViewById(R.id.button_reset).performClick();
		StartApp.idle();
		StartApp.answerDialog(R.id.dialog_buttonPositive);

		// With only seed data held, reset makes no backup; requireNonNull fails the test if the
		// AutoBackup directory cannot be listed at all.
		assertEquals(0, Objects.requireNonNull(Util.getDirectoryDocuments("AutoBackup").listFiles()).length);
		assertTrue(StartApp.describe(db).contains(db.getString(R.string.resetDbOK)));
		assertEquals(1, customers(new File(Util.getDatabaseDirectory(), DefaultRepository.PRIMARY_DATABASE_NAME)));
	}

	@Test
	public void syncOfAllCustomersOpensDbSync() throws Exception {
		DatabaseActivity db = openDatabase();
		db.findViewById(R.id.button_sync).performClick();
		StartApp.idle();
		// The sync intent for ALL carries no selCustomer extra.
		StartApp.answerDialog(R.id.dialog_buttonNegative);	// ALL

		ShadowActivity.IntentForResult sync = shadowOf(db).getNextStartedActivityForResult();
		assertEquals(918, sync.requestCode);
		assertEquals(DbSyncActivity.class.getName(), sync.intent.getComponent().getClassName());
		assertNull(sync.intent.getStringExtra("selCustomer"));
	}

	@Test
	public void syncOfOneCustomerTakesItFromTheCustomerList() throws Exception {
		DatabaseActivity db = openDatabase();
		db.findViewById(R.id.button_sync).performClick();
		StartApp.idle();
		// The sync dialog's search field and customer list are looked up in its decor view.
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		EditText search = dialog.findViewById(R.id.searchFilter);
		ListView customers = dialog.findViewById(R.id.ListView01);

		// nothing chosen yet: refused
		StartApp.answerDialog(R.id.dialog_buttonPositive);	// SELECTED
		// Without a choice, the positive button shows the empty-number toast and starts nothing.
		assertEquals(db.getString(R.string.empty_CustomerNumber), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(db).getNextStartedActivityForResult());

		assertEquals(1, customers.getAdapter().getCount());
		customers.performItemClick(customers.getAdapter().getView(0, null, customers), 0, 0);
		// Tapping the row fills the search field with the number and name.
		assertEquals("00001: Mustermann GmbH", search.getText().toString());
		StartApp.answerDialog(R.id.dialog_buttonPositive);

		ShadowActivity.IntentForResult sync = shadowOf(db).getNextStartedActivityForResult();
		assertEquals(918, sync.requestCode);
		assertEquals(DbSyncActivity.class.getName(), sync.intent.getComponent().getClassName());
		// The extras carry the number with a trailing underscore, 00001_, and the full name built
		// on that form.
		assertEquals("00001_", sync.intent.getStringExtra("selCustomer"));
		assertEquals("00001_: Mustermann GmbH", sync.intent.getStringExtra("selCustomerFullName"));
	}

	/** IMPORT, and the file handed back from the system's picker (904) as the content a picker gives. */
	private static void pick(DatabaseActivity db, File file) {
		// Import must already be enabled, which needs the tester connected first.
		assertTrue(db.findViewById(R.id.button_import).isEnabled());
		db.findViewById(R.id.button_import).performClick();
		ShadowActivity.IntentForResult picker = shadowOf(db).getNextStartedActivityForResult();
		assertEquals(904, picker.requestCode);
		// The picker request is wrapped: the started intent's EXTRA_INTENT is the GET_CONTENT
		// request.
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) picker.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		// The file is offered as a content URI through the app's FileProvider authority, so the
		// activity reads it as picker content, not as a path. FileProvider throws if the file lies
		// outside the paths it is configured to serve.
		Uri content = FileProvider.getUriForFile(db, "de.quavinex.bluetooth1st.sft.provider", file);
		// Delivers RESULT_OK with the URI as data as the picker's answer; idling then lets the
		// import dialog or toast appear.
		shadowOf(db).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(content));
		StartApp.idle();
	}

	private static void addCustomer(File file, String number, String name) {
		// Opens the file directly, bypassing the repository; the file must already contain
		// tblCustomer, and try-with-resources closes it again.
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE)) {
			db.execSQL("INSERT INTO tblCustomer (CustomerNumber, Name) VALUES (?, ?)", new Object[]{number, name});
		}
	}

	/**
	 * Lists customer numbers in order, each followed by a bar: 00001 and 00002 give
	 * "00001|00002|", and an empty table gives "".
	 */
	private static String customerNumbers(File file) {
		StringBuilder numbers = new StringBuilder();
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
			 Cursor c = db.rawQuery("SELECT CustomerNumber FROM tblCustomer ORDER BY CustomerNumber", null)) {
			while (c.moveToNext()) numbers.append(c.getString(0)).append('|');
		}
		return numbers.toString();
	}

	/**
	 * Counts the rows of tblCustomer in a file opened read-only.
	 */
	static long customers(File file) {
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
			return DatabaseUtils.queryNumEntries(db, "tblCustomer");
		}
	}
}
