/*
 * Serializable holder for one company setting of a given type, with a trimmed string value and a
 * text limit. getStringValueSafe returns an empty string, never null.
 */
package de.quavinex.bluetooth1st.list_items;

import de.quavinex.bluetooth1st.enumerate.CompanySettingType;

import java.io.Serializable;

public class CompanySettingItem implements Serializable {
	
	private CompanySettingType type;

	private String stringValue;
	private int textLimit;

	public CompanySettingType getType() {
		return type;
	}

	public void setType(CompanySettingType type) {
		this.type = type;
	}

	public int getTextLimit() {
		return textLimit;
	}

	public void setTextLimit(int textLimit) {
		this.textLimit = textLimit;
	}

	public String getStringValueSafe() {
		return stringValue == null ? "" : stringValue; 
	}

	public void setStringValue(String stringValue) {
		// Null becomes an empty string and any other value is trimmed before it is stored.
		this.stringValue = stringValue == null ? "" : stringValue.trim();
	}

}
