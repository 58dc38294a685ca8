/*
 * Sends the RIQ command with the voltage parameter packed as a WORD payload, then reads a two-byte
 * value from the reply and divides it by 100. A reply with a non-matching header is refused with
 * false, and getRiqValue returns the last stored value or null.
 */
package de.quavinex.bluetooth1st.bluetooth.messages;

import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAdapter;
import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAsyncMessage;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.Util;
import de.quavinex.bluetooth1st.util.WORD;

public class GetMeasurementValues_RIQ_Message extends ConnectionAsyncMessage {
	
    private static final byte[] bMessageCmd = Util.getStringasASCIIbytes("RIQ"); 
	
    private int voltParam = 0;
    
    private Double riqValue = null;
    
	public byte[] getMessage() {
		return Util.makeMessage(bMessageCmd, new WORD(voltParam).asByteArr());
	}
	
	public boolean onReplyMessage(byte[] bytes2, ConnectionAdapter connectionAdapter) {
		try {
			if(!Util.checkHeader(bytes2, bMessageCmd)) {
				LogDump.e("BluetoothRIQ not Valid Header");
				return false;		
			}	
			// The value is taken only when the byte at index 3 is at least 4; with a smaller byte
			// the previous riqValue is kept and the reply is still accepted.
			if(bytes2[3]>=4) {
				// wert in Bytes 4 und 5
				Double dVal = (new WORD(bytes2[4], bytes2[5]).asDouble()) / 100.0;
				LogDump.i("BluetoothRIQ " + dVal + " MOhm");
				riqValue = dVal;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true; // generiere KEINEN Fehler
	}
	
	public Double getRiqValue()
	{
		return riqValue;
	}

	
    public GetMeasurementValues_RIQ_Message(int voltParam)
    {
    	this.voltParam = voltParam;
    }
}
