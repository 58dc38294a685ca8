/*
 * Keeps at most one AlertDialog for an activity, built from an AlertBuilderMod. start finalizes
 * the builder, dismisses any dialog still held, registers a callback that clears the stored dialog
 * when it closes, and then shows the new one. Button and text-view lookups ask the builder first
 * and fall back to the shown dialog.
 */
package de.quavinex.bluetooth1st.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Button;
import android.widget.TextView;

public class AlertWrapper {
    AlertBuilderMod alert = null;
    private AlertDialog dlgAlert = null;
    private String sLogDumpActivity = "";
    private Activity activity = null;

    public AlertDialog getDialog() {
        return dlgAlert;
    }

    /**
     * The activity's simple class name becomes the prefix of every log line; a null activity
     * leaves the prefix empty.
     */
    public void initLogDumpActivity(Activity activity) {
        if(activity != null) {
            sLogDumpActivity = activity.getClass().getSimpleName();
        }
        this.activity = activity;
    }

    public boolean start(AlertBuilderMod alert) {
        // finalInit must run before show, because the builder passes nothing to the framework
        // until then.
        alert.finalInit();
        LogDump.i(sLogDumpActivity + " AlertWrapper start dlg");
        if(dlgAlert != null) {
            LogDump.i(sLogDumpActivity + " AlertWrapper dismiss by next .start dlgAlert=" + dlgAlert);
            try {
                // The old builder's callback is detached first, so closing the old dialog cannot
                // later clear dlgAlert after it has been set to the new dialog.
                if(this.alert != null) {
                    this.alert.setOndismissCallback(null);
                }
                dlgAlert.dismiss();
            }catch (Exception ex){
                LogDump.ex(sLogDumpActivity + " AlertWrapper dismiss", ex);
            }finally {
                LogDump.i(sLogDumpActivity + " AlertWrapper dismiss dlgAlert = null");
                // In finally, so the old references are dropped even if dismiss throws.
                this.dlgAlert = null;
                this.alert = null;
            }
        }
        try {
            this.alert = alert;
            // When the shown dialog closes, this callback clears dlgAlert, but alert is kept, so
            // builder-based lookups still answer.
            alert.setOndismissCallback(new AlertBuilderMod.MyOndismissCallback() {
                @Override
                public void ondismissCallbackCall() {
                    LogDump.i(sLogDumpActivity + " AlertWrapper ondismissCallbackCall dlgAlert = null");
                    dlgAlert = null;
                }
            });
            dlgAlert = this.alert.show();
            // A null result drops the builder and reports failure to the caller.
            if(dlgAlert == null) {
                this.alert = null;
                LogDump.e(sLogDumpActivity + " AlertWrapper err dlgAlert == null");
                return false;
            }
        } catch (Exception ex){
            LogDump.ex(sLogDumpActivity + " AlertWrapper show", ex);
            return false;
        }
        return true;
    }

    public void destroy() {
        // Does nothing when no dialog is held; otherwise both references are cleared even if
        // dismiss throws.
        if(dlgAlert != null) {
            LogDump.i(sLogDumpActivity + " AlertWrapper destroy() dlgAlert=" + dlgAlert);
            try {
                dlgAlert.dismiss();
            } catch (Exception ex){
                LogDump.ex(sLogDumpActivity + " AlertWrapper dismiss", ex);
            } finally {
                dlgAlert = null;
                alert = null;
            }
        }
    }

    public void enableButton(int whichButton, boolean enable) {
        if(alert != null) {
            if (alert.enableButton(whichButton, enable)) {
                return;
            }
        }
        // This fallback is used when the builder finds no button, for example after alert was
        // cleared.
        if(dlgAlert != null) {
            Button button = dlgAlert.getButton(whichButton);
            button.setEnabled(enable);
        }
    }

    public Button getButton(int whichButton) {
        Button btnReturn = null;
        if(alert != null) {
            btnReturn = alert.getButton(whichButton);
        }
        // For example, a builder in stock mode whose wrapped dialog is gone returns null, so the
        // stored dialog is asked directly.
        if(btnReturn == null && dlgAlert != null) {
            btnReturn = dlgAlert.getButton(whichButton);
        }
        return btnReturn;
    }

    public TextView getDlgTitleTextView() {
        TextView dlgReturn = null;
        if(alert != null) {
            dlgReturn = alert.getDlgTitleTextView();
        }
        return dlgReturn;
    }

    public TextView getDlgMessageTextView() {
        TextView dlgReturn = null;
        if(alert != null) {
            dlgReturn = alert.getDlgMessageTextView();
        }
        return dlgReturn;
    }

    /**
     * Fields are not cleared here; the dismiss callback from start clears dlgAlert, and any
     * exception is ignored.
     */
    public void dialogDismiss() {
        try {
            if (null != dlgAlert) {
                dlgAlert.dismiss();
            }
        } catch (Exception ignored) {
        }
    }
}
