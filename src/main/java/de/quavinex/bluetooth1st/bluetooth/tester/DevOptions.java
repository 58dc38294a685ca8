/*
 * Holds the 8-byte option block of a tester and turns it into per-feature on/off flags. Bytes 0 to
 * 3 are packed into optionLong. The optionField views cut optionLong into bit ranges: validity
 * month 24 to 31, test master software version 22 to 23, remote version 18 to 21 and device
 * options 0 to 17. Bytes 6 and 7 carry a test count. Each setOptionBytes or
 * setOptionBytesDefSE3EMB call refreshes optionLong and then rebuilds the optionOn map in
 * setDevOptions, where the meter type overrides many bits. getDevOption answers feature queries
 * from that map, and getTestMasterSoftwareVersion combines the version field with DevActivation
 * checks that read this same object.
 */
package de.quavinex.bluetooth1st.bluetooth.tester;

import android.content.Context;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.activity.SafetyTestApplication;
import de.quavinex.bluetooth1st.enumerate.MeterType;
import de.quavinex.bluetooth1st.util.DWORD;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.Util;
import de.quavinex.bluetooth1st.util.WORD;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("SpellCheckingInspection")
public class DevOptions {
    /**
     * Byte 3 holds the validity month.
     */
    public static final int OptionBytesLEN = 8;
    public static final int OptionFieldsBytesLEN = 4;
    public static final int OptionByte_NumTestsLo = 6;
    public static final int OptionByte_NumTestsHi = 7;
    public static final int OptionByte_Reserved1 = 4;  //ATTN: not part of optionLong, see OptionFieldsBytesLEN!
    public static final int OptionByte_Reserved2 = 5;  //ATTN: not part of optionLong, see OptionFieldsBytesLEN!
    public static final int OptionByte_ValidityMonth = 3;

    /**
     * Effective version codes returned by getTestMasterSoftwareVersion. The 2-bit raw field holds
     * only 0 to 3, so -1 never comes from it.
     */
    public static final int OptionTestMasterSoftwareVersion_OTMSV_BASIC_NOT_ACTIVE = -1;
    public static final int OptionTestMasterSoftwareVersion_OTMSV_PRO = 0;
    public static final int OptionTestMasterSoftwareVersion_OTMSV_COMFORT = 1;
    public static final int OptionTestMasterSoftwareVersion_OTMSV_EUP = 2;
    public static final int OptionTestMasterSoftwareVersion_OTMSV_MAX = 3;


    /**
     * Each instance reads and writes the enclosing object's optionLong and optionBytes, so the
     * four fields share one word and one array.
     */
    public class optionField {
        int bit1;  //inclusive!
        int bit2;  //inclusive!
        long defValue;
        public optionField(int bit1, int bit2, long defValue) {
            this.bit1 = bit1;
            this.bit2 = bit2;
            this.defValue = defValue;
        }
        /**
         * Moves bit bit1+i down to bit i, giving a right-aligned value. For example, with bits 22
         * to 23 and only bit 22 set the result is 1, which is COMFORT.
         */
        public long getValue() {
            long val = 0;
            for (int i=0; i<=bit2-bit1; i++) {
                if ((optionLong & (1<<(bit1+i))) != 0) {
                    val |= (1<<i);
                }
            }
            return val;
        }

        /**
         * Writes the low bit2-bit1+1 bits of lval into the range and leaves the other bits of
         * optionLong as they are. The int literal 0xffffffff is -1, so passing it (widened to -1L)
         * selects defValue; callers use this to reset a field.
         */
        public void setValue(long lval) {
            if (lval == 0xffffffff) {
                lval = defValue;
            }
            for (int i=0; i<=bit2-bit1; i++) {
                if ((lval & (1<<i)) != 0) {
                    optionLong |= (1<<(bit1+i));
                } else {
                    optionLong &= ~(1<<(bit1+i));
                }
            }
            // Keeps optionBytes in step with optionLong; with no array only optionLong changes.
            if (optionBytes != null) {
                (new DWORD(optionLong)).setByteArr(optionBytes);
            }
        }
    }

