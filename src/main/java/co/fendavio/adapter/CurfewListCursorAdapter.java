/*
 * Binds rows of a conversation cursor to the conversation list layout and marks threads that have
 * a scheduled curfew message. For each row, bindView builds a Conversation from the cursor and
 * looks up a pending message for its thread id in the map set by setCurfewMessageMap. It then
 * draws a default icon, one avatar or up to four group avatars, and chooses curfew, unread or read
 * styling. Every avatar goes through bindContactAvatar, which loads a photo, shows initials, or
 * shows an empty initials view.
 */
package co.fendavio.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.fendavio.R;
import co.fendavio.model.Contact;
import co.fendavio.model.ContactList;
import co.fendavio.model.Conversation;
import co.fendavio.model.PendingMessageItem;
import co.fendavio.util.IonTransform;
import co.fendavio.util.ViewUtils;

import com.koushikdutta.ion.Ion;

import java.util.Date;
import java.util.Map;

public class CurfewListCursorAdapter extends CursorAdapter {

    Context context;
    LayoutInflater inflater;
    /**
     * Pending messages keyed by thread id; while null, no row gets curfew styling.
     */
    Map<Long, PendingMessageItem> curfewMessageMap;

    public CurfewListCursorAdapter(Context context, Cursor cursor) {
        // The content observer flag makes the adapter listen for changes to the cursor's data so
        // the list can refresh.
        super(context, cursor, FLAG_REGISTER_CONTENT_OBSERVER);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setCurfewMessageMap(Map<Long, PendingMessageItem> input) {
        curfewMessageMap = input;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Reuses the conversation row layout; every view id looked up in bindView must exist in
        // it.
        return inflater.inflate(R.layout.item_conversation_list, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // A fresh Conversation is built from the current cursor row on every bind.
        Conversation conversation = Conversation.from(context, cursor, false);

        PendingMessageItem pendingMessageItem = null;
        if (curfewMessageMap != null && curfewMessageMap.containsKey(conversation.getThreadId())) {
            pendingMessageItem = curfewMessageMap.get(conversation.getThreadId());
        }

        // The holder is rebuilt on each bind instead of being stored on the view, so every bind
        // repeats the view lookups.
        CurfewViewHolder holder = new CurfewViewHolder();
        holder.avatarView = (ImageView) view.findViewById(R.id.avatarView);
        holder.initialsView = (TextView) view.findViewById(R.id.initialsView);
        holder.groupAvatarContainer = (LinearLayout) view.findViewById(R.id.groupAvatarContainer);
        holder.groupAvatarView1 = (ImageView) view.findViewById(R.id.groupAvatarView1);
        holder.groupAvatarView2 = (ImageView) view.findViewById(R.id.groupAvatarView2);
        holder.groupAvatarView3 = (ImageView) view.findViewById(R.id.groupAvatarView3);
        holder.groupAvatarView4 = (ImageView) view.findViewById(R.id.groupAvatarView4);
        holder.groupInitialsView1 = (TextView) view.findViewById(R.id.groupInitialsView1);
        holder.groupInitialsView2 = (TextView) view.findViewById(R.id.groupInitialsView2);
        holder.groupInitialsView3 = (TextView) view.findViewById(R.id.groupInitialsView3);
        holder.groupInitialsView4 = (TextView) view.findViewById(R.id.groupInitialsView4);
        holder.titleView = (TextView) view.findViewById(R.id.titleView);
        holder.dateView = (TextView) view.findViewById(R.id.dateView);
        holder.snippetView = (TextView) view.findViewById(R.id.snippetView);
        holder.dividerView = view.findViewById(R.id.dividerView);

        holder.titleView.setText(conversation.getDisplayTitle());
        view.setBackgroundResource(android.R.color.transparent);

        ContactList recips = conversation.getRecipients();
        // With no recipients the single avatar shows a generic person drawable.
        if (recips == null || recips.size() == 0) {
            holder.avatarView.setVisibility(View.VISIBLE);
            holder.groupAvatarContainer.setVisibility(View.GONE);
            holder.avatarView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_person_dark));
        }
        else if (recips.size() == 1) {
            holder.groupAvatarContainer.setVisibility(View.GONE);
            bindContactAvatar(recips.get(0), holder.avatarView, holder.initialsView);
        }
        else {
            holder.avatarView.setVisibility(View.GONE);
            holder.initialsView.setVisibility(View.GONE);
            holder.groupAvatarContainer.setVisibility(View.VISIBLE);
            // Fills exactly four slots: recipients beyond the fourth are not drawn and unused
            // slots are hidden; for example, three recipients fill slots 0 to 2 and hide slot 3.
            for (int i = 0; i < 4; i++) {
                if (i >= recips.size()) {
                    hideGroupSlot(holder, i);
                }
                else {
                    bindGroupSlot(holder, recips.get(i), i);
                }
            }
        }

        holder.snippetView.setText(conversation.getSnippet());
        holder.dateView.setText(conversation.getDisplayDate(context));

        // The divider is hidden on every row of this list.
        holder.dividerView.setVisibility(View.GONE);

        // Curfew styling applies only when the pending item is marked curfew and its send time is
        // later than the conversation's date. The snippet then turns light red and the date shows
        // the scheduled send time.
        if (pendingMessageItem != null && pendingMessageItem.mIsCurfew && pendingMessageItem.mSendDate > conversation.getDate()) {
            holder.titleView.setTextColor(ViewUtils.getColor(context, R.color.tx_light_blue));
            holder.snippetView.setTextColor(ViewUtils.getColor(context, R.color.tx_light_red));
            holder.dateView.setTextColor(ViewUtils.getColor(context, R.color.tx_light_blue));
            holder.titleView.setTypeface(null, Typeface.NORMAL);
            holder.snippetView.setText(pendingMessageItem.getConversationListCurfewSnippet(context));
            Date curfewDate = new Date();
            curfewDate.setTime(pendingMessageItem.mSendDate);
            holder.dateView.setText(ViewUtils.getDisplayDate(curfewDate, context));
        }
        else if (conversation.getHasUnreadMessageCount() > 0) {
            holder.titleView.setTextColor(ViewUtils.getColor(context, R.color.tx_blue));
            holder.snippetView.setTextColor(ViewUtils.getColor(context, R.color.tx_blue));
            holder.dateView.setTextColor(ViewUtils.getColor(context, R.color.tx_light_blue));
            holder.titleView.setTypeface(null, Typeface.BOLD);
        }
        else {
            holder.titleView.setTextColor(ViewUtils.getColor(context, R.color.tx_light_blue));
            holder.snippetView.setTextColor(ViewUtils.getColor(context, R.color.tx_light_blue));
            holder.dateView.setTextColor(ViewUtils.getColor(context, R.color.tx_light_blue));
            holder.titleView.setTypeface(null, Typeface.NORMAL);
        }
    }

