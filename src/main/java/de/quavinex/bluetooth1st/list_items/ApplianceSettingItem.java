/*
 * Serializable holder for one appliance setting of a given type. The value can be a boolean, a
 * trimmed string or an arbitrary object, and the holder also keeps a text limit. The getters
 * replace a missing boolean with false and a missing string with an empty one.
 */
package de.quavinex.bluetooth1st.list_items;

import de.quavinex.bluetooth1st.enumerate.ApplianceSettingType;

import java.io.Serializable;

import javax.annotation.Nullable;

public class ApplianceSettingItem implements Serializable {
	
	private ApplianceSettingType type;

	private Boolean booleanValue;
	private String stringValue;
	private Object objValue;
	private int textLimit;

	public ApplianceSettingType getType() {
		return type;
	}

	public void setType(ApplianceSettingType type) {
		this.type = type;
	}

	public Boolean getBooleanValue() {
		// A null value reads as false, so callers can unbox the result without a null check.
		return booleanValue == null ? false : booleanValue;
	}

	public void setBooleanValue(Boolean booleanValue) {
		this.booleanValue = booleanValue;
	}

	public String getStringValueSafe() {
		return stringValue == null ? "" : stringValue; 
	}

	public void setStringValue(String stringValue) {
		// Null is stored as an empty string and any other value is trimmed, so "  x " is stored as
		// "x".
		this.stringValue = stringValue == null ? "" : stringValue.trim();
	}


	@Nullable
	public Object getSingleObject() {
		return objValue;
	}

	public void setSingleObject(Object objValue) {
		this.objValue = objValue;
	}

	public int getTextLimit() {
		return textLimit;
	}

	public void setTextLimit(int textLimit) {
		this.textLimit = textLimit;
	}



	/**
	 * Resets all three values but keeps the type and the text limit.
	 */
	public void clearValues(){
		setBooleanValue(false);
		setStringValue("");
		setSingleObject(null);
	}
}
