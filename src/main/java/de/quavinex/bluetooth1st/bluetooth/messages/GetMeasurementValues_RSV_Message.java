/*
 * Sends RZV or RSV without payload and stores the reply's unsigned two-byte value divided by 1000
 * as Ohm, for getValue. The command is recomputed for the header check, so the reply must match
 * the same flag state that held when the request was built.
 */
package de.quavinex.bluetooth1st.bluetooth.messages;

import de.quavinex.bluetooth1st.activity.SafetyTestApplication;
import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAdapter;
import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAsyncMessage;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.Util;
import de.quavinex.bluetooth1st.util.WORD;

public class GetMeasurementValues_RSV_Message extends ConnectionAsyncMessage {
	
	/**
	 * RZV is chosen only when getRpe10A is true and getEmul_1ST_to_MHT is false; otherwise, RSV is
	 * used.
	 */
	private byte[] bMessageCmd() { 
		if(SafetyTestApplication.getRpe10A()&&!SafetyTestApplication.getEmul_1ST_to_MHT())
			return Util.getStringasASCIIbytes("RZV"); 
		else
			return Util.getStringasASCIIbytes("RSV"); 
	}
    private Double rsvValue = null;
	public byte[] getMessage() {
		return Util.makeMessage(bMessageCmd());
	}
	
	public boolean onReplyMessage(byte[] bytes2, ConnectionAdapter connectionAdapter) {
		try {
			if(!Util.checkHeader(bytes2, bMessageCmd())) {
				LogDump.e("BluetoothRSV not Valid Header");
				return false;		
			}	
			if(bytes2[3]>=4) {
				// wert in Bytes 4 und 5
				double dVal = (new WORD(bytes2[4], bytes2[5]).asDouble()) /1000.0;
				LogDump.i("BluetoothRSV " + dVal + " Ohm");
				rsvValue = dVal;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
	
    
    public Double getValue() {
    	return rsvValue;
    }
}
