/*
 * Binds the activity_measurement_menu layout to typed view references. inflate builds the view
 * tree from the layout resource, may add it to a parent, and passes it to bind. bind looks up each
 * required child by id and stores it in a final public field. Callers use getRoot() as the screen
 * content and reach the buttons, text views, WebView and image panels through the fields instead
 * of repeated findViewById calls. bind fails fast with a NullPointerException naming the first id
 * it cannot find, so a binding object exists only when every listed view is present.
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
 * Instances come only from bind, because the constructor is private. All fields are final, so a
 * binding keeps pointing at the views of the one tree it was created from.
 */
public final class ActivityMeasurementMenuBinding implements ViewBinding {
  /**
   * Top of the inflated tree. bind casts the passed view to RelativeLayout, so the layout's root
   * element must be that type.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton buttonAppliances;

  @NonNull
  public final ImageButton buttonCustomers;

  @NonNull
  public final ImageButton buttonPlay;

  @NonNull
  public final ImageButton buttonSingle;

  @NonNull
  public final LinearLayout buttonsRow;

  @NonNull
  public final TextView measurementsTopPanelTitle;

  @NonNull
  public final FrameLayout menuCredits;

  @NonNull
  public final WebView menuCreditsInfo;

  @NonNull
  public final FrameLayout panelItemSchema;

  @NonNull
  public final ImageView panelItemSchemaImage;

  @NonNull
  public final ImageView separatorLine;

  @NonNull
  public final ImageView separatorLineV;

  @NonNull
  public final TextView setupTextCustomer;

  @NonNull
  public final TextView setupTextIdn;

  @NonNull
  public final TextView setupTextSingle;

  @NonNull
  public final TextView setupTextTest;

  @NonNull
  public final LinearLayout textRow;

  @NonNull
  public final ImageButton titleApp;

  @NonNull
  public final TextView titleInfo;

  /**
   * Only stores views that bind has already checked for null; it does no lookups or validation of
   * its own.
   */
  private ActivityMeasurementMenuBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton buttonAppliances, @NonNull ImageButton buttonCustomers,
      @NonNull ImageButton buttonPlay, @NonNull ImageButton buttonSingle,
      @NonNull LinearLayout buttonsRow, @NonNull TextView measurementsTopPanelTitle,
      @NonNull FrameLayout menuCredits, @NonNull WebView menuCreditsInfo,
      @NonNull FrameLayout panelItemSchema, @NonNull ImageView panelItemSchemaImage,
      @NonNull ImageView separatorLine, @NonNull ImageView separatorLineV,
      @NonNull TextView setupTextCustomer, @NonNull TextView setupTextIdn,
      @NonNull TextView setupTextSingle, @NonNull TextView setupTextTest,
      @NonNull LinearLayout textRow, @NonNull ImageButton titleApp, @NonNull TextView titleInfo) {
    this.rootView = rootView;
    this.buttonAppliances = buttonAppliances;
    this.buttonCustomers = buttonCustomers;
    this.buttonPlay = buttonPlay;
    this.buttonSingle = buttonSingle;
    this.buttonsRow = buttonsRow;
    this.measurementsTopPanelTitle = measurementsTopPanelTitle;
    this.menuCredits = menuCredits;
    this.menuCreditsInfo = menuCreditsInfo;
    this.panelItemSchema = panelItemSchema;
    this.panelItemSchemaImage = panelItemSchemaImage;
    this.separatorLine = separatorLine;
    this.separatorLineV = separatorLineV;
    this.setupTextCustomer = setupTextCustomer;
    this.setupTextIdn = setupTextIdn;
    this.setupTextSingle = setupTextSingle;
    this.setupTextTest = setupTextTest;
    this.textRow = textRow;
    this.titleApp = titleApp;
    this.titleInfo = titleInfo;
  }

  /**
   * Returns the stored root, so the tree that is shown or added to a parent is the same one the
   * fields point into.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Overload with no parent: the root's parent-dependent layout attributes are not applied, and
   * the caller must add getRoot() somewhere itself.
   */
  @NonNull
  public static ActivityMeasurementMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMeasurementMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach forced to false lets the inflater build the root's layout
    // parameters from the parent. Attaching is left to the explicit step below, so bind always
    // receives the layout's root rather than the parent.
    View root = inflater.inflate(R.layout.activity_measurement_menu, parent, false);
    // attachToParent needs a non-null parent. The one-argument overload passes false, so addView
    // is never reached from there.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Validates and wraps a view tree that already exists; it performs no inflation.
   */
  @NonNull
  public static ActivityMeasurementMenuBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block, leaving its id for the error message.
    int id;
    // Lookups run in a fixed order and stop at the first absent id. For example, if both
    // button_play and title_info are missing, only button_play is reported. Each search goes
    // through ViewBindings.findChildViewById, which looks among the root's descendants.
    missingId: {
      id = R.id.button_appliances;
      // The generic lookup casts its result to the declared type. A view with this id but of
      // another class therefore throws ClassCastException here instead of taking the missing-view
      // path.
      ImageButton buttonAppliances = ViewBindings.findChildViewById(rootView, id);
      if (buttonAppliances == null) {
        break missingId;
      }

      id = R.id.button_customers;
      ImageButton buttonCustomers = ViewBindings.findChildViewById(rootView, id);
      if (buttonCustomers == null) {
        break missingId;
      }

      id = R.id.button_play;
      ImageButton buttonPlay = ViewBindings.findChildViewById(rootView, id);
      if (buttonPlay == null) {
        break missingId;
      }

      id = R.id.button_single;
      ImageButton buttonSingle = ViewBindings.findChildViewById(rootView, id);
      if (buttonSingle == null) {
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

      id = R.id.setup_text_customer;
      TextView setupTextCustomer = ViewBindings.findChildViewById(rootView, id);
      if (setupTextCustomer == null) {
        break missingId;
      }

      id = R.id.setup_text_idn;
      TextView setupTextIdn = ViewBindings.findChildViewById(rootView, id);
      if (setupTextIdn == null) {
        break missingId;
      }

      id = R.id.setup_text_single;
      TextView setupTextSingle = ViewBindings.findChildViewById(rootView, id);
      if (setupTextSingle == null) {
        break missingId;
      }

      id = R.id.setup_text_test;
      TextView setupTextTest = ViewBindings.findChildViewById(rootView, id);
      if (setupTextTest == null) {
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

      // Reached only when all nineteen lookups succeeded.
      return new ActivityMeasurementMenuBinding((RelativeLayout) rootView, buttonAppliances,
          buttonCustomers, buttonPlay, buttonSingle, buttonsRow, measurementsTopPanelTitle,
          menuCredits, menuCreditsInfo, panelItemSchema, panelItemSchemaImage, separatorLine,
          separatorLineV, setupTextCustomer, setupTextIdn, setupTextSingle, setupTextTest, textRow,
          titleApp, titleInfo);
    }
    // Runs only after a break. getResourceName turns the numeric id into package:type/entry form,
    // such as de.quavinex.bluetooth1st:id/menu_credits_info, so the message names the layout id
    // instead of a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
