/*
 * Sends MNS with a zero WORD parameter and decodes the three-phase reply into voltage, current and
 * power for each phase plus the It and Id currents. The byte-array onReplyMessage validates header
 * and length, converts and logs the values, and passes them to the array overload that fills the
 * Double fields behind the getters. Until a reply gets through both checks, every field is null.
 */
package de.quavinex.bluetooth1st.bluetooth.messages;

import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAdapter;
import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAsyncMessage;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.Util;
import de.quavinex.bluetooth1st.util.WORD;

public class GetMeasurementValues_MNS3_Message extends ConnectionAsyncMessage {
    private byte[] bMessageCmd(){
        return Util.getStringasASCIIbytes("MNS");
    }

    private Double u3[] = new Double[]{null,null,null};
    private Double i3[] = new Double[]{null,null,null};
    private Double p3[] = new Double[]{null,null,null};
    private Double  it = null;
    private Double  id = null;

    public GetMeasurementValues_MNS3_Message() {
    }


    public byte[] getMessage() {
        // The zero parameter differs from the 0x0101 sent by the MNC3 message, which also reads It
        // from a different offset.
        return Util.makeMessage(bMessageCmd(),(new WORD(0x00)).asByteArr());
    }

    public boolean onReplyMessage(byte[] rep, ConnectionAdapter CO) {
        try{
            if(!Util.checkHeader(rep, bMessageCmd())){
                LogDump.e("BluetoothMNS not Valid Header");
                return false;
            }

            // per phase: voltages at 4, currents at 10, powers at 16 (one WORD each)
            if (rep[3] >= 34) {
                if (rep.length >= 38) {

                    double voltage[] = new double[]{0.0D,0.0D,0.0D};
                    double current[] = new double[]{0.0D,0.0D,0.0D};
                    double power[] = new double[]{0.0D,0.0D,0.0D};
                    String sTmp = "";
                    for(int i=0;i<3;i++){
                        // For phase i the words start at 4+2i (voltage, divided by 10), 10+2i
                        // (current, divided by 1000) and 16+2i (power, raw). Phase 3 therefore
                        // uses bytes 8-9, 14-15 and 20-21.
                        voltage[i] = (new WORD(rep[4+i*2],rep[4+i*2+1])).asDouble() / 10.0D;
                        sTmp = sTmp+"U"+(i+1)+"="+voltage[i]+"V, ";
                        current[i] = (new WORD(rep[4+6+i*2],rep[4+6+i*2+1])).asDouble() / 1000.0D;
                        sTmp = sTmp+"I"+(i+1)+"="+current[i]+"A, ";
                        power[i] = (new WORD(rep[4+12+i*2],rep[4+12+i*2+1])).asDouble();
                        sTmp = sTmp+"P"+(i+1)+"="+power[i]+"W, ";
                    }

                    // It sits right after the nine phase words at bytes 22-23, and Id follows at
                    // 24-25. A raw 1500 gives 1.5.
                    double d_it = (new WORD(rep[4+18],rep[4+18+1])).asDouble() / 1000.0D;
                    double d_id = (new WORD(rep[4+18+2],rep[4+18+2+1])).asDouble() / 1000.0D;

                    LogDump.i("BluetoothMNS "+sTmp+"It="+d_it+"mA, Id="+d_id+"mA");
                    onReplyMessage(voltage,current,power,d_it,d_id);
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        // A header mismatch is the only path that returns false; a failed size check or a caught
        // exception still returns true.
        return true;
    }

    /**
     * Boxes each value into the fields, copying exactly three phases. getU3, getI3 and getP3
     * return these same arrays rather than copies.
     */
    public void onReplyMessage(double []u,double[] i,double []p,double d_it, double d_id){
        for(int j=0;j<3;j++){
            u3[j] = u[j];
            i3[j] = i[j];
            p3[j] = p[j];
        }
        it = d_it;
        id = d_id;
    }

    public Double[] getU3(){ return u3; }
    public Double[] getI3(){return i3;}
    public Double[] getP3(){return p3;}
    public Double   getIt(){return it;}
    public Double   getId(){return id;}
	public boolean 	getSetsMainsON(){return true;}
}
