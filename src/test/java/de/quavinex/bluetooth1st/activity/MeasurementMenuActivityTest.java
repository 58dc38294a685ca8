/*
 * Drives the measurement menu under Robolectric and checks where each button leads: the customer
 * and appliance lists, the measurement settings, the single-measurement dialogs and the tester
 * device list. The static helpers repeat the user's own steps, such as tapping list rows, so each
 * test starts from the state a user would leave. The chosen customer and appliance are read back
 * through SafetyTestApplication's last customer and ID number. seedApplianceSelected calls
 * customersWithSeedSelected first, so the appliance is only chosen after the customer. The
 * argument of openMeasurementMenu picks the mode: false gives demo and true gives manual, as the
 * single-measurement tests at the end show.
 */
package de.quavinex.bluetooth1st.activity;

import static de.quavinex.bluetooth1st.StartApp.typeInDialog;
import static de.quavinex.bluetooth1st.StartApp.waitFor;
import static de.quavinex.bluetooth1st.activity.MeasurementFlow.next;
import static de.quavinex.bluetooth1st.activity.MeasurementFlow.openMeasurementMenu;
import static de.quavinex.bluetooth1st.activity.MeasurementFlow.startedNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.StartApp;
import de.quavinex.bluetooth1st.db.DefaultRepository;
import de.quavinex.bluetooth1st.enumerate.ProcedureNameType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.PortalStandIn;

