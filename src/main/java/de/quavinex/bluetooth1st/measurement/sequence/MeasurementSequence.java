/*
 * Builds and steps through ordered lists of MeasurementConfiguration steps for an appliance safety
 * test. The static factory createDefaultMeasurementSequence reads the procedure, profile, norm and
 * meter type from SafetyTestApplication and the user's MeasurementSettingResult. It stores the
 * derived flags in static fields and hands off to one builder per profile or norm, which appends
 * steps in test order. A MeasurementSequence instance then walks its own copy of the list through
 * getNextItem and nextItem, following PLAY_JUMP loop steps and recording finished steps by type.
 * The static flags are shared by every instance and are rewritten by each full factory call.
 */
package de.quavinex.bluetooth1st.measurement.sequence;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.activity.SafetyTestApplication;
import de.quavinex.bluetooth1st.bluetooth.tester.DevOptions;
import de.quavinex.bluetooth1st.enumerate.AnwTeileType;
import de.quavinex.bluetooth1st.enumerate.ApplianceNormType;
import de.quavinex.bluetooth1st.enumerate.ApplianceProfileType;
import de.quavinex.bluetooth1st.enumerate.MeasurementSettingType;
import de.quavinex.bluetooth1st.enumerate.ProcedureNameType;
import de.quavinex.bluetooth1st.enumerate.RCD_USV_ModeType;
import de.quavinex.bluetooth1st.enumerate.RcdIDN;
import de.quavinex.bluetooth1st.enumerate.RcdType;
import de.quavinex.bluetooth1st.enumerate.RpeModeType;
import de.quavinex.bluetooth1st.enumerate.SelvPelvType;
import de.quavinex.bluetooth1st.list_items.MeasurementSettingResult;
import de.quavinex.bluetooth1st.list_items.MeasurementSettingResultItem;
import de.quavinex.bluetooth1st.measurement.holder.MeasurementHolder_FUNK;
import de.quavinex.bluetooth1st.measurement.sequence.MeasurementConfiguration.PLAY_MODE;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.Util;
import de.quavinex.bluetooth1st.view.MeasurementViewHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * An instance owns only its private step list, a cursor into it and the map of recorded steps;
 * every other field of the class is static and belongs to whichever factory call ran last.
 */
public class MeasurementSequence {

	/**
	 * Steps in run order. The constructor replaces this with a copy, and only removeItemByType
	 * shortens it afterwards.
	 */
	private ArrayList<MeasurementConfiguration> items = new ArrayList<MeasurementConfiguration>();

	/**
	 * Cursor into items. It can move past the end, where nextItem returns null. A large negative
	 * PLAY_JUMP offset can also take it below zero, where getCurrentItem returns null.
	 */
	private int currentItemIndex = 0;

	// keep the order of measurement
	Map<MeasurementType, MeasurementConfiguration> measuredItemTypeList = new LinkedHashMap<MeasurementType, MeasurementConfiguration>();

	/**
	 * Copies the given list, so later changes to the caller's list do not alter the sequence; a
	 * null list makes the ArrayList constructor throw NullPointerException.
	 */
	public MeasurementSequence(List<MeasurementConfiguration> items) {
		this.items = new ArrayList<MeasurementConfiguration>(items);
	}

	/**
	 * Advances the cursor and returns the new current step, or null once past the end. The step
	 * being left decides the move: a PLAY_JUMP step whose two-element parameter array holds a
	 * nonzero second value moves the cursor by that value, and any other step moves it by one.
	 */
	public MeasurementConfiguration nextItem() {

		// When the cursor is already at or past the end it is left where it is, so repeated calls
		// keep returning null instead of counting further.
		if (currentItemIndex < items.size()) {
			MeasurementConfiguration curMC = items.get(currentItemIndex);
			// A null step is not type-checked and simply advances by one.
			if (curMC != null && curMC.getMeasurementType().equals(MeasurementType.PLAY_JUMP)) {
				// The second element holds the pending offset. The builders create jump steps as
				// {offset, 0}, so as built the cursor moves on by one until that element becomes
				// nonzero.
				int paramsJ[] = curMC.getSingleParams();
				if (paramsJ != null && paramsJ.length == 2) {

					int jmp = paramsJ[1];
					if (jmp != 0) {
						// Example: a jump step at index 16 whose second parameter is -4 makes
						// index 12 current, so the steps from 12 to 16 run again.
						currentItemIndex += jmp;
						LogDump.i("nextItem jump to step " + currentItemIndex);
					} else {
						currentItemIndex++;
					}
				} else {
					// A parameter array that is null or not exactly two elements long also
					// advances by one, like an ordinary step.
					currentItemIndex++;
				}
			} else {
				currentItemIndex++;
			}
		}

		// Checks the range again because a jump may have moved the cursor below zero or past the
		// end.
		if (currentItemIndex >= 0 && currentItemIndex < items.size()) {

			MeasurementConfiguration curMC = items.get(currentItemIndex);
			if (curMC != null) {
				if (curMC.getMeasurementType().equals(MeasurementType.PLAY_JUMP)) {
					// Arriving on a jump step calls resetSingleParamsYN, so each visit starts from
					// that reset state instead of whatever an earlier pass left in the parameters.
					curMC.resetSingleParamsYN(); // new jump
				}

				// Caravan: skip an RCD trip current test that was already measured
				boolean skipByRcdTI0544 = false;
				// Applies only to the Caravan profile, read from SafetyTestApplication rather than
				// from curr_ProfileType. Once an RCD_AC_I step, or in the branch below an
				// RCD_USV_AC_I step, is among the recorded items, reaching that type again on a
				// later loop pass skips it. The search runs over the snapshot from
				// getMeasuredItemList, which holds only steps recorded by getNextItem.
				if (SafetyTestApplication.getLastProfileType().equals(ApplianceProfileType.PROFILE_Caravan)
						&& curMC.getMeasurementType().equals(MeasurementType.RCD_AC_I)) {
					Iterator<MeasurementConfiguration> iterator = getMeasuredItemList().iterator();
					while (iterator.hasNext()) {
						MeasurementConfiguration config = iterator.next();
						if (config.getMeasurementType().equals(MeasurementType.RCD_AC_I)) {
							skipByRcdTI0544 = true;
							LogDump.i("nextItem rcd_TI skip - measured already for Caravan");
							break;
						}
					}
				} else if (SafetyTestApplication.getLastProfileType().equals(ApplianceProfileType.PROFILE_Caravan)
						&& curMC.getMeasurementType().equals(MeasurementType.RCD_USV_AC_I)) {
					Iterator<MeasurementConfiguration> iterator = getMeasuredItemList().iterator();
					while (iterator.hasNext()) {
						MeasurementConfiguration config = iterator.next();
						if (config.getMeasurementType().equals(MeasurementType.RCD_USV_AC_I)) {
							skipByRcdTI0544 = true;
							LogDump.i("nextItem rcd_TI USV skip - measured already for Caravan");
							break;
						}
					}
				}
				// The skip moves one step past the trip-current step. In the Caravan builder that
				// next step is the matching trip-time step, RCD_AC_T or RCD_USV_AC_T.
				if (currentItemIndex < items.size() && skipByRcdTI0544) {
					curMC = items.get(++currentItemIndex);
				}
			}

			// Can still be null when the step stored at the index is null; getCurrentItem
			// afterwards returns the same step.
			return curMC;
		} else {
			return null;
		}
	}

	/**
	 * Removes every step of the given type and keeps the rest in their relative order. The cursor
	 * is not adjusted, so removing steps before it changes which step getCurrentItem returns.
	 */
	public void removeItemByType(MeasurementType type) {
		for (int i = 0; i < items.size(); i++) {
			MeasurementConfiguration config = items.get(i);
			if (config.getMeasurementType().equals(type)) {
				items.remove(i);
				// Steps back after a removal because the next element has moved into slot i.
				// Without this, adjacent matches at 3 and 4 would leave the second one in place.
				i--;
			}
		}
	}

	/**
	 * Returns the step at index and falls back to index 0 for any value out of range. On an empty
	 * sequence this makes items.get(0) throw IndexOutOfBoundsException. The single-measurement
	 * branch uses it to pick one step from the full catalogue.
	 */
	public MeasurementConfiguration getSingleItem(int index) {
		if (index < 0 || index >= items.size()) {
			index = 0;
		}
		return items.get(index);
	}

	/**
	 * Lookup of the step under the cursor that returns null before the start or after the end
	 * instead of throwing.
	 */
	public MeasurementConfiguration getCurrentItem() {
		if (currentItemIndex >= 0 && currentItemIndex < items.size()) {
			return items.get(currentItemIndex);
		} else {
			return null;
		}
	}

	public int getCurrentIndex() {
		return currentItemIndex;
	}

	/**
	 * Rewinds only the cursor. The recorded-step map keeps its entries, so the Caravan RCD skip in
	 * nextItem still sees earlier results after a restart.
	 */
	public void restart() {
		currentItemIndex = 0;
	}

	/**
	 * Builds a fresh snapshot of the recorded steps in first-recorded order and wraps it as
	 * unmodifiable; later recordings do not change a list already returned. The map is keyed by
	 * type, so a type that runs twice, such as FUNK before and after UMP, appears once at the
	 * position of its first recording and holds the latest configuration.
	 */
	public List<MeasurementConfiguration> getMeasuredItemList() {
		return Collections.unmodifiableList(new LinkedList<MeasurementConfiguration>(measuredItemTypeList.values()));
	}

	/**
	 * Unmodifiable view, not a copy, so later removals by removeItemByType show through it.
	 */
	public List<MeasurementConfiguration> getItemList() {
		return Collections.unmodifiableList(items);
	}

	/**
	 * Entry point for the run loop. With waitForPLAY true it returns the current step without
	 * moving, so a step waiting for the user is shown again. With false it first records the step
	 * being finished, keyed by its type, when that type reports isConnectedTypeEnabled, and then
	 * advances through nextItem.
	 */
	public MeasurementConfiguration getNextItem(boolean waitForPLAY) {
		MeasurementConfiguration mc = null;
		if (waitForPLAY) {
			mc = getCurrentItem();
		} else {
			if (getCurrentItem() != null && getCurrentItem().getMeasurementType().isConnectedTypeEnabled()) {
				// Recording happens before advancing, so the Caravan check in nextItem already
				// sees the step that has just finished.
				measuredItemTypeList.put(getCurrentItem().getMeasurementType(), getCurrentItem());
			}
			mc = nextItem();
		}
		return mc;
	}

