/*
 * Binds the settings_list_item layout, a LinearLayout root with four required descendants, to
 * typed fields. inflate builds the layout and passes it to bind, which finds the descendants by ID
 * in a fixed order. bind throws a NullPointerException naming the first one that is absent, and it
 * exposes the root a second time as measurementsResultListItem.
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

public final class SettingsListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView listItemDescriptionImage;

  @NonNull
  public final FrameLayout listItemDescriptionLayout;

  @NonNull
  public final TextView listItemDescriptionValue;

  @NonNull
  public final ImageView listItemSel;

  /**
   * Same object as the root returned by getRoot, since bind assigns the root view to it rather
   * than looking it up.
   */
  @NonNull
  public final LinearLayout measurementsResultListItem;

  private SettingsListItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView listItemDescriptionImage,
      @NonNull FrameLayout listItemDescriptionLayout, @NonNull TextView listItemDescriptionValue,
      @NonNull ImageView listItemSel, @NonNull LinearLayout measurementsResultListItem) {
    this.rootView = rootView;
    this.listItemDescriptionImage = listItemDescriptionImage;
    this.listItemDescriptionLayout = listItemDescriptionLayout;
    this.listItemDescriptionValue = listItemDescriptionValue;
    this.listItemSel = listItemSel;
    this.measurementsResultListItem = measurementsResultListItem;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * With attachToParent true, parent must be non-null, and the root is added to it before bind
   * checks the children.
   */
  @NonNull
  public static SettingsListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.settings_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsListItemBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its ID.
    int id;
    // id is updated before each lookup so that a break leaves it on the missing view. If
    // list_item_description_value is absent, for instance, id ends as
    // R.id.list_item_description_value and list_item_sel is not searched.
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

      id = R.id.list_item_description_value;
      TextView listItemDescriptionValue = ViewBindings.findChildViewById(rootView, id);
      if (listItemDescriptionValue == null) {
        break missingId;
      }

      id = R.id.list_item_sel;
      ImageView listItemSel = ViewBindings.findChildViewById(rootView, id);
      if (listItemSel == null) {
        break missingId;
      }

      // Taken from the root directly rather than by ID lookup. This cast throws a
      // ClassCastException if the root is not a LinearLayout.
      LinearLayout measurementsResultListItem = (LinearLayout) rootView;

      return new SettingsListItemBinding((LinearLayout) rootView, listItemDescriptionImage,
          listItemDescriptionLayout, listItemDescriptionValue, listItemSel,
          measurementsResultListItem);
    }
    // Resolves the numeric ID to its resource name so the thrown message identifies which child of
    // the layout is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
