/*
 * One setting result whose type is fixed at construction, carrying an untyped primary value and an
 * untyped secondary value. Readers cast the values themselves; RcdType.findRcdType, for instance,
 * casts the primary value of the RCD_TYP_IDN entry.
 */
package de.quavinex.bluetooth1st.list_items;

import de.quavinex.bluetooth1st.enumerate.MeasurementSettingType;

import java.io.Serializable;

public class MeasurementSettingResultItem implements Serializable {
	
	private MeasurementSettingType type;
	
	private Object singleResult;
	private Object secondaryResult;

	public MeasurementSettingResultItem(MeasurementSettingType type){
		this.type = type;
	}

	public void setSingleResult(Object singleResult) {
		this.singleResult = singleResult;
	}

	public Object getSingleResult() {
		return singleResult;
	}

	public Object getSecondaryResult() {
		return secondaryResult;
	}
	public void setSecondaryResult(Object secondaryResult) {
		this.secondaryResult = secondaryResult;
	}

	public MeasurementSettingType getType() {
		return type;
	}

}
