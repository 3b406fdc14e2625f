/*
 * Mute dialog for a conversation whose muted callback refreshes the detail fragment's menu.
 */
package unnamed;

import android.content.Context;

import co.fendavio.model.Conversation;
import co.fendavio.ui.dialog.MuteDialog;
import co.fendavio.ui.fragment.ConversationDetailFragment;

public class MuteCompletedDialog extends MuteDialog{

    final ConversationDetailFragment fragment;

    public MuteCompletedDialog(ConversationDetailFragment fragment, Context context, Conversation conversation) {
        super(context, conversation);
        this.fragment = fragment;
    }

    @Override
    public void muted() {
        // Unlike MenuRefreshTask, this calls updateMenu without checking for an attached activity.
        this.fragment.updateMenu();
    }
}
