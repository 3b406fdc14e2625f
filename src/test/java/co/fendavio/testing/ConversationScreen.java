package co.fendavio.testing;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import co.fendavio.AppStart;
import co.fendavio.R;
import co.fendavio.app.OstApplication;
import co.fendavio.ui.activity.FragmentHostActivity;
import co.fendavio.ui.fragment.ConversationDetailFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Opens a conversation the way the app does: FragmentHostActivity hosting ConversationDetailFragment
 * for a thread of the phone's store (AppStart.preparePhone first).
 */
public class ConversationScreen {

    private static ActivityController<FragmentHostActivity> opened;

    /** The thread the store filed a message in. */
    public static long threadOf(Uri message) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(message, new String[] {"thread_id"}, null, null, null);
        c.moveToFirst();
        long threadId = c.getLong(0);
        c.close();
        return threadId;
    }

    public static ConversationDetailFragment open(long threadId) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        OstApplication.getDatastore().setSkipWriteSettingsPermission();
        Intent intent = FragmentHostActivity.getIntent(app, "Conversation", ConversationDetailFragment.class,
                ConversationDetailFragment.getExtras(threadId));
        opened = Robolectric.buildActivity(FragmentHostActivity.class, intent).setup();
        AppStart.settle(500);
        return (ConversationDetailFragment) opened.get().getSupportFragmentManager().findFragmentById(R.id.fragment_host);
    }

    /** Leaves the conversation, so the app no longer counts it as the one on screen. */
    public static void close() {
        opened.pause().stop().destroy();
    }
}
