package co.fendavio.provider.base;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

/**
 * A content provider over one SQLite database. The subclass maps each URI to its table and row
 * filter (getQueryParams); every write notifies the observers of the URI it was made on.
 */
public abstract class BaseContentProvider extends ContentProvider {
    private static final String TAG = BaseContentProvider.class.getSimpleName();

    private static Context sContext;

    protected SQLiteOpenHelper mSqLiteOpenHelper;

    public static class QueryParams {
        public String table;
        public String tablesWithJoins;
        public String idColumn;
        public String selection;
        public String orderBy;
    }

    protected abstract SQLiteOpenHelper createSqLiteOpenHelper();

    protected abstract boolean hasDebug();

    protected abstract QueryParams getQueryParams(Uri uri, String selection, String[] selectionArgs);

    @Override
    public boolean onCreate() {
        sContext = getContext().getApplicationContext();
        mSqLiteOpenHelper = createSqLiteOpenHelper();
        return true;
    }

    /**
     * Tells the observers of the given URI that its data changed when notify is true. Returns the
     * URI.
     */
    public static Uri notify(Uri uri, boolean notify) {
        if (notify && sContext != null) {
            sContext.getContentResolver().notifyChange(uri, null);
        }
        return uri;
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    /**
     * Inserts into the URI's table and returns the new row's URI, or null when nothing was
     * inserted.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = getQueryParams(uri, null, null).table;
        if (hasDebug()) Log.d(TAG, "insert uri=" + uri + " values=" + values);
        long rowId = mSqLiteOpenHelper.getWritableDatabase().insertOrThrow(table, null, values);
        if (rowId == -1) return null;
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, rowId);
    }

    /**
     * Inserts all rows in one transaction and notifies once.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        String table = getQueryParams(uri, null, null).table;
        SQLiteDatabase db = mSqLiteOpenHelper.getWritableDatabase();
        int res = 0;
        db.beginTransaction();
        try {
            for (ContentValues v : values) {
                if (db.insert(table, null, v) != -1) {
                    res++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if (res != 0) notifyChange(uri);
        return res;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        QueryParams queryParams = getQueryParams(uri, selection, selectionArgs);
        if (hasDebug()) Log.d(TAG, "update uri=" + uri + " selection=" + queryParams.selection);
        int res = mSqLiteOpenHelper.getWritableDatabase().update(queryParams.table, values, queryParams.selection, selectionArgs);
        if (res != 0) notifyChange(uri);
        return res;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        QueryParams queryParams = getQueryParams(uri, selection, selectionArgs);
        if (hasDebug()) Log.d(TAG, "delete uri=" + uri + " selection=" + queryParams.selection);
        int res = mSqLiteOpenHelper.getWritableDatabase().delete(queryParams.table, queryParams.selection, selectionArgs);
        if (res != 0) notifyChange(uri);
        return res;
    }

    /**
     * Without a sort order the table's default order is used. The cursor is watched on the URI,
     * so a loader holding it reloads on the next write.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        QueryParams queryParams = getQueryParams(uri, selection, selectionArgs);
        if (sortOrder == null) sortOrder = queryParams.orderBy;
        if (hasDebug()) Log.d(TAG, "query uri=" + uri + " selection=" + queryParams.selection);
        Cursor res = mSqLiteOpenHelper.getReadableDatabase().query(queryParams.tablesWithJoins, projection,
                queryParams.selection, selectionArgs, null, null, sortOrder);
        res.setNotificationUri(getContext().getContentResolver(), uri);
        return res;
    }
}
