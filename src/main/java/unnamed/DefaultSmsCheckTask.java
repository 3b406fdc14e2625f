/*
 * Checks whether the app may handle SMS and reports the result through an optional callback. On
 * API levels below KitKat it reports success at once. Otherwise, if SMS is not enabled, it saves
 * the current default package. It then either shows an explanatory dialog or, when directOpen is
 * set, launches the system change-default screen straight away. Any exception thrown inside run
 * ends in onFailure.
 */
package unnamed;

import android.content.Intent;
import android.os.Build;
import android.provider.Telephony;
import android.widget.CheckBox;

import co.fendavio.R;
import co.fendavio.app.OstApplication;
import co.fendavio.ui.activity.BaseActivity;
import co.fendavio.util.TelephonyUtils;
import co.fendavio.util.ViewUtils;

import com.afollestad.materialdialogs.MaterialDialog;

public final class DefaultSmsCheckTask implements Runnable {
  final boolean directOpen;
  final BaseActivity.OnSmsDefaultCallback callback;
  final BaseActivity activity;

  public DefaultSmsCheckTask(BaseActivity.OnSmsDefaultCallback onSmsDefaultCallback,
      BaseActivity baseActivity, boolean directOpen) {
    callback = onSmsDefaultCallback;
    activity = baseActivity;
    this.directOpen = directOpen;
  }

  @Override public void run() {
    try {
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
        if (callback != null) {
          callback.onSuccess();
        }
      } else {
        if (TelephonyUtils.isSmsEnabled(activity)) {
          if (callback != null) {
            callback.onSuccess();
          }
        } else {
          // The current default is persisted before any prompt, so it is stored even if the user
          // later declines.
          String packageName = TelephonyUtils.getDefaultSmsPackage(activity);
          OstApplication.getDatastore().persistOriginalSmsPackage(packageName);
          if (!directOpen) {
            MaterialDialog defaultSmsDialog = new MaterialDialog.Builder(activity)
                .backgroundColor(ViewUtils.getColor(activity, R.color.theme_background))
                .title(R.string.set_default).titleColor(ViewUtils.getColor(activity, R.color.theme_primary_text))
                .negativeColor(ViewUtils.getColor(activity, R.color.theme_primary_text))
                .customView(R.layout.default_sms_dialog, true).negativeText(R.string.dismiss).build();
            // The dismiss listener turns a closed dialog into onFailure, and it is only installed
            // when a callback exists. The checkbox listener removes it before its own dismiss.
            if (callback != null) {
              defaultSmsDialog.setOnDismissListener(new DefaultSmsDismissListener(this));
            }
            CheckBox defaultSmsCheck = (CheckBox) defaultSmsDialog.getCustomView().findViewById(R.id.setDefaultCheckbox);
            defaultSmsCheck.setOnClickListener(new DefaultSmsCheckClickListener(this, defaultSmsCheck, defaultSmsDialog));
            defaultSmsDialog.show();
          } else {
            Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
            intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, "co.fendavio");
            activity.startActivityForResult(intent, 5999);
          }
        }

      }
    } catch (Exception e) {
      if (callback != null) {
        callback.onFailure();
      }
    }
  }
}
