package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import co.fendavio.services.ChatHeadService;
import co.fendavio.ui.fragment.SettingsFragment;

public class ChatHeadsCheckClickListener implements View.OnClickListener
{
	final SettingsFragment fragment;
	
	public ChatHeadsCheckClickListener(SettingsFragment fragment)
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
		boolean enabled = fragment.chatHeadsCheckBox.isChecked();
		if (enabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(fragment.getActivity()))
		{
			// Without the overlay permission the box stays off until the permission screen
			// returns; onActivityResult then turns the setting on.
			fragment.chatHeadsCheckBox.setChecked(false);
			Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
					Uri.parse("package:" + fragment.getActivity().getPackageName()));
			fragment.startActivityForResult(intent, SettingsFragment.OVERLAY_PERMISSION_REQ_CODE);
		}
		else
		{
			fragment.datastore.setChatHeadsEnabled(enabled);
			// Heads already on screen go away when the setting is turned off.
			if (!enabled)
			{
				ChatHeadService.endChatHeadsStatic();
			}
		}
	}
}
