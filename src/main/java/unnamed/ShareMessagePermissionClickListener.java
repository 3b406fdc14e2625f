/*
 * On every click of the bound view, calls PermissionUtils.requestMajorPermissions for the share
 * activity. The request itself is made there.
 */
package unnamed;

import android.view.View;

import co.fendavio.ui.activity.ShareMessageActivity;
import co.fendavio.util.PermissionUtils;

public class ShareMessagePermissionClickListener implements View.OnClickListener {
  final ShareMessageActivity activity;

  public ShareMessagePermissionClickListener(ShareMessageActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    PermissionUtils.requestMajorPermissions(activity);
  }
}
