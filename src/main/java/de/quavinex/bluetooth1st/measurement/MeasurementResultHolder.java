package de.quavinex.bluetooth1st.measurement;

import de.quavinex.bluetooth1st.list_items.MeasurementsResultListItem;
import de.quavinex.bluetooth1st.measurement.sequence.MeasurementConfiguration;
import de.quavinex.bluetooth1st.measurement.sequence.MeasurementType;
import de.quavinex.bluetooth1st.util.BigDecimalMod;
import de.quavinex.bluetooth1st.view.MeasurementViewHandler;

import java.math.BigDecimal;
import java.util.List;

/**
 * Base class for the result of one measurement type. Subclasses that take no text input or RCD
 * results can keep the no-op defaults.
 */
@SuppressWarnings("UnusedParameters")
public abstract class MeasurementResultHolder {

    public String getUnit() {
        return ""; //default
    }

    private boolean isInReset = false;

    /** Zurückmeldung, ob reset schon stattgefunden hat */
    public boolean inReset() {
        return isInReset;
    }

    /** Setzt alle Daten der abgeleiteten Klasse zurück,
     und signalisiert, dass das Reset-Flag gesetzt wird, so dass
     keine weiteren Änderungen gemacht werden können */
    public final void doReset() {
        // The flag is set before the subclass hook runs, so doResetFun already sees inReset() as
        // true.
        isInReset = true;
        doResetFun();
    }
    /** Setzt alle Daten der abgeleiteten Klasse zurück */
    public abstract void doResetFun();

    /** Hebt den Reset-Flag auf
     und signalisiert, dass die Daten der abgeleiteten Klasse zurückgesetzt wurden */
    public final void clearInReset() {
        // The flag is cleared before the hook runs, so clearInResetFun sees inReset() as false.
        isInReset = false;
        clearInResetFun();
    }

    /** Hebt den Reset-Flag auf */
    public void clearInResetFun() {
    }

    /** Init jedesmal vor case Berechnung */
    public abstract void initStep();

    /** Updates the results with a new measured value */
    public abstract void updateVal (double val);
    /** Updates the results with a new measured value */
    public void updateTxt (String val) {
    }
    /** Used by RCD measurements */
    public void updateResultRCD (TestStatus_RCD.testStatusVal testStatus, Double... results) {
    }

    /** Loads the current result in the given MeasurementViewHandler */
    public abstract boolean updateViewHandler (MeasurementViewHandler vh, MeasurementType... mTypeControlled);


    public double getLimitMin() {
        return Double.MIN_VALUE;
    }
    public double getLimitMax() {
        return Double.MAX_VALUE;
    }

	/** Anzahl der Dezimalstellen */
    public int getScale() {
        // Default is 0 decimal places. Subclasses that show fractional values override this.
        return 0;
    }


    public abstract boolean getMeasurementResult();


    /** Returns a list of the detailed measurement results. */
    public abstract List<MeasurementsResultListItem> getResultItems(MeasurementViewHandler vh, MeasurementConfiguration conf);



    
    /**
     * All overloads pass to the six-argument form, with null for the parts that are left out.
     */
    public String makeLogUpdateValue(final BigDecimalMod val, final boolean stb, final BigDecimalMod min, final BigDecimalMod max) {
    	return makeLogUpdateValue(val, stb, min, max, null, null);
    }
    public String makeLogUpdateValue(final BigDecimalMod val, final boolean stb, final BigDecimalMod min, final BigDecimalMod max, final String text) {
    	return makeLogUpdateValue(val, stb, min, max, null, text);
    }
    public String makeLogUpdateValue(final BigDecimalMod val, final boolean stb, final BigDecimalMod min, final BigDecimalMod max, final BigDecimalMod to) {
    	return makeLogUpdateValue(val, stb, min, max, to, null);
    }
    /**
     * Each part is appended only when non-null. For example, val=1.5, stb=true, min=0.2, max=2
     * gives "updateVal=1.5_stb minmax=0.2 lim=2". Note that min is labelled "minmax" and max is
     * labelled "lim".
     */
    public String makeLogUpdateValue(final BigDecimalMod val, final boolean stb, final BigDecimalMod min, final BigDecimalMod max, final BigDecimalMod to, final String text) {
    	String ret="updateVal=";
    	if (val!=null)
    		ret+=val;
    	if (stb)
    		ret+="_stb";
    	if (min!=null)
    		ret+=" minmax="+min;
    	if (max!=null)
			ret+=" lim="+max;
		if (to!=null)
			ret+=" to "+to;
		if (text != null)
			ret += " "+text;
		return ret;
    }
    
    public String makeLogResult(MeasurementsResultListItem item) {
    	return makeLogResult(item, null);
    }
    public String makeLogResult(MeasurementsResultListItem item, final String text) {
    	String ret="ResultItem(";
    	
    	// A null item, or an item with neither type set, logs as "ResultItem(???)" and nothing
    	// more.
    	if (item==null || (item.getMeasurementType()==null && item.getMeasurementDatabaseDataType()==null))
    		ret+="???)";
    	else {
    		// The measurement type takes precedence. The database data type is used only when the
    		// measurement type is null.
    		if (item.getMeasurementType() != null)
    			ret += item.getMeasurementType()+") ";
    		else
    			ret += item.getMeasurementDatabaseDataType()+") ";
    		if (item.getMeasuredSingleResult()!=null)
    			ret+=" result="+item.getMeasuredValString();
    		// F means failed. getIsOk() is unboxed here, so it must not return null.
    		ret+=" "+(!item.getIsOk()?"F":"OK");
    		if (text != null)
    			ret += " "+text;
    	}
    		
		return ret;
    }
        
    
    public String makeLimitStringMinMax (BigDecimalMod LimitMin, BigDecimalMod LimitMax, int scale, String Unit) {
    	// Both limits must be non-null. Each is rounded half-even to scale places and written as
    	// "> min unit, < max unit".
    	return "> "+LimitMin.setScale(scale, BigDecimal.ROUND_HALF_EVEN)+" "+Unit+", < "+LimitMax.setScale(scale, BigDecimal.ROUND_HALF_EVEN)+" "+Unit;
    }
    
}
