/*
 * Item kinds for CustomerSettingType, adding TEXT_DISABLED beyond the company kinds.
 */
package de.quavinex.bluetooth1st.enumerate;

public enum CustomerSettingItemType {
    TEXTDLG,
    LIST,
    TEXT_DISABLED
}
