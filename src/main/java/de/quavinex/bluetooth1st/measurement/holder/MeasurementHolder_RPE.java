/*
 * Measures protective-earth resistance in ohms and keeps the largest accepted reading, which is
 * compared against a maximum limit after the current calibration offset is subtracted. updateVal
 * filters readings (leading zeros, LED lock, continuous or stability-based acceptance) and reports
 * state changes as ValueState. It also beeps once per stable phase. updateViewHandler calibrates
 * the stored maximum and the current value, sets the verdict in result, and updates the view.
 * getResultItems then reports either that result or the larger earlier one kept in prevResult,
 * which survives doResetFun and initStep.
 */
package de.quavinex.bluetooth1st.measurement.holder;

import android.media.AudioManager;
import android.media.ToneGenerator;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.activity.SafetyTestApplication;
import de.quavinex.bluetooth1st.bluetooth.tester.DevOptions;
import de.quavinex.bluetooth1st.db.MeasurementDatabaseData;
import de.quavinex.bluetooth1st.enumerate.ApplianceProfileType;
import de.quavinex.bluetooth1st.enumerate.MeasurementSettingType;
import de.quavinex.bluetooth1st.enumerate.RpeModeType;
import de.quavinex.bluetooth1st.list_items.MeasurementSettingResultItem;
import de.quavinex.bluetooth1st.list_items.MeasurementsResultListItem;
import de.quavinex.bluetooth1st.measurement.MeasurementResultHolder;
import de.quavinex.bluetooth1st.measurement.StabilityTracker;
import de.quavinex.bluetooth1st.measurement.sequence.MeasurementConfiguration;
import de.quavinex.bluetooth1st.measurement.sequence.MeasurementType;
import de.quavinex.bluetooth1st.measurement.sequence.SingleResult;
import de.quavinex.bluetooth1st.util.BigDecimalMod;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.Util;
import de.quavinex.bluetooth1st.view.MeasurementViewHandler;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

public class MeasurementHolder_RPE extends MeasurementResultHolder {
    /**
     * Results of updateVal(double, boolean): None when nothing new is reported, OL the first time
     * a reading above maxDispVal follows another state, and Measured the first time a stable
     * in-range reading follows another state.
     */
    public enum ValueState {None, OL, Measured}

    ;

    private final static int SCALE = 3;
    private static String strUnit = "Ω";

    /**
     * Starts at zero but becomes null after doResetFun; updateViewHandler then shows "---".
     */
    private BigDecimalMod valRpe = BigDecimalMod.ZERO(SCALE);
    /**
     * Largest accepted reading, kept uncalibrated; calibration is applied only in
     * updateViewHandler.
     */
    private BigDecimalMod maxRpe = null;
    private BigDecimalMod limit;

    /**
     * Decides when an in-range reading counts in non-continuous mode; it is fed every reading that
     * passes the early filters.
     */
    private StabilityTracker stabilityTracker = new StabilityTracker(new BigDecimalMod(0.05).setScale(SCALE, BigDecimal.ROUND_HALF_EVEN), 1);

    /**
     * Set while a stable phase lasts so the tone sounds once per phase; any unstable or over-range
     * reading clears it.
     */
    private boolean beepStabile = false;
    private boolean checkForContMeasurement = false;
    private MeasurementType mType = MeasurementType.RPE;
    /**
     * Stays set once any reading arrives while the application reports 10A use, and doResetFun
     * does not clear it, so the result keeps the "10A" tag.
     */
    private boolean was_Rpe10A_used = false;
    /**
     * Once set, readings below maxDispVal are dropped until one reaches maxDispVal.
     */
    private boolean lock_LED_OL = false;
    /**
     * Leading zero readings after a reset are ignored until the first nonzero value arrives.
     */
    private boolean skipFirstZeroValues = true;
    /**
     * Allows at most one calibration warning per updateViewHandler call, even though both the
     * maximum and the current value are calibrated.
     */
    private boolean openedCheckCalibrationWarning = false;
    private ToneGenerator toneG = null;

