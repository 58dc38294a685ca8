/*
 * Turns streamed current readings into the results of a FUNKZ step: an It reading, plus a clamp
 * reading that the globally selected clamp position routes to I1, I2, I3 or Id. The constructor
 * fixes once which of the two channels (It, and the clamp group I1–I3 with Id) are active.
 * updateValues rounds each reading, feeds it to a per-channel StabilityTracker and keeps the
 * largest stable value. updateViewHandler then copies those values into the shared result map,
 * checks It and Id against their limits and sends panel texts to the view. getMeasurementResult
 * and getResultItems only read that map, so they reflect the last updateViewHandler call; initStep
 * or doReset clear channels before a new step.
 */
package de.quavinex.bluetooth1st.measurement.holder;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.activity.SafetyTestApplication;
import de.quavinex.bluetooth1st.db.MeasurementDatabaseData;
import de.quavinex.bluetooth1st.enumerate.ApplianceProfileType;
import de.quavinex.bluetooth1st.enumerate.MeasurementSettingType;
import de.quavinex.bluetooth1st.list_items.MeasurementsResultListItem;
import de.quavinex.bluetooth1st.measurement.MeasurementResultHolder;
import de.quavinex.bluetooth1st.measurement.StabilityTracker;
import de.quavinex.bluetooth1st.measurement.sequence.MeasurementConfiguration;
import de.quavinex.bluetooth1st.measurement.sequence.MeasurementType;
import de.quavinex.bluetooth1st.measurement.sequence.SingleResult;
import de.quavinex.bluetooth1st.util.BigDecimalMod;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.Util;
import de.quavinex.bluetooth1st.view.MeasurementViewHandler;

import java.math.BigDecimal;
import java.util.EnumMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Readings are rounded half-even to a fixed number of decimals per quantity: I1–I3 to SCALE_I, Id
 * to SCALE_Id and It to SCALE_It.
 */
public class MeasurementHolder_FUNKZ extends MeasurementResultHolder {

  private BigDecimalMod valI1, maxI1; // AMP 1.0 auf 0.1 A gerundet
  /**
   * Set by the first stable I1 reading and cleared on reset; getResultItems lists I1 only when it
   * is set. The I2 and I3 flags work the same way.
   */
  private boolean measuredI1;

  private BigDecimalMod valI2, maxI2; // AMP 1.0 auf 0.1 A gerundet
  private boolean measuredI2;

  private BigDecimalMod valI3, maxI3; // AMP 1.0 auf 0.1 A gerundet
  private boolean measuredI3;

  /**
   * The maxima of It and Id stay null until a stable reading arrives, and a null maximum makes the
   * limit check in updateViewHandler fail. The I1–I3 maxima start at zero instead, so their
   * maximum never drops below zero.
   */
  private BigDecimalMod valIt, maxIt;
  private BigDecimalMod valId, maxId;

  /**
   * Tolerances handed to the trackers after rounding to the channel scale: 0.2 at scale 1 gives
   * 0.2, 0.02 at scale 3 gives 0.020 and 0.2 at scale 2 gives 0.20.
   */
  double stabTolerance_I, stabTolerance_It, stabTolerance_Id;
  private StabilityTracker valI1_Tracker, valI2_Tracker, valI3_Tracker, valIt_Tracker, valId_Tracker;

  /**
   * One SingleResult per Fun key. The entries are created once in the constructor and later only
   * updated through setResult, so every get() on this map finds an entry.
   */
  private Map<Fun, SingleResult> result;

  /**
   * Fixed in the constructor and never changed afterwards; they decide which channels are updated,
   * displayed, judged, listed and given a unit.
   */
  private boolean use_mess_It, use_mess_I123d;

  /**
   * limitId can be replaced by 10.0 in updateViewHandler. That change stays in the field for later
   * calls, including the limit string in getResultItems.
   */
  private BigDecimalMod limitIt, limitId;

  /**
   * Localized labels are read once from the handler's context and reused for the panel texts and
   * getUnit.
   */
  private String strGW, strIZ1, strIZ2, strIZ3, strIdz, strIt;

