/*
 * Runs the database screen: a set of image buttons that import, export, reset and sync the local
 * database, and that open the XML exchange and spreadsheet export screens. onCreate builds the
 * layout through initView, where adjustItems sizes the views and hides or disables buttons by
 * meter type and device activation, and setButtons wires each click. Chosen files come back
 * through onActivityResult, which routes by request code to name and format checks, a temp-copy
 * step for content URIs, or handling of the sync result. Reset and import first back up any
 * database that is not sample-only, and restore that backup if the operation then fails. One
 * static AlertWrapper is shared by every dialog the screen opens.
 */
package de.quavinex.bluetooth1st.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.bluetooth.tester.DevActivation;
import de.quavinex.bluetooth1st.bluetooth.tester.DevOptions;
import de.quavinex.bluetooth1st.db.ApplianceData;
import de.quavinex.bluetooth1st.db.ApplianceDataSource;
import de.quavinex.bluetooth1st.db.CompanyData;
import de.quavinex.bluetooth1st.db.CompanyDataSource;
import de.quavinex.bluetooth1st.db.CustomerData;
import de.quavinex.bluetooth1st.db.CustomerDataSource;
import de.quavinex.bluetooth1st.db.DefaultRepository;
import de.quavinex.bluetooth1st.db.TestResultHeaderData;
import de.quavinex.bluetooth1st.db.TestResultHeaderDataSource;
import de.quavinex.bluetooth1st.util.AlertBuilderMod;
import de.quavinex.bluetooth1st.util.AlertWrapper;
import de.quavinex.bluetooth1st.util.Constants;
import de.quavinex.bluetooth1st.util.CreditsText;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.SizeAdjuster;
import de.quavinex.bluetooth1st.util.Util;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

public class DatabaseActivity extends FullScreenActivity {

    /**
     * Static, so all instances of this activity share one wrapper. onCreate binds it to the
     * current activity through alertWrapperInit before any click handler can start a dialog. The
     * sync dialog also reads its dialog and positive button back out of it after start.
     */
    private static final AlertWrapper mAlertWrapper = new AlertWrapper();
    /**
     * Dismissed and set to null in onDestroy when non-null, so no progress window is left attached
     * to a destroyed activity.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogDump.i("=== onCreate " + (savedInstanceState == null ? "NEW":"reopen"));
        // When checkCrash returns true the activity finishes at once and returns, so neither the
        // alert wrapper nor the views are set up.
        if (checkCrash()) {
            finish();
            return;
        }

        // The shared wrapper must be bound to this activity before initView, because the click
        // listeners that setButtons installs start their dialogs through it.
        alertWrapperInit(this, mAlertWrapper);
        initView();

    }

    /**
     * Builds the whole screen from scratch. It runs from onCreate and again from onResume after a
     * meter type change, so visibility rules and listeners are always reapplied to a freshly
     * inflated layout. setContentView must come first because every later findViewById reads the
     * layout it inflates.
     */
    private void initView() {
        setContentView(R.layout.activity_database);
        adjustItems();
        CreditsText.setCreditsAndVer(this);
        SafetyTestApplication.setStartPic(this);
        // Called on every build. onResume rebuilds only when ChangedSelectedMeterTypeMustRefresh
        // returns true.
        SafetyTestApplication.ChangedSelectedMeterTypeRefreshed(this);
        setButtons();
    }
    
