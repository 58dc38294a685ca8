/*
 * Binds `R.layout.appliance_settings_list_item_null`, a `LinearLayout` with no referenced
 * children. `inflate` creates the tree and `bind` wraps the root after an explicit null check.
 * `getRoot` returns it.
 */
package de.quavinex.bluetooth1st.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.quavinex.bluetooth1st.R;

public final class ApplianceSettingsListItemNullBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Holds only the root. The layout has no child views with ids to store.
   */
  private ApplianceSettingsListItemNullBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ApplianceSettingsListItemNullBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ApplianceSettingsListItemNullBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.appliance_settings_list_item_null, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ApplianceSettingsListItemNullBinding bind(@NonNull View rootView) {
    // With no child lookups to fail, this check is the only guard against a null root. It throws
    // with the message `rootView`.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast throws `ClassCastException` if the layout root is not a `LinearLayout`.
    return new ApplianceSettingsListItemNullBinding((LinearLayout) rootView);
  }
}
