/*
 * Callback for the message details dialog: the negative button closes the dialog, and the positive
 * button keeps ButtonCallback's inherited handling.
 */
package unnamed;

import co.fendavio.ui.dialog.MessageDetailsDialog;

import com.afollestad.materialdialogs.MaterialDialog;

public class MessageDetailsCancelCallback extends MaterialDialog.ButtonCallback {
    final MessageDetailsDialog detailsDialog;

    public MessageDetailsCancelCallback(MessageDetailsDialog detailsDialog) {
        this.detailsDialog = detailsDialog;
    }

    /**
     * Dismisses the MaterialDialog passed in.
     */
    @Override
    public void onNegative(MaterialDialog dialog) {
        dialog.dismiss();
    }
}
