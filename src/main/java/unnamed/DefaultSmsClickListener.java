/*
 * Asks the hosting BaseActivity to show its make-default-SMS dialog, with DefaultSmsCallback
 * receiving the result. Nothing happens while the fragment is detached.
 */
package unnamed;

import android.view.View;

import co.fendavio.ui.activity.BaseActivity;
import co.fendavio.ui.fragment.MainFragment;

public class DefaultSmsClickListener implements View.OnClickListener
{
	final MainFragment fragment;
	
	public DefaultSmsClickListener(MainFragment fragment)
	{
		this.fragment = fragment;
	}
	@Override
	public void onClick(View v)
	{
		if (fragment.getActivity() != null)
			((BaseActivity)fragment.getActivity()).showMakeDefaultSmsDialog(new DefaultSmsCallback(this), true);
	}
}
