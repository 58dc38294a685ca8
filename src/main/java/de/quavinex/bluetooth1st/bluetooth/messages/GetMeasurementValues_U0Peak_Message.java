/*
 * Sends the AWP command and turns the reply into one voltage value. The reply must pass the header
 * check first, and getValue stays null until a reply with enough data has been parsed.
 */
package de.quavinex.bluetooth1st.bluetooth.messages;

import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAdapter;
import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAsyncMessage;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.Util;
import de.quavinex.bluetooth1st.util.WORD;

public class GetMeasurementValues_U0Peak_Message extends ConnectionAsyncMessage
{
	private static final byte[] bMessageCmd = Util.getStringasASCIIbytes("AWP");	//0x41, 0x57, 0x50
	private Double vValue = null;

	public GetMeasurementValues_U0Peak_Message()
	{
	}

	public byte[] getMessage()
	{
		return Util.makeMessage(bMessageCmd);
	}

	public boolean onReplyMessage(byte[] bDataIN, ConnectionAdapter connectionAdapter)
	{
		try {
			if (!Util.checkHeader(bDataIN, bMessageCmd)) {
				LogDump.e("BluetoothAWP not Valid Header");
				return false;
			} else if (bDataIN[3] >= 4) {
				WORD wV = new WORD(bDataIN[4],bDataIN[5]);
				double dV = wV.asDoubleSigned() / 10;
				LogDump.i("BluetoothAWP "+dV+" V");
				vValue = dV;
				if (vValue < 0) vValue = -dV;
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	public Double getValue()
	{
		return vValue;
	}

}
