package de.quavinex.bluetooth1st.pdf;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.Util;

/**
 * Opens a PDF file in a viewer app: ACTION_VIEW on the file's content URI from the app's
 * FileProvider, with read permission granted. May be called from a worker thread; a failure
 * (no viewer app, file outside the provider paths) shows a toast.
 */
public class PdfHandler {

	private static final String PROVIDER_AUTHORITY = "de.quavinex.bluetooth1st.sft.provider";

	private final Activity activity;

	public PdfHandler(Activity activity) {
		this.activity = activity;
	}

	public void openPdfDirect(String path) {
		openPdfDirect(new File(path));
	}

	public void openPdfDirect(File file) {
		LogDump.i("PdfHandler open " + file.getAbsolutePath());
		try {
			Uri uri = FileProvider.getUriForFile(activity, PROVIDER_AUTHORITY, file);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, "application/pdf");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			LogDump.e("PdfHandler no PDF viewer");
			showError();
		} catch (Exception e) {
			LogDump.ex("PdfHandler open err", e);
			showError();
		}
	}

	private void showError() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Util.makeLogToast(activity, activity.getString(R.string.cannot_open_PDF), Toast.LENGTH_SHORT).show();
			}
		});
	}
}
