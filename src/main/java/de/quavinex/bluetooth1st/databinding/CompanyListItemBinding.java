/*
 * Binds one company list row: a LinearLayout root holding idc and name TextViews. inflate creates
 * it from R.layout.company_list_item and passes it to bind. bind looks up the two children by ID
 * and wraps them with the root, which it stores both as rootView and as
 * measurementsResultListItem. If either child is absent, bind throws instead of returning.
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

public final class CompanyListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView listItemIdc;

  @NonNull
  public final TextView listItemName;

  @NonNull
  public final LinearLayout measurementsResultListItem;

  private CompanyListItemBinding(@NonNull LinearLayout rootView, @NonNull TextView listItemIdc,
      @NonNull TextView listItemName, @NonNull LinearLayout measurementsResultListItem) {
    this.rootView = rootView;
    this.listItemIdc = listItemIdc;
    this.listItemName = listItemName;
    this.measurementsResultListItem = measurementsResultListItem;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CompanyListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the row is returned detached and without container-derived layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CompanyListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the result is the row root. When attachToParent is true, the
    // addView below attaches it and needs a non-null parent.
    View root = inflater.inflate(R.layout.company_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CompanyListItemBinding bind(@NonNull View rootView) {
    int id;
    // The idc view is looked up before the name view. If idc is absent, the break leaves id on
    // list_item_idc, so the message names it and the name lookup never runs.
    missingId: {
      id = R.id.list_item_idc;
      TextView listItemIdc = ViewBindings.findChildViewById(rootView, id);
      if (listItemIdc == null) {
        break missingId;
      }

      id = R.id.list_item_name;
      TextView listItemName = ViewBindings.findChildViewById(rootView, id);
      if (listItemName == null) {
        break missingId;
      }

      // This is the root itself, not a child. A root that is not a LinearLayout fails with
      // ClassCastException.
      LinearLayout measurementsResultListItem = (LinearLayout) rootView;

      return new CompanyListItemBinding((LinearLayout) rootView, listItemIdc, listItemName,
          measurementsResultListItem);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
