/*
 * Tracks voltage, current and power for one or three phases, plus touch current It and
 * differential current Id, and decides whether It and Id stay within their limits. Readings arrive
 * through repeated updateValues calls. Each reading goes into a StabilityTracker, and the largest
 * stable value so far is kept as the maximum. updateViewHandler copies the current values and
 * maxima into SingleResult entries of an EnumMap. It checks It and Id against their limits, merges
 * each maximum with the previous step's maximum and pushes the texts to the view handler. initStep
 * must open every step: it saves the current maxima as the previous step's values and then clears
 * state through doResetFun, and getResultItems and getMeasurementResult later read the merged
 * maxima.
 */
package de.quavinex.bluetooth1st.measurement.holder;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.activity.SafetyTestApplication;
import de.quavinex.bluetooth1st.db.MeasurementDatabaseData;
import de.quavinex.bluetooth1st.db.MeasurementDatabaseData.MeasurementDatabaseDataType;
import de.quavinex.bluetooth1st.enumerate.ApplianceNormType;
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

import java.util.EnumMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Result holder of the FUNK measurement.
 * 
 * Tracks U, I and P (one or three phases), touch current It and differential
 * current Id, keeps their stable maxima and compares them with those of the
 * previous test step.
 */
public class MeasurementHolder_FUNK extends MeasurementResultHolder {

	/**
	 * Keys of the result map: a val entry holds the latest reading, a max entry the chosen
	 * maximum, and the digit is the phase.
	 */
	private enum Fun {
		valU1,maxU1,valU2,maxU2,valU3,maxU3 // Phase1,2,3
		,valI1,maxI1,valI2,maxI2,valI3,maxI3
		,valP1,maxP1,valP2,maxP2,valP3,maxP3
		,valIt,maxIt,valId,maxId
	}

	private int stepRun = 0;

	private BigDecimalMod valIt = BigDecimalMod.ZERO(3);
	/**
	 * Stays null until a stable It reading arrives; while it is null, updateViewHandler reports It
	 * as not OK.
	 */
	private BigDecimalMod maxIt = null;
	private BigDecimalMod maxIt0 = null; // previous step
	/**
	 * OK flag of the previous step's It maximum, passed with maxIt0 to makeMaxResult so the
	 * previous value keeps its own verdict.
	 */
	boolean validatedItOk0 = false;

	private BigDecimalMod valId = BigDecimalMod.ZERO(2);
	private BigDecimalMod maxId = null;
	private BigDecimalMod maxId0 = null; // previous step
	boolean validatedIdOk0 = false;

	private BigDecimalMod[] valU = new BigDecimalMod[] {
			BigDecimalMod.ZERO(0),BigDecimalMod.ZERO(0),BigDecimalMod.ZERO(0)}; // Phase 1, 2, 3
	/**
	 * Maxima start at zero, so a stable reading only becomes the maximum if it exceeds the largest
	 * stable value so far.
	 */
	private BigDecimalMod[] maxU = new BigDecimalMod[] {
			BigDecimalMod.ZERO(0),BigDecimalMod.ZERO(0),BigDecimalMod.ZERO(0)};
	/**
	 * Previous step's maxima, filled by initStep from the second step on and null in the first,
	 * which makes makeMaxResult use the current value alone.
	 */
	private BigDecimalMod[] maxU0 = new BigDecimalMod[] {
			BigDecimalMod.ZERO(0),BigDecimalMod.ZERO(0),BigDecimalMod.ZERO(0)}; // previous step
	private BigDecimalMod[] valI = new BigDecimalMod[] {
			BigDecimalMod.ZERO(1),BigDecimalMod.ZERO(1),BigDecimalMod.ZERO(1)};
	private BigDecimalMod[] maxI = new BigDecimalMod[] {
			BigDecimalMod.ZERO(1),BigDecimalMod.ZERO(1),BigDecimalMod.ZERO(1)};
	private BigDecimalMod[] maxI0 = new BigDecimalMod[] {
			BigDecimalMod.ZERO(1),BigDecimalMod.ZERO(1),BigDecimalMod.ZERO(1)}; // previous step
	private BigDecimalMod[] valP = new BigDecimalMod[] {
			BigDecimalMod.ZERO(0),BigDecimalMod.ZERO(0),BigDecimalMod.ZERO(0)};
	private BigDecimalMod[] maxP = new BigDecimalMod[] {
			BigDecimalMod.ZERO(0),BigDecimalMod.ZERO(0),BigDecimalMod.ZERO(0)};
	private BigDecimalMod[] maxP0 = new BigDecimalMod[] {
			BigDecimalMod.ZERO(0),BigDecimalMod.ZERO(0),BigDecimalMod.ZERO(0)}; // previous step

