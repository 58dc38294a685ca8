/*
 * Holds one result line of a test as plain strings: the same procedure, customer, ID and test
 * numbers as TestResultHeaderData, plus result and step numbers, function name, picture, remark,
 * protocol, timing, four parameters, and the min, max, first, expected, result and OK values.
 * Every String setter runs its value through Util.StringFixTextLength with the limit that
 * TestResultItemDataSource.TextLimitByType returns for the matching column. setTestTime(double)
 * stores its formatted text without that step. Getters return fields as stored, except that
 * getProcedureStepNumber reapplies the limit and the four parameter getters turn null into an
 * empty string.
 */
package de.quavinex.bluetooth1st.db;

import de.quavinex.bluetooth1st.db.TestResultItemDataSource.columnType;
import de.quavinex.bluetooth1st.enumerate.ProcedureNameType;
import de.quavinex.bluetooth1st.util.Util;

import java.text.DecimalFormat;

public class TestResultItemData {
	/**
	 * Every other field starts as an empty string, so a new object holds no nulls.
	 */
	private String sProcedureName = ProcedureNameType.defaultType.sProcedureName;
	private String sCustomerNumber = "";
	private String sIDNumber = "";
	private String sTestNumber = "";
	private String sResultNumber = "";
	private String sProcedureStepNumber = "";
	private String sFunctionName = "";
	private String sPicture = "";
	private String sRemark = "";
	private String sProtocol = "";
	private String sWorstCase = "";
	/**
	 * Holds either caller text or the "#.#" rendering from setTestTime(double).
	 */
	private String sTestTime = "";
	private String sParameter1 = "";
	private String sParameter2 = "";
	private String sParameter3 = "";
	private String sParameter4 = "";
	/**
	 * These limits and values are kept as text; this class never parses or compares min, max,
	 * expected and result.
	 */
	private String sMin = "";
	private String sMax = "";
	private String sFirst = "";
	private String sExpected = "";
	private String sResult = "";
	private String sOK = "";

	//----------------------------------------------------------------------------
	public TestResultItemData() {
	}
	
	/**
	 * Copies all 22 fields; each is an immutable String, so the copy shares no mutable state with
	 * the source.
	 */
	public TestResultItemData(TestResultItemData data) {
		this.sProcedureName = data.sProcedureName;
		this.sCustomerNumber = data.sCustomerNumber;
		this.sIDNumber = data.sIDNumber;
		this.sTestNumber = data.sTestNumber;
		this.sResultNumber = data.sResultNumber;
		this.sProcedureStepNumber = data.sProcedureStepNumber;
		this.sFunctionName = data.sFunctionName;
		this.sPicture = data.sPicture;
		this.sRemark = data.sRemark;
		this.sProtocol = data.sProtocol;
		this.sWorstCase = data.sWorstCase;
		this.sTestTime = data.sTestTime;
		this.sParameter1 = data.sParameter1;
		this.sParameter2 = data.sParameter2;
		this.sParameter3 = data.sParameter3;
		this.sParameter4 = data.sParameter4;
		this.sMin = data.sMin;
		this.sMax = data.sMax;
		this.sFirst = data.sFirst;
		this.sExpected = data.sExpected;
		this.sResult = data.sResult;
		this.sOK = data.sOK;
	}

	
	//----------------------------------------------------------------------------
	public String getProcedureName() {
		return sProcedureName;
	}

	public void setProcedureName(String sProcedureName) {
		// The limit is looked up on each call from the column enum, so a changed limit in
		// TestResultItemDataSource takes effect without edits here.
		this.sProcedureName = Util.StringFixTextLength(sProcedureName, TestResultItemDataSource.TextLimitByType(columnType.ProcedureName));
	}

	//----------------------------------------------------------------------------
	public String getCustomerNumber() {
		return sCustomerNumber;
	}

	public void setCustomerNumber(String sCustomerNumber) {
		this.sCustomerNumber = Util.StringFixTextLength(sCustomerNumber, TestResultItemDataSource.TextLimitByType(columnType.CustomerNumber));
	}

	//----------------------------------------------------------------------------
	public String getIDNumber() {
		return sIDNumber;
	}

	public void setIDNumber(String sIDNumber) {
		this.sIDNumber = Util.StringFixTextLength(sIDNumber, TestResultItemDataSource.TextLimitByType(columnType.IDNumber));
	}

	//----------------------------------------------------------------------------
	public String getTestNumber() {
		return sTestNumber;
	}

	public void setTestNumber(String sTestNumber) {
		// Stored only as text; unlike TestResultHeaderData, this class has no int accessor for the
		// test number.
		this.sTestNumber = Util.StringFixTextLength(sTestNumber, TestResultItemDataSource.TextLimitByType(columnType.TestNumber));
	}

	//----------------------------------------------------------------------------
	public String getResultNumber() {
		return sResultNumber;
	}

	public void setResultNumber(String sResultNumber) {
		this.sResultNumber = Util.StringFixTextLength(sResultNumber, TestResultItemDataSource.TextLimitByType(columnType.ResultNumber));
	}

	//----------------------------------------------------------------------------
	public String getProcedureStepNumber() {
		String sOut = "";
		
		// Applies the column limit on read as well as on write; the field itself is not rewritten
		// here.
		sOut = Util.StringFixTextLength(this.sProcedureStepNumber, TestResultItemDataSource.TextLimitByType(columnType.ProcedureStepNumber));
		
		return sOut;
	}

