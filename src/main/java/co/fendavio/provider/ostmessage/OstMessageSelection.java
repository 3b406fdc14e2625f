package co.fendavio.provider.ostmessage;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import co.fendavio.provider.base.AbstractSelection;

/**
 * Selection for the {@code ost_message} table.
 */
public class OstMessageSelection extends AbstractSelection<OstMessageSelection> {
    @Override
    protected Uri baseUri() {
        return OstMessageColumns.CONTENT_URI;
    }

    /**
     * Query the given content resolver using this selection.
     *
     * @param contentResolver The content resolver to query.
     * @param projection A String[] of column names to project ("select"). Passing null will project all columns.
     * @return A {@link OstMessageCursor} object, which is positioned before the first entry, or null.
     */
    public OstMessageCursor query(ContentResolver contentResolver, String[] projection) {
        // Every query overload in this class sorts by order(), so orderBy calls on this selection
        // always apply.
        Cursor cursor = contentResolver.query(uri(), projection, sel(), args(), order());
        // ContentResolver.query can return null; that null is returned unwrapped.
        if (cursor == null) {
            return null;
        } else {
            return new OstMessageCursor(cursor);
        }
    }

    /**
     * Query the given content resolver using this selection.
     *
     * @param contentResolver The content resolver to query.
     * @return A {@link OstMessageCursor} object, which is positioned before the first entry, or null.
     */
    public OstMessageCursor query(ContentResolver contentResolver) {
        // Projects all columns, with sorting still taken from order().
        return query(contentResolver, null);
    }

    /**
     * Query the given content resolver using this selection.
     *
     * @param context The context to use when acquiring a {@link android.content.ContentResolver}.
     * @param projection A String[] of column names to project ("select"). Passing null will project all columns.
     * @return A {@link OstMessageCursor} object, which is positioned before the first entry, or null.
     */
    public OstMessageCursor query(Context context, String[] projection) {
        // Uses the context's resolver; otherwise the same as the ContentResolver overload.
        Cursor cursor = context.getContentResolver().query(uri(), projection, sel(), args(), order());
        if (cursor == null) {
            return null;
        } else {
            return new OstMessageCursor(cursor);
        }
    }

    /**
     * Query the given content resolver using this selection.
     *
     * @param context The context to use when acquiring a {@link android.content.ContentResolver}.
     * @return A {@link OstMessageCursor} object, which is positioned before the first entry, or null.
     */
    public OstMessageCursor query(Context context) {
        return query(context, null);
    }


    /**
     * Ids are boxed by toObjectArray. For example, id(1, 2) passes two values for ost_message._id.
     */
    public OstMessageSelection id(long... value) {
        addEquals("ost_message._id", toObjectArray(value));
        return this;
    }

    /**
     * Excludes each given id.
     */
    public OstMessageSelection idNot(long... value) {
        addNotEquals("ost_message._id", toObjectArray(value));
        return this;
    }

    /**
     * Sorts by the table-qualified id; desc true sorts descending.
     */
    public OstMessageSelection orderById(boolean desc) {
        orderBy("ost_message._id", desc);
        return this;
    }

    public OstMessageSelection orderById() {
        return orderById(false);
    }

    /**
     * Boxed Long elements, so null may be passed here, unlike the range filters below.
     */
    public OstMessageSelection timestamp(Long... value) {
        addEquals("timestamp", value);
        return this;
    }

    public OstMessageSelection timestampNot(Long... value) {
        addNotEquals("timestamp", value);
        return this;
    }

    /**
     * Strictly greater than value. timestampGtEq includes value itself.
     */
    public OstMessageSelection timestampGt(long value) {
        addGreaterThan("timestamp", value);
        return this;
    }

    public OstMessageSelection timestampGtEq(long value) {
        addGreaterThanOrEquals("timestamp", value);
        return this;
    }

    public OstMessageSelection timestampLt(long value) {
        addLessThan("timestamp", value);
        return this;
    }

    public OstMessageSelection timestampLtEq(long value) {
        addLessThanOrEquals("timestamp", value);
        return this;
    }

    public OstMessageSelection orderByTimestamp(boolean desc) {
        orderBy("timestamp", desc);
        return this;
    }

    public OstMessageSelection orderByTimestamp() {
        orderBy("timestamp", false);
        return this;
    }

    /**
     * Each given string is passed to addEquals as a separate value.
     */
    public OstMessageSelection text(String... value) {
        addEquals("text", value);
        return this;
    }

