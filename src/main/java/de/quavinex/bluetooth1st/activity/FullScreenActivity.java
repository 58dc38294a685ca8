/*
 * Base activity for the app's screens. onCreate hides the title bar, sets full-screen window flags
 * and applies orientation and language, and onResume applies the last two again. Subclasses
 * register a shared AlertWrapper through alertWrapperInit and call checkCrash first to decide
 * whether to finish at once. showSpinner and hideSpinner can be called from any thread: they set
 * showSpinnerFlg and post showOrHideLoadingDialog to the UI thread, which dismisses any current
 * dialog and opens a new one only while the flag is set. onDestroy releases the alert wrapper and
 * the spinner and flushes the log dump.
 */
package de.quavinex.bluetooth1st.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAdapter;
import de.quavinex.bluetooth1st.util.AlertBuilderMod;
import de.quavinex.bluetooth1st.util.AlertWrapper;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.ProgressDialogMod;
import de.quavinex.bluetooth1st.util.Util;

import java.util.concurrent.atomic.AtomicBoolean;

public class FullScreenActivity extends Activity {

	/**
	 * Null until alertWrapperInit runs, and the accessors below then return null, false or do
	 * nothing.
	 */
	private AlertWrapper _mAlertWrapper = null;

	public AlertDialog getAlertWrapperDialog() {
		return _mAlertWrapper == null ? null : _mAlertWrapper.getDialog();
	}

	public void doAlertWrapperDialogDismiss() {
		if (_mAlertWrapper != null) {
			_mAlertWrapper.dialogDismiss();
		}
	}

	public Button getAlertWrapperButton(int id) {
		return _mAlertWrapper == null ? null : _mAlertWrapper.getButton(id);
	}

	public boolean alertWrapperStart(AlertBuilderMod builder) {
		return _mAlertWrapper == null ? false : _mAlertWrapper.start(builder);
	}

	/**
	 * Must be called, usually in onCreate, before the alert accessors can reach a dialog.
	 */
	public void alertWrapperInit(Activity act, AlertWrapper alertWrapper) {
		alertWrapper.initLogDumpActivity(act);
		_mAlertWrapper = alertWrapper;
	}

