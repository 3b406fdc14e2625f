/*
 * Reacts to the default-SMS-app dialog opened by DefaultSmsClickListener. On success it hides the
 * main screen's warning and calls mainScreenDefaultSet on every pager page that is a BaseFragment.
 * On failure it does nothing.
 */
package unnamed;

import android.view.View;

import co.fendavio.ui.activity.BaseActivity;
import co.fendavio.ui.fragment.BaseFragment;
import co.fendavio.ui.fragment.MainFragment;

class DefaultSmsCallback implements BaseActivity.OnSmsDefaultCallback
{
	final DefaultSmsClickListener owner;
	
	DefaultSmsCallback(DefaultSmsClickListener owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void onSuccess()
	{
		owner.fragment.smsWarningView.setVisibility(View.GONE);
		// The pager adapter can be null, and then only the warning is hidden.
		if (MainFragment.getPagerAdapter(owner.fragment) != null)
		{
			for (int i = 0; i < MainFragment.getPagerAdapter(owner.fragment).getCount(); i++)
			{
				if (MainFragment.getPagerAdapter(owner.fragment).getFragment(i) instanceof BaseFragment)
					((BaseFragment)MainFragment.getPagerAdapter(owner.fragment).getFragment(i)).mainScreenDefaultSet();
			}
		}
	}
	
	@Override
	public void onFailure() { }
}
