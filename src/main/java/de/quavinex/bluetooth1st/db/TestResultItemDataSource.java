/*
 * Stores and reads per-measurement test result rows in the SQLite table tblResults, keyed by
 * customer number, ID number, test number and result number. A static map from columnType to
 * column name, length limit and required flag drives the work: it gives the query projection, the
 * cursor index order when rows become TestResultItemData, and the keys of the ContentValues
 * written on insert. Saving turns the measurement list held in SafetyTestApplication into one row
 * per measurement, deleting stale rows of the same test and retrying once when an insert fails.
 * Reads, counts and deletes share the same WHERE scheme, and read errors are logged, shown as a
 * toast on the UI thread and reported as null or -1.
 */
package de.quavinex.bluetooth1st.db;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.activity.SafetyTestApplication;
import de.quavinex.bluetooth1st.enumerate.ApplianceNormType;
import de.quavinex.bluetooth1st.enumerate.ProcedureNameType;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Data source for tblResults; the table name is handed to DataSource, which supplies
 * getDatabase(), context and repository used below.
 */
public class TestResultItemDataSource extends DataSource {

     //region Columns

    private static Map<columnType, TestResultItemDataSourceColumn> allColumns = new HashMap<>();
        // required columns are read from the cursor even when not all columns are requested
    private static class TestResultItemDataSourceColumn {
        /**
         * Used both as the quoted name in the query projection and as the ContentValues key on
         * insert.
         */
        public String columnName;
        /**
         * Length passed to Util.StringFixTextLength for this column, both on read and when a row
         * is built from a measurement.
         */
        public int maxLen;
        /**
         * Set only for CustomerNumber, IDNumber and OK in the static block.
         */
        public boolean required;

        /**
         * Constructors that omit arguments default to maxLen 0xFF (255) and required false.
         */
        TestResultItemDataSourceColumn(String name, int len, boolean require) { columnName = name; maxLen = len; required = require; }
        TestResultItemDataSourceColumn(String name, boolean require) { columnName = name; maxLen = 0xFF; required = require; }
        TestResultItemDataSourceColumn(String name, int len) { columnName = name; maxLen = len; required = false; }
        TestResultItemDataSourceColumn(String name) { columnName = name; maxLen = 0xFF; required = false; }
    }
    static {
        // This HashMap's iteration order is not the enum order, but it stays fixed because the map
        // is filled once here and never changed. allColumns_getNames and cursorToTestResult both
        // walk the entries in that same order, which keeps cursor index colIdx matched to the
        // projected column. JsonMin and JsonMax get no entry, so they are never queried or
        // written.
        allColumns.put(columnType.ProcedureName, new TestResultItemDataSourceColumn("ProcedureName", 50));
        allColumns.put(columnType.CustomerNumber, new TestResultItemDataSourceColumn("CustomerNumber", 50, true));
        allColumns.put(columnType.IDNumber, new TestResultItemDataSourceColumn("IDNumber", 50, true));
        allColumns.put(columnType.TestNumber, new TestResultItemDataSourceColumn("TestNumber"));
        allColumns.put(columnType.ResultNumber, new TestResultItemDataSourceColumn("ResultNumber"));
        allColumns.put(columnType.ProcedureStepNumber, new TestResultItemDataSourceColumn("ProcedureStepNumber"));
        allColumns.put(columnType.FunctionName, new TestResultItemDataSourceColumn("FunctionName", 50));
        allColumns.put(columnType.Picture, new TestResultItemDataSourceColumn("Picture", 50));
        allColumns.put(columnType.Remark, new TestResultItemDataSourceColumn("Remark", 128));
        allColumns.put(columnType.Protocol, new TestResultItemDataSourceColumn("Protocol"));
        allColumns.put(columnType.WorstCase, new TestResultItemDataSourceColumn("WorstCase"));
        allColumns.put(columnType.TestTime, new TestResultItemDataSourceColumn("TestTime"));
        allColumns.put(columnType.Parameter1, new TestResultItemDataSourceColumn("Parameter1", 101));
        allColumns.put(columnType.Parameter2, new TestResultItemDataSourceColumn("Parameter2", 101));
        allColumns.put(columnType.Parameter3, new TestResultItemDataSourceColumn("Parameter3", 64));
        allColumns.put(columnType.Parameter4, new TestResultItemDataSourceColumn("Parameter4", 64));
        allColumns.put(columnType.Min, new TestResultItemDataSourceColumn("Min", 30));
        allColumns.put(columnType.Max, new TestResultItemDataSourceColumn("Max", 30));

        allColumns.put(columnType.First, new TestResultItemDataSourceColumn("First", 30));
        allColumns.put(columnType.Expected, new TestResultItemDataSourceColumn("Expected", 30));

        allColumns.put(columnType.Result, new TestResultItemDataSourceColumn("Result", 50));
        allColumns.put(columnType.OK, new TestResultItemDataSourceColumn("OK", 10, true));
    }

