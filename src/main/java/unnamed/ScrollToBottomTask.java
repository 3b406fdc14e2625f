/*
 * Delayed task from MessageListObserver. It scrolls the detail list to its last row when the
 * adapter count differs from the last recorded count, then records the current count.
 */
package unnamed;

import co.fendavio.ui.fragment.ConversationDetailFragment;

class ScrollToBottomTask implements Runnable{

    final MessageListObserver observer;

    ScrollToBottomTask(MessageListObserver observer) {
        this.observer = observer;
    }

    @Override
    public void run() {
        /* Scroll to the last item only when the item count has changed. */
        if(this.observer.fragment.listAdapter.getCount() > 0
                && ConversationDetailFragment.getLastItemCount(this.observer.fragment) != this.observer.fragment.listAdapter.getCount())  {
            this.observer.fragment.listView.setSelection(this.observer.fragment.listAdapter.getCount() - 1);
        }

        // The count is stored even when no scroll happened. For example, with 5 stored and 6 now,
        // it scrolls to row 5 and stores 6.
        ConversationDetailFragment.setLastItemCount(this.observer.fragment,
                this.observer.fragment.listAdapter.getCount());

    }
}
