/*
 * Handles an insulation-resistance step at an RCD in two modes, chosen by
 * SafetyTestApplication.isSelectedMeterTypeEMB. Outside that mode, updateVal keeps the lowest
 * stable rounded reading, and updateViewHandler compares it with a minimum limit and fills a
 * SingleResult. In EMB mode the result comes from a TestStatus_RCD state set through
 * updateResultRCD; it is shown as status text and reported as a FUNK_OK list item. doResetFun puts
 * that state into pressedRESET, which blocks status updates and display changes until
 * clearInResetFun sets notStarted.
 */
package de.quavinex.bluetooth1st.measurement.holder;

import android.graphics.Color;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.activity.SafetyTestApplication;
import de.quavinex.bluetooth1st.db.MeasurementDatabaseData;
import de.quavinex.bluetooth1st.list_items.MeasurementsResultListItem;
import de.quavinex.bluetooth1st.measurement.MeasurementResultHolder;
import de.quavinex.bluetooth1st.measurement.StabilityTracker;
import de.quavinex.bluetooth1st.measurement.TestStatus_RCD;
import de.quavinex.bluetooth1st.measurement.sequence.MeasurementConfiguration;
import de.quavinex.bluetooth1st.measurement.sequence.MeasurementType;
import de.quavinex.bluetooth1st.measurement.sequence.SingleResult;
import de.quavinex.bluetooth1st.util.BigDecimalMod;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.view.MeasurementViewHandler;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

public class MeasurementHolder_RISO_RCD extends MeasurementResultHolder {
	private static String strUnit = "MΩ";
	// Number of decimal places of display
	private final static int SCALE = 2;

	public static int _getScale() {
		return SCALE;
	}

	@Override
	public int getScale() {
		return _getScale();
	};

	private BigDecimalMod valRiso = BigDecimalMod.ZERO(SCALE);
	private BigDecimalMod minRiso = null;
	private BigDecimalMod valLimit;
	private StabilityTracker stabilityTracker = new StabilityTracker(
			new BigDecimalMod(0.5d).setScale(SCALE, BigDecimal.ROUND_HALF_EVEN),
			1, -1, 2);
	/**
	 * Status shared by updateResultRCD, updateViewHandler_EMB, getMeasurementResult and the reset
	 * methods.
	 */
	private TestStatus_RCD testStatus = new TestStatus_RCD();
	/**
	 * Kept from the constructor; getResultItems uses it for string lookup instead of its own
	 * parameter.
	 */
	private MeasurementViewHandler viewHandler;
	SingleResult result;
	String strGW;

	public MeasurementHolder_RISO_RCD(MeasurementViewHandler viewHandler) {
		this.viewHandler = viewHandler;

		result = new SingleResult(strUnit, new BigDecimalMod(20.0d, SCALE));

		// EuP users get a minimum of 20, all others 0.1.
		if (SafetyTestApplication.isUserEuP())
			valLimit = new BigDecimalMod(20.0d, 1);
		else
			valLimit = new BigDecimalMod(0.1d, 1);

		strGW = viewHandler.getContext().getString(R.string.measurements_top_panel_GW);
	}

	@Override
	public String getUnit() {
		return _getUnit();
	}

	public static String _getUnit() {
		return strUnit;
	}

	@Override
	public void updateVal(double value) {
		// Half-even rounding to SCALE places, e.g. 3.456 becomes 3.46.
		valRiso = new BigDecimalMod(value).setScale(SCALE, BigDecimal.ROUND_HALF_EVEN);

		stabilityTracker.addMeasurement(valRiso);
		// Only stable readings can lower the minimum; stable 12.40, 9.80, 11.00 leave 9.80.
		if (stabilityTracker.isStable()) {
			if (minRiso == null) {
				minRiso = valRiso;
			} else if (valRiso.compareTo(minRiso) < 0) {
				minRiso = valRiso;
			}
		}
		LogDump.i(super.makeLogUpdateValue(valRiso, stabilityTracker.isStable(), minRiso, valLimit));
	}

	@Override
	public boolean updateViewHandler(MeasurementViewHandler viewHandler,
			MeasurementType... measurementType) {
		if (SafetyTestApplication.isSelectedMeterTypeEMB()) {
			return updateViewHandler_EMB(viewHandler, measurementType);
		} else {
			// Pass needs minimum >= limit: with limit 0.1 a minimum of 0.10 passes, and a null
			// minimum after reset fails.
			boolean auswertBestanden = ((getMinVal() == null) ? false : (getMinVal().compareTo(valLimit) >= 0));
			result.setResult(getMinVal(), auswertBestanden);

			// Readings above 20 show as "> 20 MΩ", and a null reading shows as "---".
			String msg = ((getVal() == null) ? "---" :
						 ((getVal().doubleValue() > 20.d) ? ("> 20 " + strUnit) : (getVal() + " " + strUnit)));
			String valTxt = "Min: " + result.toString();
			String limValTxt = (viewHandler.getInSingleMeasurement()) ? "" : (strGW + ": " + "min " + valLimit.setScale(SCALE, BigDecimal.ROUND_HALF_EVEN) + " " + strUnit);

			viewHandler.setTexts(MeasurementType.RISO_RCD, msg, valTxt, limValTxt, auswertBestanden, result.isValueMeasured());

			return (result.isValueMeasured());
		}
	}

