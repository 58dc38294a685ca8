/*
 * Wraps the views of the devkey_list_item layout, a LinearLayout holding four text views whose ids
 * match the header row's ids without the _h suffix. inflate creates the hierarchy unattached,
 * optionally adds it to a parent, then passes it to bind, which resolves each text view by id in
 * the order flg, new, old, title. A binding is returned only when all four are found; otherwise
 * the first missing id is reported in a NullPointerException.
 */
package de.quavinex.bluetooth1st.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quavinex.bluetooth1st.R;

public final class DevkeyListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView listItemFlg;

  @NonNull
  public final TextView listItemNew;

  @NonNull
  public final TextView listItemOld;

  @NonNull
  public final TextView listItemTitle;

  /**
   * Points at the root LinearLayout, the same object getRoot returns.
   */
  @NonNull
  public final LinearLayout measurementsResultListItem;

  private DevkeyListItemBinding(@NonNull LinearLayout rootView, @NonNull TextView listItemFlg,
      @NonNull TextView listItemNew, @NonNull TextView listItemOld,
      @NonNull TextView listItemTitle, @NonNull LinearLayout measurementsResultListItem) {
    this.rootView = rootView;
    this.listItemFlg = listItemFlg;
    this.listItemNew = listItemNew;
    this.listItemOld = listItemOld;
    this.listItemTitle = listItemTitle;
    this.measurementsResultListItem = measurementsResultListItem;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DevkeyListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attaching; the caller must add getRoot to a
    // container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DevkeyListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.devkey_list_item, parent, false);
    if (attachToParent) {
      // Added after inflation rather than by the inflater, so root stays the item layout and not
      // the parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DevkeyListItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    missingId: {
      id = R.id.list_item_flg;
      // Null means no view with this id was found; the labelled break then skips the remaining
      // lookups.
      TextView listItemFlg = ViewBindings.findChildViewById(rootView, id);
      if (listItemFlg == null) {
        break missingId;
      }

      id = R.id.list_item_new;
      TextView listItemNew = ViewBindings.findChildViewById(rootView, id);
      if (listItemNew == null) {
        break missingId;
      }

      id = R.id.list_item_old;
      TextView listItemOld = ViewBindings.findChildViewById(rootView, id);
      if (listItemOld == null) {
        break missingId;
      }

      id = R.id.list_item_title;
      TextView listItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (listItemTitle == null) {
        break missingId;
      }

      LinearLayout measurementsResultListItem = (LinearLayout) rootView;

      return new DevkeyListItemBinding((LinearLayout) rootView, listItemFlg, listItemNew,
          listItemOld, listItemTitle, measurementsResultListItem);
    }
    // This is the resource name of the failed id, for example the list_item_old entry when only
    // the old column is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
