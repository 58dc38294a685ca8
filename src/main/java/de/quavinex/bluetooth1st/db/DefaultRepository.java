/*
 * Owns the app's one SQLite database file. A lazily built singleton opens it, copies a bundled
 * asset when no file exists yet, checks the required tables and columns, adds any missing columns
 * and stamps user_version 9. If the file fails these checks, it is exported as an auto-backup and
 * replaced by the asset copy. Reset, import and export replace or copy the file, and they call
 * close() before touching it. Reset and import then clear defaultInstance and call getInstance, so
 * the constructor checks the new file again. Static state shared across calls is the singleton,
 * the once-per-process asset flag and the modified-since-backup flag.
 */
package de.quavinex.bluetooth1st.db;

import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Toast;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.activity.FullScreenActivity;
import de.quavinex.bluetooth1st.activity.SafetyTestApplication;
import de.quavinex.bluetooth1st.util.AlertBuilderMod;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;

public class DefaultRepository extends Repository {
	public static final String PRIMARY_DATABASE_TEMP =
			"pcdrdata_temp.sqlite3";
	public static final String PRIMARY_DATABASE_NAME =
			"pcdrdata.sqlite3";

	/**
	 * Pruning keeps this many auto-backups including the one being written: existing files beyond
	 * the newest (max - 1) are deleted before each auto-backup export.
	 */
	private static int autoBackupFile_MAX = 200; // max number of auto-backups to keep (oldest will be deleted on next save)
	/**
	 * Static, so a missing file triggers the asset copy in the constructor at most once per
	 * process, even if the singleton is rebuilt.
	 */
	private static boolean dbInitializedFromAssets;

	/**
	 * Volatile so the double-checked locking in getInstance sees a fully built instance.
	 */
	private volatile static DefaultRepository defaultInstance;
	/**
	 * Set by onCreate, onUpgrade and copyDatabaseFromAssets; the constructor's own checks use a
	 * local state instead.
	 */
	DatabaseState databaseState;

	/**
	 * Cleared by a successful auto-backup export in _exportDatabase.
	 */
	public static boolean databaseWasModified = false; // reset after each auto backup


	// ********************************************************************************************
	private DefaultRepository(final FullScreenActivity activity, String databaseName) {
		// The version passed here is the same 9 that setDatabaseVersion writes as user_version.
		super(activity,
				(new File(Util.getDatabaseDirectory(), databaseName)).getAbsolutePath(),
				null,
				9);

		databaseState = DatabaseState.DB_OK;

		this.databaseName = databaseName;
		databaseFile = new File(Util.getDatabaseDirectory(), databaseName);
		LogDump.i("new DefaultRepository db: <" + databaseName + ">");
		context = activity;
		// check for corrupted contents, missing tables or columns
		DatabaseState state = DatabaseState.DB_OK; // assume it was all copied ok or exists ok
		SQLiteDatabase db = null;
		try {
			// First-run path: the asset copy is written and the constructor returns, so the copied
			// file is not checked or patched during this construction.
			if (!databaseFile.exists() && !dbInitializedFromAssets) {
				// dbInitializedFromAssets is to prevent loop in illegal cases
				dbInitializedFromAssets = true;
				defaultInstance = null;
				LogDump.i("new DefaultRepository init DB by copyDatabaseFromAssets");
				copyDatabaseFromAssets();
				return;
			}
			// The local state below comes only from checkDatabaseContents and the column patching,
			// not from the databaseState field.
			db = getWritableDatabase();
			if (db != null) {
				state = checkDatabaseContents(db);
				if (state == DatabaseState.DB_OK) {
					// Missing columns are added only to a file whose required tables and columns
					// already passed; a failure to add them counts as a bad database.
					if (!FixPossiblyMissingFields(db)) {
						state = DatabaseState.DB_ERR;
					}
				}
				if (state == DatabaseState.DB_OK) {
					if (!setDatabaseVersion(db)) {
						LogDump.e("new DefaultRepository copyDatabaseFromAssets no db file close err. " + databaseFile
								.getAbsolutePath());
						// The constructor may run off the main thread, so the toast is posted to
						// the main looper.
						Handler handler = new Handler(Looper.getMainLooper());
						handler.post(new Runnable() {
							@Override
							public void run() {
								Util.makeLogToast(context, context.getString(R.string.cannot_write_file) + "\n"
										+ databaseFile.getName(), Toast.LENGTH_LONG).show();
							}
						});
						state = DatabaseState.DB_ERR;
					}
				}
				// Closed before any export so the file is copied with no handle from this method
				// open.
				db.close();
			}
			if (state != DatabaseState.DB_OK) {
				LogDump.e("new DefaultRepository init database err: " + state);
				// The faulty file is kept as an auto-backup, which also prunes old backups. On
				// success the result is {path, name}, and the name is shown to the user.
				final String[] dbExpFName = exportDatabase(true, false, false);
				if (dbExpFName != null && dbExpFName.length == 2) {
					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable() {
						@Override
						public void run() {
							AlertBuilderMod alert = new AlertBuilderMod(activity);
							alert.setMessage(context.getString(R.string.faultyDbExported) + "\n"
									+ dbExpFName[1]);
							alert.show();
						}
					});
				}
				defaultInstance = null;
				// Overwrites the bad file with the asset copy, which sets databaseState and
				// user_version.
				copyDatabaseFromAssets();
				LogDump.i("new DefaultRepository >> databaseState=" + state);
			}
		} catch (Exception e) {
			LogDump.ex("new DefaultRepository init database err", e);
		} finally {
			// Covers the case where an exception skipped the close above.
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}


