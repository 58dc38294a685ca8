/*
 * Robolectric tests of the company settings screen reached from SETUP. openCompany follows the
 * button click to a built CompanySettingsActivity, edit changes one setting through its row
 * dialog, and stored reads back what CompanyDataSource holds. The tests check that PLAY writes
 * edits both to the stored company record and to the company-info preferences. They also check
 * that Back followed by No leaves both at their seeded values.
 */
package de.quavinex.bluetooth1st.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.StartApp;
import de.quavinex.bluetooth1st.db.CompanyData;
import de.quavinex.bluetooth1st.db.CompanyDataSource;
import de.quavinex.bluetooth1st.db.DefaultRepository;
import de.quavinex.bluetooth1st.enumerate.CompanySettingType;
import de.quavinex.bluetooth1st.util.CompanyInfoUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = StartApp.SCREEN)
public class CompanySettingsActivityTest {

	/** Start, SETUP, the company button. */
	private static CompanySettingsActivity openCompany() throws Exception {
		SetupActivity setup = StartApp.openSetup();
		// The click is expected to start CompanySettingsActivity; the assert checks the target
		// before the same intent is used to build it.
		setup.findViewById(R.id.button_user).performClick();
		Intent intent = shadowOf(setup).getNextStartedActivity();
		assertEquals(CompanySettingsActivity.class.getName(), intent.getComponent().getClassName());
		// Building from the captured intent passes on whatever extras SETUP put into it.
		return Robolectric.buildActivity(CompanySettingsActivity.class, intent).setup().get();
	}

	/** Taps the row of the setting and types the new text into its dialog. */
	private static void edit(CompanySettingsActivity company, CompanySettingType type, String text) {
		ListView list = company.findViewById(R.id.company_settings_list);
		// The row is taken by the setting's ordinal, so list positions must follow
		// CompanySettingType's declaration order. The view is created fresh from the adapter
		// rather than found on screen.
		View row = list.getAdapter().getView(type.ordinal(), null, list);
		row.performClick();
		// Idling lets the row's dialog appear before text is typed into it.
		StartApp.idle();
		StartApp.typeInDialog(text);
		StartApp.answerDialog(R.id.dialog_buttonPositive);
	}

	/**
	 * Opens a new data source on each call, so every assertion reads what the database holds at
	 * that moment. open() must succeed before getCompanyData is called.
	 */
	private static CompanyData stored(CompanySettingsActivity company) {
		CompanyDataSource data = new CompanyDataSource(company, DefaultRepository.getInstance(company));
		assertTrue(data.open());
		CompanyData stored = data.getCompanyData();
		// The source is closed after each read; callers keep only the returned CompanyData.
		data.close();
		return stored;
	}

	/** PLAY saves the edited company data to tblCompany and the company-info preferences. */
	@Test
	public void playSavesTheCompanyDataAndItsPreferences() throws Exception {
		CompanySettingsActivity company = openCompany();
		// Before any edit, the preference holds the seeded company name.
		assertEquals("Musterfirma GmbH", CompanyInfoUtils.getCompanyInfo("pref_company", company));

		edit(company, CompanySettingType.COMPANY, "Elektro Schmidt KG");
		edit(company, CompanySettingType.EMAIL, "pruefung@schmidt.example");
		company.findViewById(R.id.button_play).performClick();

		assertTrue(company.isFinishing());
		assertEquals("Elektro Schmidt KG", stored(company).getCompany());
		assertEquals("pruefung@schmidt.example", stored(company).getEmail());
		// A field that was not edited keeps its seeded value after the save.
		assertEquals("Erika Musterfrau", stored(company).getName());
		assertEquals("Elektro Schmidt KG", CompanyInfoUtils.getCompanyInfo("pref_company", company));
		assertEquals("pruefung@schmidt.example", CompanyInfoUtils.getCompanyInfo("pref_email", company));
	}

	/** Back with a change asks whether to save; No leaves the stored data as it was. */
	@Test
	public void backWithAChangeAsksAndNoKeepsTheStoredData() throws Exception {
		CompanySettingsActivity company = openCompany();
		edit(company, CompanySettingType.COMPANY, "Elektro Schmidt KG");

		// The edit is still unsaved, so Back raises the save question instead of finishing at
		// once.
		company.onBackPressed();
		assertTrue(StartApp.describe(company).contains(company.getString(R.string.qst_save_changes)));
		StartApp.answerDialog(R.id.dialog_buttonNegative);

		assertTrue(company.isFinishing());
		// After No, both the record and the preference still hold the seeded name.
		assertEquals("Musterfirma GmbH", stored(company).getCompany());
		assertEquals("Musterfirma GmbH", CompanyInfoUtils.getCompanyInfo("pref_company", company));
	}
}
