package de.quavinex.bluetooth1st.enumerate;

import android.content.Context;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.activity.SafetyTestApplication;
import de.quavinex.bluetooth1st.db.ApplianceDataSource.columnType;
import de.quavinex.bluetooth1st.db.IDNumberCaptionsDataSource;
import de.quavinex.bluetooth1st.db.Repository;

/**
 * The appliance fields of the settings list, in list order. Each entry links a label resource,
 * an editor kind, the appliance database column that stores its value and, where the customer's
 * tblIDNumberCaptions may rename, hide or require the column, the Name of its caption row.
 */
public enum ApplianceSettingType {
	IDNUMBER(R.string.appliance_settings_idnr, ApplianceSettingItemType.TEXTDLG, columnType.IDNumber, null),
	DESCRIPTION(R.string.appliance_settings_description, ApplianceSettingItemType.TEXTDLG, columnType.DeviceDescription, Repository.TABLE_IDNUMBERCAPTIONS_NAME_DESCRIPTION),
	MANUFACTURER(R.string.appliance_settings_manufacturer, ApplianceSettingItemType.TEXTDLG, columnType.Manufacturer, Repository.TABLE_IDNUMBERCAPTIONS_NAME_MANUFACTURER),
	TYPE(R.string.appliance_settings_type, ApplianceSettingItemType.TEXTDLG, columnType.Type, Repository.TABLE_IDNUMBERCAPTIONS_NAME_TYPE),
	FACTORY_NO(R.string.appliance_settings_factory_no, ApplianceSettingItemType.TEXTDLG, columnType.FactoryNumber, Repository.TABLE_IDNUMBERCAPTIONS_NAME_FACTORY_NO),
	LOCATION(R.string.appliance_settings_location, ApplianceSettingItemType.TEXTDLG, columnType.Location, Repository.TABLE_IDNUMBERCAPTIONS_NAME_LOCATION),
	REMARK(R.string.appliance_settings_remark, ApplianceSettingItemType.TEXTDLG, columnType.Remark, null),
	NORM(R.string.appliance_settings_norm, ApplianceSettingItemType.LIST, columnType.Standard, null),
	PROFILE(R.string.appliance_settings_profile, ApplianceSettingItemType.LIST, columnType.ProcedureName, null),
	TESTINTERVAL(R.string.appliance_settings_interval, ApplianceSettingItemType.TEXTDLG, columnType.TestInterval, null),
	/**
	 * Kept as the flag "3P" in Remark2; the list shows it as YES/NO.
	 */
	TESTING_3PH(R.string.appliance_settings_testing_3ph, ApplianceSettingItemType.LIST, columnType.Remark2, null),
	/**
	 * USER1 and KENNZEICHEN share the User1 column: a caravan keeps its number plate there.
	 */
	USER1(R.string.appliance_settings_user1, ApplianceSettingItemType.TEXTDLG, columnType.User1, Repository.TABLE_IDNUMBERCAPTIONS_NAME_USER1),
	KENNZEICHEN(R.string.appliance_settings_kennzeichen, ApplianceSettingItemType.TEXTDLG, columnType.User1, null),
	USER2(R.string.appliance_settings_user2, ApplianceSettingItemType.TEXTDLG, columnType.User2, Repository.TABLE_IDNUMBERCAPTIONS_NAME_USER2),
	USER3(R.string.appliance_settings_user3, ApplianceSettingItemType.TEXTDLG, columnType.User3, Repository.TABLE_IDNUMBERCAPTIONS_NAME_USER3),
	/**
	 * SUBSTANDARD and POWER are shown only while their caption row is active (a caption set, not
	 * hidden), as on the report.
	 */
	SUBSTANDARD(R.string.setting_substandard, ApplianceSettingItemType.TEXTDLG, columnType.SubStandard, Repository.TABLE_IDNUMBERCAPTIONS_NAME_SUBSTANDARD),
	POWER(R.string.appliance_settings_power, ApplianceSettingItemType.TEXTDLG, columnType.Power, Repository.TABLE_IDNUMBERCAPTIONS_NAME_POWER);

	private final int iconTextResource;
	private final ApplianceSettingItemType itemType;
	private final columnType applianceDataSourceColumnType;
	private final String sCaptionName;

