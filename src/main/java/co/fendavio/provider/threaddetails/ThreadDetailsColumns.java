/*
 * Holds the table name, content URI, column names and full projection for the thread_details
 * provider table. The selection, content-values and cursor classes all take their column keys from
 * here, so renaming a column here changes every query they build.
 */
package co.fendavio.provider.threaddetails;

import android.net.Uri;
import android.provider.BaseColumns;

public class ThreadDetailsColumns implements BaseColumns {
    public static final String TABLE_NAME = "thread_details";
    public static final Uri CONTENT_URI = Uri.parse("content://co.fendavio.provider/" + TABLE_NAME);

    public static final String THREAD_ID = "thread_id";

    public static final String RECIPIENT_IDS = "recipient_ids";

    public static final String MUTED_TIME = "muted_time";

    public static final String RING_TONE = "ring_tone";

    public static final String DEFAULT_ORDER = TABLE_NAME + "." +_ID;

    // @formatter:off
    public static final String[] ALL_COLUMNS = new String[] {
            _ID,
            THREAD_ID,
            RECIPIENT_IDS,
            MUTED_TIME,
            RING_TONE
    };
    // @formatter:on

    public static boolean hasColumns(String[] projection) {
        // A null projection means every column, so it counts as a match. A name matches when it
        // equals a column or contains "." plus it, so "thread_details.thread_id" counts. _id is
        // never checked: a projection of just "_id" returns false.
        if (projection == null) return true;
        for (String c : projection) {
            if (c.equals(THREAD_ID) || c.contains("." + THREAD_ID)) return true;
            if (c.equals(RECIPIENT_IDS) || c.contains("." + RECIPIENT_IDS)) return true;
            if (c.equals(MUTED_TIME) || c.contains("." + MUTED_TIME)) return true;
            if (c.equals(RING_TONE) || c.contains("." + RING_TONE)) return true;
        }
        return false;
    }

}
