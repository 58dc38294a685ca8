/*
 * Describes each RCD type a test can use: a flag string matched by findRcdType(profile, flag), a
 * display text that toString returns, whether the type may be used with a 1LT_with_RCD meter, the
 * appliance profiles it applies to, and its nominal currents. The findRcdType overloads turn a
 * stored object, a flag plus profile, or a measurement setting into a constant. They fall back to
 * RcdType_OFF on null, on a mismatch or on any exception. getListIDN filters the currents against
 * the meter type currently selected in SafetyTestApplication.
 */
package de.quavinex.bluetooth1st.enumerate;

import de.quavinex.bluetooth1st.activity.SafetyTestApplication;
import de.quavinex.bluetooth1st.list_items.MeasurementSettingResult;
import de.quavinex.bluetooth1st.list_items.MeasurementSettingResultItem;

import java.util.ArrayList;
import java.util.List;

public enum RcdType {
	/**
	 * OFF has a null profile array, so every lookup below returns OFF before it loops over
	 * profiles.
	 */
	RcdType_OFF("", true, null, new RcdIDN[]{RcdIDN.RcdIDN_OFF}),
	RcdType_A("A", "RCD A", true, new ApplianceProfileType[]{ApplianceProfileType.PROFILE_Verl, ApplianceProfileType.PROFILE_SKIakt},
			new RcdIDN[]{RcdIDN.RcdIDN_10, RcdIDN.RcdIDN_30, RcdIDN.RcdIDN_100, RcdIDN.RcdIDN_300, RcdIDN.RcdIDN_500}),
	RcdType_B("B", "RCD B", false, new ApplianceProfileType[]{ApplianceProfileType.PROFILE_Verl, ApplianceProfileType.PROFILE_SKIakt},
			new RcdIDN[]{RcdIDN.RcdIDN_6, RcdIDN.RcdIDN_10, RcdIDN.RcdIDN_30, RcdIDN.RcdIDN_100, RcdIDN.RcdIDN_300, RcdIDN.RcdIDN_500}),
	RcdType_PRCD("PRCD", true, new ApplianceProfileType[]{ApplianceProfileType.PROFILE_Verl},
			new RcdIDN[]{RcdIDN.RcdIDN_10, RcdIDN.RcdIDN_30}),
	RcdType_PRCDS("PRCD-S", true, new ApplianceProfileType[]{ApplianceProfileType.PROFILE_Verl},
			new RcdIDN[]{RcdIDN.RcdIDN_10, RcdIDN.RcdIDN_30}),
	RcdType_PRCDK("PRCD-K", true, new ApplianceProfileType[]{ApplianceProfileType.PROFILE_Verl},
			new RcdIDN[]{RcdIDN.RcdIDN_10, RcdIDN.RcdIDN_30}),

	/**
	 * Shares flag "A" with RcdType_A, so a flag lookup tells them apart only by profile. Flag "A"
	 * with PROFILE_Caravan passes over RcdType_A, whose profiles are Verl and SKIakt, and lands
	 * here.
	 */
	RcdType_A_Caravan("A", "RCD A", true, new ApplianceProfileType[]{ApplianceProfileType.PROFILE_Caravan},
			new RcdIDN[]{RcdIDN.RcdIDN_30});
	
	
	final String sFlagDB;
	final String sInfo;
	final boolean useFor_1LT_with_RCD;
	final RcdIDN[] listIDN;
	final ApplianceProfileType[] listProfiles;

	RcdType(String sFlagDB, String sInfo, boolean useFor_1LT_with_RCD, ApplianceProfileType[] listProfiles, RcdIDN[] listIDN){
		this.sFlagDB = sFlagDB;
		this.sInfo = sInfo;
		this.useFor_1LT_with_RCD = useFor_1LT_with_RCD;
		this.listIDN = listIDN;
		this.listProfiles = listProfiles;
	}

