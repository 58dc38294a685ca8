/*
 * Shows where a generated PDF report was saved and lets the user reopen it or mail it. onCreate
 * resolves the "filename" intent extra against the report directory, shows the full path and opens
 * the PDF only on a fresh start, not when the activity is recreated from saved state. The email
 * button sends the report to the stored company e-mail address, first asking for one through a
 * dialog when none is set.
 */
package de.quavinex.bluetooth1st.pdf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.activity.FullScreenActivity;
import de.quavinex.bluetooth1st.util.AlertBuilderMod;
import de.quavinex.bluetooth1st.util.AlertWrapper;
import de.quavinex.bluetooth1st.util.CompanyInfoUtils;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.SizeAdjuster;
import de.quavinex.bluetooth1st.util.Util;

import java.io.File;

public class ReportGenerationResultActivity extends FullScreenActivity {
	private static final int DIALOG__EMAIL_ID = 0;
	private static final int TEXT_ID = 0;
    /**
     * One wrapper is shared by every instance of the activity; onCreate binds it to the current
     * instance through alertWrapperInit before any dialog starts.
     */
    private static final AlertWrapper mAlertWrapper = new AlertWrapper();
	private File reportFile;

 	private String fileName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        LogDump.i("=== onCreate "+ ((savedInstanceState == null) ? "NEW" : "reopen"));

        // When checkCrash reports true, the activity closes before the layout or intent extra is
        // touched.
        if (checkCrash()) {
            finish();
            return;
        }

        alertWrapperInit(this, mAlertWrapper);
		setContentView(R.layout.activity_report_generation_result);
        fileName = getIntent().getStringExtra("filename");
		File reportDirectory = Util.getReportDirectory();
		reportFile = new File(reportDirectory, fileName);
		((TextView)findViewById(R.id.textview_report_generation_result_filename)).setText(reportFile.getAbsolutePath());

		// Recreation, e.g. after a rotation, does not open the PDF a second time.
		if (savedInstanceState == null)
			DisplayPDF();
		setSendEmailOnClick();
		setProtocolOnClick();

		SizeAdjuster.adjustImageSize(this, R.id.button_email, R.drawable.button_email);
		SizeAdjuster.adjustImageSize(this, R.id.button_protocol, R.drawable.button_protocol);

		SizeAdjuster.adjustTextSize(this, R.id.textview_report_generation_result_title, 40);
		SizeAdjuster.adjustTextSize(this, R.id.textview_report_generation_result_filename, 40);
	}

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
		// Clears the address field, found by the id showEmailDialog gives it, whenever the dialog
		// with id DIALOG__EMAIL_ID is prepared.
		if (id == DIALOG__EMAIL_ID) {
			EditText editText = dialog.findViewById(TEXT_ID);
			editText.setText("");
		}
    }

	/**
	 * Asks for a missing e-mail address; a confirmed non-blank entry is stored as the company
	 * e-mail and the report is sent at once.
	 */
	private void showEmailDialog()
	{
		AlertBuilderMod builder = new AlertBuilderMod(this);
		builder.setTitle(getString(R.string.report_generation_result_email_not_defined));
		builder.setMessage(getString(R.string.report_generation_result_email_please_provide));
		final EditText input = new EditText(this);
		input.setId(TEXT_ID);
		input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		builder.addView(input);
		builder.setPositiveButton(getString(R.string.strOK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				LogDump.i("[OK]");
				Editable value = input.getText();
				String newMailAddress = value.toString();
				// Input made only of spaces is ignored: nothing is stored or sent.
				if (newMailAddress == null || newMailAddress.replace(" ", "").length() <= 0)
					return;

				CompanyInfoUtils.setCompanyInfo("pref_email", newMailAddress, ReportGenerationResultActivity.this);
				doAlertWrapperDialogDismiss();
				sendEmail();
			}
		});
		builder.setNegativeButton(getString(R.string.strCANCEL), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				LogDump.i("[CANCEL]");
				doAlertWrapperDialogDismiss();
			}
		});
		alertWrapperStart(builder);
	}

	private void setSendEmailOnClick(){
		ImageButton btnEmail = findViewById(R.id.button_email);

		btnEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A stored address made only of spaces counts as missing and triggers the prompt
				// instead of sending.
				String defaultEmailAddress = CompanyInfoUtils.getCompanyInfo("pref_email", ReportGenerationResultActivity.this);
				if (defaultEmailAddress == null || defaultEmailAddress.replace(" ", "").length() <= 0) {
					showEmailDialog();
					return;
				}
				sendEmail();

			}
			});
	}

	private void setProtocolOnClick(){
		ImageButton btnProtocol = findViewById(R.id.button_protocol);

		btnProtocol.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DisplayPDF();
			}
		});
	}


	/**
	 * Hands the absolute report path to PdfHandler for viewing; the protocol button calls this to
	 * reopen the report.
	 */
	private void DisplayPDF(){
		PdfHandler pdfHandler = new PdfHandler(ReportGenerationResultActivity.this);
		pdfHandler.openPdfDirect(reportFile.getAbsolutePath());
	}

	/**
	 * Builds a share intent addressed to the stored company e-mail with the report attached
	 * through the app's FileProvider authority, and lets the user choose the mail app; any failure
	 * is logged and shown as a short toast.
	 */
	private void sendEmail(){
		try{
			String[] emailAddresses = new String[]{CompanyInfoUtils.getCompanyInfo("pref_email", ReportGenerationResultActivity.this)};

			// The second setType call below replaces the first, so the intent goes out with type
			// message/rfc822.
			Intent emailIntent = new Intent(Intent.ACTION_SEND);

			//Set the email to be sent to
			emailIntent.setType("application/pdf");

			emailIntent.putExtra(Intent.EXTRA_EMAIL, emailAddresses);

			//Add Subject and Text info
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_TestReport));
			emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.email_attachedTestReport));

			//PDF file
			emailIntent.setType("message/rfc822");
			emailIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this,
					"de.quavinex.bluetooth1st.sft.provider", reportFile));

			//Display chooser
			startActivity(Intent.createChooser(emailIntent, getString(R.string.email_send)));
		}
		catch(Exception e)
		{
			LogDump.ex("sendEmail", e);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast toast = Util.makeLogToast(ReportGenerationResultActivity.this, getString(R.string.internal_error), Toast.LENGTH_SHORT);
					toast.show();
				}
			});
		}
	}
	
	/**
	 * Asks whether to delete the report; either answer closes the activity, and only the delete
	 * button removes the file first.
	 */
	private void showDeleteFilePrompt() {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					LogDump.i("[DEL]");
					removeFile();
					break;

				case DialogInterface.BUTTON_NEGATIVE:
					//No button clicked
					LogDump.i("[KEEP]");
					break;
				}
				finish();
			}
		};
		AlertBuilderMod builder = new AlertBuilderMod(this);
		builder.setMessage(getString(R.string.report_generation_result_delete_report)).setPositiveButton(getString(R.string.strDEL), listener)
		.setNegativeButton(getString(R.string.strKEEP), listener);
		alertWrapperStart(builder);
	}
	

	//BACK button pressed
	@Override
	public void onBackPressed() {
		// Back closes the activity directly, without the delete prompt.
		finish();
	}
	
	/**
	 * Rebuilds the path from fileName rather than using reportFile, and ignores whether the
	 * deletion succeeds.
	 */
	private void removeFile() {
		File reportDirectory = Util.getReportDirectory();
		File f = new File(reportDirectory, fileName);
		if(f.exists())
			f.delete();
	}
}
