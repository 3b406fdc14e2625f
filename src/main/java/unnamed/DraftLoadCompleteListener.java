/*
 * Restores a saved draft into the chat head once its loader delivers. The first row's body,
 * attachment type and attachment URI go to ChatHeadExpand.handleShare. Then the thread's draft
 * rows are deleted and the loader is released.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.Loader;

import co.fendavio.model.Conversation;
import co.fendavio.provider.draftmessage.DraftMessageSelection;
import co.fendavio.ui.ChatHeadExpand;

public final class DraftLoadCompleteListener implements Loader.OnLoadCompleteListener {
  final Context context;
  final Conversation conversation;

  public DraftLoadCompleteListener(Conversation conv, Context ctx) {
    conversation = conv;
    context = ctx;
  }

  @Override
  public void onLoadComplete(Loader loader, Object data) {
    handleDraftCursor(loader, (Cursor) data);
  }

  public void handleDraftCursor(Loader<Cursor> loader, Cursor cursor) {
    // A null or empty cursor, or one that cannot move to its first row, only releases the loader.
    // Nothing is shared or deleted.
    if (cursor == null || cursor.getCount() == 0 || !cursor.moveToFirst()) {
      ChatHeadExpand.releaseLoader(ChatHeadExpand.draftLoader, ChatHeadExpand.draftListener);
      return;
    }
    // Only the first row is read. Any further rows for the thread are deleted below without being
    // shown.
    String body = cursor.getString(cursor.getColumnIndex("message_body"));
    String attachmentType = cursor.getString(cursor.getColumnIndex("attachment_type"));
    String attachmentUri = cursor.getString(cursor.getColumnIndex("attachment_uri"));

    ChatHeadExpand.handleShare(body, attachmentType, attachmentUri);

    DraftMessageSelection draftMessageSelection = new DraftMessageSelection();
    draftMessageSelection.threadId(conversation.getThreadId());
    draftMessageSelection.delete(context.getContentResolver());
    ChatHeadExpand.releaseLoader(ChatHeadExpand.draftLoader, ChatHeadExpand.draftListener);
  }
}
