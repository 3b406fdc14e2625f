/*
 * Opens the owner editor from the navigation drawer by passing the fragment's activity to
 * OwnerManager.editOwner.
 */
package unnamed;

import android.view.View;

import co.fendavio.api.OwnerManager;
import co.fendavio.ui.fragment.NavigationDrawerFragment;

public class OwnerEditClickListener implements View.OnClickListener {
	
	final NavigationDrawerFragment fragment;
	
	public OwnerEditClickListener(NavigationDrawerFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View view)
    {
        OwnerManager.editOwner(fragment.getActivity());
    }
}
