/*
 * Binds a SQLiteOpenHelper to one existing customer database file, given by path, and holds the
 * table and column names that the data source classes use when they build queries. The public
 * constructor opens and closes the database once. This runs the helper's open and version handling
 * before any data source calls it. onCreate and onUpgrade are empty, so this class never builds or
 * migrates tables and the schema is whatever the file already holds. Data sources get the
 * connection through this helper and use getDBName in their error messages.
 */
package de.quavinex.bluetooth1st.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import de.quavinex.bluetooth1st.activity.FullScreenActivity;
import de.quavinex.bluetooth1st.util.Util;

import java.io.File;

public class Repository extends SQLiteOpenHelper {

    //constants for database
    public static final String      TABLE_RESULTS = "tblResults";
    public static final String      TABLE_RESULTS_COLUMN_TESTNUMBER = "TestNumber";
    public static final String      TABLE_RESULTS_COLUMN_IDN = "IDNumber";
    public static final String      TABLE_RESULTS_COLUMN_RESULTNUMBER = "ResultNumber";
    public static final String      TABLE_RESULTS_COLUMN_CUSTOMER = "CustomerNumber";

    public static final String      TABLE_RESULTSHEADERS = "tblResultsHeader";
    public static final String      TABLE_RESULTSHEADERS_COLUMN_TESTNUMBER = "TestNumber";
    public static final String      TABLE_RESULTSHEADERS_COLUMN_IDN = "IDNumber";
    public static final String      TABLE_RESULTSHEADERS_COLUMN_CUSTOMER = "CustomerNumber";
    public static final String      TABLE_RESULTSHEADERS_COLUMN_TESTDATE = "TestDate";

    public static final String      TABLE_IDNUMBERS = "tblIDNumbers";
    public static final String      TABLE_IDNUMBERS_COLUMN_IDN = "IDNumber";
    public static final String      TABLE_IDNUMBERS_COLUMN_CUSTOMER = "CustomerNumber";
    public static final String      TABLE_IDNUMBERS_COLUMN_DESCRIPTION = "DeviceDescription";
    public static final String      TABLE_IDNUMBERS_COLUMN_MANUFACTURER = "Manufacturer";
    public static final String      TABLE_IDNUMBERS_COLUMN_TYPE = "Type";
    public static final String      TABLE_IDNUMBERS_COLUMN_FACTORY_NO = "FactoryNumber";
    public static final String      TABLE_IDNUMBERS_COLUMN_SUBSTANDARD = "SubStandard";
    public static final String      TABLE_IDNUMBERS_COLUMN_LOCATION = "Location";
    public static final String      TABLE_IDNUMBERS_COLUMN_POWER = "Power";
    public static final String      TABLE_IDNUMBERS_COLUMN_ELVTEST = "ELVTest";
    public static final String      TABLE_IDNUMBERS_COLUMN_USER1 = "User1";
    public static final String      TABLE_IDNUMBERS_COLUMN_USER2 = "User2";
    public static final String      TABLE_IDNUMBERS_COLUMN_USER3 = "User3";
    public static final String      TABLE_IDNUMBERS_COLUMN_TIMESTAMP = "Timestamp";
    public static final String      TABLE_IDNUMBERS_COLUMN_PROCEDURENAME = "ProcedureName";

    public static final String      TABLE_CUSTOMERS = "tblCustomer";
    public static final String      TABLE_CUSTOMERS_COLUMN_ID = "CustomerNumber";
    public static final String      TABLE_CUSTOMERS_COLUMN_NAME = "Name";

    public static final String      TABLE_COMPANY = "tblCompany";
    public static final String      TABLE_COMPANY_COLUMN_COMPANY = "Company";

