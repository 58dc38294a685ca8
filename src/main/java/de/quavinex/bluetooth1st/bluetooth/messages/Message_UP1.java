/*
 * Sends UP1 as bare command letters and returns true only when Util.checkHeader finds UP1 at the
 * head of the reply; otherwise it logs an invalid header and returns false.
 */
package de.quavinex.bluetooth1st.bluetooth.messages;

import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAdapter;
import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAsyncMessage;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.Util;

/**
 * Defines EU VDE "UP1" command
 *
 */
public class Message_UP1 extends ConnectionAsyncMessage {

	private final static byte[] bMessageCmd = Util.getStringasASCIIbytes("UP1");
	
	@Override
	public byte[] getMessage() {
	
		return Util.makeMessage(bMessageCmd);
	}

	@Override
	public boolean onReplyMessage(byte[] bReply, ConnectionAdapter connectionAdapter) {
		boolean bHeaderValid = Util.checkHeader(bReply, bMessageCmd);
		if(!bHeaderValid) {
			// sanity check
			LogDump.e("BluetoothUP1 not Valid Header");
			return false;
	
		}
		else
			return true;
	}

	/**
	 * Waits 1000 ms, which ThreadBlockingMessageWrapper.await extends to a 2500 ms block.
	 */
	@Override
	public int getTimeout() {
		return 1000;
	}

	@Override
	public boolean isMeasuringCmd() {
		return false;
	}
}
