/*
 * Flips the settings screen's rateAppPending flag on each click. When pending, the pending rate
 * text shows and the SMS default item is visible; otherwise the normal text shows and the item is
 * hidden.
 */
package unnamed;

import android.view.View;

import co.fendavio.R;
import co.fendavio.ui.fragment.SettingsFragment;

public class SettingsToggleClickListener implements View.OnClickListener
{
	final SettingsFragment fragment;
	
	public SettingsToggleClickListener(SettingsFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View view)
   	{
		if (fragment.rateAppPending)
		{
			fragment.rateAppPending = false;
			fragment.rateAppText.setText(fragment.getString(R.string.settings_rate_app));
			fragment.smsDefaultItem.setVisibility(View.GONE);
		}
		else
		{
			fragment.rateAppPending = true;
			fragment.rateAppText.setText(fragment.getString(R.string.settings_rate_app_pending));
			fragment.smsDefaultItem.setVisibility(View.VISIBLE);
		}
   	}
}
