/*
 * On every click of the bound view, calls PermissionUtils.requestMajorPermissions for the main
 * activity. No state is kept here.
 */
package unnamed;

import android.view.View;

import co.fendavio.ui.activity.MainActivity;
import co.fendavio.util.PermissionUtils;

public class MainPermissionClickListener implements View.OnClickListener {
  final MainActivity activity;

  public MainPermissionClickListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    PermissionUtils.requestMajorPermissions(activity);
  }
}
