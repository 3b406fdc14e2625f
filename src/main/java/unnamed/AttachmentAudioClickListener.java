/*
 * Handles the audio choice in the attachment dialog. When the record-audio permission check
 * passes, it opens a RecordAudioDialog for the same fragment, context and attachment path.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import co.fendavio.ui.dialog.AttachmentDialog;
import co.fendavio.ui.dialog.RecordAudioDialog;
import co.fendavio.util.PermissionUtils;

import com.afollestad.materialdialogs.MaterialDialog;

public class AttachmentAudioClickListener implements View.OnClickListener {
  final AttachmentDialog attachmentDialog;
  final Fragment fragment;
  final Context context;
  final AttachmentDialog.AttachmentPath path;
  final MaterialDialog materialDialog;

  public AttachmentAudioClickListener(AttachmentDialog attachmentDialog, Fragment fragment, Context context, AttachmentDialog.AttachmentPath path, MaterialDialog materialDialog) {
    this.attachmentDialog = attachmentDialog;
    this.fragment = fragment;
    this.context = context;
    this.path = path;
    this.materialDialog = materialDialog;
  }

  @Override
  public void onClick(View v) {
    // checkThenRequestPermissions is given the permission list and 102. When it returns false, no
    // recorder opens on this click.
    if (PermissionUtils.checkThenRequestPermissions(fragment, context, new String[]{Manifest.permission.RECORD_AUDIO}, 102)) {
      new RecordAudioDialog(fragment, context, path);
    }
    // The menu dialog is dismissed whether or not the recorder opened.
    materialDialog.dismiss();
  }
}