  public MeasurementHolder_FUNKZ(MeasurementViewHandler new_handler) {
    stabTolerance_I = 0.2;
    stabTolerance_It = 0.02;
    stabTolerance_Id = 0.2;

    valI1 = BigDecimalMod.ZERO(SCALE_I);
    maxI1 = BigDecimalMod.ZERO(SCALE_I);
    measuredI1 = false;

    valI2 = BigDecimalMod.ZERO(SCALE_I);
    maxI2 = BigDecimalMod.ZERO(SCALE_I);
    measuredI2 = false;

    valI3 = BigDecimalMod.ZERO(SCALE_I);
    maxI3 = BigDecimalMod.ZERO(SCALE_I);
    measuredI3 = false;

    valIt = BigDecimalMod.ZERO(SCALE_It);
    maxIt = null;
    valId = BigDecimalMod.ZERO(SCALE_Id);
    maxId = null;
    valI1_Tracker = new StabilityTracker(new BigDecimalMod(stabTolerance_I).setScale(SCALE_I, BigDecimal.ROUND_HALF_EVEN),
      1);
    valI2_Tracker = new StabilityTracker(new BigDecimalMod(stabTolerance_I).setScale(SCALE_I, BigDecimal.ROUND_HALF_EVEN),
      1);
    valI3_Tracker = new StabilityTracker(new BigDecimalMod(stabTolerance_I).setScale(SCALE_I, BigDecimal.ROUND_HALF_EVEN),
      1);
    valIt_Tracker = new StabilityTracker(new BigDecimalMod(stabTolerance_It).setScale(SCALE_It, BigDecimal.ROUND_HALF_EVEN),
      1);
    valId_Tracker = new StabilityTracker(new BigDecimalMod(stabTolerance_Id).setScale(SCALE_Id, BigDecimal.ROUND_HALF_EVEN),
      1);

    result = new EnumMap<Fun, SingleResult>(Fun.class);

    use_mess_It = false;
    use_mess_I123d = false;

    // In single-measurement mode both channels are always active. Otherwise It follows
    // MeasurementHolder_FUNK.ifUseIt, and the clamp channel depends on the last procedure's
    // profile.
    if (new_handler.getInSingleMeasurement()) {
      use_mess_It = true;
      use_mess_I123d = true;

    } else {
      // use It ?
      use_mess_It = MeasurementHolder_FUNK.ifUseIt(new_handler);
      // use I123d ?
      use_mess_I123d = false;

      // The SKIzange profile always enables the clamp channel. Festanschluss enables it only when
      // an IDI_ZANGE setting exists, and any other profile leaves it off.
      if (SafetyTestApplication.getLastProcedureNameType().isProfileType(ApplianceProfileType.PROFILE_SKIzange)) {
        use_mess_I123d = true;
      }
      else
      if (SafetyTestApplication.getLastProcedureNameType().isProfileType(ApplianceProfileType.PROFILE_Festanschluss)) {
        use_mess_I123d = new_handler.getSettings().get(MeasurementSettingType.IDI_ZANGE) != null ? true : false;
      }
    }

    // Each entry is created with its channel's unit and a fixed number at that channel's scale, so
    // formatting starts with the right unit and decimals before any reading arrives.
    result.put(Fun.valI1, new SingleResult(_getUnitI(), new BigDecimalMod(100.0, SCALE_I)));
    result.put(Fun.maxI1, new SingleResult(_getUnitI(), new BigDecimalMod(100.0, SCALE_I)));
    result.put(Fun.valI2, new SingleResult(_getUnitI(), new BigDecimalMod(100.0, SCALE_I)));
    result.put(Fun.maxI2, new SingleResult(_getUnitI(), new BigDecimalMod(100.0, SCALE_I)));
    result.put(Fun.valI3, new SingleResult(_getUnitI(), new BigDecimalMod(100.0, SCALE_I)));
    result.put(Fun.maxI3, new SingleResult(_getUnitI(), new BigDecimalMod(100.0, SCALE_I)));
    result.put(Fun.valIt, new SingleResult(_getUnitIt(), new BigDecimalMod(10.5, SCALE_It)));
    result.put(Fun.maxIt, new SingleResult(_getUnitIt(), new BigDecimalMod(10.5, SCALE_It)));
    result.put(Fun.valId, new SingleResult(_getUnitId(), new BigDecimalMod(40.0, SCALE_Id)));
    result.put(Fun.maxId, new SingleResult(_getUnitId(), new BigDecimalMod(40.0, SCALE_Id)));

    // Both limits are computed once per holder. limitId depends on the handler's settings at
    // construction time.
    limitIt = Util.calculateLimit_It();
    limitId = Util.calculateLimit_Idiff(new_handler.getSettings());

    strGW = new_handler.getContext().getString(R.string.measurements_top_panel_GW);
    strIZ1 = new_handler.getContext().getString(R.string.measurements_list_title_funk_iz1);
    strIZ2 = new_handler.getContext().getString(R.string.measurements_list_title_funk_iz2);
    strIZ3 = new_handler.getContext().getString(R.string.measurements_list_title_funk_iz3);
    strIdz = new_handler.getContext().getString(R.string.measurements_list_title_funk_idz);
    strIt = new_handler.getContext().getString(R.string.measurements_list_title_funk_it);

  }