	/**
	 * Stability tolerances in the unit of each quantity. They must stay declared above the tracker
	 * arrays, because field initialisers run in textual order and the trackers read them.
	 */
	double stabTolerance_U = 2;
	double stabTolerance_I = 0.2;
	double stabTolerance_P = 20;
	double stabTolerance_It = 0.02;
	double stabTolerance_Id = 0.2;
	/**
	 * Trackers start with a second argument of 1, while updateValues rebuilds them with 0 after a
	 * stable reading on some channels.
	 */
	private StabilityTracker[] valU_Tracker = new StabilityTracker[] {
			new StabilityTracker(new BigDecimalMod(stabTolerance_U).setScale(0,6),1),
			new StabilityTracker(new BigDecimalMod(stabTolerance_U).setScale(0,6),1),
			new StabilityTracker(new BigDecimalMod(stabTolerance_U).setScale(0,6),1)};
	private StabilityTracker[] valI_Tracker = new StabilityTracker[] {
			new StabilityTracker(new BigDecimalMod(stabTolerance_I).setScale(1,6),1),
			new StabilityTracker(new BigDecimalMod(stabTolerance_I).setScale(1,6),1),
			new StabilityTracker(new BigDecimalMod(stabTolerance_I).setScale(1,6),1)};
	private StabilityTracker[] valP_Tracker = new StabilityTracker[] {
			new StabilityTracker(new BigDecimalMod(stabTolerance_P).setScale(0,6),1),
			new StabilityTracker(new BigDecimalMod(stabTolerance_P).setScale(0,6),1),
			new StabilityTracker(new BigDecimalMod(stabTolerance_P).setScale(0,6),1)};
	private StabilityTracker valIt_Tracker = new StabilityTracker(new BigDecimalMod(stabTolerance_It).setScale(3,6),1);
	private StabilityTracker valId_Tracker = new StabilityTracker(new BigDecimalMod(stabTolerance_Id).setScale(2,6),1);

	private static final String unit_U = "V";
	private static final String unit_I = "A";
	private static final String unit_P = "W";
	private static final String unit_It = "mA";
	private static final String unit_Id = "mA";

	/**
	 * Decimal places of each quantity; every reading and copied maximum is set to this scale, so U
	 * shows whole volts and It three places.
	 */
	private static final int SCALE_U = 0;
	private static final int SCALE_I = 1;
	private static final int SCALE_P = 0;
	private static final int SCALE_It = 3;
	private static final int SCALE_Id = 2;
	
	/**
	 * The constructor fills all 22 keys, so result.get never returns null for a Fun constant.
	 */
	private Map<Fun,SingleResult> result = new EnumMap<Fun,SingleResult>(Fun.class);

	/**
	 * Decided once in the constructor; every later method branches on these flags instead of
	 * rereading the application state, except getResultItems and getUnit.
	 */
	private boolean use_mess_It = false;
	private boolean use_mess_Id = false;
	private boolean use_mess_UIP = false; // U, I and P
	private boolean use_mess_UIP3 = false; // ...in 3 phases.

	/**
	 * limitId can be replaced by 10 mA inside updateViewHandler, and the replacement lasts for the
	 * rest of this holder's life.
	 */
	private BigDecimalMod limitIt;
	private BigDecimalMod limitId;

	/**
	 * Labels loaded once from resources; the numbered variants append the phase digit to the base
	 * label.
	 */
	private String strGW;
	private String strId;
	private String strIt;
	private String strU;
	private String strU1;
	private String strU2;
	private String strU3;
	private String strI;
	private String strI1;
	private String strI2;
	private String strI3;
	private String strP;
	private String strP1;
	private String strP2;
	private String strP3;

