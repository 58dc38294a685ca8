/*
 * Sends an OPT request with caller-supplied option bytes after the three command letters, then
 * accepts the reply only if its header echoes OPT.
 */
package de.quavinex.bluetooth1st.bluetooth.messages;

import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAdapter;
import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAsyncMessage;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.Util;

/**
 * Defines EU VDE OPT command - set options
 *
 */
public class Message_OPT extends ConnectionAsyncMessage {

	private final static byte[] bMessageCmd = Util.getStringasASCIIbytes("OPT");
	private byte[] bVals;
	
	/**
	 * The array is kept by reference, so changes the caller makes before getMessage runs reach the
	 * sent bytes.
	 */
	public Message_OPT(byte[] bVals)
	{
		this.bVals = bVals;
	}
	@Override
	public byte[] getMessage() {
		// The payload must be exactly eight bytes; null or any other length makes getMessage
		// return null instead of building a request.
		if(bVals == null || bVals.length != 8)
			return null;		
		return Util.makeMessage(bMessageCmd,bVals);
	}
	@Override
	public boolean onReplyMessage(byte[] bReply, ConnectionAdapter connectionAdapter) {
		boolean bHeaderValid = Util.checkHeader(bReply, bMessageCmd);
		if(!bHeaderValid) {
			// sanity check
			LogDump.e("BluetoothOPT not Valid Header");
			return false;
	
		}
		else
			return true;
	}
	@Override
	public boolean isMeasuringCmd() {
		return false;
	}
}
