/*
 * Scrolls the message list to its last row when the adapter has items and its count differs from
 * the last recorded count, then records the current count.
 */
package unnamed;

import co.fendavio.ui.ChatHeadExpand;

class ScrollToLatestTask
        implements Runnable
{
    final ConversationDataObserver observer;

    ScrollToLatestTask(ConversationDataObserver observer)
    {
        this.observer = observer;
    }

    public void run()
    {
        // A stored count of 0 forces a scroll: with 5 items the list jumps to row 4. A stored 5
        // leaves the list where it is.
        if ((ChatHeadExpand.messageAdapter.getCount() > 0) && (ChatHeadExpand.getLastMessageCount() != ChatHeadExpand.messageAdapter.getCount())) {
            ChatHeadExpand.messageListView.setSelection(ChatHeadExpand.messageAdapter.getCount() - 1);
        }
        ChatHeadExpand.setLastMessageCount(ChatHeadExpand.messageAdapter.getCount());
    }
}
