/*
 * Click listener that forwards every click to the stored BackListener's back method; neither the
 * clicked view nor the stored StickerGroupLayout affects what happens.
 */
package unnamed;

import android.view.View;

import co.fendavio.keyboard.Sticker.BackListener;
import co.fendavio.keyboard.Sticker.StickerGroupLayout;

public class BackClickListener implements View.OnClickListener {

    final StickerGroupLayout layout;
    final BackListener listener;

    public BackClickListener(StickerGroupLayout layout, BackListener listener) {
        super();
        this.layout = layout;
        this.listener = listener;
    }

    @Override
    public void onClick(@SuppressWarnings("unused") View view) {
        listener.back();
    }
}
