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
import unnamed.NewConversationClickListener2;
import unnamed.MainPageChangeListener;
import unnamed.ConversationListListener;

/**
 * Main tabbed screen. The people and conversation tabs are always present, and the curfew tab
 * appears only while unsent curfewed messages exist. Loader 23 loads contacts and loader 24 tracks
 * curfewed messages.
 */
public class MainFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>
{
    PagerSlidingTabStrip tabStrip;
    public ViewPager viewPager;

    public View smsWarningView;
    View composeButton;
    LoaderManager loaderManager;

    private MainFragment$PersonMessagePagerAdapter pagerAdapter;
    private ContactList contactList;
    int pagerIndex = 0;

    View.OnClickListener composeClickListener = new NewConversationClickListener2(this);

    OnPageChangeListener pageChangeListener = new MainPageChangeListener(this);
    ConversationListFragment.IConversationListListener conversationListListener = new ConversationListListener(this);

    // Accessors used by the listener and task classes.
    public static int setPagerIndex(MainFragment fragment, int index)
    {
        fragment.pagerIndex = index;
        return index;
    }

    public static ContactList setContactList(MainFragment fragment, ContactList list)
    {
        fragment.contactList = list;
        return list;
    }

    public static MainFragment$PersonMessagePagerAdapter getPagerAdapter(MainFragment fragment)
    {
        return fragment.pagerAdapter;
    }

    public static void invalidateMenu(MainFragment fragment)
    {
        fragment.invalidateMenu();
    }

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
        // A saved instance index takes priority over the index stored in the datastore, which is
        // written in onPause.
        if (savedInstanceState != null && savedInstanceState.containsKey("MainFragment:PagerIndex"))
        {
            pagerIndex = savedInstanceState.getInt("MainFragment:PagerIndex", 0);
        }
        else
        {
            pagerIndex = OstApplication.getDatastore().getMainTabIndex();
        }

        if(this.loaderManager == null)
        {
            // This uses the activity's loader manager, so IDs 23 and 24 must not clash with other
            // loaders on that activity.
            this.loaderManager = getActivity().getSupportLoaderManager();
        }

        setHasOptionsMenu(true);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Register to observe curfew message count.
        if (loaderManager.getLoader(24) != null)
        {
            loaderManager.restartLoader(24, null, this);
        }
        else
        {
            loaderManager.initLoader(24, null, this);
        }

        // The warning banner shows while this app is not the default SMS app, and tapping it goes
        // through DefaultSmsClickListener.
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

        // The pager needs pagerIndex, which onCreate has already set, to tint the selected tab.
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

        // Add contact shows only on the people tab (0), and new conversation only on the
        // conversation tab (1). invalidateMenu reruns this method after the index changes.
        addContact.setVisible(pagerIndex == 0);
        addConversation.setVisible(pagerIndex == 1);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem aItem)
    {
        boolean retval = true;
        switch (aItem.getItemId())
        {
            case R.id.menu_add_contact:
            {
                Intent add_contact = new Intent(ContactsContract.Intents.Insert.ACTION);
                add_contact.setType(ContactsContract.RawContacts.CONTENT_TYPE);
                if (getActivity() != null)
                {
                    try
                    {
                        // Devices without an app that handles contact insert throw here. The
                        // exception is logged, and the user sees a toast instead of a crash.
                        startActivity(add_contact);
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
                conversationListListener.addButtonClicked();

                break;
            }
            default:
            {
                retval = super.onOptionsItemSelected(aItem);
                break;
            }
        }
        return retval;
    }

    private void setupPager()
    {
        if (getActivity() != null)
        {
            if (pagerAdapter == null)
            {
                // The adapter survives view recreation and is only reattached to the new pager and
                // tab strip.
                pagerAdapter = new MainFragment$PersonMessagePagerAdapter(this, getActivity().getSupportFragmentManager(), getActivity());
            }
            viewPager.setAdapter(pagerAdapter);
            tabStrip.setShouldExpand(true);

            tabStrip.setOnPageChangeListener(pageChangeListener);
            tabStrip.setViewPager(viewPager);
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
        // Without an activity no loader is created, and null is returned.
        if (getActivity() != null)
        {
            switch (id)
            {
                case 23:
                {
                    // Only contacts with a phone number are loaded, most contacted first.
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
            case 23:
            {
                // Process the loaded contacts in the background.
                BackgroundUtil.runInBackground(new ContactLoadTask(this));
                break;
            }
            case 24:
            {
                boolean hasCurfewItems = false;

                if (data != null && data.getCount() > 0)
                {
                    hasCurfewItems = true;
                }

                // The page count has to change before setCurrentItem, so the pager does not select
                // a page it no longer has.
                pagerAdapter.setHaveCurfewItems(hasCurfewItems);
                // If the curfew tab (2) disappears while selected, fall back to the last remaining
                // tab. With a count of 2, that is index 1.
                if (!hasCurfewItems && pagerIndex == 2)
                {
                    pagerIndex = pagerAdapter.getCount() -1;
                }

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
                pagerAdapter.setHaveCurfewItems(false);
                // The same fallback applies when the loader resets, since curfew items are then
                // treated as gone.
                if (pagerIndex == 2)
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

    private void dispatchContactList(ContactList list)
    {
        // Only pages the adapter currently holds get the list. Pages created later get it in
        // getItem through getContactList.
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
}
