package unnamed;

import android.widget.SeekBar;

import co.fendavio.ui.fragment.SettingsFragment;

/**
 * Writes the slider's queue time into the seconds box; a progress of 50 is 30 seconds. The value
 * is saved from the box when the screen pauses.
 */
public class QueueSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener
{
	final SettingsFragment fragment;
	
	public QueueSeekBarChangeListener(SettingsFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// Only the user's moves are copied, so a progress set from the box is not written back.
		if (fromUser)
		{
			fragment.queueTimeEdit.setText(String.format("%d", Math.round(progress * 0.6f)));
		}
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) { }
	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) { }
}
