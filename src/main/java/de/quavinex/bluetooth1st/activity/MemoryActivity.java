/*
 * Shows the memory menu with buttons for protocol PDFs, the camera, the database screen and a full
 * clean of the app's stored data, and runs that clean. The clean starts only after the user types
 * CLEAN into a confirmation dialog. With the old storage API it goes straight to startClean.
 * Otherwise the user must pick the application base folder in the system tree picker, and the
 * answer comes back through onActivityResult. startClean shows a cancelable progress dialog and
 * runs doCleanAll on a background thread, which purges files, resets the database and clears
 * preferences; every step checks the volatile stop flag set by Cancel, and progress text and
 * result dialogs are posted to the UI thread.
 */
package de.quavinex.bluetooth1st.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.db.DefaultRepository;
import de.quavinex.bluetooth1st.util.AlertBuilderMod;
import de.quavinex.bluetooth1st.util.AlertWrapper;
import de.quavinex.bluetooth1st.util.CreditsText;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.ProgressDialogMod;
import de.quavinex.bluetooth1st.util.SizeAdjuster;
import de.quavinex.bluetooth1st.util.Util;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

/**
 * Full-screen activity holding the memory menu; the clean work runs on a worker thread while the
 * UI thread owns the dialogs.
 */
public class MemoryActivity extends FullScreenActivity {
    /**
     * Request code sent with the PDF file picker started by the protocol button.
     */
    private final static int ACTIVITY_FILES_REQUEST_VIEW_PROTOCOL = 906;

    /**
     * Request code for the document-tree picker; onActivityResult acts on it only when the old
     * structure API is off.
     */
    private final static int REQUEST_CODE_CLEAN = 915;

    /**
     * Progress dialog of a running clean; it is created in startClean and set back to null on the
     * UI thread when the clean ends, so null means no clean dialog is showing.
     */
    private ProgressDialogMod mProgressDialog = null;

