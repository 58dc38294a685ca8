/*
 * Shows a full-screen file browser that lists one directory at a time and either returns the
 * chosen file path to the caller or acts on the file itself. onCreate reads the intent extras into
 * static fields: the extension and name filter, the start directory, the title and the option
 * flags. fill then builds a new list adapter for currentDir. Clicks on a folder or on the parent
 * entry call fill again, and clicks on a file go to onFileClick. With the action flag set, a PDF
 * is opened, a dump text file from the Log directory is zipped by zipLogFiles and mailed by
 * SendLogEmail, and any other file is offered to a send chooser as a content URI.
 */
package de.quavinex.bluetooth1st.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.adapter.FileOption;
import de.quavinex.bluetooth1st.adapter.FilesListAdapter;
import de.quavinex.bluetooth1st.pdf.PdfHandler;
import de.quavinex.bluetooth1st.util.AlertWrapper;
import de.quavinex.bluetooth1st.util.CompanyInfoUtils;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.SizeAdjuster;
import de.quavinex.bluetooth1st.util.Util;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

/**
 * Callers pass the extras fileExt, fileBeg, fileStartDir, title, fileFixedDir, fileAction and
 * reversedTimeOrder. Without fileAction, the result intent carries the chosen absolute path under
 * fileSel with RESULT_OK.
 */
public class FilesActivity extends FullScreenActivity
{
	/**
	 * These fields are static and outlive the activity. fileFilter is set on every launch, but
	 * startDir only when "fileStartDir" names an existing path, so otherwise the start directory
	 * from an earlier launch is reused.
	 */
	private static File currentDir;
	private static FilesListAdapter adapter;
	private static ListView lv1;
	/**
	 * One wrapper instance is shared by every launch of this screen, and onCreate hands it to
	 * alertWrapperInit.
	 */
	private static final AlertWrapper mAlertWrapper = new AlertWrapper();

	private static FileFilter fileFilter;

	/**
	 * Computed once when the class loads, and used until an intent supplies an existing directory.
	 */
	private static String startDir = Util.getDirectoryDocuments(null).getPath();
    private static String sTitle = "";

    private static boolean fixedDir = false;
    private static boolean defautAction = false;
    private static boolean reversedTimeOrder = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

		LogDump.i("=== onCreate " + (null == savedInstanceState ? "NEW" : "reopen"));

		// The crash check runs before setContentView, so a screen that closes at once never builds
		// its views.
		if (checkCrash()) {
			finish();
			return;
		}

		alertWrapperInit(this, mAlertWrapper);

		setContentView(R.layout.activity_files);

		//------------------- get intent data

		Intent intent = getIntent();

		//------ filter

		final ArrayList<String> extensions = intent.getStringArrayListExtra("fileExt");
		final ArrayList<String> nameBegs = intent.getStringArrayListExtra("fileBeg");

		fileFilter = null;
		// Name beginnings are applied only when extensions are given too; fileBeg on its own
		// builds no filter, and then every non-hidden file is listed.
		if (null != extensions) {
			for (int i = 0; i < extensions.size(); i++) {
				// Extensions are stored in place in lower case without a leading dot, so ".PDF"
				// becomes "pdf", which matches what FilenameUtils.getExtension returns.
				String ext = extensions.get(i).toLowerCase();
				if (ext.startsWith("."))
					ext = ext.substring(1);
				extensions.set(i, ext);
			}
			if (null != nameBegs) {
				for (int i = 0; i < nameBegs.size(); i++) {
					nameBegs.set(i, nameBegs.get(i).toLowerCase());
				}
			}

			fileFilter = new FileFilter() {
				@Override
				public boolean accept(File file) {
					// Comparison is case-insensitive: "Report.PDF" yields "pdf" and passes when
					// "pdf" is in the list.
					String ext = FilenameUtils.getExtension(file.getName()).toLowerCase();
					if (!extensions.contains(ext))
						return false;
					if (null != nameBegs) {
						for (String beg : nameBegs) {
							// An entry containing a dot must equal the whole lower-cased name, so
							// "eup.def" accepts only that file. An entry without a dot is a
							// prefix, so "apptdump_" accepts "apptdump_x.txt".
							if (beg.contains(".")) {
								if (file.getName().toLowerCase().equals(beg))
									return true;
							} else {
								if (file.getName().toLowerCase().startsWith(beg))
									return true;
							}
						}
						// The extension matched but no name entry did, so the file is rejected.
						return false;
					}
					return true;
				}
			};
		}

