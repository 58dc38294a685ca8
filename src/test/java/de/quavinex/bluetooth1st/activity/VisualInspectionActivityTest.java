/*
 * Robolectric tests of the further visual questions that follow the visual check of seed appliance
 * 00010 in demo mode. MeasurementFlow opens the visual check, addqst there leads on to
 * VisualInspectionActivity, and PLAY starts the measurements with the questions and check results
 * as extras. The tests cover adding a free-text question once, having it ticked before PLAY,
 * saving it with the test, and the failed-check warning at PLAY. Two tests set
 * MeasurementFlow.beforePlay so that setupOptions picks button_anwender before PLAY.
 */
package de.quavinex.bluetooth1st.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/** Further visual questions of a test (demo mode, seed appliance 00010). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = StartApp.SCREEN)
public class VisualInspectionActivityTest {

	/** A free-text question is added once, answered, and saved with the test. */
	@Test
	public void freeTextQuestionIsAnsweredAndSaved() throws Exception {
		MeasurementsSichtActivity sicht = MeasurementFlow.openVisualCheck(MeasurementFlow.openMeasurementSettings(false));
		// Every item of the visual check is clicked, so sichtOkList later holds a 1 for each of
		// its seven entries.
		for (int id : MeasurementFlow.SICHT_ITEMS) sicht.findViewById(id).performClick();
		sicht.findViewById(R.id.button_addqst).performClick();
		StartApp.idle();
		VisualInspectionActivity visual = MeasurementFlow.next(sicht, VisualInspectionActivity.class);
		String question = "Strain relief fixed";
		visual.findViewById(R.id.button_addqst).performClick();
		StartApp.idle();
		// The typed question is confirmed with the positive button, which adds it to the list.
		StartApp.typeInDialog(question);
		StartApp.answerDialog(R.id.dialog_buttonPositive);
		// the same question again is refused, the dialog stays
		visual.findViewById(R.id.button_addqst).performClick();
		StartApp.idle();
		StartApp.typeInDialog(question);
		StartApp.answerDialog(R.id.dialog_buttonPositive);
		assertEquals(visual.getString(R.string.visual_question_present), ShadowToast.getTextOfLatestToast());
		StartApp.answerDialog(R.id.dialog_buttonNegative);

		ListView list = visual.findViewById(R.id.visual_inspection_list);
		// The refused duplicate left the list with a single question.
		assertEquals(1, list.getAdapter().getCount());
		// a standard user must tick the new question too
		assertFalse(visual.findViewById(R.id.button_play).isEnabled());
		View row = list.getAdapter().getView(0, null, list);
		assertTrue(StartApp.texts(row).contains(question));
		// Clicking the row ticks the new question, and only then is PLAY enabled.
		row.performClick();
		StartApp.idle();
		assertTrue(visual.findViewById(R.id.button_play).isEnabled());

		visual.findViewById(R.id.button_play).performClick();
		StartApp.idle();
		Intent next = shadowOf(visual).getNextStartedActivity();
		// The added questions travel to the measurements in the "visQuestions" extra, and the
		// check results travel as ints in "sichtOkList".
		assertEquals(Arrays.asList(question), next.getSerializableExtra("visQuestions"));
		assertArrayEquals(new int[]{1, 1, 1, 1, 1, 1, 1}, next.getIntArrayExtra("sichtOkList"));
		MeasurementsActivity m = Robolectric.buildActivity(MeasurementsActivity.class, next).setup().get();
		// After saving, the question is stored as a result row of test 2, since test 1 is the seed
		// test, with Parameter1 holding the question text and OK holding "OK".
		MeasurementFlow.stopAndSave(m);
		assertTrue(MeasurementFlow.rows(m, "SELECT Parameter1, OK FROM tblResults WHERE TestNumber=2")
				.contains(question + "|OK"));
	}

	/** A failed visual check that a professional goes on with stays failed through the further questions. */
	@Test
	public void aFailedCheckStaysFailedThroughTheFurtherQuestions() throws Exception {
		MeasurementFlow.beforePlay = start -> MeasurementFlow.setupOptions(start, R.id.button_anwender);
		MeasurementsSichtActivity sicht = MeasurementFlow.openVisualCheck(MeasurementFlow.openMeasurementSettings(false));
		// Only the housing item is clicked, so the visual check is not all ok when addqst is
		// pressed.
		sicht.findViewById(R.id.sicht_housing_item).performClick();
		sicht.findViewById(R.id.button_addqst).performClick();
		StartApp.idle();
		// The dialog raised by addqst with this check state is confirmed, which goes on to the
		// further questions.
		StartApp.answerDialog(R.id.dialog_buttonPositive);
		VisualInspectionActivity visual = MeasurementFlow.next(sicht, VisualInspectionActivity.class);
		visual.findViewById(R.id.button_play).performClick();
		StartApp.idle();
		// At PLAY the user is warned with the qstSichtErrorCont text, and confirming it passes
		// sicht_result as false to the next step.
		assertTrue(MeasurementFlow.dialogMessage().contains(visual.getString(R.string.qstSichtErrorCont)));
		StartApp.answerDialog(R.id.dialog_buttonPositive);
		assertFalse(shadowOf(visual).getNextStartedActivity().getBooleanExtra("sicht_result", true));
	}

	/** A professional's ok visual check with a further question marked failed is asked about at PLAY. */
	@Test
	public void aFurtherQuestionMarkedFailedIsAskedAboutAtPlay() throws Exception {
		MeasurementFlow.beforePlay = start -> MeasurementFlow.setupOptions(start, R.id.button_anwender);
		MeasurementsSichtActivity sicht = MeasurementFlow.openVisualCheck(MeasurementFlow.openMeasurementSettings(false));
		sicht.findViewById(R.id.button_addqst).performClick();
		StartApp.idle();
		VisualInspectionActivity visual = MeasurementFlow.next(sicht, VisualInspectionActivity.class);
		visual.findViewById(R.id.button_addqst).performClick();
		StartApp.idle();
		StartApp.typeInDialog("Strain relief fixed");
		StartApp.answerDialog(R.id.dialog_buttonPositive);
		ListView list = visual.findViewById(R.id.visual_inspection_list);
		// For this user, clicking the row marks the added question failed.
		list.getAdapter().getView(0, null, list).performClick();
		StartApp.idle();
		visual.findViewById(R.id.button_play).performClick();
		StartApp.idle();
		// A failed further question raises the same qstSichtErrorCont warning at PLAY as a failed
		// visual check.
		assertTrue(MeasurementFlow.dialogMessage().contains(visual.getString(R.string.qstSichtErrorCont)));
	}
}
