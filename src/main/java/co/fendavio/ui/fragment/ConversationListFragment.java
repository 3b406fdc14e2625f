/*
 * Shows the conversation list and keeps it current through five cursor loaders. Thread id 25
 * rebuilds the conversation list on a background task; 26 gives drafts and 27 gives unsent
 * messages, each mapped by thread id for the adapter. 28 gives the newest Ost message, which
 * becomes one extra list entry. 29 watches thread details and re-triggers 25 on every change after
 * the first. Unread totals are recomputed when loader 28 finishes and when the fragment resumes,
 * and changes reach the host through IConversationListListener. In share mode the list switches to
 * single choice and drops long-press handling.
 */
package co.fendavio.ui.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import co.fendavio.R;
import co.fendavio.adapter.ConversationListAdapter;
import co.fendavio.app.OstApplication;
import co.fendavio.interfaces.IUpdatePersonMessagesListListener;
import co.fendavio.model.BaseConversation;
import co.fendavio.model.ContactList;
import co.fendavio.model.ContentItems;
import co.fendavio.model.Conversation;
import co.fendavio.model.DraftMessage;
import co.fendavio.model.OstConversation;
import co.fendavio.model.PendingMessage;
import co.fendavio.provider.draftmessage.DraftMessageColumns;
import co.fendavio.provider.message.MessageColumns;
import co.fendavio.provider.message.MessageSelection;
import co.fendavio.provider.ostmessage.OstMessageColumns;
import co.fendavio.provider.threaddetails.ThreadDetailsColumns;
import co.fendavio.util.BackgroundUtil;
import co.fendavio.util.TelephonyUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import unnamed.ConversationItemClickListener;
import unnamed.ConversationLongClickListener;
import unnamed.NewConversationClickListener;
import unnamed.ConversationDateComparator;
import unnamed.ConversationListLoader;

public class ConversationListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        IUpdatePersonMessagesListListener {
    public static final String EXTRA_IS_SHARE = "Ost:IsShare";

    ListView listView;
    View emptyView;
    ProgressBar progressBar;

    public ConversationListAdapter conversationAdapter;

    LoaderManager loaderManager;

    /**
     * Thread id to the first draft stitched for that thread in cursor order.
     */
    Map<Long, DraftMessage> draftMessages;
    /**
     * Thread id to the first unsent message in cursor order. Loader 27 sorts by send_timestamp
     * DESC, so that is the newest one per thread.
     */
    public Map<Long, PendingMessage> pendingMessages;

    private IConversationListListener listener;

    /**
     * Sum of getHasUnreadMessageCount over all conversations, as last computed when loader 28
     * finished.
     */
    private int unreadCount = 0;

    public ContentItems attachments = new ContentItems();
    /**
     * Guarded with synchronized while loader 28 edits it, since the background list builder also
     * works with this fragment.
     */
    public ArrayList<BaseConversation> conversations = new ArrayList<>();
    /**
     * Lets the first thread-details load pass without reloading the conversation list.
     */
    private boolean threadDetailsLoaded = false;

    public boolean shareMode = false;

    /**
     * Null means the setting has not been read yet; later resumes compare against it to detect a
     * change.
     */
    Boolean imagePreviewEnabled = null;

    /**
     * Blank spacer added only while SMS is not enabled; null when absent.
     */
    private View headerView = null;

    AdapterView.OnItemClickListener itemClickListener = new ConversationItemClickListener(this);
    AdapterView.OnItemLongClickListener itemLongClickListener = new ConversationLongClickListener(this);

    View.OnClickListener clickListener = new NewConversationClickListener(this);

    public void setConversationListListener(IConversationListListener listener) {
        this.listener = listener;
    }

