/*
 * Reads, writes, counts, copies and deletes rows of the SQLite table tblResultsHeader, one row per
 * test result keyed by customer number, ID number and test number. The static map allColumns
 * drives the column handling: its iteration order sets both the query projection built by
 * allColumns_getNames and the cursor positions read by cursorToTestResultHeader, and its maxLen
 * values cap each text value put into a TestResultHeaderData. A test begins with
 * initGlobalTestResultHeaderData filling the shared header in SafetyTestApplication, and
 * saveTestResultHeaderData later completes that same header and inserts or updates its row.
 * Instance methods check that the base class's database is open, log each step, and report failure
 * by returning null, -1 or false.
 */
package de.quavinex.bluetooth1st.db;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.activity.SafetyTestApplication;
import de.quavinex.bluetooth1st.bluetooth.tester.DevOptions;
import de.quavinex.bluetooth1st.enumerate.ApplianceNormType;
import de.quavinex.bluetooth1st.util.CompanyInfoUtils;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
  Test results in DB managed here
 */

public class TestResultHeaderDataSource  extends DataSource {

	/**
	 * Binds the base data source to tblResultsHeader; the context is later used to post toasts
	 * with runOnUiThread, and the repository supplies the database name shown in them and is
	 * passed on to TestResultItemDataSource.
	 */
	public TestResultHeaderDataSource(Activity context, Repository repository) {
		super(context, "tblResultsHeader", repository);
	}


	// column name and limits of one column of tblResultsHeader
	static public class TestResultHeaderDataSourceColumn {
		/**
		 * Column name as used in SQL; allColumns_getNames wraps it in double quotes for the
		 * projection, while ContentValues keys use it bare.
		 */
		public String columnName;
		/**
		 * Upper bound applied through Util.StringFixTextLength whenever a text value is read from
		 * a cursor, set by column type or built for saving; TestDate and Timestamp are parsed as
		 * dates instead and are never cut.
		 */
		public int maxLen;
		/**
		 * With allcolumns false, cursorToTestResultHeader copies only flagged columns into the
		 * result; of the seventeen columns, CustomerNumber, IDNumber, TestNumber, TestDate,
		 * TestResult and Pictures carry the flag.
		 */
		public boolean required; // always read from database

		// full
		TestResultHeaderDataSourceColumn(String columnName, int maxLen, boolean mandatory) {
			this.columnName = columnName;
			this.maxLen = maxLen;
			this.required = mandatory;
		}

		// default length 255
		TestResultHeaderDataSourceColumn(String columnName, boolean mandatory) {
			// Used for TestNumber and TestDate, both 255 wide and required.
			this.columnName = columnName;
			this.maxLen = 255;
			this.required = mandatory;
		}

		// not required
		TestResultHeaderDataSourceColumn(String columnName, int maxLen) {
			this.columnName = columnName;
			this.maxLen = maxLen;
			this.required = false;
		}

		// default length 255, not required
		TestResultHeaderDataSourceColumn(String columnName) {
			// Timestamp uses this form: width 255, not required.
			this.columnName = columnName;
			this.maxLen = 255;
			this.required = false;
		}
	}


	// one value for each column of tblResultsHeader
	public enum columnType {
		/**
		 * Each constant has exactly one entry in allColumns, and each switch below has a case for
		 * it; a new constant needs both a put in the static block and those cases, or
		 * allColumns.get returns null for it and the switches skip it.
		 */
		ProcedureName, CustomerNumber, IDNumber, TestNumber, OrderNumber, Remark, TestDate, TestResult, TestingPerson, SecutestIDString, SoftwareVersion, SecutestSoftwareVersion, TesterSerialNumber, LineVoltage, Protocol, Timestamp, Pictures
	}

	/**
	 * Static and filled once. As a HashMap, its iteration order follows the hash codes of the enum
	 * constants rather than their declaration order. Every method that maps columns to positions
	 * relies on walking this same unchanged map.
	 */
	static public Map<columnType, TestResultHeaderDataSourceColumn> allColumns;
	static {
		allColumns = new HashMap<columnType, TestResultHeaderDataSourceColumn>();

		// TestResult holds at most 5 characters and Pictures 500; entries given only a name, or a
		// name and a flag, fall back to 255.
		allColumns.put(columnType.ProcedureName, new TestResultHeaderDataSourceColumn("ProcedureName",50  ));
		allColumns.put(columnType.CustomerNumber, new TestResultHeaderDataSourceColumn("CustomerNumber",50,true));
		allColumns.put(columnType.IDNumber, new TestResultHeaderDataSourceColumn("IDNumber",50,true));
		allColumns.put(columnType.TestNumber, new TestResultHeaderDataSourceColumn("TestNumber",true));
		allColumns.put(columnType.OrderNumber, new TestResultHeaderDataSourceColumn("OrderNumber",50,false));
		allColumns.put(columnType.Remark, new TestResultHeaderDataSourceColumn("Remark",255,false));
		allColumns.put(columnType.TestDate, new TestResultHeaderDataSourceColumn("TestDate",true));
		allColumns.put(columnType.TestResult, new TestResultHeaderDataSourceColumn("TestResult",5,true));
		allColumns.put(columnType.TestingPerson, new TestResultHeaderDataSourceColumn("TestingPerson",50,false));
		allColumns.put(columnType.SecutestIDString, new TestResultHeaderDataSourceColumn("SecutestIDString",100,false));
		allColumns.put(columnType.SoftwareVersion, new TestResultHeaderDataSourceColumn("SoftwareVersion",10,false));
		allColumns.put(columnType.SecutestSoftwareVersion, new TestResultHeaderDataSourceColumn("SecutestSoftwareVersion",10,false));
		allColumns.put(columnType.TesterSerialNumber, new TestResultHeaderDataSourceColumn("TesterSerialNumber",50,false));
		allColumns.put(columnType.LineVoltage, new TestResultHeaderDataSourceColumn("LineVoltage",10,false));
		allColumns.put(columnType.Protocol, new TestResultHeaderDataSourceColumn("Protocol",100, false));
		allColumns.put(columnType.Timestamp, new TestResultHeaderDataSourceColumn("Timestamp",false));
		allColumns.put(columnType.Pictures, new TestResultHeaderDataSourceColumn("Pictures",500,true));
	}

	/**
	 * Returns the same value as TextLimitByType; every constant has an entry, so the lookup finds
	 * one.
	 */
	static public int getMaxLenByType(columnType dt){
		return allColumns.get(dt).maxLen;
	}

