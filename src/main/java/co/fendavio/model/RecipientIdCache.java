/*
 * Keeps one process-wide map from recipient id to canonical address, read from the mms-sms
 * provider. init must run before any other call because fill and getAddresses all dereference
 * sInstance. It creates the instance and starts a first fill on a new thread. getAddresses and
 * fill both lock the same instance, so a reload and a lookup never interleave. A lookup miss
 * triggers a full reload on the caller's thread.
 */
package co.fendavio.model;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Caches the canonical addresses of the mms-sms provider, keyed by recipient id.
 */
public class RecipientIdCache {
    private static final String TAG = "OST_RecipientListCache";
    private static final boolean DEBUG = false;

    private static Uri sAllCanonical = Uri.parse("content://mms-sms/canonical-addresses");

    private static Uri sSingleCanonicalAddressUri =
            Uri.parse("content://mms-sms/canonical-address");

    public static class Entry {
        public Entry(long id, String number) {
            this.id = id;
            this.number = number;
        }
        public long id;
        public String number;
    }

    private static RecipientIdCache sInstance;
    static RecipientIdCache getInstance() {
        return sInstance;
    }
    /**
     * Calling init again replaces the instance and starts another background fill.
     */
    public final static void init(Context context) {
        sInstance = new RecipientIdCache(context);
        new Thread(new CacheFillTask(), "RecipientIdCache.init").start();
    }

    private final Map<Long, String> mCache;
    private final Context mContext;

    RecipientIdCache(Context context) {
        mCache = new HashMap<Long, String>();
        mContext = context;
    }

    /**
     * Reloads the whole cache from the canonical addresses table.
     */
    public static void fill() {
        Context context = sInstance.mContext;
        Cursor c;
        try {
            // A failed query and a null cursor both leave the existing map untouched and only log
            // a warning.
            c = context.getContentResolver().query(sAllCanonical, null, null, null, null);
        } catch (Exception e) {
            Log.w(TAG, "failed to open Cursor in fill()");
            return;
        }

        if (c == null) {
            Log.w(TAG, "null Cursor in fill()");
            return;
        }

        try {
            // The clear and the reload happen under the instance lock that getAddresses also
            // takes, so a reader never sees a half-emptied map.
            synchronized (sInstance) {
                sInstance.mCache.clear();
                while (c.moveToNext()) {
                    // Columns are read by position, id at 0 and address at 1, because the query
                    // passes a null projection.
                    long id = c.getLong(0);
                    sInstance.mCache.put(id, c.getString(1));
                }
            }
        } finally {
            c.close();
        }

    }

    private static class CacheFillTask implements Runnable {
        @Override
        public void run() {
            RecipientIdCache.fill();
        }
    }

    /**
     * Resolves space-separated recipient ids to their numbers, refilling the cache when an
     * id is missing and skipping ids whose number is empty.
     */
    public static List<Entry> getAddresses(String spaceSeparatedRecipientIds) {
        synchronized (sInstance) {
            // Consecutive spaces produce empty tokens that fail to parse and are skipped: "3  7"
            // yields ids 3 and 7.
            String[] ids = spaceSeparatedRecipientIds.split(" ");
            List<Entry> entries = new ArrayList<Entry>();
            for (String id : ids) {
                long recipientId = -1;
                try {
                    recipientId = Long.parseLong(id);
                } catch (final NumberFormatException ex) {
                    continue;
                }
                String number = sInstance.mCache.get(recipientId);
                // Each miss reloads the whole table. The nested fill takes the same monitor this
                // thread already holds, which Java allows because monitors are reentrant.
                if (number == null) {
                    Log.w(TAG, "RecipientId " + recipientId + " not in cache!");
                    fill();
                    number = sInstance.mCache.get(recipientId);
                }
                // Ids that are still missing after the reload, or that map to an empty number, are
                // dropped. The result can therefore be shorter than the input, but it keeps the
                // input order.
                if (TextUtils.isEmpty(number)) {
                    Log.w(TAG, "RecipientId " + recipientId + " has empty number!");
                } else {
                    entries.add(new Entry(recipientId, number));
                }
            }
            return entries;
        }
    }
}