/**
 * Runs on Robolectric with the qualifiers in StartApp.SCREEN, so layouts resolve for that screen
 * configuration in every test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = StartApp.SCREEN)
public class MeasurementMenuActivityTest {

	/** The texts of the dialog shown, one a line. */
	static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Fails with "no dialog" when no dialog was ever shown or the latest one is already
		// dismissed; the null check comes first, so isShowing is never called on null.
		assertTrue("no dialog", dialog != null && dialog.isShowing());
		return StartApp.texts(dialog.getWindow().getDecorView());
	}

	/** Taps a row of a list on the screen. */
	static void tapRow(Activity activity, int listId, int position) {
		ListView list = activity.findViewById(listId);
		// performItemClick needs a row view, so a fresh one is built from the adapter with a null
		// convertView; the position is also passed as the row id, so a listener that reads the id
		// sees the position.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		// Lets the work that follows the click run before the caller checks its effects.
		StartApp.idle();
	}

	/** A text shown in a row of a list. */
	static String rowText(ListView list, int position, int textId) {
		// Inflates a new view for the row instead of reading a laid-out child, so it works even
		// when the list has not drawn that row.
		return StartApp.text(list.getAdapter().getView(position, null, list), textId);
	}

	/** Start → MEMORY → DATABASE → SYNC (all) with the portal account: the seed DB holds only a DEMO result. */
	static void syncWithPortal(StartMenuActivity start, PortalStandIn portal, String email, String password) throws Exception {
		start.findViewById(R.id.button_memory).performClick();
		MemoryActivity memory = next(start, MemoryActivity.class);
		memory.findViewById(R.id.button_db).performClick();
		DatabaseActivity database = next(memory, DatabaseActivity.class);
		database.findViewById(R.id.button_sync).performClick();
		// Each answerDialog answers the dialog opened by the step before it, so these steps must
		// stay in this order.
		StartApp.answerDialog(R.id.dialog_buttonNegative);	// ALL
		DbSyncActivity sync = next(database, DbSyncActivity.class);
		StartApp.answerDialog(R.id.dialog_buttonPositive);	// the note: a DEMO-only DB syncs without an activated tester
		sync.findViewById(R.id.layout_cloud).performClick();
		typeInDialog(portal.getUrl(), email, password);
		StartApp.answerDialog(R.id.dialog_buttonPositive);
		StartApp.answerDialog(R.id.dialog_buttonNegative);	// save the login? no
		sync.findViewById(R.id.layout_play).performClick();
		TextView status = sync.findViewById(R.id.text_status);
		String ok = sync.getString(R.string.operationSuccess);
		// Stops waiting on either the success text or the failure text, so a failed sync ends the
		// wait at once and the next assertion reports the status text.
		waitFor(() -> status.getText().toString().startsWith(ok) || status.getText().toString().startsWith(sync.getString(R.string.operationFailed)));
		assertTrue(status.getText().toString(), status.getText().toString().startsWith(ok));
		StartApp.answerDialog(R.id.dialog_buttonPositive);	// finished
		// Clears the activities queued during this navigation, so a later next or startedNext in
		// the caller sees only what is started afterwards.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	/** The DB as the PC program may hand it over: captions that make the field User1 mandatory. */
	static void user1Mandatory(FullScreenActivity activity) {
		// Writes straight to the app's database; the bound argument limits the change to the
		// caption row named User1.
		DefaultRepository.getInstance(activity).getWritableDatabase()
				.execSQL("UPDATE tblIDNumberCaptions SET Mandatory = 1 WHERE Name = ?", new Object[] {"User1"});
	}

	/** A count from the app's database. */
	static long count(FullScreenActivity activity, String sql, String... args) {
		// longForQuery returns the first column of the first row, so sql must yield a single
		// number, such as a COUNT.
		return DatabaseUtils.longForQuery(DefaultRepository.getInstance(activity).getReadableDatabase(), sql, args);
	}

	/** The customer list of the seed data, with customer 00001 tapped as the user selects it. */
	static CustomersActivity customersWithSeedSelected(MeasurementMenuActivity menu) throws Exception {
		menu.findViewById(R.id.button_customers).performClick();
		CustomersActivity customers = next(menu, CustomersActivity.class);
		ListView list = customers.findViewById(R.id.customers_list);
		// The rows arrive asynchronously; waiting for exactly one row also confirms the seed holds
		// a single customer.
		waitFor(() -> list.getAdapter().getCount() == 1);
		tapRow(customers, R.id.customers_list, 0);
		// Tapping the row is what records the selection that the menu's later buttons read.
		assertEquals("00001", SafetyTestApplication.getLastCustomerNumber());
		return customers;
	}

	/** Customer 00001 and appliance 00010 selected as the user does: Customers, its PLAY, a tap in Appliances. */
	static AppliancesActivity seedApplianceSelected(MeasurementMenuActivity menu) throws Exception {
		CustomersActivity customers = customersWithSeedSelected(menu);
		customers.findViewById(R.id.button_play).performClick();
		AppliancesActivity appliances = next(customers, AppliancesActivity.class);
		ListView list = appliances.findViewById(R.id.appliances_list);
		// The adapter can still be null just after the screen opens, so it is checked before the
		// rows are counted.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		tapRow(appliances, R.id.appliances_list, 0);
		assertEquals("00010", SafetyTestApplication.getLastIDNumber());
		return appliances;
	}

	@Test
	public void customersShowsTheCustomerList() throws Exception {
		MeasurementMenuActivity menu = openMeasurementMenu(false);
		menu.findViewById(R.id.button_customers).performClick();
		CustomersActivity customers = next(menu, CustomersActivity.class);
		ListView list = customers.findViewById(R.id.customers_list);
		waitFor(() -> list.getAdapter().getCount() == 1);
		// Each row shows the customer number and name in their own text views.
		assertEquals("00001", rowText(list, 0, R.id.list_item_idc));
		assertEquals("Mustermann GmbH", rowText(list, 0, R.id.list_item_name));
	}

	@Test
	public void appliancesOpensTheLastCustomersAppliances() throws Exception {
		MeasurementMenuActivity menu = openMeasurementMenu(false);
		// Selecting the customer sets the last customer number that the Appliances button uses to
		// open that customer's appliances.
		customersWithSeedSelected(menu);
		menu.findViewById(R.id.button_appliances).performClick();
		AppliancesActivity appliances = next(menu, AppliancesActivity.class);
		ListView list = appliances.findViewById(R.id.appliances_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals("00010", rowText(list, 0, R.id.list_item_idn));
	}

	@Test
	public void appliancesWithoutALastCustomerOpensCustomers() throws Exception {
		MeasurementMenuActivity menu = openMeasurementMenu(false);
		menu.findViewById(R.id.button_appliances).performClick();
		// With no customer chosen, the Appliances button opens the customer list instead.
		startedNext(menu, CustomersActivity.class);
	}

	@Test
	public void playWithTheLastApplianceOpensTheMeasurementSettings() throws Exception {
		MeasurementMenuActivity menu = openMeasurementMenu(false);
		seedApplianceSelected(menu);
		menu.findViewById(R.id.button_play).performClick();
		// Only with both customer and appliance set does PLAY reach the measurement settings.
		startedNext(menu, MeasurementSettingsActivity.class);
	}

	@Test
	public void playWithoutAnApplianceOpensTheScreenThatSuppliesIt() throws Exception {
		MeasurementMenuActivity menu = openMeasurementMenu(false);
		// no customer yet
		menu.findViewById(R.id.button_play).performClick();
		startedNext(menu, CustomersActivity.class);
		// a customer, but no appliance selected
		customersWithSeedSelected(menu);
		assertEquals("", SafetyTestApplication.getLastIDNumber());
		menu.findViewById(R.id.button_play).performClick();
		// With a customer set but no appliance, PLAY now leads to the appliance list instead of
		// the customer list.
		startedNext(menu, AppliancesActivity.class);
	}

	@Test
	public void playWithAnApplianceLackingAMandatoryFieldOpensAppliances() throws Exception {
		StartMenuActivity start = StartApp.launch();
		// The caption must change after launch, because user1Mandatory needs a running activity,
		// and before the menu opens, so the appliance is checked against the changed captions.
		user1Mandatory(start);
		MeasurementMenuActivity menu = openMeasurementMenu(start, false);
		seedApplianceSelected(menu);
		menu.findViewById(R.id.button_play).performClick();
		StartApp.idle();
		startedNext(menu, AppliancesActivity.class);
		// startsWith lets the toast carry more text after the mandatory-field error message.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(menu.getString(R.string.appliance_settings_mandatory_err)));
	}

	@Test
	public void singleMeasurementInDemoRunsTheChosenTestAlone() throws Exception {
		MeasurementMenuActivity menu = openMeasurementMenu(false);
		View single = menu.findViewById(R.id.button_single);
		assertTrue(single.isEnabled());
		single.performClick();
		StartApp.idle();
		AlertDialog tests = (AlertDialog) ShadowDialog.getLatestDialog();
		// More than one test is offered, so picking index 0 is a real choice.
		assertTrue(tests.getListView().getCount() > 1);
		shadowOf(tests).clickOnItem(0);
		StartApp.idle();
		// then its parameter
		AlertDialog params = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(params != tests && params.isShowing());
		// Picking index 1 here, against index 0 for the test, lets the assertions below tell the
		// index and the parameter apart.
		shadowOf(params).clickOnItem(1);
		StartApp.idle();
		startedNext(menu, MeasurementsActivity.class);
		assertEquals(ProcedureNameType.prcSingleMeasurement, SafetyTestApplication.getLastProcedureNameType());
		assertEquals(0, SafetyTestApplication.getLastSingleMessIndex());
		assertEquals(1, SafetyTestApplication.getLastSingleMessParam());
	}

	@Test
	public void singleMeasurementInManualModeAsksForATesterOrDemo() throws Exception {
		MeasurementMenuActivity menu = openMeasurementMenu(true);
		menu.findViewById(R.id.button_single).performClick();
		StartApp.idle();
		Intent toDevices = startedNext(menu, TesterDevicesActivity.class);
		// Each default is the opposite of the expected value, so a missing extra fails the
		// assertion.
		assertFalse(toDevices.getBooleanExtra("allowManualMode", true));
		assertTrue(toDevices.getBooleanExtra("allowDemoMode", false));
		// Builds the device screen from the captured intent to check that the extras take effect:
		// the manual-mode row is hidden.
		TesterDevicesActivity devices = Robolectric.buildActivity(TesterDevicesActivity.class, toDevices).setup().get();
		assertEquals(View.GONE, devices.findViewById(R.id.bt_manual_show_layout).getVisibility());
	}
}
