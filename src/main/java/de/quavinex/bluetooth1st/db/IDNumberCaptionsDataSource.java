package de.quavinex.bluetooth1st.db;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.activity.SafetyTestApplication;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class with all name-captions utilities
 */
public class IDNumberCaptionsDataSource extends DataSource {

    /**
     * enumeration for all data fields in table "tblIDNumberCaptions" of customer's DB
     */
    public enum columnType {
        /**
         * Every constant needs an entry in allColumns. A constant without one makes
         * TextLimitByType and getMaxLenByType throw a NullPointerException.
         */
        Name,              // [Name]
        Order,             // [Order]
        NewOrder,          // [NewOrder]
        ColumnNo,          // [ColumnNo]
        NewCaption,        // [NewCaption]
        Hide,              // [Hide]
        ProtocolNumber,    // [ProtocolNumber]
        Mandatory,         // [Mandatory]
        Export,            // [Export]
        TimeStamp          // [TimeStamp]
    }

    /**
     * local privately used class that contain information for one field in the same DB table
     */
    private static class IDNumberCaptionsDataSourceColumn {

        public String       columnName;          //corresponding column name
        public int          maxLen;              //maximal possible text field length in the table column

        /**
         * Creates an instance of class {@link IDNumberCaptionsDataSourceColumn}
         * @param name              table column name
         * @param length            maximal allowed length of the text in the column
         */
        IDNumberCaptionsDataSourceColumn(String name, int length) {
            this.columnName = name;
            this.maxLen = length;
        }

        /**
         * Creates an instance of class {@link IDNumberCaptionsDataSourceColumn}
         * NOTE: if maximal length is not yet defined, then by default, assume 255 allowed chars
         * @param name              table column name
         */
        IDNumberCaptionsDataSourceColumn(String name) {
            this.columnName = name;
            this.maxLen = 255;
        }
    }

    /**
     * this map contains information for all table columns of the DB table
     */
    private static Map<columnType, IDNumberCaptionsDataSourceColumn> allColumns;
    static {
        // HashMap iteration order is not the enum order. The query column list in
        // allColumns_getNames and the positional reads in cursorToIDNumberCaptions walk this same
        // map, which is never changed after this block, so the i-th requested column is the i-th
        // entry read.
        allColumns = new HashMap<>();
        allColumns.put(columnType.Name,                 new IDNumberCaptionsDataSourceColumn(Repository.TABLE_IDNUMBERCAPTIONS_COLUMN_NAME,               50));
        allColumns.put(columnType.Order,                new IDNumberCaptionsDataSourceColumn("Order"));
        allColumns.put(columnType.NewOrder,             new IDNumberCaptionsDataSourceColumn(Repository.TABLE_IDNUMBERCAPTIONS_COLUMN_NEWORDER));
        allColumns.put(columnType.ColumnNo,             new IDNumberCaptionsDataSourceColumn("ColumnNo"));
        allColumns.put(columnType.NewCaption,           new IDNumberCaptionsDataSourceColumn(Repository.TABLE_IDNUMBERCAPTIONS_COLUMN_NEWCAPTION,         50));
        allColumns.put(columnType.Hide,                 new IDNumberCaptionsDataSourceColumn("Hide"));
        allColumns.put(columnType.ProtocolNumber,       new IDNumberCaptionsDataSourceColumn("ProtocolNumber"));
        allColumns.put(columnType.Mandatory,            new IDNumberCaptionsDataSourceColumn(Repository.TABLE_IDNUMBERCAPTIONS_COLUMN_MANDATORY));
        allColumns.put(columnType.Export,               new IDNumberCaptionsDataSourceColumn("Export"));
        allColumns.put(columnType.TimeStamp,            new IDNumberCaptionsDataSourceColumn(Repository.TABLE_IDNUMBERCAPTIONS_COLUMN_TIMESTAMP));
    }

