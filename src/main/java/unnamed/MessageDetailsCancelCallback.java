package unnamed;

import co.fendavio.ui.dialog.MessageDetailsDialog;

import com.afollestad.materialdialogs.MaterialDialog;

public class MessageDetailsCancelCallback extends MaterialDialog.ButtonCallback {
    final MessageDetailsDialog dialog;

    public MessageDetailsCancelCallback(MessageDetailsDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * The parameter shadows the dialog field, so this dismisses the MaterialDialog passed in.
     */
    @Override
    public void onNegative(MaterialDialog dialog) {
        dialog.dismiss();
    }
}
