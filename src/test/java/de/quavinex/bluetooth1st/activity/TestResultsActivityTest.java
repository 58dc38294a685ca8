/*
 * Robolectric tests of the test-results list that MEMORY opens from the appliances list. They
 * cover filtering by the typed ID, both sort buttons in each direction, opening the report of the
 * selected test, and deleting tests while keeping the appliance's last-test fields in step.
 * openTestResults seeds two more tests by copying the seed test's rows, stores the newest test on
 * appliance 00010, clicks MEMORY and builds the results activity from the started intent. The list
 * is filled on a worker thread, so the tap helpers keep the current adapter and wait until a
 * different one is set. shown reads the rows back as "ID/test number" strings for compact
 * assertions.
 */
package de.quavinex.bluetooth1st.activity;

import static de.quavinex.bluetooth1st.StartApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.StartApp;
import de.quavinex.bluetooth1st.adapter.TestResultsListAdapter;
import de.quavinex.bluetooth1st.db.ApplianceData;
import de.quavinex.bluetooth1st.db.ApplianceDataSource;
import de.quavinex.bluetooth1st.db.DefaultRepository;
import de.quavinex.bluetooth1st.db.TestResultHeaderData;
import de.quavinex.bluetooth1st.db.TestResultHeaderDataSource;
import de.quavinex.bluetooth1st.pdf.GenerateReportActivity;
import de.quavinex.bluetooth1st.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = StartApp.SCREEN)
public class TestResultsActivityTest {

	/** Copies the seed test (00010, test 1) with its result rows as another test of the customer. */
	static void copySeedTest(SQLiteDatabase db, String id, int testNumber, String date, String result) {
		// Header and result rows share the key columns CustomerNumber, IDNumber and TestNumber, so
		// one filter selects the seed test in both tables; only the header row gets the new date
		// and result.
		for (String table : new String[]{"tblResultsHeader", "tblResults"}) {
			Cursor c = db.query(table, null, "CustomerNumber = ? AND IDNumber = ? AND TestNumber = ?",
					new String[]{"00001", "00010", "1"}, null, null, null);
			while (c.moveToNext()) {
				ContentValues v = new ContentValues();
				// All columns of the seed row are copied first, then the key columns are
				// overwritten, so the copy keeps the seed's measured values under the new ID and
				// test number.
				DatabaseUtils.cursorRowToContentValues(c, v);
				v.put("IDNumber", id);
				v.put("TestNumber", testNumber);
				if (table.equals("tblResultsHeader")) {
					v.put("TestDate", date);
					v.put("TestResult", result);
				}
				db.insert(table, null, v);
			}
			c.close();
		}
	}

	/**
	 * Besides the seed test 1 of 00010 (2024-03-15, OK): test 2 of 00010 (2025-01-10, failed),
	 * which the appliance holds as its last test, and test 1 of the kettle 00011 (2024-06-01).
	 * Then MEMORY in the appliances list with 00010 selected.
	 */
	static TestResultsActivity openTestResults() throws Exception {
		AppliancesActivity appliances = FilterActivityTest.openAppliances(true);
		SQLiteDatabase db = DefaultRepository.getInstance(appliances).getWritableDatabase();
		// Test 2 is dated after the seed test (2025-01-10 against 2024-03-15), which makes it the
		// newest test of 00010; its result "F" is what the delete tests expect on the appliance at
		// the start.
		copySeedTest(db, "00010", 2, "2025-01-10 10:00:00", "F");
		// The kettle's test falls between the two tests of 00010 in time, which gives the time
		// sort the order 00010/1, 00011/1, 00010/2.
		copySeedTest(db, "00011", 1, "2024-06-01 08:00:00", "OK");
		db.close();
		ApplianceData drill = appliance(appliances, "00010");
		// The copied rows alone do not change the appliance record; updateTestResult puts the
		// newest header on the object and saveApplianceData writes it, so the appliance shows "F".
		drill.updateTestResult(appliances, lastTest(appliances, "00010"));
		ApplianceDataSource ds = new ApplianceDataSource(appliances, DefaultRepository.getInstance(appliances));
		ds.open();
		ds.saveApplianceData(drill);
		ds.close();

		appliances.findViewById(R.id.button_memory).performClick();
		// MEMORY passes the selected appliance's ID in the "sIDNumber" extra, which the results
		// screen uses as its filter.
		Intent intent = shadowOf(appliances).getNextStartedActivity();
		assertEquals("00010", intent.getStringExtra("sIDNumber"));
		TestResultsActivity results = Robolectric.buildActivity(TestResultsActivity.class, intent).setup().get();
		final ListView lv = results.findViewById(R.id.results_list);
		// The list is loaded asynchronously, so the activity is returned only once its adapter is
		// a TestResultsListAdapter.
		waitFor(() -> lv.getAdapter() instanceof TestResultsListAdapter);
		return results;
	}

