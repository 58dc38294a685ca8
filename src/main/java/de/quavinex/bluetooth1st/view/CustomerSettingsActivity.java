/*
 * Shows the customer settings screen, or closes at once when checkCrash returns true; otherwise it
 * sets up the shared alert wrapper before inflating the layout.
 */
package de.quavinex.bluetooth1st.view;

import android.os.Bundle;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.activity.FullScreenActivity;
import de.quavinex.bluetooth1st.util.AlertWrapper;
import de.quavinex.bluetooth1st.util.LogDump;

public class CustomerSettingsActivity extends FullScreenActivity {

    /**
     * Static, so one wrapper is shared by every instance of this activity.
     */
    private final static AlertWrapper mAlertWrapper = new AlertWrapper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogDump.i("=== onCreate "+(savedInstanceState==null?"NEW":"reopen"));

        // Returning before setContentView means a finished activity never inflates its layout.
        if (checkCrash()) {
            finish();
            return;
        }

        alertWrapperInit(this, mAlertWrapper);

        setContentView(R.layout.activity_customer_settings);
    }

}
