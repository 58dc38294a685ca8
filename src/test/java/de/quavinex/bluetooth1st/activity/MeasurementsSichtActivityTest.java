/*
 * Robolectric tests drive the visual-check screen through the MeasurementFlow helpers, reached
 * from the measurement settings of seed appliance 00010, and read what it hands to
 * MeasurementsActivity in the started intent: the overall flag "sicht_result" and the per-item
 * array "sichtOkList". The photo tests use SafetyTestApplication's list of picture names, resolved
 * against the pictures directory, to find the files on disk. The back-press tests follow the stop
 * dialog down both branches: discard the test with its photos, or tick save and store it as an
 * interrupted test with result F.
 */
package de.quavinex.bluetooth1st.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.StartApp;
import de.quavinex.bluetooth1st.util.SavePhoto;
import de.quavinex.bluetooth1st.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** The visual check before the measurements (demo mode, seed appliance 00010). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = StartApp.SCREEN)
public class MeasurementsSichtActivityTest {

	/** A standard user must tick every item before PLAY goes on to the measurements. */
	@Test
	public void standardUserMustTickEveryItem() throws Exception {
		MeasurementsSichtActivity sicht = MeasurementFlow.openVisualCheck(MeasurementFlow.openMeasurementSettings(false));
		// Ticks every item but the last, so PLAY staying disabled shows that one unticked item is
		// enough to block the run.
		for (int i = 0; i < MeasurementFlow.SICHT_ITEMS.length - 1; i++)
			sicht.findViewById(MeasurementFlow.SICHT_ITEMS[i]).performClick();
		StartApp.idle();
		assertFalse(sicht.findViewById(R.id.button_play).isEnabled());
		// Ticking the remaining item is the only change, and it must enable PLAY.
		sicht.findViewById(MeasurementFlow.SICHT_ITEMS[MeasurementFlow.SICHT_ITEMS.length - 1]).performClick();
		StartApp.idle();
		assertTrue(sicht.findViewById(R.id.button_play).isEnabled());
		sicht.findViewById(R.id.button_play).performClick();
		StartApp.idle();
		// The started intent is read back, not run, so its extras can be checked directly.
		Intent next = shadowOf(sicht).getNextStartedActivity();
		assertEquals(MeasurementsActivity.class.getName(), next.getComponent().getClassName());
		// The default of false means a missing extra fails here, so true must really have been
		// sent.
		assertTrue(next.getBooleanExtra("sicht_result", false));
		// One entry per item in screen order, 1 meaning OK; all six are 1 after every item was
		// ticked.
		assertArrayEquals(new int[]{1, 1, 1, 1, 1, 1}, next.getIntArrayExtra("sichtOkList"));
	}

	/** A professional user may go on after a failed item, when he confirms it. */
	@Test
	public void professionalUserMayContinueAfterFailure() throws Exception {
		// The hook taps the professional-user option in Setup on the start screen, so this run
		// starts with every item already OK.
		MeasurementFlow.beforePlay = start -> MeasurementFlow.setupOptions(start, R.id.button_anwender);
		MeasurementsSichtActivity sicht = MeasurementFlow.openVisualCheck(MeasurementFlow.openMeasurementSettings(false));
		// a professional starts with every item OK; the housing is faulty
		sicht.findViewById(R.id.sicht_housing_item).performClick();
		StartApp.idle();
		sicht.findViewById(R.id.button_play).performClick();
		StartApp.idle();
		// With a failed item, PLAY first asks whether to continue; the positive answer goes on to
		// the measurements.
		assertTrue(MeasurementFlow.dialogMessage().contains(sicht.getString(R.string.qstSichtErrorCont)));
		StartApp.answerDialog(R.id.dialog_buttonPositive);
		Intent next = shadowOf(sicht).getNextStartedActivity();
		assertEquals(MeasurementsActivity.class.getName(), next.getComponent().getClassName());
		// The default here is true, so only a flag actually set to false passes.
		assertFalse(next.getBooleanExtra("sicht_result", true));
		// Only the first entry, the housing item, is 0.
		assertArrayEquals(new int[]{0, 1, 1, 1, 1, 1}, next.getIntArrayExtra("sichtOkList"));
	}

