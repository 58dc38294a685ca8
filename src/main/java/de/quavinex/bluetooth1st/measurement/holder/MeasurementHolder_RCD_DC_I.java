/*
 * Holds one RCD DC current reading and judges it against a limit in mA. The constructor fixes the
 * limit once. updateResultRCD records each status the device reports and, on testOK, the measured
 * value. updateViewHandler turns that state into display text and a pass flag through the view
 * handler, and getResultItems packages the same SingleResult for the result list. doResetFun puts
 * the status into pressedRESET, which makes both update methods return early until clearInResetFun
 * sets it back to notStarted, and initStep clears the reading so each step starts without a value.
 */
package de.quavinex.bluetooth1st.measurement.holder;

import android.graphics.Color;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.activity.EupDevGroupSelActivity;
import de.quavinex.bluetooth1st.activity.SafetyTestApplication;
import de.quavinex.bluetooth1st.db.MeasurementDatabaseData;
import de.quavinex.bluetooth1st.enumerate.RcdIDN;
import de.quavinex.bluetooth1st.list_items.MeasurementsResultListItem;
import de.quavinex.bluetooth1st.measurement.MeasurementResultHolder;
import de.quavinex.bluetooth1st.measurement.TestStatus_RCD;
import de.quavinex.bluetooth1st.measurement.sequence.MeasurementConfiguration;
import de.quavinex.bluetooth1st.measurement.sequence.MeasurementType;
import de.quavinex.bluetooth1st.measurement.sequence.SingleResult;
import de.quavinex.bluetooth1st.util.BigDecimalMod;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.view.MeasurementViewHandler;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

public class MeasurementHolder_RCD_DC_I extends MeasurementResultHolder
{
    /**
     * One decimal place, used both for the limit and for rounding every reading.
     */
    private static final int SCALE = 1;
    static String strUnit = "mA";

    /**
     * The constructor replaces this on both of its paths, either from the selected device group or
     * from the configured RCD type.
     */
    private BigDecimalMod valLimit = new BigDecimalMod(30.0, SCALE);
    /**
     * Stays null until a testOK report carries a value, and a null reading counts as failed.
     */
    private BigDecimalMod valMeasured = null;
    private TestStatus_RCD testStatus = new TestStatus_RCD();

    SingleResult result;
    String strGW;

    public MeasurementHolder_RCD_DC_I(MeasurementViewHandler viewHandler)
    {
        // Built before the group lookup because the early return below would skip anything placed
        // after it.
        this.result = new SingleResult(strUnit, new BigDecimalMod(2000.0, SCALE));
        strGW = viewHandler.getContext().getString(R.string.measurements_top_panel_GW);


        EupDevGroupSelActivity.selItemClass euP = EupDevGroupSelActivity.
                findGroupFor_EuP(SafetyTestApplication.getLastGroupSelTypeId());

        if (euP != null)
        {
            valLimit = new BigDecimalMod(euP.getLimitRCD_AiDC(), SCALE);
            // Returning here skips the RCD-setting fallback, so a group limit wins over the device
            // setting.
            return;
        }

        // no group limit: twice the rated value of the configured RCD type
        RcdIDN rcdSetting = RcdIDN.findRcdTypeVal(viewHandler.getSettings());

        // For example, a setting whose iValue is 30 gives a limit of 60, stored with one decimal
        // as 60.0.
        int intLimit = rcdSetting.iValue * 2;

        valLimit = new BigDecimalMod(intLimit, SCALE);
    }

