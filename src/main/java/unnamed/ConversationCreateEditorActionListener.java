/*
 * Makes the keyboard's search action on the recipient field close the soft keyboard, using that
 * field's window token so the hide request targets the window it belongs to.
 */
package unnamed;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import co.fendavio.ui.fragment.ConversationCreateFragment;

public class ConversationCreateEditorActionListener implements TextView.OnEditorActionListener {

    final ConversationCreateFragment fragment;

    public ConversationCreateEditorActionListener(ConversationCreateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Returning true marks the search action as consumed; any other action returns false so
        // the default editor handling still runs.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            InputMethodManager imm = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(fragment.recipientInput.getWindowToken(), 0);
            return true;
        }
        return false;
    }
}
