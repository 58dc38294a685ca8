package de.quavinex.bluetooth1st.measurement;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.activity.MeasurementsActivity;
import de.quavinex.bluetooth1st.activity.SafetyTestApplication;
import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAsyncMessage;
import de.quavinex.bluetooth1st.bluetooth.messages.GetMeasurementValues_ACR_Message;
import de.quavinex.bluetooth1st.bluetooth.messages.GetMeasurementValues_ACT_Message;
import de.quavinex.bluetooth1st.bluetooth.messages.GetMeasurementValues_DCR_Message;
import de.quavinex.bluetooth1st.bluetooth.messages.GetMeasurementValues_DCT_Message;
import de.quavinex.bluetooth1st.bluetooth.messages.GetMeasurementValues_RCT_Message;
import de.quavinex.bluetooth1st.bluetooth.messages.GetMeasurementValues_RIX_Message;
import de.quavinex.bluetooth1st.bluetooth.messages.Message_LED;
import de.quavinex.bluetooth1st.bluetooth.messages.Message_RCD;
import de.quavinex.bluetooth1st.bluetooth.messages.Message_RCK;
import de.quavinex.bluetooth1st.enumerate.ParamsFunctionMEB;
import de.quavinex.bluetooth1st.enumerate.RcdIDN;
import de.quavinex.bluetooth1st.measurement.holder.MeasurementHolder;
import de.quavinex.bluetooth1st.measurement.sequence.MeasurementSequence;
import de.quavinex.bluetooth1st.measurement.sequence.MeasurementType;
import de.quavinex.bluetooth1st.util.LogDump;

/**
 * Runs the polled RCD measurement steps over Bluetooth, driving the result holders and the
 * measurement screen.
 */
public class PollingMeasurementUpdaterBluetooth implements PollingMeasurementUpdater, Runnable {

    /**
     * The loops move stepINIT to stepTESTON to stepTESTOFF, and every finished or timed-out test
     * ends in stepSTOP.
     */
    private enum stepRCD {
        stepINIT,
        stepTESTON,
        stepBREAK,
        stepTESTOFF,
        stepSTOP
    }

    private final MeasurementHolder measurementHolder;
    private final  MeasurementSequence sequence;
    private MeasurementsActivity measurementsActivity;
    /**
     * Read and cleared by the step loops after a send that did not end the step. When set, the
     * item is reset and the loop goes back to stepINIT, so a reconnect never resumes mid-step.
     */
    private boolean sendMessage_MustRestartAfterReconnect = false;
    private boolean itemIsChanging;
    private final MeasureSleepClass MeasureSleep;
    private ParamsFunctionMEB	lastInxFunctionMEB;

