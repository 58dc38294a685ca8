/*
 * Stores one measurement setting's type together with a width and a height ratio, each made by
 * dividing a pixel value by a fixed reference: 904 for width and 514 for height.
 */
package de.quavinex.bluetooth1st.configuration;

import de.quavinex.bluetooth1st.enumerate.MeasurementSettingType;

public class MeasurementSettingItemConfig {
	
	private MeasurementSettingType type;
	private double hRatio;
	private double wRatio;
	
	public MeasurementSettingType getType() {
		return type;
	}
	public void setType(MeasurementSettingType type) {
		this.type = type;
	}

	
	
	public void setWRatio(final int width){
		// The double cast avoids integer division, so setWRatio(452) stores 0.5 rather than 0.
		wRatio=width / (double) 904;
	}
	public void setHRatio(final int height){
		hRatio=height / (double) 514;
	}
	
	public double getHRatio() {
		return hRatio;
	}
	
	public double getWRatio() {
		return wRatio;
	}
}