	ApplianceSettingType(int iconTextResource, ApplianceSettingItemType itemType, columnType applianceDataSourceColumnType, String sCaptionName) {
		this.iconTextResource = iconTextResource;
		this.itemType = itemType;
		this.applianceDataSourceColumnType = applianceDataSourceColumnType;
		this.sCaptionName = sCaptionName;
	}

	public ApplianceSettingItemType getItemType() {
		return itemType;
	}

	public columnType getApplianceDataSourceColumnType() {
		return applianceDataSourceColumnType;
	}

	/**
	 * The first setting stored in the column (USER1 for User1), null if none is.
	 */
	public static ApplianceSettingType getApplianceSettingTypeByColumnType(columnType column) {
		for (ApplianceSettingType type : values()) {
			if (type.applianceDataSourceColumnType.equals(column))
				return type;
		}
		return null;
	}

	public boolean isActiveForProfile(ApplianceProfileType profile) {
		switch (this) {
			case KENNZEICHEN:
				return ApplianceProfileType.PROFILE_Caravan.equals(profile);
			case USER1:
				if (ApplianceProfileType.PROFILE_Caravan.equals(profile))
					return false;
				break;
			case TESTING_3PH:
				if (ApplianceProfileType.PROFILE_Caravan.equals(profile) || ApplianceProfileType.PROFILE_Visual.equals(profile))
					return false;
				break;
			case SUBSTANDARD:
			case POWER:
				return IDNumberCaptionsDataSource.getFoundIDNumberCaptionsActive(sCaptionName);
			default:
				break;
		}
		// a column the captions hide (Hide not 0) is left out
		return sCaptionName == null
				|| IDNumberCaptionsDataSource.getFoundIDNumberCaptionsInt(sCaptionName, IDNumberCaptionsDataSource.columnType.Hide, true, 0) == 0;
	}

	/**
	 * The label: the caption the customer gave the column, else the resource text; "" when the
	 * setting is not used with the profile.
	 */
	public String getIconTextResourceString(Context context, ApplianceProfileType profile) {
		if (!isActiveForProfile(profile))
			return "";
		String caption = getCaption();
		return caption.isEmpty() ? context.getString(iconTextResource) : caption;
	}

	/**
	 * No setting shows an image label; all show their text.
	 */
	public Integer getIconImageResource() {
		return null;
	}

	/**
	 * The text shown above the list and as the dialog title.
	 */
	public String getSettingsInfoString(Context context, ApplianceProfileType profile) {
		if (this == IDNUMBER)
			return context.getString(R.string.appliance_settings_info_idnr);
		String s = getIconTextResourceString(context, profile);
		return s.isEmpty() ? context.getString(iconTextResource) : s;
	}

	/**
	 * The fixed value text of a BOOLEAN setting; no setting is BOOLEAN, so there is none (0).
	 */
	public int getConstantValueTextResource() {
		return 0;
	}

	/**
	 * The ID number always; a captioned column when its caption row sets Mandatory.
	 */
	public boolean isMandatory(ApplianceProfileType profile) {
		if (!isActiveForProfile(profile))
			return false;
		if (this == IDNUMBER)
			return true;
		return sCaptionName != null
				&& IDNumberCaptionsDataSource.getFoundIDNumberCaptionsInt(sCaptionName, IDNumberCaptionsDataSource.columnType.Mandatory, false, 0) > 0;
	}

	/**
	 * A column captioned "Inbetriebnahme" holds the commissioning date (DD.MM.YYYY).
	 */
	public boolean isInbetriebnahme(ApplianceProfileType profile) {
		return isActiveForProfile(profile) && getCaption().equalsIgnoreCase(Repository.TABLE_IDNUMBERCAPTIONS_NAME_SPEC_Inbetriebnahme);
	}

	/**
	 * An EuP user working with device groups cannot change what the group fixes: norm, profile,
	 * sub-standard and three-phase testing (description and type open the group choice).
	 */
	public boolean isEditableByEup() {
		if (!SafetyTestApplication.isUserEuP() || !SafetyTestApplication.useEupDevGroups())
			return true;
		return this != NORM && this != PROFILE && this != SUBSTANDARD && this != TESTING_3PH;
	}

	private String getCaption() {
		if (sCaptionName == null)
			return "";
		return IDNumberCaptionsDataSource.getFoundIDNumberCaptionsString(sCaptionName, IDNumberCaptionsDataSource.columnType.NewCaption).trim();
	}
}