    /**
     * Readings above this show as "> 4 Ω", count as OL, and are returned uncalibrated.
     */
    private double maxDispVal = 4.0;

    private SingleResult result;
    /**
     * Result reported by the last getResultItems call; doResetFun leaves it untouched, so a larger
     * earlier result can win after a repeat.
     */
    private SingleResult prevResult;
    String strGW;
    /**
     * Time of the first in-range reading in continuous mode; zero means no such reading yet.
     */
    private long timeContFirstVal = 0;
    /**
     * Last state reported to the caller, so OL and Measured are each returned only on a change.
     */
    ValueState lastValueState = ValueState.None;

    MeasurementViewHandler viewHandler;

    //==============================================================================================
    public MeasurementHolder_RPE(MeasurementViewHandler viewHandler, MeasurementType _type, boolean checkForContMeasurement) {
        this.viewHandler = viewHandler;
        result = new SingleResult(strUnit, new BigDecimalMod(maxDispVal, SCALE));
        prevResult = null;

        strGW = viewHandler.getContext().getString(R.string.measurements_top_panel_GW);
        this.checkForContMeasurement = checkForContMeasurement;
        mType = _type;

        // The maximum allowed resistance depends on the current settings and the measurement type.
        limit = Util.calculateLimit_Rpe(viewHandler.getSettings(), mType, SCALE);
    }

    //==============================================================================================
    @Override
    public String getUnit() {
        return _getUnit();
    }

    public static String _getUnit() {
        return MeasurementHolder_RPE.strUnit;
    }

    //==============================================================================================
    @Override
    public int getScale() {
        return _getScale();
    }

    //==============================================================================================
    @Override
    public void updateVal(double val) {
        // Treats the reading as having no LED signal.
        updateVal(val, false);
    }

    //==============================================================================================
    public static boolean useContMeasurement(MeasurementViewHandler viewHandler) {
        // Checked in order: a single measurement uses continuous mode only for parameter 2, manual
        // mode never does, and otherwise it needs the Verl profile, RPE mode CONT or IEC, and the
        // VerlSocket device option.
        if (viewHandler.getInSingleMeasurement())
            return SafetyTestApplication.getLastSingleMessParam() == 2;   // Dauermessung
        if (SafetyTestApplication.getManualMode())
            return false;

        MeasurementSettingResultItem item = viewHandler.getSettings().get(MeasurementSettingType.RPE_MODE);
        if (!SafetyTestApplication.getLastProfileType().equals(ApplianceProfileType.PROFILE_Verl)) {
            return false;
        }

        return item != null && (RpeModeType.RPE_CONT.equals(item.getSingleResult()) || RpeModeType.RPE_IEC.equals(item.getSingleResult())) && SafetyTestApplication.getDevOption(DevOptions.optionType.VerlSocket);
    }

