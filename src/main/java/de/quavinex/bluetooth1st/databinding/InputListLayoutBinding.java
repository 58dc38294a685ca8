/*
 * Binds the input_list_layout layout, a LinearLayout containing one EditText, to a typed field.
 * inflate creates it unattached, optionally adds it to a parent, and hands it to bind. bind looks
 * up EditText01 by id and, when the view is missing, throws a NullPointerException carrying that
 * id's resource name.
 */
package de.quavinex.bluetooth1st.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quavinex.bluetooth1st.R;

public final class InputListLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText EditText01;

  private InputListLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull EditText EditText01) {
    this.rootView = rootView;
    this.EditText01 = EditText01;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InputListLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflated without a parent; the caller adds getRoot to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InputListLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.input_list_layout, parent, false);
    if (attachToParent) {
      // Attached only after inflation so that root is the inflated layout; a null parent here
      // throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InputListLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.EditText01;
      EditText EditText01 = ViewBindings.findChildViewById(rootView, id);
      if (EditText01 == null) {
        break missingId;
      }

      // The root is cast unchecked, so a root that is not a LinearLayout throws
      // ClassCastException.
      return new InputListLayoutBinding((LinearLayout) rootView, EditText01);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
