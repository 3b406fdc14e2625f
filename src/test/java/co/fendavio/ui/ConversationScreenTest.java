package co.fendavio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import co.fendavio.R;
import co.fendavio.app.OstApplication;
import co.fendavio.model.Conversation;
import co.fendavio.model.DeletedMessageItem;
import co.fendavio.model.MessageItem;
import co.fendavio.model.OstConversation;
import co.fendavio.model.PendingMessageItem;
import co.fendavio.provider.draftmessage.DraftMessageSelection;
import co.fendavio.provider.message.MessageColumns;
import co.fendavio.testing.AppStore;
import co.fendavio.testing.PhoneStandIns;
import co.fendavio.ui.activity.FragmentHostActivity;
import co.fendavio.ui.activity.MainActivity;
import co.fendavio.ui.fragment.ConversationCreateFragment;
import co.fendavio.ui.fragment.ConversationDetailFragment;
import co.fendavio.widget.messagelistitems.MessageListItem;
import co.fendavio.widget.messagelistitems.PendingMessageListItem;
import co.fendavio.widget.messagelistitems.ReceivedMessageListItem;
import co.fendavio.widget.messagelistitems.SentMessageListItem;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowTelephony;

/** Jobs 6, 7 (tap to resend, swipes) and 14: the conversation screen as the user works it. */
@RunWith(RobolectricTestRunner.class)
public class ConversationScreenTest extends ScreenTestBase {
    @Before
    public void emptyAppStore() throws Exception {
        AppStore.reset();
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        // The screen is worked by touch, as on the phone (no keyboard selection in the lists).
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
    }

    @After
    public void clearAppStore() throws Exception {
        AppStore.reset();
        OstConversation.clearCache();
    }

    private ConversationDetailFragment open(long threadId, String shown) throws Exception {
        FragmentHostActivity host = host(FragmentHostActivity.getIntent(
                app, "", ConversationDetailFragment.class, ConversationDetailFragment.getExtras(threadId)));
        ConversationDetailFragment f = (ConversationDetailFragment) hosted(host);
        idleUntil(() -> at(f, shown) != null);
        return f;
    }

    /** The row on screen that shows a message whose text contains the given text. */
    private static MessageListItem at(ConversationDetailFragment f, String text) {
        for (int i = 0; f.listAdapter != null && i < f.listView.getChildCount(); i++) {
            MessageItem item = f.listAdapter.getItem(f.listView.getFirstVisiblePosition() + i);
            if (!(item instanceof DeletedMessageItem) && item.mItems.getPureString().contains(text)) {
                return (MessageListItem) f.listView.getChildAt(i);
            }
        }
        return null;
    }

    /** The kind of row the list makes for the message whose text contains the given text. */
    private static Class<?> rowFor(ConversationDetailFragment f, String text) {
        for (int p = 0; p < f.listAdapter.getCount(); p++) {
            if (f.listAdapter.getItem(p).mItems.getPureString().contains(text)) {
                return f.listAdapter.getView(p, null, f.listView).getClass();
            }
        }
        return null;
    }

    private static boolean shows(ConversationDetailFragment f, Class<?> type) {
        for (int i = 0; i < f.listAdapter.getCount(); i++) {
            if (type.isInstance(f.listAdapter.getItem(i))) return true;
        }
        return false;
    }

    private static void send(ConversationDetailFragment f, String text) {
        ConversationDetailFragment.getMessageEditText(f).setText(text);
        f.getView().findViewById(R.id.fragment_conversation_detail_sendButton).performClick();
    }

