/*
 * Builds the rows of an appliance settings screen, one ApplianceSettingItem per
 * ApplianceSettingType, and handles the editing of those rows. populateListFromDB fills each item
 * from a stored appliance record, either looked up by the app's last customer and ID number or
 * passed in for restoring, and a non-empty value from the caller wins over the record. It then
 * corrects the norm and profile pair and records which rows the profile hides. getCount and
 * getView skip those hidden rows. Clicks open norm, profile, free-text (with autofill) or
 * ID-number dialogs, which write back into the shared items and then refresh the list and the
 * hidden rows. The static heating label arrays stay empty until setupListsStrings has run.
 */
package de.quavinex.bluetooth1st.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.activity.ApplianceSettingsActivity;
import de.quavinex.bluetooth1st.activity.FullScreenActivity;
import de.quavinex.bluetooth1st.activity.SafetyTestApplication;
import de.quavinex.bluetooth1st.db.ApplianceData;
import de.quavinex.bluetooth1st.db.ApplianceDataSource;
import de.quavinex.bluetooth1st.db.DefaultRepository;
import de.quavinex.bluetooth1st.db.TestResultHeaderData;
import de.quavinex.bluetooth1st.db.TestResultHeaderDataSource;
import de.quavinex.bluetooth1st.enumerate.ApplianceNormType;
import de.quavinex.bluetooth1st.enumerate.ApplianceProfileType;
import de.quavinex.bluetooth1st.enumerate.ApplianceSettingItemType;
import de.quavinex.bluetooth1st.enumerate.ApplianceSettingType;
import de.quavinex.bluetooth1st.list_items.ApplianceSettingItem;
import de.quavinex.bluetooth1st.list_items.UIItemsDimensions;
import de.quavinex.bluetooth1st.util.AlertBuilderMod;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.MyDigitsKeyListener;
import de.quavinex.bluetooth1st.util.SizeAdjuster;
import de.quavinex.bluetooth1st.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each item is held twice: in the ArrayAdapter's own list, which getItem and getView read, and in
 * itemsByType, which lookups, getCount and getResult read. Both hold the same objects, so an edit
 * made through the map shows up in the row.
 */
public class ApplianceSettingsListAdapter extends ArrayAdapter<ApplianceSettingItem> {
  /**
   * View id given to the EditText that openIDNumberDialog creates in code.
   */
  private static final int TEXT_ID = 0;
  /**
   * Layout handed to the ArrayAdapter constructor; getView ignores it and inflates the layout that
   * getItemViewResource picks for each position.
   */
  private static final int viewResourceId = R.layout.appliance_settings_list_item_text;
  /**
   * Fetched once when the class loads; getView takes the fixed row height from it.
   */
  private static final UIItemsDimensions dim = SafetyTestApplication.getUiItemsDimensions();

  /**
   * Heating power thresholds in kW for single-phase meters, in ascending order. Index 0 means
   * none. setupListsStrings turns each value into a label by the same index, for example 3.5
   * becomes "<3,5 kW".
   */
  static final double[] heatingListP = {0, 3.5, 5, 6, 7, 8, 9, 10,  15,  20, 25};
  /**
   * The meter type is checked on every call, so the table returned follows the app's current
   * selection.
   */
  public static double[] getHeatingListP() {
    return SafetyTestApplication.isSelectedMeterType3PHASE() ? heatingListP_3PHASE : heatingListP;
  }
  /**
   * Shorter table used for 3-phase meters. Its last value, 10, is labelled ">=10 kW" rather than
   * "<10 kW".
   */
  static final double[] heatingListP_3PHASE = {0, 3.5, 5, 6, 7, 8, 9, 10};
  /**
   * Variant that takes the phase choice as a flag instead of reading the app's selected meter
   * type.
   */
  public static String[] getHeatingListStrDB(boolean bIs3Phase) {
    return bIs3Phase ? sHeatingListStrDB_3PHASE : sHeatingListStrDB;
  }
    
  // Items in database and to Print:
  public static String[] getHeatingListStrDB() {
      return SafetyTestApplication.isSelectedMeterType3PHASE() ? sHeatingListStrDB_3PHASE : sHeatingListStrDB;
  }
  /**
   * Sized from heatingListP. Every slot stays null until setupListsStrings fills it.
   */
  static String[] sHeatingListStrDB = new String[heatingListP.length];
  // Items for drop-down list, to Display:
  public static String[] getHeatingListStrDscr() {
    return SafetyTestApplication.isSelectedMeterType3PHASE() ? sHeatingListStrDscr_3PHASE : sHeatingListStrDscr;
  }
  static String[] sHeatingListStrDscr = new String[heatingListP.length]; // equal to sHeatingListStrDB with exception of "keine"

  static int heatingListInxMaxLowHeating = 1; //adjustable
  public static int getHeatingListInxMaxLowHeating() {
    return SafetyTestApplication.isSelectedMeterType3PHASE() ? heatingListInxMaxLowHeating_3PHASE : heatingListInxMaxLowHeating;
  }
  // Item show by default to Display for the drop-down list:
  public static String[] getHeatingListDisplayLowHeating() {
    return SafetyTestApplication.isSelectedMeterType3PHASE() ? sHeatingListDisplayLowHeating_3PHASE : sHeatingListDisplayLowHeating;
  }
  /**
   * With the index limit of 1 this holds two entries, "0 kW" and "<3,5 kW", both taken from the
   * start of the display list.
   */
  static String[] sHeatingListDisplayLowHeating = new String[heatingListInxMaxLowHeating+1]; // from start of sHeatingListStrDscr
  static String[] sHeatingListStrDB_3PHASE = new String[heatingListP_3PHASE.length];
  static String[] sHeatingListStrDscr_3PHASE = new String[heatingListP_3PHASE.length];
  /**
   * Same role as heatingListInxMaxLowHeating, but for the 3-phase table. It also fixes the size of
   * the array declared below.
   */
  static int heatingListInxMaxLowHeating_3PHASE = 1; //adjustable
  // Item show by default to Display for the drop-down list:
  static String[] sHeatingListDisplayLowHeating_3PHASE = new String[heatingListInxMaxLowHeating_3PHASE+1]; 

  /**
   * Display labels with decimal commas. They pair by index with lengthList_m, so "27,5 m" at index
   * 3 matches 27.5.
   */
  public static final String[] lengthList = {"5 m", "12,5 m", "20 m", "27,5 m", "35 m", "42,5 m", "50 m"};
  public static final Double[] lengthList_m = {5.0, 12.5, 20.0, 27.5, 35.0, 42.5, 50.0};

  /**
   * Three parallel arrays indexed alike: the label, the cross-section as a number, and the
   * RpeOffset value. Index 3, for example, is "2,5 qmm", 2.5 and 0.1; the offset is 0.234 up to
   * index 2 and 0.1 from index 3 on.
   */
  public static final String[] diameterList                = {"0,75 qmm", "1,0 qmm", "1,5 qmm", "2,5 qmm", "4,0 qmm", "6,0 qmm", "10,0 qmm", "16,0 qmm", "25 qmm", "35 qmm", "50 qmm"};
  public static final Double[] diameterList_qmm            = {0.75,       1.0,       1.5,       2.5,       4.0,       6.0,       10.0,       16.0,       25.0,     35.0,     50.0};
  public static final Double[] diameterList_RpeOffset      = {0.234,      0.234,     0.234,     0.1,       0.1,       0.1,       0.1,        0.1,        0.1,      0.1,      0.1};

