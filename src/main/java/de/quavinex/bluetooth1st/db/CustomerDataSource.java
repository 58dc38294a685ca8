/*
 * Reads, searches, writes and deletes customer rows of the tblCustomer SQLite table and maps them
 * to CustomerData objects. The static allColumns map ties each columnType to a column name, a
 * maximum text length and a required flag. The projection built by allColumns_getNames and the
 * positional reads in cursorToCustomer both walk this same map, so cursor index and column stay
 * aligned. Every database method first fetches the handle through DataSource.getDatabase and
 * returns null, false, 0 or an empty result when it is missing or closed. Loaded customers get
 * their appliance count from tblIDNumbers, and deleting a customer first removes its appliances
 * through ApplianceDataSource.
 */
package de.quavinex.bluetooth1st.db;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.enumerate.CustomerSettingType;
import de.quavinex.bluetooth1st.list_items.CustomerSettingItem;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CustomerDataSource extends DataSource {

    /**
     * Identifies each customer field; the static block puts an entry for every constant into
     * allColumns, so any value can be looked up there.
     */
    public enum columnType {
        CustomerNumber,
        CustomerName,
        Contact,
        Street,
        ZIP,
        City,
        Country,
        Tel,
        Fax,
        Email,
        Remark,
        Timestamp,
        ArchiveDate,
        ArchiveInterval,
    }

    /**
     * Metadata for one column: the SQL column name, the length passed to Util.StringFixTextLength,
     * and whether cursorToCustomer reads the column in its short form. The two shorter
     * constructors set required to false, and the one without a length sets maxLen to 255.
     */
    private static class CustomerDataSourceColumn {
        public String columnName;
        public int maxLen;
        public boolean required;

        CustomerDataSourceColumn(String name, int len, boolean req) {
            columnName = name;
            maxLen = len;
            required = req;
        }

        CustomerDataSourceColumn(String name, int len) {
            columnName = name;
            maxLen = len;
            required = false;
        }

        CustomerDataSourceColumn(String name) {
            columnName = name;
            maxLen = 255;
            required = false;
        }
    }

    /**
     * An enum-keyed HashMap filled only in the static block below. Its iteration order is whatever
     * the map yields, not the declaration order, but it is the same for every loop because nothing
     * changes the map after class initialisation.
     */
    private static Map<columnType, CustomerDataSourceColumn> allColumns = new HashMap<>();
    Activity context;

    static {
        // Only CustomerNumber and Name are required. The three date and interval columns keep the
        // default length of 255.
        allColumns.put(columnType.CustomerNumber, new CustomerDataSourceColumn("CustomerNumber", 50, true));
        allColumns.put(columnType.CustomerName, new CustomerDataSourceColumn("Name", 50, true));
        allColumns.put(columnType.Contact, new CustomerDataSourceColumn("Contact", 50));
        allColumns.put(columnType.Street, new CustomerDataSourceColumn("Street", 50));
        allColumns.put(columnType.ZIP, new CustomerDataSourceColumn("ZIP", 20));
        allColumns.put(columnType.City, new CustomerDataSourceColumn("City", 50));
        allColumns.put(columnType.Country, new CustomerDataSourceColumn("Country", 50));
        allColumns.put(columnType.Tel, new CustomerDataSourceColumn("Tel", 50));
        allColumns.put(columnType.Fax, new CustomerDataSourceColumn("Fax", 50));
        allColumns.put(columnType.Email, new CustomerDataSourceColumn("Email", 100));
        allColumns.put(columnType.Remark, new CustomerDataSourceColumn("Remark", 255));
        allColumns.put(columnType.Timestamp, new CustomerDataSourceColumn("Timestamp"));
        allColumns.put(columnType.ArchiveDate, new CustomerDataSourceColumn("ArchiveDate"));
        allColumns.put(columnType.ArchiveInterval, new CustomerDataSourceColumn("ArchiveInterval"));
    }

    /**
     * Returns maxLen for the given column. Every columnType is registered, so any non-null value
     * finds an entry. Gives the same result as TextLimitByType.
     */
    public static int getMaxLenByType(CustomerDataSource.columnType col) {
        CustomerDataSourceColumn c = allColumns.get(col);
        return c.maxLen;
    }

    /**
     * Short overload that reads every column.
     */
    private CustomerData cursorToCustomer(Cursor cursor) {

        return cursorToCustomer(cursor, true);
    }

    /**
     * Builds a CustomerData from the current cursor row by position. ii counts map entries in the
     * same order in which allColumns_getNames built the projection. With bAllColumns false, only
     * the required columns (CustomerNumber and Name) are set and the rest keep CustomerData's
     * defaults.
     */
    private CustomerData cursorToCustomer(Cursor cursor, boolean bAllColumns) {
        CustomerData CD = new CustomerData();

        int ii = 0;
        for (Iterator it = CustomerDataSource.allColumns.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry el = (Map.Entry) it.next();
            CustomerDataSourceColumn column = (CustomerDataSourceColumn) el.getValue();

            if (bAllColumns  ||  column.required) {
                columnType cType = (columnType) el.getKey();
                switch (cType) {
                    // Text columns pass through Util.StringFixTextLength with the column's maxLen.
                    // Timestamp and ArchiveDate go through Util.parseDateTime instead.
                    case CustomerNumber:
                        CD.setCustomerNumber(Util.StringFixTextLength(cursor.getString(ii), column.maxLen));
                        break;
                    case CustomerName:
                        CD.setCustomerName(Util.StringFixTextLength(cursor.getString(ii), column.maxLen));
                        break;
                    case Contact:
                        CD.setContact(Util.StringFixTextLength(cursor.getString(ii), column.maxLen));
                        break;
                    case Street:
                        CD.setStreet(Util.StringFixTextLength(cursor.getString(ii), column.maxLen));
                        break;
                    case ZIP:
                        CD.setZIP(Util.StringFixTextLength(cursor.getString(ii), column.maxLen));
                        break;
                    case City:
                        CD.setCity(Util.StringFixTextLength(cursor.getString(ii), column.maxLen));
                        break;
                    case Country:
                        CD.setCountry(Util.StringFixTextLength(cursor.getString(ii), column.maxLen));
                        break;
                    case Tel:
                        CD.setTel(Util.StringFixTextLength(cursor.getString(ii), column.maxLen));
                        break;
                    case Fax:
                        CD.setFax(Util.StringFixTextLength(cursor.getString(ii), column.maxLen));
                        break;
                    case Email:
                        CD.setEmail(Util.StringFixTextLength(cursor.getString(ii), column.maxLen));
                        break;
                    case Remark:
                        CD.setRemark(Util.StringFixTextLength(cursor.getString(ii), column.maxLen));
                        break;
                    case Timestamp:
                        CD.setTimestamp(Util.parseDateTime(cursor.getString(ii)));
                        break;
                    case ArchiveDate:
                        CD.setArchiveDate(Util.parseDateTime(cursor.getString(ii)));
                        break;
                    case ArchiveInterval:
                        // ArchiveInterval uses the one-argument StringFixTextLength, without the
                        // column's maxLen.
                        CD.setArchiveInterval(Util.StringFixTextLength(cursor.getString(ii)));
                        break;
                }
            }
            // Advances for every entry, read or skipped, so later columns still use their correct
            // cursor index.
            ii++;
        }

        return CD;
    }

    /**
     * Builds a new customer from setting items keyed by CustomerSettingType. All eleven text keys
     * must be present, because each looked-up item is dereferenced directly. Text is fitted to the
     * same maxLen as on database reads. Timestamp and ArchiveDate are set to now, and
     * ArchiveInterval starts at 12.
     */
    public CustomerData adapterToCustomer(Map<Serializable, CustomerSettingItem> adapterData) {

        CustomerData CD = new CustomerData();

        CD.setCustomerNumber(Util.StringFixTextLength(adapterData.get(CustomerSettingType.NUMBER).getStringValueSafe(), CustomerDataSource.allColumns.get(columnType.CustomerNumber).maxLen));
        CD.setCustomerName(Util.StringFixTextLength(adapterData.get(CustomerSettingType.NAME).getStringValueSafe(), CustomerDataSource.allColumns.get(columnType.CustomerName).maxLen));
        CD.setContact(Util.StringFixTextLength(adapterData.get(CustomerSettingType.CONTACT).getStringValueSafe(), CustomerDataSource.allColumns.get(CustomerDataSource.columnType.Contact).maxLen));
        CD.setStreet(Util.StringFixTextLength(adapterData.get(CustomerSettingType.STREET).getStringValueSafe(), CustomerDataSource.allColumns.get(CustomerDataSource.columnType.Street).maxLen));
        CD.setZIP(Util.StringFixTextLength(adapterData.get(CustomerSettingType.ZIP).getStringValueSafe(), CustomerDataSource.allColumns.get(CustomerDataSource.columnType.ZIP).maxLen));
        CD.setCity(Util.StringFixTextLength(adapterData.get(CustomerSettingType.CITY).getStringValueSafe(), CustomerDataSource.allColumns.get(CustomerDataSource.columnType.City).maxLen));
        CD.setCountry(Util.StringFixTextLength(adapterData.get(CustomerSettingType.COUNTRY).getStringValueSafe(), CustomerDataSource.allColumns.get(CustomerDataSource.columnType.Country).maxLen));
        CD.setTel(Util.StringFixTextLength(adapterData.get(CustomerSettingType.TEL).getStringValueSafe(), CustomerDataSource.allColumns.get(CustomerDataSource.columnType.Tel).maxLen));
        CD.setFax(Util.StringFixTextLength(adapterData.get(CustomerSettingType.FAX).getStringValueSafe(), CustomerDataSource.allColumns.get(CustomerDataSource.columnType.Fax).maxLen));
        CD.setEmail(Util.StringFixTextLength(adapterData.get(CustomerSettingType.EMAIL).getStringValueSafe(), CustomerDataSource.allColumns.get(CustomerDataSource.columnType.Email).maxLen));
        CD.setRemark(Util.StringFixTextLength(adapterData.get(CustomerSettingType.REMARK).getStringValueSafe(), CustomerDataSource.allColumns.get(CustomerDataSource.columnType.Remark).maxLen));
        CD.setTimestamp(Util.getDateNow(true));
        CD.setArchiveDate(Util.getDateNow(true));
        CD.setArchiveInterval(12);

        return CD;
    }

    /**
     * Returns the field for cType as text. mode matters only for Timestamp and ArchiveDate;
     * saveCustomerData passes FormatDateTimeMode.DB to get the form written to the table. The
     * default branch returns an empty string and is not reached by the current enum values.
     */
    public static String CustomerStringByType(CustomerData itm, columnType cType, Util.FormatDateTimeMode mode) {

        switch (cType) {
            case CustomerNumber:
                return itm.getCustomerNumber();

            case CustomerName:
                return itm.getCustomerName();

            case Contact:
                return itm.getContact();

            case Street:
                return itm.getStreet();

            case ZIP:
                return itm.getZIP();

            case City:
                return itm.getCity();

            case Country:
                return itm.getCountry();

            case Tel:
                return itm.getTel();

            case Fax:
                return itm.getFax();

            case Email:
                return itm.getEmail();

            case Remark:
                return itm.getRemark();

            case Timestamp:
                return itm.getTimestamp(mode);

            case ArchiveDate:
                return itm.getArchiveDate(mode);

            case ArchiveInterval:
                return itm.getArchiveInterval();

            default:
                return "";
        }
    }

    /**
     * Same lookup as getMaxLenByType.
     */
    public static int TextLimitByType(columnType col) {
        CustomerDataSourceColumn c = allColumns.get(col);
        return c.maxLen;
    }

    /**
     * Gibt alle Spalten in der Reihenfolge von allColumns zurueck.
     *
     * @return Liste mit allen Tabellenspalten in Anfuehrungszeichen, z.B. ["CustomerNumber","Name"]
     */
    private static String[] allColumns_getNames() {
        List<String> items = new ArrayList<>();

        // The order produced here defines the cursor indices that cursorToCustomer reads by
        // position.
        for (Iterator it = allColumns.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry el = (Map.Entry) it.next();
            CustomerDataSourceColumn column = (CustomerDataSourceColumn) el.getValue();
            String colName = "\"" + column.columnName + "\"";
            items.add(colName);
        }//for

        return items.toArray(new String[items.size()]);
    }

    /**
     * Checks a raw string against the known SQL column names, case-sensitively. The column-based
     * autofill calls it before placing the name into SQL text.
     */
    private static boolean isColumnName(String name) {
        for (CustomerDataSourceColumn column : allColumns.values()) {
            if (column.columnName.equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when all eleven text fields are equal. Timestamp, ArchiveDate, ArchiveInterval and the
     * appliance count are not compared. Once ok is false, && skips the remaining equals calls.
     */
    public static boolean compareUnmodified(CustomerData o1, CustomerData o2) {
        boolean ok = true;

        ok = ok && o1.getCustomerNumber().equals(o2.getCustomerNumber());
        ok = ok && o1.getCustomerName().equals(o2.getCustomerName());
        ok = ok && o1.getContact().equals(o2.getContact());
        ok = ok && o1.getStreet().equals(o2.getStreet());
        ok = ok && o1.getZIP().equals(o2.getZIP());
        ok = ok && o1.getCity().equals(o2.getCity());
        ok = ok && o1.getCountry().equals(o2.getCountry());
        ok = ok && o1.getTel().equals(o2.getTel());
        ok = ok && o1.getFax().equals(o2.getFax());
        ok = ok && o1.getEmail().equals(o2.getEmail());
        ok = ok && o1.getRemark().equals(o2.getRemark());

        return ok;
    }

    /**
     * Registers tblCustomer as the table name for DataSource error toasts. The activity is also
     * kept in this class's own context field, which shadows the inherited one with the same value.
     */
    public CustomerDataSource(Activity context, Repository mdb) {
        super(context, "tblCustomer", mdb);
        this.context = context;
    }

    /**
     * Defaults to the short form, so only required columns are filled.
     */
    public List<CustomerData> getAllCustomerData(DbReadCallback callbk) {
        return getAllCustomerData(callbk, false);
    }

    public List<CustomerData> getAllCustomerData(DbReadCallback callbk, boolean bAllColumns) {
        // No limit: both bounds are passed as null.
        return getAllCustomerData(callbk, bAllColumns, null, null);
    }

    /**
     * Returns null when the database is unavailable, the count is negative, the callback cancels
     * or a read fails; an empty list means the table has no customers. callbk first gets the total
     * table count, even when a limit applies, then setProgress once per row, and a true return
     * stops reading. Each row also gets its appliance count, which costs one extra query per
     * customer.
     */
    public List<CustomerData> getAllCustomerData(DbReadCallback callbk, boolean bAllColumns, Integer limitLower, Integer limitCount) {
        SQLiteDatabase db = getDatabase();
        List<CustomerData> list = new ArrayList<>();
        Cursor cursor = null;
        // Util.getLimitString turns limitLower and limitCount into the query's LIMIT argument.
        String limit = Util.getLimitString(limitLower, limitCount);

        if (db == null  ||  !db.isOpen()) return null;

        // countCustomers also returns 0 on read errors, so such an error ends in an empty list
        // here.
        long count = countCustomers();
        if (count < 0) {
            return null;
        }
        if (count == 0) {
            return list;
        }

        if (callbk != null) callbk.setCount(count);

        try {
            cursor = db.query("tblCustomer", allColumns_getNames(), null, null, null, null, null, limit);

            // On an empty result moveToFirst leaves the cursor after the last row, so the loop
            // body does not run.
            cursor.moveToFirst();
            long counter = 0;
            while (!cursor.isAfterLast()) {
                // Pre-increment, so the first row reports progress 1.
                if (callbk != null && callbk.setProgress(++counter)) {
                    LogDump.i("Cust. DB getAll FULL STOP");
                    cursor.close();
                    return null;
                }

                CustomerData newItem = cursorToCustomer(cursor, bAllColumns);
                countAppliances(newItem);
                list.add(newItem);
                cursor.moveToNext();
            }

            // Make sure to close the cursor
            cursor.close();
        } catch (Exception ex) {
            LogDump.ex("Cust. DB getAll err! ", ex);
            if (cursor != null) {
                cursor.close();
            }
            // Toasts need the UI thread; runOnUiThread lets this error path run from any thread.
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Util.makeLogToast(context,
                            context.getString(R.string.cannot_read_DB) + " " + repository.getDBName() + ":tblCustomer",
                            Toast.LENGTH_SHORT)
                            .show();
                }
            });
            return null;
        }

        return list;
    }

    /**
     * Returns up to maxCount display strings for customers whose number or name contains srchText;
     * the search text is bound as an argument. A blank srchText drops the WHERE clause, so the
     * first maxCount rows come back. srchText must not be null. Returns null only when the
     * database is not open; a query error is logged and the entries collected so far are returned.
     */
    public List<String> getAutofillCustomerData(String srchText, int maxCount) {
        String logText = " srchText=<" + srchText + ">";
        List<String> foundVal = new ArrayList<>();
        Cursor cursor = null;

        SQLiteDatabase db = getDatabase();
        if (db == null  ||  !db.isOpen()) {
            LogDump.e("getAutofillCustomerData err! DB not opened" + logText);
            return null;
        }

        String tableName = "tblCustomer";
        String[] colList = { "CustomerNumber", "Name" };
        String where = "";
        String[] whereArgs = null;
        srchText = srchText.trim();

        if (!srchText.isEmpty()) {
            where = "(CustomerNumber LIKE ?) or (Name LIKE ?)";
            // Example: srchText mei becomes %mei% on both sides and matches any number or name
            // that contains mei.
            whereArgs = new String[] { "%" + srchText + "%", "%" + srchText + "%" };
        }

        try {
            cursor = db.query(tableName, colList,
                            where.isEmpty() ? null : where,
                            whereArgs, null, null, null, Integer.toString(maxCount));
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                String num = cursor.getString(0);
                String name = cursor.getString(1);

                // Rows without a number are skipped. With a non-empty name the entry reads like
                // 1001: Meier; otherwise it is just 1001.
                if (num != null) {
                    if (name != null  &&  !name.isEmpty()) {
                        num += ": " + name;
                    }
                    foundVal.add(num);
                }

                cursor.moveToNext();
            }

            cursor.close();
        }
        catch (Exception ex)
        {
            LogDump.ex("getAutofillCustomerData err ", ex);
        }
        LogDump.i("getAutofillCustomerData ok n=" + foundVal.size() + logText);
        return foundVal;
    }//getAutofillCustomerData

    /**
     * Prueft fuer einen Kunden wie viele Geraete zugeordnet sind
     */
    public void countAppliances(CustomerData cust) {
        String custNum = cust.getCustomerNumber();
        Cursor cursor = null;
        // Reset first, so the customer shows 0 appliances when the database is closed or the count
        // query fails.
        cust.setNumOfAppliances(0);
        long count;

        SQLiteDatabase db = getDatabase();
        if (db == null  ||  !db.isOpen()) {
            LogDump.e("Cust.countAppl err! DB not opened");
            return;
        }

        // The number goes through Util.fixSqlParamText and is embedded in single quotes rather
        // than bound as an argument.
        String where = "CustomerNumber = '" + Util.fixSqlParamText(custNum) + "'";
        try {
            // count(*) without GROUP BY always yields exactly one row, so getLong(0) on the first
            // row is the total.
            cursor = db.rawQuery("select count(*) from tblIDNumbers WHERE " + where, new String[]{});

            cursor.moveToFirst();
            count = cursor.getLong(0);

            cursor.close();
        }
        catch(Exception ex)
        {
            LogDump.ex("Cust.countAppl err! <" + where + "> err: ", ex);
            if (cursor != null) {
                cursor.close();
            }

            return;
        }

        cust.setNumOfAppliances(count);
        return;
    }//countAppliances

    /**
     * Looks up by customer number only, case-sensitively.
     */
    public CustomerData getFoundCustomerData(String customerNumber) {

        return getFoundCustomerData(customerNumber, null);
    }

    /**
     * Case-sensitive lookup; name may be null to match on the number alone.
     */
    public CustomerData getFoundCustomerData(String customerNumber, String name) {

        return getFoundCustomerData(customerNumber, name, false);
    }

    /**
     * Prueft ab ob ein Eintrag existiert und laedt diesen falls er existiert.
     * Prueft anhang der Kundennummer und / oder des Namens, mindestens einer von beiden muss spezifiziert werden.
     *
     * @param customerNumber Kundennummer
     * @param name Kundenname
     * @param ignoreCase Gross-/Kleinschreibung egal
     * @return Kundendaten oder null wenn nicht gefunden
     */
    public CustomerData getFoundCustomerData(String customerNumber, String name, boolean ignoreCase) {
        SQLiteDatabase db = getDatabase();
        CustomerData foundDate = null;
        Cursor cursor = null;

        if (db == null  ||  !db.isOpen()) {
            return foundDate;
        }

        if (customerNumber == null && name == null  || customerNumber != null && customerNumber.isEmpty() || name != null && name.isEmpty()) {
            // Keine Kundennummer und kein Name, oder ein leerer Wert angegeben
            return foundDate;
        }

        String where;
        // With ignoreCase, the stored column is trimmed and upper-cased in SQL and compared with
        // the value returned by Util.fixSqlParamTextUPPER. Without it, the plain column is
        // compared with the Util.fixSqlParamText value. When both criteria are given, both must
        // match.
        if (ignoreCase) {
            if (customerNumber == null) {
                where = "TRIM(UPPER(Name)) = '" + Util.fixSqlParamTextUPPER(name) + "'";
            } else if (name == null) {
                where = "TRIM(UPPER(CustomerNumber)) = '" + Util.fixSqlParamTextUPPER(customerNumber) + "'";
            } else {
                where = "TRIM(UPPER(CustomerNumber)) = '" + Util.fixSqlParamTextUPPER(customerNumber) + "' AND TRIM(UPPER(Name)) = '" + Util.fixSqlParamTextUPPER(name) + "'";
            }
        } else {
            if (customerNumber == null) {
                where = "Name = '" + Util.fixSqlParamText(name) + "'";
            } else if (name == null) {
                where = "CustomerNumber = '" + Util.fixSqlParamText(customerNumber) + "'";
            } else {
                where = "CustomerNumber = '" + Util.fixSqlParamText(customerNumber) + "' AND Name = '" + Util.fixSqlParamText(name) + "'";
            }
        }
        try {
            // LIMIT 1 loads only the first matching row, with all columns and then its appliance
            // count.
            cursor = db.query("tblCustomer", allColumns_getNames(), where, null, null, null, null, "1");
            cursor.moveToFirst();

            if (!cursor.isAfterLast()) {
                foundDate = cursorToCustomer(cursor);
                countAppliances(foundDate);
            }

            cursor.close();
        }
        catch(Exception ex)
        {
            LogDump.ex("Cust. DB getFound err! <" + where + "> err: ", ex);
            if (cursor != null) {
                cursor.close();
            }
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Util.makeLogToast(context,
                            context.getString(R.string.cannot_read_DB) + " " + repository.getDBName() + ":tblCustomer",
                            Toast.LENGTH_SHORT)
                            .show();
                }
            });
            return foundDate;
        }

        return foundDate;
    }

    /**
     * Autofill for one column: returns up to maxCount pairs whose column value starts with
     * srchText, after both sides are trimmed and lowercased. For CustomerNumber each pair is
     * {number, name}; for any other column it is {customer number, column value}. An unknown
     * column name gives an empty list and a closed database gives null.
     */
    public List<String[]> getAutofillCustomerData(String columnType, String srchText, int maxCount) {
        String logText = " srchText=<" + srchText + ">";
        Cursor cursor = null;
        List<String[]> foundList = new ArrayList<>();

        SQLiteDatabase db = getDatabase();
        if (db == null  ||  !db.isOpen()) {
            LogDump.e("getAutofillCustomerData err! DB not opened" + logText);
            return null;
        }

        String tableName = "tblCustomer";
        String[] colList;
        String where = "";
        String[] whereArgs = null;

        // Only names found in allColumns pass, because columnType is concatenated into the SQL
        // text below.
        if (!isColumnName(columnType)) {
            LogDump.e("getAutofillCustomerData err! unknown column <" + columnType + ">" + logText);
            return foundList;
        }

        srchText = srchText.trim().toLowerCase();

        if (!srchText.isEmpty()) {
            where = "TRIM(LOWER(" + columnType + ")) LIKE ?";
            // Prefix match: srchText " Ber" becomes ber%, which matches a stored " Berlin" after
            // TRIM(LOWER(...)).
            whereArgs = new String[] { srchText + "%" };
        }

        try {
            // DISTINCT sits in front of the first column expression, so SQLite removes duplicates
            // over the whole selected pair, not over the first column alone.
            if (columnType.equals("CustomerNumber")) {
                colList = new String[] { "DISTINCT(" + columnType + ")", "Name" };
            }
            else {
                colList = new String[] { "DISTINCT CustomerNumber", columnType };
            }

            cursor = db.query(tableName, colList,
                            where.isEmpty() ? null : where,
                            whereArgs, null, null, null, Integer.toString(maxCount));
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                String num = cursor.getString(0);
                String name = cursor.getString(1);
                String[] nameNum = { num, name };
                // Trimming and stripping run only when both values are present. A pair with a null
                // second value is still added if its first value is non-empty.
                if (nameNum[0] != null  &&  nameNum[1] != null) {
                    nameNum[0] = nameNum[0].trim();
                    // Runs only when there is no search term. Leading characters below '0', or
                    // between '9' and 'A', are removed one at a time with a trim after each. For
                    // example "- #42" becomes "42"; digits and characters from 'A' upward are
                    // kept.
                    if (where.isEmpty()) {
                        // Stoerzeichen entfernen vom Anfang
                        while (!nameNum[0].isEmpty()
                                && (nameNum[0].charAt(0) < '0'
                                  || nameNum[0].charAt(0) > '9' && nameNum[0].charAt(0) < 'A')) {
                            nameNum[0] = nameNum[0].substring(1);
                            nameNum[0] = nameNum[0].trim();
                        }
                    }
                }

                // Drops entries whose first value is null or empty, including values that
                // stripping has emptied completely.
                if (nameNum[0] != null  &&  !nameNum[0].isEmpty()) {
                    foundList.add(nameNum);
                }

                cursor.moveToNext();
            }

            cursor.close();
        }
        catch (Exception ex)
        {
            LogDump.ex("getAutofillCustomerData err", ex);
        }
        LogDump.i("getAutofillCustomerData ok n=" + foundList.size() + logText);
        return foundList;
    }//getAutofillCustomerData

    /**
     * Returns the row count of tblCustomer, or 0 when the database is unavailable or the query
     * fails, so callers see those cases as an empty table.
     */
    public long countCustomers() {
        SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        long count;

        if (db == null  ||  !db.isOpen()) return 0;
        try {
            cursor = db.rawQuery("select count(*) from tblCustomer", new String[]{});

            cursor.moveToFirst();
            count = cursor.getLong(0);

            cursor.close();
        }
        catch(Exception ex)
        {
            LogDump.e("Cust. DB count err! " + ex);
            if (cursor != null) {
                cursor.close();
            }
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Util.makeLogToast(context,
                                    context.getString(R.string.cannot_read_DB) + " " + repository.getDBName() + ":tblCustomer",
                                    Toast.LENGTH_SHORT)
                            .show();
                }
            });

            return 0;
        }

        return count;
    }//countCustomers


    /**
     * Inserts or updates newCust. It updates when orgCust has a non-empty number that exists in
     * the table, matching on orgCust's number so the stored number can change; otherwise it
     * inserts. Every column is written, including a Timestamp set to now on newCust itself.
     * Returns false on a closed database, zero updated rows, a failed insert or an SQL error.
     */
    public boolean saveCustomerData(CustomerData orgCust,  CustomerData newCust) {
        SQLiteDatabase db = getDatabase();
        if (db == null  ||  !db.isOpen()) {
            return false;
        }
        // The flag is raised before writing, so it stays set even when the write then fails.
        DefaultRepository.databaseWasModified = true;

        boolean bInsert = true;
        if (orgCust != null
                &&  orgCust.getCustomerNumber().length() > 0
                &&  getFoundCustomerData(orgCust.getCustomerNumber()) != null ) {
            bInsert = false;  // Update
        }

        ContentValues cv = new ContentValues();
        newCust.setTimestamp(Util.getDateNow(true));

        for (Iterator it = CustomerDataSource.allColumns.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry el = (Map.Entry) it.next();
            CustomerDataSourceColumn column = (CustomerDataSourceColumn) el.getValue();
            columnType cType = (columnType) el.getKey();
            // DB mode gives the date columns the text form stored in the table. All values,
            // including ArchiveDate and ArchiveInterval, come from newCust.
            cv.put(column.columnName, CustomerStringByType(newCust, cType, Util.FormatDateTimeMode.DB));
        }

        if (!bInsert) {
            String where = "CustomerNumber='" + Util.fixSqlParamText(orgCust.getCustomerNumber()) + "'";
            // Update an existing database entry
            try {
                // update returns the number of affected rows; 0 means no row had orgCust's number.
                if (db.update("tblCustomer", cv, where, null) <= 0) {
                    return false;
                }
            } catch (SQLException sqlex) {
                LogDump.ex("Cust. DB update err! <" + where + "> err: ", sqlex);
                return false;
            }
        } else {
            // Insert the new record into the database
            try {
                // SQLiteDatabase.insert reports failure by returning -1 rather than throwing,
                // which the check below catches.
                long newID = db.insert("tblCustomer", null, cv);

                if (newID <= 0) {
                    return false;
                }
            } catch (SQLException sqlex) {
                LogDump.ex("Cust. DB insert err! <" + newCust.getCustomerNumber() + "> err: ", sqlex);
                return false;
            } catch (Exception ex) {
                LogDump.ex("Cust. DB insert err! <" + newCust.getCustomerNumber() + "> err: ", ex);
                return false;
            }
        }

        return true;
    }//saveCustomerData

    /**
     * Kunde und alle zugeordneten Geraete werden geloescht
     */
    public boolean deleteCustomerData(String customerNumber) {
        int res;

        SQLiteDatabase db = getDatabase();
        if (db == null  ||  !db.isOpen()) {
            return false;
        }
        DefaultRepository.databaseWasModified = true;

        // Appliances are removed first through ApplianceDataSource in DEL_ALL mode on the same
        // repository; if that fails, the customer row is kept.
        ApplianceDataSource applDS = new ApplianceDataSource(context, this.repository);
        if (!applDS.deleteApplianceData(customerNumber, null, ApplianceDataSource.DeleteApplianceMode.DEL_APP_MODE_DEL_ALL)) {
            return false;
        }
        String whereClause = "CustomerNumber='" + Util.fixSqlParamText(customerNumber) + "'";
        try {
            // The two deletes are separate calls, so a failure here happens after the appliances
            // are already gone. Zero deleted rows, for example with an unknown number, also
            // returns false.
            res = db.delete("tblCustomer", whereClause, null);
            if (res <= 0) {
                return false;
            }
        } catch (Exception ex) {
            LogDump.ex("Cust. DB delete err! customer <" + whereClause + "> err: ", ex);
            return false;
        }

        return true;
    }
}
