/*
 * Robolectric tests of the customer list opened from the measurement menu, and of the
 * CustomerSettingsActivity it leads to. Helpers from MeasurementFlow and
 * MeasurementMenuActivityTest open screens, tap rows, read dialog and row text, and count table
 * rows with SQL. SafetyTestApplication's last customer number shows which customer is selected.
 * Each test starts from a fresh install holding one customer, 00001, with one appliance. The tests
 * cover search, add, edit, view-only access, delete and the hand-over to AppliancesActivity,
 * mostly by asserting on toasts, started activities and database counts.
 */
package de.quavinex.bluetooth1st.activity;

import static de.quavinex.bluetooth1st.StartApp.typeInDialog;
import static de.quavinex.bluetooth1st.StartApp.waitFor;
import static de.quavinex.bluetooth1st.activity.MeasurementFlow.next;
import static de.quavinex.bluetooth1st.activity.MeasurementFlow.openMeasurementMenu;
import static de.quavinex.bluetooth1st.activity.MeasurementFlow.startedNext;
import static de.quavinex.bluetooth1st.activity.MeasurementMenuActivityTest.count;
import static de.quavinex.bluetooth1st.activity.MeasurementMenuActivityTest.customersWithSeedSelected;
import static de.quavinex.bluetooth1st.activity.MeasurementMenuActivityTest.dialogText;
import static de.quavinex.bluetooth1st.activity.MeasurementMenuActivityTest.rowText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.PortalStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = StartApp.SCREEN)
public class CustomersActivityTest {

	/** The customer list, loaded, as the measurement menu opens it on a fresh install. */
	private static CustomersActivity openCustomers() throws Exception {
		MeasurementMenuActivity menu = openMeasurementMenu(false);
		menu.findViewById(R.id.button_customers).performClick();
		CustomersActivity customers = next(menu, CustomersActivity.class);
		ListView list = customers.findViewById(R.id.customers_list);
		// The list fills after the activity is built, so the helper waits for the single seeded
		// row; the tests rely on exactly one row being there.
		waitFor(() -> list.getAdapter().getCount() == 1);
		return customers;
	}

	private static String shownName(CustomersActivity customers) {
		// Reads the text of the top panel name view, which the search tests also tap to open the
		// search dialog.
		return ((TextView) customers.findViewById(R.id.customer_settings_top_panel_name)).getText().toString();
	}

	/** Taps a row of the customer's settings and enters a value in its dialog. */
	private static void enterSetting(CustomerSettingsActivity settings, int row, String value) {
		ListView list = settings.findViewById(R.id.customer_settings_list);
		// row is a list position matching the ROW_ constants below; the row view is created from
		// the adapter and clicked to open its dialog.
		list.getAdapter().getView(row, null, list).performClick();
		StartApp.idle();
		typeInDialog(value);
		StartApp.answerDialog(R.id.dialog_buttonPositive);
	}

	/**
	 * Positions in the customer settings list: 0 is the customer number, 1 the name and 5 the
	 * city. They must change if the list's order changes.
	 */
	private static final int ROW_NUMBER = 0, ROW_NAME = 1, ROW_CITY = 5;

	@Test
	public void searchByNameSelectsTheCustomer() throws Exception {
		CustomersActivity customers = openCustomers();
		// Nothing is selected on opening, so the last customer number starts empty.
		assertEquals("", SafetyTestApplication.getLastCustomerNumber());
		customers.findViewById(R.id.customer_settings_top_panel_name).performClick();
		StartApp.idle();
		typeInDialog("Mustermann GmbH");
		// The neutral button, not the positive one, runs the search with the typed text.
		StartApp.answerDialog(R.id.dialog_buttonNeutral);	// SEARCH
		// The match is selected only after the click returns, so the test waits for the last
		// customer number to become 00001.
		waitFor(() -> SafetyTestApplication.getLastCustomerNumber().equals("00001"));
		assertEquals("Mustermann GmbH", shownName(customers));
	}

	@Test
	public void searchWithoutAMatchShowsAllAndSelectsNone() throws Exception {
		CustomersActivity customers = openCustomers();
		customers.findViewById(R.id.customer_settings_top_panel_name).performClick();
		StartApp.idle();
		typeInDialog("Niemand");
		StartApp.answerDialog(R.id.dialog_buttonNeutral);
		// A miss only shows the no-data toast; the list keeps its one row and no customer is
		// selected.
		waitFor(() -> customers.getString(R.string.no_data_found).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, ((ListView) customers.findViewById(R.id.customers_list)).getAdapter().getCount());
		assertEquals("", SafetyTestApplication.getLastCustomerNumber());
	}

