package co.fendavio.provider.threaddetails;

import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.fendavio.provider.base.AbstractCursor;

/**
 * Typed accessors for thread_details rows; non-null columns throw on NULL, nullable ones return
 * null.
 */
public class ThreadDetailsCursor extends AbstractCursor {
    public ThreadDetailsCursor(Cursor cursor) {
        super(cursor);
    }

    /**
     * Get the {@code _ID} value.
     * Cannot be {@code null}.
     */
    @Override
    public long getId() {
        // Checked explicitly so the error names the column; unboxing the null directly would throw
        // without that context.
        Long res = getLongOrNull(ThreadDetailsColumns._ID);
        if (res == null)
            throw new NullPointerException("The value of '" + ThreadDetailsColumns._ID + "' in the database was null, which is not allowed according to the model definition");
        return res;
    }

    /**
     * Get the {@code thread_id} value.
     * Cannot be {@code null}.
     */
    public long getThreadId() {
        Long res = getLongOrNull(ThreadDetailsColumns.THREAD_ID);
        if (res == null)
            throw new NullPointerException("The value of '" + ThreadDetailsColumns.THREAD_ID + "' in the database was null, which is not allowed according to the model definition");
        return res;
    }

    /**
     * Get the {@code recipient_ids} value.
     * Cannot be {@code null}.
     */
    @NonNull
    public String getRecipientIds() {
        String res = getStringOrNull(ThreadDetailsColumns.RECIPIENT_IDS);
        if (res == null)
            throw new NullPointerException("The value of '" + ThreadDetailsColumns.RECIPIENT_IDS + "' in the database was null, which is not allowed according to the model definition");
        return res;
    }

    /**
     * Get the {@code muted_time} value.
     * Can be {@code null}.
     */
    @Nullable
    public Long getMutedTime() {
        // Nullable columns return null unchanged, so callers must check before unboxing to long.
        return getLongOrNull(ThreadDetailsColumns.MUTED_TIME);
    }

    /**
     * Get the {@code ring_tone} value.
     * Can be {@code null}.
     */
    @Nullable
    public String getRingTone() {
        return getStringOrNull(ThreadDetailsColumns.RING_TONE);
    }
}
