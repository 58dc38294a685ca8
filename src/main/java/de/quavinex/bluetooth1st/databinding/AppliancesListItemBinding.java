/*
 * Binds one appliances list row: a LinearLayout root with date, idn, manufacturer, name and ok
 * views, where the idn view is an AutoResizeTextView. inflate builds the row from
 * R.layout.appliances_list_item and passes it to bind. bind finds each child by ID in order and
 * builds the instance only when all exist; otherwise it throws naming the first absent ID. The
 * root is kept both as rootView and as measurementsResultListItem.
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
import de.quavinex.bluetooth1st.view.AutoResizeTextView;

public final class AppliancesListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView listItemDate;

  /**
   * Typed as AutoResizeTextView, so if the view with this ID is of another class, bind's
   * assignment fails with ClassCastException.
   */
  @NonNull
  public final AutoResizeTextView listItemIdn;

  @NonNull
  public final TextView listItemManuf;

  @NonNull
  public final TextView listItemName;

  @NonNull
  public final TextView listItemOk;

  @NonNull
  public final LinearLayout measurementsResultListItem;

  private AppliancesListItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView listItemDate, @NonNull AutoResizeTextView listItemIdn,
      @NonNull TextView listItemManuf, @NonNull TextView listItemName, @NonNull TextView listItemOk,
      @NonNull LinearLayout measurementsResultListItem) {
    this.rootView = rootView;
    this.listItemDate = listItemDate;
    this.listItemIdn = listItemIdn;
    this.listItemManuf = listItemManuf;
    this.listItemName = listItemName;
    this.listItemOk = listItemOk;
    this.measurementsResultListItem = measurementsResultListItem;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppliancesListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppliancesListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the returned view is the row root and the parent only supplies
    // layout params. The addView below does the attaching and needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.appliances_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppliancesListItemBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id, then breaks on a null lookup, which skips the return. The exception after
    // the block therefore names the first view that was not found, and the lookups after it are
    // never tried.
    missingId: {
      id = R.id.list_item_date;
      TextView listItemDate = ViewBindings.findChildViewById(rootView, id);
      if (listItemDate == null) {
        break missingId;
      }

      id = R.id.list_item_idn;
      AutoResizeTextView listItemIdn = ViewBindings.findChildViewById(rootView, id);
      if (listItemIdn == null) {
        break missingId;
      }

      id = R.id.list_item_manuf;
      TextView listItemManuf = ViewBindings.findChildViewById(rootView, id);
      if (listItemManuf == null) {
        break missingId;
      }

      id = R.id.list_item_name;
      TextView listItemName = ViewBindings.findChildViewById(rootView, id);
      if (listItemName == null) {
        break missingId;
      }

      id = R.id.list_item_ok;
      TextView listItemOk = ViewBindings.findChildViewById(rootView, id);
      if (listItemOk == null) {
        break missingId;
      }

      // This is the root itself; a root that is not a LinearLayout throws ClassCastException here.
      LinearLayout measurementsResultListItem = (LinearLayout) rootView;

      return new AppliancesListItemBinding((LinearLayout) rootView, listItemDate, listItemIdn,
          listItemManuf, listItemName, listItemOk, measurementsResultListItem);
    }
    // getResourceName gives the failed ID's package:type/entry name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
