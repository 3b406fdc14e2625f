package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import co.fendavio.ui.fragment.ConversationCreateFragment;

/**
 * Filters the contact list by the typed recipient text and updates the clear button.
 */
public class RecipientTextWatcher implements TextWatcher
{
	final ConversationCreateFragment fragment;
	
	public RecipientTextWatcher(ConversationCreateFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
	@Override
	public void afterTextChanged(Editable s) { }
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		// The filter runs on every change, including when the text is cleared.
		ConversationCreateFragment.getContactAdapter(fragment).getFilter().filter(s);
		ConversationCreateFragment.updateClearButton(fragment);
	}
}
