/*
 * Collects resistance readings for one calibration step, keeps the lowest reading seen while the
 * readings are stable, and checks that minimum against a fixed maximum. updateVal passes each
 * reading to the stability tracker and updates the minimum. updateViewHandler then compares the
 * minimum with the limit, stores the verdict in the SingleResult and sends three text lines to the
 * view. getMeasurementResult and getResultItems only read that stored verdict, so they show the
 * state of the last updateViewHandler call. initStep and doResetFun clear all state, including the
 * skipping of leading zeros.
 */
package de.quavinex.bluetooth1st.measurement.holder;

import de.quavinex.bluetooth1st.R;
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

/**
 * Class: Measurement Holder for Calibration RPE
 * Collects all values of a single measurement.
 * Measurement is validated if "stable result criteria" are reached.
 * Holds information about the measured value and limit incl. unit.
 */

public class MeasurementHolder_CAL_RPE extends MeasurementResultHolder {
	private static final int SCALE = 3;
    private static String strUnit = "Ω";
    /**
     * The upper limit is 1.00 Ω. A minimum exactly equal to it still passes, because the check
     * uses <=.
     */
    private BigDecimalMod limit = new BigDecimalMod(1.0, 2);
    private BigDecimalMod valRpe = BigDecimalMod.ZERO(SCALE);
    /**
     * Stays null until a stable reading below 4 arrives. Both the pass check and the "Min" line
     * treat null as having no valid result.
     */
    private BigDecimalMod minRpe = null;
    private StabilityTracker stabilityTracker = new StabilityTracker(new BigDecimalMod(0.05).setScale(SCALE, BigDecimal.ROUND_HALF_EVEN), 1);
    private MeasurementType mType = MeasurementType.CAL_RSL_200;
    /**
     * Set back to true on each reset, so the leading 0.0 readings of a new run are ignored.
     */
    private boolean skipFirstZeroValues = true;


	MeasurementViewHandler viewHandler;
	String strGW;
	
	private SingleResult result;
	
	/**
	 * The type given here tags the view texts and the result list item, so one class can serve
	 * several calibration entries.
	 */
	public MeasurementHolder_CAL_RPE(MeasurementViewHandler viewHandler, de.quavinex.bluetooth1st.measurement.sequence.MeasurementType mType) {
		result = new SingleResult(strUnit, new BigDecimalMod(4.0, 3));
        this.mType = mType;
        this.viewHandler = viewHandler;
		strGW = viewHandler.getContext().getString(R.string.measurements_top_panel_GW);
	}

    @Override
    public String getUnit() {
        return _getUnit();
    }

    /**
     * Return static "Unit" of this Measurements (here Ohm).
     * @return
     */
    public static String _getUnit() {
        return strUnit;
    }

    @Override
    public int getScale() {
        return _getScale();
    }

    /**
	 * Updates results for current measurement.
	 * Checks if stability criteria are reached and set "stable value" as final result.
	 * 
	 * @param val last measured value 
	 */
	@Override
	public void updateVal(double val) {
        // Only zeros that come before the first non-zero reading are dropped. After that, a later
        // 0.0 is recorded like any other value.
        if (skipFirstZeroValues) {
            if (val == 0.0) {
                LogDump.i("Holder_CAL_RPE skip 0 Ohm");
                return;
            } else {
                skipFirstZeroValues = false;
            }
        }

		// Rounded half-even to three places, so 0.51249 becomes 0.512 before it reaches the
		// tracker or the minimum.
		valRpe = new BigDecimalMod(val).setScale(SCALE,BigDecimal.ROUND_HALF_EVEN);
		stabilityTracker.addMeasurement(valRpe);
		
		// Readings of 4 Ω or more update the current value and the tracker, but never the minimum.
		// Both branches amount to this: take the first stable reading, then any later stable
		// reading that is lower. For example, stable 0.520 followed by stable 0.512 leaves 0.512.
		if (val < 4) {
			if ((stabilityTracker.isStable()) && (minRpe == null)) {
				minRpe = valRpe;
			} else {
				if ((minRpe == null) || (valRpe.compareTo(minRpe) < 0)) {
					if (stabilityTracker.isStable()) 
						minRpe = valRpe;
				}
			}
		}

        LogDump.i(super.makeLogUpdateValue(valRpe, stabilityTracker.isStable(), minRpe, limit));
	}

