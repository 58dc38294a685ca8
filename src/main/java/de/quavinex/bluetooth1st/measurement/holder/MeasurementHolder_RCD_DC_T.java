/*
 * Holds one RCD DC trip-time reading in whole milliseconds and judges it against an upper limit.
 * The constructor takes the limit from the selected device group or uses a fixed 300 ms.
 * updateResultRCD stores the status and, on testOK, the rounded time, and updateViewHandler
 * derives the pass flag and display text from them and hands both to the view handler.
 * getResultItems reports the SingleResult last filled by updateViewHandler. While the status is
 * pressedRESET both update methods ignore calls until clearInResetFun restores notStarted, and
 * initStep clears the reading between steps.
 */
package de.quavinex.bluetooth1st.measurement.holder;

import android.graphics.Color;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.activity.EupDevGroupSelActivity;
import de.quavinex.bluetooth1st.activity.SafetyTestApplication;
import de.quavinex.bluetooth1st.db.MeasurementDatabaseData;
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

public class MeasurementHolder_RCD_DC_T extends MeasurementResultHolder
{
    /**
     * Scale 0 keeps the limit and every reading as whole milliseconds.
     */
    private static final int SCALE = 0;
    static String strUnit = "ms";

    /**
     * Set only in the constructor, with no fallback derived from the RCD setting.
     */
    private BigDecimalMod valLimit;
    private BigDecimalMod valMeasured = null;
    private TestStatus_RCD testStatus = new TestStatus_RCD();

    SingleResult result;
    String strGW;

    public MeasurementHolder_RCD_DC_T(MeasurementViewHandler viewHandler)
    {
        EupDevGroupSelActivity.selItemClass euP = EupDevGroupSelActivity.
                findGroupFor_EuP(SafetyTestApplication.getLastGroupSelTypeId());

        // A selected group overrides the default limit of 300 ms.
        if (euP != null)
        {
            valLimit = new BigDecimalMod(euP.getLimitRCD_AtDC(), SCALE);
        }
        else
        {
            valLimit = new BigDecimalMod(300.0, SCALE);
        }

        this.result = new SingleResult(strUnit, new BigDecimalMod(10000.0, SCALE));
        strGW =
                viewHandler.getContext().getString(R.string.measurements_top_panel_GW);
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

        // Starts true and is cleared for the two prompt statuses and any unhandled status, which
        // gives the same outcome as the opposite default in the current holder.
        boolean blnColorSet = true;

        // The check is inclusive: with a limit of 300, 300 ms passes and 301 ms fails, and a
        // missing reading fails.
        boolean blnResOk = valMeasured != null &&
                valMeasured.compareTo(valLimit) <= 0;

        // Keeps the SingleResult in step with the latest display, so getMeasurementResult and
        // getResultItems use this verdict.
        result.setResult(valMeasured, blnResOk);

        String strResult = "", strItem = "";
        int intColor = Color.BLACK;


        // calc other words and colors
        if (testStatus.isStatus(TestStatus_RCD.testStatusVal.msgToSwitchON))
        {
            strResult = viewHandler.getString(R.string.messtext_check_rcd_on);
            blnColorSet = false;
        }
        else if (testStatus.isStatus(TestStatus_RCD.testStatusVal.msgPending))
        {
            strResult = viewHandler.getString(R.string.messtext_check_rcd_off);
            blnColorSet = false;
        }
        else if (testStatus.isStatus(TestStatus_RCD.testStatusVal.msgNotSwitchedON))
        {
            strResult = viewHandler.getString(R.string.messtext_check_rcd_on_f);
            // colorSet stays true so the view applies red for the failure to switch on.
            intColor = Color.RED;
        }
        else if (testStatus.isStatus(TestStatus_RCD.testStatusVal.testOK))
        {
            // The text stays black, and success or failure reaches the view through blnResOk.
            strResult = result.toString();
        }
        else if (testStatus.isStatus(TestStatus_RCD.testStatusVal.testF))
        {
            strResult = viewHandler.getString(R.string.strF);
            intColor = Color.RED;
        }
        else if (testStatus.isStatus(TestStatus_RCD.testStatusVal.errRCD))
        {
            strResult = viewHandler.getString(R.string.messtext_rcd_err);
            intColor = Color.RED;
        }
        else
        {
            // Covers notStarted and any other unlisted status, giving empty text and no colour.
            blnColorSet = false;
        }

        boolean inSingleMeasurement = viewHandler.getInSingleMeasurement();

        if (!inSingleMeasurement)
        {
            // Shown only in sequence mode, for example "<GW text> max 300 ms".
            strItem = strGW + " max " + valLimit.setScale(SCALE, BigDecimal.ROUND_HALF_EVEN) +
                    " " + strUnit;
        }

        viewHandler.setTexts(MeasurementType.RCD_DC_T, strResult, "",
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

        // The limit appears as "< 300 ms" in the result list, against "max" in the live view.
        retResult.setLimitString("< " + valLimit.setScale(SCALE, BigDecimal.ROUND_HALF_EVEN) +
                " " + strUnit);

        retResult.setMeasurementDatabaseDataType(
                MeasurementDatabaseData.MeasurementDatabaseDataType.RCD_DC_T);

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

        // Every status is stored, but only testOK with a non-null first value replaces the
        // reading; otherwise the earlier reading remains.
        this.testStatus.setStatus(testStatus);

        if (testStatus == TestStatus_RCD.testStatusVal.testOK)
        {
            if (values.length > 0 && values[0] != null)
            {
                // Rounded half-even to whole ms, so 150.5 becomes 150 and 151.5 becomes 152.
                this.valMeasured = new BigDecimalMod(values[0]).setScale(SCALE, BigDecimal.ROUND_HALF_EVEN);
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
        // This holder takes readings only through updateResultRCD.
        throw new AssertionError("Illegal call");
    }

    @Override
    public void doResetFun()
    {
        // Leaves the reading and result untouched, and initStep clears them.
        testStatus.setStatus(TestStatus_RCD.testStatusVal.pressedRESET);
    }

    @Override
    public void initStep()
    {
        // Clearing both keeps a previous step's time and verdict from carrying into the next one.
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
