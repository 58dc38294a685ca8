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
 * Holds data for IDIFF 
 */
public class MeasurementHolder_IDIFF extends MeasurementResultHolder {

	/** define the scale to be used for this measurement ... 
	 * All values and limits in this measurement will fall to this scale
	 */
	private static final int SCALE = 2;
	private static String strUnit = "mA";

	/** to handle the repetitive functions on resp. values*/
	private static enum Fun {valId,maxId};
	
	private BigDecimalMod valId = null;
	private BigDecimalMod maxId = null;
	private BigDecimalMod maxId0 = null;	// contains the max value of a step before !!!! 
	boolean validatedIdOk0 = false;			// previous max reset
	private StabilityTracker valIdTracker = new StabilityTracker(new BigDecimalMod(0.2).setScale(SCALE,BigDecimal.ROUND_HALF_EVEN), 1);
	private Map<Fun,SingleResult> result = new EnumMap<Fun,SingleResult>(Fun.class);
	private BigDecimalMod limitId;
	private String strGW;
	private int stepRun = 0;		// 0: 1st run of the StepHolder, then it increases
	
	public MeasurementHolder_IDIFF( MeasurementViewHandler view ) {

		result.put(Fun.valId	, new SingleResult(strUnit, new BigDecimalMod(40.0,_getScale())));
		result.put(Fun.maxId	, new SingleResult(strUnit, new BigDecimalMod(40.0,_getScale())));

		valId = BigDecimalMod.ZERO(_getScale());
		// The limit is computed once from the settings at construction and is not recomputed per
		// step.
		limitId = Util.calculateLimit_Idiff( view.getSettings() );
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
		valId = new BigDecimalMod(value).setScale(_getScale(), BigDecimal.ROUND_HALF_EVEN);

		valIdTracker.addMeasurement(valId);

		// Only stable readings can raise maxId. It stays null until the first stable reading, and
		// while unstable it keeps the last stable maximum.
		if (valIdTracker.isStable()) {
			// --- when value is stable we can track for the max value only (aka min)
			if (maxId == null) {
				// define new maxId
				maxId = valId;
			} else if (valId.compareTo(maxId) > 0) {
				// define new maxId
				maxId = valId;
			}
		}
		// otherwise the maxId still contains the value of the last "stable" state
		
		LogDump.i( super.makeLogUpdateValue(valId, valIdTracker.isStable(), maxId, limitId));
	}

	@Override
	public boolean updateViewHandler(MeasurementViewHandler view, MeasurementType... mtype) {
		boolean maxOk = false;
		if ( maxId != null ) {
		  // A max equal to the limit still passes. Without a stable max, maxOk stays false.
		  maxOk = (maxId.compareTo(limitId) <= 0);
		}
		result.get(Fun.valId).setResult( valId, true );	// use valId even if maxId not yet set
		// The shown max and the OK flag come from the higher of this step's max and the previous
		// one. The returned flag replaces maxOk for the view.
		maxOk = makeMaxResult( Fun.maxId, maxId, maxOk, maxId0/*maxId from pre run*/, validatedIdOk0);
		
		String strVal = result.get(Fun.valId).toString();
		String strMax = "Max: "+ result.get(Fun.maxId).toString();
		String strLimit = ( strGW + " max " + limitId.setScale(_getScale(),BigDecimal.ROUND_HALF_EVEN) + " " + strUnit );
		// False until a max exists in this step or a carried-over one.
		boolean valSet = result.get(Fun.maxId).isValueMeasured();
		view.setTexts(MeasurementType.IDIFF, strVal, strMax, strLimit, maxOk, valSet);
		return valSet;
	}

	@Override
	public boolean getMeasurementResult() {
		// Reflects the last updateViewHandler call, not the live readings.
		return result.get(Fun.maxId).isValidatedOk();
	}

	@Override
	public List<MeasurementsResultListItem> getResultItems(MeasurementViewHandler view, MeasurementConfiguration config) {

		List<MeasurementsResultListItem> items =
				new LinkedList<MeasurementsResultListItem>();
		MeasurementsResultListItem item = new MeasurementsResultListItem();
		item.setIsOk( result.get(Fun.maxId).isValidatedOk() );
		item.setTitleStringResourceId(R.string.measurements_list_title_funk_id);
		item.setMeasuredSingleResult( result.get(Fun.maxId) );
		item.setLimitString("< " + limitId.setScale(_getScale(),BigDecimal.ROUND_HALF_EVEN) + " " + strUnit);
		item.setMeasurementDatabaseDataType( MeasurementDatabaseData.MeasurementDatabaseDataType.IDIFF );
		item.setModeMinMax( MeasurementDatabaseData.ModeMinMax.MAX );
		items.add(item);
		LogDump.i(super.makeLogResult( item ));

		return items;
	}	

	@Override
	public void doResetFun() {
		valIdTracker.reset();
		valId = BigDecimalMod.ZERO(_getScale());
		maxId = null;
		for ( Map.Entry<Fun, SingleResult> entry : result.entrySet() ) {
			// Clears both shown results but keeps maxId0 and validatedIdOk0, so the next step can
			// still show the earlier max.
			entry.getValue().setResult( null, false); // maxId will not overwrite maxId0 
		};
	}

	@Override
	public void initStep() {
		// The first call only resets. From the second call on, the max of the ending step is
		// carried over when it is higher. A step without a stable max, or with a lower one, leaves
		// the older maxId0 and its flag in place.
		stepRun++;
		if ( stepRun >  1 && maxId != null && ( maxId0 == null || maxId.doubleValue() > maxId0.doubleValue() ) ) {
			// copy the max before the reset
			maxId0 = new BigDecimalMod(maxId.doubleValue()).setScale(_getScale(), BigDecimal.ROUND_HALF_EVEN);
			// This must be read before doResetFun clears the result. It holds the flag set by the
			// last updateViewHandler call of the ending step.
			validatedIdOk0 = result.get(Fun.maxId).isValidatedOk();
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
