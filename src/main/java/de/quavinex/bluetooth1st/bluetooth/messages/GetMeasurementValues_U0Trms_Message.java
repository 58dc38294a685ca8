/*
 * Sends AWR, checks the reply header and keeps one value for getValue. The value starts as null
 * and changes only when byte 3 of a matching reply is at least 4.
 */
package de.quavinex.bluetooth1st.bluetooth.messages;

import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAdapter;
import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAsyncMessage;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.Util;
import de.quavinex.bluetooth1st.util.WORD;

public class GetMeasurementValues_U0Trms_Message extends ConnectionAsyncMessage
{
	private static final byte[] bMessageCmd = Util.getStringasASCIIbytes("AWR");	//0x41, 0x57, 0x52
	private Double vValue = null;

	public GetMeasurementValues_U0Trms_Message()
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
				LogDump.e("BluetoothAWR not Valid Header");
				return false;
			} else if (bDataIN[3] >= 4) {
				WORD wV = new WORD(bDataIN[4],bDataIN[5]);
				double dV = wV.asDoubleSigned() / 10;
				LogDump.i("BluetoothAWR "+dV+" V");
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