	/**
	 * Default used by the single-row and any-customer reads: every column is copied into the
	 * result.
	 */
	private TestResultHeaderData cursorToTestResultHeader(Cursor cursor) {
		return cursorToTestResultHeader(cursor,true);
	}

	// cursor columns are in the order of allColumns_getNames()
	private TestResultHeaderData cursorToTestResultHeader(Cursor cursor, boolean allcolumns) {
		TestResultHeaderData d = new TestResultHeaderData();
		// i is the cursor position. It advances for every entry, including skipped ones, because
		// the query always fetches all columns. Entry k of the map therefore stays cursor column k
		// even when allcolumns is false, since both this loop and allColumns_getNames walk the
		// same map.
		int i = 0;
		for (Map.Entry<columnType, TestResultHeaderDataSourceColumn> entry : allColumns.entrySet()) {
			if (allcolumns || entry.getValue().required) {
				switch (entry.getKey()) {
				case ProcedureName:
					// Text columns are cut to the column width, so a stored value longer than
					// maxLen arrives shortened.
					d.setProcedureName(Util.StringFixTextLength(cursor.getString(i), entry.getValue().maxLen));
					break;
				case CustomerNumber:
					d.setCustomerNumber(Util.StringFixTextLength(cursor.getString(i), entry.getValue().maxLen));
					break;
				case IDNumber:
					d.setIDNumber(Util.StringFixTextLength(cursor.getString(i), entry.getValue().maxLen));
					break;
				case TestNumber:
					d.setTestNumber(Util.StringFixTextLength(cursor.getString(i), entry.getValue().maxLen));
					break;
				case OrderNumber:
					d.setOrderNumber(Util.StringFixTextLength(cursor.getString(i), entry.getValue().maxLen));
					break;
				case Remark:
					d.setRemarkWholeContents(Util.StringFixTextLength(cursor.getString(i), entry.getValue().maxLen));
					break;
				case TestDate:
					// Dates go through Util.parseDateTime instead of a length cut.
					d.setTestDate(Util.parseDateTime(cursor.getString(i)));
					break;
				case TestResult:
					d.setTestResult(Util.StringFixTextLength(cursor.getString(i), entry.getValue().maxLen));
					break;
				case TestingPerson:
					d.setTestingPerson(Util.StringFixTextLength(cursor.getString(i), entry.getValue().maxLen));
					break;
				case SecutestIDString:
					d.setSecutestIDString(Util.StringFixTextLength(cursor.getString(i), entry.getValue().maxLen));
					break;
				case SoftwareVersion:
					d.setSoftwareVersion(Util.StringFixTextLength(cursor.getString(i), entry.getValue().maxLen));
					break;
				case SecutestSoftwareVersion:
					d.setSecutestSoftwareVersion(Util.StringFixTextLength(cursor.getString(i), entry.getValue().maxLen));
					break;
				case TesterSerialNumber:
					d.setTesterSerialNumber(Util.StringFixTextLength(cursor.getString(i), entry.getValue().maxLen));
					break;
				case LineVoltage:
					d.setLineVoltage(Util.StringFixTextLength(cursor.getString(i), entry.getValue().maxLen));
					break;
				case Protocol:
					d.setProtocol(Util.StringFixTextLength(cursor.getString(i), entry.getValue().maxLen));
					break;
				case Timestamp:
					d.setTimestamp(Util.parseDateTime(cursor.getString(i)));
					break;
				case Pictures:
					d.setPictures(Util.StringFixTextLength(cursor.getString(i), entry.getValue().maxLen));
					break;
				default:
					break;
				} // switch
			}
			i++;
		} // for
		return d;
	}





	// ******************************************************************************************************************
	/** fill temporary data from the last customer and appliance **/
	static public boolean initGlobalTestResultHeaderData(Activity context, DefaultRepository DBcontext) {
		String sCustomerNumber = SafetyTestApplication.getLastCustomerNumber();
		// Any missing piece makes the method return false before the global header is touched; the
		// header is replaced only after the customer and the appliance are both found.
		if (sCustomerNumber.isEmpty()) return false;
		CustomerDataSource datasourceCustomer = new CustomerDataSource(context,DBcontext);
		CustomerData currCustomerData = null;
		// Each helper data source is opened and closed around its single lookup; if open fails,
		// the data stays null and the method returns false.
		if (datasourceCustomer.open()) {
			currCustomerData = datasourceCustomer.getFoundCustomerData(sCustomerNumber, null);
			datasourceCustomer.close();
		}
		if (currCustomerData==null) {
			return false;
		}

		String sIDNumber = SafetyTestApplication.getLastIDNumber();
		if (sIDNumber.isEmpty()) return false;
		ApplianceDataSource datasourceAppliance = new ApplianceDataSource(context,DBcontext);
		ApplianceData currApplianceData = null;
		if (datasourceAppliance.open()) {
			currApplianceData = datasourceAppliance.getFoundApplianceData(sCustomerNumber, sIDNumber);
			datasourceAppliance.close();
		}
		if (currApplianceData==null) {
			return false;
		}

		TestResultHeaderData h = new TestResultHeaderData();
		// The procedure name comes from the appliance's procedure type. For norm NORM_07012 it
		// gets a suffix from the last chosen test kind, so a base name P becomes PRepair after a
		// repair test and PSchedule otherwise.
		String s = currApplianceData.getProcedureNameType().sProcedureName;
		if (currApplianceData.getProcedureNameType().getNorm().equals(ApplianceNormType.NORM_07012)) {
			if (SafetyTestApplication.getLastTestType701()==SafetyTestApplication.TestType701.TestType701_repair) s = s+"Repair";
			else s = s+"Schedule";
		}
		h.setProcedureName(s);
		h.setCustomerNumber(Util.StringFixTextLength(sCustomerNumber,allColumns.get(columnType.CustomerNumber).maxLen));
		h.setIDNumber(Util.StringFixTextLength(sIDNumber,allColumns.get(columnType.IDNumber).maxLen));
		// TestNumber stays empty so that saveTestResultHeaderData generates one. The tester,
		// version and person fields are filled when the result is saved.
		h.setTestNumber("");
		h.setOrderNumber("");
		h.setRemarkWholeContents("");
		h.setTestDate(SafetyTestApplication.getTestStartDate()); // test start date already in <global>
		h.setTestResult("");
		h.setTestingPerson("");
		h.setSecutestIDString("");
		h.setSoftwareVersion("");
		h.setSecutestSoftwareVersion("");
		h.setTesterSerialNumber("");
		h.setLineVoltage("");
		h.setProtocol("");
		// Marks when the header was created; saving overwrites it with the save time.
		h.setTimestamp(Util.getDateNow(true));
		h.setPictures("");

		// Replaces the shared header that saveTestResultHeaderData reads later.
		SafetyTestApplication.setTestResultHeaderData(h);

		return true;
	}

// ****************************************************************************************************************************************************************************************

