/*
 * Sends CDA followed by the date given to the constructor in text form. Any reply whose header
 * matches CDA is accepted.
 */
package de.quavinex.bluetooth1st.bluetooth.messages;

import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAdapter;
import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAsyncMessage;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.Util;

import java.util.Date;

public class Message_CDA extends ConnectionAsyncMessage
{
	private final static byte[] bMessageCmd = Util.getStringasASCIIbytes("CDA");

	private Date date;
	
	public Message_CDA(Date date)
	{
		this.date = date;
	}

	public byte[] getMessage()
	{
		// The date is formatted each time getMessage runs, in DATE mode. It is then appended to
		// the command bytes as CP1250 text before framing.
		String sDATE = Util.formatDateTime(date, Util.FormatDateTimeMode.DATE);
        byte[] cmd = Util.appendByteArrayCP1250(bMessageCmd, sDATE);
        return Util.makeMessage(cmd);
	}

	public boolean onReplyMessage(byte[] bDataIN, ConnectionAdapter connectionAdapter)
	{
        if (!Util.checkHeader(bDataIN, bMessageCmd)) {
            LogDump.e("BluetoothCDA not Valid Header");
            return false;
        }
        return true;
	}
	

	public int getTimeout() {
		return 1000;
	}

	public boolean isMeasuringCmd()
	{
		return false;
	}	

}
