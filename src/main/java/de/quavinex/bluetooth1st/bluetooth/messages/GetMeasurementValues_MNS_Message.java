/*
 * Sends the bare MNS command and decodes a single-phase reply into five values: voltage, current,
 * power, It and Id. The byte-level onReplyMessage hands them to the five-argument overload, which
 * stores them for the getters. The values stay null until a reply passes the size check.
 */
package de.quavinex.bluetooth1st.bluetooth.messages;

import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAdapter;
import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAsyncMessage;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.Util;
import de.quavinex.bluetooth1st.util.WORD;

public class GetMeasurementValues_MNS_Message extends ConnectionAsyncMessage {
	private static final byte bMessageCmd[] = Util.getStringasASCIIbytes("MNS");
	
	private Double u = null, i = null, p = null, it = null, id = null;
	
	public GetMeasurementValues_MNS_Message() {
	}

	public byte[] getMessage() {
		return Util.makeMessage(bMessageCmd);
	}
    
	public boolean onReplyMessage(byte[] rep, ConnectionAdapter CO) {
		try{
			if(!Util.checkHeader(rep, bMessageCmd)){
				LogDump.e("BluetoothMNS not Valid Header");
				return false;
			}

			byte lDataLen = rep[3]; 
			// Requires 12 declared data bytes and 16 actual ones, enough for five consecutive
			// WORDs at offsets 4 to 13.
			if(lDataLen>=12 && rep.length>=16){
				// Voltage is divided by 10 before Util.MultiplyVoltageForTESTING_3PH. Current, It
				// and Id are divided by 1000, and power stays raw, so a raw power of 450 logs as
				// 450.0.
				double d_u = Util.MultiplyVoltageForTESTING_3PH((new WORD(rep[4],rep[5])).asDouble() / 10.0);
				double d_i = (new WORD(rep[6],rep[7])).asDouble() / 1000.0;
				double d_p = (new WORD(rep[8],rep[9])).asDouble();
				double d_it = (new WORD(rep[10],rep[11])).asDouble() / 1000.0;
				double d_id = (new WORD(rep[12],rep[13])).asDouble() / 1000.0;
				
				LogDump.i("BluetoothMNS u="+d_u+"V, i="+d_i+"A, p="+d_p+"P, it="+d_it+"mA, id="+d_id+"mA");
				
				onReplyMessage(d_u,d_i,d_p,d_it,d_id);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		// Returns true once the header matched, even if the size check failed or an exception was
		// caught.
		return true;
	}

	public void onReplyMessage(double d_u,double d_i,double d_p, double d_it, double d_id){
		u = d_u;
		i = d_i;
		p = d_p;
		it = d_it;
		id = d_id;
	}
	
	public Double getU(){ return u; }
	public Double getI(){return i;}
	public Double getP(){return p;}
	public Double getIt(){return it;}
	public Double getId(){return id;}
	public boolean getSetsMainsON(){return true;}
}
