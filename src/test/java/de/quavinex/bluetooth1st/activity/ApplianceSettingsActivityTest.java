/*
 * Robolectric tests drive the appliance editor as a user would. Each test reaches it from the
 * appliances list with the seed appliance 00010 selected. It then edits rows through their text
 * dialogs and presses a toolbar button, back or a returned activity result. Finally it checks the
 * stored appliance, the started intent, a toast or a dialog. Small static helpers find a settings
 * row by its shown label, read its value and type into its dialog. They are package-visible so
 * other test classes can reuse them. StartApp.idle follows each click so posted work and dialogs
 * have run before the next step reads the screen.
 */
package de.quavinex.bluetooth1st.activity;

import static de.quavinex.bluetooth1st.activity.TestResultsActivityTest.appliance;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.StartApp;
import de.quavinex.bluetooth1st.db.ApplianceData;
import de.quavinex.bluetooth1st.db.DefaultRepository;
import de.quavinex.bluetooth1st.util.SavePhoto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = StartApp.SCREEN)
public class ApplianceSettingsActivityTest {

	/** EDIT in the appliances list with the seed appliance 00010 selected. */
	static ApplianceSettingsActivity openSettings(FilterActivityTest.Fixture fixture) throws Exception {
		// The fixture is passed straight on, so it can change the database before the list opens;
		// the tests pass null or a callback on the start activity.
		AppliancesActivity appliances = FilterActivityTest.openAppliances(fixture);
		appliances.findViewById(R.id.button_edit).performClick();
		// A click only records the intent in Robolectric, so the intent EDIT started is taken from
		// the shadow and used to build and set up the editor here.
		ApplianceSettingsActivity settings = Robolectric.buildActivity(ApplianceSettingsActivity.class,
				shadowOf(appliances).getNextStartedActivity()).setup().get();
		// Letting the main looper run what setup posted means the settings list and its adapter
		// are filled before callers look up rows.
		StartApp.idle();
		return settings;
	}

	/** The row of the settings list with this label, as the list shows it. */
	static View row(ApplianceSettingsActivity settings, String label) {
		ListView lv = settings.findViewById(R.id.application_settings_list);
		ListAdapter adapter = lv.getAdapter();
		// Each row is built anew through getView with no recycled view, so the label always
		// matches what the adapter renders now; the first row whose label equals the text is
		// returned.
		for (int i = 0; i < adapter.getCount(); i++) {
			View v = adapter.getView(i, null, lv);
			if (label.equals(((TextView) v.findViewById(R.id.list_item_description_name)).getText().toString()))
				return v;
		}
		// A label missing from the list fails the test here instead of returning null, so value
		// and edit never see a null row.
		throw new AssertionError("no row " + label);
	}

	static String value(ApplianceSettingsActivity settings, String label) {
		// Reads the value column of the row found by its label, so it also fails with an
		// AssertionError when the label is not listed.
		return ((TextView) row(settings, label).findViewById(R.id.list_item_description_value)).getText().toString();
	}