	/**
	 * Derives every curr_, allow_ and FUNK_ static field from SafetyTestApplication and the
	 * settings, then picks one builder. Three cases return before any field is touched: the
	 * InSichtSTOP case, RPE calibration and single measurement. The single-measurement builder
	 * therefore reads curr_RCD_6mA and FUNK_r_info as an earlier full call left them, or their
	 * defaults false and 0 if there was none.
	 */
	public static MeasurementSequence createDefaultMeasurementSequence(MeasurementViewHandler viewHandler,
			MeasurementSettingResult measurementSettings) {

		// With the InSichtSTOP flag set the result is an empty sequence, so nextItem returns null
		// at once.
		if (viewHandler.getInSichtSTOP()) {
			// just simple
			List<MeasurementConfiguration> items = new LinkedList<MeasurementConfiguration>();
			return new MeasurementSequence(items);
		}

		if (SafetyTestApplication.getLastProcedureNameType().equals(ProcedureNameType.prcCalibrateRpe)) {

			// Calibration returns before the settings are logged and before any flag is derived.
			return createDefaultMeasurementSequence_CalibrateRpe(viewHandler, measurementSettings);

		} else if (SafetyTestApplication.getLastProcedureNameType().equals(ProcedureNameType.prcSingleMeasurement)) {

			// Builds the whole single-measurement catalogue and keeps only the step at the last
			// chosen index. An index out of range yields the first catalogue step, RPE, through
			// the fallback in getSingleItem.
			MeasurementSequence fullSequence = createSingleMeasurementSequence();
			List<MeasurementConfiguration> items = new LinkedList<MeasurementConfiguration>();
			items.add(fullSequence.getSingleItem(SafetyTestApplication.getLastSingleMessIndex()));

			return new MeasurementSequence(items);
		}

		// log the settings
		LogDump.d("MeasurementSequence settings:");
		LogDump.d("  LastProcedureNameType=" + SafetyTestApplication.getLastProcedureNameType());
		// Logs each setting as its key, its single result and, when present, its secondary result
		// after a comma. The values are cast to MeasurementSettingResultItem, so the settings map
		// must hold only that type.
		for (Map.Entry ent : measurementSettings.getSettings().entrySet()) {
			String str = "  " + ent.getKey() + " ";
			Object val0 = ((MeasurementSettingResultItem) ent.getValue()).getSingleResult();
			Object val1 = ((MeasurementSettingResultItem) ent.getValue()).getSecondaryResult();
			if (val0 != null) {
				str += val0;
			}
			if (val1 != null) {
				str += ", " + val1;
			}
			LogDump.d(str);
		}
		LogDump.d(" LastTESTING_3PH=" + SafetyTestApplication.getLastTESTING_3PH());

		// isDevSE3 feeds only the PRCD_S decision below; the builders ask isSelectedMeterTypeSE3
		// directly.
		isDevSE3 = SafetyTestApplication.isSelectedMeterTypeSE3(); // which device?

		curr_ProfileType = SafetyTestApplication.getLastProfileType();
		// The norm comes from the procedure, not from the profile; NORM_0544 and NORM_62353 later
		// pick their own builders.
		curr_NormType = SafetyTestApplication.getLastProcedureNameType().getNorm();

		MeasurementSettingResultItem siIDI = measurementSettings.get(MeasurementSettingType.IDI_ZANGE);
		// This flag, like several below, means only that the setting key is present in the map;
		// the stored value is not examined.
		curr_IDI_ZANGE = siIDI != null;

		MeasurementSettingResultItem siSP = measurementSettings.get(MeasurementSettingType.SELV_PELV);
		// Defaults to OFF. Only an exact SELV or PELV single result changes it, and any other
		// value leaves OFF.
		curr_SelvPelvType = SelvPelvType.SELV_PELV_OFF;
		if (siSP != null) {
			if (SelvPelvType.SELV_PELV_SELV.equals(siSP.getSingleResult()))
				curr_SelvPelvType = SelvPelvType.SELV_PELV_SELV;
			else if (SelvPelvType.SELV_PELV_PELV.equals(siSP.getSingleResult()))
				curr_SelvPelvType = SelvPelvType.SELV_PELV_PELV;
		}

		curr_SELV = curr_SelvPelvType.equals(SelvPelvType.SELV_PELV_SELV);
		// curr_SELV is true for SELV only and curr_SELV_PELV for either SELV or PELV. Of the two,
		// only curr_SELV is read by a builder here, where it adds RISO_S_PE in the 0701 builder.
		curr_SELV_PELV = !curr_SelvPelvType.equals(SelvPelvType.SELV_PELV_OFF);

		// RPE is on unless the setting says RPE_OFF. A missing setting or an unrecognised value
		// keeps RPE_ON, and ADAPTER, VPROBE, CONT and IEC all count as on.
		curr_RpeModeType = RpeModeType.RPE_ON;
		MeasurementSettingResultItem siRPE = measurementSettings.get(MeasurementSettingType.RPE_MODE);
		if (siRPE != null) {
			if (RpeModeType.RPE_OFF.equals(siRPE.getSingleResult()))
				curr_RpeModeType = RpeModeType.RPE_OFF;
			else if (RpeModeType.RPE_ADAPTER.equals(siRPE.getSingleResult()))
				curr_RpeModeType = RpeModeType.RPE_ADAPTER;
			else if (RpeModeType.RPE_VPROBE.equals(siRPE.getSingleResult()))
				curr_RpeModeType = RpeModeType.RPE_VPROBE;
			else if (RpeModeType.RPE_CONT.equals(siRPE.getSingleResult()))
				curr_RpeModeType = RpeModeType.RPE_CONT;
			else if (RpeModeType.RPE_IEC.equals(siRPE.getSingleResult()))
				curr_RpeModeType = RpeModeType.RPE_IEC;
		}
		curr_RPE_ON = !curr_RpeModeType.equals(RpeModeType.RPE_OFF);

		MeasurementSettingResultItem siRPE_MORE = measurementSettings.get(MeasurementSettingType.RPE_MORE);
		curr_RPE_MORE = siRPE_MORE != null;

		MeasurementSettingResultItem siRISO = measurementSettings.get(MeasurementSettingType.KEIN_RISO);
		// Inverted: the presence of KEIN_RISO turns the insulation steps off, and its absence
		// leaves them on.
		curr_RISO_ON = siRISO == null;

		MeasurementSettingResultItem siOVERLOAD = measurementSettings.get(MeasurementSettingType.OVERVOLTAGE);
		// curr_OVERLOAD only chooses between image variants of the insulation steps, the _250 or
		// _50 pairs, in the builders.
		curr_OVERLOAD = siOVERLOAD != null;

		MeasurementSettingResultItem siUSB = measurementSettings.get(MeasurementSettingType.USB);
		curr_USB = siUSB != null;
		MeasurementSettingResultItem siU12V = measurementSettings.get(MeasurementSettingType.U12V);
		curr_U12V = siU12V != null;

		// A missing setting or any value other than BOTH or ONLY_USV gives RCD_USV_DEFAULT_RCD.
		// The Caravan builder adds the plain socket loop for BOTH and DEFAULT and the USV loop for
		// BOTH and ONLY_USV.
		MeasurementSettingResultItem siRUSV = measurementSettings.get(MeasurementSettingType.RCD_USV_MODE);
		if (siRUSV != null) {
			if (RCD_USV_ModeType.RCD_USV_BOTH_RCD_USV.equals(siRUSV.getSingleResult()))
				curr_USV = RCD_USV_ModeType.RCD_USV_BOTH_RCD_USV;
			else if (RCD_USV_ModeType.RCD_USV_ONLY_USV.equals(siRUSV.getSingleResult()))
				curr_USV = RCD_USV_ModeType.RCD_USV_ONLY_USV;
			else
				curr_USV = RCD_USV_ModeType.RCD_USV_DEFAULT_RCD;
		} else {
			curr_USV = RCD_USV_ModeType.RCD_USV_DEFAULT_RCD;
		}

		MeasurementSettingResultItem siSK_II_TEILE = measurementSettings.get(MeasurementSettingType.SK_II_TEILE);
		curr_SK_II_TEILE = siSK_II_TEILE != null;

		// Whether It and Id can be used comes from MeasurementHolder_FUNK for the current view;
		// curr_It_ACTIVE later picks the FUNK images and info text.
		curr_It_ACTIVE = MeasurementHolder_FUNK.ifUseIt(viewHandler);
		curr_Id_ACTIVE = MeasurementHolder_FUNK.ifUseId(viewHandler);

		MeasurementSettingResultItem siELVTEST = measurementSettings.get(MeasurementSettingType.ELVTEST);
		curr_ELVTEST = siELVTEST != null;

		curr_RCD_TYPE = RcdType.RcdType_OFF;
		MeasurementSettingResultItem siRCD_TYPE = measurementSettings.get(MeasurementSettingType.RCD_TYP_IDN);
		if (siRCD_TYPE != null) {
			try {
				curr_RCD_TYPE = (RcdType) siRCD_TYPE.getSingleResult();
			} catch (Exception e) {
				curr_RCD_TYPE = RcdType.RcdType_OFF;
			}
		}

		// Only the Verl, SKIakt and Caravan profiles can carry an RCD. Every other profile ends
		// with RcdType_OFF, which makes curr_RCD false and drops all RCD steps. For those three
		// profiles the type comes from RcdType.findRcdType on the whole settings.
		if (!curr_ProfileType.equals(ApplianceProfileType.PROFILE_Verl)
				&& !curr_ProfileType.equals(ApplianceProfileType.PROFILE_SKIakt)
				&& !curr_ProfileType.equals(ApplianceProfileType.PROFILE_Caravan)) {
			curr_RCD_TYPE = RcdType.RcdType_OFF;
		} else {
			curr_RCD_TYPE = RcdType.findRcdType(measurementSettings);
		}

		// curr_RCD is the main switch for RCD steps in the 0701 and Caravan builders, and for Verl
		// it routes to the RCD builder instead of the plain Verl builder.
		curr_RCD = !curr_RCD_TYPE.equals(RcdType.RcdType_OFF);

		// the 6 mA rating is only looked up when an RCD type is set
		curr_RCD_6mA = curr_RCD && RcdIDN.findRcdTypeVal(measurementSettings).iValue == RcdIDN.RcdIDN_6.iValue;

		// PRCD_S holds when the PRCD_S setting is present or the RCD type is PRCD-S, but never on
		// an SE3 meter. It only adds a CHECK_OFF_BEFORE_MAINS step before RPE in the 0701 and 0544
		// builders.
		if ((measurementSettings.get(MeasurementSettingType.PRCD_S) != null || curr_RCD_TYPE
				.equals(RcdType.RcdType_PRCDS))
				&& !isDevSE3) {
			curr_PRCD_S = true;
		} else {
			curr_PRCD_S = false; // SE3 no PRCD_S
		}

		// True only when a three-phase test or a three-phase meter is combined with an RCD of type
		// A or B.
		boolean viewRcdTypeAB = ((SafetyTestApplication.getLastTESTING_3PH() || SafetyTestApplication
				.isSelectedMeterType3PHASE()) && (curr_RCD_TYPE.equals(RcdType.RcdType_A) || curr_RCD_TYPE
				.equals(RcdType.RcdType_B)));

		// VERDR needs its setting and either no RCD or the three-phase A/B case. Example: a
		// single-phase test with RcdType_A gives curr_RCD true and viewRcdTypeAB false, so VERDR
		// is dropped; the same case with getLastTESTING_3PH true keeps it.
		curr_VERDR = measurementSettings.get(MeasurementSettingType.VERDR) != null && (!curr_RCD || viewRcdTypeAB);

		MeasurementSettingResultItem siANW_TEILE = measurementSettings.get(MeasurementSettingType.ANW_TEILE);

		// Defaults to NONE, and only B, BF and CF are recognised. BF and CF add the EAWNAT step in
		// the 62353 and Festanschluss builders. B enables RISO_LN_PE for the SK II profiles under
		// 62353.
		curr_AnwTeile = AnwTeileType.ANW_TEILE_NONE;
		if (siANW_TEILE != null) {
			if (AnwTeileType.ANW_TEILE_B.equals(siANW_TEILE.getSingleResult()))
				curr_AnwTeile = AnwTeileType.ANW_TEILE_B;
			else if (AnwTeileType.ANW_TEILE_BF.equals(siANW_TEILE.getSingleResult()))
				curr_AnwTeile = AnwTeileType.ANW_TEILE_BF;
			else if (AnwTeileType.ANW_TEILE_CF.equals(siANW_TEILE.getSingleResult()))
				curr_AnwTeile = AnwTeileType.ANW_TEILE_CF;
		}

		// VDE544_U0
		MeasurementSettingResultItem siLEER_VOLT = measurementSettings.get(MeasurementSettingType.LEER_VOLT);
		// U0 steps are used only under NORM_0544, and only when the LEER_VOLT setting's text,
		// converted by Util.getIntFromString, is above zero.
		curr_useU0 = curr_NormType.equals(ApplianceNormType.NORM_0544)
				&& siLEER_VOLT != null
				&& Util.getIntFromString(siLEER_VOLT.getSingleResult().toString(), false, -1) > 0;

		// Selects the image pair and info text shared by FUNK steps. With It active they are the
		// It/Id images and info_funk, otherwise the Id-only images and info_funk_no_It, and
		// NORM_0544 has its own image pair in both cases. The Caravan builder sets both fields
		// again.
		if (curr_It_ACTIVE) {
			if (curr_NormType.equals(ApplianceNormType.NORM_0544)) {
				FUNK_r_gifs = new int[] { R.drawable.sch_it_id_544, R.drawable.sch_it_id_544_hi };

			} else
				FUNK_r_gifs = new int[] { R.drawable.sch_it_id, R.drawable.sch_it_id_hi };

			FUNK_r_info = R.string.info_funk;
		} else {

			if (curr_NormType.equals(ApplianceNormType.NORM_0544)) {
				FUNK_r_gifs = new int[] { R.drawable.sch_id_544, R.drawable.sch_id_544_hi };

			} else {

				FUNK_r_gifs = new int[] { R.drawable.sch_id, R.drawable.sch_id_hi };
			}

			FUNK_r_info = R.string.info_funk_no_It;
		}

		// The allow_ flags gate the mains steps. A passive profile, where pACTIVE is false, gets
		// none of them. A three-phase test on a three-phase meter allows FUNK and FUNKZ; on
		// another meter it allows FUNK only when It or Id is usable. Neither three-phase case
		// allows the polarity swap, and every other active case allows everything.
		if (!curr_ProfileType.pACTIVE) {
			allow_FUNK = false;
			allow_FUNKZ = false;
			curr_FunkPolarityON = false;
			allow_FUNK_OK = false;
		} else if (SafetyTestApplication.getLastTESTING_3PH()) {

			// 3PHASE Testing 400V...

			if (SafetyTestApplication.isSelectedMeterType3PHASE()) {
				allow_FUNK = true;
				allow_FUNKZ = true;
				curr_FunkPolarityON = false;
				allow_FUNK_OK = true;
			} else {
				allow_FUNK = MeasurementHolder_FUNK.ifUseIt(viewHandler)
						|| MeasurementHolder_FUNK.ifUseId(viewHandler);
				allow_FUNKZ = false;
				curr_FunkPolarityON = false;
				allow_FUNK_OK = true;
			}

		} else {
			allow_FUNK = true;
			allow_FUNKZ = true;
			curr_FunkPolarityON = true;
			allow_FUNK_OK = true;
		}

		// Mains may be switched on only when a FUNK or FUNKZ step is allowed and the profile is
		// not Festanschluss. allow_MainsOn then adds CHECK_OFF_BEFORE_MAINS steps and lets the SE3
		// socket check appear without RPE.
		allow_MainsOn = ((allow_FUNK || allow_FUNKZ))
				&& !curr_ProfileType.equals(ApplianceProfileType.PROFILE_Festanschluss);

		// Profile takes priority over norm: Caravan, Verl and Festanschluss choose their builders
		// under any norm, and only the remaining profiles are split by norm. Example:
		// Festanschluss under NORM_0544 goes to the Festanschluss builder, which adds the 0544
		// steps itself.
		if (curr_ProfileType.equals(ApplianceProfileType.PROFILE_Caravan)) {

			return createDefaultMeasurementSequence_Caravan(viewHandler, measurementSettings);

		} else if (curr_ProfileType.equals(ApplianceProfileType.PROFILE_Verl)) { // Verl

			// A Verl with an RCD type uses the RCD builder, which adds its own connect, mains and
			// RCD-on steps.
			if (curr_RCD)
				return createDefaultMeasurementSequence_RCD(viewHandler, measurementSettings);
			else
				return createDefaultMeasurementSequence_701_Verl(viewHandler, measurementSettings);

		} else if (curr_ProfileType.equals(ApplianceProfileType.PROFILE_Festanschluss)) { // Festanschluss

			return createDefaultMeasurementSequence_Festanschluss(viewHandler, measurementSettings);

		} else { // Alternative

			// NORM_62353 and NORM_0544 are checked before the Visual profile, so a Visual profile
			// under either norm gets that norm's builder; the 0701 builder takes whatever is left.
			if (curr_NormType.equals(ApplianceNormType.NORM_62353)) {

				return createDefaultMeasurementSequence_62353(viewHandler, measurementSettings);

			} else if (curr_NormType.equals(ApplianceNormType.NORM_0544)) {

				return createDefaultMeasurementSequence_544(viewHandler, measurementSettings);

			} else if (curr_ProfileType.equals(ApplianceProfileType.PROFILE_Visual)) {

				return createDefaultMeasurementSequence_Visual(viewHandler, measurementSettings);

			} else {

				return createDefaultMeasurementSequence_701_SKI_SKII(viewHandler, measurementSettings);
			}
		}
	}

