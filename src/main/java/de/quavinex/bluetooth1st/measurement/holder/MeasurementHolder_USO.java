/*
 * Tracks a voltage reading in volts, rounded to one decimal place, and keeps the highest value
 * seen since the last reset. A step passes when that maximum is at or below 50.0 V. updateVal
 * takes each raw reading and updates both the current value and the maximum. updateViewHandler
 * turns them into display texts and stores the maximum in the SingleResult. getResultItems wraps
 * that SingleResult into one list item, and doResetFun (also run by initStep) clears both values
 * so a new step starts empty.
 */
package de.quavinex.bluetooth1st.measurement.holder;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.db.MeasurementDatabaseData;
import de.quavinex.bluetooth1st.list_items.MeasurementsResultListItem;
import de.quavinex.bluetooth1st.measurement.MeasurementResultHolder;
import de.quavinex.bluetooth1st.measurement.sequence.MeasurementConfiguration;
import de.quavinex.bluetooth1st.measurement.sequence.MeasurementType;
import de.quavinex.bluetooth1st.measurement.sequence.SingleResult;
import de.quavinex.bluetooth1st.util.BigDecimalMod;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.view.MeasurementViewHandler;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

public class MeasurementHolder_USO extends MeasurementResultHolder {
    private static final int SCALE = 1;
    private static String strUnit = "V";

    /**
     * Pass limit, checked inclusively against the maximum: 50.0 passes, 50.1 fails.
     */
    private BigDecimalMod valLimit = new BigDecimalMod(50.0, SCALE);
    private BigDecimalMod vUso = BigDecimalMod.ZERO(SCALE);
    /**
     * Stays null until the first updateVal after a reset; updateViewHandler treats null as a
     * failed test.
     */
    private BigDecimalMod maxUso = null;

    String strGW;

    SingleResult result;

    public MeasurementHolder_USO(MeasurementViewHandler pViewHandler) {
        this.result = new SingleResult(strUnit,new BigDecimalMod(1000.0, SCALE));
        strGW = pViewHandler.getContext().getString(R.string.measurements_top_panel_GW);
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

    @Override
    public void updateVal(double value) {
        // Rounding happens before the maximum comparison, so the maximum and the displayed value
        // use the same one-decimal number, e.g. 12.34 becomes 12.3.
        vUso = new BigDecimalMod(value).setScale(SCALE, BigDecimal.ROUND_HALF_EVEN);
        // The maximum only grows until the next reset; an equal reading does not replace it.
        if (maxUso == null) {
            maxUso = vUso;
        } else if (maxUso.compareTo(vUso) < 0) {
            maxUso = vUso;
        }

        LogDump.i(super.makeLogUpdateValue(vUso, true, maxUso, valLimit));
    }

    @Override
    public boolean updateViewHandler(MeasurementViewHandler pViewHandler, MeasurementType... pMeasurementType) {
        // With no reading yet the test counts as failed.
        boolean testOK = false;
        if (maxUso != null) {
             testOK = maxUso.compareTo(valLimit) <= 0 ;
        }

        // The SingleResult holds the maximum, not the latest reading, so pass/fail and the "Max:"
        // text follow the peak value.
        result.setResult(maxUso, testOK);

        String strValue;
        // vUso is null after doResetFun, so "---" shows until the first reading arrives.
        if (vUso == null) {
            strValue = "---";
        } else if (vUso.doubleValue() > 1000) {
            strValue = "> 1000 V";
        } else {
            strValue = vUso+" V";
        }

        String strResult;
        strResult = "Max: " + result.toString();

        String strGWres;
        // The limit text is left empty in single-measurement mode; otherwise it reads the
        // localized prefix followed by " max 50.0 V".
        if (pViewHandler.getInSingleMeasurement()==true) {
            strGWres = "";
        } else
        {
            strGWres = strGW + " max " + valLimit.setScale(SCALE, BigDecimal.ROUND_HALF_EVEN) + " V";
        }

        pViewHandler.setTexts(MeasurementType.USO, strValue, strResult, strGWres, testOK, result.isValueMeasured());

        return result.isValueMeasured();
    }


    @Override
    public boolean getMeasurementResult() {
        return this.result.isValidatedOk();
    }

    @Override
    public List<MeasurementsResultListItem> getResultItems(MeasurementViewHandler pViewHandler, MeasurementConfiguration pMeasurementConfiguration) {
        MeasurementsResultListItem item = new MeasurementsResultListItem();
        item.setIsOk(result.isValidatedOk());
        item.setTitleStringResourceId(pMeasurementConfiguration.getListTitleResourceId());
        item.setMeasuredSingleResult(result);
        // The list item shows the limit as "< 50.0 V".
        item.setLimitString("< " + valLimit.setScale(SCALE,BigDecimal.ROUND_HALF_EVEN) + " V");
        item.setMeasurementDatabaseDataType(MeasurementDatabaseData.MeasurementDatabaseDataType.USO);
        // MAX mode matches the stored result, which is the peak value.
        item.setModeMinMax(MeasurementDatabaseData.ModeMinMax.MAX);
        List<MeasurementsResultListItem> listOfItems =new LinkedList<MeasurementsResultListItem>();
        listOfItems.add(item);
        LogDump.i(super.makeLogResult(item));
        return listOfItems;
    }

     /**
      * Returns the latest rounded reading, not the maximum; null after a reset.
      */
     public BigDecimalMod getV() {
        return vUso;
    }

    @Override
    public void doResetFun() {
        // Uses null rather than zero so the display shows "---" and the test fails until a new
        // reading arrives; the ZERO start value only applies before the first reset.
        vUso = null;
        maxUso = null;
        result.setResult(null, false);
    }

    @Override
    public void initStep() {
        doResetFun();
    }


    public static int _getScale() {
        return SCALE;
    }


}
