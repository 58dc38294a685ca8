package de.quavinex.bluetooth1st.activity;

import static de.quavinex.bluetooth1st.StartApp.texts;
import static de.quavinex.bluetooth1st.StartApp.typeInDialog;
import static de.quavinex.bluetooth1st.StartApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.StartApp;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The way a user goes from the start screen to a test of the seed appliance (customer 00001,
 * appliance 00010): PLAY, the tester choice (demo, or manual with a typed type and serial
 * number), login, the measurement menu, the customer, the appliance, and on through the test
 * screens with the intents the screens build.
 */
final class MeasurementFlow {

	private MeasurementFlow() {
	}

	/** What the user does on the start screen before PLAY (e.g. options in Setup); reset after use. */
	static java.util.function.Consumer<StartMenuActivity> beforePlay = null;

	/** From a fresh start to the measurement settings of appliance 00010, in demo or manual mode. */
	static MeasurementSettingsActivity openMeasurementSettings(boolean manual) throws Exception {
		return openMeasurementSettings(openMeasurementMenu(manual));
	}

	/** From the measurement menu to the measurement settings of appliance 00010. */
	static MeasurementSettingsActivity openMeasurementSettings(MeasurementMenuActivity menu) throws Exception {
		menu.findViewById(R.id.button_play).performClick();
		StartApp.idle();
		CustomersActivity customers = next(menu, CustomersActivity.class);
		waitFor(() -> ((ListView) customers.findViewById(R.id.customers_list)).getCount() > 0);
		pick(customers, R.id.customers_list, "00001");
		customers.findViewById(R.id.button_play).performClick();
		StartApp.idle();
		AppliancesActivity appliances = next(customers, AppliancesActivity.class);
		waitFor(() -> ((ListView) appliances.findViewById(R.id.appliances_list)).getCount() > 0);
		pick(appliances, R.id.appliances_list, "00010");
		appliances.findViewById(R.id.button_play).performClick();
		StartApp.idle();
		return next(appliances, MeasurementSettingsActivity.class);
	}

	/** From a fresh start through PLAY, the tester choice (demo or manual) and login to the measurement menu. */
	static MeasurementMenuActivity openMeasurementMenu(boolean manual) throws Exception {
		StartMenuActivity start = StartApp.launch();
		if (beforePlay != null) beforePlay.accept(start);
		beforePlay = null;
		return openMeasurementMenu(start, manual);
	}

	/**
	 * From the start screen: PLAY, DEMO (or MANUAL with a typed tester), then a login that is not
	 * remembered: the name "Tester", or the fields given (e-mail and password in portal mode).
	 */
	static MeasurementMenuActivity openMeasurementMenu(StartMenuActivity start, boolean manual, String... login) throws Exception {
		start.findViewById(R.id.button_play).performClick();
		StartApp.idle();
		Intent devices = shadowOf(start).getNextStartedActivity();
		assertEquals(TesterDevicesActivity.class.getName(), devices.getComponent().getClassName());
		TesterDevicesActivity tester = Robolectric.buildActivity(TesterDevicesActivity.class, devices).setup().get();
		StartApp.idle();
		if (manual) {
			tester.findViewById(R.id.bt_manual_show_layout).performClick();
			StartApp.idle();
			typeInDialog("MANUAL-1");
			StartApp.answerDialog(R.id.dialog_buttonPositive);
			typeInDialog("SN123");
			StartApp.answerDialog(R.id.dialog_buttonPositive);
		} else {
			tester.findViewById(R.id.bt_demo_show_layout).performClick();
			StartApp.idle();
		}
		assertTrue(tester.isFinishing());
		shadowOf(start).receiveResult(devices, shadowOf(tester).getResultCode(), shadowOf(tester).getResultIntent());
		StartApp.idle();
		return login(start, login);
	}

	/** The login the start screen asks for once a tester (or mode) is chosen (the name "Tester", or the fields given). */
	static MeasurementMenuActivity login(StartMenuActivity start, String... login) {
		// login: a name, OK, and no need to remember it
		typeInDialog(login.length > 0 ? login : new String[] {"Tester"});
		StartApp.answerDialog(R.id.dialog_buttonPositive);
		StartApp.answerDialog(R.id.dialog_buttonNegative);
		MeasurementMenuActivity menu = next(start, MeasurementMenuActivity.class);
		// the device list's request to switch Bluetooth on, which the user passed over for DEMO
		while (shadowOf(start).getNextStartedActivity() != null) ;
		return menu;
	}

