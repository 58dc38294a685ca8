/*
 * Binds the layout `R.layout.activity_xls`, which holds three image buttons, two linear-layout
 * groups and four text views. `inflate` creates the tree and passes its root to `bind`. `bind`
 * looks up all nine children by id in a fixed order and builds the binding only if every one
 * exists. Otherwise it throws a `NullPointerException` naming the first missing id. Callers then
 * read the public fields directly and use `getRoot` for the whole layout.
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

/**
 * A holder of final references. Its constructor is private, so the only way to get an instance is
 * through `bind`, directly or via `inflate`.
 */
public final class ActivityXlsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton buttonEnd;

  @NonNull
  public final ImageButton buttonPlay;

  @NonNull
  public final ImageButton buttonRemdir;

  @NonNull
  public final LinearLayout layoutGdrive;

  @NonNull
  public final LinearLayout layoutRemdir;

  @NonNull
  public final TextView textFilename;

  @NonNull
  public final TextView textRemdir;

  @NonNull
  public final TextView textStatus;

  @NonNull
  public final TextView textTitle;

  /**
   * Stores the arguments without checking them. Non-nullness is guaranteed by the lookups in
   * `bind`, which is the only caller.
   */
  private ActivityXlsBinding(@NonNull RelativeLayout rootView, @NonNull ImageButton buttonEnd,
      @NonNull ImageButton buttonPlay, @NonNull ImageButton buttonRemdir,
      @NonNull LinearLayout layoutGdrive, @NonNull LinearLayout layoutRemdir,
      @NonNull TextView textFilename, @NonNull TextView textRemdir, @NonNull TextView textStatus,
      @NonNull TextView textTitle) {
    this.rootView = rootView;
    this.buttonEnd = buttonEnd;
    this.buttonPlay = buttonPlay;
    this.buttonRemdir = buttonRemdir;
    this.layoutGdrive = layoutGdrive;
    this.layoutRemdir = layoutRemdir;
    this.textFilename = textFilename;
    this.textRemdir = textRemdir;
    this.textStatus = textStatus;
    this.textTitle = textTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityXlsBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attachment. The root's layout attributes are
    // then not resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityXlsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // `attachToParent` is always passed to the inflater as `false`, so it returns the layout root
    // rather than the parent. Attaching happens afterwards with `addView`, which throws if
    // `parent` is null while the flag is `true`.
    View root = inflater.inflate(R.layout.activity_xls, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityXlsBinding bind(@NonNull View rootView) {
    int id;
    // Any failed lookup breaks out of this block to the throw at its end, leaving `id` set to the
    // view that could not be found.
    missingId: {
      id = R.id.button_end;
      // Searches only below `rootView`. A view with this id elsewhere in the window is not found,
      // and the result is then null.
      ImageButton buttonEnd = ViewBindings.findChildViewById(rootView, id);
      if (buttonEnd == null) {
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

      id = R.id.layout_gdrive;
      LinearLayout layoutGdrive = ViewBindings.findChildViewById(rootView, id);
      if (layoutGdrive == null) {
        break missingId;
      }

      id = R.id.layout_remdir;
      LinearLayout layoutRemdir = ViewBindings.findChildViewById(rootView, id);
      if (layoutRemdir == null) {
        break missingId;
      }

      id = R.id.text_filename;
      TextView textFilename = ViewBindings.findChildViewById(rootView, id);
      if (textFilename == null) {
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

      id = R.id.text_title;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      // Every lookup succeeded at this point. The cast requires the layout root to be a
      // `RelativeLayout`, and throws `ClassCastException` otherwise.
      return new ActivityXlsBinding((RelativeLayout) rootView, buttonEnd, buttonPlay, buttonRemdir,
          layoutGdrive, layoutRemdir, textFilename, textRemdir, textStatus, textTitle);
    }
    // Converts the id to its full name for the message. For example, a missing `text_status` gives
    // `Missing required view with ID: de.quavinex.bluetooth1st:id/text_status`.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
