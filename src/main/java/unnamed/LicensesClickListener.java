/*
 * Opens the licenses screen from settings. It asks LicensesFragment to build the intent for the
 * fragment's activity and starts that intent from the fragment.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import co.fendavio.ui.fragment.LicensesFragment;
import co.fendavio.ui.fragment.SettingsFragment;

public class LicensesClickListener implements View.OnClickListener
{
	final SettingsFragment fragment;
		
	public LicensesClickListener(SettingsFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View view)
    {
		Intent intent = LicensesFragment.getIntent(fragment.getActivity());
		fragment.startActivity(intent);
    }
}
