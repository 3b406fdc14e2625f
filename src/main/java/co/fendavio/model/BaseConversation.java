package co.fendavio.model;

import android.content.Context;
import android.net.Uri;

/**
 * What the lists, the detail screen, the senders and the notifications need from a conversation:
 * a thread of the phone's SMS/MMS store (Conversation) or the app's own OST thread
 * (OstConversation).
 */
public abstract class BaseConversation {

  /**
   * Items of the latest message, used for the list's image preview; may be null.
   */
  public abstract ContentItems getItems();

  /**
   * The messages of this thread, to be queried with MessageListQuery.PROJECTION; may be null.
   */
  public abstract Uri getUri();

  public abstract int getHasUnreadMessageCount();

  public abstract void markAsRead();

  public abstract ContactList getRecipients();

  public abstract String getFullNamesTitle();

  public abstract long getDate();

  public abstract String getDisplayDate(Context context);

  public abstract String getDisplayTitle();

  public abstract String getSnippet();

  public abstract String getRecipientsAsString(String delimiter);

  public abstract long getThreadId();
}