    /**
     * Only some columns of this table have constants here; IDNumberCaptionsDataSource writes the
     * others, such as "Order" and "Hide", as literals, so a rename must be made in both places.
     */
    public static final String      TABLE_IDNUMBERCAPTIONS = "tblIDNumberCaptions";
    public static final String      TABLE_IDNUMBERCAPTIONS_COLUMN_NAME = "Name";
    public static final String      TABLE_IDNUMBERCAPTIONS_COLUMN_NEWORDER = "NewOrder";
    public static final String      TABLE_IDNUMBERCAPTIONS_COLUMN_NEWCAPTION = "NewCaption";
    public static final String      TABLE_IDNUMBERCAPTIONS_COLUMN_MANDATORY = "Mandatory";
    public static final String      TABLE_IDNUMBERCAPTIONS_COLUMN_TIMESTAMP = "TimeStamp";
    /**
     * These are values stored in the Name column, not column names; they hold the same text as the
     * User1 to User3 columns of tblIDNumbers, which is how a caption row is matched to the column
     * it renames.
     */
    public static final String      TABLE_IDNUMBERCAPTIONS_NAME_USER1 = "User1";
    public static final String      TABLE_IDNUMBERCAPTIONS_NAME_USER2 = "User2";
    public static final String      TABLE_IDNUMBERCAPTIONS_NAME_USER3 = "User3";
    public static final String      TABLE_IDNUMBERCAPTIONS_NAME_MANUFACTURER = "Manufacturer";
    public static final String      TABLE_IDNUMBERCAPTIONS_NAME_TYPE = "Type";
    public static final String      TABLE_IDNUMBERCAPTIONS_NAME_FACTORY_NO = "FactoryNumber";
    public static final String      TABLE_IDNUMBERCAPTIONS_NAME_SUBSTANDARD = "SubStandard";
    public static final String      TABLE_IDNUMBERCAPTIONS_NAME_LOCATION = "Location";
    public static final String      TABLE_IDNUMBERCAPTIONS_NAME_POWER = "Power";
    public static final String      TABLE_IDNUMBERCAPTIONS_NAME_DESCRIPTION = "DeviceDescription";
    public static final String      TABLE_IDNUMBERCAPTIONS_NAME_SPEC_Inbetriebnahme = "Inbetriebnahme";
    /**
     * Captions that IDNumberCaptionsDataSource fills in for User1, User2 and User3 when device
     * groups are in use and the row's NewCaption is empty.
     */
    public static final String      TABLE_IDNUMBERCAPTIONS_NAME_USER1_CAPTION_NOTECH_GEBAUDE = "Gebäude";
    public static final String      TABLE_IDNUMBERCAPTIONS_NAME_USER2_CAPTION_NOTECH_ETAGE = "Etage";
    public static final String      TABLE_IDNUMBERCAPTIONS_NAME_USER3_CAPTION_NOTECH_RAUM = "Raum";

    //version of the database
    protected static final int      DB_VERSION = 9;
    //maximal number of pictures to store in the repository
    public static final int         DB_PICTURES_MAX =   500;

    //name of the database file (with file extension)
    protected String                databaseName;
    /**
     * Kept with databaseName for the lifetime of the helper; both stay null when the protected
     * constructor is used.
     */
    protected File                  databaseFile;

    //indication that db were updated/created
    protected boolean               mIsUpgraded = false;

    //application context
    protected FullScreenActivity context;

    //default constructor, required for inheritances
    protected Repository(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // Passes everything straight to SQLiteOpenHelper and sets none of the fields below, so
        // getDBName returns null for such instances.
        super(context, name, factory, version);
    }

    // constructor
    public Repository(FullScreenActivity context, File file) {
        // Passing the absolute path as the name makes SQLiteOpenHelper open this exact file
        // instead of a file in the app's default database folder; DB_VERSION is compared with the
        // version stored in the file on every open.
        super(context, file.getAbsolutePath(), null, DB_VERSION);
        //check, if file real exising at all
        if (!file.exists()) {
            // A missing file only raises a toast and construction goes on; getReadableDatabase
            // below may then create an empty database at that path, and onCreate adds no tables to
            // it.
            Util.makeLogToast(context, "Invalid file:" + file.getAbsolutePath(), Toast.LENGTH_SHORT).show();
        }
        //save file and find out its name
        this.databaseFile = file;
        // Only the file name, without its folder, is kept here.
        this.databaseName = file.getName();
        this.context = context;

        //call such empty connection in order to trigger db creation
        //BUT take care, we can properly catch exceptions and that the connection is closed
        SQLiteDatabase db = null;
        try {
            // Opening once forces the helper's create, upgrade and version checks to run now,
            // inside this try, instead of at the first query; any failure, such as a file with a
            // newer version, is caught and dropped.
            db = getReadableDatabase();
            if (null != db) {
                db.close();
            }
        }
        catch (Exception exc) {
            //do nothing if an error happened
        }
        finally {
            //close if necessary
            if ((null != db) && db.isOpen()) {
                // Covers the case where an exception was thrown after the database opened but
                // before the close inside the try could run.
                db.close();
            }
        }
    }

    // creation of all necessary tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        //not used
    }

    // update a table version
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //not used
    }

    /**
     * get the customer's database name
     * @return the database file name
     */
    public String getDBName() {
        // Returns only the file name, not the full path.
        return databaseName;
    }
}
