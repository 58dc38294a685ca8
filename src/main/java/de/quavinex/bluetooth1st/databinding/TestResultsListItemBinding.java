/*
 * Binds the test_results_list_item layout: a LinearLayout root holding three TextViews with the
 * ids list_item_date, list_item_idn and list_item_ok, the same names the header binding uses
 * without the _h suffix. bind finds the three children in order and constructs the binding only if
 * all are present. Otherwise it throws a NullPointerException naming the first missing id.
 * measurementsResultListItem is the root itself, shared with getRoot.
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

public final class TestResultsListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView listItemDate;

  @NonNull
  public final TextView listItemIdn;

  @NonNull
  public final TextView listItemOk;

  /**
   * Refers to the root view rather than a child, so it equals rootView.
   */
  @NonNull
  public final LinearLayout measurementsResultListItem;

  private TestResultsListItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView listItemDate, @NonNull TextView listItemIdn,
      @NonNull TextView listItemOk, @NonNull LinearLayout measurementsResultListItem) {
    this.rootView = rootView;
    this.listItemDate = listItemDate;
    this.listItemIdn = listItemIdn;
    this.listItemOk = listItemOk;
    this.measurementsResultListItem = measurementsResultListItem;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TestResultsListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TestResultsListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false during inflation, so the root handed to bind is this layout's own;
    // attaching, when requested, is done by hand and requires a non-null parent.
    View root = inflater.inflate(R.layout.test_results_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TestResultsListItemBinding bind(@NonNull View rootView) {
    int id;
    // Each null lookup breaks out of this block; the lines after it run only on a miss, with id
    // set to the failed lookup.
    missingId: {
      // Lookups stop at the first miss: with list_item_idn and list_item_ok both absent, the
      // message names only list_item_idn.
      id = R.id.list_item_date;
      TextView listItemDate = ViewBindings.findChildViewById(rootView, id);
      if (listItemDate == null) {
        break missingId;
      }

      id = R.id.list_item_idn;
      TextView listItemIdn = ViewBindings.findChildViewById(rootView, id);
      if (listItemIdn == null) {
        break missingId;
      }

      id = R.id.list_item_ok;
      TextView listItemOk = ViewBindings.findChildViewById(rootView, id);
      if (listItemOk == null) {
        break missingId;
      }

      // The root must be a LinearLayout; another type throws ClassCastException here, after the
      // children have been checked.
      LinearLayout measurementsResultListItem = (LinearLayout) rootView;

      return new TestResultsListItemBinding((LinearLayout) rootView, listItemDate, listItemIdn,
          listItemOk, measurementsResultListItem);
    }
    // getResourceName expands the failed id into its package:id/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
