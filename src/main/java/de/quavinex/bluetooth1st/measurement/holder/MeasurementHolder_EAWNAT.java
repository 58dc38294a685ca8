/*
 * Tracks a milliampere reading for the EAWNAT measurement and keeps its running maximum, judging
 * that maximum against a limit computed from the view's settings. updateVal stores each reading
 * and raises the maximum, but when the last profile is active it does so only once the stability
 * tracker reports stable. updateViewHandler and getResultItems read this state to fill the view
 * texts and one result list item. initStep runs at each step start: from the second call on it
 * carries the highest earlier maximum and its verdict into maxIe0 before resetting, and
 * makeMaxResult then reports the larger of the current and carried maxima.
 */
package de.quavinex.bluetooth1st.measurement.holder;

import de.quavinex.bluetooth1st.R;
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
import de.quavinex.bluetooth1st.util.Util;
import de.quavinex.bluetooth1st.view.MeasurementViewHandler;

import java.math.BigDecimal;
import java.util.EnumMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MeasurementHolder_EAWNAT extends MeasurementResultHolder {

	private static final int SCALE = 3;

	private static String strUnit = "mA";

	public static String _getUnit(){
		return strUnit;
	}

	public static int _getScale() {
		return SCALE;
	}

	private int stepRun = 0;


	private BigDecimalMod valIe 	= BigDecimalMod.ZERO(SCALE);
	private BigDecimalMod maxIe 	= null;
	private BigDecimalMod maxIe0 	= null;
	boolean validatedIeOk0			= false;

	/**
	 * Built from the value 0.2 at scale 3 and a second argument of 1; it is fed only for active
	 * profiles and cleared in doResetFun.
	 */
	private StabilityTracker valIeTracker = new StabilityTracker(new BigDecimalMod(0.2).setScale(SCALE, BigDecimal.ROUND_HALF_EVEN), 1);

	private enum Fun {
		valIe,
		maxIe
	}
	/**
	 * Both keys are filled in the constructor, so every result.get call in this class finds an
	 * entry.
	 */
	private Map <Fun, SingleResult> result = new EnumMap<Fun, SingleResult>(Fun.class);

	private String strGW;
	private BigDecimalMod limitIe;

	public MeasurementHolder_EAWNAT(MeasurementViewHandler view) {
		super();
		result.put(Fun.valIe, 	new SingleResult(strUnit, new BigDecimalMod(20., SCALE)));
		result.put(Fun.maxIe, 	new SingleResult(strUnit, new BigDecimalMod(20., SCALE)));
		limitIe = Util.calculateLimit_Ieawnat(view.getSettings());
		strGW = view.getContext().getString(R.string.measurements_top_panel_GW);
	}

	@Override
	public String getUnit() {
		return _getUnit();
	}

	@Override
	public int getScale() {
		return _getScale();
	}

	@Override
	public void updateVal(double newVal) {
		boolean bStable = true;
		// Half-even rounding to three places, e.g. 1.23456 becomes 1.235.
		valIe = new BigDecimalMod(newVal).setScale(SCALE,BigDecimal.ROUND_HALF_EVEN);
		if (SafetyTestApplication.getLastProfileType().pACTIVE) {
			// Stability computation only for active profiles, max value only for stable measurements
			valIeTracker.addMeasurement(valIe);
			bStable = valIeTracker.isStable();
		}
		// For profiles that are not active, bStable stays true, so every reading can raise the
		// maximum.
		if (bStable) {
			if (maxIe == null) {
				maxIe = valIe;
			} else {
				if (valIe.compareTo(maxIe) > 0) {
					maxIe = valIe;
				}
			}
		}
		LogDump.i(super.makeLogUpdateValue(valIe, bStable, maxIe, limitIe));
	}

	@Override
	public boolean updateViewHandler(MeasurementViewHandler view, MeasurementType... typesRunning) {
		// The step passes when its maximum does not exceed the limit, e.g. a limit of 0.500
		// accepts 0.500 and rejects 0.501. With no maximum yet the verdict is false.
		boolean bMaxResultOk = (maxIe==null?false:maxIe.compareTo(limitIe) <= 0);
		result.get(Fun.valIe).setResult(valIe, true);
		// The verdict may be replaced by the carried one when the carried maximum wins.
		bMaxResultOk = makeMaxResult(Fun.maxIe, maxIe, bMaxResultOk, maxIe0, validatedIeOk0);

		String valueStr = result.get(Fun.valIe).toString();
		String maxStr	= "Max: " + result.get(Fun.maxIe).toString();
		// In single-measurement mode the limit text is left empty.
		String limitStr = (view.getInSingleMeasurement() ? "" : strGW+" max "+limitIe.setScale(SCALE,BigDecimal.ROUND_HALF_EVEN) + " " + strUnit);

		// This flag comes from the maximum's result, and it is also returned to the caller.
		boolean bGUIvalueFinal = result.get(Fun.maxIe).isValueMeasured();
		view.setTexts(MeasurementType.EAWNAT, valueStr, maxStr, limitStr, bMaxResultOk, bGUIvalueFinal);
		return bGUIvalueFinal;
	}

	@Override
	public boolean getMeasurementResult(){
		return result.get(Fun.maxIe).isValidatedOk();
	}

	@Override
	public List<MeasurementsResultListItem> getResultItems( MeasurementViewHandler view, MeasurementConfiguration measurementConfiguration) {

		List<MeasurementsResultListItem> resultPartItems = new LinkedList<MeasurementsResultListItem>();

		MeasurementsResultListItem n = new MeasurementsResultListItem();
		n.setIsOk(result.get(Fun.maxIe).isValidatedOk());
		n.setTitleStringResourceId(R.string.measurements_list_title_eawnat);
		n.setMeasuredSingleResult(result.get(Fun.maxIe));
		n.setLimitString("< " + limitIe.setScale(SCALE,BigDecimal.ROUND_HALF_EVEN)+" "+strUnit);
		n.setMeasurementDatabaseDataType(MeasurementType.EAWNAT);
		n.setModeMinMax(MeasurementDatabaseData.ModeMinMax.MAX);
		resultPartItems.add(n);

		LogDump.i(super.makeLogResult(n));
		return resultPartItems;
	}

	@Override
	public void doResetFun() {
		valIeTracker.reset();
		// Setting maxIe to null makes the next counted reading the new maximum. maxIe0,
		// validatedIeOk0 and stepRun are not touched, so carried values outlive the reset.
		valIe = BigDecimalMod.ZERO(SCALE);
		maxIe = null;
		for (Map.Entry<Fun, SingleResult> entry : result.entrySet()) {
			entry.getValue().setResult(null, false);
		}
	}

	@Override
	public void initStep() {
		// From the second step on, keep the finished step's maximum and verdict before
		// doResetFun() clears them. This must run before the reset. maxIe0 is only replaced when
		// the step produced a higher maximum, so a step without one keeps the older carried value.
		if (++stepRun>1) {
			if (maxIe != null && (maxIe0 == null || maxIe.doubleValue() > maxIe0.doubleValue())) {
				// The carried value is rebuilt from its double and rounded to three places again.
				maxIe0 = new BigDecimalMod(maxIe.doubleValue()).setScale(SCALE,BigDecimal.ROUND_HALF_EVEN);
				validatedIeOk0 = result.get(Fun.maxIe).isValidatedOk();
			}
		}
		doResetFun();
	}

	/**
	 * A carried maximum wins ties: with maxMain 0.300 and maxZero 0.450, or with both at 0.450,
	 * the carried value and its verdict are stored and returned.
	 */
	private boolean makeMaxResult(Fun eFun, BigDecimalMod maxMain, boolean validatedMainOk, BigDecimalMod maxZero, boolean validatedZeroOk) {
		SingleResult resultFun = result.get(eFun);
		if (maxZero == null) {
			// Simple case: step 0
			resultFun.setResult(maxMain, validatedMainOk);
			return validatedMainOk;
		} else
		if (maxMain == null) {
			// Only the step0 is available;
			resultFun.setResult(maxZero, validatedZeroOk);
			return validatedZeroOk;
		} else
		if (maxMain.doubleValue() > maxZero.doubleValue()) {
			// Validate fun against the max value
			resultFun.setResult(maxMain, validatedMainOk);
			return validatedMainOk;
		} else {
			resultFun.setResult(maxZero, validatedZeroOk);
			return validatedZeroOk;
		}
	}
}
