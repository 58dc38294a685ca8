/*
 * Lists the stored test results for the customer last chosen in the app, and lets the user filter
 * them by ID number, sort them, delete one or turn one into a report. onCreate checks the
 * customer, wires the buttons and calls InitData, which reads the results on a worker thread into
 * the static testResults list. Then, on the UI thread, it builds a fresh TestResultsListAdapter
 * and reselects the row whose ID number matches the text field. The sort buttons reorder
 * testResults in place and rebuild the adapter the same way, so adapter positions and list indices
 * stay equal and mCurrSelected holds that shared index for delete and report. All state sits in
 * static fields, so it outlives a recreated activity and is reset only by initVars on a fresh
 * start.
 */
package de.quavinex.bluetooth1st.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.adapter.TestResultsListAdapter;
import de.quavinex.bluetooth1st.db.ApplianceData;
import de.quavinex.bluetooth1st.db.ApplianceDataSource;
import de.quavinex.bluetooth1st.db.CustomerData;
import de.quavinex.bluetooth1st.db.CustomerDataSource;
import de.quavinex.bluetooth1st.db.DbReadCallback;
import de.quavinex.bluetooth1st.db.DefaultRepository;
import de.quavinex.bluetooth1st.db.TestResultHeaderData;
import de.quavinex.bluetooth1st.db.TestResultHeaderDataSource;
import de.quavinex.bluetooth1st.list_items.UIItemsDimensions;
import de.quavinex.bluetooth1st.pdf.GenerateReportActivity;
import de.quavinex.bluetooth1st.pm.PmTree;
import de.quavinex.bluetooth1st.pm.PmTreeMaker;
import de.quavinex.bluetooth1st.util.AlertBuilderMod;
import de.quavinex.bluetooth1st.util.AlertWrapper;
import de.quavinex.bluetooth1st.util.Constants;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.SizeAdjuster;
import de.quavinex.bluetooth1st.util.Util;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

 public class TestResultsActivity extends FullScreenActivity {

    /**
     * Holds the current screen's schema height, which adjustItems uses to scale the list height.
     */
    private static final UIItemsDimensions dim = SafetyTestApplication.getUiItemsDimensions();
    /**
     * The list view and the ID field are static, so worker threads can reach them, and onCreate
     * assigns them again on every creation.
     */
    private static ListView lv1 = null;
    private static EditText edIDNumber = null;
    private static final AlertWrapper mAlertWrapper = new AlertWrapper();
    /**
     * Shared between the UI thread and the worker threads of InitData and the sort buttons; null
     * means the results are not loaded yet or the read returned nothing.
     */
    private static List<TestResultHeaderData> testResults = null;
    /**
     * The filter text used for the last database read; the filter button compares against it to
     * skip a read that would return the same rows.
     */
    private static String sLastFilterAppliance = "";
    /**
     * Index of the highlighted row in both the adapter and testResults, or -1 for no selection.
     */
    private static int mCurrSelected = -1;
    /**
     * Both sort flags start false and are flipped before each sort, so the first press of either
     * sort button sorts with the flag set to true.
     */
    private static boolean sortAscendingAZ = false;
    private static boolean sortAscendingDate = false;
    /**
     * READ_DB queries the database, REFRESH reuses the cached testResults, and DELETE_SELCTED
     * removes the selected entry from the cached list without a new query.
     */
    private enum initMode {READ_DB, REFRESH, DELETE_SELCTED}
    /**
     * Kept so onDestroy can reach the callback of a database read that is still running.
     */
    private DbReadCallback dbReadCallback = null;

    /**
     * Clears the static state that would otherwise carry over from an earlier instance of this
     * screen.
     */
    private void initVars() {
        testResults = null;
        sLastFilterAppliance = "";
        mCurrSelected = -1;
        sortAscendingAZ = false;
        sortAscendingDate = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogDump.i("=== onCreate " + ((savedInstanceState == null) ? "NEW" : "reopen"));
        LogDump.i("LastCustomerNumber=<" +
                SafetyTestApplication.getLastCustomerNumber() + ">, LastIDNumber=<" +
                SafetyTestApplication.getLastIDNumber() + ">");

        if (checkCrash()) {
            finish();
            return;
        }

        // Only a fresh start resets the statics; a recreated activity keeps its loaded list and
        // selection.
        if (savedInstanceState == null) {
            initVars();
        }

        alertWrapperInit(this, mAlertWrapper);
        setContentView(R.layout.activity_results);
        adjustItems();

        // Without a customer that exists in the database there is nothing to list, so the screen
        // shows a toast and closes.
        if (!getCustomer()) {
            try {
                Util.makeLogToast(TestResultsActivity.this, getString(R.string.empty_CustomerNumber), Toast.LENGTH_SHORT).show();
            } catch (Exception ignored) {
            }
            finish();
            return;
        }

        lv1 = findViewById(R.id.results_list);
        edIDNumber = findViewById(R.id.application_settings_top_panel_id);
        // The ID field accepts no more characters than the database column holds.
        int nLenIDNummber = TestResultHeaderDataSource.getMaxLenByType(TestResultHeaderDataSource.columnType.IDNumber);
        edIDNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(nLenIDNummber)});
        // A caller can preset the filter through the "sIDNumber" extra; a missing extra becomes an
        // empty filter, which matches every result.
        String sIDNumberFromFile = getIntent().getStringExtra("sIDNumber");
        if (sIDNumberFromFile == null) {
            sIDNumberFromFile = "";
        }
        edIDNumber.setText(sIDNumberFromFile);

        // After recreation the cached list is shown again as it is (REFRESH); otherwise the
        // results are read from the database.
        boolean bRefresh = ((savedInstanceState != null) && (testResults != null));
        InitData(bRefresh ? initMode.REFRESH : initMode.READ_DB);

        lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View itemView, int position, long id) {
                // Clicking a row selects it and copies its ID number into the field, so a later
                // filter or sort keeps this row selected.
                setSelectedItem(position);
                String sNumber = ((TestResultsListAdapter) lv1.getAdapter()).getItem(position)
                        .getTestResultHeaderData().getIDNumber();
                edIDNumber.setText(sNumber);
            }
        });

        ImageButton btnSortAZ = findViewById(R.id.button_sort_az);
        btnSortAZ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogDump.i("[SORT AZ]");

                Util.hideKeyboard(TestResultsActivity.this);

                // results are still loading or could not be read
                if (testResults == null) return;

                // The sort runs on a new thread so a long list does not block the UI thread, and
                // the adapter is then rebuilt back on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showSpinner(false);

                        new Thread() {
                            @Override
                            public void run() {
                                // The flag is flipped before sorting, so each press reverses the
                                // order of the previous press.
                                sortAscendingAZ = !sortAscendingAZ;
                                Collections.sort(testResults, new comparatorAZ());

                                hideSpinner();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        TestResultsListAdapter listAdapter = new TestResultsListAdapter(TestResultsActivity.this);
                                        listAdapter.addResults(testResults);
                                        lv1.setAdapter(listAdapter);
                                        Util.setFastScroll(lv1);

                                        int nSelected = -1;
                                        String sIDNumber = Util.getFixInputText(edIDNumber);
                                        if (sIDNumber.length() > 0) {
                                            // There is no break, so when several results share the
                                            // ID number, the one with the highest index wins.
                                            for (int i=0; i<testResults.size(); i++) {
                                                if (testResults.get(i).getIDNumber().compareTo(sIDNumber) == 0) {
                                                    nSelected = i;
                                                }
                                            }
                                        }

                                        // The new adapter starts with no row marked, so the stale
                                        // index is dropped first; otherwise setSelectedItem could
                                        // skip the update as unchanged, or clear the flag on a row
                                        // of the new adapter.
                                        mCurrSelected = -1;
                                        setSelectedItem(nSelected, true);
                                    }
                                });
                            }
                        }.start();
                    }
                });
            }
        });

        ImageButton btnSortTime = findViewById(R.id.button_sort_time);
        btnSortTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogDump.i("[SORT TIME]");

                Util.hideKeyboard(TestResultsActivity.this);

                // results are still loading or could not be read
                if (testResults == null) return;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showSpinner(false);

                        new Thread() {
                            @Override
                            public void run() {
                                sortAscendingDate = !sortAscendingDate;
                                Collections.sort(testResults, new comparatorDate());

                                hideSpinner();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        TestResultsListAdapter listAdapter = new TestResultsListAdapter(TestResultsActivity.this);
                                        listAdapter.addResults(testResults);
                                        lv1.setAdapter(listAdapter);
                                        Util.setFastScroll(lv1);

                                        int nSelected = -1;
                                        String sIDNumber = Util.getFixInputText(edIDNumber);
                                        if (sIDNumber.length() > 0) {
                                            for (int i=0; i<testResults.size(); i++) {
                                                if (testResults.get(i).getIDNumber().compareTo(sIDNumber) == 0) {
                                                    nSelected = i;
                                                }
                                            }
                                        }

                                        mCurrSelected = -1;
                                        setSelectedItem(nSelected, true);
                                    }
                                });
                            }
                        }.start();
                    }
                });
            }
        });

        ImageButton btnMakePDF = findViewById(R.id.button_protocol);
        btnMakePDF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogDump.i("[PROTOCOL]");
                Util.hideKeyboard(TestResultsActivity.this);

                // A report needs a selected row; without one the user only sees a toast.
                if (mCurrSelected < 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Util.makeLogToast(TestResultsActivity.this, getString(R.string.no_data_selected), Toast.LENGTH_SHORT).show();
                            } catch (Exception ignored) {}
                        }
                    });
                } else {
                    // mCurrSelected is used directly as an index into testResults, which relies on
                    // the adapter having been filled from that list in the same order.
                    PmTree pmTree = PmTreeMaker.makePmTree(TestResultsActivity.this,
                            testResults.get(mCurrSelected).getCustomerNumber(),
                            testResults.get(mCurrSelected).getIDNumber(),
                            testResults.get(mCurrSelected).getTestNumber(),
                            null);
                    // If no PmTree can be built, no report screen is opened and the user is told
                    // with a toast.
                    if (pmTree == null) {
                        LogDump.e("makePDF err! cant make PmTree file");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Util.makeLogToast(TestResultsActivity.this,
                                            getString(R.string.cannot_make_PDF),
                                            Toast.LENGTH_SHORT).show();
                                } catch (Exception ignored) {}
                            }
                        });
                    } else {
                        Intent iE = new Intent(TestResultsActivity.this, GenerateReportActivity.class);
                        // The tree is stored on SafetyTestApplication before the start rather than
                        // put into the Intent.
                        SafetyTestApplication.setExtra_pmTree(pmTree);
                        // The request code GENERATING_REPORT lets onActivityResult recognise the
                        // return from the report screen.
                        startActivityForResult(iE, Constants.GENERATING_REPORT);
                    }
                }
            }
        });

        ImageButton btnDelResult = findViewById(R.id.button_del);
        btnDelResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogDump.i("[DEL]");
                Util.hideKeyboard(TestResultsActivity.this);

                if (mCurrSelected < 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Util.makeLogToast(TestResultsActivity.this, getString(R.string.no_data_selected), Toast.LENGTH_SHORT).show();
                            } catch (Exception ignored) {}
                        }
                    });
                } else {
                    // The record is read from the adapter now, so the dialog and the deletion act
                    // on the row that was selected when the button was pressed.
                    final TestResultHeaderData cData =
                            ((TestResultsListAdapter) lv1.getAdapter()).getItem(mCurrSelected).getTestResultHeaderData();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertBuilderMod adb = new AlertBuilderMod(TestResultsActivity.this);
                            // The confirmation text shows the ID number and the test date, so the
                            // user can check which result will be removed.
                            adb.setMessage(getString(R.string.qst_del_result) + "\n" +
                                    getString(R.string.appliance_settings_IDNumber) + ": " + cData.getIDNumber() + "\n" +
                                    cData.getTestDate(Util.FormatDateTimeMode.DATE));
                            adb.setPositiveButton(getString(R.string.strYES), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    LogDump.i("[YES]");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            DeleteResultConfirmed(cData);
                                        }
                                    });
                                }
                            });
                            adb.setNegativeButton(getString(R.string.strNO), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    LogDump.i("[NO]");
                                }
                            });

                            // The dialog is shown through the shared AlertWrapper that onCreate
                            // set up with alertWrapperInit.
                            mAlertWrapper.start(adb);
                        }
                    });
                }
            }
        });

        ImageButton btnFilter = findViewById(R.id.button_filter);
        btnFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogDump.i("[FILTER]");
                Util.hideKeyboard(TestResultsActivity.this);

                // Filtering is ignored while no results are loaded.
                if (testResults == null) return;

                String sNewFilter = Util.getFixInputText(edIDNumber);
                // An unchanged filter would return the same rows, so no new read is started.
                if (sNewFilter.equals(sLastFilterAppliance)) return;

                InitData(initMode.READ_DB);
            }
        });
    }

    /**
     * Looks up the customer stored as last used and shows its name in the top panel. It returns
     * false when the number is empty, the data source cannot be opened or no customer is found.
     */
    private boolean getCustomer() {
        String sCustomerNumber = SafetyTestApplication.getLastCustomerNumber();
        if (sCustomerNumber.length() > 0) {
            CustomerDataSource cusDataSource = new CustomerDataSource(this, DefaultRepository.getInstance(this));
            boolean bOpen = cusDataSource.open();
            CustomerData custData = null;
            if (bOpen) {
                custData = cusDataSource.getFoundCustomerData(sCustomerNumber, null);
                cusDataSource.close();
            }

            if (custData != null) {
                String sCustomerName = custData.getCustomerName();
                TextView tvCompany = findViewById(R.id.application_settings_top_panel_company);
                tvCompany.setText(sCustomerName);

                return true;
            }
        }

        return false;
    }

    /**
     * Deletes one test result and keeps the appliance's stored last test in step. It reads the
     * newest result for the appliance before and after the delete, then removes the row from the
     * cached list instead of reading it again.
     */
    private void DeleteResultConfirmed(TestResultHeaderData tData) {
        String sCustomerNumber = tData.getCustomerNumber();
        String sIDNumber = tData.getIDNumber();
        String sTestNumber = tData.getTestNumber();

        boolean bOpen;
        TestResultHeaderData last = null;
        TestResultHeaderData del = null;

        boolean bDeleted = false;
        TestResultHeaderDataSource resDataSource = new TestResultHeaderDataSource(this, DefaultRepository.getInstance(this));
        bOpen = resDataSource.open();
        if (bOpen) {
            // The newest result before the delete tells whether the deleted one was the
            // appliance's latest.
            last = resDataSource.getLastTestResultHeaderData(sCustomerNumber, sIDNumber);
            bDeleted = resDataSource.deleteTestResultHeaderData(sCustomerNumber, sIDNumber, sTestNumber, true);
            if (bDeleted) {
                // Read again after the delete: the new newest result, or null when none are left
                // for the appliance.
                del = resDataSource.getLastTestResultHeaderData(sCustomerNumber, sIDNumber);
            }
            resDataSource.close();
        }

        if (!bDeleted) {
            Util.ErrorAlert(TestResultsActivity.this, R.string.cannot_delete_DB, R.string.title_activity_results);
        } else {
            ApplianceDataSource appDataSource = new ApplianceDataSource(this, DefaultRepository.getInstance(this));
            bOpen = appDataSource.open();
            if (bOpen) {
                ApplianceData appData = appDataSource.getFoundApplianceData(sCustomerNumber, sIDNumber);
                if (appData != null) {
                    // The appliance record is only rewritten when its latest result may have
                    // changed. Example: with tests 1, 2 and 3, deleting 3 matches last and stores
                    // 2, while deleting 2 leaves last at 3 and nothing changes. If no result is
                    // left, del is null and that null is passed on.
                    boolean bUpdate = ((del == null) || (last == null) || tData.getTestNumber().equals(last.getTestNumber()));
                    if (bUpdate) {
                        appData.updateTestResult(this, del);
                        if (!appDataSource.saveApplianceData(appData)) {
                            LogDump.e("DeleteResultConfirmed SaveLastTest err! - can't save applianceData: <" +
                                    sCustomerNumber + "><" + sIDNumber + ">");
                        }
                    }
                }
                appDataSource.close();
            }

            // This step runs only after a successful delete, and relies on mCurrSelected still
            // pointing at the deleted row in testResults.
            InitData(initMode.DELETE_SELCTED);
        }
    }

    /**
     * Fills the list on a new thread according to initMode, then on the UI thread sets a new
     * adapter and reselects the row that matches the ID field.
     */
    private void InitData(final initMode initMode) {
        LogDump.i("InitData initMode=" + initMode);

        new Thread() {
            @Override
            public void run() {
                final TestResultsListAdapter listAdapter = new TestResultsListAdapter(TestResultsActivity.this);
                TestResultHeaderDataSource resDataSource = new TestResultHeaderDataSource(TestResultsActivity.this, DefaultRepository.getInstance(TestResultsActivity.this));
                final String sIDNumber = Util.getFixInputText(edIDNumber);

                // The parameter shares the enum's name, so initMode.READ_DB here reaches the
                // static constant through the parameter.
                if (initMode == initMode.READ_DB) {
                    resDataSource.open();
                    // The callback is handed to the read and reports its progress; the filter text
                    // is stored as sLastFilterAppliance before the query uses it.
                    dbReadCallback = new DbReadCallback(TestResultsActivity.this, R.string.reading_database);
                    sLastFilterAppliance = sIDNumber;
                    testResults = resDataSource.getAllTestResultHeaderData(
                            SafetyTestApplication.getLastCustomerNumber(),
                            sIDNumber, dbReadCallback, false);
                    LogDump.i("InitData - getAllTestResultHeaderData done N=" + ((testResults == null) ? "null" : testResults.size()));

                    resDataSource.close();
                    // The progress dialog is closed one second later on the main thread, because
                    // it belongs to the UI and cannot be closed from this worker thread.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dbReadCallback.endDialog();
                        }
                    }, 1000);

                } else {
                    if (initMode == initMode.DELETE_SELCTED) {
                        // The bounds check turns a stale or missing selection into a no-op instead
                        // of an exception.
                        if ((testResults != null) && (mCurrSelected >= 0) && (mCurrSelected < testResults.size())) {
                            testResults.remove(mCurrSelected);
                        }
                    }
                }

                if (testResults != null) {
                    listAdapter.addResults(testResults);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        lv1.setAdapter(listAdapter);
                        Util.setFastScroll(lv1);

                        // check last selected entry
                        if ((testResults != null) && (testResults.size() > 0) && (sIDNumber.length() > 0)) {
                            // Searching from the end selects the last entry with that ID number,
                            // the same one the sort handlers pick.
                            for (int i = testResults.size()-1; i >= 0; i--) {
                                if (testResults.get(i).getIDNumber().compareTo(sIDNumber) == 0) {
                                    // trigger update by changing mCurrSelected
                                    mCurrSelected = -1;
                                    setSelectedItem(i, true);
                                    return;
                                }
                            }
                        }

                        // No row matches the field, so any selection is cleared.
                        mCurrSelected = -1;
                        setSelectedItem(-1, true);
                    }
                });
            }
        }.start();
    }

    /**
     * Scales the list and the controls to the screen, and hides the delete button for users
     * without the full rights.
     */
    private void adjustItems() {
        View viewBox = findViewById(R.id.results_list);
        RelativeLayout.LayoutParams relParam = (RelativeLayout.LayoutParams) viewBox.getLayoutParams();
        // Integer scaling of a base height of 500: if getSchemaHeight() equals BASE_SCHEME_HEIGHT
        // the list is 500 pixels tall, and at half that schema height it is 250.
        relParam.height = dim.getSchemaHeight() * 500 / Constants.BASE_SCHEME_HEIGHT;
        viewBox.setLayoutParams(relParam);
        SizeAdjuster.adjustTextSize(this, R.id.application_settings_top_panel_company, 40);
        SizeAdjuster.adjustTextSize(this, R.id.application_settings_top_panel_id, 40);
        TextView tw = findViewById(R.id.application_settings_top_panel_company);
        // The company name and ID field start empty; getCustomer and onCreate fill them in later.
        tw.setText("");
        tw = findViewById(R.id.application_settings_top_panel_id);
        tw.setText("");

        SizeAdjuster.adjustImageSize(this, R.id.button_del, R.drawable.button_del);
        SizeAdjuster.adjustImageSize(this, R.id.button_filter, R.drawable.button_filter);
        SizeAdjuster.adjustImageSize(this, R.id.button_sort_az, R.drawable.button_sort_az);
        SizeAdjuster.adjustImageSize(this, R.id.button_sort_time, R.drawable.button_sort_time);
        SizeAdjuster.adjustImageSize(this, R.id.button_protocol, R.drawable.button_protocol);
        SizeAdjuster.adjustTextSize(this, R.id.list_item_idn_h, 35);
        SizeAdjuster.adjustTextSize(this, R.id.list_item_date_h, 35);
        SizeAdjuster.adjustTextSize(this, R.id.list_item_ok_h, 35);
        if (!SafetyTestApplication.ifTestAndSmileUserRights_All()) {
            ImageButton btnDel = findViewById(R.id.button_del);
            btnDel.setVisibility(View.GONE);
        }
    }

    private void setSelectedItem(int nSelect) {
        setSelectedItem(nSelect, false);
    }

    /**
     * Moves the highlight from the old row to the new one and redraws the list. Both indices must
     * be valid in the current adapter or -1.
     */
    private void setSelectedItem(int nSelect, boolean bScroll) {
        // Selecting the row that is already selected changes nothing, but with bScroll it is still
        // scrolled into view.
        if (nSelect != mCurrSelected) {
            TestResultsListAdapter adapter = (TestResultsListAdapter) lv1.getAdapter();

            if (mCurrSelected != -1) {
                adapter.getItem(mCurrSelected).setSelected(false);
            }
            if (nSelect != -1) {
                adapter.getItem(nSelect).setSelected(true);
            }

            mCurrSelected = nSelect;

            adapter.notifyDataSetChanged();
        }

        if (bScroll && (nSelect != -1)) {
            ensureListItemVisible(lv1, nSelect);
        }
    }

    /**
     * Indices outside the list, including -1, are ignored.
     */
    private void ensureListItemVisible(ListView lv, int nItem) {
        if (lv == null) return;
        if ((nItem >= 0) && (nItem < lv.getCount())) {
            lv.setSelection(nItem);
        }
    }

    /**
     * The sign is the opposite of Integer.compare: compareInt(3, 5) returns 1, so with bAsc true
     * comparatorTestNr puts test 5 before test 3.
     */
    private int compareInt(int o1, int o2) {
        if (o2 == o1) {
            return 0;
        } else {
            if (o2 > o1) {
                return 1;
            } else {
                return -1;
            }
        }
    }

    /**
     * Orders by ID number, then by test date, then by test number, all in the direction set by
     * sortAscendingAZ.
     */
    private class comparatorAZ implements Comparator<TestResultHeaderData> {
        @Override
        public int compare(TestResultHeaderData o1, TestResultHeaderData o2) {
            int ret;

            if (sortAscendingAZ) {
                ret = o1.getIDNumber().compareTo(o2.getIDNumber());
            } else {
                ret = o2.getIDNumber().compareTo(o1.getIDNumber());
            }
            if (ret != 0) return ret;

            ret = comparatorAzDate(o1, o2, sortAscendingAZ);
            return ret;
        }

        int comparatorAzDate(TestResultHeaderData o1, TestResultHeaderData o2, boolean bAsc) {
            int ret;
            if (bAsc) {
                ret = o1.getTestDate_as_Date().compareTo(o2.getTestDate_as_Date());
            } else {
                ret = o2.getTestDate_as_Date().compareTo(o1.getTestDate_as_Date());
            }
            if (ret != 0) return ret;

            ret = comparatorTestNr(o1, o2, bAsc);
            return ret;
        }

    }

    /**
     * Orders by test date, then by ID number, then by test number, all in the direction set by
     * sortAscendingDate.
     */
    private class comparatorDate implements Comparator<TestResultHeaderData> {
        @Override
        public int compare(TestResultHeaderData o1, TestResultHeaderData o2) {
            int ret;
            if (sortAscendingDate) {
                ret = o1.getTestDate_as_Date().compareTo(o2.getTestDate_as_Date());
            } else {
                ret = o2.getTestDate_as_Date().compareTo(o1.getTestDate_as_Date());
            }
            if (ret != 0) return ret;

            ret = comparatorDateAZ(o1, o2, sortAscendingDate);
            return ret;
        }

        int comparatorDateAZ(TestResultHeaderData o1, TestResultHeaderData o2, boolean bAsc) {
            int ret;

            if (bAsc) {
                ret = o1.getIDNumber().compareTo(o2.getIDNumber());
            } else {
                ret = o2.getIDNumber().compareTo(o1.getIDNumber());
            }
            if (ret != 0) return ret;

            ret = comparatorTestNr(o1, o2, bAsc);
            return ret;
        }
    }

    /**
     * Last tie-breaker for both comparators; it compares the test numbers as ints, so "10" sorts
     * after "9" and not before it.
     */
    int comparatorTestNr(TestResultHeaderData o1, TestResultHeaderData o2, boolean bAsc) {
        int ret;
        if (bAsc) {
            ret = compareInt(o1.getTestNumberAsInt(), o2.getTestNumberAsInt());
        } else {
            ret = compareInt(o2.getTestNumberAsInt(), o1.getTestNumberAsInt());
        }
        return ret;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Focus goes to the panel frame and is cleared from the ID field, so the field is not
        // focused when the screen returns.
        LinearLayout vv = findViewById(R.id.application_settings_top_panel_frame);
        vv.requestFocus();
        EditText edID = findViewById(R.id.application_settings_top_panel_id);
        edID.clearFocus();
    }

    @Override
    protected void onDestroy() {
        LogDump.i("-- onDestroy --");
        // A read that may still be running gets setFullStop before the activity is destroyed; no
        // read has run if the callback is still null.
        if (dbReadCallback != null) {
            dbReadCallback.setFullStop();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);

        switch (requestCode) {
            // The report's outcome is only logged; the list and the selection stay as they are.
            case Constants.GENERATING_REPORT: {
                if (resultCode == RESULT_OK) {
                    LogDump.i("makePDF OK");
                }
                if (resultCode == RESULT_CANCELED) {
                    LogDump.e("makePDF err! cancelled");
                }
            } break;
        }
    }

}