  /**
   * The static accessors let other code format values with the same scales and units as this
   * holder.
   */
  public static int _getScaleI() {
    return SCALE_I;
  }

  public static int _getScaleId() {
    return SCALE_Id;
  }

  public static int _getScaleIt() {
    return SCALE_It;
  }

  public static String _getUnitI() {
    return unit_I;
  }

  public static String _getUnitId() {
    return unit_Id;
  }

  public static String _getUnitIt() {
    return unit_It;
  }

  @Override
  public void updateVal(double new_val) {
    throw new AssertionError("Illegal call");
  }

  /**
   * Returns whether the reading set moved forward. A missing It value gives false. An active It
   * that is not yet stable gives false. A stable clamp reading on the selected position then sets
   * true again, which overrides the It state. new_valI is only tested for null.
   */
  public boolean updateValues(Double new_valI, Double new_valIZ, Double new_valIt) {
    String msg = "updateVal ";
    boolean ok = true;

    if (new_valIt != null) {
      if (use_mess_It) {
        msg = "updateVal It=" + new_valIt;

        // Half-even rounding to three decimals, for example 0.1234 becomes 0.123, before the value
        // reaches the tracker and the maximum.
        valIt = new BigDecimalMod(new_valIt.doubleValue()).setScale(SCALE_It, BigDecimal.ROUND_HALF_EVEN);
        valIt_Tracker.addMeasurement(valIt);

        if (valIt_Tracker.isStable()) {
          msg += "stb";
          // Only stable readings can raise the maximum, so a brief spike that the tracker rejects
          // never becomes maxIt.
          if (maxIt == null)
            maxIt = valIt;
          else {
            if (valIt.compareTo(maxIt) > 0) maxIt = valIt;
          }
          // special case
          if (new_valI == null) {
            // When no new_valI comes with the reading, the tracker is replaced by a fresh one,
            // with 0 as the second argument instead of the constructor's 1. The next stability
            // decision therefore starts from an empty tracker.
            valIt_Tracker = new StabilityTracker(new BigDecimalMod(stabTolerance_It).setScale(SCALE_It, BigDecimal.ROUND_HALF_EVEN),
              0);
          }
        }
        else ok = false;

        // When It is inactive, a non-null It value leaves ok unchanged at true.
        msg += " lim=" + limitIt + " ";
      }
    }
    else ok = false;


    // A null clamp value leaves ok as the It part set it.
    if (new_valIZ != null) {
      if (use_mess_I123d) {
        // a stable clamp value sets ok, otherwise the It state is kept
        switch (SafetyTestApplication.getZange()) {
          case ZANGE_I1:
            msg += "I1=" + new_valIZ;
            // Rounded half-even to one decimal at SCALE_I, for example 12.34 becomes 12.3.
            valI1 = new BigDecimalMod(new_valIZ.doubleValue()).setScale(SCALE_I, BigDecimal.ROUND_HALF_EVEN);
            valI1_Tracker.addMeasurement(valI1);

            if (valI1_Tracker.isStable()) {
              msg += "stb";
              if (maxI1 == null)
                maxI1 = valI1;
              else {
                if (valI1.compareTo(maxI1) > 0)
                  maxI1 = valI1;
              }
              // Marks I1 for listing in getResultItems; this flag is set only after a stable
              // reading.
              measuredI1 = true;
              // special case
              if (new_valI == null) {
                valI1_Tracker = new StabilityTracker(new BigDecimalMod(stabTolerance_I).setScale(SCALE_I, BigDecimal.ROUND_HALF_EVEN),
                  1);
              }
              ok = true;
            }
            break;

          case ZANGE_I2:
            msg += "I2=" + new_valIZ;
            valI2 = new BigDecimalMod(new_valIZ.doubleValue()).setScale(SCALE_I, BigDecimal.ROUND_HALF_EVEN);
            valI2_Tracker.addMeasurement(valI2);

            if (valI2_Tracker.isStable()) {
              msg += "stb";
              if (maxI2 == null)
                maxI2 = valI2;
              else {
                if (valI2.compareTo(maxI2) > 0)
                  maxI2 = valI2;
              }
              measuredI2 = true;
              // special case
              if (new_valI == null) {
                valI2_Tracker = new StabilityTracker(new BigDecimalMod(stabTolerance_I).setScale(SCALE_I, BigDecimal.ROUND_HALF_EVEN),
                  1);
              }
              ok = true;
            }
            break;

          case ZANGE_I3:
            msg += "I3=" + new_valIZ;
            valI3 = new BigDecimalMod(new_valIZ.doubleValue()).setScale(SCALE_I, BigDecimal.ROUND_HALF_EVEN);
            valI3_Tracker.addMeasurement(valI3);

            if (valI3_Tracker.isStable()) {
              msg += "stb";
              if (maxI3 == null)
                maxI3 = valI3;
              else {
                if (valI3.compareTo(maxI3) > 0)
                  maxI3 = valI3;
              }
              measuredI3 = true;
              // special case
              if (new_valI == null) {
                valI3_Tracker = new StabilityTracker(new BigDecimalMod(stabTolerance_I).setScale(SCALE_I, BigDecimal.ROUND_HALF_EVEN),
                  1);
              }
              ok = true;
            }
            break;

          // Id works like I1–I3 but at SCALE_Id, with a null-started maximum and a limit. Its
          // replacement tracker gets 0 as the second argument, as the It tracker does.
          case ZANGE_Id:
            msg += "Idz=" + new_valIZ;
            valId = new BigDecimalMod(new_valIZ.doubleValue()).setScale(SCALE_Id, BigDecimal.ROUND_HALF_EVEN);
            valId_Tracker.addMeasurement(valId);

            if (valId_Tracker.isStable()) {
              msg += "stb";
              if (maxId == null)
                maxId = valId;
              else {
                if (valId.compareTo(maxId) > 0)
                  maxId = valId;
              }
              // special case
              if (new_valI == null) {
                valId_Tracker = new StabilityTracker(new BigDecimalMod(stabTolerance_Id).setScale(SCALE_Id, BigDecimal.ROUND_HALF_EVEN),
                  0);
              }
              ok = true;
            }
            msg += " lim=" + limitId;
            break;

          default:
            break;
        }
        msg += " ";
      }
      else ok = true;
    }
    return ok;
  }

