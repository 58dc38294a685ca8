/*
 * Stores layout sizes, namely a schema width, height and scale plus two row heights, each set and
 * read through its own accessors. Being Serializable, all its int and double fields are written
 * with the object.
 */
package de.quavinex.bluetooth1st.list_items;

import java.io.Serializable;

public class UIItemsDimensions  implements Serializable {
	/**
	 * These fields have no access modifier, so code in the same package can change them without
	 * the setters. Every field is zero until set.
	 */
	int schemaWidth;
	int schemaHeight;
	double schemaScale;

	int settingsAplicationItemHeigth;

	/**
	 * Width and height are set together, while the scale has a separate setter.
	 */
	public void setSchemaDimension (int Width, int Height) {
		schemaWidth = Width;
		schemaHeight = Height;
	}

	public void setSchemaScale (double Scale) {
		schemaScale = Scale;
	}

	public double getSchemaScale () {
		return schemaScale;
	}

	public int getSchemaWidth() {
		return schemaWidth;
	}

	public int getSchemaHeight() {
		return schemaHeight;
	}


	public int getSettingListRowHeight() {
		return settingListRowHeight;
	}

	public void setSettingListRowHeight(int settingListViewRowHeight) {
		this.settingListRowHeight = settingListViewRowHeight;
	}

	int settingListRowHeight;

	public void setSettingsAplicationItemHeigth(int settingsAplicationViewItemHeigth) {
		this.settingsAplicationItemHeigth=settingsAplicationViewItemHeigth;
	}

	public int getSettingsAplicationItemHeigth() {
		return settingsAplicationItemHeigth;
	}
}
