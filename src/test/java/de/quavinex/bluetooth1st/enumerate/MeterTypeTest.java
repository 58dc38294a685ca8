package de.quavinex.bluetooth1st.enumerate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import de.quavinex.bluetooth1st.activity.SafetyTestApplication;

@RunWith(RobolectricTestRunner.class)
public class MeterTypeTest {

	// Device detection: the IDN reply names the model by its serial number prefix (the replies the
	// emulation files produce), an SE3 by its semicolon fields, else by a model tag in the name.
	@Test
	public void testerIdStringNamesTheModel() {
		SafetyTestApplication.setConnectedMeterType("Safetytest 1ST, SN X0100036, OPT ");
		assertEquals(MeterType.METERTYPE_3HD, SafetyTestApplication.getConnectedMeterType());
		assertTrue(SafetyTestApplication.isConnectedMeterTypeFamily1ST());

		SafetyTestApplication.setConnectedMeterType("x;SE3;1;2;SN4711;5;6;7;8;FW1.2");
		assertTrue(SafetyTestApplication.isConnectedMeterTypeSE3());
		assertFalse(SafetyTestApplication.isConnectedMeterTypeFamily1ST());

		assertEquals(MeterType.METERTYPE_TGO, MeterType.findMeterTypeByIDString("Safetytest 1ST MB, SN T0100036, OPT "));
		assertEquals(MeterType.METERTYPE_HT7, MeterType.findMeterTypeByIDString("Safetytest, SN HTM00000, OPT "));
		assertEquals(MeterType.METERTYPE_1LR, MeterType.findMeterTypeByIDString("Safetytest 1LT R, SN UL100000, OPT "));
		assertEquals(MeterType.METERTYPE_MLP, MeterType.findMeterTypeByIDString("Line PAT, SN GLUA0113, OPT "));
		assertEquals(MeterType.METERTYPE_1ST, MeterType.findMeterTypeByIDString("Safetytest 1ST, SN 12345, V2.05"));

		SafetyTestApplication.setConnectedMeterType("Other device, SN 12345");
		assertFalse(SafetyTestApplication.isConnectedMeterTypeOK());
		assertEquals(MeterType.METERTYPE_NONE, MeterType.findMeterTypeByIDString(null));
	}

	// A test stores the model description; reports and exports find the model again from it, from
	// "<text>, SN <serial>", and the selection from its preference name.
	@Test
	public void storedDescriptionAndPreferenceFindTheModelAgain() {
		Context context = RuntimeEnvironment.getApplication();
		String dscr3RZ = context.getString(MeterType.METERTYPE_3RZ.rDscrDev);

		assertEquals(MeterType.METERTYPE_3RZ, MeterType.findMeterTypeByDscrDev(context, dscr3RZ));
		assertEquals(MeterType.METERTYPE_CA8, MeterType.findMeterTypeByIDString(dscr3RZ + ", SN CA8-0042"));
		assertEquals(MeterType.METERTYPE_NONE, MeterType.findMeterTypeByDscrDev(context, "manual tester"));
		assertEquals(MeterType.METERTYPE_NONE, MeterType.findMeterTypeByDscrDev(context, context.getString(MeterType.METERTYPE_NONE.rDscrDev)));

		assertEquals(MeterType.METERTYPE_EMB, MeterType.findMeterTypeByPrefs(MeterType.METERTYPE_EMB.name()));
		assertEquals(MeterType.METERTYPE_NONE, MeterType.findMeterTypeByPrefs("-"));
	}

	// The help buttons open the manual of the model and the app help in the shown language; with no
	// model there is nothing to open.
	@Test
	@Config(qualifiers = "de")
	public void helpFilesFollowModelAndLanguage() {
		Context context = RuntimeEnvironment.getApplication();

		assertEquals("manual_P32.pdf", MeterType.METERTYPE_P32.getManualDevFilename(context));
		assertEquals("help_app_de.pdf", MeterType.METERTYPE_P32.getManualAppFilename(context));
		assertEquals("", MeterType.METERTYPE_NONE.getManualAppFilename(context));
	}
}
