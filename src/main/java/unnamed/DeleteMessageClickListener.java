/*
 * Deletes one message item from the message-details dialog. The app must be the default SMS app
 * before anything is deleted. It then notifies the DeleteListener, logs an analytics event and
 * calls deleteSmsOrMms. On failure the listener is told and a toast shown; on success the item is
 * marked deleted at its list position. Either way the dialog is dismissed.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import co.fendavio.R;
import co.fendavio.app.OstApplication;
import co.fendavio.model.SentMessageItem;
import co.fendavio.ui.activity.BaseActivity;
import co.fendavio.ui.dialog.MessageDetailsDialog;
import co.fendavio.ui.fragment.ConversationDetailFragment;
import co.fendavio.util.EditMessageUtils;
import co.fendavio.util.TelephonyUtils;

import com.afollestad.materialdialogs.MaterialDialog;

public class DeleteMessageClickListener implements View.OnClickListener{

    final SentMessageItem item;
    final Context context;
    final int position;
    final ConversationDetailFragment.DeleteListener listener;
    final MessageDetailsDialog detailsDialog;
    final MaterialDialog dialog;

    public DeleteMessageClickListener(MessageDetailsDialog detailsDialog, Context context,
                                        ConversationDetailFragment.DeleteListener listener,
                                        SentMessageItem item, int position, MaterialDialog dialog) {
        this.detailsDialog = detailsDialog;
        this.context = context;
        this.listener = listener;
        this.item = item;
        this.position = position;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {

        // Without default-SMS status no delete is attempted: the make-default dialog is offered
        // and this dialog stays open.
        if(!TelephonyUtils.isSmsEnabled(context)) {
            BaseActivity.showMakeDefaultSmsDialog(context, null, false);
            return;
        }

        // itemToBeRemoved is called before the delete is tried; removeFailed is its counterpart
        // when deleteSmsOrMms returns false.
        listener.itemToBeRemoved();

        OstApplication.sendEvent(context, R.string.analytics_screen_home, R.string.analytics_event_message_delete, 0, 0);

        if(!EditMessageUtils.deleteSmsOrMms(context, item)) {
            listener.removeFailed();
            Toast.makeText(context, context.getResources().getString(R.string.msg_deleting_msg_error), Toast.LENGTH_SHORT).show();
        } else {
            item.markDeleted(position, context.getResources().getString(R.string.msg_deleting));
        }

        dialog.dismiss();
    }
}
