/*
 * Builds the WER? request and parses its text reply into one Double per requested name. The caller
 * supplies the names, sends getMessage, and after onReplyMessage reads the values back by the same
 * index as the names. A slot with no matching line stays null.
 */
package de.quavinex.bluetooth1st.bluetooth.messages;

import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAdapter;
import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAsyncMessage;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.Util;

//Messen bei SE3 mit WER

public class GetMeasurementValues_SE3_WER_Message extends ConnectionAsyncMessage
{
	/**
	 * The field default lasts only until construction, because initClass sets 2000 ms.
	 */
	private int timeout = ConnectionAsyncMessage.DEF_TIMEOUT;  //ms

	String[] sValueNames = null;
	private Double vValues[] = null;

	private byte[] bMessageCmd() {			//"WER?" = 57 45 52 3F
        return Util.getStringasASCIIbytes("WER?");
	}
	
	//konstruktoren
	public GetMeasurementValues_SE3_WER_Message(String sName)
	{
		initClass(new String[]{sName});
	}

	public GetMeasurementValues_SE3_WER_Message(String[] sNames)
	{
		initClass(sNames);
	}

	private void initClass(String[] sNames)
	{
		
		timeout = 2000;
		sValueNames = sNames;
		vValues = new Double[sNames.length];
		clearValues();

	}

	private void clearValues()
	{
		for (int i=0; i<vValues.length; i++)
		{
			vValues[i] = null;
		}
	}

	public byte[] getMessage()
	{
		return Util.makeMessage(bMessageCmd());
	}

	//Wertx 1
	//1           ; I_ges / mA
	//0,000       ; P_ges / W
	//45,092      ; U_ges / V
	//0,000       ; cosPhi
	//0,000       ; U_Ox  / V  0-3

	//1  - 0,000 0
	//2  - 45,092 1
	//3  - 1 2
	//4  - 0,000 3

	public boolean onReplyMessage(byte[] bDataIN, ConnectionAdapter connectionAdapter)
	{
		boolean bStatus = false;

		try {
			// Reset first so that a reply matching fewer names does not keep values from an
			// earlier reply.
			clearValues();
			String sIN = Util.fixReplyString(bDataIN);
			String[] sLines = sIN.split("\r\n");
			for (int iLine=0; iLine<sLines.length; iLine++)
			{
				String sLine = sLines[iLine].trim();
				if (sLine.startsWith("Wertx"))
				{
					for (int iName=0; iName<sValueNames.length; iName++)
					{
						String sName = sValueNames[iName];

						// Only the first name found in a Wertx line is taken, found by its first
						// occurrence anywhere in that line.
						int iIndName = sLine.indexOf(sName);
						if (iIndName >= 0)
						{
							String sValue = sLine.substring(iIndName).trim();
							int iIndSpace = sValue.indexOf(" ");
							if (iIndSpace >= 0)
							{
								// Example with name A and line "Wertx A 3,5;V": the substring "A
								// 3,5;V" is cut at its first space to " 3,5;V", and the semicolon
								// cut then leaves " 3,5" for parsing.
								sValue = sValue.substring(iIndSpace);
							}
							int iColon = sValue.indexOf(";");
							if (iColon > 0)
							{
								sValue = sValue.substring(0,iColon);
							}
							vValues[iName] = Util.getDoubleFromString(sValue, true, null);
							LogDump.i("WER? val ["+sName+"] = "+vValues[iName]);
							bStatus = true;
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// True if at least one value was parsed; an exception keeps any values parsed before it.
		if (!bStatus) LogDump.e("SE3_WER no value");
		return bStatus;
	}
	
	public Double[] getMesValues()
	{
		return(vValues);
	}

	public Double getMesValue()
	{
		return(vValues[0]);
	}

	public int getTimeout() {
		return timeout;
	}

	@Override
	public boolean getCheckCrLf() {
		return false;
	}

}
