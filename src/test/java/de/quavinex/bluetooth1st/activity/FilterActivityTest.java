/*
 * Walks from the start screen into the seed customer's appliance list and opens the filter screen
 * with the intent the list started for a result. It then sets filter rows (field spinner, function
 * spinner, value text) and feeds the filter's result back to the list to check which appliance IDs
 * remain. Extra appliances are copies of seed appliance 00010, saved through the data source after
 * launch but before the menus open, so the list built later includes them. backToList waits for
 * the list's adapter object to be replaced, because the list filters on a worker thread. The
 * static helpers are package-visible, so other tests in this package can reuse them.
 */
package de.quavinex.bluetooth1st.activity;

import static de.quavinex.bluetooth1st.StartApp.text;
import static de.quavinex.bluetooth1st.StartApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.StartApp;
import de.quavinex.bluetooth1st.adapter.AppliancesListAdapter;
import de.quavinex.bluetooth1st.db.ApplianceData;
import de.quavinex.bluetooth1st.db.ApplianceDataSource;
import de.quavinex.bluetooth1st.db.DefaultRepository;
import de.quavinex.bluetooth1st.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = StartApp.SCREEN)
public class FilterActivityTest {

	/**
	 * A second appliance of the seed customer 00001 beside the seed's 00010 (a drill, interval 12,
	 * next test 2025-03-15, so overdue): 00011, a kettle tested today, interval 24, due in 2 years.
	 */
	static void addKettle(FullScreenActivity activity) {
		// The calendar starts at now, so the kettle's last test is today and its next test lies 24
		// months ahead. This makes the kettle the only match for TODAY and keeps it out of
		// OVERDUE.
		Calendar c = Calendar.getInstance();
		Date today = c.getTime();
		c.add(Calendar.MONTH, 24);
		addCopy(activity, "00011", "Kettle", 24, today, c.getTime());
	}

	/** A copy of the seed appliance 00010 under this ID and description, with this interval and these test dates. */
	static void addCopy(FullScreenActivity activity, String id, String description, int interval, Date lastTest, Date nextTest) {
		// A data source on the shared repository; opening it must succeed before the seed row can
		// be read.
		ApplianceDataSource ds = new ApplianceDataSource(activity, DefaultRepository.getInstance(activity));
		assertTrue(ds.open());
		// The copy keeps every other field of 00010, such as its manufacturer. So a filter on
		// manufacturer alone cannot tell the two appliances apart.
		ApplianceData appliance = new ApplianceData(ds.getFoundApplianceData("00001", "00010"));
		appliance.setIDNumber(id);
		appliance.setDeviceDescription(description);
		appliance.setTestInterval(interval);
		// Null dates are allowed here; aBlankDateRowLeavesTheOtherRowsToDecide saves appliances
		// with no test dates at all.
		appliance.setLastTest(lastTest);
		appliance.setNextTest(nextTest);
		// Saving must report success; the data source is then closed again.
		assertTrue(ds.saveApplianceData(appliance));
		ds.close();
	}

	/**
	 * From the start: the measurement menu (as the start screen opens it once a tester or the demo
	 * is chosen), CUSTOMERS, tap the seed customer, PLAY, and in the appliances list tap the seed
	 * appliance 00010.
	 */
	static AppliancesActivity openAppliances(boolean withKettle) throws Exception {
		// A null fixture means nothing is added beyond the seed.
		return openAppliances(withKettle ? FilterActivityTest::addKettle : null);
	}

	/** The data a test needs beyond the seed, put in after the first start. */
	interface Fixture {
		void put(StartMenuActivity start) throws Exception;
	}

	static AppliancesActivity openAppliances(Fixture fixture) throws Exception {
		StartMenuActivity start = StartApp.launch();
		// The fixture runs after launch but before any list is loaded, so the customer and
		// appliance lists see its rows.
		if (fixture != null) fixture.put(start);
		// The menu is built directly from an intent, skipping the tester choice and the login.
		MeasurementMenuActivity menu = Robolectric.buildActivity(MeasurementMenuActivity.class,
				new Intent(start, MeasurementMenuActivity.class)).setup().get();
		menu.findViewById(R.id.button_customers).performClick();
		CustomersActivity customers = Robolectric.buildActivity(CustomersActivity.class,
				shadowOf(menu).getNextStartedActivity()).setup().get();
		final ListView cl = customers.findViewById(R.id.customers_list);
		// Polls until the customer list has at least one row; tapping before that would hit an
		// empty adapter.
		waitFor(() -> cl.getAdapter().getCount() > 0);
		// Taps row 0; the tests rely on it being customer 00001.
		shadowOf(cl).performItemClick(0);
		customers.findViewById(R.id.button_play).performClick();
		AppliancesActivity appliances = Robolectric.buildActivity(AppliancesActivity.class,
				shadowOf(customers).getNextStartedActivity()).setup().get();
		final ListView al = appliances.findViewById(R.id.appliances_list);
		// Waits for the AppliancesListAdapter type as well as for rows, because shownIDs casts to
		// that adapter.
		waitFor(() -> al.getAdapter() instanceof AppliancesListAdapter && al.getAdapter().getCount() > 0);
		shadowOf(al).performItemClick(0);
		// Tapping row 0 records 00010 as the last appliance ID. The filter screen shows that ID in
		// its header, and its GET buttons copy that appliance's values.
		assertEquals("00010", SafetyTestApplication.getLastIDNumber());
		return appliances;
	}

