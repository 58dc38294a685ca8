/*
 * Drives the report screen under Robolectric. openForSeedTest builds the PmTree of the seed test,
 * hands it over through a static in SafetyTestApplication and sets up GenerateReportActivity.
 * generate taps the protocol button, waits until the screen finishes and returns the file named in
 * the name field. text reads every page back with the com.lowagie PdfReader and PdfTextExtractor
 * so that lines can be searched. The tests cover the default file name and the PDF contents, the
 * result header and the result screen that follows, an empty file name, appliance photos adding
 * pages, and logo import through the system picker.
 */
package de.quavinex.bluetooth1st.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;

import androidx.core.content.FileProvider;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.StartApp;
import de.quavinex.bluetooth1st.activity.SafetyTestApplication;
import de.quavinex.bluetooth1st.activity.StartMenuActivity;
import de.quavinex.bluetooth1st.db.ApplianceData;
import de.quavinex.bluetooth1st.db.ApplianceDataSource;
import de.quavinex.bluetooth1st.db.DefaultRepository;
import de.quavinex.bluetooth1st.db.TestResultHeaderDataSource;
import de.quavinex.bluetooth1st.pm.PmTree;
import de.quavinex.bluetooth1st.pm.PmTreeMaker;
import de.quavinex.bluetooth1st.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = StartApp.SCREEN)
public class GenerateReportActivityTest {

	/**
	 * The report screen as the PROTOCOL buttons (Appliances, TestResults) open it: the PmTree of
	 * the seed test (customer 00001, appliance 00010, test 1) handed over through the application.
	 */
	static GenerateReportActivity openForSeedTest(StartMenuActivity start) {
		// Customer 00001, appliance 00010 and test 1 are the seed row that the PDF text and the
		// result header assertions look up.
		PmTree pmTree = PmTreeMaker.makePmTree(start, "00001", "00010", "1", null);
		// The tree reaches the screen through this static and not through the intent, so it has to
		// be set before setup creates the activity.
		SafetyTestApplication.setExtra_pmTree(pmTree);
		return Robolectric.buildActivity(GenerateReportActivity.class, new Intent(start, GenerateReportActivity.class))
				.setup().get();
	}

	/** Taps PLAY and waits for the worker to write the PDF; returns its file. */
	public static File generate(GenerateReportActivity report) throws Exception {
		// The name is read before the tap, since the file is looked up under the text the field
		// holds at that moment.
		String name = ((EditText) report.findViewById(R.id.edit_text_save_pdf_filename)).getText().toString();
		report.findViewById(R.id.button_protocol).performClick();
		StartApp.waitFor(report::isFinishing);
		// waitFor may return without the screen finishing, so the assert here makes a stuck report
		// fail the test.
		assertTrue(report.isFinishing());
		// The File is built from the field text as it stands, with no extension added; for the
		// name typed that gives typed, which is why that test checks typed.pdf itself.
		return new File(Util.getReportDirectory(), name);
	}

	public static String text(File pdf) throws Exception {
		PdfReader reader = new PdfReader(pdf.getAbsolutePath());
		StringBuilder sb = new StringBuilder();
		// PdfReader numbers pages from 1, so the loop runs up to getNumberOfPages inclusive; a
		// newline after each page keeps page texts from running together.
		for (int p = 1; p <= reader.getNumberOfPages(); p++)
			sb.append(new PdfTextExtractor(reader).getTextFromPage(p)).append('\n');
		return sb.toString();
	}

	/** The PDF of the seed test, under its default name, holds the test and is noted in the result header. */
	@Test
	public void seedTestPdfHoldsCustomerApplianceAndMeasurements() throws Exception {
		StartMenuActivity start = StartApp.launch();
		GenerateReportActivity report = openForSeedTest(start);
		// The default name is the customer number, the ID number and the test's timestamp with
		// underscores, plus .pdf.
		assertEquals("00001-00010-2024_03_15_09_30_00.pdf",
				((EditText) report.findViewById(R.id.edit_text_save_pdf_filename)).getText().toString());

		File pdf = generate(report);

		assertTrue(pdf.exists());
		// The seed test fits on a single page; the photo test builds on this count.
		assertEquals(1, new PdfReader(pdf.getAbsolutePath()).getNumberOfPages());
		String text = text(pdf);
		// Each line is asserted with the whole extracted text as the message, so a failure shows
		// what the PDF really holds.
		for (String shown : new String[]{"Customer no.: 00001", "Mustermann GmbH", "ID number: 00010", "Description: Drill",
				"Musterfirma GmbH", "Protective conductor resistance RPE: 0.08 Ω", "max 0.30 Ω",
				"Insulation resistance L/N-PE: >300 MΩ", "Equivalent leakage current: 0.12 mA", "Test result: OK",
				"Test date: 15.03.2024", "Next test: 15.03.2025", "Test profile: Protection class I"})
			assertTrue(shown + " in\n" + text, text.contains(shown));
		TestResultHeaderDataSource header = new TestResultHeaderDataSource(start, DefaultRepository.getInstance(start));
		assertTrue(header.open());
		// The latest header of customer 00001 and appliance 00010 records the PDF's file name as
		// its protocol, which links the report to the test.
		assertEquals(pdf.getName(), header.getLastTestResultHeaderData("00001", "00010").getProtocol());
		header.close();
		// After writing, the report screen starts ReportGenerationResultActivity and passes the
		// file name as filename.
		Intent result = shadowOf(report).getNextStartedActivity();
		assertEquals(ReportGenerationResultActivity.class.getName(), result.getComponent().getClassName());
		assertEquals(pdf.getName(), result.getStringExtra("filename"));
	}

