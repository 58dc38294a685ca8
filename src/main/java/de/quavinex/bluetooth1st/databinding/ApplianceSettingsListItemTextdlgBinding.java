/*
 * Gives typed access to the views of the appliance_settings_list_item_textdlg row layout. The two
 * inflate overloads create that tree and route it through bind. bind resolves the image, frame,
 * two text views and icon by ID, then builds the instance, and it also accepts a root inflated by
 * other code. Any absent child makes bind throw, so an instance only exists when all of its views
 * were found, and none of its fields change afterwards.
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

public final class ApplianceSettingsListItemTextdlgBinding implements ViewBinding {
  /**
   * Backs getRoot and holds the same root object that measurementsResultListItem refers to.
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

  private ApplianceSettingsListItemTextdlgBinding(@NonNull LinearLayout rootView,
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
  public static ApplianceSettingsListItemTextdlgBinding inflate(
      @NonNull LayoutInflater inflater) {
    // With a null parent, the root is built without layout params from any container and stays
    // detached; the caller can add it later.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ApplianceSettingsListItemTextdlgBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the return value as the row root. The parent is used
    // only for layout params, and attaching happens separately below.
    View root = inflater.inflate(R.layout.appliance_settings_list_item_textdlg, parent, false);
    // When attachToParent is true, parent must be non-null because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ApplianceSettingsListItemTextdlgBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup assigns id first and breaks out on null, which skips the return. The code after
    // the block then reports the first view not found. For example, if the image and frame exist
    // but the name view does not, the message names list_item_description_name.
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

      // This is cast, not looked up: the bound root doubles as this field. A root that is not a
      // LinearLayout fails here with ClassCastException.
      LinearLayout measurementsResultListItem = (LinearLayout) rootView;

      id = R.id.setting_type_icon;
      ImageView settingTypeIcon = ViewBindings.findChildViewById(rootView, id);
      if (settingTypeIcon == null) {
        break missingId;
      }

      return new ApplianceSettingsListItemTextdlgBinding((LinearLayout) rootView,
          listItemDescriptionImage, listItemDescriptionLayout, listItemDescriptionName,
          listItemDescriptionValue, measurementsResultListItem, settingTypeIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
