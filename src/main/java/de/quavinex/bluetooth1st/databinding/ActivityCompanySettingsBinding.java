/*
 * Holds typed, non-null references to the five child views of the activity_company_settings
 * layout: an ImageButton, a ListView, a RelativeLayout container, a TextView and an ImageView.
 * inflate builds the hierarchy and passes its root to bind, which finds each child by id in a
 * fixed order and throws a NullPointerException naming the first id it cannot find; the
 * RelativeLayout root is kept for getRoot.
 */
package de.quavinex.bluetooth1st.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quavinex.bluetooth1st.R;

public final class ActivityCompanySettingsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Looked up by the id button_play, which the top-panel bindings use as well; the search runs
   * within the view passed to bind, so each binding gets the button in its own layout.
   */
  @NonNull
  public final ImageButton buttonPlay;

  @NonNull
  public final ListView companySettingsList;

  @NonNull
  public final RelativeLayout companySettingsTop;

  @NonNull
  public final TextView companySettingsTopPanelTitle;

  @NonNull
  public final ImageView separatorLine;

  /**
   * Only bind calls this, after checking every view for null.
   */
  private ActivityCompanySettingsBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton buttonPlay, @NonNull ListView companySettingsList,
      @NonNull RelativeLayout companySettingsTop,
      @NonNull TextView companySettingsTopPanelTitle, @NonNull ImageView separatorLine) {
    this.rootView = rootView;
    this.buttonPlay = buttonPlay;
    this.companySettingsList = companySettingsList;
    this.companySettingsTop = companySettingsTop;
    this.companySettingsTopPanelTitle = companySettingsTopPanelTitle;
    this.separatorLine = separatorLine;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCompanySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCompanySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters; addView does the attaching, which needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_company_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCompanySettingsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    // Any failed lookup breaks to the throw below with id still set to it; the return runs only
    // when all five views were found.
    missingId: {
      id = R.id.button_play;
      ImageButton buttonPlay = ViewBindings.findChildViewById(rootView, id);
      if (buttonPlay == null) {
        break missingId;
      }

      id = R.id.company_settings_list;
      ListView companySettingsList = ViewBindings.findChildViewById(rootView, id);
      if (companySettingsList == null) {
        break missingId;
      }

      id = R.id.company_settings_top;
      RelativeLayout companySettingsTop = ViewBindings.findChildViewById(rootView, id);
      if (companySettingsTop == null) {
        break missingId;
      }

      id = R.id.company_settings_top_panel_title;
      TextView companySettingsTopPanelTitle = ViewBindings.findChildViewById(rootView, id);
      if (companySettingsTopPanelTitle == null) {
        break missingId;
      }

      id = R.id.separator_line;
      ImageView separatorLine = ViewBindings.findChildViewById(rootView, id);
      if (separatorLine == null) {
        break missingId;
      }

      // The root is cast, so it must be a RelativeLayout or ClassCastException is thrown here.
      return new ActivityCompanySettingsBinding((RelativeLayout) rootView, buttonPlay,
          companySettingsList, companySettingsTop, companySettingsTopPanelTitle, separatorLine);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
