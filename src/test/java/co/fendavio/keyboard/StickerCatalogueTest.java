/*
 * Checks the keyboard's sticker tab against a local StickerServer. setUp starts the server through
 * AppStart.preparePhone and builds a bare Activity. openStickersTab then places a StickerLayout in
 * that Activity and waits until its loading view is no longer visible, after which each test reads
 * the list view or the error view. tearDown stops whichever server the test left running and
 * resets the app store, so the next test starts from the same state.
 */
package co.fendavio.keyboard;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import co.fendavio.AppStart;
import co.fendavio.R;
import co.fendavio.keyboard.Sticker.StickerCategories;
import co.fendavio.keyboard.Sticker.StickerLayout;
import co.fendavio.testing.AppStore;

import java.io.File;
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
 * Job 20: the keyboard's Stickers tab lists the sticker catalogue's categories (here the stand-in server's).
 */
@RunWith(RobolectricTestRunner.class)
public class StickerCatalogueTest {

    /**
     * Replaced by the no-categories test, so tearDown stops whichever server is current.
     */
    private StickerServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // preparePhone both returns the running server and prepares the app to fetch from it, so
        // no test repeats that wiring.
        server = AppStart.preparePhone();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // The app's store is held in a static, which outlives the test.
        AppStore.reset();
    }

    /**
     * Builds the tab and polls until loading ends, so each test asserts on the settled layout.
     */
    private StickerLayout openStickersTab() throws Exception {
        StickerLayout stickers = new StickerLayout(activity);
        activity.setContentView(stickers);
        // Caps the wait at 100 rounds of 50 ms settles, about five seconds, so a loading view that
        // never hides cannot hang the test; the loop just ends and the assertions report the
        // state.
        for (int i = 0; i < 100 && stickers.findViewById(R.id.sticker_loading_view).getVisibility() == View.VISIBLE; i++) {
            AppStart.settle(50);
        }
        // One more settle after loading hides lets the list or error view finish its update.
        AppStart.settle(100);
        return stickers;
    }

    @Test
    public void stickersTabListsTheCataloguesCategories() throws Exception {
        StickerLayout stickers = openStickersTab();

        ListView list = (ListView) stickers.findViewById(R.id.list_view);
        List<String> names = new ArrayList<String>();
        // Only child views already laid out are read, so the expected names must all fit on
        // screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.category_name);
            // Rows without a category_name view are skipped, so only category rows reach the
            // comparison.
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        assertEquals(Arrays.asList("Cats", "Dogs", "Birds"), names);
    }

    @Test
    public void catalogueOutOfReachShowsTheErrorView() throws Exception {
        // Stopping the server before the tab opens leaves the listing unreachable, which the tab
        // must show as an error, not an empty list.
        server.stop();
        StickerLayout stickers = openStickersTab();

        assertEquals(View.VISIBLE, stickers.findViewById(R.id.error_view).getVisibility());
        assertEquals(View.GONE, stickers.findViewById(R.id.list_view).getVisibility());
    }

    @Test
    public void catalogueWithNoCategoriesShowsNoError() throws Exception {
        server.stop();
        // A fresh server over a separate cache directory stands for a catalogue with no
        // categories.
        server = new StickerServer(new File(activity.getCacheDir(), "no-stickers")).start();
        // listingUrl is static and read by the tab, so it must point at the new server before
        // openStickersTab runs.
        StickerCategories.listingUrl = server.listingUrl();
        StickerLayout stickers = openStickersTab();

        assertEquals(View.GONE, stickers.findViewById(R.id.error_view).getVisibility());
        assertEquals(View.VISIBLE, stickers.findViewById(R.id.list_view).getVisibility());
    }
}
