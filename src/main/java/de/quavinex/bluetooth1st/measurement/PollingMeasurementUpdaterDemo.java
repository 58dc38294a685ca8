/*
 * Runs a measurement sequence with no device attached: a background thread sleeps 500 ms between
 * passes, then makes up plausible values for the current step or, in manual mode, asks the user
 * for them in a dialog, and pushes them into the matching result holders and the activity. The
 * play button moves the sequence forward on a short-lived worker thread, which resets per-step
 * state and the step clock that the timed demo phases read. Both threads share measurementType,
 * startTime and the sequence, so most holder writes sit between checkEndStep calls that drop a
 * value once its step is no longer current. Pause, update locks and stop are cooperative: the loop
 * sees them only inside checkPaused and checkEndStep. When the sequence runs out, processResult
 * merges the holder results and the activity's check results into the final screen.
 */
package de.quavinex.bluetooth1st.measurement;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.activity.MeasurementsActivity;
import de.quavinex.bluetooth1st.activity.SafetyTestApplication;
import de.quavinex.bluetooth1st.enumerate.AnwTeileType;
import de.quavinex.bluetooth1st.enumerate.ApplianceNormType;
import de.quavinex.bluetooth1st.enumerate.ApplianceProfileType;
import de.quavinex.bluetooth1st.enumerate.MeasurementSettingType;
import de.quavinex.bluetooth1st.enumerate.ProcedureNameType;
import de.quavinex.bluetooth1st.enumerate.RcdIDN;
import de.quavinex.bluetooth1st.list_items.MeasurementSettingResultItem;
import de.quavinex.bluetooth1st.list_items.MeasurementsResultListItem;
import de.quavinex.bluetooth1st.measurement.holder.MeasurementHolder;
import de.quavinex.bluetooth1st.measurement.holder.MeasurementHolder_RCD_FUNK;
import de.quavinex.bluetooth1st.measurement.sequence.MeasurementConfiguration;
import de.quavinex.bluetooth1st.measurement.sequence.MeasurementSequence;
import de.quavinex.bluetooth1st.measurement.sequence.MeasurementType;
import de.quavinex.bluetooth1st.util.AlertBuilderMod;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.MyDigitsKeyListener;
import de.quavinex.bluetooth1st.util.Util;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Serves as both the updater the activity talks to and the Runnable that start() hands to the demo
 * thread, so the same instance is reached from the UI thread, the loop thread and the play worker
 * thread.
 */
public class PollingMeasurementUpdaterDemo implements PollingMeasurementUpdater, Runnable {

    /**
     * Seeded from the clock, so each run produces a different series of jitter values.
     */
    private Random random = new Random(System.currentTimeMillis()); // только для демо режима
    /**
     * Wall-clock moment the current step began, set on construction, on each play advance and on
     * doReset; the timed phases in run() compare the elapsed time against 2000, 3000 and 6000 ms.
     */
    private long startTime;

    private MeasurementHolder measurementHolder;
    private MeasurementsActivity measurementsActivity;
    private MeasurementSequence sequence;
    private MeasurementType measurementType;

    /**
     * Holds a latch while paused and null while running; checkPaused blocks on whatever latch it
     * finds until resume counts it down.
     */
    private AtomicReference<CountDownLatch> pauseLatch = new AtomicReference<>(null);
    /**
     * Guards updateLock_count; updateLock_busy is signalled on every change so a waiting
     * checkPaused can test the count again.
     */
    private final Lock updateLock_lock = new ReentrantLock();
    private Condition updateLock_busy = updateLock_lock.newCondition();
    /**
     * Nesting depth of lockUpdate(Lock) calls, kept between 0 and 100; the loop stalls in
     * checkPaused while it is above zero.
     */
    private int updateLock_count = 0;

    private Thread thread;
    /**
     * Cooperative stop flag; once set, the loop leaves at its next while test or checkEndStep
     * call, and nothing here clears it again.
     */
    private AtomicBoolean stopThread = new AtomicBoolean(false);

    /**
     * Sequence index of the last accepted play press; -1 differs from any non-negative index, so
     * the first press passes the filter in onPlayPressed.
     */
    private int lastPlayIndex = -1;

    /**
     * Both flags are read once in the constructor from the last procedure type and decide whether
     * the option check in run() and the visual-check row in the result list are used.
     */
    private boolean inCalibrationRpe = false;
    private boolean inSingleMeasurement = false;

    private boolean manualMode = false;
    /**
     * Step type for which the manual prompt or a text/question step was last handled; when the
     * current type differs, the run loop treats it as a new step and opens a fresh dialog. doReset
     * clears it so the prompt reappears.
     */
    private MeasurementType lastManualMeasurementType = null;
    /**
     * Count of all ';'-separated segments in the unit spec, including segments without ':' that
     * produce no entry; it sizes the value array so each entry's valInx still fits.
     */
    private int manualModeEntries_max_size;

    /**
     * One value the user must type for a multi-value manual step, parsed from a "title:unit"
     * segment of the holder's unit string.
     */
    private class manualModeEntry {
        public manualModeEntry(String title, String unit, int valInx) {
            this.title = title;
            this.unit = unit;

            this.valInx = valInx;
            this.value = 0.0;
        }

        public String title;
        public String unit;

        /**
         * Position of the source segment within the unit string, used as the slot in the value
         * array once every entry is filled.
         */
        public int valInx;
        public double value;
    }

    /**
     * Index of the entry the dialog is asking for now; analyzeManualInput advances it, and the run
     * loop compares it with lastManualModeEntriesInx to see that the next prompt is due.
     */
    private int manualModeEntriesInx = 0;
    private int lastManualModeEntriesInx = 0;
    /**
     * Null when the current manual step takes a single value, or when parsing failed or the user
     * cancelled; otherwise the ordered list of values still to be collected.
     */
    private List<manualModeEntry> manualModeEntries = null;

    /**
     * Fixed view id given to the manual-input EditText.
     */
    private static final int TEXT_ID = 0;

    /**
     * Builds the default sequence from the activity settings, takes its first item and binds the
     * activity's listeners before the loop thread exists; start() has to be called separately.
     * With an empty sequence it goes straight to stop() and the result screen.
     */
    public PollingMeasurementUpdaterDemo(MeasurementsActivity measurementsActivity) {
        LogDump.d("DemoThread CREATE");
        // Both flags are taken from the procedure type stored in the application before this
        // updater was created.
        inCalibrationRpe = ProcedureNameType.prcCalibrateRpe.equals(SafetyTestApplication.getLastProcedureNameType());
        inSingleMeasurement = ProcedureNameType.prcSingleMeasurement.equals(SafetyTestApplication.getLastProcedureNameType());

        manualMode = SafetyTestApplication.getManualMode();

        // Clears the device info the application kept from earlier runs; serial number and type
        // description are kept in manual mode, and run() later sets the serial to "DEMO" only
        // outside manual mode.
        SafetyTestApplication.setLastDeviceFW("");
        if (!manualMode) {
            SafetyTestApplication.setLastDeviceSN("");
            SafetyTestApplication.setLastDeviceTypeDscr("");
        }
        SafetyTestApplication.setLastDeviceERR("");
        SafetyTestApplication.resetRpe10A_used();
        SafetyTestApplication.setInSingleMeasurement(inSingleMeasurement);

        this.measurementsActivity = measurementsActivity;
        sequence = MeasurementSequence.createDefaultMeasurementSequence(measurementsActivity,
                measurementsActivity.getSettings());
        measurementHolder = new MeasurementHolder(this.measurementsActivity);
        // The true argument to getNextItem is used only for this first fetch; onPlayPressed passes
        // false.
        MeasurementConfiguration currentItem = sequence.getNextItem(true);
        // Registering the listeners here also calls changeLayout for the item just fetched, so the
        // first step is shown without a play press.
        setViewHandler(measurementsActivity);
        startTime = System.currentTimeMillis();

        if (currentItem != null) {
            measurementType = currentItem.getMeasurementType();
            initStepResultHolder();
            // Clearing this makes the first manual pass in run() treat the first step as new and
            // prompt for it.
            lastManualMeasurementType = null;
        } else {
            measurementType = null;
            // No step to run: the stop flag is set first, so a later start() produces a thread
            // that leaves the loop at once, and the result screen is shown right away.
            stop();
            processResult();
        }
    }
    /**
     * Asks the holder for the current measurementType to prepare a new step; types with no holder
     * are skipped.
     */
    private void initStepResultHolder() {
        MeasurementResultHolder resultHolder = measurementHolder.getResultHolder(measurementType);
        if (resultHolder != null) {
            resultHolder.initStep();
        }
    }

