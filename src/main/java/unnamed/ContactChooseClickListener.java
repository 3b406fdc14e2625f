/*
 * Handles a tap on a contact-list row by opening a choose-contact dialog for that row's contact
 * list. The dialog gets a ContactChooseCallback, which writes the picked contact back into this
 * fragment's recipients.
 */
package unnamed;

import android.view.View;

import co.fendavio.adapter.ContactListAdapter;
import co.fendavio.model.ContactList;
import co.fendavio.ui.dialog.ChooseContactDialog;
import co.fendavio.ui.fragment.ConversationCreateFragment;

public class ContactChooseClickListener implements ContactListAdapter.ItemClickListener {

    final ConversationCreateFragment fragment;

    public ContactChooseClickListener(ConversationCreateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v, int position) {
        // A detached fragment has no activity to give the dialog as its context, so the tap is
        // ignored.
        if (fragment.getActivity() != null) {
            ChooseContactDialog.Callback callback = new ContactChooseCallback(this);

            final ContactList list = ConversationCreateFragment.getContactAdapter(fragment).getItem(position);
            new ChooseContactDialog(fragment.getActivity(), list, callback);
        }
    }
}
