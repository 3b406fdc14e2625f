package co.fendavio.model;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Recipients of a conversation, or rows of the phone's Contacts. A plain list of Contact, so Gson
 * can write it and read it back with fromJson(json, ContactList.class).
 */
public class ContactList extends ArrayList<Contact> {

    /** Separates the addresses in serialize(); never ':' (frequent contacts are ':'-joined). */
    private static final String SEPARATOR = ";";

    /** One row per phone number of every contact. */
    public static final Uri QUERY_URI = Phone.CONTENT_URI;

    public static final String[] PROJECTION = new String[] {
            Phone._ID,
            Phone.CONTACT_ID,
            Phone.DISPLAY_NAME,
            Phone.PHOTO_THUMBNAIL_URI,
            Phone.LOOKUP_KEY,
            Phone.NUMBER,
            Phone.TYPE
    };

    /** For contact rows that have no number column, such as the owner's profile. */
    public static final String[] PROJECTION_NO_NUM = new String[] {
            Contacts._ID,
            Contacts.DISPLAY_NAME,
            Contacts.PHOTO_THUMBNAIL_URI,
            Contacts.LOOKUP_KEY
    };

    /** The selections used with QUERY_URI carry their values inline. */
    public static final String[] SELECTION_ARGS = null;

    public ContactList() {
    }

    /**
     * One contact per row of the cursor, in its order; a null cursor gives an empty list.
     */
    public ContactList(Cursor cursor, boolean hasNumberColumn) {
        if (cursor != null) {
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                add(Contact.from(cursor, hasNumberColumn));
            }
        }
    }

    /**
     * Adds the contact unless the list holds its address already.
     */
    public void addContact(Contact contact) {
        if (contact != null && indexOfNumber(contact.getNumber()) < 0) {
            add(contact);
        }
    }

    public void removeContact(Contact contact) {
        if (!remove(contact) && contact != null) {
            int index = indexOfNumber(contact.getNumber());
            if (index >= 0) {
                remove(index);
            }
        }
    }

    private int indexOfNumber(String number) {
        for (int i = 0; i < size(); i++) {
            if (get(i).hasSameNumber(number)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * True when a contact's shown name holds the (lower-case) text.
     */
    public boolean nameContains(String lowerCaseText) {
        for (Contact contact : this) {
            String name = contact.getNameDisplay();
            if (name != null && name.toLowerCase().contains(lowerCaseText)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The addresses, ';'-separated; read back by getListForPhoneNumbers.
     */
    public String serialize() {
        StringBuilder sb = new StringBuilder();
        for (Contact contact : this) {
            if (sb.length() > 0) {
                sb.append(SEPARATOR);
            }
            sb.append(contact.getNumber());
        }
        return sb.toString();
    }

    /**
     * The contacts for ';'-separated addresses (one address alone too): the matching contact of
     * this list where there is one, else the phone's Contacts' one.
     */
    public ContactList getListForPhoneNumbers(Context context, String serialized) {
        ContactList list = new ContactList();
        if (TextUtils.isEmpty(serialized)) {
            return list;
        }
        for (String number : serialized.split(SEPARATOR)) {
            number = number.trim();
            if (!TextUtils.isEmpty(number)) {
                int index = indexOfNumber(number);
                list.addContact(index >= 0 ? get(index) : Contact.get(context, number));
            }
        }
        return list;
    }
}
