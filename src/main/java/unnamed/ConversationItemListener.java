/*
 * Handles actions on message rows in the conversation detail fragment. These are: recalling
 * pending or failed messages into the editor, clearing deleted sent items, opening curfewed
 * pending items, showing a details dialog on long click, and resending sent messages. Several
 * paths set the fragment's pending-refresh flag. They either restart loader 3001 or reset the last
 * item count to 0, which makes ScrollToBottomTask scroll to the end at the next data change.
 */
package unnamed;

import android.net.Uri;

import co.fendavio.interfaces.ItemInteractionListener;
import co.fendavio.model.MessageItem;
import co.fendavio.model.PendingMessageItem;
import co.fendavio.model.SentMessageItem;
import co.fendavio.services.AudioService;
import co.fendavio.ui.dialog.MessageDetailsDialog;
import co.fendavio.ui.fragment.ConversationDetailFragment;
import co.fendavio.util.EditMessageUtils;
import co.fendavio.util.SendUtils;

public class ConversationItemListener implements ItemInteractionListener{

    final ConversationDetailFragment fragment;

    public ConversationItemListener(ConversationDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void pendingItemRecalled(MessageItem item, boolean recalled) {
        // With recalled true the item is also passed to restoreMessage. The refresh flag and the
        // loader restart below run even when item is null.
        if(item != null) {
            // The swipe callback gets the recalled flag before restoreMessage runs.
            fragment.overridableItemSwiped(recalled);
            if(recalled)
                ConversationDetailFragment.restoreMessage(this.fragment, item);
        }

        ConversationDetailFragment.setNeedsPendingRefresh(this.fragment, true);
        if(this.fragment.loaderManager != null) {
            // restartLoader, unlike initLoader, reloads even when loader 3001 already exists.
            this.fragment.loaderManager.restartLoader(3001, null, this.fragment);
        }
    }

    @Override
    public void failedItemRecalled(MessageItem item) {
        if(item != null) {
            ConversationDetailFragment.restoreMessage(this.fragment, item);
        }
    }

    @Override
    public void clearDeletedSentItems() {
        // Nothing happens unless both the message list and the adapter exist; the adapter is
        // notified only after the list is cleared.
        if(this.fragment.messageList != null && this.fragment.listAdapter != null) {
            this.fragment.messageList.clearDeletedSentItems();
            this.fragment.listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void tapCurfewedItem(PendingMessageItem messageItem) {
        // Only curfewed items not marked deleted open; any other tap is ignored.
        if(!messageItem.isDeleted && messageItem.mIsCurfew) {
            AudioService.stop();
            ConversationDetailFragment.showPendingMessage(this.fragment, messageItem);
        }
    }

    @Override
    public void longClickDetails(SentMessageItem item, int rowHeight) {
        if(this.fragment.getActivity() != null) {
            AudioService.stop();

            // The dialog gets a DeleteListener bound to this fragment, the conversation's thread
            // id and the row height.
            new MessageDetailsDialog(this.fragment.getActivity(),
                    item,
                    new ConversationDetailFragment.DeleteListener(this.fragment),
                    this.fragment.conversation.getThreadId(), rowHeight);
        }
    }

    @Override
    public void resend(SentMessageItem item) {

        // An item already being removed is skipped, so a repeated resend does not queue it twice.
        if(!item.isBeingRemoved()) {
            if (item.isFailed() && this.fragment.getActivity() != null) {
                // Failed items have their URIs replaced by deep copies before being queued.
                item.deepCopyAndReplaceUris(this.fragment.getActivity());
            }

            Uri uri = SendUtils.addPendingItemToCursor(this.fragment.getActivity(),
                    item.mItems, this.fragment.conversation, this.fragment.overridableIsSmsEnabled(), 0, false);
            // A null URI means nothing was queued, so the sent item is left as it was.
            if(uri != null) {
                item.setBeingRemoved();
                ConversationDetailFragment.setLastItemCount(this.fragment, 0);

                ConversationDetailFragment.setNeedsPendingRefresh(this.fragment, true);
                // The alarm targets the URI of the new pending row.
                SendUtils.setupAlarmToSend(this.fragment.getActivity(), uri);

                /* The old record is removed; the message now lives on as a pending item. */
                EditMessageUtils.deleteSmsOrMms(this.fragment.getActivity(), item);
            }
        }
    }

}
