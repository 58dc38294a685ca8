/*
 * Tracks insulation resistance in MΩ. updateVal rounds each reading to two decimals, feeds it to a
 * stability tracker and keeps the lowest reading seen while the tracker reports stable.
 * updateViewHandler compares that minimum with a limit chosen in the constructor and shows the
 * current value, the minimum and the limit. getResultItems reports the minimum as a MIN-mode list
 * item. The SingleResult is refreshed only in updateViewHandler and doResetFun, and doResetFun,
 * also run by initStep, clears tracker, values and result together.
 */
package de.quavinex.bluetooth1st.measurement.holder;

import de.quavinex.bluetooth1st.activity.EupDevGroupSelActivity;
import de.quavinex.bluetooth1st.activity.SafetyTestApplication;
import de.quavinex.bluetooth1st.db.MeasurementDatabaseData.MeasurementDatabaseDataType;
import de.quavinex.bluetooth1st.db.MeasurementDatabaseData.ModeMinMax;
import de.quavinex.bluetooth1st.enumerate.ApplianceNormType;
import de.quavinex.bluetooth1st.enumerate.ApplianceProfileType;
import de.quavinex.bluetooth1st.enumerate.MeasurementSettingType;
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

public class MeasurementHolder_RISO_LN_PE extends MeasurementResultHolder
{
	/**
	 * Minimum acceptable resistance, always set by the constructor with one decimal place.
	 */
	private BigDecimalMod valLimit;
    private BigDecimalMod valRiso = BigDecimalMod.ZERO(SCALE);
    
    /**
     * Lowest reading taken while stable; it is null until the first stable reading, so the result
     * stays unmeasured until then.
     */
    private BigDecimalMod minRiso = null;
    
    private StabilityTracker stabilityTracker = new StabilityTracker(new BigDecimalMod(0.5).setScale(SCALE, BigDecimal.ROUND_HALF_EVEN),1,-1,SCALE);
    
    private static final int SCALE = 2;
    private static String strUnit = "MΩ";
    public static String _getUnit() { return strUnit; }
    public String getUnit() { return _getUnit(); }
    
	public static int _getScale() { return SCALE; }
    public int getScale() { return _getScale(); }

  	String strGW = "";
  	
  	/**
  	 * Sources are checked in order and the first match sets the limit. A positive limit from the
  	 * selected EuP device group wins. Under norm 62353, profile SKII gives 7 and other profiles
  	 * give 2. An RCD type setting gives 2, and norm 0544 gives 2.5. Otherwise the limit is 1, or
  	 * 0.3 when the heating setting is present.
  	 */
  	public MeasurementHolder_RISO_LN_PE(MeasurementViewHandler vh) {
  		
        // if set from EuP mask, use its specified limit
  		EupDevGroupSelActivity.selItemClass appSelInfo = EupDevGroupSelActivity.findGroupFor_EuP(SafetyTestApplication.getLastGroupSelTypeId());
  		if ( appSelInfo!=null && appSelInfo.getLimitRiso_LN_PE()>0.0 ) {
  			valLimit = new BigDecimalMod(appSelInfo.getLimitRiso_LN_PE(), SCALE-1);
  		}
  		else
  		if (SafetyTestApplication.getLastProcedureNameType().isNormType(ApplianceNormType.NORM_62353)) {
  					      
  			  if (SafetyTestApplication.getLastProcedureNameType().getProfile().pSK.equals(ApplianceProfileType.ApplianceProfileSK.SKII)) {
  				  valLimit = new BigDecimalMod(7D, SCALE-1);
  			  }
  			  else {
  				  valLimit = new BigDecimalMod(2D, SCALE-1);
  			  }
  		  }
  		  else
  			if (vh.getSettings().get(MeasurementSettingType.RCD_TYP_IDN)!=null) {
  		    	valLimit = new BigDecimalMod(2D, SCALE-1);
  		    }
            else if (SafetyTestApplication.getLastProcedureNameType().isNormType(ApplianceNormType.NORM_0544)) {
            	valLimit = new BigDecimalMod(2.5D, SCALE-1);
            }	
  		  else if (vh.getSettings().get(MeasurementSettingType.HEATING)==null) //0.3 only for heating elements
		    	valLimit = new BigDecimalMod(1D, SCALE-1);
			else
				valLimit = new BigDecimalMod(0.3D, SCALE-1);
  		
  			strGW = vh.getContext().getString(de.quavinex.bluetooth1st.R.string.measurements_top_panel_GW) ;
  	}

