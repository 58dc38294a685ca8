/*
 * Lists OFF, SELV and PELV, each with a fixed flag string in sFlagDB.
 */
package de.quavinex.bluetooth1st.enumerate;

public enum SelvPelvType {
	SELV_PELV_OFF(""), SELV_PELV_SELV("SELV"), SELV_PELV_PELV("PELV");
	
	public final String sFlagDB;
	
	SelvPelvType(String sFlagDB){
		this.sFlagDB = sFlagDB;
	}
}
