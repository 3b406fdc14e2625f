/*
 * Buttons of the delete confirmation dialog. Confirm deletes the conversation by its thread id.
 * Cancel shows again the details dialog that the click listener hid.
 */
package unnamed;

import co.fendavio.api.ConversationDeleteTask;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

// Deletes the conversation on confirm, returns to the details dialog on cancel
class DeleteConvoCallback extends MaterialDialog.ButtonCallback {
    final DeleteConvoClickListener parentListener;

    DeleteConvoCallback(DeleteConvoClickListener parentListener) {
        this.parentListener = parentListener;
    }

    @Override
    public void onNegative(MaterialDialog dialog) {
        dialog.dismiss();
        // DeleteConvoClickListener dismissed this details dialog when it opened the confirmation,
        // so cancel brings it back.
        parentListener.dialog.show();
    }

    @Override
    public void onPositive(MaterialDialog dialog) {
        // The delete task takes a list, so the single thread id is wrapped in one.
        List<Long> threadIds = new ArrayList<>();
        threadIds.add(parentListener.conversation.getThreadId());
        ConversationDeleteTask.delete(parentListener.activity, threadIds);
        dialog.dismiss();
    }

}
