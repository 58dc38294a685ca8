/*
 * Pairs one test result header with a selection flag for a list row. A new item starts unselected
 * with no header, so getTestResultHeaderData returns null until setResultHeaderData is called.
 */
package de.quavinex.bluetooth1st.list_items;

import de.quavinex.bluetooth1st.db.TestResultHeaderData;

public class TestResultsListItem {

	private Boolean isSelected;
	public Boolean getSelected() {
		return isSelected;
	}
	public void setSelected(Boolean isSelected) {
		this.isSelected = isSelected;
	}

	// data:
	private TestResultHeaderData cData;
	public void setResultHeaderData (TestResultHeaderData cData) {
		this.cData = cData;
	}
	public TestResultHeaderData getTestResultHeaderData () {
		return cData;
	}

	public TestResultsListItem() {
		isSelected = false;
		cData = null;
	}
}
