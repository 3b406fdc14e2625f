/*
 * On every click of the bound view, calls PermissionUtils.requestWriteSettingsPermission for the
 * main activity. No state is kept.
 */
package unnamed;

import android.view.View;

import co.fendavio.ui.activity.MainActivity;
import co.fendavio.util.PermissionUtils;

public class MainWriteSettingsListener implements View.OnClickListener {
  final MainActivity activity;

  public MainWriteSettingsListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    PermissionUtils.requestWriteSettingsPermission(activity);
  }
}