	private boolean updateViewHandler_EMB(MeasurementViewHandler viewHandler,
			MeasurementType... measurementType) {
		// Returns true only for a final state: msgNotSwitchedON, testOK, testF or errRCD. The two
		// prompt states, msgToSwitchON and msgPending, keep it false.
		boolean res = false;
		// While in reset nothing is written and false is returned.
		if (!inReset()) {
			int textColor = Color.BLACK;
			String s = "";
			// The first matching state wins; a state matching none leaves empty black text.
			if (testStatus.isStatus(TestStatus_RCD.testStatusVal.msgToSwitchON)) {
				s = viewHandler.getString(R.string.messtext_check_rcd_on);
			} else {
				if (testStatus.isStatus(TestStatus_RCD.testStatusVal.msgPending)) {
					s = viewHandler.getString(R.string.messtext_check_rcd_off);
				} else if (testStatus.isStatus(TestStatus_RCD.testStatusVal.msgNotSwitchedON)) {
					s = viewHandler.getString(R.string.messtext_check_rcd_on_f);
					textColor = Color.RED;
					res = true;
				} else if (testStatus.isStatus(TestStatus_RCD.testStatusVal.testOK)) {
					s = viewHandler.getString(R.string.strOK);
					res = true;
				} else if (testStatus.isStatus(TestStatus_RCD.testStatusVal.testF)) {
					s = viewHandler.getString(R.string.strF);
					textColor = Color.RED;
					res = true;
				} else if (testStatus.isStatus(TestStatus_RCD.testStatusVal.errRCD)) {
					s = viewHandler.getString(R.string.messtext_rcd_err);
					textColor = Color.RED;
					res = true;
				}
			}
			// Texts go to the first given measurement type with no limit line, passing testOK as
			// the result flag; with no type given nothing is shown.
			if (measurementType.length > 0)
				viewHandler.setTexts(measurementType[0], s, "", null, testStatus.isStatus(TestStatus_RCD.testStatusVal.testOK), res, textColor);
		}
		return res;
	}
	@Override
	public boolean getMeasurementResult() {
		if (SafetyTestApplication.isSelectedMeterTypeEMB()) {
			// In EMB mode only testOK counts as a pass.
			return testStatus.isStatus(TestStatus_RCD.testStatusVal.testOK);
		} else {
			return result.isValidatedOk();
		}
	}

	@Override
	public List<MeasurementsResultListItem> getResultItems(
			MeasurementViewHandler viewHandler,
			MeasurementConfiguration measurementConfiguration) {
		MeasurementsResultListItem mri = new MeasurementsResultListItem();
		if (SafetyTestApplication.isSelectedMeterTypeEMB()) {
			mri.setMeasuredValString(this.viewHandler.getString(R.string.measurements_top_panel_title_funk_ok));
			mri.setTitleDrawableResourceId(R.drawable.funk_ok);
			// The FUNK_OK item is marked OK in single-measurement mode whatever the status is.
			mri.setIsOk(viewHandler.getInSingleMeasurement() || getMeasurementResult());
			mri.setMeasurementDatabaseDataType(MeasurementDatabaseData.MeasurementDatabaseDataType.FUNK_OK);
		} else {
			mri.setIsOk(result.isValidatedOk());
			mri.setTitleStringResourceId(measurementConfiguration.getListTitleResourceId());
			mri.setMeasuredSingleResult(result);
			mri.setLimitString("> " + valLimit.setScale(SCALE, BigDecimal.ROUND_HALF_EVEN) + " " + strUnit);
			mri.setMeasurementDatabaseDataType(MeasurementDatabaseData.MeasurementDatabaseDataType.RISO_RCD);
			mri.setModeMinMax(MeasurementDatabaseData.ModeMinMax.MIN);
		}
		List<MeasurementsResultListItem> al = new LinkedList<>();
		al.add(mri);
		LogDump.i(super.makeLogResult(mri));
		return al;
	}

	public BigDecimalMod getVal() {
		return valRiso;
	}

	public BigDecimalMod getMinVal() {
		return minRiso;
	}

	@Override
	public void doResetFun() {
		// Setting pressedRESET makes inReset true, so updateResultRCD drops incoming statuses
		// until clearInResetFun runs.
		testStatus.setStatus(TestStatus_RCD.testStatusVal.pressedRESET);
		stabilityTracker.reset();
		minRiso = null;
		valRiso = null;
		result.setResult(null, false);
	}

	@Override
	public void initStep() {
		doResetFun();
	}

	@Override
	public void updateResultRCD(TestStatus_RCD.testStatusVal tr, Double... dummy) {
		// All three RCD status methods throw AssertionError outside EMB mode, so callers must
		// check the meter type first.
		if (!SafetyTestApplication.isSelectedMeterTypeEMB()) {
			throw new AssertionError("Illegal call");
		}
		// Statuses that arrive during reset are ignored.
		if (!inReset())
			testStatus.setStatus(tr);
	}
	@Override
	public boolean inReset() {
		if (!SafetyTestApplication.isSelectedMeterTypeEMB()) {
			throw new AssertionError("Illegal call");
		}
		return testStatus.isStatus(TestStatus_RCD.testStatusVal.pressedRESET);
	}
	@Override
	public void clearInResetFun() {
		if (!SafetyTestApplication.isSelectedMeterTypeEMB()) {
			throw new AssertionError("Illegal call");
		}
		testStatus.setStatus(TestStatus_RCD.testStatusVal.notStarted);
	}
}
