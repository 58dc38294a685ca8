package de.quavinex.bluetooth1st.measurement;

import android.content.DialogInterface;
import android.widget.Toast;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.activity.MeasurementsActivity;
import de.quavinex.bluetooth1st.activity.SafetyTestApplication;
import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAdapter;
import de.quavinex.bluetooth1st.bluetooth.messages.GetMeasurementValues_MES_Message;
import de.quavinex.bluetooth1st.bluetooth.messages.Message_LED;
import de.quavinex.bluetooth1st.bluetooth.messages.Message_OPT;
import de.quavinex.bluetooth1st.bluetooth.tester.DevOptions;
import de.quavinex.bluetooth1st.bluetooth.tester.DeviceDetection;
import de.quavinex.bluetooth1st.enumerate.ParamsFunctionMEB;
import de.quavinex.bluetooth1st.enumerate.ProcedureNameType;
import de.quavinex.bluetooth1st.measurement.holder.MeasurementHolder;
import de.quavinex.bluetooth1st.measurement.sequence.MeasurementConfiguration;
import de.quavinex.bluetooth1st.measurement.sequence.MeasurementSequence;
import de.quavinex.bluetooth1st.measurement.sequence.MeasurementType;
import de.quavinex.bluetooth1st.util.AlertBuilderMod;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.Util;
import java.util.concurrent.atomic.AtomicBoolean;

public class PollingMeasurementUpdaterBluetooth implements PollingMeasurementUpdater, Runnable {

    private final MeasurementHolder measurementHolder;
    private MeasurementsActivity measurementsActivity;

    private MeasurementType measurementType;

    private int runningMeasurementInx = -1;
    private boolean changedMeasurementInx = false;

    private boolean sendMessage_MustRestartAfterReconnect = false;

    private final AtomicBoolean stopThread = new AtomicBoolean(false);
    private final AtomicBoolean resetExecuted = new AtomicBoolean(false);


    private boolean deviceBlocked;
    private boolean itemIsChanging;
    private boolean buttonPlayBlocked;

    private Thread thread;
    private int lastPlayIndex = -1;
    /**
     * Evaluated once when the updater is created, not at each run.
     */
    private final boolean inCalibrationRpe = ProcedureNameType.prcCalibrateRpe.equals(SafetyTestApplication.getLastProcedureNameType());
    private final boolean inSingleMeasurement;

    private String last_viewHandlerToastOnce;

    private boolean lastPolarity_MEB_SE3;
    private boolean lastMainsON_SE3;
    private boolean ifCheckedMainsON;

    private ParamsFunctionMEB currentInxFunctionMEB;
    private ParamsFunctionMEB lastInxFunctionMEB;

    private final MeasurementSequence sequence;

