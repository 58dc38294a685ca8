package de.quavinex.bluetooth1st.enumerate;

import android.content.Context;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.activity.SafetyTestApplication;
import de.quavinex.bluetooth1st.bluetooth.tester.DevOptions;
import de.quavinex.bluetooth1st.enumerate.ApplianceProfileTypeNormProc.currentClampMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The kinds of appliance a test is made for. Each profile lists, per norm it is offered under,
 * the procedure stored for the appliance (tblIDNumbers keeps the procedure name, the profile is
 * read back from it) and the current clamp mode that tells procedures of the same name apart.
 */
public enum ApplianceProfileType {
	//						name								SK class				active	3-phase	norm / procedure / current clamp
	PROFILE_Verl			(R.string.singleParam_Verlangerung,	ApplianceProfileSK.SKI,	false,	true,	new ApplianceProfileTypeNormProc[]{
			new ApplianceProfileTypeNormProc(ApplianceNormType.NORM_07012,	ProcedureNameType.prcMem70xVerl,		currentClampMode.CCLAMP_ANY),
			new ApplianceProfileTypeNormProc(ApplianceNormType.NORM_62353,	ProcedureNameType.prcMem751Verl,		currentClampMode.CCLAMP_ANY)}),
	/**
	 * Shares the procedure names of PROFILE_SKIakt; the current clamp (CurrentClamp "X") selects it.
	 */
	PROFILE_SKIzange		(R.string.profile_ski_zange,		ApplianceProfileSK.SKI,	true,	true,	new ApplianceProfileTypeNormProc[]{
			new ApplianceProfileTypeNormProc(ApplianceNormType.NORM_07012,	ProcedureNameType.prcMem70xSKIzange,	currentClampMode.CCLAMP_ON),
			new ApplianceProfileTypeNormProc(ApplianceNormType.NORM_0544,	ProcedureNameType.prcMem544SKIzange,	currentClampMode.CCLAMP_ON),
			new ApplianceProfileTypeNormProc(ApplianceNormType.NORM_62353,	ProcedureNameType.prcMem751SKIzange,	currentClampMode.CCLAMP_ON)}),
	PROFILE_SKIakt			(R.string.profile_ski_akt,			ApplianceProfileSK.SKI,	true,	true,	new ApplianceProfileTypeNormProc[]{
			new ApplianceProfileTypeNormProc(ApplianceNormType.NORM_07012,	ProcedureNameType.prcMem70xSKIakt,		currentClampMode.CCLAMP_OFF),
			new ApplianceProfileTypeNormProc(ApplianceNormType.NORM_0544,	ProcedureNameType.prcMem544SKI,			currentClampMode.CCLAMP_OFF),
			new ApplianceProfileTypeNormProc(ApplianceNormType.NORM_62353,	ProcedureNameType.prcMem751SKIakt,		currentClampMode.CCLAMP_OFF)}),
	PROFILE_SKIIakt			(R.string.profile_skii_akt,			ApplianceProfileSK.SKII,	true,	true,	new ApplianceProfileTypeNormProc[]{
			new ApplianceProfileTypeNormProc(ApplianceNormType.NORM_07012,	ProcedureNameType.prcMem70xSKIIakt,		currentClampMode.CCLAMP_ANY),
			new ApplianceProfileTypeNormProc(ApplianceNormType.NORM_0544,	ProcedureNameType.prcMem544SKII,		currentClampMode.CCLAMP_ANY),
			new ApplianceProfileTypeNormProc(ApplianceNormType.NORM_62353,	ProcedureNameType.prcMem751SKIIakt,		currentClampMode.CCLAMP_ANY)}),
	// passive profiles exist only under EN 62353; other norms read a "pas" procedure as "akt"
	PROFILE_SKIpas			(R.string.profile_ski_pas,			ApplianceProfileSK.SKI,	false,	false,	new ApplianceProfileTypeNormProc[]{
			new ApplianceProfileTypeNormProc(ApplianceNormType.NORM_62353,	ProcedureNameType.prcMem751SKIpas,		currentClampMode.CCLAMP_ANY)}),
	PROFILE_SKIIpas			(R.string.profile_skii_pas,			ApplianceProfileSK.SKII,	false,	false,	new ApplianceProfileTypeNormProc[]{
			new ApplianceProfileTypeNormProc(ApplianceNormType.NORM_62353,	ProcedureNameType.prcMem751SKIIpas,		currentClampMode.CCLAMP_ANY)}),
	PROFILE_Festanschluss	(R.string.singleParam_Festanschluss,ApplianceProfileSK.SKI,	true,	true,	new ApplianceProfileTypeNormProc[]{
			new ApplianceProfileTypeNormProc(ApplianceNormType.NORM_07012,	ProcedureNameType.prcMem70xFest,		currentClampMode.CCLAMP_ANY),
			new ApplianceProfileTypeNormProc(ApplianceNormType.NORM_0544,	ProcedureNameType.prcMem544Fest,		currentClampMode.CCLAMP_ANY),
			new ApplianceProfileTypeNormProc(ApplianceNormType.NORM_62353,	ProcedureNameType.prcMem751Fest,		currentClampMode.CCLAMP_ANY)}),
	PROFILE_Caravan			(R.string.profile_caravan,			ApplianceProfileSK.SKI,	true,	false,	new ApplianceProfileTypeNormProc[]{
			new ApplianceProfileTypeNormProc(ApplianceNormType.NORM_0100_721,	ProcedureNameType.prcCaravan,		currentClampMode.CCLAMP_ANY)}),
	PROFILE_Visual			(R.string.profile_visual,			ApplianceProfileSK.SKI,	false,	false,	new ApplianceProfileTypeNormProc[]{
			new ApplianceProfileTypeNormProc(ApplianceNormType.NORM_Visual,	ProcedureNameType.prcVisualInspection,	currentClampMode.CCLAMP_ANY)});

