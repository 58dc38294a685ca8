/*
 * Wraps the dialog_buttons1p layout: a LinearLayout root with one positive button. Both inflate
 * overloads end in bind, which can also be given a root inflated elsewhere. bind finds the button
 * by id and, if it is absent, throws a NullPointerException whose message carries the resource
 * name dialog_buttonPositive.
 */
package de.quavinex.bluetooth1st.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quavinex.bluetooth1st.R;

public final class DialogButtons1pBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button dialogButtonPositive;

  private DialogButtons1pBinding(@NonNull LinearLayout rootView,
      @NonNull Button dialogButtonPositive) {
    this.rootView = rootView;
    this.dialogButtonPositive = dialogButtonPositive;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogButtons1pBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout parameters are not resolved against a container, and the
    // result is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogButtons1pBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_buttons1p, parent, false);
    if (attachToParent) {
      // Requires a non-null parent; otherwise this call throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogButtons1pBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out of this block leaves id set to the button id that was not found.
    missingId: {
      id = R.id.dialog_buttonPositive;
      Button dialogButtonPositive = ViewBindings.findChildViewById(rootView, id);
      if (dialogButtonPositive == null) {
        break missingId;
      }

      return new DialogButtons1pBinding((LinearLayout) rootView, dialogButtonPositive);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
