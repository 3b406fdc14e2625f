/*
 * Dialog callback for deleting the current conversation. The negative button only dismisses. The
 * positive button starts ConversationDeleteTask for the conversation's thread, sends a UI event,
 * dismisses, and finishes the activity unless some message is locked.
 */
package unnamed;

import co.fendavio.R;
import co.fendavio.api.ConversationDeleteTask;
import co.fendavio.ui.fragment.ConversationDetailFragment;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

public class DeleteConversationCallback extends MaterialDialog.ButtonCallback {

    final ConversationDetailFragment fragment;

    public DeleteConversationCallback(ConversationDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onNegative(MaterialDialog dialog) {
        dialog.dismiss();
    }

    @Override
    public void onPositive(MaterialDialog dialog) {

        // With the fragment detached, the positive button does nothing, not even dismiss.
        if(this.fragment.getActivity() != null) {
            // The locked state is read before deletion starts, so it reflects the list as it was
            // shown.
            boolean areAnyItemsLocked = this.fragment.messageList.areAnyItemsLocked();

            List<Long> threadIds = new ArrayList<>();
            // With no conversation loaded, the delete task gets an empty id list.
            if (this.fragment.conversation != null) {
                threadIds.add(this.fragment.conversation.getThreadId());
            }

            ConversationDeleteTask.delete(this.fragment.getActivity(), threadIds);
            this.fragment.sendEvent(R.string.category_ui, R.string.conversation_deleted,
                    null, 0);

            dialog.dismiss();

            /* Don't finish the activity if there are items locked */

            if(!areAnyItemsLocked) {
                this.fragment.getActivity().finish();
            }
        }
    }
}
