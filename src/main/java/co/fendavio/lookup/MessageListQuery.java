package co.fendavio.lookup;

import android.provider.BaseColumns;
import android.provider.Telephony.Mms;
import android.provider.Telephony.MmsSms;
import android.provider.Telephony.Sms;

/**
 * Columns of a thread's SMS and MMS rows, queried on Conversation.getUri() (the store's
 * conversation uri, content://mms-sms/conversations/&lt;thread id&gt;) with no sort, so rows come
 * in the store's own order, oldest first. SentMessageItem and MessageList read them by position:
 * 0 "sms" or "mms", 1 the row id; an SMS row reads 3 to 9, an MMS row 11 to 21.
 */
public class MessageListQuery {

    public static final String[] PROJECTION = new String[] {
            MmsSms.TYPE_DISCRIMINATOR_COLUMN,   // 0  "sms" or "mms"
            BaseColumns._ID,                    // 1
            Sms.THREAD_ID,                      // 2
            Sms.ADDRESS,                        // 3
            Sms.BODY,                           // 4
            Sms.DATE,                           // 5  milliseconds
            Sms.READ,                           // 6
            Sms.TYPE,                           // 7  inbox, sent, outbox, failed, queued
            Sms.STATUS,                         // 8
            Sms.LOCKED,                         // 9
            Sms.ERROR_CODE,                     // 10
            Mms.SUBJECT,                        // 11
            Mms.SUBJECT_CHARSET,                // 12
            Mms.DATE,                           // 13 seconds
            Mms.READ,                           // 14
            Mms.MESSAGE_TYPE,                   // 15
            Mms.MESSAGE_BOX,                    // 16
            Mms.DELIVERY_REPORT,                // 17
            Mms.READ_REPORT,                    // 18
            MmsSms.PendingMessages.ERROR_TYPE,  // 19
            Mms.LOCKED,                         // 20
            Mms.STATUS                          // 21
    };
}