	// VDE 0701 SKI SKII
	private static MeasurementSequence createDefaultMeasurementSequence_701_SKI_SKII(
			MeasurementViewHandler viewHandler, MeasurementSettingResult measurementSettings) {

		// Steps follow this order: SE3 socket check, RPE, insulation, mains-off check, ELV test,
		// FUNK or FUNKZ, polarity swap with a repeated FUNK, RCD tests and FUNK_OK. Each step is
		// added only when the flags derived in createDefaultMeasurementSequence allow it.
		List<MeasurementConfiguration> items = new LinkedList<MeasurementConfiguration>();

		// Set when a FUNK or FUNKZ step was added. The polarity block needs it, so UMP never
		// appears without a leakage step before it.
		boolean UMP_shown = false;

		// SKIIakt never measures RPE; other profiles follow curr_RPE_ON. The value is also kept in
		// using_RPE for getUsing_RPE.
		using_RPE = curr_ProfileType.equals(ApplianceProfileType.PROFILE_SKIIakt) ? false : curr_RPE_ON;

		// On an SE3 meter a socket check comes first whenever RPE or mains steps follow, and its
		// info text depends on whether RPE is part of the run.
		if (SafetyTestApplication.isSelectedMeterTypeSE3() && (using_RPE || allow_MainsOn)) {
			items.add(new MeasurementConfiguration(R.drawable.sch_sockets, MeasurementType.CHECK_SOCKETS_SE3,
					R.string.measurements_top_panel_title_check_sockets, 0, false,
							(using_RPE ? R.string.info_check_sockets2 : R.string.info_check_sockets1),
							R.string.messtext_check_sockets, true, PLAY_MODE.autoPLAY));
		}

		if (using_RPE) {
			// With PRCD-S and mains allowed, an extra mains-off check is placed before RPE.
			if (curr_PRCD_S && allow_MainsOn) {
				items.add(new MeasurementConfiguration(R.drawable.sch_off, MeasurementType.CHECK_OFF_BEFORE_MAINS,
						R.string.measurements_top_panel_title_check_off, 0, false, R.string.info_check_off,
						R.string.messtext_check_off, false, PLAY_MODE.waitForPLAY));
			}

			items.add(new MeasurementConfiguration(new int[] { R.drawable.sch_rpe, R.drawable.sch_rpe_hi },
					MeasurementType.RPE, R.string.measurements_top_panel_title_rpe,
					R.string.measurements_list_title_rpe, false, R.string.info_rpe, 0, true, PLAY_MODE.waitForPLAY));
		}

		if (curr_RISO_ON) {

			// For SKIIakt the switch-on check appears only when SK II parts are tested. RISO_LN_PE
			// and RISO_S_PE are never added for SKIIakt.
			if (!curr_ProfileType.equals(ApplianceProfileType.PROFILE_SKIIakt) || curr_SK_II_TEILE) {
				items.add(new MeasurementConfiguration(R.drawable.sch_on, MeasurementType.CHECK_ON_BEFORE_RISO,
						R.string.measurements_top_panel_title_check_on, 0, false, R.string.info_check_on,
						R.string.messtext_check_on, false, PLAY_MODE.autoPLAY));
			}
			if (!curr_ProfileType.equals(ApplianceProfileType.PROFILE_SKIIakt)) {
				items.add(new MeasurementConfiguration((curr_OVERLOAD ? new int[] { R.drawable.sch_riso_lnpe_250,
						R.drawable.sch_riso_lnpe_250_hi } : new int[] { R.drawable.sch_riso_lnpe,
						R.drawable.sch_riso_lnpe_hi }), MeasurementType.RISO_LN_PE,
						R.string.measurements_top_panel_title_riso_ln_pe,
						R.string.measurements_list_title_riso_ln_pe, false, R.string.info_riso_ln_pe, 0,
						true, PLAY_MODE.autoPLAY));
			}
			if (curr_SK_II_TEILE) {
				items.add(new MeasurementConfiguration((curr_OVERLOAD ? new int[] { R.drawable.sch_riso_lns_250,
						R.drawable.sch_riso_lns_250_hi } : new int[] { R.drawable.sch_riso_lns,
						R.drawable.sch_riso_lns_hi }), MeasurementType.RISO_LN_S,
						R.string.measurements_top_panel_title_riso_ln_s,
						R.string.measurements_list_title_riso_ln_s, false, R.string.info_riso_ln_s, 0, true,
						PLAY_MODE.waitForPLAY));
			}

			if (curr_SELV && !curr_ProfileType.equals(ApplianceProfileType.PROFILE_SKIIakt)) {
				items.add(new MeasurementConfiguration(new int[] { R.drawable.sch_riso_spe,
						R.drawable.sch_riso_spe_hi }, MeasurementType.RISO_S_PE,
						R.string.measurements_top_panel_title_riso_s_pe,
						R.string.measurements_list_title_riso_s_pe, false, R.string.info_riso_s_pe, 0, true,
						PLAY_MODE.waitForPLAY));
			}
		}

		// The SKIzange profile goes to its clamp step without a mains-off check.
		if (!curr_ProfileType.equals(ApplianceProfileType.PROFILE_SKIzange)) {

			if (allow_MainsOn) {
				items.add(new MeasurementConfiguration(R.drawable.sch_off, MeasurementType.CHECK_OFF_BEFORE_MAINS,
						R.string.measurements_top_panel_title_check_off, 0, false, R.string.info_check_off,
						R.string.messtext_check_off, false, PLAY_MODE.waitForPLAY));
			}
		}

		if (curr_ELVTEST) {
			items.add(new MeasurementConfiguration(new int[] { R.drawable.sch_uso, R.drawable.sch_uso_hi },
					MeasurementType.USO, R.string.measurements_top_panel_title_uso,
					R.string.measurements_list_title_uso, false, R.string.info_uso, 0, false, PLAY_MODE.waitForPLAY));
		}

		// A clamp profile gets FUNKZ with the single clamp image, and every other profile gets
		// FUNK with the FUNK_r_gifs pair.
		if (curr_ProfileType.equals(ApplianceProfileType.PROFILE_SKIzange)) { // (Information = [SK] Zange) OR (- [SK] Zange) !!!
			if (allow_FUNKZ) {
				items.add(new MeasurementConfiguration(R.drawable.sch_zange1, MeasurementType.FUNKZ,
						R.string.measurements_top_panel_title_funkz, R.string.measurements_list_title_funk_u, true,
						FUNK_r_info, 0, false, PLAY_MODE.waitForPLAY));
				UMP_shown = true;
			}
		} else {

			if (allow_FUNK) {
				items.add(new MeasurementConfiguration(FUNK_r_gifs, MeasurementType.FUNK,
						R.string.measurements_top_panel_title_funk, R.string.measurements_list_title_funk_u, true,
						FUNK_r_info, 0, false, PLAY_MODE.waitForPLAY));
				UMP_shown = true;
			}
		}

		// PROFILE_SKIIakt with curr_SK_II_TEILE TRUE
		if (curr_FunkPolarityON
				&& UMP_shown
				&& !curr_ProfileType.equals(ApplianceProfileType.PROFILE_SKIzange)
				&& (!curr_ProfileType.equals(ApplianceProfileType.PROFILE_SKIIakt) || curr_SK_II_TEILE)
				&& (MeasurementHolder_FUNK.ifUseIt(viewHandler) || MeasurementHolder_FUNK.ifUseId(viewHandler))) {
			// After the polarity change FUNK is added a second time. UMP_wait_PLAY decides whether
			// UMP waits for the user or runs on its own, and picks the matching info and message
			// texts.
			items.add(new MeasurementConfiguration(R.drawable.sch_pol, MeasurementType.UMP,
					R.string.measurements_top_panel_title_ump, 0, false, (UMP_wait_PLAY ? R.string.info_ump_wait
							: R.string.info_ump), (UMP_wait_PLAY ? R.string.messtext_ump_btn : R.string.messtext_ump),
							false, (UMP_wait_PLAY ? PLAY_MODE.waitForPLAY : PLAY_MODE.autoRUN)));

			// add again
			items.add(new MeasurementConfiguration(FUNK_r_gifs, MeasurementType.FUNK,
					R.string.measurements_top_panel_title_funk, R.string.measurements_list_title_funk_u, true,
					FUNK_r_info, 0, false, PLAY_MODE.waitForPLAY));
		}

		// Meters of type 1LT_with_RCD skip RCD_AC_I and both DC tests but keep RCD_AC_T. A 6 mA
		// RCD skips both AC tests, and only type B adds the DC tests. Example: type B with 6 mA on
		// another meter gives only RCD_DC_I and RCD_DC_T.
		if (curr_RCD) {

			if (!SafetyTestApplication.isSelectedMeterType1LT_with_RCD()) {
				if (!curr_RCD_6mA) {
					items.add(new MeasurementConfiguration(R.drawable.sch_rcd_on, MeasurementType.RCD_AC_I,
							R.string.measurements_top_panel_title_rcd_aci,
							R.string.measurements_list_title_rcd_aci, true, R.string.info_rcd_aci, 0,
							true, PLAY_MODE.autoPLAY));
				}

				if (curr_RCD_TYPE.equals(RcdType.RcdType_B)) {
					items.add(new MeasurementConfiguration(R.drawable.sch_rcd_on, MeasurementType.RCD_DC_I,
							R.string.measurements_top_panel_title_rcd_dci,
							R.string.measurements_list_title_rcd_dci, true, R.string.info_rcd_dci, 0,
							true, PLAY_MODE.autoPLAY));
				}
			}

			if (!curr_RCD_6mA) {
				items.add(new MeasurementConfiguration(R.drawable.sch_rcd_on, MeasurementType.RCD_AC_T,
						R.string.measurements_top_panel_title_rcd_act,
						R.string.measurements_list_title_rcd_act, true, R.string.info_rcd_act, 0, true,
						PLAY_MODE.autoPLAY));
			}

			if (!SafetyTestApplication.isSelectedMeterType1LT_with_RCD()
					&& curr_RCD_TYPE.equals(RcdType.RcdType_B)) {
				items.add(new MeasurementConfiguration(R.drawable.sch_rcd_on, MeasurementType.RCD_DC_T,
						R.string.measurements_top_panel_title_rcd_dct,
						R.string.measurements_list_title_rcd_dct, true, R.string.info_rcd_dct, 0, true,
						PLAY_MODE.autoPLAY));
			}
		}

		// FUNK_OK closes the run for every active profile, and passive profiles end without it.
		if (allow_FUNK_OK) {
			items.add(new MeasurementConfiguration(R.drawable.sch_off, MeasurementType.FUNK_OK,
					R.string.measurements_top_panel_title_funk_ok, 0, false, R.string.info_funk_ok,
					R.string.messtext_funk_ok, false, PLAY_MODE.waitForPLAY));
		}

		return new MeasurementSequence(items);
	}

	// VDE 0701 Verl
	private static MeasurementSequence createDefaultMeasurementSequence_701_Verl(MeasurementViewHandler viewHandler,
			MeasurementSettingResult measurementSettings) {

		// Extension-lead sequence without an RCD: an optional SE3 socket check, a connect message,
		// RPE and an optional RPE_MORE, insulation, and VERDR. No mains steps are added.
		List<MeasurementConfiguration> items = new LinkedList<MeasurementConfiguration>();

		using_RPE = curr_RPE_ON;

		if (SafetyTestApplication.isSelectedMeterTypeSE3() && (using_RPE || allow_MainsOn)) {
			items.add(new MeasurementConfiguration(R.drawable.sch_sockets, MeasurementType.CHECK_SOCKETS_SE3,
					R.string.measurements_top_panel_title_check_sockets, 0, false,
							(using_RPE ? R.string.info_check_sockets2 : R.string.info_check_sockets1),
							R.string.messtext_check_sockets, true, PLAY_MODE.autoPLAY));
		}

		// The connect message is always added and waits for the user before any measurement.
		items.add(new MeasurementConfiguration(R.drawable.sch_verl_conn, MeasurementType.MSG,
				R.string.measurements_top_panel_title_verl_conn, 0, false, 0, R.string.messtext_verl_conn, false,
				PLAY_MODE.waitForPLAY));

		// In three-phase tests the RPE step uses the CEE info text instead of the extension-lead
		// one.
		if (using_RPE) {
			items.add(new MeasurementConfiguration(new int[] { R.drawable.sch_rpe_verl, R.drawable.sch_rpe_verl_hi },
					MeasurementType.RPE, R.string.measurements_top_panel_title_rpe,
					R.string.measurements_list_title_rpe, false,
							(SafetyTestApplication.getLastTESTING_3PH() ? R.string.info_rpe_cee : R.string.info_rpe_verl),
							0, true, PLAY_MODE.waitForPLAY));

			// RPE_MORE is offered only together with RPE.
			if (curr_RPE_MORE) {
				items.add(new MeasurementConfiguration(new int[] { R.drawable.sch_rpe_verl_more,
						R.drawable.sch_rpe_verl_more_hi }, MeasurementType.RPE_MORE,
						R.string.measurements_top_panel_title_rpe_more,
						R.string.measurements_list_title_rpe_more, false, R.string.info_rpe_more_verl, 0,
						true, PLAY_MODE.waitForPLAY));
			}
		}

		if (curr_RISO_ON) {
			items.add(new MeasurementConfiguration((curr_OVERLOAD ? new int[] {
					R.drawable.sch_riso_verl_lnpe_250, R.drawable.sch_riso_verl_lnpe_250_hi } : new int[] {
							R.drawable.sch_riso_verl_lnpe, R.drawable.sch_riso_verl_lnpe_hi }),
							MeasurementType.RISO_LN_PE, R.string.measurements_top_panel_title_riso_ln_pe,
							R.string.measurements_list_title_riso_ln_pe, false, R.string.info_riso_ln_pe, 0, true,
							PLAY_MODE.autoPLAY));

			if (curr_SK_II_TEILE) {
				items.add(new MeasurementConfiguration((curr_OVERLOAD ? new int[] { R.drawable.sch_riso_lns_250,
						R.drawable.sch_riso_lns_250_hi } : new int[] { R.drawable.sch_riso_lns,
						R.drawable.sch_riso_lns_hi }), MeasurementType.RISO_LN_S,
						R.string.measurements_top_panel_title_riso_ln_s,
						R.string.measurements_list_title_riso_ln_s, false, R.string.info_riso_ln_s, 0, true,
						PLAY_MODE.waitForPLAY));
			}
		}

		if (curr_VERDR) {
			items.add(new MeasurementConfiguration(new int[] { R.drawable.sch_verl_verdr, R.drawable.sch_verl_verdr_hi },
					MeasurementType.VERDR, R.string.measurements_top_panel_title_verdr,
					R.string.measurements_list_title_verdr, false, R.string.info_verdr, 0, true,
					PLAY_MODE.autoPLAY));
		}

		return new MeasurementSequence(items);
	}