	public MeasurementHolder_FUNK(MeasurementViewHandler vh) {
		use_mess_It = ifUseIt(vh);
		use_mess_Id=ifUseId(vh);

		// decide whether U, I, P are measured, and in how many phases
		if (SafetyTestApplication.isSelectedMeterType3PHASE()) {
			if (SafetyTestApplication.getLastTESTING_3PH()) {
				use_mess_UIP= true;
				use_mess_UIP3 = true;
			} else {
				use_mess_UIP= true;
				use_mess_UIP3 = false;
			}
		} else {
			if (SafetyTestApplication.getLastTESTING_3PH()) {
				use_mess_UIP= false;
				use_mess_UIP3 = false;
			} else {
				use_mess_UIP= true;
				use_mess_UIP3 = false;
			}
		}

		// Every key gets a SingleResult carrying its unit and a value at the quantity's scale,
		// before any reading exists.
		result.put(Fun.valU1, new SingleResult(unit_U, new BigDecimalMod(1000.0,SCALE_U)));
		result.put(Fun.maxU1, new SingleResult(unit_U, new BigDecimalMod(1000.0,SCALE_U)));
		result.put(Fun.valU2, new SingleResult(unit_U, new BigDecimalMod(1000.0,SCALE_U)));
		result.put(Fun.maxU2, new SingleResult(unit_U, new BigDecimalMod(1000.0,SCALE_U)));
		result.put(Fun.valU3, new SingleResult(unit_U, new BigDecimalMod(1000.0,SCALE_U)));
		result.put(Fun.maxU3, new SingleResult(unit_U, new BigDecimalMod(1000.0,SCALE_U)));
		result.put(Fun.valI1, new SingleResult(unit_I, new BigDecimalMod(100.0,SCALE_I)));
		result.put(Fun.maxI1, new SingleResult(unit_I, new BigDecimalMod(100.0,SCALE_I)));
		result.put(Fun.valI2, new SingleResult(unit_I, new BigDecimalMod(100.0,SCALE_I)));
		result.put(Fun.maxI2, new SingleResult(unit_I, new BigDecimalMod(100.0,SCALE_I)));
		result.put(Fun.valI3, new SingleResult(unit_I, new BigDecimalMod(100.0,SCALE_I)));
		result.put(Fun.maxI3, new SingleResult(unit_I, new BigDecimalMod(100.0,SCALE_I)));
		result.put(Fun.valP1, new SingleResult(unit_P, new BigDecimalMod(10000.0,SCALE_P)));
		result.put(Fun.maxP1, new SingleResult(unit_P, new BigDecimalMod(10000.0,SCALE_P)));
		result.put(Fun.valP2, new SingleResult(unit_P, new BigDecimalMod(10000.0,SCALE_P)));
		result.put(Fun.maxP2, new SingleResult(unit_P, new BigDecimalMod(10000.0,SCALE_P)));
		result.put(Fun.valP3, new SingleResult(unit_P, new BigDecimalMod(10000.0,SCALE_P)));
		result.put(Fun.maxP3, new SingleResult(unit_P, new BigDecimalMod(10000.0,SCALE_P)));
		result.put(Fun.valIt, new SingleResult(unit_It, new BigDecimalMod(10.5,SCALE_It)));
		result.put(Fun.maxIt, new SingleResult(unit_It, new BigDecimalMod(10.5,SCALE_It)));
		result.put(Fun.valId, new SingleResult(unit_Id, new BigDecimalMod(40.0,SCALE_Id)));
		result.put(Fun.maxId, new SingleResult(unit_Id, new BigDecimalMod(40.0,SCALE_Id)));

		// Both limits are fixed here; limitIt does not depend on the view settings, limitId does.
		limitIt = Util.calculateLimit_It();
		limitId = Util.calculateLimit_Idiff(vh.getSettings());

		strGW = vh.getContext().getString(R.string.measurements_top_panel_GW);
		strId = vh.getContext().getString(R.string.measurements_list_title_funk_id);
		strIt = vh.getContext().getString(R.string.measurements_list_title_funk_it);
		strU = vh.getContext().getString(R.string.measurements_list_title_funk_u);
		strU1 = vh.getContext().getString(R.string.measurements_list_title_funk_u) + "1";
		strU2 = vh.getContext().getString(R.string.measurements_list_title_funk_u) + "2";
		strU3 = vh.getContext().getString(R.string.measurements_list_title_funk_u) + "3";
		strI = vh.getContext().getString(R.string.measurements_list_title_funk_i);
		strI1 = vh.getContext().getString(R.string.measurements_list_title_funk_i) + "1";
		strI2 = vh.getContext().getString(R.string.measurements_list_title_funk_i) + "2";
		strI3 = vh.getContext().getString(R.string.measurements_list_title_funk_i) + "3";
		strP = vh.getContext().getString(R.string.measurements_list_title_funk_p);
		strP1 = vh.getContext().getString(R.string.measurements_list_title_funk_p) + "1";
		strP2 = vh.getContext().getString(R.string.measurements_list_title_funk_p) + "2";
		strP3 = vh.getContext().getString(R.string.measurements_list_title_funk_p) + "3";

	}
	
	/**
	 * A single measurement always uses It. Otherwise an inactive profile means no It, and an
	 * active one uses It only when the SK_II_TEILE setting is present.
	 */
	public static boolean ifUseIt(MeasurementViewHandler vh)
	{
		if(vh.getInSingleMeasurement()) return true; // rather do not touch
		
		if(SafetyTestApplication.getLastProcedureNameType().getProfile().pACTIVE == false) return false;
		if ( vh.getSettings().get(MeasurementSettingType.SK_II_TEILE)  == null)
		{
			return false;
		}
		else 
		{
			return true;
		}
	}
	

	/**
	 * A single measurement always uses Id, and an inactive profile never does. The SKIakt,
	 * SKIzange, Festanschluss and Caravan profiles always use Id. Any other profile uses Id only
	 * under norm 62353 with profile SKIIakt.
	 */
	public static boolean ifUseId(MeasurementViewHandler vh)
	{
		if(vh.getInSingleMeasurement()) return true; // rather do not touch
		
		if(SafetyTestApplication.getLastProcedureNameType().getProfile().pACTIVE == false)
		{
			return false;
		}
		else if ( !SafetyTestApplication.getLastProcedureNameType().isProfileType(ApplianceProfileType.PROFILE_SKIakt)
				&& !SafetyTestApplication.getLastProcedureNameType().isProfileType(ApplianceProfileType.PROFILE_SKIzange)
				&& !SafetyTestApplication.getLastProcedureNameType().isProfileType(ApplianceProfileType.PROFILE_Festanschluss)
				&& !SafetyTestApplication.getLastProcedureNameType().isProfileType(ApplianceProfileType.PROFILE_Caravan))
		{
			if ( !SafetyTestApplication.getLastProcedureNameType().isNormType(ApplianceNormType.NORM_62353)) return false;
			if ( !SafetyTestApplication.getLastProcedureNameType().isProfileType(ApplianceProfileType.PROFILE_SKIIakt)){
				return false;
			}
			else
			{
				return true;
			}
		}
		else 
		{
			return true;
		}
	}
	

	// --- U, I and P values -------------------------------------------------------------

	public boolean updateValues(Double val_U, Double val_I, Double val_P, Double val_It, Double val_Id) {
		// Single-phase entry point: phases 2 and 3 are passed as null, so the array version skips
		// them.
		return updateValues(new Double[]{val_U, null, null}, new Double[]{val_I, null, null}, new Double[]{val_P, null, null}, val_It, val_Id);
	}

