/*
 * Holds typed references to the views of the visual inspection top panel layout: three image
 * buttons, two AutoResizeTextView fields, three indicator images, an inner LinearLayout and the
 * root. The inflate methods inflate that layout, attach it to a parent only on request, and hand
 * the root to bind. bind resolves nine children by id in a fixed order and stops at the first one
 * not found, throwing a NullPointerException that names its resource. On success it casts the root
 * to LinearLayout and fills every field at once.
 */
package de.quavinex.bluetooth1st.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.view.AutoResizeTextView;

public final class VisualInspectionTopPanelBinding implements ViewBinding {
  /**
   * Returned by getRoot and set to the same object as visualInspectionTopPanel.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton buttonAddqst;

  @NonNull
  public final ImageButton buttonCamera;

  @NonNull
  public final ImageButton buttonPlay;

  /**
   * Looked up by id, unlike visualInspectionTopPanel, which is taken from the root.
   */
  @NonNull
  public final LinearLayout measurementsTopPanel;

  @NonNull
  public final AutoResizeTextView measurementsTopPanelId;

  @NonNull
  public final ImageView measurementsTopPanelIndicator;

  @NonNull
  public final ImageView measurementsTopPanelIndicatorMarg;

  @NonNull
  public final ImageView measurementsTopPanelIndicatorMarg2;

  @NonNull
  public final AutoResizeTextView measurementsTopPanelTitle;

  @NonNull
  public final LinearLayout visualInspectionTopPanel;

  /**
   * Private, so instances come only from bind, which has already checked each looked-up view for
   * null.
   */
  private VisualInspectionTopPanelBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton buttonAddqst, @NonNull ImageButton buttonCamera,
      @NonNull ImageButton buttonPlay, @NonNull LinearLayout measurementsTopPanel,
      @NonNull AutoResizeTextView measurementsTopPanelId,
      @NonNull ImageView measurementsTopPanelIndicator,
      @NonNull ImageView measurementsTopPanelIndicatorMarg,
      @NonNull ImageView measurementsTopPanelIndicatorMarg2,
      @NonNull AutoResizeTextView measurementsTopPanelTitle,
      @NonNull LinearLayout visualInspectionTopPanel) {
    this.rootView = rootView;
    this.buttonAddqst = buttonAddqst;
    this.buttonCamera = buttonCamera;
    this.buttonPlay = buttonPlay;
    this.measurementsTopPanel = measurementsTopPanel;
    this.measurementsTopPanelId = measurementsTopPanelId;
    this.measurementsTopPanelIndicator = measurementsTopPanelIndicator;
    this.measurementsTopPanelIndicatorMarg = measurementsTopPanelIndicatorMarg;
    this.measurementsTopPanelIndicatorMarg2 = measurementsTopPanelIndicatorMarg2;
    this.measurementsTopPanelTitle = measurementsTopPanelTitle;
    this.visualInspectionTopPanel = visualInspectionTopPanel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VisualInspectionTopPanelBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the returned root has no parent until the
    // caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VisualInspectionTopPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false to the inflater keeps the returned view the panel root instead of the parent.
    // The parent still lets the inflater build layout params for it. addView then attaches
    // explicitly, so a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.visual_inspection_top_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VisualInspectionTopPanelBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be named in the exception.
    int id;
    // A break from any check below skips the return at the end of the block. Control reaches the
    // exception only when a lookup failed, and id then still holds the failing id.
    missingId: {
      // Lookups run in this order, so when several views are missing the exception names the first
      // in the sequence, for example button_addqst before button_camera.
      id = R.id.button_addqst;
      ImageButton buttonAddqst = ViewBindings.findChildViewById(rootView, id);
      if (buttonAddqst == null) {
        break missingId;
      }

      id = R.id.button_camera;
      ImageButton buttonCamera = ViewBindings.findChildViewById(rootView, id);
      if (buttonCamera == null) {
        break missingId;
      }

      id = R.id.button_play;
      ImageButton buttonPlay = ViewBindings.findChildViewById(rootView, id);
      if (buttonPlay == null) {
        break missingId;
      }

      id = R.id.measurements_top_panel;
      LinearLayout measurementsTopPanel = ViewBindings.findChildViewById(rootView, id);
      if (measurementsTopPanel == null) {
        break missingId;
      }

      id = R.id.measurements_top_panel_id;
      AutoResizeTextView measurementsTopPanelId = ViewBindings.findChildViewById(rootView, id);
      if (measurementsTopPanelId == null) {
        break missingId;
      }

      id = R.id.measurements_top_panel_indicator;
      ImageView measurementsTopPanelIndicator = ViewBindings.findChildViewById(rootView, id);
      if (measurementsTopPanelIndicator == null) {
        break missingId;
      }

      id = R.id.measurements_top_panel_indicator_marg;
      ImageView measurementsTopPanelIndicatorMarg = ViewBindings.findChildViewById(rootView, id);
      if (measurementsTopPanelIndicatorMarg == null) {
        break missingId;
      }

      id = R.id.measurements_top_panel_indicator_marg2;
      ImageView measurementsTopPanelIndicatorMarg2 = ViewBindings.findChildViewById(rootView, id);
      if (measurementsTopPanelIndicatorMarg2 == null) {
        break missingId;
      }

      id = R.id.measurements_top_panel_title;
      AutoResizeTextView measurementsTopPanelTitle = ViewBindings.findChildViewById(rootView, id);
      if (measurementsTopPanelTitle == null) {
        break missingId;
      }

      // The root is not looked up. A root that is not a LinearLayout fails this cast with
      // ClassCastException rather than the missing-view exception.
      LinearLayout visualInspectionTopPanel = (LinearLayout) rootView;

      return new VisualInspectionTopPanelBinding((LinearLayout) rootView, buttonAddqst,
          buttonCamera, buttonPlay, measurementsTopPanel, measurementsTopPanelId,
          measurementsTopPanelIndicator, measurementsTopPanelIndicatorMarg,
          measurementsTopPanelIndicatorMarg2, measurementsTopPanelTitle, visualInspectionTopPanel);
    }
    // getResourceName turns the stored integer id into its package-qualified name, so the message
    // shows the layout's id name rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
