/*
 * Holds the single negative button of the dialog_buttons1n layout together with its LinearLayout
 * root. inflate creates the layout unattached, optionally adds it to a parent and calls bind. bind
 * finds the button by id and throws a NullPointerException naming dialog_buttonNegative if it is
 * absent.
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

public final class DialogButtons1nBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button dialogButtonNegative;

  private DialogButtons1nBinding(@NonNull LinearLayout rootView,
      @NonNull Button dialogButtonNegative) {
    this.rootView = rootView;
    this.dialogButtonNegative = dialogButtonNegative;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogButtons1nBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogButtons1nBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the layout root, not the parent; attaching, if
    // requested, happens on the next lines.
    View root = inflater.inflate(R.layout.dialog_buttons1n, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogButtons1nBinding bind(@NonNull View rootView) {
    // Holds the id being looked up so the code after the labelled block can name it in the error
    // message.
    int id;
    missingId: {
      id = R.id.dialog_buttonNegative;
      Button dialogButtonNegative = ViewBindings.findChildViewById(rootView, id);
      if (dialogButtonNegative == null) {
        break missingId;
      }

      // The root is cast without a check; a root that is not a LinearLayout throws
      // ClassCastException.
      return new DialogButtons1nBinding((LinearLayout) rootView, dialogButtonNegative);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