	/**
	 * Returns true if any channel became stable in this call. It also returns true whenever It or
	 * Id is not in use, because those branches set stable unconditionally.
	 */
	public boolean updateValues(Double[] val_U, Double[] val_I, Double[] val_P, Double val_It, Double val_Id) {
		boolean stable = false;

		// Each array must hold exactly three phases; any other length updates nothing and reports
		// not stable.
		if (val_U.length != 3 || val_I.length != 3 || val_P.length != 3) return false;

		String msg="updateVal ";
		// A null entry leaves that phase's stored value and tracker untouched, so sources that
		// send only some phases do not wipe the others.
		if(use_mess_UIP==true)
		{ // only if to be read, may be null otherwise. Gaps (one given null) are ignored.
			for(int i = 0; i < 3; i++) {
				if(val_U[i] != null) {
					valU[i] = new BigDecimalMod(val_U[i]).setScale(SCALE_U,6);
					msg+="U"+(i+1)+"="+valU[i];
					valU_Tracker[i].addMeasurement(valU[i]);
					if(valU_Tracker[i].isStable()) {
						msg+="stb";
						// The maximum only moves on stable readings, so short spikes that the
						// tracker does not accept never reach the result.
						if(maxU[i] == null) maxU[i] = valU[i];
						else if(valU[i].compareTo(maxU[i]) > 0) maxU[i] = valU[i];
						// When no current arrives for this phase, the tracker is replaced after
						// each stable reading. The next readings must then build stability afresh
						// in a new tracker.
						if(val_I[i] == null) valU_Tracker[i] = new StabilityTracker(new BigDecimalMod(stabTolerance_U).setScale(SCALE_U,6),0);
						stable = true;
					}
					msg+=" ";
				}
			}
			for(int i = 0; i < 3; i++) {
				if(val_I[i] != null) {
					valI[i] = new BigDecimalMod(val_I[i]).setScale(SCALE_I,6);
					msg+="I"+(i+1)+"="+valI[i];
					valI_Tracker[i].addMeasurement(valI[i]);
					if(valI_Tracker[i].isStable()) {
						msg+="stb";
						if(maxI[i] == null) maxI[i] = valI[i];
						else if(valI[i].compareTo(maxI[i]) > 0) maxI[i] = valI[i];
						// The current tracker is rebuilt only when no voltage arrived for this
						// phase, mirroring the rule for U.
						if(val_U[i] == null) valI_Tracker[i] = new StabilityTracker(new BigDecimalMod(stabTolerance_I).setScale(SCALE_I,6),0);
						stable = true;
					}
					msg+=" ";
	
				}
			}
			for(int i = 0; i < 3; i++) {
				if(val_P[i] != null) {
					valP[i] = new BigDecimalMod(val_P[i]).setScale(SCALE_P,6);
					msg+="P"+(i+1)+"="+valP[i];
					valP_Tracker[i].addMeasurement(valP[i]);
					if(valP_Tracker[i].isStable()) {
						msg+="stb";
						if(maxP[i] == null) maxP[i]  = valP[i];
						else if(valP[i].compareTo(maxP[i]) > 0) maxP[i] = valP[i];
						// Each stable reading publishes the phase-1 power maximum to the
						// application, not the latest reading.
						if(i==0) {
							SafetyTestApplication.setDeltaP_value(maxP[i].doubleValue());
						}
						// Power stability is tied to voltage presence: with no U for this phase
						// the tracker is rebuilt after each stable reading.
						if(val_U[i] == null) valP_Tracker[i] = new StabilityTracker(new BigDecimalMod(stabTolerance_P).setScale(SCALE_P,6),0);
						stable = true;
					}
					msg+=" ";
				}
			}
		}

		if (use_mess_It) {
			if(val_It != null) {
				valIt = new BigDecimalMod(val_It).setScale(SCALE_It,6);
				msg+="It="+valIt;
				valIt_Tracker.addMeasurement(valIt);
				if(valIt_Tracker.isStable()) {
					msg+="stb";
					if(maxIt == null) maxIt = valIt;
					else if(valIt.compareTo(maxIt) > 0) maxIt = valIt;
					// It and Id trackers are rebuilt after a stable reading only when phase-1
					// voltage is absent from this call.
					if(val_U[0] == null) valIt_Tracker = new StabilityTracker(new BigDecimalMod(stabTolerance_It).setScale(SCALE_It,6),0);
					stable = true;
				}
				// The limit goes into the log line only, so each logged It reading can be checked
				// against it.
				msg+=" lim="+limitIt+" ";
			}
		} else {
			// An unused It channel must not hold back the stable result of the call.
			stable = true;
		}
	
		if (use_mess_Id) {
			if(val_Id != null) {
				valId = new BigDecimalMod(val_Id).setScale(SCALE_Id,6);
				msg+="Id="+valId;
				valId_Tracker.addMeasurement(valId);
				if(valId_Tracker.isStable()) {
					msg+="stb";
					if(maxId == null) maxId = valId;
					else if(valId.compareTo(maxId) > 0) maxId = valId;
					if(val_U[0] == null) valId_Tracker = new StabilityTracker(new BigDecimalMod(stabTolerance_Id).setScale(SCALE_Id,6),0);
					stable = true;
				}
				msg+=" lim="+limitId+" ";
			}
		} else {
			stable = true;
		}
		
		// One log line per call, for example "updateVal U1=230stb I1=1.2 P1=276 ", with "stb"
		// marking readings the tracker accepted.
		LogDump.i(msg);
		return stable;
	}

