/*
 * Validates the MMSC, proxy and port typed into the APN settings dialog and saves them when they
 * pass. The neutral button reopens the APN chooser instead. Checks run in a fixed order and stop
 * at the first failure, which shakes the offending field and shows a toast.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.Toast;

import co.fendavio.R;
import co.fendavio.app.OstApplication;
import co.fendavio.ui.dialog.ApnSettingsDialog;

import com.afollestad.materialdialogs.MaterialDialog;

public class ApnSettingsButtonCallback extends MaterialDialog.ButtonCallback {
  final ApnSettingsDialog settingsDialog;
  final Context context;
  final EditText mmscField;
  final EditText proxyField;
  final EditText portField;

  public ApnSettingsButtonCallback(ApnSettingsDialog settingsDialog, Context context, EditText mmscField, EditText proxyField, EditText portField) {
    this.settingsDialog = settingsDialog;
    this.context = context;
    this.mmscField = mmscField;
    this.proxyField = proxyField;
    this.portField = portField;
  }

  @Override
  public void onPositive(MaterialDialog dialog) {
    String mmsc = mmscField.getText().toString();
    String proxy = proxyField.getText().toString();
    String port = portField.getText().toString();

    // An empty MMSC is rejected first, so the URL pattern check below never sees an empty string.
    if (TextUtils.isEmpty(mmsc)) {
      Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake);
      mmscField.startAnimation(shake);
      Toast.makeText(context, context.getResources().getString(R.string.message_empty_url), Toast.LENGTH_SHORT).show();
    } else if (!Patterns.WEB_URL.matcher(mmsc).matches()) {
      Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake);
      mmscField.startAnimation(shake);
      Toast.makeText(context, context.getResources().getString(R.string.message_invalid_apn), Toast.LENGTH_SHORT).show();
    } else if (!TextUtils.isEmpty(proxy) && !Patterns.WEB_URL.matcher(proxy).matches()) {
      Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake);
      proxyField.startAnimation(shake);
      Toast.makeText(context, context.getResources().getString(R.string.message_invalid_apn_proxy), Toast.LENGTH_SHORT).show();
    } else {
      OstApplication.getDatastore().setApnMmsc(mmsc);
      OstApplication.getDatastore().setApnProxy(proxy);
      OstApplication.getDatastore().setApnPort(port);
      // Records a settings event with a null label and a value of 0, after all three values are
      // saved.
      OstApplication.sendEvent(context.getString(R.string.category_settings), context.getString(R.string.settings_mms_setting), null, 0L);
      dialog.dismiss();
    }
  }

  @Override
  public void onNegative(MaterialDialog dialog) {
    dialog.dismiss();
  }

  @Override
  public void onNeutral(MaterialDialog dialog) {
    // The settings dialog is closed before chooser is called with true.
    dialog.dismiss();
    settingsDialog.chooser(context, true);
  }
}
