/*
 * Holds typed references to the views of the activity_setting_objects layout, so callers reach
 * each button container, icon and label without doing their own findViewById lookups. An instance
 * comes from one of two routes: inflate builds the view tree from the layout and passes its root
 * to bind, or bind is called directly on a root that is already inflated. bind resolves every
 * required child id in one fixed order, then either builds the binding from all of them or throws
 * an exception naming the first id it could not find. All references are final, so a binding keeps
 * pointing at the view objects it was built from.
 */
package de.quavinex.bluetooth1st.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.view.AutoResizeTextView;

/**
 * The constructor is private, so instances come only from bind, directly or through inflate;
 * getRoot fulfils the ViewBinding contract by returning the FrameLayout that bind was given.
 */
public final class ActivitySettingObjectsBinding implements ViewBinding {
  /**
   * Not looked up by id like the other fields: it is the very view passed to bind, cast to
   * FrameLayout, and it is exposed only through getRoot.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Each of the twenty buttons is a FrameLayout container plus an ImageView whose id ends in _img,
   * and twelve of them also have an AutoResizeTextView ending in _txt; bind requires every one of
   * these views.
   */
  @NonNull
  public final FrameLayout settingAnwteileBtn;

  @NonNull
  public final ImageView settingAnwteileBtnImg;

  @NonNull
  public final AutoResizeTextView settingAnwteileBtnTxt;

  /**
   * This button has a container and an image but no text field, so any label it shows is not
   * reachable through this binding.
   */
  @NonNull
  public final FrameLayout settingElvtestBtn;

  @NonNull
  public final ImageView settingElvtestBtnImg;

  @NonNull
  public final FrameLayout settingHeizungBtn;

  @NonNull
  public final ImageView settingHeizungBtnImg;

  @NonNull
  public final AutoResizeTextView settingHeizungBtnTxt;

  @NonNull
  public final FrameLayout settingId5maBtn;

  @NonNull
  public final ImageView settingId5maBtnImg;

  @NonNull
  public final AutoResizeTextView settingId5maBtnTxt;

  @NonNull
  public final FrameLayout settingIea5maBtn;

  @NonNull
  public final ImageView settingIea5maBtnImg;

  @NonNull
  public final AutoResizeTextView settingIea5maBtnTxt;

  @NonNull
  public final FrameLayout settingLangeBtn;

  @NonNull
  public final ImageView settingLangeBtnImg;

  @NonNull
  public final AutoResizeTextView settingLangeBtnTxt;

  /**
   * This button and the next one each expose only a container and an image; neither has a text
   * field.
   */
  @NonNull
  public final FrameLayout settingNoRisoBtn;

  @NonNull
  public final ImageView settingNoRisoBtnImg;

  @NonNull
  public final FrameLayout settingPrcdsBtn;

  @NonNull
  public final ImageView settingPrcdsBtnImg;

  @NonNull
  public final FrameLayout settingRcdBtn;

  @NonNull
  public final ImageView settingRcdBtnImg;

  /**
   * Unlike the other buttons, the rcd group has two text views instead of one _txt; both are
   * required by bind, right after the rcd image.
   */
  @NonNull
  public final AutoResizeTextView settingRcdIdnBtnTxt;

  @NonNull
  public final AutoResizeTextView settingRcdTypBtnTxt;

  @NonNull
  public final FrameLayout settingRpeModeBtn;

  @NonNull
  public final ImageView settingRpeModeBtnImg;

  @NonNull
  public final AutoResizeTextView settingRpeModeBtnTxt;

  /**
   * Container and image only; there is no text field for this button.
   */
  @NonNull
  public final FrameLayout settingRpeMoreBtn;

  @NonNull
  public final ImageView settingRpeMoreBtnImg;

  @NonNull
  public final FrameLayout settingSelvBtn;

  @NonNull
  public final ImageView settingSelvBtnImg;

  @NonNull
  public final AutoResizeTextView settingSelvBtnTxt;

  /**
   * Container and image only; there is no text field for this button.
   */
  @NonNull
  public final FrameLayout settingSkiiteileBtn;

  @NonNull
  public final ImageView settingSkiiteileBtnImg;