  @Override
  public boolean updateViewHandler(MeasurementViewHandler new_handler, MeasurementType... types) {

    boolean btton_allow_update = false;

    boolean maxIt_ok = true;
    if (use_mess_It) {
      // A missing maximum counts as a failure. Otherwise the check is maxIt <= limitIt; a maximum
      // equal to the limit still passes.
      maxIt_ok = maxIt != null ? maxIt.compareTo(limitIt) <= 0 : false;
      result.get(Fun.valIt).setResult(valIt, true);
      maxIt_ok = makeMaxResult(Fun.maxIt, maxIt, maxIt_ok);
    }

    boolean maxId_ok = true;
    if (use_mess_I123d) {
      maxId_ok = maxId != null ? maxId.compareTo(limitId) <= 0 : false;

      // If Id exceeds its limit, the application-wide 10 mA setting decides. When it is unset, the
      // view shows a warning. When it is on, the limit becomes 10.0 and the check runs again. For
      // example, with a limit of 3.50 and a maximum of 4.20, the check fails first, then passes
      // against 10.0.
      if (maxId != null && !maxId_ok) {
        SafetyTestApplication.statIdiffLim10mA Idiff_warn = SafetyTestApplication.getIdiffLim10mA();
        if (Idiff_warn.equals(SafetyTestApplication.statIdiffLim10mA.IDL_not_set))
          new_handler.warningIdiffLim10mA();
        else
        if (Idiff_warn.equals(SafetyTestApplication.statIdiffLim10mA.IDL_10mA_ON)) {
          limitId = new BigDecimalMod(10.0, 1);
          maxId_ok = maxId.compareTo(limitId) <= 0;
        }
      }

      // The live value is always stored as ok; only the maximum carries the limit verdict.
      result.get(Fun.valId).setResult(valId, true);
      maxId_ok = makeMaxResult(Fun.maxId, maxId, maxId_ok);

      // value display
      result.get(Fun.valI1).setResult(valI1, true);
      // The clamp maxima have no limit, so they are always stored as ok.
      result.get(Fun.maxI1).setResult(maxI1, true);
      makeMaxResult(Fun.maxI1, maxI1, true);

      result.get(Fun.valI2).setResult(valI2, true);
      result.get(Fun.maxI2).setResult(maxI2, true);
      makeMaxResult(Fun.maxI2, maxI2, true);

      result.get(Fun.valI3).setResult(valI3, true);
      result.get(Fun.maxI3).setResult(maxI3, true);
      makeMaxResult(Fun.maxI3, maxI3, true);

      // The button needs measured results for Id and all three clamp positions. When the clamp
      // channel is inactive, this flag stays false, so the It check below cannot make it true.
      btton_allow_update = result.get(Fun.maxId).isValueMeasured() &&
        result.get(Fun.maxI1).isValueMeasured() && result.get(Fun.maxI2).isValueMeasured() &&
      result.get(Fun.maxI3).isValueMeasured();
    }

    // top panel
    String msgIZ1 = "", msgIZ2 = "", msgIZ3 = "";
    String msgIdz = "", msgIt = "";

    if (use_mess_It) {
      String valItStr = result.get(Fun.valIt).toString();
      String maxItStr = result.get(Fun.maxIt).toString();

      // Single measurements show only the current value and the maximum. Sequence steps also
      // append the limit with the strGW label.
      if (new_handler.getInSingleMeasurement()) {
        msgIt = strIt + ": " + valItStr + ", max " + maxItStr;
      }
      else msgIt = strIt + ": " + valItStr + ", max " + maxItStr + ", " + strGW + ": " + limitIt + " mA";

      btton_allow_update = btton_allow_update && result.get(Fun.maxIt).isValueMeasured();
    }

    if (use_mess_I123d) {
      String valIdStr = result.get(Fun.valId).toString();
      String maxIdStr = result.get(Fun.maxId).toString();

      if (new_handler.getInSingleMeasurement()) {
        msgIdz = strIdz + ": " + valIdStr + ", max " + maxIdStr;
      }
      else msgIdz = strIdz + ": " + valIdStr + ", max " + maxIdStr + ", " + strGW + ": " + limitId + " mA";

      String valI1str = result.get(Fun.valI1).toString();
      String maxI1str = result.get(Fun.maxI1).toString();
      msgIZ1 = strIZ1 + ": " + valI1str + ", max " + maxI1str;

      String valI2str = result.get(Fun.valI2).toString();
      String maxI2str = result.get(Fun.maxI2).toString();
      msgIZ2 = strIZ2 + ": " + valI2str + ", max " + maxI2str;

      String valI3str = result.get(Fun.valI3).toString();
      String maxI3str = result.get(Fun.maxI3).toString();
      msgIZ3 = strIZ3 + ": " + valI3str + ", max " + maxI3str;
    }
    // Overall verdict passed to the view. An inactive channel counts as passing because its flag
    // keeps the initial true.
    boolean measure_ok = maxIt_ok && maxId_ok;

    new_handler.setTexts(MeasurementType.FUNKZ, msgIZ1, msgIZ2, msgIZ3, msgIt, maxIt_ok,
     msgIdz, maxId_ok, measure_ok, btton_allow_update);

    return btton_allow_update;
  }

