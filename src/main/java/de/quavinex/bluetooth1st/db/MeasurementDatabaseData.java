/*
 * Converts test results into row objects and classifies TestResultItemData rows back into result
 * kinds. Each MeasurementDatabaseData holds one row: a kind from MeasurementDatabaseDataType,
 * measured and limit strings, a pass flag, a min/max mode and two free parameters. The enum ties
 * each kind to a function name, parameter patterns, unit, precision mode and display name.
 * findMeasurementDatabaseDataType walks the constants in declaration order and returns the first
 * one whose patterns match, so the order of the constants is part of the matching rules. The
 * static builders fill lists from result list items and from visual inspection answer arrays.
 */
package de.quavinex.bluetooth1st.db;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.enumerate.ApplianceNormType;
import de.quavinex.bluetooth1st.list_items.MeasurementsResultListItem;
import de.quavinex.bluetooth1st.measurement.holder.MeasurementHolder_EAWNAT;
import de.quavinex.bluetooth1st.measurement.holder.MeasurementHolder_FUNK;
import de.quavinex.bluetooth1st.measurement.holder.MeasurementHolder_FUNKZ;
import de.quavinex.bluetooth1st.measurement.holder.MeasurementHolder_IB_SSQ;
import de.quavinex.bluetooth1st.measurement.holder.MeasurementHolder_IEA;
import de.quavinex.bluetooth1st.measurement.holder.MeasurementHolder_RCD_AC_I;
import de.quavinex.bluetooth1st.measurement.holder.MeasurementHolder_RCD_AC_T;
import de.quavinex.bluetooth1st.measurement.holder.MeasurementHolder_RCD_DC_I;
import de.quavinex.bluetooth1st.measurement.holder.MeasurementHolder_RCD_DC_T;
import de.quavinex.bluetooth1st.measurement.holder.MeasurementHolder_RCD_USV_AC_I;
import de.quavinex.bluetooth1st.measurement.holder.MeasurementHolder_RCD_USV_AC_T;
import de.quavinex.bluetooth1st.measurement.holder.MeasurementHolder_RISO_LN_PE;
import de.quavinex.bluetooth1st.measurement.holder.MeasurementHolder_RISO_LN_S;
import de.quavinex.bluetooth1st.measurement.holder.MeasurementHolder_RISO_LN_SSQ;
import de.quavinex.bluetooth1st.measurement.holder.MeasurementHolder_RISO_RCD;
import de.quavinex.bluetooth1st.measurement.holder.MeasurementHolder_RISO_SSQ_PE;
import de.quavinex.bluetooth1st.measurement.holder.MeasurementHolder_RISO_S_PE;
import de.quavinex.bluetooth1st.measurement.holder.MeasurementHolder_RPE;
import de.quavinex.bluetooth1st.measurement.holder.MeasurementHolder_U0Peak;
import de.quavinex.bluetooth1st.measurement.holder.MeasurementHolder_U0Trms;
import de.quavinex.bluetooth1st.measurement.holder.MeasurementHolder_U12V;
import de.quavinex.bluetooth1st.measurement.holder.MeasurementHolder_USB;
import de.quavinex.bluetooth1st.measurement.holder.MeasurementHolder_USO;
import de.quavinex.bluetooth1st.measurement.holder.MeasurementHolder_VERDR;
import de.quavinex.bluetooth1st.measurement.sequence.MeasurementType;

import java.util.List;

public class MeasurementDatabaseData {

    /**
     * Stays null until a builder or setter assigns a kind. The copy constructor copies it as is.
     */
    private MeasurementDatabaseDataType measurementDatabaseDataType = null;
    private String measuredValue = "";  // e.g. 12.3 value measured
    private String limitValue = ""; // e.g. <170 or 120-230
    /**
     * Defaults to false. Being a Boolean, it can also hold null if a caller passes null to
     * setIsOk.
     */
    private Boolean isOk=false;
    /**
     * Defaults to MAX when no list item supplies a mode.
     */
    private ModeMinMax modeMinMax = ModeMinMax.MAX;
    /**
     * Row-level parameter, not the enum's sParam1 patterns. addSichtData puts the question text of
     * VISUAL rows here. makeMeasurementData leaves it at "".
     */
    private String sParam1="";
    /**
     * Copied from the list item's param3 in makeMeasurementData.
     */
    private String sParam3="";
    /**
     * Display names returned by getMessName. Several constants share one name, for example every
     * RISO_* constant and VERDR use MessName_RISO. BELEU_OK, STVO_OK, KMSTAND, FUNK_OK and the
     * CAL_* constants use "" instead of MessName_NONE.
     */
    static final String MessName_NONE = "";
    static final String MessName_Sicht = "Sichtprüfung";
    static final String MessName_IB = "Berührungsstrom";
    static final String MessName_EAWNAT = "EAWNAT Ableitstrom";
    static final String MessName_USO = "Schutzkleinspannung";
    static final String MessName_P = "Leistung";
    static final String MessName_U = "Phasenspannung";
    static final String MessName_RCD_I = "RCD Auslosestrom";
    static final String MessName_RCD_T = "RCD Auslosezeit";
    static final String MessName_RISO = "Isolationswiderstand";
    static final String MessName_RPE = "Schutzleiterwiderstand";
    static final String MessName_U0 = "Leerlaufspannung";
    static final String MessName_I = "Phasenstrom";
    static final String MessName_USB_U12V = "Steckdose";
    static final String MessName_IPA = "AnwendungsteileAbleitstrom";
    static final String MessName_IEPA = "ErsatzAnwendungsteileAbleitstrom";
    static final String MessName_IEA = "Ersatzableitstrom LN-PE";
    static final String MessName_IDIFF = "Differenzstrom";
    /**
     * VISUAL matches any parameter1 but needs parameter2 to contain this flag. The comparison
     * ignores case and also accepts longer text that includes the flag.
     */
    static final String VisualInspectionQuestionFlag = "VQSTN"; // param2 of the VISUAL entries

