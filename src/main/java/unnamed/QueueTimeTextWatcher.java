package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import co.fendavio.ui.fragment.SettingsFragment;

/**
 * Moves the queue slider to the seconds typed in the box. The value is saved when the screen
 * pauses.
 */
public class QueueTimeTextWatcher implements TextWatcher
{
	final SettingsFragment fragment;
	
	public QueueTimeTextWatcher(SettingsFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) { }
	@Override
	public void afterTextChanged(Editable s)
	{
		int seconds;
		try
		{
			seconds = Integer.valueOf(s.toString());
		}
		catch (NumberFormatException e)
		{
			// Empty or partial text leaves the slider where it is.
			return;
		}
		// The slider runs in steps of 0.6 seconds. It is moved only when it shows other seconds
		// than typed, so text set from the slider does not move the slider back.
		if (Math.round(fragment.queueSeekBar.getProgress() * 0.6f) != seconds)
		{
			fragment.queueSeekBar.setProgress(Math.round(seconds / 0.6f));
		}
	}
}
