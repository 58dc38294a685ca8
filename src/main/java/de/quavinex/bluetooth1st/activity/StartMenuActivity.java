/*
 * Start screen of the app. onCreate sets up shared application state. It then runs either the
 * runtime-permission check or finalInit, which chains InitVariables (asset copies plus a
 * step-by-step move of older data folders through the system folder picker) and
 * InitVariables2/InitVariables3 (crash-report prompt, cleanup after a version change, signature
 * move, sync warning). The data move is a small state machine on the static checkVersionA11_step:
 * a step that finds a source folder asks the user to pick it, onActivityResult hands the tree to
 * moveDataA11, and a worker thread copies it with moveDataA11_WalkTree before either retrying the
 * check or asking to restart. Static flags and dialogs started through the shared AlertWrapper
 * outlive a single instance, so each one-time message appears at most once per process.
 */
package de.quavinex.bluetooth1st.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.adapter.ApplianceSettingsListAdapter;
import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAdapter;
import de.quavinex.bluetooth1st.db.DefaultRepository;
import de.quavinex.bluetooth1st.db.TestResultHeaderDataSource;
import de.quavinex.bluetooth1st.enumerate.Languages;
import de.quavinex.bluetooth1st.enumerate.MeterType;
import de.quavinex.bluetooth1st.pdf.PdfHandler;
import de.quavinex.bluetooth1st.util.AlertBuilderMod;
import de.quavinex.bluetooth1st.util.AlertWrapper;
import de.quavinex.bluetooth1st.util.Constants;
import de.quavinex.bluetooth1st.util.CreditsText;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.ProgressDialogMod;
import de.quavinex.bluetooth1st.util.SizeAdjuster;
import de.quavinex.bluetooth1st.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Static fields below outlive each instance, so the one-time flags, the migration step and
 * isInitialized persist across recreate() and language changes until the process ends through
 * System.exit.
 */
public class StartMenuActivity extends FullScreenActivity {

	/**
	 * Set in onCreate and cleared in onDestroy, so it is null before the first onCreate and after
	 * the instance is destroyed.
	 */
	public static StartMenuActivity myActivity = null;

	/**
	 * Set to true at the end of finalInit. Once true, onCreate skips the permission check and
	 * calls finalInit directly, and reinitView is allowed to rebuild the layout.
	 */
	private static boolean isInitialized = false;

	/**
	 * Guards the single forced recreate() in onCreate on API 24/25, so the second pass through
	 * onCreate continues normally.
	 */
	private static boolean isRecreatedAfterLang = false;
	/**
	 * Also becomes true when the user confirms the message, at the same moment the group status is
	 * switched to NGS_OFF.
	 */
	private static boolean displayed_incorrect_EuP = false; // pokaż tylko raz
	/**
	 * Set by either answer of the crash-report prompt, so the prompt is not offered again in this
	 * process.
	 */
	private static boolean displayed_askCrashReport = false;

	/**
	 * Set by either button of the sync warning, so WarningDaysOfTests stays silent for the rest of
	 * the process.
	 */
	private static boolean displayed_msgTestDaysFromLastSync = false; // pokaż tylko raz

	/**
	 * Every EditText in the login dialog receives this same id.
	 */
	private static final int TEXT_ID = 0;

	/**
	 * Shared between the UI thread and the worker threads in LoadFilePDF and moveDataA11final.
	 * Each of them dismisses it and then sets it back to null. moveDataA11_WalkTree polls it for
	 * pause and full-stop requests, so a null value means the walk cannot be interrupted.
	 */
	private ProgressDialogMod mProgressDialog = null;
	// sprawdzanie zmiany wersji
	private static CheckVersionA11steps checkVersionA11_step = CheckVersionA11steps.checkVersionA11_program;
	/**
	 * The folder the current step wants the user to pick. It becomes the picker's initial URI, and
	 * moveDataA11 compares the chosen folder against it.
	 */
	private File checkVersionA11_initDir = null;
	/**
	 * Human-readable source description for the current step. Empty means the step has nothing to
	 * move. When it contains "TestMasterData", moveDataA11final copies through a temporary
	 * directory.
	 */
	private String checkVersionA11_initDirInf = "";
	/**
	 * Non-null only for the temporary-directory route. After a successful copy it is renamed to
	 * the application directory; after a failed copy it is deleted.
	 */
	private File checkVersionA11_DirectoryTemp = null;
	/**
	 * Description of the temporary directory, filled into the #2 placeholder of the error
	 * messages.
	 */
	private String checkVersionA11_DirectoryTempDscr = "";
	/**
	 * Becomes true after a step's data was moved successfully. This switches the next prompt's
	 * wording and makes the end of checkVersionA11 ask for a restart.
	 */
	private boolean checkVersionA11_somethingDone = false;

	/**
	 * Missing permissions collected by checkPermissions. onRequestPermissionsResult reads the same
	 * list to decide whether each requested permission was granted.
	 */
	final List<String>permissionsList = new ArrayList<>();

	/**
	 * Static so that static helpers such as CheckLocationService and cannotProceedDlg can start
	 * dialogs. onDestroy dismisses its dialog and installs a fresh wrapper.
	 */
	private static AlertWrapper mAlertWrapper = new AlertWrapper();
	/**
	 * Language in effect when the screen was last set up. After SetupActivity returns,
	 * onActivityResult compares it with the stored language to decide whether to rebuild the
	 * views.
	 */
	private static Languages currLanguage;

	/**
	 * Declaration order is the migration order: program, programApi29, autobackup, sync.
	 */
	enum CheckVersionA11steps {
		checkVersionA11_program,
		checkVersionA11_programApi29,
		checkVersionA11_autobackup,
		checkVersionA11_sync
	}

	/**
	 * Advances the static step by one and reports whether it moved. From sync it returns false and
	 * leaves the step unchanged. For example, autobackup becomes sync and returns true; a second
	 * call then returns false.
	 */
	private boolean checkVersionA11_nextStep() {
		if (checkVersionA11_step == CheckVersionA11steps.checkVersionA11_program) {
			checkVersionA11_step = CheckVersionA11steps.checkVersionA11_programApi29;
		} else if (checkVersionA11_step == CheckVersionA11steps.checkVersionA11_programApi29) {
			checkVersionA11_step = CheckVersionA11steps.checkVersionA11_autobackup;
		} else if (checkVersionA11_step == CheckVersionA11steps.checkVersionA11_autobackup) {
			checkVersionA11_step = CheckVersionA11steps.checkVersionA11_sync;
		} else {
			return false;
		}
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A null bundle means a fresh start; non-null means the system recreated the activity.
		LogDump.i("=== onCreate " + ((savedInstanceState == null) ? "NEW" : "reopen"));

		SafetyTestApplication.setSoftwareVersion(this);

		// Fresh start: device groups and list strings are prepared before anything reads them.
		if (savedInstanceState == null) {
			// new start z menu głównego
			EupDevGroupSelActivity.initGropups();
			ApplianceSettingsListAdapter.setupListsStrings(this);
			// limit of database ID numbers depends on the available memory
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				ActivityManager actManager = (ActivityManager) getSystemService (Context.ACTIVITY_SERVICE);
				ActivityManager.MemoryInfo memInfo= new ActivityManager.MemoryInfo();
				actManager.getMemoryInfo(memInfo);
				// 2 GB of available memory
				if (memInfo.availMem >= 2048L * 1024 * 1024) {
					SafetyTestApplication.BigDatabaseIDNumbersLimit = 100000;
				} else {
					SafetyTestApplication.BigDatabaseIDNumbersLimit = 10000;
				}
			}
		} else {
			// recreate po zmianie języka
			if (!EupDevGroupSelActivity.isInitialized()) {
				LogDump.i("restarted after crash");
				LogDump.setDumpOn(null, false, false);
				finish();
				System.exit(0);
				return;
			}
		}

		LogDump.i("onCreate continue1");
		// Published before the helper calls below, so code that reads myActivity sees this
		// instance during initialization.
		myActivity = this;

		// Runs before readProfileInfos, so when the marker file is present the user list is
		// emptied before profiles are read.
		specialPrefFunction();

		SafetyTestApplication.readProfileInfos(this, isInitialized);
		Util.SetOrientationAndLanguage(this);

		alertWrapperInit(this, mAlertWrapper);

