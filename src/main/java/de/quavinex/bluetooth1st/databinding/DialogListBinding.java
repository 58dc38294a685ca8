/*
 * Wraps the dialog_list layout, whose root is itself a ListView, so no child lookup by id is
 * needed. bind checks the root for null and casts it; both the root and ListView01 refer to that
 * one view.
 */
package de.quavinex.bluetooth1st.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.quavinex.bluetooth1st.R;

public final class DialogListBinding implements ViewBinding {
  @NonNull
  private final ListView rootView;

  @NonNull
  public final ListView ListView01;

  private DialogListBinding(@NonNull ListView rootView, @NonNull ListView ListView01) {
    this.rootView = rootView;
    this.ListView01 = ListView01;
  }

  @Override
  @NonNull
  public ListView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogListBinding bind(@NonNull View rootView) {
    // This explicit null check is needed because the later casts would let a null through without
    // error.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of another type throws ClassCastException here.
    ListView ListView01 = (ListView) rootView;

    return new DialogListBinding((ListView) rootView, ListView01);
  }
}
