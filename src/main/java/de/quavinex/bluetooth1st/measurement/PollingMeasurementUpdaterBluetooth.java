package de.quavinex.bluetooth1st.measurement;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.activity.MeasurementsActivity;
import de.quavinex.bluetooth1st.activity.SafetyTestApplication;
import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAdapter;
import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAsyncMessage;
import de.quavinex.bluetooth1st.bluetooth.messages.GetMeasurementValues_ACR_Message;
import de.quavinex.bluetooth1st.bluetooth.messages.GetMeasurementValues_ACT_Message;
import de.quavinex.bluetooth1st.bluetooth.messages.GetMeasurementValues_DCR_Message;
import de.quavinex.bluetooth1st.bluetooth.messages.GetMeasurementValues_DCT_Message;
import de.quavinex.bluetooth1st.bluetooth.messages.GetMeasurementValues_IEL_Message;
import de.quavinex.bluetooth1st.bluetooth.messages.GetMeasurementValues_IEQ_Message;
import de.quavinex.bluetooth1st.bluetooth.messages.GetMeasurementValues_IER_Message;
import de.quavinex.bluetooth1st.bluetooth.messages.GetMeasurementValues_IES_Message;
import de.quavinex.bluetooth1st.bluetooth.messages.GetMeasurementValues_IP1_Message;
import de.quavinex.bluetooth1st.bluetooth.messages.GetMeasurementValues_IP2_Message;
import de.quavinex.bluetooth1st.bluetooth.messages.GetMeasurementValues_IPR_Message;
import de.quavinex.bluetooth1st.bluetooth.messages.GetMeasurementValues_MES_Message;
import de.quavinex.bluetooth1st.bluetooth.messages.GetMeasurementValues_MNC3_Message;
import de.quavinex.bluetooth1st.bluetooth.messages.GetMeasurementValues_MNC_Message;
import de.quavinex.bluetooth1st.bluetooth.messages.GetMeasurementValues_MNS3_Message;
import de.quavinex.bluetooth1st.bluetooth.messages.GetMeasurementValues_MNS_Message;
import de.quavinex.bluetooth1st.bluetooth.messages.GetMeasurementValues_MNZ_Message;
import de.quavinex.bluetooth1st.bluetooth.messages.GetMeasurementValues_RCT_Message;
import de.quavinex.bluetooth1st.bluetooth.messages.GetMeasurementValues_RIF_Message;
import de.quavinex.bluetooth1st.bluetooth.messages.GetMeasurementValues_RIL_Message;
import de.quavinex.bluetooth1st.bluetooth.messages.GetMeasurementValues_RIP_Message;
import de.quavinex.bluetooth1st.bluetooth.messages.GetMeasurementValues_RIQ_Message;
import de.quavinex.bluetooth1st.bluetooth.messages.GetMeasurementValues_RIS_Message;
import de.quavinex.bluetooth1st.bluetooth.messages.GetMeasurementValues_RIV_Message;
import de.quavinex.bluetooth1st.bluetooth.messages.GetMeasurementValues_RIW_Message;
import de.quavinex.bluetooth1st.bluetooth.messages.GetMeasurementValues_RIX_Message;
import de.quavinex.bluetooth1st.bluetooth.messages.GetMeasurementValues_RPO_Message;
import de.quavinex.bluetooth1st.bluetooth.messages.GetMeasurementValues_RSL_Message;
import de.quavinex.bluetooth1st.bluetooth.messages.GetMeasurementValues_RSR_Message;
import de.quavinex.bluetooth1st.bluetooth.messages.GetMeasurementValues_RSV_Message;
import de.quavinex.bluetooth1st.bluetooth.messages.GetMeasurementValues_SCD_Message;
import de.quavinex.bluetooth1st.bluetooth.messages.GetMeasurementValues_SE3_STATE_Message;
import de.quavinex.bluetooth1st.bluetooth.messages.GetMeasurementValues_SE3_WER_Message;
import de.quavinex.bluetooth1st.bluetooth.messages.GetMeasurementValues_U0Peak_Message;
import de.quavinex.bluetooth1st.bluetooth.messages.GetMeasurementValues_U0Trms_Message;
import de.quavinex.bluetooth1st.bluetooth.messages.GetMeasurementValues_USD_Message;
import de.quavinex.bluetooth1st.bluetooth.messages.GetMeasurementValues_USO_Message;
import de.quavinex.bluetooth1st.bluetooth.messages.Message_AWT;
import de.quavinex.bluetooth1st.bluetooth.messages.Message_BTN;
import de.quavinex.bluetooth1st.bluetooth.messages.Message_IDN;
import de.quavinex.bluetooth1st.bluetooth.messages.Message_KLO;
import de.quavinex.bluetooth1st.bluetooth.messages.Message_LED;
import de.quavinex.bluetooth1st.bluetooth.messages.Message_MOF;
import de.quavinex.bluetooth1st.bluetooth.messages.Message_MON;
import de.quavinex.bluetooth1st.bluetooth.messages.Message_OPT;
import de.quavinex.bluetooth1st.bluetooth.messages.Message_RCD;
import de.quavinex.bluetooth1st.bluetooth.messages.Message_RCK;
import de.quavinex.bluetooth1st.bluetooth.messages.Message_RCN;
import de.quavinex.bluetooth1st.bluetooth.messages.Message_RCP;
import de.quavinex.bluetooth1st.bluetooth.messages.Message_REM;
import de.quavinex.bluetooth1st.bluetooth.messages.Message_SE3_CMD;
import de.quavinex.bluetooth1st.bluetooth.messages.Message_STOP;
import de.quavinex.bluetooth1st.bluetooth.messages.Message_UP0;
import de.quavinex.bluetooth1st.bluetooth.messages.Message_UP1;
import de.quavinex.bluetooth1st.bluetooth.messages.Message_WAIT_FOR_INPUT;
import de.quavinex.bluetooth1st.bluetooth.messages.ThreadBlockingMessageWrapper;
import de.quavinex.bluetooth1st.bluetooth.tester.DevOptions;
import de.quavinex.bluetooth1st.bluetooth.tester.DeviceDetection;
import de.quavinex.bluetooth1st.enumerate.ApplianceNormType;
import de.quavinex.bluetooth1st.enumerate.ApplianceProfileType;
import de.quavinex.bluetooth1st.enumerate.MeasurementSettingType;
import de.quavinex.bluetooth1st.enumerate.ParamsFunctionMEB;
import de.quavinex.bluetooth1st.enumerate.ProcedureNameType;
import de.quavinex.bluetooth1st.enumerate.RcdIDN;
import de.quavinex.bluetooth1st.enumerate.RcdType;
import de.quavinex.bluetooth1st.enumerate.RpeModeType;
import de.quavinex.bluetooth1st.list_items.MeasurementSettingResultItem;
import de.quavinex.bluetooth1st.list_items.MeasurementsResultListItem;
import de.quavinex.bluetooth1st.measurement.holder.MeasurementHolder;
import de.quavinex.bluetooth1st.measurement.holder.MeasurementHolder_EAWNAT;
import de.quavinex.bluetooth1st.measurement.holder.MeasurementHolder_FUNK;
import de.quavinex.bluetooth1st.measurement.holder.MeasurementHolder_FUNKZ;
import de.quavinex.bluetooth1st.measurement.holder.MeasurementHolder_IB;
import de.quavinex.bluetooth1st.measurement.holder.MeasurementHolder_IB_SSQ;
import de.quavinex.bluetooth1st.measurement.holder.MeasurementHolder_IDIFF;
import de.quavinex.bluetooth1st.measurement.holder.MeasurementHolder_IEA;
import de.quavinex.bluetooth1st.measurement.holder.MeasurementHolder_RCD_FUNK;
import de.quavinex.bluetooth1st.measurement.holder.MeasurementHolder_RISO_LN_PE;
import de.quavinex.bluetooth1st.measurement.holder.MeasurementHolder_RISO_LN_S;
import de.quavinex.bluetooth1st.measurement.holder.MeasurementHolder_RISO_LN_SSQ;
import de.quavinex.bluetooth1st.measurement.holder.MeasurementHolder_RISO_RCD;
import de.quavinex.bluetooth1st.measurement.holder.MeasurementHolder_RISO_SSQ_PE;
import de.quavinex.bluetooth1st.measurement.holder.MeasurementHolder_RISO_S_PE;
import de.quavinex.bluetooth1st.measurement.holder.MeasurementHolder_RPE;
import de.quavinex.bluetooth1st.measurement.holder.MeasurementHolder_U0Peak;
import de.quavinex.bluetooth1st.measurement.holder.MeasurementHolder_U0Trms;
import de.quavinex.bluetooth1st.measurement.holder.MeasurementHolder_U12V;
import de.quavinex.bluetooth1st.measurement.holder.MeasurementHolder_USB;
import de.quavinex.bluetooth1st.measurement.holder.MeasurementHolder_USO;
import de.quavinex.bluetooth1st.measurement.holder.MeasurementHolder_VERDR;
import de.quavinex.bluetooth1st.measurement.sequence.MeasurementConfiguration;
import de.quavinex.bluetooth1st.measurement.sequence.MeasurementSequence;
import de.quavinex.bluetooth1st.measurement.sequence.MeasurementType;
import de.quavinex.bluetooth1st.util.AlertBuilderMod;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.Util;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Bluetooth polling measurement updater: sends messages to the tester and waits for
 * their results, checks the end of a step, polls the button and collects the result items.
 */
public class PollingMeasurementUpdaterBluetooth implements PollingMeasurementUpdater, Runnable {

	/**
	 * Read once when the updater is built, from the procedure chosen last. During calibration
	 * run() skips the option check and the test-count update, and getMeasurementsResultList leaves
	 * out the visual-check line, because none of these apply to calibration readings.
	 */
	private final boolean inCalibrationRpe = ProcedureNameType.prcCalibrateRpe.equals(SafetyTestApplication.getLastProcedureNameType());
	/**
	 * Also read once at construction. In single-measurement mode setLED never sends, processResult
	 * starts from a pass instead of the visual check, the profile test count is left alone, and
	 * several steps resend STP and MON when their item is newly entered.
	 */
	private final boolean inSingleMeasurement = ProcedureNameType.prcSingleMeasurement.equals(SafetyTestApplication.getLastProcedureNameType());
	/**
	 * Replaced by every setViewHandler call, so all later toasts, dialogs, spinners and layout
	 * changes go to the activity attached last, and the polling thread picks the new one up on its
	 * next access.
	 */
	private MeasurementsActivity measurementsActivity;
	/**
	 * Built from the activity's settings in the constructor and walked by getNextItem; in
	 * calibration, run() removes the 10 A and RSV items from it once the device options are known.
	 */
	private final MeasurementSequence sequence;
	/**
	 * Keeps one result holder per MeasurementType. Step methods write readings into them, and
	 * processResult and getMeasurementsResultList read them back; several items may share one
	 * holder.
	 */
	private final MeasurementHolder measurementHolder;
	/**
	 * Type of the item the play thread moved to last, and null once the sequence has ended.
	 * doReset picks its holder by this field, not by the step that the polling thread happens to
	 * be running.
	 */
	private MeasurementType measurementType;
	/**
	 * Index at which PLAY was accepted last. A second press on the same index is ignored until the
	 * sequence has moved to another index, so fast double presses advance only once.
	 */
	private int lastPlayIndex = -1;
	/**
	 * Set when detection fails or a send gives up for good. From then on
	 * sendMessage_waitForResult_checkEndStep returns true at once without sending, checkBTN
	 * returns without polling and setLED stores states without sending them.
	 */
	private boolean deviceBlocked = false;
	/**
	 * True from construction until run() has found the device and passed its option check, so PLAY
	 * cannot advance the sequence before the tester is ready for the first step.
	 */
	private boolean buttonPlayBlocked = false;
	/**
	 * True while the play thread advances the sequence. Every polling loop only sleeps while it is
	 * set, so no command is sent for an item that is being left and no half-changed layout is
	 * updated.
	 */
	private boolean itemIsChanging = false;

	/**
	 * EMB function started and confirmed last. It is null before the first start and during a
	 * switch; GetMeasurementMEB_ then reports no value instead of scaling a reading with the wrong
	 * function's factors.
	 */
	private ParamsFunctionMEB currentInxFunctionMEB = null;
	/**
	 * EMB function started last, kept across steps. StartMeasurementMEB compares it to decide
	 * whether a running RISO or RCD function must be stopped first; the RCD finish methods clear
	 * it because they have already sent STOP.
	 */
	private ParamsFunctionMEB lastInxFunctionMEB = null;
	/**
	 * Polarity flag toggled by each UMP step. EMB steps then choose the _NL function variants, and
	 * setMainsOnSE3toDevice sends NTZ!ONN instead of NTZ!ONL.
	 */
	private boolean lastPolarity_MEB_SE3 = false;

	/**
	 * Cached SE3 mains state. The mains commands set it, every failed mains query sets it to on,
	 * and prepare_Message_STOP and setMainsOnSE3 clear it; displayMessageBeforeStopSE3 decides on
	 * it alone.
	 */
	private boolean lastMainsON_SE3 = false;
	/**
	 * Whether the SCD check that precedes the first mains-setting command has passed. run() clears
	 * it after detection, so each run checks once before mains is first switched on.
	 */
	private boolean ifCheckedMainsON = false;
	/**
	 * Text of the last sent command starting with RZ. While it is set, the next different
	 * measuring command or STP is preceded by a STOP exchange inside
	 * sendMessage_waitForResult_checkEndStep.
	 */
	private String lastMsgRZ_cmd = "";

	/**
	 * Index of the item the polling loop is running. checkEndStep ends a step as soon as the
	 * sequence index differs from it, which is how a PLAY press stops the running step method.
	 */
	private int runningMeasurementInx = -1;
	/**
	 * True on the first loop pass after the index changed. The single-measurement paths of several
	 * steps consume it to resend STP and MON once, and a reconnect sets it again to force the same
	 * resend.
	 */
	private boolean changedMeasurementInx = false;
	/**
	 * Set by a send that passed false as isFirstAttemptOfStepNOK and had to reconnect. The step
	 * method clears it and returns to its own start state, because the tester lost what was set up
	 * before the reconnect.
	 */
	private boolean sendMessage_MustRestartAfterReconnect = false;

	/**
	 * Request to end the polling loops. It is checked at the head of the detection and main loops
	 * and inside every checkEndStep call with checkStop true; nothing is interrupted or joined by
	 * setting it.
	 */
	private final AtomicBoolean stopThread = new AtomicBoolean(false);
	/**
	 * The polling thread. stop() clears it after joining, and run() clears it on every path by
	 * which it returns, so stop() only joins a thread it still knows about.
	 */
	private Thread thread;

	/**
	 * Non-null while paused. checkPaused blocks on this latch until resume() counts it down and
	 * removes it; pause() always puts in a fresh latch.
	 */
	private final AtomicReference<CountDownLatch> pauseLatch = new AtomicReference<CountDownLatch>(null);

	/**
	 * Lock, condition and counter form a counted gate: lockUpdate changes the count under the lock
	 * and signals, and checkPaused with checkUpdateLock waits while the count is above zero.
	 */
	private final Lock updateLock_lock = new ReentrantLock();
	private final Condition updateLock_busy = updateLock_lock.newCondition();
	private int updateLock_count = 0;

	/**
	 * Set by doReset and taken back by measurement_Verdr with compareAndSet, which then starts its
	 * step machine over at step 0; the main loop clears it before each step.
	 */
	private final AtomicBoolean resetExecuted = new AtomicBoolean(false);
	/**
	 * Monitor for autoReconnect's dialog. The UI thread notifies it on dismiss or when the dialog
	 * could not be shown, and the polling thread waits on it together with a done flag.
	 */
	final Object dialogWaitObject = new Object();

	/**
	 * Set when the user cancels the reconnect dialog or the dialog cannot be shown; autoReconnect
	 * then returns false.
	 */
	private final AtomicBoolean stopProcessing = new AtomicBoolean(false);

	/**
	 * Text of the last toast shown with once set. The main loop clears it whenever the item index
	 * changes, so each new step may show the same message once again.
	 */
	private String last_viewHandlerToastOnce = "";

	/**
	 * LED state accepted by setLED last. It is compared before sending so an unchanged state costs
	 * no message, and KeepOFF holds back every state but OFF until an OFF arrives.
	 */
	private Message_LED.StateLED stateLED = Message_LED.StateLED.OFF;

	/**
	 * Paces a polling loop to a fixed period: init marks the start of a pass, and sleep waits only
	 * for what is left of the period after the pass's own message traffic.
	 */
	static class MeasureSleepClass {
		long t0 = System.currentTimeMillis();

		public void init() {
			t0 = System.currentTimeMillis();
		}

		/**
		 * Sleeps time minus the time passed since t0 and skips sleeping when 50 ms or less remain.
		 * Example: after init, 120 ms of sending and sleep(300) waits 180 ms; after 260 ms only 40
		 * ms remain and it returns at once. t0 is reset afterwards, so calls made without init, as
		 * in the itemIsChanging branches, still give a period of about time.
		 */
		public void sleep(final long time) {
			final long t1 = System.currentTimeMillis();
			final long expectedTime = time - (t1 - t0);
			if(expectedTime > 50) {
				try {
					// Any exception, an interrupt included, is swallowed here, so an interrupt
					// cannot leave a polling loop through this sleep; the loops end through
					// checkEndStep instead.
					Thread.sleep(expectedTime);
				} catch(Exception ie) {
					;
				}
			}
			t0 = System.currentTimeMillis();
		}
	}

	/**
	 * One pacing clock shared by all polling loops of the thread; the SCD retries inside the send
	 * method use it too, which moves t0 for the running step.
	 */
	final private MeasureSleepClass MeasureSleep = new MeasureSleepClass();

	/**
	 * Blocks PLAY until run() has detected the device, builds the sequence and holders, selects
	 * the first item and binds the UI. Without a first item it stops and shows the result screen
	 * at once.
	 */
	public PollingMeasurementUpdaterBluetooth(final MeasurementsActivity measurementsActivity) {

		LogDump.d("PMUB BluetoothThread CREATE");

		deviceBlocked = false;

		buttonPlayBlocked = true;
		itemIsChanging = false;

		// Resets the probe-button state before the first item is shown.
		SafetyTestApplication.getProbeBTN().init();

		// Publishes the single-measurement flag to the application for code outside this class.
		SafetyTestApplication.setInSingleMeasurement(inSingleMeasurement);

		this.measurementsActivity = measurementsActivity;

		this.sequence = MeasurementSequence.createDefaultMeasurementSequence(measurementsActivity, measurementsActivity.getSettings());
		this.measurementHolder = new MeasurementHolder(this.measurementsActivity);

		runningMeasurementInx = -1;

		// getNextItem(true) selects the first item of the sequence; null means there is no item to
		// run.
		MeasurementConfiguration currentItem = this.sequence.getNextItem(true);

		setViewHandler(measurementsActivity);

		if(currentItem == null) {
			measurementType = null;
			// The thread is not started yet, so stop() only sends its closing messages if a
			// connection exists, and processResult shows the result screen for an empty run.
			stop();
			processResult();
			return;
		}

		this.measurementType = currentItem.getMeasurementType();

		// Prepares the first item's holder for a new step before the thread starts polling.
		initStepResultHolder();

		measurementsActivity.blockDisableRestoreButtonPlay(false);
	}

	private void initStepResultHolder() {
		// Starts a new step in the holder of the field measurementType; types without a holder are
		// passed over.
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
			// Null only when measurementHolder is null; otherwise whatever the holder keeps for
			// the type.
			return measurementHolder.getResultHolder(measurementType);
		}

