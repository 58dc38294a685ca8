/*
 * Holds a resistance reading in MΩ with two decimals and judges it in one of three modes, fixed at
 * construction from SafetyTestApplication: RPO, SE3 or a default mode. In the default mode, a
 * reading is accepted only once the StabilityTracker reports stable, and it passes if it lies
 * within 0.17–0.28 inclusive. In RPO and SE3 modes, any positive accepted value passes. updateVal
 * decides which readings become the accepted value, and updateViewHandler derives pass/fail and
 * display texts from it and fills the SingleResult. getResultItems wraps that SingleResult into
 * one list item, and doResetFun (also run by initStep) clears the value, the tracker and the RPO
 * state.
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
import de.quavinex.bluetooth1st.view.MeasurementViewHandler;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

public class MeasurementHolder_VERDR extends MeasurementResultHolder {
    private final static int SCALE = 2;
    private static String strUnit = "MΩ";

    private BigDecimalMod valVerdr = null;


    /**
     * Fed only in the default mode (neither RPO nor SE3); reset by doResetFun so readings from a
     * previous step do not count toward stability.
     */
    private StabilityTracker stabilityTracker = new StabilityTracker(new BigDecimalMod(0.5).setScale(SCALE, BigDecimal.ROUND_HALF_EVEN),  1);


    /**
     * Starts at SRPO_F. The first positive reading moves it to SRPO_OK, and a later non-positive
     * reading moves it to SRPO_OK_F. Nothing leaves SRPO_OK_F except a reset.
     */
    private enum StateRPO {SRPO_F, SRPO_OK, SRPO_OK_F};
    private StateRPO stateRPO = StateRPO.SRPO_F;

    SingleResult result;
    /**
     * Inclusive bounds for the default mode only.
     */
    private BigDecimalMod valLimitMin = new BigDecimalMod(0.17, SCALE);
    private BigDecimalMod valLimitMax = new BigDecimalMod(0.28, SCALE);
    String strGW;
    String strGW_vals;

    String strOK;
    String strF;
    String strOPEN;
    String strSHORT;

    private boolean useRPO;
    private boolean useSE3;

    public MeasurementHolder_VERDR(MeasurementViewHandler pViewHandler) {
        this.result = new SingleResult(strUnit,new BigDecimalMod(20.0, SCALE));
        strGW = pViewHandler.getContext().getString(R.string.measurements_top_panel_GW);
        // The limit text is built once, giving "0.17 - 0.28 MΩ".
        strGW_vals = "" + valLimitMin.setScale(SCALE, BigDecimal.ROUND_HALF_EVEN) + " - " + valLimitMax.setScale(SCALE, BigDecimal.ROUND_HALF_EVEN) + " " + strUnit;

        // The mode flags are read once here, so a holder keeps its mode even if the selection
        // changes later.
        useRPO = SafetyTestApplication.useRPOfor1ST();
        useSE3 = SafetyTestApplication.isSelectedMeterTypeSE3();

        stateRPO = StateRPO.SRPO_F;


        strOK = pViewHandler.getContext().getString(R.string.strOK);
        strF = pViewHandler.getContext().getString(R.string.strF);
        strOPEN = pViewHandler.getContext().getString(R.string.strVerlOpen);
        strSHORT = pViewHandler.getContext().getString(R.string.strVerlShort);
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
        // The log records the raw reading before any clamping.
        String strLog = "updateVal=" + new BigDecimalMod(value).setScale(SCALE, BigDecimal.ROUND_HALF_EVEN);
        // Readings above 20 are clamped so they store as 20.10, e.g. 35.0 becomes 20.10; exactly
        // 20.0 is kept.
        if (value>20) {
            value = 20.1;
        }
        BigDecimalMod temp = new BigDecimalMod(value).setScale(SCALE, BigDecimal.ROUND_HALF_EVEN);
        // In RPO mode only the first positive reading after a reset is stored, while every
        // non-positive reading is stored. Example: readings 0.5, 0.7, 0 give 0.50, still 0.50,
        // then 0.00 with state SRPO_OK_F; a later 0.9 is ignored until reset.
        if (useRPO) {
            if (value > 0) {
                if (stateRPO == StateRPO.SRPO_F) {
                    stateRPO = StateRPO.SRPO_OK;
                    valVerdr = temp;
                    strLog=strLog + " >SRPO_OK";
                }
            } else {
                if (stateRPO == StateRPO.SRPO_OK) {
                    stateRPO = StateRPO.SRPO_OK_F;
                    strLog=strLog + " >SRPO_OK_F";
                }
                valVerdr = temp;
            }
        } else {
            // SE3 mode stores every reading directly, including negative ones, which
            // updateViewHandler shows as short.
            if (useSE3) {
                valVerdr = temp;
            }
            else {
                // In the default mode every reading goes to the tracker, but the stored value
                // changes only when the tracker reports stable; otherwise the previous accepted
                // value stays.
                stabilityTracker.addMeasurement(temp);
                if (stabilityTracker.isStable()) {
                    strLog=strLog + " stb";
                    valVerdr = temp;
                }
            }
        }
        LogDump.i(strLog);

    }

    @Override
    public boolean updateViewHandler(MeasurementViewHandler pViewHandler, MeasurementType... pMeasurementType) {

        boolean testOK = false;
        // No accepted value yet means a failed test.
        if (getVal() != null) {
            if (useRPO || useSE3) {
                // In RPO and SE3 modes any value above 0 passes, so zero and negative values fail.
                testOK = getVal().doubleValue() > 0;
            }
            else {
                // Both bounds are inclusive: 0.17 and 0.28 pass, 0.29 fails.
                testOK = (getVal().compareTo(valLimitMin) >= 0) && (getVal().compareTo(valLimitMax) <= 0);
            }
        }

        // The SingleResult stores the numeric value in every mode, even where the display shows
        // only text.
        result.setResult(getVal(), testOK);

        String strValue;
        if (getVal() == null) {
            strValue = "---";
        }
        else if (useRPO) {
            // RPO mode shows only the OK or F text, never the number.
            if (testOK) {
                strValue = strOK;
            } else {
                strValue = strF;
            }
        } else if (useSE3) {
            // SE3 display: negative shows the short text, zero the open text, and positive the OK
            // text.
            if (getVal().doubleValue() < 0) {
                strValue = strSHORT;
            } else if (getVal().doubleValue() == 0) {
                strValue = strOPEN;
            } else {
                strValue = strOK;
            }
        } else {
            strValue = result.toString();
        }
        // This measurement shows no secondary result text.
        String strResult="";

        String strGWres = "";
        // RPO and SE3 modes show no limit text; the default mode shows it only outside
        // single-measurement mode.
        if (useRPO || useSE3) {
            strGWres = "";
        } else {
            if (pViewHandler.getInSingleMeasurement() == false) {
                strGWres = strGW + ": " + strGW_vals;
            }
        }

        pViewHandler.setTexts(MeasurementType.VERDR, strValue, strResult, strGWres, testOK, result.isValueMeasured());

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
        // The range is used as the limit text in every mode, including RPO and SE3.
        item.setLimitString(valLimitMin.setScale(SCALE,BigDecimal.ROUND_HALF_EVEN) + " - " + valLimitMax.setScale(SCALE,BigDecimal.ROUND_HALF_EVEN) + " " + strUnit);
        item.setMeasurementDatabaseDataType(MeasurementDatabaseData.MeasurementDatabaseDataType.VERDR);
        // MIN mode is stored for this type, unlike the MAX used by MeasurementHolder_USO.
        item.setModeMinMax(MeasurementDatabaseData.ModeMinMax.MIN);
        List<MeasurementsResultListItem> listOfItems =new LinkedList<MeasurementsResultListItem>();
        listOfItems.add(item);
        LogDump.i(super.makeLogResult(item));
        return listOfItems;
    }

    public BigDecimalMod getVal() {
        return valVerdr;
    }

    @Override
    public void doResetFun() {
        stabilityTracker.reset();
        valVerdr = null;
        stateRPO = StateRPO.SRPO_F;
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
