/*
 * Collects the program's fixed values in one class of public static final fields: folder and file
 * names, request and result codes for started screens, keys for screen extras and preferences,
 * limits, delimiters, report placeholders and Bluetooth UUIDs. Nothing here holds state or runs
 * any logic, and other code reads these fields by name. Every field except countryList is a
 * compile-time constant, so Java copies its value into each class that uses it, and a changed
 * value only takes effect once those classes are recompiled.
 */
package de.quavinex.bluetooth1st.util;

public class Constants {
	// files, dirs, ext, etc.
	public static final String file_PREFERENCES = "ApplianceTester.pref";
	/**
	 * API29 in the second name refers to Android 10; this class holds the three folder names but
	 * does not pick between them.
	 */
	public static final String ApplicationDataDir = "TestMasterData";
	public static final String ApplicationDataDirAPI29 = "ApplianceTester"; 
	public static final String ApplicationDataDirTemp = "TestMasterDataTemp";
	/**
	 * Each subfolder name is a single path segment with no separator, so it can be joined to a
	 * parent folder with File.separator.
	 */
	public static final String DIR_AUTOBACKUP = "AutoBackup";
	public static final String DIR_DB = "DB";
	public static final String DIR_REPORTS = "Reports";
	public static final String DIR_INSPECTORS = "Inspectors";
	public static final String DIR_IZYTRONIQ = "Izytroniq";
	public static final String DIR_EUP = "EuP";
	public static final String DIR_LOG = "Log";
	public static final String DIR_SYNC = "Sync";
	/**
	 * Ends in an underscore, so it reads as a prefix: appending a suffix such as 1 gives
	 * Sync_temp_1.
	 */
	public static final String DIR_SYNC_TEMP = "Sync_temp_";
	public static final String DIR_PREFERENCES = "Preferences";
	public static final String DIR_USERLOGO = "Logo";
	public static final String DIR_SIGNATURES = "Signatures";
	public static final String DIR_PICTURES = "Pictures";
	public static final String ApplicationAccessFlag = "ApplicationAccessFlag.txt";
	public static final String CreditsHtmlFilename = "credits.html";
	/**
	 * A file by this name in a folder tells the Android media scanner to skip that folder, which
	 * keeps its pictures out of gallery apps.
	 */
	public static final String FNAME_NOMEDIA = ".nomedia";
	public static final String FNAME_PHOTOTMP = "tmp~~~~.jpg";
	public static final long BIG_DATABASE_IDNUMBERS_MinlimitRAM = Integer.MIN_VALUE;
	/**
	 * The two ID-number bounds are long, and the high one is ten times the low one (100000 versus
	 * 10000).
	 */
	public static final long BIG_DATABASE_IDNUMBERS_MAXhi = 100000;
	public static final long BIG_DATABASE_IDNUMBERS_MAXlo = 10000;
	/**
	 * The name pairs this bound with the PREFS_FixedIdLength preference key further down.
	 */
	public static final int FixedIdLengthMAX = 100;

	public static final String DRIVE_ROOT_FOLDER = "Drive";
	/**
	 * The two folder names give the directions as seen from this device: files go out to
	 * TabletToPC and come in from PCToTablet.
	 */
	public static final String DRIVE_DESTINATION_FOLDER = "TabletToPC";
	public static final String DRIVE_SOURCE_FOLDER = "PCToTablet";

	// base screen and scheme sizes
	public static final int BASE_SCREEN_WIDTH = 1280;
	/**
	 * Reference sizes in pixels: the screen is 1280 by 800, a 16:10 ratio, and the scheme area is
	 * 904 by 514.
	 */
	public static final int BASE_SCREEN_HEIGHT = 800;
	public static final int BASE_SCHEME_WIDTH = 904;
	public static final int BASE_SCHEME_HEIGHT = 514;

