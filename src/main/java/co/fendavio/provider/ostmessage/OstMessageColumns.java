/*
 * Names the ost_message table, its content URI and column names, and checks whether a projection
 * asks for any of this table's own columns. Queries and writes for this table build their URIs and
 * column references from these constants.
 */
package co.fendavio.provider.ostmessage;

import android.net.Uri;
import android.provider.BaseColumns;

public class OstMessageColumns  implements BaseColumns {
    public static final String TABLE_NAME = "ost_message";
    public static final Uri CONTENT_URI = Uri.parse("content://co.fendavio.provider/" + TABLE_NAME);

    public static final String _ID = BaseColumns._ID;
    public static final String STITCH_ID = "stitch_id";
    public static final String TIMESTAMP = "timestamp";
    public static final String TEXT = "text";
    public static final String ATTACHMENT_URI = "attachment_uri";
    public static final String CONTENT_MIMETYPE = "content_mimetype";
    public static final String LOCKED = "locked";
    public static final String READ = "read";
    public static final String BOX = "box";

    /**
     * Qualified as ost_message._id so the order still names one column when the query joins other
     * tables.
     */
    public static final String DEFAULT_ORDER = TABLE_NAME + "." +_ID;

    // @formatter:off
    public static final String[] ALL_COLUMNS = new String[] {
            _ID,
            STITCH_ID,
            TIMESTAMP,
            TEXT,
            ATTACHMENT_URI,
            CONTENT_MIMETYPE,
            LOCKED,
            READ,
            BOX
    };
    // @formatter:on

    public static boolean hasColumns(String[] projection) {
        // A null projection means all columns, so it counts as a match.
        if (projection == null) return true;
        for (String c : projection) {
            // A name matches bare or table-qualified, so both "timestamp" and
            // "ost_message.timestamp" return true; _id is never tested, so a projection of only
            // _id returns false.
            if (c.equals(TIMESTAMP) || c.contains("." + TIMESTAMP)) return true;
            if (c.equals(STITCH_ID) || c.contains("." + STITCH_ID)) return true;
            if (c.equals(TEXT) || c.contains("." + TEXT)) return true;
            if (c.equals(ATTACHMENT_URI) || c.contains("." + ATTACHMENT_URI)) return true;
            if (c.equals(CONTENT_MIMETYPE) || c.contains("." + CONTENT_MIMETYPE)) return true;
            if (c.equals(LOCKED) || c.contains("." + LOCKED)) return true;
            if (c.equals(READ) || c.contains("." + READ)) return true;
            if (c.equals(BOX) || c.contains("." + BOX)) return true;
        }
        return false;
    }

}
