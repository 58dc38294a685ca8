/*
 * Shows one row of appliance fields per AppliancesListItem, and colours or strikes the appliance
 * ID according to the appliance's data. The addAppliances and addItem methods wrap each
 * ApplianceData in an unselected item and append it through ArrayAdapter.add. getView then reads
 * the item at a position and fills a recycled or newly inflated row. A recycled row can carry
 * colours and paint flags from another appliance, so every branch sets both the colour and the
 * strike flag explicitly. The click listener passed in is only stored in a field.
 */
package de.quavinex.bluetooth1st.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.activity.SafetyTestApplication;
import de.quavinex.bluetooth1st.db.ApplianceData;
import de.quavinex.bluetooth1st.enumerate.ApplianceProfileType;
import de.quavinex.bluetooth1st.list_items.AppliancesListItem;
import de.quavinex.bluetooth1st.list_items.UIItemsDimensions;
import de.quavinex.bluetooth1st.util.SizeAdjuster;
import de.quavinex.bluetooth1st.util.Util;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.time.DateUtils;

public class AppliancesListAdapter extends ArrayAdapter<AppliancesListItem>
{
  private static final int viewResourceId = R.layout.appliances_list_item;
  /**
   * Read once when the class loads, so SafetyTestApplication must provide the dimensions before
   * this adapter is first used.
   */
  private static final UIItemsDimensions dim = SafetyTestApplication.getUiItemsDimensions();

  private Activity context;
  private AdapterOnClickListener<AppliancesListItem> onClickListener;

  public AppliancesListAdapter(final Activity activity)
  {
    super(activity, viewResourceId);
    context = activity;
  }

  @Override
  public View getView(final int position, final View convertView, final ViewGroup parent)
  {
    View rowView = convertView;
    final AppliancesListItem item = getItem(position);

    // Row height is applied only when the row is inflated. Recycled rows already have the height
    // set.
    if (rowView == null)
    {
      rowView = context.getLayoutInflater().inflate(viewResourceId, parent, false);
      ViewGroup.LayoutParams lp = rowView.getLayoutParams();
      lp.height = dim.getSettingsAplicationItemHeigth();
      rowView.setLayoutParams(lp);
    }

    ApplianceData appliance = item.getApplianceData();
    final TextView idNumberView = (TextView) rowView.findViewById(R.id.list_item_idn);
    SizeAdjuster.adjustTextSize(context, rowView, R.id.list_item_idn, 30);
    idNumberView.setText(appliance.getIDNumber());

    final String descrName = appliance.getDeviceDescription();
    // A description that starts with "!" strikes through the ID and forces it black, whatever the
    // next test date is.
    if(descrName.startsWith("!"))
    {
      idNumberView.setTextColor(Color.BLACK);
      idNumberView.setPaintFlags(idNumberView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }
    else
    {
      // Both dates are cut to midnight so that only the day counts. Now 14:00 on the 5th and next
      // test 09:00 on the 5th both become the 5th, before() is false and the ID stays black. A
      // next test on the 4th is before the 5th, so the ID turns red. A null next test date also
      // leaves it black.
      final Date dateNow = DateUtils.truncate(Util.getDateNow(true), Calendar.DATE);
      final Date nextTestDate = appliance.getNextTestAsDate();
      if(nextTestDate != null && DateUtils.truncate(nextTestDate, Calendar.DATE).before(dateNow))
        idNumberView.setTextColor(Color.RED);
      else
        idNumberView.setTextColor(Color.BLACK);

      // The strike flag is cleared here because a recycled view may still have it set from a
      // struck-out row.
      idNumberView.setPaintFlags(idNumberView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
    }

    final TextView nameView = (TextView) rowView.findViewById(R.id.list_item_name);
    // The name view starts from the ID view's paint flags, which were just set above, and then
    // adds or clears the strike flag to match the "!" rule.
    if(descrName.startsWith("!"))
      nameView.setPaintFlags(idNumberView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    else
      nameView.setPaintFlags(idNumberView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

    // Caravan-profile appliances show the user1 field in place of the device description.
    if(appliance.getProcedureNameType().getProfile().equals(ApplianceProfileType.PROFILE_Caravan))
      nameView.setText(appliance.getUser1());
    else
      nameView.setText(appliance.getDeviceDescription());
    SizeAdjuster.adjustTextSize(context, rowView, R.id.list_item_name, 30);

    ((TextView) rowView.findViewById(R.id.list_item_manuf)).setText(appliance.getManufacturer());
    SizeAdjuster.adjustTextSize(context, rowView, R.id.list_item_manuf, 30);

    ((TextView) rowView.findViewById(R.id.list_item_date)).setText(appliance.getLastTest(Util.FormatDateTimeMode.DATE));
    SizeAdjuster.adjustTextSize(context, rowView, R.id.list_item_date, 30);

    TextView testResultView = (TextView) rowView.findViewById(R.id.list_item_ok);
    String testResult = appliance.getTestResult();
    testResultView.setText(testResult);
    // Only the exact result "F" is shown in red; any other value is black. getTestResult must not
    // return null, because equals is called on it.
    if(testResult.equals("F"))
      testResultView.setTextColor(Color.RED);
    else
      testResultView.setTextColor(Color.BLACK);
    SizeAdjuster.adjustTextSize(context, rowView, R.id.list_item_ok, 30);

    // Selection is shown only through the background. White is set explicitly so a recycled row
    // does not keep the selection colour.
    if(item.getSelected())
      rowView.setBackgroundColor(context.getResources().getColor(R.color.safetytest_deep_blue));
    else
      rowView.setBackgroundColor(Color.WHITE);

    return rowView;
  }

  public void setOnClickListener(AdapterOnClickListener<AppliancesListItem> onClickListener)
  {
    this.onClickListener = onClickListener;
  }


  public void addAppliances(final List<ApplianceData> applianceList)
  {
    for(ApplianceData appl : applianceList)
      addItem(appl);
  }


  /**
   * Every new item starts unselected, whatever state the appliance had in earlier rows.
   */
  public void addItem(final ApplianceData applianceData)
  {
    AppliancesListItem item = new AppliancesListItem();
    item.setApplianceData(applianceData);
    item.setSelected(false);
    add(item);
  }
}
