// Stand-in for the phone's Contacts store (the system contacts provider, authority "com.android.contacts"), which
// Robolectric lacks. A plain SQLite-backed provider with just the ContactsContract URIs and columns the app
// uses: contacts (all, by _id, by lookup key, as vCard), phone numbers (Phone.CONTENT_URI, its rows and filter,
// Data rows), PhoneLookup by number, e-mail look-up by address, and the user's profile. Contacts are added the way the phone's own apps add
// them: a raw contact, then its name and phone data rows.
// Registered by co.fendavio.testing.PhoneStandIns (tests and the start), never by the app's manifest.
package phonestandin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ContactsStandIn extends ContentProvider {
    public static final String AUTHORITY = "com.android.contacts";

    private static final int CONTACTS = 1, CONTACT_ID = 2, CONTACT_LOOKUP = 3, CONTACT_LOOKUP_ID = 4,
            CONTACT_VCARD = 5, PHONES = 6, PHONE_ID = 7, PHONES_FILTER = 8, DATA = 9, DATA_ID = 10,
            PHONE_LOOKUP = 11, PROFILE = 12, RAW_CONTACTS = 13, PROFILE_RAW_CONTACTS = 14, EMAIL_LOOKUP = 15;

    /** The contact columns every view carries; _id is the contact's own in the contact views. */
    private static final String CONTACT_COLUMNS = "c.display_name AS display_name, c.display_name AS display_name_primary,"
            + " c.display_name AS display_name_alt, c.lookup AS lookup, c.photo_id AS photo_id,"
            + " c.photo_uri AS photo_uri, c.photo_thumb_uri AS photo_thumb_uri, c.times_contacted AS times_contacted,"
            + " c.last_time_contacted AS last_time_contacted, c.starred AS starred,"
            + " c.has_phone_number AS has_phone_number, 1 AS in_visible_group, c.is_user_profile AS is_user_profile";

    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        matcher.addURI(AUTHORITY, "contacts", CONTACTS);
        matcher.addURI(AUTHORITY, "contacts/#", CONTACT_ID);
        matcher.addURI(AUTHORITY, "contacts/lookup/*", CONTACT_LOOKUP);
        matcher.addURI(AUTHORITY, "contacts/lookup/*/#", CONTACT_LOOKUP_ID);
        matcher.addURI(AUTHORITY, "contacts/as_vcard/*", CONTACT_VCARD);
        matcher.addURI(AUTHORITY, "data/phones", PHONES);
        matcher.addURI(AUTHORITY, "data/phones/#", PHONE_ID);
        matcher.addURI(AUTHORITY, "data/phones/filter/*", PHONES_FILTER);
        matcher.addURI(AUTHORITY, "data", DATA);
        matcher.addURI(AUTHORITY, "data/#", DATA_ID);
        matcher.addURI(AUTHORITY, "phone_lookup/*", PHONE_LOOKUP);
        matcher.addURI(AUTHORITY, "data/emails/lookup/*", EMAIL_LOOKUP);
        matcher.addURI(AUTHORITY, "profile", PROFILE);
        matcher.addURI(AUTHORITY, "raw_contacts", RAW_CONTACTS);
        matcher.addURI(AUTHORITY, "profile/raw_contacts", PROFILE_RAW_CONTACTS);

        helper = new SQLiteOpenHelper(getContext(), "contacts-standin.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, lookup TEXT,"
                        + " photo_id INTEGER, photo_uri TEXT, photo_thumb_uri TEXT, times_contacted INTEGER DEFAULT 0,"
                        + " last_time_contacted INTEGER DEFAULT 0, starred INTEGER DEFAULT 0,"
                        + " has_phone_number INTEGER DEFAULT 0, is_user_profile INTEGER DEFAULT 0)");
                db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, contact_id INTEGER, number TEXT,"
                        + " normalized_number TEXT, type INTEGER DEFAULT 2, label TEXT, is_primary INTEGER DEFAULT 0)");
                db.execSQL("CREATE TABLE emails (_id INTEGER PRIMARY KEY, contact_id INTEGER, address TEXT)");
                // A contact and its raw contact are one row here, so name_raw_contact_id repeats
                // the contact's own _id. In CONTACT_COLUMNS, display_name_alt repeats display_name
                // and in_visible_group is fixed at 1. The phone's provider keeps raw contacts
                // apart from contacts, gives the name in its other order and reports real group
                // visibility.
                db.execSQL("CREATE VIEW contacts_view AS SELECT c._id AS _id, c._id AS name_raw_contact_id, "
                        + CONTACT_COLUMNS + " FROM contacts c");
                db.execSQL("CREATE VIEW phones_view AS SELECT p._id AS _id, p._id AS data_id, p.contact_id AS contact_id,"
                        + " p.contact_id AS raw_contact_id, '" + Phone.CONTENT_ITEM_TYPE + "' AS mimetype,"
                        + " p.number AS number, p.number AS data1, p.type AS type, p.type AS data2, p.label AS label,"
                        + " p.label AS data3, p.normalized_number AS normalized_number, p.normalized_number AS data4,"
                        + " p.is_primary AS is_primary, p.is_primary AS is_super_primary, " + CONTACT_COLUMNS
                        + " FROM phones p JOIN contacts c ON c._id = p.contact_id");
                // PhoneLookup rows: _id is the contact's, as on the phone.
                db.execSQL("CREATE VIEW lookup_view AS SELECT p.contact_id AS _id, p.contact_id AS contact_id,"
                        + " p._id AS data_id, p.number AS number, p.type AS type, p.label AS label,"
                        + " p.normalized_number AS normalized_number, " + CONTACT_COLUMNS
                        + " FROM phones p JOIN contacts c ON c._id = p.contact_id");
                db.execSQL("CREATE VIEW emails_view AS SELECT e._id AS _id, e._id AS data_id, e.contact_id AS contact_id,"
                        + " '" + Email.CONTENT_ITEM_TYPE + "' AS mimetype, e.address AS data1, " + CONTACT_COLUMNS
                        + " FROM emails e JOIN contacts c ON c._id = e.contact_id");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Only phone rows and vCards get a type here; every other URI, contacts included, gives
        // null, whereas the phone's provider names a MIME type for its contact and data URIs.
        switch (matcher.match(uri)) {
            case PHONE_ID: case DATA_ID:
                return Phone.CONTENT_ITEM_TYPE;
            case CONTACT_VCARD:
                return "text/x-vcard";
            default:
                return null;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String view;
        String own = null;
        String ownArg = null;
        List<String> args = new ArrayList<String>();
        switch (matcher.match(uri)) {
            case CONTACTS:
                view = "contacts_view";
                own = "is_user_profile = 0";
                break;
            case CONTACT_ID:
                view = "contacts_view";
                own = "_id = ?";
                ownArg = uri.getLastPathSegment();
                break;
            case CONTACT_LOOKUP: case CONTACT_LOOKUP_ID:
                view = "contacts_view";
                own = "lookup = ?";
                ownArg = uri.getPathSegments().get(2);
                break;
            case PROFILE:
                view = "contacts_view";
                own = "is_user_profile = 1";
                break;
            // data and data/# reach phone rows only, so an e-mail added through data can't be read
            // back by its id; the phone's provider holds every data kind there.
            case PHONES: case DATA:
                view = "phones_view";
                own = "is_user_profile = 0";
                break;
            case PHONE_ID: case DATA_ID:
                view = "phones_view";
                own = "_id = ?";
                ownArg = uri.getLastPathSegment();
                break;
            case PHONES_FILTER:
                view = "phones_view";
                // The name matches the filter text anywhere in it, e.g. "ann" finds "Joanna"; the
                // phone's provider matches names from the start of their words.
                own = "is_user_profile = 0 AND (display_name LIKE ? OR " + matching(uri.getLastPathSegment(), args) + ")";
                args.add(0, "%" + uri.getLastPathSegment() + "%");
                break;
            case PHONE_LOOKUP:
                view = "lookup_view";
                own = matching(uri.getLastPathSegment(), args);
                break;
            case EMAIL_LOOKUP:
                view = "emails_view";
                own = "data1 = ? COLLATE NOCASE";
                ownArg = uri.getLastPathSegment();
                break;
            // raw_contacts is only written here, so a query on it throws, while the phone's
            // provider answers raw contact queries.
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        if (ownArg != null) {
            args.add(ownArg);
        }
        if (selectionArgs != null) {
            for (String a : selectionArgs) {
                args.add(a);
            }
        }
        String where = TextUtils.isEmpty(selection) ? own : own == null ? selection : own + " AND (" + selection + ")";
        Cursor c = helper.getReadableDatabase().query(view, projection, where, args.toArray(new String[args.size()]),
                null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), Uri.parse("content://" + AUTHORITY));
        return c;
    }

    /** A selection of the phone rows whose number the phone would take for this one; their ids go into args. */
    private String matching(String number, List<String> args) {
        StringBuilder ids = new StringBuilder("data_id IN (NULL");
        Cursor c = helper.getReadableDatabase().rawQuery("SELECT _id, number FROM phones", null);
        try {
            while (c.moveToNext()) {
                if (PhoneNumberUtils.compare(number, c.getString(1))) {
                    ids.append(", ?");
                    args.add(c.getString(0));
                }
            }
        } finally {
            c.close();
        }
        return ids.append(")").toString();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int match = matcher.match(uri);
        if (match == RAW_CONTACTS || match == PROFILE_RAW_CONTACTS) {
            ContentValues row = new ContentValues();
            // A raw contact becomes a contact row at once with the same id, keeping only starred,
            // times_contacted and last_time_contacted; the phone's provider keeps account and
            // other raw contact columns and aggregates raw contacts itself.
            row.put("is_user_profile", match == PROFILE_RAW_CONTACTS ? 1 : 0);
            for (String key : new String[] {"starred", "times_contacted", "last_time_contacted"}) {
                if (values != null && values.containsKey(key)) {
                    row.put(key, values.getAsLong(key));
                }
            }
            long id = db.insert("contacts", null, row);
            row.clear();
            // Lookup keys come out as "standin-" plus the id, e.g. standin-7 for contact 7; the
            // phone's provider makes its keys another way.
            row.put("lookup", "standin-" + id);
            db.update("contacts", row, "_id = ?", new String[] {Long.toString(id)});
            changed();
            return Uri.parse("content://" + AUTHORITY + "/raw_contacts/" + id);
        }
        if (match != DATA) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        String contactId = values.getAsString("raw_contact_id");
        String mimetype = values.getAsString("mimetype");
        long id;
        // A structured name only sets the display name and stores no data row, so the returned URI
        // ends in 0 and given or family names are dropped; the phone's provider keeps the row
        // under its own id.
        if (StructuredName.CONTENT_ITEM_TYPE.equals(mimetype)) {
            ContentValues row = new ContentValues();
            row.put("display_name", values.getAsString(StructuredName.DISPLAY_NAME));
            db.update("contacts", row, "_id = ?", new String[] {contactId});
            id = 0;
        } else if (Phone.CONTENT_ITEM_TYPE.equals(mimetype)) {
            ContentValues row = new ContentValues();
            row.put("contact_id", contactId);
            row.put("number", values.getAsString(Phone.NUMBER));
            row.put("normalized_number", PhoneNumberUtils.normalizeNumber(values.getAsString(Phone.NUMBER)));
            if (values.containsKey(Phone.TYPE)) {
                row.put("type", values.getAsInteger(Phone.TYPE));
            }
            row.put("label", values.getAsString(Phone.LABEL));
            id = db.insert("phones", null, row);
            row.clear();
            row.put("has_phone_number", 1);
            db.update("contacts", row, "_id = ?", new String[] {contactId});
        } else if (Email.CONTENT_ITEM_TYPE.equals(mimetype)) {
            ContentValues row = new ContentValues();
            row.put("contact_id", contactId);
            row.put("address", values.getAsString(Email.ADDRESS));
            id = db.insert("emails", null, row);
        } else {
            throw new IllegalArgumentException("Unsupported data kind " + mimetype);
        }
        changed();
        return ContentUris.withAppendedId(Uri.parse("content://" + AUTHORITY + "/data"), id);
    }

    private void changed() {
        getContext().getContentResolver().notifyChange(Uri.parse("content://" + AUTHORITY), null);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Update and delete always throw here, while the phone's provider allows both.
        throw new UnsupportedOperationException("The app does not write contacts");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The app does not write contacts");
    }

    /** A contact as a vCard: its name and phone numbers. */
    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        if (matcher.match(uri) != CONTACT_VCARD) {
            throw new FileNotFoundException(uri.toString());
        }
        StringBuilder card = new StringBuilder();
        // The card is built from phone rows, so a contact with no number gives
        // FileNotFoundException; the phone's provider also exports contacts without numbers, with
        // more fields than FN and TEL.
        Cursor c = helper.getReadableDatabase().rawQuery("SELECT display_name, number FROM phones_view WHERE lookup = ?",
                new String[] {uri.getLastPathSegment()});
        try {
            while (c.moveToNext()) {
                if (card.length() == 0) {
                    card.append("BEGIN:VCARD\r\nVERSION:3.0\r\nFN:").append(c.getString(0)).append("\r\n");
                }
                card.append("TEL:").append(c.getString(1)).append("\r\n");
            }
        } finally {
            c.close();
        }
        if (card.length() == 0) {
            throw new FileNotFoundException(uri.toString());
        }
        card.append("END:VCARD\r\n");
        try {
            File file = File.createTempFile("vcard", ".vcf", getContext().getCacheDir());
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(card.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
            return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, file.length());
        } catch (IOException e) {
            throw new FileNotFoundException(e.toString());
        }
    }
}
