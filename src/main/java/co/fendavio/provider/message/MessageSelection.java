package co.fendavio.provider.message;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import co.fendavio.provider.base.AbstractSelection;

/**
 * Selection over the message table. Each filter and ordering method changes this same object and
 * returns it, so calls can be chained.
 */
public class MessageSelection extends AbstractSelection<MessageSelection> {
    @Override
    protected Uri baseUri() {
        return MessageColumns.CONTENT_URI;
    }

    /**
     * Query the given content resolver using this selection.
     *
     * @param contentResolver The content resolver to query.
     * @param projection A String[] of column names to project ("select"). Passing null will project all columns.
     * @param sortOrder How to order the rows, formatted according to the SQL ORDER BY clause (excluding the ORDER BY itself). Passing null will use the default sort order, which may be unordered.
     * @return A {@link co.fendavio.provider.message.MessageCursor} object, which is positioned before the first entry, or null.
     */
    public MessageCursor query(ContentResolver contentResolver, String[] projection, String sortOrder) {
        // sortOrder is passed as given and order() is not used here. Orderings added with the
        // orderBy methods therefore do not apply, and the shorter ContentResolver overloads sort
        // with null.
        Cursor cursor = contentResolver.query(uri(), projection, sel(), args(), sortOrder);
        // ContentResolver.query can return null, so null is passed back rather than wrapped, and
        // callers must check for it.
        if (cursor == null) {
            return null;
        } else {
            return new MessageCursor(cursor);
        }
    }

    /**
     * Query the given content resolver using this selection.
     *
     * @param contentResolver The content resolver to query.
     * @param projection A String[] of column names to project ("select"). Passing null will project all columns.
     * @return A {@link co.fendavio.provider.message.MessageCursor} object, which is positioned before the first entry, or null.
     */
    public MessageCursor query(ContentResolver contentResolver, String[] projection) {
        return query(contentResolver, projection, null);
    }

    /**
     * Query the given content resolver using this selection.
     *
     * @param contentResolver The content resolver to query.
     * @return A {@link co.fendavio.provider.message.MessageCursor} object, which is positioned before the first entry, or null.
     */
    public MessageCursor query(ContentResolver contentResolver) {
        return query(contentResolver, null);
    }

    /**
     * Query the given content resolver using this selection.
     *
     * @param context The context to use when acquiring a {@link android.content.ContentResolver}.
     * @param projection A String[] of column names to project ("select"). Passing null will project all columns.
     * @return A {@link co.fendavio.provider.message.MessageCursor} object, which is positioned before the first entry, or null.
     */
    public MessageCursor query(Context context, String[] projection) {
        // Unlike the ContentResolver overloads, this one sorts by order(), so orderBy calls made
        // on this selection take effect.
        Cursor cursor = context.getContentResolver().query(uri(), projection, sel(), args(), order());
        if (cursor == null) {
            return null;
        } else {
            return new MessageCursor(cursor);
        }
    }

    /**
     * Query the given content resolver using this selection.
     *
     * @param context The context to use when acquiring a {@link android.content.ContentResolver}.
     * @return A {@link co.fendavio.provider.message.MessageCursor} object, which is positioned before the first entry, or null.
     */
    public MessageCursor query(Context context) {
        return query(context, null);
    }


    /**
     * Primitive ids are boxed by toObjectArray before being added. For example, stitch_id(3, 7)
     * passes the values 3 and 7 for this column.
     */
    public MessageSelection stitch_id(long... value) {
        addEquals("message.stitch_id", toObjectArray(value));
        return this;
    }

    /**
     * The id column is written with its table prefix, as message._id. The other columns, apart
     * from stitch_id, are unqualified.
     */
    public MessageSelection id(long... value) {
        addEquals("message._id", toObjectArray(value));
        return this;
    }

    public MessageSelection idNot(long... value) {
        addNotEquals("message._id", toObjectArray(value));
        return this;
    }

    /**
     * desc true sorts descending, false ascending.
     */
    public MessageSelection orderById(boolean desc) {
        orderBy("message._id", desc);
        return this;
    }

