/*
 * Runs the screen on which a test sequence, a single measurement or an RPE calibration proceeds
 * step by step. The PollingMeasurementUpdater calls changeLayout, the setTexts overloads and
 * showResultScreen, and most of that work is posted to the UI thread. Play, Reset, back and
 * probe-button input become calls on that updater or on the listeners it registers. onCreate fixes
 * the mode and reads the start-screen extras, and onPostCreate creates or reattaches the updater.
 * SaveMeasurements stores the results, then exitView chooses an automatic PDF, a periodic backup
 * or finishing; static state outlives re-creation and initVars clears it only on a fresh start.
 */
package de.quavinex.bluetooth1st.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.adapter.MeasurementResultListAdapter;
import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAdapter;
import de.quavinex.bluetooth1st.bluetooth.tester.DevOptions;
import de.quavinex.bluetooth1st.db.ApplianceData;
import de.quavinex.bluetooth1st.db.ApplianceDataSource;
import de.quavinex.bluetooth1st.db.DefaultRepository;
import de.quavinex.bluetooth1st.db.IDNumberCaptionsDataSource;
import de.quavinex.bluetooth1st.db.MeasurementDatabaseData;
import de.quavinex.bluetooth1st.db.TestResultHeaderData;
import de.quavinex.bluetooth1st.db.TestResultHeaderDataSource;
import de.quavinex.bluetooth1st.db.TestResultItemDataSource;
import de.quavinex.bluetooth1st.enumerate.ApplianceNormType;
import de.quavinex.bluetooth1st.enumerate.ApplianceProfileType;
import de.quavinex.bluetooth1st.enumerate.MeasurementSettingType;
import de.quavinex.bluetooth1st.enumerate.RcdIDN;
import de.quavinex.bluetooth1st.enumerate.RcdType;
import de.quavinex.bluetooth1st.enumerate.RpeModeType;
import de.quavinex.bluetooth1st.list_items.MeasurementSettingResult;
import de.quavinex.bluetooth1st.list_items.MeasurementSettingResultItem;
import de.quavinex.bluetooth1st.list_items.MeasurementsResultListItem;
import de.quavinex.bluetooth1st.list_items.UIItemsDimensions;
import de.quavinex.bluetooth1st.measurement.MeasurementResultHolder;
import de.quavinex.bluetooth1st.measurement.PollingMeasurementUpdater;
import de.quavinex.bluetooth1st.measurement.PollingMeasurementUpdaterBluetooth;
import de.quavinex.bluetooth1st.measurement.PollingMeasurementUpdaterDemo;
import de.quavinex.bluetooth1st.measurement.sequence.MeasurementConfiguration;
import de.quavinex.bluetooth1st.measurement.sequence.MeasurementType;
import de.quavinex.bluetooth1st.pdf.GenerateReportActivity;
import de.quavinex.bluetooth1st.pm.PmTree;
import de.quavinex.bluetooth1st.pm.PmTreeMaker;
import de.quavinex.bluetooth1st.util.AlertBuilderMod;
import de.quavinex.bluetooth1st.util.AlertWrapper;
import de.quavinex.bluetooth1st.util.Constants;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.ProbeBTN;
import de.quavinex.bluetooth1st.util.SizeAdjuster;
import de.quavinex.bluetooth1st.util.Util;
import de.quavinex.bluetooth1st.view.MeasurementViewHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Activity für die Durchführung und Anzeige der Messungen.
 */
public class MeasurementsActivity extends MeasurementSettingsBoxesActivity implements MeasurementViewHandler, View.OnClickListener {

    /**
     * UI dimensions are taken from the application once for the class; ShowBigGif multiplies the
     * reference scheme height by its schema scale to size the enlarged animation.
     */
    private static final UIItemsDimensions dim = SafetyTestApplication.getUiItemsDimensions();
    /**
     * One dialog wrapper is shared by every instance because it is static. onCreate binds it to
     * the current activity through alertWrapperInit, every dialog goes through showAlertDialog and
     * then start, and onDestroy calls destroy on it.
     */
    private static final AlertWrapper mAlertWrapper = new AlertWrapper();
    /**
     * The updater hands this listener in through setBackRequestedListener. Because it is static, a
     * re-created activity still holds it. Every leaving path calls it with a null view: the back
     * press, errStop without saving, and onBackPressedFinalize2.
     */
    private static View.OnClickListener backRequestedListener;								// Eventlistener für Zurück-Button
    /**
     * Advances the sequence to the next step. The Play button, the Reset button for jump and OK/F
     * questions, and the repeat dialog all call it instead of talking to the updater directly.
     */
    private static View.OnClickListener playClickedListener;								// Eventlistener for Play-Button
    private static MeasurementResultListAdapter resultListAdapter;							// Adapter der Ergebnisliste
    /**
     * Static so that a running measurement thread survives a configuration change. onPostCreate
     * only creates it when it is null and otherwise re-points it to the new activity with
     * setViewHandler. onDestroy stops it and sets it to null only when the activity is really
     * finishing.
     */
    private static PollingMeasurementUpdater updater;										// Task um Messwerte abzufragen und zu updaten
    /**
     * In test-sequence mode this comes from the "measurement_settings" extra; in calibration and
     * single-measurement mode it is an empty MeasurementSettingResult. getSettings therefore does
     * not return null after onCreate has reached that point, and the title, the RCD suffix and the
     * calibration-warning check all read it.
     */
    private static MeasurementSettingResult measurementSettingsResult; // Settings der Messung
    /**
     * When the start screen passes "sicht_STOP", onCreate marks the test as interrupted at once.
     * showResultScreenOnThread later turns an interrupted test into an F result with the
     * interrupted text in the remark.
     */
    private static boolean inSichtSTOP = false;											// true: Abbruch nach Sichtprüfung

    // Daten aus Sichtkontrolle - Startseite
    private static boolean sichtResult = true;												// Sicht ok --> true
    /**
     * The start screen passes this as a serializable int array. setGlobalMeasurementDataList hands
     * it to addSichtData together with nSicht6 and visQuestions, and that data is placed first in
     * the stored data list.
     */
    private static int[] sichtOkList = null;                                                // Liste der Ergebnisse der Sichtpruefungen
    /**
     * These three fields share one life cycle: initVars resets them to funkNONE. For the matching
     * QST_OKF step they become funkOK through Play or a short probe press, and funkF through Reset
     * or a long probe press. setGlobalMeasurementDataList stores only the ones that are not
     * funkNONE.
     */
    private static funkOkResultVal funkOkResult = funkOkResultVal.funkNONE;					// Funktionskontrolle bestanden?
    private static funkOkResultVal beleuOkResult = funkOkResultVal.funkNONE;				// Aktuelles Messergebnis für BELEUCHTUNG ok?
    private static funkOkResultVal stvoOkResult = funkOkResultVal.funkNONE;					// Ergebnis für STVO-konform ?

    /**
     * Becomes true only after showResultScreenOnThread has saved the finished test. A later failed
     * save or a back-without-saving clears it. exitView and onBackPressed use it to decide between
     * saving and exiting, and a PDF/backup step, or just finishing.
     */
    private static boolean isResult = false;												// Ergebnis wurde gespeichert
    /**
     * Set by the setTexts overloads that drive the top indicator and cleared whenever a new step
     * is laid out. When Play is pressed on a measurement step that has not reported OK, onClick
     * asks whether to repeat the step instead of simply advancing.
     */
    private static boolean isStepResultOK = false;                                            // OK- Ergebnis für den aktuellen Step
    private static boolean isPrintedPDF = false;                                            // PDF wurde schon gedruckt
    /**
     * Each array holds animation resource ids: index 0 is shown in the small scheme view and index
     * 1, when present and non-zero, is the enlarged version used by ShowBigGif. lastGifResourceId
     * is only replaced by arrays with more than one entry, so setGifResource(null) can restore the
     * step animation after a temporary one-image array.
     */
    private static int[] lastGifResourceId = {0, 0};        								// zuletzt gesetzte Animation des Steps
    private static int[] currGifResourceId = {0, 0};        								// aktuell angezeigte Animation

    /**
     * Timer for autoPLAY steps. checkAutoPlay starts it at the first OK result, presses Play once
     * more than 1000 ms have passed, and drops it whenever a non-OK result arrives, so the 1000 ms
     * must be a run of OK results.
     */
    private static long autoPlayTime = 0;													// auto-play: Zeit der Aktivierung
    private static boolean autoPlayActivated = false;										// auto-play: Programm aktiviert
    /**
     * While blockButtonPlay has set this, checkAutoPlay only disables Play and returns.
     * lastEnabledButtonPlay records the last state requested through showButtonPlay, so
     * blockDisableRestoreButtonPlay can restore it.
     */
    private static boolean blockedButtonPlay = false;										// Play-Button blockiert
    private static boolean lastEnabledButtonPlay = false;									// lastButtonPlay, wenn blockiert
    /**
     * Zero means no result has been read since the last reset. checkAutoPlay stores the time of
     * the first result and uses it for two waits: a failing result keeps Play disabled for the
     * first 5000 ms, and plain steps enable Play after 2000 ms.
     */
    private static long lastTimeResultRead = 0L;											// Zeit des ersten gelesenen Ergebnisses
    /**
     * The step whose layout is on screen. Each setTexts overload compares the incoming measurement
     * type with this one and ignores updates meant for another step. adjustButtonsRpe does nothing
     * while it is null.
     */
    private static MeasurementConfiguration currentlySetMeasurement = null;	// Aktuelle Messung
    /**
     * Both flags are read from the last procedure in onCreate. Both true is rejected as an
     * internal error, and both false means a full test sequence with appliance, header and saving.
     */
    private static boolean inCalibrationRpe = false;										// Im MODE Kalibrierung
    private static boolean inSingleMeasurement = false;										// true: Einzelmessung
    /**
     * True from onPause until onResume, and also set when the activity is destroyed without
     * finishing. showAlertDialog refuses to open dialogs meanwhile and returns false, so callers
     * must undo any updater lock they took for the dialog.
     */
    private static boolean inPause = false;													// paused?
    /**
     * Guards onBackPressed against a second press while the first is still being handled. It is
     * cleared again only when the stop dialog is dismissed without stopping, or when saving a
     * finished result fails.
     */
    private static boolean lockedBack = false;												// true: off 'back' button
    /**
     * Remembers whether the user chose the enlarged results panel. ShowBigResults(true) and
     * HideBigResults(true, ...) update it, and setResultsPanels restores that choice after the
     * layout or the animation changes.
     */
    private static boolean isBigResultsPanelON = false;                                        // true - results panel is shown as big

    /**
     * Number passed with the "sicht6" extra. It is only logged and handed to addSichtData when the
     * result list is built.
     */
    int nSicht6 = 0;

    /**
     * Question texts from the "visQuestions" extra. onCreate replaces a missing extra with an
     * empty list, so addSichtData always receives a list.
     */
    List<String> visQuestions = new ArrayList<>();                                    // List of questions from the visual check

    /**
     * Number of saved tests after which SaveSafeBackup runs a database export. It is compared with
     * a counter that is persisted in the profile, not kept in memory.
     */
    private static int NumberOfTestsBeforeSafeBackup_MAX = 20;								// number of tests before performing safe-backup

    /**
     * Three-state answer for the FUNK_OK, BELEU_OK and STVO_OK questions: funkNONE means not asked
     * or not answered, funkOK passed, funkF failed.
     */
    public enum funkOkResultVal {
        funkNONE, funkOK, funkF
    }

    /**
     * When false, tapping the small results panel does nothing, ShowBigGif keeps the enlarged
     * image hidden, and HideBigGif does not bring back the small scheme views.
     * adjustLayoutToMeasurementType sets it per step type, and the result screen clears it.
     */
    private boolean result_gif_Panels_enabled = false;										// results panels and gifs are enabled
    /**
     * Keeps the small results panel visible in HideBigResults even when enlarging is disabled, as
     * for question, text and check steps. Manual-input steps and the result screen clear it so the
     * panel stays hidden.
     */
    private boolean result_gif_Panel_present = false;										// results panel is just present (maybe temporary disabled))
    /**
     * Set after the first failed save. From then on saving is not attempted again: the protocol
     * button does nothing, and End, back and the PDF result leave without another write.
     */
    private boolean displayedErrorForSaveMeasurements = false;
    /**
     * Copy of the appliance record taken before its first update in this test. If a later check in
     * SaveMeasurements fails, the record is written back from this copy.
     */
    private ApplianceData applianceDataOrg = null; 											// apliance data original // used for reseting info into device data after failed test

    /**
     * Set once a header has been written. It is cleared on a fresh start and when the periodic
     * backup is not yet due.
     */
    private boolean isDataBaseModifiedForAutoBackup = false;     //czy cokolwiek sie zmienilo w danych

    /**
     * Remembers whether the report activity was started automatically. onActivityResult uses it to
     * leave the screen even when an automatic report was cancelled, while a cancelled manual
     * report keeps the screen open.
     */
    private boolean lastMakePDF_autoPDF = false;

    /**
     * Reset der Vars.
     */
    private void initVars() {
        // Clears the per-test state held in static fields. onCreate calls this only when there is
        // no saved state, so a re-created activity continues the running test with its values
        // intact.
        funkOkResult = funkOkResultVal.funkNONE;
        beleuOkResult = funkOkResultVal.funkNONE;
        stvoOkResult = funkOkResultVal.funkNONE;
        isResult = false;
        isStepResultOK = false;
        lastGifResourceId = new int[]{0, 0};
        currGifResourceId = new int[]{0, 0};
        autoPlayTime = 0;
        lastTimeResultRead = 0;
        autoPlayActivated = false;
        blockedButtonPlay = false;
        currentlySetMeasurement = null;

        // Resets the application-held value set through setWasIdiffERR, so a value left over from
        // a previous test does not carry into this one.
        SafetyTestApplication.setWasIdiffERR(0);

        isBigResultsPanelON = false;
        isPrintedPDF = false;
        displayedErrorForSaveMeasurements = false;
        // Dropping the snapshot makes SaveInfoInApplianceData take a fresh copy of the appliance
        // before this test first updates it.
        applianceDataOrg = null;
    }

