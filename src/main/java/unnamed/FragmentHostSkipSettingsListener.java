/*
 * Creates a new SkipWriteSettingsDialog for the fragment host activity on every click. The
 * instance is not kept, so each click builds a fresh one.
 */
package unnamed;

import android.view.View;

import co.fendavio.ui.activity.FragmentHostActivity;
import co.fendavio.ui.dialog.SkipWriteSettingsDialog;

public class FragmentHostSkipSettingsListener implements View.OnClickListener {
  final FragmentHostActivity activity;

  public FragmentHostSkipSettingsListener(FragmentHostActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    new SkipWriteSettingsDialog(activity);
  }
}
