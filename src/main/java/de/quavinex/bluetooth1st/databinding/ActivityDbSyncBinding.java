/*
 * Holds typed references to the views of the activity_db_sync layout, so callers use fields
 * instead of looking up ids. Both inflate methods build the layout from its resource and pass the
 * new root to bind. bind can also wrap a root that was inflated elsewhere. It resolves every child
 * view in a fixed order and either returns a binding with all fields set or throws, naming the
 * first id it could not find. The fields are final and set once in the private constructor, so a
 * binding always refers to the views it was created with.
 */
package de.quavinex.bluetooth1st.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quavinex.bluetooth1st.R;

public final class ActivityDbSyncBinding implements ViewBinding {
  /**
   * Root view of the layout, returned by getRoot. bind fills it by casting the view it is given,
   * so that view must be a RelativeLayout or the cast throws ClassCastException.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Each public view field below is found by bind under rootView. None can be null, because bind
   * throws before the constructor runs if any lookup fails.
   */
  @NonNull
  public final ImageButton buttonCloud;

  @NonNull
  public final ImageButton buttonGdrive;

  @NonNull
  public final ImageButton buttonPlay;

  @NonNull
  public final ImageButton buttonRemdir;

  @NonNull
  public final ImageButton buttonTestandsmile;

  @NonNull
  public final LinearLayout layoutCloud;

  @NonNull
  public final LinearLayout layoutGdrive;

  @NonNull
  public final LinearLayout layoutPlay;

  @NonNull
  public final LinearLayout layoutRemdir;

  @NonNull
  public final LinearLayout layoutStatus;

  @NonNull
  public final LinearLayout layoutTestandsmile;

  @NonNull
  public final TextView textAccount;

  @NonNull
  public final TextView textCloud;

  @NonNull
  public final TextView textRemdir;

  @NonNull
  public final TextView textStatus;

  @NonNull
  public final TextView textTestandsmile;

  @NonNull
  public final TextView textViewSync;

