/*
 * Once the ffmpeg binary is ready, builds the compression command and starts it with
 * FfmpegExecuteHandler. It creates a timestamped .aac output file in short storage, resolves the
 * input path from the uri, applies the trim range when trimming is on, and passes on the dialog's
 * bitrate and size limit. A load failure, or a command already running, ends in the dialog's
 * onFailure.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import co.fendavio.R;
import co.fendavio.ui.dialog.AudioTooLargeDialog;
import co.fendavio.util.MediaUtils;

import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

// Runs the audio compression once the ffmpeg binary has loaded
public class FfmpegLoadHandler extends LoadBinaryResponseHandler {
    final AudioTooLargeDialog audioDialog;
    final Context context;
    final Uri uri;

    public FfmpegLoadHandler(AudioTooLargeDialog audioDialog, Context context, Uri uri){
        this.audioDialog = audioDialog;
        this.context = context;
        this.uri = uri;
    }

    @Override
    public void onStart() {}

    @Override
    public void onFailure() {
        Log.e("AudioTooLargeDialog", context.getResources().getString(R.string.content_too_large_error_download_ffmpeg_failed));
        audioDialog.onFailure(context.getResources().getString(R.string.content_too_large_error_download_ffmpeg_failed));
    }

    @Override
    public void onSuccess() {
        String AUDIO_PREFIX = "AUDIO_";
        // The name has one-second resolution, so two runs started in the same second get the same
        // file name.
        String name = AUDIO_PREFIX + (new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date())) + ".aac";
        // Kept on the dialog so the dismiss listener and the execute handler can delete the file
        // or return its uri.
        audioDialog.outputFile = new File(MediaUtils.getShortStorage(context) + name);

        int start = 0;
        // Without trimming, -t receives Integer.MAX_VALUE seconds, which leaves the length uncut.
        // With a trim from 10 to 40, the command gets -ss 10 -t 30.
        int end = Integer.MAX_VALUE;
        if (AudioTooLargeDialog.isTrimmed(audioDialog)) {
            start = audioDialog.trimWidget.getStartTimeInSeconds();
            end = audioDialog.trimWidget.getEndTimeInSeconds();
        }

        // Passed to FfmpegExecuteHandler as the divisor for progress.
        long size = audioDialog.sizeLimitKb;
        String path;
        try {
            // If resolving throws or yields null, the uri's own path is used instead.
            path = MediaUtils.getPathFromUri(context, uri);
        } catch (Exception e) {
            path = null;
        }
        if (path == null) {
            path = uri.getPath();
        }
        File file = new File(path);

        // -ss - Start, -t - Duration, -vn - No video, -acodec - Audio Codec, -strict - Specify how strictly to follow Standards
        // -ab - Audio Bitrate, -map_metadata -1 - drop all metadata
        String[] command = {"-ss", Integer.toString(start), "-i", file.getAbsolutePath(), "-t", Integer.toString(end - start), "-vn", "-acodec", "aac", "-strict", "-2", "-ab", Long.toString(audioDialog.bitrate), "-map_metadata", "-1", audioDialog.outputFile.getAbsolutePath()};
        try {
            // Returns at once; progress and the result arrive in FfmpegExecuteHandler.
            audioDialog.ffmpeg.execute(command, new FfmpegExecuteHandler(this, size));
        } catch (FFmpegCommandAlreadyRunningException e) {
            Log.e("AudioTooLargeDialog", context.getResources().getString(R.string.content_too_large_error_ffmpeg_in_use), e);
            // No run will write this file, so it is removed before the failure is reported.
            audioDialog.outputFile.delete();
            audioDialog.onFailure(context.getResources().getString(R.string.content_too_large_error_ffmpeg_in_use));
        }
    }

    @Override
    public void onFinish() {}
}
