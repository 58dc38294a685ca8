/*
 * Wraps the views of the sicht_top_panel layout: two image buttons, a buttons panel, an inner top
 * panel, two AutoResizeTextView labels and two indicator images. inflate builds the tree and
 * passes its root to bind, which looks each child up by id and constructs the binding only when
 * all of them are found. Otherwise it throws a NullPointerException naming the first missing id.
 * The root must be a LinearLayout and is exposed both as getRoot and as measurementsSichtPanel.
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

public final class SichtTopPanelBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton buttonAddqst;

  @NonNull
  public final ImageButton buttonPlay;

  @NonNull
  public final LinearLayout buttonsPanel;

  /**
   * Not a child lookup: bind assigns the root view itself here.
   */
  @NonNull
  public final LinearLayout measurementsSichtPanel;

  @NonNull
  public final LinearLayout measurementsTopPanel;

  /**
   * Typed as the app's AutoResizeTextView, so the view behind measurements_top_panel_id must be
   * that class, or bind's assignment throws ClassCastException.
   */
  @NonNull
  public final AutoResizeTextView measurementsTopPanelId;

  @NonNull
  public final ImageView measurementsTopPanelIndicator;

  @NonNull
  public final ImageView measurementsTopPanelIndicatorMarg;

  @NonNull
  public final AutoResizeTextView measurementsTopPanelTitle;

  /**
   * Only bind calls this, and only after every lookup returned non-null.
   */
  private SichtTopPanelBinding(@NonNull LinearLayout rootView, @NonNull ImageButton buttonAddqst,
      @NonNull ImageButton buttonPlay, @NonNull LinearLayout buttonsPanel,
      @NonNull LinearLayout measurementsSichtPanel, @NonNull LinearLayout measurementsTopPanel,
      @NonNull AutoResizeTextView measurementsTopPanelId,
      @NonNull ImageView measurementsTopPanelIndicator,
      @NonNull ImageView measurementsTopPanelIndicatorMarg,
      @NonNull AutoResizeTextView measurementsTopPanelTitle) {
    this.rootView = rootView;
    this.buttonAddqst = buttonAddqst;
    this.buttonPlay = buttonPlay;
    this.buttonsPanel = buttonsPanel;
    this.measurementsSichtPanel = measurementsSichtPanel;
    this.measurementsTopPanel = measurementsTopPanel;
    this.measurementsTopPanelId = measurementsTopPanelId;
    this.measurementsTopPanelIndicator = measurementsTopPanelIndicator;
    this.measurementsTopPanelIndicatorMarg = measurementsTopPanelIndicatorMarg;
    this.measurementsTopPanelTitle = measurementsTopPanelTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SichtTopPanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SichtTopPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false, then adding by hand, keeps the value handed to bind equal to
    // the layout's root. A true attachToParent with a null parent throws in addView.
    View root = inflater.inflate(R.layout.sicht_top_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SichtTopPanelBinding bind(@NonNull View rootView) {
    int id;
    // Any missing child breaks out of this labeled block; the code after the block runs only in
    // that case, with id naming the failed lookup.
    missingId: {
      id = R.id.button_addqst;
      ImageButton buttonAddqst = ViewBindings.findChildViewById(rootView, id);
      if (buttonAddqst == null) {
        break missingId;
      }

      id = R.id.button_play;
      ImageButton buttonPlay = ViewBindings.findChildViewById(rootView, id);
      if (buttonPlay == null) {
        break missingId;
      }

      id = R.id.buttons_panel;
      LinearLayout buttonsPanel = ViewBindings.findChildViewById(rootView, id);
      if (buttonsPanel == null) {
        break missingId;
      }

      // The root cast sits between the lookups. A root that is not a LinearLayout throws
      // ClassCastException here, before measurements_top_panel and the later ids are checked.
      LinearLayout measurementsSichtPanel = (LinearLayout) rootView;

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

      id = R.id.measurements_top_panel_title;
      AutoResizeTextView measurementsTopPanelTitle = ViewBindings.findChildViewById(rootView, id);
      if (measurementsTopPanelTitle == null) {
        break missingId;
      }

      return new SichtTopPanelBinding((LinearLayout) rootView, buttonAddqst, buttonPlay,
          buttonsPanel, measurementsSichtPanel, measurementsTopPanel, measurementsTopPanelId,
          measurementsTopPanelIndicator, measurementsTopPanelIndicatorMarg, measurementsTopPanelTitle);
    }
    // getResourceName expands the failed id into its package:id/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
