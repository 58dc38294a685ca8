/*
 * Binds the measurements_check_list_item layout, a LinearLayout row holding two ImageViews and two
 * TextViews. The inflate overloads inflate the row and pass it to bind, which finds the four
 * children by ID in order and fails on the first one that is absent. The row root is stored both
 * as the private rootView and as the public measurementsResultListItem. The object holds nothing
 * but these final references.
 */
package de.quavinex.bluetooth1st.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quavinex.bluetooth1st.R;

public final class MeasurementsCheckListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imageValidation;

  @NonNull
  public final ImageView listItemDescriptionImage;

  @NonNull
  public final TextView listItemDescriptionText;

  @NonNull
  public final TextView listItemDescriptionValue;

  @NonNull
  public final LinearLayout measurementsResultListItem;

  private MeasurementsCheckListItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView imageValidation, @NonNull ImageView listItemDescriptionImage,
      @NonNull TextView listItemDescriptionText, @NonNull TextView listItemDescriptionValue,
      @NonNull LinearLayout measurementsResultListItem) {
    this.rootView = rootView;
    this.imageValidation = imageValidation;
    this.listItemDescriptionImage = listItemDescriptionImage;
    this.listItemDescriptionText = listItemDescriptionText;
    this.listItemDescriptionValue = listItemDescriptionValue;
    this.measurementsResultListItem = measurementsResultListItem;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MeasurementsCheckListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MeasurementsCheckListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. Attaching happens by hand, so attachToParent
    // true requires a non-null parent.
    View root = inflater.inflate(R.layout.measurements_check_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MeasurementsCheckListItemBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its ID for the error message.
    int id;
    // If list_item_description_text is the first ID not found, id holds it at the break, and the
    // two image IDs checked before it are not named.
    missingId: {
      id = R.id.image_validation;
      ImageView imageValidation = ViewBindings.findChildViewById(rootView, id);
      if (imageValidation == null) {
        break missingId;
      }

      id = R.id.list_item_description_image;
      ImageView listItemDescriptionImage = ViewBindings.findChildViewById(rootView, id);
      if (listItemDescriptionImage == null) {
        break missingId;
      }

      id = R.id.list_item_description_text;
      TextView listItemDescriptionText = ViewBindings.findChildViewById(rootView, id);
      if (listItemDescriptionText == null) {
        break missingId;
      }

      id = R.id.list_item_description_value;
      TextView listItemDescriptionValue = ViewBindings.findChildViewById(rootView, id);
      if (listItemDescriptionValue == null) {
        break missingId;
      }

      // The root is the list item layout, so it is taken by cast rather than by a search. The cast
      // throws ClassCastException for a root that is not a LinearLayout, even after all four
      // children were found.
      LinearLayout measurementsResultListItem = (LinearLayout) rootView;

      return new MeasurementsCheckListItemBinding((LinearLayout) rootView, imageValidation,
          listItemDescriptionImage, listItemDescriptionText, listItemDescriptionValue,
          measurementsResultListItem);
    }
    // Reached only through a break, when id names the missing view. The message carries its full
    // resource name rather than the numeric ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
