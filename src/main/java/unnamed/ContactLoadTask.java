/*
 * Runs as a BackgroundUtil task. run queries the contacts provider for entries that have a phone
 * number, most contacted first, and stores the resulting ContactList on the MainFragment. finished
 * then dispatches whatever list the fragment holds.
 */
package unnamed;

import android.database.Cursor;

import co.fendavio.model.ContactList;
import co.fendavio.ui.fragment.MainFragment;
import co.fendavio.util.BackgroundUtil;

public class ContactLoadTask implements BackgroundUtil.Run
{
	final MainFragment fragment;
	
	public ContactLoadTask(MainFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public void run()
	{
		Cursor contactCursor = null;
        try
        {
            if (fragment.getActivity() != null)
            {
	            contactCursor = fragment.getActivity().getContentResolver().query(
            		ContactList.QUERY_URI,
	                ContactList.PROJECTION,
	                "has_phone_number = '1'",
	                ContactList.SELECTION_ARGS,
	                "times_contacted DESC");
	            MainFragment.setContactList(fragment, new ContactList(contactCursor, true));
            }
        }
        finally
        {
        	// Closes the cursor whether the query and list building succeed or throw. It stays
        	// null when the fragment had no activity, in which case nothing was queried.
        	if (contactCursor != null)
        		contactCursor.close();
        }
	}
	
	@Override
	public void finished()
	{
		MainFragment.dispatchContactList(fragment, MainFragment.getContactList(fragment));
	}
}
