/*
 * Button callback for the conversation details dialog. Cancel only closes the dialog, and the
 * stored detailsDialog is not read.
 */
package unnamed;

import co.fendavio.ui.dialog.ConvoDetailsDialog;

import com.afollestad.materialdialogs.MaterialDialog;

public class ConvoDetailsCancelCallback extends MaterialDialog.ButtonCallback {
    final ConvoDetailsDialog detailsDialog;

    public ConvoDetailsCancelCallback(ConvoDetailsDialog detailsDialog) {
        this.detailsDialog = detailsDialog;
    }

    @Override
    public void onNegative(MaterialDialog dialog) {
        dialog.dismiss();
    }
}
