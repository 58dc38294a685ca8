/*
 * Wraps an arbitrary SE3 text command, framed once in the constructor, and classifies the reply: a
 * .Yx prefix means success, .Nx means a reported error, and in text mode any non-empty reply
 * counts as success. The decoded reply is stored so getAnswerString and getResultOK can be read
 * after the exchange.
 */
package de.quavinex.bluetooth1st.bluetooth.messages;

import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAdapter;
import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAsyncMessage;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.Util;

/**
 * Defines SE3 commands - request data,
 * answered with data
 *
 */
public class Message_SE3_CMD extends ConnectionAsyncMessage {

    private byte[] bMessageCmd = null;
    boolean resultOK = false;
    String sReply = "";
    private boolean isTextAnswer = false;
    /**
     * Default wait of 2000 ms; only the three-argument constructor changes it.
     */
    private int timeout = 2000;

    public Message_SE3_CMD (String cmd){
        super();
        // The frame is built once here, so getMessage returns the same array on every send.
        bMessageCmd = Util.makeMessage(Util.getStringasASCIIbytes(cmd));
        isTextAnswer = false;
    }

    public Message_SE3_CMD (String cmd, int timeout, boolean bTextAnswer){
        super();
        this.timeout = timeout;
        bMessageCmd = Util.makeMessage(Util.getStringasASCIIbytes(cmd));
        this.isTextAnswer = bTextAnswer;
    }

    @Override
    public byte[] getMessage() {

        return bMessageCmd;
    }

    @Override
    public boolean onReplyMessage(byte[] bReply, ConnectionAdapter connectionAdapter) {
        try {
            sReply = Util.fixReplyString(bReply);
            if (sReply.startsWith(".Yx")) {
                LogDump.i("SE3_CMD answer OK <" + sReply + ">");
                resultOK = true;
                return true;
            } else if (sReply.startsWith(".Nx")) {
                LogDump.e("SE3_CMD answer err <" + sReply + ">");
                resultOK = false;
                // Returns true although resultOK is false: the .Nx reply is accepted as the
                // answer, and the failure is reported through getResultOK.
                return true;
            }
            // Reached only when neither prefix matched; with isTextAnswer false, even a non-empty
            // reply ends here as a failure.
            if (isTextAnswer && (sReply.length() > 0)) {
                LogDump.i("SE3_CMD answer str <" + sReply + ">");
                resultOK = true;
                return true;
            }
            else // не понятно как та ответил
            {
                LogDump.e("SE3_CMD answer err <" + sReply + ">");
                resultOK = false;
                return false;
            }
        }
        catch (Exception e){
            // A decoding exception still returns true, leaving resultOK at its previous value and
            // sReply possibly unchanged.
            e.printStackTrace();
            return true;
        }

    }

    @Override
    public int getTimeout() {
        return timeout;
    }

    @Override
    public boolean getResultOK() {
        return resultOK;
    }

    public String getAnswerString() {
        return sReply;
    }

    @Override
    public boolean getCheckCrLf() {
        return true;
    }

}
