/*
 * Lists the RPE modes, each with a fixed flag string in sFlagDB.
 */
package de.quavinex.bluetooth1st.enumerate;

public enum RpeModeType {
	RPE_ON("X"), RPE_OFF(""), RPE_ADAPTER("Xa"), RPE_VPROBE("Xp"), RPE_CONT("Xc"), RPE_IEC("Xk");
	
	public final String sFlagDB;
	
	RpeModeType(String sFlagDB){
		this.sFlagDB = sFlagDB;
	}
}
