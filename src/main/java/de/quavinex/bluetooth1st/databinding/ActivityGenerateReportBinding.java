/*
 * Holds typed references to the views of the activity_generate_report layout. inflate creates the
 * tree from that layout, bind checks nine required children by id in a fixed order, and the
 * private constructor stores them in final fields. A missing child stops bind with an exception
 * naming the first missing id, so a partly filled object is never returned.
 */
package de.quavinex.bluetooth1st.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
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
 * Only bind creates instances, because the constructor is private.
 */
public final class ActivityGenerateReportBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton buttonImport;

  @NonNull
  public final ImageButton buttonProtocol;

  @NonNull
  public final CheckBox checkboxPhotosAppliance;

  @NonNull
  public final CheckBox checkboxPhotosResult;

  @NonNull
  public final EditText editTextSavePdfFilename;

  @NonNull
  public final LinearLayout layoutImport;

  @NonNull
  public final TextView textViewSavePdfFilename;

  /**
   * Although its id starts with text_view, this field is typed and bound as a LinearLayout, so
   * code using it gets LinearLayout methods only.
   */
  @NonNull
  public final LinearLayout textViewSavePdfTop;

  @NonNull
  public final TextView textViewSync;

  private ActivityGenerateReportBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton buttonImport, @NonNull ImageButton buttonProtocol,
      @NonNull CheckBox checkboxPhotosAppliance, @NonNull CheckBox checkboxPhotosResult,
      @NonNull EditText editTextSavePdfFilename, @NonNull LinearLayout layoutImport,
      @NonNull TextView textViewSavePdfFilename, @NonNull LinearLayout textViewSavePdfTop,
      @NonNull TextView textViewSync) {
    this.rootView = rootView;
    this.buttonImport = buttonImport;
    this.buttonProtocol = buttonProtocol;
    this.checkboxPhotosAppliance = checkboxPhotosAppliance;
    this.checkboxPhotosResult = checkboxPhotosResult;
    this.editTextSavePdfFilename = editTextSavePdfFilename;
    this.layoutImport = layoutImport;
    this.textViewSavePdfFilename = textViewSavePdfFilename;
    this.textViewSavePdfTop = textViewSavePdfTop;
    this.textViewSync = textViewSync;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGenerateReportBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the caller must attach the returned root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGenerateReportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here. When attachToParent is true, the root is added to parent
    // afterwards, which requires parent to be non-null, and it is added before bind can throw.
    View root = inflater.inflate(R.layout.activity_generate_report, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in field order, from button_import to text_view_sync. If checkbox_photos_result
   * and text_view_sync were both missing, the message would name only checkbox_photos_result.
   */
  @NonNull
  public static ActivityGenerateReportBinding bind(@NonNull View rootView) {
    // The first view that cannot be found leaves the block with its id set for the error below.
    int id;
    missingId: {
      id = R.id.button_import;
      ImageButton buttonImport = ViewBindings.findChildViewById(rootView, id);
      if (buttonImport == null) {
        break missingId;
      }

      id = R.id.button_protocol;
      ImageButton buttonProtocol = ViewBindings.findChildViewById(rootView, id);
      if (buttonProtocol == null) {
        break missingId;
      }

      id = R.id.checkbox_photos_appliance;
      CheckBox checkboxPhotosAppliance = ViewBindings.findChildViewById(rootView, id);
      if (checkboxPhotosAppliance == null) {
        break missingId;
      }

      id = R.id.checkbox_photos_result;
      CheckBox checkboxPhotosResult = ViewBindings.findChildViewById(rootView, id);
      if (checkboxPhotosResult == null) {
        break missingId;
      }

      id = R.id.edit_text_save_pdf_filename;
      EditText editTextSavePdfFilename = ViewBindings.findChildViewById(rootView, id);
      if (editTextSavePdfFilename == null) {
        break missingId;
      }

      id = R.id.layout_import;
      LinearLayout layoutImport = ViewBindings.findChildViewById(rootView, id);
      if (layoutImport == null) {
        break missingId;
      }

      id = R.id.text_view_save_pdf_filename;
      TextView textViewSavePdfFilename = ViewBindings.findChildViewById(rootView, id);
      if (textViewSavePdfFilename == null) {
        break missingId;
      }

      id = R.id.text_view_save_pdf_top;
      LinearLayout textViewSavePdfTop = ViewBindings.findChildViewById(rootView, id);
      if (textViewSavePdfTop == null) {
        break missingId;
      }

      id = R.id.text_view_sync;
      TextView textViewSync = ViewBindings.findChildViewById(rootView, id);
      if (textViewSync == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout only here, after all nine children were found. A root
      // of another type fails with ClassCastException at this point.
      return new ActivityGenerateReportBinding((RelativeLayout) rootView, buttonImport,
          buttonProtocol, checkboxPhotosAppliance, checkboxPhotosResult, editTextSavePdfFilename,
          layoutImport, textViewSavePdfFilename, textViewSavePdfTop, textViewSync);
    }
    // id still holds the value set just before the failed lookup. getResourceName turns it into
    // the resource's full name for the exception message, for example one ending in
    // ":id/layout_import".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
