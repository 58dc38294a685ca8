/*
 * Wraps the info_box layout: a LinearLayout root and its one text view. inflate builds the layout
 * without attaching it, adds it to a parent on request, and calls bind. bind fetches the text view
 * by id and throws a NullPointerException naming info_box_text if it cannot.
 */
package de.quavinex.bluetooth1st.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quavinex.bluetooth1st.R;

public final class InfoBoxBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView infoBoxText;

  private InfoBoxBinding(@NonNull LinearLayout rootView, @NonNull TextView infoBoxText) {
    this.rootView = rootView;
    this.infoBoxText = infoBoxText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InfoBoxBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InfoBoxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only shapes the root's layout parameters; false makes the call
    // return the root rather than the parent.
    View root = inflater.inflate(R.layout.info_box, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InfoBoxBinding bind(@NonNull View rootView) {
    // Set before the lookup so the code after the labelled block can report which id failed.
    int id;
    missingId: {
      id = R.id.info_box_text;
      TextView infoBoxText = ViewBindings.findChildViewById(rootView, id);
      if (infoBoxText == null) {
        break missingId;
      }

      return new InfoBoxBinding((LinearLayout) rootView, infoBoxText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