	/**
	 * The values 901 to 918 in this class are all distinct and each is used exactly once, so they
	 * can share one switch on a request code without two cases clashing.
	 */
	public static final int FILE_PICKER_RESULT_CODE = 903;
	public static final int FILE_PICKER_RESULT_CODE_DB = 904;
	public static final int FILE_PICKER_RESULT_CODE_IZY = 905;
	public static final int FILE_SELECT_CODE = 906;
	public static final int FILE_BROWSE_CODE = 907;

	public static final int BARCODE_SCAN_REQUEST_CODE = 917;

	// main intent callers
	public static final int TESTER_DEVICE_SEARCH = 1;
	public static final int SETUP_MENU = 908;

	public static final int IMAGE_CAPTURE = 901;

	/**
	 * All seven bundled logo names share the logo_ prefix and the .png extension, so they differ
	 * only in the short code before the dot.
	 */
	public static final String LOGOfilename_MER = "logo_ME.png";
	public static final String LOGOfilename_EMB = "logo_EMB.png";
	public static final String LOGOfilename_SFT = "logo_SFT.png";
	public static final String LOGOfilename_CA = "logo_CA.png";
	public static final String LOGOfilename_HT = "logo_HT.png";
	public static final String LOGOfilename_GMC = "logo_GMC.png";
	public static final String LOGOfilename_GMW = "logo_GMW.png";
	public static final String USERLOGOfilename = "logo.png";
	/**
	 * The prefix ends in an underscore so that a suffix can be appended, for example
	 * signature_2.png, while USERSIGNATUREfilename is the single name without a suffix.
	 */
	public static final String USERSIGNATUREprefix = "signature_";
	public static final String USERSIGNATUREfilename = "signature.png";
	public static final int AFTER_CALIBRATION = 909;
	public static final int AFTER_REGISTERING = 911;
	public static final int SET_FILTER = 910;
	/**
	 * Android's Activity.RESULT_CANCELED is 0 and RESULT_OK is -1, so SIMPLE_RETURN has the same
	 * value as a cancel, while RESULT_RESET (2) is clear of both.
	 */
	public static final int SIMPLE_RETURN = 0;
	public static final int RESULT_RESET = 2;
	public static final int EUP_GROUP_SEL = 912;
	public static final int FILE_IMPORT_CODE = 916;
	public static final int FOLDER_PICKER_RESULT_CODE = 914;
	public static final int FOLDER_PICKER_RESULT_CODE_CLEAN = 915;
	public static final int SET_LOCATION_MODE = 913;
	public static final int GENERATING_REPORT = 902;
	public static final int DB_SYNC_RESULT = 918;

	/**
	 * Some spec flag names carry .txt and some have no extension, so a lookup must use the exact
	 * string: SpecEmul3HD and SpecEmul3HD.txt name different files.
	 */
	public static final String fnameSpecSelDev = "SpecSelDev";
	public static final String fnameSpecNoAutoValidityMonth = "SpecNoAutoValidityMonth";
	public static final String fnameSpecConnUSB9600 = "SpecConnUSB9600.txt";
	public static final String fnameSpecDisableTestAndSmileMode = "SpecDisableTestAndSmileMode.txt";
	public static final String fnameSpecEmul3HD = "SpecEmul3HD";
	public static final String fnameSpecEmul1LR = "SpecEmul1LR";
	public static final String fnameSpecEmulTG2 = "SpecEmulTG2";
	public static final String fnameSpecEmulTGO = "SpecEmulTGO";
	public static final String fnameSpecEmulMHT = "SpecEmulMHT";
	public static final String fnameSpecEmulCA8 = "SpecEmulCA8";
	public static final String fnameSpecEmulCA4 = "SpecEmulCA4";
	public static final String fnameSpecEmulHT7 = "SpecEmulHT7";
	public static final String fnameSpecEmulMLP = "SpecEmulMLP";
	public static final String fnameSpecEmulSE3 = "SpecEmulSE3";
	public static final String fnameSpecEmulOMS = "SpecEmulOMS";
	public static final String fnameSpecLimitIER500 = "SpecLimitIER500.txt";
	public static final String fnameSpecSimulateHighIdiff = "SpecSimulateHighIdiff.txt";
	public static final String fnameSpecClearPreferencesUsers = "SpecClearPreferencesUsers.txt";
	public static final String fnameSpecEmulCD = "SpecEmulCD.txt";
	public static final String fnameSpecEmulSN = "SpecEmulSN.txt";
	
