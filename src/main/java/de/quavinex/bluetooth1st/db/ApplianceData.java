/*
 * Holds one appliance's test record as the database layer handles it: identification, cable and
 * test settings, last and next test dates, and the test result, mostly kept as strings. Most
 * string setters pass their value through StringFixTextLength with the limit that
 * ApplianceDataSource.TextLimitByType returns for the matching column. Dates are kept as
 * java.util.Date and turned into text only on read, via formatDateTime and a caller-chosen mode.
 * updateTestResult takes the result, date and number from a TestResultHeaderData, derives the next
 * test date from the test interval, and stamps the record with the current time. The EUP group id
 * has no field here; it is read and written through SafetyTestApplication's settings flags under
 * the key "EUP:".
 */
package de.quavinex.bluetooth1st.db;

import static de.quavinex.bluetooth1st.adapter.ApplianceSettingsListAdapter.diameterList;
import static de.quavinex.bluetooth1st.adapter.ApplianceSettingsListAdapter.getHeatingListStrDB;
import static de.quavinex.bluetooth1st.adapter.ApplianceSettingsListAdapter.lengthList;
import static de.quavinex.bluetooth1st.db.ApplianceDataSource.TextLimitByType;
import static de.quavinex.bluetooth1st.util.Util.StringFixTextLength;
import static de.quavinex.bluetooth1st.util.Util.formatDateTime;
import static de.quavinex.bluetooth1st.util.Util.getIntFromString;
import static de.quavinex.bluetooth1st.util.Util.intFromString;

import android.content.Context;

import de.quavinex.bluetooth1st.activity.SafetyTestApplication;
import de.quavinex.bluetooth1st.db.ApplianceDataSource.columnType;
import de.quavinex.bluetooth1st.enumerate.AnwTeileType;
import de.quavinex.bluetooth1st.enumerate.ProcedureNameType;
import de.quavinex.bluetooth1st.enumerate.RpeModeType;
import de.quavinex.bluetooth1st.enumerate.SelvPelvType;
import de.quavinex.bluetooth1st.util.Util;
import de.quavinex.bluetooth1st.util.Util.FormatDateTimeMode;

/**
 * A new instance starts with the defaults below. The copy constructor starts from those defaults
 * and then overwrites them from the source.
 */
public class ApplianceData {

	/**
	 * Starts at ProcedureNameType.defaultType and is never null unless a caller passes null to the
	 * setter.
	 */
	private ProcedureNameType tProcedureNameType = ProcedureNameType.defaultType;

	private String sCustomerNumber = "";
	private String sIDNumber = "";
	private String sLocation = "";
	private String sDeviceDescription = "";
	private String sManufacturer = "";
	private String sType = "";

	private String sSubStandard = "";
	private String sFactoryNumber = "";
	private String sUser1 = "";
	private String sUser2 = "";
	private String sUser3 = "";
	private String sRemark = "";
	/**
	 * Test interval in months, kept as text. updateTestResult adds it with Calendar.MONTH. "12"
	 * matches the fallback used by getTestInterval_as_Int and setTestInterval(String).
	 */
	private String sTestInterval = "12";
	private String sProtocolForm = "";
	/**
	 * These defaults are read from ApplianceSettingsListAdapter's static lists each time an
	 * instance is created: the first length entry, the third diameter entry (index 2) and the
	 * first heating entry. The lists must hold that many entries, or construction throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private String sCableLength = lengthList[0];
	private String sCableCrossection = diameterList[2];
	private String sHeatingPower = getHeatingListStrDB()[0];
	private String sPower = "";
	private String sOCVoltage = "";
	/**
	 * Flag defaults come from the enum constants' sFlagDB values, so they have the same form as
	 * the other flag values these fields hold.
	 */
	private String sAppliedParts = AnwTeileType.ANW_TEILE_NONE.sFlagDB;
	private String sRcdType = "";
	private String sRcdIDN = "";
	private String sIsolatedParts = "X";
	private String sPEParts = "X";
	private String sPETest = RpeModeType.RPE_ON.sFlagDB;
	private String sInsulationTest = "X";
	private String sCurrentClamp = "";
	/**
	 * All three dates stay null until set. The formatting getters then hand null straight to
	 * formatDateTime.
	 */
	private java.util.Date dLastTest = null;
	private String sTestResult = "";
	private java.util.Date dNextTest = null;
	private String sHyperlink = "";
	/**
	 * Status and test number both start as "0", not as an empty string.
	 */
	private String sStatus = "0";
	private String sRemark2 = "";
	private String sTestNumber = "0";
	private java.util.Date dTimestamp = null;
	private String sPRCDS = "";
	private String sELV = SelvPelvType.SELV_PELV_OFF.sFlagDB;
	private String sELVTest = "";
	private String sOvervoltage = "";
	private String sPictures = "";
	private String sWiring = "";
	
