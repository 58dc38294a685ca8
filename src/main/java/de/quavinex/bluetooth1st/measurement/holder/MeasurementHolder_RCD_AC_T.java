/*
 * Tracks a time measured in ms during an AC RCD test, with the same status handling as the current
 * holder. updateResultRCD stores the status and, on testOK, the value rounded to whole ms.
 * updateViewHandler checks that value against the limit and drives the panel, and a reset status
 * blocks both updates until clearInResetFun runs. getResultItems adds memory across calls:
 * prevResult keeps what was last reported, and each call reports the larger of that and the
 * current result, so repeated measurements keep the slowest time.
 */
package de.quavinex.bluetooth1st.measurement.holder;

import android.graphics.Color;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.activity.EupDevGroupSelActivity;
import de.quavinex.bluetooth1st.activity.EupDevGroupSelActivity.selItemClass;
import de.quavinex.bluetooth1st.activity.SafetyTestApplication;
import de.quavinex.bluetooth1st.db.MeasurementDatabaseData;
import de.quavinex.bluetooth1st.db.MeasurementDatabaseData.MeasurementDatabaseDataType;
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

public class MeasurementHolder_RCD_AC_T extends MeasurementResultHolder {
	private static final int SCALE = 0;
	static String strUnit = "ms";

	private BigDecimalMod valMeasured = null;
	private String strGW; // Grenzwert
	private TestStatus_RCD testStatus = new TestStatus_RCD();
	/**
	 * Built in the constructor with unit ms; initStep and updateViewHandler overwrite its value
	 * and verdict.
	 */
	SingleResult result;
	private BigDecimalMod valLimit;
	/**
	 * Holds what the last getResultItems call reported; it is null until the first call and
	 * survives initStep.
	 */
	private SingleResult prevResult;

	public MeasurementHolder_RCD_AC_T(MeasurementViewHandler vh) {
		selItemClass euP = EupDevGroupSelActivity.findGroupFor_EuP(SafetyTestApplication.getLastGroupSelTypeId());
		if (euP != null) {
			// A group limit is kept at scale 1, and the fallback is 300 ms. The check uses this
			// exact value while the panel and item texts round it to whole ms, so a 40.5 limit is
			// shown as 40 yet a 40 ms reading still passes.
			valLimit = new BigDecimalMod(euP.getLimitRCD_AtAC(), 1);
		}
		else {
			valLimit = new BigDecimalMod(300.0, 0);
		}

		result = new SingleResult(strUnit, new BigDecimalMod(10000.0, 0));
		prevResult = null;
		strGW = vh.getContext().getString(R.string.measurements_top_panel_GW);
	}

	@Override
	public boolean updateViewHandler(MeasurementViewHandler viewHandler, MeasurementType... mType) {
		boolean rv = false;
		if (!inReset()) {
			boolean isOK = false;
			if (valMeasured != null) {
				// Having no value yet counts as not OK; a value equal to the limit passes because
				// compareTo returns 0.
				isOK = (valMeasured.compareTo(valLimit) <= 0);
			}
			result.setResult(valMeasured, isOK);
			int iColor = Color.BLACK;
			String strTop, strTxt, strBot;
			strTop = "";
			strTxt = "";
			strBot = viewHandler.getInSingleMeasurement() ? "" : strGW + " max " + valLimit.setScale(SCALE, BigDecimal.ROUND_HALF_EVEN) + " " + strUnit;
			// Only the not-switched-on, OK, F and error states return true. All of them except OK
			// are shown in red, and a status not listed here leaves the top text empty.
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
			viewHandler.setTexts(MeasurementType.RCD_AC_T, strTop, strTxt, strBot, isOK, rv, iColor);
		}
		return rv;
	}

	@Override
	public boolean getMeasurementResult() {
		return result.isValidatedOk();
	}

	@Override
	public List<MeasurementsResultListItem> getResultItems(MeasurementViewHandler viewHandler, MeasurementConfiguration config) {
		SingleResult singleResultToStore = null;
		if ((prevResult != null) && prevResult.isValueMeasured() && ((!result.isValueMeasured() || (prevResult.toDouble() > result.toDouble())))) {
			singleResultToStore = new SingleResult(prevResult);
		}
		if (singleResultToStore == null) {
			singleResultToStore = new SingleResult(result);
		}
		//memorize result (even if we detetct "F" it has to be considered for futher measurements)
		prevResult = new SingleResult(singleResultToStore);
		// The item's OK flag follows the chosen result, so an earlier failing value keeps later
		// items failing for as long as it stays the larger one.
		MeasurementsResultListItem lRV = new MeasurementsResultListItem();
		lRV.setIsOk(singleResultToStore.isValidatedOk());
		lRV.setTitleStringResourceId(config.getListTitleResourceId());
		lRV.setMeasuredSingleResult(singleResultToStore);
		lRV.setLimitString("< " + valLimit.setScale(SCALE, BigDecimal.ROUND_HALF_EVEN) + " " + strUnit);
		lRV.setMeasurementDatabaseDataType(MeasurementDatabaseDataType.RCD_AC_T);
		lRV.setModeMinMax(MeasurementDatabaseData.ModeMinMax.MAX);
		List<MeasurementsResultListItem> rv = new LinkedList<MeasurementsResultListItem>();
		rv.add(lRV);
		LogDump.i(super.makeLogResult(lRV));
		return rv;
	}

	@Override
	public void updateResultRCD(testStatusVal testStatus, Double... val) {
		// Reports are dropped while in reset. Only testOK with a non-null first value updates
		// valMeasured; other statuses keep the earlier value.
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
		// Clears the current value and verdict but not prevResult, so the comparison in
		// getResultItems still spans steps.
		valMeasured = null;
		result.setResult(valMeasured, false);
	}

	public static int _getScale() {
		return SCALE;
	}

}