    /**
     * null means no valid option data: isOptionBytesValid reports false and getNumTests returns 0.
     */
    private byte []optionBytes = null;
    private long optionLong = 0;
    /**
     * Rebuilt by setDevOptions on every load; setDevOption changes single entries until the next
     * rebuild.
     */
    private Map<optionType, Boolean> optionOn = new HashMap<>();
    private MeterType eMeterType = MeterType.METERTYPE_NONE;


    /**
     * After a reset DeviceOption has all 18 bits set, and the other fields are 0.
     */
    public optionField optionFieldValidityMonth = new DevOptions.optionField(24, 31, 0);
    public optionField optionFieldTestMasterSoftwareVersion = new DevOptions.optionField(22, 23, 0);
    public optionField optionFieldRemoteMasterSoftwareVersion = new DevOptions.optionField(18, 21, 0);
    public optionField optionFieldDeviceOption = new DevOptions.optionField(0, 17, 0xffffffffL);

    public MeterType geteMeterType() {
        return eMeterType;
    }

    /**
     * The literal 0xffffffff compares as -1, so -1 clears the options. Any other value is written
     * into a fresh 8-byte array through DWORD and then loaded like received bytes.
     */
    public void setOptionBytes(long lOptBytes, MeterType eMT) {
        if (lOptBytes == 0xffffffff) {
            setOptionBytes(null, eMT);
        } else {
            byte[] optBytes = new byte[OptionBytesLEN];
            (new DWORD(lOptBytes)).setByteArr(optBytes);
            setOptionBytes(optBytes, eMT);
        }
    }

    /**
     * A null or wrong-length array clears optionBytes first, so the resets below change only
     * optionLong and the object stays invalid. A valid array is copied into this object's own
     * buffer rather than kept, and optionLong is built from bytes 0 to 3.
     */
    public void setOptionBytes(byte []optBytes, MeterType eMT) {
        eMeterType = eMT;
        if (optBytes == null || optBytes.length != OptionBytesLEN) {
            optionBytes = null;
            optionFieldValidityMonth.setValue(0xffffffff);
            optionFieldTestMasterSoftwareVersion.setValue(0xffffffff);
            optionFieldRemoteMasterSoftwareVersion.setValue(0xffffffff);
            optionFieldDeviceOption.setValue(0xffffffff);
            setDevOptions(false);
            return;
        }
        if (optionBytes == null) {
            optionBytes = new byte[OptionBytesLEN];
        }
        System.arraycopy(optBytes, 0, optionBytes, 0, OptionBytesLEN);
        optionLong = (new DWORD(optionBytes[0], optionBytes[1], optionBytes[2], optionBytes[3])).dword;
        setDevOptions(true);
    }

    /**
     * optionBytes is non-null before the resets, so each setValue also writes optionLong back into
     * the array. The object then reports valid option bytes with a test count of 0.
     */
    public void setOptionBytesDefSE3EMB(MeterType eMT) {
        eMeterType = eMT;
        optionBytes = new byte[OptionBytesLEN];
        Arrays.fill(optionBytes, (byte)0);
        optionFieldValidityMonth.setValue(0xffffffff);
        optionFieldTestMasterSoftwareVersion.setValue(0xffffffff);
        optionFieldRemoteMasterSoftwareVersion.setValue(0xffffffff);
        optionFieldDeviceOption.setValue(0xffffffff);
        setDevOptions(true);
    }

    public byte []getOptionBytes() {
        return optionBytes;
    }

    public boolean isOptionBytesValid() {
        return !(optionBytes == null);
    }

    public long getOptionLong() {
        return optionLong;
    }

