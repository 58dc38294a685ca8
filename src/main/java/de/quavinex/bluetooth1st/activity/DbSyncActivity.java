/*
 * Exports the local database (or, in registration mode, a small text file holding a name), hands
 * it to a partner over Google Drive folders, an SMB share or an HTTP cloud service, waits for the
 * partner's reply file, downloads it and imports it. The button handlers store the chosen mode in
 * SafetyTestApplication settings. doActionPLAY builds the file names, prepares the file and a
 * progress dialog, and getResultsFromApi starts MakeRequestTask, whose doInBackground runs every
 * network step off the UI thread. Its result list, led by "#" on failure, reaches endConnection
 * through onPostExecute or onCancelled. The volatile fullStop flag, the readFileWait monitor and
 * the static stopZipFiles flag let Cancel, endConnection and onDestroy stop running loops, waits
 * and zip work.
 */
package de.quavinex.bluetooth1st.activity;

import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.FileList;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAdapter;
import de.quavinex.bluetooth1st.bluetooth.tester.DevActivation;
import de.quavinex.bluetooth1st.db.CompanyData;
import de.quavinex.bluetooth1st.db.CompanyDataSource;
import de.quavinex.bluetooth1st.db.DefaultRepository;
import de.quavinex.bluetooth1st.db.TestResultHeaderDataSource;
import de.quavinex.bluetooth1st.util.AlertBuilderMod;
import de.quavinex.bluetooth1st.util.AlertWrapper;
import de.quavinex.bluetooth1st.util.CompanyInfoUtils;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.PasswordStorage;
import de.quavinex.bluetooth1st.util.ProgressDialogMod;
import de.quavinex.bluetooth1st.util.SizeAdjuster;
import de.quavinex.bluetooth1st.util.Util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbAuthException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;
import jcifs.smb.SmbFileOutputStream;

import org.apache.commons.lang3.time.DateUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Sync the local database via Google-Drive, a remote SMB directory or a cloud service
 */
