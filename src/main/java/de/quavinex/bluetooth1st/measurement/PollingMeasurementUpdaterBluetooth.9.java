package de.quavinex.bluetooth1st.measurement;
import de.quavinex.bluetooth1st.activity.MeasurementsActivity;
import de.quavinex.bluetooth1st.activity.SafetyTestApplication;
import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAsyncMessage;
import de.quavinex.bluetooth1st.bluetooth.messages.GetMeasurementValues_IEQ_Message;
import de.quavinex.bluetooth1st.bluetooth.messages.GetMeasurementValues_IES_Message;
import de.quavinex.bluetooth1st.bluetooth.messages.GetMeasurementValues_IP1_Message;
import de.quavinex.bluetooth1st.bluetooth.messages.GetMeasurementValues_IP2_Message;
import de.quavinex.bluetooth1st.bluetooth.messages.GetMeasurementValues_IPR_Message;
import de.quavinex.bluetooth1st.bluetooth.messages.GetMeasurementValues_MNS_Message;
import de.quavinex.bluetooth1st.bluetooth.messages.Message_LED;
import de.quavinex.bluetooth1st.enumerate.ParamsFunctionMEB;
import de.quavinex.bluetooth1st.enumerate.RcdIDN;
import de.quavinex.bluetooth1st.measurement.holder.MeasurementHolder;
import de.quavinex.bluetooth1st.measurement.holder.MeasurementHolder_EAWNAT;
import de.quavinex.bluetooth1st.measurement.holder.MeasurementHolder_IB;
import de.quavinex.bluetooth1st.measurement.holder.MeasurementHolder_IB_SSQ;
import de.quavinex.bluetooth1st.measurement.holder.MeasurementHolder_IDIFF;
import de.quavinex.bluetooth1st.measurement.holder.MeasurementHolder_RISO_RCD;
import de.quavinex.bluetooth1st.measurement.sequence.MeasurementType;
import de.quavinex.bluetooth1st.util.LogDump;

/**
 * Polls the meter in a loop for one measurement type per method. Each loop runs until checkEndStep
 * reports an end, waiting about 300 ms between rounds.
 */
public class PollingMeasurementUpdaterBluetooth implements PollingMeasurementUpdater, Runnable {

	private boolean changedMeasurementInx = false;
	private boolean sendMessage_MustRestartAfterReconnect = false;
	private final boolean inSingleMeasurement;
	private boolean itemIsChanging;
	private MeasurementsActivity measurementsActivity;
	private final MeasureSleepClass MeasureSleep;
	private final MeasurementHolder measurementHolder;
	/**
	 * Selects the polarity variant for MEB starts: true uses the _NL functions and false the _LN
	 * functions.
	 */
	private boolean lastPolarity_MEB_SE3;

	/**
	 * Result of one MEB poll. The one-argument constructor leaves val at 0, so val only has
	 * meaning when stat carries a value.
	 */
	class GetMeasurementMEBret {

		public GetMeasurementMEBstat stat;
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

	enum ProbeRpeModeLED {
		PROBE_RPE,
		NOT_RPE,
		CONT_RPE
	}

	private enum stepRCD {
		stepINIT, stepTESTON, stepBREAK, stepTESTOFF, stepSTOP
	}

