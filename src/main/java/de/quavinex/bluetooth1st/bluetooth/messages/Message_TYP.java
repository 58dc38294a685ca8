/*
 * Sends TYP followed by four payload bytes taken from a caller array of length four or eight, and
 * accepts a reply whose header echoes TYP.
 */
package de.quavinex.bluetooth1st.bluetooth.messages;

import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAdapter;
import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAsyncMessage;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.Util;

/**
 * Defines EU VDE TYP command
 */
public class Message_TYP extends ConnectionAsyncMessage {

	private final static byte[] bMessageCmd = Util.getStringasASCIIbytes("TYP");
	private byte[] bVals;
	
	public Message_TYP(byte[] bVals)
	{
		this.bVals = bVals;
	}

	@Override
	public byte[] getMessage() {
		// An eight-byte array, the length Message_OPT requires, is accepted too; bytes 4 to 7 are
		// dropped, so {1,2,3,4,5,6,7,8} sends 1,2,3,4. Null or any other length returns null.
		if (bVals == null || (bVals.length != 4 && bVals.length != 8))
			return null;
		// only 1st 4 bytes are used, cut off
		byte[] bValsReal = new byte[4];
		System.arraycopy(bVals, 0, bValsReal, 0, 4);
		return Util.makeMessage(bMessageCmd,bValsReal);
	}

	@Override
	public boolean onReplyMessage(byte[] bReply, ConnectionAdapter connectionAdapter) {
		boolean bHeaderValid = Util.checkHeader(bReply, bMessageCmd);
		if(!bHeaderValid) {
			// sanity check
			LogDump.e("BluetoothTYP not Valid Header");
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
