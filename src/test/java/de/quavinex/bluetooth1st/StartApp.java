package de.quavinex.bluetooth1st;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import de.quavinex.bluetooth1st.activity.DevKeyActivity;
import de.quavinex.bluetooth1st.activity.SafetyTestApplication;
import de.quavinex.bluetooth1st.activity.SetupActivity;
import de.quavinex.bluetooth1st.activity.StartMenuActivity;
import de.quavinex.bluetooth1st.activity.TesterDevicesActivity;
import de.quavinex.bluetooth1st.bluetooth.tester.TesterStandInPairing;
import de.quavinex.bluetooth1st.util.Constants;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.Util;

import androidx.test.platform.app.InstrumentationRegistry;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.LicenseServerStandIn;
import standin.TesterStandIn;

/**
 * Starts the app as Android would on a fresh install: the Application, then the launcher
 * StartMenuActivity through its first launch. The user accepts the permission explanation and
 * grants every permission asked; location is on. Prints what the start screen shows and writes a
 * screenshot to target/start.png. Not a test (Surefire's patterns leave it out):
 *   mvn -q test -Dtest=StartApp
 * With -Dstart.tester=bt (or usb) the stand-in tester (settings: -Dstandin.tester.settings=<file>)
 * is paired over Bluetooth (or plugged in over USB) and the licence-server stand-in is set up; PLAY
 * then shows the device list (target/devices.png), the tester is tapped and detected, and the start
 * screen shows the result (target/start-tester.png); the log lines about the licence server follow.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = StartApp.SCREEN)
public class StartApp {

	/** A landscape tablet, the screen the app lays itself out for. */
	public static final String SCREEN = "w1280dp-h800dp-land-mdpi";

	/**
	 * The app starts in German (Languages.DefaultLanguage). The tests read it in English, as after
	 * Setup → LANG → English; the start command shows it as installed.
	 */
	static boolean english = true;

	@Test
	public void start() throws Exception {
		english = false;
		String via = System.getProperty("start.tester", "");	// bt, usb or none
		TesterStandIn tester = via.isEmpty() ? null : new TesterStandIn();
		if (via.equals("bt")) TesterStandInPairing.pairBluetooth(tester);
		Activity start = launch();
		System.out.println(describe(start));
		screenshot(start, new File("target/start.png"));
		if (tester != null) startWithTester((StartMenuActivity) start, tester, via.equals("usb"));
		if (Boolean.getBoolean("start.log")) printLog();
	}

	/** PLAY, the device list, a tap on the tester, its detection (the licence server refuses), back at the start. */
	private static void startWithTester(StartMenuActivity start, TesterStandIn tester, boolean usb) throws Exception {
		LicenseServerStandIn server = new LicenseServerStandIn();
		FileUtils.writeStringToFile(new File(Util.getApplicationDirectoryPath(""), DevKeyActivity.fnameSpecLicenseServer),
				server.getUrl() + "\n", "UTF-8");
		if (usb) TesterStandInPairing.plugInUsb(tester);
		start.findViewById(R.id.button_play).performClick();
		Intent intent = shadowOf(start).getNextStartedActivity();
		Instrumentation app = InstrumentationRegistry.getInstrumentation();
		app.callActivityOnPause(start);
		app.callActivityOnStop(start);
		TesterDevicesActivity list = Robolectric.buildActivity(TesterDevicesActivity.class, intent).setup().get();
		TesterStandInPairing.announce(list);
		idle();
		System.out.println(describe(list));
		screenshot(list, new File("target/devices.png"));
		ListView devices = list.findViewById(usb ? R.id.usb_devices_list_view : R.id.bluetooth_devices_list_view);
		devices.getAdapter().getView(0, null, devices).findViewById(R.id.bluetooth_device_name).performClick();
		for (long end = System.currentTimeMillis() + 60000; !list.isFinishing() && System.currentTimeMillis() < end; idle())
			Thread.sleep(100);
		shadowOf(start).receiveResult(intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		app.callActivityOnRestart(start);
		app.callActivityOnStart(start);
		app.callActivityOnResume(start);
		idle();
		System.out.println("tester (as Setup names it): " + SafetyTestApplication.getTesterDevice().getName().replace('\n', ' '));
		System.out.println(describe(start));
		screenshot(start, new File("target/start-tester.png"));
		printLog("LicenseServer");
		server.stop();
	}

	/**
	 * Robolectric gives each test a new Application and new folders, but the app's static state
	 * lives on in the JVM (Surefire starts one JVM per test class). These are the statics that tie
	 * the app to the folders and the start of a process: reset as a new process would have them.
	 */
	public static void newProcess() throws Exception {
		setStatic("de.quavinex.bluetooth1st.db.DefaultRepository", "defaultInstance", null);
		setStatic("de.quavinex.bluetooth1st.db.DefaultRepository", "dbInitializedFromAssets", false);
		setStatic("de.quavinex.bluetooth1st.activity.StartMenuActivity", "isInitialized", false);
		setStatic("de.quavinex.bluetooth1st.activity.StartMenuActivity", "myActivity", null);
		setStatic("de.quavinex.bluetooth1st.util.LogDump", "dumpFile", null);
		LogDump.setDumpOnAuto(RuntimeEnvironment.getApplication());	// the log the Application starts
		setStatic("de.quavinex.bluetooth1st.activity.StartMenuActivity", "checkVersionA11_step",
				Class.forName("de.quavinex.bluetooth1st.activity.StartMenuActivity$CheckVersionA11steps").getEnumConstants()[0]);
		setStatic("de.quavinex.bluetooth1st.activity.StartMenuActivity", "displayed_askCrashReport", false);
		setStatic("de.quavinex.bluetooth1st.activity.SafetyTestApplication", "login_ok", false);
		setStatic("de.quavinex.bluetooth1st.db.DefaultRepository", "databaseWasModified", false);
		// the FileProvider keeps the folders of its paths per process
		java.lang.reflect.Field paths = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
		paths.setAccessible(true);
		((java.util.Map<?, ?>) paths.get(null)).clear();
		setStatic("de.quavinex.bluetooth1st.activity.SafetyTestApplication", "quitAfterClean", false);
		// a test run's measurement worker (demo or tester) ends with its process
		java.lang.reflect.Field updater = Class.forName("de.quavinex.bluetooth1st.activity.MeasurementsActivity").getDeclaredField("updater");
		updater.setAccessible(true);
		if (updater.get(null) != null) ((de.quavinex.bluetooth1st.measurement.PollingMeasurementUpdater) updater.get(null)).stopThread();
		updater.set(null, null);
		setStatic("de.quavinex.bluetooth1st.activity.SafetyTestApplication", "testerDevice", null);	// no tester chosen yet
		// the sync user names are kept in memory only
		setStatic("de.quavinex.bluetooth1st.activity.SafetyTestApplication", "sSynchRemdirUSER", "");
		setStatic("de.quavinex.bluetooth1st.activity.SafetyTestApplication", "sSynchCloudUSER", "");
		// the connection to a tester, and the tester or mode chosen, end with the process
		de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAdapter.DismissConnectionAdapter();
		setStatic("de.quavinex.bluetooth1st.activity.SafetyTestApplication", "demoMode", false);
		setStatic("de.quavinex.bluetooth1st.activity.SafetyTestApplication", "manualMode", false);
		// the EuP groups (EuP/eup.def) are read anew
		de.quavinex.bluetooth1st.activity.EupDevGroupSelActivity.resetEupDevGroups();
	}

	private static void setStatic(String className, String field, Object value) throws Exception {
		java.lang.reflect.Field f = Class.forName(className).getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	/**
	 * The storage as on a device: the public folders (Documents, Download) lie in the external
	 * storage. launch() sets it; call it first to put files below the external storage before a launch.
	 */
	public static void storage() {
		ShadowEnvironment.setExternalStorageDirectory(
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getParentFile().toPath());
	}

	/** The first launch on a fresh install, as a user goes through it. */
	public static StartMenuActivity launch() throws Exception {
		storage();
		newProcess();
		Context context = RuntimeEnvironment.getApplication();
		if (english) prefs().edit().putString("CurrLanguage", "ENG").commit();
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
				.setLocationEnabled(true);
		ActivityController<StartMenuActivity> controller = Robolectric.buildActivity(StartMenuActivity.class).setup();
		StartMenuActivity activity = controller.get();
		idle();
		// the explanation of the permissions comes first: OK
		answerDialog(R.id.dialog_buttonPositive);
		// then the system asks, and the user allows all
		String[] asked = shadowOf(activity).getLastRequestedPermission() == null ? null
				: shadowOf(activity).getLastRequestedPermission().requestedPermissions;
		if (asked != null) {
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
			int[] granted = new int[asked.length];
			Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
			activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, asked, granted);
			idle();
		}
		return activity;
	}

	/** The app's own log (LogDump) of this run, from its Log folder. */
	public static void printLog() throws Exception {
		printLog("");
	}

	/** The lines of the app's own log that contain the given text. */
	public static void printLog(String containing) throws Exception {
		LogDump.flushDump();
		File[] files = Util.getDirectoryDocuments("Log").listFiles();
		if (files == null) return;
		for (File f : files) {
			System.out.println("== " + f);
			for (String line : java.nio.file.Files.readAllLines(f.toPath()))
				if (line.contains(containing)) System.out.println(line);
		}
	}

	/** Taps a button (R.id.dialog_buttonPositive, ...Negative, ...Neutral) of the dialog shown; false if none. */
	public static boolean answerDialog(int buttonId) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing()) return false;
		View button = dialog.findViewById(buttonId);
		if (button == null) return false;
		button.performClick();
		idle();
		return true;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (worker threads post to it), at most 60 s. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			idle();
		}
	}

	/** The text a TextView of the screen shows. */
	public static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** The text a TextView in the view (a list row, ...) shows. */
	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** All texts a view and its children show, one a line. */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		if (view instanceof TextView) sb.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(texts(((ViewGroup) view).getChildAt(i)));
		return sb.toString();
	}

	/** The first text field in the view and its children, or null. */
	public static EditText findEditText(View view) {
		List<EditText> fields = new ArrayList<>();
		collectEditTexts(view, fields);
		return fields.isEmpty() ? null : fields.get(0);
	}

	/** The text fields of the dialog shown, in their order. */
	public static List<EditText> dialogFields() {
		List<EditText> fields = new ArrayList<>();
		collectEditTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), fields);
		return fields;
	}

	private static void collectEditTexts(View view, List<EditText> fields) {
		if (view instanceof EditText) fields.add((EditText) view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectEditTexts(((ViewGroup) view).getChildAt(i), fields);
	}

	/** Types the texts into the (first) text fields of the dialog shown, in their order. */
	public static void typeInDialog(String... texts) {
		assertNotNull("no dialog", ShadowDialog.getLatestDialog());
		List<EditText> fields = dialogFields();
		assertTrue("too few text fields in the dialog", fields.size() >= texts.length);
		for (int i = 0; i < texts.length; i++) fields.get(i).setText(texts[i]);
	}

	/** Types the values into the text fields of the dialog shown (exactly as many) and taps OK. */
	public static void fillDialog(String... values) {
		idle();
		assertEquals(values.length, dialogFields().size());
		typeInDialog(values);
		answerDialog(R.id.dialog_buttonPositive);
	}

	/** The app's preferences. */
	public static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** An app that takes ACTION_SEND of a zip file (a mail app). */
	public static void installMailApp() throws Exception {
		ComponentName mailApp = new ComponentName("example.mail", "example.mail.Compose");
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.addActivityIfNotPresent(mailApp);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("application/zip");
		pm.addIntentFilterForActivity(mailApp, filter);
	}

	/** A fresh start, then SETUP: the Setup screen. */
	public static SetupActivity openSetup() throws Exception {
		return openSetup(launch());
	}

	/** SETUP on the start screen: the Setup screen, started for its result (908). */
	public static SetupActivity openSetup(StartMenuActivity start) {
		shadowOf(start).clearNextStartedActivities();
		start.findViewById(R.id.button_setup).performClick();
		ShadowActivity.IntentForResult started = shadowOf(start).getNextStartedActivityForResult();
		assertEquals(908, started.requestCode);
		shadowOf(start).getNextStartedActivity();	// the same intent, off the list of all started
		SetupActivity setup = Robolectric.buildActivity(SetupActivity.class, started.intent).setup().get();
		idle();
		return setup;
	}

	/** The visible texts and buttons of a screen, and any dialog shown over it. */
	public static String describe(Activity activity) {
		StringBuilder sb = new StringBuilder("== " + activity.getClass().getSimpleName() + "\n");
		describe(activity.getWindow().getDecorView(), sb, activity);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			sb.append("== dialog\n");
			describe(dialog.getWindow().getDecorView(), sb, activity);
		}
		return sb.toString();
	}

	private static void describe(View view, StringBuilder sb, Activity activity) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				describe(group.getChildAt(i), sb, activity);
			return;
		}
		String name = view.getId() > 0 ? idName(activity, view.getId()) : "";
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(view instanceof Button ? "[button] " : "").append(name.isEmpty() ? "" : name + ": ")
					.append(((TextView) view).getText().toString().replace('\n', ' ')).append('\n');
		} else if (view.isClickable() && !name.isEmpty()) {
			sb.append("[").append(view.isEnabled() ? "" : "disabled ").append("button] ").append(name).append('\n');
		}
	}

	private static String idName(Activity activity, int id) {
		try {
			return activity.getResources().getResourceEntryName(id);
		} catch (Exception e) {
			return "";
		}
	}

	/** Draws the screen (and a dialog over it) into a PNG. */
	public static void screenshot(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			View d = dialog.getWindow().getDecorView();
			canvas.translate((root.getWidth() - d.getWidth()) / 2f, (root.getHeight() - d.getHeight()) / 2f);
			d.draw(canvas);
		}
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file.getAbsolutePath());
	}
}