	// ********************************************************************************************
	public static String getDatabaseNameRoot(boolean isAutoBackup) {
		// With "pcdrdata.sqlite3" the split gives ["pcdrdata", "sqlite3"]; for an auto-backup the
		// root becomes "pcdrdata_autoBackup_".
		String[] ne = PRIMARY_DATABASE_NAME.split("\\."); // DB name root + extension
		if (isAutoBackup) {
			ne[0] += "_autoBackup_";
		}
		return ne[0];
	}


	// ********************************************************************************************
	public static String getDatabaseNameExtension() {
		// Returns the part after the dot, "sqlite3", without the dot.
		String[] ne = PRIMARY_DATABASE_NAME.split("\\."); // DB name root + extension
		return ne[1];
	}

	// ********************************************************************************************
	// Returns DefaultRepository instance, creating it if needed
	public static DefaultRepository getInstance(FullScreenActivity activity) {
		// Double-checked locking: the unsynchronised test skips the lock once the instance exists,
		// and the second test stops two threads from both constructing it.
		if (defaultInstance == null) {
			synchronized (DefaultRepository.class) {
				if (defaultInstance == null) {
					defaultInstance = new DefaultRepository(activity, PRIMARY_DATABASE_NAME);
				}
			}
		}
		return defaultInstance;
	}

	// ********************************************************************************************
	// replaces the database by the copy from the assets
	public boolean resetDatabase(FullScreenActivity activity) {
		LogDump.i("resetDatabase");
		// Closing first releases open handles before the file is deleted.
		this.close();
		try {
			databaseFile.delete();
			// A failed delete is only logged; the asset copy below then writes over the existing
			// file.
			if (databaseFile.exists()) {
				LogDump.e("resetDatabase delete err");
			} else {
				LogDump.i("resetDatabase del OK");
			}
		} catch (Exception e) {
			LogDump.ex("resetDatabase err", e);
			return false;
		}
		copyDatabaseFromAssets();
		// Rebuilding the singleton runs the constructor's checks on the fresh copy. The file now
		// exists, so the first-run branch is skipped. Returns false only if the delete threw.
		defaultInstance = null;
		getInstance(activity);
		LogDump.i("resetDatabase OK");
		return true;
	}


	// ********************************************************************************************
	public boolean importDatabase(String importedDatabasePath) {
		LogDump.i("importDatabase <" + importedDatabasePath + ">");
		this.close();
		// The imported file overwrites the live one. Rebuilding the singleton checks it, and a
		// file that fails is exported and replaced by the asset copy.
		if (Util.copyFile(importedDatabasePath, databaseFile.getAbsolutePath())) {
			defaultInstance = null;
			getInstance(context);
			LogDump.i("importDatabase OK");
			return true;
		} else {
			LogDump.e("importDatabase err");
			return false;
		}
	}

