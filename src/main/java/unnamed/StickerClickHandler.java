/*
 * Sticker click handler that downloads the sticker with Ion into MediaUtils short storage under a
 * timestamped name. It gives the file to StickerDownloadCallback with a mime type chosen from the
 * URL.
 */
package unnamed;

import android.webkit.MimeTypeMap;

import co.fendavio.keyboard.Sticker.StickerClickedListener;
import co.fendavio.ui.fragment.ConversationDetailFragment;
import co.fendavio.util.MediaUtils;

import com.koushikdutta.ion.Ion;

import java.io.File;

public class StickerClickHandler implements StickerClickedListener{

    final ConversationDetailFragment fragment;

    public StickerClickHandler(ConversationDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void stickerClicked(String url) {
        // Nothing downloads once the fragment is detached.
        if (this.fragment.getActivity() != null) {
            String extension = MimeTypeMap
                    .getFileExtensionFromUrl(url);
            String mimeType = "image/*";

            if (url.contains(".png")) {
                mimeType = "image/png";
            } else if (url.contains(".jpg")
                    || extension.contains("jpeg")) {
                mimeType = "image/jpg";
            } else if (url.contains(".gif")) {
                mimeType = "image/gif";
            }

            // The name is the current time in milliseconds, then _image, then the extension as
            // returned. For example, time 123 and a png URL give 123_imagepng.
            String filename = Long.toString(System
                    .currentTimeMillis())
                    + "_"
                    + "image"
                    + extension;
            // The storage string and the name are joined directly, with no separator added.
            String path = MediaUtils
                    .getShortStorage(this.fragment.getActivity())
                    + filename;

            Ion.with(this.fragment.getActivity()).load(url)
                    .write(new File(path))
                    .setCallback(new StickerDownloadCallback(this, mimeType));

        }
    }
}