  /**
   * Private, so bind is the only way to build an instance; it only stores views that bind has
   * already checked.
   */
  private ActivityDbSyncBinding(@NonNull RelativeLayout rootView, @NonNull ImageButton buttonCloud,
      @NonNull ImageButton buttonGdrive, @NonNull ImageButton buttonPlay,
      @NonNull ImageButton buttonRemdir, @NonNull ImageButton buttonTestandsmile,
      @NonNull LinearLayout layoutCloud, @NonNull LinearLayout layoutGdrive,
      @NonNull LinearLayout layoutPlay, @NonNull LinearLayout layoutRemdir,
      @NonNull LinearLayout layoutStatus, @NonNull LinearLayout layoutTestandsmile,
      @NonNull TextView textAccount, @NonNull TextView textCloud, @NonNull TextView textRemdir,
      @NonNull TextView textStatus, @NonNull TextView textTestandsmile,
      @NonNull TextView textViewSync) {
    this.rootView = rootView;
    this.buttonCloud = buttonCloud;
    this.buttonGdrive = buttonGdrive;
    this.buttonPlay = buttonPlay;
    this.buttonRemdir = buttonRemdir;
    this.buttonTestandsmile = buttonTestandsmile;
    this.layoutCloud = layoutCloud;
    this.layoutGdrive = layoutGdrive;
    this.layoutPlay = layoutPlay;
    this.layoutRemdir = layoutRemdir;
    this.layoutStatus = layoutStatus;
    this.layoutTestandsmile = layoutTestandsmile;
    this.textAccount = textAccount;
    this.textCloud = textCloud;
    this.textRemdir = textRemdir;
    this.textStatus = textStatus;
    this.textTestandsmile = textTestandsmile;
    this.textViewSync = textViewSync;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut for inflating with no parent: the root is not attached, and placing it in a hierarchy
   * is left to the caller.
   */
  @NonNull
  public static ActivityDbSyncBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDbSyncBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, even when attaching is requested. A given parent only
    // supplies layout parameters, and attaching is done by the explicit addView below.
    View root = inflater.inflate(R.layout.activity_db_sync, parent, false);
    // With attachToParent true the parent must not be null, since addView is then called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view hierarchy that has the expected ids, such as one inflated by an activity's
   * setContentView, not only one made by inflate.
   */
  @NonNull
  public static ActivityDbSyncBinding bind(@NonNull View rootView) {
    // Leaving the block means the view with the current id is missing.
    int id;
    missingId: {
      // The lookups run in this fixed order and stop at the first failure. If both text_status and
      // text_view_sync were missing, id would hold text_status when the block is left, so only
      // that one is named.
      id = R.id.button_cloud;
      ImageButton buttonCloud = ViewBindings.findChildViewById(rootView, id);
      if (buttonCloud == null) {
        break missingId;
      }

      id = R.id.button_gdrive;
      ImageButton buttonGdrive = ViewBindings.findChildViewById(rootView, id);
      if (buttonGdrive == null) {
        break missingId;
      }

      id = R.id.button_play;
      ImageButton buttonPlay = ViewBindings.findChildViewById(rootView, id);
      if (buttonPlay == null) {
        break missingId;
      }

      id = R.id.button_remdir;
      ImageButton buttonRemdir = ViewBindings.findChildViewById(rootView, id);
      if (buttonRemdir == null) {
        break missingId;
      }

      id = R.id.button_testandsmile;
      ImageButton buttonTestandsmile = ViewBindings.findChildViewById(rootView, id);
      if (buttonTestandsmile == null) {
        break missingId;
      }

      id = R.id.layout_cloud;
      LinearLayout layoutCloud = ViewBindings.findChildViewById(rootView, id);
      if (layoutCloud == null) {
        break missingId;
      }

      id = R.id.layout_gdrive;
      LinearLayout layoutGdrive = ViewBindings.findChildViewById(rootView, id);
      if (layoutGdrive == null) {
        break missingId;
      }

      id = R.id.layout_play;
      LinearLayout layoutPlay = ViewBindings.findChildViewById(rootView, id);
      if (layoutPlay == null) {
        break missingId;
      }

      id = R.id.layout_remdir;
      LinearLayout layoutRemdir = ViewBindings.findChildViewById(rootView, id);
      if (layoutRemdir == null) {
        break missingId;
      }

      id = R.id.layout_status;
      LinearLayout layoutStatus = ViewBindings.findChildViewById(rootView, id);
      if (layoutStatus == null) {
        break missingId;
      }

      id = R.id.layout_testandsmile;
      LinearLayout layoutTestandsmile = ViewBindings.findChildViewById(rootView, id);
      if (layoutTestandsmile == null) {
        break missingId;
      }

      id = R.id.text_account;
      TextView textAccount = ViewBindings.findChildViewById(rootView, id);
      if (textAccount == null) {
        break missingId;
      }

      id = R.id.text_cloud;
      TextView textCloud = ViewBindings.findChildViewById(rootView, id);
      if (textCloud == null) {
        break missingId;
      }

      id = R.id.text_remdir;
      TextView textRemdir = ViewBindings.findChildViewById(rootView, id);
      if (textRemdir == null) {
        break missingId;
      }

      id = R.id.text_status;
      TextView textStatus = ViewBindings.findChildViewById(rootView, id);
      if (textStatus == null) {
        break missingId;
      }

      id = R.id.text_testandsmile;
      TextView textTestandsmile = ViewBindings.findChildViewById(rootView, id);
      if (textTestandsmile == null) {
        break missingId;
      }

      id = R.id.text_view_sync;
      TextView textViewSync = ViewBindings.findChildViewById(rootView, id);
      if (textViewSync == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded, so all arguments are non-null.
      return new ActivityDbSyncBinding((RelativeLayout) rootView, buttonCloud, buttonGdrive,
          buttonPlay, buttonRemdir, buttonTestandsmile, layoutCloud, layoutGdrive, layoutPlay,
          layoutRemdir, layoutStatus, layoutTestandsmile, textAccount, textCloud, textRemdir,
          textStatus, textTestandsmile, textViewSync);
    }
    // getResourceName yields the qualified name, e.g.
    // "de.quavinex.bluetooth1st:id/text_view_sync", so the message shows the id's name instead
    // of its integer value.
    String missingId = rootView.getResources().getResourceName(id);
    // The message is the fixed prefix followed by the resource name; no binding is returned when
    // any view is missing.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