	/**
	 * Not part of copy() and not limited by any column length; only its own getter and setter
	 * touch it.
	 */
	private String sProcedureNameTypeChangedFrom = "";
	
	public ApplianceData() {
		
	}
	
	/**
	 * Copies every field that copy() handles. A null source leaves the new instance with its
	 * defaults.
	 */
	public ApplianceData(ApplianceData _tCopyFrom) {
		copy(_tCopyFrom);
	}
	
	/**
	 * Assigns the fields directly instead of calling the setters, so the column limits and
	 * clamping are not applied again. The Date fields end up referring to the same objects as the
	 * source, so mutating one record's Date changes the other's too. sProcedureNameTypeChangedFrom
	 * is not among the copied fields and keeps this instance's value. A null source changes
	 * nothing.
	 */
	public void copy(ApplianceData _tCopyFrom) {
		
		if (_tCopyFrom != null) {

			tProcedureNameType = _tCopyFrom.tProcedureNameType;
			sCustomerNumber = _tCopyFrom.sCustomerNumber;
			sIDNumber = _tCopyFrom.sIDNumber;
			sLocation = _tCopyFrom.sLocation;
			sDeviceDescription = _tCopyFrom.sDeviceDescription;
			sManufacturer = _tCopyFrom.sManufacturer;
			sType = _tCopyFrom.sType;

			sSubStandard = _tCopyFrom.sSubStandard;
			sFactoryNumber = _tCopyFrom.sFactoryNumber;
			sUser1 = _tCopyFrom.sUser1;
			sUser2 = _tCopyFrom.sUser2;
			sUser3 = _tCopyFrom.sUser3;
			sRemark = _tCopyFrom.sRemark;
			sTestInterval = _tCopyFrom.sTestInterval;
			sProtocolForm = _tCopyFrom.sProtocolForm;
			sCableLength = _tCopyFrom.sCableLength;
			sCableCrossection = _tCopyFrom.sCableCrossection;
			sHeatingPower = _tCopyFrom.sHeatingPower;
			sPower = _tCopyFrom.sPower;
			sOCVoltage = _tCopyFrom.sOCVoltage;
			sAppliedParts = _tCopyFrom.sAppliedParts;
			sRcdType = _tCopyFrom.sRcdType;
			sRcdIDN = _tCopyFrom.sRcdIDN;
			sIsolatedParts = _tCopyFrom.sIsolatedParts;
			sPEParts = _tCopyFrom.sPEParts;
			sPETest = _tCopyFrom.sPETest;
			sInsulationTest = _tCopyFrom.sInsulationTest;
			sCurrentClamp = _tCopyFrom.sCurrentClamp;
			dLastTest = _tCopyFrom.dLastTest;
			sTestResult = _tCopyFrom.sTestResult;
			dNextTest = _tCopyFrom.dNextTest;
			sHyperlink = _tCopyFrom.sHyperlink;
			sStatus = _tCopyFrom.sStatus;
			sRemark2 = _tCopyFrom.sRemark2;
			sTestNumber = _tCopyFrom.sTestNumber;
			dTimestamp = _tCopyFrom.dTimestamp;
			sPRCDS = _tCopyFrom.sPRCDS;
			sELV = _tCopyFrom.sELV;
			sELVTest = _tCopyFrom.sELVTest;
			sOvervoltage = _tCopyFrom.sOvervoltage;
			sPictures = _tCopyFrom.sPictures;
			sWiring = _tCopyFrom.sWiring;
		}
	}
	
	public ProcedureNameType getProcedureNameType() {
		return tProcedureNameType;
	}