    //==============================================================================================
    public ValueState updateVal(double val, boolean LED_On) {
        String logStr = "ledON=" + LED_On;
        // For example, readings 0, 0, 0.120, 0 after a reset drop the first two zeros but keep the
        // last one, because the flag is cleared at the first nonzero value.
        if (skipFirstZeroValues) {
            if (val == 0) {
                LogDump.i("Holder_RPE skip 0 Ohm");
                return ValueState.None;
            }
            skipFirstZeroValues = false;
        }

        if (SafetyTestApplication.getRpe10A_used())
            was_Rpe10A_used = true;

        // In continuous mode the first maximum is delayed by a timer, and stability and OL
        // reporting are bypassed.
        boolean use_cont = checkForContMeasurement && useContMeasurement(viewHandler);

        if (LED_On)
            lock_LED_OL = true;

        //------------------------------------------------------------------------------------------ (Bei Dauermessung) LX13 blinkt bei der aktuellen Messparametrierung. Wert ist unsicher, erst wieder auswerten wenn der Messwert sicher ist
        if (lock_LED_OL) {
            // Values below maxDispVal are discarded while the lock is held; a reading of 4.0 or
            // more releases it and is processed normally.
            if (val < maxDispVal)
                return ValueState.None;

            lock_LED_OL = false;
        }
        //------------------------------------------------------------------------------------------

        valRpe = new BigDecimalMod(val).setScale(SCALE, BigDecimal.ROUND_HALF_EVEN);

        // Rounds to three decimals half-even before feeding the tracker, so 0.1234 becomes 0.123.
        stabilityTracker.addMeasurement(valRpe);

        ValueState retState = ValueState.None;
        if (use_cont) {
            if (maxRpe == null) {
                //------------------------------------------------------------------------------------------ Erster Wert... Bei > maxDispVal wird der Wert ignoriert, d.h. es wird ewig gewartet
                if (val < maxDispVal) {
                    // The first sub-4 Ω reading starts the timer. Readings at or above 4 Ω neither
                    // seed the maximum nor reset the timer.
                    if (timeContFirstVal == 0)
                        timeContFirstVal = System.currentTimeMillis();
                    else {
                        // The maximum is seeded only by a sub-4 Ω reading more than 2000 ms after
                        // the timer started; for example, readings at 0 ms and 1500 ms are
                        // ignored, and one at 2100 ms becomes maxRpe.
                        if ((System.currentTimeMillis() - timeContFirstVal) > 2000) { // 2 Sekunden Wartezeit vor erstem Ergebnis
                            logStr += " cont";
                            maxRpe = valRpe;
                        }
                    }
                    //------------------------------------------------------------------------------------------
                }
            } else if (valRpe.compareTo(maxRpe) > 0) {
                // After seeding, any larger reading raises the maximum, including one above
                // maxDispVal, regardless of stability.
                logStr += " cont";
                maxRpe = valRpe;
            }
        } else if (val > maxDispVal) {
            // Over-range readings end the stable phase and report OL only when the previous
            // reported state differed.
            beepStabile = false;
            if (lastValueState != ValueState.OL) {
                retState = ValueState.OL;
                lastValueState = ValueState.OL;
            }
        } else {
            // A reading of exactly 4.0 lands here, because only values strictly above maxDispVal
            // count as OL.
            if (stabilityTracker.isStable()) {
                if (lastValueState != ValueState.Measured) {
                    retState = ValueState.Measured;
                    lastValueState = ValueState.Measured;
                }

                // Only stable in-range readings can raise the maximum.
                if (maxRpe == null)
                    maxRpe = valRpe;
                else if (valRpe.compareTo(maxRpe) > 0)
                    maxRpe = valRpe;

                if (!beepStabile) {
                    beepStabile = true;
                    logStr += " beep";
                    // No tone in manual mode or single measurement. The generator is created
                    // lazily on the notification stream and reused.
                    if (!SafetyTestApplication.getManualMode() && !viewHandler.getInSingleMeasurement()) {
                        if (toneG == null)
                            toneG = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 200);
                        toneG.startTone(ToneGenerator.TONE_PROP_BEEP);
                    }
                }
            }
            else
                beepStabile = false;
        }

        LogDump.i(super.makeLogUpdateValue(valRpe, stabilityTracker.isStable(), maxRpe, limit, logStr));

