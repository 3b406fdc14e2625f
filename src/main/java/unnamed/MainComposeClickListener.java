/*
 * Starts a new conversation from the main screen. It opens ConversationCreateFragment in a
 * FragmentHostActivity with empty-string extras and the action_bar_new_conversation_choose title.
 * It then finishes the current activity, which removes the main screen from the back stack.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import co.fendavio.R;
import co.fendavio.ui.activity.FragmentHostActivity;
import co.fendavio.ui.fragment.ConversationCreateFragment;
import co.fendavio.ui.fragment.MainFragment;

public class MainComposeClickListener implements View.OnClickListener
{
	final MainFragment fragment;
	
	public MainComposeClickListener(MainFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v)
	{
		Bundle extras = ConversationCreateFragment.getExtras("");
    	Intent intent = FragmentHostActivity.getIntent(fragment.getActivity(), fragment.getString(R.string.action_bar_new_conversation_choose), ConversationCreateFragment.class, extras);
    	fragment.startActivity(intent);
    	fragment.getActivity().finish();
	}
}
