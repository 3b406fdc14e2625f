/*
 * Connects the conversation list to the main pager. The add button switches to page 0 and focuses
 * that page's search field, and changes in the unread count update the pager adapter.
 */
package unnamed;

import android.support.v4.app.Fragment;

import co.fendavio.ui.fragment.ConversationListFragment;
import co.fendavio.ui.fragment.MainFragment;
import co.fendavio.ui.fragment.PersonListFragment;

public class ConversationListListener implements ConversationListFragment.IConversationListListener
{
	final MainFragment fragment;
	
	public ConversationListListener(MainFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public void addButtonClicked()
	{
		fragment.viewPager.setCurrentItem(0);
		MainFragment.setPagerIndex(fragment, 0);
		Fragment frag = MainFragment.getPagerAdapter(fragment).getFragment(0);
		// Page 0 may not exist yet or may hold another fragment type, so search focus is set only
		// on a PersonListFragment.
		if (frag != null && frag instanceof PersonListFragment)
			((PersonListFragment)frag).setSearchFocused();
	}
	
	@Override
	public void unreadCountChanged(int count)
	{
		MainFragment.getPagerAdapter(fragment).setUnreadCount(count);
	}
}
