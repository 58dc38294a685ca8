/*
 * Binds the appliance_settings_list_item_textfield row, whose value view is an ExtendedEditText
 * instead of a plain TextView. The inflate overloads produce the tree and hand it to bind. bind
 * finds each child by ID in a fixed order and builds an instance only when all are present;
 * otherwise it throws an exception naming the first absent ID. The root LinearLayout is stored
 * twice, as rootView and as measurementsResultListItem.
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
import de.quavinex.bluetooth1st.util.ExtendedEditText;

public final class ApplianceSettingsListItemTextfieldBinding implements ViewBinding {
  /**
   * Returned by getRoot; this is the same object as measurementsResultListItem.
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
  public final ExtendedEditText listItemDescriptionValue;

  @NonNull
  public final LinearLayout measurementsResultListItem;

  @NonNull
  public final ImageView settingTypeIcon;

  private ApplianceSettingsListItemTextfieldBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView listItemDescriptionImage,
      @NonNull FrameLayout listItemDescriptionLayout, @NonNull TextView listItemDescriptionName,
      @NonNull ExtendedEditText listItemDescriptionValue,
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
  public static ApplianceSettingsListItemTextfieldBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Uses no parent, so the root receives no container-derived layout params and is returned
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ApplianceSettingsListItemTextfieldBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the result as the row root even when a parent is given. The parent then
    // only informs layout params, and the addView below does the attaching, which requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.appliance_settings_list_item_textfield, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ApplianceSettingsListItemTextfieldBinding bind(@NonNull View rootView) {
    int id;
    // A null result at any step breaks out with id still naming that step's view. Later lookups
    // are not attempted, and the return inside the block runs only when all of them succeed.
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
      // The lookup's generic result is assigned to ExtendedEditText. A view with this ID of
      // another class therefore fails here with ClassCastException rather than with the
      // missing-view exception.
      ExtendedEditText listItemDescriptionValue = ViewBindings.findChildViewById(rootView, id);
      if (listItemDescriptionValue == null) {
        break missingId;
      }

      // This is the root, not a child; the cast fails with ClassCastException if the layout root
      // is not a LinearLayout.
      LinearLayout measurementsResultListItem = (LinearLayout) rootView;

      id = R.id.setting_type_icon;
      ImageView settingTypeIcon = ViewBindings.findChildViewById(rootView, id);
      if (settingTypeIcon == null) {
        break missingId;
      }

      return new ApplianceSettingsListItemTextfieldBinding((LinearLayout) rootView,
          listItemDescriptionImage, listItemDescriptionLayout, listItemDescriptionName,
          listItemDescriptionValue, measurementsResultListItem, settingTypeIcon);
    }
    // getResourceName turns the failing numeric ID into its package:type/entry name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
