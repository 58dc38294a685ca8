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
import de.quavinex.bluetooth1st.util.Util;
import de.quavinex.bluetooth1st.view.MeasurementViewHandler;

import java.math.BigDecimal;
import java.util.EnumMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Holds data for IEA 
 */
public class MeasurementHolder_IEA extends MeasurementResultHolder {

	/** define the scale to be used for this measurement ... 
	 * All values and limits in this measurement will fall to this scale
	 */
	private static final int SCALE = 2;
	private static String strUnit = "mA";

	/** to handle the repetitive functions on resp. values*/
	private static enum Fun {valIe,maxIe};
	
	private BigDecimalMod valIe = null;
	private BigDecimalMod maxIe = null;
	private BigDecimalMod maxIe0 = null;	// contains the max value of a step before !!!! 
	boolean validatedIeOk0 = false;			// previous max reset
	private StabilityTracker valIeTracker = new StabilityTracker(new BigDecimalMod(0.2).setScale(SCALE,BigDecimal.ROUND_HALF_EVEN), 1);
	private Map<Fun,SingleResult> result = new EnumMap<Fun,SingleResult>(Fun.class);
	private BigDecimalMod limitIe;
	private String strGW;
	private int stepRun = 0;		// 0: 1st run of the StepHolder, then it increases
	
