/*
 * Binds the views of the measurements_results_panel layout so callers reach them through final
 * typed fields. It holds three single-TextView result lines and two lines made of a TextView, a
 * LinearLayout and an ImageView. It also holds three AutoResizeTextView values and two inner
 * LinearLayout panels. The inflate overloads build the tree and call bind, which searches fourteen
 * child IDs in a fixed order and throws at the first one that is missing. The root appears both as
 * the private rootView and as the public measurementsResultsPanel, and the object holds no state
 * beyond these references.
 */
package de.quavinex.bluetooth1st.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.view.AutoResizeTextView;

public final class MeasurementsResultsPanelBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as rootView, because bind takes it by casting the root rather than by searching
   * for a child.
   */
  @NonNull
  public final LinearLayout measurementsResultsPanel;

  @NonNull
  public final TextView valueResultLine1;

  @NonNull
  public final TextView valueResultLine2;

  @NonNull
  public final TextView valueResultLine3;

  /**
   * Here the line-4 TextView comes before its LinearLayout, and bind checks them in that order. So
   * when both are absent, value_result_line4 is the one reported.
   */
  @NonNull
  public final TextView valueResultLine4;

  @NonNull
  public final LinearLayout valueResultLine4Bck;

  @NonNull
  public final ImageView valueResultLine4Checkbox;

  @NonNull
  public final TextView valueResultLine5;

  @NonNull
  public final LinearLayout valueResultLine5Bck;

  @NonNull
  public final ImageView valueResultLine5Checkbox;

  /**
   * The three value fields use AutoResizeTextView. A layout view with one of these IDs but another
   * class fails at the lookup with ClassCastException.
   */
  @NonNull
  public final AutoResizeTextView valueResultVal;

  @NonNull
  public final AutoResizeTextView valueResultValLimit;

  @NonNull
  public final AutoResizeTextView valueResultValMax;

  @NonNull
  public final LinearLayout valueResultsPanel;

  @NonNull
  public final LinearLayout valueResultsPanelFunk;

  private MeasurementsResultsPanelBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout measurementsResultsPanel, @NonNull TextView valueResultLine1,
      @NonNull TextView valueResultLine2, @NonNull TextView valueResultLine3,
      @NonNull TextView valueResultLine4, @NonNull LinearLayout valueResultLine4Bck,
      @NonNull ImageView valueResultLine4Checkbox, @NonNull TextView valueResultLine5,
      @NonNull LinearLayout valueResultLine5Bck, @NonNull ImageView valueResultLine5Checkbox,
      @NonNull AutoResizeTextView valueResultVal, @NonNull AutoResizeTextView valueResultValLimit,
      @NonNull AutoResizeTextView valueResultValMax, @NonNull LinearLayout valueResultsPanel,
      @NonNull LinearLayout valueResultsPanelFunk) {
    this.rootView = rootView;
    this.measurementsResultsPanel = measurementsResultsPanel;
    this.valueResultLine1 = valueResultLine1;
    this.valueResultLine2 = valueResultLine2;
    this.valueResultLine3 = valueResultLine3;
    this.valueResultLine4 = valueResultLine4;
    this.valueResultLine4Bck = valueResultLine4Bck;
    this.valueResultLine4Checkbox = valueResultLine4Checkbox;
    this.valueResultLine5 = valueResultLine5;
    this.valueResultLine5Bck = valueResultLine5Bck;
    this.valueResultLine5Checkbox = valueResultLine5Checkbox;
    this.valueResultVal = valueResultVal;
    this.valueResultValLimit = valueResultValLimit;
    this.valueResultValMax = valueResultValMax;
    this.valueResultsPanel = valueResultsPanel;
    this.valueResultsPanelFunk = valueResultsPanelFunk;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MeasurementsResultsPanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MeasurementsResultsPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets matching layout params. Attaching is manual,
    // which requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.measurements_results_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MeasurementsResultsPanelBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its ID for the error message.
    int id;
    missingId: {
      // Cast first, with no ID involved. A root that is not a LinearLayout throws
      // ClassCastException here, and id stays unassigned until the next line, which always runs
      // before any break.
      LinearLayout measurementsResultsPanel = (LinearLayout) rootView;

      id = R.id.value_result_line1;
      TextView valueResultLine1 = ViewBindings.findChildViewById(rootView, id);
      if (valueResultLine1 == null) {
        break missingId;
      }

      id = R.id.value_result_line2;
      TextView valueResultLine2 = ViewBindings.findChildViewById(rootView, id);
      if (valueResultLine2 == null) {
        break missingId;
      }

      id = R.id.value_result_line3;
      TextView valueResultLine3 = ViewBindings.findChildViewById(rootView, id);
      if (valueResultLine3 == null) {
        break missingId;
      }

      id = R.id.value_result_line4;
      TextView valueResultLine4 = ViewBindings.findChildViewById(rootView, id);
      if (valueResultLine4 == null) {
        break missingId;
      }

      id = R.id.value_result_line4_bck;
      LinearLayout valueResultLine4Bck = ViewBindings.findChildViewById(rootView, id);
      if (valueResultLine4Bck == null) {
        break missingId;
      }

      id = R.id.value_result_line4_checkbox;
      ImageView valueResultLine4Checkbox = ViewBindings.findChildViewById(rootView, id);
      if (valueResultLine4Checkbox == null) {
        break missingId;
      }

      id = R.id.value_result_line5;
      TextView valueResultLine5 = ViewBindings.findChildViewById(rootView, id);
      if (valueResultLine5 == null) {
        break missingId;
      }

      id = R.id.value_result_line5_bck;
      LinearLayout valueResultLine5Bck = ViewBindings.findChildViewById(rootView, id);
      if (valueResultLine5Bck == null) {
        break missingId;
      }

      id = R.id.value_result_line5_checkbox;
      ImageView valueResultLine5Checkbox = ViewBindings.findChildViewById(rootView, id);
      if (valueResultLine5Checkbox == null) {
        break missingId;
      }

      id = R.id.value_result_val;
      AutoResizeTextView valueResultVal = ViewBindings.findChildViewById(rootView, id);
      if (valueResultVal == null) {
        break missingId;
      }

      id = R.id.value_result_val_limit;
      AutoResizeTextView valueResultValLimit = ViewBindings.findChildViewById(rootView, id);
      if (valueResultValLimit == null) {
        break missingId;
      }

      id = R.id.value_result_val_max;
      AutoResizeTextView valueResultValMax = ViewBindings.findChildViewById(rootView, id);
      if (valueResultValMax == null) {
        break missingId;
      }

      id = R.id.value_results_panel;
      LinearLayout valueResultsPanel = ViewBindings.findChildViewById(rootView, id);
      if (valueResultsPanel == null) {
        break missingId;
      }

      // Last lookup. Once it succeeds, all fifteen public fields are non-null and the constructor
      // receives them in declaration order.
      id = R.id.value_results_panel_funk;
      LinearLayout valueResultsPanelFunk = ViewBindings.findChildViewById(rootView, id);
      if (valueResultsPanelFunk == null) {
        break missingId;
      }

      return new MeasurementsResultsPanelBinding((LinearLayout) rootView,
          measurementsResultsPanel, valueResultLine1, valueResultLine2, valueResultLine3,
          valueResultLine4, valueResultLine4Bck, valueResultLine4Checkbox, valueResultLine5,
          valueResultLine5Bck, valueResultLine5Checkbox, valueResultVal, valueResultValLimit,
          valueResultValMax, valueResultsPanel, valueResultsPanelFunk);
    }
    // Only a break leads here, so the ID named is the first one in check order that the tree
    // lacks. getResourceName turns it into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