	public BigDecimalMod getVal() {
		return valRpe;
	}

	public BigDecimalMod getMinRpe() {
		return minRpe;
	}


	@Override
	public boolean updateViewHandler(MeasurementViewHandler viewHandler,
			de.quavinex.bluetooth1st.measurement.sequence.MeasurementType... MessType) {

		boolean limitOkay = false;
		boolean minInRange = true;
		
		// With no minimum yet, the result is stored as null and not OK.
		if (getMinRpe() != null ) {
	         if (getMinRpe().compareTo(limit) <=0) {
	         	limitOkay = true;
	         }
		}
		result.setResult(getMinRpe(), limitOkay);
			
		String top;
		String center; 
		String bottom;
		
		// valRpe is null after a reset, until the next accepted reading.
		if (getVal() == null) {
			top = "---";
		} else {
			if (getVal().doubleValue() > 4) {
				top = "> 4" + " " + strUnit;
			} else {
				top = getVal() + " " + strUnit;
			}
		}

		// With no minimum, the line shows "> 4" and minInRange becomes false, which is also the
		// return value.
		if ((getMinRpe() != null) && (getMinRpe().doubleValue() <= 4)) {
			 center = "Min: " + getMinRpe() + " " + strUnit;
		} else {
			center = "Min: " + "> 4" + " " + strUnit;
			minInRange = false;
		}

		// Shows the limit to three decimals, e.g. "max 1.000 Ω" after the GW label.
		bottom = strGW + ": max " +limit.setScale(SCALE,BigDecimal.ROUND_HALF_EVEN) + " " + strUnit;
		 
		viewHandler.setTexts(mType, top, center, bottom, limitOkay, minInRange);		

		return minInRange; 
    }

    /**
	 * Returns result status as boolean:
	 * TRUE: if measured value is valid and lays within valid range
	 * @return
	 */
	@Override
	public boolean getMeasurementResult() {
		// Gives false after a reset, until updateViewHandler stores a new verdict.
		return result.isValidatedOk();		
	}
	
	@Override
	public List<MeasurementsResultListItem> getResultItems(
			MeasurementViewHandler viewHandler,
			MeasurementConfiguration measurementConfig) {

        MeasurementsResultListItem listItem = new MeasurementsResultListItem();

		listItem.setIsOk(result.isValidatedOk());
		listItem.setTitleStringResourceId(measurementConfig.getListTitleResourceId());
		listItem.setMeasuredSingleResult(this.result); //only one value
		// The list item carries no limit text; its single value is the stored minimum, marked with
		// MAX mode.
		listItem.setLimitString("");
		listItem.setMeasurementDatabaseDataType(mType);
		listItem.setModeMinMax(MeasurementDatabaseData.ModeMinMax.MAX);
		List<MeasurementsResultListItem> listLanguageStrings = new LinkedList<MeasurementsResultListItem>();
		listLanguageStrings.add(listItem);

        LogDump.i(super.makeLogResult(listItem));

		return listLanguageStrings;
	}

	@Override
	public void doResetFun() {
        stabilityTracker.reset();
        minRpe = null;
        valRpe = null;
        result.setResult(null, false);
        skipFirstZeroValues = true;
    }
	
	@Override
	public void initStep() {
		doResetFun();
	}

    /**
     * Returns the literal 3, the same value as SCALE, so the two must be changed together.
     */
    public static int _getScale() {
        return 3;
    }

}
