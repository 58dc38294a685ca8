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
import java.util.LinkedList;
import java.util.List;

/**
 * Holds data for IB during SSQ
 */
public class MeasurementHolder_IB_SSQ extends MeasurementResultHolder {

	/** define the scale to be used for this measurement ... 
	 * All values and limits in this measurement will fall to this scale
	 */
	private static final int SCALE = 3;
	private static String strUnit = "mA";

	private BigDecimalMod vIbSSQ = null;

	/**
	 * Last first-phase reading. doResetFun does not clear it, so later second-phase readings are
	 * still compared with it.
	 */
	private BigDecimalMod vIbSSQ1 = null;

	/** contains maximum current in the stable section */
	private BigDecimalMod maxIbSSQ = null;

	private StabilityTracker valTracker1, valTracker2;

	SingleResult result = new SingleResult(_getUnit(),new BigDecimalMod(10.5, _getScale()));

	/**
	 * limit used to evaluate the OK state
	 */
	private BigDecimalMod valLimit;
	String strGW;


	public MeasurementHolder_IB_SSQ( MeasurementViewHandler view ) {
		vIbSSQ = BigDecimalMod.ZERO(_getScale());

		// Each phase has its own tracker, so readings of one phase never change the stability of
		// the other.
		valTracker1 = new StabilityTracker(new BigDecimalMod(0.02).setScale(_getScale(),BigDecimal.ROUND_HALF_EVEN), 0, 2);
		valTracker2 = new StabilityTracker(new BigDecimalMod(0.02).setScale(_getScale(),BigDecimal.ROUND_HALF_EVEN), 0, 2);
		valLimit = Util.calculateLimit_ItSSK();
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
	
	/** only the two-phase variant is supported */
	@Override
	public void updateVal(double value) {
		// Every reading must state its phase, so the one-argument form is rejected; use
		// updateVal(double, boolean).
		throw new AssertionError("Illegal call");
	}
	
	public void updateVal(double value, boolean isFirst ) {
		vIbSSQ = (new BigDecimalMod(value).setScale(_getScale(), BigDecimal.ROUND_HALF_EVEN));
		boolean isStable;
		String strStability;
		if ( isFirst ) {
			strStability = "updateVal IP1=" + value;
			valTracker1.addMeasurement(vIbSSQ );
			isStable = valTracker1.isStable();
			vIbSSQ1 = vIbSSQ;  // save the 1st value
		} else {
			strStability = "updateVal IP2=" + value;
			valTracker2.addMeasurement(vIbSSQ );
			isStable = valTracker2.isStable();
			// In the second phase the shown value becomes the higher of both phases, e.g. 2.500
			// then 2.300 gives 2.500. Stability is still decided by valTracker2 alone.
			if ( vIbSSQ1 != null ) {
				// we have valid first value
				if ( vIbSSQ1.compareTo(vIbSSQ) > 0 ) {
					// store the higher of the 2 results
					vIbSSQ = vIbSSQ1;
				}
			}
		}

		// Only stable readings raise maxIbSSQ. It stays null until the first stable one and then
		// only grows until a reset.
		if (isStable) {
			strStability += "stb";
			// --- when value is stable we can track for the max value only (aka min)
			if (maxIbSSQ == null) {
				// define new maxIb
				maxIbSSQ = vIbSSQ;
			} else if (maxIbSSQ.compareTo(vIbSSQ) < 0) {
				// define new maxIb
				maxIbSSQ = vIbSSQ;
			}
		}
		// otherwise the maxIb still contains the value of the last "stable" state
		strStability += " lim=" + valLimit;
		LogDump.i(strStability);
	}

	@Override
	public boolean updateViewHandler(MeasurementViewHandler view, MeasurementType... mtype) {

		boolean bOk = false;
		if ( maxIbSSQ != null ) {
			// A max equal to the limit counts as OK. Without a stable max, bOk stays false and the
			// result is cleared.
			bOk = maxIbSSQ.compareTo(valLimit) <= 0;
		}
		result.setResult( maxIbSSQ, bOk );

		String strVal;
		{
			StringBuilder bui = new StringBuilder();
			// After a reset vIbSSQ is null until the next reading, so a placeholder is shown.
			if ( vIbSSQ == null ) {
				bui.append("---");
			} else if( vIbSSQ.doubleValue() > 30) {		// try to limit range
				bui.append("> 30 " ).append(strUnit );	// to make by UI more valuable
			} else {
				bui.append( vIbSSQ ).append(" ").append(strUnit);
			}
			strVal = bui.toString();
		}
		String strMax = "Max: "+ result.toString();
		String strLimit = "";
		// In single measurement mode the limit text stays empty.
		if ( ! view.getInSingleMeasurement() ) {
			strLimit = strGW + " max " + valLimit.setScale(_getScale(),BigDecimal.ROUND_HALF_EVEN) + " " + strUnit;
		}
		view.setTexts(MeasurementType.IB_SSQ, strVal, strMax, strLimit, bOk, result.isValueMeasured());
		return result.isValueMeasured();
	}

	@Override
	public boolean getMeasurementResult() {
		return result.isValidatedOk();
	}

	@Override
	public List<MeasurementsResultListItem> getResultItems(MeasurementViewHandler view,
			MeasurementConfiguration config) {

		
		MeasurementsResultListItem item = new MeasurementsResultListItem();
		item.setIsOk( result.isValidatedOk() );
		item.setTitleStringResourceId( config.getListTitleResourceId() );
		item.setMeasuredSingleResult( result );
		item.setLimitString("< " + valLimit.setScale(_getScale(),BigDecimal.ROUND_HALF_EVEN) + " " + strUnit);
		item.setMeasurementDatabaseDataType( MeasurementDatabaseData.MeasurementDatabaseDataType.IbSSQ );
		item.setModeMinMax( MeasurementDatabaseData.ModeMinMax.MAX );

		List<MeasurementsResultListItem> items =
				new LinkedList<MeasurementsResultListItem>();
		items.add(item);
		LogDump.i(super.makeLogResult( item ));
		return items;
	}	
	
	/**
	 * May return null after a reset until the next reading arrives.
	 */
	public BigDecimalMod getVal() {
		return vIbSSQ;
	}

	@Override
	public void doResetFun() {
		valTracker1.reset();			// statistics
		valTracker2.reset();
		vIbSSQ = null;				// measured value last time
		maxIbSSQ = null;	// max value found
		result.setResult( null, false);
	}

	@Override
	public void initStep() {
		// No maximum is carried over from a previous step; each step starts empty.
		doResetFun();

	}
}