    /**
     * Attaches a listener to each image button. Database import and XML import both branch on
     * getUseOldStructureAPI. When it is true they open the in-app FilesActivity browser, which
     * returns a path. Otherwise they open the system content picker, which returns a URI. Each
     * route uses its own request code so onActivityResult can tell path results from URI results.
     * Sync gets a listener only when the meter type supports it; otherwise the button and its
     * label are hidden.
     */
    private void setButtons() {
        
        ImageButton button_import = (ImageButton) findViewById(R.id.button_import);
        button_import.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                LogDump.i("[IMPORT DB]");

                // In-app browser route: it starts in the download directory, lists only files with
                // the database extension, newest first, and returns the chosen path under
                // FILE_SELECT_CODE.
                if (SafetyTestApplication.getUseOldStructureAPI()) {
                    Intent fileChooserIntent = new Intent(DatabaseActivity.this, FilesActivity.class);
                    fileChooserIntent.putExtra("fileStartDir", Util.getDirectoryDownloadAPI29(null,false).getAbsolutePath());
                    fileChooserIntent.putStringArrayListExtra("fileExt", new ArrayList<>(Arrays.asList("." + DefaultRepository.getDatabaseNameExtension())));
                    fileChooserIntent.putExtra("title", getString(R.string.select_file_DB) + " (*." + DefaultRepository.getDatabaseNameExtension() + ")");
                    fileChooserIntent.putExtra("reversedTimeOrder", true);
                    startActivityForResult(fileChooserIntent, Constants.FILE_SELECT_CODE);
                }
                else {
                    Intent chooseFile;
                    Intent intent;
                    // System picker route: it filters only by the generic binary MIME type, so
                    // importSelectedDB checks the name and extension afterwards. The read-grant
                    // flag lets this activity open the returned URI, which comes back under
                    // FILE_PICKER_RESULT_CODE_DB.
                    chooseFile = new Intent(Intent.ACTION_GET_CONTENT);
                    chooseFile.setType("application/octet-stream");
                    intent = Intent.createChooser(chooseFile, getString(R.string.select_file_DB) + " (*." + DefaultRepository.getDatabaseNameExtension() + ")");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivityForResult(intent, Constants.FILE_PICKER_RESULT_CODE_DB);
                }
            }
        });

        ImageButton button_export = (ImageButton) findViewById(R.id.button_export);
        button_export.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                LogDump.i("[EXPORT DB]");
                // Offers two actions. The negative button exports the database and then opens the
                // export folder. The positive button skips the export and only opens the folder so
                // that existing export files can be sent.
                AlertBuilderMod alert = new AlertBuilderMod(DatabaseActivity.this);
                alert.setMessage(getString(R.string.exportDbToDownloads));
                alert.setNegativeButton(getString(R.string.strExport), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        LogDump.i("[EXPORT]");
                        // exportDatabase signals success with a two-element array, and element 1
                        // is shown in the toast. Null or any other length counts as failure. The
                        // backup calls in doResetDB and doImportDBFinalize1 pass true as the first
                        // flag, where this call passes false.
                        String[] res = DefaultRepository.getInstance(DatabaseActivity.this).exportDatabase(false,false,true);
                        if (res != null && res.length == 2) {
                            Util.makeLogToast(DatabaseActivity.this, getString(R.string.exportDbOK) + "\n" + res[1], Toast.LENGTH_SHORT).show();
                            ShowDbFiles();
                        }
                        else {
                            Util.makeLogToast(DatabaseActivity.this, getString(R.string.operationFailed), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                alert.setPositiveButton(getString(R.string.strFileSend), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        LogDump.i("[SEND]");
                        ShowDbFiles();
                    }
                });
                mAlertWrapper.start(alert);
            }
        });

        ImageButton button_reset = (ImageButton) findViewById(R.id.button_reset);
        button_reset.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                LogDump.i("[RESET]");
                // Nothing is reset unless the user confirms with the positive button. The backup
                // and restore logic lives in doResetDB.
                AlertBuilderMod alert = new AlertBuilderMod(DatabaseActivity.this);
                alert.setMessage(getString(R.string.qst_db_reset));
                alert.setPositiveButton(getString(R.string.strYES), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        doResetDB();
                    }
                });
                alert.setNegativeButton(getString(R.string.strNO), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        LogDump.i("[NO]");
                    }
                });
                mAlertWrapper.start(alert);
            }
        });

        ImageButton button_sync = (ImageButton) findViewById(R.id.button_sync);
        if (SafetyTestApplication.isSelectedMeterTypeSync()) {
            button_sync.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    LogDump.i("[SYNC]");
                    AlertBuilderMod alert = new AlertBuilderMod(DatabaseActivity.this);
                    alert.setTitle(getString(R.string.sync_selTitle));
                    // The dialog body is a search field above a list of matching customers. Both
                    // are sized and added before the field is prefilled, so the first suggestion
                    // list already matches the last used customer.
                    View view = getLayoutInflater().inflate(R.layout.list_search_dialog, null);
                    final EditText search = (EditText) view.findViewById(R.id.searchFilter);
                    // Stops the keyboard from switching to a full-screen extract editor, so the
                    // suggestion list stays visible while typing in landscape.
                    search.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
                    final ListView lvTheList = (ListView) view.findViewById(R.id.ListView01);
                    SizeAdjuster.adjustTextSize(DatabaseActivity.this, search, 30);
                    alert.addView(view);
                    // Trimmed so that leading or trailing blanks do not take part in the first
                    // lookup.
                    search.append(SafetyTestApplication.getLastCustomerNumber().trim());
                    String[] SearchList = getCustomerAutofillList(search.getText().toString());

                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(DatabaseActivity.this, R.layout.simple_array_adapter_layout, R.id.text1, SearchList);
                    lvTheList.setAdapter(adapter);

                    // refresh the suggestion list once typing has paused
                    final CountDownTimer countDownTimer = new CountDownTimer(2000, 1000) {
                        // Ticks are ignored; only the 2000 ms expiry in onFinish matters.
                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            // Refreshes only while the field still has focus. Each refresh runs a
                            // new database query for up to 20 matches and replaces the adapter
                            // instead of filtering the old one.
                            if (search.hasFocus()) {
                                String[] SearchList = getCustomerAutofillList(search.getText().toString());
                                ArrayAdapter<String> adapter = new ArrayAdapter<String>(DatabaseActivity.this, R.layout.simple_array_adapter_layout, R.id.text1, SearchList);
                                lvTheList.setAdapter(adapter);
                            }
                        }
                    };
                    search.addTextChangedListener(new TextWatcher() {

                        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                        }

                        public void afterTextChanged(Editable arg0) {
                        }

                        @Override
                        public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                            // Cancel followed by start restarts the two-second countdown on every
                            // change, which debounces the query. For example, five characters
                            // typed within one second lead to a single lookup two seconds after
                            // the last character.
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                                countDownTimer.start();
                            }

                        }
                    });
                    // Tapping a suggestion copies its whole line into the search field. setText
                    // fires onTextChanged, so the timer restarts and the list refreshes for that
                    // text.
                    lvTheList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> list, View view, int position,
                                                long id) {
                            TextView textView_Item = (TextView) view.findViewById(R.id.text1);
                            String text = textView_Item.getText().toString();
                            search.setText(text);
                        }
                    });
                    // The null listener plus the View listener that is installed on this button
                    // after start let the handler below decide when to dismiss. A failed check can
                    // then show a toast and leave the dialog open, and a valid choice calls
                    // mDialog.dismiss explicitly.
                    alert.setPositiveButton(getString(R.string.sync_SELECTED), null);
                    // Syncs all data: the dialog is closed through the wrapper helper before the
                    // sync activity starts, and the result returns under DB_SYNC_RESULT.
                    alert.setNegativeButton(getString(R.string.sync_ALL), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            LogDump.i("[ALL]");
                            Intent intent = new Intent(DatabaseActivity.this, DbSyncActivity.class);
                            doAlertWrapperDialogDismiss();
                            startActivityForResult(intent, Constants.DB_SYNC_RESULT);
                        }
                    });
                    mAlertWrapper.start(alert);
                    final AlertDialog mDialog = mAlertWrapper.getDialog();
                    // When the wrapper holds no dialog, the selected-customer button gets no
                    // handler of its own.
                    if (mDialog != null) {
                        Button selBtn = mAlertWrapper.getButton(DialogInterface.BUTTON_POSITIVE);
                        selBtn.setOnClickListener((new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                LogDump.i("[SELECTED]");
                                // Only the part before the first colon is the lookup key. For
                                // example, "1234: Name" yields "1234". An empty field splits into
                                // one empty element, and ":x" starts with one, so the check below
                                // rejects both.
                                String []CustAfill_parts = search.getText().toString().split(":");
                                String customerNr = "";
                                String customerName ="";
                                if (CustAfill_parts.length < 1 || CustAfill_parts[0].isEmpty()) {
                                    String text = getString(R.string.empty_CustomerNumber);
                                    Util.makeLogToast(DatabaseActivity.this, text, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // The key is looked up again in the database, so only an existing
                                // customer passes. If open fails or no record is found, customerNr
                                // stays empty and the sync is refused below.
                                CustomerDataSource datasource = new CustomerDataSource(DatabaseActivity.this, DefaultRepository.getInstance(DatabaseActivity.this));
                                if (datasource.open()) {
                                    CustomerData FoundCustomerData = datasource.getFoundCustomerData(CustAfill_parts[0]);
                                    if (FoundCustomerData != null) {
                                        customerNr = FoundCustomerData.getCustomerNumber();
                                        customerName = FoundCustomerData.getCustomerName();
                                    }
                                    datasource.close();
                                }
                                if (customerNr.isEmpty()) {
                                    String text = getString(R.string.sync_cant_send) + " "
                                            + getString(R.string.customer_settings_number)
                                            + ": <" + customerNr + ">";
                                    Util.makeLogToast(DatabaseActivity.this, text, Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                // The file-name-encoded customer number plus a trailing underscore
                                // is passed as the selection key. The same prefix, a colon and the
                                // customer name form the label that the sync activity displays.
                                String selCustomer = Util.encodeFileName(customerNr) + "_";
                                Intent intent = new Intent(DatabaseActivity.this, DbSyncActivity.class);
                                intent.putExtra("selCustomer", selCustomer);
                                intent.putExtra("selCustomerFullName", selCustomer + ": " + customerName);
                                mDialog.dismiss();
                                startActivityForResult(intent, Constants.DB_SYNC_RESULT);
                            }
                        }));
                    }
                }
            });
        }
        else {
            // Hidden with GONE, so the label takes no space either and the remaining buttons close
            // up.
            button_sync.setVisibility(View.GONE);
            TextView setup_text_sync = (TextView) findViewById(R.id.setup_text_sync);
            setup_text_sync.setVisibility(View.GONE);
        }

        // Opens the XML exchange activity with modeImport false, which is export mode. No file is
        // chosen on this screen.
        ImageButton button_izytroniq_export = (ImageButton) findViewById(R.id.button_izytroniq_export);
        button_izytroniq_export.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LogDump.i("[IZYTRONIQ export]");
                Intent intent = new Intent(DatabaseActivity.this, IzytroniqActivity.class);
                intent.putExtra("modeImport", false);
                startActivity(intent);
            }
        });

        // The file is chosen first through selectIzytroniqImmportFile; the exchange activity
        // starts only from onActivityResult.
        ImageButton button_izytroniq_import = (ImageButton) findViewById(R.id.button_izytroniq_import);
        button_izytroniq_import.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LogDump.i("[IZYTRONIQ import]");
                selectIzytroniqImmportFile();
            }
        });

        ImageButton button_xls_export = (ImageButton) findViewById(R.id.button_xls_export);
        button_xls_export.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LogDump.i("[XLS export]");
                Intent intent = new Intent(DatabaseActivity.this, XlsActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Returns up to 20 suggestion strings for the term. If the data source cannot be opened, it
     * returns an empty array rather than null, so the adapters built from it always get a valid
     * array. The source is opened and closed on every call: once for the first list and once per
     * debounced refresh.
     */
    String[] getCustomerAutofillList (String SearchTerm){

        String[] SearchList = new String[0];

        CustomerDataSource datasource = new CustomerDataSource(DatabaseActivity.this, DefaultRepository.getInstance(DatabaseActivity.this));
        if (datasource.open()) {
            List<String> customerList = datasource.getAutofillCustomerData(SearchTerm, 20);
            SearchList = customerList.toArray(new String[0]);
            datasource.close();
        }
        return SearchList;
    }

    /**
     * Opens the in-app browser on the documents directory, where exports are listed, filtered to
     * the database extension and sorted newest first. Its result comes back under
     * FILE_BROWSE_CODE, which onActivityResult has no branch for, so nothing follows when the
     * browser closes.
     */
    private void ShowDbFiles() {
        Intent fileChooserIntent = new Intent(DatabaseActivity.this, FilesActivity.class);
        fileChooserIntent.putExtra("fileStartDir", Util.getDirectoryDocumentsPath( null));
        fileChooserIntent.putStringArrayListExtra("fileExt", new ArrayList<>(Arrays.asList("." + DefaultRepository.getDatabaseNameExtension())));
        fileChooserIntent.putExtra("title", getString(R.string.select_file_expDB));
        fileChooserIntent.putExtra("fileFixedDir", true);
        fileChooserIntent.putExtra("fileAction", true);
        fileChooserIntent.putExtra("reversedTimeOrder", true);
        startActivityForResult(fileChooserIntent, Constants.FILE_BROWSE_CODE);
    }

    /**
     * Uses the same two routes as database import. The in-app browser, filtered to .XML, returns a
     * path under FILE_IMPORT_CODE. The system picker, filtered to text/xml, returns a URI under
     * FILE_PICKER_RESULT_CODE_IZY.
     */
    private void selectIzytroniqImmportFile() {
        LogDump.i("selectIzytroniqImmportFile");
        if (SafetyTestApplication.getUseOldStructureAPI()) {
            Intent fileChooserIntent = new Intent(DatabaseActivity.this, FilesActivity.class);
            fileChooserIntent.putExtra("fileStartDir", Util.getDirectoryDownloadAPI29(null, false).getAbsolutePath());
            fileChooserIntent.putStringArrayListExtra("fileExt", new ArrayList<>(Arrays.asList(".XML")));
            fileChooserIntent.putExtra("title", getString(R.string.select_file_XML) + " (*.xml)");
            fileChooserIntent.putExtra("reversedTimeOrder", true);
            startActivityForResult(fileChooserIntent, Constants.FILE_IMPORT_CODE);
        }
        else {
            Intent chooseFile;
            Intent intent;
            chooseFile = new Intent(Intent.ACTION_GET_CONTENT);
            chooseFile.setType("text/xml");

            intent = Intent.createChooser(chooseFile, getString(R.string.select_file_XML));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, Constants.FILE_PICKER_RESULT_CODE_IZY);
        }
    }

    /**
     * Scales images and text to the screen, then decides which actions are available. A failed
     * activation check disables export and import but leaves them visible. When
     * isSelectedMeterTypeCA is true, sync, both XML buttons, spreadsheet export and database
     * export are all removed, leaving only reset and import.
     */
    private void adjustItems() {
        SizeAdjuster.adjustImageSize(this, R.id.panel_setup_info, R.drawable.start_screen_none, 0.0, -2.0);

        SizeAdjuster.adjustImageSize(this, R.id.button_reset, R.drawable.button_reset);
        SizeAdjuster.adjustImageSize(this, R.id.button_export, R.drawable.button_db_export);
        SizeAdjuster.adjustImageSize(this, R.id.button_import, R.drawable.button_db_import);
        SizeAdjuster.adjustImageSize(this, R.id.button_sync, R.drawable.button_db_sync);
        SizeAdjuster.adjustImageSize(this, R.id.button_izytroniq_export, R.drawable.button_izytroniq_export, 1.0, -2.0, -1.0);
        SizeAdjuster.adjustImageSize(this, R.id.button_izytroniq_import, R.drawable.button_izytroniq_import, 1.0, -2.0, -1.0);
        SizeAdjuster.adjustImageSize(this, R.id.button_xls_export, R.drawable.button_xls_export, 1.0, -2.0, -1.0);

        SizeAdjuster.adjustTextSize(this, R.id.measurements_top_panel_title, 40);
        SizeAdjuster.adjustTextSize(this, R.id.setup_text_reset, 25);
        SizeAdjuster.adjustTextSize(this, R.id.setup_text_import, 25);
        SizeAdjuster.adjustTextSize(this, R.id.setup_text_export, 25);
        SizeAdjuster.adjustTextSize(this, R.id.setup_text_sync, 25);
        SizeAdjuster.adjustTextSize(this, R.id.setup_text_izytroniq_export, 25);
        SizeAdjuster.adjustTextSize(this, R.id.setup_text_izytroniq_import, 25);
        SizeAdjuster.adjustTextSize(this, R.id.setup_text_xls_export, 25);
        SizeAdjuster.adjustImageSize(this, R.id.title_app, R.drawable.title_app, 0.8);

        DevOptions std = SafetyTestApplication.getSelectedDevOptions();
        // Computed once because the result both disables the export and import buttons here and
        // decides below whether the XML pair stays visible.
        DevActivation.DeviceActiveInfo info = DevActivation.CheckCutoffDateActive(std, true);
        boolean isDeviceActive = info.isOK_or_GRATIS();
        if (!isDeviceActive) {
            ImageButton button = (ImageButton) findViewById(R.id.button_export);
            button.setEnabled(false);
            button = (ImageButton) findViewById(R.id.button_import);
            button.setEnabled(false);
        }

        if (SafetyTestApplication.isSelectedMeterTypeCA()) {
            removeButtonAndText(R.id.button_sync, R.id.setup_text_sync);
            removeButtonAndText(R.id.button_izytroniq_export, R.id.setup_text_izytroniq_export);
            removeButtonAndText(R.id.button_izytroniq_import, R.id.setup_text_izytroniq_import);
            removeButtonAndText(R.id.button_xls_export, R.id.setup_text_xls_export);
            removeButtonAndText(R.id.button_export, R.id.setup_text_export);
        }
        else {
            // Both conditions are required. An active device with an unsupported type hides the
            // pair, and so does a supported type on an inactive device. Spreadsheet export depends
            // only on its own type check, not on activation.
            if (!(isDeviceActive && SafetyTestApplication.isSelectedMeterTypeIzytroniq())) {
                removeButtonAndText(R.id.button_izytroniq_export, R.id.setup_text_izytroniq_export);
                removeButtonAndText(R.id.button_izytroniq_import, R.id.setup_text_izytroniq_import);
            }
            if (!SafetyTestApplication.isSelectedMeterTypeXLS()) {
                removeButtonAndText(R.id.button_xls_export, R.id.setup_text_xls_export);
            }
        }
    }

    /**
     * Uses GONE rather than INVISIBLE, so the removed button and its label take no layout space.
     */
    private void removeButtonAndText(int button_id, int text_id) {
        ImageButton button = (ImageButton) findViewById(button_id);
        button.setVisibility(View.GONE);
        TextView textView = (TextView) findViewById(text_id);
        textView.setVisibility(View.GONE);
    }

    /**
     * A sample-only database, as judged by checkIfInitialDB, is reset without a backup, and res
     * stays null. Any other database is first exported with the first flag true, and the reset
     * goes ahead only if that export returned the two-element result. A failed backup stops here
     * with a toast and leaves the data untouched.
     */
    private void doResetDB () {
        String[] res = null;
        if (checkIfInitialDB(this)) {
            doResetDB_finalize(null);
        }
        else {
            res = DefaultRepository.getInstance(this).exportDatabase(true,false,true);
            if (res != null && res.length == 2) {
                doResetDB_finalize(res);
            }
            else {
                LogDump.e("doResetDB exportDatabase ERR");
                Util.makeLogToast(DatabaseActivity.this, getString(R.string.operationFailed), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * If resetDatabase fails and a backup exists, the backup at path res[0] is imported back
     * before the failure toast. On success, the stored last customer and ID numbers are cleared
     * only when a backup was taken. The confirmation then shows the backup location from res[1]
     * above the reset message.
     */
    private void doResetDB_finalize (String [] res) {
        DefaultRepository repository = DefaultRepository.getInstance(this);
        boolean ok = repository.resetDatabase(this);
        if (!ok) {
            LogDump.e("doResetDB resetDatabase ERR");
            if (res != null) {
                repository.importDatabase(res[0]);
            }
            Util.makeLogToast(DatabaseActivity.this, getString(R.string.operationFailed), Toast.LENGTH_SHORT).show();
        }
        else {
            LogDump.i("doResetDB resetDatabase OK");
            AlertBuilderMod alert = new AlertBuilderMod(DatabaseActivity.this);
            String exportOut = "";
            if (res != null) {
                SafetyTestApplication.setLastCustomerNumber(this, "");
                SafetyTestApplication.setLastIDNumber(this, "");
                exportOut = getString(R.string.exportDbOK) + "\n" + res[1] + "\n";
            }
            alert.setMessage(exportOut + getString(R.string.resetDbOK));
            // Cannot be cancelled, so the user has to acknowledge the result with OK.
            alert.setCancelable(false);
            alert.setPositiveButton(getString(R.string.strOK), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    LogDump.i("[OK]");
                }
            });
            mAlertWrapper.start(alert);
        }
    }

    /**
     * Works like doResetDB. A sample-only database is replaced without a backup; otherwise a
     * successful export is required before the import overwrites anything. bootherFileArea only
     * passes through to choose the import routine.
     */
    private void doImportDBFinalize1(final File fTempDB, final boolean bootherFileArea) {
        String[] res = null;
        if (checkIfInitialDB(this)) {
            doImportDBFinalize2(fTempDB, null, bootherFileArea);
        }
        else {
            res = DefaultRepository.getInstance(this).exportDatabase(true,false, true);
            if (res != null && res.length == 2) {
                doImportDBFinalize2(fTempDB, res, bootherFileArea);
            }
            else {
                LogDump.e("doImportDB exportDatabase ERR");
                Util.makeLogToast(DatabaseActivity.this, getString(R.string.operationFailed), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * bootherFileArea true means fTempDB is the temp copy made from a content URI and goes through
     * importDatabasefromTempDB. False means a path picked in the in-app browser, imported with
     * importDatabase. On failure, the backup at res[0] is imported back. On success, the clearing
     * rules and message layout are the same as after a reset.
     */
    private void doImportDBFinalize2 (final File fTempDB, String [] res, final boolean bootherFileArea) {
        DefaultRepository repository = DefaultRepository.getInstance(this);
        boolean bOK;
        if (bootherFileArea) {
            bOK = repository.importDatabasefromTempDB(fTempDB);
        }
        else {
            bOK = repository.importDatabase(fTempDB.getAbsolutePath());
        }
        if (!bOK) {
            LogDump.e("doImportDB importDatabase ERR");
            if (res != null) {
                repository.importDatabase(res[0]);
            }
            Util.makeLogToast(DatabaseActivity.this, getString(R.string.operationFailed), Toast.LENGTH_SHORT).show();
        }
        else {
            AlertBuilderMod alert = new AlertBuilderMod(DatabaseActivity.this);
            String exportOut = "";
            if (res != null) {
                SafetyTestApplication.setLastCustomerNumber(this, "");
                SafetyTestApplication.setLastIDNumber(this, "");
                exportOut = getString(R.string.exportDbOK) + "\n" + res[1] + "\n";
            }
            alert.setMessage(exportOut + getString(R.string.importDbOK));
            alert.setCancelable(false);
            alert.setPositiveButton(getString(R.string.strOK), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    LogDump.i("[OK]");
                }
            });
            mAlertWrapper.start(alert);
        }
    }

    /**
     * Every branch requires RESULT_OK, so a cancelled picker or sync does nothing. The two URI
     * request codes hand off to importSelectedDB and importSelectedIZY. The two path codes read
     * the "fileSel" extra set by FilesActivity. DB_SYNC_RESULT checks whether the sync returned an
     * activation key.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == Constants.FILE_PICKER_RESULT_CODE_DB && resultCode == RESULT_OK) {
            if (data != null) {
                Uri selectedFile = data.getData();
                importSelectedDB(selectedFile);
            }
        }
        else if (requestCode == Constants.FILE_PICKER_RESULT_CODE_IZY && resultCode == RESULT_OK) {
            if (data != null) {
                Uri selectedFile = data.getData();
                importSelectedIZY(selectedFile);
            }
        }
        else if (requestCode == Constants.FILE_SELECT_CODE && resultCode == RESULT_OK) {
            LogDump.i("onActivityResult FILE_SELECT_CODE" + resultCode);
            // Path route for database import. The base name must start with the database root
            // name, the extension must match case-insensitively, and checkDatabaseFile must accept
            // the file's contents. Only then is the user asked to confirm.
            if (data.getStringExtra("fileSel") != null) {
                final String PathName = data.getStringExtra("fileSel");
                LogDump.i("onActivityResult FILE_SELECT_CODE PathName: " + PathName);
                // getBaseName drops the directory and the last extension, and getExtension returns
                // the text after the last dot. For example, "/x/a.b.c" gives base "a.b" and
                // extension "c".
                String fileName = FilenameUtils.getBaseName(PathName);
                String fileExt = FilenameUtils.getExtension(PathName);
                if (!fileName.startsWith(DefaultRepository.getDatabaseNameRoot(false))
                        || !fileExt.equalsIgnoreCase(DefaultRepository.getDatabaseNameExtension())) {
                    LogDump.e("onActivityResult FILE_SELECT_CODE err illegal file-name");
                    Util.makeLogToast(DatabaseActivity.this, getString(R.string.illegalFile), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!DefaultRepository.checkDatabaseFile(PathName)) {
                    LogDump.e("onActivityResult FILE_SELECT_CODE err illegal file-format");
                    Util.makeLogToast(DatabaseActivity.this, getString(R.string.illegalFile), Toast.LENGTH_SHORT).show();
                    return;
                }
                AlertBuilderMod alert = new AlertBuilderMod(DatabaseActivity.this);
                alert.setMessage(getString(R.string.qst_db_import) + "\n" + FilenameUtils.getName(PathName));
                alert.setPositiveButton(getString(R.string.strYES), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        LogDump.i("[YES]");
                        // The chosen file is imported from its own location (false), without a
                        // temp copy.
                        doImportDBFinalize1(new File(PathName), false);
                    }
                });
                alert.setNegativeButton(getString(R.string.strNO), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        LogDump.i("[NO]");
                    }
                });
                mAlertWrapper.start(alert);
            }
        }
        else if (requestCode == Constants.FILE_IMPORT_CODE && resultCode == RESULT_OK) {
            LogDump.i("onActivityResult FILE_SELECT_CODE" + resultCode);
            if (data.getStringExtra("fileSel") != null) {
                final String PathName = data.getStringExtra("fileSel");
                LogDump.i("onActivityResult FILE_SELECT_CODE PathName: " + PathName);
                String fileName = FilenameUtils.getBaseName(PathName);
                String fileExt = FilenameUtils.getExtension(PathName);
                // Only the extension is checked here. The exchange activity receives the path
                // unchanged, with modeImport true.
                if (!fileExt.equalsIgnoreCase("XML")) {
                    LogDump.e("onActivityResult FILE_SELECT_CODE err illegal file-name");
                    Util.makeLogToast(DatabaseActivity.this, getString(R.string.illegalFile), Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent intent = new Intent(DatabaseActivity.this, IzytroniqActivity.class);
                intent.putExtra("modeImport", true);
                intent.putExtra("fileSelected", PathName);
                startActivity(intent);
            }
        }
        else if (requestCode == Constants.DB_SYNC_RESULT && resultCode == RESULT_OK) {
            if (data != null) {
                // A non-empty key in the sync result triggers a prompt. OK forwards the key to
                // DevKeyActivity under the same extra name, and cancel discards it.
                final String sTestAndSmileActivationKey = data.getStringExtra("TestAndSmileActivationKey");
                if (sTestAndSmileActivationKey != null && sTestAndSmileActivationKey.length() > 0) {
                    AlertBuilderMod alert = new AlertBuilderMod(this);
                    alert.setMessage(getString(R.string.activationKeyReceived));
                    alert.setPositiveButton(getString(R.string.strOK), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            LogDump.i("[OK]");
                            Intent intent = new Intent(DatabaseActivity.this, DevKeyActivity.class);
                            intent.putExtra("TestAndSmileActivationKey", sTestAndSmileActivationKey);
                            startActivity(intent);
                        }
                    });
                    alert.setNegativeButton(getString(R.string.strCANCEL), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            LogDump.i("[CANCEL]");
                        }
                    });
                    mAlertWrapper.start(alert);
                }
            }
        }
    }

    /**
     * Resolves a file name from the URI only to check the XML extension. It then copies the URI's
     * stream into a fixed temp file in a subdirectory of the documents directory and hands that
     * temp path to the exchange activity as fileSelected. A failed copy, or any exception while
     * opening or copying, ends with a write-failure toast naming the temp file.
     */
    private void importSelectedIZY(Uri uri) {
        String PathName = Util.getFileNameFromUri(this, uri);
        LogDump.i("importSelectedIZY PathName: " + PathName);
        String fileName = FilenameUtils.getBaseName(PathName);
        String fileExt = FilenameUtils.getExtension(PathName);
        if (!fileExt.equalsIgnoreCase("XML")) {
            LogDump.e("importSelectedIZY err illegal file-name");
            Util.makeLogToast(DatabaseActivity.this, getString(R.string.illegalFile), Toast.LENGTH_SHORT).show();
            return;
        }
        File fTempXML = new File(Util.getDirectoryDocumentsPath( "Izytroniq"), "Izytroniq_temp.xml");
        String TempPathName = fTempXML.getAbsolutePath();
        try {
            // The stream is opened before the old temp file is deleted, so a URI that cannot be
            // opened throws into the catch without removing the previous copy.
            InputStream in = getContentResolver().openInputStream(uri);
            if (fTempXML.exists()) {
                fTempXML.delete();
            }
            if (!Util.copyFile(in, "", TempPathName, 0, null)) {
                LogDump.e("importSelectedIZY cannot copy err");
                Util.makeLogToast(DatabaseActivity.this, getString(R.string.cannot_write_file) + "\n" + "Izytroniq_temp.xml", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        catch (Exception e) {
            LogDump.ex("importSelectedIZY copy err", e);
            LogDump.e("importSelectedIZY cannot copy err");
            Util.makeLogToast(DatabaseActivity.this, getString(R.string.cannot_write_file) + "\n" + "Izytroniq_temp.xml", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(DatabaseActivity.this, IzytroniqActivity.class);
        intent.putExtra("modeImport", true);
        intent.putExtra("fileSelected", TempPathName);
        intent.putExtra("public static final String ", PathName);
        startActivity(intent);
    }

    /**
     * The name and extension checks use the name resolved from the URI. The content is copied into
     * a fixed temp file in the database directory, and checkDatabaseFile runs on that copy. The
     * confirmation appears only after both checks pass, and YES imports the temp copy with
     * bootherFileArea true.
     */
    private void importSelectedDB(Uri uri) {
        String PathName = Util.getFileNameFromUri(this, uri);
        LogDump.i("importSelectedDB PathName: " + PathName);
        String fileName = FilenameUtils.getBaseName(PathName);
        String fileExt = FilenameUtils.getExtension(PathName);
        if (!fileName.startsWith(DefaultRepository.getDatabaseNameRoot(false))
                || !fileExt.equalsIgnoreCase(DefaultRepository.getDatabaseNameExtension())) {
            LogDump.e("importSelectedDB err illegal file-name");
            Util.makeLogToast(DatabaseActivity.this, getString(R.string.illegalFile), Toast.LENGTH_SHORT).show();
            return;
        }
        final File fTempDB = new File(Util.getDatabaseDirectoryPath(), "pcdrdata_temp.sqlite3");
        String TempPathName = fTempDB.getAbsolutePath();
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            if (fTempDB.exists()) {
                fTempDB.delete();
            }
            if (!Util.copyFile(in, "", TempPathName, 0, null)) {
                LogDump.e("importSelectedDB cannot copy err");
                Util.makeLogToast(DatabaseActivity.this, getString(R.string.cannot_write_file) + "\n" + "pcdrdata_temp.sqlite3", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        catch (Exception e) {
            LogDump.ex("importSelectedDB copy err", e);
            LogDump.e("importSelectedDB cannot copy err");
            Util.makeLogToast(DatabaseActivity.this, getString(R.string.cannot_write_file) + "\n" + "pcdrdata_temp.sqlite3", Toast.LENGTH_SHORT).show();
            return;
        }
        // The format check needs a local file, so it can run only after the copy; a rejected file
        // stays in the temp location until the next import deletes it.
        if (!DefaultRepository.checkDatabaseFile(TempPathName)) {
            LogDump.e("importSelectedDB FILE_SELECT_CODE err illegal file-format");
            Util.makeLogToast(DatabaseActivity.this, getString(R.string.illegalFile), Toast.LENGTH_SHORT).show();
            return;
        }

        AlertBuilderMod alert = new AlertBuilderMod(DatabaseActivity.this);
        alert.setMessage(getString(R.string.qst_db_import) + "\n" + FilenameUtils.getName(PathName));
        alert.setPositiveButton(getString(R.string.strYES), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                LogDump.i("[YES]");
                doImportDBFinalize1(fTempDB, true);
            }
        });
        alert.setNegativeButton(getString(R.string.strNO), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                LogDump.i("[NO]");
            }
        });
        mAlertWrapper.start(alert);
    }

    /**
     * Returns true only when the database holds exactly the sample content. That means a company
     * record with an empty customer number; exactly one customer with number "00001" and a name
     * starting with the fixed prefix; exactly one appliance with numbers "00001" and "00010"; and
     * exactly one test result with those numbers and test number "1". Anything else, including an
     * exception, returns false, so callers take a backup.
     */
    public static boolean checkIfInitialDB(FullScreenActivity activity) {
        try {
            // check if company exist
            CompanyDataSource companyDataSource = new CompanyDataSource(activity, DefaultRepository.getInstance(activity));
            companyDataSource.open();
            CompanyData compData = companyDataSource.getCompanyData();
            companyDataSource.close();
            // A missing company record counts as not initial.
            if (compData == null)
                return false;
            if (!compData.getCustomerNumber().isEmpty())
                return false;   // "not empty"
            // check if exactly one customer exists (and name starts with Mustermann)
            List<CustomerData> customerDataList;
            CustomerDataSource customerDataSource = new CustomerDataSource(activity, DefaultRepository.getInstance(activity));
            customerDataSource.open();
            // A limit of 2 rows is enough: one row can pass, and a second row already proves there
            // are too many. The appliance and test result queries below use the same limit.
            customerDataList = customerDataSource.getAllCustomerData(null,true,0,2);
            customerDataSource.close();
            if (customerDataList.size()!=1)
                return false;
            CustomerData customerData = customerDataList.get(0);
            if (!customerData.getCustomerNumber().equals("00001") || !customerData.getCustomerName().startsWith("Mustermann"))
                return false;
            // check if exactly one appliance of customer exist
            List<ApplianceData> applianceDataList;
            ApplianceDataSource applianceDataSource = new ApplianceDataSource(activity, DefaultRepository.getInstance(activity));
            applianceDataSource.open();
            List<String> customerString = new ArrayList<>();
            List<String> visibilityString = new ArrayList<>();
            // Called with empty customer and visibility lists, no search text and a limit of 2.
            // The single row must then belong to customer "00001" with ID "00010".
            applianceDataList = applianceDataSource.getFoundApplianceDataExt(customerString,visibilityString, null, false, 2);
            applianceDataSource.close();
            if (applianceDataList.size()!=1)
                return false;
            ApplianceData applianceData = applianceDataList.get(0);
            if (!applianceData.getCustomerNumber().equals("00001") || !applianceData.getIDNumber().equals("00010"))
                return false;
            // check if exactly one test result of customer exist
            List<TestResultHeaderData> testResultDataList;
            TestResultHeaderDataSource testResultHeaderDataSource = new TestResultHeaderDataSource(activity, DefaultRepository.getInstance(activity));
            testResultHeaderDataSource.open();
            testResultDataList = testResultHeaderDataSource.getAnyTestResultHeaderData(2);
            testResultHeaderDataSource.close();
            if (testResultDataList.size()!=1)
                return false;
            TestResultHeaderData testResultHeaderData = testResultDataList.get(0);
            // All three fields must match. A second test for the same appliance already fails the
            // size check above.
            if (!testResultHeaderData.getCustomerNumber().equals("00001") ||!testResultHeaderData.getIDNumber().equals("00010") || !testResultHeaderData.getTestNumber().equals("1"))
                return false;
        }
        catch (Exception e) {
            LogDump.ex("checkIfInitialDB err ex: ", e);
            return false;
        }
        return true;
    }

    /**
     * Rebuilds the whole view only when the selected meter type changed while the screen was in
     * the background, because button visibility and the sync wiring depend on it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (SafetyTestApplication.ChangedSelectedMeterTypeMustRefresh(this)) {
            initView();
        }
    }

    @Override
    public void onBackPressed() {
        LogDump.i("[BACK]");
        // findViewById returns null when the current layout has no credits view, hence the null
        // check.
        WebView webView = (WebView) findViewById(R.id.menu_credits_info);
        if ((webView != null) && webView.canGoBack()){       //handle back button for menu_credits_info WebView
            webView.goBack();
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        LogDump.i("-- onDestroy --");
        // Dismissed before super.onDestroy so that the dialog window is not left attached to the
        // destroyed activity.
        if (progressDialog!=null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroy();
    }

}
