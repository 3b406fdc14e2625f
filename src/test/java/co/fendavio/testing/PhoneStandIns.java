package co.fendavio.testing;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import phonestandin.ContactsStandIn;
import phonestandin.TelephonyStandIn;

/**
 * Puts the phone's stores (stubs/phonestandin) in place under Robolectric, as the phone has them, and adds rows
 * to them the way the phone's own apps do.
 */
public class PhoneStandIns {

    public static void register() {
        ProviderInfo telephony = new ProviderInfo();
        telephony.authority = TelephonyStandIn.AUTHORITIES;
        Robolectric.buildContentProvider(TelephonyStandIn.class).create(telephony);
        ProviderInfo contacts = new ProviderInfo();
        contacts.authority = ContactsStandIn.AUTHORITY;
        Robolectric.buildContentProvider(ContactsStandIn.class).create(contacts);
    }

    /** An SMS in the given box (1 inbox, 2 sent...); the store files it in the address's thread. */
    public static Uri addSms(String address, String body, long date, int type) {
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("body", body);
        values.put("date", date);
        values.put("type", type);
        return resolver().insert(Uri.parse("content://sms"), values);
    }

    /** A contact with one mobile number; returns its contact id. */
    public static long addContact(String name, String number) {
        ContentResolver resolver = resolver();
        long id = Long.parseLong(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues())
                .getLastPathSegment());
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, id);
        values.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        values.put(StructuredName.DISPLAY_NAME, name);
        resolver.insert(ContactsContract.Data.CONTENT_URI, values);
        values.clear();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, id);
        values.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        values.put(Phone.NUMBER, number);
        values.put(Phone.TYPE, Phone.TYPE_MOBILE);
        resolver.insert(ContactsContract.Data.CONTENT_URI, values);
        return id;
    }

    private static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }
}
