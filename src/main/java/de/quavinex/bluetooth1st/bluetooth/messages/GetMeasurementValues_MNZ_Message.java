/*
 * Queries a voltage and two currents, Id and It, using MNS when a three-phase meter is selected
 * and MNZ otherwise. Every call to bMessageCmd or getMessage reads the meter-type selection again,
 * so the request and the reply check follow whatever is selected at that moment. Decoded values go
 * through the three-argument onReplyMessage into the fields read by the getters, which return null
 * before any accepted reply.
 */
package de.quavinex.bluetooth1st.bluetooth.messages;

import de.quavinex.bluetooth1st.activity.SafetyTestApplication;
import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAdapter;
import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAsyncMessage;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.Util;
import de.quavinex.bluetooth1st.util.WORD;

public class GetMeasurementValues_MNZ_Message extends ConnectionAsyncMessage
{
    private static final byte[] bMessageCmd()
    {
        if (SafetyTestApplication.isSelectedMeterType3PHASE())
            return Util.getStringasASCIIbytes("MNS");
        else
            return Util.getStringasASCIIbytes("MNZ");
    }

    private Double u;
    private Double id;
    private Double it;

    public GetMeasurementValues_MNZ_Message()
    {
        u = null;
        id = null;
        it = null;
    }

    public byte[] getMessage()
    {
        // The three-phase request adds a zero WORD parameter; the single-phase request sends the
        // command alone.
        if (SafetyTestApplication.isSelectedMeterType3PHASE())
            return Util.makeMessage(bMessageCmd(), new WORD(0x00).asByteArr());
        return Util.makeMessage(bMessageCmd());
    }

    public boolean onReplyMessage(byte[] rep, ConnectionAdapter CO)
    {
        try
        {
            if (!Util.checkHeader(rep, bMessageCmd()))
            {
                LogDump.e("BluetoothMNZ not Valid Header");
                return false;
            }

            byte lDataLen = rep[3];
            if (SafetyTestApplication.isSelectedMeterType3PHASE())
            {
                // Three-phase reply: voltage from bytes 4-5, It from 22-23 and Id from 26-27. The
                // length checks guarantee that those indices exist.
                if (lDataLen >= 34 && rep.length >= 38)
                {
                    double d_u = (new WORD(rep[4], rep[5])).asDouble() / 10.0D;
                    double d_it = (new WORD(rep[22], rep[23])).asDouble() / 1000D;
                    // Id is divided by 100, not by 1000 like It, so a raw 123 gives 1.23 for Id
                    // but 0.123 for It.
                    double d_id = (new WORD(rep[26], rep[27])).asDouble() / 100D;
                    LogDump.i((new StringBuilder()).append("BluetoothMNZ3 u=").append(d_u).append("V, id=").append(d_id).append("mA, it=").append(d_it).append("mA").toString());
                    onReplyMessage(d_u, d_id, d_it);
                }
            }
            else if (lDataLen >= 8 && rep.length >= 12)
            {
                // Single-phase reply: the voltage at 4-5 goes through
                // Util.MultiplyVoltageForTESTING_3PH, Id comes from 6-7 and It from 8-9.
                double d_u = Util.MultiplyVoltageForTESTING_3PH((new WORD(rep[4], rep[5])).asDouble() / 10.0D);
                double d_id = (new WORD(rep[6], rep[7])).asDouble() / 100D;
                double d_it = (new WORD(rep[8], rep[9])).asDouble() / 1000D;
                LogDump.i((new StringBuilder()).append("BluetoothMNZ u=").append(d_u).append("V, id=").append(d_id).append("mA, it=").append(d_it).append("mA").toString());
                onReplyMessage(d_u, d_id, d_it);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // The fields change only when a size check passes; a header mismatch is the only path that
        // returns false.
        return true;
    }

    /**
     * The second argument is stored in id, and both callers above pass the Id value there.
     */
    public void onReplyMessage(double d_u, double d_i, double d_it)
    {
        u = d_u;
        id = d_i;
        it = d_it;
    }

    public Double getU()
    {
        return u;
    }

    public Double getId()
    {
        return id;
    }

    public Double getIt()
    {
        return it;
    }
}
