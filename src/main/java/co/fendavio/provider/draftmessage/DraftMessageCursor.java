/*
 * Wraps a Cursor, such as the one DraftMessageSelection.query returns, and reads the current row's
 * draft_message columns by name into typed values. The caller must move the cursor onto a row
 * first. Getters for required columns throw NullPointerException instead of returning a default.
 */
package co.fendavio.provider.draftmessage;

import android.database.Cursor;
import android.support.annotation.Nullable;

import co.fendavio.provider.base.AbstractCursor;

public class DraftMessageCursor extends AbstractCursor {
    public DraftMessageCursor(Cursor cursor) {
        super(cursor);
    }

    @Override
    public long getId() {
        // Reads a boxed Long first so that a NULL can be reported with the column name. Unboxing
        // null directly would throw without saying which column.
        Long res = getLongOrNull(DraftMessageColumns._ID);
        if (res == null)
            throw new NullPointerException("The value of '_id' in the database was null, which is not allowed according to the model definition");
        return res;
    }

    public long getThreadId() {
        Long res = getLongOrNull(DraftMessageColumns.THREAD_ID);
        if (res == null)
            throw new NullPointerException("The value of 'thread_id' in the database was null, which is not allowed according to the model definition");
        return res;
    }

    /**
     * Returns the boxed value, so a NULL stitch_id reaches the caller as null.
     */
    public Long getStitchId() {
        return getLongOrNull(DraftMessageColumns.STITCH_ID);
    }

    @Nullable
    public String getMessageBody() {
        return getStringOrNull(DraftMessageColumns.MESSAGE_BODY);
    }

    public long getCreateTimestamp() {
        Long res = getLongOrNull(DraftMessageColumns.CREATE_TIMESTAMP);
        if (res == null)
            throw new NullPointerException("The value of 'create_timestamp' in the database was null, which is not allowed according to the model definition");
        return res;
    }

    public long getUpdateTimestamp() {
        Long res = getLongOrNull(DraftMessageColumns.UPDATE_TIMESTAMP);
        if (res == null)
            throw new NullPointerException("The value of 'update_timestamp' in the database was null, which is not allowed according to the model definition");
        return res;
    }
}
