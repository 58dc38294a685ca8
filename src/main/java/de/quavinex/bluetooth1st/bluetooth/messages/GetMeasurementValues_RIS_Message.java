/*
 * Requests RIS with the voltage parameter as a WORD payload and stores the reply's two-byte value
 * divided by 100, logged as MOhm. Only a reply whose header matches RIS is accepted, and
 * getRisValue returns null until one carrying a value arrives.
 */
package de.quavinex.bluetooth1st.bluetooth.messages;

import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAdapter;
import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAsyncMessage;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.Util;
import de.quavinex.bluetooth1st.util.WORD;

public class GetMeasurementValues_RIS_Message extends ConnectionAsyncMessage {
	
    private static final byte[] bMessageCmd = Util.getStringasASCIIbytes("RIS"); 
	
    private int voltParam = 0;
    
    private Double risValue = null;
    
	public byte[] getMessage() {
		return Util.makeMessage(bMessageCmd, new WORD(voltParam).asByteArr());
	}
	
	public boolean onReplyMessage(byte[] bytes2, ConnectionAdapter connectionAdapter) {
		try {
			if(!Util.checkHeader(bytes2, bMessageCmd)) {
				LogDump.e("BluetoothRIS not Valid Header");
				return false;		
			}	
			if(bytes2[3]>=4) {
				// wert in Bytes 4 und 5
				Double dVal = (new WORD(bytes2[4], bytes2[5]).asDouble()) / 100.0;
				LogDump.i("BluetoothRIS " + dVal + " MOhm");
				risValue = dVal;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true; // generiere KEINEN Fehler
	}
	
	public Double getRisValue()
	{
		return risValue;
	}

	
    public GetMeasurementValues_RIS_Message(int voltParam)
    {
    	this.voltParam = voltParam;
    }
}
