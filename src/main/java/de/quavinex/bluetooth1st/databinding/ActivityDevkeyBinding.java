/*
 * Gives the activity_devkey layout's views to callers as typed final fields. The inflate methods
 * create the layout from its resource and hand the root to bind. bind checks each expected id in
 * turn and either builds the binding or throws, naming the first view not found. Instances come
 * only from bind, so every field of a returned binding refers to an existing view.
 */
package de.quavinex.bluetooth1st.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quavinex.bluetooth1st.R;

public final class ActivityDevkeyBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts its argument to RelativeLayout, so binding a root of another
   * type fails with ClassCastException.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Every public field is filled by a successful lookup in bind and never reassigned.
   */
  @NonNull
  public final ImageButton buttonBarcode;

  @NonNull
  public final ImageButton buttonDevkey;

  @NonNull
  public final ImageButton buttonPlay;

  @NonNull
  public final ListView devkeyList;

  @NonNull
  public final LinearLayout layoutDevkey;

  @NonNull
  public final FrameLayout panelHeader;

  @NonNull
  public final ImageView separatorLine;

  @NonNull
  public final TextView textDevkey;

  @NonNull
  public final TextView textStatus;

  @NonNull
  public final TextView textViewDevkey;

  private ActivityDevkeyBinding(@NonNull RelativeLayout rootView, @NonNull ImageButton buttonBarcode,
      @NonNull ImageButton buttonDevkey, @NonNull ImageButton buttonPlay,
      @NonNull ListView devkeyList, @NonNull LinearLayout layoutDevkey,
      @NonNull FrameLayout panelHeader, @NonNull ImageView separatorLine,
      @NonNull TextView textDevkey, @NonNull TextView textStatus, @NonNull TextView textViewDevkey) {
    this.rootView = rootView;
    this.buttonBarcode = buttonBarcode;
    this.buttonDevkey = buttonDevkey;
    this.buttonPlay = buttonPlay;
    this.devkeyList = devkeyList;
    this.layoutDevkey = layoutDevkey;
    this.panelHeader = panelHeader;
    this.separatorLine = separatorLine;
    this.textDevkey = textDevkey;
    this.textStatus = textStatus;
    this.textViewDevkey = textViewDevkey;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Same as inflating with a null parent and no attaching.
   */
  @NonNull
  public static ActivityDevkeyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDevkeyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from adding the root itself. The parent still lets layout
    // parameters be resolved, and the addView below handles attaching.
    View root = inflater.inflate(R.layout.activity_devkey, parent, false);
    // A true attachToParent with a null parent fails at addView, so a parent is required in that
    // case.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root may come from anywhere, as long as it holds views with all the ids below; each lookup
   * goes through ViewBindings.findChildViewById on this root.
   */
  @NonNull
  public static ActivityDevkeyBinding bind(@NonNull View rootView) {
    // Leaving the block means the view with the current id is missing.
    int id;
    missingId: {
      // Checks run top to bottom, so when several ids are absent the exception names the earliest
      // one, for example button_barcode before devkey_list.
      id = R.id.button_barcode;
      ImageButton buttonBarcode = ViewBindings.findChildViewById(rootView, id);
      if (buttonBarcode == null) {
        break missingId;
      }

      id = R.id.button_devkey;
      ImageButton buttonDevkey = ViewBindings.findChildViewById(rootView, id);
      if (buttonDevkey == null) {
        break missingId;
      }

      id = R.id.button_play;
      ImageButton buttonPlay = ViewBindings.findChildViewById(rootView, id);
      if (buttonPlay == null) {
        break missingId;
      }

      id = R.id.devkey_list;
      ListView devkeyList = ViewBindings.findChildViewById(rootView, id);
      if (devkeyList == null) {
        break missingId;
      }

      id = R.id.layout_devkey;
      LinearLayout layoutDevkey = ViewBindings.findChildViewById(rootView, id);
      if (layoutDevkey == null) {
        break missingId;
      }

      id = R.id.panel_header;
      FrameLayout panelHeader = ViewBindings.findChildViewById(rootView, id);
      if (panelHeader == null) {
        break missingId;
      }

      id = R.id.separator_line;
      ImageView separatorLine = ViewBindings.findChildViewById(rootView, id);
      if (separatorLine == null) {
        break missingId;
      }

      id = R.id.text_devkey;
      TextView textDevkey = ViewBindings.findChildViewById(rootView, id);
      if (textDevkey == null) {
        break missingId;
      }

      id = R.id.text_status;
      TextView textStatus = ViewBindings.findChildViewById(rootView, id);
      if (textStatus == null) {
        break missingId;
      }

      id = R.id.text_view_devkey;
      TextView textViewDevkey = ViewBindings.findChildViewById(rootView, id);
      if (textViewDevkey == null) {
        break missingId;
      }

      // All ten lookups succeeded here, so each argument passed on is non-null.
      return new ActivityDevkeyBinding((RelativeLayout) rootView, buttonBarcode, buttonDevkey,
          buttonPlay, devkeyList, layoutDevkey, panelHeader, separatorLine, textDevkey, textStatus,
          textViewDevkey);
    }
    // The message carries the qualified name, e.g. "de.quavinex.bluetooth1st:id/devkey_list".
    String missingId = rootView.getResources().getResourceName(id);
    // id still holds the value of the failed lookup, because each step assigns id before
    // searching.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
