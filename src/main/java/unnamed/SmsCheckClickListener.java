package unnamed;

import android.content.Intent;
import android.provider.Telephony;
import android.text.TextUtils;
import android.view.View;

import co.fendavio.ui.activity.BaseActivity;
import co.fendavio.ui.fragment.SettingsFragment;
import co.fendavio.util.TelephonyUtils;

public class SmsCheckClickListener implements View.OnClickListener
{
	final SettingsFragment fragment;
	
	public SmsCheckClickListener(SettingsFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View view)
	{
		if (fragment.getActivity() == null)
		{
			return;
		}
		// The box shows the real state until the phone reports a change; updateSmsState sets it
		// again on resume.
		boolean smsEnabled = TelephonyUtils.isSmsEnabled(fragment.getActivity());
		fragment.smsCheckBox.setChecked(smsEnabled);
		if (!smsEnabled)
		{
			// The event is sent on the first resume that finds this app the default.
			SettingsFragment.setSmsSendPending(fragment, true);
			BaseActivity.showMakeDefaultSmsDialog(fragment.getActivity(), null, true);
		}
		else
		{
			// Unchecking hands the role back to the SMS app that held it before.
			String original = fragment.datastore.getOriginalSmsPackage();
			if (!TextUtils.isEmpty(original))
			{
				Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
				intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, original);
				fragment.startActivity(intent);
			}
		}
	}
}