    /**
     * Factory constants get MP_0 to MP_4 from their holder's scale via makeModePrecision. Only the
     * MP_1 to MP_4 constants convert back to a non-zero digit count.
     */
    public enum ModePrecision { MP_NONE, MP_0, MP_1, MP_2, MP_3, MP_4, MP_SICHT, MP_OKF }
    public enum ModeMinMax  { MIN, MAX }

    /**
     * A constant matches a row when the function names are equal. Then one of its parameter1
     * entries must match, and one of its parameter2 entries must match, or it has no parameter2
     * array. For an entry t: null or "*" matches anything, "" matches only an empty parameter, and
     * any other text matches when the uppercased parameter contains it. SICHT1 to SICHT6 carry
     * parameter2 {null}, so they accept any parameter2, and they swap in a different parameter1
     * for NORM_0544.
     */
    public enum MeasurementDatabaseDataType {
        // Einträge haben Vorrang von weiter oben nach weiter unten
        SICHT1("MSGOKF", "Gehäuse", null, "Schweißstromkreis", false, null,ModePrecision.MP_SICHT, MessName_Sicht, R.string.sicht_dscr_housing, R.string.sicht_info_schweiss),
        SICHT2("MSGOKF", "Isolierteile", null, "Netzversorgung", false, null,ModePrecision.MP_SICHT, MessName_Sicht, R.string.sicht_dscr_isolierteile, R.string.sicht_dscr_mains),
        SICHT3("MSGOKF", "Schutzleiter", null, "Elektrode", false, null,ModePrecision.MP_SICHT, MessName_Sicht, R.string.sicht_dscr_schl, R.string.sicht_dscr_brenner),
        SICHT4("MSGOKF", new String [] {"Anschlussleitungen","Anschlussleitung"}, "Gehäuse", false, null,ModePrecision.MP_SICHT, MessName_Sicht, R.string.sicht_dscr_mains, R.string.sicht_dscr_housing),
        SICHT5("MSGOKF", "Typschild", null, "Stellteile", false, null,ModePrecision.MP_SICHT, MessName_Sicht, R.string.sicht_dscr_aufschr, R.string.sicht_dscr_control),
        SICHT6("MSGOKF", "Sonstiges", null, "Sonstiges", false, null,ModePrecision.MP_SICHT, MessName_Sicht, R.string.sicht_dscr_cond, R.string.sicht_dscr_cond),
        /**
         * Built by the seven-argument single-string constructor, so its parameter1 array is {"*"}
         * and its parameter2 array is {"VQSTN"}.
         */
        VISUAL("MSGOKF", "*", VisualInspectionQuestionFlag, false, null,ModePrecision.MP_SICHT, MessName_Sicht),  // used in visual test items
        /**
         * An empty parameter1 pattern matches only an empty parameter1, so a row with text goes on
         * to RPE_MORE or the later RPE_* constants.
         */
        RPE("S3PRSL", "", true, MeasurementHolder_RPE._getUnit(), makeModePrecision(MeasurementHolder_RPE._getScale()), MessName_RPE ),
        RPE_MORE("S3PRSL", "Mehrere PE Punkte", true, MeasurementHolder_RPE._getUnit(), makeModePrecision(MeasurementHolder_RPE._getScale()), MessName_RPE ),
        VERDR("S3PRISO", "Verlängerung", true, MeasurementHolder_VERDR._getUnit(), makeModePrecision(MeasurementHolder_VERDR._getScale()), MessName_RISO),
        RISO_LN_PE("S3PRISO", "LN gegen PE", true, MeasurementHolder_RISO_LN_PE._getUnit(), makeModePrecision(MeasurementHolder_RISO_LN_PE._getScale()), MessName_RISO ),
        RISO_LN_S("S3PRISO", "LN-Sonde", true, MeasurementHolder_RISO_LN_S._getUnit(), makeModePrecision(MeasurementHolder_RISO_LN_S._getScale()), MessName_RISO ),
        RISO_S_PE("S3PRISO", "Sonde gegen PE", true, MeasurementHolder_RISO_S_PE._getUnit(), makeModePrecision(MeasurementHolder_RISO_S_PE._getScale()), MessName_RISO ),
        RISO_SSQ_PE("S3PRISO", "Schweißelektroden-PE", true, MeasurementHolder_RISO_SSQ_PE._getUnit(), makeModePrecision(MeasurementHolder_RISO_SSQ_PE._getScale()), MessName_RISO ),
        RISO_LN_SSQ("S3PRISO", "LN-Schweißelektroden", true, MeasurementHolder_RISO_LN_SSQ._getUnit(), makeModePrecision(MeasurementHolder_RISO_LN_SSQ._getScale()), MessName_RISO ),
        RISO_RCD("S3PRISO", "RCD", true, MeasurementHolder_RISO_RCD._getUnit(), makeModePrecision(MeasurementHolder_RISO_RCD._getScale()), MessName_RISO ),
        /**
         * The single null parameter1 entry lets any parameter1 pass, so parameter2 decides. "AC"
         * is listed twice, and getParam2forDB returns the first element.
         */
        RCD_AC_I("S3PRCDI", new String [] {null}, new String [] {"AC","AC"}, true, MeasurementHolder_RCD_AC_I._getUnit(), makeModePrecision(MeasurementHolder_RCD_AC_I._getScale()), MessName_RCD_I ),
        RCD_USV_AC_I("S3PRCDI", "AC USV", true, MeasurementHolder_RCD_USV_AC_I._getUnit(), makeModePrecision(MeasurementHolder_RCD_USV_AC_I._getScale()), MessName_RCD_I),
        RCD_AC_T("S3PRCDT", new String [] {null}, new String [] {"AC","AC"}, true, MeasurementHolder_RCD_AC_T._getUnit(), makeModePrecision(MeasurementHolder_RCD_AC_T._getScale()), MessName_RCD_T ),
        RCD_USV_AC_T("S3PRCDT", "AC USV", true, MeasurementHolder_RCD_USV_AC_T._getUnit(), makeModePrecision(MeasurementHolder_RCD_USV_AC_T._getScale()), MessName_RCD_T),
        RCD_DC_I("S3PRCDI", new String [] {null}, new String [] {"DC+","DC"}, true, MeasurementHolder_RCD_DC_I._getUnit(), makeModePrecision(MeasurementHolder_RCD_DC_I._getScale()), MessName_RCD_I),   // "DC+" is the value stored in the DB
        RCD_DC_T("S3PRCDT", new String [] {null}, new String [] {"DC+","DC"}, true, MeasurementHolder_RCD_DC_T._getUnit(), makeModePrecision(MeasurementHolder_RCD_DC_T._getScale()), MessName_RCD_T ),   // "DC+" is the value stored in the DB
        USO("S3PUPRB", "AC", true, MeasurementHolder_USO._getUnit(), makeModePrecision(MeasurementHolder_USO._getScale()), MessName_USO ),
        USD("S3PUPRB", "DC", true, MeasurementHolder_USO._getUnit(), makeModePrecision(MeasurementHolder_USO._getScale()), MessName_USO ),
        U0Trms("S3PUPRB", "RMS", true, MeasurementHolder_U0Trms._getUnit(), makeModePrecision(MeasurementHolder_U0Trms._getScale()), MessName_U0 ),
        U0Peak("S3PUPRB", "Spitzenwert", true, MeasurementHolder_U0Peak._getUnit(), makeModePrecision(MeasurementHolder_U0Peak._getScale()), MessName_U0),
        U("S3PU", "", true, MeasurementHolder_FUNK._getUnitU(), makeModePrecision(MeasurementHolder_FUNK._getScaleU()), MessName_U),
        U1("S3PU", "L1", true, MeasurementHolder_FUNK._getUnitU(), makeModePrecision(MeasurementHolder_FUNK._getScaleU()), MessName_U ),
        U2("S3PU", "L2", true, MeasurementHolder_FUNK._getUnitU(), makeModePrecision(MeasurementHolder_FUNK._getScaleU()), MessName_U ),
        U3("S3PU", "L3", true, MeasurementHolder_FUNK._getUnitU(), makeModePrecision(MeasurementHolder_FUNK._getScaleU()), MessName_U ),
        I("S3PI", "", true, MeasurementHolder_FUNK._getUnitI(), makeModePrecision(MeasurementHolder_FUNK._getScaleI()), MessName_I ),
        /**
         * The IZ constants are declared before I1 to I3, and that order matters. Parameter1
         * "Stromzange L1" also contains "L1", but IZ1 is checked first, so it wins over I1. The
         * shorter "Zange1" alternative catches rows written with that text.
         */
        IZ1("S3PI", new String [] {"Stromzange L1","Zange1"}, true, MeasurementHolder_FUNKZ._getUnitI(), makeModePrecision(MeasurementHolder_FUNKZ._getScaleI()), MessName_I),
        IZ2("S3PI", new String [] {"Stromzange L2","Zange2"}, true, MeasurementHolder_FUNKZ._getUnitI(), makeModePrecision(MeasurementHolder_FUNKZ._getScaleI()), MessName_I),
        IZ3("S3PI", new String [] {"Stromzange L3","Zange3"}, true, MeasurementHolder_FUNKZ._getUnitI(), makeModePrecision(MeasurementHolder_FUNKZ._getScaleI()), MessName_I),
        I1("S3PI", "L1", true, MeasurementHolder_FUNK._getUnitI(), makeModePrecision(MeasurementHolder_FUNK._getScaleI()), MessName_I),
        I2("S3PI", "L2", true, MeasurementHolder_FUNK._getUnitI(), makeModePrecision(MeasurementHolder_FUNK._getScaleI()), MessName_I),
        I3("S3PI", "L3", true, MeasurementHolder_FUNK._getUnitI(), makeModePrecision(MeasurementHolder_FUNK._getScaleI()), MessName_I),
        P("S3PP", "", true, MeasurementHolder_FUNK._getUnitP(), makeModePrecision(MeasurementHolder_FUNK._getScaleP()), MessName_P ),
        P1("S3PP", "L1", true, MeasurementHolder_FUNK._getUnitP(), makeModePrecision(MeasurementHolder_FUNK._getScaleP()), MessName_P),
        P2("S3PP", "L2", true, MeasurementHolder_FUNK._getUnitP(), makeModePrecision(MeasurementHolder_FUNK._getScaleP()), MessName_P),
        P3("S3PP", "L3", true, MeasurementHolder_FUNK._getUnitP(), makeModePrecision(MeasurementHolder_FUNK._getScaleP()), MessName_P),
        IB("S3PIPRB", "", true, MeasurementHolder_FUNK._getUnitIt(), makeModePrecision(MeasurementHolder_FUNK._getScaleIt()), MessName_IB ),
        EAWNAT("S3PIPNAT", "", true, MeasurementHolder_EAWNAT._getUnit(), makeModePrecision(MeasurementHolder_EAWNAT._getScale()), MessName_EAWNAT ),
        IEPA("S3PIEP", "", true, MeasurementHolder_IEA._getUnit(), makeModePrecision(MeasurementHolder_IEA._getScale()), MessName_IEPA ),
        IPAAC("S3PIP", "AC", true, MeasurementHolder_IEA._getUnit(), makeModePrecision(MeasurementHolder_IEA._getScale()), MessName_IPA ),
        /**
         * The empty pattern means only a row with empty parameter1 becomes IPADC, while text
         * containing "AC" was already taken by IPAAC.
         */
        IPADC("S3PIP", "", true, MeasurementHolder_IEA._getUnit(), makeModePrecision(MeasurementHolder_IEA._getScale()), MessName_IPA ),
        IbSSQ("S3PIPRB", "Schweißstromkreis", true, MeasurementHolder_IB_SSQ._getUnit(), makeModePrecision(MeasurementHolder_IB_SSQ._getScale()), MessName_IB ),
        IDIFF("S3PIDIFF", "", true, MeasurementHolder_FUNK._getUnitId(), makeModePrecision(MeasurementHolder_FUNK._getScaleId()), MessName_IDIFF),
        /**
         * IDIFF above accepts only an empty parameter1, so any parameter1 containing "Zange" falls
         * through to IDIFFZ.
         */
        IDIFFZ("S3PIDIFF", new String [] {"Stromzange","Zange"}, true, MeasurementHolder_FUNKZ._getUnitId(), makeModePrecision(MeasurementHolder_FUNKZ._getScaleId()), MessName_IDIFF),
        USB("S3PUPRB", "USB", true, MeasurementHolder_USB._getUnit(), makeModePrecision(MeasurementHolder_USB._getScale()), MessName_USB_U12V ),
        U12V("S3PUPRB", "12V", true, MeasurementHolder_U12V._getUnit(), makeModePrecision(MeasurementHolder_U12V._getScale()), MessName_USB_U12V ),
        RPE_Chassis("S3PRSL", "PE Chassis", true, MeasurementHolder_RPE._getUnit(), makeModePrecision(MeasurementHolder_RPE._getScale()), MessName_RPE ),
        RPE_Outside("S3PRSL", "PE Punkte aus", true, MeasurementHolder_RPE._getUnit(), makeModePrecision(MeasurementHolder_RPE._getScale()), MessName_RPE ),
        RPE_Inside("S3PRSL", "PE Punkte in", true, MeasurementHolder_RPE._getUnit(), makeModePrecision(MeasurementHolder_RPE._getScale()), MessName_RPE ),
        /**
         * Must stay before RPE_Dose: "PE DOSE USV" contains "PE DOSE", so with the order swapped a
         * USV row would classify as RPE_Dose.
         */
        RPE_Dose_USV("S3PRSL", "PE Dose USV", true, MeasurementHolder_RPE._getUnit(), makeModePrecision(MeasurementHolder_RPE._getScale()), MessName_RPE ),
        RPE_Dose("S3PRSL", "PE Dose", true, MeasurementHolder_RPE._getUnit(), makeModePrecision(MeasurementHolder_RPE._getScale()), MessName_RPE ),
        RPE_Loop("S3PRSL", "Schleifenimpedanz", true, MeasurementHolder_RPE._getUnit(), makeModePrecision(MeasurementHolder_RPE._getScale()), MessName_RPE ),
        IEA("S3PIEL", "LN gegen PE", true, MeasurementHolder_IEA._getUnit(), makeModePrecision(MeasurementHolder_IEA._getScale()), MessName_IEA ),
        /**
         * Pass/fail entries rather than measurements, with no unit and an empty display name.
         */
        BELEU_OK("PMSGYN", "Beleuchtung OK", false, null,ModePrecision.MP_OKF, ""),
        STVO_OK("PMSGYN", "StVO OK", false, null,ModePrecision.MP_OKF, ""),
        /**
         * makeModePrecision(0) yields MP_0, meaning whole kilometres. The empty pattern matches
         * only an empty parameter1.
         */
        KMSTAND("KMSTAND", "", false, "km",makeModePrecision(0), ""),   // km
        /**
         * Has an empty function name, so findMeasurementDatabaseDataType skips it before touching
         * its null parameter arrays.
         */
        AUFTRAG(TestResultHeaderDataSource.columnType.OrderNumber),
        /**
         * The null alternative makes any parameter1 match, so every S3PFUNC row classifies as
         * FUNK_OK.
         */
        FUNK_OK("S3PFUNC", new String [] {"Funktionstest",null}, false, null, ModePrecision.MP_OKF, ""),
        // calibration results
        CAL_RSL_200("CAL_RSL", "200mA", true, "", ModePrecision.MP_NONE, ""),
        CAL_RSL_10A("CAL_RSL", "10A", true, "", ModePrecision.MP_NONE, ""),
        CAL_RSV_200("CAL_RSV", "200mA", true, "", ModePrecision.MP_NONE, ""),
        CAL_RSV_10A("CAL_RSV", "10A", true, "", ModePrecision.MP_NONE, ""),
        CAL_RSC_200("CAL_RSC", "200mA", true, "", ModePrecision.MP_NONE, ""),
        CAL_RSC_10A("CAL_RSC", "10A", true, "", ModePrecision.MP_NONE, "");

