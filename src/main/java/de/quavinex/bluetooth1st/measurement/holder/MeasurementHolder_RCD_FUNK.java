/*
 * Tracks an RCD function test in which a resistance is streamed while the status is msgMeasuring.
 * updateResultRCD stores each reported status and, during measuring, feeds rounded readings to a
 * StabilityTracker, keeping the highest reading seen while the tracker reports stable. The verdict
 * is made in updateViewHandler: in the measuring state it compares that maximum with a 0.1 limit
 * and rewrites the status to testOK or testF, so later refreshes show the final verdict instead.
 * initStep records the status of the previous step, and getMeasurementResult needs both that and
 * the current status to be OK. doResetFun clears all readings and blocks updates until
 * clearInResetFun.
 */
package de.quavinex.bluetooth1st.measurement.holder;

import android.graphics.Color;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.db.MeasurementDatabaseData;
import de.quavinex.bluetooth1st.list_items.MeasurementsResultListItem;
import de.quavinex.bluetooth1st.measurement.MeasurementResultHolder;
import de.quavinex.bluetooth1st.measurement.StabilityTracker;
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

public class MeasurementHolder_RCD_FUNK extends MeasurementResultHolder
{
    /**
     * Two decimals for readings and for the displayed limit.
     */
    private static final int SCALE = 2;
    /**
     * Counts initStep calls so the first step has no previous status to record.
     */
    private int stepRun = 0;
    /**
     * The latest rounded reading, shown live; it becomes null on reset, which the display shows as
     * "---".
     */
    private BigDecimalMod valRiso = BigDecimalMod.ZERO(SCALE);
    /**
     * The highest stable reading, null until the tracker first reports stable, and a null value
     * fails the check.
     */
    private BigDecimalMod maxRiso = null;

    // only stable readings are taken into account for the maximum
    private StabilityTracker stabilityTracker =
            new StabilityTracker(new BigDecimalMod(0.5).setScale(SCALE, BigDecimal.ROUND_HALF_EVEN),
                    1
            );

    String strUnit = "M\u03A9";
    private BigDecimalMod valLimit;
    private TestStatus_RCD testStatus = new TestStatus_RCD();


    /**
     * Kept from construction, and getResultItems uses it for the label even though a handler is
     * also passed in.
     */
    MeasurementViewHandler viewHandler;

    SingleResult result;
    String strGW;

    public MeasurementHolder_RCD_FUNK(MeasurementViewHandler viewHandler)
    {
        this.viewHandler = viewHandler;
        this.result = new SingleResult(strUnit, new BigDecimalMod(20.0, SCALE));
        // Built with one decimal less than SCALE, which gives 0.1, and the display rescales it to
        // 0.10.
        valLimit = new BigDecimalMod(0.1, SCALE - 1);
        strGW =
                viewHandler.getContext().getString(R.string.measurements_top_panel_GW);
    }