	/** Taps a text row, types into its dialog and taps OK. */
	static void edit(ApplianceSettingsActivity settings, String label, String text) {
		// Tapping the row opens its text dialog; idle lets it show so getLatestDialog returns this
		// dialog rather than an older one.
		row(settings, label).performClick();
		StartApp.idle();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.EditText01)).setText(text);
		assertTrue(StartApp.answerDialog(R.id.dialog_buttonPositive));
	}

	/** Taps the ID at the top, types the new ID and taps OK. */
	static void typeId(ApplianceSettingsActivity settings, String id) {
		// The ID in the top panel has its own dialog, whose input is looked up below by a fixed
		// numeric id rather than a resource id.
		settings.findViewById(R.id.application_settings_top_panel_id).performClick();
		StartApp.idle();
		((EditText) ShadowDialog.getLatestDialog().findViewById(111)).setText(id);
		assertTrue(StartApp.answerDialog(R.id.dialog_buttonPositive));
	}

	@Test
	public void backAsksToSaveTheEditedFieldsIntoTheAppliance() throws Exception {
		// No fixture, so the editor shows the seed appliance as stored: Location Workshop,
		// Description Drill.
		ApplianceSettingsActivity settings = openSettings(null);
		assertEquals("Workshop", value(settings, "Location"));

		// Two rows are changed before back, so the save below must write both fields.
		edit(settings, "Location", "Office");
		edit(settings, "Remark", "new cable");
		assertEquals("Office", value(settings, "Location"));
		settings.onBackPressed();
		StartApp.idle();
		// Back does not close at once: it shows the save question with the appliance ID appended
		// as " (ID: 00010)".
		assertTrue(StartApp.describe(settings).contains(settings.getString(R.string.qst_save_changesID) + " (ID: 00010)"));
		assertTrue(StartApp.answerDialog(R.id.dialog_buttonPositive));

		assertTrue(settings.isFinishing());
		// appliance reads the stored row back, so Office and the remark prove they were written,
		// and Drill shows that fields not edited keep their values.
		ApplianceData drill = appliance(settings, "00010");
		assertEquals("Office", drill.getLocation());
		assertEquals("new cable", drill.getRemark());
		assertEquals("Drill", drill.getDeviceDescription());
	}

	@Test
	public void aMandatoryFieldLeftEmptyStopsPlayAndBackLeavesWithoutSaving() throws Exception {
		// the user's captions (from the PC software) make Location mandatory and name User1
		ApplianceSettingsActivity settings = openSettings(start -> {
			SQLiteDatabase db = DefaultRepository.getInstance(start).getWritableDatabase();
			ContentValues v = new ContentValues();
			v.put("Mandatory", 1);
			db.update("tblIDNumberCaptions", v, "Name = ?", new String[]{"Location"});
			v = new ContentValues();
			v.put("NewCaption", "Building");
			db.update("tblIDNumberCaptions", v, "Name = ?", new String[]{"User1"});
			db.close();
		});
		// The row is listed under the new caption, and the seed appliance has no value in it.
		assertEquals("", value(settings, "Building"));
		// Location is emptied, and then the intents started so far are drained, so the null check
		// after PLAY sees only what PLAY itself started.
		edit(settings, "Location", "");
		while (shadowOf(settings).getNextStartedActivity() != null) ;
		settings.findViewById(R.id.button_play).performClick();
		StartApp.idle();

		// PLAY starts nothing and its toast names the empty field after a colon and a line break;
		// the stored Location is still Workshop.
		assertNull(shadowOf(settings).getNextStartedActivity());
		assertEquals(settings.getString(R.string.appliance_settings_mandatory_err) + ":\nLocation", ShadowToast.getTextOfLatestToast());
		assertEquals("Workshop", appliance(settings, "00010").getLocation());

		settings.onBackPressed();
		StartApp.idle();
		// Answering no to the save question finishes the screen without writing, so the stored row
		// keeps Workshop.
		assertTrue(StartApp.answerDialog(R.id.dialog_buttonNegative));
		assertTrue(settings.isFinishing());
		assertEquals("Workshop", appliance(settings, "00010").getLocation());
	}

	@Test
	public void playSavesAndGoesOnToTheMeasurementSettings() throws Exception {
		ApplianceSettingsActivity settings = openSettings(null);
		edit(settings, "Manufacturer", "Other Tools");
		settings.findViewById(R.id.button_play).performClick();
		StartApp.idle();

		// PLAY saves the edit, hands the ID to the measurement settings in the sIDNumber extra,
		// finishes this screen and records 00010 as the last ID.
		Intent next = shadowOf(settings).getNextStartedActivity();
		assertEquals(MeasurementSettingsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("00010", next.getStringExtra("sIDNumber"));
		assertTrue(settings.isFinishing());
		assertEquals("Other Tools", appliance(settings, "00010").getManufacturer());
		assertEquals("00010", SafetyTestApplication.getLastIDNumber());
	}

	@Test
	public void aNewIdAtTheTopAndPlusStartsANewApplianceWithTheseValues() throws Exception {
		ApplianceSettingsActivity settings = openSettings(null);
		// The new ID is only typed at the top; PLUS then turns the values on screen into a new
		// appliance with that ID.
		typeId(settings, "00020");
		settings.findViewById(R.id.button_plus).performClick();
		StartApp.idle();
		assertEquals(settings.getString(R.string.new_appliance), ShadowToast.getTextOfLatestToast());
		// The copy keeps the description but clears the serial number.
		assertEquals("00020", value(settings, "ID number"));
		assertEquals("", value(settings, "Serial number"));
		assertEquals("Drill", value(settings, "Description"));
		settings.findViewById(R.id.button_play).performClick();
		StartApp.idle();

		// The copy is stored only after PLAY; its serial number and test result start empty, while
		// 00010 keeps its serial SN-4711.
		ApplianceData copy = appliance(settings, "00020");
		assertEquals("Drill", copy.getDeviceDescription());
		assertEquals("", copy.getFactoryNumber());
		assertEquals("", copy.getTestResult());
		assertEquals("SN-4711", appliance(settings, "00010").getFactoryNumber());
		assertEquals("00020", SafetyTestApplication.getLastIDNumber());
	}

	@Test
	public void aKnownIdFromTheBarcodeAsksToSaveFirstThenLoadsThatAppliance() throws Exception {
		// addKettle stores a second appliance, 00011, which the scanned barcode later finds.
		ApplianceSettingsActivity settings = openSettings(FilterActivityTest::addKettle);
		edit(settings, "Location", "Office");
		settings.findViewById(R.id.button_barcode).performClick();
		ShadowActivity.IntentForResult scan = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(BarcodeScannerActivity.class.getName(), scan.intent.getComponent().getClassName());
		// The scanner is started for a result, and the result below must come back with this same
		// intent and request code.
		assertEquals(917, scan.requestCode);

		// The scanned text is wrapped in spaces; the checks below show that it is trimmed to 00011
		// before the lookup.
		shadowOf(settings).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("Barcode", " 00011 "));
		StartApp.idle();
		// Location was edited, so the question to save 00010 comes before the screen switches to
		// the scanned appliance.
		assertTrue(StartApp.describe(settings).contains(settings.getString(R.string.qst_save_changesID) + " (ID: 00010)"));
		assertTrue(StartApp.answerDialog(R.id.dialog_buttonPositive));

		// After the save, the screen shows 00011's own stored values, including its Location
		// Workshop, not the edited Office.
		assertEquals("Office", appliance(settings, "00010").getLocation());
		assertEquals("00011", ((TextView) settings.findViewById(R.id.application_settings_top_panel_id)).getText().toString());
		assertEquals("00011", value(settings, "ID number"));
		assertEquals("Kettle", value(settings, "Description"));
		assertEquals("Workshop", value(settings, "Location"));
	}

	@Test
	public void cameraOpensThePhotosAndTheNewPhotoIsSavedWithTheAppliance() throws Exception {
		ApplianceSettingsActivity settings = openSettings(null);
		settings.findViewById(R.id.button_camera).performClick();
		ShadowActivity.IntentForResult photos = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(PhotosActivity.class.getName(), photos.intent.getComponent().getClassName());
		// CAMERA first opens the photos screen for a result, titled with the photos caption and
		// the appliance ID.
		assertEquals(901, photos.requestCode);
		assertEquals(settings.getString(R.string.photosForDevice) + " 00010", photos.intent.getStringExtra("title"));

		// the photos screen opens the camera at once; the camera writes its picture and returns
		PhotosActivity photosActivity = Robolectric.buildActivity(PhotosActivity.class, photos.intent).setup().get();
		ShadowActivity.IntentForResult camera = shadowOf(photosActivity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		assertNotNull((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// The test writes a small JPEG to the temp file the capture intent points at, and then
		// returns RESULT_OK with no data, so the photos screen must read that file.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", SavePhoto.getPhotoTempFile());
		shadowOf(photosActivity).receiveResult(camera.intent, Activity.RESULT_OK, null);
		StartApp.idle();
		assertEquals(1, SafetyTestApplication.getPhotosActivityListOfPictures().size());
		// One picture name is now listed by the application; the photos screen is finished before
		// the editor gets its result.
		photosActivity.finish();

		// Even a cancelled photos result makes the editor store the listed picture name with the
		// appliance; the name starts with 00001 and 00010 joined by dashes.
		shadowOf(settings).receiveResult(photos.intent, Activity.RESULT_CANCELED, null);
		StartApp.idle();
		String pictures = appliance(settings, "00010").getPictures();
		String name = SafetyTestApplication.getPhotosActivityListOfPictures().get(0);
		assertTrue(pictures, pictures.contains(name));
		assertTrue(name.startsWith("00001-00010-"));
	}

	@Test
	public void descriptionOpensItsTextDialogNotTheEupGroupsWithoutAnActivatedTester() throws Exception {
		// The EUP definition is written before the editor opens, and the assert below confirms
		// that the group status is then on.
		EupDevGroupSelActivityTest.writeEupDef("VDE 0701");
		ApplianceSettingsActivity settings = openSettings(null);
		assertEquals(EupDevGroupSelActivity.EupDevGroupStatus.NGS_ON, EupDevGroupSelActivity.currEupDevGroupStatus);
		while (shadowOf(settings).getNextStartedActivity() != null) ;

		// Intents started by opening are drained first; the tap then starts no group screen and
		// opens the text dialog with the stored description.
		row(settings, "Description").performClick();
		StartApp.idle();
		assertNull(shadowOf(settings).getNextStartedActivity());
		assertEquals("Drill", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.EditText01)).getText().toString());
	}
}
