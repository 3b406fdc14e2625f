package unnamed;

import android.view.View;

import co.fendavio.ui.activity.BaseActivity;
import co.fendavio.ui.fragment.SettingsFragment;

/**
 * The "set default" row of the SMS section: the explanatory dialog, then the phone's request.
 */
public class SmsSectionClickListener implements View.OnClickListener
{
	final SettingsFragment fragment;
	
	public SmsSectionClickListener(SettingsFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View view)
	{
		if (fragment.getActivity() != null)
		{
			SettingsFragment.setSmsSendPending(fragment, true);
			BaseActivity.showMakeDefaultSmsDialog(fragment.getActivity(), null, false);
		}
	}
}