		//------ start dir

		String s = intent.getStringExtra("fileStartDir");
		if (null != s) {
			s = s.trim();
			// A blank or whitespace-only start directory is ignored, just like a missing one.
			if (s.length() > 0) {
				File f = new File(s);
				if (f.exists())
					startDir = s;
			}
		}

		//------ title

		sTitle = getString(R.string.select_file);
		s = intent.getStringExtra("title");
		if (null != s) {
			s = s.trim();
			if (s.length() > 0)
				sTitle = s;
		}

		//------ options

		fixedDir = intent.getBooleanExtra("fileFixedDir", false);
        // Chooses in onFileClick between returning the path and acting on the file directly.
        defautAction = intent.getBooleanExtra("fileAction", false);
        reversedTimeOrder = intent.getBooleanExtra("reversedTimeOrder", false);

		// adjustItems reads sTitle, so the title has to be resolved before this call.
		adjustItems();

		// initialize other components

		lv1 = (ListView) findViewById(R.id.file_list);
		// lv1 must be assigned before fill, because fill sets the new adapter on it.
		currentDir = new File(startDir);

		fill(currentDir);

		lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
				// adapter always holds the list from the latest fill, so the position matches what
				// is on screen.
				FileOption f = adapter.getItem(position);
				if (f.isFolder() || f.isParent()) {
					// folder or parent selected
					currentDir = new File(f.getPath());
					fill(currentDir);
				} else {
					// file selected
					onFileClick(f);
				}
			}
		});
	}

	private void adjustItems() {

		// title

		SizeAdjuster.adjustTextSize(this, R.id.files_title, 40);
        SizeAdjuster.adjustTextSize(this, R.id.files_info, 40);

        String s = sTitle;
        TextView title = (TextView) findViewById(R.id.files_title);

		title.setText(s);
	}

	/**
	 * Lists the non-hidden entries of f. Directories come first, and are left out when fixedDir is
	 * set. Files that pass fileFilter follow, with their size and modification time as info. A
	 * ".." entry goes on top unless fixedDir is set, f has no parent, or f is named "sdcard" in
	 * any case.
	 */
	private void fill(File f) {
		TextView title = (TextView) findViewById(R.id.files_info);
		title.setText(f.getAbsolutePath());
		this.setTitle(getString(R.string.currentDir) + ": " + f.getName());
		List<FileOption> dirs = new ArrayList<FileOption>();
		List<FileOption> files = new ArrayList<FileOption>();
		// listFiles returns null for an unreadable path or a non-directory, and the loop then
		// throws. The catch leaves the list empty, or holding the entries gathered so far, apart
		// from the parent entry.
		try {
			for (File ff : f.listFiles()) {
				if (!ff.isHidden()) {
					if (ff.isDirectory()) {
						if (!fixedDir) {
							FileOption ffo = new FileOption(null, ff.getName(),
									getString(R.string.folder),
									ff.getAbsolutePath(), true, false);
							dirs.add(ffo);
						}
					} else {
						if (null == fileFilter || fileFilter.accept(ff)) {
							String sInfo = android.text.format.Formatter
									.formatFileSize(this, ff.length());
							sInfo += ", ";
                            Date date = new Date(ff.lastModified());
							sInfo += Util.formatDateTime(date, Util.FormatDateTimeMode.DATE_TIME);
							FileOption ffo = new FileOption(ff, ff.getName(),
									sInfo, ff.getAbsolutePath(), false, false);
							files.add(ffo);
						}
					}
				}
			}
		} catch (Exception e) {
		}
		// Directories use FileOption's own ordering. Files use either that ordering or the time
		// order below.
		Collections.sort(dirs);
        if (reversedTimeOrder)
            Collections.sort(files, new Comparator<FileOption>() {
                @Override
                public int compare(final FileOption lhs, FileOption rhs) {
                    // Newest first: when lhs was modified later, -1 is returned and it sorts
                    // ahead. getFile is never null here, because only file entries, built with ff,
                    // are in this list.
                    if (lhs.getFile().lastModified() > rhs.getFile().lastModified())
                        return -1;
                    else if (lhs.getFile().lastModified() < rhs.getFile().lastModified())
                        return 1;
                    return 0;
                }
            });
        else
		    Collections.sort(files);
		dirs.addAll(files);
		if (!f.getName().equalsIgnoreCase("sdcard")) {
			if (!fixedDir) {
				if (null != f.getParentFile()) {
					// display parent directory
					FileOption ffo = new FileOption(
							null,
							"..",
							getString(R.string.parentDirectory),
							f.getParent(), false, true);
					// Inserted at index 0 after sorting, so ".." always stays at the top.
					dirs.add(0, ffo);
				}
			}
		}

		adapter = new FilesListAdapter(this, dirs);
		lv1.setAdapter(adapter);
        Util.setFastScroll(lv1);
	}

	/**
	 * Any exception, including one from FileProvider or from the log zipping, is logged and shown
	 * as an internal-error toast.
	 */
	private void onFileClick(FileOption o) {
		try {
			File fSel = new File(o.getPath());
			if (defautAction) {
				String path = fSel.getAbsolutePath();
				String name = fSel.getName();
				String ext = FilenameUtils.getExtension(path).toLowerCase();

				// The branches are checked in order. A PDF, in any case, opens directly. A text
				// file named apptdump_*.txt under the Log documents directory is sent as a zipped
				// log bundle. Every other file goes to the generic send chooser.
				if (ext.equals("pdf")) {
					PdfHandler pdfHandler = new PdfHandler(this);
					pdfHandler.openPdfDirect(path);
				}
				else if (path.startsWith(Util.getDirectoryDocumentsPath("Log"))
						&& name.startsWith("apptdump_") && name.endsWith(".txt")) {

					// send LOG email

					SendLogEmail(this, name, null, null);
				}
				else
				{
					String[] sEmailTo = new String[1];
					// The recipient comes from the stored company info under "pref_email".
					sEmailTo[0] = CompanyInfoUtils.getCompanyInfo("pref_email", this);

					Intent it = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
					it.setType("*/*");
					it.putExtra(Intent.EXTRA_EMAIL, sEmailTo);

					String version_string = "";
					try {
						String sVer = getString(R.string.version_string);
						// Keeps the version text up to its first space, with a leading space: "abc
						// def" gives " abc". With no space, indexOf returns -1, substring throws,
						// and the suffix stays empty.
						version_string = " " + sVer.substring(0, sVer.indexOf(' '));
					} catch (Exception ignored) {
					}

					String emailSubject = getString(R.string.app_name) + " " + getString(R.string.email_File) + version_string;
					it.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
					it.putExtra(Intent.EXTRA_TEXT, getString(R.string.email_attachedFile));

					// The authority must match the app's declared provider, and the file must lie
					// under a path the provider shares. Otherwise getUriForFile throws
					// IllegalArgumentException, which the outer catch handles.
					Uri filePublicUri = FileProvider.getUriForFile(this, "de.quavinex.bluetooth1st.sft.provider", fSel);

					final ArrayList<Uri> imageUris = new ArrayList<Uri>(Arrays.asList(filePublicUri));
					it.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);

					startActivity(Intent.createChooser(it, getString(R.string.email_send)));
				}
			} else {
				// In picker mode the absolute path goes back to the caller and the screen closes.
				Intent intent = new Intent();
				intent.putExtra("fileSel", fSel.getAbsolutePath());
				setResult(RESULT_OK, intent);
				finish();
			}
		} catch (Exception e) {
			LogDump.ex("onFileClick", e);
			Util.showLogToastUI(this, getString(R.string.internal_error), Toast.LENGTH_SHORT);
		}
	}

	//---------- debug files send per EMail

	public static void SendLogEmail(final Activity activity, final String fName, String message, Date dateRef)
	{
        // zipLogFiles has already shown its own error toast when it returns null, so nothing more
        // is done here. dateRef lets the zip also take dump files from a second day.
        File fileZipLogsSel = zipLogFiles(fName, activity, dateRef);
        if (null != fileZipLogsSel) {
			Intent it = new Intent(Intent.ACTION_SEND);

			it.setType("application/zip");

			String version_string = "";
			try {
				String sVer = activity.getString(R.string.version_string);
				version_string = " " + sVer.substring(0, sVer.indexOf(' '));
			} catch (Exception ignored) {
			}
			String emailTo = "support@vendor.example";
			it.putExtra(Intent.EXTRA_EMAIL, new String[]{emailTo});

			String emailSubject = activity.getString(R.string.app_name) + " " + activity.getString(R.string.email_File) + version_string;
			// A non-empty message is added to the subject after a comma.
			if (null != message && !message.isEmpty())
				emailSubject += ", " + message;
			it.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
			it.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.email_attachedFile));

			Uri filePublicUri = FileProvider.getUriForFile(activity, "de.quavinex.bluetooth1st.sft.provider", fileZipLogsSel);

			Uri uri = FileProvider.getUriForFile(activity, "de.quavinex.bluetooth1st.sft.provider", fileZipLogsSel);
			it.putExtra(Intent.EXTRA_STREAM, uri);
			// The read and write grants let the receiving app open the content URI of the zip.
			it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			it.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

			// Ensure that there is an app to handle the intent
			Intent intent = new Intent(Intent.ACTION_SENDTO);
			intent.setData(Uri.parse("mailto:"));

			// resolveActivity is null when no installed app handles ACTION_SEND for
			// application/zip. In that case only an error toast is shown, posted to the UI thread.
			if (it.resolveActivity(activity.getPackageManager()) != null) {
				activity.startActivity(it);
			}
			else
				activity.runOnUiThread(new Runnable() {
					public void run() {
						Util.makeLogToast(activity, activity.getString(R.string.err_sending_email), Toast.LENGTH_SHORT).show();
					}
				});
        }
	}

	/**
	 * Gathers the dump text files of one day, plus those of dateRef's day if given, the eup.def
	 * file if present and the err_group_*.png images from the application directory. It writes
	 * them into a zip in the Log directory and returns it, or returns null after a toast.
	 */
	private static File zipLogFiles(final String fName, final Activity activity, Date dateRef) {

		final String version_string;
		{
			String s = "";
			try {
				String sVer = activity.getString(R.string.version_string);
				s = " " + sVer.substring(0, sVer.indexOf(' '));
			} catch (Exception ignored) {
			}
			version_string = s;
		}

		final String sPathLog = Util.getDirectoryDocumentsPath("Log");

		// "apptdump_" is 9 characters, so characters 9 to 18 are the ten-character date, such as
		// "yyyy_MM_dd". A name shorter than 19 characters throws StringIndexOutOfBoundsException
		// out of this method.
		String dateString = fName.substring(9, 19);
		final String sLogDate = dateString;

		String dateStringRef = null;
		try {
			if (null != dateRef) {
				SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy_MM_dd");
				dateStringRef = formatter1.format(dateRef);
			}
		} catch (Exception e) {
			dateStringRef = null;
		}
		final String dateKey = dateStringRef;

		// For example "apptdump_" + date + " abc" + ".zip" when the version text starts with "abc
		// ".
		final String zipName = "apptdump_" + dateString + version_string + ".zip";
		{
			try {
				SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy_MM_dd");
				// The parsed value is discarded; the call only rejects a date part that does not
				// fit yyyy_MM_dd, which ends the method with a toast and null.
				Date jDate = formatter1.parse(dateString);
			} catch (Exception e) {
				LogDump.ex("log-zip err date string", e);
				Util.showLogToastUI(activity, activity.getString(R.string.cant_create_file) + "\n" + zipName, Toast.LENGTH_SHORT);
				return null;
			}
		}

		LogDump.i("zipLogFiles sPathLog=<" + sPathLog + "> fName=<" + fName + "> zipName=<" + zipName + ">");
		LogDump.flushDump();

		File[] fileList;
		{
			File fDir = new File(sPathLog);
			fileList = fDir.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					boolean bRet = false;
					if (name.startsWith("apptdump_") && name.endsWith(".txt")) {
						// Any dump text file whose name contains the day is included, so several
						// files of the same day all go into the zip.
						if (name.contains(sLogDate)) {
							bRet = true;
						} else if (null != dateKey && name.contains(dateKey)) {
							bRet = true;
						}
					}
					return bRet;
				}
			});
		}
		// Null means the Log directory is missing or cannot be listed.
		if (null == fileList) {
            LogDump.e("log-zip err fileList=null");
			activity.runOnUiThread(new Runnable() {
				public void run() {
					Util.makeLogToast(activity, activity.getString(R.string.cant_create_file) + "\n" + zipName, Toast.LENGTH_SHORT).show();
				}
			});
            return null;
        }
		// No dump file matched either day, so no zip is made.
		if (0 == fileList.length) {
            LogDump.e("log-zip err fileList=0");
			activity.runOnUiThread(new Runnable() {
				public void run() {
					Util.makeLogToast(activity, activity.getString(R.string.cant_create_file) + "\n" + zipName, Toast.LENGTH_SHORT).show();
				}
			});
			return null;
        }

		// collect all file to be zipped

		List<File> filesToZip = new ArrayList<>(Arrays.asList(fileList));

		// add devices EUP definition file

		File eup = new File(Util.getEupDirectory(), "eup.def");
		if (eup.exists()) {
			filesToZip.add(eup);
		}

		// add all symbols needed for error-group handling

		File pathApplication = Util.getApplicationDirectory(null);
		File files[] = pathApplication.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				boolean bRet = false;
				String ext = name.toUpperCase();
				// The prefix check is case-sensitive, but the extension check uses an upper-cased
				// copy: "err_group_a.png" and "err_group_a.PNG" match, while "ERR_GROUP_a.png"
				// does not.
				if (name.startsWith("err_group_") && ext.endsWith(".PNG")) {
					bRet = true;
				}
				return bRet;
			}
		});
		if (null != files && files.length > 0) {
			filesToZip.addAll(new ArrayList<>(Arrays.asList(files)));
		}

		final File fileZipLogsSel = new File(sPathLog, zipName);
		// An older zip with the same name is deleted first. If deletion fails, the method gives up
		// rather than write over it.
		if (fileZipLogsSel.exists()) {
			if (!fileZipLogsSel.delete()) {
				LogDump.e("log-zip err delete zip");
				activity.runOnUiThread(new Runnable() {
					public void run() {
						Util.makeLogToast(activity, activity.getString(R.string.cant_create_file) + "\n" + zipName, Toast.LENGTH_SHORT).show();
					}
				});
				return null;
			}
		}
		// Util.zipFiles returning false means no usable zip, so null is returned after the toast.
		if (!Util.zipFiles(fileZipLogsSel, filesToZip, null, null)) {
            LogDump.e("log-zip err making zip");
			activity.runOnUiThread(new Runnable() {
				public void run() {
					Util.makeLogToast(activity, activity.getString(R.string.cant_create_file) + "\n" + zipName, Toast.LENGTH_SHORT).show();
				}
			});
            return null;
        }
		return fileZipLogsSel;
	}
}
