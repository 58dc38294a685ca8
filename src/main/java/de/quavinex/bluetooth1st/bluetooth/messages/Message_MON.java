/*
 * Builds the fixed MON request from its ASCII letters and accepts a reply only when
 * Util.checkHeader matches those letters, logging an error on a mismatch.
 */
package de.quavinex.bluetooth1st.bluetooth.messages;

import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAdapter;
import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAsyncMessage;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.Util;

/**
 * Defines EU VDE MON command
 *
 */
public class Message_MON extends ConnectionAsyncMessage {

	private final static byte[] bMessageCmd = Util.getStringasASCIIbytes("MON");
	
	@Override
	public byte[] getMessage() {
		return Util.makeMessage(bMessageCmd);
	}

	@Override
	public boolean onReplyMessage(byte[] bReply, ConnectionAdapter connectionAdapter) {
		boolean bHeaderValid = Util.checkHeader(bReply, bMessageCmd);
		if(!bHeaderValid) {
			// sanity check
			LogDump.e("BluetoothMON not Valid MON Header");
			return false;
	
		}
		else
			return true;
	}
	
	@Override
	public boolean getSetsMainsON() {
		return true;
	}
	
	/**
	 * Timeout in milliseconds; when this message sits in ThreadBlockingMessageWrapper, await lifts
	 * the 1000 to 2000 and waits 2500 ms in total.
	 */
	@Override
	public int getTimeout() {
		return 1000;
	}
}
