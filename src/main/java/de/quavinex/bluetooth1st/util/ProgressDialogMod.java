package de.quavinex.bluetooth1st.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A ProgressDialog that also steers the worker thread behind it. pause() makes the worker's next
 * checkPaused() block until resume() is called; setFullStop() marks a requested stop, which the
 * worker reads with isFullStop(). Once set, the stop stays set for this dialog.
 */
public class ProgressDialogMod extends ProgressDialog {

	private final Object pauseLock = new Object();
	private boolean paused = false;
	private volatile boolean fullStop = false;

	public ProgressDialogMod(Context context) {
		super(context);
	}

	public void pause() {
		synchronized (pauseLock) {
			paused = true;
		}
	}

	public void resume() {
		synchronized (pauseLock) {
			paused = false;
			pauseLock.notifyAll();
		}
	}

	/**
	 * Called by the worker thread: waits while the dialog is paused. An interrupt ends the wait.
	 */
	public void checkPaused() {
		synchronized (pauseLock) {
			while (paused) {
				try {
					pauseLock.wait();
				} catch (InterruptedException e) {
					LogDump.e("ProgressDialogMod checkPaused interrupted");
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
	}

	public void setFullStop() {
		fullStop = true;
	}

	public boolean isFullStop() {
		return fullStop;
	}
}
