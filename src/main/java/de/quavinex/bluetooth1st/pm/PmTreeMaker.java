package de.quavinex.bluetooth1st.pm;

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
 * Turns customer, appliance and test result records into the per-field text maps that fill the PDF
 * protocol templates, and records which template to use.
 */
public class PmTreeMaker {

    /**
     * One table row: a template field number plus exactly one source, chosen by the constructor.
     * The source is a customer, appliance or header column, a computed jsonMode value, or
     * measurement types read from test result items. makePmTree checks them in that order:
     * jsonMode, customer, appliance, header, measurement.
     */
    private static class PmItemParam {
        /**
         * Filters measurement rows by the derived profile; all other rows ignore it.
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
        public enum JsonMode {
            jsonMode
        }
        public int fieldNo;//Template field number
        public CustomerDataSource.columnType customerTypeCol = null;
        public ApplianceDataSource.columnType applianceTypeCol = null;
        public TestResultHeaderDataSource.columnType resultHeaderTypCol = null;
        public TestResultItemDataSource.columnType resultItemTypCol = null;
        public boolean jsonMode = false;
        /**
         * How a row with several measurement types picks its value. anyVal takes the first type
         * found, getMin and getMax take the item with the lowest or highest Result, and andOK
         * combines the OK flags into "OK" or "F".
         */
        public enum ListMode {
            andOK, anyVal, getMin, getMax
        }
        public ListMode listMode;
        public MeasurementDatabaseData.MeasurementDatabaseDataType [] mDataTypeList = null;
        /**
         * Printed when the row yields an empty string; a row skipped by its profile filter or by
         * continue never gets it.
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
        public PmItemParam(int fieldNo,
                           JsonMode jm) {
            this.fieldNo = fieldNo;
            this.jsonMode = jm.equals(JsonMode.jsonMode);
        }

        /**
         * Leaves resultItemTypCol null, so rows built this way must use andOK; the other list
         * modes switch on that column.
         */
        public PmItemParam(int fieldNo, MeasurementDatabaseData.MeasurementDatabaseDataType [] mDataTypeList,
                           ListMode listMode) {
            this.fieldNo = fieldNo;
            this.mDataTypeList = mDataTypeList;
            this.listMode = listMode;
        }
        public PmItemParam(int fieldNo, MeasurementDatabaseData.MeasurementDatabaseDataType [] mDataTypeList,
                           ListMode listMode, TestResultItemDataSource.columnType resultItemTypCol) {
            this.fieldNo = fieldNo;
            this.resultItemTypCol = resultItemTypCol;
            this.mDataTypeList = mDataTypeList;
            this.listMode = listMode;
        }
        /**
         * Same column-less form, with a profile filter added.
         */
        public PmItemParam(int fieldNo, MeasurementDatabaseData.MeasurementDatabaseDataType [] mDataTypeList,
                           ListMode listMode, OnlyProfile onlyProfile) {
            this.fieldNo = fieldNo;
            this.mDataTypeList = mDataTypeList;
            this.listMode = listMode;
            this.onlyProfile = onlyProfile;
        }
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
         * Single-type forms always use anyVal.
         */
        public PmItemParam(int fieldNo, MeasurementDatabaseData.MeasurementDatabaseDataType mDataType,
                           TestResultItemDataSource.columnType resultItemTypCol) {
            this.fieldNo = fieldNo;
            this.resultItemTypCol = resultItemTypCol;
            this.mDataTypeList = new MeasurementDatabaseData.MeasurementDatabaseDataType[] {mDataType};
            this.listMode = ListMode.anyVal;
        }
        public PmItemParam(int fieldNo, MeasurementDatabaseData.MeasurementDatabaseDataType mDataType,
                           TestResultItemDataSource.columnType resultItemTypCol, String defaultString) {
            this.fieldNo = fieldNo;
            this.resultItemTypCol = resultItemTypCol;
            this.mDataTypeList = new MeasurementDatabaseData.MeasurementDatabaseDataType[] {mDataType};
            this.listMode = ListMode.anyVal;
            this.defaultString = defaultString;
        }
        public PmItemParam(int fieldNo, MeasurementDatabaseData.MeasurementDatabaseDataType mDataType,
                           TestResultItemDataSource.columnType resultItemTypCol, OnlyProfile onlyProfile) {
            this.fieldNo = fieldNo;
            this.resultItemTypCol = resultItemTypCol;
            this.mDataTypeList = new MeasurementDatabaseData.MeasurementDatabaseDataType[] {mDataType};
            this.listMode = ListMode.anyVal;
            this.onlyProfile = onlyProfile;
        }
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
     * Each row maps one template field number to one source. Rows may share a field number and are
     * resolved in array order by makePmTree, where a later non-empty value overwrites. Rows 3, 4
     * and 151 come in a not-Caravan set and a Caravan set, and only one set can apply to a test.
     * The second 125 row (VISUAL) replaces the SICHT result whenever the test has a VISUAL
     * verdict. The second 453 row replaces the jsonMode value whenever the appliance's Overvoltage
     * string is non-empty. Field 1006 has no row; it is written from the 255 row.
     */
    private static final PmItemParam[] pmItemParams = {
            new PmItemParam(22, TestResultHeaderDataSource.columnType.TestDate),//22
            new PmItemParam(1007, TestResultHeaderDataSource.columnType.TestDate),//1007
            new PmItemParam(28, CustomerDataSource.columnType.CustomerName),//28
            new PmItemParam(29, CustomerDataSource.columnType.Street),//29
            new PmItemParam(30, CustomerDataSource.columnType.ZIP),//30
            new PmItemParam(31, CustomerDataSource.columnType.City),//31
            new PmItemParam(50, CustomerDataSource.columnType.CustomerNumber),//50
            new PmItemParam(51, TestResultHeaderDataSource.columnType.OrderNumber),//51
            new PmItemParam(255, TestResultHeaderDataSource.columnType.TestingPerson),//255
            new PmItemParam(24, ApplianceDataSource.columnType.DeviceDescription),//24
            new PmItemParam(1008, ApplianceDataSource.columnType.DeviceDescription),//1008
            new PmItemParam(25, ApplianceDataSource.columnType.Manufacturer),//25
            new PmItemParam(1009, ApplianceDataSource.columnType.Manufacturer),//1009
            new PmItemParam(27, ApplianceDataSource.columnType.IDNumber),//27
            new PmItemParam(110, TestResultHeaderDataSource.columnType.ProcedureName),//110
            new PmItemParam(26, ApplianceDataSource.columnType.Type),//26
            new PmItemParam(1010, ApplianceDataSource.columnType.Type),//1010
            new PmItemParam(370, ApplianceDataSource.columnType.FactoryNumber),//370
            new PmItemParam(1011, ApplianceDataSource.columnType.FactoryNumber),//1011
            new PmItemParam(32, ApplianceDataSource.columnType.Location),//32
            new PmItemParam(1012, ApplianceDataSource.columnType.Location),//1012
            new PmItemParam(419, ApplianceDataSource.columnType.User1),//419 User1 filled
            new PmItemParam(421, ApplianceDataSource.columnType.User1),//421 "User1:"
            new PmItemParam(420, ApplianceDataSource.columnType.User1),//420 User1 caption
            new PmItemParam(423, ApplianceDataSource.columnType.User2),//423 User2 filled
            new PmItemParam(422, ApplianceDataSource.columnType.User2),//422 "User2:"
            new PmItemParam(425, ApplianceDataSource.columnType.User3),//425 User3 filled
            new PmItemParam(424, ApplianceDataSource.columnType.User3),//424 "User3:"
            new PmItemParam(459, ApplianceDataSource.columnType.SubStandard),//459
            new PmItemParam(458, ApplianceDataSource.columnType.SubStandard),//458
            new PmItemParam(461, ApplianceDataSource.columnType.Power),//461
            new PmItemParam(460, ApplianceDataSource.columnType.Power),//460
            new PmItemParam(258, TestResultHeaderDataSource.columnType.ProcedureName),//258
            new PmItemParam(1013, ApplianceDataSource.columnType.Standard),//1013
            new PmItemParam(220, TestResultHeaderDataSource.columnType.ProcedureName),//220
            new PmItemParam(1014, ApplianceDataSource.columnType.ProcedureName),//1014
            new PmItemParam(257, TestResultHeaderDataSource.columnType.TesterSerialNumber),//257
            new PmItemParam(330, TestResultHeaderDataSource.columnType.SecutestIDString),//330
            new PmItemParam(369, TestResultHeaderDataSource.columnType.SecutestSoftwareVersion),//369
            new PmItemParam(1002, TestResultHeaderDataSource.columnType.SecutestIDString),//1002
            new PmItemParam(312, ApplianceDataSource.columnType.TestInterval),//312
            new PmItemParam(68, ApplianceDataSource.columnType.NextTest),//68
            new PmItemParam(1003, TestResultHeaderDataSource.columnType.TestResult),//1003
            new PmItemParam(1004, TestResultHeaderDataSource.columnType.TestDate),//1004
            new PmItemParam(254, TestResultHeaderDataSource.columnType.Remark),//254
            new PmItemParam(221, ApplianceDataSource.columnType.CableLength),//221
            new PmItemParam(222, ApplianceDataSource.columnType.CableCrossection),//222
            new PmItemParam(223, ApplianceDataSource.columnType.HeatingPower),//223
            new PmItemParam(275, ApplianceDataSource.columnType.PETest),//275
            new PmItemParam(277, ApplianceDataSource.columnType.InsulationTest),//277
            new PmItemParam(279, ApplianceDataSource.columnType.IsolatedParts),//279
            new PmItemParam(332, ApplianceDataSource.columnType.ELV),//332
            new PmItemParam(334, ApplianceDataSource.columnType.Overvoltage),//334
            new PmItemParam(276, ApplianceDataSource.columnType.PEParts),//276
            new PmItemParam(278, ApplianceDataSource.columnType.Wiring),//278
            new PmItemParam(280, ApplianceDataSource.columnType.AppliedParts),//280
            new PmItemParam(451, PmItemParam.JsonMode.jsonMode),//451 - Umpolungsmessung true/false
            new PmItemParam(452, PmItemParam.JsonMode.jsonMode),//452 - H_scannerver
            new PmItemParam(453, PmItemParam.JsonMode.jsonMode),//453 - Beruecksichtigung von Magnetkopplung true/false
            new PmItemParam(456, PmItemParam.JsonMode.jsonMode),//456 - Phasenanzahl der Eliminatoren
            new PmItemParam(455, PmItemParam.JsonMode.jsonMode),//455 - Vor-Ort-Messung true/false
            new PmItemParam(454, PmItemParam.JsonMode.jsonMode),//454 - Strommessung (SKi Zange) true/false
            new PmItemParam(457, ApplianceDataSource.columnType.PRCDS),//457 - Fehlerstroem-Schutzorgan-Selektivitaet
            new PmItemParam(453, ApplianceDataSource.columnType.Overvoltage),//453 - Ueberspannung / wird ueberschrieben
            new PmItemParam(298, ApplianceDataSource.columnType.RCDType),//298 - Fehlerstromschutzschalter Typ
            new PmItemParam(299, ApplianceDataSource.columnType.RCDIDN),//299 - FI IDN
            new PmItemParam(150, MeasurementDatabaseData.MeasurementDatabaseDataType.FUNK_OK,
                    TestResultItemDataSource.columnType.OK),//150, OK?
            new PmItemParam(159, TestResultHeaderDataSource.columnType.TestResult),//159
            new PmItemParam(3, new MeasurementDatabaseData.MeasurementDatabaseDataType [] {
                    MeasurementDatabaseData.MeasurementDatabaseDataType.RPE,
                    MeasurementDatabaseData.MeasurementDatabaseDataType.RPE_MORE},
                    PmItemParam.ListMode.getMax, TestResultItemDataSource.columnType.Result,
                    PmItemParam.OnlyProfile.onlyProfileNotCaravan),//3
            new PmItemParam(4, new MeasurementDatabaseData.MeasurementDatabaseDataType [] {
                    MeasurementDatabaseData.MeasurementDatabaseDataType.RPE,
                    MeasurementDatabaseData.MeasurementDatabaseDataType.RPE_MORE},
                    PmItemParam.ListMode.getMax, TestResultItemDataSource.columnType.Max,
                    PmItemParam.OnlyProfile.onlyProfileNotCaravan),//4
            new PmItemParam(151, new MeasurementDatabaseData.MeasurementDatabaseDataType [] {
                    MeasurementDatabaseData.MeasurementDatabaseDataType.RPE,
                    MeasurementDatabaseData.MeasurementDatabaseDataType.RPE_MORE},
                    PmItemParam.ListMode.getMax, TestResultItemDataSource.columnType.OK,
                    PmItemParam.OnlyProfile.onlyProfileNotCaravan),//151
            new PmItemParam(438, new MeasurementDatabaseData.MeasurementDatabaseDataType [] {
                    MeasurementDatabaseData.MeasurementDatabaseDataType.RPE,
                    MeasurementDatabaseData.MeasurementDatabaseDataType.RPE_MORE},
                    PmItemParam.ListMode.anyVal, TestResultItemDataSource.columnType.Parameter3),//438
            new PmItemParam(439, MeasurementDatabaseData.MeasurementDatabaseDataType.RPE,
                    TestResultItemDataSource.columnType.Result, PmItemParam.OnlyProfile.onlyProfileNotVerl),//439 Schutzleiterstrom Messergebnis
            new PmItemParam(440, MeasurementDatabaseData.MeasurementDatabaseDataType.RPE,
                    TestResultItemDataSource.columnType.Max, PmItemParam.OnlyProfile.onlyProfileNotVerl),//440  Schutzleiterstrom Max
            new PmItemParam(441, MeasurementDatabaseData.MeasurementDatabaseDataType.RPE,
                    TestResultItemDataSource.columnType.OK, PmItemParam.OnlyProfile.onlyProfileNotVerl),//441  Schutzleiterstrom OKNotOK
            new PmItemParam(445, MeasurementDatabaseData.MeasurementDatabaseDataType.RPE,
                    TestResultItemDataSource.columnType.Result, PmItemParam.OnlyProfile.onlyProfileVerl),//445 Schutzleitererwiderstand Messergebnis
            new PmItemParam(446, MeasurementDatabaseData.MeasurementDatabaseDataType.RPE,
                    TestResultItemDataSource.columnType.Max, PmItemParam.OnlyProfile.onlyProfileVerl),//446  Schutzleitererwiderstand Max
            new PmItemParam(447, MeasurementDatabaseData.MeasurementDatabaseDataType.RPE,
                    TestResultItemDataSource.columnType.OK, PmItemParam.OnlyProfile.onlyProfileVerl),//447  Schutzleitererwiderstand OKNotOK
            new PmItemParam(442, MeasurementDatabaseData.MeasurementDatabaseDataType.RPE_MORE,
                    TestResultItemDataSource.columnType.Result),//442 zusätzlicher Schutzleiterwiderstand oder -strom Result
            new PmItemParam(443, MeasurementDatabaseData.MeasurementDatabaseDataType.RPE_MORE,
                    TestResultItemDataSource.columnType.Max),//443 zusätzlicher Schutzleiterwiderstand oder -strom max
            new PmItemParam(444, MeasurementDatabaseData.MeasurementDatabaseDataType.RPE_MORE,
                    TestResultItemDataSource.columnType.OK),//444 zusätzlicher Schutzleiterwiderstand oder -strom OK
            new PmItemParam(448, MeasurementDatabaseData.MeasurementDatabaseDataType.VERDR,
                    TestResultItemDataSource.columnType.Result),//448 Schutzleitererwiderstand Messergebnis
            new PmItemParam(449, MeasurementDatabaseData.MeasurementDatabaseDataType.VERDR,
                    TestResultItemDataSource.columnType.JsonMin),//449 json "min-max"
            new PmItemParam(450, MeasurementDatabaseData.MeasurementDatabaseDataType.VERDR,
                    TestResultItemDataSource.columnType.JsonMax),//450 json "min-max"
            new PmItemParam(274, MeasurementDatabaseData.MeasurementDatabaseDataType.VERDR,
                    TestResultItemDataSource.columnType.OK),//274 Schutzleitererwiderstand OK
            new PmItemParam(3, MeasurementDatabaseData.MeasurementDatabaseDataType.RPE_Chassis,
                    TestResultItemDataSource.columnType.Result, PmItemParam.OnlyProfile.onlyProfileCaravan),//3
            new PmItemParam(4, MeasurementDatabaseData.MeasurementDatabaseDataType.RPE_Chassis,
                    TestResultItemDataSource.columnType.Max, PmItemParam.OnlyProfile.onlyProfileCaravan),//4
            new PmItemParam(151, MeasurementDatabaseData.MeasurementDatabaseDataType.RPE_Chassis,
                    TestResultItemDataSource.columnType.OK, PmItemParam.OnlyProfile.onlyProfileCaravan),//151
            new PmItemParam(407, MeasurementDatabaseData.MeasurementDatabaseDataType.RPE_Outside,
                    TestResultItemDataSource.columnType.Result, PmItemParam.OnlyProfile.onlyProfileCaravan),//407
            new PmItemParam(408, MeasurementDatabaseData.MeasurementDatabaseDataType.RPE_Outside,
                    TestResultItemDataSource.columnType.Max, PmItemParam.OnlyProfile.onlyProfileCaravan),//408
            new PmItemParam(409, MeasurementDatabaseData.MeasurementDatabaseDataType.RPE_Outside,
                    TestResultItemDataSource.columnType.OK, PmItemParam.OnlyProfile.onlyProfileCaravan),//409
            new PmItemParam(410, MeasurementDatabaseData.MeasurementDatabaseDataType.RPE_Inside,
                    TestResultItemDataSource.columnType.Result, PmItemParam.OnlyProfile.onlyProfileCaravan),//410
            new PmItemParam(411, MeasurementDatabaseData.MeasurementDatabaseDataType.RPE_Inside,
                    TestResultItemDataSource.columnType.Max, PmItemParam.OnlyProfile.onlyProfileCaravan),//411
            new PmItemParam(412, MeasurementDatabaseData.MeasurementDatabaseDataType.RPE_Inside,
                    TestResultItemDataSource.columnType.OK, PmItemParam.OnlyProfile.onlyProfileCaravan),//412
            new PmItemParam(413, MeasurementDatabaseData.MeasurementDatabaseDataType.RPE_Dose,
                    TestResultItemDataSource.columnType.Result, PmItemParam.OnlyProfile.onlyProfileCaravan),//413
            new PmItemParam(414, MeasurementDatabaseData.MeasurementDatabaseDataType.RPE_Dose,
                    TestResultItemDataSource.columnType.Max, PmItemParam.OnlyProfile.onlyProfileCaravan),//414
            new PmItemParam(415, MeasurementDatabaseData.MeasurementDatabaseDataType.RPE_Dose,
                    TestResultItemDataSource.columnType.OK, PmItemParam.OnlyProfile.onlyProfileCaravan),//415
            new PmItemParam(429, MeasurementDatabaseData.MeasurementDatabaseDataType.RPE_Dose_USV,
                    TestResultItemDataSource.columnType.Result, PmItemParam.OnlyProfile.onlyProfileCaravan),//429
            new PmItemParam(430, MeasurementDatabaseData.MeasurementDatabaseDataType.RPE_Dose_USV,
                    TestResultItemDataSource.columnType.Max, PmItemParam.OnlyProfile.onlyProfileCaravan),//430
            new PmItemParam(431, MeasurementDatabaseData.MeasurementDatabaseDataType.RPE_Dose_USV,
                    TestResultItemDataSource.columnType.OK, PmItemParam.OnlyProfile.onlyProfileCaravan),//431
            new PmItemParam(426, MeasurementDatabaseData.MeasurementDatabaseDataType.RPE_Loop,
                    TestResultItemDataSource.columnType.Result, PmItemParam.OnlyProfile.onlyProfileCaravan),//426
            new PmItemParam(427, MeasurementDatabaseData.MeasurementDatabaseDataType.RPE_Loop,
                    TestResultItemDataSource.columnType.Max, PmItemParam.OnlyProfile.onlyProfileCaravan),//427
            new PmItemParam(428, MeasurementDatabaseData.MeasurementDatabaseDataType.RPE_Loop,
                    TestResultItemDataSource.columnType.OK, PmItemParam.OnlyProfile.onlyProfileCaravan),//428
            new PmItemParam(401, MeasurementDatabaseData.MeasurementDatabaseDataType.USB,
                    TestResultItemDataSource.columnType.Result, PmItemParam.OnlyProfile.onlyProfileCaravan),//401
            new PmItemParam(402, MeasurementDatabaseData.MeasurementDatabaseDataType.USB,
                    TestResultItemDataSource.columnType.Max, PmItemParam.OnlyProfile.onlyProfileCaravan),//402
            new PmItemParam(403, MeasurementDatabaseData.MeasurementDatabaseDataType.USB,
                    TestResultItemDataSource.columnType.OK, PmItemParam.OnlyProfile.onlyProfileCaravan),//403
            new PmItemParam(404, MeasurementDatabaseData.MeasurementDatabaseDataType.U12V,
                    TestResultItemDataSource.columnType.Result, PmItemParam.OnlyProfile.onlyProfileCaravan),//404
            new PmItemParam(405, MeasurementDatabaseData.MeasurementDatabaseDataType.U12V,
                    TestResultItemDataSource.columnType.Max, PmItemParam.OnlyProfile.onlyProfileCaravan),//405
            new PmItemParam(406, MeasurementDatabaseData.MeasurementDatabaseDataType.U12V,
                    TestResultItemDataSource.columnType.OK, PmItemParam.OnlyProfile.onlyProfileCaravan),//406
            new PmItemParam(416, MeasurementDatabaseData.MeasurementDatabaseDataType.BELEU_OK,
                    TestResultItemDataSource.columnType.OK, PmItemParam.OnlyProfile.onlyProfileCaravan),//416
            new PmItemParam(417, MeasurementDatabaseData.MeasurementDatabaseDataType.STVO_OK,
                    TestResultItemDataSource.columnType.OK, PmItemParam.OnlyProfile.onlyProfileCaravan),//417
            new PmItemParam(418, MeasurementDatabaseData.MeasurementDatabaseDataType.KMSTAND,
                    TestResultItemDataSource.columnType.Result, PmItemParam.OnlyProfile.onlyProfileCaravan),//418
            new PmItemParam(7, MeasurementDatabaseData.MeasurementDatabaseDataType.RISO_LN_PE,
                    TestResultItemDataSource.columnType.Result),//7
            new PmItemParam(8, MeasurementDatabaseData.MeasurementDatabaseDataType.RISO_LN_PE,
                    TestResultItemDataSource.columnType.Min),//8
            new PmItemParam(153, MeasurementDatabaseData.MeasurementDatabaseDataType.RISO_LN_PE,
                    TestResultItemDataSource.columnType.OK),//153
            new PmItemParam(347, new MeasurementDatabaseData.MeasurementDatabaseDataType [] {
                    MeasurementDatabaseData.MeasurementDatabaseDataType.RISO_S_PE,
                    MeasurementDatabaseData.MeasurementDatabaseDataType.RISO_RCD},
                    PmItemParam.ListMode.anyVal, TestResultItemDataSource.columnType.Result),//347
            new PmItemParam(348, new MeasurementDatabaseData.MeasurementDatabaseDataType [] {
                    MeasurementDatabaseData.MeasurementDatabaseDataType.RISO_S_PE,
                    MeasurementDatabaseData.MeasurementDatabaseDataType.RISO_RCD},
                    PmItemParam.ListMode.anyVal, TestResultItemDataSource.columnType.Min),//348
            new PmItemParam(349, new MeasurementDatabaseData.MeasurementDatabaseDataType [] {
                    MeasurementDatabaseData.MeasurementDatabaseDataType.RISO_S_PE,
                    MeasurementDatabaseData.MeasurementDatabaseDataType.RISO_RCD},
                    PmItemParam.ListMode.anyVal, TestResultItemDataSource.columnType.OK),//349
            new PmItemParam(230, MeasurementDatabaseData.MeasurementDatabaseDataType.RISO_LN_S,
                    TestResultItemDataSource.columnType.Result),//230
            new PmItemParam(231, MeasurementDatabaseData.MeasurementDatabaseDataType.RISO_LN_S,
                    TestResultItemDataSource.columnType.Min),//231
            new PmItemParam(232, MeasurementDatabaseData.MeasurementDatabaseDataType.RISO_LN_S,
                    TestResultItemDataSource.columnType.OK),//232
            new PmItemParam(314, MeasurementDatabaseData.MeasurementDatabaseDataType.RISO_LN_SSQ,
                    TestResultItemDataSource.columnType.Result),//314
            new PmItemParam(315, MeasurementDatabaseData.MeasurementDatabaseDataType.RISO_LN_SSQ,
                    TestResultItemDataSource.columnType.Min),//315
            new PmItemParam(316, MeasurementDatabaseData.MeasurementDatabaseDataType.RISO_LN_SSQ,
                    TestResultItemDataSource.columnType.OK),//316
            new PmItemParam(233, MeasurementDatabaseData.MeasurementDatabaseDataType.RISO_SSQ_PE,
                    TestResultItemDataSource.columnType.Result),//233
            new PmItemParam(234, MeasurementDatabaseData.MeasurementDatabaseDataType.RISO_SSQ_PE,
                    TestResultItemDataSource.columnType.Min),//234
            new PmItemParam(235, MeasurementDatabaseData.MeasurementDatabaseDataType.RISO_SSQ_PE,
                    TestResultItemDataSource.columnType.OK),//235
            new PmItemParam(13, MeasurementDatabaseData.MeasurementDatabaseDataType.IB,
                    TestResultItemDataSource.columnType.Result),//13
            new PmItemParam(14, MeasurementDatabaseData.MeasurementDatabaseDataType.IB,
                    TestResultItemDataSource.columnType.Max),//14
            new PmItemParam(155, MeasurementDatabaseData.MeasurementDatabaseDataType.IB,
                    TestResultItemDataSource.columnType.OK),//155
            new PmItemParam(19, new MeasurementDatabaseData.MeasurementDatabaseDataType [] {
                    MeasurementDatabaseData.MeasurementDatabaseDataType.IDIFF,
                    MeasurementDatabaseData.MeasurementDatabaseDataType.IDIFFZ},
                    PmItemParam.ListMode.anyVal, TestResultItemDataSource.columnType.Result),//19
            new PmItemParam(20, new MeasurementDatabaseData.MeasurementDatabaseDataType [] {
                    MeasurementDatabaseData.MeasurementDatabaseDataType.IDIFF,
                    MeasurementDatabaseData.MeasurementDatabaseDataType.IDIFFZ},
                    PmItemParam.ListMode.anyVal, TestResultItemDataSource.columnType.Max),//20
            new PmItemParam(157, new MeasurementDatabaseData.MeasurementDatabaseDataType [] {
                    MeasurementDatabaseData.MeasurementDatabaseDataType.IDIFF,
                    MeasurementDatabaseData.MeasurementDatabaseDataType.IDIFFZ},
                    PmItemParam.ListMode.anyVal, TestResultItemDataSource.columnType.OK),//157
            new PmItemParam(236, MeasurementDatabaseData.MeasurementDatabaseDataType.IbSSQ,
                    TestResultItemDataSource.columnType.Result),//236
            new PmItemParam(237, MeasurementDatabaseData.MeasurementDatabaseDataType.IbSSQ,
                    TestResultItemDataSource.columnType.Max),//237
            new PmItemParam(238, MeasurementDatabaseData.MeasurementDatabaseDataType.IbSSQ,
                    TestResultItemDataSource.columnType.OK),//238
            new PmItemParam(261, MeasurementDatabaseData.MeasurementDatabaseDataType.EAWNAT,
                    TestResultItemDataSource.columnType.Result),//261
            new PmItemParam(262, MeasurementDatabaseData.MeasurementDatabaseDataType.EAWNAT,
                    TestResultItemDataSource.columnType.Max),//262
            new PmItemParam(263, MeasurementDatabaseData.MeasurementDatabaseDataType.EAWNAT,
                    TestResultItemDataSource.columnType.OK),//263
            new PmItemParam(11, MeasurementDatabaseData.MeasurementDatabaseDataType.IEA,
                    TestResultItemDataSource.columnType.Result),//11
            new PmItemParam(12, MeasurementDatabaseData.MeasurementDatabaseDataType.IEA,
                    TestResultItemDataSource.columnType.Max),//12
            new PmItemParam(154, MeasurementDatabaseData.MeasurementDatabaseDataType.IEA,
                    TestResultItemDataSource.columnType.OK),//154
            new PmItemParam(362, new MeasurementDatabaseData.MeasurementDatabaseDataType [] {
                    MeasurementDatabaseData.MeasurementDatabaseDataType.USO,
                    MeasurementDatabaseData.MeasurementDatabaseDataType.USD},
                    PmItemParam.ListMode.anyVal, TestResultItemDataSource.columnType.Result),//362
            new PmItemParam(363, new MeasurementDatabaseData.MeasurementDatabaseDataType [] {
                    MeasurementDatabaseData.MeasurementDatabaseDataType.USO,
                    MeasurementDatabaseData.MeasurementDatabaseDataType.USD},
                    PmItemParam.ListMode.anyVal, TestResultItemDataSource.columnType.Max),//363
            new PmItemParam(364, new MeasurementDatabaseData.MeasurementDatabaseDataType [] {
                    MeasurementDatabaseData.MeasurementDatabaseDataType.USO,
                    MeasurementDatabaseData.MeasurementDatabaseDataType.USD},
                    PmItemParam.ListMode.anyVal, TestResultItemDataSource.columnType.OK),//364
            new PmItemParam(297, ApplianceDataSource.columnType.OCVoltage),//297
            new PmItemParam(293, MeasurementDatabaseData.MeasurementDatabaseDataType.U0Peak,
                    TestResultItemDataSource.columnType.Result),//293
            new PmItemParam(294, MeasurementDatabaseData.MeasurementDatabaseDataType.U0Peak,
                    TestResultItemDataSource.columnType.Max),//294
            new PmItemParam(295, MeasurementDatabaseData.MeasurementDatabaseDataType.U0Peak,
                    TestResultItemDataSource.columnType.OK),//295
            new PmItemParam(342, MeasurementDatabaseData.MeasurementDatabaseDataType.U0Trms,
                    TestResultItemDataSource.columnType.Result),//342
            new PmItemParam(343, MeasurementDatabaseData.MeasurementDatabaseDataType.U0Trms,
                    TestResultItemDataSource.columnType.Max),//343
            new PmItemParam(344, MeasurementDatabaseData.MeasurementDatabaseDataType.U0Trms,
                    TestResultItemDataSource.columnType.OK),//344
            new PmItemParam(240, new MeasurementDatabaseData.MeasurementDatabaseDataType [] {
                    MeasurementDatabaseData.MeasurementDatabaseDataType.U,
                    MeasurementDatabaseData.MeasurementDatabaseDataType.U1},
                    PmItemParam.ListMode.anyVal, TestResultItemDataSource.columnType.Result),//240
            new PmItemParam(241, MeasurementDatabaseData.MeasurementDatabaseDataType.U2,
                    TestResultItemDataSource.columnType.Result),//241
            new PmItemParam(242, MeasurementDatabaseData.MeasurementDatabaseDataType.U3,
                    TestResultItemDataSource.columnType.Result),//242
            new PmItemParam(243, new MeasurementDatabaseData.MeasurementDatabaseDataType [] {
                    MeasurementDatabaseData.MeasurementDatabaseDataType.I,
                    MeasurementDatabaseData.MeasurementDatabaseDataType.I1,
                    MeasurementDatabaseData.MeasurementDatabaseDataType.IZ1},
                    PmItemParam.ListMode.anyVal, TestResultItemDataSource.columnType.Result),//243
            new PmItemParam(244, new MeasurementDatabaseData.MeasurementDatabaseDataType [] {
                    MeasurementDatabaseData.MeasurementDatabaseDataType.I2,
                    MeasurementDatabaseData.MeasurementDatabaseDataType.IZ2},
                     PmItemParam.ListMode.anyVal, TestResultItemDataSource.columnType.Result),//244
            new PmItemParam(245, new MeasurementDatabaseData.MeasurementDatabaseDataType [] {
                    MeasurementDatabaseData.MeasurementDatabaseDataType.I3,
                    MeasurementDatabaseData.MeasurementDatabaseDataType.IZ3},
                    PmItemParam.ListMode.anyVal, TestResultItemDataSource.columnType.Result),//245
            new PmItemParam(246, new MeasurementDatabaseData.MeasurementDatabaseDataType [] {
                    MeasurementDatabaseData.MeasurementDatabaseDataType.P,
                    MeasurementDatabaseData.MeasurementDatabaseDataType.P1},
                    PmItemParam.ListMode.anyVal, TestResultItemDataSource.columnType.Result),//246
            new PmItemParam(247, MeasurementDatabaseData.MeasurementDatabaseDataType.P2,
                    TestResultItemDataSource.columnType.Result),//247
            new PmItemParam(248, MeasurementDatabaseData.MeasurementDatabaseDataType.P3,
                    TestResultItemDataSource.columnType.Result),//248
            new PmItemParam(281, MeasurementDatabaseData.MeasurementDatabaseDataType.RCD_AC_I,
                    TestResultItemDataSource.columnType.Result),//281
            new PmItemParam(282, MeasurementDatabaseData.MeasurementDatabaseDataType.RCD_AC_I,
                    TestResultItemDataSource.columnType.Max),//282
            new PmItemParam(283, MeasurementDatabaseData.MeasurementDatabaseDataType.RCD_AC_I,
                    TestResultItemDataSource.columnType.OK),//283
            new PmItemParam(284, MeasurementDatabaseData.MeasurementDatabaseDataType.RCD_AC_T,
                    TestResultItemDataSource.columnType.Result),//284
            new PmItemParam(285, MeasurementDatabaseData.MeasurementDatabaseDataType.RCD_AC_T,
                    TestResultItemDataSource.columnType.Max),//285
            new PmItemParam(286, MeasurementDatabaseData.MeasurementDatabaseDataType.RCD_AC_T,
                    TestResultItemDataSource.columnType.OK),//286
            new PmItemParam(432, MeasurementDatabaseData.MeasurementDatabaseDataType.RCD_USV_AC_I,
                    TestResultItemDataSource.columnType.Result),//432
            new PmItemParam(433, MeasurementDatabaseData.MeasurementDatabaseDataType.RCD_USV_AC_I,
                    TestResultItemDataSource.columnType.Max),//433
            new PmItemParam(434, MeasurementDatabaseData.MeasurementDatabaseDataType.RCD_USV_AC_I,
                    TestResultItemDataSource.columnType.OK),//434
            new PmItemParam(435, MeasurementDatabaseData.MeasurementDatabaseDataType.RCD_USV_AC_T,
                    TestResultItemDataSource.columnType.Result),//435
            new PmItemParam(436, MeasurementDatabaseData.MeasurementDatabaseDataType.RCD_USV_AC_T,
                    TestResultItemDataSource.columnType.Max),//436
            new PmItemParam(437, MeasurementDatabaseData.MeasurementDatabaseDataType.RCD_USV_AC_T,
                    TestResultItemDataSource.columnType.OK),//437
            new PmItemParam(287, MeasurementDatabaseData.MeasurementDatabaseDataType.RCD_DC_I,
                    TestResultItemDataSource.columnType.Result),//287
            new PmItemParam(288, MeasurementDatabaseData.MeasurementDatabaseDataType.RCD_DC_I,
                    TestResultItemDataSource.columnType.Max),//288
            new PmItemParam(289, MeasurementDatabaseData.MeasurementDatabaseDataType.RCD_DC_I,
                    TestResultItemDataSource.columnType.OK),//289
            new PmItemParam(290, MeasurementDatabaseData.MeasurementDatabaseDataType.RCD_DC_T,
                    TestResultItemDataSource.columnType.Result),//290
            new PmItemParam(291, MeasurementDatabaseData.MeasurementDatabaseDataType.RCD_DC_T,
                    TestResultItemDataSource.columnType.Max),//291
            new PmItemParam(292, MeasurementDatabaseData.MeasurementDatabaseDataType.RCD_DC_T,
                    TestResultItemDataSource.columnType.OK),//292
            new PmItemParam(1000, ApplianceDataSource.columnType.Pictures),//1000
            new PmItemParam(1001, TestResultHeaderDataSource.columnType.Pictures),//1001
            new PmItemParam(122, MeasurementDatabaseData.MeasurementDatabaseDataType.SICHT1,
                    TestResultItemDataSource.columnType.OK, "-", PmItemParam.OnlyProfile.onlyProfileNotVisual),//122
            new PmItemParam(121, MeasurementDatabaseData.MeasurementDatabaseDataType.SICHT2,
                    TestResultItemDataSource.columnType.OK,"-", PmItemParam.OnlyProfile.onlyProfileNotVisual),//121
            new PmItemParam(120, MeasurementDatabaseData.MeasurementDatabaseDataType.SICHT3,
                    TestResultItemDataSource.columnType.OK,"-", PmItemParam.OnlyProfile.onlyProfileNotVisual),//120
            new PmItemParam(123, MeasurementDatabaseData.MeasurementDatabaseDataType.SICHT4,
                    TestResultItemDataSource.columnType.OK,"-", PmItemParam.OnlyProfile.onlyProfileNotVisual),//123
            new PmItemParam(124, MeasurementDatabaseData.MeasurementDatabaseDataType.SICHT5,
                    TestResultItemDataSource.columnType.OK,"-", PmItemParam.OnlyProfile.onlyProfileNotVisual),//124
            new PmItemParam(127, MeasurementDatabaseData.MeasurementDatabaseDataType.SICHT6,
                    TestResultItemDataSource.columnType.OK,"-",PmItemParam.OnlyProfile.onlyProfileNotVisual),//127
            new PmItemParam(125, new MeasurementDatabaseData.MeasurementDatabaseDataType [] {
                    MeasurementDatabaseData.MeasurementDatabaseDataType.SICHT1,
                    MeasurementDatabaseData.MeasurementDatabaseDataType.SICHT2,
                    MeasurementDatabaseData.MeasurementDatabaseDataType.SICHT3,
                    MeasurementDatabaseData.MeasurementDatabaseDataType.SICHT4,
                    MeasurementDatabaseData.MeasurementDatabaseDataType.SICHT5,
                    MeasurementDatabaseData.MeasurementDatabaseDataType.SICHT6},
                    PmItemParam.ListMode.andOK, PmItemParam.OnlyProfile.onlyProfileNotVisual),//125
            new PmItemParam(125, new MeasurementDatabaseData.MeasurementDatabaseDataType [] {
                    MeasurementDatabaseData.MeasurementDatabaseDataType.VISUAL},
                    PmItemParam.ListMode.andOK),//125
            new PmItemParam(372, MeasurementDatabaseData.MeasurementDatabaseDataType.VISUAL,
                    TestResultItemDataSource.columnType.Parameter1),//372 - HTML block VisualCheckResultList
            new PmItemParam(373, MeasurementDatabaseData.MeasurementDatabaseDataType.VISUAL,
                    TestResultItemDataSource.columnType.OK)//373 - HTML block VisualCheckResult
    };

