/*
 * Validates a manually entered number for one measurement type and exposes it as a single result
 * item. The constructor fixes the unit and the accepted range. updateVal rounds each entry to
 * whole units and stores it in both value and the SingleResult only when the raw input lies inside
 * that range. getResultItems then reports that SingleResult's validation state. A rejected entry
 * only produces a log line, so the last accepted value stays in place.
 */
package de.quavinex.bluetooth1st.measurement.holder;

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

public class MeasurementHolder_MAN_VAL extends MeasurementResultHolder {
	private static final int SCALE = 0;
	/**
	 * Static and shared by all instances: once any KMSTAND holder has been constructed it reads
	 * km, and _getUnit returns that from then on.
	 */
	private static String strUnit = "";
	private static final int MIN_KMSTAND = 1;
	private static final int MAX_KMSTAND = 5000000;
	
	private BigDecimalMod value = null;
	private StabilityTracker stabilityTracker = new StabilityTracker(new BigDecimalMod(0.5).setScale(SCALE, BigDecimal.ROUND_HALF_EVEN), 1);
	private double limitMin = -Double.MAX_VALUE, limitMax = Double.MAX_VALUE;
	private String unit = "";
	private MeasurementType mType;
	SingleResult result;

	public MeasurementHolder_MAN_VAL(MeasurementType newType) {
		super();
		mType = newType;
		// Only KMSTAND sets a unit and limits. Other types keep the default limits and an empty
		// unit string.
		if (mType.equals(MeasurementType.KMSTAND)) {
			strUnit = "km";
			unit = strUnit;
			limitMin = MIN_KMSTAND;
			limitMax = MAX_KMSTAND;
		}
		// The result carries the unit and limitMax at scale 0; for types other than KMSTAND the
		// unit stays empty.
		result = new SingleResult(unit, new BigDecimalMod(limitMax, SCALE));
	}

	@Override
	public void doResetFun() {
	}

	@Override
	public void initStep() {
	}


	@Override
	public String getUnit() {
		return unit;
	}


	public static String _getUnit() {
		return strUnit;
	}



	@Override
	public int getScale() {
		return _getScale();
	}

	
	@Override
	public double getLimitMin() {
		return limitMin;
	}

	@Override
	public double getLimitMax() {
		return limitMax;
	}

	@Override
	public boolean updateViewHandler(MeasurementViewHandler viewHandler, MeasurementType... mType) {
		return true;
	}
	
	@Override
	public void updateVal(double measuredVal) {
		// Value must be inside limits
		BigDecimalMod measuredValue = new BigDecimalMod(measuredVal).setScale(SCALE, BigDecimal.ROUND_HALF_EVEN);
		String strLog = "updateVal=" + measuredValue;
		if (measuredVal >= limitMin && measuredVal <= limitMax) {
			value = measuredValue;
			result.setResult(measuredValue, true);
			strLog += " OK";
		}
		LogDump.i(strLog);
	}

	@Override
	public boolean getMeasurementResult() {
		return result.isValidatedOk();
	}

	/**
	 * The limit string is left empty, and OK comes only from the last setResult call, so an item
	 * built before any accepted entry reflects the SingleResult as the constructor left it.
	 */
	@Override
	public List<MeasurementsResultListItem> getResultItems(MeasurementViewHandler viewHandler, MeasurementConfiguration config) {
		List<MeasurementsResultListItem> rv = new LinkedList<MeasurementsResultListItem>();
		MeasurementsResultListItem lRV = new MeasurementsResultListItem();
		lRV.setIsOk(result.isValidatedOk());
		lRV.setTitleStringResourceId(config.getListTitleResourceId());
		lRV.setMeasuredSingleResult(result);
		lRV.setLimitString("");

		lRV.setMeasurementDatabaseDataType(mType);
		lRV.setModeMinMax(MeasurementDatabaseData.ModeMinMax.MAX);
		rv.add(lRV);
		LogDump.i(super.makeLogResult(lRV));
		return rv;
	}

	/**
	 * Null until updateVal has accepted a value.
	 */
	public BigDecimalMod getVal() {
		return value;
	}
	
	public static int _getScale() {
		return SCALE;
	}
}
