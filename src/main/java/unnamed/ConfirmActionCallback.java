/*
 * Dialog button callback that, on the positive button, sends a UI event and then deletes the
 * fragment's curfewed messages.
 */
package unnamed;

import co.fendavio.R;
import co.fendavio.ui.fragment.ConversationDetailFragment;

import com.afollestad.materialdialogs.MaterialDialog;

public class ConfirmActionCallback extends MaterialDialog.ButtonCallback {

    final ConversationDetailFragment fragment;

    public ConfirmActionCallback(ConversationDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPositive(MaterialDialog dialog) {
        // The event goes out before the deletion; the negative button keeps the parent's behavior.
        this.fragment.sendEvent(R.string.category_ui, R.string.curfew_action,
                null, 0);

        ConversationDetailFragment.deleteCurfewedMessagesFor(this.fragment);
    }
}