  /**
   * Both the default and diameterList_gt_5m_inx point at index 2, which is "1,5 qmm" and 1.5 in
   * the parallel arrays.
   */
  public static final int diameterList_default_inx = 2;  // index of 1,5 qmm
  public static final int diameterList_gt_5m_inx= 2;
  /**
   * Named indexes into the diameter arrays. diameterList_inx_6 is 5, for example, which selects
   * "6,0 qmm".
   */
  public static final int diameterList_inx_0_75 = 0;
  public static final int diameterList_inx_1 = 1;
  public static final int diameterList_inx_1_5 = 2;
  public static final int diameterList_inx_2_5 = 3;
  public static final int diameterList_inx_4 = 4;
  public static final int diameterList_inx_6 = 5;

  /**
   * Allowed range 10 to 113; the default is the upper bound.
   */
  public static final int leerlaufspannungMin = 10;
  public static final int leerlaufspannungMax = 113;
  public static final int leerlaufspannungDef = leerlaufspannungMax;

  // generate lists for DB entries & select by user
  public static void setupListsStrings(Context context) {
    for(int i = 0; i < heatingListP.length; i++) {
      // The zero entry is the only one whose stored text ("keine") differs from its display text
      // ("0 kW").
      if(heatingListP[i] == 0) {
        sHeatingListStrDscr[i] = "0 kW";
        // Index 0 always falls within the low-heating range, so that array also gets the "0 kW"
        // label here.
        sHeatingListDisplayLowHeating[i] = "0 kW";
        sHeatingListStrDB[i] = "keine";
        continue;
      }

      // Concatenating a double gives "5.0" for whole values; the next line drops the ".0" in that
      // case.
      String strHeating = "" + heatingListP[i];
      if((int)heatingListP[i] == heatingListP[i]) { strHeating = "" + (int)heatingListP[i]; }
      // The point is replaced by a comma so the label uses a decimal comma; the database text and
      // the display text are identical for nonzero entries.
      sHeatingListStrDB[i] = sHeatingListStrDscr[i] = "<" + strHeating.replace(".", ",") + " kW";
      // Only indexes up to the low-heating limit are copied, which matches the length of the
      // target array.
      if(i <= heatingListInxMaxLowHeating)
        sHeatingListDisplayLowHeating[i] = sHeatingListStrDB[i];
    }
    // for 3PHASE devices, the last entry is shown as ">="
    for(int i = 0; i < heatingListP_3PHASE.length; i++) {
      if(heatingListP_3PHASE[i] == 0) {
        sHeatingListStrDscr_3PHASE[i] = "0 kW";
        sHeatingListDisplayLowHeating_3PHASE[i] = "0 kW";
        sHeatingListStrDB_3PHASE[i] = "keine";
        continue;
      }

      String strHeating = "" + heatingListP_3PHASE[i];
      if((int)heatingListP_3PHASE[i] == heatingListP_3PHASE[i]) { strHeating = "" + (int)heatingListP_3PHASE[i]; }
      // With the current table the last index is 7 (value 10), so that entry reads ">=10 kW".
      if(i == heatingListP_3PHASE.length - 1) {
        sHeatingListStrDB_3PHASE[i] = sHeatingListStrDscr_3PHASE[i] = ">=" + strHeating.replace(".", ",") + " kW";
      } else {
        sHeatingListStrDB_3PHASE[i] = sHeatingListStrDscr_3PHASE[i] = "<" + strHeating.replace(".", ",") + " kW";
      }
      if(i <= heatingListInxMaxLowHeating_3PHASE)
        sHeatingListDisplayLowHeating_3PHASE[i] = sHeatingListStrDB_3PHASE[i];
    }
  }

    /**
     * One item per setting type. Its size is the total row count that getCount starts from.
     */
    private Map<ApplianceSettingType, ApplianceSettingItem> itemsByType = new HashMap<ApplianceSettingType, ApplianceSettingItem>();
    /**
     * Set to true only in populateListFromDB, for a Test & Smile description that begins with "!".
     * No code in this class sets it back. While it is true, rows get no listeners and blank icons.
     */
    private boolean bEditingDisabled = false; //Editing Disabled by Test & Smile - mode
    // ArrayAdapter current position is changing depending on hide/view here we store removed elements so we can restore positions
    ArrayList<Integer> hiddenPositions = new ArrayList<Integer>();
    // Values
    private ApplianceSettingsActivity applianceSettingsActivity;
    private FullScreenActivity activity;
    // END Values

    public ApplianceSettingsListAdapter(FullScreenActivity activity, ApplianceSettingsActivity applianceSettingsActivity) {
        // The resource id only satisfies the ArrayAdapter constructor; the item list starts empty
        // until populateListFromDB adds rows.
        super(activity, viewResourceId);
        this.applianceSettingsActivity = applianceSettingsActivity;
        this.activity = activity;
      }

    /**
     * Looks up the record under the app's last customer and ID number, with no caller overrides
     * and no restore.
     */
    public ApplianceData populateListFromDB() {
        return populateListFromDB(null, null, null,
                                  null,null,null,null,
                                  null,null,null,null,null,
                                  null, null, null);
    }

    /**
     * Rebuilds the rows from the given record. Every caller value is ignored on this path, and the
     * return value is dropped.
     */
    public void populateListFromApplianceToRestore(ApplianceData aToRest) {
        populateListFromDB(null, null, null,
                                  null,null,null,null,
                                  null,null,null,null,null,
                                  null, null, aToRest);
    }

