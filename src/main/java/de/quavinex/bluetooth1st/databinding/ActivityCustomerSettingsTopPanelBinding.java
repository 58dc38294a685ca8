/*
 * Holds typed, non-null references to the activity_customer_settings_top_panel layout: an
 * ImageButton, four TextViews and the RelativeLayout root, which is exposed both by getRoot and as
 * topPanel. inflate builds the hierarchy and passes the root to bind. bind finds the five children
 * by id in a fixed order, throws a NullPointerException naming the first id it cannot find, and
 * otherwise builds the binding.
 */
package de.quavinex.bluetooth1st.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quavinex.bluetooth1st.R;

public final class ActivityCustomerSettingsTopPanelBinding implements ViewBinding {
  /**
   * The root given to bind; bind passes the same object as topPanel, so both refer to one view.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton buttonPlay;

  @NonNull
  public final TextView customerSettingsTopPanelCompany;

  @NonNull
  public final TextView customerSettingsTopPanelInfo;

  @NonNull
  public final TextView customerSettingsTopPanelTitle;

  @NonNull
  public final TextView customerSettingsTopPanelTitle2;

  /**
   * Filled by casting the root rather than by an id lookup.
   */
  @NonNull
  public final RelativeLayout topPanel;

  private ActivityCustomerSettingsTopPanelBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton buttonPlay, @NonNull TextView customerSettingsTopPanelCompany,
      @NonNull TextView customerSettingsTopPanelInfo,
      @NonNull TextView customerSettingsTopPanelTitle,
      @NonNull TextView customerSettingsTopPanelTitle2, @NonNull RelativeLayout topPanel) {
    this.rootView = rootView;
    this.buttonPlay = buttonPlay;
    this.customerSettingsTopPanelCompany = customerSettingsTopPanelCompany;
    this.customerSettingsTopPanelInfo = customerSettingsTopPanelInfo;
    this.customerSettingsTopPanelTitle = customerSettingsTopPanelTitle;
    this.customerSettingsTopPanelTitle2 = customerSettingsTopPanelTitle2;
    this.topPanel = topPanel;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCustomerSettingsTopPanelBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, leaving the root without container layout parameters and
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCustomerSettingsTopPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed at false; the parent only supplies layout parameters, and addView
    // below attaches the root, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_customer_settings_top_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCustomerSettingsTopPanelBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    // Each failed lookup breaks to the throw below; the return is reached only when all five
    // children were found.
    missingId: {
      id = R.id.button_play;
      ImageButton buttonPlay = ViewBindings.findChildViewById(rootView, id);
      if (buttonPlay == null) {
        break missingId;
      }

      id = R.id.customer_settings_top_panel_company;
      TextView customerSettingsTopPanelCompany = ViewBindings.findChildViewById(rootView, id);
      if (customerSettingsTopPanelCompany == null) {
        break missingId;
      }

      id = R.id.customer_settings_top_panel_info;
      TextView customerSettingsTopPanelInfo = ViewBindings.findChildViewById(rootView, id);
      if (customerSettingsTopPanelInfo == null) {
        break missingId;
      }

      id = R.id.customer_settings_top_panel_title;
      TextView customerSettingsTopPanelTitle = ViewBindings.findChildViewById(rootView, id);
      if (customerSettingsTopPanelTitle == null) {
        break missingId;
      }

      id = R.id.customer_settings_top_panel_title2;
      TextView customerSettingsTopPanelTitle2 = ViewBindings.findChildViewById(rootView, id);
      if (customerSettingsTopPanelTitle2 == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, or this cast throws ClassCastException before any
      // binding is built.
      RelativeLayout topPanel = (RelativeLayout) rootView;

      return new ActivityCustomerSettingsTopPanelBinding((RelativeLayout) rootView, buttonPlay,
          customerSettingsTopPanelCompany, customerSettingsTopPanelInfo, customerSettingsTopPanelTitle, customerSettingsTopPanelTitle2,
          topPanel);
    }
    // id still names the failed lookup: if the first two lookups succeed and
    // customer_settings_top_panel_info is absent, the message ends with that id's full resource
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