	@Override
	public boolean updateViewHandler(MeasurementViewHandler vh, MeasurementType...last_meas_types) {
		boolean itOk = false;
		boolean idOk = false;

		if (use_mess_UIP == true) {
			result.get(Fun.valU1).setResult(valU[0], true);
			result.get(Fun.maxU1).setResult(maxU[0], true);
			makeMaxResult(Fun.maxU1,maxU[0],true,maxU0[0],true);
			result.get(Fun.valI1).setResult(valI[0], true);
			result.get(Fun.maxI1).setResult(maxI[0], true);
			makeMaxResult(Fun.maxI1,maxI[0],true,maxI0[0],true);
			result.get(Fun.valP1).setResult(valP[0], true);
			result.get(Fun.maxP1).setResult(maxP[0], true);
			makeMaxResult(Fun.maxP1,maxP[0],true,maxP0[0],true);
			if (use_mess_UIP3 == true) {
				result.get(Fun.valU2).setResult(valU[1], true);
				result.get(Fun.maxU2).setResult(maxU[1], true);
				makeMaxResult(Fun.maxU2,maxU[1],true,maxU0[1],true);
				result.get(Fun.valU3).setResult(valU[2], true);
				result.get(Fun.maxU3).setResult(maxU[2], true);
				makeMaxResult(Fun.maxU3,maxU[2],true,maxU0[2],true);
				result.get(Fun.valI2).setResult(valI[1], true);
				result.get(Fun.maxI2).setResult(maxI[1], true);
				makeMaxResult(Fun.maxI2,maxI[1],true,maxI0[1],true);
				result.get(Fun.valI3).setResult(valI[2], true);
				result.get(Fun.maxI3).setResult(maxI[2], true);
				makeMaxResult(Fun.maxI3,maxI[2],true,maxI0[2],true);
				result.get(Fun.valP2).setResult(valP[1], true);
				result.get(Fun.maxP2).setResult(maxP[1], true);
				makeMaxResult(Fun.maxP2,maxP[1],true,maxP0[1],true);
				result.get(Fun.valP3).setResult(valP[2], true);
				result.get(Fun.maxP3).setResult(maxP[2], true);
				makeMaxResult(Fun.maxP3,maxP[2],true,maxP0[2],true);
			}
		}
		// It counts as OK when not used, as not OK until a stable maximum exists, and otherwise
		// when the maximum is at or below the limit. For example, 0.480 against a limit of 0.500
		// gives true.
		if (use_mess_It == true) {
			if (maxIt != null) itOk = (maxIt.compareTo(limitIt) <= 0);
			else itOk = false;
		} else {
			itOk = true;
		}
		if (use_mess_Id == true) {
			if (maxId != null) {
				idOk = (maxId.compareTo(limitId) <= 0);
				// If the option is not yet set, the view is asked to warn. If the 10 mA option is
				// on, limitId becomes 10.0 and the check is repeated, so a maximum of 8.50 passes.
				// Later calls and the texts then use 10.0, and any other state leaves Id not OK.
				if(!idOk) {
					// limit exceeded: ask for or apply the 10 mA limit
					SafetyTestApplication.statIdiffLim10mA stat10mA = SafetyTestApplication.getIdiffLim10mA();
					if(stat10mA.equals(SafetyTestApplication.statIdiffLim10mA.IDL_not_set)) {
						vh.warningIdiffLim10mA();
					}
					else if(stat10mA.equals(SafetyTestApplication.statIdiffLim10mA.IDL_10mA_ON)) {
						limitId = new BigDecimalMod(10.0,1);
						if (maxId.compareTo(limitId) <= 0) {
							idOk = true;
						} else {
							idOk = false;
						}

					}
					
				}
			} else {
				idOk = false;
			}
		} else {
			idOk = true;
		}
		// makeMaxResult may pick the previous step's maximum together with its own flag. For
		// example, a current 0.200 that passes against a previous 0.300 stored as failed yields
		// 0.300 and itOk false.
		if (use_mess_It == true) {
			result.get(Fun.valIt).setResult(valIt, true);
			itOk = makeMaxResult(Fun.maxIt,maxIt,itOk,maxIt0,validatedItOk0);
		}
		if (use_mess_Id == true) {
			result.get(Fun.valId).setResult(valId, true);
			idOk = makeMaxResult(Fun.maxId,maxId,idOk,maxId0,validatedIdOk0);
		}
		
		// Unused parts stay empty strings, so setTexts always receives every argument.
		String uText = "";
		String maxUText = "";
		String iText = "";
		String maxIText = "";
		String pText = "";
		String maxPText = "";
		String uText2 = "";
		String uText3 = "";
		String iText2 = "";
		String iText3 = "";
		String pText2 = "";
		String pText3 = "";
		String itText = "";
		String maxItText = "";
		String idText = "";
		String maxIdText = "";
		boolean isFunkMeasurementAvailable = false;
		if (use_mess_UIP == true) {
			uText = result.get(Fun.valU1).toString();
			maxUText = result.get(Fun.maxU1).toString();
			iText = result.get(Fun.valI1).toString();
			maxIText = result.get(Fun.maxI1).toString();
			pText = result.get(Fun.valP1).toString();
			maxPText = result.get(Fun.maxP1).toString();
			if (use_mess_UIP3 == true) {
				uText2 = result.get(Fun.valU2).toString();
				uText3 = result.get(Fun.valU3).toString();
				iText2 = result.get(Fun.valI2).toString();
				iText3 = result.get(Fun.valI3).toString();
				pText2 = result.get(Fun.valP2).toString();
				pText3 = result.get(Fun.valP3).toString();
			}

			isFunkMeasurementAvailable = result.get(Fun.maxU1).isValueMeasured();
		} else {
			isFunkMeasurementAvailable = use_mess_It || use_mess_Id;
		}
		String itResultText = "";
		if (use_mess_It == true) {
			itText = result.get(Fun.valIt).toString();
			maxItText = result.get(Fun.maxIt).toString();
			// single measurement: values only, no limit
			if (vh.getInSingleMeasurement()) {
				itResultText =  strIt +": " + itText +", max "+ maxItText;
			} else {
				itResultText =  strIt +": " + itText +", max "+ maxItText + ", "+strGW+": " + limitIt +" mA";
			}
			if (result.get(Fun.maxIt).isValueMeasured() == false) isFunkMeasurementAvailable = false;
		}
		String idResultText = "";
		if (use_mess_Id == true) {
			idText = result.get(Fun.valId).toString();
			maxIdText = result.get(Fun.maxId).toString();
			// single measurement: values only, no limit
			if (vh.getInSingleMeasurement()) {
				idResultText =  strId +": " + idText +", max "+ maxIdText;
			} else {
				idResultText =  strId +": " + idText +", max "+ maxIdText + ", "+strGW+": " + limitId +" mA";
			}
			if (result.get(Fun.maxId).isValueMeasured() == false) isFunkMeasurementAvailable = false;
		}
		if (use_mess_UIP == true) {
			if (use_mess_UIP3 == true) {
				// The three-phase texts show only the current value per phase, while the one-phase
				// texts also show the maximum.
				uText = strU1 +": " + uText +"  " + strU2 +": " + uText2 + "  " + strU3 +": " + uText3;
				iText = strI1 +": " + iText +"  " + strI2 +": " + iText2 + "  " + strI3 +": " + iText3;
				pText = strP1 +": " + pText +"  " + strP2 +": " + pText2 + "  " + strP3 +": " + pText3;
			} else {
				uText = strU +": " + uText +", max "+ maxUText;
				iText = strI +": " + iText +", max "+ maxIText;
				pText = strP +": " + pText +", max "+ maxPText;
			}
		} else {
			uText = "";
			iText = "";
			pText = "";
		}
		
		// Set all results at once
		vh.setTexts(
				MeasurementType.FUNK,
				uText, iText, pText,
				itResultText,
				itOk,
				idResultText,
				idOk,
				(itOk && idOk),
				isFunkMeasurementAvailable);
		
		// true once the shown values have been measured
		return isFunkMeasurementAvailable;
		
	}
	


