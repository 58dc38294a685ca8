/*
 * Wraps the dialog_message layout, whose root is the message TextView itself. bind only checks the
 * root for null and casts it, so dialogMessageText and getRoot return the same view.
 */
package de.quavinex.bluetooth1st.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.quavinex.bluetooth1st.R;

public final class DialogMessageBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView dialogMessageText;

  private DialogMessageBinding(@NonNull TextView rootView, @NonNull TextView dialogMessageText) {
    this.rootView = rootView;
    this.dialogMessageText = dialogMessageText;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogMessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes this return the TextView root instead of the parent, which bind
    // relies on for its cast.
    View root = inflater.inflate(R.layout.dialog_message, parent, false);
    if (attachToParent) {
      // Fails with NullPointerException if attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogMessageBinding bind(@NonNull View rootView) {
    // Needed because casting null would succeed and yield a binding with null fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    TextView dialogMessageText = (TextView) rootView;

    return new DialogMessageBinding((TextView) rootView, dialogMessageText);
  }
}
