/*
 * Click listener that acts on the first recipient of the fragment's conversation. A phone number
 * with no saved contact opens the contact editor prefilled with that number. A saved contact opens
 * its page by lookup key. An email address does nothing.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;

import co.fendavio.model.Contact;
import co.fendavio.ui.fragment.ConversationDetailFragment;
import co.fendavio.util.TelephonyUtils;

public class ContactClickListener implements View.OnClickListener {

    final ConversationDetailFragment fragment;

    public ContactClickListener(ConversationDetailFragment fragment) {
        this.fragment = fragment;
    }

    /* Opens the first recipient's contact, or offers to add it when it is not saved yet. */

    @Override
    public void onClick(View v) {
        // Only the first recipient is used, so a group conversation opens its first member, and
        // the recipient list must not be empty.
        Contact contact = this.fragment.conversation.getRecipients().get(0);
        if (!TelephonyUtils.isEmailAddress(contact.getNumber())) {
            if (TextUtils.isEmpty(contact.getLookupKey())) {
                Intent intent = new Intent(Intent.ACTION_INSERT);
                intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
                intent.putExtra(ContactsContract.Intents.Insert.PHONE,
                        contact.getNumber());
                // This extra asks the contacts editor to close itself once the contact is saved.
                intent.putExtra("finishActivityOnSaveCompleted", true);
                // The editor's result comes back to the fragment under request code 3281.
                this.fragment.startActivityForResult(intent, 3281);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The contact is addressed by its lookup key appended to the lookup URI, not by a
                // row id.
                Uri.Builder contactUri = ContactsContract.Contacts.CONTENT_LOOKUP_URI.buildUpon();
                contactUri.appendPath(
                        contact.getLookupKey());
                intent.setData(contactUri.build());
                this.fragment.startActivity(intent);
            }
        }
    }
}
