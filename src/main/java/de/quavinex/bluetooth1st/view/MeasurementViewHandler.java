/*
 * Declares what a measurement screen offers to the code that drives a measurement. It has queries
 * for current flags, configuration, settings, OK results, strings and the alert wrapper, and
 * setters for the back and play listeners. It also has calls that update texts, animations,
 * buttons and warnings, and ones that handle leaving the screen or reporting errors. The interface
 * holds no state or behaviour, so each implementation decides how every call is shown.
 */
package de.quavinex.bluetooth1st.view;

import android.app.Activity;
import android.view.View;

import de.quavinex.bluetooth1st.activity.MeasurementsActivity;
import de.quavinex.bluetooth1st.list_items.MeasurementSettingResult;
import de.quavinex.bluetooth1st.list_items.MeasurementsResultListItem;
import de.quavinex.bluetooth1st.measurement.sequence.MeasurementConfiguration;
import de.quavinex.bluetooth1st.measurement.sequence.MeasurementType;
import de.quavinex.bluetooth1st.util.AlertBuilderMod;
import de.quavinex.bluetooth1st.util.AlertWrapper;

import java.util.List;

public interface MeasurementViewHandler {

    boolean getInSichtSTOP();
    boolean getInSingleMeasurement();
    boolean getSichtResult();
    boolean showAlertDialog(AlertBuilderMod alertBuilder);

    Activity getContext();
    MeasurementConfiguration getCurrentlySetMeasurement();
    MeasurementSettingResult getSettings();
    MeasurementsActivity.funkOkResultVal getBeleuOkResult();
    MeasurementsActivity.funkOkResultVal getFunkOkResult();
    MeasurementsActivity.funkOkResultVal getStvoOkResult();
    String getString(int id);
    AlertWrapper getAlertWrapper();
    void setBackRequestedListener(View.OnClickListener onBackRequestedListener);
    void setPlayClickedListener(View.OnClickListener onPlayClickedListener);

    /**
     * Receives the configuration together with the result items, so the layout can be rebuilt from
     * both in one call.
     */
    void changeLayout(MeasurementConfiguration mc, List<MeasurementsResultListItem> results);
    void showResultScreen(List<MeasurementsResultListItem> mil, boolean manSaveResult);
    void setTexts(MeasurementType mt, boolean measurementOk, boolean isMeasured);
    /**
     * Each setTexts overload takes a different number of text lines. All of them take the overall
     * measurementOk and isMeasured flags.
     */
    void setTexts(MeasurementType mt, String line1, boolean measurementOk, boolean isMeasured);
    /**
     * messColor is varargs and may be passed empty.
     */
    void setTexts(MeasurementType mt, String line_VAL, String line_MAX, String line_LIM, boolean measurementOk, boolean isMeasured, int... messColor);
    /**
     * Here line4ok and line5ok mark those two lines separately from the overall measurementOk.
     */
    void setTexts(MeasurementType mt, String line1, String line2, String line3, String line4, boolean line4ok, String line5, boolean line5ok, boolean measurementOk, boolean isMeasured);
    void setGifResource(int[] aGifResourceId);
    void checkProbeBTN();
    void checkAutoRun(MeasurementConfiguration mc);
    void errOptionMessageStop(int messageId);
    void checkCalibrationWarning(String ifValStr, boolean isYesOrError);
    void adjustLayoutAfterDevOptions();
    void warningIdiffLim10mA();

    /**
     * Unlike blockDisableRestoreButtonPlay, this call also receives whether a measurement has been
     * taken.
     */
    void blockButtonPlay(boolean block, boolean isMeasured);
    void blockDisableRestoreButtonPlay(boolean block);

    /**
     * The flag tells the implementation whether the end button triggered the exit; exitViewFinal
     * takes no such flag.
     */
    void exitView(boolean callFromEndButton);
    void exitViewFinal();

    /**
     * Takes ready text plus an explicit disconnect flag, while the two variants below take a
     * string resource ID.
     */
    void onErrorMsg(String message, boolean errDisconnect);

    void onErrorMsgAndDisconnect(int stringID);

    void onErrorMsgNoDisconnect(int stringID);
}