    /**
     * Returns the configured length, e.g. 128 for Remark and 255 for TestNumber. Pass only a type
     * registered in allColumns: for JsonMin or JsonMax get returns null and reading maxLen throws
     * NullPointerException.
     */
    public static int TextLimitByType(columnType type) {
        return allColumns.get(type).maxLen;
    }

    /**
     * Full read used by getFoundTestResultItemData: every mapped column is copied into the item.
     */
    private TestResultItemData cursorToTestResult(Cursor cursor) {
        return cursorToTestResult(cursor, true);
    }

    /**
     * The cursor must come from a query using the allColumns_getNames projection, because columns
     * are read by position in map order. With rewriteMode false only the three required columns
     * are set; the other fields keep whatever the TestResultItemData constructor gives them.
     */
    private TestResultItemData cursorToTestResult(Cursor cursor, boolean rewriteMode) {
        int colIdx = 0;
        TestResultItemData testResult = new TestResultItemData();

        for (Map.Entry<columnType, TestResultItemDataSourceColumn> entry : allColumns.entrySet()) {
            if (rewriteMode || entry.getValue().required) {
                switch (entry.getKey()) {
                    case ProcedureName:
                        // Each value goes through Util.StringFixTextLength with the column's
                        // maxLen before it is stored.
                        testResult.setProcedureName(Util.StringFixTextLength(cursor.getString(colIdx), entry.getValue().maxLen));
                        break;
                    case CustomerNumber:
                        testResult.setCustomerNumber(Util.StringFixTextLength(cursor.getString(colIdx), entry.getValue().maxLen));
                        break;
                    case IDNumber:
                        testResult.setIDNumber(Util.StringFixTextLength(cursor.getString(colIdx), entry.getValue().maxLen));
                        break;
                    case TestNumber:
                        testResult.setTestNumber(Util.StringFixTextLength(cursor.getString(colIdx), entry.getValue().maxLen));
                        break;
                    case ResultNumber:
                        testResult.setResultNumber(Util.StringFixTextLength(cursor.getString(colIdx), entry.getValue().maxLen));
                        break;
                    case ProcedureStepNumber:
                        testResult.setProcedureStepNumber(Util.StringFixTextLength(cursor.getString(colIdx), entry.getValue().maxLen));
                        break;
                    case FunctionName:
                        testResult.setFunctionName(Util.StringFixTextLength(cursor.getString(colIdx), entry.getValue().maxLen));
                        break;
                    case Picture:
                        testResult.setPicture(Util.StringFixTextLength(cursor.getString(colIdx), entry.getValue().maxLen));
                        break;
                    case Remark:
                        testResult.setRemark(Util.StringFixTextLength(cursor.getString(colIdx), entry.getValue().maxLen));
                        break;
                    case Protocol:
                        testResult.setProtocol(Util.StringFixTextLength(cursor.getString(colIdx), entry.getValue().maxLen));
                        break;
                    case WorstCase:
                        testResult.setWorstCase(Util.StringFixTextLength(cursor.getString(colIdx), entry.getValue().maxLen));
                        break;
                    case TestTime:
                        testResult.setTestTime(Util.StringFixTextLength(cursor.getString(colIdx), entry.getValue().maxLen));
                        break;
                    case Parameter1:
                        testResult.setParameter1(Util.StringFixTextLength(cursor.getString(colIdx), entry.getValue().maxLen));
                        break;
                    case Parameter2:
                        testResult.setParameter2(Util.StringFixTextLength(cursor.getString(colIdx), entry.getValue().maxLen));
                        break;
                    case Parameter3:
                        testResult.setParameter3(Util.StringFixTextLength(cursor.getString(colIdx), entry.getValue().maxLen));
                        break;
                    case Parameter4:
                        testResult.setParameter4(Util.StringFixTextLength(cursor.getString(colIdx), entry.getValue().maxLen));
                        break;
                    case Min:
                        testResult.setMin(Util.StringFixTextLength(cursor.getString(colIdx), entry.getValue().maxLen));
                        break;
                    case Max:
                        testResult.setMax(Util.StringFixTextLength(cursor.getString(colIdx), entry.getValue().maxLen));
                        break;
                    case First:
                        testResult.setFirst(Util.StringFixTextLength(cursor.getString(colIdx), entry.getValue().maxLen));
                        break;
                    case Expected:
                        testResult.setExpected(Util.StringFixTextLength(cursor.getString(colIdx), entry.getValue().maxLen));
                        break;
                    case Result:
                        testResult.setResult(Util.StringFixTextLength(cursor.getString(colIdx), entry.getValue().maxLen));
                        break;
                    case OK:
                        testResult.setOK(Util.StringFixTextLength(cursor.getString(colIdx), entry.getValue().maxLen));
                        break;
                }
            }
            // colIdx advances for skipped columns too; without that every later column would be
            // read from the wrong position.
            colIdx ++;
        }

        return testResult;
    }

