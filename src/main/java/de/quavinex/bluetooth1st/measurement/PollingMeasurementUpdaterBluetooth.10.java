package de.quavinex.bluetooth1st.measurement;
import de.quavinex.bluetooth1st.activity.MeasurementsActivity;
import de.quavinex.bluetooth1st.activity.SafetyTestApplication;
import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAdapter;
import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAsyncMessage;
import de.quavinex.bluetooth1st.bluetooth.messages.GetMeasurementValues_IEL_Message;
import de.quavinex.bluetooth1st.bluetooth.messages.GetMeasurementValues_RCT_Message;
import de.quavinex.bluetooth1st.bluetooth.messages.GetMeasurementValues_RIV_Message;
import de.quavinex.bluetooth1st.bluetooth.messages.GetMeasurementValues_RPO_Message;
import de.quavinex.bluetooth1st.bluetooth.messages.GetMeasurementValues_RSL_Message;
import de.quavinex.bluetooth1st.bluetooth.messages.GetMeasurementValues_USD_Message;
import de.quavinex.bluetooth1st.bluetooth.messages.GetMeasurementValues_USO_Message;
import de.quavinex.bluetooth1st.bluetooth.messages.Message_KLO;
import de.quavinex.bluetooth1st.bluetooth.messages.Message_MOF;
import de.quavinex.bluetooth1st.bluetooth.messages.Message_MON;
import de.quavinex.bluetooth1st.bluetooth.messages.Message_RCD;
import de.quavinex.bluetooth1st.bluetooth.messages.Message_SE3_CMD;
import de.quavinex.bluetooth1st.bluetooth.messages.Message_UP0;
import de.quavinex.bluetooth1st.bluetooth.messages.Message_UP1;
import de.quavinex.bluetooth1st.bluetooth.messages.ThreadBlockingMessageWrapper;
import de.quavinex.bluetooth1st.measurement.holder.MeasurementHolder;
import de.quavinex.bluetooth1st.measurement.holder.MeasurementHolder_IEA;
import de.quavinex.bluetooth1st.measurement.holder.MeasurementHolder_U12V;
import de.quavinex.bluetooth1st.measurement.holder.MeasurementHolder_USB;
import de.quavinex.bluetooth1st.measurement.holder.MeasurementHolder_VERDR;
import de.quavinex.bluetooth1st.measurement.sequence.MeasurementType;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.Util;
import java.util.concurrent.atomic.AtomicBoolean;

