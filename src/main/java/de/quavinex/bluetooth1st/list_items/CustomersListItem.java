/*
 * Pairs one CustomerData with a selection flag for a list row; the row starts unselected and
 * without data.
 */
package de.quavinex.bluetooth1st.list_items;

import de.quavinex.bluetooth1st.db.CustomerData;

public class CustomersListItem {

    private Boolean isSelected;
    private CustomerData cData;

    public CustomersListItem() {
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

    public void setCustomerData (CustomerData customerData) {
        cData = customerData;
    }

    public CustomerData getCustomerData () {
        return cData;
    }

}
