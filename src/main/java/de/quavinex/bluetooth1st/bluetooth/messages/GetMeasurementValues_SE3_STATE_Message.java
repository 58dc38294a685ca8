/*
 * Sends a caller-supplied command and extracts named values from a text reply of NAME=value pairs
 * separated by commas. The constructors store the command and the list of names, size sValues to
 * match, and set a 2000 ms timeout. onReplyMessage clears every slot, then fills only the first
 * name found in the reply and returns true; if none is found or an exception occurs, it logs an
 * error and returns false.
 */
package de.quavinex.bluetooth1st.bluetooth.messages;

import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAdapter;
import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAsyncMessage;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.Util;

// Befehle SE3_

public class GetMeasurementValues_SE3_STATE_Message extends ConnectionAsyncMessage {
	
	String sCmd = "";
	
	private byte[] bMessageCmd() { return Util.getStringasASCIIbytes(sCmd); }

	/**
	 * Replies for this command are not checked for a CR/LF ending.
	 */
	@Override
	public boolean getCheckCrLf() { return false; }
	
	private int timeout = DEF_TIMEOUT;

    String[] sValueNames = null;
	private String[] sValues = null;
	
	public byte[] getMessage() {
		return Util.makeMessage(bMessageCmd());
	}
	
	public boolean onReplyMessage(byte[] bytes2, ConnectionAdapter connectionAdapter) {
		int pos;
		String sBegin2, sBegin, sWert;
		
		try {
			// Reply hat Elemente NAME=Wert mit Komma getrennt
			
			clearValues();
			String sReply = Util.fixReplyString(bytes2);
			
			// Names are searched in array order, and indexOf matches the first occurrence anywhere
			// in the reply, including inside a longer name.
			for(int i=0; i<sValueNames.length; i++) {
				String sFind = sValueNames[i];
				pos = sReply.indexOf(sFind);
				if(pos >= 0) {
					sBegin = sReply.substring(pos).trim();
					
					pos = sBegin.indexOf("=");
					// With no '=' after the name, the value text starts at the name itself.
					if(pos >= 0)
						sBegin2 = sBegin.substring(pos+1);
					else
						sBegin2 = sBegin;
					
					// find end =komma
					pos = sBegin2.indexOf(",");
					// Only a comma after the first character ends the value; for "B=7" the result
					// is "7", for "B=7,C=1" it is also "7".
					if(pos>0)
						sWert = sBegin2.substring(0, pos);
					else
						sWert = sBegin2;

					
					sValues[i] = sWert;
					
					LogDump.i(sCmd + " val [" + sFind + "] = " + sValues[i]);
					// Returning here leaves every later name's slot as an empty string, even if
					// that name also appears in the reply.
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		LogDump.e("SE3_WER no value");
		return false;
	}
	
	private void clearValues() {
		// Ablage der Messwerte
		for(int i=0; i<sValues.length; i++)
			sValues[i] = "";
	}

    public String[] getMesValues() {
    	return sValues;
    }
    
    /**
     * Returns the value of the first name, which is the only one filled when the single-name
     * constructor is used.
     */
    public String getMesValue() {
    	return sValues[0]; // only one
    }
    
	@Override
	public int getTimeout() {
		return timeout;
	}
    
	/**
	 * This must run before any reply is handled, because clearValues and onReplyMessage both need
	 * sValues and sValueNames to be non-null.
	 */
	private void initClass(String[] sValNames) {
		timeout = 2000; // 2 sekunden
		sValueNames = sValNames;
		sValues = new String[sValNames.length];
		clearValues();
	}

    public GetMeasurementValues_SE3_STATE_Message(String sCmd, String[] sValNames)
    {
    	this.sCmd = sCmd;
    	initClass(sValNames);
    }
    
    public GetMeasurementValues_SE3_STATE_Message(String sCmd, String sValName)
    {
    	String[] sValNames = new String[1];
    	sValNames[0] = sValName;
    	this.sCmd = sCmd;
    	initClass(sValNames);
    }
}
