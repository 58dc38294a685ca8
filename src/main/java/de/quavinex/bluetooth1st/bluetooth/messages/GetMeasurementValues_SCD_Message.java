/*
 * Sends SCD without payload and turns the reply's byte at index 4 into a pass flag for getScdOK. A
 * value of 1 gives false and any other value gives true; the flag stays null if the header fails
 * or the byte at index 3 is below 4.
 */
package de.quavinex.bluetooth1st.bluetooth.messages;

import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAdapter;
import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAsyncMessage;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.Util;

public class GetMeasurementValues_SCD_Message extends ConnectionAsyncMessage {
	private static byte[] bMessageCmd = Util.getStringasASCIIbytes("SCD");
    
    private Boolean scdOK = null;
    
	public byte[] getMessage() {
		return Util.makeMessage(bMessageCmd);
	}
	
	public boolean onReplyMessage(byte[] bytes2, ConnectionAdapter connectionAdapter) {
		try {
			if(!Util.checkHeader(bytes2, bMessageCmd)) {
				LogDump.e("BluetoothSCD not Valid Header");
				return false;		
			}	
			// A mismatched header returns false, but an exception while reading is only printed
			// and true is returned.
			if(bytes2[3]>=4) {
				// wert in Bytes 4 ->  1=not OK, sonst OK
				if(bytes2[4]==1)
					scdOK = false;
				else
					scdOK = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
	
    
    public Boolean getScdOK() {
    	return scdOK;
    }
}
