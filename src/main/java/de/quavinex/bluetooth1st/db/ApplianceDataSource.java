/*
 * Maps appliance rows of the SQLite table tblIDNumbers to ApplianceData objects and back. The
 * static allColumns map links each columnType to its database column name, a length limit, a
 * required flag and a fixed-group flag. Queries list their columns in that map's iteration order,
 * and cursorToAppliance reads them back by position in the same order, so both walks must see the
 * same unchanged map. saveApplianceData looks the record up first to choose between UPDATE and
 * INSERT, and the delete and copy methods combine these reads and writes with
 * TestResultHeaderDataSource. The query and write methods check that getDatabase() returns an open
 * database and return null, false or -1 when it does not.
 */
package de.quavinex.bluetooth1st.db;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.activity.AppliancesActivity;
import de.quavinex.bluetooth1st.activity.EupDevGroupSelActivity;
import de.quavinex.bluetooth1st.activity.FullScreenActivity;
import de.quavinex.bluetooth1st.activity.SafetyTestApplication;
import de.quavinex.bluetooth1st.enumerate.ApplianceNormType;
import de.quavinex.bluetooth1st.enumerate.ApplianceProfileType;
import de.quavinex.bluetooth1st.enumerate.ApplianceProfileTypeNormProc;
import de.quavinex.bluetooth1st.enumerate.ApplianceSettingType;
import de.quavinex.bluetooth1st.enumerate.ProcedureNameType;
import de.quavinex.bluetooth1st.list_items.ApplianceSettingItem;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Extends DataSource, which supplies getDatabase(), the repository field and the open() and
 * close() calls used by the static helpers below.
 */
public class ApplianceDataSource extends DataSource {

    /**
     * Chooses what deleteApplianceData removes. DEL_ALL and DEL_PICTURES_AND_EXCLAMATION delete
     * photo files and pass true for test results to the result-header delete. LEAVE_PICTURES
     * deletes the row but keeps the files. The two EXCLAMATION modes keep the row, mark its
     * description with "!" and reset its test fields. MARK_TO_DEL only adds the "!".
     */
    public enum DeleteApplianceMode {
        DEL_APP_MODE_DEL_ALL,
        DEL_APP_MODE_LEAVE_PICTURES,
        DEL_APP_MODE_DEL_PICTURES_AND_EXCLAMATION,
        DEL_APP_MODE_LEAVE_PICTURES_AND_EXCLAMATION,
        DEL_APP_MODE_MARK_TO_DEL
    };

    /**
     * Selects the text that ApplianceStringByType returns for ProcedureName when a Context is
     * given: the stored full name, the norm's display name, the profile's name or the profile's
     * pSK value. Without a Context the full name is used whatever the mode.
     */
    public enum modeGetProcedureName {
        spFullName,
        spNorm,
        spProfile,
        spSK
        }

    //##############################################################################################
    public enum columnType {
        ProcedureName,
        CustomerNumber,
        IDNumber,
        Location,
        DeviceDescription,
        Manufacturer,
        Type,
        SKClass,
        Standard,
        SubStandard,
        FactoryNumber,
        User1,
        User2,
        User3,
        Remark,
        TestInterval,
        ProtocolForm,
        CableLength,
        CableCrossection,
        HeatingPower,
        Power,
        OCVoltage,
        AppliedParts,
        RCDType,
        RCDIDN,
        IsolatedParts,
        PEParts,
        PETest,
        InsulationTest,
        CurrentClamp,
        LastTest,
        TestResult,
        NextTest,
        Hyperlink,
        Status,
        Remark2,
        TestNumber,
        Timestamp,
        PRCDS,
        ELV,
        ELVTest,
        Overvoltage,
        Pictures,
        Wiring,
    }

    //##############################################################################################
    static public class ApplianceDataSourceColumn {
        public String columnName = "";
        public int maxLen;
        public boolean required;
        public boolean isFixedEupSetting;

        //----------------------------------------------------------------------------------------------------
        ApplianceDataSourceColumn(String columnName, int maxLen, boolean required, boolean isFixedEupSetting) {
            // This constructor sets all four values directly.
            this.columnName = columnName;
            this.maxLen = maxLen;
            this.required = required;
            this.isFixedEupSetting = isFixedEupSetting;
        }

        //----------------------------------------------------------------------------------------------------
        ApplianceDataSourceColumn(String columnName, boolean required, boolean isFixedEupSetting) {
            // Without a length, maxLen defaults to 255.
            this.columnName = columnName;
            this.maxLen = 255;
            this.required = required;
            this.isFixedEupSetting = isFixedEupSetting;
        }

        //----------------------------------------------------------------------------------------------------
        ApplianceDataSourceColumn(String columnName, int maxLen, boolean isFixedEupSetting) {
            // In this int-and-boolean form, required is false and the boolean is
            // isFixedEupSetting. An entry such as ("Type", 32, true) is therefore a fixed group
            // setting, not a required column.
            this.columnName = columnName;
            this.maxLen = maxLen;
            this.required = false;
            this.isFixedEupSetting = isFixedEupSetting;
        }

        //----------------------------------------------------------------------------------------------------
        ApplianceDataSourceColumn(String columnName, boolean isFixedEupSetting) {
            // With only a name and the fixed flag, maxLen is 255 and required is false. The date,
            // status and counter columns use this form.
            this.columnName = columnName;
            this.maxLen = 255;
            this.required = false;
            this.isFixedEupSetting = isFixedEupSetting;
        }

        //----------------------------------------------------------------------------------------------------
        boolean getIsFixedEupSetting(columnType column, EupDevGroupSelActivity.selItemClass selItem){
            // Refines the static flag for the selected device group. A column without the flag is
            // never fixed. CableCrossection is fixed only when the group's selected cable exists
            // and offers exactly one diameter. CableLength is never fixed even though it is
            // flagged. HeatingPower is fixed unless the group allows choosing heating. Every other
            // flagged column is fixed. selItem is dereferenced for flagged columns, so it must not
            // be null there.
            if (!isFixedEupSetting)
                return false;
            if (column == columnType.CableCrossection){
                EupDevGroupSelActivity.selCableClass selCable = selItem.getSelCable();
                return selCable != null && selCable.cableDiameters.length == 1;
                }
            if (column == columnType.CableLength)
                return false;
            if (column == columnType.HeatingPower)
                return !selItem.getAllowSelectHeating();
            return true;
            }
        }

    //----------------------------------------------------------------------------------------------------
    public static Map<columnType, ApplianceDataSourceColumn> allColumns = new HashMap<>();
    static {
        // This is a HashMap, so its iteration order is not the enum order. allColumns_getNames,
        // cursorToAppliance, compareUnmodified and both save loops walk it and depend on getting
        // the same order each time. Entries must not be added or removed after this block.
        allColumns.put(columnType.CustomerNumber,       new ApplianceDataSourceColumn("CustomerNumber",     50,  true, false));
        allColumns.put(columnType.IDNumber,             new ApplianceDataSourceColumn("IDNumber",           50,  true, false));
        // The four-argument entries are exactly the required columns, which are read together with
        // LastTest when bAllColumns is false. ProcedureName and Standard are also fixed group
        // settings.
        allColumns.put(columnType.ProcedureName,        new ApplianceDataSourceColumn("ProcedureName",      50,  true, true));
        allColumns.put(columnType.Location,             new ApplianceDataSourceColumn("Location",           32,  true, false));
        allColumns.put(columnType.DeviceDescription,    new ApplianceDataSourceColumn("DeviceDescription",  40,  true, false));
        allColumns.put(columnType.Manufacturer,         new ApplianceDataSourceColumn("Manufacturer",       32,  true, false));
        allColumns.put(columnType.Type,                 new ApplianceDataSourceColumn("Type",               32,  true));
        // SKClass is stored in the column named Class. cursorToAppliance has no case for it, and
        // ApplianceStringByType derives its text from the procedure name type.
        allColumns.put(columnType.SKClass,              new ApplianceDataSourceColumn("Class",              32,  true));
        allColumns.put(columnType.Standard,             new ApplianceDataSourceColumn("Standard",           32,  true, true));
        allColumns.put(columnType.SubStandard,          new ApplianceDataSourceColumn("SubStandard",        50,  true));
        allColumns.put(columnType.FactoryNumber,        new ApplianceDataSourceColumn("FactoryNumber",      32, false));
        allColumns.put(columnType.User1,                new ApplianceDataSourceColumn("User1",              50,  true, false));
        allColumns.put(columnType.User2,                new ApplianceDataSourceColumn("User2",              50, false));
        allColumns.put(columnType.User3,                new ApplianceDataSourceColumn("User3",              50, false));
        allColumns.put(columnType.Remark,               new ApplianceDataSourceColumn("Remark",            100, false));

        allColumns.put(columnType.TestInterval,         new ApplianceDataSourceColumn("TestInterval",       false));
        allColumns.put(columnType.ProtocolForm,         new ApplianceDataSourceColumn("ProtocolForm",       50, false));
        allColumns.put(columnType.CableLength,          new ApplianceDataSourceColumn("CableLength",        20,  true));
        allColumns.put(columnType.CableCrossection,     new ApplianceDataSourceColumn("CableCrossection",   10,  true));
        allColumns.put(columnType.HeatingPower,         new ApplianceDataSourceColumn("HeatingPower",       10,  true));
        allColumns.put(columnType.Power,                new ApplianceDataSourceColumn("Power",              10, false));
        allColumns.put(columnType.OCVoltage,            new ApplianceDataSourceColumn("OCVoltage",           4, false));
        allColumns.put(columnType.AppliedParts,         new ApplianceDataSourceColumn("AppliedParts",       32,  true));
        allColumns.put(columnType.RCDType,              new ApplianceDataSourceColumn("RCDType",            20,  true));
        allColumns.put(columnType.RCDIDN,               new ApplianceDataSourceColumn("RCDIDN",             10,  true));
        allColumns.put(columnType.IsolatedParts,        new ApplianceDataSourceColumn("IsolatedParts",       2,  true));
        allColumns.put(columnType.PEParts,              new ApplianceDataSourceColumn("PEParts",             3,  true));
        allColumns.put(columnType.PETest,               new ApplianceDataSourceColumn("PETest",              2,  true));
        allColumns.put(columnType.InsulationTest,       new ApplianceDataSourceColumn("InsulationTest",      1,  true));
        allColumns.put(columnType.CurrentClamp,         new ApplianceDataSourceColumn("CurrentClamp",        2,  true));

        allColumns.put(columnType.LastTest,             new ApplianceDataSourceColumn("LastTest",           false));
        allColumns.put(columnType.TestResult,           new ApplianceDataSourceColumn("TestResult",          5,  true, false));
        allColumns.put(columnType.NextTest,             new ApplianceDataSourceColumn("NextTest",           false));
        allColumns.put(columnType.Hyperlink,            new ApplianceDataSourceColumn("Hyperlink",         255, false));
        allColumns.put(columnType.Status,               new ApplianceDataSourceColumn("Status",             false));
        allColumns.put(columnType.Remark2,              new ApplianceDataSourceColumn("Remark2",            50, false));
        allColumns.put(columnType.TestNumber,           new ApplianceDataSourceColumn("TestNumber",         false));
        allColumns.put(columnType.Timestamp,            new ApplianceDataSourceColumn("Timestamp",          false));
        allColumns.put(columnType.PRCDS,                new ApplianceDataSourceColumn("PRCDS",               2,  true));
        allColumns.put(columnType.ELV,                  new ApplianceDataSourceColumn("ELV",                10,  true));
        allColumns.put(columnType.ELVTest,              new ApplianceDataSourceColumn("ELVTest",            10,  true));
        // Overvoltage is stored in the column SurgeArrestor, so SQL column names must be taken
        // from columnName and not from the enum name.
        allColumns.put(columnType.Overvoltage,          new ApplianceDataSourceColumn("SurgeArrestor",       2,  true));
        allColumns.put(columnType.Pictures,             new ApplianceDataSourceColumn("Pictures",          500,  true, false));
        allColumns.put(columnType.Wiring,               new ApplianceDataSourceColumn("Wiring",              2,  true));
    }

