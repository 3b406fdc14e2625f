/*
 * Wraps a Cursor over message rows and reads the current row's columns by name into typed values.
 * Required columns throw NullPointerException naming the column when NULL, while send_timestamp,
 * stitch_id, recipients and message_body come back as null. message_type is read as an integer and
 * mapped back to PendingMessageType by ordinal, matching how MessageContentValues stores it.
 */
package co.fendavio.provider.message;

import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.fendavio.provider.base.AbstractCursor;

public class MessageCursor extends AbstractCursor {
    public MessageCursor(Cursor cursor) {
        super(cursor);
    }

    @Override
    public long getId() {
        // Reads a boxed Long first so that a NULL can be reported with the column name. Unboxing
        // null directly would throw without saying which column.
        Long res = getLongOrNull(MessageColumns._ID);
        if (res == null)
            throw new NullPointerException("The value of '_id' in the database was null, which is not allowed according to the model definition");
        return res;
    }

    @Nullable
    public Long getSendTimestamp() {
        return getLongOrNull(MessageColumns.SEND_TIMESTAMP);
    }

    public long getThreadId() {
        Long res = getLongOrNull(MessageColumns.THREAD_ID);
        if (res == null)
            throw new NullPointerException("The value of 'thread_id' in the database was null, which is not allowed according to the model definition");
        return res;
    }

    public Long getStitchId() {
        return getLongOrNull(MessageColumns.STITCH_ID);
    }

    @Nullable
    public String getRecipients() {
        return getStringOrNull(MessageColumns.RECIPIENTS);
    }

    @Nullable
    public String getMessageBody() {
        return getStringOrNull(MessageColumns.MESSAGE_BODY);
    }

    @NonNull
    public PendingMessageType getMessageType() {
        Integer res = getIntegerOrNull(MessageColumns.MESSAGE_TYPE);
        if (res == null)
            throw new NullPointerException("The value of 'message_type' in the database was null, which is not allowed according to the model definition");
        // Indexes values() with the stored ordinal, so 1 yields the second constant. A stored
        // number outside 0 to values().length - 1 throws ArrayIndexOutOfBoundsException.
        return PendingMessageType.values()[res];
    }

    public boolean getIsSent() {
        // The inherited getBooleanOrNull decides how the stored value maps to true or false. A
        // NULL is rejected here.
        Boolean res = getBooleanOrNull(MessageColumns.IS_SENT);
        if (res == null)
            throw new NullPointerException("The value of 'is_sent' in the database was null, which is not allowed according to the model definition");
        return res;
    }

    public long getCreateTimestamp() {
        Long res = getLongOrNull(MessageColumns.CREATE_TIMESTAMP);
        if (res == null)
            throw new NullPointerException("The value of 'create_timestamp' in the database was null, which is not allowed according to the model definition");
        return res;
    }

    public long getUpdateTimestamp() {
        Long res = getLongOrNull(MessageColumns.UPDATE_TIMESTAMP);
        if (res == null)
            throw new NullPointerException("The value of 'update_timestamp' in the database was null, which is not allowed according to the model definition");
        return res;
    }

    public boolean getIsCurfew() {
        Boolean res = getBooleanOrNull(MessageColumns.IS_CURFEW);
        if (res == null)
            throw new NullPointerException("The value of 'is_curfew' in the database was null, which is not allowed according to the model definition");
        return res;
    }
}
