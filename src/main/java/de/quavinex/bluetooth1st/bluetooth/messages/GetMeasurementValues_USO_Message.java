/*
 * Sends USO and stores one value parsed from a reply with a matching header, read back through
 * getUsoValue. The value is null until the first reply whose byte 3 is at least 4.
 */
package de.quavinex.bluetooth1st.bluetooth.messages;

import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAdapter;
import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAsyncMessage;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.Util;
import de.quavinex.bluetooth1st.util.WORD;

public class GetMeasurementValues_USO_Message extends ConnectionAsyncMessage
{
	private static final byte[] bMessageCmd = Util.getStringasASCIIbytes("USO");	//0x55, 0x53, 0x4F
	private Double usoValue = null;

	public GetMeasurementValues_USO_Message()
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
				LogDump.e("BluetoothUSO not Valid Header");
				return false;
			} else if (bDataIN[3] >= 4) {
				WORD wV = new WORD(bDataIN[4],bDataIN[5]);
				double dV = wV.asDoubleSigned() / 10;
				LogDump.i("BluetoothUSO "+dV+" V");
				usoValue = dV;
				if (usoValue < 0) usoValue = -dV;
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	public Double getUsoValue()
	{
		return usoValue;
	}

}