    /**
     * Returns the record that filled the rows, or null in two cases: no record was found, or the
     * record was found under sLastSelIDnr and copied into aLastSel. When aToRest is given, it is
     * returned as is.
     */
    public ApplianceData populateListFromDB(String sLastSelIDnr, ApplianceData aLastSel, String sLoc,
                                            String sU1, String sU2, String sU3, String sInt,
                                            String sMan, String sDescr, String sTyp, String sSN, String sRem,
                                            String sSubStandard, String sPower, ApplianceData aToRest) {
        // True only when EUP device groups are on and the caller passed both a description and a
        // type. Only then is sMan used, after the loop.
        boolean bEupActiv = false;
        String sCustNr = SafetyTestApplication.getLastCustomerNumber();
        String sIDNr = SafetyTestApplication.getLastIDNumber();
        // Becomes 1 when the record was found under the last selected ID rather than the current
        // one. That changes how the description is cleaned and what is returned.
        int restore = 0;

        LogDump.i(String.format("populateListFromDB params: LastSelID=%s, aLastSel=%s, sLoc=%s, sU1=%s, sU2=%s, sU3=%s, sInt=%s, sMan=%s, sDescr=%s, sTyp=%s, sSN=%s, sRem=%s, sSubStandard=%s, sPower=%s, aToRest=%s",
                                  Util.paramToString(sLastSelIDnr), Util.paramToString(aLastSel), Util.paramToString(sLoc),
                                  Util.paramToString(sU1), Util.paramToString(sU2), Util.paramToString(sU3), Util.paramToString(sInt),
                                  Util.paramToString(sMan), Util.paramToString(sDescr), Util.paramToString(sTyp), Util.paramToString(sSN), Util.paramToString(sRem),
                                  Util.paramToString(sSubStandard), Util.paramToString(sPower), Util.paramToString(aToRest)));
        
        ApplianceData aPrint = null;
        if(aToRest != null) {
            aPrint = aToRest;
            // restoring: the passed values are ignored
            sLoc = sU1 = sU2 = sU3 = sInt = sMan = sDescr = sTyp = sRem = sSubStandard = sPower = null;
        } else {
            // The database is queried only when both the customer number and the ID number are
            // non-empty. Otherwise aPrint stays null and every item keeps its default.
            if(!sCustNr.isEmpty()) {
                if(!sIDNr.isEmpty()) {
                    ApplianceDataSource addsrc =
                            new ApplianceDataSource(activity, DefaultRepository.getInstance(activity));
                    boolean bconnected = addsrc.open();
                    if (bconnected) {
                        aPrint = addsrc.getFoundApplianceData(sCustNr, sIDNr);
                        // Fallback: the record stored under the last selected ID is taken as a
                        // template and relabelled with the current ID number, in memory only.
                        if(aPrint == null) {
                            if(sLastSelIDnr != null) {
                                aPrint = addsrc.getFoundApplianceData(sCustNr, sLastSelIDnr);
                                if(aPrint != null) {
                                    aPrint.setIDNumber(sIDNr);
                                    restore = 1;
                                }
                            }
                        }
                        // The data source is closed only inside the branch where open succeeded.
                        addsrc.close();
                    }
                }
            }
        }
        
        if(SafetyTestApplication.useEupDevGroups() && (sDescr != null) && (sTyp != null)) {
            bEupActiv = true;
        }
        // Collects a log line with each type name cut to 7 characters and its value in angle
        // brackets, for example " DESCRIP:<Drill> ".
        String sNr = "";
        // Items are added in enum declaration order, and that order is the row order of the list.
        for(ApplianceSettingType type : ApplianceSettingType.values()) {
          ApplianceSettingItem item = new ApplianceSettingItem();
          item.clearValues();
          item.setType(type);
          // 100 stays the limit for types that have no database column case below.
          item.setTextLimit(100); //default - if not overloaded later
          String sType = type.toString();
          if(sType.length() > 7)
              sType = sType.substring(0, 7);
          sNr += " " + sType + ":<";
          switch(type) {
              case IDNUMBER:
                  // The ID number always comes from the app's last ID number, never from the
                  // record, so the renamed copy still shows the current ID.
                  item.setStringValue(sIDNr);
                  item.setTextLimit(ApplianceDataSource.TextLimitByType(ApplianceDataSource.columnType.IDNumber));
                  sNr += item.getStringValueSafe();
                  break;
              case DESCRIPTION:
                  String sDescriptVal = (aPrint != null) ? aPrint.getDeviceDescription() : "";
                  // When copying from the last selected ID, every leading "!" is stripped, so
                  // "!!Drill" becomes "Drill". In that case the Test & Smile check below cannot
                  // fire.
                  if((restore != 0) && sDescriptVal.startsWith("!"))
                      while(sDescriptVal.startsWith("!"))
                          sDescriptVal = sDescriptVal.substring(1);
                  
                  item.setStringValue(sDescriptVal);
                  // Test & Smile Mode started by scanning "!xxxx" - Editing disabled now.
                  if(SafetyTestApplication.isTestAndSmileMode() && sDescriptVal.trim().startsWith("!"))
                      bEditingDisabled = true;
                  item.setTextLimit(ApplianceDataSource.TextLimitByType(ApplianceDataSource.columnType.DeviceDescription));
                  sNr += item.getStringValueSafe();
                  break;
              case MANUFACTURER:
                  if(aPrint != null)
                      item.setStringValue(aPrint.getManufacturer());
                  item.setTextLimit(ApplianceDataSource.TextLimitByType(ApplianceDataSource.columnType.Manufacturer));
                  sNr += item.getStringValueSafe();
                  break;
              case TYPE:
                  if(aPrint != null)
                      item.setStringValue(aPrint.getType());
                  item.setTextLimit(ApplianceDataSource.TextLimitByType(ApplianceDataSource.columnType.Type));
                  sNr += item.getStringValueSafe();
                  break;
              case FACTORY_NO:
                  if(aPrint != null)
                      item.setStringValue(aPrint.getFactoryNumber());
                  item.setTextLimit(ApplianceDataSource.TextLimitByType(ApplianceDataSource.columnType.FactoryNumber));
                  sNr += item.getStringValueSafe();
                  break;
              case LOCATION:
                  // Pattern used by several cases: a non-empty caller value wins, then the
                  // record's value, and otherwise the item keeps its cleared value.
                  if((sLoc != null) && !sLoc.isEmpty())
                      item.setStringValue(sLoc);
                  else if(aPrint != null)
                      item.setStringValue(aPrint.getLocation());
                  item.setTextLimit(ApplianceDataSource.TextLimitByType(ApplianceDataSource.columnType.Location));
                  sNr += item.getStringValueSafe();
                  break;
              case REMARK:
                  if((sRem != null) && !sRem.isEmpty())
                      item.setStringValue(sRem);
                  else if(aPrint != null)
                      item.setStringValue(aPrint.getRemark());
                  item.setTextLimit(ApplianceDataSource.TextLimitByType(ApplianceDataSource.columnType.Remark));
                  sNr += item.getStringValueSafe();
                  break;
              case NORM:
                  // drop the item of a previous populate call
                  if(itemsByType.containsKey(type)) {
                    remove(itemsByType.get(type));
                    itemsByType.remove(type);
                  }

                  // With no record, the default norm is used. The item's object is set in both
                  // branches, so the toString below always has a value.
                  if(aPrint != null) {
                    item.setSingleObject(aPrint.getProcedureNameType().getNorm());
                  } else {
                    item.setSingleObject(ApplianceNormType.normDefault);
                  }
                  sNr += item.getSingleObject().toString();
                  break;
              case PROFILE:
                  // drop the item of a previous populate call
                  if(itemsByType.containsKey(type)) {
                    remove(itemsByType.get(type));
                    itemsByType.remove(type);
                  }
                  if(aPrint != null) {
                    item.setSingleObject(aPrint.getProcedureNameType().getProfile());
                  } else {
                    item.setSingleObject(ApplianceProfileType.profileDefault);
                  }
                  sNr += item.getSingleObject().toString();
                  break;
            case TESTINTERVAL:
                if((sInt != null) && !sInt.isEmpty())
                    item.setStringValue(sInt);
                else if(aPrint != null)
                    item.setStringValue(aPrint.getTestInterval());
                item.setTextLimit(ApplianceDataSource.TextLimitByType(ApplianceDataSource.columnType.TestInterval));
                sNr += item.getStringValueSafe();
                break;
              case TESTING_3PH:
                // The flag is stored as the text "X" when set and as an empty string when not. The
                // click toggle and getView read it in that form.
                if(aPrint != null) {
                    String sVal = SafetyTestApplication.isSettings_DB_flag_TESTING_3PH(aPrint) ? "X" : "";
                    item.setStringValue(sVal);
                } else
                    item.setStringValue("");
                sNr += item.getStringValueSafe();
                break;
              // Shows the record's User1 value, like USER1, but without the sU1 override.
              case KENNZEICHEN:
                  if(aPrint != null)
                      item.setStringValue(aPrint.getUser1());
                  item.setTextLimit(ApplianceDataSource.TextLimitByType(ApplianceDataSource.columnType.User1));
                  sNr += item.getStringValueSafe();
                  break;
              case USER1:
                  if((sU1 != null) && !sU1.isEmpty())
                      item.setStringValue(sU1);
                  else if(aPrint != null)
                      item.setStringValue(aPrint.getUser1());
                  item.setTextLimit(ApplianceDataSource.TextLimitByType(ApplianceDataSource.columnType.User1));
                  sNr += item.getStringValueSafe();
                  break;
                case USER2:
                    if((sU2 != null) && !sU2.isEmpty())
                        item.setStringValue(sU2);
                    else if(aPrint != null)
                        item.setStringValue(aPrint.getUser2());
                    item.setTextLimit(ApplianceDataSource.TextLimitByType(ApplianceDataSource.columnType.User2));
                    sNr += item.getStringValueSafe();
                    break;
                case USER3:
                    if((sU3 != null) && !sU3.isEmpty())
                        item.setStringValue(sU3);
                    else if(aPrint != null)
                        item.setStringValue(aPrint.getUser3());
                    item.setTextLimit(ApplianceDataSource.TextLimitByType(ApplianceDataSource.columnType.User3));
                    sNr += item.getStringValueSafe();
                    break;
                case SUBSTANDARD:
                    if((sSubStandard != null) && !sSubStandard.isEmpty())
                        item.setStringValue(sSubStandard);
                    else if(aPrint != null)
                        item.setStringValue(aPrint.getSubStandard());
                    item.setTextLimit(ApplianceDataSource.TextLimitByType(ApplianceDataSource.columnType.SubStandard));
                    sNr += item.getStringValueSafe();
                    break;
                case POWER:
                    if((sPower != null) && !sPower.isEmpty())
                        item.setStringValue(sPower);
                    else if(aPrint != null)
                        item.setStringValue(aPrint.getPower());
                    item.setTextLimit(ApplianceDataSource.TextLimitByType(ApplianceDataSource.columnType.Power));
                    sNr += item.getStringValueSafe();
                    break;
              // Types without a case still get an item, with cleared values and the default limit
              // of 100.
              default:
          }
          sNr += "> ";
          // The same object goes into both the adapter list and the map, so a later edit through
          // the map changes the row.
          ApplianceSettingsListAdapter.this.add(item);
          itemsByType.put(type, item);
        } //for(ApplianceSettingType type: ApplianceSettingType.values())
        
        LogDump.i("populateListFromDB items: " +sNr);

        // no UI: with Eup device groups take the given manufacturer if none is set
        ApplianceSettingItem iSetting = itemsByType.get(ApplianceSettingType.MANUFACTURER);
        // Only when EUP groups are active and description and type were given: a manufacturer
        // already taken from the override or the record is kept, and sMan only fills an empty one.
        if(bEupActiv && (sMan != null) && (iSetting != null))
            if(iSetting.getStringValueSafe().isEmpty())
                iSetting.setStringValue(sMan);

        // make sure that norm/profile combination is allowed
        fixNormProfileSettings();   // update item, no UI

        // Runs after the profile fix so that the hidden rows follow the corrected profile.
        hideUnusedItems();
        
        // copy the data found by the last selected ID into the caller's object
        if(restore != 0)
            if(aLastSel != null)
                aLastSel.copy(aPrint);

        // When restored through the last selected ID, the data reach the caller only through
        // aLastSel, and null is returned.
        if(restore != 0) {
            aPrint = null;
        }
    return aPrint;
    } // populateListFromDB

