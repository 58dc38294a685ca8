package de.quavinex.bluetooth1st.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.StartApp;
import de.quavinex.bluetooth1st.db.DefaultRepository;
import de.quavinex.bluetooth1st.util.Util;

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
import java.util.Objects;

/**
 * Start → MEMORY → DATABASE: import, export, reset and sync of the DB (J34-J37). No tester has been
 * activated on a fresh install, so import and export stay disabled (the licence is in force).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = StartApp.SCREEN)
public class DatabaseActivityTest {

	/** Start → MEMORY → DATABASE. */
	static DatabaseActivity openDatabase() throws Exception {
		StartMenuActivity start = StartApp.launch();
		start.findViewById(R.id.button_memory).performClick();
		Intent intent = shadowOf(start).getNextStartedActivity();
		MemoryActivity memory = Robolectric.buildActivity(MemoryActivity.class, intent).setup().get();
		memory.findViewById(R.id.button_db).performClick();
		intent = shadowOf(memory).getNextStartedActivity();
		assertEquals(DatabaseActivity.class.getName(), intent.getComponent().getClassName());
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return Robolectric.buildActivity(DatabaseActivity.class, intent).setup().get();
	}

	@Test
	public void j34_importIsDisabledWithoutAnActivatedTester() throws Exception {
		DatabaseActivity db = openDatabase();
		View button = db.findViewById(R.id.button_import);
		assertEquals(View.VISIBLE, button.getVisibility());
		assertFalse(button.isEnabled());
	}

	@Test
	public void j35_exportIsDisabledWithoutAnActivatedTester() throws Exception {
		DatabaseActivity db = openDatabase();
		View button = db.findViewById(R.id.button_export);
		assertEquals(View.VISIBLE, button.getVisibility());
		assertFalse(button.isEnabled());
	}

	@Test
	public void j36_resetBacksTheDataUpThenRestoresTheSeed() throws Exception {
		DatabaseActivity db = openDatabase();
		DefaultRepository.getInstance(db).getWritableDatabase()
				.execSQL("INSERT INTO tblCustomer (CustomerNumber, Name) VALUES (?, ?)", new Object[]{"00002", "Smith"});
		DefaultRepository.getInstance(db).close();
		SafetyTestApplication.setLastCustomerNumber(db, "00002");

		db.findViewById(R.id.button_reset).performClick();
		StartApp.idle();
		StartApp.answerDialog(R.id.dialog_buttonPositive);

		File[] backups = Util.getDirectoryDocuments("AutoBackup").listFiles();
		assertEquals(1, backups.length);
		assertEquals(2, customers(backups[0]));
		assertEquals(1, customers(new File(Util.getDatabaseDirectory(), DefaultRepository.PRIMARY_DATABASE_NAME)));
		String shown = StartApp.describe(db);
		assertTrue(shown, shown.contains(backups[0].getName()));
		assertTrue(shown, shown.contains(db.getString(R.string.resetDbOK)));
		assertEquals("", SafetyTestApplication.getLastCustomerNumber());
	}

	@Test
	public void j36_theSeedDataIsResetWithoutABackup() throws Exception {
		DatabaseActivity db = openDatabase();

		db.findViewById(R.id.button_reset).performClick();
		StartApp.idle();
		StartApp.answerDialog(R.id.dialog_buttonPositive);

		assertEquals(0, Objects.requireNonNull(Util.getDirectoryDocuments("AutoBackup").listFiles()).length);
		assertTrue(StartApp.describe(db).contains(db.getString(R.string.resetDbOK)));
		assertEquals(1, customers(new File(Util.getDatabaseDirectory(), DefaultRepository.PRIMARY_DATABASE_NAME)));
	}

	@Test
	public void j37_syncOfAllCustomersOpensDbSync() throws Exception {
		DatabaseActivity db = openDatabase();
		db.findViewById(R.id.button_sync).performClick();
		StartApp.idle();
		StartApp.answerDialog(R.id.dialog_buttonNegative);	// ALL

		ShadowActivity.IntentForResult sync = shadowOf(db).getNextStartedActivityForResult();
		assertEquals(918, sync.requestCode);
		assertEquals(DbSyncActivity.class.getName(), sync.intent.getComponent().getClassName());
		assertNull(sync.intent.getStringExtra("selCustomer"));
	}

	@Test
	public void j37_syncOfOneCustomerTakesItFromTheCustomerList() throws Exception {
		DatabaseActivity db = openDatabase();
		db.findViewById(R.id.button_sync).performClick();
		StartApp.idle();
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		EditText search = dialog.findViewById(R.id.searchFilter);
		ListView customers = dialog.findViewById(R.id.ListView01);

		// nothing chosen yet: refused
		StartApp.answerDialog(R.id.dialog_buttonPositive);	// SELECTED
		assertEquals(db.getString(R.string.empty_CustomerNumber), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(db).getNextStartedActivityForResult());

		assertEquals(1, customers.getAdapter().getCount());
		customers.performItemClick(customers.getAdapter().getView(0, null, customers), 0, 0);
		assertEquals("00001: Mustermann GmbH", search.getText().toString());
		StartApp.answerDialog(R.id.dialog_buttonPositive);

		ShadowActivity.IntentForResult sync = shadowOf(db).getNextStartedActivityForResult();
		assertEquals(918, sync.requestCode);
		assertEquals(DbSyncActivity.class.getName(), sync.intent.getComponent().getClassName());
		assertEquals("00001_", sync.intent.getStringExtra("selCustomer"));
		assertEquals("00001_: Mustermann GmbH", sync.intent.getStringExtra("selCustomerFullName"));
	}

	private static long customers(File file) {
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
			return DatabaseUtils.queryNumEntries(db, "tblCustomer");
		}
	}
}
