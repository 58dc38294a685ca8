/*
 * Holds typed, non-null references to the views of the activity_appliances_top_panel layout, so
 * callers reach its fifteen child views and the panel root without their own id lookups. Either
 * inflate method builds the hierarchy from that layout and passes its root to bind. bind looks
 * each required child up by id in a fixed order, throws a NullPointerException naming the first id
 * it cannot find, and otherwise hands everything to the private constructor. The fields are final,
 * so a binding never changes after bind returns, and getRoot and topPanel give the same
 * RelativeLayout.
 */
package de.quavinex.bluetooth1st.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.view.AutoResizeTextView;

public final class ActivityAppliancesTopPanelBinding implements ViewBinding {
  /**
   * The layout root handed to bind, kept as a RelativeLayout for getRoot; bind stores the same
   * object in topPanel.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout applicationSettingsTopPanelButtons;

  @NonNull
  public final LinearLayout applicationSettingsTopPanelButtons2;

  /**
   * Typed as the project's AutoResizeTextView, so the view found under this id must be that class
   * or a subclass, or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final AutoResizeTextView applicationSettingsTopPanelCompany;

  @NonNull
  public final LinearLayout applicationSettingsTopPanelFrame;

  @NonNull
  public final EditText applicationSettingsTopPanelId;

  @NonNull
  public final ImageButton buttonBarcode;

  @NonNull
  public final ImageButton buttonDel;

  @NonNull
  public final ImageButton buttonEdit;

  @NonNull
  public final ImageButton buttonFilter;

  @NonNull
  public final ImageButton buttonList;

  @NonNull
  public final ImageButton buttonMemory;

  @NonNull
  public final ImageButton buttonPlay;

  @NonNull
  public final ImageButton buttonPlus;

  @NonNull
  public final ImageButton buttonProtocol;

  @NonNull
  public final ImageButton buttonSearch;

  /**
   * Not found by id: bind fills it by casting the root view, so it is always the same object as
   * rootView.
   */
  @NonNull
  public final RelativeLayout topPanel;

  private ActivityAppliancesTopPanelBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout applicationSettingsTopPanelButtons,
      @NonNull LinearLayout applicationSettingsTopPanelButtons2,
      @NonNull AutoResizeTextView applicationSettingsTopPanelCompany,
      @NonNull LinearLayout applicationSettingsTopPanelFrame,
      @NonNull EditText applicationSettingsTopPanelId, @NonNull ImageButton buttonBarcode,
      @NonNull ImageButton buttonDel, @NonNull ImageButton buttonEdit,
      @NonNull ImageButton buttonFilter, @NonNull ImageButton buttonList,
      @NonNull ImageButton buttonMemory, @NonNull ImageButton buttonPlay,
      @NonNull ImageButton buttonPlus, @NonNull ImageButton buttonProtocol,
      @NonNull ImageButton buttonSearch, @NonNull RelativeLayout topPanel) {
    this.rootView = rootView;
    this.applicationSettingsTopPanelButtons = applicationSettingsTopPanelButtons;
    this.applicationSettingsTopPanelButtons2 = applicationSettingsTopPanelButtons2;
    this.applicationSettingsTopPanelCompany = applicationSettingsTopPanelCompany;
    this.applicationSettingsTopPanelFrame = applicationSettingsTopPanelFrame;
    this.applicationSettingsTopPanelId = applicationSettingsTopPanelId;
    this.buttonBarcode = buttonBarcode;
    this.buttonDel = buttonDel;
    this.buttonEdit = buttonEdit;
    this.buttonFilter = buttonFilter;
    this.buttonList = buttonList;
    this.buttonMemory = buttonMemory;
    this.buttonPlay = buttonPlay;
    this.buttonPlus = buttonPlus;
    this.buttonProtocol = buttonProtocol;
    this.buttonSearch = buttonSearch;
    this.topPanel = topPanel;
  }

  /**
   * Narrows the View return type of ViewBinding.getRoot to RelativeLayout, so callers need no
   * cast.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no container layout parameters and stays unattached
   * until the caller adds it somewhere.
   */
  @NonNull
  public static ActivityAppliancesTopPanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAppliancesTopPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed at false: a non-null parent only supplies layout parameters here, and
    // the addView call below does the attaching, which needs parent to be non-null whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_appliances_top_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after addView, so when a required view is missing the exception is thrown with the
    // root already added to parent.
    return bind(root);
  }

  @NonNull
  public static ActivityAppliancesTopPanelBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    // Each failed lookup breaks out of this labeled block to the throw after it; the return at its
    // end is reached only when all fifteen lookups found a view.
    missingId: {
      id = R.id.application_settings_top_panel_buttons;
      LinearLayout applicationSettingsTopPanelButtons = ViewBindings.findChildViewById(rootView, id);
      if (applicationSettingsTopPanelButtons == null) {
        break missingId;
      }

      id = R.id.application_settings_top_panel_buttons2;
      LinearLayout applicationSettingsTopPanelButtons2 = ViewBindings.findChildViewById(rootView, id);
      if (applicationSettingsTopPanelButtons2 == null) {
        break missingId;
      }

      id = R.id.application_settings_top_panel_company;
      AutoResizeTextView applicationSettingsTopPanelCompany = ViewBindings.findChildViewById(rootView, id);
      if (applicationSettingsTopPanelCompany == null) {
        break missingId;
      }

      id = R.id.application_settings_top_panel_frame;
      LinearLayout applicationSettingsTopPanelFrame = ViewBindings.findChildViewById(rootView, id);
      if (applicationSettingsTopPanelFrame == null) {
        break missingId;
      }

      id = R.id.application_settings_top_panel_id;
      EditText applicationSettingsTopPanelId = ViewBindings.findChildViewById(rootView, id);
      if (applicationSettingsTopPanelId == null) {
        break missingId;
      }

      id = R.id.button_barcode;
      ImageButton buttonBarcode = ViewBindings.findChildViewById(rootView, id);
      if (buttonBarcode == null) {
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

      id = R.id.button_filter;
      ImageButton buttonFilter = ViewBindings.findChildViewById(rootView, id);
      if (buttonFilter == null) {
        break missingId;
      }

      id = R.id.button_list;
      ImageButton buttonList = ViewBindings.findChildViewById(rootView, id);
      if (buttonList == null) {
        break missingId;
      }

      id = R.id.button_memory;
      ImageButton buttonMemory = ViewBindings.findChildViewById(rootView, id);
      if (buttonMemory == null) {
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

      id = R.id.button_protocol;
      ImageButton buttonProtocol = ViewBindings.findChildViewById(rootView, id);
      if (buttonProtocol == null) {
        break missingId;
      }

      id = R.id.button_search;
      ImageButton buttonSearch = ViewBindings.findChildViewById(rootView, id);
      if (buttonSearch == null) {
        break missingId;
      }

      // The root is cast rather than looked up, so a layout whose root is not a RelativeLayout
      // fails here with ClassCastException instead of the missing-view message.
      RelativeLayout topPanel = (RelativeLayout) rootView;

      return new ActivityAppliancesTopPanelBinding((RelativeLayout) rootView,
          applicationSettingsTopPanelButtons, applicationSettingsTopPanelButtons2,
          applicationSettingsTopPanelCompany, applicationSettingsTopPanelFrame,
          applicationSettingsTopPanelId, buttonBarcode, buttonDel, buttonEdit, buttonFilter,
          buttonList, buttonMemory, buttonPlay, buttonPlus, buttonProtocol, buttonSearch,
          topPanel);
    }
    // id still holds the lookup that failed: if the first six lookups succeed and button_del is
    // absent, id is R.id.button_del, and its full resource name, in the package:type/entry form
    // getResourceName returns, ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