public class PollingMeasurementUpdaterBluetooth implements PollingMeasurementUpdater,
        Runnable {
    private final MeasurementHolder measurementHolder;
    private final MeasureSleepClass MeasureSleep;
    private MeasurementsActivity measurementsActivity;
    /**
     * While this is true, every loop only sleeps and does not even check the end step.
     */
    private boolean itemIsChanging;

    /**
     * Loops that react to this flag reset it to false themselves. In the SE3 path it also re-arms
     * the single reading.
     */
    private boolean sendMessage_MustRestartAfterReconnect = false;

    private final AtomicBoolean resetExecuted = new AtomicBoolean(false);

    /**
     * Runs the VERDR measurement until the end step is reached. There are three flows: EMB meters
     * only watch the button, SE3 meters take a single MES!EL2 reading, and other meters use a step
     * machine. That step machine polls RIV when useRPOfor1ST is off and RCT and RPO when it is on.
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
        boolean needMonMeterInit = false;
        boolean needMon_notYetLoggedMessage = false;
        while (true) {
            if (this.itemIsChanging) {
                MeasureSleep.sleep(300);
                continue;
            }

            if (SafetyTestApplication.isSelectedMeterTypeSE3()) {
                // A holder reset or a reconnect clears both flags and allows one new SE3 reading.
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
                // The first matching code wins: EL2=00 gives 1.0, EL2=04 gives 0.0 and EL2=01
                // gives -1.0. Any other answer leaves the value null and nothing is stored.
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

                // If there is no usable value, or the update did not end the measurement,
                // needMonMeterInit stops further MES!EL2 requests. Only a reset or a reconnect at
                // the top of the loop re-arms it.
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

                // compareAndSet consumes a signalled reset exactly once, so the step machine
                // restarts at step 0 a single time per reset.
                if (this.resetExecuted.compareAndSet(true, false)) {
                    LogDump.i("PMUB measurementVerdr reset done");
                    step = 0;
                }

                // (int)(3.5 * 1500) = 5250 is passed in on every cycle, including steps that never
                // send RIV.
                int spannung = Util.PrepareIsoSpannung1500(this.measurementsActivity, (int)(3.5 * 1500));

                LogDump.i("PMUB measurementVerdr step = " + step);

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

                    // Polarity is switched only once, from step 1. This happens only when a value
                    // exists, the result is failing, the last test was not three-phase and the
                    // polarity option is on. Step 3 keeps polling RIV but never comes back here,
                    // so UP1 is sent at most once per start from step 0.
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

                    // Step 2 sends UP1 on the next cycle. A reconnect during that send restarts at
                    // step 0 instead of advancing to step 3.
                    step = 2;

                } else { // step == 2 ...

                    msg = new Message_UP1();

                    if (this.sendMessage_waitForResult_checkEndStep(currentMeasurementType, msg, false)) {
                        break;
                    }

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

            // Step 0 switches the meter off with MOF first if an earlier RPO cycle left it on. It
            // then sends STOP and RCD, with fixed pauses in between.
            if (step == 0) {
                if (needStopWait) {
                    if (this.sendMessage_waitForResult_checkEndStep(currentMeasurementType, new Message_MOF(), false)) {
                        // Returning here ends the measurement directly and skips the closing MOF
                        // after the loop.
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

            // RCT is polled every cycle until the RCD reports ON. The "not yet ON" line is logged
            // only once per pass through step 0.
            if (step == 1) {
                final GetMeasurementValues_RCT_Message msgRct = new GetMeasurementValues_RCT_Message();
                if (this.sendMessage_waitForResult_checkEndStep(currentMeasurementType, msgRct, false)) {
                    break;
                }

                // After a reconnect the holder is reset and RCT is asked again, still in step 1.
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
            if (this.sendMessage_waitForResult_checkEndStep(currentMeasurementType, msgRpo, true)) {
                // Breaking out with needStopWait set makes the code after the loop send MOF.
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

                // After a valid RPO value the meter is switched off right away, so step 3 only
                // refreshes the view and sends nothing more.
                if (this.sendMessage_waitForResult_checkEndStep(currentMeasurementType, new Message_MOF(), false)) {
                    return;
                }

                Thread.sleep(1000);

                needStopWait = false;
                step = 3;

            } else {
                // Without an RPO value the meter may still be on, so MOF stays pending for the
                // next step 0 or for the end of the measurement.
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

        // MOF is sent here only if the meter may still be measuring. It is followed by a
        // one-second pause.
        if (!needStopWait) {
            return;
        }

        this.sendSimpleCmd(new Message_MOF());

        Thread.sleep(1000);
    }

    /**
     * Queues the message and blocks until its wrapper is released. Exceptions are only printed, so
     * the caller's cleanup always continues.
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
     * Polls USD for the USB holder, for family 1ST meters only. MON and USO are sent once before
     * the first USD request, and a failure there ends the measurement.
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

                // A null USD value is skipped, and the loop keeps polling.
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
     * Same flow as the USB measurement, but stores the values in the U12V holder.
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
     * Polls IEL once per cycle for every meter type except EMB. A null value is skipped.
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
     * Polls RSL readings for the RPE types until the end step is reached. Meters outside family
     * 1ST end at once, without the closing STOP.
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
                // Only RPE_Loop needs setup: STOP, an RSL request, and KLO unless 1ST is being
                // emulated as MHT. Other types just mark setup as done.
                if (currentMeasurementType.equals(MeasurementType.RPE_Loop)) {
                    msg = this.prepare_Message_STOP();
                    // The result is ignored here. An end step is still caught by the RSL send or
                    // by the check that follows.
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

            // A warning is due when 10 A is requested but the 10 A RSL calibration is negative.
            final boolean ohm_200mA = SafetyTestApplication.getRpe10A() && SafetyTestApplication.getCalibrationRpe_RSL_10A() < 0;
            this.measurementsActivity.checkCalibrationWarning(null, ohm_200mA);
            // The calibration must match the current range before RSL is read.
            SafetyTestApplication.setCalibrationRpe_curr(SafetyTestApplication.getRpe10A()
                    ? SafetyTestApplication.getCalibrationRpe_RSL_10A() : SafetyTestApplication.getCalibrationRpe_RSL_200());

            ConnectionAsyncMessage msg = new GetMeasurementValues_RSL_Message();
            if (this.sendMessage_waitForResult_checkEndStep(currentMeasurementType, msg, true)) {
                break;
            }
            // This records when a reading was last taken with 10 A. The two-second hold-off below
            // counts from this moment.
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

                // Both bounds are exclusive: 0.3 and 4.0 themselves do not qualify. For example, a
                // chassis reading of 1.2 taken 2.5 s after the last 10 A reading switches 10 A on
                // for the next reading. The same reading only 0.3 s later does not.
                if (Chassis && (rslValue > 0.3) && (rslValue < 4.0)
                        && ((System.currentTimeMillis() - lastTimeover3Ohms200mA) > (2 * 1000))) {
                    SafetyTestApplication.setRpe10A(true);
                }
            }

            this.checkBTN();
            this.MeasureSleep.sleep(300);
        }

        // STOP ends a measurement that used 10 A, and always ends a loop measurement.
        if (SafetyTestApplication.getRpe10A_used() ||
                currentMeasurementType.equals(MeasurementType.RPE_Loop)) {
            this.sendMessage_waitForResult_checkEndStep(null, prepare_Message_STOP(), true);
        }
    }

    /**
     * Passed to the value update. RSL readings use PROBE_RPE, and all other readings here use
     * NOT_RPE.
     */
    enum ProbeRpeModeLED {
        PROBE_RPE,
        NOT_RPE,
        CONT_RPE
    }
}
