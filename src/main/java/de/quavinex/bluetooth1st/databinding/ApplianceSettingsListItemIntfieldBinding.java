/*
 * Binds one row layout of the appliance settings list: an icon, a description area with an image,
 * a name and an editable value, plus the row root itself. `inflate` creates the tree from
 * `R.layout.appliance_settings_list_item_intfield` and calls `bind`. `bind` resolves the five id'd
 * children in order and reuses the root for one field. It throws a `NullPointerException` naming
 * the first missing id.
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

/**
 * Instances are immutable and built only by `bind`. Two of the stored references point to the same
 * root view.
 */
public final class ApplianceSettingsListItemIntfieldBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView listItemDescriptionImage;

  @NonNull
  public final FrameLayout listItemDescriptionLayout;

  @NonNull
  public final TextView listItemDescriptionName;

  /**
   * Typed as the project's `ExtendedEditText`. The lookup relies on the generic return of
   * `findChildViewById`, so a view of a different class under this id fails with a cast error, not
   * a null.
   */
  @NonNull
  public final ExtendedEditText listItemDescriptionValue;

  /**
   * Not looked up by id. `bind` sets it to the root itself, so it and `getRoot()` return the same
   * object.
   */
  @NonNull
  public final LinearLayout measurementsResultListItem;

  @NonNull
  public final ImageView settingTypeIcon;

  /**
   * Performs no checks. `bind` guarantees every argument is non-null, and passes the root in
   * twice: once as `rootView` and once as `measurementsResultListItem`.
   */
  private ApplianceSettingsListItemIntfieldBinding(@NonNull LinearLayout rootView,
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
  public static ApplianceSettingsListItemIntfieldBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ApplianceSettingsListItemIntfieldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with `false` returns the row root itself, which `bind` needs. Attaching is done
    // separately below.
    View root = inflater.inflate(R.layout.appliance_settings_list_item_intfield, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ApplianceSettingsListItemIntfieldBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Each assignment to `id` comes before its lookup, so a `break` leaves `id` identifying the
      // view that was not found.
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
      ExtendedEditText listItemDescriptionValue = ViewBindings.findChildViewById(rootView, id);
      if (listItemDescriptionValue == null) {
        break missingId;
      }

      // The root layout itself is the list item view.
      LinearLayout measurementsResultListItem = (LinearLayout) rootView;

      // This is the last lookup. If it fails, the error still names only this id, because the
      // earlier children were found.
      id = R.id.setting_type_icon;
      ImageView settingTypeIcon = ViewBindings.findChildViewById(rootView, id);
      if (settingTypeIcon == null) {
        break missingId;
      }

      // The root cast must succeed here, as it already did for `measurementsResultListItem` above.
      return new ApplianceSettingsListItemIntfieldBinding((LinearLayout) rootView,
          listItemDescriptionImage, listItemDescriptionLayout, listItemDescriptionName,
          listItemDescriptionValue, measurementsResultListItem, settingTypeIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
