package de.quavinex.bluetooth1st.measurement;

import android.content.DialogInterface;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.activity.MeasurementsActivity;
import de.quavinex.bluetooth1st.activity.SafetyTestApplication;
import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAsyncMessage;
import de.quavinex.bluetooth1st.bluetooth.messages.GetMeasurementValues_IER_Message;
import de.quavinex.bluetooth1st.bluetooth.messages.GetMeasurementValues_RSL_Message;
import de.quavinex.bluetooth1st.bluetooth.messages.GetMeasurementValues_RSR_Message;
import de.quavinex.bluetooth1st.bluetooth.messages.GetMeasurementValues_SE3_WER_Message;
import de.quavinex.bluetooth1st.bluetooth.messages.GetMeasurementValues_U0Peak_Message;
import de.quavinex.bluetooth1st.bluetooth.messages.GetMeasurementValues_U0Trms_Message;
import de.quavinex.bluetooth1st.bluetooth.messages.Message_AWT;
import de.quavinex.bluetooth1st.bluetooth.messages.Message_MOF;
import de.quavinex.bluetooth1st.bluetooth.messages.Message_SE3_CMD;
import de.quavinex.bluetooth1st.enumerate.ParamsFunctionMEB;
import de.quavinex.bluetooth1st.measurement.holder.MeasurementHolder;
import de.quavinex.bluetooth1st.measurement.holder.MeasurementHolder_RPE;
import de.quavinex.bluetooth1st.measurement.holder.MeasurementHolder_U0Peak;
import de.quavinex.bluetooth1st.measurement.holder.MeasurementHolder_U0Trms;
import de.quavinex.bluetooth1st.measurement.sequence.MeasurementSequence;
import de.quavinex.bluetooth1st.measurement.sequence.MeasurementType;
import de.quavinex.bluetooth1st.util.AlertBuilderMod;
import de.quavinex.bluetooth1st.util.LogDump;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Each measurement loop idles 300 ms while an item is changing; otherwise it resets the sleep
 * timer, checks for the end of the step, polls the meter, checks buttons and sleeps 300 ms.
 */
public class PollingMeasurementUpdaterBluetooth implements PollingMeasurementUpdater, Runnable {
	private final MeasurementSequence sequence;
	private final MeasurementHolder measurementHolder;
	private MeasurementsActivity measurementsActivity;
	private final boolean inSingleMeasurement;

	private final MeasureSleepClass MeasureSleep;
	private boolean changedMeasurementInx = false;
	private boolean itemIsChanging;

	private boolean sendMessage_MustRestartAfterReconnect = false;

	private final AtomicBoolean stopThread = new AtomicBoolean(false);

	/**
	 * val stays 0.0 when only a status is given.
	 */
	class GetMeasurementMEBret {
		public GetMeasurementMEBstat stat = GetMeasurementMEBstat.MEB_STAT_NoValue;
		public double val;

		public GetMeasurementMEBret(GetMeasurementMEBstat stat) {
			this.stat = stat;
			val = 0.0;
		}

		public GetMeasurementMEBret(GetMeasurementMEBstat stat, double val) {
			this.stat = stat;
			this.val = val;
		}
	}

	enum ProbeRpeModeLED {
		PROBE_RPE,
		NOT_RPE,
		CONT_RPE
	}

