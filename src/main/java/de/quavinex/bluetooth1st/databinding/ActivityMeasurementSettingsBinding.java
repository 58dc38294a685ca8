/*
 * Binds the activity_measurement_settings layout. inflate creates the tree, optionally adds it to
 * a parent, and passes it to bind, which resolves each required child by id into a typed final
 * field. Besides platform widgets, the fields include the project's AutoResizeTextView and a
 * GifImageView from the pl.droidsonroids.gif library, so the layout must declare those exact
 * classes at those ids. A missing view stops construction with a NullPointerException naming the
 * id. Callers reach the list, buttons and header texts through the returned object.
 */
package de.quavinex.bluetooth1st.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.view.AutoResizeTextView;

import pl.droidsonroids.gif.GifImageView;

/**
 * Created only by bind. Each field holds a view from the same inflated RelativeLayout and is not
 * replaced after construction.
 */
public final class ActivityMeasurementSettingsBinding implements ViewBinding {
  /**
   * Returned by getRoot. The layout root must be a RelativeLayout for the cast in bind to succeed.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView addInfo;

  @NonNull
  public final ImageButton buttonDemo;

  @NonNull
  public final ImageButton buttonPe30v;

  @NonNull
  public final ImageButton buttonTestmode;

  @NonNull
  public final ListView measurementsSettingsList;

  @NonNull
  public final FrameLayout panelItemSchema;

  @NonNull
  public final GifImageView panelItemSchemaImage;

  @NonNull
  public final LinearLayout panelList;

  @NonNull
  public final FrameLayout panelMeasurements;

  @NonNull
  public final ImageView separatorLine;

  @NonNull
  public final ImageView separatorLine2;

  @NonNull
  public final TextView settingsListTopNorm;

  @NonNull
  public final AutoResizeTextView settingsListTopProfile;

  @NonNull
  public final TextView settingsListTopProfileX;

  /**
   * Assigns the views in the order bind passes them. Two arguments of the same type swapped by
   * mistake, such as the two separator ImageViews, would still compile but bind the wrong view.
   */
  private ActivityMeasurementSettingsBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView addInfo, @NonNull ImageButton buttonDemo, @NonNull ImageButton buttonPe30v,
      @NonNull ImageButton buttonTestmode, @NonNull ListView measurementsSettingsList,
      @NonNull FrameLayout panelItemSchema, @NonNull GifImageView panelItemSchemaImage,
      @NonNull LinearLayout panelList, @NonNull FrameLayout panelMeasurements,
      @NonNull ImageView separatorLine, @NonNull ImageView separatorLine2,
      @NonNull TextView settingsListTopNorm,
      @NonNull AutoResizeTextView settingsListTopProfile,
      @NonNull TextView settingsListTopProfileX) {
    this.rootView = rootView;
    this.addInfo = addInfo;
    this.buttonDemo = buttonDemo;
    this.buttonPe30v = buttonPe30v;
    this.buttonTestmode = buttonTestmode;
    this.measurementsSettingsList = measurementsSettingsList;
    this.panelItemSchema = panelItemSchema;
    this.panelItemSchemaImage = panelItemSchemaImage;
    this.panelList = panelList;
    this.panelMeasurements = panelMeasurements;
    this.separatorLine = separatorLine;
    this.separatorLine2 = separatorLine2;
    this.settingsListTopNorm = settingsListTopNorm;
    this.settingsListTopProfile = settingsListTopProfile;
    this.settingsListTopProfileX = settingsListTopProfileX;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root's parent-dependent layout attributes are not applied
   * until the caller adds the view.
   */
  @NonNull
  public static ActivityMeasurementSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMeasurementSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is given only so the inflater can generate layout parameters. Attaching happens
    // separately below, so the returned view is the layout root that bind expects.
    View root = inflater.inflate(R.layout.activity_measurement_settings, parent, false);
    // Requires a non-null parent whenever this flag is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks the ids from add_info through settings_list_top_profileX in that order and reports only
   * the first one missing.
   */
  @NonNull
  public static ActivityMeasurementSettingsBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block, leaving its id for the error message.
    int id;
    missingId: {
      id = R.id.add_info;
      TextView addInfo = ViewBindings.findChildViewById(rootView, id);
      if (addInfo == null) {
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

      id = R.id.button_testmode;
      ImageButton buttonTestmode = ViewBindings.findChildViewById(rootView, id);
      if (buttonTestmode == null) {
        break missingId;
      }

      id = R.id.measurements_settings_list;
      ListView measurementsSettingsList = ViewBindings.findChildViewById(rootView, id);
      if (measurementsSettingsList == null) {
        break missingId;
      }

      id = R.id.panel_item_schema;
      FrameLayout panelItemSchema = ViewBindings.findChildViewById(rootView, id);
      if (panelItemSchema == null) {
        break missingId;
      }

      id = R.id.panel_item_schema_image;
      GifImageView panelItemSchemaImage = ViewBindings.findChildViewById(rootView, id);
      if (panelItemSchemaImage == null) {
        break missingId;
      }

      id = R.id.panel_list;
      LinearLayout panelList = ViewBindings.findChildViewById(rootView, id);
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

      id = R.id.separator_line2;
      ImageView separatorLine2 = ViewBindings.findChildViewById(rootView, id);
      if (separatorLine2 == null) {
        break missingId;
      }

      id = R.id.settings_list_top_norm;
      TextView settingsListTopNorm = ViewBindings.findChildViewById(rootView, id);
      if (settingsListTopNorm == null) {
        break missingId;
      }

      id = R.id.settings_list_top_profile;
      // The lookup is cast to the project's AutoResizeTextView. If the layout places a plain
      // TextView at this id, the assignment throws ClassCastException rather than breaking out of
      // the block.
      AutoResizeTextView settingsListTopProfile = ViewBindings.findChildViewById(rootView, id);
      if (settingsListTopProfile == null) {
        break missingId;
      }

      id = R.id.settings_list_top_profileX;
      TextView settingsListTopProfileX = ViewBindings.findChildViewById(rootView, id);
      if (settingsListTopProfileX == null) {
        break missingId;
      }

      // Reached only if every lookup found its view.
      return new ActivityMeasurementSettingsBinding((RelativeLayout) rootView, addInfo, buttonDemo,
          buttonPe30v, buttonTestmode, measurementsSettingsList, panelItemSchema,
          panelItemSchemaImage, panelList, panelMeasurements, separatorLine, separatorLine2,
          settingsListTopNorm, settingsListTopProfile, settingsListTopProfileX);
    }
    // id still holds the value set just before the failing lookup. For example, it holds
    // R.id.panel_list when that panel is absent, which getResourceName renders as
    // de.quavinex.bluetooth1st:id/panel_list.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
