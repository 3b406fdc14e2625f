/*
 * Robolectric tests that reach conversations from outside the conversation list: the long-press
 * dialog on a message, text shared to a picked conversation, an sms: SENDTO address, and the
 * chat-head overlay. Every test checks its result where it lands, in the message provider, the
 * clipboard or the intent that was started, not only on screen. The chat-head tests share static
 * state in ChatHeadService and ChatHeadExpand. That state outlives a test, so teardown ends the
 * heads and dismisses the expanded view after each one.
 */
package co.fendavio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import co.fendavio.R;
import co.fendavio.app.OstApplication;
import co.fendavio.model.Conversation;
import co.fendavio.provider.message.MessageColumns;
import co.fendavio.services.ChatHeadService;
import co.fendavio.ui.activity.FragmentHostActivity;
import co.fendavio.ui.activity.ShareMessageActivity;
import co.fendavio.ui.fragment.ConversationDetailFragment;
import co.fendavio.widget.messagelistitems.MessageListItem;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTelephony;

/** Jobs 7, 18 and 24, with this app as the default SMS app. */
@RunWith(RobolectricTestRunner.class)
public class ConversationEntryTest extends ScreenTestBase {
    /**
     * Runs before each test, so the app reports itself as the default SMS package.
     */
    @Before
    public void defaultSmsApp() {
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
    }

    /**
     * ChatHeadService and ChatHeadExpand hold their views in static fields. Without this teardown,
     * a head opened by one test would still be showing when the next test starts.
     */
    @After
    public void endChatHeads() {
        ChatHeadService.endChatHeadsStatic();
        ChatHeadExpand.dismiss();
    }

    /**
     * Reads the locked column of the olderSms row. When the query finds no row it returns -1,
     * which is how the delete step below sees that the message is gone.
     */
    private int locked() {
        Cursor c = app.getContentResolver().query(olderSms, new String[] {"locked"}, null, null, null);
        int locked = c.moveToFirst() ? c.getInt(0) : -1;
        c.close();
        return locked;
    }

    @Test
    public void messageLongPressCopiesLocksUnlocksAndDeletes() throws Exception {
        FragmentHostActivity host = host(FragmentHostActivity.getIntent(
                app, "", ConversationDetailFragment.class, ConversationDetailFragment.getExtras(olderThread)));
        ConversationDetailFragment f = (ConversationDetailFragment) hosted(host);
        // A one-element array, so that the lambda below can record the position it finds.
        int[] at = {-1};
        // listAdapter stays null until the thread has loaded, so the loop guard checks it on every
        // pass. The wait ends once a row with the pure string "older" is found.
        idleUntil(() -> {
            for (int i = 0; f.listAdapter != null && i < f.listAdapter.getCount(); i++) {
                if ("older".equals(f.listAdapter.getItem(i).mItems.getPureString())) at[0] = i;
            }
            return at[0] >= 0;
        });
        // Builds the row straight from the adapter with no parent layout pass. That is enough,
        // because the test drives the row's long-click runnable rather than touch events.
        MessageListItem row = (MessageListItem) f.listAdapter.getView(at[0], null, f.listView);
        row.longClickRunnable.run(); // what the row's touch listener runs when a press is held
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView().findViewById(R.id.copy_messages).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("older", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // A second long press opens a fresh dialog. Its custom view is kept in details, so both
        // lock clicks and the delete all act on that one dialog.
        row.longClickRunnable.run();
        View details = ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView();
        details.findViewById(R.id.whitelist_message).performClick();
        // The first click locks the message (1) and the dialog title switches to the lock wording.
        // The second click unlocks it (0). Delete then removes the row, so locked() falls back to
        // -1.
        assertEquals(1, locked());
        assertEquals(app.getString(R.string.delete_message_details_lock),
                ((TextView) details.findViewById(R.id.message_name)).getText().toString());
        details.findViewById(R.id.whitelist_message).performClick();
        assertEquals(0, locked());
        details.findViewById(R.id.delete_message).performClick();
        assertEquals(-1, locked());
    }

    @Test
    public void sharedTextGoesIntoThePickedConversation() throws Exception {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "look at this");
        ShareMessageActivity share = Robolectric.buildActivity(ShareMessageActivity.class, send).setup().get();
        ListView list = (ListView) share.findViewById(R.id.conversationList);
        // Calls the click listener directly with the position rowOf finds. The null view shows
        // that the listener works from the position alone.
        list.getOnItemClickListener().onItemClick(list, null, rowOf(list, olderThread), 0);
        Intent opened = nextStarted(share);
        assertEquals(olderThread, threadIdOf(opened));
        // The shared text travels as the first element of the "Ost:MsgAttachmentUris" string-array
        // extra, not as EXTRA_TEXT.
        assertEquals("look at this", opened.getStringArrayExtra("Ost:MsgAttachmentUris")[0]);
        assertTrue(share.isFinishing());
    }