    /**
     * Get allowed maximal length for the field by its type in the DB table
     * @param type                 field type in the table
     * @return maximal allowed length of the text in the field
     */
    public static int getMaxLenByType(columnType type) {
        // Returns the same value as TextLimitByType. A null type reaches .maxLen with a null entry
        // and throws.
        return allColumns.get(type).maxLen;
    }

    /**
     * Converts cursor object into an name-captions object
     * @param cursor                cursor in the result set
     * @return name-captions representation as an IDNumberCaptionsData object
     */
    private IDNumberCaptionsData cursorToIDNumberCaptions(Cursor cursor) {
        // Reads the row by position, not by column name. Index i belongs to the i-th entry of
        // allColumns, so this loop and allColumns_getNames must keep iterating the same map.
        IDNumberCaptionsData captions = new IDNumberCaptionsData();
        //fill single values
        int index = 0;
        for (Map.Entry<columnType, IDNumberCaptionsDataSourceColumn> entry : allColumns.entrySet()) {
            switch (entry.getKey()) {
                case Name:
                    captions.setName(Util.StringFixTextLength(cursor.getString(index), entry.getValue().maxLen));
                    break;
                case Order:
                    captions.setOrder(Util.StringFixTextLength(cursor.getString(index), entry.getValue().maxLen));
                    break;
                case NewOrder:
                    captions.setNewOrder(Util.StringFixTextLength(cursor.getString(index), entry.getValue().maxLen));
                    break;
                case ColumnNo:
                    captions.setColumnNo(Util.StringFixTextLength(cursor.getString(index), entry.getValue().maxLen));
                    break;
                case NewCaption:
                    captions.setNewCaption(Util.StringFixTextLength(cursor.getString(index), entry.getValue().maxLen));
                    break;
                case Hide:
                    captions.setHide(Util.StringFixTextLength(cursor.getString(index), entry.getValue().maxLen));
                    break;
                case ProtocolNumber:
                    captions.setProtocolNumber(Util.StringFixTextLength(cursor.getString(index), entry.getValue().maxLen));
                    break;
                case Mandatory:
                    captions.setMandatory(Util.StringFixTextLength(cursor.getString(index), entry.getValue().maxLen));
                    break;
                case Export:
                    captions.setExport(Util.StringFixTextLength(cursor.getString(index), entry.getValue().maxLen));
                    break;
                case TimeStamp:
                    // TimeStamp is the only field that is not truncated. Its stored text is parsed
                    // into a Date.
                    captions.setTimeStamp(Util.parseDateTime(cursor.getString(index)));
                    break;
            }
            index++;
        }
        return captions;
    }

    /**
     * extract a field from the name-captions object by type
     * @param captions name-captions object, from which the value will be extracted
     * @param type     name-captions field type to be extracted
     * @param dateTimeMode  mode of DateTime formating for result string to be returned
     * @return string value of the name-captions object field corresponding to the requested type
     */
    public static String IDNumberCaptionsStringByType(IDNumberCaptionsData captions, columnType type, Util.FormatDateTimeMode dateTimeMode) {

        // captions must not be null, because every case dereferences it. The callers in this class
        // check the map lookup for null before calling.
        String result = "";

        switch (type) {
            case Name:              result = captions.getName(); break;
            case Order:             result = captions.getOrder(); break;
            case NewOrder:          result = captions.getNewOrder(); break;
            case ColumnNo:          result = captions.getColumnNo(); break;
            case NewCaption:        result = captions.getNewCaption(); break;
            case Hide:              result = captions.getHide(); break;
            case ProtocolNumber:    result = captions.getProtocolNumber(); break;
            case Mandatory:         result = captions.getMandatory(); break;
            case Export:            result = captions.getExport(); break;
            // dateTimeMode matters only for TimeStamp. All other fields are returned as stored.
            case TimeStamp:         result = captions.getTimeStamp(dateTimeMode); break;
        }

        return result;
    }

    /**
     * extract maximal allowed string length for a field by its type
     * @param type                 field type
     * @return maximal allowed field length
     */
    public static int TextLimitByType(columnType type) {
        return allColumns.get(type).maxLen;
    }

