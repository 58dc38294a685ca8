/*
 * Wraps the activity_memory layout, giving typed references to its buttons, text rows, panels and
 * embedded WebView. Both inflate overloads funnel into bind, which looks up each required child in
 * a fixed order and passes them all to the private constructor. The binding holds only final
 * fields, set once. A missing view stops construction, and a NullPointerException carrying that
 * view's resource name is thrown.
 */
package de.quavinex.bluetooth1st.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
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

/**
 * Several IDs here also appear in the measurements binding with other view classes, so code shared
 * between the two screens cannot assume one type per ID.
 */
public final class ActivityMemoryBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton buttonCamera;

  @NonNull
  public final ImageButton buttonClean;

  @NonNull
  public final ImageButton buttonDb;

  @NonNull
  public final ImageButton buttonProtocol;

  @NonNull
  public final LinearLayout buttonsRow;

  @NonNull
  public final TextView measurementsTopPanelTitle;

  @NonNull
  public final FrameLayout menuCredits;

  /**
   * A WebView, so any page or text shown in the credits panel is loaded through it rather than set
   * as plain text.
   */
  @NonNull
  public final WebView menuCreditsInfo;

  @NonNull
  public final FrameLayout panelItemSchema;

  /**
   * A plain ImageView in this layout, whereas the measurements layout uses a GifImageView for the
   * same ID.
   */
  @NonNull
  public final ImageView panelItemSchemaImage;

  /**
   * A RelativeLayout here, while the measurements layout declares panel_measurements as a
   * FrameLayout.
   */
  @NonNull
  public final RelativeLayout panelMeasurements;

  @NonNull
  public final ImageView separatorLine;

  @NonNull
  public final ImageView separatorLineV;

  @NonNull
  public final TextView setupTextCamera;

  @NonNull
  public final TextView setupTextClean;

  @NonNull
  public final TextView setupTextDb;

  @NonNull
  public final TextView setupTextProtocol;

  @NonNull
  public final LinearLayout textRow;

  @NonNull
  public final ImageButton titleApp;

  @NonNull
  public final TextView titleInfo;

  /**
   * Reachable only from bind. The argument order must match that call exactly, since neighbouring
   * parameters often share a type, such as the four ImageButtons and five TextViews.
   */
  private ActivityMemoryBinding(@NonNull RelativeLayout rootView, @NonNull ImageButton buttonCamera,
      @NonNull ImageButton buttonClean, @NonNull ImageButton buttonDb,
      @NonNull ImageButton buttonProtocol, @NonNull LinearLayout buttonsRow,
      @NonNull TextView measurementsTopPanelTitle, @NonNull FrameLayout menuCredits,
      @NonNull WebView menuCreditsInfo, @NonNull FrameLayout panelItemSchema,
      @NonNull ImageView panelItemSchemaImage, @NonNull RelativeLayout panelMeasurements,
      @NonNull ImageView separatorLine, @NonNull ImageView separatorLineV,
      @NonNull TextView setupTextCamera, @NonNull TextView setupTextClean,
      @NonNull TextView setupTextDb, @NonNull TextView setupTextProtocol,
      @NonNull LinearLayout textRow, @NonNull ImageButton titleApp, @NonNull TextView titleInfo) {
    this.rootView = rootView;
    this.buttonCamera = buttonCamera;
    this.buttonClean = buttonClean;
    this.buttonDb = buttonDb;
    this.buttonProtocol = buttonProtocol;
    this.buttonsRow = buttonsRow;
    this.measurementsTopPanelTitle = measurementsTopPanelTitle;
    this.menuCredits = menuCredits;
    this.menuCreditsInfo = menuCreditsInfo;
    this.panelItemSchema = panelItemSchema;
    this.panelItemSchemaImage = panelItemSchemaImage;
    this.panelMeasurements = panelMeasurements;
    this.separatorLine = separatorLine;
    this.separatorLineV = separatorLineV;
    this.setupTextCamera = setupTextCamera;
    this.setupTextClean = setupTextClean;
    this.setupTextDb = setupTextDb;
    this.setupTextProtocol = setupTextProtocol;
    this.textRow = textRow;
    this.titleApp = titleApp;
    this.titleInfo = titleInfo;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMemoryBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the caller gets a detached root whose
    // layout parameters were not resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMemoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the return value the layout root; attaching is done
    // by hand below so that bind receives that root rather than parent.
    View root = inflater.inflate(R.layout.activity_memory, parent, false);
    // parent may be null only while attachToParent is false; otherwise addView is called on null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMemoryBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this block to the error path; success leaves through the
    // return inside it.
    missingId: {
      // Assigning id before the lookup is what lets the error path name the failing view: after a
      // break, id holds the last ID tried.
      id = R.id.button_camera;
      // A view found under this ID but of another class than the declared local type raises
      // ClassCastException, not the missing-view error.
      ImageButton buttonCamera = ViewBindings.findChildViewById(rootView, id);
      if (buttonCamera == null) {
        break missingId;
      }

      id = R.id.button_clean;
      ImageButton buttonClean = ViewBindings.findChildViewById(rootView, id);
      if (buttonClean == null) {
        break missingId;
      }

      id = R.id.button_db;
      ImageButton buttonDb = ViewBindings.findChildViewById(rootView, id);
      if (buttonDb == null) {
        break missingId;
      }

      id = R.id.button_protocol;
      ImageButton buttonProtocol = ViewBindings.findChildViewById(rootView, id);
      if (buttonProtocol == null) {
        break missingId;
      }

      id = R.id.buttons_row;
      LinearLayout buttonsRow = ViewBindings.findChildViewById(rootView, id);
      if (buttonsRow == null) {
        break missingId;
      }

      id = R.id.measurements_top_panel_title;
      TextView measurementsTopPanelTitle = ViewBindings.findChildViewById(rootView, id);
      if (measurementsTopPanelTitle == null) {
        break missingId;
      }

      id = R.id.menu_credits;
      FrameLayout menuCredits = ViewBindings.findChildViewById(rootView, id);
      if (menuCredits == null) {
        break missingId;
      }

      id = R.id.menu_credits_info;
      WebView menuCreditsInfo = ViewBindings.findChildViewById(rootView, id);
      if (menuCreditsInfo == null) {
        break missingId;
      }

      id = R.id.panel_item_schema;
      FrameLayout panelItemSchema = ViewBindings.findChildViewById(rootView, id);
      if (panelItemSchema == null) {
        break missingId;
      }

      id = R.id.panel_item_schema_image;
      ImageView panelItemSchemaImage = ViewBindings.findChildViewById(rootView, id);
      if (panelItemSchemaImage == null) {
        break missingId;
      }

      id = R.id.panel_measurements;
      RelativeLayout panelMeasurements = ViewBindings.findChildViewById(rootView, id);
      if (panelMeasurements == null) {
        break missingId;
      }

      id = R.id.separator_line;
      ImageView separatorLine = ViewBindings.findChildViewById(rootView, id);
      if (separatorLine == null) {
        break missingId;
      }

      id = R.id.separator_line_v;
      ImageView separatorLineV = ViewBindings.findChildViewById(rootView, id);
      if (separatorLineV == null) {
        break missingId;
      }

      id = R.id.setup_text_camera;
      TextView setupTextCamera = ViewBindings.findChildViewById(rootView, id);
      if (setupTextCamera == null) {
        break missingId;
      }

      id = R.id.setup_text_clean;
      TextView setupTextClean = ViewBindings.findChildViewById(rootView, id);
      if (setupTextClean == null) {
        break missingId;
      }

      id = R.id.setup_text_db;
      TextView setupTextDb = ViewBindings.findChildViewById(rootView, id);
      if (setupTextDb == null) {
        break missingId;
      }

      id = R.id.setup_text_protocol;
      TextView setupTextProtocol = ViewBindings.findChildViewById(rootView, id);
      if (setupTextProtocol == null) {
        break missingId;
      }

      id = R.id.text_row;
      LinearLayout textRow = ViewBindings.findChildViewById(rootView, id);
      if (textRow == null) {
        break missingId;
      }

      id = R.id.title_app;
      ImageButton titleApp = ViewBindings.findChildViewById(rootView, id);
      if (titleApp == null) {
        break missingId;
      }

      id = R.id.title_info;
      TextView titleInfo = ViewBindings.findChildViewById(rootView, id);
      if (titleInfo == null) {
        break missingId;
      }

      // The root cast runs only after all twenty lookups succeeded; a non-RelativeLayout root then
      // fails with ClassCastException.
      return new ActivityMemoryBinding((RelativeLayout) rootView, buttonCamera, buttonClean,
          buttonDb, buttonProtocol, buttonsRow, measurementsTopPanelTitle, menuCredits,
          menuCreditsInfo, panelItemSchema, panelItemSchemaImage, panelMeasurements, separatorLine,
          separatorLineV, setupTextCamera, setupTextClean, setupTextDb, setupTextProtocol, textRow,
          titleApp, titleInfo);
    }
    // Only reached through a break. Example: a missing title_info leaves id equal to
    // R.id.title_info, so the message ends with its full name, of the form package:id/title_info.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
