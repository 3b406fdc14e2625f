/*
 * Builds the app's view of one SMS/MMS thread from a row of the phone's thread table. Recipient
 * ids become Contacts, the thread's read flag becomes an unread count, and the newest MMS supplies
 * parts and a snippet when the row lacks text or has an attachment. Mute time and ring tone are
 * read from the thread_details row at load time. They are written back through one
 * update-then-insert path. The only store write is markAsRead, which flips the read flag on SMS
 * and MMS rows.
 */
package co.fendavio.model;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony.Mms;
import android.provider.Telephony.Sms;
import android.provider.Telephony.Threads;
import android.text.TextUtils;

import co.fendavio.provider.threaddetails.ThreadDetailsContentValues;
import co.fendavio.provider.threaddetails.ThreadDetailsCursor;
import co.fendavio.provider.threaddetails.ThreadDetailsSelection;
import co.fendavio.util.MmsDetailLoaderManager;
import co.fendavio.util.ViewUtils;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A thread of the phone's SMS/MMS store. Its recipients come from the thread's recipient ids
 * through the canonical addresses (RecipientIdCache) and the phone's Contacts; its mute time and
 * ring tone are the app's own, kept in the thread_details table.
 */
public class Conversation extends BaseConversation {

    /** The store's thread table (one row per thread, no messages). */
    public static final Uri sAllThreadsUri =
            Threads.CONTENT_URI.buildUpon().appendQueryParameter("simple", "true").build();

    /**
     * The column order here must match the index constants below, since from() reads by position;
     * reordering or inserting a column shifts every read.
     */
    public static final String[] ALL_THREADS_PROJECTION = new String[] {
            Threads._ID, Threads.DATE, Threads.MESSAGE_COUNT, Threads.RECIPIENT_IDS,
            Threads.SNIPPET, Threads.SNIPPET_CHARSET, Threads.READ, Threads.ERROR,
            Threads.HAS_ATTACHMENT
    };

    /**
     * Positions in ALL_THREADS_PROJECTION, e.g. RECIPIENT_IDS = 3 is Threads.RECIPIENT_IDS;
     * positions 2, 5 and 7 are fetched but never read.
     */
    private static final int ID = 0;
    private static final int DATE = 1;
    private static final int RECIPIENT_IDS = 3;
    private static final int SNIPPET = 4;
    private static final int READ = 6;
    private static final int HAS_ATTACHMENT = 8;

    /**
     * Shared by the SMS and MMS tables, both taking the thread id as the single argument.
     */
    private static final String UNREAD_IN_THREAD = "thread_id = ? AND read = 0";

    private final Context mContext;
    private final long mThreadId;
    private String mRecipientIds = "";
    private ContactList mRecipients = new ContactList();
    private long mDate;
    private String mSnippet = "";
    private int mUnreadCount;
    private ContentItems mItems;
    private long mMuteUntil;
    private String mRingTone;

    private Conversation(Context context, long threadId) {
        // Keeps the application context when there is one, so the stored context outlives the
        // component that passed it in.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mThreadId = threadId;
    }

