/*
 * Requests a measurement, optionally with a numeric parameter, and keeps the reply body as an
 * ASCII string. The constructor fixes both the request form and the timeout that getTimeout
 * reports; both branches overwrite DEF_TIMEOUT.
 */
package de.quavinex.bluetooth1st.bluetooth.messages;

import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAdapter;
import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAsyncMessage;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.Util;

public class GetMeasurementValues_MES_Message extends ConnectionAsyncMessage {
	private String    sParam = null;
	private int timeout = DEF_TIMEOUT;
	private String	  sValue = null;

	private byte[] bMessageCmd(){ return Util.getStringasASCIIbytes("MES"); }
  
	/**
	 * A param of 0 or less sends the bare command with timeout 1000. A positive param is
	 * zero-padded to at least two digits and raises the timeout to 3000, so 7 becomes "07" and 123
	 * stays "123".
	 */
	public GetMeasurementValues_MES_Message(int param) {
		if(param <= 0)
		{
			sParam = null;
			timeout = 1000;
		}
		else
		{
			sParam = String.format("%02d",param);
			timeout = 3000;
		}
	}

	@Override
	public byte[] getMessage() {
		if(sParam == null){
			return Util.makeMessage(bMessageCmd());
		}
		else{
			return Util.makeMessage(bMessageCmd(),sParam);
		}
	}
    
	@Override
	public boolean onReplyMessage(byte[] rep, ConnectionAdapter CO) {
		try{
			if(!Util.checkHeader(rep, bMessageCmd())){
				LogDump.e("BluetoothMES not Valid Header");
				return false;
			}
			int lCmdLen = bMessageCmd().length;
			// Replies shorter than the command length plus 3, which is 6 bytes here, are rejected
			// with false.
			if(rep.length < 3+lCmdLen){
				LogDump.e("BluetoothMES too short");
				return false;
			}
			
			// Copies every byte after the command bytes except the last two. A 10-byte reply
			// yields the 5 bytes at offsets 3 to 7.
			sValue = new String(rep, lCmdLen, rep.length-lCmdLen-2, "US-ASCII");
		}catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	public String getMesValue() { return sValue; }
	
	@Override
	public int getTimeout(){return timeout;}
}
