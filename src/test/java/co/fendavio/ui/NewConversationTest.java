package co.fendavio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import co.fendavio.R;
import co.fendavio.app.OstApplication;
import co.fendavio.model.Conversation;
import co.fendavio.testing.PhoneStandIns;
import co.fendavio.ui.activity.FragmentHostActivity;
import co.fendavio.ui.activity.MainActivity;
import co.fendavio.ui.fragment.ConversationCreateFragment;
import co.fendavio.ui.fragment.ConversationDetailFragment;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 10: the compose button opens the new conversation screen; typed numbers and picked contacts
 * become chips, a chip's remove button drops it, and done opens the conversation with the rest.
 */
@RunWith(RobolectricTestRunner.class)
public class NewConversationTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PhoneStandIns.register();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_SMS,
                Manifest.permission.RECEIVE_SMS, Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_MMS);
        OstApplication.getDatastore().setSkipWriteSettingsPermission();
        PhoneStandIns.addContact("Ada Lovelace", "5550111");
    }

    /** Runs the main looper, letting background loaders and tasks finish, until the condition holds. */
    static void idleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    @Test
    public void chipsAreAddedAndRemovedAndDoneOpensTheirConversation() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.compose_fab).performClick();
        FragmentHostActivity host = Robolectric.buildActivity(FragmentHostActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        final ConversationCreateFragment f = (ConversationCreateFragment)
                host.getSupportFragmentManager().findFragmentById(R.id.fragment_host);
        idleUntil(() -> ConversationCreateFragment.getRecipients(f) != null);
        final ListView contacts = (ListView) host.findViewById(R.id.contactList);
        final LinearLayout chips = (LinearLayout) host.findViewById(R.id.recipientChipsLayout);

        // A typed number: the clear button turns into "add".
        f.recipientInput.setText("5550122");
        host.findViewById(R.id.recipientClearButton).performClick();
        assertEquals(1, chips.getChildCount());
        assertEquals("", f.recipientInput.getText().toString());

        // The typed name filters the list; the picked row becomes a chip.
        f.recipientInput.setText("Ada");
        idleUntil(() -> contacts.getAdapter().getCount() == 1);
        contacts.getAdapter().getView(0, null, contacts).findViewById(R.id.contactRowView).performClick();
        assertEquals(2, chips.getChildCount());

        chips.getChildAt(0).findViewById(R.id.messageRecipientRemove).performClick();
        assertEquals(1, chips.getChildCount());
        assertEquals("Ada Lovelace", ((TextView) chips.getChildAt(0).findViewById(R.id.messageRecipientName)).getText().toString());

        host.findViewById(R.id.recipientPickButton).performClick();
        idleUntil(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(ConversationDetailFragment.class.getName(),
                opened.getStringExtra("FragmentHostActivity:FragmentClassNameKey"));
        long threadId = opened.getLongExtra("ConversationDetailFragment:ThreadId", 0);
        Conversation conversation = Conversation.get(app, threadId, true);
        assertNotNull(conversation);
        assertEquals(1, conversation.getRecipients().size());
        assertEquals("5550111", conversation.getRecipients().get(0).getNumber());
    }
}
