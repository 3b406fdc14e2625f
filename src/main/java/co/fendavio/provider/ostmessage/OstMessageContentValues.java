package co.fendavio.provider.ostmessage;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.fendavio.provider.base.AbstractContentValues;

/**
 * Content values wrapper for the {@code ost_message} table.
 */
public class OstMessageContentValues extends AbstractContentValues {
    @Override
    public Uri uri() {
        return OstMessageColumns.CONTENT_URI;
    }

    /**
     * Update row(s) using the values stored by this object and the given selection.
     *
     * @param contentResolver The content resolver to use.
     * @param where The selection to use (can be null).
     */
    public int update(ContentResolver contentResolver, @Nullable OstMessageSelection where) {
        // A null where passes null selection and arguments, so the update applies to every row.
        // Returns the number of rows changed.
        return contentResolver.update(uri(), values(), where == null ? null : where.sel(), where == null ? null : where.args());
    }

    /**
     * Update row(s) using the values stored by this object and the given selection.
     *
     * @param context The context to use for the content resolver.
     * @param where The selection to use (can be null).
     */
    public int update(Context context, @Nullable OstMessageSelection where) {
        // Same as the ContentResolver overload, using the context's resolver.
        return context.getContentResolver().update(uri(), values(), where == null ? null : where.sel(), where == null ? null : where.args());
    }

    public OstMessageContentValues putStitchId(Long value) {
        // No Null variant or Nullable mark for this column, unlike timestamp and text.
        mContentValues.put(OstMessageColumns.STITCH_ID, value);
        return this;
    }

    public OstMessageContentValues putTimestamp(@Nullable Long value) {
        mContentValues.put(OstMessageColumns.TIMESTAMP, value);
        return this;
    }

    public OstMessageContentValues putTimestampNull() {
        mContentValues.putNull(OstMessageColumns.TIMESTAMP);
        return this;
    }

    public OstMessageContentValues putText(@Nullable String value) {
        mContentValues.put(OstMessageColumns.TEXT, value);
        return this;
    }

    public OstMessageContentValues putTextNull() {
        mContentValues.putNull(OstMessageColumns.TEXT);
        return this;
    }

    public OstMessageContentValues putAttachmentUri(@Nullable String value) {
        mContentValues.put(OstMessageColumns.ATTACHMENT_URI, value);
        return this;
    }

    public OstMessageContentValues putAttachmentUriNull() {
        mContentValues.putNull(OstMessageColumns.ATTACHMENT_URI);
        return this;
    }

    public OstMessageContentValues putContentMimetype(@Nullable String value) {
        mContentValues.put(OstMessageColumns.CONTENT_MIMETYPE, value);
        return this;
    }

    public OstMessageContentValues putContentMimetypeNull() {
        mContentValues.putNull(OstMessageColumns.CONTENT_MIMETYPE);
        return this;
    }

    public OstMessageContentValues putLocked(boolean value) {
        // Non-null column; getLocked throws if it reads null, so there is no putLockedNull.
        mContentValues.put(OstMessageColumns.LOCKED, value);
        return this;
    }

    public OstMessageContentValues putRead(boolean value) {
        mContentValues.put(OstMessageColumns.READ, value);
        return this;
    }

    public OstMessageContentValues putBox(@NonNull MessageType value) {
        // @NonNull is not enforced at run time, so null is rejected here. Without this check,
        // value.ordinal() would throw.
        if (value == null) {
            throw new IllegalArgumentException("box must not be null");
        }
        // Stored as the ordinal: inbox writes 0 and outbox writes 1. getBox reads it back by
        // index.
        mContentValues.put(OstMessageColumns.BOX, value.ordinal());
        return this;
    }

}
