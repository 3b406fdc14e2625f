/*
 * Base for one message shown in a thread, holding its type, id, content items, address, date and
 * deletion state. Subclasses supply the SMS/MMS checks and details text. isSentFailed and
 * isCurfewed test the runtime subclass and return false for any other kind. markDeleted records
 * the height and text that DeletedMessageItem later copies.
 */
package co.fendavio.model;

import android.content.Context;
import android.net.Uri;

import co.fendavio.util.MediaUtils;

abstract public class MessageItem {

  final public String mType;
  final public long mMsgId;
  public ContentItems mItems = new ContentItems();
  public String mSubject;
  public Long mDate;
  public String mAddress;
  public boolean mUndownloaded;
  public int mBoxId;
  public int heightAtTimeOfDeletion;
  public String deletedText;
  public Boolean isDeleted = false;
  public boolean mIsAudioPlaying;

  protected MessageItem(String type, long msgId) {
    mType = type;
    mMsgId = msgId;
  }

  abstract public String getDisplayDetails();

  abstract public boolean isSms();

  abstract public boolean isMms();

  public boolean isSentFailed() {
    if (this instanceof SentMessageItem) {
      return ((SentMessageItem)this).isFailed();
    }
    return false;
  }

  public boolean isCurfewed() {
    if (this instanceof PendingMessageItem) {
      return ((PendingMessageItem)this).mIsCurfew;
    }
    return false;
  }

  public void markDeleted(int heightAtTimeOfDeletion, String deletedText) {
    this.heightAtTimeOfDeletion = heightAtTimeOfDeletion;
    isDeleted = true;
    this.deletedText = deletedText;
  }

  public Long getDate(){
    return mDate;
  }

  /**
   * Each item's attachment URI is replaced with the URI returned by MediaUtils.deepCopyUri for it.
   */
  public void deepCopyAndReplaceUris(Context context) {
    if (mItems != null) {
      for (int i = 0; i< mItems.size(); i++) {
        ContentItem item = mItems.get(i);
        Uri newUri = MediaUtils.deepCopyUri(context, Uri.parse(item.attachmentUri));
        mItems.get(i).attachmentUri = newUri.toString();
      }
    }
  }
}
