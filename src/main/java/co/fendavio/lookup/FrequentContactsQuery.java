/*
 * Keeps the user's frequent contacts as one colon-separated string in the app datastore, each
 * entry a serialized contact list. Entries are appended, removed by index and turned back into
 * contact lists against a current list. On first use with contact permission, the string is filled
 * from the SMS/MMS conversation threads. Recipient IDs are tallied across threads, ordered by
 * ContactCount, and up to five canonical addresses are kept.
 */
package co.fendavio.lookup;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony.ThreadsColumns;
import android.text.TextUtils;

import co.fendavio.app.OstApplication;
import co.fendavio.model.ContactCount;
import co.fendavio.model.ContactList;
import co.fendavio.util.PermissionUtils;
import co.fendavio.util.TelephonyUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FrequentContactsQuery {
	/**
	 * Lists conversation threads, one row per thread.
	 */
	public static final Uri QUERY_URI =
			Uri.parse("content://mms-sms/conversations?simple=true");

	public static final String[] PROJECTION = new String[] {
			ThreadsColumns.DATE, ThreadsColumns.MESSAGE_COUNT, ThreadsColumns.RECIPIENT_IDS
	};
	public static final String SELECTION = null; // not used
	public static final String[] SELECTION_ARGS = null; // not used

	/**
	 * The provider's default order is used; the ranking is done in code afterwards.
	 */
	public static final String SORT_ORDER = null;
	
	/**
	 * These are indices into PROJECTION and must stay in step with its order.
	 */
	public static final int COL_DATE = 0;
	public static final int COL_MSG_COUNT = 1;
	public static final int COL_REC_IDS = 2;

	public static void addFrequentContact(ContactList list) {
		// An empty list is never stored.
		if (list.size() > 0) {
			String previous = OstApplication.getDatastore().getFrequentContacts();

			// No leading colon when the store is empty: "" becomes "a", while "a" becomes "a:b".
			String deliminator = (TextUtils.isEmpty(previous)) ? "" : ":";

			previous += (deliminator + list.serialize());
			OstApplication.getDatastore().setFrequentContacts(previous);
		}
	}

	public static void removeFrequentContact(int position) {
		String contacts = OstApplication.getDatastore().getFrequentContacts();

		String[] contactsArr = contacts.split(":");

		contacts = "";

		// For example, "a:b:c" with position 1 gives "a:" and then "a:c". A position outside the
		// range leaves every entry in place.
		for (int i=0; i<contactsArr.length; i++) {
			if (i != position) {
				contacts += contactsArr[i];

				if (i != contactsArr.length - 1)
					contacts += ":"; // don't add a deliminator for the last one
			}
		}
		// Removing the last entry leaves the delimiter after the one before it
		if (contacts.endsWith(":"))
			contacts = contacts.substring(0, contacts.length() - 1);

		OstApplication.getDatastore().setFrequentContacts(contacts);
	}

	/**
	 * The result keeps the stored order, so index i matches removeFrequentContact(i). An empty
	 * store still splits into one empty entry, which is passed on as it is.
	 */
	public static ArrayList<ContactList> query(Context context, ContactList currentList) {
		String contacts = OstApplication.getDatastore().getFrequentContacts();

		String[] contactsArr = contacts.split(":");

		ArrayList<ContactList> ret = new ArrayList<ContactList>();

		for (int i=0; i<contactsArr.length; i++) {
			ret.add(currentList.getListForPhoneNumbers(context, contactsArr[i]));
		}

		return ret;
	}

	/**
	 * This runs only once. The marker is set only after a build with permission, so calls made
	 * without permission leave it unset and a later call tries again.
	 */
	public static void setupFirstTimeContacts(Context context) {
		if (PermissionUtils.hasContactPermission(context)) {
			if (!OstApplication.getDatastore().isFirstFrequentContactsSet()) {
				String initialFrequentContacts = buildFrequentContacts(context);
				OstApplication.getDatastore().setFrequentContacts(initialFrequentContacts);
				OstApplication.getDatastore().markFirstFrequentContactsSet();
			}
		}
	}

	/**
	 * Returns null when the resolver gives no cursor.
	 */
	private static String buildFrequentContacts(Context context) {
		Cursor cursor = context.getContentResolver().query(QUERY_URI, PROJECTION, SELECTION,
				SELECTION_ARGS, SORT_ORDER);
		if (cursor != null) {
			try {
				Map<String, ContactCount> recipientIds = new HashMap<String, ContactCount>();
				// Query the recipient ID's and number of occurances in the conversations list
				while (cursor.moveToNext()) {
					String ids = cursor.getString(COL_REC_IDS);
					if (!TextUtils.isEmpty(ids)) {
						// A thread's recipient IDs are separated by spaces. An ID that appears in
						// several threads has its message counts and timestamps combined in one
						// ContactCount.
						String[] splitIds = ids.split(" ");
						int messageCount = cursor.getInt(COL_MSG_COUNT);
						long timestamp = cursor.getLong(COL_DATE);

						for (String number : splitIds) {
							number = TelephonyUtils.stripAllButNumbers(number);
							if (recipientIds.containsKey(number)) {
								ContactCount cc = recipientIds.get(number);
								cc.incrementCountAndTimestamp(messageCount, timestamp);
							}
							else
								recipientIds.put(number, new ContactCount(number, messageCount, timestamp));
						}
					}
				}

				// Sort so that the most frequently used numbers are first
				List<ContactCount> sortedRecipientIds = ContactCount.getContactsSortedByMessageCount(recipientIds);
				String frequentContacts = "";
				int position = 0;
				for (int i = 0; i < sortedRecipientIds.size(); i++) {
					// The digit-only ID keys the canonical-address lookup.
					long receiverId = Long.parseLong(sortedRecipientIds.get(i).receiverId);

					String address = getCanonicalAddress(context, receiverId);

					// IDs with no address are skipped and do not count toward the five.
					if (!TextUtils.isEmpty(address)) {
						frequentContacts += address;
						position++;
						// The fifth address returns at once with no trailing colon, e.g.
						// "a:b:c:d:e". The finally block still closes the cursor.
						if (position >= 5)
							return frequentContacts;
						else
							frequentContacts += ":";
					}
				}
				// Fewer than five addresses: drop the delimiter after the last one
				if (frequentContacts.endsWith(":"))
					frequentContacts = frequentContacts.substring(0, frequentContacts.length() - 1);
				return frequentContacts;
			} finally {
				cursor.close();
			}
		}
		return null;
	}

	private static String getCanonicalAddress(Context context, long id) {
		Cursor c =
				context.getContentResolver()
						.query(
						ContentUris.withAppendedId(Uri.parse("content://mms-sms/"
								+ "canonical-address"), id),
								null, null, null, null);

		String address = null;

		if (c.moveToFirst()) {
			// Now get the address
			address = c.getString(0);
		}
		c.close();

		return address;
	}
}