        /**
         * An empty string marks a header-column entry that is never matched by function name.
         */
        private String sFunctionName;
        /**
         * Alternatives for parameter1. Any one entry matching is enough, and the rules are
         * described at the enum. The header-column constructor leaves it null.
         */
        private String[] sParam1;
        /**
         * A null array means parameter2 is not checked at all. An array holding null accepts any
         * parameter2.
         */
        private String[] sParam2;
        private String[] sParam1For0544;    // replaces sParam1 for NORM_0544 if set

        /**
         * False for visual inspection, pass/fail, header and km entries, and true for the
         * electrical and calibration entries.
         */
        private boolean isMeasurement;

        // header column used by entries without a function name
        private TestResultHeaderDataSource.columnType dbTestResultHeaderCol;

        /**
         * Taken from the measurement holders while the constants are built, "" for calibration and
         * null where no unit applies.
         */
        private String sUnit;

        private ModePrecision iModePrecision; // defines the kind of set precision method to be used
        /**
         * Shared display name from the MessName_* constants.
         */
        private String sMessName;

        /**
         * Stores both pattern arrays as given. The RCD constants use it to pass {null} for
         * parameter1 and two parameter2 alternatives.
         */
        MeasurementDatabaseDataType(String sFunctionName, String[] sParam1, String[] sParam2, boolean isMeasurement, String sUnit, ModePrecision iModePrecision, String sMessName) {
            this.sFunctionName = sFunctionName;
            this.sParam1 = sParam1;
            this.sParam2 = sParam2;
            this.sParam1For0544=null;
            this.isMeasurement = isMeasurement;
            this.dbTestResultHeaderCol=null;
            this.sUnit=sUnit;
            this.iModePrecision=iModePrecision;
            this.sMessName=sMessName;
        }