	/**
	 * Returns true when the screen should close: when the stored CRASH value is 1, when
	 * StartMenuActivity.myActivity is null, or when EupDevGroupSelActivity is not initialized. A
	 * failure to read preferences counts as no stored crash, so the other two checks still decide.
	 */
	protected boolean checkCrash() {
		boolean bCrash = true;
		try {
			SharedPreferences sp = getSharedPreferences("ApplianceTesterPrefsFile", Context.MODE_PRIVATE);
			int iCrash = sp.getInt("CRASH", 0);
			if (iCrash != 1) {
				bCrash = false;
			}
		} catch (Exception e) {
			bCrash = false;
		}
		if (bCrash) {
			try {
				LogDump.w("Activity will close after previous crash <" + this.getClass().getSimpleName() + ">");
			} catch (Exception ignored) {
			}
		} else if (null != StartMenuActivity.myActivity) {
			if (!EupDevGroupSelActivity.isInitialized()) {
				try {
					LogDump.w("Activity will close after auto-restart without initializing EUP <" + this.getClass().getSimpleName() + ">");
				} catch (Exception ignored) {
				}
				bCrash = true;
			} else {
				bCrash = false;
			}
		} else {
			// omit starting any further activity, if StartMenuActivity got destroyed without killing the App itself
			{
				try {
					LogDump.w("Activity will close after auto-restart omitting StartMenuActivity <" + this.getClass().getSimpleName() + ">");
				} catch (Exception ignored) {
				}
				bCrash = true;
			}
		}
		return bCrash;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogDump.i("FullScreenActivity -- onCreate <" + this.getClass().getSimpleName() + ">");
		super.onCreate(savedInstanceState);

		// The window feature must be requested before any content is set, so subclasses call
		// setContentView only after super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Window window = getWindow();
		final int fullscreen = WindowManager.LayoutParams.FLAG_FULLSCREEN;
		window.setFlags(fullscreen, fullscreen);

		Util.SetOrientationAndLanguage(this);
		SafetyTestApplication.calculateLandscapeScreenConfiguration(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogDump.i("FullScreenActivity - onResume <" + this.getClass().getSimpleName() + ">");
		Util.SetOrientationAndLanguage(this);
	}

	@Override
	protected void onDestroy() {
		LogDump.i("FullScreenActivity - onDestroy <" + this.getClass().getSimpleName() + ">");
		if (null != _mAlertWrapper) {
			_mAlertWrapper.destroy();
		}
		// The spinner is dismissed here so that the dialog does not outlive the activity's window.
		if(spinnerDialog!=null){
			spinnerDialog.dismiss();
			spinnerDialog = null;
		}
		LogDump.flushDump();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		LogDump.i("[BACK] <" + this.getClass().getSimpleName() + ">");
		super.onBackPressed();
	}
	
	// ============================================================================================

	public void showSpinner(final boolean inReconnection) {
		// The flag is set before posting. If hideSpinner runs before this posted task, the task
		// finds the flag false and only dismisses.
		showSpinnerFlg.set(true);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showOrHideLoadingDialog(inReconnection);
			}
		});
	}

	public void hideSpinner() {
		showSpinnerFlg.set(false);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showOrHideLoadingDialog(false);
			}
		});
	}

	/**
	 * Atomic, because it is written from any calling thread and read on the UI thread.
	 */
	private AtomicBoolean showSpinnerFlg = new AtomicBoolean(false);
	private ProgressDialog spinnerDialog = null;
	private ProgressBar spinnerDialogProgressBar = null;
	private ProgressBar spinnerDialogProgressBarReconnect = null;
	
	/**
	 * A progress bar still attached to a parent is detached and dropped, and a new one is created
	 * before the next dialog is shown.
	 */
	public void showOrHideLoadingDialog(boolean istReconnection) {
		if (null != spinnerDialog) {
			LogDump.i("hideSpinner <" + this.getClass().getSimpleName() + ">");
			try {
				spinnerDialog.dismiss();

				if (null != spinnerDialogProgressBar
						&& null != spinnerDialogProgressBar.getParent()) {
					((ViewGroup) spinnerDialogProgressBar.getParent())
							.removeView(spinnerDialogProgressBar);
					spinnerDialogProgressBar = null;
				}
				if (null != spinnerDialogProgressBarReconnect
						&& null != spinnerDialogProgressBarReconnect.getParent()) {
					((ViewGroup) spinnerDialogProgressBarReconnect.getParent())
							.removeView(spinnerDialogProgressBarReconnect);
					spinnerDialogProgressBarReconnect = null;
				}

			} catch (Exception e) {
				LogDump.ex("hideSpinner dismiss <" + this.getClass().getSimpleName() + ">", e);
			} finally {
				// Cleared in finally, so a failing dismiss still lets the next call create a new
				// dialog.
				spinnerDialog = null;
			}
		}
		if (showSpinnerFlg.get()) {
			LogDump.i("showSpinner inReconnection=" + istReconnection + "<" + this.getClass().getSimpleName() + ">");
			if (null == spinnerDialogProgressBar)
				spinnerDialogProgressBar = new ProgressBar(this);
			if (null == spinnerDialogProgressBarReconnect)
				spinnerDialogProgressBarReconnect = new ProgressBar(this);
			try {
				spinnerDialog = new ProgressDialogMod(this);
				// Back cancels the dialog and calls ConnectionAdapter.AbortConnection, while a
				// touch outside it has no effect.
				spinnerDialog.setCancelable(true);
				spinnerDialog.setCanceledOnTouchOutside(false);

				spinnerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						LogDump.i("Spinner CANCEL AbortConnection <" + FullScreenActivity.this.getClass().getSimpleName() + ">");
						ConnectionAdapter.AbortConnection();
					}
				});

				spinnerDialog.show();

				// The reconnect state uses its own bar with the spinner_reconnect drawable; the
				// normal bar has any color filter cleared.
				spinnerDialog.setContentView(istReconnection ? spinnerDialogProgressBarReconnect : spinnerDialogProgressBar);

				if (istReconnection) {
					Drawable drawable = getResources().getDrawable(R.drawable.spinner_reconnect);
					spinnerDialogProgressBarReconnect.setIndeterminateDrawable(drawable);
				} else {
					spinnerDialogProgressBar.getIndeterminateDrawable().clearColorFilter();
				}

				Window dialogWindow = spinnerDialog.getWindow();
				if (null != dialogWindow) {
					// Removing the dim flag keeps the screen behind the spinner at full
					// brightness.
					dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				}

			} catch (Exception e) {
				LogDump.ex("showOrHideLoadingDialog <" + this.getClass().getSimpleName() + ">", e);
			}
		}
	}

	private boolean doneFirstOnWindowFocusChanged = false;
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		if (!doneFirstOnWindowFocusChanged) {
			doneFirstOnWindowFocusChanged = true;
		}
	}
	
	// ============================================================================================

	public void setButtons_DEMO_PE30V()
	{
		// Posted to the UI thread, so this can be called from any thread. Each button is
		// null-checked because a layout may lack it.
		final FullScreenActivity activity = this;

		activity.runOnUiThread(new Runnable() {
			public void run() {

				ImageButton demo = (ImageButton) activity.findViewById(R.id.button_demo);
				ImageButton pe30v = (ImageButton) activity.findViewById(R.id.button_pe30v);

				// Demo mode shows the demo button and hides pe30v. Otherwise pe30v is shown only
				// outside manual mode and when the last device's PE reports isPE_Err.
				if (SafetyTestApplication.getDemoMode()) {
					if (null != demo)
						demo.setVisibility(View.VISIBLE);
					if (null != pe30v)
						pe30v.setVisibility(View.GONE);
				} else {
					if (null != demo)
						demo.setVisibility(View.GONE);
					if (null != pe30v) {
                        if (SafetyTestApplication.getManualMode())
                            pe30v.setVisibility(View.GONE);
                        else if (SafetyTestApplication.getLastDevicePE().isPE_Err())
	                        pe30v.setVisibility(View.VISIBLE);
						else
	                        pe30v.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	// ============================================================================================

}
