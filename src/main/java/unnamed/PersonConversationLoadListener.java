/*
 * Waits for a conversation load and opens that conversation's detail screen in a
 * FragmentHostActivity, titled with the participants' full names. A failed load is dropped
 * silently.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;

import co.fendavio.api.ConversationLoadTask;
import co.fendavio.model.Conversation;
import co.fendavio.ui.activity.FragmentHostActivity;
import co.fendavio.ui.fragment.ConversationDetailFragment;
import co.fendavio.ui.fragment.PersonListFragment;

public class PersonConversationLoadListener implements ConversationLoadTask.IConversationLoadListener
{
	final PersonListFragment fragment;
	
	public PersonConversationLoadListener(PersonListFragment fragment)
	{
		this.fragment = fragment;
	}
	@Override
	public void onError() { }
	
	@Override
	public void onLoad(Conversation conversation)
	{
		// The load can finish after the fragment has detached. Nothing is launched then.
		if (fragment.getActivity() != null)
		{
			String title = conversation.getFullNamesTitle();
			// Only the thread id goes into the extras, not the loaded Conversation object.
			Bundle extras = ConversationDetailFragment.getExtras(conversation.getThreadId());
			Intent intent = FragmentHostActivity.getIntent(fragment.getActivity(), title, ConversationDetailFragment.class, extras);
			fragment.startActivity(intent);
		}
	}
}
