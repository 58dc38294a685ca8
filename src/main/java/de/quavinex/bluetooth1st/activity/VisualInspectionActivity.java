/*
 * Runs the visual-inspection step of a measurement: it shows a list of questions, each with a
 * tick, works out one overall pass flag, and hands the ticks to MeasurementsActivity. onCreate
 * fills the static listQst and sichtList in step, so the same index refers to one question and its
 * item. The adapter, the add-question dialog and continueToMeasurementsActivity all work on those
 * two lists. updateResultIndicator recomputes sicht_result from the incoming result and the items,
 * and that flag drives the indicator, the PLAY button and the forwarded extras. The back path
 * aborts the Bluetooth connection and then either forwards a stopped result or deletes the photos.
 */
package de.quavinex.bluetooth1st.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.adapter.VisualInspectionListAdapter;
import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAdapter;
import de.quavinex.bluetooth1st.db.CustomerDataSource;
import de.quavinex.bluetooth1st.db.DefaultRepository;
import de.quavinex.bluetooth1st.enumerate.ApplianceProfileType;
import de.quavinex.bluetooth1st.list_items.MeasurementsSichtList;
import de.quavinex.bluetooth1st.list_items.MeasurementsSichtListItem;
import de.quavinex.bluetooth1st.util.AlertBuilderMod;
import de.quavinex.bluetooth1st.util.AlertWrapper;
import de.quavinex.bluetooth1st.util.Constants;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.SizeAdjuster;
import de.quavinex.bluetooth1st.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity "Visuelle Prüfung".
 */
public class VisualInspectionActivity extends MeasurementSettingsBoxesActivity {

    /**
     * Static, so every instance shares one wrapper. start() returning true is treated as "dialog
     * shown": askTextQuestion then resizes it, and onBackPressed skips the default back handling.
     */
    private static final AlertWrapper mAlertWrapper = new AlertWrapper();

    /**
     * These fields are static, so they outlive a recreated activity. onCreate rebuilds listQst and
     * sichtList when there is no saved state or the lists are missing, and otherwise reuses the
     * existing lists with their added questions and ticks.
     */
    private static boolean sicht_result = true;
    /**
     * Result received in the intent. updateResultIndicator starts from it, so a failure passed in
     * stays a failure whatever the ticks show.
     */
    private static boolean sicht_result0 = true;
    private static ArrayList<String> listQst = null;
    private static MeasurementsSichtList sichtList = null;

    /**
     * Built in onCreate over the static lists; the add button calls notifyDataSetChanged after
     * appending to both lists.
     */
    private VisualInspectionListAdapter adapter = null;

    /**
     * Given as the view id of the dialog's text field in askTextQuestion.
     */
    private static final int TEXT_ID = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogDump.i("=== onCreate " + ((savedInstanceState == null) ? "NEW" : "reopen"));

        alertWrapperInit(this, mAlertWrapper);

        setContentView(R.layout.activity_visual_inspection);

        // If the date check fails, onCreate stops after setting the layout, so no list or button
        // listeners are attached.
        if (!StartMenuActivity.checkCurrentDate(this))
            return;

        SafetyTestApplication.setTestStartDate();

        // The lists are rebuilt on a fresh start, or when the static lists were lost. A recreated
        // activity whose lists survived keeps added questions and ticks.
        if (savedInstanceState == null || listQst == null || sichtList == null) {
            // Questions come from the group matching the last selected type id; with no group or
            // no questions the list starts empty and the user can add some with PLUS.
            EupDevGroupSelActivity.selItemClass sic = EupDevGroupSelActivity.findGroupFromTypeId(SafetyTestApplication.getLastGroupSelTypeId());
            if (sic != null && sic.getVisualInspectionQuestions().size() > 0) {
                listQst = new ArrayList<String>(sic.getVisualInspectionQuestions());
            } else {
                listQst = new ArrayList<String>();
            }

            // One item per question, keeping the index pairing between listQst and sichtList.
            sichtList = MeasurementsSichtList.createVisualInspectionList(listQst.size());

            // When getAnwenderStandard() is true every item starts unticked, so each one must be
            // confirmed; otherwise every item starts ticked.
            boolean defStatus = !SafetyTestApplication.getAnwenderStandard();
            for (MeasurementsSichtListItem chk : sichtList.getItemList()) {
                chk.setIsOk(defStatus);
            }

            // Only for the PROFILE_Visual profile is the measurement picture list replaced with a
            // new empty list; other profiles keep their existing pictures.
            if (SafetyTestApplication.getLastProfileType().equals(ApplianceProfileType.PROFILE_Visual)) {
                SafetyTestApplication.setMeasurementListOfPictures( new ArrayList<String>() );
            }
        }

