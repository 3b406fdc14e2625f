/*
 * BackListener used after a category row is tapped: back shows the category list again and hides
 * the group layout of the opened category.
 */
package unnamed;

import android.view.View;

import co.fendavio.keyboard.Sticker.BackListener;

class ShowListBackListener implements BackListener {

    final StickerCategoriesController parent;

    ShowListBackListener(StickerCategoriesController parent) {
        this.parent = parent;
    }

    @Override
    public void back() {
        parent.listView.setVisibility(View.VISIBLE);
        parent.groupLayout.setVisibility(View.GONE);
    }
}