    /**
     * Initialisiert die Activity und übernimmt die Daten aus dem Start-Bildschirm.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogDump.i("=== onCreate " + (savedInstanceState == null ? "NEW" : "reopen"));
        LogDump.i("initial CustomerNumber=<" + SafetyTestApplication.getLastCustomerNumber() + "> IDNumber=<" + SafetyTestApplication.getLastIDNumber() + ">");
        LogDump.i("initial ProcedureNameType: " + SafetyTestApplication.getLastProcedureNameType());

        // On a re-created activity the static state of the running test must survive, so it is
        // only cleared on a fresh start.
        if (savedInstanceState == null) {
            initVars();
        }

        // The wrapper is static and outlives activities, so it is bound again to this instance on
        // every creation before any dialog can be shown.
        alertWrapperInit(this, mAlertWrapper);
        inPause = false;
        lockedBack = false;

        // A fresh start also resets the application-wide options of the previous test. The header
        // becomes null, and SaveMeasurements treats a null header as nothing to save until
        // initGlobalTestResultHeaderData creates one.
        if (savedInstanceState == null) {
            SafetyTestApplication.setTestResultHeaderData(null);
            SafetyTestApplication.setTestInterrupted(false);

            SafetyTestApplication.setRpe10A(false);
            SafetyTestApplication.resetRiso1500V(this);
            SafetyTestApplication.resetDeltaP(this);
            SafetyTestApplication.setZange(SafetyTestApplication.ZANGE_SEL.ZANGE_Id);
            SafetyTestApplication.setJsonUmpolungUsed(false);
            isDataBaseModifiedForAutoBackup = false;
        }

        // Allows the calibration warning once per creation. checkCalibrationWarning clears this
        // after showing it, and adjustButtonsRpe uses the flag to choose between the
        // calibration-error button and the PE30V button.
        SafetyTestApplication.setShowCalibrationWarning(true);

        ApplianceProfileType profileType = SafetyTestApplication.getLastProfileType();

        // Initial state of the Idiff limit question. It is IDL_not_set only for norm NORM_07012
        // with profile SKIakt, SKIzange or Festanschluss, and IDL_10mA_OFF in every other case.
        if (SafetyTestApplication.getLastProcedureNameType().getNorm().equals(ApplianceNormType.NORM_07012)) {
            // SKIakt / SKIzange / Festanschluss - IdiffLim10mA - nicht gesetzt
            if (
                    profileType.equals(ApplianceProfileType.PROFILE_SKIakt) ||
                            profileType.equals(ApplianceProfileType.PROFILE_SKIzange) ||
                            profileType.equals(ApplianceProfileType.PROFILE_Festanschluss)
                    )
                SafetyTestApplication.setIdiffLim10mA(SafetyTestApplication.statIdiffLim10mA.IDL_not_set);
            else
                SafetyTestApplication.setIdiffLim10mA(SafetyTestApplication.statIdiffLim10mA.IDL_10mA_OFF);
        } else
            SafetyTestApplication.setIdiffLim10mA(SafetyTestApplication.statIdiffLim10mA.IDL_10mA_OFF);

        setContentView(R.layout.activity_measurements);

        // When the date check fails, onCreate stops here, before the mode is read and before any
        // button listener is attached.
        if (!StartMenuActivity.checkCurrentDate(this)) {
            return;
        }

        Intent intent = getIntent();

        // The two modes come from the last chosen procedure and exclude each other. With both
        // false the screen runs a full test sequence.
        inCalibrationRpe = SafetyTestApplication.isLastProcedureNameTypeCalibrationRpe();
        inSingleMeasurement = SafetyTestApplication.isLastProcedureNameTypeSingleMeasurement();
        if (inCalibrationRpe && inSingleMeasurement) {
            // Contradictory modes are reported with an internal error number in a toast. The
            // screen then exits without saving, since nothing has been stored yet.
            Util.makeLogToast(this, getString(R.string.internal_error) + "9001", Toast.LENGTH_LONG).show();
            exitView(false);
            return;
        }

        LogDump.i("Mode = " + (inCalibrationRpe ? "inCalibrationRpe" : (inSingleMeasurement ? "inSingleMeasurement" : "test-sequence")));

        // Data from "Start-Screen" (test-sequence only)
        if (!inCalibrationRpe && !inSingleMeasurement) { // test-sequence
            // Only a test sequence carries the start-screen data: settings, the overall visual
            // result, the per-item result list, extra question texts and the stop flag.
            measurementSettingsResult = (MeasurementSettingResult) intent.getSerializableExtra("measurement_settings");
            // Sicht-Result
            sichtResult = intent.getBooleanExtra("sicht_result", false);
            LogDump.i("initial sichtResult: " + sichtResult);
            // Ergebnisse der Sicht-Tests
            sichtOkList = (int[]) intent.getSerializableExtra("sichtOkList");
            {
                String out = "";
                for (int k : sichtOkList) out += k + " ";
                LogDump.i("initial sichtOkList: " + out);
            }
            { // визуальные данные
                nSicht6 = intent.getIntExtra("sicht6", 0);
                LogDump.i("initial nSicht6 = " + nSicht6);
                // The list arrives as a serializable extra. A missing extra becomes an empty list
                // so later code can pass it on without a null check.
                visQuestions = (List<String>) intent.getSerializableExtra("visQuestions");
                if (visQuestions == null) {
                    visQuestions = new ArrayList<>();
                }
            }
            // Sicht-STOP
            inSichtSTOP = intent.getBooleanExtra("sicht_STOP", false);
            // A stop on the start screen is recorded as an interrupted test before any step runs.
            // The final result is then forced to F in showResultScreenOnThread.
            if (inSichtSTOP) {
                SafetyTestApplication.setTestInterrupted(true);
                LogDump.i("initial inSichtSTOP = true");
            }
        } else // empty
            measurementSettingsResult = new MeasurementSettingResult();

        // Logs every setting that has a primary value, adding the secondary value when there is
        // one. Entries without a primary value are skipped.
        for (Map.Entry<MeasurementSettingType, MeasurementSettingResultItem> entry : measurementSettingsResult.getSettings().entrySet()) {
            if (entry.getValue().getSingleResult() == null) continue;
            if (entry.getValue().getSecondaryResult() != null)
                LogDump.i("initial settings: " + entry.getKey() + "=<" + entry.getValue().getSingleResult() + "> <" + entry.getValue().getSecondaryResult() + ">");
            else
                LogDump.i("initial settings: " + entry.getKey() + "=<" + entry.getValue().getSingleResult() + "> ");
        }

        // Looks up the appliance for the last customer and ID number. Its location becomes the
        // last measured location; everything else in this block only builds a log line.
        ApplianceDataSource applianceDataSource = new ApplianceDataSource(this, DefaultRepository.getInstance(this));
        ApplianceData applianceData = null;
        if (applianceDataSource.open()) {
            applianceData = applianceDataSource.getFoundApplianceData(SafetyTestApplication.getLastCustomerNumber(), SafetyTestApplication.getLastIDNumber());
            applianceDataSource.close();
            if (applianceData != null) {
                SafetyTestApplication.setsLastMeasuredLocation(applianceData.getLocation());
                String txt = "initial appliance: ";
                for (Map.Entry<ApplianceDataSource.columnType, ApplianceDataSource.ApplianceDataSourceColumn> entry : ApplianceDataSource.allColumns.entrySet()) {
                    {
                        String s = entry.getValue().columnName;
                        // Column names are cut to their first 7 characters for the log. For
                        // example, "Location_x" would be logged as "Locatio".
                        if (s.length() > 7) s = s.substring(0, 7);
                        txt += s;
                    }
                    {
                        String s = "";
                        // For the User1, User2 and User3 columns the log adds the caption from
                        // IDNumberCaptionsDataSource in brackets, prefixed with "*" when the
                        // Mandatory value of that caption is above zero.
                        if (entry.getKey().equals(ApplianceDataSource.columnType.User1)) s = "User1";
                        else if (entry.getKey().equals(ApplianceDataSource.columnType.User2)) s = "User2";
                        else if (entry.getKey().equals(ApplianceDataSource.columnType.User3)) s = "User3";
                        if (!s.isEmpty()) {
                            txt += "[";
                            if (IDNumberCaptionsDataSource.getFoundIDNumberCaptionsInt(
                                    s, IDNumberCaptionsDataSource.columnType.Mandatory, false, 0) > 0
                            )
                                txt += "*";
                            txt += IDNumberCaptionsDataSource.getFoundIDNumberCaptionsString(
                                    s, IDNumberCaptionsDataSource.columnType.NewCaption
                            ) + "]";
                        }
                    }
                    txt += "=<" + ApplianceDataSource.ApplianceStringByType(applianceData, entry.getKey(), Util.FormatDateTimeMode.DB) + "> ";
                }
                LogDump.i(txt);
            }
        }

        // Init adapter
        resultListAdapter = new MeasurementResultListAdapter(this, R.layout.measurements_check_list_item);
        // The adapter is recreated on every creation and attached to the list. The result lists
        // pushed by the updater are later shown through setList.
        final ListView listView = (ListView) findViewById(R.id.measurements_result_list);
        listView.setAdapter(resultListAdapter);

        // Button: play
        findViewById(R.id.button_play).setOnClickListener(this);

        // Camera, protocol and End exist only for a test sequence, because only a test sequence
        // has a result header to store.
        if (!inCalibrationRpe && !inSingleMeasurement) { // test-sequence

            // TestResultHeader - Erste Teile fuer Ergebnis-Speicherung erzeugen
            if (!TestResultHeaderDataSource.initGlobalTestResultHeaderData(this, DefaultRepository.getInstance(this))) {
                // initGlobalTestResultHeaderData failed, and the shown message is the
                // empty-ID-number text. Any exception from the toast is swallowed so the screen
                // still exits, without saving.
                try {
                    Util.makeLogToast(this, getString(R.string.empty_IDNumber), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }
                exitView(false);
                return;
            }
            // Starts with an empty data list. SaveMeasurements refuses to keep a header while this
            // list is empty, so nothing can be committed before showResultScreenOnThread fills it.
            SafetyTestApplication.setMeasurementDatabaseDataList(new ArrayList<MeasurementDatabaseData>());

            findViewById(R.id.button_camera).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Polling is locked while the photo screen is open, and onActivityResult
                    // unlocks it again for IMAGE_CAPTURE. The photo screen works on the same
                    // picture list that is later saved with the header.
                    LogDump.i("[CAMERA]");
                    Util.hideKeyboard(MeasurementsActivity.this);
                    if (updater != null) updater.lockUpdate(PollingMeasurementUpdater.LOCK_MODE.Lock);
                    SafetyTestApplication.setPhotosActivityListOfPictures(SafetyTestApplication.getMeasurementListOfPictures());
                    Intent intent = new Intent(MeasurementsActivity.this, PhotosActivity.class);
                    intent.putExtra("title", getString(R.string.photosForMeasuring) + " " + SafetyTestApplication.getLastIDNumber());
                    intent.putExtra("photoUseTestDate", true);
                    startActivityForResult(intent, Constants.IMAGE_CAPTURE); // request code: photos
                }
            });

            // ---- Button Protokoll
            findViewById(R.id.button_protocol).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    LogDump.i("[PROTOCOL]");
                    Util.hideKeyboard(MeasurementsActivity.this);
                    // Saves the header without result items and then opens the report. If a save
                    // has already failed once, the tap is ignored; if this save fails, that is
                    // remembered.
                    if (!displayedErrorForSaveMeasurements) {
                        if (SaveMeasurements(false))
                            makePDF(false);
                        else
                            displayedErrorForSaveMeasurements = true;
                    }
                }
            });
            // ---- Button Daten uebernehmen
            findViewById(R.id.button_end).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    LogDump.i("[END]");
                    // Disabled at once so a second tap cannot start a second save while this one
                    // runs.
                    findViewById(R.id.button_end).setEnabled(false);
                    Util.hideKeyboard(MeasurementsActivity.this);

                    // After an earlier failed save the screen is left without saving again.
                    // Otherwise a successful save leads to exitView(true), which is the only call
                    // that allows the automatic PDF.
                    if (displayedErrorForSaveMeasurements) {
                        exitView(false);
                    } else {
                        if (SaveMeasurements(false)) {
                            exitView(true);
                        } else {
                            displayedErrorForSaveMeasurements = true;
                        }
                    }
                }
            });
        }

        // The 10A, voltage, DeltaP and Zange controls exist outside calibration mode. On a fresh
        // start their values are reset; on re-creation the images are drawn from the values the
        // application still holds.
        if (!inCalibrationRpe) { // nicht im Kalibrier-Modus

            // Init 10A-Settings
            if (savedInstanceState == null)
                SafetyTestApplication.setRpe10A(false);
            ((ImageButton) findViewById(R.id.button_10a)).setImageResource(SafetyTestApplication.getRpe10A() ? R.drawable.button_10a_on : R.drawable.button_10a_off);
            findViewById(R.id.button_10a).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    LogDump.i("[10A]");
                    Util.hideKeyboard(MeasurementsActivity.this);
                    // Toggles the 10A setting and swaps the image to match.
                    SafetyTestApplication.setRpe10A(!SafetyTestApplication.getRpe10A());
                    if (SafetyTestApplication.getRpe10A())
                        ((ImageButton) findViewById(R.id.button_10a)).setImageResource(R.drawable.button_10a_on);
                    else
                        ((ImageButton) findViewById(R.id.button_10a)).setImageResource(R.drawable.button_10a_off);
                }
            });
            // Init 1500V/2500V-Setting
            if (savedInstanceState == null)
                SafetyTestApplication.resetRiso1500V(this);
            ((ImageButton) findViewById(R.id.button_1500v)).setImageResource(SafetyTestApplication.getRiso1500V() == 1 ? R.drawable.button_1500v
                    : (SafetyTestApplication.getRiso1500V() == 2 ? R.drawable.button_2500v : R.drawable.button_500v));
            // Cycles the insulation voltage setting 0, 1, 2. For example, 0 becomes 1, 2 becomes 3
            // and wraps to 0, and 1 becomes 2 only when the ISO_2500V option is on, otherwise it
            // wraps to 0. Images: 1 shows button_1500v, 2 shows button_2500v, anything else shows
            // button_500v.
            findViewById(R.id.button_1500v).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    Util.hideKeyboard(MeasurementsActivity.this);
                    int riso1500V = SafetyTestApplication.getRiso1500V();
                    riso1500V++;
                    // The && binds tighter than ||, so this reads: above 2, or above 1 when the
                    // ISO_2500V option is off.
                    if (riso1500V > 2 || riso1500V > 1 && !SafetyTestApplication.getDevOption(DevOptions.optionType.ISO_2500V)) {
                        riso1500V = 0;
                    }
                    LogDump.i("[1500V] " + SafetyTestApplication.getRiso1500V() + " -> " + riso1500V);
                    SafetyTestApplication.setRiso1500V(riso1500V);
                    if (SafetyTestApplication.getRiso1500V() == 1)
                        ((ImageButton) findViewById(R.id.button_1500v)).setImageResource(R.drawable.button_1500v);
                    else if (SafetyTestApplication.getRiso1500V() == 2)
                        ((ImageButton) findViewById(R.id.button_1500v)).setImageResource(R.drawable.button_2500v);
                    else
                        ((ImageButton) findViewById(R.id.button_1500v)).setImageResource(R.drawable.button_500v);
                }
            });
            // Init DeltaP-Setting
            if (savedInstanceState == null)
                SafetyTestApplication.resetDeltaP(this);
            ((ImageButton) findViewById(R.id.button_deltap)).setImageResource(SafetyTestApplication.getDeltaP_running() ? R.drawable.button_deltap_pause : R.drawable.button_deltap_play);
            findViewById(R.id.button_deltap).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    LogDump.i("[DeltaP]");
                    Util.hideKeyboard(MeasurementsActivity.this);
                    // Only the running state is flipped here. setDeltaP_running receives the
                    // activity.
                    SafetyTestApplication.setDeltaP_running(MeasurementsActivity.this, !SafetyTestApplication.getDeltaP_running());
                }
            });
            // Init ZangeSetting
            if (savedInstanceState == null)
                SafetyTestApplication.setZange(SafetyTestApplication.ZANGE_SEL.ZANGE_Id);
            findViewById(R.id.button_zange).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    LogDump.i("[ZANGE]");
                    Util.hideKeyboard(MeasurementsActivity.this);
                    // Moves to the next Zange selection and shows its scheme image through
                    // showZangeGif.
                    SafetyTestApplication.switchZange();
                    showZangeGif();
                }
            });
        }

        // ---- Button Reset
        findViewById(R.id.button_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogDump.i("[RESET]");
                Util.hideKeyboard(MeasurementsActivity.this);
                // Reset depends on the current step. A jump question takes the jump and advances;
                // a manual-input step ignores the tap; an OK/F question records F and advances; a
                // measurement or check step restarts through doReset. Without an updater or a
                // current step nothing happens except clearing the autoplay timers.
                if (updater != null) {
                    MeasurementConfiguration curMeasurementConfiguration = updater.getCurrentItem();
                    if (curMeasurementConfiguration != null) {
                        if (curMeasurementConfiguration.getMeasurementType().isTypeQST_PLAY_JUMP()) {
                            LogDump.i("QST_PLAY_JUMP <- Jump");
                            // The jump parameters are set on the configuration before advancing,
                            // so the Reset button, drawn as a plus for this step type, leads to
                            // the jump path.
                            curMeasurementConfiguration.setJumpSingleParamsYN();
                            playClickedListener.onClick(v);
                        } else if (curMeasurementConfiguration.getMeasurementType().isTypeMAN()) {
                            LogDump.i("ignored for " + curMeasurementConfiguration.getMeasurementType());
                            return;
                        } else if (curMeasurementConfiguration.getMeasurementType().isTypeQST_OKF()) {
                            // The answer is stored before advancing, so
                            // setGlobalMeasurementDataList later finds it.
                            if (curMeasurementConfiguration.getMeasurementType().equals(MeasurementType.BELEU_OK)) {
                                LogDump.i("BELEU_OK <- F");
                                beleuOkResult = funkOkResultVal.funkF;
                            } else if (curMeasurementConfiguration.getMeasurementType().equals(MeasurementType.STVO_OK)) {
                                LogDump.i("STVO_OK <- F");
                                stvoOkResult = funkOkResultVal.funkF;
                            } else if (curMeasurementConfiguration.getMeasurementType().equals(MeasurementType.FUNK_OK)) {
                                LogDump.i("FUNK_OK <- F");
                                funkOkResult = funkOkResultVal.funkF;
                            }
                            playClickedListener.onClick(v);
                        } else if (curMeasurementConfiguration.isMeasurementStep() || curMeasurementConfiguration.isCheckStep()) {
                            updater.doReset();
                        }
                    }
                }
                // Clearing both values makes the next result restart the autoplay delay and the
                // 5000 ms and 2000 ms waits in checkAutoPlay.
                autoPlayActivated = false;
                lastTimeResultRead = 0;
            }
        });

        // Animated scheme
        findViewById(R.id.animated_scheme_image_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogDump.i("[SMALL GIF]");
                Util.hideKeyboard(MeasurementsActivity.this);
                // Tapping the small animation opens its enlarged version; ShowBigGif itself
                // decides whether one exists.
                ShowBigGif();
            }
        });
        findViewById(R.id.big_gif).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogDump.i("[BIG GIF]");
                Util.hideKeyboard(MeasurementsActivity.this);
                // Tapping the enlarged animation closes it and brings back the small views.
                HideBigGif();
            }
        });
        // results panel
        findViewById(R.id.measurements_results_panel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogDump.i("[SMALL RESULTS]");
                Util.hideKeyboard(MeasurementsActivity.this);
                // The small results panel is enlarged only on steps that enable it, and the choice
                // is remembered for later steps.
                if (result_gif_Panels_enabled) {
                    ShowBigResults(true);
                }
            }
        });
        findViewById(R.id.measurements_results_panel_big).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogDump.i("[BIG RESULTS]");
                Util.hideKeyboard(MeasurementsActivity.this);
                // Shrinking the panel also remembers the choice, so setResultsPanels keeps it
                // small on later steps.
                HideBigResults(true, false);
            }
        });

        // Sizes buttons and texts, then draws the settings boxes from the current settings.
        adjustItems();
        adjustSettingItems();
        redrawSettingsOnUI(measurementSettingsResult);
        // Releases every lock held on a reused updater, so locks taken by the previous instance,
        // such as for the camera or a dialog, are not left held after re-creation.
        if (updater != null)
            updater.lockUpdate(PollingMeasurementUpdater.LOCK_MODE.ReleaseAll);
    }


    /**
     * Shows Zange-state
     */
    private void showZangeGif() {
        // Maps the Zange selection to its scheme image. Any other value, such as ZANGE_none,
        // leaves zImg at 0, and the shown image stays unchanged.
        int zImg = 0;
        switch (SafetyTestApplication.getZange()) {
            case ZANGE_I1:
                zImg = R.drawable.sch_zange1;
                break;
            case ZANGE_I2:
                zImg = R.drawable.sch_zange2;
                break;
            case ZANGE_I3:
                zImg = R.drawable.sch_zange3;
                break;
            case ZANGE_Id:
                zImg = R.drawable.sch_zange4;
                break;
        }
        if (zImg > 0) {
            // A one-entry array is passed on purpose. setGifResource does not store it as the
            // restorable step animation, and ShowBigGif refuses to enlarge it because index 1 is
            // missing.
            setGifResource(new int[]{zImg});
        }
    }


    /**
     * Shows a bigger gif and hides results panel
     */
    private void ShowBigGif() {
        LogDump.i("ShowBigGif()");
        // Only animations with a non-zero enlarged resource at index 1 can be enlarged; a
        // one-entry Zange image or {0,0} returns here.
        if (currGifResourceId.length < 2 || currGifResourceId[1] == 0) {
            LogDump.i("ShowBigGif not applied");
            return;
        }

        // The enlarged results panel and the enlarged image share the space, so the panel is
        // shrunk first and that choice is remembered.
        HideBigResults(true, false);

        ImageView imgViewBig = (ImageView) findViewById(R.id.big_gif);
        int height = 0;
        int width = 0;

        imgViewBig.setImageResource(currGifResourceId[1]);
        // The target height comes from a fixed reference drawable times the schema scale, and the
        // width keeps the animation's aspect ratio. For example, a reference height of 200 with
        // scale 1.5 gives 300, and a 400×250 animation then becomes 480×300.
        height = getResources().getDrawable(R.drawable.scheme_washmaschine).getIntrinsicHeight();

        Drawable drawable = getResources().getDrawable(currGifResourceId[1]);
        width = drawable.getIntrinsicWidth();
        int gifHeight = drawable.getIntrinsicHeight();

        double scaledHeight = height * dim.getSchemaScale();

        RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) imgViewBig.getLayoutParams();
        para.width = (int) (width * scaledHeight / gifHeight);
        para.height = (int) scaledHeight;