		return null;
	}

	@Override
	public void pause() {
		LogDump.d("PMUB BluetoothThread Pausing");
		// The polling thread blocks on this latch the next time checkPaused runs, which happens
		// inside every checkEndStep call with checkStop true and after each step in the main loop.
		this.pauseLatch.set(new CountDownLatch(1));
	}

	@Override
	public void resume() {
		LogDump.d("PMUB BluetoothThread Resuming");
		// Releases a thread waiting in checkPaused and removes the latch so later checks pass
		// straight through; with no latch it only clears the field.
		final CountDownLatch statusCountDownLatch = this.pauseLatch.get();
		if(statusCountDownLatch != null) {
			LogDump.i("PMUB BluetoothThread resuming thread countDown");
			statusCountDownLatch.countDown();
		}
		this.pauseLatch.set(null);
	}

	@Override
	public void lockUpdate(final LOCK_MODE mode) {
		LogDump.d("PMUB BluetoothThread lockUpdate(" + mode + ")");
		// Changes the count under the lock and wakes every waiter to read it again. Example: two
		// Lock calls and one call with another mode leave 1, so the polling thread keeps waiting;
		// ReleaseAll drops the count to 0 at once.
		this.updateLock_lock.lock();
		if(mode == LOCK_MODE.ReleaseAll) {
			this.updateLock_count = 0;
		} else if(mode == LOCK_MODE.Lock) {
			// The cap of 100 bounds an unbalanced sequence of Lock calls, and the decrement below
			// never goes under 0.
			if(this.updateLock_count < 100) { // Sicherung
				this.updateLock_count++;
			}
		} else {
			if(this.updateLock_count > 0) {
				this.updateLock_count--;
			}
		}
		LogDump.d("PMUB BluetoothThread lockUpdate = " + this.updateLock_count);
		// Signals even when the count did not change, so every waiter re-reads it.
		this.updateLock_busy.signalAll();
		this.updateLock_lock.unlock();
	}

	@Override
	public void start() {
		LogDump.d("PMUB BluetoothThread Starting new thread");
		// Each call starts another thread and overwrites the field, so it is called once per
		// updater.
		thread = new Thread(this, "BluetoothPollingUpdater");
		thread.start();
	}

	@Override
	public void stopThread() {
		LogDump.d("PMUB BluetoothThread stopping loops");
		// Only sets the flag; loops notice it at their next check, and nothing waits for them to
		// do so.
		stopThread.set(true);
	}

	/**
	 * @see stop() Falls Netzkontakt noch eingeschaltet ist, erst ausschalten lassen
	 */
	public void displayMessageBeforeStopSE3() {
		// Only when the cached SE3 mains state is on: clears that flag, shows a notice that cannot
		// be cancelled on the UI thread, and blocks the caller until it is dismissed, or 30 s at
		// most.
		if(getMainsOnSE3()) {

			setMainsOnSE3(false);

			// Local monitor. The UI thread notifies it on dismiss, when the dialog could not be
			// shown, or on an exception while building it, so the wait below can end early in each
			// of those cases.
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
			// Called from the polling thread; on the UI thread this wait would hold up the very
			// dialog it waits for until the 30 s pass.
			synchronized(dlgWaitOnUi) {
				try {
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
		// Every STOP built here also clears the cached SE3 mains flag, so getMainsOnSE3 reports
		// off from the moment a stop is prepared, whether or not it is later sent.
		lastMainsON_SE3 = false;
		return new Message_STOP();
	}

	@Override
	public void stop() {
		// Ends the polling thread and, while still connected, tells the tester to stop: STOP until
		// one is answered without timeout, then TAS!ROF on the SE3 and LED OFF where the Taste
		// option exists. The caller is blocked on the join and on each answer.
		stopThread();

		LogDump.d("PMUB BluetoothThread stop()");
		if(thread != null) {
			try {
				LogDump.i("PMUB stop() >>resume");
				// A paused thread is released first; while blocked in checkPaused it could not
				// reach its end and join could not return.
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

			// Two attempts at most. A timed-out answer counts as unconfirmed, an exception counts
			// as an attempt too, and each attempt ends with 500 ms of quiet.
			while(!ConfirmedMessage && iCount < 2) {
				try {
					// Queued directly rather than through sendMessage_waitForResult_checkEndStep,
					// which would return before sending because stopThread is already set.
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
				// SE3 only: TAS!ROF follows the stop; the answer is awaited but not checked.
				if(SafetyTestApplication.isSelectedMeterTypeSE3()) {
					ThreadBlockingMessageWrapper messageToSend = new ThreadBlockingMessageWrapper(new Message_SE3_CMD("TAS!ROF"));
					LogDump.i("PMUB stop() sending message " + messageToSend.getCmdText());
					ConnectionAdapter.AddMessageToSendQueue(messageToSend);
					try {
						messageToSend.await();
					} catch(InterruptedException e) {
					}
				}
				// The LED is reset only where the hardware takes it: not on the EMB and only with
				// the Taste option.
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

    /**
     * Result of one EMB read: a status and, for the value states, the scaled reading; val stays 0
     * for every other state.
     */
    class GetMeasurementMEBret {
        public GetMeasurementMEBstat stat = GetMeasurementMEBstat.MEB_STAT_NoValue;
        public double val;

        public GetMeasurementMEBret(GetMeasurementMEBstat stat) {
            this.stat = stat;
            this.val = 0;
        }
        public GetMeasurementMEBret(GetMeasurementMEBstat stat, double val) {
            this.stat = stat;
            this.val = val;
        }
    }

    @Override
    public void run() {
        // An empty sequence ends the thread before any message is sent.
        if (sequence.getItemList().size() == 0) {
            thread = null;
            return;
        }
        DeviceDetection.DeviceDetectionStatus devStatus = DeviceDetection.DeviceDetectionStatus.DETECT_DEVICE_STATUS_NOT_FOUND;

        // The EMB function, polarity and mains caches start fresh for each run, so no state from
        // an earlier run is assumed on the device.
        currentInxFunctionMEB = null;
        lastInxFunctionMEB = null;
        lastPolarity_MEB_SE3 = false;
        lastMainsON_SE3 = false;

        int optret;

        try {
            LogDump.d("PMUB PolingBT start");
            for (; ; ) {
                if (stopThread.get()) {
                    break;
                }
                // A live connection with a known meter type is used as it is; otherwise
                // DeviceDetection runs with a spinner. After a failed detection autoReconnect
                // decides between another attempt and giving up.
                if (ConnectionAdapter.IsConnected() && SafetyTestApplication.isSelectedMeterTypeOK()) {
                    devStatus = DeviceDetection.DeviceDetectionStatus.DETECT_DEVICE_STATUS_OK;
                    LogDump.d("PMUB Bluetooth IDN status already DETECT_DEVICE_STATUS_OK");
                } else {
                    measurementsActivity.showSpinner(true);
                    devStatus = DeviceDetection.DetectDevice(measurementsActivity);
                    measurementsActivity.hideSpinner();
                    LogDump.d("PMUB Bluetooth IDN status = " + devStatus);
                }
                if (devStatus.equals(DeviceDetection.DeviceDetectionStatus.DETECT_DEVICE_STATUS_OK)) {
                    // A first STOP puts the tester in an idle state; the null type means only a
                    // stop or pause request can cancel it.
                    sendMessage_waitForResult_checkEndStep(null, prepare_Message_STOP(),true);
                    // The SCD check is due again before the first mains-setting command of this
                    // run.
                    ifCheckedMainsON = false;
                    Thread.sleep(200);
                    break;
                }
                else if(!autoReconnect()) {
                    devStatus = DeviceDetection.DeviceDetectionStatus.DETECT_DEVICE_STATUS_ERR;
                    break;
                }
                else {
                    continue;
                }
            }
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }

        if(!devStatus.equals(DeviceDetection.DeviceDetectionStatus.DETECT_DEVICE_STATUS_OK)){
            LogDump.d("PMUB Can't get IDN");
            // Without a device: every further send is blocked, the error is recorded, the
            // connection closed, and a dialog shown whose dismissal leaves the screen.
            deviceBlocked = true;
            SafetyTestApplication.setLastDeviceERR(measurementsActivity.getString(R.string.error_no_connection));
            ConnectionAdapter.CloseConnectionAdapter();
            thread = null;
            measurementsActivity.runOnUiThread(new Runnable() {
                public void run() {
                    final AlertBuilderMod dialogBuilder = new AlertBuilderMod(measurementsActivity);
                    dialogBuilder.setMessage(measurementsActivity.getString(R.string.error_no_connection));
                    dialogBuilder.setPositiveButton(measurementsActivity.getString(R.string.strOK), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            LogDump.i("PMUB [OK]");
                        }
                    });
                    dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            LogDump.i("PMUB DLG END");
                            measurementsActivity.exitView(false);
                        }
                    });
                    measurementsActivity.alertWrapperStart(dialogBuilder);
                }
            });
            return;
        }

        LogDump.d("PMUB PolingBT after IDN & STP");


        if (!inCalibrationRpe)
        {
            // Outside calibration, a non-zero code from getOptMsg stops the run with that code's
            // message before any step starts; zero lets the layout adapt to the device options.
            if ((optret = SafetyTestApplication.getOptMsg(sequence, measurementsActivity.getSettings())) != 0) {
                LogDump.d("PMUB PolingBT Bluetooth opt err");
                measurementsActivity.errOptionMessageStop(optret);
                thread = null;
                return;
            }

            measurementsActivity.adjustLayoutAfterDevOptions();

        }
        LogDump.d("PMUB PolingBT after check Options");

        // start button is active
        this.buttonPlayBlocked = false;

        // remove CAL_RSL_10A in MeasurementSequence if 10A is not available
        if(SafetyTestApplication.getLastProcedureNameType().equals(ProcedureNameType.prcCalibrateRpe) && !SafetyTestApplication.getDevOption(DevOptions.optionType.Schutz10Acal)) {
            // Calibration on a device without the Schutz10Acal option drops all three 10 A
            // calibration items.
            sequence.removeItemByType(MeasurementType.CAL_RSL_10A);
            sequence.removeItemByType(MeasurementType.CAL_RSV_10A);
            sequence.removeItemByType(MeasurementType.CAL_RSC_10A);
        }
        // Without the VerlSocket option both RSV calibration items go; CAL_RSV_10A is named in
        // both checks.
        if(SafetyTestApplication.getLastProcedureNameType().equals(ProcedureNameType.prcCalibrateRpe) && !SafetyTestApplication.getDevOption(DevOptions.optionType.VerlSocket)) {
            sequence.removeItemByType(MeasurementType.CAL_RSV_200);
            sequence.removeItemByType(MeasurementType.CAL_RSV_10A);
        }

        measurementsActivity.blockDisableRestoreButtonPlay(true);

        try {

            //profile: increment device no of tests
            DevOptions opt = SafetyTestApplication.getSelectedDevOptions();
            // 1ST family only, outside calibration and single measurement: the stored count of
            // tests is moved onto the device in tens. Example: a stored 23 gives add10 = 2 and the
            // device counter rises by 2; if the OPT send goes through, 20 is taken off and 4 is
            // saved, otherwise 24 is saved and the tens are tried again next time.
            if (SafetyTestApplication.isSelectedMeterTypeFamily1ST()) {
                if (opt.isOptionBytesValid() && !inCalibrationRpe && !inSingleMeasurement) {
                    int num10 = SafetyTestApplication.readProfileNumberOfTestsToSave(measurementsActivity, SafetyTestApplication.getLastDeviceSN());
                    int add10 = num10/10;
                    if (add10 > 0) {
                        int no = opt.getNumTests();
                        // A device count of 65535 is counted from 0.
                        if (no == 65535) no = 0;
                        opt.setNumTests(no+add10);
                        if (!sendMessage_waitForResult_checkEndStep(null, new Message_OPT(opt.getOptionBytes()), true))
                            num10 -= add10 * 10;
                    }
                    SafetyTestApplication.saveProfileNumberOfTestsToSave(measurementsActivity, SafetyTestApplication.getLastDeviceSN(), num10 + 1);
                }
            }

            if (!stopThread.get()) {
                // Starts with the LED off unless a stop was requested during setup.
                setLED(Message_LED.StateLED.OFF);
            }
            sendMessage_MustRestartAfterReconnect = false;
            last_viewHandlerToastOnce = "";

            // One pass per dispatched step method; each method returns once its step ends, and the
            // loop then reads the current item again.
            while (!stopThread.get()) {
                // Per-step reset of the ERR flag that checkEndStep reacts to and of the Verdr
                // reset marker.
                SafetyTestApplication.setWasIdiffERR(0);

                resetExecuted.set(false);
                setLED(Message_LED.StateLED.OFF);
                // Compares with the index run last time; a change lets once-toasts show again and
                // makes single-measurement steps resend STP and MON.
                changedMeasurementInx = runningMeasurementInx != sequence.getCurrentIndex();
                runningMeasurementInx = sequence
                        .getCurrentIndex();
                if (changedMeasurementInx) {
                    last_viewHandlerToastOnce = "";
                }

                LogDump.d("PMUB PolingBT CurrentItem step inx = " + runningMeasurementInx);

                MeasurementConfiguration type = sequence.getCurrentItem();
                if (type != null) {
                    MeasurementType measurementType = type.getMeasurementType();
                    LogDump.i("detStatusPMUB >> measure mType: " + measurementType);

                    // Check items always show the PLAY button.
                    if(measurementType.isTypeCheck()) {
                        measurementsActivity.showButtonPlay(true);
                    }

                    // Each case runs until its step ends; several types share one method that
                    // takes the type as argument.
                    switch (measurementType) {
                        case CHECK_OFF_BEFORE_MAINS:
                            checkOffBeforeMains();
                            break;
                        case RPE:
                            measurement_RPE();
                            break;
                        case RPE_MORE:
                            measurement_RPEMore();
                            break;
                        case CHECK_ON_BEFORE_RISO:
                            checkDevOnBeforeRiso();
                            break;
                        case CHECK_SOCKETS_SE3:
                            checkSocketsSE3(measurementType);
                            break;
                        case MSG:
                            msg(MeasurementType.MSG);
                            break;
                        case MAINS_ON:
                            mainsOn();
                            break;
                        case RCD_FUNK_PE:
                        case RCD_FUNK_N:
                        case RCD_FUNK_HV:
                        case RCD_FUNK_BTN:
                            rcd_FUNK(measurementType);
                            break;
                        case RCD_FUNK_DU:
                            rcd_FUNK_DU();
                            break;
                        case RCD_AC_I:
                        case RCD_USV_AC_I:
                        case RCD_DC_I:
                        case RCD_AC_T:
                        case RCD_USV_AC_T:
                        case RCD_DC_T:
                            rcd_TI(measurementType);
                            break;
                        case RISO_LN_PE:
                            measurement_RisoLNPE();
                            break;
                        case RISO_LN_S:
                            measurement_RisoLNS();
                            break;
                        case RISO_S_PE:
                            measurement_RisoSPE();
                            break;
                        case RISO_SSQ_PE:
                            measurement_RisoSSQPE();
                            break;
                        case RISO_LN_SSQ:
                            measurement_RisoLNSSQ();
                            break;
                        case RISO_RCD:
                            measurement_RisoRCD();
                            break;
                        case IB_SSQ:
                            measurement_IbSSQ();
                            break;
                        case IB:
                            measurement_IB();
                            break;
                        case EAWNAT:
                            measurement_EAWNAT();
                            break;
                        case IDIFF:
                            measurement_IDIFF();
                            break;
                        case USO:
                            measurement_USO();
                            break;
                        case U0Trms:
                            measurement_U0Trms();
                            break;
                        case U0Peak:
                            measurement_U0Peak();
                            break;
                        case FUNK:
                            measurement_Funk();
                            break;
                        case FUNKZ:
                            measurement_FunkZ();
                            break;
                        case UMP:
                            umpolung();
                            break;
                        case VERDR:
                            measurement_Verdr();
                            break;
                        case USB:
                            measurement_USB();
                            break;
                        case U12V:
                            measurement_U12V();
                            break;

                        case RPE_Chassis:
                        case RPE_Outside:
                        case RPE_Inside:
                        case RPE_Dose:
                        case RPE_Dose_USV:
                        case RPE_Loop:
                            measurement_RPE_Caravan(measurementType);
                            break;

                        case IEA:
                            measurement_IEA();
                            break;

                        case FUNK_OK:
                            functionQstOK(measurementType, false);
                            break;
                        case BELEU_OK:
                            functionQstOK(measurementType, true);
                            break;
                        case STVO_OK:
                            functionQstOK(measurementType, false);
                            break;
                        case PLAY_JUMP:
                            functionQstYN();
                            break;
                        case KMSTAND:
                            functionManVal(measurementType);
                            break;


                        case CAL_RSL_200:
                        case CAL_RSL_10A:
                        case CAL_RSV_200:
                        case CAL_RSV_10A:
                        case CAL_RSC_200:
                        case CAL_RSC_10A:
                            functionCalibrationRpe(measurementType);
                            break;

                        default:
                            // Types without a method here are idle: the loop waits a second and
                            // then checks the current item again.
                            Thread.sleep(1000L);
                            break;
                    }
                }

                // Only the pause latch is waited on here, not the update lock; an interrupted wait
                // ends the thread.
                if(checkPaused(false)) {
                    break;
                }
                try {
                    // The 300 ms also spaces out calls of a step method that returned at once,
                    // such as measurement_RPE_Caravan on a meter outside the 1ST family.
                    Thread.sleep((long)300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } catch (InterruptedException e) {
            /* no action needed */
        }
        // Leaves the LED off whatever ended the loop.
        setLED(Message_LED.StateLED.OFF);
        thread = null;
    }

    @Override
    public void onPlayPressed() {
        LogDump.i("PMUB UpdaterBT onPlayPressed() inx=" + sequence.getCurrentIndex());

        if(buttonPlayBlocked) {
            return;
        }

        // One press per index is accepted; further presses are ignored until the sequence has
        // moved.
        if(sequence.getCurrentIndex() != lastPlayIndex) {
            lastPlayIndex = sequence.getCurrentIndex();

            // Polling loops only sleep while this is set, so they send nothing for the item being
            // left.
            itemIsChanging = true;
            measurementsActivity.showSpinner(false);
            new Thread() {
                public void run() {
                    try {
                        setLED(Message_LED.StateLED.OFF);
                        MeasurementConfiguration next = null;
                        // Items whose connected type is not enabled are passed over. After an
                        // interrupted test the sequence advances once and is treated as ended.
                        if (!SafetyTestApplication.getTestInterrupted()) {
                            while (true) {
                                next = sequence.getNextItem(false);
                                if (next == null) {
                                    break;
                                }
                                if (next.getMeasurementType().isConnectedTypeEnabled()) {
                                    break;
                                }
                            }
                        } else {
                            sequence.getNextItem(false);
                            next = null;
                        }
                        itemIsChanging = false;
                        // Resets the probe-button state before the next item runs.
                        SafetyTestApplication.getProbeBTN().reset();
                        // End of the sequence: stops the thread, tells the tester to stop, then
                        // shows the result screen.
                        if (next == null) {
                            measurementType = null;
                            PollingMeasurementUpdaterBluetooth.this.stop();
                            processResult();
                            measurementsActivity.hideSpinner();
                        } else {
                            // Per-item options return to their defaults before the new layout is
                            // drawn: 10 A off and unused, then resetDeltaP and resetRiso1500V.
                            SafetyTestApplication.setRpe10A(false);
                            SafetyTestApplication.resetRpe10A_used();
                            SafetyTestApplication.resetDeltaP(null);
                            SafetyTestApplication.resetRiso1500V(measurementsActivity);
                            measurementsActivity.changeLayout(next, getMeasurementsResultList());
                            // Set after the layout change, so doReset uses the new item's holder
                            // from here on.
                            measurementType = next.getMeasurementType();
                            initStepResultHolder();
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    private void onBackRequested() {
        // Back button: stops the thread, which blocks until it ends and the closing messages are
        // answered, then leaves the screen.
        LogDump.i("PMUB Pooling..Bluetooth onBackRequested >>stop");
        stop();
        LogDump.i("PMUB Pooling..Bluetooth onBackRequested <<stop");
        try {
            sendMessage_waitForResult_checkEndStep(null, prepare_Message_STOP(),true);
            setLED(Message_LED.StateLED.OFF);
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }

        measurementsActivity.exitView(false);
        LogDump.i("PMUB Pooling..Bluetooth onBackRequested >>exitView");

    }

    @Override
    public void processResult() {
        // Overall verdict: starts from the visual check, or a pass in single measurement, fails on
        // any F answer to the three questions and on any measured item whose holder reports a
        // failed result, then shows the result screen with the item list.
        boolean res = inSingleMeasurement ? true : measurementsActivity.getSichtResult();
        if ( measurementsActivity.getFunkOkResult().equals(MeasurementsActivity.funkOkResultVal.funkF) ||
             measurementsActivity.getBeleuOkResult().equals(MeasurementsActivity.funkOkResultVal.funkF) ||
             measurementsActivity.getStvoOkResult().equals(MeasurementsActivity.funkOkResultVal.funkF)      )
            res = false;
        for (MeasurementConfiguration item : sequence.getMeasuredItemList()) {
            if (item.isStepWithResult()) {
                if (!measurementHolder.getResultHolder(item.getMeasurementType()).getMeasurementResult()) {
                    res = false;
                }
            }
        }
        measurementsActivity.showResultScreen(getMeasurementsResultList(), res);
    }

    private void viewHandlerToast (String str) {
        // Shows a short toast on the UI thread each time it is called.
        Util.showLogToastUI(measurementsActivity, str, Toast.LENGTH_SHORT);
    }

    private void viewHandlerToast (int strId, boolean once) {
        String str = measurementsActivity.getString(strId);
        // With once set, the same text is not shown twice in a row; a different text, or the
        // cleared last text after an index change, lets it through. Example: errStartMes twice
        // within one step shows once.
        if(!once || !last_viewHandlerToastOnce.equals(str)) {
            last_viewHandlerToastOnce = str;
            Util.showLogToastUI(measurementsActivity, str, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Starts an EMB function and checks that the EMB echoes its index; false after three unusable
     * answers or when the step ended. Nothing is sent when the function already runs unless
     * ifMustSend forces a restart, as the RCD steps do at every start.
     */
    private boolean StartMeasurementMEB(MeasurementType type, ParamsFunctionMEB inxFunctionMEB, boolean ifMustSend) throws InterruptedException {
        GetMeasurementValues_MES_Message message;
        if(!inxFunctionMEB.equals(currentInxFunctionMEB)  ||  ifMustSend) {
            // stop a running RISO/RCD function before switching to another one
            if(!inxFunctionMEB.equals(lastInxFunctionMEB)) {
                // A running RISO or RCD function is stopped, with 500 ms on both sides, before a
                // different one starts; after an RCD finish lastInxFunctionMEB is null and this is
                // passed over.
                if (lastInxFunctionMEB != null  && (lastInxFunctionMEB.isRISO || lastInxFunctionMEB.isRCD)) {
                    Thread.sleep((long) 500);
                    sendMessage_waitForResult_checkEndStep(null, prepare_Message_STOP(), true);
                    Thread.sleep((long) 500);
                }
            }

            // Cleared while starting, so a read made during the switch gives no value.
            currentInxFunctionMEB = null;

            // Three attempts; an empty answer waits 500 ms before the next, an unparsable or wrong
            // echo 1 s in all, and the third failure shows errStartMes once per step.
            for(int i = 0 ; i < 3 ; ++i) {
                message = new GetMeasurementValues_MES_Message(inxFunctionMEB.inxMEB);

                // A true result means the step ended or the send failed for good, so the start is
                // abandoned at once.
                if (!sendMessage_waitForResult_checkEndStep(type, message, true)) {
                    String answer = message.getMesValue();
                    int inx;

                    if (answer == null || answer.length() < 1) {
                        if (i >= 2) {
                            LogDump.e("PMUB StartMeasurementMEB no proper answer ERR");
                            viewHandlerToast(R.string.errStartMes, true);
                            return false;
                        } else {
                            LogDump.w("PMUB StartMeasurementMEB no proper answer1 - retry");
                            Thread.sleep((long) 500);
                            continue;
                        }
                    }

                    inx = 0;

                    // the answer is expected as the function index followed by "OK"
                    try {
                        // Reads the leading digits and requires exactly OK after them. Example:
                        // 12OK gives 12, while 12ERR, OK12 or 12OK! throw and leave inx at 0.
                        String st = "";
                        int sti = 0;
                        char ch;
                        for (; sti < answer.length(); ++sti) {
                            ch = answer.charAt(sti);
                            if (ch >= '0' && ch <= '9') {
                                st += ch;
                                continue;
                            }
                            break;
                        }
                        if (answer.substring(sti).equals("OK")) {
                            inx = Util.getIntFromString(st, true, 0);
                        } else {
                            throw new Exception();
                        }
                    } catch (Exception e) {
                    }

                    Thread.sleep((long) 500);

                    // Only a matching echo counts as started.
                    if (inx == inxFunctionMEB.inxMEB) {
                        break;
                    }

                    if (i >= 2) {
                        LogDump.e("PMUB StartMeasurementMEB no proper answer <" + answer + ">");
                        viewHandlerToast(R.string.errStartMes, true);
                        return false;
                    } else {
                        LogDump.w("PMUB StartMeasurementMEB no proper answer2 - retry");
                        Thread.sleep((long) 500);
                    }
                }
                else {
                    LogDump.e("PMUB StartMeasurementMEB stopped");
                    viewHandlerToast(R.string.errStartMes, true);
                    return false;
                }
            }

            // Both fields record the confirmed function; the next call for the same function with
            // ifMustSend false returns true without sending anything.
            currentInxFunctionMEB = inxFunctionMEB;
            lastInxFunctionMEB = inxFunctionMEB;
        }

        return true;
    }

    /**
     * Repeats GetMeasurementMEB_ every 100 ms while it reports MEB_STAT_ERR and returns the first
     * other status; the 4 s window only decides whether a retry is logged. It stops at the end of
     * a step, because GetMeasurementMEB_ reports no value once a send says the step ended.
     */
    private GetMeasurementMEBret GetMeasurementMEB(MeasurementType type) throws InterruptedException {
        GetMeasurementMEBret ret1;
        long startRetryTime = System.currentTimeMillis();
        ret1 = new GetMeasurementMEBret(GetMeasurementMEBstat.MEB_STAT_ERR);
        for (;;) {
            ret1 = GetMeasurementMEB_(type);
            switch (ret1.stat) {
                case MEB_STAT_ERR:
                    if (System.currentTimeMillis() - startRetryTime < 4000) {
                        // all other cases are breaking
                        LogDump.w("PMUB GetMeasurementMEB RETRY cmd");
                    }
                    Thread.sleep((long) 100);
                    break;
                default:
                    return ret1;
            }
        }
    }


	/**
	 * One raw read of the running MEB function: MES without a parameter. The answer is a number in
	 * the function's base unit, scaled by iUnitFactor (2500000 from a RISO function gives 2.5) and
	 * rounded to iPrecision; a leading '>' or '<' marks it over or under range (OL, LO). "---"
	 * means no value yet, and a word names a state of GetMeasurementMEBstat without its MEB_STAT_
	 * prefix, e.g. "OpenRCD". No answer or an unknown one gives MEB_STAT_ERR, which
	 * GetMeasurementMEB retries. A step ended meanwhile gives MEB_STAT_NoValue, so the caller's
	 * next checkEndStep leaves.
	 */
	private GetMeasurementMEBret GetMeasurementMEB_(MeasurementType type) throws InterruptedException {
		// Copied once; with no function running no MES is sent and the result is no value.
		final ParamsFunctionMEB function = currentInxFunctionMEB;
		final GetMeasurementValues_MES_Message message = new GetMeasurementValues_MES_Message(0);
		if (function == null || sendMessage_waitForResult_checkEndStep(type, message, true)) {
			return new GetMeasurementMEBret(GetMeasurementMEBstat.MEB_STAT_NoValue);
		}
		// No answer becomes empty text, which fails every test below and ends as MEB_STAT_ERR.
		final String answer = (message.getMesValue() == null) ? "" : message.getMesValue().trim();
		if (answer.equals("---")) {
			return new GetMeasurementMEBret(GetMeasurementMEBstat.MEB_STAT_NoValue);
		}
		// A leading > or < is cut off before parsing. Example: >2000 with iUnitFactor 3 and
		// iPrecision 1 gives MEB_STAT_OL with 2.0.
		final GetMeasurementMEBstat rangeStat = answer.startsWith(">") ? GetMeasurementMEBstat.MEB_STAT_OL
				: answer.startsWith("<") ? GetMeasurementMEBstat.MEB_STAT_LO : GetMeasurementMEBstat.MEB_STAT_OK;
		try {
			final BigDecimal raw = new BigDecimal(rangeStat == GetMeasurementMEBstat.MEB_STAT_OK ? answer : answer.substring(1).trim());
			// HALF_EVEN rounding: 2.345 at iPrecision 2 gives 2.34, and 2.355 gives 2.36.
			return new GetMeasurementMEBret(rangeStat,
					raw.scaleByPowerOfTen(-function.iUnitFactor).setScale(function.iPrecision, RoundingMode.HALF_EVEN).doubleValue());
		} catch (NumberFormatException e) {
		}
		try {
			// Words are matched by enum name after the MEB_STAT_ prefix; a word naming a value
			// state such as OK carries no number and is refused below.
			final GetMeasurementMEBstat stat = GetMeasurementMEBstat.valueOf("MEB_STAT_" + answer);
			// a word stands for a state; the value states need a number
			if (!stat.isValue()) {
				return new GetMeasurementMEBret(stat);
			}
		} catch (IllegalArgumentException e) {
		}
		LogDump.w("PMUB GetMeasurementMEB_ no proper answer <" + answer + ">");
		return new GetMeasurementMEBret(GetMeasurementMEBstat.MEB_STAT_ERR);
	}

  /**
   * SE3 USO step: checks the KK circuit, starts MES!USO with mains on, then shows the larger
   * absolute value of USODC and USOAC until the step ends. Afterwards it warns if mains is still
   * on, stops, and reports a failed KK check.
   */
  private void measurement_USO_SE3() throws InterruptedException {
    MeasurementType meas= MeasurementType.USO;

    measurementsActivity.hideSpinner();

    Double usovalDC=null,usovalAC=null,usoval;
    measurement_Funk_stepSE3 step=measurement_Funk_stepSE3.stepSE3_INIT_KK;
    MeasurementHolder_USO uso=measurementHolder.getMess_USO();
    uso.updateViewHandler(measurementsActivity, meas);
    // Circuit-check result: 1 until a check runs, then 1 for a pass, 0 for no reading and -1 for a
    // limit breach. 0 and -1 end the step and pick the error message shown after the stop.
    int kkResult=1;

    boolean firstRun=true;

    while (true) {
      if (itemIsChanging) {
        MeasureSleep.sleep(300); // so lange aktualisiert der Baum ...
        continue;
      }
      if (SafetyTestApplication.isSelectedMeterTypeSE3()) {
        // First pass and reconnect restart at the KK check; a holder reset only goes back to
        // MES!USO.
        if (firstRun || uso.inReset() || sendMessage_MustRestartAfterReconnect) {
          step=(firstRun || sendMessage_MustRestartAfterReconnect) ? measurement_Funk_stepSE3.stepSE3_INIT_KK : measurement_Funk_stepSE3.stepSE3_PREPARE;
          sendMessage_MustRestartAfterReconnect=false;
          uso.clearInReset();
          firstRun=false;
        }
      }
      MeasureSleep.init();

      if (checkEndStep(meas,true)) break;

      if (step == measurement_Funk_stepSE3.stepSE3_INIT_KK || step == measurement_Funk_stepSE3.stepSE3_CHECK_EA) {
        // The meter is stopped before the circuit check so the check starts from idle.
        if (sendMessageStopSE3(meas,true,true)) return;

        if (step==measurement_Funk_stepSE3.stepSE3_INIT_KK) {
          // KK passes only with a last reading above 0.0.
          kkResult = check_SE3_KK_EA(meas, "MES!KK", "KK", 0.0, null);
        } else {
          // EA passes only with a last reading not above 0.015.
          kkResult = check_SE3_KK_EA(meas, "MES!EA2", " EA", null, 0.015);
        }
        if (kkResult > 0) {
          if (sendMessageStopSE3(meas,true,true)) break;
          step=measurement_Funk_stepSE3.stepSE3_PREPARE;
        } else {
          // 0 or -1 ends the step; kkResult picks the error shown after the loop.
          break;
        }
      } else {

        if (step == measurement_Funk_stepSE3.stepSE3_PREPARE) {
          LogDump.i("PMUB USO init");

          Message_SE3_CMD mes=new Message_SE3_CMD("MES!USO");

          // Mains is switched on only after the SE3 accepted MES!USO; a refused command is sent
          // again on the next pass.
          if (sendMessage_waitForResult_checkEndStep(meas,mes,true)) break;
          if (mes.getResultOK()) {
            if (!setMainsOnSE3toDevice(meas)) {
              viewHandlerToast(R.string.errMesMeb, true);
              break;
            }
            step = measurement_Funk_stepSE3.stepSE3_MEASURE;
          }

        } else {

          // Both readings in one WER request. A side absent from this answer keeps the value of an
          // earlier pass, because both variables live outside the loop.
          GetMeasurementValues_SE3_WER_Message mesDC=new GetMeasurementValues_SE3_WER_Message(new String[]{"USODC","USOAC"});

          if (sendMessage_waitForResult_checkEndStep(meas,mesDC,true)) break;
          if (mesDC.getMesValues()[0]!=null) usovalDC=Math.abs(mesDC.getMesValues()[0]);
          if (mesDC.getMesValues()[1]!=null) usovalAC=Math.abs(mesDC.getMesValues()[1]);
          usoval=null;
          // With both present the larger absolute value is shown. Example: USODC -3.2 and USOAC
          // 1.5 give 3.2.
          if (mesDC.getMesValues()[0]!=null||mesDC.getMesValues()[1]!=null) {
            if (usovalDC==null) usoval=usovalAC;
            else if (usovalAC==null) usoval=usovalDC;
            else {
              usoval=Math.max(usovalDC,usovalAC);
            }
          }
          if (usoval!=null&&updateVal_ViewHandler_CheckEndStep(meas, uso, usoval, ProbeRpeModeLED.NOT_RPE))
            break;

          checkBTN();
          MeasureSleep.sleep(300);
        }
      }
    }
    // Warns before stopping if mains is still on, then stops without WER!0.
    displayMessageBeforeStopSE3();
    sendMessageStopSE3(meas,false,true);

    if (kkResult==0)
      measurementsActivity.onErrorMsgAndDisconnect(R.string.errStartMes);
    else if (kkResult<0)
      measurementsActivity.onErrorMsgAndDisconnect(R.string.errShortCircuit);
  }


	/**
	 * USO step. The SE3 has its own flow. The EMB reads its external voltage function. The other
	 * meters get MON once and then show the larger of the USO and USD readings, as the SE3 shows
	 * the larger of USOAC and USODC.
	 */
	private void measurement_USO() throws InterruptedException {
		if (SafetyTestApplication.isSelectedMeterTypeSE3()) {
			measurement_USO_SE3();
			return;
		}
		final MeasurementType measurementType = MeasurementType.USO;
		measurementsActivity.hideSpinner();
		final MeasurementHolder_USO mHolder = measurementHolder.getMess_USO();
		mHolder.updateViewHandler(measurementsActivity, measurementType);
		// MON is sent once per step, on the first polling pass.
		boolean notYetInUSO = true;
		// after a failed start or a measuring error no further MEB measurement is started
		boolean errMEB = false;
		while (true) {
			if (itemIsChanging) {
				MeasureSleep.sleep(300);
				continue;
			}
			MeasureSleep.init();
			if (checkEndStep(measurementType, true))
				break;
			if (SafetyTestApplication.isSelectedMeterTypeEMB()) {
				if (!errMEB) {
					// The function is started once; later passes find it running and only read.
					if (!StartMeasurementMEB(measurementType, ParamsFunctionMEB.MEB_Uext_ACDC, false)) {
						errMEB = true;
						continue;
					}
					GetMeasurementMEBret ret = GetMeasurementMEB(measurementType);
					// A device error state resets the holder and stops further EMB reads for this
					// step; the loop then only polls the button until the step ends.
					if (ret.stat.isSimpleMesERR()) {
						doReset();
						errMEB = true;
						continue;
					}
					if (ret.stat.isValue() && updateVal_ViewHandler_CheckEndStep(measurementType, mHolder, ret.val, ProbeRpeModeLED.NOT_RPE))
						break;
				}
			} else {
				if (notYetInUSO) {
					// Null type: a step change cannot cancel MON, and a send that reports an end
					// leaves the method at once.
					if (sendMessage_waitForResult_checkEndStep(null, new Message_MON(), true))
						return;
					Thread.sleep(200);
					notYetInUSO = false;
				}
				GetMeasurementValues_USO_Message msgUso = new GetMeasurementValues_USO_Message();
				if (sendMessage_waitForResult_checkEndStep(measurementType, msgUso, true))
					break;
				GetMeasurementValues_USD_Message msgUsd = new GetMeasurementValues_USD_Message();
				if (sendMessage_waitForResult_checkEndStep(measurementType, msgUsd, true))
					break;
				final Double uso = msgUso.getUsoValue(), usd = msgUsd.getUsdValue();
				// Either reading alone is used when the other is null. Example: USO 12.0 and USD
				// null give 12.0; 12.0 and 13.1 give 13.1.
				final Double val = (uso == null) ? usd : (usd == null) ? uso : Double.valueOf(Math.max(uso, usd));
				if (val != null && updateVal_ViewHandler_CheckEndStep(measurementType, mHolder, val, ProbeRpeModeLED.NOT_RPE))
					break;
			}
			checkBTN();
			MeasureSleep.sleep(300);
		}
	}

  @Override
  public boolean getMainsOnSE3() {
    // Cached state only; no message is sent.
    return lastMainsON_SE3;
  }

  /**
   * Asks the SE3 with NTZ? for Stat and parses the answer as hex: 0 means off and returns 0,
   * anything else on and returns 1. Any failure returns -1 and caches mains as on, so a later
   * displayMessageBeforeStopSE3 still warns.
   */
  public int getMainsOnSE3fromDevice() {
      try {
        @SuppressWarnings("SpellCheckingInspection") GetMeasurementValues_SE3_STATE_Message mes=new GetMeasurementValues_SE3_STATE_Message("NTZ?", "Stat");
        if (sendMessage_waitForResult_checkEndStep(null,mes,true)) {
          LogDump.e("sendMainsSE3 err can't get status");
          lastMainsON_SE3=true;
          return -1;
        }
        int v;
        try {
          // Example: 0 gives off and 1A gives 26, which counts as on; text that is not hex lands
          // in the catch.
          v=Integer.parseInt(mes.getMesValue(),16);
        } catch (java.lang.Exception e) {
          LogDump.e("sendMainsSE3 err val=<"+mes.getMesValue()+">");
          lastMainsON_SE3=true;
          return -1;
        }
        boolean mainVal=v!=0;
        lastMainsON_SE3=mainVal;
        return (mainVal)?1:0;

      } catch (java.lang.Exception e) {
        LogDump.ex("sendMainsSE3 err ", e);
        lastMainsON_SE3=true;
      }
    return -1;
  }

  @Override
  public void setMainsOnSE3(boolean mainsON) {
    // Overrides the cache only; the device is not told.
    lastMainsON_SE3=mainsON;
  }

  public boolean setMainsOnSE3toDevice(MeasurementType meas) {
    // True means mains is on afterwards. The command follows lastPolarity_MEB_SE3, and after any
    // attempt, failed ones included, the cache says on so the switch-off warning still appears.
    int mainsStatus= getMainsOnSE3fromDevice();
    if (mainsStatus<0) {
      LogDump.e("setMainsOnSE3 err can't set mains ON");
      return false;
    }
    if (mainsStatus>0) {
      LogDump.i("setMainsOnSE3 mains is already ON");
      return true;
    }

    try {

      @SuppressWarnings("SpellCheckingInspection") Message_SE3_CMD mes=new Message_SE3_CMD(lastPolarity_MEB_SE3?"NTZ!ONN":"NTZ!ONL");
      if (sendMessage_waitForResult_checkEndStep(meas,mes,true)) {
        lastMainsON_SE3=true;
        return false;
      }
      if (mes.getResultOK()) {
        LogDump.i("setMainsOnSE3 mains ON ok");
        lastMainsON_SE3=true;
        return true;
      } else {
        LogDump.e("setMainsOnSE3 err can't set mains ON");
        lastMainsON_SE3=true;
        return false;
      }

    } catch (java.lang.Exception e) {
      LogDump.ex("setMainsOnSE3 err ", e);
      lastMainsON_SE3=true;
    }
    return false;
  }


	/**
	 * MAINS_ON step: switches mains on the way SendMainsOFF switches it off (the SE3 by its NTZ
	 * command, the others by MON; the EMB gets none, its commands are the MES functions), then
	 * waits for PLAY like msg.
	 */
	private void mainsOn() throws InterruptedException {
		final MeasurementType measurementType = MeasurementType.MAINS_ON;
		if (SafetyTestApplication.isSelectedMeterTypeSE3()) {
			if (!setMainsOnSE3toDevice(measurementType))
				viewHandlerToast(R.string.errMesMeb, true);
		} else if (!SafetyTestApplication.isSelectedMeterTypeEMB()
				&& sendMessage_waitForResult_checkEndStep(measurementType, new Message_MON(), true)) {
			return;
		}
		msg(measurementType);
	}

  private void measurement_RPE() throws InterruptedException {
    // RPE step for every meter family, repeating readings until the step ends; afterwards STOP is
    // sent if 10 A was used or on the SE3.
    MeasurementType meas= MeasurementType.RPE;

    measurementsActivity.hideSpinner();

    MeasurementHolder_RPE rpe=measurementHolder.getMess_RPE();
    rpe.updateViewHandler(measurementsActivity, meas);

    // getPRCD_S sequences on meters that use RSR take the RSR reading with the 200 mA RSL
    // calibration.
    boolean prcdResRPE=sequence.getPRCD_S()&& SafetyTestApplication.isSelectedMeterTypeUsingRSR();

    boolean firstRun=true;
    // Timeout code of the running SE3 measurement: 0 before the start, then 1 for MES!RSLP or 2
    // for MES!RSLAC. A change of the 10 A choice makes the codes differ and restarts the SE3
    // measurement.
    int lastMES_timeout=0;
    // MEB polling stops after a failed start or a measurement error
    boolean firstmeb=true;

    while (true) {
      if (itemIsChanging) {
        MeasureSleep.sleep(300); // so lange aktualisiert der Baum ...
        continue;
      }

      if (SafetyTestApplication.isSelectedMeterTypeSE3()) {
        // First pass and reconnect force an SE3 restart; a holder reset alone keeps the SE3
        // running.
        if (firstRun||rpe.inReset()||sendMessage_MustRestartAfterReconnect) {
          if (firstRun||sendMessage_MustRestartAfterReconnect) lastMES_timeout=0;
          sendMessage_MustRestartAfterReconnect=false;
          rpe.clearInReset();
          firstRun =false;
        }
      }

      MeasureSleep.init();

      double erg;

      if (checkEndStep(meas,true)) break;

      if (SafetyTestApplication.isSelectedMeterTypeEMB()) {
        if (firstmeb) {
          // Function by case: RCD sequences use MEB_RSL_P200_Netz; otherwise 10 A picks
          // MEB_RSL_Auto and 200 mA MEB_RSL_P200, each with a _Fest variant when isFestAnschl
          // holds.
          if (!StartMeasurementMEB(meas,sequence.getRCD()?ParamsFunctionMEB.MEB_RSL_P200_Netz:(SafetyTestApplication.getRpe10A()?(GetMeasurementValues_RSL_Message.isFestAnschl()?ParamsFunctionMEB.MEB_RSL_Auto_Fest:ParamsFunctionMEB.MEB_RSL_Auto):(GetMeasurementValues_RSL_Message.isFestAnschl()?ParamsFunctionMEB.MEB_RSL_P200_Fest:ParamsFunctionMEB.MEB_RSL_P200)),false)) {
            firstmeb=false;
            continue;
          }

          GetMeasurementMEBret ret = GetMeasurementMEB(meas);
          // A device error state goes through doReset, which also marks resetExecuted and turns
          // the LED off.
          if (ret.stat.isSimpleMesERR()) {
            doReset();
            firstmeb=false;
            continue;
          }
          if (ret.stat.isValue()) {
            if (updateVal_ViewHandler_CheckEndStep(meas, rpe, ret.val, ProbeRpeModeLED.PROBE_RPE))
              break;
          }
        }

      } else {
        // Serien
        int mes_timeout;

        if (SafetyTestApplication.isSelectedMeterTypeSE3()) {

          // A negative RSL 10 A calibration with 10 A chosen raises the calibration warning; in
          // three-phase testing the RSC calibration is used instead and a value below -1.0 warns
          // too.
          boolean calibrationTooSmall=SafetyTestApplication.getRpe10A()&&SafetyTestApplication.getCalibrationRpe_RSL_10A()<0;

          //noinspection SpellCheckingInspection
          if (SafetyTestApplication.isSelectedMeterTypeUsingTESTING_3PH()&&SafetyTestApplication.getLastTESTING_3PH())  {
            SafetyTestApplication.setCalibrationRpe_curr(SafetyTestApplication.getRpe10A()?SafetyTestApplication.getCalibrationRpe_RSC_10A():SafetyTestApplication.getCalibrationRpe_RSC_200());
            if (SafetyTestApplication.getCalibrationRpe_curr()<-1.0) calibrationTooSmall=true;

          } else {
            SafetyTestApplication.setCalibrationRpe_curr(SafetyTestApplication.getRpe10A() ? SafetyTestApplication.getCalibrationRpe_RSL_10A() : SafetyTestApplication.getCalibrationRpe_RSL_200());
          }
          measurementsActivity.checkCalibrationWarning(null, calibrationTooSmall);

          // The timeout code follows the 10 A choice: 2 with 10 A, 1 without.
          mes_timeout=SafetyTestApplication.getRpe10A()?2:1;

          if (lastMES_timeout!=mes_timeout) {
            if (sendMessageStopSE3(meas,true,true)) return;

            LogDump.i("PMUB RPE init");

            //noinspection SpellCheckingInspection
            Message_SE3_CMD mes=new Message_SE3_CMD(SafetyTestApplication.getRpe10A()? "MES!RSLAC":"MES!RSLP");
            if (sendMessage_waitForResult_checkEndStep(meas,mes,true)) {  break; }
            // The code is stored only after an accepted start, so a refused start is sent again on
            // the next pass.
            lastMES_timeout= mes.getResultOK()?mes_timeout:lastMES_timeout;

            Thread.sleep(100);
          }


          //noinspection SpellCheckingInspection
          GetMeasurementValues_SE3_WER_Message mess=new GetMeasurementValues_SE3_WER_Message((SafetyTestApplication.getRpe10A() ? "RSLAC" : "RSLP"));
          if (sendMessage_waitForResult_checkEndStep(meas,mess,true)) { break; }

          if (mess.getMesValue()!=null) {
            erg = mess.getMesValue();
            if (updateVal_ViewHandler_CheckEndStep(meas, rpe, erg, ProbeRpeModeLED.NOT_RPE))
              break;
          }

        } else {

          // In continuity mode the value goes in as CONT_RPE, for which
          // updateVal_ViewHandler_CheckEndStep does not set the LED.
          boolean contMeasure=MeasurementHolder_RPE.useContMeasurement(measurementsActivity);

          boolean contVerl=false;
          MeasurementSettingResultItem item=measurementsActivity.getSettings().get(MeasurementSettingType.RPE_MODE);
          // contVerl: single measurement with parameter 2, or a PROFILE_Verl profile whose RPE
          // mode is unset, RPE_CONT or RPE_IEC. It also needs the VerlSocket option and either a
          // three-phase meter or no three-phase testing.
          if (((inSingleMeasurement&&SafetyTestApplication.getLastSingleMessParam()==2)||(SafetyTestApplication.getLastProfileType().equals(ApplianceProfileType.PROFILE_Verl)&&((item==null)||(RpeModeType.RPE_CONT.equals(item.getSingleResult()))||(RpeModeType.RPE_IEC.equals(item.getSingleResult()))))))	{
            if (SafetyTestApplication.getDevOption(DevOptions.optionType.VerlSocket)) {
              if (SafetyTestApplication.isSelectedMeterType3PHASE()|| !SafetyTestApplication.getLastTESTING_3PH()) contVerl=true;
            }

          }
          ConnectionAsyncMessage mess;
          // Message by case: RSR for PRCD-S, RSV for contVerl, RSL otherwise; the stored
          // calibration follows the same choice and the 10 A flag.
          if (prcdResRPE) {
            SafetyTestApplication.setCalibrationRpe_curr(SafetyTestApplication.getCalibrationRpe_RSL_200());
            mess = new GetMeasurementValues_RSR_Message();
          } else {
            boolean calibrationTooSmall=false;
            // Warns when the 10 A calibration of the chosen path, RSL or RSV, is negative.
            if (SafetyTestApplication.getRpe10A()&&((SafetyTestApplication.getCalibrationRpe_RSL_10A()<0&&!contVerl)||(SafetyTestApplication.getCalibrationRpe_RSV_10A()<0&&contVerl)))  calibrationTooSmall=true;
            if (contVerl) {
              SafetyTestApplication.setCalibrationRpe_curr(SafetyTestApplication.getRpe10A()?SafetyTestApplication.getCalibrationRpe_RSV_10A():SafetyTestApplication.getCalibrationRpe_RSV_200());
              mess = new GetMeasurementValues_RSV_Message();
            } else {

              //noinspection SpellCheckingInspection
              if (SafetyTestApplication.getLastTESTING_3PH()&&!SafetyTestApplication.isSelectedMeterType3PHASE())  {
                SafetyTestApplication.setCalibrationRpe_curr(SafetyTestApplication.getRpe10A()?SafetyTestApplication.getCalibrationRpe_RSC_10A():SafetyTestApplication.getCalibrationRpe_RSC_200());
                mess = new GetMeasurementValues_RSL_Message();
                if (SafetyTestApplication.getCalibrationRpe_curr()<-1.0) calibrationTooSmall=true;
              } else {
                SafetyTestApplication.setCalibrationRpe_curr(SafetyTestApplication.getRpe10A()?SafetyTestApplication.getCalibrationRpe_RSL_10A():SafetyTestApplication.getCalibrationRpe_RSL_200());
                mess = new GetMeasurementValues_RSL_Message();
              }
            }
            measurementsActivity.checkCalibrationWarning(null, calibrationTooSmall);
          }

          if (sendMessage_waitForResult_checkEndStep(meas,mess,true)) {  break; }

          if (mess.getValue()!=null) {
            erg = mess.getValue();
            if (updateVal_ViewHandler_CheckEndStep(meas, rpe, erg, contMeasure ? ProbeRpeModeLED.CONT_RPE : ProbeRpeModeLED.PROBE_RPE))
              break;
          }
        }
      }

      checkBTN();
      MeasureSleep.sleep(300);
    }
    // Null type, so the changed step that ended the loop does not hold this STOP back.
    if (SafetyTestApplication.getRpe10A_used()||SafetyTestApplication.isSelectedMeterTypeSE3()) sendMessage_waitForResult_checkEndStep(null,prepare_Message_STOP(), true);
  }

    /**
     * RPE_MORE version of the RPE step: the same EMB handling, always RSLP on the SE3, no
     * continuity or three-phase paths, and the PROBE_RPE LED mode for the other meters.
     */
    private void measurement_RPEMore() throws InterruptedException {
	    MeasurementType measurementType = MeasurementType.RPE_MORE;
	    boolean IsSel_PRCD = sequence.getPRCD_S() && SafetyTestApplication.isSelectedMeterTypeUsingRSR();

	    this.measurementsActivity.hideSpinner();
	    ProbeRpeModeLED probeRpeModeLED = ProbeRpeModeLED.PROBE_RPE;
	    MeasurementHolder_RPE mHolder_rpe = measurementHolder.getMess_RPE_MORE();
	    // Whether the SE3 accepted MES!RSLP; first pass and reconnect clear it so the SE3 is
	    // restarted.
	    boolean SE3_RSLP = false;

	    mHolder_rpe.updateViewHandler(this.measurementsActivity, measurementType);

	    boolean bFirst = true;
	    boolean bRPEaborted = false;
	    while (true) {
		    if(itemIsChanging) {
			    MeasureSleep.sleep(300);
		    } else {
			    if(SafetyTestApplication.isSelectedMeterTypeSE3())
				    if(bFirst || mHolder_rpe.inReset() || this.sendMessage_MustRestartAfterReconnect) {
					    if(bFirst || this.sendMessage_MustRestartAfterReconnect)
						    SE3_RSLP = false;
					    this.sendMessage_MustRestartAfterReconnect = false;
					    mHolder_rpe.clearInReset();
					    bFirst = false;
				    }
			    MeasureSleep.init();
			    if (checkEndStep(measurementType, true))
				    break;
			    if(SafetyTestApplication.isSelectedMeterTypeEMB()) {
				    // Once a start or read has failed, no further EMB reads follow in this step.
				    if (bRPEaborted == false) {
					    if(StartMeasurementMEB(
					            measurementType,
							    sequence.getRCD() ? ParamsFunctionMEB.MEB_RSL_P200_Netz :
							       (SafetyTestApplication.getRpe10A() ?
								      (GetMeasurementValues_RSL_Message.isFestAnschl() ? ParamsFunctionMEB.MEB_RSL_Auto_Fest : ParamsFunctionMEB.MEB_RSL_Auto) :
								      (GetMeasurementValues_RSL_Message.isFestAnschl() ? ParamsFunctionMEB.MEB_RSL_P200_Fest : ParamsFunctionMEB.MEB_RSL_P200)
								 ), false)) {
						    GetMeasurementMEBret MEBret = GetMeasurementMEB(measurementType);
							if(MEBret.stat.isSimpleMesERR()) {
								doReset();
								bRPEaborted = true;
								continue;
							} else if(MEBret.stat.isValue() && updateVal_ViewHandler_CheckEndStep(measurementType, mHolder_rpe, MEBret.val, probeRpeModeLED))
								break;
					    } else {
						    bRPEaborted = true;
						    continue;
					    }
					}
				} else if(SafetyTestApplication.isSelectedMeterTypeSE3()) {
					SafetyTestApplication.setCalibrationRpe_curr(SafetyTestApplication.getCalibrationRpe_RSL_200());
					if(!SE3_RSLP) {
						if (sendMessageStopSE3(measurementType,true,true)) return;
						LogDump.i("PMUB RPE-more init");
						Message_SE3_CMD SE3_scmd = new Message_SE3_CMD("MES!RSLP");
						if (sendMessage_waitForResult_checkEndStep(measurementType, SE3_scmd, true))
							break;
						if (SE3_scmd.getResultOK())
							SE3_RSLP = true;
						Thread.sleep(100);
					}
					GetMeasurementValues_SE3_WER_Message SE3_WER = new GetMeasurementValues_SE3_WER_Message("RSLP");
					if (sendMessage_waitForResult_checkEndStep(measurementType, SE3_WER, true))
						break;
					else if((SE3_WER.getMesValue()!=null)&&(updateVal_ViewHandler_CheckEndStep(measurementType, mHolder_rpe, SE3_WER.getMesValue(), ProbeRpeModeLED.NOT_RPE)))
						break;
				} else {
					ConnectionAsyncMessage rpe_msg = null;
					if (IsSel_PRCD) {
						SafetyTestApplication.setCalibrationRpe_curr(SafetyTestApplication.getCalibrationRpe_RSL_200());
						rpe_msg = new GetMeasurementValues_RSR_Message();
					} else {
					    // Warning only for 10 A with a negative RSL 10 A calibration.
					    boolean labelWarnings = (SafetyTestApplication.getRpe10A() && (SafetyTestApplication.getCalibrationRpe_RSL_10A() < 0.0d));
						measurementsActivity.checkCalibrationWarning(null,labelWarnings);
						SafetyTestApplication.setCalibrationRpe_curr(SafetyTestApplication.getRpe10A() ? SafetyTestApplication.getCalibrationRpe_RSL_10A() : SafetyTestApplication.getCalibrationRpe_RSL_200());
						rpe_msg = new GetMeasurementValues_RSL_Message();
					}
					if (sendMessage_waitForResult_checkEndStep(measurementType, rpe_msg, true))
						break;
					else if((rpe_msg.getValue()!=null)&&(updateVal_ViewHandler_CheckEndStep(measurementType, mHolder_rpe, rpe_msg.getValue(), ProbeRpeModeLED.PROBE_RPE)))
						break;
				}
				checkBTN();
				MeasureSleep.sleep(300);
			}
		}
		// Same closing STOP as the RPE step, with null type.
		if(SafetyTestApplication.getRpe10A_used() || SafetyTestApplication.isSelectedMeterTypeSE3())
			sendMessage_waitForResult_checkEndStep(null, prepare_Message_STOP(), true);
    }

	private void measurement_U0Trms() throws InterruptedException {
        // U0Trms step: every meter but the EMB reads U0Trms; the EMB only waits for the step to
        // end.
        MeasurementType measurementType = MeasurementType.U0Trms;
        this.measurementsActivity.hideSpinner();
        MeasurementHolder_U0Trms mHolder_U0Trms = measurementHolder.getMess_U0Trms();
		mHolder_U0Trms.updateViewHandler(measurementsActivity, measurementType);
		
		while (true) {
			if(itemIsChanging) {
				MeasureSleep.sleep(300);
			} else {
				MeasureSleep.init();
				if (checkEndStep(measurementType, true)) break;
				if (SafetyTestApplication.isSelectedMeterTypeEMB())
					;
				else {
					// Entering the item in single measurement resends STP and MON once.
					if(changedMeasurementInx && inSingleMeasurement) {
						changedMeasurementInx = false;
						sendStpMon();
					}
					GetMeasurementValues_U0Trms_Message U0Trms_msg = new GetMeasurementValues_U0Trms_Message();
					if(sendMessage_waitForResult_checkEndStep(measurementType, U0Trms_msg, true))
						break;
					else if((U0Trms_msg.getValue()!=null)&&(updateVal_ViewHandler_CheckEndStep(measurementType, mHolder_U0Trms, U0Trms_msg.getValue(), ProbeRpeModeLED.NOT_RPE)))
						break;
				}
				checkBTN();
				MeasureSleep.sleep(300);
			}
		}
	}

	private void measurement_U0Peak() throws InterruptedException {
		// U0Peak step: AWT on the first pass and after every holder reset, then U0Peak readings
		// until the step ends.
		MeasurementType measurementType = MeasurementType.U0Peak;
		this.measurementsActivity.hideSpinner();
        MeasurementHolder_U0Peak mHolder_U0Peak = measurementHolder.getMess_U0Peak();
		mHolder_U0Peak.updateViewHandler(measurementsActivity, measurementType);

	    boolean newMsg = true;
	    while (true) {
		    if(itemIsChanging) {
			    MeasureSleep.sleep(300);
		    } else {
			    if(changedMeasurementInx && inSingleMeasurement) {
				    changedMeasurementInx = false;
				    sendStpMon();
			    }
			    if(newMsg || mHolder_U0Peak.inReset()) {
				    LogDump.i("PMUB U0Peak mHolder.inReset");
				    // AWT first, then 100 ms before the reset mark is cleared, so the readings
				    // that follow belong to the new start.
				    if (sendMessage_waitForResult_checkEndStep(measurementType, new Message_AWT(), true)) break;
				    Thread.sleep(100);
				    mHolder_U0Peak.clearInReset();
				    if(checkEndStep(measurementType,true)) break;
				    newMsg = false;
			    }
			    MeasureSleep.init();
				if (checkEndStep(measurementType, true)) break;
			    if (SafetyTestApplication.isSelectedMeterTypeEMB())
					;
			    else {
				    GetMeasurementValues_U0Peak_Message U0Peak_msg = new GetMeasurementValues_U0Peak_Message();
				    // Sent with false: a reconnect comes back with the restart flag set, and the
				    // holder is reset before the loop goes round again.
				    if (sendMessage_waitForResult_checkEndStep(measurementType, U0Peak_msg, false)) break;
				    else if(sendMessage_MustRestartAfterReconnect) {
						sendMessage_MustRestartAfterReconnect = false;
						mHolder_U0Peak.doReset();
						continue;
                    } else if((U0Peak_msg.getValue()!=null)&&(updateVal_ViewHandler_CheckEndStep(measurementType, mHolder_U0Peak, U0Peak_msg.getValue(), ProbeRpeModeLED.NOT_RPE)))
					    break;
				}
				checkBTN();
				MeasureSleep.sleep(300);
			}
		}
	}

    /**
     * Waits for the appliance to be switched off: IER readings feed a window of the last six, and
     * the display turns to OK once their maximum is below IER_limit_ON_OFF. Afterwards it sends
     * STP and MON, except after an early return for an interrupted pause or a stop.
     */
    private void checkOffBeforeMains() throws InterruptedException {
		MeasurementType measurementType = MeasurementType.CHECK_OFF_BEFORE_MAINS;
		this.measurementsActivity.hideSpinner();
		double valuesIER[] = new double[6];
		int countIER = 0;
		while(true) {
			if(itemIsChanging) {
				MeasureSleep.sleep(300);
			} else {
				MeasureSleep.init();
				// Pause and stop are checked here on their own, because checkEndStep below runs
				// with checkStop false.
				if(checkPaused(true)) return;
				if(stopThread.get()) return;
				if(checkEndStep(measurementType, false)) break;
				if (SafetyTestApplication.isSelectedMeterTypeUsingIER()) {
					GetMeasurementValues_IER_Message IER_msg = new GetMeasurementValues_IER_Message();
					if(sendMessage_waitForResult_checkEndStep(measurementType, IER_msg, true)) break;
					if(stopThread.get()) return;
					if(checkEndStep(measurementType, false)) break;
					if(IER_msg.getIerValue()!=null) {
						// keep the last 6 IER values and judge by their maximum
						if (countIER == 6) {
							for (int i = 0; i < 5; i++) {
								valuesIER[i] = valuesIER[i + 1];
							}
							countIER--;
						}
						valuesIER[countIER] = IER_msg.getIerValue().doubleValue();
						countIER++;
						
						double valueIER = 0.0;
						for (int i = 0; i < countIER; i++) {
							if(valuesIER[i] > valueIER) 
								valueIER = valuesIER[i];
						}
						boolean mustReset = valueIER < SafetyTestApplication.IER_limit_ON_OFF();
						measurementsActivity.setGifResource(new int[] { mustReset ? R.drawable.sch_off_ok : R.drawable.sch_off });
						String messageText = measurementsActivity.getString(mustReset ? R.string.messtext_check_off_ok : R.string.messtext_check_off);
						measurementsActivity.setTexts(measurementType, messageText, mustReset, true);
					}
				}
				checkBTN();
				MeasureSleep.sleep(300);
			}
		}
		sendStpMon();
	}

	/**
	 * Switches mains off: the SE3 by STOP and WER!0, other meters by MOF. Returns the send result,
	 * true meaning the step ended.
	 */
	private boolean SendMainsOFF(MeasurementType measurementType, boolean chkStep) throws InterruptedException { 
		ConnectionAsyncMessage message = null;
		if (SafetyTestApplication.isSelectedMeterTypeSE3()) {
			return sendMessageStopSE3(measurementType, true, chkStep);
		}
		else message = new Message_MOF();
		return sendMessage_waitForResult_checkEndStep(measurementType, message, chkStep);
	}


	/**
	 * Stops the running function and switches mains on again: STP, then MON as measurement_USB
	 * sends it. The SE3 gets its stop only; its measurements switch mains on themselves.
	 */
	private void sendStpMon() throws InterruptedException {
		// The SE3 only gets its stop and WER!0; its measurements switch mains on by themselves.
		if (SafetyTestApplication.isSelectedMeterTypeSE3()) {
			sendMessageStopSE3(null, true, true);
			return;
		}
		if (sendMessage_waitForResult_checkEndStep(null, prepare_Message_STOP(), true))
			return;
		Thread.sleep(200);
		sendMessage_waitForResult_checkEndStep(null, new Message_MON(), true);
		Thread.sleep(200);
	}

	/**
	 * Switch-on counterpart of checkOffBeforeMains: MOF first, one IER read to settle, then the
	 * display turns OK once the maximum of the last six IER readings reaches IER_limit_ON_OFF.
	 */
	private void checkDevOnBeforeRiso() throws InterruptedException {
		MeasurementType measurementType = MeasurementType.CHECK_ON_BEFORE_RISO;
		Message_MOF message_MOF = new Message_MOF();
		if(sendMessage_waitForResult_checkEndStep(measurementType, message_MOF, true)) return;
		Thread.sleep(200);
		if (SafetyTestApplication.isSelectedMeterTypeUsingIER()) {
			GetMeasurementValues_IER_Message IER_msg = new GetMeasurementValues_IER_Message();
			if(sendMessage_waitForResult_checkEndStep(measurementType, IER_msg, true)) return;
			Thread.sleep(200);
		}
		
		this.measurementsActivity.hideSpinner();
		
		double valuesIER[] = new double[6];
		int countIER = 0;
		while(true) {
			if(itemIsChanging) {
				MeasureSleep.sleep(300);
			} else {
				MeasureSleep.init();
				if(checkEndStep(measurementType, true)) break;
				if (SafetyTestApplication.isSelectedMeterTypeUsingIER()) {
					GetMeasurementValues_IER_Message IER_msg = new GetMeasurementValues_IER_Message();
					if(sendMessage_waitForResult_checkEndStep(measurementType, IER_msg, true)) break;
					if(IER_msg.getIerValue()!=null) {
						// keep the last 6 IER values and judge by their maximum
						if (countIER == 6) {
							for (int i = 0; i < 5; i++) {
								valuesIER[i] = valuesIER[i + 1];
							}
							countIER--;
						}
						valuesIER[countIER] = IER_msg.getIerValue().doubleValue();
						countIER++;
						
						double valueIER = 0.0;
						for (int i = 0; i < countIER; i++) {
							if(valuesIER[i] > valueIER) 
								valueIER = valuesIER[i];
						}
						// >= here against < in the switch-off check, so a reading exactly at the
						// limit counts as on in both checks.
						boolean mustSet = valueIER >= SafetyTestApplication.IER_limit_ON_OFF();
						measurementsActivity.setGifResource(new int[] { mustSet ? R.drawable.sch_on_ok : R.drawable.sch_on });
						String messageText = measurementsActivity.getString(mustSet ? R.string.messtext_check_on_ok : R.string.messtext_check_on);
						measurementsActivity.setTexts(measurementType, messageText, mustSet, true);
					}
				}
				checkBTN();
				MeasureSleep.sleep(300);
			}
		}
	}
	
	/**
	 * States of checkSocketsSE3: TAS probe, SOK start, SOKw waiting for the result, OK, F failed,
	 * MSG dialog open, STOP cancelled.
	 */
	enum SocketsSE3Status {
		SE3stat_TAS,
		SE3stat_SOK,
		SE3stat_SOKw,
		SE3stat_OK,
		SE3stat_F,
		SE3stat_MSG,
		SE3stat_STOP,
	}

	/**
	 * SE3 only: probes with TAS? that the required sockets are in use, then runs MES!SOK and waits
	 * up to 5 s for a positive SOK reading. A failure asks the user to retry or cancel; cancel
	 * ends with an error and without the closing stop.
	 */
	private void checkSocketsSE3(MeasurementType measurementType) throws InterruptedException {
		if(!SafetyTestApplication.isSelectedMeterTypeSE3()) return;
		this.measurementsActivity.setTexts(measurementType, false, false);
		this.measurementsActivity.hideSpinner();
		// One-element arrays so the dialog listeners on the UI thread can write the state that the
		// polling loop reads.
		final boolean bSecondTAS[] = new boolean[] { false, };
		final SocketsSE3Status socketsSE3StatusStep[] = new SocketsSE3Status[] { SocketsSE3Status.SE3stat_TAS, };
		long tme = 0;
		// Start state: TAS when mains may be switched on, SOK when only RPE is used; with neither
		// the step has nothing to check and returns.
		if(sequence.getAllow_MainsOn()) {
			socketsSE3StatusStep[0] = SocketsSE3Status.SE3stat_TAS;
		} else if(sequence.getUsing_RPE()) {
			socketsSE3StatusStep[0] = SocketsSE3Status.SE3stat_SOK;
		}
		else return;
		while (true) {
			if(itemIsChanging) {
				MeasureSleep.sleep(300);
			} else {
				MeasureSleep.init();
				if (checkEndStep(measurementType, true)) break;
				// A probe runs first, and after a failed first probe only within the next second.
				if(socketsSE3StatusStep[0] == SocketsSE3Status.SE3stat_TAS
						&& (!bSecondTAS[0] || (System.currentTimeMillis()-tme < 1000))) {
					if (sendMessageStopSE3(measurementType,true,true)) break;
					Message_SE3_CMD message_SE3_TAS = new Message_SE3_CMD("TAS?", 3500, true);
					if (sendMessage_waitForResult_checkEndStep(measurementType, message_SE3_TAS, true)) break;
					// The answer needs at least three parts split by ; and a first part starting
					// with TASTEx; the second part is then searched for D and S.
					String[] brMsg = message_SE3_TAS.getAnswerString().split(";");
					boolean bD = false;
					boolean bS = false;
					if((brMsg.length > 2) && (brMsg[0].startsWith("TASTEx"))) {
						bD = brMsg[1].contains("D");
						bS = brMsg[1].contains("S");
					}
					// With RPE both D and S are required, otherwise D alone.
					if((sequence.getUsing_RPE() && bD && bS) || (!sequence.getUsing_RPE() && bD)) {
						socketsSE3StatusStep[0] = SocketsSE3Status.SE3stat_SOK;
					} else {
						// A first failure gives one more chance, a second one goes to F.
						if(bSecondTAS[0])
							socketsSE3StatusStep[0] = SocketsSE3Status.SE3stat_F;
						else {
							bSecondTAS[0] = true; 
							tme = System.currentTimeMillis();
						}
					}
				}
				if(socketsSE3StatusStep[0] == SocketsSE3Status.SE3stat_SOK) {
					Message_SE3_CMD message_SE3_CMD = new Message_SE3_CMD("MES!SOK");
					if (sendMessage_waitForResult_checkEndStep(measurementType, message_SE3_CMD, true)) break;
					else if(message_SE3_CMD.getResultOK()) {
						socketsSE3StatusStep[0] = SocketsSE3Status.SE3stat_SOKw;
						tme = System.currentTimeMillis();
					}
					else
						socketsSE3StatusStep[0] = SocketsSE3Status.SE3stat_F;
				}
				// a positive answer skips the 5 s timeout check
				checkSOKw:
				if(socketsSE3StatusStep[0] == SocketsSE3Status.SE3stat_SOKw) {
					GetMeasurementValues_SE3_WER_Message SE3_WER = new GetMeasurementValues_SE3_WER_Message("SOK");
					if (sendMessage_waitForResult_checkEndStep(measurementType, SE3_WER, true)) break;
					else if(SE3_WER.getMesValue()!=null) {
						// Any reading above 0 counts as a pass.
						boolean res_ok = (SE3_WER.getMesValue() > 0)?true:false;
						if (res_ok) {
							measurementsActivity.setGifResource(new int[] { res_ok ? R.drawable.sch_sockets_ok : R.drawable.sch_sockets });
							String messageText = measurementsActivity.getString(R.string.messtext_check_sockets_ok);
							measurementsActivity.setTexts(measurementType, messageText, res_ok, true);
							socketsSE3StatusStep[0] = SocketsSE3Status.SE3stat_OK;
						}
						if(res_ok)
							break checkSOKw;
					}
					// 5 s after MES!SOK was accepted without a positive reading, the check fails.
					if(System.currentTimeMillis()-tme > 5000)
						socketsSE3StatusStep[0] = SocketsSE3Status.SE3stat_F;
				}
				// In OK the activity is asked on every pass whether it should move on by itself.
				if(socketsSE3StatusStep[0] == SocketsSE3Status.SE3stat_OK)
					this.measurementsActivity.checkAutoPlay(true, true);
				// F: stop, then MSG so the dialog opens only once; its buttons set TAS with a
				// fresh first probe for retry, or STOP for cancel.
				if(socketsSE3StatusStep[0] == SocketsSE3Status.SE3stat_F) {
					if (sendMessageStopSE3(measurementType,true,true)) break;
					socketsSE3StatusStep[0] = SocketsSE3Status.SE3stat_MSG;
					measurementsActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							LogDump.i("checkSocketsSE3 repeat with question");
							AlertBuilderMod silentAdb = new AlertBuilderMod(PollingMeasurementUpdaterBluetooth.this.measurementsActivity);
							silentAdb.setMessage(PollingMeasurementUpdaterBluetooth.this.measurementsActivity.getString(sequence.getUsing_RPE()?R.string.info_check_sockets2:R.string.info_check_sockets1));
							silentAdb.setCancelable(false);
							silentAdb.setPositiveButton(PollingMeasurementUpdaterBluetooth.this.measurementsActivity.getString(R.string.strRETRY), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									LogDump.i("checkSocketsSE3 [RETRY]");
									bSecondTAS[0] = false;
									socketsSE3StatusStep[0] = SocketsSE3Status.SE3stat_TAS;
								}
							});
							silentAdb.setNegativeButton(PollingMeasurementUpdaterBluetooth.this.measurementsActivity.getString(R.string.strCANCEL), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									LogDump.i("checkSocketsSE3 [CANCEL]");
									socketsSE3StatusStep[0] = SocketsSE3Status.SE3stat_STOP;
								}
							});
							// A dialog that cannot be shown counts as cancel.
							if(!measurementsActivity.showAlertDialog(silentAdb))
								socketsSE3StatusStep[0] = SocketsSE3Status.SE3stat_STOP;
						}
					});
				}
				if(socketsSE3StatusStep[0] == SocketsSE3Status.SE3stat_STOP) {
					measurementsActivity.onErrorMsgNoDisconnect(R.string.errStartMes);
					return;
				}
				checkBTN();
				MeasureSleep.sleep(300);
			}
			
		}
		// Closing stop with WER!0 when the step ended normally.
		sendMessageStopSE3(measurementType,true,true);
	}

    /**
     * Step states of the RCD flows; stepSTOP also marks a finished test and, as the initial last
     * value, makes the first real step get logged.
     */
    private enum stepRCD {
        stepINIT,
        stepTESTON,
        stepBREAK,
        stepTESTOFF,
        stepSTOP
    }

    /**
     * RCD function test on meters other than the EMB: RCD message, wait up to 30 s for the RCD to
     * be on, send the type's break message, then wait for it to trip within timeOut. A trip gives
     * testOK, a timeout testF or msgNotSwitchedON, and the finished state then waits for PLAY.
     */
    private void rcd_FUNK(MeasurementType measType) throws InterruptedException {
        if (SafetyTestApplication.isSelectedMeterTypeEMB()) {
            rcd_FUNK_devEMB(measType);
            return;
        }
        int hvDelay = 0;
        ConnectionAsyncMessage message = null;
        MeasurementHolder_RCD_FUNK mess_RCD_FUNK = null;
        stepRCD step = stepRCD.stepINIT;
        stepRCD stepGiF = stepRCD.stepSTOP;
        long timeOn;

        // maximum wait for the RCD to trip
        long timeOut = 3000;

        boolean onLogPrinted = false;
        boolean waitingLogPrinted = false;
        boolean offLogPrinted = false;

        // Per type: PE sends RCP and N sends RCN, both with 3 s to trip; BTN has no break message
        // and 60 s; HV sends RIS with 5250 and 60 s.
        if (measType.equals(MeasurementType.RCD_FUNK_PE)) {
            mess_RCD_FUNK = measurementHolder.getMess_RCD_FUNK_PE();
            message = new Message_RCP();
        } else if (measType.equals(MeasurementType.RCD_FUNK_N)) {
            mess_RCD_FUNK = measurementHolder.getMess_RCD_FUNK_N();
            message = new Message_RCN();
        } else if (measType.equals(MeasurementType.RCD_FUNK_BTN)) {
            mess_RCD_FUNK = measurementHolder.getMess_RCD_FUNK_BTN();
            timeOut = 60000;
        } else {
            mess_RCD_FUNK = measurementHolder.getMess_RCD_FUNK_HV();
            timeOut = 60000;
            hvDelay = 5250;
            message = new GetMeasurementValues_RIS_Message(hvDelay);
        }
        timeOn = System.currentTimeMillis();
        do {
            if (itemIsChanging) {
                MeasureSleep.sleep(300);
                continue;
            }
            MeasureSleep.init();
            if (checkEndStep(measType, true)) {
                break;
            }
            // A holder reset repeats the test from stepINIT.
            if (mess_RCD_FUNK.inReset()) {
                LogDump.i("PMUB rcd_FUNK mHolder.inReset");
                mess_RCD_FUNK.clearInReset();
                step = stepRCD.stepINIT;
                if (checkEndStep(measType, true)) {
                    break;
                }
            }
            // Each step is logged once when it changes.
            if (step != stepGiF) {
                stepGiF = step;
                LogDump.i("PMUB rcd_FUNK" + step.toString());
            }
            switch (step) {
                case stepINIT:
                    measurementsActivity.blockButtonPlay(true, false);
                    mess_RCD_FUNK.updateResultRCD(TestStatus_RCD.testStatusVal.msgWait);
                    if (!checkEndStep(measType, true)) {
                        mess_RCD_FUNK.updateViewHandler(measurementsActivity, measType);
                        if (measType.equals(MeasurementType.RCD_FUNK_HV)) {
                            measurementsActivity.setGifResource(new int[]{R.drawable.sch_rcd_on_hv});
                        } else {
                            measurementsActivity.setGifResource(new int[]{R.drawable.sch_rcd_on});
                        }
                        Thread.sleep(100);
                        // RCD is sent with false: a reconnect comes back with the restart flag,
                        // the holder is reset and the test starts over.
                        if (!checkEndStep(measType, true)
                                && !sendMessage_waitForResult_checkEndStep(measType, new Message_RCD(), false)) {
                            if (sendMessage_MustRestartAfterReconnect) {
                                sendMessage_MustRestartAfterReconnect = false;
                                mess_RCD_FUNK.doReset();
                                onLogPrinted = false;
                                waitingLogPrinted = false;
                                offLogPrinted = false;
                                continue;
                            }
                            step = stepRCD.stepTESTON;
                            Thread.sleep(1000);
                            measurementsActivity.hideSpinner();
                            timeOn = System.currentTimeMillis();
                        }
                    }
                    onLogPrinted = false;
                    waitingLogPrinted = false;
                    offLogPrinted = false;
                    break;
                case stepTESTON:
                    // 30 s after the RCD message without the RCD reported on, the test ends as not
                    // switched on.
                    if (System.currentTimeMillis() - timeOn > 30_000) {
                        LogDump.i("PMUB rcd_FUNK stepTESTON timeout");
                        rcd_FUNK_STOP(mess_RCD_FUNK, TestStatus_RCD.testStatusVal.msgNotSwitchedON, measType);
                        step = stepRCD.stepSTOP;
                        break;
                    }
                    if (checkEndStep(measType, true)) {
                        break;
                    }
                    GetMeasurementValues_RCT_Message rct_message = new GetMeasurementValues_RCT_Message();
                    if (sendMessage_waitForResult_checkEndStep(measType, rct_message, false)) {
                        break;
                    } else if (sendMessage_MustRestartAfterReconnect) {
                        sendMessage_MustRestartAfterReconnect = false;
                        mess_RCD_FUNK.doReset();
                        continue;
                    }
                    if (rct_message.getRctValue().equals(GetMeasurementValues_RCT_Message.resStatusVal.resON)) {
                        LogDump.i("PMUB rcd_FUNK RCD is ON");
                        mess_RCD_FUNK.updateResultRCD(TestStatus_RCD.testStatusVal.msgPending);
                        if (checkEndStep(measType, true)) {
                            break;
                        }
                        mess_RCD_FUNK.updateViewHandler(measurementsActivity, measType);
                        step = stepRCD.stepBREAK;
                    } else {
                        if (!onLogPrinted) {
                            onLogPrinted = true;
                            LogDump.i("PMUB rcd_FUNK RCD is not yet ON...");
                        }
                        // Once 1 s has passed and the reading is OFF, the user is asked to switch
                        // the RCD on; before that, or with another reading, only the waiting state
                        // shows.
                        if ((System.currentTimeMillis() - timeOn > 1000) && rct_message.getRctValue().equals(GetMeasurementValues_RCT_Message.resStatusVal.resOFF) && !checkEndStep(measType, true)) {
                            mess_RCD_FUNK.updateResultRCD(TestStatus_RCD.testStatusVal.msgToSwitchON);
                            if (!checkEndStep(measType, true)) {
                                mess_RCD_FUNK.updateViewHandler(measurementsActivity, measType);
                            }
                        }
                    }
                    break;
                case stepBREAK:
                    // Without a break message the flow goes straight to waiting for the trip.
                    if (message == null) {
                        step = stepRCD.stepTESTOFF;
                        break;
                    }
                    mess_RCD_FUNK.updateViewHandler(measurementsActivity, measType);

                    if (sendMessage_waitForResult_checkEndStep(measType, message, false)) {
                        break;
                    } else if (sendMessage_MustRestartAfterReconnect) {
                        sendMessage_MustRestartAfterReconnect = false;
                        mess_RCD_FUNK.doReset();
                        continue;
                    }
                    step = stepRCD.stepTESTOFF;
                    if (measType.equals(MeasurementType.RCD_FUNK_HV)) {
                        measurementsActivity.setGifResource(new int[]{R.drawable.sch_rcd_btn_hv});
                    } else if (measurementType.equals(MeasurementType.RCD_FUNK_BTN)) {
                        measurementsActivity.setGifResource(new int[]{R.drawable.sch_rcd_btn});
                    } else {
                        measurementsActivity.setGifResource(new int[]{R.drawable.sch_rcd_on_ok});
                    }
                    // PLAY is unblocked once the break has been sent, and the trip timer starts.
                    measurementsActivity.blockButtonPlay(false, false);
                    timeOn = System.currentTimeMillis();
                    break;
                case stepTESTOFF:
                    if (System.currentTimeMillis() - timeOn > timeOut) {
                        LogDump.i("PMUB rcd_FUNK stepTESTOFF timeout");
                        rcd_FUNK_STOP(mess_RCD_FUNK, TestStatus_RCD.testStatusVal.testF, measType);
                        step = stepRCD.stepSTOP;
                        break;
                    }
                    GetMeasurementValues_RCT_Message rct_messageOFF = new GetMeasurementValues_RCT_Message();
                    if (sendMessage_waitForResult_checkEndStep(measType, rct_messageOFF, false)) {
                        break;
                    } else if (sendMessage_MustRestartAfterReconnect) {
                        sendMessage_MustRestartAfterReconnect = false;
                        mess_RCD_FUNK.doReset();
                        continue;
                    }

                    // OFF counts as tripped; NONE counts too when the field measurementType is
                    // RCD_FUNK_BTN.
                    if (rct_messageOFF.getRctValue().equals(GetMeasurementValues_RCT_Message.resStatusVal.resOFF)
                            || ((rct_messageOFF.getRctValue().equals(GetMeasurementValues_RCT_Message.resStatusVal.resNONE)) && measurementType.equals(MeasurementType.RCD_FUNK_BTN))) {
                        LogDump.i("PMUB rcd_FUNK RCD is OFF - tripped OK");
                        rcd_FUNK_STOP(mess_RCD_FUNK, TestStatus_RCD.testStatusVal.testOK, measType);
                        step = stepRCD.stepSTOP;
                    } else {
                        if (!offLogPrinted) {
                            offLogPrinted = true;
                            LogDump.i("PMUB rcd_FUNK RCD is not yet OFF...");
                        }
                        if (checkEndStep(measType, true)) {
                            break;
                        }
                        mess_RCD_FUNK.updateResultRCD(TestStatus_RCD.testStatusVal.msgPending);
                        if (checkEndStep(measType, true)) {
                            break;
                        }
                        mess_RCD_FUNK.updateViewHandler(measurementsActivity, measType);
                    }
                    break;
                default:
                    // stepSTOP: nothing more is sent; the view is refreshed until PLAY ends the
                    // step.
                    if (!waitingLogPrinted) {
                        waitingLogPrinted = true;
                        LogDump.i("PMUB rcd_FUNK waiting for button...");
                    }
                    if (checkEndStep(measType, true)) {
                        break;
                    }
                    mess_RCD_FUNK.updateViewHandler(measurementsActivity, measType);
                    break;
            }
            checkBTN();
            MeasureSleep.sleep(300);
        } while (true);

        LogDump.i("PMUB rcd_FUNK END");

        if (step != stepRCD.stepSTOP) {  // bei Stop, LED und  ResultRCD = rcd_FUNK_STOP
            if (!checkEndStep(measType, true)) {
                // GifView
                if ((measurementType != null) && measurementType.equals(MeasurementType.RCD_FUNK_HV)) {
                    measurementsActivity.setGifResource(new int[]{R.drawable.sch_rcd_off});
                }
            }
            // Only an unfinished test gets STOP and LED off here; a finished one had both from
            // rcd_FUNK_STOP.
            sendMessage_waitForResult_checkEndStep(measType, prepare_Message_STOP(), true);
            setLED(Message_LED.StateLED.OFF);
        }
    }

    /**
     * EMB version of the RCD function test: a 10 mA RCD picks the _10_ function, any other value
     * the _30_ one, and the EMB reports the progress states. RCD_FUNK_BTN has no EMB function, so
     * that step only polls the button.
     */
    private void rcd_FUNK_devEMB(MeasurementType measType) throws InterruptedException {
        int RCDvalue;
        if (measurementsActivity.getInSingleMeasurement()) {
            RCDvalue = RcdIDN.get_mA_single(SafetyTestApplication.getLastSingleMessParam());
        } else {
            RCDvalue = RcdIDN.findRcdTypeVal(measurementsActivity.getSettings()).iValue;
        }

        MeasurementHolder_RCD_FUNK mess_RCD_FUNK = null;
        ParamsFunctionMEB inxFunctionMEB = null;
        if (measType.equals(MeasurementType.RCD_FUNK_PE)) {
            mess_RCD_FUNK = measurementHolder.getMess_RCD_FUNK_PE();
            if (RCDvalue == 10) {
                inxFunctionMEB = ParamsFunctionMEB.MEB_RCD_S_10_SL;
            } else {
                inxFunctionMEB = ParamsFunctionMEB.MEB_RCD_S_30_SL;
            }
        } else if (measType.equals(MeasurementType.RCD_FUNK_N)) {
            mess_RCD_FUNK = measurementHolder.getMess_RCD_FUNK_N();
            if (RCDvalue == 10) {
                inxFunctionMEB = ParamsFunctionMEB.MEB_RCD_S_10_LN;
            } else {
                inxFunctionMEB = ParamsFunctionMEB.MEB_RCD_S_30_LN;
            }
        } else if (measType.equals(MeasurementType.RCD_FUNK_HV)) {
            mess_RCD_FUNK = measurementHolder.getMess_RCD_FUNK_HV();
            if (RCDvalue == 10) {
                inxFunctionMEB = ParamsFunctionMEB.MEB_RCD_S_10_Taste;
            } else {
                inxFunctionMEB = ParamsFunctionMEB.MEB_RCD_S_30_Taste;
            }
        }

        GetMeasurementMEBstat lastStat = null;
        GetMeasurementMEBret ret;
        stepRCD step = stepRCD.stepINIT;
        long timeOn = System.currentTimeMillis();

        do {
            if (itemIsChanging) {
                MeasureSleep.sleep(300);
                continue;
            }
            MeasureSleep.init();

            if (checkEndStep(measType, true)) {
                break;
            }
            // Without a function or holder the step only waits for its end.
            if ((inxFunctionMEB == null) || (mess_RCD_FUNK == null)) {
                checkBTN();
                MeasureSleep.sleep(300);
                continue;
            }

            if (mess_RCD_FUNK.inReset()) {
                LogDump.i("PMUB rcd_FUNK_devEMB mHolder.inReset");
                mess_RCD_FUNK.clearInReset();
                step = stepRCD.stepINIT;
                if (checkEndStep(measType, true)) {
                    break;
                }
            }

            switch (step) {
                case stepINIT:
                    measurementsActivity.blockButtonPlay(true, false);
                    mess_RCD_FUNK.updateResultRCD(TestStatus_RCD.testStatusVal.msgWait);
                    if (checkEndStep(measType, true)) {
                        break;
                    }
                    mess_RCD_FUNK.updateViewHandler(measurementsActivity, measType);
                    if (measType.equals(MeasurementType.RCD_FUNK_HV)) {
                        measurementsActivity.setGifResource(new int[]{R.drawable.sch_rcd_on_hv});
                    } else {
                        measurementsActivity.setGifResource(new int[]{R.drawable.sch_rcd_on});
                    }
                    Thread.sleep(100);
                    if (checkEndStep(measType, true)) {
                        break;
                    }

                    // ifMustSend true restarts the function even when it is already running.
                    if (StartMeasurementMEB(measType, inxFunctionMEB, true)) {
                        Thread.sleep(1000);
                        step = stepRCD.stepTESTON;
                    } else {
                        rcd_FUNK_STOP(mess_RCD_FUNK, TestStatus_RCD.testStatusVal.errRCD, measType);
                        step = stepRCD.stepSTOP;
                    }
                    measurementsActivity.hideSpinner();
                    break;
                case stepTESTON:
                    ret = GetMeasurementMEB(measType);
                    // Each status change restarts the timer that holds back the switch-on request
                    // for 1 s.
                    if (!ret.stat.equals(lastStat)) {
                        LogDump.i("PMUB rcd_FUNK_devEMB stat=" + ret.stat);
                        lastStat = ret.stat;
                        timeOn = System.currentTimeMillis();
                    }
                    if (checkEndStep(measType, true)) {
                        break;
                    }
                    if (ret.stat.equals(GetMeasurementMEBstat.MEB_STAT_RCDWaitForSwitch)) {
                        if (System.currentTimeMillis() - timeOn < 1000) {
                            mess_RCD_FUNK.updateResultRCD(TestStatus_RCD.testStatusVal.msgWait);
                        } else {
                            mess_RCD_FUNK.updateResultRCD(TestStatus_RCD.testStatusVal.msgToSwitchON);
                        }
                        if (checkEndStep(measType, true)) {
                            break;
                        }
                        mess_RCD_FUNK.updateViewHandler(measurementsActivity, measType);
                    } else if (ret.stat.equals(GetMeasurementMEBstat.MEB_STAT_OpenRCD)) {
                        // OpenRCD means the RCD was not switched on; the test ends with that
                        // message.
                        rcd_FUNK_STOP(mess_RCD_FUNK, TestStatus_RCD.testStatusVal.msgNotSwitchedON, measType);
                        step = stepRCD.stepSTOP;
                    } else if (ret.stat.equals(GetMeasurementMEBstat.MEB_STAT_RCDWaitForTrigger)) {
                        mess_RCD_FUNK.updateResultRCD(TestStatus_RCD.testStatusVal.msgPending);
                        if (checkEndStep(measType, true)) {
                            break;
                        }
                        mess_RCD_FUNK.updateViewHandler(measurementsActivity, measType);
                    } else if (ret.stat.equals(GetMeasurementMEBstat.MEB_STAT_OK)) {
                        LogDump.i("PMUB rcd_FUNK_devEMB RCD tripped OK");
                        rcd_FUNK_STOP(mess_RCD_FUNK, TestStatus_RCD.testStatusVal.testOK, measType);
                        step = stepRCD.stepSTOP;
                    } else if (ret.stat.equals(GetMeasurementMEBstat.MEB_STAT_NoValue)) {
                        mess_RCD_FUNK.updateResultRCD(TestStatus_RCD.testStatusVal.msgPending);
                        if (checkEndStep(measType, true)) {
                            break;
                        }
                        mess_RCD_FUNK.updateViewHandler(measurementsActivity, measType);
                    } else if (ret.stat.isValue()) {
                        LogDump.i("PMUB rcd_FUNK_devEMB stepTESTOFF timeout");
                        rcd_TID_STOP(mess_RCD_FUNK, TestStatus_RCD.testStatusVal.testF, measType, null);
                        step = stepRCD.stepSTOP;
                    } else {
                        LogDump.e("PMUB rcd_FUNK_devEMB err RCD");
                        rcd_TID_STOP(mess_RCD_FUNK, TestStatus_RCD.testStatusVal.errRCD, measType, null);
                        step = stepRCD.stepSTOP;
                    }
                    break;
                default:
                    if (checkEndStep(measType, true)) {
                        break;
                    }
                    mess_RCD_FUNK.updateViewHandler(measurementsActivity, measType);
                    break;
            }
            checkBTN();
            MeasureSleep.sleep(300);
        } while (true);

        LogDump.i("PMUB rcd_FUNK_devEMB END");

        if (step != stepRCD.stepSTOP) {  // bei Stop, LED und  ResultRCD = rcd_FUNK_STOP
            if (!checkEndStep(measType, true)) {
                // GifView
                if ((measurementType != null) && measurementType.equals(MeasurementType.RCD_FUNK_HV)) {
                    measurementsActivity.setGifResource(new int[]{R.drawable.sch_rcd_off});
                }
            }
            sendMessage_waitForResult_checkEndStep(measType, prepare_Message_STOP(), true);
            setLED(Message_LED.StateLED.OFF);
        }
    }

    /**
     * Finishes an RCD function test: shows the status unless the step already ended, unblocks PLAY
     * with the passed state only for testOK, shows the off picture, sends STOP and sets the LED on
     * for testOK and blinking otherwise.
     */
    private void rcd_FUNK_STOP(MeasurementHolder_RCD_FUNK mess_RCD, TestStatus_RCD.testStatusVal status, MeasurementType measType) throws InterruptedException {
        LogDump.i("PMUB rcd_FUNK_STOP testStatus=" + status);
        if (!checkEndStep(measType, true)) {
            measurementsActivity.blockButtonPlay(false, status == TestStatus_RCD.testStatusVal.testOK);
            mess_RCD.updateResultRCD(status);
        }
        if (!checkEndStep(measType, true)) {
            mess_RCD.updateViewHandler(measurementsActivity, measType);
            // GifView
            measurementsActivity.setGifResource(new int[]{R.drawable.sch_rcd_off});
        }
        // On the EMB the STOP goes with null type and lastInxFunctionMEB is cleared, so the next
        // StartMeasurementMEB does not stop again first.
        if (SafetyTestApplication.isSelectedMeterTypeEMB()) {
            sendMessage_waitForResult_checkEndStep(null, prepare_Message_STOP(), true);
            lastInxFunctionMEB = null;
        } else {
            sendMessage_waitForResult_checkEndStep(measType, prepare_Message_STOP(), true);
        }
        setLED(status == TestStatus_RCD.testStatusVal.testOK ? Message_LED.StateLED.ON : Message_LED.StateLED.BLINK, measType);
    }

    /**
     * RCD_FUNK_DU: RCD message, wait up to 30 s for the RCD to be on, then show RIX(550) readings
     * as msgMeasuring, with no time limit, until PLAY. On the EMB the step only waits.
     */
    private void rcd_FUNK_DU() throws InterruptedException {
        final MeasurementType type = MeasurementType.RCD_FUNK_DU;
        stepRCD status = stepRCD.stepINIT;
        stepRCD lastStatus = stepRCD.stepSTOP;

        long startTime = System.currentTimeMillis(), actTime;
        boolean firstShow = true;
        boolean firstShowButton = true;

        MeasurementResultHolder mHolder = measurementHolder.getMess_RCD_FUNK_DU();
        mHolder.updateViewHandler(measurementsActivity, type);

        mainloop:
        while (true) {

            if (itemIsChanging) {
                MeasureSleep.sleep(300);
                continue mainloop;
            }
            MeasureSleep.init();
            if (checkEndStep (type, true)) break mainloop;

            if (!SafetyTestApplication.isSelectedMeterTypeEMB()) {
                if (mHolder.inReset()) {
                    LogDump.i("PMUB rcd_DU mHolder.inReset");
                    mHolder.clearInReset();
                    status = stepRCD.stepINIT;
                    if (checkEndStep (type, true)) break mainloop;
                }

                /* log each step change once */
                if (status != lastStatus) {
                    LogDump.i("PMUB rcd_DU" + status.toString());
                    lastStatus = status;
                }

                switch (status) {
                    case stepINIT:
                        firstShow = true;
                        firstShowButton = true;
                        measurementsActivity.blockButtonPlay(true, false);
                        if (checkEndStep (type, true)) break;
                        mHolder.updateResultRCD(TestStatus_RCD.testStatusVal.msgWait);
                        if (checkEndStep (type, true)) break;
                        mHolder.updateViewHandler(measurementsActivity, type);
                        Thread.sleep(100);

                        Message_RCD message = new Message_RCD();
                        // A true result leaves the status unchanged; the next pass's checkEndStep
                        // then ends the loop.
                        if (sendMessage_waitForResult_checkEndStep(type, message, false)) {
                        } else {
                            if (sendMessage_MustRestartAfterReconnect) {
                                sendMessage_MustRestartAfterReconnect = false;
                                mHolder.doReset();
                                continue mainloop;
                            } else {
                                status = stepRCD.stepTESTON;
                                Thread.sleep(1000);
                                measurementsActivity.hideSpinner();
                                startTime = System.currentTimeMillis();
                            }
                        }
                        break;

                    case stepTESTON:
                        actTime = System.currentTimeMillis();
                        if (actTime - startTime > 30 * 1000) {
                            LogDump.i("PMUB rcd_DU stepTESTON timeout");
                            rcd_TID_STOP (mHolder, TestStatus_RCD.testStatusVal.msgNotSwitchedON, type, null);
                            status = stepRCD.stepSTOP;
                        } else {
                            GetMeasurementValues_RCT_Message messageRCT = new GetMeasurementValues_RCT_Message();
                            if (sendMessage_waitForResult_checkEndStep(type, messageRCT, false)) {
                            } else {
                                if (sendMessage_MustRestartAfterReconnect) {
                                    sendMessage_MustRestartAfterReconnect = false;
                                    mHolder.doReset();
                                    continue mainloop;
                                } else {
                                    GetMeasurementValues_RCT_Message.resStatusVal rctValue = messageRCT.getRctValue();
                                    // On: readings start and PLAY is unblocked, so the user ends
                                    // the test.
                                    if (rctValue.equals(GetMeasurementValues_RCT_Message.resStatusVal.resON)) {
                                        LogDump.i("PMUB rcd_DU RCD is ON");
                                        if (checkEndStep (type, true)) break;
                                        mHolder.updateResultRCD(TestStatus_RCD.testStatusVal.msgMeasuring);
                                        if (checkEndStep (type, true)) break;
                                        mHolder.updateViewHandler(measurementsActivity, type);
                                        status = stepRCD.stepTESTOFF;
                                        if (checkEndStep (type, true)) break;
                                        measurementsActivity.blockButtonPlay(false, false);
                                        startTime = System.currentTimeMillis();
                                    } else {
                                        if (firstShow == true) {
                                            LogDump.i("PMUB rcd_DU RCD is not yet ON...");
                                            firstShow = false;
                                        }
                                        if (System.currentTimeMillis() - startTime > 1 * 1000) {
                                            if (rctValue.equals(GetMeasurementValues_RCT_Message.resStatusVal.resOFF)) {
                                                if (checkEndStep (type, true)) break;
                                                mHolder.updateResultRCD(TestStatus_RCD.testStatusVal.msgToSwitchON);
                                                if (checkEndStep (type, true)) break;
                                                mHolder.updateViewHandler(measurementsActivity, type);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        break;

                    case stepTESTOFF:
                        // RIX with 550 on each pass; every answer, null included, is stored with
                        // msgMeasuring.
                        GetMeasurementValues_RIX_Message messageRIX = new GetMeasurementValues_RIX_Message(550);
                        if (sendMessage_waitForResult_checkEndStep(type, messageRIX, false)) {
                        } else {
                            if (sendMessage_MustRestartAfterReconnect) {
                                sendMessage_MustRestartAfterReconnect = false;
                                mHolder.doReset();
                                continue mainloop;
                            } else {
                                mHolder.updateResultRCD(TestStatus_RCD.testStatusVal.msgMeasuring, messageRIX.getRixValue());
                                if (checkEndStep (type, true)) break;
                                mHolder.updateViewHandler(measurementsActivity, type);
                            }
                        }
                        break;

                    default:
                        if (firstShowButton == true) {
                            LogDump.i("PMUB rcd_DU waiting for button...");
                            firstShowButton = false;
                        }
                        if (checkEndStep (type, true)) break;
                        mHolder.updateViewHandler(measurementsActivity, type);
                        break;
                }	/* switch (status) */
            }
            checkBTN();
            MeasureSleep.sleep(300);
        }	/* mainloop: while (true) */
        LogDump.i("PMUB rcd_DU END");
        if (status != stepRCD.stepSTOP) {
            sendMessage_waitForResult_checkEndStep(type, prepare_Message_STOP(), true);
            setLED(Message_LED.StateLED.OFF);
        }
        return;
    }

    /**
     * Shared finish for the RCD time and current tests: stores status and value, unblocks PLAY
     * with the passed state only for testOK with a passing holder, shows the off picture, sends
     * STOP and sets the LED. A null holder only unblocks PLAY.
     */
    private void rcd_TID_STOP(MeasurementResultHolder mHolder, TestStatus_RCD.testStatusVal testStatus, MeasurementType type, Double val) throws InterruptedException {
        LogDump.i("PMUB rcd_TID_STOP testStatus=" + testStatus + " val=" + (val == null ? "null" : val));

        if (!checkEndStep (type, true)) {
            if (mHolder != null) {
                mHolder.updateResultRCD(testStatus, val);
                measurementsActivity.blockButtonPlay(false, ((testStatus == TestStatus_RCD.testStatusVal.testOK) && mHolder.getMeasurementResult()));
            } else {
                measurementsActivity.blockButtonPlay(false, false);
            }
        }
        if (!checkEndStep (type, true)) {
            if (mHolder != null) {
                mHolder.updateViewHandler(measurementsActivity, type);
            }
            measurementsActivity.setGifResource(new int[]{R.drawable.sch_rcd_off});
        }
        if (SafetyTestApplication.isSelectedMeterTypeEMB()) {
            sendMessage_waitForResult_checkEndStep(null, prepare_Message_STOP(), true);
            lastInxFunctionMEB = null;
        } else {
            sendMessage_waitForResult_checkEndStep(type, prepare_Message_STOP(), true);
        }
        setLED((testStatus == TestStatus_RCD.testStatusVal.testOK) ? Message_LED.StateLED.ON : Message_LED.StateLED.BLINK, type);			/* LED flashing if error */
        return;
    }

    private void rcd_TI(MeasurementType type) throws InterruptedException {
        // The EMB has its own flow; other meters send STOP and RCD, wait up to 30 s for the RCD to
        // be on, then poll the type's result message until it gives a value or timeOut passes.
        if (SafetyTestApplication.isSelectedMeterTypeEMB()) {
            rcd_TI_devEMB(type);
        } else {
            stepRCD status = stepRCD.stepINIT;
            stepRCD lastStatus = stepRCD.stepSTOP;
            sequence.getCurrentItem();
            long    startTime = System.currentTimeMillis(), timeOut, actTime;
            boolean firstShow = true, firstShow2 = true;
            boolean firstShowButton = true;
            MeasurementResultHolder mHolder;
            int rcd_mA=0;

            // RCD current in mA from the single-measurement parameter or from the settings.
            if (measurementsActivity.getInSingleMeasurement()) {
                rcd_mA = RcdIDN.get_mA_single(SafetyTestApplication.getLastSingleMessParam());
            } else {
                rcd_mA = RcdIDN.findRcdTypeVal(measurementsActivity.getSettings()).iValue;
            }
            // Trip timeouts: AC current types 5 s, or 100 s at 500 mA; DC current 100 s at 500 mA,
            // 10 s below 10 mA, 5 s otherwise; AC time types 5 s; DC time 5 s from 10 mA upwards,
            // 10 s below.
            if (type.equals(MeasurementType.RCD_AC_I)) {
                mHolder = measurementHolder.getMess_RCD_AC_I();
                timeOut = (rcd_mA != 500) ? 5 * 1000 : 100 * 1000;
            } else if (type.equals(MeasurementType.RCD_USV_AC_I)) {
                mHolder = measurementHolder.getMess_RCD_USV_AC_I();
                timeOut = (rcd_mA != 500) ? 5 * 1000 : 100 * 1000;
            } else if (type.equals(MeasurementType.RCD_DC_I)) {
                mHolder = measurementHolder.getMess_RCD_DC_I();
                timeOut = (rcd_mA == 500) ? 100 * 1000 : ((rcd_mA < 10) ? 10 * 1000 : 5 * 1000);
            } else if (type.equals(MeasurementType.RCD_AC_T)) {
                mHolder = measurementHolder.getMess_RCD_AC_T();
                timeOut = 5 * 1000;
            } else if (type.equals(MeasurementType.RCD_USV_AC_T)) {
                mHolder = measurementHolder.getMess_RCD_USV_AC_T();
                timeOut = 5 * 1000;
            } else if (type.equals(MeasurementType.RCD_DC_T)) {
                mHolder = measurementHolder.getMess_RCD_DC_T();
                timeOut = (rcd_mA >= 10) ? 5 * 1000 : 10 * 1000;
            } else {
                LogDump.i("PMUB rcd_TI internal error");
                // Any other type finishes with testF and no holder.
                rcd_TID_STOP (null, TestStatus_RCD.testStatusVal.testF, type, null);
                status = stepRCD.stepSTOP;
                return;
            }
            mainloop:
            while (true) {
                if (itemIsChanging) {
                    MeasureSleep.sleep(300);
                    continue mainloop;
                }
                MeasureSleep.init();
                if (checkEndStep (type, true)) break mainloop;

                if (mHolder.inReset())
                {
                    LogDump.i("PMUB rcd_TI mHolder.inReset");
                    mHolder.clearInReset();
                    status = stepRCD.stepINIT;
                    if (checkEndStep (type, true)) break mainloop;
                }
                /* log each step change once */
                if (status != lastStatus) {
                    LogDump.i("PMUB rcd_TI" + status.toString()); lastStatus = status;
                }
                switch (status) {
                    case stepINIT:
                        firstShow = true;
                        firstShow2 = true;
                        firstShowButton = true;
                        measurementsActivity.blockButtonPlay(true, false);
                        if (checkEndStep (type, true)) break;
                        mHolder.updateResultRCD(TestStatus_RCD.testStatusVal.msgWait);
                        if (checkEndStep (type, true)) break;
                        mHolder.updateViewHandler(measurementsActivity, type);
                        measurementsActivity.setGifResource(new int[]{R.drawable.sch_rcd_on});

                        ConnectionAsyncMessage messageSTOP = prepare_Message_STOP();
                        // A STOP first, so the RCD message starts from an idle tester.
                        if (sendMessage_waitForResult_checkEndStep(type, messageSTOP, true)) {
                        } else {
                            Thread.sleep(100);
                            Message_RCD message = new Message_RCD();
                            if (sendMessage_waitForResult_checkEndStep(type, message, false)) {
                            } else {
                                if (sendMessage_MustRestartAfterReconnect) {
                                    sendMessage_MustRestartAfterReconnect = false;
                                    mHolder.doReset();
                                    continue mainloop;
                                } else {
                                    status = stepRCD.stepTESTON;
                                    Thread.sleep(1000);
                                    // USV types send RCK and wait 2 s before the trip timer
                                    // starts, unless emulation skips RCK.
                                    if (type.equals(MeasurementType.RCD_USV_AC_I) || type.equals(MeasurementType.RCD_USV_AC_T)) {     /* special handling for MHT */
                                        if (SafetyTestApplication.getEmul_1ST_to_MHT()) {
                                            LogDump.i("PMUB rcd_TI skipping RCK - MHT emulated with my 1ST");
                                            measurementsActivity.hideSpinner();
                                            startTime = System.currentTimeMillis();
                                        } else {
                                            Message_RCK messageRCK = new Message_RCK();
                                            if (sendMessage_waitForResult_checkEndStep(type, messageRCK, true)) {
                                            } else {
                                                Thread.sleep(2000);
                                                measurementsActivity.hideSpinner();
                                                startTime = System.currentTimeMillis();
                                            }
                                        }
                                    } else {
                                        measurementsActivity.hideSpinner();
                                        startTime = System.currentTimeMillis();
                                    }
                                }
                            }
                        }
                        break;

                    case stepTESTON:
                        actTime = System.currentTimeMillis();

                        // 30 s without the RCD reported on ends the test as not switched on.
                        if (actTime - startTime > 30 * 1000) {
                            LogDump.i("PMUB rcd_TI stepTESTON timeout");
                            rcd_TID_STOP (mHolder, TestStatus_RCD.testStatusVal.msgNotSwitchedON, type, null);
                            status = stepRCD.stepSTOP;
                        } else {
                            GetMeasurementValues_RCT_Message messageRCT = new GetMeasurementValues_RCT_Message();
                            if (sendMessage_waitForResult_checkEndStep(type, messageRCT, false)) {
                            } else {
                                if (sendMessage_MustRestartAfterReconnect) {
                                    sendMessage_MustRestartAfterReconnect = false;
                                    mHolder.doReset();
                                    continue mainloop;
                                } else {
                                    GetMeasurementValues_RCT_Message.resStatusVal rctValue = messageRCT.getRctValue();
                                    if (rctValue.equals(GetMeasurementValues_RCT_Message.resStatusVal.resON)) {
                                        LogDump.i("PMUB rcd_TI RCD is ON");
                                        if (checkEndStep (type, true)) break;
                                        mHolder.updateResultRCD(TestStatus_RCD.testStatusVal.msgPending);
                                        if (checkEndStep (type, true)) break;
                                        mHolder.updateViewHandler(measurementsActivity, type);
                                        measurementsActivity.setGifResource(new int[]{R.drawable.sch_rcd_on_ok});
                                        status = stepRCD.stepTESTOFF;
                                        measurementsActivity.blockButtonPlay(false, false);
                                        startTime = System.currentTimeMillis();
                                    } else {
                                        if (firstShow == true) {
                                            LogDump.i("PMUB rcd_TI RCD is not yet ON...");
                                            firstShow = false;
                                        }
                                        if (System.currentTimeMillis() - startTime > 1 * 1000) {
                                            if (rctValue.equals(GetMeasurementValues_RCT_Message.resStatusVal.resOFF)) {
                                                if (checkEndStep (type, true)) break;
                                                mHolder.updateResultRCD(TestStatus_RCD.testStatusVal.msgToSwitchON);
                                                if (checkEndStep (type, true)) break;
                                                mHolder.updateViewHandler(measurementsActivity, type);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        break;

                    case stepTESTOFF:
                        actTime = System.currentTimeMillis();
                        if (actTime - startTime > timeOut) {
                            LogDump.i("PMUB rcd_TI stepTESTOFF timeout");
                            rcd_TID_STOP (mHolder, TestStatus_RCD.testStatusVal.testF, type, null);
                            status = stepRCD.stepSTOP;
                        } else {
                            ConnectionAsyncMessage messageRCR;
                            // Message by type, each given the RCD current: ACR, DCR, ACT or DCT.
                            if (type.equals(MeasurementType.RCD_AC_I) || type.equals(MeasurementType.RCD_USV_AC_I)) {
                                messageRCR = new GetMeasurementValues_ACR_Message(rcd_mA);
                            } else if (type.equals(MeasurementType.RCD_DC_I)) {
                                messageRCR = new GetMeasurementValues_DCR_Message(rcd_mA);
                            } else if (type.equals(MeasurementType.RCD_AC_T) || type.equals(MeasurementType.RCD_USV_AC_T)) {
                                messageRCR = new GetMeasurementValues_ACT_Message(rcd_mA);
                            } else {
                                messageRCR = new GetMeasurementValues_DCT_Message(rcd_mA);
                            }
                            if (sendMessage_waitForResult_checkEndStep(type, messageRCR, false)) {
                            } else {
                                if (sendMessage_MustRestartAfterReconnect) {
                                    sendMessage_MustRestartAfterReconnect = false;
                                    mHolder.doReset();
                                    continue mainloop;
                                } else {
                                    Double resValue = messageRCR.getValue();
                                    // Any value means the RCD tripped; it is stored with the
                                    // result.
                                    if (resValue != null) {
                                        LogDump.i("PMUB rcd_TI RCD is OFF - tripped OK");
                                        rcd_TID_STOP (mHolder, TestStatus_RCD.testStatusVal.testOK, type, resValue);
                                        status = stepRCD.stepSTOP;
                                    } else {
                                        if (firstShow2 == true) {
                                            LogDump.i("PMUB rcd_TI RCD is not yet OFF...");
                                            firstShow2 = false;
                                        }
                                        if (checkEndStep (type, true)) break;
                                        mHolder.updateResultRCD(TestStatus_RCD.testStatusVal.msgPending);
                                        if (checkEndStep (type, true)) break;
                                        mHolder.updateViewHandler(measurementsActivity, type);
                                    }
                                }
                            }
                        }
                        break;

                    default:
                        if (firstShowButton == true) {
                            LogDump.i("PMUB rcd_TI waiting for button...");
                            firstShowButton = false;
                        }
                        if (checkEndStep (type, true)) break;
                        mHolder.updateViewHandler(measurementsActivity, type);
                        break;
                }	/* switch (status) */

                checkBTN();
                MeasureSleep.sleep(300);
            }	/* mainloop: while (true) */

            LogDump.i("PMUB rcd_TI END");
            // An unfinished test shows the off picture, gets STOP and turns the LED off.
            if (status != stepRCD.stepSTOP) {
                measurementsActivity.setGifResource(new int[]{R.drawable.sch_rcd_off});
                ConnectionAsyncMessage messageSTOP = prepare_Message_STOP();
                sendMessage_waitForResult_checkEndStep(type, messageSTOP, true);
                setLED(Message_LED.StateLED.OFF);
            }
        }
    }

    /**
     * EMB RCD tests; the function comes from the current and RCD type. Example: 30 mA with no
     * type, as in single measurement, or PRCDS gives MEB_RCD_S_30_I, another type MEB_RCD_30_I,
     * and 200 mA gives MEB_RCD_300_I. DC tests need type B or single measurement, otherwise there
     * is no function and the step only waits.
     */
    private void rcd_TI_devEMB(MeasurementType mesType) throws InterruptedException {
        MeasurementResultHolder mHolder;
        ParamsFunctionMEB inxFunction = null;

        RcdType rcdTypeMess = null;
        int I_Set = 0;


        if (measurementsActivity.getInSingleMeasurement()) {
            I_Set = RcdIDN.get_mA_single(SafetyTestApplication.getLastSingleMessParam());
        } else {

            I_Set = RcdIDN.findRcdTypeVal(measurementsActivity.getSettings()).iValue;
            // Only sequences supply an RCD type; single measurement leaves it null.
            rcdTypeMess = sequence.getRCD_TYPE();
        }

        if (mesType.equals(MeasurementType.RCD_AC_I)) {
            mHolder = measurementHolder.getMess_RCD_AC_I();
            if (I_Set <= 30) {
                if (rcdTypeMess == null || RcdType.RcdType_PRCDS.equals(rcdTypeMess)) {
                    if (I_Set <= 10) {
                        inxFunction = ParamsFunctionMEB.MEB_RCD_S_10_I;
                    } else {
                        inxFunction = ParamsFunctionMEB.MEB_RCD_S_30_I;
                    }
                } else {
                    if (I_Set <= 10) {
                        inxFunction = ParamsFunctionMEB.MEB_RCD_10_I;
                    } else {
                        inxFunction = ParamsFunctionMEB.MEB_RCD_30_I;
                    }
                }
            } else if (I_Set <= 100) {
                inxFunction = ParamsFunctionMEB.MEB_RCD_100_I;
            } else if (I_Set <= 300) {
                inxFunction = ParamsFunctionMEB.MEB_RCD_300_I;
            } else {
                inxFunction = ParamsFunctionMEB.MEB_RCD_500_I;
            }
        } else if (mesType.equals(MeasurementType.RCD_AC_T)) {
            mHolder = measurementHolder.getMess_RCD_AC_T();
            if (I_Set <= 30) {
                if (rcdTypeMess == null || RcdType.RcdType_PRCDS.equals(rcdTypeMess)) {
                    if (I_Set <= 10) {
                        inxFunction = ParamsFunctionMEB.MEB_RCD_S_10_t;
                    } else {
                        inxFunction = ParamsFunctionMEB.MEB_RCD_S_30_t;
                    }
                } else {
                    if (I_Set <= 10) {
                        inxFunction = ParamsFunctionMEB.MEB_RCD_10_t;
                    } else {
                        inxFunction = ParamsFunctionMEB.MEB_RCD_30_t;
                    }
                }
            } else if (I_Set <= 100) {
                inxFunction = ParamsFunctionMEB.MEB_RCD_100_t;
            } else if (I_Set <= 300) {
                inxFunction = ParamsFunctionMEB.MEB_RCD_300_t;
            } else {
                inxFunction = ParamsFunctionMEB.MEB_RCD_500_t;
            }
        } else if (mesType.equals(MeasurementType.RCD_DC_I)) {
            mHolder = measurementHolder.getMess_RCD_DC_I();
            // DC tests only for RCD type B (or single measurement)
            if (rcdTypeMess == null || RcdType.RcdType_B.equals(rcdTypeMess)) {
                if (I_Set <= 10) {
                    inxFunction = ParamsFunctionMEB.MEB_RCD_B_DC_10_I;
                } else if (I_Set <= 30) {
                    inxFunction = ParamsFunctionMEB.MEB_RCD_B_DC_30_I;
                } else if (I_Set <= 100) {
                    inxFunction = ParamsFunctionMEB.MEB_RCD_B_DC_100_I;
                } else if (I_Set <= 300) {
                    inxFunction = ParamsFunctionMEB.MEB_RCD_B_DC_300_I;
                } else {
                    inxFunction = ParamsFunctionMEB.MEB_RCD_B_DC_500_I;
                }
            } else {
                inxFunction = null;
            }
        } else if (mesType.equals(MeasurementType.RCD_DC_T)) {
            mHolder = measurementHolder.getMess_RCD_DC_T();
            // DC tests only for RCD type B (or single measurement)
            if (rcdTypeMess == null || RcdType.RcdType_B.equals(rcdTypeMess)) {
                if (I_Set <= 10) {
                    inxFunction = ParamsFunctionMEB.MEB_RCD_B_DC_10_t;
                } else if (I_Set <= 30) {
                    inxFunction = ParamsFunctionMEB.MEB_RCD_B_DC_30_t;
                } else if (I_Set <= 100) {
                    inxFunction = ParamsFunctionMEB.MEB_RCD_B_DC_100_t;
                } else if (I_Set <= 300) {
                    inxFunction = ParamsFunctionMEB.MEB_RCD_B_DC_300_t;
                } else {
                    inxFunction = ParamsFunctionMEB.MEB_RCD_B_DC_500_t;
                }
            } else {
                inxFunction = null;
            }
        } else {
            // USV types get no holder here, so the loop only waits for the step to end.
            mHolder = null;
        }

        stepRCD step = stepRCD.stepINIT;
        GetMeasurementMEBstat statSaveWaitTrigger;
        long toSwitchON = System.currentTimeMillis();
        statSaveWaitTrigger = null;
        for(;;)
        {
            if (!itemIsChanging)
            {
                MeasureSleep.init();

                if (checkEndStep(mesType, true))
                    break;

                if (inxFunction != null && mHolder != null) {
                    if (mHolder.inReset()) {
                        LogDump.i("PMUB rcd_TI_devEMB mHolder.inReset");
                        mHolder.clearInReset();
                        step = stepRCD.stepINIT;

                        if (checkEndStep(mesType, true))
                            break;
                    }

                    if (step == stepRCD.stepINIT) {
                        measurementsActivity.blockButtonPlay(true, false);
                        mHolder.updateResultRCD(TestStatus_RCD.testStatusVal.msgWait);
                        if (checkEndStep(mesType, true))
                            break;
                        mHolder.updateViewHandler(measurementsActivity, mesType);
                        measurementsActivity.setGifResource(new int[]{R.drawable.sch_rcd_on});
                        Thread.sleep(100);
                        if (checkEndStep(mesType, true))
                            break;

                        if (StartMeasurementMEB(mesType, inxFunction, true)) {
                            Thread.sleep(1000);
                            step = stepRCD.stepTESTON;
                        } else {
                            rcd_TID_STOP(mHolder, TestStatus_RCD.testStatusVal.errRCD, mesType, null);
                            step = stepRCD.stepSTOP;
                        }
                        measurementsActivity.hideSpinner();
                    } else if (step == stepRCD.stepTESTON) {
                        GetMeasurementMEBret ret = GetMeasurementMEB(mesType);

                        // Each status change restarts the timer that holds back the switch-on
                        // request for 1 s.
                        if (!ret.stat.equals(statSaveWaitTrigger)) {
                            LogDump.i("PMUB rcd_TI_devEMB stat=" + ret.stat);
                            statSaveWaitTrigger = ret.stat;
                            toSwitchON = System.currentTimeMillis();
                        }

                        if (checkEndStep(mesType, true))
                            break;

                        if (ret.stat.equals(GetMeasurementMEBstat.MEB_STAT_RCDWaitForSwitch)) {
                            if (System.currentTimeMillis() - toSwitchON < 1000) {
                                mHolder.updateResultRCD(TestStatus_RCD.testStatusVal.msgWait);
                            } else {
                                mHolder.updateResultRCD(TestStatus_RCD.testStatusVal.msgToSwitchON);
                            }
                            if (checkEndStep(mesType, true))
                                break;
                            mHolder.updateViewHandler(measurementsActivity, mesType);
                        } else if (ret.stat.equals(GetMeasurementMEBstat.MEB_STAT_OpenRCD)) {
                            rcd_TID_STOP(mHolder, TestStatus_RCD.testStatusVal.msgNotSwitchedON, mesType, null);
                            step = stepRCD.stepSTOP;
                        } else if (ret.stat.equals(GetMeasurementMEBstat.MEB_STAT_RCDWaitForTrigger)) {
                            mHolder.updateResultRCD(TestStatus_RCD.testStatusVal.msgPending);
                            if (checkEndStep(mesType, true))
                                break;
                            mHolder.updateViewHandler(measurementsActivity, mesType);
                        } else if (ret.stat.equals(GetMeasurementMEBstat.MEB_STAT_OK)) {
                            LogDump.i("PMUB rcd_TI_devEMB RCD tripped OK");
                            Double val = ret.val;
                            rcd_TID_STOP(mHolder, TestStatus_RCD.testStatusVal.testOK, mesType, val);
                            step = stepRCD.stepSTOP;
                        } else if (ret.stat.equals(GetMeasurementMEBstat.MEB_STAT_NoValue)) {
                            mHolder.updateResultRCD(TestStatus_RCD.testStatusVal.msgPending);
                            if (checkEndStep(mesType, true))
                                break;
                            mHolder.updateViewHandler(measurementsActivity, mesType);
                        } else {
                            // Any other value state counts as not tripped, every remaining state
                            // as an RCD error.
                            if (ret.stat.isValue()) {
                                LogDump.i("PMUB rcd_TI_devEMB stepTESTOFF timeout");
                                rcd_TID_STOP(mHolder, TestStatus_RCD.testStatusVal.testF, mesType, null);
                            } else {
                                LogDump.e("PMUB rcd_TI_devEMB err RCD");
                                rcd_TID_STOP(mHolder, TestStatus_RCD.testStatusVal.errRCD, mesType, null);
                            }
                            step = stepRCD.stepSTOP;
                        }
                    } else {
                        if (checkEndStep(mesType, true))
                            break;
                        mHolder.updateViewHandler(measurementsActivity, mesType);
                    }
                }

                checkBTN();

                MeasureSleep.sleep(300);
            }
            else
            {
                MeasureSleep.sleep(300);
            }
        }
        LogDump.i("PMUB rcd_TI_devEMB END");

        // An unfinished test shows the off picture, gets STOP and turns the LED off.
        if (!stepRCD.stepSTOP.equals(step))  {
            measurementsActivity.setGifResource(new int[]{R.drawable.sch_rcd_off});
            sendMessage_waitForResult_checkEndStep(mesType, prepare_Message_STOP(), true);
            setLED(Message_LED.StateLED.OFF);
        }
    }

    /**
     * Calibration reading for one of six types: each sets the 10 A flag, the holder and the
     * message (RSV for the RSV types, RSL otherwise), then shows readings until the step ends.
     */
    private void functionCalibrationRpe(MeasurementType mesType) throws InterruptedException {
        MeasurementResultHolder mHolder;
        ConnectionAsyncMessage cmdMess;
        boolean SE3_WaitForInit=true;
        boolean SE3_InitOK=false;
        boolean embOnceErr = false;

        // Set to -10.0 for the calibration readings; the measuring steps set their own value
        // before reading.
        SafetyTestApplication.setCalibrationRpe_curr(-10.0);
        if(mesType.equals(MeasurementType.CAL_RSL_200)) {
            SafetyTestApplication.setRpe10A(false);
            mHolder = measurementHolder.getMess_CAL_RSL_200();
            cmdMess = new GetMeasurementValues_RSL_Message();
        }
        else if(mesType.equals(MeasurementType.CAL_RSL_10A)) {
            SafetyTestApplication.setRpe10A(true);
            mHolder = measurementHolder.getMess_CAL_RSL_10A();
            cmdMess = new GetMeasurementValues_RSL_Message();
        }
        else if(mesType.equals(MeasurementType.CAL_RSV_200)) {
            SafetyTestApplication.setRpe10A(false);
            mHolder = measurementHolder.getMess_CAL_RSV_200();
            cmdMess = new GetMeasurementValues_RSV_Message();
        }
        else if(mesType.equals(MeasurementType.CAL_RSV_10A)) {
            SafetyTestApplication.setRpe10A(true);
            mHolder = measurementHolder.getMess_CAL_RSV_10A();
            cmdMess = new GetMeasurementValues_RSV_Message();
        }
        else if(mesType.equals(MeasurementType.CAL_RSC_200)) {
            SafetyTestApplication.setRpe10A(false);
            mHolder = measurementHolder.getMess_CAL_RSC_200();
            cmdMess = new GetMeasurementValues_RSL_Message();
        }
        else
        {
            SafetyTestApplication.setRpe10A(true);
            mHolder = measurementHolder.getMess_CAL_RSC_10A();
            cmdMess = new GetMeasurementValues_RSL_Message();
        }

        mHolder.updateViewHandler(measurementsActivity, mesType);
        measurementsActivity.hideSpinner();

        for(;;)
        {
            if(itemIsChanging)
            {
                MeasureSleep.sleep(300);
                continue;
            }

            // SE3: first pass and reconnect restart the measurement; a holder reset keeps it
            // running.
            if(SafetyTestApplication.isSelectedMeterTypeSE3()
                    && (SE3_WaitForInit
                    || mHolder.inReset()
                    || sendMessage_MustRestartAfterReconnect
            )
                    )
            {
                if(SE3_WaitForInit || sendMessage_MustRestartAfterReconnect)
                    SE3_InitOK = false;
                sendMessage_MustRestartAfterReconnect = false;
                mHolder.clearInReset();
                SE3_WaitForInit = false;
            }

            MeasureSleep.init();

            if(checkEndStep(mesType, true))
                break;

            if(SafetyTestApplication.isSelectedMeterTypeEMB())
            {
                // after the first error no further measurement is started
                if (!embOnceErr) {
                    // The EMB uses MEB_RSL_P200 for every calibration type.
                    if (!StartMeasurementMEB(mesType, ParamsFunctionMEB.MEB_RSL_P200, false)) {
                        embOnceErr = true;
                        continue;
                    }
                    GetMeasurementMEBret ret = GetMeasurementMEB(mesType);

                    if (ret.stat.isSimpleMesERR()){
                        doReset();
                        embOnceErr = true;
                        continue;
                    } else if (ret.stat.isValue()) {
                        // Here the whole method returns when the step ended.
                        if (checkEndStep(mesType, true) || updateVal_ViewHandler_CheckEndStep(mesType, mHolder, ret.val, ProbeRpeModeLED.NOT_RPE))
                            return;
                    }
                }
            }
            else if(SafetyTestApplication.isSelectedMeterTypeSE3())
            {
                if(!SE3_InitOK)
                {
                    if(sendMessageStopSE3(mesType, true, true))
                        break;
                    LogDump.i("PMUB RPE init");

                    Message_SE3_CMD mess = new Message_SE3_CMD(SafetyTestApplication.getRpe10A() ? "MES!RSLAC" : "MES!RSLP");
                    if(sendMessage_waitForResult_checkEndStep(mesType, mess, true))
                        break;

                    if(mess.getResultOK())
                        SE3_InitOK = true;

                    // nach "MES!..." 100ms warten
                    Thread.sleep(100);
                }
                GetMeasurementValues_SE3_WER_Message messV = new GetMeasurementValues_SE3_WER_Message(SafetyTestApplication.getRpe10A() ? "RSLAC" : "RSLP");
                if(sendMessage_waitForResult_checkEndStep(mesType, messV, true))
                    break;
                if(messV.getMesValue() != null)
                {
                    if(updateVal_ViewHandler_CheckEndStep(mesType, mHolder, messV.getMesValue(), ProbeRpeModeLED.NOT_RPE))
                        break;
                }
            }
            else
            {
                // cmdMess is built once and sent again on every pass.
                if(sendMessage_waitForResult_checkEndStep(mesType, cmdMess, true))
                    break;
                if(cmdMess.getValue() != null)
                {
                    if(updateVal_ViewHandler_CheckEndStep(mesType, mHolder, cmdMess.getValue(), ProbeRpeModeLED.NOT_RPE))
                        break;
                }
            }
            checkBTN();

            MeasureSleep.sleep(300);
        }
    }

    /**
     * Waits for the step to end while polling the probe button, for steps whose outcome the
     * activity records.
     */
    private void msg(MeasurementType mesType) throws InterruptedException {
        measurementsActivity.hideSpinner();

        for(;;)
        {
            if(itemIsChanging)
            {
                MeasureSleep.sleep(300);
                continue;
            }

            if(checkEndStep(mesType, true))
                break;

            checkBTN();

            // 200 ms per pass, not paced by MeasureSleep.
            Thread.sleep(200);
        }
    }


	/**
	 * OK/F question (FUNK_OK, BELEU_OK, STVO_OK). The activity records the answer from PLAY, reset
	 * or the probe button, which msg polls meanwhile. With mainsOn the appliance has mains while
	 * the question is open (the lights for BELEU_OK): MON before, MOF once the step has ended.
	 */
	private void functionQstOK(MeasurementType measurementType, boolean mainsOn) throws InterruptedException {
		// MON is sent before the question; its result is not checked.
		if (mainsOn)
			sendMessage_waitForResult_checkEndStep(measurementType, new Message_MON(), true);
		msg(measurementType);
		// Null type lets MOF through after the step has already changed.
		if (mainsOn)
			SendMainsOFF(null, true);
	}

	/**
	 * Yes/no question (PLAY_JUMP): PLAY goes on and reset takes the jump, both handled by the
	 * activity, so the step only waits like msg.
	 */
	private void functionQstYN() throws InterruptedException {
		msg(MeasurementType.PLAY_JUMP);
	}

	/**
	 * Manual value (KMSTAND): the activity checks the typed value and hands it to the holder on
	 * PLAY, so the step only waits like msg.
	 */
	private void functionManVal(MeasurementType measurementType) throws InterruptedException {
		msg(measurementType);
	}

    /**
     * Maps a voltage code to the SE3 ISO command: 550 and 2600 have their own, and 5250 or any
     * other value gives ISO!500.
     */
    private String makeCmdIsoVoltSE3(int setVolt)
    {
        switch(setVolt)
        {
            case 550:
                return "ISO!50";
            case 2600:
                return "ISO!250";
            default: return "ISO!500";
        }
    }


    /**
     * STOP, then WER!0 when sendEnd is set; true as soon as either send says the step ended.
     * enteredTestByUser goes on as the first-attempt flag, so false makes a reconnect restart the
     * step.
     */
    boolean sendMessageStopSE3(MeasurementType msgType, boolean sendEnd, boolean enteredTestByUser) throws InterruptedException {
        if(sendMessage_waitForResult_checkEndStep(null, prepare_Message_STOP(), enteredTestByUser))
            return true;
        if(sendEnd)
        {
            if(sendMessage_waitForResult_checkEndStep(msgType, new Message_SE3_CMD("WER!0"), enteredTestByUser))
                return true;
        }
        return false;
    }

    /**
     * RISO LN-PE step: code 2600 when kontErde holds, 5250 otherwise. The EMB runs the 250 or 500
     * function, the SE3 sets ISO and MES!RISO once, and other meters read RIL with the value from
     * PrepareIsoSpannung1500.
     */
    private void measurement_RisoLNPE() throws InterruptedException {
        final MeasurementType type = MeasurementType.RISO_LN_PE;
        measurementsActivity.hideSpinner();

        // Spannung 2600 oder 5250
        final boolean kontErde = measurementsActivity.getInSingleMeasurement() ? (SafetyTestApplication.getLastSingleMessParam() == 0) :
                (!SafetyTestApplication.getLastProcedureNameType().isNormType(ApplianceNormType.NORM_0544) &&
                        measurementsActivity.getSettings().get(MeasurementSettingType.OVERVOLTAGE) != null);

        // kontErde: single measurement with parameter 0, or any norm but NORM_0544 with an
        // OVERVOLTAGE setting.
        final int Spannung = kontErde ? 2600 : 5250;

        MeasurementHolder_RISO_LN_PE mess_RISO_LN_PE = measurementHolder.getMess_RISO_LN_PE();
        mess_RISO_LN_PE.updateViewHandler(measurementsActivity, type);
        boolean firstRun = true;
        boolean sendMessage_init_isOk = false;
        boolean send_and_checkEndStep = true;

        // endless loop
        while (true) {
            if (itemIsChanging) {
                MeasureSleep.sleep(300);
                continue;
            }

            if (SafetyTestApplication.isSelectedMeterTypeSE3()) { // vor jedem Start Riso am SE3 muessen init-Messages geschickt werden
                // First pass and reconnect redo the SE3 start; a holder reset keeps the SE3
                // running.
                if (firstRun || mess_RISO_LN_PE.inReset() || sendMessage_MustRestartAfterReconnect) {
                    if (firstRun || sendMessage_MustRestartAfterReconnect)
                        sendMessage_init_isOk = false;
                    sendMessage_MustRestartAfterReconnect = false;
                    mess_RISO_LN_PE.clearInReset();
                    firstRun = false;
                }
            }

            MeasureSleep.init();

            if (checkEndStep(type, true)) {
                break;
            }

           if (SafetyTestApplication.isSelectedMeterTypeEMB()) {
                // Cleared after a start or read error, so no further EMB reads follow in this
                // step.
                if (send_and_checkEndStep) {
                    ParamsFunctionMEB inxFunctionMEB;
                    inxFunctionMEB = ((Spannung == 5250) ? ParamsFunctionMEB.MEB_RISO_500_LNPE : ParamsFunctionMEB.MEB_RISO_250_LNPE);
                    final boolean sendsuccessful = StartMeasurementMEB(type, inxFunctionMEB, false);
                    if (!sendsuccessful) {
                        send_and_checkEndStep = false;
                        continue;
                    }

                    final GetMeasurementMEBret mesmebret = GetMeasurementMEB(type);

                    if (mesmebret.stat.isSimpleMesERR()) {
                        doReset();
                        send_and_checkEndStep = false;
                        continue;
                    } else if (mesmebret.stat.isValue()) {
                        if (updateVal_ViewHandler_CheckEndStep(type, mess_RISO_LN_PE, mesmebret.val, ProbeRpeModeLED.NOT_RPE))
                            break;
                    }
                }
            }
            else if (SafetyTestApplication.isSelectedMeterTypeSE3()) {
                if (!sendMessage_init_isOk) {
                    if (sendMessageStopSE3(type, true, true))
                        return;

                    LogDump.i("PMUB RISO_LN_PE init");
                    String temp = makeCmdIsoVoltSE3(Spannung);
                    // ISO first and then MES!RISO; the start counts only when MES!RISO is
                    // accepted.
                    if (sendMessage_waitForResult_checkEndStep(type, new Message_SE3_CMD(temp), true))
                        break;

                    Message_SE3_CMD messmes = new Message_SE3_CMD("MES!RISO");
                    if (sendMessage_waitForResult_checkEndStep(type, messmes, true))
                        break;
                    else if (messmes.getResultOK())
                        sendMessage_init_isOk = true;

                    Thread.sleep(100);

                }
                final GetMeasurementValues_SE3_WER_Message mes = new GetMeasurementValues_SE3_WER_Message("RISO");
                if (sendMessage_waitForResult_checkEndStep(type, mes, true)) {
                    break;
                } else if (mes.getMesValue() != null) {
                    if (updateVal_ViewHandler_CheckEndStep(type, mess_RISO_LN_PE, mes.getMesValue(), ProbeRpeModeLED.NOT_RPE))
                        break;
                }
            } else {
                // PrepareIsoSpannung1500 turns the voltage code into the value RIL is sent with.
                final int schalter = Util.PrepareIsoSpannung1500(measurementsActivity, Spannung);

                GetMeasurementValues_RIL_Message mes = new GetMeasurementValues_RIL_Message(schalter);
                if (sendMessage_waitForResult_checkEndStep(type, mes, true)) {
                    break;
                } else if (mes.getRilValue() != null) {
                    if (updateVal_ViewHandler_CheckEndStep(type, mess_RISO_LN_PE, mes.getRilValue(), ProbeRpeModeLED.NOT_RPE))
                        break;
                }
            }
            checkBTN();
            MeasureSleep.sleep(300);
        }
        if (SafetyTestApplication.isSelectedMeterTypeSE3())  // nach Mess-Ende muss Mess. gestoppt werden
            sendMessageStopSE3(type, false, true);
    }

    /**
     * RISO S-PE step with the fixed code 2600: the EMB runs MEB_RISO_250_SPE, every other meter,
     * the SE3 included, reads RIS.
     */
    private void measurement_RisoSPE() throws InterruptedException {
        final MeasurementType type = MeasurementType.RISO_S_PE;
        measurementsActivity.hideSpinner();

        final int Spannung = 2600;

        MeasurementHolder_RISO_S_PE mess_RISO_S_PE = measurementHolder.getMess_RISO_S_PE();
        mess_RISO_S_PE.updateViewHandler(measurementsActivity, type);
        boolean send_and_checkEndStep = true;

        while (true) {

            if (itemIsChanging) {
                MeasureSleep.sleep(300);
                continue;
            }

            MeasureSleep.init();

            if (checkEndStep(type, true)) {
                break;
            }

            if (SafetyTestApplication.isSelectedMeterTypeEMB()) {
                if (send_and_checkEndStep) {
                    final boolean sendsuccessful = StartMeasurementMEB(type, ParamsFunctionMEB.MEB_RISO_250_SPE, false);
                    if (!sendsuccessful) {
                        send_and_checkEndStep = false;
                        continue;
                    }

                    final GetMeasurementMEBret mesmebret = GetMeasurementMEB(type);

                    if (mesmebret.stat.isSimpleMesERR()) {
                        doReset();
                        send_and_checkEndStep = false;
                        continue;
                    } else if (mesmebret.stat.isValue()) {
                        if (updateVal_ViewHandler_CheckEndStep(type, mess_RISO_S_PE, mesmebret.val, ProbeRpeModeLED.NOT_RPE))
                            break;
                    }
                }
            }
            else {
                final int schalter = Util.PrepareIsoSpannung1500(measurementsActivity, Spannung);

                final GetMeasurementValues_RIS_Message mes = new GetMeasurementValues_RIS_Message(schalter);
                if (sendMessage_waitForResult_checkEndStep(type, mes, true)) {
                    break;
                } else if (mes.getRisValue() != null) {
                    if (updateVal_ViewHandler_CheckEndStep(type, mess_RISO_S_PE, mes.getRisValue(), ProbeRpeModeLED.NOT_RPE))
                        break;
                }
            }
            checkBTN();
            MeasureSleep.sleep(300);
        }
    }

    /**
     * RISO LN-S step: same flow as RISO LN-PE, except that kontErde ignores the norm and other
     * meters read RIQ.
     */
    private void measurement_RisoLNS() throws InterruptedException {

        final MeasurementType type = MeasurementType.RISO_LN_S;
        measurementsActivity.hideSpinner();

        // Spannung 2600 oder 5250
        final boolean kontErde = measurementsActivity.getInSingleMeasurement() ? (SafetyTestApplication.getLastSingleMessParam() == 0) :
                (measurementsActivity.getSettings().get(MeasurementSettingType.OVERVOLTAGE) != null);

        // kontErde: single measurement with parameter 0, or any OVERVOLTAGE setting.
        final int Spannung = kontErde ? 2600 : 5250;

        MeasurementHolder_RISO_LN_S mess_RISO_LN_S = measurementHolder.getMess_RISO_LN_S();
        mess_RISO_LN_S.updateViewHandler(measurementsActivity, type);
        boolean firstRun = true;
        boolean sendMessage_init_isOk = false;
        boolean send_and_checkEndStep = true;

        // endless loop
        while (true) {
            if (itemIsChanging) {
                MeasureSleep.sleep(300);
                continue;
            }

            if (SafetyTestApplication.isSelectedMeterTypeSE3()) { // vor jedem Start Riso am SE3 muessen init-Messages geschickt werden
                if (firstRun || mess_RISO_LN_S.inReset() || sendMessage_MustRestartAfterReconnect) {
                    if (firstRun || sendMessage_MustRestartAfterReconnect)
                        sendMessage_init_isOk = false;
                    sendMessage_MustRestartAfterReconnect = false;
                    mess_RISO_LN_S.clearInReset();
                    firstRun = false;
                }
            }

            MeasureSleep.init();

            if (checkEndStep(type, true)) {
                break;
            }

            if (SafetyTestApplication.isSelectedMeterTypeEMB()) {
                if (send_and_checkEndStep) {
                    ParamsFunctionMEB inxFunctionMEB;
                    inxFunctionMEB = ((Spannung == 5250) ? ParamsFunctionMEB.MEB_RISO_500_LNS : ParamsFunctionMEB.MEB_RISO_250_LNS);
                    final boolean sendsuccessful = StartMeasurementMEB(type, inxFunctionMEB, false);
                    if (!sendsuccessful) {
                        send_and_checkEndStep = false;
                        continue;
                    }

                    final GetMeasurementMEBret mesmebret = GetMeasurementMEB(type);

                    if (mesmebret.stat.isSimpleMesERR()) {
                        doReset();
                        send_and_checkEndStep = false;
                        continue;
                    } else if (mesmebret.stat.isValue()) {
                        if (updateVal_ViewHandler_CheckEndStep(type, mess_RISO_LN_S, mesmebret.val, ProbeRpeModeLED.NOT_RPE))
                            break;
                    }
                }
            }
            else if (SafetyTestApplication.isSelectedMeterTypeSE3()) {
                if (!sendMessage_init_isOk) {
                    if (sendMessageStopSE3(type, true, true))
                        return;

                    LogDump.i("PMUB RISO_LN_S init");
                    String temp = makeCmdIsoVoltSE3(Spannung);
                    if (sendMessage_waitForResult_checkEndStep(type, new Message_SE3_CMD(temp), true))
                        break;

                    Message_SE3_CMD messmes = new Message_SE3_CMD("MES!RISO");
                    if (sendMessage_waitForResult_checkEndStep(type, messmes, true))
                        break;
                    else if (messmes.getResultOK())
                        sendMessage_init_isOk = true;

                    Thread.sleep(100);
                }
                final GetMeasurementValues_SE3_WER_Message mes = new GetMeasurementValues_SE3_WER_Message("RISO");
                if (sendMessage_waitForResult_checkEndStep(type, mes, true)) {
                    break;
                } else if (mes.getMesValue() != null) {
                    if (updateVal_ViewHandler_CheckEndStep(type, mess_RISO_LN_S, mes.getMesValue(), ProbeRpeModeLED.NOT_RPE))
                        break;
                }
            } else {
                final int schalter = Util.PrepareIsoSpannung1500(measurementsActivity, Spannung);

                final GetMeasurementValues_RIQ_Message mes = new GetMeasurementValues_RIQ_Message(schalter);
                if (sendMessage_waitForResult_checkEndStep(type, mes, true)) {
                    break;
                } else if (mes.getRiqValue () != null) {
                    if (updateVal_ViewHandler_CheckEndStep(type, mess_RISO_LN_S, mes.getRiqValue(), ProbeRpeModeLED.NOT_RPE))
                        break;
                }
            }
            checkBTN();
            MeasureSleep.sleep(300);
        }
        if (SafetyTestApplication.isSelectedMeterTypeSE3())  // nach Mess-Ende muss Mess. gestoppt werden
            sendMessageStopSE3(type, false, true);
    }

    /**
     * RISO SSQ-PE step, not on the EMB: code 550 with kontErde and 5250 otherwise; a
     * PROFILE_Festanschluss procedure reads RIF, any other RIP.
     */
    private void measurement_RisoSSQPE() throws InterruptedException {
        final MeasurementType type = MeasurementType.RISO_SSQ_PE;
        measurementsActivity.hideSpinner();

        MeasurementHolder_RISO_SSQ_PE mess_RISO_SSQ_PE = measurementHolder.getMess_RISO_SSQ_PE();
        mess_RISO_SSQ_PE.updateViewHandler(measurementsActivity, type);

        // Spannung 550 oder 5250V
        final boolean kontErde = measurementsActivity.getInSingleMeasurement() ? (SafetyTestApplication.getLastSingleMessParam() == 0) :
                (measurementsActivity.getSettings().get(MeasurementSettingType.OVERVOLTAGE) != null);

        final int Spannung = (kontErde ? 550 : 5250);


        while (true) {
            if (itemIsChanging) {
                MeasureSleep.sleep(300);
                continue;
            }

            MeasureSleep.init();


            if (checkEndStep(type, true)) {
                break;
            }

            if (!SafetyTestApplication.isSelectedMeterTypeEMB()) {
                final int schalter = Util.PrepareIsoSpannung1500(measurementsActivity, Spannung);

                ConnectionAsyncMessage mesSSS;
                if (SafetyTestApplication.getLastProcedureNameType().isProfileType(ApplianceProfileType.PROFILE_Festanschluss))
                    mesSSS = new GetMeasurementValues_RIF_Message(schalter);
                else
                    mesSSS = new GetMeasurementValues_RIP_Message(schalter);
                if (sendMessage_waitForResult_checkEndStep(type, mesSSS, true)) {
                    break;
                } else if (mesSSS.getValue() != null) {
                    if (updateVal_ViewHandler_CheckEndStep(type, mess_RISO_SSQ_PE, mesSSS.getValue(), ProbeRpeModeLED.NOT_RPE))
                        break;
                }
            }
            checkBTN();
            MeasureSleep.sleep(300);
        }
    }

    /**
     * RISO LN-SSQ step at code 5250 reading RIW; the EMB only waits.
     */
    private void measurement_RisoLNSSQ() throws InterruptedException {
        final MeasurementType type = MeasurementType.RISO_LN_SSQ;
        measurementsActivity.hideSpinner();
        final int Spannung = 5250;

        MeasurementHolder_RISO_LN_SSQ mess_RISO_LN_SSQ = measurementHolder.getMess_RISO_LN_SSQ();
        mess_RISO_LN_SSQ.updateViewHandler(measurementsActivity, type);

        while (true) {
            if (itemIsChanging) {
                MeasureSleep.sleep(300);
                continue;
            }

            MeasureSleep.init();
            if (checkEndStep(type, true)) {
                return;
            }

            if (!SafetyTestApplication.isSelectedMeterTypeEMB()) {
                final int schalter = Util.PrepareIsoSpannung1500(measurementsActivity, Spannung);
                GetMeasurementValues_RIW_Message mes = new GetMeasurementValues_RIW_Message(schalter);
                if (sendMessage_waitForResult_checkEndStep(type, mes, true)) {
                    break;
                } else if (mes.getRiwValue() != null) {
                    if (updateVal_ViewHandler_CheckEndStep(type, mess_RISO_LN_SSQ, mes.getRiwValue(), ProbeRpeModeLED.NOT_RPE))
                        break;
                }
            }
            checkBTN();
            MeasureSleep.sleep(300);
        }
    }

    /**
     * RISO RCD step: the EMB has its own flow; other meters read RIX at 2600 when an OVERVOLTAGE
     * setting exists and at 5250 otherwise. Unlike the other RISO steps, kontErde here ignores
     * single measurement.
     */
    private void measurement_RisoRCD() throws InterruptedException {
        if (SafetyTestApplication.isSelectedMeterTypeEMB()) {
            measurement_RisoRCD_devEMB();
            return;
        }

        final MeasurementType type = MeasurementType.RISO_RCD;
        measurementsActivity.hideSpinner();

        MeasurementHolder_RISO_RCD mess_RISO_RCD = measurementHolder.getMess_RISO_RCD();
        mess_RISO_RCD.updateViewHandler(measurementsActivity, type);

        // Spannung 2600 oder 5250
        final boolean kontErde = measurementsActivity.getSettings().get(MeasurementSettingType.OVERVOLTAGE) != null;

        final int Spannung = (kontErde ? 2600 : 5250);

        while (true) {
            if (itemIsChanging) {
                MeasureSleep.sleep(300);
                continue;
            }
            MeasureSleep.init();

            if (checkEndStep(type, true)) {
                return;
            }

            final int schalter = Util.PrepareIsoSpannung1500(measurementsActivity, Spannung);
            final GetMeasurementValues_RIX_Message mes = new GetMeasurementValues_RIX_Message(schalter);
            if (sendMessage_waitForResult_checkEndStep(type, mes, true)) {
                return;
            } else if (mes.getRixValue() != null) {
                if (updateVal_ViewHandler_CheckEndStep(type, mess_RISO_RCD, mes.getRixValue(), ProbeRpeModeLED.NOT_RPE))
                    return;
            }

            checkBTN();
            MeasureSleep.sleep(300);
        }
    }

    /**
     * Finish of the RISO RCD test, the same as rcd_FUNK_STOP for the RISO RCD holder: status,
     * PLAY, off picture, STOP and LED.
     */
    private void rcd_RisoRCD_STOP(MeasurementHolder_RISO_RCD mess, TestStatus_RCD.testStatusVal testStatus,  MeasurementType type) throws InterruptedException {
        LogDump.i("PMUB rcd_RisoRCD_STOP testStatus=" + testStatus);
        if (!checkEndStep(type, true)) {
            measurementsActivity.blockButtonPlay(false, testStatus == TestStatus_RCD.testStatusVal.testOK);
            mess.updateResultRCD(testStatus);
        }

        if (!checkEndStep(type, true)) {
            mess.updateViewHandler(measurementsActivity, type);
            measurementsActivity.setGifResource(new int[]{R.drawable.sch_rcd_off});
        }

        if (SafetyTestApplication.isSelectedMeterTypeEMB()) {
            sendMessage_waitForResult_checkEndStep(null, prepare_Message_STOP(), true);
            lastInxFunctionMEB = null;
        }
        else
            sendMessage_waitForResult_checkEndStep(type, prepare_Message_STOP(), true);

        setLED(testStatus == TestStatus_RCD.testStatusVal.testOK ? Message_LED.StateLED.ON : Message_LED.StateLED.BLINK, type);
    }

	/**
	 * EMB RISO RCD test through the _Trenn function, 10 mA or else 30 mA, with the same status
	 * handling as the EMB RCD function test.
	 */
	private void measurement_RisoRCD_devEMB() throws InterruptedException {
		final MeasurementType measurementType = MeasurementType.RISO_RCD;
		int rcdMa;
		if (measurementsActivity.getInSingleMeasurement())
			rcdMa = RcdIDN.get_mA_single(SafetyTestApplication.getLastSingleMessParam());
		else
			rcdMa = RcdIDN.findRcdTypeVal(measurementsActivity.getSettings()).iValue;
		final MeasurementHolder_RISO_RCD mHolder = measurementHolder.getMess_RISO_RCD();
		mHolder.updateViewHandler(measurementsActivity, measurementType);

		final ParamsFunctionMEB paramMEBFunc = (rcdMa == 10) ? ParamsFunctionMEB.MEB_RCD_S_10_Trenn
				: ParamsFunctionMEB.MEB_RCD_S_30_Trenn;
		stepRCD rcdStep = stepRCD.stepINIT;

		GetMeasurementMEBstat lastStat = null;
		long timeLast = System.currentTimeMillis();

		for(;;) {
			if(itemIsChanging) {
				MeasureSleep.sleep(300);
				continue;
			}
			MeasureSleep.init();

			if (checkEndStep(measurementType, true))
				break;
			if (mHolder.inReset()) {
				LogDump.i("PMUB measurement_RisoRCD_devEMB mHolder.inReset");
				mHolder.clearInReset();
				rcdStep = stepRCD.stepINIT;
				if (checkEndStep(measurementType, true))
					break;
			}
			if (rcdStep == stepRCD.stepINIT) {
				measurementsActivity.blockButtonPlay(true, false);
				mHolder.updateResultRCD(TestStatus_RCD.testStatusVal.msgWait);
				if (checkEndStep(measurementType, true))
					break;
				mHolder.updateViewHandler(measurementsActivity, measurementType);
				Thread.sleep(100);
				if (checkEndStep(measurementType, true))
					break;
				if (StartMeasurementMEB(measurementType, paramMEBFunc, true)) {
					Thread.sleep(1000);
					rcdStep = stepRCD.stepTESTON;
				} else {
					rcd_RisoRCD_STOP(mHolder, TestStatus_RCD.testStatusVal.errRCD, measurementType);
					rcdStep = stepRCD.stepSTOP;
				}
				measurementsActivity.hideSpinner();
			} else if (rcdStep == stepRCD.stepTESTON) {
				// check for new messages, until its OK or stuff that requires user-attention
				GetMeasurementMEBret ret = GetMeasurementMEB(measurementType);


				if (!ret.stat.equals(lastStat)) {
					LogDump.i("PMUB measurement_RisoRCD_devEMB stat=" + ret.stat);
					lastStat = ret.stat;
					timeLast = System.currentTimeMillis();
				}

				if (checkEndStep(measurementType, true))
					break;

				if (ret.stat.equals(GetMeasurementMEBstat.MEB_STAT_RCDWaitForSwitch)) {
					if ((System.currentTimeMillis() - timeLast) < 1000)
						mHolder.updateResultRCD(TestStatus_RCD.testStatusVal.msgWait);
					else
						mHolder.updateResultRCD(TestStatus_RCD.testStatusVal.msgToSwitchON);
					if (checkEndStep(measurementType, true))
						break;
					mHolder.updateViewHandler(measurementsActivity, measurementType);
				} else if (ret.stat.equals(GetMeasurementMEBstat.MEB_STAT_OpenRCD)) {
					rcd_RisoRCD_STOP(mHolder, TestStatus_RCD.testStatusVal.msgNotSwitchedON, measurementType);
					rcdStep = stepRCD.stepSTOP;
				} else if (ret.stat.equals(GetMeasurementMEBstat.MEB_STAT_RCDWaitForTrigger)) {
					mHolder.updateResultRCD(TestStatus_RCD.testStatusVal.msgPending);
					if (checkEndStep(measurementType, true))
						break;
					mHolder.updateViewHandler(measurementsActivity, measurementType);
				} else if (ret.stat.equals(GetMeasurementMEBstat.MEB_STAT_OK)) {
					LogDump.i("PMUB measurement_RisoRCD_devEMB RCD tripped OK");
					rcd_RisoRCD_STOP(mHolder, TestStatus_RCD.testStatusVal.testOK, measurementType);
					rcdStep = stepRCD.stepSTOP;
				} else if (ret.stat.equals(GetMeasurementMEBstat.MEB_STAT_NoValue)) {
					mHolder.updateResultRCD(TestStatus_RCD.testStatusVal.msgPending);
					if (checkEndStep(measurementType, true))
						break;
					mHolder.updateViewHandler(measurementsActivity, measurementType);
				} else if (ret.stat.isValue()) {
					LogDump.i("PMUB measurement_RisoRCD_devEMB stepTESTOFF timeout");
					rcd_RisoRCD_STOP(mHolder, TestStatus_RCD.testStatusVal.testF, measurementType);
					rcdStep = stepRCD.stepSTOP;
				} else {
					LogDump.e("PMUB measurement_RisoRCD_devEMB err RCD");
					rcd_RisoRCD_STOP(mHolder, TestStatus_RCD.testStatusVal.errRCD, measurementType);
					rcdStep = stepRCD.stepSTOP;
				}
			} else {
				if (checkEndStep(measurementType, true))
					break;
				mHolder.updateViewHandler(measurementsActivity, measurementType);
			}
			checkBTN();
			MeasureSleep.sleep(300);
		}

		LogDump.i("PMUB measurement_RisoRCD_devEMB END");
		if(rcdStep != stepRCD.stepSTOP) {
			sendMessage_waitForResult_checkEndStep(measurementType, prepare_Message_STOP(), true);
			setLED(Message_LED.StateLED.OFF);
		}
	}

	/**
	 * IB SSQ step: alternates between IP1 and IP2 readings. IP2 values are shown and drive the
	 * LED, while IP1 values go to the holder with canq set. The EMB only waits.
	 */
	private void measurement_IbSSQ() throws InterruptedException {
		final MeasurementType measurementType = MeasurementType.IB_SSQ;
		this.measurementsActivity.hideSpinner();
		final MeasurementHolder_IB_SSQ mHolder = this.measurementHolder.getMess_IB_SSQ();
		mHolder.updateViewHandler(measurementsActivity, measurementType);

		boolean canq = false;
		long last = System.currentTimeMillis();
		for(;;) {
			if(itemIsChanging) {
				MeasureSleep.sleep(300);
				continue;
			}
			if(!SafetyTestApplication.isSelectedMeterTypeEMB())
				if (changedMeasurementInx && inSingleMeasurement) {
					changedMeasurementInx = false;
					sendStpMon();
				}
			MeasureSleep.init();
			if (checkEndStep(measurementType, true))
				break;

			if (!SafetyTestApplication.isSelectedMeterTypeEMB()) {
				boolean gotValue = false;
				// canq selects IP1; false reads IP2.
				if (canq) {
					GetMeasurementValues_IP1_Message message_IP1 = new GetMeasurementValues_IP1_Message();
					if (sendMessage_waitForResult_checkEndStep(measurementType, message_IP1, false))
						break;
					if (this.sendMessage_MustRestartAfterReconnect) {
						this.sendMessage_MustRestartAfterReconnect = false;
						// A reconnect during IP1 marks the index as changed, so single measurement
						// resends STP and MON, and the next reading is IP2.
						changedMeasurementInx = true;
						last = System.currentTimeMillis();
						canq = false;
						continue;
					}

					if (null != message_IP1.getIbValue()) {
						mHolder.updateVal(message_IP1.getIbValue(), canq);
						gotValue = true;
					}
				} else {
					GetMeasurementValues_IP2_Message message_IP2 = new GetMeasurementValues_IP2_Message();
					if (sendMessage_waitForResult_checkEndStep(measurementType, message_IP2, false))
						break;
					if (this.sendMessage_MustRestartAfterReconnect) {
						this.sendMessage_MustRestartAfterReconnect = false;
						last = System.currentTimeMillis();
						continue;
					}

					if (null != message_IP2.getIbValue()) {
						if (checkEndStep(measurementType, true))
							break;
						mHolder.updateVal(message_IP2.getIbValue(), canq);
						if (checkEndStep(measurementType, true))
							break;
						setLED((!mHolder.updateViewHandler(this.measurementsActivity)) ? Message_LED.StateLED.OFF
								: (mHolder.getMeasurementResult() ? Message_LED.StateLED.ON
										: Message_LED.StateLED.BLINK), measurementType);
						gotValue = true;
					}
				}
				// alternate between both readings: after 900 ms with a value, after 1500 ms otherwise
				if (gotValue && (System.currentTimeMillis() - last) >= 900) {
					canq = !canq;
					last = System.currentTimeMillis();
				} else if ((System.currentTimeMillis() - last) >= 1500) {
					canq = !canq;
					last = System.currentTimeMillis();
				}
			}
			checkBTN();
			MeasureSleep.sleep(300);
		}
	}

	/**
	 * IB step: the EMB runs MEB_IB_LN or MEB_IB_NL by polarity, other meters read IPR.
	 */
	private void measurement_IB() throws InterruptedException {
		final MeasurementType measurementType = MeasurementType.IB;
		this.measurementsActivity.hideSpinner();
		final MeasurementHolder_IB mHolder = this.measurementHolder.getMess_IB();
		mHolder.updateViewHandler(measurementsActivity, measurementType);

		// Set to 1 after an EMB error; no EMB reads follow in this step.
		int errWait = 0;

		for(;;) {
			if(itemIsChanging) {
				MeasureSleep.sleep(300);
				continue;
			}
			MeasureSleep.init();
			if (checkEndStep(measurementType, true))
				break;
			if (SafetyTestApplication.isSelectedMeterTypeEMB()) {
				if (errWait == 0) {
					if (StartMeasurementMEB(measurementType,
							lastPolarity_MEB_SE3 ? ParamsFunctionMEB.MEB_IB_NL : ParamsFunctionMEB.MEB_IB_LN, false)) {
						GetMeasurementMEBret ret = GetMeasurementMEB(measurementType);
						if (ret.stat.isSimpleMesERR()) {
							doReset();
							errWait = 1;
							continue;
						} else if (ret.stat.isValue()) {
							if (checkEndStep(measurementType, true))
								break;
							if (updateVal_ViewHandler_CheckEndStep(measurementType, mHolder, ret.val,
									ProbeRpeModeLED.NOT_RPE))
								break;
						}
					} else {
						errWait = 1;
						continue;
					}
				}
			} else {
				GetMeasurementValues_IPR_Message message_IPR = new GetMeasurementValues_IPR_Message();
				if (sendMessage_waitForResult_checkEndStep(measurementType, message_IPR, true))
					break;

				if (null != message_IPR.getIbValue()) {
					if (updateVal_ViewHandler_CheckEndStep(measurementType, mHolder, message_IPR.getIbValue(),
							ProbeRpeModeLED.NOT_RPE))
						break;
				}
			}
			checkBTN();
			MeasureSleep.sleep(300);
		}
	}

	/**
	 * EAWNAT step: the EMB runs the IANW function by polarity; other meters alternate IES and IEQ
	 * after each value, or stay on IES while the profile is pACTIVE.
	 */
	private void measurement_EAWNAT() throws InterruptedException {
		final MeasurementType measurementType = MeasurementType.EAWNAT;
		this.measurementsActivity.hideSpinner();
		final MeasurementHolder_EAWNAT mHolder = this.measurementHolder.getMess_EAWNAT();
		mHolder.updateViewHandler(measurementsActivity, measurementType);

		ConnectionAsyncMessage message;
		boolean measureCurrent = true;
		int errWait = 0;
		for(;;) {
			if(itemIsChanging) {
				MeasureSleep.sleep(300);
				continue;
			}
			MeasureSleep.init();
			if (checkEndStep(measurementType, true))
				break;

			if (SafetyTestApplication.isSelectedMeterTypeEMB()) {
				if (errWait == 0) {
					if (StartMeasurementMEB(measurementType, lastPolarity_MEB_SE3 ? ParamsFunctionMEB.MEB_IANW_NL
							: ParamsFunctionMEB.MEB_IANW_LN, false)) {
						GetMeasurementMEBret ret = GetMeasurementMEB(measurementType);
						if (ret.stat.isSimpleMesERR()) {
							doReset();
							errWait = 1;
							continue;
						} else if (ret.stat.isValue()) {
							if (checkEndStep(measurementType, true))
								break;
							if (updateVal_ViewHandler_CheckEndStep(measurementType, mHolder, ret.val,
									ProbeRpeModeLED.NOT_RPE))
								break;
						}
					} else {
						errWait = 1;
						continue;
					}
				}
			} else {

				if (this.changedMeasurementInx && this.inSingleMeasurement) {
					this.changedMeasurementInx = false;
					sendStpMon();
				}

				if (measureCurrent)
					message = new GetMeasurementValues_IES_Message();
				else
					message = new GetMeasurementValues_IEQ_Message();

				if (sendMessage_waitForResult_checkEndStep(measurementType, message, true))
					break;

				if (null != message.getValue()) {
					if (updateVal_ViewHandler_CheckEndStep(measurementType, mHolder, message.getValue(),
							ProbeRpeModeLED.NOT_RPE))
						break;
					if (!SafetyTestApplication.getLastProfileType().pACTIVE)
						measureCurrent = !measureCurrent;
				}
			}
			checkBTN();
			MeasureSleep.sleep(300);
		}
	}

	/**
	 * IDIFF step: the EMB runs ISL_DIFF by polarity, other meters take the Id of an MNS reading.
	 */
	private void measurement_IDIFF() throws InterruptedException {
		final MeasurementType measurementType = MeasurementType.IDIFF;
		this.measurementsActivity.hideSpinner();
		final MeasurementHolder_IDIFF mHolder = this.measurementHolder.getMess_IDIFF();
		mHolder.updateViewHandler(measurementsActivity, measurementType);

		int errWait = 0;
		for(;;) {
			if(itemIsChanging) {
				MeasureSleep.sleep(300);
				continue;
			}
			MeasureSleep.init();
			if (checkEndStep(measurementType, true))
				break;
			if (SafetyTestApplication.isSelectedMeterTypeEMB()) {
				if (errWait == 0) {
					if (StartMeasurementMEB(measurementType, lastPolarity_MEB_SE3 ? ParamsFunctionMEB.MEB_ISL_DIFF_NL
							: ParamsFunctionMEB.MEB_ISL_DIFF_LN, false)) {
						GetMeasurementMEBret ret = GetMeasurementMEB(measurementType);
						if (ret.stat.isSimpleMesERR()) {
							doReset();
							errWait = 1;
							continue;
						} else if (ret.stat.isValue()) {
							if (checkEndStep(measurementType, true))
								break;
							if (updateVal_ViewHandler_CheckEndStep(measurementType, mHolder, ret.val,
									ProbeRpeModeLED.NOT_RPE))
								break;
						}
					} else {
						errWait = 1;
						continue;
					}
				}
			} else {

				GetMeasurementValues_MNS_Message message_MNS = new GetMeasurementValues_MNS_Message();

				if (sendMessage_waitForResult_checkEndStep(measurementType, message_MNS, true))
					break;

				if (null != message_MNS.getId())
					if (updateVal_ViewHandler_CheckEndStep(measurementType, mHolder,
							message_MNS.getId(), ProbeRpeModeLED.NOT_RPE))
						break;
			}
			checkBTN();
			MeasureSleep.sleep(300);
		}
	}

    /**
     * VERDR step with three paths. The SE3 evaluates MES!EL2 once per start; without RPO on 1ST
     * meters RIV is read after UP0 and, after a failed reading where the polarity option allows,
     * once more after UP1; with RPO the RCD must be on before RPO is read once and mains goes off
     * with MOF. The EMB only waits.
     */
    private void measurement_Verdr() throws InterruptedException {
        final MeasurementType currentMeasurementType = MeasurementType.VERDR;
        this.measurementsActivity.hideSpinner();
        final boolean rpoFor1ST = SafetyTestApplication.useRPOfor1ST();
        final MeasurementHolder_VERDR mh = this.measurementHolder.getMess_VERDR();
        mh.updateViewHandler(this.measurementsActivity, currentMeasurementType);
        int step = 0;
        // true while the meter still has to be switched off with MOF
        boolean needStopWait = false;
        // SE3: true once the answer is shown, so no new MES!EL2 is sent until a reset or
        // reconnect.
        boolean needMonMeterInit = false;
        // Logs the RCD-not-on message once per start.
        boolean needMon_notYetLoggedMessage = false;
        while (true) {
            if (this.itemIsChanging) {
                MeasureSleep.sleep(300);
                continue;
            }

            if (SafetyTestApplication.isSelectedMeterTypeSE3()) {
                if (mh.inReset() || sendMessage_MustRestartAfterReconnect) {
                    sendMessage_MustRestartAfterReconnect = false;
                    mh.clearInReset();
                    needMonMeterInit = false;
                }
            }

            this.MeasureSleep.init();
            if (this.checkEndStep(currentMeasurementType, true)) {
                break;
            }

            if (SafetyTestApplication.isSelectedMeterTypeEMB()) {
                this.checkBTN();
                this.MeasureSleep.sleep(300);
                continue;
            }

            if (SafetyTestApplication.isSelectedMeterTypeSE3()) {
                if (needMonMeterInit) {
                    this.checkBTN();
                    MeasureSleep.sleep(300);
                    continue;
                }

                if (sendMessageStopSE3(currentMeasurementType, true, true)) {
                    return;
                }

                LogDump.i("PMUB Verdr init");

                Message_SE3_CMD msg = new Message_SE3_CMD("MES!EL2", 3500, true);
                if (this.sendMessage_waitForResult_checkEndStep(currentMeasurementType, msg, true)) {
                    break;
                }

                Double doubleVal = null;
                String msgRes = msg.getAnswerString();
                // EL2=00, 04 and 01 map to 1.0, 0.0 and -1.0, logged as OK, OPEN and SHORT; any
                // other answer gives no value.
                if (msgRes.contains("EL2=00")) {
                    doubleVal = 1.0d;
                    LogDump.i("PMUB Verdr OK");

                } else if (msgRes.contains("EL2=04")) {
                    doubleVal = 0.d;
                    LogDump.i("PMUB Verdr OPEN");

                } else if (msgRes.contains("EL2=01")) {
                    doubleVal = -1.d;
                    LogDump.i("PMUB Verdr SHORT");

                } else {
                    LogDump.e("PMUB Verdr err unknown");
                }

                // Unless the value ended the step, the answer stays shown and the SE3 is not asked
                // again.
                if ((doubleVal == null || !updateVal_ViewHandler_CheckEndStep(
                            currentMeasurementType, mh, doubleVal, ProbeRpeModeLED.NOT_RPE))
                        && !this.checkEndStep(currentMeasurementType, true)) {
                    if (mh.getMeasurementResult()) {
                        mh.updateViewHandler(this.measurementsActivity, currentMeasurementType);
                    }

                    needMonMeterInit = true;
                    this.checkBTN();
                    this.MeasureSleep.sleep(300);
                    continue;
                }

                break;
            }

            // !rpoFor1ST ...
            if (!rpoFor1ST) {
                ConnectionAsyncMessage msg;

                // A reset from doReset restarts at step 0.
                if (this.resetExecuted.compareAndSet(true, false)) {
                    LogDump.i("PMUB measurementVerdr reset done");
                    step = 0;
                }

                // (int)(3.5 * 1500) is the code 5250.
                int spannung = Util.PrepareIsoSpannung1500(this.measurementsActivity, (int)(3.5 * 1500));

                LogDump.i("PMUB measurementVerdr step = " + step);

                // Step 0: 1LT meters send STP, RIV and UP0 with pauses, others UP0 alone.
                if (step == 0) {
                    if (SafetyTestApplication.isSelectedMeterTypeFamily1LT()) {
                        msg = prepare_Message_STOP();
                        if (this.sendMessage_waitForResult_checkEndStep(currentMeasurementType, msg, true)) {
                            break;
                        }

                        Thread.sleep(200);

                        msg = new GetMeasurementValues_RIV_Message(spannung);

                        if (this.sendMessage_waitForResult_checkEndStep(currentMeasurementType, msg, true)) {
                            break;
                        }

                        Thread.sleep(500);

                        msg = new Message_UP0();

                        if (this.sendMessage_waitForResult_checkEndStep(currentMeasurementType, msg, true)) {
                            break;
                        }

                        step = 1;
                        
                    } else {
                        msg = new Message_UP0();

                        if (this.sendMessage_waitForResult_checkEndStep(currentMeasurementType, msg, true)) {
                            break;
                        }

                        step = 1;
                    }

                } else if ((step == 1) || (step == 3)) {
                    msg = new GetMeasurementValues_RIV_Message(spannung);

                    if (this.sendMessage_waitForResult_checkEndStep(currentMeasurementType, msg, true)) {
                        break;
                    }

                    Double rivValue = ((GetMeasurementValues_RIV_Message)msg).getRivValue();
                    if (rivValue == null) {
                        this.checkBTN();
                        this.MeasureSleep.sleep(300);
                        continue;
                    }

                    if (updateVal_ViewHandler_CheckEndStep(
                            currentMeasurementType, mh, rivValue, ProbeRpeModeLED.NOT_RPE)) {
                        break;
                    }

                    // Only a failed first reading moves on to the reversed polarity, and only
                    // without three-phase testing and with getVerdrPolarityON.
                    if ((step != 1) || (mh.getVal() == null) || mh.getMeasurementResult()
                            || SafetyTestApplication.getLastTESTING_3PH() 
                            || !SafetyTestApplication.getVerdrPolarityON()) {
                        this.checkBTN();
                        this.MeasureSleep.sleep(300);
                        continue;
                    }

                    if (this.checkEndStep(currentMeasurementType, true)) {
                        break;
                    }

                    // Polarität nicht OK
                    mh.doReset();

                    if (this.checkEndStep(currentMeasurementType, true)) {
                        break;
                    }

                    // Step 2 sends UP1; step 3 then reads RIV again with no further change of
                    // polarity.
                    step = 2;

                } else { // step == 2 ...

                    msg = new Message_UP1();

                    if (this.sendMessage_waitForResult_checkEndStep(currentMeasurementType, msg, false)) {
                        break;
                    }

                    // A reconnect during UP1 restarts from step 0.
                    if (this.sendMessage_MustRestartAfterReconnect) {
                        this.sendMessage_MustRestartAfterReconnect = false;
                        step = 0;
                        continue;
                    }

                    step = 3;
                }

                this.checkBTN();
                this.MeasureSleep.sleep(300);
                continue;
            }

            if (this.resetExecuted.compareAndSet(true, false)) {
                LogDump.i("PMUB measurementVerdr reset done");
                step = 0;
            }

            // RPO path, step 0: MOF if mains was left on, then STOP, RCD and a wait for the RCD.
            if (step == 0) {
                if (needStopWait) {
                    if (this.sendMessage_waitForResult_checkEndStep(currentMeasurementType, new Message_MOF(), false)) {
                        return;
                    }
                    Thread.sleep(1000);

                    needStopWait = false;
                }

                if (this.sendMessage_waitForResult_checkEndStep(currentMeasurementType, prepare_Message_STOP(), false)) {
                    return;
                }

                Thread.sleep(500);
                if (this.sendMessage_waitForResult_checkEndStep(currentMeasurementType, new Message_RCD(), false)) {
                    return;
                }

                Thread.sleep(1000);
                if (this.checkEndStep(currentMeasurementType, true)) {
                    break;
                }

                step = 1;
                needMon_notYetLoggedMessage = false;
            }

            if (step == 1) {
                final GetMeasurementValues_RCT_Message msgRct = new GetMeasurementValues_RCT_Message();
                if (this.sendMessage_waitForResult_checkEndStep(currentMeasurementType, msgRct, false)) {
                    break;
                }

                if (this.sendMessage_MustRestartAfterReconnect) {
                    this.sendMessage_MustRestartAfterReconnect = false;
                    mh.doReset();
                    continue;
                }

                if (msgRct.getRctValue().equals(GetMeasurementValues_RCT_Message.resStatusVal.resON)) {
                    LogDump.i("PMUB measurementVerdr RCD is ON");
                    step = 2;
                } else if (!needMon_notYetLoggedMessage) {
                    LogDump.i("PMUB measurementVerdr RCD is not yet ON...");
                    needMon_notYetLoggedMessage = true;
                }
            }

            if (step != 2) {
                this.checkBTN();
                this.MeasureSleep.sleep(300);
                continue;
            }

            final GetMeasurementValues_RPO_Message msgRpo = new GetMeasurementValues_RPO_Message();
            // needStopWait true: mains may still be on, so MOF follows after the loop.
            if (this.sendMessage_waitForResult_checkEndStep(currentMeasurementType, msgRpo, true)) {
                needStopWait = true;
                break;
            }

            if (this.sendMessage_MustRestartAfterReconnect) {
                this.sendMessage_MustRestartAfterReconnect = false;
                mh.doReset();
                needStopWait = true;
                continue;
            }

            if (msgRpo.getRpoValue() != null) {
                if (updateVal_ViewHandler_CheckEndStep(
                        currentMeasurementType, mh, msgRpo.getRpoValue(), ProbeRpeModeLED.NOT_RPE)) {
                    needStopWait = true;
                    break;
                }

                // After one RPO value mains goes off, and step 3 only refreshes the view.
                if (this.sendMessage_waitForResult_checkEndStep(currentMeasurementType, new Message_MOF(), false)) {
                    return;
                }

                Thread.sleep(1000);

                needStopWait = false;
                step = 3;

            } else {
                needStopWait = true;
            }

            if (step != 3) {
                this.checkBTN();
                this.MeasureSleep.sleep(300);
                continue;
            }

            if (this.checkEndStep(currentMeasurementType, true)) {
                break;
            }

            mh.updateViewHandler(this.measurementsActivity, currentMeasurementType);

            this.checkBTN();
            this.MeasureSleep.sleep(300);
        }

        // MOF goes through sendSimpleCmd because the step has ended and the step check would hold
        // back a send through the usual method.
        if (!needStopWait) {
            return;
        }

        this.sendSimpleCmd(new Message_MOF());

        Thread.sleep(1000);
    }

    /**
     * Sends one message and waits for it, with no retry, reconnect or step check; errors are only
     * printed.
     */
    private void sendSimpleCmd(final ConnectionAsyncMessage msg) {
        try {
            final ThreadBlockingMessageWrapper tbmw = new ThreadBlockingMessageWrapper(msg);
            LogDump.i("PMUB sendSimpleCmd sending message " + tbmw.getCmdText());
            ConnectionAdapter.AddMessageToSendQueue(tbmw);

            try {
                tbmw.await();

            } catch (final InterruptedException ex) {
            }

        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * USB step on 1ST meters: MON and one USO on the first pass, then USD readings; other meters
     * only wait.
     */
    private void measurement_USB() throws InterruptedException {
        final MeasurementType currentMeasurementType = MeasurementType.USB;
        this.measurementsActivity.hideSpinner();
        final MeasurementHolder_USB mh = this.measurementHolder.getMess_USB();
        mh.updateViewHandler(this.measurementsActivity, currentMeasurementType);
        boolean notYetInUSO = true;
        while (true) {
            if (this.itemIsChanging) {
                MeasureSleep.sleep(300);
                continue;
            }
            this.MeasureSleep.init();

            if (this.checkEndStep(currentMeasurementType, true)) {
                break;
            }

            if (!SafetyTestApplication.isSelectedMeterTypeFamily1ST()) {
                // nothing to poll for other meter types
            } else {
                ConnectionAsyncMessage msg;
                if (notYetInUSO) {
                    msg = new Message_MON();
                    if (this.sendMessage_waitForResult_checkEndStep(null, msg, true)) {
                        return;
                    }

                    Thread.sleep(200);

                    msg = new GetMeasurementValues_USO_Message();
                    if (this.sendMessage_waitForResult_checkEndStep(currentMeasurementType, msg, true)) {
                        return;
                    }

                    notYetInUSO = false;
                }

                msg = new GetMeasurementValues_USD_Message();
                if (this.sendMessage_waitForResult_checkEndStep(currentMeasurementType, msg, true)) {
                    break;
                }

                if (((GetMeasurementValues_USD_Message) msg).getUsdValue() != null
                        && updateVal_ViewHandler_CheckEndStep(currentMeasurementType, mh,
                                        ((GetMeasurementValues_USD_Message) msg).getUsdValue(), ProbeRpeModeLED.NOT_RPE)) {
                    break;
                }
            }

            this.checkBTN();
            this.MeasureSleep.sleep(300);
        }
    }

    /**
     * Same flow as the USB step, for the U12V holder.
     */
    private void measurement_U12V() throws InterruptedException {
        final MeasurementType currentMeasurementType = MeasurementType.U12V;
        this.measurementsActivity.hideSpinner();
        final MeasurementHolder_U12V mh = this.measurementHolder.getMess_U12V();
        mh.updateViewHandler(this.measurementsActivity, currentMeasurementType);

        boolean notYetInUSO = true;
        while (true) {
            if (this.itemIsChanging) {
                MeasureSleep.sleep(300);
                continue;
            }
            this.MeasureSleep.init();

            if (this.checkEndStep(currentMeasurementType, true)) {
                break;
            }

            if (!SafetyTestApplication.isSelectedMeterTypeFamily1ST()) {
                // nothing to poll for other meter types
            } else {
                ConnectionAsyncMessage msg;
                if (notYetInUSO) {
                    msg = new Message_MON();
                    if (this.sendMessage_waitForResult_checkEndStep(null, msg, true)) {
                        return;
                    }

                    Thread.sleep(200);

                    msg = new GetMeasurementValues_USO_Message();
                    if (this.sendMessage_waitForResult_checkEndStep(currentMeasurementType, msg, true)) {
                        return;
                    }

                    notYetInUSO = false;
                }

                msg = new GetMeasurementValues_USD_Message();
                if (this.sendMessage_waitForResult_checkEndStep(currentMeasurementType, msg, true)) {
                    break;
                }

                if (((GetMeasurementValues_USD_Message) msg).getUsdValue() != null
                        && updateVal_ViewHandler_CheckEndStep(currentMeasurementType, mh,
                                        ((GetMeasurementValues_USD_Message) msg).getUsdValue(), ProbeRpeModeLED.NOT_RPE)) {
                    break;
                }
            }

            this.checkBTN();
            this.MeasureSleep.sleep(300);
        }
    }

    /**
     * IEA step: IEL readings on every meter but the EMB.
     */
    private void measurement_IEA() throws InterruptedException {
        final MeasurementType currentMeasurementType = MeasurementType.IEA;
        this.measurementsActivity.hideSpinner();
        final MeasurementHolder_IEA mh = this.measurementHolder.getMess_IEA();
        mh.updateViewHandler(this.measurementsActivity, currentMeasurementType);
        while (true) {
            if (this.itemIsChanging) {
                MeasureSleep.sleep(300);
                continue;
            }
            this.MeasureSleep.init();

            if (this.checkEndStep(currentMeasurementType, true)) {
                break;
            }

            if (SafetyTestApplication.isSelectedMeterTypeEMB()) {
                // nothing to poll for this meter type
            } else {
                final GetMeasurementValues_IEL_Message msg = new GetMeasurementValues_IEL_Message();
                if (this.sendMessage_waitForResult_checkEndStep(currentMeasurementType, msg, true)) {
                    break;
                }

                if (msg.getIelValue() != null
                        && updateVal_ViewHandler_CheckEndStep(currentMeasurementType, mh,
                                        msg.getIelValue(), ProbeRpeModeLED.NOT_RPE)) {
                    break;
                }
            }

            this.checkBTN();
            this.MeasureSleep.sleep(300);
            continue;
        }
    }

    /**
     * RPE readings for the caravan types on 1ST meters, turning 10 A on only for single readings
     * on the chassis. Other meters return at once, and the run loop calls again after its pause
     * until the item changes.
     */
    private void measurement_RPE_Caravan(final MeasurementType currentMeasurementType)
            throws InterruptedException {
        this.measurementsActivity.hideSpinner();
        long lastTimeover3Ohms200mA = System.currentTimeMillis();
        final MeasurementResultHolder mh = this.measurementHolder.getResultHolder(currentMeasurementType);
        final boolean Chassis = currentMeasurementType.equals(MeasurementType.RPE_Chassis);
        boolean notYetInRSO = true;
        while (true) {
            if (this.itemIsChanging) {
                MeasureSleep.sleep(300);
                continue;
            }
            this.MeasureSleep.init();

            if (this.checkEndStep(currentMeasurementType, true)) {
                break;
            }

            if (!SafetyTestApplication.isSelectedMeterTypeFamily1ST()) {
                return;
            }

            if (notYetInRSO) {
                ConnectionAsyncMessage msg;
                // RPE_Loop first sends STOP, RSL and, unless emulating MHT, KLO, once per entry.
                if (currentMeasurementType.equals(MeasurementType.RPE_Loop)) {
                    msg = this.prepare_Message_STOP();
                    this.sendMessage_waitForResult_checkEndStep(currentMeasurementType, msg, true);

                    Thread.sleep(200);

                    msg = new GetMeasurementValues_RSL_Message();
                    if (this.sendMessage_waitForResult_checkEndStep(currentMeasurementType, msg, true)) {
                        break;
                    }

                    Thread.sleep(100);

                    if (this.checkEndStep(currentMeasurementType, true)) {
                        break;
                    }

                    if (!SafetyTestApplication.getEmul_1ST_to_MHT()) {
                        msg = new Message_KLO();
                        if (this.sendMessage_waitForResult_checkEndStep(currentMeasurementType, msg, true)) {
                            break;
                        }

                        Thread.sleep(100);
                    }

                    if (this.checkEndStep(currentMeasurementType, true)) {
                        break;
                    }
                }

                notYetInRSO = false;
            }

            final boolean ohm_200mA = SafetyTestApplication.getRpe10A() && SafetyTestApplication.getCalibrationRpe_RSL_10A() < 0;
            this.measurementsActivity.checkCalibrationWarning(null, ohm_200mA);
            SafetyTestApplication.setCalibrationRpe_curr(SafetyTestApplication.getRpe10A()
                    ? SafetyTestApplication.getCalibrationRpe_RSL_10A() : SafetyTestApplication.getCalibrationRpe_RSL_200());

            ConnectionAsyncMessage msg = new GetMeasurementValues_RSL_Message();
            if (this.sendMessage_waitForResult_checkEndStep(currentMeasurementType, msg, true)) {
                break;
            }
            if (SafetyTestApplication.getRpe10A()) {
                lastTimeover3Ohms200mA = System.currentTimeMillis();
            }
            // 10 A is switched on again only for a chassis value in range more than 2 s after it was last used
            SafetyTestApplication.setRpe10A(false);
            if (((GetMeasurementValues_RSL_Message) msg).getValue() != null) {
                final double rslValue = ((GetMeasurementValues_RSL_Message) msg).getValue();
                if (updateVal_ViewHandler_CheckEndStep(
                        currentMeasurementType, mh, rslValue, ProbeRpeModeLED.PROBE_RPE)) {
                    break;
                }

                // Example: a chassis reading of 1.2 taken more than 2 s after the last 10 A
                // reading, or after the step began, turns 10 A on for the next reading; that
                // reading resets the timer and 10 A goes off again, so it comes at most about
                // every 2 s.
                if (Chassis && (rslValue > 0.3) && (rslValue < 4.0)
                        && ((System.currentTimeMillis() - lastTimeover3Ohms200mA) > (2 * 1000))) {
                    SafetyTestApplication.setRpe10A(true);
                }
            }

            this.checkBTN();
            this.MeasureSleep.sleep(300);
        }

        // STOP with null type when 10 A was used or the step was RPE_Loop.
        if (SafetyTestApplication.getRpe10A_used() ||
                currentMeasurementType.equals(MeasurementType.RPE_Loop)) {
            this.sendMessage_waitForResult_checkEndStep(null, prepare_Message_STOP(), true);
        }
    }

    /**
     * Diese enum dient zum Steuern der Schritte vom Safety FKT-SE3
     */
    enum measurement_Funk_stepSE3 {
        /**
         * INIT_KK and CHECK_EA run a circuit check; PREPARE and MEASURE start and repeat the
         * readings.
         */
        stepSE3_INIT_KK,
        stepSE3_CHECK_EA,
        stepSE3_PREPARE,
        stepSE3_MEASURE;
    }

    /**
     * Diese enum dient zum Steuern der Schritte beim Messen vom Safety FKT-SE3
     */
    enum measurement_Funk_subStepSE3 {
        /**
         * Per group: _0 sends the MES! command and switches mains on, and _1 to _3 take three
         * readings before the next group.
         */
        stepSE3_MEASURE_ISO_0,
        stepSE3_MEASURE_ISO_1,
        stepSE3_MEASURE_ISO_2,
        stepSE3_MEASURE_ISO_3,
        stepSE3_MEASURE_IAT3_0,
        stepSE3_MEASURE_IAT3_1,
        stepSE3_MEASURE_IAT3_2,
        stepSE3_MEASURE_IAT3_3,
        stepSE3_MEASURE_NETZ_0,
        stepSE3_MEASURE_NETZ_1,
        stepSE3_MEASURE_NETZ_2,
        stepSE3_MEASURE_NETZ_3;
    }

    /**
     * Diese enum dient zum Steuern der MEB bei der Funkposition und den verschiedenen Messungen -
     * in der Reihenfolge wie Messungen durchgeführt werden
     */
    enum measurement_Funk_stepEMB {
        stepEMB_U,
        stepEMB_I,
        stepEMB_P,
        stepEMB_It,
        stepEMB_Id;
    }

    /**
     * FUNK step: the EMB cycles through U, I, P and, where used, It and Id one function at a time;
     * the SE3 checks KK, then cycles through ISO, IAT3 and NETZ readings; 3PHASE meters read MNS3,
     * others MNS. A total power below 3 for more than 2 s shows the power picture.
     */
    private void measurement_Funk() throws InterruptedException {
        final MeasurementType measurementType = MeasurementType.FUNK;
        // Last check_SE3_KK_EA result, read after the loop to pick an error message.
        int endCheck = -1;

        measurementsActivity.hideSpinner();
        final MeasurementHolder_FUNK mess_FUNK = measurementHolder.getMess_FUNK();
        mess_FUNK.updateViewHandler(measurementsActivity, measurementType);

        // Reihenfolge der Messungen mit der MEB
        measurement_Funk_stepEMB lstMeasure_MsteckEnum = measurement_Funk_stepEMB.stepEMB_U;
        if (SafetyTestApplication.isSelectedMeterTypeEMB()) {
            if (lastPolarity_MEB_SE3) {
                if (mess_FUNK.getUseIt()) {
                    lstMeasure_MsteckEnum = measurement_Funk_stepEMB.stepEMB_It;
                } else if (mess_FUNK.getUseId()) {
                    lstMeasure_MsteckEnum = measurement_Funk_stepEMB.stepEMB_Id;
                }
            }
        }
        // nach der letzten Messung wird wieder hier begonnen
        final measurement_Funk_stepEMB firstMeasure_MsteckEnum = lstMeasure_MsteckEnum;

        // es wird immer mit dem ersten Schritt angefangen
        measurement_Funk_stepSE3 stepMsteckBuchseSE3Enum = measurement_Funk_stepSE3.stepSE3_INIT_KK;
        measurement_Funk_subStepSE3 subStepMesSE3Enum = measurement_Funk_subStepSE3.stepSE3_MEASURE_ISO_0;
        long lastMeassureBlink = System.currentTimeMillis();
        final int timeTillBlink = 2000;
        boolean Run_kbd_init = true;
        // nach einem Fehler beim Start der MEB wird keine weitere MEB Messung gestartet
        boolean startMEBfailed = false;

        while (true) {

            // solange ein Wechsel läuft, nur warten
            if (itemIsChanging) {
                MeasureSleep.sleep(300);
                continue;
            }

            // SE3 nach Start, Reset oder Reconnect neu vorbereiten
            if (SafetyTestApplication.isSelectedMeterTypeSE3()) {
                // SE3: first pass and reconnect restart at the KK check, a holder reset at
                // PREPARE.
                if (Run_kbd_init || mess_FUNK.inReset() || sendMessage_MustRestartAfterReconnect) {
                	if (Run_kbd_init || sendMessage_MustRestartAfterReconnect) {
                		stepMsteckBuchseSE3Enum = measurement_Funk_stepSE3.stepSE3_INIT_KK;
                	} else {
                		stepMsteckBuchseSE3Enum = measurement_Funk_stepSE3.stepSE3_PREPARE;
                	}
                	sendMessage_MustRestartAfterReconnect = false;
                    mess_FUNK.clearInReset();
                    Run_kbd_init = false;
                }

            }

            MeasureSleep.init();

            if (checkEndStep(measurementType, true)) break;

            if (SafetyTestApplication.isSelectedMeterTypeEMB()) {
                if (!startMEBfailed) {
                    ParamsFunctionMEB CurrentInxFunctionMEBtmp = ParamsFunctionMEB.MEB_U;
                    measurement_Funk_stepEMB lstMeasure_MsteckEnumNext = measurement_Funk_stepEMB.stepEMB_I;

                    // Function and next stage for each stage; the next stage becomes current only
                    // when the holder accepted the value.
                    if (lstMeasure_MsteckEnum == measurement_Funk_stepEMB.stepEMB_U) {
                        CurrentInxFunctionMEBtmp = ParamsFunctionMEB.MEB_U;
                        lstMeasure_MsteckEnumNext = measurement_Funk_stepEMB.stepEMB_I;
                    } else if (lstMeasure_MsteckEnum == measurement_Funk_stepEMB.stepEMB_I) {
                        CurrentInxFunctionMEBtmp = ParamsFunctionMEB.MEB_I;
                        lstMeasure_MsteckEnumNext = measurement_Funk_stepEMB.stepEMB_P;
                    } else if (lstMeasure_MsteckEnum == measurement_Funk_stepEMB.stepEMB_P) {
                        CurrentInxFunctionMEBtmp = ParamsFunctionMEB.MEB_P;
                        if (mess_FUNK.getUseIt()) {
                            lstMeasure_MsteckEnumNext = measurement_Funk_stepEMB.stepEMB_It;
                        } else if (mess_FUNK.getUseId()) {
                            lstMeasure_MsteckEnumNext = measurement_Funk_stepEMB.stepEMB_Id;
                        } else {
                            lstMeasure_MsteckEnumNext = firstMeasure_MsteckEnum;
                        }
                    } else if (lstMeasure_MsteckEnum == measurement_Funk_stepEMB.stepEMB_It) {
                        if (lastPolarity_MEB_SE3)
                            CurrentInxFunctionMEBtmp = ParamsFunctionMEB.MEB_IB_NL;
                        else
                            CurrentInxFunctionMEBtmp = ParamsFunctionMEB.MEB_IB_LN;
                        if (mess_FUNK.getUseId()) {
                            lstMeasure_MsteckEnumNext = measurement_Funk_stepEMB.stepEMB_Id;
                        } else {
                            lstMeasure_MsteckEnumNext = firstMeasure_MsteckEnum;
                        }
                    } else if (lstMeasure_MsteckEnum == measurement_Funk_stepEMB.stepEMB_Id) {
                        if (lastPolarity_MEB_SE3)
                            CurrentInxFunctionMEBtmp = ParamsFunctionMEB.MEB_ISL_DIFF_NL;
                        else
                            CurrentInxFunctionMEBtmp = ParamsFunctionMEB.MEB_ISL_DIFF_LN;
                        lstMeasure_MsteckEnumNext = firstMeasure_MsteckEnum;
                    }

                    final ParamsFunctionMEB CurrentInxFunctionMEB = CurrentInxFunctionMEBtmp;
                    if (!StartMeasurementMEB(measurementType, CurrentInxFunctionMEB, false)) {
                        startMEBfailed = true;
                        continue;
                    }

                    GetMeasurementMEBret endCheckMEB = GetMeasurementMEB(measurementType);

                    if (endCheckMEB.stat.isSimpleMesERR()) {
                        doReset();
                        startMEBfailed = true;
                        continue;
                    }

                    if (endCheckMEB.stat.isValue()) {
                        if (checkEndStep(measurementType, true)) break;
                        final Double[] dummyArray = {null, null, null};
                        final boolean isUpdated =
                                lstMeasure_MsteckEnum == measurement_Funk_stepEMB.stepEMB_U
                                        ? mess_FUNK.updateValues(endCheckMEB.val, null, null, null, null) :
                                        lstMeasure_MsteckEnum == measurement_Funk_stepEMB.stepEMB_I
                                                ? mess_FUNK.updateValues(null, endCheckMEB.val, null, null, null) :
                                                lstMeasure_MsteckEnum == measurement_Funk_stepEMB.stepEMB_P
                                                        ? mess_FUNK.updateValues(null, null, endCheckMEB.val, null, null) :
                                                        lstMeasure_MsteckEnum == measurement_Funk_stepEMB.stepEMB_It
                                                                ? mess_FUNK.updateValues(dummyArray, dummyArray, dummyArray, endCheckMEB.val, null)
                                                                :
                                                                mess_FUNK.updateValues(dummyArray, dummyArray, dummyArray, null, endCheckMEB.val);

                        if (checkEndStep(measurementType, true)) break;
                        setLED(!mess_FUNK.updateViewHandler(measurementsActivity) ?
                                        Message_LED.StateLED.OFF :
                                        mess_FUNK.getMeasurementResult() ?
                                                Message_LED.StateLED.ON :
                                                Message_LED.StateLED.BLINK
                                ,
                                measurementType);

                        // P stage: below 3 for more than 2 s shows sch_on_pwr; 3 or more resets
                        // the timer and hides it.
                        if (lstMeasure_MsteckEnum == measurement_Funk_stepEMB.stepEMB_P) {
                            if (endCheckMEB.val < 3) {
                                if (System.currentTimeMillis() - lastMeassureBlink > timeTillBlink) {
                                    measurementsActivity.setGifResource(new int[]{R.drawable.sch_on_pwr});
                                }
                            } else {
                                lastMeassureBlink = System.currentTimeMillis();
                                measurementsActivity.setGifResource(null);
                            }
                        }
                        if (isUpdated)
                            lstMeasure_MsteckEnum = lstMeasure_MsteckEnumNext;
                    }
                }
            } else if (SafetyTestApplication.isSelectedMeterTypeSE3()) {

                if (stepMsteckBuchseSE3Enum == measurement_Funk_stepSE3.stepSE3_INIT_KK
                        || stepMsteckBuchseSE3Enum == measurement_Funk_stepSE3.stepSE3_CHECK_EA) {
                    // Circuit check with the KK limit, above 0.0, or the EA limit, at most 0.015;
                    // a failed check ends the step.
                    if (sendMessageStopSE3(measurementType, true, true))
                        return;

                    if (stepMsteckBuchseSE3Enum == measurement_Funk_stepSE3.stepSE3_INIT_KK) {
                        endCheck = check_SE3_KK_EA(measurementType, "MES!KK", "KK", 0., null);
                    } else {
                        endCheck = check_SE3_KK_EA(measurementType, "MES!EA2", " EA", null, 0.015d);
                    }
                    if (endCheck <= 0 || sendMessageStopSE3(measurementType, true, true)) {
                        break;
                    }
                    stepMsteckBuchseSE3Enum = measurement_Funk_stepSE3.stepSE3_PREPARE;
                    continue;
                } else if (stepMsteckBuchseSE3Enum == measurement_Funk_stepSE3.stepSE3_PREPARE) {
                    // PREPARE restarts the measurement cycle at ISO_0.
                    stepMsteckBuchseSE3Enum = measurement_Funk_stepSE3.stepSE3_MEASURE;
                    subStepMesSE3Enum = measurement_Funk_subStepSE3.stepSE3_MEASURE_ISO_0;
                    continue;
                } else if (stepMsteckBuchseSE3Enum == measurement_Funk_stepSE3.stepSE3_MEASURE) {
                    // Aktualisiere die ISO Widerstandsmessung
                    if (mess_FUNK.getUseIt()) {
                        // ISO
                        if (subStepMesSE3Enum == measurement_Funk_subStepSE3.stepSE3_MEASURE_ISO_0) {
                            final Message_SE3_CMD getMeasurementValues_se3_wer_message = new Message_SE3_CMD("MES!ISO");
                            if (sendMessage_waitForResult_checkEndStep(measurementType, getMeasurementValues_se3_wer_message, true))
                                break;
                            if (getMeasurementValues_se3_wer_message.getResultOK()) {
                                if (!setMainsOnSE3toDevice(measurementType)) {
                                    viewHandlerToast(R.string.errShortCircuit, true);
                                    break;
                                }
                                subStepMesSE3Enum = measurement_Funk_subStepSE3.stepSE3_MEASURE_ISO_1;
                            } else {
                                MeasureSleep.sleep(300);
                                continue;
                            }
                        }
                        // Three IGETRMS readings go in as It, then IAT3 follows.
                        if (subStepMesSE3Enum == measurement_Funk_subStepSE3.stepSE3_MEASURE_ISO_1
                                || subStepMesSE3Enum == measurement_Funk_subStepSE3.stepSE3_MEASURE_ISO_2
                                || subStepMesSE3Enum == measurement_Funk_subStepSE3.stepSE3_MEASURE_ISO_3) {
                            final GetMeasurementValues_SE3_WER_Message getMeasurementValues_SE3_WER_Message = new GetMeasurementValues_SE3_WER_Message("IGETRMS");
                            if (sendMessage_waitForResult_checkEndStep(measurementType, getMeasurementValues_SE3_WER_Message, true))
                                break;
                            if (getMeasurementValues_SE3_WER_Message.getMesValue() != null) {
                                final Double valIsolation = getMeasurementValues_SE3_WER_Message.getMesValue();
                                mess_FUNK.updateValues((Double) null, (Double) null, (Double) null, valIsolation, (Double) null);
                                setLED((!mess_FUNK.updateViewHandler(measurementsActivity) ?
                                                Message_LED.StateLED.OFF :
                                                mess_FUNK.getMeasurementResult() ?
                                                        Message_LED.StateLED.ON :
                                                        Message_LED.StateLED.BLINK
                                        ),
                                        measurementType);
                            }
                            if (subStepMesSE3Enum == measurement_Funk_subStepSE3.stepSE3_MEASURE_ISO_1) {
                                subStepMesSE3Enum = measurement_Funk_subStepSE3.stepSE3_MEASURE_ISO_2;
                            } else if (subStepMesSE3Enum == measurement_Funk_subStepSE3.stepSE3_MEASURE_ISO_2) {
                                subStepMesSE3Enum = measurement_Funk_subStepSE3.stepSE3_MEASURE_ISO_3;
                            } else {
                                subStepMesSE3Enum = measurement_Funk_subStepSE3.stepSE3_MEASURE_IAT3_0;
                            }
                        }
                    } else {
                        subStepMesSE3Enum = measurement_Funk_subStepSE3.stepSE3_MEASURE_IAT3_0;
                    }


                    // IAT3
                    if (subStepMesSE3Enum == measurement_Funk_subStepSE3.stepSE3_MEASURE_IAT3_0) {
                    	// IAT3 runs only with three-phase testing, and IAT3_3 then leads back to
                    	// ISO_0; without it the cycle goes on to NETZ.
                    	if (SafetyTestApplication.getLastTESTING_3PH()) {
                    		final Message_SE3_CMD getMeasurementValues_se3_wer_message = new Message_SE3_CMD("MES!IAT3");
                    		if (sendMessage_waitForResult_checkEndStep(measurementType, getMeasurementValues_se3_wer_message, true))
                    			break;
                    		if (getMeasurementValues_se3_wer_message.getResultOK()) {
                    			if (!setMainsOnSE3toDevice(measurementType)) {
                    				viewHandlerToast(R.string.errShortCircuit, true);
                    				break;
                    			}
                    			subStepMesSE3Enum = measurement_Funk_subStepSE3.stepSE3_MEASURE_IAT3_1;
                    		} else {
                    			MeasureSleep.sleep(300);
                    			continue;
                    		}
                    	} else {
                    		subStepMesSE3Enum = measurement_Funk_subStepSE3.stepSE3_MEASURE_NETZ_0;
                    	}
                    }
                    if (subStepMesSE3Enum == measurement_Funk_subStepSE3.stepSE3_MEASURE_IAT3_1
                    		|| subStepMesSE3Enum == measurement_Funk_subStepSE3.stepSE3_MEASURE_IAT3_2
                    		|| subStepMesSE3Enum == measurement_Funk_subStepSE3.stepSE3_MEASURE_IAT3_3) {
                    	final GetMeasurementValues_SE3_WER_Message getMeasurementValues_SE3_WER_Message = new GetMeasurementValues_SE3_WER_Message("IAT3");
                    	if (sendMessage_waitForResult_checkEndStep(measurementType, getMeasurementValues_SE3_WER_Message, true))
                    		break;
                    	if (getMeasurementValues_SE3_WER_Message.getMesValue() != null) {
                    		// The first of the IAT3 values goes in as Id.
                    		final Double valIntolerable3 = getMeasurementValues_SE3_WER_Message.getMesValues()[0];
                    		mess_FUNK.updateValues((Double) null, (Double) null, (Double) null, null, valIntolerable3);
                    		setLED((!mess_FUNK.updateViewHandler(measurementsActivity) ?
                    				Message_LED.StateLED.OFF :
                    					mess_FUNK.getMeasurementResult() ?
                    						Message_LED.StateLED.ON :
                    						Message_LED.StateLED.BLINK
                    				),
                    				measurementType);
                    	}
                    	if (subStepMesSE3Enum == measurement_Funk_subStepSE3.stepSE3_MEASURE_IAT3_1) {
                    		subStepMesSE3Enum = measurement_Funk_subStepSE3.stepSE3_MEASURE_IAT3_2;
                    	} else if (subStepMesSE3Enum == measurement_Funk_subStepSE3.stepSE3_MEASURE_IAT3_2) {
                    		subStepMesSE3Enum = measurement_Funk_subStepSE3.stepSE3_MEASURE_IAT3_3;
                    	} else {
                    		subStepMesSE3Enum = measurement_Funk_subStepSE3.stepSE3_MEASURE_ISO_0;
                    	}
                    }
                    
                    // Aktualisiere die Netzanzeige
                    if (subStepMesSE3Enum == measurement_Funk_subStepSE3.stepSE3_MEASURE_NETZ_0) {
                        final Message_SE3_CMD getMeasurementValues_se3_wer_message = new Message_SE3_CMD("MES!NETZ");
                        if (sendMessage_waitForResult_checkEndStep(measurementType, getMeasurementValues_se3_wer_message, true))
                            break;
                        if (getMeasurementValues_se3_wer_message.getResultOK()) {
                            if (!setMainsOnSE3toDevice(measurementType)) {
                                viewHandlerToast(R.string.errShortCircuit, true);
                                break;
                            }
                            subStepMesSE3Enum = measurement_Funk_subStepSE3.stepSE3_MEASURE_NETZ_1;
                        } else {
                            MeasureSleep.sleep(300);
                            continue;
                        }
                    }
                    if (subStepMesSE3Enum == measurement_Funk_subStepSE3.stepSE3_MEASURE_NETZ_1
                            || subStepMesSE3Enum == measurement_Funk_subStepSE3.stepSE3_MEASURE_NETZ_2
                            || subStepMesSE3Enum == measurement_Funk_subStepSE3.stepSE3_MEASURE_NETZ_3) {
                        final GetMeasurementValues_SE3_WER_Message getMeasurementValues_SE3_WER_Message =
                                new GetMeasurementValues_SE3_WER_Message(new String[]{"NSPG", "INTZ", "PWR ", "IDIB"});
                        if (sendMessage_waitForResult_checkEndStep(measurementType, getMeasurementValues_SE3_WER_Message, true))
                            break;
                        if (getMeasurementValues_SE3_WER_Message.getMesValue() != null) {
                            final Double valNetz = getMeasurementValues_SE3_WER_Message.getMesValues()[0];
                            final Double valIntolerable = getMeasurementValues_SE3_WER_Message.getMesValues()[1];
                            final Double valPower = getMeasurementValues_SE3_WER_Message.getMesValues()[2];
                            final Double valDifferenceCurrent = getMeasurementValues_SE3_WER_Message.getMesValues()[3];
                            mess_FUNK.updateValues(valNetz, valIntolerable, valPower, null, valDifferenceCurrent);
                            setLED(!mess_FUNK.updateViewHandler(measurementsActivity) ?
                                            Message_LED.StateLED.OFF :
                                            mess_FUNK.getMeasurementResult() ?
                                                    Message_LED.StateLED.ON :
                                                    Message_LED.StateLED.BLINK
                                    ,
                                    measurementType);
                        }
                        if (subStepMesSE3Enum == measurement_Funk_subStepSE3.stepSE3_MEASURE_NETZ_1) {
                            subStepMesSE3Enum = measurement_Funk_subStepSE3.stepSE3_MEASURE_NETZ_2;
                        } else if (subStepMesSE3Enum == measurement_Funk_subStepSE3.stepSE3_MEASURE_NETZ_2) {
                            subStepMesSE3Enum = measurement_Funk_subStepSE3.stepSE3_MEASURE_NETZ_3;
                        } else {
                            subStepMesSE3Enum = measurement_Funk_subStepSE3.stepSE3_MEASURE_ISO_0;
                        }
                    }
                    
                }

            } else if (SafetyTestApplication.isSelectedMeterType3PHASE()) {

            	// Entering the item in single measurement resends STP and MON once.
            	if (changedMeasurementInx && inSingleMeasurement) {
                    changedMeasurementInx = false;
                    sendStpMon();
                }

                final GetMeasurementValues_MNS3_Message getMessage3 = new GetMeasurementValues_MNS3_Message();
                if (sendMessage_waitForResult_checkEndStep(measurementType, getMessage3, false))
                    break;

            	// after reconnect
                if (sendMessage_MustRestartAfterReconnect) {
                    // A reconnect marks the index changed so single measurement resends STP and
                    // MON.
                    sendMessage_MustRestartAfterReconnect = false;
                    changedMeasurementInx = true;
                    continue;
                }

                if (getMessage3.getU3()[0] != null) {
                    if (checkEndStep(measurementType, true))
                        break;
                    mess_FUNK.updateValues(
	        			getMessage3.getU3(), getMessage3.getI3(),
	        			getMessage3.getP3(), getMessage3.getIt(), getMessage3.getId());
                    if (checkEndStep(measurementType, true))
                        break;
                    setLED((!mess_FUNK.updateViewHandler(measurementsActivity) ?
                            Message_LED.StateLED.OFF :
                            mess_FUNK.getMeasurementResult() ?
                                    Message_LED.StateLED.ON :
                                    Message_LED.StateLED.BLINK
                    ), measurementType);

	                // Example: phase powers 1.0, 0.5 and null sum to 1.5, below 3, so the power
	                // picture appears after 2 s.
	                double pTot = 0;
	                for (int j = 0; j < 3; j++)
	                	if (getMessage3.getP3()[j] != null)
	                		pTot = pTot + getMessage3.getP3()[j];
	                if (!mess_FUNK.getUseUIP() || getMessage3.getP3()[0] == null || !(pTot < 3)) {
	                	lastMeassureBlink = System.currentTimeMillis();
	                	measurementsActivity.setGifResource(null);
                    } else {
                        if (System.currentTimeMillis() - lastMeassureBlink > timeTillBlink)
                        	measurementsActivity.setGifResource(new int[]{R.drawable.sch_on_pwr});
                    }
	
	            }

            } else {
                final GetMeasurementValues_MNS_Message getMeasurementValues_mns_message = new GetMeasurementValues_MNS_Message();
                if (sendMessage_waitForResult_checkEndStep(measurementType, getMeasurementValues_mns_message, true))
                    break;

                if (getMeasurementValues_mns_message.getU() != null) {
                    if (checkEndStep(measurementType, true))
                        break;
                    // refresh Display
                    mess_FUNK.updateValues(
            			getMeasurementValues_mns_message.getU(),
                        getMeasurementValues_mns_message.getI(),
                        getMeasurementValues_mns_message.getP(),
                        getMeasurementValues_mns_message.getIt(),
                        getMeasurementValues_mns_message.getId());
                    if (checkEndStep(measurementType, true))
                        break;
                    setLED((!mess_FUNK.updateViewHandler(measurementsActivity) ?
                            Message_LED.StateLED.OFF :
                            mess_FUNK.getMeasurementResult() ?
                                    Message_LED.StateLED.ON :
                                    Message_LED.StateLED.BLINK
                    ), measurementType);
	                if (!mess_FUNK.getUseUIP() || getMeasurementValues_mns_message.getP() == null || !(getMeasurementValues_mns_message.getP() < 3)) {
	                	lastMeassureBlink = System.currentTimeMillis();
	                	measurementsActivity.setGifResource(null);
	                } else {
	                    if (System.currentTimeMillis() - lastMeassureBlink > timeTillBlink) {
	                    	measurementsActivity.setGifResource(new int[]{R.drawable.sch_on_pwr});
	                    }
	                }
                }
            }

            checkBTN();

            MeasureSleep.sleep(300);
        }

        // SE3: warns if mains is on, stops, then reports a failed circuit check from endCheck.
        if (SafetyTestApplication.isSelectedMeterTypeSE3()) {
            displayMessageBeforeStopSE3();
            sendMessageStopSE3(measurementType, false, true);
            // show applicable message
            if (endCheck == 0) {
            	measurementsActivity.onErrorMsgAndDisconnect(R.string.errStartMes);
            }
            else if (endCheck < 0) {
            	measurementsActivity.onErrorMsgAndDisconnect(R.string.errShortCircuit);
            }
        }
    }


	/**
	 * UMP step: reverses the mains polarity for the steps that follow. EMB and SE3 take it from
	 * lastPolarity_MEB_SE3 (the _NL functions, NTZ!ONN); the other meters get UP1, or UP0 when
	 * it is reversed back. An autoRUN step then moves on by itself, a waitForPLAY one waits.
	 */
	private void umpolung() throws InterruptedException {
		final MeasurementType measurementType = MeasurementType.UMP;
		// Toggles on every UMP step, so a second UMP restores the former polarity.
		lastPolarity_MEB_SE3 = !lastPolarity_MEB_SE3;
		SafetyTestApplication.setJsonUmpolungUsed(true);
		LogDump.i("PMUB umpolung reversed=" + lastPolarity_MEB_SE3);
		if (!SafetyTestApplication.isSelectedMeterTypeEMB() && !SafetyTestApplication.isSelectedMeterTypeSE3()
				&& sendMessage_waitForResult_checkEndStep(measurementType, lastPolarity_MEB_SE3 ? new Message_UP1() : new Message_UP0(), true)) {
			return;
		}
		measurementsActivity.hideSpinner();
		// Waits for PLAY or auto-run; checkAutoRun gets the current item on each pass.
		while (!checkEndStep(measurementType, true)) {
			measurementsActivity.checkAutoRun(sequence.getCurrentItem());
			checkBTN();
			Thread.sleep(200);
		}
	}

    /**
     * How a value is taken: PROBE_RPE through the RPE holder's probe logic, NOT_RPE plainly,
     * CONT_RPE plainly without setting the LED.
     */
    enum ProbeRpeModeLED {PROBE_RPE, NOT_RPE, CONT_RPE}


    /**
     * Repeats the circuit command and its WER reading for one second and returns the verdict of
     * the last reading with a value: 1 pass, -1 limit breach, 0 none. Example: KK with lower limit
     * 0.0 and readings 0.0 then 0.8 gives 1; EA with upper limit 0.015 and a last reading of 0.02
     * gives -1.
     */
    private int check_SE3_KK_EA(final MeasurementType measurementType, String circuit_no, String circuit_no_code,
                                Double lowValueLimit_EA_MOhm, Double highValueLimit_EA_Ohm)
            throws InterruptedException {

        final long shortCircTime = System.currentTimeMillis();
        int retStatus = 0;

        // switch the circuit and read its value until one second has passed or a send fails
        while ((System.currentTimeMillis() - shortCircTime) < 1000
                && !sendMessage_waitForResult_checkEndStep(measurementType, new Message_SE3_CMD(circuit_no), true)) {

            // read measurement value
            GetMeasurementValues_SE3_WER_Message msg = new GetMeasurementValues_SE3_WER_Message(circuit_no_code);
            if (sendMessage_waitForResult_checkEndStep(measurementType, msg, true))
                break;

            if (msg.getMesValue() != null) {
                if (lowValueLimit_EA_MOhm != null) {
                    final double mVal = msg.getMesValue();
                    final double lowLimit = lowValueLimit_EA_MOhm;
                    // A reading equal to the lower limit counts as a breach.
                    int lowCompare = mVal < lowLimit ? -1 : mVal == lowLimit ? 0 : 1;
                    if (lowCompare <= 0) {
                        retStatus = -1;
                        continue;
                    }
                }
                if (highValueLimit_EA_Ohm != null && msg.getMesValue() > highValueLimit_EA_Ohm) {
                    retStatus = -1;
                    continue;
                }
                retStatus = 1;
            }
        }
        // 0 means no reading carried a value within the second, -1 that the last one was outside a
        // limit, 1 that it was within it.
        if (retStatus == 0) {
            LogDump.e("check_SE3_KK_EA err no answer " + circuit_no);
        } else if (retStatus < 0)
            LogDump.e("check_SE3_KK_EA err short circuit / high EA - " + circuit_no);
        return retStatus;
    }


    /**
     * FUNKZ step: 3PH3Z meters read MNC3 into the FUNK holder with the power picture. Others use
     * the FUNKZ holder: the EMB reads MEB_IZ, or with ZANGE_Id alternates MEB_ISL_Z_Diff and
     * MEB_IB_LN, and the other meters read MNZ or MNC.
     */
    private void measurement_FunkZ() throws InterruptedException {
        MeasurementType measurementType = MeasurementType.FUNKZ;

        measurementsActivity.hideSpinner();
        long left_spin_time = System.currentTimeMillis();
        boolean error = false;
        boolean measureLoadCurrent = false;

        while (true) {
            if (itemIsChanging) {
                MeasureSleep.sleep(300);
                continue;
            } else {
                MeasureSleep.init();
            }

            if (checkEndStep(measurementType, true))
                return;

            if (SafetyTestApplication.isSelectedMeterType3PH3Z()) {
                MeasurementHolder_FUNK mPH3 = measurementHolder.getMess_FUNK();
                mPH3.updateViewHandler(measurementsActivity, measurementType);
                GetMeasurementValues_MNC3_Message msg3 = new GetMeasurementValues_MNC3_Message();
                if (sendMessage_waitForResult_checkEndStep(measurementType, msg3, false))
                    return;
                if (msg3.getU3()[0] != null) {

                    // check must be after each getter call
                    if (checkEndStep(measurementType, true))
                        return;

                    mPH3.updateValues(msg3.getU3(), msg3.getI3(), msg3.getP3(), msg3.getIt(), msg3.getId());

                    // check must be after each getter call
                    if (checkEndStep(measurementType, true))
                        return;

                    double sumUIP = 0;
                    for (int i = 0; i < 3; i++)
                        if (msg3.getP3()[i] != null)
                            sumUIP += msg3.getP3()[i];
                    if (mPH3.getUseUIP() && msg3.getP3()[0] != null && sumUIP < 3.0) {
                        long now = System.currentTimeMillis();
                        if ((now - left_spin_time) > 2000) {
                            measurementsActivity.setGifResource(new int[]{R.drawable.sch_on_pwr});
                        }
                    } else {
                        left_spin_time = System.currentTimeMillis();
                        measurementsActivity.setGifResource(null);
                    }
                }
                setLED(!mPH3.updateViewHandler(measurementsActivity) ? Message_LED.StateLED.OFF :
                        mPH3.getMeasurementResult() ? Message_LED.StateLED.ON : Message_LED.StateLED.BLINK, measurementType);
            } else {
                SafetyTestApplication.ZANGE_SEL currentInxZange = SafetyTestApplication.getZange();
                MeasurementHolder_FUNKZ mFUNKZ = measurementHolder.getMess_FUNKZ();
                mFUNKZ.updateViewHandler(measurementsActivity, measurementType);

                if (SafetyTestApplication.isSelectedMeterTypeEMB()) {
                    // after an error no further MEB measurement is started
                    if (!error) {
                        if (currentInxZange == SafetyTestApplication.ZANGE_SEL.ZANGE_Id) {
                            // alternate between the two functions after each accepted value
                            ParamsFunctionMEB currentInxFunctionMEB;
                            boolean nextMeasureLoadCurrent;
                            // Example: first MEB_ISL_Z_Diff into the second value; once accepted,
                            // MEB_IB_LN into the third; then back again.
                            if (measureLoadCurrent) {
                                currentInxFunctionMEB = ParamsFunctionMEB.MEB_IB_LN;
                                nextMeasureLoadCurrent = false;
                            } else {
                                currentInxFunctionMEB = ParamsFunctionMEB.MEB_ISL_Z_Diff;
                                nextMeasureLoadCurrent = true;
                            }
                            if (!StartMeasurementMEB(measurementType, currentInxFunctionMEB, false)) {
                                error = true;
                                continue;
                            }
                            GetMeasurementMEBret retPointMeasMEB = GetMeasurementMEB(measurementType);
                            if (retPointMeasMEB.stat.isSimpleMesERR()) {
                                doReset();
                                error = true;
                                continue;
                            }
                            if (retPointMeasMEB.stat.isValue()) {
                                // check must be after each getter call
                                if (checkEndStep(measurementType, true))
                                    return;
                                boolean updated = measureLoadCurrent
                                        ? mFUNKZ.updateValues(null, null, retPointMeasMEB.val)
                                        : mFUNKZ.updateValues(null, retPointMeasMEB.val, null);
                                // check must be after each getter call
                                if (checkEndStep(measurementType, true))
                                    return;
                                if (updated)
                                    measureLoadCurrent = nextMeasureLoadCurrent;
                            }
                        } else {
                            if (!StartMeasurementMEB(measurementType, ParamsFunctionMEB.MEB_IZ, false)) {
                                error = true;
                                continue;
                            }
                            GetMeasurementMEBret retPointMeasMEB = GetMeasurementMEB(measurementType);
                            if (retPointMeasMEB.stat.isSimpleMesERR()) {
                                doReset();
                                error = true;
                                continue;
                            }
                            if (retPointMeasMEB.stat.isValue()) {
                                // check must be after each getter call
                                if (checkEndStep(measurementType, true))
                                    return;
                                mFUNKZ.updateValues(null, retPointMeasMEB.val, null);
                                // check must be after each getter call
                                if (checkEndStep(measurementType, true))
                                    return;
                            }
                        }
                    }

                } else {

                    double mesVoltage = 0;
                    double mesCurrent = 0;
                    double mesLoopCurrent = 0;

                    if (currentInxZange == SafetyTestApplication.ZANGE_SEL.ZANGE_Id) {
                        GetMeasurementValues_MNZ_Message msgMnz = new GetMeasurementValues_MNZ_Message();
                        if (sendMessage_waitForResult_checkEndStep(measurementType, msgMnz, true))
                            return;
                        // A reading without U is passed over.
                        if (msgMnz.getU() == null) {
                            checkBTN();
                            MeasureSleep.sleep(300);
                            continue;
                        }
                        mesVoltage = msgMnz.getU();
                        mesCurrent = msgMnz.getId();
                        mesLoopCurrent = msgMnz.getIt();
                    } else {
                        GetMeasurementValues_MNC_Message msgMnc = new GetMeasurementValues_MNC_Message();

                        if (sendMessage_waitForResult_checkEndStep(measurementType, msgMnc, true))
                            return;
                        if (msgMnc.getU() == null) {
                            checkBTN();
                            MeasureSleep.sleep(300);
                            continue;
                        }
                        mesVoltage = msgMnc.getU();
                        mesCurrent = msgMnc.getI();
                        mesLoopCurrent = msgMnc.getIt();
                    }
                    if (checkEndStep(measurementType, true))
                        return;

                    mFUNKZ.updateValues(mesVoltage, mesCurrent, mesLoopCurrent);
                    // check must be after each getter call
                    if (checkEndStep(measurementType, true))
                        return;

                }
                setLED(!mFUNKZ.updateViewHandler(measurementsActivity) ? Message_LED.StateLED.OFF :
                        mFUNKZ.getMeasurementResult() ? Message_LED.StateLED.ON : Message_LED.StateLED.BLINK, measurementType);
            }

            checkBTN();
            MeasureSleep.sleep(300);
        }
    }

    /**
     * Blocks while paused and, with checkUpdateLock, while the update count is above zero. True
     * only when a wait was interrupted, which callers treat as the end of the step.
     */
    private boolean checkPaused(boolean checkUpdateLock) {
        {
            CountDownLatch latch = pauseLatch.get();
            if (latch != null) {
                try {
                    LogDump.i("PMUB BluetoothThread checkPaused await beg");
                    latch.await();
                    LogDump.i("PMUB BluetoothThread checkPaused await end");
                } catch (InterruptedException e) {
                    LogDump.i("PMUB BluetoothThread checkPaused interrupted");
                    return true;
                }
            }
        }
        if (checkUpdateLock) {
            updateLock_lock.lock();
            try {
                // Waits in a loop on the condition, so a wake-up with the count still above zero
                // waits again.
                while (updateLock_count > 0) {
                    LogDump.d("PMUB BluetoothThread checkLockUpdate await beg count=" + updateLock_count);
                    updateLock_busy.await();
                    if (updateLock_count == 0)
                        LogDump.d("PMUB BluetoothThread checkLockUpdate await end");
                }
            } catch (InterruptedException e) {
                LogDump.d("PMUB BluetoothThread checkLockUpdate interrupted");
                return true;
            } finally {
                updateLock_lock.unlock();
            }
        }
        return false;
    }


    /**
     * Stores a value, redraws and sets the LED, checking between each part whether the step ended;
     * true means the caller leaves its loop.
     */
    private boolean updateVal_ViewHandler_CheckEndStep(MeasurementType measurementType,
                                                       MeasurementResultHolder mes, double val, ProbeRpeModeLED modeLED) throws InterruptedException {
        if (checkEndStep(measurementType, true)) {
            LogDump.i("PMUB BT_updateVal_ViewHandler skipped updateVal");
            return true;
        }

        if (modeLED == ProbeRpeModeLED.PROBE_RPE) {
            // The RPE holder is told whether the LED is lit now; OL keeps the LED off until an
            // OFF, and Measured turns it off.
            MeasurementHolder_RPE.ValueState st = ((MeasurementHolder_RPE) mes).updateVal(val, stateLED == Message_LED.StateLED.ON || stateLED == Message_LED.StateLED.BLINK);
            if (st == MeasurementHolder_RPE.ValueState.OL)
                setLED(Message_LED.StateLED.KeepOFF, measurementType);
            else if (st == MeasurementHolder_RPE.ValueState.Measured) {
                setLED(Message_LED.StateLED.OFF);
            }
        } else
            mes.updateVal(val);

        // check must be after each getter call
        if (checkEndStep(measurementType, true)) {
            LogDump.i("PMUB BT_updateVal_ViewHandler skipped updateViewHandler");
            return true;
        }

        boolean match = mes.updateViewHandler(measurementsActivity);

        // check must be after each getter call
        if (checkEndStep(measurementType, true)) {
            LogDump.i("PMUB BT_updateVal_ViewHandler skipped LED");
            return true;
        }

        // LED off when the view shows no match, on for a pass, blinking for a fail; CONT_RPE
        // leaves it as it is.
        if (modeLED != ProbeRpeModeLED.CONT_RPE)
            setLED(!match ? Message_LED.StateLED.OFF :
                    mes.getMeasurementResult() ? Message_LED.StateLED.ON : Message_LED.StateLED.BLINK, measurementType);

        return checkEndStep(measurementType, true);
    }

    private void setLED(Message_LED.StateLED stateLED) {
        setLED(stateLED, null);
    }

    /**
     * Sends an LED state only for 1ST-family meters outside single measurement. A state other than
     * OFF needs the current item's type, and after KeepOFF only OFF is accepted. Example: after
     * KeepOFF, ON for the current item is ignored; OFF is stored and sent; a later ON goes
     * through.
     */
    private void setLED(Message_LED.StateLED newStateLED, MeasurementType measurementType) {
        if (inSingleMeasurement)
            return;
        if (SafetyTestApplication.isSelectedMeterTypeEMB() ||
                !SafetyTestApplication.isSelectedMeterTypeFamily1ST())
            return;

        LogDump.d("PMUB PolingBT setLED(" + newStateLED + ")");

        if (newStateLED != Message_LED.StateLED.OFF && this.stateLED == Message_LED.StateLED.KeepOFF)
            return;
        if (newStateLED != Message_LED.StateLED.OFF && measurementType == null) {
            return;
        }

        MeasurementConfiguration mes = sequence.getCurrentItem();
        boolean selected = mes != null && mes.getMeasurementType() == measurementType;

        // a non-OFF state for a measurement type that is not the current item is ignored
        if (newStateLED != Message_LED.StateLED.OFF && measurementType != null && !selected) {
            return;
        }

        // The state is stored even when no message is sent; calibration always sends OFF.
        if (this.stateLED != newStateLED) {
            this.stateLED = newStateLED;
            if (SafetyTestApplication.getLastProcedureNameType().equals(ProcedureNameType.prcCalibrateRpe))
                newStateLED = Message_LED.StateLED.OFF;
            if (!deviceBlocked && SafetyTestApplication.getDevOption(DevOptions.optionType.Taste)) {
                try {
                    sendMessage_waitForResult_checkEndStep(null, new Message_LED(newStateLED), true);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    /**
     * Central send: true when the caller must end its step (device blocked, stop, interrupted
     * pause, item change or a fatal send error), false to go on. With isFirstAttemptOfStepNOK
     * false a reconnect returns false with sendMessage_MustRestartAfterReconnect set; with true
     * the message is sent again after reconnecting.
     */
    private boolean sendMessage_waitForResult_checkEndStep(MeasurementType mt, ConnectionAsyncMessage _msg, boolean isFirstAttemptOfStepNOK) throws InterruptedException {
        LogDump.d("PMUB sendMessage_waitForResult_checkEndStep 'SMWRES' msg=" + _msg.getCmdText()
                + " mtype=" + ((mt==null)?"null":mt));

        if (deviceBlocked) { LogDump.d("end PMUB SMWRES deviceBlocked - skipping cmd"); return true; }

        String cmd;
        byte[] rb = _msg.getMessage();
        try { cmd = new String(rb,"US-ASCII");
        } catch (Exception e) { cmd=""; }
        // The text after the first 8 characters names the command for the RZ handling; shorter
        // than 11 characters it is used whole.
        if (cmd.length()>=11)
            cmd = cmd.substring(8);
        // After an RZ command, the next different measuring command or STP is preceded by a STOP
        // exchange with its own retries and one reconnect; no success blocks the device.
        if (lastMsgRZ_cmd.length()>0 && !lastMsgRZ_cmd.equals(cmd) && ((_msg.isMeasuringCmd()) || cmd.equals("STP"))) {
            lastMsgRZ_cmd="";
            // check connection, autoreconnect if needed
            int allRetry=0, rzCnt=0;
            boolean isFirstTimeForReconnect=false, rzFound=false;
            while (true) {
                if (allRetry>0) LogDump.i("PMUB SMWRES 10A all retry="+allRetry);
                if (rzCnt>0) LogDump.i("PMUB SMWRES 10A retry=" + rzCnt);
                if (checkEndStep(mt, true)) {
                    LogDump.i("PMUB SMWRES 10A checkEndStep=true");
                    LogDump.d("end PMUB sendMessage_waitForResult_checkEndStep");
                    return true;
                }
                allRetry++;
                rzCnt++;
                ThreadBlockingMessageWrapper msg = new ThreadBlockingMessageWrapper(prepare_Message_STOP());
                LogDump.i("PMUB SMWRES 10A sending message " + msg.getCmdText());
                if (allRetry>0) _msg.setRetryTimeout();
                ConnectionAdapter.AddMessageToSendQueue(msg);
                // blocking, wait to see if the message is successful or not
                msg.await(); // as message was sent on the socket, simply wait for answer (or timeout err)
                LogDump.d("PMUB after await");
                boolean shouldReconnect;
                if (!ConnectionAdapter.IsConnected()) {
                    LogDump.w("PMUB SMWRES 10A ConnectionAdapter_IsConnected=false");
                    shouldReconnect = true;
                } else if (msg.getTimeoutErr()) {
                    // Three STOP timeouts before a reconnect is considered.
                    if (rzCnt<3) {
                        LogDump.w("PMUB SMWRES 10A timeout retry");
                        _msg.clearTimeoutErr();
                        continue;
                    }
                    if (_msg.getShouldRetryAndExit()) {
                        if (isFirstTimeForReconnect) { // only give it try reconnect 1 time
                            LogDump.e("PMUB SMWRES 10A timeout - no answer after reconnection -> err");
                            break;
                        }
                        LogDump.e("PMUB SMWRES 10A timeout - first-time no answer -> reconnect");
                        shouldReconnect = true;
                        isFirstTimeForReconnect = true;
                    } else {
                        LogDump.i("PMUB SMWRES 10A timeout - no RetryAndExit - ignoring");
                        shouldReconnect = false;
                        rzFound = true;
                    }
                } else {
                    LogDump.i("PMUB SMWRES 10A OK");
                    shouldReconnect = false;
                    rzFound = true;
                }
                boolean reconnected = shouldReconnect && autoReconnect();
                if (checkEndStep(mt, true)) {
                    LogDump.d("end PMUB sendMessage_waitForResult_checkEndStep");
                    return true;
                }
                if (!shouldReconnect) {
                    break;
                }
                if (!reconnected) {
                    LogDump.i("PMUB SMWRES 10A reconnection aborted");
                    break;
                }
                rzCnt = 0;
            }
            if (!rzFound) {
                deviceBlocked = true;
                stopThread();
                LogDump.e("PMUB SMWRES 10A cmd fatal err no more messages can be sent");
                measurementsActivity.onErrorMsgAndDisconnect(R.string.communicationTimeout);
                LogDump.d("end PMUB sendMessage_waitForResult_checkEndStep");
                return true;
            }
            LogDump.i("PMUB SMWRES 10A OK");
            Thread.sleep(500); // leave a little time
        }
        // Remembers RZ commands for the check above.
        if (cmd.length()>=3 && cmd.substring(0,2).toUpperCase().equals("RZ")) {
            lastMsgRZ_cmd = cmd;
        }

        // SCD meters: before the first command that switches mains on, SCD is asked until it
        // answers, three times at most. No answer blocks the device, and a false answer stops with
        // the short-circuit error.
        if (SafetyTestApplication.isSelectedMeterTypeSCD() && !ifCheckedMainsON && _msg.getSetsMainsON() && !SafetyTestApplication.getEmul_1ST_to_Any() ) {
            LogDump.i("PMUB SMWRES SCD start");
            Boolean isSCDOK=null;
            int allRetry=0, lastRetry=0, retry = 0;
            boolean isFirstTimeForReconnect=false;
            while (true) {
                if (allRetry>0) LogDump.i("PMUB SMWRES SCD all retry="+allRetry);
                if (lastRetry>0) LogDump.i("PMUB SMWRES SCD retry=" + lastRetry);
                if (checkEndStep(mt, true)) {
                    LogDump.i("PMUB SMWRES SCD checkEndStep=true");
                    LogDump.d("end PMUB sendMessage_waitForResult_checkEndStep");
                    return true;
                }
                allRetry++;
                lastRetry++; retry++;
                // send GetMeasurementValues_SCD_Message
                GetMeasurementValues_SCD_Message scd_message = new GetMeasurementValues_SCD_Message();
                ThreadBlockingMessageWrapper msg = new ThreadBlockingMessageWrapper(scd_message);
                LogDump.i("PMUB SMWRES SCD sending message " + msg.getCmdText());
                if (allRetry>0) scd_message.setRetryTimeout();
                ConnectionAdapter.AddMessageToSendQueue(msg);
                // blocking, wait to see if the message is successful or not
                msg.await(); // as message was sent on the socket, simply wait for answer (or timeout err)
                LogDump.d("PMUB SMWRES SCD after await");
                boolean shouldReconnect;
                if (!ConnectionAdapter.IsConnected()) {
                    LogDump.w("PMUB SMWRES SCD ConnectionAdapter_IsConnected=false");
                    shouldReconnect = true;
                } else if (msg.getTimeoutErr()) {
                    if (lastRetry<3) {
                        LogDump.w("PMUB SMWRES SCD timeout retry");
                        continue;
                    }
                    if (isFirstTimeForReconnect) { // only give it try reconnect 1 time
                        LogDump.e("PMUB SMWRES SCD timeout - no answer after reconnection -> err");
                        break;
                    }
                    LogDump.e("PMUB SMWRES SCD timeout - first-time no answer -> reconnect");
                    shouldReconnect = true;
                    isFirstTimeForReconnect = true;
                } else {
                    shouldReconnect = false;
                }
                boolean reconnected = shouldReconnect && autoReconnect();
                if (checkEndStep(mt, true)) {
                    LogDump.d("end PMUB sendMessage_waitForResult_checkEndStep");
                    return true;
                }
                if (shouldReconnect) {
                    if (!isFirstAttemptOfStepNOK) {
                        LogDump.i("end PMUB SMWRES SCD reconnection OK but must restart step");
                        sendMessage_MustRestartAfterReconnect = true;
                        return false;
                    }
                    if (!reconnected) {
                        LogDump.i("PMUB SMWRES SCD reconnection aborted");
                        break;
                    }
                } else {
                    isSCDOK = scd_message.getScdOK();
                    // Leaves on an answer or after the third send.
                    if (isSCDOK != null || retry >= 3) {
                        break;
                    }
                    MeasureSleep.sleep(300); //Do not send commands immediately after
                }
                lastRetry = 0;
            }
            if (isSCDOK == null) {
                deviceBlocked = true;
                stopThread();
                LogDump.e("PMUB SMWRES SCD err cmd");
                measurementsActivity.onErrorMsgAndDisconnect(R.string.communicationTimeout);
                LogDump.d("end PMUB sendMessage_waitForResult_checkEndStep");
                return true;
            }
            if (isSCDOK == false) {
                // short circuit detected
                stopThread();
                LogDump.e("PMUB SMWRES SCD err short circuit");
                measurementsActivity.onErrorMsgAndDisconnect(R.string.errShortCircuit);
                LogDump.d("end PMUB sendMessage_waitForResult_checkEndStep");
                return true;
            }
            LogDump.i("PMUB SMWRES SCD OK");
            ifCheckedMainsON = true;
        }
        // send the message
        if (_msg.isApplicable()) {
            int allRetry=0, lastRetry=0;
            boolean isFirstTimeForReconnect=false, cmdOK=false;
            while (true) {
                if (allRetry>0) LogDump.i("PMUB SMWRES CMD all retry="+allRetry);
                if (lastRetry>0)
                    LogDump.i("PMUB SMWRES CMD retry=" + lastRetry);
                if (checkEndStep(mt, true)) {
                    LogDump.i("end PMUB SMWRES CMD checkEndStep=true");
                    return true;
                }
                allRetry++;
                lastRetry++;
                ThreadBlockingMessageWrapper msg = new ThreadBlockingMessageWrapper(_msg);
                LogDump.i("PMUB SMWRES CMD sending message " + msg.getCmdText());
                if (allRetry>0) _msg.setRetryTimeout();
                ConnectionAdapter.AddMessageToSendQueue(msg);
                // blocking, wait to see if the message is successful or not
                msg.await(); // as message was sent on the socket, simply wait for answer (or timeout err)
                LogDump.d("PMUB after await");
                boolean shouldReconnect;
                if (!ConnectionAdapter.IsConnected()) {
                    LogDump.w("PMUB SMWRES CMD ConnectionAdapter_IsConnected=false");
                    shouldReconnect = true;
                } else if (msg.getTimeoutErr()) {
                    // Example: timeouts on passes 1 and 2 resend at once; the third leads to the
                    // reconnect decision.
                    if (lastRetry<3) {
                        LogDump.w("PMUB SMWRES CMD timeout retry");
                        _msg.clearTimeoutErr();
                        continue;
                    }
                    if (_msg.getShouldRetryAndExit()) {
                        if (isFirstTimeForReconnect) { // only give it try reconnect 1 time
                            LogDump.e("PMUB SMWRES CMD timeout - no answer after reconnection -> err");
                            break;
                        }
                        LogDump.e("PMUB SMWRES CMD timeout - first-time no answer -> reconnect");
                        shouldReconnect = true;
                        isFirstTimeForReconnect = true;
                    } else {
                        LogDump.i("PMUB SMWRES CMD timeout - no RetryAndExit - ignoring");
                        shouldReconnect = false;
                        cmdOK = true;
                    }
                } else {
                    LogDump.i("PMUB SMWRES CMD OK");
                    shouldReconnect = false;
                    cmdOK = true;
                }
                boolean reconnected = shouldReconnect && autoReconnect();
                if (checkEndStep(mt, true)) {
                    LogDump.d("end PMUB sendMessage_waitForResult_checkEndStep");
                    return true;
                }
                if (!shouldReconnect) {
                    break;
                }
                if (reconnected) {
                    // A reconnect during a first attempt resends the message with a new retry
                    // count.
                    if (isFirstAttemptOfStepNOK) {
                        lastRetry = 0;
                        continue;
                    }
                    LogDump.i("PMUB SMWRES CMD reconnection OK but must restart step");
                    sendMessage_MustRestartAfterReconnect = true;
                    LogDump.d("end PMUB sendMessage_waitForResult_checkEndStep");
                    return false;
                }
                LogDump.i("PMUB SMWRES CMD reconnection aborted");
                break;
            }
            // No success: device blocked, thread stopped, and the error shown with disconnect.
            if (!cmdOK) {
                deviceBlocked = true;
                stopThread();
                LogDump.e("PMUB SMWRES CMD cmd fatal err no more messages can be sent");
                measurementsActivity.onErrorMsgAndDisconnect(R.string.communicationTimeout);
                LogDump.d("end PMUB sendMessage_waitForResult_checkEndStep");
                return true;
            }
        }
        // Even after a good send, the step check decides the result.
        boolean ret = checkEndStep(mt, true);
        LogDump.i("end PMUB SMWRES CMD ret checkEndStep="+ret);
        return ret;
    }

    /**
     * Plain send for use inside checkEndStep: up to three timeouts when the message asks to retry
     * and exit, with no reconnect and no step check, so it cannot call back into checkEndStep.
     * False only when disconnected or after three timeouts.
     */
    private static boolean SendCmdMessageAndWaitForResult(ConnectionAsyncMessage _msg) throws InterruptedException {
        LogDump.d("DevKeyActivity SendCmdMessageAndWaitForResult");
        int lastRetry=0;
        while (lastRetry<3 && ConnectionAdapter.IsConnected()) {
            ThreadBlockingMessageWrapper msg = new ThreadBlockingMessageWrapper(_msg);
            LogDump.i("SendCmdMessageAndWaitForResult sending message <" + msg.getCmdText() + ">");
            if (lastRetry>0) _msg.setRetryTimeout();
            ConnectionAdapter.AddMessageToSendQueue(msg);
            // blocking, wait to see if the message is successful or not
            msg.await(); // as message was sent on the socket, simply wait for answer (or timeout err)
            if (!ConnectionAdapter.IsConnected()) break;
            if (msg.getTimeoutErr()) {
                if (msg.getTimeoutErr() && _msg.getShouldRetryAndExit()) {
                    LogDump.i("SendCmdMessageAndWaitForResult timeout - retry");
                    _msg.clearTimeoutErr();
                    lastRetry++;
                    continue;
                }
                LogDump.i("SendCmdMessageAndWaitForResult timeout - no RetryAndExit - ignoring");
            }
            LogDump.d("end DevKeyActivity SendCmdMessageAndWaitForResult");
            return true;
        }
        LogDump.e("SendCmdMessageAndWaitForResult err no answer");
        LogDump.d("end DevKeyActivity SendCmdMessageAndWaitForResult");
        return false;
    }

    /**
     * Check if the step can be ended. The step can be ended if the device answered 'ERR',
     * the sequence has ended or the current sequence type or index differs from the running one.<br>
     * If checkStop is true, a pause or a requested stopThread also end the step.
     * @param mt the type of the running step, or null to skip the step change check
     * @param checkStop whether to check the pause and the stopThread request too
     * @return true if the step is to be ended
     */
    private boolean checkEndStep(MeasurementType mt, boolean checkStop) {

        // An ERR from the device is handled once: the flag goes to 2, STOP is sent and the
        // short-circuit message shown.
        if (SafetyTestApplication.getWasIdiffERR()==1) {
            LogDump.w("PMUB checkEndStep dev answered 'ERR'");
            SafetyTestApplication.setWasIdiffERR(2);
            try {
                SendCmdMessageAndWaitForResult(prepare_Message_STOP());
            } catch(InterruptedException e) {}
            measurementsActivity.onErrorMsgNoDisconnect(R.string.errShortCircuit);
            return true;
        }
        if (checkStop) {
            if (checkPaused(true)) return true;
            if (stopThread.get()) {
                LogDump.i("PMUB checkEndStep stopThread=true");
                return true;
            }
        }

        MeasurementConfiguration measureConfig = sequence.getCurrentItem();
        // there is no more item -> end of sequence
        if (measureConfig==null) {
            LogDump.i("PMUB checkEndStep END of sequence");
            measurementsActivity.hideSpinner();
            return true;
        }
        // if the step has changed -> end step
        if (mt != null && (
                measureConfig.getMeasurementType() != mt
                        || runningMeasurementInx != sequence.getCurrentIndex()))
        {
            LogDump.i("PMUB checkEndStep step changed from "
                    + runningMeasurementInx + " to " + sequence.getCurrentIndex());
            measurementsActivity.hideSpinner();
            return true;
        }

        // Only a step that goes on polls the probe button.
        measurementsActivity.checkProbeBTN();

        return false;
    }

    /**
     * get the button status from hardware and set it to the layout switch
     */
    public void checkBTN() {
        if (deviceBlocked) return;
        // Only with the Taste option and not on the EMB. The send skips the step check; on a lost
        // connection autoReconnect runs, and its failure blocks the device.
        if (SafetyTestApplication.getDevOption(DevOptions.optionType.Taste) && !SafetyTestApplication.isSelectedMeterTypeEMB()) {
            try {
                ThreadBlockingMessageWrapper msg = new ThreadBlockingMessageWrapper(new Message_BTN());
                LogDump.i("PMUB checkBTN sending message " + msg.getCmdText());
                ConnectionAdapter.AddMessageToSendQueue(msg);
                LogDump.d("PMUB checkBTN send msg");
                msg.await();
                LogDump.d("PMUB checkBTN after await");
                if (!ConnectionAdapter.IsConnected()) {
                    LogDump.d("PMUB checkBTN ConnectionAdapter_IsConnected=false");
                    if (!autoReconnect()) {
                        deviceBlocked = true;
                        LogDump.e("PMUB checkBTN cmd fatal err no more messages can be sent ");
                    }
                }
            } catch (InterruptedException e1) {
                LogDump.ex("PMUB checkBTN err", e1);
            }
        }
    }

    @Override
    public boolean getMeasurementMeasured() {
        // True when any measured or question result exists; the list is built only to get the
        // flag.
        return getMeasurementsResultList(new LinkedList<MeasurementsResultListItem>());
    }

    private List<MeasurementsResultListItem> getMeasurementsResultList() {
        List<MeasurementsResultListItem> ret_val = new LinkedList<>();
        getMeasurementsResultList(ret_val);
        return ret_val;
    }

    /**
     * adds all items to the specified list
     * @param list the list to add the new items to
     * @return true if at least one measurement result or check result (other than the visual check) was added
     */
    private boolean getMeasurementsResultList(List<MeasurementsResultListItem> list) {
        boolean ret_val = false;
        // The visual-check line does not count towards the returned flag.
        if (!inCalibrationRpe && !inSingleMeasurement) {
            MeasurementsResultListItem tmp = new MeasurementsResultListItem();
            tmp.setIsOk(measurementsActivity.getSichtResult());
            tmp.setMeasuredValString(measurementsActivity.getString(R.string.result_list_title_visual_check));
            tmp.setTitleDrawableResourceId(R.drawable.list_icon_eye);
            list.add(tmp);
        }
        List<MeasurementResultHolder> measurementResultHoldersDone = new ArrayList<>();
        for (MeasurementConfiguration measureItem : sequence.getMeasuredItemList()) {
            if (measureItem.isStepWithResult()) {
                MeasurementResultHolder holder = measurementHolder.getResultHolder(measureItem.getMeasurementType());
                // Several items can share one holder; each holder's lines are added once.
                if (holder!=null && !measurementResultHoldersDone.contains(holder)) {
                    measurementResultHoldersDone.add(holder);
                    list.addAll(holder.getResultItems(measurementsActivity, measureItem));
                    ret_val = true;
                }
            }
        }

        if (!measurementsActivity.getFunkOkResult().equals(MeasurementsActivity.funkOkResultVal.funkNONE)) {
            MeasurementsResultListItem tmp = new MeasurementsResultListItem();
            tmp.setMeasuredValString(measurementsActivity.getString(R.string.measurements_top_panel_title_funk_ok));
            tmp.setTitleDrawableResourceId(R.drawable.funk_ok);
            tmp.setIsOk(measurementsActivity.getFunkOkResult().equals(MeasurementsActivity.funkOkResultVal.funkOK));
            list.add(tmp);
            ret_val = true;
        }
        if (!measurementsActivity.getBeleuOkResult().equals(MeasurementsActivity.funkOkResultVal.funkNONE)) {
            MeasurementsResultListItem tmp = new MeasurementsResultListItem();
            tmp.setMeasuredValString(measurementsActivity.getString(R.string.measurements_top_panel_title_beleu_ok));
            tmp.setTitleDrawableResourceId(R.drawable.beleu_ok);
            tmp.setIsOk(measurementsActivity.getBeleuOkResult().equals(MeasurementsActivity.funkOkResultVal.funkOK));
            list.add(tmp);
            ret_val = true;
        }
        if (!measurementsActivity.getStvoOkResult().equals(MeasurementsActivity.funkOkResultVal.funkNONE)) {
            MeasurementsResultListItem tmp = new MeasurementsResultListItem();
            tmp.setMeasuredValString(measurementsActivity.getString(R.string.measurements_top_panel_title_stvo_ok));
            tmp.setTitleDrawableResourceId(R.drawable.stvo_ok);
            tmp.setIsOk(measurementsActivity.getStvoOkResult().equals(MeasurementsActivity.funkOkResultVal.funkOK));
            list.add(tmp);
            ret_val = true;
        }

        return ret_val;
    }

    @Override
    public void doReset() {
        MeasurementType mt = measurementType;
        MeasurementResultHolder mrh = measurementHolder.getResultHolder(mt);
        if (mrh!=null) mrh.doReset();
        if (!checkEndStep(mt, true) && mrh!=null) {
            mrh.updateViewHandler(measurementsActivity);
        }
        resetExecuted.set(true);
        if (!checkEndStep(mt, true)) {
            setLED(Message_LED.StateLED.OFF);
        }
        SafetyTestApplication.setWasIdiffERR(0);
        SafetyTestApplication.resetDeltaP(measurementsActivity);
    }

	/**
	 * Reconnects until it succeeds or the user cancels: two silent attempts, then a retry or
	 * cancel dialog before each further one. Success needs OpenConnectionAdapter and autoReinit.
	 * The calling thread is blocked throughout, and false comes only after a cancel or a dialog
	 * that could not be shown.
	 */
	public boolean autoReconnect() {
		LogDump.d("autoReconnect()");
		LogDump.i("PMUB autoReconnect()");
		ConnectionAdapter.CloseConnectionAdapter();

		// the first two attempts run silently, later ones ask the user
		for(int nRetry=0;;) {
			final boolean[] reconnectOK = {false};
			final boolean[] abort = {false};
			final boolean[] dialogDone = {false};

			// nRetry counts silent attempts only; from the third attempt on the dialog comes each
			// time.
			if (nRetry > 1) {
				LogDump.i("PMUB autoReconnect with dialog");
				measurementsActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						LogDump.i("PMUB autoReconnect with question");

						AlertBuilderMod builder = new AlertBuilderMod(measurementsActivity);
						builder.setMessage(measurementsActivity.getString(R.string.error_no_connection) + "\n" + measurementsActivity.getString(R.string.error_no_connection_check));
						builder.setCancelable(true);
						builder.setPositiveButton(measurementsActivity.getString(R.string.strRETRY),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										LogDump.i("PMUB [OK]");
										reconnectOK[0] = true;
									}
								});
						builder.setNegativeButton(measurementsActivity.getString(R.string.strCANCEL),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										LogDump.i("PMUB [CANCEL]");
										abort[0] = true;
									}
								});
						// dialogDone lets the wait end even if the dismiss came before the wait
						// began.
						builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								LogDump.i("PMUB DLG END");
								synchronized (dialogWaitObject) {
									dialogDone[0] = true;
									dialogWaitObject.notify();
								}
							}
						});
						if (!measurementsActivity.showAlertDialog(builder)) {
							LogDump.i("PMUB measurementsActivity.showAlertDialog err");
							abort[0] = true;
							LogDump.d("PMUB DLG END ?? dialogWaitObject = "+dialogWaitObject);
							synchronized (dialogWaitObject) {
								dialogDone[0] = true;
								dialogWaitObject.notify();
							}
						}
					}
				});
				LogDump.d("autoReconnect wait for connection");
				synchronized (dialogWaitObject) {
					try {
						while (!dialogDone[0])
							dialogWaitObject.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				LogDump.d("autoReconnect after wait for connection");

				// Dismissing without a button sets neither flag, and the dialog comes again.
				if(reconnectOK[0]) {
					LogDump.d("autoReconnect reconnectOK[0]");
					measurementsActivity.showSpinner(true);
					LogDump.i("PMUB autoReconnect -> CloseConnectionAdapter");
					ConnectionAdapter.CloseConnectionAdapter();
					LogDump.i("PMUB autoReconnect -> OpenConnectionAdapter");
					if(ConnectionAdapter.OpenConnectionAdapter()) {
						LogDump.i("PMUB autoReconnect OpenConnectionAdapter OK");
						LogDump.i("PMUB autoReconnect do autoReinit");
						if(!autoReinit()) {
							measurementsActivity.hideSpinner();
							LogDump.i("end PMUB autoReconnect cannot read or wrong IDN - try again");
							continue;
						}
						measurementsActivity.hideSpinner();
						LogDump.i("end PMUB autoReconnect reconnection OK");
						return true;
					}
					measurementsActivity.hideSpinner();
					LogDump.i("end PMUB autoReconnect OpenConnectionAdapter failed - try again");
					continue;
				} else if(abort[0]) {
					LogDump.i("end PMUB autoReconnect aborted");
					stopProcessing.compareAndSet(false,true);
					LogDump.d("end autoReconnect()");
					return false;
				}
			} else {
				LogDump.i("PMUB autoReconnect in hidden mode");
				nRetry++;
				measurementsActivity.showSpinner(true);
				LogDump.i("PMUB autoReconnect hidden -> CloseConnectionAdapter");
				ConnectionAdapter.CloseConnectionAdapter();
				LogDump.i("PMUB autoReconnect hidden -> OpenConnectionAdapter");
				if(ConnectionAdapter.OpenConnectionAdapter()) {
					LogDump.i("PMUB autoReconnect OpenConnectionAdapter OK");
					LogDump.i("PMUB autoReconnect connect OK, do autoReinit");
					if(!autoReinit()) {
						LogDump.i("end PMUB autoReconnect cannot read or wrong IDN - try again");
						measurementsActivity.hideSpinner();
						continue;
					}
					measurementsActivity.hideSpinner();
					LogDump.i("end PMUB autoReconnect reconnection OK");
					return true;
				}
				measurementsActivity.hideSpinner();
				LogDump.i("end PMUB autoReconnect OpenConnectionAdapter failed - try again");
			}
		}
	}

	/**
	 * After reopening, checks the device is the same: ends auto-send with REM, reads and compares
	 * IDN, then sends REM and STOP. False on a disconnect or when two IDN reads fail or differ.
	 */
	private boolean autoReinit() {
		//step 1 - turn autosend mode off
		LogDump.d("PMUB autoReinit turn autosend OFF");
		// Up to three REM rounds; an answered REM followed by data means auto-send is still on and
		// REM goes again, while no data ends the rounds early. IDN is read whatever the outcome.
		for(int nLoop=0;nLoop<3;nLoop++) {
			Message_REM msg;
			ThreadBlockingMessageWrapper msgw;
			msg = new Message_REM();
			msgw = new ThreadBlockingMessageWrapper(msg);
			LogDump.i("PMUB autoReinit sending message " + msgw.getCmdText());
			ConnectionAdapter.AddMessageToSendQueue(msgw);
			try {
				msgw.await();
			} catch (InterruptedException e) {
			}
			LogDump.d("PMUB autoReinit after await");
			if (!ConnectionAdapter.IsConnected()) {
				LogDump.e("end PMUB autoReinit ConnectionAdapter_IsConnected=false");
				return false;
			}
			if (msgw.getTimeoutErr()) {
				LogDump.w("PMUB autoReinit ignoring non answered REM");
			} else {
				final Message_WAIT_FOR_INPUT msg2;
				ThreadBlockingMessageWrapper msgw2;
				msg2 = new Message_WAIT_FOR_INPUT();
				msgw2 = new ThreadBlockingMessageWrapper(msg2);
				LogDump.i("PMUB autoReinit sending message WAIT_FOR_INPUT (null)");
				ConnectionAdapter.AddMessageToSendQueue(msgw2);
				try {
					msgw2.await();
				} catch (InterruptedException e) {
				}
				LogDump.d("PMUB autoReinit after await");
				if (!ConnectionAdapter.IsConnected()) {
					LogDump.e("end PMUB autoReinit ConnectionAdapter_IsConnected=false");
					return false;
				}
				if (msgw2.getTimeoutErr()) {
					LogDump.i("PMUB autoReinit - no incoming data detected - autosend is OFF");
					break;
				}
				if (!msg2.getIsData()) {
					LogDump.i("PMUB autoReinit - no incoming data detected - autosend is OFF");
					break;
				}
				LogDump.i("PMUB autoReinit autosend mode - some data detected");
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {}
			}
		}

		//step 2 - read IDN string
		LogDump.d("PMUB autoReinit read IDN");
		for(int nLoop=0;nLoop<2;nLoop++) {
			final String[] sIDN = {null};
			Message_IDN msg;
			ThreadBlockingMessageWrapper msgw;
			// The reply handler keeps the cleaned IDN and stores the command prefix info from the
			// raw reply.
			msg = new Message_IDN() {
				@Override
				public void onReplyMessage(byte[] replyMessage) {
					String rhex = "";
					for (int i = 0; i < replyMessage.length; i++) {
						rhex += String.format(" %02X",replyMessage[i]);
					}
					LogDump.d("PMUB autoReinit IDN(hex) =" + rhex);
					sIDN[0] = Util.fixReplyStringIDN(replyMessage);
					LogDump.d("PMUB autoReinit IDN=<"+sIDN[0]+">");
					SafetyTestApplication.setConnectedDeviceCmdPrefixInfo(replyMessage);
				}
			};
			msgw = new ThreadBlockingMessageWrapper(msg);
			LogDump.i("PMUB autoReinit sending message " + msgw.getCmdText());
			ConnectionAdapter.AddMessageToSendQueue(msgw);
			try {
				msgw.await();
			} catch (InterruptedException e) {
			}
			LogDump.d("PMUB autoReinit after await");
			if (!ConnectionAdapter.IsConnected()) {
				LogDump.e("end PMUB autoReinit ConnectionAdapter_IsConnected=false");
				return false;
			}
			if (msgw.getTimeoutErr() || sIDN[0]==null) {
				LogDump.w("PMUB autoReinit timeout, retry");
				continue;
			}
			// compare the IDN up to 10 characters past ", OPT ", or the whole IDN
			int endchar = SafetyTestApplication.getLastDeviceIDN().indexOf(", OPT ");
			// Example: with , OPT at index 20 the first 30 characters are compared; when it is
			// absent or before index 10, the whole stored IDN is. A shorter reply fails.
			if (endchar < 10)
				endchar = SafetyTestApplication.getLastDeviceIDN().length();
			else
				endchar += 10;
			if (endchar<1 || endchar>sIDN[0].length() || !sIDN[0].substring(0, endchar).equals(SafetyTestApplication.getLastDeviceIDN().substring(0, endchar))) {
				LogDump.w("PMUB autoReinit different IDN, retry");
				continue;
			}

			// send REM again, then stop the device
			for(int nLoop2=0;nLoop2<2;nLoop2++) {
				ConnectionAsyncMessage msg3 = null;
				if (nLoop2 == 0) {
					msg3 = new Message_REM();
				}
				if (nLoop2 == 1) {
					//stop the device
					msg3 = prepare_Message_STOP();
				}
				ThreadBlockingMessageWrapper msgw3;
				msgw3 = new ThreadBlockingMessageWrapper(msg3);
				LogDump.i("PMUB autoReinit sending additional message " + msgw3.getCmdText());
				ConnectionAdapter.AddMessageToSendQueue(msgw3);
				try {
					msgw3.await();
				} catch (InterruptedException e) {
				}
				LogDump.d("PMUB autoReinit after await");
				if (!ConnectionAdapter.IsConnected()) {
					LogDump.e("end PMUB autoReinit ConnectionAdapter_IsConnected=false");
					return false;
				}
			}

			LogDump.d("end autoReinit()");
			return true;
		}
		LogDump.e("end PMUB autoReinit err can't retry");
		return false;
	}

	/**
	 * States of one EMB reading: the value states OK, OL and LO, NoValue, and word states named by
	 * the EMB.
	 */
	private enum GetMeasurementMEBstat {
		MEB_STAT_OK,
		MEB_STAT_ERR,
		MEB_STAT_NoValue,
		MEB_STAT_OL,
		MEB_STAT_LO,
		MEB_STAT_RCDWaitForSwitch,
		MEB_STAT_RCDWaitForTrigger,
		MEB_STAT_OpenRCD,
		MEB_STAT_ErrModuleRCD,
		MEB_STAT_MainsOverload,
		MEB_STAT_RSLAutoImpulseErr,
		MEB_STAT_DevInternalErr;
		public boolean isValue() {
			return this.equals(MEB_STAT_OK)||this.equals(MEB_STAT_OL)||this.equals(MEB_STAT_LO);
		}
		public boolean isNoValue() {
			return this.equals(MEB_STAT_NoValue);
		}
		/**
		 * Everything but the value states and NoValue, the three RCD states included; steps that
		 * call it treat any such state as an error, while the RCD flows test the states one by
		 * one.
		 */
		public boolean isSimpleMesERR() {
			return !isNoValue()&&!isValue();
		}
		public boolean isRCD() {
			return this.equals(MEB_STAT_RCDWaitForSwitch)||
					this.equals(MEB_STAT_RCDWaitForTrigger)||
					this.equals(MEB_STAT_OpenRCD);
		}
		public boolean isErr() {
			// Like isSimpleMesERR, but the three RCD states do not count.
			return !isNoValue()&&!isValue()&&!isRCD();
		}
	}

}