	/**
	 * Returns true, if It and Id (where used) are within their limits.
	 */
	@Override
	public boolean getMeasurementResult() {
		if (use_mess_It == true) if (result.get(Fun.maxIt).isValidatedOk() == false) return false;
		if (use_mess_Id == true) if (result.get(Fun.maxId).isValidatedOk() == false) return false;
		return true;
	}

	@Override
	public List<MeasurementsResultListItem> getResultItems(MeasurementViewHandler vh,MeasurementConfiguration cfg) {
		List<MeasurementsResultListItem> listItems = new LinkedList<MeasurementsResultListItem>();
		if (use_mess_It == true) {
			MeasurementsResultListItem item = new MeasurementsResultListItem();
			item.setIsOk(result.get(Fun.maxIt).isValidatedOk());
			item.setTitleStringResourceId(R.string.measurements_list_title_funk_it);
			item.setMeasuredSingleResult(result.get(Fun.maxIt));
			// The limit text is rescaled to the quantity's decimals, so a 10.0 limit for Id shows
			// as "< 10.00 mA".
			item.setLimitString("< " + limitIt.setScale(SCALE_It,6) + " mA");
			item.setMeasurementDatabaseDataType(MeasurementType.IB);
			item.setModeMinMax(MeasurementDatabaseData.ModeMinMax.MAX);

			listItems.add(item);
			LogDump.i(super.makeLogResult(item));
		}
		if (use_mess_Id == true) {
			MeasurementsResultListItem item = new MeasurementsResultListItem();
			item.setIsOk(result.get(Fun.maxId).isValidatedOk());
			item.setTitleStringResourceId(R.string.measurements_list_title_funk_id);
			item.setMeasuredSingleResult(result.get(Fun.maxId));
			item.setLimitString("< " + limitId.setScale(SCALE_Id,6) + " mA");
			item.setMeasurementDatabaseDataType(MeasurementType.IDIFF);
			item.setModeMinMax(MeasurementDatabaseData.ModeMinMax.MAX);
			listItems.add(item);
			LogDump.i(super.makeLogResult(item));
		}
		// Recomputed from the current application state with the same rule the constructor used
		// for use_mess_UIP3, giving three items per quantity only for three-phase testing on a
		// three-phase meter.
		boolean isLastTEST3PH = (SafetyTestApplication.isSelectedMeterType3PHASE()? 
				(SafetyTestApplication.getLastTESTING_3PH()? true:false):false);
		int noRes = isLastTEST3PH? 3:1;
		if (use_mess_UIP == true) {
			for(int i = 0; i < noRes; i++) {
				// Maps the loop index to the phase key: 0 to phase 1, 1 to phase 2, anything else
				// to phase 3.
				Fun maxU = i==0? Fun.maxU1: (i==1? Fun.maxU2: Fun.maxU3);
				MeasurementsResultListItem item = new MeasurementsResultListItem();
				item.setIsOk(result.get(maxU).isValidatedOk());
				item.setMeasuredSingleResult(result.get(maxU));
				item.setLimitString("");
				if (isLastTEST3PH == true)	{
					item.setMeasurementDatabaseDataType(i==0? MeasurementDatabaseDataType.U1 : (i==1? MeasurementDatabaseDataType.U2: MeasurementDatabaseDataType.U3));
					item.setTitleStringResourceId(i==0? R.string.measurements_list_title_funk_u1 : (i==1? R.string.measurements_list_title_funk_u2: R.string.measurements_list_title_funk_u3));
				}
				else {
					item.setMeasurementDatabaseDataType(MeasurementDatabaseDataType.U);
					item.setTitleStringResourceId(R.string.measurements_list_title_funk_u);
				}
				item.setModeMinMax(MeasurementDatabaseData.ModeMinMax.MAX);
				listItems.add(item);
				LogDump.i(super.makeLogResult(item));
			}
			for(int i = 0; i < noRes; i++) {
				Fun maxI = i==0? Fun.maxI1: (i==1? Fun.maxI2: Fun.maxI3);
				MeasurementsResultListItem item = new MeasurementsResultListItem();
				item.setIsOk(result.get(maxI).isValidatedOk());
				item.setMeasuredSingleResult(result.get(maxI));
				item.setLimitString("");
				if (isLastTEST3PH == true)	{
					item.setMeasurementDatabaseDataType(i==0? MeasurementDatabaseDataType.I1 : (i==1? MeasurementDatabaseDataType.I2: MeasurementDatabaseDataType.I3));
					item.setTitleStringResourceId(i==0? R.string.measurements_list_title_funk_i1 : (i==1? R.string.measurements_list_title_funk_i2: R.string.measurements_list_title_funk_i3));
				}
				else {
					item.setMeasurementDatabaseDataType(MeasurementDatabaseDataType.I);
					item.setTitleStringResourceId(R.string.measurements_list_title_funk_i);
				}
				item.setModeMinMax(MeasurementDatabaseData.ModeMinMax.MAX);
				listItems.add(item);
				LogDump.i(super.makeLogResult(item));
			}
			for(int i = 0; i < noRes; i++) {
				Fun maxP = i==0? Fun.maxP1: (i==1? Fun.maxP2: Fun.maxP3);
				MeasurementsResultListItem item = new MeasurementsResultListItem();
				item.setIsOk(result.get(maxP).isValidatedOk());
				item.setMeasuredSingleResult(result.get(maxP));
				item.setLimitString("");
				if (isLastTEST3PH == true)	{
					item.setMeasurementDatabaseDataType(i==0? MeasurementDatabaseDataType.P1 : (i==1? MeasurementDatabaseDataType.P2: MeasurementDatabaseDataType.P3));
					item.setTitleStringResourceId(i==0? R.string.measurements_list_title_funk_p1 : (i==1? R.string.measurements_list_title_funk_p2: R.string.measurements_list_title_funk_p3));
				}
				else {
					item.setMeasurementDatabaseDataType(MeasurementDatabaseDataType.P);
					item.setTitleStringResourceId(R.string.measurements_list_title_funk_p);
				}
				item.setModeMinMax(MeasurementDatabaseData.ModeMinMax.MAX);
				listItems.add(item);
				LogDump.i(super.makeLogResult(item));
			}
		}

		return listItems;
	}

