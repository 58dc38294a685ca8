package de.quavinex.bluetooth1st.enumerate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import de.quavinex.bluetooth1st.activity.SafetyTestApplication;
import de.quavinex.bluetooth1st.enumerate.ApplianceProfileTypeNormProc.currentClampMode;

@RunWith(RobolectricTestRunner.class)
public class ApplianceProfileTypeTest {

	@After
	public void noTesterSelected() {
		SafetyTestApplication.setSelectedMeterType(RuntimeEnvironment.getApplication(), MeterType.METERTYPE_NONE);
	}

	// tblIDNumbers keeps procedure name, norm and current clamp; the profile is read back from
	// them, and saving a norm and profile gives the procedure name again.
	@Test
	public void storedProcedureGivesProfileBack() {
		assertEquals(ApplianceProfileType.PROFILE_SKIzange,
				ProcedureNameType.getProcedureNameType("prcMem70xSKIakt", ApplianceNormType.NORM_07012, currentClampMode.CCLAMP_ON).getProfile());
		assertEquals(ApplianceProfileType.PROFILE_SKIakt,
				ProcedureNameType.getProcedureNameType("prcMem70xSKIakt", ApplianceNormType.NORM_07012, currentClampMode.CCLAMP_OFF).getProfile());
		ProcedureNameType fest = ProcedureNameType.getProcedureNameType("prcMem544Fest", ApplianceNormType.NORM_0544, currentClampMode.CCLAMP_ON);
		assertEquals(ApplianceProfileType.PROFILE_Festanschluss, fest.getProfile());
		assertEquals(ApplianceNormType.NORM_0544, fest.getNorm());
		// a passive procedure of an older record under 0701 is read as the active one of its class
		assertEquals(ApplianceProfileType.PROFILE_SKIIakt,
				ProcedureNameType.getProcedureNameType("prcMem70xSKIIpas", ApplianceNormType.NORM_07012, currentClampMode.CCLAMP_OFF).getProfile());
		assertEquals(ApplianceProfileType.ApplianceProfileSK.SKII, ApplianceProfileType.PROFILE_SKIIpas.pSK);

		assertEquals(ProcedureNameType.prcMem544SKII,
				ProcedureNameType.getProcedureNameType(ApplianceNormType.NORM_0544, ApplianceProfileType.PROFILE_SKIIakt));
		assertEquals("prcMem62353SKIpas",
				ProcedureNameType.getProcedureNameType(ApplianceNormType.NORM_62353, ApplianceProfileType.PROFILE_SKIpas).sProcedureName);
	}

	// Choosing a norm keeps the profile where the norm offers it, else takes one of the same
	// protection class, else the one the norm has.
	@Test
	public void profileIsFixedToTheNorm() {
		assertEquals(ApplianceProfileType.PROFILE_SKIpas,
				ApplianceProfileType.fixApplianceProfileType(ApplianceNormType.NORM_62353, ApplianceProfileType.PROFILE_SKIpas));
		assertEquals(ApplianceProfileType.PROFILE_SKIIakt,
				ApplianceProfileType.fixApplianceProfileType(ApplianceNormType.NORM_07012, ApplianceProfileType.PROFILE_SKIIpas));
		assertEquals(ApplianceProfileType.PROFILE_SKIakt,
				ApplianceProfileType.fixApplianceProfileType(ApplianceNormType.NORM_0544, ApplianceProfileType.PROFILE_Verl));
		assertEquals(ApplianceProfileType.PROFILE_Caravan,
				ApplianceProfileType.fixApplianceProfileType(ApplianceNormType.NORM_0100_721, ApplianceProfileType.PROFILE_SKIakt));
		assertEquals(ApplianceProfileType.PROFILE_Visual,
				ApplianceProfileType.fixApplianceProfileType(ApplianceNormType.NORM_Visual, null));

		assertTrue(ApplianceProfileType.allowProfileTESTING_3PH(ApplianceProfileType.PROFILE_Verl));
		assertFalse(ApplianceProfileType.allowProfileTESTING_3PH(ApplianceProfileType.PROFILE_SKIpas));
		assertFalse(ApplianceProfileType.allowProfileTESTING_3PH(ApplianceProfileType.PROFILE_Caravan));
	}

	// With a tester the profiles follow its options: the caravan tester offers only the caravan
	// profile, other testers all but it.
	@Test
	public void testerOptionsLimitTheProfiles() {
		SafetyTestApplication.setSelectedMeterType(RuntimeEnvironment.getApplication(), MeterType.METERTYPE_MHT);
		SafetyTestApplication.setDevOptionBytesDefSE3EMB(RuntimeEnvironment.getApplication());
		assertEquals(Arrays.asList(ApplianceProfileType.PROFILE_Caravan), Arrays.asList(ApplianceProfileType.getAvailableProfileArray()));

		SafetyTestApplication.setSelectedMeterType(RuntimeEnvironment.getApplication(), MeterType.METERTYPE_1ST);
		SafetyTestApplication.setDevOptionBytesDefSE3EMB(RuntimeEnvironment.getApplication());
		List<ApplianceProfileType> available = Arrays.asList(ApplianceProfileType.getAvailableProfileArray());
		assertFalse(available.contains(ApplianceProfileType.PROFILE_Caravan));
		assertTrue(available.contains(ApplianceProfileType.PROFILE_SKIzange));
	}
}