	@Override
	public void updateVal(double newVal) {
		// Unstable readings are still shown and logged but never lower the minimum; e.g. stable
		// 5.00, unstable 3.20, then stable 4.10 leaves a minimum of 4.10.
		valRiso = new BigDecimalMod(newVal).setScale(SCALE,BigDecimal.ROUND_HALF_EVEN);
		
		stabilityTracker.addMeasurement(valRiso);
		
		if ( stabilityTracker.isStable())
		{
			if ( minRiso == null || valRiso.compareTo(minRiso) < 0)
				minRiso = valRiso;
		}
		
		LogDump.i(super.makeLogUpdateValue(valRiso, stabilityTracker.isStable(), minRiso, valLimit));
	}
	
	@Override
	public boolean updateViewHandler(MeasurementViewHandler vh,MeasurementType... resultForTabTypes) {
		boolean isStable = false;
	
		// Pass when the minimum is at or above the limit, e.g. 1.85 against 1.0 passes and 0.95
		// fails; without a minimum it stays false.
		if ( getMinVal() != null )
			isStable = getMinVal().compareTo(valLimit)>=0;
		
		result.setResult(getMinVal(), isStable);
		
		// Shows "---" after a reset nulls the value, and caps readings above 20.0 as "> 20 MΩ".
		String stVal = (getVal()==null) ? "---" : 
			(getVal().doubleValue()>20.0 ? "> 20 " + strUnit : getVal() + " " + strUnit); 
		String stMin = "Min: " + result.toString();
		// Empty in single measurement mode, otherwise the label plus e.g. ": min 1.00 MΩ", the
		// one-decimal limit printed with two decimals.
		String stSap = vh.getInSingleMeasurement() ? "" : (strGW + ": min " + valLimit.setScale(_getScale(), BigDecimal.ROUND_HALF_EVEN) + " " + strUnit) ;
		
		vh.setTexts(MeasurementType.RISO_LN_PE, stVal, stMin, stSap, isStable, result.isValueMeasured());
		
		// The view gets the same measured flag as its last argument, taken after the minimum was
		// stored in result.
		return result.isValueMeasured();
	}
	
	//special for RISO
	SingleResult result = new SingleResult(strUnit,new BigDecimalMod(20D, SCALE));

	@Override
	public boolean getMeasurementResult() {
		return result.isValidatedOk();
	}
		
	@Override
	public List<MeasurementsResultListItem> getResultItems(MeasurementViewHandler vh, MeasurementConfiguration mc) {
		List<MeasurementsResultListItem> rpf = new LinkedList<MeasurementsResultListItem>();
		MeasurementsResultListItem rlf = new MeasurementsResultListItem();	
		boolean isOK = result.isValidatedOk();
		rlf.setIsOk(isOK);			
		rlf.setTitleStringResourceId(mc.getListTitleResourceId());
		rlf.setMeasuredSingleResult(result);
		rlf.setLimitString("> " + valLimit.setScale(_getScale(), BigDecimal.ROUND_HALF_EVEN) + " " + strUnit);
		rlf.setMeasurementDatabaseDataType(MeasurementDatabaseDataType.RISO_LN_PE);
		rlf.setModeMinMax(ModeMinMax.MIN);
		rpf.add(rlf);
		LogDump.i(super.makeLogResult(rlf));
		return rpf;
	}


	public BigDecimalMod getVal() {
		return valRiso;
	}
	
	public BigDecimalMod getMinVal() {
		return minRiso;
	}
	
	public void doResetFun()
	{
		// Each step therefore starts with a reset tracker, no minimum, no current value and an
		// empty result.
		stabilityTracker.reset();
		minRiso = null;
		valRiso = null;
		
		result.setResult(null, false);
	}

	@Override
	public void initStep() {
		this.doResetFun();
	}
	
}
