/*
 * On every edit, this filters the contact adapter by the typed text and decides whether the text
 * could be a recipient. If it is an email address, or a number with digits in it, the clear button
 * becomes an accept button wired to a new NumberContactClickListener. Otherwise the button goes
 * back to a plain cancel icon with no click handler.
 */
package unnamed;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import co.fendavio.R;
import co.fendavio.ui.fragment.PersonListFragment;
import co.fendavio.util.TelephonyUtils;
import co.fendavio.util.ViewUtils;

public class SearchTextWatcher implements TextWatcher
{
	final PersonListFragment fragment;
	
	public SearchTextWatcher(PersonListFragment fragment)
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
		fragment.contactAdapter.getFilter().filter(s);

		String possibleNumber = s.toString().trim();
		String possibleName = "";
		boolean possibleContact = false;
		// Empty or blank text is no contact, so the button goes back to cancel.
		if (!TextUtils.isEmpty(possibleNumber))
		{
			if(TelephonyUtils.isEmailAddress(possibleNumber))
			{
				possibleName = "";
				possibleContact = true;
			}
			else
			{
				possibleName = possibleNumber;
				// The converted text replaces the number, and the original text is kept as a
				// possible name. If the conversion comes back empty, the raw text is restored and
				// the name is dropped.
				possibleNumber = TelephonyUtils.alphaNumberToNumber(possibleNumber);
				if (TextUtils.isEmpty(possibleNumber))
				{
					possibleNumber = s.toString().trim();
					possibleName = "";
				}
				// The text counts as a contact only when stripAllButNumbers leaves something
				// behind.
				possibleContact = !TextUtils.isEmpty(TelephonyUtils.stripAllButNumbers(possibleNumber));
			}
		}

		if (possibleContact)
		{
			// set search button to send-to if there's a phone number or email
			// address
			fragment.clearSearchButton.setImageResource(R.drawable.ic_action_accept);
			fragment.clearSearchButton
					.setOnClickListener(new NumberContactClickListener(this, possibleNumber, possibleName));
		}
		else
		{
			fragment.clearSearchButton.setImageDrawable(ViewUtils.getDrawable(
					fragment.getActivity(), R.drawable.ic_action_cancel));
			// Clears any color filter on the drawable so the cancel icon shows untinted.
			fragment.clearSearchButton.getDrawable().clearColorFilter();
			fragment.clearSearchButton.setOnClickListener(null);
		}
	}
}
