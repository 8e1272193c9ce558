/*
 * Keeps one process-wide handle to the SQLite file conversity.db and routes the app's reads and
 * writes through it. When the shared instance is first built, it checks whether a readable
 * database file exists under the app data directory and, if not, copies a prebuilt one from the
 * localized assets. It then opens the file through an SQLiteOpenHelper whose version is the app's
 * version code. Creating or upgrading the database creates any missing tables and seeds the
 * country table from a raw resource. The wrapper methods catch exceptions, print them and return
 * -1 or null, so callers must check return values instead of catching errors.
 */
package com.dordavia.sling.database2;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.common.framework.logging.Logger;
import com.dordavia.sling.UtterApp;
import com.dordavia.sling.util.UiUtils;
import com.dordavia.utter.mm.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class MasterDatabase {

    /**
     * Version handed to SQLiteOpenHelper; because it is the app's version code, installing a build
     * with a higher code makes the helper call onUpgrade on an existing file.
     */
    private static final int dbVersion = UtterApp.getVersionCode();

    /**
     * Ends with a separator so the file name can be appended directly; databaseExists and
     * copyDatabaseFromAssets both build the same conversity.db path from it, so the probe and the
     * copy target one file.
     */
    private static final String databasePath = UtterApp.dataDir + File.separator + "databases" + File.separator;

    /**
     * Set in initialize and used for opening assets and constructing the helper.
     */
    private Context context;

    private DatabaseHelper helper;

    /**
     * The shared writable handle, set only by openDatabase; it stays null if opening fails during
     * initialization.
     */
    private SQLiteDatabase database;

    /**
     * Built eagerly when the class is initialized, so the first touch of MasterDatabase runs the
     * whole copy-and-open sequence on that thread, using whatever UtterApp.appContext holds at
     * that moment.
     */
    private static final MasterDatabase instance = new MasterDatabase();

    /**
     * The only way to reach the database; there is no public constructor.
     */
    public static MasterDatabase getInstance() {
        return instance;
    }

    private MasterDatabase() {
        initialize(UtterApp.appContext);

    }

    /**
     * The copy step runs before the helper is created so the file at databasePath is in place
     * before opening. Failures are logged rather than rethrown, which leaves database null.
     */
    private void initialize(Context appContext) {
        context = appContext;
        try {
            try {
                // keeps the IOException handler below valid for the compiler
                if (false) {
                    throw (IOException) null;
                }
                // May skip the copy entirely when a readable file already exists, so user data in
                // an existing database is not overwritten.
                ensureDatabaseCopied();
            } catch (IOException ioe) {
                ioe.printStackTrace();
                Logger.log(Log.ERROR, "MasterDatabase", "IOException in initializing DB : " + ioe.getMessage());
            }
            // The name must match the file that databaseExists checks and the copy writes, or the
            // helper would open a different database.
            helper = new DatabaseHelper(context,"conversity.db");
            openDatabase();
        } catch (SQLException sqle) {
            sqle.printStackTrace();
            Logger.log(Log.ERROR, "MasterDatabase", "SQLException in initializing DB : " + sqle.getMessage());
        } catch (Exception e) {
            Logger.log(Log.ERROR, "MasterDatabase", "Exception in initializing DB : " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Copies only when databaseExists returns false. A copy IOException is logged and rethrown as
     * an Error, which is not an Exception subclass and so is not handled by the catch blocks in
     * initialize.
     */
    public void ensureDatabaseCopied() {
        if(!databaseExists()) {
            try {
                copyDatabaseFromAssets();
            } catch (IOException e) {
                Logger.log(Log.ERROR, "MasterDatabase", "Exception in checkdb : " + e.getMessage());
                throw new Error("Error copying database");
            }
        }
    }

    /**
     * Counts the file as present only if it is a regular file that SQLite can open read-only. An
     * existing file that fails to open raises SQLiteException, is treated as missing, and will be
     * overwritten by the copy.
     */
    private boolean databaseExists() {
        SQLiteDatabase checkDb = null;
        try {
            String dbPath = databasePath + "conversity.db";
            File dbFile = new File(dbPath);
            if (dbFile.exists() && !dbFile.isDirectory()) {
                checkDb = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY);
            }
        } catch (SQLiteException e) {
            Logger.log(Log.ERROR, "MasterDatabase", "database does't exist yet. : ");
        }
        if (checkDb != null) {
            // The handle is only a probe, so it is closed at once and only its non-null state is
            // reported.
            checkDb.close();
        }
        return checkDb != null ? true : false;
    }

    /**
     * The asset name is resolved through UiUtils.getLocalizedAssetPath, so the prebuilt database
     * can differ by locale. FileOutputStream truncates any unreadable file already at the target
     * before writing.
     */
    private void copyDatabaseFromAssets() throws IOException {
        InputStream in = context.getAssets().open(UiUtils.getLocalizedAssetPath("conversity.db"));
        String outFileName = databasePath + "conversity.db";
        File f = new File(outFileName);
        if (!f.exists()) {
            // Creates the databases directory on a fresh install, where opening the output stream
            // would otherwise fail.
            f.getParentFile().mkdirs();
        }
        OutputStream output = new FileOutputStream(outFileName);
        byte[] buffer = new byte[1024];
        int len;
        // Copies in chunks of up to 1024 bytes until read reports no more data; a 2500-byte asset,
        // for example, is written as 1024, 1024 and then 452 bytes.
        while ((len = in.read(buffer)) > 0) {
            output.write(buffer, 0, len);
        }
        output.flush();
        output.close();
        in.close();
    }

    /**
     * getWritableDatabase is where the helper compares the file's stored version with dbVersion
     * and runs onCreate or onUpgrade, so all schema work happens during this call.
     */
    public void openDatabase() {
        database = helper.getWritableDatabase();
        Logger.log(Log.INFO, "MasterDatabase", "Version" + database.getVersion());
    }

    /**
     * Holds the schema; it is used only to open conversity.db with the app's version code.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context, String dbName) {
            super(context, dbName, null, dbVersion);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Logger.log(Log.DEBUG, "MasterDatabase", "DatabaseHelper.onCreate");

            db.execSQL("CREATE TABLE IF NOT EXISTS setting ( settings_key TEXT  PRIMARY KEY  , settings_value TEXT );");
            db.execSQL("CREATE TABLE IF NOT EXISTS connectivity_log ( _id integer primary key autoincrement  , ts INTEGER  , conn_medium INTEGER  , conn_type INTEGER  , conn_status INTEGER );");
            db.execSQL("CREATE TABLE IF NOT EXISTS user_subscription_status ( name TEXT  NOT NULL  UNIQUE  , isTriedForFirstSession INTEGER  , isPlanExpired INTEGER  , planResponseString TEXT  , isFreeSessionsInfoSeen INTEGER );");
            db.execSQL("CREATE TABLE IF NOT EXISTS user_reports ( userName TEXT  , sessionId long  , sessionType INTEGER  , reportTS long  , topicId INTEGER  , rightCount INTEGER  DEFAULT 0 , wrongCount INTEGER  DEFAULT 0 , rightCountNormalized REAL  DEFAULT 0 ,  UNIQUE  (userName , sessionId));");
            db.execSQL("CREATE TABLE IF NOT EXISTS bot_chat_conversation ( _uniqueRowId integer primary key autoincrement  , id INTEGER  , text INTEGER  , bubbleFrom TEXT  , fileId TEXT  , sessionId INTEGER  , timeStamp TEXT  , responseType INTEGER  , score INTEGER  , mediaUrl TEXT  , nextBubbleId INTEGER  , nextFileName TEXT  , answerType INTEGER  , isEntryPointForNewBot INTEGER  , isEntryPointForNewTest INTEGER  , audioDownloadState INTEGER  , tag TEXT  , thumbnail TEXT  , youtubeID TEXT  , isTranslationDisabled INTEGER );");
            db.execSQL("CREATE TABLE IF NOT EXISTS user_bot_script ( _id integer primary key autoincrement  , sessionId INTEGER  , userName TEXT  , scriptName TEXT  , topicId INTEGER  , progressStatus INTEGER  , botStartedTimeStamp INTEGER  , botCompletionTimeStamp INTEGER  , resetsCount INTEGER  , resumableBubbles TEXT  , filesDownloaded TEXT );");
            db.execSQL("CREATE TABLE IF NOT EXISTS bot_script_scores ( _id integer primary key autoincrement  , sessionId INTEGER  , score INTEGER  , correctAnswersCount INTEGER  , wrongAnswersCount INTEGER  , testSpecificScore INTEGER  , isTestOngoing INTEGER  , isTestSpecificScoringOn INTEGER  , maxTestCount INTEGER  , testCount INTEGER  , scoreBasedNextBubblesId TEXT );");
            db.execSQL("CREATE TABLE IF NOT EXISTS downloaded_media ( _id integer primary key autoincrement  , downloadID INTEGER  , fileName TEXT  , mediaPath TEXT  , mediaType INTEGER  , mediaDownloadState INTEGER );");
            db.execSQL("CREATE TABLE IF NOT EXISTS catalogue ( catalogueId INTEGER  PRIMARY KEY  , catalogueName TEXT  , catalogueDescription TEXT  , isPremiumCatalogue INTEGER  , isCoupon INTEGER  , imageURL TEXT  , thumbnailURL TEXT  , logoURL TEXT  , categoryViewId INTEGER  , isAllPaid INTEGER  , isCatalogueSubscription INTEGER  , sortKey INTEGER  DEFAULT 0 , isAutoBotDownload INTEGER  DEFAULT 0 , isBotsFetchListRequired INTEGER  DEFAULT 0 , unlockExpertBotCount INTEGER  DEFAULT 1);");
            db.execSQL("CREATE TABLE IF NOT EXISTS category ( categoryId INTEGER  PRIMARY KEY  , categoryName TEXT  , categoryDescription TEXT  , catalogueId INTEGER  , sortKey INTEGER  DEFAULT 0 ,  FOREIGN KEY (catalogueId) REFERENCES catalogue(catalogueId) ON DELETE CASCADE );");
            db.execSQL("CREATE TABLE IF NOT EXISTS product ( productId INTEGER  PRIMARY KEY  , productName TEXT  , productOverview TEXT  , imageURL TEXT  , thumbnailURL TEXT  , logoURL TEXT  , isCertified INTEGER  , isNew INTEGER  , isOneTapItem INTEGER  , categoryId INTEGER  , productTopicCount INTEGER  , sortKey INTEGER  DEFAULT 0 , productStatus INTEGER  ,  FOREIGN KEY (categoryId) REFERENCES category(categoryId) ON DELETE CASCADE );");
            db.execSQL("CREATE TABLE IF NOT EXISTS chapter ( chapterId INTEGER  , productId INTEGER  , chapterName TEXT  , sortKey INTEGER  DEFAULT 0 ,  PRIMARY KEY (chapterId , productId) ,  FOREIGN KEY (productId) REFERENCES product(productId) ON DELETE CASCADE );");
            db.execSQL("CREATE TABLE IF NOT EXISTS topic ( trendId INTEGER  PRIMARY KEY  , botFileName TEXT  , isLockedTrend INTEGER  , isLearnBot INTEGER  , isTestBot INTEGER  , isSeparator INTEGER  , topic TEXT  , chapterId INTEGER  , sortKey INTEGER  DEFAULT 0 , isExpertEnabled INTEGER  DEFAULT 1 ,  FOREIGN KEY (chapterId) REFERENCES chapter(chapterId) ON DELETE CASCADE );");
            db.execSQL("CREATE TABLE IF NOT EXISTS user_catalogue ( userName TEXT  , catalogueId INTEGER  , isCatalogueLocked INTEGER  DEFAULT 1 ,  UNIQUE  (userName , catalogueId) );");
            db.execSQL("CREATE TABLE IF NOT EXISTS plan ( planId INTEGER  PRIMARY KEY  , planName TEXT  , planDescription TEXT  , planValidity INTEGER  , planAmount REAL  , noOfLiveSessions INTEGER  , planTypeId INTEGER  , skuId TEXT  , promotionalPlanAmount REAL  , noOfBotSessions INTEGER  , fortumoConfigId INTEGER  , offer TEXT  , summary TEXT  , sortKey INTEGER  DEFAULT 0);");
            db.execSQL("CREATE TABLE IF NOT EXISTS user_plan_subscription  ( userName TEXT  NOT NULL  , planId INTEGER  NOT NULL  , subscriptionStartTs long  , subscriptionExipryTs long  , completedLiveSessionCount INTEGER  , userPlanSubscriptionStatus INTEGER  , catalogueId INTEGER  , categoryId INTEGER  , productId INTEGER  , completedBotSessionCount INTEGER  , isSubscription INTEGER  DEFAULT 0 , planTypeId INTEGER  ,  UNIQUE  (userName , productId , planId));");
            db.execSQL("CREATE TABLE IF NOT EXISTS product_plan_mapping ( planId INTEGER  , productId INTEGER  , isAvailable INTEGER  DEFAULT 0 ,  UNIQUE  (productId , planId));");
            db.execSQL("CREATE TABLE IF NOT EXISTS user_prefs ( name TEXT  NOT NULL  UNIQUE  , isFreeSessionsInfoSeen INTEGER  , catalogueDataTS long  DEFAULT 0 , translationLanguagePos INTEGER  DEFAULT -1 , translationLanguageCode TEXT  , isDefaultTranslationLanguageSet INTEGER  , isUserCatalogueSubscription INTEGER  , isExpertChatEnabled INTEGER  , isUtterLiveChatEnabled INTEGER  DEFAULT 0 , isPaidUser INTEGER  DEFAULT 0 , isPaidUserEver INTEGER  DEFAULT 0 , isUtterNotificationsEnabled INTEGER  DEFAULT 0 , showShareDialog INTEGER  DEFAULT 0 , postPaymentBotCount INTEGER  DEFAULT 0 , isShareDialogEnabled INTEGER  DEFAULT 0 );");
            db.execSQL("CREATE TABLE IF NOT EXISTS device_progress_tracker_response ( userName TEXT  , topicId INTEGER  , progressStatus INTEGER  , topicCount INTEGER  , catalogueId INTEGER  , categoryId INTEGER  , productId INTEGER  , sessionId long  ,  UNIQUE (userName , topicId , catalogueId , categoryId , productId));");
            db.execSQL("CREATE TABLE IF NOT EXISTS payment_history  ( userName TEXT  , planId INTEGER  , paymentMethodId INTEGER  , transactionId TEXT  , amount REAL  , currencyCode TEXT  , orderId TEXT  NOT NULL  UNIQUE  , paymentMode TEXT  , paymentTS long  , paymentStatus TEXT  , paymentStatusCode INTEGER  , slingTxnId TEXT  , catalogueId INTEGER  , categoryId INTEGER  , productId INTEGER );");
            db.execSQL("CREATE TABLE IF NOT EXISTS country ( isoCode char(2)  PRIMARY KEY  NOT NULL  , name TEXT  NOT NULL  , callingCode TEXT  NOT NULL  , mobileNumberFormat TEXT  , currencySymbol TEXT  NOT NULL );");
            db.execSQL("CREATE TABLE IF NOT EXISTS downloaded_bot_scripts ( _id integer primary key autoincrement  , downloadID INTEGER  , scriptName TEXT  , downloadState TEXT  , reDownloadRequired INTEGER );");
            db.execSQL("CREATE TABLE IF NOT EXISTS language_code ( _id integer primary key autoincrement  , languageCode TEXT  , language TEXT  , isoCode TEXT );");
            db.execSQL("CREATE TABLE IF NOT EXISTS fortumo_config ( fortumoConfigId INTEGER  PRIMARY KEY  , serviceId TEXT  , appSecret TEXT  , productName TEXT );");
            db.execSQL("CREATE TABLE IF NOT EXISTS user_product_progress ( userName TEXT  , productId INTEGER  , categoryId INTEGER  , catalogueId INTEGER  , progress INTEGER  , timeStamp long  DEFAULT 0 ,  UNIQUE  (userName , productId , categoryId , catalogueId));");
            db.execSQL("CREATE TABLE IF NOT EXISTS downloaded_bot_package ( _id integer primary key autoincrement  , downloadID INTEGER  DEFAULT -1 , packageName TEXT  , downloadState TEXT  , reDownloadRequired INTEGER  , fileType INTEGER );");
            // Holds the number of seed lines executed, as counted by executeSqlResource, and is
            // used only for the debug log.
            int rowsUpdated = 0;
            try {
                // A statement that throws stops the remaining lines of the resource, and the
                // exception is caught just below.
                rowsUpdated = MasterDatabase.executeSqlResource(db, R.raw.table_country_insert_queries);
                Logger.log(Log.DEBUG, "MasterDatabase", "Number of countries inserted : " + rowsUpdated);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                Logger.log(Log.ERROR, "MasterDatabase", "DatabaseHelper:onCreate : Error:" + e.getMessage());
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Logger.log(Log.DEBUG, "MasterDatabase", "DatabaseHelper.onUpgrade");
            onCreate(db);

            for (int version = oldVersion + 1; version <= newVersion; version++) {
            }
        }
    }

    /**
     * Starts a transaction on the shared handle; it must be closed by commitTransaction on the
     * same thread, because SQLiteDatabase transactions are bound to the thread.
     */
    public void beginTransaction() {
        database.beginTransaction();
    }

    /**
     * Marks the transaction successful and then ends it in finally, so the transaction is closed
     * even if marking throws; in that case endTransaction rolls it back instead of committing.
     */
    public void commitTransaction() {
        try {
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Gives the raw handle, which skips the wrappers' exception handling and the afterWrite calls.
     */
    public SQLiteDatabase getDatabase() {
        return database;
    }

    /**
     * Returns the new row id. The result is -1 both when SQLite reports a failed insert and when
     * an exception is caught here.
     */
    public long insertRow(String table, String nullColumnHack, ContentValues values) {
        long id = -1;
        try {
            id = getDatabase().insert(table, null, values);
            afterWrite();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            afterWrite();
        }
        return id;
    }

    /**
     * Uses SQLite REPLACE, which deletes any row clashing on a primary key or UNIQUE constraint
     * before inserting. Returns the new row id, or -1 on failure.
     */
    public long replaceRow(String table, String nullColumnHack, ContentValues values) {
        long id = -1;
        try {
            id = getDatabase().replace(table, null, values);
            afterWrite();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            afterWrite();
        }
        return id;
    }

    /**
     * No selection arguments are bound, so any values must be written into whereClause itself; a
     * null whereClause updates every row. Returns the number of rows changed, or -1 when an
     * exception is caught.
     */
    public long updateRow(String table, String nullColumnHack, ContentValues values, String whereClause) {
        long id = -1;
        try {
            id = getDatabase().update(table, values, whereClause, null);
            afterWrite();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            afterWrite();
        }
        return id;
    }

    /**
     * Returns the number of rows deleted, or -1 when an exception is caught.
     */
    public long deleteRow(String table, String whereClause, String[] whereArgs) {
        long id = -1;
        try {
            id = getDatabase().delete(table, whereClause, whereArgs);
            afterWrite();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            afterWrite();
        }

        return id;
    }

    /**
     * Returns an open cursor that the caller must close, or null when the query throws, so callers
     * need a null check before reading it.
     */
    public Cursor queryRows(boolean distinct, String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        Cursor cur = null;
        try {
            cur = getDatabase().query(distinct, table, columns, selection, selectionArgs,
                    groupBy, having, orderBy, limit);
            afterWrite();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            afterWrite();
        }
        return cur;
    }

    /**
     * Same as updateRow, except that whereArgs are bound to the ? placeholders in whereClause.
     */
    public long updateRows(String table, ContentValues values, String whereClause, String[] whereArgs) {
        long id = -1;
        try {
            id = getDatabase().update(table, values, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            afterWrite();
        }
        return id;
    }

    // SQLiteDatabase-style names used by the DAOs, on the wrappers above
    public long insert(String table, String nullColumnHack, ContentValues values) {
        return insertRow(table, nullColumnHack, values);
    }

    public long replace(String table, String nullColumnHack, ContentValues values) {
        return replaceRow(table, nullColumnHack, values);
    }

    /**
     * The two update overloads differ only by argument order: this one binds whereArgs, while the
     * one below takes a nullColumnHack and binds nothing.
     */
    public long update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return updateRows(table, values, whereClause, whereArgs);
    }

    public long update(String table, String nullColumnHack, ContentValues values, String whereClause) {
        return updateRow(table, nullColumnHack, values, whereClause);
    }

    public long delete(String table, String whereClause, String[] whereArgs) {
        return deleteRow(table, whereClause, whereArgs);
    }

    public Cursor query(boolean distinct, String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        return queryRows(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    public Cursor rawQuery(String query, String[] args) {
        // Unlike the other wrappers, this neither catches exceptions nor calls afterWrite, so SQL
        // errors reach the caller.
        return database.rawQuery(query, args);
    }

    /**
     * Meant for statements that return no rows. Returns true on success, or false after logging
     * when any exception is thrown.
     */
    public boolean execSql(String query) {
        boolean result = true;
        try {
            getDatabase().execSQL(query);
        } catch (Exception e) {
            Logger.log(Log.ERROR, "MasterDatabase", "MasterDatabase.execQuery :" + e.getMessage());
            result = false;
        }
        return result;
    }

    // runs every line of a raw resource as one SQL statement and returns the number of lines run
    private static int executeSqlResource(SQLiteDatabase db, int resId) throws IOException {
        int linesRead = 0;
        // Reads the resource through the application context rather than the helper, so it depends
        // on UtterApp.appContext being set. Each line must hold one complete SQL statement.
        Resources resources = UtterApp.appContext.getResources();
        InputStream inputStream = resources.openRawResource(resId);
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        while (bufferedReader.ready()) {
            String statement = bufferedReader.readLine();
            db.execSQL(statement);
            linesRead++;
        }
        bufferedReader.close();
        return linesRead;
    }

    /**
     * Has an empty body, so the calls made by the wrappers do nothing.
     */
    public void afterWrite() {
    }
}