  @NonNull
  public final FrameLayout settingU0Btn;

  @NonNull
  public final ImageView settingU0BtnImg;

  @NonNull
  public final AutoResizeTextView settingU0BtnTxt;

  @NonNull
  public final FrameLayout settingU12vBtn;

  @NonNull
  public final ImageView settingU12vBtnImg;

  @NonNull
  public final AutoResizeTextView settingU12vBtnTxt;

  /**
   * Container and image only; there is no text field for this button.
   */
  @NonNull
  public final FrameLayout settingUberspannungBtn;

  @NonNull
  public final ImageView settingUberspannungBtnImg;

  @NonNull
  public final FrameLayout settingUsbBtn;

  @NonNull
  public final ImageView settingUsbBtnImg;

  @NonNull
  public final AutoResizeTextView settingUsbBtnTxt;

  @NonNull
  public final FrameLayout settingUsvBtn;

  @NonNull
  public final ImageView settingUsvBtnImg;

  @NonNull
  public final AutoResizeTextView settingUsvBtnTxt;

  /**
   * This button and the last one each expose only a container and an image, with no text field.
   */
  @NonNull
  public final FrameLayout settingVerdrBtn;

  @NonNull
  public final ImageView settingVerdrBtnImg;

  @NonNull
  public final FrameLayout settingZangeBtn;

  @NonNull
  public final ImageView settingZangeBtnImg;

