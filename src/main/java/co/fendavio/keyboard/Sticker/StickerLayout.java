/*
 * Builds the top-level sticker panel. It inflates its layout and hands the category list, loading,
 * error, empty and category views to a categories controller. It starts the first category load
 * and attaches a scroll listener that gets both this panel and the controller. Its loading flag,
 * footer progress bar and sticker click listener are private and reached from other classes only
 * through static accessors.
 */
package co.fendavio.keyboard.Sticker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import co.fendavio.R;

import unnamed.StickerCategoriesController;
import unnamed.StickerLayoutScrollListener;

@SuppressWarnings("deprecation")
public class StickerLayout extends RelativeLayout {

	public StickerLayout(Context c) {
		super(c);

		LayoutInflater.from(c).inflate(R.layout.sticker_layout, this, true);

		View loadingView = findViewById(R.id.sticker_loading_view);
		View errorView = findViewById(R.id.error_view);
		ListView listView = (ListView) findViewById(R.id.list_view);
		StickerGroupLayout categoryView = (StickerGroupLayout) findViewById(R.id.category_view);
		View emptyView = findViewById(R.id.sticker_empty_view);

		// The footer is added before the list goes to the controller, since older ListView
		// versions accept footers only before an adapter is set.
		footerProgress = new ProgressBar(c);
		listView.addFooterView(footerProgress);
		
		// Set up the Category Loader
		StickerCategories categories = new StickerCategoriesController(this, c, loadingView, listView, errorView, categoryView, emptyView);
		// The first page of categories is requested as soon as the panel is built.
		categories.loadCategories();

		listView.setOnScrollListener(new StickerLayoutScrollListener(this, categories));
	}
	
	private boolean loading = false;
	/**
	 * Stays null until setOnStickerClickedListener is called, so getClickListener can return null.
	 */
	private StickerClickedListener clickListener;
	private ProgressBar footerProgress;
	
	public static ProgressBar getFooterProgress(StickerLayout layout) {
		return layout.footerProgress;
	}
	
	public static boolean setLoading(StickerLayout layout, boolean loading) {
		layout.loading = loading;
		return loading;
	}
	
	public static StickerClickedListener getClickListener(StickerLayout layout) {
		return layout.clickListener;
	}
	
	public static boolean isLoading(StickerLayout layout) {
		return layout.loading;
	}
	
	public void setOnStickerClickedListener(StickerClickedListener listener) {
		clickListener = listener;
	}

}
