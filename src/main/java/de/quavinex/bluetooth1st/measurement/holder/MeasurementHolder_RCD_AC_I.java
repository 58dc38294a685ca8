/*
 * Tracks a current measured in mA during an AC RCD test against a limit, and turns the status
 * reports into panel texts and a stored result. updateResultRCD records each status and, for a
 * successful test, the measured value. updateViewHandler compares that value with the limit, fills
 * the SingleResult, and picks texts and colour from the status. getResultItems then reads the
 * SingleResult. A reset status set by doResetFun blocks both updates until clearInResetFun sets
 * notStarted, and initStep clears the value so that a new step starts unmeasured.
 */
package de.quavinex.bluetooth1st.measurement.holder;

import android.graphics.Color;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.activity.EupDevGroupSelActivity;
import de.quavinex.bluetooth1st.activity.EupDevGroupSelActivity.selItemClass;
import de.quavinex.bluetooth1st.activity.SafetyTestApplication;
import de.quavinex.bluetooth1st.db.MeasurementDatabaseData;
import de.quavinex.bluetooth1st.db.MeasurementDatabaseData.MeasurementDatabaseDataType;
import de.quavinex.bluetooth1st.enumerate.RcdIDN;
import de.quavinex.bluetooth1st.list_items.MeasurementsResultListItem;
import de.quavinex.bluetooth1st.measurement.MeasurementResultHolder;
import de.quavinex.bluetooth1st.measurement.TestStatus_RCD;
import de.quavinex.bluetooth1st.measurement.TestStatus_RCD.testStatusVal;
import de.quavinex.bluetooth1st.measurement.sequence.MeasurementConfiguration;
import de.quavinex.bluetooth1st.measurement.sequence.MeasurementType;
import de.quavinex.bluetooth1st.measurement.sequence.SingleResult;
import de.quavinex.bluetooth1st.util.BigDecimalMod;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.view.MeasurementViewHandler;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

public class MeasurementHolder_RCD_AC_I extends MeasurementResultHolder {
	private static final int SCALE = 1;
	static String strUnit = "mA";

	/**
	 * Starting value of 30.0 mA; the constructor replaces it on both of its paths.
	 */
	private BigDecimalMod valLimit = new BigDecimalMod(30.0, SCALE);
	private BigDecimalMod valMeasured = null;
	private String strGW; // Grenzwert
	private TestStatus_RCD testStatus = new TestStatus_RCD();
	SingleResult result = new SingleResult(strUnit, new BigDecimalMod(2000.0, SCALE));

	public MeasurementHolder_RCD_AC_I(MeasurementViewHandler vh) {
		strGW = vh.getContext().getString(R.string.measurements_top_panel_GW);
		// The limit comes from the last selected device group when one is found, otherwise from
		// the RCD type in the settings, at scale 1 in both cases.
		selItemClass euP = EupDevGroupSelActivity.findGroupFor_EuP(SafetyTestApplication.getLastGroupSelTypeId());
		if (euP != null) {
			valLimit = new BigDecimalMod(euP.getLimitRCD_AiAC(), SCALE);
		}
		else {
			valLimit = new BigDecimalMod(RcdIDN.findRcdTypeVal(vh.getSettings()).iValue, SCALE);
		}
	}

	@Override
	public String getUnit() {
		return _getUnit();
	}


	public static String _getUnit() {
		return strUnit;
	}



	@Override
	public int getScale() {
		return _getScale();
	}

	@Override
	public void updateVal(double measuredVal) {
		throw new AssertionError("Illegal call");
	}

	@Override
	public void doResetFun() {
		testStatus.setStatus(testStatusVal.pressedRESET);
	}

	@Override
	public void initStep() {
		valMeasured = null;
		// Marks the result as not OK with a null value, so a new step does not carry the previous
		// step's outcome.
		result.setResult(valMeasured, false);
	}

