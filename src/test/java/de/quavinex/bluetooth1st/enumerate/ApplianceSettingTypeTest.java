package de.quavinex.bluetooth1st.enumerate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import de.quavinex.bluetooth1st.activity.ApplianceSettingsActivity;
import de.quavinex.bluetooth1st.activity.SafetyTestApplication;
import de.quavinex.bluetooth1st.db.ApplianceData;
import de.quavinex.bluetooth1st.db.ApplianceDataSource;
import de.quavinex.bluetooth1st.db.IDNumberCaptionsData;
import de.quavinex.bluetooth1st.list_items.ApplianceSettingItem;

@RunWith(RobolectricTestRunner.class)
public class ApplianceSettingTypeTest {

	@After
	public void noCaptions() {
		// Without this reset the static would carry one test's caption into the next test.
		SafetyTestApplication.setMapIDNumberCaptionsData(null);
	}

	// Saving the settings list keeps only the fields the profile uses: a caravan's number plate goes
	// to User1 and it is never tested three-phase; sub-standard and power need an active caption.
	@Test
	public void savedApplianceKeepsTheFieldsOfItsProfile() {
		// Only SubStandard gets a caption, so the caravan keeps its SUBSTANDARD value B, while
		// POWER has no caption and is saved as an empty string.
		setCaption("SubStandard", "Class", "0");
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		// A null repository is given; only adapterToAppliance is used, and open() is never called.
		ApplianceDataSource source = new ApplianceDataSource(activity, null);

		ApplianceData caravan = source.adapterToAppliance(new ApplianceData(),
				settings(ApplianceNormType.NORM_0100_721, ApplianceProfileType.PROFILE_Caravan), "00001", "00010", new ArrayList<String>());
		assertEquals(ProcedureNameType.prcCaravan, caravan.getProcedureNameType());
		// The map holds AB-123 under KENNZEICHEN and room 5 under USER1; for the caravan, User1
		// ends up with the plate, so the USER1 entry is dropped.
		assertEquals("AB-123", caravan.getUser1());
		assertEquals("B", caravan.getSubStandard());
		assertEquals("", caravan.getPower());
		assertFalse(SafetyTestApplication.isSettings_DB_flag_TESTING_3PH(caravan));

		ApplianceData ski = source.adapterToAppliance(new ApplianceData(),
				settings(ApplianceNormType.NORM_07012, ApplianceProfileType.PROFILE_SKIakt), "00001", "00010", new ArrayList<String>());
		assertEquals(ProcedureNameType.prcMem70xSKIakt, ski.getProcedureNameType());
		assertEquals("room 5", ski.getUser1());
		assertTrue(SafetyTestApplication.isSettings_DB_flag_TESTING_3PH(ski));
	}

	// A caption renames a field, may make it mandatory, and "Inbetriebnahme" makes it a date;
	// the check before a test names the field that fails.
	@Test
	public void captionsMakeFieldsMandatoryAndDates() {
		// Mandatory 1 with the caption Inbetriebnahme makes User2 a required date field.
		setCaption("User2", "Inbetriebnahme", "1");
		Context context = RuntimeEnvironment.getApplication();
		ApplianceProfileType profile = ApplianceProfileType.PROFILE_SKIakt;
		assertEquals("Inbetriebnahme", ApplianceSettingType.USER2.getIconTextResourceString(context, profile));
		assertEquals("", ApplianceSettingType.KENNZEICHEN.getIconTextResourceString(context, profile));

		ApplianceData appliance = new ApplianceData();
		appliance.setIDNumber("00010");
		// With User2 empty, the mandatory check fails and names USER2 as the field to select.
		assertEquals(ApplianceSettingType.USER2, ApplianceSettingsActivity.CheckValidApplianceData(context, appliance, false).typeToSelect);
		appliance.setUser2("2024-01-05");
		// A date in year-month-day order is refused too; the check accepts day.month.year.
		assertEquals(ApplianceSettingType.USER2, ApplianceSettingsActivity.CheckValidApplianceData(context, appliance, false).typeToSelect);
		appliance.setUser2("31.02.2024");	// no such day
		// The form is right but the day does not exist, so the check tests the calendar and not
		// only the pattern.
		assertEquals(ApplianceSettingType.USER2, ApplianceSettingsActivity.CheckValidApplianceData(context, appliance, false).typeToSelect);
		appliance.setUser2("05.01.2024");
		// Only a real day written as day.month.year gives retOK.
		assertTrue(ApplianceSettingsActivity.CheckValidApplianceData(context, appliance, false).retOK);
	}

	/**
	 * Replaces the whole captions map with one that holds only this entry, so a second call would
	 * drop the first caption.
	 */
	private static void setCaption(String name, String caption, String mandatory) {
		IDNumberCaptionsData data = new IDNumberCaptionsData();
		data.setName(name);
		data.setNewCaption(caption);
		data.setMandatory(mandatory);
		Map<String, IDNumberCaptionsData> map = new HashMap<>();
		map.put(name, data);
		SafetyTestApplication.setMapIDNumberCaptionsData(map);
	}

	/**
	 * The HashMap is keyed by type, so it holds one item per type. Norm and profile get a null
	 * string and carry their value through setSingleObject.
	 */
	private static Map<Serializable, ApplianceSettingItem> settings(ApplianceNormType norm, ApplianceProfileType profile) {
		Map<Serializable, ApplianceSettingItem> settings = new HashMap<>();
		put(settings, ApplianceSettingType.NORM, null).setSingleObject(norm);
		put(settings, ApplianceSettingType.PROFILE, null).setSingleObject(profile);
		put(settings, ApplianceSettingType.KENNZEICHEN, "AB-123");
		put(settings, ApplianceSettingType.USER1, "room 5");
		put(settings, ApplianceSettingType.SUBSTANDARD, "B");
		put(settings, ApplianceSettingType.POWER, "2 kW");
		put(settings, ApplianceSettingType.TESTING_3PH, "X");
		return settings;
	}

	/**
	 * Returns the item so the caller can set an object on it; putting the same type twice replaces
	 * the earlier item.
	 */
	private static ApplianceSettingItem put(Map<Serializable, ApplianceSettingItem> settings, ApplianceSettingType type, String value) {
		ApplianceSettingItem item = new ApplianceSettingItem();
		item.setType(type);
		item.setStringValue(value);
		settings.put(type, item);
		return item;
	}
}
