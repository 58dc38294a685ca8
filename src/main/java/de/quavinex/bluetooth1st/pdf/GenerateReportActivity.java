/*
 * Builds a PDF test report from the shared test tree and can import a logo or signature image. On
 * start the activity proposes a file name from the tree's customer, article and date fields. The
 * protocol button, or an automatic post when AutoPDF is set, calls makeProtocol. makeProtocol runs
 * a worker thread that prepares the document, adds tree entries through the report service,
 * appends optional photos and finalizes, then opens the result screen. The worker and the UI share
 * fileName, progressDialog and the stopProcessing flag, which the progress dialog's back key sets.
 * Temporary photo copies made during a run are deleted in onDestroy.
 */
package de.quavinex.bluetooth1st.pdf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.activity.FilesActivity;
import de.quavinex.bluetooth1st.activity.FullScreenActivity;
import de.quavinex.bluetooth1st.activity.SafetyTestApplication;
import de.quavinex.bluetooth1st.db.DefaultRepository;
import de.quavinex.bluetooth1st.db.TestResultHeaderDataSource;
import de.quavinex.bluetooth1st.listeners.DialogBoxKeyListener;
import de.quavinex.bluetooth1st.pm.PmProcessingFieldCodes;
import de.quavinex.bluetooth1st.pm.PmTree;
import de.quavinex.bluetooth1st.util.AlertBuilderMod;
import de.quavinex.bluetooth1st.util.AlertWrapper;
import de.quavinex.bluetooth1st.util.CompanyInfoUtils;
import de.quavinex.bluetooth1st.util.Constants;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.ProgressDialogMod;
import de.quavinex.bluetooth1st.util.SavePhoto;
import de.quavinex.bluetooth1st.util.SizeAdjuster;
import de.quavinex.bluetooth1st.util.Util;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.io.FilenameUtils;

public class GenerateReportActivity extends FullScreenActivity implements DialogBoxKeyListener {
    /**
     * Static, so every instance of this activity shares one wrapper; onCreate hands it to
     * alertWrapperInit before any dialog can be started through it.
     */
    private static final AlertWrapper mAlertWrapper = new AlertWrapper();

