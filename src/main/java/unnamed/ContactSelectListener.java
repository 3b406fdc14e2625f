/*
 * Treats a tap on a contact row as selecting it. The adapter item at that position is itself a
 * ContactList, and it is passed whole to PersonListFragment.updateContacts.
 */
package unnamed;

import android.view.View;

import co.fendavio.adapter.ContactListAdapter;
import co.fendavio.model.ContactList;
import co.fendavio.ui.fragment.PersonListFragment;

public class ContactSelectListener implements ContactListAdapter.ItemClickListener
{
	final PersonListFragment fragment;
	
	public ContactSelectListener(PersonListFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View view, int position)
	{
		ContactList contacts = fragment.contactAdapter.getItem(position);
		PersonListFragment.updateContacts(fragment, contacts);
	}
}
