/*
 * Opens one conversation on a prepared phone, shows the keyboard popup, and drives the emoji grid
 * and the backspace key directly. Taps are view clicks and the held backspace is raw touch events.
 * Time passes only by advancing the main looper's clock, so the repeat timing is checked in exact
 * steps. setUp builds the sticker server and screen, and tearDown releases both after every test.
 */
package co.fendavio.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import co.fendavio.AppStart;
import co.fendavio.R;
import co.fendavio.keyboard.Emoji.EmojiconRecentsManager;
import co.fendavio.keyboard.Emoji.EmojiconsLayout;
import co.fendavio.testing.ConversationScreen;
import co.fendavio.testing.PhoneStandIns;
import co.fendavio.ui.fragment.ConversationDetailFragment;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stickerstandin.StickerServer;
import unnamed.EmojiPagerAdapter;
import unnamed.EmojiViewHolder;

/**
 * Job 19: the emoji button of a conversation opens the keyboard popup; a tapped emoji goes into
 * the message box, backspace deletes (held: repeats), and the recent emoji are kept.
 */
@RunWith(RobolectricTestRunner.class)
public class EmojiKeyboardTest {

    private StickerServer server;
    private ConversationDetailFragment fragment;

    @Before
    public void setUp() throws Exception {
        server = AppStart.preparePhone();
        fragment = ConversationScreen.open(ConversationScreen.threadOf(
                PhoneStandIns.addSms("5550100", "hi", System.currentTimeMillis(), 1)));
    }

    @After
    public void tearDown() {
        // JUnit runs this even when the test fails, so the next test gets a fresh screen and
        // server.
        ConversationScreen.close();
        server.stop();
    }

    @Test
    public void tappedEmojiIsTypedBackspaceDeletesAndRepeatsRecentsKept() {
        ConversationDetailFragment.getEmojiButton(fragment).performClick();
        KeyboardPopup popup = KeyboardPopupDelegate.getKeyboardPopup(
                ConversationDetailFragment.getKeyboardPopupDelegate(fragment));
        // The popup waits for the soft keyboard, which is the phone's part: it opens here.
        popup.showAtBottom();
        // Advancing the clock 100 ms runs the work the popup posted on showing, before its views
        // are searched.
        idle(100);

        EmojiconsLayout emojis = find(popup.getContentView(), EmojiconsLayout.class);
        ViewPager pager = EmojiconsLayout.getPager(emojis);
        // The pager also keeps neighbouring pages as children, so the grid is picked by the
        // current page's adapter instead of by child index.
        GridView grid = gridOf(pager, ((EmojiPagerAdapter) pager.getAdapter()).getEmojiAdapter(pager.getCurrentItem()));
        EditText input = ConversationDetailFragment.getMessageEditText(fragment);

        // An empty box makes the expected text exactly the tapped emoji in tap order.
        input.setText("");
        String first = tap(grid, 0);
        String second = tap(grid, 1);
        tap(grid, 1);
        tap(grid, 0);
        assertEquals(first + second + second + first, input.getText().toString());

        LinearLayout tabs = (LinearLayout) emojis.findViewById(R.id.tabsLayout);
        View backspace = tabs.getChildAt(tabs.getChildCount() - 1);
        long down = SystemClock.uptimeMillis();
        // The down event deletes one emoji at once: four emoji become three.
        backspace.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(first + second + second, input.getText().toString());
        // Held for 1000 ms, the key has repeated once (three become two). After another 50 ms it
        // has repeated again (two become one).
        idle(1000);
        assertEquals(first + second, input.getText().toString());
        idle(50);
        assertEquals(first, input.getText().toString());
        // The up event stops the repeat, so 500 more ms delete nothing.
        backspace.dispatchTouchEvent(MotionEvent.obtain(down, down + 1100, MotionEvent.ACTION_UP, 1, 1, 0));
        idle(500);
        assertEquals(first, input.getText().toString());

        // Hiding saves the recents; a later start reads them back, newest first.
        ConversationDetailFragment.getEmojiButton(fragment).performClick();
        assertFalse(popup.isShowing());
        // A new manager reads the saved list. The last tap was cell 0, so first is newest and
        // second follows. Repeated taps are kept once each, so the size is 2.
        EmojiconRecentsManager later = new EmojiconRecentsManager(RuntimeEnvironment.getApplication());
        assertEquals(first, later.getEmojiList().get(0).toString());
        assertEquals(second, later.getEmojiList().get(1).toString());
        assertEquals(2, later.getEmojiList().size());
    }

    /**
     * Clicks the cell, then reads the emoji it typed from the holder in the cell's tag.
     */
    private String tap(GridView grid, int position) {
        View cell = grid.getChildAt(position);
        cell.performClick();
        return ((EmojiViewHolder) cell.getTag()).emojicon.toString();
    }

    private static GridView gridOf(ViewPager pager, Object adapter) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (((GridView) pager.getChildAt(i)).getAdapter() == adapter) {
                return (GridView) pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page shows the current group");
    }

    /**
     * Depth-first search that returns the view itself if it matches, otherwise the first match
     * among its children in order, or null if none matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        for (int i = 0; !type.isInstance(view) && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return type.isInstance(view) ? type.cast(view) : null;
    }

    /**
     * Advances the main looper's clock and runs the tasks that fall due, without any real
     * sleeping.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
