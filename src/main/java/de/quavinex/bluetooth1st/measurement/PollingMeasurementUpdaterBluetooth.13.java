package de.quavinex.bluetooth1st.measurement;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.activity.MeasurementsActivity;
import de.quavinex.bluetooth1st.activity.SafetyTestApplication;
import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAdapter;
import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAsyncMessage;
import de.quavinex.bluetooth1st.bluetooth.messages.GetMeasurementValues_SCD_Message;
import de.quavinex.bluetooth1st.bluetooth.messages.Message_BTN;
import de.quavinex.bluetooth1st.bluetooth.messages.Message_LED;
import de.quavinex.bluetooth1st.bluetooth.messages.ThreadBlockingMessageWrapper;
import de.quavinex.bluetooth1st.bluetooth.tester.DevOptions;
import de.quavinex.bluetooth1st.enumerate.ProcedureNameType;
import de.quavinex.bluetooth1st.list_items.MeasurementsResultListItem;
import de.quavinex.bluetooth1st.measurement.holder.MeasurementHolder;
import de.quavinex.bluetooth1st.measurement.sequence.MeasurementConfiguration;
import de.quavinex.bluetooth1st.measurement.sequence.MeasurementSequence;
import de.quavinex.bluetooth1st.measurement.sequence.MeasurementType;
import de.quavinex.bluetooth1st.util.LogDump;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Bluetooth polling measurement updater: sends messages to the tester and waits for
 * their results, checks the end of a step, polls the button and collects the result items.
 */
public class PollingMeasurementUpdaterBluetooth implements PollingMeasurementUpdater, Runnable {
    private MeasurementsActivity measurementsActivity;
    private final MeasurementSequence sequence;
    private final MeasurementHolder measurementHolder;
    private MeasurementType measurementType;

    /**
     * This is -1 until a step runs; checkEndStep compares it with the sequence index.
     */
    private int runningMeasurementInx = -1;
    private boolean sendMessage_MustRestartAfterReconnect = false;
    private final java.util.concurrent.atomic.AtomicBoolean stopThread = new java.util.concurrent.atomic.AtomicBoolean(false);
    private final AtomicBoolean resetExecuted = new AtomicBoolean(false);
    /**
     * Fixed when the updater is built, from the last procedure type.
     */
    private final boolean inCalibrationRpe = ProcedureNameType.prcCalibrateRpe.equals(SafetyTestApplication.getLastProcedureNameType());
    final private boolean inSingleMeasurement;
    private boolean deviceBlocked;
    private boolean ifCheckedMainsON;
    private String lastMsgRZ_cmd;
    private final MeasureSleepClass MeasureSleep;

    /**
     * Sends _msg and reports whether the step is to end. True means end the step, including after
     * a fatal error or when deviceBlocked was already set. False means the step goes on or, when
     * sendMessage_MustRestartAfterReconnect is set, that it must be restarted. Before the send
     * come a STOP after an RZ command and the one-time short-circuit check.
     */
    private boolean sendMessage_waitForResult_checkEndStep(MeasurementType mt, ConnectionAsyncMessage _msg, boolean isFirstAttemptOfStepNOK) throws InterruptedException {
        LogDump.d("PMUB sendMessage_waitForResult_checkEndStep 'SMWRES' msg=" + _msg.getCmdText()
                + " mtype=" + ((mt==null)?"null":mt));

        if (deviceBlocked) { LogDump.d("end PMUB SMWRES deviceBlocked - skipping cmd"); return true; }

        String cmd;
        byte[] rb = _msg.getMessage();
        // A failed decode leaves cmd empty, so it is never remembered as an RZ command.
        try { cmd = new String(rb,"US-ASCII");
        } catch (Exception e) { cmd=""; }
        // Messages of 11 or more characters are compared from index 8 on; a 12-character message
        // leaves 4 characters. Shorter ones are compared whole.
        if (cmd.length()>=11)
            cmd = cmd.substring(8);
        // A measuring command or STP that differs from the last RZ command is preceded by a
        // confirmed STOP. lastMsgRZ_cmd is cleared first, so this happens once per RZ command.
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
                    // Up to 3 sends of STOP may time out before escalating. After that, a message
                    // with retry-and-exit gets one reconnect; any other timeout counts as
                    // answered.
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
                // autoReconnect runs only when a reconnect is wanted. The end-of-step check that
                // follows lets a stop or step change during the reconnect win over the retry
                // decision.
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
                // After a successful reconnect the timeout count starts over, giving 3 more sends.
                // isFirstTimeForReconnect stays set, so a second run of timeouts is fatal.
                rzCnt = 0;
            }
            // With no answer the device is blocked, so later calls return at once. The thread
            // stops and the activity shows the timeout and disconnects. True makes the caller end
            // the step.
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
        // Only commands of at least 3 characters whose first two read RZ, in any case, are
        // remembered for the STOP handshake above.
        if (cmd.length()>=3 && cmd.substring(0,2).toUpperCase().equals("RZ")) {
            lastMsgRZ_cmd = cmd;
        }

