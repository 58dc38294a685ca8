/*
 * Maps each test norm to the names used for it in the database and to its string resources.
 * getNameDB stores the first name of a constant, and getNormValue(String) reads a stored text back
 * by substring match, falling back to normDefault. The display names come from Languages for the
 * current language, except that NORM_07012 can switch to a repair or schedule name from a
 * TestType701 value. getAvailableNormList filters the constants by the app mode and device options
 * held in SafetyTestApplication.
 */
package de.quavinex.bluetooth1st.enumerate;

import android.content.Context;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.activity.SafetyTestApplication;
import de.quavinex.bluetooth1st.activity.SafetyTestApplication.TestType701;
import de.quavinex.bluetooth1st.bluetooth.tester.DevOptions;

import java.util.ArrayList;
import java.util.List;

// The first entry of sNameDBlist is the name stored in the database, the others are matched
// when reading a norm back in getNormValue(String norm)
public enum ApplianceNormType {
    /**
     * getNormValue(String) checks constants in this order and matches on substrings, so order and
     * short entries matter: "EN 60974-4" contains "60974" and yields NORM_0544, and any text
     * containing "0701" resolves to NORM_07012 before later constants are tried.
     */
    NORM_07012(new String[]{"EN 50678/EN 50699",
            "0701", "VDE 0701 / VDE 0702", "ÖVE 8701-1-2", "50678", "50699"}, R.string.norm_frm_07012),
    NORM_0544(new String[]{"EN 60974", "544", "60974" }, R.string.norm_frm_0544),
    NORM_62353(new String[]{"EN 62353", "62353", "751" }, R.string.norm_frm_62353),
    NORM_0100_721(new String[]{"VDE 0100-721", "721" }, R.string.norm_frm_0100_721),
    NORM_Visual(new String[]{"Visual" }, R.string.norm_frm_Visual);

    /**
     * Returned by both getNormValue overloads on null or on no match, so unknown stored norms
     * silently become NORM_07012.
     */
    public final static ApplianceNormType normDefault = NORM_07012;

    private final String[] sNameDBlist;
    /**
     * String resource id read by getNameFrm, while the other display names come from Languages.
     */
    private final int rNameFrm;

    ApplianceNormType(final String[] sNameDBlist, final int rNameFrm) {
        this.sNameDBlist = sNameDBlist;
        this.rNameFrm = rNameFrm;
    }

    // use getNameDB() internally to handle db data and getNameXXX for output to the user
    public String getNameDB() {
        // Every constant declares at least one entry, so index 0 always exists.
        return sNameDBlist[0];
    }

    public String getNameDsc(Context c, boolean forcedNorm701Schedule) {
        String s = "";
        // Read from app state on every call, though only used for NORM_07012 when the flag is set.
        final TestType701 lastTestType701 = SafetyTestApplication.getLastTestType701();
        // primary 0701 repair or schedule test, depending on last result (if existing)
        if (forcedNorm701Schedule && this.equals(ApplianceNormType.NORM_07012)
                && (lastTestType701 != TestType701.TestType701_unknown)) {
            // Example: with the flag set and a last test of TestType701_repair, NORM_07012 shows
            // norm_07012repair, and with any other known type it shows norm_07012schedule.
            s = c.getString(
                    lastTestType701 == TestType701.TestType701_repair ? R.string.norm_07012repair : R.string.norm_07012schedule);
        } else {
            s = c.getString(Languages.getCurrLanguageNormRes(this).rNameDsc);
        }
        return s;
    }

    /**
     * Works like getNameDsc, but the caller passes the test type and there is no forcing flag, so
     * NORM_07012 takes the repair or schedule name whenever the type is known.
     */
    public String getNamePdf(Context c, TestType701 testType701) {
        String s = "";
        // primary 0701 repair or schedule test, depending on last result (if existing)
        if (this.equals(ApplianceNormType.NORM_07012) && (testType701 != TestType701.TestType701_unknown)) {
            s = c.getString(
                    testType701 == TestType701.TestType701_repair ? R.string.norm_07012repair : R.string.norm_07012schedule);
        } else {
            s = c.getString(Languages.getCurrLanguageNormRes(this).rNamePdf);
        }
        return s;
    }

    public String getNameFrm(Context c) {
        return c.getString(rNameFrm);
    }

    public static List<ApplianceNormType> getAvailableNormList() {
        // The result keeps declaration order. In demo or manual mode, or when no suitable meter is
        // selected, every norm is offered.
        ArrayList<ApplianceNormType> availableNorms = new ArrayList<>();
        boolean isDemoMode = SafetyTestApplication.getDemoMode();
        boolean isManualMode = SafetyTestApplication.getManualMode();
        boolean isConnectedMeterAutoMode = SafetyTestApplication.isSelectedMeterTypeOK();
        for (ApplianceNormType n : ApplianceNormType.values()) {
            if (isDemoMode || isManualMode) {
                availableNorms.add(n);
            } else if (isConnectedMeterAutoMode) {
                // with the caravan option only VDE 0100-721 is offered, otherwise all others;
                // 0544 and 62353 additionally require their device options
                if ((ApplianceNormType.NORM_0100_721.equals(n)
                        ) == SafetyTestApplication.getDevOption(DevOptions.optionType.Caravan)
                        ) {
                    // Example with a meter connected, Caravan off, VDE544 on and EN62353 off:
                    // NORM_07012, NORM_0544 and NORM_Visual pass. With Caravan on, only
                    // NORM_0100_721 passes, because it needs neither of the other options.
                    if (!ApplianceNormType.NORM_0544.equals(n) || SafetyTestApplication.getDevOption(DevOptions.optionType.VDE544)) {
                        if (!ApplianceNormType.NORM_62353.equals(n) || SafetyTestApplication.getDevOption(DevOptions.optionType.EN62353)) {
                            availableNorms.add(n);
                        }
                    }
                }
            } else {
                availableNorms.add(n);
            }
        }
        return availableNorms;
    }

    public static ApplianceNormType[] getAvailableNormArray() {
        List<ApplianceNormType> availableNorms = getAvailableNormList();
        return availableNorms.toArray(new ApplianceNormType[availableNorms.size()]);
    }

    // get the norm for the given database string
    public static ApplianceNormType getNormValue(String norm) {
        // A null input skips the search and gives normDefault.
        if (norm != null) {
            for (ApplianceNormType n : values()) {
                for (String e : n.sNameDBlist) {
                    // contains allows fuzzy given norm input
                    if (norm.contains(e)) {
                        return n;
                    }
                }
            }
        }
        return normDefault;
    }

    /**
     * Matches only the constant itself. A String held in an Object variable binds to this overload
     * and never matches, so it returns normDefault.
     */
    public static ApplianceNormType getNormValue(Object norm) {
        if (norm != null) {
            for (ApplianceNormType n : values()) {
                if (n.equals(norm)) {
                    return n;
                }
            }
        }
        return normDefault;
    }

    /**
     * Same identity match as getNormValue(Object), but returns an empty string, not a default, on
     * null or no match.
     */
    public static String getProtocolForm(Object norm, Context c) {
        if (norm != null) {
            for (ApplianceNormType n : values()) {
                if (n.equals(norm)) {
                    return n.getNameFrm(c);
                }
            }
        }
        return "";
    }
}
