/*
 * Wraps the list_search_item layout, whose root is itself the only TextView, so the same view is
 * exposed twice: through getRoot and as listSearchItem. The inflate overloads build the view and
 * pass it to bind, which does no child lookup.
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

public final class ListSearchItemBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView listSearchItem;

  private ListSearchItemBinding(@NonNull TextView rootView, @NonNull TextView listSearchItem) {
    this.rootView = rootView;
    this.listSearchItem = listSearchItem;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ListSearchItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListSearchItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand, so the parent only shapes the layout params; attachToParent true
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.list_search_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListSearchItemBinding bind(@NonNull View rootView) {
    // This explicit check makes a null root fail with a message naming rootView, even though the
    // parameter is marked @NonNull.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No search is needed because the root is the item, so a root of any other view type fails
    // here with ClassCastException.
    TextView listSearchItem = (TextView) rootView;

    return new ListSearchItemBinding((TextView) rootView, listSearchItem);
  }
}
