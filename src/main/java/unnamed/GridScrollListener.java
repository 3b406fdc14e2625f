package unnamed;

import android.widget.AbsListView;

import co.fendavio.keyboard.Sticker.StickerGroupLayout;

/**
 * Loads the next page of a sticker group when the grid is scrolled to its end, unless a page
 * is already loading.
 */
public class GridScrollListener implements AbsListView.OnScrollListener {

    final StickerGroupLayout layout;

    public GridScrollListener(StickerGroupLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Once the last item (the footer spinner) is on screen.
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                && !StickerGroupLayout.isLoading(layout)) {
            StickerGroupLayout.loadNextPage(layout);
        }
    }
}
