package de.quavinex.bluetooth1st.measurement;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.activity.MeasurementsActivity;
import de.quavinex.bluetooth1st.activity.SafetyTestApplication;
import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAsyncMessage;
import de.quavinex.bluetooth1st.bluetooth.messages.GetMeasurementValues_RSL_Message;
import de.quavinex.bluetooth1st.bluetooth.messages.GetMeasurementValues_RSR_Message;
import de.quavinex.bluetooth1st.bluetooth.messages.GetMeasurementValues_RSV_Message;
import de.quavinex.bluetooth1st.bluetooth.messages.GetMeasurementValues_SE3_STATE_Message;
import de.quavinex.bluetooth1st.bluetooth.messages.GetMeasurementValues_SE3_WER_Message;
import de.quavinex.bluetooth1st.bluetooth.messages.Message_SE3_CMD;
import de.quavinex.bluetooth1st.bluetooth.tester.DevOptions;
import de.quavinex.bluetooth1st.enumerate.ApplianceProfileType;
import de.quavinex.bluetooth1st.enumerate.MeasurementSettingType;
import de.quavinex.bluetooth1st.enumerate.ParamsFunctionMEB;
import de.quavinex.bluetooth1st.enumerate.RpeModeType;
import de.quavinex.bluetooth1st.list_items.MeasurementSettingResultItem;
import de.quavinex.bluetooth1st.measurement.holder.MeasurementHolder;
import de.quavinex.bluetooth1st.measurement.holder.MeasurementHolder_RPE;
import de.quavinex.bluetooth1st.measurement.holder.MeasurementHolder_USO;
import de.quavinex.bluetooth1st.measurement.sequence.MeasurementSequence;
import de.quavinex.bluetooth1st.measurement.sequence.MeasurementType;
import de.quavinex.bluetooth1st.util.LogDump;

public class PollingMeasurementUpdaterBluetooth implements PollingMeasurementUpdater, Runnable {

    private final MeasureSleepClass MeasureSleep;

    private final MeasurementHolder measurementHolder;
    private MeasurementsActivity measurementsActivity;
    private final MeasurementSequence sequence;

    private final boolean inSingleMeasurement;

    private boolean itemIsChanging;

    private boolean sendMessage_MustRestartAfterReconnect=false;

    private boolean lastMainsON_SE3;
    private boolean lastPolarity_MEB_SE3;

    @SuppressWarnings("SpellCheckingInspection")
    enum measurement_Funk_stepSE3 {
      stepSE3_INIT_KK, stepSE3_CHECK_EA, stepSE3_PREPARE, stepSE3_MEASURE
    }

