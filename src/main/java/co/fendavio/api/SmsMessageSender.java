package co.fendavio.api;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import co.fendavio.receivers.SmsReceiver;
import co.fendavio.util.TelephonyUtils;

/**
 * Sends one text to one or more recipients through the phone's SMS store: each recipient gets a
 * queued row, and the queue is then sent one row at a time by SmsSingleRecipientSender (SmsReceiver
 * sends the next row when the radio reports the previous one sent).
 */
public class SmsMessageSender {
    protected final Context mContext;
    protected final String[] mDests;
    protected final String mMessageText;
    protected final long mThreadId;
    protected final long mTimestamp;
    // null: the phone's default service centre
    protected String mServiceCenter;

    public SmsMessageSender(Context context, String[] dests, String msgText, long threadId) {
        mContext = context;
        mDests = dests;
        mMessageText = msgText;
        mThreadId = threadId;
        mTimestamp = System.currentTimeMillis();
    }

    public boolean sendMessage(long token) {
        if (mMessageText == null || mDests == null || mDests.length == 0) {
            return false;
        }

        queueMessage();
        SmsReceiver.sendFirstQueuedMessage(mContext);
        return true;
    }

    private void queueMessage() {
        for (String dest : mDests) {
            ContentValues values = new ContentValues();
            values.put("address", dest);
            values.put("body", mMessageText);
            values.put("date", mTimestamp);
            values.put("read", 1);
            values.put("seen", 1);
            values.put("type", TelephonyUtils.SMS_MESSAGE_TYPE_QUEUED);
            // without a thread the store files the row under its address's thread
            if (mThreadId > 0) {
                values.put("thread_id", mThreadId);
            }

            mContext.getContentResolver().insert(Uri.parse("content://sms"), values);
        }
    }
}
