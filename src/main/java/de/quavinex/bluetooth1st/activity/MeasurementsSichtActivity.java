/*
 * Runs the visual-inspection step of an appliance test. The user ticks a checklist of items, and
 * the screen then forwards the outcome either to the measurement screen or to the
 * visual-inspection question screen. onCreate resets the test's photo list on a fresh start and
 * wires the buttons. adjustItems then gives every enabled item one default state, which depends on
 * the user-standard flag. onClick toggles single items and recomputes the shared static
 * sicht_result. funPLAY gates on that result before continueToMeasurementsActivity packs the
 * per-item states into the next intent. onBackPressed offers to stop the test, either forwarding
 * the partial result with a stop flag or deleting the test's photos.
 */
package de.quavinex.bluetooth1st.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAdapter;
import de.quavinex.bluetooth1st.db.ApplianceData;
import de.quavinex.bluetooth1st.db.ApplianceDataSource;
import de.quavinex.bluetooth1st.list_items.MeasurementSettingResult;
import de.quavinex.bluetooth1st.list_items.MeasurementsSichtList;
import de.quavinex.bluetooth1st.list_items.MeasurementsSichtListItem;
import de.quavinex.bluetooth1st.util.AlertBuilderMod;
import de.quavinex.bluetooth1st.util.AlertWrapper;
import de.quavinex.bluetooth1st.util.Constants;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.SizeAdjuster;
import de.quavinex.bluetooth1st.util.Util;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