	static ApplianceData appliance(FullScreenActivity activity, String id) {
		ApplianceDataSource ds = new ApplianceDataSource(activity, DefaultRepository.getInstance(activity));
		ds.open();
		// Every helper here reads customer "00001", the customer of the seed data.
		ApplianceData a = ds.getFoundApplianceData("00001", id);
		ds.close();
		return a;
	}

	static TestResultHeaderData lastTest(FullScreenActivity activity, String id) {
		TestResultHeaderDataSource ds = new TestResultHeaderDataSource(activity, DefaultRepository.getInstance(activity));
		ds.open();
		// Returns null when the appliance has no test header left, as the last delete test
		// asserts.
		TestResultHeaderData h = ds.getLastTestResultHeaderData("00001", id);
		ds.close();
		return h;
	}

	static long count(FullScreenActivity activity, String table, String id, String testNumber) {
		SQLiteDatabase db = DefaultRepository.getInstance(activity).getReadableDatabase();
		// Counts the rows of one test in the given table, for example 9 result rows for test 1 of
		// 00010.
		long n = DatabaseUtils.queryNumEntries(db, table, "CustomerNumber = ? AND IDNumber = ? AND TestNumber = ?",
				new String[]{"00001", id, testNumber});
		db.close();
		return n;
	}

