/*
 * Receives ffmpeg's callbacks for the compression started by FfmpegLoadHandler. Progress lines are
 * parsed for the output size, which becomes a percentage of the size limit shown in the title and
 * as the width of a bar. Failure deletes the output and reports an error. Success only sets the
 * finished flag; onFinish then hands the output uri to the dialog and closes it.
 */
package unnamed;

import android.net.Uri;
import android.util.Log;
import android.view.View;

import co.fendavio.R;
import co.fendavio.app.OstApplication;
import co.fendavio.ui.dialog.AudioTooLargeDialog;

import com.crashlytics.android.Crashlytics;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;

// Reports progress and result of the ffmpeg run
class FfmpegExecuteHandler extends ExecuteBinaryResponseHandler {
    final FfmpegLoadHandler loadHandler;
    /**
     * Size limit from the dialog's sizeLimitKb, compared with the parsed size number and used as
     * the divisor for progress.
     */
    final long maxSize;

    FfmpegExecuteHandler(FfmpegLoadHandler loadHandler, long maxSize) {
        this.loadHandler = loadHandler;
        this.maxSize = maxSize;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onProgress(String message) {
        // Splits on runs of whitespace, so "size=   512kB" yields the tokens "size=" and "512kB".
        String[] parts = message.split("\\s+");

        for (int i = 0; i < parts.length; i++) {
            if (parts[i].equals("size=") && i + 1 < parts.length) {
                try {
                    // The token after "size=" is the output size with a two-letter unit
                    String part = parts[i + 1].trim();
                    // Cuts the two unit letters before parsing, so "512kB" gives 512.
                    int size = Integer.parseInt(part.substring(0, parts[i + 1].length() - 2));
                    // Only a size larger than the last step and within the limit moves the bar, so
                    // it never shrinks and never passes full.
                    if (size > AudioTooLargeDialog.getStep(loadHandler.audioDialog) &&
                            size <= maxSize) {
                        AudioTooLargeDialog.setStep(loadHandler.audioDialog, size);

                        // For example, a limit of 1000 and a size of 512 give progress 0.512, a
                        // title of "51%" and a bar scaled to 51.2% width.
                        float progress = (float) AudioTooLargeDialog.getStep(loadHandler.audioDialog) / maxSize;
                        String percent = ((int) (100 * progress)) + "%";

                        loadHandler.audioDialog.titleView.setText(percent);
                        loadHandler.audioDialog.buttonContainer.setVisibility(View.VISIBLE);
                        // With the pivot at the left edge, scaling grows the bar from left to
                        // right.
                        loadHandler.audioDialog.buttonContainer.setPivotX(0);
                        loadHandler.audioDialog.buttonContainer.setScaleX(progress);
                    }
                } catch (Exception ignored) {
                }
                // Only the first "size=" token is used; a parse error is ignored, and that line
                // simply does not move the bar.
                break;
            }
        }
        Log.v("AudioTooLargeDialog", "Progress: " + message);
    }

    @Override
    public void onFailure(String message) {
        Crashlytics.log(Log.ERROR, "AudioTooLargeDialog", "Failed to compress video " + message);
        Log.e("AudioTooLargeDialog", loadHandler.context.getResources().getString(R.string.content_too_large_error_compress_audio_failed) + " " + message);
        loadHandler.audioDialog.outputFile.delete();
        loadHandler.audioDialog.onFailure(loadHandler.context.getResources().getString(R.string.content_too_large_error_compress_audio_failed));
    }

    @Override
    public void onSuccess(String message) {
        Log.v("AudioTooLargeDialog", "Success: " + (message.length() > 1000 ? message.substring(0, 1000) : message));
        // Only records success; onFinish acts only when this flag is set, so a failed run delivers
        // no uri there.
        AudioTooLargeDialog.setFinished(loadHandler.audioDialog, true);
    }

    @Override
    public void onFinish() {
        if (AudioTooLargeDialog.isFinished(loadHandler.audioDialog)) {
            loadHandler.audioDialog.onSuccess(Uri.fromFile(loadHandler.audioDialog.outputFile));

            OstApplication.sendEvent(loadHandler.context, R.string.analytics_category_audio, R.string.analytics_event_finish_compress_audio, R.string.analytics_action_success, 0);
            try {
                // An IllegalArgumentException from dismiss is swallowed, because the result has
                // already been delivered above.
                loadHandler.audioDialog.dialog.dismiss();
            } catch (IllegalArgumentException ignored) {
            }
        }
    }
}
