/*
 * Routes content URIs under one authority to four SQLite tables, each reachable as a whole table
 * or as one row by numeric id. getType reports a collection or single-row MIME type for each
 * route. getQueryParams turns a URI and the caller's selection into the table name, id column,
 * join string, default order and final selection for the base provider. The database comes from
 * the shared open-helper instance, and the insert, update, delete and query overrides forward
 * unchanged to the base class.
 */
package co.fendavio.provider;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import co.fendavio.provider.base.BaseContentProvider;
import co.fendavio.provider.base.BaseContentProvider.QueryParams;

public class PendingMessageProvider extends BaseContentProvider {

    private static final String TAG = PendingMessageProvider.class.getSimpleName();

    public static final String AUTHORITY = "co.fendavio.provider";
    public static final String CONTENT_URI_BASE = "content://" + AUTHORITY;

    /**
     * Even codes stand for a whole table and the next odd code for the same table with a trailing
     * id; both switches in getQueryParams rely on this pairing.
     */
    private static final int URI_TYPE_DRAFT_MESSAGE = 0;
    private static final int URI_TYPE_DRAFT_MESSAGE_ID = 1;
    private static final int URI_TYPE_MESSAGE = 2;
    private static final int URI_TYPE_MESSAGE_ID = 3;
    private static final int URI_TYPE_OST_MESSAGE = 4;
    private static final int URI_TYPE_OST_MESSAGE_ID = 5;
    private static final int URI_TYPE_THREAD_DETAILS = 6;
    private static final int URI_TYPE_THREAD_DETAILS_ID = 7;

    /**
     * With NO_MATCH as the root code, an unregistered URI matches -1. getType then returns null,
     * and getQueryParams throws.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        URI_MATCHER.addURI(AUTHORITY, "draft_message", URI_TYPE_DRAFT_MESSAGE);
        // The "#" wildcard matches only a numeric segment, so "draft_message/42" matches the id
        // route while "draft_message/abc" matches nothing.
        URI_MATCHER.addURI(AUTHORITY, "draft_message/#", URI_TYPE_DRAFT_MESSAGE_ID);
        URI_MATCHER.addURI(AUTHORITY, "message", URI_TYPE_MESSAGE);
        URI_MATCHER.addURI(AUTHORITY, "message/#", URI_TYPE_MESSAGE_ID);
        URI_MATCHER.addURI(AUTHORITY, "ost_message", URI_TYPE_OST_MESSAGE);
        URI_MATCHER.addURI(AUTHORITY, "ost_message/#", URI_TYPE_OST_MESSAGE_ID);
        URI_MATCHER.addURI(AUTHORITY, "thread_details", URI_TYPE_THREAD_DETAILS);
        URI_MATCHER.addURI(AUTHORITY, "thread_details/#", URI_TYPE_THREAD_DETAILS_ID);
    }

    @Override
    protected SQLiteOpenHelper createSqLiteOpenHelper() {
        // Uses the process-wide helper from getInstance, so this provider and any other caller of
        // getInstance share one database.
        return PendingMessageSQLiteOpenHelper.getInstance(getContext());
    }

    @Override
    protected boolean hasDebug() {
        return false;
    }

    @Override
    public String getType(Uri uri) {
        // Collection routes get a "dir" type and id routes get an "item" type, each with the table
        // name as subtype.
        switch (URI_MATCHER.match(uri)) {
            case URI_TYPE_DRAFT_MESSAGE: {
                return "vnd.android.cursor.dir/draft_message";
            }
            case URI_TYPE_DRAFT_MESSAGE_ID: {
                return "vnd.android.cursor.item/draft_message";
            }
            case URI_TYPE_MESSAGE: {
                return "vnd.android.cursor.dir/message";
            }
            case URI_TYPE_MESSAGE_ID: {
                return "vnd.android.cursor.item/message";
            }
            case URI_TYPE_OST_MESSAGE: {
                return "vnd.android.cursor.dir/ost_message";
            }
            case URI_TYPE_OST_MESSAGE_ID: {
                return "vnd.android.cursor.item/ost_message";
            }
            case URI_TYPE_THREAD_DETAILS: {
                return "vnd.android.cursor.dir/thread_details";
            }
            case URI_TYPE_THREAD_DETAILS_ID: {
                return "vnd.android.cursor.item/thread_details";
            }
            default: {
                return null;
            }
        }
    }

    /**
     * Each of these overrides adds nothing to the base class and only forwards its arguments.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return super.insert(uri, values);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        return super.bulkInsert(uri, values);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return super.update(uri, values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return super.delete(uri, selection, selectionArgs);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return super.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    protected QueryParams getQueryParams(Uri uri, String selection, String[] selectionArgs) {
        QueryParams queryParams = new QueryParams();
        String id = null;
        // Matched once and reused, so the table choice and the id extraction below always agree on
        // the route.
        int matchedId = URI_MATCHER.match(uri);
        // The collection and id forms of a table get identical settings here; they differ only in
        // the selection built further down.
        switch (matchedId) {
            case URI_TYPE_DRAFT_MESSAGE:
            case URI_TYPE_DRAFT_MESSAGE_ID: {
                queryParams.table = "draft_message";
                queryParams.idColumn = "_id";
                queryParams.tablesWithJoins = "draft_message";
                queryParams.orderBy = "draft_message._id";
                break;
            }
            case URI_TYPE_MESSAGE:
            case URI_TYPE_MESSAGE_ID: {
                queryParams.table = "message";
                queryParams.idColumn = "_id";
                queryParams.tablesWithJoins = "message";
                queryParams.orderBy = "message._id";
                break;
            }
            case URI_TYPE_OST_MESSAGE:
            case URI_TYPE_OST_MESSAGE_ID: {
                queryParams.table = "ost_message";
                queryParams.idColumn = "_id";
                queryParams.tablesWithJoins = "ost_message";
                queryParams.orderBy = "ost_message._id";
                break;
            }
            case URI_TYPE_THREAD_DETAILS:
            case URI_TYPE_THREAD_DETAILS_ID: {
                queryParams.table = "thread_details";
                queryParams.idColumn = "_id";
                queryParams.tablesWithJoins = "thread_details";
                queryParams.orderBy = "thread_details._id";
                break;
            }
            default: {
                // Unlike getType, an unknown URI is an error here rather than a null result.
                throw new IllegalArgumentException("The uri '" + uri + "' is not supported by this ContentProvider");
            }
        }

        // Only the four id routes set id; for collection routes it stays null.
        switch (matchedId) {
            case URI_TYPE_DRAFT_MESSAGE_ID:
            case URI_TYPE_MESSAGE_ID:
            case URI_TYPE_OST_MESSAGE_ID:
            case URI_TYPE_THREAD_DETAILS_ID: {
                id = uri.getLastPathSegment();
            }
        }
        if (id != null) {
            // The id is inlined as a literal, and the matcher's "#" keeps it numeric, so the
            // caller's selectionArgs still line up with their own "?" placeholders. For
            // "message/7" with selection "is_sent=0 or is_curfew=1", the result is "message._id=7
            // and (is_sent=0 or is_curfew=1)". The parentheses stop the caller's "or" from
            // widening the match past row 7.
            if (selection != null) {
                queryParams.selection = queryParams.table + "." + queryParams.idColumn + "=" + id + " and (" + selection + ")";
            } else {
                queryParams.selection = queryParams.table + "." + queryParams.idColumn + "=" + id;
            }
        } else {
            // Collection routes pass the caller's selection through unchanged, including null for
            // all rows.
            queryParams.selection = selection;
        }
        return queryParams;
    }
}
