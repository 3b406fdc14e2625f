/*
 * Click listener that hides the keyboard popup delegate only while its popup exists and is showing
 * the sticker tab; clicks at any other time do nothing.
 */
package unnamed;

import android.view.View;

import co.fendavio.keyboard.KeyboardPopupDelegate;

public class HideOnClickListener implements View.OnClickListener {

    final KeyboardPopupDelegate delegate;

    public HideOnClickListener(KeyboardPopupDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onClick(View view) {
        if ((KeyboardPopupDelegate.getKeyboardPopup(delegate) != null) && KeyboardPopupDelegate.getKeyboardPopup(delegate).isStickerTabVisible()) {
            delegate.hide();
        }
    }
}