	/** An empty file name is refused with the dialog closed and REPORT enabled, so a typed name goes on. */
	@Test
	public void emptyFileNameLetsTheUserTypeOneAndGoOn() throws Exception {
		GenerateReportActivity report = openForSeedTest(StartApp.launch());
		EditText name = report.findViewById(R.id.edit_text_save_pdf_filename);
		name.setText("");
		report.findViewById(R.id.button_protocol).performClick();
		// This waits for the button to be enabled again rather than for the screen to finish,
		// because an empty name leaves the screen open.
		StartApp.waitFor(report.findViewById(R.id.button_protocol)::isEnabled);

		assertEquals(report.getString(R.string.enterFileName), ShadowToast.getTextOfLatestToast());
		// The dialog opened by the tap is closed again, so the user can type a name and tap once
		// more.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		name.setText("typed");
		generate(report);
		assertTrue(new File(Util.getReportDirectory(), "typed.pdf").exists());
	}

	/** The ticked appliance photos follow the report, six to a page. */
	@Test
	public void appliancePhotosFollowSixToAPage() throws Exception {
		StartMenuActivity start = StartApp.launch();
		List<String> names = new ArrayList<>();
		// Seven photos: six fill one page and the seventh starts a second one.
		for (int i = 1; i <= 7; i++) {
			names.add("photo" + i + ".jpg");
			File photo = new File(Util.getPicturesDirectoryPath(), "photo" + i + ".jpg");
			// The parent folder may not exist yet, so it is created before ImageIO writes the
			// blank JPEG.
			photo.getParentFile().mkdirs();
			ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		}
		ApplianceDataSource appliances = new ApplianceDataSource(start, DefaultRepository.getInstance(start));
		assertTrue(appliances.open());
		ApplianceData drill = appliances.getFoundApplianceData("00001", "00010");
		// The file names are saved in the appliance before openForSeedTest builds the PmTree, so
		// the report sees them.
		drill.setPictures(Util.makeStringWithPictureFNames(names));
		assertTrue(appliances.saveApplianceData(drill));
		appliances.close();

		GenerateReportActivity report = openForSeedTest(start);
		// Photos go into the report only while this checkbox is ticked.
		report.findViewById(R.id.checkbox_photos_appliance).performClick();
		File pdf = generate(report);

		// One report page plus two photo pages for seven photos at six per page gives 3.
		assertEquals(3, new PdfReader(pdf.getAbsolutePath()).getNumberOfPages());
	}

	/** IMPORT takes a logo.png picked in the system picker into the Logo folder; any other file name is refused. */
	@Test
	public void importedLogoLandsInTheLogoFolderAndAnyOtherNameIsRefused() throws Exception {
		StartMenuActivity start = StartApp.launch();
		GenerateReportActivity report = openForSeedTest(start);
		File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		// The public Downloads folder is created first, as the picked files are written into it.
		downloads.mkdirs();

		File picked = new File(downloads, "company.png");
		ImageIO.write(new BufferedImage(24, 11, BufferedImage.TYPE_INT_RGB), "png", picked);
		pick(report, picked);
		// A name other than logo.png is not copied into the Logo folder and shows the illegalFile
		// toast.
		assertFalse(new File(Util.getLogoDirectory(), "company.png").exists());
		assertEquals(report.getString(R.string.illegalFile), ShadowToast.getTextOfLatestToast());

		picked = new File(downloads, "logo.png");
		ImageIO.write(new BufferedImage(240, 110, BufferedImage.TYPE_INT_RGB), "png", picked);
		pick(report, picked);
		assertTrue(new File(Util.getLogoDirectory(), "logo.png").exists());
		// describe gives the screen's text, which must contain the operationSuccess message after
		// the copy.
		assertTrue(StartApp.describe(report).contains(report.getString(R.string.operationSuccess)));
	}

	/** Taps IMPORT and answers the system file picker with the file. */
	private static void pick(GenerateReportActivity report, File file) {
		report.findViewById(R.id.layout_import).performClick();
		ShadowActivity.IntentForResult picker = shadowOf(report).getNextStartedActivityForResult();
		// The picker is started as a chooser intent, and its intent is the key for receiveResult
		// below.
		assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
		// The file is passed as a content Uri from the FileProvider authority, as a picker would
		// return it, and not as a file path.
		Uri uri = FileProvider.getUriForFile(report, "de.quavinex.bluetooth1st.sft.provider", file);
		shadowOf(report).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
		// Runs the pending main-thread work, so the copy and the toast have happened before the
		// caller asserts.
		StartApp.idle();
	}
}
