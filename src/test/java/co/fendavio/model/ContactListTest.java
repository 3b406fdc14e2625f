/*
 * Builds contacts from the phone's contact rows registered by PhoneStandIns and checks three
 * paths: Contact.get for a single number, ContactList built from the pickers' cursor, and
 * getListForPhoneNumbers for a semicolon-joined string. It then checks that such a list survives a
 * Gson round trip and serialize, and that addContact and removeContact keep it keyed by number.
 */
package co.fendavio.model;

import android.content.Context;
import android.database.Cursor;

import co.fendavio.testing.PhoneStandIns;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ContactListTest {

    @Test
    public void contactsComeFromThePhoneAndRoundTripThroughSerializeAndGson() {
        // Registering the phone's providers first is needed before any contact lookup or cursor
        // query.
        PhoneStandIns.register();
        Context context = RuntimeEnvironment.getApplication();
        // Stored without dashes, yet looked up below with dashes, so number matching must ignore
        // formatting.
        long annId = PhoneStandIns.addContact("Ann Smith", "5551230001");
        PhoneStandIns.addContact("Bob", "5551230002");

        Contact ann = Contact.get(context, "555-123-0001");
        assertEquals("555-123-0001", ann.getNumber());
        assertEquals("Ann Smith", ann.getNameDisplay());
        assertEquals(annId, ann.getContactId());
        assertFalse(ann.getLookupKey().isEmpty());
        assertEquals(1, ann.getNumberType()); // the lists' "mobile"
        // A number with no contact gives an empty name and contact id 0, and its display name
        // falls back to the displayed number.
        Contact stranger = Contact.get(context, "5559990000");
        assertEquals("", stranger.getName());
        assertEquals(0, stranger.getContactId());
        assertEquals(stranger.getNumberDisplay(), stranger.getNameDisplay());

        // as the contact pickers load them
        Cursor cursor = context.getContentResolver().query(ContactList.QUERY_URI, ContactList.PROJECTION,
                "has_phone_number = '1'", ContactList.SELECTION_ARGS, "times_contacted DESC");
        // ContactList is built while the cursor is open and the cursor is closed right after, so
        // the list must not keep reading from it.
        ContactList all = new ContactList(cursor, true);
        cursor.close();
        assertEquals(2, all.size());
        assertTrue(all.nameContains("bob"));

        // Numbers come semicolon-joined; a known one resolves to its contact and an unknown one
        // still gets an entry, in the given order.
        ContactList chosen = all.getListForPhoneNumbers(context, "5551230002;5559990000");
        assertEquals("Bob", chosen.get(0).getName());
        // Only the digits are compared, since the display form may add formatting.
        assertEquals("5559990000", chosen.get(1).getNameDisplay().replaceAll("[^0-9]", ""));
        assertEquals("5551230002;5559990000", chosen.serialize());

        // The Gson copy must keep enough to serialize and resolve back to the same numbers as the
        // original.
        ContactList back = new Gson().fromJson(new Gson().toJson(chosen), ContactList.class);
        assertEquals("Bob", back.get(0).getName());
        assertEquals(chosen.serialize(), all.getListForPhoneNumbers(context, back.serialize()).serialize());

        // Bob's number again, in dashed form, must not add a second entry, so the size stays 2.
        back.addContact(new Contact("555-123-0002", "", null));
        assertEquals(2, back.size());
        // Removing the first entry leaves only the unknown number in the serialized string.
        back.removeContact(back.get(0));
        assertEquals("5559990000", back.serialize());
    }
}
