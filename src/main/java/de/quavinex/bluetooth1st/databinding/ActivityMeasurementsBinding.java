/*
 * Wraps the activity_measurements layout so callers get typed references to its views instead of
 * looking each one up by ID. Both inflate overloads end in bind, and a caller holding an already
 * inflated root can call bind directly. bind finds every required child and only then calls the
 * private constructor, which stores each view once in a final field. If any required view is
 * absent, no binding is returned; a NullPointerException naming the missing resource ID is thrown
 * instead.
 */
package de.quavinex.bluetooth1st.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quavinex.bluetooth1st.R;

import pl.droidsonroids.gif.GifImageView;

/**
 * Implements ViewBinding so generic code can reach the root through getRoot; the twenty public
 * fields are the views this screen's code uses directly.
 */
public final class ActivityMeasurementsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Every public field is non-null, because bind reaches the constructor only after each lookup
   * has returned a view, so callers need no null checks.
   */
  @NonNull
  public final GifImageView bigGif;

  @NonNull
  public final ImageButton button10a;

  @NonNull
  public final ImageButton button1500v;

  @NonNull
  public final ImageButton buttonCaliberr;

  @NonNull
  public final ImageButton buttonCamera;

  @NonNull
  public final ImageButton buttonDeltap;

  @NonNull
  public final ImageButton buttonDemo;

  @NonNull
  public final ImageButton buttonPe30v;

  @NonNull
  public final ImageButton buttonProtocol;

  @NonNull
  public final ImageButton buttonZange;

  @NonNull
  public final LinearLayout frameDeltap;

  @NonNull
  public final ListView measurementsResultList;

  @NonNull
  public final FrameLayout panelInfo;

  @NonNull
  public final FrameLayout panelItemSchema;

  @NonNull
  public final GifImageView panelItemSchemaImage;

  @NonNull
  public final FrameLayout panelList;

  @NonNull
  public final FrameLayout panelMeasurements;

  @NonNull
  public final FrameLayout resultsPanelBig;

  @NonNull
  public final ImageView separatorLine;

  @NonNull
  public final TextView valueDeltap;

  /**
   * Private so instances come only from bind. The parameter order must match the call in bind:
   * many parameters share the ImageButton type, so a swap would still compile.
   */
  private ActivityMeasurementsBinding(@NonNull RelativeLayout rootView, @NonNull GifImageView bigGif,
      @NonNull ImageButton button10a, @NonNull ImageButton button1500v,
      @NonNull ImageButton buttonCaliberr, @NonNull ImageButton buttonCamera,
      @NonNull ImageButton buttonDeltap, @NonNull ImageButton buttonDemo,
      @NonNull ImageButton buttonPe30v, @NonNull ImageButton buttonProtocol,
      @NonNull ImageButton buttonZange, @NonNull LinearLayout frameDeltap,
      @NonNull ListView measurementsResultList, @NonNull FrameLayout panelInfo,
      @NonNull FrameLayout panelItemSchema, @NonNull GifImageView panelItemSchemaImage,
      @NonNull FrameLayout panelList, @NonNull FrameLayout panelMeasurements,
      @NonNull FrameLayout resultsPanelBig, @NonNull ImageView separatorLine,
      @NonNull TextView valueDeltap) {
    this.rootView = rootView;
    this.bigGif = bigGif;
    this.button10a = button10a;
    this.button1500v = button1500v;
    this.buttonCaliberr = buttonCaliberr;
    this.buttonCamera = buttonCamera;
    this.buttonDeltap = buttonDeltap;
    this.buttonDemo = buttonDemo;
    this.buttonPe30v = buttonPe30v;
    this.buttonProtocol = buttonProtocol;
    this.buttonZange = buttonZange;
    this.frameDeltap = frameDeltap;
    this.measurementsResultList = measurementsResultList;
    this.panelInfo = panelInfo;
    this.panelItemSchema = panelItemSchema;
    this.panelItemSchemaImage = panelItemSchemaImage;
    this.panelList = panelList;
    this.panelMeasurements = panelMeasurements;
    this.resultsPanelBig = resultsPanelBig;
    this.separatorLine = separatorLine;
    this.valueDeltap = valueDeltap;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMeasurementsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater does not resolve the root's layout parameters against any
    // container, and the view is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMeasurementsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. Passing parent still lets the inflater build the root's
    // layout parameters, and the manual addView below keeps the returned view the layout's own
    // root, which bind needs, rather than the parent.
    View root = inflater.inflate(R.layout.activity_measurements, parent, false);
    // attachToParent true needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMeasurementsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id is set before each lookup so that, after a break, it still holds the ID that was not
      // found; lookups run in this order, so only the first missing view is reported.
      id = R.id.big_gif;
      // The declared local type fixes the cast of the result. A view with this ID but another
      // class throws ClassCastException here rather than taking the break.
      GifImageView bigGif = ViewBindings.findChildViewById(rootView, id);
      if (bigGif == null) {
        break missingId;
      }

      id = R.id.button_10a;
      ImageButton button10a = ViewBindings.findChildViewById(rootView, id);
      if (button10a == null) {
        break missingId;
      }

      id = R.id.button_1500v;
      ImageButton button1500v = ViewBindings.findChildViewById(rootView, id);
      if (button1500v == null) {
        break missingId;
      }

      id = R.id.button_caliberr;
      ImageButton buttonCaliberr = ViewBindings.findChildViewById(rootView, id);
      if (buttonCaliberr == null) {
        break missingId;
      }

      id = R.id.button_camera;
      ImageButton buttonCamera = ViewBindings.findChildViewById(rootView, id);
      if (buttonCamera == null) {
        break missingId;
      }

      id = R.id.button_deltap;
      ImageButton buttonDeltap = ViewBindings.findChildViewById(rootView, id);
      if (buttonDeltap == null) {
        break missingId;
      }

      id = R.id.button_demo;
      ImageButton buttonDemo = ViewBindings.findChildViewById(rootView, id);
      if (buttonDemo == null) {
        break missingId;
      }

      id = R.id.button_pe30v;
      ImageButton buttonPe30v = ViewBindings.findChildViewById(rootView, id);
      if (buttonPe30v == null) {
        break missingId;
      }

      id = R.id.button_protocol;
      ImageButton buttonProtocol = ViewBindings.findChildViewById(rootView, id);
      if (buttonProtocol == null) {
        break missingId;
      }

      id = R.id.button_zange;
      ImageButton buttonZange = ViewBindings.findChildViewById(rootView, id);
      if (buttonZange == null) {
        break missingId;
      }

      id = R.id.frame_deltap;
      LinearLayout frameDeltap = ViewBindings.findChildViewById(rootView, id);
      if (frameDeltap == null) {
        break missingId;
      }

      id = R.id.measurements_result_list;
      ListView measurementsResultList = ViewBindings.findChildViewById(rootView, id);
      if (measurementsResultList == null) {
        break missingId;
      }

      id = R.id.panel_info;
      FrameLayout panelInfo = ViewBindings.findChildViewById(rootView, id);
      if (panelInfo == null) {
        break missingId;
      }

      id = R.id.panel_item_schema;
      FrameLayout panelItemSchema = ViewBindings.findChildViewById(rootView, id);
      if (panelItemSchema == null) {
        break missingId;
      }

      id = R.id.panel_item_schema_image;
      GifImageView panelItemSchemaImage = ViewBindings.findChildViewById(rootView, id);
      if (panelItemSchemaImage == null) {
        break missingId;
      }

      id = R.id.panel_list;
      FrameLayout panelList = ViewBindings.findChildViewById(rootView, id);
      if (panelList == null) {
        break missingId;
      }

      id = R.id.panel_measurements;
      FrameLayout panelMeasurements = ViewBindings.findChildViewById(rootView, id);
      if (panelMeasurements == null) {
        break missingId;
      }

      id = R.id.results_panel_big;
      FrameLayout resultsPanelBig = ViewBindings.findChildViewById(rootView, id);
      if (resultsPanelBig == null) {
        break missingId;
      }

      id = R.id.separator_line;
      ImageView separatorLine = ViewBindings.findChildViewById(rootView, id);
      if (separatorLine == null) {
        break missingId;
      }

      id = R.id.value_deltap;
      TextView valueDeltap = ViewBindings.findChildViewById(rootView, id);
      if (valueDeltap == null) {
        break missingId;
      }

      // The root is cast only after all children were found; a root that is not a RelativeLayout
      // throws ClassCastException instead of the missing-view error.
      return new ActivityMeasurementsBinding((RelativeLayout) rootView, bigGif, button10a,
          button1500v, buttonCaliberr, buttonCamera, buttonDeltap, buttonDemo, buttonPe30v,
          buttonProtocol, buttonZange, frameDeltap, measurementsResultList, panelInfo,
          panelItemSchema, panelItemSchemaImage, panelList, panelMeasurements, resultsPanelBig,
          separatorLine, valueDeltap);
    }
    // Example: if button_10a is absent, id still equals R.id.button_10a, and getResourceName gives
    // a name of the form package:id/button_10a that is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
