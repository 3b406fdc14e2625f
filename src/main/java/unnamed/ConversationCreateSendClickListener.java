/*
 * Handles the send button of the conversation-create screen: with no recipients it shows a toast,
 * otherwise it takes one of four exits. It finishes the activity when allNumbersPresent accepts
 * the recipients. In the vCard import and retrieve modes it returns a vCard URI or the serialized
 * recipients as the activity result. In every other case it starts ConversationLoadTask, whose
 * result arrives in ConversationLoadCallback.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import co.fendavio.R;
import co.fendavio.api.ConversationLoadTask;
import co.fendavio.ui.fragment.ConversationCreateFragment;

public class ConversationCreateSendClickListener implements View.OnClickListener {

    final ConversationCreateFragment fragment;
    // Held here: the load task keeps its listener only weakly.
    final ConversationLoadTask.IConversationLoadListener loadCallback = new ConversationLoadCallback(this);

    public ConversationCreateSendClickListener(ConversationCreateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // The toast is shown for a null list, or for an empty list while the fragment has an
        // activity; an empty list with no activity goes on to the branches below.
        if(ConversationCreateFragment.getRecipients(fragment) == null ||
                (ConversationCreateFragment.getRecipients(fragment).isEmpty() && fragment.getActivity() != null)) {
            Toast.makeText(fragment.getActivity(), fragment.getResources().getString(R.string.compose_no_contacts_selected), Toast.LENGTH_SHORT).show();
        } else {
            if(ConversationCreateFragment.allNumbersPresent(fragment, ConversationCreateFragment.getRecipients(fragment),
                    ConversationCreateFragment.getAllContacts(fragment).getListForPhoneNumbers(fragment.getActivity(), fragment.currentRecipients))) {
                fragment.getActivity().finish();
            } else if(fragment.vcardImport) {
                Intent data = new Intent();
                data.setData(ConversationCreateFragment.exportVcard(fragment, fragment.getActivity()));
                fragment.getActivity().setResult(Activity.RESULT_OK, data);
                fragment.getActivity().finish();
            } else if(fragment.retrieveContacts) {
                Intent data = new Intent();
                data.putExtra("Ost:RetrieveContactResult", ConversationCreateFragment.getRecipients(fragment).serialize());
                fragment.getActivity().setResult(Activity.RESULT_OK, data);
                fragment.getActivity().finish();
            } else {
                // The activity stays open here; ConversationLoadCallback.onLoad or onError handles
                // the outcome.
                ConversationLoadTask.Load(fragment.getActivity(), loadCallback, ConversationCreateFragment.getRecipients(fragment));
            }
        }
    }
}