    /**
     * Both constructors overwrite the default status. The status-only form sets val to 0.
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
        // An empty sequence ends the thread before any device communication.
        if (sequence.getItemList().size() == 0) {
            thread = null;
            return;
        }
        DeviceDetection.DeviceDetectionStatus devStatus = DeviceDetection.DeviceDetectionStatus.DETECT_DEVICE_STATUS_NOT_FOUND;

        currentInxFunctionMEB = null;
        lastInxFunctionMEB = null;
        lastPolarity_MEB_SE3 = false;
        lastMainsON_SE3 = false;

        int optret;

        try {
            LogDump.d("PMUB PolingBT start");
            // Detection repeats only while autoReconnect succeeds. A successful detection or a
            // failed reconnect ends the loop.
            for (; ; ) {
                if (stopThread.get()) {
                    break;
                }
                // An existing connection with an accepted meter type skips device detection.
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
                    // Puts the device into the stopped state before the first step, then waits 200
                    // ms.
                    sendMessage_waitForResult_checkEndStep(null, prepare_Message_STOP(),true);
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

        // On failure the device is blocked, the connection closed and the thread cleared before
        // the dialog. Dismissing the dialog leaves the view.
        if(!devStatus.equals(DeviceDetection.DeviceDetectionStatus.DETECT_DEVICE_STATUS_OK)){
            LogDump.d("PMUB Can't get IDN");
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


        // The option check and layout adjustment are skipped during RPE calibration.
        if (!inCalibrationRpe)
        {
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
            sequence.removeItemByType(MeasurementType.CAL_RSL_10A);
            sequence.removeItemByType(MeasurementType.CAL_RSV_10A);
            sequence.removeItemByType(MeasurementType.CAL_RSC_10A);
        }
        if(SafetyTestApplication.getLastProcedureNameType().equals(ProcedureNameType.prcCalibrateRpe) && !SafetyTestApplication.getDevOption(DevOptions.optionType.VerlSocket)) {
            sequence.removeItemByType(MeasurementType.CAL_RSV_200);
            sequence.removeItemByType(MeasurementType.CAL_RSV_10A);
        }

        // The play button state is set only after the sequence is final.
        measurementsActivity.blockDisableRestoreButtonPlay(true);

        try {

            //profile: increment device no of tests
            DevOptions opt = SafetyTestApplication.getSelectedDevOptions();
            if (SafetyTestApplication.isSelectedMeterTypeFamily1ST()) {
                // The test counter is skipped for calibration and single measurements, and when
                // the option bytes are not valid.
                if (opt.isOptionBytesValid() && !inCalibrationRpe && !inSingleMeasurement) {
                    int num10 = SafetyTestApplication.readProfileNumberOfTestsToSave(measurementsActivity, SafetyTestApplication.getLastDeviceSN());
                    // One device count is added per ten pending tests. Example: with 27 pending,
                    // add10 is 2.
                    int add10 = num10/10;
                    if (add10 > 0) {
                        int no = opt.getNumTests();
                        // A stored count of 65535 restarts from 0 before the increment.
                        if (no == 65535) no = 0;
                        opt.setNumTests(no+add10);
                        // The tens are removed from the pending count only when the OPT message
                        // goes through. The example leaves 7, and 8 is saved including this run.
                        // If the send reports the step ended, all 27 stay pending and 28 is saved.
                        if (!sendMessage_waitForResult_checkEndStep(null, new Message_OPT(opt.getOptionBytes()), true))
                            num10 -= add10 * 10;
                    }
                    SafetyTestApplication.saveProfileNumberOfTestsToSave(measurementsActivity, SafetyTestApplication.getLastDeviceSN(), num10 + 1);
                }
            }

            if (!stopThread.get()) {
                setLED(Message_LED.StateLED.OFF);
            }
            sendMessage_MustRestartAfterReconnect = false;
            last_viewHandlerToastOnce = "";

            while (!stopThread.get()) {
                SafetyTestApplication.setWasIdiffERR(0);

                resetExecuted.set(false);
                setLED(Message_LED.StateLED.OFF);
                // Must be computed before runningMeasurementInx is updated, or a step change would
                // never be seen.
                changedMeasurementInx = runningMeasurementInx != sequence.getCurrentIndex();
                runningMeasurementInx = sequence
                        .getCurrentIndex();
                if (changedMeasurementInx) {
                    // A new step clears the toast-once memory, so a message already shown for the
                    // previous step can appear again.
                    last_viewHandlerToastOnce = "";
                }

                LogDump.d("PMUB PolingBT CurrentItem step inx = " + runningMeasurementInx);

                MeasurementConfiguration type = sequence.getCurrentItem();
                if (type != null) {
                    MeasurementType measurementType = type.getMeasurementType();
                    LogDump.i("detStatusPMUB >> measure mType: " + measurementType);

                    if(measurementType.isTypeCheck()) {
                        measurementsActivity.showButtonPlay(true);
                    }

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
                            // Types without a handler are polled only once per second.
                            Thread.sleep(1000L);
                            break;
                    }
                }

                // A true result ends the polling loop. Otherwise the next poll comes after a 300
                // ms pause.
                if(checkPaused(false)) {
                    break;
                }
                try {
                    Thread.sleep((long)300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } catch (InterruptedException e) {
            /* no action needed */
        }
        // Reached on normal stop and on interruption alike, so the LED is always switched off and
        // the thread reference cleared.
        setLED(Message_LED.StateLED.OFF);
        thread = null;
    }

    @Override
    public void onPlayPressed() {
        LogDump.i("PMUB UpdaterBT onPlayPressed() inx=" + sequence.getCurrentIndex());

        if(buttonPlayBlocked) {
            return;
        }

        // A repeated press for the same index is ignored, so one step cannot be advanced twice.
        if(sequence.getCurrentIndex() != lastPlayIndex) {
            lastPlayIndex = sequence.getCurrentIndex();

            // Marks the change until the next item is chosen, which happens on a separate thread.
            itemIsChanging = true;
            measurementsActivity.showSpinner(false);
            new Thread() {
                public void run() {
                    try {
                        setLED(Message_LED.StateLED.OFF);
                        MeasurementConfiguration next = null;
                        if (!SafetyTestApplication.getTestInterrupted()) {
                            // Skips items whose measurement type is not enabled for the connected
                            // device. A null from getNextItem means the sequence is exhausted.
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
                        SafetyTestApplication.getProbeBTN().reset();
                        // At the end of the sequence polling is stopped and the result screen
                        // shown. Otherwise the per-step RPE, delta and RISO state is reset before
                        // the layout changes.
                        if (next == null) {
                            measurementType = null;
                            PollingMeasurementUpdaterBluetooth.this.stop();
                            processResult();
                            measurementsActivity.hideSpinner();
                        } else {
                            SafetyTestApplication.setRpe10A(false);
                            SafetyTestApplication.resetRpe10A_used();
                            SafetyTestApplication.resetDeltaP(null);
                            SafetyTestApplication.resetRiso1500V(measurementsActivity);
                            measurementsActivity.changeLayout(next, getMeasurementsResultList());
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
        // A single measurement does not depend on the visual check result.
        boolean res = inSingleMeasurement ? true : measurementsActivity.getSichtResult();
        // Any function, lighting or road-safety question answered as funkF fails the whole test.
        if ( measurementsActivity.getFunkOkResult().equals(MeasurementsActivity.funkOkResultVal.funkF) ||
             measurementsActivity.getBeleuOkResult().equals(MeasurementsActivity.funkOkResultVal.funkF) ||
             measurementsActivity.getStvoOkResult().equals(MeasurementsActivity.funkOkResultVal.funkF)      )
            res = false;
        // Only measured items that carry a result can fail the test.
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
        Util.showLogToastUI(measurementsActivity, str, Toast.LENGTH_SHORT);
    }
    /**
     * With once set, the same string is not shown twice in a row until the memory is cleared.
     */
    private void viewHandlerToast (int strId, boolean once) {
        String str = measurementsActivity.getString(strId);
        if(!once || !last_viewHandlerToastOnce.equals(str)) {
            last_viewHandlerToastOnce = str;
            Util.showLogToastUI(measurementsActivity, str, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Starts the device function for a step and returns false if it could not be started. The
     * start is skipped when the same function is already current, unless ifMustSend forces it. On
     * success the function becomes both current and last.
     */
    private boolean StartMeasurementMEB(MeasurementType type, ParamsFunctionMEB inxFunctionMEB, boolean ifMustSend) throws InterruptedException {
        GetMeasurementValues_MES_Message message;
        if(!inxFunctionMEB.equals(currentInxFunctionMEB)  ||  ifMustSend) {
            // stop a running RISO/RCD function before switching to another one
            if(!inxFunctionMEB.equals(lastInxFunctionMEB)) {
                if (lastInxFunctionMEB != null  && (lastInxFunctionMEB.isRISO || lastInxFunctionMEB.isRCD)) {
                    // A 500 ms pause before and after the STOP separates it from the previous and
                    // the next command.
                    Thread.sleep((long) 500);
                    sendMessage_waitForResult_checkEndStep(null, prepare_Message_STOP(), true);
                    Thread.sleep((long) 500);
                }
            }

            // Cleared before the attempts so that a failed start leaves no current function, and
            // the next call sends the start again.
            currentInxFunctionMEB = null;

            // Up to three attempts. Only the third failed one reports the error and returns false.
            for(int i = 0 ; i < 3 ; ++i) {
                message = new GetMeasurementValues_MES_Message(inxFunctionMEB.inxMEB);

                // A true result means the step was ended while sending, which aborts the start at
                // once without retrying.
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

                    // Stays 0 when the answer cannot be parsed, so it reaches the mismatch check
                    // below.
                    inx = 0;

                    // the answer is expected as the function index followed by "OK"
                    try {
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

                    // Only an echo of the requested index counts as started. Any other index uses
                    // up one attempt.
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

            currentInxFunctionMEB = inxFunctionMEB;
            lastInxFunctionMEB = inxFunctionMEB;
        }

        return true;
    }

    /**
     * Repeats the read while it reports MEB_STAT_ERR, pausing 100 ms each time. Any other status
     * is returned to the caller.
     */
    private GetMeasurementMEBret GetMeasurementMEB(MeasurementType type) throws InterruptedException {
        GetMeasurementMEBret ret1;
        long startRetryTime = System.currentTimeMillis();
        ret1 = new GetMeasurementMEBret(GetMeasurementMEBstat.MEB_STAT_ERR);
        for (;;) {
            ret1 = GetMeasurementMEB_(type);
            switch (ret1.stat) {
                case MEB_STAT_ERR:
                    // The retry is logged only during the first 4000 ms after the first attempt.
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

}