	public void setProcedureNameType(ProcedureNameType _tProcedureNameType) {
		tProcedureNameType = _tProcedureNameType;
	}

	public String getCustomerNumber() {
		return sCustomerNumber;
	}

	/**
	 * The value goes through StringFixTextLength with the limit TextLimitByType returns for the
	 * CustomerNumber column. The other string setters that pass a columnType follow the same
	 * pattern with their own column.
	 */
	public void setCustomerNumber(String _sCustomerNumber) {
		this.sCustomerNumber = StringFixTextLength(_sCustomerNumber, TextLimitByType(columnType.CustomerNumber));
	}

	public String getIDNumber() {
		return sIDNumber;
	}

	public void setIDNumber(String _sIDNumber) {
		this.sIDNumber = StringFixTextLength(_sIDNumber, TextLimitByType(columnType.IDNumber));
	}

	public String getLocation() {
		return sLocation;
	}

	public void setLocation(String _sLocation) {
		this.sLocation = StringFixTextLength(_sLocation, TextLimitByType(columnType.Location));
	}

	public String getDeviceDescription() {
		return sDeviceDescription;
	}

	public void setDeviceDescription(String _sDeviceDescription) {
		this.sDeviceDescription = StringFixTextLength(_sDeviceDescription, TextLimitByType(columnType.DeviceDescription));
	}

	public String getManufacturer() {
		return sManufacturer;
	}

	public void setManufacturer(String _sManufacturer) {
		this.sManufacturer = StringFixTextLength(_sManufacturer, TextLimitByType(columnType.Manufacturer));
	}

	public String getType() {
		return sType;
	}

	public void setType(String _sType) {
		this.sType = StringFixTextLength(_sType, TextLimitByType(columnType.Type));
	}

	public String getSubStandard() {
		return sSubStandard;
	}

	public void setSubStandard(String _sSubStandard) {
		this.sSubStandard = StringFixTextLength(_sSubStandard, TextLimitByType(columnType.SubStandard));
	}

	public String getFactoryNumber() {
		return sFactoryNumber;
	}

	public void setFactoryNumber(String _sFactoryNumber) {
		this.sFactoryNumber = StringFixTextLength(_sFactoryNumber, TextLimitByType(columnType.FactoryNumber));
	}

	public String getUser1() {
		return sUser1;
	}

	public void setUser1(String _sUser1) {
		this.sUser1 = StringFixTextLength(_sUser1, TextLimitByType(columnType.User1));
	}

	public String getUser2() {
		return sUser2;
	}

	public void setUser2(String _sUser2) {
		this.sUser2 = StringFixTextLength(_sUser2, TextLimitByType(columnType.User2));
	}

	public String getUser3() {
		return sUser3;
	}

	public void setUser3(String _sUser3) {
		this.sUser3 = StringFixTextLength(_sUser3, TextLimitByType(columnType.User3));
	}

	public String getRemark() {
		return sRemark;
	}

	public void setRemark(String _sRemark) {
		this.sRemark = StringFixTextLength(_sRemark, TextLimitByType(columnType.Remark));
	}

	public String getTestInterval() {
		return sTestInterval;
	}

	/**
	 * Parses the stored text with 12 as the fallback value. updateTestResult uses the result as
	 * the number of months to add.
	 */
	public int getTestInterval_as_Int() {
		return getIntFromString(sTestInterval, false, 12);
	}
	
	/**
	 * Runs the text through intFromString with 12, 0 and 60 as arguments and stores
	 * Integer.toString of the result. The field therefore always holds a plain decimal number,
	 * whatever was passed in.
	 */
	public void setTestInterval(String _sTestInterval) {
		this.sTestInterval = Integer.toString(intFromString(_sTestInterval, 12, 0, 60));
	}
	
	/**
	 * Clamps to 1..60 before storing: 0 becomes "1", 75 becomes "60", and 24 stays "24".
	 */
	public void setTestInterval(int _iTestInterval) {
		if (_iTestInterval < 1)
			_iTestInterval = 1;
		else
		if (_iTestInterval > 60)
			_iTestInterval = 60;
		this.sTestInterval = Integer.toString(_iTestInterval);
	}
	
	
	public String getProtocolForm() {
		return sProtocolForm;
	}