	/**
	 * Runs the RCD test as a step machine: stepINIT starts the function, stepTESTON polls until a
	 * final status, and stepSTOP only keeps the view updated.
	 */
	private void measurement_RisoRCD_devEMB() throws InterruptedException {
		final MeasurementType measurementType = MeasurementType.RISO_RCD;
		int rcdMa;
		if (measurementsActivity.getInSingleMeasurement())
			rcdMa = RcdIDN.get_mA_single(SafetyTestApplication.getLastSingleMessParam());
		else
			rcdMa = RcdIDN.findRcdTypeVal(measurementsActivity.getSettings()).iValue;
		final MeasurementHolder_RISO_RCD mHolder = measurementHolder.getMess_RISO_RCD();
		mHolder.updateViewHandler(measurementsActivity, measurementType);

		// Only exactly 10 mA selects the 10 mA function. Every other rating, not just 30, uses the
		// 30 mA function.
		final ParamsFunctionMEB paramMEBFunc = (rcdMa == 10) ? ParamsFunctionMEB.MEB_RCD_S_10_Trenn
				: ParamsFunctionMEB.MEB_RCD_S_30_Trenn;
		stepRCD rcdStep = stepRCD.stepINIT;

		// Starts as null, so the first status always counts as a change. The check
		// ret.stat.equals(null) is false, which logs it and restarts timeLast.
		GetMeasurementMEBstat lastStat = null;
		long timeLast = System.currentTimeMillis();

		for(;;) {
			// While an item is changing, the loop only sleeps. checkEndStep is not consulted, so
			// the loop cannot end until itemIsChanging clears.
			if(itemIsChanging) {
				MeasureSleep.sleep(300);
				continue;
			}
			MeasureSleep.init();

			if (checkEndStep(measurementType, true))
				break;
			// A reset sends the machine back to stepINIT, which starts the MEB function again from
			// the beginning.
			if (mHolder.inReset()) {
				LogDump.i("PMUB measurement_RisoRCD_devEMB mHolder.inReset");
				mHolder.clearInReset();
				rcdStep = stepRCD.stepINIT;
				if (checkEndStep(measurementType, true))
					break;
			}
			if (rcdStep == stepRCD.stepINIT) {
				measurementsActivity.blockButtonPlay(true, false);
				mHolder.updateResultRCD(TestStatus_RCD.testStatusVal.msgWait);
				if (checkEndStep(measurementType, true))
					break;
				mHolder.updateViewHandler(measurementsActivity, measurementType);
				Thread.sleep(100);
				if (checkEndStep(measurementType, true))
					break;
				// If the start fails, the test ends with errRCD and is never retried. On success,
				// there is a fixed one-second wait before the first status poll.
				if (StartMeasurementMEB(measurementType, paramMEBFunc, true)) {
					Thread.sleep(1000);
					rcdStep = stepRCD.stepTESTON;
				} else {
					rcd_RisoRCD_STOP(mHolder, TestStatus_RCD.testStatusVal.errRCD, measurementType);
					rcdStep = stepRCD.stepSTOP;
				}
				measurementsActivity.hideSpinner();
			} else if (rcdStep == stepRCD.stepTESTON) {
				// check for new messages, until its OK or stuff that requires user-attention
				GetMeasurementMEBret ret = GetMeasurementMEB(measurementType);


				// timeLast marks when the current status began, not when it was last polled.
				if (!ret.stat.equals(lastStat)) {
					LogDump.i("PMUB measurement_RisoRCD_devEMB stat=" + ret.stat);
					lastStat = ret.stat;
					timeLast = System.currentTimeMillis();
				}

				if (checkEndStep(measurementType, true))
					break;

				if (ret.stat.equals(GetMeasurementMEBstat.MEB_STAT_RCDWaitForSwitch)) {
					// Shows msgWait for the first second of MEB_STAT_RCDWaitForSwitch, then asks
					// the user to switch on. At 300 ms per round, that is about three rounds of
					// msgWait.
					if ((System.currentTimeMillis() - timeLast) < 1000)
						mHolder.updateResultRCD(TestStatus_RCD.testStatusVal.msgWait);
					else
						mHolder.updateResultRCD(TestStatus_RCD.testStatusVal.msgToSwitchON);
					if (checkEndStep(measurementType, true))
						break;
					mHolder.updateViewHandler(measurementsActivity, measurementType);
				} else if (ret.stat.equals(GetMeasurementMEBstat.MEB_STAT_OpenRCD)) {
					rcd_RisoRCD_STOP(mHolder, TestStatus_RCD.testStatusVal.msgNotSwitchedON, measurementType);
					rcdStep = stepRCD.stepSTOP;
				} else if (ret.stat.equals(GetMeasurementMEBstat.MEB_STAT_RCDWaitForTrigger)) {
					mHolder.updateResultRCD(TestStatus_RCD.testStatusVal.msgPending);
					if (checkEndStep(measurementType, true))
						break;
					mHolder.updateViewHandler(measurementsActivity, measurementType);
				} else if (ret.stat.equals(GetMeasurementMEBstat.MEB_STAT_OK)) {
					LogDump.i("PMUB measurement_RisoRCD_devEMB RCD tripped OK");
					rcd_RisoRCD_STOP(mHolder, TestStatus_RCD.testStatusVal.testOK, measurementType);
					rcdStep = stepRCD.stepSTOP;
				} else if (ret.stat.equals(GetMeasurementMEBstat.MEB_STAT_NoValue)) {
					mHolder.updateResultRCD(TestStatus_RCD.testStatusVal.msgPending);
					if (checkEndStep(measurementType, true))
						break;
					mHolder.updateViewHandler(measurementsActivity, measurementType);
				} else if (ret.stat.isValue()) {
					LogDump.i("PMUB measurement_RisoRCD_devEMB stepTESTOFF timeout");
					rcd_RisoRCD_STOP(mHolder, TestStatus_RCD.testStatusVal.testF, measurementType);
					rcdStep = stepRCD.stepSTOP;
				} else {
					LogDump.e("PMUB measurement_RisoRCD_devEMB err RCD");
					rcd_RisoRCD_STOP(mHolder, TestStatus_RCD.testStatusVal.errRCD, measurementType);
					rcdStep = stepRCD.stepSTOP;
				}
			} else {
				if (checkEndStep(measurementType, true))
					break;
				mHolder.updateViewHandler(measurementsActivity, measurementType);
			}
			checkBTN();
			MeasureSleep.sleep(300);
		}

		LogDump.i("PMUB measurement_RisoRCD_devEMB END");
		// stepSTOP is only entered right after rcd_RisoRCD_STOP. So STOP and LED off are sent here
		// only when the loop ended before the test reached a final status.
		if(rcdStep != stepRCD.stepSTOP) {
			sendMessage_waitForResult_checkEndStep(measurementType, prepare_Message_STOP(), true);
			setLED(Message_LED.StateLED.OFF);
		}
	}

