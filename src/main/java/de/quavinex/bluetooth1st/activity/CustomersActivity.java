/*
 * Shows the customer list read from the database, and lets the user search, select, add, edit or
 * view, delete a customer, or open the appliances screen for the selected one. InitData loads all
 * customers on a worker thread into the static `customers` list. doSearch builds the filtered
 * static `customers_sorted` list. Each load or search installs a new adapter on `lv1`, and
 * mCurrSelected is an index into whichever adapter is current. Selecting a customer stores its
 * number through SafetyTestApplication.setLastCustomerNumber, and every reload reselects that
 * number. Search and add-by-name only work once InitData has filled `customers`.
 */
package de.quavinex.bluetooth1st.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.adapter.CustomersListAdapter;
import de.quavinex.bluetooth1st.db.CustomerData;
import de.quavinex.bluetooth1st.db.CustomerDataSource;
import de.quavinex.bluetooth1st.db.DbReadCallback;
import de.quavinex.bluetooth1st.db.DefaultRepository;
import de.quavinex.bluetooth1st.list_items.CustomersListItem;
import de.quavinex.bluetooth1st.list_items.UIItemsDimensions;
import de.quavinex.bluetooth1st.util.AlertBuilderMod;
import de.quavinex.bluetooth1st.util.AlertWrapper;
import de.quavinex.bluetooth1st.util.Constants;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.SizeAdjuster;
import de.quavinex.bluetooth1st.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * checkCrash, alertWrapperInit, showSpinner, hideSpinner, doAlertWrapperDialogDismiss and
 * getAlertWrapperDialog are not defined here, so they are inherited through FullScreenActivity.
 */
public class CustomersActivity extends FullScreenActivity {
    // ==========================================================================
    private static final int TEXT_ID = 111;
    /**
     * Index into the adapter currently set on lv1, not into `customers`; after a search it follows
     * the filtered order. -1 means nothing is selected, and it must be reset whenever the adapter
     * is replaced so that a stale index is never used on the new one.
     */
    int mCurrSelected = -1;

    /**
     * Static views are reassigned in every onCreate, so they always point at the latest inflated
     * layout.
     */
    private static ListView lv1;
    private static TextView edCustomerName;

    private static final UIItemsDimensions dim = SafetyTestApplication.getUiItemsDimensions();
    private static final AlertWrapper mAlertWrapper = new AlertWrapper();

    /**
     * Stays null until the first InitData worker finishes; doSearch returns immediately while it
     * is null.
     */
    private static List<CustomerData> customers = null;
    /**
     * Filled by doSearch's worker thread and read by the UI runnable that thread posts, so it must
     * never be null.
     */
    private static List<CustomerData> customers_sorted = new ArrayList<>();
    /**
     * With bLastSearchON, this forms the search toggle: pressing the search button again with the
     * same non-empty text clears the filter.
     */
    private static String sLastSearchCustomer = "";
    private static boolean bLastSearchON = false;

    /**
     * Reentry guard for InitData: it is set on the calling thread and cleared at the end of the
     * worker thread, after the worker has posted its UI work but not necessarily after that work
     * has run.
     */
    volatile boolean inInit = false;
    /**
     * Kept in a field so onDestroy can stop the reading dialog of a load that is still running.
     */
    private DbReadCallback dbReadCallback = null;

    /**
     * Static state outlives the activity instance, so a fresh start resets it; a recreated
     * activity keeps its list and search state.
     */
    private void initVars() {
        customers = null;
        customers_sorted = new ArrayList<>();
        sLastSearchCustomer = "";
        bLastSearchON = false;
    }

    // --------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogDump.i( "=== onCreate " + ((savedInstanceState==null)?"NEW":"reopen") );

        // When checkCrash reports true, the activity closes before any layout or listener is set
        // up.
        if (checkCrash()) {
            finish();
            return;
        }

        if (savedInstanceState == null) {
            initVars();
        }

        alertWrapperInit(this, mAlertWrapper);

        setContentView(R.layout.activity_customers);

        adjustItems();

        lv1 = (ListView) findViewById(R.id.customers_list);
        edCustomerName = (TextView) findViewById(R.id.customer_settings_top_panel_name);

        // Starts empty; InitData later fills it with the name of the reselected customer, or
        // clears it if none is found.
        edCustomerName.setText("");

        // An empty adapter is shown until InitData's worker installs a filled one.
        CustomersListAdapter a = new CustomersListAdapter(this);
        lv1.setAdapter(a);
        Util.setFastScroll(lv1);