	public void setProtocolForm(String _sProtocolForm) {
		this.sProtocolForm = StringFixTextLength(_sProtocolForm, TextLimitByType(columnType.ProtocolForm));
	}

	public String getCableLength() {
		return sCableLength;
	}

	public void setCableLength(String _sCableLength) {
		this.sCableLength = StringFixTextLength(_sCableLength, TextLimitByType(columnType.CableLength));
	}

	public String getCableCrossection() {
		return sCableCrossection;
	}

	public void setCableCrossection(String _sCableCrossection) {
		this.sCableCrossection = StringFixTextLength(_sCableCrossection, TextLimitByType(columnType.CableCrossection));
	}

	public String getHeatingPower() {
		return sHeatingPower;
	}

	public void setHeatingPower(String _sHeatingPower) {
		this.sHeatingPower = StringFixTextLength(_sHeatingPower, TextLimitByType(columnType.HeatingPower));
	}

	public String getPower() {
		return sPower;
	}

	public void setPower(String _sPower) {
		this.sPower = StringFixTextLength(_sPower, TextLimitByType(columnType.Power));
	}

	public String getOCVoltage() {
		return sOCVoltage;
	}

	public int getOCVoltage_as_Int() {
		return getIntFromString(sOCVoltage, false, -1);
	}
	
	/**
	 * The argument must not be null, because trim() is called on it. Upper-casing lets a
	 * lower-case unit such as "24v" be handled the same way as "24V".
	 */
	public void setOCVoltage(String _sOCVoltage) {
		
		_sOCVoltage = _sOCVoltage.trim().toUpperCase();
		
		// A bare unit with no number clears the value, just like empty input.
		if (_sOCVoltage.equals("V")) {
			sOCVoltage = "";
		}
		else
		if (_sOCVoltage.isEmpty()) {
			sOCVoltage = "";
		}
		else {
			
			final String sEndWithV = "V";
			
			// Removes the trailing "V" and trims again, so "24 V" becomes "24" before parsing.
			if (_sOCVoltage.endsWith(sEndWithV))
				_sOCVoltage = _sOCVoltage.substring(0, _sOCVoltage.length() - sEndWithV.length()).trim();
			
			// 0 is the fallback passed to getIntFromString. The int overload below then does the
			// range handling, so "5V" becomes 5 and is stored as "10 V".
			int iValue = getIntFromString(_sOCVoltage, false, 0);
			
			this.setOCVoltage(iValue);
		}
	}
	
	/**
	 * Negative values clear the field. 0 is kept as "0 V", 1 to 9 are raised to 10, and values
	 * above 113 are capped at 113. Examples: 5 gives "10 V", 230 gives "113 V", 0 gives "0 V", and
	 * -1 gives "".
	 */
	public void setOCVoltage(int _iValue) {
		
		if (_iValue < 0) {
			sOCVoltage = "";
		}
		else {
			if ((_iValue != 0) && (_iValue < 10)) {
				_iValue = 10;
			}
			else
			if (_iValue > 113) {
				_iValue = 113;
			}
			
			// Stored with the " V" suffix, so getOCVoltage returns text such as "24 V" rather than
			// a bare number.
			sOCVoltage = Integer.toString(_iValue) + " V";
		}
	}
	
	public String getAppliedParts() {
		return sAppliedParts;
	}

	public void setAppliedParts(String _sAppliedParts) {
		this.sAppliedParts = StringFixTextLength(_sAppliedParts, TextLimitByType(columnType.AppliedParts));
	}

	public String getRcdType() {
		return sRcdType;
	}

	public void setRcdType(String _sRcdType) {
		this.sRcdType = StringFixTextLength(_sRcdType, TextLimitByType(columnType.RCDType));
	}

	public String getRcdIDN() {
		return sRcdIDN;
	}

	public void setRcdIDN(String _sRcdIDN) {
		this.sRcdIDN = StringFixTextLength(_sRcdIDN, TextLimitByType(columnType.RCDIDN));
	}

	public String getIsolatedParts() {
		return sIsolatedParts;
	}

