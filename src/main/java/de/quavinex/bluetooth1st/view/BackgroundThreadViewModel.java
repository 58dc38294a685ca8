/*
 * Holds at most one background thread for the ViewModel's lifetime: start launches it, stop
 * interrupts it and waits for it to end, and clearing the ViewModel stops it.
 */
package de.quavinex.bluetooth1st.view;

import androidx.lifecycle.ViewModel;

public class BackgroundThreadViewModel extends ViewModel {
    private Thread backgroundThread;

    public void startBackgroundThread(Thread thread) {
        // A second call is ignored while a thread is still held, even a finished one, until
        // stopBackgroundThread clears the field.
        if (backgroundThread == null) {
            backgroundThread = thread;
            backgroundThread.start();
        }
    }

    public void stopBackgroundThread() {
        if (backgroundThread != null && backgroundThread.isAlive()) {
            backgroundThread.interrupt();
            try {
                backgroundThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Cleared even when the thread was never alive, so the next start call is accepted.
        backgroundThread = null;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        stopBackgroundThread();
    }

}