    @Override
    public boolean updateViewHandler(MeasurementViewHandler viewHandler,
                                     MeasurementType ... mtChanged)
    {
        // strItem stays null unless one of the branches below sets it.
        String strResult = "", strItemSub = "",
                strItem = null;

        if (inReset())
        {
            return false;
        }

        // Only the first changed type matters: it chooses the sub-line and later which view slot
        // receives the texts.
        if (mtChanged.length > 0)
        {
            if (mtChanged[0].equals(MeasurementType.RCD_FUNK_DU))
            {
                strItem = "";
            }
        }

        if (mtChanged.length > 0)
        {
            if (mtChanged[0].equals(MeasurementType.RCD_FUNK_BTN))
            {
                // While the device waits for the button, the instruction text of the active
                // measurement configuration is shown.
                if (testStatus.isStatus(TestStatus_RCD.testStatusVal.msgPending))
                {
                    MeasurementConfiguration mc = viewHandler.getCurrentlySetMeasurement();

                    strItem = viewHandler.getContext().getString(mc.getMessTextResourceId());
                }
                else
                {
                    strItem = "";
                }
            }
        }

        int intColor = Color.BLACK;
        boolean blnColorSet = false;
        boolean blnResOk = false;

        if (testStatus.isStatus(TestStatus_RCD.testStatusVal.msgToSwitchON))
        {
            blnColorSet = false;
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
            blnColorSet = true;
            strResult = viewHandler.getString(R.string.strOK);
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
        else if (testStatus.isStatus(TestStatus_RCD.testStatusVal.msgMeasuring))
        {
            // Inclusive check on the stable maximum: stable readings 0.05 and 0.08 give a maximum
            // of 0.08, which is at most 0.10 and passes, while a stable 0.12 fails.
            blnResOk = maxRiso != null && maxRiso.compareTo(valLimit) <= 0;

            result.setResult(maxRiso, blnResOk);

            // Rewriting the status here ends the measuring phase from the display side, and the
            // next refresh takes the testOK or testF branch.
            testStatus.setStatus(blnResOk ? TestStatus_RCD.testStatusVal.testOK :
                    TestStatus_RCD.testStatusVal.testF);

            // Shows the live reading rather than the maximum: 25.00 shows the "> 20" text with the
            // unit, and 0.07 shows as "0.07" with the unit.
            strResult =
                    valRiso == null ? "---" : (valRiso.doubleValue() > 20 ? "> 20 " + strUnit :
                            valRiso.toString() + " " + strUnit);


            blnColorSet = true;
            strItemSub = "Max: " + result.toString();
            strItem =
                    strGW + ": max " + valLimit.setScale(SCALE, BigDecimal.ROUND_HALF_EVEN) +
                            " " + strUnit;

        }

        if (mtChanged.length > 0)
        {
            // The ok flag is read after the possible status rewrite above, so it reflects the
            // verdict just made.
            viewHandler.setTexts(mtChanged[0], strResult, strItemSub, strItem, testStatus.isStatus(
                    TestStatus_RCD.testStatusVal.testOK), blnColorSet, intColor);
        }

        return blnColorSet;
    }

    @Override
    public boolean getMeasurementResult()
    {
        // Passing needs both the current step and the status saved from the previous step by
        // initStep to be OK.
        return testStatus.isStatus(TestStatus_RCD.testStatusVal.testOK) && testStatus.isPrevOK();
    }

    @Override
    public List<MeasurementsResultListItem> getResultItems(MeasurementViewHandler viewHandler,
                                                           MeasurementConfiguration mcBase)
    {
        MeasurementsResultListItem retResult = new MeasurementsResultListItem();

        retResult.setMeasuredValString(this.viewHandler.
                getString(R.string.measurements_top_panel_title_funk_ok));
        retResult.setTitleDrawableResourceId(R.drawable.funk_ok);

        // In single measurement the item is marked ok whatever the result; otherwise it follows
        // getMeasurementResult.
        retResult.setIsOk(viewHandler.
                getInSingleMeasurement() || getMeasurementResult());

        List<MeasurementsResultListItem> retList = new LinkedList<>();

        retResult.setMeasurementDatabaseDataType(
                MeasurementDatabaseData.MeasurementDatabaseDataType.FUNK_OK);

        retList.add(retResult);

        LogDump.i(super.makeLogResult(retResult));

        return retList;
    }

    @Override
    public void updateResultRCD(TestStatus_RCD.testStatusVal testStatus,
                                Double... values)
    {
        if (inReset())
        {
            return;
        }

        // The status is stored first, so a report with no value still moves the display state.
        this.testStatus.setStatus(testStatus);

        if (testStatus == TestStatus_RCD.testStatusVal.msgMeasuring)
        {
            if (values.length > 0)
            {
                if (values[0] != null)
                {
                    // Rounded half-even to two decimals, so 0.125 becomes 0.12 and 0.375 becomes
                    // 0.38.
                    valRiso = new BigDecimalMod(values[0]).setScale(SCALE, BigDecimal.ROUND_HALF_EVEN);

                    stabilityTracker.addMeasurement(valRiso);

                    // Unstable readings still update the live value but never the maximum.
                    if (stabilityTracker.isStable())
                    {
                        if (maxRiso == null)
                        {
                            maxRiso = valRiso;
                        }
                        else
                        {
                            if (valRiso.compareTo(maxRiso) > 0)
                            {
                                maxRiso = valRiso;
                            }
                        }
                    }
                }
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
    public void doResetFun()
    {
        testStatus.setStatus(TestStatus_RCD.testStatusVal.pressedRESET);
        // Tracker history and both readings are cleared, so the next measuring phase starts a
        // fresh maximum.
        stabilityTracker.reset();
        maxRiso = null;
        valRiso = null;

        result.setResult(null, false);
    }

    @Override
    public String getUnit()
    {
        return strUnit;
    }

    @Override
    public void updateVal(double val)
    {
        throw new AssertionError("Illegal call");
    }

    @Override
    public void initStep()
    {
        if (stepRun > 0)
        {
            // From the second call on, the status reached in the previous step is handed to
            // testStatus as the previous result before the counter moves on.
            testStatus.setPrevOK(testStatus.getStatus());
        }

        stepRun++;
    }
}
