/*
 * Turns the activity_setup layout into typed references to its setup buttons, their captions, the
 * row containers and the header views. Control enters either through an inflate overload, which
 * builds the view tree from the layout resource and passes its root on, or straight through bind
 * when a tree already exists. bind resolves every required id under the root in a fixed order and
 * calls the private constructor only when all of them were found. The references are then kept in
 * final fields, and the root stays reachable through getRoot.
 */
package de.quavinex.bluetooth1st.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public final class ActivitySetupBinding implements ViewBinding {
  /**
   * Root of the inflated tree, reachable only through getRoot. bind casts the view it receives to
   * RelativeLayout, so a root of any other class fails there with ClassCastException.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Each of the sixteen ImageButton fields has a TextView field named setupText plus the same
   * suffix, for example buttonAblauf and setupTextAblauf. Keep both lists and both lookup
   * sequences in bind in step when adding or removing an entry.
   */
  @NonNull
  public final ImageButton buttonAblauf;

  @NonNull
  public final ImageButton buttonAnwender;

  @NonNull
  public final ImageButton buttonAutopdf;

  @NonNull
  public final ImageButton buttonBluetooth;

  @NonNull
  public final ImageButton buttonCalibrpe;

  @NonNull
  public final ImageButton buttonDebug;

  @NonNull
  public final ImageButton buttonDevkey;

  @NonNull
  public final ImageButton buttonEupGrid;

  @NonNull
  public final ImageButton buttonIdopt;

  @NonNull
  public final ImageButton buttonJson;

  @NonNull
  public final ImageButton buttonLang;

  @NonNull
  public final ImageButton buttonLogin;

  @NonNull
  public final ImageButton buttonOrient;

  @NonNull
  public final ImageButton buttonPolarity;

  @NonNull
  public final ImageButton buttonRegister;

  @NonNull
  public final ImageButton buttonUser;

  /**
   * buttonsRow1 to buttonsRow3 and textRow1 to textRow3 are container views. bind requires them
   * just like the buttons and captions, so a layout that drops a row fails to bind.
   */
  @NonNull
  public final LinearLayout buttonsRow1;

  @NonNull
  public final LinearLayout buttonsRow2;

  @NonNull
  public final LinearLayout buttonsRow3;

  @NonNull
  public final TextView measurementsTopPanelTitle;

  @NonNull
  public final LinearLayout panelSetupInfo;

  @NonNull
  public final ImageView separatorLine;

  @NonNull
  public final TextView setupInfo;

  @NonNull
  public final TextView setupTextAblauf;

  @NonNull
  public final TextView setupTextAnwender;

  @NonNull
  public final TextView setupTextAutopdf;

  @NonNull
  public final TextView setupTextBluetooth;

  @NonNull
  public final TextView setupTextCalibrpe;

  @NonNull
  public final TextView setupTextDebug;

  @NonNull
  public final TextView setupTextDevkey;

  @NonNull
  public final TextView setupTextEupGrid;

  @NonNull
  public final TextView setupTextIdopt;

  @NonNull
  public final TextView setupTextJson;

  @NonNull
  public final TextView setupTextLang;

  @NonNull
  public final TextView setupTextLogin;

  @NonNull
  public final TextView setupTextOrient;

  @NonNull
  public final TextView setupTextPolarity;

  @NonNull
  public final TextView setupTextRegister;

  @NonNull
  public final TextView setupTextUser;

  @NonNull
  public final LinearLayout textRow1;

  @NonNull
  public final LinearLayout textRow2;

  @NonNull
  public final LinearLayout textRow3;

  /**
   * Last required view resolved by bind. Its lookup is the final check before the constructor
   * runs.
   */
  @NonNull
  public final RelativeLayout topPart;

  private ActivitySetupBinding(@NonNull RelativeLayout rootView, @NonNull ImageButton buttonAblauf,
      @NonNull ImageButton buttonAnwender, @NonNull ImageButton buttonAutopdf,
      @NonNull ImageButton buttonBluetooth, @NonNull ImageButton buttonCalibrpe,
      @NonNull ImageButton buttonDebug, @NonNull ImageButton buttonDevkey,
      @NonNull ImageButton buttonEupGrid, @NonNull ImageButton buttonIdopt,
      @NonNull ImageButton buttonJson, @NonNull ImageButton buttonLang,
      @NonNull ImageButton buttonLogin, @NonNull ImageButton buttonOrient,
      @NonNull ImageButton buttonPolarity, @NonNull ImageButton buttonRegister,
      @NonNull ImageButton buttonUser, @NonNull LinearLayout buttonsRow1,
      @NonNull LinearLayout buttonsRow2, @NonNull LinearLayout buttonsRow3,
      @NonNull TextView measurementsTopPanelTitle, @NonNull LinearLayout panelSetupInfo,
      @NonNull ImageView separatorLine, @NonNull TextView setupInfo,
      @NonNull TextView setupTextAblauf, @NonNull TextView setupTextAnwender,
      @NonNull TextView setupTextAutopdf, @NonNull TextView setupTextBluetooth,
      @NonNull TextView setupTextCalibrpe, @NonNull TextView setupTextDebug,
      @NonNull TextView setupTextDevkey, @NonNull TextView setupTextEupGrid,
      @NonNull TextView setupTextIdopt, @NonNull TextView setupTextJson,
      @NonNull TextView setupTextLang, @NonNull TextView setupTextLogin,
      @NonNull TextView setupTextOrient, @NonNull TextView setupTextPolarity,
      @NonNull TextView setupTextRegister, @NonNull TextView setupTextUser,
      @NonNull LinearLayout textRow1, @NonNull LinearLayout textRow2,
      @NonNull LinearLayout textRow3, @NonNull RelativeLayout topPart) {
    // Stores references to the live views in the tree. Changes made through these fields, such as
    // setting text or listeners, act directly on what the tree displays.
    this.rootView = rootView;
    this.buttonAblauf = buttonAblauf;
    this.buttonAnwender = buttonAnwender;
    this.buttonAutopdf = buttonAutopdf;
    this.buttonBluetooth = buttonBluetooth;
    this.buttonCalibrpe = buttonCalibrpe;
    this.buttonDebug = buttonDebug;
    this.buttonDevkey = buttonDevkey;
    this.buttonEupGrid = buttonEupGrid;
    this.buttonIdopt = buttonIdopt;
    this.buttonJson = buttonJson;
    this.buttonLang = buttonLang;
    this.buttonLogin = buttonLogin;
    this.buttonOrient = buttonOrient;
    this.buttonPolarity = buttonPolarity;
    this.buttonRegister = buttonRegister;
    this.buttonUser = buttonUser;
    this.buttonsRow1 = buttonsRow1;
    this.buttonsRow2 = buttonsRow2;
    this.buttonsRow3 = buttonsRow3;
    this.measurementsTopPanelTitle = measurementsTopPanelTitle;
    this.panelSetupInfo = panelSetupInfo;
    this.separatorLine = separatorLine;
    this.setupInfo = setupInfo;
    this.setupTextAblauf = setupTextAblauf;
    this.setupTextAnwender = setupTextAnwender;
    this.setupTextAutopdf = setupTextAutopdf;
    this.setupTextBluetooth = setupTextBluetooth;
    this.setupTextCalibrpe = setupTextCalibrpe;
    this.setupTextDebug = setupTextDebug;
    this.setupTextDevkey = setupTextDevkey;
    this.setupTextEupGrid = setupTextEupGrid;
    this.setupTextIdopt = setupTextIdopt;
    this.setupTextJson = setupTextJson;
    this.setupTextLang = setupTextLang;
    this.setupTextLogin = setupTextLogin;
    this.setupTextOrient = setupTextOrient;
    this.setupTextPolarity = setupTextPolarity;
    this.setupTextRegister = setupTextRegister;
    this.setupTextUser = setupTextUser;
    this.textRow1 = textRow1;
    this.textRow2 = textRow2;
    this.textRow3 = textRow3;
    this.topPart = topPart;
  }

  /**
   * Returns the same view that was passed to bind, cast to RelativeLayout. This is how the
   * ViewBinding interface exposes the whole tree.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Convenience overload with no parent and no attaching. With a null parent, LayoutInflater
   * cannot create layout params for the root, so the root's own layout_* attributes are not
   * applied until some container adds it.
   */
  @NonNull
  public static ActivitySetupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySetupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false, even when the caller asked to attach. When attaching with a non-null
    // parent, LayoutInflater returns the parent instead of the layout root, and bind must receive
    // the layout root to find its children and cast it.
    View root = inflater.inflate(R.layout.activity_setup, parent, false);
    if (attachToParent) {
      // Attaching is done by hand so that root still refers to the layout's own root. A call with
      // attachToParent true requires a non-null parent, otherwise this line throws
      // NullPointerException.
      parent.addView(root);
    }
    // Lookup of the required children happens here. A layout variant that is missing any of them
    // therefore fails during inflation rather than later.
    return bind(root);
  }

  /**
   * Precondition: rootView must be a RelativeLayout whose subtree contains all 43 required ids
   * with the expected view classes. On success it returns a new binding. Otherwise it throws and
   * no partial binding is created.
   */
  @NonNull
  public static ActivitySetupBinding bind(@NonNull View rootView) {
    // Look up each required child view; the first missing one ends the lookup with an error.
    int id;
    // Labeled block used as a single exit for failure. Any break skips the return and falls
    // through to the throw below. At that point id still holds the last id assigned, which is the
    // first one that was not found.
    missingId: {
      // The lookup order only decides which missing id is reported. For example, if button_debug
      // and button_user are both absent, the first five buttons resolve, id is R.id.button_debug
      // at the break, and only that name appears in the message.
      id = R.id.button_ablauf;
      // The view class comes from the declared variable type through a generic unchecked cast. A
      // view that has the right id but a different class therefore fails with ClassCastException
      // at this assignment rather than returning null.
      ImageButton buttonAblauf = ViewBindings.findChildViewById(rootView, id);
      if (buttonAblauf == null) {
        break missingId;
      }

      id = R.id.button_anwender;
      ImageButton buttonAnwender = ViewBindings.findChildViewById(rootView, id);
      if (buttonAnwender == null) {
        break missingId;
      }

      id = R.id.button_autopdf;
      ImageButton buttonAutopdf = ViewBindings.findChildViewById(rootView, id);
      if (buttonAutopdf == null) {
        break missingId;
      }

      id = R.id.button_bluetooth;
      ImageButton buttonBluetooth = ViewBindings.findChildViewById(rootView, id);
      if (buttonBluetooth == null) {
        break missingId;
      }

      id = R.id.button_calibrpe;
      ImageButton buttonCalibrpe = ViewBindings.findChildViewById(rootView, id);
      if (buttonCalibrpe == null) {
        break missingId;
      }

      id = R.id.button_debug;
      ImageButton buttonDebug = ViewBindings.findChildViewById(rootView, id);
      if (buttonDebug == null) {
        break missingId;
      }

      id = R.id.button_devkey;
      ImageButton buttonDevkey = ViewBindings.findChildViewById(rootView, id);
      if (buttonDevkey == null) {
        break missingId;
      }

      id = R.id.button_eup_grid;
      ImageButton buttonEupGrid = ViewBindings.findChildViewById(rootView, id);
      if (buttonEupGrid == null) {
        break missingId;
      }

      id = R.id.button_idopt;
      ImageButton buttonIdopt = ViewBindings.findChildViewById(rootView, id);
      if (buttonIdopt == null) {
        break missingId;
      }

      id = R.id.button_json;
      ImageButton buttonJson = ViewBindings.findChildViewById(rootView, id);
      if (buttonJson == null) {
        break missingId;
      }

      id = R.id.button_lang;
      ImageButton buttonLang = ViewBindings.findChildViewById(rootView, id);
      if (buttonLang == null) {
        break missingId;
      }

      id = R.id.button_login;
      ImageButton buttonLogin = ViewBindings.findChildViewById(rootView, id);
      if (buttonLogin == null) {
        break missingId;
      }

      id = R.id.button_orient;
      ImageButton buttonOrient = ViewBindings.findChildViewById(rootView, id);
      if (buttonOrient == null) {
        break missingId;
      }

      id = R.id.button_polarity;
      ImageButton buttonPolarity = ViewBindings.findChildViewById(rootView, id);
      if (buttonPolarity == null) {
        break missingId;
      }

      id = R.id.button_register;
      ImageButton buttonRegister = ViewBindings.findChildViewById(rootView, id);
      if (buttonRegister == null) {
        break missingId;
      }

      id = R.id.button_user;
      ImageButton buttonUser = ViewBindings.findChildViewById(rootView, id);
      if (buttonUser == null) {
        break missingId;
      }

      // Row containers are checked the same way as the leaf views. A missing container aborts the
      // whole bind even if its children could still be found elsewhere in the tree.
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

      id = R.id.buttons_row3;
      LinearLayout buttonsRow3 = ViewBindings.findChildViewById(rootView, id);
      if (buttonsRow3 == null) {
        break missingId;
      }

      // This title view is required like every other entry. Removing it from the layout makes bind
      // throw for measurements_top_panel_title.
      id = R.id.measurements_top_panel_title;
      TextView measurementsTopPanelTitle = ViewBindings.findChildViewById(rootView, id);
      if (measurementsTopPanelTitle == null) {
        break missingId;
      }

      id = R.id.panel_setup_info;
      LinearLayout panelSetupInfo = ViewBindings.findChildViewById(rootView, id);
      if (panelSetupInfo == null) {
        break missingId;
      }

      // The only ImageView among the required views. Replacing it in the layout with a different
      // view class would break the cast at this lookup.
      id = R.id.separator_line;
      ImageView separatorLine = ViewBindings.findChildViewById(rootView, id);
      if (separatorLine == null) {
        break missingId;
      }

      id = R.id.setup_info;
      TextView setupInfo = ViewBindings.findChildViewById(rootView, id);
      if (setupInfo == null) {
        break missingId;
      }

      // The sixteen caption lookups mirror the sixteen button lookups above, in the same suffix
      // order from ablauf to user.
      id = R.id.setup_text_ablauf;
      TextView setupTextAblauf = ViewBindings.findChildViewById(rootView, id);
      if (setupTextAblauf == null) {
        break missingId;
      }

      id = R.id.setup_text_anwender;
      TextView setupTextAnwender = ViewBindings.findChildViewById(rootView, id);
      if (setupTextAnwender == null) {
        break missingId;
      }

      id = R.id.setup_text_autopdf;
      TextView setupTextAutopdf = ViewBindings.findChildViewById(rootView, id);
      if (setupTextAutopdf == null) {
        break missingId;
      }

      id = R.id.setup_text_bluetooth;
      TextView setupTextBluetooth = ViewBindings.findChildViewById(rootView, id);
      if (setupTextBluetooth == null) {
        break missingId;
      }

      id = R.id.setup_text_calibrpe;
      TextView setupTextCalibrpe = ViewBindings.findChildViewById(rootView, id);
      if (setupTextCalibrpe == null) {
        break missingId;
      }

      id = R.id.setup_text_debug;
      TextView setupTextDebug = ViewBindings.findChildViewById(rootView, id);
      if (setupTextDebug == null) {
        break missingId;
      }

      id = R.id.setup_text_devkey;
      TextView setupTextDevkey = ViewBindings.findChildViewById(rootView, id);
      if (setupTextDevkey == null) {
        break missingId;
      }

      id = R.id.setup_text_eup_grid;
      TextView setupTextEupGrid = ViewBindings.findChildViewById(rootView, id);
      if (setupTextEupGrid == null) {
        break missingId;
      }

      id = R.id.setup_text_idopt;
      TextView setupTextIdopt = ViewBindings.findChildViewById(rootView, id);
      if (setupTextIdopt == null) {
        break missingId;
      }

      id = R.id.setup_text_json;
      TextView setupTextJson = ViewBindings.findChildViewById(rootView, id);
      if (setupTextJson == null) {
        break missingId;
      }

      id = R.id.setup_text_lang;
      TextView setupTextLang = ViewBindings.findChildViewById(rootView, id);
      if (setupTextLang == null) {
        break missingId;
      }

      id = R.id.setup_text_login;
      TextView setupTextLogin = ViewBindings.findChildViewById(rootView, id);
      if (setupTextLogin == null) {
        break missingId;
      }

      id = R.id.setup_text_orient;
      TextView setupTextOrient = ViewBindings.findChildViewById(rootView, id);
      if (setupTextOrient == null) {
        break missingId;
      }

      id = R.id.setup_text_polarity;
      TextView setupTextPolarity = ViewBindings.findChildViewById(rootView, id);
      if (setupTextPolarity == null) {
        break missingId;
      }

      id = R.id.setup_text_register;
      TextView setupTextRegister = ViewBindings.findChildViewById(rootView, id);
      if (setupTextRegister == null) {
        break missingId;
      }

      id = R.id.setup_text_user;
      TextView setupTextUser = ViewBindings.findChildViewById(rootView, id);
      if (setupTextUser == null) {
        break missingId;
      }

      // The text rows are checked after all the captions. When both a caption and its row are
      // missing, the caption's id is the one reported.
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

      id = R.id.text_row3;
      LinearLayout textRow3 = ViewBindings.findChildViewById(rootView, id);
      if (textRow3 == null) {
        break missingId;
      }

      id = R.id.top_part;
      RelativeLayout topPart = ViewBindings.findChildViewById(rootView, id);
      if (topPart == null) {
        break missingId;
      }

      // Reached only when none of the 43 lookups broke out of the block. The cast of rootView is
      // unchecked until this point, so a non-RelativeLayout root that contains all the ids still
      // fails here.
      return new ActivitySetupBinding((RelativeLayout) rootView, buttonAblauf, buttonAnwender,
          buttonAutopdf, buttonBluetooth, buttonCalibrpe, buttonDebug, buttonDevkey, buttonEupGrid,
          buttonIdopt, buttonJson, buttonLang, buttonLogin, buttonOrient, buttonPolarity,
          buttonRegister, buttonUser, buttonsRow1, buttonsRow2, buttonsRow3, measurementsTopPanelTitle,
          panelSetupInfo, separatorLine, setupInfo, setupTextAblauf, setupTextAnwender,
          setupTextAutopdf, setupTextBluetooth, setupTextCalibrpe, setupTextDebug, setupTextDevkey,
          setupTextEupGrid, setupTextIdopt, setupTextJson, setupTextLang, setupTextLogin,
          setupTextOrient, setupTextPolarity, setupTextRegister, setupTextUser, textRow1, textRow2,
          textRow3, topPart);
    }
    // Converts the numeric id that is still held in id into its resource name, of the form
    // package:type/entry, ending for example in id/button_lang. The error then names the view in
    // terms a developer can search the layout for.
    String missingId = rootView.getResources().getResourceName(id);
    // Fails at bind time with the missing view's name, instead of letting a null reference surface
    // later through one of the @NonNull fields.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
