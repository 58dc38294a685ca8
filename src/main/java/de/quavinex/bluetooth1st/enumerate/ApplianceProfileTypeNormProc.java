/*
 * Groups a norm, a procedure name and a current clamp mode into one record with public, mutable
 * fields set by the constructor. CCLAMP_ANY stands for allowing both clamp modes.
 */
package de.quavinex.bluetooth1st.enumerate;

public class ApplianceProfileTypeNormProc {

    public enum currentClampMode {
        CCLAMP_OFF,
        CCLAMP_ON,
        CCLAMP_ANY  // allows both modes
    }

    public ProcedureNameType procedureNameType;
    public currentClampMode currentClamp;
    public ApplianceNormType normType;

    public ApplianceProfileTypeNormProc(ApplianceNormType normType, ProcedureNameType procedureNameType, currentClampMode currentClamp) {
        this.normType = normType;
        this.procedureNameType = procedureNameType;
        this.currentClamp = currentClamp;
    }
}
