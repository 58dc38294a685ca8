/*
 * Sends KLO with no payload and accepts the reply only when its header matches KLO, waiting up to
 * 1000 ms.
 */
package de.quavinex.bluetooth1st.bluetooth.messages;

import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAdapter;
import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAsyncMessage;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.Util;

public class Message_KLO extends ConnectionAsyncMessage
{
	private static final byte[] bMessageCmd = Util.getStringasASCIIbytes("KLO");

	public byte[] getMessage()
	{
		return Util.makeMessage(bMessageCmd);
	}

	public boolean onReplyMessage(byte[] bDataIN, ConnectionAdapter connectionAdapter)
	{
		// A mismatched header is logged and returns false; nothing else in the reply is read.
		if (!Util.checkHeader(bDataIN, bMessageCmd))	{
            LogDump.e("BluetoothKLO not Valid Header");
			return false;
		}

		return true;
	}

	public int getTimeout() {
		return 1000;
	}
}
