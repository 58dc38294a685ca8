/*
 * Reads and writes the single company record of the table tblCompany, and converts it between
 * database cursors, settings-screen items and CompanyData objects. The static map allColumns links
 * each columnType to a column name and a text limit. cursorToCompany and allColumns_getNames both
 * walk this same map, so the query projection and the cursor indexes read back line up.
 * getCompanyData fetches the first row with a non-blank Company. saveCompanyData deletes every row
 * and inserts one built from CompanyStringByType. adapterToCompany and compareUnmodified cover
 * only the ten user-editable fields.
 */
package de.quavinex.bluetooth1st.db;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.enumerate.CompanySettingType;
import de.quavinex.bluetooth1st.list_items.CompanySettingItem;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

// wrapper class
// a data source provides actual database access
// SecutestSerialNumber		KeyCode		RegistrationDate		CustomerNumber			Company				Department
// Name						Street		PostalCode				City					TelephoneNumber		FaxNumber
// Email					Country		Supplier				ArchiveDate				ArchiveInterval

public class CompanyDataSource extends DataSource {

	/**
	 * Pairs a database column name with the text limit applied when values are read from the
	 * cursor or taken from the settings items.
	 */
	private static class CompanyDataSourceColumn {
		public String columnName;
		public int maxLen;
		
		CompanyDataSourceColumn(String name, int len)
		{
			this.columnName = name;
			this.maxLen = len;
		}

		/**
		 * Without an explicit length the limit defaults to 255; every entry in allColumns is built
		 * with this constructor, so each column currently has a limit of 255.
		 */
		CompanyDataSourceColumn(String name)
		{
			this.columnName = name;
			this.maxLen = 255;
		}
	}
	
	// column identifiers of the company table
	public enum columnType
	{
		SecutestSerialNumber,
		KeyCode,
		RegistrationDate,
		CustomerNumber,
		Company,
		Department,
		Name,
		Street,
		PostalCode,
		City,
		TelephoneNumber,
		FaxNumber,
		Email,
		Country,
		Supplier,
		ArchiveDate,
		ArchiveInterval
	}
	
	// map columns to a name and a max string len
	private static Map<columnType, CompanyDataSourceColumn> allColumns = new HashMap<columnType, CompanyDataSourceColumn>();

	static {
		// Filled once when the class loads and not changed afterwards. Its entrySet order
		// therefore stays the same between the projection built by allColumns_getNames and the
		// position-based reads in cursorToCompany.
		allColumns.put(columnType.ArchiveDate, new CompanyDataSourceColumn("ArchiveDate"));
		allColumns.put(columnType.ArchiveInterval, new CompanyDataSourceColumn("ArchiveInterval"));
		allColumns.put(columnType.City, new CompanyDataSourceColumn("City"));
		allColumns.put(columnType.Company, new CompanyDataSourceColumn("Company"));
		allColumns.put(columnType.Country, new CompanyDataSourceColumn("Country"));
		allColumns.put(columnType.CustomerNumber, new CompanyDataSourceColumn("CustomerNumber"));
		allColumns.put(columnType.Department, new CompanyDataSourceColumn("Department"));
		allColumns.put(columnType.Email, new CompanyDataSourceColumn("Email"));
		allColumns.put(columnType.FaxNumber, new CompanyDataSourceColumn("FaxNumber"));
		allColumns.put(columnType.KeyCode, new CompanyDataSourceColumn("KeyCode"));
		allColumns.put(columnType.Name, new CompanyDataSourceColumn("Name"));
		allColumns.put(columnType.PostalCode, new CompanyDataSourceColumn("PostalCode"));
		allColumns.put(columnType.RegistrationDate, new CompanyDataSourceColumn("RegistrationDate"));
		allColumns.put(columnType.SecutestSerialNumber, new CompanyDataSourceColumn("SecutestSerialNumber"));
		allColumns.put(columnType.Street, new CompanyDataSourceColumn("Street"));
		allColumns.put(columnType.Supplier, new CompanyDataSourceColumn("Supplier"));
		allColumns.put(columnType.TelephoneNumber, new CompanyDataSourceColumn("TelephoneNumber"));
	}
	
