/*
 * Binds the views of the activity_group_sel layout to typed final fields, so callers reach each
 * view without repeated ID lookups. Both inflate overloads inflate the layout resource, optionally
 * attach it to a parent, and hand the root to bind. bind looks up every required view by ID in a
 * fixed order. It then either builds the object through the private constructor or throws an
 * exception naming the first ID it could not find. The root must be a RelativeLayout, because bind
 * casts it before construction. Apart from these view references the object holds no state, and
 * getRoot returns the same root that bind received.
 */
package de.quavinex.bluetooth1st.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
 * A view binding object for the `activity_group_sel.xml` layout.
 *
 * Instances of this class can be used to access the views rendered by a layout XML file. The
 * references for these views are bound once at creation time and are non-null once this object is
 * alive. After creating a view binding, the views it references can be modified freely at runtime.
 * {@link ViewBinding#getRoot()} can be used to access the root view of the layout, and its usage
 * may vary depending on the type of container it's rendered in.
 *
 * @see ActivityGroupSelBinding#inflate(LayoutInflater)
 * @see ActivityGroupSelBinding#inflate(LayoutInflater, ViewGroup, boolean)
 * @see ActivityGroupSelBinding#bind(View)
 */
public final class ActivityGroupSelBinding implements ViewBinding {
  // region Rootview : RelativeLayout
  @NonNull
  private final RelativeLayout rootView;
  // endregion

  // region Bindings
  @NonNull
  public final ImageButton buttonSel11;

  /**
   * Together with the other buttonSel fields, this is one of sixteen ImageButton references whose
   * two digits run from 11 to 44. Each field is filled by bind from the ID with the same digits;
   * for example, button_sel12 becomes this field.
   */
  @NonNull
  public final ImageButton buttonSel12;

  @NonNull
  public final ImageButton buttonSel13;

  @NonNull
  public final ImageButton buttonSel14;

  @NonNull
  public final ImageButton buttonSel21;

  @NonNull
  public final ImageButton buttonSel22;

  @NonNull
  public final ImageButton buttonSel23;

  @NonNull
  public final ImageButton buttonSel24;

  @NonNull
  public final ImageButton buttonSel31;

  @NonNull
  public final ImageButton buttonSel32;

  @NonNull
  public final ImageButton buttonSel33;

  @NonNull
  public final ImageButton buttonSel34;

  @NonNull
  public final ImageButton buttonSel41;

  @NonNull
  public final ImageButton buttonSel42;

  @NonNull
  public final ImageButton buttonSel43;

  @NonNull
  public final ImageButton buttonSel44;

  /**
   * The four buttonsRow fields are LinearLayouts found through buttons_row1 to buttons_row4. This
   * class only keeps the references, so how the buttons nest inside them is decided by the layout,
   * not by this code.
   */
  @NonNull
  public final LinearLayout buttonsRow1;

  @NonNull
  public final LinearLayout buttonsRow2;

  @NonNull
  public final LinearLayout buttonsRow3;

  @NonNull
  public final LinearLayout buttonsRow4;

  /**
   * This is the only FrameLayout the binding requires; bind fails if panel_top is absent from the
   * inflated tree.
   */
  @NonNull
  public final FrameLayout panelTop;

  /**
   * The selection_icons LinearLayout is looked up after the four button rows and the top panel. It
   * is therefore only checked when all twenty earlier lookups have succeeded.
   */
  @NonNull
  public final LinearLayout selectionIcons;

  /**
   * separator_line must resolve to an ImageView. The lookup's generic result is assigned to this
   * type, so a view of another class under this ID fails when it is assigned.
   */
  @NonNull
  public final ImageView separatorLine;

  /**
   * text_info_sel is the only TextView outside the sixteen textSel fields; it is looked up before
   * the four text rows.
   */
  @NonNull
  public final TextView textInfoSel;

  /**
   * The four textRow fields mirror buttonsRow: LinearLayouts found through text_row1 to text_row4,
   * looked up after text_info_sel.
   */
  @NonNull
  public final LinearLayout textRow1;

  @NonNull
  public final LinearLayout textRow2;

  @NonNull
  public final LinearLayout textRow3;

  @NonNull
  public final LinearLayout textRow4;

  /**
   * The sixteen textSel fields follow the same two-digit scheme as buttonSel, from text_sel11 to
   * text_sel44. They are the last sixteen lookups in bind, so a missing one is reported only if
   * every other view was found.
   */
  @NonNull
  public final TextView textSel11;

  @NonNull
  public final TextView textSel12;

  @NonNull
  public final TextView textSel13;

  @NonNull
  public final TextView textSel14;

  @NonNull
  public final TextView textSel21;

  @NonNull
  public final TextView textSel22;

  @NonNull
  public final TextView textSel23;

  @NonNull
  public final TextView textSel24;

  @NonNull
  public final TextView textSel31;

  @NonNull
  public final TextView textSel32;

  @NonNull
  public final TextView textSel33;

  @NonNull
  public final TextView textSel34;

  @NonNull
  public final TextView textSel41;

  @NonNull
  public final TextView textSel42;

  @NonNull
  public final TextView textSel43;

  @NonNull
  public final TextView textSel44;
  // endregion

  private ActivityGroupSelBinding(@NonNull RelativeLayout rootView, @NonNull ImageButton
      buttonSel11, @NonNull ImageButton buttonSel12, @NonNull ImageButton buttonSel13,
      @NonNull ImageButton buttonSel14, @NonNull ImageButton buttonSel21, @NonNull ImageButton
      buttonSel22, @NonNull ImageButton buttonSel23, @NonNull ImageButton buttonSel24,
      @NonNull ImageButton buttonSel31, @NonNull ImageButton buttonSel32, @NonNull ImageButton
      buttonSel33, @NonNull ImageButton buttonSel34, @NonNull ImageButton buttonSel41, @NonNull
      ImageButton buttonSel42, @NonNull ImageButton buttonSel43, @NonNull ImageButton
      buttonSel44, @NonNull LinearLayout buttonsRow1, @NonNull LinearLayout buttonsRow2, @NonNull
      LinearLayout buttonsRow3, @NonNull LinearLayout buttonsRow4, @NonNull FrameLayout panelTop,
      @NonNull LinearLayout selectionIcons, @NonNull ImageView separatorLine, @NonNull TextView
      textInfoSel, @NonNull LinearLayout textRow1, @NonNull LinearLayout textRow2, @NonNull
      LinearLayout textRow3, @NonNull LinearLayout textRow4, @NonNull TextView textSel11, @NonNull
      TextView textSel12, @NonNull TextView textSel13, @NonNull TextView textSel14, @NonNull
      TextView textSel21, @NonNull TextView textSel22, @NonNull TextView textSel23, @NonNull
      TextView textSel24, @NonNull TextView textSel31, @NonNull TextView textSel32, @NonNull
      TextView textSel33, @NonNull TextView textSel34, @NonNull TextView textSel41, @NonNull
      TextView textSel42, @NonNull TextView textSel43, @NonNull TextView textSel44) {
    // The constructor is private, so instances come only from bind, after every argument has been
    // checked for null. Many parameters share a type, for example sixteen ImageButtons in a row.
    // Swapping two arguments here or in bind would still compile but would bind the wrong views,
    // so parameter order, assignments and the call in bind must stay aligned. Adding a view means
    // adding a field, a parameter, an assignment and a lookup in bind.
    this.rootView = rootView;
    this.buttonSel11 = buttonSel11;
    this.buttonSel12 = buttonSel12;
    this.buttonSel13 = buttonSel13;
    this.buttonSel14 = buttonSel14;
    this.buttonSel21 = buttonSel21;
    this.buttonSel22 = buttonSel22;
    this.buttonSel23 = buttonSel23;
    this.buttonSel24 = buttonSel24;
    this.buttonSel31 = buttonSel31;
    this.buttonSel32 = buttonSel32;
    this.buttonSel33 = buttonSel33;
    this.buttonSel34 = buttonSel34;
    this.buttonSel41 = buttonSel41;
    this.buttonSel42 = buttonSel42;
    this.buttonSel43 = buttonSel43;
    this.buttonSel44 = buttonSel44;
    this.buttonsRow1 = buttonsRow1;
    this.buttonsRow2 = buttonsRow2;
    this.buttonsRow3 = buttonsRow3;
    this.buttonsRow4 = buttonsRow4;
    this.panelTop = panelTop;
    this.selectionIcons = selectionIcons;
    this.separatorLine = separatorLine;
    this.textInfoSel = textInfoSel;
    this.textRow1 = textRow1;
    this.textRow2 = textRow2;
    this.textRow3 = textRow3;
    this.textRow4 = textRow4;
    this.textSel11 = textSel11;
    this.textSel12 = textSel12;
    this.textSel13 = textSel13;
    this.textSel14 = textSel14;
    this.textSel21 = textSel21;
    this.textSel22 = textSel22;
    this.textSel23 = textSel23;
    this.textSel24 = textSel24;
    this.textSel31 = textSel31;
    this.textSel32 = textSel32;
    this.textSel33 = textSel33;
    this.textSel34 = textSel34;
    this.textSel41 = textSel41;
    this.textSel42 = textSel42;
    this.textSel43 = textSel43;
    this.textSel44 = textSel44;
  }

  /**
   * The return type narrows ViewBinding's View result to RelativeLayout, which bind guarantees
   * through its cast.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // This is the same view object that was passed to bind, not a copy or a wrapper.
    return rootView;
  }

  /**
   * This is the shortcut for callers without a container: it passes no parent and never attaches.
   */
  @NonNull
  public static ActivityGroupSelBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the inflater has no parent to build layout parameters from, so the XML's
    // layout attributes on the root are not turned into LayoutParams here.
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null.
   */
  @NonNull
  public static ActivityGroupSelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is always passed as false, so the inflater returns the layout's own root rather
    // than the parent. If the inflater attached the view itself, bind would receive the parent,
    // search it, and cast it to RelativeLayout. Passing parent still lets the inflater create
    // matching LayoutParams for the root.
    View root = inflater.inflate(R.layout.activity_group_sel, parent, false);
    // Attachment happens here instead of inside the inflater, for the reason given above.
    if (attachToParent) {
      // If parent is null while attachToParent is true, this call throws NullPointerException
      // before bind runs.
      parent.addView(root);
    }
    // Every view lookup and the root cast happen in bind, so both inflate overloads fail in the
    // same way for a malformed layout.
    return bind(root);
  }

  /**
   * bind can also wrap a hierarchy that was inflated elsewhere, as long as it contains every
   * required ID and its root is a RelativeLayout.
   */
  @NonNull
  public static ActivityGroupSelBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one is reported by resource name.
    int id;
    // Each failed lookup breaks out of this labeled block with id still holding the ID that just
    // failed. Only the path where every lookup succeeds returns from inside the block.
    missingId: {
      // The lookup order is sixteen buttons, four button rows, panel_top, selection_icons,
      // separator_line, text_info_sel, four text rows, then sixteen text views. This order decides
      // which ID is reported: if both button_sel12 and text_sel44 are missing, the method stops at
      // the second lookup and names only button_sel12.
      id = R.id.button_sel11;
      ImageButton buttonSel11 = ViewBindings.findChildViewById(rootView, id);
      if (buttonSel11 == null) {
        break missingId;
      }

      id = R.id.button_sel12;
      ImageButton buttonSel12 = ViewBindings.findChildViewById(rootView, id);
      if (buttonSel12 == null) {
        break missingId;
      }

      id = R.id.button_sel13;
      ImageButton buttonSel13 = ViewBindings.findChildViewById(rootView, id);
      if (buttonSel13 == null) {
        break missingId;
      }

      id = R.id.button_sel14;
      ImageButton buttonSel14 = ViewBindings.findChildViewById(rootView, id);
      if (buttonSel14 == null) {
        break missingId;
      }

      id = R.id.button_sel21;
      ImageButton buttonSel21 = ViewBindings.findChildViewById(rootView, id);
      if (buttonSel21 == null) {
        break missingId;
      }

      id = R.id.button_sel22;
      ImageButton buttonSel22 = ViewBindings.findChildViewById(rootView, id);
      if (buttonSel22 == null) {
        break missingId;
      }

      id = R.id.button_sel23;
      ImageButton buttonSel23 = ViewBindings.findChildViewById(rootView, id);
      if (buttonSel23 == null) {
        break missingId;
      }

      id = R.id.button_sel24;
      ImageButton buttonSel24 = ViewBindings.findChildViewById(rootView, id);
      if (buttonSel24 == null) {
        break missingId;
      }

      id = R.id.button_sel31;
      ImageButton buttonSel31 = ViewBindings.findChildViewById(rootView, id);
      if (buttonSel31 == null) {
        break missingId;
      }

      id = R.id.button_sel32;
      ImageButton buttonSel32 = ViewBindings.findChildViewById(rootView, id);
      if (buttonSel32 == null) {
        break missingId;
      }

      id = R.id.button_sel33;
      ImageButton buttonSel33 = ViewBindings.findChildViewById(rootView, id);
      if (buttonSel33 == null) {
        break missingId;
      }

      id = R.id.button_sel34;
      ImageButton buttonSel34 = ViewBindings.findChildViewById(rootView, id);
      if (buttonSel34 == null) {
        break missingId;
      }

      id = R.id.button_sel41;
      ImageButton buttonSel41 = ViewBindings.findChildViewById(rootView, id);
      if (buttonSel41 == null) {
        break missingId;
      }

      id = R.id.button_sel42;
      ImageButton buttonSel42 = ViewBindings.findChildViewById(rootView, id);
      if (buttonSel42 == null) {
        break missingId;
      }

      id = R.id.button_sel43;
      ImageButton buttonSel43 = ViewBindings.findChildViewById(rootView, id);
      if (buttonSel43 == null) {
        break missingId;
      }

      id = R.id.button_sel44;
      ImageButton buttonSel44 = ViewBindings.findChildViewById(rootView, id);
      if (buttonSel44 == null) {
        break missingId;
      }

      // These four container lookups start only after all sixteen buttons have been found.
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

      id = R.id.buttons_row4;
      LinearLayout buttonsRow4 = ViewBindings.findChildViewById(rootView, id);
      if (buttonsRow4 == null) {
        break missingId;
      }

      id = R.id.panel_top;
      FrameLayout panelTop = ViewBindings.findChildViewById(rootView, id);
      if (panelTop == null) {
        break missingId;
      }

      id = R.id.selection_icons;
      LinearLayout selectionIcons = ViewBindings.findChildViewById(rootView, id);
      if (selectionIcons == null) {
        break missingId;
      }

      id = R.id.separator_line;
      ImageView separatorLine = ViewBindings.findChildViewById(rootView, id);
      if (separatorLine == null) {
        break missingId;
      }

      id = R.id.text_info_sel;
      TextView textInfoSel = ViewBindings.findChildViewById(rootView, id);
      if (textInfoSel == null) {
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

      id = R.id.text_row3;
      LinearLayout textRow3 = ViewBindings.findChildViewById(rootView, id);
      if (textRow3 == null) {
        break missingId;
      }

      id = R.id.text_row4;
      LinearLayout textRow4 = ViewBindings.findChildViewById(rootView, id);
      if (textRow4 == null) {
        break missingId;
      }

      // The final sixteen lookups mirror the button block in the same digit order, from 11 to 44.
      id = R.id.text_sel11;
      TextView textSel11 = ViewBindings.findChildViewById(rootView, id);
      if (textSel11 == null) {
        break missingId;
      }

      id = R.id.text_sel12;
      TextView textSel12 = ViewBindings.findChildViewById(rootView, id);
      if (textSel12 == null) {
        break missingId;
      }

      id = R.id.text_sel13;
      TextView textSel13 = ViewBindings.findChildViewById(rootView, id);
      if (textSel13 == null) {
        break missingId;
      }

      id = R.id.text_sel14;
      TextView textSel14 = ViewBindings.findChildViewById(rootView, id);
      if (textSel14 == null) {
        break missingId;
      }

      id = R.id.text_sel21;
      TextView textSel21 = ViewBindings.findChildViewById(rootView, id);
      if (textSel21 == null) {
        break missingId;
      }

      id = R.id.text_sel22;
      TextView textSel22 = ViewBindings.findChildViewById(rootView, id);
      if (textSel22 == null) {
        break missingId;
      }

      id = R.id.text_sel23;
      TextView textSel23 = ViewBindings.findChildViewById(rootView, id);
      if (textSel23 == null) {
        break missingId;
      }

      id = R.id.text_sel24;
      TextView textSel24 = ViewBindings.findChildViewById(rootView, id);
      if (textSel24 == null) {
        break missingId;
      }

      id = R.id.text_sel31;
      TextView textSel31 = ViewBindings.findChildViewById(rootView, id);
      if (textSel31 == null) {
        break missingId;
      }

      id = R.id.text_sel32;
      TextView textSel32 = ViewBindings.findChildViewById(rootView, id);
      if (textSel32 == null) {
        break missingId;
      }

      id = R.id.text_sel33;
      TextView textSel33 = ViewBindings.findChildViewById(rootView, id);
      if (textSel33 == null) {
        break missingId;
      }

      id = R.id.text_sel34;
      TextView textSel34 = ViewBindings.findChildViewById(rootView, id);
      if (textSel34 == null) {
        break missingId;
      }

      id = R.id.text_sel41;
      TextView textSel41 = ViewBindings.findChildViewById(rootView, id);
      if (textSel41 == null) {
        break missingId;
      }

      id = R.id.text_sel42;
      TextView textSel42 = ViewBindings.findChildViewById(rootView, id);
      if (textSel42 == null) {
        break missingId;
      }

      id = R.id.text_sel43;
      TextView textSel43 = ViewBindings.findChildViewById(rootView, id);
      if (textSel43 == null) {
        break missingId;
      }

      id = R.id.text_sel44;
      TextView textSel44 = ViewBindings.findChildViewById(rootView, id);
      if (textSel44 == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a RelativeLayout. It runs only after
      // every child lookup has succeeded, so a missing view is reported before a wrong root type.
      return new ActivityGroupSelBinding((RelativeLayout) rootView, buttonSel11, buttonSel12,
          buttonSel13, buttonSel14, buttonSel21, buttonSel22, buttonSel23, buttonSel24, buttonSel31,
          buttonSel32, buttonSel33, buttonSel34, buttonSel41, buttonSel42, buttonSel43, buttonSel44,
          buttonsRow1, buttonsRow2, buttonsRow3, buttonsRow4, panelTop, selectionIcons,
          separatorLine, textInfoSel, textRow1, textRow2, textRow3, textRow4, textSel11, textSel12,
          textSel13, textSel14, textSel21, textSel22, textSel23, textSel24, textSel31, textSel32,
          textSel33, textSel34, textSel41, textSel42, textSel43, textSel44);
    }
    // This line is reached only through a break, and id holds the last ID assigned, which is the
    // one that failed. getResourceName turns it into the package:type/entry form, for example one
    // ending in id/text_sel44, so the message names the view rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // The method throws instead of returning null, so every binding it does return has all of its
    // view fields set.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
