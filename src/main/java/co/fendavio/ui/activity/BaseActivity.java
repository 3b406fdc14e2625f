/*
 * Common base for the app's activities: it tints the status bar, remembers the last resumed
 * instance in the static current, sends analytics screen views and events, and handles two
 * activity results. showMakeDefaultSmsDialog stores the caller's callback on a target activity and
 * posts a DefaultSmsCheckTask to the main looper. When that flow returns with DEFAULT_SMS_RESULT,
 * onActivityResult answers the callback by checking again whether SMS is enabled. The ringtone
 * flow needs setConvoRingTone before the picker returns, because the picked URI is applied to the
 * static convoRingTone.
 */
package co.fendavio.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Window;
import android.view.WindowManager;

import co.fendavio.R;
import co.fendavio.app.OstApplication;
import co.fendavio.model.Conversation;
import co.fendavio.util.TelephonyUtils;
import co.fendavio.util.ViewUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import unnamed.DefaultSmsCheckTask;

public class BaseActivity extends AppCompatActivity {

    /**
     * Static, so the conversation chosen before the ringtone picker starts is still held when any
     * BaseActivity's onActivityResult handles RING_TONE_SETTER_RESULT.
     */
    private static Conversation convoRingTone;

    /**
     * Request code matched in onActivityResult to finish the default-SMS flow.
     */
    protected static final int DEFAULT_SMS_RESULT = 5999;
    public static final int RING_TONE_SETTER_RESULT = 5998;
    public static boolean showChatHead = false;
    /**
     * Set in every onResume; the static showMakeDefaultSmsDialog falls back to it when the given
     * context is not a BaseActivity.
     */
    public static BaseActivity current = null;

    /**
     * Per-instance, so the activity that receives the result answers the callback; each
     * showMakeDefaultSmsDialog call on this activity replaces it.
     */
    private BaseActivity.OnSmsDefaultCallback smsDefaultCallback;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists from Lollipop on, and it only takes effect with the
        // system-bar-background flag set and the translucent status flag cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ViewUtils.getColor(this, R.color.primary_dark));
        }
    }

    @Override public void onResume() {
        current = this;
        super.onResume();
    }

    public void setConvoRingTone(Conversation convo) {
        convoRingTone = convo;
    }

    /**
     * Does nothing here; subclasses that have a title view override it.
     */
    public void setToolbarTitle(java.lang.CharSequence title) { }

    public Toolbar getActionBarToolbar() {
        return (Toolbar) findViewById(R.id.toolbar);
    }

    public void screenHit(int screenRes) {
        Tracker tracker = OstApplication.getTracker(BaseActivity.this);
        // When OstApplication returns no tracker, no hit is sent.
        if (tracker != null) {
            tracker.setScreenName(getString(screenRes));
            tracker.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    public void sendEvent(int categoryRes, int actionRes, int labelRes, long dimension) {
        String label = null;
        // A labelRes of 0 means no label and passes null; onActivityResult relies on this when it
        // calls sendEvent with 0, 0.
        if (labelRes != 0) {
            label = getString(labelRes);
        }
        OstApplication.sendEvent(getString(categoryRes), getString(actionRes), label, dimension);
    }

    public void showMakeDefaultSmsDialog(BaseActivity.OnSmsDefaultCallback smsDefaultCallback, boolean force) {
        showMakeDefaultSmsDialog(this, smsDefaultCallback, force);
    }

    public static void showMakeDefaultSmsDialog(Context context, BaseActivity.OnSmsDefaultCallback onSmsDefaultCallback, boolean force) {

        // The target is the context when it is a BaseActivity, otherwise the last resumed
        // activity; if both are missing, the callback fails at once and no task is posted.
        BaseActivity baseActivity = (BaseActivity) (context instanceof BaseActivity ? context : current);
        if (baseActivity != null) {
            baseActivity.smsDefaultCallback = onSmsDefaultCallback;
        }

        if (baseActivity == null && onSmsDefaultCallback != null) {
            onSmsDefaultCallback.onFailure();
        }

        if (baseActivity != null) {
            // The check runs later on the main thread, so the callback is never answered from
            // inside this call when a target exists.
            new Handler(Looper.getMainLooper()).post(new DefaultSmsCheckTask(onSmsDefaultCallback, baseActivity, force));
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Success is judged by reading the SMS-enabled state again, not by resultCode, so a
        // cancelled request still succeeds if SMS was already enabled.
        if (requestCode == DEFAULT_SMS_RESULT && smsDefaultCallback != null) {
            if (TelephonyUtils.isSmsEnabled(BaseActivity.this)) {
                smsDefaultCallback.onSuccess();
            } else {
                smsDefaultCallback.onFailure();
            }
        }

        // The analytics event is sent whenever SMS is enabled on return, whether or not a callback
        // was registered.
        if (requestCode == DEFAULT_SMS_RESULT && TelephonyUtils.isSmsEnabled(BaseActivity.this)) {
            sendEvent(R.string.analytics_settings_category, R.string.analytics_action_default_sms_set, 0, 0);
        }

        // Needs RESULT_OK and a conversation from setConvoRingTone; a null picked URI leaves the
        // ringtone as it was.
        if (requestCode == RING_TONE_SETTER_RESULT && resultCode == Activity.RESULT_OK && convoRingTone != null) {
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            if (uri != null) {
                convoRingTone.setRingTone(BaseActivity.this, uri);
            }
        }
    }

    public void showMessageDialog(String title, String message) {
        new MaterialDialog.Builder(this)
                .backgroundColor(ViewUtils.getColor(this, R.color.active_item))
                .title(title)
                .titleColor(ViewUtils.getColor(this, R.color.text_primary)).content(message)
                .positiveText(R.string.okay)
                .positiveColor(ViewUtils.getColor(this, R.color.text_primary))
                .build()
                .show();
    }

    /**
     * Answered either with onFailure directly from showMakeDefaultSmsDialog when no activity is
     * found, or from onActivityResult after the default-SMS request.
     */
    public interface OnSmsDefaultCallback {
            public void onSuccess();
            public void onFailure();
        }
}
