/*
 * Picks the stop request by the meter type selected in SafetyTestApplication: LOC for EMB,
 * MES!STOP for SE3 and STP for any other type, and checks the reply against the matching
 * expectation.
 */
package de.quavinex.bluetooth1st.bluetooth.messages;

import de.quavinex.bluetooth1st.activity.SafetyTestApplication;
import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAdapter;
import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAsyncMessage;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.Util;

/**
 * Defines VDE STOP command 
 *
 */
public class Message_STOP extends ConnectionAsyncMessage {

	
	@Override
	public byte[] getMessage() {
		// The type is read on each call, so getMessage and onReplyMessage must see the same
		// selection; changing the meter type between send and reply would check against the wrong
		// header.
		if (SafetyTestApplication.isSelectedMeterTypeEMB())
			return Util.makeMessage(Util.getStringasASCIIbytes("LOC"));
		else if (SafetyTestApplication.isSelectedMeterTypeSE3())
            return Util.makeMessage(Util.getStringasASCIIbytes("MES!STOP"));
		return Util.makeMessage(Util.getStringasASCIIbytes("STP"));
	}

	@Override
	public boolean onReplyMessage(byte[] bReply, ConnectionAdapter connectionAdapter) {
		boolean bHeaderValid;
		if (SafetyTestApplication.isSelectedMeterTypeEMB())
			 bHeaderValid = Util.checkHeader(bReply, Util.getStringasASCIIbytes("LOC"));
		else if (SafetyTestApplication.isSelectedMeterTypeSE3())
            bHeaderValid = Util.checkHeader(bReply, Util.getStringasASCIIbytes(".Yx"));
        else
            bHeaderValid = Util.checkHeader(bReply, Util.getStringasASCIIbytes("STP"));

		if(!bHeaderValid) {
			// sanity check
			LogDump.e("BluetoothSTP not Valid STOP Header");
			return false;
	
		}
		else
			return true;
    }

    @Override
    public boolean getShouldRetryAndExit() {
        return false;
    }

    @Override
    public int getTimeout() {
        return 1000;
    }

    @Override
	public boolean isMeasuringCmd() {
		return false;
	}
}
