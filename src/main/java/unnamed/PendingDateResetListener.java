/*
 * When the item's animation finishes, sets the date text back to the message_list_sending string.
 */
package unnamed;

import co.fendavio.R;
import co.fendavio.widget.messagelistitems.PendingMessageListItem;

public class PendingDateResetListener implements PendingMessageListItem.OnFinishedAnimation {

    final PendingMessageListItem item;

    public PendingDateResetListener(PendingMessageListItem item) {
        this.item = item;
    }

    @Override
    public void finished() {
        item.mDateTextView.setText(R.string.message_list_sending);
    }
}
