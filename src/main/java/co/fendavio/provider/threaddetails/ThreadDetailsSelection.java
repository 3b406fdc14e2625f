/*
 * Builds the filter and sort order for queries on the thread_details content URI through chained
 * calls that each return this. Each call hands a column name and values to the add* and orderBy
 * helpers inherited from AbstractSelection. The query methods pass the accumulated sel(), args()
 * and order() to a ContentResolver and wrap the resulting Cursor in a ThreadDetailsCursor. The
 * same sel() and args() are read by ThreadDetailsContentValues.update, so one selection object can
 * drive both reads and updates.
 */
package co.fendavio.provider.threaddetails;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import co.fendavio.provider.base.AbstractSelection;

public class ThreadDetailsSelection extends AbstractSelection<ThreadDetailsSelection> {
    @Override
    protected Uri baseUri() {
        return ThreadDetailsColumns.CONTENT_URI;
    }

    /**
     * Query the given content resolver using this selection.
     *
     * @param contentResolver The content resolver to query.
     * @param projection A list of which columns to return. Passing null will return all columns, which is inefficient.
     * @return A {@code ThreadDetailsCursor} object, which is positioned before the first entry, or null.
     */
    public ThreadDetailsCursor query(ContentResolver contentResolver, String[] projection) {
        // The provider may return null instead of a cursor; that null is passed back to the caller
        // rather than wrapped, so callers must check for it.
        Cursor cursor = contentResolver.query(uri(), projection, sel(), args(), order());
        if (cursor == null) return null;
        return new ThreadDetailsCursor(cursor);
    }


    /**
     * Equivalent of calling {@code query(contentResolver, null)}.
     */
    public ThreadDetailsCursor query(ContentResolver contentResolver) {
        // A null projection asks the provider for every column.
        return query(contentResolver, null);
    }


    /**
     * Query the given content resolver using this selection.
     *
     * @param context The context to use for the query.
     * @param projection A list of which columns to return. Passing null will return all columns, which is inefficient.
     * @return A {@code ThreadDetailsCursor} object, which is positioned before the first entry, or null.
     */
    public ThreadDetailsCursor query(Context context, String[] projection) {
        // Same as the resolver overload, but takes the resolver from the given context.
        Cursor cursor = context.getContentResolver().query(uri(), projection, sel(), args(), order());
        if (cursor == null) return null;
        return new ThreadDetailsCursor(cursor);
    }


    /**
     * Equivalent of calling {@code query(context, null)}.
     */
    public ThreadDetailsCursor query(Context context) {
        return query(context, null);
    }



    /**
     * Only the _id filters qualify the column with the table name, producing "thread_details._id".
     * The primitive long varargs are boxed through toObjectArray before being handed to addEquals.
     */
    public ThreadDetailsSelection id(long... value) {
        addEquals(ThreadDetailsColumns.TABLE_NAME + "." + ThreadDetailsColumns._ID, toObjectArray(value));
        return this;
    }

    /**
     * Excludes rows whose qualified _id is any of the given values, boxed the same way as in id.
     */
    public ThreadDetailsSelection idNot(long... value) {
        addNotEquals(ThreadDetailsColumns.TABLE_NAME + "." + ThreadDetailsColumns._ID, toObjectArray(value));
        return this;
    }


    /**
     * Passing true sorts descending. The no-argument overload below passes false.
     */
    public ThreadDetailsSelection orderById(boolean desc) {
        orderBy(ThreadDetailsColumns.TABLE_NAME + "." + ThreadDetailsColumns._ID, desc);
        return this;
    }

    public ThreadDetailsSelection orderById() {
        return orderById(false);
    }

    /**
     * Unlike _id, thread_id is used unqualified. The long varargs are boxed with toObjectArray, so
     * threadId(3, 8) passes two boxed values to addEquals.
     */
    public ThreadDetailsSelection threadId(long... value) {
        addEquals(ThreadDetailsColumns.THREAD_ID, toObjectArray(value));
        return this;
    }

    public ThreadDetailsSelection threadIdNot(long... value) {
        addNotEquals(ThreadDetailsColumns.THREAD_ID, toObjectArray(value));
        return this;
    }

    /**
     * Range filters take a single primitive long rather than varargs, so each bound needs its own
     * call, such as threadIdGt(10).threadIdLt(20).
     */
    public ThreadDetailsSelection threadIdGt(long value) {
        addGreaterThan(ThreadDetailsColumns.THREAD_ID, value);
        return this;
    }

