/*
 * BackListener with an empty back; it is used when the single category opens directly and there is
 * no list to return to.
 */
package unnamed;

import co.fendavio.keyboard.Sticker.BackListener;

class NoOpBackListener implements BackListener {

    final StickerCategoriesController parent;

    NoOpBackListener(StickerCategoriesController parent) {
        this.parent = parent;
    }

    @Override
    public void back() {}
}
