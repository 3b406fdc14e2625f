/*
 * Turns one cursor row into a message item of one of three kinds, chosen by the type string:
 * "sms", "mms" or "ost". An sms row is read by fixed column positions. An mms row reads its header
 * columns and asks the detail loader for its address and content, which arrive later. An "ost" row
 * is read by column name, and a sent one absorbs the following rows with the same stitch id.
 * Status checks derive from the box id and date, and getDisplayDetails turns them into a label or
 * a relative time. The asynchronous callback and forceLoadFinished both store the loaded mms
 * detail, mark the pending future done and notify the listener set through
 * setOnMmsDetailLoadedCallback.
 */
package co.fendavio.model;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import co.fendavio.R;
import co.fendavio.app.OstApplication;
import co.fendavio.interfaces.ItemLoadedCallback;
import co.fendavio.interfaces.ItemLoadedFuture;
import co.fendavio.util.MmsDetailLoaderManager;
import co.fendavio.util.MmsDetailLoaderManager.MmsDetailLoaded;
import co.fendavio.util.TelephonyUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SentMessageItem extends MessageItem {
    private static final String TAG = "OST_SentMessageItem";
    /**
     * Grace period in milliseconds before a queued message is reported as queued rather than
     * sending.
     */
    private static final int TIME_BEFORE_MESSAGE_IS_QUEUED = 3000;
    /**
     * One day is 86,400,000 ms, which still fits in an int.
     */
    private static final int ONE_DAY = 1000 * 60 * 60 * 24;
    private static final int TWO_DAYS = ONE_DAY * 2;
    private static final int THREE_DAYS = ONE_DAY * 3;
    private static final int ONE_MINUTE = 1000 * 60;

    int mMessageType;
    ContactList groupList;
    boolean mLocked;
    public String mContact;
    public String mTimestamp;
    int mMmsStatus;
    final Context mContext;
    /**
     * Set once either load path has stored the mms detail.
     */
    boolean mMmsIsLoaded = false;
    boolean mExpandFromDownload = false;
    private boolean isBeingRemoved = false;
    boolean unroundTop = false;
    boolean unroundBottom = false;
    Cursor mCursor;

    /**
     * Only mms items get a future. The load paths mark it done under its own lock when details
     * arrive.
     */
    ItemLoadedFuture mItemLoadedFuture;

    /**
     * A fetch is requested only while no content items are held, so an item that already has
     * content is left as it is.
     */
    public void forceMmsLoad(Context context) {
        if (mItems.size() == 0) {
            MmsDetailLoaderManager mmsDetailLoaderManager = OstApplication.getOstApp().getMmsDetailLoaderManager();
            mmsDetailLoaderManager.getMmsDetailImmediately(context, mMsgId,
                    this);
        }
    }

    public boolean getMmsIsLoaded() {
        return mMmsIsLoaded;
    }

    MmsDetailLoadedCallback mMmsDetailLoadedCallback;

    public SentMessageItem(Context context, String type, Cursor cursor) throws Exception {
        // "ost" rows take their id from the named "_id" column, and the other kinds take it from
        // column 1 of a mixed query.
        super(type, type.equals("ost") ? cursor.getLong(cursor.getColumnIndex("_id"))
                : cursor.getLong(1));

        mContext = context;
        mCursor = cursor;

        if("sms".equals(type)) {
            // Sms positions: 7 box, 3 address, 4 body, 5 date, 9 locked flag.
            mBoxId = cursor.getInt(7);
            mAddress = cursor.getString(3);
            mItems.add(cursor.getString(4)); //body
            mDate = cursor.getLong(5);
            mLocked = cursor.getInt(9) != 0;
        } else if ("mms".equals(type)) {
            mBoxId = cursor.getInt(16);
            mMessageType = cursor.getInt(15);
            mLocked = cursor.getInt(20) == 0 ? false : true;
            mSubject = cursor.getString(11);
            mTimestamp = "";
            mMmsStatus = cursor.getInt(21);
            // The value is scaled by 1000 to milliseconds so it compares with the millisecond
            // dates the other kinds read: 1000 becomes 1,000,000.
            mDate = cursor.getLong(13) * 1000;

            MmsDetailLoaderManager mmsDetailLoaderManager = OstApplication.getOstApp().getMmsDetailLoaderManager();
            // The items stay empty until the loader answers through
            // MmsDetailLoadedMessageItemCallback.
            mItemLoadedFuture = mmsDetailLoaderManager.getMmsDetail(mMsgId,
                    new MmsDetailLoadedMessageItemCallback(this));
        } else if ("ost".equals(type)) {
            mDate = cursor.getLong(cursor.getColumnIndex("timestamp"));
            mAddress = context.getString(R.string.local_number);
            // The attachment is added ahead of the text for each row.
            mItems.add(cursor.getString(cursor.getColumnIndex("content_mimetype")),
                    cursor.getString(cursor.getColumnIndex("attachment_uri")));
            mItems.add(cursor.getString(cursor.getColumnIndex("text")));

            mLocked = cursor.getInt(cursor.getColumnIndex("locked")) == 1;

            int messageType = cursor.getInt(cursor.getColumnIndex("box"));
            // Box 0 maps to inbox and 1 to sent. Only sent rows merge the rows that follow them.
            if(messageType == 0) {
                mBoxId = TelephonyUtils.SMS_MESSAGE_TYPE_INBOX;
            } else if (messageType == 1) {
                mBoxId = TelephonyUtils.SMS_MESSAGE_TYPE_SENT;
                long stitchId = cursor.getLong(cursor.getColumnIndex("stitch_id"));

                //load the rest if there are more
                while(cursor.moveToNext()) {
                    if(stitchId == cursor.getLong(cursor.getColumnIndex("stitch_id"))) {
                        //append items
                        mItems.add(cursor.getString(cursor.getColumnIndex("content_mimetype")),
                                cursor.getString(cursor.getColumnIndex("attachment_uri")));
                        mItems.add(cursor.getString(cursor.getColumnIndex("text")));
                    } else {
                        // Stepping back leaves the cursor on this group's last row, so the
                        // caller's next moveToNext reaches the next item.
                        cursor.moveToPrevious();
                        break;
                    }
                }
            }
        } else {
            throw new Exception("Unknown Message Type");
        }
    }

    public SentMessageItem(Context context, Cursor cursor) throws Exception {
        // Column 0 holds the type string that selects the branch above.
        this(context,cursor.getString(0), cursor);
    }

    public boolean isSent() {
        // Inbox boxes count as well, so received messages report sent and are never shown as
        // sending.
        return mBoxId == TelephonyUtils.MMS_MESSAGE_BOX_INBOX ||
                mBoxId == TelephonyUtils.SMS_MESSAGE_TYPE_INBOX ||
                mBoxId == TelephonyUtils.MMS_MESSAGE_BOX_SENT ||
                mBoxId == TelephonyUtils.SMS_MESSAGE_TYPE_SENT;

    }

    public boolean isFailed() {
        return mBoxId == TelephonyUtils.MMS_MESSAGE_BOX_FAILED ||
                mBoxId == TelephonyUtils.SMS_MESSAGE_TYPE_FAILED;
    }

    public boolean isQueued() {
        // check to see if the message is marked as queued
        boolean messageIsQueued = mBoxId == TelephonyUtils.SMS_MESSAGE_TYPE_QUEUED;

        // if the date is null, assume the message is queued
        boolean result = messageIsQueued && (mDate == null);

        // if the message is marked as queued, make sure it's been queued for at least 3 seconds
        if (messageIsQueued && (mDate != null)) {
            Date currentTime = new Date();
            // With a date of 10,000, a current time of 12,000 gives false, and 13,001 gives true.
            result = currentTime.getTime() > mDate + TIME_BEFORE_MESSAGE_IS_QUEUED;
        }

        return result;
    }


    public boolean isSending() {
        // This is the remainder case: anything not sent, queued or failed, including a queued
        // message still inside its 3 second grace period.
        return !isSent() && !isQueued() && !isFailed();
    }

    public boolean isLocked() {
        return mLocked;
    }

    public void toggleLocked() {
        mLocked = !mLocked;
    }

    public boolean isNotDownloaded() {
        // The undownloaded flag is only set by a detail load, so this stays false until the mms
        // detail arrives.
        return this.isMms() &&
                mBoxId == TelephonyUtils.MMS_MESSAGE_BOX_INBOX &&
                mUndownloaded;
    }

    public boolean isReceivedMms() {
        return this.isMms() && mBoxId == TelephonyUtils.MMS_MESSAGE_BOX_INBOX;
    }

    @Override
    public String getDisplayDetails() {
        String statusText = "";

        // Checks run in priority order: an undownloaded mms shows the download text even if
        // another status would also match.
        if(isNotDownloaded() ) {
            statusText = mContext.getResources().getString(R.string.download_text);
        } else if (isFailed()) {
            statusText = mContext.getResources().getString(R.string.failed_text);
        } else if (isQueued()) {
            statusText = mContext.getResources().getString(R.string.queued_text);
        } else if (isSending()) {
            statusText = mContext.getResources().getString(R.string.sending_text);
        } else {

            if (mDate == null) {
                return "";
            }

            SimpleDateFormat sdfDay = new SimpleDateFormat("E");
            SimpleDateFormat sdfTime = new SimpleDateFormat("h:mm a");
            SimpleDateFormat fdateFormat = new SimpleDateFormat("M/d/yyyy");

            Date currentDate = new Date();
            Date sentDate = new Date(mDate);

            long timeDelta = currentDate.getTime() -  mDate;

            Calendar today = Calendar.getInstance(); // todays date
            Calendar sentDay = Calendar.getInstance(); // sents date
            sentDay.setTime(sentDate);

            int todayDayInt = today.get(Calendar.DAY_OF_WEEK);
            int sentDayInt = sentDay.get(Calendar.DAY_OF_WEEK);

            // Just now
            if(timeDelta < ONE_MINUTE ) {
                statusText = "Just Now";
            // Sent today at 12:39 am
            } else if (timeDelta < ONE_DAY && todayDayInt == sentDayInt) {
                statusText = String.format("Sent today at %s", sdfTime.format(sentDate).toLowerCase());
            // Sent Wed at 2:58 am
            } else if (timeDelta < THREE_DAYS) {
                statusText = String.format("Sent %s at %s", sdfDay.format(sentDate), sdfTime.format(sentDate).toLowerCase());
            //Sent 3/24/2012 at 3:33 am
            } else {
                statusText = String.format("Sent %s at %s", fdateFormat.format(sentDate), sdfTime.format(sentDate).toLowerCase());
            }
        }

        return statusText;
    }

    @Override
    public boolean isMms() {
        // The comparison is case-sensitive.
        return mType.equals("mms");
    }

    public boolean isOst(){
        return mType.equals("ost");
    }

    @Override
    public boolean isSms() {
        return mType.equals("sms");
    }

    @Override
    public String toString() {
        return "type: " + mType + " box: " + mBoxId + " address: " + mAddress + " contact: " + mContact;
    }

    public static interface MmsDetailLoadedCallback {
        public void onMmsDetailLoaded(SentMessageItem item);
    }

    /**
     * Synchronous counterpart of the loader callback; both record the undownloaded flag.
     */
    public void forceLoadFinished(String address, boolean undownloaded, ContentItems items) {
        if(mItemLoadedFuture != null) {
            // The future is flagged done under its own lock, before the fields are stored and the
            // listener is called.
            synchronized (mItemLoadedFuture) {
                mItemLoadedFuture.setIsDone(true);
            }
        }
        mAddress = address;
        mUndownloaded = undownloaded;
        mItems = items;
        mMmsIsLoaded = true;
        if(mMmsDetailLoadedCallback != null)
            mMmsDetailLoadedCallback.onMmsDetailLoaded(this);
    }

    public boolean isBeingRemoved() { return isBeingRemoved; }

    public void setBeingRemoved() { isBeingRemoved = true; }

    public static class MmsDetailLoadedMessageItemCallback implements ItemLoadedCallback {

        final SentMessageItem item;

        public MmsDetailLoadedMessageItemCallback(SentMessageItem item) {
            this.item = item;
        }

        @Override
        public void onItemLoaded(Object details, Throwable exception) {
            // On failure the item stays unloaded and the future is not marked done.
            if (exception != null) {
                Log.e(TAG, "MmsDetailLoadedMessageItemCallback Details could not be loaded: ", exception);
            } else {
                if(item.mItemLoadedFuture != null){
                    synchronized (item.mItemLoadedFuture){
                        item.mItemLoadedFuture.setIsDone(true);
                    }
                }
                // Details of any other type would throw ClassCastException here.
                MmsDetailLoaded realDetails = (MmsDetailLoaded)details;
                item.mAddress = realDetails.mAddress;
                item.mUndownloaded = realDetails.mUndownloaded;
                item.mItems = realDetails.items;
                item.mMmsIsLoaded = true;
                if(item.mMmsDetailLoadedCallback != null)
                    item.mMmsDetailLoadedCallback.onMmsDetailLoaded(item);
            }
        }
    }

    public void flagExpandFromDownload() {
        mExpandFromDownload = true;
    }

    public boolean isExpandFromDownload() {
        // Reads and clears the flag in one call, so a single flagExpandFromDownload yields true
        // once and false afterwards.
        boolean expandFromDownload = mExpandFromDownload;
        mExpandFromDownload = false;
        return expandFromDownload;
    }

    public String getMessageDetails(Context context) {

        String details = "";

        // "From" is used for the inbox box, and "to" for every other box.
        details += (mBoxId == TelephonyUtils.MMS_MESSAGE_BOX_INBOX)
                ? (context.getString(R.string.from_text) + " " + mAddress + "\n")
                : (context.getString(R.string.to_text) + " " + mAddress + "\n");

        details += context.getString(R.string.received_text) + " ";
        details +=  new Date(mDate).toString();

        return details;
    }

    public int getPositionInGroupList() {
        // Only groups of two or more are searched. The result is the first index whose number
        // matches mAddress, or -1.
        if(groupList != null && groupList.size() > 1) {
            for(int i = 0 ; i < groupList.size(); i++) {
                if(TelephonyUtils.compareAddresses(mAddress, groupList.get(i).getNumber())) {
                    return i;
                }
            }
        }
        return -1;
    }

    public void unroundBottom(boolean b) {
        unroundBottom = b;
    }

    public void unroundTop(boolean b) {
        unroundTop = b;
    }

    public boolean getUnroundBottom() {
        return unroundBottom;
    }

    public boolean getUnroundTop() {
        return unroundTop;
    }


    /**
     * Only one listener is held, and setting it replaces the previous one. A listener set after
     * loading finishes is not called for that earlier load.
     */
    public void setOnMmsDetailLoadedCallback(MmsDetailLoadedCallback callback) {
        mMmsDetailLoadedCallback = callback;
    }
}
