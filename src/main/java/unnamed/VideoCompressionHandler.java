/*
 * Runs when the FFmpeg binary load ends. On failure it reports an error to the
 * VideoTooLargeDialog; on success it builds and runs a compression command. The command writes a
 * timestamped MP4 to short storage, scales the longer side down to 240 pixels, trims to the
 * dialog's range when trimming is on, and fixes bitrate and frame rate. Progress and completion go
 * to VideoCompressionProgressHandler, which is given the expected frame count.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import co.fendavio.R;
import co.fendavio.ui.dialog.VideoTooLargeDialog;
import co.fendavio.util.MediaUtils;

import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VideoCompressionHandler extends LoadBinaryResponseHandler {

    final VideoTooLargeDialog videoDialog;
    final Context context;
    final Uri videoUri;

    public VideoCompressionHandler(VideoTooLargeDialog videoDialog, Context context, Uri videoUri) {
        this.videoDialog = videoDialog;
        this.context = context;
        this.videoUri = videoUri;
    }

    @Override
    public void onStart() {
        // Not needed
    }

    @Override
    public void onFailure() {
        Log.e("VideoTooLargeDialog", context.getResources().getString(R.string.content_too_large_error_download_ffmpeg_failed));
        videoDialog.onFailure(context.getResources().getString(R.string.content_too_large_error_download_ffmpeg_failed));
    }

    @Override
    public void onSuccess() {
        // Setup output file
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
        // The pattern gives names made of VID_, an eight-digit date, an underscore and six time
        // digits, so runs a second apart get different files.
        String fileName = "VID_" + formatter.format(new Date()) + ".mp4";
        // The file name is appended to the getShortStorage string with no separator added.
        videoDialog.outputFile = new File(MediaUtils.getShortStorage(context) + fileName);

        // Compute new size
        final int TARGET_SIDE = 240;
        String scale;
        int[] dimensions = MediaUtils.getVideoWidthAndHeight(context, videoUri);
        float width = dimensions[0];
        float height = dimensions[1];
        // The longer side is set to 240 and the other to -1, which FFmpeg's scale filter fills in
        // to keep the aspect ratio; for example, 1080 × 1920 gives -1:240 and 1920 × 1080 gives
        // 240:-1.
        if(height > width) {
            String newWidth = "-1";
            String newHeight = ""+TARGET_SIDE;
            // A longer side between 10 and 240 pixels keeps its own size, so a small video is not
            // scaled up; for example, height 200 gives -1:200, and the width branch works the same
            // way.
            if(height > 10 && height < TARGET_SIDE) {
                newHeight = ""+(int) height;
            }
            scale = newWidth + ":" +newHeight;
        } else {
            String newWidth = ""+TARGET_SIDE;
            String newHeight = "-1";
            if(width > 10 && width < TARGET_SIDE) {
                newWidth = ""+(int) width;
            }
            scale = newWidth + ":"+newHeight;
        }

        // Without trimming the whole video is used: start 0, and Integer.MAX_VALUE seconds as the
        // -t duration.
        int startTimeSecond = 0;
        int endTimeSecond = Integer.MAX_VALUE;
        if(VideoTooLargeDialog.isTrimEnabled(videoDialog)) {
            startTimeSecond = videoDialog.trimWidget.getStartTimeInSeconds();
            endTimeSecond = videoDialog.trimWidget.getEndTimeInSeconds();
        }

        long durationInMillis = MediaUtils.getMediaLength(context, videoUri);
        if(VideoTooLargeDialog.isTrimEnabled(videoDialog)) {
            // With trimming the expected duration is the trimmed span; for example, 10 s to 40 s
            // gives 30,000 ms.
            durationInMillis = (endTimeSecond - startTimeSecond) * 1000;
        }
        final long framesPerSecond = 20L;
        long millisPerFrame = 1000 / framesPerSecond;
        // At 20 fps one frame lasts 50 ms, so a 30,000 ms clip expects 600 frames; the progress
        // handler divides FFmpeg's frame count by this.
        long totalFrames = durationInMillis / millisPerFrame;

        // Compute command
        /*
        -ss 10
          Seek position for trimming
        -i <inputFile>
          Input file path
        -t <duration>
          Output duration after trimming
        -vcodec mpeg4
          Use MPEG-4 for video
        -vb <videoBitrate>
          Use preferred video bitrate
        -maxrate <videoBitrate>
          Max allowed bitrate
        -minrate <videoBitrate>
          Min allowed bitrate
        -bufsize <videoBitrate>
          Buffer File 1x size
        -vf scale=720:-1
          Scale video dimensions
        -r 20
          20 frames per second
        -acodec aac
          Use aac for audio
        -strict -2
          Allow limited aac audio support
        -ab <audioBitrate>
          Use preferred audio bitrate
         <outputFile>
          Output file path
         */
        String filePath;
        // The path from MediaUtils is preferred; when it is null or the lookup throws, the URI's
        // own path is used instead.
        try {
            filePath = MediaUtils.getPathFromUri(context, videoUri);
            if(filePath == null) {
                filePath = videoUri.getPath();
            }
        } catch (Exception e) {
            filePath = videoUri.getPath();
        }

        File inputFile = new File(filePath);

        // With -ss before -i, FFmpeg seeks in the input before decoding. The same videoBitrate
        // sets the target, minimum, maximum and buffer size, which holds the rate constant.
        String[] command = new String[] {
            "-ss",
            Integer.toString(startTimeSecond),
            "-i",
            inputFile.getAbsolutePath(),
            "-t",
            Integer.toString(endTimeSecond - startTimeSecond),
            "-vcodec",
            "mpeg4",
            "-vb",
            Long.toString(videoDialog.videoBitrate),
            "-maxrate",
            Long.toString(videoDialog.videoBitrate),
            "-minrate",
            Long.toString(videoDialog.videoBitrate),
            "-bufsize",
            Long.toString(videoDialog.videoBitrate),
            "-vf",
            "scale=" + scale,
            "-r",
            Long.toString(framesPerSecond),
            "-acodec",
            "aac",
            "-strict",
            "-2",
            "-ab",
            Long.toString(videoDialog.audioBitrate),
            videoDialog.outputFile.getAbsolutePath()
        };

        // Compress

        try {
            // If FFmpeg is already running a command, the output file set above is deleted and the
            // dialog is told of the failure.
            videoDialog.ffmpeg.execute(command, new VideoCompressionProgressHandler(VideoCompressionHandler.this, totalFrames));
        } catch (FFmpegCommandAlreadyRunningException e) {
            Log.e("VideoTooLargeDialog", context.getResources().getString(R.string.content_too_large_error_ffmpeg_in_use), e);
            videoDialog.outputFile.delete();
            videoDialog.onFailure(context.getResources().getString(R.string.content_too_large_error_ffmpeg_in_use));
        }
    }

    @Override
    public void onFinish() {
        // Not needed
    }
}