        return retState;
    }

    //==============================================================================================
    public BigDecimalMod getVal() {
        return valRpe;
    }

    //==============================================================================================
    public BigDecimalMod getMaxRpe() {
        return maxRpe;
    }

    //==============================================================================================
    //     RPE-Offset wird abgezogen!!
    private BigDecimalMod makeCalibratedValue(String _dbgAdd, BigDecimalMod valOrg) {
        // The raw value is returned unchanged in manual mode, for a Verl profile on a 3-phase
        // meter during 3-phase testing, in IEC mode with the VerlSocket option, at or above
        // maxDispVal, or when the offset is below -1. Otherwise the offset is subtracted.
        if (valOrg == null)
            return null;

        if (SafetyTestApplication.getManualMode()) {
            LogDump.i("MeasurementHolder_RPE " + _dbgAdd + " ret valOrg=" + valOrg + " MANUAL");
            return valOrg;
        }
        if (SafetyTestApplication.getLastProfileType().equals(ApplianceProfileType.PROFILE_Verl) && SafetyTestApplication.isSelectedMeterType3PHASE() != false && SafetyTestApplication.getLastTESTING_3PH() == true) {
            LogDump.i("MeasurementHolder_RPE " + _dbgAdd + " ret valOrg=" + valOrg + " verl+3HD+3ph");
            return valOrg;
        }

        MeasurementSettingResultItem item = viewHandler.getSettings().get(MeasurementSettingType.RPE_MODE);
        if (item != null && RpeModeType.RPE_IEC.equals(item.getSingleResult()) && SafetyTestApplication.getDevOption(DevOptions.optionType.VerlSocket)) {
            LogDump.i("MeasurementHolder_RPE " + _dbgAdd + " ret valOrg=" + valOrg + " IEC");
            return valOrg;
        }

        double val = valOrg.doubleValue();
        if (val >= maxDispVal) {
            LogDump.i("MeasurementHolder_RPE " + _dbgAdd + " ret valOrg=" + val + " > maxDispVal");
            return valOrg;
        }
        double valCal;

        // --- Für die Kalibrierung aktuell relevanter Offset...
        double offCal = SafetyTestApplication.getCalibrationRpe_curr();
        // An offset below -1 is treated as no calibration being available.
        if (offCal < -1) {
            LogDump.i("MeasurementHolder_RPE " + _dbgAdd + " ret valOrg=" + val + " no offCal");
            return valOrg;
        }

        //...Der Offset-Wert wird grundsätzlich immer abgezogen!
        valCal = val - offCal;

        // --- Wenn valCal negativ, wird ggf. eine Warnung angezeigt, val = 0
        if (valCal < 0) {
            // The format is replaced to use a dot, because "%.3f" follows the default locale and
            // may print a comma.
            LogDump.i("MeasurementHolder_RPE " + _dbgAdd + " ret 0 (neg valCal=" + String.format("%.3f", valCal).replace(",", ".") + " valOrg=" + val + " offCal=" + offCal);
            // The warning opens only when the deficit exceeds 0.1 Ω; for example, 0.050 minus an
            // offset of 0.200 gives -0.150 and warns, while -0.050 is silently clamped.
            if ((valCal < -0.1) && (openedCheckCalibrationWarning == false)) {
                openedCheckCalibrationWarning = true;
                if (SafetyTestApplication.getShowCalibrationWarning()) {
                    String strOrgVals = new BigDecimalMod(val, 3) + " < " + new BigDecimalMod(offCal, 3);
                    viewHandler.checkCalibrationWarning(strOrgVals, false);
                }
            }
            // Negative results are clamped to 0.000 Ω, so they always pass a positive limit.
            return new BigDecimalMod(0.0).setScale(SCALE, BigDecimal.ROUND_HALF_EVEN);
        }

        LogDump.i("MeasurementHolder_RPE " + _dbgAdd + " ret valCal=" + String.format("%.3f", valCal).replace(",", ".") + " valOrg=" + val + " offCal=" + offCal);
        // For example, 0.250 minus an offset of 0.080 gives 0.170 Ω.
        return new BigDecimalMod(valCal).setScale(SCALE, BigDecimal.ROUND_HALF_EVEN);
    }

    //==============================================================================================
    @Override
    public boolean updateViewHandler(MeasurementViewHandler viewHandler, MeasurementType... measurementTypes) {
        String strInfo;

        // Clearing the flag here lets each display update raise the calibration warning again
        // once.
        openedCheckCalibrationWarning = false;

        //===== Result Calibration
        BigDecimalMod maxRpeCal = makeCalibratedValue("max", getMaxRpe());

        // Passing needs the calibrated maximum to be at most the limit; without a maximum the step
        // fails.
        boolean bOK = false;
        if (maxRpeCal != null)
            bOK = maxRpeCal.compareTo(limit) <= 0;

        result.setResult(maxRpeCal, bOK);

        //===== Info Calibration
        if (getVal() == null)
            strInfo = "---";
        else if (getVal().doubleValue() > maxDispVal)
            strInfo = "> 4 " + strUnit;
        else {
            // The displayed current value is calibrated, while the over-range check above uses the
            // raw value.
            BigDecimalMod valCal = makeCalibratedValue("cur", getVal());
            strInfo = "" + valCal + " " + strUnit;                                                    // Ohne "cal"
        }

        boolean isMeasurementValid = true;

        String strOut;
        // The measurement counts as valid only when a calibrated maximum exists and does not
        // exceed maxDispVal; this validity is passed to the view and returned.
        if (maxRpeCal == null) {
            strOut = "Max: ---";
            isMeasurementValid = false;
        } else if (maxRpeCal != null && maxRpeCal.doubleValue() > maxDispVal) {
            strOut = "Max: > 4 " + strUnit;
            isMeasurementValid = false;
        } else
            strOut = "Max: " + maxRpeCal + " " + strUnit;

        String strSollOut = viewHandler.getInSingleMeasurement() ? "" : strGW + ": max " + limit.setScale(SCALE, BigDecimal.ROUND_HALF_EVEN) + " " + strUnit;
        viewHandler.setTexts(mType, strInfo, strOut, strSollOut, bOK, isMeasurementValid);

        return isMeasurementValid;
    }

    //==============================================================================================
    @Override
    public boolean getMeasurementResult() {
        return result.isValidatedOk();
    }

    //==============================================================================================
    @Override
    public List<MeasurementsResultListItem> getResultItems(MeasurementViewHandler viewHandler, MeasurementConfiguration mc) {
        //===== The previous result is used if it was measured and the current one is not, or if it is larger
        SingleResult res = null;
        // Keeps the worse earlier result. For example, a previous 0.300 Ω against a current 0.250
        // Ω reports 0.300, and a measured previous result also wins when the current one is
        // unmeasured.
        if (prevResult != null) {
            if (prevResult.isValueMeasured()) {
                if (!result.isValueMeasured() || prevResult.toDouble() > result.toDouble())
                    res = new SingleResult(prevResult);
            }
        }
        if (res == null)
            res = new SingleResult(result);

        // Remembers the reported result so later calls compare against it.
        prevResult = new SingleResult(res);

        //----- For 10A-Mode, "10A" is stored as param3
        MeasurementsResultListItem resultItem = new MeasurementsResultListItem();

        resultItem.setIsOk(res.isValidatedOk());
        resultItem.setTitleStringResourceId(mc.getListTitleResourceId());
        resultItem.setMeasuredSingleResult(res);
        // The limit is printed with three decimals, for example "< 0.300 Ω".
        resultItem.setLimitString("< " + limit.setScale(SCALE, BigDecimal.ROUND_HALF_EVEN) + " " + MeasurementHolder_RPE.strUnit);
        resultItem.setMeasurementDatabaseDataType(mType);
        resultItem.setModeMinMax(MeasurementDatabaseData.ModeMinMax.MAX);
        if (was_Rpe10A_used)
            resultItem.setParam3("10A");

        List<MeasurementsResultListItem> items = new LinkedList<>();
        items.add(resultItem);

        LogDump.i(super.makeLogResult(resultItem, (was_Rpe10A_used ? "10A" : null)));

        return items;
    }

    //==============================================================================================
    @Override
    public void doResetFun() {
        // Clears the values, the continuous-mode timer, the LED lock and zero skipping.
        // beepStabile, lastValueState, the 10A flag and prevResult keep their values.
        stabilityTracker.reset();

        maxRpe = null;
        valRpe = null;

        result.setResult(null, false);
        timeContFirstVal = 0;

        lock_LED_OL = false;
        skipFirstZeroValues = true;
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
