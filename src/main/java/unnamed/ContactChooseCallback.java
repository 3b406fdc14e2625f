/*
 * Receives the contact picked in the choose-contact dialog and adds it to the create fragment's
 * recipients, then redraws the recipient list and clears the typed recipient text. It reaches that
 * fragment through the click listener that opened the dialog.
 */
package unnamed;

import co.fendavio.model.Contact;
import co.fendavio.ui.dialog.ChooseContactDialog;
import co.fendavio.ui.fragment.ConversationCreateFragment;

class ContactChooseCallback implements ChooseContactDialog.Callback {

    final ContactChooseClickListener clickListener;

    ContactChooseCallback(ContactChooseClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void chosen(Contact contact) {
        ConversationCreateFragment.getRecipients(clickListener.fragment).addContact(contact);
        ConversationCreateFragment.renderRecipients(clickListener.fragment, ConversationCreateFragment.getRecipients(clickListener.fragment));
        clickListener.fragment.recipientInput.setText("");
    }
}
