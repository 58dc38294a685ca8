package de.quavinex.bluetooth1st.measurement;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.activity.MeasurementsActivity;
import de.quavinex.bluetooth1st.activity.SafetyTestApplication;
import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAsyncMessage;
import de.quavinex.bluetooth1st.bluetooth.messages.GetMeasurementValues_RIF_Message;
import de.quavinex.bluetooth1st.bluetooth.messages.GetMeasurementValues_RIL_Message;
import de.quavinex.bluetooth1st.bluetooth.messages.GetMeasurementValues_RIP_Message;
import de.quavinex.bluetooth1st.bluetooth.messages.GetMeasurementValues_RIQ_Message;
import de.quavinex.bluetooth1st.bluetooth.messages.GetMeasurementValues_RIS_Message;
import de.quavinex.bluetooth1st.bluetooth.messages.GetMeasurementValues_RIW_Message;
import de.quavinex.bluetooth1st.bluetooth.messages.GetMeasurementValues_RIX_Message;
import de.quavinex.bluetooth1st.bluetooth.messages.GetMeasurementValues_SE3_WER_Message;
import de.quavinex.bluetooth1st.bluetooth.messages.Message_LED;
import de.quavinex.bluetooth1st.bluetooth.messages.Message_SE3_CMD;
import de.quavinex.bluetooth1st.enumerate.ApplianceNormType;
import de.quavinex.bluetooth1st.enumerate.ApplianceProfileType;
import de.quavinex.bluetooth1st.enumerate.MeasurementSettingType;
import de.quavinex.bluetooth1st.enumerate.ParamsFunctionMEB;
import de.quavinex.bluetooth1st.measurement.holder.MeasurementHolder;
import de.quavinex.bluetooth1st.measurement.holder.MeasurementHolder_RISO_LN_PE;
import de.quavinex.bluetooth1st.measurement.holder.MeasurementHolder_RISO_LN_S;
import de.quavinex.bluetooth1st.measurement.holder.MeasurementHolder_RISO_LN_SSQ;
import de.quavinex.bluetooth1st.measurement.holder.MeasurementHolder_RISO_RCD;
import de.quavinex.bluetooth1st.measurement.holder.MeasurementHolder_RISO_SSQ_PE;
import de.quavinex.bluetooth1st.measurement.holder.MeasurementHolder_RISO_S_PE;
import de.quavinex.bluetooth1st.measurement.sequence.MeasurementType;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.Util;

/**
 * Runnable that polls the connected meter for insulation-resistance values. Each measurement
 * method loops until checkEndStep reports the end of the step or a send or update call asks to
 * stop.
 */
public class PollingMeasurementUpdaterBluetooth  implements PollingMeasurementUpdater, Runnable {
    private final MeasureSleepClass MeasureSleep;
    private final MeasurementHolder measurementHolder;
    private MeasurementsActivity measurementsActivity;
    private boolean itemIsChanging;
    /**
     * Set outside these loops. The RISO_LN_PE and RISO_LN_S loops read it on an SE3 meter to
     * resend their init sequence, then clear it.
     */
    private boolean sendMessage_MustRestartAfterReconnect = false;

    /**
     * Last MEB function used. It is reset to null after the RCD stop message is sent.
     */
    private ParamsFunctionMEB lastInxFunctionMEB;


    /**
     * Status and value from one MEB read. val stays 0 when the status carries no value, so callers
     * must check stat.isValue() before using val.
     */
    class GetMeasurementMEBret {
        public GetMeasurementMEBret(GetMeasurementMEBstat stat) {
            this.stat = stat;
            this.val = 0;
        }

        public GetMeasurementMEBret(GetMeasurementMEBstat stat, double val) {
            this.stat = stat;
            this.val = val;
        }

        public GetMeasurementMEBstat stat = GetMeasurementMEBstat.MEB_STAT_NoValue;
        public double val;
    }

    /**
     * Passed to updateVal_ViewHandler_CheckEndStep. Every loop shown here passes NOT_RPE.
     */
    enum ProbeRpeModeLED
    {
        PROBE_RPE,
        NOT_RPE,
        CONT_RPE
    }

