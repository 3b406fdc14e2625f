// Stand-in for the phone's SMS/MMS store (the system telephony provider, authorities "sms", "mms" and "mms-sms"),
// which Robolectric lacks. A plain SQLite-backed provider with just the URIs and columns the app and its SMS/MMS
// library use: content://sms (+ boxes, rows), content://mms (+ boxes, rows, parts, addresses),
// content://mms-sms/conversations (threads with ?simple=true, a thread's messages, deletes and updates),
// canonical-address(es) and threadID. Threads are kept as the phone keeps them: a message with an address gets
// or creates its thread, and each change to a thread's messages updates its date, snippet, count and read flag.
// Registered by co.fendavio.testing.PhoneStandIns (tests and the start), never by the app's manifest.
package phonestandin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class TelephonyStandIn extends ContentProvider {
    public static final String AUTHORITIES = "sms;mms;mms-sms";

    private static final Uri SMS = Uri.parse("content://sms");
    private static final Uri MMS = Uri.parse("content://mms");
    private static final Uri CONVERSATIONS = Uri.parse("content://mms-sms/conversations");

    private static final int SMS_ALL = 1, SMS_BOX = 2, SMS_ID = 3, SMS_BOX_ID = 4;
    private static final int MMS_ALL = 10, MMS_BOX = 11, MMS_ID = 12, MMS_BOX_ID = 13, MMS_PARTS = 14,
            MMS_PART_ID = 15, MMS_MSG_PARTS = 16, MMS_MSG_ADDR = 17;
    private static final int THREADS = 20, THREAD_MESSAGES = 21, THREAD_ID = 22, CANONICAL_ONE = 23,
            CANONICAL_ALL = 24;

    /** SMS folders by path, in the order of Telephony.Sms.MESSAGE_TYPE_* (1 inbox ... 6 queued). */
    private static final List<String> SMS_BOXES = Arrays.asList("", "inbox", "sent", "draft", "outbox", "failed", "queued");
    /** MMS boxes by path, in the order of Telephony.Mms.MESSAGE_BOX_* (1 inbox ... 4 outbox). */
    private static final List<String> MMS_BOXES = Arrays.asList("", "inbox", "sent", "drafts", "outbox");

    /**
     * Columns of a thread's merged messages: name, its value in an SMS row, its value in an MMS row. MMS dates
     * are seconds, SMS dates milliseconds; normalized_date holds both as milliseconds for the order.
     */
    private static final String[][] MESSAGE_COLUMNS = {
            {"transport_type", "'sms'", "'mms'"}, {"_id", "_id", "_id"}, {"thread_id", "thread_id", "thread_id"},
            {"address", "address", "NULL"}, {"body", "body", "NULL"}, {"person", "person", "NULL"},
            {"date", "date", "date"}, {"date_sent", "date_sent", "date_sent"}, {"read", "read", "read"},
            {"seen", "seen", "seen"}, {"type", "type", "NULL"}, {"status", "status", "NULL"},
            {"locked", "locked", "locked"}, {"error_code", "error_code", "NULL"}, {"protocol", "protocol", "NULL"},
            {"service_center", "service_center", "NULL"}, {"subject", "subject", "NULL"},
            {"sub", "NULL", "sub"}, {"sub_cs", "NULL", "sub_cs"}, {"m_type", "NULL", "m_type"},
            {"msg_box", "NULL", "msg_box"}, {"d_rpt", "NULL", "d_rpt"}, {"rr", "NULL", "rr"},
            {"err_type", "NULL", "NULL"}, {"st", "NULL", "st"}, {"m_size", "NULL", "m_size"},
            {"ct_t", "NULL", "ct_t"}, {"ct_l", "NULL", "ct_l"}, {"m_id", "NULL", "m_id"}, {"tr_id", "NULL", "tr_id"},
            {"exp", "NULL", "exp"}, {"text_only", "NULL", "text_only"}, {"sub_id", "sub_id", "sub_id"},
            {"normalized_date", "date", "date * 1000"},
    };

    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        matcher.addURI("sms", null, SMS_ALL);
        matcher.addURI("sms", "#", SMS_ID);
        matcher.addURI("mms", null, MMS_ALL);
        matcher.addURI("mms", "#", MMS_ID);
        for (String box : SMS_BOXES.subList(1, SMS_BOXES.size())) {
            matcher.addURI("sms", box, SMS_BOX);
            matcher.addURI("sms", box + "/#", SMS_BOX_ID);
        }
        for (String box : MMS_BOXES.subList(1, MMS_BOXES.size())) {
            matcher.addURI("mms", box, MMS_BOX);
            matcher.addURI("mms", box + "/#", MMS_BOX_ID);
        }
        matcher.addURI("mms", "part", MMS_PARTS);
        matcher.addURI("mms", "part/#", MMS_PART_ID);
        matcher.addURI("mms", "#/part", MMS_MSG_PARTS);
        matcher.addURI("mms", "#/addr", MMS_MSG_ADDR);
        matcher.addURI("mms-sms", "conversations", THREADS);
        matcher.addURI("mms-sms", "conversations/#", THREAD_MESSAGES);
        matcher.addURI("mms-sms", "threadID", THREAD_ID);
        matcher.addURI("mms-sms", "canonical-address/#", CANONICAL_ONE);
        matcher.addURI("mms-sms", "canonical-addresses", CANONICAL_ALL);

        helper = new SQLiteOpenHelper(getContext(), "telephony-standin.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, thread_id INTEGER, address TEXT, person INTEGER,"
                        + " date INTEGER, date_sent INTEGER DEFAULT 0, protocol INTEGER, read INTEGER DEFAULT 0,"
                        + " status INTEGER DEFAULT -1, type INTEGER, reply_path_present INTEGER, subject TEXT,"
                        + " body TEXT, service_center TEXT, locked INTEGER DEFAULT 0, error_code INTEGER DEFAULT 0,"
                        + " seen INTEGER DEFAULT 0, sub_id INTEGER DEFAULT -1, creator TEXT)");
                db.execSQL("CREATE TABLE pdu (_id INTEGER PRIMARY KEY, thread_id INTEGER, date INTEGER,"
                        + " date_sent INTEGER DEFAULT 0, msg_box INTEGER, read INTEGER DEFAULT 0, m_id TEXT, sub TEXT,"
                        + " sub_cs INTEGER, ct_t TEXT, ct_l TEXT, exp INTEGER, m_cls TEXT, m_type INTEGER, v INTEGER,"
                        + " m_size INTEGER, pri INTEGER, rr INTEGER, rpt_a INTEGER, resp_st INTEGER, st INTEGER,"
                        + " tr_id TEXT, retr_st INTEGER, retr_txt TEXT, retr_txt_cs INTEGER, read_status INTEGER,"
                        + " ct_cls INTEGER, resp_txt TEXT, d_tm INTEGER, d_rpt INTEGER, locked INTEGER DEFAULT 0,"
                        + " seen INTEGER DEFAULT 0, text_only INTEGER DEFAULT 0, sub_id INTEGER DEFAULT -1,"
                        + " creator TEXT)");
                db.execSQL("CREATE TABLE part (_id INTEGER PRIMARY KEY, mid INTEGER, seq INTEGER DEFAULT 0, ct TEXT,"
                        + " name TEXT, chset INTEGER, cd TEXT, fn TEXT, cid TEXT, cl TEXT, ctt_s INTEGER,"
                        + " ctt_t TEXT, _data TEXT, text TEXT)");
                db.execSQL("CREATE TABLE addr (_id INTEGER PRIMARY KEY, msg_id INTEGER, contact_id INTEGER,"
                        + " address TEXT, type INTEGER, charset INTEGER)");
                db.execSQL("CREATE TABLE canonical_addresses (_id INTEGER PRIMARY KEY, address TEXT)");
                db.execSQL("CREATE TABLE threads (_id INTEGER PRIMARY KEY, date INTEGER DEFAULT 0,"
                        + " message_count INTEGER DEFAULT 0, recipient_ids TEXT, snippet TEXT,"
                        + " snippet_cs INTEGER DEFAULT 0, read INTEGER DEFAULT 1, archived INTEGER DEFAULT 0,"
                        + " type INTEGER DEFAULT 0, error INTEGER DEFAULT 0, has_attachment INTEGER DEFAULT 0)");
                StringBuilder sms = new StringBuilder("SELECT ");
                StringBuilder mms = new StringBuilder(" UNION ALL SELECT ");
                for (int i = 0; i < MESSAGE_COLUMNS.length; i++) {
                    String sep = i == 0 ? "" : ", ";
                    sms.append(sep).append(MESSAGE_COLUMNS[i][1]).append(" AS ").append(MESSAGE_COLUMNS[i][0]);
                    mms.append(sep).append(MESSAGE_COLUMNS[i][2]).append(" AS ").append(MESSAGE_COLUMNS[i][0]);
                }
                db.execSQL("CREATE VIEW messages AS " + sms + " FROM sms" + mms + " FROM pdu");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Every URI has a null type here; the phone's provider names MIME types for its sms and
        // mms URIs.
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = helper.getReadableDatabase();
        int match = matcher.match(uri);
        Cursor c;
        switch (match) {
            case SMS_ALL: case SMS_BOX: case SMS_ID: case SMS_BOX_ID:
                c = db.query("sms", projection, where(uri, match, selection), args(uri, match, selectionArgs),
                        null, null, sortOrder == null ? "date DESC" : sortOrder);
                break;
            case MMS_ALL: case MMS_BOX: case MMS_ID: case MMS_BOX_ID:
                c = db.query("pdu", projection, where(uri, match, selection), args(uri, match, selectionArgs),
                        null, null, sortOrder == null ? "date DESC" : sortOrder);
                break;
            case MMS_PARTS: case MMS_PART_ID: case MMS_MSG_PARTS:
                c = db.query("part", projection, where(uri, match, selection), args(uri, match, selectionArgs),
                        null, null, sortOrder == null ? "seq" : sortOrder);
                break;
            case MMS_MSG_ADDR:
                c = db.query("addr", projection, where(uri, match, selection), args(uri, match, selectionArgs),
                        null, null, sortOrder);
                break;
            case THREADS:
                if ("true".equals(uri.getQueryParameter("simple"))) {
                    c = db.query("threads", projection, selection, selectionArgs, null, null,
                            sortOrder == null ? "date DESC" : sortOrder);
                } else {
                    // The newest message of each thread.
                    c = db.rawQuery("SELECT " + messageColumns(projection) + " FROM (SELECT *, MAX(normalized_date)"
                            + " FROM messages GROUP BY thread_id)" + (selection == null ? "" : " WHERE " + selection)
                            + " ORDER BY " + (sortOrder == null ? "normalized_date DESC" : sortOrder), selectionArgs);
                }
                break;
            case THREAD_MESSAGES:
                c = db.rawQuery("SELECT " + messageColumns(projection) + " FROM messages WHERE " + where(uri, match, selection)
                        + " ORDER BY " + (sortOrder == null ? "normalized_date ASC" : sortOrder), args(uri, match, selectionArgs));
                break;
            case THREAD_ID: {
                long id = getOrCreateThreadId(uri.getQueryParameters("recipient"));
                MatrixCursor m = new MatrixCursor(new String[] {"_id"});
                m.addRow(new Object[] {id});
                return m;
            }
            case CANONICAL_ONE:
                c = db.rawQuery("SELECT address FROM canonical_addresses WHERE _id = ?",
                        new String[] {uri.getLastPathSegment()});
                break;
            case CANONICAL_ALL:
                c = db.query("canonical_addresses", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        c.setNotificationUri(getContext().getContentResolver(), Uri.parse("content://" + uri.getAuthority() + "/"));
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initial) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = initial == null ? new ContentValues() : new ContentValues(initial);
        int match = matcher.match(uri);
        long id;
        switch (match) {
            case SMS_ALL: case SMS_BOX: {
                if (match == SMS_BOX) {
                    values.put("type", SMS_BOXES.indexOf(uri.getPathSegments().get(0)));
                }
                Integer type = values.getAsInteger("type");
                if (!values.containsKey("date")) {
                    values.put("date", System.currentTimeMillis());
                }
                // What the phone sends or keeps for sending counts as read; what arrives does not.
                if (!values.containsKey("read")) {
                    // Only a missing read flag is filled in, so an explicit read of 0 on a sent
                    // message stays; the phone's SMS provider marks every message outside the
                    // inbox read regardless.
                    values.put("read", type != null && type == 1 ? 0 : 1);
                }
                Long threadId = values.getAsLong("thread_id");
                String address = values.getAsString("address");
                if ((threadId == null || threadId <= 0) && !TextUtils.isEmpty(address)) {
                    values.put("thread_id", getOrCreateThreadId(Collections.singletonList(address)));
                }
                id = db.insert("sms", null, values);
                changed(values.getAsLong("thread_id"), SMS);
                return ContentUris.withAppendedId(SMS, id);
            }
            case MMS_ALL: case MMS_BOX: {
                if (match == MMS_BOX) {
                    values.put("msg_box", MMS_BOXES.indexOf(uri.getPathSegments().get(0)));
                }
                if (!values.containsKey("date")) {
                    values.put("date", System.currentTimeMillis() / 1000);
                }
                if (!values.containsKey("read")) {
                    Integer box = values.getAsInteger("msg_box");
                    values.put("read", box != null && box == 1 ? 0 : 1);
                }
                id = db.insert("pdu", null, values);
                changed(values.getAsLong("thread_id"), MMS);
                return ContentUris.withAppendedId(MMS, id);
            }
            case MMS_MSG_PARTS: case MMS_PARTS: {
                if (match == MMS_MSG_PARTS) {
                    values.put("mid", Long.parseLong(uri.getPathSegments().get(0)));
                }
                id = db.insert("part", null, values);
                // What is not text is kept in a file of its own, written through openFile.
                if (!"text/plain".equals(values.getAsString("ct")) && !values.containsKey("text")) {
                    ContentValues data = new ContentValues();
                    data.put("_data", new File(getContext().getDir("parts", Context.MODE_PRIVATE), "PART_" + id).getPath());
                    db.update("part", data, "_id = ?", new String[] {Long.toString(id)});
                }
                changed(mmsThread(db, values.getAsLong("mid")), MMS);
                return Uri.parse("content://mms/part/" + id);
            }
            case MMS_MSG_ADDR: {
                values.put("msg_id", Long.parseLong(uri.getPathSegments().get(0)));
                id = db.insert("addr", null, values);
                return Uri.parse("content://mms/" + values.getAsLong("msg_id") + "/addr/" + id);
            }
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int match = matcher.match(uri);
        switch (match) {
            case SMS_ALL: case SMS_BOX: case SMS_ID: case SMS_BOX_ID:
                return write(db, "sms", values, where(uri, match, selection), args(uri, match, selectionArgs), SMS);
            case MMS_ALL: case MMS_BOX: case MMS_ID: case MMS_BOX_ID:
                return write(db, "pdu", values, where(uri, match, selection), args(uri, match, selectionArgs), MMS);
            case MMS_PART_ID: case MMS_MSG_PARTS:
                return db.update("part", values, where(uri, match, selection), args(uri, match, selectionArgs));
            case THREAD_MESSAGES: {
                String thread = where(uri, match, selection);
                String[] args = args(uri, match, selectionArgs);
                return write(db, "sms", values, thread, args, SMS) + write(db, "pdu", values, thread, args, MMS);
            }
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int match = matcher.match(uri);
        switch (match) {
            case SMS_ALL: case SMS_BOX: case SMS_ID: case SMS_BOX_ID:
                return write(db, "sms", null, where(uri, match, selection), args(uri, match, selectionArgs), SMS);
            case MMS_ALL: case MMS_BOX: case MMS_ID: case MMS_BOX_ID:
                return write(db, "pdu", null, where(uri, match, selection), args(uri, match, selectionArgs), MMS);
            case THREADS: case THREAD_MESSAGES: {
                String thread = where(uri, match, selection);
                String[] args = args(uri, match, selectionArgs);
                return write(db, "sms", null, thread, args, SMS) + write(db, "pdu", null, thread, args, MMS);
            }
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (matcher.match(uri) != MMS_PART_ID) {
            throw new FileNotFoundException(uri.toString());
        }
        Cursor c = helper.getReadableDatabase().rawQuery("SELECT _data FROM part WHERE _id = ?",
                new String[] {uri.getLastPathSegment()});
        try {
            if (!c.moveToFirst() || c.getString(0) == null) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.parseMode(mode));
        } finally {
            c.close();
        }
    }

    /** Updates (or deletes, when values is null) messages, then brings the threads they were in up to date. */
    private int write(SQLiteDatabase db, String table, ContentValues values, String selection, String[] args, Uri notify) {
        Set<Long> threads = new TreeSet<Long>();
        Cursor c = db.query(table, new String[] {"_id", "thread_id"}, selection, args, null, null, null);
        List<String> ids = new ArrayList<String>();
        try {
            while (c.moveToNext()) {
                ids.add(c.getString(0));
                threads.add(c.getLong(1));
            }
        } finally {
            c.close();
        }
        int count = 0;
        for (String id : ids) {
            if (values == null) {
                if ("pdu".equals(table)) {
                    // Deleting an MMS drops its part and addr rows but leaves any files under the
                    // parts folder on disk, whereas the phone's MMS provider removes a part's file
                    // along with the part.
                    db.delete("part", "mid = ?", new String[] {id});
                    db.delete("addr", "msg_id = ?", new String[] {id});
                }
                count += db.delete(table, "_id = ?", new String[] {id});
            } else {
                count += db.update(table, values, "_id = ?", new String[] {id});
            }
        }
        if (values != null && values.containsKey("thread_id")) {
            threads.add(values.getAsLong("thread_id"));
        }
        for (Long thread : threads) {
            updateThread(db, thread);
        }
        if (count > 0) {
            getContext().getContentResolver().notifyChange(notify, null);
            getContext().getContentResolver().notifyChange(CONVERSATIONS, null);
        }
        return count;
    }

    private void changed(Long threadId, Uri notify) {
        if (threadId != null) {
            updateThread(helper.getWritableDatabase(), threadId);
        }
        getContext().getContentResolver().notifyChange(notify, null);
        getContext().getContentResolver().notifyChange(CONVERSATIONS, null);
    }

    private static Long mmsThread(SQLiteDatabase db, Long mmsId) {
        if (mmsId == null) {
            return null;
        }
        Cursor c = db.rawQuery("SELECT thread_id FROM pdu WHERE _id = ?", new String[] {mmsId.toString()});
        try {
            return c.moveToFirst() ? c.getLong(0) : null;
        } finally {
            c.close();
        }
    }

    /** A thread's date, snippet, count and read flag follow its messages; a thread left empty goes. */
    private static void updateThread(SQLiteDatabase db, long threadId) {
        String[] arg = {Long.toString(threadId)};
        Cursor c = db.rawQuery("SELECT COUNT(*), MAX(normalized_date), MIN(read) FROM messages WHERE thread_id = ?", arg);
        try {
            c.moveToFirst();
            if (c.getInt(0) == 0) {
                db.delete("threads", "_id = ?", arg);
                return;
            }
            ContentValues values = new ContentValues();
            values.put("message_count", c.getInt(0));
            values.put("date", c.getLong(1));
            values.put("read", c.getInt(2) == 0 ? 0 : 1);
            Cursor last = db.rawQuery("SELECT transport_type, body, sub FROM messages WHERE thread_id = ?"
                    + " ORDER BY normalized_date DESC LIMIT 1", arg);
            try {
                last.moveToFirst();
                values.put("snippet", "sms".equals(last.getString(0)) ? last.getString(1) : last.getString(2));
            } finally {
                last.close();
            }
            Cursor parts = db.rawQuery("SELECT COUNT(*) FROM part WHERE ct NOT IN ('text/plain', 'application/smil')"
                    + " AND mid IN (SELECT _id FROM pdu WHERE thread_id = ?)", arg);
            try {
                parts.moveToFirst();
                values.put("has_attachment", parts.getInt(0) > 0 ? 1 : 0);
            } finally {
                parts.close();
            }
            db.update("threads", values, "_id = ?", arg);
        } finally {
            c.close();
        }
    }

    /** The thread of exactly these recipients, made when there is none; its recipient_ids are canonical ids. */
    private long getOrCreateThreadId(List<String> recipients) {
        SQLiteDatabase db = helper.getWritableDatabase();
        Set<Long> ids = new TreeSet<Long>();
        for (String recipient : recipients) {
            if (!TextUtils.isEmpty(recipient)) {
                ids.add(canonicalId(db, recipient.trim()));
            }
        }
        String recipientIds = TextUtils.join(" ", ids);
        Cursor c = db.rawQuery("SELECT _id FROM threads WHERE recipient_ids = ?", new String[] {recipientIds});
        try {
            if (c.moveToFirst()) {
                return c.getLong(0);
            }
        } finally {
            c.close();
        }
        ContentValues values = new ContentValues();
        values.put("recipient_ids", recipientIds);
        values.put("date", System.currentTimeMillis());
        return db.insert("threads", null, values);
    }

    /** Phone numbers match as the phone compares them; other addresses (e-mail) match exactly. */
    private static long canonicalId(SQLiteDatabase db, String address) {
        boolean email = address.contains("@");
        Cursor c = db.rawQuery("SELECT _id, address FROM canonical_addresses", null);
        try {
            while (c.moveToNext()) {
                String known = c.getString(1);
                if (email ? address.equalsIgnoreCase(known) : PhoneNumberUtils.compare(address, known)) {
                    return c.getLong(0);
                }
            }
        } finally {
            c.close();
        }
        ContentValues values = new ContentValues();
        values.put("address", address);
        return db.insert("canonical_addresses", null, values);
    }

    /** The requested columns of the merged messages; a column neither kind of message has comes back null. */
    private static String messageColumns(String[] projection) {
        if (projection == null) {
            return "*";
        }
        StringBuilder sb = new StringBuilder();
        for (String column : projection) {
            boolean known = false;
            for (String[] m : MESSAGE_COLUMNS) {
                known |= m[0].equals(column);
            }
            sb.append(sb.length() == 0 ? "" : ", ").append(known ? column : "NULL AS " + column);
        }
        return sb.toString();
    }

    private static String where(Uri uri, int match, String selection) {
        String own;
        switch (match) {
            case SMS_BOX: case MMS_BOX:
                own = (match == SMS_BOX ? "type" : "msg_box") + " = ?";
                break;
            case SMS_ID: case MMS_ID: case SMS_BOX_ID: case MMS_BOX_ID: case MMS_PART_ID:
                own = "_id = ?";
                break;
            case MMS_MSG_PARTS:
                own = "mid = ?";
                break;
            case MMS_MSG_ADDR:
                own = "msg_id = ?";
                break;
            case THREAD_MESSAGES:
                own = "thread_id = ?";
                break;
            default:
                return selection;
        }
        return TextUtils.isEmpty(selection) ? own : own + " AND (" + selection + ")";
    }

    private static String[] args(Uri uri, int match, String[] selectionArgs) {
        String own;
        List<String> segments = uri.getPathSegments();
        switch (match) {
            case SMS_BOX:
                own = Integer.toString(SMS_BOXES.indexOf(segments.get(0)));
                break;
            case MMS_BOX:
                own = Integer.toString(MMS_BOXES.indexOf(segments.get(0)));
                break;
            case SMS_ID: case MMS_ID: case SMS_BOX_ID: case MMS_BOX_ID: case MMS_PART_ID: case THREAD_MESSAGES:
                own = uri.getLastPathSegment();
                break;
            case MMS_MSG_PARTS: case MMS_MSG_ADDR:
                own = segments.get(0);
                break;
            default:
                return selectionArgs;
        }
        List<String> all = new ArrayList<String>();
        all.add(own);
        if (selectionArgs != null) {
            all.addAll(Arrays.asList(selectionArgs));
        }
        return all.toArray(new String[all.size()]);
    }
}
