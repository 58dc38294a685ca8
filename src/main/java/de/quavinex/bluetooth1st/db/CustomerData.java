/*
 * Holds one customer record as plain fields. Each text setter passes its value through
 * Util.StringFixTextLength with the limit that CustomerDataSource.TextLimitByType gives for the
 * matching column. Strings start empty and the two dates start null. Dates are returned as text
 * through Util.formatDateTime in the format the caller asks for. An appliance count is kept
 * alongside the record and offered both as text and as a number.
 */
package de.quavinex.bluetooth1st.db;

import de.quavinex.bluetooth1st.db.CustomerDataSource.columnType;
import de.quavinex.bluetooth1st.util.Util;

import java.util.Date;

public class CustomerData {
	// Kundennummer, Kundename, Ansprechpartner, Strasse, PLZ, Stadt, Land, Tel, Fax, Email, Bemerkung, Änderungsdatum, ArchiveDate, ArchiveInterval
	private String sCustomerNumber;
	private String sCustomerName;
	private String sContact;
	private String sStreet;
	private String sZIP;
	private String sCity;
	private String sCountry;
	private String sTel;
	private String sFax;
	private String sEmail;
	private String sRemark;
	/**
	 * Last change time. It stays null until setTimestamp is called, and getTimestamp_as_Date
	 * returns it unformatted.
	 */
	private Date   dTimestamp;
	private Date   dArchiveDate;
	/**
	 * Kept as text; one setter overload takes an int and converts it, the other takes a String and
	 * applies the column limit.
	 */
	private String sArchiveInterval;
	
	private long iNumOfAppliances;  // virtual field to store number of appliances for a customer

	public CustomerData()
	{
		sCustomerNumber = "";
		sCustomerName = "";
		sContact = "";
		sStreet = "";
		sZIP = "";
		sCity = "";
		sCountry = "";
		sTel = "";
		sFax = "";
		sEmail = "";
		sRemark = "";
		dTimestamp = null;
		dArchiveDate = null;
		sArchiveInterval = "";
		
		iNumOfAppliances = 0;
	}

	public String getCustomerNumber()
	{
		return sCustomerNumber;
	}
	
	public void setCustomerNumber(String s)
	{
		// The limit comes from the CustomerNumber column definition in CustomerDataSource; the
		// other text setters follow the same pattern with their own column.
		this.sCustomerNumber = Util.StringFixTextLength(s, CustomerDataSource.TextLimitByType(columnType.CustomerNumber));
	}

	public String getCustomerName()
	{
		return sCustomerName;
	}
	
	public void setCustomerName(String s)
	{
		this.sCustomerName = Util.StringFixTextLength(s, CustomerDataSource.TextLimitByType(columnType.CustomerName));
	}

	public String getContact()
	{
		return sContact;
	}
	
	public void setContact(String s)
	{
		this.sContact = Util.StringFixTextLength(s, CustomerDataSource.TextLimitByType(columnType.Contact));
	}

	public String getStreet()
	{
		return sStreet;
	}
	
	public void setStreet(String s)
	{
		this.sStreet = Util.StringFixTextLength(s, CustomerDataSource.TextLimitByType(columnType.Street));
	}

	public String getZIP()
	{
		return sZIP;
	}
	
	public void setZIP(String s)
	{
		this.sZIP = Util.StringFixTextLength(s, CustomerDataSource.TextLimitByType(columnType.ZIP));
	}

	public String getCity()
	{
		return sCity;
	}
	
	public void setCity(String s)
	{
		this.sCity = Util.StringFixTextLength(s, CustomerDataSource.TextLimitByType(columnType.City));
	}

	public String getCountry()
	{
		return sCountry;
	}
	
	public void setCountry(String s)
	{
		this.sCountry = Util.StringFixTextLength(s, CustomerDataSource.TextLimitByType(columnType.Country));
	}

	public String getTel()
	{
		return sTel;
	}
	
	public void setTel(String s)
	{
		this.sTel = Util.StringFixTextLength(s, CustomerDataSource.TextLimitByType(columnType.Tel));
	}

	public String getFax()
	{
		return sFax;
	}
	
	public void setFax(String s)
	{
		this.sFax = Util.StringFixTextLength(s, CustomerDataSource.TextLimitByType(columnType.Fax));
	}

	public String getEmail()
	{
		return sEmail;
	}
	
	public void setEmail(String s)
	{
		this.sEmail = Util.StringFixTextLength(s, CustomerDataSource.TextLimitByType(columnType.Email));
	}

	public String getRemark()
	{
		return sRemark;
	}
	
	public void setRemark(String s)
	{
		this.sRemark = Util.StringFixTextLength(s, CustomerDataSource.TextLimitByType(columnType.Remark));
	}

	public String getTimestamp(Util.FormatDateTimeMode format)
	{
		// Formatting is delegated to Util.formatDateTime, which also receives the null date when
		// no timestamp has been set.
		return Util.formatDateTime(dTimestamp, format);
	}

	public Date getTimestamp_as_Date()
	{
		return dTimestamp;
	}
	
	public void setTimestamp(Date s)
	{
		this.dTimestamp = s;
	}

	public String getArchiveDate(Util.FormatDateTimeMode format)
	{
		return Util.formatDateTime(dArchiveDate, format);
	}

	public void setArchiveDate(Date s)
	{
		this.dArchiveDate = s;
	}

	public String getArchiveInterval()
	{
		return sArchiveInterval;
	}
	
	public void setArchiveInterval(int s)
	{
		// This overload skips StringFixTextLength, so for example 12 is stored as "12" with no
		// length check.
		this.sArchiveInterval = Integer.toString(s);
	}

	public void setArchiveInterval(String s)
	{
		this.sArchiveInterval = Util.StringFixTextLength(s, CustomerDataSource.TextLimitByType(columnType.ArchiveInterval));
	}

	
	public void setNumOfAppliances(long s)
	{
		iNumOfAppliances = s;
	}
	public String getNumOfAppliancesStr()
	{
		// Returns the count as decimal text, for example 3 becomes "3"; getNumOfAppliancesLong
		// returns the raw value.
		return Long.toString(iNumOfAppliances);
	}
	public long getNumOfAppliancesLong()
	{
		return iNumOfAppliances;
	}
}
