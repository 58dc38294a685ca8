/*
 * Evaluates an insulation-resistance reading in MΩ against a minimum limit that the constructor
 * picks once, from the selected device group or from the active norm. updateVal rounds each
 * incoming reading, feeds it to a StabilityTracker and keeps the lowest stable reading.
 * updateViewHandler compares that minimum with the limit, stores it in the shared SingleResult and
 * pushes the display texts. getResultItems turns the same SingleResult into one list item.
 * doResetFun, which initStep also runs, clears the reading, the minimum and the result, so a new
 * step starts with no minimum.
 */
package de.quavinex.bluetooth1st.measurement.holder;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.activity.EupDevGroupSelActivity;
import de.quavinex.bluetooth1st.activity.SafetyTestApplication;
import de.quavinex.bluetooth1st.db.MeasurementDatabaseData;
import de.quavinex.bluetooth1st.enumerate.AnwTeileType;
import de.quavinex.bluetooth1st.enumerate.ApplianceNormType;
import de.quavinex.bluetooth1st.enumerate.MeasurementSettingType;
import de.quavinex.bluetooth1st.list_items.MeasurementSettingResultItem;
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

public class MeasurementHolder_RISO_LN_S extends MeasurementResultHolder {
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

	/**
	 * Current rounded reading; doResetFun sets it to null, which updateViewHandler shows as "---".
	 */
	private BigDecimalMod valRiso = BigDecimalMod.ZERO(SCALE);
	/**
	 * Lowest reading seen while the tracker reported stable. It is null until the first stable
	 * reading after a reset, and a null minimum always evaluates as failed.
	 */
	private BigDecimalMod minRiso = null;
	private BigDecimalMod valLimit;
	/**
	 * Display cap: a reading above it is shown as "> " plus this value instead of the number.
	 */
	private BigDecimalMod valRange;
	private StabilityTracker stabilityTracker = new StabilityTracker(
			new BigDecimalMod(0.5d).setScale(SCALE, BigDecimal.ROUND_HALF_EVEN),
			1, -1, 2);
	SingleResult result;
	String strGW;

	public MeasurementHolder_RISO_LN_S(MeasurementViewHandler viewHandler) {
		// Limit order: a positive group limit wins and also serves as the display cap. Otherwise
		// the norm decides: NORM_62353 with ANW_TEILE_BF or ANW_TEILE_CF gives limit 70 and cap
		// 70, and without them limit 7 and cap 20. NORM_0544 gives 5 and any other norm gives 2,
		// both with cap 20.
		de.quavinex.bluetooth1st.activity.EupDevGroupSelActivity.selItemClass si = de.quavinex.bluetooth1st.activity.EupDevGroupSelActivity.findGroupFor_EuP(SafetyTestApplication.getLastGroupSelTypeId());
		if ((si != null) &&
			(si.getLimitRiso_LN_Sonde() > 0.d)) {
			valRange = valLimit = new BigDecimalMod(si.getLimitRiso_LN_Sonde(), 1);
		} else if (SafetyTestApplication.getLastProcedureNameType().isNormType(ApplianceNormType.NORM_62353)) {
			// A missing ANW_TEILE setting falls through to the 7/20 pair.
			MeasurementSettingResultItem ai = viewHandler.getSettings().get(MeasurementSettingType.ANW_TEILE);
			if ((ai != null) &&
				(AnwTeileType.ANW_TEILE_BF.equals(ai.getSingleResult()) ||
				 AnwTeileType.ANW_TEILE_CF.equals(ai.getSingleResult()))) {
				valLimit = new BigDecimalMod(70.0d, 1);
				valRange = new BigDecimalMod(70.0d, 0);
			} else {
				valLimit = new BigDecimalMod(7.0d, 1);
				valRange = new BigDecimalMod(20.0d, 0);
			}
		} else if (SafetyTestApplication.getLastProcedureNameType().isNormType(ApplianceNormType.NORM_0544)) {
			valLimit = new BigDecimalMod(5.0d, 1);
			valRange = new BigDecimalMod(20.0d, 0);
		} else {
			valLimit = new BigDecimalMod(2.0d, 1);
			valRange = new BigDecimalMod(20.0d, 0);
		}

		result = new SingleResult(strUnit, new BigDecimalMod(valRange.doubleValue(), SCALE));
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
		// Rounds half-even to SCALE places, e.g. 3.456 becomes 3.46.
		valRiso = new BigDecimalMod(value).setScale(SCALE, BigDecimal.ROUND_HALF_EVEN);

		stabilityTracker.addMeasurement(valRiso);
		// Unstable readings are displayed but never lower the minimum; stable readings 12.40,
		// 9.80, 11.00 leave 9.80.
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
		// Pass needs minimum >= limit; with limit 7.0 a minimum of 7.00 passes and 6.95 fails.
		boolean auswertBestanden = ((getMinVal() == null) ? false : (getMinVal().compareTo(valLimit) >= 0));
		result.setResult(getMinVal(), auswertBestanden);

		String msg = ((getVal() == null) ? "---" :
					 ((getVal().doubleValue() > valRange.doubleValue()) ? ("> " + valRange + " " + strUnit) : (getVal() + " " + strUnit)));
		String valTxt = "Min: " + result.toString();
		// The limit line stays empty in single-measurement mode.
		String limValTxt = (viewHandler.getInSingleMeasurement()) ? "" : (strGW + ": " + "min " + valLimit.setScale(SCALE, BigDecimal.ROUND_HALF_EVEN) + " " + strUnit);

		viewHandler.setTexts(MeasurementType.RISO_LN_S, msg, valTxt, limValTxt, auswertBestanden, result.isValueMeasured());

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
		// Builds one item from the SingleResult that updateViewHandler last filled or doResetFun
		// last cleared.
		MeasurementsResultListItem mri = new MeasurementsResultListItem();
		mri.setIsOk(result.isValidatedOk());
		mri.setTitleStringResourceId(measurementConfiguration.getListTitleResourceId());
		mri.setMeasuredSingleResult(result);
		mri.setLimitString("> " + valLimit.setScale(SCALE, BigDecimal.ROUND_HALF_EVEN) + " " + strUnit);
		mri.setMeasurementDatabaseDataType(MeasurementDatabaseData.MeasurementDatabaseDataType.RISO_LN_S);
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
		valRiso = null;
		result.setResult(null, false);
	}

	@Override
	public void initStep() {
		doResetFun();
	}
}