	// RCD intialized instead of Verl
	private static MeasurementSequence createDefaultMeasurementSequence_RCD(MeasurementViewHandler viewHandler,
			MeasurementSettingResult measurementSettings) {

		// Sequence for an extension lead or adapter with an RCD. It starts with the connect
		// message, the mains warning and the RCD-on check. It then adds insulation, RPE, the
		// differential and protective current steps, the function checks, the trip tests, RCD
		// insulation and VERDR, depending on the RCD type.
		List<MeasurementConfiguration> items = new LinkedList<MeasurementConfiguration>();

		// A PRCD-K never gets RPE steps.
		using_RPE = curr_RPE_ON && !curr_RCD_TYPE.equals(RcdType.RcdType_PRCDK);

		items.add(new MeasurementConfiguration(R.drawable.sch_verl_conn_prcds, MeasurementType.MSG,
				R.string.measurements_top_panel_title_verl_conn, 0, false, 0, R.string.messtext_verl_conn, false,
				PLAY_MODE.waitForPLAY));

		items.add(new MeasurementConfiguration(R.drawable.sch_mains, MeasurementType.MAINS_ON,
				R.string.measurements_top_panel_title_RCD_attention, 0, false, 0, R.string.messtext_verl_mains_RCD,
				false, PLAY_MODE.waitForPLAY));

		items.add(new MeasurementConfiguration(R.drawable.sch_rcd_on, MeasurementType.MSG,
				R.string.measurements_top_panel_title_check_rcd_on, 0, true, R.string.info_check_rcd_on,
				R.string.messtext_check_rcd_on, false, PLAY_MODE.waitForPLAY));

		// The LN-PE insulation step is added only for the PRCD, A and B types; PRCD-S and PRCD-K
		// get RISO_RCD near the end instead.
		if (curr_RCD_TYPE.equals(RcdType.RcdType_PRCD) || curr_RCD_TYPE.equals(RcdType.RcdType_A)
				|| curr_RCD_TYPE.equals(RcdType.RcdType_B)) {
			items.add(new MeasurementConfiguration((curr_OVERLOAD ? new int[] { R.drawable.sch_riso_verl_lnpe_250,
					R.drawable.sch_riso_verl_lnpe_250_hi } : new int[] { R.drawable.sch_riso_verl_lnpe,
					R.drawable.sch_riso_verl_lnpe_hi }), MeasurementType.RISO_LN_PE,
					R.string.measurements_top_panel_title_riso_ln_pe, R.string.measurements_list_title_riso_ln_pe,
					false, R.string.info_riso_ln_pe, 0, true, PLAY_MODE.autoPLAY));

			if (curr_SK_II_TEILE) {
				items.add(new MeasurementConfiguration((curr_OVERLOAD ? new int[] { R.drawable.sch_riso_lns_250,
						R.drawable.sch_riso_lns_250_hi } : new int[] { R.drawable.sch_riso_lns,
						R.drawable.sch_riso_lns_hi }), MeasurementType.RISO_LN_S,
						R.string.measurements_top_panel_title_riso_ln_s,
						R.string.measurements_list_title_riso_ln_s, false, R.string.info_riso_ln_s, 0, true,
						PLAY_MODE.waitForPLAY));
			}

		}

		if (using_RPE) {

			items.add(new MeasurementConfiguration(new int[] { R.drawable.sch_rpe_verl, R.drawable.sch_rpe_verl_hi },
					MeasurementType.RPE, R.string.measurements_top_panel_title_rpe,
					R.string.measurements_list_title_rpe, true,
							(SafetyTestApplication.getLastTESTING_3PH() ? R.string.info_rpe_cee : R.string.info_rpe_verl),
							0, true, PLAY_MODE.waitForPLAY));

			if (curr_RPE_MORE) {
				items.add(new MeasurementConfiguration(new int[] { R.drawable.sch_rpe_verl_more,
						R.drawable.sch_rpe_verl_more_hi }, MeasurementType.RPE_MORE,
						R.string.measurements_top_panel_title_rpe_more,
						R.string.measurements_list_title_rpe_more, true, R.string.info_rpe_more_verl, 0, true,
						PLAY_MODE.waitForPLAY));
			}
		}

		// for PRCD-S / PRCD-K only
		if (curr_RCD_TYPE.equals(RcdType.RcdType_PRCDS) || curr_RCD_TYPE.equals(RcdType.RcdType_PRCDK)) {
			// For PRCD-S and PRCD-K, IDIFF and IB are measured and UMP swaps the polarity. The
			// RCD-on check is then repeated and both currents are measured again, so each of them
			// appears twice, in this order.
			items.add(new MeasurementConfiguration(new int[] { R.drawable.sch_id_rcd, R.drawable.sch_id_rcd_hi },
					MeasurementType.IDIFF, R.string.measurements_top_panel_title_idiff,
					R.string.measurements_list_title_idiff, true, R.string.info_idiff, 0, true,
					PLAY_MODE.waitForPLAY));

			items.add(new MeasurementConfiguration(new int[] { R.drawable.sch_it_rcd, R.drawable.sch_it_rcd_hi },
					MeasurementType.IB, R.string.measurements_top_panel_title_ib,
					R.string.measurements_list_title_ib, true, R.string.info_ib, 0, true, PLAY_MODE.waitForPLAY));

			// UMP
			items.add(new MeasurementConfiguration(R.drawable.sch_pol, MeasurementType.UMP,
					R.string.measurements_top_panel_title_ump, 0, false, (UMP_wait_PLAY ? R.string.info_ump_wait
							: R.string.info_ump), (UMP_wait_PLAY ? R.string.messtext_ump_btn : R.string.messtext_ump),
							false, (UMP_wait_PLAY ? PLAY_MODE.waitForPLAY : PLAY_MODE.autoRUN)));

			// again
			items.add(new MeasurementConfiguration(R.drawable.sch_rcd_on, MeasurementType.MSG,
					R.string.measurements_top_panel_title_check_rcd_on, 0, true, R.string.info_check_rcd_on,
					R.string.messtext_check_rcd_on, false, PLAY_MODE.waitForPLAY));

			items.add(new MeasurementConfiguration(new int[] { R.drawable.sch_id_rcd, R.drawable.sch_id_rcd_hi },
					MeasurementType.IDIFF, R.string.measurements_top_panel_title_idiff,
					R.string.measurements_list_title_idiff, true, R.string.info_idiff, 0, true,
					PLAY_MODE.waitForPLAY));

			items.add(new MeasurementConfiguration(new int[] { R.drawable.sch_it_rcd, R.drawable.sch_it_rcd_hi },
					MeasurementType.IB, R.string.measurements_top_panel_title_ib,
					R.string.measurements_list_title_ib, true, R.string.info_ib, 0, true, PLAY_MODE.waitForPLAY));

		}

		// Meters with an RCD test button add the button check whatever the RCD type.
		if (SafetyTestApplication.isSelectedMeterTypeRCD_BTN()) {
			items.add(new MeasurementConfiguration(R.drawable.sch_rcd_btn, MeasurementType.RCD_FUNK_BTN,
					R.string.measurements_top_panel_title_rcd_btn,
					R.string.measurements_list_title_funk_ok, true, R.string.info_rcd_btn, R.string.messtext_rcd_btn,
					true, PLAY_MODE.autoPLAY));
		}

		// Function checks by type: RCD_FUNK_PE for PRCD-S only, RCD_FUNK_N for PRCD-S and PRCD-K,
		// and RCD_FUNK_DU for PRCD-K only.
		if (curr_RCD_TYPE.equals(RcdType.RcdType_PRCDS)) {
			items.add(new MeasurementConfiguration(R.drawable.sch_rcd_on, MeasurementType.RCD_FUNK_PE,
					R.string.measurements_top_panel_title_rcd_peu,
					R.string.measurements_list_title_funk_ok, true, R.string.info_rcd_peu, R.string.messtext_rcd_peu,
					true, PLAY_MODE.autoPLAY));
		}

		if (curr_RCD_TYPE.equals(RcdType.RcdType_PRCDS) || curr_RCD_TYPE.equals(RcdType.RcdType_PRCDK)) {
			items.add(new MeasurementConfiguration(R.drawable.sch_rcd_on, MeasurementType.RCD_FUNK_N,
					R.string.measurements_top_panel_title_rcd_nu,
					R.string.measurements_list_title_funk_ok, true, R.string.info_rcd_nu, R.string.messtext_rcd_nu,
					true, PLAY_MODE.autoPLAY));
		}

		if (curr_RCD_TYPE.equals(RcdType.RcdType_PRCDK)) {
			items.add(new MeasurementConfiguration(new int[] { R.drawable.sch_rcd_durchpe,
					R.drawable.sch_rcd_durchpe_hi }, MeasurementType.RCD_FUNK_DU,
					R.string.measurements_top_panel_title_rcd_du, R.string.measurements_list_title_funk_ok, true,
					R.string.info_rcd_du, R.string.messtext_rcd_du, true, PLAY_MODE.waitForPLAY));
		}

		// The trip tests follow the same rules as in the 0701 builder: 1LT_with_RCD meters skip
		// the current and DC tests, 6 mA skips the AC tests, and only type B gets the DC tests.
		if (!SafetyTestApplication.isSelectedMeterType1LT_with_RCD()) {

			if (!curr_RCD_6mA) {
				items.add(new MeasurementConfiguration(R.drawable.sch_rcd_on, MeasurementType.RCD_AC_I,
						R.string.measurements_top_panel_title_rcd_aci,
						R.string.measurements_list_title_rcd_aci, true, R.string.info_rcd_aci, 0, true,
						PLAY_MODE.autoPLAY));
			}

			if (curr_RCD_TYPE.equals(RcdType.RcdType_B)) {
				items.add(new MeasurementConfiguration(R.drawable.sch_rcd_on, MeasurementType.RCD_DC_I,
						R.string.measurements_top_panel_title_rcd_dci,
						R.string.measurements_list_title_rcd_dci, true, R.string.info_rcd_dci, 0, true,
						PLAY_MODE.autoPLAY));
			}
		}

		if (!curr_RCD_6mA) {
			items.add(new MeasurementConfiguration(R.drawable.sch_rcd_on, MeasurementType.RCD_AC_T,
					R.string.measurements_top_panel_title_rcd_act,
					R.string.measurements_list_title_rcd_act, true, R.string.info_rcd_act, 0, true,
					PLAY_MODE.autoPLAY));
		}

		if (!SafetyTestApplication.isSelectedMeterType1LT_with_RCD()
				&& curr_RCD_TYPE.equals(RcdType.RcdType_B)) {
			items.add(new MeasurementConfiguration(R.drawable.sch_rcd_on, MeasurementType.RCD_DC_T,
					R.string.measurements_top_panel_title_rcd_dct,
					R.string.measurements_list_title_rcd_dct, true, R.string.info_rcd_dct, 0, true,
					PLAY_MODE.autoPLAY));
		}

		// The RCD_FUNK_HV check comes after the trip tests and only for PRCD-S.
		if (curr_RCD_TYPE.equals(RcdType.RcdType_PRCDS)) {
			items.add(new MeasurementConfiguration(R.drawable.sch_rcd_on_hv, MeasurementType.RCD_FUNK_HV,
					R.string.measurements_top_panel_title_rcd_pew,
					R.string.measurements_list_title_funk_ok, true, R.string.info_rcd_pew, R.string.messtext_rcd_pew,
					true, PLAY_MODE.autoPLAY));
		}

		if (curr_RCD_TYPE.equals(RcdType.RcdType_PRCDS) || curr_RCD_TYPE.equals(RcdType.RcdType_PRCDK)) {
			// Image choice: PRCD-S uses the prcds pair and PRCD-K the plain pair, and
			// curr_OVERLOAD switches either one to its _250 variant.
			items.add(new MeasurementConfiguration(
					(curr_RCD_TYPE.equals(RcdType.RcdType_PRCDS) ? (curr_OVERLOAD ? new int[] {
							R.drawable.sch_rcd_iso_prcds_250, R.drawable.sch_rcd_iso_prcds_250_hi } : new int[] {
									R.drawable.sch_rcd_iso_prcds, R.drawable.sch_rcd_iso_prcds_hi }) : (curr_OVERLOAD ? new int[] {
											R.drawable.sch_rcd_iso_250, R.drawable.sch_rcd_iso_250_hi }
											: new int[] { R.drawable.sch_rcd_iso, R.drawable.sch_rcd_iso_hi })),
											MeasurementType.RISO_RCD, R.string.measurements_top_panel_title_riso_rcd,
											R.string.measurements_list_title_riso_rcd, false, R.string.info_riso_rcd, 0,
											true, PLAY_MODE.waitForPLAY));
		}

		if (curr_VERDR) {
			items.add(new MeasurementConfiguration(new int[] { R.drawable.sch_verl_verdr, R.drawable.sch_verl_verdr_hi },
					MeasurementType.VERDR, R.string.measurements_top_panel_title_verdr,
					R.string.measurements_list_title_verdr, false, R.string.info_verdr, 0, true,
					PLAY_MODE.autoPLAY));
		}

		return new MeasurementSequence(items);
	}

