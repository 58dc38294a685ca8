/*
 * Gives typed access to the views of one settings-row layout. Either inflate overload builds the
 * tree from R.layout.appliance_settings_list_item_text and passes it to bind. bind looks up each
 * required child by ID and wraps the root and the found views in a new instance; it can also be
 * called alone on a tree inflated elsewhere. Because bind throws when any child is absent, every
 * field of a returned instance is non-null and fixed for its lifetime.
 */
package de.quavinex.bluetooth1st.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quavinex.bluetooth1st.R;

public final class ApplianceSettingsListItemTextBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind stores the same root object both here and in
   * measurementsResultListItem.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView listItemDescriptionImage;

  @NonNull
  public final FrameLayout listItemDescriptionLayout;

  @NonNull
  public final TextView listItemDescriptionName;

  @NonNull
  public final TextView listItemDescriptionValue;

  @NonNull
  public final LinearLayout measurementsResultListItem;

  @NonNull
  public final ImageView settingTypeIcon;

  private ApplianceSettingsListItemTextBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView listItemDescriptionImage,
      @NonNull FrameLayout listItemDescriptionLayout, @NonNull TextView listItemDescriptionName,
      @NonNull TextView listItemDescriptionValue,
      @NonNull LinearLayout measurementsResultListItem, @NonNull ImageView settingTypeIcon) {
    this.rootView = rootView;
    this.listItemDescriptionImage = listItemDescriptionImage;
    this.listItemDescriptionLayout = listItemDescriptionLayout;
    this.listItemDescriptionName = listItemDescriptionName;
    this.listItemDescriptionValue = listItemDescriptionValue;
    this.measurementsResultListItem = measurementsResultListItem;
    this.settingTypeIcon = settingTypeIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ApplianceSettingsListItemTextBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ApplianceSettingsListItemTextBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the parent only supplies layout params and the call returns
    // the row's own root rather than the parent. Attaching is done by the addView below, which
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.appliance_settings_list_item_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ApplianceSettingsListItemTextBinding bind(@NonNull View rootView) {
    // Set before each lookup, so after a break it still holds the ID that failed, and the message
    // below names exactly that view. Lookups stop at the first one not found.
    int id;
    missingId: {
      id = R.id.list_item_description_image;
      ImageView listItemDescriptionImage = ViewBindings.findChildViewById(rootView, id);
      if (listItemDescriptionImage == null) {
        break missingId;
      }

      id = R.id.list_item_description_layout;
      FrameLayout listItemDescriptionLayout = ViewBindings.findChildViewById(rootView, id);
      if (listItemDescriptionLayout == null) {
        break missingId;
      }

      id = R.id.list_item_description_name;
      TextView listItemDescriptionName = ViewBindings.findChildViewById(rootView, id);
      if (listItemDescriptionName == null) {
        break missingId;
      }

      id = R.id.list_item_description_value;
      TextView listItemDescriptionValue = ViewBindings.findChildViewById(rootView, id);
      if (listItemDescriptionValue == null) {
        break missingId;
      }

      // This is the root itself rather than a child, so there is no lookup. The cast throws
      // ClassCastException if the layout root is not a LinearLayout.
      LinearLayout measurementsResultListItem = (LinearLayout) rootView;

      id = R.id.setting_type_icon;
      ImageView settingTypeIcon = ViewBindings.findChildViewById(rootView, id);
      if (settingTypeIcon == null) {
        break missingId;
      }

      return new ApplianceSettingsListItemTextBinding((LinearLayout) rootView,
          listItemDescriptionImage, listItemDescriptionLayout, listItemDescriptionName,
          listItemDescriptionValue, measurementsResultListItem, settingTypeIcon);
    }
    // Reached only through a break. getResourceName gives the ID in package:type/entry form, for
    // example ending in id/setting_type_icon when only the last lookup fails.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
