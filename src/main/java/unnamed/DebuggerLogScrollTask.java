/*
 * When run, selects the last row of the debugger log list at adapter count minus one; an empty
 * adapter gives -1.
 */
package unnamed;

import co.fendavio.ui.activity.DebuggerLogActivity;

public class DebuggerLogScrollTask implements Runnable {
  final DebuggerLogActivity activity;

  public DebuggerLogScrollTask(DebuggerLogActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    activity.listView.setSelection(activity.adapter.getCount() - 1);
  }
}
