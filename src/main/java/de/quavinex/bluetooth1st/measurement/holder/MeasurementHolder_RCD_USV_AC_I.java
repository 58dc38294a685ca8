/*
 * Holds the RCD AC current result. A reading in mA with one decimal place arrives through
 * updateResultRCD together with a test status. updateViewHandler turns the current status and
 * reading into panel texts and a pass flag, and getResultItems packages the result for the result
 * list. The status object also encodes reset: while it holds pressedRESET, updateResultRCD and
 * updateViewHandler do nothing until clearInResetFun sets notStarted. The SingleResult is only
 * refreshed in updateViewHandler and initStep, so getMeasurementResult and getResultItems reflect
 * the latest view refresh.
 */
package de.quavinex.bluetooth1st.measurement.holder;

import android.graphics.Color;

import de.quavinex.bluetooth1st.db.MeasurementDatabaseData.MeasurementDatabaseDataType;
import de.quavinex.bluetooth1st.db.MeasurementDatabaseData.ModeMinMax;
import de.quavinex.bluetooth1st.enumerate.RcdIDN;
import de.quavinex.bluetooth1st.list_items.MeasurementsResultListItem;
import de.quavinex.bluetooth1st.measurement.MeasurementResultHolder;
import de.quavinex.bluetooth1st.measurement.TestStatus_RCD;
import de.quavinex.bluetooth1st.measurement.sequence.MeasurementConfiguration;
import de.quavinex.bluetooth1st.measurement.sequence.MeasurementType;
import de.quavinex.bluetooth1st.measurement.sequence.SingleResult;
import de.quavinex.bluetooth1st.util.BigDecimalMod;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.view.MeasurementViewHandler;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

public class MeasurementHolder_RCD_USV_AC_I extends MeasurementResultHolder
{
	/**
	 * Pass threshold in mA; the constructor always replaces this default with the value of the RCD
	 * type found in the settings.
	 */
	private BigDecimalMod valLimit = new BigDecimalMod(30.0, SCALE);
	private BigDecimalMod valMeasured = null;
	
	private TestStatus_RCD testStatus = new TestStatus_RCD();
	
	private static final int SCALE = 1;
	
	static String strUnit = "mA";
	public static String _getUnit() { return strUnit; }
	public String getUnit() { return _getUnit(); }
	
	public static int _getScale() { return SCALE; }
	public int getScale() { return _getScale(); }

	String strGW = "";
	
	/**
	 * Reads the limit label from resources and takes the limit from the RCD type in the settings,
	 * e.g. an iValue of 30 gives a limit of 30.0.
	 */
	public MeasurementHolder_RCD_USV_AC_I(MeasurementViewHandler vh) {
		strGW = vh.getContext().getString(de.quavinex.bluetooth1st.R.string.measurements_top_panel_GW);

		int valRcd_Type = RcdIDN.findRcdTypeVal(vh.getSettings()).iValue;
		valLimit = new BigDecimalMod(valRcd_Type, SCALE);
	}

	@Override
	public void updateVal(double newVal) {
		// Plain readings are not accepted; values arrive only through updateResultRCD, so reaching
		// this method is a programming error.
		throw new AssertionError("Illegal call");
	}
	
