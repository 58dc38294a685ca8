/*
 * Shows one saved photo full screen in a zoomable view. The file name comes from the "photo" extra
 * and is resolved inside the pictures directory. A missing name or an unreadable file shows a
 * toast and closes the activity.
 */
package de.quavinex.bluetooth1st.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.util.AlertWrapper;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.Util;
import de.quavinex.bluetooth1st.util.ZoomableImageView;

import java.io.File;

@SuppressWarnings({"java:S1186", "java:S126"})
public class PhotoViewActivity extends FullScreenActivity {
    private static final AlertWrapper mAlertWrapper = new AlertWrapper();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogDump.i("=== onCreate " + ((savedInstanceState == null) ? "NEW" : "reopen"));
        // When checkCrash reports true, the activity closes before any layout is set.
        if (checkCrash()) {
            finish();
            return;
        }
        alertWrapperInit(this, mAlertWrapper);
        setContentView(R.layout.activity_photoview);
        ZoomableImageView mImageView = (ZoomableImageView) findViewById(R.id.imageView);
        String photoFileName = getIntent().getStringExtra("photo");
        if (photoFileName != null && !photoFileName.isEmpty()) {
            String photoFilePath = Util.getPicturesDirectoryPath() + File.separator + photoFileName;
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at full size with default options; decodeFile returns null when the file is
            // missing or cannot be decoded as an image.
            Bitmap thumbnail = BitmapFactory.decodeFile(photoFilePath, options);
            if (thumbnail == null) {
                Util.makeLogToast(this, getString(R.string.errReadPhotoFile), Toast.LENGTH_SHORT).show();
                finish();
            } else mImageView.setImageBitmap(thumbnail);
        } else {
            Util.makeLogToast(this, getString(R.string.emptyFilename), Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
