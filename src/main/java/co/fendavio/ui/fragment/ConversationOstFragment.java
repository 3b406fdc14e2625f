/*
 * Shows a conversation whose messages come from the Ost message provider by filling in the hooks
 * of ConversationDetailFragment. Setup builds the OstConversation from a one-off query, starts the
 * loaders and records the open with OnboardingManager. When the Ost loader delivers, its rows fill
 * the inherited messageList, which is sorted before the spinner gives way to the list and the
 * conversation is marked read. updateMenu hides six items and shows delete-messages only while
 * some message is curfewed.
 */
package co.fendavio.ui.fragment;

import android.database.Cursor;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;

import co.fendavio.R;
import co.fendavio.app.OnboardingManager;
import co.fendavio.model.OstConversation;
import co.fendavio.provider.ostmessage.OstMessageColumns;

public class ConversationOstFragment extends ConversationDetailFragment
{
    @Override
    protected void onCreateOverridableSetup(long threadId)
    {
        // Use the Ost message db to retrieve messages.
        Cursor c = getActivity().getContentResolver().query(
                OstMessageColumns.CONTENT_URI,
                OstMessageColumns.ALL_COLUMNS,
                null, null, null);
        // conversation must be set before the loaders start, because overridableLoaderFinished
        // calls markAsRead on it.
        conversation = new OstConversation(getActivity(), c);

        // Only OST_MSG_LOADER_ID is built by overridableCreateLoader here; the draft and pending
        // loaders are started with the same callbacks, and this class gives them no loader of its
        // own.
        loaderManager.initLoader(DRAFT_MSG_LOADER_ID, null, this);
        loaderManager.initLoader(PENDING_MSG_LOADER_ID, null, this);
        loaderManager.initLoader(OST_MSG_LOADER_ID, null, this);

        OnboardingManager.conversationOpened(getActivity());

        // messageList may still be null here, which updateMenu treats as having no curfewed
        // messages.
        updateMenu();
    }

    @Override
    public void updateMenu()
    {
        boolean anyCurfewed = messageList != null && messageList.hasCurfewedMessages();

        // Before the options menu exists, menu is null and nothing is changed.
        if (menu != null)
        {
            menu.findItem(R.id.menu_item_copy_to_sim).setVisible(false);
            menu.findItem(R.id.menu_item_copy_to_provider).setVisible(false);
            menu.findItem(R.id.menu_item_add_contact).setVisible(false);
            menu.findItem(R.id.menu_item_delete_item).setVisible(false);
            menu.findItem(R.id.menu_item_view_original).setVisible(false);
            menu.findItem(R.id.menu_item_resend).setVisible(false);
            menu.findItem(R.id.menu_item_delete_messages).setVisible(anyCurfewed);
        }
    }

    @Override
    protected Loader<Cursor> overridableCreateLoader(int id)
    {
        Loader<Cursor> loader = null;
        switch (id)
        {
            case OST_MSG_LOADER_ID:
            {
                // No selection is given, so every row of the Ost message table is loaded, the same
                // rows as the one-off query in setup.
                loader = new CursorLoader(
                        getActivity(),
                        OstMessageColumns.CONTENT_URI,
                        OstMessageColumns.ALL_COLUMNS,
                        null, null, null);
                break;
            }
        }
        return loader;
    }

    @Override
    protected void overridableLoaderFinished(Loader<Cursor> loader, Cursor cursor)
    {
        switch (loader.getId())
        {
            case OST_MSG_LOADER_ID:
            {
                messageList.setSentMessageItems(getActivity(), cursor, null, true);
                // Sorting runs after every refill so the order holds for each new cursor the
                // loader delivers.
                messageList.sort();

                listView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                listAdapter.notifyDataSetChanged();

                // This runs on every delivery, so messages that arrive while the screen is open
                // are also marked read.
                conversation.markAsRead();
                break;
            }
        }
    }

    @Override
    public void overridableItemSwiped(boolean recalled)
    {
        // getActivity() is null once the fragment is detached, and the onboarding step is then
        // skipped.
        if (getActivity() != null)
        {
            OnboardingManager.itemSwiped(getActivity(), recalled);
        }
    }

    @Override
    public boolean overridableIsSmsEnabled()
    {
        return true;
    }
}
