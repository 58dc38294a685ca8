/*
 * Robolectric tests press the buttons of the appliances list of the seed customer, reached from
 * the measurement menu through the customers screen. They then check the effect through SQL counts
 * on the stored tables, the last ID and customer numbers kept by the application, toasts, dialog
 * texts or the activity started next. Some tests first set the ID options in Setup, add a second
 * customer or sync with a portal. These change how PLUS, barcodes, DEL and PLAY behave. Loading
 * and selection run asynchronously, so the tests wait with waitFor on the list count or the
 * remembered ID instead of reading them at once.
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
import static de.quavinex.bluetooth1st.activity.MeasurementMenuActivityTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.StartApp;
import de.quavinex.bluetooth1st.enumerate.ApplianceSettingType;
import de.quavinex.bluetooth1st.pdf.GenerateReportActivity;
import de.quavinex.bluetooth1st.pdf.GenerateReportActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.PortalStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = StartApp.SCREEN)
public class AppliancesActivityTest {

	/** The appliances of the seed customer, loaded, reached through Customers PLAY. */
	private static AppliancesActivity openAppliances(MeasurementMenuActivity menu) throws Exception {
		// PLAY on the customers screen opens that customer's appliances, and the list must then
		// settle at exactly one row, the seed appliance.
		CustomersActivity customers = customersWithSeedSelected(menu);
		customers.findViewById(R.id.button_play).performClick();
		return loaded(next(customers, AppliancesActivity.class), 1);
	}

	private static AppliancesActivity loaded(AppliancesActivity appliances, int n) throws Exception {
		ListView list = appliances.findViewById(R.id.appliances_list);
		// waitFor polls until the adapter exists and holds exactly n rows; n of 0 is used for a
		// list that was emptied or is new.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == n);
		return appliances;
	}

	/** Setup's ID options as a user ticks them: unique IDs across customers, last digits of a barcode. */
	private static void setIdOptions(StartMenuActivity start, boolean unique, boolean lastDigits) {
		// The options are set through Setup's ID dialog rather than by setting flags, so the
		// dialog's own saving is what the two asserts check.
		SetupActivity setup = StartApp.openSetup(start);
		setup.findViewById(R.id.button_idopt).performClick();
		StartApp.idle();
		// The dialog's checkboxes are taken in view-tree order; the first is treated as unique IDs
		// and the second as last digits of a barcode.
		CheckBox[] boxes = new CheckBox[2];
		collectCheckBoxes(ShadowDialog.getLatestDialog().getWindow().getDecorView(), boxes, new int[1]);
		boxes[0].setChecked(unique);
		boxes[1].setChecked(lastDigits);
		StartApp.answerDialog(R.id.dialog_buttonPositive);
		assertEquals(unique, SafetyTestApplication.getUniqueIdOn());
		assertEquals(lastDigits, SafetyTestApplication.getLastDigBarcodeOn());
	}

	private static void collectCheckBoxes(View view, CheckBox[] boxes, int[] n) {
		// Depth-first walk: the counter lives in a one-element array so every recursive call
		// shares it, and checkboxes past the array size are skipped.
		if (view instanceof CheckBox && n[0] < boxes.length) boxes[n[0]++] = (CheckBox) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collectCheckBoxes(((ViewGroup) view).getChildAt(i), boxes, n);
		}
	}

	private static IntentForResult startedForResult(Activity from, Class<?> cls, int requestCode) {
		// Takes the next intent started for a result, fails if there is none, and checks its
		// target class and request code.
		IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		assertNotNull("nothing started for a result", started);
		assertEquals(cls.getName(), started.intent.getComponent().getClassName());
		assertEquals(requestCode, started.requestCode);
		return started;
	}

	private static void assertToast(Activity activity, int stringId) {
		assertEquals(activity.getString(stringId), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void idDialogSuggestsAndFindsTheAppliance() throws Exception {
		// No ID is remembered until the search below selects one.
		AppliancesActivity appliances = openAppliances(openMeasurementMenu(false));
		assertEquals("", SafetyTestApplication.getLastIDNumber());
		appliances.findViewById(R.id.application_settings_top_panel_id).performClick();
		StartApp.idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText input = dialog.findViewById(0);	// the app gives its ID field the id 0
		input.requestFocus();
		input.setText("0001");
		// the suggestions come when the user has stopped typing for 2 s
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// Idling the looper 3 s lets the 2 s pause pass; 0001 then matches a single stored ID,
		// 00010.
		ListView suggestions = dialog.findViewById(R.id.ListView01);
		assertEquals(1, suggestions.getAdapter().getCount());
		assertEquals("00010", suggestions.getAdapter().getItem(0));
		// Picking the suggestion copies it into the field, and SEARCH selects it; the selection
		// shows up later as the last ID, hence waitFor.
		suggestions.performItemClick(null, 0, 0);
		StartApp.idle();
		assertEquals("00010", input.getText().toString());
		StartApp.answerDialog(R.id.dialog_buttonNeutral);	// SEARCH
		waitFor(() -> "00010".equals(SafetyTestApplication.getLastIDNumber()));
	}

	@Test
	public void aSuggestionOfAllCustomersSwitchesToItsCustomer() throws Exception {
		// After adding customer 00002, the list shows its empty appliances and 00002 is the last
		// customer.
		AppliancesActivity appliances = secondCustomersAppliances(openMeasurementMenu(false));
		assertEquals("00002", SafetyTestApplication.getLastCustomerNumber());
		appliances.findViewById(R.id.application_settings_top_panel_id).performClick();
		StartApp.idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText input = dialog.findViewById(0);
		input.requestFocus();
		input.setText("0001");
		((CheckBox) dialog.findViewById(R.id.checkbox)).setChecked(true);	// all customers
		ListView suggestions = dialog.findViewById(R.id.ListView01);
		// With all customers ticked, each suggestion is the customer number and the ID joined by "
		// : ".
		assertEquals("00001 : 00010", suggestions.getAdapter().getItem(0));
		suggestions.performItemClick(null, 0, 0);
		StartApp.idle();
		StartApp.answerDialog(R.id.dialog_buttonNeutral);	// SEARCH
		// SEARCH switches to customer 00001, and its list reloads with its one appliance; the last
		// ID and the last customer both follow.
		loaded(appliances, 1);
		waitFor(() -> "00010".equals(SafetyTestApplication.getLastIDNumber()));
		assertEquals("00001", SafetyTestApplication.getLastCustomerNumber());
	}

	@Test
	public void searchForAnUnknownIdSelectsNothing() throws Exception {
		AppliancesActivity appliances = openAppliances(openMeasurementMenu(false));
		appliances.findViewById(R.id.application_settings_top_panel_id).performClick();
		StartApp.idle();
		// An ID the customer does not have only gives the no-data toast, and the last ID stays
		// empty.
		typeInDialog("99999");
		StartApp.answerDialog(R.id.dialog_buttonNeutral);
		waitFor(() -> appliances.getString(R.string.no_data_found).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", SafetyTestApplication.getLastIDNumber());
	}

	@Test
	public void scannedBarcodeOfAKnownIdSelectsIt() throws Exception {
		AppliancesActivity appliances = openAppliances(openMeasurementMenu(false));
		appliances.findViewById(R.id.button_barcode).performClick();
		IntentForResult scan = startedForResult(appliances, BarcodeScannerActivity.class, 917);
		// The scan has a leading space and a trailing newline; selecting 00010 shows both are
		// trimmed.
		shadowOf(appliances).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("Barcode", " 00010\n"));
		waitFor(() -> "00010".equals(SafetyTestApplication.getLastIDNumber()));
	}

	@Test
	public void scannedBarcodeWithLastDigitsOnOpensANewApplianceOfItsDigits() throws Exception {
		StartMenuActivity start = StartApp.launch();
		// Only the last-digits option is on; unique IDs stay off.
		setIdOptions(start, false, true);
		AppliancesActivity appliances = openAppliances(openMeasurementMenu(start, false));
		appliances.findViewById(R.id.button_barcode).performClick();
		IntentForResult scan = startedForResult(appliances, BarcodeScannerActivity.class, 917);
		// From AB-0042 only the digits after the dash, 0042, are used; no appliance has that ID,
		// so the editor opens for a new one.
		shadowOf(appliances).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("Barcode", "AB-0042"));
		StartApp.idle();
		startedNext(appliances, ApplianceSettingsActivity.class);
		assertEquals("0042", SafetyTestApplication.getLastIDNumber());
	}

	@Test
	public void plusProposesTheNextIdAfterTheLastTestedAndOpensTheEditor() throws Exception {
		AppliancesActivity appliances = openAppliances(openMeasurementMenu(false));
		// PLUS prefills 00011 after the seed's 00010, keeping the five digits.
		appliances.findViewById(R.id.button_plus).performClick();
		StartApp.idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("00011", ((EditText) dialog.findViewById(0)).getText().toString());
		StartApp.answerDialog(R.id.dialog_buttonPositive);
		startedNext(appliances, ApplianceSettingsActivity.class);
		assertEquals("00011", SafetyTestApplication.getLastIDNumber());
	}

	@Test
	public void plusRefusesAnIdTheCustomerAlreadyHas() throws Exception {
		AppliancesActivity appliances = openAppliances(openMeasurementMenu(false));
		appliances.findViewById(R.id.button_plus).performClick();
		StartApp.idle();
		// An ID the customer already has is refused: a toast, the dialog stays open and no
		// activity starts.
		typeInDialog("00010");
		StartApp.answerDialog(R.id.dialog_buttonPositive);
		assertToast(appliances, R.string.used_IDNumber);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(appliances).getNextStartedActivity());
	}

	@Test
	public void editOpensTheSelectedAppliance() throws Exception {
		AppliancesActivity appliances = openAppliances(openMeasurementMenu(false));
		// EDIT with nothing selected only toasts; after the first row is tapped, it opens the
		// editor with the ID in the sIDNumber extra.
		appliances.findViewById(R.id.button_edit).performClick();
		assertToast(appliances, R.string.no_data_selected);
		tapRow(appliances, R.id.appliances_list, 0);
		appliances.findViewById(R.id.button_edit).performClick();
		Intent edit = startedNext(appliances, ApplianceSettingsActivity.class);
		assertEquals("00010", edit.getStringExtra("sIDNumber"));
		assertEquals("00010", SafetyTestApplication.getLastIDNumber());
	}

	@Test
	public void deleteRemovesTheApplianceAndItsResults() throws Exception {
		AppliancesActivity appliances = MeasurementMenuActivityTest.seedApplianceSelected(openMeasurementMenu(false));
		// The seed appliance has stored result headers, so the counts after deleting show they are
		// removed too.
		assertTrue(count(appliances, "SELECT COUNT(*) FROM tblResultsHeader WHERE IDNumber=?", "00010") > 0);
		appliances.findViewById(R.id.button_del).performClick();
		StartApp.idle();
		assertTrue(dialogText().contains(appliances.getString(R.string.qst_del_appliance)));
		StartApp.answerDialog(R.id.dialog_buttonPositive);
		// After yes, the list reloads empty and the last ID is cleared; the appliance row, its
		// result headers and its results all count zero.
		loaded(appliances, 0);
		assertEquals("", SafetyTestApplication.getLastIDNumber());
		assertEquals(0, count(appliances, "SELECT COUNT(*) FROM tblIDNumbers WHERE IDNumber=?", "00010"));
		assertEquals(0, count(appliances, "SELECT COUNT(*) FROM tblResultsHeader WHERE IDNumber=?", "00010"));
		assertEquals(0, count(appliances, "SELECT COUNT(*) FROM tblResults WHERE IDNumber=?", "00010"));
	}

	// The user list of a portal sync turns the portal mode on
	@Test
	public void inPortalModeDeleteOnlyMarksAndPlayOffersToRestore() throws Exception {
		// The portal is stopped in finally, so a failing assert does not leave it running for
		// later tests.
		PortalStandIn portal = new PortalStandIn("4711", "Client Ltd");
		try {
			portal.addUser("anna@client.example", "secret", 1, 1);	// all rights
			StartMenuActivity start = StartApp.launch();
			MeasurementMenuActivityTest.syncWithPortal(start, portal, "anna@client.example", "secret");
			// The sync with this user turns on the portal mode flag before the list opens.
			assertTrue(SafetyTestApplication.isTestAndSmileMode());
			AppliancesActivity appliances = openAppliances(openMeasurementMenu(start, false, "anna@client.example", "secret"));
			tapRow(appliances, R.id.appliances_list, 0);

			// In this mode DEL asks, then reports the entry as marked: the row stays with a
			// leading ! in its description, and its results stay too.
			appliances.findViewById(R.id.button_del).performClick();
			StartApp.idle();
			StartApp.answerDialog(R.id.dialog_buttonPositive);
			assertTrue(dialogText().contains(appliances.getString(R.string.delete_DB_marked_OK)));
			StartApp.answerDialog(R.id.dialog_buttonPositive);
			assertEquals(1, count(appliances, "SELECT COUNT(*) FROM tblIDNumbers WHERE IDNumber=? AND DeviceDescription=?", "00010", "!Drill"));
			assertTrue(count(appliances, "SELECT COUNT(*) FROM tblResultsHeader WHERE IDNumber=?", "00010") > 0);
			// a marked appliance is not deleted again
			appliances.findViewById(R.id.button_del).performClick();
			StartApp.idle();
			assertToast(appliances, R.string.cannot_delete_DB);

			// PLAY on a marked entry asks whether to reuse it; yes removes the mark and goes on to
			// the measurement settings.
			appliances.findViewById(R.id.button_play).performClick();
			StartApp.idle();
			assertTrue(dialogText().contains(appliances.getString(R.string.askReuseDeleted)));
			StartApp.answerDialog(R.id.dialog_buttonPositive);
			startedNext(appliances, MeasurementSettingsActivity.class);
			assertEquals(1, count(appliances, "SELECT COUNT(*) FROM tblIDNumbers WHERE IDNumber=? AND DeviceDescription=?", "00010", "Drill"));
		} finally {
			portal.stop();
		}
	}

	/** A second customer 00002 added with Customers PLUS, and its (empty) appliances that open then. */
	private static AppliancesActivity secondCustomersAppliances(MeasurementMenuActivity menu) throws Exception {
		// The customers list is waited on until the seed customer is shown, so PLUS acts on a
		// loaded list.
		menu.findViewById(R.id.button_customers).performClick();
		CustomersActivity customers = next(menu, CustomersActivity.class);
		waitFor(() -> ((ListView) customers.findViewById(R.id.customers_list)).getAdapter().getCount() == 1);
		customers.findViewById(R.id.button_plus).performClick();
		StartApp.idle();
		CustomerSettingsActivity settings = next(customers, CustomerSettingsActivity.class);
		ListView rows = settings.findViewById(R.id.customer_settings_list);
		// The row at index 1 of the new customer's settings gets a name; PLAY then saves the
		// customer and opens its empty appliances.
		rows.getAdapter().getView(1, null, rows).performClick();
		StartApp.idle();
		typeInDialog("Neu AG");
		StartApp.answerDialog(R.id.dialog_buttonPositive);
		settings.findViewById(R.id.button_play).performClick();
		return loaded(next(settings, AppliancesActivity.class), 0);
	}

	@Test
	public void anIdHeldByAnotherCustomerIsMovedWithUniqueIds() throws Exception {
		StartMenuActivity start = StartApp.launch();
		// Unique IDs across customers on, last digits of a barcode off.
		setIdOptions(start, true, false);
		AppliancesActivity appliances = secondCustomersAppliances(openMeasurementMenu(start, false));

		appliances.findViewById(R.id.button_plus).performClick();
		StartApp.idle();
		// 00010 already belongs to customer 00001, so with unique IDs PLUS cannot simply refuse or
		// reuse it.
		typeInDialog("00010");
		StartApp.answerDialog(R.id.dialog_buttonPositive);
		// the dialog turns into the question whether to move it from 00001
		assertTrue(dialogText().contains("00001 \"Mustermann GmbH\""));
		StartApp.answerDialog(R.id.dialog_buttonPositive);
		startedNext(appliances, ApplianceSettingsActivity.class);
		// After yes the appliance row belongs to 00002, and the editor is opened for it.
		assertEquals(1, count(appliances, "SELECT COUNT(*) FROM tblIDNumbers WHERE IDNumber=? AND CustomerNumber=?", "00010", "00002"));
		// its results come along whole, with who tested it
		assertEquals(1, count(appliances, "SELECT COUNT(*) FROM tblResultsHeader WHERE IDNumber=? AND CustomerNumber=? AND TestingPerson=?", "00010", "00002", "Erika Musterfrau"));
		// 00001 keeps it only as a "!"-marked entry
		assertEquals(1, count(appliances, "SELECT COUNT(*) FROM tblIDNumbers WHERE IDNumber=? AND CustomerNumber=? AND DeviceDescription LIKE '!%'", "00010", "00001"));
	}

	@Test
	public void memoryOpensTheTestHistory() throws Exception {
		AppliancesActivity appliances = MeasurementMenuActivityTest.seedApplianceSelected(openMeasurementMenu(false));
		// MEMORY opens the test history of the selected appliance, passing its ID in sIDNumber.
		appliances.findViewById(R.id.button_memory).performClick();
		Intent history = startedNext(appliances, TestResultsActivity.class);
		assertEquals("00010", history.getStringExtra("sIDNumber"));
	}

	@Test
	public void protocolMakesTheReportOfTheLastTest() throws Exception {
		AppliancesActivity appliances = MeasurementMenuActivityTest.seedApplianceSelected(openMeasurementMenu(false));
		appliances.findViewById(R.id.button_protocol).performClick();
		StartApp.idle();
		// PROTOCOL starts the report for a result, not in list mode, with the tree of the last
		// test holding one entry.
		IntentForResult report = startedForResult(appliances, GenerateReportActivity.class, 902);
		assertTrue(!report.intent.getBooleanExtra("modeList", false));
		assertEquals(1, SafetyTestApplication.getExtra_pmTree().getCount());
		assertEquals("1", SafetyTestApplication.getExtra_pmTree().getTestNumber(0));	// the seed's test
	}

	// The list PDF holds each visible appliance as a row of its table; a filtered list names its filter
	@Test
	public void listMakesThePdfOfTheVisibleAppliances() throws Exception {
		// Unfiltered, the PDF lists both appliances as "ID description" rows, and no filter
		// description is kept.
		AppliancesActivity appliances = FilterActivityTest.openAppliances(true);
		String all = listPdf(appliances);
		assertTrue(all, all.contains("Appliance list") && all.contains("00010 Drill") && all.contains("00011 Kettle"));
		assertEquals("", SafetyTestApplication.getLastFilterDscr());

		FilterActivity filter = FilterActivityTest.openFilter(appliances);
		// Description LIKE "dri" keeps Drill and drops Kettle; the PDF then names the filter after
		// the filter title.
		FilterActivityTest.choose(filter, R.id.filter_field1, "Description");
		FilterActivityTest.choose(filter, R.id.filter_function1, filter.getString(R.string.filter_function_like));
		((EditText) filter.findViewById(R.id.filter_value1)).setText("dri");
		filter.findViewById(R.id.button_play).performClick();
		FilterActivityTest.backToList(filter, appliances);
		String filtered = listPdf(appliances);
		assertTrue(filtered, filtered.contains("00010 Drill") && !filtered.contains("Kettle"));
		assertTrue(filtered, filtered.contains(appliances.getString(R.string.title_filter) + " " + SafetyTestApplication.getLastFilterDscr()));
	}

	/** LIST: the report screen it opens (request 902, list mode, the list template) makes the PDF; its text. */
	private static String listPdf(AppliancesActivity appliances) throws Exception {
		// Old intents are cleared so the wait below matches only what LIST starts; LIST starts it
		// later, hence waitFor.
		shadowOf(appliances).clearNextStartedActivities();
		appliances.findViewById(R.id.button_list).performClick();
		waitFor(() -> shadowOf(appliances).peekNextStartedActivityForResult() != null);
		IntentForResult report = startedForResult(appliances, GenerateReportActivity.class, 902);
		assertTrue(report.intent.getBooleanExtra("modeList", false));
		// LIST sets the current language's appliance-list template as the last PDF template before
		// the report opens.
		assertEquals(SafetyTestApplication.getCurrLanguage().appliancesListResDscPdfTempl, SafetyTestApplication.getLastPdfTemplate());
		// The report screen is built from the captured intent and made to generate; the helper
		// returns the PDF's text.
		GenerateReportActivity screen = Robolectric.buildActivity(GenerateReportActivity.class, report.intent).setup().get();
		return GenerateReportActivityTest.text(GenerateReportActivityTest.generate(screen));
	}

	@Test
	public void filterOpensTheFilterWithTheSelectedAppliance() throws Exception {
		AppliancesActivity appliances = MeasurementMenuActivityTest.seedApplianceSelected(openMeasurementMenu(false));
		appliances.findViewById(R.id.button_filter).performClick();
		// FILTER passes the selected customer and the selected ID as extras.
		IntentForResult filter = startedForResult(appliances, FilterActivity.class, 910);
		assertEquals("00001", filter.intent.getStringExtra("selCustomer"));
		assertEquals("00010", filter.intent.getStringExtra("sIDNumber"));
	}

	@Test
	public void playTestsTheSelectedAppliance() throws Exception {
		AppliancesActivity appliances = openAppliances(openMeasurementMenu(false));
		// PLAY with nothing selected only toasts; with the first row tapped it opens the
		// measurement settings.
		appliances.findViewById(R.id.button_play).performClick();
		assertToast(appliances, R.string.no_data_selected);
		tapRow(appliances, R.id.appliances_list, 0);
		appliances.findViewById(R.id.button_play).performClick();
		StartApp.idle();
		startedNext(appliances, MeasurementSettingsActivity.class);
	}

	@Test
	public void playWithAMandatoryFieldEmptyOpensTheEditorAtThatField() throws Exception {
		StartMenuActivity start = StartApp.launch();
		// User1 is made mandatory, and the seed appliance has no value in it.
		MeasurementMenuActivityTest.user1Mandatory(start);
		AppliancesActivity appliances = openAppliances(openMeasurementMenu(start, false));
		tapRow(appliances, R.id.appliances_list, 0);
		appliances.findViewById(R.id.button_play).performClick();
		StartApp.idle();
		// PLAY opens the editor instead of the measurement, with autoSelectType USER1 so that
		// field is selected, and the toast starts with the mandatory error.
		Intent edit = startedNext(appliances, ApplianceSettingsActivity.class);
		assertEquals(ApplianceSettingType.USER1, edit.getSerializableExtra("autoSelectType"));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(appliances.getString(R.string.appliance_settings_mandatory_err)));
	}
}
