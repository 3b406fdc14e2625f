/*
 * Stops any running ffmpeg process and deletes the output file when the audio-too-large dialog is
 * dismissed, unless the conversion had finished.
 */
package unnamed;

import android.content.DialogInterface;

import co.fendavio.ui.dialog.AudioTooLargeDialog;

// Stops ffmpeg and removes an unfinished output file when the dialog is dismissed
public class AudioDialogDismissListener implements DialogInterface.OnDismissListener {
    final AudioTooLargeDialog audioDialog;

    public AudioDialogDismissListener(AudioTooLargeDialog audioDialog){
        this.audioDialog = audioDialog;
    }

    @Override
    public void onDismiss(DialogInterface d) {
        if (audioDialog.ffmpeg != null) {
            audioDialog.ffmpeg.killRunningProcesses();
        }
        // The finished flag, set in FfmpegExecuteHandler.onSuccess, keeps a completed file from
        // being deleted when the dialog is closed after success.
        if (audioDialog.outputFile != null && !AudioTooLargeDialog.isFinished(audioDialog)) {
            audioDialog.outputFile.delete();
        }
    }
}
