/*
 * Names the draft_message table, its columns and its content URI, so the draft content values,
 * cursor and selection classes all use the same column names and endpoint. hasColumns tells
 * whether a projection asks for any column of this table other than _id.
 */
package co.fendavio.provider.draftmessage;

import android.net.Uri;
import android.provider.BaseColumns;

public class DraftMessageColumns implements BaseColumns {
    public static final String TABLE_NAME = "draft_message";

    public static final String _ID = "_id";

    public static final String THREAD_ID = "thread_id";

    public static final String STITCH_ID = "stitch_id";

    public static final String MESSAGE_BODY = "message_body";

    public static final String ATTACHMENT_URI = "attachment_uri";

    public static final String ATTACHMENT_TYPE = "attachment_type";

    public static final String CREATE_TIMESTAMP = "create_timestamp";

    public static final String UPDATE_TIMESTAMP = "update_timestamp";

    public static final String[] ALL_COLUMNS = new String[] {
            _ID,
            THREAD_ID,
            STITCH_ID,
            MESSAGE_BODY,
            ATTACHMENT_URI,
            ATTACHMENT_TYPE,
            CREATE_TIMESTAMP,
            UPDATE_TIMESTAMP
    };

    /**
     * Returns true for a null projection, since null means all columns. Otherwise it returns true
     * as soon as one entry equals a column name or contains that name after a dot, so
     * "draft_message.thread_id" matches THREAD_ID. _ID is not tested, so {"_id"} or an empty array
     * returns false.
     */
    public static boolean hasColumns(String[] projection) {
        if (projection == null) return true;
        for (String c : projection) {
            if (c.equals(THREAD_ID) || c.contains("." + THREAD_ID)) return true;
            if (c.equals(STITCH_ID) || c.contains("." + STITCH_ID)) return true;
            if (c.equals(MESSAGE_BODY) || c.contains("." + MESSAGE_BODY)) return true;
            if (c.equals(ATTACHMENT_URI) || c.contains("." + ATTACHMENT_URI)) return true;
            if (c.equals(ATTACHMENT_TYPE) || c.contains("." + ATTACHMENT_TYPE)) return true;
            if (c.equals(CREATE_TIMESTAMP) || c.contains("." + CREATE_TIMESTAMP)) return true;
            if (c.equals(UPDATE_TIMESTAMP) || c.contains("." + UPDATE_TIMESTAMP)) return true;
        }
        return false;
    }

    public static final String DEFAULT_ORDER = TABLE_NAME + "." + _ID;

    public static final Uri CONTENT_URI = Uri.parse("content://co.fendavio.provider/draft_message");
}
