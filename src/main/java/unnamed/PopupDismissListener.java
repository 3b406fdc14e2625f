/*
 * Popup dismiss listener that passes each dismissal of the PopupWindow to
 * KeyboardPopupDelegate.handleDismiss for the stored delegate, leaving all dismissal handling to
 * that static method.
 */
package unnamed;

import android.widget.PopupWindow;

import co.fendavio.keyboard.KeyboardPopupDelegate;

public class PopupDismissListener implements PopupWindow.OnDismissListener {

    final KeyboardPopupDelegate delegate;

    private PopupDismissListener(KeyboardPopupDelegate delegate) {
        super();
        this.delegate = delegate;
    }

    public PopupDismissListener(KeyboardPopupDelegate delegate, @SuppressWarnings("unused") HideOnClickListener tag) {
        this(delegate);
    }

    @Override
    public void onDismiss() {
        KeyboardPopupDelegate.handleDismiss(delegate);
    }
}