	public static final String fnameEUPDEF = "eup.def";


	// keys
	public static final String Extra_fileSel = "fileSel";
	public static final String Extra_fileStartDir = "fileStartDir";
	public static final String Extra_fileFixedDir = "fileFixedDir";
	public static final String Extra_fileExt = "fileExt";
	public static final String Extra_fileBeg = "fileBeg";
	public static final String Extra_title = "title";
	/**
	 * The field name and the key text differ here (btDemo is stored as btTest), and only the
	 * string value matters to the receiver.
	 */
	public static final String Extra_btDemo = "btTest";
	public static final String Extra_btManual = "btManual";
	public static final String Extra_filename = "filename";
	public static final String Extra_sLocation = "sLocation";
	public static final String Extra_Barcode = "Barcode";

	public static final String Extra_testerDevice_SEL = "testerDeviceSelected";

	public static final String Extra_visQuestions = "visQuestions";
	public static final String Extra_sichtOklist = "sichtOkList";

	public static final String Extra_photo = "photo";

	public static final String Extra_selCustomer = "selCustomer";
	public static final String Extra_sIDNumber = "sIDNumber";
	public static final String Extra_selCustomerFullName = "selCustomerFullName";
	public static final String Extra_newCustomerName = "newCustomerName";
	public static final String Extra_ModeImport = "modeImport";
	public static final String Extra_photoUseTestDate = "photoUseTestDate";

	public static final String Extra_sLastManufacturer = "LastManufacturer";
	public static final String Extra_sLastType = "LastType";
	public static final String Extra_sLastDeviceDescription = "LastDeviceDescription";
	public static final String Extra_sLastRemark = "LastRemark";
	public static final String Extra_sLastUser1 = "LastUser1";
	public static final String Extra_sLastUser2 = "LastUser2";
	public static final String Extra_sLastUser3 = "LastUser3";
	public static final String Extra_sLastSubStandard = "LastSubStandard";
	public static final String Extra_sLastPower = "LastPower";
	public static final String Extra_sLastTestInterval = "LastInterval";
	public static final String Extra_sLastEupDevGroup = "LastEupDevGroup";

	public static final String Extra_modeList = "modeList";
	public static final String Extra_reversedTimeOrder = "reversedTimeOrder";
	public static final String Extra_autoSelectType = "autoSelectType";
	public static final String Extra_EupDevGroupSel = "EupDevGroupSel";

	public static final String Extra_allowDemoMode = "allowDemoMode";
	public static final String Extra_allowManualMode = "allowManualMode";

	public static final String Extra_fileAction = "fileAction";
	public static final String Extra_FileSelected = "fileSelected";
	public static final String Extra_FileSelectedDescription = "public static final String ";
	public static final String Extra_AutoPDF = "AutoPDF";
	public static final String Extra_sicht_result = "sicht_result";
	public static final String Extra_sicht_STOP = "sicht_STOP";
	public static final String Extra_sicht6 = "sicht6";
	public static final String Extra_sRegistering = "sRegistering";
	public static final String Extra_measurement_settings = "measurement_settings";
	public static final String Extra_TestAndSmileActivationKey = "TestAndSmileActivationKey";

