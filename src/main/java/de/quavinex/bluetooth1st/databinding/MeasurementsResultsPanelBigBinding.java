/*
 * Holds typed references to the views of the measurements_results_panel_big layout: three
 * single-TextView result lines, two more lines that each have a LinearLayout, a TextView and an
 * ImageView, three AutoResizeTextView values, and two inner LinearLayout panels. The inflate
 * overloads create the tree and give it to bind, which checks fourteen child IDs one after another
 * and throws on the first one missing. The root LinearLayout is held twice, as the private
 * rootView returned by getRoot and as the public measurementsResultsPanelBig. Every field is final
 * and set only in the private constructor, which bind alone calls.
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

public final class MeasurementsResultsPanelBigBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The root view itself, not a child, so it is the same object as rootView. Changing it affects
   * what getRoot returns.
   */
  @NonNull
  public final LinearLayout measurementsResultsPanelBig;

  @NonNull
  public final TextView valueResultLine1Big;

  @NonNull
  public final TextView valueResultLine2Big;

  @NonNull
  public final TextView valueResultLine3Big;

  @NonNull
  public final LinearLayout valueResultLine4BckBig;

  @NonNull
  public final TextView valueResultLine4Big;

  @NonNull
  public final ImageView valueResultLine4CheckboxBig;

  @NonNull
  public final LinearLayout valueResultLine5BckBig;

  @NonNull
  public final TextView valueResultLine5Big;

  @NonNull
  public final ImageView valueResultLine5CheckboxBig;

  @NonNull
  public final AutoResizeTextView valueResultValBig;

  @NonNull
  public final AutoResizeTextView valueResultValLimitBig;

  @NonNull
  public final AutoResizeTextView valueResultValMaxBig;

  @NonNull
  public final LinearLayout valueResultsPanelBig;

  @NonNull
  public final LinearLayout valueResultsPanelFunkBig;

  private MeasurementsResultsPanelBigBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout measurementsResultsPanelBig, @NonNull TextView valueResultLine1Big,
      @NonNull TextView valueResultLine2Big, @NonNull TextView valueResultLine3Big,
      @NonNull LinearLayout valueResultLine4BckBig, @NonNull TextView valueResultLine4Big,
      @NonNull ImageView valueResultLine4CheckboxBig,
      @NonNull LinearLayout valueResultLine5BckBig, @NonNull TextView valueResultLine5Big,
      @NonNull ImageView valueResultLine5CheckboxBig,
      @NonNull AutoResizeTextView valueResultValBig,
      @NonNull AutoResizeTextView valueResultValLimitBig,
      @NonNull AutoResizeTextView valueResultValMaxBig,
      @NonNull LinearLayout valueResultsPanelBig,
      @NonNull LinearLayout valueResultsPanelFunkBig) {
    this.rootView = rootView;
    this.measurementsResultsPanelBig = measurementsResultsPanelBig;
    this.valueResultLine1Big = valueResultLine1Big;
    this.valueResultLine2Big = valueResultLine2Big;
    this.valueResultLine3Big = valueResultLine3Big;
    this.valueResultLine4BckBig = valueResultLine4BckBig;
    this.valueResultLine4Big = valueResultLine4Big;
    this.valueResultLine4CheckboxBig = valueResultLine4CheckboxBig;
    this.valueResultLine5BckBig = valueResultLine5BckBig;
    this.valueResultLine5Big = valueResultLine5Big;
    this.valueResultLine5CheckboxBig = valueResultLine5CheckboxBig;
    this.valueResultValBig = valueResultValBig;
    this.valueResultValLimitBig = valueResultValLimitBig;
    this.valueResultValMaxBig = valueResultValMaxBig;
    this.valueResultsPanelBig = valueResultsPanelBig;
    this.valueResultsPanelFunkBig = valueResultsPanelFunkBig;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MeasurementsResultsPanelBigBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MeasurementsResultsPanelBigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is handed over only for layout params. The manual addView below means
    // attachToParent true with a null parent fails there.
    View root = inflater.inflate(R.layout.measurements_results_panel_big, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MeasurementsResultsPanelBigBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its ID for the error message.
    int id;
    missingId: {
      // The root is cast before any lookup. A root that is not a LinearLayout throws
      // ClassCastException before any ID is checked, so the missing-view message cannot appear in
      // that case.
      LinearLayout measurementsResultsPanelBig = (LinearLayout) rootView;

      // The checks run in field order, and the first null ends the search. If
      // value_result_line2_big and value_result_val_big are both absent, only
      // value_result_line2_big is reported.
      id = R.id.value_result_line1_big;
      TextView valueResultLine1Big = ViewBindings.findChildViewById(rootView, id);
      if (valueResultLine1Big == null) {
        break missingId;
      }

      id = R.id.value_result_line2_big;
      TextView valueResultLine2Big = ViewBindings.findChildViewById(rootView, id);
      if (valueResultLine2Big == null) {
        break missingId;
      }

      id = R.id.value_result_line3_big;
      TextView valueResultLine3Big = ViewBindings.findChildViewById(rootView, id);
      if (valueResultLine3Big == null) {
        break missingId;
      }

      id = R.id.value_result_line4_bck_big;
      LinearLayout valueResultLine4BckBig = ViewBindings.findChildViewById(rootView, id);
      if (valueResultLine4BckBig == null) {
        break missingId;
      }

      id = R.id.value_result_line4_big;
      TextView valueResultLine4Big = ViewBindings.findChildViewById(rootView, id);
      if (valueResultLine4Big == null) {
        break missingId;
      }

      id = R.id.value_result_line4_checkbox_big;
      ImageView valueResultLine4CheckboxBig = ViewBindings.findChildViewById(rootView, id);
      if (valueResultLine4CheckboxBig == null) {
        break missingId;
      }

      id = R.id.value_result_line5_bck_big;
      LinearLayout valueResultLine5BckBig = ViewBindings.findChildViewById(rootView, id);
      if (valueResultLine5BckBig == null) {
        break missingId;
      }

      id = R.id.value_result_line5_big;
      TextView valueResultLine5Big = ViewBindings.findChildViewById(rootView, id);
      if (valueResultLine5Big == null) {
        break missingId;
      }

      id = R.id.value_result_line5_checkbox_big;
      ImageView valueResultLine5CheckboxBig = ViewBindings.findChildViewById(rootView, id);
      if (valueResultLine5CheckboxBig == null) {
        break missingId;
      }

      // These three lookups expect the project's AutoResizeTextView. findChildViewById returns the
      // view typed by the assignment, so a layout that declares one of these IDs with a plain
      // TextView fails with ClassCastException rather than the missing-view error.
      id = R.id.value_result_val_big;
      AutoResizeTextView valueResultValBig = ViewBindings.findChildViewById(rootView, id);
      if (valueResultValBig == null) {
        break missingId;
      }

      id = R.id.value_result_val_limit_big;
      AutoResizeTextView valueResultValLimitBig = ViewBindings.findChildViewById(rootView, id);
      if (valueResultValLimitBig == null) {
        break missingId;
      }

      id = R.id.value_result_val_max_big;
      AutoResizeTextView valueResultValMaxBig = ViewBindings.findChildViewById(rootView, id);
      if (valueResultValMaxBig == null) {
        break missingId;
      }

      id = R.id.value_results_panel_big;
      LinearLayout valueResultsPanelBig = ViewBindings.findChildViewById(rootView, id);
      if (valueResultsPanelBig == null) {
        break missingId;
      }

      // This is the last check. Once it passes, every reference is non-null, which is what the
      // @NonNull markings on the fields promise to callers.
      id = R.id.value_results_panel_funk_big;
      LinearLayout valueResultsPanelFunkBig = ViewBindings.findChildViewById(rootView, id);
      if (valueResultsPanelFunkBig == null) {
        break missingId;
      }

      return new MeasurementsResultsPanelBigBinding((LinearLayout) rootView,
          measurementsResultsPanelBig, valueResultLine1Big, valueResultLine2Big,
          valueResultLine3Big, valueResultLine4BckBig, valueResultLine4Big,
          valueResultLine4CheckboxBig, valueResultLine5BckBig, valueResultLine5Big,
          valueResultLine5CheckboxBig, valueResultValBig, valueResultValLimitBig,
          valueResultValMaxBig, valueResultsPanelBig, valueResultsPanelFunkBig);
    }
    // Reached only by a break, so id names the first absent view in check order. The message uses
    // its full resource name, for example one ending in id/value_results_panel_big.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