	/** The rows shown, as "ID/test number", and the selected one marked with "*". */
	static List<String> shown(TestResultsActivity results) {
		// The cast needs the list to be loaded already; each caller runs only after
		// openTestResults or a wait helper.
		TestResultsListAdapter adapter = (TestResultsListAdapter) ((ListView) results.findViewById(R.id.results_list)).getAdapter();
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			TestResultHeaderData h = adapter.getItem(i).getTestResultHeaderData();
			// The selected test 2 of 00010 gives "00010/2*".
			rows.add(h.getIDNumber() + "/" + h.getTestNumber() + (adapter.getItem(i).getSelected() ? "*" : ""));
		}
		return rows;
	}

	/** Taps a button that rebuilds the list on a worker thread and waits for the new list. */
	static void tapAndWait(TestResultsActivity results, int buttonId) throws Exception {
		final ListView lv = results.findViewById(R.id.results_list);
		// The adapter is kept before the click, because the wait below only ends when the rebuild
		// sets a different adapter instance.
		final ListAdapter before = lv.getAdapter();
		results.findViewById(buttonId).performClick();
		waitFor(() -> lv.getAdapter() != before);
	}

	static void select(TestResultsActivity results, String row) {
		List<String> rows = shown(results);
		// The "*" is removed before comparing, so a row matches whether or not it is already
		// selected; each ID and test number pair appears once, so one row is clicked.
		for (int i = 0; i < rows.size(); i++)
			if (rows.get(i).replace("*", "").equals(row))
				shadowOf((ListView) results.findViewById(R.id.results_list)).performItemClick(i);
	}

	@Test
	public void memoryListsTheAppliancesTestsAndFilterTakesTheTypedId() throws Exception {
		TestResultsActivity results = openTestResults();
		// The ID field is prefilled from the "sIDNumber" extra.
		assertEquals("00010", ((EditText) results.findViewById(R.id.application_settings_top_panel_id)).getText().toString());
		// the last test of the ID is selected
		assertEquals(Arrays.asList("00010/1", "00010/2*"), shown(results));

		EditText id = results.findViewById(R.id.application_settings_top_panel_id);
		// With an empty ID the filter lists the tests of every appliance of the customer, and no
		// row is marked selected.
		id.setText("");
		tapAndWait(results, R.id.button_filter);
		assertEquals(Arrays.asList("00010/1", "00010/2", "00011/1"), shown(results));

		id.setText("00011");
		tapAndWait(results, R.id.button_filter);
		// Filtering by 00011 leaves its single test, which becomes the selected one.
		assertEquals(Arrays.asList("00011/1*"), shown(results));
	}

	@Test
	public void sortsToggleBetweenAscendingAndDescending() throws Exception {
		TestResultsActivity results = openTestResults();
		((EditText) results.findViewById(R.id.application_settings_top_panel_id)).setText("");
		tapAndWait(results, R.id.button_filter);

		// The first tap sorts by test date ascending (2024-03-15, 2024-06-01, 2025-01-10); the
		// second tap reverses it.
		tapAndWait(results, R.id.button_sort_time);
		assertEquals(Arrays.asList("00010/1", "00011/1", "00010/2"), shown(results));
		tapAndWait(results, R.id.button_sort_time);
		assertEquals(Arrays.asList("00010/2", "00011/1", "00010/1"), shown(results));

		// The A-Z sort orders by ID and then by test number, and a second tap reverses the whole
		// list.
		tapAndWait(results, R.id.button_sort_az);
		assertEquals(Arrays.asList("00010/1", "00010/2", "00011/1"), shown(results));
		tapAndWait(results, R.id.button_sort_az);
		assertEquals(Arrays.asList("00011/1", "00010/2", "00010/1"), shown(results));
	}

	@Test
	public void protocolOpensTheReportOfTheSelectedTest() throws Exception {
		TestResultsActivity results = openTestResults();
		select(results, "00010/1");
		results.findViewById(R.id.button_protocol).performClick();

		ShadowActivity.IntentForResult started = shadowOf(results).getNextStartedActivityForResult();
		assertEquals(GenerateReportActivity.class.getName(), started.intent.getComponent().getClassName());
		// The report is started for a result with request code 902, and the chosen test number
		// reaches it through SafetyTestApplication's tree, where index 0 holds "1".
		assertEquals(902, started.requestCode);
		assertEquals("1", SafetyTestApplication.getExtra_pmTree().getTestNumber(0));
		GenerateReportActivity report = Robolectric.buildActivity(GenerateReportActivity.class, started.intent).setup().get();
		// The default file name joins customer, ID and the selected test's date, with 2024-03-15
		// 09:30:00 written as 2024_03_15_09_30_00, which shows the report took test 1 and not the
		// newest test.
		assertEquals("00001-00010-2024_03_15_09_30_00.pdf",
				((EditText) report.findViewById(R.id.edit_text_save_pdf_filename)).getText().toString());
	}

	@Test
	public void deletingTheLatestTestGivesTheApplianceThePreviousOne() throws Exception {
		TestResultsActivity results = openTestResults();
		assertEquals("F", appliance(results, "00010").getTestResult());

		// DEL first asks whether to delete; idle lets the question dialog appear before YES is
		// answered.
		results.findViewById(R.id.button_del).performClick();
		StartApp.idle();
		tapAndWaitAnswer(results);

		// After the newest test is removed, the remaining test 1 is listed and selected.
		assertEquals(Arrays.asList("00010/1*"), shown(results));
		assertEquals(0, count(results, "tblResultsHeader", "00010", "2"));
		assertEquals(0, count(results, "tblResults", "00010", "2"));
		// Test 1 keeps all 9 of its result rows, so only the rows of the deleted test number were
		// removed.
		assertEquals(9, count(results, "tblResults", "00010", "1"));
		ApplianceData drill = appliance(results, "00010");
		// The appliance takes over the result, number and date of test 1, and its next test is set
		// one year later, from 2024-03-15 to 2025-03-15.
		assertEquals("OK", drill.getTestResult());
		assertEquals("1", drill.getTestNumber());
		assertEquals("2024-03-15 09:30:00", drill.getLastTest(Util.FormatDateTimeMode.DB));
		assertEquals("2025-03-15 09:30:00", drill.getNextTest(Util.FormatDateTimeMode.DB));
	}

	@Test
	public void deletingAnOlderTestKeepsTheLastTestAndDeletingTheOnlyOneClearsIt() throws Exception {
		TestResultsActivity results = openTestResults();
		// With the older test selected, DEL removes test 1 and leaves the newest test on the
		// appliance.
		select(results, "00010/1");
		results.findViewById(R.id.button_del).performClick();
		StartApp.idle();
		tapAndWaitAnswer(results);
		assertEquals(Arrays.asList("00010/2*"), shown(results));
		ApplianceData drill = appliance(results, "00010");
		assertEquals("F", drill.getTestResult());
		assertEquals("2025-01-10 10:00:00", drill.getLastTest(Util.FormatDateTimeMode.DB));

		// The remaining test is already selected, so this DEL removes the last test of 00010.
		results.findViewById(R.id.button_del).performClick();
		StartApp.idle();
		tapAndWaitAnswer(results);
		assertEquals(Arrays.asList(), shown(results));
		assertNull(lastTest(results, "00010"));
		drill = appliance(results, "00010");
		// With no test left, the appliance's result and last-test date are cleared to empty
		// strings rather than left on the deleted test.
		assertEquals("", drill.getTestResult());
		assertEquals("", drill.getLastTest(Util.FormatDateTimeMode.DB));
		// Deleting every test of one appliance leaves the other appliance in place.
		assertNotNull(appliance(results, "00011"));
	}

	/** YES in the question whether to delete, then the list without the test. */
	static void tapAndWaitAnswer(TestResultsActivity results) throws Exception {
		final ListView lv = results.findViewById(R.id.results_list);
		final ListAdapter before = lv.getAdapter();
		// Works like tapAndWait, but the change of adapter is caused by the positive answer in the
		// question dialog and not by a button.
		StartApp.answerDialog(R.id.dialog_buttonPositive);
		waitFor(() -> lv.getAdapter() != before);
	}
}
