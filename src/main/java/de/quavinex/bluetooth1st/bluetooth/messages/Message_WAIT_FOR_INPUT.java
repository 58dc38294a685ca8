/*
 * Sends nothing and only listens: getMessage returns null, and any reply that arrives is accepted,
 * logged and recorded in isData, with isBTN set when the decoded text contains BTN. Callers read
 * getIsData and getIsBTN after the exchange; neither flag is ever cleared, so a reused instance
 * keeps earlier results.
 */
package de.quavinex.bluetooth1st.bluetooth.messages;

import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAdapter;
import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAsyncMessage;
import de.quavinex.bluetooth1st.util.LogDump;

import java.io.UnsupportedEncodingException;

/**
 * Defines EU VDE WAIT_FOR_INPUT command - IN ANY TIME MAY COME ANY ANSWER (like <CR><LF> and so on) !!!
 *
 */
public class Message_WAIT_FOR_INPUT extends ConnectionAsyncMessage {

    private boolean isData = false;
    private boolean isBTN = false;

    public boolean getIsData(){
        return isData;
    }
    public boolean getIsBTN(){
        return isBTN;
    }

    @Override
    public String getDescription() {
        return "WAIT_FOR_INPUT";
    }

    /*
     * returns null if should just wait
     */
    @Override
    public byte[] getMessage() {
        return null;
    }

    @Override
    public boolean onReplyMessage(byte[] reply, ConnectionAdapter connectionAdapter) {
        String sRcv = "";
        // Replies of two bytes or fewer skip decoding but still count as data; longer ones drop
        // their last two bytes before the search, e.g. six bytes BTN1 plus CR LF decode to BTN1.
        if (reply.length > 2)
            try {
                sRcv = new String(reply, 0, reply.length - 2, "US-ASCII");
                if (sRcv.contains("BTN"))
                    isBTN = true;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        LogDump.i("Message_WAIT_FOR_INPUT some data come <" + sRcv + ">");
        isData = true;
        // any incoming data is accepted as input
        return true;
    }

    @Override
    public boolean getShouldRetryAndExit() {
        return false;
    }

    /**
     * A 600 ms listening window, the shortest fixed timeout in this package.
     */
    @Override
    public int getTimeout() {
        return 600;
    }
    @Override
	public boolean getCheckCrLf() {
    	return false;
    }

	@Override
	public boolean isMeasuringCmd() {
		return false;
	}
}
