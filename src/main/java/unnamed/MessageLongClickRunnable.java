/*
 * Clears the item's swiping flag before reporting the long click, so the release that ends the
 * press does not also count as a click.
 */
package unnamed;

import co.fendavio.widget.messagelistitems.MessageListItem;

/**
     * MessageLongClickRunnable
     */
    public class MessageLongClickRunnable implements Runnable {

        final MessageListItem item;

        public MessageLongClickRunnable(MessageListItem item) {
            this.item = item;
        }

        @Override
        public void run() {
            // reset swiping flag
            MessageListItem.setSwiping(item, false);
            MessageListItem.messageViewLongClicked(item);
        }
    }
