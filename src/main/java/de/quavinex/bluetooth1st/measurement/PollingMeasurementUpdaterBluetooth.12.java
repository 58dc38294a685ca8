package de.quavinex.bluetooth1st.measurement;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.activity.MeasurementsActivity;
import de.quavinex.bluetooth1st.activity.SafetyTestApplication;
import de.quavinex.bluetooth1st.bluetooth.messages.GetMeasurementValues_MNC3_Message;
import de.quavinex.bluetooth1st.bluetooth.messages.GetMeasurementValues_MNC_Message;
import de.quavinex.bluetooth1st.bluetooth.messages.GetMeasurementValues_MNZ_Message;
import de.quavinex.bluetooth1st.bluetooth.messages.GetMeasurementValues_SE3_WER_Message;
import de.quavinex.bluetooth1st.bluetooth.messages.Message_LED;
import de.quavinex.bluetooth1st.bluetooth.messages.Message_SE3_CMD;
import de.quavinex.bluetooth1st.bluetooth.tester.DevOptions;
import de.quavinex.bluetooth1st.enumerate.ParamsFunctionMEB;
import de.quavinex.bluetooth1st.enumerate.ProcedureNameType;
import de.quavinex.bluetooth1st.measurement.holder.MeasurementHolder;
import de.quavinex.bluetooth1st.measurement.holder.MeasurementHolder_FUNK;
import de.quavinex.bluetooth1st.measurement.holder.MeasurementHolder_FUNKZ;
import de.quavinex.bluetooth1st.measurement.holder.MeasurementHolder_RPE;
import de.quavinex.bluetooth1st.measurement.sequence.MeasurementConfiguration;
import de.quavinex.bluetooth1st.measurement.sequence.MeasurementSequence;
import de.quavinex.bluetooth1st.measurement.sequence.MeasurementType;
import de.quavinex.bluetooth1st.util.LogDump;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class PollingMeasurementUpdaterBluetooth implements PollingMeasurementUpdater, Runnable {

    private final MeasurementSequence sequence;
    private final MeasurementHolder measurementHolder;
    private final boolean inSingleMeasurement;

    /**
     * PROBE_RPE passes the LED state to the RPE holder, CONT_RPE leaves the LED as it is after an
     * update, NOT_RPE uses the plain holder update.
     */
    enum ProbeRpeModeLED {PROBE_RPE, NOT_RPE, CONT_RPE}


    private boolean deviceBlocked;

    // pause latch and update lock: the polling thread waits while updateLock_count > 0

    private final AtomicReference<CountDownLatch> pauseLatch = new AtomicReference<>(null);

    /**
     * updateLock_count is only read and changed under updateLock_lock; the polling thread waits on
     * updateLock_busy while it is above zero.
     */
    private final Lock updateLock_lock = new ReentrantLock();
    private final Condition updateLock_busy = updateLock_lock.newCondition();
    private int updateLock_count = 0;


    private boolean itemIsChanging;
    private Message_LED.StateLED stateLED;
    private final MeasureSleepClass MeasureSleep;

    private MeasurementsActivity measurementsActivity;


    /**
     * Switches the given circuit and reads it repeatedly for up to one second. Returns 0, -1 or 1
     * as described at the end; stops early when a send reports the end of the step.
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
                    int lowCompare = mVal < lowLimit ? -1 : mVal == lowLimit ? 0 : 1;
                }
                // A reading above the high limit sets -1 but the loop keeps going, so a later
                // in-limit reading within the same second turns the result back to 1; the last
                // non-null reading decides.
                if (highValueLimit_EA_Ohm != null && msg.getMesValue() > highValueLimit_EA_Ohm) {
                    retStatus = -1;
                    continue;
                }
                retStatus = 1;
            }
        }
        // 0 means no reading carried a value within the second, -1 that the last one was above the
        // high limit, 1 that it was within it.
        if (retStatus == 0) {
            LogDump.e("check_SE3_KK_EA err no answer " + circuit_no);
        } else if (retStatus < 0)
            LogDump.e("check_SE3_KK_EA err short circuit / high EA - " + circuit_no);
        return retStatus;
    }


    /**
     * Polls the FUNKZ values every 300 ms until the step ends. Three-phase meters use MNC3, EMB
     * meters run MEB functions, and others read MNZ or MNC depending on the selected clamp.
     */
    private void measurement_FunkZ() throws InterruptedException {
        MeasurementType measurementType = MeasurementType.FUNKZ;

        measurementsActivity.hideSpinner();
        long left_spin_time = System.currentTimeMillis();
        boolean error = false;
        boolean measureLoadCurrent = false;

        while (true) {
            // While the item is changing nothing is sent; init runs only on a pass that goes on to
            // poll.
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
                    // Null phase powers count as zero rather than ending the sum.
                    for (int i = 0; i < 3; i++)
                        if (msg3.getP3()[i] != null)
                            sumUIP += msg3.getP3()[i];
                    // The spinner timer restarts whenever power is sufficient, so the picture
                    // appears only after the sum stays below 3.0 for over 2000 ms. With readings
                    // 1.0, 0.5 and null the sum is 1.5, and the picture shows once 2000 ms have
                    // passed since the last sufficient reading or since the method started.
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
                // OFF when the view reports no match, ON when the result passes, BLINK when it
                // fails.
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
                            // When measureLoadCurrent is true the value from MEB_IB_LN goes into
                            // the third slot; otherwise MEB_ISL_Z_Diff fills the second slot.
                            if (measureLoadCurrent) {
                                currentInxFunctionMEB = ParamsFunctionMEB.MEB_IB_LN;
                                nextMeasureLoadCurrent = false;
                            } else {
                                currentInxFunctionMEB = ParamsFunctionMEB.MEB_ISL_Z_Diff;
                                nextMeasureLoadCurrent = true;
                            }
                            if (!StartMeasurementMEB(measurementType, currentInxFunctionMEB, false)) {
                                // Once error is set the MEB block is skipped for the rest of this
                                // step, but the loop still updates the LED, checks the button and
                                // sleeps each pass.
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
                                // The function only alternates after the holder accepts the value,
                                // so a rejected value repeats the same MEB function on the next
                                // pass.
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
                        // Without a voltage the pass ends here, so the holder and the LED keep
                        // their previous state.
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
     * Returns true only when interrupted while waiting. The pause latch is waited on first, then
     * the update lock count when checkUpdateLock is set.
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
                // A loop rather than a single await, so the thread only continues once the count
                // really is zero.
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


    private boolean updateVal_ViewHandler_CheckEndStep(MeasurementType measurementType,
                                                       MeasurementResultHolder mes, double val, ProbeRpeModeLED modeLED) throws InterruptedException {
        // Returns true as soon as the step should end, so callers stop polling. Each stage is
        // checked again because the step may end while a holder or view call runs.
        if (checkEndStep(measurementType, true)) {
            LogDump.i("PMUB BT_updateVal_ViewHandler skipped updateVal");
            return true;
        }

        if (modeLED == ProbeRpeModeLED.PROBE_RPE) {
            // The holder is told whether the LED is currently lit. An OL result forces KeepOFF,
            // which blocks later ON or BLINK until OFF is set.
            MeasurementHolder_RPE.ValueState st = ((MeasurementHolder_RPE) mes).updateVal(val, stateLED == Message_LED.StateLED.ON || stateLED == Message_LED.StateLED.BLINK);
            if (st == MeasurementHolder_RPE.ValueState.OL)
                setLED(Message_LED.StateLED.KeepOFF, measurementType);
            else if (st == MeasurementHolder_RPE.ValueState.Measured) {
                // The overload passes a null type, which setLED accepts only for OFF.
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

        // In continuous RPE mode the LED is left untouched after the update.
        if (modeLED != ProbeRpeModeLED.CONT_RPE)
            setLED(!match ? Message_LED.StateLED.OFF :
                    mes.getMeasurementResult() ? Message_LED.StateLED.ON : Message_LED.StateLED.BLINK, measurementType);

        return checkEndStep(measurementType, true);
    }

    private void setLED(Message_LED.StateLED stateLED) {
        setLED(stateLED, null);
    }

    /**
     * Sends the LED state to the device only when it differs from the stored one. Single
     * measurements, EMB meters and meters outside the 1ST family never touch the LED.
     */
    private void setLED(Message_LED.StateLED newStateLED, MeasurementType measurementType) {
        if (inSingleMeasurement)
            return;
        if (SafetyTestApplication.isSelectedMeterTypeEMB() ||
                !SafetyTestApplication.isSelectedMeterTypeFamily1ST())
            return;

        LogDump.d("PMUB PolingBT setLED(" + newStateLED + ")");

        // KeepOFF is sticky: once set, only OFF can replace it, so every ON or BLINK request is
        // dropped until something sends OFF first.
        if (newStateLED != Message_LED.StateLED.OFF && this.stateLED == Message_LED.StateLED.KeepOFF)
            return;
        // A non-OFF state without a measurement type is ignored; OFF is always allowed through.
        if (newStateLED != Message_LED.StateLED.OFF && measurementType == null) {
            return;
        }

        MeasurementConfiguration mes = sequence.getCurrentItem();
        boolean selected = mes != null && mes.getMeasurementType() == measurementType;

        // a non-OFF state for a measurement type that is not the current item is ignored
        if (newStateLED != Message_LED.StateLED.OFF && measurementType != null && !selected) {
            return;
        }

        if (this.stateLED != newStateLED) {
            // The requested state is stored even when calibration forces OFF below, so the device
            // may show OFF while stateLED holds ON or BLINK, and the same request later is not
            // resent.
            this.stateLED = newStateLED;
            if (SafetyTestApplication.getLastProcedureNameType().equals(ProcedureNameType.prcCalibrateRpe))
                newStateLED = Message_LED.StateLED.OFF;
            // The message goes out only when the device is not blocked and the Taste option is on;
            // the state is stored either way.
            if (!deviceBlocked && SafetyTestApplication.getDevOption(DevOptions.optionType.Taste)) {
                try {
                    sendMessage_waitForResult_checkEndStep(null, new Message_LED(newStateLED), true);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    /**
     * val is 0 when no value came back, so check stat before using it.
     */
    class GetMeasurementMEBret {
        public GetMeasurementMEBret(GetMeasurementMEBstat stat, double val) {
            this.stat = stat;
            this.val = val;
        }

        public GetMeasurementMEBret(GetMeasurementMEBstat stat) {
            this.stat = stat;
            this.val = 0;
        }

        public GetMeasurementMEBstat stat;
        public double val;
    }


}
