/*
 * Builds the column values for a message row in the inherited mContentValues through chained put
 * calls, then applies them with update to MessageColumns.CONTENT_URI, filtered by a
 * MessageSelection. Several columns have both a value setter and a matching Null setter.
 * message_type is stored as the enum's ordinal, which MessageCursor turns back into a
 * PendingMessageType by index.
 */
package co.fendavio.provider.message;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.fendavio.provider.base.AbstractContentValues;

public class MessageContentValues extends AbstractContentValues {
    @Override
    public Uri uri() {
        return MessageColumns.CONTENT_URI;
    }

    /**
     * A null where sends a null selection and null arguments to ContentResolver.update, meaning no
     * filter. The return value is the provider's count of updated rows.
     */
    public int update(ContentResolver contentResolver, @Nullable MessageSelection where) {
        return contentResolver.update(uri(), values(), where == null ? null : where.sel(), where == null ? null : where.args());
    }

    public int update(Context context, @Nullable MessageSelection where) {
        return context.getContentResolver().update(uri(), values(), where == null ? null : where.sel(), where == null ? null : where.args());
    }

    /**
     * Takes a boxed Long, so null is allowed and, like putSendTimestampNull, stores NULL.
     */
    public MessageContentValues putSendTimestamp(@Nullable Long value) {
        mContentValues.put(MessageColumns.SEND_TIMESTAMP, value);
        return this;
    }

    public MessageContentValues putSendTimestampNull() {
        mContentValues.putNull(MessageColumns.SEND_TIMESTAMP);
        return this;
    }

    public MessageContentValues putThreadId(long value) {
        mContentValues.put(MessageColumns.THREAD_ID, value);
        return this;
    }

    public MessageContentValues putStitchId(long value) {
        mContentValues.put(MessageColumns.STITCH_ID, value);
        return this;
    }

    public MessageContentValues putRecipients(@Nullable String value) {
        mContentValues.put(MessageColumns.RECIPIENTS, value);
        return this;
    }

    public MessageContentValues putRecipientsNull() {
        mContentValues.putNull(MessageColumns.RECIPIENTS);
        return this;
    }

    public MessageContentValues putMessageBody(@Nullable String value) {
        mContentValues.put(MessageColumns.MESSAGE_BODY, value);
        return this;
    }

    public MessageContentValues putMessageBodyNull() {
        mContentValues.putNull(MessageColumns.MESSAGE_BODY);
        return this;
    }

    public MessageContentValues putMessageAttachmentUri(@Nullable String value) {
        mContentValues.put(MessageColumns.ATTACHMENT_URI, value);
        return this;
    }

    public MessageContentValues putMessageAttachmentUriNull() {
        mContentValues.putNull(MessageColumns.ATTACHMENT_URI);
        return this;
    }

    public MessageContentValues putMessageAttachmentType(@Nullable String value) {
        mContentValues.put(MessageColumns.ATTACHMENT_TYPE, value);
        return this;
    }

    public MessageContentValues putMessageAttachmentTypeNull() {
        mContentValues.putNull(MessageColumns.ATTACHMENT_TYPE);
        return this;
    }

    /**
     * Stores value.ordinal(), so a row keeps the position of the constant, not its name: with
     * constants A, B and C, passing B stores 1. Reordering or inserting constants therefore
     * changes what existing rows decode to. The explicit null check gives a clear message instead
     * of a NullPointerException from ordinal().
     */
    public MessageContentValues putMessageType(@NonNull PendingMessageType value) {
        if (value == null) {
            throw new IllegalArgumentException("messageType must not be null");
        }
        mContentValues.put(MessageColumns.MESSAGE_TYPE, value.ordinal());
        return this;
    }

    /**
     * ContentValues keeps the Boolean, and MessageCursor reads it back with getBooleanOrNull.
     */
    public MessageContentValues putIsSent(boolean value) {
        mContentValues.put(MessageColumns.IS_SENT, value);
        return this;
    }

    public MessageContentValues putCreateTimestamp(long value) {
        mContentValues.put(MessageColumns.CREATE_TIMESTAMP, value);
        return this;
    }

    public MessageContentValues putUpdateTimestamp(long value) {
        mContentValues.put(MessageColumns.UPDATE_TIMESTAMP, value);
        return this;
    }

    public MessageContentValues putIsCurfew(boolean value) {
        mContentValues.put(MessageColumns.IS_CURFEW, value);
        return this;
    }
}
