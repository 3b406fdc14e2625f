package co.fendavio.provider.threaddetails;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.fendavio.provider.base.AbstractContentValues;

/**
 * Builder for insert and update values; every put returns this so calls can be chained.
 */
public class ThreadDetailsContentValues extends AbstractContentValues {
    @Override
    public Uri uri() {
        return ThreadDetailsColumns.CONTENT_URI;
    }

    /**
     * Update row(s) using the values stored by this object and the given selection.
     *
     * @param contentResolver The content resolver to use.
     * @param where The selection to use (can be {@code null}).
     */
    public int update(ContentResolver contentResolver, @Nullable ThreadDetailsSelection where) {
        // A null selection passes null for both where and args, which updates every row in the
        // table.
        return contentResolver.update(uri(), values(), where == null ? null : where.sel(), where == null ? null : where.args());
    }

    /**
     * Update row(s) using the values stored by this object and the given selection.
     *
     * @param context The context to use.
     * @param where The selection to use (can be {@code null}).
     */
    public int update(Context context, @Nullable ThreadDetailsSelection where) {
        return context.getContentResolver().update(uri(), values(), where == null ? null : where.sel(), where == null ? null : where.args());
    }

    public ThreadDetailsContentValues putThreadId(long value) {
        mContentValues.put(ThreadDetailsColumns.THREAD_ID, value);
        return this;
    }

    public ThreadDetailsContentValues putRecipientIds(@NonNull String value) {
        if (value == null) {
            throw new IllegalArgumentException("recipientIds must not be null");
        }
        mContentValues.put(ThreadDetailsColumns.RECIPIENT_IDS, value);
        return this;
    }

    /**
     * A null value is stored as SQL NULL, the same as calling putMutedTimeNull.
     */
    public ThreadDetailsContentValues putMutedTime(@Nullable Long value) {
        mContentValues.put(ThreadDetailsColumns.MUTED_TIME, value);
        return this;
    }

    public ThreadDetailsContentValues putMutedTimeNull() {
        mContentValues.putNull(ThreadDetailsColumns.MUTED_TIME);
        return this;
    }

    public ThreadDetailsContentValues putRingTone(@Nullable String value) {
        mContentValues.put(ThreadDetailsColumns.RING_TONE, value);
        return this;
    }

    public ThreadDetailsContentValues putRingToneNull() {
        mContentValues.putNull(ThreadDetailsColumns.RING_TONE);
        return this;
    }
}