    //##############################################################################################
    //----------------------------------------------------------------------------------------------------
    public static int getMaxLenByType(columnType column){
        // A null column makes the map lookup return null and the field access throw. Every
        // columnType constant has an entry, so any non-null value resolves.
        return allColumns.get(column).maxLen;
        }

    //##############################################################################################
    Activity context;

    //----------------------------------------------------------------------------------------------------
    public ApplianceDataSource(Activity cxt, Repository rep) {
        // Binds the base class to tblIDNumbers. The queries below still name the table literally,
        // so a rename has to change both places.
        super(cxt,"tblIDNumbers", rep);
        // The Activity is kept so error toasts can be posted with runOnUiThread and their strings
        // loaded. It is also passed to TestResultHeaderDataSource and to Util.deletePhotoFileList.
        context = cxt;
        }

    //----------------------------------------------------------------------------------------------------
    private ApplianceData cursorToAppliance(Cursor cursor) {
        // Reads every mapped column. Callers must have queried with allColumns_getNames().
        return cursorToAppliance(cursor, true);
        }

    //----------------------------------------------------------------------------------------------------
    private ApplianceData cursorToAppliance(Cursor cursor, boolean bAllColumns) {
        // Converts the row the cursor currently points at. The cursor index i is matched to each
        // map entry only by position, so the query must have selected allColumns_getNames() in
        // unchanged map order.
        ApplianceData appliance = new ApplianceData();
        ApplianceNormType tmpApplianceNormType = ApplianceNormType.normDefault;
        String sProcedureName = null;

        // i advances for every entry, whether or not it is read. With bAllColumns false a skipped
        // column still consumes its index: if the third entry is not required, the fourth is still
        // read from index 3.
        int i=0;
        for (Map.Entry<columnType, ApplianceDataSourceColumn> entry : allColumns.entrySet()) {
            if (bAllColumns || entry.getValue().required || entry.getKey() == columnType.LastTest)
                switch (entry.getKey()) {
                    // ProcedureName is cut to 255 rather than its maxLen of 50. It is kept only in
                    // a local until the procedure name type is built after the loop.
                    case ProcedureName: sProcedureName   = Util.StringFixTextLength(cursor.getString(i), 255); break;
                    case CustomerNumber:      appliance.setCustomerNumber   (Util.StringFixTextLength(cursor.getString(i), entry.getValue().maxLen)); break;
                    case IDNumber:            appliance.setIDNumber         (Util.StringFixTextLength(cursor.getString(i), entry.getValue().maxLen)); break;
                    case Location:            appliance.setLocation         (Util.StringFixTextLength(cursor.getString(i), entry.getValue().maxLen)); break;
                    case DeviceDescription:   appliance.setDeviceDescription(Util.StringFixTextLength(cursor.getString(i), entry.getValue().maxLen)); break;
                    case Manufacturer:        appliance.setManufacturer     (Util.StringFixTextLength(cursor.getString(i), entry.getValue().maxLen)); break;
                    case Type:                appliance.setType             (Util.StringFixTextLength(cursor.getString(i), entry.getValue().maxLen)); break;
                    // Standard becomes a norm type for that same step instead of being stored as
                    // text. SKClass has no case, so the Class column is passed over.
                    case Standard:            tmpApplianceNormType          = ApplianceNormType.getNormValue((cursor.getString(i))); break;
                    case SubStandard:         appliance.setSubStandard      (Util.StringFixTextLength(cursor.getString(i), entry.getValue().maxLen)); break;
                    case FactoryNumber:       appliance.setFactoryNumber    (Util.StringFixTextLength(cursor.getString(i), entry.getValue().maxLen)); break;
                    case User1:               appliance.setUser1            (Util.StringFixTextLength(cursor.getString(i), entry.getValue().maxLen)); break;
                    case User2:               appliance.setUser2            (Util.StringFixTextLength(cursor.getString(i), entry.getValue().maxLen)); break;
                    case User3:               appliance.setUser3            (Util.StringFixTextLength(cursor.getString(i), entry.getValue().maxLen)); break;
                    case Remark:              appliance.setRemark           (Util.StringFixTextLength(cursor.getString(i), entry.getValue().maxLen)); break;

                    case TestInterval:        appliance.setTestInterval     (Util.StringFixTextLength(cursor.getString(i), entry.getValue().maxLen)); break;
                    case ProtocolForm:        appliance.setProtocolForm     (Util.StringFixTextLength(cursor.getString(i), entry.getValue().maxLen)); break;
                    case CableLength:         appliance.setCableLength      (Util.StringFixTextLength(cursor.getString(i), entry.getValue().maxLen)); break;
                    case CableCrossection:    appliance.setCableCrossection (Util.StringFixTextLength(cursor.getString(i), entry.getValue().maxLen)); break;
                    case HeatingPower:        appliance.setHeatingPower     (Util.StringFixTextLength(cursor.getString(i), entry.getValue().maxLen)); break;
                    case Power:               appliance.setPower            (Util.StringFixTextLength(cursor.getString(i), entry.getValue().maxLen)); break;
                    case OCVoltage:           appliance.setOCVoltage        (Util.StringFixTextLength(cursor.getString(i), entry.getValue().maxLen)); break;
                    case AppliedParts:        appliance.setAppliedParts     (Util.StringFixTextLength(cursor.getString(i), entry.getValue().maxLen)); break;
                    case RCDType:             appliance.setRcdType          (Util.StringFixTextLength(cursor.getString(i), entry.getValue().maxLen)); break;
                    case RCDIDN:              appliance.setRcdIDN           (Util.StringFixTextLength(cursor.getString(i), entry.getValue().maxLen)); break;
                    case IsolatedParts:       appliance.setIsolatedParts    (Util.StringFixTextLength(cursor.getString(i), entry.getValue().maxLen)); break;
                    case PEParts:             appliance.setPEParts          (Util.StringFixTextLength(cursor.getString(i), entry.getValue().maxLen)); break;
                    case PETest:              appliance.setPETest           (Util.StringFixTextLength(cursor.getString(i), entry.getValue().maxLen)); break;
                    case InsulationTest:      appliance.setInsulationTest   (Util.StringFixTextLength(cursor.getString(i), entry.getValue().maxLen)); break;
                    case CurrentClamp:        appliance.setCurrentClamp     (Util.StringFixTextLength(cursor.getString(i), entry.getValue().maxLen)); break;
                    // Date columns go through Util.parseDateTime. Status and TestNumber use the
                    // StringFixTextLength overload that takes no length.
                    case LastTest:            appliance.setLastTest         (Util.parseDateTime(cursor.getString(i))); break;
                    case TestResult:          appliance.setTestResult	    (Util.StringFixTextLength(cursor.getString(i), entry.getValue().maxLen)); break;
                    case NextTest:            appliance.setNextTest			(Util.parseDateTime(cursor.getString(i))); break;
                    case Hyperlink:           appliance.setHyperlink		(Util.StringFixTextLength(cursor.getString(i), entry.getValue().maxLen)); break;
                    case Status:              appliance.setStatus			(Util.StringFixTextLength(cursor.getString(i))); break;
                    case Remark2:             appliance.setRemark2			(Util.StringFixTextLength(cursor.getString(i), entry.getValue().maxLen)); break;
                    case TestNumber:          appliance.setTestNumber		(Util.StringFixTextLength(cursor.getString(i))); break;
                    case Timestamp:           appliance.setTimestamp		(Util.parseDateTime(cursor.getString(i))); break;
                    case PRCDS:               appliance.setPRCDS			(Util.StringFixTextLength(cursor.getString(i), entry.getValue().maxLen)); break;
                    case ELV:                 appliance.setELV				(Util.StringFixTextLength(cursor.getString(i), entry.getValue().maxLen)); break;
                    case ELVTest:             appliance.setELVTest			(Util.StringFixTextLength(cursor.getString(i), entry.getValue().maxLen)); break;
                    case Overvoltage:         appliance.setOvervoltage      (Util.StringFixTextLength(cursor.getString(i), entry.getValue().maxLen)); break;
                    case Pictures:            appliance.setPictures			(Util.StringFixTextLength(cursor.getString(i), entry.getValue().maxLen)); break;
                    case Wiring:              appliance.setWiring			(Util.StringFixTextLength(cursor.getString(i), entry.getValue().maxLen)); break;
                }
            i++;
            }

        //test consistency
        if (appliance.getTestResult().isEmpty() || appliance.getLastTest(Util.FormatDateTimeMode.DATE_TIME).isEmpty()){
            appliance.setTestResult("");
            appliance.setLastTest(null);
            appliance.setNextTest(null);
            }

        // A current clamp value of "x" or "X" selects the clamp-on variant. Any other text,
        // including empty, selects clamp-off.
        appliance.setProcedureNameType(ProcedureNameType.getProcedureNameType(
                                            sProcedureName, tmpApplianceNormType,
                                            appliance.getCurrentClamp().toUpperCase().equals("X") ? ApplianceProfileTypeNormProc.currentClampMode.CCLAMP_ON : ApplianceProfileTypeNormProc.currentClampMode.CCLAMP_OFF
                                            ));

        // Reads the static ProcedureNameType.sProcedureNameTypeChangedFrom directly after the
        // lookup above, so the record takes the value present at that moment.
        appliance.setProcedureNameTypeChangedFrom(ProcedureNameType.sProcedureNameTypeChangedFrom);
        return appliance;
        }