	/** SETUP on the start screen, a tap on each of the given option buttons, and back. */
	static void setupOptions(StartMenuActivity start, int... buttons) {
		start.findViewById(R.id.button_setup).performClick();
		StartApp.idle();
		SetupActivity setup = next(start, SetupActivity.class);
		for (int id : buttons) setup.findViewById(id).performClick();
		StartApp.idle();
		setup.finish();
		StartApp.idle();
	}

	/** The visual check items of a standard appliance, as the user taps them. */
	static final int[] SICHT_ITEMS = {R.id.sicht_housing_item, R.id.sicht_isolierteile_item, R.id.sicht_schl_item,
			R.id.sicht_anschl_item, R.id.sicht_aufschr_item, R.id.sicht_sonst_item};

	/** Settings PLAY, every visual check item ticked, PLAY: the measurement screen. */
	static MeasurementsActivity openMeasurements(MeasurementSettingsActivity settings) {
		MeasurementsSichtActivity sicht = openVisualCheck(settings);
		for (int id : SICHT_ITEMS) sicht.findViewById(id).performClick();
		StartApp.idle();
		sicht.findViewById(R.id.button_play).performClick();
		StartApp.idle();
		return next(sicht, MeasurementsActivity.class);
	}

	/**
	 * Goes through the test sequence as a user does: waits for each step's reading and taps PLAY
	 * once play is enabled and the step is done (a measurement showing OK, or any other step), until
	 * the result screen shows. Steps that go on by themselves (auto-play) are left to do so.
	 */
	static void runToResult(MeasurementsActivity m) throws Exception {
		runToResult(m, null);
	}

	/** As runToResult(m); each question the app shows is handed (its text) to answer, which taps a button. */
	static void runToResult(MeasurementsActivity m, java.util.function.Consumer<String> answer) throws Exception {
		View play = m.findViewById(R.id.button_play);
		View result = m.findViewById(R.id.final_result_panel);
		Object[] seen = {null, 0L};
		waitFor(() -> {
			if (result.getVisibility() == View.VISIBLE) return true;
			if (answer != null && dialogShown()) answer.accept(dialogMessage());
			Object step = m.getCurrentlySetMeasurement();
			boolean ready = play.isShown() && play.isEnabled() && !dialogShown()
					&& (!m.getCurrentlySetMeasurement().isMeasurementStep() || indicatorOk(m));
			if (!ready || step != seen[0]) {
				seen[0] = step;
				seen[1] = System.currentTimeMillis();
			} else if (System.currentTimeMillis() - (Long) seen[1] > 1500) {
				play.performClick();
				seen[1] = System.currentTimeMillis();
			}
			return false;
		});
	}

	/** The top indicator of the measurement screen shows the step's result as OK. */
	static boolean indicatorOk(MeasurementsActivity m) {
		android.widget.ImageView indicator = m.findViewById(R.id.measurements_top_panel_indicator);
		return indicator.getDrawable() != null
				&& shadowOf(indicator.getDrawable()).getCreatedFromResId() == R.drawable.checkbox_ok;
	}

