package co.fendavio.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import co.fendavio.interfaces.ItemLoadedCallback;
import co.fendavio.interfaces.ItemLoadedFuture;
import co.fendavio.model.ContentItems;
import co.fendavio.model.SentMessageItem;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the address and the parts of an MMS from the phone's MMS store, either at once or on a
 * background thread with the result handed to a callback on the main thread. Loaded details are
 * kept in a soft cache that onLowMemory empties.
 */
public class MmsDetailLoaderManager {

    private static final Uri MMS_CONTENT_URI = Uri.parse("content://mms");
    private static final Uri MMS_PART_URI = Uri.parse("content://mms/part");

    // PDU header values of the MMS store's columns
    private static final int ADDRESS_TYPE_FROM = 137;
    private static final int ADDRESS_TYPE_TO = 151;
    private static final int MESSAGE_TYPE_NOTIFICATION_IND = 130;

    /**
     * What was loaded for one MMS: the other party's address, the parts (text parts as text
     * items, the others as type and part URI), and whether only the notification has arrived so
     * far (not downloaded: no parts yet).
     */
    public static class MmsDetailLoaded {
        public String mAddress;
        public ContentItems items;
        public boolean mUndownloaded;
    }

    private final Context mContext;
    private final SimpleCache<Long, MmsDetailLoaded> mCache = new SimpleCache<Long, MmsDetailLoaded>(16, 64, 0.75f, true);
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public MmsDetailLoaderManager(Context context) {
        mContext = context;
    }

    /**
     * Loads in the background; the callback gets the MmsDetailLoaded, or the failure, on the main
     * thread unless the returned future was cancelled first.
     */
    public ItemLoadedFuture getMmsDetail(final long msgId, final ItemLoadedCallback callback) {
        final LoadFuture future = new LoadFuture();
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (future.isCancelled() || future.isDone()) {
                    return;
                }
                MmsDetailLoaded details = null;
                Throwable failure = null;
                try {
                    details = load(mContext, msgId);
                } catch (Throwable t) {
                    failure = t;
                }
                final MmsDetailLoaded result = details;
                final Throwable error = failure;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!future.isCancelled() && callback != null) {
                            callback.onItemLoaded(result, error);
                        }
                    }
                });
            }
        });
        return future;
    }

    /**
     * Loads on the calling thread and hands the details to the item.
     */
    public void getMmsDetailImmediately(Context context, long msgId, SentMessageItem item) {
        MmsDetailLoaded details = load(context, msgId);
        item.forceLoadFinished(details.mAddress, details.mUndownloaded, details.items);
    }

    public void onLowMemory() {
        synchronized (mCache) {
            mCache.clear();
        }
    }

    private MmsDetailLoaded load(Context context, long msgId) {
        synchronized (mCache) {
            MmsDetailLoaded cached = mCache.get(msgId);
            if (cached != null) {
                return cached;
            }
        }

        MmsDetailLoaded details = new MmsDetailLoaded();

        int box = 0;
        Uri msgUri = Uri.withAppendedPath(MMS_CONTENT_URI, Long.toString(msgId));
        Cursor cursor = context.getContentResolver().query(msgUri, new String[] { "msg_box", "m_type" }, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    box = cursor.getInt(0);
                    details.mUndownloaded = cursor.getInt(1) == MESSAGE_TYPE_NOTIFICATION_IND;
                }
            } finally {
                cursor.close();
            }
        }

        details.mAddress = loadAddress(context, msgUri,
                box == TelephonyUtils.MMS_MESSAGE_BOX_INBOX ? ADDRESS_TYPE_FROM : ADDRESS_TYPE_TO);

        details.items = loadParts(context, msgId);

        synchronized (mCache) {
            mCache.put(msgId, details);
        }
        return details;
    }

    /**
     * The parts of an MMS in order: text parts as text items, the others (the smil part left out)
     * as type and part URI.
     */
    public static ContentItems loadParts(Context context, long msgId) {
        ContentItems items = new ContentItems();
        Cursor cursor = context.getContentResolver().query(MMS_PART_URI, new String[] { "_id", "ct", "text" },
                "mid = ?", new String[] { Long.toString(msgId) }, "seq");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String type = cursor.getString(1);
                    if (TextUtils.isEmpty(type) || "application/smil".equals(type)) {
                        continue;
                    }
                    if ("text/plain".equals(type)) {
                        items.add(cursor.getString(2));
                    } else {
                        items.add(type, Uri.withAppendedPath(MMS_PART_URI, cursor.getString(0)).toString());
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return items;
    }

    /**
     * The first address of the wanted kind (from or to), else the first one there is.
     */
    private static String loadAddress(Context context, Uri msgUri, int wantedType) {
        String address = null;
        Cursor cursor = context.getContentResolver().query(Uri.withAppendedPath(msgUri, "addr"),
                new String[] { "address", "type" }, null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String a = cursor.getString(0);
                    if (TextUtils.isEmpty(a) || "insert-address-token".equals(a)) {
                        continue;
                    }
                    if (cursor.getInt(1) == wantedType) {
                        return a;
                    }
                    if (address == null) {
                        address = a;
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return address;
    }

    private static class LoadFuture implements ItemLoadedFuture {
        private volatile boolean mDone;
        private volatile boolean mCancelled;

        @Override
        public boolean isDone() {
            return mDone;
        }

        @Override
        public void cancel(Uri uri) {
            mCancelled = true;
        }

        @Override
        public void setIsDone(boolean isDone) {
            mDone = isDone;
        }

        boolean isCancelled() {
            return mCancelled;
        }
    }
}
