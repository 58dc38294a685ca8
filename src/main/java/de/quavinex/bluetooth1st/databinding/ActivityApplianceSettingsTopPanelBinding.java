/*
 * Gives typed access to the views of the appliance settings top panel: a self-resizing company
 * text, id and info texts, four image buttons, their column and frame, and the panel root itself.
 * inflate creates the layout detached, optionally adds it to a parent, and passes the root to
 * bind. bind resolves nine child views by id in a fixed order and stops at the first one missing.
 * The resulting binding holds the root twice: once as the private rootView returned by getRoot,
 * and once as the public topPanel field.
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
import de.quavinex.bluetooth1st.view.AutoResizeTextView;

public final class ActivityApplianceSettingsTopPanelBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Typed as the project's AutoResizeTextView, so the element with this id in the layout must be
   * of that class for the assignment in bind to succeed.
   */
  @NonNull
  public final AutoResizeTextView applicationSettingsTopPanelCompany;

  @NonNull
  public final LinearLayout applicationSettingsTopPanelFrame;

  @NonNull
  public final TextView applicationSettingsTopPanelId;

  @NonNull
  public final TextView applicationSettingsTopPanelInfo;

  @NonNull
  public final ImageButton buttonBarcode;

  @NonNull
  public final ImageButton buttonCamera;

  @NonNull
  public final ImageButton buttonPlay;

  @NonNull
  public final ImageButton buttonPlus;

  @NonNull
  public final LinearLayout buttonsColumn;

  /**
   * Refers to the same object as rootView, because bind passes the root for both.
   */
  @NonNull
  public final RelativeLayout topPanel;

  private ActivityApplianceSettingsTopPanelBinding(@NonNull RelativeLayout rootView,
      @NonNull AutoResizeTextView applicationSettingsTopPanelCompany,
      @NonNull LinearLayout applicationSettingsTopPanelFrame,
      @NonNull TextView applicationSettingsTopPanelId,
      @NonNull TextView applicationSettingsTopPanelInfo, @NonNull ImageButton buttonBarcode,
      @NonNull ImageButton buttonCamera, @NonNull ImageButton buttonPlay,
      @NonNull ImageButton buttonPlus, @NonNull LinearLayout buttonsColumn,
      @NonNull RelativeLayout topPanel) {
    this.rootView = rootView;
    this.applicationSettingsTopPanelCompany = applicationSettingsTopPanelCompany;
    this.applicationSettingsTopPanelFrame = applicationSettingsTopPanelFrame;
    this.applicationSettingsTopPanelId = applicationSettingsTopPanelId;
    this.applicationSettingsTopPanelInfo = applicationSettingsTopPanelInfo;
    this.buttonBarcode = buttonBarcode;
    this.buttonCamera = buttonCamera;
    this.buttonPlay = buttonPlay;
    this.buttonPlus = buttonPlus;
    this.buttonsColumn = buttonsColumn;
    this.topPanel = topPanel;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityApplianceSettingsTopPanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityApplianceSettingsTopPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false lets the inflater use parent's layout parameters without adding
    // the view twice when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_appliance_settings_top_panel, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, otherwise addView throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityApplianceSettingsTopPanelBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // Lookups run in declaration order, so when several views are missing, the exception names the
    // first one checked, starting with the company text.
    missingId: {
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
      TextView applicationSettingsTopPanelId = ViewBindings.findChildViewById(rootView, id);
      if (applicationSettingsTopPanelId == null) {
        break missingId;
      }

      id = R.id.application_settings_top_panel_info;
      TextView applicationSettingsTopPanelInfo = ViewBindings.findChildViewById(rootView, id);
      if (applicationSettingsTopPanelInfo == null) {
        break missingId;
      }

      id = R.id.button_barcode;
      ImageButton buttonBarcode = ViewBindings.findChildViewById(rootView, id);
      if (buttonBarcode == null) {
        break missingId;
      }

      id = R.id.button_camera;
      ImageButton buttonCamera = ViewBindings.findChildViewById(rootView, id);
      if (buttonCamera == null) {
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

      id = R.id.buttons_column;
      LinearLayout buttonsColumn = ViewBindings.findChildViewById(rootView, id);
      if (buttonsColumn == null) {
        break missingId;
      }

      // The top panel is not looked up as a child: it is the root itself, cast once more for the
      // topPanel field.
      RelativeLayout topPanel = (RelativeLayout) rootView;

      return new ActivityApplianceSettingsTopPanelBinding((RelativeLayout) rootView,
          applicationSettingsTopPanelCompany, applicationSettingsTopPanelFrame,
          applicationSettingsTopPanelId, applicationSettingsTopPanelInfo, buttonBarcode,
          buttonCamera, buttonPlay, buttonPlus, buttonsColumn, topPanel);
    }
    // Reached only through a break; getResourceName gives the package:type/name form of the id for
    // the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