  @Override
  public boolean getMeasurementResult() {
    boolean ret = true;
    if (use_mess_It) {
      if (!result.get(Fun.maxIt).isValidatedOk())
        ret = false;
    }
    if (use_mess_I123d) {
      if (!result.get(Fun.maxId).isValidatedOk())
        ret = false;
    }
    return ret;
  }

  @Override
  public List<MeasurementsResultListItem> getResultItems(MeasurementViewHandler new_view_handler,
                                                         MeasurementConfiguration new_configuration) {
    MeasurementsResultListItem newListItem;
    List<MeasurementsResultListItem> list = new LinkedList<MeasurementsResultListItem>();

    if (use_mess_It) {
      newListItem = new MeasurementsResultListItem();
      newListItem.setIsOk(result.get(Fun.maxIt).isValidatedOk());
      newListItem.setTitleStringResourceId(R.string.measurements_list_title_funk_it);
      newListItem.setMeasuredSingleResult(result.get(Fun.maxIt));
      // The limit is re-rounded to the channel scale for display, so a 10.0 limit set for Id shows
      // as 10.00.
      newListItem.setLimitString("< " + limitIt.setScale(SCALE_It, BigDecimal.ROUND_HALF_EVEN) + " mA");
      newListItem.setMeasurementDatabaseDataType(MeasurementDatabaseData.MeasurementDatabaseDataType.IB);
      newListItem.setModeMinMax(MeasurementDatabaseData.ModeMinMax.MAX);
      list.add(newListItem);
      LogDump.i(super.makeLogResult(newListItem));
    }

    if (use_mess_I123d) {
      newListItem = new MeasurementsResultListItem();
      newListItem.setIsOk(result.get(Fun.maxId).isValidatedOk());
      newListItem.setTitleStringResourceId(R.string.measurements_list_title_funk_idz);
      newListItem.setMeasuredSingleResult(result.get(Fun.maxId));
      newListItem.setLimitString("< " + limitId.setScale(SCALE_Id, BigDecimal.ROUND_HALF_EVEN) + " mA");
      newListItem.setMeasurementDatabaseDataType(MeasurementDatabaseData.MeasurementDatabaseDataType.IDIFFZ);
      newListItem.setModeMinMax(MeasurementDatabaseData.ModeMinMax.MAX);
      list.add(newListItem);
      LogDump.i(super.makeLogResult(newListItem));

      if (measuredI1) {
        newListItem = new MeasurementsResultListItem();
        newListItem.setIsOk(result.get(Fun.maxI1).isValidatedOk());
        newListItem.setTitleStringResourceId(R.string.measurements_list_title_funk_iz1);
        newListItem.setMeasuredSingleResult(result.get(Fun.maxI1));
        // Clamp positions have no limit, so the limit text stays empty.
        newListItem.setLimitString("");
        newListItem.setMeasurementDatabaseDataType(MeasurementDatabaseData.MeasurementDatabaseDataType.IZ1);
        newListItem.setModeMinMax(MeasurementDatabaseData.ModeMinMax.MAX);
        list.add(newListItem);
        LogDump.i(super.makeLogResult(newListItem));
      }

      if (measuredI2) {
        newListItem = new MeasurementsResultListItem();
        newListItem.setIsOk(result.get(Fun.maxI2).isValidatedOk());
        newListItem.setTitleStringResourceId(R.string.measurements_list_title_funk_iz2);
        newListItem.setMeasuredSingleResult(result.get(Fun.maxI2));
        newListItem.setLimitString("");
        newListItem.setMeasurementDatabaseDataType(MeasurementDatabaseData.MeasurementDatabaseDataType.IZ2);
        newListItem.setModeMinMax(MeasurementDatabaseData.ModeMinMax.MAX);
        list.add(newListItem);
        LogDump.i(super.makeLogResult(newListItem));
      }

      if (measuredI3) {
        newListItem = new MeasurementsResultListItem();
        newListItem.setIsOk(result.get(Fun.maxI3).isValidatedOk());
        newListItem.setTitleStringResourceId(R.string.measurements_list_title_funk_iz3);
        newListItem.setMeasuredSingleResult(result.get(Fun.maxI3));
        newListItem.setLimitString("");
        newListItem.setMeasurementDatabaseDataType(MeasurementDatabaseData.MeasurementDatabaseDataType.IZ3);
        newListItem.setModeMinMax(MeasurementDatabaseData.ModeMinMax.MAX);
        list.add(newListItem);
        LogDump.i(super.makeLogResult(newListItem));
      }
    }
    return list;
  }

