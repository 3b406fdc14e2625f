/*
 * Makes the keyboard's search action close the soft keyboard for the contact search field.
 */
package unnamed;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import co.fendavio.ui.fragment.PersonListFragment;

public class SearchEditorActionListener implements TextView.OnEditorActionListener
{
	final PersonListFragment fragment;
	
	public SearchEditorActionListener(PersonListFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		boolean handled = false;
		if (actionId == EditorInfo.IME_ACTION_SEARCH)
		{
			InputMethodManager imm = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(fragment.searchEditText.getWindowToken(), 0);
		    handled = true;
		}
		// true consumes only the search action. Any other action returns false and keeps its
		// default handling.
		return handled;
	}
}