public class DbSyncActivity extends FullScreenActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * OAuth2 credential for the full Drive scope, built in onCreate with exponential back-off for
     * retries; onActivityResult gives it the account name the user picked, which is also saved
     * under PREF_ACCOUNT_NAME.
     */
    GoogleAccountCredential mCredential;

    /**
     * Two entries from the export step: index 0 is the absolute path of the file to upload, read
     * by sendFileToFolder and renamed by the cloud branch. In registration mode it is {path of the
     * name file, syncFilesNameLocal}. doActionPLAY rejects any export result that is not exactly
     * two entries long.
     */
    String[] dbExpFName;
    /**
     * Name the file gets on the remote side, built in doActionPLAY with the device's ANDROID_ID;
     * after the upload the task looks for a reply with this same name in the source folder, so the
     * partner must answer under it.
     */
    String syncFilesName;
    /**
     * Local name under Documents/Sync where the reply is written; LoadSyncDB imports from this
     * path, and both cloud branches rename their unzipped database to it.
     */
    String syncFilesNameLocal;
    /**
     * Cloud settings copied from SafetyTestApplication and trimmed before each run; doInBackground
     * adds a trailing separator to the root, so with root R the login request goes to R + "/" +
     * "TestAndSmileService/" + "Login".
     */
    String cloudServiceRootUri = "";
    String cloudServicePassw = "";
    String cloudServiceUserName = "";
    /**
     * Set-Cookie value returned by the TestAndSmile detection request; every later TestAndSmile
     * request sends it back unchanged as the Cookie header, and detection only counts as
     * successful when it is longer than 20 characters.
     */
    String sessionIdTestAndSmile = "";
    /**
     * Record id set by cloudMakeRecid; it names the temporary .sqlite3 and .zip files, is sent as
     * recId to the other cloud service, and must equal the LID of the entry that cloudGetFileguid
     * accepts.
     */
    String cloudRecid = "";

    /**
     * Byte length of the exported file, which sendFileToFolder requires to lie between 1 and
     * 1,000,000,000; readFileFromId sets it back to 0 before the Drive download.
     */
    private long syncFilesLen = 0;
    /**
     * Monitor for changes of fullStop: the reply-polling loop in doInBackground waits on it for up
     * to 2 seconds per round, and doActionPLAY and endConnection call notifyAll after changing
     * fullStop, so a pending wait ends at once instead of running out its 2 seconds.
     */
    final Object readFileWait = new Object();
    /**
     * Static, so one wrapper serves every instance of this screen; onCreate rebinds it to the new
     * activity with alertWrapperInit before any dialog is started through it.
     */
    private static final AlertWrapper mAlertWrapper = new AlertWrapper();

    /**
     * Created in doActionPLAY, shown in onPreExecute, hidden in onPostExecute or onCancelled,
     * dismissed and set to null by endConnection; setProgressMessage checks for null because a
     * message posted by the background thread can arrive after endConnection.
     */
    ProgressDialog mProgressDialog;
    /**
     * Cancel flag shared with the background thread: false at the start of each PLAY, true after
     * Cancel, endConnection or onDestroy. doInBackground tests it between steps and the copy and
     * polling loops test it on every round; volatile so the worker sees the UI thread's write
     * without a lock.
     */
    volatile boolean fullStop = false;
    int inSelectingAccount = 0;
    /**
     * Customer number from the "selCustomer" extra, or "" when none was given. When set, the Drive
     * and SMB paths use a subfolder of this name on both sides, TestAndSmile requests send it as
     * the Customer header, and the other cloud service refuses the sync.
     */
    String sSelCustomer = "";
    /**
     * Non-null only in registration mode, where it holds the trimmed, non-blank "sRegistering"
     * extra; PLAY then uploads a text file containing this name instead of the database, and
     * success stores the name instead of importing anything.
     */
    String sRegisteringName = "";

    /**
     * True while doInBackground runs; each of its return paths clears it first. endConnection
     * reads it to decide whether to re-enable the buttons at once or to wait with a spinner for
     * the task to end.
     */
    boolean listRunning = false;
    /**
     * Set by doInBackground on success, together with sDiffOK, the elapsed-time text;
     * endConnection shows the success dialog and closes the screen only when it is called with
     * fSilent true and this flag set.
     */
    boolean finishedOK = false;
    String sDiffOK = "";
    /**
     * Extra line for the success dialog, shown only when non-empty; doActionPLAY resets it before
     * each run.
     */
    String addMessage = "";

    /**
     * Request codes passed to startActivityForResult and to the Play Services error dialog;
     * onActivityResult dispatches on them.
     */
    static final int REQUEST_ACCOUNT_PICKER = 1000;
    static final int REQUEST_AUTHORIZATION = 1001;
    static final int REQUEST_GOOGLE_PLAY_SERVICES = 1002;
    static final int REQUEST_CODE_SIGN_IN = 1004;
    /**
     * Key of the chosen Drive account in this activity's private preferences, read by
     * setAccountInfo and written by onActivityResult.
     */
    private static final String PREF_ACCOUNT_NAME = "accountName";
    private static final String[] SCOPES = { DriveScopes.DRIVE };

    /**
     * Time limit for the server polling loops, which multiply it to 20 * 1000 * 60 = 1,200,000 ms,
     * that is 20 minutes; the spinner wait in endConnection multiplies it only by 1000, giving
     * 20,000 ms.
     */
    static final int MAX_SYNC_TIME_MINUTES = 20;

    /**
     * Endpoint names appended to cloudServiceRootUri once it ends in a separator. The TestAndSmile
     * names follow the "TestAndSmileService/" prefix, so a logout goes to root +
     * "TestAndSmileService/Logout"; the names ending in "?file=" take the URL-encoded file name
     * after them.
     */
    private static final String cloudServiceChallenge = "$challenge";
    private static final String cloudServiceUpFileResource = "$upFileResource?";
    private static final String cloudServiceLogout = "$logout";
    private static final String cloudTestAndSmileService = "TestAndSmileService/";
    private static final String cloudTestAndSmileDetect = "TestAndSmileService";
    private static final String cloudTestAndSmileLogin = "Login";
    private static final String cloudTestAndSmileLogout = "Logout";
    private static final String cloudTestAndSmileGetInfo = "GetInfo?file=";
    private static final String cloudTestAndSmileGetStatus = "GetStatus?file=";
    private static final String cloudTestAndSmileLoadFile = "LoadFile?file=";
    private static final String cloudTestAndSmileSendFile = "UploadFile?file=";
    /**
     * Resource listed by cloudGetFileguid; its XML answer holds entries with LID, STR_STATUS and
     * STR_FILEGUIDBACK fields.
     */
    private static final String cloudEntityType = "SAFETYTEST";
    private static final String cloudHeaderField_Challenge = "Challenge";
    private static final String cloudHeaderField_Salt = "Salt";
    private static final String cloudHeaderField_SetCookie = "Set-Cookie";
    /**
     * The other cloud service gets its session id as the cookie "co_SId=" + id, while TestAndSmile
     * requests send sessionIdTestAndSmile exactly as it was received.
     */
    private static final String cloudRequestProperty_CookieSid = "co_SId=";
    private static final String cloudRequestProperty_Cookie = "Cookie";
    private static final String cloudRequestProperty_Authorization = "Authorization";
    private static final String cloudRequestProperty_IxUsername = "IxUsername";
    private static final String cloudRequestProperty_ContentType = "Content-type";
    private static final String cloudRequestProperty_ContentType_OctetStream = "application/octet-stream";
    private static final String cloudRequestProperty_Customer = "Customer";
    private static final String cloudRequestProperty_Tester_SN = "TesterSN";
    private static final String UTF8_CHARSET = "UTF-8";

    /**
     * Logging state of findFileInFolder: -2 marks the first call of a run, which logs the folder
     * and query; afterwards it holds the last file count (-1 for a null list), so a count is
     * logged only when it changes and the 2-second polling does not fill the log.
     */
    int dumpFindFileInFolderN = -2;

    /**
     * Static flag read by the zip and unzip callbacks, which return !stopZipFiles, so a running
     * zip stops when Cancel, onCancelled or onDestroy sets it; doInBackground clears it at the
     * start of each run.
     */
    static volatile boolean stopZipFiles = true;

    /**
     * Upper-cased names from the PDF and JPG sections of the TestAndSmile GetInfo answer; report
     * and picture files whose upper-cased name is listed are left out of the upload zip.
     */
    List<String> listTestAndSmilePDF = new ArrayList<>();
    List<String> listTestAndSmileJPG = new ArrayList<>();

    /**
     * Returned to the calling activity as the "TestAndSmileActivationKey" result extra with
     * RESULT_OK when non-empty after a successful sync; cleared at the start of each task and of
     * each GetInfo call.
     */
    String sTestAndSmileActivationKey = "";
    /**
     * Mirrors the state set by enableButtons; the row click handlers return early while it is
     * false, because disabling the image button inside a row does not stop taps on the row layout
     * itself.
     */
    boolean isActionEnabled = false;
    /**
     * Server error text gathered by testandsmileLogErr from body lines starting with "$$";
     * endConnection appends it to failure messages, and onCreate and doActionPLAY reset it.
     */
    String txtLastTestandsmileErr = "";

    /**
     * Sets up the screen: checks for an earlier crash, binds the alert wrapper, clears both stored
     * sync passwords, fills the info rows and the title from the intent extras, wires the row
     * click handlers, creates the Drive credential and enables or disables the action buttons from
     * the tester's activation status.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogDump.i("=== onCreate " + ((savedInstanceState != null) ?
                "reopen" : "NEW"));

        // When checkCrash reports true the screen closes before the layout is set, so nothing
        // below runs.
        if (checkCrash())
        {
            finish();
            return;
        }

        alertWrapperInit(DbSyncActivity.this, mAlertWrapper);
        setContentView(R.layout.activity_db_sync);

        // Both sync passwords are set to the empty string on each creation; askRemoteDir and
        // askCloudURL prefill their password fields from these settings, and doActionPLAY reopens
        // the cloud dialog while the cloud password is empty.
        SafetyTestApplication.setSynchRemdirPASS(this, "");
        SafetyTestApplication.setSynchCloudPASS(this, "");

        adjustItems();
        setInfos();

        // The status line starts empty; endConnection and the activation check below write into
        // it.
        TextView textView = findViewById(R.id.text_status);
        textView.setText("");

        textView = findViewById(R.id.text_view_sync);
        txtLastTestandsmileErr = "";

        // A non-blank "sRegistering" extra selects registration mode and the customer extras are
        // ignored; otherwise sRegisteringName is forced to null, which every later branch tests to
        // mean a normal sync.
        sRegisteringName = getIntent().getStringExtra("sRegistering");
        if ((sRegisteringName != null) && (sRegisteringName.trim().length() > 0)) {

            sRegisteringName = sRegisteringName.trim();
            textView.setText(getString(R.string.sync_registering) + "\n" + sRegisteringName);
        }
        else {
            sRegisteringName = null;
            sSelCustomer = getIntent().getStringExtra("selCustomer");
            String sSelCustomerFullName = getIntent().getStringExtra("selCustomerFullName");

            // The title shows the customer's full name while sSelCustomer keeps the number used
            // for folder names and headers; a null or empty number is normalised to "" so later
            // isEmpty tests need no null check.
            if ((sSelCustomer != null) && !sSelCustomer.isEmpty()) {
                textView.setText(getString(R.string.sync_title) + "\n" +
                        getString(R.string.customer_settings_number) + ": " + sSelCustomerFullName);
            } else {
                textView.setText(getString(R.string.sync_title));
                sSelCustomer = "";
            }
        }

        // PLAY starts a run with whichever mode is currently selected.
        final LinearLayout layoutPLAY = findViewById(R.id.layout_play);
        layoutPLAY.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (!isActionEnabled)
                    return;

                // The log label follows the same priority the task uses: registration first, then
                // the SMB flag, then the cloud flag, and Drive when neither flag is set.
                LogDump.i(((sRegisteringName != null) ? "[PLAY Reg" : (SafetyTestApplication.getSynchRemdirON() ? "[PLAY Remdir" : (SafetyTestApplication.getSynchCloudON() ? "[PLAY Cloud" : "[PLAY GDRIVE"))) + "]");
                doActionPLAY();
            }
        });

        final LinearLayout layoutGDRIVE = findViewById(R.id.layout_gdrive);
        layoutGDRIVE.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (!isActionEnabled)
                    return;

                LogDump.i("[GDRIVE]");
                enableButtons(false);
                TextView textView = findViewById(R.id.text_status);
                textView.setText("");

                // Drive is chosen by switching both other modes off; setInfos then moves the blue
                // border to the Drive row.
                SafetyTestApplication.setSynchRemdirON(DbSyncActivity.this, false);
                SafetyTestApplication.setSynchCloudON(DbSyncActivity.this, false);
                setInfos();

                inSelectingAccount = 1;
                getResultsFromApi();
            }
        });

        final LinearLayout layoutREMDIR = findViewById(R.id.layout_remdir);
        layoutREMDIR.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (!isActionEnabled)
                    return;

                LogDump.i("[REMDIR]");
                TextView textView = findViewById(R.id.text_status);
                textView.setText("");

                // The SMB mode is switched on only when the dialog's OK accepts the input.
                askRemoteDir();
            }
        });

        final LinearLayout layoutCLOUD = findViewById(R.id.layout_cloud);
        layoutCLOUD.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (!isActionEnabled)
                    return;

                LogDump.i("[CLOUD]");
                TextView textView = findViewById(R.id.text_status);
                textView.setText("");

                // false: after a valid OK the settings are saved and the dialog closes without
                // starting a sync.
                askCloudURL(false);
            }
        });

        final LinearLayout layoutTESTANDSMILE = findViewById(R.id.layout_testandsmile);
        layoutTESTANDSMILE.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                LogDump.i("[TESTANDSMILE]");

                // Opens the service portal in a browser; any failure, such as no activity able to
                // handle the intent, is only logged.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.service.example"));
                    startActivity(intent);
                } catch (Exception e) { // just in case...
                    LogDump.ex("portal link error", e);
                }
            }
        });

        // The credential retries with exponential back-off; its account is set later from the
        // account picker's result.
        mCredential = GoogleAccountCredential.usingOAuth2(
                getApplicationContext(), Arrays.asList(SCOPES))
                .setBackOff(new ExponentialBackOff());

        // The activation status of the selected tester decides whether the sync buttons are usable
        // and which notice is shown.
        DevActivation.DeviceActiveInfo devDetInfo = DevActivation.CheckDeviceActive(true);
        DevActivation.DeviceActivationStatus devDetStat = devDetInfo.getDevDetStat();

        int doAlert = 0;
        String msg = "";

        // Without a device, or with an inactive one, syncing is allowed only when the database
        // holds demo data alone; in both cases the status line gets the notice and an alert is
        // shown.
        if (devDetStat.equals(DevActivation.DeviceActivationStatus.DETECT_DEVICE_STATUS_NO_DEV)) {
            if (checkDemoOnlyDB()) {
                enableButtons(true);
                msg = getString(R.string.devNoActiveDevDemoDB);
            }
            else {
                enableButtons(false);
                msg = getString(R.string.devNoActiveDev);
            }

            textView = findViewById(R.id.text_status);
            textView.setText(msg);
            doAlert = 1;
        }
        else if (devDetStat.equals(DevActivation.DeviceActivationStatus.DETECT_DEVICE_STATUS_NOT_ACTIVE)) {
            if (checkDemoOnlyDB()) {
                enableButtons(true);
                msg = getString(R.string.devNoActiveDevDemoDB);
            }
            else {
                enableButtons(false);
                msg = getString(R.string.devNotActive) + "\nSN: " + SafetyTestApplication.getSelectedDevSN();
            }

            textView = findViewById(R.id.text_status);
            textView.setText(msg);
            doAlert = 1;
        }
        else {
            // An active device gets enabled buttons. The remaining-days notices replace "#" with
            // the day count, so with 5 days left a "#" in the text reads "5", and each of these
            // alerts appears only until its app-wide shown flag has been set.
            enableButtons(true);

            if (devDetStat.equals(DevActivation.DeviceActivationStatus.DETECT_DEVICE_STATUS_GRATIS_DAYS)) {
                msg = getString(R.string.devGratisDays).replace("#", "" + devDetInfo.getDaysLeft());
                if (!SafetyTestApplication.getDisplayedMsg_GRATIS_DAYS()) {
                    doAlert = 1;
                    SafetyTestApplication.setDisplayedMsg_GRATIS_DAYS();
                }
            }
            else if (devDetStat.equals(DevActivation.DeviceActivationStatus.DETECT_DEVICE_STATUS_ACTIVE_DAYS)) {
                msg = getString(R.string.devActiveDays).replace("#", "" + devDetInfo.getDaysLeft());
                if (!SafetyTestApplication.getDisplayedMsg_ACTIVE_DAYS()) {
                    doAlert = 1;
                    SafetyTestApplication.setDisplayedMsg_ACTIVE_DAYS();
                }
            }
        }

        // One alert at most per creation, with the same text as the status line or remaining-days
        // notice.
        if (doAlert != 0) {
            Util.ErrorAlert(DbSyncActivity.this, msg, R.string.title_activity_database_sync);
        }
    }

    /**
     * True only when the test result header store opens and reports demo data only; a store that
     * cannot be opened gives false, which keeps the buttons disabled for an inactive device.
     */
    private boolean checkDemoOnlyDB() {
        TestResultHeaderDataSource dataSource = new TestResultHeaderDataSource(this, DefaultRepository.getInstance(this));

        boolean b1 = false;
        if (dataSource.open()) {
            b1 = dataSource.isDemoOnlyDB();
            dataSource.close();
        }
        return b1;
    }

    /**
     * Starts one sync run: builds the local and remote file names, writes the registration file or
     * exports the database, clears fullStop, builds the progress dialog and hands over to
     * getResultsFromApi. Each failure before the task starts ends through endConnection with the
     * export-failed text.
     */
    private void doActionPLAY() {
        txtLastTestandsmileErr = "";
        // The device's ANDROID_ID goes into the remote name, so replies from the partner are
        // matched to this device.
        final String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        if (sRegisteringName != null) {
            // Names are root_timestamp_... with the timestamp in yyyy_MM_dd_HH_mm_ss form. With
            // root R, id A and extension E, registration uses R_<ts>_reg_A.txt for both names,
            // while a sync sends R_<ts>_A.E and stores the reply locally as R_<ts>_sync.E.
            String dbNowDate = DefaultRepository.getDatabaseNameRoot(false) + "_" + (new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(Util.getDateNow(true))) + "_reg_";
            syncFilesNameLocal = syncFilesName = dbNowDate + androidId + ".txt";
        }
        else {
            String dbNowDate = DefaultRepository.getDatabaseNameRoot(false) + "_" + (new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(Util.getDateNow(true))) + "_";
            String ext = "." + DefaultRepository.getDatabaseNameExtension();
            syncFilesNameLocal = dbNowDate + "sync" + ext;
            syncFilesName = dbNowDate + androidId + ext;
        }

        // Per-run result state is cleared before anything can fail, so endConnection does not see
        // values from an earlier run.
        listRunning = false;
        finishedOK = false;
        addMessage = "";

        // Buttons stay disabled until endConnection re-enables them or the screen closes.
        enableButtons(false);

        TextView textView = findViewById(R.id.text_status);
        textView.setText("");

        // Registration writes the trimmed name into Documents/Sync under the local name; an
        // existing file of that name must be deleted first, or the run stops.
        if (sRegisteringName != null) {

            File downloadDir = new File(Util.getDirectoryDocuments("Sync"), syncFilesNameLocal);
            String dbPath = downloadDir.getAbsolutePath();

            try {
                if (downloadDir.exists() && !downloadDir.delete()) {
                    LogDump.e("register file del ERR");
                    endConnection(false, getString(R.string.exportFailed));
                    return;
                }
            } catch (Exception e) {
                LogDump.ex("register file del err", e);
                endConnection(false, getString(R.string.exportFailed));
                return;
            }

            try {
                // FileWriter uses the platform's default charset for the name text.
                FileWriter out = new FileWriter(downloadDir);
                out.write(sRegisteringName);
                out.close();

                dbExpFName = new String[] { dbPath, syncFilesNameLocal };
            } catch (IOException e) {
                LogDump.ex("register file write err", e);
                endConnection(false, getString(R.string.exportFailed));
                return;
            }
        }
        else {

            // For cloud mode the stored URL, user and password must be non-empty and free of
            // spaces; otherwise the buttons are re-enabled and the dialog is opened with
            // actionPLAY true, so a valid OK calls this method again.
            if (SafetyTestApplication.getSynchCloudON()) {
                cloudServiceRootUri = SafetyTestApplication.getSynchCloudURL().trim();
                cloudServiceUserName = SafetyTestApplication.getSynchCloudUSER().trim();
                cloudServicePassw = SafetyTestApplication.getSynchCloudPASS().trim();

                if (cloudServiceRootUri.isEmpty() || cloudServiceUserName.isEmpty() || cloudServicePassw.isEmpty() ||
                        cloudServiceRootUri.contains(" ") || cloudServiceUserName.contains(" ") || cloudServicePassw.contains(" ")) {
                    enableButtons(true);
                    askCloudURL(true);
                    return;
                }
            }

            DefaultRepository db = DefaultRepository.getInstance(this);

            // The export must return exactly two entries; index 0 is the upload path for every
            // transfer branch.
            dbExpFName = db.exportDatabase(false, true, true);

            if ((dbExpFName == null) || (dbExpFName.length != 2)) {
                LogDump.e("exportDatabase ERR");
                endConnection(false, getString(R.string.exportFailed));
                return;
            }
        }

        // fullStop is cleared under the monitor, and notifyAll wakes any thread still waiting from
        // an earlier run.
        synchronized (readFileWait) {
            fullStop = false;
            readFileWait.notifyAll();
        }

        // Not cancelable by Back or outside taps, so the Cancel button is the only way out of it;
        // that button sets stopZipFiles for running zips, calls endConnection (which sets fullStop
        // and dismisses the dialog) and sets fullStop once more.
        mProgressDialog = new ProgressDialogMod(this);
        mProgressDialog.setCancelable(false);

        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.strCANCEL), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                LogDump.i("[CANCEL]");

                stopZipFiles = true;
                endConnection(false, getString(R.string.operationCanceled));

                fullStop = true;
                dialog.dismiss();
            }
        });
        // The dialog is only configured here; onPreExecute shows it when the task starts.
        mProgressDialog.setMessage(getString(R.string.sync_connect));
        inSelectingAccount = 0;
        getResultsFromApi();
    }

    /**
     * Asks for the SMB share, domain, user and password, prefilled from the settings. The OK
     * button's behaviour is attached after the dialog is shown so that invalid input keeps the
     * dialog open with a toast instead of closing it.
     */
    private void askRemoteDir() {
        final AlertBuilderMod alert = new AlertBuilderMod(this);

        alert.setTitle(getString(R.string.sync_remdir_ask));
        alert.setCancelable(true);

        final EditText inputDIR = new EditText(DbSyncActivity.this);
        inputDIR.setHint("IP");
        inputDIR.setInputType(InputType.TYPE_CLASS_TEXT);
        // append places the cursor after the stored value, and select-all-on-focus lets one
        // keystroke replace it.
        inputDIR.append(SafetyTestApplication.getSynchRemdirDIR());
        inputDIR.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        inputDIR.setSelectAllOnFocus(true);
        alert.addView(inputDIR);

        final EditText inputDOMAIN = new EditText(DbSyncActivity.this);
        inputDOMAIN.setHint(R.string.sync_domain);
        inputDOMAIN.setInputType(InputType.TYPE_CLASS_TEXT);
        inputDOMAIN.append(SafetyTestApplication.getSynchRemdirDOMAIN());
        inputDOMAIN.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        inputDOMAIN.setSelectAllOnFocus(true);
        alert.addView(inputDOMAIN);

        final EditText inputUSER = new EditText(DbSyncActivity.this);
        inputUSER.setHint(R.string.sync_username);
        inputUSER.setInputType(InputType.TYPE_CLASS_TEXT);
        inputUSER.append(SafetyTestApplication.getSynchRemdirUSER(true));
        inputUSER.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        inputUSER.setSelectAllOnFocus(true);
        alert.addView(inputUSER);

        final EditText inputPASS = new EditText(DbSyncActivity.this);
        inputPASS.setHint(R.string.sync_pass);
        // The password variation masks the text; the typeface is copied from the user field
        // because that variation otherwise switches the field to a monospace font.
        inputPASS.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        inputPASS.append(SafetyTestApplication.getSynchRemdirPASS(true));
        inputPASS.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        inputPASS.setSelectAllOnFocus(true);
        inputPASS.setTypeface(inputUSER.getTypeface());
        alert.addView(inputPASS);

        alert.setNegativeButton(getString(R.string.strCANCEL), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                LogDump.i("[CANCEL]");
                doAlertWrapperDialogDismiss();
            }
        });

        // No listener here; the real OK handler is attached below once the button exists, where it
        // can keep the dialog open on invalid input.
        alert.setPositiveButton(getString(R.string.strOK), null);

        // When the first field gains focus the soft keyboard is forced visible for the dialog
        // window.
        inputDIR.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, @SuppressWarnings("unused") boolean hasFocus) {
                if (hasFocus) {
                    AlertDialog dialog = getAlertWrapperDialog();
                    if ((dialog != null) && (dialog.getWindow() != null)) {
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                }
            }
        });

        // alertWrapperStart reports whether the dialog was shown; only then do its window and
        // buttons exist to be wired.
        runOnUiThread(new Runnable() {
            public void run() {
                if (alertWrapperStart(alert)) {
                    final AlertDialog dialog = getAlertWrapperDialog();

                    if (dialog != null) {
                        final Button btnOK = getAlertWrapperButton(DialogInterface.BUTTON_POSITIVE);

                        btnOK.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                LogDump.i("[YES]");
                                String txtDIR = Util.getFixInputText(inputDIR);
                                String txtDOMAIN = Util.getFixInputText(inputDOMAIN);
                                String txtUSER = Util.getFixInputText(inputUSER);
                                String txtPASS = Util.getFixInputText(inputPASS);

                                // Rejected input: an empty share; user and password not both set
                                // or both empty; a domain without a user. E.g. share "srv", user
                                // "u" and password "" fail, while share "srv" with the other three
                                // empty passes and is logged by getResultsFromApi as anonymous.
                                if ((txtDIR.isEmpty()) || (txtUSER.isEmpty() != txtPASS.isEmpty())
                                        || ((txtDOMAIN.length() > 0) && txtUSER.isEmpty())) {
                                    Util.makeLogToast(DbSyncActivity.this, getString(R.string.setting_val_err), Toast.LENGTH_SHORT).show();
                                }
                                else {
                                    // Saving switches SMB on without touching the cloud flag; SMB
                                    // is tested first everywhere, so it wins when both are on.
                                    SafetyTestApplication.setSynchRemdirDIR(DbSyncActivity.this, txtDIR);
                                    SafetyTestApplication.setSynchRemdirON(DbSyncActivity.this, true);
                                    SafetyTestApplication.setSynchRemdirDOMAIN(DbSyncActivity.this, txtDOMAIN);
                                    SafetyTestApplication.setSynchRemdirUSER(DbSyncActivity.this, txtUSER);
                                    SafetyTestApplication.setSynchRemdirPASS(DbSyncActivity.this, txtPASS);
                                    setInfos();
                                    dialog.dismiss();
                                }
                            }
                        });

                        // Done on the password keyboard posts a click on OK, so validation runs
                        // exactly as for a tap; returning false lets the keyboard's own Done
                        // handling continue.
                        inputPASS.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                if (actionId == EditorInfo.IME_ACTION_DONE) {
                                    new Handler(Looper.getMainLooper()).post(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    btnOK.callOnClick();
                                                }
                                            });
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
     * Asks for the cloud URL, user and password and saves them with cloud mode on. With actionPLAY
     * true, a valid OK restarts doActionPLAY once the dialog, and the optional save-login
     * question, has closed.
     */
    private void askCloudURL(final boolean actionPLAY) {
        final AlertBuilderMod alert = new AlertBuilderMod(this);

        alert.setTitle(getString(R.string.sync_cloud_ask));
        alert.setCancelable(true);

        //-- TESTANDSMILE --
        if (SafetyTestApplication.isTestAndSmileMode()) {

            // In TestAndSmile mode empty settings are prefilled: the URL with the portal address,
            // the user with the last login name, and the password with the last login password
            // only when the user equals that last name.
            if (SafetyTestApplication.getSynchCloudURL().trim().isEmpty())
                SafetyTestApplication.setSynchCloudURL(this, "https://portal.service.example");

            if (SafetyTestApplication.getSynchCloudUSER().isEmpty())
                SafetyTestApplication.setSynchCloudUSER(this, SafetyTestApplication.getLastUserName());

            if (SafetyTestApplication.getSynchCloudPASS().isEmpty()) {
                if (!SafetyTestApplication.getSynchCloudUSER().isEmpty()) {
                    if (SafetyTestApplication.getLastUserName().equals(SafetyTestApplication.getSynchCloudUSER())) {
                        SafetyTestApplication.setSynchCloudPASS(this, SafetyTestApplication.getLastUserPass());
                    }
                }
            }
        }

        final EditText inputURL = new EditText(DbSyncActivity.this);
        inputURL.setHint("URL");
        inputURL.setInputType(InputType.TYPE_CLASS_TEXT);
        inputURL.append(SafetyTestApplication.getSynchCloudURL());
        inputURL.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        inputURL.setSelectAllOnFocus(true);
        alert.addView(inputURL);

        final EditText inputUSER = new EditText(DbSyncActivity.this);
        inputUSER.setHint(R.string.sync_username);
        inputUSER.setInputType(InputType.TYPE_CLASS_TEXT);
        inputUSER.append(SafetyTestApplication.getSynchCloudUSER());
        inputUSER.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        inputUSER.setSelectAllOnFocus(true);
        alert.addView(inputUSER);

        final EditText inputPASS = new EditText(DbSyncActivity.this);
        inputPASS.setHint(R.string.sync_pass);
        inputPASS.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        inputPASS.append(SafetyTestApplication.getSynchCloudPASS());
        inputPASS.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        inputPASS.setSelectAllOnFocus(true);
        inputPASS.setTypeface(inputUSER.getTypeface());
        alert.addView(inputPASS);

        alert.setNegativeButton(getString(R.string.strCANCEL), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                LogDump.i("[CANCEL]");
                doAlertWrapperDialogDismiss();
            }
        });

        alert.setPositiveButton(getString(R.string.strOK), null);

        inputURL.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, @SuppressWarnings("unused") boolean hasFocus) {
                if (hasFocus) {
                    AlertDialog dialog = getAlertWrapperDialog();
                    if ((dialog != null) && (dialog.getWindow() != null)) {
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                }
            }
        });

        runOnUiThread(new Runnable() {
            public void run() {
                if (alertWrapperStart(alert)) {
                    final AlertDialog dialog = getAlertWrapperDialog();

                    if (dialog != null) {
                        final Button btnOK = getAlertWrapperButton(DialogInterface.BUTTON_POSITIVE);

                        btnOK.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                LogDump.i("[YES]");
                                String txtURL = Util.getFixInputText(inputURL);
                                String txtUSER = Util.getFixInputText(inputUSER);
                                String txtPASS = Util.getFixInputText(inputPASS);

                                // All three fields must be non-empty and contain no space, the
                                // same rule doActionPLAY and doInBackground apply before
                                // connecting.
                                if ((txtURL.isEmpty()) || (txtUSER.isEmpty()) || (txtPASS.isEmpty()) ||
                                        (txtURL.contains(" ")) || (txtUSER.contains(" ")) || (txtPASS.contains(" "))) {
                                    Util.makeLogToast(DbSyncActivity.this, getString(R.string.setting_val_err), Toast.LENGTH_SHORT).show();
                                }
                                else {
                                    SafetyTestApplication.setSynchCloudURL(DbSyncActivity.this, txtURL);
                                    SafetyTestApplication.setSynchCloudON(DbSyncActivity.this, true);
                                    SafetyTestApplication.setSynchCloudUSER(DbSyncActivity.this, txtUSER);
                                    SafetyTestApplication.setSynchCloudPASS(DbSyncActivity.this, txtPASS);
                                    setInfos();
                                    dialog.dismiss();

                                    // When setLastUserLogin returns true, the login flag is
                                    // cleared and the user is asked whether to save the login; the
                                    // PLAY restart then waits for that question's dismiss.
                                    // Otherwise the restart is posted at once.
                                    if (SafetyTestApplication.setLastUserLogin(DbSyncActivity.this,
                                            txtUSER, SafetyTestApplication.getLastSupervisorName(), txtPASS)) {

                                        SafetyTestApplication.setLoginOK(false);

                                        AlertBuilderMod alert = new AlertBuilderMod(DbSyncActivity.this);
                                        alert.setMessage(getString(R.string.qst_save_login));
                                        alert.setCancelable(true);

                                        alert.setPositiveButton(getString(R.string.strYES), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                LogDump.i("[YES]");
                                                SafetyTestApplication.saveLastUserLogin(DbSyncActivity.this);
                                            }
                                        });

                                        alert.setNegativeButton(getString(R.string.strNO), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                LogDump.i("[NO]");
                                            }
                                        });

                                        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            public void onDismiss(DialogInterface dialog) {
                                                LogDump.i("DLG END");

                                                // doActionPLAY is posted rather than called, so it
                                                // runs only after this dismiss callback has
                                                // returned.
                                                runOnUiThread(new Runnable() {
                                                    public void run() {

                                                        if (actionPLAY) {
                                                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                                public void run() {
                                                                    doActionPLAY();
                                                                }
                                                            });
                                                        }
                                                    }
                                                });
                                            }
                                        });

                                        // Started through the shared wrapper; its dismiss listener
                                        // above carries the PLAY restart.
                                        mAlertWrapper.start(alert);
                                    }
                                    else if (actionPLAY) {
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            public void run() {
                                                doActionPLAY();
                                            }
                                        });
                                    }
                                }
                            }
                        });

                        inputPASS.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                if (actionId == EditorInfo.IME_ACTION_DONE) {
                                    new Handler(Looper.getMainLooper()).post(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    btnOK.callOnClick();
                                                }
                                            });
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
     * Sets all four action buttons and isActionEnabled together, so the row click handlers follow
     * the same state.
     */
    private void enableButtons(boolean flg) {
        enableButtonSafe (R.id.button_gdrive, flg);
        enableButtonSafe (R.id.button_remdir, flg);
        enableButtonSafe (R.id.button_cloud, flg);
        enableButtonSafe (R.id.button_play, flg);
        isActionEnabled = flg;
    }

    /**
     * Ids missing from the current layout are skipped instead of failing.
     */
    private void enableButtonSafe(int resId, boolean flg) {
        ImageButton btn = findViewById(resId);
        if (btn != null) {
            btn.setEnabled(flg);
        }
    }

    /**
     * Refreshes all three info rows; each row also sets its own border, blue for the active mode.
     */
    private void setInfos() {
        setAccountInfo();
        setRemdirInfo();
        setCloudInfo();
    }

    /**
     * Shows the saved Drive account or the not-set text; the Drive row is blue only while neither
     * SMB nor cloud is on.
     */
    private void setAccountInfo() {
        SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
        String accountName = settings.getString(PREF_ACCOUNT_NAME, "").trim();

        String sInfo3 = getString(R.string.sync_account) + ": ";
        if (accountName.isEmpty()) {
            sInfo3 += getString(R.string.setup_bt_not_set);
        }
        else {
            sInfo3 += accountName;
        }

        TextView textView = findViewById(R.id.text_account);
        textView.setText(sInfo3);

        View layout = findViewById(R.id.layout_gdrive);
        if (SafetyTestApplication.getSynchRemdirON() || SafetyTestApplication.getSynchCloudON()) {
            layout.setBackgroundResource(R.drawable.border_white);
        }
        else {
            layout.setBackgroundResource(R.drawable.border_blue);
        }
    }

    /**
     * Shows the SMB share and user, or "---" when no user is set.
     */
    private void setRemdirInfo() {
        String remdirDIR = SafetyTestApplication.getSynchRemdirDIR();

        String sInfo3 = getString(R.string.sync_remdir) + ": ";
        if (remdirDIR.isEmpty()) {
            sInfo3 += getString(R.string.setup_bt_not_set);
        }
        else {
            sInfo3 += remdirDIR;
        }
        sInfo3 += "    " + getString(R.string.sync_user) + ": ";

        String remdirUSER = SafetyTestApplication.getSynchRemdirUSER(false);
        if (!remdirUSER.isEmpty()) {
            sInfo3 += SafetyTestApplication.getSynchRemdirUSER(false);
        }
        else {
            sInfo3 += "---";
        }

        TextView textView = findViewById(R.id.text_remdir);
        textView.setText(sInfo3);

        View layout = findViewById(R.id.layout_remdir);
        if (SafetyTestApplication.getSynchRemdirON()) {
            layout.setBackgroundResource(R.drawable.border_blue);
        }
        else {
            layout.setBackgroundResource(R.drawable.border_white);
        }
    }

    /**
     * Shows the cloud URL and user; the row is blue while cloud mode is on, even when SMB is on as
     * well.
     */
    private void setCloudInfo() {
        String synchCloudURL = SafetyTestApplication.getSynchCloudURL();

        String sInfo3 = getString(R.string.sync_url) + ": ";
        if (synchCloudURL.isEmpty()) {
            sInfo3 += getString(R.string.setup_bt_not_set);
        }
        else {
            sInfo3 += synchCloudURL;
        }
        sInfo3 += "    " + getString(R.string.sync_user) + ": ";

        if (!(SafetyTestApplication.getSynchCloudUSER().isEmpty())) {
            sInfo3 += SafetyTestApplication.getSynchCloudUSER();
        }
        else {
            sInfo3 += "---";
        }

        TextView textView = findViewById(R.id.text_cloud);
        textView.setText(sInfo3);

        View layout = findViewById(R.id.layout_cloud);
        if (SafetyTestApplication.getSynchCloudON()) {
            layout.setBackgroundResource(R.drawable.border_blue);
        }
        else {
            layout.setBackgroundResource(R.drawable.border_white);
        }
    }

    /**
     * Called from the background thread; the change is posted to the UI thread and dropped when
     * endConnection has already cleared the dialog.
     */
    private void setProgressMessage(final String txt) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (mProgressDialog != null)
                    mProgressDialog.setMessage(txt);
            }
        });
    }

    /**
     * Ends a run, with fSilent true meaning success. It writes the status line, dismisses the
     * progress dialog, sets fullStop and wakes waiters, then shows the success dialog, re-enables
     * the buttons when no task is running, or waits for the task with a spinner.
     */
    private void endConnection(boolean fSilent, String sInfo) {
        LogDump.i("endConnection: isOK=" + fSilent + ", txt=<" + (sInfo != null ? sInfo : "") + ">, LastTestandsmileErr=<" + txtLastTestandsmileErr + ">");

        // The text is the success or failure word, then the given detail on a new line if any,
        // then on failure the collected server errors; e.g. a failure with detail "X" and server
        // text "Y" gives the failure word, "X" and "Y" on three lines.
        sInfo = getString(fSilent ? R.string.operationSuccess : R.string.operationFailed) +
                ((sInfo == null || sInfo.length() <= 0) ? "" : ("\n" + sInfo));

        if (!fSilent && !txtLastTestandsmileErr.isEmpty()) {
            sInfo = sInfo + ("\n" + txtLastTestandsmileErr);
        }

        final String sInfo2 = sInfo;

        // Posted to the UI thread because this method is also called from the background task.
        runOnUiThread(new Runnable() {
            public void run() {
                TextView textView = findViewById(R.id.text_status);
                if (textView != null)
                    textView.setText(sInfo2);
            }
        });

        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }

        // Setting fullStop here stops background loops even when the run ends through an error
        // raised outside the task.
        synchronized (readFileWait) {
            fullStop = true;
            readFileWait.notifyAll();
        }

        // Only a successful run that set finishedOK gets this dialog; its dismiss decides whether
        // the screen closes at once or after the purge question.
        if (fSilent && finishedOK) {
            String strOK = getString(R.string.sync_OK) + " (in " + sDiffOK + ").";
            if (addMessage.length() > 0) {
                strOK += "\n" + addMessage;
            }

            AlertBuilderMod alert = new AlertBuilderMod(this);
            alert.setMessage(strOK);

            alert.setPositiveButton(getString(R.string.strOK), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    LogDump.i("[OK]");
                }
            });
            alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {

                    LogDump.i("DLG END");
                    // One-element array so the listener body can change it; it turns false when
                    // the purge dialog takes over closing the screen.
                    final boolean[] doFinish = { true };

                    if (SafetyTestApplication.isTestAndSmileMode()) {

                        // TestAndSmile mode: the days-since-sync counter is reset, and after 10 or
                        // more test days since the last purge, the backup and sync files outside
                        // the 10 newest file dates are offered for deletion.
                        SafetyTestApplication.resetTestDaysFromLastSync(DbSyncActivity.this);
                        int iTestDaysFromLastDbPurge = SafetyTestApplication.getTestDaysFromLastDbPurge();

                        LogDump.i("End SYNC, TestDaysFromLastDbPurge=" + iTestDaysFromLastDbPurge);

                        if (iTestDaysFromLastDbPurge >= 10) {

                            Util.getDirectoryDocuments("AutoBackup");
                            File[] fileListPurge1 = listFilesModifiedBeforeRecent10StoringDays(Util.getDirectoryDocuments("AutoBackup"), 10);
                            File[] fileListPurge2 = listFilesModifiedBeforeRecent10StoringDays(Util.getDirectoryDocuments("Sync"), 10);

                            LogDump.i("End SYNC, fileListPurge1=" + fileListPurge1.length + ", fileListPurge2=" + fileListPurge2.length);

                            // The purge question appears only when at least one of the two lists
                            // is non-empty; otherwise the screen closes as usual.
                            if ((fileListPurge1.length > 0) || (fileListPurge2.length > 0)) {
                                AlertBuilderMod alert = new AlertBuilderMod(DbSyncActivity.this);
                                alert.setMessage(getString(R.string.msgTestDaysFromLastDbPurge).replace("#", String.valueOf(10)));
                                alert.setCancelable(false);

                                // Array so the OK handler can record a failed delete: the first OK
                                // deletes every listed file; if any delete fails the message
                                // changes and the next OK only closes the dialog, without
                                // resetting the purge counter.
                                final boolean[] deleteWarning = {false};

                                alert.setPositiveButton(getString(R.string.strOK), null);

                                // LATER resets the purge counter and deletes nothing.
                                alert.setNegativeButton(getString(R.string.strLATER), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        LogDump.i("[LATER]");
                                        SafetyTestApplication.resetTestDaysFromLastDbPurge(DbSyncActivity.this);
                                    }
                                });

                                // Whichever button closed it, the purge dialog's dismiss returns
                                // the activation key when one is set and closes the screen.
                                alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    public void onDismiss(DialogInterface dialog) {

                                        LogDump.i("DLG END, DatabaseActivity END OK");

                                        if (sTestAndSmileActivationKey.length() > 0) {
                                            LogDump.i("return sTestAndSmileActivationKey=<" + sTestAndSmileActivationKey + ">");

                                            Intent returnIntent = new Intent();
                                            returnIntent.putExtra("TestAndSmileActivationKey", sTestAndSmileActivationKey);
                                            setResult(RESULT_OK, returnIntent);
                                        }

                                        finish();
                                    }
                                });

                                // When the purge dialog is shown its OK handler is replaced so
                                // that OK can keep the dialog open after a failed delete.
                                if (mAlertWrapper.start(alert)) {
                                    final AlertDialog dialog2 = mAlertWrapper.getDialog();

                                    if (dialog2 != null) {
                                        final Button btnOK = mAlertWrapper.getButton(DialogInterface.BUTTON_POSITIVE);

                                        btnOK.setOnClickListener(new View.OnClickListener() {
                                            public void onClick(View view) {
                                                LogDump.i("[OK]");

                                                if (deleteWarning[0]) {
                                                    dialog2.dismiss();
                                                } else {
                                                    // Every file is attempted even after a failure, so
                                                    // one undeletable file does not leave the others
                                                    // behind.
                                                    for (File file : fileListPurge1) {
                                                        if (!file.delete())
                                                            deleteWarning[0] = true;
                                                    }

                                                    for (File file : fileListPurge2) {
                                                        if (!file.delete())
                                                            deleteWarning[0] = true;
                                                    }

                                                    if (deleteWarning[0]) {
                                                        TextView textView = mAlertWrapper.getDlgMessageTextView();
                                                        if (textView != null) {
                                                            textView.setText(getString(R.string.cant_delete_files));
                                                        }
                                                    } else {
                                                        // Only a fully successful purge resets the counter
                                                        // before the dialog closes.
                                                        SafetyTestApplication.resetTestDaysFromLastDbPurge(DbSyncActivity.this);
                                                        dialog2.dismiss();
                                                    }
                                                }
                                            }
                                        });
                                    }

                                    //wait for dismiss from button click
                                    doFinish[0] = false;
                                }
                            }
                        }
                        else if (sTestAndSmileActivationKey.length() > 0) {
                            LogDump.i("return sTestAndSmileActivationKey=<" + sTestAndSmileActivationKey + ">");

                            // Below the purge threshold the activation key is returned here,
                            // before the screen closes.
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("TestAndSmileActivationKey", sTestAndSmileActivationKey);
                            setResult(RESULT_OK, returnIntent);
                        }
                    }

                    if (doFinish[0]) {
                        LogDump.i("DatabaseActivity END OK");
                        finish();
                    }
                }
            });

            mAlertWrapper.start(alert);
        }
        else if (listRunning == false) {
            enableButtons(true);
        }
        else {
            // The task is still running: a spinner is shown while a helper thread polls
            // listRunning every 100 ms for up to 20,000 ms and then hides it; the buttons are not
            // re-enabled in this branch.
            showSpinner(false);

            // wait a little while for the list thread to be ended
            Thread thr = new Thread() {
                public void run() {
                    long diff = System.currentTimeMillis();
                    while (listRunning && ((System.currentTimeMillis() - diff) <= (MAX_SYNC_TIME_MINUTES * 1000))) {
                        try {
                            Thread.sleep(100); // 0.1 Sec
                        } catch (Exception e) {
                        }
                    }
                    hideSpinner();
                }
            };
            thr.start();
        }
    }

    /**
     * Returns the files in dir whose file-name date falls outside the storeDayNumber newest
     * distinct dates. Names without a date are never returned, and an unreadable dir gives an
     * empty array. E.g. files spread over 12 different days with storeDayNumber 10: only the files
     * from the two oldest days come back, however many files each day holds.
     */
    private File[] listFilesModifiedBeforeRecent10StoringDays(File dir, int storeDayNumber) {
        Map<Date, List<File>> fileGroups = new HashMap<>();

        // Групуємо файли по даті з імені файлу (без часу)
        File[] files = dir.listFiles();

        if (files != null) {
            for (File file : files) {
                // The date comes from the file name, not from the file's modification time; a name
                // Util.getDateFromFileName cannot parse gives null and the file is ignored.
                Date modifiedDate = Util.getDateFromFileName(file.getName());

                if (modifiedDate != null) {
                    // Отримуємо дату без часу
                    Date dateWithoutTime = DateUtils.truncate(modifiedDate, Calendar.DATE);

                    // Додаємо файл до відповідної групи
                    fileGroups.computeIfAbsent(dateWithoutTime, k -> new ArrayList<>()).add(file);
                }
            }
        }

        // Сортуємо дати у зворотному порядку
        SortedSet<Date> sortedDates = new TreeSet<>(Collections.reverseOrder());
        // Newest first, so the first storeDayNumber entries of the list are the days to keep; with
        // fewer dates than that, all are kept.
        sortedDates.addAll(fileGroups.keySet());

        // Обираємо останні 'storeDayNumber' унікальних дат
        List<Date> recent10Dates = new ArrayList<>(sortedDates).subList(0, Math.min(sortedDates.size(), storeDayNumber));

        // Збираємо файли, які не входять до 'storeDayNumber' останніх днів
        List<File> olderFiles = new ArrayList<>();
        // Files of every date not among the kept days are collected, whatever their number per
        // day.
        for (Date date : fileGroups.keySet()) {
            if (!recent10Dates.contains(date)) {
                olderFiles.addAll(fileGroups.get(date));
            }
        }

        return olderFiles.toArray(new File[0]);
    }

    /**
     * Passes 30 as the percent value to SizeAdjuster for the text views and gives the action
     * buttons and the portal button their drawables.
     */
    private void adjustItems() {
        final int idPercent = 30;
        SizeAdjuster.adjustTextSize(this, R.id.text_view_sync, idPercent);
        SizeAdjuster.adjustTextSize(this, R.id.text_status, idPercent);
        SizeAdjuster.adjustTextSize(this, R.id.text_account, idPercent);
        SizeAdjuster.adjustTextSize(this, R.id.text_remdir, idPercent);
        SizeAdjuster.adjustTextSize(this, R.id.text_cloud, idPercent);
        SizeAdjuster.adjustTextSize(this, R.id.text_testandsmile, idPercent);

        SizeAdjuster.adjustImageSize(this, R.id.button_gdrive, R.drawable.button_gdrive_selector);
        SizeAdjuster.adjustImageSize(this, R.id.button_remdir, R.drawable.button_remdir_selector);
        SizeAdjuster.adjustImageSize(this, R.id.button_cloud, R.drawable.button_cloud_selector);
        SizeAdjuster.adjustImageSize(this, R.id.button_play, R.drawable.button_play_selector);
        SizeAdjuster.adjustImageSize(this, R.id.button_testandsmile, R.drawable.button_testandsmile);
    }

    /**
     * Imports the downloaded file from Documents/Sync as the local database and returns true when
     * the import itself succeeded. bJustClients is true for TestAndSmile runs: then the imported
     * company record stays but its customer number is overwritten with sUserClientNumber.
     * Otherwise the local company record is read before the import and written back after it.
     */
    private boolean LoadSyncDB(boolean bJustClients, String sUserClientNumber) {
        LogDump.i("LoadSyncDB sUserClientNumber=<" + sUserClientNumber + ">");

        String sSyncFilePath = Util.getDirectoryDocuments("Sync") + File.separator + syncFilesNameLocal;

        // A file that fails the format check returns false before the current database is touched.
        if (!DefaultRepository.checkDatabaseFile(sSyncFilePath)) {
            LogDump.e("LoadSyncDB err illegal file-format");
            return false;
        }

        boolean isRet = false;
        CompanyData companyData = null;

        // Read before the import replaces the database, so it can be saved back afterwards; a
        // failure here is only logged.
        if (!bJustClients) {
            CompanyDataSource companyDataSource = new CompanyDataSource(this, DefaultRepository.getInstance(this));

            if (companyDataSource.open()) {
                companyData = companyDataSource.getCompanyData();

                if (companyData == null) {
                    LogDump.e("LoadDB ignored err - can't get company to preserv it");
                }

                companyDataSource.close();
            }
        }

        DefaultRepository db = DefaultRepository.getInstance(this);
        File downFile = new File(sSyncFilePath);

        // A database with real content is first exported to history; if the import then fails,
        // that export is imported back to restore the old state. When the history export itself
        // fails the import is not attempted and the result stays false. An initial database is
        // overwritten without a backup.
        if (!DatabaseActivity.checkIfInitialDB(this)) {
            // export db to history for case of insuccess/overwriteCurrentDB
            String[] forHistFName = db.exportDatabase(true, false, true);

            if ((forHistFName == null) || (forHistFName.length != 2)) {
                LogDump.e("exportDatabase ERR before LoadDB");
            }
            else if (!db.importDatabase(downFile.getAbsolutePath())) {
                LogDump.e("LoadDB err importDatabase");
                db.importDatabase(forHistFName[0]);
            }
            else {
                isRet = true;
            }
        }
        else {
            if (!db.importDatabase(downFile.getAbsolutePath())) {
                LogDump.e("LoadDB err importDatabase");
            }
            else {
                isRet = true;
            }
        }

        // TestAndSmile: the company record now comes from the imported database; a non-null
        // sUserClientNumber replaces its customer number, and the app's company info is refreshed
        // from the result.
        if (bJustClients) {
            // preserving CustomerNumber
            CompanyDataSource companyDataSource = new CompanyDataSource(this, DefaultRepository.getInstance(this));

            companyData = null;
            if (companyDataSource.open()) {
                companyData = companyDataSource.getCompanyData();

                if (companyData == null) {
                    LogDump.e("LoadDB ignored err - can't get company to preserv it");
                }
                else {
                    if (sUserClientNumber != null) {
                        companyData.setCustomerNumber(sUserClientNumber);
                        if (!companyDataSource.saveCompanyData(companyData)) {
                            LogDump.e("LoadDB ignored err - preserving CustomerNumber");
                        }
                    }
                }

                companyDataSource.close();

                if (companyData != null) {
                    CompanyInfoUtils.setCompanyInfosFromCompanyData(this, companyData);
                }
            }
        }
        else if (companyData != null) {
            // preserving company
            CompanyDataSource companyDataSource = new CompanyDataSource(this, DefaultRepository.getInstance(this));

            // Runs whatever the import result was: the company record saved before the import is
            // written over the one now in the database.
            if (companyDataSource.open()) {
                if (!companyDataSource.saveCompanyData(companyData)) {
                    LogDump.e("LoadDB ignored err - reloading preserved company");
                }

                companyDataSource.close();
            }
        }

        return isRet;
    }

    /**
     * Resets listRunning and starts a MakeRequestTask when SMB or cloud mode is on, SMB being
     * tested first; when neither mode is on, no task is started here.
     */
    private void getResultsFromApi() {
        LogDump.i("getResultsFromApi()");
        listRunning = false;

        if (SafetyTestApplication.getSynchRemdirON()) {
            LogDump.i("getResultsFromApi MakeRequestTask(remdir=" + SafetyTestApplication.getSynchRemdirDIR() + ") / " + ((SafetyTestApplication.getSynchRemdirUSER(false).length() > 0) ? "LOGIN" : "anonymous"));
            new MakeRequestTask(null).execute();
        } else if (SafetyTestApplication.getSynchCloudON()) {
            LogDump.i("getResultsFromApi MakeRequestTask(URL=" + SafetyTestApplication.getSynchCloudURL() + ")");
            new MakeRequestTask(null).execute();
        }
    }

    /**
     * Handles the results of the Play Services dialog, the account picker and the Drive
     * authorization request; a successful result calls getResultsFromApi again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogDump.i("onActivityResult()");

        switch (requestCode) {
            case REQUEST_GOOGLE_PLAY_SERVICES:
                LogDump.i("onActivityResult REQUEST_GOOGLE_PLAY_SERVICES");
                if (resultCode == RESULT_OK) {
                    LogDump.i("onActivityResult getResultsFromApi");
                    getResultsFromApi();
                }
                break;
            case REQUEST_ACCOUNT_PICKER:
                LogDump.i("onActivityResult REQUEST_ACCOUNT_PICKER");
                // A picked account is saved in the activity's preferences, shown, given to the
                // credential and the request retried; a cancelled or empty pick ends the run as
                // canceled.
                if (resultCode == RESULT_OK && data != null &&
                        data.getExtras() != null) {
                    LogDump.i("onActivityResult getStringExtra KEY_ACCOUNT_NAME");
                    String accountName =
                            data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    if (accountName != null) {
                        LogDump.i("onActivityResult putString PREF_ACCOUNT_NAME");
                        SharedPreferences settings =
                                getPreferences(Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString(PREF_ACCOUNT_NAME, accountName);
                        editor.apply();
                        setInfos();

                        mCredential.setSelectedAccountName(accountName);
                        getResultsFromApi();
                        break;
                    }
                }

                endConnection(false, getString(R.string.operationCanceled));
                break;
            case REQUEST_AUTHORIZATION:
                LogDump.i("onActivityResult REQUEST_AUTHORIZATION resultCode=" + resultCode);
                // A refused authorization is not retried and leaves the state set by onCancelled.
                if (resultCode == RESULT_OK) {
                    LogDump.i("onActivityResult getResultsFromApi");
                    getResultsFromApi();
                }
                break;
        }
    }

    /**
     * Forwards permission results to EasyPermissions, which reports back through the two empty
     * callbacks below.
     */
    @SuppressWarnings("unused")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogDump.i("onRequestPermissionsResult");
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @SuppressWarnings("unused")
    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
    }

    @SuppressWarnings("unused")
    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
    }

    /**
     * Checks whether the device currently has a network connection.
     *
     * @return true if the device has a network connection, false otherwise.
     */
    private boolean isDeviceOnline() {
        LogDump.i("isDeviceOnline()");
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        boolean connected = (networkInfo != null && networkInfo.isConnected());
        LogDump.i("isDeviceOnline = " + connected);
        return connected;
    }

    /**
     * Check that Google Play services APK is installed and up to date.
     *
     * @return true if Google Play Services is available and up to
     * date on this device; false otherwise.
     */
    private boolean isGooglePlayServicesAvailable() {
        final GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        final int connectionStatusCode = apiAvailability.isGooglePlayServicesAvailable(this);
        LogDump.i("isGooglePlayServicesAvailable connectionStatusCode=" + connectionStatusCode);
        return connectionStatusCode == ConnectionResult.SUCCESS;
    }

    /**
     * Attempt to resolve a missing, out-of-date, invalid or disabled Google
     * Play Services installation via a user dialog, if possible.
     */
    private void acquireGooglePlayServices() {
        LogDump.i("acquireGooglePlayServices()");
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int connectionStatusCode = apiAvailability.isGooglePlayServicesAvailable(this);
        LogDump.i("acquireGooglePlayServices connectionStatusCode=" + connectionStatusCode);
        // Only a status the user can fix shows the error dialog; any other status returns without
        // action.
        if (apiAvailability.isUserResolvableError(connectionStatusCode)) {
            LogDump.i("acquireGooglePlayServices showGooglePlayServicesAvailabilityErrorDialog");
            showGooglePlayServicesAvailabilityErrorDialog(connectionStatusCode);
        }
    }

    /* Display an error dialog showing that Google Play Services is missing or out of date.
     * @param connectionStatusCode code describing the presence (or lack of) Google Play Services on this device.
     */
    void showGooglePlayServicesAvailabilityErrorDialog(final int connectionStatusCode) {
        LogDump.i("showGooglePlayServicesAvailabilityErrorDialog()");
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        // The dialog's result comes back as REQUEST_GOOGLE_PLAY_SERVICES, and onActivityResult
        // retries the request on success.
        Dialog dialog = apiAvailability.getErrorDialog(DbSyncActivity.this, connectionStatusCode, REQUEST_GOOGLE_PLAY_SERVICES);
        dialog.show();
    }

    /**
     * Stops zips and ends the connection, so fullStop is set and any running background loop stops
     * after the screen is gone; "-END-" lands in the status line as a failure detail.
     */
    @Override
    protected void onDestroy() {
        LogDump.i("=== onDestroy, isFinishing=" + isFinishing());

        stopZipFiles = true;
        endConnection(false, "-END-");
        super.onDestroy();
    }

    /**
     * Logs a TestAndSmile response code; for anything but 200 it reads the error body line by
     * line, logs it, and adds each line starting with "$$", minus those two characters, to
     * txtLastTestandsmileErr. E.g. body lines "x" and "$$No access" add "No access". Any failure
     * while reading is logged and ignored.
     */
    private void testandsmileLogErr(String prefix, URLConnection urlConnection, int responseCode) {

        if (responseCode == HttpURLConnection.HTTP_OK) {
            LogDump.i(prefix + " HttpStatusCode=" + responseCode);
        }
        else {
            LogDump.e(prefix + " HttpStatusCode=" + responseCode);

            try {
                InputStream is;
                is = ((HttpURLConnection)urlConnection).getErrorStream();
                BufferedInputStream bis = new BufferedInputStream(is);
                BufferedReader br = new BufferedReader(new InputStreamReader(bis));
                StringBuilder responseStringBuilder = new StringBuilder();
                String line;
                while((line = br.readLine()) != null){
                    if(responseStringBuilder.length() > 0){
                        responseStringBuilder.append("\n");
                    }
                    responseStringBuilder.append(line);

                    // Several "$$" lines are joined with line breaks, and text from earlier
                    // requests of the same run is kept.
                    if (line.startsWith("$$")) {
                        if (!txtLastTestandsmileErr.isEmpty())
                            txtLastTestandsmileErr += "\n";
                        txtLastTestandsmileErr += line.substring(2);
                    }
                }

                LogDump.e(prefix + " HTTP err inf: " + responseStringBuilder.toString());
            } catch (Exception e) {
                // ignore
                LogDump.ex("HTTP err get-info ex: ", e);
            }
        }
    }

    /**
     * Decides whether the cloud URL belongs to the TestAndSmile service. A plain connect to the
     * root with a 5-second timeout must succeed, or the result is -1. Then the TestAndSmileService
     * endpoint is requested; its Set-Cookie becomes sessionIdTestAndSmile, and the result is 1
     * only when that cookie is longer than 20 characters and the status is 200, otherwise 0.
     */
    private int testandsmileDetectUsing() {
        URLConnection urlConnection = null;

        try {
            // Cookie acceptance is switched on in the WebView cookie manager before the service
            // requests.
            CookieManager.getInstance().setAcceptCookie(true);

            int ret = 0;
            try {
                String sUrl = cloudServiceRootUri;
                LogDump.i("testandsmileDetectUsing test url:<" + sUrl + ">");

                urlConnection = new URL(sUrl).openConnection();
                if (urlConnection != null) {
                    // Only this probe sets a connect timeout; the later requests keep the
                    // connection defaults.
                    urlConnection.setConnectTimeout(5000);
                    ((HttpURLConnection) urlConnection).connect();
                    ret = 1;
                }

            } catch (
                    ConnectException e) {
                LogDump.ex("testandsmileDetectUsing test connect err", e);
            } catch (Exception e) {
                LogDump.ex("testandsmileDetectUsing test err", e);
            } finally {
                if (urlConnection != null) {
                    try {
                        ((HttpURLConnection) urlConnection).disconnect();
                    } catch (Exception e) {
                        LogDump.ex("testandsmileDetectUsing test disconnect", e);
                    }
                }
            }

            if (ret == 0)
                return -1; // connect error

            String sUrl = cloudServiceRootUri + cloudTestAndSmileService + cloudTestAndSmileDetect;
            LogDump.i("testandsmileDetectUsing url:<" + sUrl + ">");

            urlConnection = new URL(sUrl).openConnection();

            // Reading the header fields sends the request; the status read below comes from the
            // same response.
            sessionIdTestAndSmile = safeGetHeaderField(urlConnection.getHeaderFields(), cloudHeaderField_SetCookie);
            // Only the first 10 characters of a long cookie are logged.
            if (sessionIdTestAndSmile.length() > 20) {
                LogDump.i("testandsmileDetectUsing sessionCookie:<" + sessionIdTestAndSmile.substring(0, 10) + "...>");
            } else {
                LogDump.i("testandsmileDetectUsing sessionCookie err:<" + sessionIdTestAndSmile + ">");
            }

            int responseCode = ((HttpURLConnection) urlConnection).getResponseCode();
            testandsmileLogErr("testandsmileDetectUsing", urlConnection, responseCode);

            return ((sessionIdTestAndSmile.length() > 20) && (responseCode == HttpURLConnection.HTTP_OK)) ? 1 : 0; // service or login error

        } catch (Exception e) {
            LogDump.ex("testandsmileDetectUsing err", e);
            return 0;
        } finally {
            if (urlConnection != null) {
                try {
                    ((HttpURLConnection) urlConnection).disconnect();
                } catch (Exception e) {
                    LogDump.ex("testandsmileDetectUsing disconnect", e);
                }
            }
        }
    }

    /**
     * Logs in to TestAndSmile with the session cookie from detection and an Authorization header
     * of user + ":" + password as plain text; true only on status 200. An exception shows its
     * message in a toast and returns false.
     */
    private boolean testandsmileLogin() {
        URLConnection urlConnection = null;

        try {

            CookieManager.getInstance().setAcceptCookie(true);
            String authStringEnc = cloudServiceUserName + ":" + cloudServicePassw;
            String sUrl = cloudServiceRootUri + cloudTestAndSmileService + cloudTestAndSmileLogin;
            LogDump.i("testandsmileLogin() url:<" + sUrl + ">");

            urlConnection = new URL(sUrl).openConnection();
            urlConnection.setRequestProperty(cloudRequestProperty_Authorization, authStringEnc);
            urlConnection.setRequestProperty(cloudRequestProperty_Cookie, sessionIdTestAndSmile);
            int responseCode = ((HttpURLConnection) urlConnection).getResponseCode();
            testandsmileLogErr("testandsmileLogin", urlConnection, responseCode);

            return (responseCode == HttpURLConnection.HTTP_OK);
        } catch (Exception e) {
            final String sEx = e.getMessage();
            LogDump.ex("testandsmileLogin err", e);

            runOnUiThread(new Runnable() {
                public void run() {
                    Util.makeLogToast(DbSyncActivity.this, "Err" + sEx, Toast.LENGTH_SHORT).show();
                }
            });

            return false;
        } finally {
            if (urlConnection != null) {
                try {
                    ((HttpURLConnection) urlConnection).disconnect();
                } catch (Exception e) {
                    LogDump.ex("testandsmileLogin disconnect", e);
                }
            }
        }
    }

    /**
     * Ends the TestAndSmile session with its cookie; failures are only logged, since it is called
     * on the way out of both successful and failed runs.
     */
    private void testandsmileLogout() {
        URLConnection urlConnection = null;

        try {
            String sUrl = cloudServiceRootUri + cloudTestAndSmileService + cloudTestAndSmileLogout;
            LogDump.i("testandsmileLogout() url:<" + sUrl + ">");

            urlConnection = new URL(sUrl).openConnection();
            urlConnection.setRequestProperty(cloudRequestProperty_Cookie, sessionIdTestAndSmile);
            int responseCode = ((HttpURLConnection) urlConnection).getResponseCode();
            testandsmileLogErr("testandsmileLogout", urlConnection, responseCode);

        } catch (Exception e) {
            LogDump.ex("testandsmileLogout err", e);
        } finally {
            if (urlConnection != null) {
                try {
                    ((HttpURLConnection) urlConnection).disconnect();
                } catch (Exception e) {
                    LogDump.ex("testandsmileLogout disconnect", e);
                }
            }
        }
    }

    /**
     * True only when the upload answered 200; -1 from testandsmilePostFile, meaning a stop or a
     * local error, also counts as failure.
     */
    private boolean testandsmileSendFile(File tmpDbFile) {
        LogDump.i("testandsmileSendFile filename:<" + tmpDbFile.getAbsolutePath() + "> SelCustomer:<" + sSelCustomer + ">");

        int returnCode = testandsmilePostFile(tmpDbFile);

        LogDump.i("testandsmileSendFile testandsmilePostFile returnCode=" + returnCode);
        return (returnCode == HttpURLConnection.HTTP_OK);
    }

    /**
     * Uploads the file with PUT to UploadFile?file=<encoded name>, sending the session cookie,
     * customer number and octet-stream type. Returns the HTTP status, or -1 when the name cannot
     * be encoded, fullStop is set before the body is sent, fewer bytes are copied than the file's
     * length, or any exception occurs.
     */
    private int testandsmilePostFile(File tmpDbFile) {

        if (fullStop)
            return -1;

        String sUrl;
        try {
            // Form encoding of the file name; e.g. "a b.zip" becomes "a+b.zip".
            sUrl = cloudServiceRootUri + cloudTestAndSmileService + cloudTestAndSmileSendFile + URLEncoder.encode(tmpDbFile.getName(), UTF8_CHARSET);
            LogDump.i("testandsmilePostFile sUrl:<" + sUrl + ">");
        }
        catch (Exception e) {
            LogDump.ex("testandsmilePostFile url err", e);
            return -1;
        }

        URLConnection urlConnection = null;

        try {
            urlConnection = new URL(sUrl).openConnection();

            // fullStop is tested again after each slow step: opening the connection and opening
            // the output stream.
            if (fullStop)
                return -1;

            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty(cloudRequestProperty_Cookie, sessionIdTestAndSmile);
            urlConnection.setRequestProperty(cloudRequestProperty_ContentType, cloudRequestProperty_ContentType_OctetStream);
            urlConnection.setRequestProperty(cloudRequestProperty_Customer, sSelCustomer);
            ((HttpURLConnection) urlConnection).setRequestMethod("PUT");

            ((HttpURLConnection) urlConnection).setChunkedStreamingMode(-1);

            // Chunked streaming with -1, the default chunk length, sends the body without
            // buffering the whole file in memory first.
            LogDump.i("testandsmilePostFile get stream");

            OutputStream out = urlConnection.getOutputStream();
            if (fullStop)
                return -1;

            FileInputStream fileStream = new FileInputStream(tmpDbFile);
            long len = tmpDbFile.length();

            // The upload counts only when every byte of the file was copied; a short copy returns
            // -1 without reading a status.
            if (Util.streamCopy(fileStream, out) != len) {
                LogDump.e("testandsmilePostFile streamCopy err");
                return -1;
            }

            int responseCode = ((HttpURLConnection) urlConnection).getResponseCode();
            testandsmileLogErr("testandsmilePostFile", urlConnection, responseCode);

            return responseCode;
        }
        catch (Exception e) {
            LogDump.ex("testandsmilePostFile url err", e);
            return -1;
        } finally {
            if (urlConnection != null) {
                try {
                    ((HttpURLConnection) urlConnection).disconnect();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }

    /**
     * Polls GetStatus for the uploaded file every 2 seconds until the server answers 200. 204
     * means not ready yet and is logged at most every 30 seconds; any other status is logged and
     * fails. The loop also ends on fullStop or after 20 minutes, and true comes back only when 200
     * was seen. Each round shows the elapsed time in the progress dialog.
     */
    private boolean testandsmileGetStatus(File tmpDbFile) {
        LogDump.i("testandsmileGetStatus");

        String sUrl;
        try {
            sUrl = cloudServiceRootUri + cloudTestAndSmileService + cloudTestAndSmileGetStatus + URLEncoder.encode(tmpDbFile.getName(), UTF8_CHARSET);
            LogDump.i("testandsmileGetStatus url=<" + sUrl + ">");
        } catch (Exception e) {
            LogDump.ex("testandsmileGetStatus err ex:", e);
            return false;
        }

        long timer1 = System.currentTimeMillis();
        long timer2 = timer1;
        Date dateStart = Util.getDateNow(true);

        boolean isReady = false;
        // 20 * 1000 * 60 = 1,200,000 ms from the first round.
        while (!fullStop && !isReady &&
                ((System.currentTimeMillis() - timer1) < (MAX_SYNC_TIME_MINUTES * 1000 * 60))){

            // The sleep comes before each request, so the first check happens 2 seconds after the
            // upload; an interrupted sleep fails the wait.
            try {       // 2 sec per shot
                Thread.sleep(2 * 1000);
            } catch (Exception e) {
                LogDump.ex("testandsmileGetStatus err interrupted ex:", e);
                return false;
            }

            URLConnection urlConnection = null;

            try {
                urlConnection = new URL(sUrl).openConnection();
                urlConnection.setRequestProperty(cloudRequestProperty_Cookie, sessionIdTestAndSmile);
                urlConnection.setRequestProperty(cloudRequestProperty_Customer, sSelCustomer);
                int responseCode = ((HttpURLConnection) urlConnection).getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    isReady = true;
                }
                else if (responseCode == HttpURLConnection.HTTP_NO_CONTENT) {
                    // timer2 throttles the not-ready log line to one per 30,000 ms.
                    if ((System.currentTimeMillis() - timer2) > (30 * 1000)) { // 30 sec per message
                        LogDump.i("testandsmileGetStatus NoContent yet");
                        timer2 = System.currentTimeMillis();
                    }
                } else {
                    testandsmileLogErr("testandsmileGetStatus", urlConnection, responseCode);
                    return false;
                }

                String txtDiff = Util.makeDateDiffStr(dateStart);

                setProgressMessage(getString(R.string.sync_wait_server) + " (" + txtDiff + ")");
            } catch (Exception e) {
                LogDump.ex("testandsmileGetStatus err ex:", e);
                return false;
            } finally {
                if (urlConnection != null) {
                    try {
                        ((HttpURLConnection) urlConnection).disconnect();
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }
        }

        if (!isReady) {
            LogDump.e("testandsmileGetStatus failed");
            return false;
        }

        LogDump.i("testandsmileGetStatus OK");
        return true;
    }

    /**
     * Outcome of testandsmileLoadInfo: ERR_CONN covers transport, status and format errors;
     * ERR_USER means no listed user has the login email; DIFF_CLIENT means the account's client
     * number differs from the company's in a non-initial database.
     */
    enum testandsmileLoadInfoStatus {
        TAS_LINF_OK, TAS_LINF_ERR_CONN, TAS_LINF_ERR_USER, TAS_LINF_DIFF_CLIENT
    };

    /**
     * GetInfo result; the client number is set only together with TAS_LINF_OK.
     */
    class testandsmileInfo {
        public testandsmileLoadInfoStatus status;
        public String sUserClientNumber;

        public testandsmileInfo(testandsmileLoadInfoStatus status, String sUserClientNumber) {
            this.status = status;
            this.sUserClientNumber = sUserClientNumber;
        }

        public testandsmileInfo(testandsmileLoadInfoStatus status) {
            this.status = status;
            this.sUserClientNumber = null;
        }
    }

    /**
     * Column positions in one tab-separated user line of the GetInfo answer; length is the number
     * of constants, 6, which every accepted line must match.
     */
    public enum testandsmileUserFldIndex {
        TAS_USER_ClientNumber (0),
        TAS_USER_ClientName (1),
        TAS_USER_ClientEmail (2),
        TAS_USER_ClientPassword (3),
        TAS_USER_ClientPermissionID (4),
        TAS_USER_ClientInspectorID (5);

        public static final int length = testandsmileUserFldIndex.values().length;
        public final int index;
        testandsmileUserFldIndex(int index){
            this.index = index;
        }
    }

    /**
     * Result of testandsmileCheckUser: the user is unknown, has no password, gave a wrong one, or
     * logged in with one of two OK kinds chosen by the inspector id.
     */
    public enum testandsmileUserInspector {
        TAS_USER_NOT_FOUND, TAS_USER_NO_LOGIN, TAS_USER_ERR_LOGIN, TAS_USER_OK_EUP, TAS_USER_OK_PBP
    };
    /**
     * Order matters: a user's PermissionID is used as the ordinal, so 0 is NONE, 1 ADMIN and 4
     * READ.
     */
    public enum testandsmileUserPermission {
        TAS_USER_PERMISSION_NONE, TAS_USER_PERMISSION_ADMIN,
        TAS_USER_PERMISSION_CHANGE, TAS_USER_PERMISSION_ADD, TAS_USER_PERMISSION_READ
    };

    /**
     * Login result plus permission; the one-argument form stands for failed or password-less
     * logins and carries NONE.
     */
    public static class testandsmileUserStatus {
        public testandsmileUserInspector userInspector;
        public testandsmileUserPermission userPermission;
        public testandsmileUserStatus(testandsmileUserInspector userInspector) {
            this.userInspector = userInspector;
            this.userPermission = testandsmileUserPermission.TAS_USER_PERMISSION_NONE;
        }
        public testandsmileUserStatus(testandsmileUserInspector userInspector, testandsmileUserPermission userPermission) {
            this.userInspector = userInspector;
            this.userPermission = userPermission;
        }
    }

    private testandsmileInfo testandsmileLoadInfo() {
        listTestAndSmilePDF.clear();
        listTestAndSmileJPG.clear();
        String sUserClientNumber = "";
        sTestAndSmileActivationKey = "";

        URLConnection urlConnection = null;

        try {
            String sUrl = cloudServiceRootUri + cloudTestAndSmileService + cloudTestAndSmileGetInfo;

            LogDump.i("testandsmileLoadInfo sUrl:<" + sUrl + ">");
            urlConnection = new URL(sUrl).openConnection();
            urlConnection.setDoInput(true);
            urlConnection.setRequestProperty(cloudRequestProperty_Cookie, sessionIdTestAndSmile);
            urlConnection.setRequestProperty(cloudRequestProperty_ContentType, cloudRequestProperty_ContentType_OctetStream);

            // The tester's serial number is sent only while a tester is connected.
            if (ConnectionAdapter.IsConnected()) {
                urlConnection.setRequestProperty(cloudRequestProperty_Tester_SN, SafetyTestApplication.getLastDeviceSN());
            }

            ((HttpURLConnection) urlConnection).setRequestMethod("GET");
            LogDump.i("testandsmileLoadInfo get stream");

            // The body is read before the status; an error status makes getInputStream throw, and
            // the catch below then logs the status and the error body.
            InputStream in = urlConnection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();

            long len = Util.streamCopy(in, out);

            int responseCode = ((HttpURLConnection) urlConnection).getResponseCode();
            testandsmileLogErr("testandsmileGetStatus", urlConnection, responseCode);

            // An empty body is a connection error even when the status was 200.
            if (len <= 0) {
                LogDump.e("testandsmileLoadInfo err can't copy stream");
                return new testandsmileInfo(testandsmileLoadInfoStatus.TAS_LINF_ERR_CONN);
            }

            String sRet = out.toString("UTF-8");

            LogDump.d("testandsmileLoadInfo stream len=" + sRet.length());

            final String sHeaders[] = new String[]{"USERS@#\n", "PDF@#\n", "JPG@#\n"};
            final String sParts[] = sRet.split("#@");
            final boolean partRequired[] = new boolean[]{true, false, false, false };
            final String partContent[] = new String[sHeaders.length];

            for (int i1 = 0; i1 < partContent.length; i1++) {
                partContent[i1] = "";

                // Index 0 is the text before the first "#@" and is never treated as a section; the
                // first part starting with a header wins.
                for (int i2 = 1; i2 < sParts.length; i2 ++) {
                    if (sParts[i2].startsWith(sHeaders[i1])) {
                        partContent[i1] = sParts[i2].substring(sHeaders[i1].length());
                        break;
                    }
                }

                // partRequired is indexed in the same order as sHeaders, so only the USERS section
                // is required.
                if (partContent[i1].isEmpty() && partRequired[i1]) {
                    LogDump.e("testandsmileLoadInfo err contents part " + i1);
                    return new testandsmileInfo(testandsmileLoadInfoStatus.TAS_LINF_ERR_CONN);
                }
            }

            final String sUsers[] = partContent[0].split("\n");
            List<String[]> listUsers = new ArrayList<>();
            int iUser0 = -1;
            // Empty lines are skipped; a line that fails testandsmileCheckUserFields makes the
            // whole answer invalid. The matching user is the last one whose email equals the login
            // name ignoring case.
            for (String sUser : sUsers) {
                if (sUser.length() == 0)
                    continue;

                String sField[] = sUser.split("\t");

                // A line of the wrong width is logged here and then rejected by the field check
                // below.
                if (sField.length == testandsmileUserFldIndex.length) {
                    LogDump.d("US#" + LogDump.safeLog(sField[testandsmileUserFldIndex.TAS_USER_ClientNumber.index]
                        + "\t" + sField[testandsmileUserFldIndex.TAS_USER_ClientName.index]
                        + "\t" + sField[testandsmileUserFldIndex.TAS_USER_ClientEmail.index]
                        + "\t" + sField[testandsmileUserFldIndex.TAS_USER_ClientPermissionID.index]
                        + "\t" + sField[testandsmileUserFldIndex.TAS_USER_ClientInspectorID.index], true));
                }
                else {
                    LogDump.e("testandsmileLoadInfo err contents user def size " + sField.length);
                }

                // testandsmileCheckUserFields trims the fields in place, so the list stored below
                // holds trimmed values.
                if (!testandsmileCheckUserFields(sField)) {
                    LogDump.e("testandsmileLoadInfo err contents user def");
                    return new testandsmileInfo(testandsmileLoadInfoStatus.TAS_LINF_ERR_CONN);
                }

                listUsers.add(sField);
                if (sField[testandsmileUserFldIndex.TAS_USER_ClientEmail.index].equalsIgnoreCase(cloudServiceUserName)) {
                    iUser0 = listUsers.size() - 1;
                }
            }

            if (iUser0 < 0) {
                LogDump.e("testandsmileLoadInfo err contents user0");
                return new testandsmileInfo(testandsmileLoadInfoStatus.TAS_LINF_ERR_USER);
            }

            // Local customer number; any failure reading it leaves "", which cannot equal the
            // account's client number since that must parse above 0.
            String sClientNumber = "";
            try {
                CompanyDataSource dataSource = new CompanyDataSource(DbSyncActivity.this, DefaultRepository.getInstance(DbSyncActivity.this));
                dataSource.open();
                CompanyData companyData = dataSource.getCompanyData();
                dataSource.close();

                if (companyData != null) {
                    sClientNumber = companyData.getCustomerNumber();
                }
            } catch (Exception e) {
                // ignore
            }

            // The client number of the first listed user stands for the whole account, not that of
            // the matched user.
            sUserClientNumber = listUsers.get(0)[testandsmileUserFldIndex.TAS_USER_ClientNumber.index];
            LogDump.i("testandsmileLoa  = <" + sUserClientNumber + ">, CompanyCustomerNumber = <" + sClientNumber + ">");

            // A mismatch is accepted for an initial database, which then takes the account's data;
            // otherwise the user is told in an alert and the sync stops with DIFF_CLIENT.
            if (sUserClientNumber.isEmpty() || !sUserClientNumber.equals(sClientNumber)) {
                if (DatabaseActivity.checkIfInitialDB(this)) {
                    LogDump.i("testandsmileLoadInfo err different client - ignored for empty DB");
                }
                else {
                    LogDump.e("testandsmileLoadInfo err different client");
                }

                if (!DatabaseActivity.checkIfInitialDB(this)) {
                    runOnUiThread(new Runnable() {
                        public void run() {

                            final AlertBuilderMod alert = new AlertBuilderMod(DbSyncActivity.this);
                            alert.setMessage(getString(R.string.sync_other_client_user));
                            alert.setCancelable(true);

                            alert.setPositiveButton(getString(R.string.strOK), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    LogDump.i("[OK]");
                                }
                            });

                            mAlertWrapper.start(alert);
                        }
                    });

                    LogDump.e("testandsmileLoadInfo warning different client");
                    return new testandsmileInfo(testandsmileLoadInfoStatus.TAS_LINF_DIFF_CLIENT);
                }
            }

            // The validated user list is saved and the login flag cleared.
            SafetyTestApplication.saveSharedPreferences_listTestAndSmileUsers(this, listUsers);
            SafetyTestApplication.setLoginOK(false);

            // Names are upper-cased to match the upper-cased comparison in the upload selection;
            // an empty section adds a single empty entry, which matches no file.
            for (String sPart : partContent[1].split("\n")) {
                listTestAndSmilePDF.add(sPart.toUpperCase());
            }
            for (String sPart : partContent[2].split("\n")) {
                listTestAndSmileJPG.add(sPart.toUpperCase());
            }

            LogDump.i("testandsmileLoadInfo n.users=" + listUsers.size() + ", listUsers[0]=<" + sUserClientNumber + ">");

            // Only status 200 gives OK; other success codes give ERR_CONN.
            return (responseCode == HttpURLConnection.HTTP_OK)
                    ? new testandsmileInfo(testandsmileLoadInfoStatus.TAS_LINF_OK, sUserClientNumber)
                    : new testandsmileInfo(testandsmileLoadInfoStatus.TAS_LINF_ERR_CONN);
        } catch (Exception e) {
            // The status is read again only for the log; failures here are ignored.
            try {
                int responseCode = ((HttpURLConnection) urlConnection).getResponseCode();
                LogDump.e("testandsmileLoadInfo err statusCode=" + responseCode);

                testandsmileLogErr("testandsmileLoadInfo", urlConnection, responseCode);
            } catch (Exception e2) {
                // ignore
            }

            LogDump.ex("testandsmileLoadInfo", e);
            return new testandsmileInfo(testandsmileLoadInfoStatus.TAS_LINF_ERR_CONN);
        } finally {
            if (urlConnection != null) {
                try {
                    ((HttpURLConnection) urlConnection).disconnect();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }

    /**
     * Checks a login against the stored TestAndSmile users. The first user whose email matches
     * ignoring case decides: an empty stored password gives NO_LOGIN, a failed check ERR_LOGIN. On
     * success the PermissionID picks the permission, an unparsable or out-of-range value giving
     * NONE, and an InspectorID above 1 gives OK_EUP, otherwise OK_PBP. E.g. PermissionID 1 and
     * InspectorID 2 give OK_EUP with ADMIN.
     */
    public static testandsmileUserStatus testandsmileCheckUser(String sEmail, String sPrefix) {

        // Lines of the wrong width are skipped rather than failing the check.
        for (String[] sUser : SafetyTestApplication.getListTestAndSmileUsers()) {
            if (sUser.length == testandsmileUserFldIndex.length) {
                if (sUser[testandsmileUserFldIndex.TAS_USER_ClientEmail.index].toUpperCase().equals(sEmail.toUpperCase())) {

                    if (sUser[testandsmileUserFldIndex.TAS_USER_ClientPassword.index].trim().length() == 0) {
                        return new testandsmileUserStatus(testandsmileUserInspector.TAS_USER_NO_LOGIN);
                    }
                    else if (testandsmileCheckLogin(sEmail, sPrefix, sUser[testandsmileUserFldIndex.TAS_USER_ClientPassword.index])) {

                        int iUserInspectorID = Util.getIntFromString(sUser[testandsmileUserFldIndex.TAS_USER_ClientPermissionID.index], false, -1);

                        testandsmileUserPermission userPerm = testandsmileUserPermission.TAS_USER_PERMISSION_NONE;

                        if (iUserInspectorID >= 0 && iUserInspectorID < testandsmileUserPermission.values().length) {
                            userPerm = testandsmileUserPermission.values()[iUserInspectorID];
                        }

                        if (Util.getIntFromString(sUser[testandsmileUserFldIndex.TAS_USER_ClientInspectorID.index], false, 0) > 1) {
                            return new testandsmileUserStatus(testandsmileUserInspector.TAS_USER_OK_EUP, userPerm);
                        }
                        else {
                            return new testandsmileUserStatus(testandsmileUserInspector.TAS_USER_OK_PBP, userPerm);
                        }
                    }
                    else {
                        return new testandsmileUserStatus(testandsmileUserInspector.TAS_USER_ERR_LOGIN);
                    }
                }
            }
        }

        return new testandsmileUserStatus(testandsmileUserInspector.TAS_USER_NOT_FOUND);
    }

    /**
     * Returns the stored user line whose email equals the trimmed input ignoring case; blank
     * input, or input without "@", returns null.
     */
    public static String[] testandsmileFindUser(String sPMTMEmail) {

        sPMTMEmail = sPMTMEmail.trim();
        if (sPMTMEmail.isEmpty())
            return null;

        boolean isEmail = sPMTMEmail.contains("@");

        for (String[] sUser : SafetyTestApplication.getListTestAndSmileUsers()) {

            if (sUser.length == testandsmileUserFldIndex.length && isEmail) {
                if (sUser[testandsmileUserFldIndex.TAS_USER_ClientEmail.index].toUpperCase().equals(sPMTMEmail.toUpperCase())) {
                    return sUser;
                }
            }
        }

        return null;
    }

    /**
     * The stored value is verified against the key, the upper-cased email and a fixed suffix
     * joined into one string, so the case of the typed email does not matter.
     */
    private static boolean testandsmileCheckLogin(String sEmail, String sKey, String sData) {
        return PasswordStorage.VerifyPassword(sKey + sEmail.toUpperCase() + "1070", sData);
    }

    /**
     * Validates one user line and trims its fields in place, changing the caller's array. It needs
     * exactly 6 fields, a client number above 0, non-empty name and email, and permission and
     * inspector ids of at least 1; the password may be empty. E.g. "12", "A", "a@b", "", "1", "1"
     * passes, while client number "0" fails. The length test comes first, so short arrays are
     * rejected before indexing.
     */
    public static boolean testandsmileCheckUserFields(String[] sFields) {
        for (int i1 = 0; i1 < sFields.length; i1++) {
            sFields[i1] = sFields[i1].trim();
        }


        return (sFields.length == testandsmileUserFldIndex.length) &&
                (Util.getIntFromString(sFields[testandsmileUserFldIndex.TAS_USER_ClientNumber.index], false, 0) > 0) &&
                (sFields[testandsmileUserFldIndex.TAS_USER_ClientName.index].trim().length() > 0) &&
                (sFields[testandsmileUserFldIndex.TAS_USER_ClientEmail.index].trim().length() > 0) &&
                (Util.getIntFromString(sFields[testandsmileUserFldIndex.TAS_USER_ClientPermissionID.index], true, 0) >= 1) &&
                (Util.getIntFromString(sFields[testandsmileUserFldIndex.TAS_USER_ClientInspectorID.index], true, 0) >= 1);
    }

    /**
     * Downloads LoadFile?file=<name> into targetFile, overwriting it, and returns true only when
     * at least one byte arrived and the status is 200; on an exception the partial file is
     * deleted.
     */
    private boolean testandsmileLoadFile(File targetFile) {
        LogDump.i("testandsmileGetFile filename:<" + targetFile.getAbsolutePath() + ">");

        URLConnection urlConnection = null;
        try {
            String sUrl = cloudServiceRootUri + cloudTestAndSmileService + cloudTestAndSmileLoadFile + URLEncoder.encode(targetFile.getName(), UTF8_CHARSET);

            LogDump.i("testandsmileLoadFile sUrl:<" + sUrl + ">");
            urlConnection = new URL(sUrl).openConnection();
            urlConnection.setDoInput(true);
            urlConnection.setRequestProperty(cloudRequestProperty_Cookie, sessionIdTestAndSmile);
            urlConnection.setRequestProperty(cloudRequestProperty_ContentType, cloudRequestProperty_ContentType_OctetStream);
            urlConnection.setRequestProperty(cloudRequestProperty_Customer, sSelCustomer);
            ((HttpURLConnection) urlConnection).setRequestMethod("GET");
            LogDump.i("testandsmileGetFile get stream");

            long returnCode = Util.streamCopy(urlConnection.getInputStream(), new FileOutputStream(targetFile));

            int statusCode = ((HttpURLConnection) urlConnection).getResponseCode();
            testandsmileLogErr("testandsmileGetStatus", urlConnection, statusCode);

            // An empty body fails even with status 200.
            if (returnCode <= 0) {
                LogDump.e("testandsmileGetFile err can't copy stream");
                return false;
            }

            LogDump.i("testandsmileGetFile len=" + returnCode + " statusCode=" + statusCode);
            return (statusCode == HttpURLConnection.HTTP_OK);
        } catch (Exception e) {
            try {
                LogDump.e("testandsmileGetFile err statusCode=" + ((HttpURLConnection) urlConnection).getResponseCode());
            } catch (Exception e2) {
                // ignore
            }

            LogDump.ex("testandsmileGetFile", e);
            targetFile.delete();

            return false;
        } finally {
            if (urlConnection != null) {
                try {
                    ((HttpURLConnection) urlConnection).disconnect();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }

    /**
     * Returns the first value of a header, or "" when the header is absent or its first value is
     * null; the lookup uses the exact key.
     */
    String safeGetHeaderField(Map<String, List<String>> headerFields, String fieldName) {
        String sRet = "";
        if (headerFields.containsKey(fieldName)) {
            sRet = headerFields.get(fieldName).get(0);
            if (sRet == null) {
                LogDump.i("safeGetHeaderField key:<" + fieldName + "> = null");
                return "";
            }
            else {
                LogDump.i("safeGetHeaderField key:<" + fieldName + "> = <" + sRet + ">");
                return sRet;
            }
        }
        else {
            LogDump.i("safeGetHeaderField no key:<" + fieldName + ">");
            return sRet;
        }
    }

    /**
     * Challenge-response login to the other cloud service. A request to $challenge with the user
     * name returns Challenge, Salt and a session cookie; makeDigest hashes the password with both,
     * and a second request to the root sends Basic user:hex-digest with that cookie. The session
     * id is everything after the first "=" of the new Set-Cookie, e.g. "a=b1" gives "b1". A
     * missing value or any exception returns "".
     */
    private String cloudLogin() {
        try {
            String sUrl = cloudServiceRootUri + this.cloudServiceChallenge;

            URLConnection urlConnection = new URL(sUrl).openConnection();
            urlConnection.setRequestProperty(cloudRequestProperty_IxUsername, cloudServiceUserName);
            // The first getHeaderFields call sends the request; the next two read the same
            // response.
            String sChallenge = safeGetHeaderField(urlConnection.getHeaderFields(), cloudHeaderField_Challenge);
            String sSalt = safeGetHeaderField(urlConnection.getHeaderFields(), cloudHeaderField_Salt);
            String sSessionCookie = safeGetHeaderField(urlConnection.getHeaderFields(), cloudHeaderField_SetCookie);
            ((HttpURLConnection) urlConnection).disconnect();

            LogDump.i("cloudLogin challenge:<" + sChallenge + "> salt:<" + sSalt + "> sessionCookie:<" + sSessionCookie + ">");
            // All three values are required; a missing one means the service did not offer a
            // challenge for this user.
            if (sChallenge.isEmpty() || sSalt.isEmpty() || sSessionCookie.isEmpty()) {
                return "";
            }

            // Password, salt and challenge enter the digest as UTF-8 bytes.
            byte dataDigest[] = makeDigest(cloudServicePassw.getBytes(UTF8_CHARSET), sSalt.getBytes(UTF8_CHARSET), sChallenge.getBytes(UTF8_CHARSET));

            URLConnection urlConnection2 = new URL(cloudServiceRootUri).openConnection();
            // NO_WRAP keeps the Base64 value on one line, as a header value must be.
            String sAuthorization = "Basic " + Base64.encodeToString((cloudServiceUserName + ":" + bytesToHex(dataDigest)).getBytes(UTF8_CHARSET), Base64.NO_WRAP);
            urlConnection2.setRequestProperty(cloudRequestProperty_Authorization, sAuthorization);
            urlConnection2.setRequestProperty(cloudRequestProperty_Cookie, sSessionCookie);
            LogDump.i("cloudLogin sAuthorization set");
            String sessionCookie2 = safeGetHeaderField(urlConnection2.getHeaderFields(), cloudHeaderField_SetCookie);
            LogDump.i("cloudLogin sessionCookie2:<" + sessionCookie2 + ">");
            // A cookie without "=" has no session id to take.
            if (sessionCookie2.isEmpty() || (sessionCookie2.indexOf('=') < 0)) {
                return "";
            }

            String ixSessionId = sessionCookie2.substring(sessionCookie2.indexOf('=') + 1);
            LogDump.i("cloudLogin ixSessionId:<" + ixSessionId + ">");

            return ixSessionId;
        } catch (Exception e) {
            final String sEx = e.getMessage();
            LogDump.ex("cloudLogin err ", e);

            runOnUiThread(new Runnable() {
                public void run() {
                    Util.makeLogToast(DbSyncActivity.this, "Err" + sEx, Toast.LENGTH_SHORT).show();
                }
            });

            return "";
        }
    }

    /**
     * Ends the session by sending its cookie to $logout; the status is only logged and errors are
     * ignored.
     */
    private void cloudLogout(String sessionCode) {
        try {
            String sUrl = cloudServiceRootUri + cloudServiceLogout;

            URLConnection urlConnection = new URL(sUrl).openConnection();
            urlConnection.setRequestProperty(this.cloudRequestProperty_Cookie, cloudRequestProperty_CookieSid + sessionCode);

            int returnCode = ((HttpURLConnection) urlConnection).getResponseCode();
            LogDump.i("cloudLogout statusCode=" + returnCode);
        } catch (Exception e) {
            LogDump.ex("cloudLogout err", e);
        }
    }

    /**
     * SHA-1 over the password followed by the salt, the salt being optional, then that 20-byte
     * hash is used as key for the second makeDigest over the challenge. A null password or
     * challenge throws NullPointerException.
     */
    public static byte[] makeDigest(byte[] password, byte[] salt, byte[] challenge)
            throws NoSuchAlgorithmException {
        if (password == null || challenge == null) {
            throw new NullPointerException("Arguments must not be null.");
        }

        // Concatenate the password and salt
        byte[] concat = password;
        // Builds password || salt: the first loop copies the password, the second fills the
        // remaining salt.length bytes.
        if (salt != null) {
            int n = concat.length;
            concat = new byte[password.length + salt.length];

            for (int i = 0; i < n; i++) {
                concat[i] = password[i];
            }

            n = concat.length;
            for (int i = 0; i < n - password.length; i++) {
                concat[password.length + i] = salt[i];
            }
        }

        // Compute the digest
        MessageDigest sha = MessageDigest.getInstance("SHA-1");
        sha.reset();
        sha.update(concat);

        byte[] digest = sha.digest();
        return makeDigest(digest, challenge);
    }

    /**
     * HMAC-SHA1 built by hand: the key (digest) is XORed into a 64-byte block of 0x36 for the
     * inner pass and one of 0x5C for the outer pass. Inner = SHA-1(inner block || random), result
     * = SHA-1(outer block || inner). The key must be at most 64 bytes; a SHA-1 hash has 20. Null
     * arguments throw NullPointerException.
     */
    public static byte[] makeDigest(byte[] digest, byte[] random) throws NoSuchAlgorithmException {
        if (digest == null || random == null) {
            throw new NullPointerException("Arguments must not be null.");
        }

        // Concatenate the digest and random data
        byte[] $o = new byte[64];
        for (int i = 0; i < 64; i++) {
            $o[i] = 0x36;
        }

        byte[] $p = new byte[64];
        for (int i = 0; i < 64; i++) {
            $p[i] = 0x5C;
        }

        // Bytes past the key keep their pad value, the same as zero-padding the key before the
        // XOR.
        for (int j = 0; j < digest.length; j++) {
            $o[j] ^= digest[j];
            $p[j] ^= digest[j];
        }

        // Inner pass input: the 64-byte inner block followed by the challenge bytes.
        byte[] concat = new byte[$o.length + random.length];

        for (int i = 0; i < $o.length; i++) {
            concat[i] = $o[i];
        }

        for (int i = 0; i < random.length; i++) {
            concat[$o.length + i] = random[i];
        }

        MessageDigest sha = MessageDigest.getInstance("SHA-1");
        sha.reset();
        sha.update(concat);
        digest = sha.digest();

        // The outer pass hashes the outer block followed by the 20-byte inner hash.
        concat = new byte[$p.length + digest.length];

        for (int i = 0; i < $p.length; i++) {
            concat[i] = $p[i];
        }

        for (int i = 0; i < digest.length; i++) {
            concat[$p.length + i] = digest[i];
        }

        sha.reset();
        sha.update(concat);
        digest = sha.digest();

        return digest;
    }

    /**
     * Upper-case digits, so the hex text in the Authorization header is upper case.
     */
    private final static char[] hexArray = "0123456789ABCDEF".toCharArray();

    /**
     * Two hex characters per byte, high nibble first; the & 0xFF keeps negative bytes from
     * indexing out of range. E.g. {0x0A, (byte) 0xFF} gives "0AFF".
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Sets cloudRecid. TestAndSmile uses a fixed id. Otherwise the user name must split at "_"
     * into exactly two parts without spaces around either, a 6-character first part and a
     * non-empty second; the id is the first part, "_" and the whole name. E.g. "123456_abc" gives
     * "123456_123456_abc", while "12345_abc", "a_b_c" and "123456_" return false.
     */
    private boolean cloudMakeRecid(boolean isTestAndSmile) {
        if (isTestAndSmile) {
            this.cloudRecid = "testandsmile_sync";
        }
        else {
            String split[] = cloudServiceUserName.split("_");
            if ((split.length != 2) || (split[0].trim().length() != split[0].length()) ||
                    (split[1].trim().length() != split[1].length()) || (split[0].trim().length() != 6) ||
                    (split[1].trim().length() < 1)) {
                return false;
            }

            this.cloudRecid = split[0].trim() + "_" + cloudServiceUserName;
        }
        return true;
    }

    /**
     * Uploads under the fixed upload name "filename.zip" into a fixed field id; true only on
     * status 200.
     */
    private boolean cloudSendFile(String sSessionId, File tmpDbFile) {
        LogDump.i("cloudSendFile filename:<" + tmpDbFile.getAbsolutePath() + ">");

        int returnCode = cloudPostFile(sSessionId, this.cloudRecid, "32829CAE24FEB37070F2A32F2119622F5678945F", "filename.zip", tmpDbFile);
        LogDump.i("cloudSendFile cloudPostFile returnCode=" + returnCode);

        return (returnCode == HttpURLConnection.HTTP_OK);
    }

    /**
     * Streams the file to $upFileResource with recId, fieldGuid and the encoded file name as
     * query, plus the session cookie and octet-stream type. Returns the HTTP status, or -1 when
     * encoding fails, fullStop is set before the body, fewer bytes than the file length are
     * copied, or an exception occurs.
     */
    private int cloudPostFile(String sessionCode, String recId, String fieldGuid, String filename, File tmpDbFile) {

        String urlEnc;
        try {
            urlEnc = "recId=" + recId + "&fieldGuid=" + fieldGuid + "&fileName=" + URLEncoder.encode(filename, "UTF-8");
        } catch (Exception e) {
            LogDump.ex("cloudPostFile encode err", e);
            return -1;
        }

        // fullStop is tested before connecting, after opening the connection and after opening the
        // output stream.
        if (fullStop)
            return -1;

        URLConnection urlConnection = null;
        String sUrl = null;

        try {
            sUrl = this.cloudServiceRootUri + this.cloudServiceUpFileResource + urlEnc;
            LogDump.i("cloudPostFile sUrl:<" + sUrl + ">");

            urlConnection = new URL(sUrl).openConnection();

            if (fullStop)
                return -1;

            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty(cloudRequestProperty_Cookie, cloudRequestProperty_CookieSid + sessionCode);
            urlConnection.setRequestProperty(cloudRequestProperty_ContentType, cloudRequestProperty_ContentType_OctetStream);
            ((HttpURLConnection) urlConnection).setRequestMethod("GET");

            ((HttpURLConnection) urlConnection).setChunkedStreamingMode(-1);

            LogDump.i("cloudPostFile get stream");

            OutputStream out = urlConnection.getOutputStream();
            if (fullStop)
                return -1;

            FileInputStream fileStream = new FileInputStream(tmpDbFile);
            long len = tmpDbFile.length();

            // A short copy returns -1 without reading a status.
            if (Util.streamCopy(fileStream, out) != len) {
                LogDump.e("cloudPostFile streamCopy err");
                return -1;
            }

            int statusCode = ((HttpURLConnection) urlConnection).getResponseCode();

            LogDump.i("cloudPostFile statusCode=" + statusCode);
            return statusCode;

        } catch (Exception e) {
            LogDump.ex("cloudPostFile url err", e);
            return -1;
        } finally {
            if (urlConnection != null) {
                try {
                    ((HttpURLConnection) urlConnection).disconnect();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }

    /**
     * Downloads one file from $upFileResource by recId, fileId and fieldGuid into targetFile.
     * Returns the HTTP status, or -1 when no byte arrived or an exception occurred; on an
     * exception the partial target file is deleted.
     */
    private int cloudGetFile(String sessionCode, String recId, String fileId, String fieldGuid, File targetFile) {

        String urlEnc = "recId=" + recId + "&fileId=" + fileId + "&fieldGuid=" + fieldGuid;
        LogDump.i("cloudGetFile urlEnc:<" + urlEnc + ">");

        URLConnection urlConnection = null;

        try {
            urlConnection = new URL(this.cloudServiceRootUri + this.cloudServiceUpFileResource + urlEnc).openConnection();
            urlConnection.setDoInput(true);
            urlConnection.setRequestProperty(cloudRequestProperty_Cookie, cloudRequestProperty_CookieSid + sessionCode);
            urlConnection.setRequestProperty(cloudRequestProperty_ContentType, cloudRequestProperty_ContentType_OctetStream);
            ((HttpURLConnection) urlConnection).setRequestMethod("GET");
            LogDump.i("cloudGetFile get stream");

            long returnCode = Util.streamCopy(urlConnection.getInputStream(), new FileOutputStream(targetFile));

            // An empty body counts as failure before the status is read.
            if (returnCode <= 0) {
                LogDump.e("cloudGetFile err can't copy stream");
                return -1;
            }

            int statusCode = ((HttpURLConnection) urlConnection).getResponseCode();

            LogDump.i("cloudGetFile len=" + returnCode + " statusCode=" + statusCode);
            return statusCode;
        } catch (Exception e) {
            LogDump.ex("cloudGetFile", e);
            targetFile.delete();

            return -1;
        } finally {
            if (urlConnection != null) {
                try {
                    ((HttpURLConnection) urlConnection).disconnect();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }

    /**
     * Polls the record list every 2 seconds until the entry for cloudRecid reports status "fertig"
     * with a non-empty file id, then returns that id. It returns "" on fullStop, after 20 minutes,
     * on an interrupted sleep or on any request or parse error. Each round shows the elapsed time.
     */
    private String cloudGetFileguid(String sessionCode) {
        LogDump.i("cloudGetFileguid");

        long timer1 = System.currentTimeMillis();
        Date dateStart = Util.getDateNow(true);

        String status = "-";
        String fileguidback = "";
        String plid = "";

        // The loop ends as soon as the last parsed status equals "fertig"; the final check below
        // also requires the matching LID and a file id.
        while (!fullStop && !status.equals("fertig") &&
                ((System.currentTimeMillis() - timer1) < (MAX_SYNC_TIME_MINUTES * 1000 * 60))){

            try {       // 2 sec per shot
                Thread.sleep(2 * 1000);
            } catch (Exception e) {
                LogDump.ex("cloudGetFileguid err interrupted ex:", e);
                return "";
            }

            URLConnection urlConnection = null;

            try {
                urlConnection = new URL(this.cloudServiceRootUri + cloudEntityType).openConnection();
                urlConnection.setRequestProperty(cloudRequestProperty_Cookie, cloudRequestProperty_CookieSid + sessionCode);
                ((HttpURLConnection) urlConnection).setRequestMethod("GET");
                LogDump.i("cloudGetFileguid get stream");

                // The whole answer is read into one string first, so the parser works on a
                // complete document.
                InputStream readStream = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader readBuffer = new BufferedReader(new InputStreamReader(readStream));
                StringBuilder strBuffer = new StringBuilder();
                String line;

                while ((line = readBuffer.readLine()) != null) {
                    strBuffer.append(line);
                }

                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);

                XmlPullParser xpp = factory.newPullParser();
                xpp.setInput(new StringReader(strBuffer.toString()));

                int eventType = xpp.getEventType();
                String value = "";
                boolean done = false;

                // Text events store their content in value, and each field end tag takes whatever
                // text came last; e.g. <LID>123456_x</LID> sets plid to "123456_x" at the LID end
                // tag.
                while (eventType != XmlPullParser.END_DOCUMENT && !done) {
                    String tag = xpp.getName();

                    switch(eventType) {
                        // start of the XML document
                        case XmlPullParser.START_DOCUMENT:
                            break;

                        // text of the XML document ( ie., between <tag> and </tag> )
                        case XmlPullParser.TEXT:
                            value = xpp.getText();
                            break;

                        // end of an XML tag
                        case XmlPullParser.END_TAG:

                            // At the end of each entry, a matching LID with a file id stops
                            // parsing with these values; any other entry clears all three, so
                            // values never carry from one entry into the next.
                            if (tag.equals("entry")) {
                                if (plid.equals(cloudRecid) && (fileguidback.length() > 0)) {
                                    done = true;
                                }
                                else {
                                    status = "";
                                    fileguidback = "";
                                    plid = "";
                                }
                            }
                            else if (tag.equals("STR_FILEGUIDBACK")) {
                                LogDump.i("cloudGetFileguid fileguidback=<" + value + ">");
                                fileguidback = value;
                            }
                            else if (tag.equals("STR_STATUS")) {
                                LogDump.i("cloudGetFileguid status=<" + value + ">");
                                status = value;
                            }
                            else if (tag.equals("LID")) {
                                LogDump.i("cloudGetFileguid LID=<" + value + ">");
                                plid = value;
                            }
                            break;
                    }

                    eventType = xpp.next();
                }

                String txtDiff = Util.makeDateDiffStr(dateStart);

                setProgressMessage(getString(R.string.sync_wait_server) + " (" + txtDiff + ")");
            } catch (Exception e) {
                LogDump.ex("cloudGetFileguid err ex:", e);
                return "";
            } finally {
                if (urlConnection != null) {
                    try {
                        ((HttpURLConnection) urlConnection).disconnect();
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }
        }

        // Success needs all three conditions from the last parsed entry; a timeout or stop with a
        // partial match returns "".
        if (status.equals("fertig") && (fileguidback.length() > 0) && plid.equals(this.cloudRecid)) {
            LogDump.i("cloudGetFileguid OK");
            return fileguidback;
        }

        LogDump.e("cloudGetFileguid failed");
        return "";
    }

    /**
     * Runs one sync off the UI thread and returns its messages: a successful list holds the result
     * text, possibly after a delete warning, and a failure list starts with "#". An exception
     * cancels the task, so onCancelled handles it instead of onPostExecute.
     */
    private class MakeRequestTask extends AsyncTask<Void, Void, List<String> > {
        private Drive mService = null;
        private Exception mLastError = null;
        private String sLastErr = "";

        /**
         * A Drive client is built only when neither SMB nor cloud mode is on; the SMB and cloud
         * paths leave mService null and do not reach the Drive calls.
         */
        public MakeRequestTask(GoogleAccountCredential credential) {
            LogDump.i("MakeRequestTask");
            if (!SafetyTestApplication.getSynchRemdirON() && !SafetyTestApplication.getSynchCloudON()) {

                HttpTransport transport = AndroidHttp.newCompatibleTransport();
                JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();
                mService = new com.google.api.services.drive.Drive.Builder(
                        transport, jsonFactory, credential)
                        .setApplicationName(getString(R.string.app_name))
                        .build();
            }
        }

        /**
         * Background task to call Drive API.
         * @param params no parameters needed for this task.
         */
        @Override
        protected List<String>  doInBackground(Void... params) {
            LogDump.i("doInBackground()");
            Date dateStart = Util.getDateNow(true);
            // Per-run state is reset here: the activation key, listRunning and stopZipFiles.
            sTestAndSmileActivationKey = "";

            String sCancel = getString(R.string.operationCanceled);
            List<String> listRet = new ArrayList<>();
            listRunning = true;
            stopZipFiles = false;

            try {
                setProgressMessage(getString(R.string.sync_send_file));

                // Each step is followed by a fullStop test; a stop returns the canceled text, and
                // every exit clears listRunning first.
                if (fullStop) {
                    listRunning = false;
                    return makeErrRet(sCancel); // ERR: fullStop set
                }

                boolean isTestAndSmile = false;
                String sUserClientNumber = null;

                // Non-cloud path, shared by SMB and Drive: the helper methods below choose the
                // backend from the SMB flag.
                if (!SafetyTestApplication.getSynchCloudON()) {
                    LogDump.i("do remote/gdrive");

                    // sLastErr is set before each step so the catch block below reports the step
                    // that threw.
                    sLastErr = getString(R.string.sync_no_dst_folder);
                    // The tablet uploads into Drive/TabletToPC and waits for the reply in
                    // Drive/PCToTablet; for SMB these paths sit under the configured share, for
                    // Drive they are resolved folder by folder.
                    String fDstId = getFolderId("Drive" + File.separator + "TabletToPC");
                    if (fDstId == null) {
                        listRunning = false;
                        return makeErrRet(sLastErr); // ERR: fDst=null
                    }

                    sLastErr = getString(R.string.sync_no_src_folder);
                    String fSrcId = getFolderId("Drive" + File.separator + "PCToTablet");
                    if (fSrcId == null) {
                        listRunning = false;
                        return makeErrRet(sLastErr); // ERR: fSrc=null
                    }

                    if (fullStop) {
                        listRunning = false;
                        return makeErrRet(sCancel); // ERR: fullStop set
                    }

                    // With a selected customer both sides move into a subfolder named after the
                    // customer number, created when missing.
                    if (!sSelCustomer.isEmpty()) {

                        sLastErr = getString(R.string.sync_no_dst_folder);
                        String fDstSubId = getFolderId("Drive" + File.separator + "TabletToPC" + File.separator + sSelCustomer);

                        if (fDstSubId == null) {
                            sLastErr = getString(R.string.sync_cant_send);
                            // The created destination subfolder's id replaces the parent id
                            // directly.
                            fDstId = createRemoteFolder(fDstId, sSelCustomer);

                            if (fDstId == null) {
                                listRunning = false;
                                return makeErrRet(sLastErr); // ERR: fDstSub=null
                            }
                        }
                        else {
                            fDstId = fDstSubId;
                        }

                        sLastErr = getString(R.string.sync_no_src_folder);
                        String fSrcSubId = getFolderId("Drive" + File.separator + "PCToTablet" + File.separator + sSelCustomer);

                        if (fSrcSubId == null) {
                            sLastErr = getString(R.string.sync_cant_send);
                            // The source subfolder is created under the PCToTablet folder and then
                            // used for the reply search.
                            fSrcSubId = createRemoteFolder(fSrcId, DbSyncActivity.this.sSelCustomer);

                            if (fSrcSubId == null) {
                                listRunning = false;
                                return makeErrRet(sLastErr); // ERR: fSrcSub=null
                            }
                        }

                        fSrcId = fSrcSubId;
                    }

                    if (fullStop) {
                        listRunning = false;
                        return makeErrRet(sCancel); // ERR: fullStop set
                    }

                    sLastErr = getString(R.string.sync_cant_send);
                    // Upload of the exported file under syncFilesName into the destination folder.
                    if (!sendFileToFolder(fDstId)) {
                        listRunning = false;
                        return makeErrRet(sLastErr); // ERR: sendFileToFolder=false
                    }

                    if (fullStop) {
                        listRunning = false;
                        return makeErrRet(sCancel); // ERR: fullStop set
                    }

                    // In registration mode the local name file is removed once uploaded; a failed
                    // delete is ignored.
                    if (sRegisteringName != null) {
                        try {
                            File downloadDir = new File(Util.getDirectoryDocuments("Sync"), syncFilesNameLocal);

                            if (downloadDir.exists() && !downloadDir.delete()) {
                                LogDump.e("register file del2 ERR ignored"); // ignored
                            }
                        } catch (Exception e) {
                            LogDump.ex("register file del2 ERR ignored", e);
                        }
                    }

                    setProgressMessage(getString(R.string.sync_wait_server));

                    String fId = "";

                    sLastErr = getString(R.string.sync_cant_find);
                    Date dateStartTest = Util.getDateNow(true);

                    // Polls for the reply: findFileInFolder returns an id when found, "" while
                    // absent and null on error. Each round waits up to 2 seconds on readFileWait,
                    // woken early when fullStop changes; this loop has no time limit of its own
                    // and ends only on a find, an error or a stop.
                    dumpFindFileInFolderN = -2;
                    while ((fId = findFileInFolder(fSrcId)) != null && fId.isEmpty()) {
                        synchronized (readFileWait) {
                            try {
                                readFileWait.wait(2 * 1000);

                                String txtDiff = Util.makeDateDiffStr(dateStartTest);
                                setProgressMessage(getString(R.string.sync_wait_server) + " (" + txtDiff + ")"); // 2sec
                            } catch (InterruptedException e) {
                                // ignore
                            }
                        }

                        if (fullStop) {
                            listRunning = false;
                            return makeErrRet(sCancel); // ERR: fullStop set
                        }
                    }

                    // null from the search means an error, not a missing file.
                    if (fId == null) {
                        listRunning = false;
                        return makeErrRet(sLastErr); // ERR: fId=null
                    }

                    if (fullStop) {
                        listRunning = false;
                        return makeErrRet(sCancel); // ERR: fullStop set
                    }

                    setProgressMessage(getString(R.string.sync_read_file));
                    sLastErr = getString(R.string.sync_cant_read);
                    // The reply is written to syncFilesNameLocal in Documents/Sync, then removed
                    // from the remote folder.
                    if (!readFileFromId(fId)) {
                        listRunning = false;
                        return makeErrRet(sLastErr); // ERR: readFileFromId=false
                    }

                    setProgressMessage(getString(R.string.sync_del_file));
                    listRet = new ArrayList<>();

                    sLastErr = getString(R.string.sync_cant_remove);
                    // A failed remote delete is reported but does not stop the sync; its text
                    // lands in listRet ahead of the success text.
                    if (!deleteFileId(fId)) {
                        listRet.add(sLastErr); // ERR: deleteFileId=false - w/o return (exec sync)
                    }
                }
                else {
                    // cloud service
                    File tmpDbFile = null;
                    // Cloud path: either the TestAndSmile service or the other challenge-response
                    // service, as decided by testandsmileDetectUsing.
                    LogDump.i("do syncCloud cloudServiceRootUri:<" + cloudServiceRootUri + "> cloudServiceUserName:<" + cloudServiceUserName + ">");

                    // Registration works only over SMB or Drive.
                    if (sRegisteringName != null) {
                        LogDump.e("syncCloud err ill registering mode");
                        sLastErr = getString(R.string.sync_cant_register_cloud);
                        listRunning = false;
                        return makeErrRet(sLastErr); // ERR: ill registering mode
                    }

                    // The settings are read again here and checked by the same rule as in
                    // doActionPLAY.
                    cloudServiceRootUri = SafetyTestApplication.getSynchCloudURL().trim();
                    cloudServiceUserName = SafetyTestApplication.getSynchCloudUSER().trim();
                    cloudServicePassw = SafetyTestApplication.getSynchCloudPASS().trim();

                    if (cloudServiceRootUri.isEmpty() || cloudServiceUserName.isEmpty() || cloudServicePassw.isEmpty()
                        || cloudServiceRootUri.contains(" ") || cloudServiceUserName.contains(" ")
                        || cloudServicePassw.contains(" ")) {
                        LogDump.e("syncCloud err params");
                        sLastErr = getString(R.string.sync_err_logon);
                        listRunning = false;
                        return makeErrRet(sLastErr); // ERR: params
                    }

                    // File.separator is "/" on Android, so endpoint names can be appended to the
                    // root after this.
                    if (!cloudServiceRootUri.endsWith(File.separator)) {
                        cloudServiceRootUri += File.separator;
                    }

                    // testandsmileDetectUsing returns -1 = no connection / 0 = no login (or service) / 1 = SafetyTest service
                    int ret = testandsmileDetectUsing();
                    // Without a connection the sync stops; a reachable server that is not the
                    // service continues on the other cloud path unless TestAndSmile mode demands
                    // the service.
                    if (ret < 0) {
                        LogDump.e("syncCloud err can't connect to server");
                        sLastErr = getString(R.string.sync_connect_err);
                        listRunning = false;
                        return makeErrRet(sLastErr); // ERR: service not found
                    }

                    isTestAndSmile = (ret > 0);

                    if (SafetyTestApplication.isTestAndSmileMode()) {
                        if (!isTestAndSmile) {
                            LogDump.e("syncCloud err not a portal server");
                            sLastErr = getString(R.string.sync_connect_err);
                            listRunning = false;
                            return makeErrRet(sLastErr); // ERR: not a portal server
                        }
                    }

                    // Only TestAndSmile can target a selected customer.
                    if (!sSelCustomer.isEmpty() && !isTestAndSmile) {
                        LogDump.e("syncCloud err can't do a SelCustomer");
                        sLastErr = getString(R.string.sync_cant_selected_cust_cloud);
                        listRunning = false;
                        return makeErrRet(sLastErr); // ERR: can't do a SelCustomer
                    }

                    if (!cloudMakeRecid(isTestAndSmile)) {
                        LogDump.e("syncCloud err makeCloudRecid");
                        sLastErr = getString(R.string.sync_cant_send);
                        listRunning = false;
                        return makeErrRet(sLastErr); // ERR: illegal CloudRecid
                    }

                    // The exported file is renamed to <cloudRecid>.sqlite3 in the same folder,
                    // giving the zip entry and the unzipped reply a known name; TestAndSmile uses
                    // "testandsmile_sync.sqlite3" zipped into "testandsmile_sync.zip". Leftovers
                    // from an earlier run are deleted first, and a failed delete stops the run.
                    File tmpDbFileOld = new File(dbExpFName[0]);
                    String parentName = tmpDbFileOld.getParent();

                    tmpDbFile = new File(tmpDbFileOld.getParent(), cloudRecid + ".sqlite3");
                    if (tmpDbFile.exists() && !tmpDbFile.delete()) {
                        LogDump.e("syncCloud err delete temp DB <" + tmpDbFile.getAbsolutePath() + ">");
                        sLastErr = getString(R.string.sync_cant_send);
                        listRunning = false;
                        return makeErrRet(sLastErr); // ERR: delete temp DB
                    }

                    if (!tmpDbFileOld.renameTo(tmpDbFile)) {
                        LogDump.e("syncCloud err rename temp DB <" + tmpDbFileOld.getAbsolutePath() + "> to <" + tmpDbFile.getAbsolutePath() + ">");
                        sLastErr = getString(R.string.sync_cant_send);
                        listRunning = false;
                        return makeErrRet(sLastErr); // ERR: rename temp DB
                    }

                    File tmpDbFileZip = new File(parentName, cloudRecid + ".zip");
                    if (tmpDbFileZip.exists() && !tmpDbFileZip.delete()) {
                        LogDump.e("syncCloud err delete ZIP 1 <" + tmpDbFileZip.getAbsolutePath() + ">");
                        sLastErr = getString(R.string.sync_cant_send);
                        listRunning = false;
                        return makeErrRet(sLastErr); // ERR: delete ZIP 1
                    }

                    if (isTestAndSmile) {
                        // Login uses the cookie from detection; a refused login stops with the
                        // logon error.
                        if (!testandsmileLogin()) {
                            sLastErr = getString(R.string.sync_err_logon);
                            listRunning = false;
                            return makeErrRet(sLastErr); // ERR: testandsmileLogin
                        }

                        if (fullStop) {
                            testandsmileLogout();
                            listRunning = false;
                            return makeErrRet(sCancel); // ERR: fullStop set
                        }

                        setProgressMessage(getString(R.string.sync_read_info));
                        // GetInfo must succeed before any upload; its status picks the message:
                        // wrong user, aborted for a different client, or unreadable info.
                        testandsmileInfo userInfo = testandsmileLoadInfo();
                        if (!userInfo.status.equals(testandsmileLoadInfoStatus.TAS_LINF_OK)) {
                            LogDump.e("sync err testandsmileLoadInfo = " + userInfo.status);

                            if (userInfo.status.equals(testandsmileLoadInfoStatus.TAS_LINF_ERR_USER))
                                sLastErr = getString(R.string.sync_wrong_user); // ERR: testandsmileGetInfo
                            else if (userInfo.status.equals(testandsmileLoadInfoStatus.TAS_LINF_DIFF_CLIENT))
                                sLastErr = getString(R.string.errAborted); // ERR: different client
                            else
                                sLastErr = getString(R.string.sync_cant_read_info); // ERR: testandsmileGetInfo

                            testandsmileLogout();
                            listRunning = false;
                            return makeErrRet(sLastErr);
                        }
                        // Kept for LoadSyncDB, which writes it into the imported company record.
                        sUserClientNumber = userInfo.sUserClientNumber;

                        if (fullStop) {
                            testandsmileLogout();
                            listRunning = false;
                            return makeErrRet(sCancel); // ERR: fullStop set
                        }

                        // listFiles and listFileDirs are parallel: entry i of one gives the folder
                        // inside the zip for entry i of the other, "" for the database, "Reports"
                        // for PDFs and "Pictures" for JPGs.
                        List<File> listFiles = new ArrayList<>();
                        List<String> listFileDirs = new ArrayList<>();
                        long fileSizes, sizePDF, sizeJPG;

                        listFiles.add(tmpDbFile);
                        listFileDirs.add("");
                        sizePDF = sizeJPG = 0;
                        int numPDF = 0;
                        int numJPG = 0;

                        File targetReportDir = new File(Util.getReportDirectoryPath());
                        File[] fileListPDF = targetReportDir.listFiles(new FilenameFilter() {
                            public boolean accept(File dir, String name) {
                                return name.toUpperCase().endsWith(".PDF");
                            }
                        });
                        // PDFs and JPGs are included when their file-name date lies within the
                        // last 3 months and the server did not already list them; files without a
                        // date in the name are skipped.
                        Date storeDate = DateUtils.addMonths(new Date(), -3); // last 3 months
                        long minDatePDF = storeDate.getTime();

                        for (File file : fileListPDF) {
                            if (listTestAndSmilePDF.contains(file.getName().toUpperCase())) // already sent
                                continue;

                            Date fileDate = Util.getDateFromFileName(file.getName());
                            if (fileDate != null) {
                                if (fileDate.getTime() >= minDatePDF) {
                                    listFiles.add(file);
                                    listFileDirs.add("Reports");
                                    sizePDF += file.length();
                                    numPDF++;

                                }
                            }
                        }

                        File targetPictureDir = new File(Util.getPicturesDirectoryPath());
                        File[] fileListJPG = targetPictureDir.listFiles(new FilenameFilter() {
                            public boolean accept(File dir, String name) {
                                return name.toUpperCase().endsWith(".JPG");
                            }
                        });

                        for (File file : fileListJPG) {
                            if (listTestAndSmileJPG.contains(file.getName().toUpperCase())) // already sent
                                continue;

                            Date fileDate = Util.getDateFromFileName(file.getName());
                            if (fileDate != null) {
                                if (fileDate.getTime() >= minDatePDF) {
                                    listFiles.add(file);
                                    listFileDirs.add("Pictures");
                                    sizeJPG += file.length();
                                    numJPG++;
                                }
                            }
                        }

                        LogDump.i("syncCloud making zip PDF_num=" + numPDF + " (size=" + sizePDF + "), JPG_num=" + numJPG + " (size=" + sizeJPG + ")");
                        final int MAX_FILE_SIZE = 250 * 1000 * 1000;

                        // MAX_FILE_SIZE is 250,000,000 bytes; e.g. 200,000,000 bytes of PDFs plus
                        // 60,000,000 of JPGs exceed it, so the zip holds the database alone and a
                        // toast tells the user.
                        if ((sizePDF + sizeJPG) > MAX_FILE_SIZE) {
                            // send only the database if the reports and pictures are too big
                            listFiles.clear();
                            listFileDirs.clear();
                            listFiles.add(tmpDbFile);
                            listFileDirs.add("");

                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Util.makeLogToast(DbSyncActivity.this, getString(R.string.sync_pdf_too_big), Toast.LENGTH_LONG).show();
                                }
                            });
                        }

                        // The callback lets Cancel stop the zip; on failure the database file gets
                        // its exported name back.
                        if (!Util.zipFiles(tmpDbFileZip, listFiles, listFileDirs, new Util.myZipFilesCallback() {
                            public boolean onCallback() {
                                return !stopZipFiles;
                            }
                        })) {
                            tmpDbFile.renameTo(tmpDbFileOld);
                            LogDump.e("syncCloud err making zip <" + tmpDbFile.getAbsolutePath() + ">");
                            sLastErr = getString(R.string.sync_file_too_big);
                            listRunning = false;
                            return makeErrRet(sLastErr); // ERR: make zip
                        }

                        // The finished zip may be at most 300,000,000 bytes.
                        final int MAX_DST_SIZE = 300 * 1000 * 1000;
                        fileSizes = tmpDbFileZip.length();

                        if (fileSizes > MAX_DST_SIZE) {
                            tmpDbFile.renameTo(tmpDbFileOld);
                            LogDump.e("syncCloud err zip too big " + fileSizes + " > " + MAX_DST_SIZE);
                            sLastErr = getString(R.string.sync_cant_send);
                            listRunning = false;
                            return makeErrRet(sLastErr); // ERR: zip too big
                        }

                        // The local zip is deleted right after the upload and its path reused for
                        // the reply, since GetStatus and LoadFile use only its name; the run
                        // continues only when both the upload and the delete succeeded.
                        boolean isFileSent = testandsmileSendFile(tmpDbFileZip);
                        boolean isZipDeleted = tmpDbFileZip.delete();
                        if (!isZipDeleted) {
                            LogDump.e("sync testandsmile err delete ZIP 2 <" + tmpDbFileZip.getAbsolutePath() + ">");
                        }

                        if (isZipDeleted && isFileSent) {

                            setProgressMessage(getString(R.string.sync_wait_server));

                            // Order: wait for the server to finish processing, download the reply
                            // into the zip path, then log out.
                            if (!testandsmileGetStatus(tmpDbFileZip)) {
                                LogDump.e("sync testandsmile err getting file stat");
                                sLastErr = getString(R.string.sync_cant_read);
                                testandsmileLogout();
                                listRunning = false;
                                return makeErrRet(sLastErr); // ERR: testandsmile File Read
                            }

                            if (fullStop) {
                                testandsmileLogout();
                                listRunning = false;
                                return makeErrRet(sCancel); // ERR: fullStop set
                            }

                            setProgressMessage(getString(R.string.sync_read_file));

                            boolean isFileLoaded = testandsmileLoadFile(tmpDbFileZip);
                            if (!isFileLoaded) {
                                LogDump.e("sync err testandsmileGetFile");
                                sLastErr = getString(R.string.sync_cant_read);
                                testandsmileLogout();
                                listRunning = false;
                                return makeErrRet(sLastErr); // ERR: testandsmileLoadFile
                            }

                            testandsmileLogout();

                            if (fullStop) {
                                listRunning = false;
                                return makeErrRet(sCancel); // ERR: fullStop set
                            }

                            // The previous local sync file is removed so the unzipped database can
                            // take its name.
                            File targetDbFile = new File(Util.getDirectoryDocuments("Sync"), syncFilesNameLocal);
                            if (targetDbFile.exists() && !targetDbFile.delete()) {
                                LogDump.e("syncCloud err del targetDbFile");
                                sLastErr = getString(R.string.sync_cant_read);
                                listRunning = false;
                                return makeErrRet(sLastErr); // ERR: delete targetDbFile
                            }

                            // The Logo, Inspectors and EuP folders under Sync and the signatures
                            // folder are emptied, and stale Sync_temp_ folders in Documents are
                            // removed, before the new content is unpacked.
                            String targetSyncPath = targetDbFile.getParent();
                            Util.deleteRecursive(new File(targetSyncPath + "/Logo"), true);
                            Util.deleteRecursive(new File(targetSyncPath + "/Inspectors"), true);
                            Util.deleteRecursive(new File(targetSyncPath + "/EuP"), true);
                            Util.deleteRecursive(Util.getSignaturesDirectory(DbSyncActivity.this), false);

                            String targetDocPath = Util.getDirectoryDocumentsPath(null);
                            File[] directories = new File(targetDocPath).listFiles(new FilenameFilter() {
                                public boolean accept(File dir, String name) {
                                    return dir.isDirectory() && name.toUpperCase().startsWith("Sync_temp_".toUpperCase());
                                }
                            });

                            if (directories != null) {
                                for (File dir : directories) {
                                    Util.deleteRecursive(dir, true);
                                }
                            }

                            // Fresh temporary folder named Sync_temp_ plus a yyyy_MM_dd_HH_mm_ss
                            // timestamp; the EuP group state is switched off until new definitions
                            // are read.
                            targetDocPath = Util.getDirectoryDocumentsPath("Sync_temp_" + (new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(Util.getDateNow(true))));
                            EupDevGroupSelActivity.currEupDevGroupStatus = EupDevGroupSelActivity.EupDevGroupStatus.NGS_OFF;

                            File targetDbFileTmp = new File(targetDocPath, tmpDbFile.getName());
                            targetDbFileTmp.delete();
                            List<String> listUnzipFiles = null;

                            // Unpacks all entries into the temp folder; the database must appear
                            // there under the same <cloudRecid>.sqlite3 name that was uploaded.
                            listUnzipFiles = Util.unzipFiles(tmpDbFileZip, targetDocPath, "", true, new Util.myZipFilesCallback() {
                                public boolean onCallback() {
                                    return !stopZipFiles;
                                }
                            });

                            tmpDbFileZip.delete();
                            // From here on each failure removes the temp folder before returning.
                            if ((listUnzipFiles == null) || (listUnzipFiles.size() < 1) || !targetDbFileTmp.exists()) {
                                LogDump.e("syncCloud err unzip <" + targetDbFile.getAbsolutePath() + " from <" + tmpDbFileZip.getAbsolutePath() + ">");
                                sLastErr = getString(R.string.sync_cant_read);
                                listRunning = false;

                                Util.deleteRecursive(new File(targetDocPath), true);

                                return makeErrRet(sLastErr); // ERR: unzip
                            }

                            // The database moves from the temp folder to the local sync name that
                            // LoadSyncDB reads.
                            if (!targetDbFileTmp.renameTo(targetDbFile)) {
                                targetDbFileTmp.delete();

                                LogDump.e("syncCloud err unzip <" + targetDbFile.getAbsolutePath() + " from <" + tmpDbFileZip.getAbsolutePath() + ">");
                                sLastErr = getString(R.string.sync_cant_read);
                                listRunning = false;

                                Util.deleteRecursive(new File(targetDocPath), true);

                                return makeErrRet(sLastErr); // ERR: rename unzipped DB
                            }

                            // A logo in the reply is optional; when present it must move to the
                            // logo folder.
                            File targetLogoFile = new File(targetDocPath + "/Logo", "logo.png");
                            if (targetLogoFile.exists()) {
                                if (!Util.moveFile(targetLogoFile.getAbsolutePath(), new File(Util.getLogoDirectory(), "logo.png").getAbsolutePath())) {
                                    LogDump.e("syncCloud err move file: " + targetLogoFile.getAbsolutePath());
                                    sLastErr = getString(R.string.sync_cant_read);
                                    listRunning = false;

                                    Util.deleteRecursive(new File(targetDocPath), true);

                                    return makeErrRet(sLastErr); // ERR: move targetLogoFile
                                }
                            }

                            // Signature images are moved with a "signature_" prefix, e.g. "A.png"
                            // becomes "signature_A.png".
                            String targetSigPath = targetDocPath + "/Inspectors/Signatures";
                            File[] signaturesFiles = new File(targetSigPath).listFiles(new FilenameFilter() {
                                public boolean accept(File dir, String name) {
                                    return name.toUpperCase().endsWith(".PNG");
                                }
                            });

                            if (signaturesFiles != null) {
                                for (File sigFile : signaturesFiles) {
                                    String newSigName = "signature_" + sigFile.getName();
                                    if (!Util.moveFile(sigFile.getAbsolutePath(), new File(Util.getSignaturesDirectory(DbSyncActivity.this), newSigName).getAbsolutePath())) {
                                        LogDump.e("syncCloud err move file: " + targetLogoFile.getAbsolutePath());
                                        sLastErr = getString(R.string.sync_cant_read);
                                        listRunning = false;

                                        Util.deleteRecursive(new File(targetDocPath), true);

                                        return makeErrRet(sLastErr); // ERR: move signature file
                                    }
                                }
                            }

                            // clear old EuP definitions
                            Util.deleteRecursive(Util.getEupDirectory(), false);
                            // Old EuP definitions were removed just above; eup.def and PNG files
                            // from the reply replace them, and when any arrived the no-tech groups
                            // are reloaded. If such groups are allowed but the status is not ON
                            // afterwards, the run fails.
                            String targetEupPath = targetDocPath + "/EuP";
                            Util.getEupDirectoryPath();

                            File[] eupFiles = new File(targetEupPath).listFiles(new FilenameFilter() {
                                public boolean accept(File dir, String name) {
                                    return name.equalsIgnoreCase("eup.def") || name.toUpperCase().endsWith(".PNG");
                                }
                            });

                            if ((eupFiles != null) && (eupFiles.length > 0)) {
                                for (File helpFile : eupFiles) {
                                    if (!Util.moveFile(helpFile.getAbsolutePath(), new File(Util.getEupDirectory(), helpFile.getName()).getAbsolutePath())) {
                                        LogDump.e("syncCloud err move file: " + targetLogoFile.getAbsolutePath());
                                        sLastErr = getString(R.string.sync_cant_read);
                                        listRunning = false;

                                        Util.deleteRecursive(new File(targetDocPath), true);

                                        return makeErrRet(sLastErr); // ERR: move EuP file
                                    }
                                }

                                SafetyTestApplication.resetNotechGroups();
                                if (SafetyTestApplication.allowNotechGroups()) {
                                    SafetyTestApplication.readFinalNotechGroups();

                                    if (EupDevGroupSelActivity.currEupDevGroupStatus != EupDevGroupSelActivity.EupDevGroupStatus.NGS_ON) {
                                        EupDevGroupSelActivity.currEupDevGroupStatus = EupDevGroupSelActivity.EupDevGroupStatus.NGS_OFF;
                                        targetDbFileTmp.delete();
                                        LogDump.e("syncCloud err readFinalNotechGroups");
                                        sLastErr = getString(R.string.sync_cant_read);
                                        listRunning = false;

                                        Util.deleteRecursive(new File(targetDocPath), true);

                                        return makeErrRet(sLastErr); // ERR: readFinalNotechGroups
                                    }
                                } else {
                                    LogDump.i("syncCloud ok however no EuP-activation for EuP contents");
                                }
                            }

                            // The temp folder is removed once its content has been moved.
                            Util.deleteRecursive(new File(targetDocPath), true);

                        // ---------- testandsmile end ---------------
                        } else {
                            LogDump.e("sync testandsmile err send file");
                            sLastErr = getString(R.string.sync_cant_send);
                            testandsmileLogout();
                            listRunning = false;
                            return makeErrRet(sLastErr); // ERR: testandsmile Send File
                        }
                    }
                    else {
                        // Other cloud service: only the database is zipped, without a cancel
                        // callback.
                        if (!Util.zipFiles(tmpDbFileZip, Arrays.asList(tmpDbFile), null, null)) {
                            tmpDbFile.renameTo(tmpDbFileOld);
                            LogDump.e("syncCloud err making zip <" + tmpDbFile.getAbsolutePath() + ">");
                            sLastErr = getString(R.string.sync_cant_send);
                            listRunning = false;
                            return makeErrRet(sLastErr); // ERR: make zip
                        }

                        // Login happens after zipping; an empty session id means failure.
                        String sSessionId = cloudLogin();

                        if (sSessionId.isEmpty()) {
                            sLastErr = getString(R.string.sync_err_logon);
                            listRunning = false;
                            return makeErrRet(sLastErr); // ERR: login
                        }

                        if (fullStop) {
                            cloudLogout(sSessionId);
                            listRunning = false;
                            return makeErrRet(sCancel); // ERR: fullStop set
                        }

                        // As on the TestAndSmile path, the zip is deleted after the upload and the
                        // run continues only when both upload and delete succeeded.
                        boolean isFileSent = cloudSendFile(sSessionId, tmpDbFileZip);
                        boolean isZipDeleted = tmpDbFileZip.delete();
                        if (!isZipDeleted) {
                            LogDump.e("syncCloud err delete ZIP 2 <" + tmpDbFileZip.getAbsolutePath() + ">");
                        }

                        if (isZipDeleted && isFileSent) {

                            if (fullStop) {
                                cloudLogout(sSessionId);
                                listRunning = false;
                                return makeErrRet(sCancel); // ERR: fullStop set
                            }

                            setProgressMessage(getString(R.string.sync_wait_server));

                            // Waits for the server's answer file id for this record.
                            String filegBack = cloudGetFileguid(sSessionId);
                            LogDump.i("syncCloud fileguidback:<" + filegBack + ">");

                            if (filegBack.length() <= 0) {
                                LogDump.e("syncCloud err getting fileguidback");
                                sLastErr = getString(R.string.sync_cant_read);
                                cloudLogout(sSessionId);
                                listRunning = false;
                                return makeErrRet(sLastErr); // ERR: fileguidback
                            }

                            if (fullStop) {
                                cloudLogout(sSessionId);
                                listRunning = false;
                                return makeErrRet(sCancel); // ERR: fullStop set
                            }

                            setProgressMessage(getString(R.string.sync_read_file));

                            // The reply is downloaded into the zip path under a fixed field id;
                            // only status 200 continues.
                            int returnCode = cloudGetFile(sSessionId, cloudRecid, filegBack, "8FD37F078AD31436368F77D55ECF1EA44A093FD1", tmpDbFileZip);
                            LogDump.i("syncCloud cloudGetFile returnCode=" + returnCode);
                            if (returnCode != HttpURLConnection.HTTP_OK)
                            {
                                LogDump.e("syncCloud err cloudGetFile");
                                sLastErr = getString(R.string.sync_cant_read);
                                cloudLogout(sSessionId);
                                listRunning = false;
                                return makeErrRet(sLastErr); // ERR: cloudGetFile
                            }

                            // The session is closed before the local file work, which needs no
                            // server.
                            cloudLogout(sSessionId);

                            if (fullStop) {
                                listRunning = false;
                                return makeErrRet(sCancel); // ERR: fullStop set
                            }

                            File targetDbFile = new File(Util.getDirectoryDocuments("Sync"), syncFilesNameLocal);
                            if (targetDbFile.exists() && !targetDbFile.delete()) {
                                LogDump.e("syncCloud err del targetDbFile");
                                sLastErr = getString(R.string.sync_cant_read);
                                listRunning = false;
                                return makeErrRet(sLastErr); // ERR: delete targetDbFile
                            }

                            // Only the entry named like the uploaded database is extracted into
                            // Documents/Sync; exactly one extracted file is required before it is
                            // renamed to the local sync name.
                            File targetDbFileTmp = new File(targetDbFile.getParent(), tmpDbFile.getName());
                            List<String> listUnzipFiles = Util.unzipFiles(tmpDbFileZip, targetDbFileTmp.getParent(), targetDbFileTmp.getName(), false, new Util.myZipFilesCallback() {
                                public boolean onCallback() {
                                    return !stopZipFiles;
                                }
                            });

                            tmpDbFileZip.delete();

                            if (listUnzipFiles.size() != 1) {
                                LogDump.e("syncCloud err unzip <" + targetDbFile.getAbsolutePath() + " from <" + tmpDbFileZip.getAbsolutePath() + ">");
                                sLastErr = getString(R.string.sync_cant_read);
                                listRunning = false;
                                return makeErrRet(sLastErr); // ERR: unzip
                            }

                            if (!targetDbFileTmp.renameTo(targetDbFile)) {
                                targetDbFileTmp.delete();
                                LogDump.e("syncCloud err unzip <" + targetDbFile.getAbsolutePath() + " from <" + tmpDbFileZip.getAbsolutePath() + ">");
                                sLastErr = getString(R.string.sync_cant_read);
                                listRunning = false;
                                return makeErrRet(sLastErr); // ERR: rename unzipped DB
                            }
                        }
                        else {
                            LogDump.e("syncCloud err send file");
                            sLastErr = getString(R.string.sync_cant_send);
                            cloudLogout(sSessionId);
                            listRunning = false;
                            return makeErrRet(sLastErr); // ERR: sendFile
                        }
                    }

                    LogDump.i("syncCloud file read OK");
                }

                // Shared ending for every path: registration stores the name, a sync imports the
                // file.
                if (fullStop) {
                    listRunning = false;
                    return makeErrRet(sCancel); // ERR: fullStop set
                }

                // Registration success: the local name file is removed with errors ignored, the
                // name is stored as registered, and no database import happens.
                if (sRegisteringName != null) {
                    try {
                        File downloadDir = new File(Util.getDirectoryDocuments("Sync"), syncFilesNameLocal);

                        if (downloadDir.exists() && !downloadDir.delete()) {
                            LogDump.e("register file purge ERR ignored"); // ignored
                        }
                    } catch (Exception e) {
                        LogDump.ex("register file purge ERR ignored", e);
                    }

                    SafetyTestApplication.setRegisteredName(DbSyncActivity.this, sRegisteringName);
                    finishedOK = true;
                    sDiffOK = Util.makeDateDiffStr(dateStart);
                    listRet.add(getString(R.string.sync_regOK) + " (in " + sDiffOK + ").");
                    listRunning = false;
                    return listRet;
                }

                setProgressMessage(getString(R.string.sync_load_db));
                sLastErr = getString(R.string.sync_cant_load_db);
                // isTestAndSmile selects the client-number handling in LoadSyncDB.
                if (LoadSyncDB(isTestAndSmile, sUserClientNumber)) {
                    finishedOK = true;
                    sDiffOK = Util.makeDateDiffStr(dateStart);
                    listRet.add(getString(R.string.sync_OK) + " (in " + sDiffOK + ").");
                    listRunning = false;
                    return listRet;
                }

                listRunning = false;
                return makeErrRet(sLastErr); // ERR: LoadSyncDB
            } catch (final Exception e) {
                mLastError = e;
                LogDump.ex("doInBackground [" + sLastErr + "] ex:", e);
                cancel(true);

                listRunning = false;
                return makeErrRet(sLastErr); // ERR: any Exception
            }
        }

        /**
         * Failure result: "#" marks it for onPostExecute, followed by the message.
         */
        private List<String> makeErrRet(String txt) {
            return new ArrayList<String>(Arrays.asList("#", txt));
        }

        /**
         * Case-insensitive suffix match of a bare file name against full paths; e.g. "/x/R1.pdf"
         * matches "r1.PDF", and so does "/x/AR1.pdf". A null list gives false.
         */
        private boolean findFilenameInlistOfStrings(List<String> list, String findName) {
            if (list == null)
                return false;

            findName = findName.toUpperCase();
            for (String locFilename : list) {
                if (locFilename.toUpperCase().endsWith(findName)) // locFilename = full path / findName = filename
                    return true;
            }

            return false;
        }

        /**
         * Same suffix match against the absolute paths of a file array.
         */
        private boolean findFilenameInFilesArray(File[] fileList, String findName) {
            if (fileList == null)
                return false;

            findName = findName.toUpperCase();
            for (File file : fileList) {
                String locFilename = file.getAbsolutePath();
                if (locFilename.toUpperCase().endsWith(findName)) // locFilename = full path / findName = filename
                    return true;
            }

            return false;
        }

        /**
         * @return true = success - in all other cases (fullStop or error) - return false
         */
        private boolean sendFileToFolder(String sFolderId) throws IOException {
            // SMB writes under syncFilesName + ".tmp" and renames when complete; Drive creates the
            // file under the .tmp name and then renames it, so the partner does not see a partial
            // file under the final name.
            LogDump.i("sendFileToFolder(" + sFolderId + "), name=<" + syncFilesName + ">, using exported_db=<" + dbExpFName[0] + ">");

            File fp = new File(dbExpFName[0]);
            syncFilesLen = fp.length();

            // The exported file must be 1 to 1,000,000,000 bytes; otherwise this ends the
            // connection itself and returns false.
            if ((syncFilesLen < 1) || (syncFilesLen > (1000 * 1000000))) {
                endConnection(false, getString(R.string.sync_cant_send) + " (L=" + syncFilesLen + ")"); // ERR
                return false;
            }

            if (SafetyTestApplication.getSynchRemdirON()) {

                SmbFile smbFile = null;

                try {
                    // Empty domain, user or password settings are passed to the NTLM
                    // authentication as null.
                    String UserDomain = (SafetyTestApplication.getSynchRemdirDOMAIN().length() > 0) ? SafetyTestApplication.getSynchRemdirDOMAIN() : null;
                    String UserName = (SafetyTestApplication.getSynchRemdirUSER(false).length() > 0) ? SafetyTestApplication.getSynchRemdirUSER(false) : null;
                    String Password = (SafetyTestApplication.getSynchRemdirPASS(false).length() > 0) ? SafetyTestApplication.getSynchRemdirPASS(false) : null;

                    NtlmPasswordAuthentication auth = new NtlmPasswordAuthentication(UserDomain, UserName, Password);

                    String SmbPath = sFolderId + File.separator + syncFilesName;
                    SmbFile smbFile2 = new SmbFile(SmbPath, auth);

                    String tmpSmbPath = sFolderId + File.separator + syncFilesName + ".tmp";
                    smbFile = new SmbFile(tmpSmbPath, auth);

                    SmbFileOutputStream out = new SmbFileOutputStream(smbFile);

                    File tmpDbFile = new File(dbExpFName[0]);
                    FileInputStream fis = new FileInputStream(tmpDbFile);

                    try {
                        byte[] bytes = new byte[256 * 1024];
                        int c;
                        long len = 0;

                        // 256 KiB blocks; the loop stops early on fullStop, and the .tmp file is
                        // then deleted instead of renamed.
                        while (!fullStop && (c = fis.read(bytes, 0, bytes.length)) > 0) {
                            out.write(bytes, 0, c);
                            len += c;
                        }

                        fis.close();
                        out.close();

                        if (!fullStop) {
                            smbFile.renameTo(smbFile2);
                            LogDump.i("sendFileToFolder OK n=" + len);
                            return true;
                        }

                        LogDump.i("sendFileToFolder fullStop");
                    }
                    catch (Exception e2) {
                        LogDump.ex("sendFileToFolder err: ", e2);
                        fis.close();
                        // On a write error the streams are closed and the .tmp file deleted below;
                        // a stop seen during the error returns at once without that delete.
                        if (out.isOpen())
                            out.close();

                        if (fullStop)
                            return false;
                    }
                } catch (Exception e) {
                    LogDump.ex("sendFileToFolder err: ", e);
                    return false;
                }

                // Reached after a stop or a write error; the partly written .tmp file is removed,
                // errors ignored.
                try {
                    smbFile.delete();
                } catch (Exception e) {
                    // ignore
                }

                return false;
            }
            else {

                // The cloud path does not use these helpers; reaching one in cloud mode returns
                // failure.
                if (SafetyTestApplication.getSynchCloudON()) {
                    LogDump.e("sendFileToFolder err illegal cloud call");
                    return false;
                }

                // upload under a temporary name, then rename
                String tmpName = syncFilesName + ".tmp";
                // Drive: create with metadata and content under the .tmp name, then update only
                // the name to syncFilesName.
                com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
                fileMetadata.setName(tmpName);
                fileMetadata.setMimeType("application/octet-stream");
                fileMetadata.setParents(Collections.singletonList(sFolderId));

                File tmpDbFile = new File(dbExpFName[0]);
                FileContent mediaContent = new FileContent("application/octet-stream", tmpDbFile);
                com.google.api.services.drive.model.File file;

                try {
                    file = mService.files().create(fileMetadata, mediaContent)
                            .setFields("id")
                            .execute();

                    if (file == null) {
                        LogDump.i("sendFileToFolder=null");
                        return false;
                    }

                    String fileId = file.getId();

                    com.google.api.services.drive.model.File fileMetadata2 = new com.google.api.services.drive.model.File();
                    fileMetadata2.setName(syncFilesName);

                    com.google.api.services.drive.model.File file2 = mService.files().update(fileId, fileMetadata2)
                            .setFields("id")
                            .execute();

                    if (file2 == null) {
                        LogDump.i("sendFileToFolder rename=null");
                        return false;
                    }

                } catch (Exception e) {
                    LogDump.ex("sendFileToFolder ex:", e);
                    return false;
                }

                LogDump.i("sendFileToFolder OK n=" + mediaContent.getLength());
                return true;
            }
        }

        /**
         * Creates sSubFolder inside sFolderId and returns the new folder's id: the SMB path for
         * SMB, the Drive file id for Drive; null on failure.
         */
        private String createRemoteFolder(String sFolderId, String sSubFolder) {
            LogDump.i("createRemoteFolder(sFolderId='" + sFolderId + "', sSubFolder='" + sSubFolder + "')");

            if (SafetyTestApplication.getSynchRemdirON()) {
                String SmbPath = null;

                try {
                    String UserDomain = (SafetyTestApplication.getSynchRemdirDOMAIN().length() > 0) ? SafetyTestApplication.getSynchRemdirDOMAIN() : null;
                    String UserName = (SafetyTestApplication.getSynchRemdirUSER(false).length() > 0) ? SafetyTestApplication.getSynchRemdirUSER(false) : null;
                    String Password = (SafetyTestApplication.getSynchRemdirPASS(false).length() > 0) ? SafetyTestApplication.getSynchRemdirPASS(false) : null;

                    NtlmPasswordAuthentication auth = new NtlmPasswordAuthentication(UserDomain, UserName, Password);

                    // For SMB the id is the path itself, returned once mkdir has not thrown.
                    SmbPath = sFolderId + File.separator + sSubFolder;
                    SmbFile smbFile = new SmbFile(SmbPath, auth);
                    smbFile.mkdir();

                    LogDump.i("createRemoteFolder OK <" + SmbPath + ">");
                    return SmbPath;
                } catch (Exception e) {
                    LogDump.ex("createRemoteFolder err: ", e);
                    return null;
                }
            } else {

                if (SafetyTestApplication.getSynchCloudON()) {
                    LogDump.e("sendFileToFolder err illegal cloud call");
                    return null;
                }

                com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
                fileMetadata.setName(sSubFolder);
                fileMetadata.setMimeType("application/vnd.google-apps.folder");
                fileMetadata.setParents(Collections.singletonList(sFolderId));

                com.google.api.services.drive.model.File file;
                try {
                    file = mService.files().create(fileMetadata)
                            .setFields("id")
                            .execute();

                    if (file == null) {
                        LogDump.i("createRemoteFolder=null");
                        return null;
                    }
                } catch (Exception e) {
                    LogDump.ex("createRemoteFolder ex:", e);
                    return null;
                }

                LogDump.i("createRemoteFolder OK ID=" + file.getId());
                return file.getId();
            }
        }

        /**
         * @return null in case of error (anyway)
         */
        private String findFileInFolder(String sFolderId) {
            // Returns the reply's id, or "" while it is missing: for SMB the full smb path, which
            // readFileFromId and deleteFileId accept as id; for Drive the id of the first
            // non-trashed file with that exact name in the folder.
            if (dumpFindFileInFolderN == -2) {
                LogDump.i("findFileInFolder(sFolderId=" + sFolderId + ")");
            }

            if (SafetyTestApplication.getSynchRemdirON()) {

                SmbFile smbFile = null;

                String SmbPath = sFolderId + File.separator + syncFilesName;

                try {
                    String UserDomain = (SafetyTestApplication.getSynchRemdirDOMAIN().length() > 0) ? SafetyTestApplication.getSynchRemdirDOMAIN() : null;
                    String UserName = (SafetyTestApplication.getSynchRemdirUSER(false).length() > 0) ? SafetyTestApplication.getSynchRemdirUSER(false) : null;
                    String Password = (SafetyTestApplication.getSynchRemdirPASS(false).length() > 0) ? SafetyTestApplication.getSynchRemdirPASS(false) : null;

                    NtlmPasswordAuthentication auth = new NtlmPasswordAuthentication(UserDomain, UserName, Password);

                    smbFile = new SmbFile(SmbPath, auth);

                    if (smbFile.exists()) {
                        LogDump.i("findFileInFolder OK fName=<" + SmbPath + ")");
                        return SmbPath;
                    }
                } catch (Exception e) {
                    LogDump.ex("findFileInFolder err: ", e);
                    return null;
                }

                return "";
            } else {

                if (SafetyTestApplication.getSynchCloudON()) {
                    LogDump.e("sendFileToFolder err illegal cloud call");
                    return null;
                }

                com.google.api.services.drive.model.File file;
                List<com.google.api.services.drive.model.File> files = new ArrayList<>();
                // Drive query: non-trashed file named exactly syncFilesName whose parents include
                // the folder id.
                String newName = "trashed=false and name='" + syncFilesName + "' and '" + sFolderId + "' in parents";

                if (dumpFindFileInFolderN == -2) {
                    LogDump.i("findFileInFolder setQ=<" + newName + ">");
                }

                FileList result;
                try {
                    result = mService.files().list()
                            .setQ(newName)
                            .setFields("files(id,name,owners,parents),nextPageToken")
                            .execute();

                    if (result == null) {
                        LogDump.i("findFileInFolder=null");
                        return null;
                    }
                } catch (Exception e) {
                    LogDump.ex("findFileInFolder ex:", e);
                    return null;
                }

                files = result.getFiles();

                // dumpFindFileInFolderN keeps repeated polls from logging the same count again.
                int newcount = (files == null) ? -1 : files.size();
                if (newcount != dumpFindFileInFolderN) {
                    dumpFindFileInFolderN = newcount;
                    LogDump.i("findFileInFolder " + ((files == null) ? "null" : "n=" + files.size()));
                }

                if (files != null) {
                    if (files.size() > 0) {
                        file = files.get(0);
                        String sFId = file.getId();
                        LogDump.i("findFileInFolder OK Name=<" + files.get(0).getName() + "> Id=" + sFId);
                        return sFId;
                    }
                    return "";
                }

                return null;
            }
        }

        /**
         * @return true = success
         * @throws IOException if there is a connection or file not found problem (with message)
         */
        private boolean readFileFromId(String fId) throws IOException {
            // Any old local file is deleted first, and a failure ends the connection from here.
            // SMB copies in 256 KiB blocks and returns false when fullStop cut the copy short;
            // Drive downloads the media stream through Util.copyFile.
            LogDump.i("readFileFromId(fileId=" + fId + "), name=<" + syncFilesName + "> to local <" + syncFilesNameLocal + ">");
            File downloadDir = new File(Util.getDirectoryDocuments("Sync"), syncFilesNameLocal);

            try {
                if (downloadDir.exists() && !downloadDir.delete()) {
                    endConnection(false, getString(R.string.sync_cant_read) + " (DEL)"); // ERR: del file
                    return false;
                }
            } catch (Exception e) {
                endConnection(false, getString(R.string.sync_cant_read) + e); // ERR: del file
                return false;
            }

            if (SafetyTestApplication.getSynchRemdirON()) {

                SmbFile smbFile = null;
                FileOutputStream out = null;

                try {
                    String UserDomain = (SafetyTestApplication.getSynchRemdirDOMAIN().length() > 0) ? SafetyTestApplication.getSynchRemdirDOMAIN() : null;
                    String UserName = (SafetyTestApplication.getSynchRemdirUSER(false).length() > 0) ? SafetyTestApplication.getSynchRemdirUSER(false) : null;
                    String Password = (SafetyTestApplication.getSynchRemdirPASS(false).length() > 0) ? SafetyTestApplication.getSynchRemdirPASS(false) : null;

                    NtlmPasswordAuthentication auth = new NtlmPasswordAuthentication(UserDomain, UserName, Password);

                    smbFile = new SmbFile(fId, auth);
                    SmbFileInputStream smbFileIn = new SmbFileInputStream(smbFile);

                    out = new FileOutputStream(downloadDir);
                    long len = 0;

                    try {
                        byte[] bytes = new byte[256 * 1024];
                        int c;

                        // The copy loop stops on fullStop; the streams are closed in finally
                        // either way.
                        while (!fullStop && (c = smbFileIn.read(bytes, 0, bytes.length)) > 0) {
                            out.write(bytes, 0, c);
                            len += c;
                        }
                    }
                    finally {
                        out.close();
                        smbFileIn.close();
                    }

                    LogDump.i("readFileFromId " + (fullStop ? "STOP at" : "OK") + " n=" + len);
                    return !fullStop;

                } catch (Exception e) {
                    LogDump.ex("readFileFromId err: ", e);
                    return false;
                }
            } else {

                if (SafetyTestApplication.getSynchCloudON()) {
                    LogDump.e("sendFileToFolder err illegal cloud call");
                    return false;
                }

                InputStream in = mService.files().get(fId).executeMediaAsInputStream();
                LogDump.i("readFileFromId start Util.copyFile ....");
                syncFilesLen = 0;
                boolean cpRet = Util.copyFile(in, "", downloadDir.getAbsolutePath(), syncFilesLen, null);
                LogDump.i("... readFileFromId end Util.copyFile");
                if (!cpRet) {
                    endConnection(false, getString(R.string.sync_cant_read) + " (COPY)"); // ERR: copy
                    return false;
                }
            }

            LogDump.i("readFileFromId OK");
            return true;
        }

        /**
         * @return true = success
         */
        private boolean deleteFileId(String fId) {
            // Removes the reply from the remote folder: SMB deletes the file at the path, Drive
            // deletes by id. In cloud mode only an error is logged and the result is still true.
            LogDump.i("deleteFileId(fileId=" + fId + ")");

            if (SafetyTestApplication.getSynchRemdirON()) {

                SmbFile smbFile;

                try {
                    String UserDomain = (SafetyTestApplication.getSynchRemdirDOMAIN().length() > 0) ? SafetyTestApplication.getSynchRemdirDOMAIN() : null;
                    String UserName = (SafetyTestApplication.getSynchRemdirUSER(false).length() > 0) ? SafetyTestApplication.getSynchRemdirUSER(false) : null;
                    String Password = (SafetyTestApplication.getSynchRemdirPASS(false).length() > 0) ? SafetyTestApplication.getSynchRemdirPASS(false) : null;

                    NtlmPasswordAuthentication auth = new NtlmPasswordAuthentication(UserDomain, UserName, Password);

                    smbFile = new SmbFile(fId, auth);
                    smbFile.delete();
                }
                catch (Exception e) {
                    LogDump.ex("deleteFileId err: ", e);
                    return false;
                }
            } else {

                if (SafetyTestApplication.getSynchCloudON()) {
                    LogDump.e("sendFileToFolder err illegal cloud call");
                }
                else {
                    try {
                        mService.files().delete(fId).execute();
                    } catch (IOException e) {
                        LogDump.ex("deleteFileId ex:", e);
                        return false;
                    }
                }
            }

            LogDump.i("deleteFileId OK");
            return true;
        }

        /**
         * @return null in case of error
         * @throws IOException if there is a connection or file not found problem (with message)
         */
        private String getFolderId(String sFolder) throws IOException {
            // Top-level lookup with no parent folder.
            return getFolderId(sFolder, null);
        }

        /**
         * @return null in case of error
         * @throws IOException if there is a connection or file not found problem (with message)
         */
        private String getFolderId(String sFolder, String sParent) throws IOException {
            LogDump.i("getFolderId(folderName='" + sFolder + "', parentID='" + ((sParent == null) ? "null" : sParent) + "')");

            if (SafetyTestApplication.getSynchRemdirON()) {

                String sRet = "";
                String sFolderName = sFolder;

                try {
                    sFolder = SafetyTestApplication.getSynchRemdirDIR();
                    LogDump.i("RemdirDIR='" + sFolder + "'");

                    while (sFolder.startsWith(File.separator) || sFolder.startsWith(" "))
                        sFolder = sFolder.substring(1);

                    while (sFolder.endsWith(File.separator) || sFolder.endsWith(" "))
                        sFolder = sFolder.substring(0, sFolder.length() - 1);

                    if (sFolder.isEmpty()) {
                        LogDump.i("sFolder = empty string");
                        return null;
                    }

                    if (sFolder.startsWith("//")) {
                        sFolder = sFolder.substring(2);
                    }

                    if (!sFolder.startsWith("smb://")) {
                        sFolder = "smb://" + sFolder;
                    }

                    if (!sFolder.endsWith(File.separator)) {
                        sFolder = sFolder + File.separator;
                    }

                    sFolder = sFolder + sFolderName;
                    LogDump.i("full path = '" + sFolder + "'");

                    String UserDomain = (SafetyTestApplication.getSynchRemdirDOMAIN().length() > 0) ? SafetyTestApplication.getSynchRemdirDOMAIN() : null;
                    String UserName = (SafetyTestApplication.getSynchRemdirUSER(false).length() > 0) ? SafetyTestApplication.getSynchRemdirUSER(false) : null;
                    String Password = (SafetyTestApplication.getSynchRemdirPASS(false).length() > 0) ? SafetyTestApplication.getSynchRemdirPASS(false) : null;

                    NtlmPasswordAuthentication auth = new NtlmPasswordAuthentication(UserDomain, UserName, Password);

                    SmbFile smbFile = new SmbFile(sFolder, auth);

                    if (!smbFile.exists() || !smbFile.isDirectory()) {
                        LogDump.i("getFolderId=null");
                        return null;
                    }
                } catch (SmbAuthException e) {
                    LogDump.ex("getFolderId logon err: ", e);
                    // An authentication error appends the logon text to the current error message.
                    sLastErr += ("\n" + getString(R.string.sync_err_logon));
                    return null;
                } catch (Exception e) {
                    LogDump.ex("getFolderId err: ", e);
                    return null;
                }

                LogDump.i("getFolderId name=<" + sFolder + ">");
                sRet = sFolder;
                return sRet;
            } else {

                if (SafetyTestApplication.getSynchCloudON()) {
                    LogDump.e("sendFileToFolder err illegal cloud call");
                    return null;
                }

                com.google.api.services.drive.model.File file;
                List<com.google.api.services.drive.model.File> files = new ArrayList<>();
                String fFind = sFolder;
                String fNext = null;

                // Split at the first separator only; the remainder is resolved by the recursive
                // call below.
                int ip = fFind.indexOf(File.separator);
                if (ip > 0) {
                    fNext = fFind.substring(ip + 1);
                    fFind = fFind.substring(0, ip);
                }

                String newName = "mimeType='application/vnd.google-apps.folder' and trashed=false and name='" + fFind + "'";
                if (sParent != null)
                    newName += " and '" + sParent + "' in parents";

                LogDump.i("getFolderId setQ=<" + newName + ">");
                FileList result;
                try {
                    result = mService.files().list()
                            .setQ(newName)
                            .execute();
                    if (result == null) {
                        LogDump.i("getFolderId=null");
                        return null;
                    }
                } catch (Exception e) {
                    LogDump.ex("getFolderId ex:", e);
                    // A Drive authorization error is rethrown so the task's catch cancels it and
                    // onCancelled can start the authorization request; other errors give null.
                    if (e instanceof UserRecoverableAuthIOException) {
                        throw e;
                    } else
                        return null;
                }

                files = result.getFiles();

                LogDump.i("getFolderId " + ((files == null) ? "null" : "n=" + files.size()));
                if ((files != null) && (files.size() > 0)) {
                    file = files.get(0);
                    String sFId = file.getId();
                    LogDump.i("getFolderId name=<" + files.get(0).getName() + "> id=" + sFId);
                    // The first match is used when several folders share the name.
                    if (fNext != null)
                        return getFolderId(fNext, sFId);
                    else
                        return sFId;
                }

                return null;
            }
        }

        /**
         * Shows the dialog built in doActionPLAY.
         */
        @Override
        protected void onPreExecute() {
            LogDump.i("onPreExecute()");
            if (mProgressDialog != null) {
                mProgressDialog.show();
            }
        }

        /**
         * A first entry "#" means failure with the remaining lines as detail; any other list is
         * success text. Both go to endConnection joined by line breaks, and an empty or null list
         * counts as failure.
         */
        @Override
        protected void onPostExecute(List<String> output) {
            LogDump.i("onPostExecute()");
            if (mProgressDialog != null) {
                mProgressDialog.hide();
            }

            if (output == null || output.size() == 0) {
                LogDump.e("onPostExecute no output text");
                endConnection(false, "");
            } else {
                if (output.size() == 1) {
                    LogDump.e("onPostExecute <" + output.get(0) + ">");
                }
                else if (output.size() > 1) {
                    LogDump.e("onPostExecute <" + output.get(0) + "> <" + output.get(1) + ">");
                }

                if (output.get(0).equals("#")) {
                    output.remove(0);

                    if (output.size() == 0) {
                        endConnection(false, "");
                    }
                    else {
                        endConnection(false, TextUtils.join("\n", output));
                    }
                }
                else {
                    endConnection(true, TextUtils.join("\n", output));
                }
            }
        }

        /**
         * Runs after an exception in doInBackground. A Play Services error shows the fix-up
         * dialog; a Drive authorization error explains it and on OK starts the authorization
         * activity, whose result retries the request. The run then ends as failed with sLastErr.
         */
        @Override
        protected void onCancelled() {
            LogDump.i("onCancelled()");
            // Any zip still running on the worker stops at its next callback.
            stopZipFiles = true;

            if (mProgressDialog != null) {
                mProgressDialog.hide();
            }

            if (mLastError != null) {
                LogDump.i("onCancelled mLastError=" + mLastError);

                if (mLastError instanceof GooglePlayServicesAvailabilityIOException) {
                    LogDump.i("onCancelled mLastError=" + mLastError);
                    showGooglePlayServicesAvailabilityErrorDialog(
                            ((GooglePlayServicesAvailabilityIOException) mLastError)
                                    .getConnectionStatusCode());
                } else if (mLastError instanceof UserRecoverableAuthIOException) {
                    LogDump.i("onCancelled UserRecoverableAuthIOException");

                    final AlertBuilderMod alert = new AlertBuilderMod(DbSyncActivity.this);
                    alert.setMessage(getString(R.string.sync_permission_drive));

                    alert.setPositiveButton(getString(R.string.strOK), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            LogDump.i("[OK]");
                            startActivityForResult(
                                    ((UserRecoverableAuthIOException) mLastError).getIntent(),
                                    REQUEST_AUTHORIZATION);
                        }
                    });

                    mAlertWrapper.start(alert);
                }
            }

            endConnection(false, sLastErr);
        }
    }

}