  @Override
  public void doResetFun() {
    doReset(SafetyTestApplication.getZange());
  }

  /**
   * ZANGE_resetAll clears every clamp channel; a single position clears just that one. It is
   * cleared on every call, whatever the selection.
   */
  public void doReset(SafetyTestApplication.ZANGE_SEL new_zange_sel) {

    if (new_zange_sel == SafetyTestApplication.ZANGE_SEL.ZANGE_resetAll ||
      new_zange_sel == SafetyTestApplication.ZANGE_SEL.ZANGE_I1) {
      valI1_Tracker.reset();
      valI1 = BigDecimalMod.ZERO(SCALE_I);
      // The I1–I3 maxima return to zero and their results to null, marked ok. Id and It instead
      // get a null maximum and a result marked not ok, as below.
      maxI1 = BigDecimalMod.ZERO(SCALE_I);
      result.get(Fun.valI1).setResult(null, true);
      result.get(Fun.maxI1).setResult(null, true);
      measuredI1 = false;
    }

    if (new_zange_sel == SafetyTestApplication.ZANGE_SEL.ZANGE_resetAll ||
      new_zange_sel == SafetyTestApplication.ZANGE_SEL.ZANGE_I2) {
      valI2_Tracker.reset();
      valI2 = BigDecimalMod.ZERO(SCALE_I);
      maxI2 = BigDecimalMod.ZERO(SCALE_I);
      result.get(Fun.valI2).setResult(null, true);
      result.get(Fun.maxI2).setResult(null, true);
      measuredI2 = false;
    }

    if (new_zange_sel == SafetyTestApplication.ZANGE_SEL.ZANGE_resetAll ||
      new_zange_sel == SafetyTestApplication.ZANGE_SEL.ZANGE_I3) {
      valI3_Tracker.reset();
      valI3 = BigDecimalMod.ZERO(SCALE_I);
      maxI3 = BigDecimalMod.ZERO(SCALE_I);
      result.get(Fun.valI3).setResult(null, true);
      result.get(Fun.maxI3).setResult(null, true);
      measuredI3 = false;
    }

    if (new_zange_sel == SafetyTestApplication.ZANGE_SEL.ZANGE_resetAll ||
      new_zange_sel == SafetyTestApplication.ZANGE_SEL.ZANGE_Id) {
      valId_Tracker.reset();
      valId = BigDecimalMod.ZERO(SCALE_Id);
      // Setting maxId back to null makes the Id limit check fail until a new stable reading
      // arrives. limitId is not restored here.
      maxId = null;
      result.get(Fun.valId).setResult(null, false);
      result.get(Fun.maxId).setResult(null, false);
    }

    valIt_Tracker.reset();
    valIt = BigDecimalMod.ZERO(SCALE_It);
    maxIt = null;
    result.get(Fun.valIt).setResult(null, false);
    result.get(Fun.maxIt).setResult(null, false);
  }

