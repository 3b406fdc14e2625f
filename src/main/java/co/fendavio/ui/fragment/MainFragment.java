/*
 * Hosts the main screen: a ViewPager of people, conversation and, when unsent curfew messages
 * exist, curfew pages, with an icon tab strip, an SMS warning banner and a compose button. Loader
 * 23 queries contacts with a phone number and, once it finishes, runs ContactLoadTask in the
 * background. Loader 24 watches unsent curfew messages, shows or hides the third page and moves
 * the selection off it when it disappears. pagerIndex is the shared selected-page state. It is
 * restored in onCreate, saved on pause and in onSaveInstanceState, and read by the menu, tab
 * tinting and loader callbacks. The static accessors let the separate listener and task classes
 * reach private state.
 */
package co.fendavio.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import co.fendavio.R;
import co.fendavio.app.OstApplication;
import co.fendavio.interfaces.IUpdatePersonMessagesListListener;
import co.fendavio.model.ContactList;
import co.fendavio.provider.message.MessageColumns;
import co.fendavio.provider.message.MessageSelection;
import co.fendavio.util.BackgroundUtil;
import co.fendavio.util.TelephonyUtils;

import com.astuetz.PagerSlidingTabStrip;
import com.crashlytics.android.Crashlytics;

import unnamed.ContactLoadTask;
import unnamed.DefaultSmsClickListener;
import unnamed.MainComposeClickListener;
import unnamed.MainPageChangeListener;
import unnamed.ConversationListListener;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Build.VERSION_CODES;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.widget.TextView;
import co.fendavio.util.ViewUtils;
import com.astuetz.PagerSlidingTabStrip.ViewTabProvider;
import java.util.HashMap;
import java.util.Map;

public class MainFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>
{
    PagerSlidingTabStrip tabStrip;
    public ViewPager viewPager;

    public View smsWarningView;
    View composeButton;
    LoaderManager loaderManager;

    /**
     * Created once in setupPager and kept when the view is recreated.
     */
    private MainFragment.PersonMessagePagerAdapter pagerAdapter;
    private ContactList contactList;
    /**
     * Selected page; it must stay below pagerAdapter.getCount(), which the loader callbacks
     * enforce when the curfew page goes away.
     */
    int pagerIndex = 0;

    View.OnClickListener composeClickListener = new MainComposeClickListener(this);

    OnPageChangeListener pageChangeListener = new MainPageChangeListener(this);
    ConversationListFragment.IConversationListListener conversationListListener = new ConversationListListener(this);

    // Accessors used by the listener and task classes.
    public static int setPagerIndex(MainFragment fragment, int index)
    {
        // Only stores the index; the menu, tab tint and pager are not refreshed here, and the same
        // index is returned.
        fragment.pagerIndex = index;
        return index;
    }

    public static ContactList setContactList(MainFragment fragment, ContactList list)
    {
        fragment.contactList = list;
        return list;
    }

    public static MainFragment.PersonMessagePagerAdapter getPagerAdapter(MainFragment fragment)
    {
        return fragment.pagerAdapter;
    }

    /**
     * Static bridge to the private invalidateMenu, which does nothing once the fragment is
     * detached.
     */
    public static void invalidateMenu(MainFragment fragment)
    {
        fragment.invalidateMenu();
    }

    /**
     * Static bridge to the private dispatchContactList, so a caller outside this class can push a
     * new list to the pages.
     */
    public static void dispatchContactList(MainFragment fragment, ContactList list)
    {
        fragment.dispatchContactList(list);
    }

