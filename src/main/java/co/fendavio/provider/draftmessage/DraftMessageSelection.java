package co.fendavio.provider.draftmessage;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import co.fendavio.provider.base.AbstractSelection;

/**
 * Fluent filters and ordering over draft_message. Each call adds a condition or sort key and
 * returns this, so one instance can be chained and then passed to query or to
 * DraftMessageContentValues.update.
 */
public class DraftMessageSelection extends AbstractSelection<DraftMessageSelection> {
    @Override
    protected Uri baseUri() {
        return DraftMessageColumns.CONTENT_URI;
    }

    /**
     * Query the given content resolver using this selection.
     *
     * @param contentResolver The content resolver to query.
     * @param projection The projection of the query. Passing null will return all columns, which is discouraged to prevent unnecessary queries.
     * @return A DraftMessageCursor object, which is positioned before the first entry, or null
     */
    public DraftMessageCursor query(ContentResolver contentResolver, String[] projection) {
        // The resolver returns null when no provider can be reached for the URI. That null is
        // passed back unwrapped, so callers must check for it.
        Cursor res = contentResolver.query(uri(), projection, sel(), args(), order());
        return res != null ? new DraftMessageCursor(res) : null;
    }

    /**
     * Query the given content resolver using this selection.
     *
     * @param contentResolver The content resolver to query.
     * @return A DraftMessageCursor object, which is positioned before the first entry, or null
     */
    public DraftMessageCursor query(ContentResolver contentResolver) {
        // A null projection requests every column. DraftMessageColumns.hasColumns treats null the
        // same way.
        return query(contentResolver, null);
    }

    /**
     * Query the given context's content resolver using this selection.
     *
     * @param context The context to query, using the context's content resolver.
     * @param projection The projection of the query. Passing null will return all columns, which is discouraged to prevent unnecessary queries.
     * @return A DraftMessageCursor object, which is positioned before the first entry, or null
     */
    public DraftMessageCursor query(Context context, String[] projection) {
        // Same as the resolver overload, using the context's resolver.
        Cursor res = context.getContentResolver().query(uri(), projection, sel(), args(), order());
        return res != null ? new DraftMessageCursor(res) : null;
    }

    /**
     * Query the given context's content resolver using this selection.
     *
     * @param context The context to query, using the context's content resolver.
     * @return A DraftMessageCursor object, which is positioned before the first entry, or null
     */
    public DraftMessageCursor query(Context context) {
        return query(context, null);
    }

    /**
     * _id is table-qualified here and in orderById, unlike the other columns. This keeps it
     * unambiguous if the query joins a table with its own _id.
     */
    public DraftMessageSelection id(long... value) {
        // long varargs go through toObjectArray before reaching the shared base helper. String
        // filters pass their arrays straight through.
        addEquals(DraftMessageColumns.TABLE_NAME + "." + DraftMessageColumns._ID, toObjectArray(value));
        return this;
    }

    public DraftMessageSelection idNot(long... value) {
        addNotEquals(DraftMessageColumns.TABLE_NAME + "." + DraftMessageColumns._ID, toObjectArray(value));
        return this;
    }

    public DraftMessageSelection orderById(boolean desc) {
        orderBy(DraftMessageColumns.TABLE_NAME + "." + DraftMessageColumns._ID, desc);
        return this;
    }

    /**
     * The no-argument order methods sort ascending, the same as passing desc false.
     */
    public DraftMessageSelection orderById() {
        return orderById(false);
    }

    public DraftMessageSelection threadId(long... value) {
        addEquals(DraftMessageColumns.THREAD_ID, toObjectArray(value));
        return this;
    }

    public DraftMessageSelection threadIdNot(long... value) {
        addNotEquals(DraftMessageColumns.THREAD_ID, toObjectArray(value));
        return this;
    }

    /**
     * Comparison filters take one value each, while equality and inequality filters take varargs.
     */
    public DraftMessageSelection threadIdGt(long value) {
        addGreaterThan(DraftMessageColumns.THREAD_ID, value);
        return this;
    }

    public DraftMessageSelection threadIdGtEq(long value) {
        addGreaterThanOrEquals(DraftMessageColumns.THREAD_ID, value);
        return this;
    }

    public DraftMessageSelection threadIdLt(long value) {
        addLessThan(DraftMessageColumns.THREAD_ID, value);
        return this;
    }

    public DraftMessageSelection threadIdLtEq(long value) {
        addLessThanOrEquals(DraftMessageColumns.THREAD_ID, value);
        return this;
    }

    public DraftMessageSelection orderByThreadId(boolean desc) {
        orderBy(DraftMessageColumns.THREAD_ID, desc);
        return this;
    }

    public DraftMessageSelection orderByThreadId() {
        orderBy(DraftMessageColumns.THREAD_ID, false);
        return this;
    }