	@Test
	public void plusAddsACustomerUnderTheNextNumber() throws Exception {
		CustomersActivity customers = openCustomers();
		customers.findViewById(R.id.button_plus).performClick();
		StartApp.idle();
		// With 00001 taken, PLUS reserves 00002 as the last customer number at once, before
		// anything is saved.
		assertEquals("00002", SafetyTestApplication.getLastCustomerNumber());
		CustomerSettingsActivity settings = next(customers, CustomerSettingsActivity.class);
		assertEquals(settings.getString(R.string.new_customer), ShadowToast.getTextOfLatestToast());
		enterSetting(settings, ROW_NAME, "Neu AG");
		settings.findViewById(R.id.button_play).performClick();
		// Saving a new customer moves on to its appliances.
		startedNext(settings, AppliancesActivity.class);
		// Only a row with both the new number and the typed name is counted.
		assertEquals(1, count(settings, "SELECT COUNT(*) FROM tblCustomer WHERE CustomerNumber=? AND Name=?", "00002", "Neu AG"));
	}

	@Test
	public void aNewCustomerCannotTakeAnExistingName() throws Exception {
		CustomersActivity customers = openCustomers();
		customers.findViewById(R.id.button_plus).performClick();
		StartApp.idle();
		CustomerSettingsActivity settings = next(customers, CustomerSettingsActivity.class);
		enterSetting(settings, ROW_NAME, "Mustermann GmbH");
		settings.findViewById(R.id.button_play).performClick();
		// The name already belongs to 00001, so the save is refused with a toast, no screen is
		// started, and 00002 is never written.
		assertEquals(settings.getString(R.string.used_CustomerName), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(settings).getNextStartedActivity());
		assertEquals(0, count(settings, "SELECT COUNT(*) FROM tblCustomer WHERE CustomerNumber=?", "00002"));
	}

	@Test
	public void editOpensTheSelectedCustomer() throws Exception {
		CustomersActivity customers = openCustomers();
		customers.findViewById(R.id.button_edit).performClick();
		StartApp.idle();
		// With no row tapped, EDIT only shows a toast and starts nothing.
		assertEquals(customers.getString(R.string.no_data_selected), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(customers).getNextStartedActivity());

		MeasurementMenuActivityTest.tapRow(customers, R.id.customers_list, 0);
		customers.findViewById(R.id.button_edit).performClick();
		StartApp.idle();
		CustomerSettingsActivity settings = next(customers, CustomerSettingsActivity.class);
		ListView list = settings.findViewById(R.id.customer_settings_list);
		// The customer number appears in the view whose id is customer_settings_top_panel_company.
		assertEquals("00001", ((TextView) settings.findViewById(R.id.customer_settings_top_panel_company)).getText().toString());
		assertEquals("Mustermann GmbH", rowText(list, ROW_NAME, R.id.list_item_description_value));
		// the customer has an appliance, so its number can no longer change
		assertFalse(list.getAdapter().getView(ROW_NUMBER, null, list).hasOnClickListeners());
	}

	@Test
	public void aPortalUserWithReadRightsOnlyViewsTheCustomer() throws Exception {
		// The portal runs for this test only, and the finally block stops it even when an assert
		// fails.
		PortalStandIn portal = new PortalStandIn("4711", "Client Ltd");
		try {
			portal.addUser("rita@client.example", "secret", 4, 1);	// read rights
			StartMenuActivity start = StartApp.launch();
			// Syncing with the portal brings in the user before the menu is opened under that
			// user's login.
			MeasurementMenuActivityTest.syncWithPortal(start, portal, "rita@client.example", "secret");
			CustomersActivity customers = customersWithSeedSelected(openMeasurementMenu(start, false, "rita@client.example", "secret"));
			// With read rights, PLUS, EDIT and DEL are hidden altogether, not just disabled; VIEW
			// stays usable.
			for (int button : new int[] {R.id.button_plus, R.id.button_edit, R.id.button_del})
				assertEquals(View.GONE, customers.findViewById(button).getVisibility());
			customers.findViewById(R.id.button_view).performClick();
			StartApp.idle();
			CustomerSettingsActivity settings = next(customers, CustomerSettingsActivity.class);
			ListView list = settings.findViewById(R.id.customer_settings_list);
			assertEquals("Mustermann GmbH", rowText(list, ROW_NAME, R.id.list_item_description_value));
			// In view mode the name row has no click listener, so it cannot be edited.
			assertFalse(list.getAdapter().getView(ROW_NAME, null, list).hasOnClickListeners());
		} finally {
			portal.stop();
		}
	}

