/*
 * Works the same way as the IP2 message, but with the IPR command. The request is just the command
 * bytes, and a reply with a matching header yields one current reading kept until getIbValue reads
 * it.
 */
package de.quavinex.bluetooth1st.bluetooth.messages;

import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAdapter;
import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAsyncMessage;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.Util;
import de.quavinex.bluetooth1st.util.WORD;

public class GetMeasurementValues_IPR_Message extends ConnectionAsyncMessage {
	private static final byte bMessageCmd[] = Util.getStringasASCIIbytes("IPR");
	private Double	iValue = null;
	
	public GetMeasurementValues_IPR_Message() {
	}

	@Override
	public byte[] getMessage() {
		return Util.makeMessage(bMessageCmd);
	}
    
	@Override
	public boolean onReplyMessage(byte[] rep, ConnectionAdapter CO) {
		try{
			if(!Util.checkHeader(rep, bMessageCmd)){
				LogDump.e("BluetoothIPR not Valid Header");
				return false;
			}

			// Only a data length of 4 or more is parsed. Otherwise, or when parsing throws, iValue
			// keeps its earlier value and the reply still counts as handled.
			if (rep[3] >= 4) {
				// A raw WORD of 250 becomes 0.25 after the division.
				double i = (new WORD(rep[4], rep[5])).asDouble();
				i /= 1000.0; //make to mA
				LogDump.i("BluetoothIPR "+i+" mA");
				iValue = i;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	public Double getIbValue()
	{
		return iValue;
	}
}
