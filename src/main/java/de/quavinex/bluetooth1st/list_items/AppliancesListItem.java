/*
 * Pairs one ApplianceData with a selection flag for a list row; the row starts unselected and
 * without data.
 */
package de.quavinex.bluetooth1st.list_items;

import de.quavinex.bluetooth1st.db.ApplianceData;

public class AppliancesListItem {

    private Boolean isSelected;
    private ApplianceData cData;

    public AppliancesListItem() {
        this.isSelected = false;
        this.cData = null;
    }

    public Boolean getSelected() {
        return isSelected;
    }

    /**
     * The flag is a boxed Boolean, so passing null makes getSelected return null.
     */
    public void setSelected(Boolean selected) {
        isSelected = selected;
    }

    public void setApplianceData (ApplianceData customerData) {
        cData = customerData;
    }

    public ApplianceData getApplianceData () {
        return cData;
    }

}