		setContentView(R.layout.activity_start_menu);
		// On API 24 and 25 the activity recreates itself once after the language has been applied.
		// The static flag makes the second onCreate skip this branch, and the return stops the
		// first pass.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N || Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
			if (!isRecreatedAfterLang) {
				isRecreatedAfterLang = true;
				recreate();
				return;
			}
		}
		adjustItems();
		// On a rejected date, checkCurrentDate has already shown a dialog that ends the process,
		// so neither initialization nor the Bluetooth adapter setup runs.
		if (!checkCurrentDate(this)) return;

		// An instance created after initialization reuses the earlier grant. Otherwise
		// checkPermissions calls finalInit either at once or from onRequestPermissionsResult once
		// every permission is granted.
		if (isInitialized)
			finalInit();
		else
			checkPermissions();

		// przygotuj adapter BT
		ConnectionAdapter.InitConnectionAdapter(this);
	}

	/**
	 * When the marker file SpecClearPreferencesUsers.txt exists in the application directory, the
	 * saved user list is replaced with an empty one. The file is not removed, so the list is
	 * cleared on every start while the file is present.
	 */
	private void specialPrefFunction() {
		File dir = Util.getApplicationDirectory("");
		if (dir != null) {
			File file = new File(Util.getApplicationDirectoryPath(""), "SpecClearPreferencesUsers.txt");
			if (file.exists()) {
				List<String[]> list = new ArrayList<>();
				SafetyTestApplication.saveSharedPreferences_listTestAndSmileUsers(this, list);
			}
		}
	}

	/**
	 * Rebuilds the layout after a language or meter-type change, repeating the view part of
	 * finalInit without its checks. Before the first finalInit completes it does nothing, since
	 * buttons and start picture are not set up yet.
	 */
	private void reinitView() {
		if (!isInitialized) return;

		setContentView(R.layout.activity_start_menu);
		adjustItems();
		CreditsText.setCreditsAndVer(this);
		SafetyTestApplication.setStartPic(this);
		SafetyTestApplication.ChangedSelectedMeterTypeRefreshed(this);
		setButtons();
	}

	/**
	 * The block inside the first if runs only on the first pass per process: it imports
	 * preferences, repeats the user-list clearing and reloads profiles and language. isInitialized
	 * is set at the end, even when a migration or crash dialog is still open.
	 */
	private void finalInit() {
		LogDump.i("finalInit, isInitialized=" + isInitialized);
		if (!isInitialized) {
			SafetyTestApplication.importSharedPreferences();
			specialPrefFunction();
            SafetyTestApplication.readProfileInfos(this, true);
			Util.SetOrientationAndLanguage(this);
            SafetyTestApplication.readFinalNotechGroups();
		}
		checkDisplayMessageEUP();

		// The boolean result is ignored here; when location is off, only the settings dialog is
		// shown.
		CheckLocationService(this, true);
		// InitVariables returns false while a migration dialog is pending, so the crash prompt and
		// the later steps are skipped on this pass.
		if (InitVariables())	// sprawdzenia + tworzenie plików
			InitVariables2();	// powiadomienia + ostrzeżenia
		CreditsText.setCreditsAndVer(this);
		SafetyTestApplication.setStartPic(this);
		SafetyTestApplication.ChangedSelectedMeterTypeRefreshed(this);
		setButtons();
		isInitialized = true;
	}

	/**
	 * The marker file SpecLimitIER500.txt switches the limit to 5.0. The logo files are copied
	 * from the assets and the credits HTML is prepared before the migration check whose result
	 * this returns.
	 */
	private boolean InitVariables() {
		currLanguage = SafetyTestApplication.getCurrLanguage();
		File file = new File(Util.getApplicationDirectoryPath(""), "SpecLimitIER500.txt");
		if (file.exists()) SafetyTestApplication.setIER_limit_ON_OFF(5.0);
		Util.copyFileFromAssetsToFilesDir(this, "logo_SFT.png");
		Util.copyFileFromAssetsToFilesDir(this, "logo_EMB.png");
		Util.copyFileFromAssetsToFilesDir(this, "logo_GMC.png");
		Util.copyFileFromAssetsToFilesDir(this, "logo_GMW.png");
		Util.copyFileFromAssetsToFilesDir(this, "logo_ME.png");
		Util.copyFileFromAssetsToFilesDir(this, "logo_HT.png");
		Util.copyFileFromAssetsToFilesDir(this, "logo_CA.png");
		CreditsText.prepareCreditsHTML(this);
		return checkVersionA11();
	}

	/**
	 * Previous-run markers count only when LastInstalledVersion matches the current version
	 * string, so a freshly updated install ignores the old crash flags. quit() stores an empty
	 * NO_PROPER_EXIT_DATE, and this method writes today's date. A non-empty date at the next start
	 * therefore means the last run did not end through quit().
	 */
	private void InitVariables2() {
		String PREFS_NO_PROPER_EXIT_DATE = "";
		boolean PREFS_CRASH = false;
		LogDump.i("InitVariables2 clear crash flag");
		try {
			SharedPreferences settings1 = PreferenceManager.getDefaultSharedPreferences(this);
			// Must be built exactly as in InitVariables3, which stores this same string in
			// LastInstalledVersion.
			String swVer = Util.verDescription() + " 3.729 " + getString(R.string.version_string);
			boolean verEqual = settings1.getString("LastInstalledVersion", "").trim().equals(swVer);
			SharedPreferences settings2 = getSharedPreferences("ApplianceTesterPrefsFile", Context.MODE_PRIVATE);
			if (verEqual) {
				String txt = settings2.getString("NO_PROPER_EXIT_DATE", "");
				if (txt != null) PREFS_NO_PROPER_EXIT_DATE = txt;
				if (!PREFS_NO_PROPER_EXIT_DATE.isEmpty())
					LogDump.e("InitVariables2 err NO_PROPER_EXIT_DATE");

				// A stored CRASH value of 1 marks a crashed run; 0 or a missing key means no
				// crash.
				PREFS_CRASH = ( settings2.getInt("CRASH", 0)==1 );
				if (PREFS_CRASH)
					LogDump.e("InitVariables2 err PREFS_CRASH");
			}
		} catch (Exception e) {
			LogDump.e("InitVariables2 err can't read prefs");
		}

		// clear crash data, set new date
		try {
			// Writing happens only after the old values were read above, so they are captured
			// before being reset to CRASH=0 and today's date.
			SharedPreferences settings = getSharedPreferences("ApplianceTesterPrefsFile", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("CRASH", 0);
			editor.putString("NO_PROPER_EXIT_DATE",
					new SimpleDateFormat("yyyy_MM_dd", Locale.US).format(new Date()));
			editor.commit();
			SafetyTestApplication.saveSharedPreferencesToFile();
		} catch (Exception e) {
			LogDump.e("InitVariables2 err can't write prefs");
		}

		// With no dump file there is nothing to send, so the crash prompt is skipped.
		final File fLogFileName = LogDump.getDumpFile();
		Date dNoProperExitBeforeDate = null;
		try {
			if (!PREFS_NO_PROPER_EXIT_DATE.isEmpty()) {
				dNoProperExitBeforeDate = (new SimpleDateFormat("yyyy_MM_dd")).parse(PREFS_NO_PROPER_EXIT_DATE);
			}
		} catch (Exception ignored) { }
		// Final copy so the anonymous listener can capture it. It stays null when there was no
		// stored date or the date could not be parsed.
		final Date dNoProperExitDate = dNoProperExitBeforeDate;
		if (PREFS_CRASH && fLogFileName != null && !displayed_askCrashReport) {
			AlertBuilderMod alert = new AlertBuilderMod(this);
			// Fills the # placeholder in the prompt text with the support contact.
			alert.setMessage(getString(R.string.askCrashReport).replace("#", "support@vendor.example"));
			alert.setCancelable(false);
			alert.setPositiveButton(getString(R.string.strYES), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					LogDump.i("[YES]");
					LogDump.flushDump();
					displayed_askCrashReport = true;
					FilesActivity.SendLogEmail(StartMenuActivity.this, fLogFileName.getName(), "Crash", dNoProperExitDate);
				}
			});

			alert.setNegativeButton(getString(R.string.strNO), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					LogDump.i("[NO]");
					displayed_askCrashReport = true;
				}
			});

			// Both buttons dismiss the dialog, so either answer continues with InitVariables3.
			alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					LogDump.i("DLG END");
					InitVariables3();
				}
			});

			// If the wrapper does not start the dialog, the chain continues at once instead of
			// waiting for a dismissal that will not come.
			if (!mAlertWrapper.start(alert)) InitVariables3();
		} else {
			InitVariables3();
		}
	}

	/**
	 * After a version change the new version string is stored and every cached manual PDF is
	 * deleted from the files directory. LoadFilePDF then copies fresh copies from the assets on
	 * next use.
	 */
	private void InitVariables3() {
		SharedPreferences settings1 = PreferenceManager.getDefaultSharedPreferences(this);
		boolean verEqual = settings1.getString("LastInstalledVersion", "").trim().equals(Util.verDescription() + " 3.729 " + getString(R.string.version_string));
		if (!verEqual) {
			LogDump.i("InitVariables removing files from prev version: " + settings1.getString("LastInstalledVersion", "").trim());

			SharedPreferences.Editor editor = settings1.edit();
			editor.putString("LastInstalledVersion", Util.verDescription() + " 3.729 " + getString(R.string.version_string));
			editor.commit();
			// kasowanie niepotrzebnych plikow
			for (MeterType metertype : MeterType.values()) {
				String strFileName = metertype.getManualDevFilename(this);
				// An empty file name means this meter type has no such manual.
				if (strFileName.length() > 0) {
					File file = new File(getFilesDir(), strFileName);
					if (file.exists()) {
						try {
							file.delete();
						} catch (Exception ignored) {
						}
					}
				}
				strFileName = metertype.getManualAppFilename(this);
				if (strFileName.length() > 0) {
					File file = new File(getFilesDir(), strFileName);
					if (file.exists()) {
						try {
							file.delete();
						} catch (Exception ignored) {
						}
					}
				}

			}
		}

		// Signature files are matched case-insensitively, so "Signature_01.png" and
		// "SIGNATURE_A.PNG" both qualify. Each one moves from the logo directory to the signatures
		// directory. When the destination already exists, the source is simply deleted.
		File dirLogo = Util.getLogoDirectory();
		File dirSignature = Util.getSignaturesDirectory(this);
		File[] signature_files = dirLogo.listFiles(new FilenameFilter() {
			public boolean accept(File directory, String fileName) {
				return ((fileName.toUpperCase(Locale.ROOT).startsWith("SIGNATURE_")) && (fileName.toUpperCase(Locale.ROOT).endsWith(".PNG")));
			}
		});
		// listFiles returns null when the directory cannot be read.
		if (signature_files != null) {
			for (File fileSignatureSrc : signature_files) {
				File fileSignatureDst = new File(dirSignature, fileSignatureSrc.getName());
				if (fileSignatureDst.exists()) {
					fileSignatureSrc.delete();
				} else {
					Util.moveFile(fileSignatureSrc.getAbsolutePath(), fileSignatureDst.getAbsolutePath());
				}
			}
		}

		// pliki do testobrwki
		Util.getApplicationDirectory("TabletToPC");
		// Called for their side effect on the directories; the returned File is discarded.
		Util.getApplicationDirectory("PCToTablet");

		adjustItems();

		SafetyTestApplication.readProfileCompany(this);

		// The sync warning comes last, after profile and company data are loaded.
		WarningDaysOfTests();
	}

	/**
	 * Scales the start-menu images and texts. The Help and Manual buttons are enabled only while a
	 * valid meter type is selected and that type names a non-empty manual file.
	 */
	private void adjustItems() {
		SizeAdjuster.adjustImageSize(this, R.id.panel_item_schema, R.drawable.start_screen_none);
		SizeAdjuster.adjustTextSize(this, R.id.measurements_top_panel_title, 40);
		SizeAdjuster.adjustTextSize(this, R.id.startmenu_text_help, 25);
		SizeAdjuster.adjustTextSize(this, R.id.startmenu_text_manual, 25);
		SizeAdjuster.adjustTextSize(this, R.id.startmenu_text_setup, 25);
		SizeAdjuster.adjustTextSize(this, R.id.startmenu_text_memory, 25);
		SizeAdjuster.adjustTextSize(this, R.id.startmenu_text_test, 25);
		SizeAdjuster.adjustImageSize(this, R.id.button_setup, R.drawable.button_setup);
		SizeAdjuster.adjustImageSize(this, R.id.button_memory, R.drawable.button_memory);
		SizeAdjuster.adjustImageSize(this, R.id.button_play, R.drawable.button_play);
		SizeAdjuster.adjustImageSize(this, R.id.button_help, R.drawable.button_help);
		SizeAdjuster.adjustImageSize(this, R.id.button_manual, R.drawable.button_manual);
		SizeAdjuster.adjustImageSize(this, R.id.title_app, R.drawable.title_app, 0.80);
		SizeAdjuster.adjustTextSize(this, R.id.title_info, 40);

		ImageButton btnHelp = findViewById(R.id.button_help);
        btnHelp.setEnabled(SafetyTestApplication.isSelectedMeterTypeOK() && (!SafetyTestApplication.getSelectedMeterType().getManualAppFilename(this).isEmpty()));
		ImageButton btnManual = findViewById(R.id.button_manual);
		btnManual.setEnabled(SafetyTestApplication.isSelectedMeterTypeOK() && (!SafetyTestApplication.getSelectedMeterType().getManualDevFilename(this).isEmpty()));
	}

	/**
	 * Only in test-and-smile mode. The warning appears once the day count reaches the threshold: 5
	 * days shows it, 4 does not. LATER also resets the day counter. Both buttons then continue to
	 * the EuP message check.
	 */
	private void WarningDaysOfTests() {
		if (SafetyTestApplication.isTestAndSmileMode()) {
			int needsSyncDaysMax = 5;
			if (SafetyTestApplication.getTestDaysFromLastSync() >= needsSyncDaysMax && !displayed_msgTestDaysFromLastSync) {
				AlertBuilderMod alert = new AlertBuilderMod(this);
				alert.setMessage(getString(R.string.msgTestDaysFromLastSync).replace("#", String.valueOf(needsSyncDaysMax)));
				alert.setCancelable(false);
				alert.setPositiveButton(getString(R.string.strOK), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						LogDump.i("[OK]");
						displayed_msgTestDaysFromLastSync = true;
						checkDisplayMessageEUP();
					}
				});
				alert.setNegativeButton(getString(R.string.strLATER), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						LogDump.i("[LATER]");
						displayed_msgTestDaysFromLastSync = true;
						SafetyTestApplication.resetTestDaysFromLastSync(StartMenuActivity.this);
						checkDisplayMessageEUP();
					}
				});
				mAlertWrapper.start(alert);
			}
		}
	}

	/**
	 * Shown only while the group status is NGS_ERR and the message has not been confirmed. OK
	 * switches the status to NGS_OFF, so later calls from finalInit or the sync warning skip it.
	 */
	private void checkDisplayMessageEUP() {
		if (!displayed_incorrect_EuP && EupDevGroupSelActivity.currEupDevGroupStatus==EupDevGroupSelActivity.EupDevGroupStatus.NGS_ERR) {
			LogDump.e("notech eup err");
			AlertBuilderMod alert = new AlertBuilderMod(this);
			alert.setCancelable(false);
			alert.setMessage(getString(R.string.incorrect_EuP));
			alert.setPositiveButton(getString(R.string.strOK), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					LogDump.i("[OK]");
					displayed_incorrect_EuP = true;
					EupDevGroupSelActivity.currEupDevGroupStatus = EupDevGroupSelActivity.EupDevGroupStatus.NGS_OFF;
				}
			});
			mAlertWrapper.start(alert);
		}
	}

	/**
	 * Wires the five start-menu buttons. Setup is started for a result so that onActivityResult
	 * can detect a language change.
	 */
	private void setButtons() {
		// Setup
		ImageButton btn_setup = findViewById(R.id.button_setup);
		btn_setup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogDump.i("[SETUP]");
				Intent intent = new Intent(StartMenuActivity.this, SetupActivity.class);
				startActivityForResult(intent, Constants.SETUP_MENU);
			}
		});

		// Memory
		ImageButton btn_Memory = findViewById(R.id.button_memory);
		btn_Memory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogDump.i("[MEMORY]");
				Intent intent = new Intent(StartMenuActivity.this, MemoryActivity.class);
				startActivity(intent);
			}
		});

		// Play
		ImageButton btn_play = findViewById(R.id.button_play);
		// Not connected: the device search starts after the location check. Connected but with
		// login required and not yet done: the login dialog opens. Otherwise the measurement menu
		// opens.
		btn_play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogDump.i("[PLAY]");
                if (!ConnectionAdapter.IsConnected()) {
					// With location off, only the settings dialog appears and the search is not
					// started.
					if (CheckLocationService(StartMenuActivity.this, true)) {
						Intent intent = new Intent(StartMenuActivity.this, TesterDevicesActivity.class);
						// Manual and demo mode are offered in the search screen; the chosen mode
						// comes back through onActivityResult.
						intent.putExtra("allowManualMode", true);
						intent.putExtra("allowDemoMode", true);
						startActivityForResult(intent, Constants.TESTER_DEVICE_SEARCH);
					}
				} else if (SafetyTestApplication.getLoginON()
                        && !SafetyTestApplication.getLoginOK()) {
					askUserName();
                } else {
					startMeasurementMenuActivity();
				}
			}
		});

		// App help
		ImageButton btn_help = findViewById(R.id.button_help);
		btn_help.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogDump.i("[APP HELP]");
				// Without a valid meter type, or with an empty file name, the click does nothing.
				if (SafetyTestApplication.isSelectedMeterTypeOK()) {
					String strFileName = SafetyTestApplication.getSelectedMeterType().getManualAppFilename(StartMenuActivity.this);
					if (strFileName.length() > 0) LoadFilePDF(strFileName);
				}
			}
		});

		// Device manual
		ImageButton btn_manual = findViewById(R.id.button_manual);
		btn_manual.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogDump.i("[DEV MANUAL]");
				if (SafetyTestApplication.isSelectedMeterTypeOK()) {
					String strFileName = SafetyTestApplication.getSelectedMeterType().getManualDevFilename(StartMenuActivity.this);
					if (strFileName.length() > 0) LoadFilePDF(strFileName);
				}
			}
		});
	}

	private void startMeasurementMenuActivity() {
		Intent intent = new Intent(this, MeasurementMenuActivity.class);
		startActivity(intent);
	}

	/**
	 * Builds the login dialog: user name, password (test-and-smile mode only) and supervisor (EuP
	 * login only). The positive button gets a null listener and is overridden after the dialog is
	 * shown. A failed check therefore shows a toast and keeps the dialog open, instead of the
	 * default close-on-click.
	 */
	private void askUserName() {
		final boolean allowNotechLoginEuP = SafetyTestApplication.useNotechLoginEuP();
		// OKNO DIALOGOWE
		final AlertBuilderMod alert = new AlertBuilderMod(this);
		alert.setCancelable(true);
		// An EditText with id
		final EditText inputLogin = new EditText(this);
		inputLogin.setId(TEXT_ID);
		inputLogin.setInputType(InputType.TYPE_CLASS_TEXT);
		// The filter allows one character less than the column maximum. A maximum of 40 lets 39
		// characters be typed.
		int size = TestResultHeaderDataSource.getMaxLenByType(TestResultHeaderDataSource.columnType.TestingPerson);
		size--;
		InputFilter[] e_filter_Login = new InputFilter[1];
		e_filter_Login[0] = new InputFilter.LengthFilter(size);
		inputLogin.setFilters(e_filter_Login);
		inputLogin.append(SafetyTestApplication.getLastUserName());
		inputLogin.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		inputLogin.setHint(getString(R.string.login_hint_login));
		inputLogin.setSelectAllOnFocus(true);
		alert.addView(inputLogin);

		final EditText inputPass = new EditText(this);
		if (SafetyTestApplication.isTestAndSmileMode()) {
			alert.setTitle(getString(R.string.login_enter_user_name_portal));
			inputPass.setId(TEXT_ID);
			inputPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			InputFilter[] e_filter_Pass = new InputFilter[1];
			e_filter_Pass[0] = new InputFilter.LengthFilter(255);
			inputPass.setFilters(e_filter_Pass);
			inputPass.append(SafetyTestApplication.getLastUserPass());
			inputPass.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
			inputPass.setHint(getString(R.string.login_hint_password));
			inputPass.setSelectAllOnFocus(true);
			alert.addView(inputPass);
		} else {
			alert.setTitle(getString(R.string.login_enter_user_name));
		}

		// Created even when not shown, so the visibility test in the OK handler can decide whether
		// a supervisor name is read. It is only added to the dialog when allowed.
		final EditText inputPbP = new EditText(this);
		if (allowNotechLoginEuP) {
			inputPbP.setId(TEXT_ID);
			inputPbP.setInputType(InputType.TYPE_CLASS_TEXT);
			size = TestResultHeaderDataSource.getMaxLenByType(TestResultHeaderDataSource.columnType.TestingPerson);
			InputFilter[] e_filter_PbP = new InputFilter[1];
			e_filter_PbP[0] = new InputFilter.LengthFilter(size);
			inputPbP.setFilters(e_filter_PbP);
			inputPbP.append(SafetyTestApplication.getLastSupervisorName());
			inputPbP.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
			inputPbP.setHint(getString(R.string.login_hint_PbP));
			inputPbP.setSelectAllOnFocus(true);
			alert.addView(inputPbP);
		}

		if (allowNotechLoginEuP) {
			inputPbP.setVisibility(View.VISIBLE);
		} else {
			inputPbP.setVisibility(View.INVISIBLE);
		}

		alert.setNegativeButton(getString(R.string.strCANCEL), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				LogDump.i("[CANCEL]");
				doAlertWrapperDialogDismiss();
			}
		});

		// Placeholder; the real handler is attached to the button after the dialog is started.
		alert.setPositiveButton(getString(R.string.strOK), null);
		// Each field forces the soft keyboard visible when it gains focus.
		inputLogin.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					AlertDialog dlg = getAlertWrapperDialog();
					if (dlg != null && dlg.getWindow() != null)
						dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
			}
		});
		if (allowNotechLoginEuP) {
			inputPbP.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						AlertDialog dlg = getAlertWrapperDialog();
						if (dlg != null && dlg.getWindow() != null)
							dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					}
				}
			});
		}
		if (SafetyTestApplication.isTestAndSmileMode()) {
			inputPass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						AlertDialog dlg = getAlertWrapperDialog();
						if (dlg != null && dlg.getWindow() != null)
							dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					}
				}
			});
		}

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// When the wrapper does not start the dialog, no OK handler is attached.
				if (alertWrapperStart(alert)) {
					AlertDialog dlg = getAlertWrapperDialog();
					if (dlg != null) {
						Button button = getAlertWrapperButton(AlertDialog.BUTTON_POSITIVE);
						button.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								LogDump.i("[YES]");
								// Checks run in order: empty name, "/" or "*" in the name, too
								// long, supervisor characters and sameness, then the
								// test-and-smile password and user status. The first failure shows
								// a toast and leaves the dialog open.
								String userName = Util.getFixInputText(inputLogin);
								if (userName.isEmpty()) {
									Util.makeLogToast(StartMenuActivity.this, getString(R.string.setting_user_err_login), Toast.LENGTH_SHORT).show();
								} else if (userName.contains("/") || userName.contains("*")) {
									Util.makeLogToast(StartMenuActivity.this, getString(R.string.setting_val_err), Toast.LENGTH_SHORT).show();
								} else {
									if (userName.length() > TestResultHeaderDataSource.getMaxLenByType(TestResultHeaderDataSource.columnType.TestingPerson)) {
										Util.makeLogToast(StartMenuActivity.this, getString(R.string.setting_too_long), Toast.LENGTH_SHORT).show();
									} else {
										String supervisorName = "";
										if (inputPbP.getVisibility() == View.VISIBLE) {
											supervisorName = Util.getFixInputText(inputPbP);
											if (supervisorName.contains("/") || supervisorName.contains("*")) {
												Util.makeLogToast(StartMenuActivity.this, getString(R.string.setting_val_err), Toast.LENGTH_SHORT).show();
												return;
											}
											// A supervisor with the same name as the user,
											// ignoring case, is rejected.
											if (userName.equalsIgnoreCase(supervisorName)) {
												Util.makeLogToast(StartMenuActivity.this, getString(R.string.setting_user_unnecessary_pbp), Toast.LENGTH_SHORT).show();
												return;
											}
										}
										String userPass = "";
										if (SafetyTestApplication.isTestAndSmileMode()) {
											userPass = Util.getFixInputText(inputPass);
											if (userPass.length() == 0) {
												Util.makeLogToast(StartMenuActivity.this, getString(R.string.setting_user_err_login), Toast.LENGTH_SHORT).show();
												return;
											}
											// The user status decides the outcome. Unknown,
											// unregistered or a wrong password is rejected. An EuP
											// user needs the EuP login option, a non-empty
											// supervisor, and a supervisor found by
											// testandsmileFindUser. A PbP user must leave the
											// supervisor empty.
											DbSyncActivity.testandsmileUserStatus tmp = DbSyncActivity.testandsmileCheckUser(userName, userPass);
											if (tmp.userInspector == DbSyncActivity.testandsmileUserInspector.TAS_USER_NOT_FOUND) {
												Util.makeLogToast(StartMenuActivity.this, getString(R.string.setting_user_unknown), Toast.LENGTH_SHORT).show();
												return;
											} else if (tmp.userInspector == DbSyncActivity.testandsmileUserInspector.TAS_USER_NO_LOGIN) {
												Util.makeLogToast(StartMenuActivity.this, getString(R.string.setting_user_not_registered), Toast.LENGTH_SHORT).show();
												return;
											} else if (tmp.userInspector == DbSyncActivity.testandsmileUserInspector.TAS_USER_ERR_LOGIN) {
												Util.makeLogToast(StartMenuActivity.this, getString(R.string.setting_user_err_login), Toast.LENGTH_SHORT).show();
												return;
											} else if (tmp.userInspector == DbSyncActivity.testandsmileUserInspector.TAS_USER_OK_EUP && !allowNotechLoginEuP) {
												Util.makeLogToast(StartMenuActivity.this, getString(R.string.setting_user_eup_contens_err), Toast.LENGTH_SHORT).show();
												return;
											} else if (tmp.userInspector == DbSyncActivity.testandsmileUserInspector.TAS_USER_OK_EUP && supervisorName.isEmpty()) {
												Util.makeLogToast(StartMenuActivity.this, getString(R.string.setting_user_required_pbp), Toast.LENGTH_SHORT).show();
												return;
											} else if (tmp.userInspector == DbSyncActivity.testandsmileUserInspector.TAS_USER_OK_PBP && !supervisorName.isEmpty()) {
												Util.makeLogToast(StartMenuActivity.this, getString(R.string.setting_user_unnecessary_pbp), Toast.LENGTH_SHORT).show();
												return;
											} else if (tmp.userInspector == DbSyncActivity.testandsmileUserInspector.TAS_USER_OK_EUP
													&& DbSyncActivity.testandsmileFindUser(supervisorName) == null) {
												Util.makeLogToast(StartMenuActivity.this, getString(R.string.setting_user_unknown_pbp), Toast.LENGTH_SHORT).show();
												return;
											}
											// Rights come from the checked user. Outside
											// test-and-smile mode, admin rights are set below.
											SafetyTestApplication.setTestAndSmileUserRights(tmp.userPermission);
										} else {
											SafetyTestApplication.setTestAndSmileUserRights(DbSyncActivity.testandsmileUserPermission.TAS_USER_PERMISSION_ADMIN);
										}
										// A supervisor entry also changes two process settings
										// through setAnwenderStandard and setAblaufAuto.
										if (allowNotechLoginEuP && !supervisorName.isEmpty()) {
											SafetyTestApplication.setAnwenderStandard(StartMenuActivity.this, true);
											SafetyTestApplication.setAblaufAuto(StartMenuActivity.this, false);
										}
										// The dialog is dismissed only after every check has
										// passed.
										dlg.dismiss();
										// A true return means the login is offered for saving, and
										// the measurement menu starts after that question is
										// dismissed either way.
										boolean isSaveUser = SafetyTestApplication.setLastUserLogin(StartMenuActivity.this, userName, supervisorName, userPass);
										SafetyTestApplication.setLoginOK(true);
										if (isSaveUser) {
											AlertBuilderMod altNew = new AlertBuilderMod(StartMenuActivity.this);
											altNew.setMessage(getString(R.string.qst_save_login));
											altNew.setCancelable(true);
											altNew.setPositiveButton(getString(R.string.strYES), new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int whichButton) {
													LogDump.i("[YES]");
													SafetyTestApplication.saveLastUserLogin(StartMenuActivity.this);
												}
											});
											altNew.setNegativeButton(getString(R.string.strNO), new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int whichButton) {
													LogDump.i("[NO]");
												}
											});
											altNew.setOnDismissListener(new DialogInterface.OnDismissListener() {
												@Override
												public void onDismiss(DialogInterface unBoundServiceConnection) {
													LogDump.i("DLG END");
													runOnUiThread(new Runnable() {
														@Override
														public void run() {
															startMeasurementMenuActivity();
														}
													});
												}
											});
											mAlertWrapper.start(altNew);
										} else {
											startMeasurementMenuActivity();
										}
									}
								}

							}
						});
					}
				}
			}
		});
	}

	/**
	 * An existing copy in the files directory is opened directly. Otherwise a spinner is shown
	 * while a worker thread copies the PDF from the assets. A failed copy produces a toast posted
	 * to the UI thread.
	 */
	private void LoadFilePDF(final String sFileName) {
		File pdfFile = new File(getFilesDir(), sFileName);
		if (pdfFile.exists()) {
			PdfHandler docReader = new PdfHandler(this);
			docReader.openPdfDirect(pdfFile);
		} else { // is not exist
			// open thread for copy manual from assets folder
			mProgressDialog = new ProgressDialogMod(this);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setMessage(getString(R.string.preparing_files));
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.show();
			new Thread(new Runnable() {
				public void run() {
					File pdfFile = Util.copyFileFromAssetsToFilesDir(StartMenuActivity.this, sFileName);
					// hide progress dialog
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
						mProgressDialog = null;
					}
					if (pdfFile == null) {
						LogDump.e("button_help Error no PDF file " + sFileName);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Util.makeLogToast(StartMenuActivity.this, getString(R.string.cannot_open_PDF), Toast.LENGTH_SHORT).show();
							}
						});
					} else {
						// open PDF file
						PdfHandler docReader = new PdfHandler(StartMenuActivity.this);
						docReader.openPdfDirect(pdfFile.getAbsolutePath());
					}
				}
			}).start();
		}
	}

	@Override
	protected void onResume() {
		LogDump.i("=== onResume");
		super.onResume();
		// Checked in order: a detected crash finishes the activity, a pending quit-after-clean
		// ends the process, and a changed meter type rebuilds the views.
		if (checkCrash())
			finish();
		else if (SafetyTestApplication.isQuitAfterClean())
			quit();
		else if (SafetyTestApplication.ChangedSelectedMeterTypeMustRefresh(this))
			reinitView();
	}

	@Override
	protected void onDestroy() {
		LogDump.i("== onDestroy");
		// Open dialogs are dismissed before the instance goes away. A fresh static wrapper is then
		// installed for the next instance.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		if (mAlertWrapper.getDialog() != null) mAlertWrapper.getDialog().dismiss();
		mAlertWrapper = new AlertWrapper();
		ConnectionAdapter.DismissConnectionAdapter();
		myActivity = null;
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		LogDump.i("[BACK]");
		WebView w = findViewById(R.id.menu_credits_info);
		// Back first walks the credits WebView history. Only when the history is empty does the
		// app back up a modified database and quit.
		if (w != null && w.canGoBack()) {
			w.goBack();
		} else {
			if (DefaultRepository.databaseWasModified) {
				Util.makeLogToast(this, getString(R.string.doingAutoBackupDB), Toast.LENGTH_SHORT).show();
				DefaultRepository.getInstance(this).exportDatabase(true, false, true);
			}
			quit();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogDump.i("StartMenuActivity onActivityResult requestCode=" + requestCode + ", resultCode=" + resultCode + ", data=" + ((data == null) ? "null" : "DATA"));
		super.onActivityResult(requestCode, resultCode, data);
		// The folder-picker result is handled only when the new storage structure is used.
		// Cancelling the picker restarts the check, which asks again for the same step.
		if (requestCode == Constants.FOLDER_PICKER_RESULT_CODE && !SafetyTestApplication.getUseOldStructureAPI()) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				moveDataA11(data.getData());
			} else {
				LogDump.i("onActivityResult err not RESULT_OK");
				restartCheckVersionA11();
			}
		} else if (requestCode == Constants.SETUP_MENU) {
			Languages wantedLanguage = SafetyTestApplication.getCurrLanguage();
			// The views are rebuilt only when SetupActivity changed the language.
			if (!wantedLanguage.equals(currLanguage)) {
				currLanguage = wantedLanguage;
				Util.SetLanguage(this);
				reinitView();
			}
		} else if (requestCode == Constants.TESTER_DEVICE_SEARCH) {
			// No result data (the search screen was left with Back) does nothing. Demo and manual
			// mode are set from the extras every time, so a false value clears an earlier mode.
			if (data != null) {
				boolean btTest = data.getBooleanExtra("btTest", false);
				SafetyTestApplication.setDemoMode(btTest);
				boolean btManual = data.getBooleanExtra("btManual", false);
				SafetyTestApplication.setManualMode(btManual);
				boolean testerDeviceSelected = data.getBooleanExtra("testerDeviceSelected", false);
				if (btTest || btManual || testerDeviceSelected) {
					if (SafetyTestApplication.getLoginON()
							&& !SafetyTestApplication.getLoginOK()) {
						askUserName();
					} else {
						startMeasurementMenuActivity();
					}
				}
			}
		}
	}

	/**
	 * Clears the crash flag and stores an empty NO_PROPER_EXIT_DATE, so the next InitVariables2
	 * sees a proper exit. It then stops logging and ends the whole process.
	 */
	public void quit() {
		LogDump.i("quit()");
		ConnectionAdapter.DismissConnectionAdapter();
		try {
			SharedPreferences settings = getSharedPreferences("ApplianceTesterPrefsFile", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("CRASH", 0);
			editor.putString("NO_PROPER_EXIT_DATE", "");
			editor.commit();
			SafetyTestApplication.saveSharedPreferencesToFile();
		} catch (Exception e) {
			LogDump.ex("can't clear crash-flag", e);
		}
		LogDump.i("=====STOP LOG & END APP =====");
		LogDump.flushDump();
		LogDump.setDumpOn(null, false, false);
		finish();
		System.exit(0);
	}

	/**
	 * The custom text, when non-empty, goes on its own line before the restart notice. "X" gives
	 * "X\n" plus the notice, and "" gives the notice alone. The dialog is posted to the UI thread
	 * because moveDataA11final calls this from a worker thread.
	 */
	private void msgRestartAndQuit(String customMsg1) {
		String customMsg = !customMsg1.isEmpty()? customMsg1+"\n" +
				getString(R.string.strPrevVerMoveRST)
				: getString(R.string.strPrevVerMoveRST);
		AlertBuilderMod alert = new AlertBuilderMod(this);
		alert.setMessage(Util.messageFromHtml(customMsg));
		alert.setCancelable(false);
		alert.setPositiveButton(getString(R.string.strOK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				LogDump.i("[OK]");
				doAlertWrapperDialogDismiss();
				quit();
			}
		});
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mAlertWrapper.start(alert);
			}
		});
	}

	/**
	 * Walks the steps starting from the current static step. The first step with a non-empty
	 * description asks the user and returns false. Empty steps are skipped with
	 * checkVersionA11_nextStep. Reaching the end after a successful move asks for a restart, and
	 * the method returns true.
	 */
	private boolean checkVersionA11() {
		if (SafetyTestApplication.getUseOldStructureAPI()) return true;
		File initDir;
		do {
			checkVersionA11_initDirInf = "";
			// Probes the data folder by opening the existing database file and writing a flag file
			// next to it. If either fails, the application directory itself becomes the source,
			// with a description ending in "TestMasterData" that selects the temporary-directory
			// copy.
			if (checkVersionA11_step == CheckVersionA11steps.checkVersionA11_program) {
				File file = new File(Util.getDatabaseDirectoryPath(), "pcdrdata.sqlite3");
				boolean err = false;
				if (file.exists()) {
					try {
						InputStream is;
						is = new FileInputStream(file);
						is.close();
					} catch (Exception e) {
						LogDump.ex("checkVersionA11 can't access existing file <"+file.getAbsolutePath()+">", e);
						err = true;
					}
				}
				if (!err) {
					file = new File(Util.getDatabaseDirectoryPath(), "ApplicationAccessFlag.txt");
					try {
						FileWriter outS = new FileWriter(file);
						outS.append("Application accessible flag");
						outS.flush();
						outS.close();
					} catch (Exception e1) {
						LogDump.ex("checkVersionA11 can't access existing file <"+file.getAbsolutePath()+">", e1);
						err = true;
					}
				}
				if (err) {
					checkVersionA11_initDir = Util.getApplicationDirectory(null);
					checkVersionA11_initDirInf = Util.getApplicationDirectoryBase(null).getName() + " -> TestMasterData";
				}
			} else if (checkVersionA11_step == CheckVersionA11steps.checkVersionA11_programApi29) {
				File initDirNew = Util.getAppDirectoryAPI29(null, false);
				checkVersionA11_initDir = initDirNew;
				if (initDirNew != null && initDirNew.exists()) {
					LogDump.i("checkVersionA11 ApplianceTester exists");
					checkVersionA11_initDirInf = getString(R.string.strPrevVerMoveDevmem) + " -> " + (initDirNew.getName());
				}
			} else if (checkVersionA11_step == CheckVersionA11steps.checkVersionA11_autobackup) {
				initDir = Util.getDirectoryDownloadAPI29("AutoBackup", false);
				checkVersionA11_initDir = initDir;
				if (initDir != null && initDir.exists()) {
					LogDump.i("checkVersionA11 Download/AutoBackup exists");
					checkVersionA11_initDirInf = Util.getDirectoryDownloadAPI29(null, false).getName() + " -> " + (initDir.getName());
				}
			} else if (checkVersionA11_step == CheckVersionA11steps.checkVersionA11_sync) {
				initDir = Util.getDirectoryDownloadAPI29("Sync", false);
				checkVersionA11_initDir = initDir;
				if (initDir != null && initDir.exists()) {
					LogDump.i("checkVersionA11 Download/AutoBackup exists");
					checkVersionA11_initDirInf = Util.getDirectoryDownloadAPI29(null, false).getName()  + " -> " + (initDir.getName());
				}
			}
			if (!checkVersionA11_initDirInf.isEmpty()) {
				// pytaj
				AlertBuilderMod alert = new AlertBuilderMod(this);
				// After an earlier successful move, the alternative wording strPrevVerMove1a is
				// used.
				String msg1 = checkVersionA11_somethingDone ?
						getString(R.string.strPrevVerMove1a) +
								getString(R.string.strAskForAccessToFolder)
						: getString(R.string.strPrevVerMove1) +
								getString(R.string.strAskForAccessToFolder);
				alert.setMessage(Util.messageFromHtml(msg1.replaceAll("#", checkVersionA11_initDirInf)));
				alert.setCancelable(false);
				// OK opens the system folder picker, starting at the expected folder. The chosen
				// tree arrives in onActivityResult under FOLDER_PICKER_RESULT_CODE.
				alert.setPositiveButton(getString(R.string.strOK), (dialog, whichButton) -> {
					LogDump.i("[OK]");
					doAlertWrapperDialogDismiss();
					// pytanie poszło ok, czekaj na odpowiedz
					Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
					intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.fromFile(checkVersionA11_initDir));
					try {
						startActivityForResult(intent, Constants.FOLDER_PICKER_RESULT_CODE);
					} catch (Exception e) {
						LogDump.ex("checkVersionA11 err startActivityForResult", e);
						msgRestartAndQuit(getString(R.string.strCannotAccessFolder));
					}
				});
				// Cancel ends the migration with the error text and quits.
				alert.setNegativeButton(getString(R.string.strCANCEL), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						LogDump.i("[CANCEL]");
						msgRestartAndQuit(getString(R.string.strPrevVerMoveERR));
					}
				});
				mAlertWrapper.start(alert);
				return false;
			}
		} while (checkVersionA11_nextStep());
		if (checkVersionA11_somethingDone)
			msgRestartAndQuit(getString(R.string.strPrevVerMoveOK));
		return true;
	}

	/**
	 * Takes a persistable read grant on the picked tree and wraps it. If that fails, a message
	 * appears and the check for the same step runs again. The picked folder must match the
	 * expected one by folder-plus-name. On a match, the user confirms and the copy runs on a
	 * worker thread; on a mismatch, the check restarts.
	 */
	private void moveDataA11(Uri documentTreeUri) {
		Uri uri = null;
		DocumentFile documentsTreeTop = null;
		try {
			getContentResolver().takePersistableUriPermission(documentTreeUri,
					Intent.FLAG_GRANT_READ_URI_PERMISSION);
			documentsTreeTop = DocumentFile.fromTreeUri(this, documentTreeUri);
			uri = documentsTreeTop.getUri();
		} catch (Exception e) {
			LogDump.ex("moveDataA11 err", e);
		}
		if (documentsTreeTop ==null || uri == null) {
			LogDump.e("moveDataA11 err no documentTree");
			AlertBuilderMod altNew2 = new AlertBuilderMod(this);
			altNew2.setMessage(getString(R.string.strCannotAccessFolder));
			altNew2.setCancelable(false);
			altNew2.setPositiveButton(getString(R.string.strOK), (dialog, whichButton) -> {
				LogDump.i("[OK]");
				doAlertWrapperDialogDismiss();
				// Posting to the main looper defers the check until the current click has
				// finished; runOnUiThread then runs it directly on that thread.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								checkVersionA11();
							}
						});
					}
				});
			});
			mAlertWrapper.start(altNew2);
		} else {
			String selectedDirectoryPlusName = Util.getFolderPlusName(this, uri);
			String expectedDirectoryPlusName = Util.getFolderPlusName(checkVersionA11_initDir);
			if (selectedDirectoryPlusName.equals(expectedDirectoryPlusName)) {
				final DocumentFile documentsTreeTopFinal = documentsTreeTop;
				AlertBuilderMod altNew = new AlertBuilderMod(this);
				altNew.setMessage(Util.messageFromHtml(getString(R.string.strPrevVerMoveASK).replace("#", selectedDirectoryPlusName)));
				altNew.setCancelable(false);
				altNew.setPositiveButton(getString(R.string.strOK), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						LogDump.i("[OK]");
						doAlertWrapperDialogDismiss();
						Thread thread = new Thread() {
							public void run() {
								moveDataA11final(documentsTreeTopFinal);
							}
						};
						thread.start();
					}
				});
				altNew.setNegativeButton(getString(R.string.strCANCEL), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						LogDump.i("[CANCEL]");
						doAlertWrapperDialogDismiss();
						msgRestartAndQuit(getString(R.string.strPrevVerMoveERR));
					}
				});
				mAlertWrapper.start(altNew);
			} else {
				AlertBuilderMod altNew2 = new AlertBuilderMod(this);
				altNew2.setMessage(Util.messageFromHtml(getString(R.string.strWrongFolderSelected).replace("#", checkVersionA11_initDirInf)));
				altNew2.setCancelable(false);
				altNew2.setPositiveButton(getString(R.string.strOK), (dialog, whichButton) -> {
					LogDump.i("[OK]");
					doAlertWrapperDialogDismiss();
					restartCheckVersionA11();
				});
				mAlertWrapper.start(altNew2);
			}
		}
	}

	/**
	 * Runs on a worker thread. The progress dialog is built on the UI thread while this thread
	 * waits on a semaphore that starts at zero. The release at the end of the runnable guarantees
	 * mProgressDialog exists before the walk polls it.
	 */
	private void moveDataA11final(DocumentFile documentsTreeTop) {
		boolean walkOk;
		try {
			final Semaphore mutex = new Semaphore(0);
			runOnUiThread(new Runnable() {
				public void run() {
					// dialog progressu
					mProgressDialog = new ProgressDialogMod(StartMenuActivity.this);
					mProgressDialog.setCancelable(false);
					mProgressDialog.setTitle(getString(R.string.strPrevVerMoveTitle));
					mProgressDialog.setMessage("...");
					mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.strCANCEL), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							LogDump.i("[CANCEL]");
							mProgressDialog.setFullStop();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									showSpinner(false);
								}
							});
							dialog.dismiss();
						}
					});
					mProgressDialog.show();
					// Replaces the Cancel button's default behavior. It pauses the walk and hides
					// the progress. YES sets full stop and resumes, so the walker sees the stop on
					// its next entry. NO shows the progress again and resumes.
					Button cancelBtn = mProgressDialog.getButton (DialogInterface.BUTTON_NEGATIVE);
					cancelBtn.setText (getResources().getString(R.string.strCANCEL));
					cancelBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							mProgressDialog.pause();
							mProgressDialog.hide();
							AlertBuilderMod altConfirm = new AlertBuilderMod(StartMenuActivity.this);
							altConfirm.setMessage(getString(R.string.strPrevVerMoveConfirm));
							altConfirm.setCancelable(false);
							altConfirm.setPositiveButton(getString(R.string.strYES), (dialog1, which) -> {
								LogDump.i("[YES]");
								doAlertWrapperDialogDismiss();
								mProgressDialog.cancel();
								mProgressDialog.dismiss();
								mProgressDialog.setFullStop();
								mProgressDialog.resume();
								StartMenuActivity.this.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										showSpinner(false);
									}
								});
							});
							altConfirm.setNegativeButton(getString(R.string.strNO), (dialog1, which) -> {
								LogDump.i("[CANCEL]");
								mProgressDialog.show();
								mProgressDialog.resume();
							});
							mAlertWrapper.start(altConfirm);
						}
					});
					mutex.release();
				}
			});
			try {
				mutex.acquire();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// In the fallback for the program step, source and destination are both the
			// application directory, so the copy goes into an empty temporary directory first.
			// That directory is renamed over the application directory afterwards.
			if (checkVersionA11_initDirInf.contains("TestMasterData")) {
				File DirectoryTemp = Util.getApplicationDirectoryTemp(); // getting temporary (empty) appdir
				checkVersionA11_DirectoryTemp = DirectoryTemp;
				if (DirectoryTemp == null) {
					LogDump.e("moveDataA11final err DirectoryTemp null");
					checkVersionA11_DirectoryTempDscr = "";
					msgRestartAndQuit(getString(R.string.cannot_write_file) + " TestMasterDataTemp");
					return;
				}
				checkVersionA11_DirectoryTempDscr = Util.getApplicationDirectoryTempDscr(DirectoryTemp);
			} else {
				checkVersionA11_DirectoryTempDscr = "";
				checkVersionA11_DirectoryTemp = null;
			}

			walkOk = moveDataA11_WalkTree(documentsTreeTop, null);
			if (mProgressDialog != null)
				mProgressDialog.checkPaused();
		} finally {
			hideSpinner();
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog.resume();
				mProgressDialog = null;
			}
		}

		// Temporary route after a successful copy: the source tree is deleted through SAF and the
		// temporary directory is renamed to the application directory. The moved preferences are
		// then imported. Each failure asks to restart with a message that fills the #1, #2 and #3
		// placeholders.
		if (checkVersionA11_DirectoryTemp != null) {
			if (walkOk) {
				Uri uri = null;
				boolean err = false;
				try {
					uri = documentsTreeTop.getUri();
					boolean deleted = DocumentsContract.deleteDocument(getContentResolver(), uri); // usuwanie roota z SAF
					if (!deleted) {
						err = true;
						LogDump.e("moveDataA11_WalkTree err can't delete top folder <"+uri.getPath()+">");
					}
				} catch (Exception e) {
					err = true;
					LogDump.ex("moveDataA11_WalkTree err delete top folder", e);
				}
				if (!err) {
					boolean ok = checkVersionA11_DirectoryTemp.renameTo(Util.getApplicationDirectory(null)); // moving temp folder to the application directory
					if (!ok) {
						LogDump.e("moveDataA11_WalkTree err can't rename top folder <"+uri.getPath()+"> to TestMasterData");
						String msg = getString(R.string.strPrevVerMoveOK) + "\n\n" +
								getString(R.string.strPrevVerMoveProblem) + "\n" +
								getString(R.string.strPrevVerMoveRename);
						msgRestartAndQuit(msg.replace("#2", checkVersionA11_DirectoryTempDscr).replace( "#3", Util.getApplicationDirectory(null).getName()));
						return;
					}
					SafetyTestApplication.importSharedPreferences();
				} else {
					String msg = getString(R.string.strPrevVerMoveOK) + "\n\n" +
							getString(R.string.strPrevVerMoveProblem) + "\n" +
							getString(R.string.strPrevVerMoveDelRename);
					msgRestartAndQuit(msg.replace("#1", Util.getApplicationDirectoryDscr()).replace("#2", checkVersionA11_DirectoryTempDscr).replace( "#3", Util.getApplicationDirectory(null).getName()));
					return;
				}
			} else {
				try {
					if (checkVersionA11_DirectoryTemp != null && checkVersionA11_DirectoryTemp.exists()) {
						if (!Util.deleteRecursive(checkVersionA11_DirectoryTemp, true)) {
							LogDump.e("moveDataA11_WalkTree err can't del top folder <"+checkVersionA11_DirectoryTemp+"> to TestMasterData");
							msgRestartAndQuit((getString(R.string.strPrevVerMoveERR) + "\n" +
									getString(R.string.strPrevVerMoveDel)).replace("#", checkVersionA11_DirectoryTempDscr));
							return;
						}
					}
				} catch (Exception e) {
					LogDump.ex("moveDataA11_WalkTree err can't del top folder", e);
					msgRestartAndQuit((getString(R.string.strPrevVerMoveERR) + "\n" +
							getString(R.string.strPrevVerMoveDel)).replace("#", checkVersionA11_DirectoryTempDscr));
					return;
				}
			}
		} else {
			// usuń top tree
			if (walkOk) {
				boolean deleted = false;
				try {
					Uri uri = documentsTreeTop.getUri();
					deleted = DocumentsContract.deleteDocument(getContentResolver(), uri);
					if (!deleted) {
						LogDump.e("moveDataA11_WalkTree err can't delete top folder <"+uri.getPath()+">");
					}
				} catch (Exception e) {
					LogDump.ex("moveDataA11_WalkTree err delete top folder", e);
				}
				if (!deleted) {
					String msg = getString(R.string.strPrevVerMoveOK) + "\n\n" +
							getString(R.string.strPrevVerMoveProblem) + "\n" +
							getString(R.string.strPrevVerMoveDel);
					msgRestartAndQuit(msg.replace("#", checkVersionA11_initDirInf));
					return;
				}
			}
		}
		// Success advances the step: with more steps left the check restarts, otherwise a restart
		// is requested. After a failure the app quits with the error text.
		LogDump.e("moveDataA11final ret="+walkOk);
		if (walkOk) {
			checkVersionA11_somethingDone = true;
			if (checkVersionA11_nextStep()) {
				restartCheckVersionA11();
			} else {
				msgRestartAndQuit(getString(R.string.strPrevVerMoveOK));
			}
		} else {
			msgRestartAndQuit(getString(R.string.strPrevVerMoveERR));
		}
	}

	/**
	 * Usable from worker threads and result callbacks: the check is posted to the main looper and
	 * runs on the UI thread after the current message.
	 */
	private void restartCheckVersionA11() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						checkVersionA11();
					}
				});
			}
		});
	}

	/**
	 * Recursively copies a SAF tree into a local directory. On the top call (dstTop null), the
	 * destination is chosen from the temporary directory or the current step. Before each entry it
	 * honors pause and full stop. It returns false at the first failure and leaves any partial
	 * copy in place; the source is removed by the caller.
	 */
	private boolean moveDataA11_WalkTree(DocumentFile documentsTreeTopCopy, File dstTop) {
		String tmpDirectoryName = checkVersionA11_DirectoryTemp != null ? checkVersionA11_DirectoryTemp.getName() : null;
		final int[] cntProgress = {0};
		File dstDir = dstTop;
        if (dstDir == null) {
			if (checkVersionA11_DirectoryTemp != null)
				dstDir = checkVersionA11_DirectoryTemp;
			else if (checkVersionA11_step == CheckVersionA11steps.checkVersionA11_program || checkVersionA11_step == CheckVersionA11steps.checkVersionA11_programApi29)
				dstDir = Util.getApplicationDirectory(null); // dir top
			else if (checkVersionA11_step == CheckVersionA11steps.checkVersionA11_autobackup)
				dstDir = Util.getApplicationDirectory("AutoBackup");
			else
				dstDir = Util.getApplicationDirectory("Sync");
        }
		try {
			DocumentFile[] filesCopy = documentsTreeTopCopy.listFiles();
			if (filesCopy == null) {
				LogDump.e("moveDataA11_WalkTree files is null err");
				return false;
			}
			for (DocumentFile fileCopy : filesCopy) {
                if (mProgressDialog != null)
					mProgressDialog.checkPaused();
				if (mProgressDialog != null && mProgressDialog.isFullStop()) {
					LogDump.e("moveDataA11_WalkTree err user break");
					return false;
				}
				String assumedFileOrFolderName;
				// The URI-derived name, or the DocumentFile name when that is empty, is used only
				// for logging; the copy itself uses getName().
				assumedFileOrFolderName = Util.getFileNameFromUri(this, fileCopy.getUri());
				if (assumedFileOrFolderName.isEmpty()) {
					// assume name
					assumedFileOrFolderName = fileCopy.getName();
				}

				if (fileCopy.isDirectory()) {
					String namePart = fileCopy.getName();
					// Folders whose name contains "lost.dir", in any case, are skipped together
					// with their contents.
					if (namePart.toLowerCase(Locale.ROOT).contains("lost.dir")) {
						LogDump.i("moveDataA11_WalkTree ignore dir LOST.DIR");
					} else {
						// The temporary directory's name is shown as TestMasterData, so the
						// progress text names the final location.
						String dscr = dstDir.getName() + File.separator + namePart;
						if (tmpDirectoryName != null && !tmpDirectoryName.isEmpty())
							dscr = dscr.replace(tmpDirectoryName, "TestMasterData");
						final String NameInf = dscr;
						runOnUiThread(new Runnable() {
							public void run() {
								if (mProgressDialog != null && mProgressDialog.isShowing()) {
									mProgressDialog.setMessage(">>>   " + NameInf);
								}
							}
						});
						// Each folder pauses the walk for 500 ms after its progress text is
						// posted.
						Thread.sleep(500); // prg timeout
						LogDump.i("moveDataA11_WalkTree folder=<" + assumedFileOrFolderName + ">");
						File newDir = new File(dstDir, namePart);
						if (!newDir.exists()) {
							boolean ok = newDir.mkdirs();
							if (!ok) {
								LogDump.e("moveDataA11_WalkTree err can't create dir=<" + newDir.getAbsolutePath() + ">");
								return false;
							}
						}
						boolean ok = moveDataA11_WalkTree(fileCopy, newDir);
						if (!ok) {
							LogDump.e("moveDataA11_WalkTree err can't recurse dir=<" + newDir.getAbsolutePath() + ">");
							return false;
						}
					}
				} else {
					LogDump.i("moveDataA11_WalkTree file=<" + assumedFileOrFolderName + ">");
					// Files are skipped when the destination path contains "lost.dir".
					if (dstDir.getAbsolutePath().toLowerCase(Locale.ROOT).contains("lost.dir")) {
						LogDump.i("moveDataA11_WalkTree ignore file LOST.DIR");
					} else {
						String dscr = dstDir.getName();
						if (tmpDirectoryName != null && !tmpDirectoryName.isEmpty())
							dscr = dscr.replace(tmpDirectoryName, "TestMasterData");
						final String NameInf = dscr;
						runOnUiThread(new Runnable() {
							public void run() {
								if (mProgressDialog != null && mProgressDialog.isShowing()) {
									// The file counter is local to this call, so it restarts at 1
									// in each folder.
									mProgressDialog.setMessage(">>>   " + NameInf + "  " + (++cntProgress[0]));
								}
							}
						});
						Uri uri = fileCopy.getUri();
						try {
							InputStream is = getContentResolver().openInputStream(uri);
							boolean ok = Util.copyFile(is, dstDir.getAbsolutePath(), fileCopy.getName(), 0, null);
							if (!ok) {
								LogDump.e("moveDataA11_WalkTree err can't copy file <" + dstDir + File.separator + fileCopy.getName() + ">");
								return false;
							}
						} catch (Exception e) {
							LogDump.ex("moveDataA11_WalkTree err copy file", e);
							return false;
						}
					}
				}
			}
			return true;
		} catch (Exception e) {
			LogDump.ex("moveDataA11_WalkTree err", e);
		}
		return false;
	}

	/**
	 * Below API 23 there are no runtime permissions, so initialization continues at once.
	 * Otherwise every missing permission is collected together with a readable group name. Storage
	 * is requested only below API 33 and Bluetooth scan/connect only from API 31.
	 */
	private void checkPermissions() {
		LogDump.i("checkPermissions");
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			finalInit();
			return;
		}

		List<String> requestParts = new ArrayList<>();
		if (addPermission(permissionsList, Manifest.permission.CAMERA)) requestParts.add(getString(R.string.permission_photos));
		if (addPermission(permissionsList, Manifest.permission.ACCESS_FINE_LOCATION)) requestParts.add(getString(R.string.permission_fine_location));
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
			boolean add1 = addPermission(permissionsList, Manifest.permission.READ_EXTERNAL_STORAGE);
			boolean add2 = addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (add2 || add1) requestParts.add(getString(R.string.permission_accessing_files));
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			boolean add1 = addPermission(permissionsList, Manifest.permission.BLUETOOTH_SCAN);
			boolean add2 = addPermission(permissionsList, Manifest.permission.BLUETOOTH_CONNECT);
			if (add2 || add1) requestParts.add(getString(R.string.permission_btscan));
		}
		if (permissionsList.size() > 0) {
			if (requestParts.size() > 0) {
				// sprawdzanie czy wyświetlić informację o uprawnieniach
				String msg = getString(R.string.permission_needed) + " " + requestParts.get(0);
				for (int i = 1; i < requestParts.size(); i++)
					msg += ", " + requestParts.get(i);
				AlertBuilderMod altNoExtSD = new AlertBuilderMod(this);
				altNoExtSD.setMessage(msg);
				altNoExtSD.setCancelable(false);
				altNoExtSD.setPositiveButton(getString(R.string.strOK), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						LogDump.i("[OK]");
						funRequestPermissions(permissionsList);
					}
				});
				altNoExtSD.setNegativeButton(getString(R.string.strCANCEL), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						LogDump.i("[CANCEL]");
						// Refusing the explanation leads to the dialog that ends the process.
						cannotProceedDlg(StartMenuActivity.this, getString(R.string.permission_denied));
					}
				});
				mAlertWrapper.start(altNoExtSD);
			} else {
				LogDump.i("checkPermissions -> funRequestPermissions n=" + permissionsList.size());
				funRequestPermissions(permissionsList);
			}
		} else {
			LogDump.i("checkPermissions -> finalInit");
			finalInit();
		}
	}

	/**
	 * The result returns to onRequestPermissionsResult with request code 200.
	 */
	private void funRequestPermissions(List<String> permissionsList) {
		requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
	}

	/**
	 * Appends the permission only when it is not granted and reports whether it was appended.
	 */
	private boolean addPermission(List<String> permissionsList, String permission) {
		if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
			permissionsList.add(permission);
			return true;
		}
		return false;
	}

	static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 200;

	@Override
	public void onRequestPermissionsResult(final int requestCode, String[] permissions,
											  int[] grantResults) {
		if (requestCode == REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS) {
			// Every requested permission starts as DENIED and is overwritten by the reported
			// results. A permission missing from the result keeps the default, and any
			// denial stops the app.
			Map<String, Integer> permissionsPairResult = new HashMap<>();
			for (String perms : permissionsList) {
				permissionsPairResult.put(perms, PackageManager.PERMISSION_DENIED);
			}
			// Sprawdzanie czy uprawnienia zostały przyznane
			for (int i = 0; i < permissions.length; i++){
				permissionsPairResult.put(permissions[i], grantResults[i]);
			}
			for (String perms : permissionsList) {
				if (permissionsPairResult.get(perms) != PackageManager.PERMISSION_GRANTED) {
					cannotProceedDlg(this, getString(R.string.permission_denied));
					return;
				}
			}
			// Runs only after every requested permission has been granted.
			SafetyTestApplication.setNewInstall(this);
			finalInit();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
	}

	/**
	 * From API 28 the LocationManager answers; older versions read the secure LOCATION_MODE
	 * setting, with OFF when it is missing. When location is off and a dialog is allowed, OK opens
	 * the location settings. The method returns the state at call time without waiting for the
	 * user.
	 */
	public static boolean CheckLocationService(final FullScreenActivity activity, boolean allowActionDialog) {
		boolean locationEnabled = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
			locationEnabled = lm.isLocationEnabled();
		} else {
			int locationMode = Settings.Secure.getInt(activity.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
			if (locationMode != Settings.Secure.LOCATION_MODE_OFF) locationEnabled = true;
		}
		if (!locationEnabled && allowActionDialog) {
			AlertBuilderMod altNoExtSD = new AlertBuilderMod(activity);
			altNoExtSD.setMessage(activity.getString(R.string.permission_location_service));
			altNoExtSD.setCancelable(false);
			altNoExtSD.setPositiveButton(activity.getString(R.string.strOK), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					if (dialog != null) dialog.dismiss();
					activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), Constants.SET_LOCATION_MODE);
				}
			});
			mAlertWrapper.start(altNoExtSD);
		}
		return locationEnabled;
	}


	/**
	 * Compares the current date with a fixed timestamp. toDays truncates toward zero, so a clock
	 * 36 hours behind gives -1 and passes, while 48 hours behind gives -2 and shows the dialog
	 * that ends the process.
	 */
	public static boolean checkCurrentDate(final FullScreenActivity activity) {
		Date currDate = Util.getDateNow(false);
		Date lastBuildDate = new Date(1738695032251L); // build time
		long diffInMillisec = currDate.getTime() - lastBuildDate.getTime();
		long dayDifference = TimeUnit.MILLISECONDS.toDays(diffInMillisec);
		LogDump.i("checkCurrentDate: now=" + Util.formatDateTime(currDate, Util.FormatDateTimeMode.DATE_TIME) + " build=" + Util.formatDateTime(lastBuildDate, Util.FormatDateTimeMode.DATE_TIME) + " dayDiff=" + dayDifference);
		if (dayDifference < -1) {
			// Set date error
			cannotProceedDlg(activity, activity.getString(R.string.incorrect_system_date) + "\n(" + Util.formatDateTime(currDate, Util.FormatDateTimeMode.DATE) + ")");
			return false;
		}
		return true;
	}

	/**
	 * Dismissing the dialog ends the process. The OK button has no listener of its own but still
	 * dismisses it. Unlike quit(), the crash-tracking preferences are left untouched.
	 */
	private static void cannotProceedDlg(final FullScreenActivity activity, String msg) {
		LogDump.i("cannotProceedDlg");
		AlertBuilderMod altNoExtSD = new AlertBuilderMod(activity);
		altNoExtSD.setMessage(msg);
		altNoExtSD.setPositiveButton(activity.getString(R.string.strOK), null);

		altNoExtSD.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override public void onDismiss(DialogInterface unBoundServiceConnection) {
				LogDump.i("DLG END");
				ConnectionAdapter.DismissConnectionAdapter();
				LogDump.i("=====STOP LOG =====");
				LogDump.flushDump();
				LogDump.setDumpOn(null, false, false);
				System.exit(0);
			}
		});
		mAlertWrapper.start(altNoExtSD);
	}

}
