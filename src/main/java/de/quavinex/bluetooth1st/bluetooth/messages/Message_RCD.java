/*
 * Sends the bare RCD request with no payload and treats a reply as valid only when its header
 * repeats RCD; a mismatch is logged and reported as false.
 */
package de.quavinex.bluetooth1st.bluetooth.messages;

import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAdapter;
import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAsyncMessage;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.Util;

/**
 * Defines EU VDE RCD command - request data,  answered with data
 *
 */
public class Message_RCD extends ConnectionAsyncMessage {

	private final static byte[] bMessageCmd = Util.getStringasASCIIbytes("RCD");
	
	@Override
	public byte[] getMessage() {
	
		return Util.makeMessage(bMessageCmd);
	}
	@Override
	public boolean onReplyMessage(byte[] bReply, ConnectionAdapter connectionAdapter) {
		boolean bHeaderValid = Util.checkHeader(bReply, bMessageCmd);
		if(!bHeaderValid) {
			// sanity check
			LogDump.e("BluetoothRCD not Valid Header");
			return false;
	
		}
		else
			return true;
	}
	/**
	 * Overrides the base flag to true, as MON and RCK also do; RCN, RCO and RCP do not override
	 * it.
	 */
	@Override
	public boolean getSetsMainsON() {
		return true;
	}
	
	@Override
	public int getTimeout() {
		return 1000;
	}
}