@SuppressWarnings({"java:S1186", "java:S126"})
public class MeasurementsSichtActivity extends MeasurementSettingsBoxesActivity implements View.OnClickListener {
    // Static, so one alert wrapper is shared by every instance of this screen; alertWrapperInit
    // binds it to the current instance in onCreate.
    private static final AlertWrapper mAlertWrapper = new AlertWrapper();
    // Static, so the list object outlives a recreated activity; onCreate replaces it only on a
    // fresh start.
    private static MeasurementsSichtList sichtList = MeasurementsSichtList.createList();
    // True only when no enabled item is marked not ok; onClick recomputes it and adjustItems sets
    // it to the default.
    private static boolean sicht_result = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogDump.i("=== onCreate " + ((savedInstanceState == null) ? "NEW" : "reopen"));
        if (savedInstanceState == null)
            sichtList = MeasurementsSichtList.createList();
        alertWrapperInit(this, mAlertWrapper);
        // This start date is what PhotosActivity passes to the photo save when it is opened with
        // photoUseTestDate set.
        SafetyTestApplication.setTestStartDate();
        // On a new start, begins an empty photo list for this test. Leaving via back without saving
        // deletes every file named in this list.
        if (savedInstanceState == null)
            SafetyTestApplication.setMeasurementListOfPictures(new ArrayList<String>());
        setContentView(R.layout.activity_measurement_sicht);
        // If the date check fails, setup stops here, so the buttons get no listeners and the items
        // are not laid out.
        if (!StartMenuActivity.checkCurrentDate(this)) return;
        // Settings handed over by the previous screen under "measurement_settings"; they are only
        // redrawn here, and the extras travel on unchanged in continueToMeasurementsActivity.
        final MeasurementSettingResult measurementSettingResult =
                (MeasurementSettingResult) getIntent().getSerializableExtra("measurement_settings");
        ImageButton imagePlay = (ImageButton) findViewById(R.id.button_play);
        imagePlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogDump.i("[PLAY]");
                // Picks the next screen from the found appliance's group. If the group has
                // visual-inspection questions, the user goes to VisualInspectionActivity; if there
                // is no appliance, no group or no questions, the user goes straight to
                // MeasurementsActivity.
                ApplianceData applianceData = ApplianceDataSource.getFoundApplianceDataLastCustAndIDn(MeasurementsSichtActivity.this);
                EupDevGroupSelActivity.selItemClass sic = EupDevGroupSelActivity.findGroupFromTypeId(
                        applianceData != null ? applianceData.getEupGroupSelTypeId() : "");
                if (sic == null || sic.getVisualInspectionQuestions().isEmpty())
                    funPLAY(MeasurementsActivity.class);
                else
                    funPLAY(VisualInspectionActivity.class);
            }
        });
        ImageButton imageCam = (ImageButton) findViewById(R.id.button_camera);
        imageCam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogDump.i("[CAMERA]");
                // Hands the test's photo list to PhotosActivity through the application state,
                // because that screen reads its list from there.
                SafetyTestApplication.setPhotosActivityListOfPictures(SafetyTestApplication.getMeasurementListOfPictures());
                Intent intent = new Intent(MeasurementsSichtActivity.this, PhotosActivity.class);
                intent.putExtra("title", getString(R.string.photosForMeasuring) + " " + SafetyTestApplication.getLastIDNumber());
                // Makes PhotosActivity save new photos with the test start date set in onCreate
                // instead of no date.
                intent.putExtra("photoUseTestDate", true);
                startActivityForResult(intent, Constants.IMAGE_CAPTURE);
            }
        });
        ImageButton iButtonAddQst = (ImageButton) findViewById(R.id.button_addqst);
        iButtonAddQst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogDump.i("[ADDQST]");
                // Always targets VisualInspectionActivity and still passes the funPLAY gate;
                // adjustItems shows this button only when the group has no questions of its own.
                funPLAY(VisualInspectionActivity.class);
            }
        });

        adjustItems();
        adjustSettingItems();

        redrawSettingsOnUI(measurementSettingResult);

        setButtons_DEMO_PE30V();
    }

    // Gates leaving this screen on the inspection result. If it passed, the user continues
    // directly. If it failed under the user standard, only a toast appears and nothing happens.
    // Otherwise a dialog asks whether to continue anyway.
    private void funPLAY(final Class<?> cls) {
        if (!sicht_result) {
            if (SafetyTestApplication.getAnwenderStandard()) {
                Util.showLogToastUI(MeasurementsSichtActivity.this, getString(R.string.qstSichtError), Toast.LENGTH_SHORT);
            } else {
                AlertBuilderMod ab = new AlertBuilderMod(this);
                ab.setMessage(getString(R.string.qstSichtErrorCont));
                ab.setCancelable(false);
                ab.setPositiveButton(getString(R.string.strYES), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        LogDump.i("[YES]");
                        continueToMeasurementsActivity(cls);
                    }
                });
                ab.setNegativeButton(getString(R.string.strNO), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        LogDump.i("[NO]");
                        // Answering NO does not simply close the dialog; it opens the stop-test
                        // dialog of onBackPressed.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onBackPressed();
                            }
                        });
                    }
                });
                mAlertWrapper.start(ab);
            }
        } else
            continueToMeasurementsActivity(cls);
    }

    // Forwards every extra of the incoming intent plus the inspection outcome, then finishes, so
    // back from the next screen does not return here.
    private void continueToMeasurementsActivity(final Class<?> cls) {
        LogDump.i("continueToMeasurementsActivity -> " + cls.getName());
        Intent oldIntent = getIntent();
        Intent intentFwd = new Intent(MeasurementsSichtActivity.this, cls);
        intentFwd.putExtras(oldIntent);
        intentFwd.putExtra("sicht_result", sicht_result);
        int idx = 0;
        // One slot per list item, in list order: 1 for ok, 0 for not ok, -1 for disabled. For
        // example, items (enabled ok, enabled not ok, disabled) give {1, 0, -1}. Both branches
        // advance idx, so it ends exactly at the array length.
        int[] sichtOkList = new int[sichtList.getItemList().size()];
        for (MeasurementsSichtListItem sichtItem : sichtList.getItemList())
            if (sichtItem.getIsEnabled()) {
                sichtOkList[idx] = sichtItem.getIsOk() ? 1 : 0;
                idx++;
            } else {
                sichtOkList[idx] = -1;
                idx++;
            }
        intentFwd.putExtra("sichtOkList", sichtOkList);
        // Only MeasurementsActivity receives the item count under "sicht6".
        if (cls.equals(MeasurementsActivity.class))
            intentFwd.putExtra("sicht6", sichtList.getItemList().size());
        startActivity(intentFwd);
        finish();
    }

    private void adjustItems() {
        GifImageView schema_image = (GifImageView) findViewById(R.id.panel_item_schema_image);
        schema_image.setImageResource(Util.getSchemeImage(false, null));

        SizeAdjuster.adjustImageSize(this, R.id.button_camera, R.drawable.button_camera, 0.125, 0.125);
        SizeAdjuster.adjustImageSize(this, R.id.button_play, R.drawable.button_play, 0.0, 0.0);
        SizeAdjuster.adjustImageSize(this, R.id.button_addqst, R.drawable.button_addqst, 0.0, 0.0);
        SizeAdjuster.adjustImageSize(this, R.id.button_demo, R.drawable.button_demo, 0.125, 0.125);
        SizeAdjuster.adjustImageSize(this, R.id.button_pe30v, R.drawable.button_30v_err, 0.125, 0.125);

        // Holds the appliance's group type id for the lookup below and stays empty when no
        // appliance is found.
        String measuredLocation = "";
        final ApplianceData applianceData = ApplianceDataSource.getFoundApplianceDataLastCustAndIDn(this);
        if (applianceData != null) {
            measuredLocation = applianceData.getEupGroupSelTypeId();
            // Stores the appliance's location in the application state as the last measured
            // location.
            SafetyTestApplication.setsLastMeasuredLocation(applianceData.getLocation());
        }
        ImageButton iButtonAddQst = (ImageButton) findViewById(R.id.button_addqst);
        EupDevGroupSelActivity.selItemClass sic = EupDevGroupSelActivity.findGroupFromTypeId(measuredLocation);
        // Mirrors the PLAY choice: the add-question button appears only when PLAY would skip
        // VisualInspectionActivity, so that screen stays reachable.
        if (sic == null || sic.getVisualInspectionQuestions().isEmpty())
            iButtonAddQst.setVisibility(View.VISIBLE);
        else
            iButtonAddQst.setVisibility(View.GONE);

        SizeAdjuster.adjustTextSize(this, R.id.measurements_top_panel_title, 40);
        SizeAdjuster.adjustTextSize(this, R.id.measurements_top_panel_id, 40);

        ((TextView) findViewById(R.id.measurements_top_panel_title)).setText(
                getString(R.string.result_list_title_visual_check));
        ((TextView) findViewById(R.id.measurements_top_panel_id)).setText(SafetyTestApplication.getLastIDNumber());

        SizeAdjuster.adjustImageSize(this, R.id.measurements_top_panel_indicator, R.drawable.checkbox_f, 0.5, 0.1, 0.0);

        // Under the user standard, enabled items start unchecked and must each be ticked;
        // otherwise every enabled item starts as ok.
        boolean SichtDefaultValue = !SafetyTestApplication.getAnwenderStandard();

        for (MeasurementsSichtListItem sichtItem : sichtList.getItemList()) {
            ((ImageView) findViewById(sichtItem.getResIconId())).setImageResource(sichtItem.getDrawableIconId());
            SizeAdjuster.adjustImageSize(this, sichtItem.getResIconId(), sichtItem.getDrawableIconId(), 0.8, 0.2, 0.0);
            ((TextView) findViewById(sichtItem.getResDescrId())).setText(getString(sichtItem.getIdTxtDescr()));
            SizeAdjuster.adjustTextSize(this, sichtItem.getResDescrId(), 25);

            ImageView iv = (ImageView) findViewById(sichtItem.getResCheckId());
            // Every enabled item is reset to the default on each onCreate. Disabled items keep
            // their stored state, show the disabled icon and never count toward the result.
            if (sichtItem.getIsEnabled()) {
                sichtItem.setIsOk(SichtDefaultValue);
                iv.setImageResource(SichtDefaultValue ? R.drawable.checkbox_ok : R.drawable.checkbox_f);
            } else
                iv.setImageResource(R.drawable.checkbox_disabled);

            SizeAdjuster.adjustImageSize(this, sichtItem.getResCheckId(), R.drawable.checkbox_f, 0.5, -2.0, 0.1);
        }
        SizeAdjuster.adjustTextSize(this, R.id.info_box_text_sicht, 30);
        ((TextView) findViewById(R.id.info_box_text_sicht)).setText(getString(R.string.sicht_info_basic));

        ImageView ivGeneralResult = findViewById(R.id.measurements_top_panel_indicator);
        ivGeneralResult.setImageResource(SichtDefaultValue ? R.drawable.checkbox_ok : R.drawable.checkbox_f);

        // Every enabled item shares the default, so the overall result equals it. With no enabled
        // items and a false default, it stays false until the first click recomputes it as true.
        sicht_result = SichtDefaultValue;

        // PLAY is disabled only when the user standard applies and the result failed; for example,
        // standard on gives default false, so PLAY starts disabled.
        showButtonPlay(!SafetyTestApplication.getAnwenderStandard() || sicht_result);
    }

    // Toggles at most one item: the enabled one whose row id matches the clicked view. It then
    // shows that item's info text and recomputes the overall result over all items.
    @Override
    public void onClick(View v) {
        for (MeasurementsSichtListItem sichtItem : sichtList.getItemList())
            if (sichtItem.getIsEnabled() && (v.getId() == sichtItem.getResItemId())) {
                sichtItem.setIsOk(!sichtItem.getIsOk());
                ((ImageView) findViewById(sichtItem.getResCheckId())).setImageResource(sichtItem.getIsOk() ? R.drawable.checkbox_ok : R.drawable.checkbox_f);
                ((TextView) findViewById(R.id.info_box_text_sicht)).setText(getString(sichtItem.getIdTxtInfo()));
                break;
            }

        // The result is true unless some enabled item is not ok, so an empty or fully disabled
        // list counts as passed.
        sicht_result = true;
        for (MeasurementsSichtListItem sichtItem : sichtList.getItemList())
            if (sichtItem.getIsEnabled() && !sichtItem.getIsOk()) {
                sicht_result = false;
                break;
            }

        ((ImageView) findViewById(R.id.measurements_top_panel_indicator)).setImageResource(
                sicht_result ? R.drawable.checkbox_ok : R.drawable.checkbox_f);

        // Same rule as in adjustItems: the button is disabled only for a failed result under the
        // user standard.
        showButtonPlay(SafetyTestApplication.getAnwenderStandard() && !sicht_result ? false : true);
    }

    // Runs on the UI thread and touches the button only when its enabled state actually changes.
    private void showButtonPlay(final boolean enabled) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ImageButton imagePlay = (ImageButton) findViewById(R.id.button_play);
                if (imagePlay.isEnabled() != enabled)
                    imagePlay.setEnabled(enabled);
            }
        });
    }

    @Override
    public void onBackPressed() {
        LogDump.i("[BACK]");
        // The connection is aborted before the dialog appears, so it stays aborted even when the
        // user answers NO.
        ConnectionAdapter.AbortConnection();
        // A one-element array lets the checkbox listener and the YES handler share the save
        // choice.
        final boolean[] ifSave = new boolean[1];
        AlertBuilderMod ab = new AlertBuilderMod(this);
        ab.setMessage(getString(R.string.qst_stop_measurement));
        View checkBoxView = View.inflate(MeasurementsSichtActivity.this, R.layout.alert_checkbox, null);
        CheckBox checkBox = (CheckBox) checkBoxView.findViewById(R.id.checkbox);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ifSave[0] = isChecked;
            }
        });
        checkBox.setText(getString(R.string.qst_stop_save));
        // Starts unchecked, so confirming without ticking the box takes the delete-photos branch.
        ifSave[0] = false;
        checkBox.setChecked(false);
        ab.setView(checkBoxView);
        ab.setPositiveButton(getString(R.string.strYES), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                LogDump.i("[YES]" + ", ifSave=" + ifSave[0]);
                SafetyTestApplication.setTestInterrupted(true);
                // With save ticked, the partial result goes to MeasurementsActivity with
                // sicht_STOP set and the same per-item array as continueToMeasurementsActivity,
                // always including "sicht6".
                if (ifSave[0]) {
                    Intent oldIntent = getIntent();
                    Intent intentFwd = new Intent(MeasurementsSichtActivity.this, MeasurementsActivity.class);
                    intentFwd.putExtras(oldIntent);
                    intentFwd.putExtra("sicht_result", sicht_result);
                    intentFwd.putExtra("sicht_STOP", true);
                    int idx = 0;
                    int[] sichtOkList = new int[sichtList.getItemList().size()];
                    for (MeasurementsSichtListItem sichtItem : sichtList.getItemList())
                        if (sichtItem.getIsEnabled()) {
                            sichtOkList[idx] = sichtItem.getIsOk() ? 1 : 0;
                            idx++;
                        } else {
                            sichtOkList[idx] = -1;
                            idx++;
                        }
                    intentFwd.putExtra("sichtOkList", sichtOkList);
                    intentFwd.putExtra("sicht6", sichtList.getItemList().size());
                    startActivity(intentFwd);
                    finish();
                } else {
                    // Without saving, every file in the test's photo list is deleted before the
                    // activity leaves.
                    for (String photoFileName : SafetyTestApplication.getMeasurementListOfPictures()) {
                        Util.deletePhotoFile(MeasurementsSichtActivity.this, photoFileName);
                    }
                    LogDump.i("MeasurementsSichtActivity onBackPressed - photos deleted");
                    MeasurementsSichtActivity.super.onBackPressed();
                }
            }
        });
        ab.setNegativeButton(getString(R.string.strNO), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                LogDump.i("[NO]");
            }
        });
        // When start returns true, the dialog decides what happens next. When it returns false,
        // the activity leaves at once, without setting the interrupted flag or deleting photos.
        if (mAlertWrapper.start(ab))
            return;
        super.onBackPressed();
    }
}
