/*
 * Receives the outcome of the ConversationLoadTask started by the send button. On success it opens
 * ConversationDetailFragment for the loaded thread in a FragmentHostActivity, titled with the
 * participants' full names, and finishes the create activity. On error it shows a generic error
 * toast.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import co.fendavio.R;
import co.fendavio.api.ConversationLoadTask;
import co.fendavio.model.Conversation;
import co.fendavio.ui.activity.FragmentHostActivity;
import co.fendavio.ui.fragment.ConversationDetailFragment;

class ConversationLoadCallback implements ConversationLoadTask.IConversationLoadListener {

    final ConversationCreateSendClickListener clickListener;

    ConversationLoadCallback(ConversationCreateSendClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onLoad(Conversation conversation) {
        // The result can arrive after the fragment has been detached; with no activity there is no
        // context for the intent or the finish, so the result is dropped.
        if (clickListener.fragment.getActivity() == null) {
            // Not in a valid state
            return;
        }

        String title = conversation.getFullNamesTitle();

        // In share mode the fragment's pending attachments go into the detail extras with the
        // thread id; otherwise only the thread id is passed.
        if (clickListener.fragment.shareMessage) {
            // Share a message
            Bundle bun = ConversationDetailFragment.getExtras(conversation.getThreadId(), clickListener.fragment.attachments);
            Intent intent = FragmentHostActivity.getIntent(clickListener.fragment.getActivity(), title, ConversationDetailFragment.class, bun);
            clickListener.fragment.startActivity(intent);
            clickListener.fragment.getActivity().finish();
        } else {
            // Open the selected conversation
            Bundle bun = ConversationDetailFragment.getExtras(conversation.getThreadId());
            Intent intent = FragmentHostActivity.getIntent(clickListener.fragment.getActivity(), title, ConversationDetailFragment.class, bun);
            clickListener.fragment.startActivity(intent);
            clickListener.fragment.getActivity().finish();
        }
    }

    @Override
    public void onError() {
        // As in onLoad, the fragment may have left its activity by now.
        if (clickListener.fragment.getActivity() == null) {
            return;
        }
        Toast.makeText(clickListener.fragment.getActivity(), clickListener.fragment.getActivity().getString(R.string.content_generic_error), Toast.LENGTH_SHORT).show();
    }
}