    /**
     * Index 0 to 3 maps to the numbered slot views 1 to 4; any other index does nothing.
     */
    private void hideGroupSlot(CurfewViewHolder holder, int index) {
        switch (index) {
            case 0:
                holder.groupAvatarView1.setVisibility(View.GONE);
                holder.groupInitialsView1.setVisibility(View.GONE);
                break;
            case 1:
                holder.groupAvatarView2.setVisibility(View.GONE);
                holder.groupInitialsView2.setVisibility(View.GONE);
                break;
            case 2:
                holder.groupAvatarView3.setVisibility(View.GONE);
                holder.groupInitialsView3.setVisibility(View.GONE);
                break;
            case 3:
                holder.groupAvatarView4.setVisibility(View.GONE);
                holder.groupInitialsView4.setVisibility(View.GONE);
                break;
        }
    }

    private void bindGroupSlot(CurfewViewHolder holder, Contact contact, int index) {
        switch (index) {
            case 0:
                bindContactAvatar(contact, holder.groupAvatarView1, holder.groupInitialsView1);
                break;
            case 1:
                bindContactAvatar(contact, holder.groupAvatarView2, holder.groupInitialsView2);
                break;
            case 2:
                bindContactAvatar(contact, holder.groupAvatarView3, holder.groupInitialsView3);
                break;
            case 3:
                bindContactAvatar(contact, holder.groupAvatarView4, holder.groupInitialsView4);
                break;
        }
    }

    /**
     * Picks one of three displays: empty initials when the contact is null or has neither photo
     * URI nor name, the photo when a URI exists, and otherwise initials from the name.
     */
    private void bindContactAvatar(Contact contact, ImageView avatarView, TextView initialsView) {
        if (contact == null || (TextUtils.isEmpty(contact.getPhotoUri()) && TextUtils.isEmpty(contact.getNameDisplay()))) {
            initialsView.setText("");
            initialsView.setVisibility(View.VISIBLE);
            avatarView.setVisibility(View.GONE);
        }
        else if (!TextUtils.isEmpty(contact.getPhotoUri())) {
            avatarView.setVisibility(View.VISIBLE);
            initialsView.setVisibility(View.GONE);

            // Ion loads the photo asynchronously through a circle transform, showing the person
            // icon while loading and if loading fails.
            Ion.with(avatarView).transform(IonTransform.getCircleTransform())
                    .placeholder(R.drawable.ic_person_dark).error(R.drawable.ic_person_dark)
                    .load(contact.getPhotoUri());
        }
        else {
            avatarView.setVisibility(View.GONE);
            initialsView.setVisibility(View.VISIBLE);

            // Initials are the first character upper-cased plus the second lower-cased, then
            // trimmed: "anna" gives "An", "J Smith" gives "J " which trims to "J", and a
            // one-character name keeps just that character.
            String initials = contact.getNameDisplay().substring(0, 1).toUpperCase();
            if (contact.getNameDisplay().length() > 1) {
                initials += contact.getNameDisplay().substring(1, 2).toLowerCase();
                initials = initials.trim();
            }
            initialsView.setText(initials);
        }
    }

    private class CurfewViewHolder {
        ImageView avatarView;
        TextView initialsView;
        ImageView groupAvatarView1;
        ImageView groupAvatarView2;
        ImageView groupAvatarView3;
        ImageView groupAvatarView4;
        TextView groupInitialsView1;
        TextView groupInitialsView2;
        TextView groupInitialsView3;
        TextView groupInitialsView4;
        LinearLayout groupAvatarContainer;
        TextView titleView;
        TextView dateView;
        TextView snippetView;
        View dividerView;
    }
}