  /**
   * Takes fifty-four positional arguments, the root plus fifty-three child views, in exactly the
   * order bind passes them. Several neighbouring parameters share a type, so two FrameLayouts or
   * two ImageViews swapped here or in bind would still compile but wire fields to the wrong views.
   * bind reaches this constructor only after every lookup has returned a non-null view, which is
   * what makes the NonNull annotations on the fields hold.
   */
  private ActivitySettingObjectsBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout settingAnwteileBtn, @NonNull ImageView settingAnwteileBtnImg,
      @NonNull AutoResizeTextView settingAnwteileBtnTxt, @NonNull FrameLayout settingElvtestBtn,
      @NonNull ImageView settingElvtestBtnImg, @NonNull FrameLayout settingHeizungBtn,
      @NonNull ImageView settingHeizungBtnImg, @NonNull AutoResizeTextView settingHeizungBtnTxt,
      @NonNull FrameLayout settingId5maBtn, @NonNull ImageView settingId5maBtnImg,
      @NonNull AutoResizeTextView settingId5maBtnTxt, @NonNull FrameLayout settingIea5maBtn,
      @NonNull ImageView settingIea5maBtnImg, @NonNull AutoResizeTextView settingIea5maBtnTxt,
      @NonNull FrameLayout settingLangeBtn, @NonNull ImageView settingLangeBtnImg,
      @NonNull AutoResizeTextView settingLangeBtnTxt, @NonNull FrameLayout settingNoRisoBtn,
      @NonNull ImageView settingNoRisoBtnImg, @NonNull FrameLayout settingPrcdsBtn,
      @NonNull ImageView settingPrcdsBtnImg, @NonNull FrameLayout settingRcdBtn,
      @NonNull ImageView settingRcdBtnImg, @NonNull AutoResizeTextView settingRcdIdnBtnTxt,
      @NonNull AutoResizeTextView settingRcdTypBtnTxt, @NonNull FrameLayout settingRpeModeBtn,
      @NonNull ImageView settingRpeModeBtnImg, @NonNull AutoResizeTextView settingRpeModeBtnTxt,
      @NonNull FrameLayout settingRpeMoreBtn, @NonNull ImageView settingRpeMoreBtnImg,
      @NonNull FrameLayout settingSelvBtn, @NonNull ImageView settingSelvBtnImg,
      @NonNull AutoResizeTextView settingSelvBtnTxt, @NonNull FrameLayout settingSkiiteileBtn,
      @NonNull ImageView settingSkiiteileBtnImg, @NonNull FrameLayout settingU0Btn,
      @NonNull ImageView settingU0BtnImg, @NonNull AutoResizeTextView settingU0BtnTxt,
      @NonNull FrameLayout settingU12vBtn, @NonNull ImageView settingU12vBtnImg,
      @NonNull AutoResizeTextView settingU12vBtnTxt, @NonNull FrameLayout settingUberspannungBtn,
      @NonNull ImageView settingUberspannungBtnImg, @NonNull FrameLayout settingUsbBtn,
      @NonNull ImageView settingUsbBtnImg, @NonNull AutoResizeTextView settingUsbBtnTxt,
      @NonNull FrameLayout settingUsvBtn, @NonNull ImageView settingUsvBtnImg,
      @NonNull AutoResizeTextView settingUsvBtnTxt, @NonNull FrameLayout settingVerdrBtn,
      @NonNull ImageView settingVerdrBtnImg, @NonNull FrameLayout settingZangeBtn,
      @NonNull ImageView settingZangeBtnImg) {
    // Plain assignments with no checks and no copying: each field holds the same view object that
    // exists in the inflated tree.
    this.rootView = rootView;
    this.settingAnwteileBtn = settingAnwteileBtn;
    this.settingAnwteileBtnImg = settingAnwteileBtnImg;
    this.settingAnwteileBtnTxt = settingAnwteileBtnTxt;
    this.settingElvtestBtn = settingElvtestBtn;
    this.settingElvtestBtnImg = settingElvtestBtnImg;
    this.settingHeizungBtn = settingHeizungBtn;
    this.settingHeizungBtnImg = settingHeizungBtnImg;
    this.settingHeizungBtnTxt = settingHeizungBtnTxt;
    this.settingId5maBtn = settingId5maBtn;
    this.settingId5maBtnImg = settingId5maBtnImg;
    this.settingId5maBtnTxt = settingId5maBtnTxt;
    this.settingIea5maBtn = settingIea5maBtn;
    this.settingIea5maBtnImg = settingIea5maBtnImg;
    this.settingIea5maBtnTxt = settingIea5maBtnTxt;
    this.settingLangeBtn = settingLangeBtn;
    this.settingLangeBtnImg = settingLangeBtnImg;
    this.settingLangeBtnTxt = settingLangeBtnTxt;
    this.settingNoRisoBtn = settingNoRisoBtn;
    this.settingNoRisoBtnImg = settingNoRisoBtnImg;
    this.settingPrcdsBtn = settingPrcdsBtn;
    this.settingPrcdsBtnImg = settingPrcdsBtnImg;
    this.settingRcdBtn = settingRcdBtn;
    this.settingRcdBtnImg = settingRcdBtnImg;
    this.settingRcdIdnBtnTxt = settingRcdIdnBtnTxt;
    this.settingRcdTypBtnTxt = settingRcdTypBtnTxt;
    this.settingRpeModeBtn = settingRpeModeBtn;
    this.settingRpeModeBtnImg = settingRpeModeBtnImg;
    this.settingRpeModeBtnTxt = settingRpeModeBtnTxt;
    this.settingRpeMoreBtn = settingRpeMoreBtn;
    this.settingRpeMoreBtnImg = settingRpeMoreBtnImg;
    this.settingSelvBtn = settingSelvBtn;
    this.settingSelvBtnImg = settingSelvBtnImg;
    this.settingSelvBtnTxt = settingSelvBtnTxt;
    this.settingSkiiteileBtn = settingSkiiteileBtn;
    this.settingSkiiteileBtnImg = settingSkiiteileBtnImg;
    this.settingU0Btn = settingU0Btn;
    this.settingU0BtnImg = settingU0BtnImg;
    this.settingU0BtnTxt = settingU0BtnTxt;
    this.settingU12vBtn = settingU12vBtn;
    this.settingU12vBtnImg = settingU12vBtnImg;
    this.settingU12vBtnTxt = settingU12vBtnTxt;
    this.settingUberspannungBtn = settingUberspannungBtn;
    this.settingUberspannungBtnImg = settingUberspannungBtnImg;
    this.settingUsbBtn = settingUsbBtn;
    this.settingUsbBtnImg = settingUsbBtnImg;
    this.settingUsbBtnTxt = settingUsbBtnTxt;
    this.settingUsvBtn = settingUsvBtn;
    this.settingUsvBtnImg = settingUsvBtnImg;
    this.settingUsvBtnTxt = settingUsvBtnTxt;
    this.settingVerdrBtn = settingVerdrBtn;
    this.settingVerdrBtnImg = settingVerdrBtnImg;
    this.settingZangeBtn = settingZangeBtn;
    this.settingZangeBtnImg = settingZangeBtnImg;
  }

  /**
   * Returns the FrameLayout that bind received. When the binding came from inflate with
   * attachToParent set, this is the same view that was added to the parent.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Equivalent to passing no parent and false. With a null parent, LayoutInflater has no container
   * to build layout parameters from, so the root's own layout_ attributes are not turned into
   * params, and the caller must attach the root itself.
   */
  @NonNull
  public static ActivitySettingObjectsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent may be null only when attachToParent is false. A non-null parent is always used to
   * create the root's layout parameters, whether or not the root is then attached.
   */
  @NonNull
  public static ActivitySettingObjectsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes the parent to the inflater but with attachment switched off. The inflater therefore
    // uses the parent only to build layout parameters and returns the new root itself rather than
    // the parent, which is the view bind needs.
    View root = inflater.inflate(R.layout.activity_setting_objects, parent, false);
    // Attachment is done by hand here instead of by the inflater. If attachToParent is true while
    // parent is null, the inflation above still succeeds, and then the addView call is made on
    // null and fails with a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the optional attach. So when a required view is missing, the root has
    // already been added to the parent by the time the exception propagates out of this method.
    return bind(root);
  }

  /**
   * Searches the given root for each required child id in a fixed order and returns a binding
   * holding them all. The first lookup that returns null stops the search, and the method throws
   * with that id's resource name, so at most one missing id is reported per call.
   */
  @NonNull
  public static ActivitySettingObjectsBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that its last assigned value is still available after
    // a break. That value is the id of the lookup that failed, and it is used to build the error
    // message below.
    int id;
    // The labeled block gives each failed lookup a single exit. The success path returns from
    // inside the block, so control reaches the code after the block only through one of the break
    // statements.
    missingId: {
      // Every step assigns id before looking it up, so that at the moment of any break, id holds
      // exactly the id that could not be found.
      id = R.id.setting_anwteile_btn;
      // The generic result is inferred from the declared variable type. A view that carries this
      // id but belongs to another class therefore fails with a ClassCastException at this
      // assignment, not with the missing-view error below.
      FrameLayout settingAnwteileBtn = ViewBindings.findChildViewById(rootView, id);
      if (settingAnwteileBtn == null) {
        break missingId;
      }

      // The image and text lookups follow their container in the same order the fields are
      // declared. A missing view in any group stops the search before later groups are checked.
      id = R.id.setting_anwteile_btn_img;
      ImageView settingAnwteileBtnImg = ViewBindings.findChildViewById(rootView, id);
      if (settingAnwteileBtnImg == null) {
        break missingId;
      }

      id = R.id.setting_anwteile_btn_txt;
      AutoResizeTextView settingAnwteileBtnTxt = ViewBindings.findChildViewById(rootView, id);
      if (settingAnwteileBtnTxt == null) {
        break missingId;
      }

      id = R.id.setting_elvtest_btn;
      FrameLayout settingElvtestBtn = ViewBindings.findChildViewById(rootView, id);
      if (settingElvtestBtn == null) {
        break missingId;
      }

      id = R.id.setting_elvtest_btn_img;
      ImageView settingElvtestBtnImg = ViewBindings.findChildViewById(rootView, id);
      if (settingElvtestBtnImg == null) {
        break missingId;
      }

      id = R.id.setting_heizung_btn;
      FrameLayout settingHeizungBtn = ViewBindings.findChildViewById(rootView, id);
      if (settingHeizungBtn == null) {
        break missingId;
      }

      id = R.id.setting_heizung_btn_img;
      ImageView settingHeizungBtnImg = ViewBindings.findChildViewById(rootView, id);
      if (settingHeizungBtnImg == null) {
        break missingId;
      }

      id = R.id.setting_heizung_btn_txt;
      AutoResizeTextView settingHeizungBtnTxt = ViewBindings.findChildViewById(rootView, id);
      if (settingHeizungBtnTxt == null) {
        break missingId;
      }

      id = R.id.setting_id5ma_btn;
      FrameLayout settingId5maBtn = ViewBindings.findChildViewById(rootView, id);
      if (settingId5maBtn == null) {
        break missingId;
      }

      id = R.id.setting_id5ma_btn_img;
      ImageView settingId5maBtnImg = ViewBindings.findChildViewById(rootView, id);
      if (settingId5maBtnImg == null) {
        break missingId;
      }

      id = R.id.setting_id5ma_btn_txt;
      AutoResizeTextView settingId5maBtnTxt = ViewBindings.findChildViewById(rootView, id);
      if (settingId5maBtnTxt == null) {
        break missingId;
      }

      id = R.id.setting_iea5ma_btn;
      FrameLayout settingIea5maBtn = ViewBindings.findChildViewById(rootView, id);
      if (settingIea5maBtn == null) {
        break missingId;
      }

      id = R.id.setting_iea5ma_btn_img;
      ImageView settingIea5maBtnImg = ViewBindings.findChildViewById(rootView, id);
      if (settingIea5maBtnImg == null) {
        break missingId;
      }

      id = R.id.setting_iea5ma_btn_txt;
      AutoResizeTextView settingIea5maBtnTxt = ViewBindings.findChildViewById(rootView, id);
      if (settingIea5maBtnTxt == null) {
        break missingId;
      }

      id = R.id.setting_lange_btn;
      FrameLayout settingLangeBtn = ViewBindings.findChildViewById(rootView, id);
      if (settingLangeBtn == null) {
        break missingId;
      }

      id = R.id.setting_lange_btn_img;
      ImageView settingLangeBtnImg = ViewBindings.findChildViewById(rootView, id);
      if (settingLangeBtnImg == null) {
        break missingId;
      }

      id = R.id.setting_lange_btn_txt;
      AutoResizeTextView settingLangeBtnTxt = ViewBindings.findChildViewById(rootView, id);
      if (settingLangeBtnTxt == null) {
        break missingId;
      }

      id = R.id.setting_no_riso_btn;
      FrameLayout settingNoRisoBtn = ViewBindings.findChildViewById(rootView, id);
      if (settingNoRisoBtn == null) {
        break missingId;
      }

      id = R.id.setting_no_riso_btn_img;
      ImageView settingNoRisoBtnImg = ViewBindings.findChildViewById(rootView, id);
      if (settingNoRisoBtnImg == null) {
        break missingId;
      }

      id = R.id.setting_prcds_btn;
      FrameLayout settingPrcdsBtn = ViewBindings.findChildViewById(rootView, id);
      if (settingPrcdsBtn == null) {
        break missingId;
      }

      id = R.id.setting_prcds_btn_img;
      ImageView settingPrcdsBtnImg = ViewBindings.findChildViewById(rootView, id);
      if (settingPrcdsBtnImg == null) {
        break missingId;
      }

      id = R.id.setting_rcd_btn;
      FrameLayout settingRcdBtn = ViewBindings.findChildViewById(rootView, id);
      if (settingRcdBtn == null) {
        break missingId;
      }

      id = R.id.setting_rcd_btn_img;
      ImageView settingRcdBtnImg = ViewBindings.findChildViewById(rootView, id);
      if (settingRcdBtnImg == null) {
        break missingId;
      }

      // The two rcd text views are looked up in turn after the rcd image, idn first and typ
      // second. If both are missing, only the idn id is reported.
      id = R.id.setting_rcd_idn_btn_txt;
      AutoResizeTextView settingRcdIdnBtnTxt = ViewBindings.findChildViewById(rootView, id);
      if (settingRcdIdnBtnTxt == null) {
        break missingId;
      }

      id = R.id.setting_rcd_typ_btn_txt;
      AutoResizeTextView settingRcdTypBtnTxt = ViewBindings.findChildViewById(rootView, id);
      if (settingRcdTypBtnTxt == null) {
        break missingId;
      }

      id = R.id.setting_rpe_mode_btn;
      FrameLayout settingRpeModeBtn = ViewBindings.findChildViewById(rootView, id);
      if (settingRpeModeBtn == null) {
        break missingId;
      }

      id = R.id.setting_rpe_mode_btn_img;
      ImageView settingRpeModeBtnImg = ViewBindings.findChildViewById(rootView, id);
      if (settingRpeModeBtnImg == null) {
        break missingId;
      }

      // Example of the stopping rule: if this text view were absent, id would equal
      // R.id.setting_rpe_mode_btn_txt at the break, and none of the views after it would be
      // searched.
      id = R.id.setting_rpe_mode_btn_txt;
      AutoResizeTextView settingRpeModeBtnTxt = ViewBindings.findChildViewById(rootView, id);
      if (settingRpeModeBtnTxt == null) {
        break missingId;
      }

      id = R.id.setting_rpe_more_btn;
      FrameLayout settingRpeMoreBtn = ViewBindings.findChildViewById(rootView, id);
      if (settingRpeMoreBtn == null) {
        break missingId;
      }

      id = R.id.setting_rpe_more_btn_img;
      ImageView settingRpeMoreBtnImg = ViewBindings.findChildViewById(rootView, id);
      if (settingRpeMoreBtnImg == null) {
        break missingId;
      }

      id = R.id.setting_selv_btn;
      FrameLayout settingSelvBtn = ViewBindings.findChildViewById(rootView, id);
      if (settingSelvBtn == null) {
        break missingId;
      }

      id = R.id.setting_selv_btn_img;
      ImageView settingSelvBtnImg = ViewBindings.findChildViewById(rootView, id);
      if (settingSelvBtnImg == null) {
        break missingId;
      }

      id = R.id.setting_selv_btn_txt;
      AutoResizeTextView settingSelvBtnTxt = ViewBindings.findChildViewById(rootView, id);
      if (settingSelvBtnTxt == null) {
        break missingId;
      }

      id = R.id.setting_skiiteile_btn;
      FrameLayout settingSkiiteileBtn = ViewBindings.findChildViewById(rootView, id);
      if (settingSkiiteileBtn == null) {
        break missingId;
      }

      id = R.id.setting_skiiteile_btn_img;
      ImageView settingSkiiteileBtnImg = ViewBindings.findChildViewById(rootView, id);
      if (settingSkiiteileBtnImg == null) {
        break missingId;
      }

      id = R.id.setting_u0_btn;
      FrameLayout settingU0Btn = ViewBindings.findChildViewById(rootView, id);
      if (settingU0Btn == null) {
        break missingId;
      }

      id = R.id.setting_u0_btn_img;
      ImageView settingU0BtnImg = ViewBindings.findChildViewById(rootView, id);
      if (settingU0BtnImg == null) {
        break missingId;
      }

      id = R.id.setting_u0_btn_txt;
      AutoResizeTextView settingU0BtnTxt = ViewBindings.findChildViewById(rootView, id);
      if (settingU0BtnTxt == null) {
        break missingId;
      }

      id = R.id.setting_u12v_btn;
      FrameLayout settingU12vBtn = ViewBindings.findChildViewById(rootView, id);
      if (settingU12vBtn == null) {
        break missingId;
      }

      id = R.id.setting_u12v_btn_img;
      ImageView settingU12vBtnImg = ViewBindings.findChildViewById(rootView, id);
      if (settingU12vBtnImg == null) {
        break missingId;
      }

      id = R.id.setting_u12v_btn_txt;
      AutoResizeTextView settingU12vBtnTxt = ViewBindings.findChildViewById(rootView, id);
      if (settingU12vBtnTxt == null) {
        break missingId;
      }

      id = R.id.setting_uberspannung_btn;
      FrameLayout settingUberspannungBtn = ViewBindings.findChildViewById(rootView, id);
      if (settingUberspannungBtn == null) {
        break missingId;
      }

      id = R.id.setting_uberspannung_btn_img;
      ImageView settingUberspannungBtnImg = ViewBindings.findChildViewById(rootView, id);
      if (settingUberspannungBtnImg == null) {
        break missingId;
      }

      id = R.id.setting_usb_btn;
      FrameLayout settingUsbBtn = ViewBindings.findChildViewById(rootView, id);
      if (settingUsbBtn == null) {
        break missingId;
      }

      id = R.id.setting_usb_btn_img;
      ImageView settingUsbBtnImg = ViewBindings.findChildViewById(rootView, id);
      if (settingUsbBtnImg == null) {
        break missingId;
      }

      id = R.id.setting_usb_btn_txt;
      AutoResizeTextView settingUsbBtnTxt = ViewBindings.findChildViewById(rootView, id);
      if (settingUsbBtnTxt == null) {
        break missingId;
      }

      id = R.id.setting_usv_btn;
      FrameLayout settingUsvBtn = ViewBindings.findChildViewById(rootView, id);
      if (settingUsvBtn == null) {
        break missingId;
      }

      id = R.id.setting_usv_btn_img;
      ImageView settingUsvBtnImg = ViewBindings.findChildViewById(rootView, id);
      if (settingUsvBtnImg == null) {
        break missingId;
      }

      id = R.id.setting_usv_btn_txt;
      AutoResizeTextView settingUsvBtnTxt = ViewBindings.findChildViewById(rootView, id);
      if (settingUsvBtnTxt == null) {
        break missingId;
      }

      id = R.id.setting_verdr_btn;
      FrameLayout settingVerdrBtn = ViewBindings.findChildViewById(rootView, id);
      if (settingVerdrBtn == null) {
        break missingId;
      }

      id = R.id.setting_verdr_btn_img;
      ImageView settingVerdrBtnImg = ViewBindings.findChildViewById(rootView, id);
      if (settingVerdrBtnImg == null) {
        break missingId;
      }

      id = R.id.setting_zange_btn;
      FrameLayout settingZangeBtn = ViewBindings.findChildViewById(rootView, id);
      if (settingZangeBtn == null) {
        break missingId;
      }

      // Last lookup. Only when it succeeds does control reach the constructor call, so a returned
      // binding never holds a null child.
      id = R.id.setting_zange_btn_img;
      ImageView settingZangeBtnImg = ViewBindings.findChildViewById(rootView, id);
      if (settingZangeBtnImg == null) {
        break missingId;
      }

      // The root is cast to FrameLayout only after all fifty-three lookups have succeeded. So a
      // root of another view type that does contain every child fails here with a
      // ClassCastException, while a root missing a child fails earlier with the exception below.
      return new ActivitySettingObjectsBinding((FrameLayout) rootView, settingAnwteileBtn,
          settingAnwteileBtnImg, settingAnwteileBtnTxt, settingElvtestBtn, settingElvtestBtnImg,
          settingHeizungBtn, settingHeizungBtnImg, settingHeizungBtnTxt, settingId5maBtn,
          settingId5maBtnImg, settingId5maBtnTxt, settingIea5maBtn, settingIea5maBtnImg,
          settingIea5maBtnTxt, settingLangeBtn, settingLangeBtnImg, settingLangeBtnTxt,
          settingNoRisoBtn, settingNoRisoBtnImg, settingPrcdsBtn, settingPrcdsBtnImg, settingRcdBtn,
          settingRcdBtnImg, settingRcdIdnBtnTxt, settingRcdTypBtnTxt, settingRpeModeBtn,
          settingRpeModeBtnImg, settingRpeModeBtnTxt, settingRpeMoreBtn, settingRpeMoreBtnImg,
          settingSelvBtn, settingSelvBtnImg, settingSelvBtnTxt, settingSkiiteileBtn,
          settingSkiiteileBtnImg, settingU0Btn, settingU0BtnImg, settingU0BtnTxt, settingU12vBtn,
          settingU12vBtnImg, settingU12vBtnTxt, settingUberspannungBtn, settingUberspannungBtnImg,
          settingUsbBtn, settingUsbBtnImg, settingUsbBtnTxt, settingUsvBtn, settingUsvBtnImg,
          settingUsvBtnTxt, settingVerdrBtn, settingVerdrBtnImg, settingZangeBtn,
          settingZangeBtnImg);
    }
    // Converts the integer id left by the failed lookup into its full resource name. For example,
    // if the setting_u0_btn_txt lookup returned null, id equals R.id.setting_u0_btn_txt, and the
    // name identifies that entry in the package's id resources.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure surfaces as a NullPointerException whose message is the fixed prefix followed by
    // the resource name. Callers that want to tell this case apart from other errors can match on
    // that prefix.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
