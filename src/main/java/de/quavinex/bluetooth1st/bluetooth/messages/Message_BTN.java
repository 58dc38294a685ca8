/*
 * Sends BTN and turns the reply word into a time in milliseconds. The time is kept for getValue
 * and also pushed to the probe object returned by SafetyTestApplication.getProbeBTN(). A reply
 * with a wrong header, or one that throws during parsing, returns false.
 */
package de.quavinex.bluetooth1st.bluetooth.messages;

import de.quavinex.bluetooth1st.activity.SafetyTestApplication;
import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAdapter;
import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAsyncMessage;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.Util;
import de.quavinex.bluetooth1st.util.WORD;

public class Message_BTN extends ConnectionAsyncMessage
{
	private final static byte[] bMessageCmd = Util.getStringasASCIIbytes("BTN");	//0x42, 0x54, 0x4E 

	private double tValue = 0;

	public Message_BTN()
	{
	}

	public byte[] getMessage()
	{
		return Util.makeMessage(bMessageCmd);
	}

	public boolean onReplyMessage(byte[] bDataIN, ConnectionAdapter connectionAdapter)
	{
		try {
			
			if (!Util.checkHeader(bDataIN, bMessageCmd) ) {
				LogDump.e("BluetoothBTN not Valid Header");
				return false;
			} else if (bDataIN[3] >= 4) {
				// The word is read from bytes 4 and 5, and only when byte 3 is at least 4.
				// Example: word 3 gives 150 ms, while word 1 is forced to 0 and gives 0 ms, the
				// same as word 0.
				WORD wV = new WORD(bDataIN[4],bDataIN[5]);
				if (wV.word==1) wV.word=0; //a single step counts as 0
				tValue = wV.word * 50d;       //steps of 50 ms
				LogDump.i("BluetoothBTN "+tValue);
				SafetyTestApplication.getProbeBTN().setTime(tValue);
			}
			
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// An exception after the header check is logged and reported as failure.
		return false;
	}
	

	/**
	 * Returns 0 until a reply has been parsed, and otherwise the time from the last parsed reply.
	 */
	public Double getValue()
	{
		return tValue;
	}

	public boolean isMeasuringCmd()
	{
		return false;
	}
	
	public int getTimeout() {
		return 400;
	}

}
