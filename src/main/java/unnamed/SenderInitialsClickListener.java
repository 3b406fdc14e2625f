/*
 * Handles a tap on the sender's initials. If the contact has a lookup key, it opens that contact's
 * card. Otherwise, if a number is known, it starts adding a new contact with that number. It does
 * nothing for senders whose number is an email address. An AndroidRuntimeException from starting
 * the activity is swallowed.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;
import android.view.View;

import co.fendavio.model.Contact;
import co.fendavio.util.TelephonyUtils;
import co.fendavio.widget.messagelistitems.MessageListItem;

public class SenderInitialsClickListener implements View.OnClickListener {

    final Contact contact;
    final MessageListItem item;

    public SenderInitialsClickListener(MessageListItem item, Contact contact) {
        this.item = item;
        this.contact = contact;
    }

    @Override
    public void onClick(View v) {
        // The email check comes before both branches, so even a contact with a lookup key is
        // ignored when its number is an email address.
        if (TelephonyUtils.isEmailAddress(contact.getNumber())) {
            return;
        }

        if (!TextUtils.isEmpty(contact.getLookupKey())) {
            final Intent intent = new Intent(Intent.ACTION_VIEW);

            // The view URI is CONTENT_LOOKUP_URI with the lookup key appended as one path segment.
            final Uri.Builder builder = ContactsContract.Contacts.CONTENT_LOOKUP_URI.buildUpon();
            builder.appendPath(contact.getLookupKey());

            intent.setData(builder.build());
            try {
                item.context.startActivity(intent);
            } catch (AndroidRuntimeException e) {
                // pass
            }
        } else if (!TextUtils.isEmpty(contact.getNumber())) {
            // Prompt user to add this person to contact list
            final Intent intent = new Intent(Intent.ACTION_INSERT);
            // The raw-contact type together with the PHONE extra opens an insert screen with the
            // number filled in.
            intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);

            intent.putExtra(ContactsContract.Intents.Insert.PHONE, contact.getNumber());
            try {
                item.context.startActivity(intent);
            } catch (AndroidRuntimeException e) {
            }
        }
    }
}