	/**
	 * Looks up the limit in allColumns, so it returns the same value as TextLimitByType; with the
	 * map as filled above that is 255 for every type.
	 */
	public static int getMaxLenByType(columnType t)
	{
		return allColumns.get(t).maxLen;
	}

	// translate from cursor to data object
	// the table has only one row, takes whole row from cursor
	private CompanyData cursorToCompany(Cursor cursor) 
	{
		CompanyData company = new CompanyData();
		
		// Position of the current column in the cursor. It matches only because the query
		// projection came from allColumns_getNames, which iterates this HashMap in the same order.
		// That order is not the enum declaration order, so the switch on the key decides which
		// setter gets the value. Example: if ArchiveDate comes third in the iteration, it is
		// cursor column 2 and goes to Util.parseDateTime.
		int index = 0;
		
		// counts through all column definitions
		// iterate through the list of allColumns to read the values with the same index
		for (Entry<columnType, CompanyDataSourceColumn> pair : allColumns.entrySet())
		{
			columnType type = pair.getKey();
			CompanyDataSourceColumn colDef = pair.getValue();
			
			switch(type)
			{
			// The two date columns are parsed from their stored text. ArchiveInterval goes through
			// the single-argument StringFixTextLength. All other columns are passed with
			// colDef.maxLen.
			case ArchiveDate:			company.setArchiveDate(Util.parseDateTime(cursor.getString(index))); break;
			case ArchiveInterval:		company.setArchiveInterval(Util.StringFixTextLength(cursor.getString(index))); break;
			case City:					company.setCity(Util.StringFixTextLength(cursor.getString(index), colDef.maxLen)); break;
			case Company:				company.setCompany(Util.StringFixTextLength(cursor.getString(index), colDef.maxLen)); break;
			case Country:				company.setCountry(Util.StringFixTextLength(cursor.getString(index), colDef.maxLen)); break;
			case CustomerNumber:		company.setCustomerNumber(Util.StringFixTextLength(cursor.getString(index), colDef.maxLen)); break;
			case Department:			company.setDepartment(Util.StringFixTextLength(cursor.getString(index), colDef.maxLen)); break;
			case Email:					company.setEmail(Util.StringFixTextLength(cursor.getString(index), colDef.maxLen)); break;
			case FaxNumber:				company.setFaxNumber(Util.StringFixTextLength(cursor.getString(index), colDef.maxLen)); break;
			case KeyCode:				company.setKeyCode(Util.StringFixTextLength(cursor.getString(index), colDef.maxLen)); break;
			case Name:					company.setName(Util.StringFixTextLength(cursor.getString(index), colDef.maxLen)); break;
			case PostalCode:			company.setPostalCode(Util.StringFixTextLength(cursor.getString(index), colDef.maxLen)); break;
			case RegistrationDate:		company.setRegistrationDate(Util.parseDateTime(cursor.getString(index))); break;
			case SecutestSerialNumber:	company.setSecutestSerialNumber(Util.StringFixTextLength(cursor.getString(index), colDef.maxLen)); break;
			case Street:				company.setStreet(Util.StringFixTextLength(cursor.getString(index), colDef.maxLen)); break;
			case Supplier:				company.setSupplier(Util.StringFixTextLength(cursor.getString(index), colDef.maxLen)); break;
			case TelephoneNumber:		company.setTelephoneNumber(Util.StringFixTextLength(cursor.getString(index), colDef.maxLen)); break;
			}
			// Advanced outside the switch, so the position moves for every map entry and stays
			// aligned with the projection.
			index++;
		}

		return company;
	}

