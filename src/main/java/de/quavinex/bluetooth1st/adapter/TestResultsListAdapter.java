/*
 * Shows test result headers as rows with an ID number, a test date and a result code, and
 * highlights rows whose items are marked selected. Callers add headers through addResults or
 * addItem, which wrap each header in a new TestResultsListItem that starts unselected. A selection
 * change made elsewhere shows on the next bind.
 */
package de.quavinex.bluetooth1st.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.activity.SafetyTestApplication;
import de.quavinex.bluetooth1st.db.TestResultHeaderData;
import de.quavinex.bluetooth1st.list_items.TestResultsListItem;
import de.quavinex.bluetooth1st.list_items.UIItemsDimensions;
import de.quavinex.bluetooth1st.util.SizeAdjuster;
import de.quavinex.bluetooth1st.util.Util;

import java.util.List;

/**
 * Adapter for test result list items.
 *
 */

public class TestResultsListAdapter extends ArrayAdapter<TestResultsListItem> {

    private Activity context;
    /**
     * The row layout is the same for every instance, so the constructor only needs the activity.
     */
    private static final int viewResourceId = R.layout.test_results_list_item;
    private static final UIItemsDimensions dim = SafetyTestApplication.getUiItemsDimensions();

    /**
     * Constructor.
     *
     * @param context the instance of test results activity
     */
    public TestResultsListAdapter(Activity context) {
        super(context, viewResourceId);
        
        this.context = context;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        TestResultsListItem item = getItem(index);
        
        if (convertView == null) {
            convertView = context.getLayoutInflater().inflate(viewResourceId, parent, false);

            // The row height is set only when a row is inflated; recycled rows keep the height
            // they already have.
            ViewGroup.LayoutParams lp = convertView.getLayoutParams();
            lp.height = dim.getSettingsAplicationItemHeigth();
            convertView.setLayoutParams(lp);

        }

        TestResultHeaderData resultHeaderData = item.getTestResultHeaderData();

        TextView idnTextView = (TextView) convertView.findViewById(R.id.list_item_idn);
        idnTextView.setText(resultHeaderData.getIDNumber());
        SizeAdjuster.adjustTextSize(context, convertView, R.id.list_item_idn, 30);
        
        TextView dateTextView = (TextView) convertView.findViewById(R.id.list_item_date);
        dateTextView.setText(resultHeaderData.getTestDate(Util.FormatDateTimeMode.DATE_TIME));
        SizeAdjuster.adjustTextSize(context, convertView, R.id.list_item_date, 30);
        
        TextView okTextView = (TextView) convertView.findViewById(R.id.list_item_ok);
        String result = resultHeaderData.getTestResult();
        okTextView.setText(result);
        
        // Only the result code "F" is drawn red; any other code, including an empty one, is black.
        // Both branches are needed because the row may be recycled from a red one.
        if (result.equals("F")) {
            okTextView.setTextColor(Color.RED);
        } else {
            okTextView.setTextColor(Color.BLACK);
        }
        SizeAdjuster.adjustTextSize(context, convertView, R.id.list_item_ok, 30);
        
        // The background is set in both cases for the same reason: a reused row must not keep
        // another item's highlight.
        if (item.getSelected()) {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.safetytest_deep_blue));
        } else {
            convertView.setBackgroundColor(Color.WHITE);
        }

        return convertView;
    }
    
    /**
     * Add test result header data to the list.
     *
     * @param results list of header data of test results
     */
    public void addResults(List<TestResultHeaderData> results) {
        // Headers are appended one by one in the given order, after any items already in the
        // adapter.
        for (TestResultHeaderData resultHeaderData : results) {
            addItem(resultHeaderData);
        }
    
    }
    
    /**
     * Add the test result header data of one test result
     * to the result list.
     *
     * @param header header data of one test result
     */
    public void addItem(TestResultHeaderData header) {
        TestResultsListItem item = new TestResultsListItem();
        item.setResultHeaderData(header);
        // Every added item starts unselected, so newly loaded results appear without a highlight.
        item.setSelected(false);
        add(item);
    }
}
