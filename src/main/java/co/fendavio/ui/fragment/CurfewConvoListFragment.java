/*
 * Lists the conversation threads that still hold unsent curfew messages, using two chained loaders
 * on the fragment's own loader manager. Loader 643 queries unsent curfew messages ordered by
 * thread. buildPendingMessageMap turns its result into one pending message per thread, hands that
 * map to the adapter and then starts or restarts loader 642, whose selection is built from the
 * map's thread ids and whose cursor becomes the adapter's data. An empty 643 result destroys 642
 * and hides the spinner. onResume also adds or removes a blank header as tall as the SMS warning,
 * depending on whether SMS is enabled.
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
import co.fendavio.adapter.CurfewListCursorAdapter;
import co.fendavio.model.Conversation;
import co.fendavio.model.PendingMessageItem;
import co.fendavio.provider.message.MessageColumns;
import co.fendavio.provider.message.MessageSelection;
import co.fendavio.util.TelephonyUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.CurfewConversationItemClickListener;

public class CurfewConvoListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>
{
    public static CurfewConvoListFragment newInstance()
    {
        return new CurfewConvoListFragment();
    }

    ProgressBar progressBar;
    ListView listView;
    LoaderManager loaderManager;
    /**
     * Maps each thread id to its first pending message from loader 643; it is replaced on every
     * delivery and read by onCreateLoader to build the thread query.
     */
    Map<Long, PendingMessageItem> pendingMessages;
    public CurfewListCursorAdapter curfewAdapter;
    /**
     * Set once loader 642 has been created, so later results restart it; initLoader on an existing
     * loader would keep the selection it was built with.
     */
    boolean threadLoaderStarted = false;

    /**
     * Blank spacer view at the top of the list; it is null whenever no spacer is attached.
     */
    private View headerView = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        loaderManager = getLoaderManager();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // initLoader reuses loader 643 if it already exists instead of building a new query.
        loaderManager.initLoader(643, null, this);

        // The spacer is added only once, only while SMS is not enabled, and reserves the
        // sms_warning_height dimension at the top of the list.
        if (headerView == null && getActivity() != null && !TelephonyUtils.isSmsEnabled(getActivity()))
        {
            int height = (int) getActivity().getResources().getDimension(R.dimen.sms_warning_height);
            headerView = new View(getActivity());
            headerView.setMinimumHeight(height);
            listView.addHeaderView(headerView);
            listView.requestLayout();
        }
        else if (getActivity() != null && TelephonyUtils.isSmsEnabled(getActivity()))
        {
            // This branch runs on every resume with SMS enabled, even when headerView is already
            // null; any exception from the removal is ignored.
            try
            {
                listView.removeHeaderView(headerView);
                headerView = null;
                listView.requestLayout();
            }
            catch (Exception e)
            {
                // Not required, do nothing.
            }
        }
    }

    @Override
    public void mainScreenDefaultSet()
    {
        // Same removal steps onResume takes when SMS is enabled, with exceptions ignored.
        try
        {
            listView.removeHeaderView(headerView);
            headerView = null;
            listView.requestLayout();
        }
        catch (Exception e)
        {
            // Not required, do nothing.
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        View frame = getActivity().getLayoutInflater().inflate(R.layout.fragment_curfew_list, container, false);

        progressBar = (ProgressBar)frame.findViewById(R.id.curfew_progress);
        listView = (ListView)frame.findViewById(R.id.curfew_list);

        // The adapter starts without a cursor and receives thread rows only when loader 642
        // finishes.
        curfewAdapter = new CurfewListCursorAdapter(getActivity(), null);
        listView.setAdapter(curfewAdapter);
        listView.setOnItemClickListener(itemClickListener);

        return frame;
    }

    /**
     * Replaces pendingMessages with a new map on every call, including empty results, so threads
     * from an earlier result are not kept.
     */
    private void buildPendingMessageMap(Cursor cursor)
    {
        pendingMessages = new HashMap<Long, PendingMessageItem>();

        // A null or empty cursor falls to the else branch; moveToFirst also guards the start of
        // the do-while.
        if (cursor != null && cursor.getCount() != 0 && cursor.moveToFirst())
        {
            do
            {
                // Only build one for each thread.
                PendingMessageItem item = new PendingMessageItem(getActivity(), cursor);
                // Rows come sorted by thread_id then newest first, so the first row kept per
                // thread is its newest pending message. Example: rows (thread 5, time 200), (5,
                // 100), (7, 150) give {5: time 200, 7: time 150}.
                if (!pendingMessages.containsKey(item.mThreadId))
                {
                    pendingMessages.put(item.mThreadId, item);
                }
            }
            while (cursor.moveToNext());

            curfewAdapter.setCurfewMessageMap(pendingMessages);


            // The thread selection depends on the current map, so once 642 exists it has to be
            // restarted to pick up new thread ids.
            if (threadLoaderStarted)
            {
                loaderManager.restartLoader(642, null, this);
            }
            else
            {
                loaderManager.initLoader(642, null, this);
            }
        }
        else
        {
            // With no pending messages, loader 642 is not started, or is dropped with the threads
            // it listed, so the spinner has to be hidden here.
            loaderManager.destroyLoader(642);
            progressBar.setVisibility(View.GONE);
        }
    }

    private void showList()
    {
        progressBar.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    AdapterView.OnItemClickListener itemClickListener = new CurfewConversationItemClickListener(this);

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        Loader<Cursor> loader = null;
        switch (id)
        {
            case 642:
            {
                // With a null or empty map no loader is built and null is returned;
                // buildPendingMessageMap starts 642 only after filling the map.
                if (pendingMessages != null && !pendingMessages.isEmpty())
                {
                    threadLoaderStarted = true;
                    Set<Long> keys = pendingMessages.keySet();

                    StringBuilder where = new StringBuilder();
                    List<String> selectionArgs = new ArrayList<String>();

                    // One placeholder per thread id, joined by or. Example: keys {5, 7} give "_id
                    // = ? or _id = ?" with args ["5", "7"]; HashMap order only changes the order
                    // of the terms.
                    for (Long key : keys)
                    {
                        if (where.length() > 0)
                        {
                            where.append(" or ");
                        }

                        where.append("_id = ?");
                        selectionArgs.add(Long.toString(key));
                    }

                    String[] argsArray = selectionArgs.toArray(new String[selectionArgs.size()]);

                    // Loads only the threads that have pending curfew messages, newest first.
                    loader = new CursorLoader(
                            getActivity(),
                            Conversation.sAllThreadsUri,
                            Conversation.ALL_THREADS_PROJECTION,
                            where.toString(),
                            argsArray,
                            "date DESC");
                }
                break;
            }
            case 643:
            {
                MessageSelection msgSel = new MessageSelection();
                // Unsent curfew messages sorted by thread, then newest first, which lets
                // buildPendingMessageMap keep the first row of each thread.
                msgSel
                        .isCurfew(true).and()
                        .isSent(false);
                loader = new CursorLoader(
                        getActivity(),
                        MessageColumns.CONTENT_URI,
                        MessageColumns.ALL_COLUMNS,
                        msgSel.sel(),
                        msgSel.args(),
                        "thread_id ASC, send_timestamp DESC");

                break;
            }
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
    {
        switch (loader.getId())
        {
            case 642:
            {
                // swapCursor leaves the old cursor to the loader, which owns and closes it.
                curfewAdapter.swapCursor(cursor);
                curfewAdapter.notifyDataSetChanged();
                // The list is revealed only when thread rows arrive, not when loader 643 finishes.
                showList();
                break;
            }
            case 643:
            {
                // Each new 643 result rebuilds the map, which in turn restarts, starts or destroys
                // loader 642.
                buildPendingMessageMap(cursor);

                break;
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader)
    {
        switch (loader.getId())
        {
            case 642:
            {
                // The adapter must let go of the cursor here because the loader is about to close
                // it.
                curfewAdapter.swapCursor(null);
                curfewAdapter.notifyDataSetChanged();
                break;
            }
            case 643:
            {
                // Only the adapter's map is cleared; pendingMessages keeps its last contents.
                curfewAdapter.setCurfewMessageMap(null);
                break;
            }
        }
    }
}
