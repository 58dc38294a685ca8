package de.quavinex.bluetooth1st.measurement;

import android.content.DialogInterface;
import android.view.View;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.activity.MeasurementsActivity;
import de.quavinex.bluetooth1st.activity.SafetyTestApplication;
import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAdapter;
import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAsyncMessage;
import de.quavinex.bluetooth1st.bluetooth.messages.Message_LED;
import de.quavinex.bluetooth1st.bluetooth.messages.Message_SE3_CMD;
import de.quavinex.bluetooth1st.bluetooth.messages.Message_STOP;
import de.quavinex.bluetooth1st.bluetooth.messages.ThreadBlockingMessageWrapper;
import de.quavinex.bluetooth1st.bluetooth.tester.DevOptions;
import de.quavinex.bluetooth1st.enumerate.ParamsFunctionMEB;
import de.quavinex.bluetooth1st.enumerate.ProcedureNameType;
import de.quavinex.bluetooth1st.measurement.holder.MeasurementHolder;
import de.quavinex.bluetooth1st.measurement.sequence.MeasurementConfiguration;
import de.quavinex.bluetooth1st.measurement.sequence.MeasurementSequence;
import de.quavinex.bluetooth1st.measurement.sequence.MeasurementType;
import de.quavinex.bluetooth1st.util.AlertBuilderMod;
import de.quavinex.bluetooth1st.util.LogDump;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class PollingMeasurementUpdaterBluetooth implements PollingMeasurementUpdater, Runnable {

	/**
	 * Both flags are fixed when the object is built, from whichever procedure type was last
	 * recorded, and do not follow later changes.
	 */
	private final boolean inCalibrationRpe = ProcedureNameType.prcCalibrateRpe.equals(SafetyTestApplication.getLastProcedureNameType());
	private final boolean inSingleMeasurement = ProcedureNameType.prcSingleMeasurement.equals(SafetyTestApplication.getLastProcedureNameType());
	private MeasurementsActivity measurementsActivity;
	private final MeasurementSequence sequence;
	private final MeasurementHolder measurementHolder;
	private MeasurementType measurementType;
	/**
	 * -1 means no play index recorded yet.
	 */
	private int lastPlayIndex = -1;
	private boolean deviceBlocked = false;
	private boolean buttonPlayBlocked = false;
	private boolean itemIsChanging = false;

	private ParamsFunctionMEB currentInxFunctionMEB = null;
	private ParamsFunctionMEB lastInxFunctionMEB = null;
	private boolean lastPolarity_MEB_SE3 = false;

	private boolean lastMainsON_SE3 = false;
	private boolean ifCheckedMainsON = false;
	private String lastMsgRZ_cmd = "";

	/**
	 * -1 means no measurement is running yet.
	 */
	private int runningMeasurementInx = -1;
	private boolean changedMeasurementInx = false;
	private boolean sendMessage_MustRestartAfterReconnect = false;

	private final AtomicBoolean stopThread = new AtomicBoolean(false);
	private Thread thread;

	/**
	 * Non-null only while paused. The polling thread can wait on the latch until resume() counts
	 * it down.
	 */
	private final AtomicReference<CountDownLatch> pauseLatch = new AtomicReference<CountDownLatch>(null);

	private final Lock updateLock_lock = new ReentrantLock();
	private final Condition updateLock_busy = updateLock_lock.newCondition();
	/**
	 * Nesting depth of update locks, kept between 0 and 100. Guarded by updateLock_lock.
	 */
	private int updateLock_count = 0;

	private final AtomicBoolean resetExecuted = new AtomicBoolean(false);
	final Object dialogWaitObject = new Object();

	private final AtomicBoolean stopProcessing = new AtomicBoolean(false);

	private String last_viewHandlerToastOnce = "";

	private Message_LED.StateLED stateLED = Message_LED.StateLED.OFF;

	/**
	 * Paces a loop so that each cycle takes about the requested time, counting the work done since
	 * the last init() or sleep().
	 */
	static class MeasureSleepClass {
		long t0 = System.currentTimeMillis();

		public void init() {
			t0 = System.currentTimeMillis();
		}

		/**
		 * The time already spent since t0 is subtracted. With time = 1000 and 300 ms elapsed it
		 * sleeps 700 ms. A remainder of 50 ms or less is skipped entirely. t0 is reset either way,
		 * so the next cycle is measured from here.
		 */
		public void sleep(final long time) {
			final long t1 = System.currentTimeMillis();
			final long expectedTime = time - (t1 - t0);
			if(expectedTime > 50) {
				try {
					Thread.sleep(expectedTime);
				} catch(Exception ie) {
					;
				}
			}
			t0 = System.currentTimeMillis();
		}
	}

	final private MeasureSleepClass MeasureSleep = new MeasureSleepClass();

	public PollingMeasurementUpdaterBluetooth(final MeasurementsActivity measurementsActivity) {

		LogDump.d("PMUB BluetoothThread CREATE");

		deviceBlocked = false;

		// The play button stays blocked until the first run starts.
		buttonPlayBlocked = true;
		itemIsChanging = false;

		SafetyTestApplication.getProbeBTN().init();

		SafetyTestApplication.setInSingleMeasurement(inSingleMeasurement);

		this.measurementsActivity = measurementsActivity;

		this.sequence = MeasurementSequence.createDefaultMeasurementSequence(measurementsActivity, measurementsActivity.getSettings());
		this.measurementHolder = new MeasurementHolder(this.measurementsActivity);

		runningMeasurementInx = -1;

		MeasurementConfiguration currentItem = this.sequence.getNextItem(true);

		// Listeners are attached before the empty-sequence check, so the activity is wired up even
		// when there is nothing to measure.
		setViewHandler(measurementsActivity);

		// An empty sequence stops the updater at once and goes straight to the result, leaving
		// measurementType null.
		if(currentItem == null) {
			measurementType = null;
			stop();
			processResult();
			return;
		}

		this.measurementType = currentItem.getMeasurementType();

		initStepResultHolder();

		measurementsActivity.blockDisableRestoreButtonPlay(false);
	}

	private void initStepResultHolder() {
		// The holder may not exist for this type, so a null result is skipped.
		MeasurementResultHolder stepResultHolder = measurementHolder.getResultHolder(this.measurementType);

		if(stepResultHolder != null) {
			stepResultHolder.initStep();
		}
	}

	@Override
	public void setViewHandler(final MeasurementsActivity measurementsActivity) {
		measurementsActivity.setPlayClickedListener(new View.OnClickListener() {
			@Override
			public void onClick(@SuppressWarnings("unused") View v) {
				PollingMeasurementUpdaterBluetooth.this.onPlayPressed();
			}
		});
		measurementsActivity.setBackRequestedListener(new View.OnClickListener() {
			@Override
			public void onClick(@SuppressWarnings("unused") View v) {
				PollingMeasurementUpdaterBluetooth.this.onBackRequested();
			}
		});

		// Replaces the activity reference, so later dialogs and layouts use the activity passed
		// last.
		this.measurementsActivity = measurementsActivity;

		MeasurementConfiguration currentItem = this.sequence.getCurrentItem();

		if(currentItem != null) {
			measurementsActivity.changeLayout(currentItem, PollingMeasurementUpdaterBluetooth.this.getMeasurementsResultList());
		}
	}

	@Override
	public MeasurementsActivity getViewHandler() {
		return measurementsActivity;
	}

	@Override
	public MeasurementResultHolder getMeasurementResultHolder(final MeasurementType measurementType) {
		if(measurementHolder != null) {
			return measurementHolder.getResultHolder(measurementType);
		}

		return null;
	}

	@Override
	public void pause() {
		LogDump.d("PMUB BluetoothThread Pausing");
		// Each call installs a fresh latch, so a later resume() releases only the latest pause.
		this.pauseLatch.set(new CountDownLatch(1));
	}

	@Override
	public void resume() {
		LogDump.d("PMUB BluetoothThread Resuming");
		final CountDownLatch statusCountDownLatch = this.pauseLatch.get();
		if(statusCountDownLatch != null) {
			LogDump.i("PMUB BluetoothThread resuming thread countDown");
			statusCountDownLatch.countDown();
		}
		// Cleared after the countdown, so the next pause() starts from an unpaused state.
		this.pauseLatch.set(null);
	}

	@Override
	public void lockUpdate(final LOCK_MODE mode) {
		LogDump.d("PMUB BluetoothThread lockUpdate(" + mode + ")");
		this.updateLock_lock.lock();
		// ReleaseAll drops every nesting level. Lock adds one level, capped at 100, and any other
		// mode removes one, never going below 0.
		if(mode == LOCK_MODE.ReleaseAll) {
			this.updateLock_count = 0;
		} else if(mode == LOCK_MODE.Lock) {
			if(this.updateLock_count < 100) { // Sicherung
				this.updateLock_count++;
			}
		} else {
			if(this.updateLock_count > 0) {
				this.updateLock_count--;
			}
		}
		LogDump.d("PMUB BluetoothThread lockUpdate = " + this.updateLock_count);
		// Waiters on the busy condition are woken after every change and recheck the count.
		this.updateLock_busy.signalAll();
		this.updateLock_lock.unlock();
	}

	@Override
	public void start() {
		LogDump.d("PMUB BluetoothThread Starting new thread");
		thread = new Thread(this, "BluetoothPollingUpdater");
		thread.start();
	}

	@Override
	public void stopThread() {
		LogDump.d("PMUB BluetoothThread stopping loops");
		stopThread.set(true);
	}

	/**
	 * @see stop() Falls Netzkontakt noch eingeschaltet ist, erst ausschalten lassen
	 */
	public void displayMessageBeforeStopSE3() {
		// Only shown while mains are on. The mains flag is cleared before the dialog appears.
		if(getMainsOnSE3()) {

			setMainsOnSE3(false);

			final Object dlgWaitOnUi = new Object();

			measurementsActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					try {
						AlertBuilderMod alertBuilder = new AlertBuilderMod(measurementsActivity);
						alertBuilder.setMessage(R.string.messtext_switch_off);
						alertBuilder.setCancelable(false);
						alertBuilder.setPositiveButton(R.string.strOK, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								LogDump.i("[OK]");
							}
						});
						alertBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								LogDump.i("DLG END");
								synchronized(dlgWaitOnUi) {
									dlgWaitOnUi.notify();
								}
							}
						});
						// The waiting thread is notified on dismiss, when the dialog could not be
						// shown, or on an exception. Otherwise it would sit out the full timeout.
						boolean bOK = measurementsActivity.alertWrapperStart(alertBuilder);
						if(!bOK) { // wenn keine Fehlermeldung angezeigt werden konnte, scheinbar nicht mehr aktiv -> nicht weiter warten!
							synchronized(dlgWaitOnUi) {
								dlgWaitOnUi.notify();
							}
						}
					} catch(Exception err) {
						// bei Fehler wird niemals ein Close abgesetzt, daher nicht am UNI Thread einhaegen
						synchronized(dlgWaitOnUi) {
							dlgWaitOnUi.notify();
						}
					}
				}
			});
			synchronized(dlgWaitOnUi) {
				try {
					// At most 30 seconds pass even if no notify ever arrives.
					dlgWaitOnUi.wait(30000); // Wartet max. 30sek Ausschalten
				} catch(InterruptedException ie) {
					ie.printStackTrace();
				} catch(Exception e1) {
					e1.printStackTrace();
				}
			}
		}
	}


	ConnectionAsyncMessage prepare_Message_STOP() {
		// Preparing a STOP message also records mains as off.
		lastMainsON_SE3 = false;
		return new Message_STOP();
	}

	@Override
	public void stop() {
		// The loop flag is set before resuming, so the released thread sees it and ends.
		stopThread();

		LogDump.d("PMUB BluetoothThread stop()");
		if(thread != null) {
			try {
				LogDump.i("PMUB stop() >>resume");
				// A paused thread would wait on its latch forever, so it is released first or the
				// join would never return.
				resume();
				LogDump.i("PMUB stop() <<resume");
				if(thread != null && thread.isAlive()) {
					LogDump.i("PMUB stop() >>join");
					thread.join();
					LogDump.i("PMUB stop() <<join");
				}
			} catch(Exception e1) {
				e1.printStackTrace();
			}
			thread = null;
		}

		if(ConnectionAdapter.IsConnected()) {
			LogDump.i("PMUB stop() send STP + LOC");

			boolean ConfirmedMessage = false;
			int iCount = 0;

			// STOP is tried at most twice. It counts as confirmed only when the send did not time
			// out, and each attempt is followed by a 500 ms pause.
			while(!ConfirmedMessage && iCount < 2) {
				try {
					ThreadBlockingMessageWrapper messageToSend = new ThreadBlockingMessageWrapper(prepare_Message_STOP());
					LogDump.i("PMUB stop() sending message " + messageToSend.getCmdText() + ((iCount > 0) ? " RETRY STP" : ""));
					ConnectionAdapter.AddMessageToSendQueue(messageToSend);
					try {
						messageToSend.await();
						ConfirmedMessage = !messageToSend.getTimeoutErr();
					} catch(InterruptedException e) {
					}
					Thread.sleep(500);
				} catch(Exception e) {
					LogDump.ex("PMUB stop() err sending message", e);
					e.printStackTrace();
				}
				iCount++;
			}

			try {
				if(SafetyTestApplication.isSelectedMeterTypeSE3()) {
					ThreadBlockingMessageWrapper messageToSend = new ThreadBlockingMessageWrapper(new Message_SE3_CMD("TAS!ROF"));
					LogDump.i("PMUB stop() sending message " + messageToSend.getCmdText());
					ConnectionAdapter.AddMessageToSendQueue(messageToSend);
					try {
						messageToSend.await();
					} catch(InterruptedException e) {
					}
				}
				// LED off is sent only when the meter is not EMB and the Taste option is set.
				if(!SafetyTestApplication.isSelectedMeterTypeEMB()) {
					if(SafetyTestApplication.getDevOption(DevOptions.optionType.Taste)) {
						LogDump.i("PMUB stop() send LED OFF");
						ThreadBlockingMessageWrapper messageToSend = new ThreadBlockingMessageWrapper(new Message_LED(Message_LED.StateLED.OFF));
						LogDump.i("PMUB sending message " + messageToSend.getCmdText());
						ConnectionAdapter.AddMessageToSendQueue(messageToSend);
						try {
							messageToSend.await();
						} catch(InterruptedException e) {
						}
					}
				}
			} catch(Exception e) {
				LogDump.ex("PMUB stop() err sending message", e);
			}

		}

		LogDump.i("PMUB stop() stopped");
	}

	@Override
	public MeasurementConfiguration getCurrentItem() {
		return this.sequence.getCurrentItem();
	}

}
