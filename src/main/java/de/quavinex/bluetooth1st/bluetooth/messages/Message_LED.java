/*
 * Sends LED with one payload byte taken from the requested StateLED, and only checks the header of
 * the reply. The state is fixed at construction.
 */
package de.quavinex.bluetooth1st.bluetooth.messages;

import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAdapter;
import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAsyncMessage;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.Util;

//LED an/aus/blinken

public class Message_LED extends ConnectionAsyncMessage
{
	private final static byte[] bMessageCmd = Util.getStringasASCIIbytes("LED");

	/**
	 * The default OFF is always replaced by the constructor argument.
	 */
	private StateLED stateLED = StateLED.OFF;

    public static enum StateLED {
    	OFF,
		KeepOFF,
		ON,
		BLINK
    }
	
	public Message_LED(StateLED stateLED)
	{
		this.stateLED = stateLED;
	}

	public byte[] getMessage()
	{
		// OFF, KeepOFF and a null state all fall through to 0; ON sends 1 and BLINK sends 2.
		int iMode = 0;
		if (stateLED == StateLED.ON)
		{
			iMode = 1;
		}
		else if (stateLED == StateLED.BLINK)
		{
			iMode = 2;
		}

		return Util.makeMessage(bMessageCmd, new byte[] {(byte)iMode});
	}

	public boolean onReplyMessage(byte[] bDataIN, ConnectionAdapter connectionAdapter)
	{
		if (!Util.checkHeader(bDataIN, bMessageCmd) ) {
			LogDump.e("BluetoothLED not Valid Header");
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
