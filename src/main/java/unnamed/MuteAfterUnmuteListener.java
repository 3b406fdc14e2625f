/*
 * Click handler placed on the mute row after an unmute. It closes the details dialog and opens
 * MuteAfterUnmuteDialog for the same conversation.
 */
package unnamed;

import android.view.View;

import co.fendavio.model.Conversation;

class MuteAfterUnmuteListener implements View.OnClickListener {
    final UnmuteConvoClickListener unmuteListener;

    MuteAfterUnmuteListener(UnmuteConvoClickListener unmuteListener) {
        this.unmuteListener = unmuteListener;
    }

    @Override
    public void onClick(View view) {
        unmuteListener.dialog.dismiss();
        // The cast requires the conversation to be a Conversation; any other BaseConversation
        // throws ClassCastException.
        new MuteAfterUnmuteDialog(this, unmuteListener.activity, (Conversation) unmuteListener.conversation);
    }
}
