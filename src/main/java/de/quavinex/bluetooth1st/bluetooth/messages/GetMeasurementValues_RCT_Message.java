/*
 * Sends the RCT command and turns the reply into one of four status values returned by
 * getRctValue. The status starts as resNONE and is replaced on every reply whose header matches,
 * whether it parses or not.
 */
package de.quavinex.bluetooth1st.bluetooth.messages;

import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAdapter;
import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAsyncMessage;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.Util;

public class GetMeasurementValues_RCT_Message extends ConnectionAsyncMessage {

    /**
     * resNONE also covers an unrecognised byte pair, while resERR marks a too-short reply or a
     * parse exception.
     */
    public enum resStatusVal
    {
        resNONE,resON,resOFF,resERR
    };

	private static final byte bMessageCmd[] = Util.getStringasASCIIbytes("RCT");

    private resStatusVal rValue = resStatusVal.resNONE;

	public GetMeasurementValues_RCT_Message() {
	}

	@Override
	public byte[] getMessage() {
		return Util.makeMessage(bMessageCmd);
	}
    
	@Override
	public boolean onReplyMessage(byte[] rep, ConnectionAdapter CO) {
		try{
			// A header mismatch returns false and leaves the previous status in place.
			if(!Util.checkHeader(rep, bMessageCmd)){
				LogDump.e("BluetoothRCT not Valid Header");
				return false;
			}
			
			// With at least 4 data bytes, bytes 4 and 5 both 0 give resOFF and both 1 give resON.
			// Any other pair, such as 0 and 1, gives resNONE.
			if(rep[3] >= 4){
                if(rep[4] == 0x00 && rep[5] == 0x00)
                    rValue = resStatusVal.resOFF;
                else if(rep[4] == 0x01 && rep[5] == 0x01)
                    rValue = resStatusVal.resON;
                else
                    rValue = resStatusVal.resNONE;

                LogDump.i("BluetoothRCT "+rValue);
            }
			else {
                rValue = resStatusVal.resERR;
                LogDump.e("BluetoothRCT err ans");
            }
		}catch (Exception e) {
			e.printStackTrace();
            LogDump.ex("BluetoothRCT err ex ",e);
            // Here an exception also sets resERR, so a failed parse can be told apart from the
            // initial resNONE.
            rValue = resStatusVal.resERR;
		}
		return true;
	}

    public resStatusVal getRctValue()
    {
        return rValue;
    }
}
