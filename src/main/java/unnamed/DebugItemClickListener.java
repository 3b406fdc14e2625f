/*
 * Changes the display state of one debugger log entry on click. It calls upVisState on that entry
 * and then notifyDataSetChanged, so the adapter rebinds its rows with the new state.
 */
package unnamed;

import android.view.View;

import co.fendavio.debugger.DebugItem;
import co.fendavio.ui.activity.DebuggerLogActivity;

public class DebugItemClickListener implements View.OnClickListener {
  final DebuggerLogActivity.DebugAdapter adapter;
  final DebugItem item;

  public DebugItemClickListener(DebuggerLogActivity.DebugAdapter adapter, DebugItem item) {
    this.adapter = adapter;
    this.item = item;
  }

  @Override
  public void onClick(View v) {
    item.upVisState();
    adapter.notifyDataSetChanged();
  }
}
