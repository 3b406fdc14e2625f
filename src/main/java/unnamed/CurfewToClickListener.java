/*
 * Opens a 12-hour time picker for the curfew end. The picker is preset from the time in the end
 * text view, or from the given date when that text can't be parsed.
 */
package unnamed;

import android.app.TimePickerDialog;
import android.view.View;

import co.fendavio.ui.fragment.SettingsFragment;

import com.crashlytics.android.Crashlytics;

import java.util.Calendar;
import java.util.Date;

public class CurfewToClickListener implements View.OnClickListener
{
	final SettingsFragment fragment;
	final Date date;
	
	public CurfewToClickListener(SettingsFragment fragment, Date date)
	{
		this.fragment = fragment;
		this.date = date;
	}
	
	@Override
	public void onClick(View view)
	{
		if (fragment.getActivity() != null)
		{
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			try
			{
				cal.setTime(fragment.timeFormat.parse(fragment.curfewEndTextView.getText().toString()));
			}
			catch(Exception e)
			{
				// The failure is only logged, and the calendar keeps the date's time.
				Crashlytics.logException(e);
			}
			// The picked time goes to CurfewToTimeSetListener. Passing false selects the 12-hour
			// picker.
			new TimePickerDialog(fragment.getActivity(), new CurfewToTimeSetListener(this), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), false).show();
		}
	}
}
