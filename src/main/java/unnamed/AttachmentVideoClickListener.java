/*
 * Handles the video choice in the attachment dialog. It needs the camera, record-audio and
 * external-storage write permissions, then starts AttachmentDialog.videoTake for the fragment and
 * target path.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import co.fendavio.ui.dialog.AttachmentDialog;
import co.fendavio.util.PermissionUtils;

import com.afollestad.materialdialogs.MaterialDialog;

public class AttachmentVideoClickListener implements View.OnClickListener {
  final AttachmentDialog attachmentDialog;
  final Fragment fragment;
  final Context context;
  final AttachmentDialog.AttachmentPath path;
  final MaterialDialog materialDialog;

  public AttachmentVideoClickListener(AttachmentDialog attachmentDialog, Fragment fragment, Context context, AttachmentDialog.AttachmentPath path, MaterialDialog materialDialog) {
    this.attachmentDialog = attachmentDialog;
    this.fragment = fragment;
    this.context = context;
    this.path = path;
    this.materialDialog = materialDialog;
  }

  @Override
  public void onClick(View v) {
    // All three permissions are checked together with 101. If the call returns false, videoTake is
    // not called on this click.
    if (PermissionUtils.checkThenRequestPermissions(fragment, context, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}
        , 101)) {
      AttachmentDialog.videoTake(context, fragment, path);
    }
    // The menu closes whatever the permission result.
    materialDialog.dismiss();
  }
}
