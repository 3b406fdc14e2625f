package unnamed;

import android.Manifest;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import co.fendavio.ui.dialog.AttachmentDialog;
import co.fendavio.util.PermissionUtils;

import com.afollestad.materialdialogs.MaterialDialog;

// Opens the file picker with request code SELECT_PHOTO once storage permission is granted
public class SelectPhotoClickListener implements View.OnClickListener {
    final AttachmentDialog attachmentDialog;
    final Fragment fragment;
    final Context context;
    final MaterialDialog materialDialog;

    public SelectPhotoClickListener(AttachmentDialog attachmentDialog, Fragment fragment,
                                    Context context, MaterialDialog materialDialog) {
        this.attachmentDialog = attachmentDialog;
        this.fragment = fragment;
        this.context = context;
        this.materialDialog = materialDialog;
    }

    @Override
    public void onClick(View view) {
        // Opens the picker only when this returns true. The same code SELECT_PHOTO is used for the
        // permission request and for the picker, so both results come back under SELECT_PHOTO.
        if (PermissionUtils.checkThenRequestPermissions(fragment, context,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                AttachmentDialog.SELECT_PHOTO)) {
            AttachmentDialog.openFile(context, fragment, AttachmentDialog.SELECT_PHOTO);
        }
        // Dismissed whether or not the picker opened.
        materialDialog.dismiss();
    }
}
