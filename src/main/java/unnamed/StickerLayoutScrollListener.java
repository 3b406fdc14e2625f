package unnamed;

import android.widget.AbsListView;

import co.fendavio.keyboard.Sticker.StickerCategories;
import co.fendavio.keyboard.Sticker.StickerLayout;

/**
 * Loads more sticker categories when the category list is scrolled to its end. Once all are
 * loaded the layout stays marked as loading, which stops further requests.
 */
public class StickerLayoutScrollListener implements AbsListView.OnScrollListener {

    final StickerLayout layout;
    final StickerCategories categories;

    public StickerLayoutScrollListener(StickerLayout layout, StickerCategories categories) {
        this.layout = layout;
        this.categories = categories;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                && !StickerLayout.isLoading(layout)) {
            categories.loadCategories();
        }
    }
}