	// created Festanschluss
	private static MeasurementSequence createDefaultMeasurementSequence_Festanschluss(
			MeasurementViewHandler viewHandler, MeasurementSettingResult measurementSettings) {

		// Sequence for permanently connected appliances: an optional SE3 socket check and RPE,
		// then the norm-specific steps, then a clamp or IB step, then FUNK_OK. allow_MainsOn is
		// always false for this profile, so the SE3 check appears only together with RPE and no
		// mains-off check is added.
		List<MeasurementConfiguration> items = new LinkedList<MeasurementConfiguration>();

		using_RPE = curr_RPE_ON;

		if (SafetyTestApplication.isSelectedMeterTypeSE3() && (using_RPE || allow_MainsOn)) {
			items.add(new MeasurementConfiguration(R.drawable.sch_sockets, MeasurementType.CHECK_SOCKETS_SE3,
					R.string.measurements_top_panel_title_check_sockets, 0, false,
							(using_RPE ? R.string.info_check_sockets2 : R.string.info_check_sockets1),
							R.string.messtext_check_sockets, true, PLAY_MODE.autoPLAY));
		}

		// NORM_0544 switches only the RPE images; the step is otherwise the same.
		if (using_RPE) {
			items.add(new MeasurementConfiguration(
					(curr_NormType.equals(ApplianceNormType.NORM_0544) ? new int[] {
							R.drawable.sch_rpe_544, R.drawable.sch_rpe_544_hi } : new int[] {
									R.drawable.sch_rpe, R.drawable.sch_rpe_hi }),
									MeasurementType.RPE, R.string.measurements_top_panel_title_rpe,
									R.string.measurements_list_title_rpe, false, R.string.info_rpe, 0, true,
									PLAY_MODE.waitForPLAY));
		}

		// VDE 0544 / 62353
		if (curr_NormType.equals(ApplianceNormType.NORM_0544)) {

			items.add(new MeasurementConfiguration((curr_OVERLOAD ? new int[] {
					R.drawable.sch_riso_ssqpe_544_50, R.drawable.sch_riso_ssqpe_544_50_hi } : new int[] {
							R.drawable.sch_riso_ssqpe_544, R.drawable.sch_riso_ssqpe_544_hi }),
							MeasurementType.RISO_SSQ_PE, R.string.measurements_top_panel_title_riso_ssq_pe,
							R.string.measurements_list_title_riso_ssq_pe, false, R.string.info_riso_ssq_pe, 0, true,
							PLAY_MODE.autoPLAY));

			items.add(new MeasurementConfiguration(new int[] { R.drawable.sch_ibssq_544, R.drawable.sch_ibssq_544_hi },
					MeasurementType.IB_SSQ, R.string.measurements_top_panel_title_ib_ssq,
					R.string.measurements_list_title_ib_ssq, true, R.string.info_ib_ssq, 0, false,
					PLAY_MODE.waitForPLAY));

			if (curr_useU0) {
				items.add(new MeasurementConfiguration(new int[] { R.drawable.sch_u0trms_544,
						R.drawable.sch_u0trms_544_hi }, MeasurementType.U0Trms,
						R.string.measurements_top_panel_title_u0trms,
						R.string.measurements_list_title_u0trms, true, R.string.info_u0trms, 0, false,
						PLAY_MODE.waitForPLAY));

				items.add(new MeasurementConfiguration(new int[] { R.drawable.sch_u0peak_544,
						R.drawable.sch_u0peak_544_hi }, MeasurementType.U0Peak,
						R.string.measurements_top_panel_title_u0peak,
						R.string.measurements_list_title_u0peak, true, R.string.info_u0peak, 0, false,
						PLAY_MODE.waitForPLAY));
			}

		} else if (curr_NormType.equals(ApplianceNormType.NORM_62353)) {

			if (curr_AnwTeile.equals(AnwTeileType.ANW_TEILE_BF) || curr_AnwTeile.equals(AnwTeileType.ANW_TEILE_CF)) {
				items.add(new MeasurementConfiguration(new int[] { R.drawable.sch_ieawnat, R.drawable.sch_ieawnat_hi },
						MeasurementType.EAWNAT, R.string.measurements_top_panel_title_eawnat,
						R.string.measurements_list_title_eawnat, true, R.string.info_eawnat, 0, false,
						PLAY_MODE.waitForPLAY));
			}
		}

		// A clamp or IB step is added only when SK II parts or the IDI clamp setting are present.
		// The clamp setting wins and yields FUNKZ with the shared FUNK images; otherwise an IB
		// step with the 0544 or standard images is added.
		if ((curr_SK_II_TEILE || curr_IDI_ZANGE)) {// (Information = [SK] Zange) OR (- [SK] Zange)

			if (curr_IDI_ZANGE) {
				if (allow_FUNKZ) {
					items.add(new MeasurementConfiguration(FUNK_r_gifs, MeasurementType.FUNKZ,
							(curr_IDI_ZANGE ? R.string.measurements_top_panel_title_funkz
									: R.string.measurements_top_panel_title_funk),
									R.string.measurements_list_title_funk_u, true, FUNK_r_info, 0, false,
									PLAY_MODE.waitForPLAY));
				}

			} else {
				if (allow_FUNK) {
					items.add(new MeasurementConfiguration((
							curr_NormType.equals(ApplianceNormType.NORM_0544) ? new int[] { R.drawable.sch_it_544,
									R.drawable.sch_it_544_hi } : new int[] { R.drawable.sch_it, R.drawable.sch_it_hi }),
									MeasurementType.IB, R.string.measurements_top_panel_title_ib,
									R.string.measurements_list_title_ib, true, FUNK_r_info, 0, true, PLAY_MODE.waitForPLAY));
				}
			}
		}

		if (allow_FUNK_OK) {
			items.add(new MeasurementConfiguration(R.drawable.sch_off, MeasurementType.FUNK_OK,
					R.string.measurements_top_panel_title_funk_ok, 0, false, R.string.info_funk_ok,
					R.string.messtext_funk_ok, false, PLAY_MODE.waitForPLAY));
		}

		return new MeasurementSequence(items);
	}

	// VDE0544
	private static MeasurementSequence createDefaultMeasurementSequence_544(MeasurementViewHandler viewHandler,
			MeasurementSettingResult measurementSettings) {

		// Sequence for the 0544 norm: SE3 check, RPE, switch-on check and up to four insulation
		// steps, mains-off check, IB_SSQ, FUNK or FUNKZ, polarity swap with a repeated IB_SSQ and
		// FUNK, optional U0 steps and FUNK_OK.
		List<MeasurementConfiguration> items = new LinkedList<MeasurementConfiguration>();
		boolean UMP_shown = false;

		// As in the 0701 builder, SKIIakt never measures RPE.
		using_RPE = curr_ProfileType.equals(ApplianceProfileType.PROFILE_SKIIakt) ? false : curr_RPE_ON;

		if (SafetyTestApplication.isSelectedMeterTypeSE3() && (using_RPE || allow_MainsOn)) {
			items.add(new MeasurementConfiguration(R.drawable.sch_sockets, MeasurementType.CHECK_SOCKETS_SE3,
					R.string.measurements_top_panel_title_check_sockets, 0, false,
							(using_RPE ? R.string.info_check_sockets2 : R.string.info_check_sockets1),
							R.string.messtext_check_sockets, true, PLAY_MODE.autoPLAY));
		}

		if (using_RPE) {
			if (curr_PRCD_S && allow_MainsOn) {
				items.add(new MeasurementConfiguration(R.drawable.sch_off, MeasurementType.CHECK_OFF_BEFORE_MAINS,
						R.string.measurements_top_panel_title_check_off, 0, false,
						R.string.info_check_off, R.string.messtext_check_off, false, PLAY_MODE.waitForPLAY));
			}

			items.add(new MeasurementConfiguration(new int[] { R.drawable.sch_rpe_544, R.drawable.sch_rpe_544_hi },
					MeasurementType.RPE, R.string.measurements_top_panel_title_rpe,
					R.string.measurements_list_title_rpe, false, R.string.info_rpe, 0, true,
					PLAY_MODE.waitForPLAY));
		}

		if (curr_RISO_ON) {
			// Unlike the 0701 builder, the switch-on check is added for every profile, SKIIakt
			// included, whenever insulation is tested; RISO_LN_SSQ is likewise added for every
			// profile.
			items.add(new MeasurementConfiguration(R.drawable.sch_on, MeasurementType.CHECK_ON_BEFORE_RISO,
					R.string.measurements_top_panel_title_check_on, 0, false,
					R.string.info_check_on, R.string.messtext_check_on, false, PLAY_MODE.autoPLAY));

			if (!curr_ProfileType.equals(ApplianceProfileType.PROFILE_SKIIakt)) {
				items.add(new MeasurementConfiguration(
						new int[] { R.drawable.sch_riso_lnpe_544, R.drawable.sch_riso_lnpe_544_hi },
						MeasurementType.RISO_LN_PE, R.string.measurements_top_panel_title_riso_ln_pe,
						R.string.measurements_list_title_riso_ln_pe, false, R.string.info_riso_ln_pe, 0, true,
						PLAY_MODE.autoPLAY));
			}

			if (curr_SK_II_TEILE) {
				items.add(new MeasurementConfiguration(
						(curr_OVERLOAD ? new int[] { R.drawable.sch_riso_lns_544_250, R.drawable.sch_riso_lns_544_250_hi }
						: new int[] { R.drawable.sch_riso_lns_544, R.drawable.sch_riso_lns_544_hi }),
						MeasurementType.RISO_LN_S, R.string.measurements_top_panel_title_riso_ln_s,
						R.string.measurements_list_title_riso_ln_s, false, R.string.info_riso_ln_s, 0,
						true, PLAY_MODE.waitForPLAY));
			}

			if (!curr_ProfileType.equals(ApplianceProfileType.PROFILE_SKIIakt)) {
				items.add(new MeasurementConfiguration(
						(curr_OVERLOAD ? new int[] { R.drawable.sch_riso_ssqpe_544_50, R.drawable.sch_riso_ssqpe_544_50_hi }
						: new int[] { R.drawable.sch_riso_ssqpe_544, R.drawable.sch_riso_ssqpe_544_hi }),
						MeasurementType.RISO_SSQ_PE, R.string.measurements_top_panel_title_riso_ssq_pe,
						R.string.measurements_list_title_riso_ssq_pe, false, R.string.info_riso_ssq_pe, 0, true,
						PLAY_MODE.autoPLAY));
			}

			items.add(new MeasurementConfiguration(new int[] { R.drawable.sch_riso_lnssq_544,
					R.drawable.sch_riso_lnssq_544_hi }, MeasurementType.RISO_LN_SSQ,
					R.string.measurements_top_panel_title_riso_ln_ssq,
					R.string.measurements_list_title_riso_ln_ssq, false, R.string.info_riso_ln_ssq, 0, true,
					PLAY_MODE.autoPLAY));
		}

		if (allow_MainsOn) {
			items.add(new MeasurementConfiguration(R.drawable.sch_off, MeasurementType.CHECK_OFF_BEFORE_MAINS,
					R.string.measurements_top_panel_title_check_off, 0, false, R.string.info_check_off,
					R.string.messtext_check_off, false, PLAY_MODE.waitForPLAY));
		}

		// IB_SSQ is always added, even when no mains step is allowed.
		items.add(new MeasurementConfiguration(new int[] { R.drawable.sch_ibssq_544, R.drawable.sch_ibssq_544_hi },
				MeasurementType.IB_SSQ, R.string.measurements_top_panel_title_ib_ssq,
				R.string.measurements_list_title_ib_ssq, true, R.string.info_ib_ssq, 0, false,
				PLAY_MODE.waitForPLAY));

		if (curr_ProfileType.equals(ApplianceProfileType.PROFILE_SKIzange)) { // (Information = [SK] Zange) OR (- [SK] Zange) !!!
			if (allow_FUNKZ) {
				items.add(new MeasurementConfiguration(R.drawable.sch_zange1, MeasurementType.FUNKZ,
						R.string.measurements_top_panel_title_funkz, R.string.measurements_list_title_funk_u, true,
						FUNK_r_info, 0, false, PLAY_MODE.waitForPLAY));
				UMP_shown = true;
			}
		} else {

			if (allow_FUNK) {
				items.add(new MeasurementConfiguration(FUNK_r_gifs, MeasurementType.FUNK,
						R.string.measurements_top_panel_title_funk, R.string.measurements_list_title_funk_u, true,
						FUNK_r_info, 0, false, PLAY_MODE.waitForPLAY));
				UMP_shown = true;
			}
		}

		// PROFILE_SKIIakt with curr_SK_II_TEILE TRUE
		if (curr_FunkPolarityON
				&& UMP_shown
				&& !curr_ProfileType.equals(ApplianceProfileType.PROFILE_SKIzange)
				&& (!curr_ProfileType.equals(ApplianceProfileType.PROFILE_SKIIakt) || curr_SK_II_TEILE)) {
			// After the polarity swap IB_SSQ is always repeated, but FUNK only when It or Id is
			// usable.
			items.add(new MeasurementConfiguration(R.drawable.sch_pol, MeasurementType.UMP,
					R.string.measurements_top_panel_title_ump, 0, false, (UMP_wait_PLAY ? R.string.info_ump_wait
							: R.string.info_ump), (UMP_wait_PLAY ? R.string.messtext_ump_btn : R.string.messtext_ump),
							false, (UMP_wait_PLAY ? PLAY_MODE.waitForPLAY : PLAY_MODE.autoRUN)));

			items.add(new MeasurementConfiguration(new int[] { R.drawable.sch_ibssq_544, R.drawable.sch_ibssq_544_hi },
					MeasurementType.IB_SSQ, R.string.measurements_top_panel_title_ib_ssq,
					R.string.measurements_list_title_ib_ssq, true, R.string.info_ib_ssq, 0, false,
					PLAY_MODE.waitForPLAY));

			if ((MeasurementHolder_FUNK.ifUseIt(viewHandler) || MeasurementHolder_FUNK.ifUseId(viewHandler))) {
				items.add(new MeasurementConfiguration(FUNK_r_gifs, MeasurementType.FUNK,
						R.string.measurements_top_panel_title_funk, R.string.measurements_list_title_funk_u, true,
						FUNK_r_info, 0, false, PLAY_MODE.waitForPLAY));
			}
		}

		// curr_useU0 already includes the NORM_0544 check, which always holds in this builder, so
		// here it depends only on LEER_VOLT.
		if (curr_useU0) {
			items.add(new MeasurementConfiguration(new int[] { R.drawable.sch_u0trms_544,
					R.drawable.sch_u0trms_544_hi }, MeasurementType.U0Trms,
					R.string.measurements_top_panel_title_u0trms,
					R.string.measurements_list_title_u0trms, true, R.string.info_u0trms, 0, false,
					PLAY_MODE.waitForPLAY));

			items.add(new MeasurementConfiguration(new int[] { R.drawable.sch_u0peak_544,
					R.drawable.sch_u0peak_544_hi }, MeasurementType.U0Peak,
					R.string.measurements_top_panel_title_u0peak,
					R.string.measurements_list_title_u0peak, true, R.string.info_u0peak, 0, false,
					PLAY_MODE.waitForPLAY));
		}

		if (allow_FUNK_OK) {
			items.add(new MeasurementConfiguration(R.drawable.sch_off, MeasurementType.FUNK_OK,
					R.string.measurements_top_panel_title_funk_ok, 0, false, R.string.info_funk_ok,
					R.string.messtext_funk_ok, false, PLAY_MODE.waitForPLAY));
		}

		return new MeasurementSequence(items);
	}