	static private String[] allColumns_getNames() {   // quoted column names
		// Builds the projection from allColumns in iteration order, quoting each name;
		// cursorToTestResultHeader depends on exactly this order.
		List<String> list = new ArrayList<>();
		for (Map.Entry<columnType, TestResultHeaderDataSourceColumn> entry : allColumns.entrySet())
			list.add("\""+entry.getValue().columnName+"\"");
		return list.toArray(new String[list.size()]);
	}

	/**
	 * Two headers count as unmodified when every column's text form is equal; dates are compared
	 * through their DATE_TIME formatting rather than as Date objects.
	 */
	static public boolean compareUnmodified(TestResultHeaderData d1, TestResultHeaderData d2) {
		for (Map.Entry<columnType, TestResultHeaderDataSourceColumn> entry : allColumns.entrySet()) {
			String s1 = getTestResultHeaderStringByType(d1, entry.getKey(), Util.FormatDateTimeMode.DATE_TIME);
			String s2 = getTestResultHeaderStringByType(d2, entry.getKey(), Util.FormatDateTimeMode.DATE_TIME);
			if (!s1.equals(s2)) return false;
		} // for
		return true;
	}

	/**
	 * Reads one column of a header as text. mode picks the date format: DB for storage, and
	 * DATE_TIME in compareUnmodified. A constant without a case yields an empty string.
	 */
	static public String getTestResultHeaderStringByType(TestResultHeaderData d, columnType dt, Util.FormatDateTimeMode mode){
		switch (dt) {
			case ProcedureName : return d.getProcedureName();
			case CustomerNumber : return d.getCustomerNumber();
			case IDNumber : return d.getIDNumber();
			case TestNumber : return d.getTestNumber();
			case Remark : return d.getRemarkWholeContents();
			case OrderNumber : return d.getOrderNumber();
			case TestDate : return d.getTestDate(mode);
			case TestResult : return d.getTestResult();
			case TestingPerson : return d.getTestingPerson();
			case SecutestIDString : return d.getSecutestIDString();
			case SoftwareVersion : return d.getSoftwareVersion();
			case SecutestSoftwareVersion : return d.getSecutestSoftwareVersion();
			case TesterSerialNumber : return d.getTesterSerialNumber();
			case LineVoltage : return d.getLineVoltage();
			case Protocol : return d.getProtocol();
			case Timestamp : return d.getTimestamp(mode);
			case Pictures : return d.getPictures();
			default:;
		}
		return "";
	}

	/**
	 * Sets one column from text; a null constant is stopped by containsKey. Text columns are cut
	 * to the column width, while TestDate and Timestamp are parsed from the untouched s, so a date
	 * string is never shortened before parsing. saveTestResultHeaderData uses this to copy
	 * measured values into the header.
	 */
	static public void setTestResultHeaderStringByType(TestResultHeaderData d,columnType dt,String s){
		if (!allColumns.containsKey(dt)) return;
		String sFixed = Util.StringFixTextLength(s,allColumns.get(dt).maxLen);
		switch (dt){
			case ProcedureName : d.setProcedureName(sFixed); break;
			case CustomerNumber : d.setCustomerNumber(sFixed); break;
			case IDNumber : d.setIDNumber(sFixed); break;
			case TestNumber : d.setTestNumber(sFixed); break;
			case Remark : d.setRemarkWholeContents(sFixed); break;
			case OrderNumber : d.setOrderNumber(sFixed); break;
			case TestDate : d.setTestDate(Util.parseDateTime(s)); break;
			case TestResult : d.setTestResult(sFixed); break;
			case TestingPerson : d.setTestingPerson(sFixed); break;
			case SecutestIDString : d.setSecutestIDString(sFixed); break;
			case SoftwareVersion : d.setSoftwareVersion(sFixed); break;
			case SecutestSoftwareVersion : d.setSecutestSoftwareVersion(sFixed); break;
			case TesterSerialNumber : d.setTesterSerialNumber(sFixed); break;
			case LineVoltage : d.setLineVoltage(sFixed); break;
			case Protocol : d.setProtocol(sFixed); break;
			case Timestamp : d.setTimestamp(Util.parseDateTime(s)); break;
			case Pictures : d.setPictures(sFixed); break;
			default:;
		}
	}

	/**
	 * Same lookup as getMaxLenByType.
	 */
	static public int TextLimitByType(columnType dt){
		return allColumns.get(dt).maxLen;
	}


