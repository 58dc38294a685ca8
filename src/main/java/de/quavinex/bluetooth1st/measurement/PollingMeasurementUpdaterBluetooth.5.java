package de.quavinex.bluetooth1st.measurement;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.activity.MeasurementsActivity;
import de.quavinex.bluetooth1st.activity.SafetyTestApplication;
import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAsyncMessage;
import de.quavinex.bluetooth1st.bluetooth.messages.GetMeasurementValues_RCT_Message;
import de.quavinex.bluetooth1st.bluetooth.messages.GetMeasurementValues_RIS_Message;
import de.quavinex.bluetooth1st.bluetooth.messages.Message_LED;
import de.quavinex.bluetooth1st.bluetooth.messages.Message_RCD;
import de.quavinex.bluetooth1st.bluetooth.messages.Message_RCN;
import de.quavinex.bluetooth1st.bluetooth.messages.Message_RCP;
import de.quavinex.bluetooth1st.enumerate.ParamsFunctionMEB;
import de.quavinex.bluetooth1st.enumerate.RcdIDN;
import de.quavinex.bluetooth1st.measurement.holder.MeasurementHolder;
import de.quavinex.bluetooth1st.measurement.holder.MeasurementHolder_RCD_FUNK;
import de.quavinex.bluetooth1st.measurement.sequence.MeasurementType;
import de.quavinex.bluetooth1st.util.LogDump;

public class PollingMeasurementUpdaterBluetooth implements PollingMeasurementUpdater, Runnable {
    private final MeasureSleepClass MeasureSleep;
    private ParamsFunctionMEB lastInxFunctionMEB;

    private boolean itemIsChanging;
    private MeasurementType measurementType;
    private MeasurementsActivity measurementsActivity;
    private final MeasurementHolder measurementHolder;
    private boolean sendMessage_MustRestartAfterReconnect = false;

    /**
     * Steps run in declaration order. stepSTOP is the final state, held until the loop ends.
     */
    private enum stepRCD {
        stepINIT,
        stepTESTON,
        stepBREAK,
        stepTESTOFF,
        stepSTOP
    }

    /**
     * Result of one EMB poll: a status and, where the status carries one, a value. The status-only
     * constructor sets val to 0.
     */
    class GetMeasurementMEBret {
        public GetMeasurementMEBstat stat;
        public double val;

        public GetMeasurementMEBret(GetMeasurementMEBstat _stat, double _val) {
            stat = _stat;
            val = _val;
        }

        public GetMeasurementMEBret(GetMeasurementMEBstat _stat) {
            stat = _stat;
            val = 0;
        }
    }