	// ********************************************************************************************
	// Use the temp database as the database:
	// delete the current database file before replacing it with the temp file.
	public boolean importDatabasefromTempDB(File tempDB) {
		close();
		databaseFile.delete();
		// Returns false if the old file survives deletion, otherwise the result of the rename. The
		// singleton is not rebuilt here, unlike in importDatabase.
		if (databaseFile.exists()) {
			LogDump.e("importDatabase cannot delete org DB err");
			return false;
		} else {
			return tempDB.renameTo(databaseFile);
		}
	}


	// ********************************************************************************************
	// fixes the test time fields of the stored results
	private boolean fixDatabaseFields() {
		try {
			// Uses the singleton, which may differ from this instance after a rebuild, and returns
			// fixTestTime's result; any exception gives false.
			TestResultItemDataSource dataSource = new TestResultItemDataSource(context,
					getInstance(context));
			dataSource.open();
			boolean ok = dataSource.fixTestTime();
			dataSource.close();
			return ok;
		} catch (Exception e) {
			LogDump.ex("fixDatabaseFields err", e);
			return false;
		}
	}

	// ********************************************************************************************
	// catches error, returns null then
	public String[] exportDatabase(boolean exportAutoBackup, boolean exportForSync, boolean fixDatabaseFields) {
		String[] ans = null;
		try {
			// Any exception from _exportDatabase is logged and turned into a null result.
			ans = _exportDatabase(exportAutoBackup, exportForSync, fixDatabaseFields);
		} catch (Exception e) {
			LogDump.e("exportDatabase err" + e);
		}
		return ans;
	}

