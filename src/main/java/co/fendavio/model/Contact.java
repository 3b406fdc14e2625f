package co.fendavio.model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import co.fendavio.util.TelephonyUtils;

import java.util.Locale;

/**
 * One address (phone number or e-mail) and what the phone's Contacts know of it. Plain fields only,
 * so Gson can write and read it inside a ContactList.
 */
public class Contact {

    /** Number types as the lists label them: 1 mobile, 2 home, 3 work, anything else other. */
    private static final int NUMBER_TYPE_OTHER = 0;
    private static final int NUMBER_TYPE_MOBILE = 1;
    private static final int NUMBER_TYPE_HOME = 2;
    private static final int NUMBER_TYPE_WORK = 3;

    private static final String[] PHONE_LOOKUP_PROJECTION = new String[] {
            PhoneLookup._ID, PhoneLookup.DISPLAY_NAME, PhoneLookup.PHOTO_THUMBNAIL_URI,
            PhoneLookup.LOOKUP_KEY, PhoneLookup.NUMBER, PhoneLookup.TYPE
    };

    private static final String[] EMAIL_LOOKUP_PROJECTION = new String[] {
            Email.CONTACT_ID, Email.DISPLAY_NAME, Email.PHOTO_THUMBNAIL_URI, Email.LOOKUP_KEY,
            Email.ADDRESS
    };

    private String number;
    private String name;
    private String photoUri;
    private String lookupKey;
    private long contactId;
    private int numberType;

    public Contact(String number, String name, String photoUri) {
        this.number = number;
        this.name = name;
        this.photoUri = photoUri;
    }

    /**
     * The contact for an address: its name, photo and keys when the phone's Contacts hold it, the
     * bare address otherwise (or when Contacts can't be read). The address is kept as given.
     */
    public static Contact get(Context context, String address) {
        if (address == null) {
            return null;
        }
        Contact contact = new Contact(address, "", null);
        if (TextUtils.isEmpty(address)) {
            return contact;
        }
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            if (TelephonyUtils.isEmailAddress(address)) {
                cursor = resolver.query(Uri.withAppendedPath(Email.CONTENT_LOOKUP_URI, Uri.encode(address)),
                        EMAIL_LOOKUP_PROJECTION, null, null, null);
            } else {
                cursor = resolver.query(Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(address)),
                        PHONE_LOOKUP_PROJECTION, null, null, null);
            }
            if (cursor != null && cursor.moveToFirst()) {
                contact.update(from(cursor, true));
            }
        } catch (Exception e) {
            // Contacts not readable (no permission): the bare address stands
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return contact;
    }

    /**
     * Reads the current row of a Contacts cursor: a phone data row (ContactList.PROJECTION), a
     * phone or e-mail look-up row, or a contact row without number (ContactList.PROJECTION_NO_NUM).
     */
    public static Contact from(Cursor cursor, boolean hasNumberColumn) {
        if (cursor == null) {
            return null;
        }
        String number = hasNumberColumn ? getString(cursor, Phone.NUMBER, PhoneLookup.NUMBER) : null;
        Contact contact = new Contact(number, getString(cursor, Phone.DISPLAY_NAME),
                getString(cursor, Phone.PHOTO_THUMBNAIL_URI));
        contact.lookupKey = getString(cursor, Phone.LOOKUP_KEY);
        // a data row has the contact's id in contact_id; a contact or look-up row in _id
        int idColumn = cursor.getColumnIndex(Phone.CONTACT_ID);
        if (idColumn < 0) {
            idColumn = cursor.getColumnIndex(BaseColumns._ID);
        }
        contact.contactId = idColumn < 0 || cursor.isNull(idColumn) ? 0 : cursor.getLong(idColumn);
        if (hasNumberColumn) {
            int typeColumn = cursor.getColumnIndex(Phone.TYPE);
            if (typeColumn < 0) {
                typeColumn = cursor.getColumnIndex(PhoneLookup.TYPE);
            }
            if (typeColumn >= 0 && !cursor.isNull(typeColumn)) {
                contact.numberType = toNumberType(cursor.getInt(typeColumn));
            }
        }
        return contact;
    }

    private static String getString(Cursor cursor, String... columns) {
        for (String column : columns) {
            int index = cursor.getColumnIndex(column);
            if (index >= 0) {
                return cursor.getString(index);
            }
        }
        return null;
    }

    private static int toNumberType(int phoneType) {
        switch (phoneType) {
            case Phone.TYPE_MOBILE:
                return NUMBER_TYPE_MOBILE;
            case Phone.TYPE_HOME:
                return NUMBER_TYPE_HOME;
            case Phone.TYPE_WORK:
                return NUMBER_TYPE_WORK;
            default:
                return NUMBER_TYPE_OTHER;
        }
    }

    /**
     * Takes what the Contacts know from another read of the same person; the address stays.
     */
    public void update(Contact other) {
        if (other == null) {
            return;
        }
        name = other.name;
        photoUri = other.photoUri;
        lookupKey = other.lookupKey;
        contactId = other.contactId;
        numberType = other.numberType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public String getLookupKey() {
        return lookupKey;
    }

    public long getContactId() {
        return contactId;
    }

    public int getNumberType() {
        return numberType;
    }

    /**
     * The name, or the formatted number when there is no name (or the name is the number).
     */
    public String getNameDisplay() {
        if (TextUtils.isEmpty(name) || name.equals(number)) {
            return getNumberDisplay();
        }
        return name;
    }

    /**
     * The number formatted for the phone's country; an e-mail address as it is.
     */
    public String getNumberDisplay() {
        if (TextUtils.isEmpty(number) || TelephonyUtils.isEmailAddress(number)) {
            return number;
        }
        String formatted = PhoneNumberUtils.formatNumber(number, Locale.getDefault().getCountry());
        return TextUtils.isEmpty(formatted) ? number : formatted;
    }

    /**
     * Same address: e-mails compared as text, numbers the way the phone compares them.
     */
    boolean hasSameNumber(String other) {
        if (number == null || other == null) {
            return number == other;
        }
        return TelephonyUtils.compareAddresses(number, other);
    }
}
