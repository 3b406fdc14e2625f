/*
 * On each click, reapplies the debugger log activity's filter through the static applyFilterFor,
 * using whatever filter settings the activity currently holds.
 */
package unnamed;

import android.view.View;

import co.fendavio.ui.activity.DebuggerLogActivity;

public class DebuggerLogClickListener implements View.OnClickListener {
  final DebuggerLogActivity activity;

  public DebuggerLogClickListener(DebuggerLogActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    DebuggerLogActivity.applyFilterFor(activity);
  }
}
