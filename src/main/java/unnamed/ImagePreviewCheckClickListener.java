package unnamed;

import android.view.View;

import co.fendavio.ui.fragment.SettingsFragment;

public class ImagePreviewCheckClickListener implements View.OnClickListener
{
	final SettingsFragment fragment;
	
	public ImagePreviewCheckClickListener(SettingsFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View view)
	{
		// The conversation list reads the setting again when it resumes.
		fragment.datastore.setImgPrevEnabled(fragment.imagePreviewCheckBox.isChecked());
	}
}
