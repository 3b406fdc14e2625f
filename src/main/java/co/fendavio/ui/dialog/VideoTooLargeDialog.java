/*
 * Offers to shrink a video so that it fits a target size. The constructor picks audio and video
 * bitrates, and when even the lower bitrates cannot fit, it switches to trim mode, where a
 * `TrimWidget` limits the clip to `maxDurationSec` seconds. The positive-button callback drives
 * the work (autoDismiss is off), and `compress` loads the FFmpeg binary with a
 * `VideoCompressionHandler`. Outcomes go to the subclass through `onSuccess` or `onFailure`.
 * Listener classes share the `compressing`, `trimmed` and `passes` state through the static
 * accessors, and they share views and bitrates through the public fields.
 */
package co.fendavio.ui.dialog;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import co.fendavio.R;
import co.fendavio.util.MediaUtils;
import co.fendavio.util.ViewUtils;
import co.fendavio.widget.TrimWidget;

import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.File;

import unnamed.VideoTooLargePositiveCallback;
import unnamed.VideoTooLargeDismissListener;
import unnamed.VideoCompressionHandler;

public abstract class VideoTooLargeDialog {
    public MaterialDialog dialog;
    public FFmpeg ffmpeg;
    public View trimContainer;
    public View trimEndView;
    public View trimSectionView;
    public View trimStartView;
    public TrimWidget trimWidget;
    public TextView messageText = null;
    /**
     * Set only through `setCompressing`; nothing in this class reads it.
     */
    private boolean compressing = false;
    private boolean trimmed = false;
    private boolean useTrim = false;
    /**
     * Remains 0 unless the constructor falls back to trim mode.
     */
    private int maxDurationSec = 0;
    /**
     * Used as size × 8000 to get bits, so it counts kilobytes of 1000 bytes each.
     */
    int targetSize = 0;
    public long videoBitrate = 0;
    public TextView trimLabel = null;
    private int passes = 0;
    /**
     * Audio bitrate in bits per second: 64000 by default, lowered to 48000 when the first video
     * bitrate comes out under 160000.
     */
    public long audioBitrate = 64000;
    public File outputFile = null;

    // Static accessors for the listener classes.
    public static boolean isCompressing(VideoTooLargeDialog d) {return d.compressing;}
    public static void setCompressing(VideoTooLargeDialog d, boolean b) {d.compressing = b;}
    public static boolean isTrimEnabled(VideoTooLargeDialog d) {return d.useTrim;}
    public static boolean isTrimmed(VideoTooLargeDialog d) {return d.trimmed;}
    public static void setTrimmed(VideoTooLargeDialog d, boolean b) {d.trimmed = b;}
    public static int getPasses(VideoTooLargeDialog d) {return d.passes;}
    public static void setPasses(VideoTooLargeDialog d, int passes) {d.passes = passes;}
    public static void compress(VideoTooLargeDialog d, Context context, Uri videoUri) {d.compress(context, videoUri);}

    public abstract void onFailure(String str);

    public abstract void onSuccess(Uri uri);

    public void dismiss() {
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
    }

