package de.quavinex.bluetooth1st.db;

import de.quavinex.bluetooth1st.db.TestResultHeaderDataSource.columnType;
import de.quavinex.bluetooth1st.enumerate.ProcedureNameType;
import de.quavinex.bluetooth1st.util.Util;

import java.util.Date;

public class TestResultHeaderData {
	/**
	 * The procedure name starts from ProcedureNameType.defaultType and the other strings start
	 * empty, so on a fresh object the remark and tester parsing below works on empty text, not
	 * null.
	 */
	private String sProcedureName = ProcedureNameType.defaultType.sProcedureName;
	private String sCustomerNumber = "";
	private String sIDNumber = "";
	private String sTestNumber = "";
	private String sOrderNumber = "";
	private String sRemark = "";
	private Date dTestDate = null;
	private String sTestResult = "";
	/**
	 * Raw text as passed to setTestingPerson; getTestingPerson and getSupervisor split it at the
	 * first '/' only when they read it.
	 */
	private String sTestingPerson = "";
	private String sSecutestIDString = "";
	private String sSoftwareVersion = "";
	private String sSecutestSoftwareVersion = "";
	private String sTesterSerialNumber = "";
	private String sLineVoltage = "";
	private String sProtocol = "";
	private Date dTimestamp = null;
	private String sPictures = "";
	/**
	 * Changed only through setIsSaved or the copy constructor; no other setter resets it.
	 */
	private boolean isSaved = false;
	
	//----------------------------------------------------------------------------
	public TestResultHeaderData() {
	}
	
	/**
	 * Strings cannot change after creation, but the two Date fields are shared references, so
	 * mutating the Date returned by getTestDate_as_Date on one object shows in the other.
	 */
	public TestResultHeaderData(TestResultHeaderData data) {
		this.sProcedureName = data.sProcedureName;
		this.sCustomerNumber = data.sCustomerNumber;
		this.sIDNumber = data.sIDNumber;
		this.sTestNumber = data.sTestNumber;
		this.sOrderNumber = data.sOrderNumber;
		this.sRemark = data.sRemark;
		this.dTestDate = data.dTestDate;
		this.sTestResult = data.sTestResult;
		this.sTestingPerson = data.sTestingPerson;
		this.sSecutestIDString = data.sSecutestIDString;
		this.sSoftwareVersion = data.sSoftwareVersion;
		this.sSecutestSoftwareVersion = data.sSecutestSoftwareVersion;
		this.sTesterSerialNumber = data.sTesterSerialNumber;
		this.sLineVoltage = data.sLineVoltage;
		this.sProtocol = data.sProtocol;
		this.dTimestamp = data.dTimestamp;
		this.sPictures = data.sPictures;
		this.isSaved = data.isSaved;
	}
	
	//----------------------------------------------------------------------------
	public String getProcedureName() {
		return sProcedureName;
	}

	public void setProcedureName(String sProcedureName) {
		this.sProcedureName = Util.StringFixTextLength(sProcedureName, TestResultHeaderDataSource.TextLimitByType(columnType.ProcedureName));
	}

	//----------------------------------------------------------------------------
	public String getCustomerNumber() {
		return sCustomerNumber;
	}

	public void setCustomerNumber(String sCustomerNumber) {
		this.sCustomerNumber = Util.StringFixTextLength(sCustomerNumber, TestResultHeaderDataSource.TextLimitByType(columnType.CustomerNumber));
	}

	//----------------------------------------------------------------------------
	public String getIDNumber() {
		return sIDNumber;
	}

	public void setIDNumber(String sIDNumber) {
		this.sIDNumber = Util.StringFixTextLength(sIDNumber, TestResultHeaderDataSource.TextLimitByType(columnType.IDNumber));
	}

	//----------------------------------------------------------------------------
	public String getTestNumber() {
		return sTestNumber;
	}

	public int getTestNumberAsInt() {
		int intOut = 0;
		
		// Parses the stored text on every call; sTestNumber itself stays a string.
		intOut = Util.getIntFromString(sTestNumber, false, 0);
		
		return intOut;
	}

	public void setTestNumber(String sTestNumber) {
		this.sTestNumber = Util.StringFixTextLength(sTestNumber, TestResultHeaderDataSource.TextLimitByType(columnType.TestNumber));
	}

