/*
 * Gives typed access to the views of the activity_customers_top_panel layout: a LinearLayout
 * frame, six image buttons and a text view inside a RelativeLayout root. The inflate overloads
 * inflate the layout and pass the root to bind. bind looks up the eight children in a fixed order
 * and throws an exception naming the first one it cannot find. Otherwise it returns a binding
 * whose public fields are all non-null.
 */
package de.quavinex.bluetooth1st.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quavinex.bluetooth1st.R;

public final class ActivityCustomersTopPanelBinding implements ViewBinding {
  /**
   * The inflated top view; it is the same object as topPanel, since bind passes the one root to
   * both parameters.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout applicationSettingsTopPanelFrame;

  @NonNull
  public final ImageButton buttonDel;

  @NonNull
  public final ImageButton buttonEdit;

  @NonNull
  public final ImageButton buttonPlay;

  @NonNull
  public final ImageButton buttonPlus;

  @NonNull
  public final ImageButton buttonSearch;

  @NonNull
  public final ImageButton buttonView;

  @NonNull
  public final TextView customerSettingsTopPanelName;

  @NonNull
  public final RelativeLayout topPanel;

  /**
   * Private, so instances come only from bind, after every looked-up view has been checked against
   * null.
   */
  private ActivityCustomersTopPanelBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout applicationSettingsTopPanelFrame, @NonNull ImageButton buttonDel,
      @NonNull ImageButton buttonEdit, @NonNull ImageButton buttonPlay,
      @NonNull ImageButton buttonPlus, @NonNull ImageButton buttonSearch,
      @NonNull ImageButton buttonView, @NonNull TextView customerSettingsTopPanelName,
      @NonNull RelativeLayout topPanel) {
    this.rootView = rootView;
    this.applicationSettingsTopPanelFrame = applicationSettingsTopPanelFrame;
    this.buttonDel = buttonDel;
    this.buttonEdit = buttonEdit;
    this.buttonPlay = buttonPlay;
    this.buttonPlus = buttonPlus;
    this.buttonSearch = buttonSearch;
    this.buttonView = buttonView;
    this.customerSettingsTopPanelName = customerSettingsTopPanelName;
    this.topPanel = topPanel;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCustomersTopPanelBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent, so the root gets no layout parameters from a parent and is
    // not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCustomersTopPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attaches during inflation. When attachToParent is true the view is added below, which
    // requires parent to be non-null.
    View root = inflater.inflate(R.layout.activity_customers_top_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCustomersTopPanelBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is overwritten before each lookup, so on a break it holds the missing view's id. With the
    // buttons up to button_play found and button_plus missing, the exception names button_plus,
    // and button_search onward are never searched.
    missingId: {
      id = R.id.application_settings_top_panel_frame;
      LinearLayout applicationSettingsTopPanelFrame = ViewBindings.findChildViewById(rootView, id);
      if (applicationSettingsTopPanelFrame == null) {
        break missingId;
      }

      id = R.id.button_del;
      ImageButton buttonDel = ViewBindings.findChildViewById(rootView, id);
      if (buttonDel == null) {
        break missingId;
      }

      id = R.id.button_edit;
      ImageButton buttonEdit = ViewBindings.findChildViewById(rootView, id);
      if (buttonEdit == null) {
        break missingId;
      }

      id = R.id.button_play;
      ImageButton buttonPlay = ViewBindings.findChildViewById(rootView, id);
      if (buttonPlay == null) {
        break missingId;
      }

      id = R.id.button_plus;
      ImageButton buttonPlus = ViewBindings.findChildViewById(rootView, id);
      if (buttonPlus == null) {
        break missingId;
      }

      id = R.id.button_search;
      ImageButton buttonSearch = ViewBindings.findChildViewById(rootView, id);
      if (buttonSearch == null) {
        break missingId;
      }

      id = R.id.button_view;
      ImageButton buttonView = ViewBindings.findChildViewById(rootView, id);
      if (buttonView == null) {
        break missingId;
      }

      id = R.id.customer_settings_top_panel_name;
      TextView customerSettingsTopPanelName = ViewBindings.findChildViewById(rootView, id);
      if (customerSettingsTopPanelName == null) {
        break missingId;
      }

      // Not searched for: the root itself fills this field, so it cannot be missing and needs no
      // null check.
      RelativeLayout topPanel = (RelativeLayout) rootView;

      return new ActivityCustomersTopPanelBinding((RelativeLayout) rootView,
          applicationSettingsTopPanelFrame, buttonDel, buttonEdit, buttonPlay, buttonPlus,
          buttonSearch, buttonView, customerSettingsTopPanelName, topPanel);
    }
    // Turns the numeric id into its resource name so the message shows which view the layout
    // lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
