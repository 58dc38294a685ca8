/*
 * Stores ten company and contact strings as string preferences in the app's default
 * SharedPreferences, each under one of the KEY constants. preferenceToNumber links each key to a
 * PmProcessingFieldCodes PDF field code, so getCompanyInfoMap can return the stored values keyed
 * by field code. Values are written one key at a time through setCompanyInfo or copied in bulk
 * from a CompanyData. Reads return "" for keys never set.
 */
package de.quavinex.bluetooth1st.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import de.quavinex.bluetooth1st.db.CompanyData;
import de.quavinex.bluetooth1st.pm.PmProcessingFieldCodes;

import java.util.HashMap;
import java.util.Map;

public class CompanyInfoUtils
{

	public final static String KEY_COMPANYINFO_COMPANY = "pref_company";
	public final static String KEY_COMPANYINFO_DEPARTMENT = "pref_department";
	public final static String KEY_COMPANYINFO_NAME = "pref_name";
	public final static String KEY_COMPANYINFO_STREET = "pref_street";
	public final static String KEY_COMPANYINFO_POST_CODE = "pref_post_code";
	public final static String KEY_COMPANYINFO_CITY = "pref_city";
	public final static String KEY_COMPANYINFO_TELEHPONE = "pref_telephone";
	public final static String KEY_COMPANYINFO_FAX = "pref_fax";
	public final static String KEY_COMPANYINFO_EMAIL = "pref_email";
	public final static String KEY_COMPANYINFO_COUNTRY = "pref_country";

	/**
	 * Lists the same ten keys in a fixed order, which the HashMap below does not keep.
	 */
	public final static String[] preferenceList = {
			KEY_COMPANYINFO_COMPANY, KEY_COMPANYINFO_DEPARTMENT,
			KEY_COMPANYINFO_NAME,
			KEY_COMPANYINFO_STREET, KEY_COMPANYINFO_POST_CODE,
			KEY_COMPANYINFO_CITY,
			KEY_COMPANYINFO_TELEHPONE, KEY_COMPANYINFO_FAX,
			KEY_COMPANYINFO_EMAIL,
			KEY_COMPANYINFO_COUNTRY };

	/**
	 * Filled once in the static block; it is public and mutable, so entries added elsewhere also
	 * appear in getCompanyInfoMap.
	 */
	public final static Map<String, Integer> preferenceToNumber =
			new HashMap<String, Integer>();

	static
	{
		preferenceToNumber.put(KEY_COMPANYINFO_COMPANY, PmProcessingFieldCodes.PDF_FIELD_COMPANY);
		preferenceToNumber.put(KEY_COMPANYINFO_DEPARTMENT, PmProcessingFieldCodes.PDF_FIELD_DEPARTMENT);
		preferenceToNumber.put(KEY_COMPANYINFO_NAME, PmProcessingFieldCodes.PDF_FIELD_NAME);
		preferenceToNumber.put(KEY_COMPANYINFO_STREET, PmProcessingFieldCodes.PDF_FIELD_STREET);
		preferenceToNumber.put(KEY_COMPANYINFO_POST_CODE, PmProcessingFieldCodes.PDF_FIELD_POST_CODE);
		preferenceToNumber.put(KEY_COMPANYINFO_CITY, PmProcessingFieldCodes.PDF_FIELD_CITY);
		preferenceToNumber.put(KEY_COMPANYINFO_TELEHPONE, PmProcessingFieldCodes.PDF_FIELD_TELEHPONE);
		preferenceToNumber.put(KEY_COMPANYINFO_FAX, PmProcessingFieldCodes.PDF_FIELD_FAX);
		preferenceToNumber.put(KEY_COMPANYINFO_EMAIL, PmProcessingFieldCodes.PDF_FIELD_EMAIL);
		preferenceToNumber.put(KEY_COMPANYINFO_COUNTRY, PmProcessingFieldCodes.PDF_FIELD_COUNTRY);
	}

	/**
	 * Builds a fresh map from PDF field code to stored value, using "" for unset keys. If two keys
	 * shared a code, the one iterated later would win in HashMap order.
	 */
	public static Map<Integer, String> getCompanyInfoMap(Context c)
	{

		Map<Integer, String> companyInfoMap = new HashMap<Integer, String>();

		SharedPreferences settings =
				PreferenceManager.getDefaultSharedPreferences(c);

		for (Map.Entry<String, Integer> curEntry : preferenceToNumber.entrySet())
		{
			String curVal = settings.getString(curEntry.getKey(), "");
			companyInfoMap.put(curEntry.getValue(), curVal);

		}

		return companyInfoMap;
	}

	public static void setCompanyInfo(String what, String value, Context c)
	{

		SharedPreferences settings =
				PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor editor = settings.edit();

		// Passing a null value removes the key, so later reads return "".
		editor.putString(what, value);

		// commit writes synchronously before returning; its success flag is ignored.
		editor.commit();

	}

	public static String getCompanyInfo(String what, Context c)
	{

		SharedPreferences settings =
				PreferenceManager.getDefaultSharedPreferences(c);

		String retVal = settings.getString(what, "");
		return retVal;

	}

	public static void setCompanyInfosFromCompanyData(Context c,
			CompanyData companyData)
	{
		// A null CompanyData leaves every stored value unchanged.
		if (companyData == null)
		{
			return;
		}

		// Each field is written with its own edit and commit, ten in total, rather than in one
		// batch.
		setCompanyInfo(KEY_COMPANYINFO_COMPANY, companyData.getCompany(), c);
		setCompanyInfo(KEY_COMPANYINFO_DEPARTMENT,
				companyData.getDepartment(), c);
		setCompanyInfo(KEY_COMPANYINFO_NAME, companyData.getName(), c);
		setCompanyInfo(KEY_COMPANYINFO_STREET, companyData.getStreet(), c);
		setCompanyInfo(KEY_COMPANYINFO_POST_CODE, companyData.getPostalCode(), c);
		setCompanyInfo(KEY_COMPANYINFO_CITY, companyData.getCity(), c);
		setCompanyInfo(KEY_COMPANYINFO_TELEHPONE, companyData.getTelephoneNumber(), c);
		setCompanyInfo(KEY_COMPANYINFO_FAX, companyData.getFaxNumber(), c);
		setCompanyInfo(KEY_COMPANYINFO_EMAIL, companyData.getEmail(), c);
		setCompanyInfo(KEY_COMPANYINFO_COUNTRY, companyData.getCountry(), c);

	}

}
