/*
 * Binds message items to four kinds of row view: received, sent, pending and deleted.
 * getItemViewType classifies each item, and getView inflates the matching layout only when no
 * recycled view is supplied. It then hands the item and the interaction listener to the view's
 * bind method.
 */
package co.fendavio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import co.fendavio.interfaces.ItemInteractionListener;
import co.fendavio.model.DeletedMessageItem;
import co.fendavio.model.MessageItem;
import co.fendavio.model.MessageList;
import co.fendavio.model.PendingMessageItem;
import co.fendavio.util.TelephonyUtils;
import co.fendavio.widget.messagelistitems.DeletedMessageListItem;
import co.fendavio.widget.messagelistitems.MessageListItem;
import co.fendavio.widget.messagelistitems.PendingMessageListItem;
import co.fendavio.widget.messagelistitems.ReceivedMessageListItem;
import co.fendavio.widget.messagelistitems.SentMessageListItem;

public class MessageListAdapter extends BaseAdapter {

    private MessageList messageList;
    private LayoutInflater inflater;
    private ItemInteractionListener itemInteractionListener;

    /**
     * Type values must stay within 0 to VIEW_TYPE_COUNT - 1, because ListView uses them to index
     * its pools of recycled views.
     */
    public static final int INCOMING_ITEM_TYPE = 0;
    public static final int OUTGOING_ITEM_TYPE = 1;

    public static final int OUTGOING_ITEM_TYPE_PENDING = 2;
    public static final int DELETED_ITEM_TYPE = 3;

    public static final int VIEW_TYPE_COUNT = 4;

    public MessageListAdapter(Context context, ItemInteractionListener interactionListener) {
        this.inflater = LayoutInflater.from(context);
        this.messageList = new MessageList();
        this.itemInteractionListener = interactionListener;
    }

    /**
     * A null list is replaced by an empty one so getCount and getItem stay usable.
     */
    public void setMessageList(MessageList messages) {
        this.messageList = messages;
        if (this.messageList == null) {
            this.messageList = new MessageList();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messageList.size();
    }

    @Override
    public MessageItem getItem(int position) {
        return messageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are message ids rather than positions.
        return  messageList.get(position).mMsgId;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        MessageItem item = getItem(position);
        MessageListItem listItem;

        // A recycled view handed in already matches this position's type because ListView recycles
        // per view type, so it is rebound directly without inflating.
        if (view == null) {
            switch (getItemViewType(position)) {
                case INCOMING_ITEM_TYPE:
                    view = inflater.inflate(ReceivedMessageListItem.getLayoutId(), parent, false);
                    break;
                case OUTGOING_ITEM_TYPE:
                    view = inflater.inflate(SentMessageListItem.getLayoutId(), parent, false);
                    break;
                case OUTGOING_ITEM_TYPE_PENDING:
                    view = inflater.inflate(PendingMessageListItem.getLayoutId(), parent, false);
                    break;
                case DELETED_ITEM_TYPE:
                    view = inflater.inflate(DeletedMessageListItem.getLayoutId(), parent, false);
                    break;
            }
        }

        // Every inflated layout root has to be a MessageListItem for this cast and the bind call
        // to work.
        listItem = (MessageListItem) view;
        listItem.bind(item, itemInteractionListener);

        return view;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        MessageItem item = getItem(position);

        // Deleted is checked before pending, and both before the box id, so the item's class takes
        // precedence over its box.
        if (item instanceof DeletedMessageItem) {
            return DELETED_ITEM_TYPE;
        }

        if (item instanceof PendingMessageItem) {
            return OUTGOING_ITEM_TYPE_PENDING;
        }

        // The inbox and all-messages box values count as incoming; every other box id is drawn as
        // outgoing.
        int msgType = item.mBoxId;
        return (msgType == TelephonyUtils.SMS_MESSAGE_TYPE_INBOX
                || msgType == TelephonyUtils.SMS_MESSAGE_TYPE_ALL) ? INCOMING_ITEM_TYPE : OUTGOING_ITEM_TYPE;
    }
}
