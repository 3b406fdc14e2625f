/*
 * Creates a new SkipWriteSettingsDialog for the main activity on every click. The instance is not
 * kept.
 */
package unnamed;

import android.view.View;

import co.fendavio.ui.activity.MainActivity;
import co.fendavio.ui.dialog.SkipWriteSettingsDialog;

public class MainSkipSettingsListener implements View.OnClickListener {
  final MainActivity activity;

  public MainSkipSettingsListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    new SkipWriteSettingsDialog(activity);
  }
}