    /**
     * Stored little-endian; for example, 300 becomes 0x2C in byte 6 and 0x01 in byte 7. Bits above
     * 16 are dropped, and nothing is stored without option bytes.
     */
    public void setNumTests(int iNumTests) {
        if (optionBytes != null) {
            optionBytes[OptionByte_NumTestsLo] = (byte) ((iNumTests >> 0) & 0xff);
            optionBytes[OptionByte_NumTestsHi] = (byte) ((iNumTests >> 8) & 0xff);
        }
    }
    public int getNumTests() {
        if (optionBytes == null) {
            return 0;
        }
        return (new WORD(optionBytes[OptionByte_NumTestsLo], optionBytes[OptionByte_NumTestsHi])).word;
    }

    /**
     * Options with a bit number take that bit of the device option field, and options with -1
     * start off. Then Taste may be switched off, Caravan is switched off and the meter type
     * overrides entries. Order matters: Schutz10Acal and ISO_2500V read Schutz10A and Uiso1500V
     * through getDevOption, so they see this rebuild's values, or true in demo mode. bOptionValid
     * is not read.
     */
    private void setDevOptions(boolean bOptionValid) {
        long optionFields = optionFieldDeviceOption.getValue();

        optionOn.clear();
        for (optionType optT : optionType.values()) {
            if (optionFields == 0xffffffff) {
                optionOn.put(optT, true);
            } else if (optT.iBit >= 0) {
                optionOn.put(optT, ((optionFields & (1 << optT.iBit)) != 0));
            } else {
                optionOn.put(optT, false);
            }
        }

        if (!Util.verAllowButtonProbe()) {
            //off unless this version allows the button probe
            optionOn.put(optionType.Taste, false);
        }
        optionOn.put(optionType.Caravan, false);

        //The device type overrides the bit map
        if (SafetyTestApplication.isMeterType1LTX(eMeterType)) {
            optionOn.put(optionType.Schutz10A, false);  //test not implemented
            optionOn.put(optionType.VDE544, false);     //not implemented in 1LT
            optionOn.put(optionType.EN62353, false);    //not implemented in 1LT
            optionOn.put(optionType.Taste, false);
            optionOn.put(optionType.Schutz10Acal, false);     //not implemented in 1LT
            optionOn.put(optionType.RCD500, false);     //not implemented in 1LT
            optionOn.put(optionType.Clamp, false);      //not implemented in 1LT
            optionOn.put(optionType.VerlSocket, false); //not standard in 1LT
            optionOn.put(optionType.Uiso1500V, false);
            optionOn.put(optionType.ISO_2500V, false);
            // With an RCD variant the bit value stands, and a permanent RCD forces it on; without
            // an RCD variant it is off.
            if (SafetyTestApplication.isMeterType1LT_with_RCD(eMeterType)) {
                if (SafetyTestApplication.isMeterType1LT_with_RCD_permanent(eMeterType)) {
                    optionOn.put(optionType.RCD, true); //always on for permanent RCD
                }
            } else {
                optionOn.put(optionType.RCD, false);
            }
            // Turns back on options that the list above switched off.
            if (SafetyTestApplication.isMeterType1LT_with_EXT(eMeterType)) {
                optionOn.put(optionType.VerlSocket, true);  //special rule
                optionOn.put(optionType.Clamp, true);      //special rule
            }
        } else if (SafetyTestApplication.isMeterTypeMHT(eMeterType)) {
            optionOn.put(optionType.Caravan, true);     //always ON for MHT meter
            optionOn.put(optionType.RCD500, false);     //not implemented in MHT
            optionOn.put(optionType.VDE544, false);     //not implemented in MHT
            optionOn.put(optionType.EN62353, false);    //not implemented in MHT
            optionOn.put(optionType.Clamp, false);      //not implemented in MHT
            optionOn.put(optionType.VerlSocket, false); //not standard in MHT
            optionOn.put(optionType.Schutz10Acal, getDevOption(optionType.Schutz10A));     //same option as Schutz10A
            optionOn.put(optionType.Uiso1500V, false);  //not implemented in MHT
            optionOn.put(optionType.ISO_2500V, false);  //not implemented in MHT
        } else if (SafetyTestApplication.isMeterTypeSE3(eMeterType)) {
            optionOn.put(optionType.RCD, false);        //not implemented in SE3
            optionOn.put(optionType.RCD500, false);     //not implemented in SE3
            optionOn.put(optionType.VDE544, false);     //not implemented in SE3
            optionOn.put(optionType.EN62353, false);    //not implemented in SE3
            optionOn.put(optionType.Clamp, false);      //not implemented in SE3
            optionOn.put(optionType.VerlSocket, false); //not standard in SE3
            optionOn.put(optionType.Schutz10A, true);
            optionOn.put(optionType.Schutz10Acal, true);
            optionOn.put(optionType.Taste, false);
            optionOn.put(optionType.Uiso1500V, false);  //not implemented in SE3
            optionOn.put(optionType.ISO_2500V, false);  //not implemented in SE3
        } else {
            //Normal meters
            optionOn.put(optionType.Clamp, true);
            optionOn.put(optionType.VerlSocket, true);

            if (MeterType.METERTYPE_EMB.equals(eMeterType)) {
                optionOn.put(optionType.VDE544, false);     //not implemented in EMB
                optionOn.put(optionType.Schutz10Acal, false);     //not implemented in EMB
            } else {
                optionOn.put(optionType.Schutz10Acal, getDevOption(optionType.Schutz10A));
            }

            if (MeterType.METERTYPE_TGO.equals(eMeterType)) {
                optionOn.put(optionType.Taste, false);
            }
            if (!SafetyTestApplication.isMeterTypeUsingRCD500(eMeterType)) {
                optionOn.put(optionType.RCD500, false);
            }
            // ISO_2500V needs both Uiso1500V enabled and a meter type that uses 2500V.
            if (!getDevOption(optionType.Uiso1500V) || !SafetyTestApplication.isMeterTypeUsing2500V(eMeterType)) {
                optionOn.put(optionType.ISO_2500V, false);
            }
        }

        // Builds text such as " RCD, Bluetooth, 12m PRO" from the enabled options, the validity
        // months and the raw version field. MAX is shown as EUP, and any value other than 1 to 3
        // as PRO. The first loop put every optionType in the map, so the unboxing below always
        // finds a value.
        String sOptText = "";
        for (optionType optT : optionType.values()) {
            if (optionOn.get(optT)) {
                if (!sOptText.isEmpty()) {
                    sOptText += ",";
                }
                sOptText += " " + optT;
            }
        }
        if (!sOptText.isEmpty()) {
            sOptText += ",";
        }
        sOptText += " " + optionFieldValidityMonth.getValue() + "m";

        int i_OTMSV = (int)optionFieldTestMasterSoftwareVersion.getValue();
        switch (i_OTMSV) {
            case OptionTestMasterSoftwareVersion_OTMSV_COMFORT:
                sOptText += " Comfort";
                break;
            case OptionTestMasterSoftwareVersion_OTMSV_EUP:
            case OptionTestMasterSoftwareVersion_OTMSV_MAX:
                sOptText += " EUP";
                break;
            default:
                sOptText += " PRO";
                break;
        }

        LogDump.d("Active Options:" + sOptText);
    }

