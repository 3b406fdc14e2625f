/*
 * Walks data through the app's own message tables. After the startup posts the bot's first
 * message, a reply is queued through SendUtils.addPendingItemToCursor and read back as a
 * PendingMessageItem. SendMessageService then moves it into the onboarding conversation and
 * deletes the pending row. A content observer counts the writes to the message table along the
 * way. Last, drafts are written for two threads, read and deleted by thread through
 * DraftMessageSelection.
 */
package co.fendavio.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import co.fendavio.R;
import co.fendavio.model.ContentItems;
import co.fendavio.model.DraftMessage;
import co.fendavio.model.OstConversation;
import co.fendavio.model.PendingMessageItem;
import co.fendavio.provider.draftmessage.DraftMessageColumns;
import co.fendavio.provider.draftmessage.DraftMessageContentValues;
import co.fendavio.provider.draftmessage.DraftMessageSelection;
import co.fendavio.provider.message.MessageColumns;
import co.fendavio.provider.message.MessageCursor;
import co.fendavio.provider.message.MessageSelection;
import co.fendavio.provider.ostmessage.MessageType;
import co.fendavio.provider.ostmessage.OstMessageCursor;
import co.fendavio.provider.ostmessage.OstMessageSelection;
import co.fendavio.testing.AppStore;
import co.fendavio.util.SendUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PendingMessageStoreTest {
    @Test
    public void onboardingPendingAndDraftMessagesAreWrittenReadBackAndDeleted() throws Exception {
        // Clears the static store, so the startup's first message and the counts below begin from
        // empty tables.
        AppStore.reset();
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        // The observer records each change to the message table, so the counts show exactly one
        // notification per insert and per delete.
        final List<Uri> changes = new ArrayList<>();
        resolver.registerContentObserver(MessageColumns.CONTENT_URI, true, new ContentObserver(null) {
            @Override public void onChange(boolean selfChange, Uri uri) { changes.add(uri); }
        });

        // the app's start posts the bot's first message into ost_message
        shadowMainLooper().idleFor(Duration.ofSeconds(2));
        // Reads the bot's inbox row in ost_message, posted while the looper ran for two seconds.
        OstMessageCursor bot = new OstMessageSelection().box(MessageType.inbox).query(resolver);
        assertTrue(bot.moveToFirst());
        assertEquals(app.getString(R.string.onboarding_001), bot.getText());
        // The onboarding conversation is built from the bot's row, so the reply is queued on its
        // thread.
        OstConversation ost = new OstConversation(app, bot);

        // a reply queued as every send is, read back as the send worker reads it
        ContentItems items = new ContentItems();
        items.add("Hi bot");
        Uri pending = SendUtils.addPendingItemToCursor(app, items, ost, true, 0, false);
        // Queuing the reply is the first write the observer sees.
        assertEquals(1, changes.size());
        MessageSelection selection = new MessageSelection();
        // Pending means not yet sent on the onboarding thread, which is how the row is found
        // again.
        selection.threadId(OstConversation.OST_CONVO_THREAD_ID).and().isSent(false);
        MessageCursor cursor = selection.query(resolver, MessageColumns.ALL_COLUMNS);
        assertTrue(cursor.moveToFirst());
        assertEquals(ContentUris.parseId(pending), cursor.getId());
        // Built from the cursor row, as the send worker reads it, so its items must give back the
        // text.
        PendingMessageItem item = new PendingMessageItem(app, cursor);
        assertEquals("Hi bot", item.mItems.getPureString());

        // the worker hands it to the onboarding conversation and drops the pending row
        Intent intent = new Intent(app, SendMessageService.class).putExtras(SendMessageService.getExtras(item.mMsgId));
        // onHandleIntent runs on the test thread, so its effects can be checked right after
        // without idling.
        Robolectric.buildService(SendMessageService.class, intent).create().get().onHandleIntent(intent);
        assertEquals(0, selection.query(resolver).getCount());
        // Deleting the pending row is the second change seen.
        assertEquals(2, changes.size());
        // The reply now sits in the onboarding table's outbox with the same text.
        OstMessageCursor reply = new OstMessageSelection().box(MessageType.outbox).query(resolver);
        assertTrue(reply.moveToFirst());
        assertEquals("Hi bot", reply.getText());

        // a draft saved, loaded and deleted per thread as the conversation screen does it
        long now = System.currentTimeMillis();
        // Two threads, 7 and 8, each get one draft, so the later selection and delete for thread 7
        // must leave thread 8 alone.
        for (long thread = 7; thread <= 8; thread++) {
            new DraftMessageContentValues().putThreadId(thread).putStitchId(now).putUpdateTimestamp(now)
                    .putMessageAttachmentType("text/plain").putMessageAttachmentUri("draft " + thread)
                    .putCreateTimestamp(now).insert(resolver);
        }
        DraftMessageSelection drafts = new DraftMessageSelection();
        drafts.threadId(7);
        // The selection's sel and args go to a plain resolver query, so thread 7's draft is read
        // as the conversation screen reads it.
        Cursor draftCursor = resolver.query(DraftMessageColumns.CONTENT_URI, DraftMessageColumns.ALL_COLUMNS,
                drafts.sel(), drafts.args(), null);
        assertEquals(1, draftCursor.getCount());
        draftCursor.moveToFirst();
        assertEquals("draft 7", new DraftMessage(draftCursor).attachmentItems.getPureString());
        // delete returns the number of rows removed, here only thread 7's draft.
        assertEquals(1, drafts.delete(resolver));
        // Thread 8's draft is the one row left.
        assertEquals(1, new DraftMessageSelection().query(resolver).getCount());
    }
}
