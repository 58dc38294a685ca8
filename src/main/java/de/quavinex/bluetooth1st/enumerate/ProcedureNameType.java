/*
 * Resolves procedure names read from the database to constants of this enum. addSrchNameNormClamp
 * stores a constant in a static map under a key made of its name, its norm's database name and a
 * clamp flag. getProcedureNameType rewrites older name forms, looks that key up, then falls back
 * to a scan by name and finally to defaultType. Norm, profile and clamp are mutable fields on each
 * constant, shared program-wide, and must be set before registering.
 */
package de.quavinex.bluetooth1st.enumerate;

import java.util.HashMap;
import java.util.Map;

public enum ProcedureNameType {
    prcCalibrateRpe(""),
    prcSingleMeasurement(""),

    /**
     * Several constants share one procedure name, for example the akt and zange variants, so only
     * the norm and clamp parts of the map key can tell them apart.
     */
    prcMem70xSKIakt		("prcMem70xSKIakt"),
    prcMem544SKI		("prcMem544SKI"),
    prcMem751SKIakt		("prcMem62353SKIakt"),

    prcMem70xVerl		("prcMem70xVerl"),
    prcMem751Verl		("prcMem62353Verl"),

    prcMem70xSKIIakt	("prcMem70xSKIIakt"),
    prcMem544SKII		("prcMem544SKII"),
    prcMem751SKIIakt	("prcMem62353SKIIakt"),

    prcMem70xSKIzange	("prcMem70xSKIakt"),
    prcMem544SKIzange	("prcMem544SKI"),
    prcMem751SKIzange	("prcMem62353SKIakt"),

    prcMem70xFest		("prcMem70xSKIfest"),
    prcMem544Fest		("prcMem544Fest"),
    prcMem751Fest		("prcMem62353Fest"),

    prcCaravan			("Caravan"),
    prcMem751SKIpas		("prcMem62353SKIpas"),
    prcMem751SKIIpas	("prcMem62353SKIIpas"),

    prcVisualInspection	("VisualInspection");

    public static final ProcedureNameType defaultType = prcMem70xSKIakt;

    /**
     * Keys take the form name|normDB|x when the clamp is on and name|normDB|- otherwise. If two
     * constants are registered under the same key, the last one is kept.
     */
    private static Map<String, ProcedureNameType> srchNameNormClamp = new HashMap<>();

    public final String sProcedureName;

    /**
     * Each string lookup sets this to the shortened original name and clears it to empty unless an
     * SKIII or pas rewrite took place.
     */
    public static String sProcedureNameTypeChangedFrom = "";

    ProcedureNameType(String sProcedureName) {
        this.sProcedureName = sProcedureName;
    }

    /**
     * Reads aNorm from the field, not through getNorm(), so the norm must be set before this call.
     * A constant left at CCLAMP_ANY is stored under both the clamp-off key and the clamp-on key.
     */
    public static void addSrchNameNormClamp(ProcedureNameType procTyp) {
        if (procTyp.currentClamp == ApplianceProfileTypeNormProc.currentClampMode.CCLAMP_ANY) {
            String sSrchTyp = makeSrchToken(procTyp.sProcedureName, procTyp.aNorm, ApplianceProfileTypeNormProc.currentClampMode.CCLAMP_OFF);
            srchNameNormClamp.put(sSrchTyp, procTyp);
            sSrchTyp = makeSrchToken(procTyp.sProcedureName, procTyp.aNorm, ApplianceProfileTypeNormProc.currentClampMode.CCLAMP_ON);
            srchNameNormClamp.put(sSrchTyp, procTyp);
        }
        else {
            String sSrchTyp = makeSrchToken(procTyp.sProcedureName, procTyp.aNorm, procTyp.currentClamp);
            srchNameNormClamp.put(sSrchTyp, procTyp);
        }
    }

    private static String makeSrchToken(String sProcedureNameToRemap, ApplianceNormType procNorm, ApplianceProfileTypeNormProc.currentClampMode currentClamp) {
        // CCLAMP_ANY and CCLAMP_OFF both give "-". For example, prcMem544SKI with the clamp on
        // gives prcMem544SKI|<norm DB name>|x.
        return sProcedureNameToRemap + "|" + procNorm.getNameDB() + "|" + (currentClamp == ApplianceProfileTypeNormProc.currentClampMode.CCLAMP_ON ? "x" : "-");
    }

    public static String MakeInformativeProcedureName(String sProcedureNameDB) {
        // Strips the six-character prcMem prefix, so prcMem70xVerl becomes 70xVerl.
        String sProcedureName = sProcedureNameDB;
        if (sProcedureName.startsWith("prcMem")) {
            sProcedureName = sProcedureName.substring(6);
        }
        return sProcedureName;
    }

