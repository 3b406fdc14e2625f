/*
 * Binds StickerCategories' load events to the sticker keyboard's views: the loading view, the
 * category list, the error view, the empty view and the group layout that shows one category's
 * stickers. Each override switches which of these are visible. Both autoLaunchSubcategory and
 * itemClick load a category into the group layout with the StickerLayout's sticker click listener.
 * They differ in the back listener: after a row tap, back returns to the list, while an
 * auto-launched single category gets a back that does nothing.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import co.fendavio.keyboard.Sticker.StickerCategories;
import co.fendavio.keyboard.Sticker.StickerGroupLayout;
import co.fendavio.keyboard.Sticker.StickerLayout;

public class StickerCategoriesController extends StickerCategories {

    final StickerLayout layout;
    final View loadingView;
    final ListView listView;
    final View errorView;
    final StickerGroupLayout groupLayout;
    final View emptyView;

    public StickerCategoriesController(StickerLayout layout, Context context, View loadingView, ListView listView, View errorView, StickerGroupLayout groupLayout, View emptyView) {
        super(context);
        this.layout = layout;
        this.loadingView = loadingView;
        this.listView = listView;
        this.errorView = errorView;
        this.groupLayout = groupLayout;
        this.emptyView = emptyView;
    }

    @Override
    public void update() {
        loadingView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        // The adapter is installed only when none exists, so repeated updates keep the list's
        // current adapter instead of replacing it and resetting the list.
        if (listView.getAdapter() == null) {
            listView.setAdapter(getCategoriesAdapter());
        }
    }

    @Override
    public void error() {
        loadingView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void allLoaded() {
        listView.removeFooterView(StickerLayout.getFooterProgress(layout));
        StickerLayout.setLoading(layout, true);
    }

    @Override
    public void autoLaunchSubcategory() {
        loadingView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        groupLayout.setVisibility(View.VISIBLE);

        groupLayout.loadCategory(getCategory(0), StickerLayout.getClickListener(layout), new NoOpBackListener(this));

        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void itemClick(int position) {
        listView.setVisibility(View.GONE);
        groupLayout.setVisibility(View.VISIBLE);

        groupLayout.loadCategory(getCategory(position), StickerLayout.getClickListener(layout), new ShowListBackListener(this));
    }
}