        /**
         * Wraps each single pattern in a one-element array, so a null argument becomes {null},
         * which is a wildcard and not a missing array.
         */
        MeasurementDatabaseDataType(String sFunctionName, String sParam1, String sParam2, boolean isMeasurement, String sUnit, ModePrecision iModePrecision, String sMessName) {
            this.sFunctionName = sFunctionName;
            this.sParam1 = new String [] { sParam1 };
            this.sParam2 = new String [] { sParam2 };
            this.sParam1For0544=null;
            this.isMeasurement = isMeasurement;
            this.dbTestResultHeaderCol=null;
            this.sUnit=sUnit;
            this.iModePrecision=iModePrecision;
            this.sMessName=sMessName;
        }

        /**
         * Used by SICHT1 to SICHT6. param1For0544 becomes a one-element override array, and iDscr
         * and iInfo are not stored in any field.
         */
        MeasurementDatabaseDataType(String sFunctionName, String sParam1, String sParam2, String param1For0544, boolean isMeasurement, String sUnit, ModePrecision iModePrecision, String sMessName,
                                    int iDscr, int iInfo) {
            this.sFunctionName = sFunctionName;
            this.sParam1 = new String [] { sParam1 };
            this.sParam2 = new String [] { sParam2 };
            this.sParam1For0544=new String [] { param1For0544 };
            this.isMeasurement = isMeasurement;
            this.dbTestResultHeaderCol=null;
            this.sUnit=sUnit;
            this.iModePrecision=iModePrecision;
            this.sMessName=sMessName;
        }

