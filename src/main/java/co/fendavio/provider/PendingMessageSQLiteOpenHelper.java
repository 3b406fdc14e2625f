/*
 * Owns the on-disk database behind the provider: four tables at schema version 12. getInstance
 * lazily builds one cached helper, choosing a constructor by platform level. onCreate builds all
 * four tables from the public CREATE statements between two callback hooks. onOpen turns on
 * foreign-key enforcement for writable connections, and onUpgrade hands the whole migration to the
 * callbacks class, which reuses these same CREATE statements.
 */
package co.fendavio.provider;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.DefaultDatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

public class PendingMessageSQLiteOpenHelper extends SQLiteOpenHelper {

    private static final String TAG = PendingMessageSQLiteOpenHelper.class.getSimpleName();

    public static final String DATABASE_FILE_NAME = "pendingmessage.db";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file. Raising it makes the
     * next open call onUpgrade with the old number, and the migration blocks are keyed to
     * thresholds up to 12.
     */
    private static final int DATABASE_VERSION = 12;
    /**
     * Cached after the first getInstance call and returned to every later caller.
     */
    private static PendingMessageSQLiteOpenHelper sInstance;

    private final Context mContext;
    private final PendingMessageSQLiteOpenHelperCallbacks mOpenHelperCallbacks;

    // @formatter:off
    public static final String SQL_CREATE_TABLE_DRAFT_MESSAGE = "CREATE TABLE IF NOT EXISTS "
            + "draft_message ( "
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "thread_id INTEGER NOT NULL DEFAULT 0, "
            + "stitch_id INTEGER, "
            + "message_body TEXT, "
            + "attachment_type TEXT, "
            + "attachment_uri TEXT, "
            + "create_timestamp INTEGER NOT NULL, "
            + "update_timestamp INTEGER NOT NULL "
            + " );";
    public static final String SQL_CREATE_TABLE_MESSAGE = "CREATE TABLE IF NOT EXISTS "
            + "message ( "
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "send_timestamp INTEGER DEFAULT 0, "
            + "thread_id INTEGER NOT NULL DEFAULT 0, "
            + "stitch_id INTEGER, "
            + "recipients TEXT, "
            + "message_body TEXT, "
            + "message_attachment_type TEXT, "
            + "message_attachment_uri TEXT, "
            + "message_type INTEGER NOT NULL, "
            + "is_sent INTEGER NOT NULL DEFAULT 0, "
            + "create_timestamp INTEGER NOT NULL, "
            + "update_timestamp INTEGER NOT NULL, "
            + "is_curfew INTEGER NOT NULL DEFAULT 0 "
            + " );";
    public static final String SQL_CREATE_TABLE_OST_MESSAGE = "CREATE TABLE IF NOT EXISTS "
            + "ost_message ( "
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "stitch_id INTEGER, "
            + "timestamp INTEGER DEFAULT 0, "
            + "text TEXT, "
            + "attachment_uri TEXT, "
            + "content_mimetype TEXT, "
            + "locked INTEGER NOT NULL DEFAULT 0, "
            + "read INTEGER NOT NULL DEFAULT 0, "
            + "box INTEGER NOT NULL "
            + " );";
    public static final String SQL_CREATE_TABLE_THREAD_DETAILS = "CREATE TABLE IF NOT EXISTS "
            + "thread_details ( "
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "thread_id INTEGER NOT NULL DEFAULT 0, "
            + "recipient_ids TEXT NOT NULL, "
            + "muted_time INTEGER, "
            + "ring_tone TEXT "
            + " );";
    // @formatter:on

    public static PendingMessageSQLiteOpenHelper getInstance(Context context) {
        if (sInstance == null) {
            // The application context is stored so the long-lived singleton holds no activity or
            // other short-lived context.
            sInstance = createInstance(context.getApplicationContext());
        }
        return sInstance;
    }

    private static PendingMessageSQLiteOpenHelper createInstance(Context context) {
        // The constructor taking a DatabaseErrorHandler does not exist before Honeycomb, so older
        // platforms use the plain four-argument form.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return createLegacyInstance(context);
        } else {
            return createInstanceWithHandler(context);
        }
    }

    private static PendingMessageSQLiteOpenHelper createLegacyInstance(Context context) {
        return new PendingMessageSQLiteOpenHelper(context);
    }

    private PendingMessageSQLiteOpenHelper(Context context) {
        super(context, DATABASE_FILE_NAME, null, DATABASE_VERSION);
        mContext = context;
        mOpenHelperCallbacks = new PendingMessageSQLiteOpenHelperCallbacks();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static PendingMessageSQLiteOpenHelper createInstanceWithHandler(Context context) {
        // Supplies the platform's default corruption handler explicitly.
        return new PendingMessageSQLiteOpenHelper(context, new DefaultDatabaseErrorHandler());
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private PendingMessageSQLiteOpenHelper(Context context, DatabaseErrorHandler errorHandler) {
        super(context, DATABASE_FILE_NAME, null, DATABASE_VERSION, errorHandler);
        mContext = context;
        mOpenHelperCallbacks = new PendingMessageSQLiteOpenHelperCallbacks();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A fresh install gets the full version-12 schema here and never passes through onUpgrade.
        // The pre hook runs before any table exists and the post hook after all four exist.
        mOpenHelperCallbacks.onPreCreate(mContext, db);
        db.execSQL(SQL_CREATE_TABLE_DRAFT_MESSAGE);
        db.execSQL(SQL_CREATE_TABLE_MESSAGE);
        db.execSQL(SQL_CREATE_TABLE_OST_MESSAGE);
        db.execSQL(SQL_CREATE_TABLE_THREAD_DETAILS);
        mOpenHelperCallbacks.onPostCreate(mContext, db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // Only writable connections get the foreign-key setting; read-only ones skip it.
        if (!db.isReadOnly()) {
            // Enable foreign key constraints
            enableForeignKeys(db);
        }
        mOpenHelperCallbacks.onOpen(mContext, db);
    }

    private void enableForeignKeys(SQLiteDatabase db) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            enableForeignKeysLegacy(db);
        } else {
            enableForeignKeysApi16(db);
        }
    }

    private void enableForeignKeysLegacy(SQLiteDatabase db) {
        db.execSQL("PRAGMA foreign_keys=ON;");
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void enableForeignKeysApi16(SQLiteDatabase db) {
        db.setForeignKeyConstraintsEnabled(true);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No schema change happens here; every migration step lives in the callbacks class.
        mOpenHelperCallbacks.onUpgrade(mContext, db, oldVersion, newVersion);
    }
}