    /**
     * Called after each edit. Recomputing the hidden rows means a changed profile shows or hides
     * rows.
     */
    private void notifyDataSetChanged_and_hide() {
        notifyDataSetChanged();
        hideUnusedItems();
    }

    /**
     * Records the positions of rows whose type is not active for the current profile. Clearing
     * comes first because getCount subtracts the old hidden count. With 15 items and 3 previously
     * hidden, the loop would otherwise check only 12 positions and never look at the last three.
     */
    private void hideUnusedItems() {
        // remember position of View to be removed
        hiddenPositions.clear();

        int count = getCount();
        
        for(int i = 0; i < count; i++) {
            ApplianceSettingItem item = getItem(i);
            // The profile is the same on every pass; it is read from the PROFILE item, or the
            // default is used when that item is missing.
            ApplianceProfileType profileType = geItemsProfile();
            if(!item.getType().isActiveForProfile(profileType)) {
                hiddenPositions.add(i);
            }
        }
    }
  
    /**
     * Needs a NORM item in the map, which only populateListFromDB adds. Called earlier, get
     * returns null.
     */
    private ApplianceNormType geItemsNorm() {
        return ApplianceNormType.getNormValue(itemsByType.get(ApplianceSettingType.NORM).getSingleObject());
    }

    /**
     * Falls back to profileDefault when the map has no PROFILE item yet.
     */
    private ApplianceProfileType geItemsProfile() {
        ApplianceProfileType profileType = ApplianceProfileType.profileDefault;
      if(itemsByType.containsKey(ApplianceSettingType.PROFILE))
            profileType = ApplianceProfileType.getProfileValue(itemsByType.get(ApplianceSettingType.PROFILE).getSingleObject());
        return profileType;
    }

    /**
     * Changes only item values and logs; it does not redraw. Callers in the dialogs follow it with
     * notifyDataSetChanged_and_hide.
     */
    private void fixNormProfileSettings() {
        ApplianceNormType normType = geItemsNorm();
      ApplianceProfileType profileType = geItemsProfile();

        // If the stored profile is not allowed for the norm, fixApplianceProfileType gives the
        // replacement, and later checks use the replacement.
        ApplianceProfileType profileFixed = ApplianceProfileType.fixApplianceProfileType(normType, profileType);
        if(!profileType.equals(profileFixed)) {
	          itemsByType.get(ApplianceSettingType.PROFILE).setSingleObject(profileFixed);
	          LogDump.i("fixNormProfileSettings PROFILE chaged to " + profileFixed.toString());
            profileType = profileFixed;
        }
        
        // A profile that does not allow 3-phase testing forces the flag off by storing an empty
        // string.
        if(!ApplianceProfileType.allowProfileTESTING_3PH(profileType) && itemsByType.containsKey(ApplianceSettingType.TESTING_3PH)) {
	          itemsByType.get(ApplianceSettingType.TESTING_3PH).setStringValue("");
	          LogDump.i("fixNormProfileSettings TESTING_3PH chaged to OFF");
		    }

    }

    // create and return currently selected settings
    public HashMap<Serializable, ApplianceSettingItem> getResult() {
        HashMap<Serializable, ApplianceSettingItem> result = new HashMap<Serializable, ApplianceSettingItem>();
        for(ApplianceSettingItem item : itemsByType.values()) {
            result.put(item.getType(), item);
        }
        return result;
    }

    private void changeInfoText(ApplianceSettingItem item) {
          ApplianceProfileType profile = geItemsProfile();
          // Puts the selected type's help text for the current profile into the top panel view of
          // the activity.
          TextView topPanelTxt = (TextView)activity.findViewById(R.id.application_settings_top_panel_info);
      topPanelTxt.setText(item.getType().getSettingsInfoString(activity, profile));
    }

    // set or overwrite text value with given string its does not require dialog or list control and updates listview.
    public void setItemTextByType(ApplianceSettingType sType, String sVal) {
      if(itemsByType.containsKey(sType))
          itemsByType.get(sType).setStringValue(sVal);
    }
    // return string for appliance item- updates ApplianceData's
    public String getItemTextByType(ApplianceSettingType sType) {
      String sVal = "";
      if(itemsByType.containsKey(sType))
          sVal = itemsByType.get(sType).getStringValueSafe();
      return sVal;
    }
    
