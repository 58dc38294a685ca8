/*
 * Holds a company record: a device serial number, a key code and registration date, contact and
 * address fields, and an archive date and interval. Each String setter passes its value through
 * StringFixTextLength with the limit CompanyDataSource.TextLimitByType returns for the matching
 * column. The two dates are stored as Date objects and only turned into text on read, via
 * formatDateTime. The archive interval is kept as text, with an int overload that stores the
 * number's decimal form and a parser that reads it back.
 */
package de.quavinex.bluetooth1st.db;

import static de.quavinex.bluetooth1st.db.CompanyDataSource.TextLimitByType;
import static de.quavinex.bluetooth1st.util.Util.StringFixTextLength;
import static de.quavinex.bluetooth1st.util.Util.formatDateTime;
import static de.quavinex.bluetooth1st.util.Util.getIntFromString;

import de.quavinex.bluetooth1st.db.CompanyDataSource.columnType;
import de.quavinex.bluetooth1st.util.Util.FormatDateTimeMode;

/**
 * Has no explicit constructor. A new instance has all strings empty and both dates null until the
 * setters fill them.
 */
public class CompanyData {

	private String sSecutestSerialNumber = "";

	private String sKeyCode = "";
	/**
	 * Null until set. getRegistrationDate then passes null straight to formatDateTime.
	 */
	private java.util.Date dRegistrationDate = null;

	private String sCustomerNumber = "";
	private String sCompany = "";
	private String sDepartment = "";
	private String sName = "";
	private String sStreet = "";
	private String sPostalCode = "";
	private String sCity = "";
	private String sTelephoneNumber = "";
	private String sFaxNumber = "";
	private String sEmail = "";
	private String sCountry = "";
	private String sSupplier = "";

	/**
	 * Like the registration date, this is stored as given and only formatted on read.
	 */
	private java.util.Date dArchiveDate = null;	
	/**
	 * Empty by default. getArchiveInterval_as_Int passes 0 as its fallback for that case.
	 */
	private String sArchiveInterval = "";

	public String getSecutestSerialNumber() {
		return sSecutestSerialNumber;
	}

	public void setSecutestSerialNumber(String _sSecutestSerialNumber) {
		// The value goes through StringFixTextLength with the limit for the SecutestSerialNumber
		// column. Every other String setter in this class does the same for its own column.
		this.sSecutestSerialNumber = StringFixTextLength(_sSecutestSerialNumber, TextLimitByType(columnType.SecutestSerialNumber));
	}

	public String getKeyCode() {
		return sKeyCode;
	}

	public void setKeyCode(String _sKeyCode) {
		this.sKeyCode = StringFixTextLength(_sKeyCode, TextLimitByType(columnType.KeyCode));
	}

	/**
	 * The text depends on the mode passed in. The stored Date is left unchanged.
	 */
	public String getRegistrationDate(FormatDateTimeMode _eMode) {
		return formatDateTime(dRegistrationDate, _eMode);
	}

	public void setRegistrationDate(java.util.Date _dRegistrationDate) {
		this.dRegistrationDate = _dRegistrationDate;
	}

	public String getCustomerNumber() {
		return sCustomerNumber;
	}

	public void setCustomerNumber(String _sCustomerNumber) {
		this.sCustomerNumber = StringFixTextLength(_sCustomerNumber, TextLimitByType(columnType.CustomerNumber));
	}

	public String getCompany() {
		return sCompany;
	}

	public void setCompany(String _sCompany) {
		this.sCompany = StringFixTextLength(_sCompany, TextLimitByType(columnType.Company));
	}

	public String getDepartment() {
		return sDepartment;
	}

	public void setDepartment(String _sDepartment) {
		this.sDepartment = StringFixTextLength(_sDepartment, TextLimitByType(columnType.Department));
	}

	public String getName() {
		return sName;
	}

	public void setName(String _sName) {
		this.sName = StringFixTextLength(_sName, TextLimitByType(columnType.Name));
	}

	public String getStreet() {
		return sStreet;
	}

	public void setStreet(String _sStreet) {
		this.sStreet = StringFixTextLength(_sStreet, TextLimitByType(columnType.Street));
	}

	public String getPostalCode() {
		return sPostalCode;
	}

	public void setPostalCode(String _sPostalCode) {
		this.sPostalCode = StringFixTextLength(_sPostalCode, TextLimitByType(columnType.PostalCode));
	}

	public String getCity() {
		return sCity;
	}

	public void setCity(String _sCity) {
		this.sCity = StringFixTextLength(_sCity, TextLimitByType(columnType.City));
	}

	public String getTelephoneNumber() {
		return sTelephoneNumber;
	}

	public void setTelephoneNumber(String _sTelephoneNumber) {
		this.sTelephoneNumber = StringFixTextLength(_sTelephoneNumber, TextLimitByType(columnType.TelephoneNumber));
	}

	public String getFaxNumber() {
		return sFaxNumber;
	}

	public void setFaxNumber(String _sFaxNumber) {
		this.sFaxNumber = StringFixTextLength(_sFaxNumber, TextLimitByType(columnType.FaxNumber));
	}

	public String getEmail() {
		return sEmail;
	}

	public void setEmail(String _sEmail) {
		this.sEmail = StringFixTextLength(_sEmail, TextLimitByType(columnType.Email));
	}

	public String getCountry() {
		return sCountry;
	}

	public void setCountry(String _sCountry) {
		this.sCountry = StringFixTextLength(_sCountry, TextLimitByType(columnType.Country));
	}

	public String getSupplier() {
		return sSupplier;
	}

	public void setSupplier(String _sSupplier) {
		this.sSupplier = StringFixTextLength(_sSupplier, TextLimitByType(columnType.Supplier));
	}

	public String getArchiveDate(FormatDateTimeMode _eMode) {
		return formatDateTime(dArchiveDate, _eMode);
	}

	public void setArchiveDate(java.util.Date _dArchiveDate) {
		this.dArchiveDate = _dArchiveDate;
	}

	/**
	 * Parses the stored text with false as the flag and 0 as the fallback.
	 */
	public int getArchiveInterval_as_Int() {
		return getIntFromString(sArchiveInterval, false, 0);
	}

	
	public String getArchiveInterval() {
		return sArchiveInterval;
	}

	
	/**
	 * Stores Integer.toString of the number directly, without the column limit: 6 becomes "6" and
	 * -6 becomes "-6".
	 */
	public void setArchiveInterval(int _sArchiveInterval) {
		this.sArchiveInterval = Integer.toString(_sArchiveInterval);
	}
	
	/**
	 * The String overload, unlike the int one, applies the ArchiveInterval column limit. It does
	 * not check that the text is a number, so getArchiveInterval_as_Int falls back on its 0
	 * default for such text.
	 */
	public void setArchiveInterval(String _sArchiveInterval) {
		this.sArchiveInterval = StringFixTextLength(_sArchiveInterval, TextLimitByType(columnType.ArchiveInterval));
	}


}