    // Implementation
    @Override
    public boolean updateViewHandler(MeasurementViewHandler viewHandler,
                                     MeasurementType ... mtChanged)
    {
        if (inReset())
        {
            return false;
        }

        // Stays false for statuses not handled below, such as notStarted, which also leave the
        // result text empty.
        boolean blnColorSet = false;

        // Equality passes: with a limit of 30.0, a reading of 30.0 is ok and 30.1 is not. This is
        // computed on every refresh, whatever the status.
        boolean blnResOk = valMeasured != null &&
                valMeasured.compareTo(valLimit) <= 0;

        // The result object is refreshed here, so getMeasurementResult and getResultItems see the
        // verdict of the last display update.
        result.setResult(valMeasured, blnResOk);

        String strResult = "", strItem = "";
        int intColor = Color.BLACK;


        // calc other words and colors
        if (testStatus.isStatus(TestStatus_RCD.testStatusVal.msgToSwitchON))
        {
            strResult = viewHandler.getString(R.string.messtext_check_rcd_on);
        }
        else if (testStatus.isStatus(TestStatus_RCD.testStatusVal.msgPending))
        {
            strResult = viewHandler.getString(R.string.messtext_check_rcd_off);
        }
        else if (testStatus.isStatus(TestStatus_RCD.testStatusVal.msgNotSwitchedON))
        {
            strResult = viewHandler.getString(R.string.messtext_check_rcd_on_f);
            blnColorSet = true;
            intColor = Color.RED;
        }
        else if (testStatus.isStatus(TestStatus_RCD.testStatusVal.testOK))
        {
            // The colour stays black here, and pass or fail reaches the view only through
            // blnResOk.
            strResult = result.toString();
            blnColorSet = true;
        }
        else if (testStatus.isStatus(TestStatus_RCD.testStatusVal.testF))
        {
            strResult = viewHandler.getString(R.string.strF);
            blnColorSet = true;
            intColor = Color.RED;
        }
        else if (testStatus.isStatus(TestStatus_RCD.testStatusVal.errRCD))
        {
            strResult = viewHandler.getString(R.string.messtext_rcd_err);
            blnColorSet = true;
            intColor = Color.RED;
        }

        boolean inSingleMeasurement = viewHandler.getInSingleMeasurement();

        if (!inSingleMeasurement)
        {
            // The limit line is shown only in sequence mode, for example "<GW text> max 30.0 mA".
            strItem = strGW + " max " + valLimit.setScale(SCALE, BigDecimal.ROUND_HALF_EVEN) +
                    " " + strUnit;
        }

        viewHandler.setTexts(MeasurementType.RCD_DC_I, strResult, "",
                strItem, blnResOk, blnColorSet, intColor);

        // True only for the not-switched-on, OK, F and RCD-error statuses.
        return blnColorSet;
    }

    @Override
    public boolean getMeasurementResult()
    {
        return result.isValidatedOk();
    }

    @Override
    public List<MeasurementsResultListItem> getResultItems(MeasurementViewHandler viewHandler,
                                                           MeasurementConfiguration mcBase)
    {
        MeasurementsResultListItem retResult = new MeasurementsResultListItem();

        retResult.setIsOk(result.isValidatedOk());

        retResult.setTitleStringResourceId(mcBase.getListTitleResourceId());

        retResult.setMeasuredSingleResult(result);

        // The result list shows the limit after "<" while the live view shows it after "max", and
        // both use the same rounded value.
        retResult.setLimitString("< " + valLimit.setScale(SCALE, BigDecimal.ROUND_HALF_EVEN) +
                " " + strUnit);

        retResult.setMeasurementDatabaseDataType(
                MeasurementDatabaseData.MeasurementDatabaseDataType.RCD_DC_I);

        // Stored with MAX mode, in line with the upper-limit check in updateViewHandler.
        retResult.setModeMinMax(MeasurementDatabaseData.ModeMinMax.MAX);

        List<MeasurementsResultListItem> retList = new LinkedList<>();

        retList.add(retResult);

        LogDump.i(super.makeLogResult(retResult));

        return retList;
    }

    @Override
    public void updateResultRCD(TestStatus_RCD.testStatusVal testStatus, Double... values)
    {
        if (inReset())
        {
            return;
        }

        // The status is stored for every report, but only testOK can change the value, and a
        // testOK without a value keeps the previous reading.
        this.testStatus.setStatus(testStatus);

        if (testStatus == TestStatus_RCD.testStatusVal.testOK)
        {
            if (values.length > 0 && values[0] != null)
            {
                // Rounded half-even to one decimal, so 12.25 becomes 12.2 and 12.75 becomes 12.8.
                this.valMeasured =
                        new BigDecimalMod(values[0]).setScale(SCALE, BigDecimal.ROUND_HALF_EVEN);
            }
        }
    }

    @Override
    public boolean inReset()
    {
        return testStatus.isStatus(TestStatus_RCD.testStatusVal.pressedRESET);
    }

    @Override
    public void clearInResetFun()
    {
        testStatus.setStatus(TestStatus_RCD.testStatusVal.notStarted);
    }

    @Override
    public String getUnit()
    {
        return _getUnit();
    }

    @Override
    public int getScale()
    {
        return _getScale();
    }

    @Override
    public void updateVal(double val)
    {
        // Readings reach this holder only through updateResultRCD, so a plain value call is
        // treated as a programming error.
        throw new AssertionError("Illegal call");
    }

    @Override
    public void doResetFun()
    {
        // The reading and result are left as they are, and initStep is what clears them.
        testStatus.setStatus(TestStatus_RCD.testStatusVal.pressedRESET);
    }

    @Override
    public void initStep()
    {
        // The SingleResult is reset as well, so a new step cannot report the previous verdict.
        valMeasured = null;

        result.setResult(null, false);
    }

    // Non polymorphic static methods
    public static String _getUnit()
    {
        return strUnit;
    }

    public static int _getScale()
    {
        return SCALE;
    }
}
