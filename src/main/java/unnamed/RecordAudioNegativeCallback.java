/*
 * Handles the record-audio dialog's negative button by dismissing the dialog it is handed.
 */
package unnamed;

import co.fendavio.ui.dialog.RecordAudioDialog;

import com.afollestad.materialdialogs.MaterialDialog;

public class RecordAudioNegativeCallback extends MaterialDialog.ButtonCallback {

    final RecordAudioDialog recordDialog;

    public RecordAudioNegativeCallback(RecordAudioDialog recordDialog) {
        super();
        this.recordDialog = recordDialog;
    }

    @Override
    public void onNegative(MaterialDialog dialog) {
        dialog.dismiss();
    }

}
