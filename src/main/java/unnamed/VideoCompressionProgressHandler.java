/*
 * Receives FFmpeg's output while a compression runs. Each progress line is scanned for a frame
 * count, which is compared with the expected total to update a percentage label and a bar that
 * grows from its left edge. On failure the partial output is deleted and the dialog told. Success
 * only sets the trimmed flag; onFinish acts only when that flag is set, handing the output URI to
 * the dialog, logging analytics and dismissing it.
 */
package unnamed;

import android.util.Log;
import android.view.View;

import co.fendavio.R;
import co.fendavio.app.OstApplication;
import co.fendavio.ui.dialog.VideoTooLargeDialog;
import co.fendavio.util.MediaUtils;

import com.crashlytics.android.Crashlytics;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;

class VideoCompressionProgressHandler extends ExecuteBinaryResponseHandler {

    final VideoCompressionHandler compressHandler;
    final long totalFrames;

    VideoCompressionProgressHandler(VideoCompressionHandler compressHandler, long totalFrames) {
        this.compressHandler = compressHandler;
        this.totalFrames = totalFrames;
    }

    @Override
    public void onStart() {
        // Not needed
    }

    @Override
    public void onProgress(String message) {
        String REGEX_WHITESPACE = "\\s+";
        String[] splits = message.split(REGEX_WHITESPACE);
        for(int i = 0; i < splits.length; i++) {
            // The count is the token after a standalone frame= token; for example, "frame=  120
            // fps=20" splits into frame=, 120, fps=20, giving 120.
            if(!splits[i].equals("frame=") || i + 1 >= splits.length) {
                continue;
            }

            try {
                int passes = Integer.parseInt(splits[i + 1]);
                // Only counts that grow and stay within totalFrames are shown, so the bar never
                // moves back or past full; with 600 expected frames, 120 gives 0.2, shown as 20%.
                if(passes > VideoTooLargeDialog.getPasses(compressHandler.videoDialog) && passes <= totalFrames) {
                    VideoTooLargeDialog.setPasses(compressHandler.videoDialog, passes);
                    float percent = (float) VideoTooLargeDialog.getPasses(compressHandler.videoDialog) / totalFrames;
                    String percentString = ((int) (percent * 100)) + "%";
                    compressHandler.videoDialog.trimLabel.setText(percentString);

                    // Update progress indicator
                    compressHandler.videoDialog.trimSectionView.setVisibility(View.VISIBLE);
                    // A pivot of 0 anchors the scale at the left edge, so the bar fills from left
                    // to right.
                    compressHandler.videoDialog.trimSectionView.setPivotX(0);
                    compressHandler.videoDialog.trimSectionView.setScaleX(percent);
                }
            } catch(Exception e) { /* ignore */ }

            // Only the first frame= token is read, and a value that is not a number is skipped
            // without error.
            break;
        }

        Log.v("VideoTooLargeDialog", "Progress: " + message);
    }

    @Override
    public void onFailure(String message) {
        Crashlytics.log(Log.ERROR, "VideoTooLargeDialog", "Failed to compress video " + message);
        Log.e("VideoTooLargeDialog", compressHandler.context.getResources().getString(R.string.content_too_large_error_compress_video_failed) + " " +
                message);
        compressHandler.videoDialog.outputFile.delete();
        compressHandler.videoDialog.onFailure(compressHandler.context.getResources().getString(R.string.content_too_large_error_compress_video_failed));
    }

    @Override
    public void onSuccess(String message) {
        // Output longer than 1000 characters is cut to its first 1000 before logging.
        Log.v("VideoTooLargeDialog", "Success: " + (message.length() > 1000 ? message.substring(0, 1000) : message));
        VideoTooLargeDialog.setTrimmed(compressHandler.videoDialog, true);
    }

    @Override
    public void onFinish() {
        if(VideoTooLargeDialog.isTrimmed(compressHandler.videoDialog)) {
            compressHandler.videoDialog.onSuccess(MediaUtils.getShortStorageUri(compressHandler.context, compressHandler.videoDialog.outputFile));
            OstApplication.sendEvent(compressHandler.context, R.string.analytics_category_video, R.string.analytics_event_finish_compress_video, R.string.analytics_action_success, 0);
            try {
                // An IllegalArgumentException from dismiss is ignored, so it cannot end the
                // success path.
                compressHandler.videoDialog.dialog.dismiss();
            } catch (IllegalArgumentException e) {/* ignore */}
        }
    }
}
