/*
 * Collects a dialog's title, message, buttons, extra views and choice lists, and delays building
 * the dialog until finalInit decides how to show them. If no choice list was set, finalInit builds
 * its own vertical layout inside a ScrollView: title, then message, then the queued views, then a
 * button row. If a choice list was set, finalInit passes the stored texts to the stock builder
 * instead. Button and choice clicks go through proxy listeners that post the user's listener to
 * the main looper with the activity's current wrapped dialog. show() chains the user's dismiss
 * listener with a callback that AlertWrapper uses to forget the dialog, so finalInit has to run
 * before show().
 */
package de.quavinex.bluetooth1st.util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;
import android.widget.TextView;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.activity.FullScreenActivity;

import java.util.ArrayList;
import java.util.List;

public class AlertBuilderMod extends AlertDialog.Builder {


    /**
     * Created lazily by whichever section of finalInit adds the first child; if it stays null,
     * finalInit sets no custom view at all.
     */
    LinearLayout inpLayout = null;
    ScrollView scrollView = null;
    LinearLayout layoutButtons = null;

    /**
     * The setters fill in the texts and listeners; only finalInit in scroll mode fills in the
     * Button views, and getButton reads them from there.
     */
    Button btnNegative = null;
    CharSequence btnNegativeStr = null;
    DialogInterface.OnClickListener btnNegativeListener = null;
    Button btnNeutral = null;
    CharSequence btnNeutralStr = null;
    DialogInterface.OnClickListener btnNeutralListener = null;
    Button btnPositive = null;
    CharSequence btnPositiveStr = null;
    DialogInterface.OnClickListener btnPositiveListener = null;
    CharSequence strTitle = null;
    CharSequence strMessage = null;
    /**
     * Filled by both addView and setView and emptied nowhere here; finalInit adds these views
     * after the message, and only in scroll mode.
     */
    List<View> viewList = new ArrayList<View>();

    /**
     * These stay null unless finalInit ran in scroll mode with the matching text set.
     */
    TextView dlgTitleTextView = null;
    TextView dlgMessageTextView = null;

    DialogInterface.OnMultiChoiceClickListener userMultiChoiceListener = null;

    DialogInterface.OnClickListener userSingleChoiceListener = null;
    /**
     * Every setMultiChoiceItems and setSingleChoiceItems overload clears this flag and nothing
     * sets it back, so one choice-list call switches finalInit to the stock layout for good.
     */
    boolean enableScrollMode = true;
    private FullScreenActivity activity;

    /**
     * Creates a new instance of {@code AlertBuilderMod}
     * that uses the theme {@code R.style.MyAlertDialogTheme}.
     *
     * @param activity the parent activity
     */
    public AlertBuilderMod(FullScreenActivity activity) {
        // The theme is applied through a ContextThemeWrapper, so the activity's own theme is left
        // unchanged for the dialog.
        super(new ContextThemeWrapper(activity, R.style.MyAlertDialogTheme));
        this.activity = activity;
    }

    /**
     * Die Methode ondismissCallbackCall() wird aufgerufen, sobald der Dialog geschlossen wird.
     * In unserem Fall soll die Variable, die auf den Dialog zeigt, auf null gesetzt werden.
     */
    interface MyOndismissCallback {
        void ondismissCallbackCall();
    }

    /**
     * AlertWrapper sets this callback. It is cleared before an older dialog is dismissed for a new
     * one.
     */
    public MyOndismissCallback mOnDismissCallback = null;
    public void setOndismissCallback(MyOndismissCallback callback) {
        mOnDismissCallback = callback;
    }

    public DialogInterface.OnDismissListener mOnDismissListener = null;
    /**
     * The listener is only stored here, because show() installs its own dismiss listener on the
     * framework builder and calls this one from there.
     */
    public AlertDialog.Builder setOnDismissListener(final DialogInterface.OnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
        return this;
    }