	//----------------------------------------------------------------------------
	public String getOrderNumber() {
		return sOrderNumber;
	}

	public void setOrderNumber(String sOrderNumber) {
		this.sOrderNumber = Util.StringFixTextLength(sOrderNumber, TestResultHeaderDataSource.TextLimitByType(columnType.OrderNumber));
	}

	//----------------------------------------------------------------------------
	public String getRemarkWholeContents() {
		return sRemark;
	}

	public void setRemarkWholeContents(String sRemark) {
		// Replaces the whole remark, including any supervisor block; the argument must not be null
		// because trim is called on it directly.
		this.sRemark = Util.StringFixTextLength(sRemark.trim(), TestResultHeaderDataSource.TextLimitByType(columnType.Remark));
	}

	public String getRemarkComment() {
		String sOut = "";
		String sToken = "/*S=";
		
		int i = sRemark.indexOf(sToken);
		
		if (i < 0) {
			sOut = sRemark.trim();
		} else {
			// i + 1 - 1 equals i, so the marker itself is excluded.
			sOut = sRemark.substring(0, i + 1 - 1).trim();
		}
		
		return sOut;
	}

	public void setRemarkComment(String sComment) {
		String sSupervisor = "";
		String sToken = "/*S=";
		
		int i = sRemark.indexOf(sToken);
		
		if (i < 0) {
			this.sRemark = Util.StringFixTextLength(sComment.trim(), TestResultHeaderDataSource.TextLimitByType(columnType.Remark));
		} else {
			sSupervisor = sRemark.substring(i);
			this.sRemark = sComment.trim() + sSupervisor;
			// The column limit applies to comment and block together, not to the comment alone.
			this.sRemark = Util.StringFixTextLength(sRemark, TestResultHeaderDataSource.TextLimitByType(columnType.Remark));
		}
	}

	public void setRemarkSupervisor(String sValue) {
		String sSupervisor = "";
		
		// sValue must not be null; trim runs before any check.
		sValue = sValue.trim();
		
		if (sValue.isEmpty()) {
			sSupervisor = "";
		} else {
			sSupervisor = "/*S=" + sValue + "*/";
		}
		
		int i = sRemark.indexOf("/*S=");
		
		if (i < 0) {
			this.sRemark = this.sRemark + sSupervisor;
		} else {
			this.sRemark = sRemark.substring(0, i) + sSupervisor;
		}
		this.sRemark = Util.StringFixTextLength(sRemark, TestResultHeaderDataSource.TextLimitByType(columnType.Remark));
	}

	/**
	 * Checks sTestingPerson first: "abc / def" gives "def". A missing '/', a '/' at index 0, or
	 * blank text after it falls back to the remark block.
	 */
	public String getSupervisor() {
		String sSupervisor = "";
		
		int i = this.sTestingPerson.indexOf("/");
		if ( 0 < i ) {
			// separator found AND is not first character
			sSupervisor = sTestingPerson.substring(i+1).trim();
		} else {
			// no separator found OR is first character (special case: supervisor seems to be stored in Remark!)
			sSupervisor = "";
		}
		
		if (sSupervisor.isEmpty()) {
			int iStart = sRemark.indexOf("/*S=");
			int iEnd = sRemark.indexOf("*/");
			
			if (iStart < 0) {
				// no supervisor at all
				return "";
			} else {
				// Supervisor found in Remark
				if (iEnd > iStart) {
					// complete pattern found
					sSupervisor = sRemark.substring(iStart + "/*S=".length(), iEnd);
				} else {
					// start pattern found but no proper end pattern
					return "";
				}
			}
		}
		
		sSupervisor = sSupervisor.trim();
		// Both sources go through the same trim and Util.trimChar cleanup with '/'.
		sSupervisor = Util.trimChar(sSupervisor, '/');
		
		return sSupervisor;
	}
	
	/**
	 * Returns the part before the first '/', so "abc / def" gives "abc". When there is no '/' or
	 * it is the first character, the whole text is kept before trim and Util.trimChar. The value
	 * stored by setTestingPerson therefore differs from what this getter returns whenever it
	 * contains a supervisor.
	 */
	public String getTestingPerson() {
		String sPerson = "";
		
		int i = sTestingPerson.indexOf("/");
		String sTemp = "";
		
		if (i > 0) {
			sTemp = sTestingPerson.substring(0, i);
		} else {
			sTemp = sTestingPerson;
		}
		
		sPerson = sTemp.trim();
		sPerson = Util.trimChar(sPerson, '/');

		return sPerson;
	}

