/*
 * Binds `R.layout.alert_checkboxedit`, a `LinearLayout` holding a checkbox and an edit text.
 * `inflate` creates the tree and calls `bind`. `bind` finds the checkbox first and the edit text
 * second, and builds the binding only when both exist. If either is missing, it throws with that
 * view's resource name.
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

/**
 * Both child fields are final and non-null after construction, because `bind` rejects any tree
 * missing either one.
 */
public final class AlertCheckboxeditBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox checkbox;

  @NonNull
  public final EditText edittext;

  private AlertCheckboxeditBinding(@NonNull LinearLayout rootView, @NonNull CheckBox checkbox,
      @NonNull EditText edittext) {
    this.rootView = rootView;
    this.checkbox = checkbox;
    this.edittext = edittext;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlertCheckboxeditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlertCheckboxeditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.alert_checkboxedit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlertCheckboxeditBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.checkbox;
      CheckBox checkbox = ViewBindings.findChildViewById(rootView, id);
      if (checkbox == null) {
        break missingId;
      }

      id = R.id.edittext;
      EditText edittext = ViewBindings.findChildViewById(rootView, id);
      if (edittext == null) {
        break missingId;
      }

      // The cast requires the layout root to be a `LinearLayout`. Both children are known non-null
      // at this point.
      return new AlertCheckboxeditBinding((LinearLayout) rootView, checkbox, edittext);
    }
    // `id` names the lookup that failed. If both views were missing, only the checkbox is
    // reported, because it is looked up first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