    /**
     * The thread with this id, or null when the store has none.
     */
    public static Conversation get(Context context, long threadId, boolean countUnread) {
        Cursor cursor = context.getContentResolver().query(sAllThreadsUri, ALL_THREADS_PROJECTION,
                Threads._ID + " = ?", new String[] {String.valueOf(threadId)}, null);
        // A null cursor means the store could not be queried, reported the same way as a missing
        // thread.
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? from(context, cursor, countUnread) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * The thread of exactly these recipients; the store makes one when there is none yet. Null
     * when the store can't give a thread.
     */
    public static Conversation get(Context context, ContactList recipients, boolean countUnread) {
        if (recipients == null || recipients.isEmpty()) {
            return null;
        }
        // A set, so two recipients with the same number ask the store for one address.
        Set<String> addresses = new HashSet<>();
        for (Contact contact : recipients) {
            addresses.add(contact.getNumber());
        }
        long threadId;
        try {
            // The store reports failure by throwing, which this method turns into null.
            threadId = Threads.getOrCreateThreadId(context, addresses);
        } catch (IllegalArgumentException e) {
            return null;
        }
        Conversation conversation = get(context, threadId, countUnread);
        // When the thread row can't be read back, the object is built from the given recipients
        // instead; its date is 0, its snippet and recipient ids stay empty, and a later
        // saveThreadDetails writes those empty ids.
        if (conversation == null) {
            conversation = new Conversation(context, threadId);
            conversation.mRecipients = recipients;
            conversation.loadThreadDetails();
        }
        return conversation;
    }

    /**
     * The thread at the cursor's row (a query of sAllThreadsUri with ALL_THREADS_PROJECTION). An
     * unread thread counts its unread messages when countUnread is set, else counts as 1.
     */
    public static Conversation from(Context context, Cursor cursor, boolean countUnread) {
        // The cursor must already be on a row; nothing here moves it.
        Conversation conversation = new Conversation(context, cursor.getLong(ID));
        conversation.mDate = cursor.getLong(DATE);
        conversation.mRecipientIds = cursor.getString(RECIPIENT_IDS);
        conversation.loadRecipients();
        String snippet = cursor.getString(SNIPPET);
        // With countUnread false an unread thread costs no extra queries and reports 1, enough to
        // show it as unread.
        if (cursor.getInt(READ) == 0) {
            conversation.mUnreadCount = countUnread ? conversation.countUnreadMessages() : 1;
        }
        // MMS parts are only fetched when they can matter: an attachment to show or an empty text
        // snippet to replace.
        if (cursor.getInt(HAS_ATTACHMENT) != 0 || TextUtils.isEmpty(snippet)) {
            conversation.loadLatestMmsItems();
        }
        if (TextUtils.isEmpty(snippet) && conversation.mItems != null) {
            snippet = conversation.mItems.getSnippet(context);
        }
        // Null becomes "", so getSnippet never returns null on either construction path.
        conversation.mSnippet = snippet == null ? "" : snippet;
        conversation.loadThreadDetails();
        return conversation;
    }

    private void loadRecipients() {
        mRecipients = new ContactList();
        // Null or empty ids leave no recipients, and null is normalized to "" so later writes
        // store a string.
        if (TextUtils.isEmpty(mRecipientIds)) {
            mRecipientIds = "";
            return;
        }
        // The cache is initialized lazily on first use.
        if (RecipientIdCache.getInstance() == null) {
            RecipientIdCache.init(mContext);
        }
        List<RecipientIdCache.Entry> entries = RecipientIdCache.getAddresses(mRecipientIds);
        for (RecipientIdCache.Entry entry : entries) {
            mRecipients.addContact(Contact.get(mContext, entry.number));
        }
    }

    /**
     * Sums unread rows of both tables, e.g. 2 unread SMS and 1 unread MMS give 3.
     */
    private int countUnreadMessages() {
        String[] args = new String[] {String.valueOf(mThreadId)};
        return count(Sms.CONTENT_URI, args) + count(Mms.CONTENT_URI, args);
    }

    private int count(Uri uri, String[] args) {
        // Only _id is fetched since just the row count is used; a null cursor counts as 0.
        Cursor cursor = mContext.getContentResolver().query(uri, new String[] {"_id"}, UNREAD_IN_THREAD, args, null);
        if (cursor == null) {
            return 0;
        }
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    /**
     * The parts of the thread's newest MMS when it is the thread's latest message.
     */
    private void loadLatestMmsItems() {
        Cursor mms = mContext.getContentResolver().query(Mms.CONTENT_URI, new String[] {Mms._ID, Mms.DATE},
                Mms.THREAD_ID + " = ?", new String[] {String.valueOf(mThreadId)}, Mms.DATE + " DESC");
        if (mms == null) {
            return;
        }
        // The newest MMS is used only if its date, in milliseconds, is at least the thread date
        // minus one second. For example, MMS date 50 s gives 50,000 ms; thread date 50,900 gives
        // threshold 49,900, accepted. Thread date 52,000 gives threshold 51,000, rejected: a newer
        // SMS is the latest message and mItems stays null.
        long mmsId = -1;
        try {
            // the MMS date is in seconds, the thread's in milliseconds
            if (mms.moveToFirst() && mms.getLong(1) * 1000 >= mDate - 1000) {
                mmsId = mms.getLong(0);
            }
        } finally {
            mms.close();
        }
        // -1 stays when there is no MMS, the query failed, or the MMS is older than the thread's
        // latest message.
        if (mmsId < 0) {
            return;
        }
        mItems = MmsDetailLoaderManager.loadParts(mContext, mmsId);
    }

    private void loadThreadDetails() {
        // Looks up the app's row by thread id; no row leaves mute at 0 and ring tone null.
        ThreadDetailsCursor details = new ThreadDetailsSelection().threadId(mThreadId).query(mContext);
        if (details == null) {
            return;
        }
        try {
            if (details.moveToFirst()) {
                Long mutedTime = details.getMutedTime();
                // A null muted time reads as 0, the same value unmuteConvo sets.
                mMuteUntil = mutedTime == null ? 0 : mutedTime;
                mRingTone = details.getRingTone();
            }
        } finally {
            details.close();
        }
    }

    /**
     * Writes this thread's row of thread_details, making it when there is none.
     */
    private void saveThreadDetails(Context context, ThreadDetailsContentValues values) {
        // Recipient ids are rewritten on every save, keeping the row in step with the thread.
        values.putRecipientIds(mRecipientIds);
        // Update first; only when no row matched is the thread id added and a row inserted, so a
        // thread has at most one row from this path.
        if (values.update(context, new ThreadDetailsSelection().threadId(mThreadId)) == 0) {
            values.putThreadId(mThreadId);
            values.insert(context.getContentResolver());
        }
    }

    public long getMuteUntil() {
        return mMuteUntil;
    }

    /**
     * The field changes before the write, so getMuteUntil reflects the new value even if the row
     * write has no effect.
     */
    public void muteConvo(Context context, long untilMillis) {
        mMuteUntil = untilMillis;
        saveThreadDetails(context, new ThreadDetailsContentValues().putMutedTime(untilMillis));
    }

    public void unmuteConvo(Context context) {
        mMuteUntil = 0;
        // Stores null rather than 0; loadThreadDetails maps null back to 0.
        saveThreadDetails(context, new ThreadDetailsContentValues().putMutedTimeNull());
    }

    /**
     * A null uri goes back to the default ring tone.
     */
    public void setRingTone(Context context, Uri ringTone) {
        // A null uri stores null, which getRingToneUri then returns for the default tone.
        mRingTone = ringTone == null ? null : ringTone.toString();
        saveThreadDetails(context, new ThreadDetailsContentValues().putRingTone(mRingTone));
    }

    /**
     * The conversation's own ring tone, or null for the default one.
     */
    public String getRingToneUri() {
        return mRingTone;
    }

    @Override
    public ContentItems getItems() {
        return mItems;
    }

    @Override
    public Uri getUri() {
        // Built on Threads.CONTENT_URI, not the simple thread list used for queries.
        return ContentUris.withAppendedId(Threads.CONTENT_URI, mThreadId);
    }

    @Override
    public int getHasUnreadMessageCount() {
        return mUnreadCount;
    }

    /**
     * Marks every unread SMS and MMS of the thread read in the store.
     */
    @Override
    public void markAsRead() {
        // Only rows with read = 0 are touched; the local count is zeroed without re-querying the
        // store.
        ContentValues values = new ContentValues();
        values.put("read", 1);
        String[] args = new String[] {String.valueOf(mThreadId)};
        mContext.getContentResolver().update(Sms.CONTENT_URI, values, UNREAD_IN_THREAD, args);
        mContext.getContentResolver().update(Mms.CONTENT_URI, values, UNREAD_IN_THREAD, args);
        mUnreadCount = 0;
    }

    @Override
    public ContactList getRecipients() {
        return mRecipients;
    }

    /**
     * Every recipient's full name (or number), comma-separated.
     */
    @Override
    public String getFullNamesTitle() {
        StringBuilder sb = new StringBuilder();
        for (Contact contact : mRecipients) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(contact.getNameDisplay());
        }
        return sb.toString();
    }

    @Override
    public long getDate() {
        return mDate;
    }

    @Override
    public String getDisplayDate(Context context) {
        Date date = new Date();
        date.setTime(mDate);
        return ViewUtils.getDisplayDate(date, context);
    }

    /**
     * The recipient's name for one recipient; the first names of a group, comma-separated.
     */
    @Override
    public String getDisplayTitle() {
        // Zero recipients give "", one gives the full name.
        if (mRecipients.size() <= 1) {
            return getFullNamesTitle();
        }
        StringBuilder sb = new StringBuilder();
        for (Contact contact : mRecipients) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            String name = contact.getNameDisplay();
            // A contact counts as named when its name is non-empty and differs from its number,
            // e.g. "Ana Lopez" becomes "Ana", while a number shown as the name is kept whole.
            boolean isName = !TextUtils.isEmpty(contact.getName()) && !contact.getName().equals(contact.getNumber());
            // A name without a space is appended whole.
            int space = name == null ? -1 : name.indexOf(' ');
            sb.append(isName && space > 0 ? name.substring(0, space) : name);
        }
        return sb.toString();
    }

    @Override
    public String getSnippet() {
        return mSnippet;
    }

    @Override
    public String getRecipientsAsString(String delimiter) {
        StringBuilder sb = new StringBuilder();
        for (Contact contact : mRecipients) {
            if (sb.length() > 0) {
                sb.append(delimiter);
            }
            // Joins numbers, not display names, e.g. two recipients with delimiter ";" give
            // "number1;number2".
            sb.append(contact.getNumber());
        }
        return sb.toString();
    }

    @Override
    public long getThreadId() {
        return mThreadId;
    }
}
