/*
 * Adds every contact in the tapped adapter row's contact list to the create fragment's recipients,
 * then redraws them and clears the recipient input. Unlike ContactChooseClickListener, it adds all
 * of them without a dialog and does not check for an attached activity.
 */
package unnamed;

import android.view.View;

import co.fendavio.adapter.ContactListAdapter;
import co.fendavio.model.ContactList;
import co.fendavio.ui.fragment.ConversationCreateFragment;

public class ContactItemClickListener implements ContactListAdapter.ItemClickListener {

    final ConversationCreateFragment fragment;

    public ContactItemClickListener(ConversationCreateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v, int position) {
        ContactList list = ConversationCreateFragment.getContactAdapter(fragment).getItem(position);
        for (int i = 0; i < list.size(); i++) {
            ConversationCreateFragment.getRecipients(fragment).addContact(list.get(i));
        }
        ConversationCreateFragment.renderRecipients(fragment, ConversationCreateFragment.getRecipients(fragment));
        fragment.recipientInput.setText("");
    }
}
