/*
 * Builds the field data for a test report: for one customer and one or more appliances with their
 * test numbers, it produces a list of maps from template field number to display text, plus a list
 * of test numbers, wrapped in a PmTree. makePmTree first checks the input and decides between list
 * mode, where empty test numbers mean each appliance's stored last-test data is used, and protocol
 * mode, where each test's header and measurement items are read from the database. For each test
 * it works out norm and profile, then walks the static pmItemParams table in order; each entry
 * fills one field from a computed rule, a customer, appliance or header column, or the measurement
 * items. Visual check items split a test into a header map plus one map per item. As a side effect
 * the method sets the last PDF template on SafetyTestApplication, and a DbReadCallback can track
 * progress and cancel the build.
 */
package de.quavinex.bluetooth1st.pm;

import static de.quavinex.bluetooth1st.pm.PmProcessingFieldCodes.*;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.activity.DbSyncActivity;
import de.quavinex.bluetooth1st.activity.FullScreenActivity;
import de.quavinex.bluetooth1st.activity.SafetyTestApplication;
import de.quavinex.bluetooth1st.adapter.ApplianceSettingsListAdapter;
import de.quavinex.bluetooth1st.db.ApplianceData;
import de.quavinex.bluetooth1st.db.ApplianceDataSource;
import de.quavinex.bluetooth1st.db.CustomerData;
import de.quavinex.bluetooth1st.db.CustomerDataSource;
import de.quavinex.bluetooth1st.db.DbReadCallback;
import de.quavinex.bluetooth1st.db.DefaultRepository;
import de.quavinex.bluetooth1st.db.IDNumberCaptionsDataSource;
import de.quavinex.bluetooth1st.db.MeasurementDatabaseData;
import de.quavinex.bluetooth1st.db.TestResultHeaderData;
import de.quavinex.bluetooth1st.db.TestResultHeaderDataSource;
import de.quavinex.bluetooth1st.db.TestResultItemData;
import de.quavinex.bluetooth1st.db.TestResultItemDataSource;
import de.quavinex.bluetooth1st.enumerate.ApplianceNormType;
import de.quavinex.bluetooth1st.enumerate.ApplianceProfileType;
import de.quavinex.bluetooth1st.enumerate.ApplianceProfileTypeNormProc;
import de.quavinex.bluetooth1st.enumerate.ApplianceSettingType;
import de.quavinex.bluetooth1st.enumerate.Languages;
import de.quavinex.bluetooth1st.enumerate.MeasurementSettingType;
import de.quavinex.bluetooth1st.enumerate.MeterType;
import de.quavinex.bluetooth1st.enumerate.ProcedureNameType;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Has only static members; the pmItemParams table decides which fields are filled and from where,
 * and makePmTree applies it to every test.
 */
public class PmTreeMaker {

    /**
     * Describes how one template field gets its text. Each constructor sets one source, and
     * makePmTree checks them in a fixed order: jsonMode, then customer column, appliance column,
     * header column, then the measurement type list. So an entry that somehow had two sources
     * would use only the first of these. Fields not set by the chosen constructor keep their
     * declared defaults: null columns, no default string, anyProfile.
     */
    private static class PmItemParam {
        /**
         * makePmTree checks these restrictions only for entries that read measurement items.
         * Customer, appliance, header and jsonMode entries are not filtered by profile here. An
         * entry whose profile does not match is skipped entirely, so even its defaultString is not
         * written.
         */
        public enum OnlyProfile {
            anyProfile,                 //keine Einschränkung im Profil
            onlyProfileVerl,            //nur für Verlängerungsleitung
            onlyProfileNotVerl,         //nur für nicht Verlängerungsleitung
            onlyProfileCaravan,         //nur für Caravan
            onlyProfileNotCaravan,      //nur für nicht Caravan
            onlyProfileNotVisual,        //nur nicht für Profil Visual
            onlyProfileVisual        //nur  für Profil Visual
        }
        /**
         * Its single value is only a tag that picks the constructor for computed fields; the
         * constructor turns it into the boolean jsonMode.
         */
        public enum JsonMode {
            jsonMode
        }
        /**
         * Key in the output map. Several table entries share a key, such as 3, 4, 151, 125 and
         * 453. Because entries are applied in table order and only non-empty text is stored, a
         * later entry with text replaces an earlier one, while a later empty result leaves the
         * earlier value in place.
         */
        public int fieldNo;//Template field number
        public CustomerDataSource.columnType customerTypeCol = null;
        public ApplianceDataSource.columnType applianceTypeCol = null;
        public TestResultHeaderDataSource.columnType resultHeaderTypCol = null;
        public TestResultItemDataSource.columnType resultItemTypCol = null;
        /**
         * When true, makePmTree computes the value from the fieldNo in code and ignores every
         * column field of this entry.
         */
        public boolean jsonMode = false;
        /**
         * anyVal takes the first listed type that has an item. getMin and getMax compare the
         * numeric Result of all listed types that have items and keep the smallest or largest.
         * andOK combines the OK flags of all listed types into "OK", "F" or nothing.
         */
        public enum ListMode {
            andOK, anyVal, getMin, getMax
        }
        /**
         * Read only for entries with a measurement type list.
         */
        public ListMode listMode;
        /**
         * Order matters for anyVal: the first type with a matching item wins, even when later
         * types also have items.
         */
        public MeasurementDatabaseData.MeasurementDatabaseDataType [] mDataTypeList = null;
        /**
         * Used only when the entry's evaluation ends with an empty string. An entry skipped by a
         * profile check gets no default.
         */
        public String defaultString = null;
        public OnlyProfile onlyProfile = OnlyProfile.anyProfile;

        public PmItemParam(int fieldNo,
                              CustomerDataSource.columnType customerTypeCol) {
            this.fieldNo = fieldNo;
            this.customerTypeCol = customerTypeCol;
        }
        public PmItemParam(int fieldNo,
                           ApplianceDataSource.columnType applianceTypeCol) {
            this.fieldNo = fieldNo;
            this.applianceTypeCol = applianceTypeCol;
        }
        public PmItemParam(int fieldNo,
                           TestResultHeaderDataSource.columnType resultHeaderTypCol) {
            this.fieldNo = fieldNo;
            this.resultHeaderTypCol = resultHeaderTypCol;
        }
        /**
         * Sets no column, so in makePmTree only the jsonMode branch can give this entry a value.
         */
        public PmItemParam(int fieldNo,
                           JsonMode jm) {
            this.fieldNo = fieldNo;
            this.jsonMode = jm.equals(JsonMode.jsonMode);
        }

        /**
         * Leaves resultItemTypCol null. That only fits andOK, which reads OK flags directly;
         * anyVal, getMin and getMax would switch on the null column.
         */
        public PmItemParam(int fieldNo, MeasurementDatabaseData.MeasurementDatabaseDataType [] mDataTypeList,
                           ListMode listMode) {
            this.fieldNo = fieldNo;
            this.mDataTypeList = mDataTypeList;
            this.listMode = listMode;
        }
        /**
         * List of measurement types with an explicit result column and no profile restriction.
         */
        public PmItemParam(int fieldNo, MeasurementDatabaseData.MeasurementDatabaseDataType [] mDataTypeList,
                           ListMode listMode, TestResultItemDataSource.columnType resultItemTypCol) {
            this.fieldNo = fieldNo;
            this.resultItemTypCol = resultItemTypCol;
            this.mDataTypeList = mDataTypeList;
            this.listMode = listMode;
        }
        /**
         * Same as the two-argument list form plus a profile restriction. The table uses it for the
         * andOK visual summary over SICHT1 to SICHT6, which is not read for the Visual profile.
         */
        public PmItemParam(int fieldNo, MeasurementDatabaseData.MeasurementDatabaseDataType [] mDataTypeList,
                           ListMode listMode, OnlyProfile onlyProfile) {
            this.fieldNo = fieldNo;
            this.mDataTypeList = mDataTypeList;
            this.listMode = listMode;
            this.onlyProfile = onlyProfile;
        }
        /**
         * Full list form: several types, a list mode, a result column and a profile restriction,
         * as used by the RPE/RPE_MORE getMax entries.
         */
        public PmItemParam(int fieldNo, MeasurementDatabaseData.MeasurementDatabaseDataType [] mDataTypeList,
                           ListMode listMode, TestResultItemDataSource.columnType resultItemTypCol,
                           OnlyProfile onlyProfile) {
            this.fieldNo = fieldNo;
            this.resultItemTypCol = resultItemTypCol;
            this.mDataTypeList = mDataTypeList;
            this.listMode = listMode;
            this.onlyProfile = onlyProfile;
        }

        /**
         * Wraps one type in a one-element list and forces anyVal, so the entry shows the chosen
         * column of the first item of that type, if there is one.
         */
        public PmItemParam(int fieldNo, MeasurementDatabaseData.MeasurementDatabaseDataType mDataType,
                           TestResultItemDataSource.columnType resultItemTypCol) {
            this.fieldNo = fieldNo;
            this.resultItemTypCol = resultItemTypCol;
            this.mDataTypeList = new MeasurementDatabaseData.MeasurementDatabaseDataType[] {mDataType};
            this.listMode = ListMode.anyVal;
        }
        /**
         * Single-type form with a fallback string. The table uses "-" for the SICHT entries, so a
         * missing or empty OK shows "-" unless the profile filter skipped the entry.
         */
        public PmItemParam(int fieldNo, MeasurementDatabaseData.MeasurementDatabaseDataType mDataType,
                           TestResultItemDataSource.columnType resultItemTypCol, String defaultString) {
            this.fieldNo = fieldNo;
            this.resultItemTypCol = resultItemTypCol;
            this.mDataTypeList = new MeasurementDatabaseData.MeasurementDatabaseDataType[] {mDataType};
            this.listMode = ListMode.anyVal;
            this.defaultString = defaultString;
        }
        /**
         * Single-type form with a profile restriction, used for the caravan-only and
         * extension-cable-only measurement fields.
         */
        public PmItemParam(int fieldNo, MeasurementDatabaseData.MeasurementDatabaseDataType mDataType,
                           TestResultItemDataSource.columnType resultItemTypCol, OnlyProfile onlyProfile) {
            this.fieldNo = fieldNo;
            this.resultItemTypCol = resultItemTypCol;
            this.mDataTypeList = new MeasurementDatabaseData.MeasurementDatabaseDataType[] {mDataType};
            this.listMode = ListMode.anyVal;
            this.onlyProfile = onlyProfile;
        }
        /**
         * Single-type form with both a fallback string and a profile restriction. The filter runs
         * first, so a profile mismatch wins over the fallback.
         */
        public PmItemParam(int fieldNo, MeasurementDatabaseData.MeasurementDatabaseDataType mDataType,
                           TestResultItemDataSource.columnType resultItemTypCol, String defaultString,
                           OnlyProfile onlyProfile) {
            this.fieldNo = fieldNo;
            this.resultItemTypCol = resultItemTypCol;
            this.mDataTypeList = new MeasurementDatabaseData.MeasurementDatabaseDataType[] {mDataType};
            this.listMode = ListMode.anyVal;
            this.defaultString = defaultString;
            this.onlyProfile = onlyProfile;
        }
    }

