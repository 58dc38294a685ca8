/*
 * Binds the appliances list header row: a LinearLayout root holding five header TextViews. inflate
 * creates the row from R.layout.appliances_list_header and passes it to bind. bind looks up the
 * date, idn, manuf, name and ok headers in that order and returns an instance only when every one
 * is found. The first absent ID makes bind throw, so callers never receive a partly filled
 * binding.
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

public final class AppliancesListHeaderBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind stores the same object in measurementsResultListHeader.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView listItemDateH;

  @NonNull
  public final TextView listItemIdnH;

  @NonNull
  public final TextView listItemManufH;

  @NonNull
  public final TextView listItemNameH;

  @NonNull
  public final TextView listItemOkH;

  @NonNull
  public final LinearLayout measurementsResultListHeader;

  private AppliancesListHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull TextView listItemDateH, @NonNull TextView listItemIdnH,
      @NonNull TextView listItemManufH, @NonNull TextView listItemNameH,
      @NonNull TextView listItemOkH, @NonNull LinearLayout measurementsResultListHeader) {
    this.rootView = rootView;
    this.listItemDateH = listItemDateH;
    this.listItemIdnH = listItemIdnH;
    this.listItemManufH = listItemManufH;
    this.listItemNameH = listItemNameH;
    this.listItemOkH = listItemOkH;
    this.measurementsResultListHeader = measurementsResultListHeader;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppliancesListHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppliancesListHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so the result is the header root and the parent only shapes its
    // layout params. The addView below attaches it and needs a non-null parent when attachToParent
    // is true.
    View root = inflater.inflate(R.layout.appliances_list_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppliancesListHeaderBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before every lookup. When a lookup returns null, the break skips the return
    // and leaves id on that view, so the message names it. For example, if the date and idn
    // headers exist but manuf does not, the message names list_item_manuf_h.
    missingId: {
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

      id = R.id.list_item_manuf_h;
      TextView listItemManufH = ViewBindings.findChildViewById(rootView, id);
      if (listItemManufH == null) {
        break missingId;
      }

      id = R.id.list_item_name_h;
      TextView listItemNameH = ViewBindings.findChildViewById(rootView, id);
      if (listItemNameH == null) {
        break missingId;
      }

      id = R.id.list_item_ok_h;
      TextView listItemOkH = ViewBindings.findChildViewById(rootView, id);
      if (listItemOkH == null) {
        break missingId;
      }

      // This is the root rather than a lookup. The cast fails with ClassCastException when the
      // layout root is not a LinearLayout.
      LinearLayout measurementsResultListHeader = (LinearLayout) rootView;

      return new AppliancesListHeaderBinding((LinearLayout) rootView, listItemDateH, listItemIdnH,
          listItemManufH, listItemNameH, listItemOkH, measurementsResultListHeader);
    }
    // Runs only after a break; it converts the stored numeric ID into its package:type/entry
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