    public ThreadDetailsSelection threadIdGtEq(long value) {
        addGreaterThanOrEquals(ThreadDetailsColumns.THREAD_ID, value);
        return this;
    }

    public ThreadDetailsSelection threadIdLt(long value) {
        addLessThan(ThreadDetailsColumns.THREAD_ID, value);
        return this;
    }

    public ThreadDetailsSelection threadIdLtEq(long value) {
        addLessThanOrEquals(ThreadDetailsColumns.THREAD_ID, value);
        return this;
    }

    public ThreadDetailsSelection orderByThreadId(boolean desc) {
        orderBy(ThreadDetailsColumns.THREAD_ID, desc);
        return this;
    }

    /**
     * Calls orderBy directly with false, which matches orderByThreadId(false).
     */
    public ThreadDetailsSelection orderByThreadId() {
        orderBy(ThreadDetailsColumns.THREAD_ID, false);
        return this;
    }

    /**
     * String varargs are already objects, so they go straight to addEquals without conversion.
     */
    public ThreadDetailsSelection recipientIds(String... value) {
        addEquals(ThreadDetailsColumns.RECIPIENT_IDS, value);
        return this;
    }

    public ThreadDetailsSelection recipientIdsNot(String... value) {
        addNotEquals(ThreadDetailsColumns.RECIPIENT_IDS, value);
        return this;
    }

    /**
     * Four pattern-style filters exist only for recipient_ids, the one text column. Each passes
     * its raw strings to the matching inherited helper, which decides how the pattern is formed.
     */
    public ThreadDetailsSelection recipientIdsLike(String... value) {
        addLike(ThreadDetailsColumns.RECIPIENT_IDS, value);
        return this;
    }

    public ThreadDetailsSelection recipientIdsContains(String... value) {
        addContains(ThreadDetailsColumns.RECIPIENT_IDS, value);
        return this;
    }

    public ThreadDetailsSelection recipientIdsStartsWith(String... value) {
        addStartsWith(ThreadDetailsColumns.RECIPIENT_IDS, value);
        return this;
    }

    public ThreadDetailsSelection recipientIdsEndsWith(String... value) {
        addEndsWith(ThreadDetailsColumns.RECIPIENT_IDS, value);
        return this;
    }

    public ThreadDetailsSelection orderByRecipientIds(boolean desc) {
        orderBy(ThreadDetailsColumns.RECIPIENT_IDS, desc);
        return this;
    }

    public ThreadDetailsSelection orderByRecipientIds() {
        orderBy(ThreadDetailsColumns.RECIPIENT_IDS, false);
        return this;
    }

    /**
     * Takes boxed Long varargs, matching the column's nullable Long type, and passes them through
     * without toObjectArray.
     */
    public ThreadDetailsSelection mutedTime(Long... value) {
        addEquals(ThreadDetailsColumns.MUTED_TIME, value);
        return this;
    }

    public ThreadDetailsSelection mutedTimeNot(Long... value) {
        addNotEquals(ThreadDetailsColumns.MUTED_TIME, value);
        return this;
    }

    /**
     * The comparison filters on muted_time take a primitive long, so a null bound cannot be
     * expressed through them.
     */
    public ThreadDetailsSelection mutedTimeGt(long value) {
        addGreaterThan(ThreadDetailsColumns.MUTED_TIME, value);
        return this;
    }

    public ThreadDetailsSelection mutedTimeGtEq(long value) {
        addGreaterThanOrEquals(ThreadDetailsColumns.MUTED_TIME, value);
        return this;
    }

    public ThreadDetailsSelection mutedTimeLt(long value) {
        addLessThan(ThreadDetailsColumns.MUTED_TIME, value);
        return this;
    }

    public ThreadDetailsSelection mutedTimeLtEq(long value) {
        addLessThanOrEquals(ThreadDetailsColumns.MUTED_TIME, value);
        return this;
    }

    /**
     * Sorts on the unqualified muted_time column; true means descending.
     */
    public ThreadDetailsSelection orderByMutedTime(boolean desc) {
        orderBy(ThreadDetailsColumns.MUTED_TIME, desc);
        return this;
    }

    public ThreadDetailsSelection orderByMutedTime() {
        orderBy(ThreadDetailsColumns.MUTED_TIME, false);
        return this;
    }

}
