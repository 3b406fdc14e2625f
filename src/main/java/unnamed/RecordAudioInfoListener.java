/*
 * Watches the recorder set up by RecordAudioTouchListener. When the recorder reports that its
 * maximum file size was reached, it shows a toast and stops the recording, unless the dialog
 * already marks it stopped.
 */
package unnamed;

import android.media.MediaRecorder;
import android.widget.Toast;

import co.fendavio.R;
import co.fendavio.ui.dialog.RecordAudioDialog;

class RecordAudioInfoListener implements MediaRecorder.OnInfoListener {

    final RecordAudioTouchListener touchListener;

    RecordAudioInfoListener(RecordAudioTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public void onInfo(MediaRecorder mediaRecorder, int what, int extra) {
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
            Toast.makeText(touchListener.context, touchListener.context.getString(R.string.audio_record_max_mms_size_reached), Toast.LENGTH_SHORT).show();
            // The stopped check keeps this callback and a finger release from stopping the same
            // recording twice.
            if(!RecordAudioDialog.isStopped(touchListener.recordDialog)) {
                RecordAudioDialog.stopRecording(touchListener.recordDialog);
            }
        }
    }
}