  private void measurement_USO_SE3() throws InterruptedException {
    MeasurementType meas= MeasurementType.USO;

    measurementsActivity.hideSpinner();

    Double usovalDC=null,usovalAC=null,usoval;
    measurement_Funk_stepSE3 step=measurement_Funk_stepSE3.stepSE3_INIT_KK;
    MeasurementHolder_USO uso=measurementHolder.getMess_USO();
    uso.updateViewHandler(measurementsActivity, meas);
    // Starts positive so that leaving the loop for any other reason shows no error; 0 reports a
    // failed start and a negative value a short circuit after the loop.
    int kkResult=1;

    boolean firstRun=true;

    while (true) {
      if (itemIsChanging) {
        MeasureSleep.sleep(300); // so lange aktualisiert der Baum ...
        continue;
      }
      if (SafetyTestApplication.isSelectedMeterTypeSE3()) {
        if (firstRun || uso.inReset() || sendMessage_MustRestartAfterReconnect) {
          // A first run or a reconnect repeats the full sequence from the contact check, while a
          // reset on the holder only re-sends the USO start and mains-on steps.
          step=(firstRun || sendMessage_MustRestartAfterReconnect) ? measurement_Funk_stepSE3.stepSE3_INIT_KK : measurement_Funk_stepSE3.stepSE3_PREPARE;
          sendMessage_MustRestartAfterReconnect=false;
          uso.clearInReset();
          firstRun=false;
        }
      }
      MeasureSleep.init();

      if (checkEndStep(meas,true)) break;

      if (step == measurement_Funk_stepSE3.stepSE3_INIT_KK || step == measurement_Funk_stepSE3.stepSE3_CHECK_EA) {
        // Returning here skips the closing stop message and the kkResult error reporting below.
        if (sendMessageStopSE3(meas,true,true)) return;

        if (step==measurement_Funk_stepSE3.stepSE3_INIT_KK) {
          kkResult = check_SE3_KK_EA(meas, "MES!KK", "KK", 0.0, null);
        } else {
          kkResult = check_SE3_KK_EA(meas, "MES!EA2", " EA", null, 0.015);
        }
        // Only a positive check result moves on to PREPARE; zero or negative ends the measurement.
        if (kkResult > 0) {
          if (sendMessageStopSE3(meas,true,true)) break;
          step=measurement_Funk_stepSE3.stepSE3_PREPARE;
        } else {
          break;
        }
      } else {

        if (step == measurement_Funk_stepSE3.stepSE3_PREPARE) {
          LogDump.i("PMUB USO init");

          Message_SE3_CMD mes=new Message_SE3_CMD("MES!USO");

          if (sendMessage_waitForResult_checkEndStep(meas,mes,true)) break;
          if (mes.getResultOK()) {
            // USO needs mains on the device; if mains cannot be confirmed or switched on, the
            // measurement ends with a toast.
            if (!setMainsOnSE3toDevice(meas)) {
              viewHandlerToast(R.string.errMesMeb, true);
              break;
            }
            step = measurement_Funk_stepSE3.stepSE3_MEASURE;
          }

        } else {

          GetMeasurementValues_SE3_WER_Message mesDC=new GetMeasurementValues_SE3_WER_Message(new String[]{"USODC","USOAC"});

          if (sendMessage_waitForResult_checkEndStep(meas,mesDC,true)) break;
          // A channel that reads null keeps its value from the previous poll, so the shown value
          // can come from an older reading.
          if (mesDC.getMesValues()[0]!=null) usovalDC=Math.abs(mesDC.getMesValues()[0]);
          if (mesDC.getMesValues()[1]!=null) usovalAC=Math.abs(mesDC.getMesValues()[1]);
          usoval=null;
          // The larger magnitude of the two channels is shown, e.g. DC -1.2 and AC 3.4 give 3.4;
          // with only one channel known, that one is used.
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
    displayMessageBeforeStopSE3();
    sendMessageStopSE3(meas,false,true);

    if (kkResult==0)
      measurementsActivity.onErrorMsgAndDisconnect(R.string.errStartMes);
    else if (kkResult<0)
      measurementsActivity.onErrorMsgAndDisconnect(R.string.errShortCircuit);
  }

  @Override
  public boolean getMainsOnSE3() {
    return lastMainsON_SE3;
  }

  /**
   * Returns 1 for mains on, 0 for off and -1 when the state cannot be read, in which case the
   * cached state is set to on.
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
          // The status is hex text, e.g. "0A" parses to 10, and any non-zero value means mains on.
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
    lastMainsON_SE3=mainsON;
  }

  /**
   * Does nothing when mains is already on; otherwise switches it on with the polarity chosen by
   * lastPolarity_MEB_SE3.
   */
  public boolean setMainsOnSE3toDevice(MeasurementType meas) {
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
        // After any attempt the cached state is set to on, even on failure, so getMainsOnSE3
        // reports on whenever it is uncertain.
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

  private void measurement_RPE() throws InterruptedException {
    MeasurementType meas= MeasurementType.RPE;

    measurementsActivity.hideSpinner();

    MeasurementHolder_RPE rpe=measurementHolder.getMess_RPE();
    rpe.updateViewHandler(measurementsActivity, meas);

    boolean prcdResRPE=sequence.getPRCD_S()&& SafetyTestApplication.isSelectedMeterTypeUsingRSR();

    boolean firstRun=true;
    // Holds the mode the SE3 was last started in (1 for the 200 mA mode, 2 for the 10 A mode); 0
    // forces the start command to be sent again.
    int lastMES_timeout=0;
    // MEB polling stops after a failed start or a measurement error
    boolean firstmeb=true;

    while (true) {
      if (itemIsChanging) {
        MeasureSleep.sleep(300); // so lange aktualisiert der Baum ...
        continue;
      }

      if (SafetyTestApplication.isSelectedMeterTypeSE3()) {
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
          // The MEB function depends on the RCD setting, on the 10 A option and on a fixed
          // connection; a failed start ends MEB polling for this loop.
          if (!StartMeasurementMEB(meas,sequence.getRCD()?ParamsFunctionMEB.MEB_RSL_P200_Netz:(SafetyTestApplication.getRpe10A()?(GetMeasurementValues_RSL_Message.isFestAnschl()?ParamsFunctionMEB.MEB_RSL_Auto_Fest:ParamsFunctionMEB.MEB_RSL_Auto):(GetMeasurementValues_RSL_Message.isFestAnschl()?ParamsFunctionMEB.MEB_RSL_P200_Fest:ParamsFunctionMEB.MEB_RSL_P200)),false)) {
            firstmeb=false;
            continue;
          }

          GetMeasurementMEBret ret = GetMeasurementMEB(meas);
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

          // A negative 10 A RSL calibration raises the warning; in 3-phase testing the RSC
          // calibration is also checked against -1.0.
          boolean calibrationTooSmall=SafetyTestApplication.getRpe10A()&&SafetyTestApplication.getCalibrationRpe_RSL_10A()<0;

          //noinspection SpellCheckingInspection
          if (SafetyTestApplication.isSelectedMeterTypeUsingTESTING_3PH()&&SafetyTestApplication.getLastTESTING_3PH())  {
            SafetyTestApplication.setCalibrationRpe_curr(SafetyTestApplication.getRpe10A()?SafetyTestApplication.getCalibrationRpe_RSC_10A():SafetyTestApplication.getCalibrationRpe_RSC_200());
            if (SafetyTestApplication.getCalibrationRpe_curr()<-1.0) calibrationTooSmall=true;

          } else {
            SafetyTestApplication.setCalibrationRpe_curr(SafetyTestApplication.getRpe10A() ? SafetyTestApplication.getCalibrationRpe_RSL_10A() : SafetyTestApplication.getCalibrationRpe_RSL_200());
          }
          measurementsActivity.checkCalibrationWarning(null, calibrationTooSmall);

          mes_timeout=SafetyTestApplication.getRpe10A()?2:1;

          // The start command is sent only when the wanted mode differs from the last started one,
          // so toggling the 10 A option restarts the measurement.
          if (lastMES_timeout!=mes_timeout) {
            if (sendMessageStopSE3(meas,true,true)) return;

            LogDump.i("PMUB RPE init");

            //noinspection SpellCheckingInspection
            Message_SE3_CMD mes=new Message_SE3_CMD(SafetyTestApplication.getRpe10A()? "MES!RSLAC":"MES!RSLP");
            if (sendMessage_waitForResult_checkEndStep(meas,mes,true)) {  break; }
            // The mode is only recorded on an OK reply, so a rejected start is tried again on the
            // next pass.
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

          boolean contMeasure=MeasurementHolder_RPE.useContMeasurement(measurementsActivity);

          boolean contVerl=false;
          MeasurementSettingResultItem item=measurementsActivity.getSettings().get(MeasurementSettingType.RPE_MODE);
          // The socket (RSV) measurement is used for a single measurement with parameter 2, or for
          // the Verl profile in continuous or IEC mode, and only with the VerlSocket option and a
          // suitable meter.
          if (((inSingleMeasurement&&SafetyTestApplication.getLastSingleMessParam()==2)||(SafetyTestApplication.getLastProfileType().equals(ApplianceProfileType.PROFILE_Verl)&&((item==null)||(RpeModeType.RPE_CONT.equals(item.getSingleResult()))||(RpeModeType.RPE_IEC.equals(item.getSingleResult()))))))	{
            if (SafetyTestApplication.getDevOption(DevOptions.optionType.VerlSocket)) {
              if (SafetyTestApplication.isSelectedMeterType3PHASE()|| !SafetyTestApplication.getLastTESTING_3PH()) contVerl=true;
            }

          }
          ConnectionAsyncMessage mess;
          // The RSR path always uses the 200 mA RSL calibration, whatever the 10 A option.
          if (prcdResRPE) {
            SafetyTestApplication.setCalibrationRpe_curr(SafetyTestApplication.getCalibrationRpe_RSL_200());
            mess = new GetMeasurementValues_RSR_Message();
          } else {
            boolean calibrationTooSmall=false;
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

          // A true result ends the loop; a null value is skipped and polling goes on.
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
    // A stop command is sent only if the 10 A mode was used or an SE3 is selected.
    if (SafetyTestApplication.getRpe10A_used()||SafetyTestApplication.isSelectedMeterTypeSE3()) sendMessage_waitForResult_checkEndStep(null,prepare_Message_STOP(), true);
  }

  /**
   * Result of one MEB read; val stays 0.0 when only a status is given.
   */
  class GetMeasurementMEBret {
    public GetMeasurementMEBstat stat;
    public double val;
    public GetMeasurementMEBret(GetMeasurementMEBstat _stat,double _val) { stat=_stat; val=_val; }
    public GetMeasurementMEBret(GetMeasurementMEBstat _stat)              { stat=_stat; val=0.0; }
  }

  enum ProbeRpeModeLED {
    PROBE_RPE,
    NOT_RPE,
    CONT_RPE
  }


  }
