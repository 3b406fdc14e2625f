/*
 * Runs when the record dialog closes. If a recording was never stopped, its output file is deleted
 * so the unfinished recording is not left behind; the file of a stopped recording is kept.
 */
package unnamed;

import android.content.DialogInterface;

import co.fendavio.ui.dialog.RecordAudioDialog;

public class RecordAudioDismissListener implements DialogInterface.OnDismissListener {

    final RecordAudioDialog recordDialog;

    public RecordAudioDismissListener(RecordAudioDialog recordDialog) {
        this.recordDialog = recordDialog;
    }


    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        if(!RecordAudioDialog.isStopped(recordDialog) && RecordAudioDialog.getOutputFile(recordDialog) != null) {
            RecordAudioDialog.getOutputFile(recordDialog).delete();
        }
    }
}
