/*
 * Lists the RCD/USV modes with the flag string each stores in the database.
 */
package de.quavinex.bluetooth1st.enumerate;

public enum RCD_USV_ModeType {
	RCD_USV_DEFAULT_RCD	(""),
	RCD_USV_ONLY_USV	("USV"),
	RCD_USV_BOTH_RCD_USV("RCD+USV");

	public final String sFlagDB;    //For Database

	RCD_USV_ModeType(String sFlagDB) {
		this.sFlagDB = sFlagDB;
	}
}