    public DraftMessageSelection messageBody(String... value) {
        addEquals(DraftMessageColumns.MESSAGE_BODY, value);
        return this;
    }

    public DraftMessageSelection messageBodyNot(String... value) {
        addNotEquals(DraftMessageColumns.MESSAGE_BODY, value);
        return this;
    }

    public DraftMessageSelection messageBodyLike(String... value) {
        addLike(DraftMessageColumns.MESSAGE_BODY, value);
        return this;
    }

    public DraftMessageSelection messageBodyContains(String... value) {
        addContains(DraftMessageColumns.MESSAGE_BODY, value);
        return this;
    }

    public DraftMessageSelection messageBodyStartsWith(String... value) {
        addStartsWith(DraftMessageColumns.MESSAGE_BODY, value);
        return this;
    }

    public DraftMessageSelection messageBodyEndsWith(String... value) {
        addEndsWith(DraftMessageColumns.MESSAGE_BODY, value);
        return this;
    }

    public DraftMessageSelection orderByMessageBody(boolean desc) {
        orderBy(DraftMessageColumns.MESSAGE_BODY, desc);
        return this;
    }

    public DraftMessageSelection orderByMessageBody() {
        orderBy(DraftMessageColumns.MESSAGE_BODY, false);
        return this;
    }

    public DraftMessageSelection messageAttachmentUri(String... value) {
        addEquals(DraftMessageColumns.ATTACHMENT_URI, value);
        return this;
    }

    public DraftMessageSelection messageAttachmentUriNot(String... value) {
        addNotEquals(DraftMessageColumns.ATTACHMENT_URI, value);
        return this;
    }

    /**
     * create_timestamp filters follow the thread_id set: equality and inequality on varargs,
     * ranges on single longs, plus ordering.
     */
    public DraftMessageSelection createTimestamp(long... value) {
        addEquals(DraftMessageColumns.CREATE_TIMESTAMP, toObjectArray(value));
        return this;
    }

    public DraftMessageSelection createTimestampNot(long... value) {
        addNotEquals(DraftMessageColumns.CREATE_TIMESTAMP, toObjectArray(value));
        return this;
    }

    public DraftMessageSelection createTimestampGt(long value) {
        addGreaterThan(DraftMessageColumns.CREATE_TIMESTAMP, value);
        return this;
    }

    public DraftMessageSelection createTimestampGtEq(long value) {
        addGreaterThanOrEquals(DraftMessageColumns.CREATE_TIMESTAMP, value);
        return this;
    }

    public DraftMessageSelection createTimestampLt(long value) {
        addLessThan(DraftMessageColumns.CREATE_TIMESTAMP, value);
        return this;
    }

    public DraftMessageSelection createTimestampLtEq(long value) {
        addLessThanOrEquals(DraftMessageColumns.CREATE_TIMESTAMP, value);
        return this;
    }

    public DraftMessageSelection orderByCreateTimestamp(boolean desc) {
        orderBy(DraftMessageColumns.CREATE_TIMESTAMP, desc);
        return this;
    }

    public DraftMessageSelection orderByCreateTimestamp() {
        orderBy(DraftMessageColumns.CREATE_TIMESTAMP, false);
        return this;
    }

    /**
     * Same filter set as create_timestamp, applied to update_timestamp.
     */
    public DraftMessageSelection updateTimestamp(long... value) {
        addEquals(DraftMessageColumns.UPDATE_TIMESTAMP, toObjectArray(value));
        return this;
    }

    public DraftMessageSelection updateTimestampNot(long... value) {
        addNotEquals(DraftMessageColumns.UPDATE_TIMESTAMP, toObjectArray(value));
        return this;
    }

    public DraftMessageSelection updateTimestampGt(long value) {
        addGreaterThan(DraftMessageColumns.UPDATE_TIMESTAMP, value);
        return this;
    }

    public DraftMessageSelection updateTimestampGtEq(long value) {
        addGreaterThanOrEquals(DraftMessageColumns.UPDATE_TIMESTAMP, value);
        return this;
    }

    public DraftMessageSelection updateTimestampLt(long value) {
        addLessThan(DraftMessageColumns.UPDATE_TIMESTAMP, value);
        return this;
    }

    public DraftMessageSelection updateTimestampLtEq(long value) {
        addLessThanOrEquals(DraftMessageColumns.UPDATE_TIMESTAMP, value);
        return this;
    }

    public DraftMessageSelection orderByUpdateTimestamp(boolean desc) {
        orderBy(DraftMessageColumns.UPDATE_TIMESTAMP, desc);
        return this;
    }

    public DraftMessageSelection orderByUpdateTimestamp() {
        orderBy(DraftMessageColumns.UPDATE_TIMESTAMP, false);
        return this;
    }
}
