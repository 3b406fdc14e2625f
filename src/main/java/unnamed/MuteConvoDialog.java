/*
 * MuteDialog subclass opened by MuteConvoClickListener; its muted() hook adds nothing after
 * muting.
 */
package unnamed;

import android.content.Context;

import co.fendavio.model.Conversation;
import co.fendavio.ui.dialog.MuteDialog;

class MuteConvoDialog extends MuteDialog {
    final MuteConvoClickListener listener;

    MuteConvoDialog(MuteConvoClickListener listener, Context context, Conversation conversation) {
        super(context, conversation);
        this.listener = listener;
    }

    @Override
    public void muted() {
    }
}