	/**
	 * With this constructor the flag string also serves as the display text.
	 */
	RcdType(String sFlagDB, boolean useFor_1LT_with_RCD, ApplianceProfileType[] listProfiles, RcdIDN[] listIDN){
		this.sFlagDB = sFlagDB;
		this.sInfo = sFlagDB;
		this.useFor_1LT_with_RCD = useFor_1LT_with_RCD;
		this.listIDN = listIDN;
		this.listProfiles = listProfiles;
	}

	public String toString(){
		return sInfo;
	}
	
	
	/**
	 * A null argument, or one that is not an RcdType, gives OFF; the failed cast is caught.
	 */
	public static RcdType findRcdType(Object o){
		try{
			if(o == null)
				return RcdType_OFF;
			return (RcdType)o;
		} catch(Exception e){
			return RcdType_OFF;
		}
	}

	/**
	 * Returns o only if its profiles include profileType and, when a 1LT_with_RCD meter is
	 * selected, the type is marked for that meter. For example, RcdType_B under such a meter
	 * yields OFF. A null o throws on equals, which is caught, so OFF is returned.
	 */
	public static RcdType findRcdType(ApplianceProfileType profileType, Object o){
		try{
			RcdType rcdType = (RcdType)o;
			if(rcdType.equals(RcdType_OFF))
				return rcdType;
			for(ApplianceProfileType pt : rcdType.listProfiles){
				if(pt.equals(profileType)) {
					if(SafetyTestApplication.isSelectedMeterType1LT_with_RCD() && !rcdType.useFor_1LT_with_RCD)
						continue;
					return rcdType;
				}
			}
			return RcdType_OFF;
		} catch(Exception e){
			return RcdType_OFF;
		}
	}
	
	/**
	 * Walks values() in declaration order and returns the first constant whose flag matches and
	 * whose profiles contain profileType. Unlike the object overload, this one ignores the
	 * selected meter type.
	 */
	public static RcdType findRcdType(ApplianceProfileType profileType, String flagDB){
		try{
			for(RcdType rcdType : values()) {
				if(rcdType.sFlagDB.equals(flagDB)) {
					if(rcdType.equals(RcdType_OFF))
						return rcdType;
					for(ApplianceProfileType pt : rcdType.listProfiles){
						if(pt.equals(profileType))
							return rcdType;
					}
				}
			}
			return RcdType_OFF;
		} catch(Exception e){
			return RcdType_OFF;
		}
	}
	
	
	/**
	 * A null setRes throws inside the try, so the method returns OFF.
	 */
	public static RcdType findRcdType(MeasurementSettingResult setRes){
		try{
			MeasurementSettingResultItem setResI = setRes.get(MeasurementSettingType.RCD_TYP_IDN);
			if(setResI != null)
				return findRcdType(setResI.getSingleResult());
			else
				return RcdType_OFF;
		} catch(Exception e){
			return RcdType_OFF;
		}
	}
	
	
	public String getFlagDB() {
		return sFlagDB;
	}

	public String getsInfo() {
		return sInfo;
	}

	public ApplianceProfileType[] getListProfiles() {
		return listProfiles;
	}

	/**
	 * A 1LT_with_RCD meter gets 30 mA only. Otherwise 6 mA is kept only for meters that use it,
	 * and the first value above 30 ends the loop unless the meter supports RCD500. That is why
	 * listIDN must be in ascending order. Example: RcdType_B on a meter with neither option gives
	 * 10 and 30.
	 */
	public RcdIDN[] getListIDN(){
		if(SafetyTestApplication.isSelectedMeterType1LT_with_RCD())
			return new RcdIDN[]{RcdIDN.RcdIDN_30};

		List<RcdIDN> listIDNnew = new ArrayList<RcdIDN>();
		for(RcdIDN idn : listIDN){
			if(idn.equals(RcdIDN.RcdIDN_6)){
				if(SafetyTestApplication.isSelectedMeterTypeUsing_RCD_6mA())
					listIDNnew.add(idn);
			} else {
				if(idn.iValue > 30 && !SafetyTestApplication.isSelectedMeterTypeUsingRCD500())
					break;
				else
					listIDNnew.add(idn);
			}
		}
		return listIDNnew.toArray(new RcdIDN[0]);
	}
	
}