    /**
     * RCD function check: INIT sends the RCD request, TESTON waits up to 30 s for the RCD to be
     * switched on, and TESTOFF then keeps showing RIX readings until the step ends.
     */
    private void rcd_FUNK_DU() throws InterruptedException {
        final MeasurementType type = MeasurementType.RCD_FUNK_DU;
        stepRCD status = stepRCD.stepINIT;
        // Starts different from stepINIT so the first step is logged.
        stepRCD lastStatus = stepRCD.stepSTOP;

        long startTime = System.currentTimeMillis(), actTime;
        boolean firstShow = true;
        boolean firstShowButton = true;

        MeasurementResultHolder mHolder = measurementHolder.getMess_RCD_FUNK_DU();
        mHolder.updateViewHandler(measurementsActivity, type);

        mainloop:
        while (true) {

            // While the item is changing, the pass skips MeasureSleep.init, the end check and the
            // step logic, and just idles 300 ms.
            if (itemIsChanging) {
                MeasureSleep.sleep(300);
                continue mainloop;
            }
            MeasureSleep.init();
            // Checked again between holder and view calls below, so the loop leaves without
            // writing a further result once the step ends.
            if (checkEndStep (type, true)) break mainloop;

            // With the EMB meter type this loop only polls the button and sleeps until the step
            // ends.
            if (!SafetyTestApplication.isSelectedMeterTypeEMB()) {
                // A pending reset is consumed once and restarts the step machine from stepINIT.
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
                        // A true result leaves status unchanged. The checkEndStep at the top of
                        // the next pass decides whether the loop exits.
                        if (sendMessage_waitForResult_checkEndStep(type, message, false)) {
                        } else {
                            if (sendMessage_MustRestartAfterReconnect) {
                                sendMessage_MustRestartAfterReconnect = false;
                                mHolder.doReset();
                                continue mainloop;
                            } else {
                                // Timing for the 30 s switch-on limit starts only after the 1 s
                                // pause and hiding the spinner.
                                status = stepRCD.stepTESTON;
                                Thread.sleep(1000);
                                measurementsActivity.hideSpinner();
                                startTime = System.currentTimeMillis();
                            }
                        }
                        break;

                    case stepTESTON:
                        actTime = System.currentTimeMillis();
                        // The user has 30 s to switch the RCD on. A timeout stops with
                        // msgNotSwitchedON and ends in stepSTOP.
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
                                        // The switch-on prompt appears only after 1 s in
                                        // stepTESTON and only for resOFF. Other non-ON readings
                                        // just keep waiting.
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

                    // This step has no timeout. It polls RIX every pass until the step ends.
                    case stepTESTOFF:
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

                    // Reached in stepSTOP, where only the view is refreshed until the step ends.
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
            // Polled on every pass, including EMB passes and passes after a reset.
            checkBTN();
            MeasureSleep.sleep(300);
        }	/* mainloop: while (true) */
        LogDump.i("PMUB rcd_DU END");
        // Reaching stepSTOP means rcd_TID_STOP has already sent STOP and set the LED. Only an
        // early exit needs STOP and LED OFF sent here.
        if (status != stepRCD.stepSTOP) {
            sendMessage_waitForResult_checkEndStep(type, prepare_Message_STOP(), true);
            setLED(Message_LED.StateLED.OFF);
        }
        return;
    }

    /**
     * Ends an RCD measurement: stores the final status and value, re-enables the play button,
     * sends STOP and sets the LED. mHolder may be null, in which case only the button is updated.
     * val may be null.
     */
    private void rcd_TID_STOP(MeasurementResultHolder mHolder, TestStatus_RCD.testStatusVal testStatus, MeasurementType type, Double val) throws InterruptedException {
        LogDump.i("PMUB rcd_TID_STOP testStatus=" + testStatus + " val=" + (val == null ? "null" : val));

        if (!checkEndStep (type, true)) {
            if (mHolder != null) {
                mHolder.updateResultRCD(testStatus, val);
                // The second flag is true only for testOK together with a true holder result.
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
        // For EMB, STOP is sent without a type and the stored MEB function is cleared.
        if (SafetyTestApplication.isSelectedMeterTypeEMB()) {
            sendMessage_waitForResult_checkEndStep(null, prepare_Message_STOP(), true);
            lastInxFunctionMEB = null;
        } else {
            sendMessage_waitForResult_checkEndStep(type, prepare_Message_STOP(), true);
        }
        // STOP and the LED are sent even after the step has ended, since only the view updates
        // above are guarded. LED is ON for testOK and blinks for every other status.
        setLED((testStatus == TestStatus_RCD.testStatusVal.testOK) ? Message_LED.StateLED.ON : Message_LED.StateLED.BLINK, type);			/* LED flashing if error */
        return;
    }

    private void rcd_TI(MeasurementType type) throws InterruptedException {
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

            // Rated current in mA, taken from the last single-measurement parameter in single
            // mode, otherwise from the settings.
            if (measurementsActivity.getInSingleMeasurement()) {
                rcd_mA = RcdIDN.get_mA_single(SafetyTestApplication.getLastSingleMessParam());
            } else {
                rcd_mA = RcdIDN.findRcdTypeVal(measurementsActivity.getSettings()).iValue;
            }
            if (type.equals(MeasurementType.RCD_AC_I)) {
                mHolder = measurementHolder.getMess_RCD_AC_I();
                // Trip timeout in ms, counted from the moment the RCD is seen ON. For example, 30
                // mA on RCD_DC_I gives 5000, 6 mA gives 10000 and 500 mA gives 100000.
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

                        // STOP is sent before the RCD request, and the RCD request goes out only
                        // when the STOP send returns false.
                        ConnectionAsyncMessage messageSTOP = prepare_Message_STOP();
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
                                    // For the USV types an RCK is sent and 2 s allowed before
                                    // timing starts, unless the emulation flag is set. If the RCK
                                    // send returns true, status is already stepTESTON but
                                    // startTime is not restarted.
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
                                        // From here the trip timeout runs, counted from the
                                        // startTime set just below.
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
                        // Not tripping within timeOut ends the test with testF.
                        if (actTime - startTime > timeOut) {
                            LogDump.i("PMUB rcd_TI stepTESTOFF timeout");
                            rcd_TID_STOP (mHolder, TestStatus_RCD.testStatusVal.testF, type, null);
                            status = stepRCD.stepSTOP;
                        } else {
                            ConnectionAsyncMessage messageRCR;
                            // AC_I and USV_AC_I read ACR, DC_I reads DCR, and AC_T and USV_AC_T
                            // read ACT. Only RCD_DC_T reaches DCT.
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
                                    // A non-null value means the RCD tripped, and it becomes the
                                    // stored result. Null keeps the step pending until timeOut.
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
            // Same early-exit handling as in rcd_FUNK_DU, plus resetting the picture to the off
            // state.
            if (status != stepRCD.stepSTOP) {
                measurementsActivity.setGifResource(new int[]{R.drawable.sch_rcd_off});
                ConnectionAsyncMessage messageSTOP = prepare_Message_STOP();
                sendMessage_waitForResult_checkEndStep(type, messageSTOP, true);
                setLED(Message_LED.StateLED.OFF);
            }
        }
    }

} /* class */
