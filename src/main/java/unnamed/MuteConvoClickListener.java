/*
 * Mute action of the conversation details dialog. It closes the details dialog and opens
 * MuteConvoDialog for the conversation.
 */
package unnamed;

import android.view.View;

import co.fendavio.model.BaseConversation;
import co.fendavio.model.Conversation;
import co.fendavio.ui.activity.BaseActivity;
import co.fendavio.ui.dialog.ConvoDetailsDialog;

import com.afollestad.materialdialogs.MaterialDialog;

public class MuteConvoClickListener implements View.OnClickListener {
    final ConvoDetailsDialog detailsDialog;
    final MaterialDialog dialog;
    final BaseActivity activity;
    final BaseConversation conversation;

    public MuteConvoClickListener(ConvoDetailsDialog detailsDialog, MaterialDialog dialog,
                                  BaseActivity activity, BaseConversation conversation) {
        this.detailsDialog = detailsDialog;
        this.dialog = dialog;
        this.activity = activity;
        this.conversation = conversation;
    }

    @Override
    public void onClick(View view) {

        dialog.dismiss();

        // The instance is created only for its constructor's effect and is not kept. The cast
        // throws ClassCastException when the BaseConversation is not a Conversation.
        new MuteConvoDialog(this, activity, (Conversation) conversation);
    }
}
