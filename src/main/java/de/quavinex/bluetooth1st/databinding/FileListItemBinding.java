/*
 * Holds typed references to the file_list_item layout: one ImageView and two TextViews inside a
 * LinearLayout root. The inflate overloads create the row unattached, optionally add it to a
 * parent, and pass it to bind, which looks up Img1, Txt1 and Txt2 in that order. The first view
 * not found aborts binding with a NullPointerException carrying its resource name.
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

public final class FileListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView Img1;

  @NonNull
  public final TextView Txt1;

  @NonNull
  public final TextView Txt2;

  private FileListItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView Img1,
      @NonNull TextView Txt1, @NonNull TextView Txt2) {
    this.rootView = rootView;
    this.Img1 = Img1;
    this.Txt1 = Txt1;
    this.Txt2 = Txt2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FileListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FileListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching, so it returns the row root, which bind
    // casts to LinearLayout.
    View root = inflater.inflate(R.layout.file_list_item, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FileListItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    missingId: {
      id = R.id.Img1;
      ImageView Img1 = ViewBindings.findChildViewById(rootView, id);
      if (Img1 == null) {
        break missingId;
      }

      id = R.id.Txt1;
      TextView Txt1 = ViewBindings.findChildViewById(rootView, id);
      if (Txt1 == null) {
        break missingId;
      }

      id = R.id.Txt2;
      TextView Txt2 = ViewBindings.findChildViewById(rootView, id);
      if (Txt2 == null) {
        break missingId;
      }

      return new FileListItemBinding((LinearLayout) rootView, Img1, Txt1, Txt2);
    }
    // Example: a row lacking both text views reports Txt1, the first of them checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
