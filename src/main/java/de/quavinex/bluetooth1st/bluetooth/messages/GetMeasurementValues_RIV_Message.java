/*
 * Sends RIV with the voltage parameter packed into a two-byte WORD and keeps the reply value,
 * divided by 100, in verdrValue for getRivValue. A header that does not match RIV makes
 * onReplyMessage return false; otherwise it returns true even when no value was read.
 */
package de.quavinex.bluetooth1st.bluetooth.messages;

import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAdapter;
import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAsyncMessage;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.Util;
import de.quavinex.bluetooth1st.util.WORD;

public class GetMeasurementValues_RIV_Message extends ConnectionAsyncMessage {
	
    private static final byte[] bMessageCmd = Util.getStringasASCIIbytes("RIV"); 
	
    private int voltParam = 0;
    
    private Double verdrValue = null;
    
	public byte[] getMessage() {
		return Util.makeMessage(bMessageCmd, new WORD(voltParam).asByteArr());
	}
	
	public boolean onReplyMessage(byte[] bytes2, ConnectionAdapter connectionAdapter) {
		try {
			if(!Util.checkHeader(bytes2, bMessageCmd)) {
				LogDump.e("BluetoothRIV not Valid Header");
				return false;		
			}	
			// Nothing is read unless the byte at index 3 is at least 4, so verdrValue may stay
			// null; a WORD of 250 would be stored as 2.5.
			if(bytes2[3]>=4) {
				// wert in Bytes 4 und 5
				Double dVal = (new WORD(bytes2[4], bytes2[5]).asDouble()) / 100.0;
				LogDump.i("BluetoothRIV " + dVal + " MOhm");
				verdrValue = dVal;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true; // generiere KEINEN Fehler
	}
	
	public Double getRivValue()
	{
		return verdrValue;
	}

	
    public GetMeasurementValues_RIV_Message(int voltParam)
    {
    	this.voltParam = voltParam;
    }
}
