/*
 * Holds the four strings of one row: a title, an old key, a new key and a flag. setDevkeyData sets
 * all four together, and each getter returns null until it has been called.
 */
package de.quavinex.bluetooth1st.list_items;

public class DevkeyListItem {

    private String txtTitle;
    private String txtOldKey;
    private String txtNewKey;
    private String txtFlg;

    public DevkeyListItem() {
    }

    public void setDevkeyData(String title, String oldStr, String newStr, String flg) {
        txtTitle  = title;
        txtOldKey = oldStr;
        txtNewKey = newStr;
        txtFlg    = flg;
    }
    public String getTxtTitle() { return txtTitle; }
    public String getTxtOldKey() { return txtOldKey; }
    public String getTxtNewKey() { return txtNewKey; }
    public String getTxtFlg() { return txtFlg; }
}