    /**
     * Used in a fixed order by the worker: documentPrepare once per file name, documentAdd per
     * group range, photosAdd after the last document, documentFinalize at the end or on back.
     */
    private ReportGenerationService   pdfService;
    private PmTree                    pmTree;
    private EditText                  fileNameEditor;
    private boolean                   modeList       = false;
    private boolean                   autoPDF        = false;
    /**
     * Stays null until the first run reads the editor. Once set, later runs skip documentPrepare
     * and reuse it, and the finally block in makeProtocol leaves the protocol button disabled.
     */
    private String                    fileName       = null;
    private ProgressDialog            progressDialog = null;
    /**
     * Written from the UI by onDialogBackPressed and read by the worker thread, hence atomic. The
     * worker resets it to false when it honours it.
     */
    private AtomicBoolean             stopProcessing = new AtomicBoolean(false);
    private boolean                   usePhotosAppliance = false;
    /**
     * Mirror the two photo checkboxes. They start false and are preset to autoPDF in setCheckBoxes
     * when the matching checkbox is shown.
     */
    private boolean                   usePhotosResult    = false;
    private Map<Integer,    String>   companyInfos;
    /**
     * Collects the re-saved JPG copies made by addPhotosFromFldPictures so that onDestroy can
     * delete them.
     */
    private List<File>                tempPhotoFiles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogDump.i("=== onCreate " + ((savedInstanceState == null) ? "NEW" : "reopen"));
        // When checkCrash reports true, the activity ends before any layout or field is set up.
        if(checkCrash()) {
            finish();
            return;
        }
        alertWrapperInit(this, mAlertWrapper);
        setContentView(R.layout.activity_generate_report);
        companyInfos = CompanyInfoUtils.getCompanyInfoMap(this);
        Intent   intent = getIntent();
        // The test tree comes from the application object, not from the intent; only the two mode
        // flags are read from the intent extras.
        pmTree = SafetyTestApplication.getExtra_pmTree();
        modeList = intent.getBooleanExtra("modeList", false);
        autoPDF  = intent.getBooleanExtra("AutoPDF", false);
        pdfService = new ReportGenerationService();
        fileNameEditor = (EditText) findViewById(R.id.edit_text_save_pdf_filename);
        int txtLimit = TestResultHeaderDataSource.TextLimitByType(TestResultHeaderDataSource.columnType.Protocol);
        // Caps the typed file name at the text limit of the protocol column, because the same name
        // is later stored by reSaveTestResultHeaderData.
        fileNameEditor.setFilters(new InputFilter[]{new InputFilter.LengthFilter(txtLimit)});
        String    genFileName;
        // Single-report naming. When every group shares group 0's customer and article numbers,
        // the name is built from them plus a date; otherwise only the current time is used.
        if(!modeList) {
            Map <Integer, String> group = pmTree.getGroup(0);
            boolean equalGroupFlag = true;
            String customerNumber = group.get(PmProcessingFieldCodes.MT5_KNUMMER);
            String articleNumber  = group.get(PmProcessingFieldCodes.MT5_ID_NR);
            String testDateTime   = group.get(PmProcessingFieldCodes.MT5_SPEC_DATETIME);
            // Starts at 1 because group 0 supplies the reference values. testDateTime is
            // overwritten on each pass, so on full agreement it holds the last group's date.
            // Example: groups (K1,A7),(K1,A7) keep the flag true, and (K1,A7),(K2,A7) clear it at
            // i=1.
            for(int i=1; i<pmTree.getCount(); i++) {
                group = pmTree.getGroup(i);
                testDateTime   = group.get(PmProcessingFieldCodes.MT5_SPEC_DATETIME);
                if((!customerNumber.equals(group.get(PmProcessingFieldCodes.MT5_KNUMMER))) ||
                        (!articleNumber.equals(group.get(PmProcessingFieldCodes.MT5_ID_NR)))) {
                    equalGroupFlag = false;
                    break;
                }
            }
            if(equalGroupFlag) {
                // One-element array read after parseDateTime to choose between the pattern with
                // time and the date-only pattern.
                boolean[] timePresence = { false };
                Date      testDate = Util.parseDateTime(testDateTime, timePresence);
                // An unparseable date drops the date part. Example: K1 and A7 give K1-A7.pdf, and
                // with a parsed date and time they give K1-A7-yyyy_MM_dd_HH_mm_ss.pdf.
                if(testDate==null) {
                    genFileName = customerNumber + "-" + articleNumber + ".pdf";
                } else {
                    SimpleDateFormat df = timePresence[0] ?
                            new SimpleDateFormat ("yyyy_MM_dd_HH_mm_ss", Locale.US) :
                            new SimpleDateFormat ("yyyy_MM_dd", Locale.US);
                    genFileName = customerNumber + "-" + articleNumber + "-" + df.format(testDate) + ".pdf";
                }
                genFileName = Util.encodeFileName(genFileName);
                fileNameEditor.setText(genFileName);
            }
            else {
                Date dateNow = Util.getDateNow(true);
                // The quoted '.pdf' in the pattern is emitted literally, so the formatted time
                // already ends in .pdf. This branch does not pass the name through encodeFileName.
                SimpleDateFormat df = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss'.pdf'", Locale.US);
                genFileName = df.format(dateNow);
                fileNameEditor.setText(genFileName);
            }
        }
        else {
            // List mode always includes the current time. Group 0's customer number is prefixed
            // when the tree has entries, giving customer-time-list.pdf, or time-list.pdf for an
            // empty tree.
            Date dateNow = Util.getDateNow(true);
            SimpleDateFormat df = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US);
            genFileName = df.format(dateNow);
            if(pmTree.getCount() > 0) {
                Map <Integer, String> group = pmTree.getGroup(0);
                String customerNumber = group.get(PmProcessingFieldCodes.MT5_KNUMMER);
                genFileName = customerNumber + "-" + genFileName + "-list.pdf";
            }
            else {
                genFileName = genFileName + "-list.pdf";
            }
            genFileName = Util.encodeFileName(genFileName);
            fileNameEditor.setText(genFileName);
        }
        setProtocolButtons();
        SizeAdjuster.adjustImageSize(this, R.id.button_protocol,      R.drawable.button_protocol);
        SizeAdjuster.adjustImageSize(this, R.id.button_import,        R.drawable.button_import);
        SizeAdjuster.adjustTextSize (this, R.id.text_view_save_pdf_filename,   40);
        SizeAdjuster.adjustTextSize (this, R.id.edit_text_save_pdf_filename,   40);
        SizeAdjuster.adjustTextSize (this, R.id.checkbox_photos_appliance,     40);
        SizeAdjuster.adjustTextSize (this, R.id.checkbox_photos_result,        40);
        SizeAdjuster.adjustTextSize (this, R.id.text_view_sync,                40);
        setCheckBoxes();
        // Posting to the main looper delays the automatic run until onCreate has returned and the
        // layout is in place. The inner runOnUiThread runs at once because this code is already on
        // the main thread.
        if(autoPDF) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ImageButton protocolButton = (ImageButton) findViewById(R.id.button_protocol);
                            protocolButton.setEnabled(false);
                        }
                    });
                    makeProtocol();
                }
            });
        }
    }

    /**
     * Shows each photo checkbox only when group 0 lists at least one picture of that kind. In list
     * mode both counts stay 0, so both boxes are hidden and no photos are used.
     */
    private void setCheckBoxes() {
        int photosAppliance = 0;
        int photosResult    = 0;

        if(!modeList) {
            Map <Integer, String> group = pmTree.getGroup(0);
            String  photoList;
            photoList = group.get(PmProcessingFieldCodes.MT5_SPEC_PICTURES_APPLIANCE);
            List<String> picturesList = Util.getListOfPicturesFromFldPictures(photoList);
            photosAppliance = picturesList.size();
            photoList = group.get(PmProcessingFieldCodes.MT5_SPEC_PICTURES_RESULT);
            picturesList = Util.getListOfPicturesFromFldPictures(photoList);
            photosResult = picturesList.size();
        }
        CheckBox chk;
        chk = (CheckBox) findViewById(R.id.checkbox_photos_appliance);
        if(photosAppliance==0) {
            chk.setVisibility(View.GONE);
        }
        else {
            chk.setText(getString(R.string.save_pdf_photos_appliance) + " (" + photosAppliance + ")");
            // Preselected only for automatic runs, which have no chance to tick the box; the flag
            // is set alongside so the run uses the photos.
            chk.setChecked(autoPDF);
            usePhotosAppliance = autoPDF;
        }
        chk = (CheckBox) findViewById(R.id.checkbox_photos_result);
        if(photosResult==0) {
            chk.setVisibility(View.GONE);
        }
        else {
            chk.setText(getString(R.string.save_pdf_photos_result) + " (" + photosResult + ")");
            chk.setChecked(autoPDF);
            usePhotosResult = autoPDF;
        }
    }

    /**
     * Keeps the two photo flags equal to the checkbox states; the worker reads these flags, not
     * the views.
     */
    public void onCheckboxClicked(View view) {
        boolean checked = ((CheckBox) view).isChecked();
        switch(view.getId()) {
            case R.id.checkbox_photos_appliance:
                usePhotosAppliance = checked;
                break;
            case R.id.checkbox_photos_result:
                usePhotosResult = checked;
                break;
        }
    }

    @Override
    public void onBackPressed() {
        LogDump.i("[BACK]");
        // Finalizes whatever the service has open and removes the partly written file when a name
        // was already taken. Any failure is only printed, so the activity still returns
        // RESULT_CANCELED.
        try {
            pdfService.documentFinalize();
            if(this.fileName != null) {
                File reportDirectory = Util.getReportDirectory();
                File fileObject = new File(reportDirectory, this.fileName);
                if(fileObject.exists()) fileObject.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        setResult(RESULT_CANCELED, getIntent());
        finish();
    }

    /**
     * Shows a non-cancelable horizontal progress dialog whose maximum is the group count, then
     * does all document work on a new thread. Back on the dialog does not close it; it only sets
     * stopProcessing through onDialogBackPressed.
     */
    private void makeProtocol() {
        LogDump.i("[PLAY]");
        progressDialog = new ProgressDialogMod(this) {
            @Override
            public void onBackPressed() {
                LogDump.i("[ABORT]");
                GenerateReportActivity.this.onDialogBackPressed();
            }
        };
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(getString(R.string.processingDocument));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setProgress(1);
        progressDialog.setMax(pmTree.getCount());
        progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The name is read from the editor only on the first run. A run that was
                    // stopped or failed keeps fileName, so a repeated run skips documentPrepare.
                    if(fileName == null || fileName.isEmpty()) {
                        fileName = fileNameEditor.getText().toString();
                        // An empty name ends the run with a toast and closes the dialog; nothing is
                        // prepared or written, and the finally below enables REPORT again.
                        if(fileName == null || fileName.length() == 0) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Util.makeLogToast(GenerateReportActivity.this,
                                            getString(R.string.enterFileName), Toast.LENGTH_SHORT).show();
                                }
                            });
                            return;
                        }
                        // Case-insensitive check. Example: report becomes report.pdf, while A.PDF
                        // is kept unchanged.
                        if(!fileName.toLowerCase().endsWith(".pdf")) fileName = fileName + ".pdf";
                        pdfService.documentPrepare(fileName, GenerateReportActivity.this);
                    }
                    List<ApplicationPhoto> applicationPhotos = new LinkedList<>();
                    boolean error = false;
                    // documentAdd returns the index of the last group it consumed, and i is set to
                    // it before the loop's i++. Example: with 5 groups, a return of 2 at i=0 makes
                    // the next pass start at 3. A negative return marks an error.
                    for (int i = 0; i < pmTree.getCount(); i++) {
                        if (progressDialog != null) progressDialog.setProgress(i + 1);
                        // Checked once per pass, so a stop request takes effect only between
                        // documentAdd calls. The flag is cleared here so a later run is not
                        // stopped at once, and the method returns without finalizing or deleting
                        // the file.
                        if (stopProcessing.get()) {
                            stopProcessing.set(false);
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                            return;
                        }
                        // Photos are gathered only in single mode and only with the first group;
                        // they are attached after the last document is added.
                        if(!modeList && i == 0) {
                            Map <Integer, String> group = pmTree.getGroup(i);
                            String  photoList;
                            boolean res;
                            // Stays true while every listed picture exists and turns false when
                            // either list had a missing file, which triggers the toast below.
                            // Processing continues with the pictures that were found.
                            boolean notAllPicturesFound = true;
                            if(usePhotosAppliance) {
                                photoList = group.get(PmProcessingFieldCodes.MT5_SPEC_PICTURES_APPLIANCE);
                                res = addPhotosFromFldPictures(applicationPhotos, photoList);
                                if(!res) notAllPicturesFound = false;
                            }
                            if(usePhotosResult) {
                                photoList = group.get(PmProcessingFieldCodes.MT5_SPEC_PICTURES_RESULT);
                                res = addPhotosFromFldPictures(applicationPhotos, photoList);
                                if(!res) notAllPicturesFound = false;
                            }
                            if(!notAllPicturesFound) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Util.makeLogToast(GenerateReportActivity.this,
                                                getString(R.string.notAllPicturesFound), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                        int result = pdfService.documentAdd(GenerateReportActivity.this, pmTree, i, companyInfos, modeList);
                        if(result < 0) {
                            error = true;
                            break;
                        }
                        // Treated as the last document when the tree has one group or documentAdd
                        // consumed up to the final index. Example: with 4 groups, a return of 3
                        // satisfies result >= 3.
                        if(!modeList && (pmTree.getCount() == 1 || result >= pmTree.getCount() - 1)) { //last document
                            if(applicationPhotos.size() > 0) {
                                if(!pdfService.photosAdd(GenerateReportActivity.this, applicationPhotos)) {
                                    error = true;
                                    break;
                                }
                            }
                        }
                        i = result;
                    }
                    // Finalizes before checking the error flag, so the document is closed on both
                    // paths. The thrown exception routes errors into the catch block, which
                    // deletes the file.
                    pdfService.documentFinalize();
                    if(error) throw new Exception("pdfService error");

                    // Any failure here is ignored, so an otherwise good report still leads to the
                    // result screen.
                    try {
                        Util.makeFileVisible(GenerateReportActivity.this, new File(Util.getReportDirectory(), fileName));
                    } catch (Exception e) {
                    }
                    Intent intent = new Intent(GenerateReportActivity.this, ReportGenerationResultActivity.class);
                    intent.putExtra("filename", fileName);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    // Records the report file name in the header row of the first group's test, in
                    // single mode only.
                    if(!modeList) reSaveTestResultHeaderData();
                    setResult(RESULT_OK, intent);
                    finish();
                } catch (Exception e) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    // Deletes the partial report only when a name was taken. The alert's OK button
                    // then ends the activity with RESULT_CANCELED.
                    if(fileName != null && fileName.length() > 0) try {
                        File fileProtocol = new File(Util.getReportDirectory(), fileName);
                        fileProtocol.delete();
                    } catch (Exception ex) {}
                    LogDump.ex("protocolButton Error ", e);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertBuilderMod builder = new AlertBuilderMod(GenerateReportActivity.this);
                            builder.setMessage(getString(R.string.cannot_make_PDF));
                            builder.setCancelable(false);
                            builder.setPositiveButton(getString(R.string.strOK), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    LogDump.i("[OK]");
                                    Intent intent = new Intent();
                                    setResult(RESULT_CANCELED, intent);
                                    finish();
                                }
                            });
                            alertWrapperStart(builder);
                        }
                    });
                } finally {
                    // Runs after every outcome, including the early returns. The button is
                    // re-enabled only when no file name was taken, so after the empty-name toast
                    // the user can type a name and retry, while after a stop or failure the button
                    // stays disabled.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ImageButton protocolButton = (ImageButton) findViewById(R.id.button_protocol);
                            protocolButton.setEnabled(fileName == null || fileName.isEmpty());
                        }
                    });
                }
            }
        }).start();
    }

    private void setProtocolButtons () {
        final ImageButton protocolButton = (ImageButton) findViewById(R.id.button_protocol);
        // Disables the button before starting, so a second click cannot start another worker while
        // one runs.
        protocolButton.setOnClickListener(new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ImageButton protocolButton = (ImageButton) findViewById(R.id.button_protocol);
                        protocolButton.setEnabled(false);
                    }
                });
                makeProtocol();
            }
        });
        LinearLayout layout = (LinearLayout) findViewById(R.id.layout_import);
        // Logo import is hidden in test-and-smile mode; otherwise a click on the import layout
        // opens a file chooser.
        if(SafetyTestApplication.isTestAndSmileMode()) {
            layout.setVisibility(View.GONE);
        }
        else {
            layout.setOnClickListener(new View.OnClickListener () {
                @Override
                public void onClick(View v) {
                    LogDump.i("[IMPORT LOGO]");
                    doImportLogo();
                }
            });
        }
    }

    private void doImportLogo() {
        String logoFileName = "logo.png";
        // The extension is split from the fixed name, giving png, which feeds both the file filter
        // and the chooser title.
        String[] p = logoFileName.split("\\.");
        String ext = p[1];

        // With the old structure API, the in-app browser starts in the download directory, lists
        // .png files, passes logo.png and signature.png as the fileBeg extra and sorts newest
        // first. Otherwise the system picker accepts any type, and the name check happens after
        // selection.
        if(SafetyTestApplication.getUseOldStructureAPI()) {
            Intent intent = new Intent(GenerateReportActivity.this, FilesActivity.class);
            String lastFileDirectory = Util.getDirectoryDownloadAPI29(null, false).getAbsolutePath();
            intent.putExtra("fileStartDir", lastFileDirectory);
            ArrayList<String> arrayFileExt = new ArrayList<>(Arrays.asList("." + ext));
            intent.putStringArrayListExtra("fileExt", arrayFileExt);
            ArrayList<String> arrayFileBeg = new ArrayList<>(Arrays.asList("logo.png", "signature.png"));
            intent.putStringArrayListExtra("fileBeg", arrayFileBeg);
            intent.putExtra("title", getString(R.string.select_file_logo) + " (*." + ext + ")");
            intent.putExtra("reversedTimeOrder", true);
            startActivityForResult(intent, Constants.FILE_SELECT_CODE);
        }
        else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(
                    Intent.createChooser(intent, getString(R.string.select_file_logo) + " (*." + ext + ")"),
                    Constants.FILE_PICKER_RESULT_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The system picker's result carries a content URI. Its details and metadata are only
        // logged before importSelectedLogo copies the file through the content resolver.
        if(requestCode == Constants.FILE_PICKER_RESULT_CODE && resultCode == RESULT_OK && data != null) {
            // The URI of the selected file
            final Uri uri = data.getData();
            String pathTmp = uri.getPath();
            pathTmp = new File(pathTmp).getAbsolutePath();
            LogDump.i("onActivityResult FILE_PICKER_RESULT_CODE PathName: " + pathTmp);
            displayUriDetails(uri);
            readFileMetadata(uri);
            importSelectedLogo(uri);
        }
        else if(requestCode == Constants.FILE_SELECT_CODE && resultCode == RESULT_OK) {
            LogDump.i("onActivityResult FILE_SELECT_CODE" + resultCode);
            if(data.getStringExtra("fileSel") != null) {
                String pathTmp = data.getStringExtra("fileSel");
                LogDump.i("onActivityResult FILE_SELECT_CODE PathName: " + pathTmp);
                importSelectedLogo(pathTmp);
            }
        }
    }

    /**
     * Writes every column of every returned row to both logs. A value that cannot be read as a
     * string is logged as N/A.
     */
    private void displayUriDetails(Uri uri) {
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            try {
                String[] columnNames = cursor.getColumnNames();
                int rowIndex = 0;
                while (cursor.moveToNext()) {
                    for (String columnName : columnNames) {
                        int columnIndex = cursor.getColumnIndex(columnName);
                        String columnValue = "N/A";
                        try {
                            columnValue = cursor.getString(columnIndex);
                        } catch (Exception e) {
                            // keep "N/A" when the value cannot be read as a string
                        }
                        LogDump.i("UriDetails [" + rowIndex + "]: " + columnName + ": " + columnValue);
                        System.out.println(columnName + ": " + columnValue);
                    }
                    rowIndex++;
                }
            } finally {
                cursor.close();
            }
        }
    }
    /**
     * Queries five media columns and logs the first row only. An absent column yields Unknown or
     * -1, and any exception is logged rather than thrown.
     */
    private void readFileMetadata(Uri uri) {
        String[] projection = {
                MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.SIZE,
                MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.DATE_MODIFIED,
                MediaStore.MediaColumns.DATA
        };

        try (Cursor cursor = getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int nameIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
                int sizeIndex = cursor.getColumnIndex(MediaStore.MediaColumns.SIZE);
                int mimeTypeIndex = cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE);
                int dateModifiedIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED);
                int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA); // Path might not be available

                String displayName = (nameIndex != -1) ? cursor.getString(nameIndex) : "Unknown";
                long size = (sizeIndex != -1) ? cursor.getLong(sizeIndex) : -1;
                String mimeType = (mimeTypeIndex != -1) ? cursor.getString(mimeTypeIndex) : "Unknown";
                long dateModified = (dateModifiedIndex != -1) ? cursor.getLong(dateModifiedIndex) : -1;
                String path = (dataIndex != -1) ? cursor.getString(dataIndex) : "Unknown";


                LogDump.d("File Metadata: Name: " + displayName + ", Size: " + size + ", MIME Type: " + mimeType + ", Date Modified: " + dateModified + ", Data: " + path);

                // Falls back to the URI's last path segment when the display name column was
                // absent; the inferred name is only logged.
                if ("Unknown".equals(displayName)) {
                    // If DISPLAY_NAME is not available, try to infer from the path
                    displayName = uri.getLastPathSegment(); // Fallback to URI path segment
                    LogDump.d("File Metadata: Inferred Name: " + displayName);
                }
            }
        } catch (Exception e) {
            LogDump.ex("readFileMetadata", e);
        }
    }

    /**
     * Resolves the file name from the URI and accepts only logo.png or signature.png, ignoring
     * case. The target keeps the case as given, so LOGO.PNG is written as LOGO.PNG in the logo
     * directory.
     */
    private void importSelectedLogo(Uri uri) {
        boolean result = false;
        String pathTmp = Util.getFileNameFromUri(this, uri);
        LogDump.i("importSelectedLogo PathName: " + pathTmp);
        String onlyFileName = FilenameUtils.getName(pathTmp);
        if(!onlyFileName.equalsIgnoreCase("logo.png") &&
                !onlyFileName.equalsIgnoreCase("signature.png")) {
            LogDump.e("importSelectedLogo err illegal file-name");
            Util.makeLogToast(this, getString(R.string.illegalFile), Toast.LENGTH_SHORT).show();
            return;
        }
        File fileTarget = new File(Util.getLogoDirectoryPath(), onlyFileName);
        String filePathTarget = fileTarget.getAbsolutePath();
        try {
            InputStream iS = this.getContentResolver().openInputStream(uri);
            // An existing target is removed before the stream copy. A failed copy, or an exception
            // while opening the stream, shows the cannot-write toast and skips the success dialog.
            if(fileTarget.exists()) fileTarget.delete();
            result = Util.copyFile(iS, "", filePathTarget, 0L, null);
        }
        catch (Exception ex) {
            LogDump.ex("importSelectedLogo copy err", ex);
        }
        if(result) LogDump.i("importSelectedLogo OK");
        else {
            LogDump.e("importSelectedLogo cannot copy err");
            Util.makeLogToast(this, getString(R.string.cannot_write_file) + "\n" + onlyFileName, Toast.LENGTH_SHORT).show();
            return;
        }
        AlertBuilderMod builder = new AlertBuilderMod(this);
        builder.setMessage(getString(R.string.operationSuccess));
        builder.setCancelable(true);
        builder.setPositiveButton(getString(R.string.strOK), (dialog, id) -> {
            LogDump.i("[OK]");
            doAlertWrapperDialogDismiss();
        });
        mAlertWrapper.start(builder);
    }

    /**
     * Path-based twin of the URI import, used by the in-app browser. It applies the same name
     * rule, deletes any existing target and shows the same toast or success dialog, but copies
     * from a file path.
     */
    private void importSelectedLogo(String pathTmp) {
        boolean result = false;
        LogDump.i("importSelectedLogo PathName: " + pathTmp);
        String onlyFileName = FilenameUtils.getName(pathTmp);
        if(!onlyFileName.equalsIgnoreCase("logo.png") &&
                !onlyFileName.equalsIgnoreCase("signature.png")) {
            LogDump.e("importSelectedLogo err illegal file-name");
            Util.makeLogToast(this, getString(R.string.illegalFile), Toast.LENGTH_SHORT).show();
            return;
        }
        File fileTarget = new File(Util.getLogoDirectoryPath(), onlyFileName);
        String filePathTarget = fileTarget.getAbsolutePath();
        try {
          if(fileTarget.exists()) fileTarget.delete();
          result = Util.copyFile(pathTmp, filePathTarget);
        }
        catch (Exception ex) {
            LogDump.ex("importSelectedLogo copy err", ex);
        }
        if(result) LogDump.i("importSelectedLogo OK");
        else {
            LogDump.e("importSelectedLogo cannot copy err");
            Util.makeLogToast(this, getString(R.string.cannot_write_file) + "\n" + onlyFileName, Toast.LENGTH_SHORT).show();
            return;
        }
        AlertBuilderMod builder = new AlertBuilderMod(this);
        builder.setMessage(getString(R.string.operationSuccess));
        builder.setCancelable(true);
        builder.setPositiveButton(getString(R.string.strOK), (dialog, id) -> {
            LogDump.i("[OK]");
            doAlertWrapperDialogDismiss();
        });
        mAlertWrapper.start(builder);
    }

    /**
     * Identifies the header row by group 0's customer number, article number and test number, then
     * stores the current fileName in it. A failed open or a false result shows a toast; the toast
     * is posted to the UI thread because this runs on the worker.
     */
    private void reSaveTestResultHeaderData() {
        String testCustomerNumber = pmTree.getGroup(0).get(PmProcessingFieldCodes.MT5_KNUMMER);
        String testArticleNumber  = pmTree.getGroup(0).get(PmProcessingFieldCodes.MT5_ID_NR);
        String testNumber         = pmTree.getTestNumber(0);
        TestResultHeaderDataSource dataSource = new TestResultHeaderDataSource(this, DefaultRepository.getInstance(this));
        if(dataSource.open()) {
            boolean result = dataSource.resaveTestResultHeaderDataProtocol(testCustomerNumber, testArticleNumber, testNumber, fileName);
            dataSource.close();
            if(result) return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Util.makeLogToast(GenerateReportActivity.this,
                        getString(R.string.cannot_write_DB_header), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returns true only when every listed picture file exists. Missing files are logged and
     * skipped. A photo that fails conversion is logged and left out, but does not make the result
     * false.
     */
    private boolean addPhotosFromFldPictures(List<ApplicationPhoto> applicationPhotos, String photoList) {
        boolean notAllPicturesFound = true;

        List<String> picturesList = Util.getListOfPicturesFromFldPictures(photoList);
        for (String uri : picturesList) {
            String fileName = Util.getPicturesDirectoryPath() + File.separator + uri;
            File   file = new File(fileName);
            if(!file.exists()) {
                LogDump.e("addPhotos err No file: " + fileName);
                notAllPicturesFound = false;
                continue;
            }
            // Element 1 of the EXIF user-comment result is used as the caption; it is HTML-encoded
            // and trimmed before it reaches the report.
            String photoDecription = SavePhoto.readJpgExifUserComment(fileName)[1];
            photoDecription = Util.encodeNonHTML(photoDecription).trim();
            // The report uses a re-saved copy in the app's files directory, not the original. Each
            // copy is recorded in tempPhotoFiles so onDestroy can remove it.
            File tempFile = SavePhoto.resaveJPG(file, this.getFilesDir());
            if(tempFile == null) LogDump.e("cannot convert photo.jpg <" + file + ">");
            else {
                tempPhotoFiles.add(tempFile);
                ApplicationPhoto photo = new ApplicationPhoto();
                photo.setPhotoDescription(photoDecription);
                photo.setPhotoPath(tempFile.getAbsolutePath());
                applicationPhotos.add(photo);
            }
        }
        return notAllPicturesFound;
    }

    @Override
    protected void onDestroy() {
        // Dismisses the progress dialog first so it is not left attached to a destroyed window,
        // then deletes the temporary photo copies, ignoring any delete failure.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroy();
        for(File file : tempPhotoFiles) {
            if(file.exists()) try { file.delete(); } catch(Exception ex) {}
        }
    }

    @Override
    public void onDialogBackPressed() {
        // Sets the flag only if it is not already set. The worker sees it at the start of its next
        // loop pass, so the document being added finishes first.
        stopProcessing.compareAndSet(false, true);
    }
}
