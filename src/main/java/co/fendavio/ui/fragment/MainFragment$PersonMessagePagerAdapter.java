package co.fendavio.ui.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Build.VERSION_CODES;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.fendavio.R;
import co.fendavio.util.ViewUtils;

import com.astuetz.PagerSlidingTabStrip.ViewTabProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Pager adapter for the main tabs. It keeps its own map of live page fragments so the owner can
 * reach them, and it shows the third page only while curfew items exist.
 */
public class MainFragment$PersonMessagePagerAdapter extends FragmentStatePagerAdapter implements ViewTabProvider
{
    public static final int PEOPLE_INDEX = 0;
    public static final int CONVO_INDEX = 1;
    public static final int CURFEW_INDEX = 2;

    final MainFragment owner;

    String[] titles;
    private View[] tabViews;
    boolean hasCurfewItems = false;

    public Map<Integer, Fragment> pageRefMap = new HashMap<Integer, Fragment>();

    public MainFragment$PersonMessagePagerAdapter(MainFragment owner, FragmentManager fm, Context context)
    {
        super(fm);
        this.owner = owner;
        // The title array is indexed by page position, so it needs an entry for each of the three
        // tab views.
        this.titles = this.owner.getResources().getStringArray(R.array.main_page_titles);
        this.tabViews = new View[3];

        // Each tab view is inflated once, up front, with its own background. The count and the
        // tint later change these views in place.
        for (int i = 0; i < tabViews.length; i++)
        {
            View v = LayoutInflater.from(context).inflate(R.layout.view_tab, null);
            // setBackground needs API 16. Older versions use the deprecated setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < VERSION_CODES.JELLY_BEAN)
            {
                v.findViewById(R.id.tab_label).setBackgroundDrawable(getTabBackground(i));
            } else
            {
                v.findViewById(R.id.tab_label).setBackground(getTabBackground(i));
            }

            tabViews[i] = v;
        }

        this.filterIcon(context, owner.pagerIndex);
    }

    private Drawable getTabBackground(int i)
    {
        Drawable background = null;

        // With no attached activity no background is built, and null is returned.
        if (owner.getActivity() == null)
        {
            return null;
        }

        if (i == PEOPLE_INDEX)
        {
            background = ViewUtils.getDrawable(owner.getActivity(), R.drawable.tab_bg_selected_people);
        } else if (i == CONVO_INDEX)
        {
            background = ViewUtils.getDrawable(owner.getActivity(), R.drawable.tab_bg_selected_chat);
        } else if (i == CURFEW_INDEX)
        {
            background = ViewUtils.getDrawable(owner.getActivity(), R.drawable.tab_bg_queued);
        } else
        {
            background = ViewUtils.getDrawable(owner.getActivity(), R.drawable.tab_bg_selected);
        }

        return background;
    }

    @Override
    public Fragment getItem(int position)
    {
        // An existing page fragment is reused instead of creating a second one for the same
        // position.
        Fragment fragment = getFragment(position);
        if (fragment == null)
        {
            switch (position)
            {
                case PEOPLE_INDEX:
                {
                    fragment = PersonListFragment.newInstance(MainFragment.getContactList(owner));
                    break;
                }
                case CONVO_INDEX:
                {
                    fragment = ConversationListFragment.newInstance();
                    ((ConversationListFragment) fragment).setConversationListListener(owner.conversationListListener);
                    break;
                }
                case CURFEW_INDEX:
                {
                    fragment = CurfewConvoListFragment.newInstance();
                    break;
                }
            }

            // Recorded so getFragment can find it. destroyItem removes it again.
            pageRefMap.put(position, fragment);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        super.destroyItem(container, position, object);
        pageRefMap.remove(position);
    }

    public Fragment getFragment(int position)
    {
        Fragment fragment = null;
        if (pageRefMap.containsKey(position))
        {
            fragment = pageRefMap.get(position);
        }
        return fragment;
    }

    @Override
    public int getCount()
    {
        // With three titles there are 3 pages while curfew items exist and 2 otherwise. The curfew
        // page is always last.
        return hasCurfewItems ? titles.length : titles.length - 1;
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        return titles[position];
    }

    @Override
    public View getPageView(int position)
    {
        return tabViews[position];
    }

    public void setHaveCurfewItems(boolean hasCurfewItems)
    {
        // The pager and tab strip are notified only on an actual change, so repeated loads with
        // the same result do not rebuild them.
        boolean hasChanged = hasCurfewItems != this.hasCurfewItems;
        if (hasChanged)
        {
            this.hasCurfewItems = hasCurfewItems;
            notifyDataSetChanged();
            owner.tabStrip.notifyDataSetChanged();
        }
    }

    public void setUnreadCount(int size)
    {
        TextView tabText = (TextView) tabViews[CONVO_INDEX].findViewById(R.id.tab_label);
        // Badge rules: empty text for zero or less, the number for 1 to 99, and the overflow
        // string above 99.
        if (size <= 0)
        {
            tabText.setText("");

            if (Build.VERSION.SDK_INT < VERSION_CODES.JELLY_BEAN)
            {
                tabText.setBackgroundDrawable(getTabBackground(CONVO_INDEX));
            } else
            {
                tabText.setBackground(getTabBackground(CONVO_INDEX));
            }
        } else if (size > 99)
        {
            tabText.setText(owner.getResources().getString(R.string.message_count_overflow));

            if (Build.VERSION.SDK_INT < VERSION_CODES.JELLY_BEAN)
            {
                // Index 99 matches no tab constant, so the badge gets the generic tab_bg_selected
                // background.
                tabText.setBackgroundDrawable(getTabBackground(99));
            } else
            {
                tabText.setBackground(getTabBackground(99));
            }
        } else
        {
            tabText.setText(Integer.toString(size));

            if (Build.VERSION.SDK_INT < VERSION_CODES.JELLY_BEAN)
            {
                tabText.setBackgroundDrawable(getTabBackground(99));
            } else
            {
                tabText.setBackground(getTabBackground(99));
            }
        }

        if (owner.getActivity() != null)
        {
            // A new background drawable has no tint, so the selected tab's white filter must be
            // applied again.
            filterIcon(owner.getActivity(), owner.pagerIndex);
        }

    }

    public void filterIcon(Context context, int pos)
    {
        for (int i = 0; i < tabViews.length; i++)
        {
            // Only the selected tab's background is tinted white. Every other tab has its filter
            // cleared.
            if (i == pos)
            {
                tabViews[i].findViewById(R.id.tab_label).getBackground().setColorFilter(ViewUtils.getFilter(context, R.color.white));
            } else
            {
                tabViews[i].findViewById(R.id.tab_label).getBackground().clearColorFilter();
            }
        }
    }
}
