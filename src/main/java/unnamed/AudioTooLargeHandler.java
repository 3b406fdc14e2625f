/*
 * Subclass of the too-large-audio dialog that reports its outcome to the conversation detail
 * fragment. A successful result is added as an AAC audio attachment. A failure shows its message
 * as a long toast and dismisses the dialog.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import co.fendavio.ui.dialog.AudioTooLargeDialog;
import co.fendavio.ui.fragment.ConversationDetailFragment;

public class AudioTooLargeHandler extends AudioTooLargeDialog{

    final ConversationDetailFragment fragment;

    public AudioTooLargeHandler(ConversationDetailFragment fragment, Context context, Uri uri, int maxSize) {
        super(context, uri, maxSize);
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(Uri uri) {
        ConversationDetailFragment.addAttachmentTo(this.fragment, uri, "audio/aac");
    }

    @Override
    public void onFailure(String msg) {
        // With the fragment detached, neither the toast nor the dismiss runs, so the dialog stays
        // open.
        if(this.fragment.getActivity() != null) {
            Toast.makeText(this.fragment.getActivity(), msg, Toast.LENGTH_LONG).show();
            this.dismiss();
        }
    }

}
