/*
 * Soft-keyboard listener for KeyboardPopupDelegate: when the keyboard closes it hides the
 * delegate. Keyboard-open events are ignored whatever their height, leaving the delegate's state
 * unchanged.
 */
package unnamed;

import co.fendavio.keyboard.KeyboardPopup;
import co.fendavio.keyboard.KeyboardPopupDelegate;

public class KeyboardCloseListener implements KeyboardPopup.OnSoftKeyboardOpenCloseListener {

    final KeyboardPopupDelegate delegate;

    private KeyboardCloseListener(KeyboardPopupDelegate delegate) {
        this.delegate = delegate;
    }

    public KeyboardCloseListener(KeyboardPopupDelegate delegate, @SuppressWarnings("unused") HideOnClickListener tag) {
        this(delegate);
    }

    @Override
    public void onKeyboardClose() {
        delegate.hide();
    }

    @Override
    public void onKeyboardOpen(@SuppressWarnings("unused") int keyBoardHeight) {}
}
