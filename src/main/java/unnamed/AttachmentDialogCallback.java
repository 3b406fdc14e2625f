package unnamed;

import android.view.View;

import co.fendavio.ui.dialog.AttachmentDialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * The attachment dialog does not close by itself: Cancel closes it, and More shows the further
 * option (the contact tile) and then goes away.
 */
public class AttachmentDialogCallback extends MaterialDialog.ButtonCallback {
    final AttachmentDialog attachmentDialog;
    final View contactTile;

    public AttachmentDialogCallback(AttachmentDialog attachmentDialog, View contactTile) {
        this.attachmentDialog = attachmentDialog;
        this.contactTile = contactTile;
    }

    @Override
    public void onNegative(MaterialDialog dialog) {
        dialog.dismiss();
    }

    @Override
    public void onNeutral(MaterialDialog dialog) {
        contactTile.setVisibility(View.VISIBLE);
        dialog.getActionButton(DialogAction.NEUTRAL).setVisibility(View.GONE);
    }
}
