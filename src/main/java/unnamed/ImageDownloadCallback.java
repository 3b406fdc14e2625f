/*
 * Ion download callback. A finished file is added to the detail fragment's attachments with the
 * mime type given at construction; a failed download shows an error toast.
 */
package unnamed;

import android.net.Uri;
import android.widget.Toast;

import co.fendavio.R;
import co.fendavio.ui.fragment.ConversationDetailFragment;

import com.koushikdutta.async.future.FutureCallback;

import java.io.File;

public class ImageDownloadCallback implements FutureCallback<File> {

    final ConversationDetailFragment fragment;
    final String mimeType;

    public ImageDownloadCallback(ConversationDetailFragment fragment, String mimeType) {
        this.fragment = fragment;
        this.mimeType = mimeType;
    }

    @Override
    public void onCompleted(Exception e, File file) {
        // onCompleted only forwards to handleResult, which is also public.
        handleResult(e, file);
    }

    public void handleResult(Exception e, File file) {
        // A null exception counts as success, and the file is wrapped as a file URI.
        if(e == null) {
            ConversationDetailFragment.addAttachmentTo(this.fragment,
                    Uri.fromFile(file), this.mimeType);
        } else {
            // The toast needs the activity, so a detached fragment shows nothing on failure.
            if(this.fragment.getActivity() != null) {
                Toast.makeText(this.fragment.getActivity(), this.fragment.getString(R.string.error_loading_gif), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
