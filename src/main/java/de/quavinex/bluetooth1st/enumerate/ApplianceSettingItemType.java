/*
 * Item kinds LIST, BOOLEAN and TEXTDLG for appliance setting entries.
 */
package de.quavinex.bluetooth1st.enumerate;

public enum ApplianceSettingItemType {
    LIST,
    BOOLEAN,
    TEXTDLG
}