    /**
     * Can be called again with a new activity instance; it moves both listeners and every later UI
     * call to that activity and redraws the current step on it.
     */
    @Override
    public void setViewHandler(MeasurementsActivity activity) {
        activity.setPlayClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PollingMeasurementUpdaterDemo.this.onPlayPressed();
            }
        });
        activity.setBackRequestedListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogDump.i("setBackRequestedLst >>PollingMeasurementUpdaterDemo.this.onBackRequested");
                PollingMeasurementUpdaterDemo.this.onBackRequested();
                LogDump.i("setBackRequestedLst <<PollingMeasurementUpdaterDemo.this.onBackRequested");
            }
        });
        // Assigned after the listeners are registered; every later UI call in this class goes
        // through this field.
        this.measurementsActivity = activity;
        MeasurementConfiguration currentItem = sequence.getCurrentItem();
        if (currentItem != null) {
            activity.changeLayout(
                    currentItem,
                    getMeasurementsResultList()
            );
        }
    }

    @Override
    public MeasurementsActivity getViewHandler() {
        return measurementsActivity;
    }

    @Override
    public MeasurementResultHolder getMeasurementResultHolder(MeasurementType measurementType) {
        return measurementHolder != null ? measurementHolder.getResultHolder(measurementType) : null;
    }

    @Override
    public void pause() {
        LogDump.i("DemoThread pausing thread");
        pauseLatch.set(new CountDownLatch(1));
    }

    @Override
    public void resume() {
        LogDump.i("DemoThread resuming thread");
        // Counts down the latch that is current now and then clears the field, so a thread blocked
        // in checkPaused wakes and later passes find no latch.
        CountDownLatch latch = pauseLatch.get();
        if (latch != null) {
            LogDump.i("DemoThread resuming thread countDown");
            latch.countDown();
        }
        pauseLatch.set(null);
    }

    @Override
    public void lockUpdate(LOCK_MODE mode) {
        LogDump.d("DemoThread lockUpdate(" + mode + ")");
        updateLock_lock.lock();

        if (mode == LOCK_MODE.ReleaseAll) {
            updateLock_count = 0;
        } else if (mode == LOCK_MODE.Lock) {
            if (updateLock_count < 100) updateLock_count++;
        } else {
            if (updateLock_count > 0) updateLock_count--;
        }

        LogDump.d("DemoThread lockUpdate = " + updateLock_count);
        // Wakes every waiter in checkPaused so it can test the count again; only waiters that see
        // zero carry on.
        updateLock_busy.signalAll();
        updateLock_lock.unlock();
    }

    @Override
    public void start() {
        LogDump.i("DemoThread starting thread");
        thread = new Thread(this, "PollingMeasurementUpdaterThread");
        thread.start();
    }

    @Override
    public void stopThread() {
        LogDump.d("DemoThread stopping loops");
        stopThread.set(true);
    }

    @Override
    public void stop() {
        stopThread();
        LogDump.i("DemoThread stopping thread");
        if (thread != null) {
            try {
                LogDump.i("stop() >>resume");
                resume();
                LogDump.i("stop() <<resume");
                // run() also sets thread to null when it finishes, so the field is read again
                // before joining.
                if (thread != null && thread.isAlive()) {
                    LogDump.i("stop() >>join");
                    thread.join();
                    LogDump.i("stop() <<join");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            thread = null;
        }
        LogDump.i("stop() stopped");
    }

    /**
     * These four types share one code path: the answer is typed as "OK" or "F" rather than a
     * number, and the demo runs the same timed three-phase cycle for them.
     */
    private boolean isMeasurementType_RCD_FUNK(MeasurementType measurementType) {
        return measurementType == MeasurementType.RCD_FUNK_PE ||
                measurementType == MeasurementType.RCD_FUNK_N ||
                measurementType == MeasurementType.RCD_FUNK_HV ||
                measurementType == MeasurementType.RCD_FUNK_BTN;
    }

    /**
     * Opens the manual-entry dialog for the current step and returns at once; the value is stored
     * later by analyzeManualInput when the user confirms. Captures the activity, type and holder
     * now so the dialog callbacks can tell whether the step changed in the meantime.
     */
    private void getManualValue() {
        final MeasurementsActivity activity = measurementsActivity;
        final MeasurementType measurementType = this.measurementType;

        final MeasurementResultHolder resultHolder = measurementHolder.getResultHolder(measurementType);
        if (resultHolder == null) {
            return;
        }
        MeasurementConfiguration currentItem = sequence.getCurrentItem();
        if (currentItem == null) {
            return;
        }
        String name = activity.getString(currentItem.getTitleResourceId());
        // A unit string with ';' describes several values as "title:unit" segments; for instance
        // "U:V;I:A" leads to two prompts, "<step> - U" in V and then "<step> - I" in A.
        String unitName = isMeasurementType_RCD_FUNK(measurementType) ? "OK / F" : resultHolder.getUnit();

        final MeasurementConfiguration currentItemConst = currentItem;
        if (unitName.contains(";")) {
            // The -1 limit keeps trailing empty segments, so manualModeEntries_max_size counts
            // every separator.
            String[] unitStrings = unitName.split(";", -1);
            if (unitStrings.length < 1) {
                manualModeEntries = null;
                return;
            }

            // The entry list is built only on the first prompt for a step; later prompts for the
            // same step reuse it and read the entry at manualModeEntriesInx.
            if (manualModeEntries == null) {
                manualModeEntriesInx = 0;
                manualModeEntries = new ArrayList<manualModeEntry>();
                manualModeEntries_max_size = unitStrings.length;
                String[] entry;
                for (int i = 0; i < unitStrings.length; i++) {
                    // Segments without ':' add no entry but still take up an index, so for
                    // "U:V;x;I:A" the entries get valInx 0 and 2 and max size is 3.
                    if (unitStrings[i].contains(":")) {
                        entry = unitStrings[i].split(":");
                        // A segment with more than one ':' cancels the whole spec: entries are
                        // dropped and no dialog is shown for this pass.
                        if (entry.length != 2) {
                            manualModeEntries = null;
                            return;
                        }

                        manualModeEntry mEntry = new manualModeEntry(entry[0], entry[1], i);
                        manualModeEntries.add(mEntry);
                    }
                }

                if (manualModeEntries.size() == 0) {
                    manualModeEntries = null;
                    return;
                }
            }

            name = name + " - " + manualModeEntries.get(manualModeEntriesInx).title;
            unitName = manualModeEntries.get(manualModeEntriesInx).unit;
        }

        final String nameConst = name;
        final String unitNameConst = unitName;
        AlertBuilderMod alertDialogBuilder = new AlertBuilderMod(activity);
        // The localized prompt's "##" marker is replaced with the unit, and the step name is put
        // on the line above it.
        alertDialogBuilder.setMessage("\n" + nameConst + "\n" + activity.getString(R.string.enter_manual_value).replace("##", unitNameConst));
        alertDialogBuilder.setCancelable(false);

        final EditText input = new EditText(activity);
        input.setId(TEXT_ID);
        // RCD_FUNK types take free text so "OK" or "F" can be typed; all other types get a digit
        // key listener in NUM_MODE_VAL mode on top of the text input type.
        if (isMeasurementType_RCD_FUNK(measurementType)) {
            input.setInputType(
                    InputType.TYPE_CLASS_TEXT);
        } else {
            input.setInputType(InputType.TYPE_CLASS_TEXT);
            input.setKeyListener(new MyDigitsKeyListener(MyDigitsKeyListener.numMode.NUM_MODE_VAL));
        }
        input.append("");
        input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        alertDialogBuilder.addView(input);

        alertDialogBuilder.setNegativeButton(measurementsActivity.getString(R.string.strCANCEL), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                LogDump.i("[CANCEL]");
                manualModeEntries = null;
                measurementsActivity.doAlertWrapperDialogDismiss();
            }
        });
        // The OK button gets a null listener here; the real one is attached after the dialog is
        // shown, so the dialog closes only when analyzeManualInput accepts the input.
        alertDialogBuilder.setPositiveButton(activity.getText(R.string.strOK), null);

        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Asks for the soft keyboard to stay visible while the field has focus; it has no
                // effect if the wrapper holds no dialog.
                if (hasFocus == true) {
                    final AlertDialog dialog = measurementsActivity.getAlertWrapperDialog();
                    if (dialog != null) {
                        if (dialog.getWindow() != null) {
                            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        }
                    }
                }
            }
        });
        alertDialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                LogDump.i("DLG END");
                Util.hideKeyboard(measurementsActivity);
            }
        });

        // Dialog creation and button wiring must happen on the UI thread, while this method is
        // called from the loop thread.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // Button and editor listeners are attached only if the wrapper reports that it
                // started the dialog and then returns one.
                if (measurementsActivity.alertWrapperStart(alertDialogBuilder)) {
                    AlertDialog dialog = measurementsActivity.getAlertWrapperDialog();

                    if (dialog != null) {
                        final AlertDialog dialog2 = dialog;

                        measurementsActivity.getAlertWrapperButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                LogDump.i("[YES]");
                                if (analyzeManualInput(input, currentItemConst, measurementType, resultHolder)) {
                                    measurementsActivity.doAlertWrapperDialogDismiss();
                                }
                            }
                        });

                        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                // The Done key runs the same check as OK; the dismiss is posted to
                                // the main looper instead of being done inside the editor
                                // callback. Returning false leaves the key event to the default
                                // handling.
                                if (actionId == EditorInfo.IME_ACTION_DONE) {
                                    if (analyzeManualInput(input, currentItemConst, measurementType, resultHolder)) {
                                        new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                dialog2.dismiss();
                                            }
                                        });
                                    }
                                }
                                return false;
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Returns true when the dialog may close and false to keep it open. A true result without
     * storing anything is given when the step type, its holder or the current sequence item no
     * longer matches what the dialog was opened for, so late answers are thrown away.
     */
    private boolean analyzeManualInput(EditText inpText, MeasurementConfiguration measurementConfiguration, MeasurementType measurementType, MeasurementResultHolder resultHolder) {

        if (!measurementType.equals(this.measurementType)) {
            return true;
        }
        final MeasurementResultHolder resultHolder2 = measurementHolder.getResultHolder(this.measurementType);
        if (resultHolder2 == null || !resultHolder2.equals(resultHolder)) {
            return true;
        }
        final MeasurementConfiguration currentItem = sequence.getCurrentItem();
        if (currentItem == null || !currentItem.equals(measurementConfiguration)) {
            return true;
        }

        Double value = null;
        // Util.getFixInputText supplies the raw text before the clean-up noted here.
        String lastInput = Util.getFixInputText(inpText).replace(" ", "").replace(",", "."); // убрать пробелы, запятые -> точки

        LogDump.i("man.val input = <" + lastInput + ">");

        // Empty input keeps the dialog open with no toast.
        if (lastInput.length() > 0) {
            if (isMeasurementType_RCD_FUNK(this.measurementType)) {
                // "ok" maps to 1.0 and "f" to 0.0, ignoring case; any other text leaves value null
                // and is rejected below.
                if (lastInput.trim().compareToIgnoreCase("ok") == 0) {
                    value = 1.0;
                } else if (lastInput.trim().compareToIgnoreCase("f") == 0) {
                    value = 0.0;
                }
            } else {
                // Parse errors are swallowed on purpose: value stays null and falls into the range
                // check.
                try {
                    value = Double.parseDouble(lastInput);
                } catch (Exception e) {
                }
            }

            // Accepted range is 0 inclusive up to 100000 exclusive; -1, 100000 and NaN fail and
            // show a toast while the dialog stays open.
            if (value == null || !(value >= 0 && value < 100000)) {
                Util.makeLogToast(measurementsActivity,
                        measurementsActivity.getString(R.string.setting_val_err),
                        Toast.LENGTH_SHORT).show();

                return false;
            }

            if (manualModeEntries != null) {
                manualModeEntries.get(manualModeEntriesInx).value = value;
                // Each accepted entry moves the index on and closes the dialog; the run loop then
                // sees the changed index and opens the prompt for the next entry.
                manualModeEntriesInx++;

                int size = manualModeEntries.size();
                if (manualModeEntriesInx >= size) {
                    // Values go to the slot of their original segment; slots of segments without
                    // ':' stay 0.0.
                    double val[] = new double[manualModeEntries_max_size];

                    for (manualModeEntry item : manualModeEntries) {
                        if (item.valInx < manualModeEntries_max_size) {
                            val[item.valInx] = item.value;
                        }
                    }

                    // FUNKZ needs at least five slots: the first four are fed one per ZANGE_SEL
                    // (I1, I2, I3, Id), each paired with the shared value in slot 4. For example
                    // val = {1,2,3,4,230} stores 1 under I1 and 4 under Id, each with 230.
                    if (this.measurementType == MeasurementType.FUNKZ) {
                        for (int i = 0; i < 4; i++) {
                            SafetyTestApplication.setZange(i == 0 ? SafetyTestApplication.ZANGE_SEL.ZANGE_I1 :
                                    i == 1 ? SafetyTestApplication.ZANGE_SEL.ZANGE_I2 :
                                            i == 2 ? SafetyTestApplication.ZANGE_SEL.ZANGE_I3 :
                                                    SafetyTestApplication.ZANGE_SEL.ZANGE_Id
                            );
                            measurementHolder.getMess_FUNKZ().updateValues(new Double(0.0), val[i], val[4]);
                        }
                    } else if (this.measurementType == MeasurementType.FUNK) {
                        // The three-phase form reads eleven slots, grouped as three arrays of
                        // three followed by two scalars; the single-phase form reads five.
                        if (SafetyTestApplication.isSelectedMeterType3PHASE()) {
                            measurementHolder.getMess_FUNK().updateValues(
                                    new Double[]{val[0], val[1], val[2]},
                                    new Double[]{val[3], val[4], val[5]},
                                    new Double[]{val[6], val[7], val[8]},
                                    val[9], val[10]);
                        } else {
                            measurementHolder.getMess_FUNK().updateValues(val[0], val[1], val[2], val[3], val[4]);
                        }
                    } else {
                        // Other multi-value types close the dialog without storing the collected
                        // values.
                        return true;
                    }

                    if (checkEndStep(this.measurementType, true)) {
                        return true;
                    }

                    // Only redraws if checkEndStep found the step still current after the update.
                    resultHolder2.updateViewHandler(measurementsActivity);
                }
            } else {
                // Single-value steps: IB_SSQ, the RCD types and the generic case each store
                // through a different holder call, then redraw unless the step ended meanwhile.
                if (this.measurementType == MeasurementType.IB_SSQ) {
                    measurementHolder.getMess_IB_SSQ().updateVal(value, false);
                    if (checkEndStep(this.measurementType, true)) {
                        return true;
                    }
                    resultHolder2.updateViewHandler(measurementsActivity);
                } else if (isMeasurementType_RCD_FUNK(this.measurementType)) {
                    // value is 1.0 or 0.0 here, so anything but "ok" is recorded as testF.
                    resultHolder2.updateResultRCD(value == 1 ? TestStatus_RCD.testStatusVal.testOK : TestStatus_RCD.testStatusVal.testF);
                    if (checkEndStep(this.measurementType, true)) {
                        return true;
                    }
                    resultHolder2.updateViewHandler(measurementsActivity, measurementType);
                } else if (this.measurementType == MeasurementType.RCD_FUNK_DU) {
                    resultHolder2.updateResultRCD(TestStatus_RCD.testStatusVal.msgMeasuring, value);
                    if (checkEndStep(this.measurementType, true)) {
                        return true;
                    }
                    resultHolder2.updateViewHandler(measurementsActivity, measurementType);
                } else if (this.measurementType == MeasurementType.RCD_AC_I ||
                        this.measurementType == MeasurementType.RCD_USV_AC_I ||
                        this.measurementType == MeasurementType.RCD_DC_I ||
                        this.measurementType == MeasurementType.RCD_AC_T ||
                        this.measurementType == MeasurementType.RCD_USV_AC_T ||
                        this.measurementType == MeasurementType.RCD_DC_T) {
                    resultHolder2.updateResultRCD(TestStatus_RCD.testStatusVal.testOK, value);
                    if (checkEndStep(this.measurementType, true)) {
                        return true;
                    }
                    resultHolder2.updateViewHandler(measurementsActivity);
                } else {
                    // All remaining types take the plain updateVal path shared with the demo
                    // values.
                    updateVal_ViewHandler_CheckEndStep(this.measurementType, resultHolder2, value, true);
                }
            }

            return true;
        }

        return false;
    }


    @Override
    public void run() {

        // Only the automatic demo pretends to connect: it reports serial "DEMO" and waits 2 s;
        // manual mode starts at once.
        if (!manualMode) {
            SafetyTestApplication.setLastDeviceSN("DEMO");
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Outside calibration, a non-zero option code from the sequence and settings makes the
        // activity show the option error, and the thread ends before any step runs.
        if (!inCalibrationRpe) {
            int optMsg = SafetyTestApplication.getOptMsg(sequence, measurementsActivity.getSettings());
            if (optMsg != 0) {
                LogDump.d("Bluetooth opt err");
                measurementsActivity.errOptionMessageStop(optMsg);
                thread = null;
                return;
            }

            measurementsActivity.adjustLayoutAfterDevOptions();
        }

        try {
            String dbg_msg = "";

            while (!stopThread.get()) {
                // Returns true only when an await was interrupted; a plain pause just blocks here
                // until resume.
                if (checkPaused(false)) {
                    break;
                }

                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Snapshot of the step at the start of the pass; checkAutoRun below runs only if
                // the step is still the same afterwards.
                MeasurementConfiguration currentItemBeg = sequence.getCurrentItem();
                String dbg_msg_new = (manualMode ? "manual " : "") + "demo measurementType=" + measurementType;
                // Logs the step description only when it changes, not every 500 ms.
                if (!dbg_msg.equals(dbg_msg_new)) {
                    dbg_msg = dbg_msg_new;
                    LogDump.SPEC_DEBUG_DUMP_NO_REPEAT(dbg_msg);
                }
                if (measurementType.isTypeCheck()) {
                    measurementsActivity.showButtonPlay(true);
                }

                // break step: Schritt beendet, weiter mit dem nächsten Durchlauf ohne checkAutoRun
                step:
                {
                    // Text, question and manual-check steps produce no values here; they are
                    // handled by the activity, and this branch only records the type. Because it
                    // comes before the manualMode branch, these steps never open the manual
                    // dialog.
                    if (measurementType.isTypeText() || measurementType.isTypeQST() || measurementType.isTypeMAN()) {
                        lastManualMeasurementType = measurementType;
                        if (measurementType == MeasurementType.UMP)
                            SafetyTestApplication.setJsonUmpolungUsed(true);
                    } else if (manualMode) {
                        // The entry list is read into a local once, because the dialog callbacks
                        // can replace or clear the field while this pass runs.
                        List<manualModeEntry> entries = manualModeEntries;
                        if (!measurementType.equals(lastManualMeasurementType)) {
                            lastManualMeasurementType = measurementType;
                            manualModeEntries = null;
                            lastManualModeEntriesInx = 0;

                            getManualValue();
                        } else if (entries != null && manualModeEntriesInx < entries.size()) {
                            if (manualModeEntriesInx != lastManualModeEntriesInx) {
                                lastManualModeEntriesInx = manualModeEntriesInx;
                                getManualValue();
                            } else {
                                measurementsActivity.getAlertWrapperDialog();
                            }
                        } else {
                            measurementsActivity.getAlertWrapperDialog();
                        }
                    } else if (measurementType == MeasurementType.RPE) {
                        measurementsActivity.checkCalibrationWarning(null, false);

                        boolean doUpd = true;
                        double val;
                        // For the first 2 s of a step outside the Verl profile, a fixed 4.1 is
                        // shown with doUpd false, so the holder's value is left alone and only the
                        // view is refreshed; after that values fall in [0.05, 0.055) for norm
                        // 62353 and [0.08, 0.09) otherwise.
                        if (SafetyTestApplication.getLastProcedureNameType().isProfileType(ApplianceProfileType.PROFILE_Verl) == false &&
                                System.currentTimeMillis() - startTime <= 2000) {
                            val = 4.1;
                            doUpd = false;
                        } else {
                            val = SafetyTestApplication.getLastProcedureNameType().isNormType(ApplianceNormType.NORM_62353) ?
                                    0.05 + random.nextDouble() * 0.005 : 0.08 + random.nextDouble() * 0.01;
                        }

                        updateVal_ViewHandler_CheckEndStep(measurementType, measurementHolder.getMess_RPE(), val, doUpd);
                    } else if (measurementType == MeasurementType.RPE_MORE) {
                        measurementsActivity.checkCalibrationWarning(null, false);

                        boolean doUpd = true;
                        double val;
                        // Same 2 s start as RPE but with no profile check, then [0.08, 0.09).
                        if (System.currentTimeMillis() - startTime <= 2000) {
                            val = 4.1;
                            doUpd = false;
                        } else {
                            val = 0.08 + random.nextDouble() * 0.01;
                        }

                        updateVal_ViewHandler_CheckEndStep(measurementType, measurementHolder.getMess_RPE_MORE(), val, doUpd);
                    } else if (measurementType == MeasurementType.RISO_LN_PE) {
                        boolean doUpd = true;
                        double val;
                        if (System.currentTimeMillis() - startTime <= 2000) {
                            val = 0;
                            doUpd = false;
                        } else {
                            // The ternary binds before the addition: EuP users get exactly 20,
                            // everyone else 5 plus up to 0.1.
                            val = SafetyTestApplication.isUserEuP() ? 20 : 5 + random.nextDouble() * 0.1;
                        }

                        updateVal_ViewHandler_CheckEndStep(measurementType, measurementHolder.getMess_RISO_LN_PE(), val, doUpd);
                    } else if (measurementType == MeasurementType.RISO_LN_S) {
                        double val;
                        // For norm 62353 the value is fixed and depends only on the ANW_TEILE
                        // setting: 70.0 for BF or CF, 20.0 for anything else or a missing setting.
                        if (SafetyTestApplication.getLastProcedureNameType().isNormType(ApplianceNormType.NORM_62353)) {
                            MeasurementSettingResultItem settingItem = measurementsActivity.getSettings().get(MeasurementSettingType.ANW_TEILE);
                            val = settingItem != null &&
                                    (AnwTeileType.ANW_TEILE_BF.equals(settingItem.getSingleResult()) ||
                                            AnwTeileType.ANW_TEILE_CF.equals(settingItem.getSingleResult())) ? 70.0 : 20.0;
                        } else {
                            val = SafetyTestApplication.isUserEuP() ? 20 : 8 + random.nextDouble() * 0.1;
                        }

                        updateVal_ViewHandler_CheckEndStep(measurementType, measurementHolder.getMess_RISO_LN_S(), val, true);
                    } else if (measurementType == MeasurementType.RISO_S_PE) {
                        double val = SafetyTestApplication.isUserEuP() ? 20 : 2 + random.nextDouble() * 0.1;
                        updateVal_ViewHandler_CheckEndStep(measurementType, measurementHolder.getMess_RISO_S_PE(), val, true);
                    } else if (measurementType == MeasurementType.RISO_SSQ_PE) {
                        boolean doUpd = true;
                        double val;
                        if (System.currentTimeMillis() - startTime <= 2000) {
                            val = 0;
                            doUpd = false;
                        } else {
                            val = SafetyTestApplication.isUserEuP() ? 20 : 5 + random.nextDouble() * 0.1;
                        }

                        updateVal_ViewHandler_CheckEndStep(measurementType, measurementHolder.getMess_RISO_SSQ_PE(), val, doUpd);
                    } else if (measurementType == MeasurementType.RISO_LN_SSQ) {
                        boolean doUpd = true;
                        double val;
                        if (System.currentTimeMillis() - startTime <= 2000) {
                            val = 0;
                            doUpd = false;
                        } else {
                            val = SafetyTestApplication.isUserEuP() ? 20 : 8 + random.nextDouble() * 0.1;
                        }

                        updateVal_ViewHandler_CheckEndStep(measurementType, measurementHolder.getMess_RISO_LN_SSQ(), val, doUpd);
                    } else if (measurementType == MeasurementType.RISO_RCD) {
                        double val = SafetyTestApplication.isUserEuP() ? 20 : 1.5 + random.nextDouble() * 0.1;

                        updateVal_ViewHandler_CheckEndStep(measurementType, measurementHolder.getMess_RISO_RCD(), val, true);
                    } else if (measurementType == MeasurementType.IB) {
                        double val = 0.05 + random.nextDouble() * 0.01;

                        updateVal_ViewHandler_CheckEndStep(measurementType, measurementHolder.getMess_IB(), val, true);
                    } else if (measurementType == MeasurementType.IB_SSQ) {

                        // IB_SSQ calls updateVal with a second argument of false, so it does not
                        // go through the shared helper; the step checks before and after keep the
                        // same bracketing.
                        double v = 2 + random.nextDouble() * 0.01;

                        if (checkEndStep(measurementType, true)) {
                            break step;
                        }
                        measurementHolder.getMess_IB_SSQ().updateVal(v, false);
                        if (checkEndStep(measurementType, true)) {
                            break step;
                        }
                        measurementHolder.getMess_IB_SSQ().updateViewHandler(measurementsActivity);

                    } else if (measurementType == MeasurementType.IDIFF) {
                        double val = 2.0 + random.nextDouble() * 0.1;

                        updateVal_ViewHandler_CheckEndStep(measurementType, measurementHolder.getMess_IDIFF(), val, true);
                    } else if (measurementType == MeasurementType.EAWNAT) {
                        double val = 0.04 + random.nextDouble() * 0.01;

                        updateVal_ViewHandler_CheckEndStep(measurementType, measurementHolder.getMess_EAWNAT(), val, true);
                    } else if (measurementType == MeasurementType.FUNK) {

                        // Power is the product of the jittered voltage and current, e.g. 231.0 ×
                        // 3.05 ≈ 704.6.
                        double valU = 230.0 + random.nextDouble() * 2;
                        double valI = 3.0 + random.nextDouble() * 0.1;
                        double valPau = valU * valI;
                        double valCos = 0.05 + random.nextDouble() * 0.01;
                        // Outside single measurement: EuP gives [0.9, 0.93), norm 62353 [0.3,
                        // 0.33), others [2.0, 2.1); single measurement always uses [2.0, 2.1).
                        double valTi = !inSingleMeasurement ?
                                SafetyTestApplication.isUserEuP() ?
                                        0.9 + random.nextDouble() * 0.03 :
                                        SafetyTestApplication.getLastProcedureNameType().isNormType(ApplianceNormType.NORM_62353) ?
                                                0.3 + random.nextDouble() * 0.03 :
                                                2.0 + random.nextDouble() * 0.1 :
                                2.0 + random.nextDouble() * 0.1;

                        if (checkEndStep(measurementType, true)) {
                            break step;
                        }
                        if (SafetyTestApplication.isSelectedMeterType3PHASE()) {
                            measurementHolder.getMess_FUNK().updateValues(
                                    new Double[]{valU + 0, valU + 1, valU + 2},
                                    new Double[]{valI + 0, valI + 1, valI + 2},
                                    new Double[]{valPau + 0, valPau + 1, valPau + 2},
                                    valCos, valTi);
                        } else {
                            measurementHolder.getMess_FUNK().updateValues(valU, valI, valPau, valCos, valTi);
                        }
                        if (checkEndStep(measurementType, true)) {
                            break step;
                        }
                        measurementHolder.getMess_FUNK().updateViewHandler(measurementsActivity);

                    } else if (measurementType == MeasurementType.FUNKZ) {
                        if (checkEndStep(measurementType, true)) {
                            break step;
                        }

                        SafetyTestApplication.ZANGE_SEL zange = SafetyTestApplication.getZange();
                        double valCos = 0.1 + random.nextDouble() * 0.01;
                        double valU = 230.0 + random.nextDouble() * 2;
                        // The ZANGE_Id selection gets a value in [0.3, 0.35); every other
                        // selection gets [3.0, 3.1).
                        double valRPE = zange == SafetyTestApplication.ZANGE_SEL.ZANGE_Id ? 0.3 + random.nextDouble() * 0.05 : 3.0 + random.nextDouble() * 0.1;

                        measurementHolder.getMess_FUNKZ().updateValues(valU, valRPE, valCos);
                        if (checkEndStep(measurementType, true)) {
                            break step;
                        }
                        measurementHolder.getMess_FUNKZ().updateViewHandler(measurementsActivity);

                    } else if (measurementType == MeasurementType.CHECK_OFF_BEFORE_MAINS) {
                        // Stays one above the limit for the first 2 s, so checkOffBeforeMains
                        // shows the "not off" state, then drops one below it and the check passes.
                        double val = SafetyTestApplication.IER_limit_ON_OFF() + 1;
                        if (System.currentTimeMillis() - startTime > 2000) {
                            val = SafetyTestApplication.IER_limit_ON_OFF() - 1;
                        }
                        checkOffBeforeMains(val);

                    } else if (measurementType == MeasurementType.CHECK_ON_BEFORE_RISO) {
                        // The reverse of the OFF check: one below the limit at first (fails), one
                        // above after 2 s (passes).
                        double val = SafetyTestApplication.IER_limit_ON_OFF() - 1;
                        if (System.currentTimeMillis() - startTime > 2000) {
                            val = SafetyTestApplication.IER_limit_ON_OFF() + 1;
                        }
                        checkOnBeforeRiso(val);

                    } else if (measurementType == MeasurementType.CHECK_SOCKETS_SE3) {
                        // False for the first 2 s of the step, true afterwards.
                        boolean val = System.currentTimeMillis() - startTime > 2000;
                        checkSocketsSE3(val);

                    } else if (measurementType == MeasurementType.USO) {
                        double val = 7 + random.nextDouble() * 0.2;

                        updateVal_ViewHandler_CheckEndStep(measurementType, measurementHolder.getMess_USO(), val, true);
                    } else if (measurementType == MeasurementType.U0Trms) {
                        // Uses the LEER_VOLT setting if it holds an Integer, otherwise 10, raised
                        // to at least 10. Values of 100 and above get a little jitter taken off,
                        // smaller ones get it added: a setting of 230 gives (229.8, 230], a
                        // setting of 5 gives [10, 10.2).
                        MeasurementSettingResultItem settingItem = measurementsActivity.getSettings().get(MeasurementSettingType.LEER_VOLT);
                        double voltStep = settingItem != null && settingItem.getSingleResult() instanceof Integer ? (Integer) settingItem.getSingleResult() : 10.0;
                        if (voltStep < 10.0) {
                            voltStep = 10.0;
                        }
                        if (voltStep >= 100.0) {
                            voltStep -= random.nextDouble() * 0.2;
                        } else {
                            voltStep += random.nextDouble() * 0.2;
                        }

                        updateVal_ViewHandler_CheckEndStep(measurementType, measurementHolder.getMess_U0Trms(), voltStep, true);
                    } else if (measurementType == MeasurementType.U0Peak) {
                        // Same derivation as U0Trms, written to the U0Peak holder.
                        MeasurementSettingResultItem settingItem = measurementsActivity.getSettings().get(MeasurementSettingType.LEER_VOLT);
                        double voltStep = settingItem != null && settingItem.getSingleResult() instanceof Integer ? (Integer) settingItem.getSingleResult() : 10.0;
                        if (voltStep < 10.0) {
                            voltStep = 10.0;
                        }
                        if (voltStep >= 100.0) {
                            voltStep -= random.nextDouble() * 0.2;
                        } else {
                            voltStep += random.nextDouble() * 0.2;
                        }

                        updateVal_ViewHandler_CheckEndStep(measurementType, measurementHolder.getMess_U0Peak(), voltStep, true);
                    } else if (measurementType == MeasurementType.UMP) {
                        SafetyTestApplication.setJsonUmpolungUsed(true);

                        // This local shadows the startTime field, so the 1 s window counts from
                        // this pass and the step clock is untouched.
                        long startTime = System.currentTimeMillis();

                        // Polls the step every 200 ms for up to about a second and stops early
                        // when the step ends; an interrupted sleep here goes to the outer catch
                        // and ends the thread.
                        while (System.currentTimeMillis() - startTime < 1000) {
                            if (!checkEndStep(measurementType, true)) {
                                Thread.sleep(200);
                            } else {
                                break;
                            }
                        }
                    } else if (measurementType == MeasurementType.VERDR) {
                        double val = 0.2 + random.nextDouble() * 0.01;

                        updateVal_ViewHandler_CheckEndStep(measurementType, measurementHolder.getMess_VERDR(), val, true);
                    } else if (measurementType == MeasurementType.USB) {
                        double val = 5.0 + random.nextDouble() * 0.2;

                        updateVal_ViewHandler_CheckEndStep(measurementType, measurementHolder.getMess_USB(), val, true);
                    } else if (measurementType == MeasurementType.U12V) {
                        double val = 12.0 + random.nextDouble() * 0.2;

                        updateVal_ViewHandler_CheckEndStep(measurementType, measurementHolder.getMess_U12V(), val, true);
                    } else if (measurementType == MeasurementType.RPE_Chassis) {
                        double val = 0.2 + random.nextDouble() * 0.01;

                        updateVal_ViewHandler_CheckEndStep(measurementType, measurementHolder.getMess_RPE_Chassis(), val, true);
                    } else if (measurementType == MeasurementType.RPE_Outside) {
                        double val = 0.2 + random.nextDouble() * 0.01;

                        updateVal_ViewHandler_CheckEndStep(measurementType, measurementHolder.getMess_RPE_Outside(), val, true);
                    } else if (measurementType == MeasurementType.RPE_Inside) {
                        double val = 0.2 + random.nextDouble() * 0.01;

                        updateVal_ViewHandler_CheckEndStep(measurementType, measurementHolder.getMess_RPE_Inside(), val, true);
                    } else if (measurementType == MeasurementType.RPE_Dose) {
                        double val = 0.2 + random.nextDouble() * 0.01;

                        updateVal_ViewHandler_CheckEndStep(measurementType, measurementHolder.getMess_RPE_Dose(), val, true);
                    } else if (measurementType == MeasurementType.RPE_Dose_USV) {
                        double val = 0.2 + random.nextDouble() * 0.01;

                        updateVal_ViewHandler_CheckEndStep(measurementType, measurementHolder.getMess_RPE_Dose_USV(), val, true);
                    } else if (measurementType == MeasurementType.RPE_Loop) {
                        double val = 0.2 + random.nextDouble() * 0.01;

                        updateVal_ViewHandler_CheckEndStep(measurementType, measurementHolder.getMess_RPE_Loop(), val, true);
                    } else if (measurementType == MeasurementType.IEA) {
                        double val = SafetyTestApplication.getLastProcedureNameType().isNormType(ApplianceNormType.NORM_62353) ?
                                0.4 + random.nextDouble() * 0.01 : 2.3 + random.nextDouble() * 0.01;

                        updateVal_ViewHandler_CheckEndStep(measurementType, measurementHolder.getMess_IEA(), val, true);
                    } else if (isMeasurementType_RCD_FUNK(measurementType)) {
                        // Picks the holder for the type; anything not PE, N or BTN is treated as
                        // HV.
                        MeasurementHolder_RCD_FUNK RCD_FUNK =
                                measurementType.equals(MeasurementType.RCD_FUNK_PE) ? measurementHolder.getMess_RCD_FUNK_PE() :
                                        measurementType.equals(MeasurementType.RCD_FUNK_N) ? measurementHolder.getMess_RCD_FUNK_N() :
                                                measurementType.equals(MeasurementType.RCD_FUNK_BTN) ? measurementHolder.getMess_RCD_FUNK_BTN() :
                                                        measurementHolder.getMess_RCD_FUNK_HV();
                        // Three timed phases from the step start: under 3 s the play button is
                        // blocked and a switch-on message shows, from 3 to 6 s the result is
                        // pending, and after that the test is reported OK. Each holder write sits
                        // between step checks.
                        if (System.currentTimeMillis() - startTime < 3000) {
                            measurementsActivity.blockButtonPlay(true, false);
                            measurementsActivity.setGifResource(new int[]{this.measurementType.equals(MeasurementType.RCD_FUNK_HV) ? R.drawable.sch_rcd_on_hv : R.drawable.sch_rcd_on});

                            if (checkEndStep(measurementType, true)) {
                                break step;
                            }
                            RCD_FUNK.updateResultRCD(TestStatus_RCD.testStatusVal.msgToSwitchON);
                            if (checkEndStep(measurementType, true)) {
                                break step;
                            }
                            RCD_FUNK.updateViewHandler(measurementsActivity, measurementType);

                        } else if (System.currentTimeMillis() - startTime < 6000) {
                            measurementsActivity.blockButtonPlay(false, false);
                            measurementsActivity.setGifResource(new int[]{this.measurementType.equals(MeasurementType.RCD_FUNK_HV) ? R.drawable.sch_rcd_btn_hv :
                                    this.measurementType.equals(MeasurementType.RCD_FUNK_BTN) ? R.drawable.sch_rcd_btn : R.drawable.sch_rcd_on_ok});

                            if (checkEndStep(measurementType, true)) {
                                break step;
                            }
                            RCD_FUNK.updateResultRCD(TestStatus_RCD.testStatusVal.msgPending);
                            if (checkEndStep(measurementType, true)) {
                                break step;
                            }
                            RCD_FUNK.updateViewHandler(measurementsActivity, measurementType);

                        } else {
                            // The blockButtonPlay arguments differ in each phase; their meaning is
                            // defined by the activity.
                            measurementsActivity.blockButtonPlay(false, true);
                            measurementsActivity.setGifResource(new int[]{R.drawable.sch_rcd_off});

                            if (checkEndStep(measurementType, true)) {
                                break step;
                            }
                            RCD_FUNK.updateResultRCD(TestStatus_RCD.testStatusVal.testOK);
                            if (checkEndStep(measurementType, true)) {
                                break step;
                            }
                            RCD_FUNK.updateViewHandler(measurementsActivity, measurementType);

                        }
                    } else if (measurementType == MeasurementType.RCD_FUNK_DU) {
                        // For the first 2 s a switch-on message is shown, after that measuring
                        // values in [0.05, 0.055).
                        if (System.currentTimeMillis() - startTime < 2000) {
                            if (checkEndStep(measurementType, true)) {
                                break step;
                            }
                            measurementHolder.getMess_RCD_FUNK_DU().updateResultRCD(TestStatus_RCD.testStatusVal.msgToSwitchON);

                        } else {
                            double val = 0.05 + random.nextDouble() * 0.005;

                            if (checkEndStep(measurementType, true)) {
                                break step;
                            }
                            measurementHolder.getMess_RCD_FUNK_DU().updateResultRCD(TestStatus_RCD.testStatusVal.msgMeasuring, val);

                        }
                        if (checkEndStep(measurementType, true)) {
                            break step;
                        }
                        measurementHolder.getMess_RCD_FUNK_DU().updateViewHandler(measurementsActivity, measurementType);

                    } else if (measurementType == MeasurementType.RCD_AC_I ||
                            measurementType == MeasurementType.RCD_USV_AC_I ||
                            measurementType == MeasurementType.RCD_DC_I ||
                            measurementType == MeasurementType.RCD_AC_T ||
                            measurementType == MeasurementType.RCD_USV_AC_T ||
                            measurementType == MeasurementType.RCD_DC_T) {
                        // Chooses the holder for the six RCD trip types; any type not matched
                        // earlier in the chain falls to RCD_DC_T.
                        MeasurementResultHolder r = measurementType.equals(MeasurementType.RCD_AC_I) ? measurementHolder.getMess_RCD_AC_I() :
                                measurementType.equals(MeasurementType.RCD_USV_AC_I) ? measurementHolder.getMess_RCD_USV_AC_I() :
                                        measurementType.equals(MeasurementType.RCD_DC_I) ? measurementHolder.getMess_RCD_DC_I() :
                                                measurementType.equals(MeasurementType.RCD_AC_T) ? measurementHolder.getMess_RCD_AC_T() :
                                                        measurementType.equals(MeasurementType.RCD_USV_AC_T) ? measurementHolder.getMess_RCD_USV_AC_T() :
                                                                measurementHolder.getMess_RCD_DC_T();

                        if (System.currentTimeMillis() - startTime < 3000) {
                            measurementsActivity.blockButtonPlay(true, false);
                            measurementsActivity.setGifResource(new int[]{R.drawable.sch_rcd_on});

                            if (checkEndStep(measurementType, true)) {
                                break step;
                            }
                            r.updateResultRCD(TestStatus_RCD.testStatusVal.msgToSwitchON);
                            if (checkEndStep(measurementType, true)) {
                                break step;
                            }
                            r.updateViewHandler(measurementsActivity, measurementType);

                        } else if (System.currentTimeMillis() - startTime < 6000) {
                            measurementsActivity.blockButtonPlay(false, false);
                            measurementsActivity.setGifResource(new int[]{R.drawable.sch_rcd_on_ok});

                            if (checkEndStep(measurementType, true)) {
                                break step;
                            }
                            r.updateResultRCD(TestStatus_RCD.testStatusVal.msgPending);
                            if (checkEndStep(measurementType, true)) {
                                break step;
                            }
                            r.updateViewHandler(measurementsActivity, measurementType);

                        } else {
                            measurementsActivity.setGifResource(new int[]{R.drawable.sch_rcd_off});
                            measurementsActivity.blockButtonPlay(false, true);
                            // The final value of the current-type steps is 0.6 times the iValue
                            // found for the RCD settings (an iValue of 30 gives 18.0); the
                            // time-type steps use a fixed 18.0.
                            double value = this.measurementType == MeasurementType.RCD_AC_I ||
                                    this.measurementType == MeasurementType.RCD_USV_AC_I ||
                                    this.measurementType == MeasurementType.RCD_DC_I ?
                                            RcdIDN.findRcdTypeVal(measurementsActivity.getSettings()).iValue * 0.6 : 18.0;

                            if (checkEndStep(measurementType, true)) {
                                break step;
                            }
                            r.updateResultRCD(TestStatus_RCD.testStatusVal.testOK, value);
                            if (checkEndStep(measurementType, true)) {
                                break step;
                            }
                            r.updateViewHandler(measurementsActivity, measurementType);

                        }
                    } else if (measurementType == MeasurementType.CAL_RSL_200) {
                        // The CAL steps show a fixed 4.1 for the first 2 s and then a small
                        // jittered value, and unlike RPE they always write it into the holder.
                        double val = System.currentTimeMillis() - startTime > 2000 ?
                                0.015 + random.nextDouble() * 0.001 : 4.1;

                        updateVal_ViewHandler_CheckEndStep(measurementType, measurementHolder.getMess_CAL_RSL_200(), val, true);
                    } else if (measurementType == MeasurementType.CAL_RSL_10A) {
                        double val = System.currentTimeMillis() - startTime > 2000 ?
                                0.012 + random.nextDouble() * 0.001 : 4.1;

                        updateVal_ViewHandler_CheckEndStep(measurementType, measurementHolder.getMess_CAL_RSL_10A(), val, true);
                    } else if (measurementType == MeasurementType.CAL_RSV_200) {
                        double val = System.currentTimeMillis() - startTime > 2000 ?
                                0.017 + random.nextDouble() * 0.001 : 4.1;

                        updateVal_ViewHandler_CheckEndStep(measurementType, measurementHolder.getMess_CAL_RSV_200(), val, true);
                    } else if (measurementType == MeasurementType.CAL_RSV_10A) {
                        double val = System.currentTimeMillis() - startTime > 2000 ?
                                0.014 + random.nextDouble() * 0.001 : 4.1;

                        updateVal_ViewHandler_CheckEndStep(measurementType, measurementHolder.getMess_CAL_RSV_10A(), val, true);
                    } else if (measurementType == MeasurementType.CAL_RSC_200) {
                        double val = System.currentTimeMillis() - startTime > 2000 ?
                                0.015 + random.nextDouble() * 0.001 : 4.1;

                        updateVal_ViewHandler_CheckEndStep(measurementType, measurementHolder.getMess_CAL_RSC_200(), val, true);
                    } else if (measurementType == MeasurementType.CAL_RSC_10A) {
                        double val = System.currentTimeMillis() - startTime > 2000 ?
                                0.012 + random.nextDouble() * 0.001 : 4.1;

                        updateVal_ViewHandler_CheckEndStep(measurementType, measurementHolder.getMess_CAL_RSC_10A(), val, true);
                    }

                    // If the step moved on during this pass, checkAutoRun is skipped; a break step
                    // also skips it, because that jumps past the end of the labeled block.
                    MeasurementConfiguration currentItem = sequence.getCurrentItem();

                    if (currentItemBeg != null && currentItemBeg.equals(currentItem)) {
                        measurementsActivity.checkAutoRun(currentItem);
                    }
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Marks the thread as finished so stop() has nothing to join.
        thread = null;
    }


    /**
     * Blocks while paused and, with checkLockUpdate set, also while the update-lock count is above
     * zero. Returns true only when either wait is interrupted, which callers treat as end of step
     * or end of loop.
     */
    private boolean checkPaused(boolean checkLockUpdate) {
        CountDownLatch latch = pauseLatch.get();
        if (latch != null) {
            try {
                LogDump.i("DemoThread checkPaused await beg");
                // Waits on the latch read at entry; a resume that counts down this latch releases
                // the wait.
                latch.await();
                LogDump.i("DemoThread checkPaused await end");
            } catch (InterruptedException e) {
                LogDump.i("DemoThread checkPaused interrupted");
                return true;
            }
        }
        if (checkLockUpdate) {
            updateLock_lock.lock();
            try {
                // The count is checked again after each wake-up because signalAll also fires when
                // the count only dropped to a non-zero value.
                while (updateLock_count > 0) {
                    LogDump.d("DemoThread checkLockUpdate await beg count=" + updateLock_count);
                    updateLock_busy.await();
                    if (updateLock_count == 0) {
                        LogDump.d("DemoThread checkLockUpdate await end");
                    }
                }
            } catch (InterruptedException e) {
                LogDump.d("DemoThread checkLockUpdate interrupted");
                return true;
            } finally {
                updateLock_lock.unlock();
            }
        }
        return false;
    }

    /**
     * Stores a value and redraws, checking the step before the store, before the redraw and after
     * it, so a step change, pause interruption or stop between calls drops the rest. Returns true
     * when the step ended at any of those points; with updateVal false only the redraw is done.
     */
    private boolean updateVal_ViewHandler_CheckEndStep(MeasurementType measurementType, MeasurementResultHolder resultHolder, double value, boolean updateVal) {
        if (checkEndStep(measurementType, true)) {
            LogDump.i("Demo_updateVal_ViewHandler skipped updateVal");
            return true;
        }
        if (updateVal) {
            resultHolder.updateVal(value);
            if (checkEndStep(measurementType, true)) {
                LogDump.i("Demo_updateVal_ViewHandler skipped updateViewHandler");
                return true;
            }
        }
        resultHolder.updateViewHandler(measurementsActivity);
        return checkEndStep(measurementType, true);
    }

    /**
     * With checkPausedAndStop set it may block in checkPaused first. Returns true when a wait was
     * interrupted, stop was requested, the sequence is over, or the current item's type differs
     * from the given one; the last two also hide the spinner. A null type skips the comparison, so
     * only the end-of-sequence test applies.
     */
    public boolean checkEndStep(MeasurementType measurementType, boolean checkPausedAndStop) {
        if (checkPausedAndStop) {
            if (checkPaused(true)) {
                return true;
            }
            if (stopThread.get()) {
                LogDump.i("Demo_checkEndStep stopThread=true");
                return true;
            }
        }
        MeasurementConfiguration currentItem = sequence.getCurrentItem();
        if (currentItem == null) {
            LogDump.i("Demo_checkEndStep END of sequence");
            measurementsActivity.hideSpinner();
            return true;
        }
        if (measurementType == null || currentItem.getMeasurementType() == measurementType) {
            return false;
        }
        LogDump.i("Demo_checkEndStep step changed");
        measurementsActivity.hideSpinner();
        return true;
    }

    @Override
    public MeasurementConfiguration getCurrentItem() {
        return sequence.getCurrentItem();
    }

    @Override
    public void onPlayPressed() {
        if (sequence.getCurrentIndex() != lastPlayIndex) {
            lastPlayIndex = sequence.getCurrentIndex();
            measurementsActivity.showSpinner(false);

            // The step change runs off the UI thread after a 1 s delay under the spinner;
            // meanwhile the loop keeps polling the old type and its checkEndStep calls stop that
            // work once the sequence has moved on.
            new Thread() {
                @Override
                public void run() {

                    try {
                        Thread.sleep(1000);
                        // An interrupted test is treated like the end of the sequence and goes
                        // straight to the result screen.
                        MeasurementConfiguration measurementConfiguration = SafetyTestApplication.getTestInterrupted() ?
                                null : sequence.getNextItem(false);
                        if (measurementConfiguration == null) {
                            // stop() joins the loop thread from this worker thread, so
                            // processResult runs only after the loop has ended.
                            PollingMeasurementUpdaterDemo.this.stop();
                            processResult();
                        } else {
                            SafetyTestApplication.setRpe10A(false);
                            SafetyTestApplication.resetRpe10A_used();

                            SafetyTestApplication.resetDeltaP(null);
                            SafetyTestApplication.resetRiso1500V(measurementsActivity);

                            // Restarting the step clock here makes the timed phases in run() begin
                            // again for the new step.
                            startTime = System.currentTimeMillis();

                            measurementsActivity.changeLayout(
                                    measurementConfiguration,
                                    getMeasurementsResultList()
                            );

                            // measurementType is switched only after the new layout is set, and
                            // the loop compares against it on every pass.
                            measurementType = measurementConfiguration.getMeasurementType();
                            initStepResultHolder();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // The spinner is hidden whether the sequence advanced, ended or the delay was
                    // interrupted.
                    measurementsActivity.hideSpinner();
                }
            }.start();
        }
    }

    @Override
    public void processResult() {
        boolean visualCheck = measurementsActivity.getSichtResult();
        if (SafetyTestApplication.getLastProcedureNameType().isProfileType(ApplianceProfileType.PROFILE_Verl) == false &&
                (measurementsActivity.getFunkOkResult().equals(MeasurementsActivity.funkOkResultVal.funkF) ||
                        measurementsActivity.getBeleuOkResult().equals(MeasurementsActivity.funkOkResultVal.funkF) ||
                        measurementsActivity.getStvoOkResult().equals(MeasurementsActivity.funkOkResultVal.funkF))
        ) {
            visualCheck = false;
        }
        for (MeasurementConfiguration item : sequence.getMeasuredItemList()) {
            if (item.isStepWithResult()) {
                MeasurementResultHolder resultHolder = measurementHolder.getResultHolder(item.getMeasurementType());
                if (!resultHolder.getMeasurementResult()) {
                    visualCheck = false;
                }
            }
        }
        measurementsActivity.showResultScreen(getMeasurementsResultList(), visualCheck);
    }

    private void onBackRequested() {
        LogDump.i("Pooling..Demo onBackRequested >>stop");
        stop();
        LogDump.i("Pooling..Demo onBackRequested <<stop");
        measurementsActivity.exitView(true);
        LogDump.i("Pooling..Demo onBackRequested >>exitView");
    }

    @Override
    public boolean getMeasurementMeasured() {
        // Builds a throwaway list only for the boolean, which is true once any holder or check row
        // beyond the visual check was added.
        return getMeasurementsResultList(new LinkedList<MeasurementsResultListItem>());
    }

    private List<MeasurementsResultListItem> getMeasurementsResultList() {
        List<MeasurementsResultListItem> resultItemList = new LinkedList<MeasurementsResultListItem>();
        getMeasurementsResultList(resultItemList);
        return resultItemList;
    }

    /**
     * Appends rows in a fixed order: the visual check (except in calibration and single
     * measurement), then each measured holder's rows, then the three optional check rows. Several
     * step types can share one holder, so each holder is added only once.
     */
    private boolean getMeasurementsResultList(List<MeasurementsResultListItem> resultItemList) {
        boolean resultState = false;

        if (!inCalibrationRpe && !inSingleMeasurement) {
            MeasurementsResultListItem visualCheckItem = new MeasurementsResultListItem();

            visualCheckItem.setIsOk(measurementsActivity.getSichtResult());
            visualCheckItem.setMeasuredValString(measurementsActivity.getString(R.string.result_list_title_visual_check));
            visualCheckItem.setTitleDrawableResourceId(R.drawable.list_icon_eye);
            resultItemList.add(visualCheckItem);
        }

        List<MeasurementResultHolder> addedResultHolders = new ArrayList<MeasurementResultHolder>();
        for (MeasurementConfiguration measurementConfiguration : sequence.getMeasuredItemList()) {
            if (measurementConfiguration.isStepWithResult()) {
                MeasurementResultHolder resultHolder = measurementHolder.getResultHolder(measurementConfiguration.getMeasurementType());

                if (resultHolder != null && !addedResultHolders.contains(resultHolder)) {
                    addedResultHolders.add(resultHolder);
                    List<MeasurementsResultListItem> holderListFragment = resultHolder.getResultItems(
                            measurementsActivity, measurementConfiguration);
                    resultItemList.addAll(holderListFragment);

                    // The visual-check row does not count here; only holder rows and the optional
                    // check rows set this flag.
                    resultState = true;
                }
            }
        }

        // The three check rows are added only when their result is not funkNONE and are marked OK
        // only for funkOK.
        if (!measurementsActivity.getFunkOkResult().equals(MeasurementsActivity.funkOkResultVal.funkNONE)) {
            MeasurementsResultListItem funkOkItem = new MeasurementsResultListItem();

            funkOkItem.setMeasuredValString(
                    measurementsActivity.getString(R.string.measurements_top_panel_title_funk_ok));
            funkOkItem.setTitleDrawableResourceId(R.drawable.funk_ok);
            funkOkItem.setIsOk(measurementsActivity.getFunkOkResult().equals(MeasurementsActivity.funkOkResultVal.funkOK));
            resultItemList.add(funkOkItem);

            resultState = true;
        }

        if (!measurementsActivity.getBeleuOkResult().equals(MeasurementsActivity.funkOkResultVal.funkNONE)) {
            MeasurementsResultListItem beleuOkItem = new MeasurementsResultListItem();

            beleuOkItem.setMeasuredValString(
                    measurementsActivity.getString(R.string.measurements_top_panel_title_beleu_ok));
            beleuOkItem.setTitleDrawableResourceId(R.drawable.beleu_ok);
            beleuOkItem.setIsOk(measurementsActivity.getBeleuOkResult().equals(MeasurementsActivity.funkOkResultVal.funkOK));
            resultItemList.add(beleuOkItem);

            resultState = true;
        }

        if (!measurementsActivity.getStvoOkResult().equals(MeasurementsActivity.funkOkResultVal.funkNONE)) {
            MeasurementsResultListItem stvoOkItem = new MeasurementsResultListItem();

            stvoOkItem.setMeasuredValString(
                    measurementsActivity.getString(R.string.measurements_top_panel_title_stvo_ok));
            stvoOkItem.setTitleDrawableResourceId(R.drawable.stvo_ok);
            stvoOkItem.setIsOk(measurementsActivity.getStvoOkResult().equals(MeasurementsActivity.funkOkResultVal.funkOK));
            resultItemList.add(stvoOkItem);

            resultState = true;
        }

        return resultState;
    }

    @Override
    public void doReset() {
        lastManualMeasurementType = null;
        startTime = System.currentTimeMillis();
        MeasurementResultHolder mh = measurementHolder.getResultHolder(this.measurementType);
        mh.doReset();
        mh.clearInReset();

        if (checkEndStep(measurementType, true)) {
            return;
        }
        mh.updateViewHandler(measurementsActivity);

        SafetyTestApplication.resetDeltaP(measurementsActivity);
    }

    @Override
    public boolean getMainsOnSE3() {
        return false;
    }

    @Override
    public void setMainsOnSE3(boolean mainsOn) {

    }

    /**
     * Passes when the value is below IER_limit_ON_OFF; the picture and text are chosen from that
     * outcome and set only if the step is still current at each check.
     */
    private void checkOffBeforeMains(double value) {
        boolean valOk = value < SafetyTestApplication.IER_limit_ON_OFF();

        if (checkEndStep(measurementType, true)) {
            return;
        }
        measurementsActivity.setGifResource(new int[]{valOk ? R.drawable.sch_off_ok : R.drawable.sch_off});
        String text = measurementsActivity.getString(valOk ? R.string.messtext_check_off_ok : R.string.messtext_check_off);

        if (checkEndStep(measurementType, true)) {
            return;
        }
        measurementsActivity.setTexts(MeasurementType.CHECK_OFF_BEFORE_MAINS, text, valOk, true);
    }

    /**
     * Passes when the value is above IER_limit_ON_OFF, the opposite of checkOffBeforeMains, with
     * the same step checks around the UI calls.
     */
    private void checkOnBeforeRiso(double value) {
        boolean valOk = value > SafetyTestApplication.IER_limit_ON_OFF();

        if (checkEndStep(measurementType, true)) {
            return;
        }
        measurementsActivity.setGifResource(new int[]{valOk ? R.drawable.sch_on_ok : R.drawable.sch_on});
        String text = measurementsActivity.getString(valOk ? R.string.messtext_check_on_ok : R.string.messtext_check_on);

        if (checkEndStep(measurementType, true)) {
            return;
        }
        measurementsActivity.setTexts(MeasurementType.CHECK_ON_BEFORE_RISO, text, valOk, true);
    }

    /**
     * The boolean passed in is the result, false for the first 2 s of the step in the demo;
     * picture and text follow it like the two checks above.
     */
    private void checkSocketsSE3(boolean value) {
        boolean valOk = value;

        if (checkEndStep(measurementType, true)) {
            return;
        }
        measurementsActivity.setGifResource(new int[]{valOk ? R.drawable.sch_sockets_ok : R.drawable.sch_sockets});
        String text = measurementsActivity.getString(valOk ? R.string.messtext_check_sockets_ok : R.string.messtext_check_sockets);

        if (checkEndStep(measurementType, true)) {
            return;
        }
        measurementsActivity.setTexts(MeasurementType.CHECK_SOCKETS_SE3, text, valOk, true);
    }
}
