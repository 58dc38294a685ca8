/*
 * Binds the customers list header: a LinearLayout root with idc, name and num header TextViews.
 * inflate creates it from R.layout.customers_list_header and passes it to bind. bind casts the
 * root first, then checks each child in order and throws inline at the first absent one, so a
 * returned instance always has all three headers.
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

public final class CustomersListHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This is the root view itself, the same object as rootView, which getRoot returns.
   */
  @NonNull
  public final LinearLayout customersListHeader;

  @NonNull
  public final TextView listItemIdcHeader;

  @NonNull
  public final TextView listItemNameHeader;

  @NonNull
  public final TextView listItemNumHeader;

  private CustomersListHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout customersListHeader, @NonNull TextView listItemIdcHeader,
      @NonNull TextView listItemNameHeader, @NonNull TextView listItemNumHeader) {
    this.rootView = rootView;
    this.customersListHeader = customersListHeader;
    this.listItemIdcHeader = listItemIdcHeader;
    this.listItemNameHeader = listItemNameHeader;
    this.listItemNumHeader = listItemNumHeader;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomersListHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomersListHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the parent only supplies layout params and the header root is
    // returned. The addView below needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.customers_list_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomersListHeaderBinding bind(@NonNull View rootView) {
    // The cast runs before any lookup, so a root of the wrong class throws ClassCastException
    // before an ID is checked.
    LinearLayout customersListHeader = (LinearLayout) rootView;

    int id = R.id.list_item_idc_header;
    TextView listItemIdcHeader = ViewBindings.findChildViewById(rootView, id);
    // Each check throws immediately with the package:type/entry name of its own ID. The result
    // matches a labelled-block exit: later headers are not looked up once one is absent.
    if (listItemIdcHeader == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    id = R.id.list_item_name_header;
    TextView listItemNameHeader = ViewBindings.findChildViewById(rootView, id);
    if (listItemNameHeader == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    id = R.id.list_item_num_header;
    TextView listItemNumHeader = ViewBindings.findChildViewById(rootView, id);
    // Last required header. Only after it is found does construction run, so every field it passes
    // is non-null.
    if (listItemNumHeader == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new CustomersListHeaderBinding((LinearLayout) rootView, customersListHeader,
        listItemIdcHeader, listItemNameHeader, listItemNumHeader);
  }
}
