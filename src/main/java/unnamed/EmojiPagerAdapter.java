/*
 * Builds one EmojiAdapter per group in the constructor, in group order, so page position, group
 * index and adapter index all agree. The ViewPager then creates a grid per page on demand in
 * instantiateItem and drops it in destroyItem. The adapter list is never rebuilt.
 */
package unnamed;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import co.fendavio.keyboard.Emoji.EmojiAdapter;
import co.fendavio.keyboard.Emoji.EmojiconsLayout;

/**
 * Pages of the emoji layout, one grid per group. The adapters are made up front, so
 * getEmojiAdapter works for a page that has not been built yet. Taps in every grid go to the
 * layout.
 */
public class EmojiPagerAdapter extends PagerAdapter {

    final EmojiconsLayout layout;
    private final List<EmojiconGroup> groups;
    /**
     * Entry i belongs to groups.get(i); getEmojiAdapter throws IndexOutOfBoundsException for a
     * position outside 0 to getCount() - 1.
     */
    private final List<EmojiAdapter> adapters = new ArrayList<>();

    public EmojiPagerAdapter(EmojiconsLayout layout, List<EmojiconGroup> groups) {
        this.layout = layout;
        this.groups = groups;
        for (EmojiconGroup group : groups) {
            // A RecentEmojiGroup gets a RecentsAdapter that keeps the group, so refresh can reread
            // it.
            EmojiAdapter adapter = (group instanceof RecentEmojiGroup)
                    ? new RecentsAdapter(layout, group) : new EmojiAdapter(layout.getContext());
            adapter.setEmojis(group.getEmojicons());
            adapter.setOnEmojiClickedListener(layout);
            adapters.add(adapter);
        }
    }

    public EmojiAdapter getEmojiAdapter(int position) {
        return adapters.get(position);
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GridView grid = new GridView(layout.getContext());
        float density = layout.getResources().getDisplayMetrics().density;
        // 48 dp in pixels: at density 2.0 this is 96 px. AUTO_FIT fits as many columns as the
        // width allows, and STRETCH_COLUMN_WIDTH spreads the leftover width over them.
        grid.setColumnWidth((int) (48 * density));
        grid.setNumColumns(GridView.AUTO_FIT);
        grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        // The prebuilt adapter is reused whenever the page is rebuilt, so its emoji list outlives
        // the grid.
        grid.setAdapter(adapters.get(position));
        container.addView(grid);
        return grid;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key that instantiateItem returns is the grid itself.
        return view == object;
    }

    /**
     * The recents page. refresh reloads the current recents list.
     */
    static class RecentsAdapter extends EmojiAdapter implements RecentsRefreshable {
        private final EmojiconGroup group;

        RecentsAdapter(EmojiconsLayout layout, EmojiconGroup group) {
            super(layout.getContext());
            this.group = group;
        }

        @Override
        public void refresh() {
            // Reloads whatever list the group returns now.
            setEmojis(group.getEmojicons());
        }
    }
}