	@Override
	public boolean updateViewHandler(MeasurementViewHandler vh,MeasurementType... resultForTabTypes) {
		// true once a final state (result or failure message) is shown
		boolean bDone = false;

		if (!inReset())
		{
			String stSap = "";

			int iColor = Color.BLACK;

			boolean isStable = false;

			// Pass when the reading is at or below the limit, e.g. 28.5 against 30.0 passes and
			// 30.1 fails; with no reading it stays false.
			if ( valMeasured != null )
				isStable = valMeasured.compareTo(valLimit)<=0;
			
			result.setResult(valMeasured, isStable);
			
			// Only the first matching status is shown. The two prompt statuses leave bDone false
			// so the caller keeps refreshing, the next four are final, and any other status leaves
			// the text empty.
			if (testStatus.isStatus(TestStatus_RCD.testStatusVal.msgToSwitchON))
			{
				stSap = vh.getString(de.quavinex.bluetooth1st.R.string.messtext_check_rcd_on);
			} 
			else if ( testStatus.isStatus(TestStatus_RCD.testStatusVal.msgPending)) 
			{
				stSap = vh.getString(de.quavinex.bluetooth1st.R.string.messtext_check_rcd_off);
			} 
			else if ( testStatus.isStatus(TestStatus_RCD.testStatusVal.msgNotSwitchedON)) 
			{
				stSap = vh.getString(de.quavinex.bluetooth1st.R.string.messtext_check_rcd_on_f);
				bDone = true;
				iColor = Color.RED;
			} 
			else if (testStatus.isStatus(TestStatus_RCD.testStatusVal.testOK)) 
			{
				stSap = result.toString();
				bDone = true;
			}
			else if (testStatus.isStatus(TestStatus_RCD.testStatusVal.testF)) 
			{
				stSap = vh.getString(de.quavinex.bluetooth1st.R.string.strF);
				bDone = true;
				iColor = Color.RED;
			}
			else if (testStatus.isStatus(TestStatus_RCD.testStatusVal.errRCD))
			{
				stSap = vh.getString(de.quavinex.bluetooth1st.R.string.messtext_rcd_err);
				bDone = true;
				iColor = Color.RED;
			}
			
			// Empty in single measurement mode, otherwise the localized label plus e.g. " max 30.0
			// mA".
			String strLimit = vh.getInSingleMeasurement() ? 
                    "" : 
                    (strGW + " max " + valLimit.setScale(_getScale(), BigDecimal.ROUND_HALF_EVEN) + " " + strUnit) ;
			vh.setTexts(MeasurementType.RCD_USV_AC_I, stSap, "", strLimit, isStable, bDone, iColor);
		}
		return bDone;
	}
	
	//special for RCD
	SingleResult result = new SingleResult(strUnit,new BigDecimalMod(2000.0, 1));

	@Override
	public boolean getMeasurementResult() {
		return result.isValidatedOk();
	}
	
	@Override
	public List<MeasurementsResultListItem> getResultItems(MeasurementViewHandler vh, MeasurementConfiguration mc) {
		List<MeasurementsResultListItem> rpf = new LinkedList<MeasurementsResultListItem>();
		MeasurementsResultListItem rlf = new MeasurementsResultListItem();	
		boolean isOK = result.isValidatedOk();
		rlf.setIsOk(isOK);			
		rlf.setTitleStringResourceId(mc.getListTitleResourceId());
		rlf.setMeasuredSingleResult(result);
		rlf.setLimitString("< "+ valLimit.setScale(_getScale(), BigDecimal.ROUND_HALF_EVEN) + " " +strUnit);
		rlf.setMeasurementDatabaseDataType(MeasurementDatabaseDataType.RCD_USV_AC_I);
		rlf.setModeMinMax(ModeMinMax.MAX);
		rpf.add(rlf);
		LogDump.i(super.makeLogResult(rlf));
		return rpf;
	}

	@Override
	public void updateResultRCD(TestStatus_RCD.testStatusVal resVal, Double...  usVal)
	{
		if ( ! inReset() )
		{
			testStatus.setStatus(resVal);
			// Every status is stored, but the reading only changes on testOK with a non-null first
			// value. It is rounded half-even to one decimal, so 28.46 becomes 28.5; other statuses
			// keep the previous reading.
			if (resVal==TestStatus_RCD.testStatusVal.testOK && usVal.length>0&& usVal[0]!=null)
				this.valMeasured = new BigDecimalMod(usVal[0]).setScale(_getScale(), BigDecimal.ROUND_HALF_EVEN);
		}
	}
	
	@Override
	public boolean inReset() { return testStatus.isStatus(TestStatus_RCD.testStatusVal.pressedRESET); }
	
	/**
	 * Must follow doResetFun before new statuses or readings are accepted again.
	 */
	@Override
	public void clearInResetFun()
	{
		testStatus.setStatus(TestStatus_RCD.testStatusVal.notStarted);
	}
	
	@Override
	public void doResetFun()
	{
		testStatus.setStatus(TestStatus_RCD.testStatusVal.pressedRESET);
	}

	@Override
	public void initStep() {
		// Clears the reading and the stored result but leaves the status untouched.
		valMeasured = null;
		result.setResult(null, false);
	}

	public BigDecimalMod getValMeasured() {
		return valMeasured;
	}

}