    /**
     * Only stored; nothing reaches the framework builder until finalInit, which turns the text
     * into a TextView in scroll mode or passes it to super.setMessage otherwise.
     */
    public AlertDialog.Builder setMessage(CharSequence message) {
        LogDump.i("AlertBuilderMod message=<" + message + ">");
        strMessage = message;
        return this;
    }

    public AlertDialog.Builder setMessage(int messageId) {
        // The int overloads resolve the resource through the activity when they are called, so the
        // stored value is the resolved string.
        LogDump.i("AlertBuilderMod message=<" + activity.getString(messageId) + ">");
        strMessage = activity.getString(messageId);
        return this;
    }

    public AlertDialog.Builder setTitle(CharSequence title) {
        LogDump.i("AlertBuilderMod title=<" + title + ">");
        strTitle = title;
        return this;
    }

    public AlertDialog.Builder setTitle(int titleId) {
        LogDump.i("AlertBuilderMod title=<" + activity.getString(titleId) + ">");
        strTitle = activity.getString(titleId);
        return this;
    }

    // Listener-Proxy stellt sicher, dass der passende Listener-User ausgeführt wird
    // userMultiChoiceListener ist Listener-User
    // myMultiChoiceListener ist Listener-Proxy
    DialogInterface.OnMultiChoiceClickListener myMultiChoiceListener = new DialogInterface.OnMultiChoiceClickListener() {
        @Override
        public void onClick(DialogInterface dialog, final int which, final boolean isChecked) {
            // The user's listener runs on a later main-looper pass and receives the activity's
            // wrapped dialog instead of the one passed in; the dialog is not dismissed, so several
            // items can be toggled.
            if (null != userMultiChoiceListener) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        userMultiChoiceListener.onClick(activity.getAlertWrapperDialog(), which, isChecked);
                    }
                });
            }
        }
    };

    @SuppressWarnings("deprecation")
    public AlertDialog.Builder setMultiChoiceItems(int itemsId, boolean[] checkedItems, DialogInterface.OnMultiChoiceClickListener listener) {
        // The framework renders the list itself, so finalInit then hands title, message and
        // buttons to the stock builder instead of building its scroll layout.
        enableScrollMode = false;
        userMultiChoiceListener = listener;
        return super.setMultiChoiceItems(itemsId, checkedItems, myMultiChoiceListener);
    }

    public AlertDialog.Builder setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems, DialogInterface.OnMultiChoiceClickListener listener) {
        enableScrollMode = false;
        userMultiChoiceListener = listener;
        return super.setMultiChoiceItems(items, checkedItems, myMultiChoiceListener);
    }

    public AlertDialog.Builder setMultiChoiceItems(Cursor cursor, String isCheckedColumn, String labelColumn, DialogInterface.OnMultiChoiceClickListener listener) {
        enableScrollMode = false;
        userMultiChoiceListener = listener;
        return super.setMultiChoiceItems(cursor, isCheckedColumn, labelColumn, myMultiChoiceListener);
    }

    // Listener-Proxy stellt sicher, dass der passende Listener-User ausgeführt wird
    // userSingleChoiceListener ist Listener-User
    // mySingleChoiceListener ist Listener-Proxy
    DialogInterface.OnClickListener mySingleChoiceListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, final int which) {
            // The user's listener is posted, so it runs after doAlertWrapperDialogDismiss below
            // has already been called; picking an item always closes the dialog.
            if (null != userSingleChoiceListener) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        userSingleChoiceListener.onClick(activity.getAlertWrapperDialog(), which);
                    }
                });
            }
            activity.doAlertWrapperDialogDismiss();
        }
    };

    @SuppressWarnings("deprecation")
    public AlertDialog.Builder setSingleChoiceItems(int itemsId, int checkedItem, DialogInterface.OnClickListener listener) {
        enableScrollMode = false;
        userSingleChoiceListener = listener;
        return super.setSingleChoiceItems(itemsId, checkedItem, mySingleChoiceListener);
    }

    @SuppressWarnings("deprecation")
    public AlertDialog.Builder setSingleChoiceItems(Cursor cursor, int checkedItem, String labelColumn, DialogInterface.OnClickListener listener) {
        enableScrollMode = false;
        userSingleChoiceListener = listener;
        return super.setSingleChoiceItems(cursor, checkedItem, labelColumn, mySingleChoiceListener);
    }

    public AlertDialog.Builder setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
        enableScrollMode = false;
        // Builds a log string with each item in angle brackets; for example, items A and B give
        // "<A><B>".
        String sItems = "";
        for (CharSequence item : items ) {
            sItems += "<" + item + ">";
        }
        LogDump.i("AlertBuilderMod singleChoiceItems=" + sItems + " SEL=" + checkedItem);
        // Rows use the app's own single-choice layout, with the text in android.R.id.text1.
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(activity, R.layout.select_dialog_singlechoice, android.R.id.text1, items);
        userSingleChoiceListener = listener;
        // This overload passes the user's listener straight to super rather than the proxy, so it
        // gets the framework's dialog and no dismiss is requested here.
        return super.setSingleChoiceItems(adapter, checkedItem, userSingleChoiceListener);
    }

    @SuppressWarnings("deprecation")
    public AlertDialog.Builder setSingleChoiceItems(ListAdapter adapter, int checkedItem, DialogInterface.OnClickListener listener) {
        enableScrollMode = false;
        userSingleChoiceListener = listener;
        // This overload also hands the listener to super unchanged.
        return super.setSingleChoiceItems(adapter, checkedItem, listener);
    }

    public AlertDialog show() {
        // Proxy: ruft den Listener des Benutzers und den Dismiss-Callback auf
        super.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if( mOnDismissListener != null ) {
                    mOnDismissListener.onDismiss(dialog);
                }
                if( mOnDismissCallback != null) {
                    mOnDismissCallback.ondismissCallbackCall();
                }
            }
        });
        AlertDialog dlg = super.show();
        Resources resources = activity.getResources();
        // Looks up the platform's title divider by resource name and tints it; when the shown
        // layout has no such view, the tint is skipped.
        int dividerId = resources.getIdentifier("titleDivider", "id", "android");
        View divider = dlg.findViewById(dividerId);
        if (divider != null) {
            divider.setBackgroundColor(resources.getColor(R.color.safetytest_light_blue));
        }
        return dlg;
    }

    public void finalInit() {

        // The activity's theme is set before any layout here is inflated from the activity.
        activity.setTheme(android.R.style.Theme_Holo_Light_Dialog);
        if (enableScrollMode) {

            if (null != this.strTitle) {
                if (null == inpLayout) {
                    inpLayout = new LinearLayout(activity);
                    inpLayout.setOrientation(LinearLayout.VERTICAL);
                }
                LinearLayout titleLayout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.dialog_title, null);
                dlgTitleTextView = titleLayout.findViewById(R.id.title_text);
                dlgTitleTextView.setText(this.strTitle);
                inpLayout.addView(titleLayout);
            }

            if (null != this.strMessage) {
                if (null == inpLayout) {
                    inpLayout = new LinearLayout(activity);
                    inpLayout.setOrientation(LinearLayout.VERTICAL);
                }
                dlgMessageTextView = (TextView) LayoutInflater.from(activity).inflate(R.layout.dialog_message, null);
                // Estimates lines as length/40 (at least 1) plus one per newline, and shrinks the
                // text only when 120/lines falls below 17, with 12 as the floor. For example, 200
                // characters with 2 newlines give 5+2=7 lines and 120/7=17, so the size is kept;
                // 300 characters with 3 newlines give 10 lines and size 12; 1000 characters give
                // 25 lines, so 120/25=4, raised to 12.
                int noOfLines = this.strMessage.length() / 40;
                if (noOfLines < 1) {
                    noOfLines = 1;
                }
                for (int i = 0; i < this.strMessage.length(); i++) {
                    if (this.strMessage.charAt(i) == '\n') noOfLines++;
                }
                int fontSize = 120 / noOfLines;
                if (fontSize < 12) {
                    fontSize = 12;
                }
                if (fontSize < 17) {
                    dlgMessageTextView.setTextSize(fontSize);
                }
                dlgMessageTextView.setText(this.strMessage);
                inpLayout.addView(dlgMessageTextView);
            }

            for (View view : viewList) {
                if (null == inpLayout) {
                    inpLayout = new LinearLayout(activity);
                    inpLayout.setOrientation(LinearLayout.VERTICAL);
                }
                inpLayout.addView(view);
            }

            // Picks the button row by which texts are set: all three, positive with negative,
            // positive alone, or negative alone. If only a neutral text is set, no button row is
            // inflated.
            if (null != btnPositiveStr && null != btnNeutralStr && null != btnNegativeStr) {
                layoutButtons = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.dialog_buttons3, null);
            } else if (null != btnPositiveStr && null != btnNegativeStr) {
                layoutButtons = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.dialog_buttons2, null);
            } else if (null != btnPositiveStr) {
                layoutButtons = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.dialog_buttons1p, null);
            } else if (null != btnNegativeStr) {
                layoutButtons = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.dialog_buttons1n, null);
            }
            // Each Button is looked up in the inflated row and wired to its proxy, which calls the
            // user's listener and then asks the activity to dismiss the dialog.
            if (layoutButtons != null) {
                if (null != btnPositiveStr) {
                    btnPositive = layoutButtons.findViewById(R.id.dialog_buttonPositive);
                    btnPositive.setText(btnPositiveStr);
                    btnPositive.setOnClickListener(myPositiveListener);
                }
                if (null != btnNegativeStr) {
                    btnNegative = layoutButtons.findViewById(R.id.dialog_buttonNegative);
                    btnNegative.setText(btnNegativeStr);
                    btnNegative.setOnClickListener(myNegativeListener);
                }
                if (null != btnNeutralStr) {
                    btnNeutral = layoutButtons.findViewById(R.id.dialog_buttonNeutral);
                    btnNeutral.setText(btnNeutralStr);
                    btnNeutral.setOnClickListener(myNeutralListener);
                }
                if (null == inpLayout) {
                    inpLayout = new LinearLayout(activity);
                    inpLayout.setOrientation(LinearLayout.VERTICAL);
                }
                inpLayout.addView(layoutButtons);
            }

            // Wrapping the content in a ScrollView lets long messages and many views scroll.
            // super.setView is used because this class's setView only queues views.
            if (null != inpLayout) {
                scrollView = new ScrollView(activity);
                activity.setTheme(android.R.style.Theme_Holo_Light_Dialog);
                scrollView.addView(inpLayout);
                super.setView(scrollView);
            }
        } else {
            // Stock mode: the stored texts go to the framework builder, the button listeners are
            // passed directly without proxies, and queued views are not shown.
            if (null != strTitle) {
               super.setTitle(strTitle);
            }
            if (null != strMessage) {
                super.setMessage(strMessage);
            }
            if (null != btnPositiveStr) {
                super.setPositiveButton(btnPositiveStr, btnPositiveListener);
            }
            if (null != btnNegativeStr) {
                super.setNegativeButton(btnNegativeStr, btnNegativeListener);
            }
            if (null != btnNeutralStr) {
                super.setNeutralButton(btnNeutralStr, btnNeutralListener);
            }
        }
    }  // finalInit()

    TextView getDlgTitleTextView() {
        return dlgTitleTextView;
    }

    TextView getDlgMessageTextView() {
        return dlgMessageTextView;
    }

    /**
     * In scroll mode it returns the Buttons that finalInit created; otherwise it asks the
     * activity's wrapped dialog. It returns null when neither has the button.
     */
    Button getButton(int whichButton) {
        if (enableScrollMode) {
            if (whichButton == AlertDialog.BUTTON_POSITIVE && null != btnPositive) {
                return btnPositive;
            }
            if (whichButton == AlertDialog.BUTTON_NEGATIVE && null != btnNegative) {
                return btnNegative;
            }
            if (whichButton == AlertDialog.BUTTON_NEUTRAL && null != btnNeutral) {
                return btnNeutral;
            }
        } else {
            AlertDialog dlgAlert = activity.getAlertWrapperDialog();
            if(dlgAlert != null) {
                return dlgAlert.getButton(whichButton);
            }
        }
        return null;
    }

    /**
     * Returns false when no button is found, so a caller such as AlertWrapper can try another
     * source.
     */
    public boolean enableButton(int whichButton, boolean enable) {
        Button button = getButton(whichButton);
        if (null == button) {
            return false;
        }
        button.setEnabled(enable);
        return true;
    }

    // Listener-Proxy stellt sicher, dass der passende Listener-User ausgeführt wird
    // btnNegativeListener ist Listener-User
    // myNegativeListener ist Listener-Proxy
    View.OnClickListener myNegativeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same pattern as the other proxies: the user's listener is posted with
            // BUTTON_NEGATIVE, and the dismiss is requested right away, before that listener runs.
            if (null != btnNegativeListener) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        btnNegativeListener.onClick(activity.getAlertWrapperDialog(), AlertDialog.BUTTON_NEGATIVE);
                    }
                });
            }
            activity.doAlertWrapperDialogDismiss();
        }
    };

    /**
     * getText keeps any styling in the resource text, unlike getString.
     */
    public AlertDialog.Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        return setNegativeButton(activity.getText(textId), listener);
    }

    /**
     * Only stored; finalInit attaches the proxy or, in stock mode, passes this listener to super.
     */
    public AlertDialog.Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        LogDump.i("AlertBuilderMod NegativeButtonMod=<" + text + ">");
        btnNegativeStr = text;
        btnNegativeListener = listener;
        return this;
    }

    // Listener-Proxy stellt sicher, dass der passende Listener-User ausgeführt wird
    // btnPositiveListener ist Listener-User
    // myPositiveListener ist Listener-Proxy
    View.OnClickListener myPositiveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The positive listener is posted and gets the wrapped dialog with BUTTON_POSITIVE; a
            // click always requests a dismiss.
            if (null != btnPositiveListener) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        btnPositiveListener.onClick(activity.getAlertWrapperDialog(), AlertDialog.BUTTON_POSITIVE);
                    }
                });
            }
            activity.doAlertWrapperDialogDismiss();
        }
    };

    public AlertDialog.Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        return setPositiveButton(activity.getText(textId), listener);
    }

    public AlertDialog.Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        LogDump.i("AlertBuilderMod PositiveButtonMod=<" + text + ">");
        btnPositiveStr = text;
        btnPositiveListener = listener;
        return this;
    }

    // Listener-Proxy stellt sicher, dass der passende Listener-User ausgeführt wird
    // btnNeutralListener ist Listener-User
    // myNeutralListener ist Listener-Proxy
    View.OnClickListener myNeutralListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The neutral listener is posted the same way with BUTTON_NEUTRAL, and a click always
            // requests a dismiss.
            if (null != btnNeutralListener) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        btnNeutralListener.onClick(activity.getAlertWrapperDialog(), AlertDialog.BUTTON_NEUTRAL);
                    }
                });
            }
            activity.doAlertWrapperDialogDismiss();
        }
    };

    public AlertDialog.Builder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
        return setNeutralButton(activity.getText(textId), listener);
    }

    public AlertDialog.Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
        LogDump.i("AlertBuilderMod NeutralButtonMod=<" + text + ">");
        btnNeutralStr = text;
        btnNeutralListener = listener;
        return this;
    }

    /**
     * Views are appended in call order and appear in that order below the message.
     */
    public void addView(View view) {
        viewList.add(view);
    }

    /**
     * Unlike the framework builder, repeated calls add more views instead of replacing the one
     * before.
     */
    public AlertDialog.Builder setView(View view) {
        viewList.add(view);
        return this;
    }
}
