/*
 * Collects measurement setting results, at most one per MeasurementSettingType, in a synchronized
 * map. RcdType.findRcdType, for example, reads the RCD_TYP_IDN entry through get.
 */
package de.quavinex.bluetooth1st.list_items;

import de.quavinex.bluetooth1st.enumerate.MeasurementSettingType;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MeasurementSettingResult implements Serializable {
	
	private Map<MeasurementSettingType, MeasurementSettingResultItem> settings = Collections.synchronizedMap(new HashMap<MeasurementSettingType, MeasurementSettingResultItem>());


	public void put(MeasurementSettingResultItem item){
		// The key comes from the item's own type, so putting a second item of the same type
		// replaces the first one.
		settings.put(item.getType(), item);
	}

	public MeasurementSettingResultItem get(MeasurementSettingType type){
		return settings.get(type);
	}

	public void remove(MeasurementSettingType type){
		settings.remove(type);
	}

	/**
	 * Returns the live synchronized map. Per the Collections.synchronizedMap contract, callers
	 * must synchronize on it while they iterate.
	 */
	public Map<MeasurementSettingType, MeasurementSettingResultItem> getSettings() {
		return settings;
	}

}
