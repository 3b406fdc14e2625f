/*
 * Delete action of the conversation details dialog. If TelephonyUtils reports SMS as not enabled,
 * it shows the make-default-SMS prompt and leaves the details dialog open. Otherwise it opens a
 * themed confirmation dialog handled by DeleteConvoCallback and hides the details dialog. The
 * fields are package-visible so that callback can read the activity, conversation and details
 * dialog.
 */
package unnamed;

import android.view.View;

import co.fendavio.R;
import co.fendavio.model.BaseConversation;
import co.fendavio.ui.activity.BaseActivity;
import co.fendavio.ui.dialog.ConvoDetailsDialog;
import co.fendavio.util.TelephonyUtils;
import co.fendavio.util.ViewUtils;

import com.afollestad.materialdialogs.MaterialDialog;

// Click Listener for Deleting a Conversation
public class DeleteConvoClickListener implements View.OnClickListener {
    final ConvoDetailsDialog detailsDialog;
    final BaseActivity activity;
    /**
     * The details dialog; DeleteConvoCallback shows it again when the confirmation is cancelled.
     */
    final MaterialDialog dialog;
    final BaseConversation conversation;

    public DeleteConvoClickListener(ConvoDetailsDialog detailsDialog, BaseActivity activity,
                                    MaterialDialog dialog, BaseConversation conversation) {
        this.detailsDialog = detailsDialog;
        this.activity = activity;
        this.dialog = dialog;
        this.conversation = conversation;
    }

    @Override
    public void onClick(View view) {
        // Only the else branch dismisses, so on this path the details dialog stays on screen
        // behind the prompt.
        if (!TelephonyUtils.isSmsEnabled(activity)) {
            BaseActivity.showMakeDefaultSmsDialog(activity, null, false);
        } else {
            // Asks for confirmation before deleting
            new MaterialDialog.Builder(activity)
                    .title(R.string.action_delete_conversation)
                    .backgroundColor(ViewUtils.getColor(activity, R.color.navigation_drawer_background))
                    .titleColor(ViewUtils.getColor(activity, R.color.primary_text))
                    .negativeColor(ViewUtils.getColor(activity, R.color.primary_text))
                    .positiveColor(ViewUtils.getColor(activity, R.color.primary_text))
                    .contentColor(ViewUtils.getColor(activity, R.color.secondary_text))
                    .content(R.string.delete_convo_content)
                    .negativeText(R.string.dialog_button_cancel)
                    .positiveText(R.string.dialog_button_ok)
                    .callback(new DeleteConvoCallback(this))
                    .show();
            // Hidden after the confirmation is shown, not discarded:
            // DeleteConvoCallback.onNegative calls show() on this same dialog.
            dialog.dismiss();
        }
    }
}
