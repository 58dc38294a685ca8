/*
 * Turns the report-generation-result layout into typed view references. inflate builds the view
 * tree from the layout resource and passes its root to bind. bind looks up the email button,
 * protocol button, filename text and title text by ID, then either returns a binding holding them
 * or throws. The root must be a RelativeLayout, and a binding never changes after it is built.
 */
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
 * ViewBinding class for R.layout.activity_report_generation_result.
 */
public final class ActivityReportGenerationResultBinding implements ViewBinding {
  /**
   * Same object that was handed to bind, cast to RelativeLayout; getRoot returns it unchanged.
   */
  @NonNull
  private final RelativeLayout rootView;

  @Nullable
  public final ImageButton buttonEmail;

  @Nullable
  public final ImageButton buttonProtocol;

  @NonNull
  public final TextView textviewReportGenerationResultFilename;

  @Nullable
  public final TextView textviewReportGenerationResultTitle;

  private ActivityReportGenerationResultBinding(@NonNull RelativeLayout rootView,
      @Nullable ImageButton buttonEmail, @Nullable ImageButton buttonProtocol,
      @NonNull TextView textviewReportGenerationResultFilename,
      @Nullable TextView textviewReportGenerationResultTitle) {
    this.rootView = rootView;
    this.buttonEmail = buttonEmail;
    this.buttonProtocol = buttonProtocol;
    this.textviewReportGenerationResultFilename = textviewReportGenerationResultFilename;
    this.textviewReportGenerationResultTitle = textviewReportGenerationResultTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityReportGenerationResultBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityReportGenerationResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always called with attach set to false, so parent only supplies layout
    // params and the call returns the inflated root rather than the parent. If attachToParent is
    // true, parent must be non-null or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_report_generation_result, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityReportGenerationResultBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before searching. On a break, id still names the view that was not found.
    // Lookups stop at the first gap, so only one missing ID is ever reported.
    missingId: {
      id = R.id.button_email;
      ImageButton buttonEmail = ViewBindings.findChildViewById(rootView, id);
      if (buttonEmail == null) {
        break missingId;
      }

      id = R.id.button_protocol;
      ImageButton buttonProtocol = ViewBindings.findChildViewById(rootView, id);
      if (buttonProtocol == null) {
        break missingId;
      }

      id = R.id.textview_report_generation_result_filename;
      TextView textviewReportGenerationResultFilename = ViewBindings.findChildViewById(rootView, id);
      if (textviewReportGenerationResultFilename == null) {
        break missingId;
      }

      id = R.id.textview_report_generation_result_title;
      TextView textviewReportGenerationResultTitle = ViewBindings.findChildViewById(rootView, id);
      if (textviewReportGenerationResultTitle == null) {
        break missingId;
      }

      // Reaching here means all four lookups returned views. The cast throws ClassCastException if
      // the layout's root element is not a RelativeLayout.
      return new ActivityReportGenerationResultBinding((RelativeLayout) rootView, buttonEmail,
          buttonProtocol, textviewReportGenerationResultFilename,
          textviewReportGenerationResultTitle);
    }
    // Example: if button_protocol is absent, id holds R.id.button_protocol here, and the message
    // ends with that ID's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
