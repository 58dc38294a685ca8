/*
 * Evaluates an insulation-resistance reading in MΩ against a minimum limit taken from the selected
 * device group, or 5.0 when the group gives none. updateVal rounds each reading and feeds it to a
 * StabilityTracker, and only stable readings can lower the stored minimum. updateViewHandler
 * compares that minimum with the limit, records it in the SingleResult and writes the display
 * texts. getResultItems reports the same SingleResult as one list item. doResetFun, also called by
 * initStep, empties the reading, the minimum and the result.
 */
package de.quavinex.bluetooth1st.measurement.holder;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.activity.EupDevGroupSelActivity;
import de.quavinex.bluetooth1st.activity.SafetyTestApplication;
import de.quavinex.bluetooth1st.db.MeasurementDatabaseData;
import de.quavinex.bluetooth1st.list_items.MeasurementsResultListItem;
import de.quavinex.bluetooth1st.measurement.MeasurementResultHolder;
import de.quavinex.bluetooth1st.measurement.StabilityTracker;
import de.quavinex.bluetooth1st.measurement.sequence.MeasurementConfiguration;
import de.quavinex.bluetooth1st.measurement.sequence.MeasurementType;
import de.quavinex.bluetooth1st.measurement.sequence.SingleResult;
import de.quavinex.bluetooth1st.util.BigDecimalMod;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.view.MeasurementViewHandler;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

public class MeasurementHolder_RISO_LN_SSQ extends MeasurementResultHolder {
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
	/**
	 * Null until the first stable reading after a reset; a null minimum counts as failed.
	 */
	private BigDecimalMod minRiso = null;
	private BigDecimalMod valLimit;
	private StabilityTracker stabilityTracker = new StabilityTracker(
			new BigDecimalMod(0.5d).setScale(SCALE, BigDecimal.ROUND_HALF_EVEN),
			1, -1, 2);
	SingleResult result;
	String strGW;

	public MeasurementHolder_RISO_LN_SSQ(MeasurementViewHandler viewHandler) {
		de.quavinex.bluetooth1st.activity.EupDevGroupSelActivity.selItemClass si = de.quavinex.bluetooth1st.activity.EupDevGroupSelActivity.findGroupFor_EuP(SafetyTestApplication.getLastGroupSelTypeId());
		// A missing group, or a group limit of zero or below, falls back to the default 5.0.
		if ((si != null) &&
			(si.getLimitRiso_LN_SSK() > 0.d)) {
			valLimit = new BigDecimalMod(si.getLimitRiso_LN_SSK(), 1);
		} else {
			valLimit = new BigDecimalMod(5.0d, 1);
		}

		result = new SingleResult(strUnit, new BigDecimalMod(20.0d, SCALE));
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
		// Keeps the lowest stable reading: stable 12.40, 9.80, 11.00 leave 9.80. Unstable readings
		// only update the display.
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
		// Passes when minimum >= limit: with limit 5.0, a minimum of 5.00 passes and 4.99 fails.
		boolean auswertBestanden = ((getMinVal() == null) ? false : (getMinVal().compareTo(valLimit) >= 0));
		result.setResult(getMinVal(), auswertBestanden);

		// Readings above 20 are shown as "> 20 MΩ"; a null reading after reset shows "---".
		String msg = ((getVal() == null) ? "---" :
					 ((getVal().doubleValue() > 20.d) ? ("> 20 " + strUnit) : (getVal() + " " + strUnit)));
		String valTxt = "Min: " + result.toString();
		// No limit line in single-measurement mode.
		String limValTxt = (viewHandler.getInSingleMeasurement()) ? "" : (strGW + ": " + "min " + valLimit.setScale(SCALE, BigDecimal.ROUND_HALF_EVEN) + " " + strUnit);

		viewHandler.setTexts(MeasurementType.RISO_LN_SSQ, msg, valTxt, limValTxt, auswertBestanden, result.isValueMeasured());

		return (result.isValueMeasured());
	}

	@Override
	public boolean getMeasurementResult() {
		return result.isValidatedOk();
	}

	@Override
	public List<MeasurementsResultListItem> getResultItems(
			MeasurementViewHandler viewHandler,
			MeasurementConfiguration measurementConfiguration) {
		// One list item from the SingleResult last filled by updateViewHandler or cleared by
		// doResetFun.
		MeasurementsResultListItem mri = new MeasurementsResultListItem();
		mri.setIsOk(result.isValidatedOk());
		mri.setTitleStringResourceId(measurementConfiguration.getListTitleResourceId());
		mri.setMeasuredSingleResult(result);
		mri.setLimitString("> " + valLimit.setScale(SCALE, BigDecimal.ROUND_HALF_EVEN) + " " + strUnit);
		mri.setMeasurementDatabaseDataType(MeasurementDatabaseData.MeasurementDatabaseDataType.RISO_LN_SSQ);
		mri.setModeMinMax(MeasurementDatabaseData.ModeMinMax.MIN);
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
		stabilityTracker.reset();
		minRiso = null;
		// Null rather than zero, so the display shows "---" until a new reading arrives.
		valRiso = null;
		result.setResult(null, false);
	}

	@Override
	public void initStep() {
		doResetFun();
	}
}