    /**
     * Static, so one wrapper is shared by every instance of this activity; it is passed to
     * alertWrapperInit in each onCreate.
     */
    private final static AlertWrapper mAlertWrapper = new AlertWrapper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogDump.i("=== onCreate " + (savedInstanceState==null?"NEW":"reopen"));
        // After a detected crash the activity finishes at once and skips the wrapper setup and
        // view inflation.
        if(checkCrash()) {
            finish();
            return;
        }
        // Runs before initView, so the shared wrapper is prepared before any button can start a
        // dialog through it.
        alertWrapperInit(this, mAlertWrapper);
        initView();
    }

    /**
     * Inflates the layout and then rebuilds sizes, texts, the start picture and the button
     * listeners; onResume calls it again, so every step here must be safe to repeat on a fresh
     * layout.
     */
    private void initView() {
        setContentView(R.layout.activity_memory);
        adjustItems();
        CreditsText.setCreditsAndVer(this);
        SafetyTestApplication.setStartPic(this);
        SafetyTestApplication.ChangedSelectedMeterTypeRefreshed(this);
        initButtons();
    }

    private void initButtons() {
        ImageButton mButton = findViewById(R.id.button_protocol);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogDump.i("[PROTOCOL]");
                Intent i = new Intent(MemoryActivity.this, FilesActivity.class);
                // The picker opens in the report directory, shows only ".pdf" files, keeps the
                // folder fixed and sorts in reverse time order; its result arrives with request
                // code 906.
                i.putExtra("fileStartDir", Util.getReportDirectoryPath());
                i.putStringArrayListExtra("fileExt", 
                        new ArrayList<>(Arrays.asList(new String[]{".pdf"})));
                i.putExtra("title", getString(R.string.select_file_PDF));
                i.putExtra("fileFixedDir", true);
                i.putExtra("fileAction", true);
                i.putExtra("reversedTimeOrder", true);
                startActivityForResult(i, ACTIVITY_FILES_REQUEST_VIEW_PROTOCOL);
            }
        });

        mButton = findViewById(R.id.button_camera);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogDump.i("[CAMERA]");
                Toast toast = Util.makeLogToast(MemoryActivity.this, "ToDo - implement list of pictures", Toast.LENGTH_SHORT);
                toast.show();
            }
        });

        mButton = findViewById(R.id.button_db);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogDump.i("[DATABASE]");
                Intent mainIntent = new Intent(MemoryActivity.this, DatabaseActivity.class);
                MemoryActivity.this.startActivity(mainIntent);
            }
        });

        mButton = findViewById(R.id.button_clean);
        // The clean button builds its confirmation dialog by hand: a scrollable red warning, a
        // second info text and a text field the user must fill with the word CLEAN.
        mButton.setOnClickListener(v -> {
            LogDump.i("[CLEAN]");
            AlertBuilderMod alertDialog = new AlertBuilderMod(MemoryActivity.this);
            alertDialog.setCancelable(true);

            ScrollView infoScroll = new ScrollView(MemoryActivity.this);

            LinearLayout llay = new LinearLayout(MemoryActivity.this);
            llay.setOrientation(LinearLayout.VERTICAL);

            TextView tv1 = new TextView(MemoryActivity.this);
            // The "#" placeholder in the warning text is replaced by the name of the application
            // base directory.
            String txt = getString(R.string.clean_info1).replace("#", Util.getApplicationDirectoryBase(null).getName());
            tv1.setText(txt);
            tv1.setTextSize(14);
            tv1.setTextColor(Color.RED);
            llay.addView(tv1);

            TextView tv2 = new TextView(MemoryActivity.this);
            txt = getString(R.string.clean_info2);
            tv2.setText(txt);
            tv2.setTextSize(14);
            llay.addView(tv2);

            LinearLayout.LayoutParams layoutParam =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParam.setMargins(5,5,5,5);
            llay.setLayoutParams(layoutParam);

            infoScroll.addView(llay);
            alertDialog.addView(infoScroll);

            final EditText input = new EditText(MemoryActivity.this);
            input.setId(0);
            // Text input with the capital-letters flag, so the keyboard suggests the upper-case
            // word that the OK handler compares against.
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
            input.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
            input.setBackgroundColor(getResources().getColor(R.color.safetytest_light_light_blue));
            input.setHint("- - - - -");
            input.setSelectAllOnFocus(true);
            alertDialog.addView(input);

            alertDialog.setPositiveButton(getString(R.string.strOK), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    LogDump.i("[OK]");
                    String val = Util.getFixInputText(input);
                    // The comparison is exact and case-sensitive; any other text, empty text
                    // included, only shows the input-error toast and starts nothing.
                    if(val.equals("CLEAN")) {
                        doAlertWrapperDialogDismiss();
                        // With the old structure API the clean works on plain File paths, so no
                        // folder permission is needed and no tree is passed.
                        if (SafetyTestApplication.getUseOldStructureAPI()) {
                            startClean(null);
                        } else {
                            AlertBuilderMod alertDialog = new AlertBuilderMod(MemoryActivity.this);
                            String msg = getString(R.string.strAskForAccessToFolder);
                            msg = msg.replaceAll("#", Util.getApplicationDirectoryBase(null).getName());
                            alertDialog.setMessage(Util.messageFromHtml(msg));
                            alertDialog.setCancelable(false);
                            alertDialog.setPositiveButton(getString(R.string.strOK),
                                    (dialog1, whichButton1) -> {
                                        LogDump.i("[OK]");
                                        doAlertWrapperDialogDismiss();
                                        // Opens the system tree picker at the application base
                                        // directory; the chosen tree comes back in
                                        // onActivityResult with REQUEST_CODE_CLEAN.
                                        Intent accessStoreIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                                        accessStoreIntent.putExtra(DocumentsContract.EXTRA_INITIAL_URI,
                                                Uri.fromFile(Util.getApplicationDirectoryBase(null)));
                                        try {
                                            startActivityForResult(accessStoreIntent, REQUEST_CODE_CLEAN);
                                        } catch(Exception ex) {
                                            LogDump.ex("button_clean err startActivityForResult", ex);
                                            Util.showLogToastUI(MemoryActivity.this, getString(R.string.strCannotAccessFolder), 0);
                                        }
                                    });
                            alertDialog.setNegativeButton(getString(R.string.strCANCEL),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int whichButton) {
                                            LogDump.i("[CANCEL]");
                                        }
                                    });
                            mAlertWrapper.start(alertDialog);
                        }
                    } else {
                        // Shows the wrong-input toast on the UI thread.
                        MemoryActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast toast = Util.makeLogToast(MemoryActivity.this, getString(R.string.setting_val_err),
                                        Toast.LENGTH_SHORT);
                                toast.show();
                            }
                        });
                    }
                }
            });
            alertDialog.setNegativeButton(getString(R.string.strCANCEL), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    LogDump.i("[CANCEL]");
                    doAlertWrapperDialogDismiss();
                }
            });
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    LogDump.i("DLG END");
                }
            });
            mAlertWrapper.start(alertDialog);
        });
    }

    /**
     * Scales the background, the four menu buttons, their labels and the title to the screen
     * through SizeAdjuster, using one set of factors for all four buttons.
     */
    private void adjustItems() {
        SizeAdjuster.adjustImageSize(this, R.id.panel_item_schema, R.drawable.start_screen_none);
        SizeAdjuster.adjustImageSize(this, R.id.button_camera, R.drawable.button_camera, 1.0, -2.0, -1.0);
        SizeAdjuster.adjustImageSize(this, R.id.button_protocol, R.drawable.button_protocol, 1.0, -2.0, -1.0);
        SizeAdjuster.adjustImageSize(this, R.id.button_db, R.drawable.button_db, 1.0, -2.0, -1.0);
        SizeAdjuster.adjustImageSize(this, R.id.button_clean, R.drawable.button_clean, 1.0, -2.0, -1.0);

        SizeAdjuster.adjustTextSize(this, R.id.measurements_top_panel_title, 40);
        SizeAdjuster.adjustTextSize(this, R.id.setup_text_camera, 25);
        SizeAdjuster.adjustTextSize(this, R.id.setup_text_protocol, 25);
        SizeAdjuster.adjustTextSize(this, R.id.setup_text_db, 25);
        SizeAdjuster.adjustTextSize(this, R.id.setup_text_clean, 25);

        SizeAdjuster.adjustImageSize(this, R.id.title_app, R.drawable.title_app, 0.8);
        SizeAdjuster.adjustTextSize(this, R.id.title_info, 40);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-inflates the whole view only when the selected meter type changed while this activity
        // was in the background.
        if(SafetyTestApplication.ChangedSelectedMeterTypeMustRefresh(this)) {
            initView();
        }
    }

    @Override
    public void onBackPressed() {
        LogDump.i("[BACK]");
        WebView mWebView = findViewById(R.id.menu_credits_info);
        // Back first walks back through the credits WebView history; only when there is no WebView
        // or no history does it leave the activity.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else { // even if mWebView==null, use super.onBackPressed()
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogDump.i("onActivityResult requestCode=" + requestCode + ", resultCode=" + resultCode
                + ", data=" +(data!=null? "DATA": "null"));
		super.onActivityResult(requestCode, resultCode, data);
//---- REQUEST_CODE_CLEAN ----
        if(requestCode == REQUEST_CODE_CLEAN && !SafetyTestApplication.getUseOldStructureAPI()) {
            // A cancelled picker or a missing intent gives a null treeUri and falls through to the
            // cannot-access dialog at the end.
            Uri treeUri = (resultCode == Activity.RESULT_OK && data != null ? data.getData(): null);
            if(treeUri != null) {
                DocumentFile documentsTreeTop = null;
                try {
                    // Keeps read permission on the chosen tree after this result; an exception
                    // here or in fromTreeUri leaves documentsTreeTop null and leads to the error
                    // dialog below.
                    int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION;
                    getContentResolver().
                            takePersistableUriPermission(treeUri, takeFlags);

                    documentsTreeTop = DocumentFile.fromTreeUri(this, treeUri);
                }catch (Exception ex) {
                    LogDump.ex("onActivityResult err", ex);
                }
                if(documentsTreeTop==null) {
                    LogDump.e("onActivityResult err no documentTree");
                    AlertBuilderMod alertDialog = new AlertBuilderMod(this);
                    alertDialog.setMessage(getString(R.string.strCannotAccessFolder));
                    alertDialog.setCancelable(false);
                    alertDialog.setPositiveButton(getString(R.string.strOK),  //Button
                            (dialog, whichButton) -> {
                                LogDump.i("[OK]");
                                doAlertWrapperDialogDismiss();
                            });
                    mAlertWrapper.start(alertDialog);
                    return;
                }
                // The picked folder must have the same name as the application base directory; for
                // example, picking any other folder shows the wrong-folder message and does not
                // clean.
                final String name = Util.getFileNameFromUri(this, treeUri);
                if(name.equals(Util.getApplicationDirectoryBase(null).getName())) {
                    AlertBuilderMod alertDialog = new AlertBuilderMod(this);
                    alertDialog.setMessage(Util.messageFromHtml(getString(R.string.clean_info1).replace("#", name)));
                    alertDialog.setCancelable(false);
                    // Effectively final copy of the tree so the OK listener can pass it to
                    // startClean.
                    DocumentFile finalDt = documentsTreeTop;
                    alertDialog.setPositiveButton(getString(R.string.strOK),  //Button
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    LogDump.i("[OK]");
                                    doAlertWrapperDialogDismiss();
                                    startClean(finalDt);
                                }
                            });
                    alertDialog.setNegativeButton(getString(R.string.strCANCEL),  //Button
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    LogDump.i("[CANCEL]");
                                    doAlertWrapperDialogDismiss();
                                }
                            });
                    mAlertWrapper.start(alertDialog);
                } else {
                    AlertBuilderMod alertDialog = new AlertBuilderMod(this);
                    alertDialog.setMessage(Util.messageFromHtml(getString(R.string.strWrongFolderSelected)
                            .replace("#",Util.getApplicationDirectoryBase(null).getName())));
                    alertDialog.setCancelable(false);
                    alertDialog.setPositiveButton(getString(R.string.strOK),  //Button
                            (dialog, whichButton) -> {
                                LogDump.i("[OK]");
                                doAlertWrapperDialogDismiss();
                            });
                    mAlertWrapper.start(alertDialog);
                }
            } else {
                LogDump.e("onActivityResult err no documentTree");
                AlertBuilderMod alertDialog = new AlertBuilderMod(this);
                alertDialog.setMessage(getString(R.string.strCannotAccessFolder));
                alertDialog.setCancelable(false);
                alertDialog.setPositiveButton(getString(R.string.strOK),  //Button
                        (dialog, whichButton) -> {
                            LogDump.i("[OK]");
                            doAlertWrapperDialogDismiss();
                            });
                mAlertWrapper.start(alertDialog);
            }
        }
    }

