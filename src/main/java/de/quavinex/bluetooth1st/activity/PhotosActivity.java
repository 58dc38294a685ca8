/*
 * Lists the photos of the current test and adds new ones through the system camera. onCreate takes
 * the photo list from the application state and shows it through the adapter, and on a fresh start
 * opens the camera at once. openCamera calls SavePhoto before capture and launches the camera with
 * a FileProvider URI for the temp file. onActivityResult calls SavePhoto again to store the
 * capture and rebuilds the adapter. The list, adapter and list view are static and shared between
 * onCreate and the result callback.
 */
package de.quavinex.bluetooth1st.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.adapter.PhotosListAdapter;
import de.quavinex.bluetooth1st.list_items.UIItemsDimensions;
import de.quavinex.bluetooth1st.util.AlertWrapper;
import de.quavinex.bluetooth1st.util.Constants;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.SavePhoto;
import de.quavinex.bluetooth1st.util.SizeAdjuster;
import de.quavinex.bluetooth1st.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class PhotosActivity extends FullScreenActivity {
    private static final UIItemsDimensions dim = SafetyTestApplication.getUiItemsDimensions();
    private static final AlertWrapper mAlertWrapper = new AlertWrapper();
    /**
     * Taken from the application state in onCreate and passed to both SavePhotoUri calls and to
     * the adapter.
     */
    private static ArrayList<String> listOfPictures;
    private static PhotosListAdapter adapter;
    private static ListView lv1;
    /**
     * Set from the "photoUseTestDate" extra; when true, the saved photo receives the test start
     * date instead of null.
     */
    private static boolean useTestDate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogDump.i("=== onCreate " + ((savedInstanceState == null) ? "NEW" : "reopen"));
        if (checkCrash()) {
            finish();
            return;
        }
        alertWrapperInit(this, mAlertWrapper);
        setContentView(R.layout.activity_photos);
        adjustItems();
        lv1 = (ListView) findViewById(R.id.photo_list);
        listOfPictures = SafetyTestApplication.getPhotosActivityListOfPictures();
        adapter = new PhotosListAdapter(this, listOfPictures);
        lv1.setAdapter(adapter);
        useTestDate = getIntent().getBooleanExtra("photoUseTestDate", false);
        ImageButton button_camera = (ImageButton) findViewById(R.id.button_camera);
        button_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogDump.i("[CAMERA]");
                openCamera();
            }
        });
        // Opens the camera automatically only on a fresh start, so a recreated activity does not
        // launch it a second time.
        if (savedInstanceState == null)
            openCamera();
    }

    private void openCamera() {
        // Records the last step reached so that the exception log shows where the attempt failed.
        int errStep = 0;
        try {
            File imageTempFile;
            SavePhoto.SavePhotoUri_RET saveRet;
            String filePrefix = SafetyTestApplication.getLastCustomerNumber() + "-" + SafetyTestApplication.getLastIDNumber() + "-";
            // The pre-capture call, with the flag true. ERR_MAX stops with the too-many-pictures
            // toast; any other non-OK result, or a missing temp file, stops with the save-error
            // toast.
            saveRet = SavePhoto.SavePhotoUri(this, listOfPictures, 500, true, filePrefix, null);
            errStep = 1;
            if (saveRet == SavePhoto.SavePhotoUri_RET.SavePhotoUri_ERR_MAX) {
                LogDump.e("PhotosActivity err too many photos");
                Util.makeLogToast(this, getString(R.string.tooManyPictures), Toast.LENGTH_SHORT).show();
                return;
            }
            errStep = 2;
            imageTempFile = SavePhoto.getPhotoTempFile();
            if (saveRet != SavePhoto.SavePhotoUri_RET.SavePhotoUri_OK || imageTempFile == null) {
                LogDump.e("PhotosActivity err io err");
                Util.makeLogToast(this, getString(R.string.errorSavingPhoto), Toast.LENGTH_SHORT).show();
                return;
            }
            errStep = 3;
            Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            errStep = 4;
            // The authority must match a FileProvider declared for the app, or getUriForFile
            // throws and the catch reports step 4.
            Uri tempUri = FileProvider.getUriForFile(this, "de.quavinex.bluetooth1st.sft.provider", imageTempFile);
            errStep = 5;
            // The camera writes the picture to this URI, so onActivityResult does not need the
            // returned data intent.
            intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
            errStep = 6;
            startActivityForResult(intentCamera, Constants.IMAGE_CAPTURE);
        } catch (Exception e) {
            LogDump.ex("openCamera errStep=" + errStep, e);
            Util.makeLogToast(this, getString(R.string.errorSavingPhoto) + " CAM", Toast.LENGTH_SHORT).show();
        }
    }

    private void adjustItems() {
        View listView = findViewById(R.id.photo_list);
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) listView.getLayoutParams();
        // Scales the list height with the schema height; for example, a schema height twice the
        // base gives 2 * 680 = 1360 pixels.
        param.height = dim.getSchemaHeight() * 680 / Constants.BASE_SCHEME_HEIGHT;
        listView.setLayoutParams(param);

        SizeAdjuster.adjustTextSize(this, R.id.customer_settings_top_panel_name, 40);
        String title = getIntent().getStringExtra("title");
        if (title != null) ((TextView) findViewById(R.id.customer_settings_top_panel_name)).setText(title);
        SizeAdjuster.adjustImageSize(this, R.id.button_camera, R.drawable.button_camera);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        int errStep = 0;
        try {
            LogDump.i("onActivityResult PhotosActivity entry");
            super.onActivityResult(requestCode, resultCode, data);
            errStep = 1;
            if (requestCode == Constants.IMAGE_CAPTURE) {
                // A cancelled capture leaves the list and the view unchanged.
                if (resultCode != Activity.RESULT_OK) {
                    LogDump.i("onActivityResult PhotosActivity IMAGE_CAPTURE Canceled " + resultCode);
                    return;
                }
                LogDump.i("onActivityResult PhotosActivity IMAGE_CAPTURE OK");
                Date date = useTestDate ? SafetyTestApplication.getTestStartDate() : null;
                errStep = 2;
                String filePrefix = SafetyTestApplication.getLastCustomerNumber() + "-" + SafetyTestApplication.getLastIDNumber() + "-";
                // The post-capture call, with the flag false, passes the optional test date; only
                // an OK result refreshes the list.
                SavePhoto.SavePhotoUri_RET saveRet = SavePhoto.SavePhotoUri(this, listOfPictures, 500, false, filePrefix, date);
                errStep = 3;
                if (saveRet != SavePhoto.SavePhotoUri_RET.SavePhotoUri_OK) {
                    LogDump.i("onActivityResult PhotosActivity IMAGE_CAPTURE cannot save data");
                    Util.makeLogToast(this, getString(R.string.errorSavingPhoto), Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    LogDump.i("onActivityResult Photo added to list");
                    // Rebuilds the adapter instead of notifying the old one, then selects the last
                    // entry so the newest photo is in view.
                    adapter = new PhotosListAdapter(this, listOfPictures);
                    lv1.setAdapter(adapter);
                    if (listOfPictures.size() > 0)
                        lv1.setSelection(listOfPictures.size() - 1);
                }
            } else
                LogDump.i("onActivityResult Photo returned code " + Integer.toString(requestCode));
        } catch (Exception e) {
            LogDump.ex("onActivityResult PhotosActivity errStep=" + errStep, e);
            Util.makeLogToast(this, getString(R.string.errorSavingPhoto) + " EX", Toast.LENGTH_SHORT).show();
        }
    }
}
