/*
 * Wraps the views of the sicht_buttons layout so callers get typed references instead of repeated
 * id lookups. Either inflate overload builds the view tree and hands its root to bind. bind looks
 * up each required child by id in a fixed order and passes them all to the private constructor, so
 * an instance only exists once every lookup has succeeded. If any child is absent, bind throws a
 * NullPointerException that names the first id it could not find. The root must be a LinearLayout,
 * and it is exposed both through getRoot and through valueResultsPanelSicht.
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

public final class SichtButtonsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The 24 child fields come in six groups of four: a checkbox image, a description text, an icon
   * image and an item layout. There is one group for each prefix: Anschl, Aufschr, Housing,
   * Isolierteile, Schl and Sonst.
   */
  @NonNull
  public final ImageView sichtAnschlCheckbox;

  @NonNull
  public final TextView sichtAnschlDescription;

  @NonNull
  public final ImageView sichtAnschlIcon;

  @NonNull
  public final LinearLayout sichtAnschlItem;

  @NonNull
  public final ImageView sichtAufschrCheckbox;

  @NonNull
  public final TextView sichtAufschrDescription;

  @NonNull
  public final ImageView sichtAufschrIcon;

  @NonNull
  public final LinearLayout sichtAufschrItem;

  @NonNull
  public final ImageView sichtHousingCheckbox;

  @NonNull
  public final TextView sichtHousingDescription;

  @NonNull
  public final ImageView sichtHousingIcon;

  @NonNull
  public final LinearLayout sichtHousingItem;

  @NonNull
  public final ImageView sichtIsolierteileCheckbox;

  @NonNull
  public final TextView sichtIsolierteileDescription;

  @NonNull
  public final ImageView sichtIsolierteileIcon;

  @NonNull
  public final LinearLayout sichtIsolierteileItem;

  @NonNull
  public final ImageView sichtSchlCheckbox;

  @NonNull
  public final TextView sichtSchlDescription;

  @NonNull
  public final ImageView sichtSchlIcon;

  @NonNull
  public final LinearLayout sichtSchlItem;

  @NonNull
  public final ImageView sichtSonstCheckbox;

  @NonNull
  public final TextView sichtSonstDescription;

  @NonNull
  public final ImageView sichtSonstIcon;

  @NonNull
  public final LinearLayout sichtSonstItem;

  /**
   * bind does not look this field up by id; it sets it to the root view itself.
   */
  @NonNull
  public final LinearLayout valueResultsPanelSicht;

  /**
   * Private, so bind is the only caller, and bind has already rejected every null before getting
   * here; the constructor therefore stores its arguments without checks.
   */
  private SichtButtonsBinding(@NonNull LinearLayout rootView, @NonNull ImageView sichtAnschlCheckbox,
      @NonNull TextView sichtAnschlDescription, @NonNull ImageView sichtAnschlIcon,
      @NonNull LinearLayout sichtAnschlItem, @NonNull ImageView sichtAufschrCheckbox,
      @NonNull TextView sichtAufschrDescription, @NonNull ImageView sichtAufschrIcon,
      @NonNull LinearLayout sichtAufschrItem, @NonNull ImageView sichtHousingCheckbox,
      @NonNull TextView sichtHousingDescription, @NonNull ImageView sichtHousingIcon,
      @NonNull LinearLayout sichtHousingItem, @NonNull ImageView sichtIsolierteileCheckbox,
      @NonNull TextView sichtIsolierteileDescription, @NonNull ImageView sichtIsolierteileIcon,
      @NonNull LinearLayout sichtIsolierteileItem, @NonNull ImageView sichtSchlCheckbox,
      @NonNull TextView sichtSchlDescription, @NonNull ImageView sichtSchlIcon,
      @NonNull LinearLayout sichtSchlItem, @NonNull ImageView sichtSonstCheckbox,
      @NonNull TextView sichtSonstDescription, @NonNull ImageView sichtSonstIcon,
      @NonNull LinearLayout sichtSonstItem, @NonNull LinearLayout valueResultsPanelSicht) {
    this.rootView = rootView;
    this.sichtAnschlCheckbox = sichtAnschlCheckbox;
    this.sichtAnschlDescription = sichtAnschlDescription;
    this.sichtAnschlIcon = sichtAnschlIcon;
    this.sichtAnschlItem = sichtAnschlItem;
    this.sichtAufschrCheckbox = sichtAufschrCheckbox;
    this.sichtAufschrDescription = sichtAufschrDescription;
    this.sichtAufschrIcon = sichtAufschrIcon;
    this.sichtAufschrItem = sichtAufschrItem;
    this.sichtHousingCheckbox = sichtHousingCheckbox;
    this.sichtHousingDescription = sichtHousingDescription;
    this.sichtHousingIcon = sichtHousingIcon;
    this.sichtHousingItem = sichtHousingItem;
    this.sichtIsolierteileCheckbox = sichtIsolierteileCheckbox;
    this.sichtIsolierteileDescription = sichtIsolierteileDescription;
    this.sichtIsolierteileIcon = sichtIsolierteileIcon;
    this.sichtIsolierteileItem = sichtIsolierteileItem;
    this.sichtSchlCheckbox = sichtSchlCheckbox;
    this.sichtSchlDescription = sichtSchlDescription;
    this.sichtSchlIcon = sichtSchlIcon;
    this.sichtSchlItem = sichtSchlItem;
    this.sichtSonstCheckbox = sichtSonstCheckbox;
    this.sichtSonstDescription = sichtSonstDescription;
    this.sichtSonstIcon = sichtSonstIcon;
    this.sichtSonstItem = sichtSonstItem;
    this.valueResultsPanelSicht = valueResultsPanelSicht;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflater cannot turn the root element's layout attributes into layout
   * params, so whoever later adds getRoot() to a container supplies them.
   */
  @NonNull
  public static SichtButtonsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SichtButtonsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated with attach set to false. The parent is passed only so that
    // layout params matching it are created. Attaching happens in the next step, so bind always
    // receives the layout's own root rather than the parent. If attachToParent is true, parent
    // must be non-null, or addView throws.
    View root = inflater.inflate(R.layout.sicht_buttons, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SichtButtonsBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that the code after the block can still read which
    // lookup failed.
    int id;
    // Each failed lookup breaks out of this block and skips the return inside it. Reaching the end
    // of the block therefore always means some required view was missing.
    missingId: {
      // The lookups run in this fixed order, and the first miss ends them. For example, if both
      // sicht_anschl_icon and sicht_sonst_item were absent, the error would name only
      // sicht_anschl_icon.
      id = R.id.sicht_anschl_checkbox;
      // findChildViewById returns null when no view below rootView carries the id. A view that has
      // the id but is not an ImageView fails the assignment's cast with a ClassCastException
      // instead of the missing-id message.
      ImageView sichtAnschlCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (sichtAnschlCheckbox == null) {
        break missingId;
      }

      id = R.id.sicht_anschl_description;
      TextView sichtAnschlDescription = ViewBindings.findChildViewById(rootView, id);
      if (sichtAnschlDescription == null) {
        break missingId;
      }

      id = R.id.sicht_anschl_icon;
      ImageView sichtAnschlIcon = ViewBindings.findChildViewById(rootView, id);
      if (sichtAnschlIcon == null) {
        break missingId;
      }

      id = R.id.sicht_anschl_item;
      LinearLayout sichtAnschlItem = ViewBindings.findChildViewById(rootView, id);
      if (sichtAnschlItem == null) {
        break missingId;
      }

      id = R.id.sicht_aufschr_checkbox;
      ImageView sichtAufschrCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (sichtAufschrCheckbox == null) {
        break missingId;
      }

      id = R.id.sicht_aufschr_description;
      TextView sichtAufschrDescription = ViewBindings.findChildViewById(rootView, id);
      if (sichtAufschrDescription == null) {
        break missingId;
      }

      id = R.id.sicht_aufschr_icon;
      ImageView sichtAufschrIcon = ViewBindings.findChildViewById(rootView, id);
      if (sichtAufschrIcon == null) {
        break missingId;
      }

      id = R.id.sicht_aufschr_item;
      LinearLayout sichtAufschrItem = ViewBindings.findChildViewById(rootView, id);
      if (sichtAufschrItem == null) {
        break missingId;
      }

      id = R.id.sicht_housing_checkbox;
      ImageView sichtHousingCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (sichtHousingCheckbox == null) {
        break missingId;
      }

      id = R.id.sicht_housing_description;
      TextView sichtHousingDescription = ViewBindings.findChildViewById(rootView, id);
      if (sichtHousingDescription == null) {
        break missingId;
      }

      id = R.id.sicht_housing_icon;
      ImageView sichtHousingIcon = ViewBindings.findChildViewById(rootView, id);
      if (sichtHousingIcon == null) {
        break missingId;
      }

      id = R.id.sicht_housing_item;
      LinearLayout sichtHousingItem = ViewBindings.findChildViewById(rootView, id);
      if (sichtHousingItem == null) {
        break missingId;
      }

      id = R.id.sicht_isolierteile_checkbox;
      ImageView sichtIsolierteileCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (sichtIsolierteileCheckbox == null) {
        break missingId;
      }

      id = R.id.sicht_isolierteile_description;
      TextView sichtIsolierteileDescription = ViewBindings.findChildViewById(rootView, id);
      if (sichtIsolierteileDescription == null) {
        break missingId;
      }

      id = R.id.sicht_isolierteile_icon;
      ImageView sichtIsolierteileIcon = ViewBindings.findChildViewById(rootView, id);
      if (sichtIsolierteileIcon == null) {
        break missingId;
      }

      id = R.id.sicht_isolierteile_item;
      LinearLayout sichtIsolierteileItem = ViewBindings.findChildViewById(rootView, id);
      if (sichtIsolierteileItem == null) {
        break missingId;
      }

      id = R.id.sicht_schl_checkbox;
      ImageView sichtSchlCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (sichtSchlCheckbox == null) {
        break missingId;
      }

      id = R.id.sicht_schl_description;
      TextView sichtSchlDescription = ViewBindings.findChildViewById(rootView, id);
      if (sichtSchlDescription == null) {
        break missingId;
      }

      id = R.id.sicht_schl_icon;
      ImageView sichtSchlIcon = ViewBindings.findChildViewById(rootView, id);
      if (sichtSchlIcon == null) {
        break missingId;
      }

      id = R.id.sicht_schl_item;
      LinearLayout sichtSchlItem = ViewBindings.findChildViewById(rootView, id);
      if (sichtSchlItem == null) {
        break missingId;
      }

      id = R.id.sicht_sonst_checkbox;
      ImageView sichtSonstCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (sichtSonstCheckbox == null) {
        break missingId;
      }

      id = R.id.sicht_sonst_description;
      TextView sichtSonstDescription = ViewBindings.findChildViewById(rootView, id);
      if (sichtSonstDescription == null) {
        break missingId;
      }

      id = R.id.sicht_sonst_icon;
      ImageView sichtSonstIcon = ViewBindings.findChildViewById(rootView, id);
      if (sichtSonstIcon == null) {
        break missingId;
      }

      id = R.id.sicht_sonst_item;
      LinearLayout sichtSonstItem = ViewBindings.findChildViewById(rootView, id);
      if (sichtSonstItem == null) {
        break missingId;
      }

      // The root is cast rather than looked up. A root that is not a LinearLayout throws
      // ClassCastException here, after all the child lookups have passed.
      LinearLayout valueResultsPanelSicht = (LinearLayout) rootView;

      return new SichtButtonsBinding((LinearLayout) rootView, sichtAnschlCheckbox,
          sichtAnschlDescription, sichtAnschlIcon, sichtAnschlItem, sichtAufschrCheckbox,
          sichtAufschrDescription, sichtAufschrIcon, sichtAufschrItem, sichtHousingCheckbox,
          sichtHousingDescription, sichtHousingIcon, sichtHousingItem, sichtIsolierteileCheckbox,
          sichtIsolierteileDescription, sichtIsolierteileIcon, sichtIsolierteileItem,
          sichtSchlCheckbox, sichtSchlDescription, sichtSchlIcon, sichtSchlItem, sichtSonstCheckbox,
          sichtSonstDescription, sichtSonstIcon, sichtSonstItem, valueResultsPanelSicht);
    }
    // Reached only after a break, so id holds the failed lookup. getResourceName turns it into the
    // full name, of the form package:id/entry, which makes the message readable.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure surfaces as an unchecked NullPointerException, so inflate and bind callers see a
    // crash rather than a null binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
