/*
 * Holds typed references to the views of the visual inspection list item layout, so callers need
 * no id lookups of their own. Both inflate methods inflate that layout, add it to a parent only on
 * request, and pass the root to bind. bind resolves four required children by id and uses the root
 * itself, cast to LinearLayout, for the remaining field. If a child is absent, bind throws a
 * NullPointerException naming that child's resource instead of returning a partly filled binding.
 */
package de.quavinex.bluetooth1st.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.view.AutoResizeTextView;

public final class VisualInspectionListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout frameRemove;

  @NonNull
  public final ImageView imageRemove;

  @NonNull
  public final ImageView imageValidation;

  @NonNull
  public final AutoResizeTextView listItemDescriptionValue;

  /**
   * Refers to the same object as rootView, because bind passes the cast root for both parameters.
   */
  @NonNull
  public final LinearLayout visualInspectionListItem;

  private VisualInspectionListItemBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout frameRemove, @NonNull ImageView imageRemove,
      @NonNull ImageView imageValidation, @NonNull AutoResizeTextView listItemDescriptionValue,
      @NonNull LinearLayout visualInspectionListItem) {
    this.rootView = rootView;
    this.frameRemove = frameRemove;
    this.imageRemove = imageRemove;
    this.imageValidation = imageValidation;
    this.listItemDescriptionValue = listItemDescriptionValue;
    this.visualInspectionListItem = visualInspectionListItem;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VisualInspectionListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the inflater builds no layout params from the root's layout attributes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VisualInspectionListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here, so the returned view is the item root rather than the parent.
    // The parent only lets the inflater build layout params. addView then attaches when asked, so
    // a true flag needs a non-null parent.
    View root = inflater.inflate(R.layout.visual_inspection_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VisualInspectionListItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be named in the exception.
    int id;
    // A failed lookup breaks out of this block to the error path below, while success returns from
    // inside it, so the code after the block runs only on failure.
    missingId: {
      id = R.id.frame_remove;
      FrameLayout frameRemove = ViewBindings.findChildViewById(rootView, id);
      if (frameRemove == null) {
        break missingId;
      }

      id = R.id.image_remove;
      ImageView imageRemove = ViewBindings.findChildViewById(rootView, id);
      if (imageRemove == null) {
        break missingId;
      }

      id = R.id.image_validation;
      ImageView imageValidation = ViewBindings.findChildViewById(rootView, id);
      if (imageValidation == null) {
        break missingId;
      }

      id = R.id.list_item_description_value;
      AutoResizeTextView listItemDescriptionValue = ViewBindings.findChildViewById(rootView, id);
      if (listItemDescriptionValue == null) {
        break missingId;
      }

      LinearLayout visualInspectionListItem = (LinearLayout) rootView;

      return new VisualInspectionListItemBinding((LinearLayout) rootView, frameRemove, imageRemove,
          imageValidation, listItemDescriptionValue, visualInspectionListItem);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