    /**
     * Builds an unsaved row from one measurement. The caller supplies the key columns, fields with
     * no measurement source get fixed values (Protocol "1", TestTime "0", the rest empty), and Min
     * and Max are derived from the limit text.
     */
    public static TestResultItemData measurementDataToTestResultItemData(MeasurementDatabaseData measData, ProcedureNameType procedureName,
                                          String customerNumber, String IDNumber, String testNumber, String resultNumber) {
        TestResultItemData testResult = new TestResultItemData();

        String sProdName = procedureName.sProcedureName;
        // For the NORM_07012 norm the stored name gets a suffix chosen from the last 701 test type
        // in SafetyTestApplication: repair appends "Repair", any other type appends "Schedule".
        if (procedureName.getNorm().equals(ApplianceNormType.NORM_07012)) {
            if (SafetyTestApplication.getLastTestType701() == SafetyTestApplication.TestType701.TestType701_repair) {
                sProdName += "Repair";
            } else {
                sProdName += "Schedule";
            }
        }
        // Unlike the other columns, ProcedureName is stored here without Util.StringFixTextLength.
        testResult.setProcedureName(sProdName);

        // Key columns use their configured lengths: 50 for CustomerNumber and IDNumber, 255 for
        // TestNumber and ResultNumber.
        testResult.setCustomerNumber(Util.StringFixTextLength(customerNumber, allColumns.get(columnType.CustomerNumber).maxLen));
        testResult.setIDNumber(Util.StringFixTextLength(IDNumber, allColumns.get(columnType.IDNumber).maxLen));
        testResult.setTestNumber(Util.StringFixTextLength(testNumber, allColumns.get(columnType.TestNumber).maxLen));
        testResult.setResultNumber(Util.StringFixTextLength(resultNumber, allColumns.get(columnType.ResultNumber).maxLen));
        testResult.setProcedureStepNumber("");

        testResult.setFunctionName(Util.StringFixTextLength(measData.getMeasurementDatabaseDataType().getFunctionName(), allColumns.get(columnType.FunctionName).maxLen));
        testResult.setPicture("");
        testResult.setRemark("");
        testResult.setProtocol("1");
        testResult.setWorstCase("");
        testResult.setTestTime("0");

        // Visual measurements store their own first parameter; every other type takes the per-norm
        // text from its measurement type.
        if (measData.getMeasurementDatabaseDataType().equals(MeasurementDatabaseData.MeasurementDatabaseDataType.VISUAL)) {
            testResult.setParameter1(Util.StringFixTextLength(measData.getParam1(), allColumns.get(columnType.Parameter1).maxLen));
        } else  {
            testResult.setParameter1(Util.StringFixTextLength(measData.getMeasurementDatabaseDataType().getParam1forDB(procedureName.getNorm()), allColumns.get(columnType.Parameter1).maxLen));
        }
        testResult.setParameter2(Util.StringFixTextLength(measData.getMeasurementDatabaseDataType().getParam2forDB(), allColumns.get(columnType.Parameter2).maxLen));
        testResult.setParameter3(Util.StringFixTextLength(measData.getParam3(), allColumns.get(columnType.Parameter3).maxLen));
        testResult.setParameter4("");

        String[] vals;
        // sLim must be non-null, since contains is called on it directly.
        String sLim = measData.getLimitValue();
        // A limit holding both "<" and ">" is treated as a range. When ", <" occurs after position
        // 0 the text splits there, e.g. "> 0.5, < 10" gives "> 0.5" and " 10". Otherwise it splits
        // on every "<", e.g. ">0.5<10" gives ">0.5" and "10".
        if (sLim.contains("<") && sLim.contains(">")) {
            if (sLim.indexOf(", <") > 0) {
                vals = sLim.split(", <");
            } else {
                vals = sLim.split("<");
            }
        } else {
            vals = null;
        }
        // Only exactly two non-blank parts count as a range, and the upper part gets "< " put back
        // in front, so ">0.5<10" stores Min ">0.5" and Max "< 10". Text such as ">1<2<3" splits
        // into three parts and falls to the else branch.
        if ((vals != null) && (vals.length == 2) && (vals[0].trim().length() > 0) && (vals[1].trim().length() > 0)) {
            testResult.setMin(Util.StringFixTextLength(vals[0], allColumns.get(columnType.Min).maxLen));
            testResult.setMax(Util.StringFixTextLength("< " + vals[1], allColumns.get(columnType.Max).maxLen));
        } else {
            // Single-sided limit: ModeMinMax MIN puts the whole limit text into Min, any other
            // mode puts it into Max, and the other column stays empty.
            if (measData.getModeMinMax() == MeasurementDatabaseData.ModeMinMax.MIN) {
                testResult.setMin(Util.StringFixTextLength(sLim, allColumns.get(columnType.Min).maxLen));
                testResult.setMax("");
            } else {
                testResult.setMin("");
                testResult.setMax(Util.StringFixTextLength(sLim, allColumns.get(columnType.Max).maxLen));
            }
        }

        testResult.setFirst("");
        testResult.setExpected("");

        testResult.setResult(Util.StringFixTextLength(measData.getMeasuredValue(), allColumns.get(columnType.Result).maxLen));
        // The OK column holds "OK" for a passed measurement and "F" otherwise.
        testResult.setOK(Util.StringFixTextLength(measData.getIsOk() ? "OK" : "F", allColumns.get(columnType.OK).maxLen));
        return testResult;
    }