	// preferences
	public static final String PREFS_NAME = "ApplianceTesterPrefsFile";
	public static final String PREFS_INSTALLED_VER = "LastInstalledVersion";
	/**
	 * This key has the same text as Extra_AutoPDF, but preferences and screen extras are separate
	 * stores, so the two do not collide.
	 */
	public static final String PREFS_AutoPDF = "AutoPDF";
	public static final String PREFS_AblaufAuto = "AblaufAuto";
	public static final String PREFS_FixedIdLength = "FixedIdLength";
	public static final String PREFS_ProfileBigDatabaseIDNumbers = "BigDatabaseIDNumber";
	public static final String PREFS_UniqueIdOn = "UniqueIdOn";
	public static final String PREFS_SynchRemdirOn = "SynchRemdirOn";
	public static final String PREFS_SynchCloudOn = "SynchCloudOn";
	public static final String PREFS_JsonOn = "JsonOn";
	public static final String PREFS_SynchRemdir = "SynchRemdir";
	public static final String PREFS_SynchRemdirDOMAIN = "SynchDomain";
	public static final String PREFS_SynchCloudURL = "SynchCloudURL";
	public static final String PREFS_Users = "Users";
	public static final String PREFS_TestAndSmileUsers = "TestAndSmileUsers";
	public static final String PREFS_AnwenderStandard = "AnwenderStandard";
	public static final String PREFS_MeterType = "IdnDevType";
	public static final String PREFS_MeterOptions = "IdnDevOptions";
	public static final String PREFS_MeterOptionsSN = "MeterOptionsSN";
	public static final String PREFS_MeterCalibrationDate = "MeterCalibrationDate";
	public static final String PREFS_VerdrPolarityON = "PolarityON";
	public static final String PREFS_DateOfLastSavedTest = "DateOfLastSavedTest";
	public static final String PREFS_CRASH = "CRASH";
	public static final String PREFS_NO_PROPER_EXIT_DATE = "NO_PROPER_EXIT_DATE";
	public static final String PREFS_CurrOrientation = "CurrOrientation";
	public static final String PREFS_TestDaysFromLastSync = "TestDaysFromLastSync";
	public static final String PREFS_TestDaysFromLastDbPurge = "TestDaysFromLastDbPurge";
	public static final String PREFS_CurrLanguage = "CurrLanguage";
	public static final String PREFS_EupGridON = "EupGridON";
	public static final String PREFS_CalibrateRpe_Date = "CalibrateRpe_Date";
	public static final String PREFS_CalibrateRpe_SN = "CalibrateRpe_SN";
	public static final String PREFS_CalibrateRpe_RSL_10A = "CalibrateRpe_RSL10A";
	public static final String PREFS_CalibrateRpe_RSL_200 = "CalibrateRpe_RSL200";
	public static final String PREFS_CalibrateRpe_RSC_10A = "CalibrateRpe_RSC10A";
	public static final String PREFS_CalibrateRpe_RSC_200 = "CalibrateRpe_RSC200";
	public static final String PREFS_CalibrateRpe_RSV_10A = "CalibrateRpe_RSV10A";
	public static final String PREFS_CalibrateRpe_RSV_200 = "CalibrateRpe_RSV200";
	public static final String PREFS_LoginON = "LoginON";
	public static final String PREFS_RegisteredName = "RegisteredName";
	public static final String PREFS_LastDigBarcodeOn = "LastDigBarcodeOn";
	public static final String PREFS_ManualDevType = "ManualDevType";
	public static final String PREFS_ManualDevSN = "ManualDevSN";
	public static final String PREFS_LastUserName = "LastUserName";
	public static final String PREFS_LastUserPass = "LastUserPass";
	public static final String PREFS_LastSupervisorName = "LastSupervisorName";
	public static final String PREFS_LastCustomerNumber = "LastCustomerNumber";
	public static final String PREFS_LastIDNumber = "LastIDNumber";
	public static final String PREFS_NumberOfTestsBeforeSafeBackup = "NumberOfTestsBeforeSafeBackup";
	public static final String PREFS_NumberOfTestsToSave = "NumberOfTestsToSave";

	/**
	 * IER_limit_ON_OFF_500 further down holds 5 for the IER500 spec flag. Both values are whole
	 * numbers that a double holds exactly, which is why CreditsText can compare the active limit
	 * to one of them with ==.
	 */
	public static final double IER_limit_ON_OFF = 9;
	public static final double MAX_NEG_CalibrateRpe = -1;

	// prefixes etc.
	public static final String manualFunkDelimiter = ":";
	public static final String manualUnitDelimiter = ";";
	public static final String manualModeDevTypeFlag = "@";
	public static final String prefixDeletedDeviceDescriptionFlag = "!";