  @Override
  public void initStep() {
    // A new step starts with every channel and the It maximum cleared.
    doReset(SafetyTestApplication.ZANGE_SEL.ZANGE_resetAll);
  }

  /**
   * Stores the maximum with the given verdict and returns that verdict unchanged, so callers can
   * assign and store in one step.
   */
  private boolean makeMaxResult(Fun fun, BigDecimalMod max, boolean ok) {
    result.get(fun).setResult(max, ok);
    return ok;
  }

  @Override
  public String getUnit() {

    String str = "";

    if (use_mess_I123d) {
      str = strIZ1 + ":" + unit_I + ";";
      str += strIZ2 + ":" + unit_I + ";";
      str += strIZ3 + ":" + unit_I + ";";
      str += strIdz + ":" + unit_Id + ";";
    }
    else {
      str += ";"; // 1
      str += ";"; // 2
      str += ";"; // 3

      str += ";"; // Idz
    }

    if (use_mess_It) str += strIt + ":" + unit_It;

    str += ";"; // It
    return str;
  }

  /**
   * Decimal places used for rounding and display: one for I1–I3 in A, two for Id in mA and three
   * for It in mA.
   */
  private final static int SCALE_I = 1;
  private final static String unit_I = "A";
  private final static int SCALE_Id = 2;
  private final static String unit_Id = "mA";
  private final static int SCALE_It = 3;
  private final static String unit_It = "mA";

  /**
   * Keys of the result map: a live value and a maximum for each of the five quantities.
   */
  private enum Fun {valI1, maxI1, valI2, maxI2, valI3, maxI3, valIt, maxIt, valId, maxId}

}
