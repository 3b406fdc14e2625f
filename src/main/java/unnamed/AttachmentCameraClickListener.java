/*
 * Handles the camera choice in the attachment dialog. If the camera and external-storage write
 * permissions pass the check, it starts AttachmentDialog.photoTake with the package manager,
 * context, fragment and target path.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.view.View;

import co.fendavio.ui.dialog.AttachmentDialog;
import co.fendavio.util.PermissionUtils;

import com.afollestad.materialdialogs.MaterialDialog;

public class AttachmentCameraClickListener implements View.OnClickListener {
  final AttachmentDialog attachmentDialog;
  final Fragment fragment;
  final Context context;
  final PackageManager packageManager;
  final AttachmentDialog.AttachmentPath path;
  final MaterialDialog materialDialog;

  public AttachmentCameraClickListener(AttachmentDialog attachmentDialog, Fragment fragment, Context context, PackageManager packageManager, AttachmentDialog.AttachmentPath path, MaterialDialog materialDialog) {
    this.attachmentDialog = attachmentDialog;
    this.fragment = fragment;
    this.context = context;
    this.packageManager = packageManager;
    this.path = path;
    this.materialDialog = materialDialog;
  }

  @Override
  public void onClick(View v) {
    // Both permissions are checked in one call with 100. A false result skips the photo for this
    // click, and nothing here retries it.
    if (PermissionUtils.checkThenRequestPermissions(fragment, context, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100)) {
      AttachmentDialog.photoTake(packageManager, context, fragment, path);
    }
    // Dismissal happens on both outcomes, so the menu never stays open after a click.
    materialDialog.dismiss();
  }
}