    //----------------------------------------------------------------------------------------------------
    private String getApplianceSettingsStringSafe(Map<Serializable, ApplianceSettingItem> settingsList, ApplianceSettingType settingType){
        // Any exception, such as a null map or a failing value read, gives "" just like a missing
        // key.
        try {
            if (settingsList.get(settingType) != null)
                return settingsList.get(settingType).getStringValueSafe();
            }
        catch(Exception ex){}
        return "";
        }

    //----------------------------------------------------------------------------------------------------
    private String getApplianceSettingsStringSafeFixProfile(Map<Serializable, ApplianceSettingItem> settingsList, ApplianceSettingType settingType, columnType column, ApplianceProfileType profileType){
        // Returns "" when the setting is not active for the profile. Inactive fields are therefore
        // cleared in the destination rather than kept from the source.
        String sRet = "";
        if (settingType.isActiveForProfile(profileType))
            sRet = Util.StringFixTextLength(getApplianceSettingsStringSafe(settingsList, settingType), allColumns.get(column).maxLen);
        return sRet;
        }

    //----------------------------------------------------------------------------------------------------
    public ApplianceData adapterToAppliance(
            ApplianceData srcAppliance,
            Map<Serializable, ApplianceSettingItem> settingsList,
            String sCustomerNumberAdpt,
            String sIDNumberAdpt,
            final ArrayList<String> tmpPictures) {

        // Builds the destination through ApplianceData's copy constructor and overwrites the
        // editable fields from the settings list. The list must contain NORM and PROFILE items,
        // because their getSingleObject() results are read without a null check.
        ApplianceData dstAppliance = new ApplianceData(srcAppliance);

        ApplianceNormType normVal       = ApplianceNormType.getNormValue(settingsList.get(ApplianceSettingType.NORM).getSingleObject());
        ApplianceProfileType profileVal = ApplianceProfileType.getProfileValue(settingsList.get(ApplianceSettingType.PROFILE).getSingleObject());
        // The procedure name type is rebuilt from norm and profile alone, replacing whatever the
        // source carried.
        dstAppliance.setProcedureNameType(ProcedureNameType.getProcedureNameType(normVal, profileVal));

        // Customer and ID numbers come from the separate arguments, fitted to their column limits,
        // so the result can carry a different key than the source.
        dstAppliance.setCustomerNumber   (Util.StringFixTextLength(sCustomerNumberAdpt,                           allColumns.get(columnType.CustomerNumber).maxLen));
        dstAppliance.setIDNumber         (Util.StringFixTextLength(sIDNumberAdpt,                                 allColumns.get(columnType.IDNumber).maxLen));
        dstAppliance.setLocation         (getApplianceSettingsStringSafeFixProfile(settingsList, ApplianceSettingType.LOCATION,      columnType.Location,            profileVal));
        dstAppliance.setDeviceDescription(getApplianceSettingsStringSafeFixProfile(settingsList, ApplianceSettingType.DESCRIPTION,   columnType.DeviceDescription,   profileVal));
        dstAppliance.setManufacturer     (getApplianceSettingsStringSafeFixProfile(settingsList, ApplianceSettingType.MANUFACTURER,  columnType.Manufacturer,        profileVal));
        dstAppliance.setType             (getApplianceSettingsStringSafeFixProfile(settingsList, ApplianceSettingType.TYPE,          columnType.Type,                profileVal));

        // The "3P" flag is added only when the profile uses TESTING_3PH, the selected meter
        // supports it and the setting text contains an uppercase "X". In every other case it is
        // removed, so a flag from the source does not survive unchecked.
        if (ApplianceSettingType.TESTING_3PH.isActiveForProfile(profileVal)) {
            if (SafetyTestApplication.isSelectedMeterTypeUsingTESTING_3PH()){
                if (getApplianceSettingsStringSafe(settingsList, ApplianceSettingType.TESTING_3PH).contains("X"))
                    SafetyTestApplication.addSettings_DB_flag(dstAppliance, "3P");
                else
                    SafetyTestApplication.removeSettings_DB_flag(dstAppliance, "3P");
                }
            else {
                SafetyTestApplication.removeSettings_DB_flag(dstAppliance, "3P");
                }
            }
        else{
            SafetyTestApplication.removeSettings_DB_flag(dstAppliance, "3P");
            }

        dstAppliance.setFactoryNumber    (getApplianceSettingsStringSafeFixProfile(settingsList, ApplianceSettingType.FACTORY_NO,    columnType.FactoryNumber,       profileVal));
        // User1 holds the KENNZEICHEN setting whenever that setting is active for the profile, and
        // the USER1 setting otherwise.
        if (ApplianceSettingType.KENNZEICHEN.isActiveForProfile(profileVal))
            dstAppliance.setUser1                (getApplianceSettingsStringSafeFixProfile(settingsList, ApplianceSettingType.KENNZEICHEN, columnType.User1,         profileVal));
        else
            dstAppliance.setUser1            (getApplianceSettingsStringSafeFixProfile(settingsList, ApplianceSettingType.USER1,         columnType.User1,               profileVal));
          dstAppliance.setUser2            (getApplianceSettingsStringSafeFixProfile(settingsList, ApplianceSettingType.USER2,         columnType.User2,               profileVal));
          dstAppliance.setUser3            (getApplianceSettingsStringSafeFixProfile(settingsList, ApplianceSettingType.USER3,         columnType.User3,               profileVal));
          dstAppliance.setRemark           (getApplianceSettingsStringSafeFixProfile(settingsList, ApplianceSettingType.REMARK,        columnType.Remark,              profileVal));
          dstAppliance.setSubStandard      (getApplianceSettingsStringSafeFixProfile(settingsList, ApplianceSettingType.SUBSTANDARD,   columnType.SubStandard,         profileVal));
          dstAppliance.setPower            (getApplianceSettingsStringSafeFixProfile(settingsList, ApplianceSettingType.POWER,         columnType.Power,               profileVal));

          // TestInterval is taken without the profile check and without a length limit. NextTest
          // is then cleared and rebuilt only from this interval and the stored last test.
          dstAppliance.setTestInterval     (getApplianceSettingsStringSafe(settingsList, ApplianceSettingType.TESTINTERVAL));
          dstAppliance.setNextTest(null);
          // Only an exact "OK" result gets a next test: the last-test date plus the interval in
          // calendar months. An interval of 12 gives the same day one year later, and Calendar.add
          // moves day 31 plus one month to the last day of the shorter month. A missing last test
          // or an interval of 0 or less leaves NextTest null.
          if (dstAppliance.getTestResult().equals("OK")) {
            int testIntervalMonths = dstAppliance.getTestInterval_as_Int();
            Date lastTestAsDate = dstAppliance.getLastTestAsDate();
            if (lastTestAsDate != null && testIntervalMonths > 0) {
                Calendar tmpCalendar = Calendar.getInstance();
                tmpCalendar.setTime(lastTestAsDate);
                tmpCalendar.add(Calendar.MONTH, testIntervalMonths);
                dstAppliance.setNextTest(tmpCalendar.getTime());
            }
        }

        // ProtocolForm is always reset from the norm, so it follows a norm change.
        dstAppliance.setProtocolForm(
                Util.StringFixTextLength(
                        ApplianceNormType.getProtocolForm(normVal, context),
                        allColumns.get(columnType.ProtocolForm).maxLen)
        );

        // The timestamp is set to now, and Pictures is rebuilt from tmpPictures, replacing the
        // source's list.
        dstAppliance.setTimestamp(Util.getDateNow(true));
        dstAppliance.setPictures(Util.StringFixTextLength(
                                    Util.makeStringWithPictureFNames(tmpPictures),
                                    allColumns.get(columnType.Pictures).maxLen));

        return dstAppliance;
        }

    //----------------------------------------------------------------------------------------------------
    public static String ApplianceStringByType(ApplianceData actAppliance, columnType column, Util.FormatDateTimeMode format){
        // Without a Context the mode is ignored and ProcedureName yields the stored full name.
        return ApplianceStringByType(null, actAppliance, column, format, modeGetProcedureName.spFullName);
        }

