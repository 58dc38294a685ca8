/*
 * Binds the Bluetooth device row: a RelativeLayout root with one required name TextView. inflate
 * builds it from R.layout.bluetooth_device_item and passes it to bind. With only one child lookup,
 * bind throws directly instead of using a labelled block.
 */
package de.quavinex.bluetooth1st.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quavinex.bluetooth1st.R;

public final class BluetoothDeviceItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout bluetoothDeviceLayoutItem;

  @NonNull
  public final TextView bluetoothDeviceName;

  private BluetoothDeviceItemBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout bluetoothDeviceLayoutItem,
      @NonNull TextView bluetoothDeviceName) {
    this.rootView = rootView;
    this.bluetoothDeviceLayoutItem = bluetoothDeviceLayoutItem;
    this.bluetoothDeviceName = bluetoothDeviceName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BluetoothDeviceItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BluetoothDeviceItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. Attaching is done by addView, which requires a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.bluetooth_device_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BluetoothDeviceItemBinding bind(@NonNull View rootView) {
    // The cast runs before the lookup, so a root that is not a RelativeLayout throws
    // ClassCastException before any ID is checked.
    RelativeLayout bluetoothDeviceLayoutItem = (RelativeLayout) rootView;

    int id = R.id.bluetooth_device_name;
    TextView bluetoothDeviceName = ViewBindings.findChildViewById(rootView, id);
    // If the only required child is absent, bind throws at once with the package:type/entry name
    // of bluetooth_device_name.
    if (bluetoothDeviceName == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new BluetoothDeviceItemBinding((RelativeLayout) rootView, bluetoothDeviceLayoutItem,
        bluetoothDeviceName);
  }
}
