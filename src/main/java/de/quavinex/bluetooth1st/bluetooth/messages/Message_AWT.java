/*
 * Sends AWT without a payload and accepts the reply when its header matches AWT; no data from the
 * reply is kept.
 */
package de.quavinex.bluetooth1st.bluetooth.messages;

import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAdapter;
import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAsyncMessage;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.Util;

public class Message_AWT extends ConnectionAsyncMessage
{
	private final static byte[] bMessageCmd = Util.getStringasASCIIbytes("AWT");	//0x41, 0x57, 0x54 

	public byte[] getMessage()
	{
        return Util.makeMessage(bMessageCmd);
	}

    public boolean onReplyMessage(byte[] bDataIN, ConnectionAdapter connectionAdapter)
    {
        if (!Util.checkHeader(bDataIN, bMessageCmd))
        {
            LogDump.e("BluetoothAWT not Valid Header");
            return false;
        }
        return true;
    }

    /**
     * Waits 1000 ms. It does not override isMeasuringCmd, so the base class setting applies.
     */
    public int getTimeout() {
        return 1000;
    }
}
