/*
 * Tracks voltage readings for the USB step and checks their stable maximum against a fixed window
 * of 3.0 to 7.5 V. Each reading passed to updateVal is rounded, fed to a StabilityTracker and may
 * raise the maximum only while the tracker reports stable. updateViewHandler stores that maximum
 * and its verdict in the shared SingleResult and sends the live value, the maximum and the limit
 * text to the view. getResultItems merges this result with the one it returned on its previous
 * call and keeps the merged copy. Resets clear the tracker, the readings and the result, but not
 * that kept copy.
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

public class MeasurementHolder_USB extends MeasurementResultHolder {
    private static final int SCALE = 1;
    private static String strUnit = "V";

    private BigDecimalMod valLimitMin = new BigDecimalMod(3., SCALE);
    private BigDecimalMod valLimitMax = new BigDecimalMod(7.5, SCALE);
    private BigDecimalMod vU = BigDecimalMod.ZERO(SCALE);
    private BigDecimalMod maxU = null;
    /**
     * Tracker built with 1.0 at one decimal and the class scale; its stable verdict gates which
     * readings may become the maximum.
     */
    private StabilityTracker voltageTracker = new StabilityTracker(new BigDecimalMod(1.0).setScale(SCALE, BigDecimal.ROUND_HALF_EVEN), SCALE);

    MeasurementViewHandler viewHandler;
    SingleResult result;
    /**
     * Result returned by the previous getResultItems call; it is null until the first call and
     * survives doResetFun.
     */
    private SingleResult prevResult;
    String strGW;
    String strGW_vals;

    //****************************************************************************************************
    public MeasurementHolder_USB(MeasurementViewHandler viewHandler) {
        this.viewHandler = viewHandler;
        this.result = new SingleResult(MeasurementHolder_USB._getUnit(), new BigDecimalMod(1000., MeasurementHolder_USB._getScale()));
        this.prevResult = null;
        strGW = viewHandler.getContext().getString(R.string.measurements_top_panel_GW);
        // The limit text is assembled here as "> 3.0 V, < 7.5 V", with both bounds at one decimal,
        // and is reused by the view line and the result rows.
        strGW_vals = "> " + this.valLimitMin.setScale(MeasurementHolder_USB._getScale(), BigDecimal.ROUND_HALF_EVEN) + " V" + ", < " + this.valLimitMax.setScale(MeasurementHolder_USB._getScale(), BigDecimal.ROUND_HALF_EVEN) + " V";
    }

    //****************************************************************************************************
    //* Getter (Principles)....                                                                          *
    //****************************************************************************************************
    public String getUnit() {
        return _getUnit();
    }

    static public String _getUnit() {
        return strUnit;
    }

    public int getScale() {
        return _getScale();
    }

    //****************************************************************************************************
    //* updateVal(), updateViewHandler(), getMeasurementResult()                                         *
    //****************************************************************************************************
    public void updateVal(double v) {
        //****** Read new Value... *****************************************************
        this.vU = new BigDecimalMod(v).setScale(MeasurementHolder_USB.SCALE, BigDecimal.ROUND_HALF_EVEN);

        //****** Stability function... *************************************************
        this.voltageTracker.addMeasurement(this.vU);

        //****** Take maxima                        *****************************************
        if (this.voltageTracker.isStable()) {
            // The reading is added to the tracker before isStable is asked, so the current reading
            // counts toward its own stability. Unstable readings are shown live but never enter
            // the maximum.
            if (this.maxU == null) {
                this.maxU = this.vU;
            } else {
                // Only a strictly higher stable reading replaces the maximum.
                if (this.maxU.compareTo(this.vU) < 0) {
                    this.maxU = this.vU;
                }
            }
        }
        // Logs the reading, the tracker verdict, the maximum and both limits.
        LogDump.i(super.makeLogUpdateValue(this.vU, this.voltageTracker.isStable(), this.maxU, this.valLimitMin, this.valLimitMax));
    }

    public boolean updateViewHandler(MeasurementViewHandler viewHandler, MeasurementType... params) {
        boolean bOk = false;
        if (this.maxU != null) {
            // Both bounds count as passing: 3.0 and 7.5 pass, 2.9 and 7.6 fail. Without a stable
            // reading yet, the result fails.
            bOk = (this.maxU.compareTo(this.valLimitMax) <= 0) && (this.maxU.compareTo(this.valLimitMin) >= 0);
        }
        this.result.setResult(this.maxU, bOk);

        String str = "---";
        // A null vU after a reset shows as dashes; readings above 1000 show as a fixed overflow
        // text.
        if (this.vU == null) {
            str = "---";
        } else if (this.vU.doubleValue() > 1000.) {
            str = "> 1000 V";
        } else {
            str = this.vU + " V";
        }

        // The second line shows the stored maximum, not the live reading.
        String str_2 = "Max: " + this.result.toString();

        String str_3;
        // Single measurement mode drops the limit line; otherwise the label from strGW is followed
        // by the limit text.
        if (viewHandler.getInSingleMeasurement()) {
            str_3 = "";    //Only ONE-STEP measurement. Dont need Green/Orange line...
        } else {
            str_3 = strGW + ": " + strGW_vals;
        }
        viewHandler.setTexts(MeasurementType.USB, str, str_2, str_3, bOk, this.result.isValueMeasured());

        // Reports whether a stable maximum has been stored in the result.
        return this.result.isValueMeasured();
    }

    public boolean getMeasurementResult() {
        return this.result.isValidatedOk();
    }

    @Override
    public List<MeasurementsResultListItem> getResultItems(MeasurementViewHandler viewHandler, MeasurementConfiguration measurementConfiguration) {
        SingleResult res_2go = null;
        // Combine the current result with the previously reported one

        if ((this.prevResult == null) || (!this.prevResult.isValueMeasured())) {
            // With no earlier measured result, the current one is reported as is, even when it
            // holds no value yet.
            res_2go = new SingleResult(this.result);

        } else {
            if (!result.isValueMeasured()) {
                // This step measured nothing, so the earlier value is reported again.
                res_2go = new SingleResult(this.prevResult);

            } else if (this.prevResult.getResult().compareTo(valLimitMax) <= 0 && this.result.getResult().compareTo(valLimitMax) <= 0) {
                //Hold it in range: Take the lower value
                if (this.prevResult.getResult().compareTo(this.result.getResult()) < 0) {
                    // Both values are within 7.5, so the lower one wins: 5.1 earlier and 4.9 now
                    // reports 4.9. Only valLimitMax is compared here, so 2.8 earlier and 5.0 now
                    // reports 2.8, which then fails.
                    res_2go = new SingleResult(this.prevResult);
                } else {
                    res_2go = new SingleResult(this.result);
                }
            } else if (this.prevResult.getResult().compareTo(valLimitMax) <= 0 && this.result.getResult().compareTo(valLimitMax) > 0) {
                // Only the current value exceeds 7.5, so it replaces the earlier value that was
                // within the limit.
                res_2go = new SingleResult(this.result);

            } else if (this.prevResult.getResult().compareTo(valLimitMax) > 0 && this.result.getResult().compareTo(valLimitMax) <= 0) {
                // The earlier value exceeded 7.5 and the current one does not, so the earlier
                // value stays. A value above the limit that has been reported once is not
                // displaced by later values within the limit.
                res_2go = new SingleResult(this.prevResult);

            } else if (this.prevResult.getResult().compareTo(valLimitMax) > 0 && this.result.getResult().compareTo(valLimitMax) > 0) {
                //Choose the Higher Value
                if (this.prevResult.getResult().compareTo(this.result.getResult()) > 0) {
                    // Both values are above 7.5, so the higher one is kept: 7.9 and 8.4 reports
                    // 8.4.
                    res_2go = new SingleResult(this.prevResult);
                } else {
                    res_2go = new SingleResult(this.result);
                }
            } else {
                res_2go = new SingleResult(this.prevResult);
            }
        }
        // A copy of the chosen result is remembered for the next call, so the merge carries across
        // steps and resets.
        this.prevResult = new SingleResult(res_2go);

        MeasurementsResultListItem item = new MeasurementsResultListItem();
        // Both the pass state and the value come from the merged result, not from this step's
        // result.
        item.setIsOk(res_2go.isValidatedOk());
        item.setTitleStringResourceId(measurementConfiguration.getListTitleResourceId());
        item.setMeasuredSingleResult(res_2go);
        item.setLimitString(this.strGW_vals);
        item.setMeasurementDatabaseDataType(MeasurementDatabaseData.MeasurementDatabaseDataType.USB);
        // Marks the row as a maximum-type value for the USB database entry.
        item.setModeMinMax(MeasurementDatabaseData.ModeMinMax.MAX);

        List<MeasurementsResultListItem> listItems = new LinkedList<>();
        listItems.add(item);
        LogDump.i(super.makeLogResult(item));
        return listItems;
    }

    //****************************************************************************************************
    //* Getter /  doResetFun()                                                                           *
    //****************************************************************************************************
    public BigDecimalMod getV() {
        return this.vU;
    }

    @Override
    public void doResetFun() {
        // Resets the tracker so that older readings do not count toward stability of new ones;
        // prevResult is kept for the next merge.
        this.voltageTracker.reset();
        this.vU = null;
        this.maxU = null;
        this.result.setResult(null, false);
    }

    @Override
    public void initStep() {
        // A new step starts from the same empty state as a reset.
        this.doResetFun();
    }

    static public int _getScale() {
        return SCALE;
    }
}
