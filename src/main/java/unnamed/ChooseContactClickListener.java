/*
 * Opens a ChooseContactDialog for the tapped contact row. The pick comes back through
 * ChooseContactCallback, which reads this listener's fragment.
 */
package unnamed;

import android.view.View;

import co.fendavio.adapter.ContactListAdapter;
import co.fendavio.ui.dialog.ChooseContactDialog;
import co.fendavio.ui.fragment.PersonListFragment;

public class ChooseContactClickListener implements ContactListAdapter.ItemClickListener
{
	final PersonListFragment fragment;
	
	public ChooseContactClickListener(PersonListFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View view, int position)
   	{
		// With no activity the fragment is detached, so no dialog is shown.
		if (fragment.getActivity() != null)
		{
			new ChooseContactDialog(fragment.getActivity(), fragment.contactAdapter.getItem(position), new ChooseContactCallback(this));
		}
   	}
}
