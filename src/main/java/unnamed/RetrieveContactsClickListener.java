/*
 * Opens ConversationCreateFragment in contact-retrieval mode, titled action_retrieve_contacts,
 * when any row is tapped. The position is not used.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import co.fendavio.R;
import co.fendavio.adapter.ContactListAdapter;
import co.fendavio.ui.activity.FragmentHostActivity;
import co.fendavio.ui.fragment.ConversationCreateFragment;
import co.fendavio.ui.fragment.PersonListFragment;

public class RetrieveContactsClickListener implements ContactListAdapter.ItemClickListener
{
	final PersonListFragment fragment;
	
	public RetrieveContactsClickListener(PersonListFragment fragment) 
	{ 
		this.fragment = fragment; 
	}
	
	@Override
	public void onClick(View view, int position)
	{
		Intent intent = FragmentHostActivity.getIntent(fragment.getActivity(), fragment.getActivity().getString(R.string.action_retrieve_contacts), ConversationCreateFragment.class, ConversationCreateFragment.getExtrasRetrieveContacts());
		// Started from the fragment, so the result comes back to the fragment's onActivityResult
		// under request code 6781.
		fragment.startActivityForResult(intent, 6781);
	}
}