    /**
     * Collect the names of all table columns
     * @return  column names, each enclosed in double quotes
     */
    private static String[] allColumns_getNames() {
        List<String> names = new ArrayList<>();
        for (Map.Entry<columnType, IDNumberCaptionsDataSourceColumn> entry : allColumns.entrySet()) {
            // Every name is double-quoted so that "Order", an SQL keyword, can be used as a column
            // identifier.
            names.add("\"" + entry.getValue().columnName + "\"");
        }
        String[] result = new String[names.size()];
        return names.toArray(result);
    }

    /**
     * Creates an instance of class {@link IDNumberCaptionsDataSource}
     *
     * @param context                  corresponding activity context
     * @param repository               the repository object that keeps required DB connection settings like file, path, version...
     */
    public IDNumberCaptionsDataSource(Activity context, Repository repository) {
        super(context, Repository.TABLE_IDNUMBERCAPTIONS, repository);
    }

    /**
     * Read all name-captions  in the customer's DB
     * @return  collection of  name-captions data available in the DB
     */
    public ArrayList<IDNumberCaptionsData> getAllIDNumberCaptionsData() {

        //try to get catalog DB
        SQLiteDatabase db = getDatabase();
        // null, not an empty list, means no database was available. An empty table gives an empty
        // list instead.
        if ((null == db) || !db.isOpen()) {
            return null;
        }

        //read catalog data from DB and convert them to name-captions
        ArrayList<IDNumberCaptionsData> captionsList = new ArrayList<>();

        //select all
        Cursor cursor = null;
        try {
            // No orderBy is given, so rows come in the order SQLite returns them. Order and
            // NewOrder are not applied here.
            cursor = db.query(Repository.TABLE_IDNUMBERCAPTIONS,          // table
                    allColumns_getNames(),                                // columns
                    null,                                                 // selection
                    null,                                                 // selectionArgs
                    null,                                                 // groupBy
                    null,                                                 // having
                    null,                                                 // orderBy
                    null);                                                // limit
            //move to first element
            cursor.moveToFirst();
            IDNumberCaptionsData captions;
            // On an empty result moveToFirst leaves the cursor after the last row, so the loop
            // never runs and the list stays empty.
            while (!cursor.isAfterLast()) {
                captions = cursorToIDNumberCaptions(cursor);
                //default captions for the user columns when device groups are used
                if (SafetyTestApplication.useEupDevGroups()) {
                    // Only an empty caption is replaced, so a caption stored in the database
                    // always wins. The default exists only in the returned object and is not
                    // written back.
                    if (captions.getNewCaption().isEmpty()) {
                        if (captions.getName().equals(Repository.TABLE_IDNUMBERCAPTIONS_NAME_USER1)) {
                            captions.setNewCaption(Repository.TABLE_IDNUMBERCAPTIONS_NAME_USER1_CAPTION_NOTECH_GEBAUDE);
                        } else if (captions.getName().equals(Repository.TABLE_IDNUMBERCAPTIONS_NAME_USER2)) {
                            captions.setNewCaption(Repository.TABLE_IDNUMBERCAPTIONS_NAME_USER2_CAPTION_NOTECH_ETAGE);
                        } else if (captions.getName().equals(Repository.TABLE_IDNUMBERCAPTIONS_NAME_USER3)) {
                            captions.setNewCaption(Repository.TABLE_IDNUMBERCAPTIONS_NAME_USER3_CAPTION_NOTECH_RAUM);
                        }
                    }
                }
                captionsList.add(captions);
                cursor.moveToNext();
            }
            // make sure to close the cursor
            cursor.close();

        } catch (Exception e) {
            // On any failure the rows read so far are dropped and null is returned, the same as
            // for a missing database.
            LogDump.ex("Cust. DB getAll err! ", e);
            if (null != cursor) {
                cursor.close();
            }
            //toast to show that catalogue was not loaded from DB
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Posted through runOnUiThread so the toast can be shown even when this method
                    // runs off the UI thread.
                    Util.makeLogToast(context, context.getString(R.string.cannot_read_DB) + " " + repository.getDBName() + ":" + Repository.TABLE_IDNUMBERCAPTIONS, Toast.LENGTH_SHORT).show();
                }
            });
            //invalidate list
            captionsList = null;
        }

        return captionsList;
    }

    /**
     * get a field from name-captions corresponding to the requested name
     * @param idn              key of the name-captions in the map
     * @param type             which field to use
     * @return string value with required field if successful, otherwise empty string will be returned
     */
    public static String getFoundIDNumberCaptionsString(String idn, columnType type) {
        //at first check if we can read data at all
        if (null == SafetyTestApplication.getMapIDNumberCaptionsData()) {
            // Returns an empty string both when no map is loaded and when idn has no entry. A
            // caller cannot tell either case from a stored empty value.
            return "";
        }
        //extract name-captions from map
        IDNumberCaptionsData captionsData = SafetyTestApplication.getMapIDNumberCaptionsData().get(idn);
        if (null == captionsData) {
            return "";
        }
        //convert field by type to return value
        return IDNumberCaptionsDataSource.IDNumberCaptionsStringByType(captionsData, type, Util.FormatDateTimeMode.DATE_TIME);
    }

    /**
     * get an integer number decoded from a field described by its type corresponding to the requested name
     * @param idn              key of the name-captions in the map
     * @param type             which field to use
     * @param allowNegative    we decode a numeric value from string, it shall be allowed, if a negative result is possible
     * @param defValue         if failed to decode, return this default value
     * @return integer value with the decoded numeric property if successful, otherwise alternate value will be returned ("defValue" parameter)
     */
    public static int getFoundIDNumberCaptionsInt(String idn, columnType type, boolean allowNegative, Integer defValue) {
        //at first check if we can read data at all
        if (null == SafetyTestApplication.getMapIDNumberCaptionsData()) {
            // defValue is unboxed on these returns, so it must not be null.
            return defValue;
        }
        //extract name-captions from map
        IDNumberCaptionsData captionsData = SafetyTestApplication.getMapIDNumberCaptionsData().get(idn);
        if (null == captionsData) {
            return defValue;
        }
        //convert field by type to return value
        String stringResult = IDNumberCaptionsDataSource.IDNumberCaptionsStringByType(captionsData, type, Util.FormatDateTimeMode.DATE_TIME);
        return Util.getIntFromString(stringResult, allowNegative, defValue);
    }

    /**
     * check if the name-captions entry is active (a new caption is set and the column is not hidden)
     * @param idn              key of the name-captions in the map
     * @return true if active, otherwise false
     */
    public static boolean getFoundIDNumberCaptionsActive(String idn) {
        //at first check if we can read data at all
        if (null == SafetyTestApplication.getMapIDNumberCaptionsData()) {
            return false;
        }
        //extract name-captions from map
        IDNumberCaptionsData captionsData = SafetyTestApplication.getMapIDNumberCaptionsData().get(idn);
        if (null == captionsData) {
            return false;
        }
        //check if the new name is set
        String newCaption = IDNumberCaptionsDataSource.IDNumberCaptionsStringByType(captionsData, columnType.NewCaption, Util.FormatDateTimeMode.DATE_TIME);
        // An entry without a caption counts as inactive, whatever Hide holds.
        if (newCaption.isEmpty()) {
            return false;
        }
        //if it is set, check the hide property
        String hide = IDNumberCaptionsDataSource.IDNumberCaptionsStringByType(captionsData, columnType.Hide, Util.FormatDateTimeMode.DATE_TIME);
        // Negative values are allowed, so "-1" counts as hidden like "1". Only a value of 0 keeps
        // the column active, and 0 is also the default passed in.
        int hideState = Util.getIntFromString(hide, true, 0);
        return (hideState == 0);
    }

}
