package unnamed;

import android.view.View;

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
        // Deleting requires the app to be the default SMS app. Otherwise the prompt to make it the
        // default is shown, and the details dialog stays open.
        if (!TelephonyUtils.isSmsEnabled(activity)) {
            BaseActivity.showMakeDefaultSmsDialog(activity, null, false);
        } else {
            // Asks for confirmation before deleting
            new MaterialDialog.Builder(activity)
                    .title(2131165326)
                    .backgroundColor(ViewUtils.getColor(activity, 2131558427))
                    .titleColor(ViewUtils.getColor(activity, 2131558424))
                    .negativeColor(ViewUtils.getColor(activity, 2131558424))
                    .positiveColor(ViewUtils.getColor(activity, 2131558424))
                    .contentColor(ViewUtils.getColor(activity, 2131558438))
                    .content(2131165325)
                    .negativeText(2131165279)
                    .positiveText(2131165283)
                    .callback(new DeleteConvoCallback(this))
                    .show();
            // The details dialog is only dismissed here. DeleteConvoCallback shows it again on
            // cancel, so this instance must stay usable.
            dialog.dismiss();
        }
    }
}
