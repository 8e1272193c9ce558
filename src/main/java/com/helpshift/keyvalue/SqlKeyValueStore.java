/*
 * Supplies KeyValueStoreBase with its storage: a BackupKeyValueStore over an SQLite helper, which
 * can be torn down and rebuilt through resetDatabase.
 */
package com.helpshift.keyvalue;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import com.helpshift.util.Logger;

public class SqlKeyValueStore extends KeyValueStoreBase {

    private SQLiteOpenHelper dbHelper;
    /**
     * The context is kept so resetDatabase can build a new helper.
     */
    private final Context context;

    // MARK: Constructor

    SqlKeyValueStore(Context context) {
        this.context = context;
        dbHelper = new DatabaseHelper(context);
        // storage is the inherited field that the base class works through.
        storage = new BackupKeyValueStore(dbHelper, "__hs__kv_backup");
    }

    // MARK: KeyValueStoreBase

    @Override
    protected void resetDatabase() {
        // A failure while closing is only logged, so a fresh helper and storage are still created
        // afterwards.
        try {
            if (dbHelper != null) {
                dbHelper.close();
            }
        } catch (Exception ex) {
            Logger.error("Helpshift_RetryKeyValue", "Error in closing DB", ex);
        }
        dbHelper = new DatabaseHelper(context);
        storage = new BackupKeyValueStore(dbHelper, "__hs__kv_backup");
    }
}