        // The short-circuit check runs at most once per updater. It happens before the first
        // message that switches mains on, and only for the SCD meter type outside emulation.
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
                    // A reconnect here sets sendMessage_MustRestartAfterReconnect and returns
                    // false unless isFirstAttemptOfStepNOK is set. With it set, a failed reconnect
                    // ends in the fatal error and a successful one queries again.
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
                    // A null verdict means the tester gave none. retry counts every send and is
                    // never reset, so after the third send an answered query without a verdict
                    // also ends the loop. Queries are spaced 300 ms apart.
                    if (isSCDOK != null || retry >= 3) {
                        break;
                    }
                    MeasureSleep.sleep(300); //Do not send commands immediately after
                }
                lastRetry = 0;
            }
            // Still having no verdict after the loop is handled like a lost connection.
            if (isSCDOK == null) {
                deviceBlocked = true;
                stopThread();
                LogDump.e("PMUB SMWRES SCD err cmd");
                measurementsActivity.onErrorMsgAndDisconnect(R.string.communicationTimeout);
                LogDump.d("end PMUB sendMessage_waitForResult_checkEndStep");
                return true;
            }
            // isSCDOK is not null here, so unboxing cannot throw. A short circuit stops the thread
            // but leaves deviceBlocked unset.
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
                    if (lastRetry<3) {
                        LogDump.w("PMUB SMWRES CMD timeout retry");
                        _msg.clearTimeoutErr();
                        continue;
                    }
                    // Same escalation as for the STOP: 3 timed-out sends, then one reconnect for
                    // retry-and-exit messages; other timeouts are taken as success.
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
                    // Only with isFirstAttemptOfStepNOK set is the same command resent after a
                    // reconnect, with 3 fresh tries. Otherwise the caller must restart the step.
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
            if (!cmdOK) {
                deviceBlocked = true;
                stopThread();
                LogDump.e("PMUB SMWRES CMD cmd fatal err no more messages can be sent");
                measurementsActivity.onErrorMsgAndDisconnect(R.string.communicationTimeout);
                LogDump.d("end PMUB sendMessage_waitForResult_checkEndStep");
                return true;
            }
        }
        // All phases went through. False here means the step simply continues, which callers tell
        // apart from a restart request only by sendMessage_MustRestartAfterReconnect.
        boolean ret = checkEndStep(mt, true);
        LogDump.i("end PMUB SMWRES CMD ret checkEndStep="+ret);
        return ret;
    }
    /**
     * Blocks until _msg is answered and returns true on an answer or on a timeout of a message
     * without retry-and-exit. Retry-and-exit timeouts are resent, from the second send with the
     * retry timeout, at most 3 sends in all. A lost connection or 3 such timeouts return false.
     * Unlike the method above, it never reconnects.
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

        // The ERR flag moves from 1 to 2 so the error is reported once. The STOP is sent and the
        // error shown before pause or stop requests are looked at. An interrupt while waiting for
        // the STOP answer is dropped.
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

        // A null current item means the sequence is over. With mt given, a type or index other
        // than the running one means another step took over.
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

        // The probe button is polled only while the step goes on.
        measurementsActivity.checkProbeBTN();

        return false;
    }
    /**
     * get the button status from hardware and set it to the layout switch
     */
    public void checkBTN() {
        if (deviceBlocked) return;
        // Button polling happens only with the Taste dev option and not on the EMB meter type. A
        // lost connection gets one autoReconnect; if that fails, later sends are blocked.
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
        // The list is built only for the return value and then discarded.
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
        // The visual check entry comes first, outside calibration and single measurement, and
        // never makes the result true.
        if (!inCalibrationRpe && !inSingleMeasurement) {
            MeasurementsResultListItem tmp = new MeasurementsResultListItem();
            tmp.setIsOk(measurementsActivity.getSichtResult());
            tmp.setMeasuredValString(measurementsActivity.getString(R.string.result_list_title_visual_check));
            tmp.setTitleDrawableResourceId(R.drawable.list_icon_eye);
            list.add(tmp);
        }
        // Steps sharing a result holder add its items once, taken from the first such step in
        // measured order. Two steps of the same type give one set of items.
        List<MeasurementResultHolder> measurementResultHoldersDone = new ArrayList<>();
        for (MeasurementConfiguration measureItem : sequence.getMeasuredItemList()) {
            if (measureItem.isStepWithResult()) {
                MeasurementResultHolder holder = measurementHolder.getResultHolder(measureItem.getMeasurementType());
                if (holder!=null && !measurementResultHoldersDone.contains(holder)) {
                    measurementResultHoldersDone.add(holder);
                    list.addAll(holder.getResultItems(measurementsActivity, measureItem));
                    ret_val = true;
                }
            }
        }

        // The funk, beleu and stvo checks are appended last, each only when not funkNONE. Each is
        // marked OK only for funkOK.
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
        // The view is refreshed only while the step still runs.
        if (!checkEndStep(mt, true) && mrh!=null) {
            mrh.updateViewHandler(measurementsActivity);
        }
        resetExecuted.set(true);
        // Checked again after the view update; the LED is switched off only while the step still
        // runs.
        if (!checkEndStep(mt, true)) {
            setLED(Message_LED.StateLED.OFF);
        }
        // Resetting to 0 also re-arms ERR reporting after the flag was left at 2.
        SafetyTestApplication.setWasIdiffERR(0);
        SafetyTestApplication.resetDeltaP(measurementsActivity);
    }
}
