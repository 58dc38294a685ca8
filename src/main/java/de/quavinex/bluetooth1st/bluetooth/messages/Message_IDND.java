/*
 * Sends the raw ASCII line IDND plus CR LF, not framed by Util.makeMessage. Each reply is passed
 * to the subclass through the abstract onReplyMessage(byte[]). The handler returns true for every
 * reply and waits up to 1000 ms.
 */
package de.quavinex.bluetooth1st.bluetooth.messages;

import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAdapter;
import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAsyncMessage;
import de.quavinex.bluetooth1st.util.Util;

import java.io.UnsupportedEncodingException;

public abstract class Message_IDND extends ConnectionAsyncMessage
{
	public static final byte[] message = Util.getStringasASCIIbytes("IDND\r\n");
	
	public byte[] getMessage()
	{
		return message;
	}

	public boolean onReplyMessage(byte[] bDatas, ConnectionAdapter connectionAdapter)
	{
		String strIDND = "";
    	try {
            // The last two bytes are dropped as CR LF only when the reply is longer than two
            // bytes. The subclass hook runs in either case.
            if (bDatas.length > 2){
                strIDND = new String(bDatas, 0, bDatas.length-2, "US-ASCII");	// without the trailing cr/lf
            }
            onReplyMessage(bDatas);
		} catch (UnsupportedEncodingException e) {			// bDatas failed to convert String
			e.printStackTrace();
		}

		return true;
	}

	public boolean getShouldRetryAndExit() {
		return false;
	}

	public abstract void onReplyMessage(byte[] bDatas);

	public int getTimeout() {
		return 1000;
	}

	public boolean isMeasuringCmd() {
		return false;
	}
	
}
