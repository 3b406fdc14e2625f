/*
 * Creates a new SkipWriteSettingsDialog for the share activity on every click. The instance is not
 * kept, so each click builds a fresh one.
 */
package unnamed;

import android.view.View;

import co.fendavio.ui.activity.ShareMessageActivity;
import co.fendavio.ui.dialog.SkipWriteSettingsDialog;

public class ShareMessageSkipSettingsListener implements View.OnClickListener {
  final ShareMessageActivity activity;

  public ShareMessageSkipSettingsListener(ShareMessageActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    new SkipWriteSettingsDialog(activity);
  }
}
