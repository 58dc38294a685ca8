/*
 * Drives the database sync screen end to end under Robolectric. Each test reaches DbSyncActivity
 * through openSync (start menu, memory, database, then the ALL choice), sets up a target through
 * its dialogs, presses play, and then checks shared preferences, files and the app database.
 * Network targets are real listeners on the loopback address: an smbd process run by SmbShare, or
 * the cloud and portal server objects. These are kept in fields so that the @After method stops
 * whichever one a test started. waitForEnd polls the status line until it reports success or
 * failure, and pcDatabase and query close the repository instance around their direct SQLite
 * access.
 */
package de.quavinex.bluetooth1st.activity;

import static de.quavinex.bluetooth1st.StartApp.dialogFields;
import static de.quavinex.bluetooth1st.StartApp.fillDialog;
import static de.quavinex.bluetooth1st.StartApp.prefs;
import static de.quavinex.bluetooth1st.StartApp.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.TextView;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.StartApp;
import de.quavinex.bluetooth1st.db.DefaultRepository;
import de.quavinex.bluetooth1st.util.Util;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import standin.CloudServerStandIn;
import standin.PortalStandIn;

/**
 * Start → MEMORY → DATABASE → SYNC: the SMB share, the cloud account, the dead GDRIVE path, the
 * sync over SMB, the cloud and the portal, the portal link, and registering the phone
 * over SMB. No tester is activated: the seed DB holds only a DEMO result, the way in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = StartApp.SCREEN)
public class DbSyncActivityTest {

	/**
	 * Textual loopback address, used both as the interface smbd binds to and as the host part of
	 * the folder string typed into the SMB dialog.
	 */
	private static final String LOOPBACK = InetAddress.getLoopbackAddress().getHostAddress();
	/**
	 * One day in milliseconds (86,400,000); it is a long so that products such as i * DAY and now
	 * - i * DAY are computed in long arithmetic.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	/**
	 * Holds the smbd folders and the PC-side database copies; JUnit deletes it after each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Set only by tests that need a share, so it stays null elsewhere and stopServers skips it.
	 */
	private SmbShare share;
	private CloudServerStandIn cloud;
	private PortalStandIn portal;

	/**
	 * Runs after every test, failed ones included, so no smbd process or local server outlives its
	 * test; the null checks cover the tests that start none.
	 */
	@After
	public void stopServers() throws Exception {
		if (share != null) share.stop();
		if (cloud != null) cloud.stop();
		if (portal != null) portal.stop();
	}

	/**
	 * The SMB dialog takes folder, domain, user and password in that order; the path, domain and
	 * on-flag are persisted, while the user and password are expected only in memory.
	 */
	@Test
	public void remdirSetsUpTheShareAndKeepsUserAndPasswordInMemoryOnly() throws Exception {
		DbSyncActivity sync = openSync(StartApp.launch());

		sync.findViewById(R.id.layout_remdir).performClick();
		// An empty password is refused with the setting_val_err toast, and the same dialog is
		// filled again below.
		fillDialog("pc-office/share", "OFFICE", "tablet", "");
		assertEquals(sync.getString(R.string.setting_val_err), ShadowToast.getTextOfLatestToast());
		fillDialog("pc-office/share", "OFFICE", "tablet", "secret");

		SharedPreferences prefs = prefs();
		assertEquals("pc-office/share", prefs.getString("SynchRemdir", null));
		assertEquals("OFFICE", prefs.getString("SynchDomain", null));
		assertTrue(prefs.getBoolean("SynchRemdirOn", false));
		// The password is searched for in the whole preference map text; the user name is checked
		// only as an exact stored value.
		assertFalse(prefs.getAll().toString(), prefs.getAll().toString().contains("secret"));
		assertFalse(prefs.getAll().toString(), prefs.getAll().values().contains("tablet"));
		// The info line still shows the user even though it is not persisted, so the screen builds
		// it from the in-memory value.
		String info = ((TextView) sync.findViewById(R.id.text_remdir)).getText().toString();
		assertTrue(info, info.contains("pc-office/share") && info.contains("tablet"));
	}

	/**
	 * SMB is switched on first, so the assertion on SynchRemdirOn proves that saving a cloud
	 * account turns it off.
	 */
	@Test
	public void cloudSetsUpTheAccountAndTurnsSmbOff() throws Exception {
		DbSyncActivity sync = openSync(StartApp.launch());
		sync.findViewById(R.id.layout_remdir).performClick();
		fillDialog("pc-office/share", "", "", "");

		sync.findViewById(R.id.layout_cloud).performClick();
		fillDialog("https://sync.example/app/", "123456_anna", "secret");
		StartApp.answerDialog(R.id.dialog_buttonNegative);	// save the login data? no

		SharedPreferences prefs = prefs();
		assertEquals("https://sync.example/app/", prefs.getString("SynchCloudURL", null));
		assertTrue(prefs.getBoolean("SynchCloudOn", false));
		assertFalse(prefs.getBoolean("SynchRemdirOn", true));
		String info = ((TextView) sync.findViewById(R.id.text_cloud)).getText().toString();
		assertTrue(info, info.contains("https://sync.example/app/") && info.contains("123456_anna"));
	}

	/**
	 * Seeds the portal user list and a last login so that the cloud dialog opens prefilled instead
	 * of empty.
	 */
	@Test
	public void inPortalModeTheAccountDefaultsToThePortalAndTheLastUser() throws Exception {
		DbSyncActivity sync = openSync(StartApp.launch());
		// a portal sync stored the portal's user list, the last login was anna's
		List<String[]> users = new ArrayList<>();
		// One user row whose first two columns are the portal client number and name; the
		// remaining columns are passed through as given.
		users.add(new String[]{"4711", "Client Ltd", "anna@client.example", "", "1", "1"});
		SafetyTestApplication.saveSharedPreferences_listTestAndSmileUsers(sync, users);
		SafetyTestApplication.setLastUserLogin(sync, "anna@client.example", "", "secret");

		sync.findViewById(R.id.layout_cloud).performClick();
		// Field order in the cloud dialog: 0 is the URL, 1 the user, 2 the password.
		List<EditText> fields = dialogFields();
		assertEquals("https://portal.service.example", fields.get(0).getText().toString());
		assertEquals("anna@client.example", fields.get(1).getText().toString());
		assertEquals("secret", fields.get(2).getText().toString());
		// OK is pressed without retyping anything, so what gets saved is exactly the prefilled
		// values checked above.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_buttonPositive).performClick();
		StartApp.idle();
		assertEquals("https://portal.service.example", prefs().getString("SynchCloudURL", null));
		assertTrue(prefs().getBoolean("SynchCloudOn", false));
	}

	@Test
	public void gdriveOnlySwitchesSmbAndCloudOff() throws Exception {
		DbSyncActivity sync = openSync(StartApp.launch());
		sync.findViewById(R.id.layout_remdir).performClick();
		fillDialog("pc-office/share", "", "", "");
		assertTrue(prefs().getBoolean("SynchRemdirOn", false));
		// The latest dialog is remembered here, so the equality check below proves the GDRIVE
		// click opened no new dialog.
		Dialog before = ShadowDialog.getLatestDialog();

		sync.findViewById(R.id.layout_gdrive).performClick();
		StartApp.idle();

		assertFalse(prefs().getBoolean("SynchRemdirOn", true));
		assertFalse(prefs().getBoolean("SynchCloudOn", true));
		// null holds only because openSync cleared the queued started activities.
		assertNull(shadowOf(sync).getNextStartedActivity());
		assertEquals(before, ShadowDialog.getLatestDialog());	// no account picker, no progress
		assertEquals("", ((TextView) sync.findViewById(R.id.text_status)).getText().toString());
		// the buttons it disabled for the sync that never comes stay disabled
		assertFalse(sync.findViewById(R.id.button_play).isEnabled());
	}

	@Test
	public void playSyncsOverSmbAndKeepsTheOwnCompany() throws Exception {
		// The share's password must equal the one typed into the SMB dialog below, or the login on
		// the share fails.
		share = new SmbShare(tmp.newFolder("smb"), "secret");
		DbSyncActivity sync = openSync(StartApp.launch());
		// Built after openSync because it copies the app's database file and closes the repository
		// first.
		File pcDb = pcDatabase(sync, "00002", "PC customer", "PC company");
		sync.findViewById(R.id.layout_remdir).performClick();
		fillDialog(share.dir(), "", "tablet", "secret");

		sync.findViewById(R.id.layout_play).performClick();
		File sent = share.waitForUpload();
		// Expected name: pcdrdata_, then six numeric date and time groups (yyyy_MM_dd_HH_mm_ss),
		// then any suffix, ending in .sqlite3.
		assertTrue(sent.getName(), sent.getName().matches("pcdrdata_\\d{4}_\\d{2}_\\d{2}_\\d{2}_\\d{2}_\\d{2}_.*\\.sqlite3"));
		assertTrue(DefaultRepository.checkDatabaseFile(sent.getPath()));
		// The PC answer is this tablet's database plus customer 00002 and a different company
		// name, put into PCToTablet under the uploaded file's name.
		File answer = share.answer(sent.getName(), FileUtils.readFileToByteArray(pcDb));

		String status = waitForEnd(sync);
		assertTrue(status, status.startsWith(sync.getString(R.string.operationSuccess)));
		// The answer file must be gone from PCToTablet after the sync.
		assertFalse(answer.exists());	// taken off the share
		// The new customer arrives from the PC side, but the company row keeps the tablet's own
		// value instead of "PC company".
		assertEquals("PC customer", query(sync, "SELECT Name FROM tblCustomer WHERE CustomerNumber = '00002'"));
		assertEquals("Musterfirma GmbH", query(sync, "SELECT Company FROM tblCompany"));
	}

	@Test
	public void playSyncsWithTheCloudServerAfterTheDigestLogin() throws Exception {
		// The cloud server accepts only this user and password, the same pair typed into the cloud
		// dialog below.
		cloud = new CloudServerStandIn("123456_anna", "secret");
		DbSyncActivity sync = openSync(StartApp.launch());
		cloud.holdDatabase(pcDatabase(sync, "00003", "Cloud customer", "Cloud company"));
		sync.findViewById(R.id.layout_cloud).performClick();
		fillDialog(cloud.getUrl(), "123456_anna", "secret");
		StartApp.answerDialog(R.id.dialog_buttonNegative);

		sync.findViewById(R.id.layout_play).performClick();
		String status = waitForEnd(sync);

		assertTrue(status, status.startsWith(sync.getString(R.string.operationSuccess)));
		// The upload is stored under the client and user key and must be a zip holding a single
		// entry, named after that key plus .sqlite3.
		assertEquals(Arrays.asList("123456_123456_anna.sqlite3"), zipEntries(cloud.getUpload("123456_123456_anna")));
		assertEquals("Cloud customer", query(sync, "SELECT Name FROM tblCustomer WHERE CustomerNumber = '00003'"));
		assertEquals("Musterfirma GmbH", query(sync, "SELECT Company FROM tblCompany"));
	}

	@Test
	public void playSyncsWithThePortalTakesItsClientAndPurgesTo10Days() throws Exception {
		// The portal knows client 4711 "Client Ltd" with one user; the two numeric arguments are
		// passed as given.
		portal = new PortalStandIn("4711", "Client Ltd");
		portal.addUser("anna@client.example", "secret", 1, 1);
		// The logo is read from the app's own drawable so that the copy downloaded into the logo
		// directory can be compared byte for byte.
		byte[] logo = FileUtils.readFileToByteArray(new File("src/main/res/drawable-nodpi/button_testandsmile.png"));
		portal.holdFile("Logo/logo.png", logo);
		StartMenuActivity start = StartApp.launch();
		SimpleDateFormat day = new SimpleDateFormat("yyyy_MM_dd", Locale.US);
		long now = System.currentTimeMillis();
		// A report PDF dated today; the portal is expected to receive exactly this file name.
		File report = new File(Util.getReportDirectory(), "Report_00001_00010_" + day.format(new Date(now)) + "_09_00_00.pdf");
		FileUtils.writeStringToFile(report, "%PDF-1.4", StandardCharsets.US_ASCII);
		// tests were saved on 10 days since the last purge; backups and sync files of 11 days lie there
		for (int i = 9; i >= 0; i--) SafetyTestApplication.setDateOfLastTestSaved(start, new Date(now - i * DAY));
		// For days 1 to 11 back, one file per day at 10:00:00 is written into AutoBackup and one
		// into Sync, so the purge result can be read per date.
		for (int i = 1; i <= 11; i++) {
			String date = day.format(new Date(now - i * DAY)) + "_10_00_00";
			FileUtils.writeStringToFile(new File(Util.getDirectoryDocuments("AutoBackup"), "pcdrdata_autoBackup__" + date + "_x.sqlite3"), "x", StandardCharsets.US_ASCII);
			FileUtils.writeStringToFile(new File(Util.getDirectoryDocuments("Sync"), "pcdrdata_" + date + "_sync.sqlite3"), "x", StandardCharsets.US_ASCII);
		}
		// The sync screen is opened only after the files and test dates exist.
		DbSyncActivity sync = openSync(start);
		portal.holdDatabase(pcDatabase(sync, "00004", "Portal customer", "Client Ltd"));
		sync.findViewById(R.id.layout_cloud).performClick();
		fillDialog(portal.getUrl(), "anna@client.example", "secret");
		StartApp.answerDialog(R.id.dialog_buttonNegative);

		sync.findViewById(R.id.layout_play).performClick();
		String status = waitForEnd(sync);

		assertTrue(status, status.startsWith(sync.getString(R.string.operationSuccess)));
		assertEquals(Arrays.asList(report.getName()), portal.getReports());
		assertEquals("Portal customer", query(sync, "SELECT Name FROM tblCustomer WHERE CustomerNumber = '00004'"));
		// Both the company name and the customer number of tblCompany come from the portal's
		// client (4711, Client Ltd), unlike the SMB and cloud syncs, which keep the tablet's
		// company.
		assertEquals("Client Ltd/4711", query(sync, "SELECT Company || '/' || CustomerNumber FROM tblCompany"));
		assertArrayEquals(logo, FileUtils.readFileToByteArray(new File(Util.getLogoDirectory(), "logo.png")));
		// A portal sync switches the app into TestAndSmile mode.
		assertTrue(SafetyTestApplication.isTestAndSmileMode());

		StartApp.answerDialog(R.id.dialog_buttonPositive);	// finished
		// The purge note carries the day count in place of '#'; 10 matches the ten days from 9
		// back to today set above.
		assertTrue(StartApp.describe(sync), StartApp.describe(sync).contains(sync.getString(R.string.msgTestDaysFromLastDbPurge).replace("#", "10")));
		StartApp.answerDialog(R.id.dialog_buttonPositive);	// delete
		// Traced: i = 11 is gone from both folders; i = 10 remains in AutoBackup but is gone from
		// Sync; i = 1 to 9 remain in both.
		for (int i = 1; i <= 11; i++) {
			String date = day.format(new Date(now - i * DAY));
			// AutoBackup holds 11 days: the oldest goes; Sync holds today's sync too: the 2 oldest go
			assertEquals(date, i <= 10, datedFile("AutoBackup", date));
			assertEquals(date, i <= 9, datedFile("Sync", date));
		}
		// Confirming the deletion resets the day counter to zero.
		assertEquals(0, SafetyTestApplication.getTestDaysFromLastDbPurge());
		assertTrue(sync.isFinishing());
	}

	@Test
	public void portalButtonOpensThePortalInTheBrowser() throws Exception {
		DbSyncActivity sync = openSync(StartApp.launch());
		sync.findViewById(R.id.layout_testandsmile).performClick();
		// This is the first queued activity only because openSync cleared the earlier ones.
		Intent view = shadowOf(sync).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://portal.service.example", view.getDataString());
	}

	@Test
	public void registeringUploadsTheNameOverSmb() throws Exception {
		// Registration goes over the same SMB share as a data sync, with the same user and
		// password.
		share = new SmbShare(tmp.newFolder("smb"), "secret");
		SetupActivity setup = StartApp.openSetup();
		setup.findViewById(R.id.button_register).performClick();
		fillDialog("Tablet 7");
		ShadowActivity.IntentForResult started = shadowOf(setup).getNextStartedActivityForResult();
		// The setup screen starts the sync screen for a result with request code 911.
		assertEquals(911, started.requestCode);
		// The sync screen is built from exactly the intent the setup screen started, so it sees
		// the registration request.
		DbSyncActivity sync = Robolectric.buildActivity(DbSyncActivity.class, started.intent).setup().get();
		StartApp.idle();
		StartApp.answerDialog(R.id.dialog_buttonPositive);	// only the demo DB can be synced
		sync.findViewById(R.id.layout_remdir).performClick();
		fillDialog(share.dir(), "", "tablet", "secret");

		sync.findViewById(R.id.layout_play).performClick();
		File sent = share.waitForUpload();
		// A registration upload has _reg_ after the date and time groups and is a .txt file
		// instead of a database.
		assertTrue(sent.getName(), sent.getName().matches("pcdrdata_\\d{4}_\\d{2}_\\d{2}_\\d{2}_\\d{2}_\\d{2}_reg_.*\\.txt"));
		assertEquals("Tablet 7", FileUtils.readFileToString(sent, StandardCharsets.UTF_8));
		// The PC side echoes the registration file back unchanged as its answer.
		share.answer(sent.getName(), FileUtils.readFileToByteArray(sent));

		String status = waitForEnd(sync);
		assertTrue(status, status.startsWith(sync.getString(R.string.operationSuccess)));
		assertEquals("Tablet 7", prefs().getString("RegisteredName", null));
		StartApp.answerDialog(R.id.dialog_buttonPositive);
		assertTrue(sync.isFinishing());
		// The result is delivered as cancelled with no data, yet the setup screen shows the
		// registered name; the name stored under RegisteredName above is what the screen displays.
		shadowOf(setup).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		assertEquals("Tablet 7", ((TextView) setup.findViewById(R.id.setup_text_register)).getText().toString());
	}

	/**
	 * A result row with tester serial 12345678 and test number 2 means the database no longer
	 * holds only the demo data, so the sync must stay shut.
	 */
	@Test
	public void gate_withoutAnActivatedTesterRealResultsKeepTheSyncShut() throws Exception {
		StartMenuActivity start = StartApp.launch();
		SQLiteDatabase db = DefaultRepository.getInstance(start).getWritableDatabase();
		db.execSQL("INSERT INTO tblResultsHeader (CustomerNumber, IDNumber, TestNumber, TesterSerialNumber) VALUES (?, ?, ?, ?)",
				new Object[]{"00001", "00010", 2, "12345678"});
		// Closed after the insert, so the sync screen reopens the database and sees the new row.
		DefaultRepository.getInstance(start).close();

		// The note expected here is devNoActiveDev, not the demo note that openSync expects by
		// default.
		DbSyncActivity sync = openSync(start, R.string.devNoActiveDev);
		assertEquals(sync.getString(R.string.devNoActiveDev), ((TextView) sync.findViewById(R.id.text_status)).getText().toString());
		// All four buttons must be disabled.
		for (int id : new int[]{R.id.button_remdir, R.id.button_cloud, R.id.button_gdrive, R.id.button_play}) {
			assertFalse(sync.findViewById(id).isEnabled());
		}
		// Clicking the rows of disabled buttons must not open any dialog; comparing with the
		// earlier latest dialog proves this.
		Dialog before = ShadowDialog.getLatestDialog();
		sync.findViewById(R.id.layout_remdir).performClick();
		sync.findViewById(R.id.layout_play).performClick();
		StartApp.idle();
		assertEquals(before, ShadowDialog.getLatestDialog());
	}

	// ---------------------------------------------------------------------------------------

	/** Start → MEMORY → DATABASE → SYNC → ALL; OK on the note that only the demo DB can be synced. */
	private DbSyncActivity openSync(StartMenuActivity start) throws Exception {
		// Without an activated tester the seed database's single DEMO result yields the
		// devNoActiveDevDemoDB note.
		return openSync(start, R.string.devNoActiveDevDemoDB);
	}

	/**
	 * Each screen is built from the intent the previous screen started, so the click order here is
	 * the navigation order.
	 */
	private DbSyncActivity openSync(StartMenuActivity start, int note) throws Exception {
		start.findViewById(R.id.button_memory).performClick();
		MemoryActivity memory = Robolectric.buildActivity(MemoryActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
		memory.findViewById(R.id.button_db).performClick();
		DatabaseActivity database = Robolectric.buildActivity(DatabaseActivity.class, shadowOf(memory).getNextStartedActivity()).setup().get();
		database.findViewById(R.id.button_sync).performClick();
		StartApp.answerDialog(R.id.dialog_buttonNegative);	// ALL
		ShadowActivity.IntentForResult started = shadowOf(database).getNextStartedActivityForResult();
		// The database screen starts the sync screen for a result with request code 918.
		assertEquals(918, started.requestCode);
		// Started intents are queued per application, so they are cleared here; later
		// getNextStartedActivity calls then see only what the sync screen starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		DbSyncActivity sync = Robolectric.buildActivity(DbSyncActivity.class, started.intent).setup().get();
		StartApp.idle();
		// The note is found in StartApp.describe's text of the screen as "dialog_message_text: "
		// followed by the string.
		assertTrue(StartApp.describe(sync), StartApp.describe(sync).contains("dialog_message_text: " + sync.getString(note)));
		// The positive button dismisses the note, leaving the screen ready for clicks.
		StartApp.answerDialog(R.id.dialog_buttonPositive);
		return sync;
	}

	/** Runs the main looper until the sync has ended; the status it shows. */
	private static String waitForEnd(DbSyncActivity sync) throws Exception {
		// Success and failure are recognised by prefix, because the status line can carry more
		// text after them.
		final TextView status = sync.findViewById(R.id.text_status);
		final String ok = sync.getString(R.string.operationSuccess);
		final String failed = sync.getString(R.string.operationFailed);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// waitFor calls this repeatedly until it returns true.
				return status.getText().toString().startsWith(ok) || status.getText().toString().startsWith(failed);
			}
		});
		return status.getText().toString();
	}

	/** The PC side's database: this tablet's with one more customer and its own company name. */
	private File pcDatabase(DbSyncActivity sync, String customerNumber, String customerName, String company) throws Exception {
		// The repository is closed before the copy, so the next use reopens the database file.
		DefaultRepository.getInstance(sync).close();
		File pc = new File(tmp.newFolder(), "pc.sqlite3");
		// Copies the app's primary database file, so the PC side starts from identical tables.
		FileUtils.copyFile(new File(Util.getDatabaseDirectory(), DefaultRepository.PRIMARY_DATABASE_NAME), pc);
		SQLiteDatabase db = SQLiteDatabase.openDatabase(pc.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		db.execSQL("INSERT INTO tblCustomer (CustomerNumber, Name) VALUES (?, ?)", new Object[]{customerNumber, customerName});
		// Has no WHERE clause, so every tblCompany row gets the new name.
		db.execSQL("UPDATE tblCompany SET Company = ?", new Object[]{company});
		db.close();
		return pc;
	}

	/** The first column of the first row, from the app's DB. */
	private static String query(DbSyncActivity sync, String sql) {
		// The repository is closed in finally, so each query opens it afresh and leaves it closed
		// for the next caller.
		SQLiteDatabase db = DefaultRepository.getInstance(sync).getReadableDatabase();
		try (Cursor c = db.rawQuery(sql, null)) {
			// Returns null when the query yields no row.
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			DefaultRepository.getInstance(sync).close();
		}
	}

	private static List<String> zipEntries(byte[] zip) throws IOException {
		// A null here means the server received no upload under that key, and the test fails at
		// this point.
		assertNotNull(zip);
		List<String> names = new ArrayList<>();
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) names.add(entry.getName());
		}
		return names;
	}

	/**
	 * True when any file name in the folder contains the date string, such as a day formatted as
	 * yyyy_MM_dd.
	 */
	private static boolean datedFile(String folder, String date) {
		String[] names = Util.getDirectoryDocuments(folder).list();
		for (String name : names) {
			if (name.contains(date)) return true;
		}
		return false;
	}

	/**
	 * A real SMB1 share for jcifs: Debian's smbd (package samba; runs as root) on a free port of
	 * the loopback address, with its own configuration, folders and user database in dir, ended
	 * by stop(). The share holds Drive/TabletToPC and Drive/PCToTablet as the PC side sets them
	 * up; the user "tablet" (mapped to the local root account) logs in with the password.
	 */
	private static class SmbShare {
		/**
		 * The share's Drive folder, which holds TabletToPC (written by the tablet) and PCToTablet
		 * (answered by the PC).
		 */
		private final File drive;
		private final int port;
		/**
		 * The smbd process; it runs in the foreground, so destroying it ends the server.
		 */
		private final Process smbd;

		SmbShare(File dir, String password) throws Exception {
			File share = new File(dir, "share");
			drive = new File(share, "Drive");
			// Both folders must be newly created; mkdirs returns false for a folder that already
			// exists.
			assertTrue(new File(drive, "TabletToPC").mkdirs() && new File(drive, "PCToTablet").mkdirs());
			// "server min protocol = NT1" lets smbd accept SMB1 connections.
			StringBuilder conf = new StringBuilder("[global]\n server role = standalone server\n server min protocol = NT1\n");
			// A free port is found by binding port 0 and closing the socket again; smbd then binds
			// that port.
			try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
				port = free.getLocalPort();
			}
			conf.append(" smb ports = ").append(port).append("\n interfaces = ").append(LOOPBACK).append("\n bind interfaces only = yes\n")
					.append(" disable netbios = yes\n load printers = no\n printcap name = /dev/null\n");
			// Each folder is named after the first word of its setting, so "private dir" becomes
			// dir/private, which is the path the passdb line below relies on.
			for (String folder : new String[]{"private dir", "lock directory", "state directory", "cache directory", "pid directory", "ncalrpc dir"}) {
				File f = new File(dir, folder.split(" ")[0]);
				f.mkdirs();
				conf.append(' ').append(folder).append(" = ").append(f).append('\n');
			}
			conf.append(" passdb backend = tdbsam:").append(new File(dir, "private/passdb.tdb")).append('\n')
					.append(" username map = ").append(new File(dir, "users.map")).append('\n')
					.append(" log file = ").append(new File(dir, "smbd.log")).append('\n')
					.append("[share]\n path = ").append(share).append("\n read only = no\n");
			File confFile = new File(dir, "smb.conf");
			FileUtils.writeStringToFile(confFile, conf.toString(), StandardCharsets.US_ASCII);
			// Maps the local root account to the login name "tablet".
			FileUtils.writeStringToFile(new File(dir, "users.map"), "root = tablet\n", StandardCharsets.US_ASCII);

			// With -s, smbpasswd reads the new password twice from stdin, and -a adds root to the
			// tdbsam database from this configuration.
			Process add = new ProcessBuilder("/usr/bin/smbpasswd", "-c", confFile.getPath(), "-s", "-a", "root")
					.redirectErrorStream(true).redirectOutput(new File(dir, "smbpasswd.out")).start();
			try (OutputStream in = add.getOutputStream()) {
				in.write((password + "\n" + password + "\n").getBytes(StandardCharsets.US_ASCII));
			}
			// Construction stops unless smbpasswd exits with 0.
			assertEquals(0, add.waitFor());
			// -F keeps smbd in the foreground as the child process, so isAlive and destroy act on
			// the server itself.
			smbd = new ProcessBuilder("/usr/sbin/smbd", "-F", "-s", confFile.getPath())
					.redirectErrorStream(true).redirectOutput(new File(dir, "smbd.out")).start();
			// Polls the port every 100 ms for up to 20 s; the test fails early with smbd's output
			// if the process exits.
			long end = System.currentTimeMillis() + 20000;
			while (true) {
				try (Socket s = new Socket(InetAddress.getLoopbackAddress(), port)) {
					break;
				} catch (IOException e) {
					if (!smbd.isAlive() || System.currentTimeMillis() > end) {
						fail("smbd did not start: " + FileUtils.readFileToString(new File(dir, "smbd.out"), StandardCharsets.UTF_8));
					}
					Thread.sleep(100);
				}
			}
		}

		/** The folder as the user types it: IP:port/share. */
		String dir() {
			return LOOPBACK + ":" + port + "/share";
		}

		/** The file the tablet has put into Drive/TabletToPC, once it is there whole. */
		File waitForUpload() throws Exception {
			// A one-element array, because the anonymous Callable cannot assign a local variable.
			final File[] sent = new File[1];
			waitFor(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					// Files still ending in .tmp are skipped as unfinished; if several finished
					// files exist, the last one listed wins.
					for (File f : new File(drive, "TabletToPC").listFiles()) {
						if (!f.getName().endsWith(".tmp")) sent[0] = f;
					}
					return sent[0] != null;
				}
			});
			return sent[0];
		}

		/** The PC side puts its answer into Drive/PCToTablet under the tablet's file name. */
		File answer(String name, byte[] content) throws IOException {
			// The answer is written beside PCToTablet as .part and then renamed into it, so the
			// tablet never sees a partly written file.
			File part = new File(drive, name + ".part");
			FileUtils.writeByteArrayToFile(part, content);
			File answer = new File(new File(drive, "PCToTablet"), name);
			assertTrue(part.renameTo(answer));
			return answer;
		}

		void stop() throws InterruptedException {
			// Waiting after destroy ensures the port and files are released before the next test.
			smbd.destroy();
			smbd.waitFor();
		}
	}
}