	/**
	 * A dump file name starts with apptdump_ and ends in .txt, and a screen dump ends in .jpg
	 * instead.
	 */
	public static final String dumpFileName_beg = "apptdump_";
	public static final String dumpFileName_ext = ".txt";
	public static final String dumpScreenFileName_ext = ".jpg";
	public static final String dumpFile_email = "support@mail.example";

	public static final String flagFile_DUMPOFF = "DUMPOFF";
	public static final String flagFile_DUMPNOBUF = "DUMPNOBUF";

	public static final String Result_value_NONE = "-";
	public static final String Result_value_OK = "OK";
	public static final String Result_value_F = "F";

	public static final String SN_DEMO = "DEMO";
	/**
	 * Three dashes, distinct from the single dash of Result_value_NONE, so a missing measurement
	 * and a missing result stay apart.
	 */
	public static final String NO_MES_STR = "---";
	/**
	 * These are the exact lowercase literals that JSON writes unquoted.
	 */
	public static final String JSON_value_NULL = "null";
	public static final String JSON_value_FALSE = "false";
	public static final String JSON_value_TRUE = "true";

	public static final int PDF_N_PIC_FOR_PAGE = 6;
	/**
	 * Integer arithmetic: 200 * 11 = 2200, then 2200 / 10 = 220, which is ten percent above 200.
	 */
	public static final int PDF_PIC_WIDTH = (200 * 11) / 10;
	public static final int LIST_PHOTO_WIDTH = 140;
	/**
	 * Several picture names stored in one database field are joined with ';', as in a.jpg;b.jpg,
	 * so a picture name must not itself contain ';'.
	 */
	public static final String PicturesDelimiterInDB = ";";

	// html
	public static final String HTML_companyLogo = "companyLogo";
	public static final String HTML_companyAddress = "companyAddress";
	public static final String HTML_companyTestingPerson = "companyTestingPerson";
	public static final String HTML_companyFabrikat = "companyFabrikat";
	public static final String HTML_titleTestingPerson = "titleTestingPerson";
	public static final String HTML_userLogo = "userLogo";
	public static final String HTML_userSignature = "userSignature";
	public static final String HTML_NextTestDate = "nextTestDate";
	public static final String HTML_CurrentDate = "currentDate";
	public static final String HTML_resultColor = "resultColor_";
	public static final String HTML_nextGroup = "nextGroup";
	public static final String HTML_useGroup0 = "useFirstGroup";
	public static final String HTML_useGroupIndex = "useGroupIndex";
	public static final String HTML_testerDev = "testerDev";
	public static final String HTML_filterDscr = "filterDscr";

	// signs - must be one char!
	public static final String devkeyValueSignChanged = "■";
	public static final String devkeyValueSignWorse = "▼";
	public static final String devkeyValueSignBetter = "▲";
	public static final String devkeyValueSignErr = "!";


	// izytroniq file (xml)
	public static final String izytroniqFileName_beg = "Izytroniq";
	public static final String izytroniqFileName_temp = "Izytroniq_temp.xml";
	public static final String izytroniqFileName_ext = ".xml";

	// json file (txt)
	public static final String JsonTemplateFile = "json_tmpl.txt";
	public static final String JsonDstFile = "measurements.json";

	/**
	 * Upper bounds: 10000 database results, 100 characters for a measurement comment and 255 for a
	 * remark.
	 */
	public static final int MAX_DB_RESULTS_TO_READ = 10000;
	public static final int MAX_MEASUREMENT_COMMENT = 100;
	public static final int MAX_MEASUREMENT_REMARK = 255;
	public static final String DEFAULT_URL_TESTANDSMILE = "https://portal.example";
	public static final String DEFAULT_CMD_PREFIX = "12345678";

	// 	ISO values for IR tests
	public static final int IsoSpannung1500V = 15500;
	public static final int IsoSpannung2500V = 25500;
	public static final int IsoSpannung250V = 2600;
	public static final int IsoSpannung500V = 5250;
	public static final int IsoSpannung50V = 550;
	