    /**
     * Builds the projection in allColumns entry order, wrapping each name in double quotes so
     * SQLite reads it as an identifier. cursorToTestResult depends on exactly this order.
     */
    private static String[] allColumns_getNames() {
        List<String> colList = new ArrayList<>();
        for (Map.Entry<columnType, TestResultItemDataSourceColumn> entry : allColumns.entrySet()) {
            colList.add("\"" + entry.getValue().columnName + "\"");
        }
        return colList.toArray( new String[colList.size()] );
    }

    /**
     * Returns true when every mapped column has equal text in both items. JsonMin and JsonMax are
     * not compared because they are not in allColumns. Each value of test1 must be non-null, since
     * equals is called on it.
     */
    public static boolean compareUnmodified(TestResultItemData test1, TestResultItemData test2) {
        for (Map.Entry<columnType, TestResultItemDataSourceColumn> entry : allColumns.entrySet()) {
            String str1 = TestResultStringByType(test1, entry.getKey(), Util.FormatDateTimeMode.DATE_TIME);
            String str2 = TestResultStringByType(test2, entry.getKey(), Util.FormatDateTimeMode.DATE_TIME);
            if (!str1.equals(str2)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Maps a column type to the matching getter; JsonMin and JsonMax have no case and fall through
     * to the empty string.
     */
    public static String TestResultStringByType (TestResultItemData item, columnType enumType, Util.FormatDateTimeMode formatMode) {
        switch (enumType) {
            case ProcedureName:
                return (item.getProcedureName());
            case CustomerNumber:
                return (item.getCustomerNumber());
            case IDNumber:
                return (item.getIDNumber());
            case TestNumber:
                return (item.getTestNumber());
            case ResultNumber:
                return (item.getResultNumber());
            case ProcedureStepNumber:
                return (item.getProcedureStepNumber());
            case FunctionName:
                return (item.getFunctionName());
            case Picture:
                return (item.getPicture());
            case Remark:
                return (item.getRemark());
            case Protocol:
                return (item.getProtocol());
            case WorstCase:
                return (item.getWorstCase());
            case TestTime:
                return (item.getTestTime());
            case Parameter1:
                return (item.getParameter1());
            case Parameter2:
                return (item.getParameter2());
            case Parameter3:
                return (item.getParameter3());
            case Parameter4:
                return (item.getParameter4());
            case Min:
                return (item.getMin());
            case Max:
                return (item.getMax());
            case First:
                return (item.getFirst());
            case Expected:
                return (item.getExpected());
            case Result:
                return (item.getResult());
            case OK:
                return (item.getOK());
        }
        return "";
    }

    // endregion

    public TestResultItemDataSource(Activity contx, Repository rep) {
        // Binds this source to tblResults in the given repository.
        super(contx, "tblResults", rep);
    }

    /**
     * Overload that fills only the required columns (rewriteMode false).
     */
    public List<TestResultItemData> getAllTestResultItemData(String sCustomerNumber, String sIDNumber, String sTestNumber, DbReadCallback callback) {
        return getAllTestResultItemData(sCustomerNumber, sIDNumber, sTestNumber, callback, false);
    }

    /**
     * Returns null on failure: closed database, null customer or ID number, count error, read
     * exception, or cancellation through the callback. An empty list means no matching rows. A
     * null sTestNumber widens the match to all tests of that customer and ID.
     */
    public List<TestResultItemData> getAllTestResultItemData(String sCustomerNumber, String sIDNumber, String sTestNumber,
                                                             DbReadCallback callback, boolean rewriteMode) {

        String sLog = " CustomerNumber=<" + Util.sLogNoNull(sCustomerNumber) + "> IDNumber=<" + Util.sLogNoNull(sIDNumber) + " sTestNumber=<" + Util.sLogNoNull(sTestNumber) + ">";

        SQLiteDatabase database = getDatabase();
        List<TestResultItemData> foundTestResults = new ArrayList<>();
        if ((database == null) || !database.isOpen()) {
            LogDump.e("getAllTestResultItemData err! DB not opened" + sLog);
            return null;
        }

        if ((sCustomerNumber == null) || (sIDNumber == null)) {
            LogDump.e("getAllTestResultItemData err! null" + sLog);
            return null;
        }

        // get count
        String sWhere;
        Cursor cursor = null;
        long nCount = 0;
        long nRec = 0;
        // Counting first lets zero rows return early and gives the callback a total before
        // progress starts.
        nCount = countTestResults(sCustomerNumber, sIDNumber, sTestNumber);
        if (nCount < 0) {
            LogDump.e("getAllTestResultItemData err count" + sLog);
            return null;
        } else if (nCount == 0) {
            LogDump.i("getAllTestResultItemData ok n=0" + sLog);
            return foundTestResults;
        }

        if (callback != null) {
            callback.setCount(nCount);
        }

        // Same filter as countTestResults, so the count and the rows read describe the same set.
        sWhere = "CustomerNumber = '" + Util.fixSqlParamText(sCustomerNumber) + "' AND " +
                 "IDNumber = '" + Util.fixSqlParamText(sIDNumber) + "'";
        if (sTestNumber != null) {
            sWhere += " AND TestNumber = '" + Util.fixSqlParamText(sTestNumber) + "'";
        }
        try {
            // This local array shadows the static allColumns map and holds the quoted column
            // names.
            String[] allColumns = allColumns_getNames();
            cursor = database.query("tblResults",
                    allColumns, sWhere, null, null, null, null, null);
            cursor.moveToFirst();

            if (callback != null) {
                callback.setCount(nCount);
            }

            while (!cursor.isAfterLast()) {
                if (callback != null) {
                    // Progress is numbered from 1. A true return from setProgress aborts the read,
                    // closes the cursor and discards the rows read so far by returning null.
                    if (callback.setProgress(++nRec)) {
                        LogDump.e("getAllTestResultItemData FULL STOP" + sLog);
                        cursor.close();
                        return null;
                    }
                }
                // rewriteMode decides whether all columns or only the required ones are filled.
                TestResultItemData testResultItemData = cursorToTestResult(cursor, rewriteMode);
                foundTestResults.add(testResultItemData);
                cursor.moveToNext();
            }

            cursor.close();
        } catch (Exception ex) {
            LogDump.ex("getAllTestResultItemData DB err! where=<" + sWhere + "> " + sLog + " ex:", ex);
            if (cursor != null) {
                cursor.close();
            }
            // The toast is posted through runOnUiThread, so it is shown on the UI thread whichever
            // thread ran the query.
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Util.makeLogToast(context, context.getString(R.string.cannot_read_DB) + " " +
                                    repository.getDBName() + ":tblResults", Toast.LENGTH_SHORT).show();
                }
            });
            return null;
        }

        LogDump.i("getAllTestResultItemData ok n=" + foundTestResults.size() + sLog);

        return foundTestResults;
    }

