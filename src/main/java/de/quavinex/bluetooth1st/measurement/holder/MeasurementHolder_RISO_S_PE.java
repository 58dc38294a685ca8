/*
 * Tracks insulation-resistance readings in MΩ for this measurement type and keeps the smallest
 * value seen while the stability tracker reports steady input. updateVal feeds raw readings, and
 * updateViewHandler turns the stored minimum into a pass or fail verdict against a minimum limit,
 * writes it into result and sends the texts to the view. getMeasurementResult and getResultItems
 * reuse that stored verdict, so updateViewHandler must run before them to reflect the latest
 * readings. initStep delegates to doResetFun, which empties the readings and the verdict.
 */
package de.quavinex.bluetooth1st.measurement.holder;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.activity.EupDevGroupSelActivity;
import de.quavinex.bluetooth1st.activity.SafetyTestApplication;
import de.quavinex.bluetooth1st.db.MeasurementDatabaseData;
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

public class MeasurementHolder_RISO_S_PE extends MeasurementResultHolder {
    private final static int SCALE = 2;
    private static String strUnit = "MΩ";

    /**
     * Initially zero, but null after doResetFun; the display checks for null and then shows "---".
     */
    private BigDecimalMod valRiso = BigDecimalMod.ZERO(SCALE);
    /**
     * Smallest reading accepted while stable. It is null until the first stable reading, and a
     * null minimum never passes.
     */
    private BigDecimalMod minRiso = null;
    /**
     * Lower bound the minimum must reach or exceed, chosen once in the constructor.
     */
    private BigDecimalMod valLimit_RS;

    /**
     * Unsteady readings still update the current value, but only readings marked stable by this
     * tracker can change minRiso.
     */
    private StabilityTracker stabilityTracker = new StabilityTracker(new BigDecimalMod(0.5).setScale(SCALE, BigDecimal.ROUND_HALF_EVEN), 1, -1, 2);

    /**
     * Carries the minimum and pass flag set by updateViewHandler, which the result list and
     * getMeasurementResult read.
     */
    SingleResult result = new SingleResult(MeasurementHolder_RISO_S_PE.strUnit, new BigDecimalMod(20.0, 2));
    String strGW;

    //==============================================================================================
    public MeasurementHolder_RISO_S_PE(MeasurementViewHandler viewHandler) {
        // Chooses the limit in order: a positive limit from the selected EuP device group wins,
        // then 0.1 MΩ when the RCD type setting is present, and 0.25 MΩ otherwise.
        EupDevGroupSelActivity.selItemClass group_eup = EupDevGroupSelActivity.findGroupFor_EuP(SafetyTestApplication.getLastGroupSelTypeId());
        if (group_eup != null && group_eup.getLimitRiso_Sonde_PE() > 0)
            valLimit_RS = new BigDecimalMod(group_eup.getLimitRiso_Sonde_PE(), 1);
        else if (viewHandler.getSettings().get(MeasurementSettingType.RCD_TYP_IDN) != null)
            valLimit_RS = new BigDecimalMod(0.1, 1);
        else
            valLimit_RS = new BigDecimalMod(0.25, SCALE);

        strGW = viewHandler.getContext().getString(R.string.measurements_top_panel_GW);
    }

    //==============================================================================================
    @Override
    public String getUnit() {
        return _getUnit();
    }

    public static String _getUnit() {
        return MeasurementHolder_RISO_S_PE.strUnit;
    }

    //==============================================================================================
    @Override
    public int getScale() {
        return _getScale();
    }

    //==============================================================================================
    @Override
    public void updateVal(double val) {
        // Half-even rounding to two decimals; for example, 0.254 becomes 0.25 and 0.256 becomes
        // 0.26.
        valRiso = new BigDecimalMod(val).setScale(SCALE, BigDecimal.ROUND_HALF_EVEN);

        stabilityTracker.addMeasurement(valRiso);

        if (stabilityTracker.isStable()) {
            // The first stable reading seeds the minimum, and later stable readings replace it
            // only when strictly smaller, so equal values keep the earlier one.
            if (minRiso == null)
                minRiso = valRiso;
            else if (valRiso.compareTo(minRiso) < 0)
                minRiso = valRiso;
        }

        LogDump.i(super.makeLogUpdateValue(valRiso, stabilityTracker.isStable(), minRiso, valLimit_RS));
    }

    //==============================================================================================
    @Override
    public boolean updateViewHandler(MeasurementViewHandler viewHandler, MeasurementType... measurementTypes) {
        String strInfo;

        boolean bOK = false;
        // Equality passes. A minimum of 0.25 against a 0.25 limit is OK, while 0.24 fails.
        if (getMinVal() != null)
            bOK = getMinVal().compareTo(valLimit_RS) >= 0;

        result.setResult(getMinVal(), bOK);

        // Current readings above 20 appear as "> 20 MΩ"; a null value, as after a reset, appears
        // as "---".
        if (getVal() == null)
            strInfo = "---";
        else if (getVal().doubleValue() > 20)
            strInfo = "> 20 " + strUnit;
        else
            strInfo = "" + getVal() + " " + strUnit;

        String strOut = "Min: " + result.toString();

        // In single-measurement mode the limit line is left empty; otherwise it shows the limit
        // with two decimals, so 0.1 appears as 0.10.
        String strSollOut = viewHandler.getInSingleMeasurement() ? "" : strGW + ": min " + valLimit_RS.setScale(SCALE, BigDecimal.ROUND_HALF_EVEN) + " " + strUnit;
        viewHandler.setTexts(MeasurementType.RISO_S_PE, strInfo, strOut, strSollOut, bOK, result.isValueMeasured());

        return result.isValueMeasured();
    }

    //==============================================================================================
    @Override
    public boolean getMeasurementResult() {
        return result.isValidatedOk();
    }

    //==============================================================================================
    @Override
    public List<MeasurementsResultListItem> getResultItems(MeasurementViewHandler viewHandler, MeasurementConfiguration mc) {
        MeasurementsResultListItem resultItem = new MeasurementsResultListItem();

        // The OK flag comes from result as set by the last updateViewHandler call.
        resultItem.setIsOk(result.isValidatedOk());
        resultItem.setTitleStringResourceId(mc.getListTitleResourceId());
        resultItem.setMeasuredSingleResult(result);
        // The limit is printed with two decimals, so a 0.1 limit is listed as "> 0.10 MΩ".
        resultItem.setLimitString("> " + valLimit_RS.setScale(SCALE, BigDecimal.ROUND_HALF_EVEN) + " " + MeasurementHolder_RISO_S_PE.strUnit);
        resultItem.setMeasurementDatabaseDataType(MeasurementDatabaseData.MeasurementDatabaseDataType.RISO_S_PE);
        resultItem.setModeMinMax(MeasurementDatabaseData.ModeMinMax.MIN);
        List<MeasurementsResultListItem> items = new LinkedList<>();
        items.add(resultItem);

        LogDump.i(super.makeLogResult(resultItem));

        return items;
    }

    //==============================================================================================
    public BigDecimalMod getVal() {
        return valRiso;
    }

    //==============================================================================================
    public BigDecimalMod getMinVal() {
        return minRiso;
    }

    //==============================================================================================
    @Override
    public void doResetFun() {
        stabilityTracker.reset();

        minRiso = null;
        // Null instead of zero keeps "---" on the display until the next reading.
        valRiso = null;

        result.setResult(null, false);
    }

    //==============================================================================================
    @Override
    public void initStep() {
        doResetFun();
    }

    //==============================================================================================
    public static int _getScale() {
        return SCALE;
    }
}
