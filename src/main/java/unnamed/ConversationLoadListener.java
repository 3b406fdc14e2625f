/*
 * Fills the shared message list from the cursor once the loader completes, then shows the list,
 * marks the conversation read and hides the unread badge on its chat head.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.Loader;
import android.view.View;

import co.fendavio.R;
import co.fendavio.model.Conversation;
import co.fendavio.ui.ChatHeadExpand;

public final class ConversationLoadListener
        implements Loader.OnLoadCompleteListener
{
    final Context context;
    final Conversation conversation;

    public ConversationLoadListener(Context context, Conversation conversation)
    {
        this.context = context;
        this.conversation = conversation;
    }

    public void onLoadComplete(Loader loader, Object object)
    {
        populateMessages(loader, (Cursor)object);
    }

    public void populateMessages(Loader<Cursor> loader, Cursor cursor)
    {
        // Recipients come from the conversation at selectedConversationIndex, which is looked up
        // separately from the conversation field that is marked read below.
        ChatHeadExpand.messageList.setSentMessageItems(context, cursor, ChatHeadExpand.conversations.get(ChatHeadExpand.selectedConversationIndex).getRecipients(), false);
        // The list is sorted before the adapter is notified, so the view first draws the items
        // already in order.
        ChatHeadExpand.messageList.sort();
        ChatHeadExpand.messageAdapter.notifyDataSetChanged();
        ChatHeadExpand.messageListView.setVisibility(View.VISIBLE);
        ChatHeadExpand.messageListContainer.setVisibility(View.GONE);
        conversation.markAsRead();
        // Head views run in reverse of conversations. With 3 conversations,
        // selectedConversationIndex 0 maps to child 2.
        ChatHeadExpand.chatHeadsLayout.getChildAt(ChatHeadExpand.conversations.size() - 1 - ChatHeadExpand.selectedConversationIndex).findViewById(R.id.icon).findViewById(R.id.unreadBubble).setVisibility(View.GONE);
    }
}
