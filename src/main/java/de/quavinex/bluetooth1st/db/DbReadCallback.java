/*
 * Shows the progress of a long database read in an Android progress dialog that appears only after
 * a delay and lets the back button ask for a stop. The reader calls setCount with the total, then
 * calls setProgress for each step. setProgress limits how often the bar moves, opens the dialog
 * once a second has passed since construction, and returns the stop flag so the reading loop can
 * break out. Dialog creation and indeterminate message updates run on the UI thread. After
 * endDialog or setFullStop clears the context, setProgress does nothing except return the flag.
 */
package de.quavinex.bluetooth1st.db;

import android.app.Activity;
import android.app.ProgressDialog;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.ProgressDialogMod;

public class DbReadCallback {

	public enum CountMode {
		COUNT_RANGE,
		COUNT_PERCENTAGE,
		COUNT_INDETERMINATE
	}
	
	private ProgressDialog	progressDialog = null;
	private boolean			isDismissed = false;
	/**
	 * Volatile because the back-button handler sets it on the UI thread while the reading thread
	 * polls it through setProgress.
	 */
	private volatile boolean	fullStop = false;
	
	private long			cnt = 0;
	private int				lastVal = 0;
	/**
	 * Set at construction, so the one-second delay before the dialog shows is measured from when
	 * this object is created.
	 */
	private long			t0 = System.currentTimeMillis();
	
	private boolean			progressVisible = false;
	private Activity		context = null;	// context for Strings
	private int				rTitleText = 0;
	private CountMode		countMode = CountMode.COUNT_RANGE;
	
	public DbReadCallback(Activity context, int rTitleText) {
		this.context = context;
		this.rTitleText = rTitleText;
	}

	public DbReadCallback(Activity context, int rTitleText, CountMode countMode) {
		this.context = context;
		this.rTitleText = rTitleText;
		this.countMode = countMode;
	}

	/**
	 * @return true if cancelled
	 */
	public boolean setProgress(long pos) {
		return setProgress(pos, false);
	}
	
	/**
	 * @param forceShow show the dialog without waiting for the delay
	 * @return true if cancelled
	 */
	public boolean setProgress(long pos, boolean forceShow) {
		if (!fullStop && context!=null) {
			final String sInf = context.getString(R.string.records_imported)+" "+pos;
			if (countMode==CountMode.COUNT_INDETERMINATE) {
				context.runOnUiThread(new Runnable() {
					public void run() {
						if (progressDialog!=null && !isDismissed)
							progressDialog.setMessage(sInf);
					}
				});
			} else if (cnt>0) {
				int pos2 = 0;
				int min = 1;
				if (countMode==CountMode.COUNT_PERCENTAGE) {
					if (pos>=cnt) {
						pos2 = 100;
					} else {
						// For example, pos 250 of cnt 1000 gives 25.
						pos2 = (int)(((double)pos/(double)cnt)*100.0);
					} 
				} else { // COUNT_RANGE
					if (pos>cnt)
						pos2 = (int)cnt;
					else 
						pos2 = (int)pos; 						
					// When the count is above 100, range mode moves the bar only in steps of at
					// least 10 records: with lastVal 40, pos 45 is skipped and pos 50 updates it.
					if (cnt>100)
						min = 10;
				}
				if (pos2-lastVal>=min) {
					lastVal = pos2;
					if (progressDialog!=null && !isDismissed) {
						progressDialog.setProgress(pos2);
					}
				}
			}
			// progressVisible is set before showDialog is called, so a show is tried at most once,
			// even if showDialog then declines because cnt is still 0.
			if ((forceShow || (System.currentTimeMillis()-t0>1000)) && !progressVisible) {
				progressVisible = true;
				showDialog();
			}
		}
		return fullStop;
	}
	

	private void showDialog() {
		// Counted modes need a positive cnt here. If setCount has not run by the time the delay
		// ends, the dialog never appears.
		if (context!=null && progressDialog==null && (countMode==CountMode.COUNT_INDETERMINATE || cnt>0)) {
			LogDump.i("DbReadCallback showDialog");
			context.runOnUiThread(new Runnable() {
				public void run() {
					try {
						isDismissed = false;
						progressDialog = new ProgressDialogMod(context) {
							// A back press only raises the flag. The dialog is not cancelable, so
							// it stays up until endDialog.
							public void onBackPressed () {		// handler of the Android back button within dialog
								LogDump.i("[BACK]");
								fullStop = true;
							}
						};
						progressDialog.setCancelable(false);
						progressDialog.setCanceledOnTouchOutside(false);
						progressDialog.setTitle(context.getString((rTitleText>0 ? rTitleText : R.string.reading_database)));
						if (countMode==CountMode.COUNT_INDETERMINATE) {
							progressDialog.setIndeterminate(true);
							progressDialog.setMessage(context.getString(R.string.records_imported)+" 0");
						} else {
							progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
							progressDialog.setMessage(context.getString(R.string.records_imported));
							progressDialog.incrementProgressBy(0);
							setMax();
						}
						progressDialog.show();
					} catch(Exception ex) {
						LogDump.ex("DbReadCallback showDialog err",ex);
					}
				}
			});
		} else { 		
			if (context==null)
				LogDump.e("DbReadCallback showDialog NO CONTEXT");
			else if (progressDialog!=null) 
				LogDump.e("DbReadCallback progressDialog!=null");
			else
				LogDump.e("DbReadCallback showDialog cnt=0");
		}
	}
	
	public void endDialog() {
		LogDump.i("DbReadCallback endDialog");
		// Clearing the context turns later setProgress calls into no-ops that just return
		// fullStop.
		context = null;
		try {
			isDismissed = true;
			if (progressDialog!=null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch(Exception ex) {
		}
	}
	
	public void setCount(long count) {
		if (countMode==CountMode.COUNT_INDETERMINATE) {
			// n/a
		} else {
			cnt = count;
			// Without a dialog, setMax is skipped here, and showDialog applies the maximum when it
			// builds the dialog.
			if (progressDialog!=null && !isDismissed && count>0) {
				setMax();
			}
		}
	}
	
	public void setMax() {
		if (countMode==CountMode.COUNT_INDETERMINATE) {
			// n/a
		} else if (cnt>Integer.MAX_VALUE) {
			// ProgressDialog takes an int maximum, so counts beyond the int range switch to a
			// 0–100 percentage scale.
			countMode = CountMode.COUNT_PERCENTAGE;
			progressDialog.setMax(100);
			progressDialog.setMessage(context.getString(R.string.records_imported)+" [%]");
		} else {
			progressDialog.setMax((int)cnt);				
		}
	}
	
	public void setFullStop() {
		LogDump.i("DbReadCallback set fullStop");
		fullStop = true;
		endDialog();
	}
}
