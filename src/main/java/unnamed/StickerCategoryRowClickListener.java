/*
 * Row click listener that remembers its list position and, on click, passes it to itemClick on the
 * adapter's StickerCategories, which StickerCategoriesController overrides to open that category.
 */
package unnamed;

import android.view.View;

import co.fendavio.keyboard.Sticker.StickerCategories;

public class StickerCategoryRowClickListener implements View.OnClickListener {

    final StickerCategories.CategoriesAdapter adapter;
    final int position;

    public StickerCategoryRowClickListener(StickerCategories.CategoriesAdapter adapter, int position) {
        super();
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(@SuppressWarnings("unused") View view) {
        adapter.stickerCategories.itemClick(position);
    }
}
