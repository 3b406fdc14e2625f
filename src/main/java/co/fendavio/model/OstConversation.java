/*
 * The single conversation entry for messages in the OstMessageColumns provider, built from the
 * cursor's first row. It has one fixed contact with the OST name and bundled icon, and the fixed
 * thread id -2. The snippet comes from the row text or, lacking text, an attachment label, and an
 * unread count is queried when that row is unread. Each constructed instance replaces the static
 * cache returned by getCached, until clearCache empties it.
 */
package co.fendavio.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import co.fendavio.R;
import co.fendavio.provider.ostmessage.OstMessageColumns;
import co.fendavio.util.ViewUtils;

import java.util.Date;

public class OstConversation extends BaseConversation {

  public static final int OST_CONVO_THREAD_ID = -2;
  private ContactList recipients;
  private long date;
  private String snippet;
  private Context mContext;
  private String ostConvoName;
  private ContentItems mItems;
  private int unreadCount = 0;
  private static OstConversation cache = null;

  public OstConversation(Context context, Cursor cursor) {
    mContext = context;
    ostConvoName = context.getString(R.string.name_ost);
    recipients = new ContactList();
    Contact ostContact = new Contact("5555555555", ostConvoName, "android.resource://co.fendavio/drawable/icon_user_ost");
    recipients.addContact(ostContact);
    // Date, text and read state are all taken from the first row only.
    cursor.moveToFirst();
    date = cursor.getLong(cursor.getColumnIndex("timestamp"));
    mItems = null;
    snippet = cursor.getString(cursor.getColumnIndex("text"));
    // With no text, the label is chosen by MIME prefix (image, video, audio, else document) and an
    // attachment item is built. With text, mItems stays null, so getItems returns null.
    if (snippet == null) {
      String mimetype = cursor.getString(cursor.getColumnIndex("content_mimetype"));
      if (mimetype.startsWith("image")) {
        snippet = context.getString(R.string.attachment_image);
      } else if (mimetype.startsWith("video")) {
        snippet = context.getString(R.string.attachment_video);
      } else if (mimetype.startsWith("audio")) {
        snippet = context.getString(R.string.attachment_audio);
      } else {
        snippet = context.getString(R.string.attachment_document);
      }
      mItems = new ContentItems();
      mItems.add(mimetype, cursor.getString(cursor.getColumnIndex("attachment_uri")));
    }
    int read = cursor.getInt(cursor.getColumnIndex("read"));
    // The count covers every provider row with read = 0, but is queried only when the first row is
    // unread; otherwise it stays 0. The query's cursor is closed here and the caller's is not.
    if (read == 0) {
      cursor = context.getContentResolver().query(OstMessageColumns.CONTENT_URI, new String[]{"read"}, "read= 0", null, null);
      unreadCount = cursor.getCount();
      cursor.close();
    }
    // Static, so it holds the latest instance and its context.
    cache = this;
  }

  public static OstConversation getCached() {
    return cache;
  }

  public static void clearCache() {
    cache = null;
  }

  @Override
  public ContentItems getItems() {
    return mItems;
  }

  @Override
  public Uri getUri() {
    return null;
  }

  @Override
  public int getHasUnreadMessageCount() {
    return unreadCount;
  }

  @Override
  public void markAsRead() {
    // Marks every unread row in the provider as read; unreadCount in this instance is left
    // unchanged.
    ContentValues values = new ContentValues();
    values.put("read", 1);
    mContext.getContentResolver().update(OstMessageColumns.CONTENT_URI, values, "read= 0", null);
  }

  @Override
  public ContactList getRecipients() {
    return recipients;
  }

  @Override
  public String getFullNamesTitle() {
    return ostConvoName;
  }

  @Override
  public long getDate() {
    return date;
  }

  @Override
  public String getDisplayDate(Context context) {
    Date date = new Date();
    date.setTime(this.date);
    return ViewUtils.getDisplayDate(date, context);
  }

  @Override
  public String getDisplayTitle() {
    return ostConvoName;
  }

  @Override
  public String getSnippet() {
    return snippet;
  }

  @Override
  public String getRecipientsAsString(String delimiter) {
    return null;
  }

  @Override
  public long getThreadId() {
    return OST_CONVO_THREAD_ID;
  }
}
