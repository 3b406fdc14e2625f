/*
 * Binds conversation summaries to list rows, showing title, recipients icon, date, a snippet or
 * image preview, a mute marker, highlighting and unread styling. The caller supplies the
 * conversation list at construction and may set maps keyed by thread id holding pending and draft
 * messages. In getView those maps take precedence over the conversation's own snippet. Row ids are
 * thread ids.
 */
package co.fendavio.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.fendavio.R;
import co.fendavio.app.OstApplication;
import co.fendavio.model.BaseConversation;
import co.fendavio.model.Conversation;
import co.fendavio.model.DraftMessage;
import co.fendavio.model.PendingMessage;
import co.fendavio.util.ViewUtils;
import co.fendavio.widget.ConversationIconWidget;

import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.Map;

public class ConversationListAdapter extends BaseAdapter {

    Context context;
    /**
     * The caller's list is stored directly and read on every call, so changes to it show after the
     * caller notifies the adapter.
     */
    ArrayList<BaseConversation> conversations;
    LayoutInflater inflater;
    /**
     * Either map may stay null, in which case that kind of snippet is skipped.
     */
    Map<Long, DraftMessage> draftMessageMap;
    Map<Long, PendingMessage> pendingMessageMap;
    /**
     * Thread ids whose rows get a light blue background; starts empty.
     */
    private ArrayList<Long> highlightedThreadIds;

    public ConversationListAdapter(Context context, ArrayList<BaseConversation> conversations) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.conversations = conversations;
        highlightedThreadIds = new ArrayList<>();
    }

    public void setDraftMessageMap(Map<Long, DraftMessage> input) {
        draftMessageMap = input;
    }

    public void setPendingMessageMap(Map<Long, PendingMessage> input) {
        pendingMessageMap = input;
    }

    @Override
    public int getCount() {
        return conversations.size();
    }

    @Override
    public Object getItem(int position) {
        return conversations.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The thread id serves as the row id, so ids follow conversations rather than positions.
        return conversations.get(position).getThreadId();
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View view, ViewGroup parent) {

        ConversationViewHolder holder;

        if (view == null) {
            // Inflated without a parent, hence the lint suppression; the XML root's layout
            // parameters are therefore not applied.
            view = inflater.inflate(R.layout.item_conversation_list, null);
            holder = new ConversationViewHolder();
            holder.iconView = (ConversationIconWidget) view.findViewById(R.id.iconView);
            holder.titleView = (TextView) view.findViewById(R.id.titleView);
            holder.dateView = (TextView) view.findViewById(R.id.dateView);
            holder.snippetView = (TextView) view.findViewById(R.id.snippetView);
            holder.imageView = (ImageView) view.findViewById(R.id.imageView);
            holder.imagePlaceholderView = view.findViewById(R.id.imagePlaceholderView);
            holder.muteView = view.findViewById(R.id.muteIconView);
            view.setTag(holder);
        }
        else {
            holder = (ConversationViewHolder) view.getTag();
        }

        final BaseConversation conversation = conversations.get(position);

        holder.titleView.setText(conversation.getDisplayTitle());

        // The background is set in both branches because rows are reused.
        if (highlightedThreadIds.contains(conversation.getThreadId())) {
            view.setBackgroundColor(ViewUtils.getColor(context, R.color.ost_light_blue));
        }
        else {
            view.setBackgroundResource(android.R.color.transparent);
        }

        // Only full Conversation objects carry a mute deadline; the icon shows while that
        // millisecond time is still in the future.
        if (conversation instanceof Conversation) {
            Conversation c = (Conversation) conversation;
            if (c.getMuteUntil() > System.currentTimeMillis()) {
                holder.muteView.setVisibility(View.VISIBLE);
            }
            else {
                holder.muteView.setVisibility(View.GONE);
            }
        }
        else {
            holder.muteView.setVisibility(View.GONE);
        }

        holder.iconView.setup(conversation.getRecipients(), conversation.getHasUnreadMessageCount());

        // Snippet source in priority order: a pending message (bold italic, with its own date),
        // then a draft (italic, conversation date), then an image preview when the datastore
        // enables it and the items hold an image URI, otherwise the plain snippet.
        boolean useImagePreview = false;
        if (pendingMessageMap != null && pendingMessageMap.containsKey(conversation.getThreadId())) {
            PendingMessage pendingMessage = pendingMessageMap.get(conversation.getThreadId());
            holder.snippetView.setText(pendingMessage.getSnippet(context));
            holder.snippetView.setTypeface(null, Typeface.BOLD_ITALIC);
            holder.dateView.setText(pendingMessage.getDisplayDate(context));
        }
        else if (draftMessageMap != null && draftMessageMap.containsKey(conversation.getThreadId())) {
            DraftMessage draft = draftMessageMap.get(conversation.getThreadId());
            holder.snippetView.setText(draft.getSnippet(context));
            holder.snippetView.setTypeface(null, Typeface.ITALIC);
            holder.dateView.setText(conversation.getDisplayDate(context));
        }
        else {
            String imageUri = conversation.getItems() == null ? null : conversation.getItems().getImageUriIfAvail();

            if (OstApplication.getDatastore().isImgPrevEnabled() && !TextUtils.isEmpty(imageUri)) {
                // Ion loads the image into the preview view asynchronously, so the row returns
                // before the picture arrives.
                Ion.with(holder.imageView).smartSize(false).load(imageUri);

                useImagePreview = true;
            }
            else {
                holder.snippetView.setText(conversation.getSnippet());
                holder.snippetView.setTypeface(null, Typeface.NORMAL);
            }

            holder.dateView.setText(conversation.getDisplayDate(context));
        }

        // With a preview the text snippet is hidden and the placeholder shown; otherwise the
        // reverse. Both are set because rows are reused.
        if (useImagePreview) {
            holder.snippetView.setVisibility(View.GONE);
            holder.imagePlaceholderView.setVisibility(View.VISIBLE);
        }
        else {
            holder.snippetView.setVisibility(View.VISIBLE);
            holder.imagePlaceholderView.setVisibility(View.GONE);
        }

        // Unread conversations get blue text and a bold title; read ones get lighter colours and a
        // normal title.
        if (conversation.getHasUnreadMessageCount() > 0) {
            holder.titleView.setTextColor(ViewUtils.getColor(context, R.color.tx_blue));
            holder.snippetView.setTextColor(ViewUtils.getColor(context, R.color.tx_blue));
            holder.dateView.setTextColor(ViewUtils.getColor(context, R.color.tx_light_blue));
            holder.titleView.setTypeface(null, Typeface.BOLD);
        }
        else {
            holder.titleView.setTextColor(ViewUtils.getColor(context, R.color.tx_light_blue));
            holder.snippetView.setTextColor(ViewUtils.getColor(context, R.color.tx_light_blue2));
            holder.dateView.setTextColor(ViewUtils.getColor(context, R.color.tx_light_blue));
            holder.titleView.setTypeface(null, Typeface.NORMAL);
        }

        return view;
    }

    private class ConversationViewHolder {
        ConversationIconWidget iconView;
        TextView titleView;
        TextView dateView;
        TextView snippetView;
        ImageView imageView;
        View imagePlaceholderView;
        View muteView;
    }
}
