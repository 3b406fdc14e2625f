/*
 * Opens the about page from the navigation drawer. It hosts WebViewFragment in
 * FragmentHostActivity, titled with the about string and given the url_about resource as its web
 * view extra.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import co.fendavio.R;
import co.fendavio.ui.activity.FragmentHostActivity;
import co.fendavio.ui.fragment.NavigationDrawerFragment;

public class WebViewClickListener implements View.OnClickListener
{
	final NavigationDrawerFragment fragment;
	
	public WebViewClickListener(NavigationDrawerFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View view)
    {
    	Intent intent = new Intent(fragment.getActivity(), FragmentHostActivity.class);
		// FragmentHostActivity reads these keys, and the fragment is named by its full class-name
		// string.
		intent.putExtra("FragmentHostActivity:FragmentClassNameKey", "co.fendavio.ui.fragment.WebViewFragment");
		intent.putExtra("FragmentHostActivity:ActionBarTitleKey", fragment.getString(R.string.action_title_about));
		intent.putExtra("FragmentHostActivity:WebViewExtrasKey", fragment.getString(R.string.url_about));
		fragment.startActivity(intent);
    }
}
