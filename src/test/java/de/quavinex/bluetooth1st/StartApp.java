package de.quavinex.bluetooth1st;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import de.quavinex.bluetooth1st.activity.StartMenuActivity;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * Starts the app as Android would on a fresh install: the Application, then the launcher
 * StartMenuActivity through its first launch. The user accepts the permission explanation and
 * grants every permission asked; location is on. Prints what the start screen shows and writes a
 * screenshot to target/start.png. Not a test (Surefire's patterns leave it out):
 *   mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = StartApp.SCREEN)
public class StartApp {

	/** A landscape tablet, the screen the app lays itself out for. */
	public static final String SCREEN = "w1280dp-h800dp-land-mdpi";

	@Test
	public void start() throws Exception {
		Activity start = launch();
		System.out.println(describe(start));
		screenshot(start, new File("target/start.png"));
		if (Boolean.getBoolean("start.log")) printLog();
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
	}

	private static void setStatic(String className, String field, Object value) throws Exception {
		java.lang.reflect.Field f = Class.forName(className).getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** The first launch on a fresh install, as a user goes through it. */
	public static StartMenuActivity launch() throws Exception {
		newProcess();
		Context context = RuntimeEnvironment.getApplication();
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
		LogDump.flushDump();
		File[] files = Util.getDirectoryDocuments("Log").listFiles();
		if (files == null) return;
		for (File f : files) {
			System.out.println("== " + f);
			System.out.println(new String(java.nio.file.Files.readAllBytes(f.toPath()), "UTF-8"));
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
