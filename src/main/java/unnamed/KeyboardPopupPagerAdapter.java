/*
 * Two-page pager adapter for the keyboard popup: page 0 is a StickerLayout, and every other index
 * is an EmojiconsLayout. Each page is built on demand from the popup's context and wired to the
 * popup's click listeners. instantiateItem delegates to createPage, which adds the new page to the
 * container and returns the view itself as the page key, so isViewFromObject matches by identity.
 */
package unnamed;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import co.fendavio.keyboard.Emoji.EmojiconsLayout;
import co.fendavio.keyboard.KeyboardPopup;
import co.fendavio.keyboard.Sticker.StickerLayout;

public class KeyboardPopupPagerAdapter extends PagerAdapter {

    final KeyboardPopup popup;

    private KeyboardPopupPagerAdapter(KeyboardPopup popup) {
        super();
        this.popup = popup;
    }

    public KeyboardPopupPagerAdapter(KeyboardPopup popup, AccessTag tag) {
        this(popup);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return createPage(container, position);
    }

    @Override
    public int getCount() {
        // The page count is fixed at two; createPage treats any index other than 0 as the emoji
        // page.
        return 2;
    }

    public View createPage(ViewGroup parent, int index) {
        RelativeLayout layout;

        if (index == 0) {
            StickerLayout newLayout = new StickerLayout(KeyboardPopup.getContext(popup));
            layout = newLayout;
            newLayout.setOnStickerClickedListener(popup.stickerClickedListener);
            parent.addView(layout);
        } else {
            EmojiconsLayout newLayout = new EmojiconsLayout(KeyboardPopup.getContext(popup), KeyboardPopup.getRecentsManager(popup));
            layout = newLayout;
            newLayout.setOnEmojiconClickedListener(popup.emojiconClickedListener);
            newLayout.setOnEmojiconBackspaceClickedListener(popup.backspaceClickedListener);
            parent.addView(layout);
        }

        return layout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return object == view;
    }

}
