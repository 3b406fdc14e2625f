/*
 * Maps the selected priority-spinner position to a minimum log priority on the debugger log
 * activity, then reapplies the filter right away.
 */
package unnamed;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import co.fendavio.ui.activity.DebuggerLogActivity;

public class DebuggerLogSpinnerListener implements AdapterView.OnItemSelectedListener {
  final DebuggerLogActivity activity;

  public DebuggerLogSpinnerListener(DebuggerLogActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    // Positions 1 to 5 map to Log.VERBOSE (2) through Log.ERROR (6). Position 0 sets 0, which is
    // below every platform level. Any other position leaves minPriority unchanged but still
    // refilters.
    switch (position) {
      case 0:
        activity.minPriority = 0;
        break;
      case 1:
        activity.minPriority = Log.VERBOSE;
        break;
      case 2:
        activity.minPriority = Log.DEBUG;
        break;
      case 3:
        activity.minPriority = Log.INFO;
        break;
      case 4:
        activity.minPriority = Log.WARN;
        break;
      case 5:
        activity.minPriority = Log.ERROR;
        break;
    }
    DebuggerLogActivity.applyFilterFor(activity);
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent) {

  }
}
