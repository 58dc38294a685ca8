package de.quavinex.bluetooth1st.activity;

import static de.quavinex.bluetooth1st.StartApp.installMailApp;
import static de.quavinex.bluetooth1st.StartApp.prefs;
import static de.quavinex.bluetooth1st.StartApp.typeInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.view.View;
import android.webkit.WebView;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.StartApp;
import de.quavinex.bluetooth1st.db.CompanyData;
import de.quavinex.bluetooth1st.db.CompanyDataSource;
import de.quavinex.bluetooth1st.db.DefaultRepository;
import de.quavinex.bluetooth1st.enumerate.MeterType;
import de.quavinex.bluetooth1st.util.Constants;
import de.quavinex.bluetooth1st.util.Util;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = StartApp.SCREEN)
public class StartMenuActivityTest {

	@Test
	public void freshStartLandsOnTheStartMenuWithTheSeedDatabase() throws Exception {
		StartMenuActivity start = StartApp.launch();

		assertFalse(start.isFinishing());
		assertNull(shownDialog());
		for (int id : new int[]{R.id.button_setup, R.id.button_memory, R.id.button_play}) {
			assertEquals(View.VISIBLE, start.findViewById(id).getVisibility());
			assertTrue(start.findViewById(id).isEnabled());
		}
		// no tester known yet: no manuals
		assertFalse(start.findViewById(R.id.button_help).isEnabled());
		assertFalse(start.findViewById(R.id.button_manual).isEnabled());
		assertTrue(new File(Util.getDatabaseDirectory(), "pcdrdata.sqlite3").exists());
		assertTrue(DatabaseActivity.checkIfInitialDB(start));
	}

	@Test
	public void setupAndMemoryOpenTheirScreens() throws Exception {
		StartMenuActivity start = StartApp.launch();

		start.findViewById(R.id.button_setup).performClick();
		Intent setup = shadowOf(start).getNextStartedActivityForResult().intent;
		assertEquals(SetupActivity.class.getName(), setup.getComponent().getClassName());
		assertFalse(Robolectric.buildActivity(SetupActivity.class, setup).setup().get().isFinishing());

		start.findViewById(R.id.button_memory).performClick();
		Intent memory = shadowOf(start).getNextStartedActivity();
		assertEquals(MemoryActivity.class.getName(), memory.getComponent().getClassName());
		assertFalse(Robolectric.buildActivity(MemoryActivity.class, memory).setup().get().isFinishing());
	}

	/** PLAY, the demo mode, the login, the measurement menu. */
	@Test
	public void playInDemoModeLogsInAndOpensTheMeasurementMenu() throws Exception {
		StartMenuActivity start = StartApp.launch();

		playInDemoMode(start);
		assertTrue(SafetyTestApplication.getDemoMode());
		typeInDialog("Tester One");
		StartApp.answerDialog(R.id.dialog_buttonPositive);	// login
		StartApp.answerDialog(R.id.dialog_buttonNegative);	// don't remember it
		Intent menu = shadowOf(start).getNextStartedActivity();
		assertEquals(MeasurementMenuActivity.class.getName(), menu.getComponent().getClassName());
		MeasurementMenuActivity measurements = Robolectric.buildActivity(MeasurementMenuActivity.class, menu).setup().get();
		assertFalse(measurements.isFinishing());
	}

	/** An empty name is refused; a remembered login is stored for the next start. */
	@Test
	public void loginRefusesAnEmptyNameAndRemembersTheUser() throws Exception {
		StartMenuActivity start = StartApp.launch();
		playInDemoMode(start);

		typeInDialog("  ");
		StartApp.answerDialog(R.id.dialog_buttonPositive);
		assertEquals(start.getString(R.string.setting_user_err_login), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(start).getNextStartedActivity());

		typeInDialog("Tester Two");
		StartApp.answerDialog(R.id.dialog_buttonPositive);
		assertTrue(StartApp.answerDialog(R.id.dialog_buttonPositive));	// remember it
		assertEquals("Tester Two", prefs().getString("LastUserName", ""));
		assertEquals(MeasurementMenuActivity.class.getName(),
				shadowOf(start).getNextStartedActivity().getComponent().getClassName());
	}

	/** The app help, once the tester model is known (here preset by its SpecSelDev file). */
	@Test
	public void helpOpensTheAppHelpPdf() throws Exception {
		StartMenuActivity start = launchWithTesterModel();

		assertPdfOpened(start, R.id.button_help, "help_app_en.pdf");	// in the tests' language
	}

	/** The manual of the tester model. */
	@Test
	public void manualOpensTheTestersManualPdf() throws Exception {
		StartMenuActivity start = launchWithTesterModel();

		assertPdfOpened(start, R.id.button_manual, "manual_1ST.pdf");
	}