    @Override
    public int getCount() {
        // calculate hidden items
        return itemsByType.size() - hiddenPositions.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // calculate position skip hidden positions
        for(Integer hidePos : hiddenPositions) {
            if(hidePos <= position)
                position++;
        }

        final ApplianceSettingItem item = getItem(position);

        // Populate the data into the template view using the data object
        final ApplianceSettingType type = item.getType();
        ApplianceSettingItemType settingItemType = type.getItemType();

          // A new view is inflated on every call and convertView is never reused; the layout comes
          // from the already shifted position.
          View itemView = activity.getLayoutInflater().inflate(getItemViewResource(position), parent, false);
          
        // set size of each row - base on screen size
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
          params.height = dim.getSettingsAplicationItemHeigth();

        itemView.setLayoutParams(params);

        // Attaches click handling for this item, or disables the row in Test & Smile
        // editing-disabled mode.
        setListener(position, itemView, item);

        ImageView itemImageView = (ImageView)itemView.findViewById(R.id.setting_type_icon);
        // In editing-disabled mode every row shows the empty icon instead of its type icon.
        if(bEditingDisabled) {
            itemImageView.setImageResource(R.drawable.appliance_settings_icon_empty);
        } else {
          switch(settingItemType) {
              case TEXTDLG:
                  itemImageView.setImageResource(R.drawable.appliance_settings_icon_text_field);
                  break;
                case BOOLEAN:
                    // For boolean rows the icon carries the current value; the value text below is
                    // a fixed resource string.
                    if(item.getBooleanValue()) {
                        itemImageView.setImageResource(R.drawable.appliance_settings_icon_true);
                    } else {
                        itemImageView.setImageResource(R.drawable.appliance_settings_icon_false);
                    }
                    break;
                case LIST:
                    itemImageView.setImageResource(R.drawable.appliance_settings_icon_list);
                    break;
              default:
          }
        }

        ImageView descriptionImageView = (ImageView)itemView.findViewById(R.id.list_item_description_image);
        TextView descriptionTextView = ((TextView)itemView.findViewById(R.id.list_item_description_name));
          descriptionTextView.setEllipsize(TextUtils.TruncateAt.END);          
          SizeAdjuster.adjustTextSize(activity, itemView, R.id.list_item_description_name, 40);

        FrameLayout linearLayout = (FrameLayout)itemView.findViewById(R.id.list_item_description_layout);
        // The background marks whether the row's type is editable by EUP; the click handlers check
        // the same flag.
        if(linearLayout != null) {
          if(item.getType().isEditableByEup()) {
            linearLayout.setBackgroundResource(R.drawable.mes_list_line_l);
          } else {
            linearLayout.setBackgroundResource(R.drawable.mes_list_line_l_disabled);
          }
        }

          if(type.getIconImageResource() != null)
              SizeAdjuster.adjustImageSize(activity, itemView, R.id.list_item_description_image, type.getIconImageResource());

          // An image label takes priority over a text label. If a type has neither, the visibility
          // of both views is left as the layout sets it.
          if(type.getIconImageResource() != null) {
            descriptionTextView.setVisibility(View.INVISIBLE);
            descriptionImageView.setImageResource(type.getIconImageResource());
            descriptionImageView.setVisibility(View.VISIBLE);
          } else if(!type.getIconTextResourceString(activity, geItemsProfile()).isEmpty()) {
            descriptionImageView.setVisibility(View.INVISIBLE);
          descriptionTextView.setText(type.getIconTextResourceString(activity, geItemsProfile()));
            descriptionTextView.setVisibility(View.VISIBLE);
        }

        if(settingItemType == ApplianceSettingItemType.BOOLEAN) {
        SizeAdjuster.adjustTextSize(activity, itemView, R.id.list_item_description_value, 40);
          TextView value = (TextView)itemView.findViewById(R.id.list_item_description_value);
          value.setText(activity.getString(type.getConstantValueTextResource()));
        } else if(settingItemType == ApplianceSettingItemType.TEXTDLG) {
        SizeAdjuster.adjustTextSize(activity, itemView, R.id.list_item_description_value, 40);
          TextView value = (TextView)itemView.findViewById(R.id.list_item_description_value);
          value.setText(item.getStringValueSafe());
          setHintDialogTEXTDLG(value, type);
          // Copied into a final variable so the Runnable can use the position.
          final int finalPosition = position;
          // first run, show selected field
          if(type.equals(applianceSettingsActivity.itemTypeToSelect)) {
              activity.runOnUiThread(new Runnable() {
              public void run() {
                  applianceSettingsActivity.scrollToView(finalPosition);
                }
              });
          }
          } else {
        SizeAdjuster.adjustTextSize(activity, itemView, R.id.list_item_description_value, 40);
          TextView valueTxtView = (TextView) itemView.findViewById(R.id.list_item_description_value);
          if(type == ApplianceSettingType.NORM) {
            ApplianceNormType normType = ApplianceNormType.getNormValue(item.getSingleObject());
            valueTxtView.setText(normType.getNameDsc(activity, false));
          } else if(type == ApplianceSettingType.PROFILE) {
            ApplianceProfileType proType = ApplianceProfileType.getProfileValue(item.getSingleObject());
            valueTxtView.setText(proType.getName(activity));
          } else if(type == ApplianceSettingType.TESTING_3PH) {
              // "X" shows as yes, and anything else, including an empty string, shows as no.
              valueTxtView.setText(activity.getString(item.getStringValueSafe().contains("X") ? R.string.strYES : R.string.strNO));
          }
        }

        return itemView;
    }

