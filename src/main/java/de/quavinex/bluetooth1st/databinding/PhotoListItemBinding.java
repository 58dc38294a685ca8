/*
 * Binds the views of the photo_list_item layout, a RelativeLayout root with seven required
 * children, to typed fields. inflate builds the layout and delegates to bind, and bind can also
 * wrap a root that was already inflated. It looks up each child by ID in a fixed order and throws
 * a NullPointerException naming the first one that is absent.
 */
package de.quavinex.bluetooth1st.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quavinex.bluetooth1st.R;

public final class PhotoListItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton buttonDel;

  @NonNull
  public final ImageButton buttonEdit;

  @NonNull
  public final TextView comment;

  @NonNull
  public final HorizontalScrollView commentScroll;

  @NonNull
  public final TextView fname;

  @NonNull
  public final ImageView listImage;

  @NonNull
  public final LinearLayout listImageFrame;

  private PhotoListItemBinding(@NonNull RelativeLayout rootView, @NonNull ImageButton buttonDel,
      @NonNull ImageButton buttonEdit, @NonNull TextView comment,
      @NonNull HorizontalScrollView commentScroll, @NonNull TextView fname,
      @NonNull ImageView listImage, @NonNull LinearLayout listImageFrame) {
    this.rootView = rootView;
    this.buttonDel = buttonDel;
    this.buttonEdit = buttonEdit;
    this.comment = comment;
    this.commentScroll = commentScroll;
    this.fname = fname;
    this.listImage = listImage;
    this.listImageFrame = listImageFrame;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhotoListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null. The parent is passed to the inflater
   * either way, so the root gets layout parameters from it even when it is not attached.
   */
  @NonNull
  public static PhotoListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.photo_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhotoListItemBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its ID.
    int id;
    // id is set before each lookup, so after a break it holds the ID of the view that was not
    // found. For example, a missing comment_scroll leaves id at R.id.comment_scroll and skips the
    // fname, list_image and list_image_frame lookups.
    missingId: {
      id = R.id.button_del;
      ImageButton buttonDel = ViewBindings.findChildViewById(rootView, id);
      if (buttonDel == null) {
        break missingId;
      }

      id = R.id.button_edit;
      ImageButton buttonEdit = ViewBindings.findChildViewById(rootView, id);
      if (buttonEdit == null) {
        break missingId;
      }

      id = R.id.comment;
      TextView comment = ViewBindings.findChildViewById(rootView, id);
      if (comment == null) {
        break missingId;
      }

      id = R.id.comment_scroll;
      HorizontalScrollView commentScroll = ViewBindings.findChildViewById(rootView, id);
      if (commentScroll == null) {
        break missingId;
      }

      id = R.id.fname;
      TextView fname = ViewBindings.findChildViewById(rootView, id);
      if (fname == null) {
        break missingId;
      }

      id = R.id.list_image;
      ImageView listImage = ViewBindings.findChildViewById(rootView, id);
      if (listImage == null) {
        break missingId;
      }

      id = R.id.list_image_frame;
      LinearLayout listImageFrame = ViewBindings.findChildViewById(rootView, id);
      if (listImageFrame == null) {
        break missingId;
      }

      // Runs only after all seven children were found. Casting the root to RelativeLayout throws a
      // ClassCastException if the layout root is of another type.
      return new PhotoListItemBinding((RelativeLayout) rootView, buttonDel, buttonEdit, comment,
          commentScroll, fname, listImage, listImageFrame);
    }
    // Converts the numeric ID into its resource name so the exception message identifies the child
    // instead of showing a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
