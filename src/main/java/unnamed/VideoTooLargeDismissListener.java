/*
 * Cleans up when the video dialog closes. Any running FFmpeg process is killed. An output file
 * that was never marked trimmed, as after a cancelled or failed compression, is deleted.
 */
package unnamed;

import android.content.DialogInterface;

import co.fendavio.ui.dialog.VideoTooLargeDialog;

public class VideoTooLargeDismissListener implements DialogInterface.OnDismissListener {

    final VideoTooLargeDialog videoDialog;

    public VideoTooLargeDismissListener(VideoTooLargeDialog videoDialog) {
        this.videoDialog = videoDialog;
    }


    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        if(videoDialog.ffmpeg != null) {
            videoDialog.ffmpeg.killRunningProcesses();
        }

        if(videoDialog.outputFile != null && !VideoTooLargeDialog.isTrimmed(videoDialog)) {
            // We failed to produce an output file. Delete the failed output file.
            videoDialog.outputFile.delete();
        }
    }
}
