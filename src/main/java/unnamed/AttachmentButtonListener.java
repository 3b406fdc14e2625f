/*
 * Click listener that stops any audio playback and then opens the attachment dialog for a
 * conversation detail fragment, passing it the fragment, its activity and the fragment's
 * attachment path.
 */
package unnamed;

import android.view.View;

import co.fendavio.services.AudioService;
import co.fendavio.ui.dialog.AttachmentDialog;
import co.fendavio.ui.fragment.ConversationDetailFragment;

public class AttachmentButtonListener implements View.OnClickListener {

    final ConversationDetailFragment fragment;

    public AttachmentButtonListener(ConversationDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Nothing happens once the fragment is detached, because the activity is passed to the
        // dialog.
        if (this.fragment.getActivity() != null) {
            AudioService.stop();

            new AttachmentDialog(this.fragment, this.fragment.getActivity(),
                    ConversationDetailFragment.getAttachmentPath(this.fragment));
        }
    }
}
