/*
 * Gives typed access to the views of the activity_database layout under a RelativeLayout root:
 * eight image buttons, eight text views, five linear layouts, two image views, a frame layout, a
 * WebView and a nested RelativeLayout. The inflate overloads inflate the layout and hand its root
 * to bind, which searches for all 26 child views by id in the order of the fields. Binding
 * succeeds only if every one is found. The first miss ends the search and throws an exception
 * carrying that id's resource name, so callers never receive a partly filled binding.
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

public final class ActivityDatabaseBinding implements ViewBinding {
  /**
   * Returned by getRoot and kept private. Unlike topPart it is not searched for, only cast in
   * bind, so a layout whose top view is not a RelativeLayout fails with ClassCastException.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * All public fields are final and set once by the constructor. Because bind rejects any null
   * lookup, each one holds a view from the inflated tree for the binding's whole life.
   */
  @NonNull
  public final ImageButton buttonExport;

  @NonNull
  public final ImageButton buttonImport;

  @NonNull
  public final ImageButton buttonIzytroniqExport;

  @NonNull
  public final ImageButton buttonIzytroniqImport;

  @NonNull
  public final ImageButton buttonReset;

  @NonNull
  public final ImageButton buttonSync;

  @NonNull
  public final ImageButton buttonXlsExport;

  @NonNull
  public final LinearLayout buttonsRow1;

  @NonNull
  public final LinearLayout buttonsRow2;

  @NonNull
  public final TextView measurementsTopPanelTitle;

  @NonNull
  public final FrameLayout menuCredits;

  /**
   * Looked up like the others. Since bind requires it, removing or renaming menu_credits_info in
   * the layout makes every bind of this layout throw.
   */
  @NonNull
  public final WebView menuCreditsInfo;

  @NonNull
  public final LinearLayout panelSetupInfo;

  @NonNull
  public final ImageView separatorLine;

  @NonNull
  public final ImageView separatorLineV;

  @NonNull
  public final TextView setupTextExport;

  @NonNull
  public final TextView setupTextImport;

  @NonNull
  public final TextView setupTextIzytroniqExport;

  @NonNull
  public final TextView setupTextIzytroniqImport;

  @NonNull
  public final TextView setupTextReset;

  @NonNull
  public final TextView setupTextSync;

  @NonNull
  public final TextView setupTextXlsExport;

  @NonNull
  public final LinearLayout textRow1;

  @NonNull
  public final LinearLayout textRow2;

  @NonNull
  public final ImageButton titleApp;

  /**
   * Searched for by id among the root's children like every other field, so it must exist in the
   * layout independently of the root.
   */
  @NonNull
  public final RelativeLayout topPart;

  /**
   * Private and reached only from bind. Its 26 view parameters after rootView are positional and
   * several share a type, so bind must pass them in exactly this order or views would silently
   * land in the wrong fields.
   */
  private ActivityDatabaseBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton buttonExport, @NonNull ImageButton buttonImport,
      @NonNull ImageButton buttonIzytroniqExport, @NonNull ImageButton buttonIzytroniqImport,
      @NonNull ImageButton buttonReset, @NonNull ImageButton buttonSync,
      @NonNull ImageButton buttonXlsExport, @NonNull LinearLayout buttonsRow1,
      @NonNull LinearLayout buttonsRow2, @NonNull TextView measurementsTopPanelTitle,
      @NonNull FrameLayout menuCredits, @NonNull WebView menuCreditsInfo,
      @NonNull LinearLayout panelSetupInfo, @NonNull ImageView separatorLine,
      @NonNull ImageView separatorLineV, @NonNull TextView setupTextExport,
      @NonNull TextView setupTextImport, @NonNull TextView setupTextIzytroniqExport,
      @NonNull TextView setupTextIzytroniqImport, @NonNull TextView setupTextReset,
      @NonNull TextView setupTextSync, @NonNull TextView setupTextXlsExport,
      @NonNull LinearLayout textRow1, @NonNull LinearLayout textRow2,
      @NonNull ImageButton titleApp, @NonNull RelativeLayout topPart) {
    this.rootView = rootView;
    this.buttonExport = buttonExport;
    this.buttonImport = buttonImport;
    this.buttonIzytroniqExport = buttonIzytroniqExport;
    this.buttonIzytroniqImport = buttonIzytroniqImport;
    this.buttonReset = buttonReset;
    this.buttonSync = buttonSync;
    this.buttonXlsExport = buttonXlsExport;
    this.buttonsRow1 = buttonsRow1;
    this.buttonsRow2 = buttonsRow2;
    this.measurementsTopPanelTitle = measurementsTopPanelTitle;
    this.menuCredits = menuCredits;
    this.menuCreditsInfo = menuCreditsInfo;
    this.panelSetupInfo = panelSetupInfo;
    this.separatorLine = separatorLine;
    this.separatorLineV = separatorLineV;
    this.setupTextExport = setupTextExport;
    this.setupTextImport = setupTextImport;
    this.setupTextIzytroniqExport = setupTextIzytroniqExport;
    this.setupTextIzytroniqImport = setupTextIzytroniqImport;
    this.setupTextReset = setupTextReset;
    this.setupTextSync = setupTextSync;
    this.setupTextXlsExport = setupTextXlsExport;
    this.textRow1 = textRow1;
    this.textRow2 = textRow2;
    this.titleApp = titleApp;
    this.topPart = topPart;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDatabaseBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as calling the three-argument form with no parent and no attaching; the inflated root
    // then gets no layout parameters from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDatabaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attach flag is never passed to the inflater, so a given parent only supplies layout
    // parameters. Attaching happens below and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_database, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attaching, so if a view is missing the exception is thrown with the root
    // already added to parent.
    return bind(root);
  }

  @NonNull
  public static ActivityDatabaseBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A labeled block replaces nested ifs. Every lookup first writes its id, and any null result
    // breaks out with id still naming that view, skipping all later lookups and the constructor
    // call.
    missingId: {
      id = R.id.button_export;
      ImageButton buttonExport = ViewBindings.findChildViewById(rootView, id);
      if (buttonExport == null) {
        break missingId;
      }

      id = R.id.button_import;
      ImageButton buttonImport = ViewBindings.findChildViewById(rootView, id);
      if (buttonImport == null) {
        break missingId;
      }

      id = R.id.button_izytroniq_export;
      ImageButton buttonIzytroniqExport = ViewBindings.findChildViewById(rootView, id);
      if (buttonIzytroniqExport == null) {
        break missingId;
      }

      id = R.id.button_izytroniq_import;
      ImageButton buttonIzytroniqImport = ViewBindings.findChildViewById(rootView, id);
      if (buttonIzytroniqImport == null) {
        break missingId;
      }

      id = R.id.button_reset;
      ImageButton buttonReset = ViewBindings.findChildViewById(rootView, id);
      if (buttonReset == null) {
        break missingId;
      }

      id = R.id.button_sync;
      ImageButton buttonSync = ViewBindings.findChildViewById(rootView, id);
      if (buttonSync == null) {
        break missingId;
      }

      // Worked case: if the six buttons above are found but button_xls_export is not, id stays
      // R.id.button_xls_export. The remaining 19 lookups never run, and the exception names that
      // id.
      id = R.id.button_xls_export;
      ImageButton buttonXlsExport = ViewBindings.findChildViewById(rootView, id);
      if (buttonXlsExport == null) {
        break missingId;
      }

      id = R.id.buttons_row1;
      LinearLayout buttonsRow1 = ViewBindings.findChildViewById(rootView, id);
      if (buttonsRow1 == null) {
        break missingId;
      }

      id = R.id.buttons_row2;
      LinearLayout buttonsRow2 = ViewBindings.findChildViewById(rootView, id);
      if (buttonsRow2 == null) {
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

      // menuCreditsInfo must be a WebView in the layout. findChildViewById's generic result is
      // assigned here, so a view of another type with this id fails with ClassCastException rather
      // than the missing-view exception.
      id = R.id.menu_credits_info;
      WebView menuCreditsInfo = ViewBindings.findChildViewById(rootView, id);
      if (menuCreditsInfo == null) {
        break missingId;
      }

      id = R.id.panel_setup_info;
      LinearLayout panelSetupInfo = ViewBindings.findChildViewById(rootView, id);
      if (panelSetupInfo == null) {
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

      id = R.id.setup_text_export;
      TextView setupTextExport = ViewBindings.findChildViewById(rootView, id);
      if (setupTextExport == null) {
        break missingId;
      }

      id = R.id.setup_text_import;
      TextView setupTextImport = ViewBindings.findChildViewById(rootView, id);
      if (setupTextImport == null) {
        break missingId;
      }

      id = R.id.setup_text_izytroniq_export;
      TextView setupTextIzytroniqExport = ViewBindings.findChildViewById(rootView, id);
      if (setupTextIzytroniqExport == null) {
        break missingId;
      }

      id = R.id.setup_text_izytroniq_import;
      TextView setupTextIzytroniqImport = ViewBindings.findChildViewById(rootView, id);
      if (setupTextIzytroniqImport == null) {
        break missingId;
      }

      id = R.id.setup_text_reset;
      TextView setupTextReset = ViewBindings.findChildViewById(rootView, id);
      if (setupTextReset == null) {
        break missingId;
      }

      id = R.id.setup_text_sync;
      TextView setupTextSync = ViewBindings.findChildViewById(rootView, id);
      if (setupTextSync == null) {
        break missingId;
      }

      id = R.id.setup_text_xls_export;
      TextView setupTextXlsExport = ViewBindings.findChildViewById(rootView, id);
      if (setupTextXlsExport == null) {
        break missingId;
      }

      id = R.id.text_row1;
      LinearLayout textRow1 = ViewBindings.findChildViewById(rootView, id);
      if (textRow1 == null) {
        break missingId;
      }

      id = R.id.text_row2;
      LinearLayout textRow2 = ViewBindings.findChildViewById(rootView, id);
      if (textRow2 == null) {
        break missingId;
      }

      id = R.id.title_app;
      ImageButton titleApp = ViewBindings.findChildViewById(rootView, id);
      if (titleApp == null) {
        break missingId;
      }

      id = R.id.top_part;
      RelativeLayout topPart = ViewBindings.findChildViewById(rootView, id);
      if (topPart == null) {
        break missingId;
      }

      // Reached only when all 26 lookups succeeded; the arguments follow the constructor's
      // parameter order.
      return new ActivityDatabaseBinding((RelativeLayout) rootView, buttonExport, buttonImport,
          buttonIzytroniqExport, buttonIzytroniqImport, buttonReset, buttonSync, buttonXlsExport,
          buttonsRow1, buttonsRow2, measurementsTopPanelTitle, menuCredits, menuCreditsInfo,
          panelSetupInfo, separatorLine, separatorLineV, setupTextExport, setupTextImport,
          setupTextIzytroniqExport, setupTextIzytroniqImport, setupTextReset, setupTextSync,
          setupTextXlsExport, textRow1, textRow2, titleApp, topPart);
    }
    // Runs only after a break. getResourceName maps the numeric id kept in id to its resource
    // name, and the NullPointerException reports which required view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
