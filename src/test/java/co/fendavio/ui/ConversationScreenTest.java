/*
 * Robolectric tests that work the conversation detail screen by touch and check what each action
 * leaves behind: provider rows, started intents, options-menu state and scheduled alarms. Helpers
 * find a message's adapter item and its on-screen row by text, type and send through the compose
 * box, count provider rows, and build tap and swipe gestures from raw motion events. A test opens
 * a thread, waits for a known text, acts, then advances the main looper until the expected state
 * appears. AppStore is reset before and after each test, and the OstConversation cache is cleared
 * afterwards, so queued messages cannot carry over from one test to the next.
 */
package co.fendavio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract.Intents.Insert;
import android.provider.Telephony;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import co.fendavio.R;
import co.fendavio.app.OstApplication;
import co.fendavio.model.ContentItem;
import co.fendavio.model.Conversation;
import co.fendavio.model.DeletedMessageItem;
import co.fendavio.model.MessageItem;
import co.fendavio.model.OstConversation;
import co.fendavio.model.PendingMessageItem;
import co.fendavio.provider.message.MessageColumns;
import co.fendavio.receivers.SendMessageAlarmReceiver;
import co.fendavio.services.SendMessageService;
import co.fendavio.testing.AppStore;
import co.fendavio.testing.PhoneStandIns;
import co.fendavio.ui.activity.FragmentHostActivity;
import co.fendavio.ui.activity.MainActivity;
import co.fendavio.ui.fragment.ConversationCreateFragment;
import co.fendavio.ui.fragment.ConversationDetailFragment;
import co.fendavio.ui.fragment.ConversationOstFragment;
import co.fendavio.widget.messagelistitems.MessageListItem;
import co.fendavio.widget.messagelistitems.PendingMessageListItem;
import co.fendavio.widget.messagelistitems.ReceivedMessageListItem;
import co.fendavio.widget.messagelistitems.SentMessageListItem;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowTelephony;

/** Jobs 6, 7 (tap to resend, swipes), 14 and 26: the conversation screens as the user works them. */
@RunWith(RobolectricTestRunner.class)
public class ConversationScreenTest extends ScreenTestBase {
    /**
     * The fragment under test. It is set by open() and directly by two tests, and every helper
     * reads it.
     */
    private ConversationDetailFragment f;

    @Before
    public void emptyAppStore() throws Exception {
        // Resetting here, and again in teardown, means each test starts with an empty app store.
        AppStore.reset();
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        // Worked by touch, as on the phone (no keyboard selection in the lists).
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
    }

    @After
    public void clearAppStore() throws Exception {
        AppStore.reset();
        OstConversation.clearCache();
    }

    private void open(long threadId, String shown) throws Exception {
        // Blocks until a message containing shown is in the adapter. Callers must therefore name a
        // text the thread already holds, or the wait never ends.
        f = (ConversationDetailFragment) hosted(host(FragmentHostActivity.getIntent(
                app, "", ConversationDetailFragment.class, ConversationDetailFragment.getExtras(threadId))));
        idleUntil(() -> item(shown) != null);
    }

    /**
     * Scans the adapter in order and returns the first item whose pure string contains text.
     * DeletedMessageItem placeholders and items without content are skipped. Because matching is
     * by substring, "older" also matches any later text that contains it. Once a message is
     * deleted, the scan returns null.
     */
    private MessageItem item(String text) {
        for (int p = 0; f.listAdapter != null && p < f.listAdapter.getCount(); p++) {
            MessageItem item = f.listAdapter.getItem(p);
            if (!(item instanceof DeletedMessageItem) && item.mItems != null && item.mItems.getPureString().contains(text)) return item;
        }
        return null;
    }

