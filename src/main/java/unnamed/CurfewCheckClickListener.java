package unnamed;

import android.view.View;

import co.fendavio.ui.fragment.SettingsFragment;

public class CurfewCheckClickListener implements View.OnClickListener
{
	final SettingsFragment fragment;
	
	public CurfewCheckClickListener(SettingsFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View view)
	{
		boolean enabled = fragment.curfewCheckBox.isChecked();
		fragment.datastore.persistCurfewEnabled(enabled);
		// The hours are shown only while curfew is on, the same rule as when the screen is built.
		if (enabled)
		{
			fragment.curfewSection.setVisibility(View.VISIBLE);
		}
		else
		{
			fragment.curfewSection.setVisibility(View.GONE);
		}
	}
}
