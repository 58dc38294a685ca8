/*
 * Shows the setup screen: a grid of image buttons that each toggle a stored application setting,
 * open a choice or input dialog, or start another screen, above an info box that explains the last
 * action. Every handler writes its change through SafetyTestApplication and then calls
 * setInfoTexts, which re-reads all settings and redraws every label, selection and enabled state,
 * so the screen always reflects the stored values. Calibration and device-key activation need a
 * connected tester: when none is connected, the device search is started first, and
 * onActivityResult resumes the pending action from the two selection flags. Dialogs go through the
 * shared AlertWrapper; the ID-option and registering dialogs replace the OK button handler after
 * the dialog is shown, so invalid input can keep them open.
 */
package de.quavinex.bluetooth1st.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAdapter;
import de.quavinex.bluetooth1st.bluetooth.tester.DevOptions;
import de.quavinex.bluetooth1st.bluetooth.tester.TesterDevice;
import de.quavinex.bluetooth1st.enumerate.Languages;
import de.quavinex.bluetooth1st.enumerate.Orientations;
import de.quavinex.bluetooth1st.enumerate.ProcedureNameType;
import de.quavinex.bluetooth1st.util.AlertBuilderMod;
import de.quavinex.bluetooth1st.util.AlertWrapper;
import de.quavinex.bluetooth1st.util.Constants;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.SizeAdjuster;
import de.quavinex.bluetooth1st.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Display the Setup dialog
 */
