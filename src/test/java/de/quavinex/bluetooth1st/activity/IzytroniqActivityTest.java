/*
 * Checks the XML exchange screen from several sides. The database screen shows its export and
 * import buttons only for an activated tester of a capable type. An export writes one file and
 * then opens the file list. Exporting the seed data and importing it into emptied tables gives the
 * same customer and appliance rows back. A broken file, or an unwritable backup folder, leaves the
 * data unchanged and reports a failure. The screen works in the background, so export() and
 * importXml() poll until the file list is started or the status text stops showing the running
 * message. rows() reads the database file directly and read-only, so the row lists can be compared
 * before and after.
 */
package de.quavinex.bluetooth1st.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.StartApp;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Izytroniq XML export and import. DATABASE shows them only to an activated tester of a
 * capable type: the stand-in tester connected, or, without one, the screen driven as DATABASE starts it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = StartApp.SCREEN)
public class IzytroniqActivityTest {

	/**
	 * Fixed column lists and ORDER BY clauses make two snapshots equal only if the same rows come
	 * back in the same order.
	 */
	private static final String CUSTOMERS = "SELECT CustomerNumber, Name, Street, ZIP, City, Country, Tel, Fax, Email, Remark"
			+ " FROM tblCustomer ORDER BY CustomerNumber";
	private static final String APPLIANCES = "SELECT CustomerNumber, IDNumber, ProcedureName, DeviceDescription, Manufacturer, Type,"
			+ " Location, FactoryNumber, TestInterval, Remark FROM tblIDNumbers ORDER BY CustomerNumber, IDNumber";

	@Test
	public void hiddenForACapableTesterThatIsNotActivated() throws Exception {
		StartApp.storage();
		// the app's own specifier file selects a tester type that can exchange Izytroniq XML
		FileUtils.writeStringToFile(new File(Util.getApplicationDirectory(""), "SpecSelDev1ST"), "", StandardCharsets.US_ASCII);

		DatabaseActivity db = DatabaseActivityTest.openDatabase();

		// The specifier file did select a capable type. The buttons stay hidden because no tester
		// is activated.
		assertTrue(SafetyTestApplication.isSelectedMeterTypeIzytroniq());
		assertEquals(View.GONE, db.findViewById(R.id.button_izytroniq_export).getVisibility());
		assertEquals(View.GONE, db.findViewById(R.id.button_izytroniq_import).getVisibility());
	}

	@Test
	public void shownForTheActivated1stAndTheExportRunsFromDatabase() throws Exception {
		DatabaseActivity db = DatabaseActivityTest.openDatabaseWithTester();
		assertEquals(View.VISIBLE, db.findViewById(R.id.button_izytroniq_import).getVisibility());
		assertEquals(View.VISIBLE, db.findViewById(R.id.button_izytroniq_export).getVisibility());

		// The click only starts the exchange screen; that screen is then built from the captured
		// intent.
		db.findViewById(R.id.button_izytroniq_export).performClick();
		Intent intent = shadowOf(db).getNextStartedActivity();
		assertEquals(IzytroniqActivity.class.getName(), intent.getComponent().getClassName());
		shadowOf(db).clearNextStartedActivities();
		IzytroniqActivity export = Robolectric.buildActivity(IzytroniqActivity.class, intent).setup().get();

		assertEquals(FilesActivity.class.getName(), export(export).intent.getComponent().getClassName());
		// The status names the count the export reports; it is 2 for the seed data.
		assertEquals(export.getString(R.string.exportDbOK) + " (N=2)", status(export));
		// Exactly one XML file is written into the folder.
		assertEquals(1, Util.getDirectoryDocuments("Izytroniq").listFiles().length);
	}

	@Test
	public void theSeedDbExportedAndImportedIntoAnEmptiedDbGivesItsRowsBack() throws Exception {
		StartMenuActivity start = StartApp.launch();
		// Drops the intents started during launch, which the application-wide shadow keeps
		// otherwise.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		// a remark after the procedure's name, and a clamp current, go out under their own names
		SQLiteDatabase data = DefaultRepository.getInstance(start).getWritableDatabase();
		// These edits fall within the APPLIANCES columns, so the import must bring back the
		// changed procedure name and remark.
		data.execSQL("UPDATE tblIDNumbers SET ProcedureName='prcMem70xVerl', Remark='Plug replaced' WHERE IDNumber='00010'");
		data.execSQL("UPDATE tblResults SET FunctionName='S3PI', Parameter1='Stromzange L1' WHERE ResultNumber=9");
		// Snapshots taken after the edits and before the export, for comparing after the import.
		List<String> customers = rows(CUSTOMERS);
		List<String> appliances = rows(APPLIANCES);

		// modeImport false puts the screen into export mode.
		IzytroniqActivity export = Robolectric.buildActivity(IzytroniqActivity.class,
				new Intent().putExtra("modeImport", false)).setup().get();
		ShadowActivity.IntentForResult files = export(export);
		assertEquals(FilesActivity.class.getName(), files.intent.getComponent().getClassName());
		assertEquals(export.getString(R.string.exportDbOK) + " (N=2)", status(export));
		File[] xml = Util.getDirectoryDocuments("Izytroniq").listFiles();
		assertEquals(1, xml.length);
		assertTrue(xml[0].getName().startsWith("Izytroniq "));
		String content = FileUtils.readFileToString(xml[0], StandardCharsets.UTF_8);
		// The clamp reading is written out as a name followed by its parameter.
		assertTrue(content.contains("Phasenstrom Stromzange L1"));
		// imported as a file from elsewhere begins
		FileUtils.writeStringToFile(xml[0], "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n" + content, StandardCharsets.UTF_8);

		data = DefaultRepository.getInstance(export).getWritableDatabase();
		// Both tables are emptied completely, so every compared row must come from the file.
		data.execSQL("DELETE FROM tblCustomer");
		data.execSQL("DELETE FROM tblIDNumbers");
		// The shared repository is closed after the deletes, before the import opens the database
		// again.
		DefaultRepository.getInstance(export).close();
		assertTrue(rows(CUSTOMERS).isEmpty());

		IzytroniqActivity imported = importXml(xml[0]);

		// The status is passed as the assertion message, so a failed import shows its text.
		assertTrue(status(imported), status(imported).startsWith(imported.getString(R.string.importDbOK)));
		// Equality of the lists covers every listed column of every row, including their order.
		assertEquals(customers, rows(CUSTOMERS));
		assertEquals(appliances, rows(APPLIANCES));
	}

