/*
 * Button callback for the audio-too-large dialog. Cancel only closes the dialog. Confirm starts
 * compression once: it asks the dialog to load the ffmpeg binary for the given uri, then switches
 * the layout from the message and trim controls to the progress area.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import co.fendavio.R;
import co.fendavio.app.OstApplication;
import co.fendavio.ui.dialog.AudioTooLargeDialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

// Starts compressing the audio when the positive button is pressed
public class AudioCompressCallback extends MaterialDialog.ButtonCallback {
    final AudioTooLargeDialog audioDialog;
    final Context context;
    final Uri uri;

    public AudioCompressCallback(AudioTooLargeDialog audioDialog, Context context, Uri uri){
        this.audioDialog = audioDialog;
        this.context = context;
        this.uri = uri;
    }

    @Override
    public void onNegative(MaterialDialog dialog) {
        dialog.dismiss();
    }

    @Override
    public void onPositive(MaterialDialog dialog) {
        // The converting flag stops a second tap from starting another run while one is in
        // progress.
        if (!AudioTooLargeDialog.isConverting(audioDialog)) {
            AudioTooLargeDialog.setConverting(audioDialog, true);
            // Clears the positive button's label for the duration of the conversion.
            dialog.setActionButton(DialogAction.POSITIVE, "");
            AudioTooLargeDialog.loadFfmpegBinary(audioDialog, context, uri);

            OstApplication.sendEvent(context, R.string.analytics_category_audio, R.string.analytics_event_start_compress_audio, R.string.analytics_action_success, 0);
            // These visibility changes run right after the load call returns, not when loading
            // ends. The trim widget and its label are hidden while their container is shown, along
            // with the progress container.
            audioDialog.messageView.setVisibility(View.GONE);
            audioDialog.trimWidget.setVisibility(View.GONE);
            audioDialog.trimLabel.setVisibility(View.GONE);
            audioDialog.trimContainer.setVisibility(View.VISIBLE);
            audioDialog.progressContainer.setVisibility(View.VISIBLE);
        }
    }
}
