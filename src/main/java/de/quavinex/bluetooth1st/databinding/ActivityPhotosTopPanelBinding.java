/*
 * Wraps the activity_photos_top_panel layout, whose root is itself the top panel. bind finds the
 * camera button and the name text below the root, reuses the root as the topPanel field, and
 * builds the binding. The inflate overloads inflate the layout and go through bind. A missing
 * child produces a NullPointerException naming its ID.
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

public final class ActivityPhotosTopPanelBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton buttonCamera;

  @NonNull
  public final TextView customerSettingsTopPanelName;

  /**
   * Holds the same object as rootView, so both references change the same view.
   */
  @NonNull
  public final RelativeLayout topPanel;

  /**
   * Callers outside cannot construct this; bind supplies the root twice, once as rootView and once
   * as topPanel.
   */
  private ActivityPhotosTopPanelBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton buttonCamera, @NonNull TextView customerSettingsTopPanelName,
      @NonNull RelativeLayout topPanel) {
    this.rootView = rootView;
    this.buttonCamera = buttonCamera;
    this.customerSettingsTopPanelName = customerSettingsTopPanelName;
    this.topPanel = topPanel;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPhotosTopPanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPhotosTopPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the returned view the layout root; when
    // attachToParent is true, parent must be non-null for the addView below.
    View root = inflater.inflate(R.layout.activity_photos_top_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPhotosTopPanelBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Only two lookups can fail; topPanel needs none because it is the root.
      id = R.id.button_camera;
      ImageButton buttonCamera = ViewBindings.findChildViewById(rootView, id);
      if (buttonCamera == null) {
        break missingId;
      }

      id = R.id.customer_settings_top_panel_name;
      TextView customerSettingsTopPanelName = ViewBindings.findChildViewById(rootView, id);
      if (customerSettingsTopPanelName == null) {
        break missingId;
      }

      // The root view itself is the top panel.
      RelativeLayout topPanel = (RelativeLayout) rootView;

      return new ActivityPhotosTopPanelBinding((RelativeLayout) rootView, buttonCamera,
          customerSettingsTopPanelName, topPanel);
    }
    // Reached only after a break. Example: if button_camera is missing, id still holds
    // R.id.button_camera, and that name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