        /**
         * Leaves sParam2 null, so matching ignores parameter2 entirely.
         */
        MeasurementDatabaseDataType(String sFunctionName, String[] sParam1, boolean isMeasurement, String sUnit, ModePrecision iModePrecision, String sMessName) {
            this.sFunctionName = sFunctionName;
            this.sParam1 = sParam1;
            this.sParam2 = null;
            this.sParam1For0544=null;
            this.isMeasurement = isMeasurement;
            this.dbTestResultHeaderCol=null;
            this.sUnit=sUnit;
            this.iModePrecision=iModePrecision;
            this.sMessName=sMessName;
        }

        /**
         * Used by SICHT4: the parameter1 alternatives are taken as given and the NORM_0544
         * override is wrapped in an array. As in the SICHT1 constructor, iDscr and iInfo are not
         * stored.
         */
        MeasurementDatabaseDataType(String sFunctionName, String[] sParam1, String param1For0544, boolean isMeasurement, String sUnit, ModePrecision iModePrecision, String sMessName, int iDscr, int iInfo) {
            this.sFunctionName = sFunctionName;
            this.sParam1 = sParam1;
            this.sParam2 = null;
            this.sParam1For0544=new String [] { param1For0544 };
            this.isMeasurement = isMeasurement;
            this.dbTestResultHeaderCol=null;
            this.sUnit=sUnit;
            this.iModePrecision=iModePrecision;
            this.sMessName=sMessName;
        }

