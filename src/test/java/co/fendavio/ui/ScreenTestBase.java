package co.fendavio.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;

import co.fendavio.R;
import co.fendavio.app.OstApplication;
import co.fendavio.testing.PhoneStandIns;
import co.fendavio.ui.activity.FragmentHostActivity;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * The phone's stores in place with two threads (5550100 older, 5550200 newer) and the app's
 * permissions granted, as after the permission gate.
 */
public abstract class ScreenTestBase {
    protected Application app;
    protected Uri olderSms;
    protected long olderThread, newerThread;

    @Before
    public void setUpPhone() {
        app = RuntimeEnvironment.getApplication();
        PhoneStandIns.register();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_SMS,
                Manifest.permission.RECEIVE_SMS, Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_MMS);
        OstApplication.getDatastore().setSkipWriteSettingsPermission();
        long now = System.currentTimeMillis();
        olderSms = PhoneStandIns.addSms("5550100", "older", now - 60000, 1);
        olderThread = threadOf(olderSms);
        newerThread = threadOf(PhoneStandIns.addSms("5550200", "newer", now, 1));
    }

    protected static Fragment hosted(FragmentHostActivity host) {
        shadowOf(Looper.getMainLooper()).idle();
        return host.getSupportFragmentManager().findFragmentById(R.id.fragment_host);
    }

    protected long threadOf(Uri sms) {
        Cursor c = app.getContentResolver().query(sms, new String[] {"thread_id"}, null, null, null);
        c.moveToFirst();
        long id = c.getLong(0);
        c.close();
        return id;
    }

    /** Runs the main looper, letting loaders and background tasks finish, until the condition holds. */
    protected static void idleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    protected static Intent nextStarted(Activity activity) throws Exception {
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static long threadIdOf(Intent conversationScreen) {
        return conversationScreen.getLongExtra("ConversationDetailFragment:ThreadId", 0);
    }
}