	@Test
	public void aBrokenFileRestoresTheDbAsItWas() throws Exception {
		StartApp.launch();
		// Snapshot taken before the broken import, to show that nothing changed.
		List<String> customers = rows(CUSTOMERS);
		// the customer is complete, the file ends before its list does
		File xml = new File(Util.getDirectoryDocuments("Izytroniq"), "Izytroniq broken.xml");
		// The XML stops inside the customer list, after one complete customer.
		FileUtils.writeStringToFile(xml, "<EasyTransferDeviceDataServiceModel><Customers>"
				+ "<a:anyType i:type=\"EasyTransferCustomerServiceModel\"><Identification>00077</Identification>"
				+ "<Name>Smith</Name></a:anyType>", StandardCharsets.UTF_8);

		IzytroniqActivity imported = importXml(xml);

		// The failure text carries an error code on its second line, and the customer table equals
		// the snapshot, so the complete customer read from the file was not kept.
		assertTrue(status(imported), status(imported).startsWith(imported.getString(R.string.operationFailed) + "\nERR=101"));
		assertEquals(customers, rows(CUSTOMERS));
		// PLAY is shown again after the failure.
		assertEquals(View.VISIBLE, imported.findViewById(R.id.button_play).getVisibility());
	}

	@Test
	public void aBackupThatCannotBeWrittenStopsTheImportWithAMessage() throws Exception {
		StartApp.launch();
		File backups = Util.getDirectoryDocuments("AutoBackup");
		FileUtils.deleteDirectory(backups);
		FileUtils.writeStringToFile(backups, "", StandardCharsets.US_ASCII);	// a file where the folder belongs
		// The selected file does not exist; the test expects a toast rather than a status line.
		IzytroniqActivity activity = Robolectric.buildActivity(IzytroniqActivity.class, new Intent().putExtra("modeImport", true)
				.putExtra("fileSelected", new File(backups.getParent(), "none.xml").getAbsolutePath())).setup().get();
		activity.findViewById(R.id.button_play).performClick();

		StartApp.waitFor(() -> activity.getString(R.string.operationFailed).equals(ShadowToast.getTextOfLatestToast()));
		// Once the failure toast is up, the last dialog shown must already be dismissed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** PLAY on the export screen, until it lists the files written. */
	private static ShadowActivity.IntentForResult export(IzytroniqActivity export) throws Exception {
		// PLAY starts the export; the loop below waits for the file list it opens.
		export.findViewById(R.id.button_play).performClick();
		ShadowActivity.IntentForResult files = null;
		// Polls for up to 20 s, sleeping 50 ms and running the looper each time, until a
		// for-result start appears.
		for (long end = System.currentTimeMillis() + 20000; files == null && System.currentTimeMillis() < end; ) {
			Thread.sleep(50);
			StartApp.idle();
			files = shadowOf(export).getNextStartedActivityForResult();
		}
		// A null here means the export did not open the file list within the time limit.
		assertNotNull(files);
		return files;
	}

	/** The screen as DATABASE starts it for a picked file, PLAY, until the result shows. */
	private static IzytroniqActivity importXml(File xml) throws Exception {
		// The intent carries the import mode and the picked file's absolute path, as the database
		// screen passes them.
		IzytroniqActivity activity = Robolectric.buildActivity(IzytroniqActivity.class,
				new Intent().putExtra("modeImport", true).putExtra("fileSelected", xml.getAbsolutePath())).setup().get();
		activity.findViewById(R.id.button_play).performClick();
		String running = activity.getString(R.string.importDbFromDownloads);
		// Waits until the status leaves the running message, whether the import ended in success
		// or failure.
		StartApp.waitFor(() -> !status(activity).equals(running));
		return activity;
	}

	private static String status(IzytroniqActivity activity) {
		return ((TextView) activity.findViewById(R.id.text_status)).getText().toString();
	}

	private static List<String> rows(String sql) {
		// Opens the primary database file separately and read-only, so the read does not go
		// through the app's repository.
		File file = new File(Util.getDatabaseDirectory(), DefaultRepository.PRIMARY_DATABASE_NAME);
		List<String> rows = new ArrayList<>();
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
			 Cursor c = db.rawQuery(sql, null)) {
			while (c.moveToNext()) {
				StringBuilder row = new StringBuilder();
				// Each column is appended with a trailing '|', and a null column appears as the
				// text "null".
				for (int i = 0; i < c.getColumnCount(); i++) row.append(c.getString(i)).append('|');
				rows.add(row.toString());
			}
		}
		return rows;
	}
}
