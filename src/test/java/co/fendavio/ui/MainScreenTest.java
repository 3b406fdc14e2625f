/*
 * Checks the main screen on a phone made ready by AppStart.preparePhone: the toolbar, the drawer,
 * two tabs and a hidden SMS warning, then the Conversations tab ordering threads by their newest
 * message. Each test resets AppStore first and builds MainActivity through Robolectric. The
 * sticker server that preparePhone returns is stopped after the test, and AppStore and the
 * OstConversation cache are cleared again.
 */
package co.fendavio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import co.fendavio.AppStart;
import co.fendavio.R;
import co.fendavio.model.OstConversation;
import co.fendavio.testing.AppStore;
import co.fendavio.testing.PhoneStandIns;
import co.fendavio.ui.activity.MainActivity;
import co.fendavio.ui.fragment.MainFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stickerstandin.StickerServer;

/**
 * The start (jobs 1-3): on the phone as the start prepares it, MainActivity shows the main screen; and job 5:
 * the Conversations tab lists the phone's threads, newest first.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Returned by AppStart.preparePhone in setUp and stopped in tearDown, so each test gets its
     * own.
     */
    private StickerServer server;

    @Before
    public void setUp() throws Exception {
        // Cleared before the phone is prepared, so the store starts empty whatever an earlier test
        // left in the statics.
        AppStore.reset();
        server = AppStart.preparePhone();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // The app's store and its onboarding conversation are held in statics, which outlive the test.
        AppStore.reset();
        OstConversation.clearCache();
    }

    @Test
    public void mainScreenShowsToolbarDrawerAndTabs() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppStart.settle(300);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.ab_toolbar).getVisibility());
        assertNotNull(activity.findViewById(R.id.ab_drawer_layout));
        // Found by its fragment tag; if the tag changes this is null and the pager-adapter call
        // below fails.
        MainFragment main = (MainFragment) activity.getSupportFragmentManager().findFragmentByTag("MainActivity:TagFragment");
        // People and Conversations; the curfew tab only while curfewed messages wait.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.icon_tabs)).getChildAt(0);
        assertEquals(2, tabs.getChildCount());
        // Checked by identity: the second tab must be the very view the pager adapter supplies for
        // page 1, not just an equal one.
        assertSame(MainFragment.getPagerAdapter(main).getPageView(1), tabs.getChildAt(1));
        // The app is the default SMS app, so no warning.
        assertEquals(View.GONE, main.smsWarningView.getVisibility());
    }

    @Test
    public void conversationsTabListsThreadsNewestFirst() throws Exception {
        long now = System.currentTimeMillis();
        // Four messages in three threads. 5550001 has both the oldest message (3 h ago) and the
        // newest (1 min ago), so its place must come from its latest message, not its first.
        PhoneStandIns.addSms("5550001", "first thread, old", now - 3 * 3600000L, 1);
        PhoneStandIns.addSms("5550002", "second thread", now - 2 * 3600000L, 1);
        PhoneStandIns.addSms("5550003", "third thread", now - 3600000L, 2);
        PhoneStandIns.addSms("5550001", "first thread, answered", now - 60000L, 2);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppStart.settle(200);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.icon_tabs)).getChildAt(0);
        // Switches to page 1 by clicking the tab view, as a user tap would, rather than setting
        // the pager directly.
        tabs.getChildAt(1).performClick();
        AppStart.settle(1000);

        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        ListView list = (ListView) activity.findViewById(R.id.conversationList);
        List<String> snippets = new ArrayList<String>();
        // Only the rows the ListView has laid out are read. Rows whose snippet lacks "thread"
        // belong to other conversations and are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView snippet = (TextView) list.getChildAt(i).findViewById(R.id.snippetView);
            if (snippet != null && snippet.getText().toString().contains("thread")) {
                snippets.add(snippet.getText().toString());
            }
        }
        // Expected order by latest message: 5550001 (1 min ago), 5550003 (1 h), 5550002 (2 h).
        // 5550001 appears once, with its newest snippet.
        assertEquals(Arrays.asList("first thread, answered", "third thread", "second thread"), snippets);
    }
}
