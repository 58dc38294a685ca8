/*
 * Sends the RIL command with the constructor's voltage parameter as a two-byte WORD payload and
 * turns the reply into a number scaled by 1/100, logged as MOhm. onReplyMessage rejects a reply
 * whose header does not match RIL and otherwise stores the value for getRilValue, which stays null
 * until a reply carries one.
 */
package de.quavinex.bluetooth1st.bluetooth.messages;

import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAdapter;
import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAsyncMessage;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.Util;
import de.quavinex.bluetooth1st.util.WORD;

public class GetMeasurementValues_RIL_Message  extends ConnectionAsyncMessage {
	
	private byte[] bMessageCmd() { return Util.getStringasASCIIbytes("RIL"); }
	
    private int voltParam = 0;
    
    private Double rilValue = null;
    public Double getRilValue()
    {
    	return rilValue;
    }

    
	public byte[] getMessage() {
		return Util.makeMessage(bMessageCmd(), new WORD(voltParam).asByteArr());
	}
	
	public boolean onReplyMessage(byte[] bytes2, ConnectionAdapter connectionAdapter) {
		try {
			if(!Util.checkHeader(bytes2, bMessageCmd())) {
				LogDump.e("BluetoothRIL not Valid Header");
				return false;		
			}	
			if(bytes2[3]>=4) {
				// wert in Bytes 4 und 5
				Double dVal = (new WORD(bytes2[4], bytes2[5]).asDouble()) / 100.0;
				LogDump.i("BluetoothRIL " + dVal + " MOhm");
				rilValue = dVal;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
	
    public GetMeasurementValues_RIL_Message(int voltParam)
    {
    	this.voltParam = voltParam;
    }
}
