/*
 * When the frequent-contact dialog reports a removal, this reruns FrequentContactsQuery over the
 * fragment's contact list and passes both lists to the adapter to refresh the rows.
 */
package unnamed;

import co.fendavio.lookup.FrequentContactsQuery;
import co.fendavio.ui.dialog.FrequentContactDialog;

class FrequentContactCallback implements FrequentContactDialog.FrequentContact
{
	final FrequentContactClickListener owner;
	
	FrequentContactCallback(FrequentContactClickListener owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void removed()
	{
		owner.fragment.contactAdapter.setContactList(FrequentContactsQuery.query(owner.fragment.getActivity(), owner.fragment.contactList), owner.fragment.contactList);
	}
}
