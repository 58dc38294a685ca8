package de.quavinex.bluetooth1st.measurement;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.activity.MeasurementsActivity;
import de.quavinex.bluetooth1st.activity.SafetyTestApplication;
import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAsyncMessage;
import de.quavinex.bluetooth1st.bluetooth.messages.GetMeasurementValues_RSL_Message;
import de.quavinex.bluetooth1st.bluetooth.messages.GetMeasurementValues_RSV_Message;
import de.quavinex.bluetooth1st.bluetooth.messages.GetMeasurementValues_SE3_WER_Message;
import de.quavinex.bluetooth1st.bluetooth.messages.Message_LED;
import de.quavinex.bluetooth1st.bluetooth.messages.Message_SE3_CMD;
import de.quavinex.bluetooth1st.enumerate.ParamsFunctionMEB;
import de.quavinex.bluetooth1st.enumerate.RcdIDN;
import de.quavinex.bluetooth1st.enumerate.RcdType;
import de.quavinex.bluetooth1st.measurement.holder.MeasurementHolder;
import de.quavinex.bluetooth1st.measurement.sequence.MeasurementSequence;
import de.quavinex.bluetooth1st.measurement.sequence.MeasurementType;
import de.quavinex.bluetooth1st.util.LogDump;

/**
 * Drives the measurement loops for meters reached over Bluetooth. Each loop idles while
 * itemIsChanging is set and ends as soon as checkEndStep reports the step is over.
 */
public class PollingMeasurementUpdaterBluetooth implements PollingMeasurementUpdater, Runnable {
	private final MeasurementHolder measurementHolder;
	private final MeasurementSequence sequence;
	private boolean sendMessage_MustRestartAfterReconnect = false;

	private final MeasureSleepClass MeasureSleep;

	private boolean itemIsChanging;

	private MeasurementsActivity measurementsActivity;

	/**
	 * Result of one meter poll: a status, plus a value that stays 0.0 when the poll carried only a
	 * status.
	 */
	class GetMeasurementMEBret {
		public GetMeasurementMEBstat stat;
		public double val;


        public GetMeasurementMEBret(GetMeasurementMEBstat statIn)
		{
			stat = statIn;
			val = 0.0;
		}
		
		public GetMeasurementMEBret(GetMeasurementMEBstat statIn, double valIn)
		{
			stat = statIn;
			val = valIn;
		}
	}

    enum ProbeRpeModeLED {
        PROBE_RPE,
        NOT_RPE,
        CONT_RPE
    }

    /**
     * States of one RCD test. stepSTOP is only entered right after rcd_TID_STOP has been called.
     */
    private enum stepRCD {
        stepINIT,
        stepTESTON,
        stepBREAK,
        stepTESTOFF,
        stepSTOP;
    }

    /**
     * Runs one RCD trip-current or trip-time test on the EMB meter until the step ends. It
     * restarts from stepINIT whenever the holder is reset.
     */
    private void rcd_TI_devEMB(MeasurementType mesType) throws InterruptedException {
        MeasurementResultHolder mHolder;
        ParamsFunctionMEB inxFunction = null;

        RcdType rcdTypeMess = null;
        int I_Set = 0;


        // In single measurement rcdTypeMess stays null. The AC branches then use the S functions,
        // and the DC branches are always allowed.
        if (measurementsActivity.getInSingleMeasurement()) {
            I_Set = RcdIDN.get_mA_single(SafetyTestApplication.getLastSingleMessParam());
        } else {

            I_Set = RcdIDN.findRcdTypeVal(measurementsActivity.getSettings()).iValue;
            rcdTypeMess = sequence.getRCD_TYPE();
        }

        // The current picks a band with inclusive limits 10, 30, 100 and 300, and anything above
        // 300 uses 500. For example, I_Set 30 on a non-PRCDS type gives MEB_RCD_30_I, and I_Set 0
        // falls into the 10 band.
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
                // A null function means no measurement is ever started. The loop then only waits
                // for the step to end and polls the buttons.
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
            // Other types leave mHolder null, which has the same effect as a null function.
            mHolder = null;
        }

