/*
 * Builds and shows, within its constructor, an options dialog for one sent message, with rows to
 * copy its text, share its attachments, delete it, toggle its lock and open its details. The
 * constructor first builds the dialog and then hides, disables or wires each row from the
 * message's content and lock state. Each click listener is handed the dialog so it can act on it.
 * The static `createDeleteListener` gives code outside the instance a way to build the same delete
 * handler through the private method.
 */
package co.fendavio.ui.dialog;

import android.content.Context;
import android.net.Uri;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import co.fendavio.R;
import co.fendavio.model.SentMessageItem;
import co.fendavio.ui.fragment.ConversationDetailFragment;
import co.fendavio.util.ViewUtils;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;

import unnamed.MessageDetailsCancelCallback;
import unnamed.CopyMessageClickListener;
import unnamed.ShareMessageClickListener;
import unnamed.ToggleMessageLockClickListener;
import unnamed.MessageDetailsClickListener;
import unnamed.DeleteMessageClickListener;

public class MessageDetailsDialog {
    public MessageDetailsDialog(Context context, SentMessageItem messageItem, ConversationDetailFragment.DeleteListener listener, Long threadId, int rowHeight) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.message_details, null);
        // The dialog is built before any row is wired because every listener below takes it as an
        // argument; `customView(view, true)` places the inflated layout in a scrollable body, and
        // only a Cancel button is added.
        MaterialDialog dialog = new MaterialDialog.Builder(context).title(R.string.message_options).backgroundColor(ViewUtils.getColor(context, R.color.secondary_background_dark)).titleColor(ViewUtils.getColor(context, R.color.text_dark)).negativeColor(ViewUtils.getColor(context, R.color.text_dark)).customView(view, true).negativeText(R.string.cancel).callback(new MessageDetailsCancelCallback(this)).build();
        // Copy is offered only when the message has text; otherwise its row is hidden.
        String pureString = messageItem.mItems.getPureString();
        if (!TextUtils.isEmpty(pureString)) {
            view.findViewById(R.id.copy_messages).setOnClickListener(new CopyMessageClickListener(this, context, pureString, dialog));
        } else {
            view.findViewById(R.id.copy_messages).setVisibility(View.GONE);
        }
        String attachmentString = "";
        ArrayList<Uri> uriList = new ArrayList<>();
        for (int i = 0; i < messageItem.mItems.size(); i++) {
            // An item counts as an attachment only when both its type and its URI are non-empty
            // and the type does not end in "smil", so SMIL parts are never shared.
            if (!TextUtils.isEmpty(messageItem.mItems.get(i).attachmentType) && !TextUtils.isEmpty(messageItem.mItems.get(i).attachmentUri) && !messageItem.mItems.get(i).attachmentType.endsWith("smil")) {
                // URIs are added in the same loop and order as the types, so the n-th URI matches
                // the n-th type in the joined string.
                uriList.add(Uri.parse(messageItem.mItems.get(i).attachmentUri));
                // The types build up as a comma-joined list with a trailing comma, e.g.
                // "image/jpeg,video/mp4,", dropped below.
                attachmentString = attachmentString + messageItem.mItems.get(i).attachmentType + ",";
            }
        }
        // The length check keeps `substring(0, -1)` from running on an empty string; with one
        // attachment "image/jpeg," becomes "image/jpeg".
        if (attachmentString.length() >= 1) {
            attachmentString = attachmentString.substring(0, attachmentString.length() - 1);
        }
        // Share is shown only when at least one attachment passed the filter above.
        if (!TextUtils.isEmpty(attachmentString)) {
            view.findViewById(R.id.share_message).setOnClickListener(new ShareMessageClickListener(this, context, uriList, attachmentString, dialog));
            view.findViewById(R.id.share_message).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.share_message).setVisibility(View.GONE);
        }
        // A locked message gets a lock icon and label and a half-faded delete row, and no click
        // listener is set on that row, so tapping it does nothing.
        if (messageItem.isLocked()) {
            ((ImageView) view.findViewById(R.id.message_icon)).setImageDrawable(ViewUtils.getDrawable(context, R.drawable.ic_lock_outline_grey600_24dp));
            ((TextView) view.findViewById(R.id.message_name)).setText(context.getResources().getString(R.string.delete_message_details_lock));
            view.findViewById(R.id.delete_message).setAlpha(0.5f);
        } else {
            view.findViewById(R.id.delete_message).setOnClickListener(createDeleteListener(context, messageItem, listener, rowHeight, dialog));
        }
        // The lock toggle gets the inflated view along with the same listener and row height that
        // the delete handler uses.
        view.findViewById(R.id.whitelist_message).setOnClickListener(new ToggleMessageLockClickListener(this, context, messageItem, view, listener, rowHeight, dialog));
        view.findViewById(R.id.message_details).setOnClickListener(new MessageDetailsClickListener(this, dialog, context, messageItem));
        ((Vibrator) context.getSystemService("vibrator")).vibrate(40L);
        dialog.show();
    }

    /**
     * Static bridge that forwards to the private instance method on `d`, with the same arguments.
     */
    public static View.OnClickListener createDeleteListener(MessageDetailsDialog d, Context context, SentMessageItem messageItem, ConversationDetailFragment.DeleteListener listener, int rowHeight, MaterialDialog dialog) {
        return d.createDeleteListener(context, messageItem, listener, rowHeight, dialog);
    }

    private View.OnClickListener createDeleteListener(Context context, SentMessageItem messageItem, ConversationDetailFragment.DeleteListener listener, int rowHeight, MaterialDialog dialog) {
        return new DeleteMessageClickListener(this, context, listener, messageItem, rowHeight, dialog);
    }
}