    /**
     * Field table applied in this order to every test. Order matters: for 453 the computed value
     * comes first and the Overvoltage column entry replaces it whenever that column has text. The
     * RSL fields 3, 4 and 151 have pairs with opposite caravan restrictions, so only one of each
     * pair applies. Both 125 entries can fire, and the VISUAL one wins if it has text. The two
     * visual entries (372, 373) stay at the end, because the first non-empty one closes the header
     * map and starts the per-item list.
     */
    private static final PmItemParam[] pmItemParams = {
            new PmItemParam(MT5_ID_DATE, TestResultHeaderDataSource.columnType.TestDate),//22
            new PmItemParam(MT5_SPEC_DATETIME, TestResultHeaderDataSource.columnType.TestDate),//1007
            new PmItemParam(MT5_ID_CUSTOMER, CustomerDataSource.columnType.CustomerName),//28
            new PmItemParam(MT5_STRASSE, CustomerDataSource.columnType.Street),//29
            new PmItemParam(MT5_POST, CustomerDataSource.columnType.ZIP),//30
            new PmItemParam(MT5_ID_ORT, CustomerDataSource.columnType.City),//31
            new PmItemParam(MT5_KNUMMER, CustomerDataSource.columnType.CustomerNumber),//50
            new PmItemParam(MT5_AUFTRAG, TestResultHeaderDataSource.columnType.OrderNumber),//51
            new PmItemParam(MT5_ID_S3N_Prufer, TestResultHeaderDataSource.columnType.TestingPerson),//255
            new PmItemParam(MT5_ID_GERAT, ApplianceDataSource.columnType.DeviceDescription),//24
            new PmItemParam(MT5_ID_GERAT_TITLE, ApplianceDataSource.columnType.DeviceDescription),//1008
            new PmItemParam(MT5_ID_MANUF, ApplianceDataSource.columnType.Manufacturer),//25
            new PmItemParam(MT5_ID_MANUF_TITLE, ApplianceDataSource.columnType.Manufacturer),//1009
            new PmItemParam(MT5_ID_NR, ApplianceDataSource.columnType.IDNumber),//27
            new PmItemParam(MT5_ID_KLASS, TestResultHeaderDataSource.columnType.ProcedureName),//110
            new PmItemParam(MT5_ID_TYPE, ApplianceDataSource.columnType.Type),//26
            new PmItemParam(MT5_ID_TYPE_TITLE, ApplianceDataSource.columnType.Type),//1010
            new PmItemParam(MT5_ID_S3N_FactoryNumber, ApplianceDataSource.columnType.FactoryNumber),//370
            new PmItemParam(MT5_ID_S3N_FactoryNumber_TITLE, ApplianceDataSource.columnType.FactoryNumber),//1011
            new PmItemParam(MT5_ID_Abteilung, ApplianceDataSource.columnType.Location),//32
            new PmItemParam(MT5_ID_Abteilung_TITLE, ApplianceDataSource.columnType.Location),//1012
            new PmItemParam(MT5_ID_MHT_KENNZEICHEN, ApplianceDataSource.columnType.User1),//419 User1 filled
            new PmItemParam(MT5_ID_M_USER1_VAL, ApplianceDataSource.columnType.User1),//421 "User1:"
            new PmItemParam(MT5_ID_M_USER1_TITLE, ApplianceDataSource.columnType.User1),//420 User1 caption
            new PmItemParam(MT5_ID_M_USER2_VAL, ApplianceDataSource.columnType.User2),//423 User2 filled
            new PmItemParam(MT5_ID_M_USER2_TITLE, ApplianceDataSource.columnType.User2),//422 "User2:"
            new PmItemParam(MT5_ID_M_USER3_VAL, ApplianceDataSource.columnType.User3),//425 User3 filled
            new PmItemParam(MT5_ID_M_USER3_TITLE, ApplianceDataSource.columnType.User3),//424 "User3:"
            new PmItemParam(MT5_ID_M_SUBSTANDARD_VAL, ApplianceDataSource.columnType.SubStandard),//459
            new PmItemParam(MT5_ID_M_SUBSTANDARD_TITLE, ApplianceDataSource.columnType.SubStandard),//458
            new PmItemParam(MT5_ID_M_POWER_VAL, ApplianceDataSource.columnType.Power),//461
            new PmItemParam(MT5_ID_M_POWER_TITLE, ApplianceDataSource.columnType.Power),//460
            new PmItemParam(MT5_ID_S3N_MNorm, TestResultHeaderDataSource.columnType.ProcedureName),//258
            new PmItemParam(MT5_ID_S3N_MNorm_TITLE, ApplianceDataSource.columnType.Standard),//1013
            new PmItemParam(MT5_ID_S3N_Messungtype, TestResultHeaderDataSource.columnType.ProcedureName),//220
            new PmItemParam(MT5_ID_S3N_Messungtype_TITLE, ApplianceDataSource.columnType.ProcedureName),//1014
            new PmItemParam(MT5_ID_S3N_TesterSN, TestResultHeaderDataSource.columnType.TesterSerialNumber),//257
            new PmItemParam(MT5_ID_S3N_TesterDev, TestResultHeaderDataSource.columnType.SecutestIDString),//330
            new PmItemParam(MT5_ID_S3N_TesterVer, TestResultHeaderDataSource.columnType.SecutestSoftwareVersion),//369
            new PmItemParam(MT5_SPEC_MANUAL_MODE, TestResultHeaderDataSource.columnType.SecutestIDString),//1002
            new PmItemParam(MT5_PPERIOD, ApplianceDataSource.columnType.TestInterval),//312
            new PmItemParam(MT5_TEST_DATE_NEXT, ApplianceDataSource.columnType.NextTest),//68
            new PmItemParam(MT5_APPL_PRUF_OK, TestResultHeaderDataSource.columnType.TestResult),//1003
            new PmItemParam(MT5_APPL_PRUF_DATE, TestResultHeaderDataSource.columnType.TestDate),//1004
            new PmItemParam(MT5_ID_S3N_Bemerkung, TestResultHeaderDataSource.columnType.Remark),//254
            new PmItemParam(MT5_ID_S3N_Schlange, ApplianceDataSource.columnType.CableLength),//221
            new PmItemParam(MT5_ID_S3N_Querschnitt, ApplianceDataSource.columnType.CableCrossection),//222
            new PmItemParam(MT5_ID_S3N_Heizlst, ApplianceDataSource.columnType.HeatingPower),//223
            new PmItemParam(MT5_ID_S3N_RPE_ON, ApplianceDataSource.columnType.PETest),//275
            new PmItemParam(MT5_ID_S3N_Riso_ON, ApplianceDataSource.columnType.InsulationTest),//277
            new PmItemParam(MT5_ID_S3N_Leitf_ON, ApplianceDataSource.columnType.IsolatedParts),//279
            new PmItemParam(MT5_ID_S3N_ELV_Teile, ApplianceDataSource.columnType.ELV),//332
            new PmItemParam(MT5_ID_S3N_Varistor_ON, ApplianceDataSource.columnType.Overvoltage),//334
            new PmItemParam(MT5_ID_S3N_MorePE_ON, ApplianceDataSource.columnType.PEParts),//276
            new PmItemParam(MT5_ID_S3N_Verdr_ON, ApplianceDataSource.columnType.Wiring),//278
            new PmItemParam(MT5_ID_S3N_AnwTeile, ApplianceDataSource.columnType.AppliedParts),//280
            new PmItemParam(MT5_ID_JSON_PolarityChange, PmItemParam.JsonMode.jsonMode),//451 - Umpolungsmessung true/false
            new PmItemParam(MT5_ID_JSON_AppVersion, PmItemParam.JsonMode.jsonMode),//452 - H_scannerver
            new PmItemParam(MT5_ID_JSON_IdiffLim10mA, PmItemParam.JsonMode.jsonMode),//453 - Beruecksichtigung von Magnetkopplung true/false
            new PmItemParam(MT5_ID_JSON_Phase, PmItemParam.JsonMode.jsonMode),//456 - Phasenanzahl der Eliminatoren
            new PmItemParam(MT5_ID_JSON_Connection, PmItemParam.JsonMode.jsonMode),//455 - Vor-Ort-Messung true/false
            new PmItemParam(MT5_ID_JSON_MitZange, PmItemParam.JsonMode.jsonMode),//454 - Strommessung (SKi Zange) true/false
            new PmItemParam(MT5_ID_JSON_PRCDS, ApplianceDataSource.columnType.PRCDS),//457 - Fehlerstroem-Schutzorgan-Selektivitaet
            new PmItemParam(MT5_ID_JSON_IdiffLim10mA, ApplianceDataSource.columnType.Overvoltage),//453 - Ueberspannung / wird ueberschrieben
            new PmItemParam(MT5_ID_S3N_RCD_type, ApplianceDataSource.columnType.RCDType),//298 - Fehlerstromschutzschalter Typ
            new PmItemParam(MT5_ID_S3N_RCD_IN, ApplianceDataSource.columnType.RCDIDN),//299 - FI IDN
            new PmItemParam(MT5_ID_M_FUNT_OK, MeasurementDatabaseData.MeasurementDatabaseDataType.FUNK_OK,
                    TestResultItemDataSource.columnType.OK),//150, OK?
            new PmItemParam(MT5_ID_M_PRUF_OK, TestResultHeaderDataSource.columnType.TestResult),//159
            new PmItemParam(MT5_ID_M_RSL_VAL, new MeasurementDatabaseData.MeasurementDatabaseDataType [] {
                    MeasurementDatabaseData.MeasurementDatabaseDataType.RPE,
                    MeasurementDatabaseData.MeasurementDatabaseDataType.RPE_MORE},
                    PmItemParam.ListMode.getMax, TestResultItemDataSource.columnType.Result,
                    PmItemParam.OnlyProfile.onlyProfileNotCaravan),//3
            new PmItemParam(MT5_ID_M_RSL_LIM, new MeasurementDatabaseData.MeasurementDatabaseDataType [] {
                    MeasurementDatabaseData.MeasurementDatabaseDataType.RPE,
                    MeasurementDatabaseData.MeasurementDatabaseDataType.RPE_MORE},
                    PmItemParam.ListMode.getMax, TestResultItemDataSource.columnType.Max,
                    PmItemParam.OnlyProfile.onlyProfileNotCaravan),//4
            new PmItemParam(MT5_ID_M_RSL_OK, new MeasurementDatabaseData.MeasurementDatabaseDataType [] {
                    MeasurementDatabaseData.MeasurementDatabaseDataType.RPE,
                    MeasurementDatabaseData.MeasurementDatabaseDataType.RPE_MORE},
                    PmItemParam.ListMode.getMax, TestResultItemDataSource.columnType.OK,
                    PmItemParam.OnlyProfile.onlyProfileNotCaravan),//151
            new PmItemParam(MT5_ID_M_RSL_10A, new MeasurementDatabaseData.MeasurementDatabaseDataType [] {
                    MeasurementDatabaseData.MeasurementDatabaseDataType.RPE,
                    MeasurementDatabaseData.MeasurementDatabaseDataType.RPE_MORE},
                    PmItemParam.ListMode.anyVal, TestResultItemDataSource.columnType.Parameter3),//438
            new PmItemParam(MT5_ID_JSON_RPE_CABLE_V, MeasurementDatabaseData.MeasurementDatabaseDataType.RPE,
                    TestResultItemDataSource.columnType.Result, PmItemParam.OnlyProfile.onlyProfileNotVerl),//439 Schutzleiterstrom Messergebnis
            new PmItemParam(MT5_ID_JSON_RPE_CABLE_L, MeasurementDatabaseData.MeasurementDatabaseDataType.RPE,
                    TestResultItemDataSource.columnType.Max, PmItemParam.OnlyProfile.onlyProfileNotVerl),//440  Schutzleiterstrom Max
            new PmItemParam(MT5_ID_JSON_RPE_CABLE_O, MeasurementDatabaseData.MeasurementDatabaseDataType.RPE,
                    TestResultItemDataSource.columnType.OK, PmItemParam.OnlyProfile.onlyProfileNotVerl),//441  Schutzleiterstrom OKNotOK
            new PmItemParam(MT5_ID_JSON_RPE_EXT_V, MeasurementDatabaseData.MeasurementDatabaseDataType.RPE,
                    TestResultItemDataSource.columnType.Result, PmItemParam.OnlyProfile.onlyProfileVerl),//445 Schutzleitererwiderstand Messergebnis
            new PmItemParam(MT5_ID_JSON_RPE_EXT_L, MeasurementDatabaseData.MeasurementDatabaseDataType.RPE,
                    TestResultItemDataSource.columnType.Max, PmItemParam.OnlyProfile.onlyProfileVerl),//446  Schutzleitererwiderstand Max
            new PmItemParam(MT5_ID_JSON_RPE_EXT_O, MeasurementDatabaseData.MeasurementDatabaseDataType.RPE,
                    TestResultItemDataSource.columnType.OK, PmItemParam.OnlyProfile.onlyProfileVerl),//447  Schutzleitererwiderstand OKNotOK
            new PmItemParam(MT5_ID_JSON_RPE_MORE_V, MeasurementDatabaseData.MeasurementDatabaseDataType.RPE_MORE,
                    TestResultItemDataSource.columnType.Result),//442 zusätzlicher Schutzleiterwiderstand oder -strom Result
            new PmItemParam(MT5_ID_JSON_RPE_MORE_L, MeasurementDatabaseData.MeasurementDatabaseDataType.RPE_MORE,
                    TestResultItemDataSource.columnType.Max),//443 zusätzlicher Schutzleiterwiderstand oder -strom max
            new PmItemParam(MT5_ID_JSON_RPE_MORE_O, MeasurementDatabaseData.MeasurementDatabaseDataType.RPE_MORE,
                    TestResultItemDataSource.columnType.OK),//444 zusätzlicher Schutzleiterwiderstand oder -strom OK
            new PmItemParam(MT5_ID_JSON_Verdr_V, MeasurementDatabaseData.MeasurementDatabaseDataType.VERDR,
                    TestResultItemDataSource.columnType.Result),//448 Schutzleitererwiderstand Messergebnis
            new PmItemParam(MT5_ID_JSON_Verdr_LMIN, MeasurementDatabaseData.MeasurementDatabaseDataType.VERDR,
                    TestResultItemDataSource.columnType.JsonMin),//449 json "min-max"
            new PmItemParam(MT5_ID_JSON_Verdr_LMAX, MeasurementDatabaseData.MeasurementDatabaseDataType.VERDR,
                    TestResultItemDataSource.columnType.JsonMax),//450 json "min-max"
            new PmItemParam(MT5_ID_S3N_DurchISO, MeasurementDatabaseData.MeasurementDatabaseDataType.VERDR,
                    TestResultItemDataSource.columnType.OK),//274 Schutzleitererwiderstand OK
            new PmItemParam(MT5_ID_M_RSL_VAL, MeasurementDatabaseData.MeasurementDatabaseDataType.RPE_Chassis,
                    TestResultItemDataSource.columnType.Result, PmItemParam.OnlyProfile.onlyProfileCaravan),//3
            new PmItemParam(MT5_ID_M_RSL_LIM, MeasurementDatabaseData.MeasurementDatabaseDataType.RPE_Chassis,
                    TestResultItemDataSource.columnType.Max, PmItemParam.OnlyProfile.onlyProfileCaravan),//4
            new PmItemParam(MT5_ID_M_RSL_OK, MeasurementDatabaseData.MeasurementDatabaseDataType.RPE_Chassis,
                    TestResultItemDataSource.columnType.OK, PmItemParam.OnlyProfile.onlyProfileCaravan),//151
            new PmItemParam(MT5_ID_MHT_RPE_OUT_V, MeasurementDatabaseData.MeasurementDatabaseDataType.RPE_Outside,
                    TestResultItemDataSource.columnType.Result, PmItemParam.OnlyProfile.onlyProfileCaravan),//407
            new PmItemParam(MT5_ID_MHT_RPE_OUT_L, MeasurementDatabaseData.MeasurementDatabaseDataType.RPE_Outside,
                    TestResultItemDataSource.columnType.Max, PmItemParam.OnlyProfile.onlyProfileCaravan),//408
            new PmItemParam(MT5_ID_MHT_RPE_OUT_O, MeasurementDatabaseData.MeasurementDatabaseDataType.RPE_Outside,
                    TestResultItemDataSource.columnType.OK, PmItemParam.OnlyProfile.onlyProfileCaravan),//409
            new PmItemParam(MT5_ID_MHT_RPE_IN_V, MeasurementDatabaseData.MeasurementDatabaseDataType.RPE_Inside,
                    TestResultItemDataSource.columnType.Result, PmItemParam.OnlyProfile.onlyProfileCaravan),//410
            new PmItemParam(MT5_ID_MHT_RPE_IN_L, MeasurementDatabaseData.MeasurementDatabaseDataType.RPE_Inside,
                    TestResultItemDataSource.columnType.Max, PmItemParam.OnlyProfile.onlyProfileCaravan),//411
            new PmItemParam(MT5_ID_MHT_RPE_IN_O, MeasurementDatabaseData.MeasurementDatabaseDataType.RPE_Inside,
                    TestResultItemDataSource.columnType.OK, PmItemParam.OnlyProfile.onlyProfileCaravan),//412
            new PmItemParam(MT5_ID_MHT_RPE_DOS_V, MeasurementDatabaseData.MeasurementDatabaseDataType.RPE_Dose,
                    TestResultItemDataSource.columnType.Result, PmItemParam.OnlyProfile.onlyProfileCaravan),//413
            new PmItemParam(MT5_ID_MHT_RPE_DOS_L, MeasurementDatabaseData.MeasurementDatabaseDataType.RPE_Dose,
                    TestResultItemDataSource.columnType.Max, PmItemParam.OnlyProfile.onlyProfileCaravan),//414
            new PmItemParam(MT5_ID_MHT_RPE_DOS_O, MeasurementDatabaseData.MeasurementDatabaseDataType.RPE_Dose,
                    TestResultItemDataSource.columnType.OK, PmItemParam.OnlyProfile.onlyProfileCaravan),//415
            new PmItemParam(MT5_ID_MHT_RPE_DOS_USV_V, MeasurementDatabaseData.MeasurementDatabaseDataType.RPE_Dose_USV,
                    TestResultItemDataSource.columnType.Result, PmItemParam.OnlyProfile.onlyProfileCaravan),//429
            new PmItemParam(MT5_ID_MHT_RPE_DOS_USV_L, MeasurementDatabaseData.MeasurementDatabaseDataType.RPE_Dose_USV,
                    TestResultItemDataSource.columnType.Max, PmItemParam.OnlyProfile.onlyProfileCaravan),//430
            new PmItemParam(MT5_ID_MHT_RPE_DOS_USV_O, MeasurementDatabaseData.MeasurementDatabaseDataType.RPE_Dose_USV,
                    TestResultItemDataSource.columnType.OK, PmItemParam.OnlyProfile.onlyProfileCaravan),//431
            new PmItemParam(MT5_ID_MHT_RPE_LOOP_V, MeasurementDatabaseData.MeasurementDatabaseDataType.RPE_Loop,
                    TestResultItemDataSource.columnType.Result, PmItemParam.OnlyProfile.onlyProfileCaravan),//426
            new PmItemParam(MT5_ID_MHT_RPE_LOOP_L, MeasurementDatabaseData.MeasurementDatabaseDataType.RPE_Loop,
                    TestResultItemDataSource.columnType.Max, PmItemParam.OnlyProfile.onlyProfileCaravan),//427
            new PmItemParam(MT5_ID_MHT_RPE_LOOP_O, MeasurementDatabaseData.MeasurementDatabaseDataType.RPE_Loop,
                    TestResultItemDataSource.columnType.OK, PmItemParam.OnlyProfile.onlyProfileCaravan),//428
            new PmItemParam(MT5_ID_MHT_USB_V, MeasurementDatabaseData.MeasurementDatabaseDataType.USB,
                    TestResultItemDataSource.columnType.Result, PmItemParam.OnlyProfile.onlyProfileCaravan),//401
            new PmItemParam(MT5_ID_MHT_USB_L, MeasurementDatabaseData.MeasurementDatabaseDataType.USB,
                    TestResultItemDataSource.columnType.Max, PmItemParam.OnlyProfile.onlyProfileCaravan),//402
            new PmItemParam(MT5_ID_MHT_USB_O, MeasurementDatabaseData.MeasurementDatabaseDataType.USB,
                    TestResultItemDataSource.columnType.OK, PmItemParam.OnlyProfile.onlyProfileCaravan),//403
            new PmItemParam(MT5_ID_MHT_U12V_V, MeasurementDatabaseData.MeasurementDatabaseDataType.U12V,
                    TestResultItemDataSource.columnType.Result, PmItemParam.OnlyProfile.onlyProfileCaravan),//404
            new PmItemParam(MT5_ID_MHT_U12V_L, MeasurementDatabaseData.MeasurementDatabaseDataType.U12V,
                    TestResultItemDataSource.columnType.Max, PmItemParam.OnlyProfile.onlyProfileCaravan),//405
            new PmItemParam(MT5_ID_MHT_U12V_O, MeasurementDatabaseData.MeasurementDatabaseDataType.U12V,
                    TestResultItemDataSource.columnType.OK, PmItemParam.OnlyProfile.onlyProfileCaravan),//406
            new PmItemParam(MT5_ID_MHT_BELEU_OK, MeasurementDatabaseData.MeasurementDatabaseDataType.BELEU_OK,
                    TestResultItemDataSource.columnType.OK, PmItemParam.OnlyProfile.onlyProfileCaravan),//416
            new PmItemParam(MT5_ID_MHT_STVO_OK, MeasurementDatabaseData.MeasurementDatabaseDataType.STVO_OK,
                    TestResultItemDataSource.columnType.OK, PmItemParam.OnlyProfile.onlyProfileCaravan),//417
            new PmItemParam(MT5_ID_MHT_KMSTAND, MeasurementDatabaseData.MeasurementDatabaseDataType.KMSTAND,
                    TestResultItemDataSource.columnType.Result, PmItemParam.OnlyProfile.onlyProfileCaravan),//418
            new PmItemParam(MT5_ID_M_RISO_VAL, MeasurementDatabaseData.MeasurementDatabaseDataType.RISO_LN_PE,
                    TestResultItemDataSource.columnType.Result),//7
            new PmItemParam(MT5_ID_M_RISO_LIM, MeasurementDatabaseData.MeasurementDatabaseDataType.RISO_LN_PE,
                    TestResultItemDataSource.columnType.Min),//8
            new PmItemParam(MT5_ID_M_RISO_OK, MeasurementDatabaseData.MeasurementDatabaseDataType.RISO_LN_PE,
                    TestResultItemDataSource.columnType.OK),//153
            new PmItemParam(MT5_ID_S3N_RISOLTPE_VAL, new MeasurementDatabaseData.MeasurementDatabaseDataType [] {
                    MeasurementDatabaseData.MeasurementDatabaseDataType.RISO_S_PE,
                    MeasurementDatabaseData.MeasurementDatabaseDataType.RISO_RCD},
                    PmItemParam.ListMode.anyVal, TestResultItemDataSource.columnType.Result),//347
            new PmItemParam(MT5_ID_S3N_RISOLTPE_LIM, new MeasurementDatabaseData.MeasurementDatabaseDataType [] {
                    MeasurementDatabaseData.MeasurementDatabaseDataType.RISO_S_PE,
                    MeasurementDatabaseData.MeasurementDatabaseDataType.RISO_RCD},
                    PmItemParam.ListMode.anyVal, TestResultItemDataSource.columnType.Min),//348
            new PmItemParam(MT5_ID_S3N_RISOLTPE_OK, new MeasurementDatabaseData.MeasurementDatabaseDataType [] {
                    MeasurementDatabaseData.MeasurementDatabaseDataType.RISO_S_PE,
                    MeasurementDatabaseData.MeasurementDatabaseDataType.RISO_RCD},
                    PmItemParam.ListMode.anyVal, TestResultItemDataSource.columnType.OK),//349
            new PmItemParam(MT5_ID_S3N_RISOLNLT_VAL, MeasurementDatabaseData.MeasurementDatabaseDataType.RISO_LN_S,
                    TestResultItemDataSource.columnType.Result),//230
            new PmItemParam(MT5_ID_S3N_RISOLNLT_LIM, MeasurementDatabaseData.MeasurementDatabaseDataType.RISO_LN_S,
                    TestResultItemDataSource.columnType.Min),//231
            new PmItemParam(MT5_ID_S3N_RISOLNLT_OK, MeasurementDatabaseData.MeasurementDatabaseDataType.RISO_LN_S,
                    TestResultItemDataSource.columnType.OK),//232
            new PmItemParam(MT5_ID_S3N_RISOLNSSQ_VAL, MeasurementDatabaseData.MeasurementDatabaseDataType.RISO_LN_SSQ,
                    TestResultItemDataSource.columnType.Result),//314
            new PmItemParam(MT5_ID_S3N_RISOLNSSQ_LIM, MeasurementDatabaseData.MeasurementDatabaseDataType.RISO_LN_SSQ,
                    TestResultItemDataSource.columnType.Min),//315
            new PmItemParam(MT5_ID_S3N_RISOLNSSQ_OK, MeasurementDatabaseData.MeasurementDatabaseDataType.RISO_LN_SSQ,
                    TestResultItemDataSource.columnType.OK),//316
            new PmItemParam(MT5_ID_S3N_RISOSSQPE_VAL, MeasurementDatabaseData.MeasurementDatabaseDataType.RISO_SSQ_PE,
                    TestResultItemDataSource.columnType.Result),//233
            new PmItemParam(MT5_ID_S3N_RISOSSQPE_LIM, MeasurementDatabaseData.MeasurementDatabaseDataType.RISO_SSQ_PE,
                    TestResultItemDataSource.columnType.Min),//234
            new PmItemParam(MT5_ID_S3N_RISOSSQPE_OK, MeasurementDatabaseData.MeasurementDatabaseDataType.RISO_SSQ_PE,
                    TestResultItemDataSource.columnType.OK),//235
            new PmItemParam(MT5_ID_M_IS_VAL, MeasurementDatabaseData.MeasurementDatabaseDataType.IB,
                    TestResultItemDataSource.columnType.Result),//13
            new PmItemParam(MT5_ID_M_IS_LIM, MeasurementDatabaseData.MeasurementDatabaseDataType.IB,
                    TestResultItemDataSource.columnType.Max),//14
            new PmItemParam(MT5_ID_M_IS_OK, MeasurementDatabaseData.MeasurementDatabaseDataType.IB,
                    TestResultItemDataSource.columnType.OK),//155
            new PmItemParam(MT5_ID_M_IDIFF_VAL, new MeasurementDatabaseData.MeasurementDatabaseDataType [] {
                    MeasurementDatabaseData.MeasurementDatabaseDataType.IDIFF,
                    MeasurementDatabaseData.MeasurementDatabaseDataType.IDIFFZ},
                    PmItemParam.ListMode.anyVal, TestResultItemDataSource.columnType.Result),//19
            new PmItemParam(MT5_ID_M_IDIFF_LIM, new MeasurementDatabaseData.MeasurementDatabaseDataType [] {
                    MeasurementDatabaseData.MeasurementDatabaseDataType.IDIFF,
                    MeasurementDatabaseData.MeasurementDatabaseDataType.IDIFFZ},
                    PmItemParam.ListMode.anyVal, TestResultItemDataSource.columnType.Max),//20
            new PmItemParam(MT5_ID_M_IDIFF_OK, new MeasurementDatabaseData.MeasurementDatabaseDataType [] {
                    MeasurementDatabaseData.MeasurementDatabaseDataType.IDIFF,
                    MeasurementDatabaseData.MeasurementDatabaseDataType.IDIFFZ},
                    PmItemParam.ListMode.anyVal, TestResultItemDataSource.columnType.OK),//157
            new PmItemParam(MT5_ID_S3N_ISSSQ_VAL, MeasurementDatabaseData.MeasurementDatabaseDataType.IbSSQ,
                    TestResultItemDataSource.columnType.Result),//236
            new PmItemParam(MT5_ID_S3N_ISSSQ_LIM, MeasurementDatabaseData.MeasurementDatabaseDataType.IbSSQ,
                    TestResultItemDataSource.columnType.Max),//237
            new PmItemParam(MT5_ID_S3N_ISSSQ_OK, MeasurementDatabaseData.MeasurementDatabaseDataType.IbSSQ,
                    TestResultItemDataSource.columnType.OK),//238
            new PmItemParam(MT5_ID_S3N_IEPANAT_V, MeasurementDatabaseData.MeasurementDatabaseDataType.EAWNAT,
                    TestResultItemDataSource.columnType.Result),//261
            new PmItemParam(MT5_ID_S3N_IEPANAT_L, MeasurementDatabaseData.MeasurementDatabaseDataType.EAWNAT,
                    TestResultItemDataSource.columnType.Max),//262
            new PmItemParam(MT5_ID_S3N_IEPANAT_O, MeasurementDatabaseData.MeasurementDatabaseDataType.EAWNAT,
                    TestResultItemDataSource.columnType.OK),//263
            new PmItemParam(MT5_ID_M_IEA_VAL, MeasurementDatabaseData.MeasurementDatabaseDataType.IEA,
                    TestResultItemDataSource.columnType.Result),//11
            new PmItemParam(MT5_ID_M_IEA_LIM, MeasurementDatabaseData.MeasurementDatabaseDataType.IEA,
                    TestResultItemDataSource.columnType.Max),//12
            new PmItemParam(MT5_ID_M_IEA_OK, MeasurementDatabaseData.MeasurementDatabaseDataType.IEA,
                    TestResultItemDataSource.columnType.OK),//154
            new PmItemParam(MT5_ID_S3N_USGNDAC_V, new MeasurementDatabaseData.MeasurementDatabaseDataType [] {
                    MeasurementDatabaseData.MeasurementDatabaseDataType.USO,
                    MeasurementDatabaseData.MeasurementDatabaseDataType.USD},
                    PmItemParam.ListMode.anyVal, TestResultItemDataSource.columnType.Result),//362
            new PmItemParam(MT5_ID_S3N_USGNDAC_L, new MeasurementDatabaseData.MeasurementDatabaseDataType [] {
                    MeasurementDatabaseData.MeasurementDatabaseDataType.USO,
                    MeasurementDatabaseData.MeasurementDatabaseDataType.USD},
                    PmItemParam.ListMode.anyVal, TestResultItemDataSource.columnType.Max),//363
            new PmItemParam(MT5_ID_S3N_USGNDAC_O, new MeasurementDatabaseData.MeasurementDatabaseDataType [] {
                    MeasurementDatabaseData.MeasurementDatabaseDataType.USO,
                    MeasurementDatabaseData.MeasurementDatabaseDataType.USD},
                    PmItemParam.ListMode.anyVal, TestResultItemDataSource.columnType.OK),//364
            new PmItemParam(MT5_ID_S3N_Leerlaufspannung, ApplianceDataSource.columnType.OCVoltage),//297
            new PmItemParam(MT5_ID_S3N_U0max_V, MeasurementDatabaseData.MeasurementDatabaseDataType.U0Peak,
                    TestResultItemDataSource.columnType.Result),//293
            new PmItemParam(MT5_ID_S3N_U0max_L, MeasurementDatabaseData.MeasurementDatabaseDataType.U0Peak,
                    TestResultItemDataSource.columnType.Max),//294
            new PmItemParam(MT5_ID_S3N_U0max_O, MeasurementDatabaseData.MeasurementDatabaseDataType.U0Peak,
                    TestResultItemDataSource.columnType.OK),//295
            new PmItemParam(MT5_ID_S3N_USTB_TRMS_V, MeasurementDatabaseData.MeasurementDatabaseDataType.U0Trms,
                    TestResultItemDataSource.columnType.Result),//342
            new PmItemParam(MT5_ID_S3N_USTB_TRMS_L, MeasurementDatabaseData.MeasurementDatabaseDataType.U0Trms,
                    TestResultItemDataSource.columnType.Max),//343
            new PmItemParam(MT5_ID_S3N_USTB_TRMS_O, MeasurementDatabaseData.MeasurementDatabaseDataType.U0Trms,
                    TestResultItemDataSource.columnType.OK),//344
            new PmItemParam(MT5_ID_S3N_SpannungL1, new MeasurementDatabaseData.MeasurementDatabaseDataType [] {
                    MeasurementDatabaseData.MeasurementDatabaseDataType.U,
                    MeasurementDatabaseData.MeasurementDatabaseDataType.U1},
                    PmItemParam.ListMode.anyVal, TestResultItemDataSource.columnType.Result),//240
            new PmItemParam(MT5_ID_S3N_SpannungL2, MeasurementDatabaseData.MeasurementDatabaseDataType.U2,
                    TestResultItemDataSource.columnType.Result),//241
            new PmItemParam(MT5_ID_S3N_SpannungL3, MeasurementDatabaseData.MeasurementDatabaseDataType.U3,
                    TestResultItemDataSource.columnType.Result),//242
            new PmItemParam(MT5_ID_S3N_StromL1, new MeasurementDatabaseData.MeasurementDatabaseDataType [] {
                    MeasurementDatabaseData.MeasurementDatabaseDataType.I,
                    MeasurementDatabaseData.MeasurementDatabaseDataType.I1,
                    MeasurementDatabaseData.MeasurementDatabaseDataType.IZ1},
                    PmItemParam.ListMode.anyVal, TestResultItemDataSource.columnType.Result),//243
            new PmItemParam(MT5_ID_S3N_StromL2, new MeasurementDatabaseData.MeasurementDatabaseDataType [] {
                    MeasurementDatabaseData.MeasurementDatabaseDataType.I2,
                    MeasurementDatabaseData.MeasurementDatabaseDataType.IZ2},
                     PmItemParam.ListMode.anyVal, TestResultItemDataSource.columnType.Result),//244
            new PmItemParam(MT5_ID_S3N_StromL3, new MeasurementDatabaseData.MeasurementDatabaseDataType [] {
                    MeasurementDatabaseData.MeasurementDatabaseDataType.I3,
                    MeasurementDatabaseData.MeasurementDatabaseDataType.IZ3},
                    PmItemParam.ListMode.anyVal, TestResultItemDataSource.columnType.Result),//245
            new PmItemParam(MT5_ID_S3N_LeistungL1, new MeasurementDatabaseData.MeasurementDatabaseDataType [] {
                    MeasurementDatabaseData.MeasurementDatabaseDataType.P,
                    MeasurementDatabaseData.MeasurementDatabaseDataType.P1},
                    PmItemParam.ListMode.anyVal, TestResultItemDataSource.columnType.Result),//246
            new PmItemParam(MT5_ID_S3N_LeistungL2, MeasurementDatabaseData.MeasurementDatabaseDataType.P2,
                    TestResultItemDataSource.columnType.Result),//247
            new PmItemParam(MT5_ID_S3N_LeistungL3, MeasurementDatabaseData.MeasurementDatabaseDataType.P3,
                    TestResultItemDataSource.columnType.Result),//248
            new PmItemParam(MT5_ID_S3N_RCD_AC_I_V, MeasurementDatabaseData.MeasurementDatabaseDataType.RCD_AC_I,
                    TestResultItemDataSource.columnType.Result),//281
            new PmItemParam(MT5_ID_S3N_RCD_AC_I_L, MeasurementDatabaseData.MeasurementDatabaseDataType.RCD_AC_I,
                    TestResultItemDataSource.columnType.Max),//282
            new PmItemParam(MT5_ID_S3N_RCD_AC_I_O, MeasurementDatabaseData.MeasurementDatabaseDataType.RCD_AC_I,
                    TestResultItemDataSource.columnType.OK),//283
            new PmItemParam(MT5_ID_S3N_RCD_AC_t_V, MeasurementDatabaseData.MeasurementDatabaseDataType.RCD_AC_T,
                    TestResultItemDataSource.columnType.Result),//284
            new PmItemParam(MT5_ID_S3N_RCD_AC_t_L, MeasurementDatabaseData.MeasurementDatabaseDataType.RCD_AC_T,
                    TestResultItemDataSource.columnType.Max),//285
            new PmItemParam(MT5_ID_S3N_RCD_AC_t_O, MeasurementDatabaseData.MeasurementDatabaseDataType.RCD_AC_T,
                    TestResultItemDataSource.columnType.OK),//286
            new PmItemParam(MT5_ID_S3N_RCD_USV_AC_I_V, MeasurementDatabaseData.MeasurementDatabaseDataType.RCD_USV_AC_I,
                    TestResultItemDataSource.columnType.Result),//432
            new PmItemParam(MT5_ID_S3N_RCD_USV_AC_I_L, MeasurementDatabaseData.MeasurementDatabaseDataType.RCD_USV_AC_I,
                    TestResultItemDataSource.columnType.Max),//433
            new PmItemParam(MT5_ID_S3N_RCD_USV_AC_I_O, MeasurementDatabaseData.MeasurementDatabaseDataType.RCD_USV_AC_I,
                    TestResultItemDataSource.columnType.OK),//434
            new PmItemParam(MT5_ID_S3N_RCD_USV_AC_t_V, MeasurementDatabaseData.MeasurementDatabaseDataType.RCD_USV_AC_T,
                    TestResultItemDataSource.columnType.Result),//435
            new PmItemParam(MT5_ID_S3N_RCD_USV_AC_t_L, MeasurementDatabaseData.MeasurementDatabaseDataType.RCD_USV_AC_T,
                    TestResultItemDataSource.columnType.Max),//436
            new PmItemParam(MT5_ID_S3N_RCD_USV_AC_t_O, MeasurementDatabaseData.MeasurementDatabaseDataType.RCD_USV_AC_T,
                    TestResultItemDataSource.columnType.OK),//437
            new PmItemParam(MT5_ID_S3N_RCD_DC_I_V, MeasurementDatabaseData.MeasurementDatabaseDataType.RCD_DC_I,
                    TestResultItemDataSource.columnType.Result),//287
            new PmItemParam(MT5_ID_S3N_RCD_DC_I_L, MeasurementDatabaseData.MeasurementDatabaseDataType.RCD_DC_I,
                    TestResultItemDataSource.columnType.Max),//288
            new PmItemParam(MT5_ID_S3N_RCD_DC_I_O, MeasurementDatabaseData.MeasurementDatabaseDataType.RCD_DC_I,
                    TestResultItemDataSource.columnType.OK),//289
            new PmItemParam(MT5_ID_S3N_RCD_DC_t_V, MeasurementDatabaseData.MeasurementDatabaseDataType.RCD_DC_T,
                    TestResultItemDataSource.columnType.Result),//290
            new PmItemParam(MT5_ID_S3N_RCD_DC_t_L, MeasurementDatabaseData.MeasurementDatabaseDataType.RCD_DC_T,
                    TestResultItemDataSource.columnType.Max),//291
            new PmItemParam(MT5_ID_S3N_RCD_DC_t_O, MeasurementDatabaseData.MeasurementDatabaseDataType.RCD_DC_T,
                    TestResultItemDataSource.columnType.OK),//292
            new PmItemParam(MT5_SPEC_PICTURES_APPLIANCE, ApplianceDataSource.columnType.Pictures),//1000
            new PmItemParam(MT5_SPEC_PICTURES_RESULT, TestResultHeaderDataSource.columnType.Pictures),//1001
            new PmItemParam(MT5_ID_SP_GEHA, MeasurementDatabaseData.MeasurementDatabaseDataType.SICHT1,
                    TestResultItemDataSource.columnType.OK, "-", PmItemParam.OnlyProfile.onlyProfileNotVisual),//122
            new PmItemParam(MT5_ID_SP_ISOL, MeasurementDatabaseData.MeasurementDatabaseDataType.SICHT2,
                    TestResultItemDataSource.columnType.OK,"-", PmItemParam.OnlyProfile.onlyProfileNotVisual),//121
            new PmItemParam(MT5_ID_SP_SCHU, MeasurementDatabaseData.MeasurementDatabaseDataType.SICHT3,
                    TestResultItemDataSource.columnType.OK,"-", PmItemParam.OnlyProfile.onlyProfileNotVisual),//120
            new PmItemParam(MT5_ID_SP_ANSC, MeasurementDatabaseData.MeasurementDatabaseDataType.SICHT4,
                    TestResultItemDataSource.columnType.OK,"-", PmItemParam.OnlyProfile.onlyProfileNotVisual),//123
            new PmItemParam(MT5_ID_SP_AUFS, MeasurementDatabaseData.MeasurementDatabaseDataType.SICHT5,
                    TestResultItemDataSource.columnType.OK,"-", PmItemParam.OnlyProfile.onlyProfileNotVisual),//124
            new PmItemParam(MT5_ID_SP_SONS, MeasurementDatabaseData.MeasurementDatabaseDataType.SICHT6,
                    TestResultItemDataSource.columnType.OK,"-",PmItemParam.OnlyProfile.onlyProfileNotVisual),//127
            new PmItemParam(MT5_ID_SP_SICHTPR, new MeasurementDatabaseData.MeasurementDatabaseDataType [] {
                    MeasurementDatabaseData.MeasurementDatabaseDataType.SICHT1,
                    MeasurementDatabaseData.MeasurementDatabaseDataType.SICHT2,
                    MeasurementDatabaseData.MeasurementDatabaseDataType.SICHT3,
                    MeasurementDatabaseData.MeasurementDatabaseDataType.SICHT4,
                    MeasurementDatabaseData.MeasurementDatabaseDataType.SICHT5,
                    MeasurementDatabaseData.MeasurementDatabaseDataType.SICHT6},
                    PmItemParam.ListMode.andOK, PmItemParam.OnlyProfile.onlyProfileNotVisual),//125
            new PmItemParam(MT5_ID_SP_SICHTPR, new MeasurementDatabaseData.MeasurementDatabaseDataType [] {
                    MeasurementDatabaseData.MeasurementDatabaseDataType.VISUAL},
                    PmItemParam.ListMode.andOK),//125
            new PmItemParam(MT5_ID_SP_VISUAL_TXT, MeasurementDatabaseData.MeasurementDatabaseDataType.VISUAL,
                    TestResultItemDataSource.columnType.Parameter1),//372 - HTML block VisualCheckResultList
            new PmItemParam(MT5_ID_SP_VISUAL_OK, MeasurementDatabaseData.MeasurementDatabaseDataType.VISUAL,
                    TestResultItemDataSource.columnType.OK)//373 - HTML block VisualCheckResult
    };