        stepRCD step = stepRCD.stepINIT;
        GetMeasurementMEBstat statSaveWaitTrigger;
        // Marks when the current status was first seen, so msgToSwitchON is shown only after
        // MEB_STAT_RCDWaitForSwitch has lasted 1000 ms.
        long toSwitchON = System.currentTimeMillis();
        // Starts as null so the first status always differs, is logged, and restarts the timer.
        statSaveWaitTrigger = null;
        for(;;)
        {
            if (!itemIsChanging)
            {
                // Called at the start of each cycle and paired with MeasureSleep.sleep(300) at its
                // end.
                MeasureSleep.init();

                if (checkEndStep(mesType, true))
                    break;

                if (inxFunction != null && mHolder != null) {
                    // A reset drops the running test and starts it again from stepINIT on this
                    // same pass.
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

                        // The 1000 ms wait gives the meter time after the start command before the
                        // first status poll. If the start fails, the test ends at once with
                        // errRCD.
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

                        // The timer restarts only when the status changes, not on every poll.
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
                            // Any other status that still carries a value counts as a failed test
                            // (testF). One without a value counts as an RCD error.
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

        // If the loop was left before a result, the meter is stopped and the LED turned off here.
        // In stepSTOP, rcd_TID_STOP has already run.
        if (!stepRCD.stepSTOP.equals(step))  {
            measurementsActivity.setGifResource(new int[]{R.drawable.sch_rcd_off});
            sendMessage_waitForResult_checkEndStep(mesType, prepare_Message_STOP(), true);
            setLED(Message_LED.StateLED.OFF);
        }
    }

    /**
     * Shows live protective-conductor resistance readings for a calibration step until the step
     * ends.
     */
    private void functionCalibrationRpe(MeasurementType mesType) throws InterruptedException {
        MeasurementResultHolder mHolder;
        ConnectionAsyncMessage cmdMess;
        boolean SE3_WaitForInit=true;
        boolean SE3_InitOK=false;
        boolean embOnceErr = false;

        // Reset on every entry, before any reading of this step is taken.
        SafetyTestApplication.setCalibrationRpe_curr(-10.0);
        // The Rpe10A flag picks the 10A variant. The SE3 branch reads it back below to choose
        // "MES!RSLAC" or "MES!RSLP".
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

            // SE3 re-initialises on the first pass and after a reconnect. A holder reset alone
            // only clears the reset flag and keeps SE3_InitOK.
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
                    if (!StartMeasurementMEB(mesType, ParamsFunctionMEB.MEB_RSL_P200, false)) {
                        embOnceErr = true;
                        continue;
                    }
                    GetMeasurementMEBret ret = GetMeasurementMEB(mesType);

                    // After a simple measurement error the meter is reset, and this step takes no
                    // further readings.
                    if (ret.stat.isSimpleMesERR()){
                        doReset();
                        embOnceErr = true;
                        continue;
                    } else if (ret.stat.isValue()) {
                        if (checkEndStep(mesType, true) || updateVal_ViewHandler_CheckEndStep(mesType, mHolder, ret.val, ProbeRpeModeLED.NOT_RPE))
                            return;
                    }
                }
            }
            else if(SafetyTestApplication.isSelectedMeterTypeSE3())
            {
                if(!SE3_InitOK)
                {
                    // The meter is stopped before the measuring mode is set again.
                    if(sendMessageStopSE3(mesType, true, true))
                        break;
                    LogDump.i("PMUB RPE init");

                    Message_SE3_CMD mess = new Message_SE3_CMD(SafetyTestApplication.getRpe10A() ? "MES!RSLAC" : "MES!RSLP");
                    if(sendMessage_waitForResult_checkEndStep(mesType, mess, true))
                        break;

                    // If the init reply is not OK, SE3_InitOK stays false and the init is retried
                    // on the next cycle.
                    if(mess.getResultOK())
                        SE3_InitOK = true;

                    // nach "MES!..." 100ms warten
                    Thread.sleep(100);
                }
                GetMeasurementValues_SE3_WER_Message messV = new GetMeasurementValues_SE3_WER_Message(SafetyTestApplication.getRpe10A() ? "RSLAC" : "RSLP");
                if(sendMessage_waitForResult_checkEndStep(mesType, messV, true))
                    break;
                // A cycle with no value leaves the displayed reading as it was.
                if(messV.getMesValue() != null)
                {
                    if(updateVal_ViewHandler_CheckEndStep(mesType, mHolder, messV.getMesValue(), ProbeRpeModeLED.NOT_RPE))
                        break;
                }
            }
            else
            {
                // The same message object is sent again on every cycle, and its value is read
                // after each reply.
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
     * Idle step with no measurement. It only waits for the step to end and polls the buttons every
     * 200 ms.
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

            Thread.sleep(200);
        }
    }

    /**
     * Maps the set voltage to an SE3 command. Only 550 and 2600 have their own commands, and every
     * other value, including 0, gets "ISO!500".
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
     * Sends STOP with no measurement type, then "WER!0" only if sendEnd is set. Returns true as
     * soon as either send reports the step has ended, so the caller leaves its loop.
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
}
