package de.quavinex.bluetooth1st.measurement;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.activity.MeasurementsActivity;
import de.quavinex.bluetooth1st.activity.SafetyTestApplication;
import de.quavinex.bluetooth1st.bluetooth.messages.GetMeasurementValues_MNS3_Message;
import de.quavinex.bluetooth1st.bluetooth.messages.GetMeasurementValues_MNS_Message;
import de.quavinex.bluetooth1st.bluetooth.messages.GetMeasurementValues_SE3_WER_Message;
import de.quavinex.bluetooth1st.bluetooth.messages.Message_LED;
import de.quavinex.bluetooth1st.bluetooth.messages.Message_SE3_CMD;
import de.quavinex.bluetooth1st.enumerate.ParamsFunctionMEB;
import de.quavinex.bluetooth1st.measurement.holder.MeasurementHolder;
import de.quavinex.bluetooth1st.measurement.holder.MeasurementHolder_FUNK;
import de.quavinex.bluetooth1st.measurement.sequence.MeasurementType;

public class PollingMeasurementUpdaterBluetooth implements PollingMeasurementUpdater, Runnable {

	/**
	 * Holds the status of one MEB read with its value; val stays 0 when only a status is given.
	 */
	class GetMeasurementMEBret {
		public GetMeasurementMEBstat stat = GetMeasurementMEBstat.MEB_STAT_NoValue;
		public double val = 0;
		public GetMeasurementMEBret(GetMeasurementMEBstat n) {
			stat = n;
			val = 0;
		}
		public GetMeasurementMEBret(GetMeasurementMEBstat n, double v) {
			stat = n;
			val = v;
		}
	}

    /**
     * Diese enum dient zum Steuern der Schritte vom Safety FKT-SE3
     */
    enum measurement_Funk_stepSE3 {
        stepSE3_INIT_KK,
        stepSE3_CHECK_EA,
        stepSE3_PREPARE,
        stepSE3_MEASURE;
    }

    /**
     * Diese enum dient zum Steuern der Schritte beim Messen vom Safety FKT-SE3
     */
    enum measurement_Funk_subStepSE3 {
        /**
         * Each block has a start step _0 followed by three read steps.
         */
        stepSE3_MEASURE_ISO_0,
        stepSE3_MEASURE_ISO_1,
        stepSE3_MEASURE_ISO_2,
        stepSE3_MEASURE_ISO_3,
        stepSE3_MEASURE_IAT3_0,
        stepSE3_MEASURE_IAT3_1,
        stepSE3_MEASURE_IAT3_2,
        stepSE3_MEASURE_IAT3_3,
        stepSE3_MEASURE_NETZ_0,
        stepSE3_MEASURE_NETZ_1,
        stepSE3_MEASURE_NETZ_2,
        stepSE3_MEASURE_NETZ_3;
    }

    /**
     * Diese enum dient zum Steuern der MEB bei der Funkposition und den verschiedenen Messungen -
     * in der Reihenfolge wie Messungen durchgeführt werden
     */
    enum measurement_Funk_stepEMB {
        /**
         * The if-chain in the loop, not this declaration order, defines the sequence: U, I, P,
         * then It and Id when enabled, then back to the first step.
         */
        stepEMB_U,
        stepEMB_I,
        stepEMB_P,
        stepEMB_It,
        stepEMB_Id;
    }

    /**
     * In this loop it only decides whether stop-monitoring is sent in the three-phase branch.
     */
    private final boolean inSingleMeasurement;
    private final MeasureSleepClass MeasureSleep;
    
    private boolean changedMeasurementInx = false;
    /**
     * Chooses the NL or LN variant for It and Id and, together with the It and Id flags, the
     * starting step.
     */
    private boolean lastPolarity_MEB_SE3;
    /**
     * Solange true, wartet die Messschleife nur
     */
    private boolean itemIsChanging;
    /**
     * Consumed at the top of the loop for SE3 and after the poll for the three-phase meter.
     */
    private boolean sendMessage_MustRestartAfterReconnect = false;