    @Test
    public void sendToAnSmsAddressOpensThatConversation() throws Exception {
        Intent sendTo = new Intent(Intent.ACTION_SENDTO, Uri.parse("sms:5550300")).putExtra(Intent.EXTRA_TEXT, "hi");
        ActivityController<ShareMessageActivity> starting = Robolectric.buildActivity(ShareMessageActivity.class, sendTo).create();
        // The conversation loads in the background; a collection meanwhile must not lose it.
        System.gc();
        Intent opened = nextStarted(starting.start().resume().get());
        // The thread that was opened must resolve to a conversation whose first recipient is the
        // number from the sms: URI.
        assertEquals("5550300", Conversation.get(app, threadIdOf(opened), true).getRecipients().get(0).getNumber());
        assertEquals("hi", opened.getStringArrayExtra("Ost:MsgAttachmentUris")[0]);
    }

    /**
     * Waits until the expanded view has a loaded thread with at least one message, then types the
     * text and presses send. The sent row is then found by its ATTACHMENT_URI column, which holds
     * the text. Each caller therefore passes a distinct text, and the thread id of that row is
     * returned.
     */
    private long sendFromChatHead(String text) throws Exception {
        idleUntil(() -> !ChatHeadExpand.threadLoading && ChatHeadExpand.messageAdapter.getCount() > 0);
        ChatHeadExpand.messageInput.setText(text);
        ChatHeadExpand.rootView.findViewById(R.id.btnAttachSend).performClick();
        Cursor c = app.getContentResolver().query(MessageColumns.CONTENT_URI, new String[] {MessageColumns.THREAD_ID},
                MessageColumns.ATTACHMENT_URI + " = ?", new String[] {text}, null);
        c.moveToFirst();
        long id = c.getLong(0);
        c.close();
        return id;
    }

    /** Chat heads for both threads, the head tapped: the expanded view opens on the newest thread. */
    private void expandChatHeads() {
        // Overlay permission and the chat-heads setting are both switched on before the service is
        // started.
        ShadowSettings.setCanDrawOverlays(true);
        OstApplication.getDatastore().setChatHeadsEnabled(true);
        ArrayList<String> ids = new ArrayList<>();
        ids.add(String.valueOf(olderThread));
        ids.add(String.valueOf(newerThread));
        // startCommand(0, 1) delivers the intent with no flags and start id 1.
        Robolectric.buildService(ChatHeadService.class, new Intent(app, ChatHeadService.class)
                .putStringArrayListExtra(ChatHeadService.THREAD_IDS_EXTRA, ids)).create().startCommand(0, 1);
        View head = ChatHeadService.getChatHeadView();
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point 50 ms apart make a tap, not a drag.
        head.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        head.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /** A tap on a head in the expanded row (children in reverse order of the conversations). */
    private static void tapExpandedHead(int child) {
        int[] at = new int[2];
        // Takes the screen position of the head and offsets it 10 px inside. The events go to
        // rootView, so the view's own hit-testing decides which head receives the tap.
        ChatHeadExpand.chatHeadsLayout.getChildAt(child).getLocationOnScreen(at);
        long t = SystemClock.uptimeMillis();
        ChatHeadExpand.rootView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 10, at[1] + 10, 0));
        ChatHeadExpand.rootView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at[0] + 10, at[1] + 10, 0));
    }

    @Test
    public void chatHeadSendsToTheSelectedConversation() throws Exception {
        // A tap on the head opens the newest thread, the selected one; it holds one message.
        expandChatHeads();
        assertEquals(newerThread, sendFromChatHead("to the newer"));
        // A tap on the other head switches to its conversation.
        tapExpandedHead(0);
        assertEquals(olderThread, sendFromChatHead("to the older"));
    }

    @Test
    public void chatHeadKeepsTheDraftOfTheConversationItLeaves() throws Exception {
        expandChatHeads();
        idleUntil(() -> !ChatHeadExpand.threadLoading);
        ChatHeadExpand.messageInput.setText("half written");
        tapExpandedHead(0);
        idleUntil(() -> !ChatHeadExpand.threadLoading);
        assertEquals("", ChatHeadExpand.messageInput.getText().toString());
        tapExpandedHead(1);
        // The draft is checked by waiting rather than by a direct assertion, because it reappears
        // only after the thread has loaded again.
        idleUntil(() -> "half written".equals(ChatHeadExpand.messageInput.getText().toString()));
    }
}
