/*
 * Issues the RCO request as command letters alone, returning true when the reply header matches
 * RCO and false, with an error log, when it does not; reply contents beyond the header are
 * ignored.
 */
package de.quavinex.bluetooth1st.bluetooth.messages;

import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAdapter;
import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAsyncMessage;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.Util;

/**
 * Defines EU VDE RCO command - request data,  answered with data
 *
 */
public class Message_RCO extends ConnectionAsyncMessage {

	private final static byte[] bMessageCmd = Util.getStringasASCIIbytes("RCO");
	
	@Override
	public byte[] getMessage() {
	
		return Util.makeMessage(bMessageCmd);
	}
	@Override
	public boolean onReplyMessage(byte[] bReply, ConnectionAdapter connectionAdapter) {
		boolean bHeaderValid = Util.checkHeader(bReply, bMessageCmd);
		if(!bHeaderValid) {
			// sanity check
			LogDump.e("BluetoothRCO not Valid Header");
			return false;
	
		}
		else
			return true;
	}
	
	/**
	 * Reply timeout of 1000 ms, the same as the other RC requests in this package.
	 */
	@Override
	public int getTimeout() {
		return 1000;
	}
}