	/** A photo taken during the test carries the date the test started. */
	@Test
	public void photoIsDatedWithTheTestStart() throws Exception {
		MeasurementsSichtActivity sicht = MeasurementFlow.openVisualCheck(MeasurementFlow.openMeasurementSettings(false));
		// The start date is formatted in DATE_TIME mode, the same form the photo's EXIF comment is
		// expected to carry.
		String testStart = Util.formatDateTime(SafetyTestApplication.getTestStartDate(), Util.FormatDateTimeMode.DATE_TIME);
		MeasurementFlow.takePhoto(sicht);
		List<String> photos = SafetyTestApplication.getMeasurementListOfPictures();
		assertEquals(1, photos.size());
		// Element 0 of the EXIF user comment holds customer, appliance and test start joined by
		// "@".
		String comment = SavePhoto.readJpgExifUserComment(new File(Util.getPicturesDirectoryPath(), photos.get(0)).getPath())[0];
		assertEquals("00001@00010@" + testStart, comment);
	}

	/** Back without saving ends the test and deletes its photos. */
	@Test
	public void abortWithoutSavingDeletesThePhotos() throws Exception {
		MeasurementsSichtActivity sicht = MeasurementFlow.openVisualCheck(MeasurementFlow.openMeasurementSettings(false));
		// The screen takePhoto returns is finished, so the visual check is in front again before
		// back is pressed.
		MeasurementFlow.takePhoto(sicht).finish();
		File photo = new File(Util.getPicturesDirectoryPath(), SafetyTestApplication.getMeasurementListOfPictures().get(0));
		assertTrue(photo.exists());
		// Back asks whether to stop the test; confirming without ticking save finishes the screen
		// and deletes the photo.
		sicht.onBackPressed();
		StartApp.idle();
		assertTrue(MeasurementFlow.dialogMessage().contains(sicht.getString(R.string.qst_stop_measurement)));
		StartApp.answerDialog(R.id.dialog_buttonPositive);
		assertTrue(sicht.isFinishing());
		assertFalse(photo.exists());
		// Only the seed's header row remains, so nothing was saved for the aborted test.
		assertEquals(1, MeasurementFlow.rows(sicht, "SELECT * FROM tblResultsHeader").size());
	}

	/** The screen made again from its saved state (a configuration change) keeps the test's photos. */
	@Test
	public void aRecreatedScreenKeepsThePhotos() throws Exception {
		MeasurementsSichtActivity sicht = MeasurementFlow.openVisualCheck(MeasurementFlow.openMeasurementSettings(false));
		MeasurementFlow.takePhoto(sicht).finish();
		// A second instance built from the same intent with a non-null saved-state Bundle acts as
		// the recreated screen; it must leave the photo list at one entry.
		Robolectric.buildActivity(MeasurementsSichtActivity.class, sicht.getIntent()).setup(new Bundle());
		assertEquals(1, SafetyTestApplication.getMeasurementListOfPictures().size());
	}

	/** Back with "save" ticked stores the test as interrupted, with the result F. */
	@Test
	public void abortWithSavingStoresAnInterruptedTest() throws Exception {
		MeasurementsSichtActivity sicht = MeasurementFlow.openVisualCheck(MeasurementFlow.openMeasurementSettings(false));
		sicht.onBackPressed();
		StartApp.idle();
		// The save checkbox has to be ticked before the positive answer, or the test would be
		// discarded as above.
		MeasurementFlow.tickDialogCheckbox();
		StartApp.answerDialog(R.id.dialog_buttonPositive);
		// Saving continues to MeasurementsActivity, which shows the final result panel once the
		// interrupted test is stored.
		MeasurementsActivity m = MeasurementFlow.next(sicht, MeasurementsActivity.class);
		StartApp.waitFor(() -> m.findViewById(R.id.final_result_panel).isShown());
		// TestNumber is 2 because the seed already holds test 1; the remark is the app's own
		// interrupted text.
		assertEquals("2|F|" + m.getString(R.string.testInterrupted), MeasurementFlow.rows(m,
				"SELECT TestNumber, TestResult, Remark FROM tblResultsHeader WHERE TestNumber=2").get(0));
		// The appliance's row in tblIDNumbers is updated to the new test 2 and its result F.
		assertEquals("2|F", MeasurementFlow.rows(m, "SELECT TestNumber, TestResult FROM tblIDNumbers WHERE IDNumber='00010'").get(0));
	}
}
