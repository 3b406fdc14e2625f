package co.fendavio.ui.dialog;

import android.app.Activity;

import co.fendavio.R;
import co.fendavio.util.ViewUtils;

import com.afollestad.materialdialogs.MaterialDialog;

import unnamed.SkipWriteSettingsCallback;

/**
 * Asks the user not to skip the write-settings grant. Skip is the positive button (it stores the
 * skip) and Grant the negative, and both go to a single callback holding the activity.
 */
public class SkipWriteSettingsDialog {
    public SkipWriteSettingsDialog(Activity activity) {
        new MaterialDialog.Builder(activity).title(R.string.dont_skip_title).backgroundColor(ViewUtils.getColor(activity, R.color.secondary_background_dark)).titleColor(ViewUtils.getColor(activity, R.color.text_dark)).negativeColor(ViewUtils.getColor(activity, R.color.text_dark)).positiveColor(ViewUtils.getColor(activity, R.color.text_dark)).contentColor(ViewUtils.getColor(activity, R.color.grey_accent)).content(R.string.dont_skip_content).negativeText(R.string.grant).positiveText(R.string.skip).callback(new SkipWriteSettingsCallback(this, activity)).build().show();
    }
}
