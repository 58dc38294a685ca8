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

/**
 * What measurement code needs from its screen: state queries, dialogs, texts, layout and button
 * updates, and exit paths.
 */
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
    /**
     * Same signature as Context.getString, so an implementing Activity already provides it.
     */
    String getString(int id);
    AlertWrapper getAlertWrapper();
    void setBackRequestedListener(View.OnClickListener onBackRequestedListener);
    void setPlayClickedListener(View.OnClickListener onPlayClickedListener);

    void changeLayout(MeasurementConfiguration mc, List<MeasurementsResultListItem> results);
    void showResultScreen(List<MeasurementsResultListItem> mil, boolean titelShort);
    void setTexts(MeasurementType mt, boolean save, boolean autoRun);
    void setTexts(MeasurementType mt, String title, boolean save, boolean autoRun);
    /**
     * visitor is varargs and may be passed empty.
     */
    void setTexts(MeasurementType mt, String title, String details, String hint, boolean numbers, boolean rccd, int... visitor);
    void setTexts(MeasurementType mt, String title, String hint0, String hint, String lastSaved, boolean last5, String ganzeMessung, boolean hideInfoButton, boolean hideContactButton, boolean isMeasurementPassed);
    void setGifResource(int[] giResA);
    void checkProbeBTN();
    void checkAutoRun(MeasurementConfiguration mc);
    void errOptionMessageStop(int hinweis);
    void checkCalibrationWarning(String tag, boolean ERR);
    void adjustLayoutAfterDevOptions();
    void warningIdiffLim10mA();

    void blockButtonPlay(boolean gtV, boolean cm);
    void blockDisableRestoreButtonPlay(boolean cm);

    void exitView(boolean showAutoRun);
    void exitViewFinal();

    /**
     * Takes ready message text, while the two variants below take an int id instead.
     */
    void onErrorMsg(String message, boolean inMeasurement);

    void onErrorMsgAndDisconnect(int stringID);

    void onErrorMsgNoDisconnect(int stringID);
}