    private void measurement_RPEMore() throws InterruptedException {
	    MeasurementType measurementType = MeasurementType.RPE_MORE;
	    boolean IsSel_PRCD = sequence.getPRCD_S() && SafetyTestApplication.isSelectedMeterTypeUsingRSR();

	    this.measurementsActivity.hideSpinner();
	    ProbeRpeModeLED probeRpeModeLED = ProbeRpeModeLED.PROBE_RPE;
	    MeasurementHolder_RPE mHolder_rpe = measurementHolder.getMess_RPE_MORE();
	    boolean SE3_RSLP = false;

	    mHolder_rpe.updateViewHandler(this.measurementsActivity, measurementType);

	    boolean bFirst = true;
	    boolean bRPEaborted = false;
	    while (true) {
		    if(itemIsChanging) {
			    MeasureSleep.sleep(300);
		    } else {
			    // The nested if belongs to this SE3 check. A holder reset alone re-arms the step
			    // but keeps SE3_RSLP, so MES!RSLP is resent only on the first pass or after a
			    // reconnect.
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
				    if (bRPEaborted == false) {
					    if(StartMeasurementMEB(
					            measurementType,
							    sequence.getRCD() ? ParamsFunctionMEB.MEB_RSL_P200_Netz :
							       (SafetyTestApplication.getRpe10A() ?
								      (GetMeasurementValues_RSL_Message.isFestAnschl() ? ParamsFunctionMEB.MEB_RSL_Auto_Fest : ParamsFunctionMEB.MEB_RSL_Auto) :
								      (GetMeasurementValues_RSL_Message.isFestAnschl() ? ParamsFunctionMEB.MEB_RSL_P200_Fest : ParamsFunctionMEB.MEB_RSL_P200)
								 ), false)) {
						    GetMeasurementMEBret MEBret = GetMeasurementMEB(measurementType);
							// After a measuring error or a failed start, no new MEB measurement is
							// started; the loop only keeps checking for the end of the step.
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
					// The meter is stopped before MES!RSLP, and the command is repeated on later
					// passes until the meter answers OK.
					if(!SE3_RSLP) {
						// Returning here skips the stop message sent after the loop.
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
					    // The warning is raised when 10 A is selected and its calibration value is
					    // negative.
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
		// The closing stop is sent only when 10 A was used or the meter is an SE3.
		if(SafetyTestApplication.getRpe10A_used() || SafetyTestApplication.isSelectedMeterTypeSE3())
			sendMessage_waitForResult_checkEndStep(null, prepare_Message_STOP(), true);
    }

	private void measurement_U0Trms() throws InterruptedException {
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
				// On EMB meters nothing is polled here; the loop only checks buttons and the end
				// of the step.
				if (SafetyTestApplication.isSelectedMeterTypeEMB())
					;
				else {
					// After the item index changed in single-measurement mode, monitoring is
					// stopped once before polling resumes.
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
			    // AWT is sent on the first pass and again whenever the holder reports a reset; the
			    // 100 ms pause follows it before polling.
			    if(newMsg || mHolder_U0Peak.inReset()) {
				    LogDump.i("PMUB U0Peak mHolder.inReset");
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
				// Pausing or stopping the thread returns without sendStpMon; only the end of the
				// step sends it.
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
						
						// The maximum starts at 0.0, so negative readings count as 0.
						double valueIER = 0.0;
						for (int i = 0; i < countIER; i++) {
							if(valuesIER[i] > valueIER) 
								valueIER = valuesIER[i];
						}
						// The OFF state is confirmed only when every one of the last 6 readings is
						// below the limit.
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
	 * On SE3 meters the SE3 stop command replaces MOF; the result is true when the step has to
	 * end.
	 */
	private boolean SendMainsOFF(MeasurementType measurementType, boolean chkStep) throws InterruptedException { 
		ConnectionAsyncMessage message = null;
		if (SafetyTestApplication.isSelectedMeterTypeSE3()) {
			return sendMessageStopSE3(measurementType, true, chkStep);
		}
		else message = new Message_MOF();
		return sendMessage_waitForResult_checkEndStep(measurementType, message, chkStep);
	}

	private void checkDevOnBeforeRiso() throws InterruptedException {
		MeasurementType measurementType = MeasurementType.CHECK_ON_BEFORE_RISO;
		// Mains are switched off and one IER reading is taken and discarded, each followed by 200
		// ms, before the user is asked to switch on.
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
						// Unlike the OFF check, a single reading at or above the limit among the
						// last 6 is enough to confirm ON.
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
	
	enum SocketsSE3Status {
		SE3stat_TAS,
		SE3stat_SOK,
		SE3stat_SOKw,
		SE3stat_OK,
		SE3stat_F,
		SE3stat_MSG,
		SE3stat_STOP,
	}

	private void checkSocketsSE3(MeasurementType measurementType) throws InterruptedException {
		if(!SafetyTestApplication.isSelectedMeterTypeSE3()) return;
		this.measurementsActivity.setTexts(measurementType, false, false);
		this.measurementsActivity.hideSpinner();
		// One-element arrays let the dialog callbacks below, which run on the UI thread, write the
		// step and the retry flag; a plain local would have to be effectively final.
		final boolean bSecondTAS[] = new boolean[] { false, };
		final SocketsSE3Status socketsSE3StatusStep[] = new SocketsSE3Status[] { SocketsSE3Status.SE3stat_TAS, };
		long tme = 0;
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
				// TAS? is tried once, then after a failure once more within 1000 ms of it; a
				// second failure moves to SE3stat_F.
				if(socketsSE3StatusStep[0] == SocketsSE3Status.SE3stat_TAS
						&& (!bSecondTAS[0] || (System.currentTimeMillis()-tme < 1000))) {
					if (sendMessageStopSE3(measurementType,true,true)) break;
					Message_SE3_CMD message_SE3_TAS = new Message_SE3_CMD("TAS?", 3500, true);
					if (sendMessage_waitForResult_checkEndStep(measurementType, message_SE3_TAS, true)) break;
					String[] brMsg = message_SE3_TAS.getAnswerString().split(";");
					boolean bD = false;
					boolean bS = false;
					// The answer must start with "TASTEx" and have at least three ';' fields;
					// field 1 carries the D and S flags, both of which are needed when RPE is used
					// and only D otherwise.
					if((brMsg.length > 2) && (brMsg[0].startsWith("TASTEx"))) {
						bD = brMsg[1].contains("D");
						bS = brMsg[1].contains("S");
					}
					if((sequence.getUsing_RPE() && bD && bS) || (!sequence.getUsing_RPE() && bD)) {
						socketsSE3StatusStep[0] = SocketsSE3Status.SE3stat_SOK;
					} else {
						if(bSecondTAS[0])
							socketsSE3StatusStep[0] = SocketsSE3Status.SE3stat_F;
						else {
							bSecondTAS[0] = true; 
							tme = System.currentTimeMillis();
						}
					}
				}
				// The step checks run in this order so a state set in one block is handled by the
				// next block in the same pass, e.g. TAS success sends MES!SOK at once.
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
					// The 5000 ms run from the moment MES!SOK was accepted; a zero, negative or
					// missing value keeps waiting until then.
					if(System.currentTimeMillis()-tme > 5000)
						socketsSE3StatusStep[0] = SocketsSE3Status.SE3stat_F;
				}
				// While the sockets are OK, auto-play is checked on every pass until checkEndStep
				// ends the step.
				if(socketsSE3StatusStep[0] == SocketsSE3Status.SE3stat_OK)
					this.measurementsActivity.checkAutoPlay(true, true);
				// SE3stat_MSG makes the dialog appear only once; the loop keeps polling with no
				// command sent until RETRY sets TAS or CANCEL sets STOP.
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
									// Clearing the flag gives the retry the full two TAS attempts
									// again.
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
							// If the dialog cannot be shown, the step stops instead of waiting for
							// a button that never comes.
							if(!measurementsActivity.showAlertDialog(silentAdb))
								socketsSE3StatusStep[0] = SocketsSE3Status.SE3stat_STOP;
						}
					});
				}
				if(socketsSE3StatusStep[0] == SocketsSE3Status.SE3stat_STOP) {
					measurementsActivity.onErrorMsgNoDisconnect(R.string.errStartMes);
					// This return skips the closing stop below; the meter was already stopped when
					// SE3stat_F was entered.
					return;
				}
				checkBTN();
				MeasureSleep.sleep(300);
			}
			
		}
		// Reached only when checkEndStep or a send ends the loop.
		sendMessageStopSE3(measurementType,true,true);
	}
}
