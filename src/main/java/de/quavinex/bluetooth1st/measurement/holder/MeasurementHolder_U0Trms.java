/*
 * Keeps the highest U0Trms voltage reading and judges it against an upper limit derived from the
 * LEER_VOLT setting. Readings flow into updateVal, which keeps the running maximum.
 * updateViewHandler turns that maximum into the pass state of the shared SingleResult on every
 * call and pushes the live value, the maximum and the limit text to the view. getMeasurementResult
 * and getResultItems read the SingleResult as it was last set there. doResetFun, which initStep
 * also uses, clears the values and the result, so the display and the verdict start empty.
 */
package de.quavinex.bluetooth1st.measurement.holder;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.db.MeasurementDatabaseData;
import de.quavinex.bluetooth1st.enumerate.MeasurementSettingType;
import de.quavinex.bluetooth1st.list_items.MeasurementSettingResultItem;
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

public class MeasurementHolder_U0Trms extends MeasurementResultHolder {
    private static final int SCALE = 1;
    private static String strUnit = "V";

    /**
     * Default upper limit of 10.0 V; setLimit replaces it only when a usable LEER_VOLT integer
     * exists.
     */
    private BigDecimalMod valLimitMax = new BigDecimalMod(10., SCALE);
    private BigDecimalMod vU = BigDecimalMod.ZERO(SCALE);
    /**
     * Running maximum since the last reset; it is null until the first reading and again after
     * doResetFun.
     */
    private BigDecimalMod maxUso;

    MeasurementViewHandler viewHandler;
    SingleResult result;
    String strGW;
    String strGW_vals;

    //****************************************************************************************************
    public MeasurementHolder_U0Trms(MeasurementViewHandler viewHandler) {
        this.viewHandler = viewHandler;
        this.maxUso = null;
        this.result = new SingleResult(MeasurementHolder_U0Trms._getUnit(), new BigDecimalMod(1000., MeasurementHolder_U0Trms._getScale()));
        strGW = viewHandler.getContext().getString(R.string.measurements_top_panel_GW);
        // Must follow the viewHandler assignment, because it reads the settings, and precede
        // strGW_vals, so the limit text carries the derived value.
        setLimit();
        // The limit text, such as " max 34.5 V", is built once here; the view line and the result
        // rows both reuse it.
        strGW_vals = " max " + this.valLimitMax.setScale(MeasurementHolder_U0Trms._getScale(), BigDecimal.ROUND_HALF_EVEN) + " " + MeasurementHolder_U0Trms._getUnit();
    }

    /**
     * Raises the LEER_VOLT integer to at least 10, multiplies it by 1.15 and keeps the outcome
     * between 10.0 and 113.0. For example, 30 gives 34.5, 8 is raised to 10 and gives 11.5, and 99
     * gives 113.85, which is capped at 113.0. Without the setting, or with a non-Integer value,
     * the 10.0 default stays.
     */
    private void setLimit() {
        MeasurementSettingResultItem item = viewHandler.getSettings().get(MeasurementSettingType.LEER_VOLT);
        if (item == null) {
            return;
        }
        if (!(item.getSingleResult() instanceof Integer)) {
            return;
        }

        double leer_volt = (int) item.getSingleResult();
        if (leer_volt < 10.0) {
            leer_volt = 10.;
        }
        leer_volt = 1.15 * leer_volt;
        if (leer_volt < 10.0) {
            leer_volt = 10.0;
        } else if (leer_volt > 113.0) {
            leer_volt = 113.0;
        }
        valLimitMax = new BigDecimalMod(leer_volt, SCALE);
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
        this.vU = new BigDecimalMod(v).setScale(MeasurementHolder_U0Trms.SCALE, BigDecimal.ROUND_HALF_EVEN);

        //****** Take maxima                        *****************************************
        if (this.maxUso == null) {
            this.maxUso = this.vU;
        } else {
            // Only a strictly higher reading replaces the maximum; an equal reading keeps the
            // stored one.
            if (this.maxUso.compareTo(this.vU) < 0) {
                this.maxUso = this.vU;
            }
        }
        // Logs the reading, the maximum and the limit, passing true as the stability flag because
        // no stability check runs in this class.
        LogDump.i(super.makeLogUpdateValue(this.vU, true, this.maxUso, this.valLimitMax));
    }

    public boolean updateViewHandler(MeasurementViewHandler viewHandler, MeasurementType... params) {
        // Recomputed on every call, with no reset guard. The maximum must exist and be at most the
        // limit: with a 34.5 limit, a maximum of 34.5 passes and 34.6 fails.
        boolean bOk = false;
        if (this.maxUso != null) {
            if (this.maxUso.compareTo(this.valLimitMax) <= 0) bOk = true;
        }
        this.result.setResult(this.maxUso, bOk);

        String str = "---";
        // After a reset vU is null and the live value shows as dashes; values above 1000 show as a
        // fixed overflow text.
        if (this.vU == null) {
            str = "---";
        } else if (this.vU.doubleValue() > 1000.) {
            str = "> 1000 V";
        } else {
            str = this.vU + " V";
        }
        // The second line shows the stored maximum through SingleResult.toString.
        String str_2 = "Max: " + this.result.toString();

        String str_3;
        // Single measurement mode drops the limit line; otherwise the label from strGW is followed
        // by the limit text.
        if (viewHandler.getInSingleMeasurement()) {
            str_3 = "";    //Only ONE-STEP measurement. Dont need Green/Orange line...
        } else {
            str_3 = strGW + ": " + strGW_vals;
        }

        viewHandler.setTexts(MeasurementType.U0Trms, str, str_2, str_3, bOk, this.result.isValueMeasured());
        // Tells the caller whether a maximum has been stored in the result.
        return this.result.isValueMeasured();
    }

    public boolean getMeasurementResult() {
        return this.result.isValidatedOk();
    }

    /**
     * Builds one row from the current SingleResult, with the fixed limit text, the U0Trms database
     * type and MAX mode; earlier calls are not merged in.
     */
    @Override
    public List<MeasurementsResultListItem> getResultItems(MeasurementViewHandler viewHandler, MeasurementConfiguration measurementConfiguration) {
        MeasurementsResultListItem item = new MeasurementsResultListItem();
        item.setIsOk(this.result.isValidatedOk());
        item.setTitleStringResourceId(measurementConfiguration.getListTitleResourceId());
        item.setMeasuredSingleResult(this.result);
        item.setLimitString(this.strGW_vals);
        item.setMeasurementDatabaseDataType(MeasurementDatabaseData.MeasurementDatabaseDataType.U0Trms);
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
        // Clearing vU and the maximum makes the next updateViewHandler show dashes and store an
        // empty, failed result.
        this.vU = null;
        this.maxUso = null;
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
