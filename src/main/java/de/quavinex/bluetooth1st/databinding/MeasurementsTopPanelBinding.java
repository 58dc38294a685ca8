/*
 * Binds the views of the measurements_top_panel layout to typed fields so callers can reach them
 * without repeated lookups. A binding comes either from inflate, which inflates the layout and
 * passes the new root to bind, or from bind called directly on a view that was already inflated.
 * bind looks up every required child by resource ID and stops with a NullPointerException naming
 * the first one that is absent. If all are found, it passes them to the private constructor. Once
 * built, the binding holds fixed references and never searches the hierarchy again.
 */
package de.quavinex.bluetooth1st.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.view.AutoResizeTextView;

import pl.droidsonroids.gif.GifImageView;

/**
 * Every public field is final and set once in the constructor, so a binding stays tied to the one
 * view tree it was built from; a new tree needs a new binding.
 */
public final class MeasurementsTopPanelBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final GifImageView animatedSchemeImageView;

  @NonNull
  public final ImageView animatedSchemeReplacingCheckbox;

  @NonNull
  public final ImageView buttonEdit;

  @NonNull
  public final ImageButton buttonEnd;

  @NonNull
  public final ImageButton buttonPlay;

  @NonNull
  public final ImageButton buttonReset;

  @NonNull
  public final RelativeLayout commentFrame;

  @NonNull
  public final EditText commentText;

  @NonNull
  public final TextView commentTitle;

  @NonNull
  public final RelativeLayout finalResultPanel;

  /**
   * Not looked up as a child: bind fills it with the root view itself, so it is the same object
   * that getRoot returns.
   */
  @NonNull
  public final LinearLayout measurementsPanel;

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
  public final FrameLayout resultsPanel;

  @NonNull
  public final LinearLayout sideButtons;

  /**
   * Private so that instances come only from bind, which has checked every argument for null
   * before the constructor runs.
   */
  private MeasurementsTopPanelBinding(@NonNull LinearLayout rootView,
      @NonNull GifImageView animatedSchemeImageView,
      @NonNull ImageView animatedSchemeReplacingCheckbox, @NonNull ImageView buttonEdit,
      @NonNull ImageButton buttonEnd, @NonNull ImageButton buttonPlay,
      @NonNull ImageButton buttonReset, @NonNull RelativeLayout commentFrame,
      @NonNull EditText commentText, @NonNull TextView commentTitle,
      @NonNull RelativeLayout finalResultPanel, @NonNull LinearLayout measurementsPanel,
      @NonNull LinearLayout measurementsTopPanel,
      @NonNull AutoResizeTextView measurementsTopPanelId,
      @NonNull ImageView measurementsTopPanelIndicator,
      @NonNull ImageView measurementsTopPanelIndicatorMarg,
      @NonNull ImageView measurementsTopPanelIndicatorMarg2,
      @NonNull AutoResizeTextView measurementsTopPanelTitle, @NonNull FrameLayout resultsPanel,
      @NonNull LinearLayout sideButtons) {
    this.rootView = rootView;
    this.animatedSchemeImageView = animatedSchemeImageView;
    this.animatedSchemeReplacingCheckbox = animatedSchemeReplacingCheckbox;
    this.buttonEdit = buttonEdit;
    this.buttonEnd = buttonEnd;
    this.buttonPlay = buttonPlay;
    this.buttonReset = buttonReset;
    this.commentFrame = commentFrame;
    this.commentText = commentText;
    this.commentTitle = commentTitle;
    this.finalResultPanel = finalResultPanel;
    this.measurementsPanel = measurementsPanel;
    this.measurementsTopPanel = measurementsTopPanel;
    this.measurementsTopPanelId = measurementsTopPanelId;
    this.measurementsTopPanelIndicator = measurementsTopPanelIndicator;
    this.measurementsTopPanelIndicatorMarg = measurementsTopPanelIndicatorMarg;
    this.measurementsTopPanelIndicatorMarg2 = measurementsTopPanelIndicatorMarg2;
    this.measurementsTopPanelTitle = measurementsTopPanelTitle;
    this.resultsPanel = resultsPanel;
    this.sideButtons = sideButtons;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MeasurementsTopPanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: when attachToParent is true, parent must not be null, because the view is added
   * to it directly.
   */
  @NonNull
  public static MeasurementsTopPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while giving false to the inflater lets the parent supply layout parameters
    // for the root, while the attaching is left to the explicit addView below; the view returned
    // is the layout root, not parent.
    View root = inflater.inflate(R.layout.measurements_top_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // The binding is created after attaching, so a missing child throws only after the root has
    // already been added to parent.
    return bind(root);
  }

  @NonNull
  public static MeasurementsTopPanelBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its ID.
    int id;
    // The labelled block works as a forward jump: id is assigned before each lookup, so when a
    // lookup returns null and breaks out, id still names the missing view. For example, if the
    // first nine views are found but final_result_panel is absent, the break leaves id equal to
    // R.id.final_result_panel and the later views are never searched.
    missingId: {
      id = R.id.animated_scheme_image_view;
      // findChildViewById searches the descendants of rootView, and its generic result is cast to
      // the declared type, so a view with the right ID but the wrong class fails with a
      // ClassCastException rather than the missing-view message.
      GifImageView animatedSchemeImageView = ViewBindings.findChildViewById(rootView, id);
      if (animatedSchemeImageView == null) {
        break missingId;
      }

      id = R.id.animated_scheme_replacing_checkbox;
      ImageView animatedSchemeReplacingCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (animatedSchemeReplacingCheckbox == null) {
        break missingId;
      }

      id = R.id.button_edit;
      ImageView buttonEdit = ViewBindings.findChildViewById(rootView, id);
      if (buttonEdit == null) {
        break missingId;
      }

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

      id = R.id.button_reset;
      ImageButton buttonReset = ViewBindings.findChildViewById(rootView, id);
      if (buttonReset == null) {
        break missingId;
      }

      id = R.id.comment_frame;
      RelativeLayout commentFrame = ViewBindings.findChildViewById(rootView, id);
      if (commentFrame == null) {
        break missingId;
      }

      id = R.id.comment_text;
      EditText commentText = ViewBindings.findChildViewById(rootView, id);
      if (commentText == null) {
        break missingId;
      }

      id = R.id.comment_title;
      TextView commentTitle = ViewBindings.findChildViewById(rootView, id);
      if (commentTitle == null) {
        break missingId;
      }

      id = R.id.final_result_panel;
      RelativeLayout finalResultPanel = ViewBindings.findChildViewById(rootView, id);
      if (finalResultPanel == null) {
        break missingId;
      }

      // The root needs no lookup. This cast fails with a ClassCastException if the root is not a
      // LinearLayout, and only after the ten lookups before it have succeeded.
      LinearLayout measurementsPanel = (LinearLayout) rootView;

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

      id = R.id.results_panel;
      FrameLayout resultsPanel = ViewBindings.findChildViewById(rootView, id);
      if (resultsPanel == null) {
        break missingId;
      }

      id = R.id.side_buttons;
      LinearLayout sideButtons = ViewBindings.findChildViewById(rootView, id);
      if (sideButtons == null) {
        break missingId;
      }

      // Reached only when every lookup above returned a view, so every constructor argument is
      // non-null.
      return new MeasurementsTopPanelBinding((LinearLayout) rootView, animatedSchemeImageView,
          animatedSchemeReplacingCheckbox, buttonEdit, buttonEnd, buttonPlay, buttonReset,
          commentFrame, commentText, commentTitle, finalResultPanel, measurementsPanel,
          measurementsTopPanel, measurementsTopPanelId, measurementsTopPanelIndicator,
          measurementsTopPanelIndicatorMarg, measurementsTopPanelIndicatorMarg2,
          measurementsTopPanelTitle, resultsPanel, sideButtons);
    }
    // getResourceName turns the numeric ID into its readable package:type/entry form, for example
    // ending in id/side_buttons, so the message says which layout child is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means a caller gets either a fully populated binding or
    // an exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