    /**
     * The next setOptionBytes or setOptionBytesDefSE3EMB rebuilds the map and discards this
     * change.
     */
    public void setDevOption(optionType optT, boolean bOnOff) {
        optionOn.put(optT, bOnOff);
    }

    /**
     * RCD500 is checked against the application's selected meter type, not eMeterType, and stays
     * false even in demo manual mode. Demo mode turns every other option on, and an option missing
     * from the map reads false.
     */
    public boolean getDevOption(optionType optT) {
        //RCD500 only on meter types using it
        if (optionType.RCD500.equals(optT)) {
            if (!SafetyTestApplication.isSelectedMeterTypeUsingRCD500()) {
                return false;
            }
        }
        if (SafetyTestApplication.getDemoManualMode()) {
            return true;
        }

        Boolean bVal = optionOn.get(optT);
        if (bVal == null) {
            return false;
        }
        return bVal;
    }

    /**
     * iBit is a bit of the 18-bit device option field, or -1 for options set only by meter-type
     * rules. sInfo is a display label, empty when none is given.
     */
    public enum  optionType {
        RCD(0, "RCD"),
        VDE544(1, "VDE 544-4"),
        EN62353(2, "EN 62353"),
        ACImpedanz(3),
        Standby(4,"Standby Leist."),
        RCD500(5, "RCD 500mA"),
        Taste(6, "Sonde mit Taste"),
        Schutz10A(7, "Rsl 10A"),
        Bluetooth(8),
        Uiso1500V(9, "Uiso 1500V"),
        KeineNetzumpolung(10),
        HID(11),
        spezAbleitströme(12),
        ISO_2500V(13),
        Deutsch(14),
        Englisch(15),
        BaseFeature1(16),
        BaseFeature2(17),
        Clamp(-1),      //not possible from DevKey
        Caravan(-1),    //not implemented in DevKey
        VerlSocket(-1),  //not possible from DevKey
        Schutz10Acal(-1);  //not possible from DevKey