    private int pendingRows(long threadId) {
        Cursor c = app.getContentResolver().query(MessageColumns.CONTENT_URI, null,
                MessageColumns.THREAD_ID + " = ? AND " + MessageColumns.IS_SENT + " = 0",
                new String[] {Long.toString(threadId)}, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    private int rows(Uri uri) {
        Cursor c = app.getContentResolver().query(uri, null, null, null, null);
        int n = c == null ? 0 : c.getCount();
        if (c != null) c.close();
        return n;
    }

    /** A finger put down on the row's middle and moved sideways by dx, then lifted. */
    private static void swipe(MessageListItem row, float dx) {
        int[] at = new int[2];
        row.getLocationOnScreen(at);
        float x = at[0] + row.getWidth() / 2f, y = at[1] + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    /** A tap where the row shows its status (the date line of a failed message). */
    private static void tapStatus(MessageListItem row) {
        View status = row.findViewById(R.id.message_swipe_msg_status_background);
        int[] at = new int[2];
        status.getLocationOnScreen(at);
        float x = at[0] + status.getWidth() / 2f, y = at[1] + status.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void openedConversationShowsReceivedSentMmsAndPendingBubbles() throws Exception {
        long now = System.currentTimeMillis();
        PhoneStandIns.addSms("5550100", "my reply", now - 50000, 2);
        ContentValues mms = new ContentValues();
        mms.put("thread_id", olderThread);
        mms.put("date", (now - 40000) / 1000);
        mms.put("msg_box", Telephony.Mms.MESSAGE_BOX_INBOX);
        mms.put("m_type", 132);
        Uri mmsUri = app.getContentResolver().insert(Telephony.Mms.CONTENT_URI, mms);
        ContentValues part = new ContentValues();
        part.put("ct", "text/plain");
        part.put("text", "a picture");
        app.getContentResolver().insert(Uri.withAppendedPath(mmsUri, "part"), part);
        part.clear();
        part.put("ct", "image/jpeg");
        app.getContentResolver().insert(Uri.withAppendedPath(mmsUri, "part"), part);
        ContentValues addr = new ContentValues();
        addr.put("address", "5550100");
        addr.put("type", 137);
        app.getContentResolver().insert(Uri.withAppendedPath(mmsUri, "addr"), addr);

        ConversationDetailFragment f = open(olderThread, "my reply");
        assertEquals(ReceivedMessageListItem.class, rowFor(f, "older"));
        assertEquals(SentMessageListItem.class, rowFor(f, "my reply"));
        // The MMS comes with its parts loaded from the phone's store.
        idleUntil(() -> rowFor(f, "a picture") == ReceivedMessageListItem.class);
        MessageItem picture = f.listAdapter.getItem(f.listAdapter.getCount() - 1);
        assertEquals("image/jpeg", picture.mItems.get(1).attachmentType);

        send(f, "on its way");
        idleUntil(() -> at(f, "on its way") != null);
        PendingMessageListItem pending = (PendingMessageListItem) at(f, "on its way");
        assertEquals(1, pendingRows(olderThread));
        // Until the queue time is over, the bubble counts down to its send time.
        PendingMessageItem item = (PendingMessageItem) f.listAdapter.getItem(f.listAdapter.getCount() - 1);
        assertTrue(item.mSendDate > System.currentTimeMillis());
        assertEquals(item.getDisplayDetails(), ((TextView) pending.findViewById(R.id.text_view_date)).getText().toString());
    }

    @Test
    public void menuActionsReachTheirResults() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
        ConversationDetailFragment f = open(olderThread, "older");
        Activity host = f.getActivity();
        // No contact holds the number: the title and the menu offer to add one.
        TextView title = (TextView) host.findViewById(R.id.toolbar_conversationdetail_titleTextView);
        title.performClick();
        Intent add = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_INSERT, add.getAction());
        assertEquals("5550100", add.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        assertTrue(shadowOf(f.getActivity()).getOptionsMenu().findItem(R.id.action_add_contact).isVisible());
        assertFalse(shadowOf(f.getActivity()).getOptionsMenu().findItem(R.id.action_view_contact).isVisible());

        shadowOf(host).clickMenuItem(R.id.action_dial);
        Intent call = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550100", call.getDataString());

        shadowOf(host).clickMenuItem(R.id.action_edit_recipients);
        Intent edit = shadowOf(host).getNextStartedActivity();
        assertEquals(ConversationCreateFragment.class.getName(), edit.getStringExtra(FragmentHostActivity.FRAGMENT_CLASS_NAME_KEY));
        assertTrue((edit.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);

        // Mute for the first duration offered, then unmute.
        shadowOf(host).clickMenuItem(R.id.action_mute);
        MaterialDialog mute = (MaterialDialog) ShadowDialog.getLatestDialog();
        ListView durations = mute.getListView();
        durations.performItemClick(durations.getAdapter().getView(0, null, durations), 0, 0);
        assertTrue(Conversation.get(app, olderThread, false).getMuteUntil() > System.currentTimeMillis());
        assertEquals(app.getString(R.string.action_unmute), shadowOf(f.getActivity()).getOptionsMenu().findItem(R.id.action_mute).getTitle().toString());
        shadowOf(host).clickMenuItem(R.id.action_mute);
        assertEquals(app.getString(R.string.action_mute), shadowOf(f.getActivity()).getOptionsMenu().findItem(R.id.action_mute).getTitle().toString());

        // The picked ringtone comes back to the screen and is kept for this thread.
        shadowOf(host).clickMenuItem(R.id.action_set_convo_ringtone);
        Intent picker = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        shadowOf(host).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        assertEquals(tone.toString(), Conversation.get(app, olderThread, false).getRingToneUri());

        // Curfewed messages are offered for clearing, and cleared.
        java.util.Date now = new java.util.Date();
        OstApplication.getDatastore().persistCurfewEnabled(true);
        OstApplication.getDatastore().persistCurfewFrom(now);
        OstApplication.getDatastore().persistCurfewUntil(now);
        send(f, "held back");
        idleUntil(() -> shadowOf(f.getActivity()).getOptionsMenu().findItem(R.id.action_clear_conversation).isVisible());
        shadowOf(host).clickMenuItem(R.id.action_clear_conversation);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(0, pendingRows(olderThread));

        // Delete asks first; then the thread's messages go and the screen closes.
        shadowOf(host).clickMenuItem(R.id.action_delete);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idleUntil(() -> rows(olderSms) == 0);
        assertTrue(host.isFinishing());
    }

    @Test
    public void knownContactIsViewedFromTitleAndMenu() throws Exception {
        long contactId = PhoneStandIns.addContact("Ann Smith", "5550200");
        ConversationDetailFragment f = open(newerThread, "newer");
        Activity host = f.getActivity();
        TextView title = (TextView) host.findViewById(R.id.toolbar_conversationdetail_titleTextView);
        idleUntil(() -> shadowOf(f.getActivity()).getOptionsMenu().findItem(R.id.action_view_contact).isVisible());
        assertEquals("Ann Smith", title.getText().toString());
        title.performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(host).getNextStartedActivity().getAction());
        shadowOf(host).clickMenuItem(R.id.action_view_contact);
        Intent view = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().contains(Long.toString(contactId)));
    }

    @Test
    public void failedMessageTapResendsAndSwipesDeleteOrRecall() throws Exception {
        long now = System.currentTimeMillis();
        Uri failed = PhoneStandIns.addSms("5550100", "did not go", now - 2000, 5);
        Uri alsoFailed = PhoneStandIns.addSms("5550100", "nor this", now - 1000, 5);
        ConversationDetailFragment f = open(olderThread, "nor this");
        tapStatus(at(f, "did not go"));
        // A new pending row takes its place, and the failed one leaves the phone's store.
        assertEquals(1, pendingRows(olderThread));
        assertEquals(0, rows(failed));

        // A failed message swiped right to left is recalled into the compose box.
        swipe(at(f, "nor this"), -400);
        idleUntil(() -> rows(alsoFailed) == 0
                && "nor this".equals(ConversationDetailFragment.getMessageEditText(f).getText().toString()));

        // So is a pending one, which leaves a placeholder where it stood.
        send(f, "changed my mind");
        idleUntil(() -> at(f, "changed my mind") instanceof PendingMessageListItem);
        swipe(at(f, "changed my mind"), -400);
        idleUntil(() -> pendingRows(olderThread) == 1 && shows(f, DeletedMessageItem.class)
                && ConversationDetailFragment.getMessageEditText(f).getText().toString().contains("changed my mind"));

        // Swiped left to right, a pending message is just deleted.
        ConversationDetailFragment.getMessageEditText(f).setText("");
        send(f, "never mind");
        idleUntil(() -> at(f, "never mind") instanceof PendingMessageListItem);
        swipe(at(f, "never mind"), 400);
        idleUntil(() -> pendingRows(olderThread) == 1 && at(f, "never mind") == null);
        assertEquals("", ConversationDetailFragment.getMessageEditText(f).getText().toString());
    }

    @Test
    public void leftTextAndAttachmentAreKeptAsDraftShownInTheListAndRestored() throws Exception {
        File image = new File(app.getCacheDir(), "photo.jpg");
        FileOutputStream out = new FileOutputStream(image);
        out.write(new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        out.close();
        ActivityController<FragmentHostActivity> first = Robolectric.buildActivity(FragmentHostActivity.class,
                FragmentHostActivity.getIntent(app, "", ConversationDetailFragment.class,
                        ConversationDetailFragment.getExtras(olderThread))).setup();
        ConversationDetailFragment f = (ConversationDetailFragment) hosted(first.get());
        idleUntil(() -> at(f, "older") != null);
        ConversationDetailFragment.getMessageEditText(f).setText("half written");
        f.onActivityResult(103, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        assertEquals(1, ConversationDetailFragment.getAttachments(f).size());
        first.pause().stop().destroy();

        DraftMessageSelection drafts = new DraftMessageSelection();
        drafts.threadId(olderThread);
        Cursor saved = drafts.query(app.getContentResolver());
        assertEquals(2, saved.getCount());
        saved.close();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) main.findViewById(R.id.conversationList);
        int row = rowOf(list, olderThread);
        idleUntil(() -> list.getChildAt(row - list.getFirstVisiblePosition()) != null);
        TextView snippet = (TextView) list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.snippetView);
        assertTrue(snippet.getText().toString(), snippet.getText().toString().contains("half written"));

        ConversationDetailFragment back = open(olderThread, "older");
        idleUntil(() -> "half written".equals(ConversationDetailFragment.getMessageEditText(back).getText().toString()));
        assertEquals(Uri.fromFile(image).toString(), ConversationDetailFragment.getAttachments(back).get(0).attachmentUri);
    }
}
