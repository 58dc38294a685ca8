package de.quavinex.bluetooth1st.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.StartApp;
import de.quavinex.bluetooth1st.enumerate.ProcedureNameType;
import de.quavinex.bluetooth1st.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = StartApp.SCREEN)
public class EupDevGroupSelActivityTest {

	/** The 39 fixed columns of an eup.def line, empty. */
	private static String[] columns() {
		String[] c = new String[EupDevGroupSelActivity.EUPDEF_COL.values().length];
		Arrays.fill(c, "");
		return c;
	}

	/**
	 * The user's EuP/eup.def in the app folder (UTF-16LE, tab-separated): one German block of 16
	 * groups with 16 types each; only group 1 "Tools" is used, with the types "Drill" (EN 50678,
	 * protection class chosen by the user, cable 1.5 or 2.5 qmm of 5 m, RPE limit 0.3 plus cable)
	 * and "Kettle" (given norm, fixed RPE limit 0.3). The icons lie beside it.
	 */
	static void writeEupDef(String kettleNorm) throws Exception {
		StartApp.storage();
		File dir = Util.getEupDirectory();
		dir.mkdirs();
		StringBuilder sb = new StringBuilder();
		for (int g = 1; g <= 16; g++) {
			for (int t = 0; t <= 16; t++) {
				String[] c = columns();
				c[1] = g + ".1" + (t == 0 ? "" : "." + t);
				if (g == 1 && t == 0) {
					c[0] = EupDevGroupSelActivity.startLanguage;
					c[2] = "Tools";
				}
				if (g == 1 && t == 1) {
					c[2] = "Drill";
					c[3] = "DIN EN 50678";
					c[7] = "1.5/2.5;5M";
					c[9] = "SEL";
					c[22] = "OFFSET";
					c[24] = "0.3";
				}
				if (g == 1 && t == 2) {
					c[2] = "Kettle";
					c[3] = kettleNorm;
					c[22] = "FIXED";
					c[24] = "0.3";
				}
				if (!c[2].isEmpty())
					ImageIO.write(new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "group_" + c[1] + ".png"));
				sb.append(String.join("\t", c)).append("\r\n");
			}
		}
		try (Writer w = new OutputStreamWriter(new FileOutputStream(new File(dir, "eup.def")), StandardCharsets.UTF_16LE)) {
			w.write(sb.toString());
		}
	}

	@Test
	public void theUsersEupDefIsReadAtStartButTheGroupsAreNotOfferedWithoutAnActivatedTester() throws Exception {
		writeEupDef("VDE 0701");
		AppliancesActivity appliances = FilterActivityTest.openAppliances(false);

		assertEquals(EupDevGroupSelActivity.EupDevGroupStatus.NGS_ON, EupDevGroupSelActivity.currEupDevGroupStatus);
		EupDevGroupSelActivity.selItemClass drill = EupDevGroupSelActivity.findGroupFromTypeId("1.1.1");
		assertEquals("Drill", drill.caption);
		assertArrayEquals(new ProcedureNameType[]{ProcedureNameType.prcMem70xSKIakt, ProcedureNameType.prcMem70xSKIIakt},
				drill.devProcedureNameTypes);
		assertArrayEquals(new String[]{"1.5 qmm", "2.5 qmm"}, drill.getSelCable().cableDiameters);
		assertEquals(5.0, drill.getSelCable().cableLength, 0);
		assertFalse(drill.getIsFixedLimitRpe());
		assertEquals(0.3, drill.getValLimitRpe(), 0);
		EupDevGroupSelActivity.selItemClass kettle = EupDevGroupSelActivity.findGroupFromTypeId("1.1.2");
		assertArrayEquals(new ProcedureNameType[]{ProcedureNameType.prcMem70xSKIakt}, kettle.devProcedureNameTypes);
		assertTrue(kettle.getIsFixedLimitRpe());
		assertNull(EupDevGroupSelActivity.findGroupFromTypeId("1.1.3"));

		// no tester activated for EuP: the groups are not in use, whatever the user switches
		assertFalse(SafetyTestApplication.availableNotechGroups());
		assertFalse(SafetyTestApplication.useEupDevGroups());

		// a new appliance (PLUS, the proposed ID) goes to the settings, not to the group grid
		while (shadowOf(appliances).getNextStartedActivity() != null) ;
		appliances.findViewById(R.id.button_plus).performClick();
		StartApp.idle();
		assertTrue(StartApp.answerDialog(R.id.dialog_buttonPositive));
		Intent next = shadowOf(appliances).getNextStartedActivity();
		assertEquals(ApplianceSettingsActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void aTypeWithAnUnknownNormRejectsTheWholeFile() throws Exception {
		writeEupDef("ISO 1234");
		StartApp.launch();

		assertEquals(EupDevGroupSelActivity.EupDevGroupStatus.NGS_ERR, EupDevGroupSelActivity.currEupDevGroupStatus);
	}
}
