/*
 * Sends MOF without a payload and treats the reply as success only when its header matches MOF. It
 * is marked as not a measuring command and waits up to 1000 ms.
 */
package de.quavinex.bluetooth1st.bluetooth.messages;

import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAdapter;
import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAsyncMessage;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.Util;

public class Message_MOF extends ConnectionAsyncMessage
{
	private final static byte[] bMessageCmd = Util.getStringasASCIIbytes("MOF"); 	//0x4D, 0x4F, 0x46

	public byte[] getMessage()
	{
        return Util.makeMessage(bMessageCmd);
	}

	public boolean onReplyMessage(byte[] bDataIN, ConnectionAdapter connectionAdapter)
	{
        // No reply bytes beyond the header are inspected.
        if (!Util.checkHeader(bDataIN, bMessageCmd)) {
            LogDump.e("BluetoothMOF not Valid MOF Header");
            return false;
        }
        return true;
    }

    public int getTimeout() {
        return 1000;
    }

    public boolean isMeasuringCmd() {
        return false;
    }
}