	/** The credits page names the tester and its vendor's contact; a mail link goes to a mail app. */
	@Test
	public void creditsShowTheVendorContact() throws Exception {
		StartMenuActivity start = launchWithTesterModel();
		MeterType type = MeterType.METERTYPE_1ST;

		File page = new File(start.getFilesDir(), Constants.CreditsHtmlFilename);
		String html = FileUtils.readFileToString(page, "IBM850");
		assertTrue(html.contains(start.getString(type.rDscrDev)));
		assertTrue(html.contains(start.getString(type.rCredits_html_01)));
		String mailto = "mailto:" + start.getString(type.rCredits_html_email);
		assertTrue(html.contains(mailto));
		assertTrue(html.contains("tel:" + start.getString(type.rCredits_html_tel_num)));
		assertTrue(html.contains(start.getString(type.rCredits_html_www_lnk)));
		WebView credits = start.findViewById(R.id.menu_credits_info);
		assertEquals("file://" + page.getAbsolutePath(), shadowOf(credits).getLastLoadedUrl());

		shadowOf(start).clearNextStartedActivities();
		assertTrue(shadowOf(credits).getWebViewClient().shouldOverrideUrlLoading(credits, mailto));
		Intent mail = shadowOf(start).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, mail.getAction());
		assertEquals(mailto, mail.getData().toString());
	}

	/** After a crash of this version the next start offers to e-mail the zipped logs to support. */
	@Test
	public void nextStartAfterACrashOffersToEmailTheLogs() throws Exception {
		StartApp.launch();
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("crash"));
		installMailApp();

		StartApp.newProcess();
		StartMenuActivity start = Robolectric.buildActivity(StartMenuActivity.class).setup().get();
		StartApp.idle();
		assertTrue(StartApp.describe(start).contains("support@vendor.example"));
		assertTrue(StartApp.answerDialog(R.id.dialog_buttonPositive));

		Intent mail = shadowOf(start).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("support@vendor.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		Uri zip = mail.getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(zip.toString(), zip.toString().startsWith("content://de.quavinex.bluetooth1st.sft.provider/"));
		assertTrue(zip.toString(), zip.toString().endsWith(".zip"));
		assertEquals(0, prefs().getInt("CRASH", -1));
	}

	/**
	 * Data of an earlier version in the old ApplianceTester folder: the start asks for a grant
	 * of that folder (request 914); the grant copies it into TestMasterData and removes the old one.
	 */
	@Test
	public void oldDataIsMovedIntoTheAppFolderAfterTheFolderGrant() throws Exception {
		StartApp.storage();
		File old = new File(Util.getAppDirectoryAPI29("Reports", true), "old.pdf");
		FileUtils.writeStringToFile(old, "old report", "UTF-8");
		ExternalStorageDocuments.install();

		StartMenuActivity start = StartApp.launch();
		assertTrue(StartApp.describe(start).contains("ApplianceTester"));
		assertTrue(StartApp.answerDialog(R.id.dialog_buttonPositive));
		ShadowActivity.IntentForResult pick = shadowOf(start).getNextStartedActivityForResult();
		assertEquals(914, pick.requestCode);
		assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.intent.getAction());

		Uri tree = DocumentsContract.buildTreeDocumentUri(ExternalStorageDocuments.AUTHORITY, "primary:ApplianceTester");
		shadowOf(start).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(tree));
		StartApp.idle();
		assertTrue(StartApp.answerDialog(R.id.dialog_buttonPositive));	// move the data now
		String moved = start.getString(R.string.strPrevVerMoveOK);
		for (int i = 0; i < 200 && !StartApp.describe(start).contains(moved); i++) {
			Thread.sleep(20);
			StartApp.idle();
		}
		assertTrue(StartApp.describe(start), StartApp.describe(start).contains(moved));
		assertEquals("old report", FileUtils.readFileToString(new File(Util.getApplicationDirectory("Reports"), "old.pdf"), "UTF-8"));
		assertFalse(Util.getAppDirectoryAPI29(null, false).exists());
		// OK restarts the app
		assertEquals(0, exitStatusOf(() -> StartApp.answerDialog(R.id.dialog_buttonPositive)));
	}

	/** Back on the start screen after a change of the database writes an auto-backup and quits. */
	@Test
	public void backAfterADatabaseChangeWritesAnAutoBackup() throws Exception {
		StartMenuActivity start = StartApp.launch();
		CompanyDataSource company = new CompanyDataSource(start, DefaultRepository.getInstance(start));
		company.open();
		CompanyData data = company.getCompanyData();
		data.setCompany("Changed Company");
		assertTrue(company.saveCompanyData(data));
		company.close();

		assertEquals(0, exitStatusOf(start::onBackPressed));
		assertTrue(start.isFinishing());
		File[] backups = Util.getDirectoryDocuments("AutoBackup").listFiles();
		assertEquals(1, backups.length);
		assertTrue(backups[0].getName(), backups[0].getName().startsWith("pcdrdata_autoBackup_"));
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(backups[0].getPath(), null, SQLiteDatabase.OPEN_READONLY);
			 Cursor c = db.rawQuery("SELECT COUNT(*) FROM tblCompany WHERE Company = ?", new String[]{"Changed Company"})) {
			assertTrue(c.moveToFirst());
			assertEquals(1, c.getInt(0));
		}
		assertEquals("", prefs().getString("NO_PROPER_EXIT_DATE", null));
	}

	/** Runs what ends the process (System.exit) and gives the exit status. */
	@SuppressWarnings("removal")
	private static int exitStatusOf(Runnable run) {
		class Exit extends SecurityException {
			final int status;
			Exit(int status) { this.status = status; }
		}
		System.setSecurityManager(new SecurityManager() {
			@Override public void checkPermission(java.security.Permission perm) { }
			@Override public void checkExit(int status) { throw new Exit(status); }
		});
		try {
			run.run();
		} catch (Exit e) {
			return e.status;
		} finally {
			System.setSecurityManager(null);
		}
		throw new AssertionError("no exit");
	}

	private static StartMenuActivity launchWithTesterModel() throws Exception {
		assertTrue(new File(Util.getApplicationDirectory(""), "SpecSelDev1ST").createNewFile());
		return StartApp.launch();
	}

	private static void assertPdfOpened(StartMenuActivity start, int button, String name) throws Exception {
		assertTrue(start.findViewById(button).isEnabled());
		shadowOf(start).clearNextStartedActivities();
		start.findViewById(button).performClick();
		Intent view = null;
		for (int i = 0; i < 100 && view == null; i++) {	// the PDF is copied from the assets by a worker
			Thread.sleep(20);
			StartApp.idle();
			view = shadowOf(start).getNextStartedActivity();
		}
		assertNotNull(view);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		assertEquals("content://de.quavinex.bluetooth1st.sft.provider/files/" + name, view.getData().toString());
		assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		File copy = new File(start.getFilesDir(), name);
		assertEquals(IOUtils.toByteArray(start.getAssets().open(name)).length, copy.length());
	}

	/** PLAY without a tester: the tester list; its demo button hands btTest back. */
	private static void playInDemoMode(StartMenuActivity start) {
		start.findViewById(R.id.button_play).performClick();
		Intent devices = shadowOf(start).getNextStartedActivityForResult().intent;
		assertEquals(TesterDevicesActivity.class.getName(), devices.getComponent().getClassName());
		TesterDevicesActivity testers = Robolectric.buildActivity(TesterDevicesActivity.class, devices).setup().get();
		testers.findViewById(R.id.bt_demo_show_layout).performClick();
		assertTrue(testers.isFinishing());
		assertTrue(shadowOf(testers).getResultIntent().getBooleanExtra("btTest", false));
		shadowOf(start).clearNextStartedActivities();
		shadowOf(start).receiveResult(devices, shadowOf(testers).getResultCode(), shadowOf(testers).getResultIntent());
		StartApp.idle();
	}

	private static Dialog shownDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/**
	 * The system's documents provider of the external storage, as the folder picker hands it
	 * over: documents "primary:<path>" under a tree Uri; listing, reading and deleting.
	 */
	public static class ExternalStorageDocuments extends ContentProvider {
		static final String AUTHORITY = "com.android.externalstorage.documents";

		static void install() {
			ProviderInfo info = new ProviderInfo();
			info.authority = AUTHORITY;
			Robolectric.buildContentProvider(ExternalStorageDocuments.class).create(info);
		}

		private static File file(Uri uri) {
			return new File(Environment.getExternalStorageDirectory(), DocumentsContract.getDocumentId(uri).substring("primary:".length()));
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(projection);
			File f = file(uri);
			File[] files = uri.getPath().endsWith("/children") ? f.listFiles() : new File[]{f};
			String root = Environment.getExternalStorageDirectory().getPath() + File.separator;
			for (File each : files) {
				MatrixCursor.RowBuilder row = cursor.newRow();
				row.add(DocumentsContract.Document.COLUMN_DOCUMENT_ID, "primary:" + each.getPath().substring(root.length()));
				row.add(DocumentsContract.Document.COLUMN_DISPLAY_NAME, each.getName());
				row.add(DocumentsContract.Document.COLUMN_MIME_TYPE, each.isDirectory() ? DocumentsContract.Document.MIME_TYPE_DIR : "application/pdf");
				row.add(DocumentsContract.Document.COLUMN_SIZE, each.length());
				// a file's content: Robolectric reads a content Uri from a registered stream (a file
				// descriptor of the provider would need java.io opened to it)
				if (each.isFile())
					shadowOf(getContext().getContentResolver()).registerInputStreamSupplier(
							DocumentsContract.buildDocumentUriUsingTree(uri, "primary:" + each.getPath().substring(root.length())),
							() -> {
								try {
									return new FileInputStream(each);
								} catch (FileNotFoundException e) {
									throw new IllegalStateException(e);
								}
							});
			}
			return cursor;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			if (!"android:deleteDocument".equals(method)) throw new UnsupportedOperationException(method);
			try {
				FileUtils.forceDelete(file(extras.getParcelable(DocumentsContract.EXTRA_URI)));
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			return null;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { throw new UnsupportedOperationException(); }
		@Override public int delete(Uri uri, String selection, String[] selectionArgs) { throw new UnsupportedOperationException(); }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { throw new UnsupportedOperationException(); }
	}
}