    //----------------------------------------------------------------------------------------------------
    public static String ApplianceStringByType(Context cxt, ApplianceData actAppliance, columnType column, Util.FormatDateTimeMode format, modeGetProcedureName mode){
        // Gives each column's text as it is written to the database and as it is compared.
        // ProcedureName, SKClass and Standard come from the procedure name type, not from separate
        // fields, so on save the Class and Standard columns always follow that type. Dates use the
        // given format, and an unhandled column yields "".
        switch(column){
            case ProcedureName:        return
                                                cxt == null ?
                                                    actAppliance.getProcedureNameType().sProcedureName :
                                                    (mode == modeGetProcedureName.spNorm ?
                                                        actAppliance.getProcedureNameType().getNorm().getNameDsc(cxt, false) :
                                                        (mode == modeGetProcedureName.spProfile ? actAppliance.getProcedureNameType().getProfile().getName(cxt) :
                                                            (mode == modeGetProcedureName.spSK ? actAppliance.getProcedureNameType().getProfile().pSK.toString() :
                                                            actAppliance.getProcedureNameType().sProcedureName)));
            case CustomerNumber:    return

                    actAppliance.getCustomerNumber();
            case IDNumber:          return actAppliance.getIDNumber();
            case Location:          return actAppliance.getLocation();
            case DeviceDescription: return actAppliance.getDeviceDescription();
            case Manufacturer:      return actAppliance.getManufacturer();

            case Type:               return actAppliance.getType();
            case SKClass:            return actAppliance.getProcedureNameType().getProfile().pSK.skName;
            case Standard:           return actAppliance.getProcedureNameType().getNorm().getNameDB();
            case SubStandard:        return actAppliance.getSubStandard();
            case FactoryNumber:      return actAppliance.getFactoryNumber();
            case User1:              return actAppliance.getUser1();
            case User2:              return actAppliance.getUser2();
            case User3:              return actAppliance.getUser3();
            case Remark:             return actAppliance.getRemark();

            case TestInterval:       return actAppliance.getTestInterval();
            case ProtocolForm:       return actAppliance.getProtocolForm();
            case CableLength:        return actAppliance.getCableLength();
            case CableCrossection:   return actAppliance.getCableCrossection();
            case HeatingPower:       return actAppliance.getHeatingPower();
            case Power:              return actAppliance.getPower();
            case OCVoltage:          return actAppliance.getOCVoltage();
            case AppliedParts:       return actAppliance.getAppliedParts();
            case RCDType:            return actAppliance.getRcdType();
            case RCDIDN:             return actAppliance.getRcdIDN();
            case IsolatedParts:      return actAppliance.getIsolatedParts();
            case PEParts:            return actAppliance.getPEParts();
            case PETest:             return actAppliance.getPETest();
            case InsulationTest:     return actAppliance.getInsulationTest();
            case CurrentClamp:       return actAppliance.getCurrentClamp();

            case LastTest:           return actAppliance.getLastTest(format);
            case TestResult:         return actAppliance.getTestResult();
            case NextTest:           return actAppliance.getNextTest(format);
            case Hyperlink:          return actAppliance.getHyperlink();
            case Status:             return actAppliance.getStatus();
            case Remark2:            return actAppliance.getRemark2();
            case TestNumber:         return actAppliance.getTestNumber();
            case Timestamp:          return actAppliance.getTimestamp(format);
            case PRCDS:              return actAppliance.getPRCDS();
            case ELV:                return actAppliance.getELV();
            case ELVTest:            return actAppliance.getELVTest();
            case Overvoltage:        return actAppliance.getOvervoltage();
            case Pictures:           return actAppliance.getPictures();
            case Wiring:             return actAppliance.getWiring();
            default:                    return "";
            }
        }

    //----------------------------------------------------------------------------------------------------
    public static int TextLimitByType(columnType column){
        // Same lookup, and the same null behaviour, as getMaxLenByType.
        return allColumns.get(column).maxLen;
        }

    //----------------------------------------------------------------------------------------------------
    public static String ColumnNameByType(columnType column){
        // A null column makes the lookup throw; the exception is caught and "" is returned.
        try {
            return allColumns.get(column).columnName;
            }
        catch(Exception ex){
            return "";
            }
        }

    //----------------------------------------------------------------------------------------------------
    private static String[] allColumns_getNames(){
        // Lists column names in map iteration order, each wrapped in double quotes so SQLite reads
        // it as an identifier. cursorToAppliance depends on exactly this order.
        List<String> allColumnNames = new ArrayList<>();
        Iterator<Map.Entry<columnType, ApplianceDataSourceColumn>> it = allColumns.entrySet().iterator();
        while (it.hasNext())
            allColumnNames.add("\"" + it.next().getValue().columnName + "\"");
        return allColumnNames.toArray(new String[allColumnNames.size()]);
        }

    //----------------------------------------------------------------------------------------------------
    public static boolean compareUnmodified(FullScreenActivity actContext, ApplianceData actAppliance, ApplianceData oldAppliance){
        // The current state is read back from the database by customer and ID number, so only
        // those two fields of the passed actAppliance matter when the database opens. If it does
        // not open or the record is not found, the passed object is compared as is.
        ApplianceDataSource appDSrc_check = new ApplianceDataSource(actContext, DefaultRepository.getInstance(actContext));
        if (appDSrc_check.open()){
            ApplianceData dbAppliance = appDSrc_check.getFoundApplianceData(actAppliance.getCustomerNumber(), actAppliance.getIDNumber());
            if (dbAppliance != null)
                actAppliance = dbAppliance;
            appDSrc_check.close();
            }
        // Compares every column except Timestamp as DATE_TIME text and returns false at the first
        // difference. A true result means the stored record, or the passed one if no stored record
        // was found, matches oldAppliance in all other fields.
        for (Map.Entry<columnType, ApplianceDataSourceColumn> entry : allColumns.entrySet()) {
            if (entry.getKey() != columnType.Timestamp)
                if (!ApplianceStringByType(actAppliance,   entry.getKey(), Util.FormatDateTimeMode.DATE_TIME).equals(
                    ApplianceStringByType(oldAppliance,  entry.getKey(), Util.FormatDateTimeMode.DATE_TIME)
                    ))
                {
                    return false;
                }
            }
        return true;
        }

    //##############################################################################################
    //read

    //----------------------------------------------------------------------------------------------------
    //get all appiances to fill into the listView
    public List<ApplianceData> getAllApplianceData(String sCustomerNumber, final DbReadCallback callback) {
        // Reads all columns with no row limit.
        return getAllApplianceData(sCustomerNumber, callback, false, 0);
        }

    //----------------------------------------------------------------------------------------------------
    public List<ApplianceData> getAllApplianceData(String sCustomerNumber, final DbReadCallback callback, int recLimit){
        // Giving a limit always reads all columns. A limit of 0 means no limit.
        return getAllApplianceData(sCustomerNumber, callback, true, recLimit);
        }

    //----------------------------------------------------------------------------------------------------
    public List<ApplianceData> getAllApplianceData(String sCustomerNumber, final DbReadCallback callback, boolean bAllColumns){
        // Chooses the full or reduced column set, with no row limit.
        return getAllApplianceData(sCustomerNumber, callback, bAllColumns, 0);
        }

