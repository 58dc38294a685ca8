/*
 * Each company setting constant pairs a label string resource, an item kind and the
 * CompanyDataSource column whose value it stands for. The fields are set only by the constructor
 * and read through getters, so every constant's mapping stays fixed. values() follows declaration
 * order, from COMPANY down to COUNTRY.
 */
package de.quavinex.bluetooth1st.enumerate;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.db.CompanyDataSource.columnType;

public enum CompanySettingType {
    //companySettings
    COMPANY(R.string.company_settings_company, CompanySettingItemType.TEXTDLG, columnType.Company),
    DEPARTMENT(R.string.company_settings_department, CompanySettingItemType.TEXTDLG, columnType.Department),
    NAME(R.string.company_settings_name, CompanySettingItemType.TEXTDLG, columnType.Name),
    STREET(R.string.company_settings_street, CompanySettingItemType.TEXTDLG, columnType.Street),
    POSTALCODE(R.string.company_settings_post_code, CompanySettingItemType.TEXTDLG, columnType.PostalCode),
    CITY(R.string.company_settings_city, CompanySettingItemType.TEXTDLG, columnType.City),
    TELEPHONENUMBER(R.string.company_settings_telephone, CompanySettingItemType.TEXTDLG, columnType.TelephoneNumber),
    FAXNUMBER(R.string.company_settings_fax, CompanySettingItemType.TEXTDLG, columnType.FaxNumber),
    EMAIL(R.string.company_settings_email, CompanySettingItemType.TEXTDLG, columnType.Email),
    /**
     * COUNTRY is the only LIST entry, and every other setting uses TEXTDLG.
     */
    COUNTRY(R.string.company_settings_country, CompanySettingItemType.LIST, columnType.Country);

    /**
     * Label resource id, kept boxed, so getIconTextResource returns an Integer.
     */
    private Integer iconTextResource;
    private CompanySettingItemType type;
    /**
     * Links the setting to its CompanyDataSource column, with one distinct column for each
     * constant.
     */
    private columnType companyDataSourceColumnType;

    CompanySettingType(Integer iconTextResource, CompanySettingItemType type, columnType companyDataSourceColumnType) {
        this.iconTextResource = iconTextResource;
        this.type = type;
        this.companyDataSourceColumnType  = companyDataSourceColumnType;
    }

    public CompanySettingItemType getType() {
        return type;
    }

    public Integer getIconTextResource() {
        return iconTextResource;
    }

    public columnType getCompanyDataSourceColumnType() {
        return companyDataSourceColumnType;
    }
}
