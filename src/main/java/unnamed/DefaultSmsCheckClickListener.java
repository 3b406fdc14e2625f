/*
 * Reacts to the checkbox in the default-SMS dialog. A click that leaves it checked asks the system
 * to make this app the default SMS app. Any click closes the dialog.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.provider.Telephony;
import android.view.View;
import android.widget.CheckBox;

import com.afollestad.materialdialogs.MaterialDialog;

class DefaultSmsCheckClickListener implements View.OnClickListener {
  final DefaultSmsCheckTask owner;
  final CheckBox checkBox;
  final MaterialDialog dialog;

  DefaultSmsCheckClickListener(DefaultSmsCheckTask owner, CheckBox checkBox, MaterialDialog dialog) {
    this.owner = owner;
    this.checkBox = checkBox;
    this.dialog = dialog;
  }

  @TargetApi(Build.VERSION_CODES.KITKAT) @Override public void onClick(View v) {
    if (checkBox.isChecked()) {
      Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
      intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, "co.fendavio");
      owner.activity.startActivityForResult(intent, 5999);
    }

    // Clearing the dismiss listener first stops DefaultSmsDismissListener from reporting onFailure
    // for this dismissal, whether the box is checked or not.
    dialog.setOnDismissListener(null);

    dialog.dismiss();
  }
}