	public void setIsolatedParts(String _sIsolatedParts) {
		this.sIsolatedParts = StringFixTextLength(_sIsolatedParts, TextLimitByType(columnType.IsolatedParts));
	}

	public String getPEParts() {
		return sPEParts;
	}

	public void setPEParts(String _sPEParts) {
		this.sPEParts = StringFixTextLength(_sPEParts, TextLimitByType(columnType.PEParts));
	}

	public String getPETest() {
		return sPETest;
	}

	public void setPETest(String _sPETest) {
		this.sPETest = StringFixTextLength(_sPETest, TextLimitByType(columnType.PETest));
	}

	public String getInsulationTest() {
		return sInsulationTest;
	}

	public void setInsulationTest(String _sInsulationTest) {
		this.sInsulationTest = StringFixTextLength(_sInsulationTest, TextLimitByType(columnType.InsulationTest));
	}

	public String getCurrentClamp() {
		return sCurrentClamp;
	}

	public void setCurrentClamp(String _sCurrentClamp) {
		this.sCurrentClamp = StringFixTextLength(_sCurrentClamp, TextLimitByType(columnType.CurrentClamp));
	}

	/**
	 * Formats the stored date according to the given mode. The stored Date itself is not changed.
	 */
	public String getLastTest(FormatDateTimeMode _eMode) {
		return formatDateTime(dLastTest, _eMode);
	}
	
	/**
	 * Returns the stored Date reference itself, so changing that object changes this record.
	 */
	public java.util.Date getLastTestAsDate() {
		return this.dLastTest;
	}
	
	public void setLastTest(java.util.Date dLastTest) {
		this.dLastTest = dLastTest;
	}

	public String getTestResult() {
		return sTestResult;
	}

	public void setTestResult(String _sTestResult) {
		this.sTestResult = StringFixTextLength(_sTestResult, TextLimitByType(columnType.TestResult));
	}

	public String getNextTest(FormatDateTimeMode _eMode) {
		return formatDateTime(dNextTest, _eMode);
	}
	
	public java.util.Date getNextTestAsDate() {
		return this.dNextTest;
	}
	
	public void setNextTest(java.util.Date dNextTest) {
		this.dNextTest = dNextTest;
	}

	public String getHyperlink() {
		return sHyperlink;
	}

	public void setHyperlink(String _sHyperlink) {
		this.sHyperlink = StringFixTextLength(_sHyperlink, TextLimitByType(columnType.Hyperlink));
	}

	public String getStatus() {
		return sStatus;
	}

	/**
	 * Unlike the other parsers here, this passes true as the flag argument, with 0 as the
	 * fallback.
	 */
	public int getStatus_as_Int() {
		return getIntFromString(sStatus, true, 0);
	}
	
	public void setStatus(String _sStatus) {
		this.sStatus = StringFixTextLength(_sStatus, TextLimitByType(columnType.Status));
	}
	
	/**
	 * Stores the decimal text of the number directly, without the Status column limit that the
	 * String overload applies.
	 */
	public void setStatus(int _iStatus) {
		this.sStatus = Integer.toString(_iStatus);
	}
	
	public String getRemark2() {
		return sRemark2;
	}

	public void setRemark2(String _sRemark2) {
		this.sRemark2 = StringFixTextLength(_sRemark2, TextLimitByType(columnType.Remark2));
	}

	public String getTestNumber() {
		return sTestNumber;
	}

	public void setTestNumber(String _sTestNumber) {
		this.sTestNumber = StringFixTextLength(_sTestNumber, TextLimitByType(columnType.TestNumber));
	}

	/**
	 * There is no matching Date getter. The timestamp can only be read back as formatted text.
	 */
	public String getTimestamp(FormatDateTimeMode _eMode) {
		return formatDateTime(dTimestamp, _eMode);
	}

	public void setTimestamp(java.util.Date _dTimestamp) {
		this.dTimestamp = _dTimestamp;
	}

	public String getPRCDS() {
		return sPRCDS;
	}

	public void setPRCDS(String _sPRCDS) {
		this.sPRCDS = StringFixTextLength(_sPRCDS, TextLimitByType(columnType.PRCDS));
	}

	public String getELV() {
		return sELV;
	}