	private void measurement_IbSSQ() throws InterruptedException {
		final MeasurementType measurementType = MeasurementType.IB_SSQ;
		this.measurementsActivity.hideSpinner();
		final MeasurementHolder_IB_SSQ mHolder = this.measurementHolder.getMess_IB_SSQ();
		mHolder.updateViewHandler(measurementsActivity, measurementType);

		// canq chooses the reading to poll: true polls IP1, false polls IP2. Only the IP2 branch
		// updates the view and LED.
		boolean canq = false;
		long last = System.currentTimeMillis();
		for(;;) {
			if(itemIsChanging) {
				MeasureSleep.sleep(300);
				continue;
			}
			// For non-EMB meters in single measurement, the stop message is sent once after the
			// measurement index changes.
			if(!SafetyTestApplication.isSelectedMeterTypeEMB())
				if (changedMeasurementInx && inSingleMeasurement) {
					changedMeasurementInx = false;
					sendStpMon();
				}
			MeasureSleep.init();
			if (checkEndStep(measurementType, true))
				break;

			if (!SafetyTestApplication.isSelectedMeterTypeEMB()) {
				boolean gotValue = false;
				if (canq) {
					GetMeasurementValues_IP1_Message message_IP1 = new GetMeasurementValues_IP1_Message();
					if (sendMessage_waitForResult_checkEndStep(measurementType, message_IP1, false))
						break;
					// After a reconnect, the IP1 branch marks the index as changed so the stop
					// message is sent again. It also falls back to IP2 and restarts the timer.
					if (this.sendMessage_MustRestartAfterReconnect) {
						this.sendMessage_MustRestartAfterReconnect = false;
						changedMeasurementInx = true;
						last = System.currentTimeMillis();
						canq = false;
						continue;
					}

					if (null != message_IP1.getIbValue()) {
						mHolder.updateVal(message_IP1.getIbValue(), canq);
						gotValue = true;
					}
				} else {
					GetMeasurementValues_IP2_Message message_IP2 = new GetMeasurementValues_IP2_Message();
					if (sendMessage_waitForResult_checkEndStep(measurementType, message_IP2, false))
						break;
					// After a reconnect in the IP2 branch, only the timer restarts. canq and the
					// index flag stay as they are.
					if (this.sendMessage_MustRestartAfterReconnect) {
						this.sendMessage_MustRestartAfterReconnect = false;
						last = System.currentTimeMillis();
						continue;
					}

					if (null != message_IP2.getIbValue()) {
						if (checkEndStep(measurementType, true))
							break;
						mHolder.updateVal(message_IP2.getIbValue(), canq);
						if (checkEndStep(measurementType, true))
							break;
						// The LED is OFF when the view handler returns false, ON when the result
						// is true, and BLINK otherwise.
						setLED((!mHolder.updateViewHandler(this.measurementsActivity)) ? Message_LED.StateLED.OFF
								: (mHolder.getMeasurementResult() ? Message_LED.StateLED.ON
										: Message_LED.StateLED.BLINK), measurementType);
						gotValue = true;
					}
				}
				// alternate between both readings: after 900 ms with a value, after 1500 ms otherwise
				if (gotValue && (System.currentTimeMillis() - last) >= 900) {
					canq = !canq;
					last = System.currentTimeMillis();
				} else if ((System.currentTimeMillis() - last) >= 1500) {
					canq = !canq;
					last = System.currentTimeMillis();
				}
			}
			checkBTN();
			MeasureSleep.sleep(300);
		}
	}