    /**
     * Polls RISO_LN_PE every 300 ms until the step ends. On an SE3 meter the measurement is
     * stopped once the loop ends with break.
     */
    private void measurement_RisoLNPE() throws InterruptedException {
        final MeasurementType type = MeasurementType.RISO_LN_PE;
        measurementsActivity.hideSpinner();

        // Spannung 2600 oder 5250
        final boolean kontErde = measurementsActivity.getInSingleMeasurement() ? (SafetyTestApplication.getLastSingleMessParam() == 0) :
                (!SafetyTestApplication.getLastProcedureNameType().isNormType(ApplianceNormType.NORM_0544) &&
                        measurementsActivity.getSettings().get(MeasurementSettingType.OVERVOLTAGE) != null);

        // Single measurement: 2600 only when the last single parameter is 0. Procedure: 2600 only
        // when the norm is not NORM_0544 and the OVERVOLTAGE setting exists. Otherwise 5250.
        final int Spannung = kontErde ? 2600 : 5250;

        MeasurementHolder_RISO_LN_PE mess_RISO_LN_PE = measurementHolder.getMess_RISO_LN_PE();
        mess_RISO_LN_PE.updateViewHandler(measurementsActivity, type);
        boolean firstRun = true;
        boolean sendMessage_init_isOk = false;
        boolean send_and_checkEndStep = true;

        // endless loop
        while (true) {
            // While the item is changing, nothing is sent and the end step is not checked. The
            // loop just waits in 300 ms steps.
            if (itemIsChanging) {
                MeasureSleep.sleep(300);
                continue;
            }

            if (SafetyTestApplication.isSelectedMeterTypeSE3()) { // vor jedem Start Riso am SE3 muessen init-Messages geschickt werden
                // Only the first pass and a reconnect force the init sequence again. A holder
                // reset is cleared here without resetting sendMessage_init_isOk.
                if (firstRun || mess_RISO_LN_PE.inReset() || sendMessage_MustRestartAfterReconnect) {
                    if (firstRun || sendMessage_MustRestartAfterReconnect)
                        sendMessage_init_isOk = false;
                    sendMessage_MustRestartAfterReconnect = false;
                    mess_RISO_LN_PE.clearInReset();
                    firstRun = false;
                }
            }

            MeasureSleep.init();

            // Checked every pass before any message is sent, so a finished step sends no further
            // request.
            if (checkEndStep(type, true)) {
                break;
            }

           if (SafetyTestApplication.isSelectedMeterTypeEMB()) {
                // Once false, the EMB branch sends nothing for the rest of this step. The loop
                // then only checks the end step and buttons.
                if (send_and_checkEndStep) {
                    ParamsFunctionMEB inxFunctionMEB;
                    // 5250 selects the 500 variant and 2600 the 250 variant.
                    inxFunctionMEB = ((Spannung == 5250) ? ParamsFunctionMEB.MEB_RISO_500_LNPE : ParamsFunctionMEB.MEB_RISO_250_LNPE);
                    final boolean sendsuccessful = StartMeasurementMEB(type, inxFunctionMEB, false);
                    if (!sendsuccessful) {
                        send_and_checkEndStep = false;
                        continue;
                    }

                    final GetMeasurementMEBret mesmebret = GetMeasurementMEB(type);

                    // On a measurement error the device is reset and sending stops for this step.
                    // Statuses that are neither error nor value leave the display unchanged.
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
                    // A true result ends the method at once. This skips the closing SE3 stop after
                    // the loop.
                    if (sendMessageStopSE3(type, true, true))
                        return;

                    LogDump.i("PMUB RISO_LN_PE init");
                    String temp = makeCmdIsoVoltSE3(Spannung);
                    if (sendMessage_waitForResult_checkEndStep(type, new Message_SE3_CMD(temp), true))
                        break;

                    // Init counts as done only when MES!RISO is acknowledged. Otherwise stop,
                    // voltage and MES are all resent on the next pass. A value is still requested
                    // on this pass.
                    Message_SE3_CMD messmes = new Message_SE3_CMD("MES!RISO");
                    if (sendMessage_waitForResult_checkEndStep(type, messmes, true))
                        break;
                    else if (messmes.getResultOK())
                        sendMessage_init_isOk = true;

                    // Waits 100 ms after the init commands before the first value request.
                    Thread.sleep(100);

                }
                // Requested on every pass. A null value means nothing is shown for this pass.
                final GetMeasurementValues_SE3_WER_Message mes = new GetMeasurementValues_SE3_WER_Message("RISO");
                if (sendMessage_waitForResult_checkEndStep(type, mes, true)) {
                    break;
                } else if (mes.getMesValue() != null) {
                    if (updateVal_ViewHandler_CheckEndStep(type, mess_RISO_LN_PE, mes.getMesValue(), ProbeRpeModeLED.NOT_RPE))
                        break;
                }
            } else {
                // For other meters the switch value is rebuilt from Spannung on every pass and
                // sent with the request.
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
        // Reached only by break. The early return after a failed stop bypasses this.
        if (SafetyTestApplication.isSelectedMeterTypeSE3())  // nach Mess-Ende muss Mess. gestoppt werden
            sendMessageStopSE3(type, false, true);
    }

    /**
     * Fixed 2600. There is no SE3 branch, so every meter except EMB uses the RIS request.
     */
    private void measurement_RisoSPE() throws InterruptedException {
        final MeasurementType type = MeasurementType.RISO_S_PE;
        measurementsActivity.hideSpinner();

        // Used for both the MEB function choice and the switch value.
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

    private void measurement_RisoLNS() throws InterruptedException {

        final MeasurementType type = MeasurementType.RISO_LN_S;
        measurementsActivity.hideSpinner();

        // Spannung 2600 oder 5250
        final boolean kontErde = measurementsActivity.getInSingleMeasurement() ? (SafetyTestApplication.getLastSingleMessParam() == 0) :
                (measurementsActivity.getSettings().get(MeasurementSettingType.OVERVOLTAGE) != null);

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
                // Same rule as RISO_LN_PE: only the first pass and a reconnect force the init
                // sequence again.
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

                    // As in RISO_LN_PE, init repeats each pass until MES!RISO is acknowledged.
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
        // Reached only by break. The early return after a failed stop skips it.
        if (SafetyTestApplication.isSelectedMeterTypeSE3())  // nach Mess-Ende muss Mess. gestoppt werden
            sendMessageStopSE3(type, false, true);
    }

    private void measurement_RisoSSQPE() throws InterruptedException {
        final MeasurementType type = MeasurementType.RISO_SSQ_PE;
        measurementsActivity.hideSpinner();

        MeasurementHolder_RISO_SSQ_PE mess_RISO_SSQ_PE = measurementHolder.getMess_RISO_SSQ_PE();
        mess_RISO_SSQ_PE.updateViewHandler(measurementsActivity, type);

        // Spannung 550 oder 5250V
        final boolean kontErde = measurementsActivity.getInSingleMeasurement() ? (SafetyTestApplication.getLastSingleMessParam() == 0) :
                (measurementsActivity.getSettings().get(MeasurementSettingType.OVERVOLTAGE) != null);

        // Here the low voltage is 550, not 2600.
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

            // On an EMB meter nothing is measured. The loop only waits for the end step and
            // buttons.
            if (!SafetyTestApplication.isSelectedMeterTypeEMB()) {
                final int schalter = Util.PrepareIsoSpannung1500(measurementsActivity, Spannung);

                ConnectionAsyncMessage mesSSS;
                // Fixed-connection profiles use the RIF request, all others RIP.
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

    private void measurement_RisoLNSSQ() throws InterruptedException {
        final MeasurementType type = MeasurementType.RISO_LN_SSQ;
        measurementsActivity.hideSpinner();
        // Always 5250, with no setting or single-measurement parameter involved.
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
                // return here acts like break because nothing follows the loop.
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

    private void measurement_RisoRCD() throws InterruptedException {
        // EMB meters use a separate routine, so the code below serves only the other meter types.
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
                // return and break act the same here, since nothing follows the loop.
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
     * Ends an RCD check. Display updates happen only while the step is still active. The stop
     * message and LED are always sent.
     */
    private void rcd_RisoRCD_STOP(MeasurementHolder_RISO_RCD mess, TestStatus_RCD.testStatusVal testStatus,  MeasurementType type) throws InterruptedException {
        LogDump.i("PMUB rcd_RisoRCD_STOP testStatus=" + testStatus);
        // Checked again before each UI update, because the step can end between them.
        if (!checkEndStep(type, true)) {
            // Unblocks play. The second argument is true only for testOK.
            measurementsActivity.blockButtonPlay(false, testStatus == TestStatus_RCD.testStatusVal.testOK);
            mess.updateResultRCD(testStatus);
        }

        if (!checkEndStep(type, true)) {
            mess.updateViewHandler(measurementsActivity, type);
            measurementsActivity.setGifResource(new int[]{R.drawable.sch_rcd_off});
        }

        if (SafetyTestApplication.isSelectedMeterTypeEMB()) {
            // For EMB the stop is sent with a null type. lastInxFunctionMEB is then cleared, so no
            // function stays recorded after the stop.
            sendMessage_waitForResult_checkEndStep(null, prepare_Message_STOP(), true);
            lastInxFunctionMEB = null;
        }
        else
            sendMessage_waitForResult_checkEndStep(type, prepare_Message_STOP(), true);

        // LED stays on only for testOK. Every other status makes it blink.
        setLED(testStatus == TestStatus_RCD.testStatusVal.testOK ? Message_LED.StateLED.ON : Message_LED.StateLED.BLINK, type);
    }

}
