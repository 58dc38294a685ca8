/*
 * Requests a signed resistance value in thousandths of an Ohm, picking one of four commands from
 * global application state. isFestAnschl chooses between the F and L variants, and the getRpe10A
 * and getEmul_1ST_to_MHT flags choose between the RZ and RS prefixes. The reply header is checked
 * against the command recomputed at reply time, so those settings must not change between
 * getMessage and onReplyMessage.
 */
package de.quavinex.bluetooth1st.bluetooth.messages;

import de.quavinex.bluetooth1st.activity.SafetyTestApplication;
import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAdapter;
import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAsyncMessage;
import de.quavinex.bluetooth1st.enumerate.ApplianceProfileType;
import de.quavinex.bluetooth1st.enumerate.ProcedureNameType;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.Util;
import de.quavinex.bluetooth1st.util.WORD;

public class GetMeasurementValues_RSL_Message extends ConnectionAsyncMessage {
	
	/**
	 * RZF or RZL is used only when getRpe10A is true and getEmul_1ST_to_MHT is false; every other
	 * combination gives RSF or RSL.
	 */
	private byte[] bMessageCmd() { 
		if(isFestAnschl()) {
			if(SafetyTestApplication.getRpe10A()&&!SafetyTestApplication.getEmul_1ST_to_MHT())
				return Util.getStringasASCIIbytes("RZF"); 
			else
				return Util.getStringasASCIIbytes("RSF"); 
		}
		else {
			if(SafetyTestApplication.getRpe10A()&&!SafetyTestApplication.getEmul_1ST_to_MHT())
				return Util.getStringasASCIIbytes("RZL"); 
			else
				return Util.getStringasASCIIbytes("RSL"); 
		}
	}
    private Double rslValue = null;
    
	/**
	 * In a single measurement, the answer comes from getLastSingleMessParam being 1; otherwise, it
	 * comes from the last profile type being PROFILE_Festanschluss.
	 */
	public static boolean isFestAnschl() {
		if(ProcedureNameType.prcSingleMeasurement.equals(SafetyTestApplication.getLastProcedureNameType()))
			return SafetyTestApplication.getLastSingleMessParam()==1;
		else
			return SafetyTestApplication.getLastProfileType().equals(ApplianceProfileType.PROFILE_Festanschluss);
	}
	
	public byte[] getMessage() {
		return Util.makeMessage(bMessageCmd());
	}
	
	public boolean onReplyMessage(byte[] bytes2, ConnectionAdapter connectionAdapter) {
		try {
			if(!Util.checkHeader(bytes2, bMessageCmd())) {
				LogDump.e("BluetoothRSL not Valid Header");
				return false;		
			}	
			if(bytes2[3]>=4) {
				// wert in Bytes 4 und 5
				double dVal = (new WORD(bytes2[4], bytes2[5]).asDoubleSigned()) /1000.0;
				// A raw signed WORD of -500 gives -0.5 and is stored, while -1500 gives -1.5, is
				// skipped, and makes the method return false.
				if(dVal < -1.0) {
					LogDump.i("BluetoothRSL skip < -1.0 Ohm");
					return false;
				}
				LogDump.i("BluetoothRSL " + dVal + " Ohm");
				rslValue = dVal;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
	
    
    public Double getValue() {
    	return rslValue;
    }
}