    /**
     * One listener per row, chosen by setting type. Each handler first returns early when the type
     * is not editable by EUP.
     */
    private void setListener(final int position, final View itemView, final ApplianceSettingItem item) {
        //Test & Smile - Mode Only
        if(bEditingDisabled) {
            itemView.setEnabled(false);
            return;
        }

        final ApplianceSettingType type = item.getType();
        switch(type) {
            case IDNUMBER:
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //Not open dialog if not editable
                        if (!type.isEditableByEup())
                            return;
                        // forget about old request. otherwise wrong item get selected on next change
                        applianceSettingsActivity.itemTypeToSelect = null;
                        changeInfoText(item);
                        // The dialog is opened from a posted Runnable, after the current click has
                        // been handled. Before it opens, any focused view loses focus and the soft
                        // keyboard is hidden.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                activity.runOnUiThread(new Runnable(){
                                    @Override
                                    public void run() {
                                    	View cFocus = activity.getCurrentFocus();
                                    	if(cFocus != null) {
	                                    	cFocus.clearFocus();
	                                    	((InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(cFocus.getWindowToken(), 0);
                                    	}         
                                        openIDNumberDialog(item);
                                    }
                                  });                          }
                            });
                    }
                });
                break;
            case DESCRIPTION:
            case TYPE:
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //Not open dialog if not editable
                        if (!type.isEditableByEup())
                            return;
                        // forget about old request. otherwise wrong item get selected on next change
                        applianceSettingsActivity.itemTypeToSelect = null;
                        // With EUP device groups, a tap on description or type goes to the
                        // activity's group change instead of the text dialog.
                        if(SafetyTestApplication.useEupDevGroups()) {
                            runChangeGroupNotechEup();
                        } else {
                            changeInfoText(item);
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    activity.runOnUiThread(new Runnable(){
                                        @Override
                                        public void run() {
                                        	View cFocus = activity.getCurrentFocus();
                                        	if(cFocus != null) {
		                                    	cFocus.clearFocus();
		                                    	((InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(cFocus.getWindowToken(), 0);
		                                    }
                                            openDialogTEXTDLG_AutoFill(item);
                                        }
                                    });                            }
                            });
                        }
                    }
                });
                break;
            case NORM:
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //Not open dialog if not editable
                        if (!type.isEditableByEup())
                            return;
                        // forget about old request. otherwise wrong item get selected on next change
                        applianceSettingsActivity.itemTypeToSelect = null;
                        changeInfoText(item);
                        openNormDialog(item);
                    }
                });
                break;
            case PROFILE:
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //Not open dialog if not editable
                        if (!type.isEditableByEup())
                            return;
                        // forget about old request. otherwise wrong item get selected on next change
                        applianceSettingsActivity.itemTypeToSelect = null;
                        changeInfoText(item);
                        openProfileDialog(item);
                    }
                });
                break;
              case TESTING_3PH:
                  itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //Not open dialog if not editable
                        if (!type.isEditableByEup())
                            return;
                        // forget about old request. otherwise wrong item get selected on next change
                        applianceSettingsActivity.itemTypeToSelect = null;
                          ApplianceProfileType profileVal = geItemsProfile();
                          // The toggle is allowed only when the current profile permits 3-phase
                          // testing; otherwise the tap does nothing.
                          if(ApplianceProfileType.allowProfileTESTING_3PH(profileVal)) {
                              changeInfoText(item);
                              // toggle the flag
                              if(item.getStringValueSafe().equals("X")) {
                                  LogDump.i("[TESTING_3PH]=" + false);
                                  item.setStringValue("");
                              } else {
                                  LogDump.i("[TESTING_3PH]=" + true);
                                  item.setStringValue("X");
                              }
                              // Redrawing updates the yes/no text. Recomputing the hidden rows
                              // here has no visible effect unless the profile changed.
                              notifyDataSetChanged_and_hide();
                          }
                    }
                });
                break;
              default:
                  // Other types get a listener only when they use the text dialog; list and
                  // boolean types not handled above stay without click handling.
                  if(type.getItemType().equals(ApplianceSettingItemType.TEXTDLG)) {
                      itemView.setOnClickListener(new View.OnClickListener() {
                          @Override
                          public void onClick(View v) {
                              //Not open dialog if not editable
                              if (!type.isEditableByEup())
                                  return;
                              // forget about old request. otherwise wrong item get selected on next change
                              applianceSettingsActivity.itemTypeToSelect = null;
                              changeInfoText(item);
                              new Handler(Looper.getMainLooper()).post(new Runnable() {
                                  @Override
                                  public void run() {
                                      activity.runOnUiThread(new Runnable(){
                                          @Override
                                          public void run() {
                                          	View cFocus = activity.getCurrentFocus();
                                          	if(cFocus != null) {
		                                    	cFocus.clearFocus();
		                                    	((InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(cFocus.getWindowToken(), 0);
		                                    }
                                              openDialogTEXTDLG_AutoFill(item);
                                          }
                                      });                     }
                                  });
                          }
                      });
                  }
                  break;
          }
    }

    /**
     * Hands the description and type edit to the activity when EUP device groups are active.
     */
    private void runChangeGroupNotechEup() {
      activity.runOnUiThread(new Runnable() {
        public void run() {
            applianceSettingsActivity.changeGroupNotechEup();
          }
        });
    }

    /**
     * Builds labels and values in the same order, so the dialog's index picks the value directly.
     * NORM_Visual appears only when it is already the selected norm. Example: available [A,
     * Visual, B] with B selected gives the list [A, B] with index 1 preselected.
     */
    private void openNormDialog(final ApplianceSettingItem item) {
        // Preselects the first row when the current norm is not among the listed ones.
        final int[] selectedItem = {0};
        final List<Object> valueList = new ArrayList<Object>();
        List<String> values = new ArrayList<String>();
        final ApplianceNormType[] normTypes = ApplianceNormType.getAvailableNormArray();

        int index = 0;
        for(ApplianceNormType normType : normTypes) {
            // exclude visual unless it is the current selection
            if(normType.equals(ApplianceNormType.NORM_Visual))
                if(!ApplianceNormType.NORM_Visual.equals(item.getSingleObject()))
                    continue;
            values.add(normType.getNameDsc(activity, false));
            valueList.add(normType);
            if(normType.equals(item.getSingleObject())) {
                selectedItem[0] = index;
            }
            index++;
        }

        final String[] normListValues = values.toArray(new String[values.size()]);

        AlertBuilderMod builder = new AlertBuilderMod(activity);
        builder.setSingleChoiceItems(normListValues, selectedItem[0], new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              final AlertDialog alert = (AlertDialog)dialog;
              ListAdapter adp = alert.getListView().getAdapter();
              LogDump.i("[SEL]=" + adp.getItem(which));
              // which is the position of the selected item in the listview
              item.setSingleObject(valueList.get(which));
              // update dependencies and hide not applicable items
              fixNormProfileSettings();
              notifyDataSetChanged_and_hide();
              dialog.dismiss();
            }
        });
        builder.setTitle(R.string.appliance_settings_norm);

        // The dialog is shown through the activity's alert wrapper.
        activity.alertWrapperStart(builder);
    }

    // offer only the profiles active for the selected norm
    private void openProfileDialog(final ApplianceSettingItem item) {
        // The preselected row stays 0 when the current profile is not active for the selected
        // norm.
        final int[] selectedItem = {0};
        final List<Object> valueList = new ArrayList<Object>();
        List<String> values = new ArrayList<String>();
        ApplianceNormType selectedNorm = geItemsNorm();
        // The norm is read once, before the list is built, so only profiles active for the current
        // norm are listed.
        final ApplianceProfileType[] profileTypes = ApplianceProfileType.getAvailableProfileArray();

        int index = 0;
        for(ApplianceProfileType profileType : profileTypes) {
            // if not active for selected norm move on
            if(!profileType.isActiveForNorm(selectedNorm))
                continue;
            
            values.add(profileType.getName(activity));
            valueList.add(profileType);
            
            if(profileType.equals(item.getSingleObject())) {
                selectedItem[0] = index;
            }
            index++;
        }

        final String[] profileListValues = values.toArray(new String[values.size()]);

        AlertBuilderMod builder = new AlertBuilderMod(activity);
        builder.setSingleChoiceItems(profileListValues, selectedItem[0], new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              final AlertDialog alert = (AlertDialog)dialog;
              ListAdapter adp = alert.getListView().getAdapter();
              LogDump.i("[SEL]=" + adp.getItem(which));
              // which is the position of the selected item in the listview
              item.setSingleObject(valueList.get(which));
              // update dependencies and hide not applicable items
              fixNormProfileSettings();
              notifyDataSetChanged_and_hide();
              dialog.dismiss();
            }
        });
        builder.setTitle(R.string.appliance_settings_profile);
        activity.alertWrapperStart(builder);
    }

    /**
     * Text editor for one setting, with a suggestion list taken from values already stored in the
     * appliance table. OK is wired up after the dialog is shown, so input can be rejected without
     * closing it.
     */
    private void openDialogTEXTDLG_AutoFill(final ApplianceSettingItem item) {
        if(applianceSettingsActivity == null)
            return;

        final ApplianceSettingType type = item.getType();
        // Reads the PROFILE item from the map directly, so that item has to exist.
        ApplianceProfileType profileVal = ApplianceProfileType.getProfileValue(itemsByType.get(ApplianceSettingType.PROFILE).getSingleObject());
        
        AlertBuilderMod builder = new AlertBuilderMod(activity);
        builder.setTitle(type.getSettingsInfoString(activity, profileVal));
        View settingInputView = activity.getLayoutInflater().inflate(R.layout.input_list_layout, null);
        final EditText input = (EditText)settingInputView.findViewById(R.id.EditText01);
        
        // The test interval gets a numeric keyboard; every other field gets text input with
        // capitalised words.
        if(type == ApplianceSettingType.TESTINTERVAL) {
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        }
        // The length limit comes from the matching database column, so the entered text fits that
        // column.
        int maxLength = ApplianceDataSource.getMaxLenByType(type.getApplianceDataSourceColumnType());
        input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
        final String originalText = item.getStringValueSafe();
        // append places the cursor after the old text, and select-all on focus lets a first key
        // press replace it.
        input.append(originalText);
        input.setSelectAllOnFocus(true);
        input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        setHintDialogTEXTDLG(input, type);

        //DD MM YYYY
        if(type.isInbetriebnahme(geItemsProfile())) {
            input.setKeyListener(new MyDigitsKeyListener(MyDigitsKeyListener.numMode.NUM_MODE_DATE));
        }
        
        // and auto fill/complete user input
        List<ApplianceSettingType> filtTypeArr = new ArrayList<ApplianceSettingType>();
        List<String> filtTextArr = new ArrayList<String>();
        
        if(item.getType().equals(ApplianceSettingType.TYPE)) {
            String sManufacturerFilter = getItemTextByType(ApplianceSettingType.MANUFACTURER).trim();
            if(!sManufacturerFilter.isEmpty()) {
                filtTextArr.add(sManufacturerFilter);
                filtTypeArr.add(ApplianceSettingType.MANUFACTURER);
            }
        } else if(item.getType().equals(ApplianceSettingType.MANUFACTURER) && SafetyTestApplication.useEupDevGroups()) {
            String sDescriptFilter = getItemTextByType(ApplianceSettingType.DESCRIPTION).trim();
            String sTypeFilter = getItemTextByType(ApplianceSettingType.TYPE).trim();
          if(!sDescriptFilter.isEmpty() && !sTypeFilter.isEmpty()) {
            filtTextArr.add(sDescriptFilter);
            filtTypeArr.add(ApplianceSettingType.DESCRIPTION);            
            filtTextArr.add(sTypeFilter);
            filtTypeArr.add(ApplianceSettingType.TYPE);
          }
        }

        // The first suggestions use the current value as the search text.
        String[] autofillList = getAutofillList(item.getType() , input.getText().toString(), filtTypeArr, filtTextArr);
        final ListView lv = (ListView) settingInputView.findViewById(R.id.ListView01);
        ArrayAdapter<String> autofillListAdapter =  new ArrayAdapter<String>(activity,
                                  R.layout.simple_array_adapter_layout, R.id.text1, autofillList);
        lv.setAdapter(autofillListAdapter);
        builder.addView(settingInputView);

        // refresh the autofill list 2 s after the last text change
        CountDownTimer countDownTimerTmp = null;
        countDownTimerTmp = new CountDownTimer(2000, 1000) {
            public void onTick(long millisUntilFinished) {
            }
            public void onFinish() {
              // Reloads only while the input still has focus, so a timer that ends after focus has
              // moved changes nothing.
              if(input.hasFocus()) {
                String[] autofillListTmp = getAutofillList(item.getType(), input.getText().toString(), filtTypeArr, filtTextArr);
                ArrayAdapter<String> autoFillListAdapterTmp =  new ArrayAdapter<String>(activity, 
                                      R.layout.simple_array_adapter_layout, R.id.text1, autofillListTmp);
                lv.setAdapter(autoFillListAdapterTmp);
              }
            }
        };
        // The timer variable is assigned twice, so Java will not let the anonymous classes capture
        // it; this final copy is the one they use.
        final CountDownTimer countDownTimer = countDownTimerTmp;
        
        input.addTextChangedListener(new TextWatcher() {
          public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
           public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (countDownTimer != null) {
                  countDownTimer.cancel();
                  countDownTimer.start();
                }
           }
           public void afterTextChanged(Editable s) {  }
        });

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a suggestion replaces the input text. That counts as a text change and
                // restarts the timer.
                TextView tv = (TextView)view.findViewById(R.id.text1);
                String selectedFromList = tv.getText().toString();
                input.setText(selectedFromList);
            }
        });
      builder.setNegativeButton(activity.getString(R.string.strCANCEL), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            LogDump.i("[CANCEL]");
            activity.doAlertWrapperDialogDismiss();
          }
      });
      // A null listener here, replaced after the dialog is shown, stops OK from always dismissing
      // the dialog. That lets the Test & Smile check keep it open.
      builder.setPositiveButton(activity.getText(R.string.strOK), null);
      
      // show the soft keyboard when the input gets focus
      input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
          // Gaining focus forces the soft keyboard to be visible. Losing focus stops any pending
          // suggestion reload.
          if(hasFocus) {
            AlertDialog alertDialog = activity.getAlertWrapperDialog();
            if((alertDialog != null) && (alertDialog.getWindow() != null))
              alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
          } else {
            if (countDownTimer != null)
              countDownTimer.cancel();
          }
        }
      });

      // Every way of closing the dialog stops the timer and hides the keyboard.
      builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
          public void onDismiss(DialogInterface arg0) {
            LogDump.i("DLG END");
            if (countDownTimer != null)
              countDownTimer.cancel();
            Util.hideKeyboard(applianceSettingsActivity);
          }
      });

      // The OK handler and the IME action are attached only when the wrapper reports that the
      // dialog started and the dialog exists.
      if(activity.alertWrapperStart(builder)) {
        AlertDialog alertDialog = activity.getAlertWrapperDialog();
        if(alertDialog != null) {
            final AlertDialog dialog = alertDialog;

            final Button btnOK = activity.getAlertWrapperButton(DialogInterface.BUTTON_POSITIVE);
            btnOK.setOnClickListener(new View.OnClickListener() {
                  public void onClick(View v) {
                    LogDump.i("[YES]");
                    String inputText = Util.getFixInputText(input);
                    LogDump.i("input = <" + inputText + ">");
                    boolean bCancel = false;
                    // The test interval is passed through Util.intFromString with the arguments
                    // 12, 0 and 60 and stored as the returned number's decimal text.
                    if(type == ApplianceSettingType.TESTINTERVAL) {
                        inputText = Integer.toString(Util.intFromString(inputText, 12, 0, 60));
                    } else if(SafetyTestApplication.isTestAndSmileMode() && (type == ApplianceSettingType.DESCRIPTION)) {
                        if(inputText.startsWith("!")) {
                            activity.runOnUiThread(new Runnable() {
                              public void run() {
                                Util.makeLogToast(activity, activity.getString(R.string.setting_character_err) + " \"!\"", Toast.LENGTH_SHORT).show();
                              }
                            });
                            bCancel = true;
                        }
                    }
                    if(bCancel) {
                        return;
                    }

                    dialog.dismiss();
                    // The item changes and the list redraws only when the text differs from the
                    // value the dialog opened with.
                    if(!originalText.equals(inputText)) {
                        item.setStringValue(inputText);
                        notifyDataSetChanged_and_hide();
                    }
                  }
            });
            input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done on the keyboard posts a click on OK, so the same checks run. Returning
                // false leaves the editor's default handling in place.
                if(actionId == EditorInfo.IME_ACTION_DONE) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            btnOK.callOnClick();
                        }
                      });                                
                }
                return false;
              }
            });
        }
      }
    }
    
    /**
     * Returns an empty array when the filter lists differ in length, when the data source does not
     * open, when there are no matches, or when any exception is thrown. At most 20 suggestions are
     * requested. A filter whose text is empty gets no column name.
     */
    String[] getAutofillList(ApplianceSettingType sType, String sSearchTxt, List<ApplianceSettingType> filtTypeArr, List<String> filtTextArr) {
      String[] autofillStrArr = new String[0];
      if(filtTypeArr == null)
        filtTypeArr = new ArrayList<ApplianceSettingType>();
      if(filtTextArr == null)
        filtTextArr = new ArrayList<String>();
      if(filtTypeArr.size() != filtTextArr.size()) {
        return autofillStrArr;
      }
      
      sSearchTxt = sSearchTxt.trim();
      
        try {
            ApplianceDataSource addsrc = new ApplianceDataSource(activity, DefaultRepository.getInstance(activity));
            boolean bconnected = addsrc.open();
          if(bconnected) {
            // The search column and the filter columns are turned into database column names
            // through each setting type's column type.
            String searchCol = ApplianceDataSource.ColumnNameByType(sType.getApplianceDataSourceColumnType());
            List<String> filtColArr = new ArrayList<String>();
            for(int i = 0; i < filtTypeArr.size(); i++) {
              if(!filtTextArr.get(i).isEmpty())
                filtColArr.add(ApplianceDataSource.ColumnNameByType(filtTypeArr.get(i).getApplianceDataSourceColumnType()));
            }
            List<String> autofillArrList = addsrc.getAutofillApplianceData(searchCol, sSearchTxt, filtColArr, filtTextArr, 20);
            if((autofillArrList != null) && (autofillArrList.size() > 0)) {
              autofillStrArr = autofillArrList.toArray(new String[0]); //converting to string[]
            }
            addsrc.close();
          }
        } catch (Exception e) {
        }
        return autofillStrArr;
    }
    
    /**
     * Builds the hint from up to two parts, both depending on the current profile: the mandatory
     * marker and the date-format text, joined by a space when both apply. No hint is set when
     * neither applies.
     */
    private void setHintDialogTEXTDLG(View tv, ApplianceSettingType type) {
      String sHint = "";
    if(type.isMandatory(geItemsProfile()))
      sHint = activity.getString(R.string.appliance_settings_mandatory);
    if(type.isInbetriebnahme(geItemsProfile())) {
        if(!sHint.isEmpty())
            sHint += " ";
        sHint += activity.getString(R.string.appliance_settings_DD_MM_YYYY);
    }
    if(!sHint.isEmpty()) {
          if(tv instanceof TextView) {
              ((TextView)tv).setHint(sHint);
          } else if(tv instanceof EditText) {
              ((EditText)tv).setHint(sHint);
          }
    }
  }

  /**
   * ID-number editor. After OK it checks the new ID's length against the fixed length and checks
   * for duplicates, then hands over to openIDNumberDialogCheck.
   */
  private void openIDNumberDialog(final ApplianceSettingItem item) {
    if(applianceSettingsActivity == null)
      return;
      
    AlertBuilderMod builder = new AlertBuilderMod(activity);
      builder.setTitle(activity.getString(R.string.appliance_settings_info_idnr));
    final EditText input= new EditText(activity);
    input.setId(TEXT_ID);
    input.setInputType(InputType.TYPE_CLASS_TEXT);
    int maxLength = ApplianceDataSource.getMaxLenByType(ApplianceDataSource.columnType.IDNumber);
    input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
    final String originalText = item.getStringValueSafe();
    input.append(originalText);
    input.setSelectAllOnFocus(true);
    input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
      builder.addView(input);
    
      builder.setNegativeButton(activity.getString(R.string.strCANCEL), new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          LogDump.i("[CANCEL]");
          activity.doAlertWrapperDialogDismiss();
        }
    });
      builder.setPositiveButton(activity.getText(R.string.strOK), null);

    // show the soft keyboard when the input gets focus
    input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if(hasFocus) {
          AlertDialog alertDialog = activity.getAlertWrapperDialog();
          if((alertDialog != null) && (alertDialog.getWindow() != null))
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
      }    
    }
  });

    if(activity.alertWrapperStart(builder)) {
        AlertDialog alertDialog = activity.getAlertWrapperDialog();
        if(alertDialog != null) {
            final AlertDialog dialog = alertDialog;

            final Button btnOK = activity.getAlertWrapperButton(DialogInterface.BUTTON_POSITIVE);
            btnOK.setOnClickListener(new View.OnClickListener() {
                  public void onClick(View v) {
                    LogDump.i("[YES]");
                    final String id = Util.getFixInputText(input);
                    LogDump.i("input = <" + id + ">");
                    // An empty entry is ignored and the dialog stays open.
                    if(id.isEmpty())
                      return;
  
                    // The dialog closes before validation, so a length or duplicate error appears
                    // only as a toast and the entry has to be started again.
                    dialog.dismiss();
                    // no check if the ID number didn't change
                    if(originalText.equals(id))
                      return;

                    int iMaxIDLen = SafetyTestApplication.getFixedIdLength();
                    // A fixed length above 0 is enforced exactly. With length 8 and the entry
                    // "1234", the toast ends with "(L=8): 1234", and at most 18 characters of the
                    // ID are shown.
                    if((iMaxIDLen > 0) && (id.length() != iMaxIDLen)) {
                        activity.runOnUiThread(new Runnable() {
                          public void run() {
                            Util.makeLogToast(activity, activity.getString(R.string.strIdIllegalOpt) + " (L=" + iMaxIDLen + "): "+ Util.substringSafe(id, 0, (iMaxIDLen + 10)), Toast.LENGTH_SHORT).show();
                          }
                        });
                        return;
                    }

                    //Check Duplicate ID Number
                    final String customerNumber = SafetyTestApplication.getLastCustomerNumber();
                    ApplianceDataSource applianceDataSource = new ApplianceDataSource(activity, DefaultRepository.getInstance(activity));
                    if(applianceDataSource.open()) {
                        // check over all customers only if unique IDs are switched on
                        boolean bIdIsUsed = false;
                        // With unique IDs switched on, the ID is searched across all customers;
                        // otherwise only within the current customer.
                        if(SafetyTestApplication.getUniqueIdOn()) {
                            List<ApplianceData> aData = null;
                            if(applianceDataSource.open()) {
                                aData = applianceDataSource.searchAllCustomersAppliancesData(id, 1);
                                applianceDataSource.close();
                            }
                            bIdIsUsed = (aData != null) && (aData.size() > 0);
                        } else {
                            bIdIsUsed = applianceDataSource.getFoundApplianceData(customerNumber, id, true) != null ? true : false;
                        }

                        applianceDataSource.close();    //now Dupe check is done
                        // A used ID stops the change with a toast, and the item keeps its old
                        // value.
                        if(bIdIsUsed) {
                            activity.runOnUiThread(new Runnable() {
                              public void run() {
                                Util.makeLogToast(activity, activity.getString(R.string.used_IDNumber) + "\n" + id, Toast.LENGTH_SHORT).show();
                              }
                            });
                            return;
                        }
                    }
                    // Renaming itself is left to the activity, so the item's value is not set
                    // here.
                    openIDNumberDialogCheck(customerNumber, originalText, id);
                  }
            });
            input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
              if(actionId == EditorInfo.IME_ACTION_DONE) {
                  new Handler(Looper.getMainLooper()).post(new Runnable() {
                      @Override
                      public void run() {
                          btnOK.callOnClick();
                      }
                    });                                
              }
              return false;
            }
            });
        }
    }
    }

    /**
     * Looks for test results stored under the old ID. If there are any, the user has to confirm
     * before modifyIDNumber runs; if there are none, it runs at once. Either way it runs on the UI
     * thread.
     */
    private void openIDNumberDialogCheck(final String sCustomerNumber, final String sIDNumberOld, final String sIDNumberNew) {
        // check if test results exist for the old id
        TestResultHeaderData aData = null;
        TestResultHeaderDataSource aDataSrc = new TestResultHeaderDataSource(activity, DefaultRepository.getInstance(activity));
      if(aDataSrc.open()) {
        aData = aDataSrc.getFoundTestResultHeaderData(sCustomerNumber, sIDNumberOld, null);
        aDataSrc.close();
      }
    if(aData != null) {
        // ask before renaming the appliance
        AlertBuilderMod dlg = new AlertBuilderMod(activity);
          dlg.setMessage(activity.getString(R.string.qst_ren_appliance));
          dlg.setPositiveButton(activity.getString(R.string.strYES),
              new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int id) {
                      LogDump.i("[YES]");
                      activity.runOnUiThread(new Runnable() {
                        public void run() {
                          applianceSettingsActivity.modifyIDNumber(sCustomerNumber, sIDNumberOld, sIDNumberNew);
                        }
                      });
                  }
          });
          dlg.setNegativeButton(activity.getString(R.string.strNO),
              new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int id) {
                      // Choosing no only logs; the ID stays as it was.
                      LogDump.i("[NO]");
                  }
          });
          activity.alertWrapperStart(dlg);
    } else { // Create new ID directly
      activity.runOnUiThread(new Runnable() {
        public void run() {
          applianceSettingsActivity.modifyIDNumber(sCustomerNumber, sIDNumberOld, sIDNumberNew);
        }
      });
      }
  }

    @Override
    public int getItemViewType(int position) {
        ApplianceSettingItem item = getItem(position);

        switch(item.getType().getItemType()) {
            case BOOLEAN:
            case LIST:
                return 0;
            default:
                return 1;
        }
    }

    /**
     * Text dialog rows, boolean and list rows, and all others get three different layouts. Because
     * getView never reuses views, it does not matter that two of these layouts share view type 1.
     */
    public int getItemViewResource(int position) {
        ApplianceSettingItem item = getItem(position);

        switch(item.getType().getItemType()) {
         case TEXTDLG:
          return R.layout.appliance_settings_list_item_textdlg;
         case BOOLEAN:
          case LIST:
              return R.layout.appliance_settings_list_item_text;
             default :
              return R.layout.appliance_settings_list_item_textfield;

        }
    }

    @Override
    public int getViewTypeCount() {
        // Must cover the values 0 and 1 that getItemViewType returns.
        return 2;
    }

}