    /**
     * Sorts ascending by _id, the same as orderById(false).
     */
    public MessageSelection orderById() {
        return orderById(false);
    }

    /**
     * Takes boxed Long values, so an element may be null. The long... filters such as
     * createTimestamp cannot carry null because they go through toObjectArray.
     */
    public MessageSelection sendTimestamp(Long... value) {
        addEquals("send_timestamp", value);
        return this;
    }

    public MessageSelection sendTimestampNot(Long... value) {
        addNotEquals("send_timestamp", value);
        return this;
    }

    /**
     * Range filters take one primitive value, so they never receive null. Gt excludes the value
     * itself; GtEq includes it.
     */
    public MessageSelection sendTimestampGt(long value) {
        addGreaterThan("send_timestamp", value);
        return this;
    }

    public MessageSelection sendTimestampGtEq(long value) {
        addGreaterThanOrEquals("send_timestamp", value);
        return this;
    }

    public MessageSelection sendTimestampLt(long value) {
        addLessThan("send_timestamp", value);
        return this;
    }

    public MessageSelection sendTimestampLtEq(long value) {
        addLessThanOrEquals("send_timestamp", value);
        return this;
    }

    public MessageSelection orderBySendTimestamp(boolean desc) {
        orderBy("send_timestamp", desc);
        return this;
    }

    /**
     * Same as orderBySendTimestamp(false).
     */
    public MessageSelection orderBySendTimestamp() {
        orderBy("send_timestamp", false);
        return this;
    }

    /**
     * Same boxing as id: threadId(5) passes the single value 5.
     */
    public MessageSelection threadId(long... value) {
        addEquals("thread_id", toObjectArray(value));
        return this;
    }

    public MessageSelection threadIdNot(long... value) {
        addNotEquals("thread_id", toObjectArray(value));
        return this;
    }

    public MessageSelection threadIdGt(long value) {
        addGreaterThan("thread_id", value);
        return this;
    }

    public MessageSelection threadIdGtEq(long value) {
        addGreaterThanOrEquals("thread_id", value);
        return this;
    }

    public MessageSelection threadIdLt(long value) {
        addLessThan("thread_id", value);
        return this;
    }

    public MessageSelection threadIdLtEq(long value) {
        addLessThanOrEquals("thread_id", value);
        return this;
    }

    public MessageSelection orderByThreadId(boolean desc) {
        orderBy("thread_id", desc);
        return this;
    }

    public MessageSelection orderByThreadId() {
        orderBy("thread_id", false);
        return this;
    }

    public MessageSelection recipients(String... value) {
        addEquals("recipients", value);
        return this;
    }

    public MessageSelection recipientsNot(String... value) {
        addNotEquals("recipients", value);
        return this;
    }

    /**
     * Each value given here is passed on to addLike unchanged.
     */
    public MessageSelection recipientsLike(String... value) {
        addLike("recipients", value);
        return this;
    }

    public MessageSelection recipientsContains(String... value) {
        addContains("recipients", value);
        return this;
    }

    public MessageSelection recipientsStartsWith(String... value) {
        addStartsWith("recipients", value);
        return this;
    }

    public MessageSelection recipientsEndsWith(String... value) {
        addEndsWith("recipients", value);
        return this;
    }

    public MessageSelection orderByRecipients(boolean desc) {
        orderBy("recipients", desc);
        return this;
    }

    public MessageSelection orderByRecipients() {
        orderBy("recipients", false);
        return this;
    }

    public MessageSelection messageBody(String... value) {
        addEquals("message_body", value);
        return this;
    }

    public MessageSelection messageBodyNot(String... value) {
        addNotEquals("message_body", value);
        return this;
    }

    public MessageSelection messageBodyLike(String... value) {
        addLike("message_body", value);
        return this;
    }

    public MessageSelection messageBodyContains(String... value) {
        addContains("message_body", value);
        return this;
    }

    public MessageSelection messageBodyStartsWith(String... value) {
        addStartsWith("message_body", value);
        return this;
    }