        /**
         * The most common form: a single parameter1 pattern and no parameter2 check.
         */
        MeasurementDatabaseDataType(String sFunctionName, String sParam1, boolean isMeasurement, String sUnit, ModePrecision iModePrecision, String sMessName) {
            this.sFunctionName = sFunctionName;
            this.sParam1 = new String [] { sParam1 };
            this.sParam2 = null;
            this.sParam1For0544=null;
            this.isMeasurement = isMeasurement;
            this.dbTestResultHeaderCol=null;
            this.sUnit=sUnit;
            this.iModePrecision=iModePrecision;
            this.sMessName=sMessName;
        }

        /**
         * Header-column entries carry no function name, patterns, unit or display name. Only
         * getTestResultHeaderCol gives them meaning.
         */
        MeasurementDatabaseDataType(TestResultHeaderDataSource.columnType col) {
            this.sFunctionName = "";
            this.sParam1 = null;
            this.sParam2 = null;
            this.sParam1For0544=null;
            this.isMeasurement = false;
            this.dbTestResultHeaderCol=col;
            this.sUnit=null;
            this.iModePrecision=ModePrecision.MP_NONE;
            this.sMessName="";
        }

        public String getFunctionName() {
            return sFunctionName;
        }
        /**
         * Returns the NORM_0544 override only when the norm is NORM_0544 and an override exists,
         * otherwise the regular array. The result is null for header-column entries.
         */
        public String[] getParam1(ApplianceNormType iNorm) {
            if ((ApplianceNormType.NORM_0544.equals(iNorm) ) && sParam1For0544 != null)
                return sParam1For0544;
            else return sParam1;
        };
        /**
         * Returns the first applicable alternative, or "" when the array or its first element is
         * null. For example SICHT4 gives "Gehäuse" under NORM_0544 and "Anschlussleitungen"
         * otherwise, and RCD_AC_I gives "".
         */
        public String getParam1forDB(ApplianceNormType iNorm) {
            if ((ApplianceNormType.NORM_0544.equals(iNorm)) && sParam1For0544 != null) { if (sParam1For0544[0] != null) return sParam1For0544[0];
	            else return "";}
            else { if (sParam1 == null) return ""; else { if (sParam1[0] != null) return sParam1[0]; else return ""; } }
        };
        public String[] getParam2() {
            return sParam2;
        }
        /**
         * Same first-element rule as getParam1forDB: RCD_DC_I gives "DC+", and constants without a
         * parameter2 array give "".
         */
        public String getParam2forDB() {
            if (sParam2 == null) return ""; else { if (sParam2[0] != null) return sParam2[0]; else return ""; }
        };
        public boolean getIsMeasurement() {
            return isMeasurement;
        }
        public TestResultHeaderDataSource.columnType getTestResultHeaderCol() {
            return dbTestResultHeaderCol;
        }
        public String getUnit() { return sUnit; }
        public ModePrecision getModePrecision() { return iModePrecision; }
        public String getMessName() { return sMessName; }
        /**
         * Linear scan of MeasurementType, returning the first type whose database type is this
         * constant, or null when none refers to it.
         */
        public MeasurementType getMessType() {
            for (MeasurementType aType : MeasurementType.values()) {
                if (this.equals(aType.getMeasurementDatabaseType())) return aType;
            }
            return null;    // we should never come here
        }
    }

