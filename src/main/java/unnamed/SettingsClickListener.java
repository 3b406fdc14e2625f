/*
 * Opens settings from the navigation drawer. It starts FragmentHostActivity with extras that name
 * SettingsFragment as the fragment to host and set the settings action-bar title.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import co.fendavio.R;
import co.fendavio.ui.activity.FragmentHostActivity;
import co.fendavio.ui.fragment.NavigationDrawerFragment;

public class SettingsClickListener implements View.OnClickListener
{
	final NavigationDrawerFragment fragment;
	
	public SettingsClickListener(NavigationDrawerFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View view)
    {
    	if (fragment.getActivity() != null)
        {
	    	Intent intent = new Intent(fragment.getActivity(), FragmentHostActivity.class);
			// The fragment is named by a full class-name string, so renaming or moving
			// SettingsFragment isn't caught at compile time.
			intent.putExtra("FragmentHostActivity:FragmentClassNameKey", "co.fendavio.ui.fragment.SettingsFragment");
	        intent.putExtra("FragmentHostActivity:ActionBarTitleKey", fragment.getString(R.string.action_title_settings));
			fragment.startActivity(intent);
        }
    }
}
