/*
 * Shows the long-press options for a conversation: mute or unmute, view the contact, and delete.
 * Mute and contact rows work only for Conversation instances and are hidden for other
 * BaseConversation types. Each row's listener gets this dialog, the activity and the conversation,
 * and most also get the dialog so they can close it. The device vibrates briefly just before the
 * dialog appears.
 */
package co.fendavio.ui.dialog;

import android.content.Context;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import co.fendavio.R;
import co.fendavio.model.BaseConversation;
import co.fendavio.model.Conversation;
import co.fendavio.ui.activity.BaseActivity;
import co.fendavio.util.ViewUtils;

import com.afollestad.materialdialogs.MaterialDialog;

import unnamed.ConvoDetailsCancelCallback;
import unnamed.UnmuteConvoClickListener;
import unnamed.MuteConvoClickListener;
import unnamed.ViewContactClickListener;
import unnamed.DeleteConvoClickListener;

public class ConvoDetailsDialog {

    public ConvoDetailsDialog(final BaseActivity activity, final BaseConversation currentConversation) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.view_conversation_settings_dialog, null);

        final MaterialDialog dialog = new MaterialDialog.Builder(activity)
                .title(R.string.conversation_options)
                .backgroundColor(ViewUtils.getColor(activity, R.color.base1))
                .titleColor(ViewUtils.getColor(activity, R.color.neonVioletText))
                .negativeColor(ViewUtils.getColor(activity, R.color.neonVioletText))
                .customView(contentView, true)
                .negativeText(R.string.cancel)
                .callback(new ConvoDetailsCancelCallback(this))
                .build();

        // getMuteUntil is compared with the current time in milliseconds. A future value means the
        // conversation is muted now, so the row is relabelled and re-iconed as unmute.
        if (currentConversation instanceof Conversation) {
            TextView muteConvoLabel = (TextView) contentView.findViewById(R.id.conversation_settings_mute_label);
            ImageView muteConvoIcon = (ImageView) contentView.findViewById(R.id.conversation_settings_mute_icon);

            if (((Conversation)currentConversation).getMuteUntil() > System.currentTimeMillis()) {
                muteConvoLabel.setText(R.string.unmute);
                muteConvoIcon.setImageDrawable(ViewUtils.getDrawable(activity, R.drawable.ic_notifications_white_24dp));
                // The unmute listener also gets the label, the icon and the content view, so it
                // can change the row in place.
                contentView.findViewById(R.id.conversation_settings_mute).setOnClickListener(
                        new UnmuteConvoClickListener(this, muteConvoLabel, muteConvoIcon, activity, currentConversation, contentView, dialog));
            } else {
                // In the not-muted case the layout's default label and icon stay as they are.
                contentView.findViewById(R.id.conversation_settings_mute).setOnClickListener(
                        new MuteConvoClickListener(this, dialog, activity, currentConversation));
            }
        } else {
            contentView.findViewById(R.id.conversation_settings_mute).setVisibility(View.GONE);
        }

        if (currentConversation instanceof Conversation) {
            contentView.findViewById(R.id.conversation_settings_contact).setOnClickListener(
                    new ViewContactClickListener(this, activity, currentConversation));
        } else {
            contentView.findViewById(R.id.conversation_settings_contact).setVisibility(View.GONE);
        }

        // Delete is offered for every conversation type.
        contentView.findViewById(R.id.conversation_settings_delete).setOnClickListener(
                new DeleteConvoClickListener(this, activity, dialog, currentConversation));

        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // The vibration lasts 40 milliseconds.
        vibrator.vibrate(40);
        dialog.show();
    }

}
