/*
 * On every click of the bound view, calls PermissionUtils.requestMajorPermissions for the fragment
 * host activity. The request itself is made there.
 */
package unnamed;

import android.view.View;

import co.fendavio.ui.activity.FragmentHostActivity;
import co.fendavio.util.PermissionUtils;

public class FragmentHostPermissionClickListener implements View.OnClickListener {
  final FragmentHostActivity activity;

  public FragmentHostPermissionClickListener(FragmentHostActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    PermissionUtils.requestMajorPermissions(activity);
  }
}
