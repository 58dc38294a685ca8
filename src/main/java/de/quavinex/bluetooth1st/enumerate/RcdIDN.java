/*
 * Lists residual-current ratings, each with two database spellings, a milliamp value and a string
 * resource id. The single-measurement helpers count positions from rcdIDN_single_first_inx, which
 * is 2 (the 10 mA entry), so position 0 is 10 mA and position 1 is 30 mA. Which ratings are
 * offered depends on the selected meter type and the RCD500 device option.
 */
package de.quavinex.bluetooth1st.enumerate;

import android.content.Context;

import com.google.common.primitives.Ints;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.activity.SafetyTestApplication;
import de.quavinex.bluetooth1st.bluetooth.tester.DevOptions;
import de.quavinex.bluetooth1st.list_items.MeasurementSettingResult;
import de.quavinex.bluetooth1st.list_items.MeasurementSettingResultItem;

import java.util.ArrayList;
import java.util.List;

public enum RcdIDN {
	RcdIDN_OFF	(new String[] {"",""},       		0, 0),
	RcdIDN_6	(new String[] {"6 mA",  "6mA"  },	 	3, R.string.singleParam_mA_6),
	RcdIDN_10	(new String[] {"10 mA",  "10mA"  },		10, R.string.singleParam_mA_10),
	RcdIDN_30	(new String[] {"30 mA",	"30mA"	},		30, R.string.singleParam_mA_30),
	RcdIDN_100	(new String[] {"100 mA", "100mA"},		100, R.string.singleParam_mA_100),
	RcdIDN_300	(new String[] {"300 mA", "300mA"},  	300, R.string.singleParam_mA_300),
	RcdIDN_500	(new String[] {"500 mA", "500mA"},  	500, R.string.singleParam_mA_500);

	public static RcdIDN rcdIDN_default= RcdIDN_30;
	/**
	 * Plain mutable statics, not derived from the enum: 3 is the ordinal of RcdIDN_30 and 2 is the
	 * ordinal of RcdIDN_10.
	 */
	public static int rcdIDN_default_inx = 3;
	public static int rcdIDN_single_first_inx = 2;

	public final String[] sFlagDB;    //For Database
	public final int iValue;
	public final int resStr;

	RcdIDN(String[] sFlagDB, int iValue, int resStr) {
		this.sFlagDB = sFlagDB;
		this.iValue = iValue;
		this.resStr = resStr;
	}

	@Override
	public String toString() {
		return sFlagDB[0];
	}

	public static int[] getSingleMeasurementParamResourceArr() {
		List<Integer> listResult = new ArrayList<>();
		int inx = 0;
		for (RcdIDN val : values()) {
			// Skips OFF and 6 mA. The single-RCD meter type gets only 30 mA. Otherwise entries are
			// added until the first one above 30 mA, unless RCD500 is on, giving 10, 30 without
			// the option and 10 through 500 with it.
			if (inx++ >= rcdIDN_single_first_inx) {
				if (SafetyTestApplication.isSelectedMeterType1LT_with_RCD()) {
					if (val.iValue == 30) {
						listResult.add(val.resStr);
					}
				}
				else {
					if (val.iValue > 30  &&  !SafetyTestApplication.getDevOption(DevOptions.optionType.RCD500)) {
						break;
					}
					listResult.add(val.resStr);
				}
			}
		}
		return Ints.toArray(listResult);
	}

	public static int findSingleMeasurementParamInxByResource(int resId) {
		int inx = 0;
		for (RcdIDN val : values()) {
			// For the single-RCD meter type this returns the 30 mA position (1) whatever resId is.
			// An unknown resId also gives 1.
			if (inx >= rcdIDN_single_first_inx) {
				if (SafetyTestApplication.isSelectedMeterType1LT_with_RCD()) {
					if (val.iValue == 30) {
						return inx - 2;
					}
				}
				else if (val.resStr == resId) {
					return inx - 2;
				}
			}
			inx++;
		}
		return rcdIDN_default_inx - rcdIDN_single_first_inx;
	}

	public static int get_mA_single(int mA_inx) {
		int inx = RcdIDN.rcdIDN_single_first_inx + mA_inx;
		// Out-of-range positions fall back to 30 mA; for example, 4 gives 500 and 5 gives 30.
		if (inx < rcdIDN_single_first_inx  ||  inx >= RcdIDN.values().length)
			return RcdIDN.RcdIDN_30.iValue;

		return RcdIDN.values()[inx].iValue;
	}

	public static String get_mA_single_title(Context context, int mA_inx) {
		int inx = RcdIDN.rcdIDN_single_first_inx + mA_inx;
		if (inx < rcdIDN_single_first_inx  ||  inx >= RcdIDN.values().length)
			return context.getString(RcdIDN.RcdIDN_30.resStr);

		return context.getString(RcdIDN.values()[inx].resStr);
	}

	public static RcdIDN findRcdIDN(Object value) {
		try {
			// A non-RcdIDN object throws ClassCastException, which is caught and gives RcdIDN_OFF.
			// A null value casts to null and is returned as null.
			return (RcdIDN)value;
		}
		catch (Exception e) {
			return RcdIDN_OFF;
		}
	}

	public static RcdIDN findRcdIDN(String sFlagDB) {
		for (RcdIDN val : RcdIDN.values()) {
			// Accepts either spelling, so "30 mA" and "30mA" both give RcdIDN_30.
			if (val.sFlagDB[0].equals(sFlagDB) || val.sFlagDB[1].equals(sFlagDB)) {
				return val;
			}
		}
		return RcdIDN_OFF;
	}

	public static RcdIDN findRcdTypeVal(MeasurementSettingResult mResult) {
		MeasurementSettingResultItem measurementSettingResultItem = mResult.get(MeasurementSettingType.RCD_TYP_IDN);
		if (measurementSettingResultItem != null) {
			RcdIDN val = findRcdIDN(measurementSettingResultItem.getSecondaryResult());
			// A missing setting and an OFF value both yield the 30 mA default.
			return val.equals(RcdIDN_OFF) ? rcdIDN_default : val;
		}
		return rcdIDN_default;
	}
}
