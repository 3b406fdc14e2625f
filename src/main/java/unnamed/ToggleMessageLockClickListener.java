/*
 * Lock toggle in the message details dialog. When SMS is enabled per TelephonyUtils, it flips the
 * message's lock state. On success it restyles the delete row: an unlocked message gets the delete
 * icon and label, full opacity and a delete listener, and a locked one gets the lock icon, half
 * opacity and no listener. Lock or unlock is logged. A failed toggle shows a toast instead.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import co.fendavio.R;
import co.fendavio.app.OstApplication;
import co.fendavio.model.SentMessageItem;
import co.fendavio.ui.activity.BaseActivity;
import co.fendavio.ui.dialog.MessageDetailsDialog;
import co.fendavio.ui.fragment.ConversationDetailFragment.DeleteListener;
import co.fendavio.util.EditMessageUtils;
import co.fendavio.util.TelephonyUtils;
import co.fendavio.util.ViewUtils;

import com.afollestad.materialdialogs.MaterialDialog;

public class ToggleMessageLockClickListener implements View.OnClickListener {
    final MessageDetailsDialog detailsDialog;
    final Context context;
    final SentMessageItem item;
    final View itemView;
    final DeleteListener deleteListener;
    /**
     * Message position, handed on to the delete listener built when a message is unlocked.
     */
    final int position;
    final MaterialDialog dialog;

    public ToggleMessageLockClickListener(MessageDetailsDialog detailsDialog, Context context,
                                          SentMessageItem item, View itemView, DeleteListener deleteListener,
                                          int position, MaterialDialog dialog) {
        this.detailsDialog = detailsDialog;
        this.context = context;
        this.item = item;
        this.itemView = itemView;
        this.deleteListener = deleteListener;
        this.position = position;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (!TelephonyUtils.isSmsEnabled(context)) {
            // Without SMS enabled, nothing is toggled and the make-default prompt is shown
            // instead.
            BaseActivity.showMakeDefaultSmsDialog(context, null, false);
        } else {
            // Returns whether the toggle worked; item.isLocked() is read after it, so it must
            // already reflect the new state.
            if (EditMessageUtils.toggleMessageLockState(context, item)) {

                // Branches on the state after the toggle, so "not locked" means the message was
                // just unlocked.
                if (!item.isLocked()) {
                    ((ImageView) itemView.findViewById(R.id.message_icon)).setImageDrawable(ViewUtils.getDrawable(context, R.drawable.ic_delete_grey600_24dp));
                    ((TextView) itemView.findViewById(R.id.message_name)).setText(context.getResources().getString(R.string.delete_message_details));
                    itemView.findViewById(R.id.delete_message).setAlpha(1.0f);
                    // A fresh delete listener is attached on each unlock, because locking clears
                    // the previous one.
                    itemView.findViewById(R.id.delete_message).setOnClickListener(
                            MessageDetailsDialog.createDeleteListener(detailsDialog, context, item, deleteListener, position, dialog));
                    OstApplication.sendEvent(context, R.string.analytics_screen_home, R.string.analytics_event_message_unlock, 0, 0);
                } else {
                    ((ImageView) itemView.findViewById(R.id.message_icon)).setImageDrawable(ViewUtils.getDrawable(context, R.drawable.ic_lock_outline_grey600_24dp));
                    ((TextView) itemView.findViewById(R.id.message_name)).setText(context.getResources().getString(R.string.delete_message_details_lock));
                    itemView.findViewById(R.id.delete_message).setAlpha(.5f);
                    // Clearing the listener is what blocks deleting a locked message; the half
                    // alpha is only visual.
                    itemView.findViewById(R.id.delete_message).setOnClickListener(null);
                    OstApplication.sendEvent(context, R.string.analytics_screen_home, R.string.analytics_event_message_lock, 0, 0);
                }
            } else {
                // The row keeps its previous look, which still matches the unchanged lock state.
                Toast.makeText(context, context.getResources().getString(R.string.error_toggle_lock), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
