package unnamed;

import android.view.View;
import android.widget.AdapterView;

import co.fendavio.R;
import co.fendavio.ui.fragment.SettingsFragment;

public class MmsSizeItemSelectedListener implements AdapterView.OnItemSelectedListener
{
	final SettingsFragment fragment;
	
	public MmsSizeItemSelectedListener(SettingsFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		// The datastore matches the stored string against mms_size_choices, which runs parallel
		// to the spinner's mms_sizes, so the choice at the same position is stored.
		if (fragment.getActivity() != null)
		{
			String[] choices = fragment.getResources().getStringArray(R.array.mms_size_choices);
			fragment.datastore.setMmsSizeString(choices[position]);
		}
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) { }
}
