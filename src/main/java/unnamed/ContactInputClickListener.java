/*
 * Turns the text typed in the recipient field into a contact and adds it to the create fragment's
 * recipients. Text that TelephonyUtils accepts as an email address becomes a contact whose name
 * and address are that text. Any other text is converted with alphaNumberToNumber and then looked
 * up with Contact.get. The recipient list is then redrawn and the field cleared.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;

import co.fendavio.model.Contact;
import co.fendavio.model.ContactList;
import co.fendavio.ui.fragment.ConversationCreateFragment;
import co.fendavio.util.TelephonyUtils;

public class ContactInputClickListener implements View.OnClickListener {

    final ConversationCreateFragment fragment;

    public ContactInputClickListener(ConversationCreateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (fragment.getActivity() != null) {
            // Recipients are created lazily, so the adds below always have a list to write to.
            if (ConversationCreateFragment.getRecipients(fragment) == null) {
                ConversationCreateFragment.setRecipients(fragment, new ContactList());
            }

            String textInput = fragment.recipientInput.getText().toString().trim();

            if (TelephonyUtils.isEmailAddress(textInput)) {
                Contact contact = new Contact(textInput, textInput, null);
                ConversationCreateFragment.getRecipients(fragment).addContact(contact);
                ConversationCreateFragment.renderRecipients(fragment, ConversationCreateFragment.getRecipients(fragment));
            } else {
                String address = TelephonyUtils.alphaNumberToNumber(textInput);

                // Fall back to the raw input when it can't be converted to a number
                if (TextUtils.isEmpty(address)) {
                    // Clearing textInput here keeps the raw text from also being set as the
                    // upper-cased name below.
                    address = textInput;
                    textInput = "";
                }

                Contact contact = Contact.get(fragment.getActivity(), address);
                // The typed text becomes the contact's name, upper-cased, only when conversion
                // produced an address and the looked-up contact has no name of its own.
                if (!TextUtils.isEmpty(textInput) && TextUtils.isEmpty(contact.getName())) {
                    contact.setName(textInput.toUpperCase());
                }

                ConversationCreateFragment.getRecipients(fragment).addContact(contact);
                ConversationCreateFragment.renderRecipients(fragment, ConversationCreateFragment.getRecipients(fragment));
            }

            fragment.recipientInput.setText("");
        }
    }
}
