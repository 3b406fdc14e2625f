/*
 * Builds one thread holding two SMS and one MMS in the phone's providers, then reads it the way
 * the conversation screen does. The thread's URI is queried with MessageListQuery.PROJECTION, the
 * rows are loaded into a MessageList through setSentMessageItems, and sort orders them by date.
 * The MMS row gets its address and text only after forceMmsLoad, so that call must come before
 * those fields are read.
 */
package co.fendavio.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;

import co.fendavio.lookup.MessageListQuery;
import co.fendavio.testing.ConversationScreen;
import co.fendavio.testing.PhoneStandIns;
import co.fendavio.util.TelephonyUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MessageListQueryTest {

    /** A thread's SMS and MMS read the way the conversation screen loads them (MessageListLoader). */
    @Test
    public void threadMessagesComeOldestFirstAsReceivedOrSent() {
        PhoneStandIns.register();
        Context context = RuntimeEnvironment.getApplication();
        ContentResolver resolver = context.getContentResolver();

        ContentValues locked = new ContentValues();
        locked.put("locked", 1);
        // The URI returned by addSms is updated in place, so the reply is locked while the other
        // SMS is not.
        resolver.update(PhoneStandIns.addSms("5551230001", "reply", 400000L, 2), locked, null, null);
        // The thread id comes from the second SMS and is reused for the MMS, so all three rows
        // share one thread.
        long threadId = ConversationScreen.threadOf(PhoneStandIns.addSms("5551230001", "hello", 1000L, 1));

        ContentValues mms = new ContentValues();
        mms.put("thread_id", threadId);
        mms.put("date", 900L); // seconds
        mms.put("msg_box", Telephony.Mms.MESSAGE_BOX_INBOX);
        mms.put("m_type", 132);
        Uri mmsUri = resolver.insert(Telephony.Mms.CONTENT_URI, mms);
        ContentValues part = new ContentValues();
        part.put("ct", "text/plain");
        part.put("text", "picture");
        // The text part and the address row hang off the MMS URI, as the phone stores them.
        resolver.insert(Uri.withAppendedPath(mmsUri, "part"), part);
        ContentValues addr = new ContentValues();
        addr.put("address", "5551230001");
        addr.put("type", 137);
        resolver.insert(Uri.withAppendedPath(mmsUri, "addr"), addr);

        Conversation conversation = Conversation.get(context, threadId, true);
        // The conversation's own URI returns both SMS and MMS rows for the thread.
        Cursor cursor = resolver.query(conversation.getUri(), MessageListQuery.PROJECTION, null, null, null);
        MessageList list = new MessageList();
        list.setSentMessageItems(context, cursor, conversation.getRecipients(), false);
        cursor.close();
        // Dates are compared in milliseconds: hello at 1000, reply at 400000, the MMS at 900 s =
        // 900000, so sort gives hello, reply, picture.
        list.sort();

        assertEquals(3, list.size());
        SentMessageItem received = (SentMessageItem) list.get(0);
        assertTrue(received.isSms());
        assertEquals(TelephonyUtils.SMS_MESSAGE_TYPE_INBOX, received.mBoxId);
        assertEquals("5551230001", received.mAddress);
        assertEquals("hello", received.mItems.getPureString());
        assertEquals(1000L, (long) received.getDate());
        assertFalse(received.isLocked());

        SentMessageItem sent = (SentMessageItem) list.get(1);
        assertEquals(TelephonyUtils.SMS_MESSAGE_TYPE_SENT, sent.mBoxId);
        assertEquals("reply", sent.mItems.getPureString());
        assertTrue(sent.isLocked());

        SentMessageItem picture = (SentMessageItem) list.get(2);
        assertTrue(picture.isReceivedMms());
        // The seconds stored for the MMS are scaled by 1000 to match the SMS dates.
        assertEquals(900000L, (long) picture.getDate());
        // The MMS row alone carries no address or parts; forceMmsLoad reads them before the next
        // two assertions.
        picture.forceMmsLoad(context);
        assertEquals("5551230001", picture.mAddress);
        assertEquals("picture", picture.mItems.getPureString());
    }
}
