/*
 * Edits the company record in a settings list and writes it to the database. The adapter loads the
 * stored company, which is kept in companyOrg and applied to the company info. SaveCompany
 * compares the edited list with companyOrg and saves it only when something changed. Both the play
 * button and the back prompt go through SaveCompany and leave the screen only if it did not fail.
 */
package de.quavinex.bluetooth1st.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.adapter.CompanySettingsListAdapter;
import de.quavinex.bluetooth1st.db.CompanyData;
import de.quavinex.bluetooth1st.db.CompanyDataSource;
import de.quavinex.bluetooth1st.db.DefaultRepository;
import de.quavinex.bluetooth1st.list_items.UIItemsDimensions;
import de.quavinex.bluetooth1st.util.AlertBuilderMod;
import de.quavinex.bluetooth1st.util.AlertWrapper;
import de.quavinex.bluetooth1st.util.CompanyInfoUtils;
import de.quavinex.bluetooth1st.util.Constants;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.SizeAdjuster;
import de.quavinex.bluetooth1st.util.Util;

public class CompanySettingsActivity extends FullScreenActivity {

    private static final UIItemsDimensions dim = SafetyTestApplication.getUiItemsDimensions();

    private static final AlertWrapper mAlertWrapper = new AlertWrapper();

    private CompanySettingsListAdapter adapter;
    /**
     * Static, so it outlives this activity instance. It holds the last loaded or saved company and
     * is the baseline for change detection. When it is null, every check counts as modified.
     */
    private static CompanyData companyOrg = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogDump.i("=== onCreate "+ (null == savedInstanceState ? "NEW" : "reopen"));

        if (checkCrash()) {
            finish ();
            return;
        }
        alertWrapperInit(this, mAlertWrapper);

        setContentView(R.layout.activity_company_settings);

        adjustItems();

        final ListView resultList = findViewById(R.id.company_settings_list);

        adapter = new CompanySettingsListAdapter(this);
        companyOrg = adapter.populateListFromDB();
        if (companyOrg != null) {
            CompanyInfoUtils.setCompanyInfosFromCompanyData(this, companyOrg);
        }
        resultList.setAdapter(adapter);

        ImageButton bp = (ImageButton) findViewById(R.id.button_play);
        bp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogDump.i("[PLAY]");
                // A negative result means the write failed and an error alert is already showing,
                // so the screen stays open.
                final int res = SaveCompany(true);
                if (res < 0)
                    return;

                finish();
            }
        });
    }

    private void adjustItems() {
        View v;
        RelativeLayout.LayoutParams params;

        final int listHeight = 650;

        v = (ListView) findViewById(R.id.company_settings_list);
        params = (RelativeLayout.LayoutParams) v.getLayoutParams();
        // The height is scaled from the 650 base unit by multiplying before dividing, so integer
        // division does not drop precision. If the schema height equals BASE_SCHEME_HEIGHT, the
        // list is exactly 650 high.
        params.height = (dim.getSchemaHeight() * listHeight / Constants.BASE_SCHEME_HEIGHT);
        v.setLayoutParams(params);

        SizeAdjuster.adjustTextSize (this, R.id.company_settings_top_panel_title, 40);
        SizeAdjuster.adjustImageSize(this, R.id.button_play, R.drawable.button_play);
    }

    /**
     * Returns 0 when nothing changed, +1 when there are changes (bSave false) or they were saved,
     * and -1 after showing an error alert. The company info is applied before the write, so it
     * already holds ndata when -1 is returned.
     */
    public int SaveCompany(boolean bSave) {
        CompanyDataSource datasource = new CompanyDataSource(this, DefaultRepository.getInstance(this));
        CompanyData ndata = datasource.adapterToCompany(adapter.getResult());
        if (companyOrg != null && CompanyDataSource.compareUnmodified(companyOrg, ndata))
            return 0;
        if (!bSave)
            return +1;
        CompanyInfoUtils.setCompanyInfosFromCompanyData(this, ndata);
        if (datasource.open()) {
            final boolean bOk = datasource.saveCompanyData(ndata);
            datasource.close();
            if (bOk) {
                // The saved data becomes the new baseline, so a later back press with no edits
                // does not prompt again.
                companyOrg = ndata;
                return +1;
            }
        }
        Util.ErrorAlert(this, R.string.cannot_write_DB, R.string.title_activity_preferences);
        return -1;
    }

    @Override
    public void onBackPressed() {
        LogDump.i("[BACK]");
        // In test-and-smile mode, or with no changes, the activity closes at once without asking.
        // SaveCompany(false) only detects changes and writes nothing.
        if (!SafetyTestApplication.isTestAndSmileMode() && SaveCompany(false) > 0) {
            AlertBuilderMod ab = new AlertBuilderMod(this);
            ab.setMessage(getString(R.string.qst_save_changes));
            ab.setPositiveButton(getString(R.string.strYES), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    LogDump.i("[YES]");
                    final int res = SaveCompany(true);
                    if (res < 0)
                        return;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CompanySettingsActivity.super.onBackPressed();
                        }
                    });
                }
            });
            ab.setNegativeButton(getString(R.string.strNO), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    LogDump.i("[NO]");
                    CompanySettingsActivity.super.onBackPressed();
                }
            });
            ab.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    LogDump.i("DLG END");
                }
            });

            // When the wrapper shows the dialog, closing waits for YES or NO. Otherwise the
            // activity falls through and closes without saving.
            if (mAlertWrapper.start(ab))
                return;
        }
        super.onBackPressed();
    }

}
