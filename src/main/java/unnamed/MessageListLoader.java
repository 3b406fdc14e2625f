/*
 * Two-stage job for BackgroundUtil. run queries the conversation's messages and fills the
 * fragment's message list from the cursor. finished sorts the list, shows it in place of the
 * progress bar, refreshes the adapter and marks the conversation as read.
 */
package unnamed;

import android.database.Cursor;
import android.view.View;

import co.fendavio.lookup.MessageListQuery;
import co.fendavio.ui.fragment.ConversationDetailFragment;
import co.fendavio.util.BackgroundUtil.Run;

public class MessageListLoader implements Run{

    final ConversationDetailFragment fragment;

    public MessageListLoader(ConversationDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        Cursor cursor = null;
        try {
            // Without an activity or a conversation nothing is queried, and the list keeps its
            // items.
            if(this.fragment.getActivity() != null && this.fragment.conversation != null) {
                cursor = this.fragment.getActivity().getContentResolver().query(this.fragment.conversation.getUri(), MessageListQuery.PROJECTION, null, null, null);
                this.fragment.messageList.setSentMessageItems(this.fragment.getActivity(), cursor, this.fragment.conversation.getRecipients(), false);
            }
        } finally {
            // The cursor is closed even if filling the list throws, so setSentMessageItems must
            // not hold on to it.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void finished() {
        // finished repeats none of run's checks, so it expects a loaded conversation and views.
        this.fragment.messageList.sort();
        this.fragment.listView.setVisibility(View.VISIBLE);
        this.fragment.progressBar.setVisibility(View.GONE);
        this.fragment.listAdapter.notifyDataSetChanged();
        this.fragment.conversation.markAsRead();
    }
}
