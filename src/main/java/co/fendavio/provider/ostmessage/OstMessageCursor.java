/*
 * Wraps a query result on ost_message and reads each column of the current row by name into typed
 * values. Nullable columns come back as null. Required columns throw NullPointerException when the
 * stored value is null. Box is stored as an integer ordinal and turned back into a MessageType.
 */
package co.fendavio.provider.ostmessage;

import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.fendavio.provider.base.AbstractCursor;

/**
 * Cursor wrapper for the {@code ost_message} table.
 */
public class OstMessageCursor extends AbstractCursor {
    public OstMessageCursor(Cursor cursor) {
        super(cursor);
    }

    /**
     * Primary key.
     */
    @Override
    public long getId() {
        // The base cursor reads the column as nullable; null here breaks the non-null primary-key
        // rule, so it throws rather than unboxing.
        Long res = getLongOrNull(OstMessageColumns._ID);
        if (res == null)
            throw new NullPointerException("The value of '_id' in the database was null, which is not allowed according to the model definition");
        return res;

    }

    /**
     * Returns null when the column holds null.
     */
    public Long getStitchId() {
        return getLongOrNull(OstMessageColumns.STITCH_ID);
    }

    /**
     * Can be {@code null}.
     */
    @Nullable
    public Long getTimestamp() {
        return getLongOrNull(OstMessageColumns.TIMESTAMP);
    }

    /**
     * Can be {@code null}.
     */
    @Nullable
    public String getText() {
        return getStringOrNull(OstMessageColumns.TEXT);
    }

    /**
     * Can be {@code null}.
     */
    @Nullable
    public String getAttachmentUri() {
        return getStringOrNull(OstMessageColumns.ATTACHMENT_URI);
    }

    /**
     * Can be {@code null}.
     */
    @Nullable
    public String getContentMimetype() {
        return getStringOrNull(OstMessageColumns.CONTENT_MIMETYPE);
    }

    public boolean getLocked() {
        // Booleans are read as nullable first, so a null column throws with a clear message
        // instead of failing on unboxing.
        Boolean res = getBooleanOrNull(OstMessageColumns.LOCKED);
        if (res == null)
            throw new NullPointerException("The value of 'locked' in the database was null, which is not allowed according to the model definition");
        return res;
    }

    /**
     * Has been read
     */
    public boolean getRead() {
        Boolean res = getBooleanOrNull(OstMessageColumns.READ);
        if (res == null)
            throw new NullPointerException("The value of 'read' in the database was null, which is not allowed according to the model definition");
        return res;
    }

    /**
     * Inbox or Outbox
     */
    @NonNull
    public MessageType getBox() {
        // The stored integer is the constant's ordinal, as written by putBox.
        Integer res = getIntegerOrNull(OstMessageColumns.BOX);
        if (res == null)
            throw new NullPointerException("The value of 'box' in the database was null, which is not allowed according to the model definition");
        // Index 0 gives inbox and 1 gives outbox; any other stored integer throws
        // ArrayIndexOutOfBoundsException.
        return MessageType.values()[res];
    }
}