	// ********************************************************************************************
	// exports the database:
	// - fixDatabaseFields: if true, fixes the test time fields first
	// - exportAutoBackup: when true, exports into AutoBackup and deletes the oldest auto backups
	// - exportForSync: when true and not an auto backup, exports into Sync
	// return new file name & path as a string array: [0]=path [1]=name
	public String[] _exportDatabase(boolean exportAutoBackup, boolean exportForSync, boolean fixDatabaseFields) {
		LogDump.i("exportDatabase autoBackup=" + exportAutoBackup + " inSync=" + exportForSync);
		if (fixDatabaseFields) {
			// If the time fix fails, nothing is exported.
			if (!fixDatabaseFields()) {
				return null;
			}
		}
		// Closed so the file is copied while this helper holds no handle on it.
		this.close();

		String extraPath = null; // "AutoBackup" or "Sync" subdirectory, none otherwise
		if (exportAutoBackup) {
			// delete old versions on auto backup save;
			File dataPath = Util.getDirectoryDocuments("AutoBackup");
			if (dataPath == null) {
				LogDump.w("exportDatabase warning can't get data path");
				return null;
			}
			File[] files = dataPath.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) { // for autobackup filtering
					// Matches only auto-backup names, which start with "pcdrdata_autoBackup_" and
					// end with "sqlite3", so manual and Sync exports are never pruned.
					return name.startsWith(getDatabaseNameRoot(true)) && name.endsWith(getDatabaseNameExtension());
				}
			});
			int MAX_BACKUP_FILES = DefaultRepository.autoBackupFile_MAX;
			// Pruning starts once at least max - 1 files exist. With max 200 and 250 files,
			// sorting newest first and deleting from index 199 removes 51 files. That keeps 199,
			// and the new export makes 200.
			if (files != null && files.length > MAX_BACKUP_FILES - 1) {
				// sort by date, newest first
				Arrays.sort(files, new Comparator<File>() {
					@Override
					public int compare(File f1, File f2) {
						if (f1.lastModified() > f2.lastModified()) {
							return -1;
						} else if (f1.lastModified() < f2.lastModified()) {
							return 1;
						} else {
							return 0;
						}
					}
				});
				for (int i = DefaultRepository.autoBackupFile_MAX - 1; i < files.length; i++) {
					files[i].delete();
				}
			}
		}
		// do this after deletions on autosave
		String android_id = Settings.Secure
				.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// The name is root + "_" + timestamp + "_" + ANDROID_ID + ".sqlite3", so auto-backups get
		// a double underscore after the root. The device id tells apart exports from different
		// devices.
		String newName = getDatabaseNameRoot(exportAutoBackup) + "_";
		// The pattern has second resolution, so two exports within one second get the same name;
		// the existing file is deleted below.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
		String thisDateTime = simpleDateFormat.format(Util.getDateNow(true));
		newName += thisDateTime + "_" + android_id + "." + getDatabaseNameExtension();

		if (exportAutoBackup) {
			extraPath = "AutoBackup";
		} else if (exportForSync) {
			extraPath = "Sync";
		}
		// A null extraPath is passed for a plain export that is neither auto-backup nor Sync.
		File exportedFile = new File(Util.getDirectoryDocuments(extraPath), newName);

		try {
			if (exportedFile.exists() && !exportedFile.delete()) {
				LogDump.e("exportDB del err");
				return null;
			}
		} catch (Exception e) {
			LogDump.ex("exportDB del err", e);
			return null;
		}
		try {
			if (Util.copyFile(databaseFile.getAbsolutePath(), exportedFile.getAbsolutePath())) {
				// Called only after a successful copy.
				Util.makeFileVisible(context, exportedFile);
			} else {
				return null;
			}
		} catch (Exception e) {
			LogDump.ex("exportDB copy err", e);
			return null;
		}
		LogDump.i("exportDB OK " + exportedFile.getAbsolutePath());

		if (exportAutoBackup) {
			// Only an auto-backup resets the modified flag and the stored test counter; manual and
			// Sync exports leave them as they are.
			databaseWasModified = false;    // flag indicates that the database was modified after last backup
			SafetyTestApplication.saveProfileNumberOfTestsBeforeSafeBackup(context, 0);
		}

		// Index 0 is the absolute path and index 1 the bare file name; the constructor relies on
		// this two-element shape.
		String[] ans = {exportedFile.getAbsolutePath(), newName};
		return ans;
	}

	// ********************************************************************************************
	// Override methods
	// ********************************************************************************************
	@Override
	public void onCreate(SQLiteDatabase database) {
		// Creates no tables; the state only marks the file as empty.
		databaseState = DatabaseState.DB_EMPTY;
		LogDump.i("DefaultRepository onCreate");
	}

	// ********************************************************************************************
	// copy the database from the assets
	private void copyDatabaseFromAssets() {
		LogDump.i("DefaultRepository >> copyDatabaseFromAssets");
		//Open your local db in assets folder as the input stream
		InputStream asset_input = null;
		OutputStream app_out = null;
		try {
			AssetManager mngr = context.getResources().getAssets();
			// The asset has the same file name as the target database.
			asset_input = mngr.open(databaseName);
			app_out = new FileOutputStream(databaseFile);
			//transfer bytes from the input file to the output file
			byte[] buffer = new byte[4096];
			int length;
			// Copies in 4096-byte chunks until read returns -1 at the end of the asset.
			while ((length = asset_input.read(buffer)) != -1) {
				app_out.write(buffer, 0, length);
			}
		} catch (IOException e) {
			LogDump.ex("copyDatabaseFromAssets out err", e);
		} finally {
			if (asset_input != null) {
				try {
					asset_input.close();
				} catch (IOException e) {
					LogDump.ex("copyDatabaseFromAssets in close err", e);
				}
			}
			if (app_out != null) {
				try {
					app_out.close();
				} catch (IOException e) {
					LogDump.ex("copyDatabaseFromAssets out close err", e);
				}
			}
		}
		if (!databaseFile.exists()) {
			LogDump.e("copyDatabaseFromAssets no db file err. " + databaseFile.getAbsolutePath());
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					Util.makeLogToast(context, context.getString(R.string.cannot_write_file) + "\n"
							+ databaseFile.getName(), Toast.LENGTH_LONG).show();
				}
			});
			databaseState = DatabaseState.DB_ERR;
			return;
		}

		// Opening the copied file to stamp the version also checks that it is a readable database.
		if (!setDatabaseVersion(null)) {
			LogDump.e("copyDatabaseFromAssets can't db ver err. " + databaseFile.getAbsolutePath());
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					Util.makeLogToast(context, context.getString(R.string.cannot_write_file) + "\n"
							+ databaseFile.getName(), Toast.LENGTH_LONG).show();
				}
			});
			databaseState = DatabaseState.DB_ERR;
			return;
		}
		// DB_OK is set only after both the copy and the version stamp succeed.
		databaseState = DatabaseState.DB_OK;
		LogDump.i("DefaultRepository copyDatabaseFromAssets OK");
	}


	// ********************************************************************************************
	//set database version to current value
	private boolean setDatabaseVersion(SQLiteDatabase db) {
		LogDump.i("setDatabaseVersion=9");
		SQLiteDatabase myDB = null;
		boolean dbCreatedHere = false;
		boolean ok = true;
		try {
			// With no handle given, the file is opened with flags 0 (read-write, no create). Only
			// a handle opened here is closed, so a caller's handle stays open.
			if (db == null) {    // no database given: open the database file
				myDB = SQLiteDatabase.openDatabase(databaseFile.getAbsolutePath(), null, 0);
				dbCreatedHere = true;
			} else {
				myDB = db;
			}
			// Writing user_version 9, the version passed to the constructor, is meant to keep the
			// next open from seeing an older version.
			myDB.execSQL("PRAGMA user_version = 9");

		} catch (Exception e) {
			LogDump.ex("setDatabaseVersion err ", e);
			ok = false;
		} finally {
			if (dbCreatedHere && myDB != null && myDB.isOpen()) {
				myDB.close();
			}
		}
		if (ok) {
			LogDump.i("setDatabaseVersion OK");
		} else {
			LogDump.e("setDatabaseVersion err");
		}
		return ok;
	}

	// ********************************************************************************************
	// Do some correctness checks on the database
	public static DatabaseState checkDatabaseContents(SQLiteDatabase db) {
		LogDump.i("checkDatabaseContents()");
		DatabaseState returnState = DatabaseState.DB_OK;        // assume OK
		try {
			LogDump.i("checkDatabaseContents database ver=" + db.getVersion());

			//check for empty database
			if (!tableExist(db, "tblCompany") && !tableExist(db, "tblCustomer")
					&& !tableExist(db, "tblIDNumbers") && !tableExist(db, "tblResultsHeader")
					&& !tableExist(db, "tblResults")) {        // none of these tables exists
				LogDump.e("checkDatabaseContents err database empty");
				return DatabaseState.DB_EMPTY;
			}

			// Checks run in order and stop at the first table that fails; any of them gives
			// DB_ERR.
			if (!checkDatabaseTableColumns(db, "tblCompany", new String[]{"Company"})) {
				returnState = DatabaseState.DB_ERR;

			} else if (!checkDatabaseTableColumns(db, "tblCustomer",
					new String[]{"CustomerNumber", "Name"})) {
				returnState = DatabaseState.DB_ERR;

			} else if (!checkDatabaseTableColumns(db, "tblIDNumbers",
					new String[]{"CustomerNumber", "IDNumber"})) {
				returnState = DatabaseState.DB_ERR;

			} else if (!checkDatabaseTableColumns(db, "tblIDNumberCaptions",
					new String[]{"Name", "NewCaption"})) {
				returnState = DatabaseState.DB_ERR;

			} else if (!checkDatabaseTableColumns(db, "tblResultsHeader",
					new String[]{"CustomerNumber", "IDNumber", "TestNumber"})) {
				returnState = DatabaseState.DB_ERR;

			} else if (!checkDatabaseTableColumns(db, "tblResults",
					new String[]{"CustomerNumber", "IDNumber", "TestNumber", "ResultNumber"})) {
				returnState = DatabaseState.DB_ERR;
			}
		} catch (Exception e) {
			LogDump.ex("checkDatabaseContents err", e);
			returnState = DatabaseState.DB_ERR;
		}
		if (returnState == DatabaseState.DB_OK) {
			LogDump.i("checkDatabaseContents = DB_OK");
		} else {
			LogDump.i("checkDatabaseContents err, atabaseState=" + returnState);
		}
		return returnState;
	}

	// ********************************************************************************************
	// tables that are known to exist may be missing some columns
	private static boolean checkDatabaseTableColumns(SQLiteDatabase db, String tableName,
			String[] columnNames) {
		Cursor cursor = null;
		boolean ok = false;
		try {
			// Selects only the named columns with limit "1", so SQLite rejects an unknown table or
			// column at query time. An empty table still passes.
			cursor = db.query(tableName, columnNames, null, null, null, null, null, "1");
			ok = cursor != null;
			cursor.close();
			if (!ok) {
				LogDump.e("checkDatabaseTableColumns err! missing columns in table " + tableName);
			}
		} catch (Exception fnf) {
			LogDump.e("checkDatabaseTableColumns err! table:" + tableName + " err: " + fnf);
			if (cursor != null) {
				cursor.close();
			}
		}

		return ok;
	}

	// ********************************************************************************************
	public static boolean tableExist(SQLiteDatabase db, String tableName) {
		// The table name is bound as a parameter; a count above zero means the table exists.
		final String query =
				"select DISTINCT tbl_name from sqlite_master where tbl_name = ?";
		boolean ok = false;
		Cursor cursor = db.rawQuery(query, new String[]{tableName});
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				ok = true;
			}
			cursor.close();
		}
		if (!ok) {
			LogDump.e("checkDatabaseContents err missing table " + tableName);
		}
		return ok;
	}


	// ********************************************************************************************
	// tries to open the database and check that it has all the fields
	public static boolean checkDatabaseFile(String path) {
		boolean returnState = false;
		SQLiteDatabase db = null;
		String mDatabaseFilePath = "";
		try {
			// The file is opened read-only, so checking never modifies it.
			mDatabaseFilePath += path;

			db = SQLiteDatabase.openDatabase(mDatabaseFilePath, null, SQLiteDatabase.OPEN_READONLY);
		} catch (Exception e) {
			LogDump.ex("checkDatabaseFile err", e);
		}
		if (db != null && db.isOpen()) {
			// DB_EMPTY and DB_ERR both give false; only a file that fully passes is accepted.
			if (checkDatabaseContents(db) == DatabaseState.DB_OK) {
				returnState = true;
			}
			db.close();
		}
		if (returnState) {
			LogDump.i("checkDatabaseContents = DB_OK");
		} else {
			LogDump.i("checkDatabaseContents = err");
		}
		return returnState;
	}


	// ********************************************************************************************
	// Called upon a version change; does not destroy data
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		LogDump.i("DefaultRepository onUpgrade old_ver=" + oldVersion + " new_ver=" + newVersion);
		// Example: an upgrade from 8 to 9 only patches columns, while an old version of 6 marks
		// the state DB_ERR and changes nothing.
		if (oldVersion < 7 || newVersion < 8) {
			LogDump.e("DefaultRepository onUpgrade err other difference");
			databaseState = DatabaseState.DB_ERR;
			return;
		}
		if (!FixPossiblyMissingFields(database)) {
			databaseState = DatabaseState.DB_ERR;
			LogDump.e("DefaultRepository onUpgrade err cannot update the DB-structure");
		} else {
			// the onUpgrade  just adds new columns.
			LogDump.i("DefaultRepository onUpgrade OK");
		}
	}

	// ********************************************************************************************
	// Adds the columns that may be missing in older databases
	public static boolean FixPossiblyMissingFields(SQLiteDatabase database) {
		// Each column is added only when the probe fails, so repeated calls on a patched file
		// change nothing. The first exception stops the remaining additions and gives false.
		try {
			SafeAddColumn(database, "tblIDNumbers", "ELVTest", " TEXTDLG");
			SafeAddColumn(database, "tblIDNumberCaptions", "Mandatory", "INTEGER");
			SafeAddColumn(database, "tblIDNumberCaptions", "NewOrder", "INTEGER");
			SafeAddColumn(database, "tblIDNumberCaptions", "TimeStamp", "DATETIME");

		} catch (Exception e) {
			LogDump.ex("onUpgrade err", e);
			return false;
		}
		return true;
	}


	// ********************************************************************************************
	// Check if a column already exists; if not adds it to the table
	private static void SafeAddColumn(SQLiteDatabase database, String tableName,
			String columnName, String columnType) throws SQLException {
		// The probe also fails when the table itself is missing; the ALTER then throws and the
		// exception reaches FixPossiblyMissingFields.
		if (!checkDatabaseTableColumns(database, tableName, new String[]{columnName})) {
			LogDump.i("onUpgradeSafeAddColumn adding " + tableName + "." + columnName);
			// ADD COLUMN appends the column to the table's existing columns.
			database.execSQL(
					"ALTER TABLE " + tableName + " ADD COLUMN " + columnName + " " + columnType);
		}
	}


	// ********************************************************************************************
	// ********************************************************************************************
	enum DatabaseState {
		/**
		 * Set by onCreate and returned by checkDatabaseContents when none of its five key tables
		 * exist.
		 */
		DB_EMPTY,        // database without tables
		DB_OK,
		DB_ERR,
	}

}