public class SetupActivity extends FullScreenActivity {
    /**
     * Static, so one wrapper serves every instance of this screen; onCreate binds it to the
     * current instance through alertWrapperInit before any dialog can be started.
     */
    private static final AlertWrapper mAlertWrapper = new AlertWrapper();
    /**
     * Sentinel resource id: setInfoTexts(TEXT_ID) redraws all labels but leaves the info box
     * unchanged. The registering input field also uses it as its view id.
     */
    private static final int TEXT_ID = 0;
    /**
     * Set only when the device search is started from the calibration button, so onActivityResult
     * knows to go on to StartCalibration once a tester is connected.
     */
    private boolean selBluetoothForCalibration = false;
    /**
     * Set only when the device search is started from the device-key button, so onActivityResult
     * opens DevKeyActivity after a successful connection; both flags are cleared by the plain
     * bluetooth button.
     */
    private boolean selBluetoothForActivation = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logs whether this is a fresh start or a re-creation with saved state.
        LogDump.i("=== onCreate " + (savedInstanceState == null ? "NEW":"reopen"));
        // If checkCrash reports true, the activity closes before any layout or dialog wrapper is
        // set up, so nothing below may run in that case.
        if(checkCrash()){
            finish();
            return;
        }
        alertWrapperInit(this, mAlertWrapper);
        initView();
        // Both pending-action flags start cleared, so a device search result arriving with no
        // button press behind it is handled as a plain device selection.
        selBluetoothForCalibration = false;
        selBluetoothForActivation = false;
    }

    /**
     * Builds the whole screen: inflates the layout, scales text and images, marks the meter-type
     * change as handled, fills every label with the parameter info text and attaches all button
     * handlers. The language dialog calls it again so that the newly inflated views pick up
     * strings in the new locale.
     */
    private void initView() {
        setContentView(R.layout.activity_setup);
        adjustItems();
        // Pairs with ChangedSelectedMeterTypeMustRefresh in onResume; once the view has been
        // rebuilt here, a later resume does not rebuild it again.
        SafetyTestApplication.ChangedSelectedMeterTypeRefreshed(this);
        setInfoTexts(R.string.setup_info_box_parameter);
        // Runs after setContentView, because every handler is attached to a view that must already
        // exist in the freshly inflated layout.
        initButtons();
    }

    private void initButtons() {

        // Anwender
        ImageButton button = (ImageButton) findViewById(R.id.button_anwender);

        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The info box shows both user-level descriptions together, whichever level the
                // toggle now selects.
                String sInfo = getString(R.string.setup_anwender_profi_inf) + "\n";
                sInfo += getString(R.string.setup_anwender_standard_inf);
                // Flips between standard and professional user level; setInfoTexts then updates
                // the button's selected state and the label from the new value.
                SafetyTestApplication.setAnwenderStandard(SetupActivity.this, !SafetyTestApplication.getAnwenderStandard());
                setInfoTexts(sInfo);
                LogDump.i("[ANWENDER] standard=" + SafetyTestApplication.getAnwenderStandard());
            }
        });

        // ablauf
        button = (ImageButton) findViewById(R.id.button_ablauf);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Flips between automatic and step-by-step sequence; the button is drawn selected
                // while automatic is on.
                SafetyTestApplication.setAblaufAuto(SetupActivity.this, !SafetyTestApplication.getAblaufAuto());
                setInfoTexts(R.string.setup_info_ablauf);
                LogDump.i("[ABLAUF] auto=" + SafetyTestApplication.getAblaufAuto());
            }
        });

        // bluetooth
        button = (ImageButton) findViewById(R.id.button_bluetooth);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LogDump.i("[BLUETOOTH]");
                // The device search opens only when CheckLocationService returns true; otherwise
                // nothing else in this handler runs.
                if(StartMenuActivity.CheckLocationService(SetupActivity.this, true)) {
                    // Clears both pending-action flags so the search result is treated only as a
                    // device, manual or demo selection.
                    selBluetoothForCalibration = false;
                    selBluetoothForActivation = false;
                    setInfoTexts(R.string.select_device_or_demo);

                    Intent myIntent = new Intent(SetupActivity.this, TesterDevicesActivity.class);
                    // Unlike the calibration and device-key searches, this search also offers
                    // manual and demo mode, which come back as the btManual and btTest extras.
                    myIntent.putExtra("allowManualMode", true);
                    myIntent.putExtra("allowDemoMode", true);
                    startActivityForResult(myIntent, Constants.TESTER_DEVICE_SEARCH);
                }
            }
        });

        // user
        button = (ImageButton) findViewById(R.id.button_user);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LogDump.i("[USER]");
                setInfoTexts(R.string.setup_info_user);
                Intent myIntent = new Intent(SetupActivity.this, CompanySettingsActivity.class);
                startActivity(myIntent);
            }
        });

        // language
        button = (ImageButton) findViewById(R.id.button_lang);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LogDump.i("[LANG]");
                setInfoTexts(R.string.setup_info_lang);
                openLanguageDialog();
            }
        });

        // orientation
        button = (ImageButton) findViewById(R.id.button_orient);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LogDump.i("[ORIENT]");
                setInfoTexts(R.string.setup_orientation_title);
                openOrientationDialog();
            }
        });

        // debug
        button = (ImageButton) findViewById(R.id.button_debug);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LogDump.i("[DEBUG]");
                setInfoTexts(R.string.setup_debug_title);
                openDebugDialog();
            }
        });

        // eup_grid
        button = (ImageButton) findViewById(R.id.button_eup_grid);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Turning EuP grid on also forces login on, while turning it off leaves login as
                // it is; the login handler turns EuP grid off again when it disables login.
                SafetyTestApplication.setEupGridON(SetupActivity.this, !SafetyTestApplication.getEupGridON());
                if( SafetyTestApplication.getEupGridON())
                    SafetyTestApplication.setLoginON(SetupActivity.this, true);
                setInfoTexts(R.string.setup_eup_grid_title);
                LogDump.i("[EUP_GRID] on=" + SafetyTestApplication.getEupGridON());
            }
        });

        // calibration
        button = (ImageButton) findViewById(R.id.button_calibrpe);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LogDump.i("[CALIB RPE]");
                // The info box shows the last calibration result, or the demo-mode note, before
                // any connection attempt starts.
                setInfoTextsCalibration();
                // Connected: the calibration dialog opens at once. Not connected: the device
                // search is started without manual or demo options, and onActivityResult calls
                // StartCalibration if the search leaves a tester connected.
                if( !ConnectionAdapter.IsConnected()) {
                    if (StartMenuActivity.CheckLocationService(SetupActivity.this, true)) {
                        selBluetoothForCalibration = true;
                        selBluetoothForActivation = false;
                        Intent myIntent = new Intent(SetupActivity.this, TesterDevicesActivity.class);
                        myIntent.putExtra("allowManualMode", false);
                        myIntent.putExtra("allowDemoMode", false);
                        startActivityForResult(myIntent, Constants.TESTER_DEVICE_SEARCH);
                    }
                } else StartCalibration();
            }
        });

        // login
        button = (ImageButton) findViewById(R.id.button_login);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Three cases. Login off: turn it on. Login on, not logged in and not in
                // test-and-smile mode: turn both login and EuP grid off. Login on and either
                // logged in or in test-and-smile mode: login stays on and only the logged-in state
                // is cleared, so a logged-in user is logged out first and a second press disables
                // login.
                if(SafetyTestApplication.getLoginON()){
                    if( !SafetyTestApplication.isTestAndSmileMode() &&
                            !SafetyTestApplication.getLoginOK()) {
                        // Login and EuP grid are switched off together, the reverse of the EuP
                        // grid handler that forces login on.
                        SafetyTestApplication.setLoginON(SetupActivity.this, false);
                        SafetyTestApplication.setEupGridON(SetupActivity.this, false);
                    }else SafetyTestApplication.setLoginOK(false);
                }else SafetyTestApplication.setLoginON(SetupActivity.this, true);
                setInfoTexts(R.string.setup_info_login);
                LogDump.i("[LOGIN] on=" + SafetyTestApplication.getLoginON());
            }
        });

        // autopdf
        button = (ImageButton) findViewById(R.id.button_autopdf);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SafetyTestApplication.setAutoPDF(SetupActivity.this, !SafetyTestApplication.getAutoPDF());
                setInfoTexts(R.string.setup_info_autopdf);
                LogDump.i("[AUTOPDF] on=" + SafetyTestApplication.getAutoPDF());
            }
        });

        // polarity
        button = (ImageButton) findViewById(R.id.button_polarity);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Flips the stored polarity setting; the label and selected state follow in
                // setInfoTexts.
                SafetyTestApplication.setVerdrPolarityON(SetupActivity.this, !SafetyTestApplication.getVerdrPolarityON());
                setInfoTexts(R.string.setup_info_polarity);
                LogDump.i("[VERDR POLARITY] on=" + SafetyTestApplication.getVerdrPolarityON());
            }
        });

        // registering
        button = (ImageButton) findViewById(R.id.button_register);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setInfoTexts(R.string.setup_info_register);
                LogDump.i("[REGISTER]");
                openRegisteringDialog();
            }
        });

        // devkey
        button = (ImageButton) findViewById(R.id.button_devkey);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setInfoTexts(R.string.setup_info_devkey);
                LogDump.i("[DEVKEY]");
                // Same connection gate as calibration: when connected, DevKeyActivity opens
                // directly; otherwise the search runs with the activation flag set, and
                // onActivityResult opens DevKeyActivity only if a tester is then connected.
                if( !ConnectionAdapter.IsConnected()) {
                    if (StartMenuActivity.CheckLocationService(SetupActivity.this, true)) {
                        selBluetoothForCalibration = false;
                        selBluetoothForActivation = true;
                        Intent myIntent = new Intent(SetupActivity.this, TesterDevicesActivity.class);
                        myIntent.putExtra("allowManualMode", false);
                        myIntent.putExtra("allowDemoMode", false);
                        startActivityForResult(myIntent, Constants.TESTER_DEVICE_SEARCH);
                    }
                } else {
                    Intent myIntent = new Intent(SetupActivity.this, DevKeyActivity.class);
                    startActivity(myIntent);
                }
            }
        });

        // JSON
        button = (ImageButton) findViewById(R.id.button_json);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Flips the JSON setting; setInfoTexts shows it as the ON or OFF string and as the
                // button's selected state.
                SafetyTestApplication.setJsonOn(SetupActivity.this, !SafetyTestApplication.getJsonOn());
                setInfoTexts(R.string.setup_info_json);
                LogDump.i("[JSON] on=" + SafetyTestApplication.getJsonOn());
            }
        });

        // IdOptions
        button = (ImageButton) findViewById(R.id.button_idopt);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The label updates again only after the dialog's OK handler saves and refreshes.
                setInfoTexts(R.string.setup_info_IdOptions);
                openIdOptionsDialog();
            }
        });

    }

    /**
     * Asks whether to start an RPE calibration and, on YES, stores the chosen options and opens
     * MeasurementsActivity as the calibration procedure. Meter types that do not support
     * calibration get a short toast instead and no dialog. The options shown depend on the device:
     * an external-lead checkbox, checked by default, appears only with the VerlSocket device
     * option, and a CEE checkbox, unchecked by default, only for the CALIB_CEE meter type. An
     * option whose checkbox is not shown stays false.
     */
    private void StartCalibration() {
        if( !SafetyTestApplication.isSelectedMeterTypeCALIB()) {
            runOnUiThread(new Runnable() { // must run on UI Thread
                @Override
                public void run() {
                    Util.makeLogToast(SetupActivity.this,
                            getString(R.string.setup_info_calibrpe_notfordev),
                            Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }
        AlertBuilderMod alertBuilder = new AlertBuilderMod(this);
        alertBuilder.setMessage(getString(R.string.setup_info_calibrpe_ask));
        // One-element arrays let the checkbox listeners, which can only capture final variables,
        // change values that the YES handler reads later.
        final boolean[] doExtLead = {false};
        final boolean[] doCEE = {false};

        if( SafetyTestApplication.getDevOption(DevOptions.optionType.VerlSocket)) {
            View viewC = View.inflate(this, R.layout.alert_checkbox, null);
            CheckBox checkBox = (CheckBox) viewC.findViewById(R.id.checkbox);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    doExtLead[0] = isChecked;
                }
            });
            checkBox.setText(getString(R.string.setup_calibrpe_extlead));
            // The default is set both in the array and on the checkbox, so the stored value is
            // right even if the checkbox listener does not fire for the initial state.
            doExtLead[0] = true;
            checkBox.setChecked(true);
            alertBuilder.addView(viewC);
        } else doExtLead[0] = false;

        if( SafetyTestApplication.isSelectedMeterTypeCALIB_CEE()) {
            View viewC = View.inflate(this, R.layout.alert_checkbox, null);
            CheckBox checkBox = (CheckBox) viewC.findViewById(R.id.checkbox);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    doCEE[0] = isChecked;
                }
            });
            checkBox.setText(getString(R.string.setup_calibrpe_CEE));
            // CEE calibration is opt-in: it stays false unless the user ticks the box before
            // pressing YES.
            doCEE[0] = false;
            checkBox.setChecked(false);
            alertBuilder.addView(viewC);
        } else doCEE[0] = false;

        alertBuilder.setPositiveButton(getString(R.string.strYES), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LogDump.i("[YES]");
                // The checkbox values are read only here, when YES is pressed, so toggling back
                // and forth before answering has no effect until then.
                SafetyTestApplication.setCalibrateRpeExtLead(doExtLead[0]);
                SafetyTestApplication.setCalibrateRpeCEE(doCEE[0]);
                // Clears any earlier calibration profile before the new procedure is selected and
                // the measurement screen starts.
                SafetyTestApplication.clearProfileCalibrationRpe(SetupActivity.this);
                SafetyTestApplication.setLastProcedureNameType( ProcedureNameType.prcCalibrateRpe);
                // Three-phase test state is reset so it cannot carry over into the calibration
                // run.
                SafetyTestApplication.setLastTESTING_3PH( null);
                Intent intent = new Intent(SetupActivity.this, MeasurementsActivity.class);
                // The AFTER_CALIBRATION request code makes onActivityResult redraw the calibration
                // info with the new results.
                startActivityForResult(intent, Constants.AFTER_CALIBRATION);
            }
        });
        alertBuilder.setNegativeButton(getString(R.string.strNO), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LogDump.i("[NO]");
            }
        });
        mAlertWrapper.start(alertBuilder);
    }

    /**
     * Writes the calibration summary into the info box. In demo mode only a note is shown. Without
     * a stored calibration date the general calibration text is shown. With one, the text lists
     * the date and serial number, then the RSL 200 value, and then each further value only when it
     * is zero or more and flagged present. Values are laid out as RSL, RSV and RSC lines, each
     * with its 200 value followed by its 10A value three spaces apart.
     */
    private void setInfoTextsCalibration() {
        if( SafetyTestApplication.getDemoMode()){
            setInfoTexts(getString(R.string.setup_info_calibrpe_no_demo));
        }else {
            String sInf = getString(R.string.setup_info_calibrpe);

            // Example: with RSL 200 at 0.05, RSL 10A at 0.04 flagged present, and the RSV and RSC
            // values negative, the text has three lines: the last-calibration title, date with
            // serial number, and "RSL200:  0.05 Ohm   RSL10A:  0.04 Ohm" using the localized
            // labels.
            if (SafetyTestApplication.getCalibrationRpeDate() != null) {
                sInf = getString(R.string.setup_info_calibrpe_last) + "\n" +
                        Util.formatDateTime(SafetyTestApplication.getCalibrationRpeDate(), Util.FormatDateTimeMode.DATE_TIME);
                sInf += "    SN: " + SafetyTestApplication.getCalibrationRpeSN();
                sInf += "\n";
                // The RSL 200 value is always listed once a calibration date exists; only the
                // other five values are checked for sign and presence.
                sInf += prepareCalibInfoTxt(R.string.measurements_list_title_cal_rsl200, SafetyTestApplication.getCalibrationRpe_RSL_200());
                if (SafetyTestApplication.getCalibrationRpe_RSL_10A() >= 0 && SafetyTestApplication.getCalibrationRpe_RSL_10A_present()) {
                    sInf += "   ";
                    sInf += prepareCalibInfoTxt(R.string.measurements_list_title_cal_rsl10A, SafetyTestApplication.getCalibrationRpe_RSL_10A());
                }
                // Each RSV or RSC 200 value starts a new line, and its 10A partner is appended on
                // the same line three spaces later. A 10A value whose 200 value is missing
                // therefore follows the previous line's text.
                if (SafetyTestApplication.getCalibrationRpe_RSV_200() >= 0 && SafetyTestApplication.getCalibrationRpe_RSV_200_present()) {
                    sInf += "\n";
                    sInf += prepareCalibInfoTxt(R.string.measurements_list_title_cal_rsv200, SafetyTestApplication.getCalibrationRpe_RSV_200());
                }
                if (SafetyTestApplication.getCalibrationRpe_RSV_10A() >= 0 && SafetyTestApplication.getCalibrationRpe_RSV_10A_present()) {
                    sInf += "   ";
                    sInf += prepareCalibInfoTxt(R.string.measurements_list_title_cal_rsv10A, SafetyTestApplication.getCalibrationRpe_RSV_10A());
                }
                if (SafetyTestApplication.getCalibrationRpe_RSC_200() >= 0 && SafetyTestApplication.getCalibrationRpe_RSC_200_present()) {
                    sInf += "\n";
                    sInf += prepareCalibInfoTxt(R.string.measurements_list_title_cal_rsc200, SafetyTestApplication.getCalibrationRpe_RSC_200());
                }
                if (SafetyTestApplication.getCalibrationRpe_RSC_10A() >= 0 && SafetyTestApplication.getCalibrationRpe_RSC_10A_present()) {
                    sInf += "   ";
                    sInf += prepareCalibInfoTxt(R.string.measurements_list_title_cal_rsc10A, SafetyTestApplication.getCalibrationRpe_RSC_10A());
                }
            }
            setInfoTexts(sInf);
        }
    }

    /**
     * Scales the title text to 40, every setup label to 25, the info box to 30, and every button
     * image to its drawable, all through SizeAdjuster. It must run after setContentView, since it
     * works on views in the current layout.
     */
    private void adjustItems(){
        SizeAdjuster.adjustTextSize(this, R.id.measurements_top_panel_title, 40);
        SizeAdjuster.adjustTextSize(this, R.id.setup_text_anwender, 25);
        SizeAdjuster.adjustTextSize(this, R.id.setup_text_ablauf, 25);
        SizeAdjuster.adjustTextSize(this, R.id.setup_text_bluetooth, 25);
        SizeAdjuster.adjustTextSize(this, R.id.setup_text_user, 25);
        SizeAdjuster.adjustTextSize(this, R.id.setup_text_lang, 25);
        SizeAdjuster.adjustTextSize(this, R.id.setup_text_orient, 25);
        SizeAdjuster.adjustTextSize(this, R.id.setup_text_debug, 25);
        SizeAdjuster.adjustTextSize(this, R.id.setup_text_autopdf, 25);
        SizeAdjuster.adjustTextSize(this, R.id.setup_text_calibrpe, 25);
        SizeAdjuster.adjustTextSize(this, R.id.setup_text_login, 25);
        SizeAdjuster.adjustTextSize(this, R.id.setup_text_polarity, 25);
        SizeAdjuster.adjustTextSize(this, R.id.setup_text_register, 25);
        SizeAdjuster.adjustTextSize(this, R.id.setup_text_devkey, 25);
        SizeAdjuster.adjustTextSize(this, R.id.setup_text_eup_grid, 25);
        SizeAdjuster.adjustTextSize(this, R.id.setup_text_json, 25);
        SizeAdjuster.adjustTextSize(this, R.id.setup_text_idopt, 25);

        SizeAdjuster.adjustTextSize(this, R.id.setup_info, 30);

        SizeAdjuster.adjustImageSize(this, R.id.button_anwender, R.drawable.button_anwender, false);
        SizeAdjuster.adjustImageSize(this, R.id.button_ablauf, R.drawable.button_ablauf, false);
        SizeAdjuster.adjustImageSize(this, R.id.button_bluetooth, R.drawable.button_bluetooth, false);
        SizeAdjuster.adjustImageSize(this, R.id.button_user, R.drawable.button_user, false);
        SizeAdjuster.adjustImageSize(this, R.id.button_lang, R.drawable.button_lang, false);
        SizeAdjuster.adjustImageSize(this, R.id.button_orient, R.drawable.button_orient, false);
        SizeAdjuster.adjustImageSize(this, R.id.button_debug, R.drawable.button_debug, false);
        SizeAdjuster.adjustImageSize(this, R.id.button_autopdf, R.drawable.button_autopdf, false);
        SizeAdjuster.adjustImageSize(this, R.id.button_calibrpe, R.drawable.button_calibrpe, false);
        SizeAdjuster.adjustImageSize(this, R.id.button_login, R.drawable.button_login, false);
        SizeAdjuster.adjustImageSize(this, R.id.button_polarity, R.drawable.button_polarity, false);
        SizeAdjuster.adjustImageSize(this, R.id.button_register, R.drawable.button_register, false);
        SizeAdjuster.adjustImageSize(this, R.id.button_devkey, R.drawable.button_devkey, false);
        SizeAdjuster.adjustImageSize(this, R.id.button_eup_grid, R.drawable.button_eup_grid, false);
        SizeAdjuster.adjustImageSize(this, R.id.button_json, R.drawable.button_json, false);
        SizeAdjuster.adjustImageSize(this, R.id.button_idopt, R.drawable.button_idopt, false);

        // For the CA meter type, the register button and its label are removed from the layout
        // with GONE, so they take no space; setInfoTexts still fills the hidden label.
        if( SafetyTestApplication.isSelectedMeterTypeCA()){ // no register for CA
            findViewById(R.id.button_register).setVisibility(View.GONE);
            findViewById(R.id.setup_text_register).setVisibility(View.GONE);
        }
    }

    /**
     * Builds one calibration entry: the label resource with its line breaks turned into spaces,
     * two spaces after a colon, then the value in Java's default double form and " Ohm". Example:
     * label "RSL\n200" and 0.12 give "RSL 200:  0.12 Ohm".
     */
    private String prepareCalibInfoTxt(int id, double value){
        String s = getString(id).replace("\n", " ") + ":  ";
        s += value + " Ohm";
        return s;
    }

    /**
     * TEXT_ID refreshes the labels without showing anything in the info box; any other id is
     * looked up as a string and shown there.
     */
    private void setInfoTexts(int id){
        if( id != TEXT_ID) setInfoTexts(getString(id));
        else setInfoTexts("",false);
    }

    private void setInfoTexts(String inf){setInfoTexts(inf, true);} // true = show

    /**
     * Redraws the whole screen from current settings: each label's text, each button's selected,
     * activated and enabled state, and, when show is true, the info box. Because every handler
     * calls it after changing a setting, this is the single place that keeps the view in step with
     * stored values. It is safe to call repeatedly and only reads settings.
     */
    private void setInfoTexts(String inf, boolean show){
        String s;
        // anwender
        ImageButton button = (ImageButton) findViewById(R.id.button_anwender);
        // The button is drawn selected for the professional level, so selected means not standard
        // here.
        if(SafetyTestApplication.getAnwenderStandard()){
            s = getString(R.string.setup_anwender_standard);
            button.setSelected(false);
        } else {
            s = getString(R.string.setup_anwender_profi);
            button.setSelected(true);
        }
        TextView t = (TextView)findViewById(R.id.setup_text_anwender);
        t.setText(s);
        // EuP users can see the user level but cannot change it: the label turns grey and the
        // button is disabled. The same rule applies to the sequence and EuP grid buttons below.
        if( SafetyTestApplication.isUserEuP()){
            t.setTextColor(Color.GRAY); // visible but not changeable
            button.setEnabled(false);
        } else {
            t.setTextColor(Color.BLACK);
            button.setEnabled(true);
        }

        // ablauf
        if(SafetyTestApplication.getAblaufAuto())
            s = getString(R.string.setup_ablauf_auto);
        else s = getString(R.string.setup_ablauf_schrittweise);
        t = (TextView)findViewById(R.id.setup_text_ablauf);
        t.setText(s);
        button = (ImageButton) findViewById(R.id.button_ablauf);
        button.setSelected(SafetyTestApplication.getAblaufAuto());
        if( SafetyTestApplication.isUserEuP()){
            t.setTextColor(Color.GRAY); // visible but not changeable
            button.setEnabled(false);
        } else {
            t.setTextColor(Color.BLACK);
            button.setEnabled(true);
        }

        // bluetooth
        if( SafetyTestApplication.getDemoMode())
            s = "DEMO";
        else if( SafetyTestApplication.getManualMode())
            s = getString(R.string.setup_bt_manual);
        else {
            TesterDevice testerDevice = SafetyTestApplication.getTesterDevice();
            if (testerDevice != null) s = testerDevice.getName();
            else s = getString(R.string.setup_bt_not_set);
        }
        t = (TextView)findViewById(R.id.setup_text_bluetooth);
        t.setText(s);

        // user
        t = (TextView)findViewById(R.id.setup_text_user);
        t.setText(getString(R.string.setup_text_user));

        // language
        t = (TextView)findViewById(R.id.setup_text_lang);
        // Shows the description of the current language; the language dialog uses the same sDsc
        // strings as its choices.
        t.setText(SafetyTestApplication.getCurrLanguage().sDsc);

        // orientation
        t = (TextView)findViewById(R.id.setup_text_orient);
        t.setText(SafetyTestApplication.getCurrOrientation().sDsc(this));

        //  debug
        s = getString(LogDump.getDumpOn() ? R.string.strLogON : R.string.strLogOFF);
        t = (TextView)findViewById(R.id.setup_text_debug);
        t.setText(s);
        button = (ImageButton) findViewById(R.id.button_debug);
        button.setSelected(LogDump.getDumpOn());

        // eup grid
        t = (TextView)findViewById(R.id.setup_text_eup_grid);
        s = getString(SafetyTestApplication.getEupGridON() ? R.string.strEupGridON : R.string.strEupGridOFF);
        t.setText(s);
        button = (ImageButton) findViewById(R.id.button_eup_grid);
        button.setSelected( SafetyTestApplication.getEupGridON());
        // EuP grid can be changed only by non-EuP users and only when notech groups are available;
        // otherwise it is greyed and disabled while still showing its current state.
        if( SafetyTestApplication.isUserEuP() ||
                !SafetyTestApplication.availableNotechGroups() ) {
            t.setTextColor(Color.GRAY); // visible but not changeable
            button.setEnabled(false);
        } else {
            t.setTextColor(Color.BLACK);
            button.setEnabled(true);
        }

        // autopdf
        s = getString(SafetyTestApplication.getAutoPDF() ? R.string.strAutopdfON : R.string.strAutopdfOFF);
        t = (TextView) findViewById(R.id.setup_text_autopdf);
        t.setText(s);
        button = (ImageButton) findViewById(R.id.button_autopdf);
        button.setSelected(SafetyTestApplication.getAutoPDF());

        // JSON
        s = getString(SafetyTestApplication.getJsonOn() ? R.string.strJsonON : R.string.strJsonOFF);
        t = (TextView) findViewById(R.id.setup_text_json);
        t.setText(s);
        button = (ImageButton) findViewById(R.id.button_json);
        button.setSelected(SafetyTestApplication.getJsonOn());

        // IdOptions
        s = "";
        if( SafetyTestApplication.getUniqueIdOn())
            s += getString(R.string.strIdUniqueON);
        if( SafetyTestApplication.getLastDigBarcodeOn()) {
            if (!s.isEmpty()) s += ", ";
            s += " " + getString(R.string.strIdLastDigBarcodeON);
        }
        int n = SafetyTestApplication.getFixedIdLength();
        // A fixed length of 0 or less means no fixed length, so nothing is added for it.
        if( n > 0){
            if (s.isEmpty()) s += "";
            else s += ", ";
            s += "L=" + n;
        }
        if(s.isEmpty()) s = getString(R.string.strIdOptions);
        t = (TextView) findViewById(R.id.setup_text_idopt);
        t.setText(s);

        // login
        if( SafetyTestApplication.getLoginOK()){
            s = SafetyTestApplication.getLastUserName();
            if( SafetyTestApplication.isUserEuP()) s += " (EuP)";
        } else {
            s = getString(SafetyTestApplication.getLoginON() ? R.string.strLoginON : R.string.strLoginOFF);
        }
        t = (TextView) findViewById(R.id.setup_text_login);
        t.setText(s);
        button = (ImageButton) findViewById(R.id.button_login);
        // Selected reflects login switched on and activated reflects logged in, so the drawable
        // can tell off, on and logged-in apart.
        button.setSelected(SafetyTestApplication.getLoginON());
        button.setActivated(SafetyTestApplication.getLoginOK());

        // polarity
        s = getString(SafetyTestApplication.getVerdrPolarityON() ? R.string.strPolON : R.string.strPolOFF);
        t = (TextView) findViewById(R.id.setup_text_polarity);
        t.setText(s);
        button = (ImageButton) findViewById(R.id.button_polarity);
        button.setSelected(SafetyTestApplication.getVerdrPolarityON());
        // registering
        s = SafetyTestApplication.getRegisteredName();
        // With no registered name, the label invites registering instead.
        if( s.isEmpty()) s = getString(R.string.setup_sync_registering);
        t = (TextView) findViewById(R.id.setup_text_register);
        t.setText(s);
        // devkey
        s = SafetyTestApplication.getActivationInfo(this);
        // An empty activation info falls back to the device-key label.
        if( s.length() == 0) s = getString(R.string.setup_devkey);
        t = (TextView) findViewById(R.id.setup_text_devkey);
        t.setText(s);

        // Only the info box depends on show; all the labels above are refreshed in every call.
        if( show) {
            t = (TextView) findViewById(R.id.setup_info);
            t.setText(inf);
        }
    }

    /**
     * Offers all languages as a single-choice list with the current one preselected. The list is
     * built by iterating Languages.values(), so a clicked position is also the index into
     * values(). Picking the current language only closes the dialog. Picking another one stores
     * it, applies it through Util.SetLanguage, and rebuilds the screen with initView so the layout
     * is inflated again with strings in the new locale.
     */
    private void openLanguageDialog() {

        // Held in an array so the click listener can compare the clicked position with the
        // position preselected when the dialog opened.
        final int[] selLang = {0};
        int lang = 0;
        List<CharSequence> listLang = new ArrayList<CharSequence>();
        for( Languages l : Languages.values()){
            listLang.add(l.sDsc);
            // Records the position of the current language; it stays 0 if none of the values
            // matches.
            if( l.equals(SafetyTestApplication.getCurrLanguage())) selLang[0] = lang;
            lang++;
        }

        CharSequence [] langArr = listLang.toArray(new CharSequence[listLang.size()]);
        AlertBuilderMod alertDialogBuilder = new AlertBuilderMod(this);
        alertDialogBuilder.setSingleChoiceItems(langArr, selLang[0], new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final ListView lw = ((AlertDialog)dialog).getListView();
                final Object checkedItem = lw.getAdapter().getItem(which);
                LogDump.i("[SEL]=" + checkedItem);
                if( which != selLang[0]) {
                    // The order matters: the language is stored, then applied, then the view is
                    // rebuilt. initView before SetLanguage would inflate the old-language strings.
                    SafetyTestApplication.setCurrLanguage(SetupActivity.this, Languages.values()[which]);
                    Util.SetLanguage(SetupActivity.this);
                    initView(); // re-init because of language change
                    // initView has already filled the info box with the parameter text, so the
                    // language info is set again afterwards.
                    setInfoTexts(R.string.setup_info_lang);
                }
                dialog.dismiss();
            }
        });
        alertDialogBuilder.setTitle(R.string.setup_info_lang);

        mAlertWrapper.start(alertDialogBuilder);
    }

    /**
     * Works like the language dialog, over Orientations.values() with the same position-to-index
     * mapping. A new choice is stored and the labels are redrawn, but the screen is not rebuilt
     * here.
     */
    private void openOrientationDialog() {

        final int[] selOrient = {0};
        int orient = 0;
        List<CharSequence> listOrient = new ArrayList<CharSequence>();
        for( Orientations o : Orientations.values()){
            listOrient.add(o.sDsc(this));
            if( o.equals(SafetyTestApplication.getCurrOrientation())) selOrient[0] = orient;
            orient++;
        }

        CharSequence [] orientArr = listOrient.toArray(new CharSequence[listOrient.size()]);
        AlertBuilderMod alertDialogBuilder = new AlertBuilderMod(this);
        alertDialogBuilder.setSingleChoiceItems(orientArr, selOrient[0], new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final ListView lw = ((AlertDialog)dialog).getListView();
                final Object checkedItem = lw.getAdapter().getItem(which);
                LogDump.i("[SEL]=" + checkedItem);
                // Choosing the orientation already in use only dismisses the dialog.
                if( which != selOrient[0]) {
                    SafetyTestApplication.setCurrOrientation(SetupActivity.this, Orientations.values()[which]);
                    setInfoTexts(R.string.setup_orientation_title);
                }
                dialog.dismiss();
            }
        });
        alertDialogBuilder.setTitle(R.string.setup_orientation_title);

        mAlertWrapper.start(alertDialogBuilder);
    }

    /**
     * Offers two actions: toggling the debug log and browsing the log files. Logging is switched
     * off by creating a DUMPOFF file in the Log documents folder and on by deleting it.
     * LogDump.setDumpOnAuto is called after each change so LogDump updates its state, and the
     * labels are then redrawn. The toggle button's caption is chosen when the dialog is built, so
     * it names the action it will perform.
     */
    private void openDebugDialog() {

        AlertBuilderMod alertDialogBuilder = new AlertBuilderMod(this);
        alertDialogBuilder.setMessage(getString(R.string.setup_debug_title));

        final File dumpOffFile = new File(Util.getDirectoryDocuments("Log"), "DUMPOFF");
        // The caption is the opposite of the current state: with logging on, the button reads OFF.
        final String sBtn = getString(LogDump.getDumpOn() ? R.string.strLogOFF : R.string.strLogON);
        alertDialogBuilder.setNegativeButton(sBtn, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                LogDump.i("[LOG " + sBtn + " YES]");
                // Starts as an error, so only createNewFile returning true clears it. An exception
                // or an already existing DUMPOFF file both lead to the cannot-write toast.
                boolean fileErr = true;
                if (LogDump.getDumpOn()) {
                    try {
                        boolean created = dumpOffFile.createNewFile();
                        // Runs whether or not the file was created, so LogDump re-evaluates its
                        // state in every case.
                        LogDump.setDumpOnAuto(SetupActivity.this);
                        fileErr = !created;
                    } catch (Exception e) {
                    }
                    if(fileErr) runOnUiThread(new Runnable() { // must run on UI Thread
                        @Override
                        public void run() {
                            Util.makeLogToast(SetupActivity.this,
                                    getString(R.string.cannot_write_file) + " DUMPOFF",
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                } else{
                    // delete() also returns false when the file does not exist, which shows the
                    // cannot-delete toast; logging state is re-evaluated afterwards either way.
                    if( !dumpOffFile.delete())
                        runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Util.makeLogToast(SetupActivity.this,
                                    getString(R.string.cannot_delete_file) + " DUMPOFF",
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                    LogDump.setDumpOnAuto(SetupActivity.this);
                }
                // The labels are redrawn on the UI thread once the new log state is in effect.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setInfoTexts(R.string.setup_debug_title);
                    }
                });
            }
        });
        alertDialogBuilder.setPositiveButton(getString(R.string.strLogOpen), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                LogDump.i("[LOG OPEN]");
                Intent intent = new Intent(SetupActivity.this, FilesActivity.class);
                // The file browser is fixed to the Log folder and shows only .txt files starting
                // with apptdump_, newest first.
                intent.putExtra("fileStartDir", Util.getDirectoryDocumentsPath("Log"));
                intent.putStringArrayListExtra("fileExt", new ArrayList<String>(Arrays.asList(".txt")));
                intent.putStringArrayListExtra("fileBeg", new ArrayList<String>(Arrays.asList("apptdump_")));
                intent.putExtra("title", getString(R.string.setup_debug_title));
                intent.putExtra("fileFixedDir", true);
                intent.putExtra("fileAction", true);
                intent.putExtra("reversedTimeOrder", true);
                // The dump is flushed before the browser starts, so whatever it writes out is on
                // disk when the files are listed.
                LogDump.flushDump();
                // No FILE_SELECT_CODE branch exists in onActivityResult, so the result of this
                // browser only triggers the setDumpOnAuto call at its top.
                startActivityForResult(intent, Constants.FILE_SELECT_CODE);
            }
        });

        mAlertWrapper.start(alertDialogBuilder);
    }

    /**
     * Edits three ID options: unique IDs, last-digit barcode, and an optional fixed ID length from
     * 1 to 100. Checkbox changes are only held in local arrays; all three are stored together when
     * OK is pressed and the length is valid. The OK button gets its handler only after the dialog
     * is shown, so an invalid length shows a toast and leaves the dialog open, while Cancel closes
     * it without storing anything.
     */
    private void openIdOptionsDialog() {
        AlertBuilderMod alertDialogBuilder = new AlertBuilderMod(this);
        alertDialogBuilder.setMessage(getString(R.string.strIdOptions));
        alertDialogBuilder.setCancelable(true);

        final boolean[] isUniqueID = {false};
        View viewCB = View.inflate(this, R.layout.alert_checkbox, null);
        CheckBox checkBoxUnique = (CheckBox) viewCB.findViewById(R.id.checkbox);
        checkBoxUnique.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isUniqueID[0] = isChecked;
            }
        });
        checkBoxUnique.setText(getString(R.string.strIdUnique));
        // The array is loaded from the stored value before setChecked, so the initial check state
        // matches what would be stored if the user changed nothing.
        isUniqueID[0] = SafetyTestApplication.getUniqueIdOn();
        checkBoxUnique.setChecked(isUniqueID[0]);
        alertDialogBuilder.addView(viewCB);

        final boolean[] isLastDigBarcode = {false};
        viewCB = View.inflate(this, R.layout.alert_checkbox, null);
        CheckBox checkBoxLastDigBarcode = (CheckBox) viewCB.findViewById(R.id.checkbox);
        checkBoxLastDigBarcode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isLastDigBarcode[0] = isChecked;
            }
        });
        checkBoxLastDigBarcode.setText(getString(R.string.strIdLastDigBarcode));
        isLastDigBarcode[0] = SafetyTestApplication.getLastDigBarcodeOn();
        checkBoxLastDigBarcode.setChecked(isLastDigBarcode[0]);
        alertDialogBuilder.addView(viewCB);
        
        // Holds the length to store: 0 means no fixed length, any positive value means a fixed
        // length. The checkbox listener and the OK handler both update it.
        final int[] isIdFixedLength = {SafetyTestApplication.getFixedIdLength()};
        View viewCBF = View.inflate(this, R.layout.alert_checkboxedit, null);
        final EditText inputIdFixedLength = (EditText) viewCBF.findViewById(R.id.edittext);
        inputIdFixedLength.setInputType(InputType.TYPE_CLASS_NUMBER);
        int len = isIdFixedLength[0];
        // The field is editable only while a fixed length is active; with no fixed length it is
        // empty and disabled.
        if( len > 0){
            inputIdFixedLength.setText(String.valueOf(len));
            inputIdFixedLength.setEnabled(true);
        } else {
            inputIdFixedLength.setText("");
            inputIdFixedLength.setEnabled(false);
        }
        inputIdFixedLength.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        inputIdFixedLength.setSelectAllOnFocus(true);
        CheckBox checkBoxIdFixedLength = (CheckBox) viewCBF.findViewById(R.id.checkbox);
        checkBoxIdFixedLength.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the box restores the previous length or uses 12 if there was none.
                // Unchecking sets the length to 0 and clears and disables the field. Example:
                // stored length 0, box ticked, gives 12 in the field; unticked again, 0 is stored
                // on OK.
                if( isChecked) {
                    final int DEF_LEN = 12; // default value
                    if(isIdFixedLength[0] <= 0) isIdFixedLength[0] = DEF_LEN;
                    inputIdFixedLength.setText(String.valueOf(isIdFixedLength[0]));
                    inputIdFixedLength.setEnabled(true);
                } else {
                    isIdFixedLength[0] = 0;
                    inputIdFixedLength.setText("");
                    inputIdFixedLength.setEnabled(false);
                }
            }
        });
        checkBoxIdFixedLength.setText(getString(R.string.strIdFixedLength));
        // Re-read before setChecked; a stored positive length checks the box, and the listener
        // then writes that same length into the field.
        isIdFixedLength[0] = SafetyTestApplication.getFixedIdLength();
        checkBoxIdFixedLength.setChecked(isIdFixedLength[0] > 0);
        alertDialogBuilder.addView(viewCBF);

        // Passing null here still creates the OK button, whose listener is replaced after the
        // dialog is shown so that OK does not close it automatically.
        alertDialogBuilder.setPositiveButton(getString(R.string.strOK), null); // see below
        alertDialogBuilder.setNegativeButton(getString(R.string.strCANCEL), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                LogDump.i("[NO]");
            }
        });

        runOnUiThread( new Runnable() {
            @Override
            public void run() {
                // The button can be looked up and given its listener only after alertWrapperStart
                // has shown the dialog, which is why this runs after start and only when start
                // reports success.
                if( SetupActivity.this.alertWrapperStart(alertDialogBuilder)) {
                    final AlertDialog dialog = getAlertWrapperDialog();
                    if(dialog != null) {
                        Button btnOK = SetupActivity.this.getAlertWrapperButton(AlertDialog.BUTTON_POSITIVE);
                        btnOK.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                LogDump.i("[OK]");
                                // The field is parsed only while a fixed length is active;
                                // otherwise the 0 already in the array is stored. Example: field
                                // "150" is outside 1 to 100, so a toast appears and the dialog
                                // stays open.
                                if (isIdFixedLength[0] > 0) {
                                    int lenTmp = Util.intFromString(Util.getFixInputText(inputIdFixedLength),
                                            0, 0, 101); // 1...100
                                    if (lenTmp < 1 || lenTmp > 100) {
                                        Util.showLogToastUI(SetupActivity.this,
                                                getString(R.string.setting_val_err), Toast.LENGTH_SHORT);
                                        // The return skips both the store and dismiss, so none of
                                        // the three options is saved while the length is invalid.
                                        return;
                                    }
                                    isIdFixedLength[0] = lenTmp;
                                }
                                SafetyTestApplication.setUniqueIdOn(SetupActivity.this, isUniqueID[0]);
                                SafetyTestApplication.setLastDigBarcodeOn(SetupActivity.this, isLastDigBarcode[0]);
                                // All three options are saved together only after validation, so a
                                // rejected length never leaves the other two saved without it.
                                SafetyTestApplication.setFixedIdLength(SetupActivity.this, isIdFixedLength[0]);
                                dialog.dismiss();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The label refresh is posted after the dismiss, so the
                                        // summary reflects the values just stored.
                                        setInfoTexts(R.string.setup_info_IdOptions);
                                    }
                                });
                            }
                        });
                    }
                }
            }
        } );
    }

    /**
     * Asks for a device name of at most 50 characters, prefilled with the registered name, and on
     * OK starts DbSyncActivity with it under the extra sRegistering. The OK handler is attached
     * after the dialog is shown: an empty name gives a toast and keeps the dialog open, while a
     * non-empty name dismisses it before the sync screen starts. Pressing Done on the keyboard
     * triggers the same OK handling.
     */
    private void openRegisteringDialog() {

        AlertBuilderMod alertDialogBuilder = new AlertBuilderMod(this);
        alertDialogBuilder.setTitle(getString(R.string.enter_mobile_device_name));
        alertDialogBuilder.setCancelable(true);
        final EditText input = new EditText(this);
        input.setId(TEXT_ID);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        // set the maximum length of edit text to hold
        input.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(50)});
        // append puts the cursor after the prefilled name; with select-all-on-focus, typing
        // replaces the name.
        input.append( SafetyTestApplication.getRegisteredName());
        input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        input.setSelectAllOnFocus(true);
        alertDialogBuilder.addView(input);
        alertDialogBuilder.setNegativeButton(getString(R.string.strCANCEL), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                LogDump.i("[CANCEL]");
                doAlertWrapperDialogDismiss();
            }
        });
        alertDialogBuilder.setPositiveButton(getString(R.string.strOK), null); // see below
        // When the field gains focus, the dialog window is asked to keep the soft keyboard
        // visible; if the dialog or its window is not there yet, nothing happens.
        input.setOnFocusChangeListener(new TextView.OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {
               if (hasFocus) {
                   AlertDialog dialogA = getAlertWrapperDialog();
                   if( dialogA != null) {
                       if (dialogA.getWindow() != null)
                           dialogA.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                   }
               }
            }
        });

        runOnUiThread( new Runnable() {
            @Override
            public void run() {
                // As in the ID-options dialog, the OK listener and the Done action can be set only
                // once the dialog exists, so both are attached after a successful start.
                if( SetupActivity.this.alertWrapperStart(alertDialogBuilder)) {
                    final AlertDialog dialog = getAlertWrapperDialog();
                    if(dialog != null) {
                        final Button btnOK = SetupActivity.this.getAlertWrapperButton(AlertDialog.BUTTON_POSITIVE);
                        btnOK.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                LogDump.i("[YES]");
                                final String inputString = Util.getFixInputText(input);
                                LogDump.i("input = <" + inputString + ">");
                                // Util.getFixInputText returns the text that is checked here; an
                                // empty result keeps the dialog open with the value-error toast.
                                if (inputString.isEmpty())
                                    Util.makeLogToast(SetupActivity.this, getString(R.string.setting_val_err), Toast.LENGTH_SHORT).show();
                                else {
                                    Intent myIntent = new Intent(SetupActivity.this, DbSyncActivity.class);
                                    myIntent.putExtra("sRegistering", inputString);
                                    dialog.dismiss();
                                    // AFTER_REGISTERING makes onActivityResult show the register
                                    // info again, with the label reading the new registered name.
                                    startActivityForResult(myIntent, Constants.AFTER_REGISTERING); // DB Syncing
                                }
                            }
                        });
                        input.setOnEditorActionListener(
                                new EditText.OnEditorActionListener() {
                                    @Override
                                    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                                        // Done is forwarded to the OK button by posting to the
                                        // main looper, so the click runs after this editor
                                        // callback returns; returning false lets the default
                                        // editor handling go on as well.
                                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                public void run() {
                                                    btnOK.callOnClick();
                                                }
                                            });
                                        }
                                        return false;
                                    }
                                }
                        );
                    }
                }
            }
        } );
    }

    /**
     * Handles the results of the device search, the calibration run and the registering sync;
     * other request codes only get the logging refresh at the top. After a device search, the demo
     * and manual modes are taken from the returned extras, and the action that launched the search
     * is continued when a tester is connected. If none is connected, a select-device message is
     * shown.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for every returning screen, including the log file browser, so the logging state is
        // updated first.
        LogDump.setDumpOnAuto(SetupActivity.this);

        if( requestCode == Constants.TESTER_DEVICE_SEARCH) { // bluetooth matters
            // Without result data, such as when the search is left with back, the stored demo and
            // manual modes stay as they were; missing extras default to false.
            if( data != null) {
                SafetyTestApplication.setDemoMode(data.getBooleanExtra("btTest", false));
                SafetyTestApplication.setManualMode(data.getBooleanExtra("btManual", false));
                // Marks the meter-type change as handled after a new device or mode is chosen, so
                // the next onResume only refreshes labels.
                SafetyTestApplication.ChangedSelectedMeterTypeRefreshed(this);
            }
            // Labels are redrawn with the new device or mode before any follow-up action, without
            // replacing the info box yet.
            setInfoTexts(TEXT_ID);
            // The calibration flag is checked first, then the activation flag; with neither set,
            // the search came from the bluetooth button and only the hint text is shown.
            if( selBluetoothForCalibration){ // calibration
                if( ConnectionAdapter.IsConnected()){
                    StartCalibration();
                } else {
                    AlertBuilderMod alertDialogBuilder = new AlertBuilderMod(this);
                    alertDialogBuilder.setMessage(getString(R.string.select_device));
                    mAlertWrapper.start(alertDialogBuilder);
                }
            } else if( selBluetoothForActivation){ // activation
                if( ConnectionAdapter.IsConnected()){
                    Intent myIntent = new Intent(SetupActivity.this, DevKeyActivity.class);
                    startActivity(myIntent);
                } else {
                    AlertBuilderMod alertDialogBuilder = new AlertBuilderMod(this);
                    alertDialogBuilder.setMessage(getString(R.string.select_device));
                    mAlertWrapper.start(alertDialogBuilder);
                }
            } else setInfoTexts(R.string.select_device_or_demo);
        } else if( requestCode == Constants.AFTER_CALIBRATION) { // after calibration
            // Shows the updated calibration values, or the demo note, after the measurement screen
            // closes.
            setInfoTextsCalibration();
        } else if( requestCode == Constants.AFTER_REGISTERING){ // after registering
            setInfoTexts(R.string.setup_info_register);
        }
    }

    /**
     * A meter-type change made elsewhere requires a full rebuild, because adjustItems shows or
     * hides items by meter type. Otherwise only the labels are refreshed, so settings changed on
     * other screens appear without touching the info box.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if( SafetyTestApplication.ChangedSelectedMeterTypeMustRefresh(this))
            initView();
        else setInfoTexts(TEXT_ID);
    }

    /**
     * Only adds a log entry before the default back handling closes this screen.
     */
    @Override
    public void onBackPressed() {
        LogDump.i("[BACK]");
        super.onBackPressed();
    }
}