    /** The row on screen that shows the message with the given text. */
    private MessageListItem at(String text) {
        for (int i = 0; i < f.listView.getChildCount(); i++) {
            if (item(text) != null && f.listAdapter.getItem(f.listView.getFirstVisiblePosition() + i) == item(text)) {
                return (MessageListItem) f.listView.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Inflates a fresh view for the message's position. Its class shows which bubble kind the
     * adapter chose for that item.
     */
    private Class<?> rowFor(String text) {
        for (int p = 0; p < f.listAdapter.getCount(); p++) {
            if (f.listAdapter.getItem(p) == item(text)) return f.listAdapter.getView(p, null, f.listView).getClass();
        }
        return null;
    }

    private String typed() {
        return ConversationDetailFragment.getMessageEditText(f).getText().toString();
    }

    /**
     * Waits until the sent text shows as a pending row on screen. Each failed check advances the
     * clock 100 ms, so the delayed scroll to the newest message can run.
     */
    private PendingMessageListItem send(String text) throws Exception {
        ConversationDetailFragment.getMessageEditText(f).setText(text);
        f.getView().findViewById(R.id.fragment_conversation_detail_sendButton).performClick();
        idleUntil(() -> {
            if (at(text) instanceof PendingMessageListItem) return true;
            // Time passes, so that the screen's delayed scroll to the latest message runs.
            shadowMainLooper().idleFor(Duration.ofMillis(100));
            return false;
        });
        return (PendingMessageListItem) at(text);
    }

    /**
     * Counts rows in the app's own message table for the thread that are not yet sent, which is
     * the size of its send queue.
     */
    private int pendingRows(long threadId) {
        Cursor c = app.getContentResolver().query(MessageColumns.CONTENT_URI, null,
                MessageColumns.THREAD_ID + " = ? AND " + MessageColumns.IS_SENT + " = 0",
                new String[] {Long.toString(threadId)}, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /**
     * For a single-message URI the count is 1 while the message exists and 0 once it is removed.
     */
    private int rows(Uri uri) {
        Cursor c = app.getContentResolver().query(uri, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /** A finger put down on the view's middle, moved sideways by dx and lifted, as the row gets it. */
    private static void touch(MessageListItem row, View where, float dx) {
        int[] at = new int[2];
        where.getLocationOnScreen(at);
        float x = at[0] + where.getWidth() / 2f, y = at[1] + where.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    /** Lets a swiped row's fade run a few frames, short of its end. */
    private static void fadeRuns() {
        // Runs six queued tasks and no more, so the fade is still in progress when the next touch
        // lands.
        for (int i = 0; i < 6; i++) shadowMainLooper().runOneTask();
    }

    @Test
    public void openedConversationShowsReceivedSentMmsAndPendingBubbles() throws Exception {
        // A sent message in the older thread, so the screen has one bubble of each direction.
        PhoneStandIns.addSms("5550100", "my reply", System.currentTimeMillis() - 50000, 2);
        ContentValues mms = new ContentValues();
        mms.put("thread_id", olderThread);
        // The MMS date is in seconds, unlike the SMS dates in milliseconds, as the Telephony MMS
        // table stores it.
        mms.put("date", System.currentTimeMillis() / 1000 - 40);
        mms.put("msg_box", Telephony.Mms.MESSAGE_BOX_INBOX);
        mms.put("m_type", 132);
        Uri mmsUri = app.getContentResolver().insert(Telephony.Mms.CONTENT_URI, mms);
        // Each inner array is flat key/value pairs, read two at a time by the loop. The third
        // array is the sender address and goes under "addr"; the first two are parts and go under
        // "part".
        String[][] parts = {{"ct", "text/plain", "text", "a picture"}, {"ct", "image/jpeg"}, {"address", "5550100", "type", "137"}};
        for (String[] values : parts) {
            ContentValues v = new ContentValues();
            for (int i = 0; i < values.length; i += 2) v.put(values[i], values[i + 1]);
            // Chooses the sub-path by identity with parts[2], not by content.
            app.getContentResolver().insert(Uri.withAppendedPath(mmsUri, values == parts[2] ? "addr" : "part"), v);
        }

        open(olderThread, "my reply");
        assertEquals(ReceivedMessageListItem.class, rowFor("older"));
        assertEquals(SentMessageListItem.class, rowFor("my reply"));
        // The MMS comes with its parts loaded from the phone's store.
        idleUntil(() -> rowFor("a picture") == ReceivedMessageListItem.class);
        // The second content item is the JPEG part, which shows the MMS parts were read from the
        // phone's store.
        assertEquals("image/jpeg", item("a picture").mItems.get(1).attachmentType);

        // Until its queue time is over, a pending bubble shows its progress; then it is being sent.
        OstApplication.getDatastore().persistQueueTime(1500);
        TextView status = (TextView) send("on its way").findViewById(R.id.text_view_date);
        PendingMessageItem queued = (PendingMessageItem) item("on its way");
        assertTrue(queued.mSendDate > System.currentTimeMillis());
        assertEquals(queued.getDisplayDetails(), status.getText().toString());
        idleUntil(() -> {
            shadowMainLooper().idleFor(Duration.ofMillis(50));
            return app.getString(R.string.message_list_sending).equals(status.getText().toString());
        });
    }

    @Test
    public void titleAndMenuActionsReachTheirResults() throws Exception {
        // Dial and the contact lookups are shown only once these permissions are held.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
        // A number held by a contact: the title names it; it and the menu open the contact.
        long contactId = PhoneStandIns.addContact("Ann Smith", "5550200");
        open(newerThread, "newer");
        Activity known = f.getActivity();
        TextView title = (TextView) known.findViewById(R.id.toolbar_conversationdetail_titleTextView);
        // Waits for the contact lookup to finish, seen when View contact becomes visible, before
        // reading the title.
        idleUntil(() -> shadowOf(known).getOptionsMenu().findItem(R.id.action_view_contact).isVisible());
        assertEquals("Ann Smith", title.getText().toString());
        title.performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(known).getNextStartedActivity().getAction());
        shadowOf(known).clickMenuItem(R.id.action_view_contact);
        assertTrue(shadowOf(known).getNextStartedActivity().getDataString().endsWith("/" + contactId));

        // No contact holds this one: the title and the menu offer to add it.
        open(olderThread, "older");
        Activity host = f.getActivity();
        host.findViewById(R.id.toolbar_conversationdetail_titleTextView).performClick();
        Intent add = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_INSERT, add.getAction());
        assertEquals("5550100", add.getStringExtra(Insert.PHONE));
        // For a number no contact holds, View contact stays hidden and Add contact is offered
        // instead.
        assertFalse(shadowOf(host).getOptionsMenu().findItem(R.id.action_view_contact).isVisible());
        shadowOf(host).clickMenuItem(R.id.action_add_contact);
        assertEquals("5550100", shadowOf(host).getNextStartedActivityForResult().intent.getStringExtra(Insert.PHONE));

        shadowOf(host).clickMenuItem(R.id.action_dial);
        assertEquals("tel:5550100", shadowOf(host).getNextStartedActivity().getDataString());
        shadowOf(host).clickMenuItem(R.id.action_edit_recipients);
        Intent edit = shadowOf(host).getNextStartedActivity();
        assertEquals(ConversationCreateFragment.class.getName(), edit.getStringExtra(FragmentHostActivity.FRAGMENT_CLASS_NAME_KEY));
        // Edit recipients opens the create screen through the same host activity, flagged so it is
        // not kept on the back stack.
        assertTrue((edit.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);

        // Muted for the first duration offered, then unmuted.
        shadowOf(host).clickMenuItem(R.id.action_mute);
        ListView durations = ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView();
        // Clicks the first duration in the mute dialog. A mute time in the future then turns the
        // menu item into Unmute.
        durations.performItemClick(durations.getAdapter().getView(0, null, durations), 0, 0);
        assertTrue(Conversation.get(app, olderThread, false).getMuteUntil() > System.currentTimeMillis());
        assertEquals(app.getString(R.string.action_unmute), shadowOf(host).getOptionsMenu().findItem(R.id.action_mute).getTitle());
        shadowOf(host).clickMenuItem(R.id.action_mute);
        assertEquals(app.getString(R.string.action_mute), shadowOf(host).getOptionsMenu().findItem(R.id.action_mute).getTitle());

        // The picked ringtone comes back to the screen and is kept for this thread.
        shadowOf(host).clickMenuItem(R.id.action_set_convo_ringtone);
        Intent picker = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        // Feeds the picked URI back as the picker's result. The screen must store it on the
        // conversation for this thread.
        shadowOf(host).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        assertEquals(tone.toString(), Conversation.get(app, olderThread, false).getRingToneUri());

        // Curfewed messages are offered for clearing, and cleared.
        OstApplication.getDatastore().persistCurfewEnabled(true);
        OstApplication.getDatastore().persistCurfewFrom(new Date());
        OstApplication.getDatastore().persistCurfewUntil(new Date());
        send("held back");
        idleUntil(() -> shadowOf(host).getOptionsMenu().findItem(R.id.action_clear_conversation).isVisible());
        shadowOf(host).clickMenuItem(R.id.action_clear_conversation);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(0, pendingRows(olderThread));

        // Delete asks first; then the thread's messages go and the screen closes.
        shadowOf(host).clickMenuItem(R.id.action_delete);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Waits until the phone's row for the thread is gone, then checks that the screen closed
        // itself.
        idleUntil(() -> rows(olderSms) == 0);
        assertTrue(host.isFinishing());
    }

    @Test
    public void failedMessageTapResendsAndSwipesDeleteOrRecall() throws Exception {
        Uri failed = PhoneStandIns.addSms("5550100", "did not go", System.currentTimeMillis() - 2000, 5);
        Uri alsoFailed = PhoneStandIns.addSms("5550100", "nor this", System.currentTimeMillis() - 1000, 5);
        open(olderThread, "nor this");
        idleUntil(() -> at("did not go") != null);
        // A tap (dx 0) on the status area of a failed message resends it.
        touch(at("did not go"), at("did not go").findViewById(R.id.message_swipe_msg_status_background), 0);
        // A pending copy takes its place, going out at once; the failed one leaves the phone's store.
        assertEquals(1, pendingRows(olderThread));
        assertEquals(0, rows(failed));
        idleUntil(() -> at("did not go") instanceof PendingMessageListItem);
        assertEquals(app.getString(R.string.message_list_sending),
                ((TextView) at("did not go").findViewById(R.id.text_view_date)).getText().toString());

        // A failed message swiped right to left is recalled into the compose box.
        touch(at("nor this"), at("nor this"), -400);
        idleUntil(() -> rows(alsoFailed) == 0 && "nor this".equals(typed()));

        // So is a pending one, which leaves a placeholder where it stood.
        MessageListItem row = send("changed my mind");
        // Recalling a pending message removes its queue row and puts its text in the compose box.
        // The count stays at 1 because the earlier resent copy is still unsent, and a
        // DeletedMessageItem placeholder ends the list.
        touch(row, row, -400);
        idleUntil(() -> pendingRows(olderThread) == 1 && typed().contains("changed my mind")
                && f.listAdapter.getItem(f.listAdapter.getCount() - 1) instanceof DeletedMessageItem);

        // Swiped left to right, a pending message is just deleted.
        row = send("never mind");
        // A left-to-right swipe deletes without recalling, so the compose box, cleared by the
        // send, stays empty.
        touch(row, row, 400);
        idleUntil(() -> pendingRows(olderThread) == 1 && item("never mind") == null);
        assertEquals("", typed());
    }

    @Test
    public void failedMessageSwipedFromItsStatusIsDeletedNotResent() throws Exception {
        Uri failed = PhoneStandIns.addSms("5550100", "wrong words", System.currentTimeMillis() - 1000, 5);
        open(olderThread, "wrong words");
        idleUntil(() -> at("wrong words") != null);
        // A left-to-right swipe started on the status area deletes the failed message. No pending
        // copy is created, unlike the tap above.
        touch(at("wrong words"), at("wrong words").findViewById(R.id.message_swipe_msg_status_background), 400);
        idleUntil(() -> rows(failed) == 0 && item("wrong words") == null);
        assertEquals(0, pendingRows(olderThread));
    }

    @Test
    public void leftTextAndAttachmentAreKeptAsDraftShownInTheListAndRestored() throws Exception {
        File image = new File(app.getCacheDir(), "photo.jpg");
        // A few bytes written to a file in the cache directory, so the attachment has a real file
        // URI.
        Files.write(image.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        ActivityController<FragmentHostActivity> first = Robolectric.buildActivity(FragmentHostActivity.class,
                FragmentHostActivity.getIntent(app, "", ConversationDetailFragment.class,
                        ConversationDetailFragment.getExtras(olderThread))).setup();
        f = (ConversationDetailFragment) hosted(first.get());
        idleUntil(() -> item("older") != null);
        ConversationDetailFragment.getMessageEditText(f).setText("half written");
        // Hands the file to the fragment through onActivityResult, the same route a picker's
        // result takes.
        f.onActivityResult(103, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // The activity is taken all the way to destroy. The text and the attachment must outlive
        // it as a draft.
        first.pause().stop().destroy();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) main.findViewById(R.id.conversationList);
        int row = rowOf(list, olderThread);
        // Subtracting the first visible position turns the adapter position into a child index.
        // The wait lasts until that row is laid out.
        idleUntil(() -> list.getChildAt(row - list.getFirstVisiblePosition()) != null);
        TextView snippet = (TextView) list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.snippetView);
        // The snippet text is also the failure message, so a failing run shows what the list
        // displayed.
        assertTrue(snippet.getText().toString(), snippet.getText().toString().contains("half written"));

        open(olderThread, "older");
        idleUntil(() -> "half written".equals(typed()));
        assertEquals(Uri.fromFile(image).toString(), ConversationDetailFragment.getAttachments(f).get(0).attachmentUri);
    }

    /** Lets time pass until the bot's delayed message arrives on the screen. */
    private void botSays(int... parts) throws Exception {
        // The expected text is one string resource, or two joined by a space. For example,
        // resources "A" and "B" give "A B". Each check advances 100 ms, since the bot's replies
        // arrive after a delay.
        String text = app.getString(parts[0]) + (parts.length > 1 ? " " + app.getString(parts[1]) : "");
        idleUntil(() -> {
            shadowMainLooper().idleFor(Duration.ofMillis(100));
            return item(text) != null;
        });
    }

    @Test
    public void onboardingBotAnswersOpeningSwipesAndReplyThenTheComicArrives() throws Exception {
        // The start posted the first message; the conversation list opens the app's own screen.
        shadowMainLooper().idleFor(Duration.ofSeconds(2));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.icon_tabs)).getChildAt(0)).getChildAt(1).performClick();
        ListView list = (ListView) main.findViewById(R.id.conversationList);
        // Opens the app's own conversation through the list, as a user would.
        list.getOnItemClickListener().onItemClick(list, null, rowOf(list, OstConversation.OST_CONVO_THREAD_ID), 0);
        // The hosted fragment is a ConversationOstFragment. It is stored in f, so every helper
        // above works on it unchanged.
        f = (ConversationOstFragment) hosted(host(nextStarted(main)));
        botSays(R.string.onboarding_001);
        botSays(R.string.onboarding_002);

        // A queued reply swiped right to left is recalled; one swiped the other way is deleted.
        MessageListItem row = send("take this back");
        touch(row, row, -400);
        // A tap while it fades away: the bot still hears of the recall once.
        fadeRuns();
        // A tap during the fade must not report the recall a second time. The count below expects
        // exactly one message containing that reply.
        touch(row, row, 0);
        botSays(R.string.onboarding_0051, R.string.onboarding_007);
        shadowMainLooper().idleFor(Duration.ofSeconds(2));
        int told = 0;
        for (int p = 0; p < f.listAdapter.getCount(); p++) {
            if (f.listAdapter.getItem(p).mItems != null && f.listAdapter.getItem(p).mItems.getPureString().contains(app.getString(R.string.onboarding_007))) told++;
        }
        assertEquals(1, told);
        row = send("throw this away");
        touch(row, row, 400);
        botSays(R.string.onboarding_0052, R.string.onboarding_008);

        // A reply left to go reaches the bot when its send alarm fires.
        send("hello bot");
        // Keeps the scheduled alarm with the latest trigger whose PendingIntent targets
        // SendMessageAlarmReceiver. Using >= means that when two times are equal, the later one in
        // the list wins.
        ScheduledAlarm alarm = null; // the latest send alarm
        for (ScheduledAlarm a : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (SendMessageAlarmReceiver.class.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())
                    && (alarm == null || a.triggerAtTime >= alarm.triggerAtTime)) {
                alarm = a;
            }
        }
        // Firing the alarm only records the service start, so the service is built from the
        // recorded intent and its command is run by hand.
        alarm.operation.send();
        shadowMainLooper().idle();
        Robolectric.buildService(SendMessageService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        botSays(R.string.onboarding_0053, R.string.onboarding_009);

        // On the next start the comic is copied from the app's assets into the conversation.
        ((OstApplication) app).onCreate();
        InputStream asset = app.getAssets().open("comic1.jpg");
        // Counts the asset's bytes one by one to learn its full size.
        long size = 0;
        while (asset.read() >= 0) size++;
        asset.close();
        long comicSize = size;
        // Looks for the first item whose first part is an image/jpg. The wait ends only when its
        // file has the asset's full length, so the copy must have finished, not merely begun.
        idleUntil(() -> {
            for (int p = 0; p < f.listAdapter.getCount(); p++) {
                // Items with no content parts give null and are passed over.
                ContentItem part = f.listAdapter.getItem(p).mItems.size() > 0 ? f.listAdapter.getItem(p).mItems.get(0) : null;
                if (part != null && "image/jpg".equals(part.attachmentType)) {
                    return new File(Uri.parse(part.attachmentUri).getPath()).length() == comicSize;
                }
            }
            return false;
        });
    }
}
