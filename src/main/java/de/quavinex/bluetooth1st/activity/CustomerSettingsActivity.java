/*
 * Edits the customer identified by the application's last customer number and saves it after
 * checking that it is unique. The screen needs a non-empty last customer number, can pre-fill the
 * name from the "newCustomerName" extra, and keeps the loaded record in customerOrg for change
 * detection. SaveCustomer rejects an empty or already used number or name, saves, and then makes
 * the saved number the last customer number. The play button saves and moves on to
 * AppliancesActivity with the same extras, while back asks whether to save changes.
 */
package de.quavinex.bluetooth1st.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.adapter.CustomerSettingsListAdapter;
import de.quavinex.bluetooth1st.db.CustomerData;
import de.quavinex.bluetooth1st.db.CustomerDataSource;
import de.quavinex.bluetooth1st.db.DefaultRepository;
import de.quavinex.bluetooth1st.enumerate.CustomerSettingType;
import de.quavinex.bluetooth1st.list_items.UIItemsDimensions;
import de.quavinex.bluetooth1st.util.AlertBuilderMod;
import de.quavinex.bluetooth1st.util.AlertWrapper;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.SizeAdjuster;
import de.quavinex.bluetooth1st.util.Util;

public class CustomerSettingsActivity extends FullScreenActivity {

    private static final UIItemsDimensions dim = SafetyTestApplication.getUiItemsDimensions();

    private static final AlertWrapper mAlertWrapper = new AlertWrapper();

    private CustomerSettingsListAdapter adapter;
    /**
     * Static fields shared across instances: customerOrg is the change-detection baseline (null
     * for a new customer), and sCustomerNumber is the number being edited.
     */
    private static CustomerData customerOrg = null;
    private static String sCustomerNumber = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogDump.i("=== onCreate "+ (null == savedInstanceState ? "NEW" : "reopen"));
        LogDump.i("LastCustomerNumber=<" + SafetyTestApplication.getLastCustomerNumber() + ">");

        if (checkCrash()) {
            finish ();
            return;
        }
        alertWrapperInit(this, mAlertWrapper);

        setContentView(R.layout.activity_customer_settings);

        adjustItems();

