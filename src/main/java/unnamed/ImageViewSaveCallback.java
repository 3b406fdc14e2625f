/*
 * Receives the saved image file and, on success, either shares it or adds it to the gallery,
 * depending on the mode given at construction. A failed save shows an error dialog instead.
 */
package unnamed;

import co.fendavio.R;
import co.fendavio.ui.activity.ImageViewActivity;

import com.koushikdutta.async.future.FutureCallback;

import java.io.File;

public class ImageViewSaveCallback implements FutureCallback<File> {
  final ImageViewActivity activity;
  final int mode;
  final String displayName;

  public ImageViewSaveCallback(ImageViewActivity activity, int mode, String displayName) {
    this.activity = activity;
    this.mode = mode;
    this.displayName = displayName;
  }

  @Override
  public void onCompleted(Exception e, File result) {
    onFileReady(e, result);
  }

  public void onFileReady(Exception e, File result) {
    if (e == null) {
      // Mode 0 shares the File. Any other value, such as 1, passes the file's absolute path to
      // addToGalleryFor.
      if (mode == 0) {
        ImageViewActivity.shareFileFor(activity, result, displayName);
      } else {
        ImageViewActivity.addToGalleryFor(activity, result.getAbsolutePath(), displayName);
      }
    } else {
      activity.showMessageDialog(activity.getString(R.string.error_saving_title), activity.getString(R.string.error_saving_message));
    }
  }
}
