/*
 * Drives MainActivity's People, Conversations and curfew tabs, the new-conversation screen and the
 * settings screen, on the two-thread phone that ScreenTestBase prepares. onTab stores a tab index
 * before the activity is built, so it opens on that page. holdIn sends messages under a full-day
 * curfew so that the curfew tab has rows. The tests wait with idleUntil and read the next started
 * intent to check which conversation opened. Settings are changed on one screen, that screen is
 * torn down, and the values are read back in a new one.
 */
package co.fendavio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import co.fendavio.R;
import co.fendavio.app.Datastore;
import co.fendavio.app.OstApplication;
import co.fendavio.lookup.FrequentContactsQuery;
import co.fendavio.model.ContentItems;
import co.fendavio.model.Conversation;
import co.fendavio.provider.message.MessageSelection;
import co.fendavio.testing.AppStore;
import co.fendavio.testing.PhoneStandIns;
import co.fendavio.ui.activity.FragmentHostActivity;
import co.fendavio.ui.activity.MainActivity;
import co.fendavio.ui.fragment.ConversationCreateFragment;
import co.fendavio.ui.fragment.PersonListFragment;
import co.fendavio.ui.fragment.SettingsFragment;
import co.fendavio.util.SendUtils;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

/**
 * Jobs 4, 5, 8, 10 and 25 from the main screen. This app is not the default SMS app here, so the
 * conversation and curfew lists start with the banner's spacer row.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest extends ScreenTestBase {
    /**
     * Taken when the test object is built; the tests write settings through it, and the activities
     * read them back.
     */
    private final Datastore datastore = OstApplication.getDatastore();

    private MainActivity onTab(int tab) {
        // Must come before buildActivity, because the activity picks its opening page from the
        // stored index.
        datastore.setMainTabIndex(tab);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private String numberOf(long threadId) {
        // Only the first recipient's number is returned, which identifies the one-person threads
        // used here.
        return Conversation.get(app, threadId, true).getRecipients().get(0).getNumber();
    }

    /** Puts the whole day under curfew (from and until at the same time) and holds a message in each thread. */
    private void holdIn(long... threads) {
        // From and until are the same moment, so the curfew covers the whole day. The send
        // callbacks ignore their results; the tests instead wait for the curfew list to show the
        // held rows.
        datastore.persistCurfewEnabled(true);
        datastore.persistCurfewFrom(new Date());
        datastore.persistCurfewUntil(datastore.getCurfewFrom());
        for (long thread : threads) {
            ContentItems items = new ContentItems();
            items.add("held");
            SendUtils.sendMessages(app, items, Conversation.get(app, thread, true), true, false, new SendUtils.SendResult() {
                @Override public void success() { }
                @Override public void failure() { }
            });
        }
    }

    private static String header(ListView list, int row) {
        // Builds a fresh row with a null convertView, so the header state comes only from the
        // adapter for that position. Returns null when the header is not VISIBLE.
        TextView header = (TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.headerView);
        return header.getVisibility() == View.VISIBLE ? header.getText().toString() : null;
    }

    @Test
    public void peopleSearchFiltersAndATypedNumberOpensItsConversation() throws Exception {
        PhoneStandIns.addContact("Ada Lovelace", "5550111");
        PhoneStandIns.addContact("Bob Stone", "5550122");
        MainActivity main = onTab(0);
        ListView people = (ListView) main.findViewById(R.id.contact_list);
        EditText search = (EditText) main.findViewById(R.id.search_edit);
        search.setText("Bob");
        // Waits until the adapter exists and holds exactly one row, since the filtered list may
        // not be ready at once.
        idleUntil(() -> people.getAdapter() != null && people.getAdapter().getCount() == 1);
        assertEquals("Bob Stone", ((TextView) people.getAdapter().getView(0, null, people)
                .findViewById(R.id.nameView)).getText().toString());
        // A typed number containing a space. The conversation opened below is for 5550133, so the
        // space is dropped before the thread is found or made.
        search.setText("555 0133");
        // With a number typed, this button opens that number's conversation instead of only
        // clearing the field.
        main.findViewById(R.id.clear_search).performClick();
        assertEquals("5550133", numberOf(threadIdOf(nextStarted(main))));
        // The search is cleared, so the button no longer sends to that number.
        assertFalse(main.findViewById(R.id.clear_search).hasOnClickListeners());
    }

    @Test
    public void frequentContactsComeFirstUnderTheirTitleAndKeepTheirPlaces() throws Exception {
        PhoneStandIns.addContact("Ada Lovelace", "5550111");
        // Trace: the list starts as 5550111:5550122. Removing index 1 leaves 5550111, and adding
        // the older thread's recipient appends 5550100, giving 5550111:5550100.
        datastore.setFrequentContacts("5550111:5550122");
        FrequentContactsQuery.removeFrequentContact(1);
        FrequentContactsQuery.addFrequentContact(Conversation.get(app, olderThread, true).getRecipients());
        assertEquals("5550111:5550100", datastore.getFrequentContacts());
        MainActivity main = onTab(0);
        ListView people = (ListView) main.findViewById(R.id.contact_list);
        // Rows 0 and 1 are the two frequent numbers, so only row 0 carries the Frequent title; row
        // 2 starts the Groups section.
        idleUntil(() -> people.getAdapter() != null && people.getCount() == 3);
        assertEquals("Frequent", header(people, 0));
        assertEquals(null, header(people, 1));
        assertEquals("Groups", header(people, 2));
    }

    @Test
    public void peopleTabKeepsItsNewerContactsWhenRecreated() throws Exception {
        PhoneStandIns.addContact("Ada Lovelace", "5550111");
        // A held message brings in the curfew tab, so the activity can start on page 2, away from
        // People.
        holdIn(olderThread);
        datastore.setMainTabIndex(2);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idleUntil(() -> main.get().findViewById(R.id.curfew_list) != null);
        // The People page is made once the contacts are loaded, so it gets them as its arguments.
        ((ViewPager) main.get().findViewById(R.id.pager)).setCurrentItem(0);
        idleUntil(() -> main.get().findViewById(R.id.contact_list) != null);
        // Added after the People page exists. The fragment's contactList must take it up while
        // live and keep it across recreate, instead of going back to the single contact in its
        // arguments.
        PhoneStandIns.addContact("Bob Stone", "5550122");
        idleUntil(() -> people(main.get()).contactList.size() == 2);
        main.recreate();
        assertEquals(2, people(main.get()).contactList.size());
    }

    private static PersonListFragment people(MainActivity main) {
        // Scans the attached fragments and returns null when no People page is attached; the
        // callers then fail on the field access.
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            if (page instanceof PersonListFragment) {
                return (PersonListFragment) page;
            }
        }
        return null;
    }

    @Test
    public void longPressOnAConversationAllowsForTheBannerRow() throws Exception {
        MainActivity main = onTab(1);
        // The position comes from rowOf, so a spacer or cached row above the thread shifts it, and
        // the long-press handler must find the item by that position; the view argument is null.
        ListView list = (ListView) main.findViewById(R.id.conversationList);
        // The newer conversation's dialog: its contact row offers to add 5550200.
        list.getOnItemLongClickListener().onItemLongClick(list, null, rowOf(list, newerThread), 0);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView()
                .findViewById(R.id.conversation_settings_contact).performClick();
        // The dialog's contact entry starts an insert intent that carries the thread's number as
        // its phone extra.
        assertEquals("5550200", nextStarted(main).getStringExtra(ContactsContract.Intents.Insert.PHONE));
    }

    @Test
    public void curfewTabRowOpensTheTappedThread() throws Exception {
        // Both threads get a held message. The curfew list then has three rows: the banner spacer
        // plus one per thread.
        holdIn(olderThread, newerThread);
        MainActivity main = onTab(2);
        idleUntil(() -> main.findViewById(R.id.curfew_list) != null
                && ((ListView) main.findViewById(R.id.curfew_list)).getCount() == 3);
        ListView list = (ListView) main.findViewById(R.id.curfew_list);
        // Position 2 is the older thread and position 1 the newer one, so below the spacer the
        // rows run newest first. The view argument is null.
        list.performItemClick(null, 2, 0);
        assertEquals(olderThread, threadIdOf(nextStarted(main)));
        list.performItemClick(null, 1, 0);
        assertEquals(newerThread, threadIdOf(nextStarted(main)));
    }

    @Test
    public void curfewTabDropsAThreadOnceItsHeldMessagesAreGone() throws Exception {
        // Reset first so that only this test's held message is counted: with one thread held, the
        // list has the spacer and one row.
        AppStore.reset();
        holdIn(olderThread);
        MainActivity main = onTab(2);
        idleUntil(() -> main.findViewById(R.id.curfew_list) != null
                && ((ListView) main.findViewById(R.id.curfew_list)).getCount() == 2);
        ListView list = (ListView) main.findViewById(R.id.curfew_list);
        // Deletes every held message directly through the provider. The list must notice the
        // change and fall back to the spacer row alone.
        new MessageSelection().isCurfew(true).delete(app.getContentResolver());
        idleUntil(() -> list.getCount() == 1);
    }

    @Test
    public void newConversationChipsAreAddedAndRemovedAndDoneOpensIt() throws Exception {
        PhoneStandIns.addContact("Ada Lovelace", "5550111");
        MainActivity main = onTab(1);
        // The compose button starts the host screen, which is then built from that intent through
        // host() so that it is torn down after the test.
        main.findViewById(R.id.compose_fab).performClick();
        FragmentHostActivity host = host(nextStarted(main));
        ConversationCreateFragment f = (ConversationCreateFragment) hosted(host);
        // Waits until getRecipients returns non-null before any typing.
        idleUntil(() -> ConversationCreateFragment.getRecipients(f) != null);
        ListView contacts = (ListView) host.findViewById(R.id.contactList);
        LinearLayout chips = (LinearLayout) host.findViewById(R.id.recipientChipsLayout);
        f.recipientInput.setText("5550122");
        // With a number typed, this button turns it into a chip. The count of two below, and
        // 5550111 being left after chip 0 is removed, show that 5550122 became chip 0.
        host.findViewById(R.id.recipientClearButton).performClick();
        f.recipientInput.setText("Ada");
        idleUntil(() -> contacts.getAdapter().getCount() == 1);
        // The contact row is built fresh and clicked; its click adds the contact's chip after the
        // typed one.
        contacts.getAdapter().getView(0, null, contacts).findViewById(R.id.contactRowView).performClick();
        assertEquals(2, chips.getChildCount());
        chips.getChildAt(0).findViewById(R.id.messageRecipientRemove).performClick();
        assertEquals(1, chips.getChildCount());
        // Opens the conversation for the remaining chip only, checked below as a one-recipient
        // thread with 5550111.
        host.findViewById(R.id.recipientPickButton).performClick();
        Intent opened = nextStarted(host);
        assertEquals(1, Conversation.get(app, threadIdOf(opened), true).getRecipients().size());
        assertEquals("5550111", numberOf(threadIdOf(opened)));
    }

    @Test
    public void editedRecipientsStayAsTheyAreWhenTheContactsChange() throws Exception {
        // Opened directly with 5550100 as a preset recipient, not through the compose button.
        FragmentHostActivity host = host(FragmentHostActivity.getIntent(app, "", ConversationCreateFragment.class,
                ConversationCreateFragment.getExtras("5550100")));
        ConversationCreateFragment f = (ConversationCreateFragment) hosted(host);
        idleUntil(() -> ConversationCreateFragment.getRecipients(f) != null);
        LinearLayout chips = (LinearLayout) host.findViewById(R.id.recipientChipsLayout);
        ListView contacts = (ListView) host.findViewById(R.id.contactList);
        // Row count before the contact is added; the wait below needs it to grow by exactly one.
        int rows = contacts.getAdapter().getCount();
        PhoneStandIns.addContact("Ada Lovelace", "5550111");
        idleUntil(() -> contacts.getAdapter().getCount() == rows + 1);
        // The contact list reloaded, but the chip row still holds only the preset recipient.
        assertEquals(1, chips.getChildCount());
    }

    @Test
    public void everySettingIsSavedAndReadBack() throws Exception {
        MainActivity main = onTab(1);
        // Opens settings from the drawer. The screen is built from the started intent so that its
        // lifecycle can be driven below.
        main.findViewById(R.id.home_item).performClick();
        Intent intent = nextStarted(main);
        ActivityController<FragmentHostActivity> host = Robolectric.buildActivity(FragmentHostActivity.class, intent).setup();
        SettingsFragment f = (SettingsFragment) hosted(host.get());
        // Saved so that the read-back can expect the opposite after one click, whatever the
        // default is.
        boolean push = datastore.getPushOk();
        f.pushCheckBox.performClick();
        f.chatHeadsCheckBox.performClick();
        assertFalse(f.chatHeadsCheckBox.isChecked()); // the overlay permission is asked for first
        ShadowSettings.setCanDrawOverlays(true);
        // The second click, now with the permission granted, checks the box.
        f.chatHeadsCheckBox.performClick();
        // A single click that turns image previews off, as the read-back below expects.
        f.imagePreviewCheckBox.performClick();
        f.curfewCheckBox.performClick();
        assertTrue(f.curfewSection.isShown());
        // Box and slider (0.6 s a step) follow each other.
        f.queueTimeEdit.setText("45");
        // 45 s at 0.6 s a step: 45 / 0.6 = 75.
        assertEquals(75, f.queueSeekBar.getProgress());
        // Calls the listener as if the user dragged to 25. 25 × 0.6 = 15 s fills the box, and it
        // is stored as 15000 ms below.
        shadowOf(f.queueSeekBar).getOnSeekBarChangeListener().onProgressChanged(f.queueSeekBar, 25, true);
        assertEquals("15", f.queueTimeEdit.getText().toString());
        f.curfewEndTextView.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 22:30, shown later as 10:30 PM.
        picker.updateTime(22, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        f.mmsSizeSpinner.setSelection(3);
        // Spinner position 3 is expected to store 1000 KB; the test waits for the stored value
        // rather than reading it at once.
        idleUntil(() -> datastore.getMmsSizeInKB(app) == 1000);
        // The whole screen is torn down before any stored value is checked, so the read-back comes
        // from storage, not from live views.
        host.pause().stop().destroy();

        assertEquals(15000, datastore.getQueueTime());
        // A new screen from the same intent, recorded by host() for teardown.
        SettingsFragment again = (SettingsFragment) hosted(host(intent));
        assertEquals(!push, again.pushCheckBox.isChecked());
        assertTrue(again.chatHeadsCheckBox.isChecked());
        assertFalse(again.imagePreviewCheckBox.isChecked());
        assertTrue(again.curfewCheckBox.isChecked());
        assertEquals("15", again.queueTimeEdit.getText().toString());
        assertEquals(25, again.queueSeekBar.getProgress());
        assertEquals("10:30 PM", again.curfewEndTextView.getText().toString());
        assertEquals(3, again.mmsSizeSpinner.getSelectedItemPosition());
    }
}