    //----------------------------------------------------------------------------------------------------
    //get all appiances to fill into the listView
    public List<ApplianceData> getAllApplianceData(String sCustomerNumber, final DbReadCallback callback, boolean bAllColumns, int recLimit) {
        // Returns null when the database is closed, the count fails, the callback stops the read
        // or the query throws. Returns an empty list when the customer has no rows or, in
        // big-database mode, no listed ID numbers. The customer number goes through
        // Util.fixSqlParamText and is placed inside quotes in the WHERE text.
        String sLogInfos = " sCustomerNumber=<" + sCustomerNumber + ">" + "," + "recLimit=" + recLimit;
        List<ApplianceData> data = new ArrayList<>();
        SQLiteDatabase database = getDatabase();
        if (database == null || !database.isOpen()){
            LogDump.e("getAllApplianceData err! DB not opened" + sLogInfos);
            return null;
            }
        String sWhere = columnType.CustomerNumber + " = '" + Util.fixSqlParamText(sCustomerNumber) + "'";

        // big database: restrict to the ID numbers listed for this customer
        if (AppliancesActivity.getUseBigDatabaseIDNumbers()){
            // With two listed IDs the clause becomes CustomerNumber = '…' AND
            // (TRIM(UPPER(IDNumber)) = '…' OR TRIM(UPPER(IDNumber)) = '…'), with each value passed
            // through Util.fixSqlParamTextUPPER. bfirstOR opens the bracket on the first value
            // only, and the closing bracket is added after the loop.
            boolean bfirstOR = true;
            ArrayList<String> iDNumber_Front_of_EAN = SafetyTestApplication.getBigDatabaseIDNumbers(sCustomerNumber);
            if (iDNumber_Front_of_EAN.size() == 0){
                LogDump.i("getAllApplianceData BDIN=0" + sLogInfos);
                return data;
                }
            for (String s_Front_of_EAN : iDNumber_Front_of_EAN){
                sWhere += bfirstOR ? " AND (" : " OR ";
                bfirstOR = false;
                sWhere += "TRIM(UPPER("+ columnType.IDNumber +")) = '" + Util.fixSqlParamTextUPPER(s_Front_of_EAN) + "'";
                }
            sWhere += ")";
        }

        // The total comes from countAppliances over the whole customer, without the big-database
        // ID filter, and is handed to the callback as the progress total.
        long nAllIDs = countAppliances(sCustomerNumber);
        if (nAllIDs < 0){
            LogDump.e("getAllApplianceData err count=null" + sLogInfos);
            return null;
        }
        if (nAllIDs == 0) {
            LogDump.i("getAllApplianceData count=0" + sLogInfos);
            return data;
        }

        if (callback != null)
            callback.setCount(nAllIDs);

        Cursor cursor = null;
        try {
            cursor = database.query(
                    "tblIDNumbers",
                    allColumns_getNames(),
                    sWhere,
                    null, null, null,
                    null, //orderBy,
                    recLimit == 0 ? null : Integer.toString(recLimit));
            // When the total is above BigDatabaseIDNumbersLimit, the callback is first called with
            // (0, true) before any row is read.
            if (callback != null && nAllIDs > SafetyTestApplication.BigDatabaseIDNumbersLimit)
                callback.setProgress(0, true);
            long nRecord = 0;
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // update progress
                if (callback != null){
                    nRecord++;
                    // If setProgress returns true, the read is aborted: the cursor is closed and
                    // null is returned. Callers therefore see an abort and a read error as the
                    // same result.
                    if (callback.setProgress(nRecord)){
                        LogDump.i("getAllApplianceData FULL STOP" + sLogInfos);
                        cursor.close();
                        return null;
                        }
                    }
                // Each row is converted with the chosen column set. In the reduced set only the
                // required columns and LastTest are filled.
                data.add(cursorToAppliance(cursor, bAllColumns));
                cursor.moveToNext();
                }
            cursor.close();
        } catch (Exception ex) {
            LogDump.ex("getAllApplianceData. DB getAll err! <" + sWhere + ">" + sLogInfos + " ex:", ex);
            if (cursor != null)
                cursor.close();
            // The toast is posted through runOnUiThread, so it is shown on the UI thread whichever
            // thread runs the query.
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                        Util.makeLogToast(context, context.getString(R.string.cannot_read_DB) + " " + repository.getDBName() + ":" + "tblIDNumbers", Toast.LENGTH_SHORT).show();
                        return;
                    }
                });
            return null;
        }
        LogDump.i("getAllApplianceData ok n=" + data.size() + sLogInfos);
        return data;
        }

    ///////////////////////////////////
    /// Autofillup
    //----------------------------------------------------------------------------------------------------
    public List<String> getAutofillApplianceData(String sColumnToSeekName, String sColumnsSearchName, List<String> sColumnFilterNames, List<String> sColumnFilterValues, int nLimit) {
        // Suggests distinct values of one column. Filter names and values are paired by index, so
        // sColumnFilterValues must be at least as long as sColumnFilterNames, and blank filter
        // values are skipped. Values are bound as ? arguments, while the column names are inserted
        // as given.
        String sLogInfos = " srchText=<" + sColumnsSearchName + ">";
        List<String> data = new ArrayList<>();
        SQLiteDatabase database = getDatabase();
        if (database == null || !database.isOpen()){
            LogDump.e("getAutofillApplianceData err! DB not opened" + sLogInfos);
            return null;
            }
        String sFilterValue = "";
        String sWhere = "";
        List<String> whereArgs = new ArrayList<>();
        for (int i=0; i < sColumnFilterNames.size(); i++){
            sFilterValue = sColumnFilterValues.get(i).trim();
            if (!sFilterValue.isEmpty()) {
                sWhere += sColumnFilterNames.get(i) + " = ? and ";
                whereArgs.add(sFilterValue);
                }
            }

        // Each filter ends with " and ", and the LIKE term closes the clause. A filter
        // Location=Hall with search "Dr" gives Location = ? and TRIM(LOWER(col)) LIKE ? with the
        // arguments Hall and dr%.
        sFilterValue = sColumnsSearchName.trim().toLowerCase();
        if (!sFilterValue.isEmpty()) {
            sWhere += "TRIM(LOWER(" + sColumnToSeekName + ")) LIKE ?";
            whereArgs.add(sFilterValue + "%");
            }
        else {
            // Clearing the filters here also keeps sWhere from ending in a dangling " and ", which
            // SQLite would reject.
            sWhere = ""; // without search text the filters are dropped too
            whereArgs.clear();
            }

        Cursor cursor = null;
        try {

            // nLimit is always passed as the LIMIT text, so 0 returns no rows.
            cursor = database.query(
                    "tblIDNumbers",
                    new String[]{"DISTINCT("+ sColumnToSeekName +")"},
                    sWhere.isEmpty() ? null : sWhere,
                    sWhere.isEmpty() ? null : whereArgs.toArray(new String[whereArgs.size()]),
                    null, null,
                    null, //orderBy,
                    Integer.toString(nLimit));

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String cutItem = cursor.getString(0);
                if (cutItem != null) {
                    // Only unfiltered suggestions are stripped. The test removes leading
                    // characters below '0' and those from ':' to '@', while characters above 'Z'
                    // such as '_' or '[' stay. "- 12A" becomes "12A", "_x" is kept, and an item
                    // stripped to nothing is dropped.
                    cutItem = cutItem.trim();
                    // unfiltered: strip leading characters that are neither digits nor letters
                    if (sWhere.isEmpty())
                        while (!cutItem.isEmpty() && (cutItem.charAt(0) < '0' || cutItem.charAt(0) > '9' && cutItem.charAt(0) < 'A')){
                            cutItem = cutItem.substring(1);
                            cutItem = cutItem.trim();
                            }
                    }
                if (cutItem != null && !cutItem.isEmpty())
                    data.add(cutItem);
                cursor.moveToNext();
                }
            cursor.close();
        } catch (Exception ex) {
            // ignore
        }
        // Query errors are swallowed, so the list may be empty or partial. Null comes back only
        // for a closed database.
        LogDump.i("getAutofillApplianceData ok n=" + data.size() + sLogInfos);
        return data;
        }


    /////////////////////////////////////////////////////////////////////////////////////////
    //Ext search
    //----------------------------------------------------------------------------------------------------
    public List<String[]> getAutofillApplianceData2(String sColumnToSeekNameApl, String sColumnsSearchName, String sColumnCustomerNameApl, String sCustomerNumber, int nLimit) {
        // Returns distinct pairs of customer and column text whose column starts with, or equals,
        // the search text. Null comes back when the database is closed or no customer column name
        // is given.
        String sLogInfos = " srchText=<" + sColumnsSearchName + ">";
        List<String[]> data = new ArrayList<>();
        SQLiteDatabase database = getDatabase();
        if (database == null || !database.isOpen() || sColumnCustomerNameApl.isEmpty()){
            LogDump.e("getAutofillApplianceData2 err! DB not opened" + sLogInfos);
            return null;
            }
        String sWhere = "";
        List<String> whereArgs = new ArrayList<>();
        if (!sCustomerNumber.isEmpty()) {
            sWhere += sColumnCustomerNameApl + " = ? and ";
            whereArgs.add(sCustomerNumber);
            }
        // a trailing blank requests an exact match
        boolean exactMatch = sColumnsSearchName.endsWith(" ");
        // sCustomerNumber is reused for the trimmed, lower-cased search text after the customer
        // filter has been bound. "abc " becomes an exact = ? on abc, while "abc" becomes LIKE
        // abc%.
        sCustomerNumber = sColumnsSearchName.trim().toLowerCase();
        sWhere += "TRIM(LOWER(" + sColumnToSeekNameApl + ")) " + (exactMatch ? "= ?" : "LIKE ?");
        whereArgs.add(exactMatch ? sCustomerNumber : sCustomerNumber + "%");

        Cursor cursor = null;
        try {

            cursor = database.query(
                    "tblIDNumbers",
                    new String[]{"DISTINCT "+ sColumnCustomerNameApl + ", " + sColumnToSeekNameApl},
                    sWhere,
                    whereArgs.toArray(new String[whereArgs.size()]),
                    null, null,
                    null, //orderBy,
                    Integer.toString(nLimit));

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {

                String sColumn1 = cursor.getString(0);
                String sColumn2 = cursor.getString(1);
                // Pairs where either value is null or empty are dropped.
                if (sColumn1 != null && sColumn2 != null && !sColumn1.isEmpty() && !sColumn2.isEmpty())
                    data.add(new String[]{sColumn1, sColumn2});
                cursor.moveToNext();
                }
            cursor.close();
        } catch (Exception ex) {
            // ignore
        }
        // Errors are swallowed, and the pairs found up to that point are returned.
        LogDump.i("getAutofillApplianceData2 ok n=" + data.size() + sLogInfos);
        return data;
        }


    /////////////////////////////////////////////////////////////////////////////////////////

    //----------------------------------------------------------------------------------------------------
    //get all appiances to fill into the listView
    public List<ApplianceData> getFoundApplianceDataExt(List<String> sColumnNames, List<String> sSeekParams, String orderByColumn, boolean orderByAsc, int nLimit) {
        // Builds an AND of the non-blank seek values, paired by index with sColumnNames. A value
        // starting with "%" is matched with LIKE exactly as given, and any other value with =.
        // "%drill%" finds drill anywhere, while "drill" finds only that exact text. Errors are
        // swallowed, so only a closed database gives null.
        List<ApplianceData> data = new ArrayList<>();
        SQLiteDatabase database = getDatabase();
        if (database == null || !database.isOpen()){
            LogDump.e("getFoundApplianceDataExt err! DB not opened");
            return null;
            }

        String sWhere = "";
        String sSeekValue = "";
        List<String> whereArgs = new ArrayList<>();
        for (int i=0; i < sColumnNames.size(); i++){
            sSeekValue = sSeekParams.get(i).trim();
            if (!sSeekValue.isEmpty()) {
                if (!sWhere.isEmpty())
                    sWhere += " and ";
                if (sSeekValue.startsWith("%"))
                    sWhere += sColumnNames.get(i) + " LIKE ?";
                else
                    sWhere += sColumnNames.get(i) + " = ?";
                whereArgs.add(sSeekValue);
                }
            }
        // orderByColumn is inserted as given. Null or empty means no ordering.
        String orderBy = orderByColumn == null || orderByColumn.isEmpty() ? null :
                orderByColumn + " " + (orderByAsc ? "ASC" : "DESC");

        Cursor cursor = null;
        try {
            cursor = database.query(
                    "tblIDNumbers",
                    allColumns_getNames(),
                    sWhere,
                    whereArgs.toArray(new String[whereArgs.size()]),
                    null, null,
                    orderBy,
                    Integer.toString(nLimit));
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                data.add(cursorToAppliance(cursor));
                cursor.moveToNext();
                }
            cursor.close();
        } catch (Exception ex) {
        }
        LogDump.i("getFoundApplianceDataExt ok n=" + data.size());
        return data;
        }

    //----------------------------------------------------------------------------------------------------
    // read Appliance from appliances-db
    static public ApplianceData getFoundApplianceDataLastCustAndIDn(FullScreenActivity actContext){
        // Opens its own data source on the default repository, so it works without an open
        // instance. Returns null if either remembered key is empty or the database cannot be
        // opened, and closes the source after the lookup.
        String lastCustomerNumber   = SafetyTestApplication.getLastCustomerNumber();
        String lastIDNumber         = SafetyTestApplication.getLastIDNumber();
        if (lastCustomerNumber.isEmpty() || lastIDNumber.isEmpty())
            return null;
        ApplianceDataSource appDSrc_check = new ApplianceDataSource(actContext, DefaultRepository.getInstance(actContext));
        if (appDSrc_check.open()) {
            ApplianceData actAppliance = appDSrc_check.getFoundApplianceData(lastCustomerNumber, lastIDNumber, false, false);
            appDSrc_check.close();
            return actAppliance;
            }
        return null;
        }

    //----------------------------------------------------------------------------------------------------
    // read Appliance from appliances-db
    public ApplianceData getFoundApplianceData(String sCustomerNumber, String sIDNumber) {
        // Exact ID match, with the follow-up save of the four-argument form enabled.
        return getFoundApplianceData(sCustomerNumber, sIDNumber, false, false);
        }

    //----------------------------------------------------------------------------------------------------
    // read Appliance from appliances-db
    public ApplianceData getFoundApplianceData(String sCustomerNumber, String sIDNumber, boolean only_start_from_IDNumber, boolean suppressRemark2Loading) {
        // If checkAppVersionIn_Settings_DB_flag returns true for the found record, the record is
        // saved back with keepIt true, and a failed save turns the result into null.
        // saveApplianceData itself calls this method with suppressRemark2Loading true, which keeps
        // that save from re-entering here.
        ApplianceData foundAppliance = getFoundApplianceData(sCustomerNumber, sIDNumber, only_start_from_IDNumber);
        if (!suppressRemark2Loading && SafetyTestApplication.checkAppVersionIn_Settings_DB_flag(foundAppliance) && !saveApplianceData(foundAppliance, true)){
                LogDump.e("getFoundApplianceData err DB cannot save remark2");
                foundAppliance = null; // assume data are not correct
            }

        return foundAppliance;
        }

    //----------------------------------------------------------------------------------------------------
    // read Appliance from appliances-db
    public ApplianceData getFoundApplianceData(String sCustomerNumber, String sIDNumber, boolean only_start_from_IDNumber) {
        // Returns the first row matching the customer and, when sIDNumber is not null, the ID
        // number. A null customer gives null. With only_start_from_IDNumber the ID is compared as
        // TRIM(UPPER(IDNumber)); otherwise it must match exactly.
        String sLogCustomer = " sCustomerNumber=<" + Util.sLogNoNull(sCustomerNumber) + ">";
        String sLogInfos = sLogCustomer + " IDNumber=<" + Util.sLogNoNull(sIDNumber) + ">";
        SQLiteDatabase database = getDatabase();
        if (database == null || !database.isOpen()){
            LogDump.e("getFoundApplianceData err! DB not opened" + sLogInfos);
            return null;
            }
        Cursor cursor = null;
        ApplianceData foundAppliance = null;
        String sWhere;
        if (sCustomerNumber == null){
            LogDump.e("getFoundApplianceData err sCustomerNumber" + sLogInfos);
            return null;
        }

        sWhere = columnType.CustomerNumber + " = '" + Util.fixSqlParamText(sCustomerNumber) + "'";
        if (sIDNumber == null){
            // by customer only
        } else {
            sWhere +=
            " AND " +
            (!only_start_from_IDNumber ?
                columnType.IDNumber + " = '" + Util.fixSqlParamText(sIDNumber) + "'" :
                "TRIM(UPPER(" + columnType.IDNumber + ")) = '" + Util.fixSqlParamTextUPPER(sIDNumber) + "'");
            }

        try {
            // LIMIT 1 has no ordering, so when several rows match, for example with a null ID,
            // SQLite decides which one comes back.
            cursor = database.query("tblIDNumbers", allColumns_getNames(), sWhere, null, null, null, null, "1");
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                foundAppliance = cursorToAppliance(cursor);
            }
            cursor.close();
        } catch (Exception ex) {
            LogDump.ex("getFoundApplianceData DB getFound err! <" + sWhere + ">" + sLogInfos + " ex:", ex);
            if (cursor != null) cursor.close();
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Util.makeLogToast(context, context.getString(R.string.cannot_read_DB) + " " + repository.getDBName() + ":" + "tblIDNumbers", Toast.LENGTH_SHORT).show();
                    return;
                }
            });
        }
        // A query error leaves foundAppliance null, so after the toast it is logged and returned
        // as not found.
        String sImteMsg = foundAppliance == null ? "getFoundApplianceData OK not found" : "getFoundApplianceData OK found";
        // repeated lookups for the same customer only append the ID number to the last log line
        if (LogDump.getDumpOnlyMsgN() < 100 && LogDump.getLastDumpMsg().contains(sImteMsg + sLogCustomer))
            LogDump.dumpOnlyMsg(", " + sIDNumber);
        else
            LogDump.i(sImteMsg + sLogInfos);

        return foundAppliance;
        }


    //----------------------------------------------------------------------------------------------------
    public List<ApplianceData> searchAllCustomersAppliancesData(String sIDNumber, int recLimit) {
        // Finds the given ID number under every customer, reading only customer, ID and
        // description, ordered by customer. Null means a closed database or an empty or null ID.
        // After a query error the rows read so far are returned instead of null. A recLimit of 0
        // means no limit.
        String sLogInfos;
        sLogInfos = " IDNumber=<" + Util.sLogNoNull(sIDNumber) + ">";

        LogDump.i("searchAllCustomersAppliancesData" + sLogInfos);
        SQLiteDatabase database = getDatabase();
        if (database == null || !database.isOpen()){
            LogDump.e("searchAllCustomersAppliancesData err! DB not opened");
            return null;
            }

        List<ApplianceData> data = null;
        if (sIDNumber != null && sIDNumber.length() > 0){
            data = new ArrayList<>();
            String sWhere = columnType.IDNumber + " = '" + Util.fixSqlParamText(sIDNumber) + "'";

            Cursor cursor = null;
            try {
                cursor = database.query(
                        "tblIDNumbers",
                        new String[]{"CustomerNumber", "IDNumber", "DeviceDescription"},
                        sWhere,
                        null, null, null,
                        "CustomerNumber" + " ASC",
                        recLimit == 0 ? null : Integer.toString(recLimit));

                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    ApplianceData appliance = new ApplianceData();
                    appliance.setCustomerNumber   (Util.StringFixTextLength(cursor.getString(0), allColumns.get(columnType.CustomerNumber).maxLen));
                    appliance.setIDNumber         (Util.StringFixTextLength(cursor.getString(1), allColumns.get(columnType.IDNumber).maxLen));
                    appliance.setDeviceDescription(Util.StringFixTextLength(cursor.getString(2), allColumns.get(columnType.DeviceDescription).maxLen));
                    data.add(appliance);
                    cursor.moveToNext();
                    }
                cursor.close();
            } catch (Exception ex) {
                LogDump.ex("searchAllCustomersAppliancesData err! <" + sIDNumber + "> err: ", ex);
                if (cursor != null) cursor.close();
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Util.makeLogToast(context, context.getString(R.string.cannot_read_DB) + " " + repository.getDBName() + ":" + "tblIDNumbers", Toast.LENGTH_SHORT).show();
                        return;
                        }
                    });
                return data;
                }
            LogDump.i("searchAllCustomersAppliancesData ok n=" + data.size());
            }
        return data;
        }

    //----------------------------------------------------------------------------------------------------
    // read Appliance from appliances-db
    public ApplianceData getFoundApplianceByDescr(String sCustomerNumber,
            String sDeviceDescription) {
        // Matches the description case-insensitively through LOWER on both sides. A null customer
        // returns null without a log line.
        String sLogInfos = " sCustomerNumber=<" + Util.sLogNoNull(sCustomerNumber) + ">";
        sLogInfos += " sDescr=<" + Util.sLogNoNull(sDeviceDescription) + ">";
        SQLiteDatabase database = getDatabase();
        if (database == null || !database.isOpen()) {
            LogDump.e("getFoundApplianceByDescr err! DB not opened"+ sLogInfos);
            return null;
        }
        Cursor cursor = null;
        ApplianceData foundAppliance = null;
        String sWhere;
        if (sCustomerNumber == null) {
            return null;
        }

        sWhere = columnType.CustomerNumber + " = '" + Util.fixSqlParamText(sCustomerNumber) + "'";
        sWhere += " AND " +
                "LOWER(" + columnType.DeviceDescription + ") = LOWER('" + Util.fixSqlParamText(sDeviceDescription) + "')";
        // newest entry first if several match
        try {
            // When several rows share the description, descending Timestamp with LIMIT 1 picks the
            // most recently saved one.
            cursor = database.query("tblIDNumbers", allColumns_getNames(), sWhere, null, null, null, columnType.Timestamp + " DESC", "1");
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                foundAppliance = cursorToAppliance(cursor);
            }
            cursor.close();
        } catch (Exception ex) {
            LogDump.ex("Appl. DB getFound err! <" + sWhere + ">" + sLogInfos + " ex:", ex);
            if (cursor != null) cursor.close();
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Util.makeLogToast(context, context.getString(R.string.cannot_read_DB) + " " + repository.getDBName() + ":" + "tblIDNumbers", Toast.LENGTH_SHORT).show();
                    return;
                }
            });
        }

        if (foundAppliance == null)
            LogDump.i("getFoundApplianceByDescr OK not found" + sLogInfos);
        else
            LogDump.i("getFoundApplianceByDescr OK IDNumber=<" + foundAppliance.getIDNumber() + ">" + sLogInfos);

        return foundAppliance;
        }

    //----------------------------------------------------------------------------------------------------
    public long countAppliances(String sCustomerNumber) {
        // Counts one customer's rows, or all rows when the customer is null or empty. Returns -1
        // on a closed database or a query error, which getAllApplianceData and deleteApplianceData
        // treat as failure.
        LogDump.i("countAppliances sCustomerNumber=<" + Util.sLogNoNull(sCustomerNumber) + ">");
        SQLiteDatabase database = getDatabase();
        if (database == null || !database.isOpen()){
            LogDump.e("countAppliances err! DB not opened");
            return -1;
            }
        String sWhere = "";
        if (sCustomerNumber != null && !sCustomerNumber.isEmpty())
            sWhere = columnType.CustomerNumber + " = '" + Util.fixSqlParamText(sCustomerNumber) + "'";
        Cursor cursor = null;
        try {
            cursor = sWhere.isEmpty() ?
                database.rawQuery("select count(*) from " + "tblIDNumbers", new String[0]) :
                database.rawQuery("select count(*) from " + "tblIDNumbers" + " WHERE " + sWhere, new String[]{});
            cursor.moveToFirst();
            long count = cursor.getLong(0);
            cursor.close();
            LogDump.i("countAppliances n=" + count);
            return count;
        } catch (Exception ex) {
            LogDump.ex("countAppliances err! Where:<" + sWhere + "> err: ", ex);
            if (cursor != null) cursor.close();
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Util.makeLogToast(context, context.getString(R.string.cannot_read_DB) + " " + repository.getDBName() + ":" + "tblIDNumbers", Toast.LENGTH_SHORT).show();
                    return;
                }
            });
            return -1;
        }
    }

    //##############################################################################################
    //write

    //----------------------------------------------------------------------------------------------------
    public boolean saveApplianceData(ApplianceData actAppliance) {return saveApplianceData(actAppliance, false);}

    //----------------------------------------------------------------------------------------------------
    // save into appliances-db
    public boolean saveApplianceData(ApplianceData actAppliance, boolean keepIt) {
        // Inserts or updates one appliance, depending on whether a row with the same customer and
        // ID number exists. It changes actAppliance: the timestamp is set to now, and the group
        // type id may be cleared.
        LogDump.i("saveApplianceData CustomerNumber=<" + Util.StringFixNull(actAppliance.getCustomerNumber()) + ">, IDNumber=<" + Util.StringFixNull(actAppliance.getIDNumber()) + ">, keepGroupSelTypeId=<" + keepIt +">");
        SQLiteDatabase database = getDatabase();
        if (database == null || !database.isOpen()){
            LogDump.e("saveApplianceData err! DB not opened");
            return false;
            }
        // The modified flag is set before the write, so it stays set even if the write fails.
        DefaultRepository.databaseWasModified = true;
        // suppressRemark2Loading true keeps this lookup from saving again and recursing into this
        // method.
        ApplianceData tmpFoundAppliance = getFoundApplianceData(actAppliance.getCustomerNumber(), actAppliance.getIDNumber(), false, true);

        // Unless keepIt is set, the link of an existing record to an EUP device group is dropped
        // when the group cannot be found, when any column the group fixes differs from the stored
        // row, or when the 3-phase flag differs. A changed Manufacturer keeps the link, and a
        // changed Type clears it. New records keep their link.
        if (tmpFoundAppliance != null && !actAppliance.getEupGroupSelTypeId().isEmpty() && !keepIt) {
            EupDevGroupSelActivity.selItemClass selItem = EupDevGroupSelActivity.findGroupFromTypeId(actAppliance.getEupGroupSelTypeId());
            if (selItem != null){
                // check if any isFixedEupSetting setting has changed
                boolean isPartialFixed = false;
                for (Map.Entry<columnType, ApplianceDataSourceColumn> entry : allColumns.entrySet()) {
                    if (entry.getValue().getIsFixedEupSetting(entry.getKey(), selItem)
                            && !
                                (       ApplianceStringByType(tmpFoundAppliance, entry.getKey(), Util.FormatDateTimeMode.DB).
                                  equals(
                                        ApplianceStringByType(actAppliance, entry.getKey(), Util.FormatDateTimeMode.DB)
                                        )
                                )
                            )
                    {
                    isPartialFixed = true;
                    break;
                    }
                }

                if (SafetyTestApplication.isSettings_DB_flag_TESTING_3PH(actAppliance) !=
                    SafetyTestApplication.isSettings_DB_flag_TESTING_3PH(tmpFoundAppliance) ||
                    isPartialFixed
                    )
                    actAppliance.setEupDevGroupSelTypeId("");
                }
            else { // no group found
                actAppliance.setEupDevGroupSelTypeId("");
            }
        }

        ContentValues keyValues = new ContentValues();
        // Called for its effect on actAppliance; the boolean result is not used here.
        SafetyTestApplication.checkAppVersionIn_Settings_DB_flag(actAppliance);

        // The timestamp is set before the column loop so the new time is part of the written
        // values.
        actAppliance.setTimestamp(Util.getDateNow(true));
        for (Map.Entry<columnType, ApplianceDataSourceColumn> entry : allColumns.entrySet()) {
            // For an update the key columns are left out, so this method never changes a stored
            // customer or ID number. An insert writes them.
            if (tmpFoundAppliance != null && (entry.getKey() == columnType.CustomerNumber || entry.getKey() == columnType.IDNumber))
                continue;
            keyValues.put(entry.getValue().columnName, ApplianceStringByType(actAppliance,  entry.getKey(), Util.FormatDateTimeMode.DB));
            }

        // The application's modified-appliance state is updated only when the record belongs to
        // the last selected customer.
        if (actAppliance.getCustomerNumber().equals(SafetyTestApplication.getLastCustomerNumber()))
            SafetyTestApplication.setApplianceModified(actAppliance);

        boolean bRet = false;

        String sWhere = columnType.CustomerNumber + " = '" + Util.fixSqlParamText( actAppliance.getCustomerNumber()) + "'" +
                    " AND " + columnType.IDNumber + " = '" + Util.fixSqlParamText( actAppliance.getIDNumber()) + "'";

        if (tmpFoundAppliance != null) {// UPDATE: existing record
            try {
                // update returns the number of changed rows, and insert returns the new row id or
                // -1, so both success tests require a positive value.
                if (database.update("tblIDNumbers", keyValues, sWhere, null) > 0)
                    bRet = true;
               } catch(SQLException sqlEx){
                    LogDump.ex("saveApplianceData DB update err! <" + sWhere + "> err: ", sqlEx);
               } catch(Exception ex){
                    LogDump.ex("saveApplianceData DB update err! <" + sWhere + "> err: ", ex);
                }
            }
        else { // INSERT: add
            try{
                if (database.insert("tblIDNumbers", null, keyValues) > 0)
                    bRet = true;
                } catch(SQLException sqlEx){
                    LogDump.ex("saveApplianceData DB insert err! <" + sWhere + "> err: ", sqlEx);
                } catch(Exception ex){
                    LogDump.ex("saveApplianceData DB insert err! <" + sWhere + "> err: ", ex);
                }
            }

        LogDump.i("saveApplianceData = " + (bRet ? "OK" : "ERR"));
        return bRet;
        }

    //----------------------------------------------------------------------------------------------------
    public boolean saveApplianceDataBack(ApplianceData actAppliance) {
        // Updates an existing record without the group and timestamp handling of
        // saveApplianceData. The stored Timestamp is whatever actAppliance carries,
        // DefaultRepository.databaseWasModified is not set, and setApplianceModified is called for
        // any customer. The existence check goes through the two-argument lookup, which may itself
        // save the found record as described there.
        LogDump.i("saveApplianceDataBack CustomerNumber=<" + Util.StringFixNull(actAppliance.getCustomerNumber()) + ">, IDNumber=<" + Util.StringFixNull(actAppliance.getIDNumber()) + ">");
        SQLiteDatabase database = getDatabase();
        if (database == null || !database.isOpen()){
            LogDump.e("saveApplianceDataBack err! DB not opened");
            return false;
            }

        // exists
        if (getFoundApplianceData(actAppliance.getCustomerNumber(), actAppliance.getIDNumber()) == null){
            LogDump.e("saveApplianceDataBack err records doesn't exist");
            return false;
            }

        ContentValues keyValues = new ContentValues();
        // Key columns are skipped, so only the non-key fields of the matched row change.
        for (Map.Entry<columnType, ApplianceDataSourceColumn> entry : allColumns.entrySet()) {
            if (entry.getKey() == columnType.CustomerNumber || entry.getKey() == columnType.IDNumber)
                continue;
            keyValues.put(entry.getValue().columnName, ApplianceStringByType(actAppliance,  entry.getKey(), Util.FormatDateTimeMode.DB));
            }

        SafetyTestApplication.setApplianceModified(actAppliance);

        boolean bRet = false;

        String sWhere = columnType.CustomerNumber + " = '" + Util.fixSqlParamText( actAppliance.getCustomerNumber()) + "'" +
                " AND " + columnType.IDNumber + " = '" + Util.fixSqlParamText( actAppliance.getIDNumber()) + "'";
        try {
            if (database.update("tblIDNumbers", keyValues, sWhere, null) > 0)
                bRet = true;
            } catch(SQLException sqlEx){
                LogDump.ex("saveApplianceDataBack DB update err! <" + sWhere + "> err: ", sqlEx);
            } catch(Exception ex){
                LogDump.ex("saveApplianceDataBack DB update err! <" + sWhere + "> err: ", ex);
            }
        LogDump.i("saveApplianceDataBack " + (bRet ? "OK" : "ERR"));
        return bRet;
        }

    //----------------------------------------------------------------------------------------------------
    public boolean deleteApplianceData(String sCustomerNumber, String sIDNumber, DeleteApplianceMode deleteApplianceMode) {
        // An empty ID is treated like null and means every appliance of the customer. In
        // big-database mode that is refused, and a whole-customer delete always runs as
        // DEL_APP_MODE_DEL_ALL.
        LogDump.i("deleteApplianceData, sCustomerNumber=<" + Util.StringFixNull(sCustomerNumber) + ">" + ", sIDNumber=<" + Util.StringFixNull(sIDNumber) + ">" + ", deleteApplianceMode=<" + deleteApplianceMode + ">");

        String putIDNumber = sIDNumber != null && sIDNumber.isEmpty() ? null : sIDNumber;
        if (AppliancesActivity.getUseBigDatabaseIDNumbers() && putIDNumber == null){
            LogDump.e("deleteApplianceData DB delete err! big DB and no ID");
            return false;
        }
        SQLiteDatabase database = getDatabase();
        if (database == null || !database.isOpen()){
            LogDump.e("deleteApplianceData DB delete err! DB not opened");
            return false;
            }

        // The modified flag is set before the null-customer check, so it is set even when that
        // check fails.
        DefaultRepository.databaseWasModified = true;

        if (sCustomerNumber == null) {
            LogDump.e("deleteApplianceData DB delete err! internal!?");
            return false;
            }
        if (putIDNumber == null)
            deleteApplianceMode = DeleteApplianceMode.DEL_APP_MODE_DEL_ALL;
        List<ApplianceData> foundAppliances;
        // This whole-customer read is not narrowed by the big-database ID list, because that mode
        // has already returned above when no ID is given.
        if (putIDNumber == null) {
            foundAppliances = getAllApplianceData(sCustomerNumber, null);
            if (foundAppliances == null){
                LogDump.e("deleteApplianceData DB delete err! cannot read DB");
                return false;
                }
            }
        else{
            foundAppliances = new ArrayList<>();
            // add Appliance if exists
            ApplianceData foundAppliance = getFoundApplianceData(sCustomerNumber, putIDNumber);
            if (foundAppliance != null)
                foundAppliances.add(foundAppliance);
            }
        // A null ID forces DEL_ALL, so this branch always has an ID. A leading "!" is added only
        // if missing, so "Drill" becomes "!Drill" and "!Drill" stays as it is. The record is then
        // saved with nothing else changed.
        if (deleteApplianceMode == DeleteApplianceMode.DEL_APP_MODE_MARK_TO_DEL){
            // mark to del only
            ApplianceData actAppliance = getFoundApplianceData(sCustomerNumber, putIDNumber);
            if (actAppliance != null) {
                String devDescr = actAppliance.getDeviceDescription();
                if (!devDescr.startsWith("!")) {
                    devDescr = "!" + devDescr;
                    actAppliance.setDeviceDescription(devDescr);
                    }
                if (!saveApplianceData(actAppliance)){
                    LogDump.e("deleteApplianceData DB delete err! can't save org <" + actAppliance.getCustomerNumber() + "><" + actAppliance.getIDNumber() + ">");
                    return false;
                    }
                }
            }
        else{

            // Test results and photo files are deleted only for DEL_ALL and
            // DEL_PICTURES_AND_EXCLAMATION.
            boolean deleteTestResults = deleteApplianceMode == DeleteApplianceMode.DEL_APP_MODE_DEL_ALL ||
                                        deleteApplianceMode == DeleteApplianceMode.DEL_APP_MODE_DEL_PICTURES_AND_EXCLAMATION;
            // delete pic
            if (deleteTestResults){
                boolean allPicturesfound = true;
                for (ApplianceData tmpAppliance : foundAppliances)
                    if (!Util.deletePhotoFileList(context, tmpAppliance.getPictures()))
                        allPicturesfound = false;
                // Missing photos only raise a toast; the deletion continues.
                if (!allPicturesfound) {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Util.makeLogToast(context, context.getString(R.string.notAllPicturesFound), Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                }
            // delete results-header
            TestResultHeaderDataSource tmptestResultHeaderDataSource = new TestResultHeaderDataSource(context, repository);
            // Result headers are removed for each collected appliance before the row itself. The
            // first failure stops with false and leaves earlier deletions in place.
            for (ApplianceData appliance : foundAppliances){
                if (!tmptestResultHeaderDataSource.deleteTestResultHeaderData(appliance.getCustomerNumber(), appliance.getIDNumber(), null, deleteTestResults)){
                    LogDump.e("deleteApplianceData DB delete err! can't delete result-header <" +
                                appliance.getCustomerNumber() + "><" + appliance.getIDNumber() + ">");
                    return false;
                    }
                }
            // The exclamation modes keep the row. One existing "!" is stripped and one is added,
            // so "Drill" and "!Drill" both become "!Drill". Test date, result, next date, test
            // number and picture list are then reset before saving, and the picture list is
            // cleared even when the files were kept.
            if (deleteApplianceMode == DeleteApplianceMode.DEL_APP_MODE_LEAVE_PICTURES_AND_EXCLAMATION || deleteApplianceMode == DeleteApplianceMode.DEL_APP_MODE_DEL_PICTURES_AND_EXCLAMATION){
                ApplianceData actAppliance = getFoundApplianceData(sCustomerNumber, putIDNumber);
                if (actAppliance != null) {
                    String devDescr = actAppliance.getDeviceDescription();
                    actAppliance.setDeviceDescription(
                        "!" +
                        (devDescr.startsWith("!") ?
                            devDescr.substring(1) :
                            devDescr
                            )
                        );
                    actAppliance.setLastTest(null);
                    actAppliance.setTestResult("");
                    actAppliance.setNextTest(null);
                    actAppliance.setTestNumber("0");

                    actAppliance.setPictures("");

                    if (!saveApplianceData(actAppliance)){
                        LogDump.e("deleteApplianceData DB delete err! can't save org <" + actAppliance.getCustomerNumber() + "><" + actAppliance.getIDNumber() + ">");
                        return false;
                        }
                    }
                }
            else { // delete appliance too
                String sWhere = columnType.CustomerNumber + " = '" + Util.fixSqlParamText(sCustomerNumber) + "'";
                long count;
                // For a whole customer the expected count is read first, and 0 rows ends early
                // with success. For a single ID, a row that is already missing also counts as
                // success.
                if (putIDNumber == null) {
                    count = countAppliances(sCustomerNumber);
                    if (count < 0){
                        LogDump.e("deleteApplianceData countAppliances err");
                        return false;
                        }

                    if (count == 0){
                        LogDump.i("deleteApplianceData ok");
                        return true;
                        }

                    }
                else{
                    sWhere += " AND " + columnType.IDNumber + " = '" + Util.fixSqlParamText(putIDNumber) + "'";
                    if (getFoundApplianceData(sCustomerNumber, putIDNumber) == null){
                        LogDump.i("deleteApplianceData ok");
                        return true;
                        }
                    count = 1;
                    }
                try {
                    int n = database.delete("tblIDNumbers", sWhere, null);
                    // Fewer deleted rows than expected is reported as failure, although the result
                    // headers are already gone at this point.
                    if (n < count){
                        LogDump.e("deleteApplianceData DB delete err! not all deleted " + n + " of " + count +  " <" + sWhere + ">");
                        return false;
                        }
                } catch(Exception ex) {
                    LogDump.ex("deleteApplianceData DB delete err! <" + sWhere + "> err: ", ex);
                    return false;
                }
            }
        }
        
        LogDump.i("deleteApplianceData ok");
        return true;
        }

    //----------------------------------------------------------------------------------------------------
    public boolean copyApplianceData(String sCustomerNumberSrc, String sCustomerNumberDst, String sIDNumber) {
        LogDump.i("copyApplianceData, sCustomerNumberSrc=<" + Util.StringFixNull(sCustomerNumberSrc) + ">" + ", sCustomerNumberDst=<" + Util.StringFixNull(sCustomerNumberDst) + ">" + ", sIDNumber=<" + Util.StringFixNull(sIDNumber) + ">");
        // Only empty strings are rejected here; null values pass this check.
        if (sCustomerNumberSrc != null && sCustomerNumberSrc.isEmpty() || sCustomerNumberDst != null && sCustomerNumberDst.isEmpty() ||
            sIDNumber != null && sIDNumber.isEmpty()){
            LogDump.e("copyApplianceData err empty params");
            return false;
            }
        SQLiteDatabase database = getDatabase();
        if (database == null || !database.isOpen()){
            LogDump.e("copyApplianceData DB not opened");
            return false;
            }
        DefaultRepository.databaseWasModified = true;

        // The found record is given the destination customer and saved. This inserts it, or
        // updates an existing destination row with the same ID.
        ApplianceData foundAppliance = getFoundApplianceData(sCustomerNumberSrc, sIDNumber);
        if (foundAppliance == null){
            LogDump.e("copyApplianceData err can't find appliance");
            return false;
            }

        foundAppliance.setCustomerNumber(sCustomerNumberDst);
        if (!saveApplianceData(foundAppliance)){
            LogDump.e("copyApplianceData err can't save appliance");
            return false;
            }
        TestResultHeaderDataSource testResultHeaderDataSource = new TestResultHeaderDataSource(context, repository);
        if (!testResultHeaderDataSource.CopyTestResultHeaderData(sCustomerNumberSrc, sCustomerNumberDst, sIDNumber)) {
            LogDump.e("copyApplianceData err can't copy results & header");
            // The rollback mode keeps photo files because the copied row carries the source's
            // picture list; deleting those files would also remove the source's photos.
            deleteApplianceData(sCustomerNumberDst, sIDNumber, DeleteApplianceMode.DEL_APP_MODE_LEAVE_PICTURES); // roll back
            return false;
            }

        LogDump.i("copyApplianceData ok");
        return true;
        }
    }
