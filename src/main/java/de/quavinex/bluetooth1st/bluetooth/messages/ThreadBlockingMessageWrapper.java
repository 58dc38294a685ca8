/*
 * Lets a thread block until an asynchronous message finishes: the wrapper forwards framing,
 * timeout and reply handling to the wrapped message and releases a one-shot latch when a reply or
 * timeout is delivered. A caller submits the wrapper, calls await, then reads results through
 * getWrappedMessage.
 */
package de.quavinex.bluetooth1st.bluetooth.messages;

import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAdapter;
import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAsyncMessage;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ThreadBlockingMessageWrapper extends ConnectionAsyncMessage{
    private ConnectionAsyncMessage wrappedMessage;
    /**
     * Count of one, released by the first reply or timeout; a CountDownLatch cannot be reset, so
     * each wrapper serves a single exchange.
     */
    private CountDownLatch latch = new CountDownLatch(1);

    public ThreadBlockingMessageWrapper(ConnectionAsyncMessage wrappedMessage) {
        this.wrappedMessage = wrappedMessage;
    }

    public ConnectionAsyncMessage getWrappedMessage(){
        return  wrappedMessage;
    }

    @Override
    public byte[] getMessage() {
        return wrappedMessage.getMessage();
    }

    @Override
    public String getDescription() {
        return wrappedMessage.getDescription();
    }

    @Override
    public int getTimeout() {
        return wrappedMessage.getTimeout();
    }

    @Override
    public boolean getCheckCrLf() {
        return wrappedMessage.getCheckCrLf();
    }

    @Override
    public void onMessageTimeout() {
        wrappedMessage.onMessageTimeout();
        latch.countDown();
    }

    @Override
    public boolean onReplyMessage(byte[] reply, ConnectionAdapter adapter) {
        boolean result = wrappedMessage.onReplyMessage(reply, adapter);
        latch.countDown();
        return result;
    }

    @Override
    public boolean getTimeoutErr() {
        return wrappedMessage.getTimeoutErr();
    }

    public void await() throws InterruptedException {
        int timeout = wrappedMessage.getTimeout();
        if(timeout <  2000)
            timeout = 2000;
        // Waits at least 2500 ms: a 1000 ms message is raised to 2000 plus 500, a 3000 ms one
        // waits 3500; the boolean result is ignored and the count is checked next.
        latch.await(timeout + 500, TimeUnit.MILLISECONDS);
        if(latch.getCount() > 0) {
            // Called on the wrapped message directly, so the latch stays at one after a local
            // timeout.
            wrappedMessage.onMessageTimeout();
        }
    }
}
