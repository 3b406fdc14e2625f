package co.fendavio.ui;

import static co.fendavio.ui.NewConversationTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import co.fendavio.R;
import co.fendavio.app.Datastore;
import co.fendavio.app.OstApplication;
import co.fendavio.model.ContentItems;
import co.fendavio.model.Conversation;
import co.fendavio.testing.PhoneStandIns;
import co.fendavio.ui.activity.MainActivity;
import co.fendavio.util.SendUtils;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Jobs 4, 5 and 8 on the main screen's tabs. This app is not the default SMS app here, so the
 * conversation and curfew lists carry the banner's spacer as their first row.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    private Application app;
    private Datastore datastore;
    private long olderThread, newerThread;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PhoneStandIns.register();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_SMS,
                Manifest.permission.RECEIVE_SMS, Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_MMS);
        datastore = OstApplication.getDatastore();
        datastore.setSkipWriteSettingsPermission();
        long now = System.currentTimeMillis();
        olderThread = threadOf(PhoneStandIns.addSms("5550100", "older", now - 60000, 1));
        newerThread = threadOf(PhoneStandIns.addSms("5550200", "newer", now, 1));
    }

    private long threadOf(Uri sms) {
        Cursor c = app.getContentResolver().query(sms, new String[] {"thread_id"}, null, null, null);
        c.moveToFirst();
        long id = c.getLong(0);
        c.close();
        return id;
    }

    private MainActivity mainOnTab(int tab) {
        datastore.setMainTabIndex(tab);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static long openedThread(MainActivity main) throws Exception {
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity().getLongExtra("ConversationDetailFragment:ThreadId", 0);
    }

    @Test
    public void peopleSearchFiltersAndATypedNumberOpensItsConversation() throws Exception {
        PhoneStandIns.addContact("Ada Lovelace", "5550111");
        PhoneStandIns.addContact("Bob Stone", "5550122");
        MainActivity main = mainOnTab(0);
        ListView people = (ListView) main.findViewById(R.id.contact_list);
        EditText search = (EditText) main.findViewById(R.id.search_edit);
        idleUntil(() -> people.getAdapter() != null && people.getAdapter().getCount() >= 2);

        search.setText("Bob");
        idleUntil(() -> people.getAdapter().getCount() == 1);
        TextView name = (TextView) people.getAdapter().getView(0, null, people).findViewById(R.id.nameView);
        assertEquals("Bob Stone", name.getText().toString());

        search.setText("555 0133");
        main.findViewById(R.id.clear_search).performClick();
        Conversation opened = Conversation.get(app, openedThread(main), true);
        assertEquals("5550133", opened.getRecipients().get(0).getNumber());
    }

    @Test
    public void longPressOnAConversationAllowsForTheBannerRow() throws Exception {
        MainActivity main = mainOnTab(1);
        ListView list = (ListView) main.findViewById(R.id.conversationList);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertEquals(1, list.getHeaderViewsCount());

        // Row 1 is the newest conversation; its dialog's contact row offers to add 5550200.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getCustomView().findViewById(R.id.conversation_settings_contact).performClick();
        Intent add = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, add.getAction());
        assertEquals("5550200", add.getStringExtra(ContactsContract.Intents.Insert.PHONE));

        list.getOnItemClickListener().onItemClick(list, null, 1, 0);
        assertEquals(newerThread, openedThread(main));
    }

    @Test
    public void curfewTabRowOpensTheTappedThread() throws Exception {
        // From and until at the same time put the whole day under curfew.
        datastore.persistCurfewEnabled(true);
        Date at = new Date();
        datastore.persistCurfewFrom(at);
        datastore.persistCurfewUntil(at);
        SendUtils.SendResult ignored = new SendUtils.SendResult() {
            @Override public void success() { }
            @Override public void failure() { }
        };
        for (long thread : new long[] {olderThread, newerThread}) {
            ContentItems items = new ContentItems();
            items.add("held " + thread);
            SendUtils.sendMessages(app, items, Conversation.get(app, thread, true), true, false, ignored);
        }

        MainActivity main = mainOnTab(2);
        idleUntil(() -> main.findViewById(R.id.curfew_list) != null
                && ((ListView) main.findViewById(R.id.curfew_list)).getCount() == 3);
        ListView list = (ListView) main.findViewById(R.id.curfew_list);

        // Threads are listed newest first, after the banner row.
        list.performItemClick(null, 2, 0);
        assertEquals(olderThread, openedThread(main));
        list.performItemClick(null, 1, 0);
        assertEquals(newerThread, openedThread(main));
    }
}