        // Read on every creation and defaults to true when the extra is absent.
        sicht_result = sicht_result0 = getIntent().getBooleanExtra("sicht_result", true);

        // adjustItems sets sicht_result from the Anwender setting alone. updateResultIndicator
        // must run after it so the flag and indicator end up reflecting sicht_result0 and the
        // actual items.
        adjustItems();
        updateResultIndicator();

        // The adapter gets the same list objects, so later appends are visible to it once
        // notified.
        adapter = new VisualInspectionListAdapter(this, listQst, sichtList, sichtList.getItemList().size());

        ListView lvVisCheckItems = (ListView) findViewById(R.id.visual_inspection_list);
        lvVisCheckItems.setAdapter(adapter);

        // PLAY button
        final ImageButton button_play = (ImageButton) findViewById(R.id.button_play);
        button_play.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                LogDump.i("[PLAY]");
                // Play continues if the current result, which includes the incoming one, is ok.
                // Otherwise, in user-standard mode it does nothing. Without that mode, the user is
                // asked whether to continue despite the failed check.
                if (sicht_result) {
                    continueToMeasurementsActivity(false);
                }
                else {
                    if (SafetyTestApplication.getAnwenderStandard())
                        return;
                    AlertBuilderMod builder = new AlertBuilderMod(VisualInspectionActivity.this);
                    builder.setMessage(VisualInspectionActivity.this.getString(R.string.qstSichtErrorCont));
                    builder.setCancelable(false);

                    builder.setPositiveButton(VisualInspectionActivity.this.getString(R.string.strYES), new Dialog.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            LogDump.i("[YES]");
                            continueToMeasurementsActivity(false);
                        }
                    });
                    builder.setNegativeButton(VisualInspectionActivity.this.getString(R.string.strNO), new Dialog.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            LogDump.i("[NO]");
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    // Opens the stop-measurement dialog from onBackPressed instead
                                    // of just leaving.
                                    onBackPressed();
                                }
                            });
                        }
                    });
                    mAlertWrapper.start(builder);
                }
            }
        });

        // PLUS button
        final ImageButton button_addqst = (ImageButton) findViewById(R.id.button_addqst);
        button_addqst.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                LogDump.i("[PLUS]");

                askTextQuestion();
            }
        });

        // CAMERA button
        final ImageButton button_camera = (ImageButton) findViewById(R.id.button_camera);
        button_camera.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                LogDump.i("[CAMERA]");

                // Hands the current measurement photo list to the photos screen before it is
                // launched.
                SafetyTestApplication.setPhotosActivityListOfPictures( SafetyTestApplication.getMeasurementListOfPictures() );
                Intent intent = new Intent(VisualInspectionActivity.this, PhotosActivity.class );
                intent.putExtra("title", getString(R.string.photosForMeasuring) + " " + SafetyTestApplication.getLastIDNumber());
                intent.putExtra("photoUseTestDate", true);
                // Started for a result with request code Constants.IMAGE_CAPTURE.
                startActivityForResult(intent, Constants.IMAGE_CAPTURE);
            }
        });
    }

    /**
     * Shows a dialog with a text field and a list of suggestions from the question library. Typing
     * restarts a 2-second timer that refreshes the suggestions, and tapping a suggestion copies it
     * into the field. The positive button's click handler is replaced once the dialog is shown, so
     * a duplicate entry shows a toast and leaves the dialog open. A new question is appended to
     * both lists.
     */
    private void askTextQuestion() {
        final AlertBuilderMod levelDialog;
        levelDialog = new AlertBuilderMod(this);
        levelDialog.setTitle(getString(R.string.visual_question_title));
        levelDialog.setCancelable(true);

        CustomerDataSource datasource = new CustomerDataSource(this, DefaultRepository.getInstance(this));
        if (datasource.open())
        {
            datasource.countCustomers();

            datasource.close();
        }

        LayoutInflater inflater = this.getLayoutInflater();
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View acctldv = inflater.inflate(R.layout.search_list_plus_chk_layout, null);
        // Single-line text input capped at 256 characters by the length filter.
        final EditText input = (EditText)acctldv.findViewById( R.id.EditText01);
        input.setId(TEXT_ID);
        input.setInputType( InputType.TYPE_CLASS_TEXT);
        input.setFilters( new InputFilter[] {
                new InputFilter.LengthFilter(256)
        });
        input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        input.requestFocus();
        input.setSelectAllOnFocus(true);

        // The shared layout's checkbox has no use here and is hidden.
        CheckBox chkAnyWhere = (CheckBox) acctldv.findViewById(R.id.checkbox);
        chkAnyWhere.setVisibility(View.GONE);

        final ListView lv = (ListView)acctldv.findViewById(R.id.ListView01);

        // Holds the current suggestions. funAutofill refills it and the item click reads it by
        // position, so both must see the same list.
        final List<String> foundCustomers = new ArrayList<String>();

        // refresh the suggestions shortly after typing has stopped
        final CountDownTimer countDownTimer = new CountDownTimer(2000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                funAutofill(input, foundCustomers, lv);
            }
        };
        // fill foundCustomers initially
        funAutofill(input, foundCustomers, lv);

        levelDialog.addView(acctldv);

        levelDialog.setNegativeButton(getString(R.string.strCANCEL), new Dialog.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
                LogDump.i("[CANCEL]");
                doAlertWrapperDialogDismiss();
            }
        });

        // A null listener still creates the button. A listener set directly on the button later
        // replaces AlertDialog's own handler, which would dismiss the dialog on every press.
        levelDialog.setPositiveButton(getString(R.string.strAdd), null);   // Empty onClickListener, because we override this below.

        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer.start();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Setting the text also fires onTextChanged, which restarts the timer and
                        // refreshes the suggestions for the chosen text.
                        input.setText(foundCustomers.get(position));
                    }
                });
            }
        });

        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus the dialog window is told to keep the soft keyboard visible; when focus
                // is lost any pending refresh is cancelled.
                if (hasFocus) {
                    // Show a hidden keyboard on focus
                    AlertDialog ald = getAlertWrapperDialog();
                    if (ald != null && ald.getWindow() != null) {
                        ald.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                } else {
                    if (countDownTimer != null)
                        countDownTimer.cancel();
                }
            }
        });

        levelDialog.setOnDismissListener(new Dialog.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                LogDump.i("DLG END");
                // Cancels the timer so onFinish cannot refresh a list inside a dialog that is
                // already gone.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
            }
        });

        if (mAlertWrapper.start(levelDialog)) {

            // Modify Dialog Size
            Dialog alert = mAlertWrapper.getDialog();
            Window window = alert.getWindow();
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(alert.getWindow().getAttributes());
            // Width is 90% of the screen, e.g. 1080 px wide gives (int)(1080 * 0.9) = 972 px;
            // height fills the screen.
            lp.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.9);
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            alert.getWindow().setAttributes(lp);
        }

        final AlertDialog dialog = mAlertWrapper.getDialog();
        // With no dialog there is no button to attach the add handler to.
        if (null != dialog) {
            Button btn = mAlertWrapper.getButton(AlertDialog.BUTTON_POSITIVE);

            btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    LogDump.i("[ADD] in askTextQuestion");
                    String strVisQuest = Util.getFixInputText(input);
                    // Duplicates are found by exact string equality through contains.
                    if (listQst.contains(strVisQuest)) {
                        Util.showLogToastUI(VisualInspectionActivity.this, VisualInspectionActivity.this.getString(R.string.visual_question_present), Toast.LENGTH_SHORT);
                    } else {
                        listQst.add(strVisQuest);
                        // The last argument gives the new item the same default tick as the items
                        // built in onCreate.
                        sichtList.addItemList(new MeasurementsSichtListItem(true, 0, 0, 0, 0, 0, 0, 0, (SafetyTestApplication.getAnwenderStandard()? false: true)));
                        adapter.notifyDataSetChanged();
                        scrollToView(listQst.size() - 1); // the last item
                        // A new item that starts unticked can turn the overall result to failed,
                        // so the indicator and PLAY button are refreshed.
                        updateResultIndicator();
                        dialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Fills strList with library questions that match the field's text, ignoring case, and shows
     * them in lv. Text ending in a space asks for whole matches only: "LID " yields just the
     * question equal to "LID". Otherwise prefix matches come first and questions containing the
     * text elsewhere follow: "lid" puts "Lid closed" before "Cable lid". An empty field lists the
     * whole library.
     */
    public void funAutofill(final EditText editText, List<String> strList, final ListView lv)
    {
        List<String> orgList = EupDevGroupSelActivity.getVisualQuestionsLib();

        // Returns without touching the list when the field lacks focus or the library is empty, so
        // the previous suggestions stay on screen.
        if (!editText.hasFocus() ||
                orgList.isEmpty())
            return;

        strList.clear();
        String strfixText = Util.getFixInputText(editText, false).toUpperCase();
        // The trailing space must be noted before trim() removes it.
        boolean bTrailingSpace = ((strfixText.length() > 0) && strfixText.endsWith(" "))? true: false;
        strfixText = strfixText.trim();

        if (strfixText.isEmpty()) {
            strList.addAll(orgList);
        } else {
            // Marks the questions already added in the prefix pass, so the contains pass does not
            // list them twice.
            boolean[] bFilled = new boolean[orgList.size()];

            // first the matches, starting with the same string...
            for (int i = 0; i < orgList.size(); i++) {
                String qst = orgList.get(i);
                String test = qst.toUpperCase();
                if ((bTrailingSpace && test.equals(strfixText)) || (!bTrailingSpace && test.startsWith(strfixText))) {
                    strList.add(qst);
                    bFilled[i] = true;
                } else {
                    bFilled[i] = false;
                }
            }

            // ... then those, containing the string in arbitrary
            if (!bTrailingSpace) {
                for (int i = 0; i < orgList.size(); i++) {
                    if (bFilled[i]) {
                        continue;
                    }
                    String qst = orgList.get(i);
                    String test = qst.toUpperCase();
                    if (test.contains(strfixText)) {
                        strList.add(qst);
                    }
                }
            }
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new adapter over strList is set each time; the item click handler reads the
                // same list by position.
                lv.setAdapter(new ArrayAdapter<String>(VisualInspectionActivity.this,
                        R.layout.simple_array_adapter_layout, R.id.text1, strList));
            }
        });
    }

    /**
     * Posted to the list, so the scroll runs after the list has laid out the row that
     * notifyDataSetChanged just added.
     */
    public void scrollToView(final int rowIndex) {
        final ListView settingsList = (ListView) findViewById(R.id.visual_inspection_list);
        if (settingsList != null) {
            settingsList.post(new Runnable() {
                @Override
                public void run() {
                    settingsList.smoothScrollToPosition(rowIndex);
                }
            });
        }
    }

    /**
     * Forwards all current extras to MeasurementsActivity and adds this screen's results. In
     * sichtOkList the incoming entries come first, then one entry per item: 1 ticked, 0 unticked,
     * -1 disabled. For example, incoming {1,1,0} plus items ticked, unticked and disabled gives
     * {1,1,0,1,0,-1}. sicht6 is 3, marking where this screen's entries begin.
     */
    private void continueToMeasurementsActivity(boolean stopPruefung) {
        Intent currentIntent = getIntent();
        Intent intent = new Intent(this, MeasurementsActivity.class);
        intent.putExtras(currentIntent); // Reuse the bundle data

        List<Integer> listSichtOks = new ArrayList<Integer>();

        // Extract visual results (checkboxes) already passed in the intent
        int[] sichtOkList = (int[]) currentIntent.getSerializableExtra("sichtOkList");

        if (sichtOkList != null) {
            for (int i : sichtOkList) listSichtOks.add(i);
        }
        // Taken before this screen's entries are appended, so it counts only the incoming ones.
        int sicht6 = listSichtOks.size();

        intent.putExtra("sicht_result", sicht_result);
        for (MeasurementsSichtListItem chk : sichtList.getItemList()) {
            if (chk.getIsEnabled()) {
                listSichtOks.add(chk.getIsOk() ? 1 : 0);
            }
            else {
                listSichtOks.add(-1);
            }
        }

        int[] result = new int[listSichtOks.size()];
        int idx = 0;
        for (int i : listSichtOks) {
            result[idx++] = i;
        }

        intent.putExtra("sichtOkList", result);
        intent.putExtra("sicht6", sicht6);
        intent.putExtra("visQuestions", listQst);

        // Only the save path of the back dialog passes true; the extra is then set to mark a
        // stopped test.
        if (stopPruefung) {
            intent.putExtra("sicht_STOP", true);
        }

        startActivity(intent);
        // Finishes this activity so it is not left on the back stack behind the measurements
        // screen.
        finish();
    }

    /**
     * Scales the buttons and the title texts and fills in the title and ID. It sets the indicator
     * and sicht_result from the Anwender setting alone; onCreate then overwrites that with
     * updateResultIndicator.
     */
    private void adjustItems() {
        SizeAdjuster.adjustImageSize(this, R.id.button_addqst, R.drawable.button_addqst, 0.125, 0.125);
        SizeAdjuster.adjustImageSize(this, R.id.button_camera, R.drawable.button_camera, 0.125, 0.125);
        SizeAdjuster.adjustImageSize(this, R.id.button_play, R.drawable.button_play, 0, 0);
        SizeAdjuster.adjustTextSize(this, R.id.measurements_top_panel_title, 40);
        SizeAdjuster.adjustTextSize(this, R.id.measurements_top_panel_id, 40);

        TextView title = (TextView) findViewById(R.id.measurements_top_panel_title);
        title.setText(getString(R.string.result_list_title_visual_check));

        TextView id = (TextView) findViewById(R.id.measurements_top_panel_id);
        id.setText(SafetyTestApplication.getLastIDNumber());

        SizeAdjuster.adjustImageSize(this, R.id.measurements_top_panel_indicator, R.drawable.checkbox_f, 0.5, 0.1, 0.0);

        Boolean anwenderNorm = SafetyTestApplication.getAnwenderStandard();
        boolean isOk = !anwenderNorm;
        ImageView imageView = (ImageView) findViewById(R.id.measurements_top_panel_indicator);
        imageView.setImageResource(isOk? R.drawable.checkbox_ok: R.drawable.checkbox_f);
        sicht_result = isOk;
        showButtonPlay(!anwenderNorm || sicht_result);
    }

    /**
     * Starts from sicht_result0, and any enabled item left unticked turns the result to failed;
     * disabled items never count. For example, an incoming true with items ticked and disabled
     * gives pass, and one enabled unticked item gives fail. PLAY stays enabled whenever
     * getAnwenderStandard() is false, and otherwise only on a pass.
     */
    public void updateResultIndicator() {
        sicht_result = sicht_result0;
        for (MeasurementsSichtListItem chk : sichtList.getItemList()) {
            if (chk.getIsEnabled() && !chk.getIsOk()) {
                sicht_result = false;
                break;
            }
        }

        ImageView sicht_indicator = (ImageView) VisualInspectionActivity.this.findViewById(R.id.measurements_top_panel_indicator);
        sicht_indicator.setImageResource(sicht_result ? R.drawable.checkbox_ok : R.drawable.checkbox_f);

        Boolean anwenderNorm = SafetyTestApplication.getAnwenderStandard();

        showButtonPlay(!anwenderNorm || sicht_result);
    }

    /**
     * Runs on the UI thread, so it can be called from any thread, and it changes the button only
     * when its state actually differs.
     */
    private void showButtonPlay(final boolean bEnabled) {
        final VisualInspectionActivity that = VisualInspectionActivity.this;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ImageButton button_play = (ImageButton) that.findViewById(R.id.button_play);
                if (button_play.isEnabled() != bEnabled) {
                    button_play.setEnabled(bEnabled);
                }
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        LogDump.i("[BACK]");

        // The connection is aborted before the user answers, so choosing NO does not restore it.
        ConnectionAdapter.AbortConnection(); // terminate bluetooth actual connection

        // A one-element array, because the anonymous listeners need an effectively final holder
        // they can write to.
        final boolean[] ifSave = {false};
        AlertBuilderMod alertDialog = new AlertBuilderMod(this);
        alertDialog.setMessage(getString(R.string.qst_stop_measurement));
        View v  = View.inflate(this, R.layout.alert_checkbox, null);
        CheckBox chk = (CheckBox) v.findViewById(R.id.checkbox);
        chk.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ifSave[0] = isChecked;
            }
        });
        chk.setText(getString(R.string.qst_stop_save));
        // Starts with the checkbox cleared, so the default on YES is to discard.
        ifSave[0] = false;
        chk.setChecked(false);
        alertDialog.setView(v);

        alertDialog.setPositiveButton(getString(R.string.strYES), new DialogInterface.OnClickListener() {
            // Do something when user press the positive button
            public void onClick(DialogInterface dialog, int whichButton) {
                LogDump.i("[YES], ifSave=" + ifSave[0]);
                // On YES the test is marked interrupted either way. With saving it is forwarded
                // with the stop flag; without saving every measurement photo file is deleted
                // before the default back handling runs.
                SafetyTestApplication.setTestInterrupted(true);
                if (ifSave[0]) {
                    continueToMeasurementsActivity(true);
                }
                else {
                    //  Delete the photos!
                    for( String photoFileName : SafetyTestApplication.getMeasurementListOfPictures() )
                        Util.deletePhotoFile( VisualInspectionActivity.this, photoFileName);
                    LogDump.i("VisualInspectionActivity onBackPressed - photos deleted");
                    VisualInspectionActivity.super.onBackPressed();
                }
            }
        });

        alertDialog.setNegativeButton(getString(R.string.strNO), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                LogDump.i("[NO]");
                // Nothing
            }
        });

        // When the dialog is shown, leaving is up to its buttons; otherwise the default back
        // handling runs at once.
        if (mAlertWrapper.start(alertDialog))
            return;

        super.onBackPressed();
    }
}
