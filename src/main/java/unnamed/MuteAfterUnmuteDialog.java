/*
 * MuteDialog opened from the mute row after an unmute; its muted() override adds no step after
 * muting.
 */
package unnamed;

import android.content.Context;

import co.fendavio.model.Conversation;
import co.fendavio.ui.dialog.MuteDialog;

class MuteAfterUnmuteDialog extends MuteDialog {
    final MuteAfterUnmuteListener listener;

    MuteAfterUnmuteDialog(MuteAfterUnmuteListener listener, Context context, Conversation conversation) {
        super(context, conversation);
        this.listener = listener;
    }

    @Override
    public void muted() {
    }
}