	// 62353
	private static MeasurementSequence createDefaultMeasurementSequence_62353(MeasurementViewHandler viewHandler,
			MeasurementSettingResult measurementSettings) {

		// Sequence for the 62353 norm: SE3 check, RPE, insulation, IEA for passive profiles,
		// mains-off check, EAWNAT, FUNK or FUNKZ, polarity swap with repeats, and FUNK_OK.
		List<MeasurementConfiguration> items = new LinkedList<MeasurementConfiguration>();

		// Both SK II profiles, SKIIakt and SKIIpas, skip RPE.
		using_RPE = curr_ProfileType.equals(ApplianceProfileType.PROFILE_SKIIakt)
				|| curr_ProfileType.equals(ApplianceProfileType.PROFILE_SKIIpas) ? false
						: curr_RPE_ON;

		if (SafetyTestApplication.isSelectedMeterTypeSE3() && (using_RPE || allow_MainsOn)) {
			items.add(new MeasurementConfiguration(R.drawable.sch_sockets, MeasurementType.CHECK_SOCKETS_SE3,
					R.string.measurements_top_panel_title_check_sockets, 0, false,
							(using_RPE ? R.string.info_check_sockets2 : R.string.info_check_sockets1),
							R.string.messtext_check_sockets, true, PLAY_MODE.autoPLAY));
		}

		if (using_RPE) {
			items.add(new MeasurementConfiguration(new int[] { R.drawable.sch_rpe, R.drawable.sch_rpe_hi },
					MeasurementType.RPE, R.string.measurements_top_panel_title_rpe,
					R.string.measurements_list_title_rpe, false, R.string.info_rpe, 0, true,
					PLAY_MODE.waitForPLAY));
		}

		if (curr_RISO_ON) {

			// && binds tighter than ||, so RISO_LN_PE is added for every profile except SKIIakt
			// and SKIIpas, and for those two only with type B applied parts. Example: SKIIpas with
			// ANW_TEILE_BF gives false, and with ANW_TEILE_B gives true.
			if (!curr_ProfileType.equals(ApplianceProfileType.PROFILE_SKIIakt)
					&& !curr_ProfileType.equals(ApplianceProfileType.PROFILE_SKIIpas)
					|| curr_AnwTeile.equals(AnwTeileType.ANW_TEILE_B)) {
				items.add(new MeasurementConfiguration(new int[] { R.drawable.sch_riso_lnpe_250,
						R.drawable.sch_riso_lnpe_250_hi }, MeasurementType.RISO_LN_PE,
						R.string.measurements_top_panel_title_riso_ln_pe,
						R.string.measurements_list_title_riso_ln_pe, false, R.string.info_riso_ln_pe, 0, true,
						PLAY_MODE.autoPLAY));
			}

			// RISO_LN_S follows for SK II parts or for either passive profile, SKIpas or SKIIpas.
			if (curr_SK_II_TEILE || curr_ProfileType.equals(ApplianceProfileType.PROFILE_SKIpas)
					|| curr_ProfileType.equals(ApplianceProfileType.PROFILE_SKIIpas)) { // +SK II Teile!!!

				items.add(new MeasurementConfiguration(new int[] { R.drawable.sch_riso_lns_250,
						R.drawable.sch_riso_lns_250_hi }, MeasurementType.RISO_LN_S,
						R.string.measurements_top_panel_title_riso_ln_s,
						R.string.measurements_list_title_riso_ln_s, false, R.string.info_riso_ln_s, 0, true,
						PLAY_MODE.waitForPLAY));
			}
		}

		// eawnat holds for applied parts of type BF or CF. iea holds for a passive profile, which
		// gets the IEA step.
		boolean eawnat = (curr_AnwTeile.equals(AnwTeileType.ANW_TEILE_BF) || curr_AnwTeile.equals(AnwTeileType.ANW_TEILE_CF) ? true
				: false);
		boolean iea = (curr_ProfileType.equals(ApplianceProfileType.PROFILE_SKIpas)
				|| curr_ProfileType.equals(ApplianceProfileType.PROFILE_SKIIpas) ? true : false);

		boolean FUNKZ_FUNK_shown = false;
		// This flag decides whether FUNK is wanted again after the polarity swap: never for the
		// clamp profile, and otherwise for active profiles where It or Id is usable. It does not
		// depend on allow_FUNK, so it is combined with FUNK_shown below.
		if (!curr_ProfileType.equals(ApplianceProfileType.PROFILE_SKIzange)) {
			FUNKZ_FUNK_shown = curr_ProfileType.pACTIVE
					&& (MeasurementHolder_FUNK.ifUseIt(viewHandler) || MeasurementHolder_FUNK.ifUseId(viewHandler));
		}

		// items for passive profiles
		if (iea) {
			items.add(new MeasurementConfiguration(new int[] { R.drawable.sch_iea_lnpe, R.drawable.sch_iea_lnpe_hi },
					MeasurementType.IEA, R.string.measurements_top_panel_title_iea,
					R.string.measurements_list_title_iea, false, R.string.info_iea, 0, false,
					PLAY_MODE.waitForPLAY));
		}

		// The mains-off check precedes the first step that needs mains power. It requires an
		// active profile, mains allowed, and at least one of EAWNAT, FUNK or FUNKZ to follow.
		if (curr_ProfileType.pACTIVE && allow_MainsOn && (eawnat || allow_FUNK || allow_FUNKZ)) {
			items.add(new MeasurementConfiguration(R.drawable.sch_off, MeasurementType.CHECK_OFF_BEFORE_MAINS,
					R.string.measurements_top_panel_title_check_off, 0, false,
					R.string.info_check_off, R.string.messtext_check_off, false, PLAY_MODE.waitForPLAY));
		}

		// EAWNAT, usually used with active device profiles
		if (eawnat) {
			// The first EAWNAT passes curr_ProfileType.pACTIVE where the repeat after the swap
			// passes true.
			items.add(new MeasurementConfiguration(new int[] { R.drawable.sch_ieawnat, R.drawable.sch_ieawnat_hi },
					MeasurementType.EAWNAT, R.string.measurements_top_panel_title_eawnat,
					R.string.measurements_list_title_eawnat, curr_ProfileType.pACTIVE,
					R.string.info_eawnat, 0, false, PLAY_MODE.waitForPLAY));
		}

		// FUNK / FUNKZ, only if ACTIVE
		if (curr_ProfileType.pACTIVE) {

			boolean FUNK_shown = false;

			if (curr_ProfileType.equals(ApplianceProfileType.PROFILE_SKIzange)) {
				if (allow_FUNKZ) {
					items.add(new MeasurementConfiguration(R.drawable.sch_zange1, MeasurementType.FUNKZ,
							R.string.measurements_top_panel_title_funkz, R.string.measurements_list_title_funk_u, true,
							R.string.info_funk_no_It, 0, false, PLAY_MODE.waitForPLAY));

					FUNK_shown = true;

				}
			} else {
				if (allow_FUNK) {

					// Here FUNK and FUNKZ always use the Id-only info text, and FUNK the Id-only
					// images, whatever FUNK_r_gifs and FUNK_r_info hold.
					items.add(new MeasurementConfiguration(new int[] { R.drawable.sch_id, R.drawable.sch_id_hi },
							MeasurementType.FUNK, R.string.measurements_top_panel_title_funk,
							R.string.measurements_list_title_funk_u, true, R.string.info_funk_no_It, 0, false,
							PLAY_MODE.waitForPLAY));

					FUNK_shown = true;
				}
			}

			// The swap is added when a repeat of FUNK or of EAWNAT is wanted. After it EAWNAT is
			// repeated if it is used, and FUNK only when it was both wanted and actually added
			// before.
			if (curr_FunkPolarityON && (FUNKZ_FUNK_shown || eawnat)) {

				items.add(new MeasurementConfiguration(R.drawable.sch_pol, MeasurementType.UMP,
						R.string.measurements_top_panel_title_ump, 0, false, (UMP_wait_PLAY ? R.string.info_ump_wait
								: R.string.info_ump), (UMP_wait_PLAY ? R.string.messtext_ump_btn
										: R.string.messtext_ump),
										false, (UMP_wait_PLAY ? PLAY_MODE.waitForPLAY : PLAY_MODE.autoRUN)));

				if (eawnat) {
					items.add(new MeasurementConfiguration(new int[] { R.drawable.sch_ieawnat, R.drawable.sch_ieawnat_hi },
							MeasurementType.EAWNAT, R.string.measurements_top_panel_title_eawnat,
							R.string.measurements_list_title_eawnat, true, R.string.info_eawnat, 0, false,
							PLAY_MODE.waitForPLAY));
				}

				if (FUNKZ_FUNK_shown && FUNK_shown) {
					items.add(new MeasurementConfiguration(new int[] { R.drawable.sch_id, R.drawable.sch_id_hi },
							MeasurementType.FUNK, R.string.measurements_top_panel_title_funk,
							R.string.measurements_list_title_funk_u, true, R.string.info_funk_no_It, 0, false,
							PLAY_MODE.waitForPLAY));
				}
			}
		}

		if (allow_FUNK_OK) {
			items.add(new MeasurementConfiguration(R.drawable.sch_off, MeasurementType.FUNK_OK,
					R.string.measurements_top_panel_title_funk_ok, 0, false,
					R.string.info_funk_ok, R.string.messtext_funk_ok, false, PLAY_MODE.waitForPLAY));
		}

		return new MeasurementSequence(items);
	}