	@Override
	public boolean updateViewHandler(MeasurementViewHandler viewHandler, MeasurementType... mType) {
		boolean rv = false;
		if (!inReset()) {
			boolean isOK = false;
			// Having no value yet counts as not OK. Example: a reported 29.96 is stored as 30.0
			// (scale 1, half-even), and against a 30.0 limit compareTo gives 0, so it passes;
			// 30.06 becomes 30.1 and fails.
			if (valMeasured != null) {
				isOK = (valMeasured.compareTo(valLimit) <= 0);
			}
			result.setResult(valMeasured, isOK);
			
			int iColor = Color.BLACK;
			String strTop, strTxt, strBot;
			strTop = "";
			strTxt = "";
			// In a single measurement the bottom line stays empty; otherwise it shows the strGW
			// text and the limit, such as max 30.0 mA.
			strBot = viewHandler.getInSingleMeasurement() ? "" : strGW + " max " + valLimit.setScale(SCALE, BigDecimal.ROUND_HALF_EVEN) + " " + strUnit;
			// The status picks the top text. Only the four end states (not switched on, OK, F,
			// error) return true, and all of them except OK turn the text red. A status not listed
			// here leaves the top text empty.
			if (testStatus.isStatus(testStatusVal.msgToSwitchON)) {
				strTop = viewHandler.getString(R.string.messtext_check_rcd_on);
			} 
			else if (testStatus.isStatus(testStatusVal.msgPending)) {
				strTop = viewHandler.getString(R.string.messtext_check_rcd_off);
			} 
			else if (testStatus.isStatus(testStatusVal.msgNotSwitchedON)) {
				strTop = viewHandler.getString(R.string.messtext_check_rcd_on_f);
				rv = true;
				iColor = Color.RED;
			} 
			else if (testStatus.isStatus(testStatusVal.testOK)) {
				strTop = result.toString();
				rv = true;
			} 
			else if (testStatus.isStatus(testStatusVal.testF)) {
				strTop = viewHandler.getString(R.string.strF);
				rv = true;
				iColor = Color.RED;
			}
			else if (testStatus.isStatus(testStatusVal.errRCD)) {
				strTop = viewHandler.getString(R.string.messtext_rcd_err);
				rv = true;
				iColor = Color.RED;
			}
			// isOK is passed from the value comparison alone, whichever status branch ran.
			viewHandler.setTexts(MeasurementType.RCD_AC_I, strTop, strTxt, strBot, isOK, rv, iColor);
		}
		return rv;
	}

	public BigDecimalMod getValMeasured() {
		return valMeasured;
	}

	@Override
	public boolean getMeasurementResult() {
		return result.isValidatedOk();
	}
	
	@Override
	public List<MeasurementsResultListItem> getResultItems(MeasurementViewHandler viewHandler, MeasurementConfiguration config) {
		MeasurementsResultListItem lRV = new MeasurementsResultListItem();
		lRV.setIsOk(result.isValidatedOk());
		lRV.setTitleStringResourceId(config.getListTitleResourceId());
		lRV.setMeasuredSingleResult(result);
		lRV.setLimitString("< " + valLimit.setScale(SCALE, BigDecimal.ROUND_HALF_EVEN) + " " + strUnit);
		lRV.setMeasurementDatabaseDataType(MeasurementDatabaseDataType.RCD_AC_I);
		lRV.setModeMinMax(MeasurementDatabaseData.ModeMinMax.MAX);
		List<MeasurementsResultListItem> rv = new LinkedList<MeasurementsResultListItem>();
		rv.add(lRV);
		LogDump.i(super.makeLogResult(lRV));
		return rv;
	}

	@Override
	public void updateResultRCD(testStatusVal testStatus, Double... val) {
		// While in reset every report is dropped. A value is taken only from a testOK report with
		// a non-null first argument; any other report changes just the status and keeps the
		// earlier value.
		if (!inReset()) {
			this.testStatus.setStatus(testStatus);
			if ((testStatus == testStatusVal.testOK) && (val.length > 0) && (val[0] != null)) {
				valMeasured = new BigDecimalMod(val[0].doubleValue()).setScale(SCALE,BigDecimal.ROUND_HALF_EVEN);
			}
		}
	}
	@Override
	public boolean inReset() {
		return testStatus.isStatus(testStatusVal.pressedRESET);
	}
	@Override
	public void clearInResetFun() {
		testStatus.setStatus(testStatusVal.notStarted);
	}
	
	public static int _getScale() {
		return SCALE;
	}

}