	// build company data from the setting items, non-editable fields get defaults
	public CompanyData adapterToCompany(Map<Serializable, CompanySettingItem> settings)
	{
		CompanyData company = new CompanyData();

		// Fields not shown in the settings get fixed defaults: an empty serial number, key code,
		// customer number and supplier, the current date for registration and archive, and an
		// archive interval of 12.
		company.setSecutestSerialNumber("");
		company.setKeyCode("");
		company.setRegistrationDate(Util.getDateNow(true));
		company.setCustomerNumber("");
		// Each editable setting type must be present in settings. A missing key makes get return
		// null, and the following call then throws NullPointerException. Each value is limited to
		// its column's maxLen.
		company.setCompany(Util.StringFixTextLength(settings.get(CompanySettingType.COMPANY).getStringValueSafe(), allColumns.get(columnType.Company).maxLen));
		company.setDepartment(Util.StringFixTextLength(settings.get(CompanySettingType.DEPARTMENT).getStringValueSafe(), allColumns.get(columnType.Department).maxLen));
		company.setName(Util.StringFixTextLength(settings.get(CompanySettingType.NAME).getStringValueSafe(), allColumns.get(columnType.Name).maxLen));
		company.setStreet(Util.StringFixTextLength(settings.get(CompanySettingType.STREET).getStringValueSafe(), allColumns.get(columnType.Street).maxLen));
		company.setPostalCode(Util.StringFixTextLength(settings.get(CompanySettingType.POSTALCODE).getStringValueSafe(), allColumns.get(columnType.PostalCode).maxLen));
		company.setCity(Util.StringFixTextLength(settings.get(CompanySettingType.CITY).getStringValueSafe(), allColumns.get(columnType.City).maxLen));
		company.setTelephoneNumber(Util.StringFixTextLength(settings.get(CompanySettingType.TELEPHONENUMBER).getStringValueSafe(), allColumns.get(columnType.TelephoneNumber).maxLen));
		company.setFaxNumber(Util.StringFixTextLength(settings.get(CompanySettingType.FAXNUMBER).getStringValueSafe(), allColumns.get(columnType.FaxNumber).maxLen));
		company.setEmail(Util.StringFixTextLength(settings.get(CompanySettingType.EMAIL).getStringValueSafe(), allColumns.get(columnType.Email).maxLen));
		company.setCountry(Util.StringFixTextLength(settings.get(CompanySettingType.COUNTRY).getStringValueSafe(), allColumns.get(columnType.Country).maxLen));
		company.setSupplier("");
		company.setArchiveDate(Util.getDateNow(true));
		company.setArchiveInterval(12);

		return company;
	}

	// because of different column type (string, date, int, ...), every value is returned as string
	public static String CompanyStringByType(final CompanyData data, final columnType type, Util.FormatDateTimeMode format)
	{	
		// Dates are formatted in the caller's mode, for example FormatDateTimeMode.DB when
		// saveCompanyData builds the row to store; every other column already holds text.
		switch(type)
		{
		case ArchiveDate:			return data.getArchiveDate(format);
		case ArchiveInterval:		return data.getArchiveInterval();
		case City:					return data.getCity();
		case Company:				return data.getCompany();
		case Country:				return data.getCountry();
		case CustomerNumber:		return data.getCustomerNumber();
		case Department:			return data.getDepartment();
		case Email:					return data.getEmail();
		case FaxNumber:				return data.getFaxNumber();
		case KeyCode:				return data.getKeyCode();
		case Name:					return data.getName();
		case PostalCode:			return data.getPostalCode();
		case RegistrationDate:		return data.getRegistrationDate(format);
		case SecutestSerialNumber:	return data.getSecutestSerialNumber();
		case Street:				return data.getStreet();
		case Supplier:				return data.getSupplier();
		case TelephoneNumber:		return data.getTelephoneNumber();
		}
		return "";
	}

	/**
	 * Same lookup as getMaxLenByType.
	 */
	public static int TextLimitByType(columnType type) {
		return allColumns.get(type).maxLen;
	}

	private static String[] allColumns_getNames() 
	{
		List<String> names = new ArrayList<String>();
		// Names come out in map iteration order, which is the order cursorToCompany relies on when
		// reading by index.
		for (Entry<columnType, CompanyDataSourceColumn> pair : allColumns.entrySet())
		{
			CompanyDataSourceColumn colDef = pair.getValue();
			// Double quotes make SQLite read each entry as an identifier, for example
			// "ArchiveDate" rather than a bare word.
			names.add("\""+colDef.columnName+"\""); // add quote column names which may contain special terms like ":"
		}

		return names.toArray(new String[0]);
	}
	