	@Test
	public void deleteRemovesTheCustomerWithItsAppliances() throws Exception {
		CustomersActivity customers = openCustomers();
		MeasurementMenuActivityTest.tapRow(customers, R.id.customers_list, 0);
		customers.findViewById(R.id.button_del).performClick();
		StartApp.idle();
		// The confirmation names the customer number before anything is deleted.
		assertTrue(dialogText().contains("00001"));
		StartApp.answerDialog(R.id.dialog_buttonPositive);
		ListView list = customers.findViewById(R.id.customers_list);
		// The test waits for the list to empty before querying the tables.
		waitFor(() -> list.getAdapter().getCount() == 0);
		// The customer, its ID numbers and its results headers are all gone, each checked by
		// customer number in its own table.
		assertEquals(0, count(customers, "SELECT COUNT(*) FROM tblCustomer WHERE CustomerNumber=?", "00001"));
		assertEquals(0, count(customers, "SELECT COUNT(*) FROM tblIDNumbers WHERE CustomerNumber=?", "00001"));
		assertEquals(0, count(customers, "SELECT COUNT(*) FROM tblResultsHeader WHERE CustomerNumber=?", "00001"));
	}

	@Test
	public void playOpensTheSelectedCustomersAppliances() throws Exception {
		CustomersActivity customers = openCustomers();
		customers.findViewById(R.id.button_play).performClick();
		StartApp.idle();
		assertEquals(customers.getString(R.string.no_data_selected), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(customers).getNextStartedActivity());

		MeasurementMenuActivityTest.tapRow(customers, R.id.customers_list, 0);
		customers.findViewById(R.id.button_play).performClick();
		AppliancesActivity appliances = next(customers, AppliancesActivity.class);
		ListView list = appliances.findViewById(R.id.appliances_list);
		// The adapter may still be unset just after start, hence the null check before counting.
		// The seeded customer's single appliance shows IDN 00010.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals("00010", rowText(list, 0, R.id.list_item_idn));
	}

	@Test
	public void editedFieldsAreSavedToTheCustomer() throws Exception {
		// customersWithSeedSelected opens the list with 00001 already chosen, so no row tap is
		// needed.
		CustomersActivity customers = customersWithSeedSelected(openMeasurementMenu(false));
		customers.findViewById(R.id.button_edit).performClick();
		StartApp.idle();
		CustomerSettingsActivity settings = next(customers, CustomerSettingsActivity.class);
		enterSetting(settings, ROW_CITY, "Neustadt");
		settings.findViewById(R.id.button_play).performClick();
		startedNext(settings, AppliancesActivity.class);
		// Saving both starts the appliances screen and finishes the settings screen.
		assertTrue(settings.isFinishing());
		assertEquals(1, count(settings, "SELECT COUNT(*) FROM tblCustomer WHERE CustomerNumber=? AND City=?", "00001", "Neustadt"));
	}

	@Test
	public void backAfterAChangeAsksAndNoKeepsTheCustomer() throws Exception {
		CustomersActivity customers = customersWithSeedSelected(openMeasurementMenu(false));
		customers.findViewById(R.id.button_edit).performClick();
		StartApp.idle();
		CustomerSettingsActivity settings = next(customers, CustomerSettingsActivity.class);
		enterSetting(settings, ROW_CITY, "Neustadt");
		// Back with an unsaved change raises the save question.
		settings.onBackPressed();
		StartApp.idle();
		assertTrue(dialogText().contains(settings.getString(R.string.qst_save_changes)));
		StartApp.answerDialog(R.id.dialog_buttonNegative);
		assertTrue(settings.isFinishing());
		// After No, no customer anywhere has the entered city, so nothing was written.
		assertEquals(0, count(settings, "SELECT COUNT(*) FROM tblCustomer WHERE City=?", "Neustadt"));
	}
}
