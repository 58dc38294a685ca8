/*
 * Binds the views of the devkey_list_header layout, four text views inside a LinearLayout root, to
 * typed final fields. inflate builds the hierarchy without attaching it, optionally adds it to a
 * parent, and hands it to bind; bind also accepts any root inflated from this layout. Lookups run
 * in the order flg, new, old, title, and the first absent view aborts the bind with a
 * NullPointerException naming its id.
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

public final class DevkeyListHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView listItemFlgH;

  @NonNull
  public final TextView listItemNewH;

  @NonNull
  public final TextView listItemOldH;

  @NonNull
  public final TextView listItemTitleH;

  /**
   * Same object as rootView; it is not looked up by id.
   */
  @NonNull
  public final LinearLayout measurementsResultListHeader;

  private DevkeyListHeaderBinding(@NonNull LinearLayout rootView, @NonNull TextView listItemFlgH,
      @NonNull TextView listItemNewH, @NonNull TextView listItemOldH,
      @NonNull TextView listItemTitleH, @NonNull LinearLayout measurementsResultListHeader) {
    this.rootView = rootView;
    this.listItemFlgH = listItemFlgH;
    this.listItemNewH = listItemNewH;
    this.listItemOldH = listItemOldH;
    this.listItemTitleH = listItemTitleH;
    this.measurementsResultListHeader = measurementsResultListHeader;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DevkeyListHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DevkeyListHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false so the call returns the inflated root itself, which bind
    // needs. The parent only contributes layout parameters.
    View root = inflater.inflate(R.layout.devkey_list_header, parent, false);
    // Attaching needs a non-null parent; with attachToParent true and a null parent, addView
    // throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DevkeyListHeaderBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    missingId: {
      id = R.id.list_item_flg_h;
      TextView listItemFlgH = ViewBindings.findChildViewById(rootView, id);
      if (listItemFlgH == null) {
        break missingId;
      }

      id = R.id.list_item_new_h;
      TextView listItemNewH = ViewBindings.findChildViewById(rootView, id);
      if (listItemNewH == null) {
        break missingId;
      }

      id = R.id.list_item_old_h;
      TextView listItemOldH = ViewBindings.findChildViewById(rootView, id);
      if (listItemOldH == null) {
        break missingId;
      }

      id = R.id.list_item_title_h;
      TextView listItemTitleH = ViewBindings.findChildViewById(rootView, id);
      if (listItemTitleH == null) {
        break missingId;
      }

      // The root is reused for this field; a root of any type other than LinearLayout throws
      // ClassCastException on this cast.
      LinearLayout measurementsResultListHeader = (LinearLayout) rootView;

      return new DevkeyListHeaderBinding((LinearLayout) rootView, listItemFlgH, listItemNewH,
          listItemOldH, listItemTitleH, measurementsResultListHeader);
    }
    // Example: if list_item_new_h and list_item_title_h are both absent, id still holds
    // list_item_new_h, because the block is left at that check, so only that name appears in the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
