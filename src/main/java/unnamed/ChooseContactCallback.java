/*
 * Receives the contact picked in a ChooseContactDialog, wraps it in a one-element ContactList and
 * hands that list to the owning listener's PersonListFragment through updateContacts.
 */
package unnamed;

import co.fendavio.model.Contact;
import co.fendavio.model.ContactList;
import co.fendavio.ui.dialog.ChooseContactDialog;
import co.fendavio.ui.fragment.PersonListFragment;

class ChooseContactCallback implements ChooseContactDialog.Callback
{
	final ChooseContactClickListener owner;
	
	ChooseContactCallback(ChooseContactClickListener owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void chosen(Contact contact)
	{
		ContactList contacts = new ContactList();
		contacts.add(contact);
		PersonListFragment.updateContacts(owner.fragment, contacts);
	}
}
