/*
 * Sends the RPO command with no payload and stores the reply's two-byte value unscaled, for
 * getRpoValue. A reply with a non-matching header returns false; otherwise true is returned, with
 * rpoValue null until a reply gives a value.
 */
package de.quavinex.bluetooth1st.bluetooth.messages;

import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAdapter;
import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAsyncMessage;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.Util;
import de.quavinex.bluetooth1st.util.WORD;

public class GetMeasurementValues_RPO_Message extends ConnectionAsyncMessage {
	private static byte[] bMessageCmd = Util.getStringasASCIIbytes("RPO");
    
    private Double rpoValue = null;
    
	public byte[] getMessage() {
		return Util.makeMessage(bMessageCmd);
	}
	
	public boolean onReplyMessage(byte[] bytes2, ConnectionAdapter connectionAdapter) {
		try {
			if(!Util.checkHeader(bytes2, bMessageCmd)) {
				LogDump.e("BluetoothRPO not Valid Header");
				return false;		
			}	
			if(bytes2[3]>=4) {
				// wert in Bytes 4 und 5
				double dVal = (new WORD(bytes2[4], bytes2[5]).asDouble());
				LogDump.i("BluetoothRPO " + dVal);
				rpoValue = dVal;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
	
    
    public Double getRpoValue() {
    	return rpoValue;
    }
}
