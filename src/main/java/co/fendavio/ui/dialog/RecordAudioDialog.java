/*
 * Records a voice clip into a timestamped `.amr` file and hands its path back to a fragment. The
 * constructor does all setup only when RECORD_AUDIO is granted; otherwise it sets no fields and
 * shows nothing. Touch, cancel and dismiss listeners reach the private recorder, file, dialog and
 * stopped flag through the static accessors. `stopRecording` is the single place that publishes
 * the file path and reports the result to the fragment.
 */
package co.fendavio.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.media.MediaRecorder;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import co.fendavio.R;
import co.fendavio.app.OstApplication;
import co.fendavio.util.MediaUtils;
import co.fendavio.util.PermissionUtils;
import co.fendavio.util.ViewUtils;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.RecordAudioNegativeCallback;
import unnamed.RecordAudioTouchListener;
import unnamed.RecordAudioDismissListener;

public class RecordAudioDialog {
    private Fragment fragment;
    private MaterialDialog mDialog;
    /**
     * Becomes true as soon as `stopRecording` starts, whether or not the stop succeeds, and stays
     * true; it is read through `isStopped`.
     */
    private boolean mStopped = false;
    private MediaRecorder mRecorder = null;
    private File mOutputFile = null;
    private View mStatus = null;
    private View mLeftIndicator = null;
    private View mRightIndicator = null;
    /**
     * Shared holder that receives the recorded file's absolute path on success; it is supplied by
     * the caller.
     */
    private AttachmentDialog.AttachmentPath mAttachmentPath = null;

    // Static accessors for the listener classes.
    public static MediaRecorder getRecorder(RecordAudioDialog d) {return d.mRecorder;}
    public static File getOutputFile(RecordAudioDialog d) {return d.mOutputFile;}
    public static boolean isStopped(RecordAudioDialog d) {return d.mStopped;}
    public static MaterialDialog getDialog(RecordAudioDialog d) {return d.mDialog;}
    public static void stopRecording(RecordAudioDialog d) {d.stopRecording();}
    public static void showIndicators(RecordAudioDialog d, Context context) {d.showIndicators(context);}

    /**
     * Order matters here. It marks the dialog stopped, releases the recorder even if stop()
     * throws, and publishes the file path. Only then does it report AttachmentDialog.TAKE_AUDIO
     * with Activity.RESULT_OK to the fragment, and finally it dismisses. A failed stop publishes
     * and reports nothing.
     */
    private void stopRecording() {
        // The flag is set before `stop()`, so `isStopped` reports true even when the stop throws.
        this.mStopped = true;
        boolean recorded = true;
        try {
            // `MediaRecorder.stop()` throws a `RuntimeException` when no valid audio was captured,
            // which the catch below turns into a result that is never published.
            this.mRecorder.stop();
        } catch (RuntimeException e) {
            // a failed stop (e.g. nothing recorded yet) leaves no usable file; the recorder is
            // released either way
            recorded = false;
        } finally {
            if (this.mRecorder != null) {
                this.mRecorder.release();
            }
        }
        if (recorded) {
            this.mAttachmentPath.setPath(this.mOutputFile.getAbsolutePath());
            // The result carries a null Intent, so the path reaches the fragment only through the
            // `AttachmentPath` set on the line above.
            this.fragment.onActivityResult(AttachmentDialog.TAKE_AUDIO, Activity.RESULT_OK, null);
        }
        // Dismissing here also fires the `RecordAudioDismissListener` registered in the
        // constructor.
        this.mDialog.dismiss();
    }

    public RecordAudioDialog(Fragment fragment, Context context, AttachmentDialog.AttachmentPath path) {
        // If the permission is missing, the object stays inert: its fields remain null and the
        // static accessors would return those nulls.
        if (PermissionUtils.checkPermissions(context, new String[]{"android.permission.RECORD_AUDIO"})) {
            OstApplication.sendEvent(context, R.string.ga_action_create, R.string.ga_category_attachment, 0, 0L);
            this.fragment = fragment;
            this.mAttachmentPath = path;
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.record_audio, null);
            this.mRecorder = new MediaRecorder();
            // The name uses `yyyyMMdd_HHmmss` in the default locale and time zone, so two
            // recordings started in the same second get the same file name.
            String filename = "AUDIO_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".amr";
            // The storage path and the file name are joined by plain concatenation, with no
            // separator added.
            this.mOutputFile = new File(MediaUtils.getShortStorage(context) + filename);
            this.mDialog = new MaterialDialog.Builder(fragment.getActivity()).title(R.string.take_audio).backgroundColor(ViewUtils.getColor(context, R.color.secondary_background_dark)).titleColor(ViewUtils.getColor(fragment.getActivity(), R.color.text_dark)).negativeColor(ViewUtils.getColor(fragment.getActivity(), R.color.grey_accent)).customView(view, true).negativeText(R.string.cancel).callback(new RecordAudioNegativeCallback(this)).build();
            View messageView = view.findViewById(R.id.message);
            View record = view.findViewById(R.id.record_animate);
            this.mLeftIndicator = view.findViewById(R.id.left_indicator);
            this.mRightIndicator = view.findViewById(R.id.right_indicator);
            this.mStatus = view.findViewById(R.id.status);
            // The touch listener receives both the record button and the message view, so it can
            // change either one while recording.
            record.setOnTouchListener(new RecordAudioTouchListener(this, context, record, messageView));
            this.mDialog.setOnDismissListener(new RecordAudioDismissListener(this));
            this.mDialog.show();
        }
    }

    /**
     * Makes both indicators and the status view visible, then animates the two indicators in from
     * opposite sides; the status view appears without animation.
     */
    private void showIndicators(Context context) {
        this.mLeftIndicator.setVisibility(View.VISIBLE);
        this.mRightIndicator.setVisibility(View.VISIBLE);
        this.mStatus.setVisibility(View.VISIBLE);
        Animation inFromLeft = AnimationUtils.loadAnimation(context, R.anim.wiggle_in_left);
        Animation inFromRight = AnimationUtils.loadAnimation(context, R.anim.wiggle_in);
        this.mLeftIndicator.startAnimation(inFromLeft);
        this.mRightIndicator.startAnimation(inFromRight);
    }
}
