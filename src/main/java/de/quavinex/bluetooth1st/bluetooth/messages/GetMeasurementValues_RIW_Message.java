/*
 * Builds the RIW request from the voltage parameter as a WORD payload and parses the reply's bytes
 * 4 and 5 into a value scaled by 1/100. onReplyMessage checks the RIW header first; getRiwValue
 * returns the stored value or null if no reply supplied one.
 */
package de.quavinex.bluetooth1st.bluetooth.messages;

import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAdapter;
import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAsyncMessage;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.Util;
import de.quavinex.bluetooth1st.util.WORD;

public class GetMeasurementValues_RIW_Message extends ConnectionAsyncMessage {
	
    private static final byte[] bMessageCmd = Util.getStringasASCIIbytes("RIW"); 
	
    private int voltParam = 0;
    
    private Double rValue = null;
    
	public byte[] getMessage() {
		return Util.makeMessage(bMessageCmd, new WORD(voltParam).asByteArr());
	}
	
	public boolean onReplyMessage(byte[] bytes2, ConnectionAdapter connectionAdapter) {
		try {
			if(!Util.checkHeader(bytes2, bMessageCmd)) {
				LogDump.e("BluetoothRIW not Valid Header");
				return false;		
			}	
			// A byte below 4 at index 3 leaves rValue unchanged; any exception while reading is
			// printed and the reply is still accepted with true.
			if(bytes2[3]>=4) {
				// wert in Bytes 4 und 5

				Double dVal = (new WORD(bytes2[4], bytes2[5]).asDouble()) / 100.0;
				LogDump.i("BluetoothRIW " + dVal + " MOhm");
				rValue = dVal;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
	

	
    public GetMeasurementValues_RIW_Message(int voltParam)
    {
    	this.voltParam = voltParam;

    }
    
    public Double getRiwValue() {
    	return rValue;
    }
}
