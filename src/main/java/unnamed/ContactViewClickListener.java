/*
 * Opens the system contact card for a tapped row. It builds a lookup URI from the first contact in
 * that row's list and starts an ACTION_VIEW intent with it.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;

import co.fendavio.adapter.ContactListAdapter;
import co.fendavio.model.Contact;
import co.fendavio.ui.fragment.PersonListFragment;

public class ContactViewClickListener implements ContactListAdapter.ItemClickListener
{	
	final PersonListFragment fragment;
	
	public ContactViewClickListener(PersonListFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View view, int position)
   	{
		// A row whose list is empty has no contact to show, so the tap is ignored.
		if (fragment.contactAdapter.getItem(position).size() > 0)
		{
       		Contact contact = fragment.contactAdapter.getItem(position).get(0);
       		Intent intent = new Intent(Intent.ACTION_VIEW);
       		Uri.Builder uri = ContactsContract.Contacts.CONTENT_LOOKUP_URI.buildUpon();
       		// The lookup key becomes one path segment appended to CONTENT_LOOKUP_URI.
       		uri.appendPath(contact.getLookupKey());
       		intent.setData(uri.build());
       		fragment.startActivity(intent);
        }
	}	
}
