/*
 * Gives typed access to the views of the measurement_settings_top_panel layout: two
 * AutoResizeTextView labels, an ImageButton, an info TextView, the root LinearLayout and an inner
 * LinearLayout found as measurements_top_panel. The inflate overloads create the tree and forward
 * it to bind, and bind can also take a tree inflated elsewhere. bind looks up each child by ID in
 * a fixed order and stops at the first one that is absent, so only that one is reported even when
 * several are missing. All fields are final and set once by the private constructor, which only
 * bind calls.
 */
package de.quavinex.bluetooth1st.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.view.AutoResizeTextView;

public final class MeasurementSettingsTopPanelBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AutoResizeTextView applicationSettingsTopPanelCompany;

  @NonNull
  public final AutoResizeTextView applicationSettingsTopPanelId;

  @NonNull
  public final ImageButton buttonPlay;

  @NonNull
  public final TextView measurementSettingTopPanelInfo;

  @NonNull
  public final LinearLayout measurementsPanel;

  @NonNull
  public final LinearLayout measurementsTopPanel;

  private MeasurementSettingsTopPanelBinding(@NonNull LinearLayout rootView,
      @NonNull AutoResizeTextView applicationSettingsTopPanelCompany,
      @NonNull AutoResizeTextView applicationSettingsTopPanelId, @NonNull ImageButton buttonPlay,
      @NonNull TextView measurementSettingTopPanelInfo, @NonNull LinearLayout measurementsPanel,
      @NonNull LinearLayout measurementsTopPanel) {
    this.rootView = rootView;
    this.applicationSettingsTopPanelCompany = applicationSettingsTopPanelCompany;
    this.applicationSettingsTopPanelId = applicationSettingsTopPanelId;
    this.buttonPlay = buttonPlay;
    this.measurementSettingTopPanelInfo = measurementSettingTopPanelInfo;
    this.measurementsPanel = measurementsPanel;
    this.measurementsTopPanel = measurementsTopPanel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MeasurementSettingsTopPanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MeasurementSettingsTopPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets the inflater give the root layout params for that
    // parent while this method decides on attaching. A null parent combined with attachToParent
    // true fails at addView.
    View root = inflater.inflate(R.layout.measurement_settings_top_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MeasurementSettingsTopPanelBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its ID for the error message.
    int id;
    // id always holds the ID of the view being checked, so after a break it names the view that
    // was not found. For example, if button_play is absent, both label IDs have already passed and
    // the message names button_play.
    missingId: {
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

      id = R.id.button_play;
      ImageButton buttonPlay = ViewBindings.findChildViewById(rootView, id);
      if (buttonPlay == null) {
        break missingId;
      }

      id = R.id.measurement_setting_top_panel_info;
      TextView measurementSettingTopPanelInfo = ViewBindings.findChildViewById(rootView, id);
      if (measurementSettingTopPanelInfo == null) {
        break missingId;
      }

      // measurementsPanel is the root view itself, so it needs no lookup and is the same object
      // that getRoot returns. The unchecked cast throws ClassCastException if the root is another
      // type.
      LinearLayout measurementsPanel = (LinearLayout) rootView;

      // This lookup runs after the root cast, so a root that is not a LinearLayout is reported by
      // ClassCastException before this ID is ever checked.
      id = R.id.measurements_top_panel;
      LinearLayout measurementsTopPanel = ViewBindings.findChildViewById(rootView, id);
      if (measurementsTopPanel == null) {
        break missingId;
      }

      return new MeasurementSettingsTopPanelBinding((LinearLayout) rootView,
          applicationSettingsTopPanelCompany, applicationSettingsTopPanelId, buttonPlay,
          measurementSettingTopPanelInfo, measurementsPanel, measurementsTopPanel);
    }
    // getResourceName gives the full name of the ID in package:type/entry form, and the
    // NullPointerException carries that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
