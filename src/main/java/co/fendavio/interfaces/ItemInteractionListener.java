/*
 * Callback interface for message list actions: resending or long-pressing sent items, recalling
 * pending or failed items, tapping pending items, clearing deleted sent items.
 */
package co.fendavio.interfaces;

import co.fendavio.model.MessageItem;
import co.fendavio.model.PendingMessageItem;
import co.fendavio.model.SentMessageItem;

public interface ItemInteractionListener {
	void resend(SentMessageItem messageItem);
	void pendingItemRecalled(MessageItem messageItem, boolean recalled);
	void failedItemRecalled(MessageItem messageItem);
	void tapCurfewedItem(PendingMessageItem selectedItem);
	void longClickDetails(SentMessageItem item,int rowHeight);
	void clearDeletedSentItems();
}