	/**
	 * Fixed sequence for the Caravan profile. It runs the KMSTAND and AUFTRAG entry steps, three
	 * RPE measurements, insulation and IEA, and FUNK before and after a polarity swap, then
	 * FUNK_OK. Repeatable socket loops, optional USB and U12V loops and two closing confirmations
	 * follow. Each loop ends in a PLAY_JUMP step whose first parameter is the negative offset back
	 * to the loop's first measurement.
	 */
	private static MeasurementSequence createDefaultMeasurementSequence_Caravan(MeasurementViewHandler viewHandler,
			MeasurementSettingResult measurementSettings) {

		List<MeasurementConfiguration> items = new LinkedList<MeasurementConfiguration>();

		items.add(new MeasurementConfiguration(R.drawable.sch_empty, MeasurementType.KMSTAND,
				R.string.measurements_top_panel_title_km_stand, R.string.measurements_list_title_km_stand,
				false, R.string.info_km_stand, R.string.mess_value_km_stand, false, PLAY_MODE.waitForPLAY));

		items.add(new MeasurementConfiguration(R.drawable.sch_empty, MeasurementType.AUFTRAG,
				R.string.measurements_top_panel_title_auftrag, R.string.measurements_list_title_auftrag,
				false, R.string.info_auftrag, R.string.mess_value_auftrag, false, PLAY_MODE.waitForPLAY));

		// using_RPE is set to true because RPE steps are always part of this sequence.
		using_RPE = true;

		items.add(new MeasurementConfiguration(new int[] { R.drawable.sch_rpe, R.drawable.sch_rpe_hi },
				MeasurementType.RPE_Chassis, R.string.measurements_top_panel_title_rpe_chassis,
				R.string.measurements_list_title_rpe_chassis, false, R.string.info_rpe_chassis, 0, true,
				PLAY_MODE.waitForPLAY));

		items.add(new MeasurementConfiguration(new int[] { R.drawable.sch_rpe, R.drawable.sch_rpe_hi },
				MeasurementType.RPE_Outside, R.string.measurements_top_panel_title_rpe_outside,
				R.string.measurements_list_title_rpe_outside, false, R.string.info_rpe_outside, 0, true,
				PLAY_MODE.waitForPLAY));

		items.add(new MeasurementConfiguration(new int[] { R.drawable.sch_rpe, R.drawable.sch_rpe_hi },
				MeasurementType.RPE_Inside, R.string.measurements_top_panel_title_rpe_inside,
				R.string.measurements_list_title_rpe_inside, false, R.string.info_rpe_inside, 0, true,
				PLAY_MODE.waitForPLAY));

		items.add(new MeasurementConfiguration(new int[] { R.drawable.sch_riso_lnpe, R.drawable.sch_riso_lnpe_hi },
				MeasurementType.RISO_LN_PE, R.string.measurements_top_panel_title_riso_ln_pe,
				R.string.measurements_list_title_riso_ln_pe, false, R.string.info_riso_ln_pe, 0, true,
				PLAY_MODE.autoPLAY));

		items.add(new MeasurementConfiguration(new int[] { R.drawable.sch_iea_lnpe, R.drawable.sch_iea_lnpe_hi },
				MeasurementType.IEA, R.string.measurements_top_panel_title_iea,
				R.string.measurements_list_title_iea, false, R.string.info_iea, 0, true, PLAY_MODE.autoPLAY));

		// Sets the FUNK images again without the 0544 variant, so Caravan uses the standard pair
		// whatever the norm.
		if (curr_It_ACTIVE) {
			FUNK_r_gifs = new int[] { R.drawable.sch_it_id, R.drawable.sch_it_id_hi };
			FUNK_r_info = R.string.info_funk;
		} else {
			FUNK_r_gifs = new int[] { R.drawable.sch_id, R.drawable.sch_id_hi };
			FUNK_r_info = R.string.info_funk_no_It;
		}
		items.add(new MeasurementConfiguration(FUNK_r_gifs, MeasurementType.FUNK, R.string.measurements_top_panel_title_funk,
				R.string.measurements_list_title_funk_u, true, FUNK_r_info, 0, false, PLAY_MODE.waitForPLAY));

		items.add(new MeasurementConfiguration(R.drawable.sch_pol, MeasurementType.UMP,
				R.string.measurements_top_panel_title_ump, 0, false, (UMP_wait_PLAY ? R.string.info_ump_wait
						: R.string.info_ump), (UMP_wait_PLAY ? R.string.messtext_ump_btn : R.string.messtext_ump),
						false, (UMP_wait_PLAY ? PLAY_MODE.waitForPLAY : PLAY_MODE.autoRUN)));

		// FUNK again after the polarity change
		items.add(new MeasurementConfiguration(FUNK_r_gifs, MeasurementType.FUNK,
				R.string.measurements_top_panel_title_funk, R.string.measurements_list_title_funk_u, true,
				FUNK_r_info, 0, false, PLAY_MODE.waitForPLAY));

		if (allow_FUNK_OK) {
			items.add(new MeasurementConfiguration(R.drawable.sch_off, MeasurementType.FUNK_OK,
					R.string.measurements_top_panel_title_funk_ok, 0, false,
					R.string.info_funk_ok, R.string.messtext_funk_ok, false, PLAY_MODE.waitForPLAY));
		}

		items.add(new MeasurementConfiguration(R.drawable.sch_verl_conn, MeasurementType.MSG,
				R.string.measurements_top_panel_title_sockets, 0, false, 0, R.string.info_connect_sockets, false,
				PLAY_MODE.waitForPLAY));

		// Plain socket loop for the BOTH and DEFAULT_RCD modes: RPE_Loop and RPE_Dose, then both
		// RCD AC tests when an RCD other than 6 mA is fitted, then a jump step. The offset counts
		// back to RPE_Loop: with the RCD steps the jump sits four places after it, giving -4, and
		// without them two places, giving -2.
		if (curr_USV.equals(RCD_USV_ModeType.RCD_USV_BOTH_RCD_USV)
				|| curr_USV.equals(RCD_USV_ModeType.RCD_USV_DEFAULT_RCD)) {

			items.add(new MeasurementConfiguration(new int[] { R.drawable.sch_rpe, R.drawable.sch_rpe_hi },
					MeasurementType.RPE_Loop, R.string.measurements_top_panel_title_rpe_loop,
					R.string.measurements_list_title_rpe_loop, false, R.string.info_rpe_loop, 0, true,
					PLAY_MODE.waitForPLAY));

			items.add(new MeasurementConfiguration(new int[] { R.drawable.sch_rpe, R.drawable.sch_rpe_hi },
					MeasurementType.RPE_Dose, R.string.measurements_top_panel_title_rpe_dose,
					R.string.measurements_list_title_rpe_dose, false, R.string.info_rpe_dose, 0, true,
					PLAY_MODE.waitForPLAY));

			// On later passes through the loop, nextItem skips RCD_AC_I once getNextItem has
			// recorded one, so further sockets go straight to RCD_AC_T.
			if (curr_RCD && !curr_RCD_6mA) {
				items.add(new MeasurementConfiguration(R.drawable.sch_rcd_on, MeasurementType.RCD_AC_I,
						R.string.measurements_top_panel_title_rcd_aci,
						R.string.measurements_list_title_rcd_aci, true, R.string.info_rcd_aci, 0, true,
						PLAY_MODE.autoPLAY));

				items.add(new MeasurementConfiguration(R.drawable.sch_rcd_on, MeasurementType.RCD_AC_T,
						R.string.measurements_top_panel_title_rcd_act,
						R.string.measurements_list_title_rcd_act, true, R.string.info_rcd_act, 0, true,
						PLAY_MODE.autoPLAY));
			}

			// goto
			items.add(new MeasurementConfiguration(R.drawable.sch_verl_conn, MeasurementType.PLAY_JUMP,
					R.string.measurements_top_panel_title_sockets, 0, false, 0, R.string.messtext_more_sockets, false,
					PLAY_MODE.waitForPLAY, new int[] { curr_RCD && !curr_RCD_6mA ? -4 : -2, 0 }));

		}

		// USV loop for the BOTH and ONLY_USV modes. With an RCD the jump sits three places after
		// RPE_Dose_USV, past RCD_USV_AC_T and RCD_USV_AC_I, giving -3; without it the offset is
		// -1. Unlike the plain loop, the USV RCD tests do not depend on curr_RCD_6mA.
		if (curr_USV.equals(RCD_USV_ModeType.RCD_USV_BOTH_RCD_USV)
				|| curr_USV.equals(RCD_USV_ModeType.RCD_USV_ONLY_USV)) {

			items.add(new MeasurementConfiguration(new int[] { R.drawable.sch_rpe, R.drawable.sch_rpe_hi },
					MeasurementType.RPE_Dose_USV, R.string.measurements_top_panel_title_rpe_dose_usv,
					R.string.measurements_list_title_rpe_dose, false, R.string.info_rpe_dose, 0, true,
					PLAY_MODE.waitForPLAY));

			if (curr_RCD) {
				items.add(new MeasurementConfiguration(R.drawable.sch_rcd_on, MeasurementType.RCD_USV_AC_I,
						R.string.measurements_top_panel_title_rcd_aci_usv,
						R.string.measurements_list_title_rcd_aci, true, R.string.info_rcd_aci, 0, true,
						PLAY_MODE.autoPLAY));

				items.add(new MeasurementConfiguration(R.drawable.sch_rcd_on, MeasurementType.RCD_USV_AC_T,
						R.string.measurements_top_panel_title_rcd_act_usv,
						R.string.measurements_list_title_rcd_act, true, R.string.info_rcd_act, 0, true,
						PLAY_MODE.autoPLAY));
			}

			items.add(new MeasurementConfiguration(R.drawable.sch_verl_conn, MeasurementType.PLAY_JUMP,
					R.string.measurements_top_panel_title_sockets_usv, 0, false, 0,
					R.string.messtext_more_sockets_usv, false, PLAY_MODE.waitForPLAY,
					new int[] { curr_RCD ? -3 : -1, 0 }));
		}

		// The USB and U12V loops are each one measurement and a jump of -1 back to it.
		if (curr_USB) {
			items.add(new MeasurementConfiguration(new int[] { R.drawable.sch_u0trms_544, R.drawable.sch_u0trms_544_hi },
					MeasurementType.USB, R.string.measurements_top_panel_title_usb,
					R.string.measurements_list_title_usb, true, R.string.info_usb, 0, false,
					PLAY_MODE.waitForPLAY));

			items.add(new MeasurementConfiguration(R.drawable.sch_verl_conn, MeasurementType.PLAY_JUMP,
					R.string.measurements_top_panel_title_usb, 0, false, R.string.info_usb, R.string.messtext_more_usb,
					false, PLAY_MODE.waitForPLAY, new int[] { -1, 0 }));
		}

		if (curr_U12V) {
			items.add(new MeasurementConfiguration(new int[] { R.drawable.sch_u0trms_544, R.drawable.sch_u0trms_544_hi },
					MeasurementType.U12V, R.string.measurements_top_panel_title_u12v,
					R.string.measurements_list_title_u12v, true, R.string.info_u12v, 0, false,
					PLAY_MODE.waitForPLAY));

			items.add(new MeasurementConfiguration(R.drawable.sch_verl_conn, MeasurementType.PLAY_JUMP,
					R.string.measurements_top_panel_title_u12v, 0, false, R.string.info_u12v, R.string.messtext_more_u12v,
					false, PLAY_MODE.waitForPLAY, new int[] { -1, 0 }));
		}

		// The two closing confirmations are always added, even when no loop was added.
		items.add(new MeasurementConfiguration(R.drawable.sch_off, MeasurementType.BELEU_OK,
				R.string.measurements_top_panel_title_beleu_ok, 0, true,
				R.string.info_mains_off, R.string.messtext_beleu_ok, false, PLAY_MODE.waitForPLAY));

		items.add(new MeasurementConfiguration(R.drawable.sch_off, MeasurementType.STVO_OK,
				R.string.measurements_top_panel_title_stvo_ok, 0, false,
				R.string.info_mains_off, R.string.messtext_stvo_ok, false, PLAY_MODE.waitForPLAY));

		return new MeasurementSequence(items);
	}

	/**
	 * Returns an empty sequence, so nextItem returns null straight away.
	 */
	private static MeasurementSequence createDefaultMeasurementSequence_Visual(MeasurementViewHandler viewHandler,
			MeasurementSettingResult measurementSettings) {

		List<MeasurementConfiguration> items = new LinkedList<MeasurementConfiguration>();

		// stop here - manual! one by one!

		return new MeasurementSequence(items);
	}

	/**
	 * Calibration sequence: an SE3 socket check on SE3 meters, the two base RPE calibration steps,
	 * and then the external-lead and CEE pairs when those application flags are set. With
	 * using_RPE set to true, the SE3 condition reduces to the meter check.
	 */
	private static MeasurementSequence createDefaultMeasurementSequence_CalibrateRpe(
			MeasurementViewHandler viewHandler, MeasurementSettingResult measurementSettings) {

		List<MeasurementConfiguration> items = new LinkedList<MeasurementConfiguration>();

		using_RPE = true;

		if (SafetyTestApplication.isSelectedMeterTypeSE3() && (using_RPE || allow_MainsOn)) {
			items.add(new MeasurementConfiguration(R.drawable.sch_sockets, MeasurementType.CHECK_SOCKETS_SE3,
					R.string.measurements_top_panel_title_check_sockets, 0, false,
							(using_RPE ? R.string.info_check_sockets2 : R.string.info_check_sockets1),
							R.string.messtext_check_sockets, true, PLAY_MODE.autoPLAY));
		}

		items.add(new MeasurementConfiguration(R.drawable.sch_empty, MeasurementType.CAL_RSL_200,
				R.string.measurements_top_panel_title_cal_rsl200, R.string.measurements_list_title_cal_rsl200, false,
				R.string.info_cal_rsl, 0, true, PLAY_MODE.waitForPLAY));

		items.add(new MeasurementConfiguration(R.drawable.sch_empty, MeasurementType.CAL_RSL_10A,
				R.string.measurements_top_panel_title_cal_rsl10A, R.string.measurements_list_title_cal_rsl10A, false,
				R.string.info_cal_rsl, 0, true, PLAY_MODE.waitForPLAY));

		if (SafetyTestApplication.getCalibrateRpeExtLead()) {

			items.add(new MeasurementConfiguration(R.drawable.sch_empty, MeasurementType.CAL_RSV_200,
					R.string.measurements_top_panel_title_cal_rsv200, R.string.measurements_list_title_cal_rsv200,
					true, R.string.info_cal_rsv, 0, true, PLAY_MODE.waitForPLAY));

			items.add(new MeasurementConfiguration(R.drawable.sch_empty, MeasurementType.CAL_RSV_10A,
					R.string.measurements_top_panel_title_cal_rsv10A, R.string.measurements_list_title_cal_rsv10A,
					true, R.string.info_cal_rsv, 0, true, PLAY_MODE.waitForPLAY));
		}

		if (SafetyTestApplication.getCalibrateRpeCEE()) {

			items.add(new MeasurementConfiguration(R.drawable.sch_empty, MeasurementType.CAL_RSC_200,
					R.string.measurements_top_panel_title_cal_rsc200, R.string.measurements_list_title_cal_rsc200,
					false, R.string.info_cal_rsc, 0, true, PLAY_MODE.waitForPLAY));

			items.add(new MeasurementConfiguration(R.drawable.sch_empty, MeasurementType.CAL_RSC_10A,
					R.string.measurements_top_panel_title_cal_rsc10A, R.string.measurements_list_title_cal_rsc10A,
					false, R.string.info_cal_rsc, 0, true, PLAY_MODE.waitForPLAY));
		}

		return new MeasurementSequence(items);
	}