	// compare two company data entries ignoring not modifyable columns
	public static boolean compareUnmodified(CompanyData s1, CompanyData s2)
	{
		// check editable data, if different, they're unequal
		return s1.getCompany().equals(s2.getCompany()) 				&&
			   s1.getDepartment().equals(s2.getDepartment()) 		&&
			   s1.getName().equals(s2.getName()) 					&&
			   s1.getStreet().equals(s2.getStreet()) 				&&
			   s1.getPostalCode().equals(s2.getPostalCode()) 		&&
			   s1.getCity().equals(s2.getCity()) 					&&
			   s1.getTelephoneNumber().equals(s2.getTelephoneNumber()) && 
			   s1.getFaxNumber().equals(s2.getFaxNumber()) 			&& 
			   s1.getEmail().equals(s2.getEmail()) 					&& 
			   s1.getCountry().equals(s2.getCountry());
	}

	
	
	/**
	 * Binds this data source to the table tblCompany of the given repository; the activity is used
	 * for posting error toasts.
	 */
	public CompanyDataSource(Activity activity, Repository repository)
	{
		super(activity, "tblCompany", repository);
	}

	public CompanyData getCompanyData()
	{
		SQLiteDatabase myDB = getDatabase();
		Cursor cursor = null;
		CompanyData company = null;
		
		if(myDB != null && myDB.isOpen())
		{
    		try {
    			// Selects at most one row (limit "1") whose Company is not blank after trimming,
    			// so a row with only spaces as company counts as no company. The method returns
    			// null when the database is missing or closed, when no row matches, or when the
    			// query fails.
    			cursor = myDB.query("tblCompany", allColumns_getNames(), "Trim(Company) <> ''", null, null, null, null, "1");
    			
    			cursor.moveToFirst();
    			// isAfterLast is true for an empty cursor, which leaves company null.
    			if(!cursor.isAfterLast()) {
    				company = cursorToCompany(cursor);
    			}
    			
                cursor.close();	// close cursor
                return company;
            }
            catch (Exception e) {
        		if(cursor!=null) cursor.close();	// close cursor
            	LogDump.ex("Comp. DB getComp err! ", e);
            	
            	// The toast is posted through runOnUiThread so that it is shown on the UI thread,
            	// whichever thread ran the query.
            	context.runOnUiThread(new Runnable() { public void run() {
            		Util.makeLogToast(context, context.getString(R.string.cannot_read_DB)+" "+repository.getDBName()+":tblCompany", Toast.LENGTH_SHORT).show();
            	}});
            }
		}
		
		return company;
	}
	

	
	// only one row is held in the table, so delete all rows and insert the new one
	public boolean saveCompanyData(CompanyData savedata)
	{
		SQLiteDatabase myDB = getDatabase();

		if(myDB != null && myDB.isOpen())
		{
        	// The flag is set before the write is attempted, so it stays true even when the delete
        	// or the insert fails.
        	DefaultRepository.databaseWasModified = true; // denote that the database will be changed
        	
		    // Create a new map of values, where column names are the keys
		    ContentValues val = new ContentValues();

		    // copy row
		    for (Entry<columnType, CompanyDataSourceColumn> pair : allColumns.entrySet())
			{
			    // Every column is stored as text from CompanyStringByType, with both dates in the
			    // DB format.
			    val.put(pair.getValue().columnName, CompanyStringByType(savedata, pair.getKey(), Util.FormatDateTimeMode.DB));
			}

        	try 
        	{
        		// Deleting all rows first keeps the table at one row. insert returns the new row
        		// id or -1 on error, so only a positive id counts as success. Exceptions are
        		// logged, and the method then returns false.
        		myDB.delete("tblCompany", null, null);
        		long row = myDB.insert("tblCompany", null, val);
                if(row>0) return true;
            }
            catch (SQLException e) { LogDump.ex("Comp. DB insert err! ", e);	}
            catch (Exception e) { LogDump.ex("Comp. DB insert err! ", e);	}
            
		}
		return false;
	}
	
}
