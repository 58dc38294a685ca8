/*
 * Sends a bare IES command with no payload and reads the reply into a value. After the header
 * check, a reply whose byte at index 3 is at least 4 yields the WORD from bytes 4 and 5 divided by
 * 1000, with no upper limit. getValue returns that value, or null before any such reply.
 */
package de.quavinex.bluetooth1st.bluetooth.messages;

import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAdapter;
import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAsyncMessage;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.Util;
import de.quavinex.bluetooth1st.util.WORD;

public class GetMeasurementValues_IES_Message extends ConnectionAsyncMessage
{
    private static final byte[] bMessageCmd  = Util.getStringasASCIIbytes("IES");
    private Double iValue = null;

    @Override
    public byte[] getMessage()
    {
        return Util.makeMessage(bMessageCmd);
    }

    @Override
    public boolean onReplyMessage(byte[] resp, ConnectionAdapter adapter)
    {
        try {
            if (!Util.checkHeader(resp, bMessageCmd)) {
                LogDump.e("BluetoothIES not Valid Header");
                return false;
            }

            if (resp[3] >= 0x04) {

                // Example: a WORD of 1500 gives 1.5.
                double ia = new WORD(resp[4],resp[5]).asDouble() / 1000.0;
                LogDump.i("BluetoothIES " + ia + " mA");

                iValue = ia;
            }
        }
        catch (Exception ex) {ex.printStackTrace();}

        // Exceptions are only printed, and a handled reply returns true even when no value was
        // stored.
        return true;
    }

    public Double getValue() { return iValue; }
}
