/*
 * On every click of the bound view, calls PermissionUtils.requestWriteSettingsPermission for the
 * share activity. No state is kept between clicks.
 */
package unnamed;

import android.view.View;

import co.fendavio.ui.activity.ShareMessageActivity;
import co.fendavio.util.PermissionUtils;

public class ShareMessageWriteSettingsListener implements View.OnClickListener {
  final ShareMessageActivity activity;

  public ShareMessageWriteSettingsListener(ShareMessageActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    PermissionUtils.requestWriteSettingsPermission(activity);
  }
}
