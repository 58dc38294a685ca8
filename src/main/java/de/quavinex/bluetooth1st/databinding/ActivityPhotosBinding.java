/*
 * Wraps the activity_photos layout, giving typed access to its top panel, photo list and
 * separator. The inflate overloads inflate the layout and hand the root to bind, which finds the
 * three children in order and builds the binding. If one is missing, a NullPointerException naming
 * its ID is thrown.
 */
package de.quavinex.bluetooth1st.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quavinex.bluetooth1st.R;

public final class ActivityPhotosBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout panelTop;

  @NonNull
  public final ListView photoList;

  @NonNull
  public final ImageView separatorLine;

  /**
   * Private: only bind, after confirming each view exists, creates instances, so every field is
   * non-null.
   */
  private ActivityPhotosBinding(@NonNull RelativeLayout rootView, @NonNull FrameLayout panelTop,
      @NonNull ListView photoList, @NonNull ImageView separatorLine) {
    this.rootView = rootView;
    this.panelTop = panelTop;
    this.photoList = photoList;
    this.separatorLine = separatorLine;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPhotosBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPhotosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the layout root; a true attachToParent then
    // adds it by hand and needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_photos, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPhotosBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id tracks the view being looked up, so that a break leaves it naming the view that was not
      // found.
      id = R.id.panel_top;
      FrameLayout panelTop = ViewBindings.findChildViewById(rootView, id);
      if (panelTop == null) {
        break missingId;
      }

      id = R.id.photo_list;
      ListView photoList = ViewBindings.findChildViewById(rootView, id);
      if (photoList == null) {
        break missingId;
      }

      id = R.id.separator_line;
      ImageView separatorLine = ViewBindings.findChildViewById(rootView, id);
      if (separatorLine == null) {
        break missingId;
      }

      // The root must be a RelativeLayout; otherwise this cast throws ClassCastException after the
      // lookups have passed.
      return new ActivityPhotosBinding((RelativeLayout) rootView, panelTop, photoList,
          separatorLine);
    }
    // Example: without photo_list, id is R.id.photo_list when the block is left, and its resource
    // name is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
