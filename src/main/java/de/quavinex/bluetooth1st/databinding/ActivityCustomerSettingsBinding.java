/*
 * Holds typed, non-null references to the three child views of the activity_customer_settings
 * layout (a ListView, a FrameLayout and an ImageView) plus its RelativeLayout root. inflate builds
 * the hierarchy and passes the root to bind, which finds the children by id in a fixed order and
 * throws a NullPointerException naming the first id it cannot find.
 */
package de.quavinex.bluetooth1st.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quavinex.bluetooth1st.R;

public final class ActivityCustomerSettingsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ListView customerSettingsList;

  @NonNull
  public final FrameLayout panelTop;

  @NonNull
  public final ImageView separatorLine;

  /**
   * Only bind calls this, after all three lookups returned a view.
   */
  private ActivityCustomerSettingsBinding(@NonNull RelativeLayout rootView,
      @NonNull ListView customerSettingsList, @NonNull FrameLayout panelTop,
      @NonNull ImageView separatorLine) {
    this.rootView = rootView;
    this.customerSettingsList = customerSettingsList;
    this.panelTop = panelTop;
    this.separatorLine = separatorLine;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCustomerSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCustomerSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout parameters; addView does the attaching and needs parent to be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_customer_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCustomerSettingsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    // A failed lookup breaks to the throw below; if only separator_line is absent, two lookups
    // succeed, id ends as R.id.separator_line and the message names it.
    missingId: {
      id = R.id.customer_settings_list;
      ListView customerSettingsList = ViewBindings.findChildViewById(rootView, id);
      if (customerSettingsList == null) {
        break missingId;
      }

      id = R.id.panel_top;
      FrameLayout panelTop = ViewBindings.findChildViewById(rootView, id);
      if (panelTop == null) {
        break missingId;
      }

      id = R.id.separator_line;
      ImageView separatorLine = ViewBindings.findChildViewById(rootView, id);
      if (separatorLine == null) {
        break missingId;
      }

      // The root is cast, so a root that is not a RelativeLayout throws ClassCastException here.
      return new ActivityCustomerSettingsBinding((RelativeLayout) rootView, customerSettingsList,
          panelTop, separatorLine);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
