/*
 * Implements press-and-hold recording. Pressing down sets up the record dialog's MediaRecorder to
 * write AMR narrowband audio from the microphone to the dialog's output file, then starts it.
 * Lifting or cancelling the touch stops it. The file size is capped below the MMS size limit, and
 * RecordAudioInfoListener stops the recording when that cap is hit. A failure while starting is
 * logged, closes the dialog and shows a toast.
 */
package unnamed;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import co.fendavio.R;
import co.fendavio.app.OstApplication;
import co.fendavio.ui.dialog.RecordAudioDialog;

public class RecordAudioTouchListener implements View.OnTouchListener {

    final RecordAudioDialog recordDialog;
    final Context context;
    final View recordButton;
    final View placeholderView;

    public RecordAudioTouchListener(RecordAudioDialog recordDialog, Context context, View recordButton, View placeholderView) {
        this.recordDialog = recordDialog;
        this.context = context;
        this.recordButton = recordButton;
        this.placeholderView = placeholderView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            try {
                // MediaRecorder needs the audio source before the output format, the encoder and
                // output file after the format, and prepare before start; a call out of order
                // throws and lands in the catch below.
                RecordAudioDialog.getRecorder(recordDialog).setAudioSource(MediaRecorder.AudioSource.MIC);
                RecordAudioDialog.getRecorder(recordDialog).setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                RecordAudioDialog.getRecorder(recordDialog).setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                RecordAudioDialog.getRecorder(recordDialog).setOutputFile(RecordAudioDialog.getOutputFile(recordDialog).getAbsolutePath());
                // Example: an MMS limit of 300 KB gives 300 × 1000 − 20000 = 280,000 bytes,
                // leaving 20,000 bytes of headroom below the limit.
                RecordAudioDialog.getRecorder(recordDialog).setMaxFileSize(OstApplication.getDatastore().getMmsSizeInKB(context) * 1000 - 20000); // Less than limit
                RecordAudioDialog.getRecorder(recordDialog).setOnInfoListener(new RecordAudioInfoListener(RecordAudioTouchListener.this));
                RecordAudioDialog.getRecorder(recordDialog).prepare();
                RecordAudioDialog.getRecorder(recordDialog).start();

                recordButton.setSelected(true);
                placeholderView.setVisibility(View.GONE);

                RecordAudioDialog.showIndicators(recordDialog, context);
            } catch (Exception e) {
                Log.e("REC", "failed to start", e);
                RecordAudioDialog.getDialog(recordDialog).dismiss();
                Toast.makeText(context, context.getString(R.string.audio_record_failed_to_start ), Toast.LENGTH_SHORT).show();
            }
        } else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // The max-size callback may already have stopped the recorder, so release stops it
            // only once. A cancel (the parent took the gesture) ends the hold as a release does.
            if(!RecordAudioDialog.isStopped(recordDialog)) {
                RecordAudioDialog.stopRecording(recordDialog);
            }
        } else {
            // Other actions, such as moves, return false so the touch is not treated as consumed.
            return false;
        }

        return true;
    }
}