	public MeasurementHolder_IEA( MeasurementViewHandler view ) {

		result.put(Fun.valIe	, new SingleResult(strUnit, new BigDecimalMod(20.0,_getScale())));
		result.put(Fun.maxIe	, new SingleResult(strUnit, new BigDecimalMod(20.0,_getScale())));

		valIe = BigDecimalMod.ZERO(_getScale());
		// The limit is computed once from the settings at construction and is not recomputed per
		// step.
		limitIe = Util.calculateLimit_Iea( view.getSettings() );
		strGW = view.getContext().getString( R.string.measurements_top_panel_GW );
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

	public static int _getScale() {
		return SCALE;
	}

	@Override
	public void updateVal(double value) {
		// Rounded half-even to two decimals before tracking, so max and limit checks use the shown
		// digits, e.g. 2.71828 becomes 2.72.
		valIe = new BigDecimalMod(value).setScale(_getScale(), BigDecimal.ROUND_HALF_EVEN);

		valIeTracker.addMeasurement(valIe);

		// Only stable readings can raise maxIe. It stays null until the first stable reading, and
		// while unstable it keeps the last stable maximum.
		if (valIeTracker.isStable()) {
			// --- when value is stable we can track for the max value only (aka min)
			if (maxIe == null) {
				// define new maxIe
				maxIe = valIe;
			} else if (valIe.compareTo(maxIe) > 0) {
				// define new maxIe
				maxIe = valIe;
			}
		}
		// otherwise the maxIe still contains the value of the last "stable" state
		
		LogDump.i( super.makeLogUpdateValue(valIe, valIeTracker.isStable(), maxIe, limitIe));
	}

	@Override
	public boolean updateViewHandler(MeasurementViewHandler view, MeasurementType... mtype) {
		boolean maxOk = false;
		if ( maxIe != null ) {
		  // A max equal to the limit still passes. Without a stable max, maxOk stays false.
		  maxOk = (maxIe.compareTo(limitIe) <= 0);
		}
		result.get(Fun.valIe).setResult( valIe, true );	// use valIe even if maxIe not yet set
		// The shown max and the OK flag come from the higher of this step's max and the previous
		// one. The returned flag replaces maxOk for the view.
		maxOk = makeMaxResult( Fun.maxIe, maxIe, maxOk, maxIe0/*maxIe from pre run*/, validatedIeOk0);
		
		String strVal = result.get(Fun.valIe).toString();
		String strMax = "Max: "+ result.get(Fun.maxIe).toString();
		String strLimit = "";
		// In single measurement mode the limit text stays empty.
		if ( ! view.getInSingleMeasurement() ) {
			strLimit = strGW + " max " + limitIe.setScale(_getScale(),BigDecimal.ROUND_HALF_EVEN) + " " + strUnit;
		}
		// False until a max exists in this step or a carried-over one.
		boolean valSet = result.get(Fun.maxIe).isValueMeasured();
		view.setTexts(MeasurementType.IEA, strVal, strMax, strLimit, maxOk, valSet);
		return valSet;
	}

	@Override
	public boolean getMeasurementResult() {
		// Reflects the last updateViewHandler call, not the live readings.
		return result.get(Fun.maxIe).isValidatedOk();
	}

	@Override
	public List<MeasurementsResultListItem> getResultItems(MeasurementViewHandler view, MeasurementConfiguration config) {

		List<MeasurementsResultListItem> items =
				new LinkedList<MeasurementsResultListItem>();
		MeasurementsResultListItem item = new MeasurementsResultListItem();
		item.setIsOk( result.get(Fun.maxIe).isValidatedOk() );
		item.setTitleStringResourceId(R.string.measurements_list_title_iea);
		item.setMeasuredSingleResult( result.get(Fun.maxIe) );
		item.setLimitString("< " + limitIe.setScale(_getScale(),BigDecimal.ROUND_HALF_EVEN) + " " + strUnit);
		item.setMeasurementDatabaseDataType( MeasurementDatabaseData.MeasurementDatabaseDataType.IEA );
		item.setModeMinMax( MeasurementDatabaseData.ModeMinMax.MAX );
		items.add(item);
		LogDump.i(super.makeLogResult( item ));

		return items;
	}	

	@Override
	public void doResetFun() {
		valIeTracker.reset();
		valIe = BigDecimalMod.ZERO(_getScale());
		maxIe = null;
		for ( Map.Entry<Fun, SingleResult> entry : result.entrySet() ) {
			// Clears both shown results but keeps maxIe0 and validatedIeOk0, so the next step can
			// still show the earlier max.
			entry.getValue().setResult( null, false); // maxIe will not overwrite maxIe0 
		};
	}

	@Override
	public void initStep() {
		// The first call only resets. From the second call on, the max of the ending step is
		// carried over when it is higher. A step without a stable max, or with a lower one, leaves
		// the older maxIe0 and its flag in place.
		stepRun++;
		if ( stepRun >  1 && maxIe != null && ( maxIe0 == null || maxIe.doubleValue() > maxIe0.doubleValue() ) ) {
			// copy the max before the reset
			maxIe0 = new BigDecimalMod(maxIe.doubleValue()).setScale(_getScale(), BigDecimal.ROUND_HALF_EVEN);
			// This must be read before doResetFun clears the result. It holds the flag set by the
			// last updateViewHandler call of the ending step.
			validatedIeOk0 = result.get(Fun.maxIe).isValidatedOk();
		}
		doResetFun();
	}

	/** take resp actual value or previous value (if maxBM == null) */
	private boolean makeMaxResult(Fun fun, BigDecimalMod maxBM, boolean maxOk, BigDecimalMod max0BM, boolean max0Ok ) {
		SingleResult sr = result.get(fun);
		// Only a strictly higher current max replaces the previous step's max. A tie or a null
		// current max shows the previous value with its flag, e.g. previous 4.20 and current 3.90
		// or 4.20 both show 4.20. The comparison uses doubleValue.
		if ( max0BM == null ) {
			// 1st call of the series, nothing to compare
			sr.setResult( maxBM, maxOk );
			return maxOk;
		} else if ( maxBM == null ) {
			// recovery from step before
			sr.setResult( max0BM, max0Ok );  // do not save as members
			return max0Ok;
		} else if ( maxBM.doubleValue() > max0BM.doubleValue() ) {
			sr.setResult( maxBM, maxOk );
			return maxOk;
		} else {
			sr.setResult( max0BM, max0Ok );
			return max0Ok;
		}
	};

}
