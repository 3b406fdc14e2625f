/*
 * Feeds a loaded cursor of pending messages into the chat head's message list and refreshes its
 * adapter, but only while ChatHeadExpand.threadLoading is set.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.Loader;

import co.fendavio.ui.ChatHeadExpand;

public final class PendingMessagesLoadListener implements Loader.OnLoadCompleteListener {
  final Context context;

  public PendingMessagesLoadListener(Context context) {
    this.context = context;
  }

  @Override public void onLoadComplete(Loader loader, Object data) {
    refreshPendingItems(loader, (Cursor) data);
  }

  public void refreshPendingItems(Loader<Cursor> loader, Cursor data) {
    if (ChatHeadExpand.threadLoading) {
      ChatHeadExpand.messageList.setPendingMessageItems(context, data);
      ChatHeadExpand.messageAdapter.notifyDataSetChanged();
    }
    // The flag is cleared on every delivery. Only the first load after it is set updates the list.
    ChatHeadExpand.threadLoading = false;
  }
}
