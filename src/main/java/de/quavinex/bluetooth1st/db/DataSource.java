/*
 * Base class for table-specific data sources. It holds the activity, the Repository that supplies
 * the SQLite handle, and a table name used only in error toasts. Subclasses call getDatabase for
 * each operation and treat null as failure.
 */
package de.quavinex.bluetooth1st.db;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.Util;

public class DataSource {
    protected Activity context;
    protected Repository repository;
    private String tableName;

    public DataSource(Activity context, String tabName, Repository mdb) {
        this.context = context;
        this.repository = mdb;
        this.tableName = tabName;
    }

    /**
     * Asks the repository for a writable database on every call. On failure it logs, shows a toast
     * on the UI thread naming the database and, when set, the table, and returns null.
     */
    protected SQLiteDatabase getDatabase() {
        SQLiteDatabase db = null;
        try {
            db = repository.getWritableDatabase();
        } catch (Exception ex) {
            LogDump.ex("getDatabase err! ", ex);
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (tableName == null) {
                        Util.makeLogToast(context,
                                context.getString(R.string.cannot_open_DB) + " " + repository.getDBName(),
                                Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        Util.makeLogToast(context,
                                context.getString(R.string.cannot_open_DB) + " " + repository.getDBName() + ":" + tableName,
                                Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            });
            return null;
        }
        return db;
    }

    /**
     * Makes the same open attempt as getDatabase but discards the handle and reports a boolean. On
     * failure it also closes the repository before showing the toast.
     */
    public boolean open() {
        try {
            repository.getWritableDatabase();
        } catch (Exception ex) {
            LogDump.ex("Appl. DB open err! ", ex);
            close();
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (tableName == null) {
                        Util.makeLogToast(context,
                                context.getString(R.string.cannot_open_DB) + " " + repository.getDBName(),
                                Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        Util.makeLogToast(context,
                                context.getString(R.string.cannot_open_DB) + " " + repository.getDBName() + ":" + tableName,
                                Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            });
            return false;
        }
        return true;
    }

    /**
     * Errors while closing are only logged, so callers never see an exception from here.
     */
    public void close() {
        try {
            repository.close();
        } catch (Exception ex) {
            LogDump.ex("Appl. DB close err! ", ex);
        }
    }
}
