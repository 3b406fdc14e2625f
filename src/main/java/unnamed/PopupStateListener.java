/*
 * Listener on the keyboard popup delegate of the detail fragment; each show or hide event swaps
 * the emoji button's image resource.
 */
package unnamed;

import co.fendavio.R;
import co.fendavio.keyboard.KeyboardPopupDelegate.PopupShownListener;
import co.fendavio.ui.fragment.ConversationDetailFragment;

/* Switches the button icon between the emoji icon and the keyboard icon. */

public class PopupStateListener implements PopupShownListener {

    final ConversationDetailFragment fragment;

    public PopupStateListener(ConversationDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPopupShown() {
        // The button is fetched from the fragment on every event, so it must exist whenever the
        // popup changes state.
        ConversationDetailFragment.getEmojiButton(this.fragment).setImageResource(R.drawable.ic_keyboard_white_48dp);
    }

    @Override
    public void onPopupHidden() {
        ConversationDetailFragment.getEmojiButton(this.fragment).setImageResource(R.drawable.ic_emoji_white_48dp);
    }
}
