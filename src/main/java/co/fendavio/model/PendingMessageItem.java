/*
 * Builds a message item from one row of a pending-message cursor, reading its timestamps,
 * recipients, thread, an optional attachment and the body. When the row has a nonzero stitch id,
 * the constructor keeps reading the rows that follow with the same stitch id and appends their
 * attachments and bodies, so one item stands for the whole group. It leaves the cursor on the
 * group's last row.
 */
package co.fendavio.model;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

public class PendingMessageItem extends MessageItem {
    private static final int PLACEHOLDER_ID = -1;

    public Long mThreadId;
    public Long mStitchId;
    public Long mSendDate;
    public String mRecipients;
    public boolean mIsSent;
    public boolean mIsCurfew;

    public PendingMessageItem(Context context, Cursor cursor) {
        // The type is fixed to "sms", so isSms returns true and isMms returns false for every
        // pending item.
        super("sms", cursor.getLong(cursor.getColumnIndex("_id")));
        this.mDate = cursor.getLong(cursor.getColumnIndex("create_timestamp"));
        this.mSendDate = cursor.getLong(cursor.getColumnIndex("send_timestamp"));
        this.mStitchId = cursor.getLong(cursor.getColumnIndex("stitch_id"));

        // A single address is set only when exactly one recipient is listed: "a;b" splits into two
        // parts and leaves mAddress as "".
        mAddress = "";
        mRecipients = cursor.getString(cursor.getColumnIndex("recipients"));
        if(!TextUtils.isEmpty(mRecipients)) {
            String[] numbers = mRecipients.split(";");
            if(numbers.length == 1) {
                mAddress = numbers[0];
            }
        }

        this.mThreadId = cursor.getLong(cursor.getColumnIndex("thread_id"));

        String mimeType = cursor.getString(cursor.getColumnIndex("message_attachment_type"));
        String uri = cursor.getString(cursor.getColumnIndex("message_attachment_uri"));
        // An attachment is added only when both its mime type and uri are non-empty, and always
        // ahead of that row's body.
        if(!TextUtils.isEmpty(mimeType) && !TextUtils.isEmpty(uri)) {
            mItems.add(mimeType, uri);
        }
        
        mItems.add(cursor.getString(cursor.getColumnIndex("message_body")));

        this.mIsSent = cursor.getInt(cursor.getColumnIndex("is_sent")) != 0;
        this.mIsCurfew = cursor.getInt(cursor.getColumnIndex("is_curfew")) != 0;

        // A stitch id of 0 marks a standalone row, so the cursor is not advanced.
        if(mStitchId != null && mStitchId != 0) {
            //load the rest if there are more
            while(cursor.moveToNext()) {
                Long stitchId = cursor.getLong(cursor.getColumnIndex("stitch_id"));
                if(stitchId != null && stitchId.equals(mStitchId)) {
                    //append items
                    mimeType = cursor.getString(cursor.getColumnIndex("message_attachment_type"));
                    uri = cursor.getString(cursor.getColumnIndex("message_attachment_uri"));
                    if(!TextUtils.isEmpty(mimeType) && !TextUtils.isEmpty(uri)) {
                        mItems.add(mimeType, uri);
                    }
                    mItems.add(cursor.getString(cursor.getColumnIndex("message_body")));
                } else {
                    // Stepping back leaves the cursor on this group's last row, so the caller's
                    // next moveToNext lands on the first row of the next item instead of skipping
                    // it. When the rows run out, the loop ends with the cursor past the end.
                    cursor.moveToPrevious();
                    break;
                }
            }
        }
    }

    @Override
    public String getDisplayDetails() {
        return "swipe to OST";
    }

    @Override
    public boolean isSms() {
        // The check is case-insensitive, so "SMS" would also match.
        return "sms".equalsIgnoreCase(mType);
    }

    @Override
    public boolean isMms() {
        return "mms".equalsIgnoreCase(mType);
    }

    public String getConversationListCurfewSnippet(Context context) {
        return mItems.getSnippet(context);
    }
}
