/*
 * Saves the viewed image with mode 1 once storage permission is held. Without that permission, it
 * clears the pending-save flag and requests the permission instead.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;

import co.fendavio.ui.activity.ImageViewActivity;
import co.fendavio.util.PermissionUtils;

public class ImageViewSaveWithPermissionListener implements View.OnClickListener {
  final ImageViewActivity activity;

  public ImageViewSaveWithPermissionListener(ImageViewActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    if (!PermissionUtils.hasStoragePermission(activity)) {
      ImageViewActivity.setPendingSave(activity, false);
      PermissionUtils.requestStoragePermission(activity);
    } else {
      // With permission but an empty image URI, the click does nothing. Mode 1 falls into
      // ImageViewSaveCallback's gallery branch.
      if (!TextUtils.isEmpty(ImageViewActivity.getImageUri(activity))) {
        ImageViewActivity.saveImageFor(activity, ImageViewActivity.getImageUri(activity),
            ImageViewActivity.getImageType(activity), 1);
      }
    }
  }
}
