/*
 * Robolectric tests of EditMessageUtils locking, unlocking and deleting a sent message. One test
 * uses an SMS in the phone's store, set up through PhoneStandIns, and the other a two-part
 * onboarding reply in the app's own message provider. Each builds a SentMessageItem from a cursor
 * first, passes it to toggleMessageLockState and deleteSmsOrMms, and checks the rows through the
 * content resolver.
 */
package co.fendavio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;

import co.fendavio.app.OnboardingManager;
import co.fendavio.lookup.MessageListQuery;
import co.fendavio.model.ContentItems;
import co.fendavio.model.SentMessageItem;
import co.fendavio.provider.ostmessage.OstMessageColumns;
import co.fendavio.provider.ostmessage.OstMessageSelection;
import co.fendavio.testing.AppStore;
import co.fendavio.testing.PhoneStandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EditMessageUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Fails the test when the query finds no row, and leaves the cursor on its first row for the
     * caller to read and close.
     */
    private Cursor query(Uri uri, String[] projection) {
        Cursor cursor = app.getContentResolver().query(uri, projection, null, null, null);
        assertTrue(cursor.moveToFirst());
        return cursor;
    }

    private int locked(Uri sms) {
        Cursor cursor = app.getContentResolver().query(sms, new String[] { "locked" }, null, null, null);
        // -1 marks a row that is gone, as distinct from 0 for unlocked.
        int locked = cursor.moveToFirst() ? cursor.getInt(0) : -1;
        cursor.close();
        return locked;
    }

    @Test
    public void smsIsLockedUnlockedAndDeletedInThePhoneStore() throws Exception {
        PhoneStandIns.register();
        Uri sms = PhoneStandIns.addSms("5551234", "hello", System.currentTimeMillis(), 1);
        Cursor thread = query(sms, new String[] { "thread_id" });
        Cursor cursor = query(Uri.withAppendedPath(TelephonyUtils.SMS_MMS_CONTENT_URI, thread.getString(0)), MessageListQuery.PROJECTION);
        SentMessageItem item = new SentMessageItem(app, cursor);
        // The item is built before the cursors close, and the later calls still work on it.
        thread.close();
        cursor.close();

        assertTrue(EditMessageUtils.toggleMessageLockState(app, item));
        assertTrue(item.isLocked());
        assertEquals(1, locked(sms));
        assertTrue(EditMessageUtils.toggleMessageLockState(app, item));
        assertEquals(0, locked(sms));
        assertTrue(EditMessageUtils.deleteSmsOrMms(app, item));
        assertEquals(-1, locked(sms));
        // Once the row is gone, both a second delete and a toggle report false.
        assertFalse(EditMessageUtils.deleteSmsOrMms(app, item));
        assertFalse(EditMessageUtils.toggleMessageLockState(app, item));
    }

    @Test
    public void onboardingReplyIsLockedAndDeletedWithAllItsParts() throws Exception {
        AppStore.reset();
        OnboardingManager.showTextMessage(app, "bot text");
        ContentItems reply = new ContentItems();
        reply.add("first part");
        reply.add("second part");
        OnboardingManager.sendMessage(app, reply);
        // as the onboarding conversation reads it, the reply's two rows are one item
        Cursor cursor = query(OstMessageColumns.CONTENT_URI, OstMessageColumns.ALL_COLUMNS);
        // The first row is the bot text; the next is the reply's first part, and from it the item
        // gathers both parts.
        cursor.moveToNext();
        SentMessageItem item = new SentMessageItem(app, "ost", cursor);
        cursor.close();
        assertEquals(2, item.mItems.size());

        assertTrue(EditMessageUtils.toggleMessageLockState(app, item));
        assertTrue(item.isLocked());
        assertEquals(2, new OstMessageSelection().locked(true).query(app.getContentResolver()).getCount());
        assertTrue(EditMessageUtils.deleteSmsOrMms(app, item));
        cursor = query(OstMessageColumns.CONTENT_URI, new String[] { "text" });
        // Only the bot's own message is left.
        assertEquals(1, cursor.getCount());
        assertEquals("bot text", cursor.getString(0));
        cursor.close();
    }
}
