/*
 * Sends the fixed RSR command without payload and reads a signed value from reply bytes 4 and 5,
 * divided by 1000 and logged as Ohm. A wrong header or a value below -1.0 Ohm returns false;
 * getValue gives the last stored value or null.
 */
package de.quavinex.bluetooth1st.bluetooth.messages;

import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAdapter;
import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAsyncMessage;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.Util;
import de.quavinex.bluetooth1st.util.WORD;

public class GetMeasurementValues_RSR_Message extends ConnectionAsyncMessage {
	
	private byte[] bMessageCmd() { 
			return Util.getStringasASCIIbytes("RSR"); 
	}
    private Double rslValue = null;

	public byte[] getMessage() {
		return Util.makeMessage(bMessageCmd());
	}
	
	public boolean onReplyMessage(byte[] bytes2, ConnectionAdapter connectionAdapter) {
		try {
			if(!Util.checkHeader(bytes2, bMessageCmd())) {
				LogDump.e("BluetoothRSR not Valid Header");
				return false;		
			}	
			if(bytes2[3]>=4) {
				// wert in Bytes 4 und 5
				double dVal = (new WORD(bytes2[4], bytes2[5]).asDoubleSigned()) /1000.0;
				// For example, a signed WORD of -200 yields -0.2 and is kept, while -2000 yields
				// -2.0 and is rejected without changing rslValue.
				if(dVal < -1.0) {
					LogDump.i("BluetoothRSR skip < -1.0 Ohm");
					return false;
				}
				LogDump.i("BluetoothRSR " + dVal + " Ohm");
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
