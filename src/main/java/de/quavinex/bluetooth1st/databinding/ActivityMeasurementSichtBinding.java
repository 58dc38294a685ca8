/*
 * Binds the activity_measurement_sicht layout to typed fields. inflate builds the tree and may add
 * it to a parent, then bind looks up ten required children and wraps them together with the
 * RelativeLayout root. Unlike the settings binding, panelList here is a FrameLayout, so code
 * shared between screens must not assume the same view type for fields with the same name. Any
 * absent id aborts bind with a NullPointerException that names it.
 */
package de.quavinex.bluetooth1st.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quavinex.bluetooth1st.R;

import pl.droidsonroids.gif.GifImageView;

/**
 * Only bind constructs it, and every field is final and fixed at construction.
 */
public final class ActivityMeasurementSichtBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton buttonCamera;

  @NonNull
  public final ImageButton buttonDemo;

  @NonNull
  public final ImageButton buttonPe30v;

  @NonNull
  public final TextView infoBoxTextSicht;

  @NonNull
  public final FrameLayout panelInfo;

  @NonNull
  public final FrameLayout panelItemSchema;

  @NonNull
  public final GifImageView panelItemSchemaImage;

  @NonNull
  public final FrameLayout panelList;

  @NonNull
  public final FrameLayout panelMeasurements;

  @NonNull
  public final ImageView separatorLine;

  /**
   * Plain assignment of views that bind has already checked.
   */
  private ActivityMeasurementSichtBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton buttonCamera, @NonNull ImageButton buttonDemo,
      @NonNull ImageButton buttonPe30v, @NonNull TextView infoBoxTextSicht,
      @NonNull FrameLayout panelInfo, @NonNull FrameLayout panelItemSchema,
      @NonNull GifImageView panelItemSchemaImage, @NonNull FrameLayout panelList,
      @NonNull FrameLayout panelMeasurements, @NonNull ImageView separatorLine) {
    this.rootView = rootView;
    this.buttonCamera = buttonCamera;
    this.buttonDemo = buttonDemo;
    this.buttonPe30v = buttonPe30v;
    this.infoBoxTextSicht = infoBoxTextSicht;
    this.panelInfo = panelInfo;
    this.panelItemSchema = panelItemSchema;
    this.panelItemSchemaImage = panelItemSchemaImage;
    this.panelList = panelList;
    this.panelMeasurements = panelMeasurements;
    this.separatorLine = separatorLine;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * No parent is used, so the caller attaches getRoot() itself and parent-dependent root
   * attributes are not applied.
   */
  @NonNull
  public static ActivityMeasurementSichtBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMeasurementSichtBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here; the explicit addView below does the
    // attaching, so bind receives the layout root.
    View root = inflater.inflate(R.layout.activity_measurement_sicht, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Searches in order: button_camera, button_demo, button_pe30v, info_box_text_sicht, then the
   * panels and separator_line. The first miss ends the search.
   */
  @NonNull
  public static ActivityMeasurementSichtBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block, leaving its id for the error message.
    int id;
    missingId: {
      id = R.id.button_camera;
      ImageButton buttonCamera = ViewBindings.findChildViewById(rootView, id);
      if (buttonCamera == null) {
        break missingId;
      }

      id = R.id.button_demo;
      ImageButton buttonDemo = ViewBindings.findChildViewById(rootView, id);
      if (buttonDemo == null) {
        break missingId;
      }

      id = R.id.button_pe30v;
      ImageButton buttonPe30v = ViewBindings.findChildViewById(rootView, id);
      if (buttonPe30v == null) {
        break missingId;
      }

      id = R.id.info_box_text_sicht;
      TextView infoBoxTextSicht = ViewBindings.findChildViewById(rootView, id);
      if (infoBoxTextSicht == null) {
        break missingId;
      }

      id = R.id.panel_info;
      FrameLayout panelInfo = ViewBindings.findChildViewById(rootView, id);
      if (panelInfo == null) {
        break missingId;
      }

      id = R.id.panel_item_schema;
      FrameLayout panelItemSchema = ViewBindings.findChildViewById(rootView, id);
      if (panelItemSchema == null) {
        break missingId;
      }

      id = R.id.panel_item_schema_image;
      // The lookup is cast to GifImageView. A plain ImageView at this id would throw
      // ClassCastException instead of being reported as missing.
      GifImageView panelItemSchemaImage = ViewBindings.findChildViewById(rootView, id);
      if (panelItemSchemaImage == null) {
        break missingId;
      }

      id = R.id.panel_list;
      FrameLayout panelList = ViewBindings.findChildViewById(rootView, id);
      if (panelList == null) {
        break missingId;
      }

      id = R.id.panel_measurements;
      FrameLayout panelMeasurements = ViewBindings.findChildViewById(rootView, id);
      if (panelMeasurements == null) {
        break missingId;
      }

      id = R.id.separator_line;
      ImageView separatorLine = ViewBindings.findChildViewById(rootView, id);
      if (separatorLine == null) {
        break missingId;
      }

      // The cast requires the root view itself to be a RelativeLayout.
      return new ActivityMeasurementSichtBinding((RelativeLayout) rootView, buttonCamera,
          buttonDemo, buttonPe30v, infoBoxTextSicht, panelInfo, panelItemSchema,
          panelItemSchemaImage, panelList, panelMeasurements, separatorLine);
    }
    // For example, a missing info_box_text_sicht produces the message "Missing required view with
    // ID: de.quavinex.bluetooth1st:id/info_box_text_sicht".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
