/*
 * Holds a free-text manual entry for one measurement type and reports it as a single result item
 * that is always marked OK. Text arrives through updateTxt and is cleared again by initStep or
 * doResetFun. The numeric and view-update entry points throw AssertionError, so callers must feed
 * this holder only text.
 */
package de.quavinex.bluetooth1st.measurement.holder;

import de.quavinex.bluetooth1st.list_items.MeasurementsResultListItem;
import de.quavinex.bluetooth1st.measurement.MeasurementResultHolder;
import de.quavinex.bluetooth1st.measurement.sequence.MeasurementConfiguration;
import de.quavinex.bluetooth1st.measurement.sequence.MeasurementType;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.view.MeasurementViewHandler;

import java.util.LinkedList;
import java.util.List;

public class MeasurementHolder_MAN_TXT extends MeasurementResultHolder {
	private String strVal = "";
	private MeasurementType mType;

	public MeasurementHolder_MAN_TXT(MeasurementType newType) {
		super();
		mType = newType;
	}

	
	@Override
	public void updateTxt(String strNewVal) {
		strVal =strNewVal;
	}

	@Override
	public boolean updateViewHandler(MeasurementViewHandler viewHandler,
			MeasurementType... mTypes) {
		throw new AssertionError("Illegal call");
	}

	@Override
	public boolean getMeasurementResult() {
		return true;
	}

	/**
	 * Builds a one-element list from whatever text is stored now, including the empty string after
	 * a reset, and takes the title from the configuration.
	 */
	@Override
	public List<MeasurementsResultListItem> getResultItems(MeasurementViewHandler viewHandler, MeasurementConfiguration config) {
		List<MeasurementsResultListItem> rv = new LinkedList<MeasurementsResultListItem>();
		MeasurementsResultListItem lRV = new MeasurementsResultListItem();
		lRV.setMeasuredValString(strVal);
		lRV.setIsOk(true);
		lRV.setTitleStringResourceId(config.getListTitleResourceId());
		lRV.setMeasurementDatabaseDataType(mType);
		rv.add(lRV);
		LogDump.i(super.makeLogResult(lRV));
		return rv;
	}

	@Override
	public void updateVal(double measuredVal) {
		throw new AssertionError("Illegal call");
	}

	@Override
	public void doResetFun() {
		strVal = "";
	}

	/**
	 * Starting a step discards any text left from the previous one.
	 */
	@Override
	public void initStep() {
		doResetFun();
	}
}
