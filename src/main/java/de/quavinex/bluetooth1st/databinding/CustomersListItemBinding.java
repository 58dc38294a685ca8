/*
 * Gives typed access to the views of the customers_list_item layout: three text views and the
 * LinearLayout root. Both inflate overloads end in bind, and bind can also be called on a root
 * inflated elsewhere. bind looks up each required child by id in a fixed order and throws a
 * NullPointerException naming the first one not found, so a returned binding never holds a null
 * view. The root must be a LinearLayout, or the casts in bind throw ClassCastException.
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

public final class CustomersListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView listItemIdc;

  @NonNull
  public final TextView listItemName;

  @NonNull
  public final TextView listItemNum;

  /**
   * Refers to the same object as rootView, exposed under a second public name.
   */
  @NonNull
  public final LinearLayout measurementsResultListItem;

  private CustomersListItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView listItemIdc, @NonNull TextView listItemName, @NonNull TextView listItemNum,
      @NonNull LinearLayout measurementsResultListItem) {
    this.rootView = rootView;
    this.listItemIdc = listItemIdc;
    this.listItemName = listItemName;
    this.listItemNum = listItemNum;
    this.measurementsResultListItem = measurementsResultListItem;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomersListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so no container is used to build layout parameters for the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomersListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so it returns the inflated root rather than the
    // parent. The parent, if any, only supplies layout parameters, and attaching is done by hand
    // below.
    View root = inflater.inflate(R.layout.customers_list_item, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent set fails here with NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomersListItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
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

      id = R.id.list_item_num;
      TextView listItemNum = ViewBindings.findChildViewById(rootView, id);
      if (listItemNum == null) {
        break missingId;
      }

      LinearLayout measurementsResultListItem = (LinearLayout) rootView;

      return new CustomersListItemBinding((LinearLayout) rootView, listItemIdc, listItemName,
          listItemNum, measurementsResultListItem);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