        imgViewBig.setLayoutParams(para);
        // The enlarged image is only made visible when enlarging is enabled, but the small scheme
        // views are hidden in either case.
        if (result_gif_Panels_enabled)
            imgViewBig.setVisibility(View.VISIBLE);
        findViewById(R.id.panel_item_schema_image).setVisibility(View.INVISIBLE);
        findViewById(R.id.animated_scheme_image_view).setVisibility(View.INVISIBLE);
        // Settings boxes are redrawn with null while the enlarged image is shown; HideBigGif draws
        // them again from the real settings.
        redrawSettingsOnUI(null);
    }


    /**
     * Hides the bigger gif and shows the small scheme images again
     */
    private void HideBigGif() {
        LogDump.i("HideBigGif()");
        ImageView img = (ImageView) findViewById(R.id.big_gif);
        // Only an image that is actually shown is cleared and hidden, so the settings are redrawn
        // only on a real change.
        if (img.getVisibility() != View.GONE) {
            img.setImageResource(R.drawable.sch_empty);
            img.setVisibility(View.GONE);
            redrawSettingsOnUI(measurementSettingsResult);
        }
        img = (ImageView) findViewById(R.id.panel_item_schema_image);
        // The small scheme views come back only when enlarging is enabled; otherwise their current
        // visibility is kept.
        if (result_gif_Panels_enabled) {
            if (img.getVisibility() != View.VISIBLE) {
                img.setVisibility(View.VISIBLE);
            }
            img = (ImageView) findViewById(R.id.animated_scheme_image_view);
            if (img.getVisibility() != View.VISIBLE) {
                img.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Displays small or big results panel; lets small or both visible
     * WARNING: method does not enable panels!!
     */
    private void setResultsPanels() {
        // Closes any enlarged image, then shows the enlarged or the small results panel according
        // to the remembered choice. When enlarging is disabled it falls back to the small panel;
        // the flag is only read here, never set.
        HideBigGif();
        if (result_gif_Panels_enabled) {
            if (isBigResultsPanelON)
                ShowBigResults(false);
            else
                HideBigResults(false, false);
        } else
            HideBigResults(false, false);
    }

    /**
     * Shows a big results panel
     */
    private void ShowBigResults(boolean rememberState) {
        LogDump.i("ShowBigResults(rememberStateON=" + rememberState + ")");

        HideBigGif();

        // With rememberState false the panel is enlarged for display only and the stored choice
        // stays as it was; setResultsPanels uses that form.
        if (rememberState)
            isBigResultsPanelON = true;

        // The enlarged panel replaces the small one and covers the scheme image, but only when
        // enlarging is enabled; the settings boxes are then redrawn with null.
        if (result_gif_Panels_enabled) {
            findViewById(R.id.results_panel_big).setVisibility(View.VISIBLE);
            View v = findViewById(R.id.results_panel);
            if (v.getVisibility() != View.GONE)
                v.setVisibility(View.GONE);

            findViewById(R.id.panel_item_schema_image).setVisibility(View.INVISIBLE);
        }
        redrawSettingsOnUI(null);
    }

    /**
     * Hides a big results panel
     */
    private void HideBigResults(boolean rememberState, boolean forceHide) {
        LogDump.i("HideBigResults(rememberStateON=" + rememberState + ", forceHide=" + forceHide + ")");

        if (rememberState)
            isBigResultsPanelON = false;

        // The enlarged panel is always hidden, and the small panel returns when enlarging is
        // enabled or the step marks the panel as present.
        View v = findViewById(R.id.results_panel_big);
        if (v.getVisibility() != View.GONE)
            v.setVisibility(View.GONE);

        if (result_gif_Panels_enabled || result_gif_Panel_present) {
            v = findViewById(R.id.results_panel);
            if (v.getVisibility() != View.VISIBLE)
                v.setVisibility(View.VISIBLE);
        }

        // The small scheme image is made visible in every case, and the settings boxes are redrawn
        // from the current settings.
        ImageView img = (ImageView) findViewById(R.id.panel_item_schema_image);
        if (img.getVisibility() != View.VISIBLE)
            img.setVisibility(View.VISIBLE);

        redrawSettingsOnUI(measurementSettingsResult);
    }

    /**
     * Passt die Größe der Buttons und Texte an die Displaygröße an.
     */
    private void adjustItems() {
        SizeAdjuster.adjustImageSize(this, R.id.button_camera, R.drawable.button_camera, 1.0 / 8.0, 1.0 / 8.0);
        SizeAdjuster.adjustImageSize(this, R.id.button_protocol, R.drawable.button_protocol, 1.0 / 8.0, 1.0 / 8.0);
        SizeAdjuster.adjustImageSize(this, R.id.button_10a, R.drawable.button_10a_off, 1.0 / 8.0, 1.0 / 8.0);
        SizeAdjuster.adjustImageSize(this, R.id.button_1500v, R.drawable.button_1500v, 1.0 / 8.0, 1.0 / 8.0);
        SizeAdjuster.adjustImageSize(this, R.id.button_zange, R.drawable.button_zange, 1.0 / 8.0, 1.0 / 8.0);
        SizeAdjuster.adjustImageSize(this, R.id.button_deltap, R.drawable.button_deltap_play, 0.0, 0.0);
        SizeAdjuster.adjustImageSize(this, R.id.button_caliberr, R.drawable.button_caliberr, 1.0 / 8.0, 1.0 / 8.0);
        SizeAdjuster.adjustImageSize(this, R.id.button_demo, R.drawable.button_demo, 1.0 / 8.0, 1.0 / 8.0);
        SizeAdjuster.adjustImageSize(this, R.id.button_pe30v, R.drawable.button_30v_err, 1.0 / 8.0, 1.0 / 8.0);

        SizeAdjuster.adjustImageSize(this, R.id.button_play, R.drawable.button_play, 0.0, 0.0);
        SizeAdjuster.adjustImageSize(this, R.id.button_reset, R.drawable.button_reset, 0.0, 0.0);
        SizeAdjuster.adjustImageSize(this, R.id.button_end, R.drawable.button_end, 0.0, 0.0);
        // The edit button is sized from the End button's drawable, so both come out the same size.
        SizeAdjuster.adjustImageSize(this, R.id.button_edit, R.drawable.button_end, 0.0, 0.0);

        // Texts in the top panel share one size, the five small result lines another, and the
        // enlarged result lines a larger one.
        final int TEXT_SIZE_TOP_PANEL = 40;
        SizeAdjuster.adjustTextSize(this, R.id.measurements_top_panel_title, TEXT_SIZE_TOP_PANEL);
        SizeAdjuster.adjustTextSize(this, R.id.measurements_top_panel_id, TEXT_SIZE_TOP_PANEL);
        SizeAdjuster.adjustTextSize(this, R.id.value_deltap, TEXT_SIZE_TOP_PANEL);

        SizeAdjuster.adjustTextSize(this, R.id.value_result_line1, 20);
        SizeAdjuster.adjustTextSize(this, R.id.value_result_line2, 20);
        SizeAdjuster.adjustTextSize(this, R.id.value_result_line3, 20);
        SizeAdjuster.adjustTextSize(this, R.id.value_result_line4, 20);
        SizeAdjuster.adjustTextSize(this, R.id.value_result_line5, 20);
        final int TEXT_SIZE_VALUE_RESULT = 36;
        SizeAdjuster.adjustTextSize(this, R.id.value_result_line1_big, TEXT_SIZE_VALUE_RESULT);
        SizeAdjuster.adjustTextSize(this, R.id.value_result_line2_big, TEXT_SIZE_VALUE_RESULT);
        SizeAdjuster.adjustTextSize(this, R.id.value_result_line3_big, TEXT_SIZE_VALUE_RESULT);
        SizeAdjuster.adjustTextSize(this, R.id.value_result_line4_big, TEXT_SIZE_VALUE_RESULT);
        SizeAdjuster.adjustTextSize(this, R.id.value_result_line5_big, TEXT_SIZE_VALUE_RESULT);

        // Indicator in the top panel
        SizeAdjuster.adjustImageSize(this, R.id.measurements_top_panel_indicator, R.drawable.checkbox_f, 0.5, 0.1, 0.0);
        // Results panel (checkboxes)
        SizeAdjuster.adjustImageSize(this, R.id.animated_scheme_replacing_checkbox, R.drawable.checkbox_f, 1.0);
        SizeAdjuster.adjustImageSize(this, R.id.value_result_line4_checkbox, R.drawable.checkbox_f, 0.3, 0.5, 0.0);
        SizeAdjuster.adjustImageSize(this, R.id.value_result_line5_checkbox, R.drawable.checkbox_f, 0.3, 0.5, 0.0);
        SizeAdjuster.adjustImageSize(this, R.id.value_result_line4_checkbox_big, R.drawable.checkbox_f, 0.54, 0.9, 0.0);
        SizeAdjuster.adjustImageSize(this, R.id.value_result_line5_checkbox_big, R.drawable.checkbox_f, 0.54, 0.9, 0.0);
        // Final result
        {
            // The comment field is emptied and limited to 100 characters here. SaveMeasurements
            // cuts the saved remark again to the Remark column limit.
            EditText txt = (EditText) findViewById(R.id.comment_text);
            txt.setText("");
            InputFilter[] fa = new InputFilter[1];
            fa[0] = new InputFilter.LengthFilter(100);
            txt.setFilters(fa);
        }
        SizeAdjuster.adjustTextSize(this, R.id.comment_text, 30);
        SizeAdjuster.adjustTextSize(this, R.id.comment_title, 30);
        SizeAdjuster.adjustImageSize(this, R.id.animated_scheme_image_view, R.drawable.sch_rpe, 0.0, 0.0);
    }


    /**
     * Aendert das Layout, je nach Art der Messung.
     * Wird vom Update-Thread "aufgerufen" wenn es vom Thread weitergeht.
     *
     * @param currentItem phase x des Ablaufs
     */
    @Override
    public void changeLayout(final MeasurementConfiguration currentItem, final List<MeasurementsResultListItem> itemResultList) {
        // The update thread calls this, so the work is posted to the UI thread. A null item hands
        // control to the updater's processResult instead of changing the layout.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (currentItem == null) {
                    if (updater != null)
                        updater.processResult();
                } else {
                    // Layout nach aktueller Phase des Ablaufs aendern
                    adjustLayoutToMeasurementType(currentItem, itemResultList);
                }
            }
        });
    }


    /**
     * Standard-AlertDialog - wrapper for full processing
     *
     * @param builderMod
     * @return false, if the dialog was not shown
     */
    @Override
    public boolean showAlertDialog(final AlertBuilderMod builderMod) {
        // The spinner is hidden before any dialog. While paused no dialog is opened and false is
        // returned, so the caller must undo any lock it took for the dialog.
        hideSpinner();
        if (inPause) {
            LogDump.i("showAlertDialog blocked by inPause");
            return false;
        }
        return mAlertWrapper.start(builderMod);
    }


    /***
     * Показываеется result, если все считанно.
     * Then the visualization of the results comes here
     *
     * @param itemResultList Ergebnis-List
     * @param manSaveResult  Gesamtergebnis OK?
     */
    @Override
    public void showResultScreen(final List<MeasurementsResultListItem> itemResultList, final boolean manSaveResult) {
        // In calibration mode the finished step list holds calibration readings. They are stored
        // in the profile under the device serial number, and the screen closes when the
        // confirmation is dismissed.
        if (inCalibrationRpe) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    HideBigGif();
                    HideBigResults(true, false);
                    try {
                        // 10A readings are taken only in demo mode or with the Schutz10Acal
                        // option. The external-lead readings need CalibrateRpeExtLead plus demo
                        // mode or the VerlSocket option. The CEE readings need CalibrateRpeCEE
                        // plus demo mode or a CALIB_CEE meter.
                        boolean do10A = true;
                        if (SafetyTestApplication.getDemoMode() ||
                                SafetyTestApplication.getDevOption(DevOptions.optionType.Schutz10Acal)) do10A = true;
                        else do10A = false;
                        boolean getExtLead = true;
                        if (!SafetyTestApplication.getCalibrateRpeExtLead() ||
                                !(SafetyTestApplication.getDemoMode() ||
                                        SafetyTestApplication.getDevOption(DevOptions.optionType.VerlSocket))) {
                            getExtLead = false;
                        }
                        boolean getRSC = true;
                        if (!SafetyTestApplication.getCalibrateRpeCEE() ||
                                !(SafetyTestApplication.getDemoMode() ||
                                        SafetyTestApplication.isSelectedMeterTypeCALIB_CEE())
                                ) {
                            getRSC = false;
                        }
                        // Each reading that is not taken is stored as -10. For example, with the
                        // external lead off and 10A on, rslv and rslv_10A are measured while rsvv
                        // and rsvv_10A are -10.
                        double rslv = 0, rslv_10A = 0, rsvv = 0, rsvv_10A = 0, rscv = 0, rscv_10A = 0;
                        rslv = MeasurementsResultListItem.findMeasurementDatabaseDataType(itemResultList, MeasurementDatabaseData.MeasurementDatabaseDataType.CAL_RSL_200).getMeasuredSingleResult().toDouble();
                        if (do10A) rslv_10A = MeasurementsResultListItem.findMeasurementDatabaseDataType(itemResultList, MeasurementDatabaseData.MeasurementDatabaseDataType.CAL_RSL_10A).getMeasuredSingleResult().toDouble();
                        else rslv_10A = -10;
                        if (getExtLead) rsvv = MeasurementsResultListItem.findMeasurementDatabaseDataType(itemResultList, MeasurementDatabaseData.MeasurementDatabaseDataType.CAL_RSV_200).getMeasuredSingleResult().toDouble();
                        else rsvv = -10;
                        // The nested if/else measures the 10A value only when both conditions
                        // hold; any other combination stores -10.
                        if (getExtLead) if (do10A) rsvv_10A = MeasurementsResultListItem.findMeasurementDatabaseDataType(itemResultList, MeasurementDatabaseData.MeasurementDatabaseDataType.CAL_RSV_10A).getMeasuredSingleResult().toDouble();
                        else rsvv_10A = -10;
                        else rsvv_10A = -10;
                        if (getRSC) rscv = MeasurementsResultListItem.findMeasurementDatabaseDataType(itemResultList, MeasurementDatabaseData.MeasurementDatabaseDataType.CAL_RSC_200).getMeasuredSingleResult().toDouble();
                        else rscv = -10;
                        if (getRSC) if (do10A) rscv_10A = MeasurementsResultListItem.findMeasurementDatabaseDataType(itemResultList, MeasurementDatabaseData.MeasurementDatabaseDataType.CAL_RSC_10A).getMeasuredSingleResult().toDouble();
                        else rscv_10A = -10;
                        else rscv_10A = -10;
                        SafetyTestApplication.setProfileCalibrationRpe(MeasurementsActivity.this, SafetyTestApplication.getLastDeviceSN(), rslv, rslv_10A, rsvv, rsvv_10A, rscv, rscv_10A);
                        AlertBuilderMod builderMod = new AlertBuilderMod(MeasurementsActivity.this);
                        builderMod.setMessage(getString(R.string.calibration_complete));
                        builderMod.setPositiveButton(getString(R.string.strOK), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                LogDump.i("[OK]");
                                //implementation in setOnDismissListener
                            }
                        });
                        // Any kind of dismissal closes the screen, whether through OK or
                        // otherwise.
                        builderMod.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                LogDump.i("DLG END");
                                exitView(false);
                            }
                        });
                        showAlertDialog(builderMod);
                    } catch (Exception exc) {
                        LogDump.ex("showResultScreen err", exc);
                        {
                            AlertBuilderMod builderMod = new AlertBuilderMod(MeasurementsActivity.this);
                            builderMod.setMessage(getString(R.string.calibration_err));
                            builderMod.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    LogDump.i("DLG END");
                                    exitView(false);
                                }
                            });
                            showAlertDialog(builderMod);
                        }
                    }
                }
            });
        } else { // other modes
            // A single measurement stores nothing and simply closes the screen at the end.
            if (inSingleMeasurement) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        exitView(false);
                    }
                });
            } else {
                // Ergebnis anzeigen
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Enlarged views are closed and the small-panel choice remembered before
                        // the summary layout is built.
                        HideBigGif();
                        HideBigResults(true, false);
                        showResultScreenOnThread(itemResultList, manSaveResult);
                    }
                });
            }
        }
    }

    /**
     * Speichert die Ergebnisse.
     *
     * @return true if OK
     */
    private boolean SaveMeasurements(boolean saveTestResultItems) {
        // Writes the header, optionally the result items, and the appliance update, then checks
        // what was written. On a failed check it deletes the header and restores the appliance. It
        // returns true when nothing needs saving or everything checks out.
        LogDump.i("SaveMeasurements(saveTestResultItems=" + saveTestResultItems);
        TestResultHeaderData testResultHeaderData = SafetyTestApplication.getTestResultHeaderData();
        // Calibration and single measurement never create a header, and a test sequence has none
        // until initGlobalTestResultHeaderData; there is nothing to store and that counts as
        // success.
        if (testResultHeaderData == null) {
            LogDump.i("SaveMeasurements not initialized yet");
            return true;
        }

        SafetyTestApplication.setDateOfLastTestSaved(this, SafetyTestApplication.getTestStartDate());

        String comment = Util.getFixInputText((EditText) findViewById(R.id.comment_text));

        // A header already saved is written again only when the remark changed. For example, if
        // "abc" was saved and the field still reads "abc" the header is not rewritten, while
        // "abcd" or a header never saved triggers a rewrite.
        boolean doSaveHeader = testResultHeaderData.getIsSaved() ? !comment.equals(testResultHeaderData.getRemarkComment()) : true;

        boolean return_true = false;

        // This first header write happens on every call and passes the picture list with false as
        // its second argument. If it fails, the method returns at once without the rollback
        // further down.
        TestResultHeaderDataSource testResultHeaderDataSourceClear = new TestResultHeaderDataSource(MeasurementsActivity.this, DefaultRepository.getInstance(this));
        if (testResultHeaderDataSourceClear.open()) {
            return_true = testResultHeaderDataSourceClear.saveTestResultHeaderData(SafetyTestApplication.getMeasurementListOfPictures(), false);
            testResultHeaderDataSourceClear.close();
        }
        if (!return_true) {
            Util.ErrorAlert(this, R.string.cannot_write_DB_header, R.string.title_activity_measurements);
            return false;
        }
        isDataBaseModifiedForAutoBackup = true;
        AppliancesActivity.setUseSelectedAppliance(null);

        // Only the call from the result screen also writes the result items.
        if (saveTestResultItems) {
            TestResultItemDataSource testResultItemDataSource = new TestResultItemDataSource(this, DefaultRepository.getInstance(this));
            return_true = false;
            if (testResultItemDataSource.open()) {

                return_true = testResultItemDataSource.saveTestResultItemData();
                testResultItemDataSource.close();

                if (!return_true) {
                    Util.ErrorAlert(this, R.string.cannot_write_DB_item, R.string.title_activity_measurements);
                }
            } else {
                Util.ErrorAlert(this, R.string.cannot_write_DB_item, R.string.title_activity_measurements);
                return_true = false;
            }
        }
        // The header is written again with the remark cut to the Remark column limit, this time
        // with true as its second argument. After that the header is marked saved and the
        // appliance record is updated from it.
        if (return_true && doSaveHeader) {
            final int RemarkComment_LIMIT = TestResultHeaderDataSource.TextLimitByType(TestResultHeaderDataSource.columnType.Remark);
            testResultHeaderData.setRemarkComment(Util.StringFixTextLength(comment, RemarkComment_LIMIT));

            TestResultHeaderDataSource testResultHeaderDataSource = new TestResultHeaderDataSource(MeasurementsActivity.this, DefaultRepository.getInstance(this));
            if (testResultHeaderDataSource.open()) {
                return_true = testResultHeaderDataSource.saveTestResultHeaderData(SafetyTestApplication.getMeasurementListOfPictures(), true);
                testResultHeaderDataSource.close();
                if (!return_true) {
                    Util.ErrorAlert(this, R.string.cannot_write_DB_header, R.string.title_activity_measurements);
                }
            } else {
                Util.ErrorAlert(this, R.string.cannot_write_DB_header, R.string.title_activity_measurements);
                return_true = false;
            }

            if (return_true) {
                testResultHeaderData.setIsSaved(true);

                return_true = SaveInfoInApplianceData(testResultHeaderData);
                if (!return_true) {
                    Util.ErrorAlert(this, R.string.cannot_write_DB_item, R.string.title_activity_measurements);
                }
            }
        }
        TestResultHeaderData testr = null;
        // Verification starts here, and each failure below leads to the rollback. The first check
        // is that the data list is not empty; it stays empty until setGlobalMeasurementDataList
        // fills it.
        if (return_true && (SafetyTestApplication.getMeasurementDatabaseDataList() == null || SafetyTestApplication.getMeasurementDatabaseDataList().size() < 1)) {
            LogDump.e("SaveMeasurements check err empty MeasurementDatabaseDataList");
            return_true = false;
        }

        if (return_true) {
            // The header must belong to the customer and ID number that are currently selected in
            // the application.
            if (!testResultHeaderData.getCustomerNumber().equals(SafetyTestApplication.getLastCustomerNumber()) ||
                    !testResultHeaderData.getIDNumber().equals(SafetyTestApplication.getLastIDNumber())) {
                LogDump.e("SaveMeasurements check err different data cust=<" + testResultHeaderData.getCustomerNumber() + ">vs<" + SafetyTestApplication.getLastCustomerNumber() + "> ID=<" + testResultHeaderData.getIDNumber() + ">vs<" + SafetyTestApplication.getLastIDNumber() + ">");
                Util.ErrorAlert(this, R.string.cannot_write_DB_item, R.string.title_activity_measurements);
                return_true = false;
            }
        }

        if (return_true) {
            // The header must be readable back by customer, ID number and test number.
            TestResultHeaderDataSource resHeaderDataSourceCheck = new TestResultHeaderDataSource(MeasurementsActivity.this, DefaultRepository.getInstance(this));
            if (resHeaderDataSourceCheck.open()) {
                testr = resHeaderDataSourceCheck.getFoundTestResultHeaderData(testResultHeaderData.getCustomerNumber(),
                        testResultHeaderData.getIDNumber(), testResultHeaderData.getTestNumber());
                resHeaderDataSourceCheck.close();
            }
            if (testr == null) {
                LogDump.e("SaveMeasurements check err can't read TestResultHeader");
                Util.ErrorAlert(this, R.string.cannot_write_DB_header, R.string.title_activity_measurements);
                return_true = false;
            }
        }

        if (return_true) {
            LogDump.i("SaveMeasurements check OK");
            // The JSON file is only written when JSON output is on and this call also saved the
            // items, so it is written once, from the result screen.
            if (SafetyTestApplication.getJsonOn() && saveTestResultItems) {
                exportJson(testResultHeaderData);
            }
        } else {
            // Rollback: the header is deleted, passing true as the last argument, and the
            // appliance is restored from the snapshot taken before its first update.
            LogDump.e("SaveMeasurements check err - deleting results+header");
            testResultHeaderDataSourceClear = new TestResultHeaderDataSource(MeasurementsActivity.this, DefaultRepository.getInstance(this));
            if (testResultHeaderDataSourceClear.open()) {
                testResultHeaderDataSourceClear.deleteTestResultHeaderData(testResultHeaderData.getCustomerNumber(),
                        testResultHeaderData.getIDNumber(), testResultHeaderData.getTestNumber(), true);
                testResultHeaderDataSourceClear.close();
            }
            if (applianceDataOrg != null) {
                ApplianceDataSource applianceDataSource = new ApplianceDataSource(this, DefaultRepository.getInstance(this));
                if (applianceDataSource.open()) {
                    applianceDataSource.saveApplianceDataBack(applianceDataOrg);
                    applianceDataSource.close();
                }
            }
        }
        if (!return_true) {
            // Every failure clears isResult and shows a general write error, in addition to any
            // specific error shown earlier.
            isResult = false;
            Util.ErrorAlert(this, R.string.cannot_write_DB, R.string.title_activity_measurements);
        }
        LogDump.i("SaveMeasurements = " + return_true);
        return return_true;
    }


    /**
     * creates PmTree and exports it as JSON
     */
    private void exportJson(TestResultHeaderData testResultHeaderData) {
        PmTree pmTree = null;
        InputStream in = null;
        FileOutputStream o = null;
        OutputStreamWriter w = null;
        File file = null;
        try {
            // The JSON is filled from the same PmTree the report uses. A missing or empty tree
            // means no file is written.
            pmTree = PmTreeMaker.makePmTree(this, testResultHeaderData.getCustomerNumber(),
                    testResultHeaderData.getIDNumber(),
                    testResultHeaderData.getTestNumber(), null);
            if (pmTree == null || pmTree.getCount() < 1) {
                LogDump.e("make JSON err! cant make PmTree file");
                return;
            }
            // The output file has a fixed name in the documents directory and replaces any earlier
            // file.
            file = new File(Util.getDirectoryDocuments(""), "measurements.json");
            if (file.exists())
                file.delete();
            o = new FileOutputStream(file.getAbsolutePath());
            w = new OutputStreamWriter(o, StandardCharsets.UTF_8);

            {
                // The whole template is read first, with every line ending rewritten as CRLF.
                StringBuilder txt = new StringBuilder();
                in = this.getAssets().open("json_tmpl.txt");
                BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                String line;
                while ((line = r.readLine()) != null)
                    txt.append(line + "\r\n");
                r.close();
                String s = txt.toString();
                // Platzhalter #..# im Template durch Werte aus dem PmTree ersetzen
                while (s.length() > 0) {
                    // Text outside #...# is copied unchanged. Each #token# is replaced by entry
                    // number N of group 0 of the tree, where the token is N, or N prefixed with v,
                    // o or b. For example, "a#v3#b" writes "a", the number found in entry 3, then
                    // "b".
                    int ofs = s.indexOf("#");
                    if (ofs < 0) {
                        w.write(s);
                        break;
                    }
                    int ofs2 = s.indexOf("#", ofs + 1);
                    // A single unpaired "#" ends the replacement, and the rest of the template is
                    // written unchanged.
                    if (ofs2 < 0) {
                        w.write(s);
                        break;
                    }
                    if (ofs > 0) {
                        w.write(s.toString(), 0, ofs);
                    }
                    // "##" is an empty placeholder: both signs are dropped and nothing is written
                    // for it.
                    if (ofs2 == ofs + 1) {
                        if (ofs2 + 1 >= s.length())
                            s = "";
                        else
                            s = s.substring(ofs2 + 1);
                        continue;
                    }
                    txt = new StringBuilder(s.substring(ofs + 1, ofs2).trim());
                    if (ofs2 + 1 >= s.length())
                        s = "";
                    else
                        s = s.substring(ofs2 + 1);
                    // A blank token, or a prefix letter with no number after it, is dropped
                    // without output.
                    if (txt.length() < 1) continue;
                    // Prefix letters choose the output form: v gives a number, o gives
                    // true/false/null, b gives true/false, and no prefix gives the raw entry text.
                    int lType = 0;
                    if (txt.charAt(0) == 'v')
                        lType = 1;
                    else if (txt.charAt(0) == 'o')
                        lType = 2;
                    else if (txt.charAt(0) == 'b')
                        lType = 3;
                    if (lType > 0) {
                        txt = new StringBuilder(txt.substring(1).trim());
                    }
                    if (txt.length() < 1) continue;
                    // Only indices from 1 to 1000 are used. Anything else, including text that
                    // does not parse as a number, removes the placeholder without output.
                    final Integer in_IX = Util.getIntFromString(txt.toString(), true, -1);
                    if (in_IX < 1 || in_IX > 1000) continue;
                    // A missing entry is treated as an empty string.
                    line = pmTree.getGroup(0).get(in_IX);
                    if (line != null)
                        line = line.trim();
                    else
                        line = "";
                    // Takes the first run of characters that Util.isCharDigit accepts and writes
                    // it with commas turned into dots. For example, "12 mA" gives 12, while a
                    // value with no digit at all gives null.
                    if (lType == 1) {
                        if (line.matches(".*\\d.*")) {
                            int i = 0;
                            for (; i < line.length(); i++)
                                if (Util.isCharDigit(line.charAt(i), true, true)) break;
                            txt = new StringBuilder("");
                            for (; i < line.length(); i++) {
                                if (!Util.isCharDigit(line.charAt(i), true, true)) break;
                                txt.append(line.substring(i, i + 1));
                            }
                            line = txt.toString().replace(",", ".");
                        } else
                            line = "null";
                    } else if (lType == 2) {
                        // o: OK -> true, F -> false, sonst null
                        // b: X -> true, sonst false
                        if (line.toUpperCase().startsWith("OK"))
                            line = "true";
                        else if (line.toUpperCase().startsWith("F"))
                            line = "false";
                        else
                            line = "null";
                    } else if (lType == 3) {
                        if (!line.toUpperCase().startsWith("X"))
                            line = "false";
                        else
                            line = "true";
                    }
                    // Raw entries are written even when empty, while a typed value that ended up
                    // empty is written as null.
                    if (line.length() > 0 || lType == 0)
                        w.write(line);
                    else
                        w.write("null");
                }
            }

            // On success the writer is flushed and closed, and the template reader was already
            // closed after reading.
            w.flush();
            w.close();
        } catch (Exception exc) {
            // On any failure the streams are closed quietly and the partial file is deleted.
            // Nothing is reported to the user, and the saved test stays as it is.
            try {
                if (w != null) w.close();
                else if (o != null) o.close();
            } catch (Exception e) {
            }
            try {
                if (in != null) in.close();
            } catch (Exception e) {
            }
            if (file != null && file.exists())
                file.delete();
        }
    }

    /**
     * Speichert safe Backup
     */
    private void SaveSafeBackup() {

        // The counter is persisted in the profile and increases by one on every call. With the
        // maximum at 20, a stored 19 becomes 20, so the export runs and the screen finishes when
        // it is done.
        int NumberOfTestsBeforeSafeBackup = SafetyTestApplication.readProfileNumberOfTestsBeforeSafeBackup(this) + 1;
        SafetyTestApplication.saveProfileNumberOfTestsBeforeSafeBackup(this, NumberOfTestsBeforeSafeBackup);

        // The export runs in the background behind a spinner, and SaveSafeBackupTask finishes the
        // activity when it ends.
        if (NumberOfTestsBeforeSafeBackup >= NumberOfTestsBeforeSafeBackup_MAX) {
            showSpinner(false);
            new SaveSafeBackupTask().execute();

        } else {
            isDataBaseModifiedForAutoBackup = false;

            // No backup is due, so the screen closes at once.
            exitViewFinal();
        }
    }

    /**
     * saves data used for appliances
     *
     * @param testResultHeaderData
     * @return true if OK
     */
    private boolean SaveInfoInApplianceData(TestResultHeaderData testResultHeaderData) {
        // Writes the test result into the appliance record for the header's customer and ID
        // number. It returns false when the record cannot be found or saved.
        String curCustomerNumber = testResultHeaderData.getCustomerNumber();
        String inputIDNumber = testResultHeaderData.getIDNumber();
        ApplianceData applianceData = null;
        ApplianceDataSource applianceDataSource = new ApplianceDataSource(this, DefaultRepository.getInstance(this));
        // An empty ID number skips the lookup, so the method returns false.
        if (inputIDNumber.length() > 0 && applianceDataSource.open()) {
            applianceData = applianceDataSource.getFoundApplianceData(
                    curCustomerNumber, inputIDNumber);
            applianceDataSource.close();
        }

        if (applianceData == null) {
            LogDump.e("MeasurementsActivity SaveLastTest err! - no applianceData: <" + curCustomerNumber + "><" + inputIDNumber + ">");
            return false;
        }

        // Only the first update in a test takes the snapshot, so a rollback after several saves
        // still restores the state from before the test.
        if (applianceDataOrg == null)
            applianceDataOrg = new ApplianceData(applianceData);

        applianceData.updateTestResult(this, testResultHeaderData);

        boolean applianceSaved = false;
        // The same data source object is opened a second time for the write.
        if (applianceDataSource.open()) {
            applianceSaved = applianceDataSource.saveApplianceData(applianceData);
            applianceDataSource.close();
        }

        if (!applianceSaved) {
            LogDump.e("MeasurementsActivity SaveLastTest err! - can't save applianceData: <" + curCustomerNumber + "><" + inputIDNumber + ">");
            return false;
        }
        return true;
    }

    /**
     * Runs on the UI thread because it is only posted from showResultScreen. It prepares the
     * remark, saves the test with its items, and switches the screen to the result summary, from
     * which camera, protocol and End remain usable.
     */
    private void showResultScreenOnThread(List<MeasurementsResultListItem> itemResultList, boolean manSaveResult) {
        String curText;
        boolean resultOk = manSaveResult;

        {
            EditText commentText = ((EditText) findViewById(R.id.comment_text));
            // A preceding manual-input step may have switched the field to numbers, so it goes
            // back to text for the remark.
            commentText.setInputType(InputType.TYPE_CLASS_TEXT);
            // An interrupted test always ends as F, whatever result the updater passed in, and its
            // remark starts with the interrupted text.
            if (SafetyTestApplication.getTestInterrupted()) {
                curText = getString(R.string.testInterrupted);
                resultOk = false;
            } else {
                curText = "";
            }
            // When the 10 mA question was answered yes, its text is appended to the remark, after
            // a comma if there is already text.
            if (SafetyTestApplication.getIdiffLim10mA().equals(SafetyTestApplication.statIdiffLim10mA.IDL_10mA_ON)) {
                if (curText.length() > 0)
                    curText += ", ";
                curText += getString(R.string.commentIdiffLim10mA);
            }
            commentText.setText(curText);
        }
        // isResult becomes true only if this save succeeds. A failed save is remembered so it is
        // not retried.
        isResult = false;

        if (SafetyTestApplication.getTestResultHeaderData() != null) {
            setGlobalMeasurementDataList(itemResultList, resultOk);
            if (!displayedErrorForSaveMeasurements) {
                if (SaveMeasurements(true))
                    isResult = true;
                else
                    displayedErrorForSaveMeasurements = true;
            }
        }

        // The summary disables enlarging and hides both results panels and the top indicator.
        result_gif_Panels_enabled = false;
        result_gif_Panel_present = false;
        HideBigResults(false, false);
        View topPanel = findViewById(R.id.measurements_top_panel);
        final ImageView indicatorView = (ImageView) findViewById(R.id.measurements_top_panel_indicator);
        final ImageButton mImageButton = (ImageButton) findViewById(R.id.button_play);
        final ImageButton mButtonReset = (ImageButton) findViewById(R.id.button_reset);
        final ImageButton mImageButton10A = (ImageButton) findViewById(R.id.button_10a);
        final ImageButton mImageButton1500V = (ImageButton) findViewById(R.id.button_1500v);
        final ImageButton mImageButtonZange = (ImageButton) findViewById(R.id.button_zange);
        final LinearLayout mImageButtonDeltaP = (LinearLayout) findViewById(R.id.frame_deltap);
        final ImageView animatedSchemeView = (ImageView) findViewById(R.id.animated_scheme_image_view);
        final TextView measurementTitle = ((TextView) findViewById(R.id.measurements_top_panel_title));
        final TextView measurementId = ((TextView) findViewById(R.id.measurements_top_panel_id));
        final TextView valueLimitTextView = ((TextView) findViewById(R.id.info_box_text));
        final ImageView animatedImageView = (ImageView) findViewById(R.id.panel_item_schema_image);
        final ImageView animatedReplacingCheckbox = (ImageView) findViewById(R.id.animated_scheme_replacing_checkbox);
        ((TextView) findViewById(R.id.comment_title)).setText(getString(R.string.bemerkung_title));

        topPanel.setVisibility(View.VISIBLE);
        {
            View v = findViewById(R.id.results_panel_big);
            v.setVisibility(View.GONE);
            v = findViewById(R.id.results_panel);
            v.setVisibility(View.GONE);
        }
        indicatorView.setVisibility(View.GONE);

        findViewById(R.id.measurements_top_panel_indicator_marg).setVisibility(View.GONE);

        measurementTitle.setText(getString(R.string.result_summary));
        if (inCalibrationRpe || inSingleMeasurement)
            measurementId.setText("");
        else
            measurementId.setText(SafetyTestApplication.getLastIDNumber());

        // Step controls are hidden for the summary and DeltaP is reset, while protocol, camera and
        // End are shown.
        mImageButton.setVisibility(View.GONE);
        mButtonReset.setVisibility(View.GONE);
        mImageButton10A.setVisibility(View.GONE);
        mImageButton1500V.setVisibility(View.GONE);
        mImageButtonZange.setVisibility(View.GONE);
        mImageButtonDeltaP.setVisibility(View.GONE);
        SafetyTestApplication.resetDeltaP(this);

        findViewById(R.id.button_protocol).setVisibility(View.VISIBLE);
        findViewById(R.id.button_camera).setVisibility(View.VISIBLE);
        findViewById(R.id.button_end).setVisibility(View.VISIBLE);

        animatedSchemeView.setVisibility(View.INVISIBLE);

        valueLimitTextView.setText(getString(R.string.info_result_ok));
        SizeAdjuster.adjustTextSize(this, R.id.info_box_text, 30);
        findViewById(R.id.final_result_panel).setVisibility(View.VISIBLE);

        // Images

        animatedImageView.setImageResource(Util.getSchemeImage(false, null));

        // Only the failing image is set here; for an OK result the checkbox keeps whatever
        // drawable it already has.
        animatedReplacingCheckbox.setVisibility(View.VISIBLE);
        if (!resultOk) animatedReplacingCheckbox.setImageResource(R.drawable.checkbox_f);
        LogDump.i("final result = " + (resultOk ? "OK" : "F"));

        // List
        resultListAdapter.setList(itemResultList);
        // The list shows the full step list, scrolled to its last entry.
        scrollListToEnd(itemResultList);
    }

    /**
     * Erzeuge Liste mit den Standard-Messdaten
     */
    private void setGlobalMeasurementDataList(List<MeasurementsResultListItem> itemResultList, boolean manSaveResult) {
        // The stored list is built in a fixed order: the Sicht data first, then the measurement
        // data from the step list, then FUNK_OK, BELEU_OK and STVO_OK, each only if that question
        // was answered. It replaces the application's list, and the header result becomes "OK" or
        // "F".
        List<MeasurementDatabaseData> measurementDatabaseDataList = new ArrayList<>();
        MeasurementDatabaseData.addSichtData(measurementDatabaseDataList, sichtOkList, nSicht6, visQuestions);
        MeasurementDatabaseData.addMeasurementData(measurementDatabaseDataList, itemResultList);

        MeasurementDatabaseData measurementDatabaseData;
        if (!funkOkResult.equals(funkOkResultVal.funkNONE)) {
            measurementDatabaseData = new MeasurementDatabaseData();
            measurementDatabaseData.setMeasurementDatabaseDataType(MeasurementDatabaseData.MeasurementDatabaseDataType.FUNK_OK);
            measurementDatabaseData.setIsOk(funkOkResult.equals(funkOkResultVal.funkOK));
            measurementDatabaseDataList.add(measurementDatabaseData);
        }
        if (!beleuOkResult.equals(funkOkResultVal.funkNONE)) {
            measurementDatabaseData = new MeasurementDatabaseData();
            measurementDatabaseData.setMeasurementDatabaseDataType(MeasurementDatabaseData.MeasurementDatabaseDataType.BELEU_OK);
            measurementDatabaseData.setIsOk(beleuOkResult.equals(funkOkResultVal.funkOK));
            measurementDatabaseDataList.add(measurementDatabaseData);
        }
        if (!stvoOkResult.equals(funkOkResultVal.funkNONE)) {
            measurementDatabaseData = new MeasurementDatabaseData();
            measurementDatabaseData.setMeasurementDatabaseDataType(MeasurementDatabaseData.MeasurementDatabaseDataType.STVO_OK);
            measurementDatabaseData.setIsOk(stvoOkResult.equals(funkOkResultVal.funkOK));
            measurementDatabaseDataList.add(measurementDatabaseData);
        }

        SafetyTestApplication.setMeasurementDatabaseDataList(measurementDatabaseDataList);

        TestResultHeaderData testResultHeaderData = SafetyTestApplication.getTestResultHeaderData();
        if (testResultHeaderData != null)
            testResultHeaderData.setTestResult(manSaveResult ? "OK" : "F");
    }

    /**
     * Passt das Layout an die Art der aktuellen Messung an.
     */
    private void adjustLayoutToMeasurementType(MeasurementConfiguration curMeasurementConfiguration, List<MeasurementsResultListItem> itemResultList) {
        // A null item keeps the previous step. The code below then reads currentlySetMeasurement,
        // so at least one step must have been set; changeLayout only calls this with a non-null
        // item.
        if (curMeasurementConfiguration != null)
            currentlySetMeasurement = curMeasurementConfiguration;
        setButtons_DEMO_PE30V();
        // Each new step starts unblocked, and the updater must call blockButtonPlay again to block
        // it.
        blockedButtonPlay = false;

        final ImageButton mImageButton = (ImageButton) findViewById(R.id.button_play);
        final ImageButton mButtonReset = (ImageButton) findViewById(R.id.button_reset);
        final ImageButton mImageButton10A = (ImageButton) findViewById(R.id.button_10a);
        final ImageButton mImageButton1500V = (ImageButton) findViewById(R.id.button_1500v);
        final LinearLayout mImageButtonDeltaP = (LinearLayout) findViewById(R.id.frame_deltap);
        final ImageButton mImageButtonZange = (ImageButton) findViewById(R.id.button_zange);
        final ImageButton mImageButtonCamera = (ImageButton) findViewById(R.id.button_camera);
        final ImageButton mImageButtonCalibrError = (ImageButton) findViewById(R.id.button_caliberr);
        final ImageButton mImageButtonPE30V = (ImageButton) findViewById(R.id.button_pe30v);
        final ImageView animatedImageView = (ImageView) findViewById(R.id.animated_scheme_image_view);
        final TextView measurementTitle = ((TextView) findViewById(R.id.measurements_top_panel_title));
        final TextView measurementId = ((TextView) findViewById(R.id.measurements_top_panel_id));
        final TextView valueLimitTextView = ((TextView) findViewById(R.id.info_box_text));
        final ImageView animatedImageResult = (ImageView) findViewById(R.id.panel_item_schema_image);

        // Each array pairs the small view at index 0 with its enlarged twin at index 1, so every
        // loop from 0 to 1 keeps both panels identical.
        final TextView valueResultValLimitText[] = {((TextView) findViewById(R.id.value_result_val_limit)), ((TextView) findViewById(R.id.value_result_val_limit_big))};
        final ImageView indicatorView = (ImageView) findViewById(R.id.measurements_top_panel_indicator);
        if (inSingleMeasurement) indicatorView.setVisibility(View.GONE);
        else indicatorView.setImageResource(R.drawable.checkbox_f);

        // The indicator starts as failed and isStepResultOK as false until the first OK result of
        // the new step arrives.
        isStepResultOK = false;
        final TextView valueResultLine1Text[] = {((TextView) findViewById(R.id.value_result_line1)), ((TextView) findViewById(R.id.value_result_line1_big))};
        final TextView valueResultLine2Text[] = {((TextView) findViewById(R.id.value_result_line2)), ((TextView) findViewById(R.id.value_result_line2_big))};
        final TextView valueResultLine3Text[] = {((TextView) findViewById(R.id.value_result_line3)), ((TextView) findViewById(R.id.value_result_line3_big))};
        final TextView valueResultLine4Text[] = {((TextView) findViewById(R.id.value_result_line4)), ((TextView) findViewById(R.id.value_result_line4_big))};
        final TextView valueResultLine5Text[] = {((TextView) findViewById(R.id.value_result_line5)), ((TextView) findViewById(R.id.value_result_line5_big))};
        final TextView valueResultText[] = {((TextView) findViewById(R.id.value_result_val)), ((TextView) findViewById(R.id.value_result_val_big))};
        final TextView valueResultMaxText[] = {((TextView) findViewById(R.id.value_result_val_max)), ((TextView) findViewById(R.id.value_result_val_max_big))};
        final View resultPanel[] = {findViewById(R.id.value_results_panel), findViewById(R.id.value_results_panel_big)};
        final View funkPanel[] = {findViewById(R.id.value_results_panel_funk), findViewById(R.id.value_results_panel_funk_big)};

        // The step animation becomes both the current and the restorable animation, so
        // setGifResource(null) returns to it later.
        int[] animatedIDarray = currentlySetMeasurement.getAnimationResourceId();
        animatedImageView.setImageResource(animatedIDarray[0]);
        lastGifResourceId = animatedIDarray;
        currGifResourceId = animatedIDarray;

        // deltaP - Init
        SafetyTestApplication.resetDeltaP(this);

        // The scheme image is chosen from the step's power-on flag and measurement type.
        animatedImageResult.setImageResource(Util.getSchemeImage(currentlySetMeasurement.getPowerOnAnimation(), currentlySetMeasurement.getMeasurementType()));

        // FUNK and FUNKZ show the five-line panel instead of the single value, with Reset visible
        // and Play disabled until results arrive.
        if (currentlySetMeasurement.getMeasurementType().equals(MeasurementType.FUNK) ||
                currentlySetMeasurement.getMeasurementType().equals(MeasurementType.FUNKZ)) { // Screen FunktionsKontrolle

            result_gif_Panels_enabled = true;
            result_gif_Panel_present = true;
            findViewById(R.id.final_result_panel).setVisibility(View.GONE);

            for (int i = 0; i < 2; i++) {
                resultPanel[i].setVisibility(View.GONE);
                funkPanel[i].setVisibility(View.VISIBLE);
            }
            mButtonReset.setVisibility(View.VISIBLE);
            mImageButton10A.setVisibility(View.GONE);
            mImageButton1500V.setVisibility(View.GONE);
            // DeltaP is offered only for the Caravan profile outside manual mode.
            if (SafetyTestApplication.getLastProcedureNameType().isProfileType(ApplianceProfileType.PROFILE_Caravan)
                    && !SafetyTestApplication.getManualMode()
                    )
                mImageButtonDeltaP.setVisibility(View.VISIBLE);
            else
                mImageButtonDeltaP.setVisibility(View.GONE);

            boolean zangeAdd = true;

            // In a single measurement only the step type decides. In a sequence, manual mode
            // excludes it, and since && binds tighter than || the condition reads SKIzange, or
            // Festanschluss with an IDI_ZANGE setting present.
            boolean hasFunkZ = inSingleMeasurement ?
                    currentlySetMeasurement.getMeasurementType().equals(MeasurementType.FUNKZ)
                    :
                    !SafetyTestApplication.getManualMode() &&
                            (SafetyTestApplication.getLastProcedureNameType().isProfileType(ApplianceProfileType.PROFILE_SKIzange) ||
                                    SafetyTestApplication.getLastProcedureNameType().isProfileType(ApplianceProfileType.PROFILE_Festanschluss)
                                            && getSettings().get(MeasurementSettingType.IDI_ZANGE) != null
                            )
                    ;

            // A 3PH3Z meter never shows the Zange button, even when the step has Zange readings.
            if (SafetyTestApplication.isSelectedMeterType3PH3Z() || !hasFunkZ) {
                zangeAdd = false;
            }
            mImageButtonZange.setVisibility(zangeAdd ? View.VISIBLE : View.GONE);
            mImageButtonCalibrError.setVisibility(View.GONE);
            // PE30V is shown when the device reports a PE error; it is not hidden on this path.
            if (SafetyTestApplication.getLastDevicePE().isPE_Err())
                mImageButtonPE30V.setVisibility(View.VISIBLE);

            if (!inSingleMeasurement)
                indicatorView.setVisibility(View.VISIBLE);
            if (zangeAdd) {
                showZangeGif();
            }

            // Play stays disabled until checkAutoPlay enables it from the incoming results.
            showButtonPlay(false);
            mImageButton.setImageResource(R.drawable.button_play_selector);
            mButtonReset.setImageResource(R.drawable.button_reset_selector);
        } else { // all other steps

            for (int i = 0; i < 2; i++) {
                resultPanel[i].setVisibility(View.VISIBLE);
                funkPanel[i].setVisibility(View.GONE);
            }
            mImageButtonZange.setVisibility(View.GONE);
            mImageButtonDeltaP.setVisibility(View.GONE);
            result_gif_Panel_present = true;

            // OK/F questions reuse the two buttons: Reset shows F and Play shows OK, and both are
            // enabled at once.
            if (currentlySetMeasurement.getMeasurementType().isTypeQST_OKF()) {
                result_gif_Panels_enabled = false;
                findViewById(R.id.final_result_panel).setVisibility(View.GONE);
                mButtonReset.setImageResource(R.drawable.button_f_selector);
                mImageButton.setImageResource(R.drawable.button_ok_selector);
                mButtonReset.setVisibility(View.VISIBLE);
                showButtonPlay(true);
            } else if (currentlySetMeasurement.getMeasurementType().isTypeQST_PLAY_JUMP()) {
                result_gif_Panels_enabled = false;
                findViewById(R.id.final_result_panel).setVisibility(View.GONE);
                mButtonReset.setImageResource(R.drawable.button_plus_selector);
                mImageButton.setImageResource(R.drawable.button_play_selector);
                mButtonReset.setVisibility(View.VISIBLE);
                showButtonPlay(true);
            } else if (currentlySetMeasurement.getMeasurementType().isTypeMAN()) {
                // manual input of a value or text
                result_gif_Panels_enabled = false;
                // Manual input reuses the remark field. Its title becomes the step's message text,
                // and both results panels and the End button are hidden. onClick reads the field
                // when Play is pressed.
                mButtonReset.setVisibility(View.INVISIBLE);
                mImageButton.setImageResource(R.drawable.button_play_selector);
                showButtonPlay(true);
                findViewById(R.id.measurements_top_panel).setVisibility(View.VISIBLE);
                indicatorView.setVisibility(View.GONE);
                findViewById(R.id.measurements_top_panel_indicator_marg).setVisibility(View.GONE);
                animatedImageView.setVisibility(View.INVISIBLE);
                findViewById(R.id.results_panel_big).setVisibility(View.GONE);
                findViewById(R.id.results_panel).setVisibility(View.GONE);
                result_gif_Panel_present = false;
                findViewById(R.id.button_end).setVisibility(View.INVISIBLE);
                findViewById(R.id.animated_scheme_replacing_checkbox).setVisibility(View.INVISIBLE);
                findViewById(R.id.final_result_panel).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.comment_title)).setText(getString(currentlySetMeasurement.getMessTextResourceId()));
                TextView commentText = (TextView) findViewById(R.id.comment_text);
                commentText.setText("");
                // MAN_VAL steps get a numeric keyboard and MAN_TXT steps a text keyboard.
                if (currentlySetMeasurement.getMeasurementType().isTypeMAN_VAL())
                    commentText.setInputType(InputType.TYPE_CLASS_NUMBER);
                else if (currentlySetMeasurement.getMeasurementType().isTypeMAN_TXT())
                    commentText.setInputType(InputType.TYPE_CLASS_TEXT);
            } else if (currentlySetMeasurement.getMeasurementType().isTypeText()) {
                // Text steps only show their message, and Play is enabled right away.
                result_gif_Panels_enabled = false;
                findViewById(R.id.final_result_panel).setVisibility(View.GONE);
                mButtonReset.setImageResource(R.drawable.button_reset_selector);
                mImageButton.setImageResource(R.drawable.button_play_selector);
                showButtonPlay(true);
            } else if (currentlySetMeasurement.getMeasurementType().isTypeCheck()) {
                // Check steps keep Play disabled until checkAutoPlay enables it from the check
                // result.
                result_gif_Panels_enabled = false;
                findViewById(R.id.final_result_panel).setVisibility(View.GONE);
                mButtonReset.setImageResource(R.drawable.button_reset_selector);
                mImageButton.setImageResource(R.drawable.button_play_selector);
                showButtonPlay(false);
            } else {
                // Remaining steps allow enlarging. Measurement steps start with Play disabled,
                // while other steps can go on at once.
                result_gif_Panels_enabled = true;
                findViewById(R.id.final_result_panel).setVisibility(View.GONE);
                mButtonReset.setImageResource(R.drawable.button_reset_selector);
                mImageButton.setImageResource(R.drawable.button_play_selector);
                if (!currentlySetMeasurement.isMeasurementStep() && !currentlySetMeasurement.getMeasurementType().isTypeCheck())
                    showButtonPlay(true);
                else
                    showButtonPlay(false);
            }

            // Measurement steps show one value line together with the limit and maximum fields,
            // Reset, the indicator outside single mode, and the RPE buttons from adjustButtonsRpe.
            if (currentlySetMeasurement.isMeasurementStep()) {
                for (int i = 0; i < 2; i++) {
                    valueResultText[i].setMaxLines(1);
                    valueResultText[i].setText("");
                    valueResultValLimitText[i].setVisibility(View.VISIBLE);
                    valueResultMaxText[i].setVisibility(View.VISIBLE);
                }
                mButtonReset.setVisibility(View.VISIBLE);
                if (!inSingleMeasurement)
                    indicatorView.setVisibility(View.VISIBLE);
                adjustButtonsRpe();
            } else {
                // Other steps show their message text in up to two lines and fit its font to the
                // title, while the limit and maximum fields are hidden.
                for (int i = 0; i < 2; i++) {
                    valueResultValLimitText[i].setVisibility(View.GONE);
                    valueResultMaxText[i].setVisibility(View.GONE);
                    valueResultText[i].setMaxLines(2);
                    valueResultText[i].setText(getString(currentlySetMeasurement.getMessTextResourceId()));
                    SizeAdjuster.adjustMaxFontToText(this, R.id.value_result_val, R.id.measurements_top_panel_title, 2.0);
                }
                // Reset stays visible only for question steps, where it serves as F or jump.
                if (!currentlySetMeasurement.getMeasurementType().isTypeQST())
                    mButtonReset.setVisibility(View.GONE);
                indicatorView.setVisibility(View.GONE);
                mImageButton10A.setVisibility(View.GONE);
                mImageButton1500V.setVisibility(View.GONE);
                mImageButtonZange.setVisibility(View.GONE);
                mImageButtonCalibrError.setVisibility(View.GONE);
                if (SafetyTestApplication.getLastDevicePE().isPE_Err())
                    mImageButtonPE30V.setVisibility(View.VISIBLE);
            }
        }

        // Neuen text setzen fuer ID
        if (inCalibrationRpe || inSingleMeasurement)
            measurementId.setText("");
        else
            measurementId.setText(SafetyTestApplication.getLastIDNumber());

        // Button camera
        if (inCalibrationRpe || inSingleMeasurement)
            mImageButtonCamera.setVisibility(View.INVISIBLE);
        else
            mImageButtonCamera.setVisibility(View.VISIBLE);

        // Neuen text setzen fuer Title
        {
            // RCD steps add the RCD value to the title. A single measurement takes it from the
            // last single parameter, and a sequence takes it from the settings unless the RCD type
            // there is OFF.
            String strText = getString(currentlySetMeasurement.getTitleResourceId());
            if (currentlySetMeasurement.getMeasurementType().isTypeRCD()) {
                if (inSingleMeasurement)
                    strText += " " + RcdIDN.get_mA_single_title(this, SafetyTestApplication.getLastSingleMessParam());
                else {
                    if (!RcdType.findRcdType(measurementSettingsResult).equals(RcdType.RcdType_OFF))
                        strText += " " + getString(RcdIDN.findRcdTypeVal(measurementSettingsResult).resStr);
                }
            }
            // The title always ends with a space.
            measurementTitle.setText(strText + " ");
        }

        // Info-Text
        if (currentlySetMeasurement.getInfoTextResourceId() > 0)
            valueLimitTextView.setText(getString(currentlySetMeasurement.getInfoTextResourceId()));
        else
            valueLimitTextView.setText(" ");
        // The info box shows the step's info text or a single space, and its text size is adjusted
        // afterwards.
        SizeAdjuster.adjustTextSize(this, R.id.info_box_text, 30);

        // Bei FunkKontrolle noch zusaetzlich Funktionskontrolle-Daten setzen (leer)
        if (currentlySetMeasurement.getMeasurementType().equals(MeasurementType.FUNK) ||
                currentlySetMeasurement.getMeasurementType().equals(MeasurementType.FUNKZ)
                ) {
            for (int i = 0; i < 2; i++) {
                valueResultLine1Text[i].setText("---");
                valueResultLine2Text[i].setText("---");
                valueResultLine3Text[i].setText("---");
                valueResultLine4Text[i].setText("---");
                valueResultLine5Text[i].setText("---");
            }
            ((ImageView) findViewById(R.id.value_result_line4_checkbox)).setVisibility(View.INVISIBLE);
            ((ImageView) findViewById(R.id.value_result_line5_checkbox)).setVisibility(View.INVISIBLE);
        } else {
            // Bei Mess-Steps noch zusaetzlich text setzen
            if (currentlySetMeasurement.isMeasurementStep()) {
                // Steps that display values start with "---" in the value, maximum and limit
                // fields; other measurement steps show their message text in the limit field
                // instead.
                if (currentlySetMeasurement.displaysValues()) {
                    for (int i = 0; i < 2; i++) {
                        valueResultText[i].setText("---");
                        valueResultMaxText[i].setText("---");
                    }
                    for (int i = 0; i < 2; i++)
                        valueResultValLimitText[i].setText("---");
                } else {
                    for (int i = 0; i < 2; i++) {
                        valueResultValLimitText[i].setText(getString(currentlySetMeasurement.getMessTextResourceId()));
                        valueResultText[i].setMaxLines(2);
                        valueResultText[i].setText("");
                        valueResultMaxText[i].setText("");
                    }
                }
            }
        }
        // A null list leaves the current list on screen.
        if (itemResultList != null) {
            resultListAdapter.setList(itemResultList);
            scrollListToEnd(itemResultList);
        }
        // Ends by restoring the remembered small or enlarged results panel, which also closes any
        // enlarged animation.
        setResultsPanels();
    }


    /**
     * Updates the RPE buttons after dev-option changes
     */
    @Override
    public void adjustLayoutAfterDevOptions() {
        // Called after the device options change; the buttons are redrawn on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adjustButtonsRpe();
            }
        });
    }


    /**
     * Showing buttons calibration error and 10A depending on test settings
     */
    private void adjustButtonsRpe() {

        // Before the first step has been laid out there is nothing to adjust.
        if (currentlySetMeasurement == null) return;
        // RPE Settings
        final ImageButton m10aButton = (ImageButton) findViewById(R.id.button_10a);
        final ImageButton mCalibrButton = (ImageButton) findViewById(R.id.button_caliberr);
        final ImageButton mPE30VButton = (ImageButton) findViewById(R.id.button_pe30v);
        // 10A and calibration-error buttons belong only to RPE and RPE_MORE steps with the
        // Schutz10A option; every other case hides both and shows PE30V if the device reports a PE
        // error.
        if (
                MeasurementType.RPE.equals(currentlySetMeasurement.getMeasurementType()) ||
                        MeasurementType.RPE_MORE.equals(currentlySetMeasurement.getMeasurementType())
                ) {
            if (SafetyTestApplication.getDevOption(DevOptions.optionType.Schutz10A)) {
                // use 10A
                m10aButton.setVisibility(View.VISIBLE);
                if (SafetyTestApplication.getRpe10A())
                    m10aButton.setImageResource(R.drawable.button_10a_on);
                else
                    m10aButton.setImageResource(R.drawable.button_10a_off);
                // In demo mode the calibration-error and PE30V buttons are left as they are.
                if (!SafetyTestApplication.getDemoMode()) {
                    // While the warning flag is still set, no calibration warning has been shown
                    // in this creation, so PE30V may show. After the warning the calibration-error
                    // button takes its place.
                    if (SafetyTestApplication.getShowCalibrationWarning()) {
                        mCalibrButton.setVisibility(View.GONE);
                        if (SafetyTestApplication.getLastDevicePE().isPE_Err())
                            mPE30VButton.setVisibility(View.VISIBLE);
                    } else {
                        mCalibrButton.setVisibility(View.VISIBLE);
                        mPE30VButton.setVisibility(View.GONE);
                    }
                }
            } else {
                m10aButton.setVisibility(View.GONE);
                mCalibrButton.setVisibility(View.GONE);
                if (SafetyTestApplication.getLastDevicePE().isPE_Err())
                    mPE30VButton.setVisibility(View.VISIBLE);
            }
        } else {
            m10aButton.setVisibility(View.GONE);
            mCalibrButton.setVisibility(View.GONE);
            if (SafetyTestApplication.getLastDevicePE().isPE_Err())
                mPE30VButton.setVisibility(View.VISIBLE);
        }


    }

    /***
     * Enabling/disabling "play_next" button after a measurement
     * @param showPlay - true - enable button
     */
    public void showButtonPlay(final boolean showPlay) {
        // The requested state is recorded at once on the calling thread, while the view is changed
        // later on the UI thread, and only when it actually differs.
        lastEnabledButtonPlay = showPlay;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final ImageButton mImageButton = (ImageButton) findViewById(R.id.button_play);
                if (mImageButton.isEnabled() != showPlay)
                    mImageButton.setEnabled(showPlay);
            }
        });
    }

    /**
     * Reads the button's current enabled state directly from the view;
     * blockDisableRestoreButtonPlay uses it.
     */
    private boolean getStateOfButtonPlay() {
        return ((ImageButton) findViewById(R.id.button_play)).isEnabled();
    }

    /**
     * Wird vom Update-Thread "aufgerufen", wenn neue Ergebnisse des aktuellen Steps vorliegen.
     */
    @Override
    public void setTexts(final MeasurementType finalTestedMeasurementType, final boolean measurementOk, final boolean isMeasured) {
        // Each setTexts overload ignores results whose measurement type differs from the step on
        // screen, so late updates from a finished step cannot change the new layout. They are only
        // logged as a warning.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (currentlySetMeasurement.getMeasurementType().equals(finalTestedMeasurementType))
                    checkAutoPlay(measurementOk, isMeasured);
                else
                    LogDump.w("setTexts1 diff step curr:" + currentlySetMeasurement.getMeasurementType() + " call:" + finalTestedMeasurementType);
            }
        });
    }


    /**
     * Wird vom Update-Thread "aufgerufen", wenn neue Ergebnisse des aktuellen Steps vorliegen.
     * Zeigt den Messwert an.
     */
    @Override
    public void setTexts(final MeasurementType finalTestedMeasurementType, final String line1, final boolean measurementOk, final boolean isMeasured) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (currentlySetMeasurement.getMeasurementType().equals(finalTestedMeasurementType)) {
                    ((TextView) findViewById(R.id.value_result_val)).setText(line1);
                    ((TextView) findViewById(R.id.value_result_val_big)).setText(line1);
                    checkAutoPlay(measurementOk, isMeasured);
                } else
                    LogDump.w("setTexts1 diff step curr:" + currentlySetMeasurement.getMeasurementType() + " call:" + finalTestedMeasurementType);
            }
        });
    }


    /**
     * Wird vom Update-Thread "aufgerufen", wenn neue Ergebnisse des aktuellen Steps vorliegen.
     * Zeigt Messwert, Maximalwert und Grenzwert an.
     */
    @Override
    public void setTexts(final MeasurementType finalTestedMeasurementType, final String line_VAL, final String line_MAX, final String line_LIM, final boolean measurementOk, final boolean isMeasured, final int... messColor) {
        // Null texts leave their fields unchanged. A colour, if given, is applied only to the
        // enlarged value.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (currentlySetMeasurement.getMeasurementType().equals(finalTestedMeasurementType)) {
                    if (line_LIM != null) {
                        ((TextView) findViewById(R.id.value_result_val_limit)).setText(line_LIM);
                        ((TextView) findViewById(R.id.value_result_val_limit_big)).setText(line_LIM);
                    }
                    if (line_VAL != null) {
                        ((TextView) findViewById(R.id.value_result_val)).setText(line_VAL);
                        TextView val = ((TextView) findViewById(R.id.value_result_val_big));
                        val.setText(line_VAL);
                        if (messColor.length > 0)
                            val.setTextColor(messColor[0]);
                    }
                    if (line_MAX != null) {
                        ((TextView) findViewById(R.id.value_result_val_max)).setText(line_MAX);
                        ((TextView) findViewById(R.id.value_result_val_max_big)).setText(line_MAX);
                    }
                    // Balken
                    {
                        // The top indicator and isStepResultOK both follow the latest result of
                        // the step.
                        final ImageView indicator = ((ImageView) findViewById(R.id.measurements_top_panel_indicator));
                        if (measurementOk) {
                            indicator.setImageResource(R.drawable.checkbox_ok);
                            isStepResultOK = true;
                        } else {
                            indicator.setImageResource(R.drawable.checkbox_f);
                            isStepResultOK = false;
                        }
                    }
                    checkAutoPlay(measurementOk, isMeasured);
                } else
                    LogDump.w("setTexts2 diff step curr:" + currentlySetMeasurement.getMeasurementType() + " call:" + finalTestedMeasurementType);
            }
        });
    }


    /**
     * Wird vom Update-Thread "aufgerufen", wenn neue Ergebnisse des aktuellen Steps vorliegen.
     * Zeigt die 5 Zeilen der Funktionskontrolle an.
     */
    @Override
    public void setTexts(final MeasurementType finalTestedMeasurementType, final String line1, final String line2, final String line3, final String line4, final boolean line4ok, final String line5, final boolean line5ok, final boolean measurementOk, final boolean isMeasured) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (currentlySetMeasurement.getMeasurementType().equals(finalTestedMeasurementType)) {
                    // 5 Texte
                    final TextView valueResultLine1Text[] = {((TextView) findViewById(R.id.value_result_line1)), ((TextView) findViewById(R.id.value_result_line1_big))};
                    final TextView valueResultLine2Text[] = {((TextView) findViewById(R.id.value_result_line2)), ((TextView) findViewById(R.id.value_result_line2_big))};
                    final TextView valueResultLine3Text[] = {((TextView) findViewById(R.id.value_result_line3)), ((TextView) findViewById(R.id.value_result_line3_big))};
                    final TextView valueResultLine4Text[] = {((TextView) findViewById(R.id.value_result_line4)), ((TextView) findViewById(R.id.value_result_line4_big))};
                    final TextView valueResultLine5Text[] = {((TextView) findViewById(R.id.value_result_line5)), ((TextView) findViewById(R.id.value_result_line5_big))};

                    for (int i = 0; i < 2; i++) {
                        valueResultLine1Text[i].setText(line1);
                        valueResultLine2Text[i].setText(line2);
                        valueResultLine3Text[i].setText(line3);
                        valueResultLine4Text[i].setText(line4);
                        valueResultLine5Text[i].setText(line5);
                    }

                    if (finalTestedMeasurementType.equals(MeasurementType.FUNKZ)) {
                        SafetyTestApplication.ZANGE_SEL zangeLast = SafetyTestApplication.ZANGE_SEL.ZANGE_none;
                        // With the Zange button hidden the selection counts as ZANGE_none, so all
                        // lines stay white.
                        if (((ImageButton) findViewById(R.id.button_zange)).isShown())
                            zangeLast = SafetyTestApplication.getZange();

                        for (int i = 0; i < 2; i++) {
                            valueResultLine1Text[i].setBackgroundColor(zangeLast == SafetyTestApplication.ZANGE_SEL.ZANGE_I1 ? getResources().getColor(R.color.safetytest_light_light_blue) : getResources().getColor(R.color.white));
                            valueResultLine2Text[i].setBackgroundColor(zangeLast == SafetyTestApplication.ZANGE_SEL.ZANGE_I2 ? getResources().getColor(R.color.safetytest_light_light_blue) : getResources().getColor(R.color.white));
                            valueResultLine3Text[i].setBackgroundColor(zangeLast == SafetyTestApplication.ZANGE_SEL.ZANGE_I3 ? getResources().getColor(R.color.safetytest_light_light_blue) : getResources().getColor(R.color.white));
                        }
                        for (int i = 0; i < 2; i++) {
                            LinearLayout v = ((LinearLayout) findViewById(i == 0 ? R.id.value_result_line5_bck : R.id.value_result_line5_bck_big));
                            v.setBackgroundColor(zangeLast == SafetyTestApplication.ZANGE_SEL.ZANGE_Id ? getResources().getColor(R.color.safetytest_light_light_blue) : getResources().getColor(R.color.white));
                        }
                    }

                    // Balken
                    {
                        final ImageView indicator = ((ImageView) findViewById(R.id.measurements_top_panel_indicator));
                        if (measurementOk) {
                            indicator.setImageResource(R.drawable.checkbox_ok);
                            isStepResultOK = true;
                        } else {
                            indicator.setImageResource(R.drawable.checkbox_f);
                            isStepResultOK = false;
                        }
                    }
                    // Checkboxen
                    for (int i = 0; i < 2; i++) {
                        // 4
                        final ImageView valueResultLine4Checkbox = (ImageView) findViewById(i == 0 ? R.id.value_result_line4_checkbox : R.id.value_result_line4_checkbox_big);
                        if (inSingleMeasurement || line4.isEmpty()) {
                            valueResultLine4Checkbox.setVisibility(View.INVISIBLE);
                        } else {
                            valueResultLine4Checkbox.setVisibility(View.VISIBLE);
                            if (line4ok)
                                valueResultLine4Checkbox.setImageResource(R.drawable.checkbox_ok);
                            else
                                valueResultLine4Checkbox.setImageResource(R.drawable.checkbox_f);
                        }
                        // 5
                        final ImageView valueResultLine5Checkbox = (ImageView) findViewById(i == 0 ? R.id.value_result_line5_checkbox : R.id.value_result_line5_checkbox_big);
                        if (inSingleMeasurement || line5.isEmpty()) {
                            valueResultLine5Checkbox.setVisibility(View.INVISIBLE);
                        } else {
                            valueResultLine5Checkbox.setVisibility(View.VISIBLE);
                            if (line5ok)
                                valueResultLine5Checkbox.setImageResource(R.drawable.checkbox_ok);
                            else
                                valueResultLine5Checkbox.setImageResource(R.drawable.checkbox_f);
                        }
                    }
                    // The DeltaP text is refreshed with every five-line result.
                    SafetyTestApplication.setDeltaP_string(MeasurementsActivity.this);
                    checkAutoPlay(measurementOk, isMeasured);
                } else
                    LogDump.w("setTexts3 diff step curr:" + currentlySetMeasurement.getMeasurementType() + " call:" + finalTestedMeasurementType);
            }
        });
    }


    /**
     * Blockiert den Play-Button bzw. gibt ihn wieder frei
     */
    @Override
    public void blockButtonPlay(boolean block, boolean isMeasured) {
        // Blocking disables Play. Unblocking enables it in a single measurement, and in a sequence
        // enables it only if the step has been measured.
        if (block) {
            blockedButtonPlay = true;
            showButtonPlay(false);
        } else {
            blockedButtonPlay = false;
            if (inSingleMeasurement)
                showButtonPlay(true);
            else
                showButtonPlay(isMeasured);
        }
    }

    /**
     * Sperrt den Play-Button vorübergehend bzw. stellt den letzten Zustand wieder her
     */
    @Override
    public void blockDisableRestoreButtonPlay(boolean block) {
        // With true, Play is re-enabled if it was last requested enabled. With false, an enabled
        // Play is disabled but remembered as enabled: showButtonPlay(false) first records false,
        // and the line after it puts true back.
        if (block) {
            if (lastEnabledButtonPlay)
                showButtonPlay(true);
        } else {
            if (getStateOfButtonPlay()) {
                showButtonPlay(false);
                lastEnabledButtonPlay = true;
            }
        }
    }

    /**
     * Pruefung, ob Taste gedrueckt wurde, und wie lange..
     */
    @Override
    public void checkProbeBTN() {
        // Handles the probe button only when the Taste option is on and outside a single
        // measurement.
        if (SafetyTestApplication.getDevOption(DevOptions.optionType.Taste)
                &&
                !inSingleMeasurement) {
            ProbeBTN.ProbeBtnStatus btnStatus = SafetyTestApplication.getProbeBTN().getStatus();

            // A press that is held too long switches the Taste option off, and a toast tells the
            // user.
            if (btnStatus == ProbeBTN.ProbeBtnStatus.OVERTIME) { // Abschalten der Taste
                LogDump.i("BluetoothBTN -> button disabled after 10s of depressing");
                SafetyTestApplication.setDevOption(DevOptions.optionType.Taste, false);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Util.makeLogToast(MeasurementsActivity.this, getString(R.string.buttonDisabled), Toast.LENGTH_SHORT).show();
                    }
                });
                return;
            }
            // A short press acts like Play, but only while Play is shown and enabled. OK/F
            // questions record OK first; manual-input steps ignore it.
            if (btnStatus == ProbeBTN.ProbeBtnStatus.SHORT) { // BTN short
                ImageButton mImageButtonPlay = (ImageButton) findViewById(R.id.button_play);
                if (mImageButtonPlay.isShown() && mImageButtonPlay.isEnabled()) {
                    LogDump.i("BluetoothBTN [SHORT]");
                    MeasurementConfiguration curMeasurementConfiguration = updater.getCurrentItem();
                    if (curMeasurementConfiguration != null) {
                        if (curMeasurementConfiguration.getMeasurementType().isTypeQST_PLAY_JUMP()) {
                            LogDump.i("QST_PLAY_JUMP <- no, next step");
                        } else if (curMeasurementConfiguration.getMeasurementType().isTypeMAN()) {
                            LogDump.i("ignored for " + curMeasurementConfiguration.getMeasurementType());
                            return;
                        } else if (curMeasurementConfiguration.getMeasurementType().isTypeQST_OKF()) {
                            if (curMeasurementConfiguration.getMeasurementType().equals(MeasurementType.BELEU_OK)) {
                                LogDump.i("BELEU_OK <- OK");
                                beleuOkResult = funkOkResultVal.funkOK;
                            } else if (curMeasurementConfiguration.getMeasurementType().equals(MeasurementType.STVO_OK)) {
                                LogDump.i("STVO_OK <- OK");
                                stvoOkResult = funkOkResultVal.funkOK;
                            } else if (curMeasurementConfiguration.getMeasurementType().equals(MeasurementType.FUNK_OK)) {
                                LogDump.i("FUNK_OK <- OK");
                                funkOkResult = funkOkResultVal.funkOK;
                            }
                        } else {
                            LogDump.i("BluetoothBTN -> PLAY");
                        }
                    }
                    // Unlike the on-screen button, the probe calls the updater's onPlayPressed
                    // directly and skips the repeat question for a failed step.
                    updater.onPlayPressed();
                }
            } else if (btnStatus == ProbeBTN.ProbeBtnStatus.LONG) { // BTN long
                // A long press acts like Reset while Reset is shown and enabled. It jumps, records
                // F, or restarts a measurement step, but unlike the on-screen button it does not
                // restart check steps.
                LogDump.i("BluetoothBTN [LONG]");
                ImageButton mImageButtonReset = (ImageButton) findViewById(R.id.button_reset);
                if (mImageButtonReset.isShown() && mImageButtonReset.isEnabled()) {
                    MeasurementConfiguration curMeasurementConfiguration = updater.getCurrentItem();
                    if (curMeasurementConfiguration != null) {
                        if (curMeasurementConfiguration.getMeasurementType().isTypeQST_PLAY_JUMP()) {
                            LogDump.i("QST_PLAY_JUMP <- Jump");
                            curMeasurementConfiguration.setJumpSingleParamsYN();
                            updater.onPlayPressed();
                        } else if (curMeasurementConfiguration.getMeasurementType().isTypeMAN()) {
                            LogDump.i("ignored for " + curMeasurementConfiguration.getMeasurementType());
                            return;
                        } else if (curMeasurementConfiguration.getMeasurementType().isTypeQST_OKF()) {
                            if (curMeasurementConfiguration.getMeasurementType().equals(MeasurementType.BELEU_OK)) {
                                LogDump.i("BELEU_OK <- F");
                                beleuOkResult = funkOkResultVal.funkF;
                            } else if (curMeasurementConfiguration.getMeasurementType().equals(MeasurementType.STVO_OK)) {
                                LogDump.i("STVO_OK <- F");
                                stvoOkResult = funkOkResultVal.funkF;
                            } else if (curMeasurementConfiguration.getMeasurementType().equals(MeasurementType.FUNK_OK)) {
                                LogDump.i("FUNK_OK <- F");
                                funkOkResult = funkOkResultVal.funkF;
                            }
                            updater.onPlayPressed();
                        } else if (curMeasurementConfiguration.isMeasurementStep()) {
                            LogDump.i("BluetoothBTN -> RESET");
                            updater.doReset();
                        }
                    }
                }
            }
        }
    }

    /**
     * Decides the Play state for each new result. autoRUN steps advance at once. autoPLAY steps
     * advance after more than 1000 ms of OK results, or at once in manual mode. Steps that need OK
     * get Play once the result is OK, or after the 5000 ms wait. All other steps get Play after
     * 2000 ms, or at once in manual mode.
     */
    public void checkAutoPlay(boolean measurementOk, boolean isMeasured) {
        if (blockedButtonPlay) {
            showButtonPlay(false);
            return;
        }

        if (updater == null) return;
        final MeasurementConfiguration curMeasurementConfiguration = updater.getCurrentItem();
        if (curMeasurementConfiguration == null) return;
        // The first result after a reset stores its time. A clock value of exactly 0 is moved to 1
        // because 0 means unset.
        if (lastTimeResultRead == 0) {
            lastTimeResultRead = System.currentTimeMillis();
            if (lastTimeResultRead == 0) lastTimeResultRead++;
        }
        boolean isManualMode = SafetyTestApplication.getManualMode();
        if (getAutoRUN(curMeasurementConfiguration)) {
            LogDump.d("autoRUN -> onPlayPressed1 inx=" + curMeasurementConfiguration);
            updater.onPlayPressed();
        } else if (getAutoPLAY(curMeasurementConfiguration)) {
            // Steps that are neither measurement nor check steps get Play at once. Under the
            // Anwender standard Play stays off, except for the two checks before mains and before
            // RISO. A failing result keeps it off for the first 5000 ms outside manual mode.
            if (!currentlySetMeasurement.isMeasurementStep() && !curMeasurementConfiguration.isCheckStep())
                showButtonPlay(true);
            else if (SafetyTestApplication.getAnwenderStandard() &&
                    !curMeasurementConfiguration.getMeasurementType().equals(MeasurementType.CHECK_OFF_BEFORE_MAINS) &&
                    !curMeasurementConfiguration.getMeasurementType().equals(MeasurementType.CHECK_ON_BEFORE_RISO)
                    )
                showButtonPlay(false);
            else if (!measurementOk && !isManualMode && System.currentTimeMillis() - lastTimeResultRead <= 5000)
                showButtonPlay(false);
            else
                showButtonPlay(true);

            // Example: OK results at 0, 400 and 1100 ms. The first starts the timer and the third
            // passes 1000 ms and presses Play. A failing result at 600 ms would have restarted the
            // timer.
            if (measurementOk) {
                if (!autoPlayActivated) {
                    autoPlayActivated = true;
                    autoPlayTime = System.currentTimeMillis();
                }
                if (isManualMode || System.currentTimeMillis() - autoPlayTime > 1000) {
                    autoPlayActivated = false;
                    LogDump.d("autoPLAY -> onPlayPressed1 inx=" + curMeasurementConfiguration);
                    updater.onPlayPressed();
                }
                lastTimeResultRead = 0;
            } else
                autoPlayActivated = false;
        } else if (curMeasurementConfiguration.getCheckOKforPLAY()) {
            // Under the Anwender standard or in calibration, Play simply follows the OK state,
            // except for the two named checks. Otherwise a failure blocks Play for the first 5000
            // ms, and after that Play is enabled.
            if ((SafetyTestApplication.getAnwenderStandard() || inCalibrationRpe) &&
                    !curMeasurementConfiguration.getMeasurementType().equals(MeasurementType.CHECK_OFF_BEFORE_MAINS) &&
                    !curMeasurementConfiguration.getMeasurementType().equals(MeasurementType.CHECK_ON_BEFORE_RISO)
                    )
                showButtonPlay(measurementOk);
            else if (!measurementOk && !isManualMode && System.currentTimeMillis() - lastTimeResultRead <= 5000)
                showButtonPlay(false);
            else
                showButtonPlay(true);
        } else if (isManualMode || System.currentTimeMillis() - lastTimeResultRead > 2000)
            showButtonPlay(true);
    }


    /**
     * Das Popup-Feld für die Idiff Lim
     */
    @Override
    public void warningIdiffLim10mA() {
        // The question is asked only in a sequence and only when the user is not EuP. The state
        // stays IDL_dlg_opened while the dialog is open.
        if (!inSingleMeasurement && !SafetyTestApplication.isUserEuP()) {
            SafetyTestApplication.setIdiffLim10mA(SafetyTestApplication.statIdiffLim10mA.IDL_dlg_opened);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertBuilderMod builderMod = new AlertBuilderMod(MeasurementsActivity.this);
                    builderMod.setMessage(getString(R.string.askIdiffLim10mA));
                    builderMod.setCancelable(false);
                    builderMod.setPositiveButton(getString(R.string.strYES), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            LogDump.i("[YES]");
                            SafetyTestApplication.setIdiffLim10mA(SafetyTestApplication.statIdiffLim10mA.IDL_10mA_ON);
                        }
                    });
                    builderMod.setNegativeButton(getString(R.string.strNO), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            LogDump.i("[NO]");
                            SafetyTestApplication.setIdiffLim10mA(SafetyTestApplication.statIdiffLim10mA.IDL_10mA_OFF);
                        }
                    });
                    // Yes sets ON and No sets OFF before the dismissal. A dismissal without an
                    // answer leaves the state at opened, so it is turned back to IDL_not_set.
                    builderMod.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            LogDump.i("DLG END");
                            if (SafetyTestApplication.getIdiffLim10mA().equals(SafetyTestApplication.statIdiffLim10mA.IDL_dlg_opened))
                                SafetyTestApplication.setIdiffLim10mA(SafetyTestApplication.statIdiffLim10mA.IDL_not_set);
                        }
                    });

                    showAlertDialog(builderMod);
                }
            });
        }
    }

    /**
     * Warnung, wenn die RPE-Kalibrierung fehlt oder nicht passt
     */
    @Override
    public void checkCalibrationWarning(final String ifValStr, final boolean isYesOrError) {
        // No warning in calibration, manual or demo mode, for meters without calibration support,
        // or for the Verl profile on a three-phase meter while the three-phase test is on.
        if (inCalibrationRpe || SafetyTestApplication.getManualMode() || SafetyTestApplication.getDemoMode() ||
                !SafetyTestApplication.isSelectedMeterTypeCALIB() ||
                (SafetyTestApplication.getLastProfileType().equals(ApplianceProfileType.PROFILE_Verl) &&
                        SafetyTestApplication.isSelectedMeterType3PHASE() &&
                        SafetyTestApplication.getLastTESTING_3PH()
                )
                )
            return;
        // RPE_IEC mode with VerlSocket option: no warning
        {
            // RPE_IEC mode together with the VerlSocket option needs no warning either.
            MeasurementSettingResultItem itemI = measurementSettingsResult.get(MeasurementSettingType.RPE_MODE);
            if (itemI != null && RpeModeType.RPE_IEC.equals(itemI.getSingleResult())
                    && SafetyTestApplication.getDevOption(DevOptions.optionType.VerlSocket))
                return;
        }

        // Picks the message. Another serial number than the calibrated one clears the stored
        // calibration; a yes/error call or no calibration reports it as missing; otherwise a value
        // string reports a bad value, and no value means no warning.
        String showText = null;
        if (SafetyTestApplication.getCalibrationRpeDate() != null) {
            if (!SafetyTestApplication.getCalibrationRpeSN().equals(SafetyTestApplication.getLastDeviceSN())) {
                SafetyTestApplication.clearProfileCalibrationRpe(this);
                showText = getString(R.string.setup_info_calibrpe_diffSN);
            } else if (isYesOrError)
                showText = getString(R.string.setup_info_calibrpe_notDone);
            else if (ifValStr == null)
                return;
            else
                showText = getString(R.string.setup_info_calibrpe_errVal) + " (" + ifValStr + ")";


        } else
            showText = getString(R.string.setup_info_calibrpe_notDone);

        // The message is shown once per creation. The clearing above still happens even when the
        // warning is suppressed.
        if (!SafetyTestApplication.getShowCalibrationWarning())
            return;

        SafetyTestApplication.setShowCalibrationWarning(false);

        final String sMsg = showText;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Outside demo mode the calibration-error button replaces PE30V and polling is
                // locked until the dialog is dismissed. If the dialog cannot be shown, the lock is
                // released at once.
                if (!SafetyTestApplication.getDemoMode() &&
                        updater != null) {
                    ((ImageButton) updater.getViewHandler().getContext().findViewById(R.id.button_caliberr)).setVisibility(View.VISIBLE);
                    ((ImageButton) findViewById(R.id.button_pe30v)).setVisibility(View.GONE);

                    updater.lockUpdate(PollingMeasurementUpdater.LOCK_MODE.Lock);
                }

                {
                    AlertBuilderMod builderMod = new AlertBuilderMod(MeasurementsActivity.this);
                    builderMod.setMessage(sMsg);
                    builderMod.setCancelable(false);
                    builderMod.setPositiveButton(getString(R.string.strOK), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            LogDump.i("[OK]");
                            //implementation in setOnDismissListener
                        }
                    });
                    builderMod.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            LogDump.i("DLG END");
                            if (updater != null)
                                updater.lockUpdate(PollingMeasurementUpdater.LOCK_MODE.Unlock);
                        }
                    });
                    if (!showAlertDialog(builderMod)) {
                        if (updater != null)
                            updater.lockUpdate(PollingMeasurementUpdater.LOCK_MODE.Unlock);
                    }
                }
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        LogDump.i("== onPostCreate");
        // connected stays false in demo and manual mode, where the check at the end is skipped.
        boolean connected = false;
        final boolean demoMode = SafetyTestApplication.getDemoMode();
        final boolean manualMode = SafetyTestApplication.getManualMode();

        // Without the start menu activity there is no connection to use, so the no-connection
        // dialog is shown and the screen closes.
        if (StartMenuActivity.myActivity == null) {
            LogDump.d("onPostCreate err no StartMenuActivity");
            noConnectionPossible();
            return;
        }

        // Init PollingMeasurementThread
        try {
            // A new updater is created only when none exists, as a demo updater in demo or manual
            // mode and as a Bluetooth updater after opening the connection otherwise. An existing
            // updater is reattached and the connection reopened.
            if (updater == null) {
                if (demoMode || manualMode) updater = new PollingMeasurementUpdaterDemo(this);
                else {
                    LogDump.i("onPostCreate1 -> OpenConnectionAdapter");
                    connected = ConnectionAdapter.OpenConnectionAdapter();
                    updater = new PollingMeasurementUpdaterBluetooth(this);
                }
                updater.start();
            } else {
                if (!demoMode && !manualMode) {
                    LogDump.i("onPostCreate2 -> OpenConnectionAdapter");
                    connected = ConnectionAdapter.OpenConnectionAdapter();
                }
                updater.setViewHandler(this);
            }

        } catch (Exception exc) {
            LogDump.ex("onPostCreate err", exc);
            noConnectionPossible();
        }
        // A failed connection outside demo and manual mode leads to the dialog that closes the
        // screen.
        if (!demoMode && !manualMode) if (!connected) {
            LogDump.e("onPostCreate err no connection");
            noConnectionPossible();
        }
    }

    /**
     * Shows the no-connection message, and dismissing it closes the screen. If the dialog cannot
     * be shown while paused, only the updater lock is released.
     */
    private void noConnectionPossible() {
        AlertBuilderMod builderMod = new AlertBuilderMod(this);
        builderMod.setMessage(getString(R.string.error_no_connection));
        builderMod.setCancelable(true);
        builderMod.setPositiveButton(getString(R.string.strOK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                LogDump.i("[OK]");
                //implementation in setOnDismissListener
            }
        });
        builderMod.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                LogDump.i("DLG END");
                exitView(false);
            }
        });
        if (!showAlertDialog(builderMod)) {
            if (updater != null)
                updater.lockUpdate(PollingMeasurementUpdater.LOCK_MODE.Unlock);
        }
    }


    @Override
    protected void onResume() {
        LogDump.i("=== onResume ===");
        super.onResume();
        // Cleared before the updater resumes, so dialogs it requests can be shown again.
        inPause = false;
        if (updater != null)
            updater.resume();

    }

    @Override
    protected void onPause() {
        LogDump.i("=== onPause ===");
        // Set before the updater pauses, so dialogs requested meanwhile are refused.
        inPause = true;
        super.onPause();
        if (updater != null)
            updater.pause();
    }

    @Override
    protected void onDestroy() {
        LogDump.i("=== onDestroy, isFinishing=" + isFinishing());
        // Only a finishing activity stops and drops the updater, after resuming it and releasing
        // its locks. A destroyed-but-not-finishing activity keeps the updater, with its locks
        // released, for the next instance.
        if (isFinishing()) {
            inPause = false;
            if (updater != null) {
                updater.resume();
                updater.lockUpdate(PollingMeasurementUpdater.LOCK_MODE.ReleaseAll);
                updater.stop();
            }
            updater = null;
        } else {
            if (updater != null) {
                inPause = true;
                updater.lockUpdate(PollingMeasurementUpdater.LOCK_MODE.ReleaseAll);
            }
        }

        // The shared wrapper's destroy is called on every destruction; the next onCreate binds it
        // again.
        mAlertWrapper.destroy();

        super.onDestroy();
    }

    /**
     * Ends the test as interrupted. With saving, the updater is advanced so the sequence can reach
     * its result screen. Without saving, the test's photos are deleted, the thread is stopped and
     * the back listener leaves the screen.
     */
    private void errStop(boolean ifSave) {
        LogDump.i("errStop, ifSave=" + ifSave);
        SafetyTestApplication.setTestInterrupted(true);
        if (ifSave) {
            if (updater != null) {
                LogDump.i("errStop, onPlayPressed to save");
                updater.onPlayPressed();
                updater.lockUpdate(PollingMeasurementUpdater.LOCK_MODE.Unlock);
            }
        } else {
            for (String photoName : SafetyTestApplication.getMeasurementListOfPictures())
                Util.deletePhotoFile(MeasurementsActivity.this, photoName);
            LogDump.i("errStop photos deleted");
            if (updater != null) {
                updater.stopThread();
                updater.lockUpdate(PollingMeasurementUpdater.LOCK_MODE.Unlock);
                backRequestedListener.onClick(null);
            }
        }
    }


    /**
     * Zeigt eine Fehlermeldung an und bricht den Test danach ab
     *
     * @param messageId
     */
    @Override
    public void errOptionMessageStop(int messageId) {
        final String sMsg = getString(messageId);
        LogDump.i("== errOptionMessageStop <" + sMsg + ">");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (updater != null)
                    updater.lockUpdate(PollingMeasurementUpdater.LOCK_MODE.Lock);
                {
                    AlertBuilderMod builderMod = new AlertBuilderMod(MeasurementsActivity.this);
                    builderMod.setMessage(sMsg);
                    builderMod.setCancelable(false);
                    builderMod.setPositiveButton(getString(R.string.strOK), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            LogDump.i("[OK]");
                            //implementation in setOnDismissListener
                        }
                    });
                    builderMod.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            LogDump.i("DLG END");
                            SafetyTestApplication.setTestInterrupted(true);
                            for (String photoName : SafetyTestApplication.getMeasurementListOfPictures())
                                Util.deletePhotoFile(MeasurementsActivity.this, photoName);
                            if (updater != null) {
                                updater.lockUpdate(PollingMeasurementUpdater.LOCK_MODE.Unlock);
                            }
                            exitView(false);

                        }
                    });
                    if (!showAlertDialog(builderMod)) {
                        if (updater != null)
                            updater.lockUpdate(PollingMeasurementUpdater.LOCK_MODE.Unlock);
                    }
                }
            }
        });
    }

    /**
     * Fehlermeldung mit Trennung der Verbindung -
     * displays popup "tests cancelled - will be saved?"
     *
     * @param messageId
     */
    @Override
    public void onErrorMsgAndDisconnect(int messageId) {
        final String sMsg = getString(messageId);
        onErrorMsg(sMsg, true);
    }

    /**
     * Fehlermeldung ohne Trennung der Verbindung
     *
     * @param messageId
     */
    @Override
    public void onErrorMsgNoDisconnect(int messageId) {
        final String sMsg = getString(messageId);
        onErrorMsg(sMsg, false);
    }

    /**
     * Fehlermeldung -
     * displays popup "tests cancelled - will be saved?"
     *
     * @param errDisconnect
     * @param sMsg
     */
    @Override
    public void onErrorMsg(final String sMsg, final boolean errDisconnect) {
        LogDump.i("onErrorMsg <" + sMsg + ">");
        // A disconnecting error also drops the application's tester device before the dialog is
        // posted.
        if (errDisconnect)
            SafetyTestApplication.setTesterDevice(null);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // No dialog for an activity that is already finishing.
                if (isFinishing()) return;
                if (updater != null)
                    updater.lockUpdate(PollingMeasurementUpdater.LOCK_MODE.Lock);
                // Single-element arrays let the listeners change these values from inside the
                // callbacks.
                final boolean[] ifSave = {false};
                final boolean[] ifDone = {false};
                {
                    AlertBuilderMod builderMod = new AlertBuilderMod(MeasurementsActivity.this);
                    builderMod.setMessage(sMsg);
                    View checkBoxView = View.inflate(MeasurementsActivity.this, R.layout.alert_checkbox, null);
                    final CheckBox checkBox = (CheckBox) checkBoxView.findViewById(R.id.checkbox);
                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                            ifSave[0] = isChecked;
                        }
                    });
                    checkBox.setText(getString(R.string.qst_stop_save));
                    // The save checkbox is offered only in a test sequence; in calibration and
                    // single measurement the dialog has just the message.
                    if (!(inCalibrationRpe || inSingleMeasurement)) {
                        ifSave[0] = false;
                        checkBox.setChecked(false);
                        builderMod.setView(checkBoxView);
                    }
                    builderMod.setCancelable(false);
                    builderMod.setPositiveButton(getString(R.string.strOK), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            ifDone[0] = true;
                            LogDump.i("MeasurementsActivity onError, ifSave=" + ifSave[0]);
                            errStop(ifSave[0]);
                        }
                    });
                    builderMod.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            LogDump.i("DLG END");
                            // Only OK sets ifDone, so any other dismissal stops without saving.
                            // The lock is released in every case.
                            if (!ifDone[0])
                                errStop(false);
                            if (updater != null)
                                updater.lockUpdate(PollingMeasurementUpdater.LOCK_MODE.Unlock);
                        }
                    });
                    // If the dialog cannot be shown, the test stops without saving right away.
                    if (!showAlertDialog(builderMod)) {
                        errStop(false);
                        if (updater != null)
                            updater.lockUpdate(PollingMeasurementUpdater.LOCK_MODE.Unlock);
                    }
                }
            }
        });
    }

    /**
     * Play-Button wurde gedrueckt: Ergebnis des aktuellen Steps uebernehmen
     * und zum naechsten Step weitergehen.
     *
     * @param v the view
     */
    @Override()
    public void onClick(final View v) {
        // Play is disabled immediately, so a second tap cannot advance twice before the next
        // layout enables it again.
        LogDump.i("[PLAY] onClick");
        showButtonPlay(false);
        Util.hideKeyboard(this);

        // Weiter
        if (updater == null) return;
        MeasurementConfiguration curMeasurementConfiguration = updater.getCurrentItem();
        if (curMeasurementConfiguration != null) {
            // A jump question answered with Play goes on without jumping.
            if (curMeasurementConfiguration.getMeasurementType().isTypeQST_PLAY_JUMP()) {
                LogDump.i("QST_PLAY_JUMP <- no, next step");
                playClickedListener.onClick(v);
                autoPlayActivated = false;
            } else if (curMeasurementConfiguration.getMeasurementType().isTypeMAN()) {
                // A manual value is checked against the limits of the step's result holder before
                // advancing. For example, with limits 0 to 100, "150" shows an error toast,
                // enables Play again and stays on the step. Text input is stored as typed.
                MeasurementResultHolder measurementResultHolder = updater.getMeasurementResultHolder(curMeasurementConfiguration.getMeasurementType());

                String controlTextVal = Util.getFixInputText((TextView) findViewById(R.id.comment_text));
                // check of limit
                LogDump.i("TypeMAN val = <" + controlTextVal + ">");

                if (measurementResultHolder != null) {
                    if (curMeasurementConfiguration.getMeasurementType().isTypeMAN_VAL()) {
                        double checkVal = Util.getIntFromString(controlTextVal, false, 0);
                        if (checkVal < measurementResultHolder.getLimitMin() ||
                                checkVal > measurementResultHolder.getLimitMax()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Util.makeLogToast(MeasurementsActivity.this, getString(R.string.setting_val_err), Toast.LENGTH_SHORT).show();
                                    showButtonPlay(true);
                                }
                            });
                            return;
                        }
                        measurementResultHolder.updateVal(checkVal);
                    } else if (curMeasurementConfiguration.getMeasurementType().isTypeMAN_TXT())
                        measurementResultHolder.updateTxt(controlTextVal);
                }
                LogDump.i("TypeMAN <- PLAY");
                playClickedListener.onClick(v);
                autoPlayActivated = false;
            } else if (curMeasurementConfiguration.getMeasurementType().isTypeQST_OKF()) {
                if (curMeasurementConfiguration.getMeasurementType().equals(MeasurementType.BELEU_OK)) {
                    LogDump.i("BELEU_OK <- OK");
                    beleuOkResult = funkOkResultVal.funkOK;
                } else if (curMeasurementConfiguration.getMeasurementType().equals(MeasurementType.STVO_OK)) {
                    LogDump.i("STVO_OK <- OK");
                    stvoOkResult = funkOkResultVal.funkOK;
                } else if (curMeasurementConfiguration.getMeasurementType().equals(MeasurementType.FUNK_OK)) {
                    LogDump.i("FUNK_OK <- OK");
                    funkOkResult = funkOkResultVal.funkOK;
                }
                playClickedListener.onClick(v);
                autoPlayActivated = false;
            } else if (inSingleMeasurement || isResult || !curMeasurementConfiguration.isMeasurementStep() || isStepResultOK) {
                LogDump.i("just next PLAY");
                playClickedListener.onClick(v);
                autoPlayActivated = false;
            } else {
                // A failed measurement step asks whether to repeat it: yes restarts the step, no
                // advances anyway.
                autoPlayActivated = false;
                AlertBuilderMod builderMod = new AlertBuilderMod(this);
                builderMod.setMessage(getString(R.string.qstRepeatAtError));
                builderMod.setCancelable(false);
                builderMod.setPositiveButton(getString(R.string.strYES), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        LogDump.i("[YES]");
                        updater.doReset();
                    }
                });
                builderMod.setNegativeButton(getString(R.string.strNO), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        LogDump.i("repeat [NO] -> PLAY");
                        playClickedListener.onClick(v);
                    }
                });
                showAlertDialog(builderMod);

            }
        } else {
            // Without a current step Play just hands on to the listener.
            LogDump.i("just null-item PLAY");
            playClickedListener.onClick(v);
            autoPlayActivated = false;
        }
    }

    /**
     * Zurück-Taste: beendet die Messung bzw. fragt nach, ob der Test abgebrochen werden soll
     */
    @Override
    public void onBackPressed() {
        LogDump.i("[BACK]");
        // A back press while one is already being handled is ignored.
        if (lockedBack) return;
        lockedBack = true;
        // The connection is aborted before anything is decided, including when the user later
        // declines to stop.
        ConnectionAdapter.AbortConnection();
        HideBigGif();
        HideBigResults(true, false);
        // A single measurement leaves at once through the back listener.
        if (inSingleMeasurement) { // Einzelmessung?
            LogDump.i("MeasurementsActivity onBackPressed stopping single measurement >>backRequestedListener");
            backRequestedListener.onClick(null);
        } else if (!inCalibrationRpe && isResult) { // test-sequence beenden, wenn Ergebnis gespeichert
            // With a saved result the header is saved again, which rewrites it only if the remark
            // changed, and the screen is left. A failed save leaves back usable again.
            if (displayedErrorForSaveMeasurements || SaveMeasurements(false)) {
                backRequestedListener.onClick(null);
            } else {
                displayedErrorForSaveMeasurements = true;
                lockedBack = false;
            }
        } else {
            // Polling is locked while the stop dialog is open. After an earlier save failure the
            // dialog is skipped and the screen is left directly.
            if (updater != null) updater.lockUpdate(PollingMeasurementUpdater.LOCK_MODE.Lock);
            if (displayedErrorForSaveMeasurements) {
                onBackPressedFinalize();
                return;
            }
            final boolean[] ifStop = {false};
            final boolean[] ifSave = {false};
            AlertBuilderMod builderMod = new AlertBuilderMod(this);
            builderMod.setMessage(getString(R.string.qst_stop_measurement));
            View checkBoxView = View.inflate(this, R.layout.alert_checkbox, null);
            final CheckBox checkBox = (CheckBox) checkBoxView.findViewById(R.id.checkbox);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    ifSave[0] = isChecked;
                }
            });
            checkBox.setText(getString(R.string.qst_stop_save));
            // The save checkbox is offered outside calibration and starts unchecked.
            if (!inCalibrationRpe) {
                ifSave[0] = false;
                checkBox.setChecked(false);
                builderMod.setView(checkBoxView);
            }
            builderMod.setPositiveButton(getString(R.string.strYES), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    LogDump.i("[YES], ifSave=" + ifSave[0]);
                    SafetyTestApplication.setTestInterrupted(true);
                    // With saving, the updater is advanced so it can reach the result screen.
                    // ifStop stays false, so the dismissal releases the lock and allows back
                    // again.
                    if (ifSave[0]) {
                        if (updater != null) {
                            LogDump.i("BACK, onPlayPressed to save");
                            updater.onPlayPressed();
                        }
                    } else {
                        // Without saving, the test's photos are deleted, no result is kept, and
                        // the dismissal finishes the back path.
                        for (String photoName : SafetyTestApplication.getMeasurementListOfPictures())
                            Util.deletePhotoFile(MeasurementsActivity.this, photoName);
                        LogDump.i("MeasurementsActivity onBackPressed - photos deleted");
                        isResult = false;
                        ifStop[0] = true;
                    }
                }
            });
            builderMod.setNegativeButton(getString(R.string.strNO), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                    LogDump.i("[NO]");
                }
            });
            builderMod.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    LogDump.i("DLG END");
                    // Only a confirmed stop without saving finalizes; No or a save keeps the
                    // screen and releases the lock.
                    if (ifStop[0])
                        onBackPressedFinalize();
                    else {
                        if (updater != null) updater.lockUpdate(PollingMeasurementUpdater.LOCK_MODE.Unlock);
                        lockedBack = false;
                    }
                }
            });
            if (!showAlertDialog(builderMod)) {
                if (updater != null)
                    updater.lockUpdate(PollingMeasurementUpdater.LOCK_MODE.Unlock);
            }
        }
    }

    void onBackPressedFinalize() {
        // While mains is on at SE3, the flag is cleared and the user is told to switch off before
        // the thread is stopped; dismissing that message continues with onBackPressedFinalize2.
        if (updater != null && updater.getMainsOnSE3()) {
            updater.setMainsOnSE3(false);
            AlertBuilderMod builderMod = new AlertBuilderMod(this);
            builderMod.setMessage(R.string.messtext_switch_off);
            builderMod.setCancelable(false);
            builderMod.setPositiveButton(R.string.strOK, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    LogDump.i("[OK]");
                    //implementation in setOnDismissListener
                }
            });
            builderMod.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    LogDump.i("DLG END");
                    onBackPressedFinalize2();
                }
            });
            showAlertDialog(builderMod);
        } else
            onBackPressedFinalize2();
    }

    /**
     * Stops the measurement thread, releases the lock and hands over to the back listener to
     * leave.
     */
    void onBackPressedFinalize2() {
        if (updater != null) {
            updater.stopThread();
            updater.lockUpdate(PollingMeasurementUpdater.LOCK_MODE.Unlock);
        }
        LogDump.i("MeasurementsActivity onBackPressed >>backRequestedListener");
        backRequestedListener.onClick(null);
    }

    /**
     * An empty list leaves the selection unchanged.
     */
    private void scrollListToEnd(List<MeasurementsResultListItem> itemResultList) {
        if (itemResultList.size() > 0)
            ((ListView) findViewById(R.id.measurements_result_list)).setSelection(itemResultList.size() - 1);
    }

    @Override
    public void showSpinner(boolean enabled) {
        // Delegates to the base activity's spinner.
        super.showSpinner(enabled);
    }


    private boolean ifMustDoAutoPDF() {
        return SafetyTestApplication.getAutoPDF();
    }

    @Override
    public void exitView(boolean callFromEndButton) {
        // With a saved result, an End tap with auto-PDF on and no PDF yet starts the automatic
        // report. Otherwise a saved result goes through the backup counter, and no result finishes
        // at once.
        LogDump.i("exitView(checkAutoPDF=" + callFromEndButton + ")");
        if (isResult) {
            if (callFromEndButton && SafetyTestApplication.getAutoPDF() && !isPrintedPDF) {
                LogDump.i("== exitView autoPDF ==");
                isPrintedPDF = true;
                // The report's onActivityResult calls exitView(false) again, which then goes to
                // the backup.
                makePDF(true);
            } else
                SaveSafeBackup();
        } else {
            exitViewFinal();
        }
    }

    @Override
    public void exitViewFinal() {
        LogDump.i("exitViewFinal");
        // The screen always reports RESULT_CANCELED with an empty intent, whatever the outcome.
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }


    /**
     * Aktuelle instanz wird gesetzt fuer Callback-Event
     *
     * @param backRequestedListener Event-Listener
     */
    @Override
    public void setBackRequestedListener(View.OnClickListener backRequestedListener) {
        // Stored in the static field so a re-created activity can still leave through it.
        MeasurementsActivity.backRequestedListener = backRequestedListener;
    }


    /**
     * Aktuelle instanz wird gesetzt fuer Callback-Event
     *
     * @param playClickedListener Event-listener
     */
    @Override
    public void setPlayClickedListener(View.OnClickListener playClickedListener) {
        // Stored in the static field, like the back listener, for the same reason.
        MeasurementsActivity.playClickedListener = playClickedListener;
    }


    @Override
    public boolean getSichtResult() {
        return sichtResult;
    }

    @Override
    public boolean getInSichtSTOP() {
        return inSichtSTOP;
    }

    @Override
    public boolean getInSingleMeasurement() {
        return inSingleMeasurement;
    }

    @Override
    public MeasurementConfiguration getCurrentlySetMeasurement() {
        return currentlySetMeasurement;
    }

    @Override
    public funkOkResultVal getFunkOkResult() {
        return funkOkResult;
    }

    @Override
    public funkOkResultVal getBeleuOkResult() {
        return beleuOkResult;
    }

    @Override
    public funkOkResultVal getStvoOkResult() {
        return stvoOkResult;
    }

    /**
     * autoPLAY needs the step's play mode, the automatic-sequence setting, and no manual mode.
     */
    private boolean getAutoPLAY(MeasurementConfiguration curMeasurementConfiguration) {
        return (
                MeasurementConfiguration.PLAY_MODE.autoPLAY.equals(curMeasurementConfiguration.getAutoPLAY()) &&
                        SafetyTestApplication.getAblaufAuto() &&
                        !SafetyTestApplication.getManualMode()
        );
    }

    /**
     * autoRUN needs the step's play mode and no manual mode, and applies only in a test sequence.
     */
    private boolean getAutoRUN(MeasurementConfiguration curMeasurementConfiguration) {
        return (
                MeasurementConfiguration.PLAY_MODE.autoRUN.equals(curMeasurementConfiguration.getAutoPLAY()) &&
                        !SafetyTestApplication.getManualMode() &&
                        !inCalibrationRpe &&
                        !inSingleMeasurement
        );
    }

    /**
     * For autoRUN steps this advances at once through checkAutoPlay, unless Play is blocked or
     * there is no updater.
     */
    @Override
    public void checkAutoRun(MeasurementConfiguration curMeasurementConfiguration) {
        if (curMeasurementConfiguration == null) return;
        if (!getAutoRUN(curMeasurementConfiguration)) return;
        checkAutoPlay(true, true);
    }

    @Override
    public void setGifResource(final int[] aGifResourceId) {
        // Null restores the step animation if something else is showing. A new animation is shown
        // only when it differs from the current one, and only multi-entry arrays become the
        // restorable animation. Each real change first restores the results panels, which closes
        // any enlarged animation.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (aGifResourceId == null) {
                    if (lastGifResourceId[0] != currGifResourceId[0]) {
                        setResultsPanels();
                        ((ImageView) findViewById(R.id.animated_scheme_image_view)).setImageResource(lastGifResourceId[0]);
                        currGifResourceId = lastGifResourceId;
                    }
                } else {
                    if (currGifResourceId[0] != aGifResourceId[0]) {
                        setResultsPanels();
                        ((ImageView) findViewById(R.id.animated_scheme_image_view)).setImageResource(aGifResourceId[0]);
                        currGifResourceId = aGifResourceId;
                        if (aGifResourceId.length > 1)
                            lastGifResourceId = aGifResourceId;
                    }
                }
            }
        });
    }

    @Override
    public AlertWrapper getAlertWrapper() {
        return mAlertWrapper;
    }

    @Override
    public MeasurementSettingResult getSettings() {
        return measurementSettingsResult;
    }


    /**
     * Builds the tree for the saved header and hands it to the report activity through the
     * application rather than the intent. A missing tree shows an error and nothing is started.
     */
    private void makePDF(boolean autoPdf) {
        TestResultHeaderData testResultHeaderData = SafetyTestApplication.getTestResultHeaderData();
        PmTree Pm = PmTreeMaker.makePmTree(this, testResultHeaderData.getCustomerNumber(),
                testResultHeaderData.getIDNumber(),
                testResultHeaderData.getTestNumber(), null);
        if (Pm == null) {
            LogDump.e("MeasurementsActivity makePDF err! - cant make PmTree file");
            Util.ErrorAlert(this, R.string.cannot_make_PDF, R.string.title_activity_measurements);
            return;
        }
        Intent generateReportActivityIntent = new Intent(this, GenerateReportActivity.class);
        SafetyTestApplication.setExtra_pmTree(Pm);
        if (autoPdf)
            generateReportActivityIntent.putExtra("AutoPDF", true);
        // Remembered so onActivityResult knows whether to leave after a cancelled report.
        lastMakePDF_autoPDF = autoPdf;
        startActivityForResult(generateReportActivityIntent, Constants.GENERATING_REPORT); // request code: PDF
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogDump.i("MeasurementsActivity onActivityResult - MeasurementsActivity entry");
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Returning from the photo screen marks the header as unsaved so the next save writes
            // it with the new pictures, and releases the lock taken when the camera opened.
            case Constants.IMAGE_CAPTURE: // photos
                LogDump.i("MeasurementsActivity onActivityResult - MeasurementsActivity IMAGE_CAPTURE");
                TestResultHeaderData testResultHeaderData = SafetyTestApplication.getTestResultHeaderData();
                if (testResultHeaderData != null) testResultHeaderData.setIsSaved(false);
                if (updater != null) updater.lockUpdate(PollingMeasurementUpdater.LOCK_MODE.Unlock);
                break;

            case Constants.GENERATING_REPORT: // PDF
                // After a successful report the header is saved again and the screen is left
                // through exitView(false), which now goes to the backup. After an earlier save
                // failure the screen stays.
                if (resultCode == Activity.RESULT_OK) { // PDF erzeugt
                    isPrintedPDF = true;
                    if (!displayedErrorForSaveMeasurements) {
                        if (SaveMeasurements(false))
                            exitView(false);
                        else
                            displayedErrorForSaveMeasurements = true;
                    }
                } else {
                    if (resultCode == Activity.RESULT_CANCELED) {
                        LogDump.i("MeasurementsActivity makePDF cancelled");
                    }
                    // A cancelled or failed report leaves the screen only when it was the
                    // automatic one.
                    if (lastMakePDF_autoPDF)
                        exitView(false);
                }
                break;
        }
    }

    @Override
    public Activity getContext() {
        return this;
    }

    /**
     * Runs the periodic database export off the UI thread, then finishes the activity whether or
     * not the export worked.
     */
    public class SaveSafeBackupTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            LogDump.i("SaveSafeBackupTask start");
            // Anything other than a two-element result is treated as a failed export, and a toast
            // is shown from the background thread through the UI helper.
            String[] rexp = DefaultRepository.getInstance(MeasurementsActivity.this).exportDatabase(true, false, true);
            if (rexp == null || rexp.length != 2) {
                LogDump.e("doImportDB exportDatabase ERR");
                Util.showLogToastUI(MeasurementsActivity.this, getString(R.string.exportFailed), Toast.LENGTH_SHORT);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Back on the UI thread, the spinner from SaveSafeBackup is hidden and the activity
            // finishes.
            LogDump.i("SaveSafeBackupTask end");
            hideSpinner();
            exitViewFinal();
        }
    }
}