    /**
     * Convenience form for one appliance and one test number; an empty sTestNumber selects list
     * mode.
     */
    public static PmTree makePmTree(FullScreenActivity fullScreenActivity,
                                    String customerNumber, String sIDNumber, String sTestNumber,
                                    DbReadCallback dbReadCallback) {
        IDNumber_TestNumber arrIDNumber_TestNumber = new IDNumber_TestNumber(sIDNumber, sTestNumber);
        return makePmTree(fullScreenActivity, customerNumber,
                new IDNumber_TestNumber[]{arrIDNumber_TestNumber}, dbReadCallback);
    }

    /**
     * Builds one field map per test, plus one per visual check item in visual-list mode, keyed by
     * template field number. Only non-empty values are stored, apart from 1006. dbReadCallback may
     * be null; with a callback, a true return from setProgress cancels the build.
     */
    public static PmTree makePmTree(FullScreenActivity fullScreenActivity,
                                    String customerNumber, IDNumber_TestNumber[] arrIDNumber_TestNumber,
                                    DbReadCallback dbReadCallback) {
        String sDBG;
        if (arrIDNumber_TestNumber.length > 0) {
            sDBG = " sIDNumber=<" + LogDump.makeStringOrNull(arrIDNumber_TestNumber[0].sIDNumber) + ">";
            sDBG += " sTestNumbers=<" + LogDump.makeStringOrNull(arrIDNumber_TestNumber[0].sTestNumbers) + ">";
        } else {
            sDBG = " sIDNumber=<" + LogDump.makeStringOrNull("") + ">";
            // The (String[]) cast picks the array overload of makeStringOrNull, the same one the
            // other branch uses for sTestNumbers.
            sDBG += " sTestNumbers=<" + LogDump.makeStringOrNull((String[]) null) + ">";
        }
        LogDump.i("makeFilePM sCustomerNumber=<" + LogDump.makeStringOrNull(customerNumber) + ">" + sDBG);

        // customerNumber must not be null, since isEmpty is called on it before any other check.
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

        boolean bListMode = false;
        // Each entry needs a non-empty ID number and a non-null test number array, and the test
        // number strings themselves must not be null because isEmpty is called on them. An empty
        // first test number selects list mode, and every later test number must then be empty too.
        for (int nn = 0; nn < arrIDNumber_TestNumber.length; nn++) {
            if (arrIDNumber_TestNumber[nn].sIDNumber == null || arrIDNumber_TestNumber[nn].sIDNumber.isEmpty() || arrIDNumber_TestNumber[nn].sTestNumbers == null) {
                String ss = "makeFilePM err! internal - empty sIDNumber[" + nn + "]";
                LogDump.e(ss);
                return null;
            }
            for(int nnIn=0; nnIn<arrIDNumber_TestNumber[nn].sTestNumbers.length; nnIn++) {
                if (arrIDNumber_TestNumber[nn].sTestNumbers[nnIn].isEmpty()) {
                    // Only the first test number of the first entry can turn list mode on. If that
                    // entry's array is empty, any later empty test number is rejected as mixed
                    // mode.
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
        if (customerNumber.length() > 0)
        {
            customerDataSource = new CustomerDataSource(fullScreenActivity, DefaultRepository.getInstance(fullScreenActivity));
            if (customerDataSource.open()) {
                customerData = customerDataSource.getFoundCustomerData(customerNumber);
                customerDataSource.close();
            }
        }
        // A missing customer ends the build with null, as does every later lookup failure. Callers
        // get either a complete PmTree or null.
        if (customerData == null) {
            String ss = "makeFilePM err! no customerData: <" + customerNumber + ">";
            LogDump.e(ss);
            return null;
        }

        // Runs before the field loop, which reads ID number captions for fields 420, 422, 424 and
        // 458 to 461.
        SafetyTestApplication.PrepareMapIDNumberCaptionsData(fullScreenActivity);

        ApplianceDataSource applianceDataSource;
        ApplianceData applianceData;
        TestResultHeaderDataSource testResultHeaderDataSource;
        TestResultHeaderData testResultHeaderData;
        TestResultItemDataSource testResultItemDataSource;
        List<TestResultItemData> testResultItemDataList;
        List<MeasurementDatabaseData.MeasurementDatabaseDataType> MDataTypeList;
        // Both lists are shared across all entries and tests, and each stored map becomes one
        // output entry. testNumberList gets the test number of each test map and of each visual
        // item, but not of a header map stored when a visual list starts.
        ArrayList<Map<Integer, String>> pdfTreeList = new ArrayList<Map<Integer, String>>();
        ArrayList<String> testNumberList = new ArrayList<String>();
        ApplianceNormType applianceNormType;
        ApplianceProfileType applianceProfileType ;

        int createdItems;
        Map<Integer, String> pdfTree;
        Map<Integer, String> pdfTreeHeader;
        int fieldNo, nIdx;
        TestResultItemData testResultItemData;
        String s;
        double d1, d2;
        boolean bBreakInTheLoop, bItemIsAdded, bAnswerOK, bVisualList;
        if (dbReadCallback != null) {
            int nCount = 0;
            for (IDNumber_TestNumber itn : arrIDNumber_TestNumber)
                nCount += itn.sTestNumbers.length;
            dbReadCallback.setCount(nCount);
        }
        createdItems = 0;
        // Every entry's appliance is looked up under the same customer number. A missing appliance
        // aborts the whole build and discards maps already made.
        for (IDNumber_TestNumber idNumber_testNumber : arrIDNumber_TestNumber) {
            applianceData = null;
            if (idNumber_testNumber.sIDNumber.length() > 0) {
                applianceDataSource = new ApplianceDataSource(fullScreenActivity, DefaultRepository.getInstance(fullScreenActivity));
                if (applianceDataSource.open()) {
                    applianceData = applianceDataSource.getFoundApplianceData(customerNumber, idNumber_testNumber.sIDNumber);
                    applianceDataSource.close();
                }
            }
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
                // List mode reads no test result rows. The header is built from the appliance's
                // last test date and result, and the item list stays empty, so every measurement
                // row comes out empty or as its defaultString.
                if (bListMode) {
                    testResultHeaderData = new TestResultHeaderData();
                    testResultItemDataList = new ArrayList<>();
                    // These two values feed the TestDate and TestResult rows (22, 1004, 1007,
                    // 1003, 159). All other header rows read from a header with nothing else set.
                    testResultHeaderData.setTestDate(applianceData.getLastTestAsDate());
                    testResultHeaderData.setTestResult(applianceData.getTestResult());
                }
                else {
                    // Each data source is opened and closed around a single lookup. A failed open
                    // counts the same as a missing record and aborts the build with null.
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
                    testResultItemDataSource = new TestResultItemDataSource(fullScreenActivity, DefaultRepository.getInstance(fullScreenActivity));
                    if (testResultItemDataSource.open()) {
                        testResultItemDataList = testResultItemDataSource.getAllTestResultItemData(customerNumber, idNumber_testNumber.sIDNumber, sTestNumber, null, true);
                        testResultItemDataSource.close();
                    } else testResultItemDataList = null;
                    // A protocol that has a header but no items is rejected as well.
                    if (testResultItemDataList == null || testResultItemDataList.size() == 0) {
                        String ss = "makeFilePM err! no testResultItemData: <"
                                + customerNumber + "><" + idNumber_testNumber.sIDNumber + "><" + sTestNumber + ">";
                        LogDump.e(ss);
                        return null;//err!
                    }
                }
                // Norm and profile must be known before MDataTypeList is built, because each
                // item's measurement type is resolved per norm.
                if (bListMode) {
                    applianceNormType = applianceData.getProcedureNameType().getNorm();
                    applianceProfileType = applianceData.getProcedureNameType().getProfile();
                }
                else {
                    // In protocol mode the profile comes from the header's procedure name, read
                    // with the appliance's norm and current clamp flag. Either "x" or "X" selects
                    // CCLAMP_ON.
                    ProcedureNameType procedureNameType =
                            ProcedureNameType.getProcedureNameType(testResultHeaderData.getProcedureName(),
                                    applianceData.getProcedureNameType().getNorm(),
                                    applianceData.getCurrentClamp().toUpperCase().equals("X") ?
                                            ApplianceProfileTypeNormProc.currentClampMode.CCLAMP_ON :
                                            ApplianceProfileTypeNormProc.currentClampMode.CCLAMP_OFF);
                    applianceNormType = procedureNameType.getNorm();
                    applianceProfileType = procedureNameType.getProfile();
                }

                MDataTypeList = new ArrayList<>();//will be used to store the type of measurement id in all fields
                // MDataTypeList runs parallel to testResultItemDataList: slot i holds the type of
                // item i. A null slot hides its item from findTestResultItemDataByType.
                for (TestResultItemData trid : testResultItemDataList) {
                    MDataTypeList.add(MeasurementDatabaseData.findMeasurementDatabaseDataType(trid, applianceNormType));
                }


                // Reset for every test, so a visual list never carries over into the next test.
                pdfTree = new HashMap<>();
                pdfTreeHeader = null;
                bItemIsAdded = false;
                bVisualList = false;
                bBreakInTheLoop = false;
                // This is an index loop rather than for-each because visual-list mode resets
                // nParam to rescan the table. Row order matters: a later row with the same field
                // number replaces an earlier value only when its own value is non-empty.
                for (int nParam = 0; nParam < pmItemParams.length; nParam++) {
                    PmItemParam param = pmItemParams[nParam];
                    //here I go to the DB to bring the data for a fld with fieldNo
                    fieldNo = param.fieldNo;

                    s = "";
                    if (param.jsonMode) {
                        if (fieldNo == 451) {//451 Umpolungsmessung true/false
                            if (SafetyTestApplication.getJsonUmpolungUsed())
                                s = "X";
                        } else if (fieldNo == 452) {//H_scannerver
                            // Built from the version resource plus a fixed suffix, so it does not
                            // depend on the test.
                            s = fullScreenActivity.getString(R.string.version_string) + " 3.729";
                        } else if (fieldNo == 453) {//453 - Beruecksichtigung von Magnetkopplung true/false
                            // Yields X when the remark contains "Id " and, somewhere after it, " =
                            // 10mA". For example, "Id = 10mA" matches at indexes 0 and 2. indexOf
                            // takes the first " = 10mA", so an occurrence before the first "Id "
                            // is not counted. The later 453 Overvoltage row overwrites this value
                            // whenever the appliance's value is non-empty.
                            String tr = TestResultHeaderDataSource.getTestResultHeaderStringByType(
                                    testResultHeaderData, TestResultHeaderDataSource.columnType.Remark, Util.FormatDateTimeMode.DATE);
                            int nIdxId = tr.indexOf("Id ");
                            nIdx = tr.indexOf(" = 10mA");
                            if (nIdxId >= 0 && nIdx > nIdxId)
                                s = "X";
                        } else if (fieldNo == 456) {//456 - Phasenanzahl der Eliminatoren
                            String secutestIDString =
                                    TestResultHeaderDataSource.getTestResultHeaderStringByType(testResultHeaderData,
                                            TestResultHeaderDataSource.columnType.SecutestIDString, Util.FormatDateTimeMode.DATE);
                            // Any of these substrings in the tester ID string selects "3, N, PE";
                            // otherwise the value is "1, N, PE". PROFILE_Festanschluss appends ",
                            // feste Ausgabe", so a non-matching ID on that profile gives "1, N,
                            // PE, feste Ausgabe".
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
                        } else if (fieldNo == 455) {//455 - Vor-Ort-Messung true/false
                            // Yields X for every profile except PROFILE_Festanschluss.
                            if (!applianceProfileType.equals(ApplianceProfileType.PROFILE_Festanschluss))
                                s = "X";
                        } else if (fieldNo == 454) {//454 - Strommessung (SKi Zange) true/false
                            // Yields X for PROFILE_SKIzange, or when the appliance's CurrentClamp
                            // value is exactly "X". Unlike the procedure lookup above, a lowercase
                            // "x" does not count here.
                            if (applianceProfileType.equals(ApplianceProfileType.PROFILE_SKIzange)
                                    || ApplianceDataSource.ApplianceStringByType(applianceData, ApplianceDataSource.columnType.CurrentClamp, Util.FormatDateTimeMode.DATE).equals("X"))
                                s = "X";
                        }

                    } else if (param.customerTypeCol != null) {
                        s = CustomerDataSource.CustomerStringByType(customerData, param.customerTypeCol, Util.FormatDateTimeMode.DATE);
                    } else if (param.applianceTypeCol != null) {
                        // The stored heating value is first looked up in the list variant for
                        // false. If that search returns a negative index, it is looked up in the
                        // variant for true. The second result indexes the description array
                        // directly, so it must be a valid index there.
                        if (fieldNo == 223) {//Heizleistung Props Select
                            String tmpStr2 = ApplianceDataSource.ApplianceStringByType(applianceData, param.applianceTypeCol, Util.FormatDateTimeMode.DATE);
                            int nn = Util.findInxInList(tmpStr2, ApplianceSettingsListAdapter.getHeatingListStrDB(false), -1, true);
                            if (nn < 0)
                                nn = Util.findInxInList(tmpStr2, ApplianceSettingsListAdapter.getHeatingListStrDB(true), 0, true);
                            s = ApplianceSettingsListAdapter.getHeatingListStrDscr()[nn];
                        }
                        else if (fieldNo == 419 && !ApplianceSettingType.KENNZEICHEN.isActiveForProfile(applianceProfileType))
                            continue;
                        else if (fieldNo == 24 && applianceProfileType.equals(ApplianceProfileType.PROFILE_Caravan))
                            s = ApplianceDataSource.ApplianceStringByType(applianceData, ApplianceDataSource.columnType.User1, Util.FormatDateTimeMode.DATE);
                        else if (fieldNo == 420) {
                            // continue drops the field entirely, skipping its defaultString. Rows
                            // 419, 421, 423 and 425 leave out their value the same way when
                            // KENNZEICHEN, USER1, USER2 or USER3 is inactive for the profile.
                            if (!ApplianceSettingType.USER1.isActiveForProfile(applianceProfileType))
                                continue;
                            else {
                                // The label falls back to "#1" when no new caption is stored; a
                                // caption "Room" gives "Room: ". Labels 422 and 424 follow the
                                // same pattern with "#2" and "#3".
                                String cc = IDNumberCaptionsDataSource.getFoundIDNumberCaptionsString("User1", IDNumberCaptionsDataSource.columnType.NewCaption);
                                if (cc.isEmpty()) cc = "#1";
                                s = cc+": ";
                            }
                        }
                        else if (fieldNo == 421 && !ApplianceSettingType.USER1.isActiveForProfile(applianceProfileType))
                            continue;
                        else if (fieldNo == 422) {
                            if (!ApplianceSettingType.USER2.isActiveForProfile(applianceProfileType))
                                continue;
                            else {
                                String cc = IDNumberCaptionsDataSource.getFoundIDNumberCaptionsString("User2", IDNumberCaptionsDataSource.columnType.NewCaption);
                                if (cc.isEmpty()) cc = "#2";
                                s = cc+": ";
                            }
                        }
                        else if (fieldNo == 423 && !ApplianceSettingType.USER2.isActiveForProfile(applianceProfileType))
                            continue;
                        else if (fieldNo == 424) {
                            if (!ApplianceSettingType.USER3.isActiveForProfile(applianceProfileType))
                                continue;
                            else {
                                String cc = IDNumberCaptionsDataSource.getFoundIDNumberCaptionsString("User3", IDNumberCaptionsDataSource.columnType.NewCaption);
                                if (cc.isEmpty()) cc = "#3";
                                s = cc+": ";
                            }
                        }
                        else if (fieldNo == 425 && !ApplianceSettingType.USER3.isActiveForProfile(applianceProfileType))
                            continue;
                        else if (fieldNo==334) {//"Overvoltage"
                            // When OVERVOLTAGE is active for the norm and profile, an empty value
                            // prints "-" so the field still appears. When it is inactive, the
                            // empty string keeps the field out.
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
                        else if (fieldNo==459 || fieldNo==458) {//"SubStandard"
                            // Label 458 and value 459 appear only when the SubStandard caption is
                            // non-empty and active. Power (label 460, value 461) follows the same
                            // rule.
                            String cc = IDNumberCaptionsDataSource.getFoundIDNumberCaptionsString("SubStandard", IDNumberCaptionsDataSource.columnType.NewCaption);
                            if (!cc.isEmpty() && IDNumberCaptionsDataSource.getFoundIDNumberCaptionsActive("SubStandard")) {
                                if (fieldNo == 458)
                                    s = cc+": ";
                                else
                                    s = ApplianceDataSource.ApplianceStringByType(applianceData, param.applianceTypeCol, Util.FormatDateTimeMode.DATE);
                            }
                            else
                                s = "";
                        }
                        else if (fieldNo==461 || fieldNo==460) {//"Power"
                            String cc = IDNumberCaptionsDataSource.getFoundIDNumberCaptionsString("Power", IDNumberCaptionsDataSource.columnType.NewCaption);
                            if (!cc.isEmpty() && IDNumberCaptionsDataSource.getFoundIDNumberCaptionsActive("Power")) {
                                if (fieldNo == 460)
                                    s = cc+": ";
                                else
                                    s = ApplianceDataSource.ApplianceStringByType(applianceData, param.applianceTypeCol, Util.FormatDateTimeMode.DATE);
                            }
                            else
                                s = "";
                        } else if (fieldNo == 297) {
                            // Adds " V" to a value that contains a digit but no 'V'. "230" becomes
                            // "230 V", "230V" stays as it is, and an empty or text-only value is
                            // unchanged.
                            s = ApplianceDataSource.ApplianceStringByType(applianceData, param.applianceTypeCol, Util.FormatDateTimeMode.DATE).trim();
                            if (s.matches(".*\\d.*") && !s.contains("V"))
                                s += " V";
                        }
                        else if (fieldNo==1008) {
                            // Fields 1008 to 1012 print the profile-specific label of the setting,
                            // not the appliance's value; their column only routes them into this
                            // branch.
                            s = ApplianceSettingType.DESCRIPTION.getIconTextResourceString(fullScreenActivity, applianceProfileType);
                        }
                        else if (fieldNo==1009) {
                            s = ApplianceSettingType.MANUFACTURER.getIconTextResourceString(fullScreenActivity, applianceProfileType);
                        }
                        else if (fieldNo==1010) {
                            s = ApplianceSettingType.TYPE.getIconTextResourceString(fullScreenActivity, applianceProfileType);
                        }
                        else if (fieldNo==1011) {
                            s = ApplianceSettingType.FACTORY_NO.getIconTextResourceString(fullScreenActivity, applianceProfileType);
                        }
                        else if (fieldNo==1012) {
                            s = ApplianceSettingType.LOCATION.getIconTextResourceString(fullScreenActivity, applianceProfileType);
                        }
                        else if (fieldNo==1013) {
                            s = ApplianceSettingType.NORM.getIconTextResourceString(fullScreenActivity, applianceProfileType);
                        }
                        else if (fieldNo==1014) {
                            s = ApplianceSettingType.PROFILE.getIconTextResourceString(fullScreenActivity, applianceProfileType);
                        }
                        else {
                            s = ApplianceDataSource.ApplianceStringByType(applianceData, param.applianceTypeCol, Util.FormatDateTimeMode.DATE);
                            // Prints "---" whenever Util.getIntFromString, given 0 as fallback,
                            // returns 0 or less.
                            if (fieldNo == 312) {//Geräteprüfintervall in Monaten
                                if (Util.getIntFromString(s, true, 0) <= 0)
                                    s = "---";
                            }
                        }
                    } else if (param.resultHeaderTypCol != null) {
                        // 1007 carries date and time, while 22 and 1004 show the same TestDate
                        // column as a date only.
                        if (fieldNo == 1007)
                            s = TestResultHeaderDataSource.getTestResultHeaderStringByType(testResultHeaderData, param.resultHeaderTypCol, Util.FormatDateTimeMode.DATE_TIME);
                        else
                            s = TestResultHeaderDataSource.getTestResultHeaderStringByType(testResultHeaderData, param.resultHeaderTypCol, Util.FormatDateTimeMode.DATE);
                        if (fieldNo == 330) {//330 tester ID string
                            // With a leading '@', the rest of the stored text is printed; 1002
                            // shows the same prefix as X.
                            if (s.startsWith("@")) {
                                s = s.substring(1);
                            }
                            else {
                                // Otherwise the meter type is looked up first from "<ID>, SN
                                // <serial>" (e.g. "ABC, SN 123"), then from the plain ID as a
                                // device description. If neither lookup matches, the field is
                                // empty.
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
                            // Everything from the first '#' on is cut, so "Model A # note" gives
                            // "Model A", and a leading '#' empties the field.
                            nIdx = s.indexOf("#");//cut off the text after '#'
                            if (nIdx > 0)
                                s = s.substring(0, nIdx).trim();
                            else if (nIdx == 0)
                                s = "";
                        } else if (fieldNo == 1002) {//1002 "@": Secutest device passive
                            if (s.startsWith("@"))
                                s="X";
                            else
                                s = "";
                        } else if (fieldNo == 254) {//Remark
                            // The remark comment replaces the Remark column value. When the
                            // TESTING_3PH flag is set and its label is not yet in the text, the
                            // text gets a closing '.' if it lacks one, then a space and the label.
                            // So "Cable ok" becomes "Cable ok. <label>", and an empty comment
                            // becomes ". <label>".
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
                        else if (fieldNo == 220) {//PROFILE.
                            // Printed from the derived profile rather than the stored procedure
                            // name; list mode and protocol mode derive that profile differently.
                            s = applianceProfileType.getName(fullScreenActivity);
                        }
                        else if (fieldNo == 258) {//norm text, for NORM_07012 depending on "Repair" / "Schedule" in the procedure name
                            // "Repair" is tested before "Schedule", so a name containing both
                            // counts as repair. Both tests are case-sensitive.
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
                        else if (fieldNo == 110) {//procedure
                            // Also taken from the derived profile, not from the header column.
                            s = applianceProfileType.pSK.skName;
                        }
                        else if (fieldNo == 255) {//"255	Ort, Datum, Prüfer, Kontrollprüfer"
                            // Tester and supervisor are joined as "tester / supervisor" when a
                            // supervisor is set, so an empty tester with a supervisor gives " /
                            // supervisor". This row also writes field 1006, the signature image
                            // name. It is put into the map directly, so in isTestAndSmileMode() it
                            // can remain there as an empty string.
                            String who= testResultHeaderData.getTestingPerson();
                            String control = testResultHeaderData.getSupervisor();
                            // In this mode each name is replaced by the matching user's name, and
                            // the signature file becomes "signature_" plus that user's email
                            // field. When a supervisor is set, the supervisor's lookup decides the
                            // suffix. An unknown supervisor clears the suffix, so 1006 stays empty
                            // even when the tester was found.
                            if (SafetyTestApplication.isTestAndSmileMode()) {
                                pdfTree.put(1006, "");
                                String modelSuffix = "";
                                if (!who.isEmpty()) {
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
                                    pdfTree.put(1006, "signature_" + modelSuffix+".png");
                                }
                            }
                            else {
                                if (!control.isEmpty())
                                    who = who + " / "+ control;
                                // Outside that mode every test uses the same "signature.png".
                                pdfTree.put(1006, "signature.png");
                            }
                            s = who;
                        }
                    } else if (param.mDataTypeList == null) {
                        s = "";
                    } else {
                        // Profile restrictions apply only to measurement rows. A row skipped here
                        // never gets its defaultString, so under PROFILE_Visual the SICHT rows
                        // print nothing rather than "-".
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
                        // With anyVal, the first type in mDataTypeList that has an item decides,
                        // even if that item's value is empty, and later types are not tried. The
                        // list is therefore a priority order, e.g. IDIFF before IDIFFZ.
                        if (param.listMode == PmItemParam.ListMode.anyVal) {
                            s = "";
                            for (MeasurementDatabaseData.MeasurementDatabaseDataType dataType: param.mDataTypeList) {
                                testResultItemData = findTestResultItemDataByType(testResultItemDataList, MDataTypeList, dataType);
                                if (testResultItemData != null) {
                                    // A row built without a column has resultItemTypCol null, and
                                    // a switch on a null enum throws NullPointerException. Only
                                    // andOK rows may be built that way.
                                    switch (param.resultItemTypCol) {
                                        case Result:
                                            s = testResultItemData.getResult();
                                            break;
                                        case Min:
                                        case Max:
                                            // Min and Max are joined as "min , max" when both are
                                            // set; otherwise Min alone is shown, and failing that
                                            // Max alone. Then '<' becomes "max" and '>' becomes
                                            // "min". Examples: min ">1" with max "<5" gives "min1
                                            // , max5", and an empty min with max "<0.3" gives
                                            // "max0.3".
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
                                        case JsonMin: {
                                            //"min-max" in the min column
                                            String[] minMax = testResultItemData.getMin().trim().split("-");
                                            // The Min column holds "min-max", and the split must
                                            // give exactly two parts: "0.5-2.0" gives 0.5 here and
                                            // 2.0 for JsonMax. A leading minus, as in "-1-2",
                                            // gives three parts, and "5-" gives one because split
                                            // drops trailing empty strings. Both cases leave s
                                            // empty.
                                            if (minMax.length == 2)
                                                s = minMax[0];
                                            break;
                                        }
                                        case JsonMax: {
                                            //"min-max" in the min column
                                            String[] minMax = testResultItemData.getMin().trim().split("-");
                                            // Uses the same split of the Min column as JsonMin and
                                            // takes the second part.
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
                                        default:
                                            s="";
                                    }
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
                                        // The candidate replaces the current pick unless it is
                                        // strictly smaller for getMax, or strictly larger for
                                        // getMin, so ties go to the later type in the list. The
                                        // comparison always uses the Result column, whatever
                                        // column the row prints. So rows 3, 4 and 151 all show the
                                        // same item: with RPE 0.12 and RPE_MORE 0.30, each shows
                                        // RPE_MORE's result, limit and OK. A result
                                        // Util.getDoubleFromString cannot read compares as the 0.
                                        // passed to it.
                                        if (!((param.listMode == PmItemParam.ListMode.getMin && d2 <= d1)
                                                || (param.listMode == PmItemParam.ListMode.getMax && d2 >= d1)))
                                            continue;//no upgrade
                                    }
                                    testResultItemData = trid;
                                    // The picked item's column is written each time the pick
                                    // changes, so s ends with the winner's value. Unlike anyVal, a
                                    // Min value with no Max prints the empty Max here. JsonMin and
                                    // JsonMax also read the Min and Max columns directly instead
                                    // of splitting a "min-max" text.
                                    switch (param.resultItemTypCol) {
                                        case Result:
                                            s = testResultItemData.getResult();
                                            break;
                                        case Min:
                                        case Max:
                                            String maxVal = testResultItemData.getMax().trim();
                                            String minVal = testResultItemData.getMin().trim();
                                            if (minVal.length() > 0 && maxVal.length() > 0)
                                                s = minVal + " , " + maxVal;
                                            else
                                                s = maxVal;
                                            s = s.replace("<", "max");
                                            s = s.replace(">", "min");
                                            break;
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
                            // andOK yields "F" as soon as a found item reads "F", which ends the
                            // scan. It yields "OK" when at least one found item read "OK" before
                            // that. Other OK texts and missing types are ignored, and if no found
                            // item reads "OK" or "F", s stays empty and the field is left out.
                            // Example: SICHT1 OK, SICHT2 missing, SICHT3 F gives "F". The "OK"
                            // match is case-sensitive.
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

                    // Set inside the field loop for every row, so a Visual profile picks
                    // template_visual even when the test ends in visual-list mode and the choice
                    // after the loop is skipped.
                    if (applianceProfileType.equals(ApplianceProfileType.PROFILE_Visual))
                        SafetyTestApplication.setLastPdfTemplate(R.raw.template_visual);

                    // defaultString only fills a row that ran and came out empty.
                    if (s.isEmpty() && param.defaultString != null)
                        s = param.defaultString;
                    if (s.length() > 0) {
                        // Fields 372 and 373 switch this test into visual-list mode. Before that,
                        // every non-empty value goes into the header map. After that, values go
                        // into per-item maps and bItemIsAdded is never set true again for this
                        // test.
                        if (!bVisualList && param.fieldNo != 372 && param.fieldNo != 373) {
                            pdfTree.put(fieldNo, s);//Таким образом я исключаю попадание пустых значений в итоговый файл
                            bItemIsAdded = true;
                        }
                        else {
                            // Runs once per test, on the first non-empty 372 or 373. The header
                            // map built so far is stored as its own entry, with no test number
                            // added to testNumberList, and a fresh map starts collecting the first
                            // visual item.
                            if (!bVisualList) {
                                //close the header entry before the list of visual check results
                                if (bItemIsAdded) {
                                    pdfTreeHeader = pdfTree;
                                    pdfTreeList.add(pdfTree);
                                    pdfTree = new HashMap<>();
                                    bItemIsAdded = false;
                                }
                                bVisualList = true;
                            }
                            // A non-empty 373 ends one visual item, and the map is stored together
                            // with this test number. Once pdfTreeList holds 1000 maps, counted
                            // over all tests of this call, 373 stays in the open map and the scan
                            // is not restarted. That open map is then dropped at the end of the
                            // test.
                            if (param.fieldNo == 373 && pdfTreeList.size() < 1000) {
                                pdfTree.put(fieldNo, s);//Таким образом я исключаю попадание пустых значений в итоговый файл
                                pdfTreeList.add(pdfTree);
                                // A failed visual item sets 127 and 125 to F in the current test's
                                // stored header map, but only where those keys already exist. The
                                // check
                                // ignores case here, while andOK matches "F" exactly.
                                if (s.equalsIgnoreCase("F") && pdfTreeHeader != null) {
                                    Map<Integer, String> mpIn = pdfTreeHeader;
                                    if (mpIn.containsKey(127))
                                        mpIn.put(127, "F");
                                    if (mpIn.containsKey(125))
                                        mpIn.put(125, "F");
                                }
                                testNumberList.add(sTestNumber);
                                pdfTree = new HashMap<>();
                                // Nulling the VISUAL slot in MDataTypeList hides the item just
                                // written, so the restarted scan finds the next VISUAL item. On
                                // that pass every row lands in the new item map, not only 372 and
                                // 373. When no VISUAL item is left, 372 and 373 come out empty and
                                // the loop runs to its end.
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
                // Runs only for a test that stored at least one header value and never entered
                // visual-list mode. The template is one application-wide setting, so after several
                // tests the last test that reaches this point decides it.
                if (bItemIsAdded) {
                    pdfTreeList.add(pdfTree);
                    testNumberList.add(sTestNumber);

                    Languages.NormRes applianceNormRes = Languages.getCurrLanguageNormRes(applianceNormType);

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
        // An empty pdfTreeList still yields a PmTree; null always means invalid input, a failed
        // lookup or a cancel.
        return new PmTree("VDE0MT5,2.01", pdfTreeList, testNumberList);
    }

    /**
     * Returns the first item whose slot in MDataTypeList holds dataType. Both lists must have the
     * same length and order.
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
     * A linear scan that skips null slots, which is how consumed VISUAL items stay hidden. Returns
     * -1 when no slot matches.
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
     * One appliance and the test numbers to print for it; an empty test number string stands for
     * list mode.
     */
    public static class IDNumber_TestNumber {
        public String sIDNumber;
        public String[] sTestNumbers = null;
        /**
         * Wraps the single test number in a one-element array.
         */
        public IDNumber_TestNumber(String sIDNumber, String sTestNumbers) {
            this.sIDNumber = sIDNumber;
            this.sTestNumbers = new String[] {sTestNumbers};
        }
        /**
         * The array is kept as given. A null array makes makePmTree return null, and a null
         * element makes its validation throw NullPointerException.
         */
        public IDNumber_TestNumber(String sIDNumber, String[] sTestNumbers) {
            this.sIDNumber = sIDNumber;
            this.sTestNumbers = sTestNumbers;
        }
    }

}