	public void setTestingPerson(String sTestingPerson) {
		this.sTestingPerson = Util.StringFixTextLength(sTestingPerson, TestResultHeaderDataSource.TextLimitByType(columnType.TestingPerson));
	}

	//----------------------------------------------------------------------------
	public String getTestDate(Util.FormatDateTimeMode enFDTMode) {
		// Formatting is left to Util.formatDateTime with the caller's mode; the stored Date is
		// unchanged.
		return Util.formatDateTime(dTestDate, enFDTMode);
	}
	
	public Date getTestDate_as_Date() {
		return dTestDate;
	}

	public void setTestDate(Date dTestDate) {
		this.dTestDate = dTestDate;
	}

	//----------------------------------------------------------------------------
	public String getTestResult() {
		return sTestResult;
	}

	public void setTestResult(String sTestResult) {
		this.sTestResult = Util.StringFixTextLength(sTestResult, TestResultHeaderDataSource.TextLimitByType(columnType.TestResult));
	}

	//----------------------------------------------------------------------------
	public String getSecutestIDString() {
		return sSecutestIDString;
	}

	public void setSecutestIDString(String sSecutestIDString) {
		this.sSecutestIDString = Util.StringFixTextLength(sSecutestIDString, TestResultHeaderDataSource.TextLimitByType(columnType.SecutestIDString));
	}

	//----------------------------------------------------------------------------
	public String getSoftwareVersion() {
		return sSoftwareVersion;
	}

	public void setSoftwareVersion(String sSoftwareVersion) {
		this.sSoftwareVersion = Util.StringFixTextLength(sSoftwareVersion, TestResultHeaderDataSource.TextLimitByType(columnType.SoftwareVersion));
	}

	//----------------------------------------------------------------------------
	public String getSecutestSoftwareVersion() {
		return sSecutestSoftwareVersion;
	}

	public void setSecutestSoftwareVersion(String sSecutestSoftwareVersion) {
		this.sSecutestSoftwareVersion = Util.StringFixTextLength(sSecutestSoftwareVersion, TestResultHeaderDataSource.TextLimitByType(columnType.SecutestSoftwareVersion));
	}

	//----------------------------------------------------------------------------
	public String getTesterSerialNumber() {
		return sTesterSerialNumber;
	}

	public void setTesterSerialNumber(String sTesterSerialNumber) {
		this.sTesterSerialNumber = Util.StringFixTextLength(sTesterSerialNumber, TestResultHeaderDataSource.TextLimitByType(columnType.TesterSerialNumber));
	}
	
	//----------------------------------------------------------------------------
	public String getLineVoltage() {
		return sLineVoltage;
	}

	public void setLineVoltage(String sLineVoltage) {
		this.sLineVoltage = Util.StringFixTextLength(sLineVoltage, TestResultHeaderDataSource.TextLimitByType(columnType.LineVoltage));
	}
	
	//----------------------------------------------------------------------------
	public String getProtocol() {
		return sProtocol;
	}

	public void setProtocol(String sProtocol) {
		this.sProtocol = Util.StringFixTextLength(sProtocol, TestResultHeaderDataSource.TextLimitByType(columnType.Protocol));
	}
	
	//----------------------------------------------------------------------------
	public String getTimestamp(Util.FormatDateTimeMode enFDTMode) {
		return Util.formatDateTime(dTimestamp, enFDTMode);
	}
	
	public void setTimestamp(Date dTimestamp) {
		this.dTimestamp = dTimestamp;
	}
	
	//----------------------------------------------------------------------------
	public String getPictures() {
		return sPictures;
	}

	public void setPictures(String sPictures) {
		this.sPictures = Util.StringFixTextLength(sPictures, TestResultHeaderDataSource.TextLimitByType(columnType.Pictures));
	}
	
	//----------------------------------------------------------------------------
	public boolean getIsSaved() {
		return isSaved;
	}
	
	public void setIsSaved(boolean isSaved) {
		this.isSaved = isSaved;
	}
	
	//----------------------------------------------------------------------------
}
