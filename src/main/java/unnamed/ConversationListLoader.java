/*
 * run loads every SMS thread that has messages, newest first, into a private list. finished swaps
 * that list into the fragment's shared list, adds the cached OstConversation back in, sorts, and
 * recounts unread messages. It then sends the total to the fragment's listener and to the launcher
 * badge through ShortcutBadger, shows the list and refreshes the adapter.
 */
package unnamed;

import android.database.Cursor;

import co.fendavio.model.Conversation;
import co.fendavio.model.OstConversation;
import co.fendavio.ui.fragment.ConversationListFragment;
import co.fendavio.util.BackgroundUtil;

import java.util.ArrayList;

import me.leolin.shortcutbadger.ShortcutBadger;

public class ConversationListLoader implements BackgroundUtil.Run
{
	final ConversationListFragment fragment;
	final ArrayList conversations;
	
	public ConversationListLoader(ConversationListFragment fragment, ArrayList conversations)
	{
		this.fragment = fragment;
		this.conversations = conversations;
	}
	@Override
	public void run()
	{
		Cursor cursor = null;
		try
		{
			if (fragment.getActivity() != null)
			{
				cursor = fragment.getActivity().getContentResolver().query(
					Conversation.sAllThreadsUri,
					Conversation.ALL_THREADS_PROJECTION,
					"message_count != 0",
					null,
					"date DESC");
				cursor.moveToPosition(-1);
				while (cursor.moveToNext())
				{
					// The fragment can detach during the loop. Rows reached after that are skipped
					// rather than read with a null activity.
					if (fragment.getActivity() != null)
						conversations.add(Conversation.from(fragment.getActivity(), cursor, false));
				}
			}
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
	}
	
	@Override
	public void finished()
	{
		// Holding the lock on the fragment's list makes the clear, refill, sort and count one step
		// for any other code that synchronizes on the same list.
		synchronized(fragment.conversations)
		{
			fragment.conversations.clear();
			fragment.conversations.addAll(conversations);
			if (OstConversation.getCached() != null)// add the cached conversation back in
				fragment.conversations.add(OstConversation.getCached());
			ConversationListFragment.sortConversations(fragment);
	
			// Resets the count to zero and then adds each conversation's getHasUnreadMessageCount.
			// For example, counts of 2, 0 and 1 give 3.
			ConversationListFragment.setUnreadCount(fragment, 0);
			for(int i = 0; i < fragment.conversations.size(); i++)
				ConversationListFragment.setUnreadCount(fragment, ConversationListFragment.getUnreadCount(fragment) + fragment.conversations.get(i).getHasUnreadMessageCount());
		}
	
		if (ConversationListFragment.getListener(fragment) != null)
			ConversationListFragment.getListener(fragment).unreadCountChanged(ConversationListFragment.getUnreadCount(fragment));
		if (fragment.getActivity() != null)
			ShortcutBadger.with(fragment.getActivity()).count(ConversationListFragment.getUnreadCount(fragment));
		ConversationListFragment.showList(fragment);
		fragment.conversationAdapter.notifyDataSetChanged();
	}
}
