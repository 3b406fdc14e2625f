/*
 * An outgoing message still waiting to send, read from cursor rows. Consecutive rows sharing a
 * nonzero stitch id are merged into one message's content. The constructor leaves the cursor on
 * the last row it used, so the caller's next moveToNext reaches the next message. The snippet adds
 * a curfewed or sending label, and the display date uses the send timestamp.
 */
package co.fendavio.model;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import co.fendavio.R;
import co.fendavio.util.ViewUtils;

import java.util.Date;

public class PendingMessage {

  public long mThreadId;
  public boolean mIsCurfewed;
  public long mSendDate;
  public ContentItems items = new ContentItems();
  public Long mStitchId;

  public PendingMessage(Cursor cursor) {
    mThreadId = cursor.getLong(cursor.getColumnIndex("thread_id"));
    mSendDate = cursor.getLong(cursor.getColumnIndex("send_timestamp"));
    mIsCurfewed = cursor.getInt(cursor.getColumnIndex("is_curfew")) != 0;
    mStitchId = cursor.getLong(cursor.getColumnIndex("stitch_id"));
    String attachmentType = cursor.getString(cursor.getColumnIndex("message_attachment_type"));
    String attachmentUri = cursor.getString(cursor.getColumnIndex("message_attachment_uri"));

    // An attachment is added only when both type and URI are non-empty; the body is added for
    // every row.
    if (!TextUtils.isEmpty(attachmentType) && !TextUtils.isEmpty(attachmentUri)) {
      items.add(attachmentType, attachmentUri);
    }
    items.add(cursor.getString(cursor.getColumnIndex("message_body")));

    // stitch ids of 0 are nonexistent; gather the following rows sharing this stitch id
    if (mStitchId != null && mStitchId != 0) {
      // For stitch rows [7,7,3] starting at row 0, row 1 is merged, and row 2 is stepped back
      // from, leaving the cursor on row 1.
      while (cursor.moveToNext()) {
        Long tempStitchId = cursor.getLong(cursor.getColumnIndex("stitch_id"));
        if (tempStitchId != null && tempStitchId.equals(mStitchId)) {
          attachmentType = cursor.getString(cursor.getColumnIndex("message_attachment_type"));
          attachmentUri = cursor.getString(cursor.getColumnIndex("message_attachment_uri"));
          if (!TextUtils.isEmpty(attachmentType) && !TextUtils.isEmpty(attachmentUri)) {
            items.add(attachmentType, attachmentUri);
          }
          items.add(cursor.getString(cursor.getColumnIndex("message_body")));
        } else {
          // step back so the row belonging to another stitch is read next
          cursor.moveToPrevious();
          return;
        }
      }
    }
  }

  public String getSnippet(Context context) {
    String snippet = items.getSnippet(context);
    if (mIsCurfewed) {
      // Curfewed messages get the curfewed label instead of the sending one.
      snippet += " " + context.getString(R.string.status_listpreview_curfewed);
    } else {
      snippet += " " + context.getString(R.string.status_listpreview_sending);
    }
    return snippet;
  }

  synchronized public String getDisplayDate(Context context) {
    Date date = new Date();
    date.setTime(mSendDate);
    return ViewUtils.getDisplayDate(date, context);
  }
}
