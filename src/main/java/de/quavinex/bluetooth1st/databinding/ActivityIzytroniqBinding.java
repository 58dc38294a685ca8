package de.quavinex.bluetooth1st.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quavinex.bluetooth1st.R;

/**
 * A view binding object for the `activity_izytroniq.xml` layout.
 *
 * Instances of this class can be used to access the views rendered by a layout XML file. The
 * references for these views are bound once at creation time and are non-null once this object is
 * alive. After creating a view binding, the views it references can be modified freely at runtime.
 * {@link ViewBinding#getRoot()} can be used to access the root view of the layout, and its usage
 * may vary depending on the type of container it's rendered in.
 *
 * @see ActivityIzytroniqBinding#inflate(LayoutInflater)
 * @see ActivityIzytroniqBinding#inflate(LayoutInflater, ViewGroup, boolean)
 * @see ActivityIzytroniqBinding#bind(View)
 */
public final class ActivityIzytroniqBinding implements ViewBinding {
  // region Rootview : RelativeLayout
  @NonNull
  private final RelativeLayout rootView;
  // endregion

  // region Bindings
  @NonNull
  public final ImageButton buttonEnd;

  @NonNull
  public final ImageButton buttonPlay;

  @NonNull
  public final TextView textFilename;

  @NonNull
  public final TextView textStatus;

  @NonNull
  public final TextView textTitle;
  // endregion

  private ActivityIzytroniqBinding(@NonNull RelativeLayout rootView, @NonNull ImageButton
      buttonEnd, @NonNull ImageButton buttonPlay, @NonNull TextView textFilename, @NonNull
      TextView textStatus, @NonNull TextView textTitle) {
    this.rootView = rootView;
    this.buttonEnd = buttonEnd;
    this.buttonPlay = buttonPlay;
    this.textFilename = textFilename;
    this.textStatus = textStatus;
    this.textTitle = textTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityIzytroniqBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityIzytroniqBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflated root, not parent, is returned and handed to bind.
    // Parent only supplies layout params.
    View root = inflater.inflate(R.layout.activity_izytroniq, parent, false);
    // With attachToParent true, parent must be non-null or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityIzytroniqBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one is reported by resource name.
    int id;
    // The break skips the return and falls through to the throw, with id still set to the lookup
    // that failed.
    missingId: {
      id = R.id.button_end;
      ImageButton buttonEnd = ViewBindings.findChildViewById(rootView, id);
      if (buttonEnd == null) {
        break missingId;
      }

      id = R.id.button_play;
      ImageButton buttonPlay = ViewBindings.findChildViewById(rootView, id);
      if (buttonPlay == null) {
        break missingId;
      }

      id = R.id.text_filename;
      TextView textFilename = ViewBindings.findChildViewById(rootView, id);
      if (textFilename == null) {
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

      // The cast requires the layout root to be a RelativeLayout. It runs only after all five
      // views were found.
      return new ActivityIzytroniqBinding((RelativeLayout) rootView, buttonEnd, buttonPlay,
          textFilename, textStatus, textTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here keeps every field of a returned binding non-null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