        // Without a customer number there is nothing to edit, so the screen closes at once with a
        // toast.
        sCustomerNumber = SafetyTestApplication.getLastCustomerNumber();
        if (sCustomerNumber.isEmpty()) {
            Util.makeLogToast(this, getString(R.string.empty_CustomerNumber), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // This must run after adjustItems, which clears the same view. In the other order the
        // number would be blanked.
        final TextView resultTitle = findViewById(R.id.customer_settings_top_panel_company);
        resultTitle.setText(sCustomerNumber);

        final ListView resultList = findViewById(R.id.customer_settings_list);

        adapter = new CustomerSettingsListAdapter(this);
        customerOrg = adapter.populateListFromDB();
        // A null result means no stored record matched, so the list is edited as a new customer
        // and every later save counts as a change.
        if (null == customerOrg) {
            Util.makeLogToast(this, getString(R.string.new_customer), Toast.LENGTH_SHORT).show();
        }
        final String newCustomerName = getIntent().getStringExtra("newCustomerName");
        if (null != newCustomerName) {
            // The extra pre-fills the name without touching customerOrg, so it counts as an
            // unsaved change.
            adapter.getResult().get(CustomerSettingType.NAME).setStringValue(newCustomerName);
        }
        resultList.setAdapter(adapter);

        ImageButton bp = (ImageButton) findViewById(R.id.button_play);
        bp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogDump.i("[PLAY]");
                // A negative result means validation or the write failed and a message is already
                // showing, so the screen stays open.
                final int res = SaveCustomer(true);
                if (res < 0)
                    return;

                Intent intent = new Intent(CustomerSettingsActivity.this, AppliancesActivity.class);
                // All extras of the incoming intent, including newCustomerName, are passed on to
                // AppliancesActivity.
                intent.putExtras(getIntent());
                intent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
                startActivity(intent);

                finish();
            }
        });
    }

    private void adjustItems() {
        View v;
        RelativeLayout.LayoutParams params;

        v = findViewById(R.id.customer_settings_list);
        params = (RelativeLayout.LayoutParams) v.getLayoutParams();
        params.height = dim.getSchemaHeight();
        v.setLayoutParams(params);

        SizeAdjuster.adjustTextSize (this, R.id.customer_settings_top_panel_info, 30);
        SizeAdjuster.adjustTextSize (this, R.id.customer_settings_top_panel_company, 40);
        SizeAdjuster.adjustTextSize (this, R.id.customer_settings_top_panel_title, 40);
        SizeAdjuster.adjustTextSize (this, R.id.customer_settings_top_panel_title2, 40);
        SizeAdjuster.adjustImageSize(this, R.id.button_play, R.drawable.button_play);

        final TextView resultTitle2 = findViewById(R.id.customer_settings_top_panel_company);
        resultTitle2.setText("");
    }

    /**
     * Returns 0 if unchanged, +1 for changes (bSave false) or a successful save, and -1 after a
     * toast or error alert. The customer-modified flag is set before validation, so it stays set
     * even when validation rejects the data.
     */
    public int SaveCustomer(boolean bSave) {
        CustomerDataSource datasource = new CustomerDataSource(this, DefaultRepository.getInstance(this));
        CustomerData ndata = datasource.adapterToCustomer(adapter.getResult());
        if (customerOrg != null && CustomerDataSource.compareUnmodified(customerOrg, ndata))
            return 0;
        if (!bSave)
            return +1;

        SafetyTestApplication.setCustomerModified(true);

        final String old_sCustomerNumber = SafetyTestApplication.getLastCustomerNumber();
        final String new_sCustomerNumber = adapter.getResultItem(CustomerSettingType.NUMBER).getStringValueSafe();
        if (new_sCustomerNumber.isEmpty()) {
            Util.makeLogToast(this, getString(R.string.empty_CustomerNumber), Toast.LENGTH_SHORT).show();
            return -1;
        }

        CustomerData cdata = null;
        if (datasource.open()) {
            // If the database cannot be opened, cdata stays null and the number check below
            // passes.
            cdata = datasource.getFoundCustomerData(new_sCustomerNumber, null, true);
            datasource.close();
        }
        // A number found in the database is accepted only when an existing customer keeps its own
        // number. Example: editing customer 100 and leaving it as 100 passes, but changing it to
        // 200 while 200 exists, or creating a new customer with 100, is rejected.
        if (!((customerOrg != null && new_sCustomerNumber.equals(old_sCustomerNumber)) || null == cdata)) {
            Util.makeLogToast(this, getString(R.string.used_CustomerNumber), Toast.LENGTH_SHORT).show();
            return -1;
        }

        final String new_sCustomerName = adapter.getResultItem(CustomerSettingType.NAME).getStringValueSafe();
        if (new_sCustomerName.isEmpty()) {
            Util.makeLogToast(this, getString(R.string.empty_CustomerName), Toast.LENGTH_SHORT).show();
            return -1;
        }

        if (datasource.open()) {
            cdata = datasource.getFoundCustomerData(null, new_sCustomerName, true);
            datasource.close();
        }
        // A name that is already used is accepted only if it belongs to the customer under the old
        // number, meaning the customer is keeping its own name.
        if (cdata != null && cdata.getCustomerNumber().compareTo(old_sCustomerNumber) != 0) {
            Util.makeLogToast(this, getString(R.string.used_CustomerName), Toast.LENGTH_SHORT).show();
            return -1;
        }

        if (datasource.open()) {
            // customerOrg is passed along with the new data, and is null for a new customer.
            final boolean bOk = datasource.saveCustomerData(customerOrg, ndata);
            datasource.close();
            if (bOk) {
                customerOrg = ndata;
                sCustomerNumber = new_sCustomerNumber;
                // The saved number becomes the application's last customer number, so a renumbered
                // customer is reopened under its new number.
                SafetyTestApplication.setLastCustomerNumber(this, sCustomerNumber);
                return +1;
            }
        }
        Util.ErrorAlert(this, R.string.cannot_write_DB, R.string.title_activity_customer_settings);
        return -1;
    }

    @Override
    public void onBackPressed() {
        LogDump.i("[BACK]");
        // When customer editing is disabled, or nothing changed, the activity closes without a
        // prompt. SaveCustomer(false) only detects changes and writes nothing.
        if (!SafetyTestApplication.isCustomerEditingDisabledTAS() && SaveCustomer(false) > 0) {
            AlertBuilderMod ab = new AlertBuilderMod(this);
            ab.setMessage(getString(R.string.qst_save_changes));
            ab.setPositiveButton(getString(R.string.strYES), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    LogDump.i("[YES]");
                    final int res = SaveCustomer(true);
                    if (res < 0)
                        return;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CustomerSettingsActivity.super.onBackPressed();
                        }
                    });
                }
            });
            ab.setNegativeButton(getString(R.string.strNO), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    LogDump.i("[NO]");
                    CustomerSettingsActivity.super.onBackPressed();
                }
            });
            ab.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    LogDump.i("DLG END");
                }
            });

            // While the wrapper shows the dialog, closing waits for the answer. YES closes only if
            // the save passes validation and the write succeeds.
            if (mAlertWrapper.start(ab))
                return;
        }
        super.onBackPressed();
    }

}
