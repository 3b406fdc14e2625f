package unnamed;

import android.view.View;

import co.fendavio.ui.fragment.ConversationDetailFragment;

/**
 * Every click goes to the fragment's KeyboardPopupDelegate. The clicked view is ignored.
 */
public class ToggleClickListener implements View.OnClickListener {

    final ConversationDetailFragment fragment;

    public ToggleClickListener(ConversationDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        /* This toggles whether the keyboard or the popup is showing. */
        ConversationDetailFragment.getKeyboardPopupDelegate(this.fragment).toggle();
    }
}
