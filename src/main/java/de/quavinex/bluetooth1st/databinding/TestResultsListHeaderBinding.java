/*
 * Binds the test_results_list_header layout: a LinearLayout root holding three TextViews with the
 * ids list_item_date_h, list_item_idn_h and list_item_ok_h. inflate creates the tree and passes
 * the root to bind. bind finds the three children in order and builds the binding only if all
 * three exist. Otherwise it throws a NullPointerException naming the first missing id.
 * measurementsResultListHeader is the root itself, so it and getRoot return the same view.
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

public final class TestResultsListHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView listItemDateH;

  @NonNull
  public final TextView listItemIdnH;

  @NonNull
  public final TextView listItemOkH;

  /**
   * Holds the root view rather than a child, so it is always the same object as rootView.
   */
  @NonNull
  public final LinearLayout measurementsResultListHeader;

  private TestResultsListHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull TextView listItemDateH, @NonNull TextView listItemIdnH,
      @NonNull TextView listItemOkH, @NonNull LinearLayout measurementsResultListHeader) {
    this.rootView = rootView;
    this.listItemDateH = listItemDateH;
    this.listItemIdnH = listItemIdnH;
    this.listItemOkH = listItemOkH;
    this.measurementsResultListHeader = measurementsResultListHeader;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TestResultsListHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TestResultsListHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach false so that bind receives this layout's root; attaching, when asked,
    // is done by hand and needs a non-null parent.
    View root = inflater.inflate(R.layout.test_results_list_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TestResultsListHeaderBinding bind(@NonNull View rootView) {
    int id;
    // A null lookup breaks out of this block; falling past it means id holds the missing view's
    // id.
    missingId: {
      // Checked in this order, so if list_item_date_h and list_item_ok_h were both absent, the
      // error would name only list_item_date_h.
      id = R.id.list_item_date_h;
      TextView listItemDateH = ViewBindings.findChildViewById(rootView, id);
      if (listItemDateH == null) {
        break missingId;
      }

      id = R.id.list_item_idn_h;
      TextView listItemIdnH = ViewBindings.findChildViewById(rootView, id);
      if (listItemIdnH == null) {
        break missingId;
      }

      id = R.id.list_item_ok_h;
      TextView listItemOkH = ViewBindings.findChildViewById(rootView, id);
      if (listItemOkH == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException here, after the three children
      // have been found.
      LinearLayout measurementsResultListHeader = (LinearLayout) rootView;

      return new TestResultsListHeaderBinding((LinearLayout) rootView, listItemDateH, listItemIdnH,
          listItemOkH, measurementsResultListHeader);
    }
    // getResourceName turns the failed id into its package:id/entry name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
