/*
 * Holds typed, non-null references to the five child views of the activity_barcode_scanner layout:
 * a camera PreviewView, a TextView, a LinearLayout and two Buttons. inflate builds the hierarchy
 * and passes its root to bind, which looks the children up by id in a fixed order and throws a
 * NullPointerException naming the first one missing; the ConstraintLayout root is kept for
 * getRoot.
 */
package de.quavinex.bluetooth1st.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quavinex.bluetooth1st.R;

public final class ActivityBarcodeScannerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button acceptButton;

  @NonNull
  public final TextView bottomText;

  @NonNull
  public final LinearLayout buttonLayout;

  /**
   * A CameraX PreviewView; the view under this id must be of that type, or the assignment in bind
   * throws ClassCastException.
   */
  @NonNull
  public final PreviewView cameraView;

  @NonNull
  public final Button retryButton;

  private ActivityBarcodeScannerBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button acceptButton, @NonNull TextView bottomText,
      @NonNull LinearLayout buttonLayout, @NonNull PreviewView cameraView,
      @NonNull Button retryButton) {
    this.rootView = rootView;
    this.acceptButton = acceptButton;
    this.bottomText = bottomText;
    this.buttonLayout = buttonLayout;
    this.cameraView = cameraView;
    this.retryButton = retryButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBarcodeScannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBarcodeScannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only supplies layout parameters; attaching is left to addView, which
    // needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_barcode_scanner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBarcodeScannerBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    // A failed lookup breaks to the throw below with id still naming it; the return is reached
    // only after all five lookups succeed.
    missingId: {
      id = R.id.acceptButton;
      Button acceptButton = ViewBindings.findChildViewById(rootView, id);
      if (acceptButton == null) {
        break missingId;
      }

      id = R.id.bottomText;
      TextView bottomText = ViewBindings.findChildViewById(rootView, id);
      if (bottomText == null) {
        break missingId;
      }

      id = R.id.buttonLayout;
      LinearLayout buttonLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonLayout == null) {
        break missingId;
      }

      id = R.id.cameraView;
      PreviewView cameraView = ViewBindings.findChildViewById(rootView, id);
      if (cameraView == null) {
        break missingId;
      }

      id = R.id.retryButton;
      Button retryButton = ViewBindings.findChildViewById(rootView, id);
      if (retryButton == null) {
        break missingId;
      }

      // The root is cast, not looked up, so it must be a ConstraintLayout or this line throws
      // ClassCastException.
      return new ActivityBarcodeScannerBinding((ConstraintLayout) rootView, acceptButton,
          bottomText, buttonLayout, cameraView, retryButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