	/**
	 * Catalogue of the steps offered for single measurement; createDefaultMeasurementSequence
	 * keeps one of them by index. Which steps exist depends on the DevOptions and the meter type,
	 * so the same index can select a different step under another configuration. The trailing int
	 * arrays hold string resource ids passed as the step's single parameters.
	 */
	public static MeasurementSequence createSingleMeasurementSequence() {

		List<MeasurementConfiguration> items = new LinkedList<MeasurementConfiguration>();

		// singleMessParam selects variants. A value of 2 picks the sch_rpe_verl images for RPE.
		// Zero or below picks the _250 or _50 insulation images, and a negative value picks the
		// single-measurement FUNK title. With the clamp option it also decides between FUNK and
		// FUNKZ.
		int singleMessParam = SafetyTestApplication.getLastSingleMessParam();

		using_RPE = true;

		items.add(new MeasurementConfiguration((singleMessParam == 2 ? new int[] {
				R.drawable.sch_rpe_verl, R.drawable.sch_rpe_verl_hi } : new int[] {
						R.drawable.sch_rpe, R.drawable.sch_rpe_hi }), MeasurementType.RPE,
						R.string.measurements_top_panel_title_rpe, R.string.measurements_list_title_rpe, false,
						R.string.info_rpe, 0, false, PLAY_MODE.waitForPLAY, new int[] {
								R.string.singleParam_Stecker, R.string.singleParam_Festanschluss, R.string.singleParam_Verlangerung }));

		items.add(new MeasurementConfiguration((singleMessParam <= 0 ? new int[] {
				R.drawable.sch_riso_lnpe_250, R.drawable.sch_riso_lnpe_250_hi } : new int[] {
						R.drawable.sch_riso_lnpe, R.drawable.sch_riso_lnpe_hi }), MeasurementType.RISO_LN_PE,
						R.string.measurements_top_panel_title_riso_ln_pe,
						R.string.measurements_list_title_riso_ln_pe, false, R.string.info_riso_ln_pe, 0, false,
						PLAY_MODE.waitForPLAY, new int[] { R.string.singleParam_V_250, R.string.singleParam_V_500 }));

		items.add(new MeasurementConfiguration((singleMessParam <= 0 ? new int[] { R.drawable.sch_riso_lns_250,
				R.drawable.sch_riso_lns_250_hi } : new int[] { R.drawable.sch_riso_lns,
						R.drawable.sch_riso_lns_hi }), MeasurementType.RISO_LN_S,
						R.string.measurements_top_panel_title_riso_ln_s,
						R.string.measurements_list_title_riso_ln_s, false, R.string.info_riso_ln_s, 0, false,
						PLAY_MODE.waitForPLAY, new int[] { R.string.singleParam_V_250, R.string.singleParam_V_500 }));

		items.add(new MeasurementConfiguration(new int[] { R.drawable.sch_riso_spe, R.drawable.sch_riso_spe_hi },
				MeasurementType.RISO_S_PE, R.string.measurements_top_panel_title_riso_s_pe,
				R.string.measurements_list_title_riso_s_pe, false, R.string.info_riso_s_pe, 0, false,
				PLAY_MODE.waitForPLAY));

		// The VDE544 option adds the SSQ insulation and IB_SSQ steps here and the U0 steps further
		// down.
		if (SafetyTestApplication.getDevOption(DevOptions.optionType.VDE544)) {
			items.add(new MeasurementConfiguration(
					(singleMessParam <= 0 ? new int[] { R.drawable.sch_riso_ssqpe_544_50,
							R.drawable.sch_riso_ssqpe_544_50_hi } : new int[] {
									R.drawable.sch_riso_ssqpe_544, R.drawable.sch_riso_ssqpe_544_hi }),
									MeasurementType.RISO_SSQ_PE, R.string.measurements_top_panel_title_riso_ssq_pe,
									R.string.measurements_list_title_riso_ssq_pe, false, R.string.info_riso_ssq_pe, 0, false,
									PLAY_MODE.waitForPLAY, new int[] { R.string.singleParam_V_50, R.string.singleParam_V_500 }));

			items.add(new MeasurementConfiguration(new int[] { R.drawable.sch_riso_lnssq_544,
					R.drawable.sch_riso_lnssq_544_hi }, MeasurementType.RISO_LN_SSQ,
					R.string.measurements_top_panel_title_riso_ln_ssq,
					R.string.measurements_list_title_riso_ln_ssq, false, R.string.info_riso_ln_ssq, 0, false,
					PLAY_MODE.waitForPLAY));

			items.add(new MeasurementConfiguration(new int[] { R.drawable.sch_ibssq_544, R.drawable.sch_ibssq_544_hi },
					MeasurementType.IB_SSQ, R.string.measurements_top_panel_title_ib_ssq,
					R.string.measurements_list_title_ib_ssq, true, R.string.info_ib_ssq, 0, false,
					PLAY_MODE.waitForPLAY));
		}

		// With the Clamp option, a singleMessParam of zero or below gives FUNK and a value above
		// zero gives FUNKZ. Both carry the singleParam_Stecker and singleParam_Zange parameters.
		// Without the option a plain FUNK step has no parameters.
		if (SafetyTestApplication.getDevOption(DevOptions.optionType.Clamp)) {

			if (singleMessParam <= 0) {
				// FUNK_r_info here is whatever the last full createDefaultMeasurementSequence call
				// set; before any such call it is 0.
				items.add(new MeasurementConfiguration(new int[] { R.drawable.sch_it_id, R.drawable.sch_it_id_hi },
						MeasurementType.FUNK,
						(singleMessParam < 0 ? R.string.measurements_top_panel_title_funk_single
								: R.string.measurements_top_panel_title_funk),
								R.string.measurements_list_title_funk_u, true, FUNK_r_info, 0, false,
								PLAY_MODE.waitForPLAY, new int[] { R.string.singleParam_Stecker, R.string.singleParam_Zange }));
			} else {
				items.add(new MeasurementConfiguration(R.drawable.sch_zange1, MeasurementType.FUNKZ,
						R.string.measurements_top_panel_title_funkz, R.string.measurements_list_title_funk_u, true,
						R.string.info_funk_no_It, 0, false, PLAY_MODE.waitForPLAY, new int[] {
								R.string.singleParam_Stecker, R.string.singleParam_Zange }));
			}

		} else {
			items.add(new MeasurementConfiguration(new int[] { R.drawable.sch_it_id, R.drawable.sch_it_id_hi },
					MeasurementType.FUNK,
					(singleMessParam < 0 ? R.string.measurements_top_panel_title_funk_single
							: R.string.measurements_top_panel_title_funk), R.string.measurements_list_title_funk_u,
							true, FUNK_r_info, 0, false, PLAY_MODE.waitForPLAY));
		}

		items.add(new MeasurementConfiguration(new int[] { R.drawable.sch_uso, R.drawable.sch_uso_hi },
				MeasurementType.USO, R.string.measurements_top_panel_title_uso, R.string.measurements_list_title_uso,
				false, R.string.info_uso, 0, false, PLAY_MODE.waitForPLAY));

		if (SafetyTestApplication.getDevOption(DevOptions.optionType.VDE544)) {

			items.add(new MeasurementConfiguration(new int[] { R.drawable.sch_u0trms_544, R.drawable.sch_u0trms_544_hi },
					MeasurementType.U0Trms, R.string.measurements_top_panel_title_u0trms,
					R.string.measurements_list_title_u0trms, true, R.string.info_u0trms, 0, false,
					PLAY_MODE.waitForPLAY));

			items.add(new MeasurementConfiguration(new int[] { R.drawable.sch_u0peak_544, R.drawable.sch_u0peak_544_hi },
					MeasurementType.U0Peak, R.string.measurements_top_panel_title_u0peak,
					R.string.measurements_list_title_u0peak, true, R.string.info_u0peak, 0, false,
					PLAY_MODE.waitForPLAY));

		}

		if (SafetyTestApplication.getDevOption(DevOptions.optionType.EN62353)) {

			items.add(new MeasurementConfiguration(new int[] { R.drawable.sch_ieawnat, R.drawable.sch_ieawnat_hi },
					MeasurementType.EAWNAT, R.string.measurements_top_panel_title_eawnat,
					R.string.measurements_list_title_eawnat, true, R.string.info_eawnat, 0, false,
					PLAY_MODE.waitForPLAY));
		}

		// IEA is offered with the EN62353 option or on an MHT meter.
		if (SafetyTestApplication.getDevOption(DevOptions.optionType.EN62353)
				|| SafetyTestApplication.isSelectedMeterTypeMHT()) {

			items.add(new MeasurementConfiguration(new int[] { R.drawable.sch_iea_lnpe, R.drawable.sch_iea_lnpe_hi },
					MeasurementType.IEA, R.string.measurements_top_panel_title_iea,
					R.string.measurements_list_title_iea, false, R.string.info_iea, 0, false,
					PLAY_MODE.waitForPLAY));
		}

		// The RCD option adds the whole RCD catalogue. curr_RCD_6mA and the 1LT_with_RCD meter
		// type trim it as in the other builders, except that the DC tests here do not depend on
		// RCD type B.
		if (SafetyTestApplication.getDevOption(DevOptions.optionType.RCD)) {

			if (!SafetyTestApplication.isSelectedMeterType1LT_with_RCD()) {

				if (!curr_RCD_6mA) {
					items.add(new MeasurementConfiguration(R.drawable.sch_rcd_on, MeasurementType.RCD_AC_I,
							R.string.measurements_top_panel_title_rcd_aci,
							R.string.measurements_list_title_rcd_aci, true, R.string.info_rcd_aci, 0,
							false, PLAY_MODE.waitForPLAY, RcdIDN.getSingleMeasurementParamResourceArr()));
				}

				items.add(new MeasurementConfiguration(R.drawable.sch_rcd_on, MeasurementType.RCD_DC_I,
						R.string.measurements_top_panel_title_rcd_dci,
						R.string.measurements_list_title_rcd_dci, true, R.string.info_rcd_dci, 0, false,
						PLAY_MODE.waitForPLAY, RcdIDN.getSingleMeasurementParamResourceArr()));
			}

			if (!curr_RCD_6mA) {
				items.add(new MeasurementConfiguration(R.drawable.sch_rcd_on, MeasurementType.RCD_AC_T,
						R.string.measurements_top_panel_title_rcd_act,
						R.string.measurements_list_title_rcd_act, true, R.string.info_rcd_act, 0, false,
						PLAY_MODE.waitForPLAY, RcdIDN.getSingleMeasurementParamResourceArr()));
			}

			if (!SafetyTestApplication.isSelectedMeterType1LT_with_RCD()) {
				items.add(new MeasurementConfiguration(R.drawable.sch_rcd_on, MeasurementType.RCD_DC_T,
						R.string.measurements_top_panel_title_rcd_dct,
						R.string.measurements_list_title_rcd_dct, true, R.string.info_rcd_dct, 0, false,
						PLAY_MODE.waitForPLAY, RcdIDN.getSingleMeasurementParamResourceArr()));
			}

			items.add(new MeasurementConfiguration(R.drawable.sch_rcd_on, MeasurementType.RCD_FUNK_PE,
					R.string.measurements_top_panel_title_rcd_peu,
					R.string.measurements_list_title_funk_ok, true, R.string.info_rcd_peu,
							R.string.messtext_rcd_peu, false, PLAY_MODE.waitForPLAY, RcdIDN.getSingleMeasurementParamResourceArr()));

			items.add(new MeasurementConfiguration(R.drawable.sch_rcd_on, MeasurementType.RCD_FUNK_N,
					R.string.measurements_top_panel_title_rcd_nu,
					R.string.measurements_list_title_funk_ok, true, R.string.info_rcd_nu, R.string.messtext_rcd_nu, false,
					PLAY_MODE.waitForPLAY, RcdIDN.getSingleMeasurementParamResourceArr()));

			items.add(new MeasurementConfiguration(R.drawable.sch_rcd_on_hv, MeasurementType.RCD_FUNK_HV,
					R.string.measurements_top_panel_title_rcd_pew,
					R.string.measurements_list_title_funk_ok, true, R.string.info_rcd_pew, R.string.messtext_rcd_pew,
					false, PLAY_MODE.waitForPLAY));

			if (SafetyTestApplication.isSelectedMeterTypeRCD_BTN()) {
				items.add(new MeasurementConfiguration(R.drawable.sch_rcd_btn, MeasurementType.RCD_FUNK_BTN,
						R.string.measurements_top_panel_title_rcd_btn,
						R.string.measurements_list_title_funk_ok, true, R.string.info_rcd_btn, R.string.messtext_rcd_btn,
						true, PLAY_MODE.waitForPLAY));
			}

			items.add(new MeasurementConfiguration(new int[] { R.drawable.sch_rcd_durchpe, R.drawable.sch_rcd_durchpe_hi },
					MeasurementType.RCD_FUNK_DU, R.string.measurements_top_panel_title_rcd_du,
					R.string.measurements_list_title_funk_ok, true, R.string.info_rcd_du, R.string.messtext_rcd_du,
					false, PLAY_MODE.waitForPLAY));

			items.add(new MeasurementConfiguration(new int[] { R.drawable.sch_rcd_iso, R.drawable.sch_rcd_iso_hi },
					MeasurementType.RISO_RCD, R.string.measurements_top_panel_title_riso_rcd,
					R.string.measurements_list_title_riso_rcd, false, R.string.info_riso_rcd, 0, false,
					PLAY_MODE.waitForPLAY, RcdIDN.getSingleMeasurementParamResourceArr()));

		}

		items.add(new MeasurementConfiguration(new int[] { R.drawable.sch_verl_verdr, R.drawable.sch_verl_verdr_hi },
				MeasurementType.VERDR, R.string.measurements_top_panel_title_verdr,
				R.string.measurements_list_title_verdr, false, R.string.info_verdr, 0, false,
				PLAY_MODE.waitForPLAY));

		return new MeasurementSequence(items);
	}

	/**
	 * These instance getters read the static fields, so they return the values of the most recent
	 * full createDefaultMeasurementSequence call, not values captured when this instance was
	 * built.
	 */
	public ApplianceProfileType getProfileType() {
		return curr_ProfileType;
	}

	public ApplianceNormType getNormType() {
		return curr_NormType;
	}

	public boolean getIDI_ZANGE() {
		return curr_IDI_ZANGE;
	}

	public SelvPelvType getSelvPelvType() {
		return curr_SelvPelvType;
	}

	public boolean getSELV() {
		return curr_SELV;
	}

	/**
	 * True for SELV or PELV and false for OFF.
	 */
	public boolean getSELV_PELV() {
		return curr_SELV_PELV;
	}

	public RpeModeType getRpeModeType() {
		return curr_RpeModeType;
	}

	/**
	 * False only for RPE_OFF.
	 */
	public boolean getRPE_ON() {
		return curr_RPE_ON;
	}

	public boolean getRPE_MORE() {
		return curr_RPE_MORE;
	}

	public boolean getPRCD_S() {
		return curr_PRCD_S;
	}

	/**
	 * True unless the KEIN_RISO setting was present.
	 */
	public boolean getRISO_ON() {
		return curr_RISO_ON;
	}

	public boolean getOVERLOAD() {
		return curr_OVERLOAD;
	}

	public boolean getSK_II_TEILE() {
		return curr_SK_II_TEILE;
	}

	public boolean getItActive() {
		return curr_It_ACTIVE;
	}

	public boolean getIdActive() {
		return curr_Id_ACTIVE;
	}

	public boolean getELVTEST() {
		return curr_ELVTEST;
	}

	public boolean getVERDR() {
		return curr_VERDR;
	}

	public RcdType getRCD_TYPE() {
		return curr_RCD_TYPE;
	}

	/**
	 * True exactly when getRCD_TYPE is not RcdType_OFF, which requires a Verl, SKIakt or Caravan
	 * profile.
	 */
	public boolean getRCD() {
		return curr_RCD;
	}

	public AnwTeileType getAnwTeile() {
		return curr_AnwTeile;
	}

	public int getr_info() {
		return FUNK_r_info;
	}

	/**
	 * Returns the static array reference itself, not a copy.
	 */
	public int[] getr_gifs() {
		return FUNK_r_gifs;
	}

	/**
	 * Set by whichever builder ran last. The Caravan, calibration and single-measurement builders
	 * set it to true, and the InSichtSTOP and Visual paths leave it unchanged.
	 */
	public boolean getUsing_RPE() {
		return using_RPE;
	}

	/**
	 * False for passive profiles and for Festanschluss.
	 */
	public boolean getAllow_MainsOn() {
		return allow_MainsOn;
	}

	public boolean getUMP_wait_PLAY() {
		return UMP_wait_PLAY;
	}

	// settings of the last created sequence
	static ApplianceProfileType curr_ProfileType;
	/**
	 * Static state shared by every instance: each full factory call rewrites it, and the builders
	 * and getters read it.
	 */
	static ApplianceNormType curr_NormType;
	static boolean curr_IDI_ZANGE;
	static SelvPelvType curr_SelvPelvType;
	static boolean curr_SELV;
	static boolean curr_SELV_PELV;
	static RpeModeType curr_RpeModeType;
	static boolean curr_RPE_ON;
	static boolean curr_RPE_MORE;
	static boolean curr_PRCD_S;
	static boolean curr_RISO_ON;
	static boolean curr_OVERLOAD;
	static boolean curr_SK_II_TEILE;
	static boolean curr_It_ACTIVE;
	static boolean curr_Id_ACTIVE;
	static boolean curr_ELVTEST;
	static boolean curr_VERDR;
	static RcdType curr_RCD_TYPE;
	static boolean curr_RCD;
	/**
	 * Evaluated only when curr_RCD is true, and false otherwise; when true, the AC trip tests are
	 * left out.
	 */
	static boolean curr_RCD_6mA;
	/**
	 * Presence flags for the Caravan USB and U12V loops.
	 */
	static boolean curr_USB, curr_U12V;
	static AnwTeileType curr_AnwTeile;

	/**
	 * Decides which Caravan socket loops are built.
	 */
	static RCD_USV_ModeType curr_USV;

	// VDE544 U0
	static boolean curr_useU0;

	/**
	 * True only for an active profile outside three-phase testing; it gates the UMP step in the
	 * 0701, 0544 and 62353 builders.
	 */
	static boolean curr_FunkPolarityON;

	// flags during menu creation
	static int[] FUNK_r_gifs;
	/**
	 * Info text id paired with FUNK_r_gifs; both are set together in
	 * createDefaultMeasurementSequence and again in the Caravan builder.
	 */
	static int FUNK_r_info;
	/**
	 * Derived once per full factory call in the decision block of
	 * createDefaultMeasurementSequence.
	 */
	static boolean allow_FUNK, allow_FUNKZ, allow_FUNK_OK, allow_MainsOn;
	/**
	 * Set once when the class is initialised, from isSelectedMeterType3PHASE, and no method here
	 * changes it. Every builder that adds UMP uses it to choose between waiting for the user and
	 * running on its own, together with the matching texts.
	 */
	static boolean UMP_wait_PLAY = SafetyTestApplication.isSelectedMeterType3PHASE();

	// set by the sequence builders
	static boolean using_RPE;

	/**
	 * Set at the start of each full factory call and used only for the PRCD_S decision.
	 */
	static boolean isDevSE3;

}