    public VideoTooLargeDialog(Context context, Uri videoUri, int targetSize) {
        this.targetSize = targetSize;
        // Bitrate thresholds are tried in order. If video falls under 160000 with 64 kbit/s audio,
        // audio drops to 48000 and video is recomputed. If it is still under 120000, video is
        // fixed at 140000 and the clip must be trimmed to maxDurationSec seconds.
        this.videoBitrate = computeVideoBitrate(context, videoUri, this.audioBitrate);
        if (this.videoBitrate < 160000) {
            this.audioBitrate = 48000L;
            this.videoBitrate = computeVideoBitrate(context, videoUri, this.audioBitrate);
            // Example: with a target of 300 and 31 s of duration, video comes out at 12748 and
            // then at 27948, so trim mode takes over with video at 140000.
            if (this.videoBitrate < 120000) {
                this.useTrim = true;
                this.videoBitrate = 140000L;
                this.maxDurationSec = computeMaxDurationSec(context, videoUri, this.audioBitrate, this.videoBitrate);
            }
        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_video_too_large, null);
        this.messageText = (TextView) view.findViewById(R.id.video_too_large_message);
        this.trimStartView = view.findViewById(R.id.start_bar);
        this.trimEndView = view.findViewById(R.id.end_bar);
        this.trimSectionView = view.findViewById(R.id.white_section);
        this.trimLabel = (TextView) view.findViewById(R.id.timestamp);
        this.trimContainer = view.findViewById(R.id.trim_section);
        this.trimWidget = (TrimWidget) view.findViewById(R.id.trim_controls);
        if (this.useTrim) {
            this.messageText.setText(context.getString(R.string.video_too_large_trim));
            this.trimWidget.setVisibility(View.VISIBLE);
            this.trimContainer.setVisibility(View.VISIBLE);
            // The widget gets the allowed seconds and the whole clip length, with the media length
            // divided by 1000 and truncated to an int.
            this.trimWidget.setup(this.maxDurationSec, (int) (MediaUtils.getMediaLength(context, videoUri) / 1000));
        }
        // With `autoDismiss(false)`, tapping either button leaves the dialog open, so the callback
        // decides when to dismiss it.
        this.dialog = new MaterialDialog.Builder(context).title(R.string.video_too_large_title).backgroundColor(ViewUtils.getColor(context, R.color.secondary_background_dark)).titleColor(ViewUtils.getColor(context, R.color.text_dark)).positiveColor(ViewUtils.getColor(context, R.color.text_dark)).negativeColor(ViewUtils.getColor(context, R.color.grey_accent)).customView(view, true).negativeText(R.string.cancel).positiveText(R.string.grant).autoDismiss(false).callback(new VideoTooLargePositiveCallback(this, context, videoUri)).build();
        this.dialog.setOnDismissListener(new VideoTooLargeDismissListener(this));
        this.dialog.show();
    }

    private void compress(Context context, Uri videoUri) {
        this.ffmpeg = FFmpeg.getInstance(context);
        try {
            // `loadBinary` reports its progress to the handler; only the unsupported-device case
            // is reported here, by calling `onFailure` at once.
            this.ffmpeg.loadBinary(new VideoCompressionHandler(this, context, videoUri));
        } catch (FFmpegNotSupportedException e) {
            Crashlytics.log(Log.ERROR, "VideoTooLargeDialog", "Video compression not supported: " + e);
            Log.e("VideoTooLargeDialog", context.getResources().getString(R.string.ffmpeg_not_supported), e);
            onFailure(context.getResources().getString(R.string.ffmpeg_not_supported));
        }
    }

    // Bitrate left for the video once the audio track is paid for, with 5% headroom
    private long computeVideoBitrate(Context context, Uri videoUri, long audioBitrate) {
        // Media length divided by 1000 and truncated, plus one, so any length under 1000 still
        // gives a divisor of 1; a length of 30999 gives 31.
        long duration = MediaUtils.getMediaLength(context, videoUri) / 1000L + 1L;
        // Example: a target of 300 gives 2400000 bits; with 64000 audio over 31 s, (2400000 −
        // 1984000) × 0.95 / 31 = 12748. A result can go negative when audio alone exceeds the
        // target.
        return (long) ((this.targetSize * 8000 - audioBitrate * duration) * 0.95f / duration);
    }

    // Longest clip (in seconds) that fits the target size at the given bitrates
    private int computeMaxDurationSec(Context context, Uri videoUri, long audioBitrate, long videoBitrate) {
        // Example: 300 × 8000 × 0.95 = 2280000, divided by 48000 + 140000 gives 12, so the result
        // is 11 s. A target under 188000/7600, about 24.7, makes the division 0 and the result −1.
        return (int) ((long) (this.targetSize * 8000 * 0.95f) / (audioBitrate + videoBitrate)) - 1;
    }
}
