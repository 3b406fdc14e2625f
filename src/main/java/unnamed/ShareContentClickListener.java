/*
 * Shares the app from the navigation drawer. It logs an analytics event, then opens
 * ConversationCreateFragment titled action_bar_share_create, with the share body text as its only
 * content item.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import co.fendavio.R;
import co.fendavio.model.ContentItems;
import co.fendavio.ui.activity.FragmentHostActivity;
import co.fendavio.ui.fragment.ConversationCreateFragment;
import co.fendavio.ui.fragment.NavigationDrawerFragment;

public class ShareContentClickListener implements View.OnClickListener
{
	final NavigationDrawerFragment fragment;
	
	public ShareContentClickListener(NavigationDrawerFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View view)
    {
    	// This check guards every getActivity call below.
    	if (fragment.getActivity() != null)
        {
            fragment.sendEvent(R.string.ga_event_category_share_app, R.string.ga_event_action_launch, null, 0L);
        	ContentItems items = new ContentItems();
        	items.add(fragment.getActivity().getString(R.string.intent_extra_share_body));
        	Bundle extras = ConversationCreateFragment.getExtras(true, items);
			Intent intent = FragmentHostActivity.getIntent(fragment.getActivity(), fragment.getString(R.string.action_bar_share_create), ConversationCreateFragment.class, extras);
			// FLAG_ACTIVITY_NO_HISTORY keeps the share screen out of the back stack once the user
			// leaves it.
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			
			fragment.startActivity(intent);
        }
    }
}
