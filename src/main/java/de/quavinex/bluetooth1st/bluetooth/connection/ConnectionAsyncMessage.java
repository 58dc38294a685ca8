/*
 * Base class for request/reply messages. Subclasses supply the bytes to send and parse the answer
 * in onReplyMessage, while this class keeps the per-message timeout and a timeout flag.
 * onMessageTimeout raises the flag, getTimeoutErr reads it and logs when it is set, and
 * clearTimeoutErr resets it. The remaining getters return defaults that subclasses override.
 */
package de.quavinex.bluetooth1st.bluetooth.connection;

import de.quavinex.bluetooth1st.activity.SafetyTestApplication;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.Util;

public abstract class ConnectionAsyncMessage {

    /**
     * This field is public and not final, so a change affects instances created afterward and
     * every later call to setRetryTimeout.
     */
    public static int DEF_TIMEOUT = 350;

    /*
     * Message content
     */
    public abstract byte[] getMessage();

    public boolean getShouldRetryAndExit() { return true; }

    public boolean getSetsMainsON() { return false;}

    protected boolean timeoutErr = false;

    public abstract boolean onReplyMessage(byte[] response, ConnectionAdapter adapter);

    public boolean getTimeoutErr() { if (timeoutErr) LogDump.d("ConnectionAsyncMessage TIMEOUT"); return timeoutErr; }

    public void onMessageTimeout() {
        timeoutErr = true;
        LogDump.d("ConnectionAsyncMessage.onMessageTimeout");
    }

    public void clearTimeoutErr() { timeoutErr = false; }

    private int defaultTimeout = DEF_TIMEOUT;

    /**
     * Example: with the default of 350 this sets 700; nothing in this class restores the earlier
     * value.
     */
    public void setRetryTimeout() { defaultTimeout = DEF_TIMEOUT*2; }

    public int getTimeout() { return defaultTimeout; }

    public String getDescription() { return "no-info-Message"; }

    public boolean getResultOK() { return false; }

    public boolean isMeasuringCmd() { return true; }

    /**
     * Subclasses that parse a reading override this and return null until a reply is accepted.
     */
    public Double getValue() { return 0.0; }

    public boolean getCheckCrLf() { return true; }

    public boolean isApplicable() { return true; }

    public String getCmdText()
    {
        byte[] hex = getMessage();
        if (hex == null) return getDescription();

        String cmd = new String(hex);
        // Messages of 11 or more characters from non-SE3 meters are formatted with the extra
        // argument 8, and all others with the one-argument form. The length is counted after
        // decoding the bytes as a String with the platform charset.
        String msg = cmd.length() >= 11 && !(SafetyTestApplication.isSelectedMeterTypeSE3())?
                Util.makeMsgDebug(hex,8) : Util.makeMsgDebug(hex);

        return msg;
    }
}
