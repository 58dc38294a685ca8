/*
 * Item kinds that each CompanySettingType constant carries as its type.
 */
package de.quavinex.bluetooth1st.enumerate;

public enum CompanySettingItemType {
    TEXTDLG,
    LIST
}