    public OstMessageSelection textNot(String... value) {
        addNotEquals("text", value);
        return this;
    }

    /**
     * Values are passed to addLike unchanged.
     */
    public OstMessageSelection textLike(String... value) {
        addLike("text", value);
        return this;
    }

    public OstMessageSelection textContains(String... value) {
        addContains("text", value);
        return this;
    }

    public OstMessageSelection textStartsWith(String... value) {
        addStartsWith("text", value);
        return this;
    }

    public OstMessageSelection textEndsWith(String... value) {
        addEndsWith("text", value);
        return this;
    }

    public OstMessageSelection orderByText(boolean desc) {
        orderBy("text", desc);
        return this;
    }

    public OstMessageSelection orderByText() {
        orderBy("text", false);
        return this;
    }

    public OstMessageSelection attachmentUri(String... value) {
        addEquals("attachment_uri", value);
        return this;
    }

    public OstMessageSelection attachmentUriNot(String... value) {
        addNotEquals("attachment_uri", value);
        return this;
    }

    public OstMessageSelection attachmentUriLike(String... value) {
        addLike("attachment_uri", value);
        return this;
    }

    public OstMessageSelection attachmentUriContains(String... value) {
        addContains("attachment_uri", value);
        return this;
    }

    public OstMessageSelection attachmentUriStartsWith(String... value) {
        addStartsWith("attachment_uri", value);
        return this;
    }

    public OstMessageSelection attachmentUriEndsWith(String... value) {
        addEndsWith("attachment_uri", value);
        return this;
    }

    public OstMessageSelection orderByAttachmentUri(boolean desc) {
        orderBy("attachment_uri", desc);
        return this;
    }

    public OstMessageSelection orderByAttachmentUri() {
        orderBy("attachment_uri", false);
        return this;
    }

    public OstMessageSelection contentMimetype(String... value) {
        addEquals("content_mimetype", value);
        return this;
    }

    public OstMessageSelection contentMimetypeNot(String... value) {
        addNotEquals("content_mimetype", value);
        return this;
    }

    public OstMessageSelection contentMimetypeLike(String... value) {
        addLike("content_mimetype", value);
        return this;
    }

    public OstMessageSelection contentMimetypeContains(String... value) {
        addContains("content_mimetype", value);
        return this;
    }

    public OstMessageSelection contentMimetypeStartsWith(String... value) {
        addStartsWith("content_mimetype", value);
        return this;
    }

    public OstMessageSelection contentMimetypeEndsWith(String... value) {
        addEndsWith("content_mimetype", value);
        return this;
    }

    public OstMessageSelection orderByContentMimetype(boolean desc) {
        orderBy("content_mimetype", desc);
        return this;
    }

    public OstMessageSelection orderByContentMimetype() {
        orderBy("content_mimetype", false);
        return this;
    }

    /**
     * One flag only, wrapped into a one-element array; there is no lockedNot.
     */
    public OstMessageSelection locked(boolean value) {
        addEquals("locked", toObjectArray(value));
        return this;
    }


    public OstMessageSelection orderByLocked(boolean desc) {
        orderBy("locked", desc);
        return this;
    }

    public OstMessageSelection orderByLocked() {
        orderBy("locked", false);
        return this;
    }

    /**
     * Same as locked: read(false) passes one value for the read column.
     */
    public OstMessageSelection read(boolean value) {
        addEquals("read", toObjectArray(value));
        return this;
    }


    public OstMessageSelection orderByRead(boolean desc) {
        orderBy("read", desc);
        return this;
    }

    public OstMessageSelection orderByRead() {
        orderBy("read", false);
        return this;
    }

    /**
     * Takes MessageType constants. putBox stores box as the ordinal, so the value passed on must
     * end up as that ordinal to match rows.
     */
    public OstMessageSelection box(MessageType... value) {
        addEquals("box", value);
        return this;
    }

    /**
     * Excludes rows whose box equals any of the given constants.
     */
    public OstMessageSelection boxNot(MessageType... value) {
        addNotEquals("box", value);
        return this;
    }


    /**
     * Sorts by the stored ordinal, so ascending puts inbox (0) before outbox (1).
     */
    public OstMessageSelection orderByBox(boolean desc) {
        orderBy("box", desc);
        return this;
    }

    public OstMessageSelection orderByBox() {
        orderBy("box", false);
        return this;
    }
}
