/*
 * Sends RIX with the voltage parameter as a two-byte WORD payload and converts the reply value by
 * dividing by 100, logging it as MOhm. The reply must carry the RIX header to be accepted, and
 * getRixValue returns null until a reply with the byte at index 3 at least 4 arrives.
 */
package de.quavinex.bluetooth1st.bluetooth.messages;

import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAdapter;
import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAsyncMessage;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.Util;
import de.quavinex.bluetooth1st.util.WORD;

public class GetMeasurementValues_RIX_Message extends ConnectionAsyncMessage {
	
	private byte[] bMessageCmd() { return Util.getStringasASCIIbytes("RIX"); }
	
    private int voltParam = 0;
    
    private Double rixValue = null;
    public Double getRixValue()
    {
    	return rixValue;
    }

    
	public byte[] getMessage() {
		return Util.makeMessage(bMessageCmd(), new WORD(voltParam).asByteArr());
	}
	
	public boolean onReplyMessage(byte[] bytes2, ConnectionAdapter connectionAdapter) {
		try {
			if(!Util.checkHeader(bytes2, bMessageCmd())) {
				LogDump.e("BluetoothRIX not Valid Header");
				return false;		
			}	
			if(bytes2[3]>=4) {
				// wert in Bytes 4 und 5
				Double dVal = (new WORD(bytes2[4], bytes2[5]).asDouble()) / 100.0;
				LogDump.i("BluetoothRIX " + dVal + " MOhm");
				rixValue = dVal;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
	

	
    public GetMeasurementValues_RIX_Message(int voltParam)
    {
    	this.voltParam = voltParam;
    }
}