	/**
	 * Protection class; skName is stored in the Class column and printed on the report.
	 */
	public enum ApplianceProfileSK {
		SKI("SKI"),
		SKII("SKII");

		public final String skName;

		ApplianceProfileSK(String skName) {
			this.skName = skName;
		}
	}

	/**
	 * Returned whenever a profile cannot be resolved, including null.
	 */
	public final static ApplianceProfileType profileDefault = PROFILE_SKIakt;

	// the appliance runs during the test (mains on, functional test)
	public final boolean pACTIVE;

	public final ApplianceProfileSK pSK;

	public final List<ApplianceProfileTypeNormProc> listNormProc;

	private final int rName;
	private final boolean bAllowTESTING_3PH;

	ApplianceProfileType(int rName, ApplianceProfileSK pSK, boolean pACTIVE, boolean bAllowTESTING_3PH, ApplianceProfileTypeNormProc[] normProcs) {
		this.rName = rName;
		this.pSK = pSK;
		this.pACTIVE = pACTIVE;
		this.bAllowTESTING_3PH = bAllowTESTING_3PH;
		this.listNormProc = Arrays.asList(normProcs);
	}

	// give each procedure its norm, profile and clamp mode and register it for the lookup by name
	static {
		for (ApplianceProfileType profile : values()) {
			for (ApplianceProfileTypeNormProc np : profile.listNormProc) {
				np.procedureNameType.setNorm(np.normType);
				np.procedureNameType.setProfile(profile);
				np.procedureNameType.setCurrentClamp(np.currentClamp);
				ProcedureNameType.addSrchNameNormClamp(np.procedureNameType);
			}
		}
	}

	public String getName(Context c) {
		return c.getString(rName);
	}

	public boolean isActiveForNorm(ApplianceNormType norm) {
		for (ApplianceProfileTypeNormProc np : listNormProc) {
			if (np.normType.equals(norm))
				return true;
		}
		return false;
	}

	/**
	 * Whether an appliance of this profile may be tested three-phase.
	 */
	public static boolean allowProfileTESTING_3PH(ApplianceProfileType profile) {
		return profile != null && profile.bAllowTESTING_3PH;
	}

	/**
	 * Matches only an ApplianceProfileType instance; anything else gives profileDefault.
	 */
	public static ApplianceProfileType getProfileValue(Object profile) {
		if (profile != null) {
			for (ApplianceProfileType p : values()) {
				if (p.equals(profile))
					return p;
			}
		}
		return profileDefault;
	}

	/**
	 * Same rules as ApplianceNormType.getAvailableNormList: in demo and manual mode or without a
	 * selected tester all profiles; with a tester the Caravan profile exactly when it has the
	 * Caravan option, and the current clamp profile only with the clamp option.
	 */
	public static ApplianceProfileType[] getAvailableProfileArray() {
		List<ApplianceProfileType> available = new ArrayList<>();
		boolean isDemoOrManual = SafetyTestApplication.getDemoMode() || SafetyTestApplication.getManualMode();
		for (ApplianceProfileType p : values()) {
			if (!isDemoOrManual && SafetyTestApplication.isSelectedMeterTypeOK()) {
				if (PROFILE_Caravan.equals(p) != SafetyTestApplication.getDevOption(DevOptions.optionType.Caravan))
					continue;
				if (PROFILE_SKIzange.equals(p) && !SafetyTestApplication.getDevOption(DevOptions.optionType.Clamp))
					continue;
			}
			available.add(p);
		}
		return available.toArray(new ApplianceProfileType[0]);
	}

	/**
	 * The profile itself when it is offered under the norm; otherwise the first profile offered
	 * under the norm with the same protection class (the default profile first), else the first
	 * one offered at all.
	 */
	public static ApplianceProfileType fixApplianceProfileType(ApplianceNormType norm, ApplianceProfileType profile) {
		profile = getProfileValue(profile);
		if (profile.isActiveForNorm(norm))
			return profile;
		List<ApplianceProfileType> candidates = new ArrayList<>();
		candidates.add(profileDefault);
		candidates.addAll(Arrays.asList(values()));
		for (ApplianceProfileType p : candidates) {
			if (p.pSK.equals(profile.pSK) && p.isActiveForNorm(norm))
				return p;
		}
		for (ApplianceProfileType p : candidates) {
			if (p.isActiveForNorm(norm))
				return p;
		}
		return profileDefault;
	}
}