    private MeasurementsActivity measurementsActivity;
    private final MeasurementHolder measurementHolder;

    private void measurement_Funk() throws InterruptedException {
        final MeasurementType measurementType = MeasurementType.FUNK;
        // Holds the result of the latest KK or EA check; after the loop, 0 and negative values
        // select the error message.
        int endCheck = -1;

        measurementsActivity.hideSpinner();
        final MeasurementHolder_FUNK mess_FUNK = measurementHolder.getMess_FUNK();
        mess_FUNK.updateViewHandler(measurementsActivity, measurementType);

        // Reihenfolge der Messungen mit der MEB
        measurement_Funk_stepEMB lstMeasure_MsteckEnum = measurement_Funk_stepEMB.stepEMB_U;
        if (SafetyTestApplication.isSelectedMeterTypeEMB()) {
            if (lastPolarity_MEB_SE3) {
                if (mess_FUNK.getUseIt()) {
                    lstMeasure_MsteckEnum = measurement_Funk_stepEMB.stepEMB_It;
                } else if (mess_FUNK.getUseId()) {
                    lstMeasure_MsteckEnum = measurement_Funk_stepEMB.stepEMB_Id;
                }
            }
        }
        // nach der letzten Messung wird wieder hier begonnen
        final measurement_Funk_stepEMB firstMeasure_MsteckEnum = lstMeasure_MsteckEnum;

        // es wird immer mit dem ersten Schritt angefangen
        measurement_Funk_stepSE3 stepMsteckBuchseSE3Enum = measurement_Funk_stepSE3.stepSE3_INIT_KK;
        measurement_Funk_subStepSE3 subStepMesSE3Enum = measurement_Funk_subStepSE3.stepSE3_MEASURE_ISO_0;
        // Time of the last power reading of at least 3, or of the start of the method; the hint
        // appears once low power has lasted longer than timeTillBlink.
        long lastMeassureBlink = System.currentTimeMillis();
        final int timeTillBlink = 2000;
        boolean Run_kbd_init = true;
        // nach einem Fehler beim Start der MEB wird keine weitere MEB Messung gestartet
        boolean startMEBfailed = false;

        // Each regular pass waits during an item change, re-arms SE3, checks the end step, polls
        // the selected meter, checks buttons and sleeps 300 ms. The loop ends only by break or
        // return.
        while (true) {

            // solange ein Wechsel läuft, nur warten
            if (itemIsChanging) {
                MeasureSleep.sleep(300);
                continue;
            }

            // SE3 nach Start, Reset oder Reconnect neu vorbereiten
            if (SafetyTestApplication.isSelectedMeterTypeSE3()) {
                // Only the first pass or a reconnect goes back to INIT_KK and repeats the KK
                // check. A reset reported by the holder resumes at PREPARE and skips it. All three
                // triggers are cleared here together.
                if (Run_kbd_init || mess_FUNK.inReset() || sendMessage_MustRestartAfterReconnect) {
                	if (Run_kbd_init || sendMessage_MustRestartAfterReconnect) {
                		stepMsteckBuchseSE3Enum = measurement_Funk_stepSE3.stepSE3_INIT_KK;
                	} else {
                		stepMsteckBuchseSE3Enum = measurement_Funk_stepSE3.stepSE3_PREPARE;
                	}
                	sendMessage_MustRestartAfterReconnect = false;
                    mess_FUNK.clearInReset();
                    Run_kbd_init = false;
                }

            }

            MeasureSleep.init();

            // The end step is checked on every pass before any device traffic.
            if (checkEndStep(measurementType, true)) break;

            if (SafetyTestApplication.isSelectedMeterTypeEMB()) {
                if (!startMEBfailed) {
                    ParamsFunctionMEB CurrentInxFunctionMEBtmp = ParamsFunctionMEB.MEB_U;
                    measurement_Funk_stepEMB lstMeasure_MsteckEnumNext = measurement_Funk_stepEMB.stepEMB_I;

                    if (lstMeasure_MsteckEnum == measurement_Funk_stepEMB.stepEMB_U) {
                        CurrentInxFunctionMEBtmp = ParamsFunctionMEB.MEB_U;
                        lstMeasure_MsteckEnumNext = measurement_Funk_stepEMB.stepEMB_I;
                    } else if (lstMeasure_MsteckEnum == measurement_Funk_stepEMB.stepEMB_I) {
                        CurrentInxFunctionMEBtmp = ParamsFunctionMEB.MEB_I;
                        lstMeasure_MsteckEnumNext = measurement_Funk_stepEMB.stepEMB_P;
                    } else if (lstMeasure_MsteckEnum == measurement_Funk_stepEMB.stepEMB_P) {
                        CurrentInxFunctionMEBtmp = ParamsFunctionMEB.MEB_P;
                        if (mess_FUNK.getUseIt()) {
                            lstMeasure_MsteckEnumNext = measurement_Funk_stepEMB.stepEMB_It;
                        } else if (mess_FUNK.getUseId()) {
                            lstMeasure_MsteckEnumNext = measurement_Funk_stepEMB.stepEMB_Id;
                        } else {
                            lstMeasure_MsteckEnumNext = firstMeasure_MsteckEnum;
                        }
                    } else if (lstMeasure_MsteckEnum == measurement_Funk_stepEMB.stepEMB_It) {
                        if (lastPolarity_MEB_SE3)
                            CurrentInxFunctionMEBtmp = ParamsFunctionMEB.MEB_IB_NL;
                        else
                            CurrentInxFunctionMEBtmp = ParamsFunctionMEB.MEB_IB_LN;
                        if (mess_FUNK.getUseId()) {
                            lstMeasure_MsteckEnumNext = measurement_Funk_stepEMB.stepEMB_Id;
                        } else {
                            lstMeasure_MsteckEnumNext = firstMeasure_MsteckEnum;
                        }
                    } else if (lstMeasure_MsteckEnum == measurement_Funk_stepEMB.stepEMB_Id) {
                        if (lastPolarity_MEB_SE3)
                            CurrentInxFunctionMEBtmp = ParamsFunctionMEB.MEB_ISL_DIFF_NL;
                        else
                            CurrentInxFunctionMEBtmp = ParamsFunctionMEB.MEB_ISL_DIFF_LN;
                        lstMeasure_MsteckEnumNext = firstMeasure_MsteckEnum;
                    }

                    final ParamsFunctionMEB CurrentInxFunctionMEB = CurrentInxFunctionMEBtmp;
                    // A failed start disables MEB polling for the rest of the loop, and later
                    // passes only check the end step, the buttons and sleep. This continue skips
                    // the 300 ms sleep once.
                    if (!StartMeasurementMEB(measurementType, CurrentInxFunctionMEB, false)) {
                        startMEBfailed = true;
                        continue;
                    }

                    GetMeasurementMEBret endCheckMEB = GetMeasurementMEB(measurementType);

                    // A measurement error resets the device and disables further MEB starts, the
                    // same as a failed start.
                    if (endCheckMEB.stat.isSimpleMesERR()) {
                        doReset();
                        startMEBfailed = true;
                        continue;
                    }

                    // A status that is neither a value nor an error leaves the step unchanged, so
                    // the same function is started again on the next pass.
                    if (endCheckMEB.stat.isValue()) {
                        if (checkEndStep(measurementType, true)) break;
                        final Double[] dummyArray = {null, null, null};
                        final boolean isUpdated =
                                lstMeasure_MsteckEnum == measurement_Funk_stepEMB.stepEMB_U
                                        ? mess_FUNK.updateValues(endCheckMEB.val, null, null, null, null) :
                                        lstMeasure_MsteckEnum == measurement_Funk_stepEMB.stepEMB_I
                                                ? mess_FUNK.updateValues(null, endCheckMEB.val, null, null, null) :
                                                lstMeasure_MsteckEnum == measurement_Funk_stepEMB.stepEMB_P
                                                        ? mess_FUNK.updateValues(null, null, endCheckMEB.val, null, null) :
                                                        lstMeasure_MsteckEnum == measurement_Funk_stepEMB.stepEMB_It
                                                                ? mess_FUNK.updateValues(dummyArray, dummyArray, dummyArray, endCheckMEB.val, null)
                                                                :
                                                                mess_FUNK.updateValues(dummyArray, dummyArray, dummyArray, null, endCheckMEB.val);

                        // The end step is checked again after the update, so no LED or view change
                        // follows a stop request.
                        if (checkEndStep(measurementType, true)) break;
                        // The LED is OFF when the view handler returns false, ON when
                        // getMeasurementResult is true, and otherwise BLINK.
                        setLED(!mess_FUNK.updateViewHandler(measurementsActivity) ?
                                        Message_LED.StateLED.OFF :
                                        mess_FUNK.getMeasurementResult() ?
                                                Message_LED.StateLED.ON :
                                                Message_LED.StateLED.BLINK
                                ,
                                measurementType);

                        // Only the power step drives the hint image. A value below 3 that lasts
                        // more than 2000 ms since the last value of 3 or more shows sch_on_pwr. A
                        // value of 3 or more restarts the timer and clears the image. Example:
                        // with the last value of 3 or more at 10000 ms, low polls at 11000 and
                        // 12500 ms show the image only at 12500.
                        if (lstMeasure_MsteckEnum == measurement_Funk_stepEMB.stepEMB_P) {
                            if (endCheckMEB.val < 3) {
                                if (System.currentTimeMillis() - lastMeassureBlink > timeTillBlink) {
                                    measurementsActivity.setGifResource(new int[]{R.drawable.sch_on_pwr});
                                }
                            } else {
                                lastMeassureBlink = System.currentTimeMillis();
                                measurementsActivity.setGifResource(null);
                            }
                        }
                        // The step advances only when the holder reports an update; otherwise the
                        // same function is measured again.
                        if (isUpdated)
                            lstMeasure_MsteckEnum = lstMeasure_MsteckEnumNext;
                    }
                }
            } else if (SafetyTestApplication.isSelectedMeterTypeSE3()) {

                if (stepMsteckBuchseSE3Enum == measurement_Funk_stepSE3.stepSE3_INIT_KK
                        || stepMsteckBuchseSE3Enum == measurement_Funk_stepSE3.stepSE3_CHECK_EA) {
                    // Returning here leaves the method without the stop message and the error
                    // messages that follow the loop.
                    if (sendMessageStopSE3(measurementType, true, true))
                        return;

                    if (stepMsteckBuchseSE3Enum == measurement_Funk_stepSE3.stepSE3_INIT_KK) {
                        endCheck = check_SE3_KK_EA(measurementType, "MES!KK", "KK", 0., null);
                    } else {
                        endCheck = check_SE3_KK_EA(measurementType, "MES!EA2", " EA", null, 0.015d);
                    }
                    // A check result of 0 or below ends the loop. After the loop, 0 shows
                    // errStartMes and a negative value shows errShortCircuit, and both disconnect.
                    // A positive result still ends the loop if the second stop request reports
                    // true.
                    if (endCheck <= 0 || sendMessageStopSE3(measurementType, true, true)) {
                        break;
                    }
                    stepMsteckBuchseSE3Enum = measurement_Funk_stepSE3.stepSE3_PREPARE;
                    continue;
                } else if (stepMsteckBuchseSE3Enum == measurement_Funk_stepSE3.stepSE3_PREPARE) {
                    // PREPARE only restarts the measuring sub-steps at ISO_0.
                    stepMsteckBuchseSE3Enum = measurement_Funk_stepSE3.stepSE3_MEASURE;
                    subStepMesSE3Enum = measurement_Funk_subStepSE3.stepSE3_MEASURE_ISO_0;
                    continue;
                } else if (stepMsteckBuchseSE3Enum == measurement_Funk_stepSE3.stepSE3_MEASURE) {
                    // Aktualisiere die ISO Widerstandsmessung
                    if (mess_FUNK.getUseIt()) {
                        // ISO
                        if (subStepMesSE3Enum == measurement_Funk_subStepSE3.stepSE3_MEASURE_ISO_0) {
                            // If the device does not accept the start command, the pass sleeps 300
                            // ms and retries the same sub-step. If mains cannot be switched on, a
                            // short-circuit toast is shown and the loop ends.
                            final Message_SE3_CMD getMeasurementValues_se3_wer_message = new Message_SE3_CMD("MES!ISO");
                            if (sendMessage_waitForResult_checkEndStep(measurementType, getMeasurementValues_se3_wer_message, true))
                                break;
                            if (getMeasurementValues_se3_wer_message.getResultOK()) {
                                if (!setMainsOnSE3toDevice(measurementType)) {
                                    viewHandlerToast(R.string.errShortCircuit, true);
                                    break;
                                }
                                subStepMesSE3Enum = measurement_Funk_subStepSE3.stepSE3_MEASURE_ISO_1;
                            } else {
                                MeasureSleep.sleep(300);
                                continue;
                            }
                        }
                        // Each block makes three reads. After ISO_3 the sub-step moves to IAT3_0,
                        // which runs in the same pass.
                        if (subStepMesSE3Enum == measurement_Funk_subStepSE3.stepSE3_MEASURE_ISO_1
                                || subStepMesSE3Enum == measurement_Funk_subStepSE3.stepSE3_MEASURE_ISO_2
                                || subStepMesSE3Enum == measurement_Funk_subStepSE3.stepSE3_MEASURE_ISO_3) {
                            final GetMeasurementValues_SE3_WER_Message getMeasurementValues_SE3_WER_Message = new GetMeasurementValues_SE3_WER_Message("IGETRMS");
                            if (sendMessage_waitForResult_checkEndStep(measurementType, getMeasurementValues_SE3_WER_Message, true))
                                break;
                            // A null reading still advances the sub-step, so a failed read counts
                            // as one of the three.
                            if (getMeasurementValues_SE3_WER_Message.getMesValue() != null) {
                                final Double valIsolation = getMeasurementValues_SE3_WER_Message.getMesValue();
                                mess_FUNK.updateValues((Double) null, (Double) null, (Double) null, valIsolation, (Double) null);
                                setLED((!mess_FUNK.updateViewHandler(measurementsActivity) ?
                                                Message_LED.StateLED.OFF :
                                                mess_FUNK.getMeasurementResult() ?
                                                        Message_LED.StateLED.ON :
                                                        Message_LED.StateLED.BLINK
                                        ),
                                        measurementType);
                            }
                            if (subStepMesSE3Enum == measurement_Funk_subStepSE3.stepSE3_MEASURE_ISO_1) {
                                subStepMesSE3Enum = measurement_Funk_subStepSE3.stepSE3_MEASURE_ISO_2;
                            } else if (subStepMesSE3Enum == measurement_Funk_subStepSE3.stepSE3_MEASURE_ISO_2) {
                                subStepMesSE3Enum = measurement_Funk_subStepSE3.stepSE3_MEASURE_ISO_3;
                            } else {
                                subStepMesSE3Enum = measurement_Funk_subStepSE3.stepSE3_MEASURE_IAT3_0;
                            }
                        }
                    } else {
                        // Without It this resets the sub-step on every pass. Each pass therefore
                        // sends the IAT3 or mains start command again and performs only the first
                        // of its three reads.
                        subStepMesSE3Enum = measurement_Funk_subStepSE3.stepSE3_MEASURE_IAT3_0;
                    }


                    // IAT3
                    if (subStepMesSE3Enum == measurement_Funk_subStepSE3.stepSE3_MEASURE_IAT3_0) {
                    	if (SafetyTestApplication.getLastTESTING_3PH()) {
                    		final Message_SE3_CMD getMeasurementValues_se3_wer_message = new Message_SE3_CMD("MESS!IAT3");
                    		if (sendMessage_waitForResult_checkEndStep(measurementType, getMeasurementValues_se3_wer_message, true))
                    			break;
                    		if (getMeasurementValues_se3_wer_message.getResultOK()) {
                    			if (!setMainsOnSE3toDevice(measurementType)) {
                    				viewHandlerToast(R.string.errShortCircuit, true);
                    				break;
                    			}
                    			subStepMesSE3Enum = measurement_Funk_subStepSE3.stepSE3_MEASURE_IAT3_1;
                    		} else {
                    			MeasureSleep.sleep(300);
                    			continue;
                    		}
                    	} else {
                    		subStepMesSE3Enum = measurement_Funk_subStepSE3.stepSE3_MEASURE_NETZ_0;
                    	}
                    }
                    if (subStepMesSE3Enum == measurement_Funk_subStepSE3.stepSE3_MEASURE_IAT3_1
                    		|| subStepMesSE3Enum == measurement_Funk_subStepSE3.stepSE3_MEASURE_IAT3_2
                    		|| subStepMesSE3Enum == measurement_Funk_subStepSE3.stepSE3_MEASURE_IAT3_3) {
                    	final GetMeasurementValues_SE3_WER_Message getMeasurementValues_SE3_WER_Message = new GetMeasurementValues_SE3_WER_Message("IAT3");
                    	if (sendMessage_waitForResult_checkEndStep(measurementType, getMeasurementValues_SE3_WER_Message, true))
                    		break;
                    	if (getMeasurementValues_SE3_WER_Message.getMesValue() != null) {
                    		// The null check uses getMesValue, while the stored value comes from
                    		// getMesValues()[0].
                    		final Double valIntolerable3 = getMeasurementValues_SE3_WER_Message.getMesValues()[0];
                    		mess_FUNK.updateValues((Double) null, (Double) null, (Double) null, null, valIntolerable3);
                    		setLED((!mess_FUNK.updateViewHandler(measurementsActivity) ?
                    				Message_LED.StateLED.OFF :
                    					mess_FUNK.getMeasurementResult() ?
                    						Message_LED.StateLED.ON :
                    						Message_LED.StateLED.BLINK
                    				),
                    				measurementType);
                    	}
                    	if (subStepMesSE3Enum == measurement_Funk_subStepSE3.stepSE3_MEASURE_IAT3_1) {
                    		subStepMesSE3Enum = measurement_Funk_subStepSE3.stepSE3_MEASURE_IAT3_2;
                    	} else if (subStepMesSE3Enum == measurement_Funk_subStepSE3.stepSE3_MEASURE_IAT3_2) {
                    		subStepMesSE3Enum = measurement_Funk_subStepSE3.stepSE3_MEASURE_IAT3_3;
                    	} else {
                    		// After the third IAT3 read the cycle goes back to ISO_0, not to
                    		// NETZ_0, so the mains block below is reached only while three-phase
                    		// testing is off.
                    		subStepMesSE3Enum = measurement_Funk_subStepSE3.stepSE3_MEASURE_ISO_0;
                    	}
                    }
                    
                    // Aktualisiere die Netzanzeige
                    if (subStepMesSE3Enum == measurement_Funk_subStepSE3.stepSE3_MEASURE_NETZ_0) {
                        final Message_SE3_CMD getMeasurementValues_se3_wer_message = new Message_SE3_CMD("MES!NETZ");
                        if (sendMessage_waitForResult_checkEndStep(measurementType, getMeasurementValues_se3_wer_message, true))
                            break;
                        if (getMeasurementValues_se3_wer_message.getResultOK()) {
                            if (!setMainsOnSE3toDevice(measurementType)) {
                                viewHandlerToast(R.string.errShortCircuit, true);
                                break;
                            }
                            subStepMesSE3Enum = measurement_Funk_subStepSE3.stepSE3_MEASURE_NETZ_1;
                        } else {
                            MeasureSleep.sleep(300);
                            continue;
                        }
                    }
                    if (subStepMesSE3Enum == measurement_Funk_subStepSE3.stepSE3_MEASURE_NETZ_1
                            || subStepMesSE3Enum == measurement_Funk_subStepSE3.stepSE3_MEASURE_NETZ_2
                            || subStepMesSE3Enum == measurement_Funk_subStepSE3.stepSE3_MEASURE_NETZ_3) {
                        final GetMeasurementValues_SE3_WER_Message getMeasurementValues_SE3_WER_Message =
                                new GetMeasurementValues_SE3_WER_Message(new String[]{"NSPG", "INTZ", "PWR ", "IDIB"});
                        if (sendMessage_waitForResult_checkEndStep(measurementType, getMeasurementValues_SE3_WER_Message, true))
                            break;
                        if (getMeasurementValues_SE3_WER_Message.getMesValue() != null) {
                            final Double valNetz = getMeasurementValues_SE3_WER_Message.getMesValues()[0];
                            final Double valIntolerable = getMeasurementValues_SE3_WER_Message.getMesValues()[1];
                            final Double valPower = getMeasurementValues_SE3_WER_Message.getMesValues()[2];
                            final Double valDifferenceCurrent = getMeasurementValues_SE3_WER_Message.getMesValues()[3];
                            mess_FUNK.updateValues(valNetz, valIntolerable, valPower, null, valDifferenceCurrent);
                            setLED(!mess_FUNK.updateViewHandler(measurementsActivity) ?
                                            Message_LED.StateLED.OFF :
                                            mess_FUNK.getMeasurementResult() ?
                                                    Message_LED.StateLED.ON :
                                                    Message_LED.StateLED.BLINK
                                    ,
                                    measurementType);
                        }
                        if (subStepMesSE3Enum == measurement_Funk_subStepSE3.stepSE3_MEASURE_NETZ_1) {
                            subStepMesSE3Enum = measurement_Funk_subStepSE3.stepSE3_MEASURE_NETZ_2;
                        } else if (subStepMesSE3Enum == measurement_Funk_subStepSE3.stepSE3_MEASURE_NETZ_2) {
                            subStepMesSE3Enum = measurement_Funk_subStepSE3.stepSE3_MEASURE_NETZ_3;
                        } else {
                            subStepMesSE3Enum = measurement_Funk_subStepSE3.stepSE3_MEASURE_ISO_0;
                        }
                    }
                    
                }

            } else if (SafetyTestApplication.isSelectedMeterType3PHASE()) {

            	// Stop-monitoring is sent only in a single measurement and only once per index
            	// change.
            	if (changedMeasurementInx && inSingleMeasurement) {
                    changedMeasurementInx = false;
                    sendStpMon();
                }

                final GetMeasurementValues_MNS3_Message getMessage3 = new GetMeasurementValues_MNS3_Message();
                if (sendMessage_waitForResult_checkEndStep(measurementType, getMessage3, false))
                    break;

            	// after reconnect
                if (sendMessage_MustRestartAfterReconnect) {
                    sendMessage_MustRestartAfterReconnect = false;
                    changedMeasurementInx = true;
                    continue;
                }

                // A null first-phase voltage means there is no usable reading, so nothing is
                // updated or shown.
                if (getMessage3.getU3()[0] != null) {
                    if (checkEndStep(measurementType, true))
                        break;
                    mess_FUNK.updateValues(
	        			getMessage3.getU3(), getMessage3.getI3(),
	        			getMessage3.getP3(), getMessage3.getIt(), getMessage3.getId());
                    if (checkEndStep(measurementType, true))
                        break;
                    setLED((!mess_FUNK.updateViewHandler(measurementsActivity) ?
                            Message_LED.StateLED.OFF :
                            mess_FUNK.getMeasurementResult() ?
                                    Message_LED.StateLED.ON :
                                    Message_LED.StateLED.BLINK
                    ), measurementType);

	                // This sums the phase powers that are present. For example, 1.2, 0.9 and null
	                // give 2.1, which counts as below 3.
	                double pTot = 0;
	                for (int j = 0; j < 3; j++)
	                	if (getMessage3.getP3()[j] != null)
	                		pTot = pTot + getMessage3.getP3()[j];
	                // The hint is cleared when UIP is off, when the first phase power is missing,
	                // or when the total is 3 or more. The negated comparison also clears it for
	                // NaN.
	                if (!mess_FUNK.getUseUIP() || getMessage3.getP3()[0] == null || !(pTot < 3)) {
	                	lastMeassureBlink = System.currentTimeMillis();
	                	measurementsActivity.setGifResource(null);
                    } else {
                        if (System.currentTimeMillis() - lastMeassureBlink > timeTillBlink)
                        	measurementsActivity.setGifResource(new int[]{R.drawable.sch_on_pwr});
                    }
	
	            }

            } else {
                final GetMeasurementValues_MNS_Message getMeasurementValues_mns_message = new GetMeasurementValues_MNS_Message();
                if (sendMessage_waitForResult_checkEndStep(measurementType, getMeasurementValues_mns_message, true))
                    break;

                if (getMeasurementValues_mns_message.getU() != null) {
                    if (checkEndStep(measurementType, true))
                        break;
                    // refresh Display
                    mess_FUNK.updateValues(
            			getMeasurementValues_mns_message.getU(),
                        getMeasurementValues_mns_message.getI(),
                        getMeasurementValues_mns_message.getP(),
                        getMeasurementValues_mns_message.getIt(),
                        getMeasurementValues_mns_message.getId());
                    if (checkEndStep(measurementType, true))
                        break;
                    setLED((!mess_FUNK.updateViewHandler(measurementsActivity) ?
                            Message_LED.StateLED.OFF :
                            mess_FUNK.getMeasurementResult() ?
                                    Message_LED.StateLED.ON :
                                    Message_LED.StateLED.BLINK
                    ), measurementType);
	                // This applies the same hint rule as the three-phase branch, using the single
	                // power value.
	                if (!mess_FUNK.getUseUIP() || getMeasurementValues_mns_message.getP() == null || !(getMeasurementValues_mns_message.getP() < 3)) {
	                	lastMeassureBlink = System.currentTimeMillis();
	                	measurementsActivity.setGifResource(null);
	                } else {
	                    if (System.currentTimeMillis() - lastMeassureBlink > timeTillBlink) {
	                    	measurementsActivity.setGifResource(new int[]{R.drawable.sch_on_pwr});
	                    }
	                }
                }
            }

            checkBTN();

            MeasureSleep.sleep(300);
        }

        // For SE3 the device is stopped after every break, whatever ended the loop.
        if (SafetyTestApplication.isSelectedMeterTypeSE3()) {
            displayMessageBeforeStopSE3();
            sendMessageStopSE3(measurementType, false, true);
            // show applicable message
            if (endCheck == 0) {
            	measurementsActivity.onErrorMsgAndDisconnect(R.string.errStartMes);
            }
            else if (endCheck < 0) {
            	measurementsActivity.onErrorMsgAndDisconnect(R.string.errShortCircuit);
            }
        }
    }

}