	static List<String> shownIDs(AppliancesActivity appliances) {
		// Returns the IDs in the adapter's order, so the assertions also check the sort order.
		ListAdapter adapter = ((ListView) appliances.findViewById(R.id.appliances_list)).getAdapter();
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++)
			ids.add(((AppliancesListAdapter) adapter).getItem(i).getApplianceData().getIDNumber());
		return ids;
	}

	/** FILTER in the appliances list: the filter screen as the list opens it (request 910). */
	static FilterActivity openFilter(AppliancesActivity appliances) {
		appliances.findViewById(R.id.button_filter).performClick();
		// Takes the pending for-result intent off the shadow's queue; a second call without
		// another click would return null.
		Intent intent = shadowOf(appliances).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(FilterActivity.class, intent).setup().get();
	}

	/** The filter screen has finished: its result goes back to the list, which filters on a worker thread. */
	static void backToList(FilterActivity filter, AppliancesActivity appliances) throws Exception {
		assertTrue(filter.isFinishing());
		final ListView al = appliances.findViewById(R.id.appliances_list);
		// Keeps the current adapter so the wait below can tell when the filtered one has replaced
		// it.
		final ListAdapter before = al.getAdapter();
		// Robolectric matches the result to the pending request by comparing intents without their
		// extras. So a bare intent naming FilterActivity stands for the one the list started.
		shadowOf(appliances).receiveResult(new Intent(appliances, FilterActivity.class),
				shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
		// Filtering runs off the main thread, so the list is read only after a new adapter object
		// is set.
		waitFor(() -> al.getAdapter() != before);
	}

	/**
	 * Chooses the entry with this label in a spinner of the filter rows, as the drop-down does
	 * (Robolectric's one-argument setSelection calls the listener without the selected view).
	 */
	static void choose(FilterActivity filter, int spinnerId, String label) {
		Spinner spinner = filter.findViewById(spinnerId);
		// Matches the label against each item's toString and takes the first match.
		for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
			if (label.equals(spinner.getAdapter().getItem(i).toString())) {
				spinner.setSelection(i, true);
				// Runs the selection listener, which updates the rest of the row, before the
				// caller goes on.
				StartApp.idle();
				return;
			}
		}
		throw new AssertionError("no " + label);
	}

	static String selected(FilterActivity filter, int spinnerId) {
		return ((Spinner) filter.findViewById(spinnerId)).getSelectedItem().toString();
	}

	@Test
	public void playShowsOnlyTheAppliancesMatchingTheCondition() throws Exception {
		AppliancesActivity appliances = openAppliances(true);
		// Seed 00010 and the kettle 00011, in ID order, before any filter is set.
		assertEquals(Arrays.asList("00010", "00011"), shownIDs(appliances));

		FilterActivity filter = openFilter(appliances);
		// The filter header shows the customer number and the last tapped appliance.
		assertEquals("00001", text(filter, R.id.application_settings_top_panel_company));
		assertEquals("00010", text(filter, R.id.application_settings_top_panel_id));
		choose(filter, R.id.filter_field1, "Description");
		choose(filter, R.id.filter_function1, filter.getString(R.string.filter_function_like));
		((TextView) filter.findViewById(R.id.filter_value1)).setText("dri");
		filter.findViewById(R.id.button_play).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());

		backToList(filter, appliances);
		assertEquals(Arrays.asList("00010"), shownIDs(appliances));
		// The header count drops to 1 and gains a '*' while a filter is active; compare "(2) "
		// after DEL.
		assertTrue(text(appliances, R.id.application_settings_top_panel_company).startsWith("00001 (1 *)"));
	}

	/** An undated appliance passes a "next test = blank" row; the other rows still decide. */
	@Test
	public void aBlankDateRowLeavesTheOtherRowsToDecide() throws Exception {
		AppliancesActivity appliances = openAppliances(start -> {
			// Both copies have no test dates, so a "Next test = blank" row lets both through.
			addCopy(start, "00011", "Kettle", 12, null, null);
			addCopy(start, "00012", "Lamp", 12, null, null);
		});
		FilterActivity filter = openFilter(appliances);
		choose(filter, R.id.filter_field1, "Next test");
		// The value of row 1 stays empty, which is what "blank" means here.
		choose(filter, R.id.filter_function1, filter.getString(R.string.filter_function_eq));
		choose(filter, R.id.filter_field2, "Description");
		choose(filter, R.id.filter_function2, filter.getString(R.string.filter_function_eq));
		((TextView) filter.findViewById(R.id.filter_value2)).setText("Kettle");
		filter.findViewById(R.id.button_play).performClick();
		backToList(filter, appliances);
		assertEquals(Arrays.asList("00011"), shownIDs(appliances));
	}

	@Test
	public void getCopiesTheSelectedAppliancesValuesAndAllRowsMustMatch() throws Exception {
		AppliancesActivity appliances = openAppliances(true);
		FilterActivity filter = openFilter(appliances);

		choose(filter, R.id.filter_field1, "Manufacturer");
		// GET copies the field's value from the last selected appliance (00010) into the value box
		// and sets the function to "=".
		filter.findViewById(R.id.button_get1).performClick();
		choose(filter, R.id.filter_field2, "Description");
		filter.findViewById(R.id.button_get2).performClick();
		choose(filter, R.id.filter_field3, "Test interval (months)");
		filter.findViewById(R.id.button_get3).performClick();
		assertEquals("Sample Tools", text(filter, R.id.filter_value1));
		assertEquals("Drill", text(filter, R.id.filter_value2));
		assertEquals("12", text(filter, R.id.filter_value3));
		String eq = filter.getString(R.string.filter_function_eq);
		assertEquals(eq, selected(filter, R.id.filter_function1));
		assertEquals(eq, selected(filter, R.id.filter_function3));

		// the interval compares as a number: 12 > 9 (as text it would not be)
		choose(filter, R.id.filter_function3, filter.getString(R.string.filter_function_gt));
		((TextView) filter.findViewById(R.id.filter_value3)).setText("9");
		filter.findViewById(R.id.button_play).performClick();

		// the kettle shares the manufacturer and a longer interval, but not the description
		backToList(filter, appliances);
		// The kettle passes the manufacturer and interval rows (24 > 9) but fails on description,
		// so all rows must match for an appliance to show.
		assertEquals(Arrays.asList("00010"), shownIDs(appliances));
	}

	@Test
	public void todayAndOverduePresetTheDatesAndDelShowsAllAgain() throws Exception {
		AppliancesActivity appliances = openAppliances(true);
		// Today's date, formatted the way the value field is expected to show it.
		String today = Util.formatDateTime(Util.getDateNow(true), Util.FormatDateTimeMode.DATE);

		FilterActivity filter = openFilter(appliances);
		// TODAY presets row 1 to "Test date = today".
		filter.findViewById(R.id.button_today).performClick();
		assertEquals("Test date", selected(filter, R.id.filter_field1));
		assertEquals(filter.getString(R.string.filter_function_eq), selected(filter, R.id.filter_function1));
		assertEquals(today, text(filter, R.id.filter_value1));
		filter.findViewById(R.id.button_play).performClick();
		backToList(filter, appliances);
		// Only the kettle was last tested today.
		assertEquals(Arrays.asList("00011"), shownIDs(appliances));

		filter = openFilter(appliances);
		// OVERDUE presets row 1 to "Next test <"; the value it puts in is not checked.
		filter.findViewById(R.id.button_overdue).performClick();
		assertEquals("Next test", selected(filter, R.id.filter_field1));
		assertEquals(filter.getString(R.string.filter_function_ls), selected(filter, R.id.filter_function1));
		filter.findViewById(R.id.button_play).performClick();
		backToList(filter, appliances);
		// The seed's next test date has passed, while the kettle is due in 24 months, so only
		// 00010 remains.
		assertEquals(Arrays.asList("00010"), shownIDs(appliances));

		filter = openFilter(appliances);
		filter.findViewById(R.id.button_del).performClick();
		// DEL finishes with result code 2 rather than RESULT_OK, and the list treats that as "show
		// all".
		assertEquals(2, shadowOf(filter).getResultCode());
		backToList(filter, appliances);
		assertEquals(Arrays.asList("00010", "00011"), shownIDs(appliances));
		// Both appliances are back, and the header shows "(2) " with no filter mark.
		assertTrue(text(appliances, R.id.application_settings_top_panel_company).startsWith("00001 (2) "));
	}
}
