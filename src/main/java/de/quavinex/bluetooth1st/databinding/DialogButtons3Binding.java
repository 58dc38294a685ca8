/*
 * Gives typed access to the three buttons of the dialog_buttons3 layout (negative, neutral and
 * positive) plus its LinearLayout root. Callers inflate it through one of the inflate overloads or
 * pass an existing root to bind. bind checks the buttons in the order negative, neutral, positive
 * and stops at the first one it cannot find, throwing a NullPointerException with that id's
 * resource name. A binding therefore exists only when all three buttons are present.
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

public final class DialogButtons3Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button dialogButtonNegative;

  @NonNull
  public final Button dialogButtonNeutral;

  @NonNull
  public final Button dialogButtonPositive;

  private DialogButtons3Binding(@NonNull LinearLayout rootView,
      @NonNull Button dialogButtonNegative, @NonNull Button dialogButtonNeutral,
      @NonNull Button dialogButtonPositive) {
    this.rootView = rootView;
    this.dialogButtonNegative = dialogButtonNegative;
    this.dialogButtonNeutral = dialogButtonNeutral;
    this.dialogButtonPositive = dialogButtonPositive;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogButtons3Binding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached; the caller attaches getRoot wherever the buttons should appear.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogButtons3Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so layout parameters can be derived from it, but false prevents
    // attaching here, keeping root as the layout itself.
    View root = inflater.inflate(R.layout.dialog_buttons3, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogButtons3Binding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    missingId: {
      id = R.id.dialog_buttonNegative;
      Button dialogButtonNegative = ViewBindings.findChildViewById(rootView, id);
      if (dialogButtonNegative == null) {
        break missingId;
      }

      id = R.id.dialog_buttonNeutral;
      Button dialogButtonNeutral = ViewBindings.findChildViewById(rootView, id);
      if (dialogButtonNeutral == null) {
        break missingId;
      }

      id = R.id.dialog_buttonPositive;
      Button dialogButtonPositive = ViewBindings.findChildViewById(rootView, id);
      if (dialogButtonPositive == null) {
        break missingId;
      }

      return new DialogButtons3Binding((LinearLayout) rootView, dialogButtonNegative,
          dialogButtonNeutral, dialogButtonPositive);
    }
    // Example: a layout holding only the positive button fails at the first check, so the message
    // names dialog_buttonNegative.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