    public MeasurementDatabaseData() {}

    /**
     * Field-by-field copy. The kind, the strings and the Boolean are shared by reference, which is
     * harmless because none of them can be changed in place.
     */
    public MeasurementDatabaseData(MeasurementDatabaseData measurementData) {
        this.measurementDatabaseDataType =measurementData .measurementDatabaseDataType;
        this.isOk = measurementData.isOk;
        this.measuredValue = measurementData.measuredValue;
        this.limitValue = measurementData.limitValue;
        this.modeMinMax = measurementData.modeMinMax;
        this.sParam1=measurementData.sParam1;
        this.sParam3=measurementData.sParam3;
    }

    public MeasurementDatabaseDataType getMeasurementDatabaseDataType() {
        return measurementDatabaseDataType;
    }

    public void setMeasurementDatabaseDataType(MeasurementDatabaseDataType measurementDatabaseDataType) {
        this.measurementDatabaseDataType = measurementDatabaseDataType;
    }

    public String getMeasuredValue() {
        return measuredValue;
    }

    public void setMeasuredValue(String measuredValue) {
        this.measuredValue = measuredValue;
    }

    public String getLimitValue() {
        return limitValue;
    }

    public void setLimitValue(String limitValue) {
        this.limitValue = limitValue;
    }

    public String getParam3() {
        return sParam3;
    }
    public void setParam3(String sParam3) {
        this.sParam3 = sParam3;
    }

    public String getParam1() {
        return sParam1;
    }
    public void setParam1(String sParam1) {
        this.sParam1 = sParam1;
    }

    public Boolean getIsOk() {
	    return this.isOk;
    }

    public void setIsOk(Boolean isOk) {
        this.isOk = isOk;
    }

    /**
     * Converts a holder's scale width into a precision mode: 1 to 4 map directly, and any other
     * value, including negatives or 5, gives MP_0.
     */
    static ModePrecision makeModePrecision (int scalewidth)
    {
        if (scalewidth==1)  return ModePrecision.MP_1;
        if (scalewidth==2)  return ModePrecision.MP_2;
        if (scalewidth==3)  return ModePrecision.MP_3;
        if (scalewidth==4)  return ModePrecision.MP_4;
        return ModePrecision.MP_0; // scalewidth==0
    }

    /**
     * Inverse of the int overload for 0 to 4. MP_NONE, MP_SICHT and MP_OKF also give 0, so they
     * cannot be told apart from MP_0 after conversion.
     */
    public static int makeModePrecision (ModePrecision modePrecision)
    {
        if (modePrecision==ModePrecision.MP_1)  return 1;
        if (modePrecision==ModePrecision.MP_2)  return 2;
        if (modePrecision==ModePrecision.MP_3)  return 3;
        if (modePrecision==ModePrecision.MP_4)  return 4;
        return 0; // scalewidth==0
    }

    public ModeMinMax getModeMinMax() {
        return modeMinMax;
    }
    public void setModeMinMax(ModeMinMax modeMinMax) {
        this.modeMinMax = modeMinMax;
    }
    /**
     * Appends in list order and drops items whose kind is null, so the output can be shorter than
     * listItems.
     */
    public static void addMeasurementData(List<MeasurementDatabaseData> list, List<MeasurementsResultListItem> listItems)
    {
        for (MeasurementsResultListItem listItem : listItems) {
            MeasurementDatabaseData measItem=makeMeasurementData(listItem);
            if (measItem != null) list.add(measItem);
        }
    }

    /**
     * Returns null for items with no kind, which addMeasurementData filters out. Param1 is not
     * taken from the item and stays "".
     */
    public static MeasurementDatabaseData makeMeasurementData(MeasurementsResultListItem listItem)
    {
        if (listItem.getMeasurementDatabaseDataType()!=null) {
            MeasurementDatabaseData measurementData = new MeasurementDatabaseData();
            measurementData.setMeasurementDatabaseDataType(listItem.getMeasurementDatabaseDataType());
            measurementData.setIsOk(listItem.getIsOk());
            measurementData.setModeMinMax(listItem.getModeMinMax());
            // Stores "Ohm" instead of the Ω sign in both the value and the limit, for example
            // "0.45 Ω" becomes "0.45 Ohm".
            String s = listItem.getMeasuredValString().replace("Ω", "Ohm");
            measurementData.setMeasuredValue(s);
            s = listItem.getLimitString().replace("Ω", "Ohm");
            measurementData.setLimitValue(s);
            measurementData.setParam3(listItem.getParam3());
            return measurementData;
        }
        else return null;
    }

