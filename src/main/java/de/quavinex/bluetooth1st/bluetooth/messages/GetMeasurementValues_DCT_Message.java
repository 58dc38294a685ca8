/*
 * Builds a DCT request that carries the constructor's integer as a WORD payload, and turns the
 * matching reply into a reading. The reply must start with the DCT header. When its byte at index
 * 3 is at least 4, bytes 4 and 5 form a WORD, which is stored unscaled if it is below 30000.
 * getValue returns that reading, or null if none has been accepted.
 */
package de.quavinex.bluetooth1st.bluetooth.messages;

import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAdapter;
import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAsyncMessage;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.Util;
import de.quavinex.bluetooth1st.util.WORD;

public class GetMeasurementValues_DCT_Message extends ConnectionAsyncMessage
{
    private static final byte[] bMessageCmd  = Util.getStringasASCIIbytes("DCT");
    private Double dValue = null;

    private int milliampsParam;

    public GetMeasurementValues_DCT_Message(int milliamps) { this.milliampsParam =milliamps; }

    @Override
    public byte[] getMessage()
    {
        return Util.makeMessage(bMessageCmd, new WORD(milliampsParam).asByteArr());
    }

    @Override
    public boolean onReplyMessage(byte[] resp, ConnectionAdapter adapter)
    {
        try {
            if (!Util.checkHeader(resp, bMessageCmd)) {
                LogDump.e("BluetoothDCT not Valid Header");
                return false;
            }

            if (resp[3] >= 0x04) {

                // There is no scaling: a WORD of 250 is stored as 250.0, and a WORD of 30000 or
                // more is dropped.
                double dt = new WORD(resp[4],resp[5]).asDouble();

                if (dt < 30000)
                {
                    LogDump.i("BluetoothDCT " + dt + " ms");
                    dValue = dt;
                }
            }
        }
        catch (Exception ex) {ex.printStackTrace();}

        // Any exception, such as indexing past a short reply, is only printed, and the reply still
        // counts as handled. A rejected value leaves any earlier reading in place.
        return true;
    }

    public Double getValue() { return dValue; }
}
