/*
 * Holds the app's process-wide state in static fields of an Application subclass. That state
 * covers the selected and connected meter type, device options, login and user data, RPE
 * calibration offsets, sync settings, and the scratch data that activities hand to each other
 * during a test. onCreate stores the context and instance, chains a crash handler and computes UI
 * dimensions. readProfileInfos later loads the persisted values from the
 * "ApplianceTesterPrefsFile" SharedPreferences. The persisting setters go through typed
 * saveSharedPreferences helpers: these commit and then mirror the whole preference map into a
 * serialized file, which importSharedPreferences can load back. Most capability checks are derived
 * from the selected meter type, and the Settings_DB_flag methods edit "#name...#" flags kept in an
 * appliance's remark2 text.
 */
package de.quavinex.bluetooth1st.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.bluetooth.tester.DevActivation;
import de.quavinex.bluetooth1st.bluetooth.tester.DevOptions;
import de.quavinex.bluetooth1st.bluetooth.tester.DeviceDetection;
import de.quavinex.bluetooth1st.bluetooth.tester.TesterDevice;
import de.quavinex.bluetooth1st.configuration.MeasurementSettingsConfiguration;
import de.quavinex.bluetooth1st.db.ApplianceData;
import de.quavinex.bluetooth1st.db.ApplianceDataSource;
import de.quavinex.bluetooth1st.db.CompanyData;
import de.quavinex.bluetooth1st.db.CompanyDataSource;
import de.quavinex.bluetooth1st.db.DefaultRepository;
import de.quavinex.bluetooth1st.db.IDNumberCaptionsData;
import de.quavinex.bluetooth1st.db.IDNumberCaptionsDataSource;
import de.quavinex.bluetooth1st.db.MeasurementDatabaseData;
import de.quavinex.bluetooth1st.db.TestResultHeaderData;
import de.quavinex.bluetooth1st.enumerate.ApplianceNormType;
import de.quavinex.bluetooth1st.enumerate.ApplianceProfileType;
import de.quavinex.bluetooth1st.enumerate.Languages;
import de.quavinex.bluetooth1st.enumerate.MeasurementSettingType;
import de.quavinex.bluetooth1st.enumerate.MeterType;
import de.quavinex.bluetooth1st.enumerate.Orientations;
import de.quavinex.bluetooth1st.enumerate.ProcedureNameType;
import de.quavinex.bluetooth1st.enumerate.RcdIDN;
import de.quavinex.bluetooth1st.enumerate.RcdType;
import de.quavinex.bluetooth1st.list_items.MeasurementSettingResult;
import de.quavinex.bluetooth1st.list_items.MeasurementSettingResultItem;
import de.quavinex.bluetooth1st.list_items.UIItemsDimensions;
import de.quavinex.bluetooth1st.measurement.sequence.MeasurementConfiguration;
import de.quavinex.bluetooth1st.measurement.sequence.MeasurementSequence;
import de.quavinex.bluetooth1st.measurement.sequence.MeasurementType;
import de.quavinex.bluetooth1st.pm.PmTree;
import de.quavinex.bluetooth1st.util.BigDecimalMod;
import de.quavinex.bluetooth1st.util.CmdPrefix;
import de.quavinex.bluetooth1st.util.CompanyInfoUtils;
import de.quavinex.bluetooth1st.util.Constants;
import de.quavinex.bluetooth1st.util.CreditsText;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.ObjectSerializer;
import de.quavinex.bluetooth1st.util.ProbeBTN;
import de.quavinex.bluetooth1st.util.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.time.DateUtils;

/**
 * All state is static, so it lives as long as the process and is shared by every activity. Only
 * what the setters write to SharedPreferences survives a restart. The instance itself is used for
 * the Application lifecycle and to own the crash handler.
 */
public class SafetyTestApplication extends Application
{
    // common data

    static List<String> listUpdatedClasses = new ArrayList<>(); // refreshed
    // classes

    private static Context appContext = null;
    /**
     * Set in onCreate; getInstance returns null before the Application has been created.
     */
    private static SafetyTestApplication sInstance = null;
    /**
     * Stays null until onCreate creates it, and calculateLandscapeScreenConfiguration writes into
     * it, so that method must not run before onCreate.
     */
    private static UIItemsDimensions uiItemsDimensions = null;

    /**
     * Read together with bSelectedMeterTypeOK. When no meter type is chosen this still holds the
     * default type, so getters that do not also check the flag can answer for the default type.
     */
    private static MeterType iSelectedMeterType = MeterType.getDefault();
    private static String sSoftwareVersion = "???";
    /**
     * Replaced as a whole by setMeasurementSettingsConfiguration, which takes norm and profile
     * from the last procedure name type.
     */
    private static MeasurementSettingsConfiguration measurementSettingsConfiguration = new MeasurementSettingsConfiguration(
	    ApplianceNormType.normDefault, ApplianceProfileType.profileDefault);
    /**
     * Set and read only through setTesterDevice and getTesterDevice; no method here clears it.
     */
    private static TesterDevice testerDevice = null; // device connected and
    // detected

    private static boolean demoMode = false;
    /**
     * Combined with demoMode in getDemoManualMode, which getOptMsg uses to skip all device-option
     * checks.
     */
    private static boolean manualMode = false; // no device connected

    /**
     * Set by readFinalNotechGroups. availableNotechGroups needs it and allowNotechGroups to both
     * be true.
     */
    private static boolean notechGroupsPresent = false; // NOTECH loaded from
    // file

    private static boolean bCustomerModified = false;
    /**
     * Holds at most one entry per ID number, because setApplianceModified replaces an existing
     * entry with the same ID.
     */
    private static List<ApplianceData> bApplianceModifiedList = new ArrayList<>();
    private static boolean bApplianceReselectedID = false;
    private static boolean bTestInterrupted = false;
    private static String sLastCustomerNumber = "";

    /**
     * Persisted as a string set under "Users". setLastUserLogin adds names to it and stores it
     * only when a new name appears.
     */
    private static Set<String> ssUsers = new HashSet<>();

    private static String sLastUserName = "";
    private static String sLastSupervisorName = "";
    /**
     * Persisted under "LastUserPass" by saveLastUserLogin. getSynchRemdirPASS also uses it as a
     * fallback when no remote-directory password was set.
     */
    private static String sLastUserPass = "";
    private static String sLastIDNumber = "";
    private static String sLastFilterDscr = "";

    private static boolean anwender_standard = true; // Anwender ist standard
    // oder vollständig
    private static boolean ablauf_auto = true; // measurement ist auto oder
    // manual
    private static boolean login_on = true; // login wird angezeigt und
    // erwartet
    private static boolean login_ok = false; // login wurde eingegeben
    private static boolean eupGridON = true; // login has selected EuP (or
    // PbP)
    private static boolean verdrPolarity_on = true; // Polaritaet/Verdrahtung
    // wird einzeln abgefragt

    private static String sRegisteredName = "";

    private static double iIER_limit_ON_OFF = 9.0;
    private static boolean bRpe10A = false;
    /**
     * Latched to true by getRpe10A whenever bRpe10A is read as true. Only resetRpe10A_used clears
     * it.
     */
    private static boolean bRpe10A_used = false;
    private static int iRiso1500V = 0;
    private static int iRiso1500V_ImageResource = 0;
    /**
     * Starts at ZANGE_Id; switchZange steps it through I1, I2, I3 and Id in a cycle.
     */
    private static ZANGE_SEL iZange = ZANGE_SEL.ZANGE_Id;
    private static Date sTestStartDate = null;
    private static int rLastPdfTemplate = R.raw.template_0701;

    private static Languages currLanguage = Languages.DefaultLanguage;
    private static Orientations currOrientation = Orientations.LANDSCAPE;

    private static String sManualDevType = "";
    private static String sManualDevSN = "";
    private static boolean bSynchRemdirON = false;
    private static String sSynchRemdirDIR = "";
    private static String sSynchRemdirDOMAIN = "";
    private static String sSynchRemdirUSER = "";
    private static String sSynchRemdirPASS = "";
    /**
     * Compared with sLastDeviceSN, so the message counts as shown only for the device serial
     * recorded here. Its empty start value matches an empty SN.
     */
    private static String sDisplayedMsgBTN_SN = ""; // SN of device which
    // BTN is displayed
    private static String sDisplayedMsg_GRATIS_DAYS_SN = null; // SN of
    // device which
    // GRATIS_DAYS
    // dialog is
    // displayed
    private static String sDisplayedMsg_ACTIVE_DAYS_SN = null; // SN of
    // device which
    // ACTIVE_DAYS
    // dialog is
    // displayed
    private static boolean bDisplayMsg_CustomerWarningTas = true; // display
    // editing
    // protection
    // warning on
    // tas-mode
    // login

    private static boolean bDeltaP_running = false;
    /**
     * Negative values mean "no value yet". setDeltaP_value and setDeltaP_string check for values
     * below zero, so valid readings must be zero or more.
     */
    private static double bDeltaP_minValue = -1;
    private static double bDeltaP_maxValue = -1;
    private static double bDeltaP_lastMeasuredValue = -1; // displayed in
    // cyclic update

    private static boolean bSynchCloudON = false;
    private static String sSynchCloudURL = "";
    private static String sSynchCloudUSER = "";
    private static String sSynchCloudPASS = "";

    // No compatible device selected
    private static boolean bSelectedMeterTypeOK = false;

    /**
     * Set only at the end of a full readProfileInfos. setNewInstall does nothing while this is
     * false.
     */
    private static boolean bPrefsInitialized = false;

    // testers
    private static List<String[]> listTestAndSmileUsers = new ArrayList<>();

    // calibration
    private static double valCalibrateRpe_RSL_10A = 0.; // stored in profile and
    // used if option
    // SCHUTZ10Acal is
    // activated
    private static double valCalibrateRpe_RSL_200 = 0.; // stored in profile and
    // used if option
    // SCHUTZ10Acal is not
    // activated
    private static double valCalibrateRpe_RSV_200 = 0.; // stored in profile
    /**
     * Like its siblings, this is loaded by readProfileCalibrationRpe and saved as raw double bits
     * by saveProfileCalibrationRpe. The public getters return 0 in demo mode or for meter types
     * without calibration.
     */
    private static double valCalibrateRpe_RSV_10A = 0.; // stored in profile,
    // used if
    // SCHUTZ10Acal
    // is
    // activated
    private static double valCalibrateRpe_RSC_200 = 0.; // stored in profile
    private static double valCalibrateRpe_RSC_10A = 0.; // stored in profile
    /**
     * Only set during a calibration run; getCalibrationRpe_curr masks it to 0 in demo mode or for
     * non-calibrating types, just like the stored offsets.
     */
    private static double valCalibrateRpe_curr = 0.; // temporary value
    // displayed during
    // calibration
    private static String snCalibrateRpe = "";
    /**
     * Null means no valid calibration. A stored date of zero or less is read back as null.
     */
    private static Date dateCalibrateRpe = null;
    private static boolean showCalibrationWarning = true;
    private static boolean calibrateRpeExtLead = true;
    private static boolean calibrateRpeCEE = true;

    /**
     * A plain state holder: only setIdiffLim10mA and getIdiffLim10mA touch it here, and no
     * transitions are enforced.
     */
    public enum statIdiffLim10mA
    {
	IDL_not_set, IDL_dlg_opened, IDL_10mA_ON, IDL_10mA_OFF
    } // used to
    // display
    // BTN

    private static statIdiffLim10mA IdiffLim10mA = statIdiffLim10mA.IDL_not_set;

    /**
     * Stored as an int set by setWasIdiffERR; no method here gives its values any meaning.
     */
    private static int bWasIdiffERR = 0;

    /**
     * This object and the three lists below belong to the test in progress. Callers swap whole
     * objects through the setters, and the getters return the live instances, not copies.
     */
    private static TestResultHeaderData testResultHeaderData = new TestResultHeaderData();
    private static List<MeasurementDatabaseData> measurementDatabaseDataList = new ArrayList<>();
    private static ArrayList<String> measurementListOfPictures = new ArrayList<>();
    private static ArrayList<String> photosActivityListOfPictures = new ArrayList<>();

    /**
     * Keyed by caption name. PrepareMapIDNumberCaptionsData rebuilds it from the database, and
     * setMapIDNumberCaptionsData can replace it outright.
     */
    private static Map<String, IDNumberCaptionsData> mapIDNumberCaptionsData = new HashMap<>();

    /**
     * Option bits of the selected device. They are loaded from "IdnDevOptions" in readProfileInfos
     * and replaced by setDevOptionBytes when a device reports its options.
     */
    private static DevOptions oSelectedDevOptions = new DevOptions();
    private static Date sSelectedDeviceCalibrationDate = null;
    private static String sSelectedDevSN = "";

    // Last device information
    private static String sLastDeviceIDN = "";
    private static String sLastDeviceSN = "";
    private static String sLastDeviceType = "";
    private static String sLastDeviceFW = "";
    private static String sLastDeviceERR = "";
    /**
     * Reset to DETECT_DEVICE_STATUS_OK by clearLastDeviceInfo.
     */
    private static DeviceDetection.DeviceDetectionStatus sLastDevicePE = DeviceDetection.DeviceDetectionStatus.DETECT_DEVICE_STATUS_OK;
    /**
     * Holds an empty CmdPrefixInfo unless setConnectedDeviceCmdPrefixInfo derived one for a meter
     * type that uses command prefixes.
     */
    private static CmdPrefix.CmdPrefixInfo sLastDeviceCmdPrefixInfo = new CmdPrefix.CmdPrefixInfo();
    private static ProbeBTN probeBTN = new ProbeBTN();

    /**
     * Drives the norm and profile queries (getLastNormType, getLastProfileType) and the
     * configuration built by setMeasurementSettingsConfiguration.
     */
    private static ProcedureNameType pLastProcedureNameType = ProcedureNameType.defaultType;
    private static boolean bLastTESTING_3PH = false;
    private static int iLastSingleMessIndex = -1;
    private static int iLastSingleMessParam = -1;
    private static boolean bInSingleMeasurement = false;
    /**
     * Holds a group type id only when it resolves to a known group; otherwise it is empty.
     */
    private static String sLastGroupSelTypeId = ""; // id set only if it
    // is needed

    public enum TestType701
    {
	TestType701_unknown,
	TestType701_schedule,
	TestType701_repair,
	;
	/**
	 * Matching is case sensitive and by substring, so "Repair" anywhere selects repair. Every
	 * other string, including an empty one, gives schedule, so TestType701_unknown never comes
	 * from here. A null argument throws NullPointerException.
	 */
	public static TestType701 findTestMode(String sType)
	{
	    if (sType.contains("Repair"))
		return TestType701_repair;
	    return TestType701_schedule;
	}
    }

    /**
     * Starts as unknown until setLastTestType701 assigns a value.
     */
    private static TestType701 lastTestType701 = TestType701.TestType701_unknown;

    /**
     * Each emulation flag is true when its "SpecEmul..." marker file exists in the app directory.
     * readProfileInfos sets them only on a full read.
     */
    private static boolean bEmulSE3 = false; // device simulated as SE3
    private static boolean bEmulMHT = false; // device simulated as MHT
    private static boolean bEmul3HD = false; // device simulated as 3HD
    private static boolean bEmulTGO = false; // device simulated as TGO
    private static boolean bEmulCA4 = false; // device simulated as CA4
    private static boolean bEmulCA8 = false; // device simulated as CA8
    private static boolean bEmulTG2 = false; // device simulated as TG2
    private static boolean bEmulOMS = false; // device simulated as OMS
    private static boolean bEmul1LR = false; // device simulated as 1LR
    private static boolean bEmulMLP = false; // device simulated as MLP
    private static boolean bEmulHT7 = false; // device simulated as HT7

    /**
     * Kept apart from iSelectedMeterType: it is the type parsed from the IDN of the device
     * actually connected, and setDevOptionBytes decodes option bytes with it.
     */
    private static MeterType eConnectedMeterType = MeterType.METERTYPE_NONE;

    /**
     * Static hand-off slots for passing data between activities without intent extras. They hold
     * references until they are overwritten.
     */
    private static PmTree extra_pmTree = null; // used for extra_data
    // transfer
    private static ArrayList<String> extra_listAllIDNumbers = null; // used for
    // extra_data
    // transfer

    private static boolean logInitialized = false;

    /**
     * A plain flag with a setter and a getter; nothing here reads it for logic.
     */
    private static boolean bJsonUmpolungUsed = false;

    /**
     * A flag read by callers through isQuitAfterClean; it is not persisted.
     */
    private static boolean quitAfterClean = false;

    /**
     * One customer/ID pair in the day's list. It is Serializable so ObjectSerializer can write the
     * whole list into a single preference string.
     */
    private static class BigDatabaseIDNumber implements Serializable
    {
	public BigDatabaseIDNumber(String sCustomerNumber, String sIDNumber)
	{
	    this.sCustomerNumber = sCustomerNumber;
	    this.sIDNumber = sIDNumber;
	}

	public String sCustomerNumber;
	public String sIDNumber;
    }

    /**
     * Its storingDate is set at construction to the current day with the time cut off.
     * readSharedPreferences_BigDatabaseIDNumbers uses it to discard a list saved on an earlier
     * day.
     */
    private static class ProfileBigDatabaseIDNumbers implements Serializable
    {
	public ProfileBigDatabaseIDNumbers()
	{
	}

	/**
	 * Truncating to the day makes equals between two values equivalent to a same-day test.
	 */
	public Date storingDate = DateUtils.truncate(Util.getDateNow(true), Calendar.DATE); // truncated
																		// with
																		// day
																		// resolution
	public ArrayList<BigDatabaseIDNumber> bigDatabaseIDNumbers = new ArrayList<>();
    }

    /**
     * Null until readProfileInfos runs with bReadAll. addBigDatabaseIDNumber and
     * getBigDatabaseIDNumbers dereference it directly, so that full read must come first.
     */
    private static ProfileBigDatabaseIDNumbers profileBigDatabaseIDNumbers = null; // IDNumber
										    // list
										    // with
										    // all
										    // user
										    // (in
										    // big
										    // database
										    // mode)

    static final int BigDatabaseIDNumbersMAX = 200;

    public static long BigDatabaseIDNumbersLimit = 10000;

    /**
     * This and the three flags below are persisted under "AutoPDF", "JsonOn", "UniqueIdOn" and
     * "LastDigBarcodeOn", and are loaded in readProfileInfos with false as the default.
     */
    private static boolean bAutoPDF = false; // automatically creates PDF from
					     // single measurement
    private static boolean bJsonOn = false; // enable Json file format
    private static boolean bUniqueIdOn = false; // enable unique ID
    private static boolean bLastDigBarcodeOn = false; // enable last 4 digits
						      // barcode
    private static int iFixedIdLength = 0; // Length of ID number.
    // If > 0, use fixed length of ID
    // string

    public enum ZANGE_SEL
    {
	/**
	 * switchZange cycles only I1, I2, I3 and Id; ZANGE_none and ZANGE_resetAll stay unchanged
	 * there.
	 */
	ZANGE_none, ZANGE_I1, ZANGE_I2, ZANGE_I3, ZANGE_Id, ZANGE_resetAll
    }

    /**
     * Activities call this when the chosen meter type may have changed. Clearing
     * listUpdatedClasses makes ChangedSelectedMeterTypeMustRefresh return true for every activity,
     * and the credits HTML is rebuilt for the new type. When nothing changed, the list is left
     * alone so activities do not refresh again.
     */
    public static void ChangedSelectedMeterType(Context context, final MeterType meterType)
    {
	// A null or NONE type only takes effect when a valid type was selected before. It then drops
	// the OK flag but leaves iSelectedMeterType as it was.
	if (meterType == null || meterType.equals(MeterType.METERTYPE_NONE))
	{
	    if (bSelectedMeterTypeOK)
	    {
		bSelectedMeterTypeOK = false;

		listUpdatedClasses.clear();
		CreditsText.prepareCreditsHTML(context);
	    }
	}
	else
	{
	    // Also re-applies the same type when the OK flag is false, so a remembered but unconfirmed
	    // type gets confirmed and persisted.
	    if (!meterType.equals(getSelectedMeterType()) || !isSelectedMeterTypeOK())
	    {
		setSelectedMeterType(context, meterType);

		listUpdatedClasses.clear();
		CreditsText.prepareCreditsHTML(context);
	    }
	}
    }

    /**
     * Keyed by the simple class name, so two activity classes with the same simple name share one
     * refresh mark.
     */
    public static boolean ChangedSelectedMeterTypeMustRefresh(final Activity activity)
    {
	return !listUpdatedClasses.contains(activity.getClass().getSimpleName());
    }

    /**
     * Each activity calls this after it refreshes, so MustRefresh stays false for it until the
     * next type change clears the list.
     */
    public static void ChangedSelectedMeterTypeRefreshed(final Activity activity)
    {
	if (!listUpdatedClasses.contains(activity.getClass().getSimpleName()))
	    listUpdatedClasses.add(activity.getClass().getSimpleName());
    }

    public static Context getAppContext()
    {
	return appContext;
    }

    public static SafetyTestApplication getInstance()
    {
	return sInstance;
    }

    public static boolean isQuitAfterClean()
    {
	return quitAfterClean;
    }

    public static void setQuitAfterClean(boolean quit)
    {
	quitAfterClean = quit;
    }

