/*
 * Answers recall, tap and resend actions on message rows by acting on ChatHeadExpand's static
 * state: its context, message list, adapter, loader and selected conversation. Recalled items go
 * back into the input through ChatHeadExpand.editMessage. A resend queues a new pending item and
 * only then deletes the old message.
 */
package unnamed;

import android.net.Uri;
import android.widget.Toast;

import co.fendavio.R;
import co.fendavio.interfaces.ItemInteractionListener;
import co.fendavio.model.MessageItem;
import co.fendavio.model.PendingMessageItem;
import co.fendavio.model.SentMessageItem;
import co.fendavio.ui.ChatHeadExpand;
import co.fendavio.util.EditMessageUtils;
import co.fendavio.util.SendUtils;
import co.fendavio.util.TelephonyUtils;

public final class ChatItemInteractionListener implements ItemInteractionListener
{
    /**
     * The item goes back to the input for editing only when it is non-null and was recalled, not
     * deleted. The thread reload is requested either way.
     */
    public void pendingItemRecalled(MessageItem messageItem, boolean recalled)
    {
        if ((messageItem != null) && (recalled)) {
            ChatHeadExpand.editMessage(messageItem);
        }
        // The flag is set even when no loader exists yet, in which case nothing is reloaded.
        ChatHeadExpand.threadLoading = true;
        if (ChatHeadExpand.messageLoader != null)
        {
            ChatHeadExpand.messageLoader.reset();
            ChatHeadExpand.messageLoader.startLoading();
        }
    }

    public void failedItemRecalled(MessageItem messageItem)
    {
        if (messageItem != null) {
            ChatHeadExpand.editMessage(messageItem);
        }
    }

    public void clearDeletedSentItems()
    {
        // Both the list and the adapter must exist; otherwise nothing is cleared, so the adapter
        // is never left out of step with the list.
        if ((ChatHeadExpand.messageList != null) && (ChatHeadExpand.messageAdapter != null))
        {
            ChatHeadExpand.messageList.clearDeletedSentItems();
            ChatHeadExpand.messageAdapter.notifyDataSetChanged();
        }
    }

    public void tapCurfewedItem(PendingMessageItem messageItem)
    {
        // Only a curfewed item that is not deleted shows the notice; other taps do nothing.
        if ((!messageItem.isDeleted) && (messageItem.mIsCurfew)) {
            Toast.makeText(ChatHeadExpand.context, ChatHeadExpand.context.getString(R.string.chat_head_curfewed_item), Toast.LENGTH_SHORT).show();
        }
    }

    public void longClickDetails(SentMessageItem messageItem, int rowHeight)
    {
        // Every long click only shows this toast; rowHeight is not used.
        Toast.makeText(ChatHeadExpand.context, ChatHeadExpand.context.getString(R.string.chat_head_details_unavailable), Toast.LENGTH_SHORT).show();
    }

    public void resend(SentMessageItem messageItem)
    {
        // setBeingRemoved is called once the item is queued, so a second tap during a resend skips
        // it instead of queuing it twice.
        if (!messageItem.isBeingRemoved())
        {
            if ((messageItem.isFailed()) && (ChatHeadExpand.context != null)) {
                messageItem.deepCopyAndReplaceUris(ChatHeadExpand.context);
            }
            Uri uri = SendUtils.addPendingItemToCursor(ChatHeadExpand.context, messageItem.mItems, ChatHeadExpand.conversations.get(ChatHeadExpand.selectedConversationIndex), TelephonyUtils.isSmsEnabled(ChatHeadExpand.context), 0, false);
            // A null URI means no pending item was added, so nothing is scheduled and the original
            // message is kept. On success the last message count is set to 0, so
            // ScrollToLatestTask scrolls to the newest row on the next change.
            if (uri != null)
            {
                messageItem.setBeingRemoved();
                ChatHeadExpand.setLastMessageCount(0);
                ChatHeadExpand.threadLoading = true;
                SendUtils.setupAlarmToSend(ChatHeadExpand.context, uri);
                EditMessageUtils.deleteSmsOrMms(ChatHeadExpand.context, messageItem);
            }
        }
    }
}