	// **********************************************************************************************
	/* Return null if DB-error occured */
	public List<TestResultHeaderData> getAllTestResultHeaderData(final String sCustomerNumber, String sIDNumber, DbReadCallback callback, boolean allcolumns) {
		// Returns null on any error or cancel, an empty list when nothing matches, and otherwise
		// up to 10000 rows. An empty sIDNumber is treated like null, which means all appliances of
		// the customer.
		String sLog = " sCustomerNumber=<"+Util.sLogNoNull(sCustomerNumber)+"> IDNumber=<"+Util.sLogNoNull(sIDNumber)+">";
		List<TestResultHeaderData> dataList = new ArrayList<TestResultHeaderData>();
		SQLiteDatabase db = getDatabase();
		boolean openOK = (db!=null && db.isOpen());
		if (!openOK) { LogDump.e("getAllTestResultHeaderData err DB not opened"+sLog); return null; }
		if (sCustomerNumber==null) { LogDump.e("getAllTestResultHeaderData err null"+sLog); return null; }
		if (sIDNumber!=null && sIDNumber.isEmpty()) sIDNumber = null;

		// A one-element array, because the anonymous Runnable below can only capture effectively
		// final variables while the limit is assigned later.
		final String[] sLimitDB = {null};
		String selection;
		Cursor cursor = null;
		long n = 0;
		// Counting first lets the method return early for zero rows, give the callback a total for
		// its progress, and decide whether the read must be capped.
		long count = countTestResultHeaders(sCustomerNumber, sIDNumber, false);
		if (count<0) { LogDump.e("getAllTestResultHeaderData err countTestResultHeaders"+sLog); return null; }
		if (count==0) { LogDump.i("getAllTestResultHeaderData cnt=0"+sLog); return dataList; }
		String[] selectionArgs;
		if (sIDNumber==null) { selection = "CustomerNumber = ?"; selectionArgs = new String[]{sCustomerNumber}; }
		else { selection = "CustomerNumber = ? AND IDNumber = ?"; selectionArgs = new String[]{sCustomerNumber, sIDNumber}; }

		// read at most 10000 records
		if (count>10000) {
			// The limit goes to the query as text and count is lowered to match. For example,
			// 25000 matching rows give LIMIT 10000, a progress total of 10000, and afterwards a
			// toast saying the read was partial.
			sLimitDB[0] = Long.toString(10000L);
			count = 10000;
		}
		if (callback!=null) callback.setCount(count);

		try {
			// Uses the same projection as every full read here, so cursorToTestResultHeader can
			// map columns by position.
			cursor = db.query("tblResultsHeader",allColumns_getNames() , selection, selectionArgs, null, null, null, sLimitDB[0]);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				if (callback!=null) {
					// setProgress receives the 1-based row number. A true return means stop, so
					// the cursor is closed and null returned, discarding the rows read so far.
					if (callback.setProgress(++n)) {
						LogDump.e("getAllTestResultHeaderData FULL STOP"+sLog);
						cursor.close();
						return null;
					}
				}
				// With allcolumns false only the required columns are filled, which gives
				// deleteTestResultHeaderData the keys and Pictures it needs.
				TestResultHeaderData comment = cursorToTestResultHeader(cursor,allcolumns);
				dataList.add(comment);
				cursor.moveToNext();
			}
			cursor.close();
			if (sLimitDB[0]!=null) {
				LogDump.i("getAllTestResultHeaderData sLimitDB[0]!=null"+sLog);
				// Posted with runOnUiThread so the toast is shown on the UI thread whichever
				// thread reads the database.
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Util.makeLogToast(context, context.getString(R.string.partial_read_DB)+" ("+sLimitDB[0]+")", Toast.LENGTH_SHORT).show();
					}});
			}
		} catch (Exception ex) {
			// Any exception during the query or the mapping closes the cursor, shows a toast and
			// yields null.
			LogDump.ex("getAllTestResultHeaderData err <"+selection+">"+sLog+" ex:",ex);
			if (cursor!=null) cursor.close();
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Util.makeLogToast(context, context.getString(R.string.cannot_read_DB)+" "+repository.getDBName()+":tblResultsHeader", Toast.LENGTH_SHORT).show();
				}});
			return null;
		}


		LogDump.i("getAllTestResultHeaderData ok n= "+dataList.size()+sLog);
		return dataList;
	}



	public boolean isDemoOnlyDB() {  // are all DB-records in tblResultsHeader only demo-DB?
		SQLiteDatabase db = getDatabase();
		boolean openOK = (db!=null && db.isOpen());
		if (!openOK) { LogDump.e("isDemoOnlyDB err DB not opened"); return false; }
		Cursor cursor = null;
		long nrec = 0;
		try {
			// Counts rows whose tester serial number differs from DEMO. Under SQL rules a NULL
			// serial compares as unknown and is not counted, so an empty table, or one holding
			// only DEMO or NULL serials, reports true.
			cursor = db.rawQuery("select count(*) from tblResultsHeader WHERE TesterSerialNumber <> 'DEMO'", new String[]{});
			cursor.moveToFirst();
			nrec = cursor.getLong(0);
			cursor.close();
			LogDump.i("count not-demo ResultHeader n="+nrec+((nrec==0)?"demo ok":"not only demo"));
			return (nrec==0);
		} catch (Exception ex) {
			LogDump.ex("isDemoOnlyDB err",ex);
			if (cursor!=null) cursor.close();
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Util.makeLogToast(context, context.getString(R.string.cannot_read_DB)+" "+repository.getDBName()+":tblResultsHeader", Toast.LENGTH_SHORT).show();
				}});
			// A read error answers false, the same as a table holding real results.
			return false;
		}
	}




	/* only one result, null if not found or DB-error */
	public TestResultHeaderData getFoundTestResultHeaderData(String sCustomerNumber, String sIDNumber, String sTestNumber) {
		String sLog = " sCustomerNumber=<"+Util.sLogNoNull(sCustomerNumber)+"> IDNumber=<"+Util.sLogNoNull(sIDNumber)+"> sTestNumber=<"+Util.sLogNoNull(sTestNumber)+">";
		SQLiteDatabase db = getDatabase();
		boolean openOK = (db!=null && db.isOpen());
		if (!openOK) { LogDump.e("getFoundTestResultHeaderData err DB not opened"+sLog); return null; }
		if (sCustomerNumber==null || sIDNumber==null) { LogDump.e("getFoundTestResultHeaderData err null"+sLog); return null; }
		TestResultHeaderData dat = null;
		Cursor cursor = null;
		// LIMIT 1 with no sort order. With sTestNumber null, any test of that customer and
		// appliance may match, and the row returned is whichever SQLite yields first.
		String slimit = "1";
		String selection = "CustomerNumber = ? AND IDNumber = ?";
		String[] selectionArgs = {sCustomerNumber, sIDNumber};
		if (sTestNumber!=null) {
			selection += " AND TestNumber = ?";
			selectionArgs = new String[]{sCustomerNumber, sIDNumber, sTestNumber};
		}
		try {
			cursor = db.query("tblResultsHeader", allColumns_getNames(), selection, selectionArgs, null, null, null, slimit);
			cursor.moveToFirst();
			// The loop runs at most once; an empty cursor leaves dat null.
			while (!cursor.isAfterLast()) {
				dat = cursorToTestResultHeader(cursor); // max 1 result
				break; // only one result
			}
			cursor.close();
		} catch (Exception ex) {
			// Errors are only logged and toasted; the method then falls through to the final log
			// line and returns dat.
			LogDump.ex("getFoundTestResultHeaderData err <"+selection+">"+sLog+" ex:",ex);
			if (cursor!=null) cursor.close();
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Util.makeLogToast(context, context.getString(R.string.cannot_read_DB)+" "+repository.getDBName()+":tblResultsHeader", Toast.LENGTH_SHORT).show();
				}});
		}

		LogDump.i("getFoundTestResultHeaderData ok"+sLog);
		return dat;
	}

	/* only one result, null if not found or DB-error, sIDNumber null - search for all IDNumbers */
	public TestResultHeaderData getLastTestResultHeaderData(String sCustomerNumber,String sIDNumber) {
		String sLog = " sCustomerNumber=<"+Util.sLogNoNull(sCustomerNumber)+"> IDNumber=<"+Util.sLogNoNull(sIDNumber)+">";
		SQLiteDatabase db = getDatabase();
		boolean openOK = (db!=null && db.isOpen());
		if (!openOK) { LogDump.e("getLastTestResultHeaderData err DB not opened"+sLog); return null; }
		if (sCustomerNumber==null) { LogDump.e("getLastTestResultHeaderData err null"+sLog); return null; }
		TestResultHeaderData dat = null;
		Cursor cursor = null;
		String slimit = "1";
		String selection;
		String[] selectionArgs;
		if (sIDNumber==null) {
			selection = "CustomerNumber = ?";
			selectionArgs = new String[]{sCustomerNumber};
		} else {
			selection = "CustomerNumber = ? AND IDNumber = ?";
			selectionArgs = new String[]{sCustomerNumber, sIDNumber};
		}

		try {
			// Sorted by TestDate descending, with TestNumber descending breaking ties, and LIMIT 1
			// keeps the top row; with sIDNumber null the search spans all appliances of the
			// customer.
			cursor = db.query("tblResultsHeader", allColumns_getNames(), selection, selectionArgs, null, null, "TestDate DESC, TestNumber DESC", slimit);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				dat = cursorToTestResultHeader(cursor); // max 1 result
				break; // only one result
			}
			cursor.close();
		} catch (Exception ex) {
			LogDump.ex("getLastTestResultHeaderData err <"+selection+">"+sLog+" ex:",ex);
			if (cursor!=null) cursor.close();
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Util.makeLogToast(context, context.getString(R.string.cannot_read_DB)+" "+repository.getDBName()+":tblResultsHeader", Toast.LENGTH_SHORT).show();
				}});
		}

		LogDump.i("getLastTestResultHeaderData ok"+sLog);
		return dat;
	}


	/* up to iMax results of any customer, null if DB not opened */
	public List<TestResultHeaderData> getAnyTestResultHeaderData(int iMax) {
		// Reads up to iMax rows of any customer in no given order, with iMax passed as the LIMIT
		// text. On a read error the list built so far is returned rather than null.
		List<TestResultHeaderData> dataList = new ArrayList<TestResultHeaderData>();
		SQLiteDatabase db = getDatabase();
		boolean openOK = (db!=null && db.isOpen());
		if (!openOK) { LogDump.e("getAnyTestResultHeaderData err DB not opened"); return null; }
		Cursor cursor = null;
		try {
			cursor = db.query("tblResultsHeader", allColumns_getNames(), null, null, null, null, null, Integer.toString(iMax));
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				dataList.add(cursorToTestResultHeader(cursor));
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception ex) {
			LogDump.ex("getAnyTestResultHeaderData err ex: ",ex);
			if (cursor!=null) cursor.close();
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Util.makeLogToast(context, context.getString(R.string.cannot_read_DB)+" "+repository.getDBName()+":tblResultsHeader", Toast.LENGTH_SHORT).show();
				}});
		}

		LogDump.i("getAnyTestResultHeaderData ok n="+dataList.size());
		return dataList;
	}


	// **************************************************************************************************************************




	/* return count, -1=err, 0=not exists */
	public long countTestResultHeaders(String sCustomerNumber,String sIDNumber,boolean notempty) {  // for sIDNumber==null all IDNumbers of sCustomerNumber
		String sLog = " sCustomerNumber=<"+Util.sLogNoNull(sCustomerNumber)+"> IDNumber=<"+Util.sLogNoNull(sIDNumber)+">";
		SQLiteDatabase db = getDatabase();
		boolean openOK = (db!=null && db.isOpen());
		if (!openOK) { LogDump.e("countTestResultHeaders err DB not opened"+sLog); return -1; }
		if (sCustomerNumber==null) { LogDump.e("countTestResultHeaders err null"+sLog); return -1; }
		Cursor cursor = null;
		long nrec = 0;
		// An empty ID is treated like null, so the count covers all appliances of the customer.
		if (sIDNumber!=null && sIDNumber.isEmpty()) sIDNumber = null;
		String selection;
		String[] selectionArgs;
		if (sIDNumber==null) {
			selection = "CustomerNumber = ?";
			selectionArgs = new String[]{sCustomerNumber};
		} else if (notempty) { // IDNumber contains sIDNumber
			selection = "CustomerNumber = ? AND IDNumber LIKE ?";
			// With notempty the ID becomes a substring pattern, so 12 matches IDs 12, A12B and
			// 312; % and _ inside sIDNumber act as LIKE wildcards too.
			selectionArgs = new String[]{sCustomerNumber, "%"+sIDNumber+"%"};
		} else {
			selection = "CustomerNumber = ? AND IDNumber = ?";
			selectionArgs = new String[]{sCustomerNumber, sIDNumber};
		}
		try {
			// Only the fixed WHERE text is concatenated; the values travel as bound arguments.
			cursor = db.rawQuery("select count(*) from tblResultsHeader WHERE "+selection, selectionArgs);
			cursor.moveToFirst();
			nrec = cursor.getLong(0);
			cursor.close();
			LogDump.i("countTestResultHeaders ok n="+nrec+sLog);
			return nrec;
		} catch (Exception ex) {
			LogDump.ex("countTestResultHeaders err <"+selection+">"+sLog+" ex:",ex);
			if (cursor!=null) cursor.close();
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Util.makeLogToast(context, context.getString(R.string.cannot_read_DB)+" "+repository.getDBName()+":tblResultsHeader", Toast.LENGTH_SHORT).show();
				}});
			// -1 signals an error, distinct from a real count of 0.
			return -1;
		}
	}




	/**
	 * Builds the next numeric test number for this customer and appliance pair.
	 */
	public String makeTestNumber(String sCustomerNumber,String sIDNumber) { // null if DB-error
		String sLog = " sCustomerNumber=<"+Util.sLogNoNull(sCustomerNumber)+"> IDNumber=<"+Util.sLogNoNull(sIDNumber)+">";
		LogDump.i("makeTestNumber"+sLog);
		String selection = "CustomerNumber = ? AND IDNumber = ?";
		String[] selectionArgs = {sCustomerNumber, sIDNumber};

		Cursor cursor = null;
		try {
			// Reads every TestNumber of the pair. getDatabase() is used without an open check
			// here, so a missing database surfaces as an exception that the catch below turns into
			// null.
			cursor = getDatabase().query("tblResultsHeader", new String[]{"TestNumber"}, selection, selectionArgs, null, null, null,null);
			long i = 0;
			cursor.moveToFirst();
			// highest numeric test number so far
			while (!cursor.isAfterLast()) {
				String s = cursor.getString(0);
				try {
					// Non-numeric values are skipped, and since i starts at 0 a negative number
					// never wins. Stored numbers 3, 7 and A12 give a maximum of 7 and a result of
					// 8; no rows give 1.
					long l = Long.parseLong(s);
					if (l>i) i = l;
				} catch (Exception ex) {
					// ignore non-numeric test numbers
				}
				cursor.moveToNext();
			}
			cursor.close();
			String s = String.format("%d",i+1);
			LogDump.i("makeTestNumber ok = <"+s+">");
			return s;
		} catch (Exception ex) {
			LogDump.ex("makeTestNumber err <"+selection+"> ex:",ex);
			if (cursor!=null) cursor.close();
			return null;
		}
	}






	/* save the current result, with key given there
	 true if errorfree
	 */
	public boolean saveTestResultHeaderData(ArrayList<String> listOfPhotos, boolean saveToDB) {

		// Works on the shared header set up by initGlobalTestResultHeaderData and changes it in
		// place, so after the call the global header carries the assigned test number and
		// timestamp.
		TestResultHeaderData thedat = SafetyTestApplication.getTestResultHeaderData();

		String sCustomerNumber = thedat.getCustomerNumber();
		String sIDNumber = thedat.getIDNumber();
		String sTestNumber = thedat.getTestNumber();

		String sLog = " saveDB="+saveToDB+" CustomerNumber=<"+Util.sLogNoNull(sCustomerNumber)+"> IDNumber=<"+Util.sLogNoNull(sIDNumber)+" sTestNumber=<"+Util.sLogNoNull(sTestNumber)+">";
		LogDump.i("saveTestResultHeaderData"+sLog);
		SQLiteDatabase db = getDatabase();
		boolean openOK = (db!=null && db.isOpen());
		if (!openOK) { LogDump.e("saveTestResultHeaderData err DB not opened"); return false; }
		// The modified flag is raised before the key checks, so it is set even when the method
		// then returns false.
		DefaultRepository.databaseWasModified = true;
		if (sCustomerNumber==null || sIDNumber==null) { LogDump.e("saveTestResultHeaderData err null 1"); return false; }
		// An empty test number gets the next free one from makeTestNumber. A number already set is
		// kept, so a repeated save of the same header updates the same row.
		if (sTestNumber.isEmpty()) sTestNumber = makeTestNumber(sCustomerNumber,sIDNumber); // null if DB-error
		if (sTestNumber==null) { LogDump.e("saveTestResultHeaderData err testn=null"); return false; }
		thedat.setTestNumber(Util.StringFixTextLength(sTestNumber,allColumns.get(columnType.TestNumber).maxLen)); // now with new sTestNumber

		// other calculations
		thedat.setTimestamp(Util.getDateNow(true));
		// With saveToDB false the method stops after assigning the test number and timestamp, and
		// reports success without writing.
		if (!saveToDB) { LogDump.i("saveTestResultHeaderData ok nosave, t.num="+thedat.getTestNumber()); return true; } // return now

		// Photo file names are joined into one string and cut to the 500 characters of the
		// Pictures column.
		thedat.setPictures(Util.StringFixTextLength(Util.makeStringWithPictureFNames(listOfPhotos),allColumns.get(columnType.Pictures).maxLen));

		// values taken from global
		thedat.setSoftwareVersion(Util.StringFixTextLength(SafetyTestApplication.getSoftwareVersion(),allColumns.get(columnType.SoftwareVersion).maxLen)); // APP version
		thedat.setTesterSerialNumber(Util.StringFixTextLength(SafetyTestApplication.getLastDeviceSN(),allColumns.get(columnType.TesterSerialNumber).maxLen));
		String sSecutestIDString;
		// In manual mode the device description is stored with a leading @ and nothing more;
		// otherwise the option bytes and calibration date are appended when present.
		if (SafetyTestApplication.getManualMode()) {
			sSecutestIDString = "@" + SafetyTestApplication.getLastDeviceTypeDscr();
		} else {
			sSecutestIDString = SafetyTestApplication.getLastDeviceTypeDscr();
			DevOptions devOptions = SafetyTestApplication.getSelectedDevOptions();
			Date deviceCalibrationDate = SafetyTestApplication.getSelectedDeviceCalibrationDate();
			if (devOptions != null) {
				// Each option byte is appended as a space and two hex digits, so bytes 0x01 and
				// 0xA0 give " #OPT 01 A0"; %02X prints a negative byte as its unsigned value.
				sSecutestIDString += " #OPT";
				byte[] op = devOptions.getOptionBytes();
				if (op != null) {
					for (int ii = 0; ii < op.length; ++ii) {
						sSecutestIDString += String.format(" %02X", op[ii]);
					}
				}
			}
			if (deviceCalibrationDate != null) {
				// The quoted part of the pattern is literal, so a calibration date adds " #CAL "
				// followed by a two-digit day, a two-digit month and a four-digit year, separated
				// by dots.
				sSecutestIDString += new SimpleDateFormat("' #CAL' dd.MM.yyyy").format(deviceCalibrationDate);
			}
		}
		// The assembled string is cut to 100 characters, so a long option list can push the
		// calibration part out.
		thedat.setSecutestIDString(Util.StringFixTextLength(sSecutestIDString,allColumns.get(columnType.SecutestIDString).maxLen));
		thedat.setSecutestSoftwareVersion(Util.StringFixTextLength(SafetyTestApplication.getLastDeviceFW(),allColumns.get(columnType.SecutestSoftwareVersion).maxLen));
		String tperson=""; String supervisorData="";
		// User and supervisor names are used only with login on. If no user name results, the
		// company info entry pref_name becomes the testing person and the supervisor text is
		// cleared.
		if (SafetyTestApplication.getLoginON()) tperson = SafetyTestApplication.getLastUserName();
		if (SafetyTestApplication.getLoginON()) supervisorData = SafetyTestApplication.getLastSupervisorName();
		if (tperson.isEmpty()) { // get name from company info if no user-login
			tperson = CompanyInfoUtils.getCompanyInfo("pref_name",context);
			supervisorData = "";
		}
		thedat.setTestingPerson(Util.StringFixTextLength(tperson,allColumns.get(columnType.TestingPerson).maxLen));
		thedat.setRemarkSupervisor(supervisorData);

		// take measured values from MeasurementDatabaseData
		for (MeasurementDatabaseData measurementDatabaseData : SafetyTestApplication.getMeasurementDatabaseDataList()) {
			// Measured values whose type maps to a header column overwrite that column through
			// setTestResultHeaderStringByType. This runs after every field set above, so
			// measurements win, for example filling TestResult or LineVoltage left blank by
			// initGlobalTestResultHeaderData.
			if (measurementDatabaseData.getMeasurementDatabaseDataType().getTestResultHeaderCol()!=null)
				setTestResultHeaderStringByType(thedat,measurementDatabaseData.getMeasurementDatabaseDataType().getTestResultHeaderCol(),measurementDatabaseData.getMeasuredValue());
		}

		// table {full} columns to ContentValues
		boolean isExisting = getFoundTestResultHeaderData(sCustomerNumber, sIDNumber, sTestNumber)!=null;
		// A row with the same three keys is updated instead of inserted. For an update the key
		// columns are left out of the values, since the WHERE clause already pins them.
		ContentValues values = new ContentValues();
		for (Map.Entry<columnType, TestResultHeaderDataSourceColumn> entry : allColumns.entrySet()) {
			if (isExisting && (entry.getKey()==columnType.CustomerNumber || entry.getKey()==columnType.IDNumber || entry.getKey()==columnType.TestNumber)) {
				continue; // no need to update
			}
			values.put(entry.getValue().columnName, getTestResultHeaderStringByType(thedat,entry.getKey(), Util.FormatDateTimeMode.DB));
		} // for
		// UPDATE . SET. WHERE
		String selection = "CustomerNumber = ? AND IDNumber = ? AND TestNumber = ?";
		String[] selectionArgs = {sCustomerNumber, sIDNumber, sTestNumber};
		boolean b = false;
		if (isExisting) {
			try {
				// update returns the number of changed rows and insert the new row id or -1, so b
				// becomes true only when a row was written.
				if (db.update("tblResultsHeader", values, selection, selectionArgs) > 0)
					b = true;

			} catch (SQLException ex) {
				LogDump.ex("saveTestResultHeaderData upd err <" + selection + "> ex:", ex);
			}
		} else {
			try {
				if (db.insert("tblResultsHeader", null, values) > 0)
					b = true;

			} catch (SQLException ex) {
				LogDump.ex("saveTestResultHeaderData ins err <" + selection + "> ex:",ex);
			} catch (Exception ex) {
				LogDump.ex("saveTestResultHeaderData ins err <" + selection + "> ex:",ex);
			}
		}


		LogDump.i("saveTestResultHeaderData ret="+((b)?"ok":"err"));
		return b;
	}

		// save only the protocol of an existing result
		public boolean resaveTestResultHeaderDataProtocol(String sCustomerNumber, String sIDNumber, String sTestNumber, String sProtocol) {
			String sLog = " CustomerNumber=<"+Util.sLogNoNull(sCustomerNumber)+"> IDNumber=<"+Util.sLogNoNull(sIDNumber)+" sTestNumber=<"+Util.sLogNoNull(sTestNumber)+">";
			// Rewrites an existing row with a new protocol and the current timestamp; returns
			// false when no row matches the keys.
			LogDump.i("resaveTestResultHeaderDataProtocol"+sLog);
			SQLiteDatabase db = getDatabase();
			boolean openOK = (db!=null && db.isOpen());
			if (!openOK) { LogDump.e("resaveTestResultHeaderDataProtocol err DB not opened"); return false; }
			// The stored row is read back first so that all other columns are written back with
			// their current values.
			TestResultHeaderData thedat = getFoundTestResultHeaderData(sCustomerNumber,sIDNumber,sTestNumber);
			if (thedat==null) return false; // no result to be saved
			DefaultRepository.databaseWasModified = true;
			thedat.setProtocol(sProtocol);
			thedat.setTimestamp(Util.getDateNow(true));

			// table {full} columns to ContentValues
			ContentValues values = new ContentValues();
			for (Map.Entry<columnType, TestResultHeaderDataSourceColumn> entry : allColumns.entrySet()) {
				// ProcedureName and the three key columns are skipped; every other column,
				// including the new Protocol, is written.
				if (entry.getKey()==columnType.ProcedureName || entry.getKey()==columnType.CustomerNumber || entry.getKey()==columnType.IDNumber || entry.getKey()==columnType.TestNumber) continue; // no need to update
				values.put(entry.getValue().columnName, getTestResultHeaderStringByType(thedat,entry.getKey(), Util.FormatDateTimeMode.DB));
			} // for
			// UPDATE . SET. WHERE
			String selection = "CustomerNumber = ? AND IDNumber = ? AND TestNumber = ?";
			String[] selectionArgs = {sCustomerNumber, sIDNumber, sTestNumber};
			boolean b = false;
			try {
				// True only if the update touched at least one row.
				if (db.update("tblResultsHeader",values, selection,selectionArgs)>0) b=true;
			} catch (SQLException ex) {
				LogDump.ex("resaveTestResultHeaderDataProtocol upd err <"+selection+"> ex:",ex);
			} catch (Exception ex) {
				LogDump.ex("resaveTestResultHeaderDataProtocol upd err <"+selection+"> ex:",ex);
			}

			LogDump.i("resaveTestResultHeaderDataProtocol ret="+((b)?"ok":"err"));
			return b;
		}




	// false if an error occured
	// also deletes the linked result-items and optionally the pictures
	public boolean deleteTestResultHeaderData(String sCustomerNumber, String sIDNumber, String sTestNumber, boolean deletePictures) {
		String sLog = " CustomerNumber=<"+Util.sLogNoNull(sCustomerNumber)+"> IDNumber=<"+Util.sLogNoNull(sIDNumber)+"> sTestNumber=<"+Util.sLogNoNull(sTestNumber)+">";
		LogDump.i("deleteTestResultHeaderData"+sLog);
		SQLiteDatabase db = getDatabase();
		boolean openOK = (db!=null && db.isOpen());
		if (!openOK) { LogDump.e("deleteTestResultHeaderData err DB not opened"); return false; }
		if (sCustomerNumber==null || sIDNumber==null) { LogDump.e("deleteTestResultHeaderData err null 2"); return false; }
		DefaultRepository.databaseWasModified = true;
		// An empty test number means deleting every test of this customer and appliance.
		if (sTestNumber!=null && sTestNumber.isEmpty()) sTestNumber = null;

		// get list of items to be deleted with pictures
		List<TestResultHeaderData> listTestResultHeaderData;
		// Headers are collected first because picture names and the keys for deleting result items
		// are needed before the rows disappear; the required-only read still carries Pictures and
		// all three keys. A failed read becomes an empty list.
		if (sTestNumber==null) {
			listTestResultHeaderData = getAllTestResultHeaderData(sCustomerNumber, sIDNumber, null, false);
			if (listTestResultHeaderData==null) listTestResultHeaderData = new ArrayList<>();
		} else {
			listTestResultHeaderData = new ArrayList<>();
			TestResultHeaderData d = getFoundTestResultHeaderData(sCustomerNumber,sIDNumber,sTestNumber);
			if (d!=null) listTestResultHeaderData.add(d);
		}
		if (deletePictures) {
			// Photo deletion problems don't stop the delete; they only lead to a toast.
			boolean allPicturesFound = true;
			for (final TestResultHeaderData d:listTestResultHeaderData) {
				if (!Util.deletePhotoFileList(context,d.getPictures())) allPicturesFound = false;
			}
			if (!allPicturesFound) {
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Util.makeLogToast(context, context.getString(R.string.notAllPicturesFound), Toast.LENGTH_SHORT).show();
					}
				});
			}
		}

		//delete result-item
		TestResultItemDataSource datasourceRuler = new TestResultItemDataSource(context, repository);
		// Result items of each header go first. The first failure aborts with false, while
		// pictures and items already deleted stay deleted and the header rows remain.
		for (TestResultHeaderData d:listTestResultHeaderData)
			if (!datasourceRuler.deleteTestResultItemData(d.getCustomerNumber(),d.getIDNumber(),d.getTestNumber(),null)) {
				LogDump.e("deleteTestResultHeaderData err can't delete result-item <"+d.getCustomerNumber()+"><"+d.getIDNumber()+"><"+d.getTestNumber()+">");
				return false;
			}

		// DELETE FROM tblResultsHeader WHERE ..., count = records expected to be deleted
		String s;
		String[] sArgs;
		long count;
		// count holds how many header rows must vanish; when none exist the method succeeds
		// without issuing a DELETE.
		if (sTestNumber==null) {
			s = "CustomerNumber = ? AND IDNumber = ?"; // DB
			sArgs = new String[]{sCustomerNumber, sIDNumber};
			count = countTestResultHeaders(sCustomerNumber, sIDNumber, false);
			if (count<0) { LogDump.e("deleteTestResultHeaderData err count"); return false; }
			if (count==0) { LogDump.i("deleteTestResultHeaderData ok 0"); return true; }
		} else {
			s = "CustomerNumber = ? AND IDNumber = ? AND TestNumber = ?"; // DB
			sArgs = new String[]{sCustomerNumber, sIDNumber, sTestNumber};
			if (null==getFoundTestResultHeaderData(sCustomerNumber, sIDNumber, sTestNumber)) {
				LogDump.i("deleteTestResultHeaderData ok 0");
				return true;
			}
			count = 1;
		}

		int n;
		try {
			n = db.delete("tblResultsHeader", s, sArgs);
			// Fewer deleted rows than counted is reported as failure.
			if (n<count) {
				LogDump.e("deleteTestResultHeaderData err not all deleted " + n +" of "+ count + " <" + s + ">");
				return false;
			}
		} catch (Exception ex) {
			LogDump.ex("deleteTestResultHeaderData err <"+s+">"+ "ex: ", ex);
			return false;
		}
		LogDump.i("deleteTestResultHeaderData ok 1");
		return true;
	}




	// copy all results of CustomerNumberSrc (and IDNumber, if given) to CustomerNumberDst
	// together with their result-items
	public boolean CopyTestResultHeaderData(String sCustomerNumberSrc, String sCustomerNumberDst, String sIDNumber) {
		LogDump.i("CopyTestResultHeaderData, sCustomerNumberSrc=<"+Util.StringFixNull(sCustomerNumberSrc)+">, sCustomerNumberDst=<"+Util.StringFixNull(sCustomerNumberDst)+">, sIDNumber=<"+Util.StringFixNull(sIDNumber)+">");
		// Empty strings are rejected but null passes: a null sIDNumber copies all appliances, and
		// a null source makes getAllTestResultHeaderData return null, so no headers are copied.
		if ((sCustomerNumberSrc!=null && sCustomerNumberSrc.isEmpty()) || (sCustomerNumberDst!=null && sCustomerNumberDst.isEmpty()) || (sIDNumber!=null && sIDNumber.isEmpty())) {
			LogDump.e("CopyTestResultHeaderData err empty params");
			return false;
		}
		SQLiteDatabase db = getDatabase();
		boolean openOK = (db!=null && db.isOpen());
		if (!openOK) { LogDump.e("CopyTestResultHeaderData DB not opened"); return false; }
		DefaultRepository.databaseWasModified = true;
		// All columns are read so the copy is complete; like every call of
		// getAllTestResultHeaderData, the read is capped at 10000 rows.
		List<TestResultHeaderData> listTestResultHeaderData = getAllTestResultHeaderData(sCustomerNumberSrc, sIDNumber, null, true);
		if (listTestResultHeaderData!=null) {
			for (TestResultHeaderData d:listTestResultHeaderData) {
				d.setCustomerNumber(sCustomerNumberDst); // the only different
				// Every column, including the three keys, goes into the insert, so each copy keeps
				// its ID and test number under the new customer.
				ContentValues values = new ContentValues();
				for (Map.Entry<columnType, TestResultHeaderDataSourceColumn> entry : allColumns.entrySet()) {
					values.put(entry.getValue().columnName, getTestResultHeaderStringByType(d, entry.getKey(), Util.FormatDateTimeMode.DB));
				}
				try {
					// insert returns -1 on failure; the method then stops with false, leaving the
					// rows already inserted in place.
					if (db.insert("tblResultsHeader", null, values) < 0) {
						LogDump.e("CopyTestResultHeaderData insert err");
						return false;
					}
				} catch (SQLException ex) {
					LogDump.ex("CopyTestResultHeaderData ins err", ex);
					return false;
				} catch (Exception ex) {
					LogDump.ex("CopyTestResultHeaderData ins err", ex);
					return false;
				}
			}

		}
		// also copy result-item
		TestResultItemDataSource datasourceRuler = new TestResultItemDataSource(context, repository);
		// Items are copied with the same source, target and ID after all headers; a null header
		// list still reaches this step.
		if (!datasourceRuler.copyTestResultItemData(sCustomerNumberSrc, sCustomerNumberDst, sIDNumber)) {
			LogDump.e("CopyTestResultHeaderData err can't copy result-item");
			return false;
		}
		LogDump.i("CopyTestResultHeaderData OK");
		return true;
	}
}
