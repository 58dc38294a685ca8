/*
 * Reads a voltage, a current and It from the meter, choosing the command and reply layout by
 * whether SafetyTestApplication reports a three-phase meter. Both getMessage and onReplyMessage
 * query that selection anew, so the reply is checked and decoded against the setting at reply
 * time. Decoded values pass through the three-argument onReplyMessage into the Double fields;
 * until then every getter returns null.
 */
package de.quavinex.bluetooth1st.bluetooth.messages;

import de.quavinex.bluetooth1st.activity.SafetyTestApplication;
import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAdapter;
import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAsyncMessage;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.Util;
import de.quavinex.bluetooth1st.util.WORD;

public class GetMeasurementValues_MNC_Message extends ConnectionAsyncMessage
{
    /**
     * Three-phase meters get MNS, all others MNC.
     */
    private static final byte[] bMessageCmd()
    {
        if (SafetyTestApplication.isSelectedMeterType3PHASE())
            return Util.getStringasASCIIbytes("MNS");
        else
            return Util.getStringasASCIIbytes("MNC");

    }

    private Double u;
    private Double i;
    private Double it;

    public GetMeasurementValues_MNC_Message()
    {
        u = null;
        i = null;
        it = null;
    }

    public byte[] getMessage()
    {
        // The three-phase request appends WORD(1) as a parameter; the single-phase request is the
        // bare command.
        if (SafetyTestApplication.isSelectedMeterType3PHASE())
            return Util.makeMessage(bMessageCmd(), new WORD(1).asByteArr());
        return Util.makeMessage(bMessageCmd());
    }

    public boolean onReplyMessage(byte[] rep, ConnectionAdapter CO)
    {
        try
        {
            if (!Util.checkHeader(rep, bMessageCmd()))
            {
                LogDump.e("BluetoothMNC not Valid Header");
                return false;
            }
            // Byte 3 is the declared data length that both size checks below compare against.
            byte lDataLen = rep[3];
            if (SafetyTestApplication.isSelectedMeterType3PHASE())
            {
                // The three-phase reply must declare 34 data bytes and hold 38. Only the voltage
                // at 4-5, It at 22-23 and the current at 26-27 are used.
                if (lDataLen >= 34 && rep.length >= 38)
                {
                    double d_u = (new WORD(rep[4], rep[5])).asDouble() / 10.0D;
                    double d_it = (new WORD(rep[22], rep[23])).asDouble() / 1000D;
                    double d_i = (new WORD(rep[26], rep[27])).asDouble() / 1000D;
                    LogDump.i((new StringBuilder()).append("BluetoothMNC3 u=").append(d_u).append("V, i=").append(d_i).append("A, it=").append(d_it).append("mA").toString());
                    onReplyMessage(d_u, d_i, d_it);
                }
            }
            else if (lDataLen >= 8 && rep.length >= 12)
            {
                // Single-phase layout: the voltage at 4-5 is divided by 10 and then passed through
                // Util.MultiplyVoltageForTESTING_3PH, and the current at 6-7 and It at 8-9 are
                // each divided by 1000. A raw voltage of 2300 gives 230.0 before that call.
                double d_u = Util.MultiplyVoltageForTESTING_3PH((new WORD(rep[4], rep[5])).asDouble() / 10.0D);
                double d_i = (new WORD(rep[6], rep[7])).asDouble() / 1000D;
                double d_it = (new WORD(rep[8], rep[9])).asDouble() / 1000D;
                LogDump.i((new StringBuilder()).append("BluetoothMNC u=").append(d_u).append("V, i=").append(d_i).append("A, it=").append(d_it).append("mA").toString());
                onReplyMessage(d_u, d_i, d_it);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // True is returned even when a size check fails or parsing throws; the fields then keep
        // their earlier values.
        return true;
    }

    public void onReplyMessage(double d_u, double d_i, double d_it)
    {
        u = d_u;
        i = d_i;
        it = d_it;
    }

    public Double getU()
    {
        return u;
    }

    public Double getI()
    {
        return i;
    }

    public Double getIt()
    {
        return it;
    }
}
