/*
 * Handles the video-too-large dialog's buttons: negative dismisses the dialog, positive starts
 * compression once. Starting sets the compressing flag, blanks the positive button's label and
 * calls VideoTooLargeDialog.compress. It also logs an analytics event and swaps the message and
 * trim controls for the trim start and end views.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import co.fendavio.R;
import co.fendavio.app.OstApplication;
import co.fendavio.ui.dialog.VideoTooLargeDialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public class VideoTooLargePositiveCallback extends MaterialDialog.ButtonCallback {

    final VideoTooLargeDialog videoDialog;
    final Context context;
    final Uri videoUri;

    public VideoTooLargePositiveCallback(VideoTooLargeDialog videoDialog, Context context, Uri videoUri) {
        super();
        this.videoDialog = videoDialog;
        this.context = context;
        this.videoUri = videoUri;
    }

    @Override
    public void onNegative(MaterialDialog dialog) {
        dialog.dismiss();
    }

    @Override
    public void onPositive(MaterialDialog dialog) {
        // The compressing flag makes later presses do nothing, so a second FFmpeg run is not
        // started for the same dialog.
        if(!VideoTooLargeDialog.isCompressing(videoDialog)) {
            // Attempt compression
            VideoTooLargeDialog.setCompressing(videoDialog, true);
            // An empty label leaves the positive button with no visible text.
            dialog.setActionButton(DialogAction.POSITIVE, "");
            VideoTooLargeDialog.compress(videoDialog, context, videoUri);
            OstApplication.sendEvent(context, R.string.analytics_category_video, R.string.analytics_event_start_compress_video, R.string.analytics_action_success, 0);

            // Update UI
            videoDialog.messageText.setVisibility(View.GONE);
            videoDialog.trimWidget.setVisibility(View.GONE);
            videoDialog.trimContainer.setVisibility(View.GONE);
            videoDialog.trimStartView.setVisibility(View.VISIBLE);
            videoDialog.trimEndView.setVisibility(View.VISIBLE);
        }
    }
}
