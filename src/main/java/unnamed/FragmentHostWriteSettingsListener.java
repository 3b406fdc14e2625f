/*
 * On every click of the bound view, calls PermissionUtils.requestWriteSettingsPermission for the
 * fragment host activity. No state is kept between clicks.
 */
package unnamed;

import android.view.View;

import co.fendavio.ui.activity.FragmentHostActivity;
import co.fendavio.util.PermissionUtils;

public class FragmentHostWriteSettingsListener implements View.OnClickListener {
  final FragmentHostActivity activity;

  public FragmentHostWriteSettingsListener(FragmentHostActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    PermissionUtils.requestWriteSettingsPermission(activity);
  }
}