	public void setELV(String _sELV) {
		this.sELV = StringFixTextLength(_sELV, TextLimitByType(columnType.ELV));
	}

	public String getELVTest() {
		return sELVTest;
	}

	public void setELVTest(String _sELVTest) {
		this.sELVTest = StringFixTextLength(_sELVTest, TextLimitByType(columnType.ELVTest));
	}

	public String getOvervoltage() {
		return sOvervoltage;
	}

	public void setOvervoltage(String _sOvervoltage) {
		this.sOvervoltage = StringFixTextLength(_sOvervoltage, TextLimitByType(columnType.Overvoltage));
	}

	public String getPictures() {
		return sPictures;
	}

	public void setPictures(String _sPictures) {
		this.sPictures = StringFixTextLength(_sPictures, TextLimitByType(columnType.Pictures));
	}

	public String getWiring() {
		return sWiring;
	}

	public void setWiring(String _sWiring) {
		this.sWiring = StringFixTextLength(_sWiring, TextLimitByType(columnType.Wiring));
	}

	/**
	 * Brings the record in line with a test result header, or clears the result-related fields
	 * when the header is null. In both cases the timestamp is set to the current time at the end.
	 */
	public void updateTestResult(Context _context, TestResultHeaderData _TestResultHeaderData) {
		
		// With no header, the result, both dates and the test number are all cleared. Test number
		// becomes "" here, not its "0" default.
		if (_TestResultHeaderData == null) {
			setTestResult("");
			setLastTest(null);
			setNextTest(null);
			setTestNumber("");
		}
		else {
			
			setTestResult(_TestResultHeaderData.getTestResult());
			setLastTest(_TestResultHeaderData.getTestDate_as_Date());
			
			// Cleared first, so the next test date stays null unless the result is "OK" and the
			// interval is positive.
			setNextTest(null);
			
			// The comparison is exact and case-sensitive, so only the text "OK" schedules a next
			// test.
			if (_TestResultHeaderData.getTestResult().equals("OK")) {
				
				int iMonths = getTestInterval_as_Int();
				
				if (iMonths > 0) {
					
					java.util.Date testDate = _TestResultHeaderData.getTestDate_as_Date();
					
					java.util.Calendar cal = java.util.Calendar.getInstance();
					cal.setTime(testDate);
					// Calendar adds whole months in the default time zone and clamps the day to
					// the target month's length. A test on 31 January with interval 1 gives the
					// last day of February; with interval 12 it gives 31 January of the next year.
					cal.add(java.util.Calendar.MONTH, iMonths);
					
					setNextTest(cal.getTime());
					
				}
				
			}
			
			// The header's test number replaces the stored one on every non-null update, whatever
			// the result.
			setTestNumber(_TestResultHeaderData.getTestNumber());
			
		}
		
		// Runs on both branches, so any call to updateTestResult marks the record as changed now.
		setTimestamp(Util.getDateNow(true));
	}
	
	/**
	 * Static, so callers can ask which column (Remark2) relates to the EUP group id without having
	 * an instance.
	 */
	public static ApplianceDataSource.columnType getEupDevGroupSelTypeIdColumnType() {
		return ApplianceDataSource.columnType.Remark2;
	}
	
	public String getEupGroupSelTypeId() {
		// Reads the "EUP:" flag for this record, with false as the last argument. A missing flag
		// (null) is turned into "" so callers always get a string.
		String ret = SafetyTestApplication.getSettings_DB_flag(this, "EUP:", false);
		
		if (ret == null)
			ret = "";
		
		return ret;
	}
	
	public void setEupDevGroupSelTypeId(String _EupDevGroupSelTypeId) {
		// Writes the value under the "EUP:" key through SafetyTestApplication for this record. No
		// length limit is applied here.
		SafetyTestApplication.addSettings_DB_flag(this, "EUP:", _EupDevGroupSelTypeId);
	}
	
	public String getProcedureNameTypeChangedFrom() {
		return sProcedureNameTypeChangedFrom;
	}

	/**
	 * Plain assignment: no length limit and no null check.
	 */
	public void setProcedureNameTypeChangedFrom(String sProcedureNameTypeChangedFrom) {
		this.sProcedureNameTypeChangedFrom = sProcedureNameTypeChangedFrom;
	}

}