    /**
     * True below Android 11 (API level R), where the older storage access is still used.
     */
    public static boolean getUseOldStructureAPI()
    {
	return Build.VERSION.SDK_INT < Build.VERSION_CODES.R;
    }

    /**
     * The order matters: the context and log come first so later steps can log. The crash handler
     * is installed before anything else can fail. uiItemsDimensions is created before
     * calculateLandscapeScreenConfiguration writes into it.
     */
    @Override
    public void onCreate()
    {
	super.onCreate();

	appContext = getApplicationContext();
	// Guards against setting up the log dump twice if onCreate runs again in the same process.
	if (!logInitialized)
	{
	    logInitialized = true;
	    LogDump.setDumpOnAuto(this);
	}
	// The previous default handler is saved before it is replaced, so handleUncaughtException can
	// pass the crash on to it.
	originalUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
	Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
	{
	    @Override
	    public void uncaughtException(Thread thread, Throwable e)
	    {
		handleUncaughtException(thread, e);
	    }
	});

	sInstance = this;
	// Records the system language before any in-app language switch changes the default Locale.
	Util.sInitialSystemLanguage = Locale.getDefault().getLanguage();

	uiItemsDimensions = new UIItemsDimensions();
	calculateLandscapeScreenConfiguration(this);

	clearLastDeviceInfo();
    }

    /**
     * Instance field rather than static: it belongs to the instance that installed the handler in
     * onCreate.
     */
    Thread.UncaughtExceptionHandler originalUncaughtExceptionHandler = null;

    /**
     * Logs the exception, sets a persistent "CRASH" flag and then hands the exception on to the
     * previous handler. Each of the first two steps has its own try block, so a failure there
     * never stops the hand-off.
     */
    public void handleUncaughtException(Thread thread, Throwable e)
    {
	try
	{
	    // Flushing the queued entries first makes the exception line land after them in the log.
	    LogDump.flushDump();

	    // Writes single line exception into the LOG.
	    // If queue is not cleaned before exception, error order will be
	    // preserved.
	    LogDump.ex("handleUncaughtException Error:", e);

	    LogDump.flushDump(); // save the error now
	}
	catch (Exception eLog)
	{
	}

	// crash flag
	try
	{
	    LogDump.i("set crash flag = true");

	    SharedPreferences.Editor editor = getSharedPreferences("ApplianceTesterPrefsFile", Context.MODE_PRIVATE).edit();
	    editor.putInt("CRASH", 1);
	    // commit writes synchronously, unlike apply, so the flag reaches storage before the
	    // process dies. The file mirror is then rewritten as well.
	    editor.commit();

	    saveSharedPreferencesToFile();
	}
	catch (Exception eLog)
	{
	}

	// Without this hand-off the system's default crash handling would never run.
	if (originalUncaughtExceptionHandler != null)
	{
	    // re-throw critical exception further to the os (important)
	    originalUncaughtExceptionHandler.uncaughtException(thread, e);
	}
    }

    /**
     * Computes the landscape schema size and the settings item height from the screen size.
     * Example: a 1536x2048 screen is swapped to 2048x1536. Since 2048 < 1.6*1536, the height is
     * capped to (int)(2048/1.6) = 1280. With the 514/800 ratio the schema height is 1280*514/800 =
     * 822, and the item height is (int)(1280*0.09375) = 120.
     */
    public static void calculateLandscapeScreenConfiguration(Context contextIn)
    {
	Point s = new Point();
	WindowManager winManager = (WindowManager) contextIn.getSystemService(Context.WINDOW_SERVICE);

	winManager.getDefaultDisplay().getSize(s);

	int deviceScreenWidth = s.x;
	int deviceScreenHeight = s.y;

	LogDump.i("deviceScreen Width=" + s.x + " Height=" + s.y + " orientation=" + getCurrOrientation());

	// The layout is always computed for landscape, so the longer side is taken as the width
	// whatever the current orientation is.
	if (deviceScreenWidth < deviceScreenHeight)
	{
	    deviceScreenWidth = s.y;
	    deviceScreenHeight = s.x;

	    LogDump.i("deviceScreen reversing Width/Height");
	}

	// On screens narrower than 16:10 the height is reduced to width/1.6, so nothing sized from the
	// height becomes too wide for the screen.
	if (deviceScreenWidth < 1.6 * deviceScreenHeight)
	{
	    deviceScreenHeight = (int) (deviceScreenWidth / 1.6); // set height as
								  // if was 1.6
	    LogDump.i("deviceScreen recalc deviceScreenHeight");
	}

	Drawable schemaDrawable = contextIn.getResources().getDrawable(R.drawable.scheme_washmaschine);
	int DrawableIntrinsicWidth = schemaDrawable.getIntrinsicWidth();
	int DrawableIntrinsicHeight = schemaDrawable.getIntrinsicHeight();
	LogDump.i(" schemaDrawable IntrinsicWidth=" + DrawableIntrinsicWidth + " .Height=" + DrawableIntrinsicHeight);

	// schema height is 514 of 800 screen height units
	int viewLandscapeSchemaDrawableHeight = deviceScreenHeight * Constants.BASE_SCHEME_HEIGHT / Constants.BASE_SCREEN_HEIGHT;

	// The schema width keeps the drawable's aspect ratio: intrinsic width/height times the
	// computed height. The scale is the computed height divided by the intrinsic height, so a
	// 411-pixel-high drawable shown at 822 gets scale 2.0.
	uiItemsDimensions.setSchemaDimension((int) (DrawableIntrinsicWidth / (double) DrawableIntrinsicHeight * viewLandscapeSchemaDrawableHeight), viewLandscapeSchemaDrawableHeight);
	uiItemsDimensions.setSchemaScale(viewLandscapeSchemaDrawableHeight / (double) DrawableIntrinsicHeight);

	uiItemsDimensions.setSettingsAplicationItemHeigth((int) (deviceScreenHeight * 0.09375)); // height
												 // of
												 // one
												 // settings
												 // application
												 // item
												 // depends
												 // H-resolution
												 // 75/800=0.09375
    }

    public static UIItemsDimensions getUiItemsDimensions()
    {
	return uiItemsDimensions;
    }

    public static MeasurementSettingsConfiguration getMeasurementSettingsConfiguration()
    {
	return measurementSettingsConfiguration;
    }

    /**
     * Rebuilds the configuration from the norm and profile of the last procedure name type, so
     * call it after setLastProcedureNameType.
     */
    public static void setMeasurementSettingsConfiguration()
    {
	ProcedureNameType procedureName = getLastProcedureNameType();

	measurementSettingsConfiguration = new MeasurementSettingsConfiguration(procedureName.getNorm(), procedureName.getProfile());
    }

    public static void setTesterDevice(TesterDevice device)
    {
	LogDump.i("setTesterDevice(" + testerDevice + ")");
	testerDevice = device;
    }

    public static TesterDevice getTesterDevice()
    {
	return testerDevice;
    }

    public static void setDemoMode(boolean mode)
    {
	demoMode = mode;
    }

    public static boolean getDemoMode()
    {
	return demoMode;
    }

    public static void setManualMode(boolean mode)
    {
	manualMode = mode;
    }

    public static boolean getManualMode()
    {
	return manualMode;
    }

    /**
     * True if either demo or manual mode is on; both mean no real device options apply.
     */
    public static boolean getDemoManualMode()
    {
	return demoMode || manualMode;
    }

    public static void setJsonUmpolungUsed(boolean mode)
    {
	bJsonUmpolungUsed = mode;
    }

    public static boolean getJsonUmpolungUsed()
    {
	return bJsonUmpolungUsed;
    }

    // SharedPreferences

    public static boolean cleanSharedPreferences()
    {
	// Clears only the SharedPreferences. The file mirror and the static fields in memory are left
	// as they are until the next save or readProfileInfos.
	SharedPreferences.Editor editor;

	try
	{
	    editor = appContext.getSharedPreferences("ApplianceTesterPrefsFile", Context.MODE_PRIVATE).edit();

	    editor.clear();
	    editor.commit();

	    LogDump.i("cleanSharedPreferences OK");
	}
	catch (Exception e)
	{
	    LogDump.ex("ERR cleanSharedPreferences", e);
	    return false;
	}

	return true;
    }

    /**
     * Replaces the preferences with the file's content, then rewrites the file from the result. If
     * loading fails, the save still writes the current preferences back. The static fields pick up
     * the imported values only when readProfileInfos runs again.
     */
    public static void importSharedPreferences()
    {
	loadSharedPreferencesFromFile();
	saveSharedPreferencesToFile(); // refresh the preferences file
    }

    /**
     * Reads the Map written by saveSharedPreferencesToFile and re-puts each entry according to its
     * runtime type: Boolean, Float, Integer, Long or String. Returns true only when the map was
     * read and committed; every caught failure logs a stack trace and gives false.
     */
    private static boolean loadSharedPreferencesFromFile()
    {
	File storeFile = new File(Util.getApplicationDirectory("Preferences"), "ApplianceTester.pref");

	ObjectInputStream objectIn = null;
	FileInputStream fileIn = null;
	try
	{
	    fileIn = new FileInputStream(storeFile);
	    objectIn = new ObjectInputStream(fileIn);
	    SharedPreferences.Editor editor = appContext.getSharedPreferences("ApplianceTesterPrefsFile", Context.MODE_PRIVATE).edit();

	    // clear is only staged in the editor. If reading the map throws before commit, the editor
	    // is discarded and the existing preferences stay untouched.
	    editor.clear();

	    Map<String, Object> preferences = (Map<String, Object>) objectIn.readObject();
	    for (Map.Entry<String, Object> entry : preferences.entrySet())
	    {
		Object v = entry.getValue();
		String key = entry.getKey();

		if (v instanceof Boolean)
		    editor.putBoolean(key, ((Boolean) v).booleanValue());
		else if (v instanceof Float)
		    editor.putFloat(key, ((Float) v).floatValue());
		else if (v instanceof Integer)
		    editor.putInt(key, ((Integer) v).intValue());
		else if (v instanceof Long)
		    editor.putLong(key, ((Long) v).longValue());
		else if (v instanceof String)
		    editor.putString(key, ((String) v));
	    }

	    editor.commit();

	    return true;
	} catch (FileNotFoundException e)
	{
	    e.printStackTrace();
	} catch (IOException e)
	{
	    e.printStackTrace();
	} catch (ClassNotFoundException e)
	{
	    e.printStackTrace();
	} finally
	{
	    // Closing the ObjectInputStream also closes the FileInputStream under it, so the raw
	    // stream is closed directly only when the object stream was never created.
	    try
	    {
		if (objectIn != null)
		    objectIn.close();
		else if (fileIn != null)
		    fileIn.close();
	    } catch (IOException ex)
	    {
		ex.printStackTrace();
	    }
	}
	return false;
    }

    /**
     * Serializes the whole getAll() map into the "Preferences" directory, overwriting the previous
     * file. The finally block flushes and closes even on the success path, before the true result
     * is returned.
     */
    public static boolean saveSharedPreferencesToFile()
    {
	File outFile = new File(Util.getApplicationDirectory("Preferences"), "ApplianceTester.pref");
	ObjectOutputStream objectOut = null;
	try
	{
	    objectOut = new ObjectOutputStream(new FileOutputStream(outFile));

	    objectOut.writeObject(appContext.getSharedPreferences("ApplianceTesterPrefsFile", Context.MODE_PRIVATE).getAll());

	    return true;
	} catch (FileNotFoundException e)
	{
	    e.printStackTrace();
	} catch (IOException e)
	{
	    e.printStackTrace();
	} finally
	{
	    try
	    {
		if (objectOut != null)
		{
		    objectOut.flush();
		    objectOut.close();
		}
	    } catch (IOException ex)
	    {
		ex.printStackTrace();
	    }
	}

	return false;
    }

    /**
     * All typed saveSharedPreferences overloads follow this pattern: put one key, commit
     * synchronously, then rewrite the whole mirror file. A caller saving several keys therefore
     * rewrites the file once per key.
     */
    private static void saveSharedPreferences(Context context, String key, String value)
    {
	SharedPreferences.Editor editor = context.getSharedPreferences("ApplianceTesterPrefsFile", Context.MODE_PRIVATE).edit();

	editor.putString(key, value);
	editor.commit();

	saveSharedPreferencesToFile();
    }

    /**
     * Missing keys give the default. A key stored with another type makes getString throw
     * ClassCastException, which is logged, and the default is returned.
     */
    private static String readSharedPreferences_String(SharedPreferences preferences, String key, String defaultValue)
    {
	try
	{
	    if (!preferences.contains(key))
		return defaultValue;

	    return preferences.getString(key, defaultValue);
	} catch (Exception e)
	{
	    LogDump.ex("readSharedPreferences_String ERR=", e);
	}
	return defaultValue;
    }

    /**
     * Persists the list, then makes it current. A non-empty list turns login on and turns the
     * EupGrid flag on, and setEupGridON(true) forces login on once more.
     */
    public static void saveSharedPreferences_listTestAndSmileUsers(Context context, List<String[]> listUsers)
    {
	saveSharedPreferences_StringArrayList(context, "TestAndSmileUsers", listUsers);

	listTestAndSmileUsers = listUsers;

	if (listTestAndSmileUsers.size() > 0) // not implying user logged in
	{
	    setLoginON(context, true);
	    setEupGridON(context, true);
	}
    }

    /**
     * Starts from an empty list and loads the stored one only when the disabling marker file is
     * absent. A single record that fails DbSyncActivity.testandsmileCheckUserFields empties the
     * whole list, so partial lists are never kept.
     */
    private static void readSharedPreferences_listTestAndSmileUsers(Context context, SharedPreferences preferences)
    {
	listTestAndSmileUsers = new ArrayList<>();
	if (allowTestAndSmileMode()) // allowed
	{
	    listTestAndSmileUsers = readSharedPreferences_StringArrayList(preferences, "TestAndSmileUsers");
	    for (String[] fields : listTestAndSmileUsers)
	    {
		if (!DbSyncActivity.testandsmileCheckUserFields(fields)) // not
									 // allowed
									 // if
									 // field
									 // not
									 // matching
									 // formatting
		{
		    listTestAndSmileUsers = new ArrayList<>();
		    return;
		}
	    }

	    if (listTestAndSmileUsers.size() > 0) // not implying user logged in
	    {
		setLoginON(context, true);
	    }
	}
    }

    public static List<String[]> getListTestAndSmileUsers()
    {
	return listTestAndSmileUsers;
    }

    /**
     * Checks for the marker file on every call, so each isTestAndSmileMode query touches the file
     * system.
     */
    public static boolean allowTestAndSmileMode()
    {
	return !(new File(Util.getApplicationDirectoryPath(""), "SpecDisableTestAndSmileMode.txt")).exists();
    }

    /**
     * Test-and-smile mode needs both: the marker file absent and at least one stored user.
     */
    public static boolean isTestAndSmileMode()
    {
	boolean bTestAndSmileMode = (allowTestAndSmileMode()) && (listTestAndSmileUsers.size() > 0);
	return bTestAndSmileMode; // overall mode
    }

    /**
     * The double negation reduces to isTestAndSmileMode() && getDisplayMsg_CustomerWarningTas().
     * Since the latter is already false outside that mode, this is bDisplayMsg_CustomerWarningTas
     * while in the mode and false otherwise.
     */
    public static boolean isCustomerEditingDisabledTAS()
    {
	boolean bEditingDisableTAS = !(!isTestAndSmileMode() || !getDisplayMsg_CustomerWarningTas());
	return bEditingDisableTAS;
    }

    /**
     * Removes one key, commits, and mirrors the result to the file like the save helpers.
     */
    private static void deleteSharedPreferences(Context context, String key)
    {
	SharedPreferences.Editor editor = context.getSharedPreferences("ApplianceTesterPrefsFile", Context.MODE_PRIVATE).edit();

	editor.remove(key);
	editor.commit();

	saveSharedPreferencesToFile();
    }

    /**
     * Record and field separators for the flattened List<String[]>. Field values must not contain
     * either one, or they would be split apart when read back.
     */
    private static final String StringArrayList_delimA = "##L##";
    private static final String StringArrayList_delimS = "##S##";

    /**
     * Flattens records with StringArrayList_delimA and their fields with StringArrayList_delimS.
     * Example: [["u1","x"],["u2"]] becomes "u1##S##x##L##u2". An empty list is stored as an empty
     * string.
     */
    private static void saveSharedPreferences_StringArrayList(Context context, String key, List<String[]> outList)
    {
	SharedPreferences.Editor editor = context.getSharedPreferences("ApplianceTesterPrefsFile", Context.MODE_PRIVATE).edit();

	int index = 0;
	String outStr = "";
	for (String[] outStrings : outList)
	{
	    if (outStr.length() > 0)
		outStr += StringArrayList_delimA;

	    index = 0;
	    for (String outString : outStrings)
	    {
		if (index > 0)
		    outStr += StringArrayList_delimS;

		outStr += outString;
		index++;
	    }
	}

	editor.putString(key, outStr);

	editor.commit();

	saveSharedPreferencesToFile();
    }

    /**
     * Undoes the flattening with String.split, whose regex sees these delimiters as plain text
     * since '#' and letters are not metacharacters. A stored empty string splits into one record
     * with one empty field. A missing key gives an empty list.
     */
    private static List<String[]> readSharedPreferences_StringArrayList(SharedPreferences preferences, String key)
    {
	try
	{
	    List<String[]> outList = new ArrayList<>();

	    if (preferences.contains(key))
	    {
		String[] inStrings = preferences.getString(key, "").split(StringArrayList_delimA);
		for (String inString2 : inStrings)
		{
		    outList.add(inString2.split(StringArrayList_delimS));
		}
	    }
	    return outList;
	} catch (Exception e)
	{
	    LogDump.ex("readSharedPreferences_String ERR=", e);
	}
	return new ArrayList<>();
    }

    private static void saveSharedPreferences(Context context, String key, boolean value)
    {
	SharedPreferences.Editor editor = context.getSharedPreferences("ApplianceTesterPrefsFile", Context.MODE_PRIVATE).edit();

	editor.putBoolean(key, value);
	editor.commit();

	saveSharedPreferencesToFile();
    }

    /**
     * Same contract as the String reader: missing key or a type mismatch gives the default.
     */
    private static boolean readSharedPreferences_Boolean(SharedPreferences preferences, String key, boolean defaultValue)
    {
	try
	{
	    if (!preferences.contains(key))
		return defaultValue;

	    return preferences.getBoolean(key, defaultValue);
	} catch (Exception e)
	{
	    LogDump.ex("readSharedPreferences_Boolean ERR=", e);
	}
	return defaultValue;
    }

    private static void saveSharedPreferences(Context context, String key, long value)
    {
	SharedPreferences.Editor editor = context.getSharedPreferences("ApplianceTesterPrefsFile", Context.MODE_PRIVATE).edit();

	editor.putLong(key, value);
	editor.commit();

	saveSharedPreferencesToFile();
    }

    /**
     * Tries getLong first. If the key was written as an int, getLong throws, and the value is read
     * with getInt and widened. The int default is the long default when it fits the int range and
     * 0 otherwise; -1L, for example, stays -1.
     */
    private static long readSharedPreferences_Long(SharedPreferences preferences, String key, long defaultValue)
    {
	try
	{
	    if (!preferences.contains(key))
		return defaultValue;

	    return preferences.getLong(key, defaultValue);
	} catch (Exception e2)
	{
	    LogDump.i("readSharedPreferences_Long try INT");
	    // try Integer, the value may have been stored as int
	    int defValueInt = (defaultValue >= Integer.MIN_VALUE && defaultValue <= Integer.MAX_VALUE) ? (int) defaultValue : 0;

	    try
	    {
		return (long) preferences.getInt(key, defValueInt);
	    } catch (Exception e)
	    {
		LogDump.ex("readSharedPreferences_Long Int ERR=", e);
	    }
	}
	return defaultValue;
    }

    private static void saveSharedPreferences(Context context, String key, int value)
    {
	SharedPreferences.Editor editor = context.getSharedPreferences("ApplianceTesterPrefsFile", Context.MODE_PRIVATE).edit();

	editor.putInt(key, value);
	editor.commit();

	saveSharedPreferencesToFile();
    }

    /**
     * Missing key or a non-int stored value gives the default.
     */
    private static int readSharedPreferences_Int(SharedPreferences preferences, String key, int defaultValue)
    {
	try
	{
	    if (!preferences.contains(key))
		return defaultValue;

	    return preferences.getInt(key, defaultValue);
	} catch (Exception e)
	{
	    LogDump.ex("readSharedPreferences_Int ERR=", e);
	}
	return defaultValue;
    }

    /**
     * The given set is stored as is; setLastUserLogin passes ssUsers itself.
     */
    private static void saveSharedPreferences(Context context, String key, Set<String> valueSet)
    {
	SharedPreferences.Editor editor = context.getSharedPreferences("ApplianceTesterPrefsFile", Context.MODE_PRIVATE).edit();

	editor.putStringSet(key, valueSet);
	editor.commit();

	saveSharedPreferencesToFile();
    }

    /**
     * No contains check is needed, since a missing key yields null and is turned into a new empty
     * set. The set returned from preferences may be the one SharedPreferences holds, which Android
     * says callers must not modify.
     */
    private static Set<String> readSharedPreferences_StringSet(SharedPreferences preferences, String key)
    {
	try
	{
	    Set<String> preferenceSet = preferences.getStringSet(key, null);
	    return preferenceSet == null ? new HashSet<String>() : preferenceSet;
	} catch (Exception e)
	{
	    LogDump.ex("readSharedPreferences_StringSet ERR=", e);
	}
	return new HashSet<>();
    }

    /**
     * Normalizes nulls to empty strings and stores the three values in memory only;
     * saveLastUserLogin persists them. Returns true when any of the three changed. Example: user
     * "user1" with supervisor "sup1" adds "#user1" and "sup1" to ssUsers, and the set is saved
     * only when one of them is new.
     */
    public static boolean setLastUserLogin(Context context, String userName, String supervisorName, String password)
    {
	if (userName == null)
	    userName = "";

	if (supervisorName == null)
	    supervisorName = "";

	if (password == null)
	    password = "";

	boolean idChanged = !sLastUserName.equals(userName) || !sLastSupervisorName.equals(supervisorName) || !sLastUserPass.equals(password);

	sLastUserName = userName;
	sLastSupervisorName = supervisorName;
	sLastUserPass = password;

	// A leading "#" marks a name that was logged in together with a supervisor, so it is stored
	// apart from the plain name.
	String xName = supervisorName.isEmpty() ? sLastUserName : ("#" + sLastUserName);
	if (!xName.isEmpty())
	{
	    if (!ssUsers.contains(xName))
	    {
		ssUsers.add(xName);
		saveSharedPreferences(context, "Users", ssUsers);
	    }
	}

	if (!sLastSupervisorName.isEmpty())
	{
	    if (!ssUsers.contains(sLastSupervisorName))
	    {
		ssUsers.add(sLastSupervisorName);
		saveSharedPreferences(context, "Users", ssUsers);
	    }
	}

	// Logging only; the branch just chooses how the login pair is described.
	if (useEupDevGroups())
	{
	    if (isUserEuP())
		LogDump.i("user EuP <" + sLastUserName + "> PbP <" + sLastSupervisorName + ">");
	    else
		LogDump.i("user PbP <" + sLastUserName + ">");
	}
	else
	    LogDump.i("user <" + sLastUserName + ">");

	return idChanged;
    }

    /**
     * Three separate saves, so the mirror file is rewritten three times.
     */
    public static void saveLastUserLogin(Context context)
    {
	saveSharedPreferences(context, "LastUserName", sLastUserName);
	saveSharedPreferences(context, "LastSupervisorName", sLastSupervisorName);
	saveSharedPreferences(context, "LastUserPass", sLastUserPass);
    }

    public static String getLastUserName()
    {
	return sLastUserName;
    }

    public static String getLastSupervisorName()
    {
	return sLastSupervisorName;
    }

    public static String getLastUserPass()
    {
	return sLastUserPass;
    }

    /**
     * True only after a successful login with a non-empty supervisor name.
     */
    public static boolean isUserEuP()
    {
	return getLoginOK() && !sLastSupervisorName.isEmpty();
    }

    /**
     * Trims before storing, so the stored value and getLastCustomerNumber agree; null becomes an
     * empty string.
     */
    public static void setLastCustomerNumber(Context context, String CustomerNumber)
    {
	if (CustomerNumber == null)
	    sLastCustomerNumber = "";
	else
	    sLastCustomerNumber = CustomerNumber.trim();

	saveSharedPreferences(context, "LastCustomerNumber", sLastCustomerNumber);
    }

    public static String getLastCustomerNumber()
    {
	return sLastCustomerNumber.trim();
    }

    /**
     * Logs only the non-null case; both cases are trimmed or emptied and then persisted under
     * "LastIDNumber".
     */
    public static void setLastIDNumber(Context context, String IDNumber)
    {
	if (IDNumber == null)
	    sLastIDNumber = "";
	else
	{
	    LogDump.i("setLastIDNumber <" + sLastIDNumber + "> to <" + IDNumber + ">");
	    sLastIDNumber = IDNumber.trim();
	}

	saveSharedPreferences(context, "LastIDNumber", sLastIDNumber);
    }

    public static String getLastIDNumber()
    {
	return sLastIDNumber.trim();
    }

    public static void setLastFilterDscr(String sFilter)
    {
	if (sFilter == null)
	    sLastFilterDscr = "";
	else
	    sLastFilterDscr = sFilter;
    }

    public static String getLastFilterDscr()
    {
	return sLastFilterDscr;
    }

    /**
     * True once setDisplayedMsgBTN recorded the current device serial; another device SN makes it
     * false again. It compares the raw sLastDeviceSN field, not getLastDeviceSN, so the
     * SpecEmulSN.txt override is ignored here.
     */
    public static boolean getDisplayedMsgBTN()
    {
	return sDisplayedMsgBTN_SN.equals(sLastDeviceSN); // device already
							  // shown
    }

    public static void setDisplayedMsgBTN()
    {
	sDisplayedMsgBTN_SN = sLastDeviceSN;
    }

    /**
     * Null until the first setDisplayedMsg_GRATIS_DAYS, so unlike the BTN check it starts as false
     * even when no SN is known.
     */
    public static boolean getDisplayedMsg_GRATIS_DAYS()
    {
	return sDisplayedMsg_GRATIS_DAYS_SN != null && sDisplayedMsg_GRATIS_DAYS_SN.equals(sLastDeviceSN); // device
													   // already
													   // shown
    }

    public static void setDisplayedMsg_GRATIS_DAYS()
    {
	sDisplayedMsg_GRATIS_DAYS_SN = sLastDeviceSN;
    }

    public static boolean getDisplayedMsg_ACTIVE_DAYS()
    {
	return sDisplayedMsg_ACTIVE_DAYS_SN != null && sDisplayedMsg_ACTIVE_DAYS_SN.equals(sLastDeviceSN); // device
													   // already
													   // shown
    }

    public static void setDisplayedMsg_ACTIVE_DAYS()
    {
	sDisplayedMsg_ACTIVE_DAYS_SN = sLastDeviceSN;
    }

    /**
     * Outside test-and-smile mode the warning is never shown, whatever the flag holds.
     */
    public static boolean getDisplayMsg_CustomerWarningTas()
    {
	if (isTestAndSmileMode())
	    return bDisplayMsg_CustomerWarningTas;
	else
	    return false;
    }

    /**
     * Clearing the flag both hides the warning and, through isCustomerEditingDisabledTAS, allows
     * customer editing again; disableCustomerEditingTas sets it back.
     */
    public static void clearDisplayMsg_CustomerWarningTas()
    {
	bDisplayMsg_CustomerWarningTas = false;
    }

    public static void disableCustomerEditingTas()
    {
	bDisplayMsg_CustomerWarningTas = true;
    }

    public static void setRegisteredName(Context context, String RegisteredName)
    {
	if (RegisteredName == null)
	    sRegisteredName = "";
	else
	    sRegisteredName = RegisteredName;

	saveSharedPreferences(context, "RegisteredName", sRegisteredName);
    }

    public static String getRegisteredName()
    {
	return sRegisteredName;
    }

    /**
     * Like the other simple profile setters, this updates the field and persists it at once.
     */
    public static void setAnwenderStandard(Context context, boolean mode)
    {
	anwender_standard = mode;

	saveSharedPreferences(context, "AnwenderStandard", anwender_standard);
    }

    public static boolean getAnwenderStandard()
    {
	return anwender_standard;
    }

    public static void setAblaufAuto(Activity activity, boolean mode)
    {
	ablauf_auto = mode;

	saveSharedPreferences(activity, "AblaufAuto", ablauf_auto);
    }

    public static boolean getAblaufAuto()
    {
	return ablauf_auto;
    }

    public static void setVerdrPolarityON(Activity activity, boolean mode)
    {
	verdrPolarity_on = mode;
	saveSharedPreferences(activity, "PolarityON", verdrPolarity_on);
    }

    public static boolean getVerdrPolarityON()
    {
	return verdrPolarity_on;
    }

    /**
     * Stores the raw flag, even though getLoginON reports true in test-and-smile mode whatever is
     * stored. Switching login off also drops login_ok immediately, so isUserEuP turns false too.
     */
    public static void setLoginON(Context context, boolean mode)
    {
	login_on = mode;
	saveSharedPreferences(context, "LoginON", login_on);

	if (!login_on) // immediate refresh
	    login_ok = false;
    }

    public static boolean getLoginON()
    {
	return isTestAndSmileMode() ? true : login_on;
    }

    public static void setLoginOK(boolean mode)
    {
	login_ok = mode;
    }

    public static boolean getLoginOK()
    {
	return login_ok;
    }

    /**
     * Turning the grid on always turns login on first. The flag is persisted only when it actually
     * changes, so reading back the stored value in readProfileInfos causes no write.
     */
    public static void setEupGridON(Context context, boolean mode)
    {
	if (mode) // EuP
	    setLoginON(context, true); // assure login activation

	if (eupGridON != mode)
	{
	    eupGridON = mode;
	    saveSharedPreferences(context, "EupGridON", eupGridON);
	}
    }

    /**
     * False when no groups are available. Forced true for a logged-in user with a supervisor name.
     * Otherwise the stored flag decides.
     */
    public static boolean getEupGridON()
    {
	if (!availableNotechGroups())
	    return false;

	if (isUserEuP() && availableNotechGroups()) // forced EuP if user
						    // detected
	    return true;

	return eupGridON;
    }

    /**
     * Language and orientation are always read; with bReadAll false the method stops there. The
     * full read restores every persisted field, checks marker files for emulation and meter
     * selection, then validates the device options and calibration date. bPrefsInitialized is set
     * last.
     */
    public static void readProfileInfos(Activity activity, boolean bReadAll)
    {
	SharedPreferences preferences = activity.getSharedPreferences("ApplianceTesterPrefsFile", Context.MODE_PRIVATE);

	// Global settings should be read in any case
	currLanguage = Languages.findProfileLanguage(readSharedPreferences_String(preferences, "CurrLanguage", ""));
	LogDump.i("readProfileInfos currLanguage=" + currLanguage);
	currOrientation = Orientations.findProfileOrientation(readSharedPreferences_String(preferences, "CurrOrientation", ""));
	LogDump.i("readProfileInfos currOrientation=" + currOrientation);

	if (!bReadAll)
	    return;

	// The test-and-smile users are loaded before the login flag, so that isTestAndSmileMode
	// reflects the stored users for every check made after this point.
	readSharedPreferences_listTestAndSmileUsers(activity, preferences);

	anwender_standard = readSharedPreferences_Boolean(preferences, "AnwenderStandard", true);
	LogDump.i("readProfileInfos anwender_standard=" + anwender_standard);
	ablauf_auto = readSharedPreferences_Boolean(preferences, "AblaufAuto", true);
	LogDump.i("readProfileInfos ablauf_auto=" + ablauf_auto);

	sLastCustomerNumber = readSharedPreferences_String(preferences, "LastCustomerNumber", "").trim();
	LogDump.i("readProfileInfos sLastCustomerNumber=" + sLastCustomerNumber);
	sLastIDNumber = readSharedPreferences_String(preferences, "LastIDNumber", "").trim();
	LogDump.i("readProfileInfos sLastIDNumber=" + sLastIDNumber);

	setLoginON(activity, readSharedPreferences_Boolean(preferences, "LoginON", true)); // relies
											   // on
											   // isTestAndSmileMode()
	LogDump.i("readProfileInfos login_on=" + login_on);
	verdrPolarity_on = readSharedPreferences_Boolean(preferences, "PolarityON", true);
	LogDump.i("readProfileInfos verdrPolarity_on=" + verdrPolarity_on);

	// Copied into a new HashSet because setLastUserLogin adds to ssUsers, and the set returned by
	// preferences must not be modified.
	ssUsers = new HashSet<>(readSharedPreferences_StringSet(preferences, "Users"));
	sLastUserName = readSharedPreferences_String(preferences, "LastUserName", "").trim();
	sLastSupervisorName = readSharedPreferences_String(preferences, "LastSupervisorName", "").trim();
	sLastUserPass = readSharedPreferences_String(preferences, "LastUserPass", "").trim();

	// The calibration offsets have their own validation and fall back to zero in
	// readProfileCalibrationRpe.
	readProfileCalibrationRpe(activity);

	sManualDevType = readSharedPreferences_String(preferences, "ManualDevType", "").trim();
	LogDump.i("readProfileInfos sManualDevType=" + sManualDevType);
	sManualDevSN = readSharedPreferences_String(preferences, "ManualDevSN", "").trim();
	LogDump.i("readProfileInfos sManualDevSN=" + sManualDevSN);

	sSynchRemdirDIR = readSharedPreferences_String(preferences, "SynchRemdir", "").trim();
	LogDump.i("readProfileInfos sSynchRemdirDIR=" + sSynchRemdirDIR);

	// Remote-directory sync counts as on only when a directory is also configured.
	bSynchRemdirON = (sSynchRemdirDIR.length() > 0) && readSharedPreferences_Boolean(preferences, "SynchRemdirOn", false);
	LogDump.i("readProfileInfos SynchRemdirON=" + bSynchRemdirON);

	sSynchRemdirDOMAIN = readSharedPreferences_String(preferences, "SynchDomain", "").trim();
	LogDump.i("readProfileInfos sSynchRemdirDOMAIN=" + sSynchRemdirDOMAIN);

	sSynchCloudURL = readSharedPreferences_String(preferences, "SynchCloudURL", "").trim();
	LogDump.i("readProfileInfos sSynchCloudURL=" + sSynchCloudURL);

	// Cloud sync is on only with a URL set and remote-directory sync off, so after a read at most
	// one of the two is active, and the remote directory takes priority.
	bSynchCloudON = (sSynchCloudURL.length() > 0) && readSharedPreferences_Boolean(preferences, "SynchCloudOn", false) && !bSynchRemdirON;
	LogDump.i("readProfileInfos SynchCloudON=" + bSynchCloudON);

	bAutoPDF = readSharedPreferences_Boolean(preferences, "AutoPDF", false);
	LogDump.i("readProfileInfos bAutoPDF=" + bAutoPDF);

	bJsonOn = readSharedPreferences_Boolean(preferences, "JsonOn", false);
	LogDump.i("readProfileInfos bJsonOn=" + bJsonOn);
	bUniqueIdOn = readSharedPreferences_Boolean(preferences, "UniqueIdOn", false);
	LogDump.i("readProfileInfos bUniqueIdOn=" + bUniqueIdOn);
	bLastDigBarcodeOn = readSharedPreferences_Boolean(preferences, "LastDigBarcodeOn", false);
	LogDump.i("readProfileInfos bLastDigBarcodeOn=" + bLastDigBarcodeOn);
	iFixedIdLength = readSharedPreferences_Int(preferences, "FixedIdLength", 0);
	// Values outside 0..100 fall back to 0, meaning no fixed length, the same range
	// setFixedIdLength accepts.
	if (iFixedIdLength < 0 || iFixedIdLength > 100)
	    iFixedIdLength = 0;
	LogDump.i("readProfileInfos iFixedIdLength=" + iFixedIdLength);

	bEmulSE3 = new File(Util.getApplicationDirectoryPath(""), "SpecEmulSE3").exists();
	bEmulMHT = new File(Util.getApplicationDirectoryPath(""), "SpecEmulMHT").exists();
	bEmul3HD = new File(Util.getApplicationDirectoryPath(""), "SpecEmul3HD").exists();
	bEmulTGO = new File(Util.getApplicationDirectoryPath(""), "SpecEmulTGO").exists();
	bEmulCA4 = new File(Util.getApplicationDirectoryPath(""), "SpecEmulCA4").exists();
	bEmulCA8 = new File(Util.getApplicationDirectoryPath(""), "SpecEmulCA8").exists();
	bEmulTG2 = new File(Util.getApplicationDirectoryPath(""), "SpecEmulTG2").exists();
	bEmulOMS = new File(Util.getApplicationDirectoryPath(""), "SpecEmulOMS").exists();
	bEmul1LR = new File(Util.getApplicationDirectoryPath(""), "SpecEmul1LR").exists();
	bEmulMLP = new File(Util.getApplicationDirectoryPath(""), "SpecEmulMLP").exists();
	bEmulHT7 = new File(Util.getApplicationDirectoryPath(""), "SpecEmulHT7").exists();

	// The stored type name is read first, but any "SpecSelDev" marker file overrides it. The first
	// match in MeterType.values() order wins.
	iSelectedMeterType = MeterType.findMeterTypeByPrefs(readSharedPreferences_String(preferences, "IdnDevType", ""));

	for (MeterType type : MeterType.values()) // search specifier files
	{
	    String sFile = "SpecSelDev" + type.sDeviceTypeTag;
	    if ((new File(Util.getApplicationDirectory("").getAbsolutePath(), sFile)).exists())
	    {
		iSelectedMeterType = type;
		break; // 1st file is selected
	    }
	}

	// With no usable type, the default type is used for resources but marked not OK. Options,
	// calibration date and selected SN are reset so no data from an earlier device stays in place.
	if (iSelectedMeterType.equals(MeterType.METERTYPE_NONE))
	{
	    iSelectedMeterType = MeterType.getDefault();
	    LogDump.i("readProfileInfos MeterType not present, set to " + iSelectedMeterType);
	    bSelectedMeterTypeOK = false;
	    oSelectedDevOptions.setOptionBytes(null, iSelectedMeterType);
	    sSelectedDeviceCalibrationDate = null;
	    sSelectedDevSN = "";
	}
	else
	{
	    sSelectedDevSN = readSharedPreferences_String(preferences, "MeterOptionsSN", "");
	    LogDump.i("readProfileInfos MeterType=" + iSelectedMeterType + " SN=<" + sSelectedDevSN + ">");
	    bSelectedMeterTypeOK = true;
	    // -1L means no option bytes were stored.
	    oSelectedDevOptions.setOptionBytes(readSharedPreferences_Long(preferences, "IdnDevOptions", -1L), iSelectedMeterType);
	    sSelectedDeviceCalibrationDate = null;
	    // Zero or negative millis are treated as missing. A date whose year lies outside
	    // 2000..2050 is dropped as implausible.
	    long calibrationDateMillis = readSharedPreferences_Long(preferences, "MeterCalibrationDate", -1);
	    if (calibrationDateMillis > 0)
	    {
		try
		{
		    sSelectedDeviceCalibrationDate = new Date(calibrationDateMillis);

		    Calendar calendar = Calendar.getInstance();
		    calendar.setTime(sSelectedDeviceCalibrationDate);
		    int year = calendar.get(Calendar.YEAR);
		    if (year < 2000 || year > 2050)
			sSelectedDeviceCalibrationDate = null;
		} catch (Exception e)
		{
		    sSelectedDeviceCalibrationDate = null;
		}
	    }

	    // getActivationInfo reads oSelectedDevOptions and the calibration date, so it is logged
	    // only after both were restored above.
	    LogDump.i("readProfileInfos ActivationInfo = <" + getActivationInfo(activity) + ">");
	}

	sRegisteredName = readSharedPreferences_String(preferences, "RegisteredName", "").trim();

	// Loads the day's customer/ID list; an earlier day's list is dropped inside that call.
	readSharedPreferences_BigDatabaseIDNumbers(preferences);

	// Because setEupGridON(true) forces login on, a stored or default true here also switches
	// login on again after the LoginON value read above.
	setEupGridON(activity, readSharedPreferences_Boolean(preferences, "EupGridON", true));
	LogDump.i("readProfileInfos eupGridON=" + eupGridON);

	dateOfLastTestSaved = null;
	try
	{
	    // Zero or less means no test was saved yet, and setDateOfLastTestSaved then starts
	    // counting at 1.
	    long longTime = readSharedPreferences_Long(preferences, "DateOfLastSavedTest", 0);
	    if (longTime <= 0)
		dateOfLastTestSaved = null;
	    else
		dateOfLastTestSaved = new Date(longTime);
	} catch (Exception e)
	{
	    dateOfLastTestSaved = null;
	}
	LogDump.i("dateOfLastTestSaved=" + (dateOfLastTestSaved == null ? "null" : dateOfLastTestSaved));

	nTestDaysFromLastSync = readSharedPreferences_Int(preferences, "TestDaysFromLastSync", 0);
	LogDump.i("nTestDaysFromLastSync=" + nTestDaysFromLastSync);

	nTestDaysFromLastDbPurge = readSharedPreferences_Int(preferences, "TestDaysFromLastDbPurge", 0);
	LogDump.i("nTestDaysFromLastDbPurge=" + nTestDaysFromLastDbPurge);

	bPrefsInitialized = true;
    }

    /**
     * Loads the group definitions through EupDevGroupSelActivity and records whether any were
     * present.
     */
    public static void readFinalNotechGroups()
    {
	notechGroupsPresent = EupDevGroupSelActivity.readEupDevGroups();
    }

    public static void resetNotechGroups()
    {
	EupDevGroupSelActivity.resetEupDevGroups();
    }

    /**
     * Groups are allowed only when the activation check reports isOK_EUP and the option bytes
     * report test master software version 1, 2 or 3.
     */
    public static boolean allowNotechGroups()
    {
	boolean bAllowNotechGroups = false;

	if (DevActivation.CheckCutoffDateActive(oSelectedDevOptions, false).isOK_EUP())
	{
	    long testMasterSwVersion = oSelectedDevOptions.getTestMasterSoftwareVersion();
	    bAllowNotechGroups = testMasterSwVersion == 1 || testMasterSwVersion == 2 || testMasterSwVersion == 3;
	}

	return bAllowNotechGroups;
    }

    /**
     * Stricter than allowNotechGroups: login must be on and only versions 2 and 3 qualify.
     */
    public static boolean allowNotechEupMode()
    {
	boolean bAllowNotechEupMode = false;

	DevActivation.DeviceActiveInfo deviceActiveInfo = DevActivation.CheckCutoffDateActive(oSelectedDevOptions, false);

	if (getLoginON() && deviceActiveInfo.isOK_EUP())
	{
	    long testMasterSwVersion = oSelectedDevOptions.getTestMasterSoftwareVersion();
	    bAllowNotechEupMode = testMasterSwVersion == 2 || testMasterSwVersion == 3;
	}

	return bAllowNotechEupMode;
    }

    /**
     * If the data source cannot be opened or returns no company, the current company info is left
     * unchanged.
     */
    public static void readProfileCompany(FullScreenActivity activity)
    {
	CompanyDataSource datasourceCompany = new CompanyDataSource(activity, DefaultRepository.getInstance(activity));
	CompanyData companyData = null;

	if (datasourceCompany.open())
	{
	    companyData = datasourceCompany.getCompanyData();
	    datasourceCompany.close();
	}

	if (companyData != null)
	    CompanyInfoUtils.setCompanyInfosFromCompanyData(activity, companyData);
    }

    /**
     * Ignored until readProfileInfos has completed once. It then writes "-" as the stored type
     * name and falls back to the default type, marked not OK.
     */
    public static void setNewInstall(Activity activity)
    {
	if (!bPrefsInitialized)
	    return;

	LogDump.i("isNewInstall, clearing iSelectedMeterType");
	saveSharedPreferences(activity, "IdnDevType", "-");

	iSelectedMeterType = MeterType.getDefault();
	bSelectedMeterTypeOK = false;
    }

    /**
     * Stores the exact IEEE bit pattern as a long, so a value reads back bit for bit; 0.5 comes
     * back as 0.5 without any float rounding.
     */
    private static void SharedPreferencesPutDouble(Context context, final String key, final double value)
    {
	saveSharedPreferences(context, key, Double.doubleToRawLongBits(value));
    }

    /**
     * Reads with getLong directly, with no contains check or try. A key stored with another type
     * throws here, and readProfileCalibrationRpe catches that and resets the offsets.
     */
    private static double SharedPreferencesGetDouble(SharedPreferences preferences, final String key, final double defaultVal)
    {
	return Double.longBitsToDouble(preferences.getLong(key, Double.doubleToLongBits(defaultVal)));
    }

    /**
     * The key is "NumberOfTestsToSave_" plus the company name passed through
     * Util.fixTextAlphaNumOnly, so each company keeps its own count and 0 means none stored.
     */
    public static int readProfileNumberOfTestsToSave(Activity activity, String sCompanyName)
    {
	SharedPreferences preferences = activity.getSharedPreferences("ApplianceTesterPrefsFile", Context.MODE_PRIVATE);
	return readSharedPreferences_Int(preferences, "NumberOfTestsToSave_" + Util.fixTextAlphaNumOnly(sCompanyName), 0);
    }

    public static void saveProfileNumberOfTestsToSave(Activity activity, String sCompanyName, int numberOfTestsToSave)
    {
	saveSharedPreferences(activity, "NumberOfTestsToSave_" + Util.fixTextAlphaNumOnly(sCompanyName), numberOfTestsToSave);
    }

    /**
     * A global counter with 0 as default when not stored.
     */
    public static int readProfileNumberOfTestsBeforeSafeBackup(Activity activity)
    {
	SharedPreferences preferences = activity.getSharedPreferences("ApplianceTesterPrefsFile", Context.MODE_PRIVATE);
	return readSharedPreferences_Int(preferences, "NumberOfTestsBeforeSafeBackup", 0);
    }

    public static void saveProfileNumberOfTestsBeforeSafeBackup(Activity activity, int numberOfTestsBeforeSafeBackup)
    {
	saveSharedPreferences(activity, "NumberOfTestsBeforeSafeBackup", numberOfTestsBeforeSafeBackup);
    }

    // RPE Calibration
    private static void readProfileCalibrationRpe(Activity activity)
    {
	// Each offset defaults to -100 when missing, which fails its lower bound: -1.01 for RSL_200
	// and -20 for the others. A non-empty SN and a positive date are also needed. Only if all pass
	// are the loaded values kept; otherwise every offset becomes 0 and the SN and date are
	// cleared.
	SharedPreferences preferences = activity.getSharedPreferences("ApplianceTesterPrefsFile", Context.MODE_PRIVATE);

	boolean calibrationOK = true;
	try
	{
	    valCalibrateRpe_RSL_200 = SharedPreferencesGetDouble(preferences, "CalibrateRpe_RSL200", -100.);
	    LogDump.i("valCalibrateRpe_RSL_200=" + valCalibrateRpe_RSL_200);
	    if (valCalibrateRpe_RSL_200 < -1.01)
		calibrationOK = false;

	    valCalibrateRpe_RSL_10A = SharedPreferencesGetDouble(preferences, "CalibrateRpe_RSL10A", -100.);
	    LogDump.i("valCalibrateRpe_RSL_10A=" + valCalibrateRpe_RSL_10A);
	    if (valCalibrateRpe_RSL_10A < -20.)
		calibrationOK = false;

	    valCalibrateRpe_RSV_200 = SharedPreferencesGetDouble(preferences, "CalibrateRpe_RSV200", -100.);
	    LogDump.i("valCalibrateRpe_RSV_200=" + valCalibrateRpe_RSV_200);
	    if (valCalibrateRpe_RSV_200 < -20.)
		calibrationOK = false;
	    valCalibrateRpe_RSV_10A = SharedPreferencesGetDouble(preferences, "CalibrateRpe_RSV10A", -100.);
	    LogDump.i("valCalibrateRpe_RSV_10A=" + valCalibrateRpe_RSV_10A);
	    if (valCalibrateRpe_RSV_10A < -20.)
		calibrationOK = false;

	    valCalibrateRpe_RSC_200 = SharedPreferencesGetDouble(preferences, "CalibrateRpe_RSC200", -100.);
	    LogDump.i("valCalibrateRpe_RSC_200=" + valCalibrateRpe_RSC_200);
	    if (valCalibrateRpe_RSC_200 < -20.)
		calibrationOK = false;
	    valCalibrateRpe_RSC_10A = SharedPreferencesGetDouble(preferences, "CalibrateRpe_RSC10A", -100.);
	    LogDump.i("valCalibrateRpe_RSC_10A=" + valCalibrateRpe_RSC_10A);
	    if (valCalibrateRpe_RSC_10A < -20.)
		calibrationOK = false;

	    snCalibrateRpe = readSharedPreferences_String(preferences, "CalibrateRpe_SN", "").trim();
	    LogDump.i("snCalibrateRpe=" + snCalibrateRpe);
	    if (snCalibrateRpe.isEmpty())
		calibrationOK = false;

	    long dateCalibrateRpeL = readSharedPreferences_Long(preferences, "CalibrateRpe_Date", 0);
	    if (dateCalibrateRpeL <= 0)
	    {
		LogDump.i("dateCalibrateRpe=null");
	    }
	    else
	    {
		dateCalibrateRpe = new Date(dateCalibrateRpeL);
		LogDump.i("dateCalibrateRpe=" + dateCalibrateRpe);

		// The date alone is not enough: with any failed check, control falls through to the reset
		// below even though the date was already assigned.
		if (calibrationOK)
		{
		    showCalibrationWarning = true;
		    return;
		}
	    }
	} catch (Exception e)
	{
	}

	// Reached on a failed check, a missing date or an exception; every path ends with the warning
	// enabled.
	LogDump.i("CalibrateRpe not done");
	valCalibrateRpe_RSL_200 = 0.;
	valCalibrateRpe_RSL_10A = 0.;
	valCalibrateRpe_RSV_200 = 0.;
	valCalibrateRpe_RSV_10A = 0.;
	valCalibrateRpe_RSC_200 = 0.;
	valCalibrateRpe_RSC_10A = 0.;
	snCalibrateRpe = "";
	dateCalibrateRpe = null;

	showCalibrationWarning = true;
    }

    /**
     * Zeros the offsets and persists them along with an empty SN and a date of 0. The next
     * readProfileCalibrationRpe treats that as not calibrated.
     */
    public static void clearProfileCalibrationRpe(Context context)
    {
	LogDump.i("clearProfileCalibrationRpe");
	valCalibrateRpe_RSL_200 = 0.;
	valCalibrateRpe_RSL_10A = 0.;
	valCalibrateRpe_RSV_200 = 0.;
	valCalibrateRpe_RSV_10A = 0.;
	valCalibrateRpe_RSC_200 = 0.;
	valCalibrateRpe_RSC_10A = 0.;
	snCalibrateRpe = "";
	dateCalibrateRpe = null;

	saveProfileCalibrationRpe(context);
    }

    public static void setCalibrateRpeExtLead(boolean mode)
    {
	calibrateRpeExtLead = mode; // temporary for calibration
    }

    public static boolean getCalibrateRpeExtLead()
    {
	return calibrateRpeExtLead;
    }

    public static void setCalibrateRpeCEE(boolean mode)
    {
	calibrateRpeCEE = mode; // temporary for calibration
    }

    public static boolean getCalibrateRpeCEE()
    {
	return calibrateRpeCEE;
    }

    /**
     * Stamps the calibration with the current time, persists everything, and enables the warning
     * so the new values are pointed out again.
     */
    public static void setProfileCalibrationRpe(Context context, String snCal, double valCal_RSL_200, double valCal_RSL_10A, double valCal_RSV_200, double valCal_RSV_10A, double valCal_RSC_200, double valCal_RSC_10A)
    {
	valCalibrateRpe_RSL_200 = valCal_RSL_200;
	valCalibrateRpe_RSL_10A = valCal_RSL_10A;
	valCalibrateRpe_RSV_200 = valCal_RSV_200;
	valCalibrateRpe_RSV_10A = valCal_RSV_10A;
	valCalibrateRpe_RSC_200 = valCal_RSC_200;
	valCalibrateRpe_RSC_10A = valCal_RSC_10A;
	snCalibrateRpe = snCal;
	dateCalibrateRpe = Util.getDateNow(true);

	LogDump.i("valCalibrateRpe_RSL_200=" + valCalibrateRpe_RSL_200);
	LogDump.i("valCalibrateRpe_RSL_10A=" + valCalibrateRpe_RSL_10A);
	LogDump.i("valCalibrateRpe_RSV_200=" + valCalibrateRpe_RSV_200);
	LogDump.i("valCalibrateRpe_RSV_10A=" + valCalibrateRpe_RSV_10A);
	LogDump.i("valCalibrateRpe_RSC_200=" + valCalibrateRpe_RSC_200);
	LogDump.i("valCalibrateRpe_RSC_10A=" + valCalibrateRpe_RSC_10A);
	LogDump.i("snCalibrateRpe=" + snCalibrateRpe);
	LogDump.i("dateCalibrateRpe=" + Util.formatDateTime(dateCalibrateRpe, Util.FormatDateTimeMode.DATE_TIME));

	saveProfileCalibrationRpe(context);

	showCalibrationWarning = true; // display warning again
    }

    /**
     * Eight separate saves, each rewriting the mirror file. A null date is stored as 0, which the
     * reader treats as missing.
     */
    private static void saveProfileCalibrationRpe(Context context)
    {
	SharedPreferencesPutDouble(context, "CalibrateRpe_RSL200", valCalibrateRpe_RSL_200);
	SharedPreferencesPutDouble(context, "CalibrateRpe_RSL10A", valCalibrateRpe_RSL_10A);
	SharedPreferencesPutDouble(context, "CalibrateRpe_RSV200", valCalibrateRpe_RSV_200);
	SharedPreferencesPutDouble(context, "CalibrateRpe_RSV10A", valCalibrateRpe_RSV_10A);
	SharedPreferencesPutDouble(context, "CalibrateRpe_RSC200", valCalibrateRpe_RSC_200);
	SharedPreferencesPutDouble(context, "CalibrateRpe_RSC10A", valCalibrateRpe_RSC_10A);
	saveSharedPreferences(context, "CalibrateRpe_SN", snCalibrateRpe);
	if (dateCalibrateRpe == null)
	    saveSharedPreferences(context, "CalibrateRpe_Date", 0);
	else
	    saveSharedPreferences(context, "CalibrateRpe_Date", dateCalibrateRpe.getTime());
    }

    /**
     * All offset getters return 0 in demo mode or when the selected type does not calibrate, so
     * callers can always subtract the result.
     */
    public static double getCalibrationRpe_RSL_200()
    {
	return getDemoMode() || !isSelectedMeterTypeCALIB() ? 0.0 : valCalibrateRpe_RSL_200;
    }

    /**
     * Without the Schutz10Acal option the 200 offset is used for 10A tests as well.
     */
    public static double getCalibrationRpe_RSL_10A()
    {
	// calibrate Schutz10Acal only if installed
	return getDemoMode() || !isSelectedMeterTypeCALIB() ? 0.0 : (getDevOption(DevOptions.optionType.Schutz10Acal) ? (valCalibrateRpe_RSL_10A) : valCalibrateRpe_RSL_200);
    }

    /**
     * Checks the stored 10A value itself, not the fallback. Zeros written by a reset count as
     * present; only negative values do not.
     */
    public static boolean getCalibrationRpe_RSL_10A_present()
    {
	return !getDemoMode() && isSelectedMeterTypeCALIB() && (valCalibrateRpe_RSL_10A >= 0.);
    }

    public static double getCalibrationRpe_RSV_200()
    {
	return getDemoMode() || !isSelectedMeterTypeCALIB() ? 0.0 : valCalibrateRpe_RSV_200;
    }

    public static boolean getCalibrationRpe_RSV_200_present()
    {
	return !getDemoMode() && isSelectedMeterTypeCALIB() && (valCalibrateRpe_RSV_200 >= 0.);
    }

    public static double getCalibrationRpe_RSV_10A()
    {
	// calibrate Schutz10Acal only if installed
	return getDemoMode() || !isSelectedMeterTypeCALIB() ? 0.0 : (getDevOption(DevOptions.optionType.Schutz10Acal) ? (valCalibrateRpe_RSV_10A) : valCalibrateRpe_RSV_200);
    }

    public static boolean getCalibrationRpe_RSV_10A_present()
    {
	return !getDemoMode() && isSelectedMeterTypeCALIB() && (valCalibrateRpe_RSV_10A >= 0.);
    }

    public static double getCalibrationRpe_RSC_200()
    {
	return getDemoMode() || !isSelectedMeterTypeCALIB() ? 0.0 : valCalibrateRpe_RSC_200;
    }

    public static boolean getCalibrationRpe_RSC_200_present()
    {
	return !getDemoMode() && isSelectedMeterTypeCALIB() && (valCalibrateRpe_RSC_200 >= 0.);
    }

    public static double getCalibrationRpe_RSC_10A()
    {
	// calibrate Schutz10Acal only if installed
	return getDemoMode() || !isSelectedMeterTypeCALIB() ? 0.0 : (getDevOption(DevOptions.optionType.Schutz10Acal) ? (valCalibrateRpe_RSC_10A) : valCalibrateRpe_RSC_200);
    }

    public static boolean getCalibrationRpe_RSC_10A_present()
    {
	return !getDemoMode() && isSelectedMeterTypeCALIB() && (valCalibrateRpe_RSC_10A >= 0.);
    }

    /**
     * Demo mode hides the calibration identity, just as the offset getters hide the values.
     */
    public static String getCalibrationRpeSN()
    {
	return getDemoMode() ? "" : snCalibrateRpe;
    }

    public static Date getCalibrationRpeDate()
    {
	return getDemoMode() ? null : dateCalibrateRpe;
    }

    public static void setShowCalibrationWarning(boolean mode)
    {
	showCalibrationWarning = mode;
    }

    public static boolean getShowCalibrationWarning()
    {
	return showCalibrationWarning;
    }

    public static void setIdiffLim10mA(statIdiffLim10mA state)
    {
	IdiffLim10mA = state;
    }

    public static statIdiffLim10mA getIdiffLim10mA()
    {
	return IdiffLim10mA;
    }

    public static void setCalibrationRpe_curr(double val)
    {
	valCalibrateRpe_curr = val; // temporary for calibration
    }

    public static double getCalibrationRpe_curr()
    {
	return getDemoMode() || !isSelectedMeterTypeCALIB() ? 0.0 : valCalibrateRpe_curr;
    }

    public static void setCustomerModified(boolean mode)
    {
	bCustomerModified = mode;
    }

    public static boolean getCustomerModified()
    {
	return bCustomerModified;
    }

    /**
     * A null or blank ID clears the flag without touching the last ID number. Context is needed
     * only in the other branch, which persists the ID; that is why setApplianceModified can pass
     * null here.
     */
    public static void setApplianceReselectedID(Context context, String IDNumber)
    {
	if (IDNumber == null || IDNumber.trim().isEmpty())
	    bApplianceReselectedID = false;
	else
	{
	    setLastIDNumber(context, IDNumber);
	    bApplianceReselectedID = true;
	}
    }

    public static boolean getApplianceReselectedID()
    {
	return bApplianceReselectedID;
    }

    /**
     * A null argument resets the list and the reselect flag. Otherwise an entry with the same ID
     * number is replaced and moved to the end. Example: [A, B] updated with a new A gives [B, A'].
     */
    public static void setApplianceModified(ApplianceData applianceData)
    {
	if (applianceData == null)
	{
	    bApplianceModifiedList.clear();
	    setApplianceReselectedID(null, null);
	}
	else
	{
	    for (int index = 0; index < bApplianceModifiedList.size(); index++)
	    {
		if (bApplianceModifiedList.get(index).getIDNumber().equals(applianceData.getIDNumber()))
		{
		    bApplianceModifiedList.remove(index);
		    bApplianceModifiedList.add(applianceData);
		    return;
		}
	    }
	    bApplianceModifiedList.add(applianceData); // fallback
	}
    }

    /**
     * Returns null for an empty list and the live list otherwise, so callers can check for null
     * instead of size.
     */
    public static List<ApplianceData> getApplianceModifiedList()
    {
	return bApplianceModifiedList.size() == 0 ? null : bApplianceModifiedList;
    }

    public static void setTestInterrupted(boolean mode)
    {
	bTestInterrupted = mode;
    }

    public static boolean getTestInterrupted()
    {
	return bTestInterrupted;
    }

    public static Date getTestStartDate()
    {
	return sTestStartDate;
    }

    public static void setTestStartDate()
    {
	sTestStartDate = Util.getDateNow(true);
    }

    public static void setRpe10A(boolean mode)
    {
	bRpe10A = mode;
    }

    /**
     * Reading has a side effect: a true value latches bRpe10A_used, which records that a 10A test
     * was selected until resetRpe10A_used.
     */
    public static boolean getRpe10A()
    {
	if (bRpe10A)
	    bRpe10A_used = true;

	return bRpe10A;
    }

    public static void resetRpe10A_used()
    {
	bRpe10A_used = false;
    }

    public static boolean getRpe10A_used()
    {
	return bRpe10A_used;
    }

    public static void setRiso1500V(int iValue)
    {
	iRiso1500V = iValue;
    }

    public static int getRiso1500V()
    {
	return iRiso1500V;
    }

    public static void setRiso1500V_ImageResource(int iValue)
    {
	iRiso1500V_ImageResource = iValue;
    }

    public static int getRiso1500V_ImageResource()
    {
	return iRiso1500V_ImageResource;
    }

    /**
     * Passes 0 to Util.PrepareIsoSpannung1500; the fields set by setRiso1500V are not changed
     * here.
     */
    public static void resetRiso1500V(MeasurementsActivity activity)
    {
	Util.PrepareIsoSpannung1500(activity, 0);
    }

    // deltaP
    public static void resetDeltaP(Activity activity)
    {
	// Sets all three values to -1 ("unset") before stopping, so the refreshed display shows
	// blanks.
	bDeltaP_minValue = -1;
	bDeltaP_maxValue = -1;
	bDeltaP_lastMeasuredValue = -1;

	setDeltaP_running(activity, false);
    }

    /**
     * When starting with an earlier reading, min and max both begin at that reading, so the shown
     * delta starts at 0 W. If the activity is given, the play or pause icon is updated; a missing
     * button view is swallowed by the catch.
     */
    public static void setDeltaP_running(Activity activity, boolean bRunning)
    {
	if (bRunning)
	{
	    if (bDeltaP_lastMeasuredValue > -1)
	    {
		bDeltaP_minValue = bDeltaP_maxValue = bDeltaP_lastMeasuredValue;
	    }

	    bDeltaP_running = true;
	}
	else
	    bDeltaP_running = false;

	if (activity != null)
	{
	    try
	    {
		ImageButton imageButton = (ImageButton) activity.findViewById(R.id.button_deltap);

		if (SafetyTestApplication.getDeltaP_running())
		    imageButton.setImageResource(R.drawable.button_deltap_pause);
		else
		    imageButton.setImageResource(R.drawable.button_deltap_play);
	    } catch (Exception e)
	    {
	    }
	}

	setDeltaP_string(activity);
    }

    /**
     * The latest value is always recorded, but min and max follow it only while running. Example
     * from unset: readings 100, 120 and 90 give max 100 then 120 and min 100 then 90, so the delta
     * is 30 W.
     */
    public static void setDeltaP_value(double value) // called when new deltaP
						     // value is measured
    {
	bDeltaP_lastMeasuredValue = value;
	if (!bDeltaP_running)
	    return; // display previous deltaP from last measurement

	if (bDeltaP_lastMeasuredValue > bDeltaP_maxValue)
	{
	    bDeltaP_maxValue = bDeltaP_lastMeasuredValue;
	    if (bDeltaP_minValue < 0)
		bDeltaP_minValue = bDeltaP_lastMeasuredValue;
	}
	else if (bDeltaP_lastMeasuredValue < bDeltaP_minValue)
	    bDeltaP_minValue = bDeltaP_lastMeasuredValue;
    }

    public static boolean getDeltaP_running()
    {
	return bDeltaP_running;
    }

    /**
     * Shows three spaces while min or max is unset. Otherwise it shows max-min rounded half-even
     * to whole watts, for example 30.5 gives "30 W", with a "»»»" prefix while running.
     */
    public static void setDeltaP_string(Activity activity)
    {
	String strTemp;

	if (bDeltaP_minValue < 0 || bDeltaP_maxValue < 0)
	    strTemp = "   ";
	else
	{
	    BigDecimalMod oDeltaS = new BigDecimalMod(bDeltaP_maxValue - bDeltaP_minValue);

	    strTemp = oDeltaS.setScale(0, BigDecimal.ROUND_HALF_EVEN).toString() + " W";

	    if (bDeltaP_running)
		strTemp = "\u00BB\u00BB\u00BB  " + strTemp;
	}

	if (activity != null)
	{
	    TextView deltaPView = null;

	    try
	    {
		deltaPView = (TextView) activity.findViewById(R.id.value_deltap);

		if (deltaPView != null)
		    deltaPView.setText(strTemp);
	    } catch (Exception e)
	    {
	    }
	}
    }

    public static void setZange(ZANGE_SEL zange)
    {
	iZange = zange;
    }

    /**
     * ZANGE_none and ZANGE_resetAll fall to the default case and stay as they are.
     */
    public static void switchZange()
    {
	switch (iZange)
	{
	    case ZANGE_I1:
		iZange = ZANGE_SEL.ZANGE_I2;
		break;
	    case ZANGE_I2:
		iZange = ZANGE_SEL.ZANGE_I3;
		break;
	    case ZANGE_I3:
		iZange = ZANGE_SEL.ZANGE_Id;
		break;
	    case ZANGE_Id:
		iZange = ZANGE_SEL.ZANGE_I1;
		break;
	    default:
		break;
	}
    }

    /**
     * Null or NONE only drops the OK flag; it is not persisted, so the previously stored type name
     * stays in preferences. A valid type is persisted by its enum name.
     */
    public static void setSelectedMeterType(Context context, MeterType currMeterType)
    {
	iSelectedMeterType = currMeterType;
	if (iSelectedMeterType == null || iSelectedMeterType.equals(MeterType.METERTYPE_NONE))
	    bSelectedMeterTypeOK = false;
	else
	{
	    bSelectedMeterTypeOK = true;
	    saveSharedPreferences(context, "IdnDevType", iSelectedMeterType.name());
	}
    }

    public static MeterType getSelectedMeterType()
    {
	return iSelectedMeterType;
    }

    public static boolean isSelectedMeterTypeOK()
    {
	return bSelectedMeterTypeOK;
    }

    /**
     * These resource getters read the selected type's fields even when bSelectedMeterTypeOK is
     * false, in which case they describe the default type.
     */
    public static int getCurrR_DscrDev()
    {
	return iSelectedMeterType.rDscrDev;
    }

    public static int getCurrR_DscrManuf()
    {
	return iSelectedMeterType.rDscrManuf;
    }

    public static String getCurrR_LOGOfilename()
    {
	return iSelectedMeterType.getLOGOfilename();
    }

    public static int getCurrR_Credits_html_tel_num()
    {
	return iSelectedMeterType.rCredits_html_tel_num;
    }

    public static int getCurrR_Credits_html_tel_txt()
    {
	return iSelectedMeterType.rCredits_html_tel_txt;
    }

    public static int getCurrR_Credits_html_email()
    {
	return iSelectedMeterType.rCredits_html_email;
    }

    public static int getCurrR_Credits_html_www_lnk()
    {
	return iSelectedMeterType.rCredits_html_www_lnk;
    }

    public static int getCurrR_Credits_html_www_txt()
    {
	return iSelectedMeterType.rCredits_html_www_txt;
    }

    public static int getCurrR_Credits_html_address()
    {
	return iSelectedMeterType.rCredits_html_address;
    }

    public static int getCurrR_Credits_html_01()
    {
	return iSelectedMeterType.rCredits_html_01;
    }

    public static int getCurrR_Credits_html_02()
    {
	return iSelectedMeterType.rCredits_html_02;
    }

    public static int getCurrR_Credits_html_03()
    {
	return iSelectedMeterType.rCredits_html_03;
    }

    public static int getCurrR_Credits_html_04()
    {
	return iSelectedMeterType.rCredits_html_04;
    }

    public static int getCurrR_Credits_html_05()
    {
	return iSelectedMeterType.rCredits_html_05;
    }

    public static int getCurrR_Credits_html_06()
    {
	return iSelectedMeterType.rCredits_html_06;
    }

    public static int getCurrR_Credits_html_07()
    {
	return iSelectedMeterType.rCredits_html_07;
    }

    public static int getCurrR_Credits_html_08()
    {
	return iSelectedMeterType.rCredits_html_08;
    }

    /**
     * With a valid type it shows that type's start picture and hides the info text. It moves the
     * title to the type's titleGravity only for METERTYPE_TGO, though the params are set again for
     * every type. Without a valid type it shows a placeholder, makes the info text visible and
     * puts the title back to the left.
     */
    public static void setStartPic(Activity activity)
    {
	ImageView imageView = (ImageView) activity.findViewById(R.id.panel_item_schema_image);
	TextView info = (TextView) activity.findViewById(R.id.title_info);

	if (SafetyTestApplication.isSelectedMeterTypeOK())
	{
	    // set image & visual
	    if (imageView != null)
		imageView.setImageResource(SafetyTestApplication.getSelectedMeterType().rIdPic);
	    if (info != null)
		info.setVisibility(View.INVISIBLE);

	    // A missing title view causes an exception that is swallowed, so the picture update still
	    // applies on layouts without a title.
	    try
	    {
		// move the app-title for TGO
		ImageButton titleApp = (ImageButton) activity.findViewById(R.id.title_app);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) titleApp.getLayoutParams();

		if (SafetyTestApplication.getSelectedMeterType() == MeterType.METERTYPE_TGO)
		    params.gravity = SafetyTestApplication.getSelectedMeterType().titleGravity;

		titleApp.setLayoutParams(params);
	    } catch (Exception e)
	    {
	    }
	}
	else
	{
	    if (imageView != null)
		imageView.setImageResource(R.drawable.start_screen_none);
	    if (info != null)
	    {
		info.setText(R.string.startmenu_info);
		info.setVisibility(View.VISIBLE);
	    }

	    try
	    {
		// move back the app-title
		ImageButton titleApp = (ImageButton) activity.findViewById(R.id.title_app);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) titleApp.getLayoutParams();

		params.gravity = Gravity.LEFT;

		titleApp.setLayoutParams(params);
	    } catch (Exception e)
	    {
	    }
	}
    }

    public static ZANGE_SEL getZange()
    {
	return iZange;
    }

    public static TestResultHeaderData getTestResultHeaderData()
    {
	return testResultHeaderData;
    }

    public static void setTestResultHeaderData(TestResultHeaderData testResultData)
    {
	testResultHeaderData = testResultData;
    }

    public static List<MeasurementDatabaseData> getMeasurementDatabaseDataList()
    {
	return measurementDatabaseDataList;
    }

    public static void setMeasurementDatabaseDataList(List<MeasurementDatabaseData> measurementData)
    {
	measurementDatabaseDataList = measurementData;
    }

    public static ArrayList<String> getMeasurementListOfPictures()
    {
	return measurementListOfPictures;
    }

    public static void setMeasurementListOfPictures(ArrayList<String> measurementListOfPicturesIn)
    {
	measurementListOfPictures = measurementListOfPicturesIn;
    }

    // --- Device information

    public static void clearLastDeviceInfo()
    {
	// Clears the identity of the last device, and also its calibration date. The connected meter
	// type and the option bytes are not touched.
	sLastDeviceIDN = "";
	sLastDeviceSN = "";
	sLastDeviceType = "";
	sLastDeviceFW = "";
	sLastDeviceERR = "";
	sSelectedDeviceCalibrationDate = null;

	sLastDeviceCmdPrefixInfo = new CmdPrefix.CmdPrefixInfo();
	sLastDevicePE = DeviceDetection.DeviceDetectionStatus.DETECT_DEVICE_STATUS_OK;
    }

    /**
     * A prefix is derived from the buffer only when isSelectedMeterTypeCmdPrefixMD5 holds (a valid
     * type other than EMB and SE3). Otherwise an empty CmdPrefixInfo replaces any earlier one.
     */
    public static CmdPrefix.CmdPrefixInfo setConnectedDeviceCmdPrefixInfo(byte[] bBuffer)
    {
	if (isSelectedMeterTypeCmdPrefixMD5())
	    sLastDeviceCmdPrefixInfo = CmdPrefix.getCmdPrefix(bBuffer);
	else
	    sLastDeviceCmdPrefixInfo = new CmdPrefix.CmdPrefixInfo();

	return sLastDeviceCmdPrefixInfo;
    }

    public static CmdPrefix.CmdPrefixInfo getConnectedDeviceCmdPrefixInfo()
    {
	return sLastDeviceCmdPrefixInfo;
    }

    public static String getConnectedDeviceCmdPrefixString()
    {
	return sLastDeviceCmdPrefixInfo.getsPrefixStr();
    }

    /**
     * The same prefix string converted to ASCII bytes, ready to be sent in front of commands.
     */
    public static byte[] getConnectedDeviceCmdPrefixBytes()
    {
	return Util.getStringasASCIIbytes(getConnectedDeviceCmdPrefixString());
    }

    public static void setLastDeviceIDN(String sLastDeviceIDNIn)
    {
	sLastDeviceIDN = sLastDeviceIDNIn;
    }

    public static String getLastDeviceIDN()
    {
	return sLastDeviceIDN;
    }

    public static void setLastDeviceSN(String sLastDeviceSNIn)
    {
	sLastDeviceSN = sLastDeviceSNIn;
    }

    /**
     * A "SpecEmulSN.txt" marker file can force the serial number. Its first line must be "#SN"
     * plus eight characters (eleven in total), and the trimmed rest must still be eight long.
     * "#SN12345678" gives "12345678", while "#SN 1234567" trims to seven characters and is
     * ignored. The file is read on each call.
     */
    public static String getLastDeviceSN()
    {
	// specifier file for a fixed serial number
	File file = new File(Util.getApplicationDirectoryPath(""), "SpecEmulSN.txt");
	if (file.exists())
	{
	    try (BufferedReader buf = new BufferedReader(new FileReader(file)))
	    {
		String line = buf.readLine();
		if (line != null)
		{
		    if (line.startsWith("#SN") && (line.length() == 11))
		    {
			String sSN = line.substring(3).trim();

			if (sSN.length() == 8)
			    return sSN;
		    }
		}
	    } catch (Exception e)
	    {
	    }
	}

	return sLastDeviceSN;
    }

    public static void setLastDeviceFW(String sLastDeviceFWIn)
    {
	setLastDeviceFW(sLastDeviceFWIn, true);
    }

    /**
     * A null input throws on trim. With normalizing on, a "V" is added unless the value already
     * starts with v or V: "1.23" becomes "V1.23" and "v1.2" stays as it is. An empty value gets no
     * prefix.
     */
    public static void setLastDeviceFW(String sLastDeviceFWIn, boolean bNormalize)
    {
	sLastDeviceFW = sLastDeviceFWIn.trim();

	if (!bNormalize)
	    return;

	if (sLastDeviceFW.isEmpty())
	    return;

	if (!sLastDeviceFW.substring(0, 1).toUpperCase().equals("V"))
	    sLastDeviceFW = "V" + sLastDeviceFW; // set prefix
    }

    public static String getLastDeviceFW()
    {
	return sLastDeviceFW;
    }

    /**
     * Extracts a dd.MM.yyyy date from the IDN text after ", FW ". The marker must not be at the
     * start and must be followed by at least 15 characters. Within the text up to the next comma,
     * the last ten characters before that comma form the date, and they must be preceded by a
     * space. Any mismatch returns null.
     */
    public static Date getLastDeviceFWdate()
    {
	int iPos = sLastDeviceIDN.indexOf(", FW ");
	if (iPos <= 0)
	    return null;
	if (iPos >= sLastDeviceIDN.length() - 15)
	    return null; // at least 11 chars for string + comma

	// Example: for "V1.0 dd.MM.yyyy,rest" the comma is at index 15 and index 4 holds the space, so
	// the date is the substring from 5 to 15.
	String sDscr = sLastDeviceIDN.substring(iPos + 5);
	int iPos2 = sDscr.indexOf(',');

	if (iPos2 < 11 || iPos2 >= sLastDeviceIDN.length())
	    return null;

	if (sDscr.charAt(iPos2 - 11) != ' ')
	    return null;

	String sDate = sDscr.substring(iPos2 - 10, iPos2);

	// expected format dd.MM.yyyy
	for (int i = 0; i < 10; i++)
	{
	    // Positions 2 and 5 must be dots and all others digits, so the check rejects a malformed
	    // string before parsing.
	    char sDigit = sDate.charAt(i);
	    if ((i == 2) || (i == 5))
	    {
		if (sDigit != '.')
		{
		    return null;
		}
	    }
	    else
	    {
		if (!Character.isDigit(sDigit))
		{
		    return null;
		}
	    }
	}

	return Util.parseDateTime(sDate);
    }

    public static DeviceDetection.DeviceDetectionStatus getLastDevicePE()
    {
	return sLastDevicePE;
    }

    public static void setLastDevicePE(DeviceDetection.DeviceDetectionStatus sLastDevicePEIn)
    {
	sLastDevicePE = sLastDevicePEIn;
    }

    public static void setSelectedDeviceCalibrationDate(Date sCalDate)
    {
	sSelectedDeviceCalibrationDate = sCalDate;
    }

    public static Date getSelectedDeviceCalibrationDate()
    {
	return sSelectedDeviceCalibrationDate;
    }

    public static String getSelectedDevSN()
    {
	return sSelectedDevSN;
    }

    /**
     * Returns an empty string while a type that has calibration dates has none known yet, and also
     * when the device is neither active nor in its free period. Otherwise it returns two lines:
     * the test master software version text and the cutoff date.
     */
    public static String getActivationInfo(Context context)
    {
	String strActivationInfo = "";

	if (getSelectedDeviceCalibrationDate() == null && isSelectedMeterTypeHasCalibrationDate()) // calibration
												   // date
												   // not
												   // ready
	    return strActivationInfo;

	DevOptions applianceOptions = SafetyTestApplication.getSelectedDevOptions();

	Date cutoffDateToDisplay = DevActivation.CalculateCutoffDateToDisplay(applianceOptions);

	DevActivation.DeviceActiveInfo deviceActiveInfo = DevActivation.CheckDeviceActive(true);

	if (deviceActiveInfo.isOK_or_GRATIS())
	{
	    strActivationInfo = applianceOptions.getTestMasterSoftwareVersionStr(context) + "\n" + Util.formatDateTime(cutoffDateToDisplay, Util.FormatDateTimeMode.DATE);
	}

	return strActivationInfo;
    }

    public static void setLastDeviceTypeDscr(String sLastDeviceTypeIn)
    {
	sLastDeviceType = sLastDeviceTypeIn;
    }

    public static String getLastDeviceTypeDscr()
    {
	return sLastDeviceType;
    }

    public static String getSoftwareVersion()
    {
	return sSoftwareVersion;
    }

    /**
     * Keeps the version resource text up to its first space, then appends a space and a fixed
     * suffix. A resource "2.1 beta" becomes "2.1" plus that suffix. The result is also written as
     * the VER: flag, so changing it causes every appliance to be updated on its next flag check.
     */
    public static void setSoftwareVersion(Context contextIn)
    {
	int dashidx;
	sSoftwareVersion = contextIn.getString(R.string.version_string);
	if ((dashidx = sSoftwareVersion.indexOf(" ")) > 0)
	    sSoftwareVersion = sSoftwareVersion.substring(0, dashidx);

	sSoftwareVersion += (" " + "3.729");
    }

    public static void setLastDeviceERR(String sLastDeviceERRIn)
    {
	sLastDeviceERR = sLastDeviceERRIn;
    }

    public static String getLastDeviceERR()
    {
	return sLastDeviceERR;
    }

    public static void setLastProcedureNameType(ProcedureNameType procedureNameTypeIn)
    {
	pLastProcedureNameType = procedureNameTypeIn;
    }

    public static ProcedureNameType getLastProcedureNameType()
    {
	return pLastProcedureNameType;
    }

    /**
     * These procedure and norm queries are all derived from pLastProcedureNameType, so they change
     * with setLastProcedureNameType.
     */
    public static boolean isLastProcedureNameTypeCalibrationRpe()
    {
	return ProcedureNameType.prcCalibrateRpe.equals(getLastProcedureNameType());
    }

    public static boolean isLastProcedureNameTypeSingleMeasurement()
    {
	return ProcedureNameType.prcSingleMeasurement.equals(getLastProcedureNameType());
    }

    public static boolean isLastProcedureNameTypeCaravan()
    {
	return ProcedureNameType.prcCaravan.equals(getLastProcedureNameType());
    }

    public static ApplianceProfileType getLastProfileType()
    {
	return getLastProcedureNameType().getProfile();
    }

    public static boolean isLastProfileType(ApplianceProfileType profileType)
    {
	return getLastProcedureNameType().isProfileType(profileType);
    }

    public static ApplianceNormType getLastNormType()
    {
	return getLastProcedureNameType().getNorm();
    }

    public static boolean isLastNormType544()
    {
	return ApplianceNormType.NORM_0544.equals(getLastProcedureNameType().getNorm());
    }

    public static boolean isLastNormType62353()
    {
	return ApplianceNormType.NORM_62353.equals(getLastProcedureNameType().getNorm());
    }

    /**
     * isSettings_DB_flag first runs checkAppVersionIn_Settings_DB_flag, so this query may rewrite
     * the appliance's remark2 and substandard.
     */
    public static boolean isSettings_DB_flag_TESTING_3PH(ApplianceData applianceData)
    {
	if (applianceData == null)
	    return false;

	return isSettings_DB_flag(applianceData, "3P");
    }

    public static void setLastTESTING_3PH(ApplianceData applianceData)
    {
	setLastTESTING_3PH(isSettings_DB_flag_TESTING_3PH(applianceData));
    }

    public static void setLastTESTING_3PH(boolean testing_3PH)
    {
	bLastTESTING_3PH = testing_3PH;
    }

    public static boolean getLastTESTING_3PH()
    {
	return bLastTESTING_3PH;
    }

    public static boolean isSettings_DB_flag_USB_ON(ApplianceData applianceData)
    {
	if (applianceData == null)
	    return false;

	return isSettings_DB_flag(applianceData, "USB");
    }

    public static boolean isSettings_DB_flag_U12V_ON(ApplianceData applianceData)
    {
	if (applianceData == null)
	    return false;

	return isSettings_DB_flag(applianceData, "12V");
    }

    /**
     * Stores the appliance's group type id only when findGroupFromTypeId finds a group for it;
     * otherwise it clears the id.
     */
    public static void setLastGroupSelTypeId(ApplianceData applianceData)
    {
	if (applianceData == null || (EupDevGroupSelActivity.findGroupFromTypeId(applianceData.getEupGroupSelTypeId()) == null))
	{
	    sLastGroupSelTypeId = "";
	    return;
	}

	sLastGroupSelTypeId = applianceData.getEupGroupSelTypeId();
    }

    /**
     * Clears the id, then looks up the group by the appliance's type description first and by its
     * stored type id second. This only happens when device groups are in use.
     */
    public static void setSearchGroupSelTypeId(ApplianceData applianceData)
    {
	EupDevGroupSelActivity.selItemClass groupsItem;
	sLastGroupSelTypeId = ""; // cleared!

	if (applianceData == null)
	    return;

	if (!SafetyTestApplication.useEupDevGroups())
	    return;

	groupsItem = (EupDevGroupSelActivity.findGroupFromTypeDescr(applianceData));
	if (groupsItem == null) // fall back to the type id
	    groupsItem = EupDevGroupSelActivity.findGroupFromTypeId(applianceData.getEupGroupSelTypeId());

	if (groupsItem == null)
	    sLastGroupSelTypeId = "";
	else
	    sLastGroupSelTypeId = groupsItem.sTypeId;
    }

    public static TestType701 getLastTestType701()
    {
	return lastTestType701;
    }

    public static void setLastTestType701(TestType701 testType701)
    {
	lastTestType701 = testType701;
    }

    public static String getLastGroupSelTypeId()
    {
	return sLastGroupSelTypeId;
    }

    // remark2: #xyz# flags
    public static String getSettings_DB_flag(ApplianceData applianceData, String shortName, boolean retStr)
    {
	// Finds "#" + shortName in remark2 and the next "#" after it. Example: in "#VER:2.1# #3P#",
	// "VER:" with retStr gives "#VER:2.1#" and without it gives "2.1", while "3P" gives "". A
	// non-null result means the flag exists. A missing or unterminated flag returns null.
	String sRemark2_Original = applianceData.getRemark2().trim();
	String shortNameFLAG = "#" + shortName;

	int indexStartFlag = sRemark2_Original.indexOf(shortNameFLAG);
	if (indexStartFlag < 0 || indexStartFlag >= sRemark2_Original.length() - 1)
	    return null;

	int indexDataStart = indexStartFlag + shortNameFLAG.length();
	int indexEnded = sRemark2_Original.indexOf("#", indexDataStart);
	if (indexEnded < 0)
	    return null;

	if (retStr)
	{
	    String sFlagWithHashes = "#" + shortName;
	    if (indexEnded > indexDataStart)
		sFlagWithHashes += sRemark2_Original.substring(indexDataStart, indexEnded);
	    sFlagWithHashes += "#";

	    return sFlagWithHashes;
	}
	else if (indexEnded < indexDataStart)
	    return null;

	String sFlagData = "";
	// A ':' right after the name is skipped, so "EUP" and "EUP:" both give the data of "#EUP:x#"
	// as "x".
	if (sRemark2_Original.substring(indexDataStart, indexDataStart + 1).equals(":"))
	    indexDataStart++;
	if (indexEnded > indexDataStart)
	    sFlagData = sRemark2_Original.substring(indexDataStart, indexEnded);

	return sFlagData;
    }

    /**
     * Rewrites one flag in remark2. Null data removes it, "" writes "#name#", and other data
     * writes "#name" + data + "#". An existing flag is spliced out and the new one put in its
     * place; a missing one is appended after a space. The result is trimmed, double spaces are
     * collapsed, and it is cut to the Remark2 column limit.
     */
    private static void replaceSettings_DB_flag(ApplianceData applianceData, String shortName, String sDataStr)
    {
	String sRemark2_Original = applianceData.getRemark2().trim();
	String sRemark2_New = sRemark2_Original;

	String shortNameFLAG;

	int indexStartFlag = -1;
	int indexEndNext = -1;
	shortNameFLAG = "#" + shortName;
	indexStartFlag = sRemark2_Original.indexOf(shortNameFLAG);
	if (indexStartFlag < 0 || indexStartFlag >= sRemark2_Original.length() - 1)
	    indexStartFlag = -1;
	else
	{
	    // indexEndNext points just past the flag's closing '#', so the text from there on is the
	    // postfix. Example: in "#VER:2.0# #3P#" it is 9, which leaves " #3P#".
	    indexEndNext = sRemark2_Original.indexOf("#", indexStartFlag + shortName.length());
	    if (indexEndNext < 0)
		indexEndNext = -1;
	    else
		indexEndNext++;
	}

	if (sDataStr != null)
	{
	    if (sDataStr.isEmpty())
	    {
		sDataStr = "#" + shortName + "#";
	    }
	    else
	    {
		sDataStr = "#" + shortName + sDataStr + "#";
	    }
	}

	// Without an existing flag, a removal (null data) leaves remark2 unchanged apart from
	// trimming.
	if ((indexStartFlag < 0) || (indexEndNext < 0))
	{ // no flag found
	    if (sDataStr != null)
		sRemark2_New = sRemark2_Original + " " + sDataStr; // add
								   // data
	}
	else
	{ // flag found
	  // erase old or re-add data
	  // sDataStr can be null

	    String sRemarkPrefix = "";
	    String sRemarkPostfix = "";

	    // data
	    if (indexStartFlag > 0)
		sRemarkPrefix = sRemark2_Original.substring(0, indexStartFlag);

	    if (sDataStr != null) // re-add data
	    {
		if (!sRemarkPrefix.isEmpty())
		    sRemarkPrefix += " ";
		sRemarkPrefix += sDataStr; // thus only replacing old string by
					   // new
	    }

	    // Replacing VER: in "#VER:2.0# #3P#" with "2.1" gives "#VER:2.1#" + " " + " #3P#". The
	    // trim and collapse below turn that into "#VER:2.1# #3P#".
	    if (indexEndNext < sRemark2_Original.length() - 1)
		sRemarkPostfix = sRemark2_Original.substring(indexEndNext);

	    sRemark2_New = sRemarkPrefix;
	    if (!sRemarkPostfix.isEmpty())
	    {
		if (!sRemark2_New.isEmpty())
		    sRemark2_New += " ";
		sRemark2_New += sRemarkPostfix;
	    }
	}

	sRemark2_New = sRemark2_New.trim().replace("  ", " ");

	// Trimming to the column limit keeps the remark storable, but long remarks can lose trailing
	// flags.
	sRemark2_New = Util.StringFixTextLength(sRemark2_New, ApplianceDataSource.TextLimitByType(ApplianceDataSource.columnType.Remark2));
	applianceData.setRemark2(sRemark2_New);
    }

    /**
     * With a VER: flag present, the flag is brought up to the current version and true is returned
     * only if it changed. Without one, the appliance is migrated: remark2 keeps only an old
     * version of the form n.1.n, with both outer parts at most 16, as the EUP: data. The known
     * substandard entries become flags, and true is always returned.
     */
    public static boolean checkAppVersionIn_Settings_DB_flag(ApplianceData applianceData)
    {
	if (applianceData == null)
	    return false;

	boolean bAppModifiedFlag = false;

	String sAppVersion = getSoftwareVersion();
	// Before setSoftwareVersion runs, getSoftwareVersion returns "???", and that value would be
	// written into the VER: flag.
	String sAppVersion_SettingsString = getSettings_DB_flag(applianceData, "VER:", false);

	if (sAppVersion_SettingsString != null)
	{
	    if (!sAppVersion_SettingsString.equals(sAppVersion))
	    {
		bAppModifiedFlag = true; // mod due to App version
		replaceSettings_DB_flag(applianceData, "VER:", sAppVersion);

		LogDump.i("checkAppVersionIn_Settings_DB_flag update VER");
	    }
	    return bAppModifiedFlag;
	}

	// move flags from substandard to remark2

	bAppModifiedFlag = true; // mod due to App version
	String sRemark2_Original = applianceData.getRemark2().trim();

	if (!sRemark2_Original.isEmpty() && sRemark2_Original.charAt(0) >= '0' && sRemark2_Original.charAt(0) <= '9') // keep
															// only
															// a
															// version
															// like
															// n.1.n
	{
	    // Example: "3.1.2" passes and is kept; "20.1.2" or "3.2.2" fail and become empty. The EUP:
	    // flag is then still written, but empty, as "#EUP:#".
	    String[] sSplitV = sRemark2_Original.split("\\.");
	    if (sSplitV.length == 3)
	    {
		int iVP1 = Util.getIntFromString(sSplitV[0], true, 0);
		int iVP3 = Util.getIntFromString(sSplitV[2], true, 0);
		if (iVP1 > 16 || !sSplitV[1].equals("1") || iVP3 > 16)
		{
		    sRemark2_Original = ""; // leave EUP empty
		}
	    }
	    else
	    {
		sRemark2_Original = "";
	    }
	}
	else
	{
	    sRemark2_Original = "";
	}
	// remark2 is emptied before the flags are written, so the result holds only the VER:, EUP: and
	// substandard flags. For "3.1.2" with substandard "3P, USB" the result is "#VER:<version>#
	// #EUP:3.1.2# #3P# #USB#".
	applianceData.setRemark2("");

	replaceSettings_DB_flag(applianceData, "VER:", sAppVersion);
	replaceSettings_DB_flag(applianceData, "EUP:", sRemark2_Original);

	String sSubStandardOriginal = applianceData.getSubStandard();
	String[] sArrayOfSubStandards = sSubStandardOriginal.trim().split(",");

	boolean bOtherSubStandard = false;
	for (String sOneSubStandard : sArrayOfSubStandards)
	{
	    sOneSubStandard = sOneSubStandard.trim();
	    if (sOneSubStandard.equals("3P"))
		replaceSettings_DB_flag(applianceData, "3P", "");
	    else if (sOneSubStandard.equals("USB"))
		replaceSettings_DB_flag(applianceData, "USB", "");
	    else if (sOneSubStandard.equals("12V"))
		replaceSettings_DB_flag(applianceData, "12V", "");
	    else if (sOneSubStandard.equals("USV"))
		replaceSettings_DB_flag(applianceData, "USV", "");
	    else if (sOneSubStandard.equals("RCD+USV"))
		replaceSettings_DB_flag(applianceData, "RCD+USV", "");
	    else if (!sOneSubStandard.equals("RCD+"))
		bOtherSubStandard = true;
	}
	// The substandard is cleared only when every entry was recognized; "RCD+" counts as recognized
	// but gets no flag. Any other entry keeps the substandard text as it was.
	if (!bOtherSubStandard)
	    applianceData.setSubStandard("");

	LogDump.i("checkAppVersionIn_Settings_DB_flag moved to remark2");

	return bAppModifiedFlag;
    }

    /**
     * The migration runs first, so the new flag is added to the migrated remark2 and not to legacy
     * text.
     */
    public static void addSettings_DB_flag(ApplianceData applianceData, String shortName)
    {
	checkAppVersionIn_Settings_DB_flag(applianceData); // special
							   // for VER:/EUP:
							   // fields
	replaceSettings_DB_flag(applianceData, shortName, "");
    }

    /**
     * Null is turned into an empty string, so this overload can only add or replace; use
     * removeSettings_DB_flag to delete.
     */
    public static void addSettings_DB_flag(ApplianceData applianceData, String shortName, String sDataStr)
    {
	checkAppVersionIn_Settings_DB_flag(applianceData); // special
							   // for VER:/EUP:
							   // fields
	if (sDataStr == null)
	    sDataStr = ""; // put null only for remove

	replaceSettings_DB_flag(applianceData, shortName, sDataStr);
    }

    public static void removeSettings_DB_flag(ApplianceData applianceData, String shortName)
    {
	checkAppVersionIn_Settings_DB_flag(applianceData); // special
							   // for VER:/EUP:
							   // fields
	replaceSettings_DB_flag(applianceData, shortName, null);
    }

    /**
     * A query with side effects: it may migrate the appliance and bump its VER: flag before it
     * checks for the flag.
     */
    public static boolean isSettings_DB_flag(ApplianceData applianceData, String shortName)
    {
	checkAppVersionIn_Settings_DB_flag(applianceData); // special
							   // for VER:/EUP:
							   // fields

	return (getSettings_DB_flag(applianceData, shortName, false) != null);
    }

    public static void setInSingleMeasurement(boolean mode)
    {
	bInSingleMeasurement = mode;
    }

    public static boolean getInSingleMeasurement()
    {
	return bInSingleMeasurement;
    }

    public static boolean getEmul_1ST_to_SE3()
    {
	return bEmulSE3;
    }

    public static boolean getEmul_1ST_to_MHT()
    {
	return bEmulMHT;
    }

    public static boolean getEmul_1ST_to_3HD()
    {
	return bEmul3HD;
    }

    public static boolean getEmul_1ST_to_TGO()
    {
	return bEmulTGO;
    }

    public static boolean getEmul_1ST_to_CA4()
    {
	return bEmulCA4;
    }

    public static boolean getEmul_1ST_to_CA8()
    {
	return bEmulCA8;
    }

    public static boolean getEmul_1ST_to_TG2()
    {
	return bEmulTG2;
    }

    public static boolean getEmul_1ST_to_OMS()
    {
	return bEmulOMS;
    }

    public static boolean getEmul_1ST_to_1LR()
    {
	return bEmul1LR;
    }

    public static boolean getEmul_1ST_to_MLP()
    {
	return bEmulMLP;
    }

    public static boolean getEmul_1ST_to_HT7()
    {
	return bEmulHT7;
    }

    /**
     * True when any of the eleven emulation marker files was found at the last full profile read.
     */
    public static boolean getEmul_1ST_to_Any()
    {
	return bEmulSE3 | bEmulMHT | bEmul3HD | bEmulTGO | bEmulCA4 | bEmulCA8 | bEmulTG2 | bEmulOMS | bEmul1LR | bEmulMLP || bEmulHT7;
    }

    public static void setLastSingleMessIndex(int lastSingleTestIndex)
    {
	iLastSingleMessIndex = lastSingleTestIndex;
    }

    public static int getLastSingleMessIndex()
    {
	return iLastSingleMessIndex;
    }

    public static void setLastSingleMessParam(int lastSingleMessParam)
    {
	iLastSingleMessParam = lastSingleMessParam;
    }

    public static int getLastSingleMessParam()
    {
	return iLastSingleMessParam;
    }

    public static void setPhotosActivityListOfPictures(ArrayList<String> recentFileUriStringListIn)
    {
	photosActivityListOfPictures = recentFileUriStringListIn;
    }

    public static ArrayList<String> getPhotosActivityListOfPictures()
    {
	return photosActivityListOfPictures;
    }

    /**
     * Rebuilds the map from the database: it clears the map first, skips captions with an empty
     * name, and lets a later duplicate name overwrite an earlier one. If the source cannot be
     * opened, the map stays empty.
     */
    public static void PrepareMapIDNumberCaptionsData(FullScreenActivity activity)
    {
	mapIDNumberCaptionsData.clear();

	ArrayList<IDNumberCaptionsData> allIDNumberCaptionsData = null;

	IDNumberCaptionsDataSource datasourceIDNumberCaptions = new IDNumberCaptionsDataSource(activity, DefaultRepository.getInstance(activity));

	if (datasourceIDNumberCaptions.open())
	{
	    allIDNumberCaptionsData = datasourceIDNumberCaptions.getAllIDNumberCaptionsData();

	    datasourceIDNumberCaptions.close();
	}

	if (allIDNumberCaptionsData != null)
	{
	    for (IDNumberCaptionsData idNumberCaptionData : allIDNumberCaptionsData)
	    {
		if (!idNumberCaptionData.getName().isEmpty())
		    mapIDNumberCaptionsData.put(idNumberCaptionData.getName(), idNumberCaptionData);
	    }
	}
    }

    public static void setMapIDNumberCaptionsData(Map<String, IDNumberCaptionsData> mapIDNumberCaptionsDataIn)
    {
	mapIDNumberCaptionsData = mapIDNumberCaptionsDataIn;
    }

    public static Map<String, IDNumberCaptionsData> getMapIDNumberCaptionsData()
    {
	return mapIDNumberCaptionsData;
    }

    public static void setIER_limit_ON_OFF(double iER_limit)
    {
	iIER_limit_ON_OFF = iER_limit;
    }

    public static double IER_limit_ON_OFF()
    {
	return iIER_limit_ON_OFF;
    }

    public static void setLastPdfTemplate(int rLastPdfTemplateIn)
    {
	rLastPdfTemplate = rLastPdfTemplateIn;
    }

    public static int getLastPdfTemplate()
    {
	return rLastPdfTemplate;
    }

    public static Languages getCurrLanguage()
    {
	return currLanguage;
    }

    /**
     * Persists the language's sProf tag and then applies it through Util.SetLanguage;
     * readProfileInfos restores it from the same key.
     */
    public static void setCurrLanguage(Activity activity, Languages language)
    {
	currLanguage = language;
	String sLang = currLanguage.sProf;

	saveSharedPreferences(activity, "CurrLanguage", currLanguage.sProf);

	Util.SetLanguage(activity);
    }

    public static boolean allowAlwaysLongExtLeadForCurrentLanguage()
    {
	return currLanguage.allowAlwaysLongExtLead;
    }

    public static Orientations getCurrOrientation()
    {
	return currOrientation;
    }

    public static void setCurrOrientation(Activity activity, Orientations currOrientationIn)
    {
	currOrientation = currOrientationIn;
	String sOri = currOrientation.sProf;

	saveSharedPreferences(activity, "CurrOrientation", currOrientation.sProf);

	Util.SetOrientation(activity);
    }

    public static String getManualDevType()
    {
	return sManualDevType;
    }

    /**
     * Also feeds the value to setLastDeviceTypeDscr, so manual mode reports the entered type as
     * the last device type.
     */
    public static void setManualDevType(Activity activity, String sManualDevTypeIn)
    {
	sManualDevType = sManualDevTypeIn;

	saveSharedPreferences(activity, "ManualDevType", sManualDevType);

	setLastDeviceTypeDscr(sManualDevType);
    }

    public static String getManualDevSN()
    {
	return sManualDevSN;
    }

    /**
     * Also sets sLastDeviceSN, so the per-SN checks and option storage work with the manually
     * entered serial.
     */
    public static void setManualDevSN(Activity activity, String sManualDevSNIn)
    {
	sManualDevSN = sManualDevSNIn;

	saveSharedPreferences(activity, "ManualDevSN", sManualDevSN);

	setLastDeviceSN(sManualDevSN);
    }

    public static void setConnectedMeterType(MeterType connectedMeterTypeIn)
    {
	eConnectedMeterType = connectedMeterTypeIn;
    }

    /**
     * Parses the IDN string with MeterType.findMeterTypeByIDString; what an unrecognized IDN
     * returns depends on that method.
     */
    public static void setConnectedMeterType(String sIDNstr)
    {
	eConnectedMeterType = getConnectedMeterType(sIDNstr);
    }

    public static MeterType getConnectedMeterType(String sIDNstr)
    {
	return MeterType.findMeterTypeByIDString(sIDNstr);
    }

    public static MeterType getConnectedMeterType()
    {
	return eConnectedMeterType;
    }

    /**
     * Null-safe, unlike the selected-type checks, since eConnectedMeterType can be set to any
     * value by the setter.
     */
    public static boolean isConnectedMeterType(MeterType meterType)
    {
	return (eConnectedMeterType != null) && eConnectedMeterType.equals(meterType);
    }

    public static boolean isConnectedMeterTypeOK()
    {
	return (eConnectedMeterType != null) && !eConnectedMeterType.equals(MeterType.METERTYPE_NONE);
    }

    public static boolean isConnectedMeterTypeSE3()
    {
	return isConnectedMeterType(MeterType.METERTYPE_SE3);
    }

    public static boolean isConnectedMeterTypeEMB()
    {
	return isConnectedMeterType(MeterType.METERTYPE_EMB);
    }

    /**
     * A connected device counts as family 1ST when its type is known and is neither EMB nor SE3.
     */
    public static boolean isConnectedMeterTypeFamily1ST()
    {
	return !isConnectedMeterTypeOK() ? false : !SafetyTestApplication.isConnectedMeterType(MeterType.METERTYPE_EMB) && !SafetyTestApplication.isConnectedMeterType(MeterType.METERTYPE_SE3);
    }

    public static boolean isConnectedMeterTypeHasCalibrationDate()
    {
	return isConnectedMeterTypeFamily1ST() || isConnectedMeterTypeEMB();
    }

    /**
     * Unlike the other single-type checks below, this one also requires the OK flag, so the
     * default type does not count as a selected 1ST.
     */
    public static boolean isSelectedMeterType1ST()
    {
	return MeterType.METERTYPE_1ST.equals(iSelectedMeterType) && isSelectedMeterTypeOK();
    }

    public static boolean isSelectedMeterType1RT()
    {
	return MeterType.METERTYPE_1RT.equals(iSelectedMeterType);
    }

    public static boolean isSelectedMeterType1LT()
    {
	return MeterType.METERTYPE_1LT.equals(iSelectedMeterType);
    }

    public static boolean isSelectedMeterTypeTEU()
    {
	return MeterType.METERTYPE_TEU.equals(iSelectedMeterType);
    }

    public static boolean isSelectedMeterTypeEMB()
    {
	return MeterType.METERTYPE_EMB.equals(iSelectedMeterType);
    }

    public static boolean isSelectedMeterType1PM()
    {
	return MeterType.METERTYPE_1PM.equals(iSelectedMeterType);
    }

    public static boolean isSelectedMeterTypeTG2()
    {
	return MeterType.METERTYPE_TG2.equals(iSelectedMeterType);
    }

    public static boolean isSelectedMeterTypeTGO()
    {
	return MeterType.METERTYPE_TGO.equals(iSelectedMeterType);
    }

    public static boolean isSelectedMeterTypeP16()
    {
	return MeterType.METERTYPE_P16.equals(iSelectedMeterType);
    }

    public static boolean isSelectedMeterType3HD()
    {
	return MeterType.METERTYPE_3HD.equals(iSelectedMeterType);
    }

    public static boolean isSelectedMeterType3RT()
    {
	return MeterType.METERTYPE_3RT.equals(iSelectedMeterType);
    }

    public static boolean isSelectedMeterType3RZ()
    {
	return MeterType.METERTYPE_3RZ.equals(iSelectedMeterType);
    }

    public static boolean isSelectedMeterType3CL()
    {
	return MeterType.METERTYPE_3CL.equals(iSelectedMeterType);
    }

    public static boolean isSelectedMeterTypeP32()
    {
	return MeterType.METERTYPE_P32.equals(iSelectedMeterType);
    }

    public static boolean isSelectedMeterTypeSE3()
    {
	return MeterType.METERTYPE_SE3.equals(iSelectedMeterType);
    }

    public static boolean isSelectedMeterTypeMHT()
    {
	return MeterType.METERTYPE_MHT.equals(iSelectedMeterType);
    }

    public static boolean isSelectedMeterTypeHT3()
    {
	return MeterType.METERTYPE_HT3.equals(iSelectedMeterType);
    }

    public static boolean isSelectedMeterTypeHT7()
    {
	return MeterType.METERTYPE_HT7.equals(iSelectedMeterType);
    }

    public static boolean isSelectedMeterTypeCA8()
    {
	return MeterType.METERTYPE_CA8.equals(iSelectedMeterType);
    }

    public static boolean isSelectedMeterTypeCA4()
    {
	return MeterType.METERTYPE_CA4.equals(iSelectedMeterType);
    }

    public static boolean isSelectedMeterTypeMLP()
    {
	return MeterType.METERTYPE_MLP.equals(iSelectedMeterType);
    }

    public static boolean isSelectedMeterTypeOMS()
    {
	return MeterType.METERTYPE_OMS.equals(iSelectedMeterType);
    }

    public static boolean isSelectedMeterType1RC()
    {
	return MeterType.METERTYPE_1RC.equals(iSelectedMeterType);
    }

    public static boolean isSelectedMeterTypeGE7()
    {
	return MeterType.METERTYPE_GE7.equals(iSelectedMeterType);
    }

    public static boolean isSelectedMeterType1LR()
    {
	return MeterType.METERTYPE_1LR.equals(iSelectedMeterType);
    }

    public static boolean isSelectedMeterTypeTGR()
    {
	return MeterType.METERTYPE_TGR.equals(iSelectedMeterType);
    }

    public static boolean isSelectedMeterTypeEM2()
    {
	return MeterType.METERTYPE_EM2.equals(iSelectedMeterType);
    }

    public static boolean isSelectedMeterTypeM63()
    {
	return MeterType.METERTYPE_M63.equals(iSelectedMeterType);
    }

    /**
     * Composite groups built from the single-type checks; like them, they do not look at
     * bSelectedMeterTypeOK.
     */
    public static boolean isSelectedMeterTypeCA()
    {
	return isSelectedMeterTypeCA4() || isSelectedMeterTypeCA8();
    }

    public static boolean isSelectedMeterTypeHT()
    {
	return isSelectedMeterTypeHT3() || isSelectedMeterTypeHT7();
    }

    /**
     * The same seven types as isMeterType3PHASE, here applied to the selected type.
     */
    public static boolean isSelectedMeterType3PHASE()
    {
	return isSelectedMeterType3HD() || isSelectedMeterType3CL() || isSelectedMeterTypeP32() || isSelectedMeterTypeHT3() || isSelectedMeterType3RT() || isSelectedMeterType3RZ()
		|| isSelectedMeterTypeM63();
    }

    public static boolean isSelectedMeterType3PH3Z()
    {
	return isSelectedMeterType3RZ();
    }

    /**
     * Command prefixes are used only for a valid selection other than EMB and SE3;
     * setConnectedDeviceCmdPrefixInfo depends on this.
     */
    public static boolean isSelectedMeterTypeCmdPrefixMD5()
    {
	return !isSelectedMeterTypeEMB() && !isSelectedMeterTypeSE3() && isSelectedMeterTypeOK();
    }

    public static boolean isSelectedMeterTypeRCD_BTN()
    {
	return !isSelectedMeterTypeEMB() && !isSelectedMeterTypeSE3();
    }

    /**
     * Types without RPE calibration are EMB, EM2, SE3, MHT, CA8 and CA4; for them, every
     * calibration getter returns 0.
     */
    public static boolean isSelectedMeterTypeCALIB()
    {
	return !isSelectedMeterTypeEMB() && !isSelectedMeterTypeEM2() && !isSelectedMeterTypeSE3() && !isSelectedMeterTypeMHT() && !isSelectedMeterTypeCA8() && !isSelectedMeterTypeCA4();
    }

    public static boolean isSelectedMeterTypeCALIB_CEE()
    {
	return isSelectedMeterTypeCALIB() && isSelectedMeterTypeUsingTESTING_3PH();
    }

    /**
     * Groups seven types, including the 1ST check that requires a valid selection; useRPOfor1ST
     * and the U0 check build on it.
     */
    public static boolean isSelectedMeterTypeHardware1ST()
    {
	return isSelectedMeterType1ST() || isSelectedMeterType1RT() || isSelectedMeterTypeTGO() || isSelectedMeterTypeP16() || isSelectedMeterTypeCA8() || isSelectedMeterTypeEM2() || isSelectedMeterTypeOMS();
    }

    public static boolean isSelectedMeterTypeCheckU0_1ST()
    {
	return isSelectedMeterTypeHardware1ST();
    }

    public static boolean isSelectedMeterTypeCheckU0_1LT()
    {
	return isSelectedMeterTypeFamily1LT();
    }

    public static boolean isSelectedMeterTypeCheckU0_3HD()
    {
	return isSelectedMeterType3PHASE();
    }

    /**
     * True for the 1ST hardware group, the 1LT family or any three-phase type.
     */
    public static boolean isSelectedMeterTypeCheckU0()
    {
	return isSelectedMeterTypeCheckU0_1ST() || isSelectedMeterTypeCheckU0_1LT() || isSelectedMeterTypeCheckU0_3HD();
    }

    /**
     * Covers the same eleven types as isMeterType1LTX; isSelectedMeterTypeSCD below lists the same
     * set.
     */
    public static boolean isSelectedMeterTypeRSR()
    {
	boolean res = isSelectedMeterType1LT() || isSelectedMeterType1PM() || isSelectedMeterTypeMLP() || isSelectedMeterTypeTG2() || isSelectedMeterTypeCA4() || isSelectedMeterTypeHT7() || isSelectedMeterType1RC()
		|| isSelectedMeterTypeGE7() || isSelectedMeterType1LR() || isSelectedMeterTypeTGR() || isSelectedMeterTypeTEU();
	return res;
    }

    public static boolean isSelectedMeterTypeSCD()
    {
	boolean res = isSelectedMeterType1LT() || isSelectedMeterType1PM() || isSelectedMeterTypeMLP() || isSelectedMeterTypeTG2() || isSelectedMeterTypeCA4() || isSelectedMeterTypeHT7() || isSelectedMeterType1RC()
		|| isSelectedMeterTypeGE7() || isSelectedMeterType1LR() || isSelectedMeterTypeTGR() || isSelectedMeterTypeTEU();
	return res;
    }

    /**
     * Sync is offered for every type except CA4 and CA8.
     */
    public static boolean isSelectedMeterTypeSync()
    {
	return !(MeterType.METERTYPE_CA4.equals(iSelectedMeterType)) && !(MeterType.METERTYPE_CA8.equals(iSelectedMeterType));
    }

    public static boolean isSelectedMeterTypeUsingTESTING_3PH()
    {
	return !isSelectedMeterTypeCA();
    }

    public static boolean isSelectedMeterTypeUsingRCD500()
    {
	return !isSelectedMeterTypeCA() && isSelectedMeterType3PHASE();
    }

    public static boolean isSelectedMeterType1LT_with_RCD()
    {
	return isMeterType1LT_with_RCD(iSelectedMeterType);
    }

    public static boolean isSelectedMeterTypeUsingUP1()
    {
	return !isSelectedMeterTypeEMB() && !isSelectedMeterTypeSE3();
    }

    public static boolean isSelectedMeterTypeUsingMON()
    {
	return !isSelectedMeterTypeEMB() && !isSelectedMeterTypeSE3();
    }

    /**
     * Needs a type from the RSR list and compares a fixed firmware start date with the date taken
     * from the IDN by getLastDeviceFWdate. That date is null when the IDN has no parsable firmware
     * date, and Util.compareDates decides how that case compares.
     */
    public static boolean isSelectedMeterTypeUsingRSR()
    {
	if (!isSelectedMeterTypeRSR())
	    return false;

	Date dateFWStart = Util.parseDateTime("23.09.2020");
	Date dateDevFW = getLastDeviceFWdate();

	return (Util.compareDates(dateFWStart, dateDevFW) >= 0);
    }

    public static boolean isSelectedMeterTypeUsingIER()
    {
	return !isSelectedMeterTypeEMB() && !isSelectedMeterTypeSE3();
    }

    public static boolean isSelectedMeterTypeUsing_RCD_6mA()
    {
	return isSelectedMeterType1ST() || isSelectedMeterType1RT() || isSelectedMeterTypeTGO() || isSelectedMeterTypeP16() || isSelectedMeterTypeCA8() || isSelectedMeterTypeOMS() || isSelectedMeterType3PHASE();
    }

    // Meter types used during connect procedure (independent on selected meter
    // type)
    public static boolean isMeterTypeCA(MeterType meterType)
    {
	// These helpers take the type as a parameter, so they can classify a device during connection
	// before it becomes the selected type.
	return MeterType.METERTYPE_CA4.equals(meterType) || MeterType.METERTYPE_CA8.equals(meterType);
    }

    public static boolean isMeterTypeUsingRCD500(MeterType meterType)
    {
	return !isMeterTypeCA(meterType) && isMeterType3PHASE(meterType);
    }

    public static boolean isMeterType1LT_with_RCD(MeterType meterType)
    {
	return isMeterType1LT_with_RCD_permanent(meterType) || isMeterType1LT_with_RCD_optional(meterType);
    }

    public static boolean isMeterType1LT_with_RCD_permanent(MeterType meterType)
    {
	return MeterType.METERTYPE_1LR.equals(meterType) || MeterType.METERTYPE_TGR.equals(meterType);
    }

    public static boolean isMeterType1LT_with_RCD_optional(MeterType meterType)
    {
	return MeterType.METERTYPE_HT7.equals(meterType);
    }

    // excludes OMS, MLP
    public static boolean isMeterType1LT_with_EXT(MeterType meterType)
    {
	// Covers only HT7, 1LR and TGR, the same types as the permanent and optional RCD checks
	// together.
	return MeterType.METERTYPE_HT7.equals(meterType) || MeterType.METERTYPE_1LR.equals(meterType) || MeterType.METERTYPE_TGR.equals(meterType);
    }

    public static boolean isMeterType1LTX(MeterType meterType)
    {
	return MeterType.METERTYPE_1LT.equals(meterType) || MeterType.METERTYPE_1PM.equals(meterType) || MeterType.METERTYPE_MLP.equals(meterType) || MeterType.METERTYPE_TG2.equals(meterType)
		|| MeterType.METERTYPE_CA4.equals(meterType) || MeterType.METERTYPE_HT7.equals(meterType) || MeterType.METERTYPE_1RC.equals(meterType) || MeterType.METERTYPE_GE7.equals(meterType)
		|| MeterType.METERTYPE_1LR.equals(meterType) || MeterType.METERTYPE_TGR.equals(meterType) || MeterType.METERTYPE_TEU.equals(meterType);
    }

    public static boolean isMeterType3PHASE(MeterType meterType)
    {
	return MeterType.METERTYPE_3HD.equals(meterType) || MeterType.METERTYPE_3CL.equals(meterType) || MeterType.METERTYPE_P32.equals(meterType) || MeterType.METERTYPE_HT3.equals(meterType)
		|| MeterType.METERTYPE_3RT.equals(meterType) || MeterType.METERTYPE_3RZ.equals(meterType) || MeterType.METERTYPE_M63.equals(meterType);
    }

    /**
     * The three-phase set without 3CL.
     */
    public static boolean isMeterTypeUsing2500V(MeterType meterType)
    {
	return MeterType.METERTYPE_3HD.equals(meterType) || MeterType.METERTYPE_P32.equals(meterType) || MeterType.METERTYPE_3RT.equals(meterType) || MeterType.METERTYPE_3RZ.equals(meterType)
		|| MeterType.METERTYPE_M63.equals(meterType) || MeterType.METERTYPE_HT3.equals(meterType);

    }

    public static boolean isMeterTypeMHT(MeterType meterType)
    {
	return MeterType.METERTYPE_MHT.equals(meterType);
    }

    public static boolean isMeterTypeSE3(MeterType meterType)
    {
	return MeterType.METERTYPE_SE3.equals(meterType);
    }

    /**
     * A marker file switches on production mode; isSelectedMeterTypeAutoValidityMonth then turns
     * off.
     */
    public static boolean isProductionModeForActivity()
    {
	return new File(Util.getApplicationDirectoryPath(""), "SpecNoAutoValidityMonth55X.txt").exists();
    }

    /**
     * True for a valid selection that is none of the ten excluded types.
     */
    public static boolean isSelectedMeterTypeIzytroniq()
    {
	return isSelectedMeterTypeOK() && !isSelectedMeterTypeCA4() && !isSelectedMeterTypeCA8() && !isSelectedMeterTypeTG2() && !isSelectedMeterTypeTGO() && !isSelectedMeterTypeP16() && !isSelectedMeterTypeP32()
		&& !isSelectedMeterTypeGE7() && !isSelectedMeterTypeHT3() && !isSelectedMeterTypeHT7() && !isSelectedMeterTypeM63();
    }

    public static boolean isSelectedMeterTypeXLS()
    {
	return isSelectedMeterTypeOK() && !isSelectedMeterTypeTG2() && !isSelectedMeterTypeTGO() && !isSelectedMeterTypeEMB() && !isSelectedMeterTypeEM2() && !isSelectedMeterTypeP16() && !isSelectedMeterTypeP32()
		&& !isSelectedMeterTypeGE7() && !isSelectedMeterTypeHT3() && !isSelectedMeterTypeHT7() && !isSelectedMeterTypeM63();
    }

    /**
     * The selected-type counterpart of isConnectedMeterTypeFamily1ST: a valid type other than EMB
     * and SE3.
     */
    public static boolean isSelectedMeterTypeFamily1ST()
    {
	return !bSelectedMeterTypeOK ? false : !SafetyTestApplication.isSelectedMeterTypeEMB() && !SafetyTestApplication.isSelectedMeterTypeSE3();
    }

    public static boolean isSelectedMeterTypeHasCalibrationDate()
    {
	return isSelectedMeterTypeFamily1ST() || isSelectedMeterTypeEMB();
    }

    /**
     * Needs a valid selection that is not HT, CA or SE3, and production mode must be off.
     */
    public static boolean isSelectedMeterTypeAutoValidityMonth()
    {
	return !bSelectedMeterTypeOK ? false : !isSelectedMeterTypeHT() && !isSelectedMeterTypeCA() && !isSelectedMeterTypeSE3() && !isProductionModeForActivity();
    }

    public static boolean isSelectedMeterTypeDisplayBoardUsingCmdTYP()
    {
	return isSelectedMeterType1ST() || isSelectedMeterTypeEM2() || isSelectedMeterType3CL() || isSelectedMeterType3HD() || isSelectedMeterTypeHT3() || isSelectedMeterTypeCA8() || isSelectedMeterTypeP16()
		|| isSelectedMeterTypeP32() || isSelectedMeterTypeM63();
    }

    public static boolean isSelectedMeterTypeFamily1LT()
    {
	return isMeterType1LTX(iSelectedMeterType);
    }

    public static boolean isSelectedMeterTypeAllowSingleMeasurement()
    {
	return !isSelectedMeterTypeSE3();
    }

    /**
     * Used only for 1ST hardware, with the separate polarity query off and the last test not
     * marked three-phase.
     */
    public static boolean useRPOfor1ST()
    {
	return SafetyTestApplication.isSelectedMeterTypeHardware1ST() && !SafetyTestApplication.getVerdrPolarityON() && !SafetyTestApplication.getLastTESTING_3PH();
    }

    /**
     * Groups are used only when available and both login and the grid flag are on; getEupGridON
     * itself already forces true for a logged-in user with a supervisor name.
     */
    public static boolean useEupDevGroups()
    {
	return (availableNotechGroups() && getLoginON() && getEupGridON());
    }

    public static boolean availableNotechGroups()
    {
	return (notechGroupsPresent && allowNotechGroups());
    }

    public static boolean useNotechLoginEuP()
    {
	return (notechGroupsPresent && allowNotechEupMode());
    }

    public static DevOptions getSelectedDevOptions()
    {
	return oSelectedDevOptions;
    }

    public static void setDevOption(DevOptions.optionType option, boolean value)
    {
	oSelectedDevOptions.setDevOption(option, value);
    }

    public static boolean getDevOption(DevOptions.optionType option)
    {
	return oSelectedDevOptions.getDevOption(option);
    }

    /**
     * Writes only the legacy single-device "MeterOptionsSN" key; saveSharedPreferencesOptionsSN
     * writes the per-serial key as well.
     */
    public static void saveSharedPreferencesSN(Context context, String selected_SN)
    {
	SharedPreferences.Editor editor;
	editor = context.getSharedPreferences("ApplianceTesterPrefsFile", Context.MODE_PRIVATE).edit();
	editor.putString("MeterOptionsSN", selected_SN);
	editor.commit();

	saveSharedPreferencesToFile();
    }

    /**
     * Decodes the bytes with the connected meter type, not the selected one. The long value is
     * persisted only when bytes are given, and the logging then needs at least eight of them. The
     * calibration date is stored alongside, as -1 when unknown, which readProfileInfos treats as
     * missing.
     */
    public static void setDevOptionBytes(Context context, byte[] bValues)
    {
	oSelectedDevOptions.setOptionBytes(bValues, eConnectedMeterType);

	String DbgText = "setDevOptionBytes: ";
	if (bValues != null)
	{
	    saveSharedPreferences(context, "IdnDevOptions", oSelectedDevOptions.getOptionLong());
	    for (int i = 0; i < 8; i++)
		DbgText += String.format(" %02X", bValues[i]);
	}
	else
	    DbgText += "null";
	DbgText += String.format(" = %08X", oSelectedDevOptions.getOptionLong());
	LogDump.i(DbgText);

	// also store sSelectedDeviceCalibrationDate
	if (sSelectedDeviceCalibrationDate != null)
	    saveSharedPreferences(context, "MeterCalibrationDate", sSelectedDeviceCalibrationDate.getTime());
	else
	    saveSharedPreferences(context, "MeterCalibrationDate", -1);
    }

    /**
     * Updates the options in memory only, decoded with the selected type; nothing is persisted.
     */
    public static void setDevOptionBytesLong(Context context, long lValuesOption)
    {
	oSelectedDevOptions.setOptionBytes(lValuesOption, iSelectedMeterType);
    }

    public static void setDevOptionBytesDefSE3EMB(Context context)
    {
	oSelectedDevOptions.setOptionBytesDefSE3EMB(iSelectedMeterType);
    }

    public static byte[] getDevOptionsBytes()
    {
	return oSelectedDevOptions.getOptionBytes();
    }

    public static long getDevOptionsLong()
    {
	return oSelectedDevOptions.getOptionLong();
    }

    /**
     * Returns the string resource ID of the first device-option problem for the planned
     * measurement, or 0 when there is none. Demo and manual modes skip all checks. Single
     * measurements are checked by measurement type; full sequences are checked by profile, norm,
     * clamp need and RCD settings. Example: a sequence with NORM_0544 and no VDE544 option gives
     * optErrVDE544.
     */
    public static int getOptMsg(MeasurementSequence currSettings, MeasurementSettingResult currResultCachedSettings)
    {
	int StringIndex = 0;

	if (getDemoManualMode()) // device-dependencies mean nothing in this test
				 // mode
	    return StringIndex;

	if (ProcedureNameType.prcSingleMeasurement.equals(getLastProcedureNameType()))
	{
	    MeasurementConfiguration currMeasurement = currSettings.getCurrentItem();
	    if (currMeasurement == null)
		return StringIndex;

	    MeasurementType currMeasurementType = currMeasurement.getMeasurementType();

	    if (currMeasurementType.isTypeRCD())
	    {
		if (getDevOption(DevOptions.optionType.RCD))
		{
		    if (!getDevOption(DevOptions.optionType.RCD500))
		    {
			if (getLastSingleMessParam() > 1) // other than Anlauf
					   // (RCD measurement)
			    StringIndex = R.string.optErrRCD500;
		    }
		}
		else
		{
		    StringIndex = R.string.optErrRCD;
		}
	    }
	    else
	    {
		if (currMeasurementType == MeasurementType.FUNKZ && !getDevOption(DevOptions.optionType.Clamp))
		    StringIndex = R.string.optErrClamp;

		else if (!currMeasurementType.isConnectedTypeEnabled())
		    StringIndex = R.string.optErrNotForDev;
	    }
	}
	else if (demoMode || manualMode)
	{
	    // no device option checks
	}
	else
	{
	    // Comparing two booleans with != acts as XOR: a Caravan profile on a device without the
	    // option fails, and so does a non-Caravan profile on a device that has it.
	    if (ApplianceProfileType.PROFILE_Caravan.equals(currSettings.getProfileType()) != getDevOption(DevOptions.optionType.Caravan)) // XOR
											       // -
											       // check
											       // if
											       // not
											       // allowed
											       // combination
	    {
		LogDump.e("dateCalibrateRpe err can't measure profile=" + currSettings.getProfileType() + ", optionType.Caravan=" + getDevOption(DevOptions.optionType.Caravan));
		StringIndex = R.string.optErrNotForDev;
	    }
	    else if (ApplianceNormType.NORM_0544.equals(currSettings.getNormType()) && !(getDevOption(DevOptions.optionType.VDE544)))
		StringIndex = R.string.optErrVDE544;
	    else if (ApplianceNormType.NORM_62353.equals(currSettings.getNormType()) && !(getDevOption(DevOptions.optionType.EN62353)))
		StringIndex = R.string.optErrEN62353;
	    else if (!currSettings.getRCD())
	    {
		// A clamp is needed for the SKIzange profile or when the sequence uses IDI_ZANGE.
		if ((ApplianceProfileType.PROFILE_SKIzange.equals(currSettings.getProfileType()) || currSettings.getIDI_ZANGE()))
		{
		    if (!getDevOption(DevOptions.optionType.Clamp))
			StringIndex = R.string.optErrClamp;
		}
	    }
	    else
	    {
		if (getDevOption(DevOptions.optionType.RCD))
		{
		    // The cached results must hold an RCD_TYP_IDN item whenever the sequence includes RCD.
		    // Its primary and secondary results give the RCD type and rated current.
		    MeasurementSettingResultItem currSetItem = currResultCachedSettings.get(MeasurementSettingType.RCD_TYP_IDN);
		    RcdType rcdType = RcdType.findRcdType(currSetItem.getSingleResult());
		    RcdIDN rcdIDN = RcdIDN.findRcdIDN(currSetItem.getSecondaryResult());

		    // Rated currents of 100, 300 and 500 need the RCD500 option.
		    if (!getDevOption(DevOptions.optionType.RCD500) && (RcdIDN.RcdIDN_100.equals(rcdIDN) || RcdIDN.RcdIDN_300.equals(rcdIDN) || RcdIDN.RcdIDN_500.equals(rcdIDN))) // RCD500
			StringIndex = R.string.optErrRCD500;
		    else if (isSelectedMeterTypeEMB() && (RcdType.RcdType_A.equals(rcdType) || RcdType.RcdType_PRCDK.equals(rcdType))) // RCDType::A
									     // +
									     // Prcd-K
									     // combination
			StringIndex = R.string.optErrNotForDev;
		}
		else
		{
		    StringIndex = R.string.optErrRCD;
		}
	    }
	}

	return StringIndex;
    }

    public static ProbeBTN getProbeBTN()
    {
	return probeBTN;
    }

    // cloud
    public static void setSynchRemdirON(Activity activity, boolean bRemdirON)
    {
	// Can only be on with a directory configured. Switching it on turns cloud sync off. That
	// nested call passes false, so it never switches this flag back, and the two calls cannot
	// recurse.
	bSynchRemdirON = bRemdirON && (sSynchRemdirDIR.length() > 0);

	if (bSynchRemdirON)
	    setSynchCloudON(activity, false);

	saveSharedPreferences(activity, "SynchRemdirOn", bSynchRemdirON);
    }

    public static boolean getSynchRemdirON()
    {
	return bSynchRemdirON && (sSynchRemdirDIR.length() > 0);
    }

    public static String getSynchRemdirDIR()
    {
	return sSynchRemdirDIR;
    }

    public static void setSynchRemdirDIR(Activity activity, String sDir)
    {
	sSynchRemdirDIR = sDir.trim();
	saveSharedPreferences(activity, "SynchRemdir", sSynchRemdirDIR);

	if (sSynchRemdirDIR.isEmpty())
	    setSynchRemdirON(activity, false);
    }

    public static String getSynchRemdirDOMAIN()
    {
	return sSynchRemdirDOMAIN;
    }

    public static void setSynchRemdirDOMAIN(Activity activity, String sDomain)
    {
	sSynchRemdirDOMAIN = sDomain.trim();
	saveSharedPreferences(activity, "SynchDomain", sSynchRemdirDOMAIN);
    }

    /**
     * With bAllowReplace and no user of its own, the last login name is used, so one login can
     * serve both.
     */
    public static String getSynchRemdirUSER(boolean bAllowReplace)
    {
	if ((sSynchRemdirUSER.length() == 0) && (sLastUserName.length() > 0) && bAllowReplace)
	    return sLastUserName.trim();

	return sSynchRemdirUSER.trim();
    }

    /**
     * The remote-directory user and password, like the cloud ones, are kept in memory only; they
     * are not saved to or read from preferences.
     */
    public static void setSynchRemdirUSER(Activity activity, String sUser)
    {
	sSynchRemdirUSER = sUser.trim();
    }

    /**
     * The same fallback as for the user name, using the last login password.
     */
    public static String getSynchRemdirPASS(boolean bAllowReplace)
    {
	if ((sSynchRemdirPASS.length() == 0) && (sLastUserPass.length() > 0) && bAllowReplace)
	    return sLastUserPass.trim();

	return sSynchRemdirPASS.trim();
    }

    public static void setSynchRemdirPASS(Activity activity, String sPass)
    {
	sSynchRemdirPASS = sPass.trim();
    }

    /**
     * The mirror of setSynchRemdirON: it needs a URL, and switching it on turns remote-directory
     * sync off.
     */
    public static void setSynchCloudON(Activity activity, boolean bCloudON)
    {
	bSynchCloudON = bCloudON && (sSynchCloudURL.length() > 0);

	if (bSynchCloudON)
	    setSynchRemdirON(activity, false);

	saveSharedPreferences(activity, "SynchCloudOn", bSynchCloudON);
    }

    public static boolean getSynchCloudON()
    {
	return bSynchCloudON && (sSynchCloudURL.length() > 0);
    }

    public static String getSynchCloudURL()
    {
	return sSynchCloudURL.trim();
    }

    /**
     * Clearing the URL also switches cloud sync off and persists that.
     */
    public static void setSynchCloudURL(Activity activity, String sURL)
    {
	sSynchCloudURL = sURL.trim();
	saveSharedPreferences(activity, "SynchCloudURL", sSynchCloudURL);

	if (sSynchCloudURL.isEmpty())
	    setSynchCloudON(activity, false);
    }

    public static String getSynchCloudUSER()
    {
	return sSynchCloudUSER.trim();
    }

    public static void setSynchCloudUSER(Activity activity, String sUser)
    {
	sSynchCloudUSER = sUser.trim();
    }

    public static String getSynchCloudPASS()
    {
	return sSynchCloudPASS.trim();
    }

    public static void setSynchCloudPASS(Activity activity, String sPass)
    {
	sSynchCloudPASS = sPass.trim();
    }

    public static void setWasIdiffERR(int bWasERR)
    {
	bWasIdiffERR = bWasERR;
    }

    public static int getWasIdiffERR()
    {
	return bWasIdiffERR;
    }

    public static void setExtra_pmTree(PmTree extra_pmTree_In)
    {
	extra_pmTree = extra_pmTree_In;
    }

    public static PmTree getExtra_pmTree()
    {
	return extra_pmTree;
    }

    public static void setExtra_listAllIDNumbers(ArrayList<String> srcList)
    {
	extra_listAllIDNumbers = srcList;
    }

    public static ArrayList<String> getExtra_listAllIDNumbers()
    {
	return extra_listAllIDNumbers;
    }

    static void log_BigDatabaseIDNumbers(String state)
    {
	if (profileBigDatabaseIDNumbers == null)
	{
	    LogDump.i(state + " BigDatabaseIDNumbers = NULL");
	    return;
	}

	int numBigDatabaseIDNumbers = profileBigDatabaseIDNumbers.bigDatabaseIDNumbers.size();

	LogDump.i(state + " BigDatabaseIDNumbers n=" + numBigDatabaseIDNumbers + " date=" + profileBigDatabaseIDNumbers.storingDate);

	BigDatabaseIDNumber currBigDatabaseIDNumber;
	int count = 0;
	for (int i = 0; i < numBigDatabaseIDNumbers; i++)
	{
	    currBigDatabaseIDNumber = profileBigDatabaseIDNumbers.bigDatabaseIDNumbers.get(i);
	    LogDump.i("    BigDatabaseIDNumbers[" + count + "] cust=<" + currBigDatabaseIDNumber.sCustomerNumber + "> ID=<" + currBigDatabaseIDNumber.sIDNumber + ">");

	    count++;

	}
    }

    /**
     * Does nothing before the list exists. The whole list is serialized by ObjectSerializer into
     * one string under "BigDatabaseIDNumber", and a failure is only logged.
     */
    private static void saveSharedPreferences_BigDatabaseIDNumbers(Context context)
    {
	if (profileBigDatabaseIDNumbers == null)
	    return;

	SharedPreferences.Editor editor = context.getSharedPreferences("ApplianceTesterPrefsFile", Context.MODE_PRIVATE).edit();

	try
	{
	    editor.putString("BigDatabaseIDNumber", ObjectSerializer.serialize(profileBigDatabaseIDNumbers));
	    editor.commit();

	    saveSharedPreferencesToFile();
	} catch (Exception e)
	{
	    LogDump.ex("saveSharedPreferences_BigDatabaseIDNumbers", e);
	}

    }

    /**
     * A missing key deserializes the fresh object passed as default, so the list always starts
     * non-null. Any failure also gives an empty list. A list stored on an earlier day is replaced
     * by an empty one, so the list only holds entries from the current day.
     */
    private static void readSharedPreferences_BigDatabaseIDNumbers(SharedPreferences preferences)
    {
	profileBigDatabaseIDNumbers = new ProfileBigDatabaseIDNumbers();

	try
	{
	    // after ObjectSerializer.serialize
	    profileBigDatabaseIDNumbers = (ProfileBigDatabaseIDNumbers) ObjectSerializer.deserialize(preferences.getString("BigDatabaseIDNumber", ObjectSerializer.serialize(profileBigDatabaseIDNumbers)));
	    if (profileBigDatabaseIDNumbers == null)
	    {
		profileBigDatabaseIDNumbers = new ProfileBigDatabaseIDNumbers();
		LogDump.e("readSharedPreferences no BigDatabaseIDNumbers");
	    }
	} catch (Exception e)
	{
	    profileBigDatabaseIDNumbers = new ProfileBigDatabaseIDNumbers();
	    LogDump.ex("readSharedPreferences_BigDatabaseIDNumbers", e);
	}

	log_BigDatabaseIDNumbers("read");

	Date currentDate = DateUtils.truncate(Util.getDateNow(true), Calendar.DATE); // truncated
												       // with
												       // day
												       // resolution
	if (profileBigDatabaseIDNumbers.storingDate.equals(currentDate))
	    return;

	profileBigDatabaseIDNumbers = new ProfileBigDatabaseIDNumbers();

	LogDump.i("readSharedPreferences outdated BigDatabaseIDNumbers");
    }

    /**
     * An ID already listed for this customer is skipped. At 200 entries the oldest is removed
     * first, so the list never exceeds BigDatabaseIDNumbersMAX. Each change is persisted right
     * away.
     */
    public static void addBigDatabaseIDNumber(Activity activity, String sCustomerNumberIn, String sIDNumberIn)
    {
	ArrayList<String> oneDatabaseIDNumberList = getBigDatabaseIDNumbers(sCustomerNumberIn);
	if (!oneDatabaseIDNumberList.contains(sIDNumberIn))
	{
	    LogDump.i("addBigDatabaseIDNumber add sCustomerNumber=<" + sCustomerNumberIn + "> sIDNumber=<" + sIDNumberIn + ">");

	    if (profileBigDatabaseIDNumbers.bigDatabaseIDNumbers.size() >= BigDatabaseIDNumbersMAX)
		profileBigDatabaseIDNumbers.bigDatabaseIDNumbers.remove(0);

	    profileBigDatabaseIDNumbers.bigDatabaseIDNumbers.add(new BigDatabaseIDNumber(sCustomerNumberIn, sIDNumberIn));

	    saveSharedPreferences_BigDatabaseIDNumbers(activity);
	}
    }

    /**
     * The customer number is matched case-insensitively, and IDs come back in insertion order,
     * oldest first.
     */
    public static ArrayList<String> getBigDatabaseIDNumbers(String sCustomerNumberIn)
    {
	ArrayList<String> oneDatabaseIDNumberList = new ArrayList<>();

	int numBigDatabaseIDNumbers = profileBigDatabaseIDNumbers.bigDatabaseIDNumbers.size();

	BigDatabaseIDNumber currBigDatabaseIDNumber;
	for (int i = 0; i < numBigDatabaseIDNumbers; i++)
	{
	    currBigDatabaseIDNumber = profileBigDatabaseIDNumbers.bigDatabaseIDNumbers.get(i);

	    if (currBigDatabaseIDNumber.sCustomerNumber.equalsIgnoreCase(sCustomerNumberIn))
		oneDatabaseIDNumberList.add(currBigDatabaseIDNumber.sIDNumber);
	}

	LogDump.i("getBigDatabaseIDNumbers cust=<" + sCustomerNumberIn + "> n = " + oneDatabaseIDNumberList.size());

	return oneDatabaseIDNumberList;
    }

    // AutoPDF
    public static void setAutoPDF(Activity activity, boolean value)
    {
	bAutoPDF = value;
	saveSharedPreferences(activity, "AutoPDF", bAutoPDF);
    }

    public static boolean getAutoPDF()
    {
	return bAutoPDF;
    }

    // jsonON
    public static void setJsonOn(Activity activity, boolean value)
    {
	bJsonOn = value;
	saveSharedPreferences(activity, "JsonOn", bJsonOn);
    }

    public static boolean getJsonOn()
    {
	return bJsonOn;
    }

    // UniqueID
    public static void setUniqueIdOn(Activity activity, boolean value)
    {
	bUniqueIdOn = value;
	saveSharedPreferences(activity, "UniqueIdOn", bUniqueIdOn);
    }

    public static boolean getUniqueIdOn()
    {
	return bUniqueIdOn;
    }

    // LastDigBarcode
    public static void setLastDigBarcodeOn(Activity activity, boolean value)
    {
	bLastDigBarcodeOn = value;
	saveSharedPreferences(activity, "LastDigBarcodeOn", bLastDigBarcodeOn);
    }

    public static boolean getLastDigBarcodeOn()
    {
	return bLastDigBarcodeOn;
    }

    // Fixed ID number length
    public static void setFixedIdLength(Activity activity, int iValue)
    {
	// Values from 1 to 100 are kept and anything else becomes 0, the same range readProfileInfos
	// accepts.
	if (iValue > 0 && iValue <= 100)
	    iFixedIdLength = iValue;
	else
	    iFixedIdLength = 0;

	saveSharedPreferences(activity, "FixedIdLength", iFixedIdLength);
    }

    public static int getFixedIdLength()
    {
	return iFixedIdLength;
    }

    // user

    enum TestAndSmileUserRights
    {
	TestAndSmileUserRights_Read, TestAndSmileUserRights_All,
    }

    /**
     * Defaults to full rights; only setTestAndSmileUserRights restricts it.
     */
    private static TestAndSmileUserRights testAndSmileUserRights = TestAndSmileUserRights.TestAndSmileUserRights_All;

    /**
     * In test-and-smile mode, READ or NONE permission gives read-only rights and any other
     * permission gives full rights. Outside that mode, rights are always full.
     */
    public static void setTestAndSmileUserRights(DbSyncActivity.testandsmileUserPermission AndSmileUserPermission)
    {
	if (SafetyTestApplication.isTestAndSmileMode())
	{
	    LogDump.i("UserRights TestAndSmile = " + AndSmileUserPermission);
	    if ((AndSmileUserPermission == DbSyncActivity.testandsmileUserPermission.TAS_USER_PERMISSION_READ) || (AndSmileUserPermission == DbSyncActivity.testandsmileUserPermission.TAS_USER_PERMISSION_NONE))
	    {
		testAndSmileUserRights = TestAndSmileUserRights.TestAndSmileUserRights_Read;
	    }
	    else
	    {
		testAndSmileUserRights = TestAndSmileUserRights.TestAndSmileUserRights_All;
	    }
	}
	else
	{
	    LogDump.i("UserRights = " + TestAndSmileUserRights.TestAndSmileUserRights_All);
	    testAndSmileUserRights = TestAndSmileUserRights.TestAndSmileUserRights_All;
	}
    }

    public static boolean ifTestAndSmileUserRights_All()
    {
	return testAndSmileUserRights == TestAndSmileUserRights.TestAndSmileUserRights_All;
    }

    /**
     * Builds a per-type, per-serial key, for example "MeterOptionsSN_X_A1" for type tag "X" and
     * serial "A1". The selected type is used, so a read under another type does not find the
     * entry.
     */
    private static String preparePreferencesNameMeterOptionsSN(String sSelected_SN)
    {
	return "MeterOptionsSN_" + SafetyTestApplication.getSelectedMeterType().sDeviceTypeTag + "_" + sSelected_SN;
    }

    /**
     * Saves only valid option bytes with a non-empty filtered serial. The serial is also written
     * under the legacy single-device key.
     */
    public static void saveSharedPreferencesOptionsSN(Context context)
    {
	String sLastDeviceSN_ASCII7 = Util.fixTextAlphaNumOnly(sLastDeviceSN);
	if (oSelectedDevOptions.isOptionBytesValid() && sLastDeviceSN_ASCII7.length() > 0)
	{
	    saveSharedPreferences(context, preparePreferencesNameMeterOptionsSN(sLastDeviceSN_ASCII7), oSelectedDevOptions.getOptionLong());
	    saveSharedPreferences(context, "MeterOptionsSN", sLastDeviceSN_ASCII7); // legacy
									     // SN
									     // for
									     // single
									     // device
	}
    }

    /**
     * Returns -1L when no type is selected, the filtered serial is empty, or nothing was stored
     * for this type and serial.
     */
    public static long readSharedPreferencesOptionsSN(Context context, String sSN)
    {
	String sSN_ASCII7 = Util.fixTextAlphaNumOnly(sSN);

	if (iSelectedMeterType.equals(MeterType.METERTYPE_NONE) || sSN_ASCII7.length() == 0)
	    return -1L;

	SharedPreferences preferences = context.getSharedPreferences("ApplianceTesterPrefsFile", Context.MODE_PRIVATE);
	return readSharedPreferences_Long(preferences, preparePreferencesNameMeterOptionsSN(sSN_ASCII7), -1L);
    }

    /**
     * These three fields count the separate days with saved tests since the last sync and since
     * the last purge. They are restored by readProfileInfos.
     */
    private static Date dateOfLastTestSaved;
    private static int nTestDaysFromLastSync;
    private static int nTestDaysFromLastDbPurge;

    /**
     * The first call starts both counters at 1 and persists. A call on the same day as the last
     * saved test returns without changes. A new day increments both counters. Example: counters at
     * 3, a save on the next day gives 4, and a second save that day changes nothing. dateOfTest
     * must not be null for DateUtils.isSameDay.
     */
    public static void setDateOfLastTestSaved(Context context, Date dateOfTest)
    {
	boolean bNewDatabase = false;

	LogDump.i("setDateOfLastTestSaved dateOfTest=" + dateOfTest);

	if (dateOfLastTestSaved == null)
	{
	    bNewDatabase = true;
	    dateOfLastTestSaved = dateOfTest;
	    nTestDaysFromLastSync = 1;
	    nTestDaysFromLastDbPurge = 1;
	}

	// add this day as new test day
	if (DateUtils.isSameDay(dateOfLastTestSaved, dateOfTest) == false)
	{
	    nTestDaysFromLastSync++;
	    nTestDaysFromLastDbPurge++;
	    dateOfLastTestSaved = dateOfTest;
	}
	else if (!bNewDatabase) // already saved
	    return;

	LogDump.i("dateOfLastTestSaved=" + dateOfTest + ", TestDaysFromLastSync=" + nTestDaysFromLastSync + ", TestDaysFromLastDbPurge=" + nTestDaysFromLastDbPurge);

	saveSharedPreferences(context, "DateOfLastSavedTest", dateOfLastTestSaved.getTime());
	saveSharedPreferences(context, "TestDaysFromLastSync", nTestDaysFromLastSync);
	saveSharedPreferences(context, "TestDaysFromLastDbPurge", nTestDaysFromLastDbPurge);
    }

    /**
     * Only the sync counter is reset; the purge counter and the last test date stay.
     */
    public static void resetTestDaysFromLastSync(Context context)
    {
	LogDump.i("resetDateOfLastTestSaved");
	nTestDaysFromLastSync = 0;
	saveSharedPreferences(context, "TestDaysFromLastSync", nTestDaysFromLastSync);
    }

    /**
     * Today's test day is not counted while it is still in progress: with the counter at 4 and the
     * last test saved today, 3 is returned.
     */
    public static int getTestDaysFromLastSync()
    {
	int nDaysFromLastSync = (dateOfLastTestSaved != null && DateUtils.isSameDay(dateOfLastTestSaved, Util.getDateNow(true))) ? nTestDaysFromLastSync - 1 : nTestDaysFromLastSync;

	LogDump.i("getTestDaysFromLastSync=" + nDaysFromLastSync);

	return nDaysFromLastSync;
    }

    /**
     * Resets only the purge counter and persists it.
     */
    public static void resetTestDaysFromLastDbPurge(Context context)
    {
	LogDump.i("resetTestDaysFromLastDbPurge");
	nTestDaysFromLastDbPurge = 0;
	saveSharedPreferences(context, "TestDaysFromLastDbPurge", nTestDaysFromLastDbPurge);
    }

    public static int getTestDaysFromLastDbPurge()
    {
	return nTestDaysFromLastDbPurge;
    }

    /**
     * Kept in memory only; it is null until setsLastMeasuredLocation is called.
     */
    private static String sLastMeasuredLocation = null;

    public static String getsLastMeasuredLocation()
    {
	return sLastMeasuredLocation;
    }

    public static void setsLastMeasuredLocation(String sLastMeasuredLocation)
    {
	SafetyTestApplication.sLastMeasuredLocation = sLastMeasuredLocation;
    }

}
