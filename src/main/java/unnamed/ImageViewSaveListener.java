/*
 * On click, starts an image save when the viewer has a non-empty image URI. Otherwise it marks a
 * pending save and asks for storage permission.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;

import co.fendavio.ui.activity.ImageViewActivity;
import co.fendavio.util.PermissionUtils;

public class ImageViewSaveListener implements View.OnClickListener {
  final ImageViewActivity activity;

  public ImageViewSaveListener(ImageViewActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    if (!TextUtils.isEmpty(ImageViewActivity.getImageUri(activity))) {
      // The trailing 0 matches the mode that ImageViewSaveCallback uses for sharing.
      ImageViewActivity.saveImageFor(activity, ImageViewActivity.getImageUri(activity),
          ImageViewActivity.getImageType(activity), 0);
    } else {
      ImageViewActivity.setPendingSave(activity, true);
      PermissionUtils.requestStoragePermission(activity);
    }
  }
}