    public static ProcedureNameType getProcedureNameType(String sProcedureName, ApplianceNormType procNorm, ApplianceProfileTypeNormProc.currentClampMode currentClamp) {
        sProcedureNameTypeChangedFrom = MakeInformativeProcedureName(sProcedureName);
        String sProcedureNameFound = sProcedureName;

        // Done first so that the suffix checks and the key match the 62353 names stored on the 751
        // constants.
        sProcedureNameFound = sProcedureNameFound.replace("751", "62353");

        boolean bFlagFound = false;
        // Example: prcMem751SKIII becomes prcMem62353SKIIakt. A pas name turns into akt only when
        // it lacks 62353, so prcMem70xSKIpas becomes prcMem70xSKIakt, while prcMem62353SKIpas is
        // kept for its own constant.
        if (sProcedureNameFound.endsWith("SKIII")) {
            sProcedureNameFound = sProcedureNameFound.substring(0, sProcedureNameFound.length() -5) + "SKIIakt";
            bFlagFound = true;
        }
        else if (sProcedureNameFound.endsWith("pas")  &&  !sProcedureNameFound.contains("62353")){
            sProcedureNameFound = sProcedureNameFound.substring(0, sProcedureNameFound.length() -3) + "akt";
            bFlagFound = true;
        }

        if (sProcedureNameFound.endsWith("62353SKI")  || sProcedureNameFound.endsWith("62353SKII")) {
            sProcedureNameFound += "akt";
        }
        if (!bFlagFound) {
            sProcedureNameTypeChangedFrom = "";
        }


        if (sProcedureNameFound == null  ||  sProcedureNameFound.isEmpty()  ||  procNorm == null)
            return defaultType;

        // Cuts at Repair, or failing that at Schedule, but only when the word is not at the start;
        // for example, prcMem544SKIRepair becomes prcMem544SKI. The cut comes after the suffix
        // rewrites, which therefore saw the untrimmed name.
        int inxNew = sProcedureNameFound.indexOf("Repair");
        if (inxNew < 0)
            inxNew = sProcedureNameFound.indexOf("Schedule");
        if (inxNew > 0)
            sProcedureNameFound = sProcedureNameFound.substring(0, inxNew);


        String sSrchTyp = makeSrchToken(sProcedureNameFound, procNorm, currentClamp);
        ProcedureNameType procTyp = srchNameNormClamp.get(sSrchTyp);
        if (procTyp == null) {
            // Ignores norm and clamp and returns the first declared constant with that exact name,
            // so prcMem70xSKIakt never resolves to prcMem70xSKIzange here.
            for (ProcedureNameType typ : ProcedureNameType.values()) {
                if (typ.sProcedureName.equals(sProcedureNameFound)) {
                    return typ;
                }
            }
            return defaultType;
        }
        return procTyp;
    }

    public static ProcedureNameType getProcedureNameType(final ApplianceNormType aNorm, final ApplianceProfileType aProfile) {
        if (aNorm != null && aProfile != null) {
            for (ApplianceProfileTypeNormProc pid : aProfile.listNormProc) {
                if (pid.normType.equals(aNorm)) {
                    return pid.procedureNameType;
                }
            }
        }
        return defaultType;
    }

    private ApplianceNormType aNorm = null;
    public void setNorm(ApplianceNormType aNorm) {
        this.aNorm = aNorm;
    }
    public ApplianceNormType getNorm() {
        return aNorm == null ? ApplianceNormType.normDefault : aNorm;
    }

    private ApplianceProfileType aProfile = null;
    public void setProfile(ApplianceProfileType aProfile) {
        this.aProfile = aProfile;
    }
    public ApplianceProfileType getProfile() {
        return aProfile == null ? ApplianceProfileType.profileDefault : aProfile;
    }

    private ApplianceProfileTypeNormProc.currentClampMode currentClamp = ApplianceProfileTypeNormProc.currentClampMode.CCLAMP_ANY;
    public void setCurrentClamp(ApplianceProfileTypeNormProc.currentClampMode currentClamp) {
        this.currentClamp = currentClamp;
    }
    public ApplianceProfileTypeNormProc.currentClampMode getCurrentClamp() {
        return currentClamp;
    }

    /**
     * Compares against the raw field, so a constant whose profile or norm was never set matches
     * nothing, even though the getters report the defaults.
     */
    public boolean isProfileType(ApplianceProfileType aProfile) {
        return aProfile != null && aProfile.equals(this.aProfile);
    }

    public boolean isNormType(ApplianceNormType aNorm) {
        return aNorm != null && aNorm.equals(this.aNorm);
    }
}