	// IER limit used with the IER500 spec flag
	public final static double IER_limit_ON_OFF_500 = 5;

	// settings flags stored in DB
	public static final String Settings_DB_flag_Delim = "#";
	public static final String Settings_DB_flag_RCD_USV_ONLY_USV = "USV";
	public static final String Settings_DB_flag_RCD_USV_BOTH_RCD_USV = "RCD+USV";
	public static final String Settings_DB_flag_U12V_ON = "12V";
	public static final String Settings_DB_flag_USB_ON = "USB";
	public static final String Settings_DB_value_YES = "X";
	public static final String Settings_DB_value_NO = "";
	public static final String Settings_DB_flag_EUP = "EUP:";
	public static final String Settings_DB_flag_CAL = "#CAL";
	public static final String Settings_DB_flag_TESTING_3PH = "3P";
	public static final String Settings_DB_flag_OPT = "#OPT";
	public static final String Settings_DB_flag_VER = "VER:";
	
	// day limits for user messages
	public static final int MSG_limit_TestDaysFromLastSync = 5;
	public static final int MSG_limit_TestDaysFromLastDbPurge = 10;

	// values for country select
	public static final int countryListDefault = 8;			// index to use by default - DE = Germany
	/**
	 * Counted from 0, the entries run AT 0, BE 1, BG 2, HR 3, CZ 4, DK 5, FI 6, FR 7, DE 8. Adding
	 * or removing an entry before DE therefore means countryListDefault must change too.
	 */
	public static final String[] countryList = { 
			"AT - Austria", 		"BE - Belgium", 		"BG - Bulgaria", 		"HR - Croatia", 		"CZ - Czech Republic", 
			"DK - Denmark", 		"FI - Finland", 		"FR - France", 			"DE - Deutschland", 	"GR - Greece", 
			"HU - Hungary", 		"IT - Italy", 			"NL - Netherlands", 	"NO - Norway", 			"PL - Polska",
			"PT - Portugal", 		"RO - Romania", 		"RU - Russia", 			"SK - Slovakia", 		"SI - Slovenia", 
			"SE - Sweden", 			"CH - Switzerland", 	"UA - Ukraine" , 		"GB\tUnited Kingdom"};

	/**
	 * Declared as a char rather than a String, so String.split needs String.valueOf of it, while
	 * indexOf accepts it directly.
	 */
	public static final char sRemarkProcedureTypeDelimiter = ';';
	public static final String sRemarkProcedureTypeHeader = "Testprozedur:";
	
	public static final String sProcedureNameTypePrefix = "prcMem";
	
	public static final String sProcedureNameTypeSchedule = "Schedule";
	public static final String sProcedureNameTypeRepair = "Repair";

	public static final String sDelimiterUserSupervisor_RemarkBeg = "/*S=";
	public static final String sDelimiterUserSupervisor_RemarkEnd = "*/";
	public static final String sDelimiterUserSupervisor_TestingPerson = "/";

	// Bluetooth UUIDs of the tester connection (ConnectionAdapter)
	/**
	 * Standard Serial Port Profile: the classic (RFCOMM) tester link.
	 */
	public static final String UUID_BT_SPP = "00001101-0000-1000-8000-00805F9B34FB";
	/**
	 * BLE service and its read/write characteristic of the tester link. Plain values chosen for the
	 * stand-in tester (stubs/standin/TesterStandIn); a tester of another make names its own.
	 */
	public static final String UUID_BLE_SERVICE = "5d3c0001-7a1b-4c2e-9f60-2b8e41d0a7c3";
	/**
	 * The service and characteristic UUIDs are identical except for the first group, 5d3c0001
	 * versus 5d3c0002.
	 */
	public static final String UUID_BLE_CHARACTERISTIC = "5d3c0002-7a1b-4c2e-9f60-2b8e41d0a7c3";
	/**
	 * Standard Client Characteristic Configuration descriptor: switches the notifications on.
	 */
	public static final String UUID_BLE_DESCRIPTOR_CCC = "00002902-0000-1000-8000-00805f9b34fb";
}
