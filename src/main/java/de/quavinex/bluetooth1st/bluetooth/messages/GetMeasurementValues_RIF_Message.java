/*
 * Sends the RIF command with the constructor's integer packed as a WORD and reads back one
 * resistance, exposed through the overriding getValue. The value is null until a reply with a
 * matching header and at least 4 data bytes arrives.
 */
package de.quavinex.bluetooth1st.bluetooth.messages;

import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAdapter;
import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAsyncMessage;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.Util;
import de.quavinex.bluetooth1st.util.WORD;

public class GetMeasurementValues_RIF_Message extends ConnectionAsyncMessage {
	private static final byte bMessageCmd[] = Util.getStringasASCIIbytes("RIF");
	private Double	rValue  = null;
	private int voltParam;
	
	public GetMeasurementValues_RIF_Message(int param) {
		voltParam = param;
	}

	@Override
	public byte[] getMessage() {
		// voltParam is fixed at construction, so every call to getMessage builds the same request.
		return Util.makeMessage(bMessageCmd, (new WORD(voltParam)).asByteArr());
	}
    
	@Override
	public boolean onReplyMessage(byte[] rep, ConnectionAdapter CO) {
		try{
			if(!Util.checkHeader(rep, bMessageCmd)){
				LogDump.e("BluetoothRIF not Valid Header");
				return false;
			}
			
			if(rep[3] >= 4){
				double i = (new WORD(rep[4], rep[5])).asDouble();
				// Dividing by 100 gives the MOhm figure that is logged: a raw 250 becomes 2.5.
				i /= 100.0;
				LogDump.i("BluetoothRIF "+i+" MOhm");
				rValue = i;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	@Override
	public Double getValue()
	{
		return rValue;
	}
}
