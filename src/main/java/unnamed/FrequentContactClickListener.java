/*
 * Opens a FrequentContactDialog for the tapped row position when the fragment has an activity.
 * Removals come back through FrequentContactCallback, which refreshes the fragment's adapter.
 */
package unnamed;

import android.view.View;

import co.fendavio.adapter.ContactListAdapter;
import co.fendavio.ui.dialog.FrequentContactDialog;
import co.fendavio.ui.fragment.PersonListFragment;

public class FrequentContactClickListener implements ContactListAdapter.ItemClickListener
{
	final PersonListFragment fragment;
	
	public FrequentContactClickListener(PersonListFragment fragment)
	{
		this.fragment = fragment;	
	}
	
	@Override
	public void onClick(View view, int position)
	{
		if (fragment.getActivity() != null)
			new FrequentContactDialog(fragment.getActivity(), position, new FrequentContactCallback(this));
	}
}