    /**
     * The first len slots of result are the fixed visual checks. A value above 0 means passed, 0
     * means failed and a negative value means not answered. The remaining slots answer the
     * questions in listdscr in the same order. A null result adds nothing.
     */
    public static void addSichtData(List<MeasurementDatabaseData> list, int[] result, int len, List<String> listdscr)
    {
        if (result==null) return;
        int i=0;
        for (; i < len; i++) {
            // Slots beyond the array are ignored, and negative answers produce no row.
            if ((i<result.length) && (result[i]>=0)){
                MeasurementDatabaseData a = new MeasurementDatabaseData();
                switch (i) {
                    case 0:
                        a.setMeasurementDatabaseDataType(MeasurementDatabaseDataType.SICHT1);
                        break;
                    case 1:
                        a.setMeasurementDatabaseDataType(MeasurementDatabaseDataType.SICHT2);
                        break;
                    case 2:
                        a.setMeasurementDatabaseDataType(MeasurementDatabaseDataType.SICHT3);
                        break;
                    case 3:
                        a.setMeasurementDatabaseDataType(MeasurementDatabaseDataType.SICHT4);
                        break;
                    case 4:
                        a.setMeasurementDatabaseDataType(MeasurementDatabaseDataType.SICHT5);
                        break;
                    case 5:
                        a.setMeasurementDatabaseDataType(MeasurementDatabaseDataType.SICHT6);
                        break;
                    default:
                        // Slot 6 and above within len have no SICHT constant, so they are skipped
                        // without adding a row.
                        continue;
                }
                // The loop has run to i == len here whenever len is not negative, because continue
                // never ends it early. For example, with len 6 and result {1,0,-1,1,1,1,1,0}, this
                // adds SICHT1 passed, SICHT2 failed, skips SICHT3, and adds SICHT4 to SICHT6
                // passed.
                a.setIsOk(result[i] > 0);
                list.add(a);
            }
        }
        // from here: result contains "Visual inspection question" array

        for (;i<result.length;i++) {
            // Maps slot i to question j. Continuing the example with listdscr {"A","B"}, slot 6
            // gives VISUAL "A" passed and slot 7 gives VISUAL "B" failed. Here a negative answer
            // is not skipped and is stored as failed.
            int j=i-len;
            if ((j>=0) && (j<listdscr.size())) {
                MeasurementDatabaseData a = new MeasurementDatabaseData();
                a.setMeasurementDatabaseDataType(MeasurementDatabaseDataType.VISUAL);
                a.setParam1(listdscr.get(j));
                a.setIsOk(result[i] > 0);
                list.add(a);
            }
        }
    }

    /**
     * Returns null when no constant matches, including when the function name is empty or unknown.
     * The norm only changes which parameter1 alternatives the SICHT constants offer.
     */
    public static MeasurementDatabaseDataType findMeasurementDatabaseDataType(TestResultItemData data, ApplianceNormType iNorm)
    {
        String s;
        for (MeasurementDatabaseDataType a : MeasurementDatabaseDataType.values()) {
            // The emptiness check skips AUFTRAG, whose parameter arrays are null and would fail in
            // the loop below.
            if (!a.getFunctionName().isEmpty() && a.getFunctionName().equals(data.getFunctionName())) {
                s=data.getParameter1().toUpperCase();
                // Both sides are uppercased, so case does not matter, and "ß" becomes "SS" on both
                // sides alike.
                for (String t :a.getParam1(iNorm))
                    if ((t==null || t.equals("*")) || (t.isEmpty() && s.isEmpty()) || (!t.isEmpty() && s.contains(t.toUpperCase()))) {
                        // s is reused for parameter2 once a parameter1 alternative has matched.
                        s=data.getParameter2().toUpperCase();
                        String [] tt=a.getParam2();
                        // Constants without a parameter2 array match on function name and
                        // parameter1 alone.
                        if (tt==null) return a;
                        for (String t2:tt)
                            if ((t2==null) || ((t2.isEmpty() && s.isEmpty()) || (!t2.isEmpty() && s.contains(t2.toUpperCase()))) ) return a;
                        // After the first matching parameter1 alternative, a failed parameter2
                        // check ends this constant. The search then moves on to the next constant
                        // without trying its other parameter1 alternatives.
                        break;
                    }
            }
        }
        // Reached only after every constant has been tried, so the first match in declaration
        // order has already returned.
        return null;
    }
}
