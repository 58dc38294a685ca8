/*
 * Sends REM and records in isData whether the reply carried a matching REM header, so a caller can
 * read getIsData after the exchange as well as the return value.
 */
package de.quavinex.bluetooth1st.bluetooth.messages;

import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAdapter;
import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAsyncMessage;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.Util;

/**
 * Defines EU VDE REM command - request data,  answerd with data
 *
 */
public class Message_REM extends ConnectionAsyncMessage {

	/**
	 * Public, unlike the private command arrays of the other message classes, so code outside this
	 * class can read these header bytes.
	 */
	public final static byte[] bMessageCmd = Util.getStringasASCIIbytes("REM");
	private boolean isData = false;

    public boolean getIsData(){
        return isData;
    }
	@Override
	public byte[] getMessage() {
	
		return Util.makeMessage(bMessageCmd);
	}
	@Override
	public boolean onReplyMessage(byte[] bReply, ConnectionAdapter connectionAdapter) {
		boolean bHeaderValid = Util.checkHeader(bReply, bMessageCmd);
		if(!bHeaderValid) {
			// sanity check
			LogDump.e("BluetoothREM not Valid Header");
            // Reset on a bad header so a later reply on the same instance cannot leave a stale
            // true behind.
            isData = false;
			return false;
	
		}
		else {
            LogDump.i("BluetoothREM answered OK");
            isData = true;
            return true;
        }
	}
	@Override
	public boolean getShouldRetryAndExit() {
		return false;
	}

	@Override
	public boolean isMeasuringCmd() {
		return false;
	}
}