// Clean
    private volatile int fullStopClean = 0;
    /**
     * Resets the stop flag, shows a non-cancelable progress dialog whose only exit is its Cancel
     * button, and starts the worker thread; documentsTreeTop is null on the old API path and the
     * picked tree otherwise.
     */
    private void startClean(DocumentFile documentsTreeTop) {
        // Must be reset before the thread starts, or a stop from an earlier run would end the new
        // clean at its first check.
        fullStopClean = 0;
        mProgressDialog = new ProgressDialogMod(MemoryActivity.this);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setButton(android.content.DialogInterface.BUTTON_NEGATIVE,
                getString(R.string.strCANCEL),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogDump.i("[CANCEL]");
                        MemoryActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showSpinner(false);
                            }});
                        // Only sets the flag; the worker notices it at its next
                        // cleaningCheckFullStop call and stops between files or steps, not in the
                        // middle of a write.
                        fullStopClean = 1;
                        dialog.dismiss();
                    }
                });
        mProgressDialog.setTitle(getString(R.string.memorymenu_text_clean));
        mProgressDialog.setMessage("...");
        mProgressDialog.show();
        // The worker runs doCleanAll; the finally block closes the progress dialog even when
        // doCleanAll throws.
        new Thread() {
            public void run() {
                try {
                    doCleanAll(MemoryActivity.this, documentsTreeTop);
                } finally {
                    // Posted after doCleanAll's own result runnable, so by then mProgressDialog is
                    // usually already null and only the spinner is hidden again.
                    MemoryActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideSpinner();
                            if (mProgressDialog != null) {
                                mProgressDialog.dismiss();
                                mProgressDialog = null;
                            }
                        }});
                }
            }}.start();
    }
    /**
     * Called from the worker thread, so the text change is posted to the UI thread; the null check
     * skips it once the dialog was dismissed and cleared.
     */
    private void setProgressMessage(String txt) {
        MemoryActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mProgressDialog!=null) {
                    mProgressDialog.setMessage(txt);
                }
            }});
    }
    /**
     * Flag states: 0 running, 1 cancel requested, 2 cancel already logged. Any value above 0
     * returns true, and the cancel is logged only once because 1 is turned into 2.
     */
    boolean cleaningCheckFullStop() {
        if(fullStopClean>0) {
            if(fullStopClean==1) {
                LogDump.e("ERR purgeFolder user CANCEL");
                fullStopClean = 2;
            }
            return true;
        }
        return false;
    }

    /**
     * Runs on the worker thread in a fixed order: log setup, purge of the application directory,
     * database reset, purge of the extra folders and files, preference clean, and then the result
     * dialog. Any failure or a user stop turns the result into the error text.
     */
    private void doCleanAll(FullScreenActivity act, DocumentFile documentsTreeTop) {
        boolean oldStructure = SafetyTestApplication.getUseOldStructureAPI();
        // Starts as true and becomes false only when both setDumpOn calls finish without an
        // exception, so a failure there already marks the clean as failed.
        boolean error = true;
        String text;
        try {
            LogDump.setDumpOn(act, false, false);
            LogDump.setDumpOn(act, true, true);
            error = false;
        } catch(Exception ignored) {
        }
        // purge the application directory
        if(oldStructure) {
            // Old API: the whole application directory tree is overwritten and deleted file by
            // file.
            error = purgeFolderAPI29(Util.getApplicationDirectory(null), error, "", "", "", true);
        } else {
            // New API: firstStep true looks for the application directory inside the picked tree
            // and purges it fully.
            error = purgeFolderNew(true, error, "", "", "", documentsTreeTop, true);
        }

        if(!cleaningCheckFullStop()) {
            setProgressMessage(getString(R.string.resetDbToAssets) + " ...");
            LogDump.i("Cleaning " + getString(R.string.resetDbToAssets));
            // resetDatabase returns true on success, so its negation marks an error.
            boolean err = !DefaultRepository.getInstance(act).resetDatabase(act);
            if (err) {
                error = true;
                LogDump.e("ERR Reset DB");
            }
        } else {
            error = true;
        }
        // a stop by the user counts as error
        if(oldStructure) {
            // Short-circuit: once stopped, cleaningCheckFullStop returns true, the purge call is
            // skipped and error becomes true; otherwise the purge gets the current error and
            // returns it, or true if it failed.
            error = cleaningCheckFullStop() || purgeFolderAPI29(Util.getDirectoryDocuments("Izytroniq"), error, "", "", "", true);
            error = cleaningCheckFullStop() || purgeFolderAPI29(Util.getDirectoryDocuments("Log"), error, "", "", "", true);
            error = cleaningCheckFullStop() || purgeFolderAPI29(Util.getDirectoryDocuments("Sync"), error, "", "", "", true);
            error = cleaningCheckFullStop() || purgeFolderAPI29(Util.getDirectoryDocuments("AutoBackup"), error, "", "", "", true);
            // Not recursive, so only files directly in the documents directory that match the mask
            // pair are removed; for example "pcdrdata_1.sqlite3" matches "pcdrdata" and
            // ".sqlite3", while "pcdrdata.db" does not.
            error = cleaningCheckFullStop() || purgeFolderAPI29(Util.getDirectoryDocuments(null), error, "pcdrdata", ".sqlite3", "sqlite3", false);
            error = cleaningCheckFullStop() || purgeFolderAPI29(Util.getDirectoryDocuments(null), error, "Izytroniq", ".xml", "Izytroniq", false);
            error = cleaningCheckFullStop() || purgeFolderAPI29(Util.getDirectoryDocuments(null), error, "measurements.json", "", "Json", false);
        } else {
            // Same three mask pairs as the old path, applied to the files directly in the picked
            // tree top with fullFolder false; the extra directories of the old path have no
            // counterpart here.
            error = cleaningCheckFullStop() || purgeFolderNew(false, error, "pcdrdata", ".sqlite3", "sqlite3", documentsTreeTop, false);
            error = cleaningCheckFullStop() || purgeFolderNew(false, error, "Izytroniq", ".xml", "Izytroniq", documentsTreeTop, false);
            error = cleaningCheckFullStop() || purgeFolderNew(false, error, "measurements.json", "", "Json", documentsTreeTop, false);
        }

        // Preferences are cleaned only when no stop was requested; a stop at this point still
        // counts as an error.
        if (!cleaningCheckFullStop()) {
            setProgressMessage("Preferences ...");
            LogDump.i("Cleaning preferences");
            try {
                Thread.sleep(500);
            }catch(Exception ignored) {
            }
            if(!SafetyTestApplication.cleanSharedPreferences()) {
                error = true;
            }
        } else {
            error = true;
        }
        if(!error) {
            text = act.getString(R.string.clean_ok);
            LogDump.i("Cleaning - " + text);
        } else {
            text = act.getString(R.string.clean_err);
            LogDump.e("Cleaning - " + text);
        }
        final String resultText = text;
        // The result dialog is built on the UI thread after the progress dialog is closed; it is
        // not cancelable, so only OK ends it.
        MemoryActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideSpinner();
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
                AlertBuilderMod alertDialog = new AlertBuilderMod(MemoryActivity.this);
                alertDialog.setTitle(getString(R.string.memorymenu_text_clean));
                alertDialog.setMessage(Util.messageFromHtml(resultText));
                alertDialog.setCancelable(false);
                alertDialog.setPositiveButton(getString(R.string.strOK), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        LogDump.i("[OK]");
                        dialog.dismiss();
                    }
                });
                // Dismissing the result turns logging off, tells the application to quit after the
                // clean and finishes this activity, so the menu is not used with wiped data.
                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        LogDump.i("DLG END");
                        LogDump.setDumpOn(act, false, false);
                        SafetyTestApplication.setQuitAfterClean(true);
                        MemoryActivity.this.finish();
                    }
                });
                mAlertWrapper.start(alertDialog);
            }});
    }

    /**
     * firstStep only finds the application directory among the children of the picked tree and
     * recurses into it. Otherwise it deletes the non-directory entries whose upper-cased name
     * starts with startFileMask and ends with excludeFileMask (an empty mask accepts all) and, if
     * fullFolder is set, recurses into subdirectories. Directories themselves are never deleted,
     * and the incoming error value is passed on, so once true it stays true.
     */
    private boolean purgeFolderNew(boolean firstStep, boolean error, String startFileMask, String excludeFileMask, String desc, DocumentFile folder, boolean fullFolder) {
        // deletes the matching files of the document tree; returns true on error
        final String sMask = startFileMask.toUpperCase();
        final String sExcl = excludeFileMask.toUpperCase();
        // One-element arrays serve as counters: nFound counts matching files and nDel successful
        // deletions, both for the log line at the end.
        final int[] nFound = {0};
        final int[] nDel = {0};
        final String docName = Util.getFileNameFromUri(this, folder.getUri());
        String dirName;
        // With a description the progress text becomes "desc, folder", for example "Json,
        // Download"; otherwise it is the folder name alone.
        if(desc.isEmpty()) {
            dirName = folder.getName();
            LogDump.i("purgeFolderNew <"+docName +">");
        } else {
            dirName = desc + ", " + folder.getName();
            LogDump.i("purgeFolderNew <"+docName +"> " + desc);
        }
        setProgressMessage(dirName + " ...");
        try {
            Thread.sleep(500); // wait a bit to see the message
        }catch(Exception ignored) {
        }
        if(firstStep) {
            // first step: look up the application directory in the selected tree
            DocumentFile[] files = folder.listFiles();
            if(files==null) {
                LogDump.e("purgeFolderNew files is null err");
                // A tree that cannot be listed in the first step returns true, so it is
                // counted as an error.
                return true;
            }
            for(DocumentFile df : files) {
                if (df.isDirectory()) {
                    // The name is compared with the application directory, not the base directory
                    // checked in onActivityResult; the first match ends the search and its purge
                    // result is returned.
                    if (df.getName().equals(Util.getApplicationDirectory(null).getName())) {
                        error = purgeFolderNew(false, error, startFileMask, excludeFileMask, desc, df, true);
                        return error;
                    }
                }
            }
            // not found if not stopped above
            LogDump.e("purgeFolderNew er not found TestMasterData");
            // Reached when no child folder has the application directory name; the result is
            // true.
            return true;
        } else {
            DocumentFile[] files = folder.listFiles();
            if(files==null) {
                LogDump.e("purgeFolderNew files is null err");
                error = true;
            } else {
                for(DocumentFile df : files) {
                    // A stop request ends the loop before the next entry; files already deleted
                    // stay deleted.
                    if(cleaningCheckFullStop()) {
                        error = true;
                        break;
                    }
                    if (df.isDirectory()) {
                        if(fullFolder) {
                            setProgressMessage(dirName + " ...");
                            error = purgeFolderNew(false, error, startFileMask, excludeFileMask, desc, df, true);
                        }
                    } else {
                        LogDump.i("purgeFolderNew file=<"+df.getName()+">");
                        String file = df.getName();
                        boolean use = true;
                        // Matching ignores case because the name and both masks are upper-cased;
                        // for example "Measurements.json" matches the mask "measurements.json"
                        // with an empty suffix.
                        String test = file.toUpperCase();
                        if (!sMask.isEmpty()) {
                            use = test.startsWith(sMask);
                        }
                        if (use && !sExcl.isEmpty()) {
                            use = test.endsWith(sExcl);
                        }
                        if (use) {
                            nFound[0]++;
                            setProgressMessage(dirName + " ..." + nFound[0]);
                            //---- remove the file
                            boolean delRc;
                            try {
                                Uri uri = df.getUri();
                                // Deletes through the document provider; a false return or an
                                // exception stops this folder at the first failed file and marks
                                // an error.
                                delRc = DocumentsContract.deleteDocument(getContentResolver(), uri);
                                if(delRc) {
                                    nDel[0]++;
                                } else {
                                    LogDump.e("purgeFolderNew err can't delete file <" + uri.getPath() + ">");
                                    error = true;
                                    break;
                                }
                            } catch (Exception ex) {
                                LogDump.ex("moveDataA11_WalkTree err delete file", ex);
                                error = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
        // Both branches log under the API29 name; the counts are only for this folder, and nested
        // calls log their own.
        if(error) {
            LogDump.e("ERR purgeFolderAPI29, removed n=" + nDel[0] + " of " + nFound[0]);
        } else {
            LogDump.e("purgeFolderAPI29 OK, removed n=" + nDel[0]);
        }
        return error;
    }

    /**
     * Purge on plain File paths: each matching file is overwritten with random bytes, renamed to a
     * random name and deleted, and with fullFolder set every subdirectory is processed the same
     * way. Matching works as in purgeFolderNew, directories are kept, and an incoming true error
     * stays true.
     */
    private boolean purgeFolderAPI29(File castDir, boolean error, String startFileMask, String excludeFileMask, String desc, boolean fullFolder) {
        // overwrites the matching files with random data and deletes them; returns true on error
        final String sMask = startFileMask.toUpperCase();
        final String sExcl = excludeFileMask.toUpperCase();
        final int[] nFound = {0};
        final int[] nDel = {0};
        String dirName;
        if(desc.isEmpty()) {
            dirName = castDir.getName();
            LogDump.i("purgeFolderAPI29 <" + castDir + ">");
        } else {
            dirName = desc + ", " + castDir.getName();
            LogDump.i("purgeFolderAPI29 <" + castDir + "> " + desc);
        }
        setProgressMessage(dirName + " ...");
        try {
            Thread.sleep(500); // wait a bit to see the message
        }catch(Exception ignored) {
        }
        // The filter both selects the files and counts them in nFound; directories are rejected
        // here and handled later by the directory pass.
        final FileFilter filter = new FileFilter() {
            @Override
            public boolean accept(File file) {
                if(!file.isDirectory()) {
                    boolean use = true;
                    String filename = file.getName().toUpperCase();
                    if(!sMask.isEmpty()) {
                        use = filename.startsWith(sMask);
                    }
                    if(use && !sExcl.isEmpty()) {
                        use = filename.endsWith(sExcl);
                    }
                    if(use) {
                        nFound[0]++;
                    }
                    return use;
                }
                return false;
            }
        };

        try {
            // listFiles returns null for a missing or unreadable directory; the resulting
            // exception is caught at the end and counted as an error.
            File[] files = castDir.listFiles(filter);
            int count = 0;
            for (final File file : files) {
                count++;
                setProgressMessage(dirName + " ..." + count);
                // The progress count is updated before the stop check, so the last shown number
                // may be a file that was not touched.
                if (cleaningCheckFullStop()) {
                    error = true;
                    break;
                }
                //---- remove the file
                try {
                    final long length = file.length();
                    // Clamped so the int write counter cannot overflow for very large files.
                    final int remaining = length > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) length;
                    // Random bytes are read from the system's /dev/urandom device, one 4096-byte
                    // buffer at a time.
                    final InputStream is = new FileInputStream("/dev/urandom");

                    try {
                        final RandomAccessFile rf = new RandomAccessFile(file, "rw");
                        try {
                            int n = 0;
                            byte[] buffer = new byte[4096];
                            // Writes full buffers until the last part; for example a 10000-byte
                            // file gets writes of 4096, 4096 and 1808 bytes, and an empty file
                            // gets none.
                            while (n < remaining) {
                                final int read = is.read(buffer);
                                // A short read counts as an error and stops the overwrite, but the
                                // rename and delete below are still tried.
                                if (read != buffer.length) {
                                    error = true;
                                    break;
                                }
                                final int toWrite = remaining - n < buffer.length ? remaining - n : buffer.length;
                                rf.write(buffer, 0, toWrite);
                                n += toWrite;
                            }
                        } finally {
                            rf.close();
                        }
                    } finally {
                        is.close();
                    }

                    // The file is now erased.
                    final File dir = file.getParentFile();
                    // Random "~" name in the same directory; a leftover file with that name is
                    // deleted first so the rename can succeed.
                    final File to = new File(dir, "~" + UUID.randomUUID().toString());
                    if (to.exists()) {
                        to.delete();
                    }
                    // The rename result is not checked; instead both the old and the new path are
                    // deleted if present, and error is set if either still exists.
                    file.renameTo(to);
                    if (file.exists()) {
                        file.delete();
                    }
                    if (to.exists()) {
                        to.delete();
                    }
                    if (file.exists() || to.exists()) {
                        error = true;
                    }

                    // error also carries failures from earlier files or folders, so after one
                    // failure each later file is logged as failed and not counted in nDel.
                    if (error) {
                        LogDump.e("ERR purgeFolderAPI29 DEL <" + file.getAbsolutePath() + ">");
                    } else {
                        nDel[0]++;
                    }
                } catch (Exception ex) {
                    LogDump.ex("ERR purgeFolderAPI29 delete", ex);
                    error = true;
                }
            }
            // The directory pass runs after the file pass and only for full-folder purges; each
            // subdirectory call receives the current error and returns it updated.
            if(fullFolder) {
                final FileFilter dirFilter = new FileFilter() {
                    @Override
                    public boolean accept(File file) {
                        return file.isDirectory();
                    }
                };
                for (final File dir : castDir.listFiles(dirFilter)) {
                    if (cleaningCheckFullStop()) {
                        error = true;
                        break;
                    }
                    error = purgeFolderAPI29(dir, error, startFileMask, excludeFileMask,
                            desc, true);
                }
            }
        }  catch (Exception ex) {
            LogDump.ex("ERR purgeFolderAPI29", ex);
            error = true;
        }
        if(error) {
            LogDump.e("ERR purgeFolderAPI29, removed n=" + nDel[0] + " of " + nFound[0]);
        } else {
            LogDump.e("purgeFolderAPI29 OK, removed n=" + nDel[0]);
        }
        return error;
    }
}
