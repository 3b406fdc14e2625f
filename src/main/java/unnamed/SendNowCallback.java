/*
 * Dialog callback that, on the positive button, sets the fragment's pending-refresh flag and has
 * SendUtils schedule the given pending item to send now.
 */
package unnamed;

import co.fendavio.model.PendingMessageItem;
import co.fendavio.ui.fragment.ConversationDetailFragment;
import co.fendavio.util.SendUtils;

import com.afollestad.materialdialogs.MaterialDialog;

public class SendNowCallback extends MaterialDialog.ButtonCallback {

    final ConversationDetailFragment fragment;
    final PendingMessageItem item;

    public SendNowCallback(ConversationDetailFragment fragment, PendingMessageItem item) {
        this.fragment = fragment;
        this.item = item;
    }

    @Override public void onPositive(MaterialDialog dialog) {
        // The flag is set before scheduling, matching the other send paths in these listeners.
        ConversationDetailFragment.setNeedsPendingRefresh(this.fragment, true);
        SendUtils.setupAlarmToSendNow(this.fragment.getActivity(), this.item);
    }
}
