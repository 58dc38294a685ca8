/*
 * Turns the start-menu layout into one object that holds a typed reference to each of its named
 * child views. The `inflate` overloads build the view tree from `R.layout.activity_start_menu` and
 * pass its root to `bind`. `bind` looks up every required child by id, in a fixed order. Only when
 * all are found does it call the private constructor, which stores the root and the children in
 * final fields. If any child is absent, `bind` throws at the first missing id, and `getRoot` later
 * hands back the root so it can be shown.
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
 * Each instance comes only from `bind`, because the constructor is private, and its fields never
 * change after construction. A binding therefore always reflects the one view tree it was built
 * from.
 */
public final class ActivityStartMenuBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton buttonHelp;

  @NonNull
  public final ImageButton buttonManual;

  @NonNull
  public final ImageButton buttonMemory;

  @NonNull
  public final ImageButton buttonPlay;

  @NonNull
  public final ImageButton buttonSetup;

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
  public final TextView startmenuTextHelp;

  @NonNull
  public final TextView startmenuTextManual;

  @NonNull
  public final TextView startmenuTextMemory;

  @NonNull
  public final TextView startmenuTextSetup;

  @NonNull
  public final TextView startmenuTextTest;

  @NonNull
  public final LinearLayout textRow;

  @NonNull
  public final ImageButton titleApp;

  @NonNull
  public final TextView titleInfo;

  private ActivityStartMenuBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton buttonHelp, @NonNull ImageButton buttonManual,
      @NonNull ImageButton buttonMemory, @NonNull ImageButton buttonPlay,
      @NonNull ImageButton buttonSetup, @NonNull LinearLayout buttonsRow,
      @NonNull TextView measurementsTopPanelTitle, @NonNull FrameLayout menuCredits,
      @NonNull WebView menuCreditsInfo, @NonNull FrameLayout panelItemSchema,
      @NonNull ImageView panelItemSchemaImage, @NonNull ImageView separatorLine,
      @NonNull ImageView separatorLineV, @NonNull TextView startmenuTextHelp,
      @NonNull TextView startmenuTextManual, @NonNull TextView startmenuTextMemory,
      @NonNull TextView startmenuTextSetup, @NonNull TextView startmenuTextTest,
      @NonNull LinearLayout textRow, @NonNull ImageButton titleApp, @NonNull TextView titleInfo) {
    this.rootView = rootView;
    this.buttonHelp = buttonHelp;
    this.buttonManual = buttonManual;
    this.buttonMemory = buttonMemory;
    this.buttonPlay = buttonPlay;
    this.buttonSetup = buttonSetup;
    this.buttonsRow = buttonsRow;
    this.measurementsTopPanelTitle = measurementsTopPanelTitle;
    this.menuCredits = menuCredits;
    this.menuCreditsInfo = menuCreditsInfo;
    this.panelItemSchema = panelItemSchema;
    this.panelItemSchemaImage = panelItemSchemaImage;
    this.separatorLine = separatorLine;
    this.separatorLineV = separatorLineV;
    this.startmenuTextHelp = startmenuTextHelp;
    this.startmenuTextManual = startmenuTextManual;
    this.startmenuTextMemory = startmenuTextMemory;
    this.startmenuTextSetup = startmenuTextSetup;
    this.startmenuTextTest = startmenuTextTest;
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
  public static ActivityStartMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityStartMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing `parent` with `false` lets the inflater create `LayoutParams` suited to the parent
    // without attaching the view. Had `true` been passed, the inflater would return the parent
    // rather than the layout root, and `bind` would search the wrong view.
    View root = inflater.inflate(R.layout.activity_start_menu, parent, false);
    if (attachToParent) {
      // A `true` flag with a null parent throws `NullPointerException` here. The view is added
      // only after inflation finishes.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityStartMenuBinding bind(@NonNull View rootView) {
    // Always holds the id of the lookup in progress. After a `break` it names exactly the view
    // that was not found.
    int id;
    // Every failed lookup breaks out of this labeled block, skipping the constructor call and
    // falling through to the exception below. Lookups run in the order listed, so when several
    // views are missing, only the first one in this sequence is reported.
    missingId: {
      id = R.id.button_help;
      // Searches the descendants of `rootView` for the id and returns null when none has it. A
      // null result is treated as fatal, not optional.
      ImageButton buttonHelp = ViewBindings.findChildViewById(rootView, id);
      if (buttonHelp == null) {
        break missingId;
      }

      id = R.id.button_manual;
      ImageButton buttonManual = ViewBindings.findChildViewById(rootView, id);
      if (buttonManual == null) {
        break missingId;
      }

      id = R.id.button_memory;
      ImageButton buttonMemory = ViewBindings.findChildViewById(rootView, id);
      if (buttonMemory == null) {
        break missingId;
      }

      id = R.id.button_play;
      ImageButton buttonPlay = ViewBindings.findChildViewById(rootView, id);
      if (buttonPlay == null) {
        break missingId;
      }

      id = R.id.button_setup;
      ImageButton buttonSetup = ViewBindings.findChildViewById(rootView, id);
      if (buttonSetup == null) {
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

      id = R.id.startmenu_text_help;
      TextView startmenuTextHelp = ViewBindings.findChildViewById(rootView, id);
      if (startmenuTextHelp == null) {
        break missingId;
      }

      id = R.id.startmenu_text_manual;
      TextView startmenuTextManual = ViewBindings.findChildViewById(rootView, id);
      if (startmenuTextManual == null) {
        break missingId;
      }

      id = R.id.startmenu_text_memory;
      TextView startmenuTextMemory = ViewBindings.findChildViewById(rootView, id);
      if (startmenuTextMemory == null) {
        break missingId;
      }

      id = R.id.startmenu_text_setup;
      TextView startmenuTextSetup = ViewBindings.findChildViewById(rootView, id);
      if (startmenuTextSetup == null) {
        break missingId;
      }

      id = R.id.startmenu_text_test;
      TextView startmenuTextTest = ViewBindings.findChildViewById(rootView, id);
      if (startmenuTextTest == null) {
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

      // Reached only when all 21 children were found. The cast throws `ClassCastException` if the
      // layout's root is not a `RelativeLayout`.
      return new ActivityStartMenuBinding((RelativeLayout) rootView, buttonHelp, buttonManual,
          buttonMemory, buttonPlay, buttonSetup, buttonsRow, measurementsTopPanelTitle, menuCredits,
          menuCreditsInfo, panelItemSchema, panelItemSchemaImage, separatorLine, separatorLineV,
          startmenuTextHelp, startmenuTextManual, startmenuTextMemory, startmenuTextSetup,
          startmenuTextTest, textRow, titleApp, titleInfo);
    }
    // Turns the numeric id into its full resource name for the message. For example, if
    // `button_manual` were absent, the text would end with
    // `de.quavinex.bluetooth1st:id/button_manual`.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
