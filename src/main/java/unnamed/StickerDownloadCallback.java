/*
 * Ion callback for sticker downloads that adds the saved file to the detail fragment's attachments
 * with the mime type StickerClickHandler chose.
 */
package unnamed;

import android.net.Uri;

import co.fendavio.ui.fragment.ConversationDetailFragment;

import com.koushikdutta.async.future.FutureCallback;

import java.io.File;

class StickerDownloadCallback implements FutureCallback<File> {

    final StickerClickHandler stickerListener;
    final String mimeType;

    StickerDownloadCallback(StickerClickHandler stickerClickHandler, String mimeType) {
        this.stickerListener = stickerClickHandler;
        this.mimeType = mimeType;
    }

    @Override
    public void onCompleted(Exception e, File file) {
        handleResult(e, file);
    }

    public void handleResult(Exception e, File file) {
        // A failed download is dropped silently, unlike in ImageDownloadCallback, which shows a
        // toast.
        if (e == null) {
            ConversationDetailFragment.addAttachmentTo(stickerListener.fragment, Uri.fromFile(file),
                    this.mimeType);
        }
    }

}
