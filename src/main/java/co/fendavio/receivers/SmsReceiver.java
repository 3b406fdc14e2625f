package co.fendavio.receivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import co.fendavio.api.SmsSingleRecipientSender;
import co.fendavio.services.OstNotificationManager;
import co.fendavio.util.TelephonyUtils;

/**
 * Takes incoming SMS (SMS_DELIVER, only through the privileged subclass, which the phone reaches
 * with BROADCAST_SMS) into the phone's SMS store and notifies; and takes the radio's status for the
 * SMS sent by SmsSingleRecipientSender (MESSAGE_SENT, data = the stored row), moves the row to sent
 * or failed and sends the next queued one.
 */
public class SmsReceiver extends BroadcastReceiver {
    public static final String MESSAGE_SENT_ACTION = "com.android.mms.transaction.MESSAGE_SENT";

    private static final Uri SMS_URI = Uri.parse("content://sms");
    private static final Uri SMS_INBOX_URI = Uri.parse("content://sms/inbox");
    private static final Object QUEUE_LOCK = new Object();
    // the SMS last handed to the radio
    private static Uri sSendingUri;

    @Override
    public void onReceive(Context context, Intent intent) {
        onReceiveWithPrivilege(context, intent, false);
    }

    protected void onReceiveWithPrivilege(Context context, Intent intent, boolean privileged) {
        String action = intent.getAction();
        if (MESSAGE_SENT_ACTION.equals(action)) {
            handleSmsSent(context, intent, getResultCode());
        } else if (privileged && Telephony.Sms.Intents.SMS_DELIVER_ACTION.equals(action)) {
            handleSmsReceived(context, intent);
        }
    }

    private void handleSmsReceived(Context context, Intent intent) {
        SmsMessage[] msgs = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (msgs == null || msgs.length == 0 || msgs[0] == null) {
            return;
        }

        // the parts of a long message arrive together
        StringBuilder body = new StringBuilder();
        for (SmsMessage part : msgs) {
            if (part != null && part.getDisplayMessageBody() != null) {
                body.append(part.getDisplayMessageBody());
            }
        }

        SmsMessage sms = msgs[0];
        String address = sms.getDisplayOriginatingAddress();

        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("body", body.toString());
        values.put("date", System.currentTimeMillis());
        values.put("date_sent", sms.getTimestampMillis());
        values.put("read", 0);
        values.put("seen", 0);
        values.put("type", TelephonyUtils.SMS_MESSAGE_TYPE_INBOX);
        // the store files it under the thread of its address

        if (context.getContentResolver().insert(SMS_INBOX_URI, values) != null) {
            OstNotificationManager.notifyIncomingSms(context, sms);
        }
    }

    private void handleSmsSent(Context context, Intent intent, int resultCode) {
        Uri msgUri = intent.getData();
        // only the last part of a message carries SendNextMsg
        boolean sendNextMsg = intent.getBooleanExtra("SendNextMsg", false);

        if (resultCode == Activity.RESULT_OK) {
            if (sendNextMsg) {
                TelephonyUtils.Sms.moveMessageToFolder(context, msgUri, TelephonyUtils.SMS_MESSAGE_TYPE_SENT, 0);
                sendFirstQueuedMessage(context);
            }
        } else {
            markFailed(context, msgUri, intent.getIntExtra("errorCode", 0));
            sendFirstQueuedMessage(context);
        }
    }

    private static void markFailed(Context context, Uri msgUri, int error) {
        if (TelephonyUtils.Sms.moveMessageToFolder(context, msgUri, TelephonyUtils.SMS_MESSAGE_TYPE_FAILED, error)) {
            OstNotificationManager.notifyFailedMessage(context, OstNotificationManager.getThreadId(context, msgUri));
        }
    }

    /**
     * Hands the oldest queued SMS to the radio, one at a time: nothing is handed over while the
     * last one handed over is still in the outbox (its status not yet reported). A row that can't
     * be handed over is marked failed and the next one is tried.
     */
    public static void sendFirstQueuedMessage(Context context) {
        synchronized (QUEUE_LOCK) {
            if (isInOutbox(context, sSendingUri)) {
                return;
            }
            sSendingUri = null;

            Cursor cursor = context.getContentResolver().query(SMS_URI,
                    new String[]{ "_id", "thread_id", "address", "body" }, "type = ?",
                    new String[]{ String.valueOf(TelephonyUtils.SMS_MESSAGE_TYPE_QUEUED) }, "date ASC");
            if (cursor == null) {
                return;
            }

            try {
                while (cursor.moveToNext()) {
                    Uri msgUri = ContentUris.withAppendedId(SMS_URI, cursor.getLong(0));
                    long threadId = cursor.getLong(1);

                    SmsSingleRecipientSender sender = new SmsSingleRecipientSender(context,
                            cursor.getString(2), cursor.getString(3), threadId, msgUri);
                    if (sender.sendMessage(threadId)) {
                        sSendingUri = msgUri;
                        break;
                    }
                    markFailed(context, msgUri, 0);
                }
            } finally {
                cursor.close();
            }
        }
    }

    private static boolean isInOutbox(Context context, Uri msgUri) {
        if (msgUri == null) {
            return false;
        }
        Cursor cursor = context.getContentResolver().query(msgUri, new String[]{ "type" }, null, null, null);
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.moveToFirst() && cursor.getInt(0) == TelephonyUtils.SMS_MESSAGE_TYPE_OUTBOX;
        } finally {
            cursor.close();
        }
    }
}
