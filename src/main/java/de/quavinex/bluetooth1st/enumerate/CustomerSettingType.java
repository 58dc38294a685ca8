/*
 * Each customer setting constant bundles a label resource, an item kind, an info text resource and
 * the CustomerDataSource column it maps to. The label, info and column are fixed by the
 * constructor, but the item kind can be changed through setType. values() gives the settings in
 * declaration order, from NUMBER to REMARK.
 */
package de.quavinex.bluetooth1st.enumerate;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.db.CustomerDataSource.columnType;

public enum CustomerSettingType {
    NUMBER(R.string.customer_settings_number, CustomerSettingItemType.TEXTDLG, R.string.customer_settings_info_number, columnType.CustomerNumber),
    NAME(R.string.customer_settings_name, CustomerSettingItemType.TEXTDLG, R.string.customer_settings_info_name, columnType.CustomerName),
    CONTACT(R.string.customer_settings_contact, CustomerSettingItemType.TEXTDLG, R.string.customer_settings_info_contact, columnType.Contact),
    STREET(R.string.customer_settings_street, CustomerSettingItemType.TEXTDLG, R.string.customer_settings_info_street, columnType.Street),
    ZIP(R.string.customer_settings_postcode, CustomerSettingItemType.TEXTDLG, R.string.customer_settings_info_postcode, columnType.ZIP),
    CITY(R.string.customer_settings_city, CustomerSettingItemType.TEXTDLG, R.string.customer_settings_info_city, columnType.City),
    /**
     * COUNTRY is declared as the only LIST entry; the rest start as TEXTDLG, and none starts as
     * TEXT_DISABLED.
     */
    COUNTRY(R.string.customer_settings_country, CustomerSettingItemType.LIST, R.string.customer_settings_info_country, columnType.Country),
    TEL(R.string.customer_settings_phone, CustomerSettingItemType.TEXTDLG, R.string.customer_settings_info_phone, columnType.Tel),
    FAX(R.string.customer_settings_fax, CustomerSettingItemType.TEXTDLG, R.string.customer_settings_info_fax, columnType.Fax),
    EMAIL(R.string.customer_settings_email, CustomerSettingItemType.TEXTDLG, R.string.customer_settings_info_email, columnType.Email),
    REMARK(R.string.customer_settings_remark, CustomerSettingItemType.TEXTDLG, R.string.customer_settings_info_remark, columnType.Remark);

    private Integer iconTextResource;
    /**
     * The only field with a setter. Since each enum constant exists once per process, a change
     * made through setType is seen by every later reader of that constant.
     */
    private CustomerSettingItemType type;
    private Integer infoStringResource;
    private columnType customerDataSourceColumnType;

    CustomerSettingType(Integer iconTextResource, CustomerSettingItemType type, Integer infoStringResource, columnType customerDataSourceColumnType) {
        this.iconTextResource = iconTextResource;
        this.type = type;
        this.infoStringResource = infoStringResource;
        this.customerDataSourceColumnType = customerDataSourceColumnType;
    }

    public CustomerSettingItemType getType() {
        return type;
    }

    /**
     * Changes the kind for all users of this constant at once, not for a single screen. A value
     * set here stays until it is set again, because the constructor runs only once.
     */
    public void setType(CustomerSettingItemType type) {
        this.type = type;
    }

    public Integer getIconTextResource() {
        return iconTextResource;
    }

    /**
     * Second string resource, besides the label, that each constant carries.
     */
    public Integer getInfoStringResource() {
        return infoStringResource;
    }

    /**
     * Column in CustomerDataSource that holds this setting's value, with one distinct column for
     * each constant.
     */
    public columnType getCustomerDataSourceColumnType() {
        return customerDataSourceColumnType;
    }
}
