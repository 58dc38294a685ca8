/*
 * Binds the search_list_plus_chk_layout layout, a LinearLayout holding a text field and a check
 * box, so callers reach both through typed fields. inflate delegates to bind, which throws a
 * NullPointerException naming the first of the two children it cannot find.
 */
package de.quavinex.bluetooth1st.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quavinex.bluetooth1st.R;

public final class SearchListPlusChkLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText EditText01;

  @NonNull
  public final CheckBox checkbox;

  private SearchListPlusChkLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull EditText EditText01, @NonNull CheckBox checkbox) {
    this.rootView = rootView;
    this.EditText01 = EditText01;
    this.checkbox = checkbox;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchListPlusChkLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchListPlusChkLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while not attaching lets it provide layout parameters. With attachToParent
    // true, a null parent cannot be used.
    View root = inflater.inflate(R.layout.search_list_plus_chk_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchListPlusChkLayoutBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its ID.
    int id;
    // id is assigned before each lookup, so when EditText01 is missing the message names
    // EditText01 and the check box is never searched.
    missingId: {
      id = R.id.EditText01;
      EditText EditText01 = ViewBindings.findChildViewById(rootView, id);
      if (EditText01 == null) {
        break missingId;
      }

      id = R.id.checkbox;
      CheckBox checkbox = ViewBindings.findChildViewById(rootView, id);
      if (checkbox == null) {
        break missingId;
      }

      // Control gets here only if both children were found. Casting the root to LinearLayout fails
      // with a ClassCastException for any other root type.
      return new SearchListPlusChkLayoutBinding((LinearLayout) rootView, EditText01, checkbox);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
