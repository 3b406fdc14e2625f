/*
 * Names the message table, its thirteen columns and its content URI, which MessageContentValues
 * and MessageCursor use to write and read message rows. hasColumns tells a caller whether a
 * projection reaches any column besides _id.
 */
package co.fendavio.provider.message;

import android.net.Uri;
import android.provider.BaseColumns;

public class MessageColumns implements BaseColumns {
    public static final String TABLE_NAME = "message";

    public static final String _ID = "_id";

    public static final String SEND_TIMESTAMP = "send_timestamp";

    public static final String THREAD_ID = "thread_id";

    public static final String STITCH_ID = "stitch_id";

    public static final String RECIPIENTS = "recipients";

    public static final String MESSAGE_BODY = "message_body";

    /**
     * The stored column name carries a message_ prefix, unlike the attachment_uri column in
     * draft_message. Code that copies values between the two tables must map names rather than
     * reuse the strings.
     */
    public static final String ATTACHMENT_URI = "message_attachment_uri";

    public static final String ATTACHMENT_TYPE = "message_attachment_type";

    public static final String MESSAGE_TYPE = "message_type";

    public static final String IS_SENT = "is_sent";

    public static final String CREATE_TIMESTAMP = "create_timestamp";

    public static final String UPDATE_TIMESTAMP = "update_timestamp";

    public static final String IS_CURFEW = "is_curfew";

    public static final String[] ALL_COLUMNS = new String[] {
            _ID,
            SEND_TIMESTAMP,
            THREAD_ID,
            STITCH_ID,
            RECIPIENTS,
            MESSAGE_BODY,
            ATTACHMENT_URI,
            ATTACHMENT_TYPE,
            MESSAGE_TYPE,
            IS_SENT,
            CREATE_TIMESTAMP,
            UPDATE_TIMESTAMP,
            IS_CURFEW
    };

    /**
     * A null projection returns true. Otherwise each entry is matched either by equality or by
     * containing "." plus a column name, so "message.is_sent" counts. A projection of only "_id",
     * or an empty array, returns false.
     */
    public static boolean hasColumns(String[] projection) {
        if (projection == null) return true;
        for (String c : projection) {
            if (c.equals(SEND_TIMESTAMP) || c.contains("." + SEND_TIMESTAMP)) return true;
            if (c.equals(THREAD_ID) || c.contains("." + THREAD_ID)) return true;
            if (c.equals(STITCH_ID) || c.contains("." + STITCH_ID)) return true;
            if (c.equals(RECIPIENTS) || c.contains("." + RECIPIENTS)) return true;
            if (c.equals(MESSAGE_BODY) || c.contains("." + MESSAGE_BODY)) return true;
            if (c.equals(ATTACHMENT_URI) || c.contains("." + ATTACHMENT_URI)) return true;
            if (c.equals(ATTACHMENT_TYPE) || c.contains("." + ATTACHMENT_TYPE)) return true;
            if (c.equals(MESSAGE_TYPE) || c.contains("." + MESSAGE_TYPE)) return true;
            if (c.equals(IS_SENT) || c.contains("." + IS_SENT)) return true;
            if (c.equals(CREATE_TIMESTAMP) || c.contains("." + CREATE_TIMESTAMP)) return true;
            if (c.equals(UPDATE_TIMESTAMP) || c.contains("." + UPDATE_TIMESTAMP)) return true;
            if (c.equals(IS_CURFEW) || c.contains("." + IS_CURFEW)) return true;
        }
        return false;
    }

    /**
     * Qualified with the table name, giving "message._id".
     */
    public static final String DEFAULT_ORDER = TABLE_NAME + "." + _ID;

    /**
     * Also returned by MessageContentValues.uri(), so updates go to this URI.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://co.fendavio.provider/message");
}
