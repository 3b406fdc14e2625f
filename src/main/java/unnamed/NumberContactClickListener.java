/*
 * Runs when the accept button is tapped. It turns the number or email typed into the search box
 * into a one-contact list and passes that list to PersonListFragment.updateContacts.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;

import co.fendavio.model.Contact;
import co.fendavio.model.ContactList;
import co.fendavio.ui.fragment.PersonListFragment;
import co.fendavio.util.TelephonyUtils;

class NumberContactClickListener implements View.OnClickListener
{
	final SearchTextWatcher owner;
	final String address;
	final String name;
	
	NumberContactClickListener(SearchTextWatcher owner, String address, String name)
	{
		this.owner = owner;
		this.address = address;
		this.name = name;
	}
	
	@Override
	public void onClick(View v)
	{
		Contact contact = null;
		if(TelephonyUtils.isEmailAddress(address))
		{
			// For an email address, the Contact is built directly, with the address used for both
			// of the first two fields.
			contact = new Contact(address, address, null);
		}
		else
		{
			contact = Contact.get(owner.fragment.getActivity(), address);
			// The typed name is used, upper-cased, only when the looked-up contact has no name of
			// its own. For example, "flowers" becomes "FLOWERS".
			if (!TextUtils.isEmpty(name) && TextUtils.isEmpty(contact.getName())) 
				contact.setName(name.toUpperCase());
		}

		if (contact != null)
		{
			ContactList contacts = new ContactList();
			contacts.add(contact);
			PersonListFragment.updateContacts(owner.fragment, contacts);
		}
	}
}
