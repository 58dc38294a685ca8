/*
 * Holds direct, typed references to the views of the activity_filter layout, so callers use fields
 * instead of looking views up by id. The inflate methods build the view tree from that layout and
 * pass its root to bind. bind finds each required child by id in a fixed order and builds the
 * object only when all twenty-seven are found. Otherwise it throws, naming the first id it could
 * not find. Once built, the object never changes: every field is final and set once by the private
 * constructor, and getRoot returns the RelativeLayout the children were found under.
 */
package de.quavinex.bluetooth1st.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.view.AutoResizeTextView;

/**
 * Instances come only from bind, because the constructor is private, so every field of a
 * constructed object refers to a view that was actually found.
 */
public final class ActivityFilterBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AutoResizeTextView applicationSettingsTopPanelCompany;

  @NonNull
  public final AutoResizeTextView applicationSettingsTopPanelId;

  @NonNull
  public final TextView applicationSettingsTopPanelIdTitle;

  @NonNull
  public final ImageButton buttonDel;

  @NonNull
  public final ImageButton buttonGet1;

  @NonNull
  public final ImageButton buttonGet2;

  @NonNull
  public final ImageButton buttonGet3;

  @NonNull
  public final ImageButton buttonOverdue;

  @NonNull
  public final ImageButton buttonPlay;

  @NonNull
  public final ImageButton buttonToday;

  /**
   * The Spinner, Spinner and EditText fields numbered 1 to 3 form three matching sets
   * (filterFieldN, filterFunctionN and filterValueN), each found by its own id.
   */
  @NonNull
  public final Spinner filterField1;

  @NonNull
  public final Spinner filterField2;

  @NonNull
  public final Spinner filterField3;

  @NonNull
  public final Spinner filterFunction1;

  @NonNull
  public final Spinner filterFunction2;

  @NonNull
  public final Spinner filterFunction3;

  @NonNull
  public final TextView filterTitle;

  @NonNull
  public final EditText filterValue1;

  @NonNull
  public final EditText filterValue2;

  @NonNull
  public final EditText filterValue3;

  /**
   * layoutFilter11, layoutFilter21 and layoutFilter31 have ids separate from layoutFilter1,
   * layoutFilter2 and layoutFilter3, and bind looks each one up and null-checks it on its own.
   */
  @NonNull
  public final LinearLayout layoutFilter1;

  @NonNull
  public final LinearLayout layoutFilter11;

  @NonNull
  public final LinearLayout layoutFilter2;

  @NonNull
  public final LinearLayout layoutFilter21;

  @NonNull
  public final LinearLayout layoutFilter3;

  @NonNull
  public final LinearLayout layoutFilter31;

  @NonNull
  public final LinearLayout measurementsTopPanel;

  /**
   * Takes the root and each child in the same order as the fields. bind is its only caller and
   * passes only views it has already checked for null.
   */
  private ActivityFilterBinding(@NonNull RelativeLayout rootView,
      @NonNull AutoResizeTextView applicationSettingsTopPanelCompany,
      @NonNull AutoResizeTextView applicationSettingsTopPanelId,
      @NonNull TextView applicationSettingsTopPanelIdTitle, @NonNull ImageButton buttonDel,
      @NonNull ImageButton buttonGet1, @NonNull ImageButton buttonGet2,
      @NonNull ImageButton buttonGet3, @NonNull ImageButton buttonOverdue,
      @NonNull ImageButton buttonPlay, @NonNull ImageButton buttonToday,
      @NonNull Spinner filterField1, @NonNull Spinner filterField2, @NonNull Spinner filterField3,
      @NonNull Spinner filterFunction1, @NonNull Spinner filterFunction2,
      @NonNull Spinner filterFunction3, @NonNull TextView filterTitle,
      @NonNull EditText filterValue1, @NonNull EditText filterValue2,
      @NonNull EditText filterValue3, @NonNull LinearLayout layoutFilter1,
      @NonNull LinearLayout layoutFilter11, @NonNull LinearLayout layoutFilter2,
      @NonNull LinearLayout layoutFilter21, @NonNull LinearLayout layoutFilter3,
      @NonNull LinearLayout layoutFilter31, @NonNull LinearLayout measurementsTopPanel) {
    this.rootView = rootView;
    this.applicationSettingsTopPanelCompany = applicationSettingsTopPanelCompany;
    this.applicationSettingsTopPanelId = applicationSettingsTopPanelId;
    this.applicationSettingsTopPanelIdTitle = applicationSettingsTopPanelIdTitle;
    this.buttonDel = buttonDel;
    this.buttonGet1 = buttonGet1;
    this.buttonGet2 = buttonGet2;
    this.buttonGet3 = buttonGet3;
    this.buttonOverdue = buttonOverdue;
    this.buttonPlay = buttonPlay;
    this.buttonToday = buttonToday;
    this.filterField1 = filterField1;
    this.filterField2 = filterField2;
    this.filterField3 = filterField3;
    this.filterFunction1 = filterFunction1;
    this.filterFunction2 = filterFunction2;
    this.filterFunction3 = filterFunction3;
    this.filterTitle = filterTitle;
    this.filterValue1 = filterValue1;
    this.filterValue2 = filterValue2;
    this.filterValue3 = filterValue3;
    this.layoutFilter1 = layoutFilter1;
    this.layoutFilter11 = layoutFilter11;
    this.layoutFilter2 = layoutFilter2;
    this.layoutFilter21 = layoutFilter21;
    this.layoutFilter3 = layoutFilter3;
    this.layoutFilter31 = layoutFilter31;
    this.measurementsTopPanel = measurementsTopPanel;
  }

  /**
   * Returns the same RelativeLayout on every call, the one bind received. Its type is narrower
   * than View, so callers can use RelativeLayout methods without a cast.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument inflate with no parent and no attaching. The layout root's own
   * layout_* attributes then have no parent to build parameters from, and the caller must place
   * the returned root, for example with setContentView(getRoot()).
   */
  @NonNull
  public static ActivityFilterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: when attachToParent is true, parent must be non-null, because it is used
   * directly to add the root.
   */
  @NonNull
  public static ActivityFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, even when attachToParent is true. Passing parent
    // still lets it build layout parameters for the root. The root is then added by hand, so bind
    // receives the layout's own root and not the parent that an attaching inflate would return.
    View root = inflater.inflate(R.layout.activity_filter, parent, false);
    // The root is added to parent before bind runs, so if a required child is missing, the
    // exception is thrown with the root already attached.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on a view tree inflated anywhere, searching under rootView. Ids are tried in the order
   * below, so when several views are missing only the first is reported: if both button_del and
   * filter_title are absent, the message names button_del.
   */
  @NonNull
  public static ActivityFilterBinding bind(@NonNull View rootView) {
    // The first view that cannot be found leaves the block with its id set for the error below.
    int id;
    missingId: {
      // Every step repeats one pattern: set id, look the view up, and leave the block on null.
      // Setting id before the lookup is what lets the code after the block report the right name.
      id = R.id.application_settings_top_panel_company;
      AutoResizeTextView applicationSettingsTopPanelCompany = ViewBindings.findChildViewById(rootView, id);
      if (applicationSettingsTopPanelCompany == null) {
        break missingId;
      }

      id = R.id.application_settings_top_panel_id;
      AutoResizeTextView applicationSettingsTopPanelId = ViewBindings.findChildViewById(rootView, id);
      if (applicationSettingsTopPanelId == null) {
        break missingId;
      }

      id = R.id.application_settings_top_panel_id_title;
      TextView applicationSettingsTopPanelIdTitle = ViewBindings.findChildViewById(rootView, id);
      if (applicationSettingsTopPanelIdTitle == null) {
        break missingId;
      }

      id = R.id.button_del;
      ImageButton buttonDel = ViewBindings.findChildViewById(rootView, id);
      if (buttonDel == null) {
        break missingId;
      }

      id = R.id.button_get1;
      ImageButton buttonGet1 = ViewBindings.findChildViewById(rootView, id);
      if (buttonGet1 == null) {
        break missingId;
      }

      id = R.id.button_get2;
      ImageButton buttonGet2 = ViewBindings.findChildViewById(rootView, id);
      if (buttonGet2 == null) {
        break missingId;
      }

      id = R.id.button_get3;
      ImageButton buttonGet3 = ViewBindings.findChildViewById(rootView, id);
      if (buttonGet3 == null) {
        break missingId;
      }

      id = R.id.button_overdue;
      ImageButton buttonOverdue = ViewBindings.findChildViewById(rootView, id);
      if (buttonOverdue == null) {
        break missingId;
      }

      id = R.id.button_play;
      ImageButton buttonPlay = ViewBindings.findChildViewById(rootView, id);
      if (buttonPlay == null) {
        break missingId;
      }

      id = R.id.button_today;
      ImageButton buttonToday = ViewBindings.findChildViewById(rootView, id);
      if (buttonToday == null) {
        break missingId;
      }

      id = R.id.filter_field1;
      Spinner filterField1 = ViewBindings.findChildViewById(rootView, id);
      if (filterField1 == null) {
        break missingId;
      }

      id = R.id.filter_field2;
      Spinner filterField2 = ViewBindings.findChildViewById(rootView, id);
      if (filterField2 == null) {
        break missingId;
      }

      id = R.id.filter_field3;
      Spinner filterField3 = ViewBindings.findChildViewById(rootView, id);
      if (filterField3 == null) {
        break missingId;
      }

      id = R.id.filter_function1;
      Spinner filterFunction1 = ViewBindings.findChildViewById(rootView, id);
      if (filterFunction1 == null) {
        break missingId;
      }

      id = R.id.filter_function2;
      Spinner filterFunction2 = ViewBindings.findChildViewById(rootView, id);
      if (filterFunction2 == null) {
        break missingId;
      }

      id = R.id.filter_function3;
      Spinner filterFunction3 = ViewBindings.findChildViewById(rootView, id);
      if (filterFunction3 == null) {
        break missingId;
      }

      id = R.id.filter_title;
      TextView filterTitle = ViewBindings.findChildViewById(rootView, id);
      if (filterTitle == null) {
        break missingId;
      }

      id = R.id.filter_value1;
      EditText filterValue1 = ViewBindings.findChildViewById(rootView, id);
      if (filterValue1 == null) {
        break missingId;
      }

      id = R.id.filter_value2;
      EditText filterValue2 = ViewBindings.findChildViewById(rootView, id);
      if (filterValue2 == null) {
        break missingId;
      }

      id = R.id.filter_value3;
      EditText filterValue3 = ViewBindings.findChildViewById(rootView, id);
      if (filterValue3 == null) {
        break missingId;
      }

      id = R.id.layout_filter1;
      LinearLayout layoutFilter1 = ViewBindings.findChildViewById(rootView, id);
      if (layoutFilter1 == null) {
        break missingId;
      }

      id = R.id.layout_filter11;
      LinearLayout layoutFilter11 = ViewBindings.findChildViewById(rootView, id);
      if (layoutFilter11 == null) {
        break missingId;
      }

      id = R.id.layout_filter2;
      LinearLayout layoutFilter2 = ViewBindings.findChildViewById(rootView, id);
      if (layoutFilter2 == null) {
        break missingId;
      }

      id = R.id.layout_filter21;
      LinearLayout layoutFilter21 = ViewBindings.findChildViewById(rootView, id);
      if (layoutFilter21 == null) {
        break missingId;
      }

      id = R.id.layout_filter3;
      LinearLayout layoutFilter3 = ViewBindings.findChildViewById(rootView, id);
      if (layoutFilter3 == null) {
        break missingId;
      }

      id = R.id.layout_filter31;
      LinearLayout layoutFilter31 = ViewBindings.findChildViewById(rootView, id);
      if (layoutFilter31 == null) {
        break missingId;
      }

      id = R.id.measurements_top_panel;
      LinearLayout measurementsTopPanel = ViewBindings.findChildViewById(rootView, id);
      if (measurementsTopPanel == null) {
        break missingId;
      }

      // Reached only when all twenty-seven lookups succeeded. The cast assumes the root is a
      // RelativeLayout and throws ClassCastException otherwise, even though every child was found.
      return new ActivityFilterBinding((RelativeLayout) rootView,
          applicationSettingsTopPanelCompany, applicationSettingsTopPanelId,
          applicationSettingsTopPanelIdTitle, buttonDel, buttonGet1, buttonGet2, buttonGet3,
          buttonOverdue, buttonPlay, buttonToday, filterField1, filterField2, filterField3,
          filterFunction1, filterFunction2, filterFunction3, filterTitle, filterValue1,
          filterValue2, filterValue3, layoutFilter1, layoutFilter11, layoutFilter2, layoutFilter21,
          layoutFilter3, layoutFilter31, measurementsTopPanel);
    }
    // Reached only through a break, so id holds the id just looked up and found missing.
    // getResourceName turns that number into the full resource name so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    // The message ends with the full resource name, for example one ending in ":id/filter_value2"
    // when that EditText is the first view not found.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