        public String sInfo;
        public int iBit;
        optionType(int iBit, String sInfo) {
            this.sInfo = sInfo;
            this.iBit = iBit;
        }
        optionType(int iBit) {
            this.sInfo = "";
            this.iBit = iBit;
        }
    }
    /**
     * The raw version counts only while the check without the calibration override is OK or
     * ACTIVE_DAYS: 1 gives COMFORT, 2 or 3 give EUP and 0 gives PRO. Otherwise a calibration-mode
     * check that is OK, ACTIVE_DAYS or GRATIS_DAYS still gives PRO, and any other result gives
     * BASIC_NOT_ACTIVE. Both checks run on every call and update DevActivation's per-mode log
     * memory.
     */
    public long getTestMasterSoftwareVersion() {
        DevActivation.DeviceActiveInfo dai_tc = DevActivation.CheckCutoffDateActive(this, false);
        DevActivation.DeviceActiveInfo dai_calib = DevActivation.CheckCutoffDateActive(this, true);
        if (dai_tc.isOK_EUP()) {
            long lVert = optionFieldTestMasterSoftwareVersion.getValue();
            if (lVert == OptionTestMasterSoftwareVersion_OTMSV_COMFORT) {
                return OptionTestMasterSoftwareVersion_OTMSV_COMFORT;
            } else if (lVert == OptionTestMasterSoftwareVersion_OTMSV_EUP
                    || lVert == OptionTestMasterSoftwareVersion_OTMSV_MAX) {
                //OTMSV_EUP or MAX -> EUP
                return OptionTestMasterSoftwareVersion_OTMSV_EUP;
            }
            return OptionTestMasterSoftwareVersion_OTMSV_PRO;
        } else if (dai_calib.isOK_or_GRATIS()) {
            //enable Pro mode
            return OptionTestMasterSoftwareVersion_OTMSV_PRO;
        }
        return OptionTestMasterSoftwareVersion_OTMSV_BASIC_NOT_ACTIVE;
    }
    /**
     * Uses the effective version rather than the raw field, so an expired device shows the PRO or
     * not-active text.
     */
    public String getTestMasterSoftwareVersionStr(Context context) {
        long lVert = getTestMasterSoftwareVersion();
        if (lVert == OptionTestMasterSoftwareVersion_OTMSV_COMFORT) {
            return context.getString(R.string.setup_devkey_version_comfort);
        } else if (lVert == OptionTestMasterSoftwareVersion_OTMSV_EUP
                || lVert == OptionTestMasterSoftwareVersion_OTMSV_MAX) {
            //OTMSV_EUP or MAX -> EUP
            return context.getString(R.string.setup_devkey_version_eup);
        } else if (lVert == OptionTestMasterSoftwareVersion_OTMSV_PRO) {
            //enable PRO mode
            return context.getString(R.string.setup_devkey_version_basic_pro);
        }

        // OTMSV_BASIC_NOT_ACTIVE
        return context.getString(R.string.setup_devkey_version_basic_not_active);
    }
}