	@Override
	public void doResetFun() {
		// after the first step of an EMB meter, U, I and P values and the phase-1 maxima are kept
		boolean resetEMB = ((stepRun>1) && SafetyTestApplication.isSelectedMeterTypeEMB()? true: false);
		valIt_Tracker.reset();
		valId_Tracker.reset();
		for(int i = 0; i < 3; i++) {
			valU_Tracker[i].reset();
			valI_Tracker[i].reset();
			valP_Tracker[i].reset();
			if(!resetEMB) {
				valU[i] = BigDecimalMod.ZERO(SCALE_U);
				maxU[i] = BigDecimalMod.ZERO(SCALE_U);
				valI[i] = BigDecimalMod.ZERO(SCALE_I);
				maxI[i] = BigDecimalMod.ZERO(SCALE_I);
				valP[i] = BigDecimalMod.ZERO(SCALE_P);
				maxP[i] = BigDecimalMod.ZERO(SCALE_P);
			}
		}
		valIt = BigDecimalMod.ZERO(SCALE_It);
		// Null rather than zero, so updateViewHandler reports It and Id as not OK until a new
		// stable reading arrives.
		maxIt = null;
		valId = BigDecimalMod.ZERO(SCALE_Id);
		maxId = null;
		for(Map.Entry<Fun,SingleResult> entry: result.entrySet()) {
			if(resetEMB) {
				// keep the phase-1 max results
				if (Fun.maxU1.equals(entry.getKey()) || Fun.maxI1.equals(entry.getKey()) || Fun.maxP1.equals(entry.getKey()))	continue;
			}
			// Clearing with false means isValidatedOk reads false until updateViewHandler runs
			// again.
			entry.getValue().setResult(null,false);
		}
	}
	/**
	 * Must be called once at the start of every step, before any readings. Maxima are copied to
	 * the previous-step fields before doResetFun clears them; calling the reset first would lose
	 * them.
	 */
	@Override
	public void initStep() {
		stepRun++;
		if (stepRun > 1) {
			for(int i = 0; i < 3; i++) {
				// A new value is built from the double at the quantity's scale, so later updates
				// to maxU do not reach the saved copy.
				if (maxU[i] != null)	maxU0[i] = new BigDecimalMod(maxU[i].doubleValue()).setScale(SCALE_U,6);
				else maxU0[i] = null;
				if (maxI[i] != null)	maxI0[i] = new BigDecimalMod(maxI[i].doubleValue()).setScale(SCALE_I,6);
				else maxI0[i] = null;
				if (maxP[i] != null)	maxP0[i] = new BigDecimalMod(maxP[i].doubleValue()).setScale(SCALE_P,6);
				else maxP0[i] = null;
			}
			if (maxIt != null) {
				maxIt0 = new BigDecimalMod(maxIt.doubleValue()).setScale(SCALE_It,6);
				// The flag must be read here, before doResetFun clears the result entries to
				// false.
				validatedItOk0 = result.get(Fun.maxIt).isValidatedOk();
			}
			else {
				maxIt0 = null;
				// With no previous It maximum the flag defaults to true. It is unused anyway,
				// because makeMaxResult takes the current value when maxIt0 is null.
				validatedItOk0 = true;
			}
			if (maxId != null) {
				maxId0 = new BigDecimalMod(maxId.doubleValue()).setScale(SCALE_Id,6);
				validatedIdOk0 = result.get(Fun.maxId).isValidatedOk();
			}
			else {
				maxId0 = null;
				validatedIdOk0 = true;
			}
		}
		else {
			// In the first step there is no previous step, so makeMaxResult falls back to the
			// current values alone.
			for(int i = 0; i < 3; i++) {
				maxU0[i] = null;
				maxI0[i] = null;
				maxP0[i] = null;
			}
			maxIt0 = null;
			maxId0 = null;
		}
		
		// start each step with cleared values
		doResetFun();
	}