	public void setProcedureStepNumber(String sProcedureStepNumber) {
		this.sProcedureStepNumber = Util.StringFixTextLength(sProcedureStepNumber, TestResultItemDataSource.TextLimitByType(columnType.ProcedureStepNumber));
	}

	//----------------------------------------------------------------------------
	public String getFunctionName() {
		return sFunctionName;
	}

	public void setFunctionName(String sFunctionName) {
		this.sFunctionName = Util.StringFixTextLength(sFunctionName, TestResultItemDataSource.TextLimitByType(columnType.FunctionName));
	}

	//----------------------------------------------------------------------------
	public String getPicture() {
		return sPicture;
	}

	public void setPicture(String sPicture) {
		this.sPicture = Util.StringFixTextLength(sPicture, TestResultItemDataSource.TextLimitByType(columnType.Picture));
	}

	//----------------------------------------------------------------------------
	public String getRemark() {
		return sRemark;
	}

	public void setRemark(String sRemark) {
		// Unlike the header's remark setters, this one neither trims nor handles a supervisor
		// block.
		this.sRemark = Util.StringFixTextLength(sRemark, TestResultItemDataSource.TextLimitByType(columnType.Remark));
	}

	//----------------------------------------------------------------------------
	public String getProtocol() {
		return sProtocol;
	}

	public void setProtocol(String sProtocol) {
		this.sProtocol = Util.StringFixTextLength(sProtocol, TestResultItemDataSource.TextLimitByType(columnType.Protocol));
	}

	//----------------------------------------------------------------------------
	public String getWorstCase() {
		return sWorstCase;
	}

	public void setWorstCase(String sWorstCase) {
		this.sWorstCase = Util.StringFixTextLength(sWorstCase, TestResultItemDataSource.TextLimitByType(columnType.WorstCase));
	}

	//----------------------------------------------------------------------------
	public String getTestTime() {
		return sTestTime;
	}

	public void setTestTime(String sTestTime) {
		// The String form is limited like the other columns; the double overload below is not.
		this.sTestTime = Util.StringFixTextLength(sTestTime, TestResultItemDataSource.TextLimitByType(columnType.TestTime));
	}
	
	public void setTestTime(double dTestTime) {
		String sOut = "";
		
		// The "#.#" pattern gives at most one fraction digit and no trailing zero, with
		// DecimalFormat's default HALF_EVEN rounding: 12.34 becomes "12.3" and 5.0 becomes "5".
		// The separator follows the default locale, so a German locale yields "12,3".
		sOut = new DecimalFormat("#.#").format(dTestTime);
		this.sTestTime = sOut;
	}
	
	//----------------------------------------------------------------------------
	public String getParameter1() {
		// A null field reads back as an empty string; only the four parameter getters do this.
		return (sParameter1 == null) ? "" : sParameter1;
	}

	public void setParameter1(String sParameter1) {
		this.sParameter1 = Util.StringFixTextLength(sParameter1, TestResultItemDataSource.TextLimitByType(columnType.Parameter1));
	}

	//----------------------------------------------------------------------------
	public String getParameter2() {
		return (sParameter2 == null) ? "" : sParameter2;
	}

	public void setParameter2(String sParameter2) {
		this.sParameter2 = Util.StringFixTextLength(sParameter2, TestResultItemDataSource.TextLimitByType(columnType.Parameter2));
	}

	//----------------------------------------------------------------------------
	public String getParameter3() {
		return (sParameter3 == null) ? "" : sParameter3;
	}

	public void setParameter3(String sParameter3) {
		this.sParameter3 = Util.StringFixTextLength(sParameter3, TestResultItemDataSource.TextLimitByType(columnType.Parameter3));
	}

	//----------------------------------------------------------------------------
	public String getParameter4() {
		return (sParameter4 == null) ? "" : sParameter4;
	}

	public void setParameter4(String sParameter4) {
		this.sParameter4 = Util.StringFixTextLength(sParameter4, TestResultItemDataSource.TextLimitByType(columnType.Parameter4));
	}

	
	//----------------------------------------------------------------------------
	public String getMin() {
		return sMin;
	}

	public void setMin(String sMin) {
		this.sMin = Util.StringFixTextLength(sMin, TestResultItemDataSource.TextLimitByType(columnType.Min));
	}

	//----------------------------------------------------------------------------
	public String getMax() {
		return sMax;
	}

	public void setMax(String sMax) {
		this.sMax = Util.StringFixTextLength(sMax, TestResultItemDataSource.TextLimitByType(columnType.Max));
	}

	//----------------------------------------------------------------------------
	public String getFirst() {
		return sFirst;
	}

	public void setFirst(String sFirst) {
		this.sFirst = Util.StringFixTextLength(sFirst, TestResultItemDataSource.TextLimitByType(columnType.First));
	}

	//----------------------------------------------------------------------------
	public String getExpected() {
		return sExpected;
	}

	public void setExpected(String sExpected) {
		this.sExpected = Util.StringFixTextLength(sExpected, TestResultItemDataSource.TextLimitByType(columnType.Expected));
	}

	//----------------------------------------------------------------------------
	public String getResult() {
		return sResult;
	}

	public void setResult(String sResult) {
		this.sResult = Util.StringFixTextLength(sResult, TestResultItemDataSource.TextLimitByType(columnType.Result));
	}

	//----------------------------------------------------------------------------
	public String getOK() {
		return sOK;
	}

	public void setOK(String sOK) {
		this.sOK = Util.StringFixTextLength(sOK, TestResultItemDataSource.TextLimitByType(columnType.OK));
	}

	//----------------------------------------------------------------------------
}
