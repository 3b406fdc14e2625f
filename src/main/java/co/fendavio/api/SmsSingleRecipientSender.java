/*
 * Sends one stored text to one recipient through SmsManager. It splits the text into parts, moves
 * the stored message to folder 4 (the outbox), builds a sent PendingIntent per part aimed at
 * SmsReceiver, then sends all parts together. For an email recipient, the address and "(No
 * Subject)" are put before the text, and the parts go to the fixed destination "6245".
 */
package co.fendavio.api;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;
import android.util.Log;

import co.fendavio.receivers.SmsReceiver;
import co.fendavio.util.TelephonyUtils;
import co.fendavio.util.TelephonyUtils.Sms;

import java.util.ArrayList;

/**
 * A form of SmsMessageSender that sends a single message to a single recipient.
 */
public class SmsSingleRecipientSender extends SmsMessageSender {

    /**
     * The stored message row: it is moved to the outbox, its URI is the data of every sent intent,
     * and it is deleted if the text splits into nothing.
     */
    private Uri messageUri;
    private String recipient;

    public SmsSingleRecipientSender(Context context, String dest, String msgText, long threadId, Uri msgUri) {
        super(context, null, msgText, threadId);
        messageUri = msgUri;
        recipient = dest;
    }


    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public boolean sendMessage(long token) {

        // A null text fails before the stored row is touched.
        if (mMessageText == null) {
            return false;
        }

        SmsManager smsManager = SmsManager.getDefault();
        ArrayList<String> messages = null;

        if (!TelephonyUtils.isEmailAddress(recipient)) {
            recipient = PhoneNumberUtils.stripSeparators(recipient);
            messages = smsManager.divideMessage(mMessageText);
        } else {
            messages = smsManager.divideMessage(recipient + " (No Subject) " + mMessageText);
        }

        int messageCount = messages.size();

        // An empty split deletes the stored row and reports failure.
        if (messageCount == 0) {
            mContext.getContentResolver().delete(messageUri, null, null);
            return false;
        }

        boolean moved = TelephonyUtils.Sms.moveMessageToFolder(mContext, messageUri, TelephonyUtils.SMS_MESSAGE_TYPE_OUTBOX, 0);
        if (!moved) {
            Log.e("OST_SmsSingleRecipientSender", "sendMessage: couldn't move message to outbox: " + messageUri);
            return false;
        }

        ArrayList<PendingIntent> deliveryIntents = new ArrayList<PendingIntent>(messageCount);
        ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>(messageCount);

        // Delivery intents are all null, so no delivery reports are requested. Parts before the
        // last share request code 0 and an equal intent, so getBroadcast hands back one
        // PendingIntent for them. The last part uses code 1 with SendNextMsg, which makes it a
        // separate PendingIntent. With 3 parts, parts 1 and 2 share code 0 and part 3 gets code 1.
        for (int i = 0; i < messageCount; i++) {
            deliveryIntents.add(null);
            int requestCode = 0;

            Intent intent = new Intent("com.android.mms.transaction.MESSAGE_SENT", messageUri,
                    mContext, SmsReceiver.class);
            if (i == messageCount - 1) {
                requestCode = 1;
                intent.putExtra("SendNextMsg", true);
            }

            PendingIntent sentIntent = PendingIntent.getBroadcast(mContext,
                    requestCode, intent, 0);
            sentIntents.add(sentIntent);
        }

        // Any exception from sending is logged and turned into false.
        try {
            if (TelephonyUtils.isEmailAddress(recipient)) {
                smsManager.sendMultipartTextMessage("6245", mServiceCenter, messages, sentIntents, deliveryIntents);
            } else {
                smsManager.sendMultipartTextMessage(recipient, mServiceCenter, messages, sentIntents, deliveryIntents);
            }
        } catch (Exception e) {
            Log.e("OST_SmsSingleRecipientSender", "SmsMessageSender.sendMessage: caught", e);
            return false;
        }

        // True only means SmsManager accepted the parts; the outcome arrives later as broadcasts
        // to SmsReceiver.
        return true;
    }
}
