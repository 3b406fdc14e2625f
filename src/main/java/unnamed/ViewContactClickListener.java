/*
 * On a click it takes the first recipient and builds one of two contacts intents, chosen by
 * whether that recipient has a lookup key, then starts it from the given activity; email
 * recipients start nothing.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;

import co.fendavio.model.BaseConversation;
import co.fendavio.model.Contact;
import co.fendavio.ui.activity.BaseActivity;
import co.fendavio.ui.dialog.ConvoDetailsDialog;
import co.fendavio.util.TelephonyUtils;

/**
 * Opens the conversation's first recipient in the contacts app, or offers to add it when it is
 * not saved yet. The same rule as ContactClickListener on the conversation screen.
 */
public class ViewContactClickListener implements View.OnClickListener {

    final ConvoDetailsDialog detailsDialog;
    final BaseActivity activity;
    final BaseConversation conversation;

    public ViewContactClickListener(ConvoDetailsDialog detailsDialog, BaseActivity activity,
                                    BaseConversation conversation) {
        this.detailsDialog = detailsDialog;
        this.activity = activity;
        this.conversation = conversation;
    }

    @Override
    public void onClick(View view) {
        // Assumes the conversation has at least one recipient; only the first is used, even in a
        // group.
        Contact contact = conversation.getRecipients().get(0);
        // An email address has no phone contact to show or add, so the click does nothing for it.
        if (!TelephonyUtils.isEmailAddress(contact.getNumber())) {
            Intent intent;
            // TextUtils.isEmpty treats a null key as empty too, so a recipient with no stored
            // lookup key goes to the add path.
            if (TextUtils.isEmpty(contact.getLookupKey())) {
                intent = new Intent(Intent.ACTION_INSERT);
                intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
                intent.putExtra(ContactsContract.Intents.Insert.PHONE, contact.getNumber());
                // Extra read by the contacts editor, asking it to close after saving so the user
                // comes back here.
                intent.putExtra("finishActivityOnSaveCompleted", true);
            } else {
                intent = new Intent(Intent.ACTION_VIEW);
                // The lookup URI stays valid even if the contact's row id changes, as the key is
                // appended as a path segment.
                Uri.Builder contactUri = ContactsContract.Contacts.CONTENT_LOOKUP_URI.buildUpon();
                contactUri.appendPath(contact.getLookupKey());
                intent.setData(contactUri.build());
            }
            activity.startActivity(intent);
        }
    }
}
