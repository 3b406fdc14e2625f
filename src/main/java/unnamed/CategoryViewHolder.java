/*
 * Row holder for the categories list: the public icon and title fields hold a row's image and text
 * views, and the final adapter field ties the holder to its CategoriesAdapter.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.TextView;

import co.fendavio.keyboard.Sticker.StickerCategories;

public class CategoryViewHolder {

    public ImageView icon;

    public TextView title;

    final StickerCategories.CategoriesAdapter adapter;

    private CategoryViewHolder(StickerCategories.CategoriesAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    public CategoryViewHolder(StickerCategories.CategoriesAdapter adapter, @SuppressWarnings("unused") CategoriesLoadCallback tag) {
        this(adapter);
    }
}
