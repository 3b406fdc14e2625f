package unnamed;

import android.view.View;

import co.fendavio.ui.fragment.SettingsFragment;

public class PushCheckClickListener implements View.OnClickListener
{
	final SettingsFragment fragment;
	
	public PushCheckClickListener(SettingsFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View view)
	{
		// The box has already toggled when the click arrives, so its state is the new setting.
		fragment.datastore.persistPushOk(fragment.pushCheckBox.isChecked());
	}
}