	/** A dialog with text (not the progress spinner) is shown. */
	static boolean dialogShown() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.dialog_buttonPositive) != null
				&& dialog.findViewById(R.id.dialog_buttonPositive).isShown();
	}

	/** The rows a query gives on the app's database, each row's columns joined by '|'. */
	static java.util.List<String> rows(FullScreenActivity activity, String sql, String... args) {
		java.util.List<String> rows = new java.util.ArrayList<>();
		de.quavinex.bluetooth1st.db.DefaultRepository repository = de.quavinex.bluetooth1st.db.DefaultRepository.getInstance(activity);
		try (android.database.Cursor c = repository.getReadableDatabase().rawQuery(sql, args)) {
			while (c.moveToNext()) {
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < c.getColumnCount(); i++) sb.append(i > 0 ? "|" : "").append(c.getString(i));
				rows.add(sb.toString());
			}
		}
		repository.close();
		return rows;
	}

	/** Taps the row of the settings list that shows the text. */
	static void tapSetting(MeasurementSettingsActivity settings, String text) {
		ListView list = settings.findViewById(R.id.measurements_settings_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (texts(row).contains(text)) {
				row.performClick();
				StartApp.idle();
				return;
			}
		}
		throw new AssertionError("no setting " + text);
	}

	/** Picks the entry with the text from the choice list of the dialog shown. */
	static void chooseInDialog(String text) {
		ListView list = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (String.valueOf(list.getAdapter().getItem(i)).equals(text)) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				StartApp.idle();
				return;
			}
		throw new AssertionError("no choice " + text);
	}

	/** Picks the entry at the position from the choice list of the dialog shown. */
	static void chooseInDialogAt(int i) {
		ListView list = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		StartApp.idle();
	}

	/** The message of the dialog shown, or null. */
	static String dialogMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing()) return null;
		return texts(dialog.getWindow().getDecorView());
	}

	/** Ticks the checkbox of the dialog shown (the "save" choice of the stop question). */
	static void tickDialogCheckbox() {
		ShadowDialog.getLatestDialog().findViewById(R.id.checkbox).performClick();
		StartApp.idle();
	}

	/**
	 * CAMERA on a test screen, then the photo screen takes a picture: the camera app writes a
	 * JPEG to the file it was handed and reports OK. Returns the photo screen.
	 */
	static PhotosActivity takePhoto(Activity screen) throws Exception {
		screen.findViewById(R.id.button_camera).performClick();
		StartApp.idle();
		PhotosActivity photos = next(screen, PhotosActivity.class);
		Intent camera = shadowOf(photos).getNextStartedActivity();
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		android.net.Uri out = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		java.io.File file = de.quavinex.bluetooth1st.util.SavePhoto.getPhotoTempFile();
		assertEquals(file.getName(), out.getLastPathSegment());
		android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
		picture.eraseColor(android.graphics.Color.RED);
		try (java.io.OutputStream o = new java.io.FileOutputStream(file)) {
			picture.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, o);
		}
		shadowOf(photos).receiveResult(camera, Activity.RESULT_OK, new Intent());
		StartApp.idle();
		return photos;
	}

	/** Back on the measurement screen, "save" ticked, YES: the test ends as interrupted. */
	static void stopAndSave(MeasurementsActivity m) throws Exception {
		m.onBackPressed();
		StartApp.idle();
		tickDialogCheckbox();
		StartApp.answerDialog(R.id.dialog_buttonPositive);
		View result = m.findViewById(R.id.final_result_panel);
		waitFor(() -> result.getVisibility() == View.VISIBLE);
	}

	/** From the settings' PLAY to the visual check. */
	static MeasurementsSichtActivity openVisualCheck(MeasurementSettingsActivity settings) {
		settings.findViewById(R.id.button_play).performClick();
		StartApp.idle();
		return next(settings, MeasurementsSichtActivity.class);
	}

	/** Builds the screen the activity started last, with the intent it built. */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		T activity = Robolectric.buildActivity(cls, startedNext(from, cls)).setup().get();
		StartApp.idle();
		return activity;
	}

	/** The intent of the screen the activity started last, which must be of the given class. */
	static Intent startedNext(Activity from, Class<?> cls) {
		Intent intent = nextOwnScreen(from);
		assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The next screen of the app started (requests to the system, e.g. to switch Bluetooth on, are passed over), or null. */
	static Intent nextOwnScreen(Activity from) {
		Intent intent;
		while ((intent = shadowOf(from).getNextStartedActivity()) != null && intent.getComponent() == null) ;
		return intent;
	}

	/** Taps the list row whose adapter item shows the text. */
	static void pick(Activity activity, int listId, String text) {
		ListView list = activity.findViewById(listId);
		for (int i = 0; i < list.getCount(); i++) {
			if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
				StartApp.idle();
				return;
			}
		}
		throw new AssertionError(text + " not in the list of " + activity.getClass().getSimpleName());
	}
}
