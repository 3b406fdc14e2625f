/*
 * Applies the picked start time. It sets the hour and minute on a calendar at the current date,
 * shows the result in the start text view, persists it as the curfew start, and sends a settings
 * analytics event carrying the formatted time.
 */
package unnamed;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import co.fendavio.R;

import java.util.Calendar;

class CurfewFromTimeSetListener implements TimePickerDialog.OnTimeSetListener
{
	final CurfewFromClickListener owner;
	
	CurfewFromTimeSetListener(CurfewFromClickListener owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void onTimeSet(TimePicker view, int hour, int minute)
	{
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minute);
		owner.fragment.curfewStartTextView.setText(owner.fragment.timeFormat.format(cal.getTime()));
		owner.fragment.datastore.persistCurfewFrom(cal.getTime());
		owner.fragment.sendEvent(R.string.ga_event_category_settings, R.string.ga_event_action_curfew, owner.fragment.timeFormat.format(cal.getTime()), 0L);
	}
}
