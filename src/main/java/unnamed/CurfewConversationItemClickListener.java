/*
 * Opens a conversation's detail screen when a row in the curfew conversation list is tapped. The
 * row's cursor is turned into a Conversation; its full names become the screen title, and its
 * thread id goes into the detail extras.
 */
package unnamed;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import co.fendavio.model.Conversation;
import co.fendavio.ui.activity.FragmentHostActivity;
import co.fendavio.ui.fragment.ConversationDetailFragment;
import co.fendavio.ui.fragment.CurfewConvoListFragment;

public class CurfewConversationItemClickListener implements AdapterView.OnItemClickListener
{
	final CurfewConvoListFragment fragment;
	
	public CurfewConversationItemClickListener(CurfewConvoListFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The list's item at the tapped position is the adapter's cursor moved to that row,
		// with the header spacer allowed for.
		Cursor c = (Cursor) parent.getItemAtPosition(position);
		// Conversation.from reads the cursor's current row, so nothing may move the cursor between
		// fetching the item and this call.
		Conversation conversation = Conversation.from(fragment.getActivity(), c, false);
		String title = conversation.getFullNamesTitle();
		Bundle extras = ConversationDetailFragment.getExtras(conversation.getThreadId());
		// FragmentHostActivity hosts ConversationDetailFragment under the given title and extras.
		Intent intent = FragmentHostActivity.getIntent(fragment.getActivity(), title, ConversationDetailFragment.class, extras);
		fragment.startActivity(intent);
	}
}