    // Static accessors for the listener classes.
    public static View getHeaderView(ConversationListFragment f) {return f.headerView;}
    public static IConversationListListener getListener(ConversationListFragment f) {return f.listener;}
    public static int getUnreadCount(ConversationListFragment f) {return f.unreadCount;}
    public static void setUnreadCount(ConversationListFragment f, int count) {f.unreadCount = count;}
    public static void sortConversations(ConversationListFragment f) {f.sortConversations();}
    public static void showList(ConversationListFragment f) {f.showList();}

    /**
     * Factory
     *
     * @return A new ConversationListFragment
     */
    public static ConversationListFragment newInstance() {
        return new ConversationListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // When the key is missing, share mode defaults to whether SMS is enabled on the
            // device.
            shareMode = args.getBoolean(EXTRA_IS_SHARE, TelephonyUtils.isSmsEnabled(getActivity()));
            String[] types = args.getStringArray("Ost:MsgAttachmentTypes");
            String[] values = args.getStringArray("Ost:MsgAttachmentUris");
            attachments.addFromStringArray(types, values);
        }
        // Uses the fragment's own loader manager, so these ids do not clash with loaders the
        // activity or other fragments hold.
        loaderManager = getLoaderManager();
    }

    /**
     * Writes into the caller's bundle and returns that same bundle rather than a copy.
     */
    public static Bundle getExtras(final Bundle bundle, boolean shareMode, ContentItems attachments) {
        bundle.putBoolean(EXTRA_IS_SHARE, shareMode);
        bundle.putStringArray("Ost:MsgAttachmentTypes", attachments.getTypesAsStringArray());
        bundle.putStringArray("Ost:MsgAttachmentUris", attachments.getUrisAsStringArray());
        return bundle;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Started after onViewCreated has run, so conversationAdapter exists before any load
        // callback uses it.
        loaderManager.initLoader(26, null, this);
        loaderManager.initLoader(27, null, this);
        loaderManager.initLoader(25, null, this);
        loaderManager.initLoader(28, null, this);
        loaderManager.initLoader(29, null, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View inflated = getActivity().getLayoutInflater().inflate(R.layout.fragment_conversation_list, container, false);

        listView = (ListView) inflated.findViewById(R.id.conversationList);
        emptyView = inflated.findViewById(R.id.emptyState);
        progressBar = (ProgressBar) inflated.findViewById(R.id.progressBar);

        return inflated;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyView.setOnClickListener(clickListener);
        conversationAdapter = new ConversationListAdapter(getActivity(), conversations);

        listView.setAdapter(conversationAdapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        screenHit(R.string.ANALYTICS_SCREEN_LIST_CONVERSATION);

        // If the image-preview setting changed while away, every row is redrawn. For example,
        // stored true and now false triggers notifyDataSetChanged.
        if (imagePreviewEnabled == null) {
            imagePreviewEnabled = OstApplication.getDatastore().isImgPrevEnabled();
        } else {
            if (imagePreviewEnabled.booleanValue() != OstApplication.getDatastore().isImgPrevEnabled()) {
                imagePreviewEnabled = OstApplication.getDatastore().isImgPrevEnabled();
                if (conversationAdapter != null) {
                    conversationAdapter.notifyDataSetChanged();
                }
            }
        }

        // Re-counts unread messages; if the total differs from the last stored count, for example
        // 5 against 3, the thread list is reloaded.
        if (conversations != null) {
            int tempUnread = 0;
            for (int i = 0; i < conversations.size(); i++) {
                tempUnread += conversations.get(i).getHasUnreadMessageCount();
            }
            if (tempUnread != unreadCount) {
                loaderManager.restartLoader(
                        25, null, ConversationListFragment.this);
            }
        }


        // The long-press listener is set only in normal mode. It is never cleared when shareMode
        // is true, because shareMode is fixed once onCreate has run.
        if (!shareMode) {
            // Long-press actions only outside share mode
            listView.setOnItemLongClickListener(itemLongClickListener);

        } else {
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listView.setOnLongClickListener(null);
        }

        // The spacer's height comes from the status_bar_height dimension, and it is added at most
        // once while SMS is not enabled.
        if (headerView == null && getActivity() != null && !TelephonyUtils.isSmsEnabled(getActivity())) {
            int statusbarHeight = (int) getActivity().getResources().getDimension(R.dimen.status_bar_height);
            headerView = new View(getActivity());
            headerView.setMinimumHeight(statusbarHeight);
            listView.addHeaderView(headerView);
            listView.requestLayout();
        } else if (getActivity() != null && TelephonyUtils.isSmsEnabled(getActivity())) {
            // Exceptions from the removal are swallowed so that resume continues either way.
            try {
                listView.removeHeaderView(headerView);
                headerView = null;
                listView.requestLayout();
            } catch (Exception e) {
                // ignored
            }
        }
    }

    @Override
    public void mainScreenDefaultSet() {
        try {
            listView.removeHeaderView(headerView);
            headerView = null;
            listView.requestLayout();
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * Draft messages come in as a cursor of message parts. Stitch them back
     * into their appropriate messages.
     *
     * @param cursor A cursor of draft parts
     */
    private void mapDraftMessages(Cursor cursor) {
        // Stitch ids that repeat on consecutive rows mark parts of one draft; lastStitch remembers
        // the previous row's id.
        Long lastStitch = null;
        DraftMessage lastMessage = null;

        draftMessages = new HashMap<Long, DraftMessage>();

        if (cursor != null && cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    Long thisStitch = cursor.getLong(cursor
                            .getColumnIndex("stitch_id"));
                    // Starts a new draft on the first row, on a change of stitch id, or when the
                    // previous id was 0. For ids 5, 5, 7 that gives two drafts; for ids 0, 0 it
                    // gives two separate drafts.
                    if (lastMessage == null || lastStitch == null || thisStitch == null
                            || lastStitch == 0 || !lastStitch.equals(thisStitch)) {
                        lastMessage = new DraftMessage(cursor);
                        // Only the first draft seen for a thread is kept. A later draft for the
                        // same thread is still built, and its parts still stitch into it, but it
                        // never enters the map.
                        if (!draftMessages.containsKey(lastMessage.threadId)) {
                            draftMessages.put(lastMessage.threadId, lastMessage);
                        }
                        lastStitch = thisStitch;
                    } else {
                        lastMessage.add(cursor);
                    }
                } while (cursor.moveToNext());
            }
        }
        // Requires conversationAdapter to be set, and replaces the adapter's map with a new one
        // even when the cursor is empty.
        conversationAdapter.setDraftMessageMap(draftMessages);
    }

    private void mapPendingMessages(Cursor cursor) {
        pendingMessages = new HashMap<Long, PendingMessage>();

        if (cursor != null && cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    PendingMessage message = new PendingMessage(cursor);
                    // Keeps the first row per thread; with the newest-first sort that is the
                    // latest unsent message.
                    if (!pendingMessages.containsKey(message.mThreadId)) {
                        pendingMessages.put(message.mThreadId, message);
                    }
                } while (cursor.moveToNext());
            }
        }
        conversationAdapter.setPendingMessageMap(pendingMessages);
    }

    private void showList() {
        progressBar.setVisibility(View.GONE);
        // In share mode the emptyView is shown along with the list, not only when the list is
        // empty.
        if (shareMode) {
            emptyView.setVisibility(View.VISIBLE);
        }
        listView.setVisibility(View.VISIBLE);
    }

    private void sortConversations() {
        // Sorting is skipped until loader 27 has filled pendingMessages; loader 27's finish then
        // sorts again.
        if (conversations != null && pendingMessages != null) {
            Collections.sort(conversations, new ConversationDateComparator(this));
        }
    }

    @Override
    public void updateContactList(ContactList contacts) {
        // Any contact change reloads the thread list, whatever the contents of contacts.
        if (loaderManager != null) {
            loaderManager.restartLoader(25, null,
                    ConversationListFragment.this);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // This is called when a new Loader needs to be created.
        Loader<Cursor> loader = null;
        // Returns null when detached; any other unknown id also yields null through the switch.
        if (getActivity() == null) {
            return null;
        }
        switch (id) {
            case 25:
                loader = new CursorLoader(getActivity(), Conversation.sAllThreadsUri,
                        Conversation.ALL_THREADS_PROJECTION, "message_count != 0", null, null);
                break;
            case 26:
                loader = new CursorLoader(getActivity(), DraftMessageColumns.CONTENT_URI,
                        DraftMessageColumns.ALL_COLUMNS, null, null, null);
                break;
            case 27: {
                MessageSelection messageSelection = new MessageSelection();
                // Selects unsent messages only, newest first.
                messageSelection.isSent(false);

                loader = new CursorLoader(getActivity(), MessageColumns.CONTENT_URI,
                        MessageColumns.ALL_COLUMNS, messageSelection.sel(),
                        messageSelection.args(), "send_timestamp DESC");
            }
                break;
            case 28:
                loader = new CursorLoader(getActivity(), OstMessageColumns.CONTENT_URI,
                        OstMessageColumns.ALL_COLUMNS, null, null,
                        "timestamp DESC LIMIT 1");
                break;
            case 29:
                loader = new CursorLoader(getActivity(), ThreadDetailsColumns.CONTENT_URI,
                        ThreadDetailsColumns.ALL_COLUMNS, null, null, null);
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A null cursor is ignored for every loader id.
        if (data == null) {
            return;
        }

        switch (loader.getId()) {
            case 25:
                // The rebuild runs off the main thread, starting from a fresh empty list; this
                // thread only schedules it.
                BackgroundUtil.runInBackground(new ConversationListLoader(this, new ArrayList<BaseConversation>()));
                break;
            case 26:
                mapDraftMessages(data);
                conversationAdapter.notifyDataSetChanged();
                break;
            case 27:
                mapPendingMessages(data);
                // Pending messages are now known, so the list can be sorted for the first time.
                sortConversations();
                conversationAdapter.notifyDataSetChanged();
                break;
            case 28:
                // Held while the list is changed and sorted, so that code locking on the same list
                // sees no partial edit.
                synchronized (conversations) {
                    for (int i = 0; i < conversations.size(); i++) {
                        // At most one entry with thread id -2 is removed per load, because the
                        // loop breaks at the first match.
                        if (conversations.get(i).getThreadId() == -2) {
                            conversations.remove(i);
                            break;
                        }
                    }
                    if (getActivity() != null) {
                        // With no Ost rows, no entry is added and OstConversation.clearCache is
                        // called instead.
                        if (data != null && data.getCount() != 0) {
                            conversations.add(new OstConversation(getActivity(), data));
                        } else {
                            OstConversation.clearCache();
                        }
                    }

                    sortConversations();
                }
                // The total is recomputed from scratch on each load and always reported to the
                // listener, even when unchanged.
                unreadCount = 0;
                for (int i = 0; i < conversations.size(); i++) {
                    unreadCount += conversations.get(i).getHasUnreadMessageCount();
                }
                if (listener != null) {
                    listener.unreadCountChanged(unreadCount);
                }
                conversationAdapter.notifyDataSetChanged();
                break;
            case 29:
                // The first details load only sets the flag. Every later one reloads thread list
                // 25, so detail changes after startup refresh the list.
                if (!threadDetailsLoaded) {
                    threadDetailsLoaded = true;
                } else {
                    loaderManager.restartLoader(
                            25, null,
                            ConversationListFragment.this);
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Every case is empty, so a reset leaves the adapter's list and maps as they were.
        switch (loader.getId()) {
            case 25:
                break;
            case 26:
                break;
            case 27:
                break;
            case 28:
                break;
        }
    }


    /**
     * Implemented by the host; unreadCountChanged receives the total recomputed when loader 28
     * finishes.
     */
    public interface IConversationListListener {
        void unreadCountChanged(int unreadCount);

        void addButtonClicked();
    }
}
