package de.quavinex.bluetooth1st.pdf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.StartApp;
import de.quavinex.bluetooth1st.activity.StartMenuActivity;
import de.quavinex.bluetooth1st.util.CompanyInfoUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = StartApp.SCREEN)
public class ReportGenerationResultActivityTest {

	private StartMenuActivity start;
	private File pdf;

	/** The result screen as the report screen opens it after writing the seed test's PDF. */
	private ReportGenerationResultActivity openAfterGenerating() throws Exception {
		start = StartApp.launch();
		GenerateReportActivity report = GenerateReportActivityTest.openForSeedTest(start);
		pdf = GenerateReportActivityTest.generate(report);
		return Robolectric.buildActivity(ReportGenerationResultActivity.class, shadowOf(report).getNextStartedActivity())
				.setup().get();
	}

	/** The PDF opens in a viewer at once and again on PROTOCOL; e-mail sends it to the company address. */
	@Test
	public void pdfOpensAndGoesByEmailToTheCompanyAddress() throws Exception {
		ReportGenerationResultActivity result = openAfterGenerating();

		Intent view = shadowOf(result).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		assertSameBytes(view.getData());
		result.findViewById(R.id.button_protocol).performClick();
		assertEquals(view.getData(), shadowOf(result).getNextStartedActivity().getData());

		result.findViewById(R.id.button_email).performClick();
		Intent send = shadowOf(result).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertArrayEquals(new String[]{"info@example.com"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertSameBytes(send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	/** With no company e-mail the user is asked for one; it is kept for the next time. */
	@Test
	public void missingEmailAddressIsAskedForAndKept() throws Exception {
		ReportGenerationResultActivity result = openAfterGenerating();
		shadowOf(result).getNextStartedActivity();	// the viewer opened at start
		CompanyInfoUtils.setCompanyInfo("pref_email", " ", result);

		result.findViewById(R.id.button_email).performClick();
		StartApp.typeInDialog("office@example.org");
		StartApp.answerDialog(R.id.dialog_buttonPositive);

		assertEquals("office@example.org", CompanyInfoUtils.getCompanyInfo("pref_email", result));
		Intent send = shadowOf(result).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[]{"office@example.org"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	/** The content URI handed to the other app reads the generated PDF. */
	private void assertSameBytes(Uri uri) throws Exception {
		try (InputStream in = start.getContentResolver().openInputStream(uri)) {
			assertArrayEquals(java.nio.file.Files.readAllBytes(pdf.toPath()), in.readAllBytes());
		}
	}
}