	private void measurement_IB() throws InterruptedException {
		final MeasurementType measurementType = MeasurementType.IB;
		this.measurementsActivity.hideSpinner();
		final MeasurementHolder_IB mHolder = this.measurementHolder.getMess_IB();
		mHolder.updateViewHandler(measurementsActivity, measurementType);

		int errWait = 0;

		for(;;) {
			if(itemIsChanging) {
				MeasureSleep.sleep(300);
				continue;
			}
			MeasureSleep.init();
			if (checkEndStep(measurementType, true))
				break;
			// For EMB meters, each round starts the function again and reads it once. A failed
			// start or a simple measurement error sets errWait to 1.
			if (SafetyTestApplication.isSelectedMeterTypeEMB()) {
				if (errWait == 0) {
					if (StartMeasurementMEB(measurementType,
							lastPolarity_MEB_SE3 ? ParamsFunctionMEB.MEB_IB_NL : ParamsFunctionMEB.MEB_IB_LN, false)) {
						GetMeasurementMEBret ret = GetMeasurementMEB(measurementType);
						if (ret.stat.isSimpleMesERR()) {
							doReset();
							errWait = 1;
							// On a status that is neither an error nor a value, nothing is shown
							// for this round.
							continue;
						} else if (ret.stat.isValue()) {
							if (checkEndStep(measurementType, true))
								break;
							if (updateVal_ViewHandler_CheckEndStep(measurementType, mHolder, ret.val,
									ProbeRpeModeLED.NOT_RPE))
								break;
						}
					} else {
						errWait = 1;
						continue;
					}
				}
			} else {
				GetMeasurementValues_IPR_Message message_IPR = new GetMeasurementValues_IPR_Message();
				if (sendMessage_waitForResult_checkEndStep(measurementType, message_IPR, true))
					break;

				if (null != message_IPR.getIbValue()) {
					if (updateVal_ViewHandler_CheckEndStep(measurementType, mHolder, message_IPR.getIbValue(),
							ProbeRpeModeLED.NOT_RPE))
						break;
				}
			}
			checkBTN();
			MeasureSleep.sleep(300);
		}
	}

