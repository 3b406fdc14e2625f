/*
 * Emoji keyboard panel: a ViewPager with one page per EmojiconGroup, a row of tab buttons whose
 * indexes match those groups, and a backspace button after them. The constructor runs init, which
 * builds the group list with the recent group first, wires the pager and tabs, and restores the
 * last page kept by EmojiconRecentsManager. Each page change highlights one tab, stores the page
 * in the manager and refreshes the page's adapter if it is a RecentsRefreshable. Emoji clicks are
 * pushed into the recents and then passed to the registered listener.
 */
package co.fendavio.keyboard.Emoji;

import co.fendavio.R;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import co.fendavio.app.OstApplication;

import java.util.ArrayList;
import java.util.List;

import unnamed.BackspaceRepeatCallback;
import unnamed.CategoryClickListener;
import unnamed.EmojiPagerAdapter;
import unnamed.EmojiconGroup;
import unnamed.RecentEmojiGroup;
import unnamed.RecentsRefreshable;
import unnamed.RepeatTouchListener;

public class EmojiconsLayout extends RelativeLayout implements ViewPager.OnPageChangeListener, EmojiAdapter.OnEmojiClickedListener {
    private Context context;
    private EmojiconRecentsManager recentsManager;

    @Nullable
    private OnEmojiconClickedListener clickListener;
    @Nullable
    private OnEmojiconBackspaceClickedListener backspaceListener;

    private ViewPager pager;
    private View[] tabButtons;

    public static ViewPager getPager(EmojiconsLayout layout) {
        return layout.pager;
    }

    @Nullable
    public static OnEmojiconBackspaceClickedListener getBackspaceListener(EmojiconsLayout layout) {
        return layout.backspaceListener;
    }

    public EmojiconsLayout(Context context, EmojiconRecentsManager recentsManager) {
        super(context);
        this.context = context;
        this.recentsManager = recentsManager;
        init();
    }

    private void init() {
        View view = LayoutInflater.from(context).inflate(R.layout.emojicons_layout, this, true);
        // Groups are built before both setup steps, which index tabs and pages by the same list.
        List<EmojiconGroup> groups = buildGroups();
        setupPager(view, groups);
        setupTabs(view, groups);
        // This runs last because it calls onPageSelected, which reads tabButtons and the pager
        // adapter.
        selectRecentPage();
    }

    private void selectRecentPage() {
        int currentItem = recentsManager.getRecentPage();
        // An empty recent page is skipped: with stored page 0 and no recents, page 1 (the first
        // loaded group) is shown instead.
        if (currentItem == 0 && recentsManager.getEmojiList().isEmpty()) {
            currentItem = 1;
        }
        // A new pager already shows item 0, and setCurrentItem does not report a selection when
        // the item does not change, so page 0 is selected by hand to highlight its tab and refresh
        // recents.
        if (currentItem == 0) {
            onPageSelected(currentItem);
        }
        else {
            pager.setCurrentItem(currentItem, false);
        }
    }

    private void setupTabs(View view, List<EmojiconGroup> groups) {
        LinearLayout tabs = (LinearLayout) view.findViewById(R.id.tabsLayout);
        tabButtons = new View[groups.size()];
        for (int i = 0; i < groups.size(); i++) {
            tabButtons[i] = createTabButton(tabs, groups.get(i).getIconResId());
            tabButtons[i].setOnClickListener(
                    new CategoryClickListener(this, i));
            // A divider follows every group tab, including the last, so one also separates the
            // groups from backspace.
            inflateDivider(tabs);
        }
        createTabButton(tabs, R.drawable.ic_backspace) // backspace comes after the group tabs
                .setOnTouchListener(new RepeatTouchListener(1000, 50, new BackspaceRepeatCallback(this)));
    }

    private View createTabButton(LinearLayout tabs, int resId) {
        // The button is inflated with attachToRoot false so the row's layout params apply, then
        // added explicitly.
        ImageButton button = (ImageButton) LayoutInflater.from(context).inflate(R.layout.emoji_category_item, tabs, false);
        tabs.addView(button);
        button.setImageDrawable(context.getResources().getDrawable(resId));
        return button;
    }

    private View inflateDivider(LinearLayout tabs) {
        return LayoutInflater.from(context).inflate(R.layout.category_divider, tabs);
    }

    private void setupPager(View view, List<EmojiconGroup> groups) {
        pager = (ViewPager) view.findViewById(R.id.pager);
        pager.setOnPageChangeListener(this);
        pager.setAdapter(new EmojiPagerAdapter(this, groups));
    }

    private List<EmojiconGroup> buildGroups() {
        List<EmojiconGroup> groups = new ArrayList<>();
        // The recent group sits at index 0, which is why page 0 means recents elsewhere in this
        // class.
        groups.add(new RecentEmojiGroup(recentsManager, EmojiconGroupsLoader.KnownGroupNames.RECENT.getIconResId()));
        groups.addAll(EmojiconGroupsLoader.getInstance(context).getGroups());
        return groups;
    }

    public void setOnEmojiconClickedListener(OnEmojiconClickedListener listener) {
        this.clickListener = listener;
    }

    public void setOnEmojiconBackspaceClickedListener(OnEmojiconBackspaceClickedListener backspaceListener) {
        this.backspaceListener = backspaceListener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < tabButtons.length; i++) {
            tabButtons[i].setSelected(i == position);
        }

        // Storing the page lets a later layout reopen where this one left off, through
        // selectRecentPage.
        recentsManager.setRecentPage(position);

        EmojiAdapter adapter = ((EmojiPagerAdapter) pager.getAdapter()).getEmojiAdapter(position);
        if (adapter instanceof RecentsRefreshable) {
            ((RecentsRefreshable) adapter).refresh();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onEmojiClicked(Emojicon emoji) {
        // Recents are updated even when no listener is registered; the analytics event and the
        // callback only fire when one is.
        recentsManager.push(emoji);
        if (clickListener != null) {
            if (context != null) {
                OstApplication.sendEvent(context, R.string.ga_category_emoji, R.string.ga_action_select_emoji, 0, 0L);
            }
            clickListener.onEmojiconClicked(emoji);
        }
    }

    public interface OnEmojiconBackspaceClickedListener {

        void onEmojiconBackspaceClicked(View v);
    }

    public interface OnEmojiconClickedListener {

        void onEmojiconClicked(Emojicon emoji);

    }
}