    public static ContactList getContactList(MainFragment fragment)
    {
        return fragment.contactList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A saved index takes precedence; on a fresh start the index stored in the datastore on
        // the last pause is used.
        if (savedInstanceState != null && savedInstanceState.containsKey("MainFragment:PagerIndex"))
        {
            pagerIndex = savedInstanceState.getInt("MainFragment:PagerIndex", 0);
        }
        else
        {
            pagerIndex = OstApplication.getDatastore().getMainTabIndex();
        }

        // The activity's loader manager is used, so ids 23 and 24 share its id space with anything
        // else that uses that manager.
        if(this.loaderManager == null)
        {
            this.loaderManager = getActivity().getSupportLoaderManager();
        }

        // Needed for onCreateOptionsMenu to be called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Register to observe curfew message count.
        if (loaderManager.getLoader(24) != null)
        {
            // Restarting on every resume forces a fresh curfew query instead of reusing the last
            // result.
            loaderManager.restartLoader(24, null, this);
        }
        else
        {
            loaderManager.initLoader(24, null, this);
        }

        // Checked on every resume, so the banner and its click listener follow changes to the SMS
        // setting made while away.
        boolean smsEnabled = TelephonyUtils.isSmsEnabled(getActivity());
        if (!smsEnabled)
        {
            smsWarningView.setVisibility(View.VISIBLE);
            smsWarningView.setOnClickListener(new DefaultSmsClickListener(this));
        }
        else
        {
            smsWarningView.setVisibility(View.GONE);
        }


    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Remember the selected tab for next time.
        OstApplication.getDatastore().setMainTabIndex(pagerIndex);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        View frame = getActivity().getLayoutInflater().inflate(R.layout.fragment_main, container, false);

        tabStrip = (PagerSlidingTabStrip) frame.findViewById(R.id.icon_tabs);
        viewPager = (ViewPager) frame.findViewById(R.id.pager);
        smsWarningView = frame.findViewById(R.id.sms_warning);
        composeButton = frame.findViewById(R.id.compose_fab);

        // setupPager needs tabStrip and viewPager, so it must run after they are found.
        setupPager();

        return frame;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Load all the contacts.
        loaderManager.initLoader(23, null, this);

        composeButton.setOnClickListener(composeClickListener);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Same key onCreate reads back.
        outState.putInt("MainFragment:PagerIndex", pagerIndex);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.activity_main, menu);

        MenuItem addContact = menu.findItem(R.id.menu_add_contact);
        MenuItem addConversation = menu.findItem(R.id.menu_new_conversation);

