/*
 * Robolectric tests of the XLS export from DATABASE, which hands the database to a PC tool through
 * the TabletToPC folder. The export button is hidden unless a tester type is selected by the
 * specifier file SpecSelDev1ST. startHandOff writes that file and stale hand-off files, presses
 * PLAY, confirms the question and answers the folder picker with a tree URI for TabletToPC. The
 * app then writes a database copy and a flag file and waits; the test deletes both as the PC tool
 * would, or presses Cancel, and reads the outcome from the status text.
 */
package de.quavinex.bluetooth1st.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.StartApp;
import de.quavinex.bluetooth1st.util.Util;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * Start → MEMORY → DATABASE → XLS export: the DB goes to TabletToPC with a flag file, and the
 * PC side reads and deletes both (done here by the test).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = StartApp.SCREEN)
public class XlsActivityTest {

	@Test
	public void hiddenWhileNoTesterTypeIsSelected() throws Exception {
		DatabaseActivity db = DatabaseActivityTest.openDatabase();
		// Without the specifier file no tester type is selected, so the export button is GONE.
		assertEquals(View.GONE, db.findViewById(R.id.button_xls_export).getVisibility());
	}

	@Test
	public void theDbIsHandedToThePcThroughTheGrantedFolder() throws Exception {
		XlsActivity xls = startHandOff();
		File sql = new File(Util.getApplicationDirectory("TabletToPC"), "pcdrdata_xlssql.sqlite3");
		File flag = new File(Util.getApplicationDirectory("TabletToPC"), "pcdrdata_xlssql.flg");
		// The wait dialog is found through the activity's description text; the files are checked
		// only once it shows.
		StartApp.waitFor(() -> StartApp.describe(xls).contains(xls.getString(R.string.sync_wait_PC)));
		assertTrue(flag.exists());
		// The copy is a real database with the single seed customer, so the stale "old" text
		// written by startHandOff was replaced.
		try (SQLiteDatabase copy = SQLiteDatabase.openDatabase(sql.getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
			assertEquals(1, DatabaseUtils.queryNumEntries(copy, "tblCustomer"));
		}

		// no answer from the PC yet: the phone goes on waiting
		Thread.sleep(300);
		StartApp.idle();
		assertNotEquals("OK", status(xls));
		// the PC tool has read both files and deletes them
		sql.delete();
		flag.delete();
		// The status changes to "OK" only once both the database copy and the flag file are gone.
		StartApp.waitFor(() -> status(xls).equals("OK"));

		// After a finished hand-off PLAY is hidden and END is offered.
		assertEquals(View.GONE, xls.findViewById(R.id.button_play).getVisibility());
		assertEquals(View.VISIBLE, xls.findViewById(R.id.button_end).getVisibility());
	}

	@Test
	public void cancelEndsTheWaitForThePc() throws Exception {
		XlsActivity xls = startHandOff();
		StartApp.waitFor(() -> StartApp.describe(xls).contains(xls.getString(R.string.sync_wait_PC)));

		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		StartApp.waitFor(() -> status(xls).equals(xls.getString(R.string.errAborted)));

		// After the abort PLAY is shown again, so the export can be started once more.
		assertEquals(View.VISIBLE, xls.findViewById(R.id.button_play).getVisibility());
	}

	/**
	 * A tester type that hands data to the PC tool (selected by the app's specifier file), XLS export,
	 * PLAY; the user picks TabletToPC and allows access. The files of an earlier hand-off are there.
	 */
	private static XlsActivity startHandOff() throws Exception {
		StartApp.storage();
		// Only the presence of the specifier file matters here; it is written empty.
		FileUtils.writeStringToFile(new File(Util.getApplicationDirectory(""), "SpecSelDev1ST"), "", StandardCharsets.US_ASCII);
		File folder = Util.getApplicationDirectory("TabletToPC");
		// Files from an earlier hand-off are left in the folder, so the export has to overwrite
		// them.
		FileUtils.writeStringToFile(new File(folder, "pcdrdata_xlssql.sqlite3"), "old", StandardCharsets.US_ASCII);
		FileUtils.writeStringToFile(new File(folder, "pcdrdata_xlssql.flg"), "old", StandardCharsets.US_ASCII);

		DatabaseActivity db = DatabaseActivityTest.openDatabase();
		db.findViewById(R.id.button_xls_export).performClick();
		Intent intent = shadowOf(db).getNextStartedActivity();
		assertEquals(XlsActivity.class.getName(), intent.getComponent().getClassName());
		XlsActivity xls = Robolectric.buildActivity(XlsActivity.class, intent).setup().get();

		xls.findViewById(R.id.button_play).performClick();
		StartApp.idle();
		// PLAY first asks a question; only after the positive answer is the folder picker started.
		StartApp.answerDialog(R.id.dialog_buttonPositive);
		ShadowActivity.IntentForResult picker = shadowOf(xls).getNextStartedActivityForResult();
		// The picker is started for a result with request code 914 and asks for a folder tree.
		assertEquals(914, picker.requestCode);
		assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
		// Returning RESULT_OK with the tree URI of TabletToPC grants the app access to that
		// folder.
		shadowOf(xls).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(PickedFolder.treeUri(folder)));
		StartApp.idle();
		return xls;
	}

	private static String status(XlsActivity xls) {
		// The status text is the value the hand-off tests wait on: "OK" on success or the
		// errAborted text after Cancel.
		return ((TextView) xls.findViewById(R.id.text_status)).getText().toString();
	}
}
