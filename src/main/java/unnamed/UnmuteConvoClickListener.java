/*
 * Unmute action of the conversation details dialog. It switches the mute row's label and icon to
 * the mute state, unmutes the conversation, then replaces the row's click handler with
 * MuteAfterUnmuteListener so the next tap offers muting. The details dialog stays open.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import co.fendavio.R;
import co.fendavio.model.BaseConversation;
import co.fendavio.model.Conversation;
import co.fendavio.ui.activity.BaseActivity;
import co.fendavio.ui.dialog.ConvoDetailsDialog;
import co.fendavio.util.ViewUtils;

import com.afollestad.materialdialogs.MaterialDialog;

public class UnmuteConvoClickListener implements View.OnClickListener {
    final ConvoDetailsDialog detailsDialog;
    final TextView label;
    final ImageView icon;
    final BaseActivity activity;
    final BaseConversation conversation;
    final View contentView;
    final MaterialDialog dialog;

    public UnmuteConvoClickListener(ConvoDetailsDialog detailsDialog, TextView label, ImageView icon,
                                    BaseActivity activity, BaseConversation conversation, View contentView, MaterialDialog dialog) {
        this.detailsDialog = detailsDialog;
        this.label = label;
        this.icon = icon;
        this.activity = activity;
        this.conversation = conversation;
        this.contentView = contentView;
        this.dialog = dialog;

    }

    @Override
    public void onClick(View view) {

        // The label and icon are set before unmuteConvo runs, so they already show the mute option
        // if that call throws.
        label.setText(R.string.action_mute);
        icon.setImageDrawable(ViewUtils.getDrawable(activity, R.drawable.ic_notifications_off_white_24dp));
        ((Conversation) conversation).unmuteConvo(activity);
        // The new listener gets this object, so it can reach the dialog, activity and conversation
        // held here.
        contentView.findViewById(R.id.conversation_settings_mute)
                .setOnClickListener(new MuteAfterUnmuteListener(this));
    }
}
