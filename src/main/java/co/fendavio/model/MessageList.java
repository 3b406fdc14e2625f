/*
 * The displayed message list of a conversation, rebuilt by sort from four backing lists: sent
 * items, pending items, and deleted placeholders of each. setSentMessageItems and
 * setPendingMessageItems refresh the backing lists from cursors. A sent refresh also drops pending
 * items that match new sent messages and records their ids in pendingRemoved, so the next pending
 * refresh skips those rows. Deleted items become DeletedMessageItem placeholders at their former
 * display index and stay until their animation reports done. Every method locks on the list
 * itself.
 */
package co.fendavio.model;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import co.fendavio.services.AudioService;
import co.fendavio.util.TelephonyUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageList extends ArrayList<MessageItem> {

  private static final String TAG = "OST_MessageList";
  private ArrayList<SentMessageItem> sentItems = new ArrayList<>();
  private ArrayList<DeletedMessageItem> deletedSentItems = new ArrayList<>();
  private ArrayList<PendingMessageItem> pendingItems = new ArrayList<>();
  private ArrayList<DeletedMessageItem> deletedPendingItems = new ArrayList<>();
  private List<Long> pendingRemoved = new ArrayList<>();
  private boolean flagExpandFromDownload = false;

  public void setPendingMessageItems(Context context, Cursor cursor) {
    synchronized(this) {
      // When nothing was pending or animating before, rows already marked sent are skipped
      // whatever their age.
      boolean dbStartedIdle = pendingItems.isEmpty() && deletedPendingItems.isEmpty();
      clearDeletedItems();
      for (PendingMessageItem item : pendingItems) {
        if (item.isDeleted) {
          // indexOf searches the displayed list, so the index must be taken before pendingItems is
          // cleared and sort rebuilds it.
          deletedPendingItems.add(new DeletedMessageItem(item, indexOf(item)));
        }
      }
      pendingItems.clear();
      cursor.moveToPosition(-1);
      long currentTime = new Date().getTime();
      PendingMessageItem item = null;
      while (cursor.moveToNext()) {
        try {
          item = new PendingMessageItem(context, cursor);
          // A row is kept unless it was sent more than 4 s before now, or a sent message already
          // replaced it, or the list started idle and the row is sent. For example, a row sent 3 s
          // ago is kept while other items are pending.
          if (item.mIsSent && item.mSendDate < currentTime - 4000 || pendingRemoved != null && pendingRemoved.contains(item.mMsgId) || dbStartedIdle && item.mIsSent) {
            // skip items already sent or already replaced by a sent message
          } else {
            pendingItems.add(item);
          }
        } catch (Exception e) {
          Log.e(TAG, "setPendingMessageItems error creating MessageItem from cursor", e);
        }
      }
      sort();
      // Ids in pendingRemoved suppress rows for one refresh only.
      pendingRemoved = new ArrayList<>();
    }
  }

  /**
   * Walks backward so removing an entry does not shift entries not yet visited. Finished
   * placeholders are removed both from the display and from their own list.
   */
  private int clearDeletedItems() {
    synchronized(this) {
      int numCleared = 0;
      for (int i = deletedPendingItems.size() - 1; i >= 0; i--) {
        if (deletedPendingItems.get(i).isDoneAnimation) {
          remove(deletedPendingItems.get(i));
          deletedPendingItems.remove(i);
          numCleared++;
        }
      }
      for (int i = deletedSentItems.size() - 1; i >= 0; i--) {
        if (deletedSentItems.get(i).isDoneAnimation) {
          remove(deletedSentItems.get(i));
          deletedSentItems.remove(i);
          numCleared++;
        }
      }
      return numCleared;
    }
  }

  public void clearDeletedSentItems() {
    synchronized(this) {
      clearDeletedItems();
      for (int i = sentItems.size() - 1; i >= 0; i--) {
        if (sentItems.get(i).isDeleted) {
          // The placeholder records the item's current display index, taken before sort rebuilds
          // the list.
          deletedSentItems.add(new DeletedMessageItem(sentItems.get(i), indexOf(sentItems.get(i))));
          sentItems.remove(i);
        }
      }
      sort();
    }
  }

  /**
   * Drops every sent item from position to the end, leaving placeholders for deleted ones. If any
   * dropped item was not downloaded, the flag is set and is consumed by the next received MMS that
   * gets added. sort is not called here.
   */
  private void removeSentMessageItems(int position) {
    synchronized(this) {
      clearDeletedItems();
      for (int i = sentItems.size() - 1; i >= position; i--) {
        if (sentItems.get(i).isDeleted) {
          deletedSentItems.add(new DeletedMessageItem(sentItems.get(i), indexOf(sentItems.get(i))));
        }
        if (sentItems.get(i).isNotDownloaded()) {
          flagExpandFromDownload = true;
        }
        sentItems.remove(i);
      }
    }
  }

  public boolean areAnyItemsLocked() {
    synchronized(this) {
      for (int i = 0; i < sentItems.size(); i++) {
        if (sentItems.get(i).isLocked()) {
          return true;
        }
      }
      return false;
    }
  }

  public void setSentMessageItems(Context context, Cursor cursor, ContactList groupContact, boolean isOst) {
    synchronized(this) {
      if (cursor == null) {
        return;
      } else if (sentItems.size() > cursor.getCount()) {
        removeSentMessageItems(Math.max(0, cursor.getCount()));
      }
      // going to be recreating
      cursor.moveToPosition(-1);
      boolean removed = false;
      while (true) {
        try {
          if (!cursor.moveToNext()) break;
        } catch (IllegalStateException e) {
          // a cursor that can't move on (e.g. closed) ends the refresh
          break;
        }
        Long itemId = null;
        try {
          if (!isOst) {
            // Non-OST cursors carry the id in column 1; OST cursors use the _id column.
            itemId = cursor.getLong(1);
          } else {
            itemId = cursor.getLong(cursor.getColumnIndex("_id"));
          }
        } catch (IllegalStateException e) {
          continue;
        }

        // Fast path: while ids match position by position, an existing item is kept and only
        // re-read if not yet sent. The first mismatch trims sentItems from that position, and
        // every later row is built anew. For example, ids [5,6,7] against cursor [5,6,8]: rows 0
        // and 1 match, and row 2 drops 7 and appends 8.
        if (!isOst && !removed && sentItems.size() > cursor.getPosition() && itemId == sentItems.get(cursor.getPosition()).mMsgId) {
          if (!sentItems.get(cursor.getPosition()).isSent()) {
            sentItems.remove(cursor.getPosition());
            try {
              sentItems.add(cursor.getPosition(), new SentMessageItem(context, cursor));
            } catch (Exception e) {
              Log.e(TAG, "setSentMessageItems error creating MessageItem from cursor", e);
            }
          }
        } else { // everything changed
          if (!removed) {
            removeSentMessageItems(Math.max(0, cursor.getPosition()));
            removed = true;
          }
          try {
            SentMessageItem item;
            if (!isOst) {
              item = new SentMessageItem(context, cursor);
              // A group list is attached only when there is more than one contact.
              if (groupContact != null && groupContact.size() > 1) {
                item.groupList = groupContact;
              }
            } else {
              item = new SentMessageItem(context, "ost", cursor);
            }
            // check here if any pending should be removed - it's a duplicate being added
            boolean shouldNotAdd = false;
            PendingMessageItem pending;
            for (int i = 0; i < pendingItems.size(); i++) {
              pending = pendingItems.get(i);
              if (pending.mIsCurfew) {
                Log.d(TAG, "not removing - curfewed");
              } else {
                Log.d(TAG, "is pending to remove");
                // A pending item is compared only if it was due no later than 1 s from now and the
                // new item is dated no more than 30 s before it. For example, pending at 100000
                // and item at 75000 gives 75000 >= 70000, so it is compared.
                if (pending.mSendDate < new Date().getTime() + 1000L && item.getDate() >= pending.mSendDate - 30000L) {
                  // so it is worth it to check, may be a duplicate
                  // use mms from content resolver if possible
                  if (item.isMms()) {
                    item.forceMmsLoad(context);
                    if (item.mItems.size() == 0) {
                      // An MMS that loads no content is not added.
                      shouldNotAdd = true;
                    }
                  }

                  // Playback of the pending audio moves to the matching sent copy's audio, or
                  // stops if there is none.
                  if (pending.mItems.hasPlayingAudio() && ContentItems.guessCompare(pending.mItems, item.mItems)) {
                    String uri = item.mItems.getSingleAudioUriOrNull();
                    if (!TextUtils.isEmpty(uri)) {
                      AudioService.updateUri(Uri.parse(uri));
                    } else {
                      AudioService.stop();
                    }
                  }
                  if (ContentItems.guessCompare(pending.mItems, item.mItems)) {
                    // The break removes at most one pending item per new sent message; its id
                    // makes the next pending refresh skip that row.
                    pendingRemoved.add(pending.mMsgId);
                    pendingItems.remove(i);
                    break;
                  } else {
                    Log.d(TAG, "not removing");
                  }
                } else {
                  Log.d(TAG, "not removing");
                }
              }
            }

            if (item.mMmsStatus != 129) {
              if (item.isReceivedMms() && flagExpandFromDownload) {
                flagExpandFromDownload = false;
                item.flagExpandFromDownload();
              }
              if (!shouldNotAdd) {
                // it isn't a duplicate
                // check whether it stitches to the previous item
                if (sentItems.size() - 1 >= 0) {
                  SentMessageItem lastItem = sentItems.get(sentItems.size() - 1);
                  // Stitching candidates share a box, the last item has not failed, and the new
                  // item is within 5 minutes. For example, last at 1000000 and new at 1250000
                  // gives 1300000 > 1250000. Matching addresses then draw the two as one group.
                  if (lastItem.mBoxId == item.mBoxId && !lastItem.isFailed() && lastItem.mDate + 300000L > item.mDate) { // dates are close, we need to check addr now
                    if (lastItem.isMms()) {
                      // make sure all details are loaded before checking address
                      lastItem.forceMmsLoad(context);
                    }
                    if (!lastItem.isMms() || !lastItem.mUndownloaded) { // they are not empty
                      if (item.isMms()) {
                        item.forceMmsLoad(context);
                      }
                      // also make sure all details are loaded before checking addresses
                      if (TelephonyUtils.compareAddresses(lastItem.mAddress, item.mAddress)) {
                        lastItem.unroundBottom(true);
                        item.unroundTop(true);
                      }
                    }
                  }
                }
                sentItems.add(item);
              }
            }
          } catch (Exception e) {
            Log.e(TAG, "setSentMessageItems error creating MessageItem from cursor", e);
          }
        }
      }
    }
  }

  /**
   * Order: downloaded sent items, then undownloaded ones, then pending, then placeholders at their
   * saved index clamped to 0..size. Pending placeholders go in first, so later insertions can
   * shift them; for example, index 5 in a 3-item list is inserted at 3.
   */
  public void sort() {
    synchronized(this) {
      clear();
      ArrayList<SentMessageItem> indefinitelyPendingItems = new ArrayList<SentMessageItem>();
      for (SentMessageItem item : sentItems) {
        // items not yet downloaded go after the rest
        if (item.isNotDownloaded()) {
          indefinitelyPendingItems.add(item);
        } else {
          add(item);
        }
      }

      addAll(indefinitelyPendingItems);
      addAll(pendingItems);
      for (DeletedMessageItem deletedItem : deletedPendingItems) {
        int positionInArray = deletedItem.mIndexInArray;
        if (positionInArray > this.size()) {
          positionInArray = this.size();
        }
        if (positionInArray < 0) {
          positionInArray = 0;
        }
        add(Math.min(positionInArray, this.size()), deletedItem);
      }
      for (DeletedMessageItem deletedItem : deletedSentItems) {
        int positionInArray = deletedItem.mIndexInArray;
        if (positionInArray > this.size()) {
          positionInArray = this.size();
        }
        if (positionInArray < 0) {
          positionInArray = 0;
        }
        add(Math.min(positionInArray, this.size()), deletedItem);
      }
    }
  }

  public boolean hasCurfewedMessages() {
    synchronized(this) {
      for (PendingMessageItem pendingItem : pendingItems) {
        if (pendingItem.mIsCurfew) {
          return true;
        }
      }
      return false;
    }
  }
}
