/*
 * Holds typed, non-null references to the eleven child views of the activity_bluetooth_menu
 * layout: two ListViews, two TextViews, four LinearLayouts and three Buttons. Either inflate
 * method builds the hierarchy from that layout and passes the root to bind. bind looks each child
 * up by id in a fixed order, throws a NullPointerException naming the first id it cannot find, and
 * otherwise passes all eleven views to the private constructor. The FrameLayout root is kept for
 * getRoot; nothing here sets adapters, listeners or text, so that is left to the code using the
 * binding.
 */
package de.quavinex.bluetooth1st.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quavinex.bluetooth1st.R;

public final class ActivityBluetoothMenuBinding implements ViewBinding {
  /**
   * The root handed to bind, cast to FrameLayout rather than looked up by id, and returned by
   * getRoot.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ListView bluetoothDevicesListView;

  @NonNull
  public final LinearLayout btButtons;

  @NonNull
  public final Button btDemoShowLayout;

  @NonNull
  public final TextView btDevicesFoundLabel;

  @NonNull
  public final LinearLayout btListBt;

  @NonNull
  public final LinearLayout btListUsb;

  @NonNull
  public final LinearLayout btLists;

  @NonNull
  public final Button btManualShowLayout;

  @NonNull
  public final Button btRestartDiscovery;

  @NonNull
  public final TextView usbDevicesFoundLabel;

  @NonNull
  public final ListView usbDevicesListView;

  private ActivityBluetoothMenuBinding(@NonNull FrameLayout rootView,
      @NonNull ListView bluetoothDevicesListView, @NonNull LinearLayout btButtons,
      @NonNull Button btDemoShowLayout, @NonNull TextView btDevicesFoundLabel,
      @NonNull LinearLayout btListBt, @NonNull LinearLayout btListUsb,
      @NonNull LinearLayout btLists, @NonNull Button btManualShowLayout,
      @NonNull Button btRestartDiscovery, @NonNull TextView usbDevicesFoundLabel,
      @NonNull ListView usbDevicesListView) {
    this.rootView = rootView;
    this.bluetoothDevicesListView = bluetoothDevicesListView;
    this.btButtons = btButtons;
    this.btDemoShowLayout = btDemoShowLayout;
    this.btDevicesFoundLabel = btDevicesFoundLabel;
    this.btListBt = btListBt;
    this.btListUsb = btListUsb;
    this.btLists = btLists;
    this.btManualShowLayout = btManualShowLayout;
    this.btRestartDiscovery = btRestartDiscovery;
    this.usbDevicesFoundLabel = usbDevicesFoundLabel;
    this.usbDevicesListView = usbDevicesListView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBluetoothMenuBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the root is inflated without container layout parameters and left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBluetoothMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false: the parent only supplies layout parameters, and the addView below
    // attaches the root, which requires parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_bluetooth_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBluetoothMenuBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    // A failed lookup leaves this block for the throw below; if, say, bt_lists is absent, the
    // first six lookups succeed, the seventh breaks here with id set to R.id.bt_lists, and that
    // resource name ends the message.
    missingId: {
      id = R.id.bluetooth_devices_list_view;
      ListView bluetoothDevicesListView = ViewBindings.findChildViewById(rootView, id);
      if (bluetoothDevicesListView == null) {
        break missingId;
      }

      id = R.id.bt_buttons;
      LinearLayout btButtons = ViewBindings.findChildViewById(rootView, id);
      if (btButtons == null) {
        break missingId;
      }

      id = R.id.bt_demo_show_layout;
      Button btDemoShowLayout = ViewBindings.findChildViewById(rootView, id);
      if (btDemoShowLayout == null) {
        break missingId;
      }

      id = R.id.bt_devices_found_label;
      TextView btDevicesFoundLabel = ViewBindings.findChildViewById(rootView, id);
      if (btDevicesFoundLabel == null) {
        break missingId;
      }

      id = R.id.bt_list_bt;
      LinearLayout btListBt = ViewBindings.findChildViewById(rootView, id);
      if (btListBt == null) {
        break missingId;
      }

      id = R.id.bt_list_usb;
      LinearLayout btListUsb = ViewBindings.findChildViewById(rootView, id);
      if (btListUsb == null) {
        break missingId;
      }

      id = R.id.bt_lists;
      LinearLayout btLists = ViewBindings.findChildViewById(rootView, id);
      if (btLists == null) {
        break missingId;
      }

      id = R.id.bt_manual_show_layout;
      Button btManualShowLayout = ViewBindings.findChildViewById(rootView, id);
      if (btManualShowLayout == null) {
        break missingId;
      }

      id = R.id.bt_restart_discovery;
      Button btRestartDiscovery = ViewBindings.findChildViewById(rootView, id);
      if (btRestartDiscovery == null) {
        break missingId;
      }

      id = R.id.usb_devices_found_label;
      TextView usbDevicesFoundLabel = ViewBindings.findChildViewById(rootView, id);
      if (usbDevicesFoundLabel == null) {
        break missingId;
      }

      id = R.id.usb_devices_list_view;
      ListView usbDevicesListView = ViewBindings.findChildViewById(rootView, id);
      if (usbDevicesListView == null) {
        break missingId;
      }

      // Cast of the root: a layout whose root is not a FrameLayout throws ClassCastException here
      // rather than the missing-view message.
      return new ActivityBluetoothMenuBinding((FrameLayout) rootView, bluetoothDevicesListView,
          btButtons, btDemoShowLayout, btDevicesFoundLabel, btListBt, btListUsb, btLists,
          btManualShowLayout, btRestartDiscovery, usbDevicesFoundLabel, usbDevicesListView);
    }
    // Resolves the failed id to its resource name, so the message names the view instead of giving
    // a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
