/*
 * Collects column values for a draft_message row in the inherited mContentValues through chained
 * put calls. It then writes them with update to DraftMessageColumns.CONTENT_URI, filtered by a
 * DraftMessageSelection. Each put method returns this, so calls can be chained before update.
 */
package co.fendavio.provider.draftmessage;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;

import co.fendavio.provider.base.AbstractContentValues;

public class DraftMessageContentValues extends AbstractContentValues {
    @Override
    public Uri uri() {
        return DraftMessageColumns.CONTENT_URI;
    }

    /**
     * Passes the selection's SQL text and arguments to ContentResolver.update and returns the
     * number of rows it reports. A null where passes null for both, which ContentResolver treats
     * as no filter.
     */
    public int update(ContentResolver contentResolver, @Nullable DraftMessageSelection where) {
        return contentResolver.update(uri(), values(), where == null ? null : where.sel(), where == null ? null : where.args());
    }

    /**
     * Same as the ContentResolver overload, but goes through the context's resolver.
     */
    public int update(Context context, @Nullable DraftMessageSelection where) {
        return context.getContentResolver().update(uri(), values(), where == null ? null : where.sel(), where == null ? null : where.args());
    }

    /**
     * Takes a primitive long, so thread_id cannot be set to NULL through this class.
     */
    public DraftMessageContentValues putThreadId(long value) {
        mContentValues.put(DraftMessageColumns.THREAD_ID, value);
        return this;
    }

    public DraftMessageContentValues putStitchId(long value) {
        mContentValues.put(DraftMessageColumns.STITCH_ID, value);
        return this;
    }

    /**
     * ContentValues.put with a null String stores NULL, so passing null has the same effect as
     * putMessageBodyNull.
     */
    public DraftMessageContentValues putMessageBody(@Nullable String value) {
        mContentValues.put(DraftMessageColumns.MESSAGE_BODY, value);
        return this;
    }

    public DraftMessageContentValues putMessageBodyNull() {
        mContentValues.putNull(DraftMessageColumns.MESSAGE_BODY);
        return this;
    }

    public DraftMessageContentValues putMessageAttachmentUri(@Nullable String value) {
        mContentValues.put(DraftMessageColumns.ATTACHMENT_URI, value);
        return this;
    }

    public DraftMessageContentValues putMessageAttachmentUriNull() {
        mContentValues.putNull(DraftMessageColumns.ATTACHMENT_URI);
        return this;
    }

    public DraftMessageContentValues putMessageAttachmentType(@Nullable String value) {
        mContentValues.put(DraftMessageColumns.ATTACHMENT_TYPE, value);
        return this;
    }

    public DraftMessageContentValues putMessageAttachmentTypeNull() {
        mContentValues.putNull(DraftMessageColumns.ATTACHMENT_TYPE);
        return this;
    }

    public DraftMessageContentValues putCreateTimestamp(long value) {
        mContentValues.put(DraftMessageColumns.CREATE_TIMESTAMP, value);
        return this;
    }

    public DraftMessageContentValues putUpdateTimestamp(long value) {
        mContentValues.put(DraftMessageColumns.UPDATE_TIMESTAMP, value);
        return this;
    }
}