    public MessageSelection messageBodyEndsWith(String... value) {
        addEndsWith("message_body", value);
        return this;
    }

    public MessageSelection orderByMessageBody(boolean desc) {
        orderBy("message_body", desc);
        return this;
    }

    public MessageSelection orderByMessageBody() {
        orderBy("message_body", false);
        return this;
    }

    /**
     * Takes PendingMessageType constants themselves, not a stored form. Any conversion for the
     * message_type column happens in addEquals.
     */
    public MessageSelection messageType(PendingMessageType... value) {
        addEquals("message_type", value);
        return this;
    }

    public MessageSelection messageTypeNot(PendingMessageType... value) {
        addNotEquals("message_type", value);
        return this;
    }


    public MessageSelection orderByMessageType(boolean desc) {
        orderBy("message_type", desc);
        return this;
    }

    public MessageSelection orderByMessageType() {
        orderBy("message_type", false);
        return this;
    }

    /**
     * A single flag is turned into a one-element array, so isSent(true) adds exactly one value.
     */
    public MessageSelection isSent(boolean value) {
        addEquals("is_sent", toObjectArray(value));
        return this;
    }


    public MessageSelection orderByIsSent(boolean desc) {
        orderBy("is_sent", desc);
        return this;
    }

    public MessageSelection orderByIsSent() {
        orderBy("is_sent", false);
        return this;
    }

    /**
     * Primitive long values, so this filter cannot be used to match null timestamps.
     */
    public MessageSelection createTimestamp(long... value) {
        addEquals("create_timestamp", toObjectArray(value));
        return this;
    }

    public MessageSelection createTimestampNot(long... value) {
        addNotEquals("create_timestamp", toObjectArray(value));
        return this;
    }

    public MessageSelection createTimestampGt(long value) {
        addGreaterThan("create_timestamp", value);
        return this;
    }

    public MessageSelection createTimestampGtEq(long value) {
        addGreaterThanOrEquals("create_timestamp", value);
        return this;
    }

    public MessageSelection createTimestampLt(long value) {
        addLessThan("create_timestamp", value);
        return this;
    }

    public MessageSelection createTimestampLtEq(long value) {
        addLessThanOrEquals("create_timestamp", value);
        return this;
    }

    public MessageSelection orderByCreateTimestamp(boolean desc) {
        orderBy("create_timestamp", desc);
        return this;
    }

    public MessageSelection orderByCreateTimestamp() {
        orderBy("create_timestamp", false);
        return this;
    }

    public MessageSelection updateTimestamp(long... value) {
        addEquals("update_timestamp", toObjectArray(value));
        return this;
    }

    public MessageSelection updateTimestampNot(long... value) {
        addNotEquals("update_timestamp", toObjectArray(value));
        return this;
    }

    public MessageSelection updateTimestampGt(long value) {
        addGreaterThan("update_timestamp", value);
        return this;
    }

    public MessageSelection updateTimestampGtEq(long value) {
        addGreaterThanOrEquals("update_timestamp", value);
        return this;
    }

    public MessageSelection updateTimestampLt(long value) {
        addLessThan("update_timestamp", value);
        return this;
    }

    public MessageSelection updateTimestampLtEq(long value) {
        addLessThanOrEquals("update_timestamp", value);
        return this;
    }

    public MessageSelection orderByUpdateTimestamp(boolean desc) {
        orderBy("update_timestamp", desc);
        return this;
    }

    public MessageSelection orderByUpdateTimestamp() {
        orderBy("update_timestamp", false);
        return this;
    }

    /**
     * Takes one flag only; there is no Not variant for this column.
     */
    public MessageSelection isCurfew(boolean value) {
        addEquals("is_curfew", toObjectArray(value));
        return this;
    }


    public MessageSelection orderByIsCurfew(boolean desc) {
        orderBy("is_curfew", desc);
        return this;
    }

    public MessageSelection orderByIsCurfew() {
        orderBy("is_curfew", false);
        return this;
    }
}