    /**
     * Polls the RCD function test as a step machine: stepINIT, stepTESTON, stepBREAK, stepTESTOFF,
     * stepSTOP. Each pass ends with checkBTN and a 300 ms sleep. Only checkEndStep leaves the
     * loop, even after stepSTOP.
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

        // PE and N send a trip message (Message_RCP or Message_RCN). BTN sends none, so stepBREAK
        // goes straight to stepTESTOFF and the user trips the RCD, with 60000 ms allowed. HV sends
        // GetMeasurementValues_RIS_Message with hvDelay 5250 and also gets 60000 ms.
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
            // While the item is changing, no step runs and no result is touched. The loop only
            // waits in 300 ms slices.
            if (itemIsChanging) {
                MeasureSleep.sleep(300);
                continue;
            }
            MeasureSleep.init();
            if (checkEndStep(measType, true)) {
                break;
            }
            // A reset requested through the holder restarts the sequence at stepINIT. Because
            // checkEndStep is checked again, a reset cannot hide an end request.
            if (mess_RCD_FUNK.inReset()) {
                LogDump.i("PMUB rcd_FUNK mHolder.inReset");
                mess_RCD_FUNK.clearInReset();
                step = stepRCD.stepINIT;
                if (checkEndStep(measType, true)) {
                    break;
                }
            }
            // The step is logged only when it changes, not on every 300 ms pass.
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
                        // A true result from sendMessage_waitForResult_checkEndStep only leaves
                        // the switch for this pass. The step stays unchanged and is retried on the
                        // next pass.
                        if (!checkEndStep(measType, true)
                                && !sendMessage_waitForResult_checkEndStep(measType, new Message_RCD(), false)) {
                            // A reconnect during the send raises this flag. The holder is reset,
                            // so the next pass goes through inReset back to stepINIT. The continue
                            // skips checkBTN and the 300 ms sleep for that pass.
                            if (sendMessage_MustRestartAfterReconnect) {
                                sendMessage_MustRestartAfterReconnect = false;
                                mess_RCD_FUNK.doReset();
                                onLogPrinted = false;
                                waitingLogPrinted = false;
                                offLogPrinted = false;
                                continue;
                            }
                            // timeOn is taken after the 1000 ms pause, so the 30 s switch-on limit
                            // in stepTESTON runs from this point.
                            step = stepRCD.stepTESTON;
                            Thread.sleep(1000);
                            measurementsActivity.hideSpinner();
                            timeOn = System.currentTimeMillis();
                        }
                    }
                    // The log flags are cleared on every stepINIT pass, so each restart logs its
                    // waiting messages once again.
                    onLogPrinted = false;
                    waitingLogPrinted = false;
                    offLogPrinted = false;
                    break;
                case stepTESTON:
                    // The user has 30 s to switch the RCD on; after that the test ends with
                    // msgNotSwitchedON.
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
                        // The switch-on prompt appears only after 1000 ms, and only on an explicit
                        // resOFF. Any other status leaves the msgWait shown by stepINIT.
                        if ((System.currentTimeMillis() - timeOn > 1000) && rct_message.getRctValue().equals(GetMeasurementValues_RCT_Message.resStatusVal.resOFF) && !checkEndStep(measType, true)) {
                            mess_RCD_FUNK.updateResultRCD(TestStatus_RCD.testStatusVal.msgToSwitchON);
                            if (!checkEndStep(measType, true)) {
                                mess_RCD_FUNK.updateViewHandler(measurementsActivity, measType);
                            }
                        }
                    }
                    break;
                case stepBREAK:
                    // A null message means there is nothing to send, so the step moves straight on
                    // to watching for the trip.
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
                    measurementsActivity.blockButtonPlay(false, false);
                    // timeOn restarts here, so timeOut runs from when the trip was requested. That
                    // gives 3000 ms for PE and N, and 60000 ms for BTN and HV.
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

                    // resOFF counts as tripped. resNONE counts only when the field
                    // measurementType, not the parameter, is RCD_FUNK_BTN. Anything else keeps the
                    // pending status until timeOut runs out.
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
                // Covers stepSTOP. The result is already final; the view keeps refreshing until
                // checkEndStep ends the loop.
                default:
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
            // On an end without stepSTOP, the stop message and LED off are sent even when
            // checkEndStep is true. That way the meter is not left running after an abort.
            sendMessage_waitForResult_checkEndStep(measType, prepare_Message_STOP(), true);
            setLED(Message_LED.StateLED.OFF);
        }
    }

    /**
     * EMB variant of the function test. The meter runs the sequence itself after
     * StartMeasurementMEB, and this loop maps its statuses to results. RCDvalue 10 selects the
     * _10_ functions; any other value selects the _30_ ones.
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
            // RCD_FUNK_BTN and unknown types map to no function, so both stay null. The loop then
            // only polls checkBTN until checkEndStep ends it, and it never starts a measurement.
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

                    // If the start is refused, the test ends at once with errRCD instead of
                    // waiting for the RCD.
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
                    // lastStat starts null, so the first status is always logged. timeOn restarts
                    // on every status change, so the 1000 ms grace below counts from the change to
                    // MEB_STAT_RCDWaitForSwitch. ret.stat must not be null.
                    if (!ret.stat.equals(lastStat)) {
                        LogDump.i("PMUB rcd_FUNK_devEMB stat=" + ret.stat);
                        lastStat = ret.stat;
                        timeOn = System.currentTimeMillis();
                    }
                    if (checkEndStep(measType, true)) {
                        break;
                    }
                    // For the first 1000 ms of this status msgWait is shown; after that the user
                    // is prompted to switch the RCD on.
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
     * Ends a test with the given status. UI updates are skipped once checkEndStep reports the end,
     * but the stop message and LED are always sent. The LED is ON only for testOK and BLINK for
     * every other status.
     */
    private void rcd_FUNK_STOP(MeasurementHolder_RCD_FUNK mess_RCD, TestStatus_RCD.testStatusVal status, MeasurementType measType) throws InterruptedException {
        LogDump.i("PMUB rcd_FUNK_STOP testStatus=" + status);
        if (!checkEndStep(measType, true)) {
            // The second flag is true only for a passed test.
            measurementsActivity.blockButtonPlay(false, status == TestStatus_RCD.testStatusVal.testOK);
            mess_RCD.updateResultRCD(status);
        }
        if (!checkEndStep(measType, true)) {
            mess_RCD.updateViewHandler(measurementsActivity, measType);
            // GifView
            measurementsActivity.setGifResource(new int[]{R.drawable.sch_rcd_off});
        }
        // The EMB stop is sent with a null type. lastInxFunctionMEB is cleared so the stored
        // function index does not outlive the stopped measurement.
        if (SafetyTestApplication.isSelectedMeterTypeEMB()) {
            sendMessage_waitForResult_checkEndStep(null, prepare_Message_STOP(), true);
            lastInxFunctionMEB = null;
        } else {
            sendMessage_waitForResult_checkEndStep(measType, prepare_Message_STOP(), true);
        }
        setLED(status == TestStatus_RCD.testStatusVal.testOK ? Message_LED.StateLED.ON : Message_LED.StateLED.BLINK, measType);
    }
}
