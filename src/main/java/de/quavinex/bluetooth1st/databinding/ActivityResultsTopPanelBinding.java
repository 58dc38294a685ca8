/*
 * Binds the results top-panel layout. Nine children are looked up by ID: four layouts and text
 * fields, and five image buttons. The root view itself is also exposed as topPanel. inflate builds
 * the tree and delegates to bind. bind either returns a binding with every field set or throws a
 * NullPointerException naming the first ID it could not find. Nothing is cached or modified after
 * construction, so a new bind call is needed for a freshly inflated tree.
 */
package de.quavinex.bluetooth1st.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quavinex.bluetooth1st.R;

/**
 * ViewBinding class for R.layout.activity_results_top_panel.
 */
public final class ActivityResultsTopPanelBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout applicationSettingsTopPanelButtons;

  @NonNull
  public final TextView applicationSettingsTopPanelCompany;

  @NonNull
  public final LinearLayout applicationSettingsTopPanelFrame;

  /**
   * An EditText, so its text can change after binding. Read the text at the moment it is needed
   * rather than copying it at bind time.
   */
  @NonNull
  public final EditText applicationSettingsTopPanelId;

  @Nullable
  public final ImageButton buttonDel;

  @Nullable
  public final ImageButton buttonFilter;

  @Nullable
  public final ImageButton buttonProtocol;

  @Nullable
  public final ImageButton buttonSortAz;

  @Nullable
  public final ImageButton buttonSortTime;

  /**
   * Not found by a lookup. bind fills it with the root view, so topPanel and getRoot() are the
   * same object.
   */
  @NonNull
  public final RelativeLayout topPanel;

  private ActivityResultsTopPanelBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout applicationSettingsTopPanelButtons,
      @NonNull TextView applicationSettingsTopPanelCompany,
      @NonNull LinearLayout applicationSettingsTopPanelFrame,
      @NonNull EditText applicationSettingsTopPanelId, @Nullable ImageButton buttonDel,
      @Nullable ImageButton buttonFilter, @Nullable ImageButton buttonProtocol,
      @Nullable ImageButton buttonSortAz, @Nullable ImageButton buttonSortTime,
      @NonNull RelativeLayout topPanel) {
    this.rootView = rootView;
    this.applicationSettingsTopPanelButtons = applicationSettingsTopPanelButtons;
    this.applicationSettingsTopPanelCompany = applicationSettingsTopPanelCompany;
    this.applicationSettingsTopPanelFrame = applicationSettingsTopPanelFrame;
    this.applicationSettingsTopPanelId = applicationSettingsTopPanelId;
    this.buttonDel = buttonDel;
    this.buttonFilter = buttonFilter;
    this.buttonProtocol = buttonProtocol;
    this.buttonSortAz = buttonSortAz;
    this.buttonSortTime = buttonSortTime;
    this.topPanel = topPanel;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityResultsTopPanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityResultsTopPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches. When attachToParent is true, parent must be non-null, otherwise
    // addView throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_results_top_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityResultsTopPanelBinding bind(@NonNull View rootView) {
    int id;
    // Nine lookups run in a fixed order. Reordering them changes which ID is named when several
    // are missing, but not the result when all exist.
    missingId: {
      id = R.id.application_settings_top_panel_buttons;
      LinearLayout applicationSettingsTopPanelButtons = ViewBindings.findChildViewById(rootView, id);
      if (applicationSettingsTopPanelButtons == null) {
        break missingId;
      }

      id = R.id.application_settings_top_panel_company;
      TextView applicationSettingsTopPanelCompany = ViewBindings.findChildViewById(rootView, id);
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

      id = R.id.button_del;
      ImageButton buttonDel = ViewBindings.findChildViewById(rootView, id);
      if (buttonDel == null) {
        break missingId;
      }

      id = R.id.button_filter;
      ImageButton buttonFilter = ViewBindings.findChildViewById(rootView, id);
      if (buttonFilter == null) {
        break missingId;
      }

      id = R.id.button_protocol;
      ImageButton buttonProtocol = ViewBindings.findChildViewById(rootView, id);
      if (buttonProtocol == null) {
        break missingId;
      }

      id = R.id.button_sort_az;
      ImageButton buttonSortAz = ViewBindings.findChildViewById(rootView, id);
      if (buttonSortAz == null) {
        break missingId;
      }

      id = R.id.button_sort_time;
      ImageButton buttonSortTime = ViewBindings.findChildViewById(rootView, id);
      if (buttonSortTime == null) {
        break missingId;
      }

      // Taken from the root itself rather than looked up by ID. The cast throws ClassCastException
      // if the layout's root is not a RelativeLayout.
      RelativeLayout topPanel = (RelativeLayout) rootView;

      // Every lookup succeeded, so all ten view fields and the root are non-null here.
      return new ActivityResultsTopPanelBinding((RelativeLayout) rootView,
          applicationSettingsTopPanelButtons, applicationSettingsTopPanelCompany,
          applicationSettingsTopPanelFrame, applicationSettingsTopPanelId, buttonDel, buttonFilter,
          buttonProtocol, buttonSortAz, buttonSortTime, topPanel);
    }
    // Example: if button_sort_az and button_sort_time are both missing, the loop breaks at
    // button_sort_az. id holds that ID, so only it appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
