/*
 * Sends USD and stores one value parsed from a reply with a matching header, read back through
 * getUsdValue. The value is null until the first reply whose byte 3 is at least 4.
 */
package de.quavinex.bluetooth1st.bluetooth.messages;

import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAdapter;
import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAsyncMessage;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.Util;
import de.quavinex.bluetooth1st.util.WORD;

public class GetMeasurementValues_USD_Message extends ConnectionAsyncMessage
{
	private static final byte[] bMessageCmd = Util.getStringasASCIIbytes("USD");	//0x55, 0x53, 0x44
	private Double usdValue = null;

	public GetMeasurementValues_USD_Message()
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
				LogDump.e("BluetoothUSD not Valid Header");
				return false;
			} else if (bDataIN[3] >= 4) {
				WORD wV = new WORD(bDataIN[4],bDataIN[5]);
				double dV = wV.asDoubleSigned() / 10;
				LogDump.i("BluetoothUSD "+dV+" V");
				usdValue = dV;
				if (usdValue < 0) usdValue = -dV;
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	public Double getUsdValue()
	{
		return usdValue;
	}

}
