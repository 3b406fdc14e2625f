/*
 * Handles the skip-write-settings dialog's buttons. Negative only dismisses the dialog. Positive
 * stores the skip choice in the datastore and recreates the activity, so it starts again with that
 * choice in effect.
 */
package unnamed;

import android.app.Activity;

import co.fendavio.app.OstApplication;
import co.fendavio.ui.dialog.SkipWriteSettingsDialog;

import com.afollestad.materialdialogs.MaterialDialog;

public class SkipWriteSettingsCallback extends MaterialDialog.ButtonCallback {

    final SkipWriteSettingsDialog settingsDialog;
    final Activity activity;

    public SkipWriteSettingsCallback(SkipWriteSettingsDialog settingsDialog, Activity activity) {
        super();
        this.settingsDialog = settingsDialog;
        this.activity = activity;
    }

    @Override
    public void onNegative(MaterialDialog dialog) {
        dialog.dismiss();
    }

    @Override
    public void onPositive(MaterialDialog dialog) {
        OstApplication.getDatastore().setSkipWriteSettingsPermission();
        activity.recreate();
    }
}