        mCurrSelected = -1;
        InitData();

        lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setSelectedItem(position);
            }
        });

        ImageButton b_plus = (ImageButton) findViewById(R.id.button_plus);
        // The add, edit and delete actions are only wired up with full rights. A user without them
        // gets a view button instead, and the add and delete buttons are hidden.
        if( SafetyTestApplication.ifTestAndSmileUserRights_All() ) {
            b_plus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogDump.i("[PLUS]");
                    Util.hideKeyboard(CustomersActivity.this);

                    // While the warning flag is set, each action first asks for confirmation; YES
                    // clears the flag, so later presses skip the dialog, and NO does nothing.
                    if ( SafetyTestApplication.getDisplayMsg_CustomerWarningTas() ) {
                        AlertBuilderMod builder = new AlertBuilderMod(CustomersActivity.this);
                        builder.setMessage(getString(R.string.customer_warning_tas));
                        builder.setPositiveButton(getString(R.string.strYES),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        LogDump.i("[YES]");
                                        SafetyTestApplication.clearDisplayMsg_CustomerWarningTas();
                                        doPlus();
                                    }
                                });
                        builder.setNegativeButton(getString(R.string.strNO),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        LogDump.i("[NO]");
                                    }
                                });
                        mAlertWrapper.start(builder);
                    }
                    else{
                        doPlus();
                    }
                }
            });
        }
        else {
            b_plus.setVisibility(View.GONE);
        }

        // Exactly one of the edit and view buttons stays visible, and both route to doEdit through
        // the same listener.
        ImageButton b_edit = null;
        if( SafetyTestApplication.ifTestAndSmileUserRights_All() ) {
            ((ImageButton) findViewById(R.id.button_view)).setVisibility(View.GONE);
            b_edit = (ImageButton) findViewById(R.id.button_edit);
        }
        else{
            ((ImageButton) findViewById(R.id.button_edit)).setVisibility(View.GONE);
            b_edit = (ImageButton) findViewById(R.id.button_view);
        }
        b_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogDump.i(SafetyTestApplication.ifTestAndSmileUserRights_All() ? "[EDIT]" : "[VIEW]");
                Util.hideKeyboard(CustomersActivity.this);

                if( SafetyTestApplication.ifTestAndSmileUserRights_All() ) {
                    if (SafetyTestApplication.getDisplayMsg_CustomerWarningTas()) {
                        AlertBuilderMod builder = new AlertBuilderMod(CustomersActivity.this);
                        builder.setMessage(getString(R.string.customer_warning_tas));
                        builder.setPositiveButton(getString(R.string.strYES),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        LogDump.i("[YES]");
                                        SafetyTestApplication.clearDisplayMsg_CustomerWarningTas();
                                        doEdit();
                                    }
                                });
                        // The second button still opens the settings screen but leaves the warning
                        // flag set, so the warning appears again next time.
                        builder.setNegativeButton(getString(R.string.customer_viewonly_tas),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        LogDump.i("[NO] - view only");
                                        doEdit();
                                    }
                                });
                        mAlertWrapper.start(builder);
                    }
                    else {
                        doEdit();
                    }
                }
                else{
                    // Without full rights, disableCustomerEditingTas is called before the same
                    // settings screen is opened.
                    SafetyTestApplication.disableCustomerEditingTas();
                    doEdit();
                }
            }
        });

        ImageButton b_play = (ImageButton) findViewById(R.id.button_play);
        b_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogDump.i("[PLAY]");
                Util.hideKeyboard(CustomersActivity.this);
                // A customer must be selected. The intent only copies this activity's own extras;
                // the chosen customer is what setSelectedItem last stored as the last customer
                // number.
                if( mCurrSelected < 0) {
                    Util.showLogToastUI(CustomersActivity.this, getString(R.string.no_data_selected), Toast.LENGTH_SHORT);
                    return;
                }

                Intent intent = new Intent(CustomersActivity.this, AppliancesActivity.class);
                intent.putExtras(getIntent());
                startActivity(intent);
            }
        });

        ImageButton b_del = (ImageButton) findViewById(R.id.button_del);
        if( SafetyTestApplication.ifTestAndSmileUserRights_All() ) {
            b_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogDump.i("[DEL]");
                    Util.hideKeyboard(CustomersActivity.this);

                    if ( SafetyTestApplication.getDisplayMsg_CustomerWarningTas() ) {
                        AlertBuilderMod builder = new AlertBuilderMod(CustomersActivity.this);
                        builder.setMessage(getString(R.string.customer_warning_tas));
                        builder.setPositiveButton(getString(R.string.strYES),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        LogDump.i("[YES]");
                                        SafetyTestApplication.clearDisplayMsg_CustomerWarningTas();
                                        doDel();
                                    }
                                });
                        builder.setNegativeButton(getString(R.string.strNO),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        LogDump.i("[NO]");
                                    }
                                });
                        mAlertWrapper.start(builder);
                    }
                    else{
                        doDel();
                    }
                }
            });
        }
        else {
            b_del.setVisibility(View.GONE);
        }

        ImageButton b_search = (ImageButton) findViewById(R.id.button_search);
        b_search.setImageResource(R.drawable.button_search_selector);
        b_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogDump.i("[SEARCH]");
                doSearch(true);
            }
        });

        // Tapping the name field opens the name dialog from askCustomerName instead of editing the
        // field in place.
        edCustomerName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askCustomerName();
            }
        });
    }

    /**
     * Opens CustomerSettingsActivity with this activity's extras; when nothing is selected it
     * posts a toast to the UI thread instead.
     */
    private void doEdit() {
        if( mCurrSelected < 0 ) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Util.makeLogToast(CustomersActivity.this,
                            getString(R.string.no_data_selected), Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }

        Intent intent = new Intent(CustomersActivity.this, CustomerSettingsActivity.class);
        intent.putExtras(getIntent());
        startActivity(intent);
    }

    /**
     * tryToSelectEntered resets the list and selects a customer whose name matches the typed text
     * exactly. If one is found, the new customer gets no preset name; otherwise the typed text is
     * offered, so typing "abc" with no customer named "abc" calls AddCustomer("abc").
     */
    private void doPlus() {
        String sCustomerName = tryToSelectEntered();
        AddCustomer(mCurrSelected >= 0 ? "" : sCustomerName);
    }

    /**
     * Reads the customer at mCurrSelected from the current adapter, then asks for confirmation
     * showing its number and name; YES deletes it by number. Exceptions from the lookup are
     * logged, and no dialog is shown.
     */
    private void doDel() {
        if( mCurrSelected < 0 ) {
            Util.showLogToastUI(CustomersActivity.this, getString(R.string.no_data_selected), Toast.LENGTH_SHORT);
            return;
        }
        try {
            CustomersListAdapter la = (CustomersListAdapter)lv1.getAdapter();
            CustomersListItem li = la.getItem(mCurrSelected);
            final CustomerData cData = li.getCustomerData();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertBuilderMod builder = new AlertBuilderMod(CustomersActivity.this);
                    builder.setMessage(
                        getString(R.string.qst_del_customer) + "\n" +
                        getString(R.string.customer_settings_number) + ": " +
                                cData.getCustomerNumber() + "\n" +
                                cData.getCustomerName()
                    );
                    builder.setPositiveButton(getString(R.string.strYES),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                LogDump.i("[YES]");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DeleteCustomerConfirmed(cData.getCustomerNumber());
                                    }
                                });
                            }
                        });
                    builder.setNegativeButton(getString(R.string.strNO),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                LogDump.i("[NO]");
                            }
                        });
                    mAlertWrapper.start(builder);
                }
            });
        }
        catch( Exception e) {
            LogDump.ex("doDel err", e);
        }
    }

    /**
     * Filters `customers` on a worker thread while a spinner shows. Text made only of digits
     * matches customer numbers exactly. Other non-empty text matches names case-insensitively as a
     * substring. When nothing matches, or the text is empty, the full list is shown, with a "no
     * data found" toast when the text was non-empty.
     */
    private void doSearch(boolean calledFrmmSearchButton) {
        Util.hideKeyboard(CustomersActivity.this);
        if( customers == null ) return;

        showSpinner(false);
        new Thread() {
            public void run() {
                customers_sorted.clear();  // should not be null!

                int sel_pos = -1;
                boolean bAdvancedSearch = true;

                String edIDNumber = Util.getFixInputText(edCustomerName);
                LogDump.i("edIDNumber = <" + edIDNumber + ">");

                // if was the same edit field search text - will DROP search!
                if( calledFrmmSearchButton && edIDNumber.length() > 0 &&
                    edIDNumber.equals(sLastSearchCustomer) &&
                    bLastSearchON                             ) {
                    edIDNumber = "";
                }

                // This is stored after the toggle, so a search that was toggled off records an
                // empty string.
                sLastSearchCustomer = edIDNumber;

                if( Util.isDigitsOnly(edIDNumber) ) {
                    bAdvancedSearch = false;

                    for (int pos = 0; pos < customers.size(); pos++) {
                        if( customers.get(pos).getCustomerNumber().equals(edIDNumber) ) {
                            customers_sorted.add(customers.get(pos));

                            // Number matches select the first row of the filtered list.
                            sel_pos = 0;
                        }
                    }
                }
                else
                if(edIDNumber.length() > 0) {
                    int len = edIDNumber.length();
                    int pos_srt = 0;

                    for (int pos = 0; pos < customers.size(); pos++) {
                        // A name shorter than the search text cannot contain it, so it is skipped
                        // before the case-insensitive test.
                        if (len >
                                customers.get(pos).getCustomerName().length()) continue;

                        if (customers.get(pos).getCustomerName().toLowerCase()
                                .contains(
                                        edIDNumber.toLowerCase()
                                )
                                ) {
                            customers_sorted.add(customers.get(pos));

                            // sel_pos counts positions in customers_sorted, not in customers. Only
                            // a case-sensitive exact name match selects a row, and among several
                            // exact matches the last one wins.
                            if (customers.get(pos).getCustomerName()
                                    .compareTo(
                                            edIDNumber) == 0)
                                sel_pos = pos_srt;

                            pos_srt++;
                        }
                    }
                }

                // When nothing matched, the full list is copied into customers_sorted so the list
                // is never left empty by a search, and the selection is cleared.
                if( customers_sorted.size() == 0 ) {
                    customers_sorted.clear();
                    for( int pos=0; pos<customers.size(); pos++ ) {
                        customers_sorted.add( customers.get(pos) );
                    }

                    sel_pos = -1;
                    if(edIDNumber.length() > 0 ) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Util.makeLogToast(CustomersActivity.this,
                                        getString(R.string.no_data_found), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
                else
                if( bAdvancedSearch ) {
                    int adv_sel_pos = sel_pos;
                }

                // Copied into a final local so the UI runnable can read it.
                final int final_sel_pos = sel_pos;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                CustomersListAdapter less = new CustomersListAdapter(CustomersActivity.this);
                                for( int pos=0; pos<customers_sorted.size(); pos++ ) {
                                    less.addItem(customers_sorted.get(pos));
                                }
                                lv1.setAdapter(less);
                                Util.setFastScroll(lv1);

                        // This is reset before selecting because the old index belongs to the
                        // adapter that was just replaced; setSelectedItem would otherwise deselect
                        // a row of the new adapter.
                        mCurrSelected = -1;
                        CustomersActivity.this.setSelectedItem(final_sel_pos, true);
                        // A list as long as the full one means no filter is active. For example,
                        // with 10 customers and 3 matches, the filtered icon is shown and
                        // bLastSearchON becomes true, so pressing search again with the same text
                        // restores all 10.
                        if (customers_sorted.size() == customers.size()) {
                            ((ImageButton) findViewById(R.id.button_search))
                                    .setImageResource(R.drawable.button_search_selector);
                            bLastSearchON = false;
                        }
                        else {
                            ((ImageButton) findViewById(R.id.button_search))
                                    .setImageResource(R.drawable.button_search_f_selector);
                            bLastSearchON = true;
                        }
                    }
                });

                // Called on the worker thread right after the list update is posted, not from
                // inside that update.
                hideSpinner();
            }
        }.start();
    }

    /**
     * Opens a text dialog prefilled from the name field and limited to the database's maximum name
     * length. Search copies the text back and runs doSearch(false), which never triggers the
     * toggle-off. Add copies the text back and creates a customer only if no existing customer has
     * that exact name. Cancel only dismisses the dialog.
     */
    private void askCustomerName() {
        AlertBuilderMod builder = new AlertBuilderMod(CustomersActivity.this);
        builder.setTitle(getString(R.string.customer_settings_name));
        builder.setCancelable(true);

        final EditText input = new EditText(CustomersActivity.this);
        input.setId(TEXT_ID); //NOTE: set some id

        input.setInputType(InputType.TYPE_CLASS_TEXT);

        int maxAllowLen = CustomerDataSource.getMaxLenByType(CustomerDataSource.columnType.CustomerName);
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(maxAllowLen);
        input.setFilters(FilterArray);

        // append leaves the cursor after the text, and select-all-on-focus lets typing replace the
        // prefilled name.
        input.append(Util.getFixInputText(edCustomerName));
        input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        input.setSelectAllOnFocus(true);

        builder.addView(input);

        builder.setNegativeButton(getString(R.string.strCANCEL),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LogDump.i("[CANCEL]");
                doAlertWrapperDialogDismiss();
            }
        });

        builder.setNeutralButton(getString(R.string.strSearch),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LogDump.i("[SEARCH]");
                // Posted to the main looper so the search starts after the dialog click handler
                // has returned.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        String s = Util.getFixInputText(input);
                        edCustomerName.setText(s);
                        doSearch(false);
                    }
                });
            }
        });

        builder.setPositiveButton(getString(R.string.strAdd), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LogDump.i("[ADD]");

                String s = Util.getFixInputText(input);
                edCustomerName.setText(s);

                String sCustomerName = tryToSelectEntered();

                // Nothing is added when an existing customer was selected by exact name or when
                // the text is empty.
                if( mCurrSelected >= 0  ||  sCustomerName.length() == 0 ) {
                    ;
                }
                else {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            AddCustomer(sCustomerName);
                        }
                    });
                }
            }
        });

        // When the input gains focus, the wrapper dialog's window is asked to keep the soft
        // keyboard visible, if the dialog and its window exist.
        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    AlertDialog alrt_dlg = getAlertWrapperDialog();
                    if (alrt_dlg != null  &&  alrt_dlg.getWindow() != null) {
                        alrt_dlg.getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                }
            }
        });

        mAlertWrapper.start(builder);
    }

    /**
     * Proposes the next customer number as the largest number among the widest ones plus one,
     * zero-padded to at least 5 digits. Numbers with fewer digits than the current width are
     * skipped, and a wider number resets the maximum. Null input gives "", and an empty list gives
     * "00001".
     */
    static public String makeNewCustomerNumber(List<CustomerData> customers) {
        if( customers == null ) return "";

        // For "00007" and "00012" (5 digits each) and "123" (3 digits), the width stays 5 and the
        // maximum is 12, giving "00013". Adding "000123" (6 digits) makes the width 6 and the
        // result "000124".
        int start_idc_len = 5;

        long iFreeIDC = 0;
        for (int pos = 0; pos < customers.size(); pos++) {
            String num = customers.get(pos).getCustomerNumber();
            int cnum_len = Util.getNumberOfDigits(num);
            if( cnum_len < start_idc_len ) continue;

            if( cnum_len > start_idc_len ) {
                start_idc_len = cnum_len;
                iFreeIDC = 0;
            }

            // Parse failures are ignored, so a non-numeric number simply does not raise the
            // maximum.
            try {
                long nl = Long.parseLong(num.substring(0, cnum_len));
                if (nl > iFreeIDC) {
                    iFreeIDC = nl;
                }
            }
            catch( Exception e ) {
                ;
            }
        }

        // The increment is skipped at Long.MAX_VALUE so the value cannot overflow to a negative
        // number.
        if( iFreeIDC < Long.MAX_VALUE ) {
            iFreeIDC++;
        }

        // This builds a format such as "%05d", so the result is padded to the chosen width.
        String s = "%0" + String.format("%d", start_idc_len) + "d";

        return String.format(s, iFreeIDC);
    }

    // --------------------------------------------------------------------------
    private void AddCustomer(String sDefaultName) {
        String lastCustomerNumber = makeNewCustomerNumber(customers);
        SafetyTestApplication.setLastCustomerNumber(this, lastCustomerNumber);
        setSelectedItem(-1);

        Intent intent = new Intent(CustomersActivity.this, CustomerSettingsActivity.class);
        intent.putExtras(getIntent());

        if( sDefaultName.length() > 0 ) {
            intent.putExtra("newCustomerName", sDefaultName);
        }

        startActivity(intent);
    }

    // --------------------------------------------------------------------------
    private void DeleteCustomerConfirmed(String customerNumber) {
        boolean bOK = false;

        CustomerDataSource cds = new CustomerDataSource(CustomersActivity.this,
                                    DefaultRepository.getInstance(CustomersActivity.this));
        if( cds.open() ) {
            bOK = cds.deleteCustomerData(customerNumber);
            cds.close();

            if( bOK ) {
                InitData();
                return;
            }
        }

        Util.ErrorAlert(this, R.string.cannot_delete_DB, R.string.title_activity_customers);
    }


    // --------------------------------------------------------------------------
    private void InitData() {
        LogDump.i("InitData()");
        if( inInit ) {
            LogDump.e("InitData err reentry, skipping");
            return;
        }
        inInit = true;
        final int[] find_i = {-1};

        new Thread() {
            public void run() {
                CustomersListAdapter a = new CustomersListAdapter(CustomersActivity.this);
                CustomerDataSource cds = new CustomerDataSource(CustomersActivity.this,
                        DefaultRepository.getInstance(CustomersActivity.this));
                cds.open();

                dbReadCallback = new DbReadCallback(CustomersActivity.this, R.string.reading_database);
                // A null result becomes an empty list and leaves the customer-modified flag
                // unchanged; a successful read clears the flag, so onResume will not reload again.
                customers = cds.getAllCustomerData(dbReadCallback);

                LogDump.i("InitData - getAllCustomerData done N=" +
                        ((customers==null)?"null":customers.size()));
                cds.close();

                if( customers == null) {
                    customers = new ArrayList<CustomerData>();
                }
                else {
                    SafetyTestApplication.setCustomerModified(false);
                }

                // The reading dialog is closed 1000 ms (500+500) after the read finishes, from the
                // main thread.
                Looper looper = Looper.getMainLooper();
                (new Handler(looper)).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dbReadCallback.endDialog();
                    }
                }, 500+500);

                a.addCustomers(customers);

                runOnUiThread(new Runnable() {
                    public void run() {
                        lv1.setAdapter(a);
                        Util.setFastScroll(lv1);
                    }
                });

                // This is reset on the worker thread because the adapter is being replaced; the
                // posted setSelectedItem then selects from -1.
                mCurrSelected = -1;
                // The stored number may be one proposed by AddCustomer, so it is selected after
                // returning if the reloaded list contains it.
                String sCustomerNumber = SafetyTestApplication.getLastCustomerNumber();
                if( sCustomerNumber.length() > 0) {
                    for (int pos = 0; pos < customers.size(); pos++) {
                        if (customers.get(pos).getCustomerNumber().compareTo(sCustomerNumber) == 0) {
                            find_i[0] = pos;
                            break;
                        }
                    }
                }

                runOnUiThread(new Runnable() {
                    public void run() {
                        setSelectedItem(find_i[0], true);
                        if (find_i[0] >= 0) {
                            edCustomerName.setText(customers.get(find_i[0]).getCustomerName());
                        }
                        else {
                            SafetyTestApplication.setLastCustomerNumber(CustomersActivity.this, "");
                            edCustomerName.setText("");
                        }

                        LogDump.i("initial CustomerNumber=<" + sCustomerNumber + ">");
                        ((ImageButton) findViewById(R.id.button_search)).setImageResource(R.drawable.button_search_selector);
                    }
                });

                inInit = false;
            }
        }.start();
    }

    /**
     * Scales the list height and the text and image sizes to the screen. The height is the schema
     * height × 620 / BASE_SCHEME_HEIGHT, using integer division after the multiplication, so a
     * schema height twice the base gives 1240.
     */
    private void adjustItems() {
        View v;

        v = findViewById(R.id.customers_list);
        RelativeLayout.LayoutParams rllp = (RelativeLayout.LayoutParams)v.getLayoutParams();
        rllp.height = dim.getSchemaHeight() * 620 / Constants.BASE_SCHEME_HEIGHT;
        v.setLayoutParams(rllp);

        SizeAdjuster.adjustTextSize(this, R.id.customer_settings_top_panel_name, 40);

        SizeAdjuster.adjustTextSize(this, R.id.list_item_idc_header, 35);
        SizeAdjuster.adjustTextSize(this, R.id.list_item_name_header, 35);
        SizeAdjuster.adjustTextSize(this, R.id.list_item_num_header, 30);

        SizeAdjuster.adjustImageSize(this, R.id.button_play, R.drawable.button_play);
        SizeAdjuster.adjustImageSize(this, R.id.button_del, R.drawable.button_del);
        SizeAdjuster.adjustImageSize(this, R.id.button_edit, R.drawable.button_edit);
        SizeAdjuster.adjustImageSize(this, R.id.button_plus, R.drawable.button_plus);
        SizeAdjuster.adjustImageSize(this, R.id.button_search, R.drawable.button_search);

        if( !SafetyTestApplication.ifTestAndSmileUserRights_All() ) {
            ((ImageButton) findViewById(R.id.button_del)).setVisibility(View.GONE);
        }
    }

    /**
     * Selection from a list tap: the row is not scrolled into view.
     */
    private void setSelectedItem(int pos) {
        setSelectedItem(pos, false);
    }

    /**
     * When the position changes, the previous row in the current adapter is deselected and the new
     * row is selected; its number is stored and its name shown. Position -1 only deselects and
     * leaves the stored number and the name field as they were. Exceptions are logged and
     * swallowed.
     */
    private void setSelectedItem(int pos, boolean ensureVisible) {
        try {
            if (pos != mCurrSelected) {
                CustomersListAdapter adapter = (CustomersListAdapter) lv1.getAdapter();
                if (mCurrSelected != -1) {
                    adapter.getItem(mCurrSelected).setSelected(false);
                }

                if (pos != -1) {
                    CustomersListItem sli = adapter.getItem(pos);
                    sli.setSelected(true);

                    CustomerData customerData = sli.getCustomerData();
                    SafetyTestApplication.setLastCustomerNumber(this, customerData.getCustomerNumber());
                    edCustomerName.setText(customerData.getCustomerName());
                }

                mCurrSelected = pos;

                adapter.notifyDataSetChanged();
            }

            // Scrolling runs even when the position is unchanged, so a reload can bring the same
            // row back into view.
            if (ensureVisible && pos != -1) ensureListItemVisible(lv1, pos);
        }
        catch( Exception e ) {
            LogDump.ex("setSelectedItem err pos=" + pos, e);
        }
    }

    private void ensureListItemVisible(ListView lv, int pos ) {
        if( lv == null ) return;
        // Positions outside the list's current count are ignored.
        if( pos < 0  ||  pos >= lv.getCount() ) return;

        lv.setSelection(pos);
    }

    @Override
    protected void onDestroy() {
        LogDump.i("-- onDestroy --");

        if( dbReadCallback != null ) {
            // Stops the reading dialog of a load that may still be running after the activity is
            // gone.
            dbReadCallback.setFullStop();
        }

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        LogDump.i("onResume()");
        super.onResume();

        LinearLayout ll = (LinearLayout)findViewById(R.id.application_settings_top_panel_frame);
        // Focus goes to the top panel frame rather than to any input field.
        ll.requestFocus();

        // Reloads only while the customer-modified flag is set; InitData clears it after a
        // successful read.
        if( SafetyTestApplication.getCustomerModified() ) {
            InitData();
        }
    }

    /**
     * Reinstalls the full, unfiltered list, which ends any active search. The current selection is
     * kept if its name equals the typed text exactly; otherwise the first customer with that exact
     * name is selected. It returns the typed text, or "" without touching the list when the text
     * is empty.
     */
    private String tryToSelectEntered() {
        String sCustomerName = Util.getFixInputText(edCustomerName);
        if( sCustomerName.isEmpty() ) return "";

        int find_pos = -1;

        if( mCurrSelected >= 0  &&  mCurrSelected < lv1.getCount() ) {
            CustomerData selData = ((CustomersListAdapter)lv1.getAdapter()).getItem(mCurrSelected).getCustomerData();
            if( selData.getCustomerName().compareTo(sCustomerName) == 0 ) {
                // indexOf uses CustomerData's equals to find the selected customer's position in
                // the full list, which can differ from its position in a filtered adapter.
                find_pos = customers.indexOf(selData);
            }
        }

        CustomersListAdapter a = new CustomersListAdapter(CustomersActivity.this);
        for(int pos = 0; pos < customers.size(); pos++ ) {
            a.addItem(customers.get(pos));

            if( find_pos < 0 ) {
                if (customers.get(pos).getCustomerName().compareTo(sCustomerName) == 0) {
                    find_pos = pos;
                }
            }
        }

        lv1.setAdapter(a);
        Util.setFastScroll(lv1);

        // This is reset before selecting because the adapter was just replaced; it stays -1 when
        // no name matched.
        mCurrSelected = -1;
        if( find_pos >= 0 ) {
            setSelectedItem(find_pos, true);
        }

        ((ImageButton)findViewById(R.id.button_search)).setImageResource(R.drawable.button_search_selector);
        bLastSearchON = false;

        return sCustomerName;
    }
}
