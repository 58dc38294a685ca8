/*
 * Exports the app database to a shared "TabletToPC" folder and hands it to a PC through a
 * flag-file handshake. The play button calls doActionExportXLS, which either purges at once (old
 * structure API) or asks the user to grant the folder through the document-tree picker;
 * onActivityResult checks the chosen folder and then purges. doActionExportXLS_purge deletes
 * leftover export and flag files, and only if none remain does doActionExportXLS_export start a
 * worker thread. That thread writes the database file and a flag file, then polls until both are
 * deleted or the user cancels. sErrMsg carries the first error through every step, and the
 * volatile fullStop carries the cancel request from the UI thread to the worker.
 */
package de.quavinex.bluetooth1st.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.db.DefaultRepository;
import de.quavinex.bluetooth1st.util.AlertBuilderMod;
import de.quavinex.bluetooth1st.util.AlertWrapper;
import de.quavinex.bluetooth1st.util.Constants;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.ProgressDialogMod;
import de.quavinex.bluetooth1st.util.SizeAdjuster;
import de.quavinex.bluetooth1st.util.Util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

public class XlsActivity
        extends FullScreenActivity
{

    //^^^ Variablendefinitionen
    private static final AlertWrapper mAlertWrapper = new AlertWrapper();
    /**
     * First error of the current run; empty means no step has failed yet. Each later step checks
     * it before running, and the status line shows it at the end. It is reset at the start of both
     * purge and export.
     */
    private String              sErrMsg = "";
    /**
     * Created and shown by doActionExportXLS_export; the worker thread dismisses it and sets it to
     * null at the end, which is why setProgressMessage checks for null.
     */
    ProgressDialog              mProgressDialog;
    /**
     * Volatile because the progress dialog's CANCEL button sets it on the UI thread while the
     * worker thread's polling loop reads it.
     */
    private volatile boolean    fullStop = false;

    /**
     * The purge existence check and the export always use these java.io paths, even when the
     * folder was granted through the document tree.
     */
    String          defaultExportFolder = "";
    String          xlsSqlFilesName = "";
    String          xlsFlgFilesName = "";
    //vvv



    //---
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        LogDump.i("=== onCreate "+((savedInstanceState==null)?"NEW":"reopen"));
        //^^^ Check APP crashed ?
        if (checkCrash())
        {
            finish();
            return;
        }
        //vvv
        alertWrapperInit(this, mAlertWrapper);
        //-- Layout laden
        setContentView(R.layout.activity_xls);
        //-- AA (default) Header
        defaultExportFolder = Util.getApplicationDirectoryPath("TabletToPC");
        // Names are built from the database root name, e.g. root "abc" and extension "db" give
        // "abc_xlssql.db" and "abc_xlssql.flg"; the temporary flag adds ".~tmp", giving
        // "abc_xlssql.flg.~tmp".
        xlsSqlFilesName = DefaultRepository.getDatabaseNameRoot(false)+ "_xlssql." + DefaultRepository.getDatabaseNameExtension();
        xlsFlgFilesName = DefaultRepository.getDatabaseNameRoot(false)+ "_xlssql" + ".flg";
        //--- fenstergrössenanpassungen
        adjustItems();
        TextView tv = findViewById(R.id.text_status);
        tv.setText("");
        TextView tvTitle = findViewById(R.id.text_title);
        tvTitle.setText(getString(R.string.memorymenu_text_xls_export));
        //---- button beobachten (play & XX)
        ImageButton iButtonPlay = findViewById(R.id.button_play);
        // Play starts the export flow; END only closes the activity.
        iButtonPlay.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                LogDump.i("[PLAY]");
                doActionExportXLS();
            }
        });
        ImageButton iButtonEnd = findViewById(R.id.button_end);
        iButtonEnd.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                LogDump.i("[END]");
                finish();
            }
        });
    }


    //^^^ struct API ?
    private void doActionExportXLS()
    {
        // With the old structure API the folder picker is skipped and purge gets null, so it
        // deletes with plain File calls.
        if (SafetyTestApplication.getUseOldStructureAPI())
        {
            doActionExportXLS_purge(null);
            return;
        }
        //vvv
        File fiFolder =  Util.getDirectoryDocuments("TabletToPC");
        //^^^ Folder TabletToPC nicht gefunden ?
        if (fiFolder.getAbsolutePath() == null)
        {
            LogDump.e("doActionExportXLS_purge cant get folder TabletToPC");
            sErrMsg = getString(R.string.sync_no_dst_folder);
            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    TextView tv = findViewById(R.id.text_status);
                    tv.setText(sErrMsg);
                }
            });
            return;
        }
        //vvv
        //^^^ User muss Verzeichnis angeben !!!
        AlertBuilderMod alertBuilder = new AlertBuilderMod(this);
        alertBuilder.setMessage(Util.messageFromHtml(getString(R.string.strAskForAccessToFolder).replaceAll("#", Util.getFolderPlusName(fiFolder))));
        alertBuilder.setCancelable(false);
        alertBuilder.setPositiveButton(getString(R.string.strOK), (dialog, which) ->
        {
            LogDump.i("[OK]");
            doAlertWrapperDialogDismiss();
            //^^^
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.fromFile(Util.getDirectoryDocuments("TabletToPC")));
            try
            {
                startActivityForResult(intent, Constants.FOLDER_PICKER_RESULT_CODE);
            }
            catch(Exception e)
            {
                LogDump.ex("doActionExportXLS err startActivityForResult", e);
                Util.showLogToastUI(this, getString(R.string.strCannotAccessFolder), Toast.LENGTH_SHORT);
            }
        });
        // Cancel only logs, so nothing changes and play can be pressed again.
        alertBuilder.setNegativeButton(getString(R.string.strCANCEL), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                LogDump.i("[CANCEL]");
            }
        });
        mAlertWrapper.start(alertBuilder);
    }

    //---
    private void doActionExportXLS_purge(DocumentFile dfFolder)
    {
        // Removes the export file, the flag file and the temporary flag before a new export. The
        // export starts only if no error was recorded and none of the three files is still present
        // at the java.io paths.
        LogDump.i("doActionExportXLS_purge");
        File fiSqlFile = new File(defaultExportFolder, xlsSqlFilesName);
        File fiFlgFile = new File(defaultExportFolder, xlsFlgFilesName);
        File fiFlgTmp  = new File(defaultExportFolder, xlsFlgFilesName+".~tmp");
        sErrMsg = "";
        //^^^ Ordner über Document-Tree gewählt ?
        if (dfFolder != null)
        {
            //^^^ Files löschen !!!
            DocumentFile[] arrDF = dfFolder.listFiles();
            if (arrDF == null)
            {
                LogDump.e("doActionExportXLS_purge docFiles is null err");
                sErrMsg = getString(R.string.sync_cant_remove);
            }
            else
            {
                // Names are compared upper-cased on both sides, so "ABC_XLSSQL.FLG" in the folder
                // matches "abc_xlssql.flg".
                String sSqlName = xlsSqlFilesName.toUpperCase();
                String sFlgName = xlsFlgFilesName.toUpperCase();
                String sTmpName = (xlsFlgFilesName+".~tmp").toUpperCase();
                //vvv
                for(DocumentFile dfChild : arrDF)
                {
                    // Directories are skipped even when their name matches.
                    if (!dfChild.isDirectory())
                    {
                        String sName = dfChild.getName().toUpperCase();
                        if (sName.equals(sSqlName) || sName.equals(sFlgName) || sName.equals(sTmpName))
                        {
                            Uri uriFile;
                            try
                            {
                                uriFile = dfChild.getUri();
                                boolean bRet = DocumentsContract.deleteDocument(getContentResolver(), uriFile);
                                if (!bRet)
                                {
                                    LogDump.e("doActionExportXLS_purge err can't delete file <" + uriFile.getPath() + ">");
                                    sErrMsg = getString(R.string.sync_cant_remove);
                                    break;
                                }
                            }
                            catch (Exception ex) {
                                LogDump.ex("moveDataA11_WalkTree err delete file", ex);
                                sErrMsg = getString(R.string.sync_cant_remove);
                                break;
                            }
                        }
                    }
                }
            }
        }
        else {
            //^^^ normal deletion
            try {
                // Exceptions are ignored because the result is verified below with exists().
                fiSqlFile.delete();
            } catch (Exception ignored)
            {
            }
            try {
                fiFlgFile.delete();
            } catch (Exception ignored)
            {
            }
            try {
                fiFlgTmp.delete();
            } catch (Exception ignored)
            {
            }
        }
        //^^^ didn't work ?
        if (sErrMsg.isEmpty() && (fiSqlFile.exists() || fiFlgFile.exists() || fiFlgTmp.exists()))
        {
            LogDump.e("doActionExportXLS_purge cant purge files");
            sErrMsg = getString(R.string.sync_cant_remove);
        }
        //vvv
        if (sErrMsg.isEmpty())
        {
            //==============================================
            doActionExportXLS_export();
        }
        else
        {
            // Status is set on the UI thread; play stays visible so the user can retry.
            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    TextView tv = findViewById(R.id.text_status);
                    tv.setText(sErrMsg);
                }
            });
        }
    }

    //---
    private void doActionExportXLS_export()
    {
        // Shows the progress dialog on the UI thread, then does all file work and the wait for the
        // PC on a worker thread, which reports back through runOnUiThread.
        LogDump.i("doActionExportXLS()");
        TextView tv = findViewById(R.id.text_status);
        tv.setText(getString(R.string.exportDbToDownloads));
        //---
        sErrMsg = "";
        // Reset on each run so a cancel from an earlier run doesn't abort this one.
        fullStop = false;
        mProgressDialog = new ProgressDialogMod(this);
        // Back can't close the dialog; only its CANCEL button, which sets fullStop for the worker
        // and dismisses it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.strCANCEL), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                LogDump.i("[CANCEL]");
                fullStop = true;
                dialog.dismiss();
            }
        });

        mProgressDialog.setMessage(getString(R.string.sync_send_file));
        mProgressDialog.show();
        //-----------------------------------------------------
        //    Thread starten
        //----------------------------------
        Thread thread = new Thread()
        {
            @Override
            public void run()
            {
                LogDump.e("doActionExportXLS to " + defaultExportFolder);
                String[] arrFiNames;
                File fiSqlFile = new File(defaultExportFolder, xlsSqlFilesName);
                File fiFlgFile = new File(defaultExportFolder, xlsFlgFilesName);
                File fiFlgTmp = new File(defaultExportFolder, xlsFlgFilesName+".~tmp");
                //-- Dateien sichtbar machen
                Util.makeFileVisible(XlsActivity.this, fiSqlFile);
                Util.makeFileVisible(XlsActivity.this, fiFlgFile);
                //-- select file from DB
                arrFiNames = new String[] {"",""};
                if (sErrMsg.isEmpty())
                {
                    //^^^ Datei extrahieren
                    arrFiNames = DefaultRepository.getInstance(XlsActivity.this).exportDatabase(true, false, true);
                    if ((arrFiNames == null) || (arrFiNames.length != 2))
                    {
                        LogDump.e("doActionExportXLS exportDatabase ERR");
                        sErrMsg = getString(R.string.sync_cant_load_db) + "\r\n" + getString(R.string.operationFailed);
                    }
                }
                //^^^ Datei umkopieren
                if (sErrMsg.isEmpty() && !Util.moveFile(arrFiNames[0], fiSqlFile.getAbsolutePath()))
                {
                    LogDump.e("doActionExportXLS cant move DB to " + fiSqlFile.getAbsolutePath());
                    sErrMsg = getString(R.string.sync_cant_send);
                }
                Util.makeFileVisible(XlsActivity.this, fiSqlFile);
                //^^^ fi tmp.flg anlegen
                if (sErrMsg.isEmpty())
                {
                    try
                    {
                        BufferedWriter writer = new BufferedWriter(new FileWriter(fiFlgTmp,false));
                        writer.append("flg for "+xlsFlgFilesName);
                        writer.close();
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                        LogDump.e("doActionExportXLS cant write " + fiFlgTmp.getAbsolutePath());
                        sErrMsg = getString(R.string.sync_cant_send);
                    }
                }
                //^^^ fi .flg anlegen
                if (sErrMsg.isEmpty())
                {
                    try
                    {
                        if (!fiFlgTmp.renameTo(fiFlgFile))
                        {
                            LogDump.e("doActionExportXLS cant rename fiFlgTmp to " + fiFlgFile.getAbsolutePath());
                            sErrMsg = getString(R.string.sync_cant_send);
                        }
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                        LogDump.e("doActionExportXLS cant rename fiFlgTmp to " + fiFlgFile.getAbsolutePath());
                        sErrMsg = getString(R.string.sync_cant_send);
                    }
                }
                //^^^ Signal an PC -> Lesen
                Util.makeFileVisible(XlsActivity.this, fiFlgFile);
                //-- Warten bis PC End-Flag löscht
                if (sErrMsg.isEmpty())
                {
                    setProgressMessage(getString(R.string.sync_wait_PC));
                    while( sErrMsg.isEmpty() && !fullStop )
                    {
                        try { sleep(100); } catch (Exception ignored) { }
                        if (fiSqlFile.exists() || fiFlgFile.exists())
                            continue;
                        break;
                    }
                    // Cancel becomes errAborted only when no earlier error is already recorded, so
                    // the first cause is kept.
                    if (fullStop)
                    {
                        if (sErrMsg.isEmpty()) sErrMsg = getString(R.string.errAborted);
                    }
                }
                //-- Finished
                if (sErrMsg.isEmpty())
                    LogDump.i("doActionExportXLS OK ");
                else
                    LogDump.e("doActionExportXLS ERR <" + sErrMsg + ">");
                //-- fertig
                if (mProgressDialog != null)
                {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
                // On success play is hidden and END shown, so the export can't be started again
                // here; on error the message is shown and play stays available.
                runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        if (sErrMsg.isEmpty())
                        {
                            tv.setText("OK");
                            ImageButton ibt = findViewById(R.id.button_play);
                            ibt.setVisibility(View.GONE);
                            ibt = findViewById(R.id.button_end);
                            ibt.setVisibility(View.VISIBLE);
                        }
                        else
                            tv.setText(sErrMsg);
                    }
                });
            }
        };
        thread.start();
    }


    //-----------------------------------------------------------------------------------------
    //
    //       adjustItems
    //
    //-----------------------------------------------------------------------------------------
    private void adjustItems()
    {
        // Sizes come from SizeAdjuster for each text and image button of activity_xls; the numbers
        // are passed through unchanged.
        SizeAdjuster.adjustTextSize(this,R.id.text_title,50);
        SizeAdjuster.adjustTextSize(this,R.id.text_filename,40);
        SizeAdjuster.adjustTextSize(this,R.id.text_status,40);
        SizeAdjuster.adjustImageSize(this,R.id.button_play, R.drawable.button_play_selector);
        SizeAdjuster.adjustTextSize(this,R.id.text_remdir,40);
        SizeAdjuster.adjustImageSize(this,R.id.button_remdir, R.drawable.button_remdir_selector);
        SizeAdjuster.adjustImageSize(this,R.id.button_end, R.drawable.button_end_selector);
    }

    //---
    private void setProgressMessage(final String txt)
    {
        // Posted to the UI thread because the worker thread calls it; the null check covers a
        // dialog already dismissed and cleared.
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                if (mProgressDialog != null)
                    mProgressDialog.setMessage(txt);
            }
        });
    }

    //Ergebnis des Verzeichnis-Auswahl-Dialogs verarbeiten
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData)
    {
        // Handles the tree picker result; only FOLDER_PICKER_RESULT_CODE is acted on, and only
        // with the new structure API.
        LogDump.i("onActivityResult "
                + "requestCode=" + requestCode
                + ", resultCode=" + resultCode
                + ", data=" + ((resultData != null) ? "DATA" : "null"));
        super.onActivityResult(requestCode, resultCode, resultData);

        //--- Rückkehr aus dem Datei- / Verzeichnis-Auswahl-Dialog
        if (requestCode == Constants.FOLDER_PICKER_RESULT_CODE)
        {
            //==> nur für neue Struktur-API
            if (SafetyTestApplication.getUseOldStructureAPI()) return;
            //vvv
            Uri uriTree = null;
            // Only RESULT_OK with a data URI counts; a cancelled picker gets the same
            // cannot-access dialog as a failure.
            if ((resultCode == Activity.RESULT_OK) && (resultData != null) && (resultData.getData() != null))
                uriTree = resultData.getData();
            //--
            if (uriTree != null)
            {
                DocumentFile documentTree = null;
                try
                {
                    // Read permission is persisted for the URI; if this or fromTreeUri throws,
                    // documentTree stays null and the error dialog follows.
                    getContentResolver().takePersistableUriPermission(uriTree, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    documentTree = DocumentFile.fromTreeUri (this, uriTree);
                }
                catch (Exception ex)
                {
                    LogDump.ex("onActivityResult err", ex);
                }
                //^^^ Nicht bekommen ? Error
                if (documentTree == null)
                {
                    LogDump.e("onActivityResult err no documentTree");
                    AlertBuilderMod alertBuilder = new AlertBuilderMod(this);
                    alertBuilder.setMessage(getString(R.string.strCannotAccessFolder));
                    alertBuilder.setCancelable(false);
                    alertBuilder.setPositiveButton(getString(R.string.strOK), (dialog, which) ->
                    {
                        LogDump.i("[OK]");
                        doAlertWrapperDialogDismiss();
                    });
                    mAlertWrapper.start(alertBuilder);
                    return;
                }
                //^^^ Pfadname ok ?
                String sName = Util.getFileNameFromUri(this, uriTree);
                // The name from Util.getFileNameFromUri must equal "TabletToPC" exactly, case
                // included; any other folder shows the wrong-folder dialog, with "#" replaced by
                // the expected folder name, and nothing is purged.
                if (sName.equals("TabletToPC"))
                {
                    // Purges through the granted tree, which then starts the export if no file
                    // remains.
                    doActionExportXLS_purge(documentTree);
                }
                else
                {
                    AlertBuilderMod alertBuilder = new AlertBuilderMod(this);
                    alertBuilder.setMessage(Util.messageFromHtml(getString(R.string.strWrongFolderSelected).replace("#",Util.getDirectoryDocuments("TabletToPC").getName())));
                    alertBuilder.setCancelable(false);
                    alertBuilder.setPositiveButton(getString(R.string.strOK), (dialog, which) ->
                    {
                        LogDump.i("[OK]");
                        doAlertWrapperDialogDismiss();
                    });
                    mAlertWrapper.start(alertBuilder);
                }
            }
            else {
                LogDump.e("onActivityResult err no documentTree");
                AlertBuilderMod alertBuilder = new AlertBuilderMod(this);
                alertBuilder.setMessage(getString(R.string.strCannotAccessFolder));
                alertBuilder.setCancelable(false);
                alertBuilder.setPositiveButton(getString(R.string.strOK), (dialog, which) ->
                {
                    LogDump.i("[OK]");
                    doAlertWrapperDialogDismiss();
                });
                mAlertWrapper.start(alertBuilder);
            }
        }

    }
}
