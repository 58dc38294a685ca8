/*
 * Binds the activity_secutest layout. inflate builds the view tree and bind resolves a play
 * button, three text views and one LinearLayout by ID. bind returns a binding only if every view
 * is found, and otherwise throws a NullPointerException naming the first absent ID. The root must
 * be a RelativeLayout.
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
 * ViewBinding class for R.layout.activity_secutest.
 */
public final class ActivitySecutestBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton buttonPlay;

  @NonNull
  public final TextView textStatusInfo;

  @NonNull
  public final TextView textViewIdn;

  @NonNull
  public final LinearLayout textViewSavePdfTop;

  @NonNull
  public final TextView textViewTitleIdn;

  private ActivitySecutestBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton buttonPlay, @NonNull TextView textStatusInfo,
      @NonNull TextView textViewIdn, @NonNull LinearLayout textViewSavePdfTop,
      @NonNull TextView textViewTitleIdn) {
    this.rootView = rootView;
    this.buttonPlay = buttonPlay;
    this.textStatusInfo = textStatusInfo;
    this.textViewIdn = textViewIdn;
    this.textViewSavePdfTop = textViewSavePdfTop;
    this.textViewTitleIdn = textViewTitleIdn;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySecutestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySecutestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false on the inflater call. When attachToParent is true, the root is added
    // by hand, which requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_secutest, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySecutestBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Each lookup sets id first. A break then leaves the missing view's ID in id for the error
      // message.
      id = R.id.button_play;
      ImageButton buttonPlay = ViewBindings.findChildViewById(rootView, id);
      if (buttonPlay == null) {
        break missingId;
      }

      id = R.id.text_status_info;
      TextView textStatusInfo = ViewBindings.findChildViewById(rootView, id);
      if (textStatusInfo == null) {
        break missingId;
      }

      id = R.id.text_view_idn;
      TextView textViewIdn = ViewBindings.findChildViewById(rootView, id);
      if (textViewIdn == null) {
        break missingId;
      }

      id = R.id.text_view_save_pdf_top;
      // findChildViewById's result is cast to the declared type at assignment. If the view with
      // this ID is not a LinearLayout, a ClassCastException is thrown instead of the missing-view
      // error.
      LinearLayout textViewSavePdfTop = ViewBindings.findChildViewById(rootView, id);
      if (textViewSavePdfTop == null) {
        break missingId;
      }

      id = R.id.text_view_title_idn;
      TextView textViewTitleIdn = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitleIdn == null) {
        break missingId;
      }

      // All five lookups succeeded. The cast fails with ClassCastException if the layout root is
      // not a RelativeLayout.
      return new ActivitySecutestBinding((RelativeLayout) rootView, buttonPlay, textStatusInfo,
          textViewIdn, textViewSavePdfTop, textViewTitleIdn);
    }
    // Example: with text_view_idn absent, id equals R.id.text_view_idn here. The thrown message
    // ends with its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
