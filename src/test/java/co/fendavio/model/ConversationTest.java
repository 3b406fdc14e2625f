/*
 * Reads threads from the phone's thread provider, as the list loader does, into Conversation
 * objects. It checks each thread's recipients, snippet, date and unread count, and that mute and
 * ring tone written through one Conversation are read back by a later Conversation.get for the
 * same thread id. The second test resolves ContactLists to an existing or a newly created thread.
 */
package co.fendavio.model;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import co.fendavio.testing.PhoneStandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static co.fendavio.testing.PhoneStandIns.addSms;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ConversationTest {

    /** The thread list as the list loader and the notifications read it; mute and ring tone kept per thread. */
    @Test
    public void threadsGiveRecipientsSnippetDateUnreadAndKeepMute() {
        PhoneStandIns.register();
        Context context = RuntimeEnvironment.getApplication();
        // Two messages share one number and so one thread; the third number gets its own thread.
        addSms("5551230001", "first", 1000L, 1);
        addSms("5551230001", "second", 3000L, 1);
        addSms("5551230002", "mine", 2000L, 2);

        // Sorting by date DESC puts the thread whose latest message is at 3000 first, ahead of the
        // one at 2000.
        Cursor cursor = context.getContentResolver().query(Conversation.sAllThreadsUri,
                Conversation.ALL_THREADS_PROJECTION, "message_count != 0", null, "date DESC");
        List<Conversation> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            list.add(Conversation.from(context, cursor, true));
        }
        cursor.close();
        assertEquals(2, list.size());
        Conversation unread = list.get(0);
        assertEquals("5551230001", unread.getRecipientsAsString(";"));
        assertEquals("second", unread.getSnippet());
        assertEquals(3000L, unread.getDate());
        // Both messages of the first thread count toward its unread count of 2, while the other
        // thread has none.
        assertEquals(2, unread.getHasUnreadMessageCount());
        assertEquals(0, list.get(1).getHasUnreadMessageCount());

        String tone = "content://media/internal/audio/media/7";
        // Mute and ring tone are saved per thread, so a fresh Conversation.get must see them.
        unread.muteConvo(context, 5000L);
        unread.setRingTone(context, Uri.parse(tone));
        Conversation again = Conversation.get(context, unread.getThreadId(), false);
        assertEquals(5000L, again.getMuteUntil());
        assertEquals(tone, again.getRingToneUri());
        // The reload through Conversation.get reports 1 here, not the 2 the list query gave.
        assertEquals(1, again.getHasUnreadMessageCount());
        // Muting one thread leaves the other thread's object at 0.
        assertEquals(0, list.get(1).getMuteUntil());

        again.unmuteConvo(context);
        // markAsRead is called on the reloaded object; the next get must show no unread messages.
        again.markAsRead();
        Conversation read = Conversation.get(context, unread.getThreadId(), true);
        assertEquals(0, read.getMuteUntil());
        // Unmuting clears only the mute time; the ring tone stays.
        assertEquals(tone, read.getRingToneUri());
        assertEquals(0, read.getHasUnreadMessageCount());
    }

    @Test
    public void recipientsFindTheirThreadOrGetANewOne() {
        PhoneStandIns.register();
        Context context = RuntimeEnvironment.getApplication();
        addSms("5551230001", "hello", 1000L, 1);
        ContactList known = new ContactList();
        // The dashed form must find the thread stored under the undashed number.
        known.addContact(new Contact("555-123-0001", "", null));
        Conversation existing = Conversation.get(context, known, true);
        assertEquals("hello", existing.getSnippet());

        ContactList group = new ContactList();
        group.addContact(new Contact("5551230001", "", null));
        group.addContact(new Contact("5551230003", "", null));
        // A recipient set with no thread yet gets a new thread, distinct from the one-number
        // thread.
        Conversation created = Conversation.get(context, group, true);
        assertNotEquals(existing.getThreadId(), created.getThreadId());
        assertEquals(2, created.getRecipients().size());
        // Asking again for the same group returns the thread just created rather than a third one.
        assertEquals(created.getThreadId(), Conversation.get(context, group, true).getThreadId());
        // An id with no thread gives null rather than an empty Conversation.
        assertNull(Conversation.get(context, created.getThreadId() + 100, true));
    }
}
