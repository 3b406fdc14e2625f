/*
 * Base for screen tests. Before each test it registers PhoneStandIns, grants the five SMS and
 * contacts permissions, skips the write-settings step, and adds two threads one minute apart.
 * Subclasses open FragmentHostActivity screens through host, which records them so that
 * leaveScreens can destroy them after the test. They wait on the main looper with idleUntil, which
 * rowOf and nextStarted build on.
 */
package co.fendavio.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import co.fendavio.R;
import co.fendavio.app.OstApplication;
import co.fendavio.model.BaseConversation;
import co.fendavio.testing.ConversationScreen;
import co.fendavio.testing.PhoneStandIns;
import co.fendavio.ui.activity.FragmentHostActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The phone's stores in place with two threads (5550100 older, 5550200 newer) and the app's
 * permissions granted, as after the permission gate.
 */
public abstract class ScreenTestBase {
    protected Application app;
    protected Uri olderSms;
    protected long olderThread, newerThread;
    /**
     * Every controller host() builds, in order; leaveScreens walks it after each test.
     */
    private final List<ActivityController<FragmentHostActivity>> opened = new ArrayList<>();

    @Before
    public void setUpPhone() {
        app = RuntimeEnvironment.getApplication();
        PhoneStandIns.register();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_SMS,
                Manifest.permission.RECEIVE_SMS, Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_MMS);
        // Without this, MainActivity stops at the write-settings gate instead of showing the main
        // screen, as StartAndDrawerTest shows.
        OstApplication.getDatastore().setSkipWriteSettingsPermission();
        long now = System.currentTimeMillis();
        // The older message is 60000 ms (one minute) before the newer one, which fixes their order
        // in newest-first lists.
        olderSms = PhoneStandIns.addSms("5550100", "older", now - 60000, 1);
        olderThread = ConversationScreen.threadOf(olderSms);
        newerThread = ConversationScreen.threadOf(PhoneStandIns.addSms("5550200", "newer", now, 1));
    }

    /** Opens a screen; it is left (paused) after the test, so no conversation stays on screen. */
    protected FragmentHostActivity host(Intent intent) {
        ActivityController<FragmentHostActivity> controller = Robolectric.buildActivity(FragmentHostActivity.class, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    @After
    public void leaveScreens() {
        for (ActivityController<FragmentHostActivity> controller : opened) {
            controller.pause().stop().destroy();
        }
    }

    protected static Fragment hosted(FragmentHostActivity host) {
        // Runs pending main-looper work first, so a fragment committed during setup is attached
        // before the lookup. Returns null if nothing is in fragment_host.
        shadowOf(Looper.getMainLooper()).idle();
        return host.getSupportFragmentManager().findFragmentById(R.id.fragment_host);
    }

    /** Runs the main looper, letting loaders and background tasks finish, until the condition holds. */
    protected static void idleUntil(Callable<Boolean> done) throws Exception {
        // At most 500 rounds of a 20 ms sleep plus a looper idle, about 10 s. The condition is
        // checked before each round, so a condition that already holds costs no wait.
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more so that a timeout fails the test here instead of returning quietly.
        assertTrue(done.call());
    }

    /** The list row showing the thread (other tests may leave the app's own conversation cached). */
    protected static int rowOf(ListView list, long threadId) throws Exception {
        // A one-element array, because the lambda can only capture effectively final locals. -1
        // means not found yet and keeps the wait going.
        int[] row = {-1};
        idleUntil(() -> {
            for (int p = 0; list.getAdapter() != null && p < list.getCount(); p++) {
                Object item = list.getItemAtPosition(p);
                // If several rows match, the position of the last one is kept.
                if (item instanceof BaseConversation && ((BaseConversation) item).getThreadId() == threadId) {
                    row[0] = p;
                }
            }
            return row[0] >= 0;
        });
        return row[0];
    }

    protected static Intent nextStarted(Activity activity) throws Exception {
        // Peek leaves the intent queued and the get below removes it, so successive calls return
        // successive started activities.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static long threadIdOf(Intent conversationScreen) {
        // Returns 0 when the extra is absent.
        return conversationScreen.getLongExtra("ConversationDetailFragment:ThreadId", 0);
    }
}
