/*
 * Holds the RCD trip time in whole milliseconds against a fixed 300 ms limit. updateResultRCD
 * stores the status and, on testOK, the time, and updateViewHandler derives pass or fail and the
 * panel texts from them. getResultItems reports the result for the list. The status doubles as
 * reset state, so nothing is stored or shown while it holds pressedRESET, until clearInResetFun
 * sets notStarted. The reported item keeps the highest time seen over all getResultItems calls on
 * this instance, held in prevResult.
 */
package de.quavinex.bluetooth1st.measurement.holder;

import android.graphics.Color;

import de.quavinex.bluetooth1st.db.MeasurementDatabaseData.MeasurementDatabaseDataType;
import de.quavinex.bluetooth1st.db.MeasurementDatabaseData.ModeMinMax;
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

public class MeasurementHolder_RCD_USV_AC_T extends MeasurementResultHolder
{
	/**
	 * Fixed limit in ms; no constructor overrides it, and with scale 0 it prints as 300.
	 */
	private BigDecimalMod valLimit = new BigDecimalMod(300.0, SCALE);
	private BigDecimalMod valMeasured = null;
	
	private TestStatus_RCD testStatus = new TestStatus_RCD();
	
	private static final int SCALE = 0;
	
    static String strUnit = "ms";	
	public static String _getUnit() { return strUnit; }
	public String getUnit() { return _getUnit(); }
	
	public static int _getScale() { return SCALE; }
	public int getScale() { return _getScale(); }

	String strGW = "";
	
	public MeasurementHolder_RCD_USV_AC_T(MeasurementViewHandler vh) {
		strGW = vh.getContext().getString(de.quavinex.bluetooth1st.R.string.measurements_top_panel_GW);	}

	@Override
	public void updateVal(double newVal) {
		// Plain readings are not accepted; times arrive only through updateResultRCD.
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

			// Pass when the time is at or below 300 ms, e.g. 280 passes and 301 fails; without a
			// time it stays false.
			if ( valMeasured != null )
				isStable = valMeasured.compareTo(valLimit)<=0;

			result.setResult(valMeasured, isStable);
			
			// First matching status wins. Both prompts keep bDone false so refreshing continues;
			// the next four are final and any other status shows empty text.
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
			
			// Empty in single measurement mode, otherwise the localized label plus " max 300 ms".
			String strLimit = vh.getInSingleMeasurement() ? 
                    "" : 
                    (strGW + " max " + valLimit.setScale(_getScale(), BigDecimal.ROUND_HALF_EVEN) + " " + strUnit);
			vh.setTexts(MeasurementType.RCD_USV_AC_T, stSap, "", strLimit, isStable, bDone, iColor);
		}
		return bDone;
	}
	
	//special for RCD
	SingleResult result = new SingleResult(strUnit,new BigDecimalMod(10000.0, 0));

	@Override
	public boolean getMeasurementResult() {
		return result.isValidatedOk();
	}
	
	/**
	 * Result reported by the previous getResultItems call; neither initStep nor doResetFun clears
	 * it, so it carries across steps.
	 */
	private SingleResult prevResult = null;
	
	public List<MeasurementsResultListItem> getResultItems(MeasurementViewHandler vh, MeasurementConfiguration mc) {
		List<MeasurementsResultListItem> rpf = new LinkedList<MeasurementsResultListItem>();
		MeasurementsResultListItem rlf = new MeasurementsResultListItem();	
		
		// keep the previous measured result if it is higher than the current one
		SingleResult resToStore = null;
		// Reports the larger of the previous and current time. With a previous 40 ms and a current
		// 25 ms it reports 40, and with a previous 40 and a current 55 it reports 55. A current
		// result without a measured value keeps 40.
		if (prevResult!=null && prevResult.isValueMeasured() && (!result.isValueMeasured() || prevResult.toDouble()>result.toDouble()))
			resToStore = new SingleResult(prevResult);
		if (resToStore==null)
			resToStore = new SingleResult(result);
		prevResult = new SingleResult(resToStore);
		
		// The pass flag comes from the stored result. A previous failing 400 ms therefore still
		// fails the item even when the current time is 200.
		boolean isOK = resToStore.isValidatedOk();
		rlf.setIsOk(isOK);			
		rlf.setTitleStringResourceId(mc.getListTitleResourceId());
		rlf.setMeasuredSingleResult(resToStore);
		rlf.setLimitString("< "+ valLimit.setScale(_getScale(), BigDecimal.ROUND_HALF_EVEN) + " " +strUnit);
		rlf.setMeasurementDatabaseDataType(MeasurementDatabaseDataType.RCD_USV_AC_T);
		rlf.setModeMinMax(ModeMinMax.MAX);
		rpf.add(rlf);
		LogDump.i(super.makeLogResult(rlf));
		return rpf;
	}

	public void updateResultRCD(TestStatus_RCD.testStatusVal resVal, Double... usVal)
	{
		if ( ! inReset() )
		{
			testStatus.setStatus(resVal);
			// Rounded half-even to whole ms, so 27.6 becomes 28; other statuses keep the previous
			// time.
			if (resVal==TestStatus_RCD.testStatusVal.testOK && usVal.length>0&& usVal[0]!=null)
				this.valMeasured = new BigDecimalMod(usVal[0]).setScale(_getScale(), BigDecimal.ROUND_HALF_EVEN);
		}

	}
	
	public boolean inReset() { return testStatus.isStatus(TestStatus_RCD.testStatusVal.pressedRESET); }
	
	/**
	 * Must follow doResetFun before new statuses are accepted again.
	 */
	public void clearInResetFun()
	{
		testStatus.setStatus(TestStatus_RCD.testStatusVal.notStarted);
	}
	
	public void doResetFun()
	{
		testStatus.setStatus(TestStatus_RCD.testStatusVal.pressedRESET);
	}

	@Override
	public void initStep() {
		// Clears the time and stored result for the next step; status and prevResult stay as they
		// are.
		valMeasured = null;
		result.setResult(null, false);
	}

}