    /**
     * Looks up one row by its full key, and all four arguments are required. Returns null both
     * when no row matches and on error, so callers cannot tell the two apart from the result
     * alone.
     */
    public TestResultItemData getFoundTestResultItemData(String customerNumber, String IDNumber, String testNumber, String resultNumber) {

        String sLog = " CustomerNumber=<" + Util.sLogNoNull(customerNumber) + "> IDNumber=<" + Util.sLogNoNull(IDNumber) +
                " sTestNumber=<" + Util.sLogNoNull(testNumber) + "> sResultNumber=<" + Util.sLogNoNull(resultNumber) + ">";

        SQLiteDatabase database = getDatabase();
        if ((database == null) || !database.isOpen()) {
            LogDump.e("getFoundTestResultItemData. err! DB not opened" + sLog);
            return null;
        }

        if ((customerNumber == null) || (IDNumber == null) || (testNumber == null) || (resultNumber == null)) {
            LogDump.e("getFoundTestResultItemData. err! null" + sLog);
            return null;
        }

        String sWhere = "CustomerNumber = '" + Util.fixSqlParamText(customerNumber) + "' AND " +
                        "IDNumber = '" + Util.fixSqlParamText(IDNumber) + "' AND " +
                        "TestNumber = '" + Util.fixSqlParamText(testNumber) + "' AND " +
                        "ResultNumber = '" + Util.fixSqlParamText(resultNumber) + "'";

        Cursor cursor = null;
        TestResultItemData testResultItemData = null;
        try {
            String[] allColumns = allColumns_getNames();
            // Limit "1" caps the cursor at one row, and the full column set is read.
            cursor = database.query("tblResults",
                    allColumns, sWhere, null, null, null, null, "1");
            cursor.moveToFirst();
            // isAfterLast right after moveToFirst means the cursor is empty.
            if (!cursor.isAfterLast()) {
                testResultItemData = cursorToTestResult(cursor);
            }
            cursor.close();
        } catch (Exception ex) {
            LogDump.ex("getFoundTestResultItemData. DB getFound err! <" + sWhere + ">" + sLog + " ex:", ex);
            if (cursor != null) {
                cursor.close();
            }
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Util.makeLogToast(context, context.getString(R.string.cannot_read_DB) + " " +
                            repository.getDBName() + ":tblResults", Toast.LENGTH_SHORT).show();
                }
            });
            return null;
        }

        LogDump.i("getFoundTestResultItemData OK, " + (testResultItemData == null ? "not found" : "rec found")+ ", " + sLog);

         return testResultItemData;
    }

    /**
     * Returns the number of matching rows, or -1 when the database is not open, the customer or ID
     * number is null, or the query throws. A null sTestNumber counts all tests of that customer
     * and ID.
     */
    public long countTestResults(String sCustomerNumber, String sIDNumber, String sTestNumber) {
        String sLog = " CustomerNumber=<" + Util.sLogNoNull(sCustomerNumber) + "> IDNumber=<" + Util.sLogNoNull(sIDNumber) + " sTestNumber=<" + Util.sLogNoNull(sTestNumber) + ">";
        SQLiteDatabase database = getDatabase();
        long nCount = -1;
        if ((database == null) || !database.isOpen()) {
            LogDump.e("countTestResults. err! DB not opened" + sLog);
            return nCount;
        }

        if ((sCustomerNumber == null) || (sIDNumber == null)) {
            LogDump.e("countTestResults. err! null" + sLog);
            return nCount;
        }

        String sWhere = "CustomerNumber = '" + Util.fixSqlParamText(sCustomerNumber) + "' AND " +
                        "IDNumber = '" + Util.fixSqlParamText(sIDNumber) + "'";
        if (sTestNumber != null) {
            sWhere += " AND TestNumber = '" + Util.fixSqlParamText(sTestNumber) + "'";
        }
        Cursor cursor = null;
        try {
            // count(*) without GROUP BY yields exactly one row, so moveToFirst and getLong(0) read
            // the total.
            cursor = database.rawQuery("select count(*) from tblResults WHERE " + sWhere, new String[] {});
            cursor.moveToFirst();
            nCount = cursor.getLong(0);
            cursor.close();
        } catch (Exception ex) {
            LogDump.ex("countTestResults. DB count err! <" + sWhere + ">" + sLog + " ex:", ex);
            if (cursor != null) {
                cursor.close();
            }
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Util.makeLogToast(context, context.getString(R.string.cannot_read_DB) + " " +
                            repository.getDBName() + ":tblResults", Toast.LENGTH_SHORT).show();
                }
            });
            return -1;
        }

        LogDump.i("countTestResults n=" + nCount + sLog);
        return nCount;
    }

    /**
     * Writes the measurements of the current test from SafetyTestApplication state, so the header,
     * measurement list and procedure must be set beforehand. No transaction wraps the loop: rows
     * already inserted stay if a later row fails. Returns true also when the list is empty or
     * every measurement is skipped.
     */
    public boolean saveTestResultItemData() {
        TestResultHeaderData testResultHeaderData = SafetyTestApplication.getTestResultHeaderData();
        List<MeasurementDatabaseData> dbDataList = SafetyTestApplication.getMeasurementDatabaseDataList();
        ProcedureNameType procedureName = SafetyTestApplication.getLastProcedureNameType();

        String customerNumber = testResultHeaderData.getCustomerNumber();
        String IDNumber = testResultHeaderData.getIDNumber();
        String testNumber = testResultHeaderData.getTestNumber();
        String sLog = " CustomerNumber=<" + Util.sLogNoNull(customerNumber) + "> IDNumber=<" + Util.sLogNoNull(IDNumber) + " sTestNumber=<" + Util.sLogNoNull(testNumber) + ">";

        LogDump.i("saveTestResultItemData" + sLog);
        if ((customerNumber == null) || (IDNumber == null) || (testNumber == null)) {
            LogDump.e("saveTestResultItemData. err! null");
            return false;
        }

        SQLiteDatabase database = getDatabase();
        if ((database == null) || !database.isOpen()) {
            LogDump.e("saveTestResultItemData err! DB not opened");
            return false;
        } else {
            // The modified flag is set before any write, so it stays set even if every insert
            // later fails.
            DefaultRepository.databaseWasModified = true;
        }

        System.currentTimeMillis();
        int resultNumber = 1;
        boolean anyInserted = false;
        for (MeasurementDatabaseData measData : dbDataList) {
            // The number is taken before the skip check, so skipped measurements still use one up.
            // With three measurements where the second has an empty function name, the rows get
            // ResultNumber "1" and "3".
            String sResultNumber = Integer.toString(resultNumber++);
            // Measurements whose type has an empty function name produce no row.
            if (measData.getMeasurementDatabaseDataType().getFunctionName().isEmpty()) {
                continue;
            }

            TestResultItemData testResultItemData = measurementDataToTestResultItemData(measData, procedureName,
                            customerNumber, IDNumber, testNumber, sResultNumber);

            ContentValues values = new ContentValues();
            // Every mapped column goes into the row, keyed by its column name.
            for (Map.Entry<columnType, TestResultItemDataSourceColumn> entry : allColumns.entrySet()) {
                values.put(entry.getValue().columnName, TestResultStringByType(testResultItemData, entry.getKey(), Util.FormatDateTimeMode.DB));
            }

            // Here sWhere appears only in log text; the delete below builds its own filter from
            // the same values.
            String sWhere = "CustomerNumber = '" + Util.fixSqlParamText(customerNumber) + "' AND " +
                    "IDNumber = '" + Util.fixSqlParamText(IDNumber) + "' AND " +
                    "TestNumber = '" + Util.fixSqlParamText(testNumber) + "' AND " +
                    "ResultNumber = '" + Util.fixSqlParamText(sResultNumber) + "'";

            // Two attempts per row. If nTry 0 fails, stored rows are deleted and canRetry turns
            // false. Then nTry 1 either succeeds and breaks, or fails and the method returns
            // false.
            int nTry = 0;
            boolean canRetry = true;

            // on insert failure delete the old results of this test once and try again
            for (; nTry < 2; nTry++) {
                long nRec;
                try {
                    // insert reports failure as -1, and a thrown exception is mapped to -1 as
                    // well, so both lead to the delete-and-retry step.
                    nRec = database.insert("tblResults", null, values);
                } catch (SQLiteConstraintException ex) {
                    LogDump.ex("saveTestResultItemData. DB ins err! <" + sWhere + "> ex:", ex);
                    nRec = -1;
                } catch (Exception ex) {
                    LogDump.ex("saveTestResultItemData. DB ins err! <" + sWhere + "> ex:", ex);
                    nRec = -1;
                }
                if (nRec > 0) {
                    anyInserted = true;
                    break;
                }

                // Before the first insert of this save the delete passes a null result number, so
                // it removes every row of this test; after it only the stored row with this
                // ResultNumber. Then the insert is tried once more. canRetry is
                // reset per measurement, so each row gets one retry.
                if (canRetry) {
                    LogDump.e("saveTestResultItemData err - delete and retry");
                    // The delete's boolean result is not checked; the second insert decides
                    // whether the row is saved.
                    deleteTestResultItemData(customerNumber, IDNumber, testNumber, anyInserted ? sResultNumber : null);
                } else {
                    LogDump.e("saveTestResultItemData err");
                    return false;
                }
                canRetry = false;
            }
        }

        LogDump.i("testResultItemData ok");
        return true;
    }

    /**
     * Deletes one row when sResultNumber is given, or every row of the test when it is null.
     * Customer, ID and test numbers must be non-null. Returns true when nothing matched, and false
     * on a closed database, a count error, an exception, or fewer deletions than expected.
     */
    public boolean deleteTestResultItemData(String sCustomerNumber, String sIDNumber, String sTestNumber, String sResultNumber) {

        String sLog = " CustomerNumber=<" + Util.sLogNoNull(sCustomerNumber) + "> IDNumber=<" + Util.sLogNoNull(sIDNumber) +
                " sTestNumber=<" + Util.sLogNoNull(sTestNumber) + "> sResultNumber=<" + Util.sLogNoNull(sResultNumber) + ">";

        LogDump.i("deleteTestResultItemData" + sLog);

        SQLiteDatabase database = getDatabase();
        if ((database == null) || !database.isOpen()) {
            LogDump.e("deleteTestResultItemData. DB err! DB not opened");
            return false;
        }

        if ((sCustomerNumber == null) || (sIDNumber == null) || (sTestNumber == null)) {
            LogDump.e("deleteTestResultItemData. DB err! null");
            return false;
        }
        // Set before checking for matches, so it is set even when nothing gets deleted.
        DefaultRepository.databaseWasModified = true;

        String sWhere;
        long nExpectedCount;
        long nCount;
        if (sResultNumber == null) {
            sWhere = "CustomerNumber = '" + Util.fixSqlParamText(sCustomerNumber) + "' AND " +
                     "IDNumber = '" + Util.fixSqlParamText(sIDNumber) + "' AND " +
                     "TestNumber = '" + Util.fixSqlParamText(sTestNumber) + "'";
            // Expected count for the whole test: with 5 stored rows, at least 5 must be removed
            // for success.
            nExpectedCount = countTestResults(sCustomerNumber, sIDNumber, sTestNumber);
            if (nExpectedCount < 0) {
                LogDump.e("deleteTestResultItemData err count");
                return false;
            } else if (nExpectedCount == 0) {
                LogDump.i("deleteTestResultItemData ok n=0");
                return true;
            }
        } else {
            sWhere = "CustomerNumber = '" + Util.fixSqlParamText(sCustomerNumber) + "' AND " +
                     "IDNumber = '" + Util.fixSqlParamText(sIDNumber) + "' AND " +
                     "TestNumber = '" + Util.fixSqlParamText(sTestNumber) + "' AND " +
                     "ResultNumber = '" + Util.fixSqlParamText(sResultNumber) + "'";
            // One row is expected only if the lookup finds it. getFoundTestResultItemData also
            // returns null on a read error, and that case takes the same nothing-to-delete path.
            TestResultItemData testFound = getFoundTestResultItemData(sCustomerNumber, sIDNumber, sTestNumber, sResultNumber);
            if (testFound != null) {
                nExpectedCount = 1;
            } else {
                LogDump.i("deleteTestResultItemData ok 0 found");
                return true;
            }
        }
        try {
            nCount = database.delete("tblResults", sWhere, null);
            // delete returns the number of removed rows; only a shortfall is an error, and more
            // than expected is accepted.
            if (nCount < nExpectedCount) {
                LogDump.e("deleteTestResultItemData. DB err! not all deleted " + nCount + " of " + nExpectedCount + " <" + sWhere + ">");
                return false;
            }
        } catch (Exception ex) {
            LogDump.ex("deleteTestResultItemData. DB err! <" + sWhere + "> ex:", ex);
            return false;
        }

        LogDump.i("deleteTestResultItemData ok");
        return true;
    }

    /**
     * Sets TestTime to 0 in every row of the table. Returns false only when the database is not
     * open; an exception during the update is logged and true is still returned.
     */
    public boolean fixTestTime() {
        try {
            SQLiteDatabase database = getDatabase();
            if ((database == null) || (!database.isOpen())) {
                LogDump.e("fixTestTime err DB not opened");
                return false;
            } else {
                database.execSQL("update tblResults set TestTime = 0");
            }
        } catch (SQLException e) {
            LogDump.ex("fixTestTime upd err: ", e);
        } catch (Exception e) {
            LogDump.ex("fixTestTime upd err: ", e);
        }
        return true;
    }

    /**
     * Duplicates every result row of a customer and ID under another customer number and leaves
     * the source rows in place. Empty strings are rejected up front. A null source customer or ID
     * reaches getAllTestResultItemData, which returns null, so the copy reports false.
     */
    public boolean copyTestResultItemData(String sCustomerNumberSrc, String sCustomerNumberDst, String sIDNumber) {

        LogDump.e("copyTestResultItemData, sCustomerNumberSrc=<" + Util.StringFixNull(sCustomerNumberSrc) +
                             ">, sCustomerNumberDst=<" + Util.StringFixNull(sCustomerNumberDst) +
                             ">, sIDNumber=<" + Util.StringFixNull(sIDNumber) + ">");
        if (((sCustomerNumberSrc != null) && sCustomerNumberSrc.isEmpty()) ||
            ((sCustomerNumberDst != null) && sCustomerNumberDst.isEmpty()) ||
            ((sIDNumber != null) && sIDNumber.isEmpty())){
            LogDump.e("copyTestResultItemData err empty params");
            return false;
        }

        SQLiteDatabase database = getDatabase();
        if ((database == null) || (!database.isOpen())) {
            LogDump.e("copyTestResultItemData DB not opened");
            return false;
        }
        // Set before the source rows are read, so a failed read still leaves it set.
        DefaultRepository.databaseWasModified = true;


        // rewriteMode true reads all columns, so each copy matches its source in everything but
        // CustomerNumber. The null test number takes all tests.
        List<TestResultItemData> list = getAllTestResultItemData(sCustomerNumberSrc, sIDNumber, null, null, true);
        if (list == null) {
            LogDump.e("copyTestResultItemData read err");
            return false;
        }
        for (TestResultItemData testResItem : list) {
            testResItem.setCustomerNumber(sCustomerNumberDst);

            ContentValues values = new ContentValues();
            for (Map.Entry<columnType, TestResultItemDataSourceColumn> entry : allColumns.entrySet()) {
                values.put(entry.getValue().columnName, TestResultStringByType(testResItem, entry.getKey(), Util.FormatDateTimeMode.DB));
            }
            try {
                // The first failed insert stops the copy and returns false; rows copied before it
                // remain in the table.
                long rowId = database.insert("tblResults", null, values);
                if (rowId < 0) {
                    LogDump.e("copyTestResultItemData insert err");
                    return false;
                }
            } catch (SQLException ex) {
                LogDump.ex("copyTestResultItemData ins err", ex);
                return false;
            } catch (Exception ex) {
                LogDump.ex("copyTestResultItemData ins err", ex);
                return false;
            }

        }

        LogDump.i("copyTestResultItemData OK");
        return true;
    }

    /**
     * Keys for allColumns and the per-column switches. JsonMin and JsonMax have no allColumns
     * entry and no getter case.
     */
    public enum columnType {
        ProcedureName,
        CustomerNumber,
        IDNumber,
        TestNumber,
        ResultNumber,
        ProcedureStepNumber,
        FunctionName,
        Picture,
        Remark,
        Protocol,
        WorstCase,
        TestTime,
        Parameter1,
        Parameter2,
        Parameter3,
        Parameter4,
        Min,
        Max,
        JsonMin,
        JsonMax,
        First,
        Expected,
        Result,
        OK
    }
}
