/*
 * Dialog for an audio attachment that is larger than the MMS size limit. The constructor estimates
 * a bitrate that fits the limit and decides whether the clip must also be trimmed, then shows a
 * review dialog with a trim widget. AudioCompressCallback and AudioDialogDismissListener get this
 * instance and work through its public view fields and settings. Subclasses supply onSuccess and
 * onFailure to receive the result. loadFfmpegBinary prepares FFmpeg and passes control to
 * FfmpegLoadHandler, or reports failure.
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

import unnamed.AudioCompressCallback;
import unnamed.AudioDialogDismissListener;
import unnamed.FfmpegLoadHandler;

public abstract class AudioTooLargeDialog {
    /**
     * The views are public so the callback classes can switch between message, progress, button
     * and trim states.
     */
    public TextView messageView;
    public View progressContainer;
    public View buttonContainer;
    public View trimContainer;
    public MaterialDialog dialog;
    public TextView titleView;
    public TrimWidget trimWidget;
    public View trimLabel;

    public FFmpeg ffmpeg;

    private boolean converting = false;
    private boolean finished = false;
    /**
     * The size limit in kilobytes. The checks below multiply it by 8000, treating 1 KB as 1000
     * bytes of 8 bits.
     */
    public int sizeLimitKb;
    private int step = 0;
    /**
     * The target bitrate in bits per second. It starts at 128000 and is lowered by the
     * constructor.
     */
    public long bitrate = 128000;
    public File outputFile = null;
    private boolean trimmed = false;
    /**
     * Set only when trimmed is true. It is the longest clip in seconds that fits at 48000.
     */
    private int maxDurationSec;

    // Static accessors for the listener classes.
    public static boolean isConverting(AudioTooLargeDialog d) {return d.converting;}
    public static void setConverting(AudioTooLargeDialog d, boolean b) {d.converting = b;}
    public static boolean isFinished(AudioTooLargeDialog d) {return d.finished;}
    public static void setFinished(AudioTooLargeDialog d, boolean b) {d.finished = b;}
    public static int getStep(AudioTooLargeDialog d) {return d.step;}
    public static void setStep(AudioTooLargeDialog d, int step) {d.step = step;}
    public static boolean isTrimmed(AudioTooLargeDialog d) {return d.trimmed;}
    public static void loadFfmpegBinary(AudioTooLargeDialog d, Context context, Uri uri) {d.loadFfmpegBinary(context, uri);}

    public abstract void onSuccess(Uri uri);
    public abstract void onFailure(String message);

    public void dismiss() {
        // MATERIAL DIALOG
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public AudioTooLargeDialog(Context context, Uri uri, int sizeLimKb) {
        this.sizeLimitKb = sizeLimKb;

        // The media length divided by 1000, plus one, so 50,500 gives 51.
        long duration = (MediaUtils.getMediaLength(context, uri) / 1000) + 1;
        // Each step tries a lower bitrate. With a 300 KB limit (2,400,000 bits) and a duration of
        // 51: 128000×51 = 6,528,000 and 64000×51 = 3,264,000 are too large, but 36000×51 =
        // 1,836,000 fits, so 36000 is used.
        if (bitrate * duration > sizeLimitKb * 8000) {
            bitrate = 64000;
            if (bitrate * duration > sizeLimitKb * 8000) {
                bitrate = 36000;
                // If even 36000 is too large, the bitrate becomes 48000 and trimming is needed.
                // With 300 KB: 2,400,000 × 0.92 = 2,208,000, divided by 48000 gives 46, minus 1
                // gives a maxDurationSec of 45.
                if (bitrate * duration > sizeLimitKb * 8000) {
                    bitrate = 48000;
                    trimmed = true;
                    maxDurationSec = ((int) ((long) (sizeLimitKb * 8000 * 0.92f) / bitrate)) - 1;
                }
            }
        }


        View contentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.view_audio_too_large_dialog, null);

        messageView = (TextView) contentView.findViewById(R.id.audio_compress_message);
        trimContainer = contentView.findViewById(R.id.trim_container);
        progressContainer = contentView.findViewById(R.id.progress_container);
        buttonContainer = contentView.findViewById(R.id.buttons_container);
        titleView = (TextView) contentView.findViewById(R.id.audio_compress_title);
        trimLabel = contentView.findViewById(R.id.trim_label);
        trimWidget = (TrimWidget) contentView.findViewById(R.id.trim_widget);

        // The trim controls appear only in the trimmed case. The widget is given the allowed
        // maximum and the full length.
        if (trimmed) {
            messageView.setText(context.getString(R.string.audio_too_large_message_trimmed));
            trimWidget.setVisibility(View.VISIBLE);
            trimLabel.setVisibility(View.VISIBLE);

            float length = MediaUtils.getMediaLength(context, uri) / 1000;
            trimWidget.setup(maxDurationSec, (int)length);
        }

        dialog = new MaterialDialog.Builder(context)
                .title(R.string.review_attachment)
                .backgroundColor(ViewUtils.getColor(context, R.color.base1))
                .titleColor(ViewUtils.getColor(context, R.color.neonVioletText))
                .positiveColor(ViewUtils.getColor(context, R.color.neonVioletText))
                .negativeColor(ViewUtils.getColor(context, R.color.base6))
                .customView(contentView, true)
                .negativeText(R.string.cancel)
                .positiveText(R.string.ok)
                .autoDismiss(false)
                .callback(new AudioCompressCallback(this, context, uri))
                .build();

        // The dismiss listener is attached before show, so it also covers a dismiss during or
        // right after showing.
        dialog.setOnDismissListener(new AudioDialogDismissListener(this));
        dialog.show();
    }

    /**
     * Gets the shared FFmpeg instance and loads its binary. FfmpegLoadHandler then gets control.
     * Devices without support are logged and reported through onFailure with the
     * not_supported_error text.
     */
    private void loadFfmpegBinary(Context context, Uri uri) {
        ffmpeg = FFmpeg.getInstance(context);
        try {
            ffmpeg.loadBinary(new FfmpegLoadHandler(this, context, uri));
        } catch (FFmpegNotSupportedException e) {
            Crashlytics.log(Log.ERROR, "AudioTooLargeDialog", "Video compression not supported: " + e);
            Log.e("AudioTooLargeDialog", context.getResources().getString(R.string.not_supported_error), e);
            onFailure(context.getResources().getString(R.string.not_supported_error));
        }
    }
}