	private void measurement_EAWNAT() throws InterruptedException {
		final MeasurementType measurementType = MeasurementType.EAWNAT;
		this.measurementsActivity.hideSpinner();
		final MeasurementHolder_EAWNAT mHolder = this.measurementHolder.getMess_EAWNAT();
		mHolder.updateViewHandler(measurementsActivity, measurementType);

		ConnectionAsyncMessage message;
		boolean measureCurrent = true;
		int errWait = 0;
		for(;;) {
			if(itemIsChanging) {
				MeasureSleep.sleep(300);
				continue;
			}
			MeasureSleep.init();
			if (checkEndStep(measurementType, true))
				break;

			if (SafetyTestApplication.isSelectedMeterTypeEMB()) {
				if (errWait == 0) {
					if (StartMeasurementMEB(measurementType, lastPolarity_MEB_SE3 ? ParamsFunctionMEB.MEB_IANW_NL
							: ParamsFunctionMEB.MEB_IANW_LN, false)) {
						GetMeasurementMEBret ret = GetMeasurementMEB(measurementType);
						if (ret.stat.isSimpleMesERR()) {
							doReset();
							errWait = 1;
							continue;
						} else if (ret.stat.isValue()) {
							if (checkEndStep(measurementType, true))
								break;
							if (updateVal_ViewHandler_CheckEndStep(measurementType, mHolder, ret.val,
									ProbeRpeModeLED.NOT_RPE))
								break;
						}
					} else {
						errWait = 1;
						continue;
					}
				}
			} else {

				if (this.changedMeasurementInx && this.inSingleMeasurement) {
					this.changedMeasurementInx = false;
					sendStpMon();
				}

				// Polls IES while measureCurrent is true and IEQ otherwise.
				if (measureCurrent)
					message = new GetMeasurementValues_IES_Message();
				else
					message = new GetMeasurementValues_IEQ_Message();

				if (sendMessage_waitForResult_checkEndStep(measurementType, message, true))
					break;

				if (null != message.getValue()) {
					if (updateVal_ViewHandler_CheckEndStep(measurementType, mHolder, message.getValue(),
							ProbeRpeModeLED.NOT_RPE))
						break;
					// Switches between readings only after a value arrives, and only when the
					// profile is not pACTIVE. A pACTIVE profile keeps polling IES, while other
					// profiles give IES, IEQ, IES and so on.
					if (!SafetyTestApplication.getLastProfileType().pACTIVE)
						measureCurrent = !measureCurrent;
				}
			}
			checkBTN();
			MeasureSleep.sleep(300);
		}
	}

	private void measurement_IDIFF() throws InterruptedException {
		final MeasurementType measurementType = MeasurementType.IDIFF;
		this.measurementsActivity.hideSpinner();
		final MeasurementHolder_IDIFF mHolder = this.measurementHolder.getMess_IDIFF();
		mHolder.updateViewHandler(measurementsActivity, measurementType);

		int errWait = 0;
		for(;;) {
			if(itemIsChanging) {
				MeasureSleep.sleep(300);
				continue;
			}
			MeasureSleep.init();
			if (checkEndStep(measurementType, true))
				break;
			if (SafetyTestApplication.isSelectedMeterTypeEMB()) {
				if (errWait == 0) {
					if (StartMeasurementMEB(measurementType, lastPolarity_MEB_SE3 ? ParamsFunctionMEB.MEB_ISL_DIFF_NL
							: ParamsFunctionMEB.MEB_ISL_DIFF_LN, false)) {
						GetMeasurementMEBret ret = GetMeasurementMEB(measurementType);
						if (ret.stat.isSimpleMesERR()) {
							doReset();
							errWait = 1;
							continue;
						} else if (ret.stat.isValue()) {
							if (checkEndStep(measurementType, true))
								break;
							if (updateVal_ViewHandler_CheckEndStep(measurementType, mHolder, ret.val,
									ProbeRpeModeLED.NOT_RPE))
								break;
						}
					} else {
						errWait = 1;
						continue;
					}
				}
			} else {

				// For non-EMB meters, the differential value is read from the MNS message's id
				// field.
				GetMeasurementValues_MNS_Message message_MNS = new GetMeasurementValues_MNS_Message();

				if (sendMessage_waitForResult_checkEndStep(measurementType, message_MNS, true))
					break;

				if (null != message_MNS.getId())
					if (updateVal_ViewHandler_CheckEndStep(measurementType, mHolder,
							message_MNS.getId(), ProbeRpeModeLED.NOT_RPE))
						break;
			}
			checkBTN();
			MeasureSleep.sleep(300);
		}
	}

}