        // Visibility follows pagerIndex: the people page shows add-contact, the conversation page
        // shows new-conversation, and the curfew page shows neither. invalidateMenu makes this run
        // again.
        addContact.setVisible(pagerIndex == PersonMessagePagerAdapter.PEOPLE_INDEX);
        addConversation.setVisible(pagerIndex == PersonMessagePagerAdapter.CONVO_INDEX);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean retval = true;
        switch (item.getItemId())
        {
            case R.id.menu_add_contact:
            {
                // Opens the system insert-contact screen; when no activity handles it, the error
                // is logged to Crashlytics and a toast is shown.
                Intent addContactIntent = new Intent(ContactsContract.Intents.Insert.ACTION);
                addContactIntent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
                if (getActivity() != null)
                {
                    try
                    {
                        startActivity(addContactIntent);
                    }
                    catch (ActivityNotFoundException e)
                    {
                        Crashlytics.logException(e);
                        Toast.makeText(getActivity(), R.string.error_creating_contact, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
            case R.id.menu_new_conversation:
            {
                // Handled by the same listener object given to the conversation page in getItem.
                conversationListListener.addButtonClicked();

                break;
            }
            default:
            {
                retval = super.onOptionsItemSelected(item);
                break;
            }
        }
        return retval;
    }

    private void setupPager()
    {
        if (getActivity() != null)
        {
            // The adapter survives view recreation, but the pager and strip are new views, so both
            // are rebound to it on each call.
            if (pagerAdapter == null)
            {
                // The page fragments are managed by the activity's support fragment manager.
                pagerAdapter = new MainFragment.PersonMessagePagerAdapter(this, getActivity().getSupportFragmentManager(), getActivity());
            }
            viewPager.setAdapter(pagerAdapter);
            tabStrip.setShouldExpand(true);

            tabStrip.setOnPageChangeListener(pageChangeListener);
            tabStrip.setViewPager(viewPager);
            // Tints the selected tab for the restored pagerIndex.
            pagerAdapter.filterIcon(getActivity(), pagerIndex);
        }
    }

    private void invalidateMenu()
    {
        if (getActivity() != null)
        {
            getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        Loader<Cursor> loader = null;
        // While detached, null is returned for every id.
        if (getActivity() != null)
        {
            switch (id)
            {
                case 23:
                {
                    // Contacts with a phone number, most contacted first.
                    loader = new CursorLoader(getActivity(),
                            ContactList.QUERY_URI,
                            ContactList.PROJECTION,
                            "has_phone_number = '1'",
                            ContactList.SELECTION_ARGS,
                            "times_contacted DESC");
                    break;
                }
                case 24:
                {
                    // Same selection as the curfew list's message loader, but unsorted, since only
                    // whether any row exists is used.
                    MessageSelection where = new MessageSelection();
                    where
                            .isCurfew(true).and()
                            .isSent(false);
                    loader = new CursorLoader(
                            getActivity(), MessageColumns.CONTENT_URI,
                            MessageColumns.ALL_COLUMNS,
                            where.sel(),
                            where.args(), null);
                    break;
                }
            }
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data)
    {
        switch (loader.getId())
        {
            // The loaded cursor is not handed on; ContactLoadTask receives only this fragment.
            case 23:
            {
                // Process the loaded contacts in the background.
                BackgroundUtil.runInBackground(new ContactLoadTask(this));
                break;
            }
            case 24:
            {
                boolean hasCurfewItems = false;

                // Any row makes the curfew page available; a null cursor counts as none.
                if (data != null && data.getCount() > 0)
                {
                    hasCurfewItems = true;
                }

                pagerAdapter.setHaveCurfewItems(hasCurfewItems);
                // If the curfew page disappears while selected, the selection moves to the last
                // remaining page. With three titles, getCount() drops to 2, so pagerIndex becomes
                // 1, the conversation page.
                if (!hasCurfewItems && pagerIndex == PersonMessagePagerAdapter.CURFEW_INDEX)
                {
                    pagerIndex = pagerAdapter.getCount() -1;
                }

                // Runs on every delivery, so each refresh of loader 24 also reselects the
                // remembered page and updates menu and title.
                viewPager.setCurrentItem(pagerIndex);

                invalidateMenu();
                setToolbarTitle(pagerAdapter.getPageTitle(pagerIndex));
                break;
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader)
    {
        switch (loader.getId())
        {
            case 24:
            {
                // A reset is treated as having no curfew items, with the same fallback as an empty
                // result.
                pagerAdapter.setHaveCurfewItems(false);
                if (pagerIndex == PersonMessagePagerAdapter.CURFEW_INDEX)
                {
                    pagerIndex = pagerAdapter.getCount() - 1;
                }
                viewPager.setCurrentItem(pagerIndex);
                invalidateMenu();
                setToolbarTitle(pagerAdapter.getPageTitle(pagerIndex));

                break;
            }
        }
    }

    /**
     * Only pages recorded in pageRefMap receive the list; the people page, when created later, is
     * seeded from getContactList in getItem.
     */
    private void dispatchContactList(ContactList list)
    {
        for (int i = 0; i < pagerAdapter.getCount(); i++)
        {
            Fragment fragment = pagerAdapter.getFragment(i);
            if (fragment != null && fragment instanceof IUpdatePersonMessagesListListener)
            {
                IUpdatePersonMessagesListListener listener = (IUpdatePersonMessagesListListener) fragment;
                listener.updateContactList(list);
            }
        }
    }

    /**
     * Page positions are fixed. getCount drops the last position when hasCurfewItems is false, so
     * CURFEW_INDEX must stay the highest index and its title the last entry.
     */
    public static class PersonMessagePagerAdapter extends FragmentStatePagerAdapter implements ViewTabProvider
    {
        public static final int PEOPLE_INDEX = 0;
        public static final int CONVO_INDEX = 1;
        public static final int CURFEW_INDEX = 2;

        final MainFragment owner;

        String[] titles;
        private View[] tabViews;
        boolean hasCurfewItems = false;

        /**
         * Position to fragment for pages created by getItem and not yet destroyed.
         */
        public Map<Integer, Fragment> pageRefMap = new HashMap<Integer, Fragment>();

        public PersonMessagePagerAdapter(MainFragment owner, FragmentManager fm, Context context)
        {
            super(fm);
            this.owner = owner;
            this.titles = this.owner.getResources().getStringArray(R.array.main_page_titles);
            // Always three tab views, independent of titles and getCount, so the curfew tab view
            // exists even while hidden.
            this.tabViews = new View[3];

            for (int i = 0; i < tabViews.length; i++)
            {
                View v = LayoutInflater.from(context).inflate(R.layout.view_tab, null);
                // setBackground exists only from Jelly Bean on; older versions use
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT < VERSION_CODES.JELLY_BEAN)
                {
                    v.findViewById(R.id.tab_label).setBackgroundDrawable(getTabBackground(i));
                } else
                {
                    v.findViewById(R.id.tab_label).setBackground(getTabBackground(i));
                }

                tabViews[i] = v;
            }

            // Tinting at construction marks the initial selection before any page change.
            this.filterIcon(context, owner.pagerIndex);
        }

        private Drawable getTabBackground(int i)
        {
            Drawable background = null;

            // While the owner is detached, no drawable is loaded and null is returned.
            if (owner.getActivity() == null)
            {
                return null;
            }

            // Any index other than the three page positions, such as the 99 passed by
            // setUnreadCount, gets the generic selected background.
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
            // A page already created for this position is reused; otherwise it is built and
            // recorded in pageRefMap.
            Fragment fragment = getFragment(position);
            if (fragment == null)
            {
                switch (position)
                {
                    case PEOPLE_INDEX:
                    {
                        // Seeded with the owner's current contact list, which is null until one
                        // has been set.
                        fragment = PersonListFragment.newInstance(MainFragment.getContactList(owner));
                        break;
                    }
                    case CONVO_INDEX:
                    {
                        // The conversation page gets the owner's listener, the same one used for
                        // the new-conversation menu item.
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

                pageRefMap.put(position, fragment);
            }
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            super.destroyItem(container, position, object);
            // Keeps pageRefMap in step with the pager so dispatchContactList and getItem skip
            // destroyed pages.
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
            // Example: with three titles there are 3 pages with curfew items and 2 without.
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
            // Only a real change notifies the adapter and tab strip, so repeated deliveries of the
            // same state do not rebuild the tabs.
            boolean hasChanged = hasCurfewItems != this.hasCurfewItems;
            if (hasChanged)
            {
                this.hasCurfewItems = hasCurfewItems;
                notifyDataSetChanged();
                // The tab strip is notified separately so its tabs match the new page count.
                owner.tabStrip.notifyDataSetChanged();
            }
        }

        /**
         * Zero or less clears the text and restores the chat background. 1 to 99 shows the number,
         * and above 99 shows the overflow string, for example 150 gives message_count_overflow.
         * Both non-zero cases use the generic background by passing 99 to getTabBackground.
         */
        public void setUnreadCount(int count)
        {
            TextView tabText = (TextView) tabViews[CONVO_INDEX].findViewById(R.id.tab_label);
            if (count <= 0)
            {
                tabText.setText("");

                if (Build.VERSION.SDK_INT < VERSION_CODES.JELLY_BEAN)
                {
                    tabText.setBackgroundDrawable(getTabBackground(CONVO_INDEX));
                } else
                {
                    tabText.setBackground(getTabBackground(CONVO_INDEX));
                }
            } else if (count > 99)
            {
                tabText.setText(owner.getResources().getString(R.string.message_count_overflow));

                if (Build.VERSION.SDK_INT < VERSION_CODES.JELLY_BEAN)
                {
                    tabText.setBackgroundDrawable(getTabBackground(99));
                } else
                {
                    tabText.setBackground(getTabBackground(99));
                }
            } else
            {
                tabText.setText(Integer.toString(count));

                if (Build.VERSION.SDK_INT < VERSION_CODES.JELLY_BEAN)
                {
                    tabText.setBackgroundDrawable(getTabBackground(99));
                } else
                {
                    tabText.setBackground(getTabBackground(99));
                }
            }

            // filterIcon reapplies the tint for the current selection on top of the background
            // just set.
            if (owner.getActivity() != null)
            {
                filterIcon(owner.getActivity(), owner.pagerIndex);
            }

        }

        /**
         * Tints the tab at pos white and clears the filter on the others; for example, pos 1 tints
         * the conversation tab and clears people and curfew, and a pos outside 0 to 2 clears all
         * three.
         */
        public void filterIcon(Context context, int pos)
        {
            for (int i = 0; i < tabViews.length; i++)
            {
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
}