	/**
	 * Sets the larger of the current and the previous step's value as result.
	 * 
	 * @param res Which result.
	 * @param val The result.
	 * @param resultIsOk Whether result currently OK or Not OK.
	 * @param val0 Previously stored result value.
	 * @param resultIsOk0 Previously stored result, whether it was OK or Not OK.
	 * 
	 * @return Whether the chosen result is OK.
	 */
	private boolean makeMaxResult(Fun res, BigDecimalMod val, boolean resultIsOk, BigDecimalMod val0, boolean resultIsOk0) {
		// If there is no previous value, the current one wins. With no current value, the previous
		// one wins. Otherwise the current value wins only if strictly greater, so a tie keeps the
		// previous value and flag. For example, a current 231 against a previous 229 gives 231
		// with resultIsOk.
		SingleResult sr = result.get(res);
		if(val0 == null) {
			sr.setResult(val,resultIsOk);
			return resultIsOk;
		} else if (val == null) {
			sr.setResult(val0,resultIsOk0);
			return resultIsOk0;
		} else if (val.doubleValue() > val0.doubleValue()) {
			sr.setResult(val,resultIsOk);
			return resultIsOk;
		} else {
			sr.setResult(val0,resultIsOk0);
			return resultIsOk0;
		}
	}

	@Override
	public String getUnit(){
		String unit = "";
		if (SafetyTestApplication.isSelectedMeterType3PHASE()) {
			unit += (SafetyTestApplication.getLastTESTING_3PH()? strU1: strU) +":"+unit_U+";";
			unit += strU2 +":"+unit_U+";";
			unit += strU3 +":"+unit_U+";";
			unit += (SafetyTestApplication.getLastTESTING_3PH()? strI1: strI) +":"+unit_I+";";
			unit += strI2 +":"+unit_I+";";
			unit += strI3 +":"+unit_I+";";
			unit += (SafetyTestApplication.getLastTESTING_3PH()? strP1: strP) +":"+unit_P+";";
			unit += strP2 +":"+unit_P+";";
			unit += strP3 +":"+unit_P+";";
		} else  {
			unit += strU +":"+unit_U+";";
			unit += strI +":"+unit_I+";";
			unit += strP +":"+unit_P+";";
		}
		if(use_mess_It) {
			unit += strIt +":"+unit_It;
		}
		unit += ";";
		if(use_mess_Id) {
			unit += strId +":"+unit_Id;
		}
		unit += ";";
		return unit;
	}
	
	/**
	 * Static accessors let other classes format values with the same units and scales without an
	 * instance.
	 */
	public static String _getUnitId() {
		return unit_Id;
	}
	public static String _getUnitIt() {
		return unit_It;
	}
	public static String _getUnitU() {
		return unit_U;
	}
	public static	String _getUnitI() {
		return unit_I;
	}
	public static String _getUnitP() {
		return unit_P;
	}
	
	@Override
	public void updateVal(double val) {
		// This holder takes readings only through updateValues; the single-value entry point of
		// the base class is rejected.
		throw new AssertionError("Illegal call");
	}

	/**
	 * Report the channel choices made in the constructor, which stay fixed for this holder's life.
	 */
	public boolean getUseIt() {
		return use_mess_It;
	}

	public boolean getUseId() {
		return use_mess_Id;
	}

	public boolean getUseUIP() {
		return use_mess_UIP;
	}

	public boolean getUseUIP3() {
		return use_mess_UIP3;
	}

	
	public static int _getScaleI() {
		return SCALE_I;
	}
	public static int _getScaleId() {
		return SCALE_Id;
	}
	public static int _getScaleIt() {
		return SCALE_It;
	}
	public static int _getScaleP() {
		return SCALE_P;
	}
	public static int _getScaleU() {
		return SCALE_U;
	}

}
