/*
 * Gathers a saved draft from cursor rows. The constructor reads the thread id and timestamps from
 * the current row along with that row's text and attachment, and add appends only the content of
 * further rows. The snippet and display date format the draft for a conversation list, and the
 * date comes from the update timestamp.
 */
package co.fendavio.model;

import android.content.Context;
import android.database.Cursor;

import co.fendavio.R;
import co.fendavio.util.ViewUtils;

import java.util.Date;

public class DraftMessage {

  public ContentItems attachmentItems = new ContentItems();
  public long createdTimestamp;
  public long updatedTimestamp;
  public long threadId;

  /**
   * Reads only the row the cursor is on; moving between rows is left to the caller.
   */
  public DraftMessage(Cursor cursor) {
    threadId = cursor.getLong(cursor.getColumnIndex("thread_id"));
    String text = cursor.getString(cursor.getColumnIndex("message_body"));
    String uri = cursor.getString(cursor.getColumnIndex("attachment_uri"));
    String type = cursor.getString(cursor.getColumnIndex("attachment_type"));
    attachmentItems.add(text);
    attachmentItems.add(type, uri);
    createdTimestamp = cursor.getLong(cursor.getColumnIndex("create_timestamp"));
    updatedTimestamp = cursor.getLong(cursor.getColumnIndex("update_timestamp"));
  }

  /**
   * Timestamps and thread id stay as read from the first row.
   */
  public void add(Cursor cursor) {
    String text = cursor.getString(cursor.getColumnIndex("message_body"));
    String uri = cursor.getString(cursor.getColumnIndex("attachment_uri"));
    String type = cursor.getString(cursor.getColumnIndex("attachment_type"));
    attachmentItems.add(text);
    attachmentItems.add(type, uri);
  }

  synchronized public String getDisplayDate(Context context) {
    Date date = new Date();
    date.setTime(updatedTimestamp);
    return ViewUtils.getDisplayDate(date, context);
  }

  public String getSnippet(Context context) {
    // The draft label is appended after the content snippet.
    return attachmentItems.getSnippet(context) + " " + context.getString(R.string.status_listpreview_draft);
  }
}