    /**
     * Convenience form for one appliance and one test number. Passing an empty test number selects
     * list mode in the main overload.
     */
    public static PmTree makePmTree(FullScreenActivity fullScreenActivity,
                                    String customerNumber, String sIDNumber, String sTestNumber,
                                    DbReadCallback dbReadCallback) {
        IDNumber_TestNumber arrIDNumber_TestNumber = new IDNumber_TestNumber(sIDNumber, sTestNumber);
        return makePmTree(fullScreenActivity, customerNumber,
                new IDNumber_TestNumber[]{arrIDNumber_TestNumber}, dbReadCallback);
    }

    /**
     * Returns null when a check fails, when a customer, appliance, header or item lookup fails, or
     * when the callback cancels. In each case the maps built so far are discarded. Otherwise every
     * test yields at least one map, so a build over several appliances returns all their maps in
     * one PmTree.
     */
    public static PmTree makePmTree(FullScreenActivity fullScreenActivity,
                                    String customerNumber, IDNumber_TestNumber[] arrIDNumber_TestNumber,
                                    DbReadCallback dbReadCallback) {
        // The log line shows only the first pair. With no pairs it logs an empty ID and a null
        // test-number array before the empty-array check below returns.
        String sDBG;
        if (arrIDNumber_TestNumber.length > 0) {
            sDBG = " sIDNumber=<" + LogDump.makeStringOrNull(arrIDNumber_TestNumber[0].sIDNumber) + ">";
            sDBG += " sTestNumbers=<" + LogDump.makeStringOrNull(arrIDNumber_TestNumber[0].sTestNumbers) + ">";
        } else {
            sDBG = " sIDNumber=<" + LogDump.makeStringOrNull("") + ">";
            sDBG += " sTestNumbers=<" + LogDump.makeStringOrNull((String[]) null) + ">";
        }
        LogDump.i("makeFilePM sCustomerNumber=<" + LogDump.makeStringOrNull(customerNumber) + ">" + sDBG);

        // An empty customer number stops the build before any database access.
        if (customerNumber.isEmpty()) {
            String ss = "makeFilePM err! internal - empty sCustomerNumber";
            LogDump.e(ss);
            return null;
        }

        if (arrIDNumber_TestNumber.length == 0) {
            String ss = "makeFilePM err! internal - empty arrIDNumber_TestNumber";
            LogDump.e(ss);
            return null;
        }

        // The mode is set by the first test number of the first pair: empty means list mode,
        // non-empty means protocol mode. In list mode every later test number must also be empty.
        // In protocol mode a later empty one aborts, and a later non-empty one is only logged, so
        // the build goes on. For example, pairs ("A",[""]) and ("B",[""]) give list mode;
        // ("A",["7"]) and ("B",["8"]) give protocol mode with one error log.
        boolean bListMode = false;
        for (int nn = 0; nn < arrIDNumber_TestNumber.length; nn++) {
            // Each pair needs a non-empty appliance ID and a non-null test-number array. An empty
            // array passes, but that appliance then contributes no maps.
            if (arrIDNumber_TestNumber[nn].sIDNumber == null || arrIDNumber_TestNumber[nn].sIDNumber.isEmpty() || arrIDNumber_TestNumber[nn].sTestNumbers == null) {
                String ss = "makeFilePM err! internal - empty sIDNumber[" + nn + "]";
                LogDump.e(ss);
                return null;
            }
            for(int nnIn=0; nnIn<arrIDNumber_TestNumber[nn].sTestNumbers.length; nnIn++) {
                if (arrIDNumber_TestNumber[nn].sTestNumbers[nnIn].isEmpty()) {
                    if (nn == 0 && nnIn==0) {
                        bListMode = true;
                    }
                    else {
                        if (!bListMode) {
                            String ss = "makeFilePM err! mixed list mode and protocol mode";
                            LogDump.e(ss);
                            return null;
                        }
                    }
                } else {//protocol mode
                    // Any non-empty test number other than the very first one gets here. Mixing it
                    // with list mode aborts.
                    if (nn > 0 || nnIn > 0) {
                        if (bListMode) {
                            String ss = "makeFilePM err! mixed list mode and protocol mode";
                            LogDump.e(ss);
                            return null;
                        } else {
                            String ss = "makeFilePM err! multiple tesrts not allowed in single PDF";
                            LogDump.e(ss);
                        }
                    }
                }
            }
        }

        CustomerDataSource customerDataSource;
        CustomerData customerData = null;
        // The customer source is opened for this one lookup and closed again. If it cannot be
        // opened, customerData stays null and the build aborts just below.
        if (customerNumber.length() > 0)
        {
            customerDataSource = new CustomerDataSource(fullScreenActivity, DefaultRepository.getInstance(fullScreenActivity));
            if (customerDataSource.open()) {
                customerData = customerDataSource.getFoundCustomerData(customerNumber);
                customerDataSource.close();
            }
        }
        if (customerData == null) {
            String ss = "makeFilePM err! no customerData: <" + customerNumber + ">";
            LogDump.e(ss);
            return null;
        }

        SafetyTestApplication.PrepareMapIDNumberCaptionsData(fullScreenActivity);

        ApplianceDataSource applianceDataSource;
        ApplianceData applianceData;
        TestResultHeaderDataSource testResultHeaderDataSource;
        TestResultHeaderData testResultHeaderData;
        TestResultItemDataSource testResultItemDataSource;
        List<TestResultItemData> testResultItemDataList;
        List<MeasurementDatabaseData.MeasurementDatabaseDataType> MDataTypeList;
        // Collects the output maps across all appliances and tests in creation order.
        // testNumberList gets a matching test number for each map except the header map that is
        // closed before a visual list.
        ArrayList<Map<Integer, String>> pdfTreeList = new ArrayList<Map<Integer, String>>();
        ArrayList<String> testNumberList = new ArrayList<String>();
        ApplianceNormType applianceNormType;
        ApplianceProfileType applianceProfileType ;

        // createdItems counts processed test numbers so progress runs from 1 up to the total
        // passed to setCount.
        int createdItems;
        Map<Integer, String> pdfTree;
        Map<Integer, String> pdfTreeHeader;
        int fieldNo, nIdx;
        TestResultItemData testResultItemData;
        String s;
        double d1, d2;
        // bItemIsAdded says the current map holds at least one normally added field. bVisualList
        // says this test has switched to emitting visual check items. bBreakInTheLoop is reused by
        // andOK to note that a decisive OK flag was found.
        boolean bBreakInTheLoop, bItemIsAdded, bAnswerOK, bVisualList;
        // Total work is the sum of the test-number array lengths; for example, pairs with two and
        // three test numbers give 5.
        if (dbReadCallback != null) {
            int nCount = 0;
            for (IDNumber_TestNumber itn : arrIDNumber_TestNumber)
                nCount += itn.sTestNumbers.length;
            dbReadCallback.setCount(nCount);
        }
        createdItems = 0;
        // The appliance record is loaded once per pair, before its test numbers. Its data is
        // shared by all of that appliance's tests.
        for (IDNumber_TestNumber idNumber_testNumber : arrIDNumber_TestNumber) {
            applianceData = null;
            if (idNumber_testNumber.sIDNumber.length() > 0) {
                applianceDataSource = new ApplianceDataSource(fullScreenActivity, DefaultRepository.getInstance(fullScreenActivity));
                if (applianceDataSource.open()) {
                    applianceData = applianceDataSource.getFoundApplianceData(customerNumber, idNumber_testNumber.sIDNumber);
                    applianceDataSource.close();
                }
            }
            // A missing appliance aborts the whole build, even when earlier appliances already
            // produced maps.
            if (applianceData == null) {
                String ss = "makeFilePM err! no applianceData: <"
                        + customerNumber + "><" + idNumber_testNumber.sIDNumber + ">";
                LogDump.e(ss);
                return null;//err!
            }
            for (String sTestNumber : idNumber_testNumber.sTestNumbers) {
                // Progress advances once per test number, matching the total number of test
                // numbers given to setCount. A true
                // return from setProgress cancels the whole build with null.
                if (dbReadCallback != null) {
                    createdItems++;
                    if (dbReadCallback.setProgress(createdItems)) {
                        LogDump.i("makePmTree FULL STOP");
                        return null;
                    }
                }
                // List mode has no stored header or items: the header is built from the
                // appliance's last test date and result, and the item list stays empty. Every
                // measurement field therefore comes out empty, except entries with a defaultString
                // such as the SICHT fields, which show "-" when the profile is not Visual.
                if (bListMode) {
                    testResultHeaderData = new TestResultHeaderData();
                    testResultItemDataList = new ArrayList<>();
                    testResultHeaderData.setTestDate(applianceData.getLastTestAsDate());
                    testResultHeaderData.setTestResult(applianceData.getTestResult());
                }
                else {
                    // Protocol mode reads the header for this exact customer, appliance and test
                    // number. A failed open is treated like a missing record and aborts.
                    testResultHeaderDataSource = new TestResultHeaderDataSource(fullScreenActivity, DefaultRepository.getInstance(fullScreenActivity));
                    if (testResultHeaderDataSource.open()) {
                        testResultHeaderData = testResultHeaderDataSource.getFoundTestResultHeaderData(customerNumber, idNumber_testNumber.sIDNumber, sTestNumber);
                        testResultHeaderDataSource.close();
                    } else testResultHeaderData = null;
                    if (testResultHeaderData == null) {
                        String ss = "makeFilePM err! no testResultHeaderData: <"
                                + customerNumber + "><" + idNumber_testNumber.sIDNumber + "><" + sTestNumber + ">";
                        LogDump.e(ss);
                        return null;//err!
                    }
                    // A test with no measurement items aborts the build just like a missing
                    // header.
                    testResultItemDataSource = new TestResultItemDataSource(fullScreenActivity, DefaultRepository.getInstance(fullScreenActivity));
                    if (testResultItemDataSource.open()) {
                        testResultItemDataList = testResultItemDataSource.getAllTestResultItemData(customerNumber, idNumber_testNumber.sIDNumber, sTestNumber, null, true);
                        testResultItemDataSource.close();
                    } else testResultItemDataList = null;
                    if (testResultItemDataList == null || testResultItemDataList.size() == 0) {
                        String ss = "makeFilePM err! no testResultItemData: <"
                                + customerNumber + "><" + idNumber_testNumber.sIDNumber + "><" + sTestNumber + ">";
                        LogDump.e(ss);
                        return null;//err!
                    }
                }
                // In list mode the norm and profile come from the appliance's stored procedure
                // type. In protocol mode they are worked out again from the header's procedure
                // name, the appliance's norm and its current-clamp flag.
                if (bListMode) {
                    applianceNormType = applianceData.getProcedureNameType().getNorm();
                    applianceProfileType = applianceData.getProcedureNameType().getProfile();
                }
                else {
                    ProcedureNameType procedureNameType =
                            ProcedureNameType.getProcedureNameType(testResultHeaderData.getProcedureName(),
                                    applianceData.getProcedureNameType().getNorm(),
                                    applianceData.getCurrentClamp().toUpperCase().equals("X") ?
                                            ApplianceProfileTypeNormProc.currentClampMode.CCLAMP_ON :
                                            ApplianceProfileTypeNormProc.currentClampMode.CCLAMP_OFF);
                    applianceNormType = procedureNameType.getNorm();
                    applianceProfileType = procedureNameType.getProfile();
                }

                // Kept index-aligned with testResultItemDataList so a type found at index n picks
                // item n. Visual handling later sets entries to null to mark items as used, which
                // the finders skip.
                MDataTypeList = new ArrayList<>();//will be used to store the type of measurement id in all fields
                for (TestResultItemData trid : testResultItemDataList) {
                    MDataTypeList.add(MeasurementDatabaseData.findMeasurementDatabaseDataType(trid, applianceNormType));
                }


                // Per-test state: a fresh map, no stored header, and normal, non-visual mode.
                pdfTree = new HashMap<>();
                pdfTreeHeader = null;
                bItemIsAdded = false;
                bVisualList = false;
                bBreakInTheLoop = false;
                // Uses an index loop because the visual handling sets nParam back to -1 to restart
                // the scan from the first entry.
                for (int nParam = 0; nParam < pmItemParams.length; nParam++) {
                    PmItemParam param = pmItemParams[nParam];
                    //here I go to the DB to bring the data for a fld with fieldNo
                    fieldNo = param.fieldNo;

                    // An empty result leaves the field out of the map unless the entry has a
                    // defaultString.
                    s = "";
                    // Computed fields. Each branch sets s only when its condition holds, so a
                    // false condition leaves the field absent rather than writing an explicit
                    // false.
                    if (param.jsonMode) {
                        if (fieldNo == MT5_ID_JSON_PolarityChange) {//451 Umpolungsmessung true/false
                            if (SafetyTestApplication.getJsonUmpolungUsed())
                                s = "X";
                        } else if (fieldNo == MT5_ID_JSON_AppVersion) {//H_scannerver
                            // Shows the version_string resource followed by a fixed suffix.
                            s = fullScreenActivity.getString(R.string.version_string) + " 3.729";
                        } else if (fieldNo == MT5_ID_JSON_IdiffLim10mA) {//453 - Beruecksichtigung von Magnetkopplung true/false
                            // Sets "X" when the remark has "Id " followed later by " = 10mA". For
                            // example, in "Id limit = 10mA", "Id " is at index 0 and " = 10mA" at
                            // index 8, giving "X"; with the parts reversed it stays empty. A later
                            // table entry for the same field replaces this when the Overvoltage
                            // column has text.
                            String tr = TestResultHeaderDataSource.getTestResultHeaderStringByType(
                                    testResultHeaderData, TestResultHeaderDataSource.columnType.Remark, Util.FormatDateTimeMode.DATE);
                            int nIdxId = tr.indexOf("Id ");
                            nIdx = tr.indexOf(" = 10mA");
                            if (nIdxId >= 0 && nIdx > nIdxId)
                                s = "X";
                        } else if (fieldNo == MT5_ID_JSON_Phase) {//456 - Phasenanzahl der Eliminatoren
                            String secutestIDString =
                                    TestResultHeaderDataSource.getTestResultHeaderStringByType(testResultHeaderData,
                                            TestResultHeaderDataSource.columnType.SecutestIDString, Util.FormatDateTimeMode.DATE);
                            // Any of the listed substrings in the tester ID string selects the
                            // three-phase text; otherwise the single-phase text is used. For the
                            // Festanschluss profile a fixed suffix is added, giving, for example,
                            // "1, N, PE, feste Ausgabe".
                            if (secutestIDString.contains("3HD")
                                    || secutestIDString.contains("3CL")
                                    || secutestIDString.contains("3RT")
                                    || secutestIDString.contains("3200")
                                    || secutestIDString.contains("3P CL")
                                    || secutestIDString.contains("63A)")
                            )
                                s = "3, N, PE";
                            else
                                s = "1, N, PE";
                            if (applianceProfileType.equals(ApplianceProfileType.PROFILE_Festanschluss))
                                s += ", feste Ausgabe";
                        } else if (fieldNo == MT5_ID_JSON_Connection) {//455 - Vor-Ort-Messung true/false
                            // Set for every profile except Festanschluss.
                            if (!applianceProfileType.equals(ApplianceProfileType.PROFILE_Festanschluss))
                                s = "X";
                        } else if (fieldNo == MT5_ID_JSON_MitZange) {//454 - Strommessung (SKi Zange) true/false
                            // Also set when the appliance's CurrentClamp column is exactly "X".
                            // Unlike the procedure lookup above, this comparison is
                            // case-sensitive.
                            if (applianceProfileType.equals(ApplianceProfileType.PROFILE_SKIzange)
                                    || ApplianceDataSource.ApplianceStringByType(applianceData, ApplianceDataSource.columnType.CurrentClamp, Util.FormatDateTimeMode.DATE).equals("X"))
                                s = "X";
                        }

                    } else if (param.customerTypeCol != null) {
                        // Customer fields are formatted with date-only formatting, as are all the
                        // other single-column reads below except field 1007.
                        s = CustomerDataSource.CustomerStringByType(customerData, param.customerTypeCol, Util.FormatDateTimeMode.DATE);
                    } else if (param.applianceTypeCol != null) {
                        // The stored heating value is looked up first in the DB list built with
                        // false and, if the index is negative, in the list built with true. The
                        // second lookup passes 0 where the first passed -1. The resulting index
                        // picks the display text from getHeatingListStrDscr.
                        if (fieldNo == MT5_ID_S3N_Heizlst) {//Heizleistung Props Select
                            String tmpStr2 = ApplianceDataSource.ApplianceStringByType(applianceData, param.applianceTypeCol, Util.FormatDateTimeMode.DATE);
                            int nn = Util.findInxInList(tmpStr2, ApplianceSettingsListAdapter.getHeatingListStrDB(false), -1, true);
                            if (nn < 0)
                                nn = Util.findInxInList(tmpStr2, ApplianceSettingsListAdapter.getHeatingListStrDB(true), 0, true);
                            s = ApplianceSettingsListAdapter.getHeatingListStrDscr()[nn];
                        }
                        else if (fieldNo == MT5_ID_MHT_KENNZEICHEN && !ApplianceSettingType.KENNZEICHEN.isActiveForProfile(applianceProfileType))
                            continue;
                        else if (fieldNo == MT5_ID_GERAT && applianceProfileType.equals(ApplianceProfileType.PROFILE_Caravan))
                            s = ApplianceDataSource.ApplianceStringByType(applianceData, ApplianceDataSource.columnType.User1, Util.FormatDateTimeMode.DATE);
                        else if (fieldNo == MT5_ID_M_USER1_TITLE) {
                            if (!ApplianceSettingType.USER1.isActiveForProfile(applianceProfileType))
                                continue;
                            else {
                                String cc = IDNumberCaptionsDataSource.getFoundIDNumberCaptionsString("User1", IDNumberCaptionsDataSource.columnType.NewCaption);
                                if (cc.isEmpty()) cc = "#1";
                                s = cc+": ";
                            }
                        }
                        else if (fieldNo == MT5_ID_M_USER1_VAL && !ApplianceSettingType.USER1.isActiveForProfile(applianceProfileType))
                            continue;
                        else if (fieldNo == MT5_ID_M_USER2_TITLE) {
                            if (!ApplianceSettingType.USER2.isActiveForProfile(applianceProfileType))
                                continue;
                            else {
                                String cc = IDNumberCaptionsDataSource.getFoundIDNumberCaptionsString("User2", IDNumberCaptionsDataSource.columnType.NewCaption);
                                if (cc.isEmpty()) cc = "#2";
                                s = cc+": ";
                            }
                        }
                        else if (fieldNo == MT5_ID_M_USER2_VAL && !ApplianceSettingType.USER2.isActiveForProfile(applianceProfileType))
                            continue;
                        else if (fieldNo == MT5_ID_M_USER3_TITLE) {
                            if (!ApplianceSettingType.USER3.isActiveForProfile(applianceProfileType))
                                continue;
                            else {
                                String cc = IDNumberCaptionsDataSource.getFoundIDNumberCaptionsString("User3", IDNumberCaptionsDataSource.columnType.NewCaption);
                                if (cc.isEmpty()) cc = "#3";
                                s = cc+": ";
                            }
                        }
                        else if (fieldNo == MT5_ID_M_USER3_VAL && !ApplianceSettingType.USER3.isActiveForProfile(applianceProfileType))
                            continue;
                        else if (fieldNo==MT5_ID_S3N_Varistor_ON) {//"Overvoltage"
                            if (Util.measurementSettingActiveInNormProfile(MeasurementSettingType.OVERVOLTAGE,
                                    applianceNormType, applianceProfileType)) {
                                s = ApplianceDataSource.ApplianceStringByType(applianceData, param.applianceTypeCol,
                                        Util.FormatDateTimeMode.DATE);
                                if (s.isEmpty())
                                    s="-";
                            }
                            else
                                s = "";//nicht anzeigen in this mode
                        }
                        else if (fieldNo==MT5_ID_M_SUBSTANDARD_VAL || fieldNo==MT5_ID_M_SUBSTANDARD_TITLE) {//"SubStandard"
                            String cc = IDNumberCaptionsDataSource.getFoundIDNumberCaptionsString("SubStandard", IDNumberCaptionsDataSource.columnType.NewCaption);
                            if (!cc.isEmpty() && IDNumberCaptionsDataSource.getFoundIDNumberCaptionsActive("SubStandard")) {
                                if (fieldNo == MT5_ID_M_SUBSTANDARD_TITLE)
                                    s = cc+": ";
                                else
                                    s = ApplianceDataSource.ApplianceStringByType(applianceData, param.applianceTypeCol, Util.FormatDateTimeMode.DATE);
                            }
                            else
                                s = "";
                        }
                        else if (fieldNo==MT5_ID_M_POWER_VAL || fieldNo==MT5_ID_M_POWER_TITLE) {//"Power"
                            String cc = IDNumberCaptionsDataSource.getFoundIDNumberCaptionsString("Power", IDNumberCaptionsDataSource.columnType.NewCaption);
                            if (!cc.isEmpty() && IDNumberCaptionsDataSource.getFoundIDNumberCaptionsActive("Power")) {
                                if (fieldNo == MT5_ID_M_POWER_TITLE)
                                    s = cc+": ";
                                else
                                    s = ApplianceDataSource.ApplianceStringByType(applianceData, param.applianceTypeCol, Util.FormatDateTimeMode.DATE);
                            }
                            else
                                s = "";
                        } else if (fieldNo == MT5_ID_S3N_Leerlaufspannung) {
                            s = ApplianceDataSource.ApplianceStringByType(applianceData, param.applianceTypeCol, Util.FormatDateTimeMode.DATE).trim();
                            if (s.matches(".*\\d.*") && !s.contains("V"))
                                s += " V";
                        }
                        else if (fieldNo==MT5_ID_GERAT_TITLE) {
                            s = ApplianceSettingType.DESCRIPTION.getIconTextResourceString(fullScreenActivity, applianceProfileType);
                        }
                        else if (fieldNo==MT5_ID_MANUF_TITLE) {
                            s = ApplianceSettingType.MANUFACTURER.getIconTextResourceString(fullScreenActivity, applianceProfileType);
                        }
                        else if (fieldNo==MT5_ID_TYPE_TITLE) {
                            s = ApplianceSettingType.TYPE.getIconTextResourceString(fullScreenActivity, applianceProfileType);
                        }
                        else if (fieldNo==MT5_ID_S3N_FactoryNumber_TITLE) {
                            s = ApplianceSettingType.FACTORY_NO.getIconTextResourceString(fullScreenActivity, applianceProfileType);
                        }
                        else if (fieldNo==MT5_ID_Abteilung_TITLE) {
                            s = ApplianceSettingType.LOCATION.getIconTextResourceString(fullScreenActivity, applianceProfileType);
                        }
                        else if (fieldNo==MT5_ID_S3N_MNorm_TITLE) {
                            s = ApplianceSettingType.NORM.getIconTextResourceString(fullScreenActivity, applianceProfileType);
                        }
                        else if (fieldNo==MT5_ID_S3N_Messungtype_TITLE) {
                            s = ApplianceSettingType.PROFILE.getIconTextResourceString(fullScreenActivity, applianceProfileType);
                        }
                        else {
                            // Plain column read. For the test interval, a value that parses to 0
                            // or less is shown as "---"; for example, "0" gives "---".
                            s = ApplianceDataSource.ApplianceStringByType(applianceData, param.applianceTypeCol, Util.FormatDateTimeMode.DATE);
                            if (fieldNo == MT5_PPERIOD) {//Geräteprüfintervall in Monaten
                                if (Util.getIntFromString(s, true, 0) <= 0)
                                    s = "---";
                            }
                        }
                    } else if (param.resultHeaderTypCol != null) {
                        // Only field 1007 gets date and time; the other header fields, including
                        // the other date fields, are formatted as date only.
                        if (fieldNo == MT5_SPEC_DATETIME)
                            s = TestResultHeaderDataSource.getTestResultHeaderStringByType(testResultHeaderData, param.resultHeaderTypCol, Util.FormatDateTimeMode.DATE_TIME);
                        else
                            s = TestResultHeaderDataSource.getTestResultHeaderStringByType(testResultHeaderData, param.resultHeaderTypCol, Util.FormatDateTimeMode.DATE);
                        // A tester ID starting with "@" is shown without that mark. Otherwise the
                        // ID plus ", SN " and the serial number are matched to a MeterType, first
                        // by ID string and then by device description, and the type's description
                        // resource is shown, or nothing if neither match. Any text from the first
                        // "#" on is then cut off, so "@Meter#x" becomes "Meter", and a leading "#"
                        // empties the field.
                        if (fieldNo == MT5_ID_S3N_TesterDev) {//330 tester ID string
                            if (s.startsWith("@")) {
                                s = s.substring(1);
                            }
                            else {
                                String sercum = s;
                                sercum += ", SN ";
                                sercum += TestResultHeaderDataSource.getTestResultHeaderStringByType(testResultHeaderData, TestResultHeaderDataSource.columnType.TesterSerialNumber, Util.FormatDateTimeMode.DATE);
                                MeterType meterType = MeterType.findMeterTypeByIDString(sercum);
                                if (!meterType.equals(MeterType.METERTYPE_NONE))
                                    s = fullScreenActivity.getString(meterType.rDscrDev);
                                else {
                                    meterType = MeterType.findMeterTypeByDscrDev(fullScreenActivity, s);
                                    if (!meterType.equals(MeterType.METERTYPE_NONE))
                                        s = fullScreenActivity.getString(meterType.rDscrDev);
                                    else
                                        s = "";
                                }
                            }
                            nIdx = s.indexOf("#");//cut off the text after '#'
                            if (nIdx > 0)
                                s = s.substring(0, nIdx).trim();
                            else if (nIdx == 0)
                                s = "";
                        } else if (fieldNo == MT5_SPEC_MANUAL_MODE) {//1002 "@": Secutest device passive
                            if (s.startsWith("@"))
                                s="X";
                            else
                                s = "";
                        } else if (fieldNo == MT5_ID_S3N_Bemerkung) {//Remark
                            s = testResultHeaderData.getRemarkComment();
                            String taS = ApplianceSettingType.TESTING_3PH.getIconTextResourceString(fullScreenActivity, applianceProfileType);
                            if (SafetyTestApplication.isSettings_DB_flag_TESTING_3PH(applianceData)
                                    && !s.contains(taS)) {
                                s = s.trim();
                                if (!s.endsWith("."))
                                    s +=".";
                                s += " "+taS;
                            }
                        }
                        else if (fieldNo == MT5_ID_S3N_Messungtype) {//PROFILE.
                            s = applianceProfileType.getName(fullScreenActivity);
                        }
                        else if (fieldNo == MT5_ID_S3N_MNorm) {//norm text, for NORM_07012 depending on "Repair" / "Schedule" in the procedure name
                            // "Repair" is checked before "Schedule", so a name containing both
                            // counts as a repair. Norms other than NORM_07012 always use the
                            // unknown variant.
                            if (applianceNormType.equals(ApplianceNormType.NORM_07012)) {
                                String procedureName = testResultHeaderData.getProcedureName();
                                if (procedureName.contains("Repair"))
                                    s = applianceNormType.getNamePdf(fullScreenActivity, SafetyTestApplication.TestType701.TestType701_repair);
                                else if (procedureName.contains("Schedule"))
                                    s = applianceNormType.getNamePdf(fullScreenActivity, SafetyTestApplication.TestType701.TestType701_schedule);
                                else {
                                    s = applianceNormType.getNamePdf(fullScreenActivity, SafetyTestApplication.TestType701.TestType701_unknown);
                                }
                            } else {
                                s = applianceNormType.getNamePdf(fullScreenActivity, SafetyTestApplication.TestType701.TestType701_unknown);
                            }
                        }
                        else if (fieldNo == MT5_ID_KLASS) {//procedure
                            s = applianceProfileType.pSK.skName;
                        }
                        else if (fieldNo == MT5_ID_S3N_Prufer) {//"255	Ort, Datum, Prüfer, Kontrollprüfer"
                            String who= testResultHeaderData.getTestingPerson();
                            String control = testResultHeaderData.getSupervisor();
                            if (SafetyTestApplication.isTestAndSmileMode()) {
                                pdfTree.put(MT5_SPEC_SIGNATURE_FNAME, "");
                                String modelSuffix = "";
                                if (!who.isEmpty()) {
                                    // A found user replaces the login text with the user's name
                                    // field; an unknown user keeps the raw text.
                                    String [] whoOut = DbSyncActivity.testandsmileFindUser(who);
                                    if (whoOut != null) {
                                        who = whoOut[DbSyncActivity.testandsmileUserFldIndex.TAS_USER_ClientName.index];
                                        modelSuffix = whoOut[DbSyncActivity.testandsmileUserFldIndex.TAS_USER_ClientEmail.index];
                                    }
                                    else {
                                        modelSuffix="";
                                    }
                                }
                                if (!control.isEmpty()) {
                                    String [] controlOut = DbSyncActivity.testandsmileFindUser(control);;
                                    if (controlOut != null) {
                                        control = controlOut[DbSyncActivity.testandsmileUserFldIndex.TAS_USER_ClientName.index];
                                        modelSuffix = controlOut[DbSyncActivity.testandsmileUserFldIndex.TAS_USER_ClientEmail.index];
                                    }
                                    else
                                        modelSuffix="";
                                    who = who + " / "+ control;
                                }
                                if (!modelSuffix.isEmpty()) {
                                    pdfTree.put(MT5_SPEC_SIGNATURE_FNAME, "signature_" + modelSuffix+".png");
                                }
                            }
                            else {
                                if (!control.isEmpty())
                                    who = who + " / "+ control;
                                pdfTree.put(MT5_SPEC_SIGNATURE_FNAME, "signature.png");
                            }
                            s = who;
                        }
                    } else if (param.mDataTypeList == null) {
                        s = "";
                    } else {
                        // The profile restriction is checked only for measurement entries. A
                        // mismatch skips the entry before defaultString, so for the Visual profile
                        // the SICHT entries are left out entirely instead of showing "-".
                        if ((param.onlyProfile == PmItemParam.OnlyProfile.onlyProfileCaravan
                                && !applianceProfileType.equals(ApplianceProfileType.PROFILE_Caravan))
                                || (param.onlyProfile == PmItemParam.OnlyProfile.onlyProfileNotCaravan
                                && applianceProfileType.equals(ApplianceProfileType.PROFILE_Caravan))
                                || (param.onlyProfile == PmItemParam.OnlyProfile.onlyProfileVerl
                                && !applianceProfileType.equals(ApplianceProfileType.PROFILE_Verl))
                                || (param.onlyProfile == PmItemParam.OnlyProfile.onlyProfileNotVerl
                                && applianceProfileType.equals(ApplianceProfileType.PROFILE_Verl))
                                || (param.onlyProfile == PmItemParam.OnlyProfile.onlyProfileVisual
                                && !applianceProfileType.equals(ApplianceProfileType.PROFILE_Visual))
                                || (param.onlyProfile == PmItemParam.OnlyProfile.onlyProfileNotVisual
                                && applianceProfileType.equals(ApplianceProfileType.PROFILE_Visual))
                                ) {
                            continue;//not this profile!
                        }
                        if (param.listMode == PmItemParam.ListMode.anyVal) {
                            s = "";
                            for (MeasurementDatabaseData.MeasurementDatabaseDataType dataType: param.mDataTypeList) {
                                testResultItemData = findTestResultItemDataByType(testResultItemDataList, MDataTypeList, dataType);
                                if (testResultItemData != null) {
                                    // The Min and Max columns are handled the same way: both
                                    // limits are joined as "min , max" when both exist, otherwise
                                    // whichever exists is used. Then "<" is replaced by "max" and
                                    // ">" by "min", so a Max of "<0.3" shows as "max0.3".
                                    switch (param.resultItemTypCol) {
                                        case Result:
                                            s = testResultItemData.getResult();
                                            break;
                                        case Min:
                                        case Max:
                                            String maxVal = testResultItemData.getMax().trim();
                                            String minVal = testResultItemData.getMin().trim();
                                            if (minVal.length() > 0) {
                                                if (maxVal.length() > 0)
                                                    s = minVal + " , " + maxVal;
                                                else
                                                    s = minVal;
                                            }
                                            else
                                                s = maxVal;
                                            s = s.replace("<", "max");
                                            s = s.replace(">", "min");
                                            break;
                                        // Splits the Min column on "-": "0.1-2" gives "0.1" here
                                        // and "2" for JsonMax. Text that does not split into
                                        // exactly two parts, such as "5" or "-1-2", leaves the
                                        // field empty.
                                        case JsonMin: {
                                            //"min-max" in the min column
                                            String[] minMax = testResultItemData.getMin().trim().split("-");
                                            if (minMax.length == 2)
                                                s = minMax[0];
                                            break;
                                        }
                                        case JsonMax: {
                                            //"min-max" in the min column
                                            String[] minMax = testResultItemData.getMin().trim().split("-");
                                            if (minMax.length == 2)
                                                s = minMax[1];
                                            break;
                                        }
                                        case OK:
                                            s = testResultItemData.getOK();
                                            break;
                                        case Parameter3:
                                            s = testResultItemData.getParameter3();
                                            break;
                                        case Parameter1:
                                            //HTML - table: VisualCheckResultList
                                            s = testResultItemData.getParameter1();
                                            break;
                                        // Column types not handled by this mode give an empty
                                        // field.
                                        default:
                                            s="";
                                    }
                                    // Stops at the first type that has an item, even if the chosen
                                    // column is empty for it; later types are not tried.
                                    break;
                                }
                            }
                        } else if (param.listMode == PmItemParam.ListMode.getMin || param.listMode == PmItemParam.ListMode.getMax) {
                            testResultItemData = null;
                            s = "";
                            for (MeasurementDatabaseData.MeasurementDatabaseDataType dataType: param.mDataTypeList) {
                                TestResultItemData trid = findTestResultItemDataByType(testResultItemDataList, MDataTypeList, dataType);
                                if (trid != null) {
                                    if (testResultItemData != null) {
                                        d1 = Util.getDoubleFromString(testResultItemData.getResult(), true, 0.);
                                        d2 = Util.getDoubleFromString(trid.getResult(), true, 0.);
                                        if (!((param.listMode == PmItemParam.ListMode.getMin && d2 <= d1)
                                                || (param.listMode == PmItemParam.ListMode.getMax && d2 >= d1)))
                                            continue;//no upgrade
                                    }
                                    testResultItemData = trid;
                                    switch (param.resultItemTypCol) {
                                        case Result:
                                            s = testResultItemData.getResult();
                                            break;
                                        case Min:
                                        case Max:
                                            String maxVal = testResultItemData.getMax().trim();
                                            String minVal = testResultItemData.getMin().trim();
                                            // Unlike anyVal, a Min without a Max is not shown: the
                                            // text joins both limits only when both exist and
                                            // otherwise falls back to the Max column alone.
                                            if (minVal.length() > 0 && maxVal.length() > 0)
                                                s = minVal + " , " + maxVal;
                                            else
                                                s = maxVal;
                                            s = s.replace("<", "max");
                                            s = s.replace(">", "min");
                                            break;
                                        // In this mode JsonMin and JsonMax read the Min and Max
                                        // columns directly, with the same "<" and ">" replacement,
                                        // instead of splitting a "min-max" text.
                                        case JsonMin:
                                            s = testResultItemData.getMin().trim();
                                            s = s.replace("<", "max");
                                            s = s.replace(">", "min");
                                            break;
                                        case JsonMax:
                                            s = testResultItemData.getMax().trim();
                                            s = s.replace("<", "max");
                                            s = s.replace(">", "min");
                                            break;
                                        case OK:
                                            s = testResultItemData.getOK();
                                            break;
                                        case Parameter3:
                                            s = testResultItemData.getParameter3();
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                        } else if (param.listMode == PmItemParam.ListMode.andOK) {
                            bAnswerOK = true;
                            s = "";
                            bBreakInTheLoop = false;
                            for (MeasurementDatabaseData.MeasurementDatabaseDataType dataType: param.mDataTypeList) {
                                TestResultItemData trid = findTestResultItemDataByType(testResultItemDataList, MDataTypeList, dataType);
                                if (trid != null) {
                                    if (trid.getOK().equals("OK")) {
                                        bBreakInTheLoop = true;
                                    } else if (trid.getOK().equals("F")) {
                                        bBreakInTheLoop = true;
                                        bAnswerOK = false;
                                        break;
                                    }
                                }
                            }
                            if (bBreakInTheLoop) {
                                if (bAnswerOK)
                                    s = "OK";
                                else
                                    s = "F";
                            }
                        } else {
                            s = "";
                        }
                    }

                    // Runs for each field that reaches this point. For the Visual profile the
                    // template is therefore set even when this test ends up adding no map.
                    if (applianceProfileType.equals(ApplianceProfileType.PROFILE_Visual))
                        SafetyTestApplication.setLastPdfTemplate(R.raw.template_visual);

                    if (s.isEmpty() && param.defaultString != null)
                        s = param.defaultString;
                    // Only non-empty text enters a map. Before a visual list starts, ordinary
                    // fields go into the current map. The first non-empty visual field closes that
                    // map as the test's header and switches to the visual list.
                    if (s.length() > 0) {
                        if (!bVisualList && param.fieldNo != MT5_ID_SP_VISUAL_TXT && param.fieldNo != MT5_ID_SP_VISUAL_OK) {
                            pdfTree.put(fieldNo, s);//Таким образом я исключаю попадание пустых значений в итоговый файл
                            bItemIsAdded = true;
                        }
                        else {
                            if (!bVisualList) {
                                //close the header entry before the list of visual check results
                                if (bItemIsAdded) {
                                    // This header map is added without a test number. Every other
                                    // map added to pdfTreeList is paired with one in
                                    // testNumberList.
                                    pdfTreeHeader = pdfTree;
                                    pdfTreeList.add(pdfTree);
                                    pdfTree = new HashMap<>();
                                    bItemIsAdded = false;
                                }
                                bVisualList = true;
                            }
                            // Each visual OK value completes one per-item map and restarts the
                            // scan. Once pdfTreeList already holds 1000 maps, the OK value is only
                            // put into the current map and no restart happens, so the remaining
                            // visual items are not emitted.
                            if (param.fieldNo == MT5_ID_SP_VISUAL_OK && pdfTreeList.size() < 1000) {
                                pdfTree.put(fieldNo, s);//Таким образом я исключаю попадание пустых значений в итоговый файл
                                pdfTreeList.add(pdfTree);
                                // A failed visual item sets 127 and 125 to F in the current test's
                                // stored header map, but only where those keys already exist. The
                                // check
                                // ignores case here, while andOK matches "F" exactly.
                                if (s.equalsIgnoreCase("F") && pdfTreeHeader != null) {
                                    if (pdfTreeHeader.containsKey(MT5_ID_SP_SONS))
                                        pdfTreeHeader.put(MT5_ID_SP_SONS, "F");
                                    if (pdfTreeHeader.containsKey(MT5_ID_SP_SICHTPR))
                                        pdfTreeHeader.put(MT5_ID_SP_SICHTPR, "F");
                                }
                                // Each per-item visual map is paired with the current test number.
                                testNumberList.add(sTestNumber);
                                pdfTree = new HashMap<>();
                                // Marks the VISUAL item just used as consumed, so the next scan
                                // finds the next VISUAL item. During later scans bVisualList stays
                                // true, so every non-empty field, including customer and appliance
                                // data, goes into the new map through the last else branch. Once
                                // no VISUAL item remains, the visual fields come out empty and the
                                // scan ends.
                                nIdx = findTestResultItemDataByTypeInx(MDataTypeList, MeasurementDatabaseData.MeasurementDatabaseDataType.VISUAL);
                                if (nIdx >= 0)
                                    MDataTypeList.set(nIdx, null);
                                //scan all fields again for the next visual check result
                                nParam = -1;
                            }
                            else
                                pdfTree.put(fieldNo, s);
                        }
                    }
                }
                // In visual-list mode bItemIsAdded is false here, so the last map, which holds
                // only repeated header fields, is dropped and no template is chosen below. For the
                // Visual profile the template was already set during the field loop.
                if (bItemIsAdded) {
                    pdfTreeList.add(pdfTree);
                    testNumberList.add(sTestNumber);

                    // Picks the template from the current language's resources for this norm.
                    Languages.NormRes applianceNormRes = Languages.getCurrLanguageNormRes(applianceNormType);

                    // Visual profile uses the visual template. An appliance with no RCD type uses
                    // the plain template. An extension cable with an RCD type uses the RCD
                    // template, and any other profile with an RCD type uses rNameTempl701rcd.
                    // Because this is a global setter, the last test that adds a map decides the
                    // final template.
                    if (applianceProfileType.equals(ApplianceProfileType.PROFILE_Visual))
                        SafetyTestApplication.setLastPdfTemplate(R.raw.template_visual);
                    else if (applianceData.getRcdType().trim().equals(""))
                        SafetyTestApplication.setLastPdfTemplate(applianceNormRes.rNameTempl);
                    else if (applianceProfileType.equals(ApplianceProfileType.PROFILE_Verl))
                        SafetyTestApplication.setLastPdfTemplate(applianceNormRes.rNameTemplRCD);
                    else
                        SafetyTestApplication.setLastPdfTemplate(applianceNormRes.rNameTempl701rcd);
                }
            }
        }
        // The lists hold maps from every appliance and test in the order they were produced.
        return new PmTree("VDE0MT5,2.01", pdfTreeList, testNumberList);
    }

    /**
     * Maps a measurement type to its item through the index-aligned type list. It gives the first
     * item of that type not yet marked as used, or null when there is none.
     */
    private static TestResultItemData findTestResultItemDataByType(
            List<TestResultItemData> testResultItemDataList,
            List<MeasurementDatabaseData.MeasurementDatabaseDataType> MDataTypeList,
            MeasurementDatabaseData.MeasurementDatabaseDataType dataType) {
        int idxVal = findTestResultItemDataByTypeInx(MDataTypeList, dataType);
        if (idxVal >= 0)
            return testResultItemDataList.get(idxVal);
        return null;
    }

    /**
     * Linear scan from the start. Null entries are items already used by the visual list and are
     * skipped, and -1 means no unused item of that type remains.
     */
    private static int findTestResultItemDataByTypeInx(
            List<MeasurementDatabaseData.MeasurementDatabaseDataType> MDataTypeList,
            MeasurementDatabaseData.MeasurementDatabaseDataType dataType) {
        MeasurementDatabaseData.MeasurementDatabaseDataType mdtData;
        for (int nn = 0; nn < MDataTypeList.size(); nn++) {
            mdtData = MDataTypeList.get(nn);
            if (mdtData == null)
                continue;
            if (mdtData.equals(dataType))
                return nn;
        }
        return -1;
    }


    /**
     * Pairs one appliance ID with the test numbers to report for it. A single empty test number
     * selects list mode in makePmTree.
     */
    public static class IDNumber_TestNumber {
        public String sIDNumber;
        public String[] sTestNumbers = null;
        /**
         * Wraps a single test number in a one-element array.
         */
        public IDNumber_TestNumber(String sIDNumber, String sTestNumbers) {
            this.sIDNumber = sIDNumber;
            this.sTestNumbers = new String[] {sTestNumbers};
        }
        /**
         * Stores the caller's array itself, so later changes to that array show up here.
         */
        public IDNumber_TestNumber(String sIDNumber, String[] sTestNumbers) {
            this.sIDNumber = sIDNumber;
            this.sTestNumbers = sTestNumbers;
        }
    }

}
