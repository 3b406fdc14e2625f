package co.fendavio.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import co.fendavio.model.SentMessageItem;
import co.fendavio.provider.ostmessage.MessageType;
import co.fendavio.provider.ostmessage.OstMessageColumns;

/**
 * Deletes, locks and unlocks a shown message in the store it lives in: the phone's SMS or MMS
 * store, or the app's own ost_message table for the onboarding conversation.
 */
public class EditMessageUtils {

    private static final Uri SMS_CONTENT_URI = Uri.parse("content://sms");
    private static final Uri MMS_CONTENT_URI = Uri.parse("content://mms");

    /**
     * True when the message's rows were deleted.
     */
    public static boolean deleteSmsOrMms(Context context, SentMessageItem item) {
        if (context == null || item == null) {
            return false;
        }
        ContentResolver resolver = context.getContentResolver();
        if (item.isOst()) {
            String[] where = ostWhere(resolver, item.mMsgId);
            return resolver.delete(OstMessageColumns.CONTENT_URI, where[0], new String[] { where[1] }) > 0;
        }
        Uri uri = messageUri(item);
        return uri != null && resolver.delete(uri, null, null) > 0;
    }

    /**
     * Writes the opposite of the item's lock state to its rows and, when that took, flips the
     * item. False when nothing was changed.
     */
    public static boolean toggleMessageLockState(Context context, SentMessageItem item) {
        if (context == null || item == null) {
            return false;
        }
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues(1);
        values.put("locked", item.isLocked() ? 0 : 1);
        int updated;
        if (item.isOst()) {
            String[] where = ostWhere(resolver, item.mMsgId);
            updated = resolver.update(OstMessageColumns.CONTENT_URI, values, where[0], new String[] { where[1] });
        } else {
            Uri uri = messageUri(item);
            updated = uri == null ? 0 : resolver.update(uri, values, null, null);
        }
        if (updated > 0) {
            item.toggleLocked();
            return true;
        }
        return false;
    }

    private static Uri messageUri(SentMessageItem item) {
        if (item.isSms()) {
            return ContentUris.withAppendedId(SMS_CONTENT_URI, item.mMsgId);
        } else if (item.isMms()) {
            return ContentUris.withAppendedId(MMS_CONTENT_URI, item.mMsgId);
        }
        return null;
    }

    /**
     * A sent onboarding message is shown as one item made of all rows sharing its stitch id
     * (SentMessageItem), so those rows are selected together; any other row alone.
     */
    private static String[] ostWhere(ContentResolver resolver, long id) {
        Cursor cursor = resolver.query(OstMessageColumns.CONTENT_URI,
                new String[] { OstMessageColumns.STITCH_ID, OstMessageColumns.BOX },
                OstMessageColumns._ID + " = ?", new String[] { String.valueOf(id) }, null);
        try {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)
                    && cursor.getInt(1) == MessageType.outbox.ordinal()) {
                return new String[] { OstMessageColumns.STITCH_ID + " = ?", String.valueOf(cursor.getLong(0)) };
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return new String[] { OstMessageColumns._ID + " = ?", String.valueOf(id) };
    }
}
